/*
 * Supplies fixed prefixes that mark log lines for a method's name, description, time taken, result
 * and parameters.
 */
package boot.support.commons.web.log.constant;

public interface LogConstant {

    String METHOD_NAME = "########## [方法名称] ";

    String METHOD = "########## [方法描述] ";

    String METHOD_CONSUMING = "########## [方法耗时] ";

    String METHOD_RESULT= "########## [返回结果] ";

    String PARAMETER = "########## [参数信息] ";

}
