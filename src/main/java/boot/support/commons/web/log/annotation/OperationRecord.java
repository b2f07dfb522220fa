/*
 * Marks a method whose calls OperationRecordHandler reports to a factory bean. A non-blank
 * beanName takes priority, then a beanClass other than the interface itself; otherwise the
 * injected factory is used.
 */
package boot.support.commons.web.log.annotation;

import boot.support.commons.web.log.OperationRecordFactory;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD})
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface OperationRecord {
    /**
     * OperationRecordFactory对象的名称
     */
    String beanName() default "";

    /**
     * OperationRecordFactory对象的类型
     */
    Class<? extends OperationRecordFactory> beanClass() default OperationRecordFactory.class;

}
