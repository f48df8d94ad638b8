/*
 * Maps rows of the DATABASESCRIPT table to DatabaseScript objects and back, and runs a script's
 * text on the current transaction connection. The constructor fills the inherited statement fields
 * from the private SQL builders at the end of the class. getCollection and loadInfo read columns
 * in the same order as those selects, and create and store both go through createOrStore, which
 * binds values in the INSERT/UPDATE column order. executeScript, validateDatabaseScript and
 * executeInvoiceScript all work on Transaction.getConnection(), and failures go to
 * ExceptionHandlerServer.
 */
package obvatia.dal.database;

import obvatia.bl.PersistentObject;
import obvatia.bl.database.DatabaseScript;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.Reader;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDatabaseScript extends PersistenceDelegate<DatabaseScript> implements IPDDatabaseScript {		   

	@SuppressWarnings("unchecked")
	public PDDatabaseScript()
	{		
		// The bind order in createOrStore and the read order in loadInfo depend on the column
		// order of these SQL texts, so a column added to one must be added to the other in the
		// same position.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Returns an <code>ArrayList</code> of DatabaseScript objects according to the given selection criteria.
	 *
	 * @param sc   <code>SelectionCriteria</code> An object containing an array
	 *             of filter properties
	 * @return ArrayList
	 */
	@SuppressWarnings("unchecked")
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		Reader reader = null;

        try 
		{			
        	// The base select ends in "where 0=0", so any filter can be appended with a leading
        	// AND; a null sqlWhere means every row is returned.
        	String sqlStatement = getSQLSelectAll();			
			
			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null) 
			{
				sqlStatement=sqlStatement.concat(" AND " + sqlWhere);
			}			

	        stmt = con.prepareStatement(sqlStatement);
			
	        // Values are bound only when a where clause was built, because otherwise the statement
	        // has no placeholders.
	        if(sqlWhere != null) 
			{
				doBindVariables(stmt, sc);
			}
	        					
			rs = stmt.executeQuery();
			// The fetch size is used only as the list's initial capacity.
			al = new ArrayList(rs.getFetchSize());
			
			while (rs.next()) 
			{
				long id = rs.getLong(1);

				// Column 1 is the ID already read, so field reads start at column 2.
				int index = 1;
				index++;

				DatabaseScript databasescript = new DatabaseScript(id);

				databasescript.setCode(rs.getString(index++));
				databasescript.setUsage(rs.getInt(index++));
				databasescript.setDescription(rs.getString(index++));
				// SCRIPT is read as a character stream and turned into the script value by
				// saveReader; the reader is closed before the next column is read.
				reader = rs.getCharacterStream(index++);
				databasescript.setScript(saveReader(reader));
				if (reader != null)
					reader.close();
				databasescript.setActive("Y".equals(rs.getString(index++)));
				databasescript.setExecutionHistory("Y".equals(rs.getString(index++)));
                // Column 8 is the count of DATABASESCRIPTEXECUTION rows for this script: 3 such
                // rows gives true, 0 gives false.
                databasescript.setAlreadyExecuted((rs.getLong(index++) > 0));
				databasescript.setSystemUserID(rs.getLong(index++));
				databasescript.setTimestamp(rs.getTimestamp(index++));
				databasescript.setFileNamePrefix(rs.getString(index++));
				databasescript.setFileNameExtension(rs.getString(index++));
				databasescript.setStoreLocation(rs.getInt(index++));
				databasescript.setSpecificLocation(rs.getString(index++));

				al.add(databasescript);
			}
			
        }
        catch(Exception e) 
		{
			ExceptionHandlerServer.handle(e);
        }
		finally 
		{
			// Errors while closing are also passed to the handler, so a close failure is reported
			// like a query failure.
			try 
			{
			   DbUtils.close(rs,stmt);
			}
			catch(Exception e) 
			{
				ExceptionHandlerServer.handle(e);
			}
        }
		// If the handler returns after a failure raised before the list was created, the result is
		// null rather than an empty list.
		return al;
	}

	/**
	 * Loads the info part of the PersistentObject
	 * @param stmt PreparedStatement
	 * @param po PersistentObject
     */
	@SuppressWarnings("resource")
	public void loadInfo(PreparedStatement stmt, DatabaseScript po) throws Exception
	{
		int index = 1;		
		Reader reader = null;

		DatabaseScript databasescript = (DatabaseScript)po;
		ResultSet rs = null;
		try
		{

			// The LOAD statement has one placeholder, the DATABASESCRIPT_ID.
			stmt.setLong(1, databasescript.getID());
			rs = stmt.executeQuery();

			if (!rs.next())
			{
				// An empty result is reported as an SQLException whose vendor code is
				// NO_DATA_FOUND, the same code store uses when no row was updated.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			index = 2;
			databasescript.setCode(rs.getString(index++));
			databasescript.setUsage(rs.getInt(index++));
			databasescript.setDescription(rs.getString(index++));
			reader = rs.getCharacterStream(index++);
			databasescript.setScript(saveReader(reader));
			if (reader != null)
				reader.close();
			databasescript.setActive("Y".equals(rs.getString(index++)));
			databasescript.setExecutionHistory("Y".equals(rs.getString(index++)));
            databasescript.setAlreadyExecuted((rs.getLong(index++) > 0));
			databasescript.setSystemUserID(rs.getLong(index++));
			databasescript.setTimestamp(rs.getTimestamp(index++));
			databasescript.setFileNamePrefix(rs.getString(index++));
			databasescript.setFileNameExtension(rs.getString(index++));
			databasescript.setStoreLocation(rs.getInt(index++));
			// This is column 14, the last one, so the index is not advanced.
			databasescript.setSpecificLocation(rs.getString(index));

		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	/**
	 * Loads the detail part of the PersistentObject (arrays)
	 * @param po PersistentObject
     */
	public void loadDetails(DatabaseScript po) throws ServerArchipelException
	{
		// no details to load
	}

	/**
	 * Creates or Stores a DatabaseScript row
	 * @param stmt PreparedStatement
	 * @param po PersistentObject
	 * @param sysUserID long
	 * @return long
     */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
	{
		long id = 0;
		int index = 1;
		String str;
		int length;

		DatabaseScript databasescript = (DatabaseScript)po;

		if(createOperation) 
		{
			try {
				// A new ID is taken for the DATABASESCRIPT table; any failure is replaced by an
				// SQLException with the localized "msgFail_to_get_nextID" message.
				id = getTableNextID(Transaction.getConnection(), "DATABASESCRIPT");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			databasescript.setID(id);
			// The INSERT puts the ID first, so the remaining values shift one position. For an
			// update they start at 1, and the ID goes into the where placeholder at position 13.
			stmt.setLong(1, databasescript.getID());
			index++;
		}

		stmt.setString(index++, databasescript.getCode());
		stmt.setInt(index++, databasescript.getUsage());
		stmt.setString(index++, databasescript.getDescription());
		
		// The script must not be null here. Its text is passed as a stream, with its length in
		// characters.
		str = databasescript.getScript().substring(0);
		StringReader stringReader = new StringReader(str);
		length = str.length();
		stmt.setCharacterStream(index++, stringReader, length);
		
		stmt.setString(index++, databasescript.isActive() ? "Y" : "N");
		stmt.setString(index++, databasescript.isExecutionHistory() ? "Y" : "N");
		// The user and the timestamp come from the caller and the current clock, not from the
		// object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, databasescript.getFileNamePrefix());
		stmt.setString(index++, databasescript.getFileNameExtension());
		stmt.setInt(index++, databasescript.getStoreLocation());
		stmt.setString(index++, databasescript.getSpecificLocation());

		if(!createOperation) 
		{
			stmt.setLong(index++, po.getID());
		}

		int rows = stmt.executeUpdate();

		// On an update, zero affected rows means the row no longer exists. The return value is the
		// new ID for a create and 0 for a store.
		if(!createOperation && rows == 0) 
		{
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
        
		return id;
	}

	/**
	 * Creates a DatabaseScript row
	 * @param stmt PreparedStatement
	 * @param po PersistentObject
	 * @param sysUserID long
     */
	public long create(PreparedStatement stmt, DatabaseScript po, long sysUserID) throws Exception
	{
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Stores a DatabaseScript row
	 * @param stmt PreparedStatement
	 * @param po PersistentObject
	 * @param sysUserID long
     */
	public void store(PreparedStatement stmt, DatabaseScript po, long sysUserID) throws Exception
	{
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Only "active" and "usage" can be filtered on. Any other property raises
	 * IllegalArgumentException, and a null property raises NullPointerException.
	 */
	public String getDBColumnByProperty(String property) {
		if (property.equals("active"))
			return "DATABASESCRIPT.ACTIVE";
		else if(property.equals("usage"))
			return "DATABASESCRIPT.USAGE";

		throw new IllegalArgumentException("Wrong property : " + property);
	}


    @Override
    public int executeScript(DatabaseScript script) throws ServerArchipelException{
      Connection conn = null;
      int ret = -1;
      PreparedStatement stmt = null;
       
      try{
          conn = Transaction.getConnection();
          String[] splittedScript;
          // The check is a case-insensitive substring test, so any occurrence of BEGIN sends the
          // whole text to prepareCall unsplit. The method returns 1 on success and -1 if the
          // handler returns after a failure.
          if(script.getScript().toString().toUpperCase().indexOf("BEGIN") >= 0){
              stmt = conn.prepareCall(script.getScript().toString());
              stmt.execute();
              stmt.close();
          }
          else {
              // Multi-statement text is run one piece at a time; a failing piece stops the loop,
              // and earlier pieces are not undone here.
              splittedScript = splitStatements(script.getScript().toString());
              for(int i = 0; i < splittedScript.length; i++) {
                  stmt = conn.prepareStatement(splittedScript[i]);
                  // Pieces holding only whitespace, such as the text after a trailing semicolon,
                  // are prepared but not executed.
                  if(splittedScript[i].trim().length() > 0)
                    stmt.execute();
                  stmt.close();
              }
          }
          ret = 1;
      }
      catch(Exception ex){
          ExceptionHandlerServer.handle(ex, ex.getMessage());
      }
       finally {
           DbUtils.close(stmt);
      }      
       return ret;        
    }
	
	/**
	 * Splits on semicolons outside single quotes and drops the semicolons. For example, "INSERT
	 * INTO T VALUES ('a;b'); DELETE FROM T;" gives "INSERT INTO T VALUES ('a;b')", " DELETE FROM
	 * T" and "". Each apostrophe toggles the quote state, so a doubled '' leaves it unchanged.
	 */
	private static String[] splitStatements(String text) {
		ArrayList<String> parts = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		boolean inQuote = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'')
				inQuote = !inQuote;
			if (c == ';' && !inQuote) {
				parts.add(current.toString());
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		// The text after the last semicolon is always added, even when it is empty, so the result
		// has one more element than the number of unquoted semicolons.
		parts.add(current.toString());
		return parts.toArray(new String[0]);
	}

	@Override
	public boolean validateDatabaseScript(String script) throws ServerArchipelException {
		// Null or empty text is rejected without using the connection.
		if (script == null || script.isEmpty()) 
		{
			return false;
		}
    	Connection conn = null;
    	PreparedStatement ps = null;
    	boolean ret = false;
    	try {
    		conn = Transaction.getConnection();
    		// Validation only prepares (parses) the script on the current connection; it is not
    		// executed, so nothing of it is applied.
    		ps = conn.prepareStatement (script);
    		// A true result only means the text could be prepared.
    		ret = true;
    	} catch (Exception ex) {
    		ExceptionHandlerServer.handle(ex);
    	} finally {
    		try {
    			if (ps != null) {
    				ps.close();
    			}
    		} catch (Exception ex) {
    			ExceptionHandlerServer.handle(ex);
    		}
    	}
    	return ret;
    	
    }

	@Override
	public boolean getActiveScript(long scriptID) throws ServerArchipelException {

		// The query starts with "WHERE 0 = 0" so that the condition built from sc can be appended.
		String sqlString = " SELECT Databasescript.Active  FROM Databasescript  WHERE 0 = 0 ";
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("Databasescript.Databasescript_id", 1, Long.valueOf(scriptID), 9);
		String activeResult = (String) selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc);
		// The result is true only for the value "Y"; a null value or a missing row gives false.
		return "Y".equals(activeResult);
	}

	
	private static String getSQLSelectAll()  
	{
		return " select DATABASESCRIPT_ID, CODE, USAGE, DESCRIPTION, SCRIPT, ACTIVE, EXECUTIONHISTORY,  (SELECT COUNT (0) FROM DATABASESCRIPTEXECUTION DSE WHERE DSE.DATABASESCRIPT_ID = DATABASESCRIPT.DATABASESCRIPT_ID ), "
				+ " SYSTEMUSER_ID, TIMESTAMP, FILENAMEPREFIX, FILENAMEEXTENSION, STORELOCATION, SPECIFICLOCATION "
				+ " from DATABASESCRIPT "
				+ " where 0=0";
	}

	private static String getSQLSelectOneRecord()
	{
		return " select DATABASESCRIPT_ID, CODE, USAGE, DESCRIPTION, SCRIPT, ACTIVE, EXECUTIONHISTORY, (SELECT COUNT (0) FROM DATABASESCRIPTEXECUTION DSE WHERE DSE.DATABASESCRIPT_ID = DATABASESCRIPT.DATABASESCRIPT_ID ), "
				+ " SYSTEMUSER_ID, TIMESTAMP, FILENAMEPREFIX, FILENAMEEXTENSION, STORELOCATION, SPECIFICLOCATION "
				+ " from DATABASESCRIPT "
				+ " where DATABASESCRIPT_ID = ? ";
	}

	private static String getSQLInsert()
	{
		return " insert into DATABASESCRIPT "
				+ " (DATABASESCRIPT_ID, CODE, USAGE, DESCRIPTION, SCRIPT, ACTIVE, EXECUTIONHISTORY, SYSTEMUSER_ID, TIMESTAMP, "
				+ " FILENAMEPREFIX, FILENAMEEXTENSION, STORELOCATION, SPECIFICLOCATION ) "
				+ " values ( " + getParams(13) + " )";
	}

	private static String getSQLUpdate() 
	{
		return " update DATABASESCRIPT "
				+ " set  CODE = ?, USAGE = ?, DESCRIPTION = ?, SCRIPT = ?, ACTIVE = ?, EXECUTIONHISTORY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, "
				+ " FILENAMEPREFIX = ?, FILENAMEEXTENSION = ?, STORELOCATION = ?, SPECIFICLOCATION = ? "
				+ " where DATABASESCRIPT_ID = ? ";
	}

	private static String getSQLDelete()
	{
		return " delete from DATABASESCRIPT where DATABASESCRIPT_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo()
	{
		return " select SYSTEMUSER_ID, TIMESTAMP from DATABASESCRIPT where DATABASESCRIPT_ID = ? for update ";
	}

	@Override
	public ArrayList executeInvoiceScript(DatabaseScript script,
			long invoiceHeaderID, String languageCode) throws ServerArchipelException {
		Connection conn = null;
		CallableStatement stmt = null;
		ArrayList result = null;
		 
		try{
			
			conn = Transaction.getConnection();
			// The script is called with the invoice header ID and the language code as parameters
			// 1 and 2, and three out parameters: a CLOB, an integer and a string.
			stmt = conn.prepareCall(script.getScript().toString());
			stmt.setLong(1, invoiceHeaderID);
			stmt.setString(2, languageCode);
			
			stmt.registerOutParameter(3, java.sql.Types.CLOB);
			stmt.registerOutParameter(4, java.sql.Types.INTEGER);
			stmt.registerOutParameter(5, java.sql.Types.VARCHAR);
			
			stmt.execute();
			
			// The list holds the out values in order 3, 4, 5. It stays null if the handler returns
			// after a failure.
			result = new ArrayList();
			result.add(stmt.getClob(3));
			result.add(stmt.getInt(4));
			result.add(stmt.getString(5));
		}
		catch(Exception ex){
			ExceptionHandlerServer.handle(ex, ex.getMessage());
		}
		finally {
			DbUtils.close(stmt);
		}      
		return result;        

	}
}
