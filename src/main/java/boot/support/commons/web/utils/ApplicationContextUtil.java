/*
 * Spring calls setApplicationContext when it creates this component, and the context is stored in
 * a static field that both getBean overloads read.
 */
package boot.support.commons.web.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Static access to the beans of the running application context, which Spring hands in.
 */
@Component
public class ApplicationContextUtil implements ApplicationContextAware {

    /**
     * The field is static so callers need no reference to this bean. It stays null until Spring
     * has created the component, and a getBean call before then throws a NullPointerException.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        ApplicationContextUtil.applicationContext = applicationContext;
    }

    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }
}
