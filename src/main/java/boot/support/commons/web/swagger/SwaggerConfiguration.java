/*
 * Holds the documentation metadata bound from properties under the knife4j.swagger prefix, which
 * SwaggerConfigurer reads to fill the Swagger API info and group name. Title, group name,
 * description and version start with defaults, and a configured value replaces a default through
 * its setter. Contact and terms-of-service URL stay null unless set. Unknown keys under the prefix
 * are ignored, but a value that cannot be converted to its field type fails binding instead of
 * being skipped.
 */
package boot.support.commons.web.swagger;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * @name: SwaggerConfiguration
 * @description: Swagger配置信息内部类
 */
@Configuration
@ConfigurationProperties(prefix = "knife4j.swagger", ignoreUnknownFields = true, ignoreInvalidFields = false)
public class SwaggerConfiguration {

    /**
     * 文档标题.
     */
    private String title = "API说明文档";
    /**
     * 分组名称 归组标示符.
     */
    private String groupName = "default";
    /**
     * 文档描述.
     */
    private String description = "本文档用于描述项目的接口调用规范";
    /**
     * 联系人信息.
     */
    private Contact contact;
    /**
     * 版本号.
     */
    private String version = "1.0";
    /**
     * 服务条款地址.
     */
    private String termsOfServiceUrl;

    public SwaggerConfiguration() {
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setGroupName(final String groupName) {
        this.groupName = groupName;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Null unless configured; SwaggerConfigurer adds a contact to the API info only when this is
     * non-null.
     */
    public void setContact(final Contact contact) {
        this.contact = contact;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public void setTermsOfServiceUrl(final String termsOfServiceUrl) {
        this.termsOfServiceUrl = termsOfServiceUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public String getDescription() {
        return this.description;
    }

    public Contact getContact() {
        return this.contact;
    }

    public String getVersion() {
        return this.version;
    }

    public String getTermsOfServiceUrl() {
        return this.termsOfServiceUrl;
    }

    @Override
    public String toString() {
        // Logged whole by SwaggerConfigurer while it builds the API info; a null contact or terms
        // URL prints as the text null.
        return "SwaggerConfiguration(title=" + this.getTitle() + ", groupName=" + this.getGroupName() + ", description=" + this.getDescription() + ", contact=" + this.getContact() + ", version=" + this.getVersion() + ", termsOfServiceUrl=" + this.getTermsOfServiceUrl() + ")";
    }
}
