package obvatia.dal;

import obvatia.bl.IPOChild;
import obvatia.bl.Main;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.pwb.IPDClient;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.util.SessionCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * this class has attributes and methods used by all (or most of) persistence delegates (in order to avoid duplicate code)
 * */
public abstract class PersistenceDelegate<T extends PersistentObject> implements IPersistenceDelegate<T>,IDynamicSqlHelper{
	public static final String BUNDLE_NAME = "PersistenceDelegateMessages_Res"; //$NON-NLS-1$
	protected final static int QUERY_TIMEOUT=5;


	protected final Logger logger = Logger.getLogger(this.getClass());

	/* for each table, introduce variables with names :
	 * REMOVE is for remove specific SQL
	 * CREATE is for create specific SQL
	 * STORE is for store specific SQL
	 * LOAD is for load specific SQL
	 * */

	protected String REMOVE=null;
	protected String REMOVE_ALL=null;//deletes all rows of one parent, the parent's ID as its only parameter
	protected String CREATE=null;
	protected String STORE=null;
	protected String LOAD=null;
	protected String TABLE_FIELDS;//variable used for getting TABLE FIELDS
	protected String[] TABLE_FIELDS_NOTLOADED;//constant used for getting TABLE FIELDS which are not let to be loaded
	//(only loaded when demanded how for example memo fields - big string fields)
	protected String LOCK_AND_GET_UPD_INFO=null;
	protected String TABLENAME=null;
	protected String TABLENAME_ID=null;

	protected String DATEACTIVE="DATEACTIVE";
	protected String DATEINACTIVE="DATEINACTIVE";

	protected int duplicateColumnsByRowNum [][];//for each row (first index of array) indicate columns that should be replaced
		//because they load information that is already loaded earlier in the page
		//first element stands for the important one, all the others should be removed

	protected Object additionalColumnsByRowNum [][];

	protected final PersistenceDelegateHelper persistenceDelegateHelper=new PersistenceDelegateHelper(getClass());

	/** remove columns related to rowNum if the first column of the group is visible - for the moment
	 * we only check if rowNum is duplicate, we don't check for the overall object
	 * */
	protected void removeDuplicateColumns(ArrayList visibleColumns){
		// length<0 can never be true, so only a null array skips the loop. An empty array just
		// runs zero iterations.
		if (getDuplicateColumnsByRowNumOverride()==null
				|| getDuplicateColumnsByRowNumOverride().length<0) return;
		for (int i=0;i<getDuplicateColumnsByRowNumOverride().length;i++){
			// Each row's element 0 is the column that is kept. The other columns in the row are
			// dropped only when that first column is visible. For example, {4,7,9} with 4 visible
			// removes 7 and 9. Both this list and the selection criteria list are changed in
			// place.
			Integer first=getDuplicateColumnsByRowNumOverride()[i][0];
			if (visibleColumns.contains(first))//if first column is to be displayed then we remove the rest
				for (int j=1;j<getDuplicateColumnsByRowNumOverride()[i].length;j++)
					visibleColumns.remove(Integer.valueOf(getDuplicateColumnsByRowNumOverride()[i][j]));
		}
		return;
	}


	/** for each given column name, the method adds the alias followed by its index (alias0, alias1 etc.)*/
	private String injectAliasesOnColumnNames(String names, String alias) {
		return injectOnColumnNames(names, alias, true);
	}
	/**
	 * Adds a specified string to a given string
	 *
	 * @param names - the original string, for ex. "id&&name"
	 * @param additionalString - the string that will be added to the result, for ex. "testA"
	 * @param additionalAlias - if set to true, the result will be "id testA0,name testA1", otherwise
	 * "id testA,name testA"
	 * @return the resulting string
	 */
	private String injectOnColumnNames(String names, String additionalString, boolean additionalAlias) {
		// Example: "id&&name" with "t" and aliasing gives "id t0,name t1". An empty names string
		// yields a single " t0" entry.
		String[] str = names.split("&&");
		String result = "";

		for (int i = 0; i < str.length; i++)
			result += "," + str[i] + " " + additionalString + (additionalAlias ? "" + i : "");

		return result.substring(1);
	}

	/**
	 * Get the visible columns from a selection criteria (used when a report is displayed)
	 * @param sc the selection criteria
	 * @return string with visible columns, each preceded by ",", for ex. ',2,3,5,6'
	 *
	 */
	protected String getVisibleColumns(SelectionCriteria sc) {
		// Every index gets a leading comma. Example: [2,3] gives ",2,3", and an empty or null list
		// gives "".
		StringBuilder result=new StringBuilder("");
		ArrayList visible=sc.getVisibleColumns();
		if (visible!=null) {
			for (Iterator it=visible.iterator();it.hasNext();) {
				int idx = (Integer)it.next();
				ABSUtil.concatenateStringsToStringBuilder(result,new String [] {",",String.valueOf(idx)});
		    }
		}
		return result.toString();
	}

	/**
	 * Get the visible columns from a selection criteria (used when a report is displayed)
	 * @param sc the selection criteria
	 * @param maxCol the max column to return
	 * @return boolean array : false if the column should not be displayed, true otherwise
	 *
	 */
	public boolean[] getVisibleColumns(SelectionCriteria sc, int maxCol) {
		ArrayList visible=sc.getVisibleColumns();
		// The selection criteria's own visible list is pruned in place. Every index must be below
		// maxCol, or the array write throws.
		removeDuplicateColumns(visible);
		boolean[] result=new boolean [maxCol];
		for (Iterator it=visible.iterator();it.hasNext();) {
			int idx = (Integer)it.next();
			result[idx]=true;
		}
		return result;
	}

	public boolean[] getVisibleAdditionalColumns(SelectionCriteria sc) {
		ArrayList visible=sc.getVisibleColumns();
		removeDuplicateColumns(visible);
		boolean[] result=new boolean [getAdditionalColumnsByRowNumOverride().length];
		for (int i = 0; i < getAdditionalColumnsByRowNumOverride().length; i++) {
			// The last element of each row is left out of the search; only the earlier elements
			// are compared as column indexes. A row is flagged when any of those columns is
			// visible.
			for (int j = 0; j < getAdditionalColumnsByRowNumOverride()[i].length - 1; j++) {
				Integer columnIndex = (Integer) getAdditionalColumnsByRowNumOverride()[i][j];
				if (visible.contains(columnIndex))
					result[i]=true;
			}
		}

		return result;
	}


	/**
	 * Returns the RowNum related database column for the given table column index,
	 * used for sorting the data by column index.
	 *
	 * @param index: index of the calling table column
	 * @return an empty string here; see overriding methods
	 */
	public String getDBColumnNameByIndex(int index) {
		return "";
	}

	public static boolean isCountSelect(SelectionCriteria sc) {
		return sc.getBeginRow() == 0;
	}

	public long getTableNextID(String tableName) throws Exception {
		return getSequenceNextVal("SEQ_"+ tableName);
	}

	public long getSequenceNextVal(String seqName) throws ServerArchipelException {
	 	if (logger.isDebugEnabled()) logger.debug("getSequenceNextValOnTrans seqName="+seqName);
		Connection conn = null;
		long id=-1;
		try {
        	conn = Transaction.getConnection();
		    id = getSequenceNextVal(conn,seqName);
		    if (logger.isDebugEnabled()) logger.debug("getSequenceNextValOnTrans returns "+id);
			return id;
		} catch (Exception ex){
			ExceptionHandlerServer.handle(ex);
			return id;
		}
	}

	public long getTableNextID(Connection conn,String tableName) throws SQLException{
		return getSequenceNextVal(conn, "SEQ_"+ tableName);
	}



	public long getSequenceNextVal(Connection conn,String seqName)
	throws SQLException{
    	return getSequenceNextValOracle(conn,seqName);
	}

	public long getSequenceNextValOracle(Connection conn,String seqName)
	throws SQLException{
	 	if (logger.isDebugEnabled()) logger.debug("getSequenceNextValOracle seqName="+seqName);
			PreparedStatement stmt = null;
			ResultSet rs = null;
			// nextval from DUAL is Oracle syntax. No row returns -1.
			String sqlStatement = "select " + seqName + ".nextval from DUAL";
		    try{
			 stmt=conn.prepareStatement(sqlStatement);
			 rs = stmt.executeQuery();
			 if (!rs.next())
			    return -1;
			 long id=rs.getLong(1);
		     if (logger.isDebugEnabled()) logger.debug("getSequenceNextValOracle returns="+id);
			 return id;
			} finally {
			  DbUtils.close(rs, stmt);
		}
	}

	/** Generic routine for create
	 * @throws ServerArchipelException
	 * */
	public long create (T obj) throws ServerArchipelException{
		return create(obj,true);
	}

	public long create (T obj,boolean logUniqueConstrainedException) throws ServerArchipelException{
		long id=-1;
		// In a conversion session both create hooks are skipped, and only the insert itself runs.
		if (!getSession().isConversion())
			actionsBeforeCreatePO(obj);
		// The flag is a session variable read by createInfo. It is reset to true even if
		// createInfo throws.
		setLogUniqueConstrainedException(logUniqueConstrainedException);
		try {
			id = createInfo(obj);
		} finally {
			setLogUniqueConstrainedException(true);
		}
		if (!getSession().isConversion())
			actionsAfterCreatePO(obj);
		takeStoredTimestamp(obj);

		return id;
	}

	/** Generic routine for create with extra info; withExtraInfoSet is passed to actionsAfterCreatePO*/
	public long create (boolean withExtraInfoSet,T obj) throws ServerArchipelException{
		long id=-1;
		if (!getSession().isConversion())
			actionsBeforeCreatePO(obj);
		id = createInfo(obj);
		if (!getSession().isConversion())
			actionsAfterCreatePO(obj,withExtraInfoSet);
		takeStoredTimestamp(obj);

		return id;
	}

	/** The object takes the timestamp that its row holds once written, which its next store checks. */
	protected void takeStoredTimestamp(T obj) throws ServerArchipelException {
		if (LOCK_AND_GET_UPD_INFO != null && !getSession().isConversion())
			obj.setTimestamp(lockAndGetUpdateInfo(obj).getTimestamp());
	}
	/**
	 * returns the prepare statement
	 */
	protected PreparedStatement getPrepareStatement(Connection conn, PersistentObject obj, boolean createOperation) throws ServerArchipelException{
	 	try {
	 		if (createOperation)
	 			return conn.prepareStatement(CREATE);
	 		else  // store operation
	 			return conn.prepareStatement(STORE);

		} catch (Exception ex){
			ExceptionHandlerServer.handle(ex);
			return null;
		}
	} //getPrepareStatement

	public long createInfo (T obj) throws ServerArchipelException{
	    Connection conn=null;
		PreparedStatement stmt = null;
		long sysUserID=0;
		long id = -1;
		try {
			conn = Transaction.getConnection();
			sysUserID=getSysUserID();

			stmt=getPrepareStatement(conn,obj,true);

		   	id = create(stmt,obj,sysUserID);
		   	// The ID comes from the subclass create and is written back onto the object only after
		   	// that call succeeds.
		   	obj.setID(id);

			return id;
		} catch(Exception ex) {
			// With logging turned off, a duplicate-index or primary-key error is rethrown as
			// UniqueConstrainedException so the caller can react. Every other error goes to the
			// exception handler, and -1 is returned if the handler does not throw.
			if (!isLogUniqueConstrainedException() &&
					ex instanceof SQLException &&
					    (((SQLException)ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX||
					    ((SQLException)ex).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))
				throw new UniqueConstrainedException("" + ((SQLException)ex).getErrorCode(), ex.getMessage());
			ExceptionHandlerServer.handle(ex);
			return id;

	 	} finally {
	 		DbUtils.close(stmt);
		}
	}

	public abstract long create (PreparedStatement stmt, T obj, long sysUserID) throws Exception;

	protected void actionsBeforeCreatePO(T obj) throws ServerArchipelException {};
	protected void actionsAfterCreatePO(T obj) throws ServerArchipelException {};

	/**
	 * @param withExtraInfoSet the flag given to create(boolean, T)
	 */
	protected void actionsAfterCreatePO(T obj, boolean withExtraInfoSet) throws ServerArchipelException {};

	/** @throws RecordChangedException in case of timestamp mismatch
	 * */
	public void checkTimestamp(T obj) throws ServerArchipelException{
		// Conversion sessions skip both the lock and the timestamp comparison.
		if (getSession().isConversion()) return;
		POUpdateInfo poUpdateInfo = lockAndGetUpdateInfo(obj);
		// A row the query cannot find makes lockAndGetUpdateInfo hand NO_DATA_FOUND to the
		// handler. If the handler returns instead of throwing, poUpdateInfo is null here.
		if (!poUpdateInfo.getTimestamp().equals(obj.getTimestamp() )) {
			throw new RecordChangedException (poUpdateInfo);
		}//if
	}
	/** @throws RecordChangedException in case of timestamp mismatch
	 * */
	public void checkTimestamp(T obj,String waitForLock) throws ServerArchipelException {
		if (getSession().isConversion()) return;
		POUpdateInfo poUpdateInfo = lockAndGetUpdateInfo(obj,waitForLock);
		if (!poUpdateInfo.getTimestamp().equals(obj.getTimestamp() )) {
			throw new RecordChangedException (poUpdateInfo);
		}//if
	}


	/**
	@return POUpdateInfo containing SysUserId who last updated the object and the object's timestamp
	the method also locks the PO
	*/
	public POUpdateInfo lockAndGetUpdateInfo(T obj) throws ServerArchipelException{
		return lockAndGetUpdateInfo(obj,"");
	}

	/**
	@return POUpdateInfo containing SysUserId who last updated the object and the object's timestamp
	the method also locks the PO
	waitForLock - user defined string for locking table
	*/
	public POUpdateInfo lockAndGetUpdateInfo(T obj, String waitForLock) throws ServerArchipelException{

		// Subclasses that want locking or timestamp checks must set LOCK_AND_GET_UPD_INFO; without
		// it this method always throws.
		if (LOCK_AND_GET_UPD_INFO==null)
		throw new ServerArchipelException("Stored procedure LOCK_AND_GET_UPD_INFO not specified in " + this.getClass().getName() , null);
		Connection conn=null;
		PreparedStatement stmt = null;
		ResultSet rs=null;

		try {
			conn = Transaction.getConnection();
			// A non-empty waitForLock is appended with one separating space to the lock statement;
			// null and empty both mean plain LOCK_AND_GET_UPD_INFO. The statement must have
			// exactly one parameter, the object ID.
			if (waitForLock!=null && !waitForLock.equals(""))
				stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO + " " + waitForLock );
			else
				stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO);
			stmt.setLong(1,obj.getID());
			rs = stmt.executeQuery();
			if (rs.next())
			return new POUpdateInfo(rs.getLong(1),rs.getTimestamp(2));
			else throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND );
		} catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
		   	ExceptionHandlerServer.handle(ex);
			}//finally
		}//finally
	} //method

	/** calls normal load and loadDetails only once (eventually loads Details incrementally)
	 * */
	public void load(T obj) throws ServerArchipelException{
		loadInfo(obj);
		loadDetailsWrapper(obj);
	}

	/** calls normal load and loadDetails only once (eventually loads Details incrementally)
	 * @param logNoDataFound - if true a missing record is handled by the exception handler; else a NoDataFoundException is thrown*/
	public void load(T obj, boolean logNoDataFound) throws ServerArchipelException{
		loadInfo(obj, logNoDataFound);
		loadDetailsWrapper(obj);
	}

	/** calls normal loadDetails only once (eventually loads details incrementally)
	 * cache 1 holds the details
	 * */
	private void loadDetailsWrapper(T obj) throws ServerArchipelException{
	  	try {
	 	   	// Cache 1 holds details and cache 0 holds info. A hit copies the cached values by ID
	 	   	// and skips loadDetails. Cache errors are only logged, so loading falls through to the
	 	   	// database.
	 	   	if (Transaction.isCaching()
					 && AppServer.getCurrentTransaction().getCacheManager().getCache(1).isCached(obj)) {
			 	//it is cached: copy the cached values into the object
		     	AppServer.getCurrentTransaction().getCacheManager().getCache(1).copyValues(obj, obj.getID() );
		     	return;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLogOnly(ex.toString());
		}
		loadDetails(obj);
		try {
			// cache it;
			if (Transaction.isCaching()) {
				AppServer.getCurrentTransaction().getCacheManager().getCache(1).addToCache(obj);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLogOnly(ex.toString());
		}
	}

	public void loadInfo(T obj) throws ServerArchipelException{
		loadInfo(obj,true);
	}

	/** cache 0 holds the info
	 * @param logNoDataFoundException - if true a missing record is handled by the exception handler; else a NoDataFoundException is thrown*/
	public void loadInfo(T obj, boolean logNoDataFoundException) throws ServerArchipelException{
		try {
			// A cache hit returns before the LOAD statement is prepared. Any cache error is logged
			// and the method falls back to the database.
			if (Transaction.isCaching() && AppServer.getCurrentTransaction().getCacheManager().getCache(0).isCached(obj)) {
				//it is cached: copy the cached values into the object
				AppServer.getCurrentTransaction().getCacheManager().getCache(0).copyValues(obj, obj.getID() );
				return;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLogOnly(ex.toString());
		}
		Connection con=null;
		PreparedStatement stmt = null;
		try {
			con=Transaction.getConnection();
			stmt=con.prepareStatement(LOAD);
			loadInfo(stmt,obj);
			try {
				// cache it;
				if (Transaction.isCaching())
					AppServer.getCurrentTransaction().getCacheManager().getCache(0).addToCache(obj);
			} catch (Exception ex) {
				ExceptionHandlerServer.addToLogOnly(ex.toString());
			}
		} catch (SQLException ndfex) {
        	// NO_DATA_FOUND goes to the handler when logging is on, and otherwise becomes a
        	// NoDataFoundException. Any other SQL error always goes to the handler.
        	if (ndfex.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND)
        		if (logNoDataFoundException)
        			ExceptionHandlerServer.handle(ndfex);
        		else
        			throw new NoDataFoundException("\n" + this.getResourceBundle().getString("msgDatabaseError") + " " +
        					ndfex.getErrorCode() + ".", ndfex.getMessage() );
			else
				ExceptionHandlerServer.handle(ndfex);
			return;
		} catch (Exception ex) {
	   		ExceptionHandlerServer.handle(ex);
			return;
		} finally {
			DbUtils.close(stmt );
		}
	}

	public int getTableFieldsCount() {
		// Counts comma-separated fields, so "A,B,C" gives 3. Null gives 0, and an empty string
		// gives 1.
		return TABLE_FIELDS != null ? TABLE_FIELDS.split(",").length : 0;
	}

	/**
	 *
	 * @param all true, se vor incarca toate campurile
	 */
	public String getTableFields(boolean all){ return getTableFields(null, all);}

	public String getTableFields(){ return getTableFields(null);}

	public String getTableFields(String alias){ return getTableFields(alias, true);}

	public String getTableFields(String alias, boolean all){
		// Unloaded fields are removed with plain substring replace, so a name that is also part of
		// a longer field name gets cut out of that one too. The surrounding commas are kept, which
		// can leave ",," behind.
		String x_table_fields=TABLE_FIELDS;
        // Without an alias, a TABLE_FIELDS of null is returned unchanged. With an alias, it
        // reaches replaceAll and fails.
        if (alias==null) {
		  if (!all && TABLE_FIELDS_NOTLOADED!=null && TABLE_FIELDS_NOTLOADED.length>0){
			  for (int i=0;i<TABLE_FIELDS_NOTLOADED.length;i++){
				 if (TABLE_FIELDS_NOTLOADED[i]!=null && x_table_fields.indexOf(TABLE_FIELDS_NOTLOADED[i])>=0)
				  x_table_fields=x_table_fields.replace(TABLE_FIELDS_NOTLOADED[i],"");
			  }
		  }
		  return x_table_fields;
        }
		if (!all && TABLE_FIELDS_NOTLOADED!=null && TABLE_FIELDS_NOTLOADED.length>0){
		  for (int i=0;i<TABLE_FIELDS_NOTLOADED.length;i++){
			 if (TABLE_FIELDS_NOTLOADED[i]!=null)
				x_table_fields=x_table_fields.replace(TABLE_FIELDS_NOTLOADED[i],"");
		  }
		}
		// Each comma gets the alias in front of the next field. Example: "A,B" with alias "t"
		// gives "t.A, t.B". Fields left empty by removal come out as a bare "t.".
		return alias + "."+x_table_fields.replaceAll(",", ", " + alias + ".");
	}

	public int readDataIntoObject(ResultSet rs, T po, int idx) throws SQLException {
		//nothing
		return 0;
	}

	public int readDataIntoObject(ResultSet rs, T po, int idx, boolean loadAll) throws SQLException {
		//nothing
		return 0;
	}

	public abstract void loadInfo(PreparedStatement stmt, T obj) throws Exception;

	/** reads the row that the statement (LOAD) selects for the object's ID into the object, by readDataIntoObject */
	protected void loadInfoByID(PreparedStatement stmt, T obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * @param sql the select of the list, with the condition of the criteria (getSQLWhere) and its order
	 * @param sc the criteria whose values the condition binds; null when the select has no condition of them
	 * @return the objects of the rows, each a new object read by readDataIntoObject
	 */
	protected ArrayList<T> selectCollection(String sql, SelectionCriteria sc, java.util.function.Supplier<T> newObject) throws ServerArchipelException {
		return selectCollection(sql, java.util.Collections.emptyList(), sc, newObject);
	}

	/** as selectCollection, the params bound before the conditions of sc */
	protected ArrayList<T> selectCollection(String sql, java.util.List<Object> params, SelectionCriteria sc, java.util.function.Supplier<T> newObject) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<T> list = new ArrayList<T>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			int idx = 1;
			for (Object param : params)
				stmt.setObject(idx++, param);
			if (sc != null)
				doBindVariables(idx, stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				T o = newObject.get();
				readDataIntoObject(rs, o, 1);
				list.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/** method used for loading details (eg table lines)*/
	public void loadDetails(T obj) throws ServerArchipelException{
	}

	public void remove(long id) throws ServerArchipelException{
		remove(id,true);
	}

	public void remove(long id,boolean logNoDataFoundException) throws ServerArchipelException{
		remove(id,logNoDataFoundException,true);
	}

	/** @param logNoDataFoundException if false, a NoDataFoundException is thrown - if true, it is passed to the exception handler
	 * @param executeActions if true, then actionsBeforeRemovePO and actionsAfterRemovePO are executed
	 * @throws  NoDataFoundException
	 * */
	public void remove(long id,boolean logNoDataFoundException,boolean executeActions) throws ServerArchipelException{

		// The connection is taken before the try, so a failure getting it is not passed to the
		// exception handler here.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt=null;
		try {
			if (executeActions) actionsBeforeRemovePO(id);
			stmt = con.prepareStatement(REMOVE);
			stmt.setLong(1, id);
			int result = stmt.executeUpdate();
			// Zero affected rows is turned into NO_DATA_FOUND so a missing row takes the same path
			// as a driver-reported one. actionsAfterRemovePO then runs only after a successful
			// delete.
			if (result<1) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND );
			if (executeActions) actionsAfterRemovePO(id);

		} catch (SQLException sqle) {
        	if (sqle.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND)
        	   if (logNoDataFoundException)
        		ExceptionHandlerServer.handle(sqle);
        	   else
			   throw new NoDataFoundException("\n" + this.getResourceBundle().getString("msgDatabaseError") + " " +
					sqle.getErrorCode() + ".", sqle.getMessage() );
		    else
			ExceptionHandlerServer.handle(sqle);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException{};
	protected void actionsAfterRemovePO(long id) throws ServerArchipelException{};

	/** Generic routine for store
	 * */
	public void storeInfo (T obj) throws ServerArchipelException{
	    Connection conn=null;
		PreparedStatement stmt=null;
		long sysUserID=0;
		try {
			conn = Transaction.getConnection();
			sysUserID=getSysUserID();

            stmt=getPrepareStatement(conn,obj,false);

		   store(stmt,obj,sysUserID);

		} catch(Exception ex) {
			if (!isLogUniqueConstrainedException() && ex instanceof SQLException &&
				    (((SQLException)ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX||
				    ((SQLException)ex).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))
				throw new UniqueConstrainedException("" + ((SQLException)ex).getErrorCode(), ex.getMessage());
			// Checked only after the unique-constraint case. With logging off, NO_DATA_FOUND
			// raised by the subclass store becomes NoDataFoundException instead of going to the
			// handler.
			if (!isLogNoDataFoundException() && ex instanceof SQLException &&
				    (((SQLException)ex).getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND))
				throw new NoDataFoundException("" + ((SQLException)ex).getErrorCode(), ex.getMessage());
			ExceptionHandlerServer.handle(ex);
			return;

	 	} finally {
			DbUtils.close(stmt);
		}
	}

	public void store(T obj) throws ServerArchipelException{
	    	store(obj,true);
	}

	public void store(T obj, boolean logUniqueConstrainedException) throws ServerArchipelException{
		store(obj,logUniqueConstrainedException,true);
	}

	public void store(T obj, boolean logUniqueConstrainedException,boolean logNoDataFoundException) throws ServerArchipelException{

		//the timestamp is checked if LOCK_AND_GET_UPD_INFO is set
		//if you don't want the timestamp protection, please don't set LOCK_AND_GET_UPD_INFO
			try {
				// Cached copies are dropped before the timestamp check and the write, so a later
				// load in the same transaction reads the stored row instead of stale cache data. A
				// cache failure is only logged and the store goes on.
				if (Transaction.isCaching() && obj.isCached()) {
					AppServer.getCurrentTransaction().getCacheManager().removeFromCaches(obj);
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.addToLogOnly(ex.toString());
			}

		// Timestamp protection applies only when LOCK_AND_GET_UPD_INFO is set. That check also
		// locks the row, so the lock is taken before storeInfo writes.
		if (LOCK_AND_GET_UPD_INFO!=null)
	 	   checkTimestamp((T)obj);

	 	if (!getSession().isConversion())
	 	    actionsBeforeStorePO(obj);
	 	// The two flags are session variables keyed by this delegate's class and read by
	 	// storeInfo. They are reset to true after storeInfo, even if an exception escapes.
	 	setLogUniqueConstrainedException(logUniqueConstrainedException);
	 	setLogNoDataFoundException(logNoDataFoundException);
	 	try {
	 		storeInfo(obj);
	 	} finally {
	 		setLogUniqueConstrainedException(true);
	 		setLogNoDataFoundException(true);
	 	}
	 	if (!getSession().isConversion())
	 	   actionsAfterStorePO(obj);
	 	takeStoredTimestamp(obj);
	}

	public abstract void store (PreparedStatement stmt, T obj, long sysUserID) throws Exception;

	protected void actionsBeforeStorePO(T obj) throws ServerArchipelException{};
	protected void actionsAfterStorePO(T obj) throws ServerArchipelException{};

	public static String getParams(int noParams){
		// Example: 3 gives "?,?,?" and 0 gives "". Negative counts give a single "?".
		if (noParams==0) return "";
		StringBuilder result=new StringBuilder("?");
		for (int i=1;i<noParams;i++){
			ABSUtil.concatenateStringsToStringBuilder (result,new String [] {",?"});
		}
		return result.toString();
	}

	/** @return the column of TABLE_FIELDS that the property names (itself or its key, property + "_ID", after a table alias), else null */
	public String getDBColumnByProperty(String property){
		if (property == null || TABLE_FIELDS == null)
			return null;
		for (String column : TABLE_FIELDS.split(",")) {
			String name = column.trim().replaceFirst("^\\w+\\.", "");
			if (name.equalsIgnoreCase(property) || name.equalsIgnoreCase(property + "_ID"))
				return column.trim();
		}
		return null;
	}

	protected Object lpadForCode(String fieldName,Object value) {
		// Values for fields named "code" or ending in ".code" are left-padded with '0' to the
		// session code length, 10 by default. With length 10, "42" becomes "0000000042".
		if (fieldName.endsWith(".code")||fieldName.equals("code"))
			return ABSUtil.LeftPad(value.toString(),getCodeLength(),'0');
		return value;
	}

  /** method to get (from the selection criteria) the searched value with the readjusted format
   * for the relational operator of the condition
   * @param index The SelectionCriteria index element (position in the vector elements)
   * @param sc The SelectionCriteria object of the query made by the user
   * @return the value that has the correct relationship with the value found in the Sel Criteria
   */
  public Object getBinding (int index, SelectionCriteria sc) {
  	Object value=sc.getValue(index);
	// Booleans are bound as "Y"/"N", the same encoding used by updateColumn and
	// realValueMatchWantedValue.
	if (value instanceof Boolean) {
		boolean bValue=((Boolean)value).booleanValue();
		value=bValue?"Y":"N";
	}
	String fieldName=sc.getField(index);

	// Operators 3 to 6 (>, >=, <=, <) pad codes. Operators 7, 8, 11, 12 and 15 add LIKE wildcards,
	// and 11, 12 and 16 also upper-case the value. Operators 13 and 14 (IS NULL and IS NOT NULL)
	// bind nothing useful and return "". Operators 1 and 2 pass the value through unpadded.
	switch (sc.getRelOperator(index)) {
		  case 3:
			  return lpadForCode(fieldName,value);
		  case 4:
			  return lpadForCode(fieldName,value);
		  case 5:
			  return lpadForCode(fieldName,value);
		  case 6:
			  return lpadForCode(fieldName,value);
		  case 7:
			  return "%" + value.toString()+ "%";
		  case 8:
			  return value.toString()+ "%";
		  case 11:
			  return ABSUtil.getUpperValueSpecialCasing(value.toString())+ "%";
		  case 12:
			  return "%" + ABSUtil.getUpperValueSpecialCasing(value.toString())+ "%";
		  case 13:
			  return "";
		  case 14:
			  return "";

		  case 15:
			  return "%" + value.toString();
		  case 16:
			  return ABSUtil.getUpperValueSpecialCasing(value.toString());
	}
	return value;

}

	public String getRelationalOperator(int index){
		// These codes line up with getBinding and realValueMatchWantedValue. Codes 9 and 10 are
		// boolean operators (see getBooleanOperator), and any unknown code throws.
		switch (index) {
			  case 1:
				  return "=";
			  case 2:
				  return "<>";
			  case 3:
				  return ">";
			  case 4:
				  return ">=";
			  case 5:
				  return "<=";
			  case 6:
				  return "<";
			  case 7:
				  return "LIKE";
			  case 8:
				  return "LIKE";
			  case 11:
				  return "LIKE";
			  case 12:
				  return "LIKE";
			  case 13:
				  return "IS NULL";
			  case 14:
				  return "IS NOT NULL";

			  case 15:
				  return "LIKE";
			  case 16:
				  return "LIKE";

		}
		throw new IllegalArgumentException("Wrong relational operator " + index);
	}

	public String getOneWhereClause(String fieldName,String propertyName, int relOperator) {
		return persistenceDelegateHelper.getOneWhereClause(fieldName, propertyName, relOperator, "?", false);
	}

	protected String getOneWhereClause(String fieldName,String propertyName, int relOperator, String value){
		return persistenceDelegateHelper.getOneWhereClause(fieldName, propertyName, relOperator, value, false);
	}

	protected String getOneWhereClause(String fieldName,String propertyName, int relOperator, String value,boolean buildValue){
		return persistenceDelegateHelper.getOneWhereClause(fieldName, propertyName, relOperator, value, buildValue);
	}

	/** @return where from SC - use this to ease getting of the Where
	* Note: return value might be null
	*
	* @param sc SelectionCriteria object to be loaded
	* @return String containing the SQL statement
	* */

	public String getSQLWhere(SelectionCriteria sc) {
		return persistenceDelegateHelper.getSQLWhere(sc, this);
	}

	public void doBindVariables(PreparedStatement stmt,SelectionCriteria sc)
		throws SQLException{
		doBindVariables(1,stmt,sc);
	}

	public void doBindVariables(int startBindingFrom,PreparedStatement stmt,SelectionCriteria sc)
		throws SQLException{
		persistenceDelegateHelper.doBindVariables(startBindingFrom, stmt, sc);
	}

    /** unless it is a count select, binds the row range into the last two parameters of the statement
     * */

  	public static void doBindRowLoadVariables(PreparedStatement stmt,SelectionCriteria sc)
	throws SQLException{
  		if (sc==null) return;
	 	// A begin row of 0 marks a count select, which has no row range placeholders, so nothing
	 	// is bound.
	 	if (!isCountSelect(sc)) {
	 		int parameterCount=stmt.getParameterMetaData().getParameterCount();
	 		// first end Row, then begin Row
			stmt.setLong(parameterCount--,sc.getBeginRow());
			stmt.setLong(parameterCount--,sc.getEndRow());
	 	  }
	 }

	/** @return true - there are not more active entities with same info entity ids (used for uniqueness of time intervals)
	* @param startDate Startdate of the range
	* @param endDate Enddate of the range
	* @param additionalWhereFields if any, the additional fields used in where clause in Select statement, additionalWhereValues has the values in the same order
	* @param additionalWhereValues if any, the corresponding values for additionalWhereFields
	*/
	public boolean checkLifeSpan(long id,Date startDate,Date endDate,ArrayList additionalWhereFields,ArrayList additionalWhereValues) throws ServerArchipelException {
		boolean found=false;
		Connection con=null;
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try {
			con=Transaction.getConnection();
		   	// A range clashes with another row, other than this id, when that row's end date falls
		   	// inside the range, its start date falls inside the range, or it spans the whole
		   	// range. Parameters 2 to 7 alternate start and end dates for those three cases.
		   	String sqlStatement="select count(*) from " + TABLENAME + " where " + TABLENAME_ID + " != ?" +
	          					" and ((" +DATEINACTIVE + " >= ? and "+ DATEINACTIVE + " <= ?) or (" +DATEACTIVE + " >= ? and "+
		    					DATEACTIVE  + " <= ?)" +"or (" + DATEACTIVE   + " <= ? and "+
		    					DATEINACTIVE  + " >= ?"  +"))";
		   	if (additionalWhereFields!=null) {
		   		int nrFields=additionalWhereFields.size();
				StringBuilder result=new StringBuilder(sqlStatement);
		     	for (int i=0;i<nrFields;i++){
		     		ABSUtil.concatenateStringsToStringBuilder(result,new String [] {" and ", additionalWhereFields.get(i).toString(), " = ? " });
		     	}
			   	sqlStatement=result.toString();
		   	} //if
			stmt=con.prepareStatement(sqlStatement);
			stmt.setLong(1,id);
			stmt.setDate(2,startDate);
			stmt.setDate(3,endDate);
			stmt.setDate(4,startDate);
			stmt.setDate(5,endDate);
			stmt.setDate(6,startDate);
			stmt.setDate(7,endDate);
			if (additionalWhereValues !=null ) {
				int nrValues=additionalWhereValues.size();
				for (int i=0;i<nrValues;i++) {
					// Extra values are bound from parameter 8 onward, in the same order as
					// additionalWhereFields; both lists must have the same size.
					stmt.setObject(7+1+i,additionalWhereValues.get(i));
				}
			}
			rs=stmt.executeQuery();
			rs.next();
			long count=rs.getLong(1);
			if (count>0)
				found=true;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName());
		} finally  {
			try {
				DbUtils.close(rs,stmt);
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}
		} //finally
	    // Returns true when no overlapping row exists. If the query fails and the handler returns,
	    // found stays false, so the method reports no overlap.
	    return !found;
	} //checkLifeSpan

	public ArrayList loadRelatedChildren(String sqlStatement,long parentID,String childrenClassName) throws ServerArchipelException {
		Connection con=Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
    	ResultSet rs = null;

	    try {
	    	Class childrenClass = Class.forName(childrenClassName);
            stmtLoadAll = con.prepareStatement(sqlStatement);
            stmtLoadAll.setLong(1,parentID);

            rs = stmtLoadAll.executeQuery();
            ArrayList allChildren = new ArrayList();

            // The child query must return the child ID in column 2, the user in column 3 and the
            // timestamp in column 4; column 1 is not read. Each child is then fully loaded by ID
            // through loadInfo, and the user and timestamp from this query overwrite the loaded
            // ones.
            while (rs.next()){
	            // Children are built with newInstance, so the named class needs a public
	            // no-argument constructor.
	            T po = (T) childrenClass.newInstance();
	            po.setID(rs.getLong(2));
	            loadInfo(po);

	            if (po instanceof IPOChild)
	            	((IPOChild)po).setDbFlag(' ');
	            po.setSystemUserID(rs.getLong(3));
	            po.setTimestamp(rs.getTimestamp(4));
	            allChildren.add(po);
	        }

	        return allChildren;
        } catch (Exception ex) {
		ExceptionHandlerServer.handle(ex);
		return null;
		} finally  {

	    try {
		  if (stmtLoadAll != null) stmtLoadAll.close();
		  DbUtils.close(rs);
	    } catch (Exception ex) {
	    	ExceptionHandlerServer.handle(ex);
		}//finally
      }
    }//loadRelatedChildren

	/**
	 * The CREATE and REMOVE parameters shadow the fields of the same name. CREATE binds parentID,
	 * child ID, user and timestamp in that order; REMOVE binds parentID and child ID.
	 */
	public void updateRelatedChildren(String CREATE,String REMOVE,long parentID,ArrayList objectList) throws ServerArchipelException {

    	// A null or empty list returns before a connection or statement is taken.
    	if (objectList==null || objectList.size()<1) return;

    	// Children are sorted with PDPOChild.ChildComparator before any statement runs, so inserts
    	// and deletes execute in that order. The caller's list is reordered in place.
    	Collections.sort(objectList, new PDPOChild.ChildComparator());

    	Connection con=Transaction.getConnection();
    	long sysUserID = getSysUserID();
    	PreparedStatement stmtCreate = null;
    	PreparedStatement stmtRemove = null;
    	IPOChild poChild = null;
        try {

    		PersistentObject po = null;
    		stmtCreate = con.prepareStatement(CREATE);
    		stmtRemove = con.prepareStatement(REMOVE);

    		for (Iterator it=objectList.iterator();it.hasNext();){
    			poChild = (IPOChild) it.next();
    			po = (PersistentObject)poChild;
    			// Only flags 'I' (insert link) and 'D' (delete link) reach the database; any other
    			// flag, including the ' ' set by loadRelatedChildren, is skipped.
    			switch (poChild.getDbFlag()) {
	    			case 'I':
	    				stmtCreate.setLong(1,parentID);
	    				stmtCreate.setLong(2,po.getID());
	    				stmtCreate.setLong(3,sysUserID);
	    				stmtCreate.setTimestamp(4,new Timestamp(System.currentTimeMillis()));
		    			stmtCreate.executeUpdate();
						break;

	    			case 'D':
	    				stmtRemove.setLong(1,parentID);
		    			stmtRemove.setLong(2,po.getID());
		    			stmtRemove.executeUpdate();
		    			break;
    			}//switch dbFlag
    		}//for
    	} catch (Exception sqle) {
    		ExceptionHandlerServer.handle(sqle);
    	}
    	finally {
    		try {
    			if (stmtCreate != null) stmtCreate.close();
				if (stmtRemove != null) stmtRemove.close();
    		} catch (Exception ex) {
    	   		ExceptionHandlerServer.handleWithLogOnly(ex, "");
    		}//finally
    	}//finally
    }//updateRelatedChildren

    //get an amount of (mainly) money types (i.e. doubles) summed
	public double getSumAmount(String amountColumn, String tableName, SelectionCriteria sc) throws ServerArchipelException {
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try {
		  // "WHERE 0 = 0" lets an optional condition be added with AND. SQL SUM over no rows
		  // returns null, which getDouble reads as 0.
		  String sqlStatement=" SELECT SUM ( " + amountColumn + " ) FROM " + tableName + " WHERE 0 = 0 ";
		  String sqlWhere = getSQLWhere(sc);
		  if (sqlWhere != null)
			  sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
		  stmt=con.prepareStatement(sqlStatement);
		  if (sqlWhere != null)
		      doBindVariables(stmt,sc);
		  rs=stmt.executeQuery();
		  if (!rs.next()) return 0;
		  return rs.getDouble(1);
		} catch (Exception e) {
			 ExceptionHandlerServer.handle(e);
			 return 0;
		} finally  {
			DbUtils.close(rs,stmt);
		} //finally
	}// getSumAmount

    //update  status
	public void updateStatus(String tableName,long id,long newStatusID) throws ServerArchipelException {
		updateColumn(tableName,"STATUS_ID",id,newStatusID);
	}

	public void updateColumn(String tableName,String columnName,long id,Object value) throws ServerArchipelException {
		if (value==null)
			throw new IllegalArgumentException ("Value is null, please use method with sqlType ") ;
		// 1 is passed as the SQL type, but it is used only for setNull, which this path never
		// reaches because the value is not null.
		updateColumn(tableName,columnName,id,value,1);
	}

	/** generic routine / method for updating table column based on table ID
	 *  for more complex where conditions use updateColumn
	 */
	public void updateColumn(String tableName,String columnName,long id,Object value,int sqlType) throws ServerArchipelException {
		// The where column is assumed to be the table name plus "_ID".
		updateColumn(tableName,tableName + "_ID",id,columnName,value,sqlType);
	}

	/** generic routine / method for updating table column
	 */
	public void updateColumn(String tableName, String columnWhere, Object valueWhere, String columnToUpdate, Object value, int sqlType) throws ServerArchipelException {
		Connection con=null;
		PreparedStatement stmt=null;
		try {
		  con=Transaction.getConnection();
		  // The parameters are fixed: 1 is the new value, 2 is the user, 3 is the timestamp, and 4
		  // is the where value. A null where value becomes "is null" with no fourth parameter.
		  String sqlStatement="UPDATE " + tableName + " SET " + columnToUpdate + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  WHERE " + columnWhere;
		  if (valueWhere==null) {
			  sqlStatement = sqlStatement + " is null ";
		  } else {
			  sqlStatement = sqlStatement + " = ? ";
		  }
		  stmt=con.prepareStatement(sqlStatement);
		  if (value==null)
			  stmt.setNull(1,sqlType);
		  else if (value instanceof Long)
			  stmt.setLong(1, ((Long)value).longValue());
		  else if (value instanceof Integer)
			  stmt.setInt(1, ((Integer)value).intValue());
		  else if (value instanceof String)
			  stmt.setString(1, (String)value);
		  else if (value instanceof Double)
			  stmt.setDouble(1, ((Double)value).doubleValue());
		  else if (value instanceof java.sql.Date)
			  stmt.setDate(1, (java.sql.Date)value);
		  else if (value instanceof Timestamp)
			  stmt.setTimestamp(1, (Timestamp)value);
		  else if (value instanceof Boolean)
			  stmt.setString(1, ((Boolean)value).booleanValue()?"Y":"N");
		  else
			  throw new IllegalArgumentException ("Wrong value class: " + value + " for column " + columnToUpdate) ;

		  stmt.setLong(2,getSysUserID());
		  stmt.setTimestamp(3,new Timestamp(System.currentTimeMillis()));

		  if (valueWhere!=null) {
			  if (valueWhere instanceof Long)
				  stmt.setLong(4, ((Long)valueWhere).longValue());
			  else if (valueWhere instanceof Integer)
				  stmt.setInt(4, ((Integer)valueWhere).intValue());
			  else if (valueWhere instanceof String)
				  stmt.setString(4, (String)valueWhere);
			  else if (valueWhere instanceof Double)
				  stmt.setDouble(4, ((Double)valueWhere).doubleValue());
			  else if (valueWhere instanceof java.sql.Date)
				  stmt.setDate(4, (java.sql.Date)valueWhere);
			  else if (valueWhere instanceof Timestamp)
				  stmt.setTimestamp(4, (Timestamp)valueWhere);
			  else
				  throw new IllegalArgumentException ("Wrong value Where class: " + valueWhere + " for  column " + columnWhere) ;
		  }

		  stmt.execute();

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return;
		 }
		 finally {
			DbUtils.close(stmt);
		}//finally
	}//updateColumn

	/** @param possibleValues array list of unique values
	 * @return a String containing (idColumn - value[i] = 0 or statements separated by OR)
	 */
	protected String getEquivalentORStatement (String idColumn,ArrayList possibleValues,boolean useBindVariable) {
		String sqlOR="";
		if (possibleValues!=null && possibleValues.size()>0) {
			boolean firstTime=true;
			StringBuilder result=new StringBuilder(sqlOR);
		    for (int i=0;i<possibleValues.size();i++) {
		    	if (firstTime) {
		    		firstTime=false;
					 ABSUtil.concatenateStringsToStringBuilder (result,new String [] {" ( "});
				} else {
					ABSUtil.concatenateStringsToStringBuilder(result,new String [] {" or "});
				}
				// Each value becomes "(col - v) = 0". Example: values 5 and 7 give " ( (col - 5) =
				// 0  or (col - 7) = 0  ) ". A null or empty list gives null.
				ABSUtil.concatenateStringsToStringBuilder (result,new String [] {getSmallSql (idColumn,possibleValues.get(i),useBindVariable)});
				ABSUtil.concatenateStringsToStringBuilder (result,new String [] {" = 0 "});
			}//for
			ABSUtil.concatenateStringsToStringBuilder (result,new String [] {" ) "});
			sqlOR=result.toString();
			return sqlOR;
		}
		return null;
	}//getEquivalentORStatement

	/** @param possibleValues array list of unique values
	 * @return a String containing (idColumn in ( value[i] separated by , ) statement
	 */
	protected String getEquivalentINStatement (String idColumn,ArrayList possibleValues,boolean useBindVariable,boolean in) {
		String sqlOR="(";
		if (possibleValues!=null && possibleValues.size()>0) {
			boolean firstTime=true;
			StringBuilder result=new StringBuilder(sqlOR);
		    for (int i=0;i<possibleValues.size();i++) {
		    	if (firstTime) {
		    		firstTime=false;
				} else {
					ABSUtil.concatenateStringsToStringBuilder (result,new String [] {" , "});
				}
		    	// With bind variables, only "?" placeholders are written and the caller binds the
		    	// values in list order. Otherwise strings are inserted as-is with no quoting, and
		    	// unlisted types add nothing but are still separated by commas.
		    	if (useBindVariable){
					ABSUtil.concatenateStringsToStringBuilder (result,new String [] {"?"});
		    	} else {
		    		Object possibleValue=possibleValues.get(i);
		    		if (possibleValue instanceof String){
						ABSUtil.concatenateStringsToStringBuilder (result,new String [] {(String)possibleValue  });
		    		}else if (possibleValue instanceof Long) {
						ABSUtil.concatenateStringsToStringBuilder (result,new String [] {String.valueOf(possibleValue)});
		    		}else if (possibleValue instanceof Integer) {
						ABSUtil.concatenateStringsToStringBuilder (result,new String [] {String.valueOf(possibleValue)});
		    		}else if (possibleValue instanceof Character) {
						ABSUtil.concatenateStringsToStringBuilder (result,new String [] {String.valueOf(possibleValue)});
		    		}else if (possibleValue instanceof Double) {
						ABSUtil.concatenateStringsToStringBuilder (result,new String [] {String.valueOf(possibleValue)});
		    		}else if (possibleValue instanceof PersistentObject) {
						ABSUtil.concatenateStringsToStringBuilder (result,new String [] {String.valueOf(((PersistentObject)possibleValue).getID())});
		    		}
		    	}
			}//for
			ABSUtil.concatenateStringsToStringBuilder (result,new String [] {") "});
			sqlOR=result.toString();
			// Example: [1,2] gives "col IN (1 , 2) "; in=false gives NOT IN. A null or empty list
			// gives null.
			return idColumn +(in?" IN ":" NOT IN ") + sqlOR;
		}
		return null;
	}

	/** @param possibleValues array list of unique values
	 * @return a String containing (idColumn in ( value[i] separated by , ) statement
	 */
	protected String getEquivalentINStatement (String idColumn,ArrayList possibleValues,boolean useBindVariable) {
		return getEquivalentINStatement (idColumn,possibleValues,useBindVariable,true);
	}

	protected String getSmallSql (String idColumn,Object possibleValue,boolean useBindVariable) {
		String sqlOR = "(" + idColumn + " - " ;
		if (useBindVariable){
			sqlOR = sqlOR + "? ";
	    	} else {
	    		if (possibleValue instanceof String){
					sqlOR = sqlOR + (String)possibleValue;
	    		}else if (possibleValue instanceof Long) {
					sqlOR = sqlOR +  possibleValue;
	    		}else if (possibleValue instanceof Integer) {
					sqlOR = sqlOR + possibleValue;
	    		}else if (possibleValue instanceof Character) {
					sqlOR = sqlOR + possibleValue;
	    		}else if (possibleValue instanceof Double) {
					sqlOR = sqlOR + possibleValue;
	    		}else if (possibleValue instanceof PersistentObject) {
					sqlOR = sqlOR + ((PersistentObject)possibleValue).getID();
	    		}
	    	}
	          sqlOR = sqlOR + ")";
		return sqlOR;
	}//getSmallSql

	/** @param dbObj the database value as a long
	 * @return true if the dbObj match the wantedValue by the relOperator
	 * */
  protected boolean realValueMatchWantedValue(int relOperator,Object wantedValue,long dbObj) {
    		return realValueMatchWantedValue(relOperator,wantedValue, Long.valueOf(dbObj));
  }

    // for enum handling in SC (IS NULL / IS NOT NULL are checked first, a null dbObj matches nothing else)
    protected boolean realValueMatchWantedValue(int relOperator,Object wantedValue,Object dbObj) {
	  // IS NULL and IS NOT NULL are decided before the null check; any other operator never
	  // matches a null database value.
	  if (relOperator==13 || relOperator==14) {
		if (relOperator==13)
		 return (dbObj==null);
		else
		 return (dbObj!=null);
	  }
	  if (dbObj==null) return false;

		// For dates, numbers and doubles only operators 1 to 6 reject; LIKE codes always match.
		// Strings and other types test only equality (1) and inequality (2).
		if (dbObj instanceof java.sql.Date) {
			java.sql.Date wantedDate=(java.sql.Date)wantedValue;
	        java.sql.Date dbDate=(java.sql.Date)dbObj;
	        if ((relOperator==1 && !dbDate.equals(wantedDate)) ||
	        	 (relOperator==2 && dbDate.equals(wantedDate)) ||
	        	(relOperator==3 && !dbDate.after(wantedDate)) ||
	        	(relOperator==4 && dbDate.before(wantedDate)) ||
	        	(relOperator==6 && !dbDate.before(wantedDate)) ||
	        	(relOperator==5 && dbDate.after(wantedDate))
	        	) return false;//means don't match
		}else  if (dbObj instanceof Integer||dbObj instanceof Long) {
			// The wanted value must be a Long or an Integer; anything else throws
			// ClassCastException.
			long wantedLong=(wantedValue instanceof Long)?(long)((Long)wantedValue).longValue():(long)((Integer)wantedValue).longValue();
			long dbLong =(dbObj instanceof Long)?((Long)dbObj).longValue():((Integer)dbObj).longValue();
	        if (
	        	(relOperator==1 && dbLong!=wantedLong) ||
	        	(relOperator==2 && dbLong==wantedLong) ||
	        	(relOperator==3 && dbLong<=wantedLong) ||
	        	(relOperator==4 && dbLong<wantedLong) ||
	        	(relOperator==6 && dbLong>=wantedLong) ||
	        	(relOperator==5 && dbLong>wantedLong)
	        	) return false;//means don't match
		}else  if (dbObj instanceof Double) {
	    	 double  wantedDouble=((Double)wantedValue).doubleValue();
	    	 double dbDouble=((Double)dbObj).doubleValue();
	        if (
		    	(relOperator==1 && dbDouble!=wantedDouble) ||
		    	(relOperator==2 && dbDouble==wantedDouble) ||
		    	(relOperator==3 && dbDouble<=wantedDouble) ||
		    	(relOperator==4 && dbDouble<wantedDouble) ||
		    	(relOperator==6 && dbDouble>=wantedDouble) ||
		    	(relOperator==5 && dbDouble>wantedDouble)
		    	)return false;//means don't match
		} else if (dbObj instanceof String) {
			String dbString =(String)dbObj;
			String wantedString ;
			// A Boolean wanted value is compared as "Y"/"N" against the stored string.
			if (wantedValue instanceof Boolean)
				wantedString =  ((Boolean)wantedValue).booleanValue()?"Y":"N";
			else
				wantedString = (String)wantedValue;
			if (
				 (relOperator==1 && !dbString.equals(wantedString)) ||
			     (relOperator==2 && dbString.equals(wantedString))
			     ) return false; //means does not match
	    }else if (
	    		(relOperator==1 && !dbObj.equals(wantedValue)) ||
	    		(relOperator==2 && dbObj.equals(wantedValue) )
	    		) return false;

		  return true;
    }
    public long getUnique(T po) throws ServerArchipelException{
		return -1;
    }

   public String getSequenceNextNumber(String seqName) throws SQLException {
		PreparedStatement stmt=null;
		ResultSet rs=null;
		Connection conn=Transaction.getConnection();
		String sqlStatement="";
			// last_number in user_sequences gives the next value the sequence will hand out,
			// without consuming it. No matching sequence returns "".
			sqlStatement="select to_char(last_number)from user_sequences where sequence_name = ? ";
       		try {
	   			stmt=conn.prepareStatement(sqlStatement);
				stmt.setString(1,seqName);
        		rs=stmt.executeQuery();
        		if (!rs.next()) return "";
        		String s = rs.getString(1);
         		return s;
			} finally {
	  			DbUtils.close(rs,stmt);
    		}
		}

		protected static String getCFsDescription(String columnIDName,String columnIDNameDesc,String tableNameDesc,long languageID){
			// A languageID of 0 or more is written straight into the join. A negative one leaves a
			// "?" that the caller must bind.
			String bind="? "; //if  languageID is smaller than 0, the languageID parameter should be put 'manually' with the binding parameters
			if (languageID>-1) bind=String.valueOf(languageID);
			return " LEFT OUTER JOIN " + tableNameDesc + " ON (" + columnIDName + " = " + columnIDNameDesc + " AND " + tableNameDesc + ".LANGUAGE_ID = " + bind + " ) ";
		}

		public static String getCFsDescription(String columnIDName,String tableName,long languageID){
			// The description table is the table name plus "_DESC" and is joined on its
			// "<table>_ID" column, for example CLIENT_DESC.CLIENT_ID.
			return getCFsDescription(columnIDName,tableName +"_DESC." + tableName + "_ID",tableName +"_DESC",languageID);
		}
		public static String getCFsDescription(String columnIDName,String tableName){
			return getCFsDescription(columnIDName,tableName +"_DESC." + tableName + "_ID",tableName +"_DESC",-1);
		}

		public static String getCFsDescriptionSubSelect(String columnIDName,String tableName){
			return "(select DESCRIPTION from " + tableName +"_DESC where " + tableName +"_DESC." + tableName + "_ID="+ columnIDName +" and LANGUAGE_ID = ?)" ;
		}
		public static String getCFsDescriptionSubSelect(String columnIDName,String tableName,String languageID){
			return "(select DESCRIPTION from " + tableName +"_DESC where " + tableName +"_DESC." + tableName + "_ID="+ columnIDName +" and LANGUAGE_ID = "+languageID+")" ;
		}
		public static String getCFsLongDescriptionSubSelect(String columnIDName,String tableName,String languageID){
			return "(select " + tableName +"_DESC.LONGDESCRIPTION from " + tableName +"_DESC where " + tableName +"_DESC." + tableName + "_ID="+ columnIDName +" and LANGUAGE_ID = "+languageID+")" ;
		}
		/**
		@return POUpdateInfo containing SysUserId who last updated the object and the object's timestamp
		PO should have the ID already
		*/
		public static POUpdateInfo getPOUpdateInfo(String tableName,long id,Locale locale) throws ServerArchipelException{
			Connection conn=null;
			PreparedStatement stmt = null;
			ResultSet rs=null;
			try {
				conn = Transaction.getConnection();
				stmt = conn.prepareStatement("select SYSTEMUSER_ID, TIMESTAMP from " + tableName + " where " + tableName + "_ID = ? " );
				stmt.setLong(1,id);
				rs = stmt.executeQuery();
				// The result of next() is not checked, so a missing row makes the getters throw,
				// and that goes to the handler.
				rs.next();
				return new POUpdateInfo(rs.getLong(1),rs.getTimestamp(2));
			} catch(Exception ex) {
				ExceptionHandlerServer.handle(ex," ");
				return null;
			} finally {
				try {
					DbUtils.close(rs, stmt);
				} catch (Exception ex) {
			   		ExceptionHandlerServer.handle(ex," ");
				}//finally
			}//finally
		}//method

		/**
		@return POUpdateInfo containing SysUserId who last updated the object and the object's timestamp
		PO should have the ID already
		*/
		public static POUpdateInfo getPOUpdateInfo(String tableName,String primaryKey, long id,Locale locale) throws ServerArchipelException {
			Connection conn=null;
			PreparedStatement stmt = null;
			ResultSet rs=null;
			try {
				conn = Transaction.getConnection();
				stmt = conn.prepareStatement("select SYSTEMUSER_ID, TIMESTAMP from " + tableName + " where " + primaryKey + " = ? " );
				stmt.setLong(1,id);
				rs = stmt.executeQuery();
				rs.next();
				return new POUpdateInfo(rs.getLong(1),rs.getTimestamp(2));
			} catch(Exception ex) {
				ExceptionHandlerServer.handle(ex," ");
				return null;
			} finally {
				try {
					DbUtils.close(rs, stmt);
				} catch (Exception ex) {
			   		ExceptionHandlerServer.handle(ex," ");
				}//finally
			}//finally
		}//method


		/**
		@return POUpdateInfo containing SysUserId who last updated the object and the object's timestamp
		PO should have the ID already
		*/
		public POUpdateInfo getPOUpdateInfo(long id) throws ServerArchipelException{
			// Requires TABLENAME set to a non-blank value. The key column is TABLENAME plus "_ID",
			// not TABLENAME_ID.
			if (TABLENAME==null || "".equalsIgnoreCase(TABLENAME.trim()))
				throw new IllegalArgumentException("TABLENAME was not set in " + this.getClass().getName());
			Connection conn=null;
			PreparedStatement stmt = null;
			ResultSet rs=null;
			POUpdateInfo po=null;
			try {
				conn = Transaction.getConnection();
				stmt = conn.prepareStatement("select SYSTEMUSER_ID, TIMESTAMP from " + TABLENAME + " where " + TABLENAME + "_ID = ? " );
				stmt.setLong(1,id);
				rs = stmt.executeQuery();
				rs.next();
				po = new POUpdateInfo(rs.getLong(1),rs.getTimestamp(2));
			} catch(Exception ex) {
				po=null;
				ExceptionHandlerServer.handle(ex," ");
			} finally {
				try {
					DbUtils.close(rs, stmt);
				} catch (Exception ex) {
			   		ExceptionHandlerServer.handle(ex," ");
				}//finally
			}//finally
			return po;
		}//method

		public void removeRecords(String tableName, ArrayList columnsWhere, ArrayList valuesWhere) throws ServerArchipelException {
		  	Connection con=null;
			PreparedStatement stmt=null;
	    	try {
		    	con=Transaction.getConnection();
				// An empty columnsWhere ends the statement with a bare " WHERE ".
				String sqlStatement="DELETE " + tableName + " WHERE ";
				StringBuilder result=new StringBuilder(sqlStatement);
				for (int i=0;i<columnsWhere.size();i++) {
					if (i>0) {
						ABSUtil.concatenateStringsToStringBuilder (result,new String [] {" AND "});
					}
					Object valueWhere=valuesWhere.get(i);
					// A null value becomes "is null" and takes no parameter, so only the non-null
					// values are numbered as parameters. The two lists must have
					// the same length.
					ABSUtil.concatenateStringsToStringBuilder (result,new String [] {(String)columnsWhere.get(i) , ((valueWhere==null) ? " is null " : " = ? ")});
				}
				sqlStatement=result.toString();
				stmt=con.prepareStatement(sqlStatement);
				int paramIdx=0;
				for (int i=0;i<columnsWhere.size();i++) {
					Object valueWhere=valuesWhere.get(i);
					if (valueWhere==null) continue;
					paramIdx++;
					if (valueWhere instanceof Long)
						stmt.setLong(paramIdx,((Long)valueWhere).longValue());
					else if (valueWhere instanceof Integer)
						stmt.setInt(paramIdx,((Integer)valueWhere).intValue());
					else if (valueWhere instanceof String)
						stmt.setString(paramIdx,(String)valueWhere);
					else if (valueWhere instanceof Double)
						stmt.setDouble(paramIdx,((Double)valueWhere).doubleValue());
					else {
						DbUtils.close(stmt);
						throw new IllegalArgumentException ("Wrong value Where class: " + valueWhere + " for  column " + (String)columnsWhere.get(i)) ;
					}
				}//for
				stmt.execute();
	    	} catch (Exception ex) {
		 		ExceptionHandlerServer.handle(ex);
		 		return;
    		}//catch
     		finally {
	 			DbUtils.close(stmt);
    		}//finally
    	}//removeRecords


		public void removeRecords(String tableName, String columnWhere, Object valueWhere) throws ServerArchipelException {
			ArrayList<String> columnsWhere=new ArrayList<String>();
			ArrayList<Object> valuesWhere=new ArrayList<Object>();
			columnsWhere.add(columnWhere);
			valuesWhere.add(valueWhere);
			removeRecords(tableName, columnsWhere,valuesWhere);
		}

		public void removeRecords(String tableName, String columnWhere, Object valueWhere,String columnWhere2, Object valueWhere2) throws ServerArchipelException {
			ArrayList<String> columnsWhere=new ArrayList<String>();
			ArrayList<Object> valuesWhere=new ArrayList<Object>();
			columnsWhere.add(columnWhere); 	valuesWhere.add(valueWhere);
			columnsWhere.add(columnWhere2); 	valuesWhere.add(valueWhere2);
			removeRecords(tableName, columnsWhere,valuesWhere);
		}

		public static String getSQLLenghtFunction() {
		    	return "length";
		}

		public static String getSQLSubstringFunction() {
		    	return "substr";
		}

        //check if a sequence exists (from user_sequence)
        public boolean existsSequence(String seqName) throws ServerArchipelException {
        	Connection conn=Transaction.getConnection();
        	PreparedStatement stmt=null;
        	ResultSet rs=null;
        	String sqlStatement="";
        	sqlStatement="select * from user_sequences where sequence_name = ? ";
        	try {
                stmt=conn.prepareStatement(sqlStatement);
                stmt.setString(1,seqName);
                rs=stmt.executeQuery();
                if (rs.next()) return true;
                else return false;
              } catch (SQLException e) {
		           ExceptionHandlerServer.handle(e);
			       return false;
			  }
        	  finally {
                DbUtils.close(rs,stmt);
              }
         }

		protected String getMsgShouldBe(int relOp){
	      switch (relOp) {
		  case 1:
			  return this.getResourceBundle().getString("msgEqual");
		  case 2:
			  return this.getResourceBundle().getString("msgNotEqual");
		  case 3:
			  return  this.getResourceBundle().getString("msgGreaterThan");
		  case 4:
			  return this.getResourceBundle().getString("msgGreaterOrEqualThan");
		  case 5:
			  return this.getResourceBundle().getString("msgLessOrEqualThan");
		  case 6:
			  return this.getResourceBundle().getString("msgLessThan");
		  }//switch
		  return "?";
	    }//getMsgShouldBe

	public Object selectOneColumnGeneric(String sqlStatement) throws ServerArchipelException {
		Connection conn=Transaction.getConnection();
		return selectOneColumnGeneric(conn, sqlStatement,null );
	}

	/** Generic selectOneColumnGeneric with conditions in the where clause
	 */
	public Object selectOneColumnGeneric(String sqlStatement , SelectionCriteria sc) throws ServerArchipelException {

		Connection conn=Transaction.getConnection();
		return selectOneColumnGeneric(conn, sqlStatement,sc );
	}

	public Object selectOneColumnGeneric(Connection conn, String sqlStatement) throws ServerArchipelException {
		return selectOneColumnGeneric(conn, sqlStatement,null);
	}

	public Object selectOneColumnGeneric(Connection conn, String sqlStatement , SelectionCriteria sc) throws ServerArchipelException {
	    Object ret=null;
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    String sqlWhere="";

	     try {
	    	 if (sc!=null){
		 		    // The clause is appended to the caller's SQL, so that SQL must already end in
		 		    // a WHERE with a condition. Only the first row's first column is returned, and
		 		    // errors are only logged, giving null.
		 		    sqlWhere=getSQLWhereForOneColumnGeneric(sc);
		 		    if (sqlWhere!=null)
			        sqlStatement = sqlStatement + sqlWhere  + " ";
	    	 }

	        stmt = conn.prepareStatement(sqlStatement);
		    if (sc!=null){
				doBindVariables (stmt,sc);
	    	 }

		     rs = stmt.executeQuery();
		     if (rs.next())	{
		    	 ret = rs.getObject(1);
		     }

		    } catch (Exception e) {
		      ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
		    } finally {
		      try{
			      if (rs!=null)  rs.close();
			      if (stmt!=null) stmt.close();
			    }  catch (Exception e) {
					 ExceptionHandlerServer.handle(e);
			     }
		    } //finally
		    return ret;
	}

	/** Get the sql where clause statement for OneColumnGeneric (where the filed is not binded to any db table)
	    Take into consideration the relational operator
		and the boolean operator
		@param	SelectionCriteria object with the search conditions
		Note: return value might be null
	*/
	public String getSQLWhereForOneColumnGeneric(SelectionCriteria sc) {
		if (sc==null) return null;
		int noOfConditions=sc.getNoConditions();
		if (noOfConditions==0) return null;
		// The first condition also gets its boolean operator, so the clause starts with AND or OR
		// and is appended straight after an existing condition. An empty field name is passed as
		// the column.
		String sqlWhere=("  " + getBooleanOperator(sc.getBoolOperator(0))  + " " + getOneWhereClause("",sc.getField(0), sc.getRelOperator(0)));
		for (int i=1;i<noOfConditions;i++) {
			sqlWhere=sqlWhere.concat(" " + getBooleanOperator(sc.getBoolOperator(i)) +
			      " " +   getOneWhereClause("",sc.getField(i), sc.getRelOperator(i)));
	        }
	    return sqlWhere;
	}

	public ResultSet reload (PreparedStatement stmt,T obj) throws Exception {
		ResultSet rs=null;
		// Only a positive ID is retried; an ID of 0 or less is logged and reported as not found
		// straight away.
		if (obj.getID()>0){
			boolean statusLoad = false;
		    //try 2 times to load
			for (int i=0; (i<2) && (!statusLoad); i++){
				Timestamp currentTimestamp=new Timestamp(System.currentTimeMillis());
				ExceptionHandlerServer.addToLog ("Time : " +  currentTimestamp +  " SQL : " + LOAD +  " for id =  " + obj.getID()  +  " FAILED!!");
		        // sleep for 500ms
                try {Thread.sleep(500);}catch (InterruptedException ie){}
	   		    // The returned ResultSet is left open and positioned on its first row; the caller
	   		    // owns it and must close it.
	   		    rs = stmt.executeQuery();
		        if (rs.next()){
			      statusLoad=true;
		          ExceptionHandlerServer.addToLog ("Time : " +  currentTimestamp  +  " id : " + obj.getID()  + " loaded OK after reload nr : " + i);
		        }
		    }//for

            if (!statusLoad){
		       throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            } else
		       return rs;
		   }  else  {
			 ExceptionHandlerServer.addToLog (LOAD +  " for id =  " + obj.getID()  +  " not found!!");
			 throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		   }
    } //reload

	/** Check if the grid column is visible; (col1 belongs to the visibleColumns attr from SelectionCriteria object)
	 * @param visibleColumns The comma separated list of the visible columns
	 * @param col1 the column to be checked
	 * @return if the visibleColumns had the the col1 before
	 */
	public boolean isVisibleCol(String visibleColumns , int col1) {
		// The checked string must have commas on both sides, like ",2,3,". A string of just ","
		// means every column is visible. getVisibleColumns returns ",2,3" with no trailing comma,
		// so its last column does not match unless a comma is appended first.
		String tmp="," + String.valueOf(col1) + ",";
		return (visibleColumns.equals(",") || visibleColumns.indexOf(tmp)>=0);
	}

	public static StringBuffer saveReader(Reader  body) {
		if (body==null) return null;
        StringBuffer sb = new StringBuffer();
		try {
	        BufferedReader b = new BufferedReader(body);
	        String line = null;
	        // Every line, including the last, ends with "\n". The reader is always closed, even
	        // when reading fails.
	        while ((line = b.readLine())!=null)
	        {
	            sb.append(line+"\n");
	        }
         } catch(IOException ioe) {
     		ExceptionHandlerServer.handleWithLogOnly(ioe,"");
         } finally {
      		try{
        		body.close();
			 } catch (Exception ioe){
			 }
		}

        return  sb;
	}

	public static String getStrFromReader(Reader body) {
		if (body==null) return null;
		StringBuffer result = saveReader(body);
		if (result==null) return null;
		else return result.toString();
	 }

	public void updateByAddingToColumn(String tableName, String columnWhere, Object valueWhere, String columnToUpdate, Object value) throws ServerArchipelException {
		if (value==null)
			throw new IllegalArgumentException ("Value is null, please use method with sqlType ") ;

		Connection con=null;
		PreparedStatement stmt=null;
		try {
		  con=Transaction.getConnection();
		  // Adds the value to the current column; NVL treats a null column as 0. A null valueWhere
		  // becomes "is null" with no fourth parameter.
		  String sqlStatement="UPDATE " + tableName + " SET " + columnToUpdate +
		                      " = ? + NVL(" + columnToUpdate +",0), SYSTEMUSER_ID = ?, TIMESTAMP = ?  WHERE " +
		  columnWhere + ((valueWhere==null) ? " is null " : " = ? ");
		  stmt=con.prepareStatement(sqlStatement);
		  if (value instanceof Long)
			  stmt.setLong(1, ((Long)value).longValue());
		  else if (value instanceof Integer)
			  stmt.setInt(1, ((Integer)value).intValue());
		  else if (value instanceof String)
			  stmt.setString(1, (String)value);
		  else if (value instanceof Double)
			  stmt.setDouble(1, ((Double)value).doubleValue());
		  else if (value instanceof java.sql.Date)
			  stmt.setDate(1, (java.sql.Date)value);
		  else if (value instanceof Timestamp)
			  stmt.setTimestamp(1, (Timestamp)value);
		  else
			  throw new IllegalArgumentException ("Wrong value class: " + value + " for column " + columnToUpdate) ;

		  stmt.setLong(2,getSysUserID());
		  stmt.setTimestamp(3,new Timestamp(System.currentTimeMillis()));

		  if (valueWhere!=null) {
			  if (valueWhere instanceof Long)
				  stmt.setLong(4, ((Long)valueWhere).longValue());
			  else if (valueWhere instanceof Integer)
				  stmt.setInt(4, ((Integer)valueWhere).intValue());
			  else if (valueWhere instanceof String)
				  stmt.setString(4, (String)valueWhere);
			  else if (valueWhere instanceof Double)
				  stmt.setDouble(4, ((Double)valueWhere).doubleValue());
			  else if (valueWhere instanceof java.sql.Date)
				  stmt.setDate(4, (java.sql.Date)valueWhere);
			  else if (valueWhere instanceof Timestamp)
				  stmt.setTimestamp(4, (Timestamp)valueWhere);
			  else
				  throw new IllegalArgumentException ("Wrong value Where class: " + valueWhere + " for  column " + columnWhere) ;
		  }

		  stmt.execute();

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return;
		 }
		 finally {
			DbUtils.close(stmt);
		}//finally
	}//updateByAddingToColumn


	/**
	 * Get the ordered columns from a selection criteria
	 * @param sc the selection criteria
	 * @param maxCol the max column to return
	 * @return boolean array : true for each ordered column (the absolute value of the ordered index), false for all the others from 0 to maxCol
	 */
	protected boolean[] getOrdereredColumns(SelectionCriteria sc, int maxCol) {
		ArrayList<Integer> orderedColumns=sc.getOrderedColumns();

		// The duplicate rule is applied to ordered columns exactly as it is to visible ones.
		// Values are matched as they stand, so a negative entry does not match a positive key
		// column.
		removeDuplicateColumns(orderedColumns);

		// The size is maxCol+1 so that index maxCol itself fits. Negative indexes, which by the
		// Javadoc stand for ordered columns, are folded with Math.abs, so -3 and 3 both set
		// result[3].
		boolean[] result=new boolean [maxCol + 1];
		for (Iterator<Integer> it=orderedColumns.iterator();it.hasNext();) {
			int idx = it.next();
			result[Math.abs(idx)]=true;
		}
		return result;
	} //getOrdereredColumns


	protected ABSResourceBundle getResourceBundle() {
		return getResourceBundle(BUNDLE_NAME);
	}

	protected ABSResourceBundle getResourceBundle(String bundleName) {
		return ABSResourceBundle.getBundle(bundleName,
				(getSession() == null) ? Locale.getDefault() : getSession().getLocale());
	}

	protected Session getSession() {
		return AppServer.getCurrentSession();
	}

	/** the system user of the current session; static, as the delegates also call it by the class name */
	protected static long getSysUserID() {
		return AppServer.getCurrentSession().getSysUserProfile().getID();
	}

	protected void setSessionVariable(String key, Object value) {
		SessionCache.setSessionVariable(this.getClass(), key, value);
	}

	@SuppressWarnings("unchecked")
	protected <U> U getSessionVariable(String key) {
		return (U) SessionCache.getSessionVariable(this.getClass(), key);
	}

	@SuppressWarnings("unchecked")
	protected <U> U  getSessionVariable(String key, U defaultValue) {
		return (U) SessionCache.getSessionVariable(this.getClass(), key, defaultValue);
	}

	protected Byte getSessionVariableByteType(String key, Byte defaultValue) {
		return SessionCache.getSessionVariable(this.getClass(), key, defaultValue);
	}

	protected Short getSessionVariableShortType(String key, Short defaultValue) {
		return SessionCache.getSessionVariable(this.getClass(), key, defaultValue);
	}

	protected Integer getSessionVariableIntegerType(String key, Integer defaultValue) {
		return SessionCache.getSessionVariable(this.getClass(), key, defaultValue);
	}

	protected Long getSessionVariableLongType(String key, Long defaultValue) {
		return SessionCache.getSessionVariable(this.getClass(), key, defaultValue);
	}

	protected Float getSessionVariableFloatType(String key, Float defaultValue) {
		return SessionCache.getSessionVariable(this.getClass(), key, defaultValue);
	}

	protected Double getSessionVariableDoubleType(String key, Double defaultValue) {
		return SessionCache.getSessionVariable(this.getClass(), key, defaultValue);
	}

	protected Character getSessionVariableCharacterType(String key, Character defaultValue) {
		return SessionCache.getSessionVariable(this.getClass(), key, defaultValue);
	}

	protected Boolean getSessionVariableBooleanType(String key, Boolean defaultValue) {
		return SessionCache.getSessionVariable(this.getClass(), key, defaultValue);
	}

	protected boolean isLogUniqueConstrainedException(){
		return getSessionVariableBooleanType("logUniqueConstrainedException", true);
	}

	protected void setLogUniqueConstrainedException(boolean logUniqueConstrainedException){
		setSessionVariable("logUniqueConstrainedException", logUniqueConstrainedException);
	}

	/** code length used for left padding codes with '0' (10 if not set) */
	protected void setCodeLength(int codeLength){
		setSessionVariable("codeLength", codeLength);
	}

	protected int getCodeLength(){
		return getSessionVariableIntegerType("codeLength", 10);
	}

	protected boolean isLogNoDataFoundException(){
		return getSessionVariableBooleanType("logNoDataFoundException", true);
	}

	protected void setLogNoDataFoundException(boolean logNoDataFoundException){
		setSessionVariable("logNoDataFoundException", logNoDataFoundException);
	}

	public int[][] getDuplicateColumnsByRowNumOverride() {
		// A session override, keyed by this class, takes priority over the field set by the
		// subclass.
		int [][] overrideValue = getSessionVariable("duplicateColumnsByRowNum", null);
		if (overrideValue != null) {
			return overrideValue;
		}
		return this.duplicateColumnsByRowNum;
	}

	protected void setDuplicateColumnsByRowNumOverride(int[][] overrideValue) {
		setSessionVariable("duplicateColumnsByRowNum", overrideValue);
	}

	public Object [][] getAdditionalColumnsByRowNumOverride() {
		Object [][] overrideValue = getSessionVariable("additionalColumnsByRowNum", null);
		if (overrideValue != null) {
			return overrideValue;
		}
		return this.additionalColumnsByRowNum;
	}

	protected String getBooleanOperator(int index) {
		switch (index) {
		  case 9:
			  return "AND";
		  case 10:
			  return "OR";
		}
		throw new IllegalArgumentException("Wrong boolean operator " + index);
	}

	/**
	 * To get the flag filled in by the system (in Plant configuration)
	 * @param type see constants in Flag class
	 */
  	public Flag getAutoFlag(int type) {
    		Flag flag=null;
    		try {
    			// -1 is passed as the plant ID when there is no session, no business unit, or no
    			// plant. Errors are only logged, and null is returned.
    			flag = AppServer.getInstance().getAutoFlag(type
    											,getSession()!=null && getSession().getCurrentBusinessUnit()!=null && 
    											getSession().getCurrentBusinessUnit().getPlant() !=null?getSession().getCurrentBusinessUnit().getPlant().getID():-1);
    		} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
    		}
    		return flag;
    }
  	
  	protected <T extends PersistentObject> void genericLoad(T po) throws ServerArchipelException {
		//we don't know the class of 'po' -> we get it
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(po.getClass());
		pdTable.load(po);
	}
  	
  	protected <T extends PersistentObject> void genericLoad(T po, Class<T> poClass) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(poClass);
		pdTable.load(po);
	}
  	
  	protected <T extends PersistentObject> void genericLoad(T po, boolean logNoDataFound) throws ServerArchipelException {
		//we don't know the class of 'po' -> we get it
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(po.getClass());
		pdTable.load(po, logNoDataFound);
	}
  	
  	protected <T extends PersistentObject> void genericLoad(T po, boolean logNoDataFound, Class<T> poClass) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(poClass);
		pdTable.load(po, logNoDataFound);
	}
  	
  	protected <T extends PersistentObject> long genericCreate (T po) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(po.getClass());
		return pdTable.create(po);
	}
  	
  	protected <T extends PersistentObject> long genericCreate (T po,boolean logUniqueConstrainedException) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(po.getClass());
		return pdTable.create(po, logUniqueConstrainedException);
	}
  	
  	protected <T extends PersistentObject> long genericCreate (T po, Class<T> poClass) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(poClass);
		return pdTable.create(po);
	}

  	protected <T extends PersistentObject> void genericStore (T po) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(po.getClass());
		pdTable.store(po);
	}
  	
  	protected <T extends PersistentObject> void genericStore (T po, Class<T> poClass) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(poClass);
		pdTable.store(po);
	}
  	
  	protected <T extends PersistentObject> void genericStoreInfo (T po) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(po.getClass());
		pdTable.storeInfo(po);
	}
  	
  	/** a record given with another one (as its address): created when it has no ID yet, else stored under the other's own timestamp check */
  	protected <T extends PersistentObject> void genericCreateOrStoreInfo(T po) throws ServerArchipelException {
		if (po == null)
			return;
		if (po.getID() > 0)
			genericStoreInfo(po);
		else
			genericCreate(po);
	}
  	
  	protected <T extends PersistentObject> void genericLoadInfo(T po) throws ServerArchipelException {
		// we don't know the class of 'po' -> we get it
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(po.getClass());
		pdTable.loadInfo(po);
	}
  	
  	protected <T extends PersistentObject> void genericLoadInfo(T po, Class<T> poClass) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(poClass);
		pdTable.loadInfo(po);
	}
  	
  	protected <T extends PersistentObject> void genericLoadInfo(T po, boolean logNoDataFoundException) throws ServerArchipelException {
		// we don't know the class of 'po' -> we get it
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(po.getClass());
		pdTable.loadInfo(po, logNoDataFoundException);
	}
  	
  	protected <T extends PersistentObject> void genericLoadInfo(T po, boolean logNoDataFoundException, Class<T> poClass) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(poClass);
		pdTable.loadInfo(po, logNoDataFoundException);
	}
  	
  	protected <T extends PersistentObject> void genericLoadDetails(T po) throws ServerArchipelException {
		//we don't know the class of 'po' -> we get it
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(po.getClass());
		pdTable.loadDetails(po);
	}
  	protected <T extends PersistentObject> void genericLoadDetails(T po, Class<T> poClass) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(poClass);
		pdTable.loadDetails(po);
	}  	
  	
  	protected <T extends PersistentObject> void genericRemove(long id, Class<T> poClass) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(poClass);
		pdTable.remove(id);
	}
  	
  	protected <T extends PersistentObject> ArrayList<T> genericGetAll(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(poClass);
		return pdTable.getCollection(sc);
	}
  	
	//TABLE FIELDS
  	protected <T extends PersistentObject>  String getGenericTableFields(Class<T> poClass){
  		return getGenericTableFields(null, poClass);
  	}
  	
	protected <T extends PersistentObject>  String getGenericTableFields(String alias, Class<T> poClass){
		return getGenericTableFields(alias, true, poClass);
  	}
	
	protected <T extends PersistentObject>  String getGenericTableFields(boolean notAll, Class<T> poClass){
  		return getGenericTableFields(null, notAll, poClass);
  	}
  	
	protected <T extends PersistentObject>  String getGenericTableFields( String alias, boolean notAll, Class<T> poClass){
	  	IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(poClass);
		return pdTable.getTableFields(alias, notAll);
	}
  	
  	//READ DATA INTO OBJET
	protected <T extends PersistentObject> int genericReadDataIntoObject(ResultSet rs, T po, int idx) throws SQLException{
		//we don't know the class of 'po' -> we get it
		IPersistenceDelegate<T> pdTable =  (IPersistenceDelegate<T>) getPersistenceDelegateByPO(po.getClass());
		return pdTable.readDataIntoObject(rs,po,idx);
	}
	
	protected <T extends PersistentObject> int genericReadDataIntoObject(ResultSet rs, T po, int idx, boolean loadAll)throws SQLException {
		//we don't know the class of 'po' -> we get it
		IPersistenceDelegate<T>  pdTable = (IPersistenceDelegate<T>) getPersistenceDelegateByPO(po.getClass());
		return pdTable.readDataIntoObject(rs, po, idx, loadAll);
	}
	
	protected <T extends PersistentObject> int genericReadDataIntoObject(ResultSet rs, T po, int idx, Class<T> poClass) throws SQLException{
		IPersistenceDelegate<T>  pdTable =  (IPersistenceDelegate<T>) getPersistenceDelegateByPO(poClass);
		return pdTable.readDataIntoObject(rs, po, idx);
	}
	
	protected <T extends PersistentObject> int genericReadDataIntoObject(ResultSet rs, T po, int idx, boolean loadAll, Class<T> poClass)throws SQLException {
		IPersistenceDelegate<T>  pdTable =  (IPersistenceDelegate<T>) getPersistenceDelegateByPO(poClass);
		return pdTable.readDataIntoObject(rs, po, idx, loadAll);
	}
  	
  /** children methods*/
  	
  protected <T extends PersistentObject & IPOChild> void genericRemoveChild(T po) throws ServerArchipelException {
  		//we don't know the class of 'po' -> we get it
	  	IPDPOChild<T> pdTable = (IPDPOChild<T>) getPersistenceDelegateByPO(po.getClass());
	  	pdTable.remove(po);
	}
  
  protected <T extends PersistentObject & IPOChild> ArrayList<T> genericLoadAll(long parentId, Class<T> poClass) throws ServerArchipelException {
	IPDPOChild<T> pdTable =  (IPDPOChild<T>) getPersistenceDelegateByPO(poClass);
	return pdTable.loadAll(parentId);
  }
  
  protected <T extends PersistentObject & IPOChild> void genericStoreAll(long parentID, ArrayList<T> objectList) throws ServerArchipelException {
	  	if (objectList == null || objectList.isEmpty()) return;
		//we don't know the class of element 'objectList[0]' -> we get it
	  	Class<T> poClass = (Class<T>) objectList.get(0).getClass();
	  	//now get the PD object
		IPDPOChild<T> pdTable = (IPDPOChild<T>) getPersistenceDelegateByPO(poClass);
		pdTable.storeAll(parentID, objectList);
  	}
  
  	/**
  	 * 
  	 * @param arrayList - the children to store
  	 * @param poClass - the Class of the children
  	 */
  	protected <T extends PersistentObject & IPOChild> void genericStoreAll(long parentID, ArrayList<T> arrayList, Class poClass) throws ServerArchipelException {
		if (arrayList == null || arrayList.isEmpty()) return;
		IPDPOChild<T> pdTable = (IPDPOChild<T>) getPersistenceDelegateByPO(poClass);
		pdTable.storeAll(parentID, arrayList);
  	}
  	
  	protected <T extends PersistentObject & IPOChild> void genericStoreAll(long parentId, ArrayList<T> objectList, boolean onlyInfo) throws ServerArchipelException {
	  	if (objectList == null || objectList.isEmpty()) return;
	  	//we don't know the class of element 'objectList[0]' -> we get it
	  	Class<T> poClass =  (Class<T>) objectList.get(0).getClass();
	  	//now get the PD object
	  	IPDPOChild<T> pdTable  = (IPDPOChild<T> ) getPersistenceDelegateByPO(poClass);
	  	pdTable.storeAll(parentId, objectList, onlyInfo);
	}
  	
  	protected <T extends PersistentObject & IPOChild> void genericRemoveAll(long parentId, Class<T> poClass) throws ServerArchipelException {
		IPDPOChild<T> pdTable =  (IPDPOChild<T>) getPersistenceDelegateByPO(poClass);
		pdTable.removeAll(parentId);
	}

	protected <T extends PersistentObject & IPOChild> void genericRemoveAll(long parentId, boolean throwNoDataFound, Class<T> poClass) throws ServerArchipelException {
		IPDPOChild<T> pdTable =  (IPDPOChild<T>) getPersistenceDelegateByPO(poClass);
		pdTable.removeAll(parentId,throwNoDataFound);
	}
	
  	//bean generic 
  	
	protected <T extends IPersistenceDelegate<?>> T getPD(Class<T> iPersistenceDelegateClass) {
		return (T) Main.getBean(iPersistenceDelegateClass);
	}
 
	public static <T extends PersistentObject> IPersistenceDelegate<T> getPersistenceDelegateByPO(Class<T> poClass){   
		return (IPersistenceDelegate<T>)Main.getBean(getIPDClassForPO(poClass)); 
	}
	
	//resident and private person clients share IPDClient; for the others the IPD interface
	//is looked up by name in the matching .dal. package
	private static <T extends PersistentObject> Class<?> getIPDClassForPO(Class<T> poClass) {
		// For other classes ".bl." becomes ".dal." and "IPD" is prefixed. For example,
		// obvatia.bl.garment.Flag maps to obvatia.dal.garment.IPDFlag. A missing interface
		// throws RuntimeException.
		if ( !poClass.equals(ClientResident.class) && !poClass.equals(ClientPrivatePerson.class) ) {
			String packageName = poClass.getPackage().getName().replace(".bl.", ".dal.");
			String className = "IPD" + poClass.getSimpleName();
			try {
				return Class.forName(packageName+"."+className);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}	
		} else	//Client
			return IPDClient.class;
	}

	public <U> ArrayList<U> dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		return null;
	}
	
}
