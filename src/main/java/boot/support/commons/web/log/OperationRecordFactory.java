/*
 * Callbacks that OperationRecordHandler invokes around @OperationRecord methods; every hook
 * defaults to doing nothing, so an implementation overrides only the phases it records.
 */
package boot.support.commons.web.log;

import org.aspectj.lang.JoinPoint;

public interface OperationRecordFactory {

    default void before(JoinPoint joinPoint) {

    }

    default void afterReturning(JoinPoint joinPoint, Object result) {

    }

    default void after(JoinPoint joinPoint) {

    }

    default void afterThrowing(JoinPoint joinPoint, Throwable throwable) {

    }
}
