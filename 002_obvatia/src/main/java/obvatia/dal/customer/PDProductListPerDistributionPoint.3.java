package obvatia.dal.customer;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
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
public final class PDProductListPerDistributionPoint extends PersistenceDelegate<ProductListPerDistributionPoint> implements IPDProductListPerDistributionPoint {

    @Override
    public void changeCountSequenceForDistribPoint(ArrayList<LAProductSeqChangesTransactionDTO> productParams, int seq, boolean usePrevVal) throws ServerArchipelException {
        PreparedStatement stmt = null;

        try {

            Timestamp now = new Timestamp(System.currentTimeMillis());
            Connection con = Transaction.getConnection();
            String s = "";

            // With usePrevVal, every row whose sequence is at least |seq| is shifted by seq, and
            // productParams is not used. Example: seq = -2 moves rows at 2 and above down by two.
            // Otherwise each listed row gets its own id-based update.
            if (usePrevVal) {
                s = " update PRODUCTLISTPERDISTRIBPOINT "
                        +
                        "   set COUNTSEQUENCE =  COUNTSEQUENCE  + ?, " +
                        "    SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                        "where    COUNTSEQUENCE >= ? " ;

            } else {
                s = " update PRODUCTLISTPERDISTRIBPOINT " +
                        "   set COUNTSEQUENCE = ?, " +
                        "   SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                        "where    PRODUCTLISTPERDISTRIBPOINT_ID = ?  ";
            }

            stmt = con.prepareStatement(s);

            if (!usePrevVal) {
                // Rows are numbered in list order starting at seq. Example: seq = 5 and three
                // entries give 5, 6 and 7. A null list performs no update.
                for (int p = 0; productParams != null && p < productParams.size(); p++) {
                    int index = 1;
                    stmt.setInt(index++, seq + p);
                    stmt.setLong(index++, getSysUserID());
                    stmt.setTimestamp(index++, now);

                    // Each entry is resolved to its row id through the consumption point, product,
                    // size and finishing method before it is updated.
                    ProductListPerDistributionPoint plpd = getPLPD(productParams.get(p).getConsumptionPointID(), productParams.get(p).getProductID(), productParams.get(p).getSizeID(), productParams.get(p).getFinishingMethodID());
                    stmt.setLong(index++, plpd.getID());

                    stmt.execute();
                }
            } else {
                stmt.setInt(1, seq);
                stmt.setLong(2, getSysUserID());
                stmt.setTimestamp(3, now);

                // The threshold uses the absolute value, so a negative shift still selects rows
                // from the same position upward.
                stmt.setLong(4,Math.abs(seq));

                stmt.execute();
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void changeCountSequenceForDistribPoint(long dipID, int beginSeq, int endSeq, int step) throws Exception {

        PreparedStatement stmt = null;

        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            Connection con = Transaction.getConnection();
            String sqlStatement = "  update PRODUCTLISTPERDISTRIBPOINT "
                    +
                    "     set COUNTSEQUENCE = COUNTSEQUENCE + ?, "
                    +
                    "\t\t\t\t\tSYSTEMUSER_ID = ?, TIMESTAMP = ? "
                    +
                    "   where COUNTSEQUENCE >= ? "
                    +
                    (endSeq != -1 ? "     and COUNTSEQUENCE <= ? " : "")
                    +
                    "     and DISTRIBUTIONPOINT_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setInt(index++, step);
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, now);
            stmt.setInt(index++, beginSeq);
            // The upper-bound placeholder only exists when endSeq is not -1, so the distribution
            // point index moves from 5 to 6 when it is present.
            if (endSeq != -1) {
                stmt.setInt(index++, endSeq);
            }
            stmt.setLong(index++, dipID);

            stmt.execute();

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            // Unlike the other overloads, this one rethrows after handling, so callers can abort
            // their transaction.
            throw ex;
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * This only takes row locks on every row of the distribution point for the running
     * transaction. The result is never read, and the locks last until that transaction ends.
     */
    @Override
    public void selectWithLockCountSequenceForDistribPoint(long dipID)
            throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            Connection con = Transaction.getConnection();
            stmt = con.prepareStatement("select PRODUCTLISTPERDISTRIBPOINT_ID "
                                                                + "from PRODUCTLISTPERDISTRIBPOINT "
                                                                + "  where DISTRIBUTIONPOINT_ID = ? for update ");

            int index = 1;
            stmt.setLong(index, dipID);

            rs = stmt.executeQuery();


        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * Rows with sequence up to maxSeq are renumbered consecutively from stepSeq, in their current
     * sequence order. Example: sequences 2, 5 and 9 with maxSeq 9 and stepSeq 1 become 1, 2 and 3.
     */
    @Override
    public void changeCountSequenceForDistribPoint(long dipID, int maxSeq, int stepSeq)
            throws ServerArchipelException {
        PreparedStatement stmt = null;
        PreparedStatement stmtUpd = null;
        ResultSet rs = null;

        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            Connection con = Transaction.getConnection();
            stmt = con.prepareStatement("select PRODUCTLISTPERDISTRIBPOINT_ID "
                                                                + "from PRODUCTLISTPERDISTRIBPOINT "
                                                                + "  where DISTRIBUTIONPOINT_ID = ? "
                                                                + "and COUNTSEQUENCE <=  ? order by COUNTSEQUENCE");

            stmt.setLong(1, dipID);
            stmt.setLong(2, maxSeq);

            rs = stmt.executeQuery();

            stmtUpd = con.prepareStatement(" "
                    + "  update PRODUCTLISTPERDISTRIBPOINT  "
                    + "    set COUNTSEQUENCE = ?,  "
                    + "    SYSTEMUSER_ID = ?, TIMESTAMP = ?  "
                    + "    where PRODUCTLISTPERDISTRIBPOINT_ID = ? ");

            // Ordering by COUNTSEQUENCE in the select keeps the relative order of the rows while
            // closing gaps.
            while (rs.next()) {
                stmtUpd.setInt(1, stepSeq);
                stmtUpd.setLong(2, getSysUserID());
                stmtUpd.setTimestamp(3, now);
                stmtUpd.setLong(4, rs.getLong(1));

                stmtUpd.executeUpdate();
                stepSeq++;
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                DbUtils.close(rs, stmt);
                if (stmtUpd != null) {
                    stmtUpd.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }




    /**
     *
     * @param plpdpID1 - id of the first product list per dp pair
     * @param plpdpID2 - id of the second product list per dp pair
     * @return if successful update information, null otherwise
     * @throws ServerArchipelException
     */
    @Override
    public POUpdateInfo swapRows(long plpdpID1, long plpdpID2) throws ServerArchipelException {
        return swapRows(plpdpID1, plpdpID2, -1);
    }

    /**
     *
     * @param plpdpID1 - id of the first product list per dp pair
     * @param plpdpID2 - id of the second product list per dp pair
     * @param webUserId - id of the logged web user
     * @return if successful update information, null otherwise
     * @throws ServerArchipelException
     */
    @Override
    public POUpdateInfo swapRows(long plpdpID1, long plpdpID2, long webUserId) throws ServerArchipelException {
        PreparedStatement stmt = null;
        POUpdateInfo po = null;

        try {

            Timestamp timestamp = new Timestamp(System.currentTimeMillis());

            // Each row is loaded before any update, so the two objects keep the sequences as they
            // were and can be written back crosswise afterwards.
            ProductListPerDistributionPoint plpdp1 = new ProductListPerDistributionPoint(plpdpID1);
            ProductListPerDistributionPoint plpdp2 = new ProductListPerDistributionPoint(plpdpID2);

            loadInfo(plpdp1);
            loadInfo(plpdp2);

            Connection con = Transaction.getConnection();
            String sqlStatement = " update PRODUCTLISTPERDISTRIBPOINT " +
                                  " set COUNTSEQUENCE = ?, " +
                                  "     SYSTEMUSER_ID = ?, " +
                                  "     TIMESTAMP = ? ";

            // WEBUSER_ID is written only for a positive id; the two-argument overload passes -1,
            // which leaves the column untouched.
            if (webUserId > 0) {
                sqlStatement += " , WEBUSER_ID = ? ";
            }

            sqlStatement += " where PRODUCTLISTPERDISTRIBPOINT_ID = ? ";

            // One statement is reused for all three updates, so every call must rebind all
            // placeholders in the same order, and the index shifts by one when the web user column
            // is present.
            stmt = con.prepareStatement(sqlStatement);
            //Move the first row to -1 temporarily
            int idx = 1;
            // Parking the first row at -1 means the two rows never hold the same sequence at the
            // same moment during the swap. Example: rows at 3 and 7 go 3,7 to -1,7 to -1,3 to 7,3.
            stmt.setShort(idx++, (short) -1);
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, timestamp);
            if (webUserId > 0) {
                stmt.setLong(idx++, webUserId);
            }
            stmt.setLong(idx++, plpdpID1);
            stmt.execute();

            //Give the second row the first row's sequence
            idx = 1;
            stmt.setShort(idx++, plpdp1.getCountSequence());
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, timestamp);
            if (webUserId > 0) {
                stmt.setLong(idx++, webUserId);
            }
            stmt.setLong(idx++, plpdpID2);
            stmt.execute();

            //Give the first row the second row's sequence
            idx = 1;
            stmt.setShort(idx++, plpdp2.getCountSequence());
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, timestamp);
            if (webUserId > 0) {
                stmt.setLong(idx++, webUserId);
            }
            stmt.setLong(idx++, plpdpID1);
            stmt.execute();

            po = new POUpdateInfo(getSysUserID(), timestamp);

        } catch (Exception ex) {
            // The transaction is rolled back here so a partial swap, such as a row left at -1, is
            // not kept; callers see null instead of update information.
            Transaction.rollback();
            po = null;
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }

        return po;
    }

    /**
     * Returns the rows per distribution point of the customer for the given product and size
     * (and finishing method, when one is given).
     */
    @Override
    public ArrayList<ProductListPerDistributionPoint> getAllPLPDP(long customerID,
                                                                  long productID,
                                                                  long sizeDefinitionID,
                                                                  long finishingMethodID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<ProductListPerDistributionPoint> resultArrayList = null;
        String sqlStatement = null;
        boolean hasRelatedLoanBilling = AppServer.getInstance().hasModule("RELATEDLOANBILLING");
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        try {

            //Rental Quantity SQL
            String rentalQuantitySQL = !hasRelatedLoanBilling ?
                    "( select coalesce(sum(QUANTITY),0) from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and ADJUSTMENTDATE <= ? ), " : //All rental adjustments up to today
                    "( select coalesce(sum(QUANTITY),0) from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and RENTALQTYADJUSTMENT.ORIGIN <> 2 and ADJUSTMENTDATE <= ? ), " +  //Rental adjustments not related to loans, up to today
                            "( select coalesce(sum(QUANTITY),0) from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and RENTALQTYADJUSTMENT.ORIGIN = 2 and RENTALQTYADJUSTMENT.DELIVERYVARIATIONS_ID is null and ADJUSTMENTDATE <= ? ), " + //Loan adjustments without a delivery, up to today
                            "( select coalesce(sum(QUANTITY),0) from RENTALQTYADJUSTMENT, DELIVERYVARIATIONS where PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and RENTALQTYADJUSTMENT.ORIGIN = 2 and RENTALQTYADJUSTMENT.DELIVERYVARIATIONS_ID = DELIVERYVARIATIONS.DELIVERYVARIATIONS_ID and DELIVERYVARIATIONS.DELIVERYDATE <= ? ), "; //Loan adjustments whose delivery date is up to today

            sqlStatement = "select PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID, PLPDP.DISTRIBUTIONPOINT_ID, DIP.DISTRIBUTIONPOINTNUMBER, " +
                    "DIP.DESCRIPTION, DIP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, PLPDP.COUNTSEQUENCE, PLPDP.HOLIDAYUSAGEFACTOR, " +
                    "PLPDP.ORDERINGMETHOD, " +
                    rentalQuantitySQL +
                    "PLPDP.FINISHINGMETHOD_ID, DIP.ACTIVE, DEP.ACTIVE, ( select coalesce(sum(QUANTITY),0) from ONSITEINVENTORYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and INVENTORYDATE <= ? ), ( select coalesce(sum(QUANTITY),0) from FREEOFCHARGEADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and ADJUSTMENTDATE <= ? ) from PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP, DEPARTMENT DEP where PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and DEP.CUSTOMER_ID = ? and PLPDP.PRODUCT_ID = ? and PLPDP.SIZEDEFINITION_ID = ? " +
                    (finishingMethodID > 0 ? "and PLPDP.FINISHINGMETHOD_ID = ? " : "");

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setDate(idx++, today);     //----- RENTALQUANTITY

            // These two extra dates only exist in the three-subselect form of the rental SQL;
            // binding them without the module would shift customer, product and size onto the
            // wrong placeholders.
            if (hasRelatedLoanBilling) {
                stmt.setDate(idx++, today); //----- RENTALQUANTITY (loans without delivery)
                stmt.setDate(idx++, today); //----- RENTALQUANTITY (loans with delivery)
            }

            stmt.setDate(idx++, today); //----- OnSite Quantity
            stmt.setDate(idx++, today); //----- Free Of Charge Quantity

            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefinitionID);

            if (finishingMethodID > 0) {
                stmt.setLong(idx++, finishingMethodID);
            }

            rs = stmt.executeQuery();

            // The fetch size is only a capacity hint; the list still grows with every row read.
            resultArrayList = new ArrayList<ProductListPerDistributionPoint>(rs.getFetchSize());
            while (rs.next()) {
                idx = 1;
                ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(rs.getLong(idx++));
                plpdp.setProduct(new Product(productID));

                plpdp.setSizeDefinition(new SizeDefinition(sizeDefinitionID));

                plpdp.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                plpdp.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx++));
                plpdp.getDistributionPoint().setDescription(rs.getString(idx++));

                plpdp.getDistributionPoint().setDepartment(new Department(rs.getLong(idx++)));
                plpdp.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
                plpdp.getDistributionPoint().getDepartment().setDescription(rs.getString(idx++));

                plpdp.setCountSequence(rs.getShort(idx++));
                plpdp.setHolydayUsageFactor(rs.getInt(idx++));
                plpdp.setOrderingMethod(rs.getByte(idx++));

                if (!hasRelatedLoanBilling) {
                    plpdp.setRentalQuantity(rs.getInt(idx++));
                } else {
                    // With the module on, the rental quantity is the sum of the three subselects:
                    // non-loan adjustments plus loan adjustments without a delivery plus loan
                    // adjustments delivered up to today. Example: 10 + 2 + 3 gives 15.
                    plpdp.setRentalQuantity(rs.getInt(idx++)+
                                                rs.getInt(idx++) +
                                                    rs.getInt(idx++));
                }

                plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));

                // Active flags are true only for the exact value "Y"; null or any other value
                // reads as inactive.
                plpdp.getDistributionPoint().setActive(("Y".equals(rs.getString(idx++))));
                plpdp.getDistributionPoint().getDepartment().setActive("Y".equals(rs.getString(idx++)));

                plpdp.setOnSiteQuantity(rs.getInt(idx++));
                plpdp.setFreeOfChargeQuantity(rs.getInt(idx++));
                resultArrayList.add(plpdp);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return resultArrayList;
    }

    @Override
    public String getDBColumnByProperty(String property) {

        // The returned aliases (D, DP, P, SD, FM) only work in queries that use those table
        // aliases; any other property throws IllegalArgumentException.
        if (property.equals("distributionPoint")) {
            return "DISTRIBUTIONPOINT_ID";
        } else if (property.equals("departmentNumber")) {
            return "D.DEPARTMENTNUMBER";
        } else if (property.equals("distributionPointNumber")) {
            return "DP.DISTRIBUTIONPOINTNUMBER";
        } else if (property.equals("product")) {
            return "P.CODE";
        } else if (property.equals("sizeDefinition")) {
            return "SD.CODE";
        } else if (property.equals("finishingMethod")) {
            return "FM.CODE";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }


    @Override
    public ArrayList getAllProductsForExportToEasyMobiDik(long distributionpoint_id, int day_id) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            getSession().getCurrentLanguage().getID();
            String sqlStatement = "SELECT DISTINCT A.PRODUCT_ID ,PRODUCT.LEGACYPRODUCTCODE,PRODUCT.CODE,"
                    + PersistenceDelegate.getCFsDescriptionSubSelect("product.PRODUCT_ID", "PRODUCT") +
                    ", S2.CODE, F.CODE,NORMSTOCKAMOUNT.AMOUNT FROM PRODUCTLISTPERDISTRIBPOINT A, PRODUCT, NORMSTOCKAMOUNT, PRODUCTLISTPERCUSTOMER, DISTRIBUTIONPOINT, DEPARTMENT ,SIZEDEFINITION S, FINISHINGMETHOD F, SIZEDEFINITION S2 WHERE A.DISTRIBUTIONPOINT_ID = ? AND NORMSTOCKAMOUNT.DAY_ID = ?"
                    + " and A.PRODUCT_ID = PRODUCT.PRODUCT_ID AND A.PRODUCTLISTPERDISTRIBPOINT_ID = NORMSTOCKAMOUNT.PRODUCTLISTPERDISTRIBPOINT_ID"
                    + " AND A.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID AND "
                    + "DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID AND PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = DEPARTMENT.CUSTOMER_ID AND PRODUCTLISTPERCUSTOMER.PRODUCT_ID "
                    +
                    "= A.PRODUCT_ID AND PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID AND A.SIZEDEFINITION_ID = S2.SIZEDEFINITION_ID AND PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID "

                    +
                    "AND (PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID = A.SIZEDEFINITION_ID or S.CODE = '*') AND PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID AND "
                    +
                    "? between PRODUCTLISTPERCUSTOMER.DATEACTIVE AND PRODUCTLISTPERCUSTOMER.DATEINACTIVE order by PRODUCT.CODE,S2.CODE, F.CODE ";

            stmt = con.prepareStatement(sqlStatement);
            // The first placeholder sits inside the description subselect from
            // getCFsDescriptionSubSelect, so the language id is bound before the distribution
            // point and day.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, distributionpoint_id);
            stmt.setInt(3, day_id);
            stmt.setDate(4, new java.sql.Date(System.currentTimeMillis()));

            rs = stmt.executeQuery();

            al = new ArrayList(rs.getFetchSize());

            ArrayList record;
            long prevProductID = 0;

            // Only the first row of each product is exported
            while (rs.next()) {
                long id = rs.getLong(1);
                if (id != prevProductID) {

                    prevProductID = id;
                    record = new ArrayList();

                    // Each record holds legacy code, code, description and norm stock amount; the
                    // size and finishing method codes in columns 5 and 6 are not exported.
                    record.add(rs.getString(2));
                    record.add(rs.getString(3));
                    record.add(rs.getString(4));
                    record.add(rs.getInt(7));
                    al.add(record);

                }
            }

            return al;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On failure the handler runs and the partly filled list, or null if the query never
            // ran, is returned.
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

}
