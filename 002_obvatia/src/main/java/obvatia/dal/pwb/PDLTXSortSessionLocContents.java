/*
 * Maps rows of the LTXSORTSESSIONLOCCONTENTS table to LTXSortSessionLocContents objects and back.
 * The constructor builds the insert, update, delete, single-row select and locking select
 * statements once and assigns them to inherited fields. create and store both go through
 * createOrStore, whose bind order must match those statements. loadInfo and getCollection read
 * columns in the select-list order. offLoadGetLocationsForSortDeviceScan runs a session-wide join
 * that also brings in location codes, client counts and customer numbers. Errors in the list
 * queries are passed to ExceptionHandlerServer rather than thrown directly.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.LTXSortSessionLocContents;
import obvatia.bl.pwb.LTXSortSessionLocation;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegate implementation for LTXSortSessionLocContents
 */
@Repository
public final class PDLTXSortSessionLocContents extends PersistenceDelegate<LTXSortSessionLocContents>
	implements IPDLTXSortSessionLocContents
{
	/**
	 * Selects 18 columns: three location columns, then the 13 contents columns (positions 4 to
	 * 16), then the number of clients in the location (17) and the client's customer number (18).
	 * The left outer join still returns locations that have no contents row, with null contents
	 * columns. Only locations of the bound session that have itemsinlocation > 0 are returned, and
	 * callers may append extra conditions after the final predicate.
	 */
	private static final String SQL_BY_SESSION =
		 " SELECT LSSL.LTXSORTSESSIONLOCATION_ID, LSSL.ROWCODE, LSSL.POSITIONCODE"
		+ " , LSSLC.LTXSORTSESSIONLOCCONTENTS_ID, LSSLC.LTXSORTSESSIONLOCATION_ID, LSSLC.CLIENT_ID, LSSLC.CUSTOMERNAME, LSSLC.CLIENTNUMBER, LSSLC.CLIENTSEARCHNAME, LSSLC.DEPARTMENTNUMBER, LSSLC.DEPARTMENTDESCRIPTION, LSSLC.DELIVERYPOINTCODE, LSSLC.ROOM, LSSLC.CLIENTDELIVERYNOTE_ID, LSSLC.SYSTEMUSER_ID, LSSLC.TIMESTAMP"
		+ "        ,(SELECT COUNT(LSSLC2.CLIENT_ID)"
		+ "           FROM LTXSORTSESSIONLOCCONTENTS LSSLC2"
		+ "          WHERE LSSLC2.LTXSORTSESSIONLOCATION_ID ="
		+ "                LSSL.LTXSORTSESSIONLOCATION_ID),"
		+ "      (SELECT CUST.CUSTOMERNUMBER"
		+ "           FROM CLIENT CLI, CUSTOMER CUST"
		+ "          WHERE CLI.CUSTOMER_ID = CUST.CUSTOMER_ID"
		+ "            AND CLI.CLIENT_ID = LSSLC.CLIENT_ID)"
		+ "  FROM LTXSORTSESSIONLOCATION LSSL"
		+ " left outer join LTXSORTSESSIONLOCCONTENTS LSSLC on LSSLC.LTXSORTSESSIONLOCATION_ID = LSSL.LTXSORTSESSIONLOCATION_ID"
		+ " WHERE  lssl.ltxsortsession_id = ?  and lssl.itemsinlocation > 0 ";

	public PDLTXSortSessionLocContents()
	{
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Gets a ArrayList with contents for the specified selection criteria
	 * 
	 * @param criteria the criterias to be applied
	 * @return ArrayList
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<LTXSortSessionLocContents> getCollection(SelectionCriteria criteria) throws ServerArchipelException
	{
		// The connection belongs to the current Transaction, so only the result set and statement
		// are closed here.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LTXSortSessionLocContents> contents = null;
		try 
		{
			String sqlStatement = getSQLSelectAll();
			// To support SelectionCriteria...
			String sqlWhere = getSQLWhere(criteria); 
			// The base select ends in "where 0=0", so appending " AND ..." is always valid, and
			// variables are bound only when a where clause was produced.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			// Prepare statement
			stmt = con.prepareStatement(sqlStatement);
			// Bind parameters to prepared statement
			if (sqlWhere != null)
				doBindVariables(stmt, criteria);
			// Execute the query and add every read register to the result collection.
			rs = stmt.executeQuery();
			// The fetch size is only used as the initial capacity. If handle returns instead of
			// throwing on an earlier failure, contents stays null and null is returned.
			contents = new ArrayList<LTXSortSessionLocContents>(rs.getFetchSize());
			int index;
			while(rs.next()) 
			{
				// The id column is bound to Long as type, and will be used to instanciate the object.
				long id = rs.getLong(1);
				// Column 1 holds the id, which is already read, so mapping starts at column 2.
				index = 1;
				index++;
				LTXSortSessionLocContents locContents = new LTXSortSessionLocContents(id);
				locContents.setLtxSortSessionLocation(new LTXSortSessionLocation(rs.getLong(index++)));
				locContents.setClient(new Client(rs.getLong(index++)));
				locContents.setCustomerName(rs.getString(index++));
				locContents.setClientNumber(rs.getLong(index++));
				locContents.setClientSearchName(rs.getString(index++));
				locContents.setDepartmentNumber(rs.getLong(index++));
				locContents.setDepartmentDescription(rs.getString(index++));
				locContents.setDeliveryPointCode(rs.getString(index++));
				locContents.setRoom(rs.getString(index++));
				// getLong returns 0 for SQL NULL, so wasNull is what separates "no delivery note"
				// from an id of 0.
				long clientDeliveryNoteID = rs.getLong(index++);
	            if (rs.wasNull())
	            	locContents.setClientDeliveryNote(null);
	            else
	            	locContents.setClientDeliveryNote(new ClientDeliveryNote(clientDeliveryNoteID));
				// User and timestamp record the last write, as set by createOrStore.
				locContents.setSystemUserID(rs.getLong(index++));
				locContents.setTimestamp(rs.getTimestamp(index++));
				contents.add(locContents);
			}
		}
		catch(Exception e) 
		{
			// Dispatch the exception to the specialized handler
			ExceptionHandlerServer.handle(e);
		}
		finally 
		{
			try 
			{
				// Close resources
				DbUtils.close(rs, stmt);
			 }
			 catch(Exception e) 
			 {
			 	// Dispatch the exception to the specialized handler
			 	ExceptionHandlerServer.handle(e);
			 }
		}
		// Return the collection of contents
		return contents;
	}


	/**
	 * @see obvatia.dal.PersistenceDelegate#loadInfo(PreparedStatement, PersistentObject)
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, LTXSortSessionLocContents po) throws Exception
	{
		// stmt is expected to be the LOAD statement, which has one parameter, the contents id.
		LTXSortSessionLocContents locContents = po;
		ResultSet rs = null;
		try
		{
			// Set ID of contents to be read.
			stmt.setLong(1, locContents.getID());
			// Execute the query to return the contents object.
			rs = stmt.executeQuery();
			// If contents is not found then throw exception.
			if (!rs.next()) 
			{
				// The NO_DATA_FOUND vendor code lets the exception handler recognise a missing
				// row.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Starts at column 2 because the object already carries its id.
			int index = 2;
			// If contents does exist, then set its state accordingly
			locContents.setLtxSortSessionLocation(new LTXSortSessionLocation(rs.getLong(index++)));
			locContents.setClient(new Client(rs.getLong(index++)));
			locContents.setCustomerName(rs.getString(index++));
			locContents.setClientNumber(rs.getLong(index++));
			locContents.setClientSearchName(rs.getString(index++));
			locContents.setDepartmentNumber(rs.getLong(index++));
			locContents.setDepartmentDescription(rs.getString(index++));
			locContents.setDeliveryPointCode(rs.getString(index++));
			locContents.setRoom(rs.getString(index++));
			long clientDeliveryNoteID = rs.getLong(index++);
            if (rs.wasNull())
            	locContents.setClientDeliveryNote(null);
            else
            	locContents.setClientDeliveryNote(new ClientDeliveryNote(clientDeliveryNoteID));
			locContents.setSystemUserID(rs.getLong(index++));
			locContents.setTimestamp(rs.getTimestamp(index++));
		}
		finally
		{
			// Only the result set is closed; the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}


	/**
	 * @see obvatia.dal.PersistenceDelegate#loadDetails(PersistentObject)
	 */
	@Override
	public void loadDetails(LTXSortSessionLocContents po) throws ServerArchipelException
	{
	}

	/**
	 * Bind order must match getSQLInsert and getSQLUpdate. For a create, the id goes to parameter
	 * 1 and the fields to 2 to 13. For a store, the fields go to 1 to 12 and the id to 13, the
	 * where clause. Returns the new id on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
	{
		long id = 0;
		LTXSortSessionLocContents locContents = (LTXSortSessionLocContents)po;
		int index = 1;
		if (createOperation)
		{
			try
			{
				// Any failure to get the next id is replaced by an SQLException carrying a
				// localized message, so the original cause is not kept.
				id = getTableNextID(Transaction.getConnection(), "LTXSORTSESSIONLOCCONTENTS");
			}
			catch (Exception ex)
			{
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The object receives its id before the insert runs, so it keeps that id even if
			// executeUpdate later fails.
			locContents.setID(id);
			stmt.setLong(1, locContents.getID());
			index++;
		}	
		stmt.setLong(index++, locContents.getLtxSortSessionLocation().getID());
		// The location and client references must be non-null here, or a NullPointerException is
		// raised before the statement runs.
		stmt.setLong(index++, locContents.getClient().getID());
		stmt.setString(index++, locContents.getCustomerName());
		stmt.setLong(index++, locContents.getClientNumber());
		stmt.setString(index++, locContents.getClientSearchName());
		stmt.setLong(index++, locContents.getDepartmentNumber());
		stmt.setString(index++, locContents.getDepartmentDescription());
		stmt.setString(index++, locContents.getDeliveryPointCode());
		stmt.setString(index++, locContents.getRoom());
		// A missing delivery note is stored as SQL NULL, which readers turn back into null through
		// wasNull.
		if (locContents.getClientDeliveryNote() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, locContents.getClientDeliveryNote().getID());
		stmt.setLong(index++, sysUserID);
		// The row always gets the current server time, not the timestamp held by the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation)
			stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		if (!createOperation)
		{
			// Only updates are checked: zero affected rows means the id no longer exists, and this
			// is reported as NO_DATA_FOUND.
			if (rows == 0)
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}


	/**
	 * @see obvatia.dal.PersistenceDelegate#create(PreparedStatement, PersistentObject, long)
	 */
	@Override
	public long create(PreparedStatement stmt, LTXSortSessionLocContents po, long sysUserID) throws Exception
	{
		return createOrStore(stmt, po, sysUserID, true);
	}


	/**
	 * @see obvatia.dal.PersistenceDelegate#store(PreparedStatement, PersistentObject, long)
	 */
	@Override
	public void store(PreparedStatement stmt, LTXSortSessionLocContents po, long sysUserID) throws Exception
	{
		createOrStore(stmt, po, sysUserID, false);		
	}


	/**
	 * @see obvatia.dal.pwb.IPDLTXSortSessionLocContents#offLoadGetLocationsForSortDeviceScan(long)
	 */
	@Override
	public ArrayList<LTXSortSessionLocContents> offLoadGetLocationsForSortDeviceScan(long ltxSortSessionID) throws ServerArchipelException
	{
		// Without the status filter, every location of the session with items is returned, in no
		// defined order.
		return offLoadGetLocationsForSortDeviceScan(ltxSortSessionID, false);
	}

	/**
	 * @see obvatia.dal.pwb.IPDLTXSortSessionLocContents#offLoadGetLocationsForSortDeviceScan(long, boolean)
	 */
	@Override
	public ArrayList<LTXSortSessionLocContents> offLoadGetLocationsForSortDeviceScan(long ltxSortSessionID, boolean onlyAvailableStatus) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		LTXSortSessionLocContents locContents = null;
		ArrayList<LTXSortSessionLocContents> listLocations = new ArrayList<LTXSortSessionLocContents>();
		try
		{
			// With onlyAvailableStatus, locations with status 1 are excluded and results are
			// ordered by row then position. Otherwise only a space is appended.
			String sqlStatement = SQL_BY_SESSION +
				(onlyAvailableStatus ? " and LSSL.Status <> 1 ORDER BY LSSL.ROWCODE, LSSL.POSITIONCODE " : " ");
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, ltxSortSessionID);
			rs = stmt.executeQuery();
			while(rs.next())
			{
				// The -1 id is a placeholder that is overwritten when the row has contents.
				locContents = new LTXSortSessionLocContents(-1);
				int index = 1;
				locContents.setLtxSortSessionLocation(new LTXSortSessionLocation(rs.getLong(index++)));
				locContents.getLtxSortSessionLocation().setRowCode(rs.getString(index++));
				locContents.getLtxSortSessionLocation().setPositionCode(rs.getString(index++));
				// A null contents id comes from the outer join and means the location is empty.
				// Such rows are dropped, so the location data read for them is discarded.
				long id = rs.getLong(index++);
				// Skip entries without content
				if (!rs.wasNull())
				{
					locContents.setID(id);
					// Column 5 is the contents' location id, which equals column 1.
					index++; // Skip location id because we have already loaded it.
					locContents.setClient(new Client(rs.getLong(index++)));
					locContents.setCustomerName(rs.getString(index++));
					locContents.setClientNumber(rs.getLong(index++));
					locContents.setClientSearchName(rs.getString(index++));
					locContents.setDepartmentNumber(rs.getLong(index++));
					locContents.setDepartmentDescription(rs.getString(index++));
					locContents.setDeliveryPointCode(rs.getString(index++));
					locContents.setRoom(rs.getString(index++));
					long clientDeliveryNoteID = rs.getLong(index++);
		            if (rs.wasNull())
		            	locContents.setClientDeliveryNote(null);
		            else
		            	locContents.setClientDeliveryNote(new ClientDeliveryNote(clientDeliveryNoteID));
					locContents.setSystemUserID(rs.getLong(index++));
					locContents.setTimestamp(rs.getTimestamp(index++));
					// Column 17, the count of clients in the same location, is stored as the
					// client's presort number.
					locContents.getClient().setPresortNumber(rs.getInt(index++));
					// The Customer with id -1 only carries the number from column 18. When the
					// subquery finds no customer, getLong yields 0.
					locContents.getClient().setCustomer(new Customer(-1));
					locContents.getClient().getCustomer().setNumber(rs.getLong(index++));
					listLocations.add(locContents);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				DbUtils.close(rs, stmt);
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		// If the handler returns after an error, the rows mapped so far are still returned.
		return listLocations;
	}


	/**
	 * Returns the sql statement that selects with no where clause.
	 */
	private static String getSQLSelectAll()
	{
		// Column order here is what getCollection's index sequence relies on.
		return " select LTXSORTSESSIONLOCCONTENTS_ID, LTXSORTSESSIONLOCATION_ID, CLIENT_ID, CUSTOMERNAME, CLIENTNUMBER, CLIENTSEARCHNAME, DEPARTMENTNUMBER, DEPARTMENTDESCRIPTION, DELIVERYPOINTCODE, ROOM, CLIENTDELIVERYNOTE_ID, SYSTEMUSER_ID, TIMESTAMP " +
				" from LTXSORTSESSIONLOCCONTENTS " +
				" where 0=0"; /* So that SelectionCriteria can be appended correctly */
	}


	/**
	 * Returns the sql statement that selects one record with the ID propertie.
	 */
	private static String getSQLSelectOneRecord()
	{
		// Same column list as getSQLSelectAll, with the id as the single parameter used by
		// loadInfo.
		return  " select LTXSORTSESSIONLOCCONTENTS_ID, LTXSORTSESSIONLOCATION_ID, CLIENT_ID, CUSTOMERNAME, CLIENTNUMBER, CLIENTSEARCHNAME, DEPARTMENTNUMBER, DEPARTMENTDESCRIPTION, DELIVERYPOINTCODE, ROOM, CLIENTDELIVERYNOTE_ID, SYSTEMUSER_ID, TIMESTAMP " +
				" from LTXSORTSESSIONLOCCONTENTS " +
				" where LTXSORTSESSIONLOCCONTENTS_ID = ? ";
	}


	/**
	 * Returns the sql statement that inserts contents.
	 */
	private static String getSQLInsert()
	{
		// The 13 placeholders match the 13 listed columns and the create binding in createOrStore.
		return  " insert into LTXSORTSESSIONLOCCONTENTS " +
				" (LTXSORTSESSIONLOCCONTENTS_ID, LTXSORTSESSIONLOCATION_ID, CLIENT_ID, CUSTOMERNAME, CLIENTNUMBER, CLIENTSEARCHNAME, DEPARTMENTNUMBER, DEPARTMENTDESCRIPTION, DELIVERYPOINTCODE, ROOM, CLIENTDELIVERYNOTE_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
				" values ( " + getParams(13) + " )";
	}


	/**
	 * Returns the sql statement that allows to update contents
	 */
	private static String getSQLUpdate()
	{
		// Twelve set parameters followed by the id in the where clause, matching the store binding
		// in createOrStore.
		return  " update LTXSORTSESSIONLOCCONTENTS " +
				" set  LTXSORTSESSIONLOCATION_ID = ?, CLIENT_ID = ?, CUSTOMERNAME = ?, CLIENTNUMBER = ?, CLIENTSEARCHNAME = ?, DEPARTMENTNUMBER = ?, DEPARTMENTDESCRIPTION = ?, DELIVERYPOINTCODE = ?, ROOM = ?, CLIENTDELIVERYNOTE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
				" where LTXSORTSESSIONLOCCONTENTS_ID = ? ";
	}


	/**
	 * Returns the sql statement that allows to delete contents
	 */
	private static String getSQLDelete()
	{
		return " delete from LTXSORTSESSIONLOCCONTENTS where LTXSORTSESSIONLOCCONTENTS_ID = ? ";
	}


	private static String getLockAndGetUpdateInfo()
	{
		// Locks the row with for update and returns the user and timestamp last written by
		// createOrStore.
		return " select SYSTEMUSER_ID, TIMESTAMP from LTXSORTSESSIONLOCCONTENTS where LTXSORTSESSIONLOCCONTENTS_ID = ? for update ";
	}
}
