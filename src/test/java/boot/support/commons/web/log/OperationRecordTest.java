/*
 * Verifies, through calls on a TestService bean, when an operation-record factory is notified
 * around a method and how that factory is chosen. Factories append strings shaped as factory:phase
 * or factory:phase:detail to the static TestFactories.PHASES list, which every assertion reads.
 */
package boot.support.commons.web.log;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import boot.support.commons.exception.ServiceRuntimeException;
import boot.support.commons.exception.message.ServiceExceptionMessage;
import boot.support.commons.web.app.TestApplication;
import boot.support.commons.web.app.TestFactories;
import boot.support.commons.web.app.TestService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * OperationRecordHandler with support.web.operation-record=true.
 */
@SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OperationRecordTest {

    @Autowired
    private TestService testService;

    @BeforeEach
    void clear() {
        // The list is static and outlives each test, so it must be emptied or earlier entries
        // would break the exact-order checks.
        TestFactories.PHASES.clear();
    }

    @Test
    void defaultFactoryReceivesEachPhaseInOrder() {
        testService.greet("Ann", 1);
        // A normal return yields before, then afterReturning with the returned value, then after.
        assertThat(TestFactories.PHASES).containsExactly("default:before", "default:afterReturning:Hello, Ann!", "default:after");

        TestFactories.PHASES.clear();
        // The exception reaches the caller with its message intact, while afterThrowing records
        // that message and after still comes last.
        assertThatThrownBy(() -> testService.fail(new IllegalStateException("broken"))).hasMessage("broken");
        assertThat(TestFactories.PHASES).containsExactly("default:before", "default:afterThrowing:broken", "default:after");
    }

    @Test
    void factoryIsChosenByNameOrByClass() {
        testService.byName();
        testService.byClass();
        // Each call picks its own factory, one by name and one by class, and the entries follow
        // call order.
        assertThat(TestFactories.PHASES).containsExactly(
                "named:before", "named:afterReturning:byName", "named:after",
                "class:before", "class:afterReturning:byClass", "class:after");
    }

    @Test
    void missingFactoryFailsBeforeTheMethodRuns() {
        assertThatThrownBy(() -> testService.missing())
                .isInstanceOf(ServiceRuntimeException.class)
                .hasMessage("Get bean of operationRecordFactory failed!")
                .hasFieldOrPropertyWithValue("code", ServiceExceptionMessage.SYSTEM_ERROR.getCode());
        // An empty list proves the lookup failed before any phase, including before, was recorded.
        assertThat(TestFactories.PHASES).isEmpty();
    }
}
