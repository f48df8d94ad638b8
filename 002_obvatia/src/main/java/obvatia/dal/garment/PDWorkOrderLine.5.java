package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

    private static final String ADD_MODIFICATION =
            "insert into WORKORDERLINEMODIFICATION( WORKORDERLINE_ID, MODIFICATION_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ") ";

    @Override
    public void storeAllModifications(long workOrderLineID,
                                      ArrayList allModifications)
        throws ServerArchipelException {

        WorkOrderLineModification pmg = null;
        // One timestamp and user ID are shared by every inserted row so the whole replacement
        // carries the same audit values.
        Timestamp sysDate = new Timestamp(System.currentTimeMillis());
        Connection con = Transaction.getConnection();
        long sysUserID = this.getSysUserID();
        PreparedStatement stmtCreate = null;
        PreparedStatement stmtRemove = null;
        Iterator it = null;

        try {
            stmtCreate = con.prepareStatement(ADD_MODIFICATION);
            // All existing modifications for the line are deleted first and then the list is
            // re-inserted, so the stored set is replaced rather than merged.
            stmtRemove = con.prepareStatement("delete from WORKORDERLINEMODIFICATION where WORKORDERLINE_ID = ?");

            stmtRemove.setLong(1, workOrderLineID);
            stmtRemove.execute();

            // A null or empty list therefore clears every stored modification for the line.
            if (allModifications == null ||
                allModifications.size() < 1) {
                return;
            }

            it = allModifications.iterator();
            while (it.hasNext()) {
                pmg = ((WorkOrderLineModification)it.next());
                // Null entries in the list are skipped without error.
                if(pmg != null) {
                    stmtCreate.setLong(1, workOrderLineID);
                    stmtCreate.setLong(2, pmg.getID());
                    stmtCreate.setShort(3, pmg.getSequenceNumber());
                    stmtCreate.setLong(4, sysUserID);
                    stmtCreate.setTimestamp(5, sysDate);
                    stmtCreate.execute();
                }
            }
        } catch (Exception sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(stmtCreate);
            DbUtils.close(stmtRemove);
        }
    }

    @Override
    public void updateQuantity(long workOrderLineID, int quantity) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement =
                " UPDATE WORKORDERLINE SET WORKORDERLINE.QUANTITYFILLED = WORKORDERLINE.QUANTITYFILLED + ?, " +
                " WORKORDERLINE.TIMESTAMP = ?, WORKORDERLINE.SYSTEMUSER_ID = ? " +
                " WHERE WORKORDERLINE.WORKORDERLINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, quantity);
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, getSession().getSysUserProfile().getID());
            stmt.setLong(4, workOrderLineID);
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Convenience overload that passes -1 for the purchase order ID, meaning no purchase order
     * filter.
     */
    public ArrayList loadAllForIssue(long parentID, long purchaseOrderLineID) throws ServerArchipelException {
        return loadAllForIssue(parentID, purchaseOrderLineID, -1);
    }

    @Override
    public ArrayList loadAllForIssue(long parentID, long purchaseOrderLineID, long purchaseOrderID) throws ServerArchipelException {
        // Defaults to an unlinked load with receive option 0, which binds the extra purchase order
        // line parameter whenever a line ID is given.
        return loadAllForIssue(parentID, purchaseOrderLineID, purchaseOrderID, false, 0);
    }

    @Override
    public ArrayList loadAllForIssue(long parentID, long purchaseOrderLineID, long purchaseOrderID, boolean linked, int poReceiveOption) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        String sqlStatement = null;
        WorkOrderLine workorderline = null;
        ArrayList al = null;
        long id = 0;

        try {
            // A value of -1 for either purchase order argument means "no filter"; the flags passed
            // here decide which placeholders and columns the generated SQL contains.
            sqlStatement = getSelectAllForIssue(purchaseOrderLineID != -1, purchaseOrderID != -1, linked, poReceiveOption);

            stmtLoadAll = con.prepareStatement(sqlStatement);
            // The statement takes the current language ID five times, once per translated
            // description join, so placeholders 1 to 5 are always language IDs and the filter
            // parameters start at 6.
            stmtLoadAll.setLong(1, getSession().getCurrentLanguage().getID());
            stmtLoadAll.setLong(2, getSession().getCurrentLanguage().getID());
            stmtLoadAll.setLong(3, getSession().getCurrentLanguage().getID());
            stmtLoadAll.setLong(4, getSession().getCurrentLanguage().getID());
            stmtLoadAll.setLong(5, getSession().getCurrentLanguage().getID());

            int idx = 6;
            // This extra purchase order line parameter must mirror the placeholder that
            // getSelectAllForIssue adds for the same flag combination; if the two conditions drift
            // apart every later parameter shifts by one position.
            if (poReceiveOption != 1 && !linked && purchaseOrderLineID != -1) {
                stmtLoadAll.setLong(idx++, purchaseOrderLineID);
            }

            // WO ID
            stmtLoadAll.setLong(idx++, parentID);

            if (purchaseOrderLineID != -1) {
                stmtLoadAll.setLong(idx++, purchaseOrderLineID);
            } else if (purchaseOrderID != -1) {
                // Parameter 7 is hardcoded here rather than taken from idx, so it only binds the
                // right placeholder when idx stood at 7, which holds because the first branch
                // cannot have advanced idx in this path (purchaseOrderLineID is -1).
                stmtLoadAll.setLong(7, purchaseOrderID);
            }

            rs = stmtLoadAll.executeQuery();

            al = new ArrayList();

            while (rs.next()) {

                int i = 1;
                id = rs.getLong(i++);
                workorderline = new WorkOrderLine(id);
                long id2 = rs.getLong(i++);
                if (rs.wasNull()) {
                    workorderline.setWorkOrder(null);
                } else {
                    workorderline.setWorkOrder(new WorkOrder(id2));
                }

                workorderline.setProduct(new Product(rs.getLong(i++)));
                workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(i++)));
                long id5 = rs.getLong(i++);
                if (rs.wasNull()) {
                    workorderline.setFinishingMethod(null);
                } else {
                    workorderline.setFinishingMethod(new FinishingMethod(id5));
                }

                workorderline.setRequestedGrade(new QualityGrade(rs.getLong(i++)));

                long id7 = rs.getLong(i++);
                if (rs.wasNull()) {
                    workorderline.setReasonCode(null);
                } else {
                    workorderline.setReasonCode(new ReasonCode(id7));
                }

                workorderline.setQuantityOrdered(rs.getInt(i++));
                workorderline.setCompletionDate(rs.getDate(i++));
                // A null start rent date leaves the line's existing value untouched instead of
                // setting null.
                Date startRentDate = rs.getDate(i++);
                if (!rs.wasNull()) {
                    workorderline.setStartRentDate(startRentDate);
                }
                // Flags are stored as "Y"; any other value, including null, reads as false here.
                workorderline.setCodeUniquely("Y".equals(rs.getString(i++)));
                workorderline.setInstructions(rs.getString(i++));
                workorderline.setQuantityFilled(rs.getInt(i++));
                workorderline.setQuantityPendingOrder(rs.getInt(i++));
                workorderline.setQuantityCancelled(rs.getInt(i++));
                workorderline.setSystemUserID(rs.getLong(i++));
                workorderline.setTimestamp(rs.getTimestamp(i++));

                // APPLY FOREIGN KEYS
                workorderline.getProduct().setCode(rs.getString(i++));
                workorderline.getProduct().addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(), rs.getString(i++)));
                workorderline.getSizeDefinition().setCode(rs.getString(i++));
                workorderline.getSizeDefinition().addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(), rs.getString(i++)));
                // These foreign key columns are dereferenced without a null check, so a row with
                // no finishing method or reason code, which set them to null above, makes this
                // throw.
                workorderline.getFinishingMethod().setCode(rs.getString(i++));
                workorderline.getFinishingMethod().addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(), rs.getString(i++)));
                workorderline.getRequestedGrade().setCode(rs.getString(i++));
                workorderline.getRequestedGrade().addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(), rs.getString(i++)));
                workorderline.getRequestedGrade().setPriority(rs.getInt(i++));
                workorderline.getReasonCode().setCode(rs.getString(i++));
                workorderline.getReasonCode().addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(), rs.getString(i++)));
                workorderline.getReasonCode().setInventoryTrigger(rs.getInt(i++));

                // FK
                long emblemTemplateID = rs.getLong(i++);
                // When the emblem template is null its print-name flag column is still present, so
                // the else branch advances i to keep every later column aligned.
                if (!rs.wasNull()) {
                    workorderline.setEmblemTemplate(new EmblemTemplate(emblemTemplateID));
                    workorderline.getEmblemTemplate().setPrintNameLabel(rs.getString(i++).equals("Y") ? true : false);
                } else {
                    i++;
                }

                workorderline.setQuantityPicked(rs.getInt(i++));

                // Modifications and emblems are loaded with one extra query per row while the
                // outer result set is still open.
                workorderline.setAllWorkOrderLineModification(this.loadAllModifications(workorderline.getID()));
                workorderline.setAllEmblems(genericLoadAll(workorderline.getID(), WorkOrderLineEmblem.class));

                long polID = rs.getLong(i++);
                long wolpolID = rs.getLong(i++);

                // A direct purchase order line ID takes precedence over the one reached through
                // the work order line link; only IDs above zero count, so a SQL null read as 0
                // means none.
                if (polID > 0) {
                    workorderline.setPurchaseOrderLine(new PurchaseOrderLine(polID));
                    genericLoad(workorderline.getPurchaseOrderLine());
                } else if (wolpolID > 0) {
                    workorderline.setPurchaseOrderLine(new PurchaseOrderLine(wolpolID));
                    genericLoad(workorderline.getPurchaseOrderLine());
                } else {
                    workorderline.setPurchaseOrderLine(null);
                }

                String uniqueItem = rs.getString(i++);
                if (uniqueItem != null && workorderline.getPurchaseOrderLine() != null ) {
                    workorderline.getPurchaseOrderLine().setUniqueitem(uniqueItem.equals("Y"));
                }

                workorderline.getSizeDefinition().setLength(rs.getString(i++));

                // FK
                long unfinishedSizeDefID = rs.getLong(i++);
                // Same column bookkeeping as the emblem template: a null unfinished size
                // definition still occupies one code column that must be skipped.
                if (!rs.wasNull()) {
                    workorderline.getSizeDefinition().setUnfinishedSizeDefinition(new SizeDefinition(unfinishedSizeDefID));
                    workorderline.getSizeDefinition().getUnfinishedSizeDefinition().setCode(rs.getString(i++));
                } else {
                    i++;
                }

                // Unlike the flag read at 193, these equals calls on the column value throw when
                // the column is null.
                workorderline.getProduct().setRecordPassiveStock(rs.getString(i++).equals("Y") ? true : false);
                workorderline.setQuantitySubstitute(rs.getInt((i++)));
                workorderline.setWearerGarmentBudgetValue(rs.getInt(i++));
                workorderline.setSalesPrice(rs.getDouble(i++));
                workorderline.setDiscount(rs.getDouble(i++));
                workorderline.getProduct().setAlternativeSizeReservation(rs.getString(i++).equals("Y") ? true : false);
                workorderline.getProduct().setOrPackContentsAllowed(rs.getInt(i++));
                // The received column is read only when a purchase order line exists, yet it is
                // always in the row, so i must advance either way.
                if (workorderline.getPurchaseOrderLine() != null) {
                    // A count of zero or less marks the line as received, e.g. 0 gives true and 3
                    // gives false.
                    workorderline.getPurchaseOrderLine().setReceived(rs.getInt(i++) <= 0);
                } else {
                    i++;
                }

                al.add(workorderline);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs);
                if(stmtLoadAll != null) {
                	stmtLoadAll.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }

    /**
     * Returns the distinct stockroom names holding reservations for the line, or null rather than
     * an empty list when there are none.
     */
    public ArrayList loadStockrooms(long workOrderLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList al = null;
        String id = null;

        try {
            sqlStatement = "select distinct d.name from workorderlinereservation a, stockreservationpergrade b, " +
                "stockdefinitionperitem c, stockroom d where a.workorderline_id = ? and a.stockreservationpergrade_id = b.stockreservationpergrade_id " +
                "and b.stockdefinitionperitem_id = c.stockdefinitionperitem_id and c.stockroom_id = d.stockroom_id ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                if (al == null) {
                    al = new ArrayList();
                }
                id = rs.getString(1);
                al.add(id);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }
}
