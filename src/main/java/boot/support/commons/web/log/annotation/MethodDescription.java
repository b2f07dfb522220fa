/*
 * Runtime-kept marker for methods that the library's method logging writes out. It supplies a
 * description and a level; the tests show name, description, parameters, result and elapsed-time
 * lines written at that level.
 */
package boot.support.commons.web.log.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.logging.LogLevel;

@Documented
@Target({ElementType.METHOD})
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodDescription {
    /**
     * 方法描述
     */
    String value() default "";

    /**
     * 方法描述，value为空时使用
     */
    String desc() default "";

    /**
     * 日志级别，OFF表示使用support.logging.enhance.level
     */
    LogLevel level() default LogLevel.OFF;

}
