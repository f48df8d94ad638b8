package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine
        extends PDPOChild<WorkOrderLine>
        implements IPDWorkOrderLine {

    @Override
    public ArrayList<WorkOrderLine> getCollectionWithWOInfo(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<WorkOrderLine> al = null;
        try {
            boolean includeEmblems = false;
            long requestID = -1;
            if (sc != null) {
                // A condition on "includeEmblems" switches on the emblem mode; its value must be a
                // Long, or the cast throws.
                SelectionCriteria.ConditionObject co = sc.getConditionForField("includeEmblems");
                if (co != null) {
                    requestID = ((Long) co.value).longValue();
                    // The marker condition is taken out before the WHERE text is built, so it
                    // never becomes a column filter and only its value, a purchase request ID, is
                    // kept for binding.
                    sc.removeCondition(co);
                    includeEmblems = true;
                }
            }
            String sqlWhere = getSQLWhere(sc);

            String sqlStatement =
                    "SELECT WORKORDERLINE.WORKORDERLINE_ID, WORKORDERLINE.QUANTITYORDERED qty, "
                            + "        WO.WORKORDER_ID, WO.NEEDEDDATE, WO.WORKORDERNUMBER, WO.DELIVERFROM, "
                            + "        WO.WEAREREMPLOYMENT_LINK_ID, WO.CUSTOMER_LINK_ID, STATUS.STATUS_ID, "
                            + "        C.CUSTOMERNUMBER, C.NAME, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME, "
                            + "        STATUS.CODE, STATUS_DESC.DESCRIPTION, WO.ORIGIN, WORKORDERLINE.QUANTITYCANCELLED, "
                            + "        ORDERPRIORITY.ORDERPRIORITY_ID,"
                            + "\n       ORDERPRIORITY.SEQUENCENUMBER," + "\n       ORDERPRIORITY.PRIORITYCODE,"
                            + "\n       ORDERPRIORITY_DESC.DESCRIPTION," + "\n       ORDERPRIORITY.PRIORITYCOLOR,"
                            + "\n       WO.EXECUTEDBY," + "\n       WO.ALLOWPHASEDELIVERY," + "\n       WORKORDERLINE.DEFAULTSUPPLIER_ID,"
                            + "\n       WO.BUSINESSUNIT_ID," + "\n       (SELECT BU.CODE FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID)"
                            + " FROM WORKORDERLINE   "
                            + (includeEmblems ? " left outer join workorderlinepurchreq wolpr "
                                    + "on wolpr.workorderline_id = WORKORDERLINE.WORKORDERLINE_ID " : "")
                            + "     , WORKORDER WO " + "left outer join CUSTOMER C on WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID "
                            + "                  left outer join (WEAREREMPLOYMENT WE left outer join WEARER W "
                            + "                                    on WE.WEARER_ID = W.WEARER_ID) "
                            + "                        on WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID, "
                            + "     STATUS " + getCFsDescription("STATUS.STATUS_ID", "STATUS",
                    getSession().getCurrentLanguage().getID()) + "   , ORDERPRIORITY "
                            + getCFsDescription("ORDERPRIORITY.ORDERPRIORITY_ID", "ORDERPRIORITY",
                    getSession().getCurrentLanguage().getID()) + (includeEmblems ? "   , PURCHASEREQUEST PR " : "")
                            + "WHERE WO.STATUS_ID = STATUS.STATUS_ID AND "
                            + "       WO.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID AND"
                            + "       WO.ORDERPRIORITY_ID = ORDERPRIORITY.ORDERPRIORITY_ID AND"
                            + "       ORDERPRIORITY.ORDERTYPE = ? AND" + "       (W.CUSTOMER_ID = C.CUSTOMER_ID OR W.CUSTOMER_ID IS NULL) ";

            if (includeEmblems) {
                sqlStatement +=
                        "      AND WO.PROCESSINGSTOCKROOM_ID = PR.STOCKROOM_ID"
                                + "       AND WORKORDERLINE.PRODUCT_LINK_ID = PR.PRODUCT_ID"
                                + "       AND WORKORDERLINE.SIZEDEFINITION_LINK_ID = PR.SIZEDEFINITION_ID"
                                // consider purchreq link from light-emblems (WORKORDERLINEPURCHREQ) only if the
                                // WORKORDERLINE link does not exist
                                + "       AND NVL(WORKORDERLINE.PURCHASEREQUEST_ID, WOLPR.PURCHASEREQUEST_ID) = PR.PURCHASEREQUEST_ID"
                                + "       AND PR.PURCHASEREQUEST_ID = ? ";
            }

            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            if (includeEmblems) {
                // The second branch adds one row per work order line emblem tied to the same
                // purchase request. Its column list must match the first branch in count and
                // order, because both are read by the same position-based loop below.
                sqlStatement += "UNION ALL "
                        + "SELECT WORKORDERLINE.WORKORDERLINE_ID, WOLE.QTYREQUESTED qty, "
                        + "        WO.WORKORDER_ID, WO.NEEDEDDATE, WO.WORKORDERNUMBER, WO.DELIVERFROM, "
                        + "        WO.WEAREREMPLOYMENT_LINK_ID, WO.CUSTOMER_LINK_ID, STATUS.STATUS_ID, "
                        + "        C.CUSTOMERNUMBER, C.NAME, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME, "
                        + "        STATUS.CODE, STATUS_DESC.DESCRIPTION, WO.ORIGIN, WORKORDERLINE.QUANTITYCANCELLED,"
                        + "\n       ORDERPRIORITY.ORDERPRIORITY_ID,"
                        + "\n       ORDERPRIORITY.SEQUENCENUMBER,"
                        + "\n       ORDERPRIORITY.PRIORITYCODE,"
                        + "\n       ORDERPRIORITY_DESC.DESCRIPTION,"
                        + "\n       ORDERPRIORITY.PRIORITYCOLOR,"
                        + "\n       WO.EXECUTEDBY,"
                        + "\n       WO.ALLOWPHASEDELIVERY,"
                        + "\n       WORKORDERLINE.DEFAULTSUPPLIER_ID,"
                        + "\n       WO.BUSINESSUNIT_ID,"
                        + "\n       (SELECT BU.CODE FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID) "
                        + " FROM WORKORDERLINE "
                        +
                        // this is only for emblem customized on product
                        "    LEFT OUTER JOIN EMBLEMTEMPLATE ET ON WORKORDERLINE.EMBLEMTEMPLATE_ID = ET.EMBLEMTEMPLATE_ID "
                        + "   JOIN EMBLEMTEMPLATELINE ETL ON ET.EMBLEMTEMPLATE_ID = ETL.EMBLEMTEMPLATE_ID "
                        + "    , WORKORDERLINEEMBLEM WOLE "
                        + "left outer join workorderlineembpurchreq wolepr "
                        + "on wolepr.workorderlineemblem_id = WOLE.WORKORDERLINEEMBLEM_ID "
                        + "    , WORKORDER WO "
                        + "left outer join CUSTOMER C on WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID "
                        + "                  left outer join (WEAREREMPLOYMENT WE left outer join WEARER W "
                        + "                                    on WE.WEARER_ID = W.WEARER_ID) "
                        + "                        on WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID, "
                        + "      STATUS " + getCFsDescription("STATUS.STATUS_ID", "STATUS",
                        getSession().getCurrentLanguage().getID()) + "   , ORDERPRIORITY "
                        + getCFsDescription("ORDERPRIORITY.ORDERPRIORITY_ID", "ORDERPRIORITY",
                        getSession().getCurrentLanguage().getID()) + "   , PURCHASEREQUEST PR "
                        + "WHERE WO.STATUS_ID = STATUS.STATUS_ID AND "
                        + "       WO.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID AND"
                        + "       WORKORDERLINE.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID AND"
                        + "       NVL(WOLE.PURCHASEREQUEST_ID, WOLEPR.PURCHASEREQUEST_ID) = PR.PURCHASEREQUEST_ID AND "
                        + "\t\t\t WO.ORDERPRIORITY_ID = ORDERPRIORITY.ORDERPRIORITY_ID AND"
                        + "       ORDERPRIORITY.ORDERTYPE = ?" + "    AND WO.PROCESSINGSTOCKROOM_ID = PR.STOCKROOM_ID"
                        + "    AND (W.CUSTOMER_ID = C.CUSTOMER_ID OR W.CUSTOMER_ID IS NULL)"
                        + "    AND NVL(ETL.PRODUCT_ID, WOLE.PRODUCT_ID) = PR.PRODUCT_ID"
                        + "    AND NVL(ETL.SIZEDEFINITION_ID, WOLE.SIZEDEFINITION_ID) = PR.SIZEDEFINITION_ID"
                        +
                        // filter the customized ones by the chosen template line
                        "    AND (WOLE.EMBLEMTEMPLATELINE_ID IS NULL OR WOLE.EMBLEMTEMPLATELINE_ID = ETL.EMBLEMTEMPLATELINE_ID)"
                        + "    AND (ET.CUSTOMER_ID = C.CUSTOMER_ID OR WORKORDERLINE.EMBLEMTEMPLATE_ID IS NULL)"
                        + "    AND PR.PURCHASEREQUEST_ID = ? ";
                if (sqlWhere != null) {
                    sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
                }
            }

            stmt = con.prepareStatement(sqlStatement);
            // Bind order follows the placeholder order in the text: the order type, then the
            // request ID in emblem mode, then the caller's conditions, repeated for the second
            // branch.
            int idx = 1;
            if (includeEmblems) {
                stmt.setInt(idx++, OrderPriority.OrderType.WORKORDER.getValue());
                stmt.setLong(idx++, requestID);
                if (sqlWhere != null) {
                    doBindVariables(idx, stmt, sc);
                }
                // Each branch repeats the same condition text, so the caller's bind values are set
                // twice; the second set starts this many slots later, after the order type and
                // request ID of the second branch.
                idx += sc.getNoOfConditionsUsedToBindVariables();
                stmt.setInt(idx++, OrderPriority.OrderType.WORKORDER.getValue());
                stmt.setLong(idx++, requestID);
                if (sqlWhere != null) {
                    doBindVariables(idx, stmt, sc);
                }
            } else {
                stmt.setInt(idx++, OrderPriority.OrderType.WORKORDER.getValue());
                if (sqlWhere != null) {
                    doBindVariables(idx, stmt, sc);
                }
            }
            rs = stmt.executeQuery();
            // The fetch size is only a capacity hint; the list still grows as rows are read.
            al = new ArrayList<>(rs.getFetchSize());
            while (rs.next()) {
                // Columns are read strictly by position, so every step of idx must match the
                // select list; one missing increment shifts every later field.
                idx = 1;
                WorkOrderLine wol = new WorkOrderLine(rs.getLong(idx++));
                wol.setQuantityOrdered(rs.getInt(idx++));
                wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
                wol.getWorkOrder().setNeededDate(rs.getDate(idx++));
                wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
                wol.getWorkOrder().setDeliverFrom(rs.getLong(idx++));
                wol.getWorkOrder().setWearerEmployment(new WearerEmployment(rs.getLong(idx++)));
                // A null link makes getLong return 0, so the placeholder object is replaced with
                // null; the customer and wearer blocks below depend on this null to decide whether
                // to read or skip.
                if (rs.wasNull()) {
                    wol.getWorkOrder().setWearerEmployment(null);
                }
                wol.getWorkOrder().setCustomer(new Customer(rs.getLong(idx++)));
                if (rs.wasNull()) {
                    wol.getWorkOrder().setCustomer(null);
                }
                wol.getWorkOrder().setStatus(new Status(rs.getLong(idx++)));
                if (wol.getWorkOrder().getCustomer() != null) {
                    wol.getWorkOrder().getCustomer().setNumber(rs.getLong(idx++));
                    wol.getWorkOrder().getCustomer().setName(rs.getString(idx++));
                } else {
                    // Number and name are skipped without reading, keeping idx aligned with the
                    // select list.
                    idx++;
                    idx++; // skip if no customer
                }
                if (wol.getWorkOrder().getWearerEmployment() != null) {
                    wol.getWorkOrder().getWearerEmployment().setWearer(new Wearer(rs.getLong(idx++)));
                    wol.getWorkOrder().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(idx++));
                    wol.getWorkOrder().getWearerEmployment().getWearer().setFullName(rs.getString(idx++));
                } else {
                    // Wearer ID, number and full name are skipped together, matching the three
                    // wearer columns.
                    idx++;
                    idx++;
                    idx++; // skip if no wearer employment
                }
                wol.getWorkOrder().getStatus().setCode(rs.getString(idx++));
                wol.getWorkOrder().getStatus().addDescription(
                        new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
                wol.getWorkOrder().setOrigin(rs.getInt(idx++));
                wol.setQuantityCancelled(rs.getInt(idx++));
                wol.getWorkOrder().setOrderPriority(new OrderPriority(rs.getLong(idx++)));
                wol.getWorkOrder().getOrderPriority().setSequenceNumber(rs.getShort(idx++));
                wol.getWorkOrder().getOrderPriority().setPriorityCode(rs.getString(idx++));
                wol.getWorkOrder().getOrderPriority().addDescription(
                        new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
                wol.getWorkOrder().getOrderPriority().setPriorityColor(rs.getString(idx++));
                wol.getWorkOrder().setExecutedBy(rs.getInt(idx++));
                // A null ALLOWPHASEDELIVERY value would throw a NullPointerException here; only
                // the exact value "Y" counts as true.
                wol.getWorkOrder().setAllowPhasedDelivery(rs.getString(idx++).equals("Y"));
                // getInt returns 0 for a null column, so wasNull, checked right after, decides
                // whether a supplier exists.
                int supplier_id = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    Supplier supplier = new Supplier(supplier_id);
                    try {
                        // A supplier ID with no row found leaves the default supplier unset
                        // instead of failing the whole list.
                        genericLoadInfo(supplier);
                        wol.setDefaultSupplier(supplier);
                    } catch (NoDataFoundException e) {
                        // ignore
                    }
                }
                // Java evaluates arguments left to right, so the ID is read before the business
                // unit code from the scalar subquery.
                wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++), rs.getString(idx++)));

                al.add(wol);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            // On an SQL error the list read so far is returned, or null if the failure came before
            // the query ran, once the handler has run.
            return al;
        } finally {
            // The statement and result set are closed here; the connection comes from the
            // transaction and is left open.
            DbUtils.close(rs, stmt);
        }
        return al;
    }
}
