/*
 * Builds the greeting text; the two annotations put greet under the library's method logging and
 * operation-record advice.
 */
package example;

import boot.support.commons.web.log.annotation.MethodDescription;
import boot.support.commons.web.log.annotation.OperationRecord;

import java.util.Collections;

import org.springframework.stereotype.Service;

@Service
public class HelloService {

    @MethodDescription("拼接问候语")
    @OperationRecord
    public String greet(String name, int times) {
        // With name Ann and times 2 this gives "Hello, Ann! Hello, Ann!"; times 0 gives an empty
        // string.
        return String.join(" ", Collections.nCopies(times, "Hello, " + name + "!"));
    }
}
