/*
 * Reads and writes delivery point opening hours in the DELIVERYPOINTOPENINGHOUR table, where each
 * row is keyed by a delivery point id plus a day id. The constructor hands the insert, update and
 * delete SQL to the PDPOChild parent, and create, store and remove bind parameters in the order
 * those strings declare. loadAll returns every row of one delivery point and uses transaction
 * cache 4 when caching is on. load, lockAndGetUpdateInfo and createOrUpdateInfoForWS look up a
 * single row by the two-part key, and getBusinessHoursForRA returns the hours as DTOs with times
 * in epoch milliseconds.
 */
package obvatia.dal.customer;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.dto.ra.BusinessHoursDTO;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDeliveryPointOpeningHour extends PDPOChild<DeliveryPointOpeningHour> implements IPDDeliveryPointOpeningHour {

	/**
	 * Single-row select by delivery point and day, shared by load and createOrUpdateInfoForWS; its
	 * columns (start, end, user, timestamp) are read by position from 1.
	 */
	private static final String LOAD = getSQLSelectOneRecord();

	public PDDeliveryPointOpeningHour() {
		// The bind order in createOrStore and remove must match these three statements.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
	}

	@Override
	public ArrayList loadAll(long parentID)
			throws ServerArchipelException {

		// Key built from the class and the parent id, e.g. parentID 42 gives "#class
		// obvatia.dal.customer.PDDeliveryPointOpeningHour#42#".
		Object cacheKey = new StringBuilder().append("#").append(PDDeliveryPointOpeningHour.class).append("#").append(parentID).append("#").toString();
		try {
            // Any failure while checking the cache is only logged, and the method falls through to
            // the database query.
            if(Transaction.isCaching() &&
            		AppServer.getCurrentTransaction().getCacheManager().getCache(4).isCached(cacheKey)) {
            	return (ArrayList) AppServer.getCurrentTransaction().getCacheManager().
            		getCache(4).get(cacheKey);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.addToLogOnly(ex.toString());
        }

		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList list = null;

		try {
			// Reads all rows of one delivery point; parentID binds the single placeholder.
			stmtLoadAll = con.prepareStatement(getSQLSelectAll());
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();

			list = new ArrayList();
			int index;
			long id;
			while (rs.next()) {
				// Column 1 is the delivery point id, and it is used as both the opening hour's id
				// and its delivery point's id.
				id = rs.getLong(1);
				index = 1;
				index++; //first column is DELIVERYPOINT_ID
				DeliveryPointOpeningHour deliverypointopeninghour = new DeliveryPointOpeningHour(id);
				deliverypointopeninghour.setDeliveryPoint(new DeliveryPoint(id));
				// DAY_ID is column 2; getLong gives 0 for SQL NULL, so wasNull is what separates a
				// null day from a day id of 0.
				long dayID=rs.getLong(index++);
				if(rs.wasNull())
					deliverypointopeninghour.setDay(null);
				else
					deliverypointopeninghour.setDay(new Day(dayID));
				// Columns 3 to 6 follow the select order: start time, end time, system user id,
				// timestamp.
				deliverypointopeninghour.setStartTime(rs.getTime(index++));
				deliverypointopeninghour.setEndTime(rs.getTime(index++));

				deliverypointopeninghour.setSystemUserID(rs.getLong(index++));
				deliverypointopeninghour.setTimestamp(rs.getTimestamp(index++));

				list.add(deliverypointopeninghour);
			}
		} catch (Exception e) {
			// Query errors go to the handler; the finally block still closes the result set and
			// statement.
			ExceptionHandlerServer.handle(e);
		} finally {
			try{
				DbUtils.close(rs);
				if(stmtLoadAll!=null) stmtLoadAll.close();
			} catch(Exception e){ ExceptionHandlerServer.handle(e); }
		}
        // The loaded list, including an empty one, is stored under the same key, so a later call
        // for this parent within caching skips the query.
        try{
            if(Transaction.isCaching())
                AppServer.getCurrentTransaction().getCacheManager().
                    getCache(4).addToCache(cacheKey, list);
        }catch (Exception ex) {
            ExceptionHandlerServer.addToLogOnly(ex.toString());
        }

		return list;
	}


	@Override
	public void load(DeliveryPointOpeningHour po) throws ServerArchipelException {

		int index = 1;
		DeliveryPointOpeningHour deliverypointopeninghour = po;

		Connection con = Transaction.getConnection();
		getSysUserID();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Both the delivery point and the day of po must be set, since their ids form the
			// lookup key.
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, deliverypointopeninghour.getDeliveryPoint().getID());
			stmt.setLong(2, deliverypointopeninghour.getDay().getID());
			rs = stmt.executeQuery();
			// A missing row is raised as a NO_DATA_FOUND SQLException so the catch below turns it
			// into NoDataFoundException.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// Index runs 1 to 4 over LOAD's columns; the key columns are not selected because po
			// already holds them.
			deliverypointopeninghour.setStartTime(rs.getTime(index++));
			deliverypointopeninghour.setEndTime(rs.getTime(index++));


			deliverypointopeninghour.setSystemUserID(rs.getLong(index++));
			deliverypointopeninghour.setTimestamp(rs.getTimestamp(index++));
		} catch (SQLException e) {
			// Only NO_DATA_FOUND becomes NoDataFoundException; any other SQL error goes to the
			// handler and po keeps whatever fields were set before the error.
			if (e.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND)
				throw new NoDataFoundException("\n" + getResourceBundle().getString("msgDatabaseError") + " " + e.getErrorCode() + ".", e.getMessage());
			else {
                ExceptionHandlerServer.handle(e);
                return;
            }
		} finally {
			DbUtils.close(rs, stmt);
		}
	}


	// Insert binds the key columns first, update binds them last (in the where clause).
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po,
			long sysUserID, boolean createOperation) throws SQLException {

		// No generated key is read, so the returned id stays 0 for both insert and update.
		long id = 0L;
		DeliveryPointOpeningHour deliverypointopeninghour = (DeliveryPointOpeningHour) po;

		int index = 1, rows = 0;
		// Insert binds 1 parent, 2 day, 3 start, 4 end, 5 user, 6 timestamp; update binds 1 start,
		// 2 end, 3 user, 4 timestamp, 5 parent, 6 day.
		if (createOperation) {
			stmt.setLong(index++, parentID);
			stmt.setLong(index++, deliverypointopeninghour.getDay().getID());
		}

		stmt.setTime(index++, deliverypointopeninghour.getStartTime());
		stmt.setTime(index++, deliverypointopeninghour.getEndTime());

		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the current server time, not the one held by po.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation) {
			stmt.setLong(index++, parentID);
			stmt.setLong(index++, deliverypointopeninghour.getDay().getID());
		}

		rows = stmt.executeUpdate();

		// An update that matches no row is reported as NO_DATA_FOUND; an insert's row count is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		return id;
	}


	@Override
	public long create(PreparedStatement stmt, long parentID, DeliveryPointOpeningHour po,
			long sysUserID) throws SQLException {

		return createOrStore(stmt, parentID, po, sysUserID, true);
	}


	@Override
	public void store(PreparedStatement stmt, long parentID, DeliveryPointOpeningHour po,
			long sysUserID) throws SQLException {

		createOrStore(stmt, parentID, po, sysUserID, false);
	}


	@Override
	public long getParentID(PersistentObject po) {

		DeliveryPointOpeningHour deliverypointopeninghour = (DeliveryPointOpeningHour) po;

		// The delivery point id serves as the parent id that createOrStore and remove bind.
		return deliverypointopeninghour.getDeliveryPoint().getID();
	}


	@Override
	public String getErrorMessage(PersistentObject po) {

		DeliveryPointOpeningHour deliverypointopeninghour = (DeliveryPointOpeningHour) po;

		return "formatted message here";
	}


	private static String getSQLSelectAll() {

		// Column order here is what loadAll reads by position.
		return "select DELIVERYPOINT_ID, DAY_ID, STARTTIME, ENDTIME, SYSTEMUSER_ID, TIMESTAMP " +
			"from DELIVERYPOINTOPENINGHOUR where DELIVERYPOINT_ID=? " +
			"";
	}


	private static String getSQLSelectOneRecord() {

		return "select STARTTIME, ENDTIME, SYSTEMUSER_ID, TIMESTAMP " +
			"from DELIVERYPOINTOPENINGHOUR where DELIVERYPOINT_ID = ? AND DAY_ID = ? " +
			"";
	}


	private static String getSQLInsert() {

		return "insert into DELIVERYPOINTOPENINGHOUR (DELIVERYPOINT_ID, DAY_ID, STARTTIME, ENDTIME, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(6) + " )";
	}


	private static String getSQLUpdate() {

		// The key columns sit in the where clause and so are bound last.
		return "update DELIVERYPOINTOPENINGHOUR set STARTTIME = ?, ENDTIME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where DELIVERYPOINT_ID = ? AND DAY_ID = ? ";
	}


	private static String getSQLDelete() {

		return "delete from DELIVERYPOINTOPENINGHOUR where DELIVERYPOINT_ID = ? AND DAY_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo(){
		// Selects the row's audit columns and locks the row with for update.
		return "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYPOINTOPENINGHOUR where DELIVERYPOINT_ID = ? AND DAY_ID = ? for update ";
	}

@Override

    protected void remove(PreparedStatement stmt, long parentID,
            DeliveryPointOpeningHour po) throws SQLException {

        // Binds the caller's parent id and the day id in the order of the delete's where clause.
        stmt.setLong(1, parentID);
        stmt.setLong(2, po.getDay().getID());

        int result = stmt.executeUpdate();

        // Deleting nothing is reported as NO_DATA_FOUND.
        if(result < 1) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

    }

	@Override
	public POUpdateInfo lockAndGetUpdateInfo(DeliveryPointOpeningHour obj) throws ServerArchipelException {
		// LOCK_AND_GET_UPD_INFO is not declared here; without it the method fails at once.
		if(LOCK_AND_GET_UPD_INFO==null)
			throw new ServerArchipelException("Stored procedure LOCK_AND_GET_UPD_INFO not specified in " + getClass().getName(), null);
		DeliveryPointOpeningHour deliverypointopeninghour = obj;

		Connection  conn = null;
	    PreparedStatement stmt = null;
	    ResultSet rs = null;

	    long sysUserID = 0L;


	    try  {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO);

			// The key comes from obj's own delivery point and day rather than from a parent id
			// argument.
			stmt.setLong(1, deliverypointopeninghour.getDeliveryPoint().getID());
			stmt.setLong(2, deliverypointopeninghour.getDay().getID());
			rs = stmt.executeQuery();

			// Returns the row's system user id and timestamp; a missing row is raised as
			// NO_DATA_FOUND and passed to the handler, after which null is returned.
			if(rs.next())
			    return new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
			else
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	    } catch(Exception ex) {
	        ExceptionHandlerServer.handle(ex);
	        return null;
	    } finally {
	    	DbUtils.close(rs, stmt);
	    }
	}

    // Updates the existing row for this delivery point and day, or creates it when none exists.
    @Override
    public void createOrUpdateInfoForWS(DeliveryPointOpeningHour deliverypointopeninghour, Time openingHours, Time closingHours)
    throws ServerArchipelException {
    	int index = 1;

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The acting user's id and one timestamp are applied on both the update path and the
		// create path.
		long sysUserID = this.getSession().getSysUserProfile().getID();
		java.sql.Timestamp timeStamp = new java.sql.Timestamp(System.currentTimeMillis());

		try {
			// LOAD is run only to test whether the row exists; its selected columns are not read.
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, deliverypointopeninghour.getDeliveryPoint().getID());
			stmt.setLong(2, deliverypointopeninghour.getDay().getID());
			rs = stmt.executeQuery();

            if (!rs.next()) {
                // A missing row jumps to the catch block, which creates the row instead of
                // updating it.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            deliverypointopeninghour.setStartTime(openingHours);
            deliverypointopeninghour.setEndTime(closingHours);

			deliverypointopeninghour.setSystemUserID(sysUserID);
			deliverypointopeninghour.setTimestamp(timeStamp);

            // Calls the one-argument store of the parent class, not the four-argument store of
            // this class.
            this.store(deliverypointopeninghour);
		} catch (SQLException e) {
			// Only NO_DATA_FOUND leads to create; the same new times, user and timestamp are set
			// again before the insert.
			if (e.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
				try {
					deliverypointopeninghour.setStartTime(openingHours);
		            deliverypointopeninghour.setEndTime(closingHours);

					deliverypointopeninghour.setSystemUserID(sysUserID);
					deliverypointopeninghour.setTimestamp(timeStamp);
		            this.create(deliverypointopeninghour);
		            return;
		        } catch (Exception ex) {
                    ExceptionHandlerServer.handle(ex);
                    return;
		        }
            }
            // Other SQL errors go to the handler and nothing is written.
            ExceptionHandlerServer.handle(e);
            return;
        } catch (Exception exe) {
            ExceptionHandlerServer.handle(exe);
            return;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


	@Override
	public List<BusinessHoursDTO> getBusinessHoursForRA(long deliveryPointID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<BusinessHoursDTO> result = new ArrayList<BusinessHoursDTO>();
		try {
			// Matches rows of the given delivery point or of any delivery point of the customer,
			// ordered by delivery point then day; the join drops opening hours whose delivery
			// point has no DELIVERYPOINT row.
			stmt = con.prepareStatement("select H.DELIVERYPOINT_ID, H.DAY_ID, H.STARTTIME, H.ENDTIME "
					+ "from DELIVERYPOINTOPENINGHOUR H, DELIVERYPOINT DP "
					+ "where DP.DELIVERYPOINT_ID = H.DELIVERYPOINT_ID and (H.DELIVERYPOINT_ID = ? or DP.CUSTOMER_ID = ?) "
					+ "order by H.DELIVERYPOINT_ID, H.DAY_ID");
			stmt.setLong(1, deliveryPointID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessHoursDTO dto = new BusinessHoursDTO();
				dto.setDeliveryPointID(rs.getLong(1));
				dto.setDayID(rs.getLong(2));
				// Start and end are read as timestamps and passed on as epoch milliseconds, while
				// a null time stays null.
				Timestamp start = rs.getTimestamp(3);
				Timestamp end = rs.getTimestamp(4);
				dto.setStartTime(start == null ? null : Long.valueOf(start.getTime()));
				dto.setEndTime(end == null ? null : Long.valueOf(end.getTime()));
				result.add(dto);
			}
		} catch (SQLException e) {
			// On an SQL error the handler is called and, if it returns, the rows collected so far
			// are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// An empty list means no matching rows.
		return result;
	}
}
