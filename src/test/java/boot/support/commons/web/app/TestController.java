/*
 * Gives the tests endpoints that reach particular branches of the library's logging and error
 * handling. These cover a logged greeting through TestService, requests whose database recording
 * is switched off or forced, failures through each exception type, a null dereference, a
 * RuntimeException with no message, a validated body, and configuration lookups. Changing what one
 * of these endpoints throws changes which handler answers it and what body the error tests see.
 */
package boot.support.commons.web.app;

import boot.support.commons.exception.CustomException;
import boot.support.commons.exception.ServiceRuntimeException;
import boot.support.commons.web.config.ConfigMap;
import boot.support.commons.web.log.annotation.RequestDescription;

import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TestController {

    private final TestService testService;

    private final ConfigMap configMap;

    public TestController(TestService testService, ConfigMap configMap) {
        this.testService = testService;
        this.configMap = configMap;
    }

    /**
     * This endpoint is called with no parameters to trigger the missing-parameter case, and with
     * times=abc to trigger the type-mismatch case.
     */
    @ApiOperation("Greets by name")
    @RequestDescription("问候")
    @GetMapping("/hello")
    public String hello(@RequestParam String name, @RequestParam(defaultValue = "1") int times) {
        return testService.greet(name, times);
    }

    @RequestDescription(value = "不记录", logRecord = false)
    @GetMapping("/quiet")
    public String quiet() {
        return "quiet";
    }

    @RequestDescription(value = "总是记录", logForce = true)
    @GetMapping("/forced")
    public String forced() {
        return "forced";
    }

    /**
     * Unchecked: the default handlers answer it with code 500 and its text, while the support.web
     * handlers keep its own code.
     */
    @GetMapping("/fail")
    public void fail(@RequestParam int code, @RequestParam String message) {
        ServiceRuntimeException.throwOut(code, message);
    }

    /**
     * Checked, so it must be declared; the default handlers keep its code, so code=4002 with
     * message=mine is answered with 4002 and "mine".
     */
    @GetMapping("/custom")
    public void custom(@RequestParam int code, @RequestParam String message) throws CustomException {
        CustomException.throwx(code, message);
    }

    @GetMapping("/npe")
    public int npe() {
        // Dereferencing null throws a NullPointerException, which the default handlers answer with
        // HTTP 500 and the NULL_POINTER_ERROR code.
        return ((String) null).length();
    }

    @GetMapping("/runtime")
    public void runtime() {
        // Thrown with no message, so the support.web handlers fall back to SYSTEM_ERROR's text.
        throw new RuntimeException();
    }

    @PostMapping("/items")
    public String items(@Valid @RequestBody Item item) {
        return item.getName();
    }

    @GetMapping("/config/{key}")
    public String config(@PathVariable String key) {
        configMap.checkRequireKey(key);
        return configMap.getKey(key);
    }

    @GetMapping("/configs")
    public Map<String, String> configs() {
        return configMap.getAllConfigs();
    }

    /**
     * Jackson builds this through the implicit no-argument constructor and setName when it binds
     * the JSON body.
     */
    public static class Item {

        /**
         * Null, empty or whitespace-only names fail; this message text is what the error body
         * carries.
         */
        @NotBlank(message = "name must not be blank")
        private String name;

        public void setName(final String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }
}
