/*
 * Logs each call to a method annotated with RequestDescription as AOP advice, and can also record
 * the call as a row in a database log table. Before the call it builds one multi-line message with
 * the signature, description, HTTP method, client IP and user id, plus headers and arguments
 * outside production. When database recording applies, it inserts a row and puts the generated id
 * in the Request-Log-Id response header. After the call, that header is read back to fill the
 * row's end time and is then blanked. The Db handle is shared state: it is built at startup when
 * database recording is on, or lazily when first needed, and reset to null if the table cannot be
 * created.
 */
package boot.support.commons.web.log.annotation.handler;

import boot.support.commons.exception.CustomException;
import boot.support.commons.exception.CustomExceptionMessage;
import boot.support.commons.web.log.LogConfiguration;
import boot.support.commons.web.log.annotation.RequestDescription;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.db.Db;
import cn.hutool.db.Entity;
import cn.hutool.db.sql.SqlExecutor;
import cn.hutool.extra.servlet.ServletUtil;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 请求描述注解定义处理类
 *
 * @see RequestDescription
 **/
@Aspect
@Component
@ConditionalOnBean(LogConfiguration.class)
@ConditionalOnProperty(name = "logging.aspect.enable", havingValue = "true", matchIfMissing = true)
public class RequestDescriptionHandler {

    /**
     * 日志记录器
     */
    private static Logger logger = LoggerFactory.getLogger(RequestDescriptionHandler.class);

    /**
     * 日志表名
     */
    private static final String LOG_TABLE_NAME = "sys_operation_log";

    /**
     * 请求日志ID
     */
    private static final String REQUEST_LOG_ID = "Request-Log-Id";

    @Autowired
    private LogConfiguration logConfiguration;

    /**
     * Not required, so the aspect still wires without a DataSource; initDb then reports the
     * problem only when database logging is actually attempted.
     */
    @Autowired(required = false)
    private DataSource dataSource;

    /**
     * Null until initDb succeeds; both database-writing advice methods check it and call initDb
     * again, so a failed setup is retried on each later request that needs the table.
     */
    private Db db;

    /**
     * Runs once after injection; with database recording on, a missing DataSource or failed table
     * creation throws out of here and fails bean initialisation, while with it off the database is
     * set up lazily only if an annotation sets logForce.
     */
    @PostConstruct
    public void initLogDb() throws CustomException {
        final boolean dbRecord = logConfiguration.isDbRecord();
        if (dbRecord) {
            initDb();
        }
    }

    /**
     * 请求描述注解定义切入点
     *
     * @see RequestDescription
     */
    @Pointcut("@annotation(boot.support.commons.web.log.annotation.RequestDescription)")
    private void requestDescription() {
    }

    /**
     * 请求描述注释解析（请求前输出请求参数及请求信息、客户端头部信息）
     *
     * @param joinPoint          程序连接点
     * @param requestDescription 请求描述注解实体
     */
    @Before(value = "requestDescription() && @annotation(requestDescription)")
    public void requestDescriptionBefore(JoinPoint joinPoint, RequestDescription requestDescription) {

        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread, so this advice assumes the annotated method runs inside a servlet request.
        final ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        final HttpServletRequest request = requestAttributes.getRequest();
        StringBuilder logs = new StringBuilder(16);

        logs.append("=============== 请求执行 start ===============").append("\n");
        logs.append("########## [请求名称] ").append(joinPoint.getSignature()).append("\n");

        // 请求描述
        String desc = requestDescription.value();
        // value() takes precedence and desc() is used only when value() is empty; when both are
        // empty the log shows 无 while the database row stores the empty string.
        if (StringUtils.isEmpty(desc)) {
            desc = requestDescription.desc();
        }
        if (!StringUtils.isEmpty(desc)) {
            logs.append("########## [请求描述] ").append(desc).append("\n");
        } else {
            logs.append("########## [请求描述] ").append("无").append("\n");
        }

        logs.append("########## [请求类型] ").append(request.getMethod()).append("\n");

        // 获取RequestIP
        String ipAddress = getIpAddress(request);
        logs.append("########## [请求来源] ").append(ipAddress).append("\n");

        // 获取RequestUser
        String userId = "";
        // userId stays empty unless lookup is enabled and finds something, and that value is what
        // goes into the user_id column.
        final boolean userIdEnable = logConfiguration.isUserIdEnable();
        if (userIdEnable) {
            final String userIdKey = logConfiguration.getUserIdKey();
            if (StrUtil.isBlank(userIdKey)) {
                logs.append("########## [请求用户] ").append("未知").append("\n");
            } else {
                // 解析 user
                userId = ServletUtil.getHeader(request, userIdKey, StandardCharsets.UTF_8);
                if (StrUtil.isBlank(userId)) {
                    // getSession(false) avoids creating a session just for logging; with no
                    // session this step is skipped.
                    final HttpSession session = request.getSession(false);
                    if (Objects.nonNull(session)) {
                        final Object userInfo = session.getAttribute(userIdKey);
                        if (Objects.nonNull(userInfo)) {
                            userId = userInfo.toString();
                        }
                    }
                    if (StrUtil.isBlank(userId)) {
                        userId = request.getParameter(userIdKey);
                    }
                }
                if (StrUtil.isBlank(userId)) {
                    logs.append("########## [请求用户] ").append("未知").append("\n");
                } else {
                    logs.append("########## [请求用户] ").append(userId).append("\n");
                }
            }
        }

        // In production, request headers and method arguments are left out of the log.
        if (!logConfiguration.isProductionEnv()) {
            // 打印请求头参数
            Enumeration<String> headerNames = request.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String header = headerNames.nextElement();
                logs.append("########## [请求头部] ").append(header).append(": ").append(request.getHeader(header)).append("\n");
            }

            // 获取参数名称和值
            MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
            // getParameterNames can return null when names are unavailable; that case, like a
            // method with no parameters, logs 无.
            String[] parameterNames = methodSignature.getParameterNames();
            Object[] args = joinPoint.getArgs();
            if (Objects.nonNull(parameterNames) && parameterNames.length > 0) {
                for (String paramName : parameterNames) {
                    // 迭代拿值
                    int paramIndex = ArrayUtil.indexOf(parameterNames, paramName);
                    logs.append("########## [参数信息] ").append(paramName).append(" = ").append(args[paramIndex]).append("\n");
                }
            } else {
                logs.append("########## [参数信息] ").append("无").append("\n");
            }
        }

        // logForce writes a row even when database recording is off in the configuration, whereas
        // logRecord only counts when it is on.
        if ((logConfiguration.isDbRecord() && requestDescription.logRecord()) || requestDescription.logForce()) {
            boolean isError = false;
            // Lazy setup covers the case where initLogDb skipped the database; a failure is only
            // logged, and the call proceeds without a row.
            if (Objects.isNull(db)) {
                try {
                    initDb();
                } catch (CustomException e) {
                    isError = true;
                    logger.error("Log 数据库初始化失败,无法实行日志记录操作", e);
                }
            }

            if (!isError) {
                try {
                    // insertForGeneratedKey returns the AUTO_INCREMENT id; start_time is epoch
                    // milliseconds, matching the bigint column.
                    Long logId = db.insertForGeneratedKey(Entity.create(LOG_TABLE_NAME)
                            .set("method", request.getMethod())
                            .set("signature", joinPoint.getSignature().toString())
                            .set("user_id", userId)
                            .set("remote_host", ipAddress)
                            .set("desc", desc)
                            .set("start_time", System.currentTimeMillis()));
                    HttpServletResponse response = requestAttributes.getResponse();
                    // The id travels in a response header so the After advice, which has no other
                    // link to this call, can find the row to update.
                    response.addHeader(REQUEST_LOG_ID, logId + "");
                } catch (SQLException e) {
                    logger.error("Request Log 记录失败", e);
                }
            }
        }

        logs.append("↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓ 开始处理 start ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓").append("\n");
        logger.info(logs.toString());
    }

    /**
     * 请求描述注解解析
     *
     * @param requestDescription 请求描述注解实体
     */
    @After(value = "requestDescription() && @annotation(requestDescription)")
    public void requestDescriptionEnd(RequestDescription requestDescription) throws Throwable {
        // Same condition as the Before advice, so the update is attempted exactly when an insert
        // could have happened.
        if ((logConfiguration.isDbRecord() && requestDescription.logRecord()) || requestDescription.logForce()) {
            boolean isError = false;
            if (Objects.isNull(db)) {
                try {
                    initDb();
                } catch (CustomException e) {
                    isError = true;
                    logger.error("Log 数据库初始化失败,无法实行日志记录操作", e);
                }
            }

            if (!isError) {
                try {
                    ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
                    HttpServletResponse response = requestAttributes.getResponse();
                    // Reads back the header set before the call; if the insert failed or was
                    // skipped, it is blank and no update runs.
                    String requestLogId = response.getHeader(REQUEST_LOG_ID);
                    if (StrUtil.isNotBlank(requestLogId)) {
                        // Db.update takes the new values first and the where-condition second, so
                        // this sets end_time only on the row whose id matches.
                        db.update(Entity.create(LOG_TABLE_NAME)
                                        .set("end_time", System.currentTimeMillis())
                                , Entity.create(LOG_TABLE_NAME)
                                        .set("id", Long.parseLong(requestLogId))
                        );
                    }
                    // Blanking the header afterwards means any later read of it in the same
                    // response finds nothing to update.
                    response.setHeader(REQUEST_LOG_ID, "");
                } catch (Exception e) {
                    // Any failure here, including a header value that does not parse as a long, is
                    // only logged, so the request's result is unaffected.
                    logger.error("Request Log 记录失败", e);
                }
            }
        }
    }

    /**
     * 请求描述注解解析返回值解析
     *
     * @param requestDescription 请求描述注解实体
     * @param result             返回值
     */
    @AfterReturning(value = "requestDescription() && @annotation(requestDescription)", returning = "result")
    public void requestDescriptionAfter(Object result, RequestDescription requestDescription) {
        // Return values are logged only outside production, through their toString.
        if (!logConfiguration.isProductionEnv()) {
            if (Objects.nonNull(result)) {
                logger.info("{}{}", "########## [请求结果] ", result);
            } else {
                logger.info("{}{}", "########## [请求结果] ", "无");
            }
        }
    }

    /**
     * 请求描述注解解析（统计请求耗时）
     */
    @Around("requestDescription()")
    public Object requestDescriptionAround(ProceedingJoinPoint joinPoint) throws Throwable {
        // Timing wraps only proceed(); if the method throws, the exception propagates and neither
        // the duration nor the end marker is logged.
        Date start = DateUtil.date();
        Object proceed = joinPoint.proceed();
        Date end = DateUtil.date();
        // Elapsed milliseconds between the two instants, e.g. start at 1000 ms and end at 1250 ms
        // gives 250ms.
        logger.info("{}{}ms", "########## [请求耗时] ", DateUtil.between(start, end, DateUnit.MS));
        logger.info("=============== 请求执行 end ===============");
        return proceed;
    }

    /**
     * 获取请求ip
     *
     * @param request 当前请求对象
     * @return ip
     */
    private String getIpAddress(HttpServletRequest request) {
        // Default headers, tried in order; a non-empty ipFromHeaders list replaces this list
        // entirely rather than adding to it.
        String[] headers = {
                "X-Real-IP",
                "X-Forwarded-For",
                "Proxy-Client-IP",
                "WL-Proxy-Client-IP",
                "HTTP_CLIENT_IP",
                "HTTP_X_FORWARDED_FOR"
        };
        List<String> ipFromHeaders = logConfiguration.getIpFromHeaders();
        if (CollUtil.isNotEmpty(ipFromHeaders)) {
            headers = ipFromHeaders.toArray(new String[0]);
        }
        // getClientIPByHeader checks the headers in order and falls back to the connection's
        // remote address when none yields a usable value.
        String clientIP = ServletUtil.getClientIPByHeader(request, headers);
        // IPv6 and IPv4 loopback are both turned into the label 本地网络, so local calls store that
        // label, not an address, in remote_host.
        if (Objects.equals("0:0:0:0:0:0:0:1", clientIP) || Objects.equals("127.0.0.1", clientIP)) {
            clientIP = "本地网络";
        }
        return clientIP;
    }

    /**
     * 初始化数据库数据源
     */
    private void initDb() throws CustomException {
        logger.info("Log 数据源初始化");
        // A missing DataSource is reported through CustomException.throwx with
        // DATABASE_OPERATION_ERROR.
        if (Objects.isNull(dataSource)) {
            logger.error("未探测到数据库数据源，请添加数据源后重新启动");
            CustomException.throwx(CustomExceptionMessage.DATABASE_OPERATION_ERROR);
        }
        // db is assigned before createLogTable because that method takes its connection from this
        // field.
        this.db = Db.use(dataSource);
        // 创建日志表，失败时清空数据源，下次记录时重新初始化
        try {
            createLogTable();
        } catch (CustomException e) {
            this.db = null;
            throw e;
        }
        logger.info("Log 数据源初始化完毕");
    }

    /**
     * 创建日志记录表
     */
    private void createLogTable() throws CustomException {
        logger.info("Log 数据库初始化");
        //@formatter:off
        String createTableSql = "CREATE TABLE IF NOT EXISTS `" + LOG_TABLE_NAME +"`  ( " +
                " `id` bigint(20) NOT NULL AUTO_INCREMENT," +
                "  `method` varchar(20) NULL DEFAULT NULL COMMENT '请求方式'," +
                "  `signature` varchar(200) NULL DEFAULT NULL COMMENT '方法签名'," +
                "  `user_id` varchar(50) NULL DEFAULT NULL COMMENT '请求用户'," +
                "  `remote_host` varchar(50) NULL DEFAULT NULL COMMENT '请求IP'," +
                "  `desc` varchar(500) NULL DEFAULT NULL COMMENT '操作描述'," +
                "  `start_time` bigint(20) NULL DEFAULT NULL COMMENT '请求开始时间'," +
                "  `end_time` bigint(20) NULL DEFAULT NULL COMMENT '请求结束时间'," +
                "  PRIMARY KEY (`id`) USING BTREE " +
                ")";
        //@formatter:on
        Connection conn = null;
        // CREATE TABLE IF NOT EXISTS makes repeated setup harmless; the backtick quoting and
        // AUTO_INCREMENT are MySQL syntax, and desc needs quoting because it is a reserved word
        // there.
        try {
            conn = db.getConnection();
            SqlExecutor.execute(conn, createTableSql);
        } catch (SQLException e) {
            logger.error("", e);
            CustomException.throwx(CustomExceptionMessage.DATABASE_INSERT_ERROR, "日志表" + LOG_TABLE_NAME + "创建错误");
        } finally {
            // The connection taken from db is returned through closeConnection whether or not the
            // statement failed; the null check only guards the finally block itself.
            if (Objects.nonNull(db)) {
                db.closeConnection(conn);
            }
        }

        logger.info("日志记录表 {} 创建成功", LOG_TABLE_NAME);
        logger.info("Log 数据库初始化完毕");
    }
}
