/*
 * Names each error condition as an enum constant that carries a fixed integer code, read back
 * through getCode. Numbers run from 1 upward and are grouped into ranges by area, such as
 * container chain, template, compile and deploy, so a code's value shows which area raised it.
 */
package com.alipay.chainstack.cdl.commons.error;

public enum ErrorCode {
    /**
     * 未知错误
     */
    UNKNOWN_ERROR(1),

    UNKNOWN_LANGUAGE_TYPE(2),

    PROPERTY_ASSERTION_FAIL(3),

    INSTALL_RESOURCE_FAIL(4),

    UNSUPPORTED_CONTRACT_TYPE(5),

    UNSUPPORTED_INTEGRATION_LANG(6),

    UNSUPPORTED_INTEGRATION_TYPE(7),

    UNSUPPORTED_NETWORK_TYPE(8),

    OPEN_FILE_FAIL(9),

    INVALID_SETTINGS(10),

    MODULE_BUILD_FAIL(11),

    RESOURCE_FETCH_ERROR(12),

    REMOTE_REPO_FORMAT_ERROR(13),

    LOCAL_REPO_LOAD_FAIL(14),

    LOAD_TOOL_CONFIG_FAIL(15),

    PACKAGE_NOT_FOUND(16),

    PACKAGE_INSTALL_FAIL(17),

    /**
     * Invalid argument format
     */
    FORMAT_ERROR(18),

    /**
     * Fail to decode string to another type, like json, base64
     */
    DECODE_FAIL(19),

    /**
     * 容器链相关的错误码范围[100, 399]
     */
    CONTAINER_CHAIN_CREATE_FAIL(100),

    CONTAINER_CHAIN_CONN_FAIL(101),

    NETWORK_CREATE_FAIL(102),

    /**
     * This constant is declared before 103 to 106, so values() and ordinal() follow declaration
     * order rather than numeric order; only getCode gives the number.
     */
    UNSUPPORTED_CONTAINER_CHAIN(107),

    NETWORK_CONN_FAIL(103),

    NETWORK_LOAD_ACCOUNT_FAIL(104),

    NETWORK_NOT_FOUND(105),

    MULTIPLE_DEFAULT_ACCOUNTS(106),

    /**
     * 模板相关的错误码范围[400, 499]
     */
    TEMPLATE_JAR_NOT_FOUND(400),

    TEMPLATE_JAR_FOUND_MANY(401),

    TEMPLATE_PARSE_FAIL(402),

    TEMPLATE_RENDER_FAIL(403),

    TEMPLATE_LOAD_FAIL(404),

    TEMPLATE_NAME_COLLIDES_WITH_BUILT_IN(405),

    CODE_FORMAT_FAIL(406),

    /**
     * 模块相关的错误码范围[500, 599]
     */
    MODULE_INIT_FAIL(500),

    // CDl相关的错误码范围[600, 699]
    CONTRACT_MODULE_UNINITIALIZED(600),

    FAILED_TO_LOAD_CDL_FILES(601),

    CONTRACT_CDL_NOT_FOUND(602),

    MY_BUFFER_CODE_GEN_FAIL(603),

    DEPENDENCY_FETCH_FAIL(604),

    DEPENDENCY_FORMAT_ERROR(605),

    CONTRACT_ALREADY_EXISTS(606),

    /**
     * 编译相关的错误码范围[700, 799]
     */
    UNSUPPORTED_COMPILER(700),

    COMPILE_ERROR(701),

    INVALID_COMPILER_PATH(702),

    GENERATE_BUILD_INFO_FAIL(703),

    COMPILE_SERVICE_ERROR(704),

    /**
     * 部署/调用相关的错误码范围[800, 899]
     */
    ARTIFACT_NOT_FOUND(800),

    ARTIFACT_LOAD_FAIL(801),

    DEPLOY_FAIL(802),

    /**
     * 测试错误码范围[900, 999]
     */
    NO_TEST_FILES_FOUND(900),

    /**
     * Codes from 1000 on lie past the 900 to 999 range noted above.
     */
    PACKAGE_BUILD_FAIL(1000),

    GENERATE_BAL_FAIL(1001),

    GENERATE_WEB_FAIL(1100),

    LOAD_PACKAGE_FAIL(1101),

    GENERATE_DOC_FAIL(1102);

    /**
     * The enum never checks that numbers are distinct, so a new constant needs an unused value for
     * getCode to tell it apart.
     */
    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    /**
     * Returns the number passed to the constructor.
     */
    public int getCode() {
        return code;
    }
}
