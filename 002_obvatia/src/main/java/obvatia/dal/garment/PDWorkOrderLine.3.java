package obvatia.dal.garment;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data access for work order lines.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

    // Select columns
    private final String loadAllColumns;
    private final String loadAllFrom;
    private final String loadAllWhere;

    /** {@inheritDoc} */
    @Override
    public ArrayList loadAll(long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo,
        boolean forSales, boolean loadEmblems, boolean excludeApprovedLines) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList al = null;
        int settingEmblemsOnSalesNote = 0;
        
        try {
            settingEmblemsOnSalesNote = AppServer.getIntSettingValue("EMBLEMSONSALESNOTE");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        
        String sql = "";
        
        // Extra select columns for the fulfillment variant: the fulfillment group falls back from
        // the plant-specific setting to the product default, and the emblem count is read later as
        // the direct-embroidery flag.
        String loadAllColumnsFulfill =
            ", nvl( FULFILL.FULFILLMENTGROUP, P.FULFILLMENTGROUP ) "
            + " , (SELECT COUNT(*) "
            + " FROM WORKORDERLINEEMBLEM WOLE "
            + " WHERE WOLE.WORKORDERLINE_ID = A.WORKORDERLINE_ID )";
        // This FROM clause has one bind parameter, the business unit ID, which is bound before the
        // parent ID. The trailing comma joins WORKORDER B, so loadAllWhere must supply the join
        // condition to B.
        String loadAllFromFulfill =
            "   from WORKORDERLINE A"
            + "   left outer join PRODUCT P on A.PRODUCT_LINK_ID = P.PRODUCT_ID"
            + "   left outer join employee e1 on e1.employee_id = a.salesemployee1_id"
            + "   left outer join employee e2 on e2.employee_id = a.salesemployee2_id"
            + "   left outer join"
            + "   ( SELECT BU.BUSINESSUNIT_ID, PPS_1.PRODUCT_ID, PPS_1.FULFILLMENTGROUP"
            + "     FROM BUSINESSUNIT"
            + "         BU, "
            + "         PLANTPRODUCTSETTINGS PPS_1"
            + "    WHERE PPS_1.PLANT_ID(+) = BU.PLANT_ID"
            + "    AND BU.BUSINESSUNIT_ID = ? )"
            + "    FULFILL on a.PRODUCT_LINK_ID = FULFILL.PRODUCT_ID,"
            + "   WORKORDER B ";
        // Line total is the discounted unit price, rounded to the currency's decimals, times the
        // open quantity (ordered minus cancelled). For example, price 10.00 with 15 percent
        // discount at 2 decimals gives 8.50, and 8 ordered with 2 cancelled gives 51.00. Emblem
        // amounts use the line's discount and count only emblems with both a product and a size.
        String loadAllColumnsForSales =
            ", (ROUND(A.SALESPRICE * (100 - A.DISCOUNTPERCENTAGE) / 100,\n"
            + "              CR.DECIMALS) * (A.QUANTITYORDERED - A.QUANTITYCANCELLED)),\n"
            + "       (SELECT SUM(ROUND(WOLE.SALESPRICE * (100 - A.DISCOUNTPERCENTAGE) / 100,\n"
            + "                         CR.DECIMALS) * WOLE.QTYREQUESTED)\n"
            + "          FROM WORKORDERLINEEMBLEM WOLE\n"
            + "         WHERE WOLE.WORKORDERLINE_ID = A.WORKORDERLINE_ID\n"
            + "           AND WOLE.PRODUCT_ID IS NOT NULL\n"
            + "           AND WOLE.SIZEDEFINITION_ID IS NOT NULL)";
        String loadAllFromSales =
            " LEFT OUTER JOIN(CUSTOMER\n"
            + "  JOIN CURRENCY CR\n"
            + "    ON CR.CURRENCY_ID = CUSTOMER.CURRENCY_ID) ON B.CUSTOMER_LINK_ID = CUSTOMER.CUSTOMER_ID";

        try {
            // Fulfillment info takes precedence, so a call with both loadFulfillmentGroupInfo and
            // forSales gets no sales totals. The row reader below checks the same conditions in
            // the same order, so the column layout and reading must stay in step.
            if (loadFulfillmentGroupInfo) {
                sql = loadAllColumns + loadAllColumnsFulfill + loadAllFromFulfill + loadAllWhere;
            } else if (forSales && settingEmblemsOnSalesNote == 1) {
                sql = loadAllColumns + loadAllColumnsForSales + loadAllFrom + loadAllFromSales + loadAllWhere;
            } else {
                sql = loadAllColumns + loadAllFrom + loadAllWhere;
            }
            
            // Appended after loadAllWhere, so that fragment must end in a condition that an AND
            // can extend.
            if (excludeApprovedLines) {
                sql = sql + " AND A.APPROVALSTATUS = 0";
            }
            
            stmtLoadAll = con.prepareStatement(sql);
            
            // Bind order follows placeholder order in the text: the business unit parameter inside
            // the fulfillment subquery comes before the parent ID in the WHERE clause.
            int index = 1;
            
            if (loadFulfillmentGroupInfo) {
                stmtLoadAll.setLong(index++, getSession().getCurrentBusinessUnit().getID());
            }
            
            stmtLoadAll.setLong(index++, parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList();
            
            while (rs.next()) {
                // Columns are read strictly by position. Every read advances idx, and the select
                // lists above must match this sequence exactly, including the conditional trailing
                // columns.
                int idx = 1;
                long id = rs.getLong(idx++);
                WorkOrderLine workorderline = new WorkOrderLine(id);
                long id2 = rs.getLong(idx++);
                
                // wasNull applies to the last getter, so it must be checked right after each
                // nullable ID is read and before the next column is read.
                if (rs.wasNull()) {
                    workorderline.setWorkOrder(null);
                } else {
                    workorderline.setWorkOrder(new WorkOrder(id2));
                }
                
                workorderline.setProduct(new Product(rs.getLong(idx++)));
                workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                
                long id5 = rs.getLong(idx++);
                
                if (rs.wasNull()) {
                    workorderline.setFinishingMethod(null);
                } else {
                    workorderline.setFinishingMethod(new FinishingMethod(id5));
                }
                
                workorderline.setRequestedGrade(new QualityGrade(rs.getLong(idx++)));
                
                long id7 = rs.getLong(idx++);
                
                if (rs.wasNull()) {
                    workorderline.setReasonCode(null);
                } else {
                    workorderline.setReasonCode(new ReasonCode(id7));
                }
                
                workorderline.setQuantityOrdered(rs.getInt(idx++));
                workorderline.setCompletionDate(rs.getDate(idx++));
                workorderline.setCodeUniquely("Y".equals(rs.getString(idx++)));
                workorderline.setInstructions(rs.getString(idx++));
                workorderline.setQuantityFilled(rs.getInt(idx++));
                workorderline.setQuantityPendingOrder(rs.getInt(idx++));
                workorderline.setQuantityCancelled(rs.getInt(idx++));
                workorderline.setSystemUserID(rs.getLong(idx++));
                workorderline.setTimestamp(rs.getTimestamp(idx++));
                
                long id17 = rs.getLong(idx++);
                
                if (rs.wasNull()) {
                    workorderline.setPurchaseOrderLine(null);
                } else {
                    workorderline.setPurchaseOrderLine(new PurchaseOrderLine(id17));
                }
                
                long id18 = rs.getLong(idx++);
                
                if (rs.wasNull()) {
                    workorderline.setEmblemTemplate(null);
                } else {
                    workorderline.setEmblemTemplate(new EmblemTemplate(id18));
                }
                
                workorderline.setQuantityPicked(rs.getInt(idx++));
                workorderline.setQuantitySubstitute(rs.getInt(idx++));
                workorderline.setSalesPrice(rs.getDouble(idx++));
                workorderline.setQuantityToBeCredited(rs.getInt(idx++));
                workorderline.setQuantityReturned(rs.getInt(idx++));
                // This assumes the work order column was not null; a null there leaves
                // getWorkOrder() null and this call throws.
                workorderline.getWorkOrder().setOrigin(rs.getInt(idx++));
                workorderline.getProduct().setTypeOfMerchandise(rs.getInt(idx++));
                workorderline.getProduct().setRecordPassiveStock("Y".equals(rs.getString(idx++)));
                workorderline.setSLADeliveryDate(rs.getDate(idx++));
                workorderline.setExpectedDate(rs.getDate(idx++));
                workorderline.setWearerGarmentBudgetValue(rs.getInt(idx++));
                workorderline.setDiscount(rs.getDouble(idx++));
                workorderline.setSalesItem("Y".equals(rs.getString(idx++)));
                workorderline.setStartService("Y".equals(rs.getString(idx++)));
                workorderline.setToBeMounted("Y".equals(rs.getString(idx++)));
                workorderline.setQtyFirstDelivery(rs.getInt(idx++));
                workorderline.setQtyMounted(rs.getInt(idx++));
                
                long rentID = rs.getLong(idx++);
                
                if (!rs.wasNull()) {
                    workorderline.setRentalQuantityAdjustment(new RentalQuantityAdjustment(rentID));
                }
                
                // Product info is loaded before the remaining product flags are read from the row,
                // so those row values overwrite anything genericLoadInfo set for the same fields.
                if (loadProductInfo) {
                    genericLoadInfo(workorderline.getProduct());
                }
                
                // These string columns are dereferenced directly, so a null value throws and the
                // whole load fails through the catch below.
                workorderline.getProduct().setUseGradeCategoryDefect(rs.getString(idx++).equals("Y"));
                workorderline.getProduct().setDeliverFromOnPickListRSC(rs.getInt(idx++));
                workorderline.getProduct().setDeliverFromOnPickListRSCMO(rs.getInt(idx++));
                workorderline.getProduct().setDeliverFromOnPickListRSCSN(rs.getInt(idx++));
                workorderline.getProduct().setShowOnPickListRsc(rs.getString(idx++).equalsIgnoreCase("Y"));
                
                // Each sales employee takes three columns: ID, number and name. When the ID is
                // null, the two trailing columns are skipped so the positions after them stay
                // aligned.
                long salesEmplID = rs.getLong(idx++);
                
                if (!rs.wasNull()) {
                    workorderline.setSalesEmployee1(new Employee(salesEmplID));
                    workorderline.getSalesEmployee1().setEmployeeNumber(rs.getLong(idx++));
                    workorderline.getSalesEmployee1().setName(rs.getString(idx++));
                } else {
                    idx++;
                    idx++;
                }
                
                salesEmplID = rs.getLong(idx++);
                
                if (!rs.wasNull()) {
                    workorderline.setSalesEmployee2(new Employee(salesEmplID));
                    workorderline.getSalesEmployee2().setEmployeeNumber(rs.getLong(idx++));
                    workorderline.getSalesEmployee2().setName(rs.getString(idx++));
                } else {
                    idx++;
                    idx++;
                }
                
                // These are extra queries per row while the result set is still open. Code and
                // descriptions come from the link objects because the Product and SizeDefinition
                // built from the row hold only IDs.
                workorderline.setAllWorkOrderLineModification(loadAllModifications(workorderline.getID()));
                ProductLink pl = new ProductLink(workorderline.getProduct().getID());
                
                genericLoadInfo(pl);
                workorderline.getProduct().setCode(pl.getCode());
                workorderline.getProduct().setAllDescriptions(pl.getAllDescriptions());
                
                SizeDefinitionLink sl = new SizeDefinitionLink(workorderline.getSizeDefinition().getID());
                
                genericLoadInfo(sl);
                workorderline.getSizeDefinition().setCode(sl.getCode());
                workorderline.getSizeDefinition().setAllDescriptions(sl.getAllDescriptions());
                genericLoadInfo(workorderline.getFinishingMethod());
                genericLoadInfo(workorderline.getRequestedGrade());
                genericLoadInfo(workorderline.getReasonCode());
                workorderline.setAllStockRooms(loadStockrooms(id));
                
                if (workorderline.getEmblemTemplate() != null) {
                    genericLoadInfo(workorderline.getEmblemTemplate());
                }
                
                // Reading resumes after the per-row lookups. Those lookups do not move this result
                // set's cursor, so positional reads continue from where they stopped.
                workorderline.setAvailability(rs.getInt(idx++));
                workorderline.setSalesPriceOrigin(rs.getInt(idx++));
                workorderline.setManualPriceChange(rs.getInt(idx++));
                workorderline.setQuantityPhaseIn(rs.getInt(idx++));
                
                long idPhaseInWearerInventory = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    workorderline.setPhaseInWearerInventory(new WearerInventory(idPhaseInWearerInventory));
                }

                workorderline.setExecutedBy(rs.getInt(idx++));
                // The supplier ID is read as an int, although the other IDs are read as long.
                int supplier_id = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    Supplier supplier = new Supplier(supplier_id);
                    genericLoadInfo(supplier);
                    workorderline.setDefaultSupplier(supplier);
                }
                workorderline.setInitialIssued(rs.getInt(idx++));
                workorderline.setPrewash(rs.getInt(idx++));
                workorderline.setInternalShippingDate(rs.getDate(idx++));
                workorderline.setReplenishmentSequenceNumber(rs.getInt(idx++));
        		workorderline.setPolSequenceNumber(rs.getInt(idx++));
                
        		long oldWIID = rs.getLong(idx++);                
        		if (!rs.wasNull()) {
        		    workorderline.setOldWearerInventory(new WearerInventory(oldWIID));
        		}
        		
        		// The start rent date is set only when not null, so the line keeps whatever
        		// default WorkOrderLine gives it.
        		Date startRentDate = rs.getDate(idx++);
        		if (!rs.wasNull()) {
        		    workorderline.setStartRentDate(startRentDate);
        		}
        		
        		workorderline.setApprovalStatus(rs.getInt(idx++));
        		

                // Present only in the sales query variant, which is chosen only when fulfillment
                // info is off. Under the same condition the SQL selected the two total columns.
                if (forSales && settingEmblemsOnSalesNote == 1) {
                    double totalAmount = rs.getDouble(idx++);
                    // SUM over no emblem rows is SQL NULL, which getDouble returns as 0, so a line
                    // without priced emblems totals just its own amount.
                    double totalEmblemAmount = rs.getDouble(idx++);
                    double totalNetAmount =  totalAmount + totalEmblemAmount;
            		workorderline.setTotalNetAmount(totalNetAmount);
                }
                
                // Fulfillment group stays nullable here, so a null from both the plant setting and
                // the product stays unset instead of becoming 0.
                if (loadFulfillmentGroupInfo) {
                    int fulfill = rs.getInt(idx++);
                    
                    if (!rs.wasNull()) {
                        workorderline.setFulfillmentGroup(fulfill);
                    } else {
                        workorderline.setFulfillmentGroup(null);
                    }
                    
                    // A line counts as direct embroidery when it has at least one emblem row.
                    workorderline.setDirectEmbroidery(rs.getInt(idx++) > 0);
                }
                
                if (loadEmblems) {
                    workorderline.setAllEmblems(genericLoadAll(workorderline.getID(), WorkOrderLineEmblem.class));
                }
                
                al.add(workorderline);
            }
        } catch (Exception e) {
            // On failure the handler processes the exception. If it returns, the partially filled
            // list (or null if the query never ran) is returned.
            ExceptionHandlerServer.handle(e);
        } finally {
            // The result set is closed before the statement. A failure in either close goes to the
            // handler and does not replace the return value.
            try {
                DbUtils.close(rs);

	            if (stmtLoadAll != null) {
	                stmtLoadAll.close();
	            }
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        return al;
    }

}
