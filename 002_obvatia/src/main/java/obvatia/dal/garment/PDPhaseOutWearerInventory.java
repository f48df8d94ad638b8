/*
 * Maps rows of the PHASEOUTWEARERINVENTORY table to PhaseOutWearerInventory objects and writes
 * them back, each row pairing a phase-out wearer inventory ID with its phase-in wearer inventory
 * and an optional product conversion size. The constructor fills the inherited CREATE, STORE,
 * REMOVE and LOAD fields with SQL whose positional parameters createOrStore and loadInfo bind, so
 * column order in the SQL builders and in the binding code must change together. Every query runs
 * on the connection from Transaction.getConnection(), which this class never closes. The remaining
 * methods read linked rows for a product conversion, look up a conversion start date, delete the
 * rows of one inventory, and log a consistency check after each store.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.WearerInventory;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Spring registers this delegate as a repository bean; it keeps no per-call state besides the four
 * inherited SQL texts set once in the constructor.
 */
@Repository
public final class PDPhaseOutWearerInventory extends PersistenceDelegate<obvatia.bl.garment.PhaseOutWearerInventory>
                                             implements IPDPhaseOutWearerInventory {
    /**
     * The four statement texts are fixed at construction; the bind code elsewhere in this class
     * assumes exactly these parameter orders.
     */
    public PDPhaseOutWearerInventory() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws
                                                  ServerArchipelException {
        // The connection belongs to the current transaction, so only the result set and statement
        // are released in the finally block below.
        java.sql.Connection con = Transaction.getConnection();
        java.sql.PreparedStatement stmt = null;
        java.sql.ResultSet rs = null;
        ArrayList list = null;

        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            // A null clause means no filtering; because the base query already ends in "where
            // 0=0", any clause can be appended with " AND " without checking whether a WHERE
            // exists.
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when a clause was added, since the unfiltered select-all
            // text has no placeholders.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            int index = 1;
            PhaseOutWearerInventory phaseOutWearerInventory = null;
            // The fetch size is only a driver hint used as initial capacity; a value of zero still
            // yields a working empty list.
            list = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                // The index is reset for every row so columns are read 1 to 5 in the order listed
                // by getSQLSelectAll.
                index = 1;
                phaseOutWearerInventory = new PhaseOutWearerInventory(rs.getLong(index++));
                phaseOutWearerInventory.setPhaseInWearerInventory(new WearerInventory(rs.getLong(index++)));
                long id = rs.getLong(index++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing conversion
                // size apart from an ID of 0; a NULL column leaves the size reference null.
                if (rs.wasNull())
                    phaseOutWearerInventory.setProductConversionSize(null);
                else
                    phaseOutWearerInventory.setProductConversionSize(
                            new ProductConversionSize(id));
                phaseOutWearerInventory.setSystemUserID(rs.getLong(index++));
                phaseOutWearerInventory.setTimestamp(rs.getTimestamp(index++));
                list.add(phaseOutWearerInventory);
            }
        } catch (Exception e) {
            // Any failure, including SQL errors during iteration, is passed to the shared handler
            // instead of being thrown directly from here.
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return list;
    }

    @Override
    public void loadInfo(java.sql.PreparedStatement stmt,
                         PhaseOutWearerInventory po) throws Exception {
        int index = 1;
        PhaseOutWearerInventory phaseOutWearerInventory = po;
        java.sql.ResultSet rs = null;
        try {
            // The LOAD statement has a single placeholder, the phase-out ID, which the caller must
            // already have set on the object.
            stmt.setLong(1, phaseOutWearerInventory.getID());
            rs = stmt.executeQuery();
            // An absent row is reported as an SQLException carrying the NO_DATA_FOUND code rather
            // than leaving the object half-filled.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Reading starts at column 2 because column 1 is the ID the object already holds.
            index = 2;
            phaseOutWearerInventory.setPhaseInWearerInventory(new WearerInventory(rs.getLong(index++)));
            long id = rs.getLong(index++);
            if (rs.wasNull())
                phaseOutWearerInventory.setProductConversionSize(null);
            else
                phaseOutWearerInventory.setProductConversionSize(
                        new ProductConversionSize(id));
            phaseOutWearerInventory.setSystemUserID(rs.getLong(index++));
            phaseOutWearerInventory.setTimestamp(rs.getTimestamp(index++));
        } finally {
            // Only the result set is closed here; the statement is supplied by the caller, which
            // keeps ownership of it.
            DbUtils.close(rs);
        }

    }

    @Override
    public void loadDetails(PhaseOutWearerInventory po) throws
                                                                  ServerArchipelException {
        PhaseOutWearerInventory phaseOutWearerInventory = (PhaseOutWearerInventory) po;
        // The phase-in inventory must be fully loaded first, because its emblem template reference
        // is only available after that load.
        genericLoad(phaseOutWearerInventory.getPhaseInWearerInventory());
        // The template is loaded only when present with a positive ID, so an unset or zero
        // reference is skipped.
        if (phaseOutWearerInventory.
                getPhaseInWearerInventory().getEmblemTemplate() != null &&
                phaseOutWearerInventory.
                getPhaseInWearerInventory().getEmblemTemplate().getID() > 0) {
            genericLoadInfo(phaseOutWearerInventory.
                            getPhaseInWearerInventory().getEmblemTemplate());
        } // end if
        // The phase-out ID is passed as a wearer inventory ID, since a phase-out row shares its
        // key with the wearer inventory being phased out.
        phaseOutWearerInventory.setStartDate(
                getStartDateFromProductConversion(phaseOutWearerInventory.getID()));
    }

    /**
     * Parameter order differs by mode: for insert it is ID, phase-in ID, size, user, timestamp;
     * for update it is phase-in ID, size, user, timestamp and finally the ID in the WHERE clause,
     * matching getSQLUpdate.
     */
    public long createOrStore(java.sql.PreparedStatement stmt, PersistentObject po,
                              long sysUserID, boolean createOperation) throws
            Exception {
        long id = 0L;
        int index = 1;
        PhaseOutWearerInventory phaseOutWearerInventory = (PhaseOutWearerInventory) po;
        if (createOperation)
            stmt.setLong(index++, phaseOutWearerInventory.getID());
        stmt.setLong(index++,
                     phaseOutWearerInventory.getPhaseInWearerInventory().getID());
        // A missing conversion size is written as a NUMERIC NULL so the column can stay empty
        // instead of holding 0.
        if (phaseOutWearerInventory.getProductConversionSize() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++,
                         phaseOutWearerInventory.getProductConversionSize().getID());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is always the server's current time, not the value held on the
        // object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation)
            stmt.setLong(index++, po.getID());
        int rows = stmt.executeUpdate();
        // Only updates check the affected row count; zero rows updated means the ID does not exist
        // and raises NO_DATA_FOUND.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        return id;
    }

    @Override
    public long create(java.sql.PreparedStatement stmt, PhaseOutWearerInventory po,
                       long sysUserID) throws Exception {
        // Insert mode binds the ID first, as the INSERT column list requires.
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(java.sql.PreparedStatement stmt, PhaseOutWearerInventory po,
                      long sysUserID) throws
            Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    private static String getSQLSelectAll() {
        // Column order here is what getCollection reads by position; "0=0" is an always-true
        // anchor for appended conditions.
        return " select PHASEOUTWEARERINVENTORY_ID, " + //1
                       "PHASEINWEARERINVENTORY_ID, " + //2
                       "productconversionsize_id, " + //3
                       "SYSTEMUSER_ID, " + //4
                       "TIMESTAMP " + //5
                       " from PHASEOUTWEARERINVENTORY " +
                       " where 0=0";
    } // end getSQLSelectAll

    private static String getSQLSelectOneRecord() {
        // Same columns and order as the select-all query, restricted to one ID for loadInfo.
        return " select PHASEOUTWEARERINVENTORY_ID, " + //1
                       "PHASEINWEARERINVENTORY_ID, " + //2
                       "productconversionsize_id, " + //3
                       "SYSTEMUSER_ID, " + //4
                       "TIMESTAMP " + //5
                       " from PHASEOUTWEARERINVENTORY " +
                       " where PHASEOUTWEARERINVENTORY_ID = ? ";
    } // end getSQLSelectOneRecord

    private static String getSQLInsert() {
        // The five listed columns must line up with the five values bound by createOrStore in
        // insert mode.
        return
                // PHASEOUTWEARERINVENTORY table
                " insert into PHASEOUTWEARERINVENTORY " +
                " (PHASEOUTWEARERINVENTORY_ID, " + //1
                 "PHASEINWEARERINVENTORY_ID, " + //2
                 "productconversionsize_id, " + //3
                 "SYSTEMUSER_ID, " + //4
                 "TIMESTAMP " + ") " + //5
                 " values ( " + getParams(5) + " )";
    } // end getSQLInsert

    private static String getSQLUpdate() {
        // Four SET placeholders come first and the key last, which is why createOrStore binds the
        // ID at the end when updating.
        return
                // PHASEOUTWEARERINVENTORY table
                " update PHASEOUTWEARERINVENTORY " +
                " set  PHASEINWEARERINVENTORY_ID = ?, " + //2
                       "PRODUCTCONVERSIONSIZE_ID = ?, " + //3
                       "SYSTEMUSER_ID = ?, " + //4
                       "TIMESTAMP = ? " + //5
                       " where PHASEOUTWEARERINVENTORY_ID = ? ";
    } // end getSQLUpdate

    /**
     * Used as the REMOVE statement, keyed only by the phase-out ID.
     */
    private static String getSQLDelete() {
        return
                // PHASEOUTWEARERINVENTORY table
                " delete from PHASEOUTWEARERINVENTORY where PHASEOUTWEARERINVENTORY_ID = ? ";
    } // end getSQLDelete

    @Override
    public ArrayList<PhaseOutWearerInventory> getAllForProductConversion(long productConversionId) throws
            ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PhaseOutWearerInventory> ret = null;
        try {
            Connection con = Transaction.getConnection();
            // Finds phase-out rows whose key is a wearer inventory linked to the given conversion
            // through productconvwrinventory; only the ID and phase-in reference are filled, so
            // size, user and timestamp stay unset.
            String sqlStatement = "SELECT pio.phaseoutwearerinventory_id, pio.phaseinwearerinventory_id \n" +
                                  "FROM productconvwrinventory pcwi, phaseoutwearerinventory pio \n" +
                                  "WHERE pcwi.productconversion_id = ? \n" +
                                  "      AND pio.phaseoutwearerinventory_id = pcwi.wearerinventory_id ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productConversionId);
            rs = stmt.executeQuery();
            ret = new ArrayList<PhaseOutWearerInventory>(rs.getFetchSize());
            PhaseOutWearerInventory powi = null;
            int idx = 1;
            while (rs.next()) {
                idx = 1;
                powi = new PhaseOutWearerInventory(rs.getLong(idx++));
                powi.setPhaseInWearerInventory(new WearerInventory(rs.getLong(idx++)));
                ret.add(powi);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return ret;
    }

    @Override
    public java.sql.Date getStartDateFromProductConversion(long wearerinventoryId) throws
            ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        java.sql.Date startDate = null;
        try {
            Connection con = Transaction.getConnection();
            // The start date is taken from a conversion linked to this wearer inventory whose
            // source product is the inventory's product and whose customer is the wearer's
            // customer, joined through the wearer's employment.
            String sqlStatement = "SELECT pc.startdate " +
                "   FROM productconvwrinventory pcwi," +
                "       wearerinventory        wi, " +
                "       productconversion      pc, " +
                "       wearer                 w, " +
                "       weareremployment       we " +
                "   WHERE wi.weareremployment_id = we.weareremployment_id" +
                "   and we.wearer_id = w.wearer_id" +
                "   and pcwi.wearerinventory_id = wi.wearerinventory_id" +
                "   and pc.productconversion_id = pcwi.productconversion_id" +
                "   and pc.sourceproduct_id = wi.product_id" +
                "   and pc.customer_link_id=w.customer_id    " +
                "    and wi.wearerinventory_id  = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wearerinventoryId);
            rs = stmt.executeQuery();
            // Only the first matching row is used; with no match the method returns null.
            if (rs.next())
                startDate = rs.getDate(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return startDate;
    }

    @Override
    public void deleteWIforPhaseOutProductMoveWearer(long wearerinventoryId, long oldCustomerID) throws ServerArchipelException{
        // Returns the given ID only if that wearer inventory belongs to a wearer employment and
        // also has a phase-out row under the same key; otherwise no row comes back.
        String sql =
                " select widel.wearerinventory_id" +
                "   from wearerinventory widel\n" +
                "  where widel.wearerinventory_id in" +
                "               (select wi.wearerinventory_id" +
                "                    from wearer w, wearerinventory wi, weareremployment we" +
                "                   where we.wearer_id = w.wearer_id" +
                "            and wi.weareremployment_id = we.weareremployment_id" +
                "            and wi.wearerinventory_id = "+wearerinventoryId+
                "           and exists" +
                "          (select 1" +
                "                   from phaseoutwearerinventory pio" +
                "                  where pio.phaseoutwearerinventory_id = wi.wearerinventory_id)" +
                "         )  " ;
        
        // Anything not above zero, including the -1 fallback, means no matching inventory and
        // nothing is deleted.
        int wiForDeleteID = ABSUtil.toInt(selectOneColumnGeneric(sql), -1);
        if (wiForDeleteID > 0) { // deleted wearerinventory found
            WearerInventory widel = new WearerInventory(wiForDeleteID);
            genericLoadInfo(widel);

            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            try {
                // Rows that use this inventory as their phase-in side are deleted before the row
                // keyed by it as phase-out, so both roles of the ID are cleared.
                stmt =
                        con.prepareStatement(" delete from PHASEOUTWEARERINVENTORY where PHASEINWEARERINVENTORY_ID = ? ");
                stmt.setLong(1, wiForDeleteID);
                stmt.executeUpdate();
                // The first statement is closed explicitly because the variable is reused and the
                // finally block closes only the last one.
                stmt.close();

                stmt =
                        con.prepareStatement(" delete from PHASEOUTWEARERINVENTORY where PhaseOutWearerInventory_ID = ? ");
                stmt.setLong(1, wiForDeleteID);
                stmt.executeUpdate();

            } catch (Exception e) {
                // Failures are only logged, so a failed delete does not abort the caller.
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            } finally {
                try {
                    DbUtils.close(stmt);
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                }
            }
        }
    }

    /**
     * Debug method, add verification to ensure correct PhaseOutWearerInventory
     * @param obj
     * @throws ServerArchipelException
     */
    @Override
    protected void actionsAfterStorePO(PhaseOutWearerInventory obj) throws ServerArchipelException{
        // The query looks for work order lines of the same wearer employment where an active
        // conversion (status 1) starting after the needed date maps the line's product and size to
        // a conversion size different from the one just stored on this row; the phase-out ID is
        // appended as a number.
        try{
            String sql = "select 'WONumber=' || wo.workordernumber\n"+
                " \n"+
                " || ', pcs.productconversionsize_id=' || pcs.productconversionsize_id ||\n"+
                " ', pco.productconversionsize_id=' || pco.productconversionsize_id ||\n"+
                " ',wol.workorderline_id=' || wol.workorderline_id ||\n"+
                " ',wol.wearerinventory_id=' || wi.wearerinventory_id || ',destprodcode=' ||\n"+
                " destprod.code || ',destsizecode=' || destsize.code\n\n"+
              
              "  from workorder               wo,\n"+
              "       workorderline           wol,\n"+
              "       wearerinventory         wi,\n"+
              "       wearerinventory         wphasein,\n"+
              "       PhaseOutWearerInventory pco,\n"+
              "       productconversionsize   pcs,\n"+
              "       productconversion       pc,\n"+
              "       product                 destprod,\n"+
              "       sizedefinition          destsize,\n"+
              "       qualitygrade            qq\n"+
              " where wo.workorder_id = wol.workorder_id\n"+
              "   and wo.weareremployment_link_id = wi.weareremployment_id\n"+
              "   and wi.wearerinventory_id = pco.phaseoutwearerinventory_id\n"+
              "   and pco.phaseinwearerinventory_id = wphasein.wearerinventory_id\n"+
              "   and wphasein.weareremployment_id = wo.weareremployment_link_id\n"+
              "   and wphasein.product_id = destprod.product_id\n"+
              "   and wphasein.sizedefinition_id = destsize.sizedefinition_id\n"+
              "   and pc.sourceproduct_id = wol.product_link_id\n"+
              "   and wo.customer_link_id = pc.customer_link_id\n"+
              "   and pc.destinationproduct_id = destprod.product_id\n"+
              "   and pc.status = 1\n"+
              "   and pc.startdate > wo.neededdate\n"+
              "   and pc.productconversion_id = pcs.productconversion_id\n"+
              "   and wol.sizedefinition_link_id = pcs.sourcesizedefinition_id\n"+
              "   and pcs.productconversionsize_id != pco.productconversionsize_id\n"+
              "   and wol.requestedgrade_id = qq.qualitygrade_id\n\n"+

                "   and pco.phaseoutwearerinventory_id = "+obj.getID();
            // The single text column describes the mismatch; a null result means no conflicting
            // work order line was found.
            String s = (String) selectOneColumnGeneric(sql);
            if (s != null){
                  // A mismatch is only written to the log and does not undo the store.
                  ExceptionHandlerServer.addToLogOnly("Wrong phaseoutwearerinventory: " + s);
            }
        }
        catch(ServerArchipelException sae){
            // Query errors are logged and swallowed, so this check never makes a store fail.
            ExceptionHandlerServer.addToLog("Wrong phaseoutwearerinventory Exception:" + sae.getMessage());
        }
    }
}
