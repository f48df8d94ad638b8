package obvatia.dal.garment;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

    /**
     * Returns WorkOrderLine objects from two queries: first work orders that allow partial
     * invoicing, then those that do not. Both queries lock the matched sales history rows with FOR
     * UPDATE, so the caller's transaction holds them until commit or rollback. On any exception
     * the handler is called and null is returned, not an empty list.
     */
    @Override
    public ArrayList getLinesToInvoiceForSalesOrder(final BusinessUnit invoiceBU,
            final Customer customer, final long routeID,
            final boolean loadWOLE, final ArrayList<CustomerActivities> customerActivities,
            final Date fromDate, final Date toDate) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList arWol = new ArrayList();
        // A null or empty activity list turns off the per-activity filter; the PRODUCT and
        // PRODUCTGROUP joins and the IN list are then left out of both queries.
        final boolean isInvoicedPerActivity =
            customerActivities != null && customerActivities.size() > 0;
        try {
            // work orders that allow partial invoicing
            String sqlStatement =
                "SELECT WOL.WORKORDERLINE_ID,\n       WOL.PRODUCT_LINK_ID,\n       WOL.SIZEDEFINITION_LINK_ID,\n       WOL.FINISHINGMETHOD_ID,\n       WOL.DISCOUNTPERCENTAGE,\n       WOL.SALESPRICE,\n       WO.WORKORDER_ID,\n       WO.COMPLETIONDATE,\n       WO.ORIGIN,\n       WO.DISTRIBUTIONPOINT_LINK_ID,\n       (SELECT DP.COSTCENTER_ID\n          FROM DISTRIBUTIONPOINT DP\n         WHERE DP.DISTRIBUTIONPOINT_ID = WO.DISTRIBUTIONPOINT_LINK_ID),\n       WO.WORKORDERNUMBER,\n       WO.BUSINESSUNIT_ID,\n       WO.DISCOUNTPERCENTAGE,\n       WO.DELIVERYTERM_ID,\n       WO.REQUESTDATE,\n       WO.THEORETICALWEIGHT, WO.TRANSPORTCOSTS,        GSH.GARMENTSALESHISTORY_ID,\n       GSH.QUANTITY\n  FROM GARMENTSALESHISTORY GSH,\n       WORKORDER           WO,\n       PACKINGNOTELINE     PNL,\n       PACKINGNOTE         PN,\n       WORKORDERLINE       WOL\n"
                + (isInvoicedPerActivity
                    ? ", PRODUCTGROUP PG, PRODUCT PR " : " ")
                + " WHERE GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n   AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n   AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n   AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n   AND ((WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0) OR\n       (WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0))\n   AND PN.STATUS_ID = ? \n   AND WO.BLOCKEDFORINVOICING = 'N'\n   AND WO.DIRECTINVOICE = 'N'\n   AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n   AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n   AND WO.CUSTOMER_LINK_ID = ? \n"
                + (invoiceBU != null
                    ? "   AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR\n       WO.INTERNALPROCESSINGBU_ID = ?)\n"
                    : "")
                + "   AND WO.STATUS_ID IN (?, ?, ?)\n   AND WO.ALLOWPARTIALINVOICING = 'Y'\n"
                + (routeID != -1L ? "  AND (NVL(WO.ROUTE_ID, 0) = 0 OR WO.ROUTE_ID = ?) " : "")
                + (isInvoicedPerActivity
                    ? "and PR.PRODUCT_ID = WOL.PRODUCT_LINK_ID and  PR.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and  PG.ACTIVITY_ID in  "
                       + ABSUtil.addMarksInSQLStatement(customerActivities.size()) + " "
                  : " ")
                + " ORDER BY 1, 16\n   FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";
            // Bind order must follow the placeholder order of the built string: origins, packing
            // note status, customer, three business unit slots, three work order statuses, route,
            // then activities. Adding or moving an optional clause means moving its setter to
            // match.
            stmt = con.prepareStatement(sqlStatement);
            // Allocate and prepare bind variables (origin 6: filled order, origin 7: return)
            int index = 1;
            // These two origin values must match the origin == 6 test below, which decides whether
            // the summed quantity counts as filled or returned.
            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            stmt.setLong(
                index++, AppServer.getInstance().getStatusID("PN", "30",
                    getSession().getLocale()));
            stmt.setLong(index++, customer.getID());
            // The same business unit ID fills all three placeholders, so a line matches if any of
            // its invoice, owning or internal processing unit is this one.
            if (invoiceBU != null) {
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
            }
            stmt.setLong(
                index++, AppServer.getInstance().getStatusID("WO", "20",
                    getSession().getLocale()));
            stmt.setLong(
                index++, AppServer.getInstance().getStatusID("WO", "25",
                    getSession().getLocale()));
            stmt.setLong(
                index++, AppServer.getInstance().getStatusID("WO", "30",
                    getSession().getLocale()));
            // -1 means no route filter; when a route is given, work orders with no route also
            // match.
            if (routeID != -1L) {
                stmt.setLong(index++, routeID);
            }
            // One placeholder per activity, in the same count addMarksInSQLStatement produced; the
            // iteration order only needs to fill every mark.
            if (isInvoicedPerActivity) {
                final Iterator cua = customerActivities.iterator();
                while (cua.hasNext()) {
                    stmt.setLong(index++,
                        ((CustomerActivities) cua.next()).getActivity().getID());
                }
            }
            rs = stmt.executeQuery();
            int billedQty = 0;
            // Rows are ordered by line ID first, so all history rows of a line come in one run. -1
            // never equals a real ID, so the first row always starts a new line.
            long prevWolID = -1L;
            WorkOrderLine wol = null;
            while (rs.next()) {
                int idx = 1;
                final long wolID = rs.getLong(idx++);
                // A new object is made only when the line ID changes; later rows of the same line
                // overwrite the same header fields and add to its history list.
                if (wolID != prevWolID) {
                    wol = new WorkOrderLine(wolID);
                }
                wol.setProduct(new Product(rs.getLong(idx++)));
                wol.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                wol.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                wol.setDiscount(rs.getDouble(idx++));
                wol.setSalesPrice(rs.getDouble(idx++));
                wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
                wol.getWorkOrder().setCompletionDate(rs.getDate(idx++));
                final int origin = rs.getInt(idx++);
                wol.getWorkOrder().setOrigin(origin);
                wol.getWorkOrder().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                wol.getWorkOrder().getDistributionPoint()
                    .setCostCenter(new CostCenter(rs.getLong(idx++)));
                wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
                wol.getWorkOrder().setCustomer(customer);
                wol.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
                wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                wol.getWorkOrder().setDiscountPercentage(rs.getDouble(idx++));
                wol.getWorkOrder().setDeliveryTerms(new DeliveryTerm(rs.getLong(idx++)));
                wol.getWorkOrder().setRequestDate(rs.getDate(idx++));
                // -999.0 marks a missing value
                final double weight = rs.getDouble(idx++);
                // getDouble returns 0 for SQL NULL, so wasNull is the only way to tell a real zero
                // weight from a missing one.
                if (!rs.wasNull()) {
                    wol.getWorkOrder().setTheoreticalWeight(weight);
                } else {
                    wol.getWorkOrder().setTheoreticalWeight(-999.0);
                }
                final double transportCost = rs.getDouble(idx++);
                if (!rs.wasNull()) {
                    wol.getWorkOrder().setTransportCosts(transportCost);
                } else {
                    wol.getWorkOrder().setTransportCosts(-999.0);
                }
                final long gshID = rs.getLong(idx++);
                wol.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));
                final int gshQty = rs.getInt(idx++);
                // Quantities add up across the rows of one line. For example, history rows of 3
                // and 5 for the same line give 8.
                if (prevWolID == wolID) {
                    billedQty += gshQty;
                } else {
                    billedQty = gshQty;
                }
                // Any origin other than 6 is taken as a return here; the query only lets through 6
                // and 7.
                if (origin == 6) {
                    wol.setQuantityFilled(billedQty);
                } else {
                    wol.setQuantityReturned(billedQty);
                }
                // Emblems are cleared on every row; they are only loaded later, when loadWOLE is
                // true.
                wol.setAllEmblems(null);
                prevWolID = wolID;
                // contains relies on WorkOrderLine equality; the same object comes back on each
                // row of a line, so it is added only once.
                if (!arWol.contains(wol)) {
                    arWol.add(wol);
                }
            }
            // The first statement is closed before stmt is reused; the finally block only closes
            // the last statement and result set.
            rs.close();
            stmt.close();
            // work orders without partial invoicing, optionally within a delivery period
            sqlStatement =
                "SELECT WOL.WORKORDERLINE_ID,\n       WOL.PRODUCT_LINK_ID,\n       WOL.SIZEDEFINITION_LINK_ID,\n       WOL.FINISHINGMETHOD_ID,\n       WOL.DISCOUNTPERCENTAGE,\n       WOL.SALESPRICE,\n       WO.WORKORDER_ID,\n       WO.COMPLETIONDATE,\n       WO.ORIGIN,\n       WO.DISTRIBUTIONPOINT_LINK_ID,\n       (SELECT DP.COSTCENTER_ID\n          FROM DISTRIBUTIONPOINT DP\n         WHERE DP.DISTRIBUTIONPOINT_ID = WO.DISTRIBUTIONPOINT_LINK_ID),\n       WO.WORKORDERNUMBER,\n       WO.BUSINESSUNIT_ID,\n       WO.DISCOUNTPERCENTAGE,\n       WO.DELIVERYTERM_ID,\n       WO.REQUESTDATE,\n       WO.THEORETICALWEIGHT, WO.TRANSPORTCOSTS,        GSH.GARMENTSALESHISTORY_ID,\n       GSH.QUANTITY\n  FROM GARMENTSALESHISTORY GSH,\n       WORKORDER           WO,\n       PACKINGNOTELINE     PNL,\n       PACKINGNOTE         PN,\n       WORKORDERLINE       WOL\n"
                    + (isInvoicedPerActivity
                        ? ", PRODUCTGROUP PG, PRODUCT PR " : " ")
                    + " WHERE GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n   AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n   AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n   AND PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID AND PN.STATUS_ID = ? "
                    + (fromDate != null ? " AND PN.DELIVERYDATE >= ? AND PN.DELIVERYDATE <= ? " : "")
                    + "   AND ((WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0) OR\n       (WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0))\n   AND WO.BLOCKEDFORINVOICING = 'N'\n   AND WO.DIRECTINVOICE = 'N'\n   AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n   AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n"
                    + (!isInvoicedPerActivity ? "   AND NVL(WO.INVOICEHEADER_ID, 0) = 0\n" : "")
                    + "   AND WO.CUSTOMER_LINK_ID = ? \n"
                    + (invoiceBU != null
                        ? "   AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR\n       WO.INTERNALPROCESSINGBU_ID = ?)\n"
                        : "")
                    + "   AND WO.STATUS_ID = ? \n   AND WO.ALLOWPARTIALINVOICING = 'N'\n"
                    + (routeID != -1L ? " AND (NVL(WO.ROUTE_ID, 0) = 0 OR WO.ROUTE_ID = ?) " : "")
                    + (isInvoicedPerActivity
                        ? "and PR.PRODUCT_ID = WOL.PRODUCT_LINK_ID and  PR.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID and  PG.ACTIVITY_ID in  "
                        + ABSUtil.addMarksInSQLStatement(customerActivities.size()) + " "
                      : " ")
                    + " ORDER BY 1, 16\n   FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID\n";
            // The second query binds in a different order: packing note status comes first, then
            // the optional delivery date range, then the origins.
            stmt = con.prepareStatement(sqlStatement);
            // Allocate and prepare bind variables
            int index1 = 1;
            stmt.setLong(
                index1++, AppServer.getInstance().getStatusID("PN", "30",
                    getSession().getLocale()));
            // Only fromDate decides whether the date range is used; toDate is bound as given, so a
            // null fromDate ignores toDate entirely.
            if (fromDate != null) {
                stmt.setDate(index1++, fromDate);
                stmt.setDate(index1++, toDate);
            }
            stmt.setInt(index1++, 6);
            stmt.setInt(index1++, 7);
            stmt.setLong(index1++, customer.getID());
            if (invoiceBU != null) {
                stmt.setLong(index1++, invoiceBU.getID());
                stmt.setLong(index1++, invoiceBU.getID());
                stmt.setLong(index1++, invoiceBU.getID());
            }
            // Only the single work order status "30" is accepted here, while the partial invoicing
            // query accepts "20", "25" and "30".
            stmt.setLong(
                index1++, AppServer.getInstance().getStatusID("WO", "30",
                    getSession().getLocale()));
            if (routeID != -1L) {
                stmt.setLong(index1++, routeID);
            }
            if (isInvoicedPerActivity) {
                final Iterator cua = customerActivities.iterator();
                while (cua.hasNext()) {
                    stmt.setLong(index1++,
                        ((CustomerActivities) cua.next()).getActivity().getID());
                }
            }
            rs = stmt.executeQuery();
            int billedQty1 = 0;
            // The grouping state starts fresh for the second result set, so lines do not carry
            // over from the first query.
            long prevWolID1 = -1L;
            WorkOrderLine wol1 = null;
            while (rs.next()) {
                int idx = 1;
                final long wolID = rs.getLong(idx++);
                if (wolID != prevWolID1) {
                    wol1 = new WorkOrderLine(wolID);
                }
                wol1.setProduct(new Product(rs.getLong(idx++)));
                wol1.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                wol1.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                wol1.setDiscount(rs.getDouble(idx++));
                wol1.setSalesPrice(rs.getDouble(idx++));
                wol1.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
                wol1.getWorkOrder().setCompletionDate(rs.getDate(idx++));
                final int origin = rs.getInt(idx++);
                wol1.getWorkOrder().setOrigin(origin);
                wol1.getWorkOrder().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                wol1.getWorkOrder().getDistributionPoint()
                    .setCostCenter(new CostCenter(rs.getLong(idx++)));
                wol1.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
                wol1.getWorkOrder().setCustomer(customer);
                wol1.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
                wol1.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                wol1.getWorkOrder().setDiscountPercentage(rs.getDouble(idx++));
                wol1.getWorkOrder().setDeliveryTerms(new DeliveryTerm(rs.getLong(idx++)));
                wol1.getWorkOrder().setRequestDate(rs.getDate(idx++));
                // -999.0 marks a missing value
                final double weight = rs.getDouble(idx++);
                if (!rs.wasNull()) {
                    wol1.getWorkOrder().setTheoreticalWeight(weight);
                } else {
                    wol1.getWorkOrder().setTheoreticalWeight(-999.0);
                }
                final double transportCost = rs.getDouble(idx++);
                if (!rs.wasNull()) {
                    wol1.getWorkOrder().setTransportCosts(transportCost);
                } else {
                    wol1.getWorkOrder().setTransportCosts(-999.0);
                }
                final long gshID = rs.getLong(idx++);
                wol1.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));
                final int gshQty = rs.getInt(idx++);
                if (prevWolID1 == wolID) {
                    billedQty1 += gshQty;
                } else {
                    billedQty1 = gshQty;
                }
                if (origin == 6) {
                    wol1.setQuantityFilled(billedQty1);
                } else {
                    wol1.setQuantityReturned(billedQty1);
                }
                wol1.setAllEmblems(null);
                prevWolID1 = wolID;
                // A line found by both queries is kept once, as long as equality matches across
                // the two separately made objects.
                if (!arWol.contains(wol1)) {
                    arWol.add(wol1);
                }
            }
            // Without emblems the list is returned as is; otherwise it goes to the emblem loader
            // together with the same customer, business unit and route filters.
            if (!loadWOLE) {
                return arWol;
            }
            return getLinesWithEmblemsAttachedToInvoiceForSalesOrder(invoiceBU, customer,
                arWol, routeID);
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

}
