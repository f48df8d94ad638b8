package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.bl.delivery.PnLinePerDelSchemeNonSee;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.springframework.stereotype.Repository;

/**
 * Loads and saves packing note lines.
 */
@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine {
    protected final String LOAD_FROM;
    private void loadInfoGeneric(PersistentObject po, boolean fromDeliveryNote) throws ServerArchipelException {

        PackingNoteLine pnl = (PackingNoteLine)po;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Defaults to true. If the setting cannot be read, the error is only logged and the value
        // stays true, so the cheaper constant-zero column is used.
        boolean isAllowDelvarWithoutRQA = true;
        try {
            isAllowDelvarWithoutRQA = AppServer.getBooleanSettingValue("ALLOWDELVARWITHOUTRQA");
        } catch (Exception ex) {
            isAllowDelvarWithoutRQA = true;
            ExceptionHandlerServer.handleWithLogOnly(ex,"");
        }

        // When delivery variations are allowed without RQA and the line is not loaded from a
        // delivery note, the RQA column is the constant 0 and the sum subquery is skipped.
        // Otherwise it sums RQA quantities for the same product, size and finishing method at the
        // note's distribution point, dated on or before the delivery date; nvl turns an empty sum
        // into 0.
        String sumRQASelect = ", " +
                ((isAllowDelvarWithoutRQA &&!fromDeliveryNote)?"0":" (select nvl(sum(RQA.QUANTITY), 0)\n" +
                "          from RENTALQTYADJUSTMENT RQA, productlistperdistribpoint pldp,\n" +
                "          packingnote pnRQA\n" +
                "         where rqa.productlistperdistribpoint_id =\n" +
                "               pldp.productlistperdistribpoint_id\n" +
                "           and pldp.DISTRIBUTIONPOINT_ID = pnrqa.distributionpoint_id\n" +
                "           and pldp.PRODUCT_ID = PACKINGNOTELINE.product_id\n" +
                "           and pldp.SIZEDEFINITION_ID = PACKINGNOTELINE.sizedefinition_id\n" +
                "           and pldp.FINISHINGMETHOD_ID = PACKINGNOTELINE.finishingmethod_id\n" +
                "           and RQA.ADJUSTMENTDATE <= pnrqa.deliverydate\n" +
                "           and PACKINGNOTELINE.packingnote_id=pnrqa.packingnote_id\n" +
                "           )");

        // The query is LOAD, then the RQA-sum column, then LOAD_FROM; the read below depends on
        // this exact column order, with the RQA sum read last into the DTONumber.
        try {
            stmt = con.prepareStatement(LOAD + sumRQASelect + LOAD_FROM);
            int idx = 1;
            stmt.setLong(idx++,pnl.getID());

            rs = stmt.executeQuery();
            if (rs.next()) {
                // Reading starts at column 2 because column 1 is not mapped here. Every getter
                // below must stay in step with the selected columns, one index each, in order.
                idx = 2;
                pnl.setPackingSequence(rs.getInt(idx++));
                pnl.setStandardAmount(rs.getInt(idx++));
                pnl.setVariationAmount(rs.getInt(idx++));
                pnl.setDeliveredAmount(rs.getInt(idx++));

                // Price stays null when the column is SQL NULL rather than becoming 0.0, because
                // getDouble returns 0 for NULL and only wasNull tells the two apart.
                double price = rs.getDouble(idx++);
                if (!rs.wasNull()) {
                    pnl.setPrice(price);
                } else {
                    pnl.setPrice(null);
                }
                pnl.setDiscount(rs.getByte(idx++));
                pnl.setPackingNote(new PackingNote(rs.getLong(idx++)));
                pnl.setProduct(new Product(rs.getLong(idx++)));
                pnl.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                pnl.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                pnl.setLocation(rs.getString(idx++));
                pnl.setRemarkForPackingInstructions(rs.getString(idx++));
                pnl.setSystemUserID(rs.getLong(idx++));
                pnl.setTimestamp(rs.getTimestamp(idx++));
                pnl.setToBeDeliveredAmount(rs.getInt(idx++));
                pnl.setReplacementQty(rs.getInt(idx++));
                pnl.setAutoReplacementQty(rs.getInt(idx++));
                pnl.setUpdateRentQty(rs.getInt(idx++));
                // An absent adjustment reason id means no reason; it must not become a ReasonCode
                // with id 0.
                long id = rs.getLong(idx++);
                if (rs.wasNull()) pnl.setAdjustmentReason(null);
                else pnl.setAdjustmentReason(new ReasonCode(id));
                pnl.setOrigin(rs.getInt(idx++));
                pnl.setPutUpType(rs.getInt(idx++));

                long id23 = rs.getLong(idx++);
                if (rs.wasNull()) pnl.setFreeOfChargeReason(null);
                else pnl.setFreeOfChargeReason(new ReasonCode(id23));

                pnl.setNoChargeFirstIssue(rs.getInt(idx++));
                pnl.setNoChargeActiveSeason(rs.getInt(idx++));
                pnl.setDeliveredCogQty(rs.getInt(idx++));
                pnl.setAmount(rs.getDouble(idx++));
                pnl.setTaxGroupCode(rs.getString(idx++));
                pnl.setBundleQty(rs.getInt(idx++));
                pnl.setNoChargeFirstIssueCog(rs.getInt(idx++));
                pnl.setScannedBundles(rs.getLong(idx++));

                double priceCOG = rs.getDouble(idx++);
                if (!rs.wasNull()) {
                    pnl.setPriceCOG(priceCOG);
                } else {
                    pnl.setPriceCOG(null);
                }

                pnl.setCustomCode(rs.getString(idx++));
                pnl.setCustomDesc(rs.getString(idx++));

                long ihID = rs.getLong(idx++);
                pnl.setInvoiceHeader((rs.wasNull()) ? null : new InvoiceHeader(ihID));

                pnl.setNoDeliveryAmount(rs.getInt(idx++));
                pnl.setNoChargePrevRejected(rs.getInt(idx++));
                pnl.setNoChargePrevShortage(rs.getInt(idx++));
                pnl.setDeliveredAmountNoPickup(rs.getInt(idx++));
                pnl.setCreationTimestamp(rs.getTimestamp(idx++));
                pnl.setCreationSystemUserId(rs.getLong(idx++));

                pnl.setStockCountQty(rs.getInt(idx++));
                pnl.setNormStockLevel(rs.getInt(idx++));

                pnl.setPrevDeliveredQty(rs.getInt(idx++));
                pnl.setPrevStandardQty(rs.getInt(idx++));
                pnl.setDeliveredExclExcessQty(rs.getInt(idx++));
                pnl.setHeavySoilQty(rs.getInt(idx++));
                pnl.setQtySold(rs.getInt(idx++));

                pnl.setReplacementLossQty(rs.getInt(idx++));
                pnl.setAssembledQuantity(rs.getInt(idx++));

                pnl.setQtyFreeCleanChange(rs.getInt(idx++));

                pnl.setChargeReturnFromCirc(rs.getInt(idx++));

                pnl.setActualDelivery(rs.getInt(idx++));
                pnl.setReduceQuantity(rs.getInt(idx++));
                pnl.setScannedQty(rs.getInt(idx++));
                pnl.setChargeReturnFromCircCOG(rs.getInt(idx++));
                pnl.setNoDeliveryAmountCOG(rs.getInt(idx++));

                // A NULL pool quantity is stored as 0 on the object, unlike price and priceCOG,
                // which keep null.
                int noChargeGDForPool = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    pnl.setNoChargeGDDeliveryForPool(noChargeGDForPool);
                } else {
                    pnl.setNoChargeGDDeliveryForPool(0);
                }

                int noChargeGDForPoolCOG = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    pnl.setNoChargeGDDeliveryForPoolCOG(noChargeGDForPoolCOG);
                } else {
                    pnl.setNoChargeGDDeliveryForPoolCOG(0);
                }

                long idRC = rs.getLong(idx++);
                pnl.setCorrectionReasonCode(rs.wasNull() ? null : new ReasonCode(idRC));
                pnl.setCleanLoadQty(rs.getInt(idx++));

                pnl.setShortPickingQty(rs.getInt(idx++));
                pnl.setDtoRQA(new DTONumber(-1L, rs.getLong(idx++)));


            } else {
                // A missing row is raised as a SQLException carrying NO_DATA_FOUND so that it goes
                // through the same handler as other database errors.
                throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
            }

        } catch (SQLException sqle) {
            // The handler takes care of reporting; the result set and statement are closed in the
            // finally block whether or not it rethrows.
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);

        }
    }



    @Override
    public void loadDetails(PackingNoteLine packingNoteLine) throws ServerArchipelException {
        genericLoadInfo(packingNoteLine.getProduct());
        genericLoadInfo(packingNoteLine.getProduct().getProductGroup());
        genericLoadInfo(packingNoteLine.getSizeDefinition());
        genericLoadInfo(packingNoteLine.getFinishingMethod());
        packingNoteLine.setAllDeliverySchemes(genericLoadAll(packingNoteLine.getID(), PackingNoteLinePerDelScheme.class));
        packingNoteLine.setAllDeliverySchemesNonSee(genericLoadAll(packingNoteLine.getID(), PnLinePerDelSchemeNonSee.class));
        if (packingNoteLine.getFreeOfChargeReason() != null) genericLoadInfo(packingNoteLine.getFreeOfChargeReason());
        // The id-only invoice header is replaced with a minimally loaded header rather than fully
        // loaded in place.
        if (packingNoteLine.getInvoiceHeader() != null) packingNoteLine.setInvoiceHeader(getMinInvoiceHeaderInfo(packingNoteLine.getInvoiceHeader().getID()));
        if(packingNoteLine.getCorrectionReasonCode() != null)
            genericLoadInfo(packingNoteLine.getCorrectionReasonCode());
    }


    @Override
    public long create(PreparedStatement stmt, long parentID, PackingNoteLine po, long sysUserID) throws SQLException {
        PackingNoteLine packingNoteLine = po;

        long id = 0;

        try {
            // Any failure getting the next id is reported as a SQLException with a localized
            // message; the original cause is dropped.
            id = getTableNextID(Transaction.getConnection(), "PACKINGNOTELINE");
        } catch (Exception ex) {
            throw new SQLException(getResourceBundle("DeliveryNote_Res").getString("msgFail_to_get_nextID"));
        }

        int idx = 1;
        stmt.setLong(idx++, id);
        // The id is set on the object before the statement runs, so if execute fails, po still
        // holds an id that was never inserted.
        po.setID(id);
        stmt.setInt(idx++, packingNoteLine.getPackingSequence());
        stmt.setInt(idx++, packingNoteLine.getStandardAmount());
        stmt.setInt(idx++, packingNoteLine.getVariationAmount());
        stmt.setInt(idx++, packingNoteLine.getDeliveredAmount());

        if (packingNoteLine.getPrice() != null) {
            stmt.setDouble(idx++, packingNoteLine.getPrice().doubleValue());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        stmt.setByte(idx++, packingNoteLine.getDiscount());
        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, packingNoteLine.getProduct().getID());
        stmt.setLong(idx++, packingNoteLine.getSizeDefinition().getID());
        stmt.setLong(idx++, packingNoteLine.getFinishingMethod().getID());
        stmt.setString(idx++, packingNoteLine.getLocation());
        stmt.setString(idx++, packingNoteLine.getRemarkForPackingInstructions());
        stmt.setLong(idx++, sysUserID);
        // Both the change timestamp and the creation timestamp come from the server clock at
        // insert time; any timestamps already on the object are ignored.
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(idx++, packingNoteLine.getToBeDeliveredAmount());
        stmt.setInt(idx++, packingNoteLine.getReplacementQty());
        stmt.setInt(idx++, packingNoteLine.getAutoReplacementQty());
        stmt.setInt(idx++, packingNoteLine.getUpdateRentQty());
        if (packingNoteLine.getAdjustmentReason() == null)
            stmt.setNull(idx++, Types.NUMERIC);
        else
            stmt.setLong(idx++, packingNoteLine.getAdjustmentReason().getID());

        stmt.setInt(idx++, packingNoteLine.getOrigin());
        stmt.setInt(idx++, packingNoteLine.getPutUpType());

        if (packingNoteLine.getFreeOfChargeReason() == null)
            stmt.setNull(idx++, Types.NUMERIC);
        else
            stmt.setLong(idx++, packingNoteLine.getFreeOfChargeReason().getID());

        stmt.setInt(idx++, packingNoteLine.getNoChargeFirstIssue());
        stmt.setInt(idx++, packingNoteLine.getNoChargeActiveSeason());
        stmt.setInt(idx++, packingNoteLine.getDeliveredCogQty());

        // Null custom code and description are bound as CHAR nulls, unlike the numeric references,
        // which use NUMERIC.
        if (packingNoteLine.getCustomCode() == null)
            stmt.setNull(idx++, Types.CHAR);
        else
            stmt.setString(idx++, packingNoteLine.getCustomCode());
        if (packingNoteLine.getCustomDesc() == null)
            stmt.setNull(idx++, Types.CHAR);
        else
            stmt.setString(idx++, packingNoteLine.getCustomDesc());

        stmt.setDouble(idx++, packingNoteLine.getAmount());
        stmt.setString(idx++, packingNoteLine.getTaxGroupCode());

        stmt.setInt(idx++, packingNoteLine.getBundleQty());
        stmt.setInt(idx++, packingNoteLine.getNoChargeFirstIssueCog());
        stmt.setLong(idx++, packingNoteLine.getScannedBundles());

        if (packingNoteLine.getPriceCOG() != null) {
            stmt.setDouble(idx++, packingNoteLine.getPriceCOG().doubleValue());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }

        // -999 marks an unset auxiliary status
        if (packingNoteLine.getAuxiliaryStatus() != -999) {
            stmt.setDouble(idx++, packingNoteLine.getAuxiliaryStatus());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }

        if (packingNoteLine.getInvoiceHeader() != null)
            stmt.setLong(idx++, packingNoteLine.getInvoiceHeader().getID());
        else
            stmt.setNull(idx++, Types.NUMERIC);

        stmt.setInt(idx++, packingNoteLine.getNoDeliveryAmount());
        stmt.setInt(idx++, packingNoteLine.getNoChargePrevRejected());
        stmt.setInt(idx++, packingNoteLine.getNoChargePrevShortage());
        stmt.setInt(idx++, packingNoteLine.getDeliveredAmountNoPickup());

        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        // sysUserID is written both as the last-change user and as the creation user.
        stmt.setLong(idx++, sysUserID);

        stmt.setInt(idx++, packingNoteLine.getStockCountQty());

        stmt.setInt(idx++, packingNoteLine.getNormStockLevel());

        stmt.setInt(idx++, packingNoteLine.getPrevDeliveredQty());

        stmt.setInt(idx++, packingNoteLine.getPrevStandardQty());

        stmt.setInt(idx++, packingNoteLine.getDeliveredExclExcessQty());

        stmt.setInt(idx++, packingNoteLine.getHeavySoilQty());

        stmt.setInt(idx++, packingNoteLine.getQtySold());

        stmt.setInt(idx++, packingNoteLine.getReplacementLossQty());

        stmt.setInt(idx++, packingNoteLine.getAssembledQuantity());

        stmt.setInt(idx++, packingNoteLine.getQtyFreeCleanChange());

        stmt.setInt(idx++, packingNoteLine.getChargeReturnFromCirc());

        // The actualDelivery column takes the to-be-delivered amount, or the delivered amount when
        // that is 0. For example, toBeDelivered 0 and delivered 12 stores 12; toBeDelivered 10 and
        // delivered 12 stores 10. The object's own actualDelivery value is not used on insert.
        stmt.setInt(idx++, packingNoteLine.getToBeDeliveredAmount() == 0 ?
                packingNoteLine.getDeliveredAmount() : packingNoteLine.getToBeDeliveredAmount()); // actualDelivery

        stmt.setInt(idx++, packingNoteLine.getReduceQuantity());
        stmt.setInt(idx++, packingNoteLine.getScannedQty());
        stmt.setInt(idx++, packingNoteLine.getChargeReturnFromCircCOG());
        stmt.setInt(idx++, packingNoteLine.getNoDeliveryAmountCOG());
        stmt.setInt(idx++, packingNoteLine.getNoChargeGDDeliveryForPool());
        stmt.setInt(idx++, packingNoteLine.getNoChargeGDDeliveryForPoolCOG());

        if(packingNoteLine.getCorrectionReasonCode() == null)
            stmt.setNull(idx++, Types.NUMERIC);
        else
            stmt.setLong(idx++, packingNoteLine.getCorrectionReasonCode().getID());
        stmt.setInt(idx++, packingNoteLine.getCleanLoadQty());
        stmt.setInt(idx++, packingNoteLine.getShortPickingQty());

        // Runs the insert on the caller's statement. This method neither closes the statement nor
        // commits.
        stmt.execute();

        return id;
    }



}
