/*
 * Service methods that the log and record tests call directly. Each combines @MethodDescription
 * and @OperationRecord in a different way, covering the configured and annotated log levels, an
 * exception passing through, and factory choice by bean name, by class, and by a name no bean has.
 */
package boot.support.commons.web.app;

import boot.support.commons.web.log.annotation.MethodDescription;
import boot.support.commons.web.log.annotation.OperationRecord;

import java.util.Collections;

import org.springframework.boot.logging.LogLevel;
import org.springframework.stereotype.Service;

@Service
public class TestService {

    @MethodDescription("拼接问候语")
    @OperationRecord
    public String greet(String name, int times) {
        return String.join(" ", Collections.nCopies(times, "Hello, " + name + "!"));
    }

    /**
     * Its own WARN level overrides support.logging.enhance.level, and this method has no operation
     * record.
     */
    @MethodDescription(value = "警告级别", level = LogLevel.WARN)
    public String warned(String name) {
        return name;
    }

    @MethodDescription("抛出异常")
    @OperationRecord
    public void fail(RuntimeException exception) {
        // Rethrows the caller's own instance so a test can check that the same object arrives
        // unchanged.
        throw exception;
    }

    @OperationRecord(beanName = "namedFactory")
    public String byName() {
        return "byName";
    }

    @OperationRecord(beanClass = TestFactories.ClassFactory.class)
    public String byClass() {
        return "byClass";
    }

    @OperationRecord(beanName = "noSuchFactory")
    public String missing() {
        // Added only when the body runs, so a test can tell whether a factory name that matches no
        // bean stops the call.
        TestFactories.PHASES.add("missing:ran");
        return "missing";
    }
}
