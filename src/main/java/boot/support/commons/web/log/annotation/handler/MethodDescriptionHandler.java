/*
 * Aspect that logs calls to methods annotated with MethodDescription. Before the call it writes a
 * banner with the signature, the description and, when printParams is on, each argument. Around
 * the call it writes the elapsed milliseconds and an end banner, and after a normal return it
 * writes the result, again only with printParams. It is registered only when a
 * MethodDescriptionConfiguration bean exists and support.logging.enhance.enable is true. Every
 * message goes through the private log helper, which resolves the annotation level against the
 * configured fallback.
 */
package boot.support.commons.web.log.annotation.handler;

import boot.support.commons.web.log.MethodDescriptionConfiguration;
import boot.support.commons.web.log.annotation.MethodDescription;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ArrayUtil;

import java.util.Date;
import java.util.Objects;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.logging.LogLevel;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Aspect
@Component
@ConditionalOnBean({MethodDescriptionConfiguration.class})
@ConditionalOnProperty(
        name = {"support.logging.enhance.enable"},
        havingValue = "true"
)
public class MethodDescriptionHandler {
    private static final Logger log = LoggerFactory.getLogger(MethodDescriptionHandler.class);
    @Autowired
    private MethodDescriptionConfiguration methodDescriptionConfiguration;

    public MethodDescriptionHandler() {
    }

    @Pointcut("@annotation(methodDescription)")
    private void methodDescription() {
    }

    // Builds the whole start banner into one string so it is written as a single log entry. The
    // description comes from value(), or from desc() if value() is empty, and is written as 无 when
    // both are empty.
    @Before("@annotation(methodDescription)")
    public void methodDescriptionBefore(JoinPoint joinPoint, MethodDescription methodDescription) {
        StringBuilder logs = new StringBuilder(16);
        logs.append("=============== 方法执行 start ===============").append("\n");
        logs.append("########## [方法名称] ").append(joinPoint.getSignature()).append("\n");
        String desc = methodDescription.value();
        if (StringUtils.isEmpty(desc)) {
            desc = methodDescription.desc();
        }

        if (!StringUtils.isEmpty(desc)) {
            logs.append("########## [方法描述] ").append(desc).append("\n");
        } else {
            logs.append("########## [方法描述] ").append("无").append("\n");
        }

        // Parameter names come from the method signature and are paired with getArgs() by
        // position; null or empty names, as for a method without parameters, print a single 无
        // line.
        if (this.methodDescriptionConfiguration.isPrintParams()) {
            MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
            String[] parameterNames = methodSignature.getParameterNames();
            Object[] args = joinPoint.getArgs();
            if (Objects.nonNull(parameterNames) && parameterNames.length > 0) {
                for (String paramName : parameterNames) {
                    int paramIndex = ArrayUtil.indexOf(parameterNames, paramName);
                    logs.append("########## [参数信息] ").append(paramName).append(" = ").append(args[paramIndex]).append("\n");
                }
            } else {
                logs.append("########## [参数信息] ").append("无").append("\n");
            }
        }

        logs.append("\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193 开始处理 start \u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193").append("\n");
        LogLevel level = methodDescription.level();
        this.log(level, logs.toString());
    }

    // Time is taken only on normal return; if proceed() throws, the exception propagates and
    // neither the elapsed time nor the end banner is logged. DateUtil.between gives whole
    // milliseconds, so a 250 ms call logs ########## [方法耗时] 250ms.
    @Around("@annotation(methodDescription)")
    public Object logAround(ProceedingJoinPoint joinPoint, MethodDescription methodDescription) throws Throwable {
        Date start = DateUtil.date();
        Object proceed = joinPoint.proceed();
        Date end = DateUtil.date();
        LogLevel level = methodDescription.level();
        this.log(level, "{}{}ms", "########## [方法耗时] ", DateUtil.between(start, end, DateUnit.MS));
        this.log(level, "=============== 方法执行 end ===============");
        return proceed;
    }

    // Logs the returned value through the {} placeholder, or 无 for a null return; nothing is
    // logged when printParams is off.
    @AfterReturning(
            value = "@annotation(methodDescription)",
            argNames = "result,methodDescription",
            returning = "result"
    )
    public void logAfter(Object result, MethodDescription methodDescription) {
        LogLevel level = methodDescription.level();
        if (this.methodDescriptionConfiguration.isPrintParams()) {
            if (Objects.nonNull(result)) {
                this.log(level, "{}{}", "########## [返回结果] ", result);
            } else {
                this.log(level, "{}无", "########## [返回结果] ");
            }
        }
    }

    // Resolves the effective level: an annotation level of null or OFF falls back to the
    // configured level, and a null configured level falls back to DEBUG. Example: annotation OFF
    // with configured INFO logs at info; if the configured level is OFF as well, the message is
    // dropped.
    private void log(LogLevel level, String format, Object... arguments) {
        if (Objects.isNull(level) || level == LogLevel.OFF) {
            level = this.methodDescriptionConfiguration.getLevel();
        }

        if (Objects.isNull(level)) {
            level = LogLevel.DEBUG;
        }

        if (level == LogLevel.OFF) {
            return;
        }

        switch (level) {
            case TRACE:
                log.trace(format, arguments);
                break;
            case DEBUG:
                log.debug(format, arguments);
                break;
            case INFO:
                log.info(format, arguments);
                break;
            case WARN:
                log.warn(format, arguments);
                break;
            case ERROR:
                log.error(format, arguments);
                break;
            // SLF4J has no fatal level, so FATAL is written as error.
            case FATAL:
                log.error(format, arguments);
                break;
            default:
                log.debug(format, arguments);
        }

    }
}
