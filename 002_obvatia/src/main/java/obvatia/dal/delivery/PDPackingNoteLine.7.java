package obvatia.dal.delivery;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.bl.delivery.PnLinePerDelSchemeNonSee;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine {

    @Override
    public ArrayList createUnrelatedLoan(long packingNoteId, long headerID, Product product,
            SizeDefinition sizeDefinition)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement =
                    "select SUM(PNL.VARIATIONAMOUNT), MIN(PNL.PACKINGNOTELINE_ID) "
                    + "FROM PACKINGNOTELINE PNL, "
                    + "INVOICELINEPRODUCT ILP, "
                    + "INVOICELINE IL "
                    + "WHERE "
                    + "    PNL.PACKINGNOTE_ID = ? "
                    + "AND "
                    + "    IL.INVOICEHEADER_ID = ? "
                    + "AND "
                    + "    IL.INVOICELINETYPE_ID = " + String.valueOf(1) + " "
                    + "AND "
                    + "    IL.INVOICELINE_ID = ILP.INVOICELINE_ID "
                    + "AND "
                    + "    ILP.RELATEDPRODUCT = " + String.valueOf(2) + " "
                    + "AND "
                    + "    PNL.PRODUCT_ID = ? "
                    + "AND "
                    + "    PNL.SIZEDEFINITION_ID = ? "
                    + "AND "
                    + "    PNL.PRODUCT_ID = ILP.PRODUCT_LINK_ID "
                    + "AND "
                    + "    PNL.SIZEDEFINITION_ID = ILP.SIZEDEFINITION_LINK_ID "
                    + "AND "
                    + "    PNL.FINISHINGMETHOD_ID = ILP.FINISHINGMETHOD_ID ";

            stmt = con.prepareStatement(sqlStatement);

            int i = 1;

            stmt.setLong(i++, packingNoteId);
            stmt.setLong(i++, headerID);
            stmt.setLong(i++, product.getID());
            stmt.setLong(i++, sizeDefinition.getID());

            rs = stmt.executeQuery();

            // An aggregate without group by always returns one row, so the else branch is normally
            // not reached. When nothing matches, SUM and MIN are SQL null and getLong reads them
            // as 0. The list is the variation sum followed by the lowest line ID.
            if (rs.next()) {

                ArrayList result = new ArrayList();
                result.add(Long.valueOf(rs.getLong(1)));
                result.add(Long.valueOf(rs.getLong(2)));

                return result;
            } else {
                return null;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList<Long> createRelatedLoan(Date deliveryDate, long distributionPointID,
            long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement =
                    "select distinct PNL.VARIATIONAMOUNT, RC.REASONCODE_ID, PN.NOTENUMBER, PNL.PACKINGNOTELINE_ID "
                    + "FROM PACKINGNOTE PN, "
                    + "INVOICEHEADER IH, "
                    + "PACKINGNOTELINE PNL, "
                    + "INVOICELINEPRODUCT ILP, "
                    + "INVOICELINE IL, "
                    + "     INVOICELINEADJUST ILA, "
                    + "     REASONCODE RC "
                    + "WHERE "
                    + "    PN.ORIGIN = " + String.valueOf(5) + " "
                    + "AND "
                    + "    PN.DELIVERYDATE = ? "
                    + "AND "
                    + "    PN.DISTRIBUTIONPOINT_ID = ? "
                    + "AND "
                    + "    PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID "
                    + "AND "
                    + "    IH.INVOICEHEADER_ID = PNL.INVOICEHEADER_ID "
                    + "AND "
                    + "    IH.DELTOCUSTOMER_LINK_ID = ? "
                    + "AND "
                    + "    IL.INVOICEHEADER_ID = PNL.INVOICEHEADER_ID "
                    + "AND "
                    + "    IL.INVOICELINETYPE_ID = " + String.valueOf(1) + " "
                    + "AND "
                    + "    IL.INVOICELINE_ID = ILP.INVOICELINE_ID "
                    + "AND "
                    + "    ILP.RELATEDPRODUCT = " + String.valueOf(1) + " "
                    + "AND "
                    + "    PNL.PRODUCT_ID = ? "
                    + "AND "
                    + "    PNL.SIZEDEFINITION_ID = ? "
                    + "AND "
                    + "    PNL.FINISHINGMETHOD_ID = ? "
                    + "AND "
                    + "    PNL.PRODUCT_ID = ILP.PRODUCT_LINK_ID "
                    + "AND "
                    + "    PNL.SIZEDEFINITION_ID = ILP.SIZEDEFINITION_LINK_ID "
                    + "AND "
                    + "    PNL.FINISHINGMETHOD_ID = ILP.FINISHINGMETHOD_ID "
                    + "AND "
                    + "     ILA.INVOICELINE_ID = IL.INVOICELINE_ID "
                    + "AND "
                    + "     ILA.REASONCODE_ID = RC.REASONCODE_ID "
                    + "AND "
                    + "     RC.INVENTORYTRIGGER = " + String.valueOf(3)
                    + " ORDER BY PNL.PACKINGNOTELINE_ID DESC";

            stmt = con.prepareStatement(sqlStatement);

            int i = 1;

            stmt.setDate(i++, deliveryDate);
            stmt.setLong(i++, distributionPointID);
            stmt.setLong(i++, customerID);
            stmt.setLong(i++, productID);
            stmt.setLong(i++, sizeDefinitionID);
            stmt.setLong(i++, finishingMethodID);

            long variationAmtSum = 0;
            long lastPackingNoteNumber = 0;
            long lastReasonCodeID = 0;

            rs = stmt.executeQuery();

            // Rows come ordered by line ID descending, so the first row's reason code and note
            // number are those of the newest line. Non-zero values are kept and never overwritten.
            // Variation amounts are summed over all rows. Because of distinct, rows identical in
            // all four columns count only once.
            while (rs.next()) {
                variationAmtSum += rs.getLong(1);
                if (lastReasonCodeID == 0) {
                    lastReasonCodeID = rs.getLong(2);
                }
                if (lastPackingNoteNumber == 0) {
                    lastPackingNoteNumber = rs.getLong(3);
                }
            }

            ArrayList<Long> result = new ArrayList<Long>();
            result.add(Long.valueOf(variationAmtSum));
            result.add(Long.valueOf(lastReasonCodeID));
            result.add(Long.valueOf(lastPackingNoteNumber));

            // Always three entries, in this order: variation sum, reason code ID, note number.
            // When no row matches, all three are 0. On an exception the method returns null
            // instead.
            return result;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    @Override
    public int getQuantityPackingNoteLines(long customerID, long productID, long sizeID,
            long finishingID, Date startDate, Date endDate) throws ServerArchipelException {

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement
                    = "select sum(a.deliveredamount) "
                    + "from packingnoteline a, packingnote b, distributionpoint c, department d, status s "
                    + "where a.packingnote_id = b.packingnote_id "
                    + "and b.distributionpoint_id = c.distributionpoint_id "
                    + "and c.department_id = d.department_id "
                    + "and d.customer_id = ? "
                    + "and b.status_id = s.status_id "
                    + "and a.product_id = ? "
                    + "and a.sizedefinition_id = ? "
                    + "and a.finishingmethod_id = ? "
                    + "and b.deliverydate >= ? "
                    + "and b.deliverydate <= ? "
                    + "and s.code <> ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setLong(4, finishingID);
            stmt.setDate(5, startDate);
            stmt.setDate(6, endDate);
            stmt.setString(7, "40");
            rs = stmt.executeQuery();

            // The sum is SQL null when no line matches, and getInt turns that into 0. Notes with
            // status code "40" are excluded. Both delivery date bounds are inclusive.
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return 0;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    protected void actionsAfterStore(PackingNoteLine po) throws ServerArchipelException {
        actionsAfterStorePO(po);
    }

    @Override
    protected void actionsAfterStorePO(PackingNoteLine po) throws ServerArchipelException {

        PackingNoteLine pnl = po;

        // update delivered amount in packingnotelineperdelscheme
        ArrayList lines = genericLoadAll(pnl.getID(), PackingNoteLinePerDelScheme.class);

        // The delivered quantity is copied only when exactly one per-scheme row exists. With zero
        // or several rows, nothing is updated.
        if (lines != null && lines.size() == 1) {

            PackingNoteLinePerDelScheme pnlds = (PackingNoteLinePerDelScheme) lines.get(0);

            pnlds.setDeliveredQty(pnl.getDeliveredAmount());

            genericStore(pnlds);
        }
        
        boolean createPnlLinePerDelScheme = false;
        
        try
        {
            // If the setting cannot be read, the error is only logged and the flag stays false, so
            // the non-see rows are skipped and the store still goes on.
            createPnlLinePerDelScheme = AppServer.getBooleanSettingValue("CREATEPNLINEPERDELSCHEME"); 
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "can not create CREATEPNLLINEPERDELSCHEME");
        }        
        
        if(createPnlLinePerDelScheme)
        {
            ArrayList linesNonSee = genericLoadAll(pnl.getID(), PnLinePerDelSchemeNonSee.class);
            
            // Same one-row-only rule as above, applied to the non-see per-scheme rows.
            if (linesNonSee != null && linesNonSee.size() == 1) {

                PnLinePerDelSchemeNonSee pnldsNonSee = (PnLinePerDelSchemeNonSee) linesNonSee.get(0);

                pnldsNonSee.setDeliveredQty(pnl.getDeliveredAmount());

                genericStore(pnldsNonSee);
            }
        }
        
        // update bulk packing note line
        if (isBinPackingNoteLine(pnl.getID())) {
            // Recomputes the bulk line from scratch rather than adding a delta, so it stays right
            // when this line's delivered amount has been changed several times.
            long bulkNoteID = getBulkNoteID(pnl.getID());          
            synchronizeBulkPackingNoteLine(bulkNoteID,
                    pnl.getProduct().getID(),
                    pnl.getSizeDefinition().getID(),
                    pnl.getFinishingMethod().getID());
        }
    }

    @Override
    public String getDelSchemeCodeForPackingNoteLine(long customerID, long productID, long sizeID, long finMethID, Date deliveryDate) throws ServerArchipelException {

        Connection con = Transaction.getConnection();

        int delayed = -1;
        String code = "";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement
                    = "select /*+index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ plpc.delayedevenexchange, plpc.productlistpercustomer_id from productlistpercustomer plpc where plpc.customer_id = ? "
                    + "      and plpc.product_id = ? "
                    + "      and plpc.sizedefinition_id = ? "
                    + "      and plpc.finishingmethod_id = ? "
                    + "      and plpc.dateactive <= ? "
                    + "      and plpc.dateinactive >= ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setLong(4, finMethID);
            stmt.setDate(5, deliveryDate);
            stmt.setDate(6, deliveryDate);
            rs = stmt.executeQuery();

            // First looks for a product-list row for the exact size that is active on the delivery
            // date. Only the first row returned is used.
            if (rs.next()) { // via size

                delayed = rs.getInt(1);
                long plpcID = rs.getLong(2);

                // A non-zero delayedevenexchange means no delivery scheme code applies, so an
                // empty string is returned at once.
                if (delayed != 0) {
                    return "";
                }

                // Close the first query's result set and statement before the variables are
                // reused. Otherwise finally would close only the last ones, and these would be
                // left open.
                rs.close();
                stmt.close();

                sqlStatement
                        = "select t.season_id, "
                        + "        (select season.code from season "
                        + "            where season.season_id = t.season_id) season_code, "
                        + "       t.deliveryscheme_id, "
                        + "       (select ds.code from deliveryscheme ds "
                        + "            where ds.deliveryscheme_id = t.deliveryscheme_id) ds_code "
                        + "from standarddeliveryline t "
                        + "where t.productlistpercustomer_id = ? "
                        + "    and t.dateactive <= ? "
                        + "    and t.dateinactive >= ? ";

                stmt = con.prepareStatement(sqlStatement);

                stmt.setLong(1, plpcID);
                stmt.setDate(2, deliveryDate);
                stmt.setDate(3, deliveryDate);
                rs = stmt.executeQuery();

                // Prefers the delivery scheme code, column 4. If that is null it falls back to the
                // season code, column 2, and if both are null it uses an empty string. Only the
                // first matching standard delivery line is used.
                if (rs.next()) {
                    code = rs.getString(4);
                    if (rs.wasNull()) {
                        code = rs.getString(2);
                        if (rs.wasNull()) {
                            code = "";
                        }
                    }
                }

            } else { // via the * size

                rs.close();
                stmt.close();

                sqlStatement
                        = "select /*+index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ plpc.delayedevenexchange, plpc.productlistpercustomer_id from productlistpercustomer plpc, sizedefinition s where plpc.customer_id = ? "
                        + "      and plpc.product_id = ? "
                        + "      and plpc.sizedefinition_id = s.sizedefinition_id and s.code = '*' "
                        + "      and plpc.finishingmethod_id = ? "
                        + "      and plpc.dateactive <= ? "
                        + "      and plpc.dateinactive >= ? ";

                stmt = con.prepareStatement(sqlStatement);

                stmt.setLong(1, customerID);
                stmt.setLong(2, productID);
                stmt.setLong(3, finMethID);
                stmt.setDate(4, deliveryDate);
                stmt.setDate(5, deliveryDate);
                rs = stmt.executeQuery();

                if (rs.next()) {

                    delayed = rs.getInt(1);
                    long plpcID = rs.getLong(2);

                    if (delayed != 0) {
                        return "";
                    }

                    rs.close();
                    stmt.close();

                    sqlStatement
                            = "select t.season_id, "
                            + "        (select season.code from season "
                            + "            where season.season_id = t.season_id) season_code, "
                            + "       t.deliveryscheme_id, "
                            + "       (select ds.code from deliveryscheme ds "
                            + "            where ds.deliveryscheme_id = t.deliveryscheme_id) ds_code "
                            + "from standarddeliveryline t "
                            + "where t.productlistpercustomer_id = ? "
                            + "    and t.dateactive <= ? "
                            + "    and t.dateinactive >= ? ";

                    stmt = con.prepareStatement(sqlStatement);

                    stmt.setLong(1, plpcID);
                    stmt.setDate(2, deliveryDate);
                    stmt.setDate(3, deliveryDate);
                    rs = stmt.executeQuery();

                    if (rs.next()) {
                        code = rs.getString(4);
                        if (rs.wasNull()) {
                            code = rs.getString(2);
                            if (rs.wasNull()) {
                                code = "";
                            }
                        }
                    }

                }

            }

            // Guards against a non-null-flagged null from getString, so callers never receive
            // null.
            if (code == null) {
                code = "";
            }

            return code;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return "";
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    @Override
    public void updateBulkPackingNoteLine(
            long packingNoteID,
            long productID,
            long sizeID,
            long finMethID,
            int toBeDeliveredAmount,
            int varAmount,
            int standardAmount)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;

        try {

            // Adds deltas to the current column values instead of setting them. Calling this twice
            // with the same amounts counts them twice. TOBEDELIVEREDAMOUNT and ACTUALDELIVERY both
            // get toBeDeliveredAmount, bound at index 1 and index 4. Every line of the note
            // matching product, size and finishing method is changed.
            String sqlStatement
                    = "update PACKINGNOTELINE "
                    + "set TOBEDELIVEREDAMOUNT = TOBEDELIVEREDAMOUNT + ?, "
                    + "VARIATIONAMOUNT = VARIATIONAMOUNT + ?, "
                    + "STANDARDAMOUNT = STANDARDAMOUNT + ?, "
                    + "ACTUALDELIVERY = ACTUALDELIVERY + ?, "
                    + "SYSTEMUSER_ID = ?, "
                    + "TIMESTAMP = ? "
                    + "where PACKINGNOTE_ID = ? "
                    + "and PRODUCT_ID = ? "
                    + "and SIZEDEFINITION_ID = ? "
                    + "and FINISHINGMETHOD_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            stmt.setInt(index++, toBeDeliveredAmount);
            stmt.setInt(index++, varAmount);
            stmt.setInt(index++, standardAmount);
            stmt.setInt(index++, toBeDeliveredAmount);
            stmt.setLong(index++, this.getSysUserID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, packingNoteID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeID);
            stmt.setLong(index++, finMethID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void updateBulkPackingNoteLineWithDelivered(
            long packingNoteID,
            long productID,
            long sizeID,
            long finMethID,
            int toBeDeliveredAmount,
            int varAmount,
            int standardAmount,
            int deliveredAmount)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;

        try {

            // Same delta update as updateBulkPackingNoteLine, but deliveredAmount is also added to
            // DELIVEREDAMOUNT.
            String sqlStatement
                    = "update PACKINGNOTELINE "
                    + "set TOBEDELIVEREDAMOUNT = TOBEDELIVEREDAMOUNT + ?, "
                    + "VARIATIONAMOUNT = VARIATIONAMOUNT + ?, "
                    + "STANDARDAMOUNT = STANDARDAMOUNT + ?, "
                    + "ACTUALDELIVERY = ACTUALDELIVERY + ?, "
                    + "DELIVEREDAMOUNT = DELIVEREDAMOUNT + ?, "
                    + "SYSTEMUSER_ID = ?, "
                    + "TIMESTAMP = ? "
                    + "where PACKINGNOTE_ID = ? "
                    + "and PRODUCT_ID = ? "
                    + "and SIZEDEFINITION_ID = ? "
                    + "and FINISHINGMETHOD_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            stmt.setInt(index++, toBeDeliveredAmount);
            stmt.setInt(index++, varAmount);
            stmt.setInt(index++, standardAmount);
            stmt.setInt(index++, toBeDeliveredAmount);
            stmt.setInt(index++, deliveredAmount);
            stmt.setLong(index++, this.getSysUserID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, packingNoteID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeID);
            stmt.setLong(index++, finMethID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    public boolean isBinPackingNoteLine(long packingnotelineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement =
                    "select b.origin from packingnoteline a,packingnote b "
                    + "where a.packingnote_id = b.packingnote_id "
                    + "and a.packingnoteline_id = ? ";
            
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, packingnotelineID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                // A line counts as a bin line only when its note has origin 7. A missing line
                // returns false.
                return (rs.getInt(1) == 7);
            } 
            else 
            {
                return false;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    public long getBulkNoteID(long packingnotelineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement =
                    "select b.bulkpackingnote_id from packingnoteline a,packingnote b "
                    + "where a.packingnote_id = b.packingnote_id "
                    + "and a.packingnoteline_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, packingnotelineID);

            rs = stmt.executeQuery();

            // Returns 0 when the line does not exist, and also when the stored bulk ID is null.
            if (rs.next()) {
                return rs.getLong(1);
            } else {
                return 0;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    public boolean existLineInBulkNote(
            long bulkNoteID,
            long productID,
            long sizeID,
            long finishingMethodID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement =
                    "select a.packingnoteline_id from packingnoteline a "
                    + "where a.packingnote_id = ? "
                    + "and a.product_id = ? "
                    + "and a.sizedefinition_id = ? "
                    + "and a.finishingmethod_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, bulkNoteID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setLong(4, finishingMethodID);

            rs = stmt.executeQuery();

            // True as soon as one matching line exists in the bulk note. Duplicates are not
            // counted.
            if (rs.next()) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public void synchronizeBulkPackingNoteLine(
            long bulkNoteID,
            long productID,
            long sizeID,
            long finishingMethodID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;

        try {
            
            // Recomputes the bulk note's own line from its child notes, so calling it again gives
            // the same result. Only notes whose bulkpackingnote_id points at this bulk note count.
            // The bulk note's own row is excluded by packingnote_id <> bulkpackingnote_id, so it
            // never adds to itself. Notes with status code "40" are also left out. The outer
            // update touches only rows where packingnote_id is the bulk note ID and product, size
            // and finishing method match. When no child row matches, coalesce writes 0 and not
            // null. For example, two child lines delivering 3 and 5 set the bulk line to 8.
            String sqlStatement =
            "update packingnoteline "
            + "set deliveredamount = coalesce(( "
            + "    select --+index(a XAK2PACKINGNOTELINE) \n sum(a.deliveredamount) "
            + "    from packingnoteline a,packingnote b,status s "
            + "    where a.packingnote_id = b.packingnote_id "
            + "    and b.bulkpackingnote_id = ? "
            + "    and b.packingnote_id <> b.bulkpackingnote_id "
            + "    and b.status_id = s.status_id "
            + "    and s.code <> ? "
            + "    and a.product_id = ? "
            + "    and a.sizedefinition_id = ? "
            + "    and a.finishingmethod_id = ?),0), "
            + "systemuser_id = ?,"
            + "timestamp = ? "
            + "where packingnote_id = ? "
            + "and product_id = ? "
            + "and sizedefinition_id = ? "
            + "and finishingmethod_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            // The bulk note ID is bound twice, here and at index 8. Product, size and finishing
            // method are also bound twice, because the subquery and the outer where clause each
            // need them.
            stmt.setLong(1, bulkNoteID);
            stmt.setString(2, "40");
            stmt.setLong(3, productID);
            stmt.setLong(4, sizeID);
            stmt.setLong(5, finishingMethodID);
            stmt.setLong(6, this.getSysUserID());
            stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(8, bulkNoteID);
            stmt.setLong(9, productID);
            stmt.setLong(10, sizeID);
            stmt.setLong(11, finishingMethodID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    protected void actionsBeforeRemove(long parentID, PackingNoteLine po) throws ServerArchipelException {
        actionsBeforeRemovePO(po.getID());
    }

    @Override
    protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {

        // load the line to get its product, size and finishing method
        PackingNoteLine pnl = new PackingNoteLine(id);
        // The line must be loaded first, because only its ID is known here and the bulk key needs
        // product, size and finishing method.
        loadInfo(pnl);

        // update bulk packing note line
        if (isBinPackingNoteLine(pnl.getID())) {
            long bulkNoteID = getBulkNoteID(pnl.getID());          
            synchronizeBulkPackingNoteLine(bulkNoteID,
                    pnl.getProduct().getID(),
                    pnl.getSizeDefinition().getID(),
                    pnl.getFinishingMethod().getID());
        }
    }
}
