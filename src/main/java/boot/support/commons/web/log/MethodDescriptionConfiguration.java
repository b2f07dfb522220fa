/*
 * Holds the switches for method description logging, bound from properties under
 * support.logging.enhance. The enable flag is also checked by MethodDescriptionHandler's
 * registration condition. printParams decides whether argument and return values are logged, and
 * level is the fallback used when an annotation gives null or OFF.
 */
package boot.support.commons.web.log;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.logging.LogLevel;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "support.logging.enhance")
public class MethodDescriptionConfiguration {
    /**
     * Off by default, so the handler stays unregistered unless the property is set to true.
     */
    private boolean enable = false;
    private boolean printParams = false;
    private LogLevel level = LogLevel.DEBUG;

    public MethodDescriptionConfiguration() {
    }

    public void setEnable(final boolean enable) {
        this.enable = enable;
    }

    public void setPrintParams(final boolean printParams) {
        this.printParams = printParams;
    }

    public void setLevel(final LogLevel level) {
        this.level = level;
    }

    public boolean isEnable() {
        return this.enable;
    }

    public boolean isPrintParams() {
        return this.printParams;
    }

    public LogLevel getLevel() {
        return this.level;
    }

    @Override
    public String toString() {
        return "MethodDescriptionConfiguration(enable=" + this.isEnable() + ", printParams=" + this.isPrintParams() + ", level=" + this.getLevel() + ")";
    }

}
