/*
 * Maps sort batch records between the SORTBATCH table and SortBatch objects, and runs the
 * batch-level queries and status updates that the delivery logic needs. The constructor stores the
 * insert, update, delete, single-row select and lock statements in the inherited fields of
 * PersistenceDelegate, which then calls back into loadInfo, create and store with statements
 * prepared from them. getCollection builds its own list query and reads each row, making extra
 * lookups per row for the customer summary and the day. Every method takes its connection from
 * Transaction.getConnection(), so all work runs inside the caller's current transaction, and SQL
 * errors are handed to ExceptionHandlerServer.handle.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.delivery.SortBatch;
import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDSortBatch extends PersistenceDelegate<SortBatch> implements IPDSortBatch {
    /**
     * Fills the inherited statement fields once per instance. The bind order in createOrStore and
     * the column order in loadInfo both depend on the column lists built here, so a column added
     * to one must be added to the others in the same position.
     */
    public PDSortBatch() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Lists sort batches that match the criteria, ordered by batch date, batch number and id. For
     * each row it makes one getCustomerSelection query and, when the day is set, one
     * genericLoadInfo call, so a list of N batches costs up to 2N extra round trips.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement = getSQLSelectAll();

            // A CUSTOMER condition becomes an EXISTS subquery on SORTBATCHCONTENTS and is then
            // removed from sc, so the generic WHERE builder never sees it; getDBColumnByProperty
            // has no mapping for CUSTOMER. The caller's criteria object is changed by this
            // removal. The condition value must be a Long, or the cast throws ClassCastException.
            SelectionCriteria.ConditionObject co = sc.getConditionForField("CUSTOMER");
            if (co != null) {
                long customerID = ((Long) co.value).longValue();
                sqlStatement = sqlStatement.concat(" AND EXISTS (SELECT 1\n          FROM SORTBATCHCONTENTS SC\n         WHERE SC.CUSTOMER_ID = " + customerID + "\n           AND SC.SORTBATCH_ID = S.SORTBATCH_ID)\n");
                sc.removeCondition(co);
            }

            // The base query ends in "where 0=0", so each later condition can be appended with a
            // leading AND whether or not anything came before it.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            sqlStatement = sqlStatement + " ORDER BY S.BATCHDATE, S.BATCHNUMBER, S.SORTBATCH_ID ";

            // Variables are bound only when getSQLWhere returned a clause, because the customer id
            // is written into the SQL text and is not a bind variable.
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            // The fetch size is only an initial capacity hint for the list; a value of zero still
            // works, because the list grows as rows are added.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                SortBatch sortbatch = null;

                // Column 1 is the id, used to build the object, so reading starts at column 2. The
                // index must follow the select list of getSQLSelectAll exactly: 2 status through
                // 17 timestamp, 18 last scan, 19 color, 20 definition id, 21 wearer count.
                long id = rs.getLong(1);
                int index = 1;
                index++;
                sortbatch = new SortBatch(id);

                sortbatch.setStatus(rs.getInt(index++));

                sortbatch.setBatchDate(rs.getDate(index++));
                // getLong returns 0 for SQL NULL, so wasNull tells a missing plant apart from an
                // id of 0. The day, the definition and the three timestamps below are read the
                // same way.
                long plantID = rs.getLong(index++);
                if (rs.wasNull()) {
                    sortbatch.setPlant(null);
                } else {
                    sortbatch.setPlant(new Plant(plantID));
                }
                long dayID = rs.getLong(index++);
                if (rs.wasNull()) {
                    sortbatch.setDay(null);
                } else {
                    // Unlike loadInfo, the list fills the day completely through genericLoadInfo.
                    Day day = new Day(dayID);
                    genericLoadInfo(day);
                    sortbatch.setDay(day);
                }
                sortbatch.setBatchNumber(rs.getLong(index++));
                sortbatch.setDescription(rs.getString(index++));
                // The flag columns hold "Y" or "N". Only "Y" maps to true.
                sortbatch.setSharedBufferRail(rs.getString(index++).equals("Y"));
                sortbatch.setByPasssorting(rs.getString(index++).equals("Y"));
                sortbatch.setNumberOfGarmentsTotal(rs.getLong(index++));
                sortbatch.setNumberOfGarmentsNoInscan(rs.getLong(index++));
                sortbatch.setNumberOfGarmentsInscan(rs.getLong(index++));

                Timestamp time = rs.getTimestamp(index++);
                if (rs.wasNull()) {
                    sortbatch.setExportTime(null);
                } else {
                    sortbatch.setExportTime(time);
                }
                time = rs.getTimestamp(index++);
                if (rs.wasNull()) {
                    sortbatch.setClosingTime(null);
                } else {
                    sortbatch.setClosingTime(time);
                }
                time = rs.getTimestamp(index++);
                if (rs.wasNull()) {
                    sortbatch.setOutscanTime(null);
                } else {
                    sortbatch.setOutscanTime(time);
                }
                sortbatch.setSystemUserID(rs.getLong(index++));
                sortbatch.setTimestamp(rs.getTimestamp(index++));
                // Column 18 is the latest lastscantime over the batch's contents and is NULL when
                // the batch has no contents.
                sortbatch.setMaxLastScanDateTime(rs.getTimestamp(index++));
		// This uses the batch id, not a column, so index is not advanced and column 19 is still
		// the next one to read.
		sortbatch.setMultipleCustomer(getCustomerSelection(id));
		sortbatch.setColor(rs.getString(index++));
                long idSortBatchDef = rs.getLong(index++);
                if (!rs.wasNull()) {
                    sortbatch.setSortBatchDefinition(new SortBatchDefinition(idSortBatchDef));
                }

                // The shown garment count is inscan plus no-inscan. The percentage divides it by
                // inscan plus total. For example, inscan 30, no-inscan 10 and total 60 give 40
                // garments and 40 * 100.0 / 90 ≈ 44.4.
                long numbergarments = sortbatch.getNumberOfGarmentsInscan() +
				      sortbatch.getNumberOfGarmentsNoInscan();
                sortbatch.setNumberOfGarments(numbergarments);
                // The zero check keeps the division from producing NaN or Infinity when both
                // counts are 0; the percentage is then 0.
                if (sortbatch.getNumberOfGarmentsInscan() + sortbatch.getNumberOfGarmentsTotal() != 0) {
                    sortbatch.setPercentage(numbergarments * 100.0 / (sortbatch.getNumberOfGarmentsInscan() + sortbatch.getNumberOfGarmentsTotal()));
                } else {
                    sortbatch.setPercentage(0);
                }

                // Column 21 is the count of distinct wearers in the batch's contents, read last
                // because it ends the select list.
                sortbatch.setNoOfDistinctWearers(rs.getInt(index++));
                al.add(sortbatch);
            }
            return al;
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Separate select-statement to search for multiple customers for this batch.
     * If there are multiple customers, the localized "Multiple" text between angle brackets is returned.
     * If there is only one customer, its customer number will be returned.
     **/
    public String getCustomerSelection(long batchID) throws ServerArchipelException {
	// This reads one row at a time and stops at the second. No customers gives an empty string,
	// one customer gives its CUSTOMERNUMBER, and two or more give the bracketed localized text.
	// The empty-string check is what tells the first row from the second.
	Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
	// The localized text is looked up on every call, before the query runs, even when only one
	// customer is found.
	String multiple = "<" + getResourceBundle().getString("Multiple") + ">";
	String custname = "";
        try {
            String sqlStatement  = "SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER " +
				   "FROM CUSTOMER C " +
				   "WHERE EXISTS (SELECT 1 FROM SORTBATCHCONTENTS S " +
				                "WHERE S.CUSTOMER_ID = C.CUSTOMER_ID AND S.SORTBATCH_ID = ?) ";
	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1,batchID);
	    rs = stmt.executeQuery();
	    while (rs.next()) {
		if (!custname.equals(""))
		    return multiple;
		custname = rs.getString(2);
	    }
	    return custname;
	}catch (Exception e) {
	    ExceptionHandlerServer.handle(e);
	    return custname;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public void loadInfo(PreparedStatement stmt, SortBatch po) throws Exception {
        int index = 1;
        ResultSet rs = null;
        try {
            SortBatch sortbatch = (SortBatch) po;
            stmt.setLong(1, sortbatch.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // Column 1 is the id that was just bound, so reading starts at column 2.
            index = 2;
            sortbatch.setStatus(rs.getInt(index++));
            sortbatch.setBatchDate(rs.getDate(index++));
            long plantID = rs.getLong(index++);
            if (rs.wasNull()) {
                sortbatch.setPlant(null);
            } else {
                sortbatch.setPlant(new Plant(plantID));
            }
            long dayID = rs.getLong(index++);
            if (rs.wasNull()) {
                sortbatch.setDay(null);
            } else {
                Day day = new Day(dayID);
                // Do NOT load complete data for day
                sortbatch.setDay(day);
            }
            sortbatch.setBatchNumber(rs.getLong(index++));
            sortbatch.setDescription(rs.getString(index++));
            sortbatch.setSharedBufferRail(rs.getString(index++).equals("Y"));
            sortbatch.setByPasssorting(rs.getString(index++).equals("Y"));
            sortbatch.setNumberOfGarmentsTotal(rs.getLong(index++));
            sortbatch.setNumberOfGarmentsNoInscan(rs.getLong(index++));
            sortbatch.setNumberOfGarmentsInscan(rs.getLong(index++));
            // getTimestamp already returns null for SQL NULL, so these three times need no wasNull
            // check.
            sortbatch.setExportTime(rs.getTimestamp(index++));
            sortbatch.setClosingTime(rs.getTimestamp(index++));
            sortbatch.setOutscanTime(rs.getTimestamp(index++));
            sortbatch.setSystemUserID(rs.getLong(index++));
            sortbatch.setTimestamp(rs.getTimestamp(index++));
	    sortbatch.setColor(rs.getString(index++));
	    long idSortBatchDef = rs.getLong(index++);
	    if (!rs.wasNull()) 
		sortbatch.setSortBatchDefinition(new SortBatchDefinition(idSortBatchDef));
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Binds all SortBatch fields to the insert or update statement and runs it. For a create it
     * takes a new id from getTableNextID, sets it on the object, binds it as parameter 1 and
     * returns it. For a store it binds the id last, for the WHERE clause, and returns 0. The
     * timestamp is always the current time and the user is the sysUserID argument, not a value
     * stored on the object.
     */
    public long createOrStore(PreparedStatement stmt, SortBatch po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        SortBatch sortbatch = (SortBatch) po;
	
        if (createOperation) {
            // Any failure while getting the next id is rethrown as a SQLException with a localized
            // message, and the original exception is dropped.
            try {
                id = getTableNextID(Transaction.getConnection(), "SORTBATCH");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            sortbatch.setID(id);
            stmt.setLong(1, sortbatch.getID());
            // After the id, the field values start at parameter 2 for an insert; for an update
            // they start at parameter 1, with 18 values followed by the id as parameter 19.
            index++;
        }
        // The order of these calls must match the column order of getSQLInsert and the SET order
        // of getSQLUpdate.
        stmt.setInt(index++, sortbatch.getStatus());
        stmt.setDate(index++, sortbatch.getBatchDate());
        if (sortbatch.getPlant() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, sortbatch.getPlant().getID());
        }
        if (sortbatch.getDay() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, sortbatch.getDay().getID());
        }
        stmt.setLong(index++, sortbatch.getBatchNumber());
        stmt.setString(index++, sortbatch.getDescription());
        stmt.setString(index++, sortbatch.isSharedBufferRail() ? "Y" : "N");
        stmt.setString(index++, sortbatch.isByPasssorting() ? "Y" : "N");
        stmt.setLong(index++, sortbatch.getNumberOfGarmentsTotal());
        stmt.setLong(index++, sortbatch.getNumberOfGarmentsNoInscan());
        stmt.setLong(index++, sortbatch.getNumberOfGarmentsInscan());
        if (sortbatch.getExportTime() == null) {
            // The time columns are bound as NULL with type DATE when unset, and as a Timestamp
            // otherwise.
            stmt.setNull(index++, java.sql.Types.DATE);
        } else {
            stmt.setTimestamp(index++, sortbatch.getExportTime());
        }
        if (sortbatch.getClosingTime() == null) {
            stmt.setNull(index++, java.sql.Types.DATE);
        } else {
            stmt.setTimestamp(index++, sortbatch.getClosingTime());
        }
        if (sortbatch.getOutscanTime() == null) {
            stmt.setNull(index++, java.sql.Types.DATE);
        } else {
            stmt.setTimestamp(index++, sortbatch.getOutscanTime());
        }
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
	stmt.setString(index++, sortbatch.getColor());
        if (sortbatch.getSortBatchDefinition() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, sortbatch.getSortBatchDefinition().getID());
        }
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }

        int rows = stmt.executeUpdate();
        // An update that touches no row means the batch no longer exists, so it is raised as
        // NO_DATA_FOUND. An insert is not checked this way.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return (id);
    }

    @Override
    public long create(PreparedStatement stmt, SortBatch po, long sysUserID) throws Exception {
        return (createOrStore(stmt, po, sysUserID, true));
    }

    @Override
    public void store(PreparedStatement stmt, SortBatch po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    // Private static routine to get the SQL Statement used for the getCollection method
    private static String getSQLSelectAll() {
        // The two scalar subqueries add the latest scan time and the distinct wearer count for
        // each batch. COLOR and SORTBATCHDEFINITION_ID have no alias, because only SORTBATCH is in
        // the FROM clause.
        return
                "select S.SORTBATCH_ID, " +
                "S.STATUS, " +
                "S.BATCHDATE, " +
                "S.PLANT_ID, " +
                "S.DAY_ID, " +
                "S.BATCHNUMBER, " +
                "S.DESCRIPTION, " +
                "S.SHAREBUFFERRAIL, " +
                "S.BYPASSSORTING, " +
                "S.NUMBEROFGARMENTSTOTAL, " +
                "S.NUMBEROFGARMENTSNOINSCAN, " +
                "S.NUMBEROFGARMENTSINSCAN, " +
                "S.EXPORTTIME, " +
                "S.CLOSINGTIME, " +
                "S.OUTSCANTIME, " +
                "S.SYSTEMUSER_ID, " +
                "S.TIMESTAMP, " +
                " (select max(c.lastscantime) from sortbatchcontents c where c .sortbatch_id = s.sortbatch_id ) , " +
                "COLOR, " +
                "SORTBATCHDEFINITION_ID, " +
                "(select count(distinct sbc.wearer_id) from sortbatchcontents sbc where sbc.sortbatch_id = s.sortbatch_id) " +
                "from SORTBATCH  S where 0=0 ";

    }

    // Private static routine to get the SQL Statement used for the load method
    private static String getSQLSelectOneRecord() {
        return "select SORTBATCH_ID, " +
                "STATUS, " +
                "BATCHDATE, " +
                "PLANT_ID, " +
                "DAY_ID, " +
                "BATCHNUMBER, " +
                "DESCRIPTION, " +
                "SHAREBUFFERRAIL, " +
                "BYPASSSORTING, " +
                "NUMBEROFGARMENTSTOTAL, " +
                "NUMBEROFGARMENTSNOINSCAN, " +
                "NUMBEROFGARMENTSINSCAN, " +
                "EXPORTTIME, " +
                "CLOSINGTIME, " +
                "OUTSCANTIME, " +
                "SYSTEMUSER_ID, " +
                "TIMESTAMP, " +
                "COLOR, " +
                "SORTBATCHDEFINITION_ID " +
                "  from SORTBATCH where SORTBATCH_ID = ?";
    }

    // Private static routine to get the SQL Statement used for the create method
    private static String getSQLInsert() {
        // The 19 placeholders match the 19 listed columns, starting with SORTBATCH_ID.
        return "insert into SORTBATCH " +
                "(SORTBATCH_ID, " +
                "STATUS, " +
                "BATCHDATE, " +
                "PLANT_ID, " +
                "DAY_ID, " +
                "BATCHNUMBER, " +
                "DESCRIPTION, " +
                "SHAREBUFFERRAIL, " +
                "BYPASSSORTING, " +
                "NUMBEROFGARMENTSTOTAL, " +
                "NUMBEROFGARMENTSNOINSCAN, " +
                "NUMBEROFGARMENTSINSCAN, " +
                "EXPORTTIME, " +
                "CLOSINGTIME, " +
                "OUTSCANTIME, " +
                "SYSTEMUSER_ID, " +
                "TIMESTAMP, " +
                "COLOR, " +
                "SORTBATCHDEFINITION_ID " +
                "  ) " +
                "values " +
                "( " + getParams(19) + " )";
    }

    // Private static routine to get the SQL Statement used for the store method
    private static String getSQLUpdate() {
        // The 18 SET placeholders are followed by the id placeholder in the WHERE clause, which
        // makes 19 in all.
        return "update SORTBATCH set " +
                "STATUS = ?, " +
                "BATCHDATE = ?, " +
                "PLANT_ID = ?, " +
                "DAY_ID = ?, " +
                "BATCHNUMBER = ?, " +
                "DESCRIPTION = ?, " +
                "SHAREBUFFERRAIL = ?, " +
                "BYPASSSORTING = ?, " +
                "NUMBEROFGARMENTSTOTAL = ?, " +
                "NUMBEROFGARMENTSNOINSCAN = ?, " +
                "NUMBEROFGARMENTSINSCAN = ?, " +
                "EXPORTTIME = ?, " +
                "CLOSINGTIME = ?, " +
                "OUTSCANTIME = ?, " +
                "SYSTEMUSER_ID = ?, " +
                "TIMESTAMP = ? " +
		", color = ?" +
		", sortBatchDefinition_id = ? " +
                " where SORTBATCH_ID = ? ";
    }

    // Private static routine to get the SQL Statement used for the remove method
    private static String getSQLDelete() {
        return "delete from SORTBATCH where SORTBATCH_ID = ? ";
    }

    // Private static routine to get the SQL Statement used to lock a record and read its update info
    private static String getLockAndGetUpdateInfo() {
        // FOR UPDATE locks the row until the current transaction ends, while the last user and
        // timestamp are read.
        return "select SYSTEMUSER_ID, TIMESTAMP from SORTBATCH where SORTBATCH_ID = ? for update ";
    }

    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("PLANT"))
            return "S.PLANT_ID";
        else if (property.equals("DAY"))
            return "S.DAY_ID";
        else if (property.equals("BATCHNUMBER"))
            return "S.BATCHNUMBER";
        else if (property.equals("DESCRIPTION"))
            return "S.DESCRIPTION";
        else if (property.equals("SHAREDBUFFERRAIL"))
            return "S.SHAREBUFFERRAIL";
        else if (property.equals("BYPASSSORTING"))
            return "S.BYPASSSORTING";
        else if (property.equals("STATUS"))
            return "S.STATUS";
        else if (property.equals("BATCHDATE"))
            return "S.BATCHDATE";
        else {
            throw new IllegalArgumentException("Wrong property : " + property + " in PDSortBatch");
        }
    }

    @Override
    public SortBatch getSortBatchForInscan(long sortBatchDefinitionID, Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try {
            sqlStatement = "select b.sortbatch_id from sortbatchdefinition a ,sortbatch b " +
                    "where a.sortbatchdefinition_id = ? " +
                    "and a.plant_id = b.plant_id " +
                    "and a.day_id = b.day_id " +
                    "and a.batchnumber = b.batchnumber " +
                    " and b.status = 0 " +
                    (date == null? " and nvl(b.batchdate, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') " : " and b.batchdate = ? ") +
                    "order by b.sortbatch_id ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, sortBatchDefinitionID);
            if (date != null)
                stmt.setDate(2, date);

            rs = stmt.executeQuery();
            if (rs.next()) {
                SortBatch sortBatch = new SortBatch(rs.getLong(1));
                loadInfo(sortBatch);
                return sortBatch;
            } else
                return null;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public void runSortBatchPreparation(long plantID) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        String sqlStatement = null;
        float forecastCorrection = 0;
        try {
            // Determine forecastcorrection setting
            Plant plant = new Plant(plantID);
            forecastCorrection = AppServer.getInstance().getFloatSettingValue(plant,"FORECASTCORRECTION");
            
            stmt = conn.prepareCall("begin SORTBATCHPREPARATION(?, ?); end;");
            stmt.setLong(1, plantID);
            stmt.setDouble(2, forecastCorrection);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public boolean isSortBatchSorted(long routeStopID, long sortBatchDefinitionID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        // Check if all SortBatches of this routestop associated with the same SortBatchDefinition are sorted 
        try {
            sqlStatement = "select count(*) from SORTBATCHCONTENTS SBC, SORTBATCH SB, SORTBATCHDEFINITION SBD "
                    + "where SBC.Routestop_Id = ? "
                    + "and SBC.Sortbatch_Id = SB.Sortbatch_Id "
                    + "and SB.Plant_Id = SBD.Plant_Id "
                    + "and SB.Day_Id = SBD.Day_Id "
                    + "and SB.Batchnumber = SBD.Batchnumber "
                    + "and SB.Status in (2, 1) "
                    + "and SBD.Sortbatchdefinition_Id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeStopID);
            stmt.setLong(2, sortBatchDefinitionID);

            rs = stmt.executeQuery();
            // COUNT(*) always returns exactly one row, so the result of next() does not need to be
            // checked.
            rs.next();
            int n = rs.getInt(1);
            if (n == 0)         // All SortBatches of this RouteStop are sorted ?
                return true;
            else
                return false;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * To update NumberofGarmentsNoInscan when a RouteStop is moved.
     * This delegate is called to update all fields that need to be updated,
     * so this way all calculations are in one place.
     **/
    @Override
    public void updateSortBatchMoveStop(long sortBatchID, int movedNoInscan) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            sqlStatement = "update SORTBATCH " +
                    "set Numberofgarmentsinscan = (select count(*) from SORTBATCHCONTENTS where Sortbatch_Id = SORTBATCH.Sortbatch_Id and Expectationlevel=2), " +
                    "Numberofgarmentstotal = (select count(*) from SORTBATCHCONTENTS where Sortbatch_Id = SORTBATCH.Sortbatch_Id and Expectationlevel=1), " +
                    "Numberofgarmentsnoinscan = Numberofgarmentsnoinscan + ? " +
                    "where SORTBATCH_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, movedNoInscan);
            stmt.setLong(2, sortBatchID);
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Errors while closing are sent to the handler here too, rather than passing out of
            // the finally block.
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public void updateSortBatchForOutscan(long uniqueItemID, boolean filterOnExpectationLevel) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try {
            sqlStatement = " select distinct sb.sortbatch_id \n" +
                    "  from sortbatchcontents sbc, sortbatch sb \n" +
                    " where sbc.uniqueitem_id = ? \n " +
                    (filterOnExpectationLevel ? " and sbc.expectationlevel > 0 \n " : " ") +
                    "       and sbc.sortbatch_id = sb.sortbatch_id \n" +
                    "        and sb.status < ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, uniqueItemID);
            stmt.setInt(idx++, 4);
            ArrayList ids = new ArrayList();
            rs = stmt.executeQuery();
            while (rs.next())
                ids.add(Long.valueOf(rs.getLong(1)));
            // Closing the first statement and result set here is needed because stmt is reassigned
            // below, and only the second statement would otherwise reach the finally block.
            DbUtils.close(stmt);
            DbUtils.close(rs);
            if (ids != null && ids.size() > 0) {
                // One timestamp is taken before the loop, so every batch updated in this call gets
                // the same outscan time.
                Timestamp cDate = new Timestamp(Calendar.getInstance().getTime().getTime());
                sqlStatement = " update sortbatch \n" +
                        "  set status = ?, outscantime = ? \n" +
                        "  where sortbatch_id = ? ";
                stmt = con.prepareStatement(sqlStatement);
                for (Iterator it = ids.iterator(); it.hasNext(); ) {
                    stmt.setInt(1, 4);
                    stmt.setTimestamp(2, cDate);
                    stmt.setLong(3, ((Long) it.next()).longValue());
                    stmt.executeUpdate();
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public void resetSortBatchExportFlag(ArrayList ids) throws ServerArchipelException {
        if (null == ids || ids.size() == 0)
            return;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            sqlStatement = " update sortbatch \n" +
                    "  set status = ?, EXPORTTIME = ?, systemuser_id = ?, timestamp = ? \n" +
                    "  where sortbatch_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            for (Iterator it = ids.iterator(); it.hasNext(); ) {
                stmt.setInt(1, 0);
                stmt.setNull(2, java.sql.Types.TIMESTAMP);
                // The user comes from the current session, so this needs a session with a user
                // profile.
                stmt.setLong(3, getSession().getSysUserProfile().getID());
                stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
                stmt.setLong(5, ((Long) it.next()).longValue());
                stmt.executeUpdate();
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * For each sortbatch with this status, we close any sortbatch that uses the indicated
     * uniqueItem
     *
     * @param uniqueItemID
     * @throws ServerArchipelException
     */
    @Override
    public void updateSortBatchForCheckPointScan(long uniqueItemID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {
            Timestamp cDate = new Timestamp(Calendar.getInstance().getTime().getTime());
            sqlStatement = " update sortbatch " +
                    "   set status = ?, outscantime = ? " +
                    "   where sortbatch_id in ( " +
                    " select distinct sb.sortbatch_id " +
                    "   from sortbatchcontents sbc, sortbatch sb " +
                    "  where sbc.uniqueitem_id = ? " +
                    "         and sbc.sortbatch_id = sb.sortbatch_id " +
                    "         and sb.status = ? " +
                    ")";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, 3);
            stmt.setTimestamp(2, cDate);
            stmt.setLong(3, uniqueItemID);
            stmt.setInt(4, 2);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public long getNextAvailableSortBatchNumber(long plantID, Date batchDate,
                                                long originalBatchNumber) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        long foundNumber = -1;
        try {
            sqlStatement = " SELECT MAX ( SB.BATCHNUMBER ) FROM SORTBATCH SB " +
                    " WHERE SB.PLANT_ID = ? AND SB.BATCHDATE = ? " +
                    " AND SB.BATCHNUMBER > = ? and SB.BATCHNUMBER < ? ";
            int idx = 1;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(idx++, plantID);
            stmt.setDate(idx++, batchDate);
            stmt.setLong(idx++, originalBatchNumber);
            stmt.setLong(idx++, ((originalBatchNumber + 1) * 100) - 1);
            rs = stmt.executeQuery();
            if (rs.next()) {
                // MAX returns one row even with no match. Its NULL means no batch uses the range,
                // so the original number is returned.
                foundNumber = rs.getLong(1) + 1;
                if (rs.wasNull()) {
                    foundNumber = originalBatchNumber;
                }
            }
            // -1 is returned only if no row comes back or, through the catch block, when the query
            // fails.
            return foundNumber;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return foundNumber;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList getWearerCountPerSortBatch(long sortBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList retList = new ArrayList();
        try {
            sqlStatement = " select w.customer_id, count(distinct sbc.wearer_id) " +
                    "  from sortbatchcontents sbc, wearer w " +
                    " where sbc.sortbatch_id = ? " +
                    "   and w.wearer_id = sbc.wearer_id " +
                    " group by w.customer_id ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, sortBatchID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                DTONumber dtoNum = new DTONumber(rs.getLong(1), rs.getLong(2));
                retList.add(dtoNum);
            }
            return retList;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
}
