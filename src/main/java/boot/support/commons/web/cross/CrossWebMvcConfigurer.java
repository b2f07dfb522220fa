/*
 * Registers a single CORS mapping with Spring MVC, built from CrossConfiguration. It is active
 * only when a CrossConfiguration bean exists and support.web.cross.enable is the string "true".
 * Spring MVC calls addCorsMappings during setup. The method reads each setting once and applies
 * all of them to one registration.
 */
package boot.support.commons.web.cross;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.CorsRegistration;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * @描述 跨域自动配置
 **/
@Configuration
@ConditionalOnBean(CrossConfiguration.class)
@ConditionalOnProperty(prefix = "support.web.cross", name = "enable", havingValue = "true")
public class CrossWebMvcConfigurer implements WebMvcConfigurer {

    private final static Logger log = LoggerFactory.getLogger(CrossWebMvcConfigurer.class);

    @Autowired
    private CrossConfiguration crossConfiguration;

    @Override
    public void addCorsMappings(CorsRegistry registry) {

        log.info("====CrossWebMvcConfigurer Initialize Start====");
        // The configuration's toString prints the array contents, so the effective settings appear
        // in the log.
        log.info("====CrossConfiguration = {}====", crossConfiguration);

        String mapping = crossConfiguration.getMapping();
        String[] allowedOrigins = crossConfiguration.getAllowedOrigins();
        Boolean allowCredentials = crossConfiguration.getAllowCredentials();
        String[] allowedMethods = crossConfiguration.getAllowedMethods();
        String[] allowedHeaders = crossConfiguration.getAllowedHeaders();
        String[] exposeHeaders = crossConfiguration.getExposeHeaders();
        Long maxAge = crossConfiguration.getMaxAge();

        CorsRegistration corsRegistration = registry.addMapping(mapping);

        // allowCredentials and maxAge are unboxed here, so either being null throws a
        // NullPointerException during setup.
        corsRegistration.allowedOrigins(allowedOrigins)
                .allowedMethods(allowedMethods)
                .allowedHeaders(allowedHeaders)
                .allowCredentials(allowCredentials)
                .maxAge(maxAge);

        // Exposed headers are skipped when null or empty, leaving that setting to Spring's
        // default.
        if (exposeHeaders != null && exposeHeaders.length > 0) {
            corsRegistration.exposedHeaders(exposeHeaders);
        }
        log.info("====CrossWebMvcConfigurer Initialize End====");
    }
}
