/*
 * Reads and writes WORKORDERLINERESERVATION rows through JDBC, turning them into
 * WorkOrderLineReservation objects keyed by work order line id, stock type, grade reservation id
 * and sequence number. The constructor fills the inherited CREATE, STORE, LOAD and REMOVE
 * statements, and createOrStore and loadInfo bind their placeholders in the exact order those
 * statements list them. The other methods build their own queries for lookups, existence checks,
 * quantity sums and row locking. Every method takes its connection from Transaction.getConnection,
 * so its work joins the caller's current transaction. Errors are passed to ExceptionHandlerServer,
 * and the method then falls back to returning null, false or 0.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLineReservation extends
        PersistenceDelegate<WorkOrderLineReservation> implements
        IPDWorkOrderLineReservation {

    /**
     * Deletes exactly one reservation row, because it also matches the sequence number. REMOVE,
     * set in the constructor, leaves the sequence number out and so deletes every sequence row for
     * the line, stock type and grade reservation.
     */
    private final String REMOVE_PK = "delete from WORKORDERLINERESERVATION"
            + " where workorderline_id = ?"
            + " and stocktype = ?"
            + " and stockreservationpergrade_id = ?"
            + " and sequencenumber = ?" + " ";


    // làm .insert, .update, .findByPrimaryKey .remove

    public PDWorkOrderLineReservation() {
        // Places the four key columns first and quantity, user and timestamp last; createOrStore
        // binds in this order when creating.
        this.CREATE = "insert into WORKORDERLINERESERVATION"
                + " (workorderline_id, stocktype, stockreservationpergrade_id, sequencenumber, quantity, "
                + "systemuser_id, timestamp)" + " values (?, ?, ?, ?, ?," + " ?, ?)";

        // Places the three data columns first and the four key columns last in the WHERE clause;
        // createOrStore binds in this reversed order when storing.
        this.STORE = "update WORKORDERLINERESERVATION set"
                + " quantity = ?, systemuser_id = ?, timestamp = ?  "
                + " where workorderline_id = ?" + " and stocktype = ?"
                + " and stockreservationpergrade_id = ?"
                + " and sequencenumber = ? " + "";

        // Binds the four key columns in the same order as CREATE, which lets loadInfo fill them
        // before reading quantity, user and timestamp.
        this.LOAD = "select quantity, systemuser_id, timestamp  "
                + " from WORKORDERLINERESERVATION" + " where workorderline_id = ?"
                + " and stocktype = ?" + " and stockreservationpergrade_id = ?"
                + " and sequencenumber = ? " + "";

        this.REMOVE = "delete from WORKORDERLINERESERVATION"
                + " where workorderline_id = ?"
                + " and stocktype = ?"
                + " and stockreservationpergrade_id = ?";
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // Takes the transaction's connection and does not close it; only the statement and result
        // set are closed in finally.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            // "WHERE 0=0" is always true, so an optional criteria clause can be added with a plain
            // " AND " whether or not it exists.
            String sqlStatement = "SELECT WORKORDERLINE_ID, "
                    + "STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QUANTITY, "
                    + "SYSTEMUSER_ID, " + "TIMESTAMP, SEQUENCENUMBER " +
                    "FROM WORKORDERLINERESERVATION " + "WHERE 0=0 ";

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);

            // Values are bound only when getSQLWhere produced a clause; with no clause the
            // statement has no placeholders to bind.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The driver's fetch size is used only as the starting capacity of the list; the list
            // still grows to hold every row.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                int index = 1;
                WorkOrderLineReservation workorderlinereservation = new WorkOrderLineReservation();
                // Reads columns in SELECT order (line id, grade reservation id, stock type,
                // quantity, user, timestamp, sequence), which differs from the key order used by
                // CREATE.
                workorderlinereservation.setWorkOrderLineID(rs.getLong(index++));
                workorderlinereservation.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(index++)));
                // The grade reservation is built from its id alone and then passed to the
                // inherited genericLoadInfo, once for each row.
                genericLoadInfo(workorderlinereservation.getStockReservationPerGrade());
                workorderlinereservation.setStocktype(rs.getInt(index++));
                workorderlinereservation.setQuantity(rs.getLong(index++));
                workorderlinereservation.setSystemUserID(rs.getLong(index++));
                workorderlinereservation.setTimestamp(rs.getTimestamp(index++));
                workorderlinereservation.setSequenceNumber(rs.getLong(index++));

                al.add(workorderlinereservation);

            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // If ExceptionHandlerServer.handle returns instead of throwing, al is still null from its
        // declaration or only partly filled, and that is what is returned.
        return al;
    }


    /**
     * The woID parameter is matched against WORKORDERLINE_ID, so it must be a work order line id.
     */
    @Override
    public long getLastFreeSequence(long woID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        long maxSeq = 0;

        try {
            // MAX over no rows yields SQL NULL, and getLong turns NULL into 0. A line with no
            // reservations therefore gets 1, and a line whose highest sequence is 3 gets 4.
            String sqlStatement = " SELECT MAX(SEQUENCENUMBER) FROM WORKORDERLINERESERVATION "
                    + " WHERE WORKORDERLINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, woID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                maxSeq = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Adding one to the current maximum gives the next unused sequence number. Two
        // transactions that read the same maximum before either one inserts would both get the
        // same number.
        return maxSeq + 1;
    }

    /**
     * The statement must be prepared from LOAD, because the four key values are bound into
     * positions 1 to 4 in LOAD's WHERE order. loadInfoWithCheck does this preparation.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, WorkOrderLineReservation po)
            throws SQLException {
        // The cast adds nothing, since the parameter is already declared as
        // WorkOrderLineReservation.
        WorkOrderLineReservation workorderlinereservation = (WorkOrderLineReservation) po;
        int idx = 1;
        stmt.setLong(idx++, workorderlinereservation.getWorkOrderLineID());
        stmt.setInt(idx++, workorderlinereservation.getStocktype());
        // The object must already hold a StockReservationPerGrade; only its id is used as a key
        // value.
        stmt.setLong(idx++, workorderlinereservation.getStockReservationPerGrade().getID());
        stmt.setLong(idx++, workorderlinereservation.getSequenceNumber());

        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();

            if (rs.next()) {
                // idx restarts at 1 because the result columns are numbered separately from the
                // statement's bind positions.
                idx = 1;
                workorderlinereservation.setQuantity(rs.getLong(idx++));

                workorderlinereservation.setSystemUserID(rs.getLong(idx++));
                workorderlinereservation.setTimestamp(rs.getTimestamp(idx++));

            } else {
                // A missing row is reported as an SQLException carrying
                // ExceptionHandlerServer.NO_DATA_FOUND, so callers can tell "not found" apart from
                // other SQL failures.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            // Only the result set is closed here; the statement belongs to the caller.
            DbUtils.close(rs);
        }
    }


    /**
     * Serves both CREATE and STORE with one running index. Creating binds key values at 1–4 and
     * data at 5–7; storing binds data at 1–3 and key values at 4–7, matching each statement's
     * placeholder order.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po,
                              long sysUserID, boolean createOperation) throws Exception {
        // The table has a composite key and no generated id, so this method always returns 0.
        long id = 0L;

        int index = 1;
        WorkOrderLineReservation workorderlinereservation = (WorkOrderLineReservation) po;

        if (createOperation) {
            // Primary Key
            stmt.setLong(index++, workorderlinereservation.getWorkOrderLineID());
            stmt.setInt(index++, workorderlinereservation.getStocktype());
            stmt.setLong(index++, workorderlinereservation.getStockReservationPerGrade().getID());
            stmt.setLong(index++, workorderlinereservation.getSequenceNumber());
        }

        stmt.setLong(index++, workorderlinereservation.getQuantity());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the server's current time at the moment of writing; any
        // timestamp already on the object is ignored.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            stmt.setLong(index++, workorderlinereservation.getWorkOrderLineID());
            stmt.setInt(index++, workorderlinereservation.getStocktype());
            stmt.setLong(index++, workorderlinereservation.getStockReservationPerGrade().getID());
            stmt.setLong(index++, workorderlinereservation.getSequenceNumber());

        }

        int rows = stmt.executeUpdate();
        // Only an update that touched zero rows counts as not found. An insert that fails raises
        // its own SQLException from executeUpdate.
        if (!createOperation) {
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

            }

        }
        return id;
    }

    /**
     * Callers must set the sequence number beforehand, for example from getLastFreeSequence,
     * because it is part of the inserted key.
     */
    @Override
    public long create(PreparedStatement stmt, WorkOrderLineReservation po,
                       long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * The object's four key values pick the row to update. Only quantity, user and timestamp
     * change.
     */
    @Override
    public void store(PreparedStatement stmt, WorkOrderLineReservation po,
                      long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Uses REMOVE, which deletes every sequence row for the line, stock type and grade reservation
     * together.
     */
    @Override
    public void removeWorkOrderLineReservation(long workOrderLineID, int stocktype, long stockReservationID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(REMOVE);
            stmt.setLong(1, workOrderLineID);
            stmt.setInt(2, stocktype);
            stmt.setLong(3, stockReservationID);

            int rows = stmt.executeUpdate();

            // Removing nothing counts as an error here: the NO_DATA_FOUND SQLException is caught
            // just below and passed to ExceptionHandlerServer.handle.
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Closing is wrapped in its own try so that a failure while closing also goes through
            // the handler and does not replace the earlier exception.
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }


    /**
     * Deletes a single row by its full key. Finding no row is only written to the log and is not
     * treated as an error, unlike the three-argument overload.
     */
    @Override
    public void removeWorkOrderLineReservation(long workOrderLineID, int stocktype, long stockReservationID, long seqNr) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(REMOVE_PK);
            stmt.setLong(1, workOrderLineID);
            stmt.setInt(2, stocktype);
            stmt.setLong(3, stockReservationID);
            stmt.setLong(4, seqNr);

            int rows = stmt.executeUpdate();

            if (rows == 0) {
                ExceptionHandlerServer.addToLog("remove : no rows found " + workOrderLineID + " " + stocktype + " " + stockReservationID + " " + seqNr);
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
     * Loads quantity, user and timestamp into obj using its key values. A missing row raises the
     * NO_DATA_FOUND SQLException from loadInfo to the caller, since this method does not catch it.
     */
    @Override
    public void loadInfoWithCheck(WorkOrderLineReservation obj)
            throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);
            loadInfo(stmt, obj);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns every reservation of one work order line, together with its grade reservation,
     * quality grade priority, stock definition, stockroom and product, and locks the rows with FOR
     * UPDATE until the transaction ends.
     */
    @Override
    public ArrayList lockAllWorkOrderlineReservation(long workOrderLineID, boolean summarizeQtyNonUnique)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList result = new ArrayList();

        try {
            String sqlStatement;
            // Whether non-unique stock is stored per location decides if STOCKQUANTITY adds result
            // columns 22 and 23 to the query.
            boolean storeNonUniquePerLocation = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");

            sqlStatement = "select WOR.STOCKRESERVATIONPERGRADE_ID, WOR.STOCKTYPE, WOR.QUANTITY,  "
                    + "WOR.SYSTEMUSER_ID, WOR.TIMESTAMP, "
                    + "SRG.QUALITYGRADE_ID, "
                    + "SRG.QTYUNIQUERESERVED, "
                    + "SRG.QTYNONUNIQUERESERVED, "
                    + "SRG.QTYUNIQUEWIITHMODIFRESERVED, "
                    + "SRG.QTYNONUNIQUE, "
                    + "SRG.QTYUNIQUEORDERED, "
                    + "SRG.QTYNONUNIQUEORDERED, "
                    + "SRG.SYSTEMUSER_ID, "
                    + "SRG.TIMESTAMP, "
                    + "SRG.STOCKDEFINITIONPERITEM_ID, "
                    + "SDI.STOCKROOM_ID, "
                    + "QG.PRIORITY , "
                    + "WOR.SEQUENCENUMBER, "
                    + "SDI.PRODUCT_ID, "
                    + " SRG.QTYNONUNIQUEORDEREDDIRECTISSUE, SRG.QTYUNIQUEORDEREDDIRECTISSUE ";

            // When summarizing, two scalar subqueries give one row per reservation, holding the
            // total non-unique quantity and the highest location id. Without summarizing,
            // STOCKQUANTITY is joined, which gives one row for each location of the grade
            // reservation.
            if (storeNonUniquePerLocation) {
                if (summarizeQtyNonUnique) {
                    sqlStatement = sqlStatement + ", (SELECT sum(SQ.QTYNONUNIQUE) from STOCKQUANTITY SQ where SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID ) , (SELECT max(SQ.STOCKROOMLOCATION_ID) from STOCKQUANTITY SQ where SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID ) ";
                } else {
                    sqlStatement = sqlStatement + ", SQ.QTYNONUNIQUE, SQ.STOCKROOMLOCATION_ID ";
                }
            }

            // The STOCKQUANTITY table and its join condition appear only in the per-location case.
            // The "(+)=" syntax is an outer join, so grade reservations with no STOCKQUANTITY row
            // are still returned.
            sqlStatement = sqlStatement + "from WORKORDERLINERESERVATION WOR , QUALITYGRADE QG, STOCKRESERVATIONPERGRADE SRG  , STOCKDEFINITIONPERITEM SDI "
                    + (storeNonUniquePerLocation && !summarizeQtyNonUnique ? ", STOCKQUANTITY SQ " : "")
                    + " where WOR.WORKORDERLINE_ID = ? and WOR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID "
                    + "and SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID "
                    + "and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
                    + (storeNonUniquePerLocation && !summarizeQtyNonUnique ? ("AND SQ.STOCKRESERVATIONPERGRADE_ID (+)= SRG.STOCKRESERVATIONPERGRADE_ID ") : "");
            // The summarized order groups rows by stock type and then by quality grade priority.
            // The per-location order lists rows mainly by sequence number. Both end with grade
            // reservation id descending.
            if (summarizeQtyNonUnique) {
                sqlStatement = sqlStatement + " order by WOR.STOCKTYPE, qg.priority, WOR.SEQUENCENUMBER, WOR.STOCKRESERVATIONPERGRADE_ID DESC ";
            } else {
                sqlStatement = sqlStatement + " order by WOR.SEQUENCENUMBER, WOR.STOCKTYPE, WOR.STOCKRESERVATIONPERGRADE_ID DESC ";
            }

            // Locks the reservation and grade reservation rows. In the per-location case the
            // joined STOCKQUANTITY row is also locked.
            if (!storeNonUniquePerLocation) {
                sqlStatement = sqlStatement + " for update of WOR.WORKORDERLINE_ID, SRG.STOCKRESERVATIONPERGRADE_ID ";
            } else {
                sqlStatement = sqlStatement + " for update of WOR.WORKORDERLINE_ID, SRG.STOCKRESERVATIONPERGRADE_ID " + (!summarizeQtyNonUnique ? ", SQ.QTYNONUNIQUE " : "");
            }

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                WorkOrderLineReservation wolr = new WorkOrderLineReservation();
                // The line id comes from the parameter, not from the query. Columns 1 to 21 are
                // read in the order of the SELECT list built above.
                wolr.setWorkOrderLineID(workOrderLineID);
                wolr.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(1)));
                wolr.setStocktype(rs.getInt(2));
                wolr.setQuantity(rs.getLong(3));
                wolr.setSystemUserID(rs.getLong(4));
                wolr.setTimestamp(rs.getTimestamp(5));
                wolr.getStockReservationPerGrade().setQualityGrade(new QualityGrade(rs.getLong(6)));
                wolr.getStockReservationPerGrade().setQtyUniqueReserved(rs.getLong(7));
                wolr.getStockReservationPerGrade().setQtyNonUniqueReserved(rs.getLong(8));
                wolr.getStockReservationPerGrade().setQtyUniqueWithModifReserved(rs.getLong(9));
                wolr.getStockReservationPerGrade().setQtyNonUnique(rs.getLong(10));
                wolr.getStockReservationPerGrade().setQtyUniqueOrdered(rs.getLong(11));
                wolr.getStockReservationPerGrade().setQtyNonUniqueOrdered(rs.getLong(12));
                wolr.getStockReservationPerGrade().setSystemUserID(rs.getLong(13));
                wolr.getStockReservationPerGrade().setTimestamp(rs.getTimestamp(14));
                wolr.getStockReservationPerGrade().setStockDefinitionPerItem(new StockDefinitionPerItem(rs.getLong(15)));
                wolr.getStockReservationPerGrade().getStockDefinitionPerItem().setStockRoom(new StockRoom(rs.getLong(16)));
                wolr.getStockReservationPerGrade().getQualityGrade().setPriority(rs.getInt(17));
                wolr.setSequenceNumber(rs.getLong(18));
                wolr.getStockReservationPerGrade().getStockDefinitionPerItem().setProduct(new Product(rs.getLong(19)));
                wolr.getStockReservationPerGrade().setQtyNonUniqueOrderedDirectIssue(rs.getLong(20));
                wolr.getStockReservationPerGrade().setQtyUniqueOrderedDirectIssue(rs.getLong(21));
                // Columns 22 and 23 exist only when the setting is on. Column 22 replaces the
                // QTYNONUNIQUE already read from column 10, so it holds the summed total or this
                // location's amount. A NULL from the outer join or the subquery reads as 0.
                if (storeNonUniquePerLocation) {
                    StockRoomLocation firstLocation = null;
                    wolr.getStockReservationPerGrade().setQtyNonUnique(rs.getLong(22));
                    firstLocation = new StockRoomLocation(rs.getLong(23));
                    wolr.getStockReservationPerGrade().setFirstLocation(firstLocation);
                }

                result.add(wolr);
            }
            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }
        // This line is reached only if ExceptionHandlerServer.handle returns without throwing. The
        // caller then gets null rather than an empty list.
        return null;
    }


    /**
     * Gives true as soon as one reservation exists on a line of the given work order whose ordered
     * minus cancelled quantity is above zero and whose approval status equals the bound value 2.
     */
    @Override
    public boolean existWorkOrderlineReservationWithQty(long workOrderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " select 1  \n"
                    + " from WORKORDERLINE WOL, WORKORDERLINERESERVATION WOLR \n"
                    + " where WOL.WORKORDER_ID=? \n"
                    + " and WOL.WORKORDERLINE_ID= WOLR.WORKORDERLINE_ID \n"
                    + " and (WOL.QUANTITYORDERED - WOL.QUANTITYCANCELLED) >0 \n"
                    + " and WOL.APPROVALSTATUS=? ";
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, workOrderID);
            // The approval status value 2 is bound here as a fixed value and cannot be set by the
            // caller.
            stmt.setInt(index++, 2);

            rs = stmt.executeQuery();
            return rs.next();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }


    /**
     * Gives true if the line has at least one reservation row of any stock type, sequence or
     * quantity, including a quantity of zero.
     */
    @Override
    public boolean existsWorkOrderlineReservation(long workOrderLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select WOR.STOCKRESERVATIONPERGRADE_ID from WORKORDERLINERESERVATION WOR "
                    + "where WOR.WORKORDERLINE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                return true;


            } else return false;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;

    }

    /**
     * Gives true if the line has a reservation of the given stock type on a stock definition whose
     * size is an alternative of sizeDefID. A PRODUCTSIZE row must also link sizeDefID to the
     * product.
     */
    @Override
    public boolean existsWorkOrderlineReservationForAlternativeSize(long sizeDefID, long productID, int stockType, long workOrderLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = " SELECT WOR.WORKORDERLINE_ID "
                    + " FROM WORKORDERLINERESERVATION WOR, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI "
                    + " , ALTERNATIVESIZEDEFINITION ASD, SIZEDEFINITION SD, PRODUCTSIZE PS "
                    + " WHERE WOR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID "
                    + "   AND SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
                    + "   AND ASD.ALTERNATIVESIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID "
                    + "  AND ASD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID "
                    + "    AND PS.SIZEDEFINITION_ID = ASD.SIZEDEFINITION_ID "
                    + "    AND PS.PRODUCT_ID = SDI.PRODUCT_ID "
                    + "   AND WOR.STOCKTYPE = ? "
                    + "   AND WOR.WORKORDERLINE_ID = ? "
                    + "   AND ASD.SIZEDEFINITION_ID = ? "
                    + "   AND SDI.PRODUCT_ID = ? "
                    + " ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;


            // The binding order follows the WHERE clause: stock type, line, size definition,
            // product. This differs from the order in
            // existsWorkOrderlineReservation(SelectionCriteria).
            stmt.setInt(index++, stockType);
            stmt.setLong(index++, workOrderLineID);
            stmt.setLong(index++, sizeDefID);
            stmt.setLong(index++, productID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Only the first matching row is looked at; it counts as a match when its line id
                // is positive.
                return (rs.getLong(1) > 0);


            } else return false;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Gives true if the line has a reservation of the stock type on a stock definition for exactly
     * this size definition and product. All four values are read from conditions named sizeDefID,
     * productID, stockType and workOrderLineID.
     */
    @Override
    public boolean existsWorkOrderlineReservation(SelectionCriteria sc) throws ServerArchipelException {
        if (sc == null) {
            return false;
        }

        // These casts run before the try block. A condition value of another type therefore throws
        // ClassCastException straight to the caller and does not go through
        // ExceptionHandlerServer.
        SelectionCriteria.ConditionObject co = sc.getConditionForField("sizeDefID");
        long sizeDefID = ((Long) co.value).longValue();

        co = sc.getConditionForField("productID");
        long productID = ((Long) co.value).longValue();

        co = sc.getConditionForField("stockType");
        int stockType = ((Integer) co.value).intValue();

        co = sc.getConditionForField("workOrderLineID");
        long workOrderLineID = ((Long) co.value).longValue();

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList result = new ArrayList();

        try {
            String sqlStatement = "select WOR.WORKORDERLINE_ID from WORKORDERLINERESERVATION WOR, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI "
                    + "where WOR.WORKORDERLINE_ID = ? and WOR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID "
                    + "and WOR.STOCKTYPE = ? "
                    + "and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
                    + "and SDI.SIZEDEFINITION_ID = ? and SDI.PRODUCT_ID = ? "
                    + " ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;

            // Binding follows this query's WHERE order: line, stock type, size definition,
            // product.
            stmt.setLong(index++, workOrderLineID);
            stmt.setInt(index++, stockType);
            stmt.setLong(index++, sizeDefID);
            stmt.setLong(index++, productID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return (rs.getLong(1) > 0);


            } else return false;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;

    }


    /**
     * Returns each distinct quality grade used by the line's reservations, with its code and its
     * description in the session's current language.
     */
    @Override
    public ArrayList getWorkOrderlineReservationsGrade(long workOrderLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList result = new ArrayList();

        try {
            String sqlStatement = "SELECT DISTINCT Q.QUALITYGRADE_ID, Q.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("Q.QUALITYGRADE_ID", "QUALITYGRADE") +
                    " FROM WORKORDERLINERESERVATION WOLR,STOCKRESERVATIONPERGRADE SRG, QUALITYGRADE Q " +
                    " WHERE WOLR.WORKORDERLINE_ID = ? AND WOLR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID AND SRG.QUALITYGRADE_ID = Q.QUALITYGRADE_ID ";
            stmt = con.prepareStatement(sqlStatement);
            // The description subselect comes before the WHERE clause in the SQL text. Its
            // language placeholder is therefore position 1, and the line id is position 2.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, workOrderLineID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                QualityGrade qg = new QualityGrade(rs.getLong(1));
                qg.setCode(rs.getString(2));
                // Column 3 is the description returned by the subselect for the session language.
                qg.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(3));

                result.add(qg);
            }
            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }
        // This line is reached only if ExceptionHandlerServer.handle returns; the caller then gets
        // null.
        return null;
    }

    /**
     * Sums reserved quantity for one grade reservation across all lines, narrowed further by any
     * conditions the caller passes. The join to REASONCODE leaves out lines whose reason code has
     * no matching row.
     */
    @Override
    public long getQtyReservedForSRPG(long srpgID, SelectionCriteria sc)
            throws ServerArchipelException {

        String sqlString = " SELECT SUM(WOLR.QUANTITY) FROM WORKORDERLINERESERVATION WOLR, WORKORDERLINE WOL, REASONCODE RC " +
                " WHERE WOL.WORKORDERLINE_ID = WOLR.WORKORDERLINE_ID " +
                " AND RC.REASONCODE_ID = WOL.REASONCODE_ID ";
        // A null criteria object is replaced with an empty one, so the grade reservation condition
        // always has somewhere to go.
        if (sc == null) {
            sc = new SelectionCriteria();
        }

        // The condition is added to the object the caller passed in, so a caller's criteria comes
        // back with this extra condition.
        sc.addCondition("WOLR.STOCKRESERVATIONPERGRADE_ID", 1, Long.valueOf(srpgID), 9);

        // The single summed value from selectOneColumnGeneric is converted with ABSUtil.toInt, and
        // that int is returned as the long result.
        return ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), 0);
    }


    /**
     * Maps exactly four property names to columns. Any other name, sequenceNumber included, throws
     * IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("workOrderLineID")) {
            return "WORKORDERLINE_ID";
        } else if (property.equals("stockReservationPerGradeID")) {
            return "STOCKRESERVATIONPERGRADE_ID";
        } else if (property.equals("stocktype")) {
            return "STOCKTYPE";
        } else if (property.equals("quantity")) {
            return "QUANTITY";
        }
        throw new IllegalArgumentException("Wrong property : " + property);
    }


    /**
     * Adds up every reservation quantity on one line, across all stock types, grade reservations
     * and sequences.
     */
    @Override
    public int getQuantityReservedPerWOL(long workOrderLineID) throws ServerArchipelException {

        PreparedStatement stmt = null;
        Connection con = Transaction.getConnection();

        ResultSet rs = null;

        try {
            String sqlStatement = " SELECT SUM(WOLR.QUANTITY) "
                    + " FROM WORKORDERLINERESERVATION WOLR "
                    + " WHERE WOLR.WORKORDERLINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);
            rs = stmt.executeQuery();

            // SUM always gives one row. For a line with no reservations it is NULL, which getInt
            // turns into 0. The total is read as an int, so it must fit in int range.
            if (rs.next()) {
                return rs.getInt(1);
            } else return 0;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }
}
