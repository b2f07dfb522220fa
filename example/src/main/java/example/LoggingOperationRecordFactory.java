/*
 * Implements OperationRecordFactory by writing one INFO line for each advice phase, each carrying
 * the join point's signature. afterReturning also logs the result and afterThrowing the throwable,
 * and @Component makes the class a factory bean the record advice can pick.
 */
package example;

import boot.support.commons.web.log.OperationRecordFactory;

import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Writes each phase of an @OperationRecord method to the log.
 */
@Component
public class LoggingOperationRecordFactory implements OperationRecordFactory {

    private static final Logger log = LoggerFactory.getLogger(LoggingOperationRecordFactory.class);

    @Override
    public void before(JoinPoint joinPoint) {
        log.info("operation before: {}", joinPoint.getSignature());
    }

    @Override
    public void afterReturning(JoinPoint joinPoint, Object result) {
        log.info("operation afterReturning: {} -> {}", joinPoint.getSignature(), result);
    }

    @Override
    public void after(JoinPoint joinPoint) {
        log.info("operation after: {}", joinPoint.getSignature());
    }

    @Override
    public void afterThrowing(JoinPoint joinPoint, Throwable throwable) {
        // toString gives the exception's class name along with its message, so the line still
        // reads when the message is null.
        log.info("operation afterThrowing: {} -> {}", joinPoint.getSignature(), throwable.toString());
    }
}
