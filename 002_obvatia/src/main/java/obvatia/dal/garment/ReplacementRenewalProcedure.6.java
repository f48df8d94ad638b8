package obvatia.dal.garment;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ReplacementRenewalProcedure implements MethodObject {
    private Session session = AppServer.getCurrentSession();
    private DeliveryService deliveryService;
    private IPDWearerInventory pdWearerInventory;
    private IPDNonUniqueItem pdNonUniqueItem;

    private ArrayList getAllEmployments(long customerID, ReplacementRenewal replace) throws ServerArchipelException {
        ArrayList dataArray = new ArrayList();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select b.weareremployment_id," +
                    "aa.wearernumber,b.sequencenumber, aa.dateactive, " +
                    "aa.dateinactive, aa.fullname, b.deliverypoint_id," +
                    " aa.dummyforpool, b.embroideryletteringline1, b.embroideryletteringline2, " +
                    "b.embroideryletteringline3 " +
                    getSQLForEmployments(replace);
            stmt = con.prepareStatement(sqlStatement + " order by aa.wearernumber");

            // The start date is bound as parameter 2 only when it is set, so getSQLForEmployments
            // must add that placeholder under the same condition.
            stmt.setLong(1, customerID);
            if (replace.getStartDate() != null)
                stmt.setDate(2, replace.getStartDate());
            rs = stmt.executeQuery();

            while (rs.next()) {
                WearerEmployment we = new WearerEmployment(rs.getLong(1));
                we.setWearer(new Wearer());
                we.getWearer().setWearerNumber(rs.getLong(2));
                we.setSequenceNumber(rs.getShort(3));
                we.getWearer().setDateActive(rs.getDate(4));
                we.getWearer().setDateInactive(rs.getDate(5));
                we.getWearer().setFullName(rs.getString(6));
                // getLong returns 0 for SQL null, so wasNull tells a missing delivery point apart
                // from a real ID.
                long dpID = (rs.getLong(7));
                if (rs.wasNull())
                    we.setDeliveryPoint(null);
                else
                    we.setDeliveryPoint(new DeliveryPoint(dpID));
                // equals is called on the column value, so a null dummyforpool value throws. The
                // exception goes to the handler below, and only the rows read so far are returned.
                we.getWearer().setDummyForPool(rs.getString(8).equals("Y"));
                we.setEmbroideryLetteringLine1(rs.getString(9));
                we.setEmbroideryLetteringLine2(rs.getString(10));
                we.setEmbroideryLetteringLine3(rs.getString(11));
                dataArray.add(we);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            }
        }
        return dataArray;
    }

    /**
     * These conditions are appended directly after the statement's own where clause, so each one
     * starts with " and". Size and finishing method are optional, and a change count or maximum
     * inventory of zero or less leaves that filter out.
     */
    private String getWhereClauseForInventories(ReplacementRenewal replace) {
        String sqlStatement = " and a.product_id = " + String.valueOf(replace.getProduct().getID());
        if (replace.getSize() != null) {
            sqlStatement += " and a.sizedefinition_id = " + String.valueOf(replace.getSize().getID());
        }
        if (replace.getFinishingMethod() != null) {
            sqlStatement += " and a.finishingmethod_id = " + String.valueOf(replace.getFinishingMethod().getID());
        }
        if (replace.getNrChanges() > 0)
            sqlStatement += " and a.changesperweek = " + String.valueOf(replace.getNrChanges());
        if (replace.getMaxInventory() > 0)
            sqlStatement += " and a.maxinventory = " + String.valueOf(replace.getMaxInventory());

        return sqlStatement;
    }

    private ArrayList getAllInventories(long employmentID, ReplacementRenewal replace) throws ServerArchipelException {
        ArrayList dataArray = new ArrayList();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The same status ID fills both subquery placeholders. countCOG counts customer-owned
            // items with this status, and countLease counts non-customer-owned items that have
            // lease weeks.
            long statusInCirculationID = AppServer.getInstance().getStatusID("UI","20", session.getLocale());

            String sqlStatement = "select a.wearerinventory_id, " +
                    "(select count(ui.uniqueitem_id) " +
                    "from uniqueitem ui, uniqueitemnonpool uinp " +
                    "where uinp.wearerinventory_id = a.wearerinventory_id and " +
                    "ui.uniqueitem_id = uinp.uniqueitem_id and " +
                    "ui.customerowned = 'Y' and ui.status_id = ?) countCOG, " +
                    "(select count(ui.uniqueitem_id) " +
                    "from uniqueitem ui, uniqueitemnonpool uinp " +
                    "where uinp.wearerinventory_id = a.wearerinventory_id and " +
                    "ui.uniqueitem_id = uinp.uniqueitem_id and " +
                    "ui.customerowned = 'N' and ui.leaseweeks is not null and ui.status_id = ?) countLease " +
                    " from wearerinventory a " +
                    " where a.weareremployment_id = ? " + getWhereClauseForInventories(replace);

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, statusInCirculationID);
            stmt.setLong(2, statusInCirculationID);
            stmt.setLong(3, employmentID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                long id = rs.getLong(1);
                WearerInventory wi = new WearerInventory(id);
                // Each inventory is fully loaded before the circulating counts from this query are
                // set on it, so these counts take priority over any values set by load.
                pdWearerInventory.load(wi);
                wi.setCircInvCOG(rs.getInt(2));
                wi.setCircInvLease(rs.getInt(3));
                dataArray.add(wi);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            }
        }
        return dataArray;
    }

    public boolean circInvDiffersFromMaxInv(ReplacementRenewal replace, long custID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select a.circinventory,  a.maxinventory " +
                    " from wearerinventory a " +
                    " where a.weareremployment_id in " +
                    "(select b.weareremployment_id " + getSQLForEmployments(replace) + ")" +
                    getWhereClauseForInventories(replace);

            // Only inventories whose circulating plus free-of-charge quantity differs from the
            // maximum plus maximum free-of-charge, and that are still active, are considered. Only
            // the first returned row is checked, and both of its values must be positive.
            sqlStatement+="  and a.circinventory + a.freeofchargeqty <> a.maxinventory + a.maxfreeofcharge " +
                    "  and a.dateinactive > sysdate";

            stmt = con.prepareStatement(sqlStatement);
            // Placeholder order follows getSQLForEmployments: customer ID first, then the start
            // date only when one is set.
            int idx = 1;
            stmt.setLong(idx++, custID);
            if (replace.getStartDate() != null)
                stmt.setDate(idx++, replace.getStartDate());

            rs = stmt.executeQuery();
            if (rs.next() && rs.getLong(1) > 0 && rs.getLong(2) > 0)
                return true;
            else
                return false;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            // After an error this reports false, the same as "no difference found".
            return false;
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            }
        }
    }

    private boolean existsWorkOrdersInProgress(long wearerEmploymentID,
                                               long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {

            // A work order counts as in progress when its status code is neither of the two
            // excluded codes and at least one matching line is not yet covered by filled plus
            // cancelled quantities.
            String sqlStatement
                    = "select  w.workordernumber " +
                    "from workorder w, status s, workorderline l " +
                    "where w.weareremployment_link_id = ?" +
                    " and w.status_id = s.status_id" +
                    " and s.code != ?" +
                    " and s.code != ?" +
                    " and w.workorder_id = l.workorder_id" +
                    " and l.product_link_id = ?" +
                    " and l.sizedefinition_link_id = ?" +
                    " and l.finishingmethod_id = ?" +
                    " and (l.quantityfilled + l.quantitycancelled) < l.quantityordered ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wearerEmploymentID);
            stmt.setString(2, "30");
            stmt.setString(3, "40");
            stmt.setLong(4, productID);
            stmt.setLong(5, sizeID);
            stmt.setLong(6, finishingMethodID);

            rs = stmt.executeQuery();
            if (rs.next())
                return true;
            else
                return false;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            // An error is reported as "no work orders in progress".
            return false;
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            }
        }
    }

    /**
     * Returns the first modification on this inventory, for this sequence number, that belongs to
     * a modification group linked to the destination product at the same sequence number. Returns
     * null when there is none or on error.
     */
    private WearerInventoryModification getModification(long wearerInventoryID,
                                                        long destProductID, short seqNr)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement
                    = "select a.modification_id " +
                    "from wearerinventorymodification a, modificationspergroup b " +
                    "where a.wearerinventory_id  = ? and a.sequencenumber = ? and " +
                    "a.modification_id = b.modification_id and " +
                    "exists (select * from productmodificationgroup c " +
                    "where c.modificationgroup_id = b.modificationgroup_id and " +
                    "c.sequencenumber = a.sequencenumber and c.product_id = ?) ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wearerInventoryID);
            stmt.setShort(2, seqNr);
            stmt.setLong(3, destProductID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                WearerInventoryModification wim = new WearerInventoryModification(rs.getLong(1));
                wim.setSequenceNumber(seqNr);
                // Marked 'I' so that the modification is stored as a new record under the
                // destination.
                wim.setDbFlag('I');
                return wim;
            } else {
                return null;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            return null;
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            }
        }
    }

    public List<UniqueItemNonPool> getAllUniqueGarments(WearerInventory wi,
                                                        ReplacementRenewal replace)
            throws ServerArchipelException {
        // When only non-unique IDs are given, the caller picked non-unique items only, so this
        // returns null rather than an empty list. Callers must handle null separately from "no
        // matching items".
        if (replace.getNonUniqueIDs()!=null && replace.getUniqueIDs() == null)
            return null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<UniqueItemNonPool> al = new ArrayList<UniqueItemNonPool>();
        try {
            String sqlStatement
                    ="select A.UNIQUEITEM_ID, "+
                    "\t\t\t\tB.DAYSINCIRCPREVISSUE, "+
                    "\t\t\t\tB.LASTISSUEDATE, "+
                    "\t\t\t\tA.PRIMARYID, "+
                    "\t\t\t\tC.FREEEXTRAGARMENT, "+
                    "\t\t\t\tA.CUSTOMEROWNED "+

                    ((replace.getReplaceOption()==2 || replace.getReplaceOption() == 3)?
                            "\t\t\t ,B.DAYSINCIRCPREVISSUE + getdatediff(sysdate, B.LASTISSUEDATE) days "
                            : ((replace.getReplaceOption()==4 || replace.getReplaceOption() == 5)?
                            "\t\t\t ,A.WASHESTOTAL "  : ""))+

                    " from  UNIQUEITEM A, "+
                    "\t\t\t\tUNIQUEITEMFIXEDINFO B, "+
                    "\t\t\t\tUNIQUEITEMNONPOOL C, "+
                    "\t\t\t\tSTATUS  "+

                    "where A.UNIQUEITEM_ID = B.UNIQUEITEM_ID "+
                    "\t\tand A.UNIQUEITEM_ID = C.UNIQUEITEM_ID "+

                    "\t\tand C.WEARERINVENTORY_ID = ? "+
                    "\t\tand A.STATUS_ID = STATUS.STATUS_ID "+
                    "   and (STATUS.CODE = '20' or " +
                    "STATUS.CODE = '30') ";

            // The wash count is concatenated into the text and applies only when it is greater
            // than zero.
            if (replace.getNrWashes()>0)
                sqlStatement+=" \tand A.WASHESTOTAL >= "+replace.getNrWashes();

            // The end date is compared with the current date, which is bound below.
            if (replace.isEndContractInPast())
                sqlStatement += " \tand B.ENDDATEFULLRENT < ? ";

            if (replace.getIssuedBefore()!=null)
                sqlStatement += " \tand B.LASTISSUEDATE <= ? ";

            // An item qualifies if it has no replacement work order line, or if that line's work
            // order has the status bound as statusCancel. Items flagged with either automatic flag
            // are always excluded.
            sqlStatement +=" \tand (nvl(C.REPLACEMENTWORKORDERLINE_ID, 0) = 0 " +
                    "        or exists (select 1 " +
            "             from WORKORDER W, " +
            "\t\t\t\t\t\t\t\t\tWORKORDERLINE WOL " +
            "           where WOL.WORKORDERLINE_ID = C.REPLACEMENTWORKORDERLINE_ID " +
            "             and W.WORKORDER_ID = WOL.WORKORDER_ID " +
            "             and W.STATUS_ID = ?))"+
            "  \tand not exists (select * " +
            "\t\tfrom UNIQUEITEMFLAG UIF " +
            "\t where UIF.UNIQUEITEM_ID = A.UNIQUEITEM_ID " +
            "\t\t and (UIF.FLAG_ID = ? or UIF.FLAG_ID = ?)) "+
            "order by ";

            // Ties on DAYS or WASHESTOTAL are broken by item ID, so the same items come first on
            // every run. Options 2 to 5 rely on the extra column selected above: 2 and 3 need the
            // DAYS alias, 4 and 5 the WASHESTOTAL column. Any other option orders by last issue
            // date.
            sqlStatement += replace.getReplaceOption() == 2? "DAYS desc, C.UNIQUEITEM_ID asc" :
                    (replace.getReplaceOption() == 3 ? "DAYS asc, C.UNIQUEITEM_ID asc" :
                    replace.getReplaceOption() == 4? "A.WASHESTOTAL desc, C.UNIQUEITEM_ID asc" :
                    replace.getReplaceOption() == 5 ? "A.WASHESTOTAL asc, C.UNIQUEITEM_ID asc" : "B.LASTISSUEDATE");
            // Looked up before prepareStatement. The whole statement is built before any parameter
            // is bound.
            Status statusCancel = deliveryService.getStatus("WO","40");
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wi.getID());
            int index=2;
            if (replace.isEndContractInPast())
                stmt.setDate(index++, new Date(System.currentTimeMillis()));
            if (replace.getIssuedBefore()!=null)
                stmt.setDate(index++, replace.getIssuedBefore());
            stmt.setLong(index++, statusCancel.getID());
            stmt.setLong(index++, getAutoFlagDecreaseMaxInventoryFromDB());
            // Parameter order must match the placeholders as they appear in the text: wearer
            // inventory first, then the optional end-contract date and issued-before date, then
            // the work order status, then the two flag IDs. Adding a condition means inserting its
            // binding at the same relative spot.
            stmt.setLong(index++, getAutoFlagSubstituteFromDB());

            rs = stmt.executeQuery();
            while (rs.next()) {
                UniqueItemNonPool uinp = new UniqueItemNonPool(rs.getLong(1));
                // The ID filter is applied in Java after the query, so a non-null but empty set
                // excludes every row.
                if (replace.getUniqueIDs()!=null && !replace.getUniqueIDs().contains(uinp.getID()))
                    continue;
                if (replace.getNrWeeks()>0) {
                    // Days in circulation are the stored days before the previous issue plus the
                    // days since the last issue, truncated to whole weeks. For example, 30 stored
                    // days plus 12 days since issue gives 42 / 7 = 6 weeks.
                    int nrWeeks  = (rs.getInt(2) + ABSUtil.getDaysBetween(new Date(System.currentTimeMillis()), rs.getDate(3)))/ 7;
                    if (nrWeeks < replace.getNrWeeks())
                        continue;
                }
                uinp.setPrimaryID(rs.getString(4));
                uinp.setFreeExtraGarment("Y".equals(rs.getString(5)));
                uinp.setCustomerOwned("Y".equals(rs.getString(6)));
                al.add(uinp);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    public List<NonUniqueItem> getAllNonUniqueGarments(long wearerInventoryID,
                                                       ReplacementRenewal replace)
            throws ServerArchipelException {
        // This mirrors getAllUniqueGarments: when only unique IDs are chosen, this returns null
        // rather than an empty list.
        if (replace.getUniqueIDs()!=null && replace.getNonUniqueIDs() == null)
            return null;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<NonUniqueItem> al = new ArrayList<NonUniqueItem>();
        try {
            String sqlStatement = "select A.NONUNIQUEITEM_ID "+
                    " from NONUNIQUEITEM A "+
                    " \twhere A.WEARERINVENTORY_ID = ? ";
            if (replace.getIssuedBefore()!=null)
                sqlStatement+= " \tand A.ISSUEDATE <= ? ";
            sqlStatement+= " \tand nvl(A.REPLACEMENTWORKORDERLINE_ID, 0) = 0 "+
                    "\t\tand ((A.FLAG_ID <> ? and A.FLAG_ID <> ?) or (nvl(A.FLAG_ID, 0) = 0)) "+
            " order by A.ISSUEDATE";

            stmt = con.prepareStatement(sqlStatement);
            int index=1;
            stmt.setLong(index++, wearerInventoryID);
            if (replace.getIssuedBefore()!=null)
                stmt.setDate(index++, replace.getIssuedBefore());
            stmt.setLong(index++, getAutoFlagDecreaseMaxInventoryFromDB());
            stmt.setLong(index++, getAutoFlagSubstituteFromDB());

            rs = stmt.executeQuery();
            while (rs.next()) {
                NonUniqueItem nui = new NonUniqueItem(rs.getLong(1));
                if (replace.getNonUniqueIDs()!=null && !replace.getNonUniqueIDs().contains(nui.getID()))
                    continue;
                pdNonUniqueItem.loadInfo(nui);
                al.add(nui);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }
}
