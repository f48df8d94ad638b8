package obvatia.dal.delivery;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.ExchangeCartCycle;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dto.pa.PAPackingNoteLineDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine {
    private DeliveryService deliveryService;

    private IPDProductListPerCustomer pdProductListPerCustomer;

    @Override
    public ArrayList<PackingNoteLine> getLinesForExchangeCartPacking(long packingNoteID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PackingNoteLine> lines = null;
        try {
            String sqlStatement =
                    "select PNL.PACKINGNOTELINE_ID, " +
                            getCFsDescriptionSubSelect("PNL.PRODUCT_ID", "PRODUCT") + " prodDesc, " +
                            getCFsDescriptionSubSelect("PNL.SIZEDEFINITION_ID", "SIZEDEFINITION") + " sizeDesc, " +
                            getCFsDescriptionSubSelect("PNL.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " fmDesc,        " +
                            "PNL.CLEANLOADQTY,        " +
                            "PNL.TOBEDELIVEREDAMOUNT,        " +
                            "PNL.SHORTPICKINGQTY   " +
                            "from PACKINGNOTELINE      PNL   " +
                            "left outer join PRODUCTSIZE PS     on PS.PRODUCT_ID = PNL.PRODUCT_ID    and PS.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID  " +
                            "where PNL.PACKINGNOTE_ID = ?  " +
                            "order by PNL.PACKINGSEQUENCE, " +
                            "          prodDesc, " +
                            "          NVL(PS.SEQUENCENUMBER, 0), " +
                            "          sizeDesc, " +
                            "          fmDesc";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Three language bindings come first because each getCFsDescriptionSubSelect call adds
            // one placeholder, in the order product, size, finishing method. The packing note ID
            // comes last to match the where clause.
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, packingNoteID);

            rs = stmt.executeQuery();
            lines = new ArrayList<PackingNoteLine>();
            while (rs.next()) {
                index = 1;
                PackingNoteLine pnl = new PackingNoteLine(rs.getLong(index++));
                pnl.setProduct(new Product());
                pnl.getProduct().setDescription(rs.getString(index++));
                pnl.setSizeDefinition(new SizeDefinition());
                pnl.getSizeDefinition().setDescription(rs.getString(index++));
                pnl.setFinishingMethod(new FinishingMethod());
                pnl.getFinishingMethod().setDescription(rs.getString(index++));
                pnl.setCleanLoadQty(rs.getInt(index++));
                pnl.setToBeDeliveredAmount(rs.getInt(index++));
                pnl.setShortPickingQty(rs.getInt(index++));
                lines.add(pnl);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return lines;
    }

    @Override
    public long updatePackingNoteLineForExchangeCartCycle(ExchangeCartCycle exchangeCartCycle, long packingNoteID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement = "UPDATE PACKINGNOTELINE PNL    " +
                    "SET PNL.CLEANLOADQTY = ?,        " +
                    "PNL.TIMESTAMP           = ?,       " +
                    "PNL.SYSTEMUSER_ID       = ?  " +
                    "WHERE PNL.PACKINGNOTE_ID = ? " +
                    "AND PNL.PRODUCT_ID = ? " +
                    "AND PNL.SIZEDEFINITION_ID = ? " +
                    "AND PNL.FINISHINGMETHOD_ID = ? " +
                    "AND ? > 0";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The new clean load quantity is scanned-in plus counted-in. For example, 12 scanned
            // and 3 counted gives 15.
            stmt.setInt(index++, (exchangeCartCycle.getCalculatedScannedIn() + exchangeCartCycle.getCountedIn()));
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSysUserID());
            stmt.setLong(index++, packingNoteID);
            stmt.setLong(index++, exchangeCartCycle.getProduct().getID());
            stmt.setLong(index++, exchangeCartCycle.getSizeDefinition().getID());
            stmt.setLong(index++, exchangeCartCycle.getFinishingMethod().getID());
            // The same sum is bound again for the "? > 0" guard. A zero or negative total updates
            // no row, so the method returns -1 and leaves the stored quantity alone.
            stmt.setInt(index++, (exchangeCartCycle.getCalculatedScannedIn() + exchangeCartCycle.getCountedIn()));
            int rows = stmt.executeUpdate();
            // A return of -1 means no line matched or the guard stopped the update. Otherwise the
            // caller gets the line's to-be-delivered amount, not a row ID.
            if (rows <= 0) {
                return -1;
            } else {
                // The line is found again by packing note, product, size and finishing method. If
                // several lines share that key, the update touches all of them, but only the first
                // row read here is returned.
                return getPNLForExchangeCartCycle(exchangeCartCycle, packingNoteID);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
        // This is reached only after ExceptionHandlerServer.handle returns without throwing. -1
        // then reports the same result as "nothing updated".
        return -1;

    }

    private long getPNLForExchangeCartCycle(ExchangeCartCycle exchangeCartCycle, long packingNoteID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select PNL.TOBEDELIVEREDAMOUNT   " +
                    "from PACKINGNOTELINE PNL  " +
                    "WHERE PNL.PACKINGNOTE_ID = ? " +
                    "AND PNL.PRODUCT_ID = ? " +
                    "AND PNL.SIZEDEFINITION_ID = ? " +
                    "AND PNL.FINISHINGMETHOD_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, packingNoteID);
            stmt.setLong(index++, exchangeCartCycle.getProduct().getID());
            stmt.setLong(index++, exchangeCartCycle.getSizeDefinition().getID());
            stmt.setLong(index++, exchangeCartCycle.getFinishingMethod().getID());
            rs = stmt.executeQuery();
            // A result of -1 means no line with this key exists on the packing note.
            if (rs.next()) {
                return rs.getLong(1);
            } else {
                return -1;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return -1;
    }

    @Override
    public long getLinkedCustomerPackingNoteLineForPoolItem(long customerPackingNoteID, long productID, long sizeDefintionID, long finishingMethodID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long packingNoteLineID = 0;

        String sqlStatement = "select PNL.PACKINGNOTELINE_ID\n" +
                "  from PACKINGNOTE PN, PACKINGNOTELINE PNL\n" +
                " where PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n" +
                "   and PN.BULKPACKINGNOTE_ID <> PN.PACKINGNOTE_ID\n" +
                "   and PN.BULKPACKINGNOTE_ID = ?\n" +
                "   and PNL.PRODUCT_ID = ?\n" +
                "   and PNL.SIZEDEFINITION_ID = ?\n" +
                "   and PNL.FINISHINGMETHOD_ID = ?\n" +
                "   and PN.STATUS_ID <> ?\n" +
                " order by PNL.DELIVEREDAMOUNT / PNL.ACTUALDELIVERY ASC, PNL.ACTUALDELIVERY DESC\n";
        try {
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerPackingNoteID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefintionID);
            stmt.setLong(index++, finishingMethodID);
            // Notes with the "PN" status code "40" are left out of the match.
            stmt.setLong(index++, deliveryService.getStatus("PN", "40").getID());

            rs = stmt.executeQuery();
            if (rs.next()) {
                packingNoteLineID = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // 0 means no matching line was found, or the query failed and the handler did not throw.
        return packingNoteLineID;
    }

    @Override
    public void updatePackingNoteLineForScannedUniqueBundle(long packingNoteLineID, int deliveredQty, int bundleNo) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update PACKINGNOTELINE PNL " +
                    " set PNL.DELIVEREDAMOUNT = PNL.DELIVEREDAMOUNT + ?," +
                    "      PNL.SCANNEDQTY      = PNL.SCANNEDQTY  + ?," +
                    "      PNL.TIMESTAMP       = ?," +
                    "     PNL.SYSTEMUSER_ID   = ? " +
                    " WHERE PNL.PACKINGNOTELINE_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setInt(index++, deliveredQty);
            // bundleNo is added to SCANNEDQTY, so each call adds to the scanned count rather than
            // setting it.
            stmt.setInt(index++, bundleNo);
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSysUserID());
            stmt.setLong(index++, packingNoteLineID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void updateQtyOnCustomerPackingNoteLine(long childPackingNoteID, long productID, long sizeDefintionID, long finishingMethodID, int deliveredQty, int bundleNo) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = "update PACKINGNOTELINE PNL\n" +
                "   set PNL.DELIVEREDAMOUNT = PNL.DELIVEREDAMOUNT + ?,\n" +
                "       PNL.SCANNEDQTY      = PNL.SCANNEDQTY + ?,\n" +
                "       PNL.TIMESTAMP       = ?,\n" +
                "       PNL.SYSTEMUSER_ID   = ?\n" +
                "  where PNL.PACKINGNOTE_ID =\n" +
                "       (select PNCHILD.BULKPACKINGNOTE_ID\n" +
                "          from PACKINGNOTE PNCHILD\n" +
                "         where PNCHILD.PACKINGNOTE_ID = ?)\n" +
                "   and exists (select 1\n" +
                "          from PACKINGNOTE PNCUSTOMER\n" +
                "         where PNCUSTOMER.ORIGIN = ?\n" +
                "           and PNCUSTOMER.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID)\n" +
                "        and PNL.PRODUCT_ID = ?\n" +
                "        and PNL.SIZEDEFINITION_ID = ?\n" +
                "        and PNL.FINISHINGMETHOD_ID = ?\n";
        try {
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setInt(index++, deliveredQty);
            stmt.setInt(index++, bundleNo);
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(index++, getSysUserID());
            stmt.setLong(index++, childPackingNoteID);
            // The target note must also have ORIGIN 16, bound here as a literal. Otherwise nothing
            // is changed.
            stmt.setInt(index++, 16);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefintionID);
            stmt.setLong(index++, finishingMethodID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public int getTotalDelivered(long dipID, long productID, long sizeDefintionID,
                                 long finishingMethodID, Date startDate, Date endDate, long statusID)
            throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int totalDelivered = 0;
        Connection conn = Transaction.getConnection();

        try {
            // The sum is delivered quantity minus every no-charge component. The two pool columns
            // are wrapped in nvl because they may be null, and a null in any other term makes that
            // line's contribution null. Oracle's sum skips nulls, and with no rows it returns
            // null, which getInt reads as 0.
            String sqlStatement = "select sum(PNL.DELIVEREDAMOUNT - PNL.NOCHARGEACTIVESEASON - PNL.NOCHARGEFIRSTISSUE - PNL.NOCHARGEFIRSTISSUECOG - " +
                    "         nvl(PNL.NOCHARGEGDDELIVERYFORPOOL, 0) - nvl(PNL.NOCHARGEGDDELIVERYFORPOOLCOG, 0) - PNL.NOCHARGEPREVREJECTED - " +
                    "          PNL.NOCHARGEPREVSHORTAGE - PNL.QTYFREECLEANCHANGE) " +
                    "from PACKINGNOTE PN, PACKINGNOTELINE PNL " +
                    " where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID " +
                    "  and PNL.PRODUCT_ID = ? " +
                    "  and PNL.SIZEDEFINITION_ID = ? " +
                    "  and PNL.FINISHINGMETHOD_ID = ?" +
                    (startDate != null ? "   and PN.DELIVERYDATE >= ?" : "") +
                    "   and PN.DELIVERYDATE <= ?" +
                    "   and PN.STATUS_ID = ?" +
                    "   and PN.ORIGIN not in (5, 6, 11, 12, 13)" +
                    "   and PN.DISTRIBUTIONPOINT_ID =? and nvl(PNL.FREEOFCHARGEREASON_ID, 0) = 0";    //exclude free of charge lines and the listed packing note origins

            stmt = conn.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefintionID);
            stmt.setLong(idx++, finishingMethodID);
            // The binding order must match the SQL exactly. The start date takes a placeholder
            // only when it was added to the query, so everything after it shifts by one when it is
            // absent.
            if (startDate != null) {
                stmt.setDate(idx++, startDate);
            }
            stmt.setDate(idx++, endDate);
            stmt.setLong(idx++, statusID);
            stmt.setLong(idx++, dipID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                totalDelivered = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return totalDelivered;

    }

    @Override
    public List<PAPackingNoteLineDTO> getPackingNoteLinesForPASA(long packingNoteID, long customerID, String pnStatus) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<PAPackingNoteLineDTO> lines = new ArrayList<>();

        // If the setting cannot be read, 0 is used, which turns off min/max limits for every line
        // instead of failing the whole read.
        int minMaxQtyToDeliverSetting = 0;
        try {
            minMaxQtyToDeliverSetting = AppServer.getIntSettingValue("MINMAXQTYTODELIVER");
        } catch (Exception ex) {
            minMaxQtyToDeliverSetting = 0;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        try {
            String sqlStatement = "select pnl.packingnoteline_id, " +
                    "       p.product_id, " +
                    "       p.code, " +
                    "       (select pd.description " +
                    "          from product_desc pd " +
                    "         where pd.product_id = pnl.product_id " +
                    "           and pd.language_id = ?), " +
                    "       p.minqtytodeliver, " +
                    "       p.maxqtytodeliver, " +
                    "       pnl.packingsequence, " +
                    "       pnl.deliveredamount, " +
                    "       pnl.tobedeliveredamount, " +
                    "       pnl.bundleqty, " +
                    "       pnl.sizedefinition_id, " +
                    "       pnl.finishingmethod_id" +
                    "   from packingnoteline pnl, product p " +
                    " where pnl.packingnote_id = ? " +
                    "   and pnl.product_id = p.product_id " +
                    "   order by pnl.packingsequence, p.code";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, packingNoteID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                int index = 1;
                PAPackingNoteLineDTO line = new PAPackingNoteLineDTO(rs.getLong(index++));
                line.setProductId(rs.getLong(index++));
                line.setProductCode(rs.getString(index++));
                line.setProductDescription(rs.getString(index++));
                int minQtyToDeliver = rs.getInt(index++);
                int maxQtyToDeliver = rs.getInt(index++);
                line.setPackingSequence(rs.getInt(index++));

                // The delivered quantity is reported only when the packing note status is "20" and
                // is 0 otherwise. The index still has to move past that column so the later
                // columns stay aligned.
                if (pnStatus.equals("20")) {
                    line.setDeliveredQty(rs.getInt(index++));
                } else {
                    line.setDeliveredQty(0);
                    index++;
                }

                line.setToBeDeliveredQty(rs.getInt(index++));
                line.setBundleQty(rs.getInt(index++));
                line.setSizeDefinitionID(rs.getLong(index++));
                line.setFinishingMethodID(rs.getLong(index++));

                // The customer product list is read once per line with today's date, so a note
                // with many lines makes that many extra lookups.
                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(
                        new Date(System.currentTimeMillis()), customerID, line.getProductId(), line.getSizeDefinitionID(),
                        line.getFinishingMethodID(), -1, false, true);
                // This runs before the uniquely-coded flag is read from plpc. Here plpc is used
                // without a null check, while fillMinMaxQtyToDeliverForPNL allows null.
                fillMinMaxQtyToDeliverForPNL(plpc, minMaxQtyToDeliverSetting, line, minQtyToDeliver, maxQtyToDeliver);

                line.setCodeUniquely(plpc.isCodeUniquely());
                lines.add(line);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return lines;
    }

    /**
     * The limits apply only when the setting is exactly 1. A positive customer-specific value wins
     * over the product's value, and a zero or negative value falls back to the product. If neither
     * is positive, the DTO field is left unset instead of set to 0.
     */
    private void fillMinMaxQtyToDeliverForPNL(ProductListPerCustomer plpc, int minMaxQtyToDeliverSetting, PAPackingNoteLineDTO line, int minQtyToDeliver, int maxQtyToDeliver) throws ServerArchipelException {
        if (minMaxQtyToDeliverSetting == 1 && plpc != null) {
            if (plpc.getMinQtyToDeliver() > 0) {
                line.setMinQtyToDeliver(plpc.getMinQtyToDeliver());
            } else if (minQtyToDeliver > 0) {
                line.setMinQtyToDeliver(minQtyToDeliver);
            }

            if (plpc.getMaxQtyToDeliver() > 0) {
                line.setMaxQtyToDeliver(plpc.getMaxQtyToDeliver());
            } else if (maxQtyToDeliver > 0) {
                line.setMaxQtyToDeliver(maxQtyToDeliver);
            }
        } else {
            line.setMinQtyToDeliver(0);
            line.setMaxQtyToDeliver(0);
        }
    }

    @Override
    public boolean isPNLForCog(long packingNoteLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // A line counts as COG when at least one COG unit has been delivered on it.
            String sqlStatement = " select 1 from PACKINGNOTELINE PNL " +
                    " where PNL.PACKINGNOTELINE_ID = ? " +
                    " and PNL.DELIVEREDCOGQTY > 0 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteLineID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    @Override
    public boolean existOutstandingLines(long packingNoteID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " select 1 from PACKINGNOTELINE PNL " +
                    " where PNL.PACKINGNOTE_ID = ? " +
                    " and (PNL.TOBEDELIVEREDAMOUNT - PNL.DELIVEREDAMOUNT > 0) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

}
