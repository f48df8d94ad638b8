package obvatia.dal.scan;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence for delivery scans. Every method uses the connection of the current Transaction and
 * closes only its own statements and result sets, never the connection.
 */
@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {

    @Override
    public void deleteDuplicateNotProcessedDeliveryScans(long businessUnitId) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement deleteStmt = null;
        ResultSet rs = null;
        try {
            // The delete statement is prepared once and reused for every row found below. Its
            // three parameters are bound in the same order as the select columns: business unit,
            // scan timestamp, unique item.
            deleteStmt = con.prepareStatement(REMOVE);
            // selects every unprocessed scan of a unique item except its latest one
            String sqlStatement = "select t.businessunit_id, t.scantimestamp, t.uniqueitem_link_id\r\n"
                    + "  from deliveryscan t,\r\n"
                    + "       (select ds.businessunit_id,\r\n"
                    + "               ds.uniqueitem_link_id,\r\n"
                    + "               max(ds.scantimestamp) max_scantimestamp\r\n"
                    + "          from deliveryscan ds\r\n"
                    + "         where nvl(ds.packingnote_id, 0) = 0\r\n"
                    + "           and ds.businessunit_id = ?\r\n"
                    + "           and ds.outscannodelivery in (0, 2)\r\n"
                    + "         group by ds.businessunit_id, ds.uniqueitem_link_id\r\n"
                    + "        having count(*) > 1) r\r\n"
                    + " where t.businessunit_id = r.businessunit_id\r\n"
                    + "   and t.uniqueitem_link_id = r.uniqueitem_link_id\r\n"
                    + "   and t.scantimestamp < r.max_scantimestamp\r\n"
                    + "   and nvl(t.packingnote_id, 0) = 0\r\n"
                    + "   and t.outscannodelivery in (0, 2)\r\n"
                    + " for update of t.uniqueitem_link_id nowait " + "\n";
            // A scan counts as unprocessed when its packing note is null or 0 and
            // outscannodelivery is 0 or 2. Only items with more than one such scan are matched.
            // Every row older than the newest is returned, so an item with scans at 10:00, 10:05
            // and 10:07 loses the first two. Rows that share the maximum timestamp are all kept.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, businessUnitId);
            // "for update ... nowait" locks the selected rows. If another session already holds a
            // lock on any of them, the query fails at once instead of waiting, and the error goes
            // to the exception handler.
            rs = stmt.executeQuery();
            while (rs.next()) {
                // business unit
                deleteStmt.setLong(1, rs.getLong(1));
                // scan time stamp
                deleteStmt.setTimestamp(2, rs.getTimestamp(2));
                // unique item link id
                deleteStmt.setLong(3, rs.getLong(3));
                // Each delete runs inside the caller's transaction while the select cursor is
                // still open, so the locked rows are removed before any commit.
                deleteStmt.execute();
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // deleteStmt is closed on its own because DbUtils.close(rs, stmt) only releases the
            // select's resources.
            DbUtils.close(deleteStmt);
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public DTORouteDeliveryDateInfo getDeliveryScanForUniqueItem(String IDCode) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The packing note status id is resolved through the session locale. Only scans on packing
        // notes with exactly this status are considered.
        long inProgressPNStatus = AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale());
        DTORouteDeliveryDateInfo rc = null;
        try {
            // The route is taken from the first source that is present: the scan's route control,
            // then the packing note's route control, then the packing note's own ROUTE_ID. The
            // planned delivery date falls back to the packing note's delivery date in the same
            // way.
            String sqlStatement = "select case\n"
                    + "     when DS.ROUTECONTROL_ID is not null then\n"
                    + "      (select RC.ROUTE_ID\n"
                    + "         from ROUTECONTROL RC\n"
                    + "        where RC.ROUTECONTROL_ID = DS.ROUTECONTROL_ID)\n"
                    + "     when PN.ROUTECONTROL_ID is not null then\n"
                    + "      (select RC.ROUTE_ID\n"
                    + "         from ROUTECONTROL RC\n"
                    + "        where RC.ROUTECONTROL_ID = PN.ROUTECONTROL_ID)\n"
                    + "\t\t\telse PN.ROUTE_ID\n"
                    + "   end case,\n"
                    + "   NVL(DS.PLANNEDDELIVERYDATE, PN.DELIVERYDATE)\n"
                    + "  from DELIVERYSCAN DS, PACKINGNOTE PN, UNIQUEITEM UI\n"
                    + " where DS.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n"
                    + "   and DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID\n"
                    + "   and PN.STATUS_ID = ?\n"
                    + "   and UI.PRIMARYID = ?\n"
                    + " order by DS.SCANTIMESTAMP desc";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, inProgressPNStatus);
            stmt.setString(2, IDCode);
            rs = stmt.executeQuery();
            // Rows are ordered newest scan first, so only the latest matching scan is used and any
            // older ones are ignored. With no match, null is returned. A null route reads as 0
            // through getLong.
            if (rs.next()) {
                rc = new DTORouteDeliveryDateInfo();
                // route
                rc.setID(rs.getLong(1));
                // delivery date
                rc.setDeliveryDate(rs.getDate(2));
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return rc;
    }

    @Override
    public void deleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = Transaction.getConnection();
            // Only scans without a wearer employment link are deleted. Scans linked to a wearer
            // employment stay attached to the cancelled packing note.
            String sqlStatement = "DELETE from deliveryscan WHERE packingnote_id = ? AND weareremployment_link_id IS NULL ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteID);
            stmt.executeUpdate();
        } catch (final Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public ArrayList<DeliveryScan> getDeliveryScansForUniqueItemDeliveryLoad(long deliveryLoadID)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // This list is returned empty, not null, when the delivery load has no matching scans.
        final ArrayList<DeliveryScan> deliveryScans = new ArrayList<DeliveryScan>();
        try {
            // A scan is joined to the load detail on both unique item and scan timestamp. It must
            // also match the load's delivery point and a distribution point of its customer's
            // department.
            String sqlStatement = "select DS.BUSINESSUNIT_ID,\r\n" + 
                    "       DS.SCANTIMESTAMP,\r\n" + 
                    "       DS.UNIQUEITEM_LINK_ID,\r\n" + 
                    "       DS.CUSTOMER_LINK_ID,\r\n" + 
                    "       DS.WEAREREMPLOYMENT_LINK_ID,\r\n" + 
                    "       DS.DISTRIBUTIONPOINT_LINK_ID,\r\n" + 
                    "       DS.DELIVERYPOINT_LINK_ID,\r\n" + 
                    "       DS.PRODUCT_LINK_ID,\r\n" + 
                    "       DS.SIZEDEFINITION_LINK_ID,\r\n" + 
                    "       DS.FINISHINGMETHOD_ID,\r\n" + 
                    "       DS.ROUTECONTROL_ID,\r\n" + 
                    "       DS.PACKINGNOTE_ID,\r\n" + 
                    "       DS.FROMSTOCK,\r\n" + 
                    "       DS.PREVIOUSSTAY_ID,\r\n" + 
                    "       DS.SYSTEMUSER_ID,\r\n" + 
                    "       DS.TIMESTAMP,\r\n" + 
                    "       DS.REASONCODE_ID,\r\n" + 
                    "       DS.PLANTDEPARTMENT_ID,\r\n" + 
                    "       DS.CHARGEWASHING,\r\n" + 
                    "       DS.LOCKER_ID,\r\n" + 
                    "       DS.BATCHNUMBER,\r\n" + 
                    "       DS.OUTSCANNODELIVERY,\r\n" + 
                    "       DS.INTERNALPROCESSINGBU_ID,\r\n" + 
                    "       DS.PLANNEDDELIVERYDATE,\r\n" + 
                    "       DS.SCANSTATION,\r\n" + 
                    "       D.DEPARTMENT_LINK_ID,\r\n" + 
                    "       DP.DISTRIBUTIONPOINT_ID,\r\n" + 
                    "       C.CUSTOMER_LINK_ID,\r\n" + 
                    "       C.CUSTOMERNUMBER\r\n" + 
                    "  from DELIVERYLOADDETAILSCAN DLDS,\r\n" + 
                    "       DELIVERYLOADDETAIL     DLD,\r\n" + 
                    "       DELIVERYLOAD           DL,\r\n" + 
                    "       DELIVERYSCAN           DS,\r\n" + 
                    "       DEPARTMENT_LINK        D,\r\n" + 
                    "       DISTRIBUTIONPOINT      DP,\r\n" + 
                    "       CUSTOMER_LINK          C\r\n" + 
                    " where DLD.DELIVERYLOADDETAIL_ID = DLDS.DELIVERYLOADDETAIL_ID\r\n" + 
                    "   and DLDS.UNIQUEITEM_ID = DS.UNIQUEITEM_LINK_ID\r\n" + 
                    "   and DS.CUSTOMER_LINK_ID = D.CUSTOMER_LINK_ID\r\n" + 
                    "   and DP.DEPARTMENT_ID = D.DEPARTMENT_LINK_ID\r\n" + 
                    "   and C.CUSTOMER_LINK_ID = D.CUSTOMER_LINK_ID\r\n" + 
                    "   and DL.DELIVERYLOAD_ID = DLD.DELIVERYLOAD_ID\r\n" + 
                    "   and DS.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\r\n" + 
                    "   and DS.SCANTIMESTAMP = DLDS.SCANTIMESTAMP\r\n" + 
                    "   and DS.DELIVERYPOINT_LINK_ID = DL.DELIVERYPOINT_ID\r\n" + 
                    "   and DLD.DELIVERYLOAD_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            // The column reads below depend on the exact order of the select list. Adding or
            // moving a column means shifting every later read.
            int index = 1;
            stmt.setLong(index++, deliveryLoadID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // The index restarts at 1 for each row because it was also used to bind the single
                // query parameter.
                index = 1;
                DeliveryScan deliveryscan = new DeliveryScan();
                deliveryscan.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
                deliveryscan.setScanTimeStamp(rs.getTimestamp(index++));
                deliveryscan.setUniqueItemLink(new UniqueItemLink(rs.getLong(index++)));
                deliveryscan.setCustomerLink(new CustomerLink(rs.getLong(index++)));
                long wearerEmplLinkID = rs.getLong(index++);
                // wasNull must be called directly after the getLong it checks. Any other read in
                // between would make it report on the wrong column.
                deliveryscan.setWearerEmploymentLink(rs.wasNull() ? null : new WearerEmploymentLink(wearerEmplLinkID));
                deliveryscan.setDistributionPointLink(new DistributionPointLink(rs.getLong(index++)));
                long dpLinkID = rs.getLong(index++);
                deliveryscan.setDeliveryPointLink(rs.wasNull() ? null : new DeliveryPointLink(dpLinkID));
                deliveryscan.setProductLink(new ProductLink(rs.getLong(index++)));
                deliveryscan.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
                deliveryscan.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
                long rcID = rs.getLong(index++);
                deliveryscan.setRouteControl(rs.wasNull() ? null : new RouteControl(rcID));
                long pnID = rs.getLong(index++);
                deliveryscan.setPackingNote(rs.wasNull() ? null : new PackingNote(pnID));
                // FROMSTOCK is compared with "Y".equals, so a null or any other value gives false.
                deliveryscan.setFromStock("Y".equals(rs.getString(index++)));
                long prevStayID = rs.getLong(index++);
                deliveryscan.setPreviousStay(rs.wasNull() ? null : new Stay(prevStayID));
                deliveryscan.setSystemUserID(rs.getLong(index++));
                deliveryscan.setTimestamp(rs.getTimestamp(index++));
                long reasonCodeID = rs.getLong(index++);
                deliveryscan.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
                long plantDeparmentID = rs.getLong(index++);
                deliveryscan.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(plantDeparmentID));
                deliveryscan.setChargeWashing(rs.getString(index++).equals("Y"));
                long lockerID = rs.getLong(index++);
                deliveryscan.setLocker(rs.wasNull() ? null : new Locker(lockerID));
                deliveryscan.setBatchNumber(rs.getString(index++));
                deliveryscan.setOutScanNoDelivery(rs.getInt(index++));
                long internalProcessingBUID = rs.getLong(index++);
                deliveryscan
                        .setInternalProcessingBU(rs.wasNull() ? null : new BusinessUnit(internalProcessingBUID));
                deliveryscan.setPlannedDeliveryDate(rs.getDate(index++));
                deliveryscan.setScanStation(rs.getString(index++));
                deliveryscan.setDepartmentLink(new DepartmentLink(rs.getLong(index++)));
                // This replaces the distribution point link set from DS.DISTRIBUTIONPOINT_LINK_ID
                // earlier. The join makes both ids equal, and this instance is the one wired to
                // the department link on the next line.
                deliveryscan.setDistributionPointLink(new DistributionPointLink(rs.getLong(index++)));
                deliveryscan.getDistributionPointLink().setDepartmentLink(deliveryscan.getDepartmentLink());
                // The customer link is nested under the department link here. It is a separate
                // object from the scan-level customer link set from DS.CUSTOMER_LINK_ID, even
                // though the join makes the ids equal.
                deliveryscan.getDepartmentLink().setCustomerLink(new CustomerLink(rs.getLong(index++)));
                deliveryscan.getDepartmentLink().getCustomerLink().setCustomerNumber(rs.getLong(index++));
                deliveryScans.add(deliveryscan);
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return deliveryScans;
    }

}
