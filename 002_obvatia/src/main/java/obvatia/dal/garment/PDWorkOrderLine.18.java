package obvatia.dal.garment;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine
    extends PDPOChild<WorkOrderLine>
    implements IPDWorkOrderLine {

    //==============================================INTERFACES IMPLEMENTATION==

    // Collects the emblem lines ready for invoicing: first from work orders that allow partial
    // invoicing, then from those that do not, merging them into the given work order lines.
    @Override
    public ArrayList getLinesWithEmblemsAttachedToInvoiceForSalesOrder(BusinessUnit invoiceBU, Customer customer, ArrayList arWorkOrderLines, long routeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // This query covers work orders that allow partial invoicing, in statuses 20, 25 or
            // 30. It only takes packing notes with status 30 and history, packing note lines and
            // work orders not yet tied to an invoice header. FOR UPDATE locks the selected history
            // rows until the surrounding transaction ends.
            String sqlStatement =
                "SELECT WOL.WORKORDERLINE_ID,\n" +
                "       WOLE.WORKORDERLINEEMBLEM_ID,\n" +
                "       WOLE.PRODUCT_ID,\n" +
                "       WOLE.SIZEDEFINITION_ID,\n" +
                "       WOLE.SALESPRICE, \n" +
                "       GSH.GARMENTSALESHISTORY_ID, \n" +
                "       GSH.QUANTITY \n" +
                "   FROM WORKORDERLINEEMBLEM WOLE,\n" +
                "       GARMENTSALESHISTORY GSH,\n" +
                "       WORKORDER           WO,\n" +
                "       PACKINGNOTELINE     PNL,\n" +
                "       PACKINGNOTE         PN,\n" +
                "       WORKORDERLINE       WOL\n" +
                " WHERE WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID\n" +
                "   AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n" +
                "   AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n" +
                "   AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n" +
                "   AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n" +
                "   AND ((WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0) OR\n" +
                "       (WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0))\n" +
                "   AND PN.STATUS_ID = ? \n" +
                "   AND WO.BLOCKEDFORINVOICING = 'N'\n" +
                "   AND WO.DIRECTINVOICE = 'N'\n" +
                "   AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n" +
                "   AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n" +
                "   AND NVL(WO.INVOICEHEADER_ID, 0) = 0\n" +
                "   AND WO.CUSTOMER_LINK_ID = ? \n" +
                (invoiceBU != null ? "   AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR WO.INTERNALPROCESSINGBU_ID = ? )\n" : "") +
                "   AND WO.STATUS_ID IN (?, ?, ?)\n" +
                "   AND WO.ALLOWPARTIALINVOICING = 'Y'\n" +
                (routeID != -1 ? "  AND (NVL(WO.ROUTE_ID, 0) = 0 OR WO.ROUTE_ID = ?) " : "") +
                " ORDER BY 1, 2\n" +
                "   FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Positional parameters must be bound in the exact order their placeholders appear in
            // the SQL text. The two optional BU and route blocks shift every later index, so the
            // binding order has to mirror the string assembly.
            stmt.setInt(index++, 6);
            stmt.setInt(index++, 7);
            stmt.setLong(index++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));
            // A null invoiceBU leaves out the business unit filter entirely. A routeID of -1
            // leaves out the route filter. Otherwise, work orders with no route also match.
            stmt.setLong(index++, customer.getID());
            if (invoiceBU != null) {
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
                stmt.setLong(index++, invoiceBU.getID());
            }
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale()));
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "25", getSession().getLocale()));
            stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));
            if (routeID != -1) {
                stmt.setLong(index++, routeID);
            }
            rs = stmt.executeQuery();
            long gshID = -1, woleID = -1;
            long prevWolID = -1, prevWolEmbID = -1;
            int billedQty = 0;
            WorkOrderLine wol = null;
            WorkOrderLineEmblem wole;
            int gshQty;

            while (rs.next()) {
                int idx = 1;

                // The line object is only recreated when the line ID changes. Consecutive emblems
                // of one line therefore share the same lookup key.
                long wolID = rs.getLong(idx++);
                if (wolID != prevWolID)
                    wol = new WorkOrderLine(wolID);

                wole = new WorkOrderLineEmblem(rs.getLong(idx++));
                woleID = wole.getID();
                // wasNull is checked right after each getLong because a NULL column reads as 0. A
                // missing product or size definition becomes null instead of a reference to ID 0.
                long id = rs.getLong(idx++);
                if (!rs.wasNull())
                    wole.setProduct(new Product(id));
                else
                    wole.setProduct(null);

                id = rs.getLong(idx++);
                if (!rs.wasNull())
                    wole.setSizeDefinition(new SizeDefinition(id));
                else
                    wole.setSizeDefinition(null);

                wole.setSalesPrice(rs.getDouble(idx++));
                gshID = rs.getLong(idx++);
                wole.getGarmentSalesHistoryIDs().add(gshID);
                gshQty = rs.getInt(idx++);
                // Rows are ordered by work order line and emblem, so consecutive rows for the same
                // pair accumulate quantity. For example, history rows of 3 and 5 for one emblem
                // give 3 and then 8. A new pair restarts the running total from its own quantity.
                if ((prevWolID == wolID) && (prevWolEmbID == woleID))
                    billedQty += gshQty;
                else
                    billedQty = gshQty;
                wole.setQtyIssued(billedQty);

                // Only lines already present in arWorkOrderLines are enriched; rows for other
                // lines are read but dropped. The contains and indexOf calls depend on
                // WorkOrderLine equality, not on identity.
                if (arWorkOrderLines.contains(wol)) {
                    if (((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().contains(wole)) {
                        ArrayList allEmblems = ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems();
                        WorkOrderLineEmblem emb;
                        Iterator it = allEmblems.iterator();
                        while (it.hasNext()) {
                            emb = (WorkOrderLineEmblem) it.next();
                            // When the emblem is already attached, the garment sales history IDs
                            // gathered so far are carried over onto the new object. The new object
                            // then replaces the old one at the same position, so the latest
                            // running quantity wins and no history ID is lost.
                            if (emb.getID() == wole.getID()) {
                                for (int i = 0; i < emb.getGarmentSalesHistoryIDs().size(); i++) {
                                    wole.getGarmentSalesHistoryIDs().add(emb.getGarmentSalesHistoryIDs().get(i));
                                }
                                int pos = ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().indexOf(wole);
                                ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().set(pos, wole);
                            }
                        }
                        ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).setAllEmblems(allEmblems);
                    }
                    else
                        ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().add(wole);
                }
                prevWolID = wolID;
                prevWolEmbID = woleID;
            }
            rs.close();
            stmt.close();

            // This query covers work orders that do not allow partial invoicing, and only in work
            // order status 30. NOT EXISTS requires the packing note to have status 30; a packing
            // note line whose note is missing also passes.
            sqlStatement =
                "SELECT WOL.WORKORDERLINE_ID,\n" +
                "       WOLE.WORKORDERLINEEMBLEM_ID,\n" +
                "       WOLE.PRODUCT_ID,\n" +
                "       WOLE.SIZEDEFINITION_ID,\n" +
                "       WOLE.SALESPRICE, \n" +
                "       GSH.GARMENTSALESHISTORY_ID, \n" +
                "       GSH.QUANTITY \n" +
                "   FROM GARMENTSALESHISTORY GSH,\n" +
                "       WORKORDER           WO,\n" +
                "       PACKINGNOTELINE     PNL,\n" +
                "       WORKORDERLINE       WOL,\n" +
                "       WORKORDERLINEEMBLEM WOLE\n" +
                " WHERE WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID\n" +
                "   AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n" +
                "   AND WO.WORKORDER_ID = WOL.WORKORDER_ID\n" +
                "   AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID\n" +
                "   AND NOT EXISTS\n" +
                " (SELECT PN.PACKINGNOTE_ID\n" +
                "          FROM PACKINGNOTE PN\n" +
                "         WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n" +
                "           AND PN.STATUS_ID <> ?)\n" +
                "   AND ((WO.ORIGIN = ? AND WOL.QUANTITYFILLED > 0) OR\n" +
                "       (WO.ORIGIN = ? AND WOL.QUANTITYRETURNED > 0))\n" +
                "   AND WO.BLOCKEDFORINVOICING = 'N'\n" +
                "   AND WO.DIRECTINVOICE = 'N'\n" +
                "   AND NVL(GSH.INVOICEHEADER_ID, 0) = 0\n" +
                "   AND NVL(PNL.INVOICEHEADER_ID, 0) = 0\n" +
                "   AND NVL(WO.INVOICEHEADER_ID, 0) = 0\n" +
                "   AND WO.CUSTOMER_LINK_ID = ? \n" +
                (invoiceBU != null ? "   AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR WO.INTERNALPROCESSINGBU_ID = ?)\n" : "") +
                "   AND WO.STATUS_ID = ? \n" +
                "   AND WO.ALLOWPARTIALINVOICING = 'N'\n" +
                (routeID != -1 ? " AND (NVL(WO.ROUTE_ID, 0) = 0 OR WO.ROUTE_ID = ?) " : "") +
                " ORDER BY 1, 2\n" +
                "   FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID ";

            stmt = con.prepareStatement(sqlStatement);
            int index1 = 1;
            // In this query the packing note status is the first placeholder, because the NOT
            // EXISTS clause comes before the origin test. The order therefore differs from the
            // first query's bindings.
            stmt.setLong(index1++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));
            stmt.setInt(index1++, 6);
            stmt.setInt(index1++, 7);
            stmt.setLong(index1++, customer.getID());
            if (invoiceBU != null) {
                stmt.setLong(index1++, invoiceBU.getID());
                stmt.setLong(index1++, invoiceBU.getID());
                stmt.setLong(index1++, invoiceBU.getID());
            }
            stmt.setLong(index1++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));
            if (routeID != -1) {
                stmt.setLong(index1++, routeID);
            }

            rs = stmt.executeQuery();
            ArrayList arWorkOrderLineEmblems;

            // The row-tracking state is reset so that a pair ending the first result set is never
            // summed into a matching pair at the start of the second.
            wol = null;
            prevWolID = -1;
            prevWolEmbID = -1;
            billedQty = 0;
            while (rs.next()) {
                int idx = 1;

                long wolID = rs.getLong(idx++);
                if (wolID != prevWolID)
                    wol = new WorkOrderLine(wolID);

                wole = new WorkOrderLineEmblem(rs.getLong(idx++));
                woleID = wole.getID();
                long id = rs.getLong(idx++);
                if (!rs.wasNull())
                    wole.setProduct(new Product(id));
                else
                    wole.setProduct(null);

                id = rs.getLong(idx++);
                if (!rs.wasNull())
                    wole.setSizeDefinition(new SizeDefinition(id));
                else
                    wole.setSizeDefinition(null);

                wole.setSalesPrice(rs.getDouble(idx++));
                gshID = rs.getLong(idx++);
                wole.getGarmentSalesHistoryIDs().add(gshID);
                gshQty = rs.getInt(idx++);
                if ((prevWolID == wolID) && (prevWolEmbID == woleID))
                    billedQty += gshQty;
                else
                    billedQty = gshQty;
                wole.setQtyIssued(billedQty);

                if (arWorkOrderLines.contains(wol)) {
                    if (((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().contains(wole)) {
                        arWorkOrderLineEmblems = new ArrayList();
                        ArrayList allEmblems = ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems();
                        WorkOrderLineEmblem emb;
                        Iterator it = allEmblems.iterator();
                        while (it.hasNext()) {
                            emb = (WorkOrderLineEmblem) it.next();
                            if (emb.getID() == wole.getID()) {
                                for (int i = 0; i < emb.getGarmentSalesHistoryIDs().size(); i++) {
                                    wole.getGarmentSalesHistoryIDs().add(emb.getGarmentSalesHistoryIDs().get(i));
                                }
                                int pos = ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().indexOf(wole);
                                ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().set(pos, wole);
                            }
                        }
                        ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).setAllEmblems(allEmblems);
                    }
                    else
                        ((WorkOrderLine) arWorkOrderLines.get(arWorkOrderLines.indexOf(wol))).getAllEmblems().add(wole);
                }
                prevWolID = wolID;
                prevWolEmbID = woleID;
            }
            // The same list that was passed in is returned, after being modified in place.
            return arWorkOrderLines;


        }
        catch (Exception e) {
            // After the exception handler runs, the method falls through to return null.
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }

        return null;
    }
}
