/*
 * Gives read access to the injected Spring Environment through single lookups, lookups with a
 * fallback, a presence check that throws, and a flat map of enumerable properties. The environment
 * is the only state: it is set once by the constructor and read by every method. getAllConfigs
 * casts it to AbstractEnvironment, so that method needs that concrete type.
 */
package boot.support.commons.web.config;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.AbstractEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.env.PropertySource;

/**
 * @描述: Web请求获取系统变量配置
 **/
@Configuration
@Order(Ordered.HIGHEST_PRECEDENCE)
@ConditionalOnBean(Environment.class)
public class ConfigMap {

    private static final Logger log = LoggerFactory.getLogger(ConfigMap.class);

    private final Environment environment;

    public ConfigMap(Environment environment) {
        this.environment = environment;
    }

    /**
     * 根据 key 获取配置文件中的值
     *
     * @param key 配置
     */
    public String getKey(String key) {
        // Spring's Environment returns null when the key resolves in no property source.
        return environment.getProperty(key);
    }

    /**
     * 根据 key 获取配置文件中的值
     *
     * @param key          配置
     * @param defaultValue 获取不到的默认值
     */
    public String getKeyOrDefault(String key, String defaultValue) {
        // The fallback is used only when the key resolves nowhere; a key that is present with an
        // empty value returns the empty string.
        return environment.getProperty(key, defaultValue);
    }

    /**
     * 检查必要的 key 确保配置文件中存在这个配置
     *
     * @param key 配置
     */
    public void checkRequireKey(String key) {
        // Only presence is checked, so a key with a blank value passes.
        if (!environment.containsProperty(key)) {
            throw new RuntimeException(String.format("the key:%s is not found.", key));
        }
    }

    /**
     * 获取所有配置文件中的 keys
     */
    public Map<String, String> getAllConfigs() {

        HashMap<String, String> allConfigs = CollUtil.newHashMap();
        // The cast throws ClassCastException if the environment is not an AbstractEnvironment.
        AbstractEnvironment config = (AbstractEnvironment) environment;

        for (PropertySource<?> propertySource : config.getPropertySources()) {

            String name = propertySource.getName();

            // Spring's standard names for the OS environment and JVM system property sources; both
            // are left out of the map.
            if ("systemEnvironment".equals(name)) {
                continue;
            }

            if ("systemProperties".equals(name)) {
                continue;
            }

            // Sources that cannot list their names are skipped, so their keys never appear.
            if (propertySource instanceof EnumerablePropertySource) {

                EnumerablePropertySource enumeratedProperty = (EnumerablePropertySource) propertySource;

                for (String propertyName : enumeratedProperty.getPropertyNames()) {

                    // The substring can appear anywhere in the name, so every Nacos config client
                    // setting is dropped.
                    if (StrUtil.isNotBlank(propertyName) && propertyName.contains("spring.cloud.nacos.config.")) {
                        continue;
                    }

                    try {
                        // The value is read back through the environment, not from this source. A
                        // key found in several sources therefore always maps to the winning,
                        // placeholder-resolved value. A lookup that throws, such as an
                        // unresolvable placeholder, is logged and that key is left out.
                        allConfigs.put(propertyName, environment.getProperty(propertyName, ""));
                    } catch (Exception e) {
                        log.warn("", e);
                    }
                }
            }
        }

        return allConfigs;
    }
}
