package obvatia.dal.delivery;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryVariations extends PersistenceDelegate<DeliveryVariations> implements IPDDeliveryVariations {

    private IPDBusinessUnit pdBusinessUnit;

    @Override
    public void loadDetails(DeliveryVariations obj) throws ServerArchipelException {
        DeliveryVariations dv = obj;
        genericLoadInfo(dv.getProduct());
        genericLoadInfo(dv.getSizeDefinition());
        genericLoadInfo(dv.getFinishingMethod());

        // The cause note is optional, so it is loaded only when present.
        if (dv.getCauseNote() != null) {
            genericLoadInfo(dv.getCauseNote());
        }
        // A missing or unreadable setting leaves the flag false, and no price is loaded.
        boolean isDvShowPriceInfo = false;
        try {
            isDvShowPriceInfo = AppServer.getBooleanSettingValue("DVSHOWPRICEINFO");
        } catch (Exception ex) {
      /*does nothing, when no setting specified*/
        }
        if (isDvShowPriceInfo) {
            loadPrice(dv);
        }
        // The reason code and adjustment reason are optional links and are loaded only when set.
        if (dv.getReasonCode() != null) {
            genericLoadInfo(dv.getReasonCode());
        }
        if (dv.getAdjustmentReason() != null) {
            genericLoadInfo(dv.getAdjustmentReason());
        }
    }


    /**
     * Locks records in delivery variations that are strictly part of rent, soil, cleanroom counts
     *
     * @param calledFromScansAndCountsDialog if this method is called from the scans&counts dialog: add to sql statement
     * @throws obvatia.exceptions.ServerArchipelException
     *
     */
    @Override
    public ArrayList getDeliveryVariationsAmount(long distributionPointID, Date date,
                                                 boolean onlySoilCounts, long processingBusinessUnitID, long internalBusinessUnitId,
                                                 boolean hasInternalCalc, long processingPlantDepartmentID, long internalPlantDepartmentId,
                                                 boolean calledFromScansAndCountsDialog, boolean showAllInOutscanSortBatch,
                                                 long productID, long sizeID, long finishingMethodID, long cleanroomBatchID, long cleanroomBatchCustomerID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList all = new ArrayList();

        try {
            long internalPlantId = -1;
            long processingPlantID = -1;

            if (calledFromScansAndCountsDialog) {
                processingPlantID = pdBusinessUnit.getPlantIdForBusinessUnitId(processingBusinessUnitID);
                // The value is -1 when there is no internal calculation. In that case the
                // plant-level internal condition is never added, so the value is never bound.
                internalPlantId = hasInternalCalc ? pdBusinessUnit.getPlantIdForBusinessUnitId(internalBusinessUnitId) : -1;
            }

            String sqlStatement =
                    "select a.deliveryvariations_id, a.amount, a.origin, a.adjustmentreason_id \n" +
                            "from deliveryvariations a " + ((cleanroomBatchCustomerID > 0) ? ", cleanroombatchcustomer cbc, cleanroombatchcountcontent cc, cleanroombatch c" : "") + "\n" +
                            "where a.distributionpoint_id = ? \n" +
                            "      and nvl(a.packingnote_id, 0) = 0 \n" +
                            "      and a.Processed = 'N' \n";

            if (onlySoilCounts) { // depot soil counts
                sqlStatement += "      and a.origin = " + 1 + " \n";
            } else {
                // When called from outside the scans and counts dialog with
                // showAllInOutscanSortBatch set, origins 2 through 8 are included. In every other
                // non-soil case only origins 5 and 7 are included.
                sqlStatement += (!calledFromScansAndCountsDialog && showAllInOutscanSortBatch) ?        // all origins from 2 to 8
                        ("      and a.origin BETWEEN 2 and 8 \n") :
                        ("      and a.origin IN (5, 7) \n");
                // Negative amounts that also update rent quantity are left out of the counts.
                sqlStatement += "      and not ( a.Amount < 0 AND a.UpdateRentQty = 'Y') \n";
            }
            sqlStatement += "      and a.product_id = ? \n" +
                    "      and a.sizedefinition_id = ? \n" +
                    "      and a.finishingmethod_id = ? \n";
            // A positive batch ID restricts the rows to that cleanroom batch. Without one, only
            // rows outside any batch up to the given date qualify.
            if (cleanroomBatchID > 0) {
                sqlStatement += "      and a.cleanroombatch_id = ? \n";
                if (cleanroomBatchCustomerID > 0) {
                    sqlStatement += "      and a.cleanroombatch_id = c.cleanroombatch_id \n" +
                            "      and a.deliveryvariations_id = cc.deliveryvariation_id \n" +
                            "      and cc.cleanroombatchcustomer_id = cbc.cleanroombatchcustomer_id \n" +
                            "      and cbc.cleanroombatch_id = c.cleanroombatch_id \n" +
                            "      and cbc.cleanroombatchcustomer_id = ? \n";
                }
            } else {
                sqlStatement += "      and a.deliverydate <= ? \n" +
                        "      and a.cleanroombatch_id is null \n";
            }

            if (calledFromScansAndCountsDialog) {
                if (hasInternalCalc) {
                    // A positive department ID filters on the exact department. Otherwise the
                    // department's plant must equal the internal plant.
                    if (internalPlantDepartmentId > 0) {
                        sqlStatement += "      and a.plantdepartment_id = ? \n";
                    } else {
                        sqlStatement += "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = a.plantdepartment_id) \n";
                    }
                } else {
                    if (processingPlantDepartmentID > 0) {
                        // Rows with no department, either null or 0, are always accepted in the
                        // processing case. Only rows that have a department must match it.
                        sqlStatement += "      and (NVL(a.plantdepartment_id, 0) = 0 OR a.plantdepartment_id = ?) \n";
                    } else {
                        sqlStatement += "      AND (NVL(a.plantdepartment_id, 0) = 0 OR (? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = a.plantdepartment_id)) ) \n";
                    }
                }

                // This keeps only rows whose customer has an activity for this product's group
                // processed by the given business unit. The internal unit must also match when
                // internal calculation is on.
                sqlStatement += "      and EXISTS (SELECT ca.processbusinessunit_id \n" +
                        "                  FROM customeractivities ca, distributionpoint dp, department d, productgroup pg, product p \n" +
                        "                  WHERE a.distributionpoint_id = dp.distributionpoint_id \n" +
                        "                        AND dp.department_id = d.department_id \n" +
                        "                        AND d.customer_id = ca.customer_id \n" +
                        "                        AND a.product_id = p.product_id \n" +
                        "                        AND p.productgroup_id = pg.productgroup_id \n" +
                        "                        AND d.customer_id = ca.customer_id \n" +
                        "                        AND pg.activity_id = ca.activity_id \n" +
                        "                        AND ca.processbusinessunit_id = ? \n";
                if (hasInternalCalc) {
                    sqlStatement += "                        AND ca.internalprocessingbu_id = ? \n";
                }
                sqlStatement += "                   ) \n";
            }
            // The row lock is held until the surrounding transaction ends. Callers therefore hold
            // every returned delivery variation until they commit or roll back.
            sqlStatement += " for update";
            stmt = con.prepareStatement(sqlStatement);
            // Parameters must be bound in exactly the order the placeholders were appended above.
            // Any new condition in the SQL needs a matching bind at the same position in this
            // sequence.
            int idx = 1;
            stmt.setLong(idx++, distributionPointID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeID);
            stmt.setLong(idx++, finishingMethodID);
            if (cleanroomBatchID > 0) {
                stmt.setLong(idx++, cleanroomBatchID);
                if (cleanroomBatchCustomerID > 0) {
                    stmt.setLong(idx++, cleanroomBatchCustomerID);
                }
            } else {
                stmt.setDate(idx++, date);
            }
            if (calledFromScansAndCountsDialog) {
                if (hasInternalCalc) {
                    if (internalPlantDepartmentId > 0) {
                        stmt.setLong(idx++, internalPlantDepartmentId);
                    } else {
                        stmt.setLong(idx++, internalPlantId);
                    }
                } else {
                    if (processingPlantDepartmentID > 0) {
                        stmt.setLong(idx++, processingPlantDepartmentID);
                    } else {
                        stmt.setLong(idx++, processingPlantID);
                    }
                }
                stmt.setLong(idx++, processingBusinessUnitID);
                if (hasInternalCalc) {
                    stmt.setLong(idx++, internalBusinessUnitId);
                }
            }

            rs = stmt.executeQuery();

            DeliveryVariations dv = null;

            while (rs.next()) {
                idx = 1;
                dv = new DeliveryVariations(rs.getLong(idx++));
                dv.setAmount(rs.getInt(idx++));
                dv.setOrigin(rs.getInt(idx++));

                // getLong returns 0 for SQL NULL, so wasNull distinguishes a missing adjustment
                // reason from an ID of 0.
                long idRC = rs.getLong(idx++);
                if (rs.wasNull()) {
                    dv.setAdjustmentReason(null);
                } else {
                    dv.setAdjustmentReason(new ReasonCode(idRC));
                }
                all.add(dv);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return all;
    }

    @Override
    public void updateSoilCounts(ArrayList soilCounts) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        SelectionCriteria sc = new SelectionCriteria();
        try {
            String sqlStatement = "update deliveryvariations " +
                    "set packingnote_id = ?, processed = 'Y', systemuser_id = ?, timestamp = ? " +
                    "where deliveryvariations_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            for (Iterator it = soilCounts.iterator(); it.hasNext(); ) {
                DeliveryVariations dv = (DeliveryVariations) it.next();
                // Rows without a positive packing note ID are skipped and remain unprocessed.
                if (!(dv.getPackingNote().getID() > 0))
                    continue;
                // This yields this row's own amount, filtered by its ID below, only when some row
                // with the same key fields already carries the target packing note. Otherwise no
                // row comes back and toInt falls back to 0.
                String sql = " select dv1.amount from deliveryvariations dv1\n" +
                        "where exists (\n" +
                        "select 1 from  deliveryvariations dv2 " +
                        "where  dv1.DISTRIBUTIONPOINT_ID=dv2.DISTRIBUTIONPOINT_ID " +
                        "and dv1.PRODUCT_ID=dv2.PRODUCT_ID " +
                        "and dv1.SIZEDEFINITION_ID=dv2.SIZEDEFINITION_ID " +
                        "and dv1.FINISHINGMETHOD_ID=dv2.FINISHINGMETHOD_ID " +
                        "and dv2.PACKINGNOTE_ID= " + dv.getPackingNote().getID() + "" +
                        "and dv1.DELIVERYDATE=dv2.DELIVERYDATE " +
                        "and dv1.ORIGIN=dv2.ORIGIN " +
                        "and nvl(dv1.CAUSENOTE_ID, 0 )=nvl(dv2.CAUSENOTE_ID, 0 ) " +
                        "and dv1.UPDATERENTQTY=dv2.UPDATERENTQTY " +
                        "and dv1.SOILCOUNTSUBTYPE=dv2.SOILCOUNTSUBTYPE " +
                        "and nvl(dv1.WEBORDERLINE_ID, 0 )=nvl(dv2.WEBORDERLINE_ID, 0 ) " +
                        "and nvl(dv1.REFERENCE, 0 )=nvl(dv2.REFERENCE, 0 ) " +
                        "and nvl(dv1.ADJUSTMENTREASON_ID, 0 )=nvl(dv2.ADJUSTMENTREASON_ID, 0 ) " +
                        "and nvl(dv1.REASONCODE_ID, 0 )=nvl(dv2.REASONCODE_ID, 0 ) " +
                        ") ";
                // A fresh criteria object is built per row so conditions from earlier rows do not
                // accumulate.
                sc = new SelectionCriteria();
                sc.addCondition("dv1.deliveryvariations_id", 1, dv.getID(), 9);
                int amountOfDuplicateRecord = ABSUtil.toInt(selectOneColumnGeneric(sql, sc), 0);
                stmt.setLong(1, dv.getPackingNote().getID());
                stmt.setLong(2, getSysUserID());
                // Each row gets its own timestamp taken at the moment it is handled.
                stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                stmt.setLong(4, dv.getID());
                // Only a positive amount takes the merge path. A zero or negative amount is
                // stamped with the packing note by the plain update instead.
                if (amountOfDuplicateRecord > 0) {// merge into the already processed duplicate record
                    DeliveryVariations dv1 = new DeliveryVariations((dv.getID()));
                    loadInfo(dv1);
                    // Passing dv1's own ID excludes this row itself, so only the other row already
                    // on the packing note is found.
                    DeliveryVariations dv2 = getDeliveryVariationsByUniqueIndex(dv1.getDistributionPoint().getID(),
                            dv1.getProduct().getID(),
                            dv1.getSizeDefinition().getID(),
                            dv1.getFinishingMethod().getID(),
                            dv.getPackingNote().getID(),
                            true,
                            dv1.getDeliveryDate(),
                            dv1.getOrigin(),
                            dv1.getCauseNote() != null ? dv1.getCauseNote().getID() : -1,
                            dv1.isUpdateRentQty(),
                            dv1.getSoilCountSubType(),
                            dv1.getReference(),
                            dv1.getWebOrderLine() != null ? dv1.getWebOrderLine().getID() : -1,
                            dv1.getID(),
                            dv1.getReasonCode() != null ? dv1.getReasonCode().getID() : -1,
                            dv1.getAdjustmentReason() != null ? dv1.getAdjustmentReason().getID() : -1);
                    // When no matching row is found, this row is neither merged nor updated and
                    // stays unprocessed.
                    if (dv2 != null) {
                        remove(dv.getID());
                        // The merged row gains this row's amount, which was read before the row
                        // was removed. For example, 4 on the existing row plus 3 here stores 7.
                        dv2.setAmount(dv2.getAmount() + amountOfDuplicateRecord);
                        store(dv2);
                    }
                } else {
                    stmt.executeUpdate();
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void updateForImportOrdersTVNO(long distribPointID, long productID, long sizeID, long finMethodID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // Rows with these origins stay unprocessed. Every other unprocessed origin for the
            // given distribution point, product, size and finishing method is marked processed.
            String strOrigins = " ( 1 , 3 , 6 , 7 ) ";
            String sqlStatement = " update deliveryvariations \n"
                    + "  set processed = 'Y', systemuser_id = ?, timestamp = ? \n"
                    + "  where distributionpoint_id = ? \n"
                    + "       and product_id = ? \n"
                    + "       and sizedefinition_id = ? \n"
                    + "       and finishingmethod_id = ? \n"
                    + "       and origin not in " + strOrigins + " \n"
                    + "       and processed = 'N' ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, distribPointID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeID);
            stmt.setLong(idx++, finMethodID);
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void updateDeliveryVariationsForWebOrder(long custAllocMethod, long webOrderID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // Allocation method 1 leaves origin 2 out. Method 1 gives ( 4 , 5 , 8 ), and any other
            // value gives ( 2 , 4 , 5 , 8 ).
            String strOrigins = " ( "
                    + (custAllocMethod != 1
                    ? "2 , "
                    : "")
                    + 4 + " , "
                    + 5 + " , "
                    + 8
                    + " ) ";
            // A row must belong to a distribution point used by the web order and match one of its
            // lines on product, finishing method and size.
            String sqlStatement =
                    " update deliveryvariations dv\n"
                            + "  set processed = 'Y', systemuser_id = ?, timestamp = ? \n"
                            + "  where dv.distributionpoint_id in\n"
                            + "       (select distinct wol.distributionpoint_link_id\n"
                            + "          from weborderline wol\n"
                            + "         where wol.weborder_id = ?) \n"
                            + "      and origin in " + strOrigins + " \n"
                            + "       and processed = 'N'"
                            + "       and exists (\n"
                            + "                    select 1\n"
                            + "                    from weborderline wol\n"
                            + "                    where wol.weborder_id = ?\n"
                            + "                     and dv.product_id = wol.product_link_id\n"
                            + "                     and dv.finishingmethod_id = wol.finishingmethod_id\n"
                            + "                     and dv.sizedefinition_id = wol.sizedefinition_link_id\n"
                            + "                )";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            // The web order ID appears in two subqueries and is bound once for each.
            stmt.setLong(idx++, webOrderID);
            stmt.setLong(idx++, webOrderID);
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public DeliveryVariations getDeliveryVariationsByUniqueIndex(long dipID, long productID, long sizeID, long finishingID,
                                                                 long packingNoteID, boolean processed, Date deliveryDate, int origin, long causeNoteID,
                                                                 boolean updRentQty, int soilCountSubtype, String reference, long webOrderLineID, long dvID, long reasonCodeID, long adjustmentReasonID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        DeliveryVariations dv = null;

        try {

            String sqlStatement =
                    " select dv.deliveryvariations_id \n"
                            + "  from deliveryvariations dv \n"
                            + "  where dv.distributionpoint_id = ? \n"
                            + "       and dv.product_id = ? \n"
                            + "       and dv.sizedefinition_id = ? \n"
                            + "       and dv.finishingmethod_id = ? \n "
                            + ((packingNoteID > 0) ? "      and dv.packingnote_id = ? " : "      and nvl(dv.packingnote_id, 0) = 0 ")
                            + " \n       and dv.processed = ? \n"
                            + "       and dv.deliverydate = ? \n"
                            + "       and dv.origin = ? \n "
                            + ((causeNoteID > 0) ? "      and dv.causenote_id = ? " : "      and nvl(dv.causenote_id, 0) = 0 ")
                            + " \n       and dv.updaterentqty = ? ";
            // A negative subtype means the subtype is not compared at all.
            if (soilCountSubtype >= 0) {
                sqlStatement += " and dv.soilcountsubtype = ? ";
            }
            // A null reference matches only rows whose reference is null.
            if (reference != null) {
                sqlStatement += " and dv.reference = ?";
            } else {
                sqlStatement += " and dv.reference is null ";
            }

            // A web order line ID of 0 or below matches rows with no web order line.
            if (webOrderLineID > 0) {
                sqlStatement += " and dv.weborderline_id = ? ";
            } else {
                sqlStatement += " and nvl(dv.weborderline_id, 0) = 0 ";
            }

            // A positive ID excludes that row, which lets a row look for a duplicate other than
            // itself.
            if (dvID > 0) {
                sqlStatement += " and dv.DELIVERYVARIATIONS_ID <> ? ";
            }

            // For both reason fields, an ID of 0 or below matches rows where the field is null or
            // 0.
            if (reasonCodeID > 0) {
                sqlStatement += "and dv.reasoncode_id = ? ";
            } else {
                sqlStatement += " and nvl ( dv.reasoncode_id , 0) = 0 ";
            }

            if (adjustmentReasonID > 0) {
                sqlStatement += "and dv.adjustmentreason_id = ? ";
            } else {
                sqlStatement += " and nvl ( dv.adjustmentreason_id , 0) = 0 ";
            }

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, dipID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeID);
            stmt.setLong(idx++, finishingID);
            if (packingNoteID > 0) {
                stmt.setLong(idx++, packingNoteID);
            }
            // Boolean flags are stored as 'Y' or 'N'.
            stmt.setString(idx++, (processed) ? "Y" : "N");
            stmt.setDate(idx++, deliveryDate);
            stmt.setInt(idx++, origin);
            if (causeNoteID > 0) {
                stmt.setLong(idx++, causeNoteID);
            }
            stmt.setString(idx++, (updRentQty) ? "Y" : "N");
            if (soilCountSubtype >= 0) {
                stmt.setInt(idx++, soilCountSubtype);
            }
            if (reference != null) {
                stmt.setString(idx++, reference);
            }
            if (webOrderLineID > 0) {
                stmt.setLong(idx++, webOrderLineID);
            }
            if (dvID > 0) {
                stmt.setLong(idx++, dvID);
            }

            if (reasonCodeID > 0) {
                stmt.setLong(idx++, reasonCodeID);
            }

            if (adjustmentReasonID > 0) {
                stmt.setLong(idx++, adjustmentReasonID);
            }

            rs = stmt.executeQuery();

            // Only the first matching row is used, and null is returned when none matches.
            if (rs.next()) {
                dv = new DeliveryVariations(rs.getLong(1));
                // The found row is fully loaded before it is returned, so the caller can update
                // its amount and store it.
                this.loadInfo(dv);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return dv;
    }
}
