package obvatia.dal.garment;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PDPOChild;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence access for work order lines.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

	private IPDCustomerActivities pdCustomerActivities;
	private GarmentService garmentService;
	
	protected String getSelectAllForIssuePush(long stockTransferHeaderID) {
	    // A stockTransferHeaderID of -1 or less leaves out the stock transfer join and selects six
	    // nulls in its place, so the column count and positions stay the same for the row reader.
	    // With a header ID, the statement has two placeholders, the header ID first and then the
	    // work order ID; otherwise it has only the work order ID.
	    String sqlStatement = "select "
	        + "WORKORDERLINE_ID, WORKORDER.WORKORDER_ID, WORKORDERLINE.PRODUCT_LINK_ID,  WORKORDERLINE.SIZEDEFINITION_LINK_ID, WORKORDERLINE.FINISHINGMETHOD_ID,  WORKORDERLINE.REQUESTEDGRADE_ID, WORKORDERLINE.REASONCODE_ID,  WORKORDERLINE.QUANTITYORDERED,  WORKORDERLINE.COMPLETIONDATE,  WORKORDERLINE.CODEUNIQUELY,  WORKORDERLINE.INSTRUCTIONS,  WORKORDERLINE.QUANTITYFILLED,  WORKORDERLINE.QUANTITYPENDINGORDER,  WORKORDERLINE.QUANTITYCANCELLED, WORKORDERLINE.SYSTEMUSER_ID, WORKORDERLINE.TIMESTAMP,  "
	        + "PRODUCT.CODE, PRODUCT_DESC.DESCRIPTION,  "
	        + "SDEF.CODE, SIZEDEFINITION_DESC.DESCRIPTION,  "
	        + "FINISHINGMETHOD.CODE, FINISHINGMETHOD_DESC.DESCRIPTION,  "
	        + "QUALITYGRADE.CODE, QUALITYGRADE_DESC.DESCRIPTION,  "
	        + "REASONCODE.CODE, REASONCODE_DESC.DESCRIPTION,  "
	        + "QUALITYGRADE.PRIORITY, REASONCODE.INVENTORYTRIGGER "
	        + " , PRODUCT.RECORDPASSIVESTOCK, PRODUCT.typeofmerchandise,(select sr.usegradecategorydefect from stockroom sr, workorder wo where sr.stockroom_id = wo.processingstockroom_id and wo.workorder_id=WORKORDERLINE.Workorder_Id) "
	        + " , product.usegradecategorydefect "
	        + ((stockTransferHeaderID > -1) ? " ,STL.QTYACCEPTED, STL.QTYSHIPPED-STL.QTYACCEPTED-STL.QTYREJECTED, STL.STOCKTRANSFERLINE_ID, STL.UNIQUELYCODED, STL.QUALITYGRADE_ID, STL.CODE " : " , null, null, null, null, null, null ")
	        + " ,CUSTOMER.CUSTOMER_ID, CUSTOMER.MASTERACCOUNT_ID, CUSTOMER.DEBTOR_ID, CUSTOMER.COMMONCUSTOMER_ID, CUSTOMER.OTHERCUSTOMER_ID "
	        + " from WORKORDERLINE "
	        + this.getCFsDescription("WORKORDERLINE.PRODUCT_LINK_ID", "PRODUCT")
	        + this.getCFsDescription("WORKORDERLINE.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION")
	        + this.getCFsDescription("WORKORDERLINE.FINISHINGMETHOD_ID", "FINISHINGMETHOD")
	        + this.getCFsDescription("WORKORDERLINE.REQUESTEDGRADE_ID", "QUALITYGRADE")
	        + this.getCFsDescription("WORKORDERLINE.REASONCODE_ID", "REASONCODE")
	        + ((stockTransferHeaderID > -1) ? " LEFT OUTER JOIN ( "
	        		+ "SELECT STL_IN.QTYACCEPTED, STL_IN.QTYSHIPPED, STL_IN.QTYREJECTED, STL_IN.STOCKTRANSFERLINE_ID, STL_IN.UNIQUELYCODED, STL_IN.QUALITYGRADE_ID, QG_IN.CODE, STL_IN.SIZEDEFINITION_LINK_ID, STL_IN.PRODUCT_LINK_ID, STL_IN.STOCKTRANSFERHEADER_ID "
	        		+ " FROM STOCKTRANSFERLINE STL_IN, QUALITYGRADE QG_IN "
	        		+ " WHERE STL_IN.QUALITYGRADE_ID = QG_IN.QUALITYGRADE_ID "
	        		+ " )STL ON  "
		        	+ " STL.STOCKTRANSFERHEADER_ID = ? "
		        	+ " AND STL.PRODUCT_LINK_ID=WORKORDERLINE.PRODUCT_LINK_ID "
		        	+ " AND STL.SIZEDEFINITION_LINK_ID=WORKORDERLINE.SIZEDEFINITION_LINK_ID " : " ")
	        + ", PRODUCT, SIZEDEFINITION SDEF left outer join SIZEDEFINITION USDEF on (SDEF.UNFINISHEDSIZEDEFINITION_ID = USDEF.SIZEDEFINITION_ID) , FINISHINGMETHOD, QUALITYGRADE, REASONCODE, WORKORDER, CUSTOMER "
	        + " where WORKORDERLINE.WORKORDER_ID = ? AND "
	        + " PRODUCT.PRODUCT_ID = WORKORDERLINE.PRODUCT_LINK_ID AND "
	        + " SDEF.SIZEDEFINITION_ID = WORKORDERLINE.SIZEDEFINITION_LINK_ID AND "
	        + " FINISHINGMETHOD.FINISHINGMETHOD_ID = WORKORDERLINE.FINISHINGMETHOD_ID AND "
	        + " QUALITYGRADE.QUALITYGRADE_ID = WORKORDERLINE.REQUESTEDGRADE_ID AND "
	        + " REASONCODE.REASONCODE_ID = WORKORDERLINE.REASONCODE_ID "
	        + " AND WORKORDER.WORKORDER_ID=WORKORDERLINE.WORKORDER_ID "
	        + " AND WORKORDER.CUSTOMER_LINK_ID=CUSTOMER.CUSTOMER_ID"
	        + ((stockTransferHeaderID > -1) ? 
		        " AND STL.UNIQUELYCODED = DECODE (WORKORDERLINE.CODEUNIQUELY, 'Y', 2, 'N', 0) " 
		        : " ");
	    // Appended after every branch, so rows are ordered by product, size and finishing method
	    // codes whether or not a stock transfer is joined.
	    sqlStatement += " order by PRODUCT.CODE, SDEF.CODE, FINISHINGMETHOD.CODE ";
	    return sqlStatement;
	}
	
	@Override
	protected void actionsAfterCreate(WorkOrderLine po) throws ServerArchipelException {
		WorkOrderLine wo = po;
		// Modifications and the executed-by update are written before the parent work order is
		// touched, since the parent update comes after them.
		this.storeAllModifications(wo.getID(), wo.getAllWorkOrderLineModification());
		this.updateWorkOrderLineExecutedBy(wo.getID());
		// Any exception from the parent update is swallowed, so the emblems and business-unit
		// steps below still run.
		try {	
			garmentService.updateWorkOrderExecutedBy(wo.getWorkOrder().getID());
		} catch (Exception e) {
			// a failed update of the parent work order does not stop the line creation
		}
		
		this.genericStoreAll(wo.getID(), wo.getAllEmblems());
		
		// The internal business unit is set only when the first line is created (line count of 1),
		// so later lines never override it. The lookup falls back from the work order's business
		// unit, to any business unit (-1), to the session's current one. An ID of 0 is treated as
		// not found.
		if (this.hasInternalCalc() && wo.getWorkOrder() != null && 
			(wo.getWorkOrder().getOrigin() == 2 ||
			 wo.getWorkOrder().getOrigin() == 1)) {
			int noLines = this.getNoWOLines(wo.getWorkOrder().getID());
			if (noLines == 1) {
				WorkOrder parentWO = this.getWorkOrderMinInfo(wo.getWorkOrder().getID());
				if (parentWO != null) {
					BusinessUnit internalBU = this.pdCustomerActivities.getInternalBUForProduct(parentWO.getCustomer().getID(), wo.getProduct().getID(), parentWO.getBusinessUnit().getID());
					if (internalBU == null || internalBU.getID() == 0) {
						internalBU = this.pdCustomerActivities.getInternalBUForProduct(parentWO.getCustomer().getID(), wo.getProduct().getID(), -1);
					}
					if (internalBU == null || internalBU.getID() == 0) {
						internalBU = this.getSession().getCurrentBusinessUnit();
					}
					this.updateWorkOrderInternalBU(wo.getWorkOrder().getID(), internalBU.getID());
				}
			}
		}
		
		// Same first-line rule for origin 4. The invoice business unit falls back when the lookup
		// returns 0 or a negative value.
		if (this.hasTrade() && wo.getWorkOrder() != null && wo.getWorkOrder().getOrigin() == 4 ) {
			int noLines = this.getNoWOLines(wo.getWorkOrder().getID());
			if (noLines == 1) {
				WorkOrder parentWO = this.getWorkOrderMinInfo(wo.getWorkOrder().getID());
				if (parentWO != null) {
					long invoiceBU = this.pdCustomerActivities.getInvoiceBUForCustProduct(parentWO.getCustomer().getID(), wo.getProduct().getID(), parentWO.getBusinessUnit().getID());
					if (invoiceBU <= 0) {
						invoiceBU = this.pdCustomerActivities.getInvoiceBUForProduct(parentWO.getCustomer().getID(), wo.getProduct().getID());
					}
					if (invoiceBU <= 0) {
						invoiceBU = this.getSession().getCurrentBusinessUnit().getID();
					}
					this.updateWorkOrderInvoiceBU(wo.getWorkOrder().getID(), invoiceBU);
				}
			}
		}
	}

	@Override
	protected void actionsAfterStore(WorkOrderLine po) throws ServerArchipelException {
		// Every store repeats all after-create steps, including rewriting modifications and
		// emblems. The business-unit steps take effect again only while the work order has exactly
		// one line.
		this.actionsAfterCreate(po);
	}
	
	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		// The loadAll overloads chain toward the six-argument form, defaulting each omitted flag
		// to false.
		return this.loadAll(parentID, false, false);
	}
	
	@Override
	public ArrayList loadAll(long parentID, boolean loadProductInfo) throws ServerArchipelException {
		return this.loadAll(parentID, loadProductInfo, false);
	}
	
	@Override
	public ArrayList loadAll(long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo) throws ServerArchipelException {
		return this.loadAll(parentID, loadProductInfo, loadFulfillmentGroupInfo, false);
	}
	
	@Override
	public ArrayList loadAll(long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo, boolean forSales) throws ServerArchipelException {
		return this.loadAll(parentID, loadProductInfo, loadFulfillmentGroupInfo, forSales, false);
	}
	
	@Override
	public ArrayList loadAll(long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo, boolean forSales, boolean loadEmblems) throws ServerArchipelException {
		return this.loadAll(parentID, loadProductInfo, loadFulfillmentGroupInfo, forSales, loadEmblems, false);
	}	

}
