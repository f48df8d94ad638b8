package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {

  private IPDSizeDefinition pdSizeDefinition;


	/**
	 * Deletes or updates only the latest delivery scan of the item that has no packing note yet.
	 * An outScanNoDelivery of 0 deletes that scan; any other value is written to it with the
	 * current time and user.
	 */
	@Override
	public void deleteOrUpdateDeliveryScansFromRepairOrTreatmentScan(long uniqueitemID, int outScanNoDelivery, long uniqueItemBUID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try {
      // A buID of -1 means no business unit filter: both businessunit_id conditions are left out
      // of the SQL and no value is bound for them.
      long buID = -1;
      String sqlStatement = null;

      if (getSession().getCurrentBusinessUnit() != null) {
        buID = getSession().getCurrentBusinessUnit().getID();
      }

      // A positive business unit on the item overrides the session's current business unit.
      if (uniqueItemBUID > 0)
        buID = uniqueItemBUID;


      if (outScanNoDelivery == 0)
        sqlStatement = "DELETE FROM DELIVERYSCAN DS ";
      else
        sqlStatement = "UPDATE DELIVERYSCAN DS SET DS.OUTSCANNODELIVERY = ?, DS.TIMESTAMP = ?, DS.SYSTEMUSER_ID = ? ";

      // The subselect picks the highest scantimestamp among the item's unpacked scans. Rows that
      // share that timestamp but already have a packing note would also match the outer filter.
      sqlStatement += " where ds.uniqueitem_link_id = ? "
          + (buID < 0 ? "" : " and ds.businessunit_id = ? ")
          + "   and ds.scantimestamp =        (select max(d2.scantimestamp)\n"
          + "          from deliveryscan d2\n"
          + "         where d2.uniqueitem_link_id = ? "
          + (buID < 0 ? "" : " and d2.businessunit_id = ? ")
          + "           and d2.packingnote_id is null)";

      stmt = con.prepareStatement(sqlStatement);
      // Binding order must follow the placeholders: the update values first (only when updating),
      // then item and optional business unit for the outer query, then the same pair for the
      // subselect.
      int idx = 1;

      if (outScanNoDelivery != 0) {
        stmt.setInt(idx++, outScanNoDelivery);

        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

        stmt.setLong(idx++, this.getSysUserID());
      }

      stmt.setLong(idx++, uniqueitemID);

      if (buID >= 0)
        stmt.setLong(idx++, buID);

      stmt.setLong(idx++, uniqueitemID);

      if (buID >= 0)
        stmt.setLong(idx++, buID);

      stmt.executeUpdate();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }


  @Override
  public ArrayList getDeliveryScansPerWearerToInvoice(ArrayList deliveryNotes, long plantLanguageID, Customer cust) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList delScans = new ArrayList();

    try {
      if (deliveryNotes == null || deliveryNotes.size() <= 0) {
        return null;
      }

      Iterator itdel = deliveryNotes.iterator();
      // The IN list is built from the numeric packing note IDs, so its length grows with the
      // number of notes. For IDs 5 and 9 the clause reads "(5,9)".
      String inClause = "(";
      boolean first = true;
      PackingNote packNote = null;
      StringBuilder sb = new StringBuilder();

      while (itdel.hasNext()) {
        packNote = (PackingNote) itdel.next();

        if (first) {
          sb.append(packNote.getID());
          first = false;
        } else {
          sb.append("," + packNote.getID());
        }
      }

      inClause += sb + ")";

      String sqlStatement = "select A.PRODUCT_LINK_ID, A.SIZEDEFINITION_LINK_ID, A.FINISHINGMETHOD_ID, A.WEAREREMPLOYMENT_LINK_ID, ui.customerowned, SD.CODE, " + getCFsDescriptionSubSelect("A.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION") + ", count(*) " + "from DELIVERYSCAN A, uniqueitem ui, SIZEDEFINITION SD " + "WHERE A.CHARGEWASHING = 'Y' " + "AND A.Weareremployment_Link_Id is not null " + "AND a.uniqueitem_link_id = ui.uniqueitem_id " + "and A.SIZEDEFINITION_LINK_ID = SD.SIZEDEFINITION_ID " + "and A.PACKINGNOTE_ID in " + inClause + "group by A.PRODUCT_LINK_ID, A.SIZEDEFINITION_LINK_ID, A.FINISHINGMETHOD_ID, A.WEAREREMPLOYMENT_LINK_ID, ui.customerowned, SD.CODE ";
      stmt = con.prepareStatement(sqlStatement);
      // The only placeholder sits in the description subselect. It is bound to the customer's
      // language, not to plantLanguageID.
      stmt.setLong(1, cust.getLanguage().getID());
      rs = stmt.executeQuery();
      DeliveryScan ds = null;

      while (rs.next()) {
        ds = new DeliveryScan();
        ds.setProductLink(new ProductLink(rs.getLong(1)));
        ds.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(2)));
        ds.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
        ds.setWearerEmploymentLink(new WearerEmploymentLink(rs.getLong(4)));
        ds.setChargeWashing(rs.getString(5).equals("Y"));

        ds.getSizeDefinitionLink().setSizeDefinition(new SizeDefinition(ds.getSizeDefinitionLink().getID()));
        ds.getSizeDefinitionLink().getSizeDefinition().setCode(rs.getString(6));

        String sizeDesc = rs.getString(7);

        // When there is no description in the customer's language, the plant language description
        // is used instead.
        if (sizeDesc == null) {
          sizeDesc = pdSizeDefinition.getDescription(ds.getSizeDefinitionLink().getID(), plantLanguageID);
        }

        ds.getSizeDefinitionLink().getSizeDefinition().addDescription(new DescriptionObject('X', null, sizeDesc));
        // Column 8 is the count(*) of the group.
        ds.setTotalNumberOfPieces(rs.getInt(8));
        delScans.add(ds);
      }

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return delScans;
  }


  @Override
  public ArrayList getDeliveryScansForWorkOrder(long businessUnitID, long workOrderID, boolean firstRecord) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sqlStatement = "SELECT DS.PRODUCT_LINK_ID, DS.SIZEDEFINITION_LINK_ID, DS.FINISHINGMETHOD_ID, DS.UNIQUEITEM_LINK_ID, UI.CUSTOMEROWNED, DS.chargewashing, DS.FROMSTOCK, UI.STATUS_ID " + "FROM DELIVERYSCAN DS, UNIQUEITEM UI, UNIQUEITEMFIXEDINFO UIFI " + "where DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID " + "AND nvl(DS.PACKINGNOTE_ID, 0) = 0 " + "AND DS.BUSINESSUNIT_ID = ? " + "AND UI.UNIQUEITEM_ID = UIFI.UNIQUEITEM_ID " + "AND UIFI.ISSUEDBYWORKORDER_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, businessUnitID);
      stmt.setLong(2, workOrderID);
      ArrayList al = new ArrayList();

      rs = stmt.executeQuery();

      while (rs.next()) {
        DeliveryScan deliveryScan = new DeliveryScan();
        deliveryScan.setProductLink(new ProductLink(rs.getLong(1)));
        deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(2)));
        deliveryScan.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
        deliveryScan.setUniqueItemLink(new UniqueItemLink(rs.getLong(4)));
        deliveryScan.getUniqueItemLink().setCustomerOwned(rs.getString(5).equals("Y"));
        deliveryScan.setChargeWashing(rs.getString(6).equals("Y"));
        deliveryScan.setFromStock(rs.getString(7).equals("Y"));
        // Column 8 is UI.STATUS_ID, stored as the ID of the previous stay.
        deliveryScan.setPreviousStay(new Stay(rs.getLong(8)));
        al.add(deliveryScan);

        // The break comes after the add, so firstRecord still returns the first row.
        if (firstRecord) {
          break;
        }

      }

      return al;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return null;
  }


  @Override
  public void setDeliveryScansToProcess(long businessUnitID, long packingNoteID, long workOrderLineID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try {
      String sqlStatement1 = "UPDATE DELIVERYSCAN SET PACKINGNOTE_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? " + "WHERE BUSINESSUNIT_ID = ? " + "AND nvl(PACKINGNOTE_ID, 0) = 0 " + "AND UNIQUEITEM_LINK_ID in " + "(SELECT UIFI.UNIQUEITEM_ID FROM UNIQUEITEMFIXEDINFO UIFI " +
          "  WHERE UIFI.ISSUEDBYWORKORDER_ID = ? ) ";
      stmt = con.prepareStatement(sqlStatement1);

      stmt.setLong(1, packingNoteID);
      stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(3, this.getSysUserID());
      stmt.setLong(4, businessUnitID);
      stmt.setLong(5, workOrderLineID);
      stmt.executeUpdate();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }


  // Finds the scan in all that matches ds; without a route date the match keeps the later planned delivery date.
  private DeliveryScan getMatchDeliveryScan(ArrayList all, DeliveryScan ds, Date untilRouteDate, boolean perProduct) {
    Iterator it = all.iterator();
    DeliveryScan ds2 = null;


    while (it.hasNext()) {
      ds2 = (DeliveryScan) it.next();

      if (untilRouteDate != null) {
        if (ds2.getCustomerLink().getID() == ds.getCustomerLink().getID() && ds2.getDepartmentLink().getID() == ds.getDepartmentLink().getID() && ds2.getDistributionPointLink().getID() == ds.getDistributionPointLink().getID() && ds2.getDistributionPointLink().getDeliveryPoint().getID() == ds.getDistributionPointLink().getDeliveryPoint().getID()) {
          if ((perProduct && ds2.getProductLink().getID() == ds.getProductLink().getID()) || (!perProduct && ABSUtil.compareSQLDates(ds2.getCalculatedPlannedDeliveryDate(), ds.getCalculatedPlannedDeliveryDate()) == 0)) {
            return ds2;
          }
        }

      } else if (ds2.getCustomerLink().getID() == ds.getCustomerLink().getID() && ds2.getDepartmentLink().getID() == ds.getDepartmentLink().getID()

          && ds2.getDistributionPointLink().getDeliveryPoint().getID() == ds.getDistributionPointLink().getDeliveryPoint().getID() && ds2.getDistributionPointLink().getID() == ds.getDistributionPointLink().getID() && ((perProduct && ds2.getProductLink().getID() == ds.getProductLink().getID()) || (!perProduct))) {
        // This changes the scan found in all. It is flagged as having several planned dates and
        // keeps the later one: matching dates 3 March and 5 March leave 5 March.
        ds2.setMultipleCalculatedPlannedDeliveryDate(true);
        ds2.setCalculatedPlannedDeliveryDate(ABSUtil.compareSQLDates(ds2.getCalculatedPlannedDeliveryDate(), ds.getCalculatedPlannedDeliveryDate()) > 0 ? ds2.getCalculatedPlannedDeliveryDate() : ds.getCalculatedPlannedDeliveryDate());
        return ds2;

      }
    }

    return null;
  }


  @Override
  public ArrayList getOutstandingRecordsForRouteControl(long rcID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList result = new ArrayList();

    try {

      // "order by 1 desc, 2" sorts by route stop ID, then customer. In Oracle, DESC puts the null
      // route stops first.
      String sqlStatement = "select null, d.customer_link_id, d.deliverypoint_link_id, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id, d.weareremployment_link_id, d.distributionpoint_link_id, p.TYPEOFMERCHANDISE, r.route_id, d.businessunit_id, d.scantimestamp " + "  from DELIVERYSCAN D, Stop s, product p, route r, routecontrol rc  WHERE D.ROUTECONTROL_ID = ? " + "   AND nvl(d.packingnote_id, 0) = 0 " + "   and d.product_link_id = p.product_id " + "   and d.routecontrol_id = rc.routecontrol_id " + "   and rc.route_id = r.route_id " + "   and d.routecontrol_id = s.routecontrol_id " + "   and d.customer_link_id = s.customer_link_id " + "   and nvl(s.routestop_id, 0) = 0 " + "   and not exists " +
          " (select 1 " + "          from Stop s1, routestop rs " + "         where s1.routecontrol_id = d.routecontrol_id " + "           and s1.customer_link_id = d.customer_link_id " + "           and s1.routestop_id = rs.routestop_id " + "           and rs.customer_id = d.customer_link_id " + "           and (nvl(s1.deliverypoint_id, 0) = 0 or " + "               s1.deliverypoint_id = d.deliverypoint_link_id)) " + "union all select rs.routestop_id, d.customer_link_id, d.deliverypoint_link_id, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id, d.weareremployment_link_id, d.distributionpoint_link_id, p.TYPEOFMERCHANDISE, r.route_id, d.businessunit_id, d.scantimestamp " +
          "  from DELIVERYSCAN D, Stop s, routestop rs, product p, route r  " +
          "WHERE D.ROUTECONTROL_ID = ? " +
          "   AND nvl(d.packingnote_id, 0) = 0 " + "   and d.product_link_id = p.product_id " + "   and d.routecontrol_id = s.routecontrol_id " +
          "   and d.customer_link_id = s.customer_link_id " + "   and s.routestop_id = rs.routestop_id " + "   and rs.customer_id = d.customer_link_id " + "   and s.deliverypoint_id = d.deliverypoint_link_id " + "   and rs.route_id = r.route_id " +
          "union all select rs.routestop_id, d.customer_link_id, d.deliverypoint_link_id, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id, d.weareremployment_link_id, d.distributionpoint_link_id, p.TYPEOFMERCHANDISE, r.route_id, d.businessunit_id, d.scantimestamp " +
          "  from DELIVERYSCAN D, Stop s, routestop rs, product p, route r  " +
          "WHERE D.ROUTECONTROL_ID = ? " +
          "   AND nvl(d.packingnote_id, 0) = 0 " + "   and d.product_link_id = p.product_id " +
          "   and d.routecontrol_id = s.routecontrol_id " + "   and d.customer_link_id = s.customer_link_id " + "   and s.routestop_id = rs.routestop_id " + "   and rs.customer_id = d.customer_link_id " + "   and rs.route_id = r.route_id " + "   and nvl(rs.deliverypoint_id, 0) = 0 " + "   and not exists " +
          "(select 1 " + "          from stop s1, routestop rs1 " + "         where s1.routecontrol_id = d.routecontrol_id " + "           and s1.customer_link_id = d.customer_link_id " + "           and s1.routestop_id = rs1.routestop_id " + "           and rs1.customer_id = d.customer_link_id " + "           and rs1.deliverypoint_id is not null) " + "   and not exists (select 1 " + "          from stop s2 " + "         where s2.routecontrol_id = d.routecontrol_id " +
          "           and s2.customer_link_id = d.customer_link_id " + "           and nvl(s2.routestop_id, 0) = 0) " + "order by 1 desc, 2 " +
          "            ";


      stmt = con.prepareStatement(sqlStatement);
      int index = 1;

      // Each of the three union branches has its own route control placeholder, so the same ID is
      // bound three times.
      stmt.setLong(index++, rcID);
      stmt.setLong(index++, rcID);
      stmt.setLong(index++, rcID);



      rs = stmt.executeQuery();
      long id = -1;

      while (rs.next()) {
        DeliveryScan ds = new DeliveryScan();
        id = rs.getLong(1);

        // wasNull tells a missing route stop apart from ID 0, which getLong would also return for
        // null.
        if (rs.wasNull()) {
          ds.setRouteStop(null);
        } else {
          ds.setRouteStop(new RouteStop(id));
        }

        ds.setCustomerLink(new CustomerLink(rs.getLong(2)));
        ds.setDeliveryPointLink(new DeliveryPointLink(rs.getLong(3)));
        ds.setProductLink(new ProductLink(rs.getLong(4)));
        ds.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(5)));
        ds.setFinishingMethod(new FinishingMethod(rs.getLong(6)));
        ds.setUniqueItemLink(new UniqueItemLink(rs.getLong(7)));
        ds.setWearerEmploymentLink(new WearerEmploymentLink(rs.getLong(8)));
        ds.setDistributionPointLink(new DistributionPointLink(rs.getLong(9)));
        ds.getProductLink().setProduct(new Product(ds.getProductLink().getID()));
        ds.getProductLink().getProduct().setTypeOfMerchandise(rs.getInt(10));
        ds.setRouteControl(new RouteControl(rcID));
        ds.getRouteControl().setRoute(new Route(rs.getLong(11)));
        ds.setBusinessUnit(new BusinessUnit(rs.getLong(12)));
        ds.setScanTimeStamp(rs.getTimestamp(13));
        result.add(ds);
      }

      return result;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return result;
  }


  @Override
  public void updateRouteControlOnly(DeliveryScan ds) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try {
      String sqlStatement1 = "UPDATE DELIVERYSCAN SET routecontrol_id = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? " + "WHERE BUSINESSUNIT_ID = ? " + "AND UNIQUEITEM_LINK_ID = ? " + "AND scantimestamp = ? ";
      stmt = con.prepareStatement(sqlStatement1);

      if (ds.getRouteControl() == null) {
        // NUMERIC is used for the null so the driver gets the type of the routecontrol_id column.
        stmt.setNull(1, Types.NUMERIC);
      } else {
        stmt.setLong(1, ds.getRouteControl().getID());
      }

      stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(3, getSysUserID());
      stmt.setLong(4, ds.getBusinessUnit().getID());
      stmt.setLong(5, ds.getUniqueItemLink().getID());
      stmt.setTimestamp(6, ds.getScanTimeStamp());
      stmt.executeUpdate();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

}
