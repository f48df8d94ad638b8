package obvatia.dal;

import obvatia.util.MessageQueueThread;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executor;

public class ConnectionPoolUtils {

	// Transactions currently holding connections, keyed by unique ID.
	private static HashMap<String,Object> transactionsInPool = new HashMap<String,Object>();
	/**
	 * Every read and write of transactionsInPool goes through this lock, because HashMap is not
	 * thread-safe.
	 */
	private static final Object tinplock = new Object();
	
    /*
     * Add transaction to transaction pool.
     * 
     * The transaction pool helps to identify transactions which are using connections for 
     * a long time.
     */
    public static void addInTransPool(String uniqueID, Object trans) {
    	
    	synchronized (tinplock) {
    		// A duplicate uniqueID replaces the earlier entry, so each ID holds at most one
    		// transaction.
    		transactionsInPool.put(uniqueID, trans);
    	}
    }
	
    protected static void abortConnection(Connection conn) throws SQLException {
    	
    	if (conn == null) {
    		return;
    	}
    
    	// Connection.abort(Executor) is only called for driver major version 12 or higher. With
    	// older drivers, nothing is aborted here and only the caller's later close takes effect.
    	int oracleJDBCMajorVersionInfo=conn.getMetaData().getDriverMajorVersion();
    	if(oracleJDBCMajorVersionInfo >= 12){
    		conn.abort(executor);
    	}
    }
    
    /**
     * Runs each task on the calling thread, so abortConnection returns only after the driver's
     * abort work has finished.
     */
    protected static final Executor executor =
    new Executor() {
        @Override
        public void execute(Runnable command) {
            if (command != null) {
            	System.out.println("...calling executor " + command);
                command.run();
            }
        }
     };	
     
	public static void showUsedTransactions (MessageQueueThread logFile) { 
		
		// The lock is held for the whole iteration, so concurrent add or remove calls cannot
		// change the map while it is logged.
		synchronized (tinplock) {
			
			Iterator<Object> it = ConnectionPoolUtils.transactionsInPool.values().iterator();
			logFile.add("Transactions in use:");
			
			while (it.hasNext()) {
				Object trans = it.next();
				logFile.add(" - " + trans.toString());
			}
		}
		
	}

	/*
	 * Removes specified uniqueID from pool
	 */
	public static void removeFromTransPool(String uniqueID) {
		synchronized (tinplock) {
			transactionsInPool.remove(uniqueID);
		}	
	}    
	
	/*
	 * Clear the complete transaction pool.
	 */
	public static void clearTransPool() {
		synchronized (tinplock) {
			transactionsInPool.clear();
		}
	}
	
} // End Class
