package obvatia.dal;

import obvatia.bl.Main;
import obvatia.bl.session.AppServerStoppedException;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.DatabaseLogging;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SingletonException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.Executor;

import oracle.jdbc.OracleDatabaseMetaData;

/**
 * This class provides the functionality of Transaction pool for other components inside the system.
 * It is an abstract class which holds common transaction pool methods.
 *
 * It is implemented with help of Singleton design pattern
 */
public abstract class TransactionManager
{
    //Storing resource bundle for messages
    static ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

    //Referencing the instance for database bean
	protected static TransactionManager transactionManager = null;

	//Referencing the instance for database bean used by batch operations
	protected static TransactionManager transactionManagerBatch = null;
	/**
	 * Maximum number of active connection from connection pool
	 */
	protected int maxConnectionDB;

	/**
	 * Flags indication that the system is shutdown is in progress: no more connections are allowed to session
	 * if server is down: servershutDown=true
	 */
	protected static boolean serverShutDown = false;

	private String transactionManagertype = "NORMAL";

	/**
	 * Constructor: creates the instance of Data Access Object
	 * @throws SingletonException if other object is instantiated
	 */
    protected TransactionManager() throws SingletonException
    {
        // Only the first instance becomes the normal manager; any later construction through this
        // constructor fails, so a single normal pool exists per JVM.
        if (transactionManager != null)
        {
            throw new SingletonException(res.getString("msgTransaction_manager"));
        }

        transactionManager = this;
        // Creating a new manager clears the shutdown flag, so after a restart getInstance() throws
        // NullPointerException again instead of AppServerStoppedException.
        TransactionManager.serverShutDown = false;
    }

	/**
	 * Constructor: creates the instance of Data Access Object
	 * @throws SingletonException if other object is instantiated
	 */
    protected TransactionManager(String type) throws SingletonException
    {
    	// A type other than "NORMAL" or "BATCH" registers nothing and leaves serverShutDown
    	// unchanged; the instance then exists but no getInstance call returns it.
    	if (type.equals("NORMAL")){
	        if (transactionManager != null){
	            throw new SingletonException(res.getString("msgTransaction_manager"));
	        }
	        transactionManager = this;
    	}
    	if (type.equals("BATCH")){
	        if (transactionManagerBatch != null){
	            throw new SingletonException(res.getString("msgTransaction_manager"));
	        }
	        transactionManagerBatch = this;
    	}
    }

    /**
     * @throws NullPointerException
     */
    static TransactionManager getInstance()
    {
        if (transactionManager == null)
        {
        	// With no manager, the exception type tells callers whether the server was stopped on
        	// purpose or was never started.
        	if (serverShutDown)
        		throw new AppServerStoppedException();
        	else
        		throw new NullPointerException(res.getString("msgTransaction_manager1"));
        }
        return transactionManager;
    }

    /**
     * Unlike getInstance(), this never throws AppServerStoppedException and does not look at
     * serverShutDown.
     */
    static TransactionManager getInstance(String type){
    	if (type.equals("NORMAL")){
	        if (transactionManager == null){
	            throw new NullPointerException(res.getString("msgTransaction_manager1"));
	        }
	        return transactionManager;
    	}
    	else if (type.equals("BATCH")){
    		// When no batch manager was created, batch work falls back to the normal pool, which
    		// may still be null.
    		if (transactionManagerBatch == null){
    			return transactionManager;
    		}
	        return transactionManagerBatch;
    	}

    	// Any unknown type resolves to the normal manager without a null check, so it can return
    	// null.
    	return transactionManager;
    }


	/**
	 * Enables getting the Transaction instance to this system user
	 * @param sysUserID this system user
	 * @return instance of Transaction
	 */
    abstract Transaction getTransaction(long sysUserID) throws ServerArchipelException;

    /**
	 * Enables getting the Transaction instance to this system user that behaves as Server
	 * @param callerMethodName
	 * @param callerClass
	 * @return instance of Transaction
	 */
    Transaction getServerTransaction(String callerClass, String callerMethodName) throws ServerArchipelException
    {
		// System user ID 0 is used for server-side work with no session user.
		Transaction t = this.getTransaction(0);
		
		DatabaseLogging databaseLogging = Main.getBean(DatabaseLogging.class);
		if (databaseLogging.getDatabaseSettingsLoggingInfo().isLogDBSessionAppServer()) {
			databaseLogging.updateConnectionInfoForServer(t.getInternalConnection(), callerClass, callerMethodName);
		}
		
		return t;
    }

    /**
	 * Enables getting the Transaction instance to this system user
	 * @param sysUserID this system user
	 * @return instance of Transaction
     * @throws ServerArchipelException 
	 */
	public Transaction getTransactionForDBLogging(long sysUserID, String callerClassName, String callerMethod) throws ServerArchipelException
	{
		try
		{
			// The manager type comes from the normal instance, so the connection is drawn from the
			// batch pool only when the normal manager's type was set to "BATCH".
			Transaction t = new Transaction(getInstance(getInstance().getTransactionManagertype()).createConnection(), true, true);
			t.setSysUserID(sysUserID);
			
			DatabaseLogging databaseLogging = Main.getBean(DatabaseLogging.class);
			if (databaseLogging.getDatabaseSettingsLoggingInfo().isLogDBSessionAppServer()) {
				databaseLogging.updateConnectionInfoForServer(t.getInternalConnection(), callerClassName, callerMethod);
			}
			
			return t;
		}
		catch (SQLException sqle)
		{
            // Only the SQLException message is passed on, not the exception itself, so its stack
            // trace is lost.
            throw new ServerArchipelException(res.getString("msgNo_database"), sqle.getMessage());
		}
	}



	/**
	 * Checks whether the given database connection is valid
	 * @param conn instance of Connection
	 */
    public abstract boolean isValidConnection(Connection conn) throws SQLException;

    /**
	 * Invalidate connection so that it can not be used again
	 * @param conn instance of Connection
	 */
    public abstract void invalidateConnection(Connection conn) throws SQLException;

    /**
	 * Enables getting the Transaction instance to this session
	 * @param session reference to session is used to get user in this session
	 * @param callerMethodName
	 * @param callerClass 
	 * @return instance of Transaction
	 */
	Transaction getTransaction(Session session, String callerClass, String callerMethodName) throws ServerArchipelException
    {
		// The session and its profile are dereferenced here, so the null checks further down
		// cannot prevent a NullPointerException.
		Transaction t = this.getTransaction(session.getSysUserProfile().getID());
		
		DatabaseLogging dbLogging = Main.getBean(DatabaseLogging.class);
		if (dbLogging.getDatabaseSettingsLoggingInfo().isLogDBSessionAppServer()) {
			// Users with an ID of zero or less, and server sessions, are labelled as the server
			// rather than as a user.
			if (session != null && session.getSysUserProfile() != null && (session.getSysUserProfile().getID() <= 0 || session.getSysUserProfile().isServerSession()))
				dbLogging.updateConnectionInfoForServer(t.getInternalConnection(),callerClass, callerMethodName);
			else
				dbLogging.updateConnectionInfoForSession(t.getInternalConnection(), session, callerClass, callerMethodName);
		}
		
		return t;
    }

	/**
	 * Enables releasing the Transaction instance, so it can be tried from pool when it is reused
	 * @param trans instance of Transaction
	 */
	public void releaseTransaction(Transaction trans)
	{
		//TODO improve debug check
		trans.checkMissingCommitOrRollback();

		// The transaction is closed by the manager that matches its own type, which need not be
		// this instance.
		this.getInstance(trans.getTransactionManagerType()).closeTransaction(trans, false);

		// Logging happens after the close, so it records the transaction as already returned to
		// the pool.
		trans.logCloseOperation();
	}

	public void abortTransaction(Transaction trans)
	{
		// Unlike releaseTransaction, this skips the missing commit or rollback check and the close
		// logging.
		this.getInstance(trans.getTransactionManagerType()).closeTransaction(trans, true);
	}

    public abstract void closeTransaction(Transaction trans, boolean abort);


    /**
     * Closes all database connections without exiting Java Virtual Machine,
     * after which may follow reopening of connections
     */
    public abstract void closeAllConnections() throws Exception;

    /**
     * This method is intended to be used in combination with Method closeAllConnections()
     */
    public abstract void reopenConnections() throws Exception;

    /**
	 * Enables creating instance of Connection for database
	 * @return instance of Connection
	 */
    public abstract Connection createConnection() throws SQLException;


    public abstract String getDriverInfo() throws SQLException;

    /**
     * The map holds unique transaction ID to creation stack trace; Hashtable synchronizes each
     * call, so threads can add and remove concurrently.
     */
    private Hashtable<String, String> openTransactions = new Hashtable<String, String>();

    /**
     * The only test is non-null; the transaction's state is not checked.
     */
    public boolean isReleasable(Transaction trans)
    {
        if (trans != null)
            return true;

        return false;
    }


    /**
     * This method maintains list of opened transaction for debug purpose
     * @param trans
     * @param op 0 adds the transaction to the list, 1 removes it
     */
    protected void maintainOpenTransactions(Transaction trans, int op)
    {

        // Any op value other than 0 or 1 does nothing.
        if (op == 0)
            this.openTransactions.put(trans.getUniqueID(), ABSUtil.getPrintStackTrace(3, 4));

        if (op == 1)
            this.openTransactions.remove(trans.getUniqueID());
    }

    /**
     * Enabling provide the message for debugging
     * @return
     */
    public String getOpenTransactions()
    {
        // Returns null when nothing is open. Outside debug mode it also returns null, and in debug
        // mode the text is never empty.
        if (openTransactions == null || openTransactions.size() < 1)
            return null;

        String text = null;

        //Handle GUI output only in debugging mode
        if (ExceptionHandlerBase.isDebugWorkingMode())
        {
            Enumeration<String> keys = openTransactions.keys();

            while (keys.hasMoreElements())
            {
                String key = keys.nextElement();

                // The header is added only before the first entry, so each trace appears once
                // below a single banner.
                text = (text != null ? text : "\n===================================\n Transactions not removed from pool:") + "\n" + this.openTransactions.get(key) + "\n";
            }

            text = text != null ? text + "\n===================================\n" : "";
        }

        return text;
    }


    public abstract void setServerShutDown(boolean shutDown);

	protected String getTransactionManagertype() {
		return transactionManagertype;
	}

	protected void setTransactionManagertype(String transactionManagertype) {
		this.transactionManagertype = transactionManagertype;
	}

	//Aborts the connection when the Oracle JDBC driver is version 12 or newer
	protected static void abortConnection(Connection conn) throws SQLException
	{
		if(conn==null)return;
		// Connection.abort(Executor) exists only from JDBC 4.1, so older driver majors skip it and
		// the connection is left as is.
		int oracleJDBCMajorVersionInfo = OracleDatabaseMetaData.getDriverMajorVersionInfo();
		if(oracleJDBCMajorVersionInfo >= 12)conn.abort(executor);
	}

	//Runs the given command directly in the calling thread
	final static protected Executor executor = new Executor() {
		@Override
		public void execute(Runnable command) {
			if(command != null)
			{
				System.out.println("...calling executor "+command);
				command.run();
			}

		}
	};
}
