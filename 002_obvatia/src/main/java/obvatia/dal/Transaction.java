/*
 * Wraps one JDBC connection for a unit of work, passing it through a dynamic proxy whose handler
 * is given this transaction, and optionally through a debug wrapper. Static methods act on the
 * transaction returned by AppServer.getCurrentTransaction(), so data-access code can get its
 * connection, commit or roll back without holding a reference. The inUse and aborted flags gate
 * commit, rollback and connection access. updateExecuted marks pending changes, so a release
 * without commit or rollback can be logged. A per-transaction CacheManager can be switched on and
 * off.
 */
package obvatia.dal;

import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.dal.transactiondebug.ABSConnection;
import obvatia.dal.transactiondebug.TransactionDebugLogger;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Questa classe rappresenta la transazione attiva. Riceve una Connection
 * (open) dal TransactionManager e la incapsula. Il controllo dei lock di
 * aggiornamento e' in mano al chiamante.
 */
public class Transaction implements IUpdateNotifier {

    ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

    String transactionManagerType = "NORMAL";

    private Connection con = null;
    private long sysUserID = 0;
    private boolean inUse = false;
    private String printStack = null;
    private boolean aborted = false;
    /**
     * True only when the constructor fetched the connection from TransactionManager itself;
     * finalize uses it to report an owned connection that is still open.
     */
    private boolean isOwnerOfConnection = false;
    private final static Logger logger = Logger.getLogger(Transaction.class);
    private static AtomicInteger counter = new AtomicInteger(1);
    /**
     * The counter starts at 1 and is incremented before use, so the first transaction gets TRANS2
     * followed by its creation time.
     */
    private final String uniqueID = "TRANS" + counter.incrementAndGet() + " - " + new Timestamp(System.currentTimeMillis());
    /**
     * Set by the first update on a non-autocommit connection and cleared by commit or rollback;
     * checkMissingCommitOrRollback reads it at release.
     */
    private boolean mustCommitOrRollbackBeforeRelease = false;
    private String stackForFirstUpdateStatement = null;
    private List<CacheManager.WHEN_CALL> whenCalls;

    Transaction(Connection con) throws SQLException {
        initialize(con, false);
    }

    /**
     * Questo costruttore prende la connessione dalla TransactionManager
     *
     * @throws SQLException
     */
    Transaction(String transactionManagerType) throws SQLException {
        // If initialize fails, the newly created connection is closed here because no transaction
        // will own it; close errors are only logged, so the original exception propagates.
        Connection connection = TransactionManager.getInstance(transactionManagerType).createConnection();
        boolean initialized = false;
        try {
            initialize(connection, false);
            initialized = true;
        } finally {
            if (!initialized) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    ExceptionHandlerServer.addToLogOnly(e.getMessage());
                }
            }
        }
        this.isOwnerOfConnection = true;
    }

    Transaction() throws SQLException {
        this(TransactionManager.getInstance().getTransactionManagertype());
    }

    public Transaction(Connection con, boolean inUse) throws SQLException {
        this(con, inUse, false);
    }

    public Transaction(Connection con, boolean inUse, boolean autoCommit) throws SQLException {
        // inUse is set before initialize, whereas the package constructors leave it false until
        // setInUse is called.
        this.inUse = inUse;
        initialize(con, autoCommit);
    }

    private void initialize(Connection connection, boolean autoCommit) throws SQLException {
        AbsConnectionInvocationHandler invocationHandler = new AbsConnectionInvocationHandler(this);
        invocationHandler.setConnection(connection);

        // Every Connection method called on the proxy goes through the invocation handler, which
        // holds this transaction and the real connection.
        Connection proxyConnection = (Connection) Proxy.newProxyInstance(connection.getClass().getClassLoader(),
                new Class[]{Connection.class}, invocationHandler);
        if (TransactionDebugLogger.getInstance().isEnabled()) {
            this.con = new ABSConnection(this, proxyConnection);
        } else {
            this.con = proxyConnection;
        }

        // The creation stack is kept for debug logging, for toString and for the
        // garbage-collection warning in finalize.
        this.printStack = ABSUtil.getPrintStackTrace(7, -1);

        // The package constructors pass false, so work is held until an explicit commit or
        // rollback.
        con.setAutoCommit(autoCommit);
        if (logger.isDebugEnabled()) {
            logger.debug("Transaction@" + System.identityHashCode(this) + (autoCommit ? " AUTOCOMMIT" : "") + " - created from " + ABSUtil.replaceLineBreaksTabs(this.printStack, " | "));
        }
    }

    public String getUniqueID() {
        return this.uniqueID;
    }

    public String getStackTrace() {
        return printStack;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            try {
                // Caching is stopped first so the cache is cleared even without a normal release;
                // an owned connection that is still open is only logged here, not closed.
                internalStopCaching();
            } catch (Exception e) {
                ExceptionHandlerServer.addToLogOnly(e.getMessage());
            }
            if (this.con != null) {
                if (this.isOwnerOfConnection && !this.con.isClosed()) {
                    ExceptionHandlerServer.addToLogOnly(this.printStack + " -  The transaction " + this.toString() + " created here is released through garbage collector...");
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.addToLogOnly(e.getMessage());
        } finally {
            super.finalize();
        }
    }

    private void internalCommit() throws ServerArchipelException {
        try {
            if (aborted) {
                throw new UnsupportedOperationException(res.getString("msgTransactionAborted"));
            }
            if (!this.inUse) {
                throw new UnsupportedOperationException(res.getString("msgIt_seems_that_the"));
            }
            // The pending-change flag is cleared before the test-only noCommit exit, so that mode
            // does not trigger the missing-commit warning.
            setMustCommitOrRollbackBeforeRelease(false, false);
            if (ServerMgr.noCommit) {
                ExceptionHandlerServer.addToLogOnly("Transaction not committed (intended for test purpose only)!!!" +
                        ABSUtil.getPrintStackTrace(1, -1));
                return;
            }
            // JDBC rejects commit on an auto-commit connection, so auto-commit is switched off
            // first.
            if (con.getAutoCommit()) {
                con.setAutoCommit(false);
            }
            con.commit();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e, " ");
        } 
    }

    void internalRollback() throws ServerArchipelException {
        try {
            // Rollback is also accepted on an aborted transaction that is no longer in use, so
            // cleanup after an abort can still run.
            if (!this.inUse && !aborted) {
                throw new UnsupportedOperationException(res.getString("msgIt_seems_that_the1"));
            }

            // Auto-commit is switched off for the same reason as in commit, since JDBC also
            // rejects rollback in auto-commit mode.
            setMustCommitOrRollbackBeforeRelease(false, true);
            if (con.getAutoCommit()) {
                con.setAutoCommit(false);
            }
            con.rollback();
        } catch (SQLException e) {
            // su transazione abortita l'errore 31 viene ignorato
            if ((!aborted)
                    || (e.getErrorCode() != 31)) {
                ExceptionHandlerServer.handle(e, " ");
            }

        } 


    }

    public static Connection getConnection() {
        return AppServer.getCurrentTransaction().getInternalConnection();
    }

    Connection getInternalConnection() {
        // For a released or aborted transaction, the connection is invalidated in
        // TransactionManager and closed, and then the call fails. A later call finds it already
        // closed and only throws.
        if (aborted || !this.inUse) {
            try {
                if (this.con != null && !this.con.isClosed()) {
                    TransactionManager.getInstance().invalidateConnection(this.con);
                    this.con.close();
                    ExceptionHandlerServer.addToLogOnly("\n Connection closed for not in use Transaction ID: " + this.getUniqueID());
                }
            } catch (SQLException e) {
                ExceptionHandlerServer.addToLogOnly("\n Error closing connection for not in use Transaction ID: " + this.getUniqueID() + "\n Error: " + e.getMessage());
            }
            if (aborted) {
                throw new UnsupportedOperationException(res.getString("msgTransactionAborted"));
            }
            if (!this.inUse) {
                throw new UnsupportedOperationException(res.getString("msgIt_seems_that_the2"));
            }
        }
        return con;
    }

    public long getSysUserID() {
        return sysUserID;
    }

    public void setSysUserID(long sysUserID) {
        this.sysUserID = sysUserID;
    }

    synchronized void setInUse(boolean inUse) {
        // Setting the flag to the value it already has throws, so each acquire must be matched by
        // exactly one release; releasing twice fails.
        if (this.inUse == inUse) {
            throw new UnsupportedOperationException(res.getString("msgTransaction_is") + inUse);
        }
        this.inUse = inUse;
    }

    synchronized boolean isInUse() {
        return this.inUse;
    }

    synchronized void setAborted(boolean aborted) {
        // This uses the same strict toggle as setInUse, so aborting an already aborted transaction
        // throws.
        if (this.aborted == aborted) {
            throw new UnsupportedOperationException(res.getString("msgTransaction_isAborted") + aborted);
        }
        this.aborted = aborted;
    }

    synchronized boolean isAborted() {
        return this.aborted;
    }

    public String getTransactionManagerType() {
        return transactionManagerType;
    }

    public void setTransactionManagerType(String transactionManagerType) {
        this.transactionManagerType = transactionManagerType;
    }

    @Override
    public String toString() {
        return "[ " + this.getUniqueID() + " ] " + ABSUtil.replaceLineBreaksTabs(this.printStack, "");
    }

    private boolean cacheInUse = false;
    private CacheManager cacheManager;

    public CacheManager getCacheManager() {
        // The manager is created on first use and discarded by internalStopCaching, so a fresh,
        // empty manager follows a stop.
        if (cacheManager == null) {
            cacheManager = new CacheManager();
        }
        return cacheManager;
    }

    private void internalStartCaching(List<Class<?>> cacheableObjects) {
        cacheInUse = true;

        getCacheManager().setCacheableObjects(cacheableObjects);

        getCacheManager().setEnabled(cacheInUse);
    }

    void internalStopCaching() {
        // The whenCalls list is left as is, so WHEN_CALL values added earlier still count in
        // isCaching(List) once caching is started again.
        if (cacheManager != null) {
            getCacheManager().setEnabled(false);
            cacheManager.clear();
            cacheManager = null;
        }
        cacheInUse = false;
    }

    public static void stopCaching(List<Class<?>> cacheableObjectsToBeStopped) {
        // This goes through getCacheManager, so a manager is created if caching was never started.
        AppServer.getCurrentTransaction().getCacheManager().removeCacheableObjects(cacheableObjectsToBeStopped);
    }

    boolean isCachingInternal() {
        return this.cacheInUse;
    }

    public static void commit() throws ServerArchipelException {
        AppServer.getCurrentTransaction().internalCommit();
    }

    public static void rollback() throws ServerArchipelException {
        AppServer.getCurrentTransaction().internalRollback();
    }

    public static void startCaching(List<Class<?>> cacheableObjects) {
        AppServer.getCurrentTransaction().internalStartCaching(cacheableObjects);
    }

    public static void startCaching(List<Class<?>> cacheableObjects, CacheManager.WHEN_CALL newWhenCall) {
        startCaching(cacheableObjects);
        // The list is created on first use, and the same WHEN_CALL can be added more than once.
        if (AppServer.getCurrentTransaction().getWhenCallsInternal() == null) {
            AppServer.getCurrentTransaction().setWhenCallsInternal(new ArrayList<CacheManager.WHEN_CALL>());
        }
        AppServer.getCurrentTransaction().getWhenCallsInternal().add(newWhenCall);
    }

    public static boolean isCaching(List<CacheManager.WHEN_CALL> whenCallsToCheck) {
        // Returns false when caching is off or no WHEN_CALL was ever registered. Otherwise it
        // returns true if any argument value is registered, and false for an empty argument.
        if (!AppServer.getCurrentTransaction().isCachingInternal()) {
            return false;
        }
        if (AppServer.getCurrentTransaction().getWhenCallsInternal() == null) {
            return false;
        }

        for (CacheManager.WHEN_CALL whenCalltoCheck : whenCallsToCheck) {
            if (AppServer.getCurrentTransaction().getWhenCallsInternal().contains(whenCalltoCheck)) {
                return true;
            }
        }
        return false;
    }

    List<CacheManager.WHEN_CALL> getWhenCallsInternal() {
        return whenCalls;
    }

    void setWhenCallsInternal(List<CacheManager.WHEN_CALL> whenCalls) {
        this.whenCalls = whenCalls;
    }

    public static void stopCaching() {
        AppServer.getCurrentTransaction().internalStopCaching();
    }

    public static boolean isCaching() {
        return AppServer.getCurrentTransaction().isCachingInternal();
    }

    @Override
    public void updateExecuted() {
        try {
            // An auto-commit connection has nothing to commit, so no pending change is recorded;
            // if the check itself fails, the change is recorded anyway.
            if (getConnection().getAutoCommit()) {
                return;
            }
        } catch (SQLException e) {
        }
        setMustCommitOrRollbackBeforeRelease(true, false);
    }

    private void setMustCommitOrRollbackBeforeRelease(boolean b, boolean fromRollback) {
        this.mustCommitOrRollbackBeforeRelease = b;
        // Only the first update after a commit or rollback captures its stack, so the warning
        // points to where the pending work began.
        if (mustCommitOrRollbackBeforeRelease && this.stackForFirstUpdateStatement == null) {
            this.stackForFirstUpdateStatement = ABSUtil.getPrintStackTrace(8, 8);
            if (stackForFirstUpdateStatement != null) {
                stackForFirstUpdateStatement = stackForFirstUpdateStatement.trim();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Transaction@" + System.identityHashCode(this) + " - UPDATE executed by " + stackForFirstUpdateStatement);
            }
        }
        // Commit and rollback clear the stored stack, so the next update records a fresh one.
        if (!mustCommitOrRollbackBeforeRelease) {
            if (logger.isDebugEnabled()) {
                logger.debug("Transaction@" + System.identityHashCode(this) + " - " + (fromRollback ? "Rollback" : "Commit") + " executed.");
            }
            if (this.stackForFirstUpdateStatement != null) {
                this.stackForFirstUpdateStatement = null;
            }
        }
    }

    void checkMissingCommitOrRollback() {
        // The pending changes are only reported, at fatal level and in the server log; this method
        // does not roll them back.
        if (this.mustCommitOrRollbackBeforeRelease) {
            String message = "Transaction@" + System.identityHashCode(this) + " - will be released with pending changes!!!" +
                    " No commit/rollback was issued by the developer: "
                    + this.stackForFirstUpdateStatement;
            logger.fatal(message);
            ExceptionHandlerServer.addToLogOnly(message, 5);
        }
    }

    void logCloseOperation() {
        if (logger.isDebugEnabled()) {
            logger.debug("Transaction@" + System.identityHashCode(this) + " - closed.");
        }
    }


}
