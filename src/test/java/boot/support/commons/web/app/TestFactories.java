/*
 * Registers three OperationRecordFactory beans that each add "name:phase" strings to one static
 * list, so tests can see which factory the record advice picked and in what order the phases ran.
 * @Primary makes "default" the bean chosen when several match by type. "named" is picked by bean
 * name and "class" by its own type.
 */
package boot.support.commons.web.app;

import boot.support.commons.web.log.OperationRecordFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.aspectj.lang.JoinPoint;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * Operation record factories that note each phase they receive, shared by every test context.
 */
@Configuration
public class TestFactories {

    /**
     * Static so assertions can read it without a bean. CopyOnWriteArrayList accepts appends from
     * request threads. Nothing here clears it, so entries build up across calls and contexts.
     */
    public static final List<String> PHASES = new CopyOnWriteArrayList<>();

    @Bean
    @Primary
    public OperationRecordFactory defaultFactory() {
        return new NamedFactory("default");
    }

    @Bean
    public OperationRecordFactory namedFactory() {
        return new NamedFactory("named");
    }

    @Bean
    public ClassFactory classFactory() {
        return new ClassFactory();
    }

    /**
     * Each phase appends the factory name and the phase, and the result or the exception message
     * where there is one; for example, "default:afterReturning:Hello, Ann!".
     */
    public static class NamedFactory implements OperationRecordFactory {

        private final String name;

        NamedFactory(final String name) {
            this.name = name;
        }

        @Override
        public void before(JoinPoint joinPoint) {
            PHASES.add(name + ":before");
        }

        @Override
        public void afterReturning(JoinPoint joinPoint, Object result) {
            PHASES.add(name + ":afterReturning:" + result);
        }

        @Override
        public void after(JoinPoint joinPoint) {
            PHASES.add(name + ":after");
        }

        @Override
        public void afterThrowing(JoinPoint joinPoint, Throwable throwable) {
            // Uses getMessage, so an exception with no message appears as "…:afterThrowing:null".
            PHASES.add(name + ":afterThrowing:" + throwable.getMessage());
        }
    }

    /**
     * A separate subclass, so that beanClass = ClassFactory.class resolves to this single bean
     * rather than to any NamedFactory.
     */
    public static class ClassFactory extends NamedFactory {

        ClassFactory() {
            super("class");
        }
    }
}
