package obvatia.dal.pwb;

import obvatia.bl.HelperService;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDClientDeliveryNote extends PersistenceDelegate<ClientDeliveryNote> implements IPDClientDeliveryNote {


    private IPDBusinessUnit pdBusinessUnit;
    private IPDBatch pdBatch;
    private IPDWorkstation pdWorkstation;

    /**
     * Returns the id of the first main note (not an additional note) for the client in the batch,
     * or -1 when none exists or the query fails. origin -1 means any origin. The origin
     * placeholder is always parameter 3, and the closing-date filter adds no parameter.
     */
    @Override
    public long getClientDelNoteIDInBatch(long clientID, long batchID, int origin,
                                          boolean onlyOpenCDNs) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " select CDN.CLIENTDELIVERYNOTE_ID from CLIENTDELIVERYNOTE CDN" +
                    "   where CDN.Client_Link_Id = ? and CDN.Batch_Id = ? and " +
                    "        CDN.AdditionalToNote_ID is null ";
            if (origin != -1)
                sqlStatement += " and CDN.ORIGIN = ? ";

            if (onlyOpenCDNs)
                sqlStatement = sqlStatement.concat(" and CDN.CLOSINGDATE is null ");

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientID);
            stmt.setLong(2, batchID);
            if (origin != -1)
                stmt.setInt(3, origin);
            rs = stmt.executeQuery();
            if (!rs.next())
                return -1;
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    /**
     * Finds the open note in the batch whose line was outscanned for the given item, via the note
     * line and its scan record. Returns -1 if none exists.
     */
    @Override
    public long getClientDelNoteIDInBatchFromOutscan(long batchID, long uriID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " select cdn.clientdeliverynote_id " +
                    " from clientdeliverynote cdn, clientdeliverynoteline cdnl, clientdelnotelinescan cds " +
                    " where cdn.clientdeliverynote_id = cdnl.clientdeliverinote_id " +
                    " and cdnl.clientdeliverynoteline_id = cds.outscanclientdelnoteline_id " +
                    " and cdn.batch_id = ? " +
                    " and cds.uniqueresidentialitem_link_id = ? " +
                    " and cdn.closingdate is null ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, batchID);
            stmt.setLong(2, uriID);
            rs = stmt.executeQuery();
            if (!rs.next())
                return -1;
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * customerID <= 0 searches the whole batch, and departmentID is then ignored. Returns -1 if
     * nothing is found.
     */
    @Override
    public long getAnyClientDelNoteIDInBatch(long customerID, long batchID, long departmentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " select CDN.CLIENTDELIVERYNOTE_ID from CLIENTDELIVERYNOTE CDN" +
                    "   where CDN.Batch_Id = ? ";

            if (customerID > 0)
                sqlStatement += " and CDN.Customer_Link_Id = ? ";

            // The department filter is a union of resident clients (through the department room)
            // and private-person clients (through the distribution point). Both branches need
            // departmentID, so it is bound twice below.
            if (customerID > 0 && departmentID > 0)
                sqlStatement += " and CDN.client_link_id in\r\n" +
                        "       (select cr.client_id\r\n" +
                        "          from clientresident cr, departmentroom de\r\n" +
                        "         where cr.departmentroom_id = de.departmentroom_id\r\n" +
                        "           and de.department_id = ?\r\n" +
                        "        union\r\n" +
                        "        select cp.client_id\r\n" +
                        "          from clientprivateperson cp, distributionpoint dp\r\n" +
                        "         where cp.distributionpoint_id = dp.distributionpoint_id\r\n" +
                        "           and dp.department_id = ?) ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, batchID);
            if (customerID > 0)
                stmt.setLong(idx++, customerID);
            if (customerID > 0 && departmentID > 0) {
                stmt.setLong(idx++, departmentID);
                stmt.setLong(idx++, departmentID);
            }
            rs = stmt.executeQuery();
            if (!rs.next())
                return -1;
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Searches every batch under the given bulk master batch, not just one batch. Returns -1 if
     * nothing is found.
     */
    @Override
    public long getClientDelNoteIDInBulkBatch(long clientID, long masterBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select CDN.CLIENTDELIVERYNOTE_ID from CLIENTDELIVERYNOTE " +
                    "CDN, BATCH B where CDN.Client_Link_Id = ? and CDN.Batch_Id = B.BATCH_ID and " +
                    "B.Bulkmasterbatch_Id = ? and       CDN.AdditionalToNote_ID is null";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientID);
            stmt.setLong(2, masterBatchID);
            rs = stmt.executeQuery();
            if (!rs.next())
                return -1;
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * When the pater-noster check passes, the note's box number must be among the positions set up
     * for the current workstation. A failed or empty position lookup skips the check rather than
     * blocking the store.
     */
    @Override
    protected void actionsBeforeStorePO(ClientDeliveryNote obj) throws ServerArchipelException {
        ClientDeliveryNote clientdeliverynote = (ClientDeliveryNote) obj;
        try {
            if (paterNosterCheckOk(clientdeliverynote)) {
                HashMap wbpHm = new HashMap();
                try {
                    wbpHm = pdWorkstation.getWorkstationBoxPosition(getSession().getWorkstation().getID(), clientdeliverynote.getBoxNumber());
                } catch (Exception e) {
                    ExceptionHandler.handleWithLogOnly(e, "");
                }
                if (wbpHm != null && wbpHm.size() > 0) {
                    if (!wbpHm.containsKey(clientdeliverynote.getBoxNumber())) {
                        String errM = "Box number " + clientdeliverynote.getBoxNumber() + " not set up for this workstation.";
                        throw new ServerArchipelException(errM);
                    }
                }
            }
        } catch (Exception ex) {
            // The box-number exception raised above is caught here too and passed to the server
            // handler, not thrown directly.
            ExceptionHandlerServer.handle(ex);
        }
    }

    @Override
    protected void actionsBeforeCreatePO(ClientDeliveryNote obj) throws ServerArchipelException {
        ClientDeliveryNote cdn = (ClientDeliveryNote) obj;
        try {
            // A note number of 0 means the note is not yet numbered. It is taken from a sequence
            // per business unit, so notes are numbered separately for each unit.
            if (cdn.getNoteNumber() == 0) {
                String buCode = "";
                //get bucode
                if (cdn.getProcessBU() != null) {
                    // When the process unit carries no code, the code is loaded by its id. Without
                    // a process unit, the session's current unit is used.
                    if (ABSUtil.isEmpty(cdn.getProcessBU().getCode()))
                        buCode = pdBusinessUnit.getBusinessUnitCodeAndDesc(
                                cdn.getProcessBU().getID()).getCode();
                    else
                        buCode = cdn.getProcessBU().getCode();
                } else
                    buCode = getSession().getCurrentBusinessUnit().getCode();

                // The sequence name is built from the unit code. For example, code "B1" gives
                // SEQ_CLIENTDELNOTE_B1, so a sequence must exist for every unit code.
                long noteNumber = getSequenceNextVal(
                        "SEQ_CLIENTDELNOTE_" + buCode);

                cdn.setNoteNumber(noteNumber);

                // The box check runs only on first numbering, after the number is assigned, so the
                // number is already set on the object even if the check fails.
                if (paterNosterCheckOk(cdn)) {

                    HashMap wbpHm = new HashMap();
                    try {
                        wbpHm = pdWorkstation.getWorkstationBoxPosition(getSession().getWorkstation().getID(), cdn.getBoxNumber());
                    } catch (Exception e) {
                        ExceptionHandler.handleWithLogOnly(e, "");
                    }
                    if (wbpHm != null && wbpHm.size() > 0) {
                        if (!wbpHm.containsKey(cdn.getBoxNumber())) {
                            String errM = "Box number " + cdn.getBoxNumber() + " not set up for this workstation.";
                            throw new ServerArchipelException(errM);
                        }
                    }
                }

            }
            // Notes with origin 8 may be inserted into a closed batch. For every other origin, a
            // closed batch is refused.
            if (cdn.getBatch() != null && cdn.getOrigin() != 8)
                if (pdBatch.isBatchClosed(cdn.getBatch().getID()))
                    throw new ServerArchipelException("Cannot insert client delivery note nr = " + cdn.getNoteNumber() + " in an already closed batch with id = " + cdn.getBatch().getID() + " ! (ABS-39118)");

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    /**
     * Builds the sort list one customer at a time: either the single customerID passed in, or
     * every distinct customer in the batch. Returns null when no customer is found, an empty list
     * when customers exist but no note matches, and on SQLException whatever was collected so far.
     * The sortOrder argument is overwritten per customer from CUSTOMERRESIDENTIALSETTINGS, so the
     * caller's value has no effect.
     */
    @Override
    public ArrayList getCollectionForSort(long batchID, long customerID, long routeID, int presortNumber, int sortOrder) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        try {
            String sqlStatement = "";
            ArrayList customers = new ArrayList();

            if (customerID > 0)
                customers.add(customerID);
            else {
                // The outer joins keep notes that have no route stop. Ordering by route number,
                // stop and customer number fixes the order in which customers are processed, so
                // the result is grouped per customer in that sequence.
                sqlStatement =
                        "select b.routenumber, c.routestop_id, a.customer_link_id from clientdeliverynote a " +
                                "left outer join (routestop c left outer join route b on c.route_id = b.route_id)" +
                                "on a.route_id = c.route_id and a.customer_link_id = c.customer_id " +
                                ",customer d where a.batch_id = ? and a.customer_link_id = d.customer_id " +
                                (routeID > 0 ? "and a.route_id = ? " : "") +
                                "order by b.routenumber, c.routestop_id, d.customernumber";
                stmt = con.prepareStatement(sqlStatement);

                int i = 1;
                stmt.setLong(i++, batchID);
                if (routeID > 0) stmt.setLong(i++, routeID);

                rs = stmt.executeQuery();
                while (rs.next()) {
                    long id = rs.getLong(3);
                    // The query returns one row per note, so a customer appears many times. Only
                    // the first occurrence is kept, which preserves the route order while skipping
                    // duplicates.
                    if (!customers.contains(id))
                        customers.add(id);
                }
                rs.close();
                stmt.close();
            }

            if (customers.size() == 0) return null;

            for (Iterator it = customers.iterator(); it.hasNext(); ) {
                // Reuses the customerID parameter as the loop variable. After the first pass it no
                // longer holds the caller's value.
                customerID = (Long) it.next();
                // Get the sortOrder for the Customer
                sortOrder = (int) HelperService.getIDByCode("CUSTOMERRESIDENTIALSETTINGS",
                        "CUSTOMER_ID", "SORTORDER",
                        Long.valueOf(customerID));
                sqlStatement =
                        "select a.clientdeliverynote_id, a.client_link_id, a.sequencenumber from clientdeliverynote a, client b " +
                                "left outer join (clientresident c left outer join " +
                                "     (departmentroom d " +
                                "     left outer join department dt on " +
                                "       d.department_id = dt.department_id)   " +
                                "on c.departmentroom_id = d.departmentroom_id) " +
                                "on b.client_id = c.client_id " +
                                "where a.batch_id = ? " +
                                "and a.customer_link_id = ? " +
                                (routeID > 0 ? "and a.route_id = ? " : "") +
                                "and a.client_link_id = b.client_id " +
                                (presortNumber > 0 ? "and ? = case when nvl(a.presortnumber, 0) > 0 then a.presortnumber " +
                                         "         else b.presortnumber end " : "");
                // Add the orderby depending on the sortorder
                String orderBy = "";
                // A sortOrder outside 0..4 leaves orderBy empty and yields " order by " with
                // nothing after it, which the database rejects as invalid SQL.
                switch (sortOrder) {
                    case 0: // CLIENTDELIVERYNOTENUMBER
                        orderBy = "a.clientdeliverynotenumber";
                        break;
                    case 1: // CLIENTNUMBER
                        orderBy = "b.clientnumber";
                        break;
                    case 2: // CLIENTNAME
                        orderBy = "b.searchname";
                        break;
                    case 3: // DEPARTMENTROOM
                        orderBy = "dt.departmentnumber, d.roomnumber, a.clientdeliverynotenumber";
                        break;
                    case 4: // PDADEPARTMENTROOMSEQUENCE
                        orderBy =
                                "dt.departmentnumber, d.sequencenumber, d.roomnumber, a.clientdeliverynotenumber";
                        break;
                }
                sqlStatement += " order by " + orderBy;

                stmt = con.prepareStatement(sqlStatement);

                // Parameter order must follow the placeholders as appended above: batch, customer,
                // then route if routeID > 0, then presort if presortNumber > 0.
                int i = 1;
                stmt.setLong(i++, batchID);
                stmt.setLong(i++, customerID);
                if (routeID > 0) stmt.setLong(i++, routeID);
                if (presortNumber > 0) stmt.setInt(i++, presortNumber);

                rs = stmt.executeQuery();
                while (rs.next()) {
                    ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
                    cdn.setClient(new Client(rs.getLong(2)));
                    cdn.setSequenceNumber(rs.getInt(3));
                    al.add(cdn);
                }
                rs.close();
                stmt.close();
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
     * max() on an empty batch returns a single row holding NULL, which getInt reads as 0. So an
     * empty batch and a failed query both give 0.
     */
    @Override
    public int getHighestSequenceNumberInBatch(long batchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select max(sequencenumber) from clientdeliverynote " +
                    "where batch_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, batchID);
            rs = stmt.executeQuery();
            if (!rs.next())
                return 0;
            return rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * With presortnr > 0, only notes whose effective presort number (the note's own if above zero,
     * otherwise the client's) matches are considered. An empty match gives 0.
     */
    @Override
    public int getHighestBoxNumberInBatch(long batchID, int presortnr) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select max(boxnumber) from clientdeliverynote " +
                    "where batch_id = ?";
            if (presortnr > 0)
                sqlStatement = "select max(a.boxnumber) from clientdeliverynote a, client b " +
                        "where a.client_link_id = b.client_id " +
                        "and a.batch_id = ? and ? = case when nvl(a.presortnumber, 0) > 0 then a.presortnumber " +
                        "         else b.presortnumber end ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, batchID);
            if (presortnr > 0)
                stmt.setInt(2, presortnr);
            rs = stmt.executeQuery();
            if (!rs.next())
                return 0;
            return rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Counts print-queue items linked to the note. Returns 0 on failure.
     */
    public long getNumberOfLabels(long clientDeliveryNoteID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final long result;
        try {
            String sqlStatement =
                    "select count(*) from printqueueresidentialitem pq " +
                            " where pq.clientdeliverynote_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientDeliveryNoteID);

            rs = stmt.executeQuery();

            long l = 0;
            if (rs.next())
                l = rs.getLong(1);
            result = l;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * A note counts as invoiced when at least one of its lines points to an invoice line. MAX over
     * no rows returns NULL, which wasNull maps to -1, so the result is false.
     */
    @Override
    public boolean isNoteInvoiced(long clientDeliveryNoteId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isInvoiced = false;

        try {
            String sqlStatement =
                    "SELECT MAX(cdl.invoiceline_id) \n" +
                    "FROM clientdeliverynoteline cdl \n" +
                    "WHERE cdl.clientdeliverinote_id = ? \n" +
                    "      AND cdl.invoiceline_id IS NOT NULL ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientDeliveryNoteId);

            rs = stmt.executeQuery();

            long invoiceLineId = -1;
            if (rs.next()) {
                invoiceLineId = rs.getLong(1);
                if (rs.wasNull())
                    invoiceLineId = -1;
            }

            isInvoiced = invoiceLineId > 0;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return isInvoiced;
    }

    /**
     * True when some note other than the correction note already points at the corrected note as
     * its correction. The correction note itself is excluded, so re-checking the same pairing is
     * not reported.
     */
    @Override
    public boolean isNoteAlreadyCorrected(long correctedNoteId, long correctionNoteId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isAlreadyCorrectedByAnotherNote = false;

        try {
            String sqlStatement =
                    "SELECT MAX(cdn.clientdeliverynote_id) \n" +
                    "FROM clientdeliverynote cdn \n" +
                    "WHERE cdn.clientdeliverynote_id <> ? \n" +
                    "      AND cdn.correctionclientdelnote_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            // The first placeholder is the excluded correction note and the second is the
            // corrected note, the reverse of the argument order.
            int idx = 1;
            stmt.setLong(idx++, correctionNoteId);
            stmt.setLong(idx++, correctedNoteId);

            rs = stmt.executeQuery();

            long anotherCorrectionNoteId = -1;
            if (rs.next()) {
                anotherCorrectionNoteId = rs.getLong(1);
                if (rs.wasNull())
                    anotherCorrectionNoteId = -1;
            }

            isAlreadyCorrectedByAnotherNote = anotherCorrectionNoteId > 0;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return isAlreadyCorrectedByAnotherNote;
    }

    /**
     * Returns only id and box number for each note in the batch, in ascending box order. On
     * failure, it returns the rows read so far.
     */
    @Override
    public ArrayList<ClientDeliveryNote> getClientDelNotesInBatchForPaterNoster(long batchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ClientDeliveryNote> al = new ArrayList<>();
        try {
            String sqlStatement =
                    "SELECT a.clientdeliverynote_id, a.boxnumber \n" +
                    "FROM clientdeliverynote a \n" +
                    "WHERE a.batch_id = ? \n" +
                    "ORDER BY a.boxnumber ASC \n";
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, batchID);
            ClientDeliveryNote cdn = null;

            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                cdn = new ClientDeliveryNote(rs.getLong(idx++));
                cdn.setBoxNumber(rs.getInt(idx++));

                al.add(cdn);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }
}
