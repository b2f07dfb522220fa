/*
 * Checks the console request log written under default production and database settings, the order
 * in which the user id is resolved, and a forced database record. Output is captured per test, and
 * containsSubsequence needs the lines in the given order but lets other text sit between them. The
 * last test reads sys_operation_log directly instead of the console.
 */
package boot.support.commons.web.log;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import boot.support.commons.web.app.TestApplication;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * RequestDescriptionHandler with logging.aspect.production-env=false and db-record off.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RequestLogTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void requestIsLoggedInOrder(CapturedOutput output) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("X-Real-IP", "203.0.113.7");
        headers.set("userId", "u42");
        rest.exchange("/hello?name=Ann", HttpMethod.GET, new HttpEntity<>(headers), String.class);

        // One snapshot is read so both assertions below look at the same text.
        String log = output.getOut();
        // Order matters here: name, description, type, source, user, headers, parameters, result,
        // elapsed time, then the closing banner. The header line expects the name in lower case.
        assertThat(log).containsSubsequence(
                "[请求名称] String boot.support.commons.web.app.TestController.hello(String,int)",
                "[请求描述] 问候",
                "[请求类型] GET",
                "[请求来源] 203.0.113.7",
                "[请求用户] u42",
                "[请求头部] x-real-ip: 203.0.113.7",
                "[参数信息] name = Ann",
                "[请求结果] Hello, Ann!",
                "[请求耗时] ",
                "=============== 请求执行 end ===============");
        // The handler's class name must also appear in the output, such as in the logger name.
        assertThat(log).contains("RequestDescriptionHandler");

        rest.getForObject("/hello?name=Bob", String.class);
        // With no headers, both the source and the user fall back to default strings.
        assertThat(output.getOut()).contains("[请求来源] 本地网络").contains("[请求用户] 未知");
    }

    @Test
    void userIdComesFromHeaderThenSessionThenParameter(CapturedOutput output) throws Exception {
        // MockMvc lets each request carry session attributes and parameters directly.
        MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).build();
        // Header and session are both present; the header value must win.
        mvc.perform(get("/hello").param("name", "a").header("userId", "header-user").sessionAttr("userId", "session-user"));
        // With no header, the session value must beat the request parameter.
        mvc.perform(get("/hello").param("name", "b").sessionAttr("userId", "session-user").param("userId", "param-user"));
        // The new session has no userId, so only the parameter remains.
        mvc.perform(get("/hello").param("name", "c").session(new MockHttpSession()).param("userId", "param-user"));
        assertThat(output.getOut()).containsSubsequence("[请求用户] header-user", "[请求用户] session-user", "[请求用户] param-user");
    }

    @Test
    void logForceRecordsEvenWithDbRecordOff() {
        long start = System.currentTimeMillis();
        rest.getForObject("/forced", String.class);
        // desc is quoted because DESC is an SQL keyword; a count of exactly one shows /forced was
        // stored even with recording off.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM sys_operation_log WHERE `desc` = ? AND start_time >= ?",
                Integer.class, "总是记录", start)).isEqualTo(1);
    }
}
