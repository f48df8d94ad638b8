package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseRequest;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> 
                implements IPDWorkOrderLine {
  /**
   * Finds work order lines that could be linked to the purchase order line: same product, size and
   * processing stockroom as the purchase order line, delivered from source 2, and not already
   * linked to it directly or through WORKORDERLINEPURCHORDLINE. With getWorkOrderEmblem, emblem
   * lines linked to the purchase order line also match.
   */
  private ArrayList<WorkOrderLine> getPurchaseWorkOrderLinesNotLinked(long purchaseOrderLineID, boolean onlyDirectIssue, 
                                                                      boolean getWorkOrderEmblem, 
                                                                      SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<WorkOrderLine> al = new ArrayList<>();
        WorkOrderLine line;
        int i;
        long id;
        try {
            // The first placeholder in the statement is the language inside the status description
            // subselect, so the language ID has to be bound before any of the ID parameters.
            String sqlStatement = "select distinct a.workorder_id, b.workorderline_id, a.workordernumber,c.name,c.customernumber," + "d.wearername,d.wearernumber,b.quantityordered, b.quantitycancelled, " + "b.quantityfilled, b.systemuser_id, b.timestamp,a.requestdate, " + "a.referencenumber , a.neededdate, " + PDPOChild.getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS") + " , a.origin, b.requestedgrade_id,(select q.code from qualitygrade q where q.qualitygrade_id = b.requestedgrade_id)  ," + "b.purchaseorderline_id ";

            sqlStatement+=" , a.deliverFrom, a.approvaluser_id, " + "systemuser.username, systemuser.fullname, " + "a.approvaltimestamp " + " from workorder a " + "left outer join systemuser on a.approvaluser_id = systemuser.systemuser_id " + "left outer join customer c on a.customer_link_id = c.customer_id " + "left outer join weareremployment_link d on a.weareremployment_link_id = d.weareremployment_link_id" + ",workorderline b ";
            // Nested join: the ON clause for "e" follows the inner join to wolepol, so wolepol is
            // joined to e before e is joined to b. The three appends must stay in this order.
            if (getWorkOrderEmblem) {
                sqlStatement += " left outer join  workorderlineemblem e ";
                sqlStatement += " left outer join  workorderlineemblempoline wolepol on wolepol.workorderlineemblem_id = e.workorderlineemblem_id ";
                sqlStatement+=" on e.workorderline_id = b.workorderline_id ";
            } 
            // The inline view returns at most one row, the given purchase order line with its
            // header's stockroom. Its product, size and stockroom are the values that candidate
            // lines are compared with.
            sqlStatement+= " ," + "(select pol.purchaseorderheader_id, " + "         pol.purchaseorderline_id, " + "         poh.stockroom_id, " + "         pol.product_link_id, " + "         pol.sizedefinition_link_id " + "    from purchaseorderline pol, purchaseorderheader poh " + "   where poh.purchaseorderheader_id = pol.purchaseorderheader_id " + "     and pol.purchaseorderline_id = ? ) POL_LINK "; 
            sqlStatement+= " where (a.workorder_id = b.workorder_id) "; 
            // nvl turns a missing direct link into 0, so unlinked lines pass the != test. The same
            // ID is bound here, in the not-exists check and in the inline view.
            sqlStatement+= " and ( " + "(   b.product_link_id=POL_LINK.product_link_id " + "   and b.sizedefinition_link_id = POL_LINK.sizedefinition_link_id " + "   and a.deliverfrom = ? " + "   and a.processingstockroom_id = POL_LINK.stockroom_id " + " ) " + " \tand nvl ( b.purchaseorderline_id , 0 ) != ? " + " \tand not exists (select 1 from workorderlinepurchordline wolpol where wolpol.workorderline_id = b.workorderline_id and wolpol.purchaseorderline_id = ?) ";
            // These ORs sit inside the outer parentheses, so emblem matches are not held to the
            // product, size and stockroom conditions.
            if (getWorkOrderEmblem) {
                sqlStatement+= " or (e.purchaseorderline_id = ?) or (wolepol.purchaseorderline_id = ?) ";
            }
            sqlStatement+= ")";
            if (onlyDirectIssue) {
                sqlStatement+= " and (a.deliverfrom = ?) ";
            }
            // Caller criteria are ANDed after the fixed conditions. doBindVariables binds their
            // values starting at the next free position i.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // Bind order follows placeholder order in the text: language, inline view ID,
            // deliverfrom 2, nvl ID, not-exists ID, then the optional emblem IDs and the
            // deliverfrom 1 of onlyDirectIssue.
            i = 1;
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            stmt.setLong(i++, purchaseOrderLineID);
            stmt.setLong(i++, 2);
            stmt.setLong(i++, purchaseOrderLineID);
            stmt.setLong(i++, purchaseOrderLineID);
            if (getWorkOrderEmblem) {
                stmt.setLong(i++, purchaseOrderLineID);
                stmt.setLong(i++, purchaseOrderLineID);
            } 
            if (onlyDirectIssue) {
                stmt.setLong(i++, 1);
            } 
            if (sqlWhere != null) {
                doBindVariables(i, stmt, sc);
            } 
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Column positions follow the select list. Adding or moving a column means
                // shifting every later index.
                line = new WorkOrderLine(rs.getLong(2));
                line.setWorkOrder(new WorkOrder(rs.getLong(1)));
                int index = 3;
                line.getWorkOrder().setWorkOrderNumber(rs.getLong(index++));
                line.getWorkOrder().setCustomer(new Customer());
                line.getWorkOrder().getCustomer().setName(rs.getString(index++));
                line.getWorkOrder().getCustomer().setNumber(rs.getLong(index++));
                line.getWorkOrder().setWearerEmployment(new WearerEmployment());
                line.getWorkOrder().getWearerEmployment().setWearer(new Wearer());
                line.getWorkOrder().getWearerEmployment().getWearer().setFirstName(rs.getString(index++));
                line.getWorkOrder().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(index++));
                line.setQuantityOrdered(rs.getInt(index++));
                line.setQuantityCancelled(rs.getInt(index++));
                line.setQuantityFilled(rs.getInt(index++));
                line.setSystemUserID(rs.getLong(index++));
                line.setTimestamp(rs.getTimestamp(index++));
                line.getWorkOrder().setRequestDate(rs.getDate(index++));
                line.getWorkOrder().setReferenceNumber(rs.getString(index++));
                line.getWorkOrder().setNeededDate(rs.getDate(index++));
                line.getWorkOrder().setStatus(new Status());
                line.getWorkOrder().getStatus().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
                line.getWorkOrder().setOrigin(rs.getInt(index++));
                line.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
                line.getRequestedGrade().setCode(rs.getString(index++));
                long polId = rs.getLong(index++);
                line.setPurchaseOrderLine(new PurchaseOrderLine(polId));
                line.getWorkOrder().setDeliverFrom(rs.getInt(index++));
                // The purchase request is built from the purchase order line ID that was passed
                // in, not from a result column.
                line.setPurchaseRequestID(new PurchaseRequest(purchaseOrderLineID));
                id = rs.getLong(index++);
                // getLong returns 0 for SQL NULL, so wasNull tells a missing approver apart from
                // ID 0. Without an approver, the two name columns are skipped to keep later
                // indexes aligned.
                if (!rs.wasNull()) {
                    line.getWorkOrder().setApprovalUser(new SysUserProfile(id));
                    line.getWorkOrder().getApprovalUser().setName(rs.getString(index++));
                    line.getWorkOrder().getApprovalUser().setFullName(rs.getString(index++));
                } else {
                    index++;
                    index++;
                } 
                line.getWorkOrder().setApprovalTimestamp(rs.getTimestamp(index++));
                al.add(line);
            } 
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        } 
        return al;
    } 
    
  
    /**
     * showWorkorders selects the set: 1 linked lines, 2 candidates not yet linked, 3 all. Any
     * other value returns null rather than an empty list.
     */
    @Override
  public ArrayList<WorkOrderLine> getPurchaseWorkOrderLines(long purchaseOrderLineID, boolean onlyDirectIssue,                                                             
                                                            boolean getWorkOrderEmblem, int showWorkorders, 
                                                            SelectionCriteria sc) throws ServerArchipelException {
                                                                            
        if(showWorkorders == 1) {
            return getPurchaseWorkOrderLinesLinked(purchaseOrderLineID, onlyDirectIssue, getWorkOrderEmblem, sc);    
        } else if ( showWorkorders == 2) {
            return getPurchaseWorkOrderLinesNotLinked(purchaseOrderLineID, onlyDirectIssue, getWorkOrderEmblem, sc);            
        } else if (showWorkorders == 3) {
            return getPurchaseWorkOrderLinesAll(purchaseOrderLineID, onlyDirectIssue, getWorkOrderEmblem, sc);
        } else {
            return null;
        }        
  } // getPurchaseWorkOrderLines(...)


  /**
   * Returns the lines of one work order that are tied to any line of the given purchase order
   * header, either directly or through WORKORDERLINEPURCHORDLINE. The join to product and size
   * definition drops lines without them.
   */
  @Override
  public ArrayList getPurchaseWorkOrderLines(long purchaseOrderHeaderID, 
                                             long workOrderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        WorkOrderLine line;
        int i, index;
        long id;
        String description = null;
        try {
            // Three description subselects (status, product, size definition) each take a language
            // placeholder, and they appear before the header and work order IDs.
            String sqlStatement = "select distinct a.workorder_id, b.workorderline_id, a.workordernumber, c.name, c.customernumber," + "d.wearername,d.wearernumber,b.quantityordered, b.quantitycancelled, " + "b.quantityfilled, b.systemuser_id, b.timestamp,a.requestdate, " + "a.referencenumber , a.neededdate, " + PDPOChild.getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS") + " , a.origin, b.requestedgrade_id, (select q.code from qualitygrade q where q.qualitygrade_id = b.requestedgrade_id)  " + ",b.purchaseorderline_id, wolpol.purchaseorderline_id  " + ", a.deliverFrom, " + "a.approvaluser_id, systemuser.username, " + "systemuser.fullname, a.approvaltimestamp " + ", B.PRODUCT_LINK_ID, PRD.CODE, " + getCFsDescriptionSubSelect("B.PRODUCT_LINK_ID", "PRODUCT") + ",  B.SIZEDEFINITION_LINK_ID, SDEF.CODE, " + getCFsDescriptionSubSelect("B.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION") + " from workorder a " + "left outer join systemuser on a.approvaluser_id = systemuser.systemuser_id " + "left outer join customer c on a.customer_link_id = c.customer_id " + "left outer join weareremployment_link d on a.weareremployment_link_id = d.weareremployment_link_id" + ",workorderline b " + " join product prd on b.product_link_id=prd.product_id " + "\t\t\t\t\t\t\t\t\tjoin SIZEDEFINITION SDEF on B.SIZEDEFINITION_LINK_ID = SDEF.SIZEDEFINITION_ID " + "left outer join workorderlinepurchordline wolpol on b.workorderline_id = wolpol.workorderline_id " + " ," +    " purchaseorderline pol " +    " ," +   " purchaseorderheader poh " +    " where a.workorder_id = b.workorder_id " +    " and poh.purchaseorderheader_id = pol.purchaseorderheader_id " +    " and (b.purchaseorderline_id = pol.purchaseorderline_id or wolpol.purchaseorderline_id = pol.purchaseorderline_id) " +    " and poh.purchaseorderheader_id = ? " + " and a.workorder_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            i = 1;
            // One language bind for each description subselect, in select-list order.
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            stmt.setLong(i++, purchaseOrderHeaderID);
            stmt.setLong(i++, workOrderID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                line = new WorkOrderLine(rs.getLong(2));
                line.setWorkOrder(new WorkOrder(rs.getLong(1)));
                index = 3;
                line.getWorkOrder().setWorkOrderNumber(rs.getLong(index++));
                line.getWorkOrder().setCustomer(new Customer());
                line.getWorkOrder().getCustomer().setName(rs.getString(index++));
                line.getWorkOrder().getCustomer().setNumber(rs.getLong(index++));
                line.getWorkOrder().setWearerEmployment(new WearerEmployment());
                line.getWorkOrder().getWearerEmployment().setWearer(new Wearer());
                line.getWorkOrder().getWearerEmployment().getWearer().setFirstName(rs.getString(index++));
                line.getWorkOrder().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(index++));
                line.setQuantityOrdered(rs.getInt(index++));
                line.setQuantityCancelled(rs.getInt(index++));
                line.setQuantityFilled(rs.getInt(index++));
                line.setSystemUserID(rs.getLong(index++));
                line.setTimestamp(rs.getTimestamp(index++));
                line.getWorkOrder().setRequestDate(rs.getDate(index++));
                line.getWorkOrder().setReferenceNumber(rs.getString(index++));
                line.getWorkOrder().setNeededDate(rs.getDate(index++));
                line.getWorkOrder().setStatus(new Status());
                line.getWorkOrder().getStatus().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
                line.getWorkOrder().setOrigin(rs.getInt(index++));
                line.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
                line.getRequestedGrade().setCode(rs.getString(index++));
                // A direct link of NULL reads as ID 0 here and is replaced by the
                // WORKORDERLINEPURCHORDLINE column. When the direct link exists, that column is
                // skipped.
                line.setPurchaseOrderLine(new PurchaseOrderLine(rs.getLong(index++)));
                // Fall back to the purchase order line linked through WORKORDERLINEPURCHORDLINE
                if (rs.wasNull()) line.setPurchaseOrderLine(new PurchaseOrderLine(rs.getLong(index++))); else
                    index++;
                line.getWorkOrder().setDeliverFrom(rs.getInt(index++));
                id = rs.getLong(index++);
                // Without an approver, the username and fullname columns are skipped so the
                // product columns stay at their expected positions.
                if (!rs.wasNull()) {
                    line.getWorkOrder().setApprovalUser(new SysUserProfile(id));
                    line.getWorkOrder().getApprovalUser().setName(rs.getString(index++));
                    line.getWorkOrder().getApprovalUser().setFullName(rs.getString(index++));
                } else {
                    index++;
                    index++;
                } 
                line.getWorkOrder().setApprovalTimestamp(rs.getTimestamp(index++));
                line.setProduct(new Product(rs.getLong(index++)));
                line.getProduct().setCode(rs.getString(index++));
                // A null description from the subselect falls back to a lookup by ID, language and
                // locale.
                description = rs.getString(index++);
                if (description == null) description = DescriptionObjectPDHelper.getDescription("PRODUCT", line.getProduct().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                line.getProduct().addDescription(new DescriptionObject('X', null, description));
                line.getProduct().setABCCode(description);
                line.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                line.getSizeDefinition().setCode(rs.getString(index++));
                description = rs.getString(index++);
                if (description == null) description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", line.getSizeDefinition().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                line.getSizeDefinition().addDescription(new DescriptionObject('X', null, description));
                al.add(line);
            } // while...
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
  } // getPurchaseWorkOrderLines(...)
  
  
  /**
   * Sets the expected date on open customer work order lines tied to the purchase order line.
   * Lines count as open while ordered > filled + cancelled, so 10 ordered, 6 filled and 3
   * cancelled leaves the line open. Work orders in the "40" or "30" status, or with origin 8, 9 or
   * 12, are left alone.
   */
  @Override
  public void updateExpectedDate(long purchaseOrderLineID, Date date, int ssUpdateEddOnConfirmPO) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index;
        boolean checkWoDeliverFrom = false;
        try {
            // Modes 2 and 3 add a deliverfrom filter: mode 2 matches 2 and mode 3 matches 1. Other
            // values update regardless of delivery source.
            checkWoDeliverFrom = ssUpdateEddOnConfirmPO == 2 || ssUpdateEddOnConfirmPO == 3;
            // The second branch only takes lines with no direct purchase order line. A line linked
            // both ways is therefore reached only through the first branch.
            String sqlStatement = " UPDATE WORKORDERLINE " + "   SET EXPECTEDDATE                = ?, " + "       WORKORDERLINE.TIMESTAMP     = ?, " + "       WORKORDERLINE.SYSTEMUSER_ID = ? " + " WHERE WORKORDERLINE.WORKORDERLINE_ID IN (" + "SELECT WOL.WORKORDERLINE_ID \n" + "  FROM WORKORDERLINE WOL \n" + "  JOIN WORKORDER WO \n" + "    ON WO.WORKORDER_ID = WOL.WORKORDER_ID \n" + " WHERE WOL.PURCHASEORDERLINE_ID = ? \n" + "   AND WO.CUSTOMER_LINK_ID IS NOT NULL \n" + "   AND WOL.QUANTITYORDERED > (WOL.QUANTITYFILLED + WOL.QUANTITYCANCELLED) \n" + (checkWoDeliverFrom ? "           AND WO.DELIVERFROM = ? " : "") + "   AND WO.STATUS_ID NOT IN (?, ?) \n" + "   AND WO.ORIGIN NOT IN (?, ?, ?) \n" + "UNION ALL \n" + "SELECT WOL.WORKORDERLINE_ID \n" + "  FROM WORKORDERLINEPURCHORDLINE WOLPOL \n" + "  JOIN WORKORDERLINE WOL \n" + "    ON WOL.WORKORDERLINE_ID = WOLPOL.WORKORDERLINE_ID \n" + "  JOIN WORKORDER WO \n" + "    ON WO.WORKORDER_ID = WOL.WORKORDER_ID \n" + " WHERE WOLPOL.PURCHASEORDERLINE_ID = ? \n" + "   AND WOL.PURCHASEORDERLINE_ID IS NULL \n" + "   AND WOL.QUANTITYORDERED > (WOL.QUANTITYFILLED + WOL.QUANTITYCANCELLED) \n" + "   AND WO.CUSTOMER_LINK_ID IS NOT NULL \n" + (checkWoDeliverFrom ? "           AND WO.DELIVERFROM = ? " : "") + "   AND WO.STATUS_ID NOT IN (?, ?) \n" + "   AND WO.ORIGIN NOT IN (?, ?, ?))";

            stmt = con.prepareStatement(sqlStatement);
            index = 1;
            stmt.setDate(index++, date);
            // Timestamp and user mark every updated line with the same audit values.
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            // The same parameters are bound for both parts of the UNION ALL
            for (int i = 0; i < 2; i++) { 
                stmt.setLong(index++, purchaseOrderLineID);
                if (checkWoDeliverFrom) {
                    if (ssUpdateEddOnConfirmPO == 2) {
                        stmt.setLong(index++, 2);
                    } else if (ssUpdateEddOnConfirmPO == 3) {
                        stmt.setLong(index++, 1);    
                    }
                }
                // Status IDs are resolved per call from the codes "40" and "30", and both branches
                // bind the same values.
                stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "40", getSession().getLocale()));
                stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));
                stmt.setInt(index++, 8);
                stmt.setInt(index++, 9);
                stmt.setInt(index++, 12);
            }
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
  } // updateExpectedDate(...)


  /**
   * Sets the expected date on every line of the work order, whatever its quantities or status.
   * TIMESTAMP and SYSTEMUSER_ID are left unchanged here.
   */
  @Override
  public void updateExpectedDateForWorkOrder(long workOrderID, Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "UPDATE WORKORDERLINE SET EXPECTEDDATE = ? WHERE WORKORDERLINE.WORKORDER_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, date);
            stmt.setLong(2, workOrderID);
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
  } // updateExpectedDateForWorkOrder(...)
} // PDWorkOrderLine
