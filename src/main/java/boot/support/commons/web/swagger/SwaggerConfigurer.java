/*
 * Registers Swagger 2 documentation with the Knife4j UI, but only when a SwaggerConfiguration bean
 * exists and the property knife4j.dev is exactly "true". If that property is missing, the whole
 * class is skipped. Spring MVC calls addResourceHandlers to expose the doc.html page and the
 * webjar assets from the classpath. The createRestApi bean builds one Docket. Its info and group
 * name come from the bound SwaggerConfiguration via apiInfo, and its per-method response list
 * comes from customResponseMessage.
 */
package boot.support.commons.web.swagger;

import com.github.xiaoymin.knife4j.spring.annotations.EnableKnife4j;

import io.swagger.annotations.ApiOperation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.builders.ResponseMessageBuilder;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.ResponseMessage;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * @name: SwaggerConfigurer
 * @description: Swagger接口文档配置
 * 使用Swagger2生成接口文档，并使用knife4j生成增强文档。
 * 使用自定义Swagger配置设置服务介绍、版本标识等信息
 */
@Configuration
@EnableSwagger2
@EnableKnife4j
@ConditionalOnBean(SwaggerConfiguration.class)
@ConditionalOnProperty(name = "knife4j.dev", havingValue = "true", matchIfMissing = false)
public class SwaggerConfigurer implements WebMvcConfigurer {

    private static final Logger log = LoggerFactory.getLogger(SwaggerConfigurer.class);



    /**
     * Injected before createRestApi runs; the ConditionalOnBean guard on the class ties this
     * configurer to the existence of that bean.
     */
    @Autowired
    private SwaggerConfiguration swaggerConfiguration;

    /**
     * 添加静态资源文件，外部可以直接访问地址
     */
    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        log.info("====Swagger2 addResourceHandlers Start====");
        // Maps the doc.html page, and below it every /webjars/ request, to static files under
        // classpath META-INF/resources, so they load without any controller.
        registry.addResourceHandler("doc.html")
                .addResourceLocations("classpath:/META-INF/resources/");

        registry.addResourceHandler("/webjars/**")
                .addResourceLocations("classpath:/META-INF/resources/webjars/");


        WebMvcConfigurer.super.addResourceHandlers(registry);
        log.info("[ResourceHandler:swagger-ui.html;ResourceLocations:classpath:/META-INF/resources/]");
        log.info("[ResourceHandler:/webjars*;ResourceLocations:classpath:/META-INF/resources/webjars/]");
        log.info("====Swagger2 addResourceHandlers End====");
    }

    /**
     * 构建接口文档Docket，只收录带有ApiOperation注解的接口
     *
     * @return Docket
     */
    @Bean
    public Docket createRestApi() {
        log.info("=========Swagger2 Docket Configuration Start=========");
        Docket docket = new Docket(DocumentationType.SWAGGER_2);
        // select() opens a selector and build() hands back this same docket, so the calls after it
        // still configure docket. Only handler methods annotated with ApiOperation are listed,
        // whatever their path. LocalDate fields show as strings, and ResponseEntity<T> is
        // documented as T. Each of the seven request methods gets its own fresh list of eleven
        // response messages.
        docket.apiInfo(apiInfo())
                .groupName(swaggerConfiguration.getGroupName())
                .select()
                .apis(RequestHandlerSelectors.withMethodAnnotation(ApiOperation.class))
                .paths(PathSelectors.any())
                .build()
                .directModelSubstitute(LocalDate.class, String.class)
                .genericModelSubstitutes(ResponseEntity.class)
                .globalResponseMessage(RequestMethod.GET, customResponseMessage())
                .globalResponseMessage(RequestMethod.POST, customResponseMessage())
                .globalResponseMessage(RequestMethod.PUT, customResponseMessage())
                .globalResponseMessage(RequestMethod.DELETE, customResponseMessage())
                .globalResponseMessage(RequestMethod.HEAD, customResponseMessage())
                .globalResponseMessage(RequestMethod.PATCH, customResponseMessage())
                .globalResponseMessage(RequestMethod.TRACE, customResponseMessage());
        log.info("=========Swagger2 Docket Configuration End=========");
        // Exposed as a bean so springfox can find this docket and use it when scanning handlers.
        return docket;
    }

    /**
     * 自定义Api信息
     *
     * @return ApiInfo
     */
    private ApiInfo apiInfo() {
        log.info("=========Swagger2 Configuration Start=========");
        // Prints every bound value through SwaggerConfiguration.toString, which shows what the
        // properties resolved to, defaults included.
        log.info("========={}=========", swaggerConfiguration);

        ApiInfoBuilder apiInfoBuilder = new ApiInfoBuilder();
        apiInfoBuilder.title(swaggerConfiguration.getTitle())
                .description(swaggerConfiguration.getDescription())
                .version(swaggerConfiguration.getVersion())
                .termsOfServiceUrl(swaggerConfiguration.getTermsOfServiceUrl());

        // Contact is optional. When it is null the contact call is skipped; otherwise its name,
        // url and email are passed in that order to the springfox Contact constructor.
        Contact contact = swaggerConfiguration.getContact();

        if (Objects.nonNull(contact)) {
            apiInfoBuilder.contact(new springfox.documentation.service.Contact(contact.getName(), contact.getUrl(), contact.getEmail()));
        }

        log.info("=========Swagger2 Configuration End=========");
        // termsOfServiceUrl is passed to the builder as is, so it stays null when the property is
        // unset.
        return apiInfoBuilder.build();
    }


    /**
     * 自定义全局响应信息
     *
     * @return List<ResponseMessage>
     */
    private List<ResponseMessage> customResponseMessage() {
        // Builds a new list on every call, so the seven request methods never share one list
        // instance. The codes are 200, 204, 400, 401, 404, 405, 406, 411, 413, 500 and 503, eleven
        // in all. Each text is what the documentation shows beside its code.
        List<ResponseMessage> list = new ArrayList<>();
        list.add(new ResponseMessageBuilder().code(200).message("请求成功").build());
        list.add(new ResponseMessageBuilder().code(204).message("服务器成功处理了请求，但不需要返回任何实体内容").build());
        list.add(new ResponseMessageBuilder().code(400).message("请求失败,具体查看返回业务状态码与对应消息").build());
        list.add(new ResponseMessageBuilder().code(401).message("身份认证失败").build());
        list.add(new ResponseMessageBuilder().code(404).message("请求资源不存在").build());
        list.add(new ResponseMessageBuilder().code(405).message("请求参数类型不匹配").build());
        list.add(new ResponseMessageBuilder().code(406).message("请求参数不可读").build());
        list.add(new ResponseMessageBuilder().code(411).message("请求参数长度不允许为空").build());
        list.add(new ResponseMessageBuilder().code(413).message("请求大小超过限制").build());
        list.add(new ResponseMessageBuilder().code(500).message("服务器遇到了一个未曾预料的状况,导致了它无法完成对请求的处理").build());
        list.add(new ResponseMessageBuilder().code(503).message("服务器当前无法处理请求,这个状况是临时的，并且将在一段时间以后恢复").build());
        return list;
    }


}
