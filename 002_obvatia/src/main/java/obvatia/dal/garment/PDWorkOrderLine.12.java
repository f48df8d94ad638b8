package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

    /**
     * Moves every work order line still at status "10" or "20" from the source finishing method to
     * the destination one, for the given product and, unless the size is the star size, the given
     * size.
     */
    @Override
    public ArrayList changeFinishingMethod(long dipID, long customerID, long productID, long sizeID,
            long sourceFinMethID, long destinationFinMethID, long sizeStarID) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtUpd = null;
        ResultSet rs = null;
        int countUpdated = 0;
        int countNotUpdated = 0;
        ArrayList result = null;

        try {
            stmt = conn.prepareStatement(
                    "select wl.workorderline_id " +
						"\tfrom workorder w, workorderline wl, weareremployment we " +
						"\twhere w.workorder_id = wl.workorder_id and " +
						"\t\t\t\tw.weareremployment_link_id = we.weareremployment_id and " +
						"\t\t\t\twe.distributionpoint_id = ? and " +
						"\t\t\t\twl.product_link_id = ? and " +
						(sizeID != sizeStarID ? "\t\t\t\twl.sizedefinition_link_id = ? and " : "") +
						"\t\t\t\twl.finishingmethod_id = ? and " +
						"\t\t\t\tw.status_id in (?, ?) " +
						"union all " +
						"select wl.workorderline_id " +
						"\tfrom workorder w, workorderline wl " +
						"\twhere w.workorder_id = wl.workorder_id and " +
						"\t\t\t\tnvl(w.weareremployment_link_id, 0) = 0 and " +
						"\t\t\t\tw.customer_link_id = ? and " +
						"\t\t\t\twl.product_link_id = ? and " +
						(sizeID != sizeStarID ? "\t\t\t\twl.sizedefinition_link_id = ? and " : "") +
						"\t\t\t\twl.finishingmethod_id = ? and " +
						"\t\t\t\tw.status_id in (?, ?)");

            stmtUpd = conn.prepareStatement(
                    "update workorderline " +
						"\tset finishingmethod_id = ?, systemuser_id = ?, timestamp = ? " +
						"\twhere workorderline_id = ?");

            int i = 1;
            stmt.setLong(i++, dipID);
            stmt.setLong(i++, productID);

            if (sizeID != sizeStarID) {
                stmt.setLong(i++, sizeID);
            }

            stmt.setLong(i++, sourceFinMethID);

            // Both halves of the union take the same two status IDs, looked up by the codes "10"
            // and "20", so the same pair is bound again further down; the order of the set calls
            // must follow the placeholders exactly.
            stmt.setLong(i++, AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale()));
            stmt.setLong(i++, AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale()));

            // From here on the values bind the second half of the union: customerID stands where
            // dipID stood in the first half.
            stmt.setLong(i++, customerID);
            stmt.setLong(i++, productID);

            if (sizeID != sizeStarID) {
                stmt.setLong(i++, sizeID);
            }

            stmt.setLong(i++, sourceFinMethID);

            stmt.setLong(i++, AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale()));
            stmt.setLong(i++, AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale()));

            rs = stmt.executeQuery();

            while (rs.next()) {
                try {
                    stmtUpd.setLong(1, destinationFinMethID);
                    stmtUpd.setLong(2, getSession().getSysUserProfile().getID());
                    stmtUpd.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
                    stmtUpd.setLong(4, rs.getLong(1));
                    stmtUpd.executeUpdate();
                    countUpdated++;
                } catch (Exception ex) {
                    // A duplicate-value error on a single line is counted and skipped so that the
                    // remaining lines are still moved; any other error closes the statements and
                    // is rethrown to the outer handler.
                    if (ex instanceof java.sql.SQLException &&
                        ((java.sql.SQLException)ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) {

                        countNotUpdated++;
                    } else {
                        DbUtils.close(rs, stmt);

                        if (stmtUpd != null)
                            stmtUpd.close();

                        throw ex;
                    }
                }
            }

            // The result holds two Integers: index 0 is the number of lines updated and index 1
            // the number skipped as duplicates. For example, five matches with one duplicate give
            // [4, 1]. The result stays null when the outer handler returns without throwing.
            result = new ArrayList(2);
            result.add(countUpdated);
            result.add(countNotUpdated);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
            DbUtils.close(stmtUpd);
        }

        return result;
    }

    /**
     * Lowers QUANTITYSUBSTITUTE by quantity, but never below 0: with a stored 3 and quantity 5,
     * the new value is 0 and not -2. It also stamps the current user and time.
     */
    @Override
    public void updateSubstituteQuantity(long workOrderLineID,int quantity) throws ServerArchipelException {
        // Get a connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement = " UPDATE WORKORDERLINE " +
								  "SET WORKORDERLINE.QUANTITYSUBSTITUTE = (case when WORKORDERLINE.QUANTITYSUBSTITUTE < ? then 0 else WORKORDERLINE.QUANTITYSUBSTITUTE - ? end), " +
								  "WORKORDERLINE.TIMESTAMP          = ?, " +
								  "WORKORDERLINE.SYSTEMUSER_ID      = ? " +
								  "WHERE WORKORDERLINE.WORKORDERLINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);

            // Quantity is bound twice because the case expression compares against it and
            // subtracts it.
            stmt.setInt(1,quantity);
            stmt.setInt(2,quantity);
            stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis() ));
            stmt.setLong(4,getSession().getSysUserProfile().getID());
            stmt.setLong(5,workOrderLineID);

            stmt.execute();

        } catch (Exception sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Returns the first line of the work order that matches product, size, finishing method and
     * reason code, fully loaded, or null if no line matches. If several match, which one comes
     * back is not fixed, because the query has no order by.
     */
    @Override
    public WorkOrderLine getWorkOrderLineForReplacement(long workOrderID,
        long productID,
        long sizeID,
        long finishingMethodID,
        long reasonCodeID) throws ServerArchipelException {

        // Get a connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select a.workorderline_id " +
								  "from workorderline a " +
								  "where a.workorder_id = ? and " +
								  "a.product_link_id = ? and " +
								  "a.sizedefinition_link_id = ? and " +
								  "a.finishingmethod_id = ? and " +
								  "a.reasoncode_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1,workOrderID);
            stmt.setLong(2,productID);
            stmt.setLong(3,sizeID);
            stmt.setLong(4,finishingMethodID);
            stmt.setLong(5,reasonCodeID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                WorkOrderLine wl = new WorkOrderLine(rs.getLong(1));
                load(wl);

                return wl;
            }

        } catch (Exception sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs,stmt);
        }

        return null;
    }

    /**
     * True when an active product-list-per-customer row covers this line's customer, product and
     * finishing method, and its size is either the line's size or the '*' size. Today's date must
     * fall between dateactive and dateinactive, with both ends included.
     */
    public boolean isWorkOrderLineFromPLPC(long workOrderLineID) throws ServerArchipelException {
        // Get a connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select a.productlistpercustomer_id "+
								  "from productlistpercustomer a, workorderline b, sizedefinition c, workorder d " +
								  "where b.workorderline_id = ? and " +
								  "b.workorder_id = d.workorder_id and " +
								  "d.customer_link_id = a.customer_id and " +
								  "a.sizedefinition_id = c.sizedefinition_id and " +
								  "b.product_link_id = a.product_id and " +
								  "((b.sizedefinition_link_id = a.sizedefinition_id) or (c.code = '*')) and " +
								  "b.finishingmethod_id = a.finishingmethod_id and " +
								  "a.dateactive <= ? and " +
								  "a.dateinactive >= ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1,workOrderLineID);
            stmt.setDate(2, new java.sql.Date(System.currentTimeMillis()));
            stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));

            rs = stmt.executeQuery();

            if (rs.next()) {
                return true;
            }

        } catch (Exception sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs,stmt);
        }

        return false;
    }

    /**
     * Selects the completed lines to invoice for a customer. When customerActivities is non-empty,
     * only products whose group belongs to one of those activities are included. The values are
     * bound in the same order as the optional SQL parts are appended.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU,
                                                          Customer customer,
                                                          Date startDate,
                                                          Date endDate,
                                                          boolean tgForecastGen,
                                                          ArrayList customerActivities,
                                                          boolean loadWOLE) throws ServerArchipelException {

        // Get a connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean isInvoicedPerActivity = customerActivities != null && customerActivities.size() > 0;

        try {
            String sqlStatement = "select WOL.WORKORDERLINE_ID, WOL.PRODUCT_LINK_ID, " +
								  "WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID, WOL.QUANTITYFILLED, " +
								  "WOL.SALESPRICE,  WO.WORKORDER_ID, WO.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, WO.ORIGIN, WO.COMPLETIONDATE, " +
								  "WO.WORKORDERNUMBER, WOL.QUANTITYRETURNED, WO.REMARK, WOL.DISCOUNTPERCENTAGE, WO.BUSINESSUNIT_ID " +
								  (loadWOLE ? ", WOLE.PRODUCT_ID, WOLE.SIZEDEFINITION_ID, WOLE.QTYISSUED, WOLE.SALESPRICE " : "") +
								  "from WORKORDER WO ";

            sqlStatement += ", DISTRIBUTIONPOINT DIP, WORKORDERLINE WOL " + (loadWOLE ? "left outer join WORKORDERLINEEMBLEM WOLE " +
								  "on (WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID " +
								  "AND WOLE.PRODUCT_ID is not null " +
								  "AND WOLE.SIZEDEFINITION_ID is not null)" : "") +
								  (isInvoicedPerActivity ? ", PRODUCTGROUP PG, PRODUCT PR " : " ") +
								  " where " + (isInvoicedPerActivity ? " PR.PRODUCT_ID = WOL.PRODUCT_LINK_ID and " +
								  " PR.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and " +
								  " PG.ACTIVITY_ID in  " + ABSUtil.addMarksInSQLStatement(customerActivities.size()) + " and " : " ") +
								  (invoiceBU != null ? " (WO.INVOICEBUSINESSUNIT_ID = ? or WO.BUSINESSUNIT_ID = ? or WO.INTERNALPROCESSINGBU_ID = ?) and " : "") +
								  " WO.CUSTOMER_LINK_ID = ? and " +
								  " ((WO.SALESNOTEREADYFORINVOICING = ? and TRUNC(WO.COMPLETIONDATE) >= ?) " +
								  "or (WO.SALESNOTEREADYFORINVOICING = ? and WO.NEEDEDDATE <= ?)) and " +
								  " TRUNC(WO.COMPLETIONDATE) <= ? and ";

            // With tgForecastGen set, orders that are already invoiced are included and no rows
            // are locked. Otherwise, only orders not yet invoiced are taken, and they are locked
            // with for update until the transaction ends.
            if(!tgForecastGen) {
                sqlStatement +=  "nvl(WO.INVOICEHEADER_ID, 0) = 0 and ";
            }

            sqlStatement += "(WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0 OR WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0) " +
							"AND WO.STATUS_ID = ? " +
							"AND WO.DIRECTINVOICE <> 'Y' " +
							"AND WO.WORKORDER_ID = WOL.WORKORDER_ID " +
							"AND WO.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID " +
							"order by WO.ORIGIN, WO.WORKORDERNUMBER, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID ";
            if(!tgForecastGen) {
                sqlStatement +=  "for update of WO.WORKORDER_ID ";
            }

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;

            if (isInvoicedPerActivity) {
                CustomerActivities cua;
                java.util.Iterator iteratorCustActiv = customerActivities.iterator();

                while (iteratorCustActiv.hasNext()) {
                    cua = (CustomerActivities)iteratorCustActiv.next();
                    stmt.setLong(index++, cua.getActivity().getID());
                }
            }

            if (invoiceBU != null) {
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
            }

            stmt.setLong(index++, customer.getID());
            stmt.setLong(index++,0);
            stmt.setDate(index++, startDate);
            stmt.setLong(index++,1);
            stmt.setDate(index++, endDate);
            stmt.setDate(index++, endDate);
            // These are the two origin codes: 6 uses QUANTITYFILLED and 7 uses QUANTITYRETURNED.
            // The same values are used by every overload.
            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));

            rs = stmt.executeQuery();

            // Generate list of salesinvoicerows
            return getWOLinesFromRS(rs, customer, invoiceBU, false, loadWOLE);

        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return null;
    }

    /**
     * Checks the route by default; use the six-argument overload to skip the route check.
     */
    @Override
    public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU,
                                                          Customer customer,
                                                          long routeID,
                                                          boolean tgForecastGen,
                                                          boolean loadWOLE) throws ServerArchipelException {

        return getLinesToInvoiceForSalesCreditNotes(invoiceBU, customer, routeID, tgForecastGen, loadWOLE, true);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU,
                                                          Customer customer,
                                                          long routeID,
                                                          boolean tgForecastGen,
                                                          boolean loadWOLE,
                                                          boolean shouldCheckRoute) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select WOL.WORKORDERLINE_ID, WOL.PRODUCT_LINK_ID, " +
								  "WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID, WOL.QUANTITYFILLED, " +
								  "WOL.SALESPRICE,  WO.WORKORDER_ID, WO.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, WO.ORIGIN, WO.COMPLETIONDATE, " +
								  "WO.WORKORDERNUMBER, WOL.QUANTITYRETURNED, WO.REMARK, WOL.DISCOUNTPERCENTAGE, WO.BUSINESSUNIT_ID " +
								  (loadWOLE ? ", WOLE.PRODUCT_ID, WOLE.SIZEDEFINITION_ID, WOLE.QTYISSUED, WOLE.SALESPRICE " : "") +
								  "from WORKORDER WO ";

            sqlStatement +=   ", DISTRIBUTIONPOINT DIP, WORKORDERLINE WOL " +
							  (loadWOLE ? "left outer join WORKORDERLINEEMBLEM WOLE    on (WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID AND WOLE.PRODUCT_ID is not null AND WOLE.SIZEDEFINITION_ID is not null) " : "") +
                              "where WO.INVOICEBUSINESSUNIT_ID = ? and WO.CUSTOMER_LINK_ID = ? and ";

            // When the route is checked, orders with no route are still included alongside those
            // on routeID.
            if (shouldCheckRoute) {
                 sqlStatement += "(nvl(WO.ROUTE_ID, 0) = 0 OR ROUTE_ID = ?) and ";
            }

            if(!tgForecastGen) {
                sqlStatement +=  "nvl(WO.INVOICEHEADER_ID, 0) = 0 and ";
            }

            sqlStatement +=  "(WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0 OR WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0) " +
							"AND WO.STATUS_ID = ? " +
							"AND WO.DIRECTINVOICE <> 'Y' " +
							"AND WO.WORKORDER_ID = WOL.WORKORDER_ID " +
							"AND WO.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID " +
							"order by WO.ORIGIN, WO.WORKORDERNUMBER, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID ";

            if(!tgForecastGen) {
                sqlStatement +=  "for update of WO.WORKORDER_ID ";
            }

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;

            // invoiceBU cannot be null here, unlike the date-range overload, because it is
            // dereferenced without a check.
            stmt.setLong(index++, invoiceBU.getID());
            stmt.setLong(index++, customer.getID());

            if (shouldCheckRoute) {
                stmt.setLong(index++, routeID);
            }

            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));

            rs = stmt.executeQuery();

            // Generate list of salesinvoicerows
            return getWOLinesFromRS(rs, customer, invoiceBU, false, loadWOLE);

        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return null;
    }

    /**
     * Loads the lines of the given work orders for the customer, with no status or invoice filter.
     * Rows are locked with nowait, so if another session holds one of these orders, the query
     * fails at once instead of waiting.
     */
    @Override
    public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU,
                                                          Customer customer,
                                                          ArrayList workOrders,
                                                          boolean loadWOLE) throws ServerArchipelException {
        // Get a connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select WOL.WORKORDERLINE_ID, WOL.PRODUCT_LINK_ID, " +
								  "WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID, WOL.QUANTITYFILLED, " +
								  "WOL.SALESPRICE,  WO.WORKORDER_ID, WO.DISTRIBUTIONPOINT_LINK_ID, " +
								  "DIP.COSTCENTER_ID, WO.ORIGIN, WO.COMPLETIONDATE, " +
								  "WO.WORKORDERNUMBER, WOL.QUANTITYRETURNED, WO.REMARK, " +
								  "WO.ROUTECONTROL_ID, WO.MOUNTINGORDER_ID, WO.PROCESSINGSTOCKROOM_ID, " +
								  "WOL.REQUESTEDGRADE_ID, WOL.CODEUNIQUELY, WOL.REASONCODE_ID, WO.NEEDEDDATE, " +
								  "WO.DRIVERSALES, WO.WORKORDERPICKED, P.DELIVERFROMONPICKLISTRSC_SN, " +
								  "WOL.DISCOUNTPERCENTAGE, WO.BUSINESSUNIT_ID " +
								  (loadWOLE ? ", WOLE.PRODUCT_ID, WOLE.SIZEDEFINITION_ID, WOLE.QTYISSUED, WOLE.SALESPRICE " : "") +
								  "from WORKORDER WO, DISTRIBUTIONPOINT DIP, WORKORDERLINE WOL" +
								  (loadWOLE ? " left outer join WORKORDERLINEEMBLEM WOLE " + "on (WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID " + "AND WOLE.PRODUCT_ID is not null " + "AND WOLE.SIZEDEFINITION_ID is not null)" : "") +
								  ", PRODUCT P where WO.CUSTOMER_LINK_ID = ? and " +
								  getEquivalentINStatement("WO.WORKORDER_ID", workOrders, false) +
								  " AND (WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0 OR WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0) " +
								  "AND WO.WORKORDER_ID = WOL.WORKORDER_ID " + "AND WO.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID " + "AND WOL.PRODUCT_LINK_ID = P.PRODUCT_ID " + "order by WO.ORIGIN, WO.WORKORDERNUMBER, WOL.PRODUCT_LINK_ID, WOL.SIZEDEFINITION_LINK_ID, WOL.FINISHINGMETHOD_ID " + " for update of WO.WORKORDER_ID nowait ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, customer.getID());
            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            rs = stmt.executeQuery();

            // Generate list of salesinvoicerows
            return getWOLinesFromRS(rs, customer, invoiceBU, true, loadWOLE);
        } catch (Exception sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return null;
    }

}
