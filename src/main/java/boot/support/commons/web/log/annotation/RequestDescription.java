/*
 * Runtime-kept marker for controller methods: it supplies a request description and two switches
 * that decide whether the request is written to the database.
 */
package boot.support.commons.web.log.annotation;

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
public @interface RequestDescription {
    /**
     * 请求描述
     */
    String value() default "";

    /**
     * 请求描述，value为空时使用
     */
    String desc() default "";

    /**
     * logging.aspect.db-record开启时是否记录到数据库
     */
    boolean logRecord() default true;

    /**
     * 是否总是记录到数据库，不论logging.aspect.db-record
     */
    boolean logForce() default false;

}
