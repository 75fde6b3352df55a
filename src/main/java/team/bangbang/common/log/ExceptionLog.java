/*
 * Writes any throwable, with its stack trace, to one shared SLF4J logger at error level.
 */
package team.bangbang.common.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionLog {

    private static final Logger logger = 
            LoggerFactory.getLogger(ExceptionLog.class);

    public static void log(Throwable e) {
        logger.error("异常信息", e);
    }

}
