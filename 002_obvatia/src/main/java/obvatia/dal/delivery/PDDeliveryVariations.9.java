package obvatia.dal.delivery;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryVariations extends PersistenceDelegate<DeliveryVariations> implements IPDDeliveryVariations {

    private IPDProductListPerCustomer pdProductListPerCustomer;

    @Override
    public int getDeliveryAmountFromUnrelatedLoan(java.sql.Date deliveryDate, long productID, long sizeDefinitionID, long customerID, long distributionPointID) throws ServerArchipelException {
        // Counts only undelivered variations (no packing note, null treated as 0) that match an
        // unrelated loan exactly on product, size, start date, quantity and end date; the customer
        // is checked on the loan, not on the variation.
        String sqlStatement =
                "select sum(dv.amount) from deliveryvariations dv " +
                        "where  dv.sizedefinition_id = ? " +
                        "and dv.product_id = ? " +
                        "and dv.deliverydate <= ? " +
                        "and dv.origin = 1 " +
                        "and nvl(dv.packingnote_id, 0) = 0 " +
                        "and dv.distributionpoint_id = ? " +
                        "and exists ( " +
                        "            select ul.unrelatedloan_id " +
                        "            from UNRELATEDLOAN ul " +
                        "                where ul.product_id = dv.product_id " +
                        "            and ul.sizedefinition_id = dv.sizedefinition_id " +
                        "            and ul.startdate = dv.deliverydate " +
                        "            and ul.deliveredqty = dv.amount " +
                        "            and ul.expectedreturndate = dv.enddate " +
                        "            and customer_id = ? " +
                        "            )";
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, sizeDefinitionID);
            stmt.setLong(2, productID);
            stmt.setDate(3, deliveryDate);
            stmt.setLong(4, distributionPointID);
            stmt.setLong(5, customerID);
            rs = stmt.executeQuery();
            if (rs.next())
                return rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        // Reached on no row or after a handled exception; a sum over no rows yields SQL NULL,
        // which getInt reads as 0, so callers see 0 in all of these cases.
        return 0;
    }

    @Override
    public int getAllDeliveryVariationsPLPCSum(int type, long productID, long sizeID, long customerID, long finishingMethodID, long packingNoteID, long costCenterID) throws ServerArchipelException {

        // Unlike the shared helper, packing note is always filtered here, and the subtype comes
        // from the caller instead of being fixed to 2 and 3.
        String sqlStatement =
                "select sum(DV.Amount)" +
                        "from deliveryvariations DV, DISTRIBUTIONPOINT DP, DEPARTMENT DEP " +
                        "where DV.Origin  = 1 and  " +
                        "DV.Soilcountsubtype = ? \n" +
                        "and DV.Processed = 'Y' \n" +
                        "and DV.PRODUCT_ID = ? \n" +
                        ((sizeID != -1) ? "and DV.SIZEDEFINITION_ID = ? \n" : "") +
                        "and DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID \n" +
                        "and DEP.CUSTOMER_ID = ? \n" +
                        "and DV.FINISHINGMETHOD_ID = ? \n" +
                        "and DV.PackingNote_ID = ? and DV.Distributionpoint_Id = DP.distributionpoint_id \n" +
                        ((costCenterID != -1) ? "and DP.COSTCENTER_ID = ? " : "");
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int deliveryAmountFromAll = 0;
        try {
            stmt = con.prepareStatement(sqlStatement);
            // Placeholders are counted, not fixed: with sizeID -1 the customer id moves from index
            // 4 to index 3, so the optional binds must follow the same conditions as the SQL text.
            int idx = 1;
            stmt.setInt(idx++, type);
            stmt.setLong(idx++, productID);
            if (sizeID != -1) {
                stmt.setLong(idx++, sizeID);
            }
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, finishingMethodID);
            stmt.setLong(idx++, packingNoteID);
            if (costCenterID != -1)
                stmt.setLong(idx++, costCenterID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                deliveryAmountFromAll = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return deliveryAmountFromAll;
    }

    @Override
    public int getShortageAndRejectedDeliveryVariationsPLPCSum(long productID, long sizeDefinitionID, long customerID, long finishingMethodID, long packingNoteID, long costcenterID) throws ServerArchipelException {
        int shortageRejectedAmount = 0;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The helper binds every placeholder itself, so these setLong calls write the same
            // values again at the same positions; the order here must stay in step with the
            // helper's optional size, packing note and cost center filters or a value lands on the
            // wrong placeholder.
            stmt = prepareSQLStatementForShortandRejectedFromDeliveryVariationsPLPC("select sum(DV.Amount)", productID, sizeDefinitionID, customerID, finishingMethodID, packingNoteID, costcenterID, con);
            int idx = 1;
            stmt.setLong(idx++, productID);
            if (sizeDefinitionID != -1) {
                stmt.setLong(idx++, sizeDefinitionID);
            }
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, finishingMethodID);
            stmt.setLong(idx++, packingNoteID);
            if (costcenterID != -1) {
                stmt.setLong(idx++, costcenterID);
            }

            rs = stmt.executeQuery();
            if (rs.next()) {
                shortageRejectedAmount = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return shortageRejectedAmount;
    }

    @Override
    public DeliveryVariations loadAdditionalInfoDeliveryVariations(long deliveryVariationsID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;


        DeliveryVariations dv = null;
        // Both date placeholders get today, so only the customer product list entry active today
        // is joined; a variation with no active entry returns no row and the method returns null.
        String sqlStatement =
                "    (select PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.CHARGEWASHESONLYFORCOG, DV.PRODUCT_ID, DV.SIZEDEFINITION_ID, DV.FINISHINGMETHOD_ID, DV.AMOUNT " +
                        "      from DELIVERYVARIATIONS DV, PRODUCTLISTPERCUSTOMER PLPC, DISTRIBUTIONPOINT DP, DEPARTMENT DEP " +
                        "      where DV.PRODUCT_ID = PLPC.PRODUCT_ID AND DV.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID AND" +
                        "              DV.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID AND ? >= PLPC.DATEACTIVE AND PLPC.DATEINACTIVE > ? AND" +
                        "              DV.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND DEP.CUSTOMER_ID = PLPC.CUSTOMER_ID" +
                        "              and DV.DELIVERYVARIATIONS_ID = ?) " ;
        try {
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            java.sql.Date todayDate = new java.sql.Date(System.currentTimeMillis());
            stmt.setDate(idx++, todayDate);
            stmt.setDate(idx++, todayDate);
            stmt.setLong(idx++, deliveryVariationsID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                dv = new DeliveryVariations();
                idx =1;
                long productListPerCustomerID = rs.getLong(idx++);
                int toChargeWashesOnlyForCOG = rs.getInt(idx++);
                long productID = rs.getLong(idx++);
                long sizeDefinitionID = rs.getLong(idx++);
                long finishingMethodID = rs.getLong(idx++);
                ArrayList pricesList = pdProductListPerCustomer.getPrices(productListPerCustomerID, productID, sizeDefinitionID, finishingMethodID, todayDate);
                //no price is set when neither the cog price nor the independent wash price exists (both -1)
                if (((Double) pricesList.get(0)).doubleValue() == -1 && ((Double) pricesList.get(1)).doubleValue() == -1) {
                    dv.setPrice(null);
                } else {
                    //price is ok
                    if (toChargeWashesOnlyForCOG == 1) { // for washes and cog with -1
                        if (((Double) pricesList.get(0)).doubleValue() != -1 && ((Double) pricesList.get(1)).doubleValue() != -1)
                            dv.setPrice(-1.0);
                        else {
                            if (((Double) pricesList.get(0)).doubleValue() != -1) {
                                dv.setPrice((Double) pricesList.get(0));
                            } else {
                                dv.setPrice((Double) pricesList.get(1));
                            }
                        }
                    } else {//loan or independent
                        // Mode 3 takes the cog price and any other mode the wash price, even if
                        // the chosen one is -1, since only the both-missing case was excluded
                        // above.
                        if (toChargeWashesOnlyForCOG == 3) { // cog
                            dv.setPrice((Double) pricesList.get(0));
                        } else {
                            //independentpricewash
                            dv.setPrice((Double) pricesList.get(1));
                        }

                    }
                }
                // The amount column is read with the index left after the five id columns, so the
                // select column order must not change.
                dv.setAmount(rs.getInt(idx++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return dv;
    }

    @Override
    public boolean isShortageAndRejectedDeliveryVariationsPLPC(long productID, long sizeDefinitionID, long customerID, long finishingMethodID) throws ServerArchipelException {
        boolean isShortageAndRejected = false;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = prepareSQLStatementForShortandRejectedFromDeliveryVariationsPLPC("select count(*)", productID, sizeDefinitionID, customerID, finishingMethodID, -1, -1, con);
            rs = stmt.executeQuery();

            if (rs.next()) {
                // Counts across all packing notes and cost centers because both are passed as -1.
                isShortageAndRejected = (rs.getInt(1) > 0);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return isShortageAndRejected;
    }

    @Override
    public HashMap getShortageAndRejectedPackingNotesFromDeliveryVariationsPLPC(long productID, long sizeDefinitionID, long customerID, long finishingMethodID) throws ServerArchipelException {
        HashMap packingNotes = new HashMap();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = prepareSQLStatementForShortandRejectedFromDeliveryVariationsPLPC("select DISTINCT DV.PackingNote_ID", productID, sizeDefinitionID, customerID, finishingMethodID, -1, -1, con);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // The map is used as a set of distinct packing note ids; the values are always
                // empty strings.
                packingNotes.put(rs.getLong(1), "");
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return packingNotes;
    }

    /**
     * Builds and binds the shared shortage/rejected query: only processed rows of origin 1 with
     * soil count subtype 2 or 3. Any id passed as -1 drops its condition and its placeholder, so
     * the bind index only advances for filters actually present.
     */
    private PreparedStatement prepareSQLStatementForShortandRejectedFromDeliveryVariationsPLPC(String selectPart, long productID, long sizeDefinitionID, long customerID, long finishingMethodID, long packingNoteID, long costcenterID, Connection con) throws SQLException {
        // optional filters are left out when their id is -1
        String shortageRejectedDVSQLStatement =
                selectPart +
                        " from deliveryvariations DV, DISTRIBUTIONPOINT DP, DEPARTMENT DEP " +
                        "where DV.Origin  = " + 1 + " and " +
                        " DV.Soilcountsubtype in (2,3)" +
                        " \nand DV.Processed = 'Y' \nand DV.PRODUCT_ID = ? \n" +
                        ((sizeDefinitionID != -1) ? "and DV.SIZEDEFINITION_ID = ? \n" : "") +
                        "and DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID " +
                        "\nand DEP.CUSTOMER_ID = ? " +
                        "\nand DV.FINISHINGMETHOD_ID = ? \n" +
                        ((packingNoteID != -1) ? "and DV.PackingNote_ID = ? \n" : "") +
                        "and DV.Distributionpoint_Id = DP.distributionpoint_id \n" +
                        ((costcenterID != -1) ? "and DP.COSTCENTER_ID = ? " : "");
        PreparedStatement stmt = con.prepareStatement(shortageRejectedDVSQLStatement);
        // Binding order must match placeholder order in the string above: product, optional size,
        // customer, finishing method, optional packing note, optional cost center. With size -1
        // and packing note 7, customer goes to index 2 and packing note to index 4.
        int idx = 1;
        stmt.setLong(idx++, productID);
        if (sizeDefinitionID != -1) {
            stmt.setLong(idx++, sizeDefinitionID);
        }
        stmt.setLong(idx++, customerID);
        stmt.setLong(idx++, finishingMethodID);
        if (packingNoteID != -1) {
            stmt.setLong(idx++, packingNoteID);
        }
        if (costcenterID != -1) {
            stmt.setLong(idx++, costcenterID);
        }
        return stmt;
    }


    @Override
    public HashMap getAllForPackingNoteLine(ArrayList packingNoteLineIDs) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        HashMap dvHashMap = new HashMap();

        try {
            // The first two placeholders are the update-rent flag and sample-issue flag; the
            // packing note line ids follow from index 3, one per id, so the condition builder must
            // produce exactly packingNoteLineIDs.size() placeholders.
            String where1 =
                    "SELECT DV.DELIVERYVARIATIONS_ID, DV.PACKINGNOTE_ID, DV.DISTRIBUTIONPOINT_ID, DP.COSTCENTER_ID, DV.PRODUCT_ID, DV.SIZEDEFINITION_ID, DV.FINISHINGMETHOD_ID, " +
                            "      DV.AMOUNT, DV.REFERENCE, DV.DELIVERYDATE, DV.ENDDATE " +
                            "FROM DELIVERYVARIATIONS DV, PACKINGNOTELINE PNL, REASONCODE RC, DISTRIBUTIONPOINT DP " +
                            "WHERE DV.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID AND DV.PRODUCT_ID = PNL.PRODUCT_ID AND" +
                            " DV.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID AND DV.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID AND DV.UPDATERENTQTY = ? AND DV.ENDDATE IS NOT NULL AND" +
                            " DV.ADJUSTMENTREASON_ID IS NOT NULL AND RC.REASONCODE_ID = DV.ADJUSTMENTREASON_ID AND DV.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID" +
                            " AND RC.SAMPLEISSUE = ?" +
                            " AND (" + ABSUtil.prepareConditionsForSqlInSplitted("PNL.PACKINGNOTELINE_ID", packingNoteLineIDs.size()) + ")";
            // The ordering keeps each key's list sorted by reference, delivery date and end date,
            // since rows are appended in read order.
            where1 += " order by DV.REFERENCE, DV.DELIVERYDATE, DV.ENDDATE";
            stmt = con.prepareStatement(where1);

            stmt.setString(1, "Y");
            stmt.setString(2, "N");
            int index = 3;
            Iterator itr = packingNoteLineIDs.iterator();

            while (itr.hasNext()) {
                // Each element must be a Long or the cast fails and the handled exception leaves a
                // partly filled map.
                stmt.setLong(index++, ((Long) itr.next()).longValue());
            }

            rs = stmt.executeQuery();
            ArrayList deliveryVariations = new ArrayList();
            while (rs.next()) {
                int idx = 1;
                long id = rs.getLong(idx++);
                DeliveryVariations dv = new DeliveryVariations();
                dv.setID(id);
                dv.setPackingNote(new PackingNote(rs.getLong(idx++)));
                dv.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                dv.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
                long productID = rs.getLong(idx++);
                Product product = new Product(productID);
                dv.setProduct(product);
                long sizeDefinitionID = rs.getLong(idx++);
                SizeDefinition sizeDefinition = new SizeDefinition(sizeDefinitionID);
                dv.setSizeDefinition(sizeDefinition);
                long finishingMethodID = rs.getLong(idx++);
                FinishingMethod finishingMethod = new FinishingMethod(finishingMethodID);
                dv.setFinishingMethod(finishingMethod);
                dv.setAmount(rs.getInt(idx++));
                dv.setReference(rs.getString(idx++));
                dv.setDeliveryDate(rs.getDate(idx++));
                dv.setEndDate(rs.getDate(idx++));

                // Groups by product, size and finishing method, e.g. 12*4*2; a packing note or
                // distribution point difference does not split the group.
                String key = productID + "*" + sizeDefinitionID + "*" + finishingMethodID;

                if (dvHashMap.containsKey(key)) {
                    deliveryVariations = (ArrayList) dvHashMap.get(key);
                } else
                    deliveryVariations = new ArrayList();

                deliveryVariations.add(dv);

                // Putting the same list back is harmless for an existing key and needed for a new
                // one.
                dvHashMap.put(key, deliveryVariations);

            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Unlike the other methods, a failure while closing is not caught here and propagates
            // to the caller.
            DbUtils.close(rs, stmt);
        }

        return dvHashMap;
    }


}
