/*
 * Persists the links between stock count schedules and mobile devices as rows of STOCKCOUNTDEVICE,
 * each keyed by the pair of schedule ID and device ID. The constructor passes insert, update and
 * delete SQL to the PDPOSequence superclass and sets the single-row load and row-lock queries. The
 * overrides below bind parameters in the order each of those texts declares. The parent ID they
 * receive is the schedule ID, which getParentID reads from the object. loadAll reads every device
 * row for one schedule and loads each device's own details.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.delivery.StockCountScheduleMobileDevice;
import obvatia.bl.garment.MobileDevice;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOSequence;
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
public class PDStockCountScheduleMobileDevice extends PDPOSequence<StockCountScheduleMobileDevice> implements IPDStockCountScheduleMobileDevice {

    public PDStockCountScheduleMobileDevice() {
        // The update text lists SYSTEMUSER_ID and TIMESTAMP before the two key columns, so store
        // binds in a different order from create.
        super(" insert into STOCKCOUNTDEVICE (STOCKCOUNTSCHEDULE_ID, MOBILEDEVICE_ID, SYSTEMUSER_ID, " +
                "TIMESTAMP ) values"
                + " ( " + getParams(4) + " )",
                " update STOCKCOUNTDEVICE set  SYSTEMUSER_ID=?, TIMESTAMP=? " +
                        "where STOCKCOUNTSCHEDULE_ID=? and MOBILEDEVICE_ID=? ",
                " delete from STOCKCOUNTDEVICE where STOCKCOUNTSCHEDULE_ID=? and MOBILEDEVICE_ID=? ");
        LOAD = "select STOCKCOUNTSCHEDULE_ID, MOBILEDEVICE_ID, SYSTEMUSER_ID, " +
                " TIMESTAMP from STOCKCOUNTDEVICE where STOCKCOUNTSCHEDULE_ID=? and MOBILEDEVICE_ID=?";
        // Selects the same row as LOAD but with FOR UPDATE, so the matching STOCKCOUNTDEVICE row
        // is locked for the rest of the transaction.
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    @Override
    protected void store(PreparedStatement stmt, long parentID, StockCountScheduleMobileDevice obj, long sysUserID)
            throws SQLException {
        StockCountScheduleMobileDevice sc = (StockCountScheduleMobileDevice) obj;
        // Follows the update text: user and current time fill the SET part, then schedule ID
        // (parentID) and device ID fill the WHERE key.
        stmt.setLong(1, sysUserID);
        stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(3, parentID);
        stmt.setLong(4, sc.getDevice().getID());

        int rows = stmt.executeUpdate(); // update
        // Zero updated rows means no row exists for this schedule and device pair. It is raised as
        // an SQLException whose vendor code is NO_DATA_FOUND.
        if (rows == 0) {
            throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }

    @Override
    protected long create(PreparedStatement stmt, long parentID, StockCountScheduleMobileDevice obj,
            long sysUserID) throws SQLException {
        StockCountScheduleMobileDevice sc = (StockCountScheduleMobileDevice) obj;
        stmt.setLong(1, parentID);
        stmt.setLong(2, sc.getDevice().getID());
        stmt.setLong(3, sysUserID);
        stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));

        stmt.execute();
        // The insert has no generated key, so the schedule ID is returned as the result.
        return parentID;
    }
    /**
     * Filters on the schedule alone, so it returns one row per device linked to that schedule.
     */
    private final String LOAD_ALL = "select STOCKCOUNTSCHEDULE_ID, MOBILEDEVICE_ID, SYSTEMUSER_ID, " +
            " TIMESTAMP from STOCKCOUNTDEVICE where stockcountschedule_id = ? ";

    @Override
    public void loadInfo(PreparedStatement stmt, StockCountScheduleMobileDevice obj)
            throws Exception {
        ResultSet rs = null;
        try {
            StockCountScheduleMobileDevice sc = (StockCountScheduleMobileDevice) obj;
            // The object must already hold both its schedule and its device, because the lookup
            // key is read from them.
            stmt.setLong(1, sc.getStockCountSchedule().getID());
            stmt.setLong(2, sc.getDevice().getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Replaces the schedule and device with new objects that carry only the IDs read
                // from the row.
                sc.setStockCountSchedule(new StockCountSchedule(rs.getLong(1)));
                sc.setDevice(new MobileDevice(rs.getLong(2)));
                sc.setSystemUserID(rs.getLong(3));
                sc.setTimestamp(rs.getTimestamp(4));
            } else {
                throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        throw new UnsupportedOperationException("Method PDStockCountScheduleDept.getCollection not implemented yet");
    }

    @Override
    public ArrayList getAllStockCountScheduleDevices(long stockCountScheduleID) throws ServerArchipelException {
        return loadAll(stockCountScheduleID);
    }

    @Override
    protected long getParentID(PersistentObject po) {
        StockCountScheduleMobileDevice scsd = (StockCountScheduleMobileDevice) po;
        return scsd.getStockCountSchedule().getID();
    }

    public int getMaxSequenceNumber(PersistentObject po) throws ServerArchipelException {
        return 0;
    }

    @Override
    protected String getErrorMessage(PersistentObject po) {
        StockCountScheduleMobileDevice scsd = (StockCountScheduleMobileDevice) po;
        // Builds the text from the bundle entry followed by the object's own string form.
        return getResourceBundle().getString("Stock_count_schedule") + scsd + " cannot be saved. ";
    }

    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        try {
            stmtLoadAll = con.prepareStatement(LOAD_ALL);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            ArrayList objectList = new ArrayList();
            while (rs.next()) {
                // Uses parentID instead of column 1, because the WHERE clause makes the two equal
                // for every row.
                StockCountScheduleMobileDevice scsd = new StockCountScheduleMobileDevice(parentID);
                scsd.setStockCountSchedule(new StockCountSchedule(parentID));
                scsd.setDevice(new MobileDevice(rs.getLong(2)));
                scsd.setSystemUserID(rs.getLong(3));
                scsd.setTimestamp(rs.getTimestamp(4));
                // Fills in the device's details from its ID before the link is added to the list.
                genericLoadInfo(scsd.getDevice());
                objectList.add(scsd);
            }
            return objectList;
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            // If the handler returns rather than throws, the caller receives null, not an empty
            // list.
            return null;
        } finally {
            try {
                DbUtils.close(rs);
                // Only the result set and the statement are closed here; the connection from
                // Transaction is left open.
                if (stmtLoadAll != null) stmtLoadAll.close();
            } catch (SQLException sqle) {
                ExceptionHandlerServer.handle(sqle);
            }
        }
    }

    @Override
    protected void remove(PreparedStatement stmt, long parentID, StockCountScheduleMobileDevice po)
            throws SQLException {
        StockCountScheduleMobileDevice scsd = (StockCountScheduleMobileDevice) po;
        // Binds schedule ID and then device ID, matching the WHERE clause of the delete text.
        stmt.setLong(1, parentID);
        stmt.setLong(2, scsd.getDevice().getID());

        int result = stmt.executeUpdate();
        // No deleted row means the pair was not found, which is reported with the same
        // NO_DATA_FOUND code as store.
        if (result < 1) {
            throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }

    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP from STOCKCOUNTDEVICE" +
                " where STOCKCOUNTSCHEDULE_ID=? and MOBILEDEVICE_ID=? for update ";
    }
}
