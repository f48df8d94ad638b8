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

@Repository
public final class PDPurchaseOrderHeader extends PersistenceDelegate<PurchaseOrderHeader> implements IPDPurchaseOrderHeader{
	
	private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	private IPDCustomer pdCustomer;
	private IPDSupplier pdSupplier;
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDOrderPriority pdOrderPriority;
	private IPDWorkOrderShippingInfo pdWorkOrderShippingInfo;
	private IPDSDOrderLineDetail pdSDOrderLineDetail;
	private IPDIPOLineSDOLine pdIPOLineSDOLine;
	private IPDFinishingMethod pdFinishingMethod;
	private static final String NEWLINE = "\r\n";
	private static final String SP = " ";
	private static final String SEPARATOR = "&SEP;";
	private static final String NULL = "<NULL>";

	public PDPurchaseOrderHeader() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	protected void actionsAfterCreatePO(PurchaseOrderHeader obj) throws ServerArchipelException{
		PurchaseOrderHeader po = obj;
		// -999 marks a header created without a number yet, which is assigned here after the
		// insert.
		if (po.getPurchaseOrderNumber() == -999) {
			updatePurchaseOrderNumber(po);
		}
		
		// store all purchase order lines
		genericStoreAll(po.getID(), po.getAllPurchaseOrderLines());
		
		// advanced purchasing module: also store the line details of each line
		if (AppServer.getInstance().hasModule("ADVANCEDPURCHASING")) {

			// now create/update or delete all the POLineDetails for each POLine
			ArrayList<PurchaseOrderLine> poLines = po.getAllPurchaseOrderLines();
			// Details are stored for each line after genericStoreAll, so the line IDs exist first.
			if (poLines != null && !poLines.isEmpty()) {
				for (PurchaseOrderLine pol : poLines) {
					ArrayList<PurchaseOrderLineDetail> purchaseOrderLineDetails = pol.getAllPurchaseOrderLineDetail();
					genericStoreAll(pol.getID(), purchaseOrderLineDetails);
				}
			}
		}
		if (po.getPurchaseOrderAddressInfo() != null) {
			// The address info shares the header's ID as its key, so the ID must be copied before
			// the create.
			po.getPurchaseOrderAddressInfo().setID(po.getID());
			genericCreate(po.getPurchaseOrderAddressInfo());
		}
	}
	
	@Override
	public ArrayList<PurchaseOrderHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PurchaseOrderHeader> al = null;
		
		try {
			// Without any conditions, the query would return every purchase order. An empty list
			// is returned instead.
			if(sc == null || sc.getConditions() == null || sc.getConditions().size() == 0) {
				return new ArrayList<PurchaseOrderHeader>();
			}
			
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
			// Only the first condition is checked for the notexported marker. If it appears in any
			// other position, it is passed through to getSQLWhere as a normal field.
			if(sc.getField(0).equals("notexported")){
				sqlStatement += " and a.exportdate = ? "; 
				sc.removeCondition(sc.getConditionForField("notexported"));
				notExported = true;
			} 
			
			//get stockroom_id, shipto information.
			//shipto 1 means shipping to another stockroom, otherwise to the ordering stockroom
			SelectionCriteria.ConditionObject co;
			long filterForShipToStockroomID = 0;
			co = sc.getAndRemoveCondition("shipToStockRoom");
			if(co != null){
				// shipto 1 selects the ship-to stockroom, and any other value selects the ordering
				// stockroom. A null shipto makes the case null, so that row never matches.
				sqlStatement += " and (case "
						+ "when a.shipto <> 1 "
						+ "then a.stockroom_id "
						+ "           when a.shipto = 1 "
						+ "then a.shiptostockroom_id end) = ? ";
				
				// A filter value of 0 or less counts as "not set" and is never bound, so the
				// placeholder count and the bind count stay equal only for positive IDs.
				filterForShipToStockroomID = (Long)co.value;
			} 
			
			co = sc.getAndRemoveCondition("supplyingstockroom_id");
			long filterForInternalPOSupplyingStockroomID = 0;
			if(co != null) {
				// These five placeholders are bound, in this order, to the stockroom ID, the type
				// 1, 'Y', the origin 8 and the "waiting for approval" workorder status.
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
			
			co = sc.getAndRemoveCondition("stockroom_id");
			long filterForOrderingStockroomID = 0;
			if(co != null) {
				sqlStatement += "   and a.stockroom_id = ? \n";
				
				filterForOrderingStockroomID = (Long)co.value;			
			} 
			
			//get shiptostockroom Information
			long filterForOtherStockroomID = 0;
			long filterForCurrentStockroomID = 0;
			long filterForOtherStockroomsThanID = 0;
			long filterByCustomerID = 0;
			// -1 means no shipTo filter, since 0 is itself a valid shipto value to filter on.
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
			// All ship-to related filters are ORed together inside one parenthesised group that is
			// opened once with " and (". closeParanthesis records whether that group has been
			// opened, so that each later filter starts with " or " instead. It also ensures the
			// group is closed exactly once below.
			boolean closeParanthesis = false;
			// When both the current-stockroom and other-stockrooms filters are given, the result
			// is "shipto in (0,1)" and both are zeroed. Zeroing them keeps the branches below from
			// adding their clauses, and keeps the bind section from setting their values.
			if(filterForCurrentStockroomID > 0 && filterForOtherStockroomsThanID > 0){
				sqlStatement += " and (a.shipto in(0"; 
				sqlStatement += " ,1)";
				
				filterForOtherStockroomsThanID = 0;
				filterForCurrentStockroomID = 0;
				closeParanthesis = true;
				
			}
			// When both IDs are present, they are bound to the "in (?,?)" clause: current first,
			// then other, matching the bind order below.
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
				// If the other-stockrooms filter is still set, it takes precedence over a
				// single-stockroom filter and is added below instead. The single ID is then
				// neither appended nor bound, because its "= ?" clause is skipped. The bind
				// section still sets it, though, whenever its value is greater than zero.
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
			if(filterByCustomerID > 0){
				if(closeParanthesis){
					sqlStatement += " or ";
				} else { 
					sqlStatement += " and ( ";
					closeParanthesis = true;
				}
				sqlStatement += " exists (select 1 from customer c1, deliverypoint dp where dp.customer_id = c1.customer_id and dp.deliverypoint_id = a.deliverypoint_link_id and c1.customer_id = ?)";
			}
			
			if(filterByCustomerALL){
				if(closeParanthesis){
					sqlStatement += " or ";
				} else { 
					sqlStatement += " and ( ";
					closeParanthesis = true;
				}
				sqlStatement += " a.shipto = ? ";
			}
			if(filterByShipTo >= 0){
				if(closeParanthesis){
					sqlStatement += " or ";
				} else { 
					sqlStatement += " and ( ";
					closeParanthesis = true;
				}
				sqlStatement += " a.shipto = ? ";
			}
			if(closeParanthesis){
				sqlStatement += ")";
			}

			//filter by legal entity
			long filterByLegalEntityID = 0;
			co = sc.getAndRemoveCondition("legalEntity");
			if (co != null) {
				filterByLegalEntityID = (Long) co.value;
				sqlStatement += " and a.legalentity_id = ? ";
			}

			// Conditions consumed above are removed from sc first, so getSQLWhere only sees the
			// remaining plain field conditions. Their binds then start at the next free position,
			// "from".
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			// Bind order must match the order in which placeholders were appended to sqlStatement.
			// The first three language IDs feed the two status/shipment-type description
			// sub-selects and the language bind inside the sdostatus sub-select, and the 8 feeds
			// wo.origin there. Adding a placeholder anywhere above without a matching set here
			// shifts every later bind.
			stmt = con.prepareStatement(sqlStatement);
			int from = 1;
			stmt.setLong(from++,getSession().getCurrentLanguage().getID());

			stmt.setLong(from++,getSession().getCurrentLanguage().getID());

			stmt.setLong(from++,getSession().getCurrentLanguage().getID());
			
			stmt.setInt(from++,8);

			//not exported means the export date is still the max date
			if(notExported){
				// An unexported order keeps the maximum date as its export date, so equality with
				// that date selects the unexported orders.
				stmt.setDate(from++, ABSUtil.getABSMaxDate());
			}	
			
			if(filterForShipToStockroomID > 0){
				stmt.setLong(from++,filterForShipToStockroomID);
			}
			
			if (filterForInternalPOSupplyingStockroomID > 0){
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
				// shipToCustomerALL is a boolean switch that filters on shipto 2. The value bound
				// is fixed, not taken from the condition.
				stmt.setInt(from++,2);
			}
			if(filterByShipTo >= 0){
				stmt.setInt(from++,filterByShipTo);
			}
			if (filterByLegalEntityID > 0) {
				stmt.setLong(from++, filterByLegalEntityID);
			}

			if(sqlWhere!=null) {
				doBindVariables(from, stmt,sc);
			}
			
			rs = stmt.executeQuery();
			
			// Stockrooms are cached per call so that each distinct ID is loaded only once, however
			// many orders reference it.
			HashMap<Long, StockRoom> hmStockRooms = new HashMap<Long, StockRoom>();
			al = new ArrayList<PurchaseOrderHeader>();
			// Columns are read strictly by position in select-list order. Every branch that skips
			// a value must still advance index, or all following fields shift by one.
			while (rs.next()) {
				long id = rs.getLong(1);
				int index = 1;
				// Column 1 is the ID, already read, so reading starts at column 2.
				index++;
				PurchaseOrderHeader purchaseorderheader = new PurchaseOrderHeader(id);
				purchaseorderheader.setPurchaseOrderNumber(rs.getLong(index++));
				long relatedId = rs.getLong(index++);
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
				
				int expBN = rs.getInt(index++);
				if(rs.wasNull()){
					// -999 marks "no value" for nullable integer columns, the same marker used for
					// the purchase order number.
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

				// Supplier, business unit, status and currency come from inner joins, so these
				// getters are non-null here. Stockroom is an outer join and is guarded.
				purchaseorderheader.getSupplier().setSupplierNumber(rs.getInt(index++));
				purchaseorderheader.getSupplier().setName(rs.getString(index++));
				purchaseorderheader.getBusinessUnit().setDescription(rs.getString(index++));
				if(purchaseorderheader.getStockRoom() != null){
					purchaseorderheader.getStockRoom().setName(rs.getString(index++));
				} else {
					index++;
				}
				DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
				ArrayList descr = new ArrayList();
				descr.add(dob);
				purchaseorderheader.getStatus().setAllDescriptions(descr);
				purchaseorderheader.getCurrency().setCode(rs.getString(index++));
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

				long idSupplyingStockroom = rs.getLong(index++);
				if(rs.wasNull()){
					purchaseorderheader.setSupplyingStockroom(null);
				} else {
					purchaseorderheader.setSupplyingStockroom(new StockRoom(idSupplyingStockroom));
				}
				
				purchaseorderheader.getBusinessUnit().setCode(rs.getString(index++));
				purchaseorderheader.setPriority(rs.getInt(index++));
				purchaseorderheader.getSupplier().setSupplierType(rs.getInt(index++));
				int plantCompanyID = rs.getInt(index++);
				if(rs.wasNull()){
					purchaseorderheader.setPlantCompany(null);
				} else {
					purchaseorderheader.setPlantCompany(new PlantCompany(plantCompanyID));
				}
				long shipmentTypeID = rs.getLong(index++);
				if(rs.wasNull()){ 
					purchaseorderheader.setShipmentType(null);
					// Shipment type code and description are skipped together when there is no
					// shipment type.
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
				// The sdostatus column is "statusid&SEP;workordernumber&SEP;description", e.g.
				// "42&SEP;1001&SEP;<NULL>". A null column means no workorder was found, and the
				// SDO fields are then left unset.
				if(noAndDescr != null && !noAndDescr.isEmpty() && noAndDescr.indexOf(SEPARATOR) > 0){
					int sepID = noAndDescr.indexOf(SEPARATOR);
					long sdoID = ABSUtil.toLong(noAndDescr.substring(0,sepID), -1);
					int sepNumber = noAndDescr.indexOf(SEPARATOR, sepID + 1);
					// The number sits between the first and second separator. For
					// "42&SEP;1001&SEP;Open" with sepID 2, the substring starts at 2+5=7 and ends
					// at 11, giving 1001.
					purchaseorderheader.setSDONumber(ABSUtil.toLong(noAndDescr.substring(sepID + SEPARATOR.length(), sepNumber),0));
					DescriptionObject sdoStatus = new DescriptionObject('U', getSession().getCurrentLanguage(), noAndDescr.substring(noAndDescr.lastIndexOf(SEPARATOR) + SEPARATOR.length()));
					ArrayList dobSDOStatus = new ArrayList();
					// The sub-select substitutes the NULL marker when the workorder status has no
					// description in the current language. The marker is dropped here so that it
					// is never shown as a real description.
					if(!NULL.equals(sdoStatus.getDescription())) {
						dobSDOStatus.add(sdoStatus);
					}
					purchaseorderheader.setSDOStatus(new Status(sdoID));
					purchaseorderheader.getSDOStatus().setAllDescriptions(dobSDOStatus);
				}
				
				purchaseorderheader.setPoSplitAdditionalInfo(rs.getLong(index++));
				
				purchaseorderheader.getSupplier().setElectronicDataTransfer(rs.getInt(index++));
				purchaseorderheader.setOrderPriority(new OrderPriority(rs.getLong(index++)));
				purchaseorderheader.getOrderPriority().setSequenceNumber(rs.getShort(index++));
				purchaseorderheader.getOrderPriority().setPriorityCode(rs.getString(index++));
				purchaseorderheader.getOrderPriority().setFactoryDescription(rs.getString(index++));
				purchaseorderheader.getOrderPriority().setPriorityColor(rs.getString(index++));
				purchaseorderheader.getOrderPriority().setPurchaseCategory(rs.getInt(index++));
				purchaseorderheader.setRequestedDeliveryDate(rs.getDate(index++));
				// id is reused for the creation business unit. The purchase order's own ID was
				// already passed to the constructor.
				id = rs.getLong(index++);
				if(!rs.wasNull()){
					purchaseorderheader.setCreationBusinessUnit(new BusinessUnit(id));
					purchaseorderheader.getCreationBusinessUnit().setCode(rs.getString(index++));
				} else {
					index++;
				}
				// The split customer, reason code and order priority come from outer joins and are
				// always constructed. A missing link yields ID 0 and null texts.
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
				long shipToStockroomID = rs.getInt(index++);
				if (!rs.wasNull()) {
					purchaseorderheader.setShipToStockroom(new StockRoom(shipToStockroomID));
					genericLoadInfo(purchaseorderheader.getShipToStockroom());
				}
				purchaseorderheader.setBillToCompany(rs.getInt(index++));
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
				long deliveryPointID = rs.getInt(index++);
				if (!rs.wasNull()) {
					purchaseorderheader.setDeliveryPointLinkId(new DeliveryPoint(deliveryPointID));
					// One customer lookup runs for each row that has a delivery point.
					Customer customer = pdCustomer.getCustomerForDeliveryPoint(deliveryPointID);
					purchaseorderheader.getDeliveryPointLinkId().setCustomer(customer);
				}

				al.add(purchaseorderheader);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}
		// This returns null if an SQLException was handled before the list was created.
		return al;
	}
	
}
