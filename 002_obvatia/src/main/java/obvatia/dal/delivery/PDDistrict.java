/*
 * Maps District objects to the DISTRICT table over JDBC as a persistence delegate. The constructor
 * hands its SQL texts to the inherited CREATE, STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO
 * fields. Reads run on the connection from Transaction.getConnection() and either build a filtered
 * list from SelectionCriteria or load one row into a given object. create and store share one
 * binder whose parameter order must match the insert and update texts, and each write stamps the
 * caller's user ID and the current time. A separate query checks the ROUTE table for rows that
 * point at a district.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.District;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDistrict extends PersistenceDelegate<District> implements IPDDistrict
{
	public PDDistrict()
	{
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<District> getCollection(SelectionCriteria sc)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<District> al = null;
		try
		{
			// The base query ends in "where 0=0", so a criteria clause can always be appended with
			// " AND " without checking for an existing WHERE; variables are bound only when that
			// clause is non-null.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);

			if (sqlWhere != null) doBindVariables(stmt, sc);

			rs = stmt.executeQuery();
			// The fetch size only sets the list's starting capacity; the list still grows as rows
			// are read.
			al = new ArrayList<District>(rs.getFetchSize());

			while (rs.next())
			{
				// Column 1 is the ID given to the constructor, so the counter moves to 2 and the
				// remaining reads follow the select order CODE, DESCRIPTION, SYSTEMUSER_ID,
				// TIMESTAMP.
				long id = rs.getLong(1);
				int i = 1;
				i++;

				District district = new District(id);
				district.setCode(rs.getString(i++));
				district.setDescription(rs.getString(i++));
				district.setSystemUserID(rs.getLong(i++));
				district.setTimestamp(rs.getTimestamp(i++));

				al.add(district);
			}
		}
		catch (Exception e)
		{
			// If the handler returns instead of throwing, the method returns null when the failure
			// came before the list was created, and otherwise the rows read so far.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, District po) throws Exception
	{
		int i = 1;
		ResultSet rs = null;
		try
		{
			District district = po;

			// stmt is expected to be the LOAD statement, whose single parameter is DISTRICT_ID.
			stmt.setLong(1, district.getID());

			rs = stmt.executeQuery();

			// A missing row is reported as an SQLException whose vendor code is NO_DATA_FOUND.
			if (!rs.next()) { throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); }
			i = 2;
			district.setCode(rs.getString(i++));
			district.setDescription(rs.getString(i++));
			district.setSystemUserID(rs.getLong(i++));
			district.setTimestamp(rs.getTimestamp(i++));
		}
		finally
		{
			if (rs != null) rs.close();
		}
	}

	@Override
	public void loadDetails(District po) throws ServerArchipelException
	{

	}

	@SuppressWarnings("resource")
    public long createOrStore(PreparedStatement stmt, PersistentObject po,
			long sysUserID, boolean createOperation) throws Exception
	{
		long id = 0;
		int i = 1;
		District district = (District) po;

		// An insert binds the new ID at position 1, which shifts the fields to 2..5; an update
		// binds them at 1..4 and the ID at 5 for the WHERE. For example, updating ID 7 binds CODE
		// at 1, DESCRIPTION at 2, SYSTEMUSER_ID at 3, TIMESTAMP at 4 and 7 at 5.
		if (createOperation)
		{
			try
			{
				id = getTableNextID(Transaction.getConnection(), "DISTRICT");
			}
			catch (Exception ex)
			{
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID")
						+ ex.getMessage());
			}
			// The ID is written back onto the object before binding, so after a create the
			// caller's object carries its new key.
			district.setID(id);
			stmt.setLong(1, district.getID());
			i++;
		}

		stmt.setString(i++, district.getCode());
		stmt.setString(i++, district.getDescription());
		// The stored user and time come from the sysUserID argument and the current clock, not
		// from values held on the object.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation) stmt.setLong(i++, po.getID());

		int rows = stmt.executeUpdate();

		// On store, zero updated rows means no row had that ID. A create never checks the count,
		// and a store returns 0.
		if (!createOperation && rows == 0) { throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); }
		return id;
	}

	@Override
	public long create(PreparedStatement stmt,
			obvatia.bl.delivery.District po, long sysUserID) throws Exception
	{
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt,
			obvatia.bl.delivery.District po, long sysUserID) throws Exception
	{
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll()
	{
		return "select DISTRICT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from DISTRICT where 0=0";
	}

	private static String getSQLSelectOneRecord()
	{
		return "select DISTRICT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from DISTRICT where DISTRICT_ID = ?";
	}

	private static String getSQLInsert()
	{
		return "insert into DISTRICT (DISTRICT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP ) values ( "
				+ getParams(5) + " )";
	}

	private static String getSQLUpdate()
	{
		return "update DISTRICT set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where DISTRICT_ID = ? ";
	}

	private static String getSQLDelete()
	{
		return "delete from DISTRICT where DISTRICT_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo()
	{
		return "select SYSTEMUSER_ID, TIMESTAMP from DISTRICT where DISTRICT_ID = ? for update ";
	}

	@Override
	public boolean isDistrictAssigntToARoute(long id) throws ServerArchipelException
	{
		// Any single ROUTE row that points at the district is enough to count it as assigned.
		String sqlStatement = "select ROUTE_ID from ROUTE where ROUTE.DISTRICT_ID = ?";
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();

			if (!rs.next()) return false;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			// If the handler returns, the answer falls back to true.
			return true;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return true;
	}

	@Override
	public String getDBColumnByProperty(String property)
	{
		String dbColumnName;
		// Only "DISTRICT_ID" maps to a column; any other property gives null, and a null property
		// makes the switch throw NullPointerException.
		switch (property)
		{
		case "DISTRICT_ID":
			dbColumnName = "DISTRICT_ID";
			break;
		default:
			dbColumnName = null;
			break;
		}
		return dbColumnName;
	}

}
