/*
 * Holds the settings under the logging.aspect property prefix: a master switch, a production flag,
 * the proxy headers to read a client IP from, whether and under which key to log a user id, and
 * whether to record into a database. Spring binds the properties through the setters. Unknown keys
 * are ignored, but a value that cannot be converted fails the binding.
 */
package boot.support.commons.web.log;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "logging.aspect", ignoreUnknownFields = true, ignoreInvalidFields = false)
public class LogConfiguration {
    /**
     * enable printing the log
     */
    private boolean enable = true;
    /**
     * production environment to log
     */
    private boolean productionEnv = true;
    /**
     * the ip header from proxy server, such as nginx, iis...
     */
    private List<String> ipFromHeaders = null;
    /**
     * userId print enable
     */
    private boolean userIdEnable = true;
    /**
     * key
     */
    private String userIdKey = "userId";
    /**
     * save into database
     */
    private boolean dbRecord = false;

    /**
     * Relaxed binding maps logging.aspect.enable here; multi-word names use kebab case, for
     * example logging.aspect.ip-from-headers.
     */
    public void setEnable(final boolean enable) {
        this.enable = enable;
    }

    public void setProductionEnv(final boolean productionEnv) {
        this.productionEnv = productionEnv;
    }

    public void setIpFromHeaders(final List<String> ipFromHeaders) {
        this.ipFromHeaders = ipFromHeaders;
    }

    public void setUserIdEnable(final boolean userIdEnable) {
        this.userIdEnable = userIdEnable;
    }

    public void setUserIdKey(final String userIdKey) {
        this.userIdKey = userIdKey;
    }

    public void setDbRecord(final boolean dbRecord) {
        this.dbRecord = dbRecord;
    }

    public boolean isEnable() {
        return this.enable;
    }

    public boolean isProductionEnv() {
        return this.productionEnv;
    }

    /**
     * Null unless logging.aspect.ip-from-headers is set, and the bound list is returned as it is.
     */
    public List<String> getIpFromHeaders() {
        return this.ipFromHeaders;
    }

    public boolean isUserIdEnable() {
        return this.userIdEnable;
    }

    /**
     * Defaults to "userId" unless logging.aspect.user-id-key is set.
     */
    public String getUserIdKey() {
        return this.userIdKey;
    }

    public boolean isDbRecord() {
        return this.dbRecord;
    }

    @Override
    public String toString() {
        // Lists all six settings through their getters, so the ip header list prints as "null"
        // when it is not configured.
        return "LogConfiguration(enable=" + this.isEnable() + ", productionEnv=" + this.isProductionEnv() + ", ipFromHeaders=" + this.getIpFromHeaders() + ", userIdEnable=" + this.isUserIdEnable() + ", userIdKey=" + this.getUserIdKey() + ", dbRecord=" + this.isDbRecord() + ")";
    }

}
