/*
 * Aspect that hands each call of a method annotated with OperationRecord to an
 * OperationRecordFactory at four points. These are before the call, after a normal return with the
 * result, after a thrown exception with that throwable, and after the call in either case. It is
 * registered only when support.web.operation-record is true. Each advice resolves the factory
 * afresh through getFactory from that call's annotation and then delegates, so different methods
 * can report to different factory beans.
 */
package boot.support.commons.web.log.annotation.handler;

import boot.support.commons.exception.ServiceRuntimeException;
import boot.support.commons.exception.message.ServiceExceptionMessage;
import boot.support.commons.web.log.OperationRecordFactory;
import boot.support.commons.web.log.annotation.OperationRecord;
import boot.support.commons.web.utils.ApplicationContextUtil;

import cn.hutool.core.util.StrUtil;

import java.util.Objects;

import javax.annotation.PostConstruct;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Aspect
@Component
@ConditionalOnProperty(
        name = {"support.web.operation-record"},
        havingValue = "true"
)
public class OperationRecordHandler {
    private static final Logger log = LoggerFactory.getLogger(OperationRecordHandler.class);

    // Optional: stays null when no OperationRecordFactory bean is injected, in which case
    // annotations naming neither a bean nor a class make getFactory fail.
    @Autowired(
            required = false
    )
    private OperationRecordFactory operationRecordFactory;

    @PostConstruct
    public void postConstruct() {
        log.info("====OperationRecordHandler Initialized====");
    }

    @Pointcut("@annotation(operationRecord)")
    private void operationRecord() {
    }

    @Before("@annotation(operationRecord)")
    public void before(JoinPoint joinPoint, OperationRecord operationRecord) {
        log.debug("Do Operation Record#Before Start");
        OperationRecordFactory factory = this.getFactory(operationRecord);
        factory.before(joinPoint);
        log.debug("Do Operation Record#Before End");
    }

    @AfterReturning(
            value = "@annotation(operationRecord)",
            argNames = "joinPoint,result,operationRecord",
            returning = "result"
    )
    public void afterReturning(JoinPoint joinPoint, Object result, OperationRecord operationRecord) {
        log.debug("Do Operation Record#AfterReturning Start");
        OperationRecordFactory factory = this.getFactory(operationRecord);
        factory.afterReturning(joinPoint, result);
        log.debug("Do Operation Record#AfterReturning End");
    }

    // Runs after the call whether it returned or threw, so a factory sees after() in addition to
    // afterReturning or afterThrowing.
    @After(
            value = "@annotation(operationRecord)",
            argNames = "joinPoint,operationRecord"
    )
    public void after(JoinPoint joinPoint, OperationRecord operationRecord) {
        log.debug("Do Operation Record#After Start");
        OperationRecordFactory factory = this.getFactory(operationRecord);
        factory.after(joinPoint);
        log.debug("Do Operation Record#After End");
    }

    // Runs when the target throws; the throwable is passed to the factory and still propagates to
    // the caller afterwards.
    @AfterThrowing(
            value = "@annotation(operationRecord)",
            argNames = "joinPoint,throwable,operationRecord",
            throwing = "throwable"
    )
    public void afterThrowing(JoinPoint joinPoint, Throwable throwable, OperationRecord operationRecord) {
        log.debug("Do Operation Record#AfterThrowing Start");
        OperationRecordFactory factory = this.getFactory(operationRecord);
        factory.afterThrowing(joinPoint, throwable);
        log.debug("Do Operation Record#AfterThrowing End");
    }

    // Chooses the factory by precedence. A non-blank beanName is looked up by name even if
    // beanClass is also set; otherwise a beanClass other than OperationRecordFactory itself is
    // looked up by type. With a blank name and the default class, the injected field is returned.
    // Example: beanName auditFactory together with beanClass AuditFactory.class resolves by name
    // only.
    public OperationRecordFactory getFactory(OperationRecord operationRecord) {
        String beanName = operationRecord.beanName();
        Class<? extends OperationRecordFactory> beanClass = operationRecord.beanClass();
        // The default beanClass is the interface itself, so a matching class name means no class
        // was chosen.
        boolean isSuper = Objects.equals(beanClass.getName(), OperationRecordFactory.class.getName());
        OperationRecordFactory factory = null;
        if (StrUtil.isBlank(beanName) && isSuper) {
            factory = this.operationRecordFactory;
        } else {
            if (StrUtil.isNotBlank(beanName)) {
                // The cast sits inside the try, so a missing bean and a bean of another type both
                // end in the same logged SYSTEM_ERROR report.
                try {
                    factory = (OperationRecordFactory) ApplicationContextUtil.getBean(beanName);
                } catch (Exception e) {
                    log.error("Get bean of operationRecordFactory failed!", e);
                    ServiceRuntimeException.throwOut(ServiceExceptionMessage.SYSTEM_ERROR, "Get bean of operationRecordFactory failed!");
                }
            } else if (!isSuper) {
                try {
                    factory = ApplicationContextUtil.getBean(beanClass);
                } catch (Exception e) {
                    log.error("Get bean of operationRecordFactory failed!", e);
                    ServiceRuntimeException.throwOut(ServiceExceptionMessage.SYSTEM_ERROR, "Get bean of operationRecordFactory failed!");
                }
            }
        }

        // Covers the default path when no factory bean was injected, and any lookup that yielded
        // null.
        if (Objects.isNull(factory)) {
            ServiceRuntimeException.throwOut(ServiceExceptionMessage.SYSTEM_ERROR, "Operation record log handler failed! Can not find bean of operationRecordFactory!");
        }

        return factory;
    }
}
