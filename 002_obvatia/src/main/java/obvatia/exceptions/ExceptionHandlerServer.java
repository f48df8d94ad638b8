/*
 * Routes server-side messages and exceptions to a file log (the error log from the base class), an
 * optional server UI and, when database logging is on, a database log job. The handle method turns
 * any Throwable into a localized message, logs it according to its kind, and then rethrows it or a
 * typed ServerArchipelException subclass chosen by the numeric SQL error code. The setup order
 * matters: initSQLExceptions must fill the code constants and setLogFileName must create the error
 * log before handle or addToLog run. The class also writes and closes a separate
 * executed-transactions file, shows error dialogs and logs memory use.
 */
package obvatia.exceptions;

import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.ProxyServerUI;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.DlgError;
import obvatia.util.FileEncodingWriter;
import obvatia.util.MessageQueueThread;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Locale;

/****************************************************************************************
 * Class that catches a generic Exception (or any of its derived classes)
 * processes it and displays it, according to the workcontext.
 */
public final class ExceptionHandlerServer extends ExceptionHandlerBase {
    /**
     * User name passed by the system-level handle overloads; writeMessageToDatabase stores no user
     * name for it.
     */
    private static final String USER_SYSTEM="system";

    /*Constants, set by initSQLExceptions()*/
    public static int DUP_VAL_ON_INDEX;
    /**
     * Every code constant stays 0 until initSQLExceptions runs, which is also the value handle
     * uses for a non-SQL exception.
     */
    public static int RESOURCE_BUSY_NOWAIT;
    public static int DEADLOCK_DETECTED;
    public static int NO_DATA_FOUND;
    public static int TOO_MANY_ROWS;
    public static int ZERO_DIVIDE;
    public static int INVALID_NUMBER;
    public static int INTEGRITY_CONSTRAINT_PARENT;
    public static int INTEGRITY_CONSTRAINT_CHILD;
    public static int EXHAUSTED_RESULTSET;
    public static int SEQ_NEXTVAL_FAILURE;
    public static int SEQ_NOT_FOUND;
    public static int PRIMARY_KEY_VIOLATED;
    public static int INSUFFICIENT_PRIVILEGES;
    public static int INVALID_USERNAME_OR_PASSWORD;
    public static int CONNECTION_AS_SYS_SHOULD_BE_AS_SYSDBA;
    public static int CONNECTION_CLOSE;
    public static int INVALID_COLUMN_TYPE;
    public static int TABLE_DOES_NOT_EXISTS;
    /**
     * Receiver of on-screen log lines; while null, messages go only to the error log and database.
     */
    private static ProxyServerUI serverUI;
    /**
     * Owner of error dialogs; setLogFileName uses it to show a failure when the log can't be
     * created.
     */
    private static Frame parentFrame;

    /**
     * Open writer of the executed-transactions file, or null when no file is open, which makes
     * writes no-ops.
     */
    private static OutputStreamWriter fileOutputExecutedTransactions = null;
    /**
     * Global switch for database writes; writeMessageToDatabase also clears it briefly so that
     * logging its own failure can't recurse into the database.
     */
    private static boolean writeMessageToDatabase = true;
    public static final String NODATAFOUND_EXCEPTION_WARNING_TAG="No data found Exception Warning";
    /**
     * Creates the error log. The function may be called only once.
     */
    public static void setLogFileName(String path, String logFileName) {
        try {
            // A second call throws IllegalArgumentException, which the catch below doesn't handle
            // because it catches only ServerArchipelException.
            if (getErrorLog() != null)
                throw new IllegalArgumentException("Function should be called once.");
            setErrorLog(new MessageQueueThread(path, logFileName));
        } catch (ServerArchipelException sae) {
            new DlgError().showDialogError(parentFrame, sae.getMessage(), sae.getOriginalMessage());
        } //catch
    }

    /**
     * The function helps to store a reference to the window which represents the parent of all dialogs.
     */
    public static void setMainFrameServer(Frame parentFrame) {
        ExceptionHandlerServer.parentFrame=parentFrame;
    }

    /**
     * The function helps to store a reference to the server UI which receives the log messages.
     */
    public static void setMainFrameServer(ProxyServerUI serverUI) {
        ExceptionHandlerServer.serverUI=serverUI;
    }

    /**
     * Turns off database writes for every later addToLog, addToLogOnly and handle call until the
     * flag is set again.
     */
    public static void stopWritingMessagesToDatabase() {
        writeMessageToDatabase=false;
    }

    public static boolean isWritingMessagesToDatabase() {
        return writeMessageToDatabase;
    }

    /*
     * Adds new message with log priority 3; writeMessageIntoDB decides whether it is also placed into db.
     */
    public static void addToLogPdProvider(String strMessage, boolean writeMessageIntoDB) {
        addToLog(strMessage, false, 3, writeMessageIntoDB);
    }

    public static void addToLog(String strMessage) {
        addToLog(strMessage, false, 1, true);
    }

    public static void addToLog(String strMessage, int logType) {
        addToLog(strMessage, false, logType, true);
    }

    public static void addToLog(String strMessage, boolean addTimestamp) {
        addToLog(strMessage, addTimestamp, 1, true);
    }

    /**
     * The error log must already exist, since getErrorLog() is used without a null check, unlike
     * addToLogOnly.
     */
    public static void addToLog(String strMessage, boolean addTimestamp, int logPriority, boolean writeMessageIntoDB) {
        // The timestamp goes only into the file and database copies; the server UI gets the bare
        // message.
        String str=(addTimestamp?""+Calendar.getInstance().getTime()+" ":"")+strMessage;
        getErrorLog().add(str);
        if(serverUI!=null) {
            serverUI.addMessage(strMessage);
        }
        // A database write needs all three switches: the global ServerMgr setting, this call's
        // argument and the class flag.
        if(ServerMgr.databaseLogging && writeMessageIntoDB && writeMessageToDatabase) {
            writeMessageToDatabase(logPriority, null, str, null, null, null);
        }
    }

    public static void addToLogOnly(String strMessage) {
        addToLogOnly(strMessage, 1);
    }

    public static void addToLogOnly(String strMessage, int logPriority) {
        // Before setLogFileName has run, the message falls back to standard output instead of
        // being lost.
        if(getErrorLog()==null)
            System.out.println(strMessage);
        else
            getErrorLog().add(strMessage);
        if(ServerMgr.databaseLogging && writeMessageToDatabase) {
            writeMessageToDatabase(logPriority, null, strMessage, null, null, null);
        }
    }

    /**
     * Logs without throwing: it passes throwException false, and a RuntimeException that handle
     * still rethrows is passed on only when ProxyAppServer reports it as reconnectable.
     */
    public static void handleWithLogOnly(Exception exc, String userMessage) {
        try {
            handle(exc, USER_SYSTEM, userMessage, false, true);
        } catch (Exception e) {
            if ( ProxyAppServer.reconnectable(e))
                throw (RuntimeException)e;
        }
    }

    /**
     * Any exception from logging is ignored so that the dialog is still shown.
     */
    public static void handleWithDialog(Dialog parentDlg, Exception exc, String userMessage) {
        try {
            handle(exc, " ");
        } catch (Exception e) {
        }
        showDialog(parentDlg, exc, userMessage);
    }

    public static void handleWithDialog(Frame parentDlg, Exception exc, String userMessage) {
        try {
            handle(exc, " ");
        } catch (Exception excCatched) {
            // When handle itself fails, a plain log line with the exception text and user message
            // keeps a record before the dialog appears.
            addToLog(exc.toString() + " \n " + userMessage);
        }
        showDialog(parentDlg, exc, userMessage);
    }

    public static void handle(Throwable thr) throws ServerArchipelException {
        handle(thr, " ");
    }

    /**
     * With writeToLog false, the file and database logs are skipped, though the server UI may
     * still receive the message.
     */
    public static void handle(Throwable thr, boolean writeToLog) throws ServerArchipelException {
        handle(thr, USER_SYSTEM, " ", true, writeToLog);
    }

    public static void handle(Throwable thr, String userMessage) throws ServerArchipelException {
        handle(thr, USER_SYSTEM, userMessage, true, true);
    }

    public static void handle(Throwable thr, String strUserName, String userMessage, boolean throwException, boolean writeToLog)
    throws ServerArchipelException {
        // An exception this handler already produced passes through untouched, so handling it
        // twice doesn't log it twice.
        if (thr instanceof ServerArchipelException) {
            if (throwException)
                throw (ServerArchipelException) thr;
            return;
        }

        int sqlErrorCode;
        String strMessage, strDetailsMessage, strConstraintMessage,
        strAddConstraintMessage;
        // The session locale selects the user-facing text, and the fixed en-US bundle yields the
        // English copy stored in the database.
        Session session=AppServer.getCurrentSession();
        ABSResourceBundle res=ABSResourceBundle.getBundle("ExceptionHandlerServer_Res",
                session.getLocale());
        ABSResourceBundle resEnUs=ABSResourceBundle.getBundle("ExceptionHandlerServer_Res",
                new Locale("en","US"));

        String absLogMessage_EN="";
        String absLogMessage="";
        strMessage = "";
        strConstraintMessage = "";
        strAddConstraintMessage = "";
        sqlErrorCode = 0;
        strDetailsMessage = thr.getMessage();
        // The try has no catch, so the work in finally runs even if a resource lookup fails; an
        // exception thrown inside finally then replaces that failure.
        try {
            if (thr instanceof SQLException) {
                sqlErrorCode = ((SQLException) thr).getErrorCode();
                strMessage = "\n" + res.getString("msgDatabaseError") + " " +
                sqlErrorCode + ".";
                absLogMessage=res.getString("msgDatabaseError") + " " +
                sqlErrorCode + ".";
                absLogMessage_EN=resEnUs.getString("msgDatabaseError") + " " +
                sqlErrorCode + ".";
            }
            else {
                strMessage = res.getString("msgUnexpected");
                absLogMessage=res.getString("msgUnexpected");
                absLogMessage_EN=resEnUs.getString("msgUnexpected");
            }
        }
        finally {
            // The helper may return a constraint description with a "#"; the text before it joins
            // the user message and the text after it is put in front of the details.
            strConstraintMessage = Main.getBean(HelperMgr.class).getConstraintDescriptionOracle(thr.getMessage(), sqlErrorCode, session.getLocale());
            // For example, "Key exists#Table ORDERS" gives "Key exists" for the message and "Table
            // ORDERS" in front of the details.
            int delimitator = strConstraintMessage.indexOf("#");
            if (delimitator!= -1) {
                strAddConstraintMessage = strConstraintMessage.substring(delimitator+1);
                strConstraintMessage = strConstraintMessage.substring(0, delimitator);
            }

            // The displayed message keeps userMessage as it is, such as the single space the short
            // overloads pass, while the two database messages drop a blank one.
            strMessage = userMessage + strConstraintMessage + strMessage;
            absLogMessage=(userMessage==null || userMessage.trim().equals("")?"":userMessage)
            + strConstraintMessage + absLogMessage;
            absLogMessage_EN=
                (userMessage==null || userMessage.trim().equals("")?"":userMessage)  +
                strConstraintMessage + absLogMessage_EN;
            strDetailsMessage = strAddConstraintMessage + strDetailsMessage;

            boolean messageLoggedToDb=false;
            boolean exceptionIsAlreadyLoggedToDatabase= thr instanceof ServerArchipelException ? ((ServerArchipelException)thr).isMessageLoggedToDb() : false;

            // An exhausted result set, whether found by code or by exception type, is never
            // written to the file or database log.
            if (writeToLog && sqlErrorCode != EXHAUSTED_RESULTSET && !(thr instanceof ExhaustedResultSetException)) {
                getErrorLog().add(strUserName, strMessage, strDetailsMessage, thr);
                if(ServerMgr.databaseLogging && writeMessageToDatabase && !exceptionIsAlreadyLoggedToDatabase) {
                    writeMessageToDatabase(-1,strUserName, absLogMessage, absLogMessage_EN, strDetailsMessage, thr);
                    messageLoggedToDb=true;
                }
            }
            // Expected conditions (exhausted result set, unique key, no data found, integrity
            // constraint) are kept off the server UI.
            if (serverUI != null &&
                    sqlErrorCode != EXHAUSTED_RESULTSET && !(thr instanceof ExhaustedResultSetException) &&
                    sqlErrorCode != DUP_VAL_ON_INDEX && !(thr instanceof UniqueConstrainedException) &&
                    sqlErrorCode != PRIMARY_KEY_VIOLATED && !(thr instanceof UniqueConstrainedException) &&
                    sqlErrorCode != NO_DATA_FOUND && !(thr instanceof NoDataFoundException) &&
                    sqlErrorCode != INTEGRITY_CONSTRAINT_PARENT && !(thr instanceof IntegrityConstraintException) &&
                    sqlErrorCode != INTEGRITY_CONSTRAINT_CHILD && !(thr instanceof IntegrityConstraintException)) {
                String strMsg = getErrorLog().formatException(false, false,
                        false, strUserName, strMessage,
                        strDetailsMessage, null);
                serverUI.addMessage(strMsg);
                // messageLoggedToDb prevents a second database row when the log branch above has
                // already written one.
                if(ServerMgr.databaseLogging && writeMessageToDatabase && !exceptionIsAlreadyLoggedToDatabase && !messageLoggedToDb) {
                    writeMessageToDatabase(-1,strUserName, absLogMessage, absLogMessage_EN, strDetailsMessage, null);
                    messageLoggedToDb=true;
                }
            }
            // The error code picks the exception type, and each thrown exception carries
            // messageLoggedToDb so that callers can tell whether the database already holds it.
            if (throwException) {
                if (sqlErrorCode == DUP_VAL_ON_INDEX)
                    throw new UniqueConstrainedException(strMessage, strDetailsMessage, messageLoggedToDb);
                if (sqlErrorCode == RESOURCE_BUSY_NOWAIT)
                    throw new ResourceBusyException(strMessage, strDetailsMessage, messageLoggedToDb);
                if (sqlErrorCode == DEADLOCK_DETECTED)
                    throw new DeadlockException(strMessage, strDetailsMessage, messageLoggedToDb);
                // When there are no details, the details become a fixed prefix plus the localized
                // no-data-found text.
                if (sqlErrorCode == NO_DATA_FOUND)
                    throw new NoDataFoundException(strMessage,
                            strDetailsMessage == null || strDetailsMessage.equals("") ?
                                    "ORA-01403: " + res.getString("msgNoDataFound") :
                                        strDetailsMessage,messageLoggedToDb);
                if (sqlErrorCode == TOO_MANY_ROWS)
                    throw new TooManyRowsException(strMessage, strDetailsMessage, messageLoggedToDb);
                if (sqlErrorCode == ZERO_DIVIDE)
                    throw new ZeroDivideException(strMessage, strDetailsMessage, messageLoggedToDb);
                if (sqlErrorCode == INVALID_NUMBER)
                    throw new InvalidNumberException(strMessage, strDetailsMessage, messageLoggedToDb);
                if (sqlErrorCode == INTEGRITY_CONSTRAINT_PARENT)
                    throw new IntegrityConstraintException(strMessage, strDetailsMessage, messageLoggedToDb);
                if (sqlErrorCode == INTEGRITY_CONSTRAINT_CHILD)
                    throw new IntegrityConstraintException(strMessage, strDetailsMessage, messageLoggedToDb);
                if (sqlErrorCode == EXHAUSTED_RESULTSET)
                    throw new ExhaustedResultSetException(strMessage, strDetailsMessage, messageLoggedToDb);
                // Both the message and the details are the localized maximum-sequence text; the
                // built messages are not used here.
                if (sqlErrorCode == SEQ_NEXTVAL_FAILURE)
                    throw new SeqNextValFailure(res.getString("Msg_max_sequence"), res.getString("Msg_max_sequence"), messageLoggedToDb);
                if (sqlErrorCode == SEQ_NOT_FOUND)
                    throw new SequenceNotFound(strMessage, strDetailsMessage, messageLoggedToDb);
                if (sqlErrorCode == PRIMARY_KEY_VIOLATED)
                    throw new UniqueConstrainedException(strMessage, strDetailsMessage, messageLoggedToDb);
                if (sqlErrorCode == INSUFFICIENT_PRIVILEGES)
                    throw new DbLoginException(INSUFFICIENT_PRIVILEGES, strMessage, strDetailsMessage, messageLoggedToDb);
                if (sqlErrorCode == INVALID_USERNAME_OR_PASSWORD)
                    throw new DbLoginException(INVALID_USERNAME_OR_PASSWORD, strMessage, strDetailsMessage, messageLoggedToDb);
                if (sqlErrorCode == CONNECTION_AS_SYS_SHOULD_BE_AS_SYSDBA)
                    throw new DbLoginException(CONNECTION_AS_SYS_SHOULD_BE_AS_SYSDBA, strMessage, strDetailsMessage, messageLoggedToDb);
                if (sqlErrorCode == CONNECTION_CLOSE)
                    throw new DbConnectionClose(CONNECTION_CLOSE, strMessage, strDetailsMessage, messageLoggedToDb);

                // A RuntimeException with an unmapped code is rethrown unchanged; other throwables
                // are wrapped in ServerArchipelException.
                if (thr instanceof RuntimeException)
                    throw (RuntimeException)thr;
                throw new ServerArchipelException(strMessage, strDetailsMessage, messageLoggedToDb);
            }
            else {
                // Without throwException, only a RuntimeException escapes; a checked exception is
                // just logged and swallowed.
                if (thr instanceof RuntimeException)
                    throw (RuntimeException)thr;
            }
        }
    }

    /**
     * Blank messages are ignored, and the class lock lets only one thread at a time write to the
     * database log.
     */
    public static void writeMessageToDatabase(int logPriority, String strUserName, String strMessage, String strMessage_EN, String strDetailsMessage, Throwable thr) {
        if(ServerMgr.databaseLogging && strMessage!=null && !strMessage.trim().equals("")) {
            synchronized(ExceptionHandlerServer.class) {
                try {
                    String userNameToStore=null;
                    // The user name is stored only if it is non-blank and not "system" in any
                    // letter case; otherwise it stays null.
                    if(strUserName!=null && !strUserName.trim().equals("") && !strUserName.trim().equalsIgnoreCase("system"))
                        userNameToStore=strUserName.trim();
                    String line = null;
                    // A priority of zero or below (handle passes -1) means a full exception entry,
                    // so the message and details are formatted into one line.
                    if (logPriority <= 0) {
                        String localLine = MessageQueueThread.formatException(false, false, false, userNameToStore, strMessage, strDetailsMessage, null, false);
                        line = localLine;
                    } else {
                        line = strMessage;
                    }

                    // Levels are derived like this: -1 becomes 3, and any call that has a
                    // Throwable is raised to 4, so handle's first write is level 4 and its
                    // UI-branch write, which passes null, is level 3.
                    int priority = logPriority<=0?3:logPriority;
                    if (thr != null) {
                        priority=4;
                    }
                    
                    // Failures of the log job itself are swallowed, so the outer catch covers only
                    // failures while preparing the line.
                    try {
                    	Main.getBean(LogProcessJob.class).writeGeneralLogMessage(priority, line, thr);
                    }
                    catch(Exception ex) {
                    	// ignora
                    }
                } catch (Exception ex) {
                    // The flag is cleared so that handleWithLogOnly logs the failure to the file
                    // only, then set to true again afterwards.
                    writeMessageToDatabase=false;
                    handleWithLogOnly(ex, "Error writing log into DB!");
                    writeMessageToDatabase=true;
                }
            } //synch
        }//if
    }

    /**
     * This method is the real handling of the exception. Shows a simple dialog. Dont log it !
     * @param parent Dialog
     * @param exc Exception
     * @param userMessage String
     */
    private static void showDialog(Dialog parent, Exception exc,
            String userMessage) {
        //if debugging, output the stack trace
        if (workingMode == 0)
            exc.printStackTrace();
        //get the user message
        String user = (userMessage == null || userMessage.length() == 0) ? "" :
            userMessage;
        //transform the exception in a message suitable to be displayed
        String details = " ";
        // The handler's own exceptions put their message after the user text, and their original
        // message becomes the details.
        if (exc instanceof ServerArchipelException) {
            user += "\n" + exc.getMessage();
            details = " " + ( (ServerArchipelException) exc).getOriginalMessage();
        }
        else {
            // Other exceptions use their message as the details, falling back to toString() when
            // there is none.
            details = exc.getMessage();
            if (details == null)
                details = exc.toString();
        }
        // recompose a dialog
        new DlgError(parentFrame, user, details);
    }

    /**
     * This method is the real handling of the exception. Shows a simple dialog. Dont log it !
     * @param parent Frame
     * @param exc Exception
     * @param userMessage String
     */
    private static void showDialog(Frame parent, Exception exc,
            String userMessage) {
        //if debugging, output the stack trace
        if (workingMode == 0)
            exc.printStackTrace();
        //get the user message
        String user = (userMessage == null || userMessage.length() == 0) ? "" :
            userMessage;
        //transform the exception in a message suitable to be displayed
        String details = " ";
        // Unlike the Dialog variant, the exception message is added only when the caller gave no
        // user message.
        if (exc instanceof ServerArchipelException) {
           
        	user += ("".equals(user) ? "\n" + exc.getMessage() : "");
            details = " " + ( (ServerArchipelException) exc).getOriginalMessage();
        }
        else {
            details = exc.getMessage();
            if (details == null)
                details = exc.toString();
        }
        // recompose a dialog
        new DlgError(parent, user, details);
    }


    public static void displayTimeAndMemory(boolean cleanUp) {
        displayTimeAndMemory(cleanUp, "");
    }

    /**
     * Used memory is total heap minus free heap, logged at priority 5 through addToLogOnly so that
     * it never reaches the server UI.
     */
    public static void displayTimeAndMemory(boolean cleanUp, String msgPlace) {
        try {
            // An optional garbage collection runs first so that the figure excludes collectable
            // objects; if it fails, the failure is only logged.
            if (cleanUp)
                ABSUtil.runGC();
        } catch (Exception e) {
            handleWithLogOnly(e, "");
        }
        long totalMemory, crtMemoryValue;

        totalMemory = Runtime.getRuntime().totalMemory();
        // For example, 3,145,728 bytes used prints as 3072 Kb = 3 Mb, since both divisions
        // truncate toward zero.
        crtMemoryValue = totalMemory - Runtime.getRuntime().freeMemory();
        addToLogOnly(msgPlace + "MEMORY AT =" + Calendar.getInstance().getTime() +
                ": Used/Total " + (cleanUp ? " after calling gc" : "") + "=" +
                crtMemoryValue + " (" + crtMemoryValue / (long) 1024 + " Kb = " +
                crtMemoryValue / (long) (1024 * 1024) + " Mb)" +
                " /" + totalMemory + " (" + totalMemory / (long) 1024 + " Kb = " +
                totalMemory / (long) (1024 * 1024) + "Mb)", 5);
    }

    /**
     * Must run before handle, because handle compares error codes with these fields, and until
     * then they are all 0.
     */
    public static void initSQLExceptions() {
        DUP_VAL_ON_INDEX = 1;
        RESOURCE_BUSY_NOWAIT = 54;
        DEADLOCK_DETECTED = 60;
        NO_DATA_FOUND = 1403;
        TOO_MANY_ROWS = 1422;
        ZERO_DIVIDE = 1476;
        INVALID_NUMBER = 1722;
        INTEGRITY_CONSTRAINT_PARENT = 2291;
        INTEGRITY_CONSTRAINT_CHILD = 2292;
        EXHAUSTED_RESULTSET = 17011;
        SEQ_NEXTVAL_FAILURE = 8004;
        SEQ_NOT_FOUND = 2289;
        PRIMARY_KEY_VIOLATED = -1;
        INSUFFICIENT_PRIVILEGES = 1031;
        INVALID_USERNAME_OR_PASSWORD = 1017;
        CONNECTION_AS_SYS_SHOULD_BE_AS_SYSDBA = 28009;
        CONNECTION_CLOSE = 17008;
        INVALID_COLUMN_TYPE = 17004;
        TABLE_DOES_NOT_EXISTS = 942;

    }

    public static void createExecutedTransactionsLog(String pathFile, String aFileNamePostFix) throws ServerArchipelException {
        try {
            // Only the first call creates the file; later calls keep the open writer and ignore
            // the new arguments.
            if (fileOutputExecutedTransactions == null) {
                // The suffix defaults to the current date string, and any non-null suffix from the
                // caller replaces it.
                String fileNamePostFix = ABSUtil.getCurrentDateToString();
                if (aFileNamePostFix != null) {
                    fileNamePostFix = aFileNamePostFix;
                }
                // For example, the suffix "run1" gives pathFile/ExecutedTransactionsLog_run1.log.
                fileOutputExecutedTransactions = new FileEncodingWriter(pathFile + File.separatorChar + "ExecutedTransactionsLog_" + fileNamePostFix + ".log", false);
            }
        } catch (Exception ex) {
            handle(ex, " ");
        }
    }

    public static void writeInExecutedTransactionsLog(String s) {
        try {
            // Empty strings are skipped, and a null string raises an exception that the catch
            // below only logs.
            if (s.equals("")) {
                return;
            }
            if (fileOutputExecutedTransactions == null) {
                return;
            }
            fileOutputExecutedTransactions.write(s);
            // Each entry ends with CRLF and is flushed at once, so the file is current even if the
            // process stops.
            fileOutputExecutedTransactions.write("\r\n");
            fileOutputExecutedTransactions.flush();
        } catch (Exception ex) {
            handleWithLogOnly(ex, " ");
        }
    }

    public static void closeExecutedTransactionsLog() throws ServerArchipelException {
        try {
            // A closing marker is written before the writer is closed, and is skipped when no file
            // is open.
            writeInExecutedTransactionsLog("Logging disabled...");
            if (fileOutputExecutedTransactions != null) {
                fileOutputExecutedTransactions.close();
            }
            // Resetting to null lets createExecutedTransactionsLog open a new file later and turns
            // later writes into no-ops.
            fileOutputExecutedTransactions = null;
        } catch (Exception ex) {
            handle(ex, " ");
        }
    }

}
