/*
 * Checks that, with database recording switched on, each described request becomes a row in
 * sys_operation_log, and that the same setting stops startup when no data source exists. The first
 * test drives three requests over HTTP and reads back only rows written since its own start
 * timestamp. The second builds a bare context holding just the logging configuration classes and
 * inspects why it failed to start.
 */
package boot.support.commons.web.log;

import static org.assertj.core.api.Assertions.assertThat;

import boot.support.commons.exception.CustomException;
import boot.support.commons.exception.CustomExceptionMessage;
import boot.support.commons.web.app.TestApplication;
import boot.support.commons.web.log.annotation.handler.RequestDescriptionHandler;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * RequestDescriptionHandler with logging.aspect.db-record=true, against the local MariaDB.
 */
@SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "logging.aspect.db-record=true")
class OperationLogDatabaseTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void eachRequestIsStoredWithItsEndTime() {
        // Taken before any request, so the start_time filter below drops rows left by earlier runs
        // or other tests.
        long start = System.currentTimeMillis();
        HttpHeaders headers = new HttpHeaders();
        // These two headers should show up as the user_id and remote_host columns of the first
        // row.
        headers.set("userId", "u42");
        headers.set("X-Real-IP", "203.0.113.7");
        rest.exchange("/hello?name=Ann", HttpMethod.GET, new HttpEntity<>(headers), String.class);
        // Sent with no headers, so its row must carry the fallback remote host checked below.
        rest.getForObject("/hello?name=Bob", String.class);
        // /quiet is called but must not produce a row; the size of two counts only the two /hello
        // calls.
        rest.getForObject("/quiet", String.class);

        // Ordering by id puts rows in insertion order, so index 0 is the Ann request and index 1
        // the Bob request.
        List<Map<String, Object>> rows = jdbc.queryForList("SELECT * FROM sys_operation_log WHERE start_time >= ? ORDER BY id", start);
        assertThat(rows).hasSize(2);
        assertThat(rows.get(0))
                .containsEntry("method", "GET")
                .containsEntry("signature", "String boot.support.commons.web.app.TestController.hello(String,int)")
                .containsEntry("user_id", "u42")
                .containsEntry("remote_host", "203.0.113.7")
                .containsEntry("desc", "问候");
        assertThat(rows.get(1)).containsEntry("remote_host", "本地网络");
        for (Map<String, Object> row : rows) {
            // The casts expect the time columns to come back as Long values; the end must not
            // precede the start.
            assertThat((Long) row.get("end_time")).isGreaterThanOrEqualTo((Long) row.get("start_time"));
        }
    }

    @Test
    void dbRecordWithoutDataSourceFailsAtStart() {
        // No data source auto-configuration is registered, so turning on db-record alone must
        // fail, with a CustomException carrying the database error code as root cause.
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class, LogConfiguration.class, RequestDescriptionHandler.class))
                .withPropertyValues("logging.aspect.db-record=true")
                .run(context -> assertThat(context).getFailure().getRootCause()
                        .isInstanceOf(CustomException.class)
                        .hasFieldOrPropertyWithValue("code", CustomExceptionMessage.DATABASE_OPERATION_ERROR.getCode()));
    }
}
