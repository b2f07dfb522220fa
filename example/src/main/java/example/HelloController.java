/*
 * Serves the example's REST endpoints: a greeting passed on to HelloService, a failure endpoint
 * that raises a ServiceRuntimeException with the caller's code and text, and two endpoints that
 * read configuration through the library's ConfigMap bean. Both collaborators come in through the
 * constructor.
 */
package example;

import boot.support.commons.exception.ServiceRuntimeException;
import boot.support.commons.web.config.ConfigMap;
import boot.support.commons.web.log.annotation.RequestDescription;

import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class HelloController {

    private final HelloService helloService;

    private final ConfigMap configMap;

    public HelloController(HelloService helloService, ConfigMap configMap) {
        this.helloService = helloService;
        this.configMap = configMap;
    }

    /**
     * When times is omitted it binds to 1, so /hello?name=Ann yields one greeting.
     */
    @ApiOperation("Greets by name")
    @RequestDescription("问候")
    @GetMapping("/hello")
    public String hello(@RequestParam String name, @RequestParam(defaultValue = "1") int times) {
        return helloService.greet(name, times);
    }

    @GetMapping("/fail")
    public String fail(@RequestParam int code, @RequestParam String message) {
        // The compiler cannot see that throwOut always throws, so the method still needs the
        // return below.
        ServiceRuntimeException.throwOut(code, message);
        return message;
    }

    @GetMapping("/config/{key}")
    public String config(@PathVariable String key) {
        // The key is checked before it is read; in the tests a missing key is answered with code
        // 500 and a message naming the key.
        configMap.checkRequireKey(key);
        return configMap.getKey(key);
    }

    @GetMapping("/configs")
    public Map<String, String> configs() {
        return configMap.getAllConfigs();
    }
}
