package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryVariations extends PersistenceDelegate<DeliveryVariations> implements IPDDeliveryVariations {

    private IPDProductListPerCustomer pdProductListPerCustomer;


    ///////// GET


    /**
     * Populates the DeliveryVariations object
     */
    @Override
    public void loadInfo(DeliveryVariations obj, boolean logNoDataFoundException) throws ServerArchipelException {
        // Do not calculate the average delivery qty when the delivery variations are called by archipelConversion
        boolean calculateAvgQty = false;
        // Conversion sessions skip the setting lookup, so calculateAvgQty stays false and the two
        // history subqueries are never added.
        if (!getSession().isConversion()) {
            try {
                calculateAvgQty = AppServer.getBooleanSettingValue("SHOWAVGDELQTY");
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }

        // Column order here is positional: the overload loadInfo(stmt, obj, calculateAvgQty) reads
        // results by index, so adding, removing or moving a column shifts every later column,
        // including the optional delQty/noDeliveries and scrutiny blocks.
        String sql = "select deliveryvariations_id, dv.product_id, dv.deliverydate, dv.origin, dv.amount, dv.finishingmethod_id "
                + " ,"
                + " dv.fixedamount, dv.distributionpoint_id, dv.packingnote_id, dv.sizedefinition_id, dv.reference, dv.processed"
                + "  , dv.causenote_id, dv.updaterentqty, dv.adjustmentreason_id, dv.systemuser_id, dv.timestamp, dv.enddate, dv.soilcountsubtype, "
                + "dv.deliveryscheme_id, dv.addtoexistingpn, dv.weborderline_id ";

        // Both subqueries look back 24 * 7 = 168 days (24 weeks) from the delivery date. delQty is
        // filtered by product, size and finishing method, but noDeliveries counts distinct
        // delivery days for the whole distribution point, so the average mixes a product sum with
        // a point-wide day count.
        if (calculateAvgQty)
            // Sum of the delivered quantities and the number of delivery days up to the delivery date
            sql += ", (select /*+index (a XSPEEDDELIVERYHISTORY)*/ sum(a.amountdelivered) "
                    + "          from deliveryhistory a "
                    + "         where a.distributionpoint_link_id =                dv.Distributionpoint_Id "
                    + "           and a.deliverydate >= dv.Deliverydate - 24 * 7 "
                    + "           and a.deliverydate <= dv.Deliverydate "
                    + "           and a.product_link_id = dv.Product_Id "
                    + "           and a.sizedefinition_link_id =                dv.Sizedefinition_Id "
                    + "           and a.finishingmethod_id = dv.Finishingmethod_Id) delQty, "
                    // Count rows
                    + "       (select /*+index (b XSPEEDDELIVERYHISTORY)*/ count(distinct b.deliverydate) "
                    + "          from deliveryhistory b "
                    + "         where b.distributionpoint_link_id =                dv.Distributionpoint_Id "
                    + "           and b.deliverydate >= dv.Deliverydate - 24 * 7 "
                    + "           and b.deliverydate <= dv.Deliverydate) noDeliveries ";

        // The scrutiny block adds a "?" for the packing note status and one for the day offset
        // before the final deliveryvariations_id "?", so the parameter order bound later depends
        // on whether hasScrutiny() is true.
        if (hasScrutiny()) {
            // For scrutiny

            sql += " , dv.scrutinystatus, "
                    // For scrutiny
                    + "       (select sum(rqa.quantity) "
                    + "          from rentalqtyadjustment rqa, productlistperdistribpoint plpd "
                    + "         where rqa.adjustmentdate <= dv.deliverydate "
                    + "           and rqa.origin <> 2 "
                    + "           and rqa.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id "
                    + "           and plpd.distributionpoint_id = dv.distributionpoint_id "
                    + "           and plpd.product_id = dv.product_id "
                    + "           and plpd.sizedefinition_id =dv.sizedefinition_id "
                    + "           and plpd.finishingmethod_id=dv.finishingmethod_id), "
                    + "        (SELECT /*+ index( PN XSPEEDPACKINGNOTE)*/ SUM(PNL.DELIVEREDAMOUNT) "
                    + "           FROM PACKINGNOTE PN, PACKINGNOTELINE PNL, DISTRIBUTIONPOINT DP "
                    + "          WHERE PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID "
                    + "            AND PN.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID "
                    + "            AND DP.DISTRIBUTIONPOINT_ID = DV.Distributionpoint_Id "
                    + "            AND PNL.PRODUCT_ID = DV.PRODUCT_ID "
                    + "            AND PNL.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID "
                    + "            AND PNL.FINISHINGMETHOD_ID = DV.FINISHINGMETHOD_ID "
                    + "            AND PN.STATUS_ID = ?"
                    + "            and PN.DELIVERYDATE between "
                    + "(getdateforweekyear(GETABSDAYNUMBER(DV.DELIVERYDATE), cast(to_char(sysdate, 'IW') as numeric), year(sysdate)) - ?) "
                    + "                                       and getdateforweekyear(GETABSDAYNUMBER(DV.DELIVERYDATE), cast(to_char(sysdate, 'IW') as numeric), year(sysdate))"
                    + "            and to_char(PN.DELIVERYDATE, 'D') = to_char(DV.DELIVERYDATE, 'D')) ";
        }

        // This subquery must return at most one row per product, size, finishing method and
        // distribution point, or the select fails with a multi-row subquery error.
        sql += ", (select /*+index (PLPD XAK2PRODUCTLISTPERDISTRIBPOINT)*/ PLPD.COUNTSEQUENCE from PRODUCTLISTPERDISTRIBPOINT PLPD "
                + "    where PLPD.PRODUCT_ID = DV.PRODUCT_ID "
                + "    AND PLPD.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID "
                + "    AND PLPD.FINISHINGMETHOD_ID = DV.FINISHINGMETHOD_ID  "
                + "    AND PLPD.DISTRIBUTIONPOINT_ID = DV.DISTRIBUTIONPOINT_ID ), "
                + " dv.stockCountQty, dv.normStockLevel, dv.stockCountDate, dv.plantdepartment_id, dv.oldplantdepartment_id, dv.reasonCode_id, "
                + "dv.chargeStartDate, "
                + " dv.soilCountDate, dv.productConversionCPL_id, dv.cleanroombatch_id "
                + " from DELIVERYVARIATIONS dv "
                + " where dv.deliveryvariations_id = ? ";

        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(sql);
            loadInfo(stmt, obj, calculateAvgQty);
        } catch (SQLException ndfex) {
            // With logNoDataFoundException the missing row is handled like any other SQL error;
            // without it the caller gets a NoDataFoundException instead.
            if (ndfex.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
                if (logNoDataFoundException) {
                    ExceptionHandlerServer.handle(ndfex);
                } else {
                    throw new NoDataFoundException("\n" + getResourceBundle().getString("msgDatabaseError") + " " + ndfex.getErrorCode() + "."
                            + "", ndfex.getMessage());
                }
            } else {
                ExceptionHandlerServer.handle(ndfex);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            // Only the statement is closed; the connection comes from Transaction and is left open
            // for the enclosing transaction.
            DbUtils.close(stmt);
        }
    }

    /**
     * Populates the prices
     */
    private void loadPrice(DeliveryVariations dv) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sql = "select plpc.productlistpercustomer_id, plpc.chargewashesonlyforcog "
                    + "from deliveryvariations dv "
                    + ", productlistpercustomer plpc, distributionpoint dp, department dep "
                    + "where dv.deliveryvariations_id = ? "
                    + "and dv.product_id = plpc.product_id "
                    + "and dv.sizedefinition_id = plpc.sizedefinition_id "
                    + "and dv.finishingmethod_id = plpc.finishingmethod_id "
                    + "and plpc.dateactive <= ? "
                    + "and ? < plpc.dateinactive "
                    + "and dv.distributionpoint_id = dp.distributionpoint_id "
                    + "and dp.department_id = dep.department_id "
                    + "and dep.customer_id = plpc.customer_id";

            stmt = con.prepareStatement(sql);

            int index = 1;
            stmt.setLong(index++, dv.getID());

            // The same date is bound twice, so the price row must be active today: dateactive <=
            // today < dateinactive, an inclusive start and an exclusive end.
            Date today = new Date(System.currentTimeMillis());
            stmt.setDate(index++, today);
            stmt.setDate(index++, today);

            rs = stmt.executeQuery();
            // Only the first matching productlistpercustomer row is used; with no match the price
            // on dv is left unchanged.
            if (rs.next()) {
                int idx = 1;
                long plpcID = rs.getLong(idx++);
                int chargeWashes = rs.getInt(idx++);

                // get the price for this productlistpercustomer
                ArrayList prices = pdProductListPerCustomer.getPrices(plpcID, dv.getProduct().getID(),
                        dv.getSizeDefinition().getID(),
                        dv.getFinishingMethod().getID(),
                        today);


                // getPrices returns -1 for a missing price, with index 0 the COG price and index 1
                // the customer price. When both are -1, the price is set to null.
                if (((Double) prices.get(0)).doubleValue() == -1 && ((Double) prices.get(1)).doubleValue() == -1) {
                    // no price at all
                    dv.setPrice(null);

                } else if (chargeWashes == 1) {
                    // price both
                    if (((Double) prices.get(0)).doubleValue() != -1 && ((Double) prices.get(1)).doubleValue() != -1) {
                        // both prices found
                        dv.setPrice(-1.0);
                    } else if (((Double) prices.get(0)).doubleValue() != -1) {
                        // price to cog
                        dv.setPrice((Double) prices.get(0));
                    } else {
                        // price to cus
                        dv.setPrice((Double) prices.get(1));
                    }
                } else if (chargeWashes == 3) {
                    // onlyCog
                    dv.setPrice((Double) prices.get(0));
                } else {
                    // onlyCustomer
                    dv.setPrice((Double) prices.get(1));
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    ///////// INSERT

    @Override
    public long create(PreparedStatement stmt, DeliveryVariations obj, long sysUserID) throws Exception {
        DeliveryVariations dv = obj;

        long id = 0;
        	    // The ID is taken before any binding and is set on obj before execute, so obj
        	    // carries the new ID even if the insert then fails.
        	    id = this.getTableNextID(Transaction.getConnection(), "DELIVERYVARIATIONS");
        	
        	    // Binding order must match the column order of the insert statement the caller
        	    // prepared. Every optional reference is bound as a NUMERIC null so the placeholder
        	    // count stays fixed.
        	    int idx = 1;
        	    stmt.setLong(idx++, id);
        	    obj.setID(id);
        	
        	    stmt.setLong(idx++, dv.getProduct().getID());
        	    stmt.setDate(idx++, dv.getDeliveryDate());
        	    stmt.setInt(idx++, dv.getOrigin());
        	    stmt.setInt(idx++, dv.getAmount());
        	    stmt.setLong(idx++, dv.getFinishingMethod().getID());
        	
        	    // Booleans are stored as "Y"/"N" strings.
        	    stmt.setString(idx++, dv.isFixedAmount() ? "Y" : "N");
        	    stmt.setLong(idx++, dv.getDistributionPoint().getID());
        	    if (dv.getPackingNote() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getPackingNote().getID());
        	    }
        	    stmt.setLong(idx++, dv.getSizeDefinition().getID());
        	    stmt.setString(idx++, dv.getReference());
        	    stmt.setString(idx++, dv.isProcessed() ? "Y" : "N");
        	    if (dv.getCauseNote() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getCauseNote().getID());
        	    }
        	    stmt.setString(idx++, dv.isUpdateRentQty() ? "Y" : "N");
        	    if (dv.getAdjustmentReason() != null) {
        	        stmt.setLong(idx++, dv.getAdjustmentReason().getID());
        	    } else {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    }
        	    stmt.setLong(idx++, sysUserID);
        	    // The insert timestamp is taken from the application server clock, not the
        	    // database clock.
        	    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        	
        	    stmt.setDate(idx++, dv.getEndDate());
        	    stmt.setInt(idx++, dv.getSoilCountSubType());
        	
        	    if (dv.getDeliveryScheme() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getDeliveryScheme().getID());
        	    }
        	
        	    if (dv.getWebOrderLine() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getWebOrderLine().getID());
        	    }
        	    stmt.setInt(idx++, dv.getStockCountQty());
        	    stmt.setInt(idx++, dv.getNormStockLevel());
        	    stmt.setDate(idx++, dv.getStockCountDate());
        	    if (dv.getPlantDepartment() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getPlantDepartment().getID());
        	    }
        	    if (dv.getOldPlantDepartment() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getOldPlantDepartment().getID());
        	    }
        	    if (dv.getReasonCode() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getReasonCode().getID());
        	    }
        	    stmt.setDate(idx++, dv.getChargeStartDate());
        	    stmt.setDate(idx++, dv.getSoilCountDate());
        	    stmt.setInt(idx++, dv.getScrutinyStatus());
        	    stmt.setString(idx++, dv.isAddToExistingPN() ? "Y" : "N");
        	
        	    if (dv.getProductConversionCPL() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getProductConversionCPL().getID());
        	    }
        	
        	    if (dv.getCleanroomBatch() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getCleanroomBatch().getID());
        	    }
        	
        	    stmt.execute();
        return id;
    }

    /**
     * Check if the DV should be checked for scrutiny
     */
    private boolean checkForScrutiny(long distributionPointID, long reasonCodeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Scrutiny is on unless the customer excludes it. A distribution point with no customer
        // row leaves the result true.
        boolean result = true;

        try {
            try {
                String sqlStatement = "SELECT C.SCRUTINYEXCLUDECHECKDV "
                        + "  FROM DISTRIBUTIONPOINT DP, DEPARTMENT DT, CUSTOMER C "
                        + " WHERE DT.DEPARTMENT_ID = DP.DEPARTMENT_ID "
                        + "   AND DT.CUSTOMER_ID = C.CUSTOMER_ID "
                        + "   AND DP.DISTRIBUTIONPOINT_ID = ? ";

                stmt = con.prepareStatement(sqlStatement);

                stmt.setLong(1, distributionPointID);

                rs = stmt.executeQuery();
                if (rs.next()) {
                    // SCRUTINYEXCLUDECHECKDV equal to 0 means the customer does not exclude the
                    // check.
                    result = rs.getInt(1) == 0;
                }

                if (result) {
                    // The reason code is looked up only when the customer allows scrutiny and a
                    // reason code is set; an ID of 0 or less means none.
                    if (reasonCodeID > 0) {
                        // The first statement and result set are closed before the variables are
                        // reused, since the finally block closes only the last pair.
                        DbUtils.close(rs, stmt);
                        sqlStatement = "SELECT RC.EXCLUDESCRUTINYCHECK "
                                + "  FROM REASONCODE RC "
                                + " WHERE RC.REASONCODE_ID = ? ";

                        stmt = con.prepareStatement(sqlStatement);

                        stmt.setLong(1, reasonCodeID);

                        rs = stmt.executeQuery();

                        if (rs.next()) {
                            // Only "N" keeps scrutiny on. A null EXCLUDESCRUTINYCHECK would throw
                            // here, and the catch then returns false.
                            result = rs.getString(1).equals("N");
                        }
                    }
                }

            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                // On any error scrutiny is reported as not needed.
                return false;
            }
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    @Override
    public boolean isStockCountFoundFoundForDepartment(long departmentID, Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        String additionalWhere = "";
        try {
            // Internet orders with STATUS 3 on the given order date, for any distribution point of
            // the department, count as a stock count.
            String sqlStatement = "select COUNT(1) from INTERNETORDER, DISTRIBUTIONPOINT where INTERNETORDER.DISTRIBUTIONPOINT_LINK_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID and DISTRIBUTIONPOINT.DEPARTMENT_ID = ? and INTERNETORDER.ORDERDATE = ? and INTERNETORDER.STATUS = 3";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, departmentID);
            stmt.setDate(2, date);

            rs = stmt.executeQuery();

            if (rs.next()) {
                return rs.getLong(1) > 0;
            } else {
                return false;
            }
        } catch (Exception e) {
            // If the handler returns instead of throwing, the method falls through and returns
            // false.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }
} // end class
