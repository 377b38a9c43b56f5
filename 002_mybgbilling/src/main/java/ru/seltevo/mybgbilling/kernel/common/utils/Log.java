/*
 * Returns a Log4j logger named after whichever class calls getLog, found through StackWalker.
 */
package ru.seltevo.mybgbilling.kernel.common.utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Log {

    public static Logger getLog() {
        return LogManager.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
    }
}
