package obvatia.exceptions;

import obvatia.util.MessageQueueThread;

/**
 * Common state of the exception handlers: the error log and the working mode (0 debug, 1 release).
 */
public abstract class ExceptionHandlerBase {

    /** 0 debug (stack traces are printed), 1 release. */
    protected static int workingMode = 0;

    private static MessageQueueThread errorLog;

    public static void setWorkingMode(int mode) {
        workingMode = mode;
    }

    public static boolean isDebugWorkingMode() {
        return workingMode == 0;
    }

    public static MessageQueueThread getErrorLog() {
        return errorLog;
    }

    protected static void setErrorLog(MessageQueueThread log) {
        errorLog = log;
    }
}
