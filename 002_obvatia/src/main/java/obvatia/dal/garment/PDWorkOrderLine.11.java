package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {


    @Override
    public ArrayList getWOLForPRGeneration(SelectionCriteria sc, boolean forPickedWorkOrders) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long stockRoomID = -1;
        try {
            ArrayList allowedStatuses = null;
            // Every custom filter is removed from sc before getSQLWhere runs at the statement
            // build. Otherwise it would be rendered a second time as a plain column condition and
            // bound again by doBindVariables.
            SelectionCriteria.ConditionObject co = sc.getConditionForField("allowedStatuses");
            if (co != null) {
                allowedStatuses = (ArrayList) co.value;
                sc.removeCondition(co);
            }
            co = sc.getConditionForField("stockRoomID");
            if (co != null) {
                // A missing key leaves -1. Stock room is applied for any value above -1, so 0
                // still filters. Every other numeric filter is applied only when above 0.
                stockRoomID = (Long) co.value;
                sc.removeCondition(co);
            }
            long supplierID = -1;
            co = sc.getConditionForField("filterOnSupplierID");
            if (co != null) {
                sc.removeCondition(co);
                supplierID = (Long) co.value;
            }
            String productGroups = null;
            co = sc.getConditionForField("filterOnProductGroupMultiple");
            if (co != null) {
                sc.removeCondition(co);
                productGroups = (String) co.value;
            }
            long productID = -1;
            co = sc.getConditionForField("filterProductID");
            if (co != null) {
                sc.removeCondition(co);
                productID = (Long) co.value;
            }
            long productRankingID = -1;
            co = sc.getConditionForField("filterProductRankingID");
            if (co != null) {
                sc.removeCondition(co);
                productRankingID = (Long) co.value;
            }
            long MRPCodeID = -1;
            co = sc.getConditionForField("filterMRPCodeID");
            if (co != null) {
                sc.removeCondition(co);
                MRPCodeID = (Long) co.value;
            }
            long customerRankingID = -1;
            co = sc.getConditionForField("filterForCustomerRanking");
            if (co != null) {
                sc.removeCondition(co);
                customerRankingID = (Long) co.value;
            }
            String filterOrigin = null;
            co = sc.getConditionForField("filterOrigin");
            if (co != null) {
                sc.removeCondition(co);
                filterOrigin = (String) co.value;
            }
            long customerID = -1;
            co = sc.getConditionForField("customer_link_id");
            if (co != null) {
                sc.removeCondition(co);
                customerID = (Long) co.value;
            }
            // Both status ids are looked up by code for the session locale. Each is bound three
            // times, once for every status test in the WHERE clause.
            long statusIDCompleted = AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale());
            long statusIDCancelled = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
            String sqlWhere = getSQLWhere(sc);
            long languageID = getSession().getCurrentBusinessUnit().getPlant().getLanguage().getID();
            String sqlStatement = "SELECT WORKORDERLINE_ID,\n" +
                    "       WORKORDERLINE.QUANTITYORDERED,\n" +
                    "       WORKORDERLINE.QUANTITYCANCELLED,\n" +
                    "       WORKORDERLINE.QUANTITYFILLED,\n" +
                    "       WORKORDERLINE.PRODUCT_LINK_ID,\n" +
                    "       WORKORDERLINE.SIZEDEFINITION_LINK_ID,\n" +
                    "       PRODUCT.CODE,\n" +
                    "       SIZEDEFINITION.CODE,\n" +
                    "       WO.WORKORDER_ID,\n" +
                    "       WO.NEEDEDDATE,\n" +
                    "       WO.WORKORDERNUMBER,\n" +
                    "       WO.CUSTOMER_LINK_ID,\n" +
                    "       WO.CUSTOMEROWNED,\n" +
                    "       PRODUCT.SUPPLIER_ID,\n" +
                    "       QUANTITYPICKED,\n" +
                    "       WORKORDERLINE.REQUESTEDGRADE_ID,\n" +
                    "       QG.CODE,\n" +
                    getCFsDescriptionSubSelect("WORKORDERLINE.REQUESTEDGRADE_ID", "QUALITYGRADE") +
                    ",        WORKORDERLINE.SYSTEMUSER_ID,\n" +
                    "       WORKORDERLINE.TIMESTAMP,\n" +
                    "       WORKORDERLINE.PURCHASEORDERLINE_ID,\n" +
                    "       POL.QUANTITYORDERED,\n" +
                    "       POL.QUANTITYRECEIVED,\n" +
                    "       POL.QUANTITYCANCELLED,\n" +
                    "       POH.PURCHASEORDERHEADER_ID,\n" +
                    "       POH.STATUS_ID   \n" +
                    "  FROM WORKORDERLINE\n" +
                    "  LEFT OUTER JOIN PURCHASEORDERLINE POL JOIN PURCHASEORDERHEADER POH ON POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID ON WORKORDERLINE.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID,\n" +
                    "       WORKORDER WO,\n" +
                    "       PRODUCT,\n" +
                    "       SIZEDEFINITION,\n";
            // The FROM list is built with trailing commas, and QUALITYGRADE QG always closes it.
            // Any optional table must be inserted here, before that tail, or the comma list
            // breaks.
            if (stockRoomID > -1) sqlStatement += " STOCKROOMSSERVICINGBU, ";
            // the customer ranking filter joins on CUSTOMER
            if (customerRankingID > 0) sqlStatement += " CUSTOMER, ";
            sqlStatement = sqlStatement +
                    "       QUALITYGRADE QG " +
                    " WHERE WO.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID " +
                    "   AND PRODUCT.PRODUCT_ID = WORKORDERLINE.PRODUCT_LINK_ID " +
                    "   AND SIZEDEFINITION.SIZEDEFINITION_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID " +
                    "   AND WORKORDERLINE.REQUESTEDGRADE_ID = QG.QUALITYGRADE_ID " +
                    "   AND (nvl(WORKORDERLINE.PURCHASEORDERLINE_ID, 0) = 0 OR " +
                    "       (WORKORDERLINE.PURCHASEORDERLINE_ID is not null " +
                    "            AND ( " +
                    "                (POH.STATUS_ID IN (?, ?) AND WORKORDERLINE.QUANTITYORDERED - WORKORDERLINE.QUANTITYFILLED " + ((forPickedWorkOrders) ? " - WORKORDERLINE.QUANTITYPICKED " : "") + "- WORKORDERLINE.QUANTITYCANCELLED > 0 AND WO.DELIVERFROM = ? ) " +
                    "                 OR (POL.QUANTITYORDERED - POL.QUANTITYCANCELLED >= 0 AND POL.QUANTITYRECEIVED = 0 AND POL.QUANTITYCANCELLED > 0 " +
                    "                     AND POH.STATUS_ID NOT IN (?, ?)) " +
                    "                 OR (POL.QUANTITYORDERED - POL.QUANTITYCANCELLED - POL.QUANTITYRECEIVED <= 0 " +
                    "                     AND POH.STATUS_ID NOT IN (?, ?)) " +
                    "                 ))) ";

            // The stock room id is bound to the processing stock room and also written into the
            // text for the servicing-BU join. Both uses must get the same value.
            if (stockRoomID > -1) {
                sqlStatement += " AND WO.PROCESSINGSTOCKROOM_ID = ? " +
                        " AND STOCKROOMSSERVICINGBU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID" +
                        " AND  STOCKROOMSSERVICINGBU.STOCKROOM_ID =  " + stockRoomID;
            }

            if (supplierID > 0) {
                sqlStatement += "AND PRODUCT.PRODUCT_ID IN\n (SELECT PSPSP.PRODUCT_ID\n" +
                        "    FROM PRODUCTSIZEPERSUPPRODUCT PSPSP\n" +
                        "   WHERE PSPSP.SUPPLIERPRODUCT_ID IN\n" +
                        "        (SELECT SP.SUPPLIERPRODUCT_ID\n" +
                        "           FROM SUPPLIERPRODUCT SP\n" +
                        "          WHERE SP.SUPPLIER_ID = ?))";
            }
            String[] productGroupValues = null;
            if (productGroups != null) {
                // Each comma-separated entry gets its own ? and is bound as a string below. The
                // number of placeholders must therefore equal the array length.
                productGroupValues = splitInList(productGroups);
                sqlStatement += " and PRODUCT.PRODUCTGROUP_ID in (" + placeholders(productGroupValues.length) + ") ";
            }
            if (productID > 0) {
                sqlStatement += " and PRODUCT.PRODUCT_ID = ? ";
            }//productID
            if (productRankingID > 0) {
                sqlStatement += " and PRODUCT.PRODUCTRANKING_ID = ? ";
            }
            if (MRPCodeID > 0) {
                sqlStatement += " and PRODUCT.MRPCODE_ID = ? ";
            }
            if (customerRankingID > 0) {
                sqlStatement += " and WO.CUSTOMER_LINK_ID = CUSTOMER.CUSTOMER_ID and CUSTOMER.CUSTOMERRANKING_ID = ? ";
            }//customerRankingID
            if (customerID > 0) {
                sqlStatement += " and WO.CUSTOMER_LINK_ID = ? ";
            }//customerID
            String[] originValues = null;
            if (filterOrigin != null && filterOrigin.length() > 0) {
                originValues = splitInList(filterOrigin);
                sqlStatement += " and WO.ORIGIN in (" + placeholders(originValues.length) + ") ";
            }
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            if (allowedStatuses != null) {
                sqlStatement = sqlStatement.concat(" AND " + getEquivalentINStatement("WO.STATUS_ID", allowedStatuses, false));
            }
            stmt = con.prepareStatement(sqlStatement);
            // Binding order must follow the order of the ? marks in the final text. The
            // description sub-select in the SELECT list comes first, so languageID is bound before
            // anything in the WHERE clause. The eight fixed values follow, then each optional
            // filter in the same order its clause was appended, and doBindVariables comes last.
            int i = 1;
            stmt.setLong(i++, languageID);
            stmt.setLong(i++, statusIDCompleted);
            stmt.setLong(i++, statusIDCancelled);
            // value compared with WO.DELIVERFROM
            if (forPickedWorkOrders)
                stmt.setLong(i++, 2L);
            else
                stmt.setLong(i++, 1L);
            stmt.setLong(i++, statusIDCompleted);
            stmt.setLong(i++, statusIDCancelled);
            stmt.setLong(i++, statusIDCompleted);
            stmt.setLong(i++, statusIDCancelled);
            // These binds must stay in the order the clauses were appended above: stock room,
            // supplier, product groups, product, product ranking, MRP code, customer ranking,
            // customer, then origins.
            if (stockRoomID > -1) stmt.setLong(i++, stockRoomID);
            if (supplierID > 0) stmt.setLong(i++, supplierID);
            if (productGroupValues != null) {
                for (String value : productGroupValues) stmt.setString(i++, value);
            }
            if (productID > 0) stmt.setLong(i++, productID);
            if (productRankingID > 0) stmt.setLong(i++, productRankingID);
            if (MRPCodeID > 0) stmt.setLong(i++, MRPCodeID);
            if (customerRankingID > 0) stmt.setLong(i++, customerRankingID);
            if (customerID > 0) stmt.setLong(i++, customerID);
            if (originValues != null) {
                for (String value : originValues) stmt.setString(i++, value);
            }
            // Generic conditions start at the next free index i, after all fixed and filter
            // parameters.
            if (sqlWhere != null) doBindVariables(i, stmt, sc);
            int idx = 1;
            rs = stmt.executeQuery();
            // The driver's fetch size is only an initial capacity hint. The list still grows with
            // every row read.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                idx = 1;
                WorkOrderLine wol = new WorkOrderLine(rs.getLong(idx++));
                wol.setQuantityOrdered(rs.getInt(idx++));
                wol.setQuantityCancelled(rs.getInt(idx++));
                wol.setQuantityFilled(rs.getInt(idx++));
                wol.setProduct(new Product(rs.getLong(idx++)));
                wol.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                wol.getProduct().setCode(rs.getString(idx++));
                wol.getSizeDefinition().setCode(rs.getString(idx++));
                wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
                wol.getWorkOrder().setNeededDate(rs.getDate(idx++));
                wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
                wol.getWorkOrder().setCustomer(new Customer(rs.getLong(idx++)));
                // wasNull refers to the getLong just before it. A NULL customer becomes a null
                // customer, not a Customer with id 0.
                if (rs.wasNull()) wol.getWorkOrder().setCustomer(null);
                wol.getWorkOrder().setCustomerOwned(rs.getString(idx++).equals("Y"));
                wol.getProduct().setSupplier(new Supplier(rs.getLong(idx++)));
                wol.setQuantityPicked(rs.getInt(idx++));
                wol.setRequestedGrade(new QualityGrade(rs.getLong(idx++)));
                wol.getRequestedGrade().setCode(rs.getString(idx++));
                wol.getRequestedGrade().addDescription(new DescriptionObject('X', null, rs.getString(idx++)));
                wol.setSystemUserID(rs.getLong(idx++));
                wol.setTimestamp(rs.getTimestamp(idx++));
                // The five purchase-order columns are read only when the line id is not NULL.
                // Because they are the last columns in the SELECT, skipping them leaves nothing
                // out of step. Moving them earlier would break idx.
                long idPol = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    PurchaseOrderLine pol = new PurchaseOrderLine(idPol);
                    pol.setQuantityOrdered(rs.getInt(idx++));
                    pol.setQuantityReceived(rs.getInt(idx++));
                    pol.setQuantityCancelled(rs.getInt(idx++));
                    PurchaseOrderHeader poh = new PurchaseOrderHeader(rs.getLong(idx++));
                    poh.setStatus(new Status(rs.getLong(idx++)));
                    pol.setPurchaseOrderHeader(poh);
                    wol.setPurchaseOrderLine(pol);
                }
                al.add(wol);
            }
        } catch (java.sql.SQLException e) {
            ExceptionHandlerServer.handle(e);
            // On a SQL error the list built so far is returned. It is null if the failure came
            // before the query ran.
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Splits a comma list and trims each entry. Single quotes around an entry are removed and
     * doubled quotes are unescaped. For example, "'A', 'B''C',D" gives A, B'C and D. A lone "'" is
     * kept as is, because the entry must be longer than one character.
     */
    private static String[] splitInList(String list) {
        String[] values = list.split(",");
        for (int k = 0; k < values.length; k++) {
            String v = values[k].trim();
            if (v.length() > 1 && v.startsWith("'") && v.endsWith("'")) {
                v = v.substring(1, v.length() - 1).replace("''", "'");
            }
            values[k] = v;
        }
        return values;
    }

    /**
     * Builds a list of bind marks. For example, 3 gives "?, ?, ?".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < count; k++) {
            if (k > 0) sb.append(", ");
            sb.append('?');
        }
        return sb.toString();
    }

    @Override
    public ArrayList<WorkOrderLine> getCollectionForWEB(long workOrderID, long languageID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Four description sub-selects each take the language id. They fill parameters 1 to 4,
            // and the work order id is parameter 5.
            String sqlStatement = "select WOL.WORKORDERLINE_ID, WOL.PRODUCT_LINK_ID, P.CODE, " + getCFsDescriptionSubSelect("WOL.PRODUCT_LINK_ID", "PRODUCT")
                    + ", WOL.SIZEDEFINITION_LINK_ID, SDEF.CODE, " + getCFsDescriptionSubSelect("WOL.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION")
                    + ", WOL.FINISHINGMETHOD_ID, FM.CODE, " + getCFsDescriptionSubSelect("WOL.FINISHINGMETHOD_ID", "FINISHINGMETHOD")
                    + ", WOL.REQUESTEDGRADE_ID, QG.CODE, " + getCFsDescriptionSubSelect("WOL.REQUESTEDGRADE_ID", "QUALITYGRADE")
                    + ", WOL.QUANTITYORDERED, WOL.QUANTITYFILLED, WOL.QUANTITYCANCELLED from WORKORDERLINE WOL, PRODUCT P, SIZEDEFINITION SDEF, FINISHINGMETHOD FM, QUALITYGRADE QG "
                    + "where WOL.WORKORDER_ID = ? and WOL.PRODUCT_LINK_ID = P.PRODUCT_ID and WOL.SIZEDEFINITION_LINK_ID = SDEF.SIZEDEFINITION_ID "
                    + "and WOL.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID and WOL.REQUESTEDGRADE_ID = QG.QUALITYGRADE_ID ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, languageID);
            stmt.setLong(2, languageID);
            stmt.setLong(3, languageID);
            stmt.setLong(4, languageID);
            stmt.setLong(5, workOrderID);
            rs = stmt.executeQuery();
            ArrayList<WorkOrderLine> result = new ArrayList<>();
            while (rs.next()) {
                WorkOrderLine wol = new WorkOrderLine(rs.getLong(1));
                wol.setProduct(new Product(rs.getLong(2)));
                wol.getProduct().setCode(rs.getString(3));
                String description = rs.getString(4);
                // When no description exists for the requested language, the fallback looks it up
                // in the session's current language, not in languageID.
                if (description == null)
                    description = DescriptionObjectPDHelper.getDescription("PRODUCT", wol.getProduct().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                wol.getProduct().addDescription(new DescriptionObject('X', null, description));
                // The ABC code is filled with the product description for display.
                wol.getProduct().setABCCode(description);
                wol.setSizeDefinition(new SizeDefinition(rs.getLong(5)));
                wol.getSizeDefinition().setCode(rs.getString(6));
                description = rs.getString(7);
                if (description == null)
                    description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", wol.getSizeDefinition().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                wol.getSizeDefinition().addDescription(new DescriptionObject('X', null, description));
                wol.setFinishingMethod(new FinishingMethod(rs.getLong(8)));
                wol.getFinishingMethod().setCode(rs.getString(9));
                description = rs.getString(10);
                if (description == null)
                    description = DescriptionObjectPDHelper.getDescription("FINISHINGMETHOD", wol.getFinishingMethod().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                wol.getFinishingMethod().addDescription(new DescriptionObject('X', null, description));
                wol.setRequestedGrade(new QualityGrade(rs.getLong(11)));
                wol.getRequestedGrade().setCode(rs.getString(12));
                // The quality grade has no fallback, so its description may stay null.
                wol.getRequestedGrade().addDescription(new DescriptionObject('X', null, rs.getString(13)));
                wol.setQuantityOrdered(rs.getInt(14));
                wol.setQuantityFilled(rs.getInt(15));
                wol.setQuantityCancelled(rs.getInt(16));
                result.add(wol);
            }
            return result;
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            // Unlike getWOLForPRGeneration, a SQL error here returns null rather than a list.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Names match case-sensitively. Several columns are unqualified or use aliases such as WO,
        // POH, POHOP, P and WOL. They are valid only in a query that defines those aliases and has
        // no ambiguous column.
        if (property.equals("purchaseRequestID")) return "PURCHASEREQUEST_ID";
        else if (property.equals("customer_link_id")) return "CUSTOMER_LINK_ID";
        else if (property.equals("customernumber")) return "CUSTOMER.CUSTOMERNUMBER";
        else if (property.equals("workOrderNumber")) return "WO.WORKORDERNUMBER";
        else if (property.equals("neededDate")) return "WO.NEEDEDDATE";
        else if (property.equals("referenceNumber")) return "WO.REFERENCENUMBER";
        else if (property.equals("deliverFrom")) return "WO.DELIVERFROM";
        else if (property.equals("status")) return "WO.STATUS_ID";
        else if (property.equals("origin")) return "WO.ORIGIN";
        else if (property.equals("WORKORDER")) return "A.WORKORDER_ID";
        else if (property.equals("product")) return "PRODUCT_LINK_ID";
        else if (property.equals("sizeDefinition")) return "SIZEDEFINITION_LINK_ID";
        else if (property.equals("qualityGrade")) return "REQUESTEDGRADE_ID";
        else if (property.equals("codeUniquely")) return "CODEUNIQUELY";
        else if (property.equals("processingstockroom_id")) return "WO.PROCESSINGSTOCKROOM_ID";
        else if (property.equals("APPROVALUSERNAME")) return "SYSTEMUSER.USERNAME";
        else if (property.equals("APPROVALFULLUSERNAME")) return "SYSTEMUSER.FULLNAME";
        else if (property.equals("purchaseOrder_id")) return "POH.PURCHASEORDERHEADER_ID";
        else if (property.equals("stockroom_id")) return "POH.STOCKROOM_ID";
        else if (property.equals("shipTo")) return "POH.SHIPTO";
        else if (property.equals("shipToStockRoom")) return "POH.SHIPTOSTOCKROOM_ID";
        else if (property.equals("PURCHASECATEGORY")) return "POHOP.PURCHASECATEGORY";
        else if (property.equals("product_id")) return "WOL.PRODUCT_LINK_ID";
        else if (property.equals("typeOfMerchandise")) return "P.TYPEOFMERCHANDISE";
        else if (property.equals("qualitygrade_id")) return "WOL.REQUESTEDGRADE_ID";
        else if (property.equals("prewash")) return "PREWASH";
        else if (property.equals("entryDate")) return "WO.ENTRYDATE";
        else if (property.equals("requestDate")) return "WO.REQUESTDATE";
        // Any property not listed fails immediately instead of producing a bad column name.
        throw new IllegalArgumentException("Wrong property : " + property);
    }
}
