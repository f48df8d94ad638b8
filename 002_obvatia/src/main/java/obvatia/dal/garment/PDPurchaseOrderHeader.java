/*
 * Persists purchase order headers in PURCHASEORDERHEADER and runs the queries and batch jobs built
 * around them. The base PersistenceDelegate drives single-record work through the SQL texts set in
 * the constructor. Create and store both go through createOrStore, loadInfo maps the one-record
 * select, and the actionsBefore/After hooks add a default priority, a per-business-unit order
 * number, lines, line details, address info and stock transfer updates. List queries turn
 * SelectionCriteria into SQL, bind parameters in the same order the placeholders were appended,
 * and map rows with a running column index. Other methods create work orders from internal
 * purchase orders, prepare financial export, sum approved amounts per period and call stored
 * procedures.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.ShipmentType;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantCompany;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDSupplier;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;
import obvatia.bl.garment.PurchaseOrderAddressInfo;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.PersistentObject;
import java.sql.Timestamp;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import java.sql.Date;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Address;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderShippingInfo;
import obvatia.bl.plant.Plant;
import java.util.Iterator;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.PlantProcess;
import java.text.SimpleDateFormat;
import obvatia.callback.CallbackObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.CallableStatement;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.PurchaseRequisition;
import java.sql.Types;

/**
 * Persistence delegate for purchase order headers. The helper delegates in the fields below handle
 * customers, suppliers, work orders and their lines when details are loaded or internal purchase
 * orders are turned into work orders. Every method takes its connection from
 * Transaction.getConnection(). Each method closes only its own statements and result sets, never
 * the connection, so all statements here share whatever connection that call supplies.
 */
@Repository
public final class PDPurchaseOrderHeader extends PersistenceDelegate<PurchaseOrderHeader> implements IPDPurchaseOrderHeader{
	
	/**
	 * Asked once per work order line by hasGarmentsDirectEmbroidery whether that line has emblems
	 * with direct embroidery.
	 */
	private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	/**
	 * Supplies processStockDelivery with the lines of each internal purchase order that is turned
	 * into a work order.
	 */
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	/**
	 * Resolves the customer behind a delivery point for getCollection, dynamicGetCollection and
	 * loadDetails, and gives loadDetails a minimal-info copy of the header's customer.
	 */
	private IPDCustomer pdCustomer;
	/**
	 * Gives loadDetails the stockroom-supplier record of the apparel center, whose supplier gets
	 * buyer code AC on the loaded header.
	 */
	private IPDSupplier pdSupplier;
	/**
	 * Creates the work order for one internal purchase order inside createWO.
	 */
	private IPDWorkOrder pdWorkOrder;
	/**
	 * Creates work order lines in createWOL, and in processStockDelivery finds existing lines,
	 * updates their quantity and adds modifications.
	 */
	private IPDWorkOrderLine pdWorkOrderLine;
	/**
	 * Provides the default WORKORDER priority that processStockDelivery gives to every work order
	 * it creates.
	 */
	private IPDOrderPriority pdOrderPriority;
	/**
	 * Copies purchase order address info into work order shipping info for
	 * createWorkOrderShippingInfo.
	 */
	private IPDWorkOrderShippingInfo pdWorkOrderShippingInfo;
	/**
	 * Creates one work order detail line for each purchase order line detail when
	 * processStockDelivery runs with the advanced purchasing module.
	 */
	private IPDSDOrderLineDetail pdSDOrderLineDetail;
	/**
	 * Records the link between an internal purchase order line, the work order and the work order
	 * line created for it.
	 */
	private IPDIPOLineSDOLine pdIPOLineSDOLine;
	/**
	 * Looks up the finishing method of a product. processStockDelivery treats a result of zero or
	 * less as not found and drops the whole work order.
	 */
	private IPDFinishingMethod pdFinishingMethod;
	private static final String NEWLINE = "\r\n";
	private static final String SP = " ";
	/**
	 * Joins status ID, work order number and status description in the sdostatus column, and is
	 * used again to split that text. Parsing takes the first two occurrences and the last one, so
	 * the joined values are expected not to contain this marker.
	 */
	private static final String SEPARATOR = "&SEP;";
	/**
	 * Stands in for a missing status description inside the sdostatus text. A row carrying it gets
	 * an empty description list instead of this text.
	 */
	private static final String NULL = "<NULL>";

	/**
	 * Fills the base class's statement texts once per instance. The column order of these texts is
	 * the contract that createOrStore binds against and loadInfo reads against, so the three must
	 * change together.
	 */
	public PDPurchaseOrderHeader() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Runs after the header row is inserted, so the UPDATE in updatePurchaseOrderNumber and the
	 * child rows that reference the header ID can find it. The steps run in order: order number
	 * first, then lines, then line details (which need the stored line IDs), then address info.
	 */
	@Override
	protected void actionsAfterCreatePO(PurchaseOrderHeader obj) throws ServerArchipelException{
		PurchaseOrderHeader po = obj;
		// -999 means no order number was given. updatePurchaseOrderNumber then draws one from the
		// business unit's own sequence, e.g. a unit with code X1 draws from SEQ_PURCHASEORDER_X1,
		// and writes it to both the object and the row.
		if (po.getPurchaseOrderNumber() == -999) {
			updatePurchaseOrderNumber(po);
		}
		
		// store all purchase order lines
		genericStoreAll(po.getID(), po.getAllPurchaseOrderLines());
		
		// advanced purchasing module: also store the line details of each line
		if (AppServer.getInstance().hasModule("ADVANCEDPURCHASING")) {

			// now create/update or delete all the POLineDetails for each POLine
			ArrayList<PurchaseOrderLine> poLines = po.getAllPurchaseOrderLines();
			// A null or empty line list skips detail storage. Each line's details are stored under
			// that line's ID, so this loop depends on genericStoreAll above having already stored
			// the lines and given them IDs.
			if (poLines != null && !poLines.isEmpty()) {
				for (PurchaseOrderLine pol : poLines) {
					ArrayList<PurchaseOrderLineDetail> purchaseOrderLineDetails = pol.getAllPurchaseOrderLineDetail();
					genericStoreAll(pol.getID(), purchaseOrderLineDetails);
				}
			}
		}
		// Address info shares the header's primary key. Its ID is set to the header ID before the
		// insert, and loadInfo later detects it through a sub-select on that same ID.
		if (po.getPurchaseOrderAddressInfo() != null) {
			po.getPurchaseOrderAddressInfo().setID(po.getID());
			genericCreate(po.getPurchaseOrderAddressInfo());
		}
	}
	
	/**
	 * Returns headers matching the criteria, each with supplier, business unit, stockroom, status,
	 * currency, priority, reason code and work order summary filled from one query.
	 * Pseudo-conditions are taken out of the criteria and turned into hand-written SQL. Whatever
	 * remains goes through getSQLWhere and doBindVariables. The criteria object passed in is
	 * changed, because those pseudo-conditions are removed from it.
	 */
	@Override
	public ArrayList<PurchaseOrderHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PurchaseOrderHeader> al = null;
		
		try {
			// Without any condition the method returns a new empty list and runs no query, so
			// callers never read the whole table through this path and never get null for missing
			// criteria.
			if(sc == null || sc.getConditions() == null || sc.getConditions().size() == 0) {
				return new ArrayList<PurchaseOrderHeader>();
			}
			
			// The inner joins on supplier, business unit, status and currency drop every row where
			// one of those IDs is NULL, which is why the row mapping below dereferences those four
			// objects without checks. TOTALORDERAMOUNT sums (ordered - cancelled) * price over the
			// lines, e.g. one line with 10 ordered, 2 cancelled at 3.0 gives 24.0. A header
			// without lines gives NULL, which getDouble reads as 0.0. The language IDs in the two
			// description joins are written into the text, not bound.
			String sqlStatement = ""
				+ "select a.PURCHASEORDERHEADER_ID,a.PURCHASEORDERNUMBER,a.SUPPLIER_ID,a.BUSINESSUNIT_ID,a.STOCKROOM_ID,a.ORDERDATE,a.REQUESTEDDATE,a.STATUS_ID,"
				+ "a.EXPORTEDTOEDI,a.ORDERTYPE,a.EXPORTDATE,a.EXPORTBATCHNUMBER,a.CONFIRMEDDATE,a.CUSTOMER_LINK_ID,a.APPROVALDATE, a.APPROVALUSER_ID, a.EXPORTUSER_ID, a.CONFIRMEDUSER_ID,a.FIRSTRECEIVINGDATE, "
				+ "a.LASTRECEIVINGDATE, a.CURRENCY_ID, a.ORIGIN, a.CANCELDATE,a.CANCELUSER_ID, a.ORDERAMOUNT, "
				+ "(select sum((POL.QUANTITYORDERED - POL.QUANTITYCANCELLED) * POL.PURCHASEPRICE)  " 
				+ " from PURCHASEORDERLINE POL "
				+ " where POL.PURCHASEORDERHEADER_ID = A.PURCHASEORDERHEADER_ID) TOTALORDERAMOUNT, "
				+ "a.ORDERUSER_ID, a.REMARK, a.SYSTEMUSER_ID, a.TIMESTAMP, "
				+ "b.suppliernumber,b.name,c.description,d.name,"+PersistenceDelegate.getCFsDescriptionSubSelect("a.STATUS_ID", "STATUS")
				+", currency.code,d.PASSWORDAPPROVEPO, currency.invoiceamountdecimals, s.code ,  b.filelayout,b.sendpurchaseorder ,a.finexpdate, "
				+ "a.purchaseordertype, a.suplyingstockroom_id, c.code, priority, b.suppliertype, a.PLANTCOMPANY_ID, "
				+ "a.shipmenttype_id,  spt.code, "+PersistenceDelegate.getCFsDescriptionSubSelect("a.SHIPMENTTYPE_ID", "SHIPMENTTYPE")
				
				// status id, workorder number and status description of the workorder made from this PO, joined by SEPARATOR
				+ ",        (SELECT MAX(wo.status_id ||'"+SEPARATOR+"'||wo.workordernumber ||'"+SEPARATOR+"'|| " 
				+ "NVL((SELECT sd.description\n"
				+ "          FROM status_desc sd\n"
				+ "         WHERE sd.status_id = wo.status_id\n"
				+ "           AND sd.language_id = ?),\n        '"+NULL+"'))"
				+ "          FROM workorder wo"
				+ "         WHERE wo.referencenumber = TO_CHAR(a.purchaseordernumber) "
				+ "          AND wo.processingstockroom_id = a.suplyingstockroom_id "
				+ "          AND wo.origin = ?) sdostatus, "
				
				+ " a.posplitadditionalinfo,  b.electronicdatatransfer,  a.ORDERPRIORITY_ID, op.SEQUENCENUMBER, op.PRIORITYCODE, "
				+ "opd.DESCRIPTION, op.PRIORITYCOLOR, op.PURCHASECATEGORY, a.REQUESTEDDELIVERYDATE, a.CREATIONBUSINESSUNIT_ID,  bu.CODE, "
				+ "a.SPLITCUSTOMER_LINK_ID, c.CUSTOMERNUMBER, c.NAME, a.EXECUTEDBY, a.REASONCODE_ID, rc.CODE, rcd.DESCRIPTION, "
				+ "a.ALLOWPHASEDDELIVERY,  a.ERPEXPORT,  a.SHIPTO, a.SHIPTOSTOCKROOM_ID, a.BILLTOCOMPANY, a.LEGALENTITY_ID,"
				+ "	(select le.code from legalentity le where le.legalentity_id = a.legalentity_id), "
				+ "	(select le.name from legalentity le where le.legalentity_id = a.legalentity_id), a.APPROVALEMPLOYEE_ID, a.CUSTOMEROWNED, a.INTERNALREMARK, a.DELIVERYPOINT_LINK_ID "
				+ " from purchaseorderheader a "
				+ " left outer join customer c on a.splitcustomer_link_id = c.customer_id "
				+ " left outer join orderpriority op on a.orderpriority_id = op.orderpriority_id "
				+ " left outer join orderpriority_desc opd on op.orderpriority_id = opd.orderpriority_id and opd.language_id =  "+getSession().getCurrentLanguage().getID()
				+ " left outer join businessunit bu on a.creationbusinessunit_id = bu.businessunit_id "
				+ " left outer join reasoncode rc on a.reasoncode_id = rc.reasoncode_id "
				+ " left outer join reasoncode_desc rcd on rc.reasoncode_id = rcd.reasoncode_id and rcd.language_id =  "+getSession().getCurrentLanguage().getID()
				
				+" left outer join stockroom d on a.stockroom_id = d.stockroom_id "
				+ " left outer join shipmenttype spt on a.shipmenttype_id = spt.shipmenttype_id "
				+ "    ,supplier b,businessunit c, status s,currency where a.supplier_id = b.supplier_id and a.businessunit_id = c.businessunit_id and a.status_id = s.status_id and a.currency_id = currency.currency_id ";
			
			
			//notexported is not a column of the PO table; it filters on the export date
			boolean notExported = false;
			// Only the first condition is checked for the notexported pseudo-field. It becomes an
			// export-date test whose value is bound later, and it is removed from the criteria so
			// getSQLWhere never sees a column that does not exist.
			if(sc.getField(0).equals("notexported")){
				sqlStatement += " and a.exportdate = ? "; 
				sc.removeCondition(sc.getConditionForField("notexported"));
				notExported = true;
			} 
			
			//get stockroom_id, shipto information.
			//shipto 1 means shipping to another stockroom, otherwise to the ordering stockroom
			SelectionCriteria.ConditionObject co;
			// A value of 0 means no shipToStockRoom filter. A real filter needs a positive
			// stockroom ID, because the bind below only runs for values above 0.
			long filterForShipToStockroomID = 0;
			// shipToStockRoom matches the stockroom the order ships to: the ordering stockroom
			// unless shipto is 1, in which case the separate ship-to stockroom. The condition
			// value must be a Long, as the cast requires.
			co = sc.getAndRemoveCondition("shipToStockRoom");
			if(co != null){
				sqlStatement += " and (case "
						+ "when a.shipto <> 1 "
						+ "then a.stockroom_id "
						+ "           when a.shipto = 1 "
						+ "then a.shiptostockroom_id end) = ? ";
				
				filterForShipToStockroomID = (Long)co.value;
			} 
			
			// supplyingstockroom_id keeps internal purchase orders (type 1) of that supplying
			// stockroom that are already processed to a work order, whose work order of origin 8
			// still has the WO status with code 05. The five values are bound in this order
			// further down.
			co = sc.getAndRemoveCondition("supplyingstockroom_id");
			long filterForInternalPOSupplyingStockroomID = 0;
			if(co != null) {
				sqlStatement += " and a.suplyingstockroom_id = ? \n"
						//internal purchasing
					+ " and a.purchaseordertype = ? \n"
					+ " and a.processedtoworkorder = ? \n"
						//having a workorder of the given origin and status
					+ " and exists (select 1 \n" 
					+ "        from workorder wo \n" 
					+ "       where wo.referencenumber = a.purchaseordernumber \n" 
					+ "         and wo.origin = ? \n" 
					+ "         and wo.status_id = ?) \n";
				
				
				filterForInternalPOSupplyingStockroomID = (Long)co.value;			
			}
			
			// stockroom_id is taken out of the generic criteria and matched only against the
			// ordering stockroom column, never against the ship-to stockroom.
			co = sc.getAndRemoveCondition("stockroom_id");
			long filterForOrderingStockroomID = 0;
			if(co != null) {
				sqlStatement += "   and a.stockroom_id = ? \n";
				
				filterForOrderingStockroomID = (Long)co.value;			
			} 
			
			//get shiptostockroom Information
			long filterForOtherStockroomID = 0;
			// The ship-to pseudo-conditions below are collected first and then combined into one
			// parenthesised group of OR-ed tests. That group is appended after the filters above
			// and ANDed with them.
			long filterForCurrentStockroomID = 0;
			long filterForOtherStockroomsThanID = 0;
			long filterByCustomerID = 0;
			// -1 marks an absent shipTo filter, because 0 is itself a valid shipto value that
			// callers may filter on.
			int filterByShipTo = -1;
			boolean filterByCustomerALL = false;
			
			co = sc.getAndRemoveCondition("shipToOtherStockRoom");
			if(co != null) {
				filterForOtherStockroomID = (Long)co.value;
			}
			co = sc.getAndRemoveCondition("shipToOtherStockRoomALL");
			if(co != null) {
				filterForOtherStockroomsThanID = (Long)co.value;
			}
			co = sc.getAndRemoveCondition("shipToCurrentStockRoom");
			if(co != null) {
				filterForCurrentStockroomID = (Long)co.value;
			}
			co = sc.getAndRemoveCondition("shipToCustomer");
			if(co != null) {
				filterByCustomerID = (Long)co.value;
			}
			
			co = sc.getAndRemoveCondition("shipToCustomerALL");
			if(co != null) {
				filterByCustomerALL = (Boolean)co.value;
			}
			co = sc.getAndRemoveCondition("shipTo");
			if(co != null) {
				filterByShipTo = (Integer)co.value;
			}
			// closeParanthesis tracks whether the OR group is open. The first filter opens it with
			// ' and (', later ones join it with ' or ', and a single ')' closes it after the last
			// filter.
			boolean closeParanthesis = false;
			// The current stockroom together with 'all other stockrooms' covers every stockroom,
			// so both collapse into shipto in (0,1) with no parameter. Both IDs are zeroed so they
			// are neither appended again nor bound. E.g. current 5 and other-than 5 yield ' and
			// (a.shipto in(0 ,1)' followed by the closing parenthesis.
			if(filterForCurrentStockroomID > 0 && filterForOtherStockroomsThanID > 0){
				sqlStatement += " and (a.shipto in(0"; 
				sqlStatement += " ,1)";
				
				filterForOtherStockroomsThanID = 0;
				filterForCurrentStockroomID = 0;
				closeParanthesis = true;
				
			}
			// The current and one other stockroom become a single in (?,?) test on the resolved
			// ship-to stockroom. The bind section supplies the current ID first and the other ID
			// second, e.g. current 5 and other 7 bind 5 and then 7.
			if(filterForCurrentStockroomID > 0 && filterForOtherStockroomID > 0){
				if(closeParanthesis){
					sqlStatement += " or ";
				} else {
					sqlStatement += " and (";
				}
				sqlStatement += "(case "
						+ "when a.shipto = 0 "
						+ "then a.stockroom_id "
						+ "  when a.shipto = 1 "
						+ "then a.shiptostockroom_id end) in (?,?) ";
				closeParanthesis = true;
			} else if (filterForCurrentStockroomID > 0 || filterForOtherStockroomID > 0 ){
				if(filterForOtherStockroomsThanID == 0){
					if(closeParanthesis){
						sqlStatement += " or ";
					} else {
						sqlStatement += " and (";
					}
					sqlStatement += "(case "
							+ "when a.shipto = 0 "
							+ "then a.stockroom_id "
							+ "           when a.shipto = 1 "
							+ "then a.shiptostockroom_id end) = ? ";
					closeParanthesis = true;
				}
			}  
			// Excludes one stockroom by testing the resolved ship-to stockroom with != ?. Like the
			// other branches it joins an open group with OR.
			if(filterForOtherStockroomsThanID > 0){
				if(closeParanthesis){
					sqlStatement += " or ";
				} else {
					sqlStatement += " and (";
					
				}sqlStatement += "(case "
						+ "when a.shipto = 0 "
						+ "then a.stockroom_id "
						+ "  when a.shipto = 1 "
						+ "then a.shiptostockroom_id end) != ? ";
				closeParanthesis = true;

			} 
			// The customer filter keeps headers whose delivery point belongs to that customer.
			// Unlike the stockroom branches, this one sets closeParanthesis only when it is the
			// branch that opens the group.
			if(filterByCustomerID > 0){
				if(closeParanthesis){
					sqlStatement += " or ";
				} else { 
					sqlStatement += " and ( ";
					closeParanthesis = true;
				}
				sqlStatement += " exists (select 1 from customer c1, deliverypoint dp where dp.customer_id = c1.customer_id and dp.deliverypoint_id = a.deliverypoint_link_id and c1.customer_id = ?)";
			}
			
			// shipToCustomerALL adds a shipto test that the bind section fills with the constant
			// 2, so it ORs in every header whose shipto is 2.
			if(filterByCustomerALL){
				if(closeParanthesis){
					sqlStatement += " or ";
				} else { 
					sqlStatement += " and ( ";
					closeParanthesis = true;
				}
				sqlStatement += " a.shipto = ? ";
			}
			// shipTo filters on the raw shipto value. 0 counts as a filter here because the unset
			// marker is -1.
			if(filterByShipTo >= 0){
				if(closeParanthesis){
					sqlStatement += " or ";
				} else { 
					sqlStatement += " and ( ";
					closeParanthesis = true;
				}
				sqlStatement += " a.shipto = ? ";
			}
			// One closing parenthesis ends the whole OR group, however many filters it contains.
			if(closeParanthesis){
				sqlStatement += ")";
			}

			//filter by legal entity
			long filterByLegalEntityID = 0;
			// legalEntity is ANDed outside the ship-to group, so it narrows every header the group
			// lets through.
			co = sc.getAndRemoveCondition("legalEntity");
			if (co != null) {
				filterByLegalEntityID = (Long) co.value;
				sqlStatement += " and a.legalentity_id = ? ";
			}

			// The conditions left after all removals become a generic WHERE part. Its own
			// parameters are bound by doBindVariables, starting after the last hand-bound index.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			// Binding must follow the textual order of the placeholders appended above. Adding a
			// filter means adding its bind at the matching point in this sequence, or every later
			// parameter shifts.
			stmt = con.prepareStatement(sqlStatement);
			int from = 1;
			// The first three placeholders sit in the select list: the status description
			// sub-select, the shipment type description sub-select and the work order status
			// description inside sdostatus. Each takes the session language.
			stmt.setLong(from++,getSession().getCurrentLanguage().getID());

			stmt.setLong(from++,getSession().getCurrentLanguage().getID());

			stmt.setLong(from++,getSession().getCurrentLanguage().getID());
			
			// Work order origin 8 for the sdostatus sub-select, the same origin that
			// getSDOForPurchaseOrder and getPOHForStockTransHeader use for work orders made from
			// purchase orders.
			stmt.setInt(from++,8);

			//not exported means the export date is still the max date
			if(notExported){
				stmt.setDate(from++, ABSUtil.getABSMaxDate());
			}	
			
			// Each optional bind is guarded by the same test that appended its SQL, which keeps
			// the positions aligned. A pseudo-condition whose value is 0 appends SQL without a
			// bind, so these IDs must be positive.
			if(filterForShipToStockroomID > 0){
				stmt.setLong(from++,filterForShipToStockroomID);
			}
			
			if (filterForInternalPOSupplyingStockroomID > 0){
				// The WO status with code 05 is resolved for the session locale and bound as the
				// required work order status. 1 and 'Y' are the internal type and the processed
				// flag, and 8 is the work order origin.
				long woStatusWaitingForApproval = AppServer.getInstance().getStatusID("WO", "05", getSession().getLocale());
				stmt.setLong(from++, filterForInternalPOSupplyingStockroomID);
				stmt.setInt(from++, 1);
				stmt.setString(from++, "Y");
				stmt.setInt(from++, 8);
				stmt.setLong(from++, woStatusWaitingForApproval);
			}
			
			if(filterForOrderingStockroomID > 0){
				stmt.setLong(from++,filterForOrderingStockroomID);
			}
			
			// Current, other and other-than IDs are bound in this fixed order, matching the order
			// their tests were appended. IDs zeroed by the in(0,1) collapse are skipped here as
			// well.
			if(filterForCurrentStockroomID > 0){
				stmt.setLong(from++,filterForCurrentStockroomID);
			}
			if(filterForOtherStockroomID> 0){
				stmt.setLong(from++,filterForOtherStockroomID);
			}
			if(filterForOtherStockroomsThanID > 0){
				stmt.setLong(from++,filterForOtherStockroomsThanID);
			}
			
			if(filterByCustomerID > 0){
				stmt.setLong(from++,filterByCustomerID);
			}
			if(filterByCustomerALL){
				// Constant 2 fills the shipto test appended for shipToCustomerALL.
				stmt.setInt(from++,2);
			}
			if(filterByShipTo >= 0){
				stmt.setInt(from++,filterByShipTo);
			}
			if (filterByLegalEntityID > 0) {
				stmt.setLong(from++, filterByLegalEntityID);
			}

			// The generic WHERE values are bound only when getSQLWhere produced a clause, starting
			// at the next free index.
			if(sqlWhere!=null) {
				doBindVariables(from, stmt,sc);
			}
			
			rs = stmt.executeQuery();
			
			// Stockrooms are cached per call, so each distinct ordering stockroom is loaded once
			// with genericLoadInfo and the same object is shared by every header that uses it.
			// Changing that object through one header changes it for all headers in this list.
			HashMap<Long, StockRoom> hmStockRooms = new HashMap<Long, StockRoom>();
			al = new ArrayList<PurchaseOrderHeader>();
			while (rs.next()) {
				// Column 1 is the ID, so mapping starts at column 2. Every later read advances
				// index by one, and any branch that does not read a value must still advance it to
				// stay in step with the select list.
				long id = rs.getLong(1);
				int index = 1;
				index++;
				PurchaseOrderHeader purchaseorderheader = new PurchaseOrderHeader(id);
				purchaseorderheader.setPurchaseOrderNumber(rs.getLong(index++));
				long relatedId = rs.getLong(index++);
				// rs.wasNull after getLong tells a NULL foreign key apart from ID 0, so a NULL
				// leaves the reference null instead of an object with ID 0.
				if(rs.wasNull()){
					purchaseorderheader.setSupplier(null);
				} else {
					purchaseorderheader.setSupplier(new Supplier(relatedId));
				}
				relatedId = rs.getLong(index++);
				if(rs.wasNull()){
					purchaseorderheader.setBusinessUnit(null);
				} else {
					purchaseorderheader.setBusinessUnit(new BusinessUnit(relatedId));
				}
				relatedId = rs.getLong(index++);
				if(rs.wasNull()){
					purchaseorderheader.setStockRoom(null);
				} else {
					if(!hmStockRooms.containsKey(relatedId)){
						StockRoom st = new StockRoom(relatedId);
						genericLoadInfo(st);
						hmStockRooms.put(relatedId, st);
						purchaseorderheader.setStockRoom(st);
					} else {
						purchaseorderheader.setStockRoom(hmStockRooms.get(relatedId));
					}
				}
				purchaseorderheader.setOrderDate(rs.getDate(index++));
				purchaseorderheader.setRequestedDate(rs.getDate(index++));
				relatedId = rs.getLong(index++);
				if(rs.wasNull()){
					purchaseorderheader.setStatus(null);
				} else {
					purchaseorderheader.setStatus(new Status(relatedId));
				}
				
				purchaseorderheader.setExportedToEDI(rs.getInt(index++));
				purchaseorderheader.setOrdertype(rs.getInt(index++));
				purchaseorderheader.setExportDate(rs.getDate(index++));
				
				// A NULL export batch number, like the NULL user IDs below, maps to -999.
				// createOrStore turns that same marker back into NULL when the header is written.
				int expBN = rs.getInt(index++);
				if(rs.wasNull()){
					purchaseorderheader.setExportBatchnumber(-999);
				} else {
					purchaseorderheader.setExportBatchnumber(expBN);
				}
				purchaseorderheader.setConfirmDate(rs.getDate(index++));
				relatedId = rs.getLong(index++);
				
				if(rs.wasNull()){
					purchaseorderheader.setCustomer(null);
				} else {
					purchaseorderheader.setCustomer(new Customer(relatedId));
				}
				purchaseorderheader.setApprovalDate(rs.getDate(index++));
				
				// User IDs are read with getInt and widened to long, then checked with wasNull so
				// NULL becomes -999.
				long userID = rs.getInt(index++);
				if(rs.wasNull()){
					purchaseorderheader.setApprovalUser_id(-999);
				} else {
					purchaseorderheader.setApprovalUser_id(userID);
				}

				userID = rs.getInt(index++);
				if(rs.wasNull()){
					purchaseorderheader.setExportUser_id(-999);
				} else {
					purchaseorderheader.setExportUser_id(userID);
				}
				userID = rs.getInt(index++);
				if(rs.wasNull()){
					purchaseorderheader.setConfirmedUser_id(-999);
				} else {
					purchaseorderheader.setConfirmedUser_id(userID);
				}

				purchaseorderheader.setFirstReceivingDate(rs.getDate(index++));
				purchaseorderheader.setLastReceivingDate(rs.getDate(index++));
				relatedId = rs.getLong(index++);
				if(rs.wasNull()){
					purchaseorderheader.setCurrency(null);
				} else {
					purchaseorderheader.setCurrency(new Currency(relatedId));
				}
				purchaseorderheader.setOrigin(rs.getInt(index++));
				purchaseorderheader.setCancelDate(rs.getDate(index++));
				userID = rs.getInt(index++);
				if(rs.wasNull()){
					purchaseorderheader.setCancelUser_id(-999);
				} else {
					purchaseorderheader.setCancelUser_id(userID);
				}
				purchaseorderheader.setOrderAmount(rs.getDouble(index++));
				purchaseorderheader.setTotalOrderAmount(rs.getDouble(index++));
				userID = rs.getInt(index++);
				if(rs.wasNull()){
					purchaseorderheader.setOrderUser_id(-999);
				} else {
					purchaseorderheader.setOrderUser_id(userID);
				}
				purchaseorderheader.setRemark(rs.getString(index++));
				purchaseorderheader.setSystemUserID(rs.getLong(index++));
				purchaseorderheader.setTimestamp(rs.getTimestamp(index++));

				// Supplier, business unit, status and currency always exist here because of the
				// inner joins. The stockroom comes from a left join and may be null, in which case
				// its name column is skipped.
				purchaseorderheader.getSupplier().setSupplierNumber(rs.getInt(index++));
				purchaseorderheader.getSupplier().setName(rs.getString(index++));
				purchaseorderheader.getBusinessUnit().setDescription(rs.getString(index++));
				if(purchaseorderheader.getStockRoom() != null){
					purchaseorderheader.getStockRoom().setName(rs.getString(index++));
				} else {
					index++;
				}
				// The status description from the sub-select becomes the status's only
				// description, flagged 'U' in the session language.
				DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
				ArrayList descr = new ArrayList();
				descr.add(dob);
				purchaseorderheader.getStatus().setAllDescriptions(descr);
				purchaseorderheader.getCurrency().setCode(rs.getString(index++));
				// The stockroom's approval password is read only when there is a stockroom;
				// otherwise the column is skipped to keep the index aligned.
				if(purchaseorderheader.getStockRoom() != null){
					purchaseorderheader.getStockRoom().setPasswordApprovePo(rs.getString(index++));
				} else {
					index++;
				}
				purchaseorderheader.getCurrency().setInvoiceAmountDecimals(rs.getInt(index++));
				purchaseorderheader.getStatus().setCode(rs.getString(index++));


				purchaseorderheader.getSupplier().setFileLayout(rs.getInt(index++));
				purchaseorderheader.getSupplier().setSendPurchaseOrder(rs.getInt(index++));
				purchaseorderheader.setFinExpDate(rs.getDate(index++));
				purchaseorderheader.setPurchaseorderType(rs.getInt(index++)); 

				// Only the ID of the supplying stockroom is kept; the object is not loaded here.
				long idSupplyingStockroom = rs.getLong(index++);
				if(rs.wasNull()){
					purchaseorderheader.setSupplyingStockroom(null);
				} else {
					purchaseorderheader.setSupplyingStockroom(new StockRoom(idSupplyingStockroom));
				}
				
				purchaseorderheader.getBusinessUnit().setCode(rs.getString(index++));
				purchaseorderheader.setPriority(rs.getInt(index++));
				purchaseorderheader.getSupplier().setSupplierType(rs.getInt(index++));
				// The plant company ID is read with getInt; NULL leaves the header without a plant
				// company.
				int plantCompanyID = rs.getInt(index++);
				if(rs.wasNull()){
					purchaseorderheader.setPlantCompany(null);
				} else {
					purchaseorderheader.setPlantCompany(new PlantCompany(plantCompanyID));
				}
				// A NULL shipment type skips both its code and its description column. Otherwise
				// both fill the new ShipmentType, with the description flagged 'U' in the session
				// language.
				long shipmentTypeID = rs.getLong(index++);
				if(rs.wasNull()){ 
					purchaseorderheader.setShipmentType(null);
					index++;
					index++;
				} else {
					purchaseorderheader.setShipmentType(new ShipmentType(shipmentTypeID));
					purchaseorderheader.getShipmentType().setCode(rs.getString(index++));
					dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
					descr = new ArrayList();
					descr.add(dob);
					purchaseorderheader.getShipmentType().setAllDescriptions(descr);
				}

				// split the sdostatus column into status id, workorder number and status description
				String noAndDescr = rs.getString(index++);
				// Example: '123&SEP;4567&SEP;Open' gives sepID 3 and status ID 123. The next
				// separator is at 12, so the number is the text from 8 to 12, 4567, and the
				// description is the text after the last separator, Open. MAX keeps one work order
				// when several match, comparing the joined text as strings. A NULL column or a
				// text without a separator past position 0 leaves SDO number and status unset.
				if(noAndDescr != null && !noAndDescr.isEmpty() && noAndDescr.indexOf(SEPARATOR) > 0){
					int sepID = noAndDescr.indexOf(SEPARATOR);
					long sdoID = ABSUtil.toLong(noAndDescr.substring(0,sepID), -1);
					int sepNumber = noAndDescr.indexOf(SEPARATOR, sepID + 1);
					purchaseorderheader.setSDONumber(ABSUtil.toLong(noAndDescr.substring(sepID + SEPARATOR.length(), sepNumber),0));
					DescriptionObject sdoStatus = new DescriptionObject('U', getSession().getCurrentLanguage(), noAndDescr.substring(noAndDescr.lastIndexOf(SEPARATOR) + SEPARATOR.length()));
					ArrayList dobSDOStatus = new ArrayList();
					// The '<NULL>' placeholder from NVL means the work order status has no
					// description in this language. The status then gets an empty description list
					// rather than the placeholder text.
					if(!NULL.equals(sdoStatus.getDescription())) {
						dobSDOStatus.add(sdoStatus);
					}
					purchaseorderheader.setSDOStatus(new Status(sdoID));
					purchaseorderheader.getSDOStatus().setAllDescriptions(dobSDOStatus);
				}
				
				// POSPLITADDITIONALINFO is read as a plain long, so NULL becomes 0.
				purchaseorderheader.setPoSplitAdditionalInfo(rs.getLong(index++));
				
				purchaseorderheader.getSupplier().setElectronicDataTransfer(rs.getInt(index++));
				// Order priority, split customer and reason code objects are created even when
				// their IDs are NULL. getLong then returns 0, so such headers carry objects with
				// ID 0 and null codes.
				purchaseorderheader.setOrderPriority(new OrderPriority(rs.getLong(index++)));
				purchaseorderheader.getOrderPriority().setSequenceNumber(rs.getShort(index++));
				purchaseorderheader.getOrderPriority().setPriorityCode(rs.getString(index++));
				purchaseorderheader.getOrderPriority().setFactoryDescription(rs.getString(index++));
				purchaseorderheader.getOrderPriority().setPriorityColor(rs.getString(index++));
				purchaseorderheader.getOrderPriority().setPurchaseCategory(rs.getInt(index++));
				purchaseorderheader.setRequestedDeliveryDate(rs.getDate(index++));
				// The creation business unit code is read only when its ID is present; otherwise
				// the code column is skipped.
				id = rs.getLong(index++);
				if(!rs.wasNull()){
					purchaseorderheader.setCreationBusinessUnit(new BusinessUnit(id));
					purchaseorderheader.getCreationBusinessUnit().setCode(rs.getString(index++));
				} else {
					index++;
				}
				purchaseorderheader.setSplitCustomerLink(new Customer(rs.getLong(index++)));
				purchaseorderheader.getSplitCustomerLink().setNumber(rs.getLong(index++));
				purchaseorderheader.getSplitCustomerLink().setName(rs.getString(index++));
				purchaseorderheader.setExecutedBy(rs.getInt(index++));

				purchaseorderheader.setReasonCode(new ReasonCode(rs.getLong(index++)));
				purchaseorderheader.getReasonCode().setCode(rs.getString(index++));
				purchaseorderheader.getReasonCode().setPriorityDescription(rs.getString(index++));
				purchaseorderheader.setAllowPhasedDelivery(rs.getString(index++));
				purchaseorderheader.setErpExport("Y".equals(rs.getString(index++)));

				purchaseorderheader.setShipTo(rs.getInt(index++));
				// The ship-to stockroom is loaded right away with genericLoadInfo, one extra query
				// per row that has one, and is not shared through the stockroom cache.
				long shipToStockroomID = rs.getInt(index++);
				if (!rs.wasNull()) {
					purchaseorderheader.setShipToStockroom(new StockRoom(shipToStockroomID));
					genericLoadInfo(purchaseorderheader.getShipToStockroom());
				}
				purchaseorderheader.setBillToCompany(rs.getInt(index++));
				// Legal entity code and name come from two scalar sub-selects. When the ID is NULL
				// both are skipped to keep the index in step.
				long legalEntityID = rs.getInt(index++);
				if (!rs.wasNull()) {
					purchaseorderheader.setLegalEntity(new LegalEntity(legalEntityID));
					purchaseorderheader.getLegalEntity().setCode(rs.getString(index++));
					purchaseorderheader.getLegalEntity().setName(rs.getString(index++));
				} else {
					index++;
					index++;
				}
				long approvalEmployeeID = rs.getInt(index++);
				if (!rs.wasNull()) {
					purchaseorderheader.setApprovalEmployee(new Employee(approvalEmployeeID));
				}
				purchaseorderheader.setCustomerOwned("Y".equals(rs.getString(index++)));
				purchaseorderheader.setInternalRemark(rs.getString(index++));
				// A delivery point also gets its customer through pdCustomer, one extra lookup per
				// row that has a delivery point.
				long deliveryPointID = rs.getInt(index++);
				if (!rs.wasNull()) {
					purchaseorderheader.setDeliveryPointLinkId(new DeliveryPoint(deliveryPointID));
					Customer customer = pdCustomer.getCustomerForDeliveryPoint(deliveryPointID);
					purchaseorderheader.getDeliveryPointLinkId().setCustomer(customer);
				}

				al.add(purchaseorderheader);
			}
		} catch (SQLException e) {
			// SQL errors go to ExceptionHandlerServer. If the handler returns, al holds the rows
			// mapped so far, or null if the failure came before the list was created.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}
		return al;
	}
	

    /**
     * Maps the single-record select from getSQLSelectOneRecord onto an existing header. The caller
     * prepares the statement; its three parameters are the language for the priority description,
     * the language for the reason code description and the header ID. Related objects get only IDs
     * here, apart from priority and reason code details, and loadDetails fills in the rest.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, PurchaseOrderHeader po) throws Exception {
        int index = 1;
        ResultSet rs = null;
        long languageID = getSession().getCurrentLanguage().getID();
        PurchaseOrderHeader header = po;

        stmt.setLong(1, languageID);
        stmt.setLong(2, languageID);
        stmt.setLong(3, header.getID());

        try {
            rs = stmt.executeQuery();

            if (rs.next()) {
                // Column 1 is the ID the header already has, so reading starts at column 2.
                index = 2;
                header.setPurchaseOrderNumber(rs.getLong(index++));
                long fkId = rs.getLong(index++);
                if (rs.wasNull()) {
                    header.setSupplier(null);
                } else {
                    header.setSupplier(new Supplier(fkId));
                }
                fkId = rs.getLong(index++);
                if (rs.wasNull()) {
                    header.setBusinessUnit(null);
                } else {
                    header.setBusinessUnit(new BusinessUnit(fkId));
                }
                fkId = rs.getLong(index++);
                if (rs.wasNull()) {
                    header.setStockRoom(null);
                } else {
                    header.setStockRoom(new StockRoom(fkId));
                }
                header.setOrderDate(rs.getDate(index++));
                header.setRequestedDate(rs.getDate(index++));
                fkId = rs.getLong(index++);
                if (rs.wasNull()) {
                    header.setStatus(null);
                } else {
                    header.setStatus(new Status(fkId));
                }
                // This select has no EXPORTEDTOEDI column, so ordertype follows status directly,
                // unlike the column order in getCollection.
                header.setOrdertype(rs.getInt(index++));
                header.setExportDate(rs.getDate(index++));
                int nullableInt = rs.getInt(index++);
                // NULL batch number becomes the -999 marker that createOrStore writes back as
                // NULL.
                header.setExportBatchnumber(rs.wasNull() ? -999 : nullableInt);
                header.setConfirmDate(rs.getDate(index++));
                fkId = rs.getLong(index++);
                if (rs.wasNull()) {
                    header.setCustomer(null);
                } else {
                    header.setCustomer(new Customer(fkId));
                }
                header.setApprovalDate(rs.getDate(index++));
                long nullableLong = rs.getInt(index++);
                header.setApprovalUser_id(rs.wasNull() ? -999 : nullableLong);
                nullableLong = rs.getInt(index++);
                header.setExportUser_id(rs.wasNull() ? -999 : nullableLong);
                nullableLong = rs.getInt(index++);
                header.setConfirmedUser_id(rs.wasNull() ? -999 : nullableLong);
                header.setFirstReceivingDate(rs.getDate(index++));
                header.setLastReceivingDate(rs.getDate(index++));
                fkId = rs.getLong(index++);
                if (rs.wasNull()) {
                    header.setCurrency(null);
                } else {
                    header.setCurrency(new Currency(fkId));
                }
                header.setOrigin(rs.getInt(index++));
                header.setCancelDate(rs.getDate(index++));
                nullableLong = rs.getInt(index++);
                header.setCancelUser_id(rs.wasNull() ? -999 : nullableLong);
                header.setOrderAmount(rs.getDouble(index++));
                nullableLong = rs.getInt(index++);
                header.setOrderUser_id(rs.wasNull() ? -999 : nullableLong);
                header.setRemark(rs.getString(index++));
                header.setSystemUserID(rs.getLong(index++));
                // System user and timestamp are the same two columns the lock statement from
                // getLockAndGetUpdateInfo reads.
                header.setTimestamp(rs.getTimestamp(index++));

                // The plant company is read here, right after the timestamp, at the position
                // getSQLSelectOneRecord gives it, not where getCollection has it.
                nullableLong = rs.getLong(index++);
                header.setPlantCompany(rs.wasNull() ? null : new PlantCompany(nullableLong));
                header.setFinExpDate(rs.getDate(index++));
                header.setPurchaseorderType(rs.getInt(index++));

                long idSupplyingStockroom = rs.getLong(index++);
                if (rs.wasNull()) {
                    header.setSupplyingStockroom(null);
                } else {
                    header.setSupplyingStockroom(new StockRoom(idSupplyingStockroom));
                }

                // 'Y' in any letter case marks the header as processed to a work order; any other
                // text means not processed.
                header.setProcessedToWorkOrder(rs.getString(index++).equalsIgnoreCase("Y"));
                header.setPriority(rs.getInt(index++));

                long id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    header.setShipmentType(new ShipmentType(id));
                } else {
                    header.setShipmentType(null);
                }

                // The address-info sub-select returns the header's own ID when an address row
                // exists, so the address info object gets the header ID. NULL leaves the header
                // without one.
                id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    header.setPurchaseOrderAddressInfo(new PurchaseOrderAddressInfo(id));
                }

                header.setPoSplitAdditionalInfo(rs.getLong(index++));

                // Priority color and purchase category come before the factory description in this
                // select, the reverse of getCollection's order.
                header.setOrderPriority(new OrderPriority(rs.getLong(index++)));
                header.getOrderPriority().setSequenceNumber(rs.getShort(index++));
                header.getOrderPriority().setPriorityCode(rs.getString(index++));
                header.getOrderPriority().setPriorityColor(rs.getString(index++));
                header.getOrderPriority().setPurchaseCategory(rs.getInt(index++));
                header.getOrderPriority().setFactoryDescription(rs.getString(index++));

                header.setRequestedDeliveryDate(rs.getDate(index++));

                // The creation business unit gets only its ID here; no code column is selected in
                // this query.
                id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    header.setCreationBusinessUnit(new BusinessUnit(id));
                }

                // Split customer and reason code objects are created even for NULL IDs and then
                // carry ID 0.
                header.setSplitCustomerLink(new Customer(rs.getLong(index++)));
                header.setExecutedBy(rs.getInt(index++));

                header.setReasonCode(new ReasonCode(rs.getLong(index++)));
                header.getReasonCode().setCode(rs.getString(index++));
                header.getReasonCode().setPriorityDescription(rs.getString(index++));

                header.setAllowPhasedDelivery(rs.getString(index++));
                header.setErpExport("Y".equals(rs.getString(index++)));

                // loaded in the order how they were added to sql statement - do not mix them up
                header.setShipTo(rs.getInt(index++));

                // From here on, IDs are read with getInt and widened to long; wasNull decides
                // whether an object is set.
                id = rs.getInt(index++);
                if (!rs.wasNull()) {
                    header.setShipToStockroom(new StockRoom(id));
                }

                header.setBillToCompany(rs.getInt(index++));

                id = rs.getInt(index++);
                if (!rs.wasNull()) {
                    header.setLegalEntity(new LegalEntity(id));
                }

                id = rs.getInt(index++);
                if (!rs.wasNull()) {
                    header.setApprovalEmployee(new Employee(id));
                }

                header.setCustomerOwned("Y".equals(rs.getString(index++)));
                header.setInternalRemark(rs.getString(index++));

                id = rs.getInt(index++);
                if (!rs.wasNull()) {
                    header.setDeliveryPointLinkId(new DeliveryPoint(id));
                }
            } else {
                // A missing row is reported as an SQLException carrying the NO_DATA_FOUND code, so
                // callers can tell an unknown ID apart from other SQL errors.
                throw new SQLException(
                        "",
                        "",
                        ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            // Only the result set is closed here; the statement belongs to the caller that
            // prepared it.
            DbUtils.close(rs);
        }
    }

    /**
     * Completes a header after loadInfo. It loads status, currency, customer, lines, stockrooms
     * with delivery address and legal entity, supplier, address info, business unit, work order
     * summary, priority, shipment type, delivery point with customer, legal entity, supplying
     * stockroom and plant company. It also recomputes the total order amount from the loaded
     * lines.
     */
    @Override
    public void loadDetails(PurchaseOrderHeader po) throws ServerArchipelException {
        PurchaseOrderHeader header = po;

        genericLoadInfo(header.getStatus());
        genericLoadInfo(header.getCurrency());
        if (header.getCustomer() != null)
            header.setCustomer(pdCustomer.getCustomerMinimalInfo(header.getCustomer().getID()));
        header.setAllPurchaseOrderLines(genericLoadAll(header.getID(), PurchaseOrderLine.class));
        // The total is recomputed in Java with the same formula as TOTALORDERAMOUNT in
        // getCollection. E.g. lines (price 2.5, ordered 10, cancelled 2) and (price 4.0, ordered
        // 5, cancelled 5) give 20.0 + 0.0 = 20.0. A null line list gives 0.0.
        double totalOrderAmount = 0.0;
        if (header.getAllPurchaseOrderLines() != null) {
            for (PurchaseOrderLine pol : header.getAllPurchaseOrderLines()) {
                totalOrderAmount += pol.getPurchasePrice() * (pol.getQuantityOrdered() - pol.getQuantityCancelled());
            }
        }
        header.setTotalOrderAmount(totalOrderAmount);
        if (header.getStockRoom() != null) {
            genericLoadInfo(header.getStockRoom());
            if (header.getStockRoom().getDeliveryAddress() != null)
                genericLoadInfo(header.getStockRoom().getDeliveryAddress());
            if (header.getStockRoom().getLegalEntity() != null)
                genericLoad(header.getStockRoom().getLegalEntity());
        }
        genericLoadInfo(header.getSupplier());
        // When the header's supplier has the same ID as the apparel center's supplier, buyer code
        // AC is set on the loaded supplier. No match, or no apparel center record, leaves the
        // buyer code as loaded.
        StockRoomSupplier supplierAC = pdSupplier.getSupplierForApparelCenter();
        if (supplierAC != null && supplierAC.getSupplier() != null && header.getSupplier().getID() == supplierAC.getSupplier().getID())
            header.getSupplier().setBuyerCode("AC");

        // A failure while loading address info is caught and the header simply ends up without
        // address info, so loadDetails still finishes.
        try {
            if (header.getPurchaseOrderAddressInfo() != null)
                genericLoad(header.getPurchaseOrderAddressInfo());
        } catch (Exception e) {
            header.setPurchaseOrderAddressInfo(null);
        }
        if (header.getBusinessUnit() != null)
            genericLoadInfo(header.getBusinessUnit());
        // The work order summary comes from getSDOForPurchaseOrder. Without a matching origin-8
        // work order, SDO number, status and expected date stay as they were.
        WorkOrder wo = getSDOForPurchaseOrder(po.getID());
        if (wo != null) {
            header.setSDONumber(wo.getWorkOrderNumber());
            header.setSDOStatus(wo.getStatus());
            header.setSDOExpectedDeliveryDate(wo.getExpectedCompleteDate());
        }
        if (header.getOrderPriority() != null) {
            genericLoadInfo(header.getOrderPriority());
        }
        if (header.getShipmentType() != null) {
            genericLoadInfo(header.getShipmentType());
        }

        // The ship-to stockroom is completed like the ordering one: info, then delivery address,
        // then a full load of its legal entity.
        if (header.getShipToStockroom() != null) {
            genericLoadInfo(header.getShipToStockroom());

            if (header.getShipToStockroom().getDeliveryAddress() != null)
                genericLoadInfo(header.getShipToStockroom().getDeliveryAddress());

            if (header.getShipToStockroom().getLegalEntity() != null)
                genericLoad(header.getShipToStockroom().getLegalEntity());
        }

        // The delivery point is loaded and then given its customer, which is found through the
        // delivery point ID.
        if (header.getDeliveryPointLinkId() != null) {
            DeliveryPoint dp = header.getDeliveryPointLinkId();
            genericLoadInfo(dp);

            Customer customer = pdCustomer.getCustomerForDeliveryPoint(dp.getID());
            dp.setCustomer(customer);
        }

        if (header.getLegalEntity() != null) {
            this.genericLoad(header.getLegalEntity());
        }

        if (header.getSupplyingStockroom() != null) {
            this.genericLoadInfo(header.getSupplyingStockroom());
        }

        if (header.getPlantCompany() != null) {
            this.genericLoadInfo(header.getPlantCompany());
        }
    }


    /**
     * Handles the create and store methods. store comes here with createOperation set
     * to false.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        // Binds every column in the order of getSQLInsert and getSQLUpdate. On create the new ID
        // comes first at index 1 and the fields take 2 to 50. On store the same 49 fields take 1
        // to 49 and the ID is bound last, at 50, for the WHERE clause. Moving a column in one SQL
        // text means moving its bind here and its read in loadInfo.
        long id = 0;
        int i = 1;

        PurchaseOrderHeader purchaseorderheader = (PurchaseOrderHeader)po;

        if (createOperation) {
            // Create draws the ID from SEQ_PURCHASEORDERHEADER and writes it into the object
            // before binding, so actionsAfterCreatePO can use po.getID() for lines and address
            // info.
            id = getSequenceNextVal(Transaction.getConnection(), "SEQ_PURCHASEORDERHEADER");

            purchaseorderheader.setID(id);
            stmt.setLong(i++, purchaseorderheader.getID());
        }


        // NUMERIC is the type passed to setNull for every absent foreign key in this method.
        int nullType = java.sql.Types.NUMERIC;
        stmt.setLong(i++, purchaseorderheader.getPurchaseOrderNumber());
        // Foreign keys follow one pattern: bind the ID when the object exists, else NULL, then
        // advance i outside the if, so both branches move the index exactly once.
        if (purchaseorderheader.getSupplier() == null) {
            stmt.setNull(i, nullType);
        } else {
            stmt.setLong(i, purchaseorderheader.getSupplier().getID());
        }
        i++;
        if (purchaseorderheader.getBusinessUnit() == null) {
            stmt.setNull(i, nullType);
        } else {
            stmt.setLong(i, purchaseorderheader.getBusinessUnit().getID());
        }
        i++;
        if (purchaseorderheader.getStockRoom() == null) {
            stmt.setNull(i, nullType);
        } else {
            stmt.setLong(i, purchaseorderheader.getStockRoom().getID());
        }
        i++;
        stmt.setDate(i++, purchaseorderheader.getOrderDate());
        stmt.setDate(i++, purchaseorderheader.getRequestedDate());
        if (purchaseorderheader.getStatus() == null) {
            stmt.setNull(i, nullType);
        } else {
            stmt.setLong(i, purchaseorderheader.getStatus().getID());
        }
        i++;
        stmt.setInt(i++, purchaseorderheader.getOrdertype());
        stmt.setDate(i++, purchaseorderheader.getExportDate());
        // -999 is the in-memory marker for an unset batch number or user ID and is stored as NULL;
        // any other value is stored as it is.
        if (purchaseorderheader.getExportBatchnumber() == -999) {
            stmt.setNull(i++, java.sql.Types.NUMERIC);
        }else{
        stmt.setInt(i++, purchaseorderheader.getExportBatchnumber());
        }
        // A missing confirm date is stored as the ABS max date instead of NULL.
        stmt.setDate(i++, (purchaseorderheader.getConfirmDate() != null) ? purchaseorderheader.getConfirmDate() : ABSUtil.getABSMaxDate());
        // A customer is stored only with a positive ID; a null customer or one with ID 0 is stored
        // as NULL.
        if(purchaseorderheader.getCustomer() != null && purchaseorderheader.getCustomer().getID() > 0 ){
            stmt.setLong(i, purchaseorderheader.getCustomer().getID());
        } else {
            stmt.setNull(i, nullType);
        }

        i++;
        stmt.setDate(i++, purchaseorderheader.getApprovalDate());
        if (purchaseorderheader.getApprovalUser_id() == -999L) {
            stmt.setNull(i++, java.sql.Types.NUMERIC);
        }else{
            stmt.setLong(i++, purchaseorderheader.getApprovalUser_id());
        }

        if (purchaseorderheader.getExportUser_id() == -999L) {
            stmt.setNull(i++, java.sql.Types.NUMERIC);
        }else{
        stmt.setLong(i++, purchaseorderheader.getExportUser_id());
        }

        if (purchaseorderheader.getConfirmedUser_id() == -999L) {
            stmt.setNull(i++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(i++, purchaseorderheader.getConfirmedUser_id());
        }
        stmt.setDate(i++, purchaseorderheader.getFirstReceivingDate());
        stmt.setDate(i++, purchaseorderheader.getLastReceivingDate());
        if (purchaseorderheader.getCurrency() == null) {
            stmt.setNull(i, nullType);
        } else {
            stmt.setLong(i, purchaseorderheader.getCurrency().getID());
        }
        i++;
        stmt.setInt(i++, purchaseorderheader.getOrigin());
        stmt.setDate(i++, purchaseorderheader.getCancelDate());

        if (purchaseorderheader.getCancelUser_id() == -999L) {
            stmt.setNull(i++, java.sql.Types.NUMERIC);
        }else{
        stmt.setLong(i++, purchaseorderheader.getCancelUser_id());
        }
        stmt.setDouble(i++, purchaseorderheader.getOrderAmount());

        if (purchaseorderheader.getOrderUser_id() == -999L) {
            stmt.setNull(i++, java.sql.Types.NUMERIC);
        }else{
            stmt.setLong(i++,  purchaseorderheader.getOrderUser_id());
        }
        // Without a header remark, the supplier's order form remark is stored instead. This reads
        // the supplier, so a header with a null remark needs a supplier.
        if (purchaseorderheader.getRemark() != null) {
            stmt.setString(i++, purchaseorderheader.getRemark());
        }else{

           stmt.setString(i++, purchaseorderheader.getSupplier().getOrderFormRemark());       // set order form remark from supplier
        }

        // System user and a fresh timestamp are written on every create and store, replacing
        // whatever the object held.
        stmt.setLong(i++, sysUserID);

        stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
        if(purchaseorderheader.getPlantCompany() == null) {
            stmt.setNull(i++, java.sql.Types.NUMERIC);
        } else {
        stmt.setLong(i++, purchaseorderheader.getPlantCompany().getID());
        }
        stmt.setDate(i++, purchaseorderheader.getFinExpDate());
        stmt.setInt(i++, purchaseorderheader.getPurchaseorderType());
        StockRoom supplyingStockroom = purchaseorderheader.getSupplyingStockroom();
        if(supplyingStockroom == null) {
            stmt.setNull(i++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(i++, supplyingStockroom.getID());
        }
        // The processed-to-work-order flag is stored as 'Y' or 'N', the values loadInfo and
        // processStockDelivery test.
        String tempProcessedToWorkOrder = purchaseorderheader.isProcessedToWorkOrder() ? "Y" : "N";
        stmt.setString(i++, tempProcessedToWorkOrder);
        stmt.setInt(i++, purchaseorderheader.getPriority());
//		set shipment type
        if (purchaseorderheader.getShipmentType() != null)
        	stmt.setLong(i++, purchaseorderheader.getShipmentType().getID());
        else
			stmt.setNull(i++, java.sql.Types.NUMERIC);

		// POSPLITADDITIONALINFO is bound as a plain long, so 0 is stored as 0, not NULL.
		stmt.setLong(i++, purchaseorderheader.getPoSplitAdditionalInfo());

		
		// An order priority with ID 0 is stored as NULL, the same as a missing priority.
		if(purchaseorderheader.getOrderPriority() != null 
				&& purchaseorderheader.getOrderPriority().getID() != 0) 
		{
			stmt.setLong(i++, purchaseorderheader.getOrderPriority().getID());
		} 
		else 
		{			
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		
		
		// set reason code
		if(purchaseorderheader.getReasonCode() != null 
				&& purchaseorderheader.getReasonCode().getID() != 0) {
			stmt.setLong(i++, purchaseorderheader.getReasonCode().getID());
		} else {					
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		
		if(purchaseorderheader.getAllowPhasedDelivery() == null) {						// default "N"
			stmt.setString(i++, "N");
		} else {
			stmt.setString(i++, purchaseorderheader.getAllowPhasedDelivery());
		}
		
		if(purchaseorderheader.getExecutedBy() == 0) {
			stmt.setInt(i++, 1);												// default when unset
		} else {
			
			stmt.setInt(i++, purchaseorderheader.getExecutedBy());
		}
		
		// The creation business unit is bound only when it is present with a positive ID;
		// otherwise it is stored as NULL.
		if( purchaseorderheader.getCreationBusinessUnit() != null && 
					(
						purchaseorderheader.getCreationBusinessUnit() == null || 
						purchaseorderheader.getCreationBusinessUnit().getID()  > 0
					)
	    ){
			stmt.setLong(i++, purchaseorderheader.getCreationBusinessUnit().getID());
		} else {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		
		// The ERP export flag is stored as 'Y' or 'N'; the readers treat only 'Y' as true.
		if (purchaseorderheader.isErpExport()) {
		    stmt.setString(i++,"Y");
		} else {
		    stmt.setString(i++,"N");
		}
		
		// shipto is stored as given; the list filters give 0 and 1 the meaning ordering stockroom
		// and ship-to stockroom.
		stmt.setInt(i++, purchaseorderheader.getShipTo());
		
		StockRoom shipToStr = purchaseorderheader.getShipToStockroom();
		if (shipToStr == null){
		    stmt.setNull(i++, java.sql.Types.NUMERIC);
		} else {
		    stmt.setLong(i++, shipToStr.getID());
		}
		stmt.setInt(i++, purchaseorderheader.getBillToCompany());
		
		LegalEntity lEntity = purchaseorderheader.getLegalEntity();
		if (lEntity == null) {
		    stmt.setNull(i++, java.sql.Types.NUMERIC);
		} else {
		    stmt.setLong(i++, lEntity.getID());
		}
		
		Employee approvalEmployee = purchaseorderheader.getApprovalEmployee();
		if (approvalEmployee == null) {
		    stmt.setNull(i++, java.sql.Types.NUMERIC);
		} else {
		    stmt.setLong(i++, approvalEmployee.getID());
		}
		
		stmt.setString(i++, purchaseorderheader.isCustomerOwned() ? "Y" : "N");
		
		// internal remark
		stmt.setString(i++, purchaseorderheader.getInternalRemark());
		
		// delivery point link
		DeliveryPoint deliveryPLink = purchaseorderheader.getDeliveryPointLinkId();
		if (deliveryPLink == null) {
		    stmt.setNull(i++, java.sql.Types.NUMERIC);
		} else {
		    stmt.setLong(i++, deliveryPLink.getID());
		}
		
        // Store binds the header ID last, for the WHERE clause of getSQLUpdate.
        if (!createOperation) {
            stmt.setLong(i++, purchaseorderheader.getID());
        }

        int rows = stmt.executeUpdate();
        // An update that touches no row means no header with that ID exists, and is reported with
        // NO_DATA_FOUND. Create returns the new ID; store returns 0.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, PurchaseOrderHeader po, long sysUserID) throws Exception {
        // Insert path: createOrStore with createOperation true returns the ID drawn from the
        // sequence.
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, PurchaseOrderHeader po, long sysUserID) throws Exception {
        // Update path: the same binds with the ID placed last; the returned 0 is dropped.
        createOrStore(stmt, po, sysUserID, false);
    }

    private static String getSQLSelectOneRecord(){

    	// Builds the single-record select that loadInfo reads. The trailing numbers count from 0
    	// for the ID, so comment n is JDBC column n+1; e.g. SHIPTO, marked 52, is read as column
    	// 53. The three parameters are marked in the text: the priority language, the reason code
    	// language and the header ID.
    	String sql = "select poh.PURCHASEORDERHEADER_ID, " +  // 0
	                       "poh.PURCHASEORDERNUMBER, " +
	                       "poh.SUPPLIER_ID, " +
	                       "poh.BUSINESSUNIT_ID, " +
	                       "poh.STOCKROOM_ID, " +
	                       "poh.ORDERDATE, " +
	                       "poh.REQUESTEDDATE, " +   // 6
	                       "poh.STATUS_ID, " +
	                       "poh.ORDERTYPE, " +
	                       "poh.EXPORTDATE, " +
	                       "poh.EXPORTBATCHNUMBER, " +
	                       "poh.CONFIRMEDDATE, " +   // 11
	                       "poh.CUSTOMER_LINK_ID, " +
	                       "poh.APPROVALDATE, " +
	                       "poh.APPROVALUSER_ID, " +
	                       "poh.EXPORTUSER_ID, " +
	                       "poh.CONFIRMEDUSER_ID, " + // 16
	                       "poh.FIRSTRECEIVINGDATE, " +
	                       "poh.LASTRECEIVINGDATE, " +
	                       "poh.CURRENCY_ID, " +
	                       "poh.ORIGIN, " +
	                       "poh.CANCELDATE, " +     // 21
	                       "poh.CANCELUSER_ID, " +
	                       "poh.ORDERAMOUNT, " +
	                       "poh.ORDERUSER_ID, " +
	                       "poh.REMARK, " +
	                       "poh.SYSTEMUSER_ID, " +  // 26  
	                       "poh.TIMESTAMP, " + 
	                       " poh.PLANTCOMPANY_ID, " +
	                       "poh.FINEXPDATE, " +
	                       "poh.PURCHASEORDERTYPE, " +
	                       "poh.SUPLYINGSTOCKROOM_ID, " +  //31
	                       "poh.PROCESSEDTOWORKORDER, " +
	                       "poh.PRIORITY, " + 
	                       " SHIPMENTTYPE_ID, " + //34
		                   " (select PURCHASEORDERHEADER_ID from PURCHASEORDERADDRESSINFO A where poh.PURCHASEORDERHEADER_ID = A.PURCHASEORDERHEADER_ID), " + // 35
		                   " poh.POSPLITADDITIONALINFO, " + 
		                   "poh.ORDERPRIORITY_ID, " +
		                   "op.SEQUENCENUMBER, " +
		                   "op.PRIORITYCODE, " +
		                   "op.PRIORITYCOLOR, " +
		                   "op.PURCHASECATEGORY, " + 
		                   " opd.DESCRIPTION, " +    //42
                           "poh.REQUESTEDDELIVERYDATE, " +
                           "poh.CREATIONBUSINESSUNIT_ID, " +
                           "poh.SPLITCUSTOMER_LINK_ID, " +
                           "poh.EXECUTEDBY, " +     //46
                           " poh.REASONCODE_ID, " +		//47
                           "rc.CODE, " +					// 48
                           "rcd.DESCRIPTION, " +			// 49
                           "poh.ALLOWPHASEDDELIVERY, " +    // 50
                           "poh.ERPEXPORT, " + 			// 51
                           " poh.SHIPTO, " +				// 52
                           "poh.SHIPTOSTOCKROOM_ID, " +	// 53
                           "poh.BILLTOCOMPANY, " +			// 54
                           "poh.LEGALENTITY_ID, " +		// 55
                           "poh.APPROVALEMPLOYEE_ID, " +		// 56
                           "poh.CUSTOMEROWNED, " + 				// 57
                           "poh.INTERNALREMARK, " +			// 58
                           "poh.DELIVERYPOINT_LINK_ID " +		// 59
                           " from PURCHASEORDERHEADER poh " +
                           " left outer join ORDERPRIORITY op " +
                           " on op.orderpriority_id = poh.orderpriority_id " +
                           " left outer join ORDERPRIORITY_DESC opd " +
                           " on op.orderpriority_id = opd.orderpriority_id " + 
                           "and opd.language_id = ? " +					// 1. argument!!!
                           " left outer join reasoncode rc " +
                           " on poh.reasoncode_id = rc.reasoncode_id " +
                           " left outer join reasoncode_desc rcd " +
                           " on rc.reasoncode_id = rcd.reasoncode_id " +
                           "and rcd.language_id = ? " +					// 2. argument!!!
                           " where PURCHASEORDERHEADER_ID = ?";         // 3. argument!!!

                           return sql;
    }

    private static String getSQLInsert() {
        // Lists 50 columns with 50 placeholders from getParams(50). createOrStore binds them in
        // exactly this order, with the ID first.
        String sql = "insert into PURCHASEORDERHEADER (" +
                               "PURCHASEORDERHEADER_ID, " +
                               "PURCHASEORDERNUMBER, " +
                               "SUPPLIER_ID, " +
                               "BUSINESSUNIT_ID, " +
                               "STOCKROOM_ID, " +
                               "ORDERDATE, " +
                               "REQUESTEDDATE, " +
                               "STATUS_ID, " +
                               "ORDERTYPE, " +
                               "EXPORTDATE, " +
                               "EXPORTBATCHNUMBER, " +
                               "CONFIRMEDDATE, " +
                               "CUSTOMER_LINK_ID, " +
                               "APPROVALDATE, " +
                               "APPROVALUSER_ID, " +
                               "EXPORTUSER_ID, " +
                               "CONFIRMEDUSER_ID, " +
                               "FIRSTRECEIVINGDATE, " +
                               "LASTRECEIVINGDATE, " +
                               "CURRENCY_ID, " +
                               "ORIGIN, " +
                               "CANCELDATE, " +
                               "CANCELUSER_ID, " +
                               "ORDERAMOUNT, " +
                               "ORDERUSER_ID, " +
                               "REMARK, " +
                               "SYSTEMUSER_ID, " +
                               "TIMESTAMP, " +
                               "PLANTCOMPANY_ID, " +
                               "FINEXPDATE, " +
                               "PURCHASEORDERTYPE, " +
                               "SUPLYINGSTOCKROOM_ID, " +
                               "PROCESSEDTOWORKORDER, " +
                               "PRIORITY, " +
                               " SHIPMENTTYPE_ID, " +
                               " POSPLITADDITIONALINFO, " +
                               "ORDERPRIORITY_ID, " +
                               "REASONCODE_ID, " +
                               "ALLOWPHASEDDELIVERY, " +
                               "EXECUTEDBY, " +
                               "CREATIONBUSINESSUNIT_ID, " +
                               " ERPEXPORT, " +
                               " SHIPTO, " +
                               "SHIPTOSTOCKROOM_ID, " +
                               "BILLTOCOMPANY, " +
                               "LEGALENTITY_ID, " +
                               "APPROVALEMPLOYEE_ID, " +
                               "CUSTOMEROWNED, " +
                               "INTERNALREMARK, " +
                               "DELIVERYPOINT_LINK_ID " +
                               ") " +
                               " values ( " + PersistenceDelegate.getParams(50) + " )";
                               return sql;
    }

    private static String getSQLUpdate(){
        // Sets the 49 non-key columns in insert order, then matches the ID in the WHERE clause as
        // parameter 50. The inline numbers are the 1-based parameter positions; e.g.
        // ALLOWPHASEDDELIVERY, marked 38, is parameter 38.
        String sql = "update PURCHASEORDERHEADER set " +
                               "PURCHASEORDERNUMBER = ?, " +
                               "SUPPLIER_ID = ?, " +
                               "BUSINESSUNIT_ID = ?, " +
                               "STOCKROOM_ID = ?, " +
                               "ORDERDATE = ?, " +
                               "REQUESTEDDATE = ?, " +
                               "STATUS_ID = ?, " +
                               "ORDERTYPE = ?, " +
                               "EXPORTDATE = ?, " +
                               "EXPORTBATCHNUMBER = ?, " +
                               "CONFIRMEDDATE = ?, " +
                               "CUSTOMER_LINK_ID = ?, " +
                               "APPROVALDATE = ?, " +
                               "APPROVALUSER_ID = ?, " +
                               "EXPORTUSER_ID = ?, " +
                               "CONFIRMEDUSER_ID = ?, " +
                               "FIRSTRECEIVINGDATE = ?, " +
                               "LASTRECEIVINGDATE = ?, " +
                               "CURRENCY_ID = ?, " +
                               "ORIGIN = ?, " +
                               "CANCELDATE = ?, " +
                               "CANCELUSER_ID = ?, " +
                               "ORDERAMOUNT = ?, " +
                               "ORDERUSER_ID = ?, " +
                               "REMARK = ?, " +
                               "SYSTEMUSER_ID = ?, " +
                               "TIMESTAMP = ?, " +
                               "PLANTCOMPANY_ID = ?, " +
                               "FINEXPDATE = ?, " +
                               " PURCHASEORDERTYPE = ?, " +
                               "SUPLYINGSTOCKROOM_ID = ?, " +
                               "PROCESSEDTOWORKORDER = ?, " +
                               "PRIORITY = ?, " +
                               " SHIPMENTTYPE_ID = ?, " +
                               " POSPLITADDITIONALINFO = ?, " +
                               "ORDERPRIORITY_ID = ?, " +
                               "REASONCODE_ID = ?, " +
                               "ALLOWPHASEDDELIVERY = ?, " +      // 38
                               "EXECUTEDBY = ?, " +
                               "CREATIONBUSINESSUNIT_ID = ?, " +  // 40
                               " ERPEXPORT = ?,  " +              // 41 
                               " SHIPTO = ?, " +	    // 42	
                               "SHIPTOSTOCKROOM_ID = ?, " +   // 43
                               "BILLTOCOMPANY = ?, " + 		// 44
                               "LEGALENTITY_ID = ?, " + 		// 45
                               "APPROVALEMPLOYEE_ID = ?, " +  	// 46
                               "CUSTOMEROWNED = ?, " +			// 47
                               "INTERNALREMARK = ?, " +		// 48
                               "DELIVERYPOINT_LINK_ID = ? " +      // 49
                               " where PURCHASEORDERHEADER_ID = ? ";
                               return sql;
    }

    private static String getSQLDelete() {
        // Removes only the header row; actionsBeforeRemovePO first clears the work order links to
        // its lines.
        String sql = "delete from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = ? ";
        return sql;
    }

    private static String getLockAndGetUpdateInfo() {
        // Row-locking read of SYSTEMUSER_ID and TIMESTAMP. FOR UPDATE keeps the header row locked
        // until the transaction ends.
        return "select SYSTEMUSER_ID, TIMESTAMP from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = ? " +
        "for update ";
    }

    @Override
    public long getUnique(PurchaseOrderHeader po) throws obvatia.exceptions.ServerArchipelException{
        // Looks for an existing header with the same supplier, status, customer, stockroom and
        // priority. It returns the first matching ID, or -1 when none exists or when the query
        // fails and the handler returns. Supplier and status must be set, since their IDs are
        // bound without checks.
        PurchaseOrderHeader purchaseOrderHeader = po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{

           String sqlStatement = "select PURCHASEORDERHEADER_ID from PURCHASEORDERHEADER " +
                                 "where SUPPLIER_ID = ? and STATUS_ID = ?  ";
           // A null customer or stockroom matches rows where that column is NULL or 0, through
           // nvl(...,0) = 0, and adds no parameter; the bind section skips them the same way.
           if(purchaseOrderHeader.getCustomer() == null){
               sqlStatement +=  "and nvl(CUSTOMER_LINK_ID, 0) = 0 " ;
           } else {
               sqlStatement +=  "and CUSTOMER_LINK_ID = ? ";
           }
           if(purchaseOrderHeader.getStockRoom() == null){
               sqlStatement +=  "and nvl(STOCKROOM_ID, 0) = 0 " ;
           } else {
               sqlStatement +=  "and STOCKROOM_ID = ? ";
           }
           sqlStatement +=  "and PRIORITY = ? ";
           stmt = con.prepareStatement(sqlStatement );

            int i = 1;
            // parameters in the order of the placeholders above
            stmt.setLong(i++,purchaseOrderHeader.getSupplier().getID());
            stmt.setLong(i++,purchaseOrderHeader.getStatus().getID());
            if(purchaseOrderHeader.getCustomer() != null){
                stmt.setLong(i++, purchaseOrderHeader.getCustomer().getID());
            }
            if(purchaseOrderHeader.getStockRoom() != null){
                stmt.setLong(i++, purchaseOrderHeader.getStockRoom().getID());
            }
            stmt.setInt(i++, purchaseOrderHeader.getPriority());

            rs = stmt.executeQuery();

            // With several matches only the first row's ID is returned; no ORDER BY decides which
            // one.
            if (!rs.next()) {
                return -1;
            }
            return rs.getLong(1);
        }catch(Exception ex){
            ExceptionHandlerServer.handle(ex);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
        
    }

    @Override
	public long findUniqueByNumberAndBusinessUnit(long poNr,
			long businessUnitID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
		// Maps a purchase order number within one business unit to the header ID, or -1 when none
		// matches or the query fails and the handler returns.
		try {
			String sqlStatement = " select t.purchaseorderheader_id from purchaseorderheader t "
					+ " where t.purchaseordernumber = ? and t.businessunit_id = ? ";

			stmt = con.prepareStatement(sqlStatement );

            int i = 1;
            stmt.setLong(i++, poNr);
            stmt.setLong(i++, businessUnitID);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return -1;
            }
            return rs.getLong(1);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
		
		
	}


    /**
     * @param property
     * @return String with the name of the corresponding database table
     *         attribute
     */
    public String getDBColumnByProperty(String property) {

    	// Translates a property name into a column expression, using the table aliases of the list
    	// queries (A header, B supplier, S status, D stockroom, op priority, bu creation business
    	// unit, c split customer, rc reason code). Names are compared exactly and
    	// case-sensitively. purchaseordertype_1 maps to a decode on the supplier type that gives
    	// 'Y' when it is 1.
    	if (property.equals("purchaseOrderNumber"))
            return "A.PURCHASEORDERNUMBER";
        else if (property.equals("exportDate"))
            return "A.EXPORTDATE";
        else if (property.equals("businessUnit"))
            return "A.BUSINESSUNIT_ID";
        else if (property.equals("stockRoom"))
            return "A.STOCKROOM_ID";
        else if (property.equals("code"))
            return "S.CODE";
        else if (property.equals("supplierNumber"))
            return "B.SUPPLIERNUMBER";
        else if (property.equals("name"))
            return "B.NAME";
        else if (property.equals("orderDate"))
            return "A.ORDERDATE";
        else if (property.equals("customernumber"))
            return "E.CUSTOMERNUMBER";
        else if (property.equals("managedByBU"))
            return "D.MANAGEDBYBU_ID";
        else if (property.equals("finexpdate"))
            return "A.FINEXPDATE";
        else if (property.equals("purchaseordertype"))
            return "A.PURCHASEORDERTYPE";
        else if (property.equals("suplyingstockroom_id"))
            return "A.SUPLYINGSTOCKROOM_ID";
        else if (property.equals("exportBatchnumber"))
            return "A.EXPORTBATCHNUMBER";
        else if (property.equals("approvalDate"))
            return "A.APPROVALDATE";
        else if (property.equals("priority"))
            return "A.PRIORITY";
        else if (property.equals("origin"))
            return "A.ORIGIN";
        else if (property.equals("purchaseordertype_1"))
            return "decode(B.SUPPLIERTYPE, 1, 'Y', 'N' )"; // not exactly poheader
        else if (property.equals("requestedDate"))
            return "A.REQUESTEDDATE";
        else if (property.equals("orderDate"))
            return "A.ORDERDATE";
        else if (property.equals("customer"))
            return "A.CUSTOMER_LINK_ID";
        else if (property.equals("posplitadditionalinfo"))
            return "A.POSPLITADDITIONALINFO";
        else if (property.equals("systemuser_id"))
            return "A.SYSTEMUSER_ID";
        else if (property.equals("PRIORITY_CODE"))
            return "op.PRIORITYCODE";
        else if (property.equals("code"))
            return "bu.CODE";
        else if (property.equals("businessUnit.code"))
            return "bu.CODE";
        else if (property.equals("executedby"))
            return "A.executedby";

        else if (property.equals("customernumber"))
            return "c.customernumber";
        else if (property.equals("name"))
            return "c.name";
        else if (property.equals("customer.name"))
            return "c.name";
        else if (property.equals("requesteddeliverydate"))
            return "A.requesteddeliverydate";
        else if (property.equals("code"))
            return "rc.code";
        else if (property.equals("allowphaseddelivery"))
            return "A.ALLOWPHASEDDELIVERY";
        // Any name without a mapping is rejected with IllegalArgumentException, so a new sortable
        // or filterable field must be added above.
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    public void updatePurchaseOrderNumber(PurchaseOrderHeader po) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // Only the number column is updated, so the header row must already exist;
            // actionsAfterCreatePO calls this after the insert.
            String sqlStatement = "update PURCHASEORDERHEADER set " + "PURCHASEORDERNUMBER = ? " + "where PURCHASEORDERHEADER_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            // The sequence name is SEQ_PURCHASEORDER_ followed by the business unit code, so the
            // business unit must carry its code. The number is set on the object before the row is
            // updated.
            po.setPurchaseOrderNumber(getSequenceNextVal(con, "SEQ_PURCHASEORDER_" + po.getBusinessUnit().getCode()));
            stmt.setLong(1, po.getPurchaseOrderNumber());
            stmt.setLong(2, po.getID());

            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns the next exportbatch number of given date. 
     * Search in the purchaseorderheader table the max exportbatchnumber with given date and add 1.
     * @param date Date
     * @return int   nextBatchNr
     */
    public int getNextBatchNr(Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;

        try {
            // MAX over the export batch numbers of one export date; the date is matched with =.
            stmt = con.prepareStatement(
                    "select max(a.exportbatchnumber)" + "from purchaseorderheader a " + "where a.exportdate = ? ");

            stmt.setDate(1, date);
            rs = stmt.executeQuery();

            if (rs.next()) {
                result = rs.getInt(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // Example: batches 1 to 4 exported on that date give 5. With no batch on that date MAX
        // returns NULL, which getInt reads as 0, so the first batch number is 1.
        result++;
        return result;
    }

    /**
     * Returns the number of distinct wearers from all purchase order lines from the given purchase order.
     * @param purchaseOrderID long
     * @return int
     */
    public int getNoWearers(long purchaseOrderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;

        try {
            // Wearers are reached through the work order lines linked to the PO's lines, their
            // work orders and each work order's customer. DISTINCT removes duplicates in SQL, and
            // the loop below counts the rows in Java.
            stmt = con.prepareStatement("select distinct d.wearer_id " + "from purchaseorderline a,"
                    + "workorderline b," + "workorder c," + "wearer d "
                    + "where a.purchaseorderheader_id = ? "
                    + "and a.purchaseorderline_id = b.purchaseorderline_id "
                    + "and b.workorder_id = c.workorder_id " + "and c.customer_link_id = d.customer_id ");

            stmt.setLong(1, purchaseOrderID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                result += 1;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Returns the number of distinct wearers from all purchase order lines from the given purchase order.
     * @param purchaseOrderID long
     * @return int
     */
    public int getNoWearersForPurchaseOrder(long purchaseOrderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;
        
        try {
        	
        	// Answers a similar question with COUNT(DISTINCT) in SQL, but wearers are reached
        	// through each work order's wearer employment instead of its customer, so the two
        	// methods count different sets.
        	stmt = con.prepareStatement("" +
        			"SELECT COUNT(DISTINCT WE.WEARER_ID) \n" + 
        			"FROM PURCHASEORDERLINE POL, WORKORDERLINE WOL, WORKORDER WO, WEAREREMPLOYMENT WE \n" + 
        			"WHERE POL.PURCHASEORDERHEADER_ID = ? \n" + 
        			"      AND POL.PURCHASEORDERLINE_ID = WOL.PURCHASEORDERLINE_ID \n" + 
        			"      AND WOL.WORKORDER_ID = WO.WORKORDER_ID \n" + 
        			"      AND WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID ");

    		stmt.setLong(1, purchaseOrderID);
    		rs = stmt.executeQuery();
    		if (rs.next()) {
    			result = rs.getInt(1);
    			if (rs.wasNull()) {
    				result = 0;
    			}
    		}
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Returns the buyer code for the given purchase order.
     * @param purchaseOrderID long
     * @return String
     */
    public String getBuyerCodeForPurchaseOrder(long purchaseOrderID) throws ServerArchipelException {
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	String buyerCode = null;
    	
    	try {
    		
    		// The buyer code is the one in STOCKROOMSUPPLIER for the header's stockroom and
    		// supplier pair. It is null when no such pair exists or when the query fails and the
    		// handler returns.
    		stmt = con.prepareStatement("" +
    				"SELECT SS.BUYERCODE \n" + 
    				"FROM STOCKROOMSUPPLIER SS, PURCHASEORDERHEADER POH \n" + 
    				"WHERE SS.STOCKROOM_ID = POH.STOCKROOM_ID \n" + 
    				"      AND SS.SUPPLIER_ID = POH.SUPPLIER_ID \n" + 
    				"      AND POH.PURCHASEORDERHEADER_ID = ? ");
    		
    		stmt.setLong(1, purchaseOrderID);
    		rs = stmt.executeQuery();
    		if (rs.next()) {
    			buyerCode = rs.getString(1);
    		}
    		
    	} catch (Exception e) {
    		ExceptionHandlerServer.handle(e);
    	} finally {
    		DbUtils.close(rs, stmt);
    	}
    	
    	return buyerCode;
    }

    /**
     * Checks for every workorderline if there are emblems with direct embroidery.
     * @param purchaseOrderID long
     * @return boolean
     */
    public boolean hasGarmentsDirectEmbroidery(long purchaseOrderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = con.prepareStatement(
                    "select distinct b.workorderline_id " + "from purchaseorderline a,workorderline b "
                            + "where a.purchaseorderheader_id = ? "
                            + "and a.purchaseorderline_id = b.purchaseorderline_id ");
            stmt.setLong(1, purchaseOrderID);
            rs = stmt.executeQuery();

            // One emblem check runs per distinct work order line of this PO. The loop returns true
            // at the first line with direct embroidery, and the finally block still closes the
            // statement.
            while (rs.next()) {
                long id = rs.getLong(1);
                if (pdWorkOrderLineEmblem.existsEmblemsDirectEmbroidery(id)) {
                    return true;
                }
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Returns list of id's of the purchase orders that were exported with 
     * the given batchnumber and exportdate.
     * @param batchnr int
     * @param exportDate Date
     */
    public ArrayList getExportedPurchaseOrders(int batchnr, Date exportDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList result = null;

        try {
            stmt = con.prepareStatement("select a.purchaseorderheader_id " + "from purchaseorderheader a "
                    + "where a.exportbatchnumber = ? " + "and a.exportdate = ? ");

            stmt.setInt(1, batchnr);
            stmt.setDate(2, exportDate);
            rs = stmt.executeQuery();

            // IDs are boxed as Long in an untyped list. The list is null when the query fails
            // before it exists and the handler returns.
            result = new ArrayList();
            while (rs.next()) {
                result.add(Long.valueOf(rs.getLong(1)));
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Returns an ArrayList of PurchaseOrderLine 
     * filled with attribute PurchaseOrderHeader 
     * to the given parameter stockDefinitionPerItemID(primarykey of stockdefinitionperitem object).
     * When parameter onlyInProgress is true, it returns only the purchase orders that are
     * still in progress.
     * @param stockDefinitionPerItemID long
     * @param customerID long
     * @param onlyInProgress boolean
     * @return ArrayList
     */
    public ArrayList getStockRoomCollection(long stockDefinitionPerItemID, long customerID, boolean onlyInProgress)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        getSession().getCurrentLanguage().getID();

        try {
            // Selects the PO lines for the product and size of one stock definition per item,
            // within its stockroom, each with a partly filled header. The status description
            // sub-select needs the language, which is bound first, before the stock definition ID.
            // The trailing numbers in the text are the JDBC column positions the loop reads.
            String sqlStatement = "select d.purchaseorderline_id, a.PURCHASEORDERHEADER_ID," // 2
                    + "a.PURCHASEORDERNUMBER," // 3
                    + "a.SUPPLIER_ID," // 4
                    + "b.suppliernumber," // 5
                    + "b.name," // 6
                    + "a.BUSINESSUNIT_ID," // 7
                    + "c.description " // 8
                    + ",a.ORDERDATE," // 9
                    + "a.REQUESTEDDATE," // 10
                    + "a.STATUS_ID," // 11
                    + PersistenceDelegate.getCFsDescriptionSubSelect("a.STATUS_ID", "STATUS") // 12
                    + ", a.ORDERTYPE," // 13
                    + "a.EXPORTDATE," // 14
                    + "a.EXPORTBATCHNUMBER," // 15
                    + "a.CONFIRMEDDATE," // 16
                    + "d.lastreceiveddate," // 17
                    + "d.quantityordered," // 18
                    + "d.quantityreceived," // 19
                    + "d.quantitycancelled, " // 20
                    + "d.SYSTEMUSER_ID,"
                    + // 21
                    "d.TIMESTAMP,"
                    + // 22
                    "d.quantityorderedstock,"
                    + // 23
                    "d.quantityordereddirectissue,"
                    + // 24
                    "d.quantityreceiveddirectissue, " // 25
                    + "d.confirmeddate " // 26
                    + "from purchaseorderheader a ,supplier b,businessunit c ,purchaseorderline d, stockdefinitionperitem e, status s "
                    + "where a.supplier_id = b.supplier_id " + "and a.businessunit_id = c.businessunit_id "
                    + "and d.purchaseorderheader_id = a.purchaseorderheader_id "
                    + "and d.product_link_id = e.product_id "
                    + "and d.sizedefinition_link_id = e.sizedefinition_id "
                    + "and a.status_id = s.status_id "
                    + "and a.stockroom_id = e.stockroom_id "
                    + "and e.stockdefinitionperitem_id = ? ";
            // In progress means the header status code is none of 05, 40 and 50, bound as strings.
            if (onlyInProgress) {
                sqlStatement += " and s.code <> ? " +
                        "and s.code <> ? " +
                        "and s.code <> ? ";
            }

            // A customer filter is added only for a positive customer ID.
            if (customerID > 0) {
                sqlStatement += " and a.customer_link_id = ? ";
            }

            stmt = con.prepareStatement(sqlStatement);

            int i = 1;

            stmt.setLong(i++, getSession().getCurrentLanguage().getID());

            stmt.setLong(i++, stockDefinitionPerItemID);

            if (onlyInProgress) {
                stmt.setString(i++, "05");
                stmt.setString(i++, "40");
                stmt.setString(i++, "50");
            }

            if (customerID > 0) {
                stmt.setLong(i++, customerID);
            }

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());

            long id;
            PurchaseOrderLine pol;
            PurchaseOrderHeader poh;
            DescriptionObject dob = null;
            ArrayList descr = null;

            // Each line gets its own new header object, even when several lines share a header.
            // The export batch number is read raw here, so NULL becomes 0, not the -999 marker.
            while (rs.next()) {
                id = rs.getLong(1);
                pol = new PurchaseOrderLine(id);
                id = rs.getLong(2);
                poh = new PurchaseOrderHeader(id);
                poh.setPurchaseOrderNumber(rs.getLong(3));
                // create supplier for this purchase order
                poh.setSupplier(new Supplier(rs.getLong(4)));
                poh.getSupplier().setSupplierNumber(rs.getInt(5));
                poh.getSupplier().setName(rs.getString(6));
                // create businessUNit for this purchaseorder
                poh.setBusinessUnit(new BusinessUnit(rs.getLong(7)));
                poh.getBusinessUnit().setDescription(rs.getString(8));

                poh.setOrderDate(rs.getDate(9));
                poh.setRequestedDate(rs.getDate(10));

                poh.setStatus(new Status(rs.getLong(11)));
                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(12));
                descr = new ArrayList();
                descr.add(dob);
                poh.getStatus().setAllDescriptions(descr);

                poh.setOrdertype(rs.getInt(13));
                poh.setExportDate(rs.getDate(14));
                poh.setExportBatchnumber(rs.getInt(15));
                poh.setConfirmDate(rs.getDate(16));

                pol.setPurchaseOrderHeader(poh);

                pol.setLastReceiveDate(rs.getDate(17));
                pol.setQuantityOrdered(rs.getInt(18));
                pol.setQuantityReceived(rs.getInt(19));
                pol.setQuantityCancelled(rs.getInt(20));
                pol.setSystemUserID(rs.getLong(21));
                pol.setTimestamp(rs.getTimestamp(22));
                pol.setQuantityOrderedStock(rs.getInt(23));
                pol.setQuantityOrderedDirrectIssue(rs.getInt(24));
                pol.setQuantityReceivedDirectIssue(rs.getInt(25));
                pol.setConfirmedDate(rs.getDate(26));
                al.add(pol);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Fetches the purchase order lines of the given work order
     *
     * @param workOrderID long the work order ID
     * @return ArrayList An ArrayList with the PurchaseOrderLines of the given work order
     */
    public ArrayList getWorkOrderCollection(long workOrderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        getSession().getCurrentLanguage().getID();

        try {
            // Lines are linked to the work order either directly through wl.purchaseorderline_id
            // or through the workorderlinepurchordline link table; the OR lets either link
            // qualify. The three description sub-selects each take the language, bound before the
            // work order ID.
            String sqlStatement =
			"select pl.purchaseorderline_id, "
                    + //01
                    "po.purchaseordernumber, "
                    + //02
                    "po.orderdate,"
                    + //03
                    "product.code, "
                    + //04
                    "s.code,"
                    + //05
                    "supplier.name,"
                    + //06
                    "pl.confirmeddate, "
                    + //07
                    PersistenceDelegate.getCFsDescriptionSubSelect("po.status_id", "STATUS") + ", "
                    + //08
                    "pl.quantityordered,"
                    + //09
                    "pl.quantitycancelled,"
                    + //10
                    "pl.quantityreceived, "
                    + //11
                    "po.approvaldate,"
                    + //12
                    "po.exportdate,"
                    + //13
                    "po.firstreceivingdate,"
                    + //14
                    "po.lastreceivingdate, "
                    + //15
                    "pl.quantityconfirmed, "
                    + //16
                    PersistenceDelegate.getCFsDescriptionSubSelect("pl.product_link_id", "PRODUCT") + ", "
                    + //17
                    PersistenceDelegate.getCFsDescriptionSubSelect("pl.sizedefinition_link_id", "SIZEDEFINITION")
                    + //18
                    // from purchaseorderheader, purchaseorderline, workorder, workorderline, workorderlinepurchordline, product, sizedefinition, supplier
                    " from purchaseorderheader po, purchaseorderline pl, workorder wo, "
                    + "workorderline wl left outer join workorderlinepurchordline wolpol on wolpol.workorderline_id = wl.workorderline_id,"
                    + "product, sizedefinition s, supplier "
                    + // where clause starts here
                    "where wo.workorder_id = ? "
                    + "and wo.workorder_id = wl.workorder_id "
                    + "and (wl.purchaseorderline_id = pl.purchaseorderline_id "
                    + "or wolpol.purchaseorderline_id = pl.purchaseorderline_id) "
                    +
                    // join of the purchase order with the purchase order line
                    "and po.purchaseorderheader_id = pl.purchaseorderheader_id "
                    +
                    // join of the purchase order line with the product
                    "and pl.product_link_id = product.product_id "
                    +
                    // join of the purchase order line with the size definition
                    "and pl.sizedefinition_link_id = s.sizedefinition_id "
                    +
                    // join of the purchase order with the supplier
                    "and po.supplier_id = supplier.supplier_id ";

            stmt = con.prepareStatement(sqlStatement);
            int i = 1;
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());

            stmt.setLong(i++, workOrderID);

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());

            long id;
            PurchaseOrderLine pol;
            PurchaseOrderHeader poh;
            int index = 1;
            DescriptionObject dob = null;
            ArrayList descr = null;

            while (rs.next()) {
                index = 1;
                id = rs.getLong(index++); // 01
                pol = new PurchaseOrderLine(id);
                // The header is built without an ID; only display fields such as number, dates,
                // supplier name and status description are set.
                poh = new PurchaseOrderHeader();

                poh.setPurchaseOrderNumber(rs.getLong(index++)); // 02
                poh.setOrderDate(rs.getDate(index++));

                pol.setProduct(new Product()); // 04
                pol.getProduct().setCode(rs.getString(index++));

                pol.setSizeDefinition(new SizeDefinition()); // 05
                pol.getSizeDefinition().setCode(rs.getString(index++));

                poh.setSupplier(new Supplier());
                poh.getSupplier().setName(rs.getString(index++)); // 06

                pol.setConfirmedDate(rs.getDate(index++)); // 07

                poh.setStatus(new Status()); // 08
                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
                descr = new ArrayList();
                descr.add(dob);
                poh.getStatus().setAllDescriptions(descr);

                pol.setQuantityOrdered(rs.getInt(index++)); // 09
                pol.setQuantityCancelled(rs.getInt(index++)); // 10
                pol.setQuantityReceived(rs.getInt(index++)); // 11

                poh.setApprovalDate(rs.getDate(index++)); // 12
                poh.setExportDate(rs.getDate(index++)); // 13
                poh.setFirstReceivingDate(rs.getDate(index++)); // 14
                poh.setLastReceivingDate(rs.getDate(index++)); // 15
                pol.setQuantityConfirmed(rs.getInt(index++)); // 16
                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
                descr = new ArrayList();
                descr.add(dob);
                pol.getProduct().setAllDescriptions(descr);
                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
                descr = new ArrayList();
                descr.add(dob);
                pol.getSizeDefinition().setAllDescriptions(descr);

                pol.setPurchaseOrderHeader(poh);

                al.add(pol);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }


	/**
	 * Runs before the header is deleted. It clears the purchase order line references held by work
	 * order line emblems and by work order lines that point at this header's lines, so those rows
	 * survive without links to deleted lines. Both updates find the lines by header ID, so they
	 * must run while the lines still exist.
	 */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		String sqlStatement;

		try {
			con = Transaction.getConnection();

			//Update WorkOrder Line Emblem
			sqlStatement = "update workorderlineemblem " 
								+ "set purchaseorderline_id = null " 
						 + " where purchaseorderline_id in " 
								+ " (select purchaseorderline_id from purchaseorderline where purchaseorderheader_id = ? ) ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);		

			stmt.executeUpdate();
			// The first statement is closed before the variable is reused; the finally block
			// closes only the last one.
			DbUtils.close(stmt);

			//Update WorkOrder Line 
			sqlStatement = "update workorderline " 
							+ "set purchaseorderline_id = null " 
						 + " where purchaseorderline_id in " 
							+ " (select purchaseorderline_id from purchaseorderline where purchaseorderheader_id = ? ) ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);		

			stmt.executeUpdate();
			DbUtils.close(stmt);
		
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public boolean hasPlantCompanyConnected(long purchaseOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try {
			stmt = con.prepareStatement("select  ph.plantcompany_id from purchaseorderheader ph where ph.plantcompany_id = ? ");
			stmt.setLong(1, purchaseOrderID);
				
			rs = stmt.executeQuery();
			// Any returned row makes the result true; an empty result or a failure the handler
			// returns from leaves false.
			if (rs.next()){
				result = true;
			} 
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList checkIfExistsPOLWithoutTaxCodes(ArrayList poHeaderList) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// Returns the numbers of those headers in the list that have at least one line whose tax
		// code is NULL or a single space, each number once.
		ArrayList resultList = new ArrayList();

		try {
			//Tramite un Iterator ricavo le stringhe concatenate degli ID del PurchaseOrder
			//Gli ID sono separati da una virgola

			Iterator<PurchaseOrderHeader> itPOH = poHeaderList.iterator();
			StringBuilder stringBuilder = new StringBuilder(); 
			while (itPOH.hasNext()) {
				PurchaseOrderHeader poh = itPOH.next();
				ABSUtil.concatenateStringsToStringBuilder(stringBuilder,new String[]{"," + poh.getID()});
			}

			String poHeadersID = stringBuilder.toString();
			// Example: IDs 3 and 8 build ',3,8', and replacing the first comma with a space gives
			// ' 3,8' for the IN list. The IDs are written into the SQL text as numbers, so the
			// statement has no parameters.
			poHeadersID = poHeadersID.replaceFirst(",", " ");

			//Preparo la stringa Sql Statement mettendo come filtro gli ID degli headers
			String selectStr = "select distinct poh.purchaseordernumber " +
							   "from purchaseorderline pol, purchaseorderheader poh " +
							   "where  pol.purchaseorderheader_id = poh.purchaseorderheader_id and " +
							          "nvl(pol.taxcode, ' ') = ' '  and poh.purchaseorderheader_id in  " +
							          "(" + poHeadersID + ") ";

			stmt = con.prepareStatement(selectStr);

			rs = stmt.executeQuery();

			while (rs.next()){
				resultList.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// On error null is returned, not the partial list.
			return null;
		}finally{
			DbUtils.close(rs, stmt);
		}
		return resultList;
	}

	private PurchaseOrderLine setPOL(ResultSet rs, PurchaseOrderHeader poh, long seq) throws ServerArchipelException{
		// Maps one row of either line query in getPOHForPosExport onto a new line attached to the
		// given header. Both queries return the same 17 columns in the same order, which this
		// mapping relies on. The running number seq is stored through setConfirmationUser_id. On
		// error the handler is called and null is returned, and the caller adds that null to its
		// list.
		PurchaseOrderLine pol = null;
		try{
			pol = new PurchaseOrderLine(rs.getLong(1));
			pol.setQuantityOrdered(rs.getInt(2));
			pol.setQuantityCancelled(rs.getInt(3));
			pol.setPurchaseOrderHeader(poh);
			pol.setSupplierProductCode(rs.getString(4) +  rs.getString(15) + ""); //Concateno il SupplierProductCode con la SupplierProductDescription
			pol.setProduct(new Product(rs.getLong(5)));
			pol.getProduct().setCode(rs.getString(6));
			pol.setSizeDefinition(new SizeDefinition(rs.getLong(7)));
			pol.getSizeDefinition().setCode(rs.getString(8));
			pol.setPurchasePrice(rs.getDouble(9));
			pol.setPacking(rs.getInt(10));

			// A NULL turnover group leaves the line without one, and its code in column 14 is read
			// only when the group exists.
			long turnoverGroupID = rs.getLong(11);
			if(rs.wasNull()){
				pol.setTurnoverGroup(null);
			} else{
				pol.setTurnoverGroup(new TurnoverGroup(turnoverGroupID));
			}

			pol.setRemark(rs.getString(12));
			pol.setTaxCode(rs.getString(13));

			if(pol.getTurnoverGroup() != null){
				pol.getTurnoverGroup().setCode(rs.getString(14));
			}
			pol.setFinExpQtyOrdered(rs.getLong(16));
			pol.setFinExpQtyCancelled(rs.getLong(17));
			pol.setConfirmationUser_id(seq);
			return pol;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
    }

	@Override
	public ArrayList getPOHForPosExport() throws ServerArchipelException {
		// Builds the financial export list. It covers every PO header of a supplier flagged
		// finexport 'Y' with a PO status whose code is not 5, in order number order. Each header
		// carries either all its lines or only the lines that need export, plus business unit,
		// plant address, supplier payment terms and approval user. Headers that end up with no
		// lines are left out. updatePOHForPosExport marks a header as exported afterwards.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null, stmtPOLAll = null, stmtPOL = null;
		ResultSet rs = null, rsPOLALL = null, rsPOL = null;
		ArrayList result = new ArrayList();

		String sqlStatementPOLAll = "";
		try {
			String sqlStatement = " select poh.purchaseorderheader_id, poh.purchaseordernumber, poh.finexpdate, poh.status_id, "
								+ " st.code, poh.timestamp, "
								+ " s.supplier_id, s.suppliernumber, poh.approvaldate, poh.businessunit_id, "
								+ " poh.remark , bu.plant_id, p.address_id, s.paymentterms, bu.code , approvaluser_id " 
								+ " from purchaseorderheader poh, supplier s, status st, businessunit bu, plant p "
								+ " where bu.plant_id = p.plant_id and "
								+ "         bu.businessunit_id = poh.businessunit_id and"
								+ "        poh.supplier_id = s.supplier_id and "
								+ "        s.finexport = 'Y' and poh.status_id = st.status_id and "
								+ "        st.statustype ='PO' and st.code != 5 "
								+ " order by poh.purchaseordernumber ";
			
			stmt = con.prepareStatement(sqlStatement);
		    rs = stmt.executeQuery();	
			result = new ArrayList();
			//Headers already exported load only the lines not yet exported or changed since;
			//the other headers load all their lines
			sqlStatementPOLAll = " select pol.purchaseorderline_id , pol.quantityordered , pol.quantitycancelled, "
								+ "  pol.supplierproductcode, pl.product_link_id, pl.code, sdl.sizedefinition_link_id, sdl.code, "
				    			+ "  pol.purchaseprice, pol.packing, pol.turnovergroup_id, pol.remark , pol.taxcode, " 
				    			+ "  tg.code  , sp.supplierproductdescription, pol.finexpqtyordered, pol.finexpqtycancelled "
				    			+ "   from purchaseorderline pol "
								+ "       left outer join supplierproduct sp on sp.supplierproductcode = pol.supplierproductcode and "
								+ "                        sp.suppliersizecode = pol.suppliersizecode and sp.supplier_id = ? "
								+ "	    left outer join turnovergroup tg on tg.turnovergroup_id = pol.turnovergroup_id, "
				    			+ "  product_link pl, sizedefinition_link sdl  "
				    			+ "  where pol.product_link_id = pl.product_link_id and "
				    			+ "  pol.sizedefinition_link_id = sdl.sizedefinition_link_id  and "
				    			+ "  pol.purchaseorderheader_id = ?"
				    			+ " order by pol.purchaseorderline_id";
			
			// The partial query keeps lines never exported (FINEXPDATE NULL or 01/01/0001) and
			// lines whose ordered or cancelled quantity differs from the amount last exported in
			// FINEXPQTYORDERED or FINEXPQTYCANCELLED. E.g. a line exported with 10 ordered and now
			// at 12 is sent again; an unchanged line is not.
			String sqlStatementPOL = " select   pol.purchaseorderline_id , pol.quantityordered , pol.quantitycancelled, "
								+ "  pol.supplierproductcode, pl.product_link_id, pl.code, sdl.sizedefinition_link_id, sdl.code, pol.purchaseprice, "
								+ "  pol.packing, pol.turnovergroup_id , pol.remark ,  pol.taxcode, "
								+ "  tg.code  , sp.supplierproductdescription, pol.finexpqtyordered, pol.finexpqtycancelled "
				    			+ "   from purchaseorderline pol "
								+ "       left outer join supplierproduct sp on sp.supplierproductcode = pol.supplierproductcode and "
								+ "                        sp.suppliersizecode = pol.suppliersizecode and sp.supplier_id = ? "
								+ "	    left outer join turnovergroup tg on tg.turnovergroup_id = pol.turnovergroup_id, "
				    			+ "        product_link pl, sizedefinition_link sdl "
				    			+ " where   pol.purchaseorderheader_id = ? and "
				    			+ "      pol.product_link_id = pl.product_link_id and "
				    			+ "   pol.sizedefinition_link_id = sdl.sizedefinition_link_id and "
				    			+ "   ( "
								+ "    (nvl(pol.finexpdate, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy')) "
				    			+ "   or (pol.finexpqtyordered <> pol.quantityordered) "
				    			+ "     or (pol.finexpqtycancelled <> pol.quantitycancelled) "
				    			+ " ) "
				    			+ " order by pol.purchaseorderline_id";
			
			// Both line statements are prepared once and re-executed for each header with new
			// parameters. The supplier ID parameter drives the left join to the supplier's product
			// description.
			stmtPOL = con.prepareStatement(sqlStatementPOL);
			stmtPOLAll = con.prepareStatement(sqlStatementPOLAll);

			ArrayList pol_List = null;
			while (rs.next()){
				PurchaseOrderHeader poh = new PurchaseOrderHeader(rs.getLong(1));
				poh.setPurchaseOrderNumber(rs.getLong(2));
				Date pohDate = rs.getDate(3);
				if (rs.wasNull()){
					poh.setFinExpDate(null);
				}else{
					poh.setFinExpDate(pohDate);
				}
				Status s = new Status(rs.getLong(4));
				s.setStatusType("PO");
				s.setCode(rs.getString(5));
				poh.setStatus(s);
				poh.setTimestamp(rs.getTimestamp(6));
				
				poh.setSupplier(new Supplier(rs.getLong(7)));
				pol_List = new ArrayList();
				// Line numbering restarts at 1 for each header.
				long seq = 1;
				// All lines are loaded when the header was never exported (FINEXPDATE NULL or the
				// ABS max date), or when its status code is 50 and it changed after the last
				// export (FINEXPDATE before TIMESTAMP). Otherwise only the changed lines are
				// loaded. After updatePOHForPosExport both dates are equal, so a status-50 header
				// goes back to the partial branch until it is stored again.
				if(!(poh.getFinExpDate() == null || 
						ABSUtil.compareSQLDates(poh.getFinExpDate(), ABSUtil.getABSMaxDate()) == 0 ||
						("50".equals(poh.getStatus().getCode()) && ABSUtil.compareSQLDates(poh.getFinExpDate(), poh.getTimestamp()) < 0))){
					stmtPOL.setLong(1, poh.getSupplier().getID());
					stmtPOL.setLong(2, poh.getID());

					// The previous result set of this statement is closed before the statement
					// runs again for the next header.
					if(rsPOL != null ){
						rsPOL.close();
					}

					rsPOL = stmtPOL.executeQuery();
					while (rsPOL.next()) {
						pol_List.add(setPOL(rsPOL, poh, seq++));
					}
				}else{
					stmtPOLAll.setLong(1, poh.getSupplier().getID());
					stmtPOLAll.setLong(2, poh.getID());
					
					if(rsPOLALL != null ){
						rsPOLALL.close();
					}
					
					rsPOLALL = stmtPOLAll.executeQuery();
					while (rsPOLALL.next()) {
						 pol_List.add(setPOL(rsPOLALL, poh, seq++));
					}
				}
				// The remaining header fields are read only for headers that produced lines. The
				// plant address is fully loaded with genericLoad, one extra query per exported
				// header.
				if(pol_List != null && pol_List.size() > 0){
					poh.setAllPurchaseOrderLines(pol_List);
					
					poh.getSupplier().setSupplierNumber(rs.getInt(8));
				
					poh.setApprovalDate(rs.getDate(9));
					
					poh.setBusinessUnit(new BusinessUnit(rs.getLong(10)));
					poh.setRemark(rs.getString(11));
					poh.getBusinessUnit().setPlant(new Plant(rs.getLong(12)));
					Address adr = new Address(rs.getLong(13));
					poh.getBusinessUnit().getPlant().setAddress(adr);
					genericLoad(poh.getBusinessUnit().getPlant().getAddress());
					poh.getSupplier().setPaymentTerms(rs.getString(14));
					poh.getBusinessUnit().setCode(rs.getString(15)); //Imposto il BusinessUnit Code nel PurchaseOrderHeader in quanto non presente.

					// A NULL approval user becomes the -999 marker.
					long approval_id = rs.getLong(16);
					if(!rs.wasNull()) {
						poh.setApprovalUser_id(approval_id);
					} else {
						poh.setApprovalUser_id(-999);
					}

					result.add(poh);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			// The main result set and statement and both line result sets and statements are
			// closed. A failure while closing goes to the handler instead of masking the result.
			try{
				DbUtils.close(rs, stmt);
				if(rsPOLALL != null){
					rsPOLALL.close();
				}
				if(stmtPOLAll != null){
					stmtPOLAll.close();
				}
				if(rsPOL != null){
					rsPOL.close();
				}
				if(stmtPOL != null){
					stmtPOL.close();
				}
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}
		return result;
	}

	@Override
	public void updatePOHForPosExport(long pohID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement;
		// Marks a header as exported. FINEXPDATE is set to the current time, TIMESTAMP to the same
		// instant and SYSTEMUSER_ID to the session user, which moves the header to the
		// partial-lines branch of getPOHForPosExport.
		long sysUserID = getSession().getSysUserProfile().getID();

		Timestamp timeStamp = new Timestamp(System.currentTimeMillis());

		try {
			// U P D A T E   P U R C H A S E O R D E R H E A D E R
			sqlStatement = "UPDATE PURCHASEORDERHEADER \n" +
					" SET FINEXPDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? \n" +
					" WHERE PURCHASEORDERHEADER_ID = ? " ;	

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;

			stmt.setTimestamp(index++, timeStamp);
			stmt.setLong(index++, sysUserID);
			stmt.setTimestamp(index++, timeStamp);
			stmt.setLong(index++, pohID);
			
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	private long createWOL(long woID, 
								long prodID,
								long sizeID,
								long fmID,
								long reqGradeID,
								long reasonCodeID, 
								String uniqueItem, 
								int qrtOrdered, 
								String instructions, 
								int prewash, 
								ScheduledProcessLogFile log) throws ServerArchipelException {

		// Delegates line creation to pdWorkOrderLine. Any exception is written to the process log,
		// and the ID of the locally built empty WorkOrderLine is returned instead;
		// processStockDelivery checks that ID for being negative.
		WorkOrderLine wol = new WorkOrderLine();
		try{
			wol = pdWorkOrderLine.createWOLForInternalPO(woID,							
									prodID,
									sizeID,
									fmID,
									reqGradeID,
									reasonCodeID, 
									uniqueItem, 
									qrtOrdered, 
									instructions, 
									prewash);
		} catch(Exception ex){
			log.addMessageLine(getServerResourceBundle().getString("errorSDOLine")	+ 
						getServerResourceBundle().getString("errorWOL") + " for work order id  = " + woID + " : " + ex.getMessage() , -1, true);
		}

		return wol.getID();
	}

	private long createWO(Connection con, Date requestedDate, 
								long purchaseOrder, 
								long stockRoomID, 
								long reasonCodeID, 
								long statusID,
								long buID, 
								long idCust, 
								String remark, 
								int supplierDefaultDeliveryDays, 
								Date exportDate, 
								ScheduledProcessLogFile log, 
								long priorityID, 
								int shipTo, 
								long shipToStockroomID, 
								long deliveryPointLinkID) throws ServerArchipelException {
		// Creates the work order for one internal purchase order and logs its number padded to 15
		// characters. Only SQLException is caught and logged; then the ID of an empty WorkOrder is
		// returned, and processStockDelivery treats an ID of zero or less as failure.
		WorkOrder wo = new WorkOrder();
		try {
			wo = pdWorkOrder.createWOForInternalPO(con, requestedDate,
										purchaseOrder,  
										stockRoomID, 
										reasonCodeID, 
										statusID,
										buID,  
										idCust, 
										remark, 
										supplierDefaultDeliveryDays,	
										exportDate, 
										priorityID,	
										shipTo,
										shipToStockroomID,
										deliveryPointLinkID);

			log.addMessageLine( ABSUtil.rightPad(String.valueOf(wo.getWorkOrderNumber()),15,' '));
		} catch (SQLException ex) {
			log.addMessageLine(getServerResourceBundle().getString("errorWOH") + ex.getMessage(), -1, true);
		}
		return wo.getID();
	}

	private long createWorkOrderShippingInfo(long woID, PurchaseOrderAddressInfo poai, ScheduledProcessLogFile log) 
																			throws ServerArchipelException {
		// Copies address info into work order shipping info and logs the new ID. On failure the
		// message is logged and the empty object's ID is returned; processStockDelivery treats a
		// negative ID as failure.
		WorkOrderShippingInfo workOrderShippingInfo = new WorkOrderShippingInfo();
		try{
			workOrderShippingInfo = pdWorkOrderShippingInfo.createWOShippingInfoFromPOAddressInfo (woID,poai);
			log.addMessageLine(getServerResourceBundle().getString("createWOShippingInfo") 
					+" id = " + workOrderShippingInfo.getID());
		} catch(Exception ex){
			log.addMessageLine(getServerResourceBundle().getString("errorWOShippingInfo") 
					+ " for work order id  = " + woID + " : " + ex.getMessage());
		}

		return workOrderShippingInfo.getID();
		

	}


	@Override
	public void processStockDelivery(final PlantProcess plantProcess) throws ServerArchipelException {
		// Turns the plant's internal purchase orders into work orders. It selects type-1 headers
		// not yet processed to a work order, with status 25 (or 20 and 25 when AUTOMPROCINTPO is
		// non-zero), a supplying stockroom managed by a business unit of the plant, and at least
		// one line. For each header it creates the work order, shipping info when needed and one
		// line per PO line, then flags the header processed. Any failure removes that work order,
		// sets process status 6 and moves on, leaving the header unflagged.
		Connection con = Transaction.getConnection();
		PreparedStatement stmtPO = null;
		PreparedStatement stmtUpdate = null;
		ResultSet rsPO = null;
		// Log file name and last run come from the plant process; -1 is passed when there is no
		// log process job.
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName(),
				ABSUtil.getTimestampToString(plantProcess.getLastRun()), "_Ok", 3,
				plantProcess.getAbsLogProcessJob() != null ? plantProcess.getAbsLogProcessJob().getID() : -1,
				ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant()), null);

		// Every work order created in this run gets the default WORKORDER priority, fetched once
		// up front.
		OrderPriority orderPriority = pdOrderPriority.getDefaultPriority(OrderPriority.OrderType.WORKORDER, false);

		// Stays 0 when the setting cannot be read, which limits the selection to status 25.
		int useAutomProcIntPO = 0;
		try {
			useAutomProcIntPO = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "AUTOMPROCINTPO");
		} catch (Exception e1) {
			ExceptionHandlerServer.handle(e1);
		}
		try {
			Timestamp today = new Timestamp(System.currentTimeMillis());
			SimpleDateFormat sdftLog = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			log.addMessageLine(getServerResourceBundle().getString("msgGenerateInternalStockDeliveryOrders"), -1, true);
			log.addMessageLine("", -1, true);
			log.addMessageLine(ABSUtil.rightPad(getServerResourceBundle().getString("msgSPDateTime") + ":", 15, ' ') + sdftLog.format(today), -1, true);
			log.addMessageLine(ABSUtil.rightPad(getServerResourceBundle().getString("msgSPUser") + ":", 15, ' ') + getSession().getSysUserProfile().getName(), -1, true);
			log.addMessageLine(ABSUtil.rightPad("", 25, '-'), -1, true);
			String reasonCode = null;
			try {
				reasonCode = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "REASONCODEFORINTERNALPO");
			} catch (Exception ex) {
				ExceptionHandlerServer.addToLog("Error when determine reasoncode based on REASONCODEFORINTERNALPO system setting for plantID = "
						+ plantProcess.getPlant().getID() + "please check !");
				ExceptionHandlerServer.handle(ex, " ");
			}

			long statusID;
			try {
				// The WO status with code 05 becomes the status of each new work order; -1 is used
				// when it cannot be resolved.
				statusID = AppServer.getInstance().getStatusID("WO", "05", this.getSession().getLocale());
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				statusID = -1;
			}
			long reasonCodeID = -1L;
			try {
				// A configured reason code that is not in REASONCODE throws a
				// ServerArchipelException. The outer catch then logs it and passes it to the
				// handler before any header is read. An unset code keeps -1 and only adds an error
				// line to the log.
				if (reasonCode != null) {
					reasonCodeID = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", reasonCode);
				}
			} catch (Exception ex) {
				throw new ServerArchipelException("The reason code \"" + reasonCode + "\" defined in system settings (REASONCODEFORINTERNALPO) "
						+ "not found in database. \n Please define an appropriate reason code using reason code screen.", ex.getMessage());
			}

			if (reasonCodeID == -1) {
				log.addMessageLine(getServerResourceBundle().getString("errorReasonCode") + reasonCode + " !", -1, true);
			}
			// Column 5 is the lowest ID among type-1 customers whose ordering stockroom is the
			// PO's stockroom. Column 9 holds the supplier's default delivery days, 1 when none is
			// set. Column 14 is the header ID when address info exists. Ordering by number
			// processes headers in number order.
			String selectStr = " SELECT DISTINCT POH.PURCHASEORDERHEADER_ID,\n" + "                POH.PURCHASEORDERNUMBER,\n"
					+ "                POH.REQUESTEDDATE,\n" + "                POH.SUPLYINGSTOCKROOM_ID,\n" + "                (SELECT MIN(CUSTOMER_ID)\n"
					+ "                   FROM CUSTOMER CU\n" + "                  WHERE CU.ORDERINGSTOCKROOM_ID = POH.STOCKROOM_ID\n"
					+ "                    AND CU.CUSTOMERTYPE = 1),\n" + "                SR.MANAGEDBYBU_ID,\n" + "                SR.CODE,\n"
					+ "                POH.REMARK,\n" + "NVL((select SDD.DELIVERYDAYS from SUPPLIERDELDAY SDD WHERE SDD.SUPPLIERDELDAY_ID =  SP.DEFAULTSUPPLIERDELDAY_ID), 1) DEFAULTDELIVERYDAYS,\n"
					+ "                POH.EXPORTDATE,\n" + "                POH.SHIPTO,\n" + "                POH.SHIPTOSTOCKROOM_ID,\n"
					+ "                POH.DELIVERYPOINT_LINK_ID,\n" + "                (SELECT A.PURCHASEORDERHEADER_ID\n"
					+ "                   FROM PURCHASEORDERADDRESSINFO A\n"
					+ "                  WHERE POH.PURCHASEORDERHEADER_ID =\n"
					+ "                        A.PURCHASEORDERHEADER_ID)\n  FROM PURCHASEORDERHEADER POH, STATUS S, STOCKROOM SR, SUPPLIER SP\n"
					+ " WHERE POH.PROCESSEDTOWORKORDER = 'N'\r\n" + "   AND POH.STATUS_ID = S.STATUS_ID\r\n" + "   AND S.STATUSTYPE = 'PO' \r\n"
					+ (useAutomProcIntPO == 0 ? "AND S.CODE = '25' " : "AND S.CODE IN ('20', '25') \n") + " \tAND POH.PURCHASEORDERTYPE = 1\r\n"
					+ "   AND SR.STOCKROOM_ID = POH.SUPLYINGSTOCKROOM_ID\r\n" + "   AND SP.SUPPLIER_ID = POH.SUPPLIER_ID\r\n" + "   AND SR.MANAGEDBYBU_ID IN\r\n"
					+ "       (SELECT BU.BUSINESSUNIT_ID FROM BUSINESSUNIT BU WHERE BU.PLANT_ID = ?)\r\n" + "   AND EXISTS\r\n"
					+ " (SELECT POL.PURCHASEORDERHEADER_ID\r\n" + "          FROM PURCHASEORDERLINE POL\r\n"
					+ "         WHERE POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID)\r\n"
					+ " ORDER BY POH.PURCHASEORDERNUMBER";

			stmtPO = con.prepareStatement(selectStr);
			stmtPO.setLong(1, plantProcess.getPlant().getID());

			// The update is prepared once with 'Y' fixed in parameter 1; only the header ID
			// changes per row.
			String updateStr = " update purchaseorderheader set processedtoworkorder = ?  where purchaseorderheader_id= ? ";
			stmtUpdate = con.prepareStatement(updateStr);
			stmtUpdate.setString(1, "Y");
			rsPO = stmtPO.executeQuery();

			long idPOH;
			long idStock;
			long idCust;
			Date reqDate;
			long woID = 0;
			log.addMessageLine(ABSUtil.rightPad(getServerResourceBundle().getString("msgIPONumber"), 15, ' ')
					+ ABSUtil.rightPad(getServerResourceBundle().getString("msgSDONumber"), 15, ' ') + getServerResourceBundle().getString("msgResult"), -1, true);
			log.addMessageLine(ABSUtil.rightPad("", 25, '-'), -1, true);
			while (rsPO.next()) {
				idPOH = rsPO.getLong(1);
				reqDate = rsPO.getDate(3);
				// A NULL supplying stockroom is passed on as -1.
				idStock = rsPO.getLong(4);
				if (rsPO.wasNull()) {
					idStock = -1;
				}
				// Without an internal customer the header is logged and skipped, not flagged, so a
				// later run picks it up again.
				idCust = rsPO.getLong(5);
				if (rsPO.wasNull()) {
					idCust = -1;

					log.addMessageLine(getServerResourceBundle().getString("notUpdatePOH") + " number = " + rsPO.getLong(2));
					log.addMessageLine(getServerResourceBundle().getString("noIntCustomerNo") + rsPO.getString(7), -1, true);
					continue;
				}
				log.addMessageLine(ABSUtil.rightPad(String.valueOf(rsPO.getLong(2)), 15, ' '));

				long buID = rsPO.getLong(6);
				int shipTo = rsPO.getInt(11);
				// A NULL ship-to stockroom and a NULL delivery point are passed on as -1.
				long shipToStockroom = -1;
				shipToStockroom = rsPO.getLong(12);
				if (rsPO.wasNull()) {
					shipToStockroom = -1;
				}
				long deliveryPointLinkID = -1;
				deliveryPointLinkID = rsPO.getLong(13);
				if (rsPO.wasNull()) {
					deliveryPointLinkID = -1;
				}
				woID = createWO(con, reqDate, rsPO.getLong(2), idStock, reasonCodeID, statusID, buID, idCust, rsPO.getString(8), rsPO.getInt(9), rsPO.getDate(10),
						log, orderPriority.getID(), shipTo, shipToStockroom, deliveryPointLinkID);

				// A failed work order leaves the header unprocessed and sets process status 6; the
				// loop goes on with the next header.
				if (woID <= 0) {
					plantProcess.setStatus(6);
					continue;
				}

				// Ship-to 3 with the advanced purchasing module needs address info. Without it, or
				// when copying it fails, the work order just created is removed and the header is
				// skipped without changing the process status.
				if (AppServer.getInstance().hasModule("ADVANCEDPURCHASING") && shipTo == 3) {
					long poAddressInfoID = rsPO.getLong(14);
					if (rsPO.wasNull()) {
						log.addMessageLine(getServerResourceBundle().getString("errorWOShippingInfo") + "\r\n");
						log.addMessageLine("", -1, true);
						genericRemove(woID, WorkOrder.class);
						continue;
					}

					PurchaseOrderAddressInfo purchaseOrderAddressInfo = new PurchaseOrderAddressInfo(poAddressInfoID);
					genericLoad(purchaseOrderAddressInfo);

					long workOrderShippingInfoID = createWorkOrderShippingInfo(woID, purchaseOrderAddressInfo, log);
					if (workOrderShippingInfoID < 0) {
						log.addMessageLine(getServerResourceBundle().getString("errorWOShippingInfo") + "\r\n");
						log.addMessageLine("", -1, true);
						genericRemove(woID, WorkOrder.class);
						continue;
					}
				}

				// errorOnLine makes any line-level failure end the line loop; the header is then
				// skipped with status 6. Every failure branch removes the work order before
				// setting the flag.
				boolean errorOnLine = false;
				// An empty line list still lets the work order stand and the header be flagged
				// processed.
				ArrayList<PurchaseOrderLine> polList = pdPurchaseOrderLine.getPurchaseOrderLineForPOH(idPOH);
				if (polList.size() > 0) {
					for (PurchaseOrderLine pol : polList) {
						// A missing finishing method for any line's product drops the whole work
						// order, not just that line.
						long fmID = pdFinishingMethod.getFinishingMethodIDForPOLProduct(pol.getProduct().getID());
						if (fmID <= 0) {
							log.addMessageLine("", -1, true);
							log.addMessageLine(ABSUtil.rightPad(getServerResourceBundle().getString("errorSDOLine") + getServerResourceBundle().getString("errorWOL")
									+ " " + getServerResourceBundle().getString("msgProductCode") + " " + pol.getProduct().getCode() + " "
									+ getServerResourceBundle().getString("msgFinishingMethodNotFound"), 30, ' '), -1, true);
							genericRemove(woID, WorkOrder.class);
							errorOnLine = true;
							break;
						}
						long wolID = -1;
						// A matching work order line already in this work order is reused, and
						// updateQuantityOrdered is called with this PO line's stock quantity.
						// Otherwise a new line is created, with 'Y' or 'N' for unique items.
						WorkOrderLine wol = pdWorkOrderLine.getWorkOrderLineForPOL(woID, fmID, reasonCodeID, pol);
						if (wol != null) {
							pdWorkOrderLine.updateQuantityOrdered(wol.getID(), pol.getQuantityOrderedStock());
							wolID = wol.getID();
						} else {
							wolID = createWOL(woID, pol.getProduct().getID(), pol.getSizeDefinition().getID(), fmID, pol.getQualityGrade().getID(), reasonCodeID,
									pol.isUniqueitem() ? "Y" : "N", pol.getQuantityOrderedStock(), pol.getRemark(), pol.getPrewashBySupplier(), log);
						}
						// wolID starts at -1, so a negative value here means neither path produced
						// a usable line.
						if (wolID < 0) {
							log.addMessageLine("", -1, true);
							log.addMessageLine(
									ABSUtil.rightPad(getServerResourceBundle().getString("errorSDOLine") + getServerResourceBundle().getString("errorWOL") + " "
											+ getServerResourceBundle().getString("msgProductCode") + " " + pol.getProduct().getCode() + " "
											+ getServerResourceBundle().getString("msgSizeCode") + " " + pol.getSizeDefinition().getCode() + " "
											+ getServerResourceBundle().getString("msgQualityGrade") + " " + pol.getQualityGrade().getCode() + " "
											+ getServerResourceBundle().getString("msgUnique") + " " + (pol.isUniqueitem() ? "Y" : "N\r\n"), 30, ' '),
									-1, true);
							genericRemove(woID, WorkOrder.class);
							errorOnLine = true;
							break;
						}

						// With ADVANCEDPURCHASING each line also gets its PO-line link, up to
						// three modifications (-1 for a missing one) and one detail line per PO
						// line detail. Each step's failure is logged with the line's product,
						// size, quality grade and unique flag.
						if (AppServer.getInstance().hasModule("ADVANCEDPURCHASING")) {
							try {
								pdIPOLineSDOLine.createIPOLineSDOLine(woID, wolID, pol.getID());
							} catch (Exception e) {
								log.addMessageLine("", -1, true);
								log.addMessageLine(ABSUtil.rightPad(getServerResourceBundle().getString("errorSDOLine")
										+ getServerResourceBundle().getString("errorIPOLineSDOLine") + " " + getServerResourceBundle().getString("msgProductCode") + " "
										+ pol.getProduct().getCode() + " " + getServerResourceBundle().getString("msgSizeCode") + " "
										+ pol.getSizeDefinition().getCode() + " " + getServerResourceBundle().getString("msgQualityGrade") + " "
										+ pol.getQualityGrade().getCode() + " " + getServerResourceBundle().getString("msgUnique") + " "
										+ (pol.isUniqueitem() ? "Y" : "N\r\n"), 30, ' '), -1, true);
								genericRemove(woID, WorkOrder.class);
								errorOnLine = true;
								break;
							}

							try {
								pdWorkOrderLine.createWorkOrderLineModifications(woID, wolID, pol.getModification1() != null ? pol.getModification1().getID() : -1,
										pol.getModification2() != null ? pol.getModification2().getID() : -1, pol.getModification3() != null ? pol.getModification3().getID() : -1);
							} catch (Exception e) {
								log.addMessageLine("", -1, true);
								log.addMessageLine(ABSUtil.rightPad(getServerResourceBundle().getString("errorSDOLine")
										+ getServerResourceBundle().getString("errorWOLModification") + " " + getServerResourceBundle().getString("msgProductCode") + " "
										+ pol.getProduct().getCode() + " " + getServerResourceBundle().getString("msgSizeCode") + " "
										+ pol.getSizeDefinition().getCode() + " " + getServerResourceBundle().getString("msgQualityGrade") + " "
										+ pol.getQualityGrade().getCode() + " " + getServerResourceBundle().getString("msgUnique") + " " + (pol.isUniqueitem() ? "Y" : "N") + " "
										+ getServerResourceBundle().getString("msgModification\r\n"), 30, ' '), -1, true);
								genericRemove(woID, WorkOrder.class);
								errorOnLine = true;
								break;
							}

							SelectionCriteria sc = new SelectionCriteria();
							// The details are fetched with a generic condition on the purchase
							// order line ID.
							sc.addCondition("purchaseorderline", 1, Long.valueOf(pol.getID()), 9);
							ArrayList<PurchaseOrderLineDetail> poLineDetails = genericGetAll(sc, PurchaseOrderLineDetail.class);

							if (poLineDetails != null && !poLineDetails.isEmpty()) {
								// This break only leaves the detail loop. The errorOnLine check
								// after it then leaves the outer line loop as well.
								for (PurchaseOrderLineDetail pold : poLineDetails) {
									try {
										pdSDOrderLineDetail.createSDOrderLineForPOLineDetail(wolID, pold);
									} catch (Exception e) {
										log.addMessageLine("", -1, true);
										log.addMessageLine(ABSUtil.rightPad(getServerResourceBundle().getString("errorSDOLine") + " "
												+ getServerResourceBundle().getString("errorSDOrderLineDetail") + " " + getServerResourceBundle().getString("msgProductCode") + " "
												+ pol.getProduct().getCode() + " " + getServerResourceBundle().getString("msgSizeCode") + " "
												+ pol.getSizeDefinition().getCode() + " " + getServerResourceBundle().getString("msgQualityGrade") + " "
												+ pol.getQualityGrade().getCode() + " " + getServerResourceBundle().getString("msgUnique") + " "
												+ (pol.isUniqueitem() ? "Y" : "N") + " " + getServerResourceBundle().getString("msgCustomer") + " " + rsPO.getString(7) + " "
												+ getServerResourceBundle().getString("msgOwned") + " " + (pold.isCustomerOwned() ? "Y" : "N") + " "
												+ getServerResourceBundle().getString("msgOrigin") + " "
												+ (pold.getOrigin() == 0 ? getServerResourceBundle().getString("msgOriginGenerated") : getServerResourceBundle().getString("msgOriginManual"))
												+ " " + getServerResourceBundle().getString("msgPrewash") + " " + (pold.getPrewash() == 1 ? "Y" : "N\r\n"), 30,
												' '), -1, true);
										genericRemove(woID, WorkOrder.class);
										errorOnLine = true;
										break;
									}
								}
								if (errorOnLine) {
									break;
								}
							}
						}
					}
				}
				// Reached after any line failure; the work order has already been removed, so only
				// the status is set before moving on.
				if (errorOnLine) {
					plantProcess.setStatus(6);
					continue;
				}
				log.addMessageLine(this.getServerResourceBundle().getString("createSDO") + "\r\n");

				// Only a header whose work order and every line step succeeded reaches this flag
				// update.
				stmtUpdate.setLong(2, idPOH);
				stmtUpdate.executeUpdate();

				log.addMessageLine(getServerResourceBundle().getString("updatePOH") + " number = " + rsPO.getLong(2) + "\r\n");

				log.addMessageLine("");
			}
			// The closing log line gets a fresh time stamp for the end of the run.
			today = new Timestamp(System.currentTimeMillis());
			log.addMessageLine("", -1, true);
			log.addMessageLine(sdftLog.format(today) + " : " + getServerResourceBundle().getString("endPSD") + "\r\n");

		} catch (Exception e) {
			// Any other exception ends the whole run; its message is written to the process log
			// and passed to the handler.
			log.addMessageLine("error " + e.getMessage());
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				// The result set and both statements are closed; a failure while closing goes only
				// to the handler.
				if (rsPO != null) {
					rsPO.close();
				}
				if (stmtPO != null) {
					stmtPO.close();
				}
				if (stmtUpdate != null) {
					stmtUpdate.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

	}


    @Override
    public PurchaseOrderHeader getPOHForStockTransHeader(WorkOrder wo) throws ServerArchipelException
    {
        // Finds the purchase order header a work order refers to through its reference number,
        // returning only ID, business unit, stockroom and customer. A null work order or no match
        // returns null.
        if (wo == null)
        {
            return null;
        }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        PurchaseOrderHeader poh = null;

        String sqlStatement = "";

        try
        {
                // For origins other than 8 the reference number is taken as the PO number, limited
                // to the work order's business unit when it has one.
                if (wo.getOrigin() != 8)
                {
                    sqlStatement = " select 1, poh.purchaseorderheader_id, poh.businessunit_id, poh.stockroom_id, poh.customer_link_id" +
                    "   from purchaseorderheader poh" +
                    "   where poh.purchaseordernumber  = ? " + (wo.getBusinessUnit() != null ? "  and poh.businessunit_id = ? " : "");
                }
                else // origin 8: work order created for a purchase order (SDO)
                {
                    // For origin 8 two queries are unioned. Rank 1 requires the header's business
                    // unit to equal the default business unit of the work order's customer; rank 2
                    // drops that requirement. Ordering by rank makes the first row the preferred
                    // match. Both require the work order's processing stockroom to be the header's
                    // supplying stockroom.
                    sqlStatement = " select 1, poh.purchaseorderheader_id, poh.businessunit_id, poh.stockroom_id, poh.customer_link_id  \n" +
                    " from purchaseorderheader poh, workorder wo, customer cu, customer_link cul where \n" +
                    "cu.customer_id=cul.customer_id \n" +
                    "and cul.customer_link_id=wo.customer_link_id \n" +
                    "and poh.businessunit_id=cu.defaultbusinessunit_id \n" +
                    "  and to_char(poh.purchaseordernumber)=trim(wo.referencenumber) \n" +
                    "and poh.purchaseordernumber  = ?  and wo.origin = ?\n" +
                    " and wo.processingstockroom_id = poh.suplyingstockroom_id\n" +
                    "  union \n" +
                    "  select 2,\n" +
                    " poh.purchaseorderheader_id," +
                    "        poh.businessunit_id," +
                    "        poh.stockroom_id," +
                    "        poh.customer_link_id   from purchaseorderheader poh," +
                    "        workorder           wo" +
                    "  where  to_char(poh.purchaseordernumber) = trim(wo.referencenumber)    and poh.purchaseordernumber = ?  and wo.origin = ?\n" +
                    " and wo.processingstockroom_id = poh.suplyingstockroom_id\n" +
                    "      order by 1";
                }

                stmt = con.prepareStatement(sqlStatement);

                int indx = 1;

                if (wo.getOrigin() != 8)
                {
                    stmt.setLong(indx++, ABSUtil.toLong(wo.getReferenceNumber(), -1L));

                    if (wo.getBusinessUnit() != null)
                    {
                        stmt.setLong(indx++, wo.getBusinessUnit().getID());
                    }
                }
                else
                {
                    // Number and origin are each bound twice, once for each branch of the union.
                    stmt.setLong(indx++, ABSUtil.toLong(wo.getReferenceNumber(), -1L));
                    stmt.setLong(indx++, 8L);
                    stmt.setLong(indx++, ABSUtil.toLong(wo.getReferenceNumber(), -1L));
                    stmt.setLong(indx++, 8L);
                }

                rs = stmt.executeQuery();

                if (rs.next())
                {
                    poh = new PurchaseOrderHeader(rs.getLong(2));
                    poh.setBusinessUnit(new BusinessUnit(rs.getLong(3)));

                    // The stockroom object is created first and cleared again when the column was
                    // NULL; the customer below is handled the same way.
                    poh.setStockRoom(new StockRoom(rs.getLong(4)));

                    if (rs.wasNull())
                    {
                        poh.setStockRoom(null);
                    }

                    poh.setCustomer(new Customer(rs.getLong(5)));

                    if (rs.wasNull())
                    {
                        poh.setCustomer(null);
                    }
                }
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
            finally
            {
                DbUtils.close(rs,stmt);
            }

            return poh;
        }

        @Override
        public int getPOHType(long poNumber) throws ServerArchipelException
        {
            // Returns PURCHASEORDERTYPE for the number within the session's current business unit,
            // or 0 when not found or when the query fails and the handler returns.
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            int result = 0;

            try
            {
                long buID = getSession().getCurrentBusinessUnit().getID();
                stmt = con.prepareStatement("SELECT PURCHASEORDERTYPE FROM PURCHASEORDERHEADER WHERE PURCHASEORDERNUMBER = ? AND BUSINESSUNIT_ID = ?");
                stmt.setLong(1, poNumber);
                stmt.setLong(2, buID);
                rs = stmt.executeQuery();

                if (rs.next())
                {
                    result = rs.getInt(1);
                }
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
            finally
            {
                DbUtils.close(rs,stmt);
            }

            return result;
        }

        @Override
        public WorkOrder getSDOForPurchaseOrder(long poID) throws ServerArchipelException
        {
            // Finds the origin-8 work order whose reference number equals this header's PO number
            // as text and whose processing stockroom is the header's supplying stockroom. Only
            // number, status description and expected completion date are filled, and the status
            // carries ID -1. With several matches the first row wins; no match gives null.
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;

            WorkOrder wo = null;

            try
            {
                getSession().getCurrentBusinessUnit().getID();

                String sqlString = "      select wo.workordernumber,  SDODESC.DESCRIPTION, wo.expectedcompletedate           from  purchaseorderheader a, workorder wo left outer join STATUS_DESC SDODESC on            SDODESC.STATUS_ID = wo.STATUS_ID            and SDODESC.LANGUAGE_ID = ?            where wo.referencenumber = to_char(a.purchaseordernumber)            and wo.processingstockroom_id = a.suplyingstockroom_id            and a.purchaseorderheader_ID = ?            and wo.origin = ? ";
                stmt = con.prepareStatement(sqlString);
                stmt.setLong(1, getSession().getCurrentLanguage().getID());

                stmt.setLong(2, poID);
                stmt.setLong(3, 8L);
                rs = stmt.executeQuery();

                if (rs.next())
                {
                    wo = new WorkOrder();
                    wo.setWorkOrderNumber(rs.getLong(1));

                    DescriptionObject sdoStatus = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(2));
                    ArrayList dobSDOStatus = new ArrayList();
                    dobSDOStatus.add(sdoStatus);

                    wo.setStatus(new Status(-1L));
                    wo.getStatus().setAllDescriptions(dobSDOStatus);
                    wo.setExpectedCompleteDate(rs.getDate(3));
                }
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
            finally
            {
                DbUtils.close(rs,stmt);
            }

            return wo;
        }

        /**
         * Checks whether the supplier has purchase orders, other than those with status
         * 40 or 50, whose requested date lies outside the given active period:
         *
         * requesteddate < dateactive or requesteddate >= dateinactive
         *
         * @return true if such a purchase order exists
         */
        @Override
        public boolean checkPurchaseOrderForSupplier(long supplierID, Date dateactive, Date dateinactive)
        throws ServerArchipelException
        {
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            boolean returnValue = true;
            // The two excluded status IDs are resolved before the query and written into the SQL
            // text, separated by a comma.
            String pohStatus = AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale()) + "," + AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
            try
            {
                try
                {
                    // Example: a supplier active from the 1st of one month and inactive from the
                    // 1st of the next, with an open header requested in the month before, is
                    // outside the period and makes the result true. Headers with the excluded
                    // statuses are ignored.
                    String sql = "select 1 from purchaseorderheader poh where poh.supplier_id = ? and poh.status_id not in (" + pohStatus + ") and (poh.requestedDate < ? or poh.requestedDate >= ?) ";
                    stmt = con.prepareStatement(sql);

                    stmt.setLong(1, supplierID);
                    stmt.setDate(2, dateactive);
                    stmt.setDate(3, dateinactive);
                    rs = stmt.executeQuery();

                    if (rs.next())
                    {
                        returnValue = true;
                    }
                    else
                    {
                        returnValue = false;
                    }
                }
                catch (Exception e)
                {
                    ExceptionHandlerServer.handle(e);
                    // A query failure returns false after the handler returns.
                    returnValue = false;
                }
            }
            finally
            {
                DbUtils.close(rs,stmt);
            }

            return returnValue;
        }

        /**
         * After storing a purchase order its address info is stored, created or removed
         * according to its db flag. For standard purchase orders with status 40 or 50
         * the stock transfer is updated when the transfer stock module is present.
         */
        @Override
        protected void actionsAfterStorePO(PurchaseOrderHeader obj) throws ServerArchipelException
        {
            PurchaseOrderHeader po = obj;

            if (po.getPurchaseOrderAddressInfo() != null)
            {
                if (po.getPurchaseOrderAddressInfo().getDbFlag() == 'U')
                {
                    genericStore(po.getPurchaseOrderAddressInfo());
                }
                else if (po.getPurchaseOrderAddressInfo().getDbFlag() == 'I')
                {
                    genericCreate(po.getPurchaseOrderAddressInfo());
                }
                else if (po.getPurchaseOrderAddressInfo().getDbFlag() == 'D')
                {
                    genericRemove(po.getPurchaseOrderAddressInfo().getID(), PurchaseOrderAddressInfo.class);
                }
            }
            try
            {
                boolean hasTransfer = AppServer.getInstance().hasModule("TRANSFERSTOCK");
                // The status is reloaded so its code is present for the test below.
                genericLoadInfo(po.getStatus());

                if (hasTransfer &&
                        po.getPurchaseorderType() == 1 &&
                        (po.getStatus().getCode().equals("40") || po.getStatus().getCode().equals("50")))
                {
                    // Lines are settled before the header because a transfer header is only
                    // accepted when none of its lines still has open quantity.
                    updateStockTransferLines(po);
                    updateStockTransferHeader(po);
                }
            }
            catch (Exception e)
            {
                // Failures here are only written to the log; this method does not undo the store
                // itself.
                ExceptionHandlerServer.addToLog(e.getMessage());
            }
        }

        /*
         * If no order priority is set, the standard priority
         * (standardpriority = 'Y') of order type 2 is used.
         */
        @Override
        protected void actionsBeforeCreatePO(PurchaseOrderHeader obj) throws ServerArchipelException
        {
            PurchaseOrderHeader po = obj;

            // Example: no priority, or one with ID 0, leads to the standard priority of order type
            // 2. If none is defined, -1 is set.
            if (po.getOrderPriority() == null || po.getOrderPriority().getID() < 1)
            {
                SelectionCriteria sc = new SelectionCriteria();
                sc = null; // this sql is a static sql - no conditions

                String sql = "select opr.orderpriority_id" + "\n" +
                "  from orderpriority opr" + "\n" +
                "  where opr.ordertype = 2" + "\n" +
                "  and opr.standardpriority = 'Y'";

                long id = ABSUtil.toLong(selectOneColumnGeneric(sql, sc), -1L);

                // An existing priority object is kept and only its ID is replaced.
                if (po.getOrderPriority() == null)
                {
                    po.setOrderPriority(new OrderPriority(id));
                }
                else
                {
                    po.getOrderPriority().setID(id);
                }
            }
        }

        /*
         * Same order priority defaulting as before create.
         */
        @Override
        protected void actionsBeforeStorePO(PurchaseOrderHeader obj) throws ServerArchipelException
        {
            actionsBeforeCreatePO(obj);
        }

        @Override
        public PurchaseOrderHeader getPOHMinimalInfoForPOLine(long poLineID) throws ServerArchipelException
        {
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            int index = 1;

            PurchaseOrderHeader poh = new PurchaseOrderHeader();

            try
            {
                // Returns a new header with only ID, type and number, for the header that owns the
                // given line.
                String sqlStatement = "select POH.PURCHASEORDERHEADER_ID, POH.PURCHASEORDERTYPE, POH.PURCHASEORDERNUMBER" +
                " " +
                "  from PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL " +
                " where POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID " +
                "   and POL.PURCHASEORDERLINE_ID = ? ";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, poLineID);
                rs = stmt.executeQuery();
                rs.next();
                index = 1;

                poh.setID(rs.getLong(index++));
                poh.setPurchaseorderType(rs.getInt(index++));
                poh.setPurchaseOrderNumber(rs.getLong(index++));
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
            finally
            {
                DbUtils.close(rs,stmt);
            }

            return poh;
        }

        @Override
        public PurchaseOrderHeader getPOHMinimalStockroomInfoForPOLine(long poLineID) throws ServerArchipelException
        {
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            int index = 1;

            PurchaseOrderHeader poh = new PurchaseOrderHeader();

            try
            {
                // Also returns currency, supplier, ordering stockroom, shipto and ship-to
                // stockroom. Only the ship-to stockroom is checked for NULL; the other IDs are
                // wrapped as read.
                String sqlStatement = "select POH.PURCHASEORDERHEADER_ID,\r\n" +
                "       POH.PURCHASEORDERTYPE, \n" +
                "       POH.PURCHASEORDERNUMBER, \n" +
                "       POH.CURRENCY_ID, \n" +
                "       POH.SUPPLIER_ID, \n" +
                "       POH.STOCKROOM_ID, \n" +
                "       POH.SHIPTO, \n" +
                "       POH.SHIPTOSTOCKROOM_ID \n" +
                "  from PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL \n" +
                " where POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID \n" +
                "   and POL.PURCHASEORDERLINE_ID = ?";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, poLineID);
                rs = stmt.executeQuery();
                rs.next();
                index = 1;

                poh.setID(rs.getLong(index++));
                poh.setPurchaseorderType(rs.getInt(index++));
                poh.setPurchaseOrderNumber(rs.getLong(index++));
                poh.setCurrency(new Currency(rs.getLong(index++)));
                poh.setSupplier(new Supplier(rs.getLong(index++)));
                poh.setStockRoom(new StockRoom(rs.getLong(index++)));
                poh.setShipTo(rs.getInt(index++));

                long shipToStockroomID = rs.getLong(index++);

                if (rs.wasNull())
                {
                    poh.setShipToStockroom(null);
                }
                else
                {
                    poh.setShipToStockroom(new StockRoom(shipToStockroomID));
                }
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
            finally
            {
                DbUtils.close(rs,stmt);
            }

            return poh;
        }

        /**
         * Checks whether the supplier of the purchase order is inactive on the
         * requested date of the purchase order.
         */
        @Override
        public boolean isSupplierInactive(long pohID) throws ServerArchipelException
        {
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            boolean returnValue = true;

            try
            {
                try
                {
                    String sql = " SELECT s.dateactive, s.dateinactive, poh.requesteddate \n" +
                    " FROM   supplier s, purchaseorderheader poh \n" +
                    " WHERE  s.supplier_id = poh.supplier_id\n" +
                    " AND poh.purchaseorderheader_id = ? ";
                    stmt = con.prepareStatement(sql);
                    stmt.setLong(1, pohID);
                    rs = stmt.executeQuery();

                    if (rs.next())
                    {
                        Date dateActive = rs.getDate(1);
                        Date dateInactive = rs.getDate(2);
                        Date requestedDate = rs.getDate(3);

                        // Active means dateActive <= requested date < dateInactive. E.g. active
                        // from the 1st and inactive from the 10th: requested on the 5th gives
                        // false, on the 10th gives true. A missing header or a query failure
                        // returns false.
                        if (ABSUtil.compareSQLDates(dateActive, requestedDate) <= 0 && ABSUtil.compareSQLDates(dateInactive, requestedDate) > 0)
                        {
                            returnValue = false;
                        }
                    }
                    else
                    {
                        returnValue = false;
                    }
                }
                catch (Exception e)
                {
                    ExceptionHandlerServer.handle(e);
                    returnValue = false;
                }
            }
            finally
            {
                DbUtils.close(rs,stmt);
            }

            return returnValue;
        }


	@Override
	public ArrayList getCollectionForSearchField(CallbackObject pl, SelectionCriteria sc)
  	throws ServerArchipelException
  	{		
  	  // Lighter search query for a selection field: supplier, customer and stockroom with number
  	  // or code and name, status description, origin and type. It understands only the
  	  // shipToStockRoom, supplyingstockroom_id and stockroom_id pseudo-conditions; everything else
  	  // goes to getSQLWhere. With a callback it reports progress per row.
  	  Connection con = null;
  	  PreparedStatement stmt = null;
  	  PreparedStatement stmtSeq = null;
  	  ResultSet rs = null;
  	  ResultSet rsSeq = null;
  	  ArrayList al = null;
      ProxyCallbackProgressListener proxyPL = null;
  	  
  	  try
  	  {
         if(pl != null)  
         {
            // The progress bar starts at 100 units and is replaced by the row count once the
            // result is known.
            proxyPL = new ProxyCallbackProgressListener(pl);
            proxyPL.setNoOfUnitsBar(100);
            proxyPL.startProcess();
            proxyPL.setMessage("");
         }
  	
  	    con = Transaction.getConnection();   
  	
  	    String sqlStatement = "select a.PURCHASEORDERHEADER_ID,\n" +
       "       a.PURCHASEORDERNUMBER,\n" +
       "       a.SUPPLIER_ID, b.suppliernumber, b.name, b.suppliertype,\n" +
       "       a.CUSTOMER_LINK_ID, e.customernumber, e.name,\n" +
       "       a.STOCKROOM_ID, d.code, d.name,\n" +
       "       a.ORDERDATE,\n" +
       "       a.REQUESTEDDATE,\n" +
       "       a.STATUS_ID,\n" +
       PersistenceDelegate.getCFsDescriptionSubSelect("a.STATUS_ID","STATUS") +
       ", " +
       "       a.ORIGIN,\n" +
       "       a.purchaseordertype " +
       " from purchaseorderheader a " + 
       "    left outer join stockroom d on a.stockroom_id = d.stockroom_id " +
       "    left outer join customer e on a.customer_link_id = e.customer_id " +
       "    ,supplier b, status s where a.supplier_id = b.supplier_id and a.status_id = s.status_id ";
       
        SelectionCriteria.ConditionObject co = sc.getAndRemoveCondition("shipToStockRoom");
        
        long filterForShipToStockroomID = 0L;
        if(co != null)
        {
           sqlStatement +=" and (case when a.shipto <> 1 then a.stockroom_id " +
                          "           when a.shipto = 1 then a.shiptostockroom_id end) = ? ";
           
           filterForShipToStockroomID = ((Long) co.value).longValue(); 
        }
        
        co = sc.getAndRemoveCondition("supplyingstockroom_id");
         
        long filterForInternalPOSupplyingStockroomID = 0L;
        if(co != null)
        {
        	sqlStatement += 
        		"   and a.suplyingstockroom_id = ? \n" +
        		"   and a.purchaseordertype = ? \n" +
        		"   and a.processedtoworkorder = ? \n" +
        		"   and exists (select 1 \n" +
        		"          from workorder wo \n" +
        		"         where wo.referencenumber = a.purchaseordernumber \n" +
        		"           and wo.origin = ? \n" +
        		"           and wo.status_id = ?) \n";
                 
        	filterForInternalPOSupplyingStockroomID = ((Long) co.value).longValue(); 
        }
        
        co = sc.getAndRemoveCondition("stockroom_id");
        long filterForOrderingStockroomID = 0L;
        if(co != null)
        {
        	sqlStatement += 
        		"   and a.stockroom_id = ? \n";
                 
        	filterForOrderingStockroomID = ((Long) co.value).longValue(); 
        }
        
        String sqlWhere = getSQLWhere(sc);
      
        if(sqlWhere != null)
           sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      
        // A scroll-insensitive result set is requested only when there is a progress listener,
        // because counting rows needs last() and beforeFirst().
        stmt = (proxyPL != null) ? con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY) : con.prepareStatement(sqlStatement);
      
        int from = 1;
         
        // The only language placeholder is the one in the status description sub-select.
        stmt.setLong(from++, getSession().getCurrentLanguage().getID());
         
        if(filterForShipToStockroomID > 0)
           stmt.setLong(from++, filterForShipToStockroomID);
         
        if(filterForInternalPOSupplyingStockroomID > 0)
        {
        	long woStatusWaitingForApproval = AppServer.getInstance().getStatusID("WO", "05", getSession().getLocale());
        	stmt.setLong(from++, filterForInternalPOSupplyingStockroomID);
        	stmt.setInt(from++, 1);
        	stmt.setString(from++, "Y");
        	stmt.setInt(from++, 8);
        	stmt.setLong(from++, woStatusWaitingForApproval);      	
        }
        
        if(filterForOrderingStockroomID > 0)
        	stmt.setLong(from++, filterForOrderingStockroomID);
         
        if(sqlWhere != null)
           doBindVariables(from, stmt, sc);
      
        rs = stmt.executeQuery();
      
        al = new ArrayList(rs.getFetchSize());	  
      
        if (proxyPL != null)
        {
           // last() is false for an empty result, which leaves the bar at its initial 100 units.
           if(rs.last())
           {
            //move to the last row to get the number of records and set
            //this number to the number of steps to process for progress listener.
              
             int unitsBar = rs.getRow();
             if (unitsBar > 0)
                proxyPL.setNoOfUnitsBar(unitsBar);
             rs.beforeFirst();
           }
        }
		  
        while (rs.next())
        {
           long id = rs.getLong(1);
           int index = 1;
            		   
           PurchaseOrderHeader purchaseorderheader = new PurchaseOrderHeader(id);                      
                                  
           // index starts at 1 and is pre-incremented, so the first read is column 2.
           purchaseorderheader.setPurchaseOrderNumber(rs.getLong(++index));
         		      
           long id99 = rs.getLong(++index);
           if (rs.wasNull())
           {
              purchaseorderheader.setSupplier(null);
           }
           else
              purchaseorderheader.setSupplier(new Supplier(id99)); 
                          
           // The supplier comes from an inner join, so its fields are set without a null check.
           purchaseorderheader.getSupplier().setSupplierNumber(rs.getInt(++index));
           purchaseorderheader.getSupplier().setName(rs.getString(++index));
           purchaseorderheader.getSupplier().setSupplierType(rs.getInt(++index));
            		      
           id99 = rs.getLong(++index);
           if (rs.wasNull())
              purchaseorderheader.setCustomer(null);
           else
              purchaseorderheader.setCustomer(new Customer(id99)); 
              
           // Customer number and name are read only when the customer ID is present; otherwise
           // both columns are skipped.
           if(purchaseorderheader.getCustomer() != null)
           {             
              purchaseorderheader.getCustomer().setNumber(rs.getLong(++index));
              purchaseorderheader.getCustomer().setName(rs.getString(++index));
           }
           else
           {
              index++;
              index++;
           }
            		      	            
           id99 = rs.getLong(++index);
           if (rs.wasNull())
              purchaseorderheader.setStockRoom(null);
           else
              purchaseorderheader.setStockRoom(new StockRoom(id99)); 
              
           // Stockroom code and name follow the same rule: read when the stockroom exists, skipped
           // otherwise.
           if(purchaseorderheader.getStockRoom() != null)
           {
              purchaseorderheader.getStockRoom().setCode(rs.getString(++index));
              purchaseorderheader.getStockRoom().setName(rs.getString(++index));
           }
           else
           {
              index++;
              index++;
           }
           
           purchaseorderheader.setOrderDate(rs.getDate(++index));
           purchaseorderheader.setRequestedDate(rs.getDate(++index));
            		      
           id99 = rs.getLong(++index);
            		      
           if (rs.wasNull())
              purchaseorderheader.setStatus(null);
           else
             purchaseorderheader.setStatus(new Status(id99));
            		      
           DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(++index));
           ArrayList descr = new ArrayList();
           descr.add(dob);
            		                     		      		      
           purchaseorderheader.getStatus().setAllDescriptions(descr); 
                   		             
           purchaseorderheader.setOrigin(rs.getInt(++index));
           purchaseorderheader.setPurchaseorderType(rs.getInt(++index));
                                    
           al.add(purchaseorderheader);  
		      
       		if (proxyPL != null)
       		{
             proxyPL.incrementBar();
             proxyPL.setMessage("");
       		}
        }
      }
      catch(ProcessCancelledException pce)
      {
      }   
  	  catch(Exception e)
      {
  	  	 // On other errors null is returned. A cancellation through the listener is caught
  	  	 // silently and returns the rows mapped so far.
  	  	 ExceptionHandlerServer.handle(e);
  	     al = null;
  	  }
      finally
      {
      	 try
         {
            DbUtils.close(rs, stmt);
            if(rsSeq != null)
               rsSeq.close();
            if(stmtSeq != null)
               stmtSeq.close();      
            // endProcess runs even after errors or cancellation, so the client's progress display
            // is always closed.
            if (proxyPL != null)
               proxyPL.endProcess(getSession());
         }
         catch(Exception e)
         {
            ExceptionHandlerServer.handle(e);
         }      
      }

      return al; 
  }

	private void updateStockTransferHeader(PurchaseOrderHeader po) throws ServerArchipelException
	{		
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    try 
    {
      // Accepts every stock transfer header of this internal PO that has no line with open
      // quantity (shipped minus accepted minus rejected above 0). When none is updated, a check
      // message is written to the log.
      String sqlStatement = "update stocktransferheader sth\n" +
         		                "   set sth.accepted = 'Y'\n" +
         		                " where not exists\n" +
         		                " (select 1\n" +
         		                "          from stocktransferline stl\n" +
         		                "         where stl.stocktransferheader_id = sth.stocktransferheader_id\n" +
         		                "           and stl.qtyshipped - stl.qtyaccepted - stl.qtyrejected > 0)\n" +
         		                "           and sth.internalpurchaseorderheader_id = ?";
         		                
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, po.getID());
      int countUpdated = stmt.executeUpdate();
      if(countUpdated == 0)
      	ExceptionHandlerServer.addToLog((po.getID() + "stocktransferheader has still lines with stl.qtyshipped - stl.qtyaccepted - stl.qtyrejected > 0 . Please check"));
    } 
    catch (Exception e) 
    {
    	ExceptionHandlerServer.handle(e);
      return;
    } 
    finally 
    {
      DbUtils.close(rs, stmt);
    }
	}

  private void updateStockTransferLines(PurchaseOrderHeader po) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    try 
    {
       String sqlStatement = null;
       String updateQty = "";
       
       // Settles the open quantity on the lines of the newest unaccepted transfer header of this
       // internal PO: status 40 accepts it, any other status rejects it. Example: shipped 10,
       // accepted 6, rejected 1 leaves 3 open; with 40 accepted becomes 9, with 50 rejected
       // becomes 4. Lines with nothing open are not touched.
       if(po.getStatus().getCode().equals("40"))
       		updateQty = "   set stl.qtyaccepted = stl.qtyshipped -  stl.qtyrejected \n";
       else
       		updateQty = "   set stl.qtyrejected = stl.qtyshipped -  stl.qtyaccepted \n";
       		
       sqlStatement = "update stocktransferline stl\n" +
       			updateQty +
       		    " where stl.stocktransferheader_id = (select max(STOCKTRANSFERHEADER_ID)\n" +
       			"                                  from STOCKTRANSFERHEADER STH\n" +
       			"                                 where STH.INTERNALPURCHASEORDERHEADER_ID = ?\n" +
       			"                                   and STH.ACCEPTED = 'N')" + 
       			"           and stl.qtyshipped - stl.qtyaccepted - stl.qtyrejected > 0 \n";
                                      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, po.getID());
      stmt.executeUpdate();
    } 
    catch(Exception e) 
    { 
      ExceptionHandlerServer.handle(e);
      return;
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }

  private ABSResourceBundle getServerResourceBundle()
  {  	
    // Message texts for the process logs come from the ServerMessages_Res bundle.
    return getResourceBundle("ServerMessages_Res");
  }

  /* This method will return the amount for an employee of all orders that he has approved for a period
   * an amount is calculated as sum of all orders he has approved per day (dateType == 1), or orders with requested date for the same day (dateType == 2, he is buyer), or 
   * order with order date for the same day (dateType == 3, he is buyer);
   * */
  @Override
  public double getApprovedPOAmountPerPeriodEmployee(long employeeID, int period, Date approvalDate, int dateType)
  throws ServerArchipelException
  {
  	Connection con = Transaction.getConnection();
  	PreparedStatement stmt = null;
    ResultSet rs = null;
    double result = 0;
    
    try 
    {
      // Sums ORDERAMOUNT over the headers this employee approved, once per PURCHASEORDERAPPROVAL
      // row, so a header approved twice by the same employee counts twice.
      String sqlStatement = "select sum(POH.ORDERAMOUNT) from PURCHASEORDERHEADER POH, PURCHASEORDERAPPROVAL POAPP where POH.PURCHASEORDERHEADER_ID = POAPP.PURCHASEORDERHEADER_ID and POAPP.EMPLOYEE_ID = ? ";
      String sqlPeriod = "";
              
      // period 1 to 6 picks day, week, month, quarter, half year or year; each helper picks the
      // date column from dateType.
      switch(period)
      {
      	 case 1:
      	 	  sqlPeriod = getConditionForApprovePOPerDay(dateType);
      	 	  break;
      	 case 2:
      	 	  sqlPeriod = getConditionForApprovePOPerWeek(dateType);
      	 	  break;
         case 3:
        	  sqlPeriod = getConditionForApprovePOPerMonth(dateType);
        	  break;
        case 4:
         	  sqlPeriod = getConditionForApprovePOPerQuarter(dateType);
         	  break;
        case 5:
         	  sqlPeriod = getConditionForApprovePOPerHalfYear(dateType);
         	  break;
        case 6:
        	  sqlPeriod = getConditionForApprovePOPerYear(dateType);
        	  break;         
         default:         	 
      }
      
      sqlStatement += sqlPeriod;   
      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, employeeID);
      
      // the weekly and half-year conditions bind the date twice
      if(period == 2 || period == 5)
      {
      	stmt.setDate(2, approvalDate);
    	stmt.setDate(3, approvalDate);
      }
      else
      	stmt.setDate(2, approvalDate);

      rs = stmt.executeQuery();
      // SUM over no rows gives NULL, which getDouble returns as 0.0.
      rs.next();
      result = rs.getDouble(1);
    } 
    catch (Exception e) 
    {
    	ExceptionHandlerServer.handle(e);
      return result;
    } 
    finally 
    {
      DbUtils.close(rs, stmt);
    }
    
    return result;
  }

  private String getConditionForApprovePOPerDay(int dateType)
  {
  	String sqlPeriod = "";
  	// dateType 1 compares the approval timestamp, 2 the requested date and 3 the order date, each
  	// truncated to the day; any other value gives an empty condition.
  	switch (dateType)
 	 {
 	 	case 1:
 	 		sqlPeriod = "and trunc(POAPP.APPROVALTIMESTAMP) = trunc(?) ";
 	 		break;
 	 	case 2:	
 	 		sqlPeriod = "and trunc(POH.REQUESTEDDATE) = trunc(?) ";
 	 		break;
 	 	case 3:	
 	 	 	sqlPeriod = "and trunc(POH.ORDERDATE) = trunc(?) ";
 	 		break;	 	 
 	 	default:	
 	 }
 	 
 	 return sqlPeriod;
  }

  private String getConditionForApprovePOPerWeek(int dateType)
  {
  	String sqlPeriod = "";
  	// trunc(?, 'D') is the first day of the week under the database's settings. The range runs
  	// from it to six days later, inclusive, which is why the date is bound twice.
  	switch (dateType)
 	 {
 	 	case 1:
 	 		sqlPeriod = " and POAPP.APPROVALTIMESTAMP >= trunc(?, 'D') " +
 	 			        " and POAPP.APPROVALTIMESTAMP <= trunc(?, 'D') + 6 ";
 	 		break;
 	 	case 2:	
 	 		sqlPeriod = " and POH.REQUESTEDDATE >= trunc(?, 'D') " +
          	 		    " and POH.REQUESTEDDATE <= trunc(?, 'D') + 6 ";          		    
 	 		break;
 	 	case 3:	
 	 		sqlPeriod = " and POH.ORDERDATE >= trunc(?, 'D') " +
  		                " and POH.ORDERDATE <= trunc(?, 'D') + 6 ";
 	 		break;	 	 
 	 	default:	
 	 }
 	 
 	 return sqlPeriod;
  }

  private String getConditionForApprovePOPerMonth(int dateType)
  {
  	String sqlPeriod = "";
  	// Both sides are truncated to the first day of the month, so any date in the same month
  	// matches.
  	switch (dateType)
 	 {
 	 	case 1:
 	 		sqlPeriod = " and trunc(POAPP.APPROVALTIMESTAMP, 'MM') = trunc(?, 'MM')"; //TRUNC (date [, format ])
 	 		break;
 	 	case 2:	
 	 		sqlPeriod = " and trunc(POH.REQUESTEDDATE, 'MM') = trunc(?, 'MM')";
 	 		break;
 	 	case 3:	
 	 		sqlPeriod = " and trunc(POH.ORDERDATE, 'MM') = trunc(?, 'MM')";
 	 		break;	 	 
 	 	default:	
 	 }
 	 
 	 return sqlPeriod;
  }

  private String getConditionForApprovePOPerQuarter(int dateType)
  {
  	String sqlPeriod = "";
  	// Both sides are truncated to the first day of the quarter.
  	switch (dateType)
 	 {
 	 	case 1:
 	 		sqlPeriod = "and trunc(POAPP.APPROVALTIMESTAMP, 'Q') = trunc(?, 'Q') ";
         	break;
 	 	case 2:	
 	 		sqlPeriod = "and trunc(POH.REQUESTEDDATE, 'Q') = trunc(?, 'Q') ";
         	break;
 	 	case 3:	
 	 	 	sqlPeriod = "and trunc(POH.ORDERDATE, 'Q') = trunc(?, 'Q') ";
         	break;	 	 
 	 	default:	
 	 }
 	 
 	 return sqlPeriod;
  }

  private String getConditionForApprovePOPerHalfYear(int dateType)
  {
  	String sqlPeriod = "";
  	// Example: month 08 gives ceil(8/6.0) = 2 and month 06 gives 1, so the year text followed by 1
  	// or 2 names the half. The parameter's year and month need two placeholders.
  	switch (dateType)
 	 {
 	 	case 1:
 	 		// The half year is identified by the year together with whether the month falls in
 	 		// the first or the second six months, for both the row date and the parameter.
 	 		sqlPeriod = " and to_char(POAPP.APPROVALTIMESTAMP, 'YYYY') || ceil(to_char(POAPP.APPROVALTIMESTAMP, 'MM') / 6.0) = to_char(?, 'YYYY') || ceil(to_char(?, 'MM') / 6.0)";
 	 		break;
 	 	case 2:	
 	 		sqlPeriod = " and to_char(POH.REQUESTEDDATE, 'YYYY') || ceil(to_char(POH.REQUESTEDDATE, 'MM') / 6.0) = to_char(?, 'YYYY') || ceil(to_char(?, 'MM') / 6.0)";
 	 		break;
 	 	case 3:	
 	 		sqlPeriod = " and to_char(POH.ORDERDATE, 'YYYY') || ceil(to_char(POH.ORDERDATE, 'MM') / 6.0) = to_char(?, 'YYYY') || ceil(to_char(?, 'MM') / 6.0)";
 	 		break;	 	 
 	 	default:	
 	 }
 	 
 	 return sqlPeriod;
  }

  private String getConditionForApprovePOPerYear(int dateType)
  {
  	String sqlPeriod = "";
  	// Both sides are truncated to the first day of the year.
  	switch (dateType)
 	 {
 	 	case 1:
 	 		sqlPeriod = "and trunc(POAPP.APPROVALTIMESTAMP, 'Y') = trunc(?, 'Y') ";
         	break;
 	 	case 2:	
 	 		sqlPeriod = "and trunc(POH.REQUESTEDDATE, 'Y') = trunc(?, 'Y') ";
         	break;
 	 	case 3:	
 	 	 	sqlPeriod = "and trunc(POH.ORDERDATE, 'Y') = trunc(?, 'Y') ";
         	break;	 	 
 	 	default:	
 	 }
 	 
 	 return sqlPeriod;
  }

   /**
     * Performs the contract import to create purchase orders.
   */
    @Override
    public void processImportContractPurchaseOrder() throws SQLException
    {
    	// Runs the contract import procedure pack_imp_pocontract.imp_all with no arguments. SQL
    	// errors are not caught and reach the caller; a failure while closing the statement is
    	// only logged.
    	Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try
        {
           stmt = conn.prepareCall("{call pack_imp_pocontract.imp_all()}");
           int idx = 1;                            
           stmt.execute();                                     
        }
        finally
        {
	      try
	      {
	         DbUtils.close(stmt);
	      }
	      catch(Exception e)
	      {
	    	 ExceptionHandlerServer.handleWithLogOnly(e, "");
	      }
        }       
    }


	/**
	 * Get from PO
	 */
	@Override
	public int getPurchaseOrder(InvoiceLine il) throws ServerArchipelException {
		
		// Asks pack_contract.getpurchaseorder for the contract purchase order of an invoice line.
		// Parameter 1 is the function result. Parameters 2 to 6 are the inputs: line type,
		// customer, invoice end date, product-list-per-customer or NULL, and a NULL. Parameters 7
		// to 9 are outputs: contract PO ID, contract PO line ID and PO number. Only a result of 0
		// leads to reading the outputs.
		Connection conn = Transaction.getConnection();

		CallableStatement stmt = null;
		int result = 0;
		
		try {
			ProductListPerCustomer plpc = null;
			
			if(il instanceof InvoiceLineProduct) {
				plpc = ((InvoiceLineProduct) il).getProductListPerCustomer();
			}
						
			stmt = conn.prepareCall("{? = call pack_contract.getpurchaseorder( ?, ?, ?, ?, ?, ?, ?, ? )}");
			
			int idx = 1;
			
			stmt.registerOutParameter(idx++, Types.INTEGER); 
			stmt.setLong(idx++, il.getInvoiceLineType().getID()); 
			stmt.setLong(idx++, il.getInvoiceHeader().getCustomer().getID()); 
			stmt.setDate(idx++, il.getInvoiceHeader().getEndDate()); 
			
			if(plpc == null)
				stmt.setNull(idx++, Types.NUMERIC);
			else
				stmt.setLong(idx++, plpc.getID());
			
			stmt.setNull(idx++, Types.NUMERIC);
			stmt.registerOutParameter(idx++, Types.INTEGER); 
			stmt.registerOutParameter(idx++, Types.INTEGER); 
			stmt.registerOutParameter(idx++, Types.VARCHAR);
			
			stmt.execute();
			
			result = stmt.getInt(1);
			
			// The contract PO is assigned only when the number output is not NULL and the line has
			// none yet. The line ID is likewise set only when not NULL and still unset, so
			// existing assignments are never overwritten.
			if(result == 0) {
				
				ContractPurchaseOrder contractPO = new ContractPurchaseOrder(stmt.getLong(7));
				contractPO.setPurchaseOrderNumber(stmt.getString(9));
				
				if(! stmt.wasNull() && il.getContractPO() == null) 
					il.setContractPO(contractPO);
				
				Integer id = stmt.getInt(8);
				if(! stmt.wasNull() && il.getContractPOLine() == null) {
					
					il.setContractPOLine(new ContractPurchaseOrderLine(id));
				}
			}
			
			
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally{
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		

		return result;
	}

	@Override
	public void callCreatePOS(long stockRoomID) throws ServerArchipelException {
		
		Connection con = null;
		CallableStatement stmt = null;
		boolean hasFININTERFACEPOS = false;
		
		try{
			// Checks the FININTERFACEPOS module for the current plant; a failed check is handled
			// and counts as absent.
			hasFININTERFACEPOS = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), 
					"FININTERFACEPOS");
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		
		
		try {	
			
			con = Transaction.getConnection();
			stmt = con.prepareCall("{call PACK_POSPLIT.CREATEPOS(?,?,?,?)}");
			
			stmt.setLong(1, stockRoomID);
			stmt.setLong(2, getSession().getSysUserProfile().getID());
			
			// Calls PACK_POSPLIT.CREATEPOS for the stockroom with the session user, a long made
			// from the current timestamp as PO split info, and 1 or 0 for the module flag.
			long poSplitAdditionaInfo = ABSUtil.fromTimestampToLong(new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, poSplitAdditionaInfo);
			
			stmt.setInt(4, hasFININTERFACEPOS ? 1 : 0);
			
			stmt.execute();
		
			
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		
		
	}

	@Override
	public Date getConfirmDateForPurchaseOrder(long purchseOrderId) throws ServerArchipelException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try{
			// Returns CONFIRMEDDATE of the header, or null when no header has the ID or when the
			// query fails and the handler returns.
			Connection conn = Transaction.getConnection();
			
			stmt = conn.prepareStatement(
				"select CONFIRMEDDATE from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = ?");
			stmt.setLong(1, purchseOrderId);

			rs = stmt.executeQuery();
			if (!rs.next()) return null;
			
			return rs.getDate(1);
		}
		catch (SQLException sqle){
			ExceptionHandlerServer.handle(sqle);
		}
		finally{
			DbUtils.close(rs, stmt);
		}
		
		return null;
	}

	@Override
	public PurchaseOrderHeader getPOHForPurchaseRequisition(PurchaseRequisition pr, OrderPriority orderPriority, long statusID) 
			throws ServerArchipelException {
		
		// Looks for an existing header a requisition could be added to: same status, shipto,
		// delivery point, priority, supplier and stockroom, with order type 0 and origin 6. A
		// requisition without a delivery point matches headers whose DELIVERYPOINT_LINK_ID is NULL
		// or 0. The first match is loaded with all its lines. null is returned when there is none
		// or pr is null.
		if(pr == null) {
			return null;
		}
		
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs =null;
		PurchaseOrderHeader poh = null;
		
		String sqlStatement ="SELECT POH.PURCHASEORDERHEADER_ID \n" +
			"FROM PURCHASEORDERHEADER POH \n" +
			"WHERE POH.STATUS_ID = ?\n" +
			"AND POH.SHIPTO = ?\n" +
			"AND NVL(POH.DELIVERYPOINT_LINK_ID, 0) = ?\n" +
			"AND POH.ORDERPRIORITY_ID = ?\n" +
			"AND POH.ORDERTYPE = ?\n" +
			"AND POH.SUPPLIER_ID = ?\n" +
			"AND POH.STOCKROOM_ID = ?\n AND POH.ORIGIN = ?";
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			
			stmt.setLong(idx++, statusID);
			stmt.setInt(idx++, pr.getShipTo());
			stmt.setLong(idx++, pr.getDeliveryPoint() != null ? pr.getDeliveryPoint().getID() : 0);
			stmt.setLong(idx++, orderPriority.getID());
			stmt.setInt(idx++, 0);
			stmt.setLong(idx++, pr.getSupplier().getID());
			stmt.setLong(idx++, pr.getStockRoom().getID());
			// origin of the purchase order
			stmt.setInt(idx++, 6); 
						
			rs = stmt.executeQuery();
			
			if(rs.next()) {
				
				long pohID = rs.getLong(1);
				poh = new PurchaseOrderHeader(pohID);
				
				// Header fields come from the one-argument loadInfo, and then every line is
				// attached.
				loadInfo(poh);
				
				ArrayList<PurchaseOrderLine> lines = genericLoadAll(pohID, PurchaseOrderLine.class);
				poh.setAllPurchaseOrderLines(lines);
				
			}
			
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return poh;
	}

	@Override
	public void updateEDIPurchasingOrderHeaderAndLines(long purchaseOrderHeaderID) throws ServerArchipelException {

		Connection con = null;
		CallableStatement stmt = null;

		try {
			
			con = Transaction.getConnection();
			// Calls the edi_purchasing_interface.sendorder function with the header ID and the
			// session user.
			stmt = con.prepareCall("{? = call edi_purchasing_interface.sendorder(?,?)}");
			stmt.registerOutParameter(1, Types.INTEGER);
			stmt.setLong(2, purchaseOrderHeaderID);
			stmt.setLong(3, getSession().getSysUserProfile().getID());
			stmt.execute();
			
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public PurchaseOrderHeader getMinPurchaseOrderInfo(long workOrderID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs =null;
		PurchaseOrderHeader poh = new PurchaseOrderHeader();
		
		try {
			// Returns number and confirm date of the lowest-ID header among those whose lines are
			// linked to the work order's lines, directly or through the link table. COALESCE takes
			// the direct link first. With no linked header an empty header object is returned, not
			// null.
			stmt = con.prepareStatement("select POT.PURCHASEORDERNUMBER, POT.CONFIRMEDDATE"+
									"\n  from PURCHASEORDERHEADER POT" +
									"\n where POT.PURCHASEORDERHEADER_ID =" +
									"\n       (select min(POH.PURCHASEORDERHEADER_ID)" +
									"\n          from PURCHASEORDERLINE   POL," +
									"\n               PURCHASEORDERHEADER POH," +
									"\n               WORKORDERLINE       WOL" +
									"\n          left outer join WORKORDERLINEPURCHORDLINE WOLPOL" +
									"\n            on WOLPOL.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID" +
									"\n         where WOL.WORKORDER_ID = ?" +
									"\n           and COALESCE(WOL.PURCHASEORDERLINE_ID," +
									"\n                        WOLPOL.PURCHASEORDERLINE_ID," +
									"\n                        0) = POL.PURCHASEORDERLINE_ID" +
									"\n           and POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID) ");
			
			stmt.setLong(1, workOrderID);
		
			rs = stmt.executeQuery();
			
			if(rs.next()) {
				
				poh.setPurchaseOrderNumber(rs.getLong(1));
				poh.setConfirmDate(rs.getDate(2));
				
			}
			
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return poh;
	}

	@Override
	public boolean hasAllPOLinesCancelled(long purchaseOrderHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs =null;
		
		boolean allLinesAreCancelled = false;
		
		try {
			// Compares the number of lines with the number of lines whose ordered quantity equals
			// the cancelled one. Example: 3 lines, 2 fully cancelled gives 3 against 2, so false.
			// With no lines both sums are NULL, getInt reads 0 for each, and the result is true.
			String sqlStatement = 
				" select sum(1), " +
				"\n        sum(case " +
				"\n             when POL.QUANTITYORDERED = POL.QUANTITYCANCELLED then " +
				"\n              1 " +
				"\n             else " +
				"\n              0 " +
				"\n           end) nr_cancelled_lines " +
				"\n  from PURCHASEORDERLINE POL " +
				"\n where POL.PURCHASEORDERHEADER_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, purchaseOrderHeaderID);
			
			rs = stmt.executeQuery();
			
			if(rs.next()) {
				allLinesAreCancelled = rs.getInt(1) == rs.getInt(2);
			}
						
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return allLinesAreCancelled;
	}

	@Override
	public void updateStatusToCancelled(long purchaseOrderHeaderID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		
		try {
			// Sets the PO status with code 50. One timestamp goes into both CANCELDATE and
			// TIMESTAMP, and the session user into both CANCELUSER_ID and SYSTEMUSER_ID. An
			// unknown ID updates no row and is not reported.
			long statusCancelledID = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
			
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			long sysUserID = getSession().getSysUserProfile().getID();
			
			String sqlStatement = 
				" update PURCHASEORDERHEADER POH " +
				"\n    set POH.STATUS_ID     = ?, " +
				"\n        POH.CANCELDATE    = ?, " +
				"\n        POH.CANCELUSER_ID = ?, " +
				"\n        POH.TIMESTAMP     = ?, " +
				"\n        POH.SYSTEMUSER_ID = ? " +
				"\n  where POH.PURCHASEORDERHEADER_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, statusCancelledID);
			stmt.setTimestamp(index++, timestamp);
			stmt.setLong(index++, sysUserID);
			stmt.setTimestamp(index++, timestamp);
			stmt.setLong(index++, sysUserID);
			
			stmt.setLong(index++, purchaseOrderHeaderID);
			
			stmt.executeUpdate();
						
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		
	}


    /**
     * Builds and runs the dynamic query for purchase order headers and maps each row
     * into a PurchaseOrderHeader. For a count selection only the count is returned.
     */
    @Override
    public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try
        {
            if (sc == null || sc.getConditions() == null || sc.getConditions().size() == 0)
            {
                return new ArrayList();
            }
            // Columns and FROM/WHERE part are kept apart so prepareDynamicSql can build the count
            // or row-limited statement from them. The select list has the same column order as
            // getCollection, with aliases added, so the row mapping is the same.
            String columns = "    \t\t\tA.PURCHASEORDERHEADER_ID,\r\n                       A.PURCHASEORDERNUMBER,\r\n                       A.SUPPLIER_ID,\r\n                       A.BUSINESSUNIT_ID,\r\n                       A.STOCKROOM_ID,\r\n                       A.ORDERDATE,\r\n                       A.REQUESTEDDATE,\r\n                       A.STATUS_ID,\r\n                       A.EXPORTEDTOEDI,\r\n                       A.ORDERTYPE,\r\n                       A.EXPORTDATE,\r\n                       A.EXPORTBATCHNUMBER,\r\n                       A.CONFIRMEDDATE,\r\n                       A.CUSTOMER_LINK_ID,\r\n                       A.APPROVALDATE,\r\n                       A.APPROVALUSER_ID,\r\n                       A.EXPORTUSER_ID,\r\n                       A.CONFIRMEDUSER_ID,\r\n                       A.FIRSTRECEIVINGDATE,\r\n                       A.LASTRECEIVINGDATE,\r\n                       A.CURRENCY_ID,\r\n                       A.ORIGIN,\r\n                       A.CANCELDATE,\r\n                       A.CANCELUSER_ID,\r\n                       A.ORDERAMOUNT,\r\n                       (select sum((POL.QUANTITYORDERED -\r\n                                   POL.QUANTITYCANCELLED) * POL.PURCHASEPRICE)\r\n                          from PURCHASEORDERLINE POL\r\n                         where POL.PURCHASEORDERHEADER_ID =\r\n                               A.PURCHASEORDERHEADER_ID) TOTALORDERAMOUNT,\r\n                       A.ORDERUSER_ID,\r\n                       A.REMARK,\r\n                       A.SYSTEMUSER_ID,\r\n                       A.TIMESTAMP,\r\n                       B.SUPPLIERNUMBER,\r\n                       B.NAME,\r\n                       C.DESCRIPTION,\r\n                       D.NAME dname," + PersistenceDelegate.getCFsDescriptionSubSelect("a.STATUS_ID", "STATUS") + " statusDesc," + "                        CURRENCY.CODE,\r\n                       D.PASSWORDAPPROVEPO,\r\n                       CURRENCY.INVOICEAMOUNTDECIMALS,\r\n                       S.CODE scode,\r\n                       B.FILELAYOUT,\r\n                       B.SENDPURCHASEORDER,\r\n                       A.FINEXPDATE,\r\n                       A.PURCHASEORDERTYPE,\r\n                       A.SUPLYINGSTOCKROOM_ID,\r\n                       C.CODE cCode,\r\n                       PRIORITY,\r\n                       B.SUPPLIERTYPE,\r\n                       A.PLANTCOMPANY_ID,\r\n                       A.SHIPMENTTYPE_ID,\r\n                       SPT.CODE sptCode,\r\n" + PersistenceDelegate.getCFsDescriptionSubSelect("a.SHIPMENTTYPE_ID", "SHIPMENTTYPE") + " shipmentDesc," + "        (SELECT MAX(wo.status_id ||'" + "&SEP;" + "'||wo.workordernumber ||'" + "&SEP;" + "'|| " + "NVL((SELECT sd.description\n          FROM status_desc sd\n         WHERE sd.status_id = wo.status_id\n           AND sd.language_id = ?),\n        '" + "<NULL>" + "'))" + "          FROM workorder wo " + "        WHERE wo.referencenumber = TO_CHAR(a.purchaseordernumber) " + "          AND wo.processingstockroom_id = a.suplyingstockroom_id " + "          AND wo.origin = ?) sdostatus," + "                        A.POSPLITADDITIONALINFO,\r\n                       B.ELECTRONICDATATRANSFER,\r\n                       A.ORDERPRIORITY_ID,\r\n                       OP.SEQUENCENUMBER,\r\n                       OP.PRIORITYCODE,\r\n                       OPD.DESCRIPTION opdDesc,\r\n                       OP.PRIORITYCOLOR,\r\n                       OP.PURCHASECATEGORY,\r\n                       A.REQUESTEDDELIVERYDATE,\r\n                       A.CREATIONBUSINESSUNIT_ID,\r\n                       BU.CODE buCode,\r\n                       A.SPLITCUSTOMER_LINK_ID,\r\n                       C.CUSTOMERNUMBER,\r\n                       C.NAME cName,\r\n                       A.EXECUTEDBY,\r\n                       A.REASONCODE_ID,\r\n                       RC.CODE rcCode,\r\n                       RCD.DESCRIPTION rcdDesc,\r\n                       A.ALLOWPHASEDDELIVERY,\r\n                       A.ERPEXPORT,\r\n                       A.SHIPTO,\r\n                       A.SHIPTOSTOCKROOM_ID,\r\n                       A.BILLTOCOMPANY,\r\n                       A.LEGALENTITY_ID,\r\n" + "\t(select le.code from legalentity le where le.legalentity_id = a.legalentity_id) leCode," + " \t(select le.name from legalentity le where le.legalentity_id = a.legalentity_id) leName, a.APPROVALEMPLOYEE_ID, a.CUSTOMEROWNED, a.INTERNALREMARK, a.DELIVERYPOINT_LINK_ID ";
            String sqlFromWhere = " from purchaseorderheader a " + " left outer join customer c on a.splitcustomer_link_id = c.customer_id " + " left outer join orderpriority op on a.orderpriority_id = op.orderpriority_id " + " left outer join orderpriority_desc opd on op.orderpriority_id = opd.orderpriority_id and opd.language_id =  " + getSession().getCurrentLanguage().getID() + " left outer join businessunit bu on a.creationbusinessunit_id = bu.businessunit_id " + " left outer join reasoncode rc on a.reasoncode_id = rc.reasoncode_id " + " left outer join reasoncode_desc rcd on rc.reasoncode_id = rcd.reasoncode_id and rcd.language_id =  " + getSession().getCurrentLanguage().getID() + " left outer join stockroom d on a.stockroom_id = d.stockroom_id " + " left outer join shipmenttype spt on a.shipmenttype_id = spt.shipmenttype_id " + "    ,supplier b,businessunit c, status s,currency where a.supplier_id = b.supplier_id and a.businessunit_id = c.businessunit_id and a.status_id = s.status_id and a.currency_id = currency.currency_id ";
            boolean notExported = false;
            // As in getCollection, notexported is recognized only as the first condition and is
            // removed before getSQLWhere runs.
            if (sc.getField(0).equals("notexported"))
            {
                sqlFromWhere += " and a.exportdate = ? ";
                sc.removeCondition(sc.getConditionForField("notexported"));
                notExported = true;
            }
            SelectionCriteria.ConditionObject co = null;
            co = sc.getAndRemoveCondition("shipToStockRoom");
            long filterForShipToStockroomID = 0L;
            if (co != null)
            {
                sqlFromWhere += " and (case when a.shipto <> 1 then a.stockroom_id " + "           when a.shipto = 1 then a.shiptostockroom_id end) = ? ";
                filterForShipToStockroomID = ((Long) co.value).longValue();
            }
            co = sc.getAndRemoveCondition("supplyingstockroom_id");
            long filterForInternalPOSupplyingStockroomID = 0L;
            if (co != null)
            {
                sqlFromWhere += " and a.suplyingstockroom_id = ? \n and a.purchaseordertype = ? \n and a.processedtoworkorder = ? \n and exists (select 1 \n        from workorder wo \n       where wo.referencenumber = a.purchaseordernumber \n         and wo.origin = ? \n         and wo.status_id = ?) \n";
                filterForInternalPOSupplyingStockroomID = ((Long) co.value).longValue();
            }
            co = sc.getAndRemoveCondition("stockroom_id");
            long filterForOrderingStockroomID = 0L;
            if (co != null)
            {
                sqlFromWhere += "   and a.stockroom_id = ? \n";
                filterForOrderingStockroomID = ((Long) co.value).longValue();
            }
            long filterForOtherStockroomID = 0L;
            long filterForCurrentStockroomID = 0L;
            long filterForOtherStockroomsThanID = 0L;
            long filterByCustomerID = 0L;
            int filterByShipTo = -1;
            boolean filterByCustomerALL = false;
            co = sc.getAndRemoveCondition("shipToOtherStockRoom");
            if (co != null)
            {
                filterForOtherStockroomID = ((Long) co.value).longValue();
            }
            co = sc.getAndRemoveCondition("shipToOtherStockRoomALL");
            if (co != null)
            {
                filterForOtherStockroomsThanID = ((Long) co.value).longValue();
            }
            co = sc.getAndRemoveCondition("shipToCurrentStockRoom");
            if (co != null)
            {
                filterForCurrentStockroomID = ((Long) co.value).longValue();
            }
            co = sc.getAndRemoveCondition("shipToCustomer");
            if (co != null)
            {
                filterByCustomerID = ((Long) co.value).longValue();
            }
            co = sc.getAndRemoveCondition("shipToCustomerALL");
            if (co != null)
            {
                filterByCustomerALL = ((Boolean) co.value).booleanValue();
            }
            co = sc.getAndRemoveCondition("shipTo");
            if (co != null)
            {
                filterByShipTo = ((Integer) co.value).intValue();
            }
            // The ship-to filters are OR-ed together inside one parenthesised group
            boolean closeParanthesis = false;
            // Current plus 'all other' stockrooms collapse into shipto in (0,1) without
            // parameters, and both IDs are zeroed so they are not bound.
            if (filterForCurrentStockroomID > 0L && filterForOtherStockroomsThanID > 0L)
            {
                sqlFromWhere += " and (a.shipto in(0";

                    sqlFromWhere += " ,1)";

                filterForOtherStockroomsThanID = 0L;
                filterForCurrentStockroomID = 0L;

                closeParanthesis = true;
            }
            // Here the three stockroom branches form one else-if chain, so at most one of them is
            // appended to the OR group.
            if (filterForCurrentStockroomID > 0L && filterForOtherStockroomID > 0L)
            {

                if (closeParanthesis)
                    sqlFromWhere += " or ";
                else
                    sqlFromWhere += " and (";

                sqlFromWhere += "(case when a.shipto = 0 then a.stockroom_id " + "  when a.shipto = 1 then a.shiptostockroom_id end) in (?,?) ";
                closeParanthesis = true;
            }
            else if ((filterForCurrentStockroomID > 0L || filterForOtherStockroomID > 0L)
                    && filterForOtherStockroomsThanID == 0L)
            {
                if (closeParanthesis)
                    sqlFromWhere += " or ";
                else
                    sqlFromWhere += " and (";

                sqlFromWhere += "(case when a.shipto = 0 then a.stockroom_id " + "           when a.shipto = 1 then a.shiptostockroom_id end) = ? ";
                closeParanthesis = true;
            }
            else if (filterForOtherStockroomsThanID > 0L)
            {
                if (closeParanthesis)
                    sqlFromWhere += " or ";
                else
                    sqlFromWhere += " and (";

                sqlFromWhere += "(case when a.shipto = 0 then a.stockroom_id " + "  when a.shipto = 1 then a.shiptostockroom_id end) != ? ";
                closeParanthesis = true;
            }
            // The customer, customer-ALL and shipTo tests follow and join the same OR group in
            // that order.
            if (filterByCustomerID > 0L)
            {
                if (closeParanthesis)
                    sqlFromWhere += " or ";
                else
                {
                    sqlFromWhere += " and ( ";
                    closeParanthesis = true;
                }

                sqlFromWhere += " exists (select 1 from customer c1, deliverypoint dp where dp.customer_id = c1.customer_id and dp.deliverypoint_id = a.deliverypoint_link_id and c1.customer_id = ?)";
            }
            if (filterByCustomerALL)
            {
                if (closeParanthesis)
                {
                    sqlFromWhere += " or ";
                }
                else
                {
                    sqlFromWhere += " and ( ";
                    closeParanthesis = true;
                }

                sqlFromWhere += " a.shipto = ? ";
            }
            if (filterByShipTo >= 0)
            {
                if (closeParanthesis)
                {
                    sqlFromWhere += " or ";
                }
                else
                {
                    sqlFromWhere += " and ( ";
                    closeParanthesis = true;
                }

                sqlFromWhere += " a.shipto = ? ";
            }

            if (closeParanthesis)
                sqlFromWhere += ")";

            long filterByLegalEntityID = 0L;
            co = sc.getAndRemoveCondition("legalEntity");
            if (co != null)
            {
                filterByLegalEntityID = ((Long) co.value).longValue();
                sqlFromWhere += " and a.legalentity_id = ? ";
            }
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
            {
                sqlFromWhere = sqlFromWhere.concat(" AND " + sqlWhere);
            }
            String sqlStatement = "select " + columns + sqlFromWhere;
            String sqlToEx = persistenceDelegateHelper.prepareDynamicSql(sc, sqlFromWhere, "", "A.purchaseorderheader_id", this, sqlStatement);
            stmt = con.prepareStatement(sqlToEx);
            int from = 1;
            // A count selection skips every fixed bind; only the generic WHERE values and the
            // row-load values are bound.
            if (!isCountSelect(sc))
            {
                stmt.setLong(from++, getSession().getCurrentLanguage().getID());
                stmt.setLong(from++, getSession().getCurrentLanguage().getID());
                stmt.setLong(from++, getSession().getCurrentLanguage().getID());


                    // Work order origin 8 for the sdostatus sub-select, bound right after the
                    // three language IDs.
                    stmt.setInt(from++, 8);

                if (notExported)
                    stmt.setDate(from++, ABSUtil.getABSMaxDate());
                if (filterForShipToStockroomID > 0L)
                    stmt.setLong(from++, filterForShipToStockroomID);
                if (filterForInternalPOSupplyingStockroomID > 0L)
                {
                    // Same five values as in getCollection: supplying stockroom, internal type 1,
                    // processed flag 'Y', origin 8 and the WO status with code 05.
                    long woStatusWaitingForApproval = AppServer.getInstance().getStatusID("WO", "05", getSession().getLocale());
                    stmt.setLong(from++, filterForInternalPOSupplyingStockroomID);
                    stmt.setInt(from++, 1);
                    stmt.setString(from++, "Y");


                        stmt.setInt(from++, 8);

                    stmt.setLong(from++, woStatusWaitingForApproval);
                }
                if (filterForOrderingStockroomID > 0L)
                    stmt.setLong(from++, filterForOrderingStockroomID);
                if (filterForCurrentStockroomID > 0L)
                    stmt.setLong(from++, filterForCurrentStockroomID);
                if (filterForOtherStockroomID > 0L)
                    stmt.setLong(from++, filterForOtherStockroomID);
                if (filterForOtherStockroomsThanID > 0L)
                    stmt.setLong(from++, filterForOtherStockroomsThanID);
                if (filterByCustomerID > 0L)
                    stmt.setLong(from++, filterByCustomerID);
                if (filterByCustomerALL)
                    stmt.setInt(from++, 2);
                if (filterByShipTo >= 0)
                    stmt.setInt(from++, filterByShipTo);
                if (filterByLegalEntityID > 0L)
                    stmt.setLong(from++, filterByLegalEntityID);
            }
            if (sqlWhere != null)
            {
                doBindVariables(from, stmt, sc);
            }

            doBindRowLoadVariables(stmt, sc);
            rs = stmt.executeQuery();
            // Stockrooms are cached per call as in getCollection, so headers with the same
            // ordering stockroom share one loaded object.
            HashMap<Long, StockRoom> hmStockRooms = new HashMap<Long, StockRoom>();
            al = new ArrayList();
            // For a count selection the single count is returned as a Long in the list. An empty
            // count result falls through to the row loop, which then returns an empty list.
            if (isCountSelect(sc) && rs.next())
            {
                al.add(Long.valueOf(rs.getLong(1)));
                return al;
            }
            while (rs.next())
            {
                long id = rs.getLong(1);
                // Column 1 is the ID, so mapping starts at column 2; every skipped value must
                // still advance index.
                int index = 1;
                index++;
                PurchaseOrderHeader purchaseorderheader = new PurchaseOrderHeader(id);
                purchaseorderheader.setPurchaseOrderNumber(rs.getLong(index++));
                long relatedId = rs.getLong(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setSupplier(null);
                }
                else
                {
                    purchaseorderheader.setSupplier(new Supplier(relatedId));
                }
                relatedId = rs.getLong(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setBusinessUnit(null);
                }
                else
                {
                    purchaseorderheader.setBusinessUnit(new BusinessUnit(relatedId));
                }
                relatedId = rs.getLong(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setStockRoom(null);
                }
                else if (!hmStockRooms.containsKey(relatedId))
                {
                    StockRoom st = new StockRoom(relatedId);
                    genericLoadInfo(st);
                    hmStockRooms.put(relatedId, st);
                    purchaseorderheader.setStockRoom(st);
                }
                else
                {
                    purchaseorderheader.setStockRoom(hmStockRooms.get(relatedId));
                }
                purchaseorderheader.setOrderDate(rs.getDate(index++));
                purchaseorderheader.setRequestedDate(rs.getDate(index++));
                relatedId = rs.getLong(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setStatus(null);
                }
                else
                {
                    purchaseorderheader.setStatus(new Status(relatedId));
                }
                purchaseorderheader.setExportedToEDI(rs.getInt(index++));
                purchaseorderheader.setOrdertype(rs.getInt(index++));
                purchaseorderheader.setExportDate(rs.getDate(index++));
                // NULL batch number and NULL user IDs become -999, the marker createOrStore stores
                // as NULL.
                int expBN = rs.getInt(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setExportBatchnumber(-999);
                }
                else
                {
                    purchaseorderheader.setExportBatchnumber(expBN);
                }
                purchaseorderheader.setConfirmDate(rs.getDate(index++));
                relatedId = rs.getLong(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setCustomer(null);
                }
                else
                {
                    purchaseorderheader.setCustomer(new Customer(relatedId));
                }
                purchaseorderheader.setApprovalDate(rs.getDate(index++));
                long userID = rs.getInt(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setApprovalUser_id(-999L);
                }
                else
                {
                    purchaseorderheader.setApprovalUser_id(userID);
                }
                userID = rs.getInt(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setExportUser_id(-999L);
                }
                else
                {
                    purchaseorderheader.setExportUser_id(userID);
                }
                userID = rs.getInt(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setConfirmedUser_id(-999L);
                }
                else
                {
                    purchaseorderheader.setConfirmedUser_id(userID);
                }
                purchaseorderheader.setFirstReceivingDate(rs.getDate(index++));
                purchaseorderheader.setLastReceivingDate(rs.getDate(index++));
                relatedId = rs.getLong(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setCurrency(null);
                }
                else
                {
                    purchaseorderheader.setCurrency(new Currency(relatedId));
                }
                purchaseorderheader.setOrigin(rs.getInt(index++));
                purchaseorderheader.setCancelDate(rs.getDate(index++));
                userID = rs.getInt(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setCancelUser_id(-999L);
                }
                else
                {
                    purchaseorderheader.setCancelUser_id(userID);
                }
                purchaseorderheader.setOrderAmount(rs.getDouble(index++));
                purchaseorderheader.setTotalOrderAmount(rs.getDouble(index++));
                userID = rs.getInt(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setOrderUser_id(-999L);
                }
                else
                    purchaseorderheader.setOrderUser_id(userID);

                purchaseorderheader.setRemark(rs.getString(index++));

                long systemUserID = rs.getLong(index++);
                purchaseorderheader.setSystemUserID(systemUserID);

                java.sql.Timestamp ts = rs.getTimestamp(index++);
                purchaseorderheader.setTimestamp(ts);

                // Supplier, business unit, status and currency come from inner joins and are
                // always set here; the stockroom may be null and then its columns are skipped.
                purchaseorderheader.getSupplier().setSupplierNumber(rs.getInt(index++));
                purchaseorderheader.getSupplier().setName(rs.getString(index++));

                purchaseorderheader.getBusinessUnit().setDescription(rs.getString(index++));

                if (purchaseorderheader.getStockRoom() != null)
                        purchaseorderheader.getStockRoom().setName(rs.getString(index++));
                    else
                        index++;

                DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
                ArrayList descr = new ArrayList();
                descr.add(dob);
                purchaseorderheader.getStatus().setAllDescriptions(descr);

                purchaseorderheader.getCurrency().setCode(rs.getString(index++));

                if (purchaseorderheader.getStockRoom() != null)
                    purchaseorderheader.getStockRoom().setPasswordApprovePo(rs.getString(index++));
                else
                    index++;
                purchaseorderheader.getCurrency().setInvoiceAmountDecimals(rs.getInt(index++));
                purchaseorderheader.getStatus().setCode(rs.getString(index++));
                purchaseorderheader.getSupplier().setFileLayout(rs.getInt(index++));
                purchaseorderheader.getSupplier().setSendPurchaseOrder(rs.getInt(index++));
                purchaseorderheader.setFinExpDate(rs.getDate(index++));
                purchaseorderheader.setPurchaseorderType(rs.getInt(index++));

                long idSupplyingStockroom = rs.getLong(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setSupplyingStockroom(null);
                }
                else
                {
                    purchaseorderheader.setSupplyingStockroom(new StockRoom(idSupplyingStockroom));
                }

                purchaseorderheader.getBusinessUnit().setCode(rs.getString(index++));

                purchaseorderheader.setPriority(rs.getInt(index++));

                purchaseorderheader.getSupplier().setSupplierType(rs.getInt(index++));
                int plantCompanyID = rs.getInt(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setPlantCompany(null);
                }
                else
                {
                    purchaseorderheader.setPlantCompany(new PlantCompany(plantCompanyID));
                }

                // A NULL shipment type skips both code and description columns.
                long shipmentTypeID = rs.getLong(index++);
                if (rs.wasNull())
                {
                    purchaseorderheader.setShipmentType(null);
                    index++;
                    index++;
                }
                else
                {
                    purchaseorderheader.setShipmentType(new ShipmentType(shipmentTypeID));
                    purchaseorderheader.getShipmentType().setCode(rs.getString(index++));

                    dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
                    descr = new ArrayList();
                    descr.add(dob);
                    purchaseorderheader.getShipmentType().setAllDescriptions(descr);
                }

                // Format: statusId&SEP;workOrderNumber&SEP;statusDescription
                String noAndDescr = rs.getString(index++);
                // The same split as in getCollection: e.g. '123&SEP;4567&SEP;Open' gives status
                // 123, number 4567 and description Open; a '<NULL>' description leaves the status
                // with an empty list.
                if (noAndDescr != null && !noAndDescr.isEmpty() && noAndDescr.indexOf("&SEP;") > 0)
                {
                    int sepID = noAndDescr.indexOf("&SEP;");
                    long sdoID = ABSUtil.toLong(noAndDescr.substring(0, sepID), -1L);

                    int sepNumber = noAndDescr.indexOf("&SEP;", sepID + 1);
                    purchaseorderheader.setSDONumber(ABSUtil.toLong(noAndDescr.substring(sepID + "&SEP;".length(), sepNumber), 0L));

                    DescriptionObject sdoStatus = new DescriptionObject('U', getSession().getCurrentLanguage(), noAndDescr.substring(noAndDescr.lastIndexOf("&SEP;") + "&SEP;".length()));
                    ArrayList dobSDOStatus = new ArrayList();
                    if (!"<NULL>".equals(sdoStatus.getDescription()))
                        dobSDOStatus.add(sdoStatus);

                    purchaseorderheader.setSDOStatus(new Status(sdoID));
                    purchaseorderheader.getSDOStatus().setAllDescriptions(dobSDOStatus);
                }

                purchaseorderheader.setPoSplitAdditionalInfo(rs.getLong(index++));
                purchaseorderheader.getSupplier().setElectronicDataTransfer(rs.getInt(index++));

                // Priority, split customer and reason code objects are created even for NULL IDs
                // and then carry ID 0.
                purchaseorderheader.setOrderPriority(new OrderPriority(rs.getLong(index++)));
                purchaseorderheader.getOrderPriority().setSequenceNumber(rs.getShort(index++));
                purchaseorderheader.getOrderPriority().setPriorityCode(rs.getString(index++));
                purchaseorderheader.getOrderPriority().setFactoryDescription(rs.getString(index++));
                purchaseorderheader.getOrderPriority().setPriorityColor(rs.getString(index++));
                purchaseorderheader.getOrderPriority().setPurchaseCategory(rs.getInt(index++));

                purchaseorderheader.setRequestedDeliveryDate(rs.getDate(index++));
                id = rs.getLong(index++);
                if( !rs.wasNull())
                {
                    purchaseorderheader.setCreationBusinessUnit(new BusinessUnit(id));
                    purchaseorderheader.getCreationBusinessUnit().setCode(rs.getString(index++));
                }
                else
                {
                    index++;
                }
				
	    purchaseorderheader.setSplitCustomerLink(new Customer(rs.getLong(index++)));
                purchaseorderheader.getSplitCustomerLink().setNumber(rs.getLong(index++));
                purchaseorderheader.getSplitCustomerLink().setName(rs.getString(index++));
                purchaseorderheader.setExecutedBy(rs.getInt(index++));

                purchaseorderheader.setReasonCode(new ReasonCode(rs.getLong(index++)));
                purchaseorderheader.getReasonCode().setCode(rs.getString(index++));
                purchaseorderheader.getReasonCode().setPriorityDescription(rs.getString(index++));

                purchaseorderheader.setAllowPhasedDelivery(rs.getString(index++));
                purchaseorderheader.setErpExport("Y".equals(rs.getString(index++)));

                purchaseorderheader.setShipTo(rs.getInt(index++));
                // The ship-to stockroom is loaded per row with genericLoadInfo; a NULL legal
                // entity skips its code and name columns.
                long shipToStockroomID = rs.getInt(index++);
                if (!rs.wasNull())
                {
                    purchaseorderheader.setShipToStockroom(new StockRoom(shipToStockroomID));
                    genericLoadInfo(purchaseorderheader.getShipToStockroom());
                }

                purchaseorderheader.setBillToCompany(rs.getInt(index++));

                long legalEntityID = rs.getInt(index++);
                if (!rs.wasNull())
                {
                    purchaseorderheader.setLegalEntity(new LegalEntity(legalEntityID));
                    purchaseorderheader.getLegalEntity().setCode(rs.getString(index++));
                    purchaseorderheader.getLegalEntity().setName(rs.getString(index++));
                }
                else
                    index += 2;

                long approvalEmployeeID = rs.getInt(index++);
                if (!rs.wasNull())
                    purchaseorderheader.setApprovalEmployee(new Employee(approvalEmployeeID));

                purchaseorderheader.setCustomerOwned("Y".equals(rs.getString(index++)));

                purchaseorderheader.setInternalRemark(rs.getString(index++));

                // A delivery point also gets its customer, one extra lookup per row through
                // pdCustomer.
                long deliveryPointID = rs.getInt(index++);
                if (!rs.wasNull())
                {
                    purchaseorderheader.setDeliveryPointLinkId(new DeliveryPoint(deliveryPointID));
                    Customer customer = pdCustomer.getCustomerForDeliveryPoint(deliveryPointID);
                    purchaseorderheader.getDeliveryPointLinkId().setCustomer(customer);
                }

                al.add(purchaseorderheader);
            }
        }
        catch (SQLException e)
        {
            // SQL errors go to the handler; if it returns, al holds the rows mapped so far, or
            // null if the failure came first.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    /**
     * Reads PURCHASEORDERAPPROVAL with the employee of each approval.
     */
    public java.util.List<obvatia.bl.garment.PurchaseOrderApproval> getPurchaseOrderApprovals(long purchaseOrderHeaderID)
            throws ServerArchipelException
    {
        // One entry per approval row, oldest first. Only approvals whose employee exists in
        // EMPLOYEE are returned, because of the inner join. On a handled SQL error the list holds
        // the rows read so far.
        java.util.List<obvatia.bl.garment.PurchaseOrderApproval> al = new ArrayList<obvatia.bl.garment.PurchaseOrderApproval>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = Transaction.getConnection().prepareStatement(
                    "select POAPP.PURCHASEORDERHEADER_ID, E.EMPLOYEE_ID, E.EMPLOYEENUMBER, E.NAME, POAPP.APPROVALTIMESTAMP, POAPP.SYSTEMUSER_ID "
                    + "from PURCHASEORDERAPPROVAL POAPP, EMPLOYEE E "
                    + "where E.EMPLOYEE_ID = POAPP.EMPLOYEE_ID and POAPP.PURCHASEORDERHEADER_ID = ? "
                    + "order by POAPP.APPROVALTIMESTAMP");
            stmt.setLong(1, purchaseOrderHeaderID);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                obvatia.bl.garment.PurchaseOrderApproval approval = new obvatia.bl.garment.PurchaseOrderApproval();
                approval.setPurchaseOrderHeaderID(rs.getLong(1));
                Employee employee = new Employee(rs.getLong(2));
                employee.setEmployeeNumber(rs.getLong(3));
                employee.setName(rs.getString(4));
                approval.setEmployee(employee);
                approval.setApprovalDate(rs.getTimestamp(5));
                approval.setApprovalUser_id(rs.getLong(6));
                al.add(approval);
            }
        }
        catch (SQLException e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

}
