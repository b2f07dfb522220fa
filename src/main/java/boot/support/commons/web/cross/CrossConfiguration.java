/*
 * Holds the CORS settings bound from properties under support.web.cross, with defaults of off, all
 * paths, any origin, header and method, no credentials, no exposed headers and a 1800-second
 * cache. Binding fills it through the setters, and CrossWebMvcConfigurer reads it through the
 * getters. Arrays are stored and returned as given, with no copy.
 */
package boot.support.commons.web.cross;

import java.util.Arrays;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * @描述: 跨域相关的配置
 **/
@Configuration
@ConfigurationProperties(prefix = "support.web.cross")
public class CrossConfiguration {

    // 是否开启跨域配置
    private Boolean enable = false;

    // 路径匹配模式如/**表示全路径匹配
    private String mapping = "/**";

    // 允许跨域请求的域
    private String[] allowedOrigins = {"*"};

    // 是否支持认证请求(cookie、TLS用户证书、http认证)，默认关闭，开启时应配置具体的允许域
    private Boolean allowCredentials = false;

    // 跨域请求头信息
    private String[] allowedHeaders = {"*"};

    // 跨域允许请求的方法
    private String[] allowedMethods = {"*"};

    // 允许访问的头部信息
    private String[] exposeHeaders = null;

    // 响应跨域请求头信息缓存时间，默认30分钟（秒为单位）
    private Long maxAge = 1800L;

    /**
     * The configurer's activation condition reads the support.web.cross.enable property directly,
     * so this field only shows up in toString.
     */
    public void setEnable(final Boolean enable) {
        this.enable = enable;
    }

    public void setMapping(final String mapping) {
        this.mapping = mapping;
    }

    public void setAllowedOrigins(final String[] allowedOrigins) {
        this.allowedOrigins = allowedOrigins;
    }

    /**
     * This value must not be null, because the configurer unboxes it when it applies credentials.
     */
    public void setAllowCredentials(final Boolean allowCredentials) {
        this.allowCredentials = allowCredentials;
    }

    public void setAllowedHeaders(final String[] allowedHeaders) {
        this.allowedHeaders = allowedHeaders;
    }

    public void setAllowedMethods(final String[] allowedMethods) {
        this.allowedMethods = allowedMethods;
    }

    /**
     * A null or empty array means the configurer sets no exposed headers at all.
     */
    public void setExposeHeaders(final String[] exposeHeaders) {
        this.exposeHeaders = exposeHeaders;
    }

    /**
     * The value is in seconds and must not be null, because the configurer unboxes it.
     */
    public void setMaxAge(final Long maxAge) {
        this.maxAge = maxAge;
    }

    public Boolean getEnable() {
        return enable;
    }

    public String getMapping() {
        return mapping;
    }

    public String[] getAllowedOrigins() {
        return allowedOrigins;
    }

    public Boolean getAllowCredentials() {
        return allowCredentials;
    }

    public String[] getAllowedHeaders() {
        return allowedHeaders;
    }

    public String[] getAllowedMethods() {
        return allowedMethods;
    }

    public String[] getExposeHeaders() {
        return exposeHeaders;
    }

    public Long getMaxAge() {
        return maxAge;
    }

    @Override
    public String toString() {
        // deepToString prints array contents, such as [*], instead of an array identity, and it
        // prints null for an unset exposeHeaders.
        return "CrossConfiguration("
                + "enable=" + getEnable()
                + ", mapping=" + getMapping()
                + ", allowedOrigins=" + Arrays.deepToString(getAllowedOrigins())
                + ", allowCredentials=" + getAllowCredentials()
                + ", allowedHeaders=" + Arrays.deepToString(getAllowedHeaders())
                + ", allowedMethods=" + Arrays.deepToString(getAllowedMethods())
                + ", exposeHeaders=" + Arrays.deepToString(getExposeHeaders())
                + ", maxAge=" + getMaxAge() + ")";
    }
}
