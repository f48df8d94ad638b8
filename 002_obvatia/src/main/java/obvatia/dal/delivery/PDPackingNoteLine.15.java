package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Data access for packing note lines.
 */
@Repository
public final class PDPackingNoteLine extends PDPOChild<obvatia.bl.delivery.PackingNoteLine> implements IPDPackingNoteLine {

    @Override
    public ArrayList getLinesForExportMatSortInfoPositek(ArrayList routes) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        try {
            // The select list order is a contract with the reading loop below: every column is
            // read by position through idx, so adding, removing or reordering a column here means
            // the same change in the loop.
            String sqlStatement = "select pcl.packingnoteline_id,\n" +
                    "       pc.packingnote_id,\n" +
                    "       s.stop_id,\n" +
                    "       s.stopnumber,\n" +
                    "       c.customer_id,\n" +
                    "       c.customernumber,\n" +
                    "       c.name,\n" +
                    "       prod.product_id,\n" +
                    "       prod.code,\n" + getCFsDescriptionSubSelect("prod.product_id", "product", getSession().getCurrentLanguage().getID() + "") +
                    "       , sz.sizedefinition_id,\n" +
                    "       sz.code,\n" + getCFsDescriptionSubSelect("sz.sizedefinition_id", "sizedefinition", getSession().getCurrentLanguage().getID() + "") +
                    "       , fm.finishingmethod_id,\n" +
                    "       fm.code,\n" + getCFsDescriptionSubSelect("fm.finishingmethod_id", "finishingmethod", getSession().getCurrentLanguage().getID() + "") +
                    ", pcl.tobedeliveredamount " +
                    "     ,  ih.invoiceheader_id,\n" +
                    "       ih.invoicenumber, \n" +
                    "       pg.productgroup_id,\n" +
                    "       a.activity_id,\n" +
                    "       a.code," +
                    "             rc.routecontrol_id,\n" +
                    "            rc.drivingdate,\n" +
                    "             rc.originaldrivingdate,\n" +
                    "             rc.route_id, r.routenumber," +
                    "  r.description " +
                    "  from routecontrol rc\n" +
                    "  left outer join invoiceheader ih on ih.routecontrol_id =\n" +
                    "                                      rc.routecontrol_id,\n" +
                    " route r, customer_link c, stop s,\n" +
                    " packingnote pc, packingnoteline pcl,\n" +
                    " finishingcode fc, product prod,\n" +
                    " finishingmethod fm, sizedefinition sz, productgroup pg, activity a \n" +
                    " where s.routecontrol_id = rc.routecontrol_id\n" +
                    "   and (s.status in (0, 3, 4))\n" +
                    "   and pc.stop_id = s.stop_id\n" +
                    "   and pcl.packingnote_id = pc.packingnote_id\n" +
                    "   and pcl.product_id = prod.product_id\n" +
                    "   and pcl.finishingmethod_id = fm.finishingmethod_id\n" +
                    "   and pcl.sizedefinition_id = sz.sizedefinition_id\n" +
                    "   and fc.finishingcode_id = prod.finishingcode_id\n" +
                    "   and fc.matfinishingcode = 'Y' \n" +
                    "   and rc.route_id = r.route_id\n" +
                    "   and c.customer_id = s.customer_link_id\n" +
                    "   and prod.productgroup_id = pg.productgroup_id" +
                    " \n" +
                    "   and pg.activity_id = a.activity_id " +
                    "   and " + ABSUtil.prepareConditionsForSqlInSplitted("rc.routecontrol_id", routes.size()) +
                    "   order by rc.drivingdate,\n" +
                    "          r.routenumber,\n" +
                    "          s.stopnumber desc,\n" +
                    "          c.customernumber,\n" +
                    "          pc.notenumber desc,\n" +
                    "          prod.code,\n" +
                    "          sz.code,\n" +
                    "          fm.code" +
                    "\n";
            stmt = con.prepareStatement(sqlStatement);
            for (int i = 0; i < routes.size(); i++) {
                // Every element of routes must be a RouteControl, or the cast throws and the whole
                // result becomes null.
                stmt.setLong(i + 1, ((RouteControl) routes.get(i)).getID());
            }
            rs = stmt.executeQuery();
            int idx = 1;
            while (rs.next()) {
                // idx is reset per row because every row is read column by column from the first
                // position.
                idx = 1;
                PackingNoteLine pnl = new PackingNoteLine(rs.getLong(idx++));
                pnl.setPackingNote(new PackingNote(rs.getLong(idx++)));
                pnl.getPackingNote().setStop(new Stop(rs.getLong(idx++)));
                pnl.getPackingNote().getStop().setStopNumber(rs.getInt(idx++));
                pnl.getPackingNote().getStop().setCustomer(new Customer(rs.getLong(idx++)));
                pnl.getPackingNote().getStop().getCustomer().setNumber(rs.getLong(idx++));
                pnl.getPackingNote().getStop().getCustomer().setName(rs.getString(idx++));
                pnl.setProduct(new Product(rs.getLong(idx++)));
                pnl.getProduct().setCode(rs.getString(idx++));
                pnl.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
                pnl.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                pnl.getSizeDefinition().setCode(rs.getString(idx++));
                pnl.getSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
                pnl.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                pnl.getFinishingMethod().setCode(rs.getString(idx++));
                pnl.getFinishingMethod().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
                pnl.setToBeDeliveredAmount(rs.getInt(idx++));
                long id = rs.getLong(idx++);
                // wasNull distinguishes a missing invoice header from id 0. Without an invoice the
                // number column is skipped with idx++, so later columns stay aligned.
                if (!rs.wasNull()) {
                    pnl.setInvoiceHeader(new InvoiceHeader(id));
                    pnl.getInvoiceHeader().setInvoiceNumber(rs.getLong(idx++));
                } else {
                    pnl.setInvoiceHeader(null);
                    idx++;
                }
                pnl.getProduct().setProductGroup(new ProductGroup(rs.getLong(idx++)));
                pnl.getProduct().getProductGroup().setActivity(new Activity(rs.getLong(idx++)));
                pnl.getProduct().getProductGroup().getActivity().setCode(rs.getString(idx++));
                pnl.getPackingNote().setRouteControl(new RouteControl(rs.getLong(idx++)));
                pnl.getPackingNote().getRouteControl().setDrivingDate(rs.getDate(idx++));
                pnl.getPackingNote().getRouteControl().setOriginalDrivingDate(rs.getDate(idx++));
                pnl.getPackingNote().getRouteControl().setRoute(new Route(rs.getLong(idx++)));
                pnl.getPackingNote().getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
                pnl.getPackingNote().getRouteControl().getRoute().setDescription(rs.getString(idx++));
                al.add(pnl);
            }
        } catch (Exception e) {
            // On any failure the handler is called and the method returns null, not an empty list;
            // callers must tell "no lines" (empty) apart from "failed" (null).
            ExceptionHandlerServer.handle(e);
            al = null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public int getDeliveredAmountForExportMatSortInfoPositek(long stopID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // sum() always yields one row, even when the stop has no matching lines; the value is
            // then SQL null and getInt reads it as 0.
            String sqlStatement = "select sum(pnl.tobedeliveredamount)\n" +
                    "          from packingnote     pn,\n" +
                    "               packingnoteline pnl,\n" +
                    "               product         pr,\n" +
                    "               finishingcode   fc\n" +
                    "         where pn.packingnote_id = pnl.packingnote_id\n" +
                    "           and pnl.product_id = pr.product_id\n" +
                    "           and fc.finishingcode_id = pr.finishingcode_id\n" +
                    "           and fc.matfinishingcode = 'Y' \n" +
                    "           and pn.stop_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stopID);
            rs = stmt.executeQuery();
            // Kept as a guard, although an aggregate without group by always returns a row.
            if (!rs.next()) {
                return 0;
            } else {
                return rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    /**
     * Any exception while checking the module is treated as the module being absent.
     */
    public boolean hasInternalCalc() {
        boolean hasInternalCalc = false;
        try {
            hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
        } catch (Exception e) {
            hasInternalCalc = false;
        }
        return hasInternalCalc;
    }

    @Override
    public List<PackingNoteLine> getPackingNoteLinesForSalesOrderDiscount(ArrayList workOrders, Date startDate, Date endDate, ArrayList deliveryNotesIDs) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        List<PackingNoteLine> al = null;
        ResultSet rs = null;
        try {
            // Column order here must match the reading loop: line id, note id, delivery date,
            // product, summed garment sales amount, distribution point, cost center, process
            // business unit, discount percentage.
            String sqlStatement =
                    "select pnl.packingnoteline_id, pnl.packingnote_id, pn.deliverydate, pnl.product_id, sum(gsh.amount), pn.distributionpoint_id, dp.costcenter_id, pn.processbusinessunit_id, wo.discountpercentage\n" +
                            "  from packingnote pn, packingnoteline pnl, garmentsaleshistory gsh, distributionpoint dp, workorder wo\n" +
                            " where pn.packingnote_id = pnl.packingnote_id\n" +
                            " and pn.distributionpoint_id = dp.distributionpoint_id\n" +
                            " and pn.salesnote_id = wo.workorder_id\n" +
                            "   and pn.salesnote_id in (" + PersistenceDelegate.getParams(workOrders.size()) + " )" +
                            "\n";
            // The packing note filter is added only for a non-empty list; null or empty means no
            // restriction by packing note.
            if (deliveryNotesIDs != null && deliveryNotesIDs.size() > 0) {
                sqlStatement = sqlStatement +
                        "   and pn.packingnote_id in (" + PersistenceDelegate.getParams(deliveryNotesIDs.size()) + " )" +
                        "\n";
            }
            sqlStatement = sqlStatement +
                    "   and gsh.packingnoteline_id = pnl.packingnoteline_id\n" +
                    "   and gsh.invoiceheader_id is  null \n" +
                    ((startDate != null && endDate != null) ? (" and pn.deliverydate >= ? and pn.deliverydate <= ? ") : (""))
                    + " group by pnl.packingnoteline_id, pnl.packingnote_id, pn.processbusinessunit_id ,wo.discountpercentage, pnl.product_id, pn.deliverydate, dp.costcenter_id, pn.distributionpoint_id";

            stmt = con.prepareStatement(sqlStatement);
            int j = 0;
            for (j = 0; j < workOrders.size(); j++) {
                // Elements of workOrders and deliveryNotesIDs must be Long; any other type makes
                // the cast fail.
                stmt.setLong(j + 1, (Long) workOrders.get(j));
            }
            // After the loop j equals workOrders.size(); the increment makes it the next free
            // parameter index. Example: 3 work orders bind 1..3, j becomes 3 and then 4.
            j++;
            if (deliveryNotesIDs != null && deliveryNotesIDs.size() > 0) {
                int k = 0;
                for (k = 0; k < deliveryNotesIDs.size(); k++) {
                    stmt.setLong(j++, (Long) deliveryNotesIDs.get(k));
                }
            }
            if (startDate != null && endDate != null) {
                stmt.setDate(j++, startDate);
                stmt.setDate(j++, endDate);
            }
            rs = stmt.executeQuery();
            // The list is created only after the query ran, so a failure returns null rather than
            // an empty list.
            al = new ArrayList<PackingNoteLine>();
            while (rs.next()) {
                int idx = 1;
                PackingNoteLine pnl = new PackingNoteLine(rs.getLong(idx++));
                pnl.setPackingNote(new PackingNote(rs.getLong(idx++)));
                pnl.getPackingNote().setDeliveryDate(rs.getDate(idx++));
                pnl.setProduct(new Product(rs.getLong(idx++)));
                pnl.setAmount(rs.getDouble(idx++));
                pnl.getPackingNote().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                pnl.getPackingNote().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
                pnl.getPackingNote().setProcessBU(new BusinessUnit(rs.getLong(idx++)));
                // The ninth column, wo.discountpercentage, is stored through setTaxPercentage.
                pnl.setTaxPercentage(rs.getDouble(idx++));
                al.add(pnl);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }


    @Override
    public void setLinesToInvoicedForSalesOrder(ArrayList<DTOGarmentSalesHistory> arGarmentSalesHistories, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        // The timestamp is taken once, before the update, and written to all affected lines.
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        try {
            // A null or empty list returns without touching the database.
            if (arGarmentSalesHistories == null ||
                    arGarmentSalesHistories.size() == 0) {
                return;
            }
            String sqlIn = "";
            sqlIn += " AND PNL.PACKINGNOTELINE_ID IN\n" +
                    "       (SELECT GSH.PACKINGNOTELINE_ID\n" +
                    "          FROM GARMENTSALESHISTORY GSH\n" +
                    "         WHERE " + ABSUtil.prepareConditionsForSqlInSplitted("GSH.GARMENTSALESHISTORY_ID", arGarmentSalesHistories.size()) + " )";

            // Only lines without an invoice header are updated, so running this again never moves
            // a line already assigned to an invoice.
            sqlStatement = "UPDATE PACKINGNOTELINE PNL \n" +
                    "                      SET PNL.INVOICEHEADER_ID = ? ,\n" +
                    "                          PNL.SYSTEMUSER_ID = ?, " +
                    "                          PNL.TIMESTAMP = ? " +
                    " WHERE PNL.INVOICEHEADER_ID IS NULL \n" + sqlIn;

            stmt = con.prepareStatement(sqlStatement);
            // Parameter order: invoice header, system user, timestamp, then the garment sales
            // history ids from index 4 onwards, matching the placeholders produced for the IN
            // condition.
            int index = 1;
            stmt.setLong(index++, invoiceHeader.getID());
            stmt.setLong(index++, this.getSysUserID());
            stmt.setTimestamp(index++, timestamp);
            for (int i = 0; i < arGarmentSalesHistories.size(); i++) {
                stmt.setLong(index++, ((DTOGarmentSalesHistory) arGarmentSalesHistories.get(i)).getID());
            }
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }


    @Override
    public int getExtraBagsQty(long pnId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Counts only products flagged as extra bags on the given packing note; the sum is
            // null when there are none and is read as 0.
            String sqlStatement = "select sum(pnl.tobedeliveredamount) " +
                    "  from packingnoteline pnl, product p " +
                    " where pnl.product_id = p.product_id " +
                    "   and pnl.packingnote_id = ? " +
                    "   and p.extrabag = 'Y' ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, pnId);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return 0;
            } else {
                return rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    /**
     * Any exception while checking the module is treated as the module being absent.
     */
    public boolean hasLoadOptimiser() {
        boolean hasLoadOptimiser = false;
        try {
            hasLoadOptimiser = AppServer.getInstance().hasModule("LOADOPTIMIZER");
        } catch (Exception e) {
            hasLoadOptimiser = false;
        }
        return hasLoadOptimiser;
    }

    @Override
    public boolean existsOtherProcessedPNWithAutoReplacement(obvatia.bl.delivery.PackingNoteLine pnl) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Counts other packing notes with the bound status code, the same delivery date and
            // the same distribution point that contain a line with the same product, size and
            // finishing method as the given line and a non-zero auto replacement quantity.
            String sqlStatement =
                    "select count(pn.packingnote_id)\r\n" +
                            "  from packingnote pn\r\n" +
                            "  join status s\r\n" +
                            "    on s.status_id = pn.status_id\r\n" +
                            "   and s.code = ? \r\n" +
                            " where pn.deliverydate = ? \r\n" +
                            "   and pn.packingnote_id <> ? \r\n" +
                            "   and pn.distributionpoint_id = ? \r\n" +
                            "   and exists (select /*+index(pnl XAK2PACKINGNOTELINE)*/\r\n" +
                            "         1\r\n" +
                            "          from packingnoteline pnl, packingnoteline pnl2\r\n" +
                            "         where pnl2.packingnoteline_id = ? \r\n" +
                            "           and pnl.packingnote_id = pn.packingnote_id\r\n" +
                            "           and pnl.product_id = pnl2.product_id\r\n" +
                            "           and pnl.sizedefinition_id = pnl2.sizedefinition_id\r\n" +
                            "           and pnl.finishingmethod_id = pnl2.finishingmethod_id\r\n" +
                            "           and pnl.autoreplacementqty <> 0)";


            stmt = con.prepareStatement(sqlStatement);
            // The status code is bound as a string, since it is compared against s.code.
            stmt.setString(1, "30");
            // The line must carry a packing note with a delivery date and a distribution point; a
            // missing one raises an exception, which is handled and yields false.
            stmt.setDate(2, pnl.getPackingNote().getDeliveryDate());
            stmt.setLong(3, pnl.getPackingNote().getID());
            stmt.setLong(4, pnl.getPackingNote().getDistributionPoint().getID());
            stmt.setLong(5, pnl.getID());
            rs = stmt.executeQuery();
            if (!rs.next())
                return false;

            if (rs.getInt(1) != 0) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    @Override
    public long existsPackingNoteLineForPNAndUI(long pnID, long productID, long sizeDefID, long finMetID) throws ServerArchipelException {
        // -1 means no line matches; when several match, only the first returned id is used.
        long pnlID = -1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        ResultSet rs = null;
        try {
            sqlStatement = "SELECT PNL.PACKINGNOTELINE_ID\n" +
                    "  FROM PACKINGNOTELINE PNL\n" +
                    " WHERE PNL.PACKINGNOTE_ID = ?\n" +
                    "   AND PNL.PRODUCT_ID = ?\n" +
                    "   AND PNL.SIZEDEFINITION_ID = ?\n" +
                    "   AND PNL.FINISHINGMETHOD_ID = ?\n";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, pnID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeDefID);
            stmt.setLong(4, finMetID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                pnlID = rs.getLong(1);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return pnlID;
    }

    @Override
    public ArrayList getPNLforPackingTS(long pnID, long languageID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // The left outer join keeps products without a description in the given language;
            // their description is then null.
            String sqlStatement = "select p.code, p_desc.description, sd.code, fm.code, count(1)\n" +
                    "  from deliveryscan ds, sizedefinition sd, finishingmethod fm, product p\n" +
                    "  left outer join product_desc p_desc\n" +
                    "    on p_desc.product_id = p.product_id\n" +
                    "    and p_desc.language_id = ?\n" +
                    " where ds.product_link_id = p.product_id\n" +
                    "   and ds.sizedefinition_link_id = sd.sizedefinition_id\n" +
                    "   and ds.finishingmethod_id = fm.finishingmethod_id\n" +
                    "   and ds.packingnote_id = ?\n" +
                    "   group by(p.code,p_desc.description, sd.code, fm.code)\n";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, languageID);
            stmt.setLong(2, pnID);
            rs = stmt.executeQuery();
            // getFetchSize only sets the initial capacity; the list still grows for any number of
            // rows.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                int idx = 1;
                PackingNoteLine pnl = new PackingNoteLine();
                Product p = new Product();
                SizeDefinition sd = new SizeDefinition();
                FinishingMethod fm = new FinishingMethod();
                p.setCode(rs.getString(idx++));
                p.setDescription(rs.getString(idx++));

                pnl.setProduct(p);
                sd.setCode(rs.getString(idx++));
                pnl.setSizeDefinition(sd);
                fm.setCode(rs.getString(idx++));
                pnl.setFinishingMethod(fm);
                // The scan count becomes the delivered amount of the built line.
                pnl.setDeliveredAmount(rs.getInt(idx++));
                // Lines built from delivery scans are marked with origin 2.
                pnl.setOrigin(2);
                al.add(pnl);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public PackingNoteLine getSubstituteItemForPNLProduct(long productID, long sdID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        ResultSet rs = null;
        PackingNoteLine pnl = null;
        try {

            sqlStatement = "select ih.substituteforproduct_id, ih.substituteforsizedefinition_id\n" +
                    "  from DELIVERYSCAN ds, packingnote pn, issuehistory ih\n" +
                    " where ds.packingnote_id = pn.packingnote_id\n" +
                    "   and ds.uniqueitem_link_id = ih.uniqueitem_link_id\n" +
                    "   and ds.customer_link_id = ih.customer_link_id\n" +
                    "   and ih.substituteforproduct_id is not null\n" +
                    "   and ih.substituteforsizedefinition_id is not null\n" +
                    "   and ih.product_link_id = ?\n" +
                    "   and ih.sizedefinition_link_id = ?\n" +
                    " order by ih.issuehistory_id desc ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sdID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                long substituteProductID = rs.getLong(1);
                long substituteSizeID = rs.getLong(2);
                // Both ids must be positive; otherwise null is returned, the same as when no row
                // is found.
                if (substituteProductID > 0 && substituteSizeID > 0) {
                    pnl = new PackingNoteLine();
                    pnl.setProduct(new Product(substituteProductID));
                    pnl.setSizeDefinition(new SizeDefinition(substituteSizeID));
                }
            }
        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return pnl;
    }
}
