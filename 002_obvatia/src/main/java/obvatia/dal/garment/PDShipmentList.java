/*
 * Maps ShipmentList objects to the SHIPMENTLIST table and runs the related list queries, lookups
 * and stored procedures. The constructor hands the inherited CREATE, STORE, REMOVE, LOAD and
 * LOCK_AND_GET_UPD_INFO fields their SQL, and createOrStore and loadInfo bind parameters in the
 * same column order as those strings. The actionsBefore and actionsAfter hooks set the status,
 * draw a list number and save the lines. Every query takes its connection from Transaction, closes
 * only its own statement and result set through DbUtils, and passes database errors to
 * ExceptionHandlerServer. Two pseudo criteria, statusNewOrInProgress and statusCompleted, are
 * stripped from a SelectionCriteria and turned into STATUS_ID filters whose ids come from
 * AppServer.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ShipmentList;
import obvatia.bl.garment.ShipmentListLine;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for ShipmentList, registered as a Spring repository bean. Each method works
 * inside the caller's transaction and never closes the connection.
 */
@Repository
public final class PDShipmentList
        extends PersistenceDelegate<ShipmentList>
        implements IPDShipmentList {

    /**
     * Used only by loadShipmentListDetails, when lines are to be loaded with work-order extra
     * info.
     */
    private IPDShipmentListLine pdShipmentListLine;
    /**
     * Used only by findBUCodeForStockRoom, to read a stockroom's managing business unit code.
     */
    private IPDStockRoom pdStockRoom;

    /**
     * The parameter order of the insert and update strings must stay in step with createOrStore,
     * and the select order with loadInfo.
     */
    public PDShipmentList() {
        CREATE = PDShipmentList.getSQLInsert();
        STORE = PDShipmentList.getSQLUpdate();
        REMOVE = PDShipmentList.getSQLDelete();
        LOAD = PDShipmentList.getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();

        // Registers one additional column, E.EMPLOYEE_ID. The alias E exists only in the join
        // built by dynamicGetCollection, whose row loop reads the value when extraColumns[0] is
        // set.
        additionalColumnsByRowNum = new Object[][]{{9, 8, "E.EMPLOYEE_ID"}};

    }

    /**
     * Passes loadDetails as false, so the stockroom, status and business unit on each result carry
     * only their ids.
     */
    public ArrayList getCollection(SelectionCriteria sc)
            throws ServerArchipelException {
        return getCollection(sc, false);
    }

    /**
     * This method returns a list of ShipmentList
     *
     * @param sc SelectionCriteria - selection criteria
     * @return ArrayList  - contains ShipmentList objects
     * @throws ServerArchipelException
     */
    public ArrayList getCollection(SelectionCriteria sc, boolean loadDetails)
            throws ServerArchipelException {
        // The connection is fetched before the null check. That is harmless, because it belongs to
        // the transaction and is not closed here.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null; //list with all the elements matching the criteria

        // A null criteria gives null, not an empty list, so callers must test for null.
        if (sc == null) {
            return null;
        }

        try {
            //check if in the SelectionCriteria object contain the fields that are not into db
            boolean statusNewOrInProgress = false;
            // The pseudo fields are not table columns. They are taken out of the criteria before
            // getSQLWhere builds the clause, and only a flag is kept. This changes the caller's
            // SelectionCriteria, so reusing it for a second query loses these filters.
            if (sc.getConditionForField("statusNewOrInProgress") != null) {
                statusNewOrInProgress = true;
                sc.removeCondition(sc.getConditionForField("statusNewOrInProgress"));
            }
            boolean statusCompleted = false;
            if (sc.getConditionForField("statusCompleted") != null) {
                statusCompleted = true;
                sc.removeCondition(sc.getConditionForField("statusCompleted"));
            }

            // The always-true "0=0" lets every optional filter below be appended with a leading
            // AND.
            String sqlStatement_str =
                    " select SHIPMENTLIST.SHIPMENTLIST_ID, SHIPMENTLIST.SHIPMENTLISTNUMBER, SHIPMENTLIST.SUPPLYINGSTOCKROOM_ID, SHIPMENTLIST.STATUS_ID, SHIPMENTLIST.SHIPTOBUSINESSUNIT_ID, SHIPMENTLIST.COMPLETIONDATE, SHIPMENTLIST.RECEIVEONLOCALSTOCK, SHIPMENTLIST.SYSTEMUSER_ID, SHIPMENTLIST.TIMESTAMP  from SHIPMENTLIST  where 0=0";
            // getSQLWhere is called after the pseudo conditions are gone, so the clause holds only
            // real column conditions.
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement_str = sqlStatement_str.concat(" AND " + sqlWhere);
            }

            // Placeholders go in a fixed order: the where-clause conditions first, then the two
            // status ids, then the completed id. The binding block further down must follow the
            // same order.
            if (statusNewOrInProgress) {
                sqlStatement_str = sqlStatement_str.concat(" AND SHIPMENTLIST.STATUS_ID IN (?, ?) ");
            }

            if (statusCompleted) {
                sqlStatement_str = sqlStatement_str.concat(" AND SHIPMENTLIST.STATUS_ID = ? ");
            }

            stmt = con.prepareStatement(sqlStatement_str);

            // The criteria values fill the first placeholders, because their clause is the first
            // one appended after "0=0".
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            // The status placeholders start right after the criteria ones. For example, with two
            // conditions and both flags set, statusNewId binds at 3, statusInProgressId at 4 and
            // statusCompletedId at 5.
            int idx = 1 + sc.getNoConditions();
            if (statusNewOrInProgress) {
                // The status ids are resolved on every call through AppServer, with group "SL",
                // codes "10" and "20", and the session locale.
                long statusNewId = AppServer.getInstance().getStatusID("SL", "10", getSession().getLocale());
                long statusInProgressId = AppServer.getInstance().getStatusID("SL", "20", getSession().getLocale());
                stmt.setLong(idx++, statusNewId);
                stmt.setLong(idx++, statusInProgressId);
            }
            if (statusCompleted) {
                long statusCompletedId = AppServer.getInstance().getStatusID("SL", "30", getSession().getLocale());
                stmt.setLong(idx++, statusCompletedId);
            }


            rs = stmt.executeQuery();

            // The fetch size serves only as the starting capacity of the list, which grows as rows
            // are added.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                long id;
                ShipmentList shipmentlist;
                int index;
                index = 1;
                // Columns are read by position in the select order: id, number, stockroom, status,
                // business unit, completion date, local-stock flag, user and timestamp.
                id = rs.getLong(index++);

                shipmentlist = new ShipmentList(id);

                shipmentlist.setShipmentListNumber(rs.getLong(index++));

                // getLong returns 0 for SQL NULL, so wasNull is the only way to tell that there is
                // no supplying stockroom. That reference is the only optional one.
                long supplyingStockRoomId = rs.getLong(index++);
                if (rs.wasNull()) {
                    shipmentlist.setSupplyingStockroom(null);
                } else {
                    shipmentlist.setSupplyingStockroom(new StockRoom(supplyingStockRoomId));
                }

                // Status and ship-to business unit are always wrapped, even when the column is
                // NULL. In that case they get id 0.
                shipmentlist.setStatus(new Status(rs.getLong(index++)));
                shipmentlist.setShipToBusinessUnit(new BusinessUnit(rs.getLong(index++)));

                shipmentlist.setCompletionDate(rs.getDate(index++));
                shipmentlist.setReceiveOnLocalStock(rs.getInt(index++));
                shipmentlist.setSystemUserID(rs.getLong(index++));
                shipmentlist.setTimestamp(rs.getTimestamp(index++));

                // With details on, each row costs up to four more queries: the business unit, the
                // status, the stockroom when present, and the servicing-BU customs lookup.
                if (loadDetails) {
                    //load more details
                    genericLoadInfo(shipmentlist.getShipToBusinessUnit());
                    genericLoadInfo(shipmentlist.getStatus());

                    if (shipmentlist.getSupplyingStockroom() != null) {
                        genericLoadInfo(shipmentlist.getSupplyingStockroom());
                    }
                    loadStockRoomServicingBUInShipmentList(shipmentlist);
                }

                al.add(shipmentlist);
            }

        } catch (SQLException e) {
            // If the handler returns without throwing, the method still returns whatever al holds
            // at that point.
            ExceptionHandlerServer.handle(e);
        } finally {
            //clean up JDBC resources
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Binds the id to the single-row LOAD statement and copies columns 2 to 9 into po, which is
     * filled in place. Only the result set is closed here; the statement is left to the caller
     * that passed it in.
     */
    public void loadInfo(PreparedStatement stmt, ShipmentList po) throws Exception {
        int index = 1;
        ShipmentList shipmentlist = po;
        ResultSet rs = null;

        try {
            //set parameters
            stmt.setLong(index, shipmentlist.getID());

            // An empty result is turned into an SQLException carrying the NO_DATA_FOUND vendor
            // code, so the exception handler can tell a missing row apart from other SQL failures.
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // Column 1 is SHIPMENTLIST_ID, which po already holds, so reading starts at column 2.
            index = 2;

            shipmentlist.setShipmentListNumber(rs.getLong(index++));
            long supplyingStockRoomId = rs.getLong(index++);
            if (rs.wasNull()) {
                shipmentlist.setSupplyingStockroom(null);
            } else {
                shipmentlist.setSupplyingStockroom(new StockRoom(supplyingStockRoomId));
            }

            shipmentlist.setStatus(new Status(rs.getLong(index++)));
            shipmentlist.setShipToBusinessUnit(new BusinessUnit(rs.getLong(index++)));

            shipmentlist.setCompletionDate(rs.getDate(index++));
            shipmentlist.setReceiveOnLocalStock(rs.getInt(index++));
            shipmentlist.setSystemUserID(rs.getLong(index++));
            shipmentlist.setTimestamp(rs.getTimestamp(index++));

        } finally {
            //clean up JDBC resources
            DbUtils.close(rs);
        }
    }

    /**
     * This method loads the details for the shipment list
     *
     * @param po ShipmentList - the shipment list
     * @throws ServerArchipelException
     */
    public void loadDetails(ShipmentList po)
            throws ServerArchipelException {
        // Uses the plain generic line loader, without work-order extra info.
        loadShipmentListDetails(po, false);
    }

    /**
     * Replaces the list's lines with freshly loaded ones, then fills the referenced stockroom,
     * business unit and status through genericLoadInfo. A null po does nothing. SLLextraInfo
     * chooses between the line delegate's work-order-enriched loader and the generic loader keyed
     * by parent id.
     */
    public void loadShipmentListDetails(ShipmentList po, boolean SLLextraInfo)
            throws ServerArchipelException {
        if (po == null) {
            return;
        }

        ShipmentList shipmentList = (ShipmentList) po;

        //load the ShipmentListLines

        if (SLLextraInfo) {
            shipmentList.setShipmentListLines(
                    pdShipmentListLine.loadAllWithWOExtraInfo(
                            shipmentList.getID()));
        } else {
            shipmentList.setShipmentListLines(
                    genericLoadAll(
                            shipmentList.getID(), ShipmentListLine.class));
        }

        // Each reference is loaded only when present, so a list without a supplying stockroom
        // loads cleanly.
        if (shipmentList.getSupplyingStockroom() != null) {
            genericLoadInfo(shipmentList.getSupplyingStockroom());
        }

        if (shipmentList.getShipToBusinessUnit() != null) {
            genericLoadInfo(shipmentList.getShipToBusinessUnit());
        }
        if (shipmentList.getStatus() != null) {
            genericLoadInfo(shipmentList.getStatus());
        }

    }


    /**
     * One binder serves both the insert and the update. On create it draws a new id, sets it on
     * the object and binds it at position 1, followed by the eight data columns (nine parameters
     * in all). On store it binds the same eight columns at 1 to 8 and the id at 9 for the where
     * clause. The return value is the new id for a create and 0 for a store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
            throws Exception {
        long id = 0;
        int index = 1;
        ShipmentList shipmentlist = (ShipmentList) po;

        //set variables
        if (createOperation) {
            // Any failure to get the next id is rethrown as an SQLException with a localized
            // message, and the original exception is not attached.
            try {
                id = getTableNextID(Transaction.getConnection(), "SHIPMENTLIST");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The id is set on the object before the insert, so the after-create hook and the line
            // saving can use it.
            shipmentlist.setID(id); //set ID to the object
            stmt.setLong(index, shipmentlist.getID());
            index++;
        }

        //set parameters
        stmt.setLong(index++, shipmentlist.getShipmentListNumber());

        // A missing stockroom is stored as a NUMERIC NULL, which the readers turn back into null
        // through wasNull.
        if (shipmentlist.getSupplyingStockroom() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, shipmentlist.getSupplyingStockroom().getID());
        }

        // Status and ship-to business unit are dereferenced without checks. Once
        // actionsBeforeStorePO has run, the status is never null, but the business unit has no
        // default and must already be set.
        stmt.setLong(index++, shipmentlist.getStatus().getID());
        stmt.setLong(index++, shipmentlist.getShipToBusinessUnit().getID());

        stmt.setDate(index++, shipmentlist.getCompletionDate());
        stmt.setInt(index++, shipmentlist.getReceiveOnLocalStock());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the app server's current clock and the user is the sysUserID
        // argument. The object's own timestamp and user are not written.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        // Only the update has a trailing where placeholder, so the id is bound last, and only for
        // a store.
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }

        int rows = stmt.executeUpdate();

        // An update that matches no row means the record is gone. It is reported with the same
        // NO_DATA_FOUND code as a failed load.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return id;
    }

    /**
     * A create always goes through createOrStore with createOperation true, so the id comes from
     * getTableNextID.
     */
    public long create(PreparedStatement stmt, ShipmentList po, long sysUserID)
            throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * The 0 that createOrStore returns for an update is discarded.
     */
    public void store(PreparedStatement stmt, ShipmentList po, long sysUserID)
            throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * This method will store all ShipmentListLines
     *
     * @param obj PersistentObject - contain ShipmentListLines
     * @throws ServerArchipelException in case fail
     */
    protected void actionsAfterStorePO(ShipmentList obj) throws ServerArchipelException {

        // The lines are saved against the header id after the header row has been written.
        ShipmentList sl = (ShipmentList) obj;
        //check SL lines
        genericStoreAll(sl.getID(), sl.getShipmentListLines());
    }

    /**
     * The header row already exists at this point, with the id assigned in createOrStore. That
     * lets the number update and the lines refer to it.
     */
    protected void actionsAfterCreatePO(ShipmentList obj) throws ServerArchipelException {
        ShipmentList sl = (ShipmentList) obj;

        // A number of zero or less counts as not supplied. A per-business-unit sequence value is
        // then drawn and written onto the new row. For example, a list whose stockroom is managed
        // by a unit with code AB draws from SEQ_SHIPMENTLIST_AB.
        if (sl.getShipmentListNumber() <= 0) {
            updateShipmentListNumber(sl);
        }

        //check SL lines
        genericStoreAll(sl.getID(), sl.getShipmentListLines());
    }

    /**
     * Takes the business unit code from findBUCodeForStockRoom, draws the next value of the
     * sequence named after it, and updates both the object and its row to that number.
     */
    public void updateShipmentListNumber(ShipmentList sl) throws ServerArchipelException {
        String buCode = findBUCodeForStockRoom(sl);
        // findBUCodeForStockRoom returns null when the stockroom already carries its managing
        // unit, so the code is then read from memory.
        if (buCode == null) {
            //get it from the stock room
            buCode = sl.getSupplyingStockroom().getManagedByBU().getCode();
        }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement = "update SHIPMENTLIST set SHIPMENTLISTNUMBER = ? where SHIPMENTLIST_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            // The number is stored on the object before binding, so the object and the row end up
            // with the same value. The sequence name is built by concatenating the business unit
            // code.
            sl.setShipmentListNumber(getSequenceNextVal(con, "SEQ_SHIPMENTLIST_" + buCode));
            stmt.setLong(1, sl.getShipmentListNumber());
            stmt.setLong(2, sl.getID());
            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * A create applies the same status rule as a store.
     */
    protected void actionsBeforeCreatePO(ShipmentList obj) throws ServerArchipelException {
        actionsBeforeStorePO(obj);
    }

    /**
     * This method sets the status of a not completed shipment list: in progress when it has lines, new otherwise
     *
     * @param obj PersistentObject - the ShipmentList
     * @throws ServerArchipelException in case fail
     */
    protected void actionsBeforeStorePO(ShipmentList obj) throws ServerArchipelException {
        // The status is recomputed on every save unless its id equals the completed id. A list
        // with any lines gets the in-progress id, and an empty or null line list gets the new id.
        // For example, a new list saved with three lines becomes in progress, and saving it again
        // with no lines returns it to new. A completed list is never changed.
        ShipmentList sl = (ShipmentList) obj;

        if (sl == null) {
            return;
        }

        // All three ids are looked up on each call, with group "SL", codes "10", "20" and "30",
        // and the session locale.
        long statusNewId = AppServer.getInstance().getStatusID("SL", "10", getSession().getLocale());
        long statusInProgressId = AppServer.getInstance().getStatusID("SL", "20", getSession().getLocale());
        long statusCompletedId = AppServer.getInstance().getStatusID("SL", "30", getSession().getLocale());

        if (sl.getStatus() == null || (sl.getStatus() != null && sl.getStatus().getID() != statusCompletedId)) {
            // A missing status is treated like any status that is not completed, so it also gets a
            // value here.
            if (sl.getShipmentListLines() != null && sl.getShipmentListLines().size() > 0) {
                sl.setStatus(new Status(statusInProgressId));
            } else {
                sl.setStatus(new Status(statusNewId));
            }
        }
    }

    /**
     * The column order must match loadInfo, which skips column 1 and reads columns 2 to 9 in this
     * sequence.
     */
    private static String getSQLSelectOneRecord() {
        return " select SHIPMENTLIST_ID, SHIPMENTLISTNUMBER, SUPPLYINGSTOCKROOM_ID, STATUS_ID, SHIPTOBUSINESSUNIT_ID, COMPLETIONDATE, RECEIVEONLOCALSTOCK, SYSTEMUSER_ID, TIMESTAMP "
                + " from SHIPMENTLIST "
                + " where SHIPMENTLIST_ID = ? ";
    }

    /**
     * Nine placeholders match the nine columns, and the nine parameters createOrStore binds on a
     * create, with the id first.
     */
    private static String getSQLInsert() {
        return " insert into SHIPMENTLIST "
                + " (SHIPMENTLIST_ID, SHIPMENTLISTNUMBER, SUPPLYINGSTOCKROOM_ID, STATUS_ID, SHIPTOBUSINESSUNIT_ID,"
                + " COMPLETIONDATE, RECEIVEONLOCALSTOCK, SYSTEMUSER_ID, TIMESTAMP) "
                + " values ( "
                + getParams(9)
                + " )";
    }

    /**
     * Eight set parameters are followed by the id at position 9. This matches createOrStore's
     * store path.
     */
    private static String getSQLUpdate() {
        return " update SHIPMENTLIST "
                + " set "
                + " SHIPMENTLISTNUMBER = ?, "
                + " SUPPLYINGSTOCKROOM_ID = ?, "
                + " STATUS_ID = ?, "
                + " SHIPTOBUSINESSUNIT_ID = ?, "
                + " COMPLETIONDATE = ?, "
                + " RECEIVEONLOCALSTOCK = ?, "
                + " SYSTEMUSER_ID = ?, "
                + " TIMESTAMP = ? "
                + " where SHIPMENTLIST_ID = ? ";
    }

    /**
     * Deletes only the header row by id. Nothing in this method touches SHIPMENTLISTLINE.
     */
    private static String getSQLDelete() {
        return " delete from SHIPMENTLIST where SHIPMENTLIST_ID = ? ";
    }

    /**
     * The "for update" row lock returns the last user and timestamp. It is held until the
     * surrounding transaction commits or rolls back.
     */
    private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP from SHIPMENTLIST where SHIPMENTLIST_ID = ? for update ";
    }

    /**
     * Maps criteria property names to qualified SHIPMENTLIST columns. The match is exact and case
     * sensitive: "receiveOnLocalStock" is mixed case while the others are lower case. Any other
     * name, including the status pseudo fields, throws IllegalArgumentException.
     */
    public String getDBColumnByProperty(String property) {
        if (property.equals("shipmentlist_id")) {
            return "SHIPMENTLIST" + ".SHIPMENTLIST_ID";
        } else if (property.equals("shipmentlistnumber")) {
            return "SHIPMENTLIST" + ".SHIPMENTLISTNUMBER";
        } else if (property.equals("status_id")) {
            return "SHIPMENTLIST" + ".STATUS_ID";
        } else if (property.equals("shiptobusinessunit_id")) {
            return "SHIPMENTLIST" + ".SHIPTOBUSINESSUNIT_ID";
        } else if (property.equals("supplyingstockroom_id")) {
            return "SHIPMENTLIST" + ".SUPPLYINGSTOCKROOM_ID";
        } else if (property.equals("completiondate")) {
            return "SHIPMENTLIST" + ".COMPLETIONDATE";
        } else if (property.equals("receiveOnLocalStock")) {
            return "SHIPMENTLIST" + ".RECEIVEONLOCALSTOCK";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    /**
     * Reads the file-system path of a named Oracle directory object from the dba_directories
     * dictionary view. It returns null when no directory has that exact name, and it needs a
     * database account that can read that view.
     */
    public String getOracleDirectoryPath(String oracleDirectoryName)
            throws ServerArchipelException {
        String path = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select directory_path from dba_directories where directory_name = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, oracleDirectoryName);

            rs = stmt.executeQuery();
            // Directory names are unique in that view, so at most the first row is read.
            if (rs.next()) {
                path = rs.getString(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            //clean up JDBC resources
            DbUtils.close(rs, stmt);
        }

        return path;
    }

    /**
     * Calls a stored procedure that takes the shipment list id and returns the customs file
     * content as a CLOB out parameter. On a handled failure, null is returned.
     */
    public Clob generateCustomsFile(long shipmentListId)
            throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        Clob fileContents;

        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareCall(
                    "{call PACK_SHIPMENTLIST.CREATECUSTOMSFILE(?,?)}");

            int idx = 1;

            //set parameters
            stmt.setLong(idx++, shipmentListId);
            // The out parameter is registered at position 2, the same index getClob reads after
            // execute.
            stmt.registerOutParameter(idx++, Types.CLOB);

            stmt.execute();
            fileContents = stmt.getClob(2);
            return fileContents;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            //clean up JDBC resources
            DbUtils.close(stmt);
        }
        return null;
    }

    /**
     * Loads one list with its stockroom code and name and its business unit code and description
     * in a single query, then adds the customs servicing data. It returns null when no row
     * matches. The business unit is an inner join, so a list whose ship-to unit does not exist
     * gives no row.
     */
    public ShipmentList loadShipmentListForClose(long shipmentListId)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ShipmentList shipmentList = null;

        try {
            String sqlStatement =
                    "SELECT sl.shipmentlist_id, sl.shipmentlistnumber "
                            + "       , sl.supplyingstockroom_id, s.code, s.name "
                            + "       , sl.shiptobusinessunit_id, bu.code, bu.description "
                            + "FROM shipmentlist sl LEFT OUTER JOIN stockroom s ON sl.supplyingstockroom_id = s.stockroom_id "
                            + "     , businessunit bu "
                            + "WHERE sl.shiptobusinessunit_id = bu.businessunit_id "
                            + "      AND sl.shipmentlist_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, shipmentListId);

            rs = stmt.executeQuery();
            // Columns, in order: 1 id, 2 number, 3 stockroom id, 4 stockroom code, 5 stockroom
            // name, 6 business unit id, 7 business unit code, 8 business unit description.
            if (rs.next()) {
                idx = 1;
                //load data for main ShipmentList
                shipmentList = new ShipmentList(rs.getLong(idx++));
                shipmentList.setShipmentListNumber(rs.getLong(idx++));

                long id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    shipmentList.setSupplyingStockroom(null);
                    // With no stockroom, the code and name columns are skipped so that idx moves
                    // from 4 to 6 and the business unit fields still line up.
                    idx++;
                    idx++;
                } else {
                    shipmentList.setSupplyingStockroom(new StockRoom(id));
                    shipmentList.getSupplyingStockroom().setCode(rs.getString(idx++));
                    shipmentList.getSupplyingStockroom().setName(rs.getString(idx++));
                }

                shipmentList.setShipToBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                shipmentList.getShipToBusinessUnit().setCode(rs.getString(idx++));
                shipmentList.getShipToBusinessUnit().setDescription(rs.getString(idx++));

                // This adds nothing when the stockroom is null, because the lookup returns early.
                loadStockRoomServicingBUInShipmentList(shipmentList);

            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            //clean up JDBC resources
            DbUtils.close(rs, stmt);
        }

        return shipmentList;
    }


    /**
     * Reads the servicing row for the list's supplying stockroom and ship-to business unit,
     * together with the optional customs employee. When a row exists, it replaces the business
     * unit's stockroom list with a one-element list holding that entry. With no row, or with
     * either reference missing, nothing is changed.
     */
    public void loadStockRoomServicingBUInShipmentList(ShipmentList shipmentList)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        if (shipmentList.getSupplyingStockroom() == null
                || shipmentList.getShipToBusinessUnit() == null) {
            return;
        }
        try {
            String sqlStatement =
                    "SELECT ssb.customsdeclaration, ssb.customsemployee_id, e.employeenumber, e.name, e.email "
                            + "FROM stockroomsservicingbu ssb "
                            + "     LEFT OUTER JOIN employee e ON ssb.customsemployee_id = e.employee_id "
                            + "WHERE ssb.stockroom_id = ? "
                            + "      AND ssb.businessunit_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, shipmentList.getSupplyingStockroom().getID());
            stmt.setLong(idx++, shipmentList.getShipToBusinessUnit().getID());

            rs = stmt.executeQuery();

            // The pair of stockroom and business unit is expected to match at most one row, so
            // only the first is read.
            if (rs.next()) {
                // The entry is keyed by the stockroom id and points back to the shared ship-to
                // business unit object.
                StockRoomServicingBU srb = new StockRoomServicingBU(shipmentList.getSupplyingStockroom().getID());
                srb.setBusinessUnit(shipmentList.getShipToBusinessUnit());
                idx = 1;

                // Only the exact string "Y" counts as a customs declaration. Any other value or
                // NULL gives false.
                srb.setCustomsDeclaration("Y".equals(rs.getString(idx++)));
                long id = rs.getLong(idx++);
                // With no customs employee, the three employee columns are stepped over so idx
                // stays aligned with the select order.
                if (rs.wasNull()) {
                    srb.setCustomsEmployee(null);
                    idx++;
                    idx++;
                    idx++;
                } else {
                    srb.setCustomsEmployee(new Employee(id));
                    srb.getCustomsEmployee().setEmployeeNumber(rs.getLong(idx++));
                    srb.getCustomsEmployee().setName(rs.getString(idx++));
                    srb.getCustomsEmployee().setEmail(rs.getString(idx++));
                }

                // The business unit's stockroom list now holds only this one entry. That is the
                // shape dynamicGetCollection also builds.
                ArrayList<StockRoomServicingBU> srbs =
                        new ArrayList<StockRoomServicingBU>(1);
                srbs.add(srb);
                shipmentList.getShipToBusinessUnit().setAllStockrooms(srbs);

            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            //clean up JDBC resources
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Finds the id of the stored list with the same number and ship-to business unit. It returns
     * -1 when the list or its business unit is null, when no row matches, or after a handled
     * error. If several rows match, the id of the first row returned is used.
     */
    public long getUnique(ShipmentList po)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ShipmentList sl = (ShipmentList) po;

        if (sl == null || sl.getShipToBusinessUnit() == null) {
            return -1;
        }

        try {
            String sqlStatement =
                    " select SL.SHIPMENTLIST_ID "
                            + "  from SHIPMENTLIST SL "
                            + " where SL.SHIPMENTLISTNUMBER = ? "
                            + "   and SL.SHIPTOBUSINESSUNIT_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, sl.getShipmentListNumber());
            stmt.setLong(idx++, sl.getShipToBusinessUnit().getID());

            rs = stmt.executeQuery();

            // A list that is itself stored will find its own id here, so callers must compare the
            // result with the list's id.
            if (!rs.next())
                return -1;
            else
                return rs.getLong(1);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            //clean up JDBC resources
            DbUtils.close(rs, stmt);
        }
        return -1;
    }

    /**
     * Counts the lines of the list whose work order line belongs to the given work order. Any
     * count above zero means yes.
     */
    public boolean isWorkOrderOnSL(long shipmentListId, long woId)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement =
                    " SELECT COUNT(1) "
                            + "  FROM SHIPMENTLISTLINE SLL "
                            + " WHERE SLL.SHIPMENTLIST_ID = ? "
                            + "   AND SLL.WORKORDERLINE_ID IN "
                            + "       (SELECT WOL.WORKORDERLINE_ID "
                            + "          FROM WORKORDERLINE WOL "
                            + "         WHERE WOL.WORKORDER_ID = ?) ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, shipmentListId);
            stmt.setLong(idx++, woId);

            rs = stmt.executeQuery();

            // COUNT always yields one row, so an empty match comes back as 0 and gives false.
            if (!rs.next()) {
                return false;
            } else {
                return rs.getInt(1) > 0;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            //clean up JDBC resources
            DbUtils.close(rs, stmt);
        }
        return false;
    }


    /**
     * Method used to find the BU code for the stockroom from a Shipment List
     *
     * @param sl ShipmentList
     * @return String
     * @throws ServerArchipelException
     */
    private String findBUCodeForStockRoom(ShipmentList sl) throws ServerArchipelException {
        // Returns the managing business unit code, choosing the query by what the object holds.
        // With no stockroom on the object, it reads the stored row's stockroom through
        // SHIPMENTLIST. With a stockroom but no managing unit, it reads through STOCKROOM. With
        // both present, it returns null so the caller uses the in-memory code.
        String sqlStatement = null;
        String buCode = null;

        if (sl.getSupplyingStockroom() == null) {

            sqlStatement = "SELECT BU.CODE "
                    + "  FROM SHIPMENTLIST, STOCKROOM S, BUSINESSUNIT BU "
                    + " WHERE SHIPMENTLIST.SUPPLYINGSTOCKROOM_ID = S.STOCKROOM_ID "
                    + "   AND BU.BUSINESSUNIT_ID = S.MANAGEDBYBU_ID ";

            SelectionCriteria sc = new SelectionCriteria();
            // The id filter is passed as a SelectionCriteria condition, not written into the SQL
            // text. The arguments 1 and 9 are passed as given.
            sc.addCondition("shipmentlist_id", 1, Long.valueOf(sl.getID()), 9);

            buCode = (String) selectOneColumnGeneric(sqlStatement, sc);

        } else {
            // Only the stockroom id is known here, so the code is read through the stockroom
            // delegate.
            if (sl.getSupplyingStockroom().getManagedByBU() == null) {
                sqlStatement = "SELECT BU.CODE "
                        + "  FROM STOCKROOM S, BUSINESSUNIT BU "
                        + " WHERE BU.BUSINESSUNIT_ID = S.MANAGEDBYBU_ID ";

                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("stockroom_id", 1, Long.valueOf(sl.getSupplyingStockroom().getID()), 9);

                buCode = (String) pdStockRoom.selectOneColumnGeneric(sqlStatement, sc);
            }
        }
        return buCode;
    }

    /**
     * Returns the number of lines on the list. It gives 0 when there are none or after a handled
     * error.
     */
    public int getNumberOfLinesOnShipmentList(long shipmentListId)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement =
                    " SELECT COUNT(1) "
                            + "  FROM SHIPMENTLISTLINE SLL "
                            + " WHERE SLL.SHIPMENTLIST_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, shipmentListId);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return 0;
            } else {
                return rs.getInt(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            //clean up JDBC resources
            DbUtils.close(rs, stmt);
        }
        return 0;
    }


    /**
     * Builds a configurable list query. The select list is assembled by prepareDynamicSql from
     * fixed columns plus the columns the criteria mark visible, and it can run in count mode. The
     * inner join to STOCKROOMSSERVICINGBU on S.STOCKROOM_ID means only lists with a stockroom that
     * has a servicing row for their ship-to unit are returned.
     */
    public ArrayList dynamicGetCollection(SelectionCriteria sc)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {

            // Only the FROM and WHERE part is written here. The aliases BU, S, SRBU and E are the
            // ones getDBColumnNameByIndex refers to.
            String sqlStatement =
                    " from SHIPMENTLIST " +
                            "  join BUSINESSUNIT BU " +
                            "    on SHIPMENTLIST.SHIPTOBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID " +
                            "  left outer join STOCKROOM S " +
                            "    on SHIPMENTLIST.SUPPLYINGSTOCKROOM_ID = S.STOCKROOM_ID " +
                            "  join STOCKROOMSSERVICINGBU SRBU " +
                            "    on SRBU.STOCKROOM_ID = S.STOCKROOM_ID " +
                            "   and SRBU.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID " +
                            "  left outer join EMPLOYEE E " +
                            "    on SRBU.CUSTOMSEMPLOYEE_ID = E.EMPLOYEE_ID " +
                            " where 0 = 0";

            // This handles the pseudo status filters as getCollection does, and also removes them
            // from the caller's criteria.
            boolean statusNewOrInProgress = false;
            if (sc != null && sc.getConditionForField("statusNewOrInProgress") != null) {
                statusNewOrInProgress = true;
                sc.removeCondition(sc.getConditionForField("statusNewOrInProgress"));
            }
            boolean statusCompleted = false;
            if (sc != null && sc.getConditionForField("statusCompleted") != null) {
                statusCompleted = true;
                sc.removeCondition(sc.getConditionForField("statusCompleted"));
            }

            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            if (statusNewOrInProgress) {
                sqlStatement = sqlStatement.concat(" AND SHIPMENTLIST.STATUS_ID IN (?, ?) ");
            }
            if (statusCompleted) {
                sqlStatement = sqlStatement.concat(" AND SHIPMENTLIST.STATUS_ID = ? ");
            }

            // Eleven columns match cases 0 to 10 of getDBColumnNameByIndex.
            int nrCols = 11;
            boolean[] columns = getVisibleColumns(sc, nrCols);
            boolean[] orderedColumns = getOrdereredColumns(sc, nrCols);
            boolean[] extraColumns = getVisibleAdditionalColumns(sc);


            // The six fixed columns always come first in each row, in this order, before any extra
            // or visible column.
            String fixedColumns =
                    "SHIPMENTLIST.SHIPMENTLIST_ID, SHIPMENTLIST.SUPPLYINGSTOCKROOM_ID" +
                            ", SHIPMENTLIST.STATUS_ID" +
                            ", SHIPMENTLIST.SHIPTOBUSINESSUNIT_ID" +
                            ", S.MANAGEDBYBU_ID" +
                            ", SHIPMENTLIST.RECEIVEONLOCALSTOCK";


            String sqlToExecute =
                    persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement,
                            fixedColumns,
                            "SHIPMENTLIST.SHIPMENTLIST_ID",
                            this);

            stmt = con.prepareStatement(sqlToExecute);

            // Bind order follows the SQL text. First the language id, for the status description
            // subselect in the select list. Then the where conditions, the status ids, and the
            // language again if that subselect is in the ordering, then the row-load variables.
            // For example, with column 2 shown and ordered, two conditions and statusCompleted,
            // the positions are language 1, conditions 2 and 3, completed id 4, language 5. In
            // count mode neither language id is bound.
            int index = 1;
            if (columns[2] && !isCountSelect(sc)) {
                stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            }
            // The conditions start at the current index, which is 2 when the language id took
            // position 1.
            if (sqlWhere != null) {
                doBindVariables(index, stmt, sc);
            }

            // The condition count is added here whether or not conditions were bound, so the
            // status ids follow them.
            index += sc.getNoConditions();
            if (statusNewOrInProgress) {
                long statusNewId = AppServer.getInstance().getStatusID("SL", "10", getSession().getLocale());
                long statusInProgressId = AppServer.getInstance().getStatusID("SL", "20", getSession().getLocale());
                stmt.setLong(index++, statusNewId);
                stmt.setLong(index++, statusInProgressId);
            }
            if (statusCompleted) {
                long statusCompletedId = AppServer.getInstance().getStatusID("SL", "30", getSession().getLocale());
                stmt.setLong(index++, statusCompletedId);
            }

            if (orderedColumns[2] && !isCountSelect(sc)) {
                stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            }

            // Any row-load variables are bound last, after every placeholder in the query body.
            doBindRowLoadVariables(stmt, sc);

            rs = stmt.executeQuery();

            al = new ArrayList();
            // In count mode the result is a one-element list holding the count as a Long, not
            // ShipmentList objects.
            if (isCountSelect(sc) && rs.next()) {
                al.add(Long.valueOf(rs.getLong(1)));
                return al;
            }
            while (rs.next()) {
                index = 1;

                // Reading order: the six fixed columns, then the customs employee id if that extra
                // column is on, then the visible columns in index order 0 to 9.
                long id = rs.getLong(index++);
                ShipmentList shipmentlist = new ShipmentList(id);

                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    shipmentlist.setSupplyingStockroom(null);
                } else {
                    shipmentlist.setSupplyingStockroom(new StockRoom(id));
                }

                shipmentlist.setStatus(new Status(rs.getLong(index++)));

                shipmentlist.setShipToBusinessUnit(new BusinessUnit(rs.getLong(index++)));
                // The managing unit column is always present, so it is skipped even when there is
                // no stockroom, to keep the index aligned.
                if (shipmentlist.getSupplyingStockroom() != null) {
                    shipmentlist.getSupplyingStockroom().setManagedByBU(new BusinessUnit(rs.getLong(index++)));
                } else {
                    index++;
                }
                shipmentlist.setReceiveOnLocalStock(rs.getInt(index++));

                // This creates the single servicing entry and its customs employee holding only an
                // id. Columns 7 to 9 then attach their values to this entry.
                if (extraColumns[0]) {
                    ArrayList<StockRoomServicingBU> srbus = new ArrayList<StockRoomServicingBU>(1);
                    StockRoomServicingBU srb = new StockRoomServicingBU(shipmentlist.getSupplyingStockroom().getID());
                    srb.setBusinessUnit(shipmentlist.getShipToBusinessUnit());
                    srb.setCustomsEmployee(new Employee(rs.getLong(index++)));
                    srbus.add(srb);
                    shipmentlist.getShipToBusinessUnit().setAllStockrooms(srbus);
                }

                // Each visible column is read only when its flag is set. Skipping a flag without
                // reading keeps later columns in step, because hidden columns are not selected.
                if (columns[0]) {
                    shipmentlist.setShipmentListNumber(rs.getLong(index++));
                }
                if (columns[1]) {
                    shipmentlist.getShipToBusinessUnit().setDescription(rs.getString(index++));
                }
                // The status description comes in the session's current language, matching the
                // language id bound for the subselect.
                if (columns[2]) {
                    shipmentlist.getStatus().addDescription(
                            new DescriptionObject(
                                    'X', getSession().getCurrentLanguage(),
                                    rs.getString(index++)));
                }
                if (columns[3]) {
                    shipmentlist.getShipToBusinessUnit().setCode(rs.getString(index++));
                }
                if (columns[4]) {
                    shipmentlist.setCompletionDate(rs.getDate(index++));
                }
                if (columns[5]) {
                    shipmentlist.setSystemUserID(rs.getLong(index++));
                }
                if (columns[6]) {
                    shipmentlist.setTimestamp(rs.getTimestamp(index++));
                }
                // The declaration goes on the existing servicing entry. If the employee id column
                // did not create one, a new entry is made here.
                if (columns[7]) {
                    if (shipmentlist.getShipToBusinessUnit().getAllStockrooms() != null
                            && shipmentlist.getShipToBusinessUnit().getAllStockrooms().size() > 0) {
                        StockRoomServicingBU srb = (StockRoomServicingBU) shipmentlist.getShipToBusinessUnit().getAllStockrooms().get(0);
                        srb.setCustomsDeclaration("Y".equals(rs.getString(index++)));
                    } else {
                        ArrayList<StockRoomServicingBU> srbus = new ArrayList<StockRoomServicingBU>(1);
                        StockRoomServicingBU srb = new StockRoomServicingBU(shipmentlist.getSupplyingStockroom().getID());
                        srb.setBusinessUnit(shipmentlist.getShipToBusinessUnit());
                        srb.setCustomsDeclaration("Y".equals(rs.getString(index++)));
                        srbus.add(srb);
                        shipmentlist.getShipToBusinessUnit().setAllStockrooms(srbus);
                    }
                }

                // The employee number is set only when a servicing entry exists. Otherwise the
                // column is stepped over to keep the index aligned.
                if (columns[8]) {
                    if (shipmentlist.getShipToBusinessUnit().getAllStockrooms() != null
                            && shipmentlist.getShipToBusinessUnit().getAllStockrooms().size() > 0) {
                        StockRoomServicingBU srb = (StockRoomServicingBU) shipmentlist.getShipToBusinessUnit().getAllStockrooms().get(0);
                        srb.getCustomsEmployee().setEmployeeNumber(rs.getLong(index++));
                    } else {
                        index++;
                    }
                }

                // The employee name follows the same rule as the employee number.
                if (columns[9]) {
                    if (shipmentlist.getShipToBusinessUnit().getAllStockrooms() != null
                            && shipmentlist.getShipToBusinessUnit().getAllStockrooms().size() > 0) {
                        StockRoomServicingBU srb = (StockRoomServicingBU) shipmentlist.getShipToBusinessUnit().getAllStockrooms().get(0);
                        srb.getCustomsEmployee().setName(rs.getString(index++));
                    } else {
                        index++;
                    }
                }

                al.add(shipmentlist);
            }
        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            //clean up JDBC resources
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Calls the stored procedure that receives the list on stock, passing the list id and the
     * current session user's profile id.
     */
    public void receiveShipmentListOnStock(long shipmentListID)
            throws ServerArchipelException {
        Connection con = null;
        CallableStatement stmt = null;

        try {
            con = Transaction.getConnection();
            stmt = con.prepareCall("{call PACK_SHIPMENTLIST.RECEIVESHIPMENTLIST(?,?)}");

            //set parameters

            stmt.setLong(1, shipmentListID);
            stmt.setLong(2, getSession().getSysUserProfile().getID());

            stmt.execute();

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            //clean up JDBC resources
            DbUtils.close(stmt);
        }
    }

    /**
     * Maps a dynamic column index to its SQL expression, using the aliases from
     * dynamicGetCollection's FROM clause. Index 2 is a description subselect, which is why that
     * column needs a language parameter.
     */
    public String getDBColumnNameByIndex(int index) {
        switch (index) {
            case 0:
                return "SHIPMENTLIST" + ".SHIPMENTLISTNUMBER";
            case 1:
                return "BU" + ".DESCRIPTION";
            case 2:
                // getCFsDescriptionSubSelect builds a subselect for the status description of
                // SHIPMENTLIST.STATUS_ID. The language placeholder it contributes is bound by
                // dynamicGetCollection.
                return getCFsDescriptionSubSelect("SHIPMENTLIST.STATUS_ID", "STATUS");
            case 3:
                return "BU" + ".CODE";
            case 4:
                return "SHIPMENTLIST" + ".COMPLETIONDATE";
            case 5:
                return "SHIPMENTLIST" + ".SYSTEMUSER_ID";
            case 6:
                return "SHIPMENTLIST" + ".TIMESTAMP";
            case 7:
                return "SRBU" + ".CUSTOMSDECLARATION";
            case 8:
                return "E" + ".EMPLOYEENUMBER";
            case 9:
                return "E" + ".NAME";
            case 10:
                return "SHIPMENTLIST" + ".RECEIVEONLOCALSTOCK";
            // An index outside 0 to 10 gives an empty string instead of an error.
            default:
                return "";
        }
    }

    /**
     * Returns the stored number for the id. It gives 0 when no row exists or after a handled
     * error, which is the same value the after-create hook treats as not yet assigned.
     */
    public long getShipmentListNumber(long shipmentListID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement =
                    " select SHIPMENTLISTNUMBER "
                            + "  from SHIPMENTLIST "
                            + " where SHIPMENTLIST_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, shipmentListID);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return 0;
            } else {
                return rs.getLong(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            //clean up JDBC resources
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

}
