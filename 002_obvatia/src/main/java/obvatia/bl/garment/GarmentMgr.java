/*
 * Serves the garment manager interface as a Spring bean behind a class-based scoped proxy. Most
 * methods hand their arguments straight to one injected delegate (the pd fields), to
 * GarmentService or StockRoomService, or to a bean fetched with Main.getBean, often after turning
 * client day numbers into java.sql.Date with toDate, where 0 or less means no date. The others run
 * their own SQL on the current transaction's connection through queryIDs, queryLong, execute and
 * loadByIDs or through SqlHelper, then load what they found with genericLoad or genericLoadInfo.
 * Long-running calls wrap the client's CallbackObject in a ProxyCallbackProgressListener, and
 * methods that write carry @AbsTransactional(doCommit = true) on top of the class-level
 * annotation.
 */
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.LabelPrintEngine;
import obvatia.bl.scan.ScanException;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.billing.AxaptaInterface;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.bl.plant.Plant;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.mail.MailSender;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.SortBatchContents;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.scan.GenericScanProcedures;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.IScanMgr;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.SqlHelper;
import obvatia.dal.AbsTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDSortBatchContents;
import obvatia.dal.garment.IPDSortingDefinition;
import obvatia.dal.garment.BackOrderProcessing;
import obvatia.dal.garment.IPDBackOrderExecutionWOL;
import obvatia.dal.garment.IPDBackOrderExecutionWOLE;
import obvatia.dal.garment.IPDBackOrderWOL;
import obvatia.dal.garment.IPDBackOrderWOLE;
import obvatia.dal.garment.IPDCharacteristic;
import obvatia.dal.garment.IPDCharacteristicsTemplate;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDDeliveredQtyPerInventory;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDPlantFlagOptions;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentBatch;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDGarmentBatchScan;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDDefaultWearerInvPrice;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.dal.garment.IPDLabelLayoutPrice;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.dal.garment.IPDLocationType;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDMobileDevice;
import obvatia.dal.garment.IPDOrderPriority;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDPurchaseRequisition;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCodeDialogs;
import obvatia.dal.garment.IPDSQItemInCirculation;
import obvatia.dal.garment.IPDShipmentList;
import obvatia.dal.garment.IPDShipmentListLine;
import obvatia.dal.garment.IPDShipmentListOR;
import obvatia.dal.garment.IPDSoundConfiguration;
import obvatia.dal.garment.IPDStandardInventory;
import obvatia.dal.garment.IPDStatusQuoHeader;
import obvatia.dal.garment.IPDStockTransferLine;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.garment.ReplacementRenewalProcedure;
import obvatia.dal.product.IPDProdSizeAggSupplProdSize;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dto.DTONumber2;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager of the garments: wearers, their employments and inventory, lockers, work orders and their
 * lines, purchase orders and requests, shipments, replacements and flags. It hands each call on to the
 * garment delegates, the garment and stock room services and the garment processes.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class GarmentMgr extends GenericManager implements IGarmentMgr {

	private GarmentService garmentService;
	private IPDBackOrderExecutionWOL pdBackOrderExecutionWOL;
	private IPDBackOrderExecutionWOLE pdBackOrderExecutionWOLE;
	private IPDBackOrderWOL pdBackOrderWOL;
	private IPDBackOrderWOLE pdBackOrderWOLE;
	private IPDCharacteristic pdCharacteristic;
	private IPDCharacteristicsTemplate pdCharacteristicsTemplate;
	private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	private IPDFlag pdFlag;
	private IPDGDTransaction pdGDTransaction;
	private IPDGarmentBatch pdGarmentBatch;
	private IPDGarmentDispenser pdGarmentDispenser;
	private IPDLabelLayout pdLabelLayout;
	private IPDLabelLayoutPrice pdLabelLayoutPrice;
	private obvatia.dal.customer.IPDCustomerLabelLayoutPrice pdCustomerLabelLayoutPrice;
	private obvatia.dal.customer.IPDCustomerStockChargePrice pdCustomerStockChargePrice;
	private obvatia.dal.customer.IPDCustomerInsurancePrice pdCustomerInsurancePrice;
	private IPDDefaultWearerPrice pdDefaultWearerPrice;
	private IPDWearerInvPrice pdWearerInvPrice;
	private IPDDefaultWearerInvPrice pdDefaultWearerInvPrice;
	private IPDLocationType pdLocationType;
	private IPDLocker pdLocker;
	private IPDMobileDevice pdMobileDevice;
	private IPDNonUniqueItem pdNonUniqueItem;
	private IPDOrderPriority pdOrderPriority;
	private IPDProdSizeAggSupplProdSize pdProdSizeAggSupplProdSize;
	private IPDProductConversion pdProductConversion;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	private IPDPurchaseRequisition pdPurchaseRequisition;
	private IPDQualityGrade pdQualityGrade;
	private IPDSQItemInCirculation pdSQItemInCirculation;
	private IPDShipmentList pdShipmentList;
	private IPDShipmentListLine pdShipmentListLine;
	private IPDShipmentListOR pdShipmentListOR;
	private IPDSortBatchContents pdSortBatchContents;
	private IPDSoundConfiguration pdSoundConfiguration;
	private IPDStandardInventory pdStandardInventory;
	private IPDStatusQuoHeader pdStatusQuoHeader;
	private IPDStockTransferLine pdStockTransferLine;
	private IPDSupplier pdSupplier;
	private IPDSupplierProduct pdSupplierProduct;
	private IPDUniqueItemFlag pdUniqueItemFlag;
	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	private IPDWearer pdWearer;
	private IPDWearerBudgetTransaction pdWearerBudgetTransaction;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDWearerFunction pdWearerFunction;
	private IPDWearerInventory pdWearerInventory;
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	private StockRoomService stockRoomService;

	/** @return the values of the first column of the query, run with the given parameters */
	private ArrayList<Long> queryIDs(String sql, Object... params) throws ServerArchipelException {
		// The list is created before the try block, so a caller still gets the IDs read so far, or
		// an empty list, if ExceptionHandlerServer.handle returns instead of throwing.
		ArrayList<Long> ids = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Uses the connection of the current transaction, so the query also sees rows written
			// earlier in the same call before they are committed.
			stmt = Transaction.getConnection().prepareStatement(sql);
			// Binds parameters by position from 1 in the order given; setObject leaves the SQL
			// type to the driver, so a long binds as a number, a String as text and a
			// java.sql.Date as a date.
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			rs = stmt.executeQuery();
			while (rs.next()) {
				long id = rs.getLong(1);
				// getLong returns 0 for SQL NULL, so wasNull is checked to skip such rows: a
				// "select max(...)" over no rows yields an empty list, not [0], and queryLong then
				// reports 0.
				if (!rs.wasNull())
					ids.add(Long.valueOf(id));
			}
		} catch (Exception ex) {
			// Every exception, from preparing, binding or reading, is handed to
			// ExceptionHandlerServer.handle; the finally block closes the result set and statement
			// either way.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ids;
	}

	/** @return the first value of the query, or 0 when it selects nothing */
	private long queryLong(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Long> ids = queryIDs(sql, params);
		// Zero doubles as "nothing found", which is why callers test an ID with > 0; for count(*)
		// queries one row always comes back and 0 is the real count.
		return ids.isEmpty() ? 0 : ids.get(0).longValue();
	}

	/** @return the objects of the class whose IDs the query selects, each loaded by its delegate */
	private <T extends PersistentObject> ArrayList<T> loadByIDs(Class<T> poClass, String sql, Object... params) throws ServerArchipelException {
		ArrayList<T> result = new ArrayList<T>();
		// One genericLoad per ID in query order, so N rows cost N further loads; an ID selected
		// twice yields the loaded object twice in the list.
		for (Long id : queryIDs(sql, params))
			result.add(genericLoad(id.longValue(), poClass));
		return result;
	}

	/** @return the date of the client's day number, null for none */
	private static Date toDate(long day) {
		// A value of 0 or below gives null, e.g. 0 or -1 leave a date condition or setter with
		// null; a positive value is converted by ABSUtil.fromLongToDate.
		return day <= 0 ? null : ABSUtil.fromLongToDate(day);
	}

	/** Stores every object of the list, creating those that have no ID yet. */
	private void storeAll(ArrayList list) throws ServerArchipelException {
		// A null list is a no-op, so callers may pass an unset list from the client.
		if (list == null)
			return;
		// Each element is cast to PersistentObject; a different element throws ClassCastException
		// after the earlier elements were already stored.
		for (Object o : list)
			genericCreateOrUpdate((PersistentObject) o);
	}

	private ReplacementRenewalProcedure replacement(int difCircMethod) {
		ReplacementRenewalProcedure procedure = Main.getBean(ReplacementRenewalProcedure.class);
		// The circulation-difference method is set on the bean right before each use, so nothing
		// depends on what an earlier call left on it.
		procedure.setDiffCircMethod(difCircMethod);
		return procedure;
	}

	/** Generates the work orders of the wearer's employments, for the given inventory lines or all of them. */
	private List<WorkOrder> generateForWearer(Wearer wearer, String reference, long requestedDay, ReasonCode reasonCode, String remark,
			ArrayList<?> wearerInventories, long stockRoomID, long priorityID, long workOrderReferenceID) throws ServerArchipelException {
		// LinkedHashMap keeps the employments in first-seen order, so the generator runs in the
		// order of the given lines, or by SEQUENCENUMBER when all employments are taken.
		LinkedHashMap<Long, ArrayList> perEmployment = new LinkedHashMap<Long, ArrayList>();
		if (wearerInventories != null) {
			for (Object o : wearerInventories) {
				WearerInventory wi = (WearerInventory) o;
				// Groups the given lines by their employment ID; each line must have its
				// employment set, otherwise getWearerEmployment() is null and this throws a
				// NullPointerException.
				perEmployment.computeIfAbsent(Long.valueOf(wi.getWearerEmployment().getID()), k -> new ArrayList()).add(wi);
			}
		} else {
			// With no lines given, every employment of the wearer is mapped to null, and that null
			// is what the generator receives as the line list for it.
			for (Long weID : queryIDs("select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ? order by SEQUENCENUMBER", wearer.getID()))
				perEmployment.put(weID, null);
		}
		List<WorkOrder> result = new ArrayList<WorkOrder>();
		// One generator bean serves all employments of this call; each employment gets its own
		// generateWorkOrderFromWEBOnTransProcess run.
		WorkOrderGenerator generator = Main.getBean(WorkOrderGenerator.class);
		for (Long weID : perEmployment.keySet()) {
			// reasonCode must not be null, as its ID is read here; requestedDay of 0 or less
			// reaches the generator as a null date through toDate, and the literal flags and
			// numbers are the same for every caller of this helper.
			WorkOrderGenerationResult r = generator.generateWorkOrderFromWEBOnTransProcess(false, weID.longValue(), reasonCode.getID(),
					toDate(requestedDay), reference, remark, false, false, null, false, false, 1, false, -1, stockRoomID, priorityID, false,
					false, perEmployment.get(weID), workOrderReferenceID, null);
			// A result whose work order list is null adds nothing instead of failing, so an
			// employment that produced no orders is skipped silently.
			if (r.getWorkOrderList() != null)
				result.addAll(r.getWorkOrderList());
		}
		return result;
	}

	/** Runs the update with the given parameters. */
	private void execute(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Same connection, binding and error handling as queryIDs, for statements that return
			// no rows.
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			// The update count is not returned, so callers cannot tell whether any row matched.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// An update opens no result set, so null is passed for it to DbUtils.close.
			DbUtils.close(null, stmt);
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long addEmblemTemplateLine(EmblemTemplateLine po) throws ServerArchipelException {
		return genericCreate(po);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long addLocker(Locker existingLocker) throws ServerArchipelException {
		return genericCreate(existingLocker);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public int addMultipleLockers(long customerID, long deliveryPointID, String bankStartCode, long numberOfBanks, String lockerStartCode, long numberOfLockers, boolean skipIOU, int paddingLength) throws ServerArchipelException {
		return garmentService.addMultipleLockers(customerID, deliveryPointID, bankStartCode, numberOfBanks, lockerStartCode, numberOfLockers, skipIOU, paddingLength);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long addPurchaseOrderLine(PurchaseOrderLine po) throws ServerArchipelException {
		return genericCreate(po);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long addWearerInventory(WearerInventory wi) throws ServerArchipelException {
		return genericCreate(wi);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long addWearerInventoryWithProductConversion(WearerInventory wi, DTOPhaseOutWearerInventory dtoPhaseOutWearerInventory) throws ServerArchipelException {
		return pdWearerInventory.addWearerInventoryWithProductConversion(wi, dtoPhaseOutWearerInventory, false);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long addWorkOrderLine(PersistentObject obj) throws ServerArchipelException {
		return stockRoomService.addWorkOrderLine(obj);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList addWorkOrderLine(PersistentObject po, boolean shouldUpdateEDDOnWO) throws ServerArchipelException {
		// Element 0 of the result is the new line's ID as a Long; element 1, present only when the
		// expected delivery date was recomputed, is the work order's POUpdateInfo.
		ArrayList result = new ArrayList();
		result.add(Long.valueOf(stockRoomService.addWorkOrderLine(po)));
		// the order's expected delivery date (kept with the extended customer service) follows its lines, not for a
		// driver sale: the order changes, and the client takes over its new user and timestamp
		if (shouldUpdateEDDOnWO && AppServer.getInstance().hasModule("EXTENDEDCUSTOMERSERVICE")) {
			// po must be a WorkOrderLine with its work order set; a fresh WorkOrder with that ID
			// is loaded and given all its lines, including the one just added, before the date is
			// recomputed from them.
			WorkOrder wo = new WorkOrder(((WorkOrderLine) po).getWorkOrder().getID());
			pdWorkOrder.loadInfo(wo);
			wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(wo.getID()));
			Main.getBean(ExpectedDeliveryDateHelper.class).updateWorkOrderExpectedDeliveryDate(wo);
			// The update info is read after the date was written, so the client receives the
			// order's state as left by this call.
			result.add(PersistenceDelegate.getPOUpdateInfo("WORKORDER", wo.getID(), getSession().getLocale()));
		}
		return result;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void approveInternalPurchaseOrder(PurchaseOrderHeader purchaseOrderHeader) throws ServerArchipelException {
		garmentService.approveInternalPurchaseOrder(purchaseOrderHeader);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void approveWorkOrder(CallbackObject callbackObject, ArrayList<WorkOrder> workOrders, long deliverFrom, int startRent, long id, ReasonCode reasonCode, Boolean flag, double discount) throws ServerArchipelException {
		// A null flag counts as false through Boolean.TRUE.equals; the progress listener wraps the
		// client's callback, and the two trailing false arguments are fixed for this entry point.
		garmentService.approveWorkOrders(new ProxyCallbackProgressListener(callbackObject), workOrders, deliverFrom, startRent, id, reasonCode,
				Boolean.TRUE.equals(flag), discount, false, false);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void approveWorkOrderAndGeneratePO(CallbackObject callbackObject, ArrayList<WorkOrder> workOrders, long deliverFrom, int startRent, long id, ReasonCode reasonCode, Boolean flag, double discount, String callingDlg) throws ServerArchipelException {
		// deliverFrom is the form's 99, which chose this call; the orders are split by their apparel center step
		// and logged under the calling dialog
		Main.getBean(GeneratePOForAmeripride.class).approveWorkOrderAndGeneratePO(callbackObject, workOrders, startRent, id, reasonCode,
				Boolean.TRUE.equals(flag), discount, callingDlg);
	}

	@Override
	public boolean areIssuedItemsforSalesOrder(long workOrderID) throws ServerArchipelException {
		// True once any line of the order has a filled quantity above 0; a NULL quantity counts as
		// 0 through nvl.
		return queryLong("select count(*) from WORKORDERLINE where WORKORDER_ID = ? and nvl(QUANTITYFILLED, 0) > 0", workOrderID) > 0;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void attachDecreaseFlagNonUniqueItem(long wiID, int quantity, ProductListPerCustomer plpc) throws ServerArchipelException {
		pdWearerInventory.attachDecreaseFlagNonUniqueItem(wiID, quantity);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void attachOrRemoveFlagUniqueItem(WearerInventory wi, boolean add, boolean flag2, Object value, ProductListPerCustomer plpc) throws ServerArchipelException {
		pdWearerInventory.attachOrRemoveFlagUniqueItem(wi, add, Boolean.valueOf(flag2), (Wearer) value);
	}

	@Override
	public DTOWorkOrderDelivery calculateDefaultDeliveryDate(long stockRoomID, long customerID, long wearerID, long businessUnitID, long id, long departmentID) throws ServerArchipelException {
		return Main.getBean(ExpectedDeliveryDateHelper.class).calculateExpectedDeliveryDateForExtendedCustomerService(stockRoomID, customerID, wearerID,
				businessUnitID, id, false, businessUnitID, 0, departmentID, 2, 0);
	}

	@Override
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerService(long stockRoomID, long customerID, long wearerID, long businessUnitID, long id, long wearerInventoryID, long departmentID) throws ServerArchipelException {
		return Main.getBean(ExpectedDeliveryDateHelper.class).calculateExpectedDeliveryDateForExtendedCustomerServiceForWI(stockRoomID, customerID, wearerID,
				businessUnitID, id, false, wearerInventoryID, departmentID);
	}

	@Override
	public boolean canCustomerBudgetDefinitionBeDeleted(SelectionCriteria sc) throws ServerArchipelException {
		// true: the definition is in use (invoice budgets with a quantity, product list lines or weighing
		// categories of the customer refer to it) and cannot be deleted
		SelectionCriteria.ConditionObject co = sc.getConditionForField("CUSTOMERBUDGETDEFINITION_ID");
		// Without a condition on that field the three counts run with -1; a condition whose value
		// is not a Number throws ClassCastException.
		long id = co == null ? -1 : ((Number) co.value).longValue();
		// The three counts are added before the > 0 test, e.g. 0 invoice budgets with a quantity,
		// 2 product list lines and 0 weighing categories give 2, so true.
		return SqlHelper.queryLong(0, "select count(*) from CUSTOMERINVOICEBUDGET where CUSTOMERBUDGETDEFINITION_ID = ? and NVL(QUANTITY, 0) <> 0", id)
				+ SqlHelper.queryLong(0, "select count(*) from PRODUCTLISTPERCUSTOMER where CUSTOMERBUDGETDEFINITION_ID = ?", id)
				+ SqlHelper.queryLong(0, "select count(*) from WEIGHINGCATEGPERCUSTOMER where CUSTOMERBUDGETDEFINITION_ID = ?", id) > 0;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void cancelPurchaseOrders(ArrayList selectedRows) throws ServerArchipelException {
		// Each row must be a PurchaseOrderHeader; only its ID is used, so other changes on the
		// objects passed are not written.
		for (Object o : selectedRows)
			pdPurchaseOrderHeader.updateStatusToCancelled(((PurchaseOrderHeader) o).getID());
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void changePurchaseRequestSupplier(PurchaseRequest purchaseRequest, SupplierProduct supplierProduct) throws ServerArchipelException {
		purchaseRequest.setSupplierProduct(supplierProduct);
		// The supplier is taken from the supplier product, so request, supplier and supplier
		// product stay consistent; a null supplierProduct throws before anything is written.
		purchaseRequest.setSupplier(supplierProduct.getSupplier());
		genericUpdate(purchaseRequest);
	}

	@Override
	public boolean checkPurchaseOrderForCancel(ArrayList sdoIDs) throws ServerArchipelException {
		// a purchase order cannot be cancelled while one of its stock delivery orders (origin 8, by
		// number) is already in progress or completed
		for (Object nr : sdoIDs) {
			// Each entry is compared with WORKORDERNUMBER, so it is a work order number, not an
			// ID; the loop stops at the first one found in status 20, 25 or 30, and an empty list
			// gives false.
			if (SqlHelper.queryLong(0, "select count(*) from WORKORDER WO, STATUS S where WO.WORKORDERNUMBER = ? and WO.ORIGIN = 8 and S.STATUS_ID = WO.STATUS_ID"
					+ " and S.CODE in ('20', '25', '30')", ((Number) nr).longValue()) > 0)
				return true;
		}
		return false;
	}

	@Override
	public boolean checkPurchaseOrderForSupplier(long supID, long id, long id2) throws ServerArchipelException {
		// Both longs are day numbers; 0 or less reaches the delegate as a null date.
		return pdPurchaseOrderHeader.checkPurchaseOrderForSupplier(supID, toDate(id), toDate(id2));
	}

	@Override
	public DTONumber2 checkShippedQty(long objectID, int intValue) throws ServerArchipelException {
		return pdShipmentListLine.checkShippedQty(objectID, intValue);
	}

	@Override
	public ArrayList checkWearerInventoriesForMoveWearer(long weID, long customer2ID, boolean flag) throws ServerArchipelException {
		return pdWearerInventory.checkWearerInventoriesForMoveWearer(weID, customer2ID, flag);
	}

	@Override
	public boolean circInvDiffersFromMaxInv(ArrayList selections, long custID) throws ServerArchipelException {
		ReplacementRenewalProcedure procedure = Main.getBean(ReplacementRenewalProcedure.class);
		// Each element must be a ReplacementRenewal; the loop stops at the first one whose
		// circulating inventory differs, and an empty list gives false.
		for (Object o : selections)
			if (procedure.circInvDiffersFromMaxInv((ReplacementRenewal) o, custID))
				return true;
		return false;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void closeGarmentBatch(CallbackObject callbackObject, GarmentBatch garmentBatch) throws ServerArchipelException {
		ProxyCallbackProgressListener progress = new ProxyCallbackProgressListener(callbackObject);
		// The client's progress display starts before the batch is closed and endProcess runs in
		// finally, so it also ends when closing fails.
		progress.startProcess();
		try {
			pdGarmentBatch.closeGarmentBatch(garmentBatch.getID());
		} finally {
			progress.endProcess();
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void closeShipment(long shipmentListId) throws ServerArchipelException {
		Main.getBean(ShipmentProcedures.class).closeShipment(shipmentListId);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void closeShipmentOR(long shipmentListORId) throws ServerArchipelException {
		pdShipmentListOR.closeShipmentListOR(shipmentListORId);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void confirmDismountingOrder(long workOrderID, long id) throws ServerArchipelException {
		WorkOrder wo = genericLoad(workOrderID, WorkOrder.class);
		// id is the mounting date as a day number; 0 or less passes null to both updates.
		Date mountingDate = toDate(id);
		// The true flag marks the rental update as one for dismounting; the on-site inventory
		// follows, and the order is set to completed only after both returned.
		garmentService.updateRentalQuantitiesForConfirmMountingOrder(workOrderID, mountingDate, wo.getWorkOrderNumber(), true);
		garmentService.updateOnSiteInventoryForDismountingOrder(wo, mountingDate);
		pdWorkOrder.updateWorkOrderStatusToCompleted(workOrderID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void confirmMountingOrder(long workOrderID, long id) throws ServerArchipelException {
		WorkOrder wo = genericLoad(workOrderID, WorkOrder.class);
		Date mountingDate = toDate(id);
		// Unlike dismounting, a sales note is created first and the rental quantities are updated
		// with the dismounting flag false; the on-site inventory is not touched here.
		garmentService.createSalesNoteForConfirmMountingOrder(mountingDate, wo);
		garmentService.updateRentalQuantitiesForConfirmMountingOrder(workOrderID, mountingDate, wo.getWorkOrderNumber(), false);
		// Completion comes last, so an exception in either earlier step leaves the order's status
		// unchanged by this method.
		pdWorkOrder.updateWorkOrderStatusToCompleted(workOrderID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void confirmPurchaseOrder(PurchaseOrderHeader po) throws ServerArchipelException {
		garmentService.confirmPurchaseOrder(po);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void confirmPurchaseOrderAdvancedPurchasing(PurchaseOrderHeader po, boolean completeConfirmation) throws ServerArchipelException {
		garmentService.confirmPurchaseOrderAdvancedPurchasing(po, completeConfirmation);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void connectNotConnectedWearers(long cgdID, long garmentDispenserID) throws ServerArchipelException {
		pdGarmentDispenser.connectNotConnectedWearers(cgdID, garmentDispenserID);
	}

	@Override
	public ArrayList countGarmentsMarkedForReplacement(long wearerinventoryID) throws ServerArchipelException {
		return pdWearerInventory.countGarmentsMarkedForReplacement(wearerinventoryID);
	}

	@Override
	public long countOrderPriorities(SelectionCriteria sc) throws ServerArchipelException {
		// Counts by loading every matching OrderPriority and taking the list size, rather than
		// with a count query.
		return genericGetAll(sc, OrderPriority.class).size();
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long createWearerMinimum(long customerID, long wearerNumber, String fullName, Department department) throws ServerArchipelException {
		Wearer wearer = new Wearer();
		// Only the customer, number and names are set; every other wearer field is left at its
		// default.
		wearer.setCustomer(new Customer(customerID));
		wearer.setWearerNumber(wearerNumber);
		wearer.setFullName(fullName);
		// searched by the name, as the wearer form sets it
		wearer.setSearchName(fullName);
		// The wearer is created first so that the employment can refer to it.
		long wearerID = genericCreate(wearer);
		WearerEmployment we = new WearerEmployment();
		we.setWearer(wearer);
		// The new wearer's only employment, hence sequence 1; getFirstWearerEmploymentForWearer
		// and generateForWearer order employments by this number.
		we.setSequenceNumber((short) 1);
		// the wearer works in the department chosen: at its (first active) distribution point
		long distributionPointID = queryLong("select DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT where DEPARTMENT_ID = ? and NVL(ACTIVE, 'Y') = 'Y'"
				+ " order by DISTRIBUTIONPOINTNUMBER", department.getID());
		// With no active distribution point in the department queryLong returns 0 and the
		// employment is created without one; a NULL ACTIVE counts as active, and the lowest
		// DISTRIBUTIONPOINTNUMBER wins.
		if (distributionPointID > 0)
			we.setDistributionPoint(new DistributionPoint(distributionPointID));
		genericCreate(we);
		// Returns the wearer's ID, not the employment's.
		return wearerID;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long createWorkOrderLineEmblem(WorkOrderLineEmblem po) throws ServerArchipelException {
		return genericCreate(po);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteEmblemTemplate(long id) throws ServerArchipelException {
		genericDelete(id, EmblemTemplate.class);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteEmblemTemplateLine(long id) throws ServerArchipelException {
		genericDelete(id, EmblemTemplateLine.class);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteFlexFieldGroup(long nID) throws ServerArchipelException {
		pdCharacteristicsTemplate.deleteFlexFieldGroup(nID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteLocker(long id) throws ServerArchipelException {
		genericDelete(id, Locker.class);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public int deleteProductConversion(long productConversionId) throws ServerArchipelException {
		return garmentService.deleteProductConversion(productConversionId);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteProductSortGroup(ProductSortGroup productSortGroup) throws ServerArchipelException {
		genericDelete(productSortGroup.getID(), ProductSortGroup.class);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deletePurchaseOrderHeaderAndCleanWOL(long id) throws ServerArchipelException {
		// Work order lines lose their link to this order's lines first, so no work order line
		// still refers to a purchase order line of the header when the header is deleted.
		execute("update WORKORDERLINE set PURCHASEORDERLINE_ID = null where PURCHASEORDERLINE_ID in "
				+ "(select PURCHASEORDERLINE_ID from PURCHASEORDERLINE where PURCHASEORDERHEADER_ID = ?)", id);
		genericDelete(id, PurchaseOrderHeader.class);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deletePurchaseRequests(ArrayList purchaseRequests) throws ServerArchipelException {
		for (Object o : purchaseRequests)
			genericDelete(((PurchaseRequest) o).getID(), PurchaseRequest.class);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteShipmentListLines(ArrayList<Long> sllIds) throws ServerArchipelException {
		for (Long id : sllIds)
			genericDelete(id.longValue(), ShipmentListLine.class);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteStandardInventoryWithGDTransaction(long objectID, long customerID, String code) throws ServerArchipelException {
		// Loaded before the delete because the dispenser transactions are built from its data.
		StandardInventory si = genericLoad(objectID, StandardInventory.class);
		// 40 and 41 are the dispenser transactions of a created and a changed standard inventory (PDStandardInventory)
		pdStandardInventory.createGDTransactionsForWearerFunction(si, customerID, code, 42);
		// Deleted only after the transaction of type 42 was written for it.
		genericDelete(objectID, StandardInventory.class);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteWearerEmploymentAndWearer(long id) throws ServerArchipelException {
		// The employment's info is read before it is deleted, because its wearer ID is still
		// needed afterwards.
		WearerEmployment we = genericLoadInfo(id, WearerEmployment.class);
		genericDelete(id, WearerEmployment.class);
		// The wearer's ID is passed on once the employment is gone, so this employment no longer
		// counts for that wearer.
		pdWearer.deleteWearersWithoutEmployments(we.getWearer().getID());
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteWearerEmploymentFlag(long weID) throws ServerArchipelException {
		// Sets FLAG_ID to NULL on the employment; no flag row is deleted.
		pdWearerEmployment.updateColumn("WEAREREMPLOYMENT", "FLAG_ID", weID, null);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteWearerFunctionWithGDTransaction(long id, long customerID, boolean usesGarmentDispenser) throws ServerArchipelException {
		WearerFunction function = genericLoad(id, WearerFunction.class);
		// With a dispenser in use, each standard inventory line of the function goes through
		// deleteStandardInventoryWithGDTransaction, which writes its transaction with the
		// function's code.
		if (usesGarmentDispenser)
			for (Object o : pdStandardInventory.loadAll(id, true))
				deleteStandardInventoryWithGDTransaction(((StandardInventory) o).getID(), customerID, function.getCode());
		// The function itself is deleted last, after its lines and their transactions; without a
		// dispenser no transactions are written.
		genericDelete(id, WearerFunction.class);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteWearerInventory(long id) throws ServerArchipelException {
		pdWearerInventory.deleteWearerInventory(id);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void determineAvailability(CallbackObject callbackObject, ArrayList workorders, String text) throws ServerArchipelException {
		garmentService.recalculateReservations(callbackObject, workorders, false, text);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long duplicateStatusQuoHeader(StatusQuoHeader sqHeader) throws ServerArchipelException {
		// The ID is read before genericCreate so that the lines can still be copied from the
		// original header.
		long oldID = sqHeader.getID();
		long newID = genericCreate(sqHeader);
		// Lines are copied from the old to the new header for the header's status quo type.
		pdStatusQuoHeader.duplicateStatusQuoHeaderLines(oldID, newID, sqHeader.getStatusQuoType());
		return newID;
	}

	@Override
	public boolean existBankLockers(long customerID, long deliveryPointID, List<String> bankAndLockerList) throws ServerArchipelException {
		return garmentService.existBankLockers(customerID, deliveryPointID, bankAndLockerList);
	}

	@Override
	public boolean existChargedLossItemsForWearerEmployment(long wearerEmploymentID) throws ServerArchipelException {
		return pdWearerEmployment.existChargedLossItemsForWearerEmployment(wearerEmploymentID);
	}

	@Override
	public int existNotCompletedWorkOrderForWearerInventory(long wearerEmploymentID, long initialProductID, long prevSizeID, long prevFinishingMethodID) throws ServerArchipelException {
		// Returns how many open work orders the delegate found, not a yes or no.
		return pdWorkOrder.existsNotCompletedWorkOrders(wearerEmploymentID, initialProductID, prevSizeID, prevFinishingMethodID).size();
	}

	@Override
	public boolean existPSPSWithSDISupplyChainRule(long pspsID) throws ServerArchipelException {
		return pdProdSizeAggSupplProdSize.existPSPSWithSDISupplyChainRule(pspsID);
	}

	@Override
	public boolean existReasonCode(long objId) throws ServerArchipelException {
		// True when a reason code with that ID exists.
		return queryLong("select count(*) from REASONCODE where REASONCODE_ID = ?", objId) > 0;
	}

	@Override
	public boolean existStockroomLocation(long objId) throws ServerArchipelException {
		return pdLocationType.existStockroomLocation(objId);
	}

	@Override
	public boolean existsActivePOLForSupplierProduct(long supplierProductID) throws ServerArchipelException {
		return pdPurchaseOrderLine.existsActivePOLForSupplierProduct(supplierProductID);
	}

	@Override
	public boolean existsAutomaticFlagForNonUnique(int number, long id) throws ServerArchipelException {
		return pdNonUniqueItem.existsAutomaticFlagForNonUnique(number, id);
	}

	@Override
	public boolean existsAutomaticFlagForUnique(int number, long id) throws ServerArchipelException {
		return pdUniqueItemFlag.existsAutomaticFlagForUnique(number, id);
	}

	@Override
	public boolean existsCustomerOwnedGarmentsPerWearer(long wearerID, short sequenceNumber) throws ServerArchipelException {
		return pdWearer.existsCustomerOwnedGarmentsPerWearer(wearerID, sequenceNumber);
	}

	@Override
	public boolean existsSQRunForDate(long id, int type, long invoiceBusinessUnitID, long processBusinessUnitID, long sqHeaderID, int subType) throws ServerArchipelException {
		// id is a day number, the plant is that of the session's current business unit and the 0
		// argument is fixed; any positive count from the delegate means a run exists.
		return pdStatusQuoHeader.existsStatusQuoForDate(getSession().getCurrentBusinessUnit().getPlant(), toDate(id), 0, type, invoiceBusinessUnitID,
				processBusinessUnitID, sqHeaderID, subType) > 0;
	}

	@Override
	public boolean existsWearerInventoryForWearerFunction(long wfID, long productID, int prevMaxInventory) throws ServerArchipelException {
		return pdWearerInventory.existsWearerInventoryForWearerFunction(wfID, productID, prevMaxInventory);
	}

	@Override
	public String existsWearerInventoryWithDifferentFinishMethod(long customerID, long wearer_id, long wearerEmploymentID, long productID, long sizeDefID, long fmID) throws ServerArchipelException {
		return pdWearerInventory.existsWearerInventoryWithDifferentFinishMethod(customerID, wearer_id, wearerEmploymentID, productID, sizeDefID, fmID);
	}

	@Override
	public boolean existsWearerInvoiceCategory(long customerID, long productID, String code) throws ServerArchipelException {
		// Reads the customer's categories through getCollectionForCombo; the product only affects
		// their link marks, the code match is case-sensitive and a null code matches nothing.
		for (WearerInvoiceCategory category : getCollectionForCombo(customerID, productID))
			if (category.getCode() != null && category.getCode().equals(code))
				return true;
		return false;
	}

	@Override
	public boolean existsWorkOrderLineForWearerInventory(WearerInventory wi) throws ServerArchipelException {
		return pdWorkOrder.existsWorkOrderLine(wi);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public byte exportGarmentPickList(long[] selIDs, boolean hasKARDEXSHUTTLE) throws ServerArchipelException {
		// The pick list of the selected work orders for the automatic store (Kardex shuttle or lean lift).
		// No record layout is defined for it: one ";"-separated line per open work order line (work order
		// number, product code, size code, quantity still to deliver), appended to SHUTTLE_PICKLIST.EXP or
		// LEANLIFT_PICKLIST.EXP in the plant's stock handling export folder (EXPDIRSTOCKHANDLING).
		// @return 10 file created, 11 appended to, 1 no valid export folder, 3 the file cannot be written
		Plant plant = getSession().getCurrentBusinessUnit().getPlant();
		// The folder comes from the plant's EXPDIRSTOCKHANDLING setting; the session's current
		// business unit decides the plant.
		String dirPath = AppServer.getInstance().getStringSettingValue(plant, "EXPDIRSTOCKHANDLING");
		// An unset or blank folder setting returns 1 before any file is touched.
		if (dirPath == null || dirPath.trim().isEmpty())
			return 1;
		java.io.File dir = new java.io.File(dirPath);
		// A missing folder is created with its parents; if that fails, also 1.
		if (!dir.isDirectory() && !dir.mkdirs())
			return 1;
		java.io.File file = new java.io.File(dir, hasKARDEXSHUTTLE ? "SHUTTLE_PICKLIST.EXP" : "LEANLIFT_PICKLIST.EXP");
		// Checked before opening, because FileOutputStream in append mode creates the file, which
		// would hide whether it was new.
		boolean existed = file.exists();
		// try-with-resources closes the writer even when a query throws; the charset comes from
		// the plant's EXPORTCHARSET setting, and true opens the file for appending.
		try (java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file, true),
				ABSUtil.getCharsetForSystemSetting(AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET")))) {
			for (long woID : selIDs) {
				// Lines already filled or cancelled in full are left out; e.g. ordered 5, filled
				// 2, cancelled 1 writes a line with quantity 2, while ordered 3, filled 3 writes
				// none.
				for (Object[] r : SqlHelper.rows("select WO.WORKORDERNUMBER, P.CODE, SD.CODE, NVL(WOL.QUANTITYORDERED, 0) - NVL(WOL.QUANTITYFILLED, 0)"
						+ " - NVL(WOL.QUANTITYCANCELLED, 0) from WORKORDER WO, WORKORDERLINE WOL, PRODUCT P, SIZEDEFINITION SD where WO.WORKORDER_ID = ?"
						+ " and WOL.WORKORDER_ID = WO.WORKORDER_ID and P.PRODUCT_ID = WOL.PRODUCT_LINK_ID and SD.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_LINK_ID"
						+ " and NVL(WOL.QUANTITYORDERED, 0) > NVL(WOL.QUANTITYFILLED, 0) + NVL(WOL.QUANTITYCANCELLED, 0) order by WOL.WORKORDERLINE_ID", woID)) {
					// Each record ends with CR LF whatever the server's platform, and selected
					// orders with no open line add nothing.
					w.write(((Number) r[0]).longValue() + ";" + r[1] + ";" + r[2] + ";" + ((Number) r[3]).longValue() + "\r\n");
				}
			}
		} catch (java.io.IOException e) {
			// An I/O error is only logged, with the file path, and reported as 3 instead of being
			// thrown.
			ExceptionHandlerServer.handleWithLogOnly(e, file.getPath());
			return 3;
		}
		// 11 when the file existed before this call, 10 when this call created it.
		return (byte) (existed ? 11 : 10);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void exportPurchaseOrders(CallbackObject callbackObject, ArrayList purchaseorders) throws ServerArchipelException {
		// One export bean serves every order of the call.
		ExportKardexShuttle export = Main.getBean(ExportKardexShuttle.class);
		ProxyCallbackProgressListener progress = new ProxyCallbackProgressListener(callbackObject);
		progress.startProcess();
		try {
			// One bar unit per order; the bar advances only after each export returned, and
			// endProcess runs in finally even if one fails.
			progress.setNoOfUnitsBar(purchaseorders.size());
			for (Object o : purchaseorders) {
				// Each element must be a PurchaseOrderHeader; reExportPurchaseOrders also passes
				// its reloaded orders through here.
				export.exportPurchaseOrder((PurchaseOrderHeader) o);
				progress.incrementBar();
			}
		} finally {
			progress.endProcess();
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void exportStockTransactions(CallbackObject callbackObject, long id, long id2) throws ServerArchipelException {
		// Both longs are day numbers converted by toDate; the null first argument and the true
		// flag are fixed for this entry point.
		Main.getBean(ExportStockTransactionsInterface.class).exportStockTransactions(null, true, toDate(id), toDate(id2),
				new ProxyCallbackProgressListener(callbackObject));
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void exportWorkOrdersToAxapta(CallbackObject callbackObject, ArrayList workorders, String text) throws ServerArchipelException {
		Main.getBean(AxaptaInterface.class).exportWorkOrdersToAxapta(callbackObject, workorders, text);
	}

	@Override
	public ArrayList<GenericPrice> findAllSalesPrices(PersistentObject persistentObject) throws ServerArchipelException {
		// persistentObject must be a ProductListPerCustomer; prices are looked up as of the
		// server's current time.
		return Main.getBean(PricesPDHelper.class).findAllSalesPrices((ProductListPerCustomer) persistentObject, new Date(System.currentTimeMillis()));
	}

	@Override
	public PersistentObject findSalesEmployee(long id, long custID, long productID, long sizeDefinitionID, long finishingMethodID, int number) throws ServerArchipelException {
		return pdWorkOrderLine.findSalesEmployee(id, custID, productID, sizeDefinitionID, finishingMethodID, number);
	}

	@Override
	public Employee findSalesEmployeeForCredit(long creditWoID, long productID, long sizeID, long finID, long gradeID, int number) throws ServerArchipelException {
		return pdWorkOrderLine.findSalesEmployeeForCredit(creditWoID, productID, sizeID, finID, gradeID, number);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public List<WorkOrder> generateAndPrintWorkOrders(CallbackObject callbackObject, String logForScreen, Wearer wearer, String txtCustomerReference, long id, long id2, ReasonCode reasonCode, int deliverFrom, boolean flag, boolean flag2, boolean allowPhasedDelivery, ReasonCode reasonCodeFreeOfCharge, boolean makeReservation, String remark, int startRent, long id3, ArrayList<?> wearerInventories, long stockRoomID, boolean workOrderExpress, long priorityID, long workOrderReferenceID, long businessUnitID, String opportunity, long id4, boolean createWoPerInventoryLine) throws ServerArchipelException {
		// id2 is taken as the requested day number; the wearer's given lines, or all its
		// employments when the list is null, go through generateForWearer, and its work orders are
		// returned.
		return generateForWearer(wearer, txtCustomerReference, id2, reasonCode, remark, wearerInventories, stockRoomID, priorityID, workOrderReferenceID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void generateMountingOrders(CallbackObject callbackObject, ArrayList consumptionPoints, Customer selectedCustomer) throws ServerArchipelException {
		// per selected standard delivery a mounting order (work order of origin 10, new) of the customer
		// for its distribution point: a line per rental quantity adjustment to be mounted of the
		// delivery's product list lines that is on no mounting order yet (the quantity, the quantity of
		// the first delivery, the reason code and the grade, else the default grade), needed on the earliest desired
		// mounting date; the adjustments then belong to the order
		ProxyCallbackProgressListener pl = new ProxyCallbackProgressListener(callbackObject);
		// The bar counts standard deliveries, one unit per selected delivery.
		pl.startProcess();
		pl.setNoOfUnitsBar(consumptionPoints.size());
		try {
			for (Object o : consumptionPoints) {
				// Each selection only contributes its ID, taken as a standard delivery ID.
				long sdID = ((PersistentObject) o).getID();
				// 0 when the standard delivery has no distribution point; the rows query then runs
				// with 0.
				long dpID = SqlHelper.queryLong(0, "select DISTRIBUTIONPOINT_ID from STANDARDDELIVERY where STANDARDDELIVERY_ID = ?", sdID);
				// Each row: 0 adjustment ID, 1 product, 2 size, 3 finishing method, 4 quantity, 5
				// first-delivery quantity, 6 desired mounting date, 7 grade, falling back to the
				// smallest default grade ID, 8 reason code.
				List<Object[]> rows = SqlHelper.rows("select RQA.RENTALQTYADJUSTMENT_ID, PLPD.PRODUCT_ID, PLPD.SIZEDEFINITION_ID, PLPD.FINISHINGMETHOD_ID,"
						+ " NVL(RQA.QUANTITY, 0), NVL(RQA.QUANTITYFIRSTDELIVERY, 0), RQA.DESIREDMOUNTINGDATE, NVL(RQA.QUALITYGRADE_ID, (select min(QUALITYGRADE_ID)"
						+ " from QUALITYGRADE where DEFAULTQUALITYGRADE = 'Y')), RQA.REASONCODE_ID from RENTALQTYADJUSTMENT RQA, PRODUCTLISTPERDISTRIBPOINT PLPD"
						+ " where PLPD.DISTRIBUTIONPOINT_ID = ? and RQA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID and RQA.TOBEMOUNTED = 'Y'"
						+ " and RQA.MOUNTINGORDER_ID is null and exists (select 1 from STANDARDDELIVERYLINE SDL where SDL.STANDARDDELIVERY_ID = ?"
						+ " and SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID) order by RQA.RENTALQTYADJUSTMENT_ID", dpID, sdID);
				// The bar advances for every delivery, also for those skipped because nothing is
				// left to mount.
				pl.incrementBar();
				if (rows.isEmpty())
					continue;
				WorkOrder wo = new WorkOrder();
				wo.setOrigin(10);
				wo.setCustomer(selectedCustomer);
				// The order starts in status code 10 of the "WO" statuses, looked up for the
				// session's locale.
				wo.setStatus(new Status(AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale())));
				wo.setBusinessUnit(getSession().getCurrentBusinessUnit());
				wo.setInvoiceBusinessUnit(getSession().getCurrentBusinessUnit());
				// dpID is passed as the value to use when no link is found, so the distribution
				// point's own ID then stands in as the link.
				long linkID = SqlHelper.queryLong(dpID, "select min(DISTRIBUTIONPOINT_LINK_ID) from DISTRIBUTIONPOINT_LINK where DISTRIBUTIONPOINT_ID = ?", dpID);
				wo.setDistributionPoint(new DistributionPoint(linkID));
				// The request date is the server's current time; the needed date is filled from
				// the rows below.
				wo.setRequestDate(new Date(System.currentTimeMillis()));
				ArrayList<WorkOrderLine> lines = new ArrayList<WorkOrderLine>();
				for (Object[] r : rows) {
					WorkOrderLine line = new WorkOrderLine();
					line.setProduct(new Product(((Number) r[1]).longValue()));
					line.setSizeDefinition(new SizeDefinition(((Number) r[2]).longValue()));
					// A NULL finishing method or grade leaves the line's value null rather than
					// failing on the cast.
					line.setFinishingMethod(r[3] == null ? null : new FinishingMethod(((Number) r[3]).longValue()));
					line.setQuantityOrdered(((Number) r[4]).intValue());
					line.setQtyFirstDelivery(((Number) r[5]).intValue());
					line.setRequestedGrade(r[7] == null ? null : new QualityGrade(((Number) r[7]).longValue()));
					line.setReasonCode(r[8] == null ? null : new ReasonCode(((Number) r[8]).longValue()));
					line.setToBeMounted(true);
					line.setRentalQuantityAdjustment(new obvatia.bl.customer.RentalQuantityAdjustment(((Number) r[0]).longValue()));
					// 'I' marks each line as new, so it is inserted with the order by
					// pdWorkOrder.create.
					line.setDbFlag('I');
					lines.add(line);
					Date desired = r[6] == null ? null : new Date(((java.util.Date) r[6]).getTime());
					// Keeps the earliest desired date over the rows: 1 May and 20 April give 20
					// April; rows without a date do not change it, and with none the needed date
					// stays null.
					if (desired != null && (wo.getNeededDate() == null || desired.before(wo.getNeededDate())))
						wo.setNeededDate(desired);
				}
				wo.setAllWorkOrderLines(lines);
				// The order and its lines are created before the adjustments point at it, so
				// MOUNTINGORDER_ID gets the new order's ID and these adjustments are not picked up
				// again next time.
				long woID = pdWorkOrder.create(wo);
				for (Object[] r : rows)
					SqlHelper.execute("update RENTALQTYADJUSTMENT set MOUNTINGORDER_ID = ? where RENTALQTYADJUSTMENT_ID = ?", woID, r[0]);
				// The progress message shows the work order number as wo holds it after create.
				pl.setMessage(String.valueOf(wo.getWorkOrderNumber()));
			}
		} finally {
			// endProcess receives the session here, unlike in closeGarmentBatch.
			pl.endProcess(getSession());
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void generatePOForPickedOrders(CallbackObject callbackObject, ArrayList workOrders, String callingDlg) throws ServerArchipelException {
		Main.getBean(GeneratePOForAmeripride.class).generatePOForPickedOrders(callbackObject, workOrders, callingDlg);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void generatePurchaseRequests(CallbackObject callbackObject, StockRoom stockRoom, boolean isQtyBasedOnMinStock, boolean isQtyBasedOnDirectWO, long id, long id2, long id3, String referenceNumber, long id4, Supplier supplier, ArrayList productGroups, int productCategory, Object objectAccordingToProductCategory, boolean isWearerIndividualWO, boolean isSalesWO, boolean isPoolWO, CustomerRanking customerRanking, int purchaseType, boolean useProductConsumptionRanking, boolean isReservationsOnly) throws ServerArchipelException {
		// the stock room's purchase requests are made again: per grade of each item it stocks (of the
		// supplier, the product groups and the product chosen) what must be bought so that the work
		// orders reserved on it can be delivered (isQtyBasedOnDirectWO: those of the customer, the
		// work order numbers, the reference, needed from the date, and of the kinds chosen) and the
		// free stock reaches the minimum (isQtyBasedOnMinStock); what is ordered already counts,
		// unless the reservations alone count (isReservationsOnly)
		ProxyCallbackProgressListener pl = new ProxyCallbackProgressListener(callbackObject);
		pl.startProcess();
		try {
			long stockRoomID = stockRoom.getID();
			// Earlier requests of the stock room are cleared first, the work order lines' links to
			// them before the rows themselves, so each run starts from nothing.
			pdWorkOrderLine.clearPurchaseRequestInfo(stockRoomID);
			SqlHelper.execute("delete from PURCHASEREQUEST where STOCKROOM_ID = ?", stockRoomID);
			long supplierID = supplier == null ? 0 : supplier.getID();
			// The product filter applies only for product category 2 with a persistent object
			// given; otherwise 0 switches it off.
			long productID = productCategory == 2 && objectAccordingToProductCategory instanceof PersistentObject
					? ((PersistentObject) objectAccordingToProductCategory).getID() : 0;
			// Bind values in query order: the stock room, the supplier twice and the product twice
			// for the "? <= 0 or ..." tests, then one per product group.
			ArrayList<Object> values = new ArrayList<Object>(java.util.Arrays.asList(stockRoomID, supplierID, supplierID, productID, productID));
			StringBuilder groups = new StringBuilder();
			if (productGroups != null)
				for (Object group : productGroups) {
					// Builds "?, ?, ?" for three groups, so each group ID is bound rather than
					// written into the SQL; with no groups the IN clause is left out.
					groups.append(groups.length() == 0 ? "?" : ", ?");
					values.add(Long.valueOf(((PersistentObject) group).getID()));
				}
			// Columns: 0 reservation-per-grade ID, 1 product, 2 size, 3 grade, 4 customer, 5
			// default supplier, 6 minimum new quantity, 7 reserved, 8 ordered, 9 stock on hand,
			// each quantity summed over unique and non-unique with NULL as 0.
			List<Object[]> items = SqlHelper.rows("select SRPG.STOCKRESERVATIONPERGRADE_ID, SDI.PRODUCT_ID, SDI.SIZEDEFINITION_ID, SRPG.QUALITYGRADE_ID,"
					+ " SDI.CUSTOMER_ID, SDI.DEFAULTSUPPLIER_ID, NVL(SDI.MINQTYNEW, 0), NVL(SRPG.QTYNONUNIQUERESERVED, 0) + NVL(SRPG.QTYUNIQUERESERVED, 0)"
					+ " + NVL(SRPG.QTYUNIQUEWIITHMODIFRESERVED, 0), NVL(SRPG.QTYNONUNIQUEORDERED, 0) + NVL(SRPG.QTYUNIQUEORDERED, 0), (select"
					+ " NVL(sum(NVL(SQ.QTYUNIQUE, 0) + NVL(SQ.QTYUNIQUEWITHMODIFICATIONS, 0) + NVL(SQ.QTYNONUNIQUE, 0)), 0) from STOCKQUANTITY SQ"
					+ " where SQ.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID) from STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRPG,"
					+ " PRODUCT P where SDI.STOCKROOM_ID = ? and SRPG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID and P.PRODUCT_ID = SDI.PRODUCT_ID"
					+ " and (? <= 0 or SDI.DEFAULTSUPPLIER_ID = ?) and (? <= 0 or SDI.PRODUCT_ID = ?)" + (groups.length() == 0 ? ""
							: " and P.PRODUCTGROUP_ID in (" + groups + ")") + " order by P.CODE, SDI.SIZEDEFINITION_ID, SRPG.QUALITYGRADE_ID", values.toArray());
			pl.setNoOfUnitsBar(items.size());
			// No kind chosen means every kind counts, through the "? = 1" first alternative of the
			// reservation query.
			boolean anyKind = !isWearerIndividualWO && !isSalesWO && !isPoolWO;
			String reference = referenceNumber == null ? "" : referenceNumber.trim();
			for (Object[] r : items) {
				pl.incrementBar();
				long srpgID = ((Number) r[0]).longValue();
				long stock = ((Number) r[9]).longValue();
				// With isReservationsOnly the ordered quantity counts as 0 in both formulas below.
				long ordered = isReservationsOnly ? 0 : ((Number) r[8]).longValue();
				long reserved = ((Number) r[7]).longValue();
				long directIssue = 0;
				if (isQtyBasedOnDirectWO) {
					// Replaces the reserved quantity with the sum over open work orders (status
					// below 30) that pass the filters; a filter whose value is 0 or empty is
					// switched off by its "? <= 0" or "? = 0" guard, and id4 is taken as
					// milliseconds for the needed-date test.
					reserved = SqlHelper.queryLong(0, "select NVL(sum(WOLR.QUANTITY), 0) from WORKORDERLINERESERVATION WOLR, WORKORDERLINE WOL, WORKORDER WO,"
							+ " STATUS S where WOLR.STOCKRESERVATIONPERGRADE_ID = ? and WOL.WORKORDERLINE_ID = WOLR.WORKORDERLINE_ID and WO.WORKORDER_ID = WOL.WORKORDER_ID"
							+ " and S.STATUS_ID = WO.STATUS_ID and S.CODE < '30' and (? <= 0 or WO.CUSTOMER_LINK_ID in (select CUSTOMER_LINK_ID from CUSTOMER_LINK"
							+ " where CUSTOMER_ID = ?)) and (? <= 0 or WO.WORKORDERNUMBER >= ?) and (? <= 0 or WO.WORKORDERNUMBER <= ?) and (? = 0"
							+ " or WO.REFERENCENUMBER = ?) and (? = 0 or WO.NEEDEDDATE >= ?) and (? = 1 or (? = 1 and WO.WEAREREMPLOYMENT_LINK_ID is not null)"
							+ " or (? = 1 and WOL.SALESITEM = 'Y') or (? = 1 and WO.WEAREREMPLOYMENT_LINK_ID is null))", srpgID, id, id, id2, id2, id3, id3,
							reference.isEmpty() ? 0 : 1, reference, id4 > 0 ? 1 : 0, new Date(Math.max(id4, 0)), anyKind ? 1 : 0,
							isWearerIndividualWO ? 1 : 0, isSalesWO ? 1 : 0, isPoolWO ? 1 : 0);
					// Example: reserved 10, stock 3, ordered 4 gives 3 to buy for direct issue;
					// reserved 5 with stock 8 gives 0, never a negative quantity.
					directIssue = Math.max(0, reserved - stock - ordered);
				}
				// Tops free stock up to the minimum: minimum 20, stock 12, reserved 5, ordered 4
				// gives 20 - 7 - 4 = 9; free stock is at least 0, and reserved is the direct-order
				// sum when isQtyBasedOnDirectWO is set.
				long forStock = isQtyBasedOnMinStock ? Math.max(0, ((Number) r[6]).longValue() - Math.max(0, stock - reserved) - ordered) : 0;
				// Nothing to buy for this grade: no request is written.
				if (directIssue + forStock <= 0)
					continue;
				PurchaseRequest pr = new PurchaseRequest(0);
				pr.setStockRoom(stockRoom);
				pr.setProduct(new Product(((Number) r[1]).longValue()));
				pr.setSizeDefinition(new SizeDefinition(((Number) r[2]).longValue()));
				pr.setRequestedGrade(r[3] == null ? null : new QualityGrade(((Number) r[3]).longValue()));
				pr.setCustomer(r[4] == null ? null : new Customer(((Number) r[4]).longValue()));
				pr.setRequestedDirectIssue(directIssue);
				pr.setRequestedStock(forStock);
				// Calculated and ordered quantity both start as the sum; the requested split
				// between direct issue and stock is kept beside them.
				pr.setCalculatedOrder(directIssue + forStock);
				pr.setQuantityOrder(directIssue + forStock);
				// Type 2 when any quantity is for direct issue, otherwise 1.
				pr.setRequestType(directIssue > 0 ? 2 : 1);
				pr.setRequestedDate(new java.sql.Timestamp(System.currentTimeMillis()));
				// The supplier chosen for the run wins over the item's default supplier; with
				// neither, the request is written without supplier, supplier product or price.
				long prSupplierID = supplierID > 0 ? supplierID : r[5] == null ? 0 : ((Number) r[5]).longValue();
				if (prSupplierID > 0) {
					pr.setSupplier(new Supplier(prSupplierID));
					SupplierProduct sp = Main.getBean(PurchaseRequestGenerator.class).getSupplierProduct(prSupplierID, pr.getProduct().getID(),
							pr.getSizeDefinition().getID(), true);
					pr.setSupplierProduct(sp);
					// Without a supplier product or an actual price the purchase price stays
					// unset; otherwise it is rounded to a whole number by Math.round.
					if (sp != null && sp.getActualPrice() != null)
						pr.setPurchasePrice(Math.round(sp.getActualPrice().getPrice()));
				}
				long prID = genericCreate(pr);
				// Only requests with a direct-issue part are linked back to the work order lines
				// of this reservation.
				if (directIssue > 0)
					pdWorkOrderLine.updatePurchaseRequest(srpgID, prID, 0);
			}
		} finally {
			pl.endProcess(getSession());
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public List<WorkOrder> generateWorkOrders(CallbackObject callbackObject, long wearerFunctionID, long productID, String txtCustomerReference, long id, long id2, ReasonCode reasonCode, int deliverFrom, boolean flag, boolean flag2, boolean allowPhasedDelivery, ReasonCode reasonCodeFreeOfCharge, boolean makeReservation, String remark, int startRent, long id3, long stockRoomID, boolean workOrderExpress, long priorityID, long workOrderReferenceID, boolean createWoPerInventoryLine) throws ServerArchipelException {
		List<WorkOrder> result = new ArrayList<WorkOrder>();
		// For each employment of the function, only its lines of the product go on, every product
		// when productID is 0 or less; the -1 argument is passed to the delegate as is.
		for (WearerEmployment we : pdWearerEmployment.getWearerEmploymentsForWearerFunction(wearerFunctionID, -1)) {
			ArrayList lines = new ArrayList();
			for (Object o : pdWearerInventory.loadAll(we.getID()))
				if (productID <= 0 || ((WearerInventory) o).getProduct().getID() == productID)
					lines.add(o);
			// An employment without a matching line generates nothing.
			if (!lines.isEmpty())
				result.addAll(generateForWearer(we.getWearer(), txtCustomerReference, id2, reasonCode, remark, lines, stockRoomID, priorityID, workOrderReferenceID));
		}
		return result;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void generateWorkOrders(CallbackObject callbackObject, String logForScreen, Wearer wearer, String txtCustomerReference, long id, long id2, ReasonCode reasonCode, int deliverFrom, boolean flag, boolean flag2, boolean allowPhasedDelivery, ReasonCode reasonCodeFreeOfCharge, boolean makeReservation, String remark, int startRent, long id3, ArrayList<?> wearerInventories, long stockRoomID, boolean workOrderExpress, long priorityID, long workOrderReferenceID, long businessUnitID, String opportunity, long id4, boolean createWoPerInventoryLine) throws ServerArchipelException {
		generateForWearer(wearer, txtCustomerReference, id2, reasonCode, remark, wearerInventories, stockRoomID, priorityID, workOrderReferenceID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList<WorkOrder> generateWorkOrdersAndRagInBatch(ArrayList<DTOUniqueItemReturnToStock> listUI, ReasonCode rc, RagReason ragReason, ReasonCode rcFree, long orderPriorityID, int deliverFrom, CallbackObject callbackObject) throws ServerArchipelException {
		// Orders are generated first; the items are ragged only after generation returned, and the
		// orders are returned afterwards.
		ArrayList<WorkOrder> workOrders = generateWorkOrdersAndReturnToStockInBatch(listUI, rc, rcFree, orderPriorityID, deliverFrom, callbackObject);
		// the items replaced are ragged with the rag reason of the batch
		Main.getBean(IScanMgr.class).ragUniqueItemInBatch(listUI, ragReason);
		return workOrders;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList<WorkOrder> generateWorkOrdersAndReturnToStockInBatch(ArrayList<DTOUniqueItemReturnToStock> listUI, ReasonCode rc, ReasonCode rcFree, long orderPriorityID, int deliverFrom, CallbackObject callbackObject) throws ServerArchipelException {
		ArrayList<WorkOrder> result = new ArrayList<WorkOrder>();
		ReplacementRenewalProcedure procedure = Main.getBean(ReplacementRenewalProcedure.class);
		// One procedure bean serves every item; each item's orders are appended in list order, and
		// the last argument is null for this entry point.
		for (DTOUniqueItemReturnToStock dto : listUI)
			result.addAll(procedure.generateWOReplForItemReturnToStockInBatch(rc, rcFree, orderPriorityID, deliverFrom, callbackObject, dto, null));
		return result;
	}

	@Override
	public IPOPrice getActualPrice(long customerID, String priceType) throws ServerArchipelException {
		// the price type names the price table; the ID is that of the object the prices belong to
		Date today = new Date(System.currentTimeMillis());
		// Every branch uses the server's current time as today; customerID is the ID of the object
		// the prices belong to.
		if ("LABELLAYOUTPRICE".equals(priceType))
			return pdLabelLayoutPrice.getActualPrice(customerID, today);
		// customerLabelType gives 1, 2, 3 or 5 for the customer label types and 0 otherwise, so >
		// 0 selects this branch; it is computed again for the call.
		if (customerLabelType(priceType) > 0)
			return pdCustomerLabelLayoutPrice.getActualPrice(customerID, today, customerLabelType(priceType));
		if ("CUSTOMERSTOCKCHARGEPRICE".equals(priceType))
			return pdCustomerStockChargePrice.getActualPrice(customerID, today);
		if ("CUSTOMERINSURANCEPRICE".equals(priceType))
			return pdCustomerInsurancePrice.getActualPrice(customerID, today);
		// of a wearer function, of a wearer inventory line and of a standard inventory line
		if ("DEFAULTWEARERPRICE".equals(priceType))
			return pdDefaultWearerPrice.getActualPrice(customerID, today);
		if ("WEARERINVPRICE".equals(priceType))
			return pdWearerInvPrice.getActualPrice(customerID, today);
		if ("DEFAULTWEARERINVPRICE".equals(priceType))
			return pdDefaultWearerInvPrice.getActualPrice(customerID);
		// the customer's preparation charge of no particular reason
		if ("CUSTOMERPREPCHARGE".equals(priceType))
			return Main.getBean(obvatia.dal.customer.IPDCustomerPrepCharge.class).getActualPrice(customerID, today, -1);
		// of the prices by start date, the latest that has started
		IPOPrice actual = null;
		// Other types fall through to getAllPrices, which throws IllegalArgumentException for an
		// unknown one; the list is walked in start date order, so prices from 1 Jan and 1 Mar with
		// today 15 Feb give the 1 Jan price.
		for (Object o : getAllPrices(customerID, priceType))
			if (!((IPOPrice) o).getStartDate().after(today))
				actual = (IPOPrice) o;
		// Null when no price has started yet.
		return actual;
	}

	/**
	 * @return the label type of a customer's label price type: its code (1) and name (2) label, its
	 *         residents' label (3) and their patching (5), as the residential label invoice lines read
	 *         them; 0 for another price type
	 */
	private static int customerLabelType(String priceType) {
		// indexOf gives -1 for any other type, so the result is 0; the entry at index 3 fills
		// position 4, so PATCHING at index 4 yields 5, and CUSTOMERNAMELABELLAYOUTPRICE at index 1
		// yields 2.
		return 1 + java.util.Arrays.asList("CUSTOMERCODELABELLAYOUTPRICE", "CUSTOMERNAMELABELLAYOUTPRICE", "CUSTOMERLABELLAYOUTPRICE_PWB", "",
				"CUSTOMERLABELLAYOUTPRICE_PWB_PATCHING").indexOf(priceType);
	}

	/**
	 * @return the prices (ID, start date, price) of the parent in a price table, by start date, each
	 *         a new object of the type linked to the parent
	 */
	private static ArrayList<IPOPrice> datedPrices(Class<? extends IPOPrice> type, String table, String parentColumn, String priceColumn,
			PersistentObject parent) throws ServerArchipelException {
		ArrayList<IPOPrice> prices = new ArrayList<IPOPrice>();
		try {
			// Table and column names are joined into the SQL text, and every caller in this class
			// passes fixed literals for them; only the parent ID is bound, and rows without a
			// start date are left out.
			for (Object[] r : SqlHelper.rows("select " + table + "_ID, STARTDATE, " + priceColumn + " from " + table + " where " + parentColumn
					+ " = ? and STARTDATE is not null order by STARTDATE", parent.getID())) {
				// Needs an accessible no-argument constructor on the price type; any reflection
				// failure becomes an unchecked IllegalStateException.
				IPOPrice price = type.getDeclaredConstructor().newInstance();
				price.setID(((Number) r[0]).longValue());
				price.setStartDate((java.util.Date) r[1]);
				// A NULL price becomes 0 rather than being left out.
				price.setPrice(r[2] == null ? 0 : ((Number) r[2]).doubleValue());
				// Each price points to the same parent object passed in.
				price.setParentPriceObject(parent);
				prices.add(price);
			}
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
		return prices;
	}

	@Override
	public ArrayList getAllBanksForCustomer(long customerID, boolean alsoOccupied, long deliveryPointID) throws ServerArchipelException {
		return pdLocker.getAllBanksForCustomer(customerID, alsoOccupied, deliveryPointID);
	}

	@Override
	public ArrayList getAllBanksForCustomer(long customerID, long wearerID, boolean alsoOccupied, long deliveryPointID, boolean subCustomer) throws ServerArchipelException {
		return pdLocker.getAllBanksForCustomer(customerID, wearerID, alsoOccupied, deliveryPointID, subCustomer);
	}

	@Override
	public ArrayList getAllCharacteristicTemplatesLinesActive(long id, boolean active) throws ServerArchipelException {
		return pdCharacteristicsTemplate.getAllCharacteristicTemplatesLinesActive(id, active);
	}

	@Override
	public Collection getAllDepartmentsWithBudgets(SelectionCriteria conditions) throws ServerArchipelException {
		return genericGetAll(conditions, DepartmentWithBudget.class);
	}

	@Override
	public ArrayList getAllEmblemTemplateLines(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, EmblemTemplateLine.class);
	}

	@Override
	public Collection getAllEmblemTemplates(SelectionCriteria conditions) throws ServerArchipelException {
		return genericGetAll(conditions, EmblemTemplate.class);
	}

	@Override
	public java.util.ArrayList getAllEmblemTemplatesInfo(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, EmblemTemplate.class);
	}

	@Override
	public ArrayList getAllExtStockTransType(Object value) throws ServerArchipelException {
		return genericGetAll(null, ExtStockTransType.class);
	}

	@Override
	public ArrayList<CharacteristicsTemplateLine> getAllFlexFields(SelectionCriteria sc) throws ServerArchipelException {
		return pdCharacteristic.getAllFlexFields(sc);
	}

	@Override
	public ArrayList<Characteristic> getAllFlexFieldsForDialog(String text) throws ServerArchipelException {
		// An unknown dialog code yields ID 0, which is passed to the delegate as is.
		return pdCharacteristic.getAllFlexFieldsForDialog(queryLong("select DIALOG_ID from DIALOGS where CODE = ?", text));
	}

	@Override
	public ArrayList<CharacteristicsTemplate> getAllFlexFieldsPerDialog(String dialogCode) throws ServerArchipelException {
		return pdCharacteristicsTemplate.getAllFlexFieldsPerDialog(dialogCode);
	}

	@Override
	public ArrayList getAllInUseByWorkOrders(long id, boolean selected) throws ServerArchipelException {
		// the work orders that carry the reference number, only those still in progress (status below
		// completed, "30") when selected, each with its status and customer
		ArrayList<WorkOrder> result = loadByIDs(WorkOrder.class, "select WO.WORKORDER_ID from WORKORDER WO, WORKORDERREFERENCENUMBER R, STATUS S"
				+ " where R.WORKORDERREFERENCENUMBER_ID = ? and WO.REFERENCENUMBER = R.REFERENCENUMBER and S.STATUS_ID = WO.STATUS_ID"
				+ " and (? = 0 or S.CODE < '30') order by WO.WORKORDERNUMBER", id, selected ? 1 : 0);
		// Status and customer are replaced by objects loaded with genericLoadInfo; one extra load
		// per order for each of the two.
		for (WorkOrder wo : result) {
			if (wo.getStatus() != null)
				wo.setStatus(genericLoadInfo(wo.getStatus().getID(), Status.class));
			if (wo.getCustomer() != null)
				wo.setCustomer(genericLoadInfo(wo.getCustomer().getID(), Customer.class));
		}
		return result;
	}

	@Override
	public ArrayList getAllInternalSuppliersForSupplyChains(long stockroomID, long stockDefinitionPerItemID, int gradeCategoryDefinition) throws ServerArchipelException {
		return pdSupplier.getAllInternalSuppliersForSupplyChains(stockroomID, stockDefinitionPerItemID, gradeCategoryDefinition);
	}

	@Override
	public java.util.ArrayList getAllInventoriesForInvoiceCategory(long oid) throws ServerArchipelException {
		return pdWearerInventory.getAllInventoriesForInvoiceCategory(oid);
	}

	@Override
	public ArrayList getAllLabelLayoutEngines(long llID) throws ServerArchipelException {
		// the engines of the layout at the session's plant, as its engines table shows them
		long plantID = getSession().getCurrentBusinessUnit().getPlant().getID();
		String sql = "select LABELPRINTENGINE_ID from LABELLAYOUTENGINE where LABELLAYOUT_ID = ? and PLANT_ID = ?";
		// The default engines are read once and matched by ID in the loop, instead of one query
		// per engine.
		ArrayList<Long> defaults = queryIDs(sql + " and DEFAULTLABELLAYOUTENGINE = 'Y'", llID, plantID);
		ArrayList<LabelLayoutEngine> engines = new ArrayList<LabelLayoutEngine>();
		for (Long engineID : queryIDs(sql, llID, plantID)) {
			LabelLayoutEngine lle = new LabelLayoutEngine();
			lle.setPlant(getSession().getCurrentBusinessUnit().getPlant());
			lle.setLabelLayout(new LabelLayout(llID));
			// Each engine is loaded in full, so the list costs one query plus one load per engine.
			lle.setLabelPrintEngine(genericLoad(engineID.longValue(), LabelPrintEngine.class));
			// contains matches the Long IDs by value, so an engine is marked default when its ID
			// is in that list.
			lle.setDefaultLabelLayoutEngine(defaults.contains(engineID));
			engines.add(lle);
		}
		return engines;
	}

	@Override
	public ArrayList<Locker> getAllLockers(SelectionCriteria conditions) throws ServerArchipelException {
		return genericGetAll(conditions, Locker.class);
	}

	@Override
	public ArrayList getAllLockersForBankAndCustomer(long customerID, String bank, boolean alsoOccupied, long deliveryPointID) throws ServerArchipelException {
		return pdLocker.getAllLockersForBankAndCustomer(customerID, bank, alsoOccupied, deliveryPointID);
	}

	@Override
	public ArrayList getAllLockersForBankAndCustomer(long customerID, String bank, long wearerID, boolean alsoOccupied, long deliveryPointID, boolean subCustomer) throws ServerArchipelException {
		return pdLocker.getAllLockersForBankAndCustomer(customerID, bank, wearerID, alsoOccupied, deliveryPointID, subCustomer);
	}

	@Override
	public ArrayList getAllMobileDevicesForEmployee(long empID) throws ServerArchipelException {
		return pdMobileDevice.getAllMobileDevicesForEmployee(empID);
	}

	@Override
	public Collection getAllMountingOrders(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, WorkOrder.class);
	}

	@Override
	public ArrayList getAllNoAutomaticFlags(SelectionCriteria sc, long flagID) throws ServerArchipelException {
		return pdFlag.getAllNoAutomaticFlags(sc, flagID);
	}

	@Override
	public ArrayList getAllOrdersToPrintForRouteStatusControls(ArrayList ids, int number) throws ServerArchipelException {
		// the orders of the origin (6 sales notes, 10 mounting, 11 dismounting orders) linked to the route controls
		ArrayList<Long> orders = new ArrayList<Long>();
		// Returns order IDs as Longs, not WorkOrder objects, grouped per route control in the
		// given order and by work order number within each.
		for (Object routeControlID : ids)
			orders.addAll(queryIDs("select WORKORDER_ID from WORKORDER where ROUTECONTROL_ID = ? and ORIGIN = ? order by WORKORDERNUMBER", routeControlID,
					Integer.valueOf(number)));
		return orders;
	}

	@Override
	public ArrayList getAllPrices(long currentContract, String priceType) throws ServerArchipelException {
		// currentContract is the ID of the object the prices belong to, which the price type
		// decides: a customer, contract part, supplier product or plant.
		if ("LABELLAYOUTPRICE".equals(priceType))
			return pdLabelLayoutPrice.getAllPrices(currentContract);
		if (customerLabelType(priceType) > 0)
			return pdCustomerLabelLayoutPrice.loadAll(currentContract, customerLabelType(priceType));
		if ("CUSTOMERSTOCKCHARGEPRICE".equals(priceType))
			return pdCustomerStockChargePrice.loadAll(currentContract);
		if ("CUSTOMERINSURANCEPRICE".equals(priceType))
			return pdCustomerInsurancePrice.loadAll(currentContract);
		// a customer's preparation charges, restocking fees and locker prices (rent 1, service 2), as its form shows them
		if ("CUSTOMERPREPCHARGE".equals(priceType))
			return Main.getBean(obvatia.dal.customer.IPDCustomerPrepCharge.class).loadAll(currentContract);
		if ("CUSTOMERRESTOCKINGFEEPRICE".equals(priceType))
			return Main.getBean(obvatia.dal.customer.IPDCustomerRestockingFeePrice.class).loadAll(currentContract);
		if ("CUSTOMERLOCKERRENTPRICE".equals(priceType) || "CUSTOMERLOCKERSERVICEPRICE".equals(priceType))
			return Main.getBean(obvatia.dal.customer.IPDCustomerLockerPrice.class).loadAll(currentContract, "CUSTOMERLOCKERRENTPRICE".equals(priceType) ? 1 : 2);
		if ("DEFAULTWEARERPRICE".equals(priceType))
			return pdDefaultWearerPrice.loadAll(currentContract);
		if ("WEARERINVPRICE".equals(priceType))
			return pdWearerInvPrice.loadAll(currentContract);
		if ("DEFAULTWEARERINVPRICE".equals(priceType))
			return pdDefaultWearerInvPrice.loadAll(currentContract);
		// the contract's prices of a wearer function and of a standard inventory line, a supplier
		// product's purchase prices, a plant's statement handling prices
		if ("CONTRACTDEFAULTWEARERPRICE".equals(priceType))
			return datedPrices(DefaultWearerPrice.class, "CONTRACTDEFAULTWEARERPRICE", "CONTRACTWEARERFUNCTION_ID", "PRICE", new obvatia.bl.contract.ContractWearerFunction(currentContract));
		if ("CONTRACTDEFAULTWEARERINVPRICE".equals(priceType))
			return datedPrices(DefaultWearerInvPrice.class, "CONTRACTSTDINVPRICE", "CONTRACTSTDINVENTORY_ID", "PRICE", new obvatia.bl.contract.ContractStdInventory(currentContract));
		if ("SUPPLIERPRODUCTPRICE".equals(priceType))
			return datedPrices(obvatia.bl.product.SupplierProductPrice.class, "SUPPLIERPRODUCTPRICE", "SUPPLIERPRODUCT_ID", "PURCHASEPRICE", new SupplierProduct(currentContract));
		if ("PLANTSTMTHANDLINGPRICE".equals(priceType))
			return datedPrices(obvatia.bl.plant.PlantStmtHandlingPrice.class, "PLANTSTMTHANDLINGPRICE", "PLANT_ID", "PRICE", new obvatia.bl.plant.Plant(currentContract));
		// a contract's prices of its name label layout and of its general preparation charge
		if ("CONTRACTNAMELABELLAYOUTPRICE".equals(priceType) || "CONTRACTPRICEGENERALPREPCHARGE".equals(priceType))
			return Main.getBean(obvatia.dal.contract.IPDContractPrice.class).loadAll(currentContract,
					"CONTRACTNAMELABELLAYOUTPRICE".equals(priceType) ? obvatia.bl.contract.ContractPrice.NAMELABELLAYOUT : obvatia.bl.contract.ContractPrice.GENERALPREPCHARGE);
		// Any other price type is an unchecked IllegalArgumentException, not a
		// ServerArchipelException.
		throw new IllegalArgumentException("getAllPrices: no price type " + priceType);
	}

	@Override
	public ArrayList getAllProductSortGroup(Object value) throws ServerArchipelException {
		return genericGetAll(null, ProductSortGroup.class);
	}

	@Override
	public Collection getAllProductSortGroupPerPlants(SelectionCriteria conditions) throws ServerArchipelException {
		return genericGetAll(conditions, ProductSortGroupPerPlant.class);
	}

	@Override
	public List<PurchaseRequisition> getAllPurchaseRequisitionsForLinkToReplenishmentPO(SelectionCriteria conditions) throws ServerArchipelException {
		return pdPurchaseRequisition.getAllPurchaseRequisitionsForLinkToReplenishmentPO(conditions);
	}

	@Override
	public ArrayList getAllRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, long id) throws ServerArchipelException {
		// id is the date from which the client shows the history (0: all), of every distribution point
		return pdSQItemInCirculation.getAllRealQtyInCirculationPerPLPC(plpc, toDate(id), null, -1);
	}

	@Override
	public ArrayList getAllReasonCodesForEasyCare(String dialogCode, boolean garmentReason, long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		// the dialog's garment (or linen) reasons, when the customer's product list line of the product,
		// size and finishing method is an easy care one (has an easy care price); none otherwise
		if (SqlHelper.queryLong(0, "select count(*) from PRODUCTLISTPERCUSTOMER PLPC, CUSTOMEREASYCAREPRICE ECP where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ?"
				+ " and PLPC.SIZEDEFINITION_ID = ? and (? < 1 or PLPC.FINISHINGMETHOD_ID = ?) and ECP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID",
				customerID, productID, sizeID, finishingMethodID, finishingMethodID) == 0)
			return new ArrayList();
		// The easy care test above ignores the finishing method when it is below 1; an empty list
		// comes back when no such line has an easy care price.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition(garmentReason ? "garmentReason" : "linenReason", 1, "Y", 9);
		// Without a dialog code the reasons are not filtered by dialog.
		if (dialogCode != null)
			sc.addCondition("filterForDialog", 1, dialogCode, 9);
		return genericGetAll(sc, ReasonCode.class);
	}

	@Override
	public ArrayList getAllSelectableFlagsForDialog(short number, String text, boolean flag, boolean flag2) throws ServerArchipelException {
		// Wraps the single dialog code in a list so that one delegate method serves both
		// overloads.
		ArrayList dialogs = new ArrayList();
		dialogs.add(text);
		return pdFlag.getAllSelectableFlagsForDialog(number, dialogs, flag, flag2);
	}

	@Override
	public ArrayList getAllSelectableFlagsForDialog(short number, ArrayList formNames, boolean selectable, boolean flag) throws ServerArchipelException {
		return pdFlag.getAllSelectableFlagsForDialog(number, formNames, selectable, flag);
	}

	@Override
	public ArrayList getAllTreatmentsAndCharacteristicsForTreatmentScan(String treatmentTypeIDs, boolean flag) throws ServerArchipelException {
		return pdCharacteristic.getAllTreatmentsAndCharacteristicsForTreatmentScan(treatmentTypeIDs, Boolean.valueOf(flag));
	}

	@Override
	public ArrayList getAllUnimatWearersPerCustomer(long customerID) throws ServerArchipelException {
		// the wearers that hold the mats of the customer's wearer functions (their pool dummies)
		return loadByIDs(Wearer.class, "select distinct W.WEARER_ID, W.WEARERNUMBER from WEARER W, WEARERFUNCTION WF where WF.CUSTOMER_ID = ?"
				+ " and W.WEARER_ID = WF.DUMMYFORPOOLWEARER_ID order by W.WEARERNUMBER", customerID);
	}

	@Override
	public ArrayList getAllWearerEmployments(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, WearerEmployment.class);
	}

	@Override
	public ArrayList getAllWearerEmploymentsForSearchField(Object value, SelectionCriteria sc) throws ServerArchipelException {
		// the value typed: the wearer's number
		if (value instanceof Number || value instanceof String && !((String) value).trim().isEmpty()) {
			// The caller's criteria are copied before the condition is added, so the object passed
			// in is not changed.
			sc = sc == null ? new SelectionCriteria() : sc.makeCopy();
			// Long.valueOf throws NumberFormatException for text that is not a whole number, e.g.
			// "12a"; blank text and other values add no wearer-number filter.
			sc.addCondition("wearerNumber", 1, Long.valueOf(value.toString().trim()), 9);
		}
		return withWearers(genericGetAll(sc, WearerEmployment.class));
	}

	/** @return the employments, each with its wearer's number and names, which the search field shows */
	private ArrayList<WearerEmployment> withWearers(ArrayList<WearerEmployment> employments) throws ServerArchipelException {
		// One info load per employment that has a wearer; employments without one are returned as
		// they are.
		for (WearerEmployment we : employments)
			if (we.getWearer() != null)
				we.setWearer(genericLoadInfo(we.getWearer().getID(), Wearer.class));
		return employments;
	}

	@Override
	public ArrayList getAllWearerFunctionsShort(Object value) throws ServerArchipelException {
		return pdWearerFunction.getShortCollection(null);
	}

	@Override
	public Wearer getAllWearerInfo(long selectedWearerId) throws ServerArchipelException {
		Wearer wearer = new Wearer(selectedWearerId);
		pdWearer.loadAllWearerInfo(wearer);
		return wearer;
	}

	@Override
	public ArrayList getAllWearerInventorys(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, WearerInventory.class);
	}

	@Override
	public ArrayList getAllWearersPerCustomer(long customerID, Boolean active) throws ServerArchipelException {
		// Null active lists every wearer of the customer.
		if (active == null)
			return loadByIDs(Wearer.class, "select WEARER_ID from WEARER where CUSTOMER_ID = ? order by WEARERNUMBER", customerID);
		// Active means no inactive date or one after the database's current time; TRUE binds 1 and
		// FALSE binds 0 against the case expression.
		return loadByIDs(Wearer.class, "select WEARER_ID from WEARER where CUSTOMER_ID = ? and (case when DATEINACTIVE is null or DATEINACTIVE > SYSDATE then 1 else 0 end) = ? order by WEARERNUMBER",
				customerID, active.booleanValue() ? 1 : 0);
	}

	@Override
	public ArrayList<WorkOrderLine> getAllWorkOrderLinesWithWOInfo(SelectionCriteria sc) throws ServerArchipelException {
		return pdWorkOrderLine.getCollectionWithWOInfo(sc);
	}

	@Override
	public List getAllWorkOrderReferenceNumbers(SelectionCriteria conditions) throws ServerArchipelException {
		return genericGetAll(conditions, WorkOrderReferenceNumber.class);
	}

	@Override
	public ArrayList getAllWorkOrderReferenceNumbersForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, WorkOrderReferenceNumber.class);
	}

	@Override
	public ArrayList getAllWorkOrders(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, WorkOrder.class);
	}

	@Override
	public ArrayList getAllWorkOrdersForSearchField(CallbackObject pl, SelectionCriteria sc, ArrayList possibleStatusCodes, ArrayList arrayList, int filterForGarments) throws ServerArchipelException {
		return pdWorkOrder.getWorkOrdersForSearchField(null, sc, possibleStatusCodes, arrayList, filterForGarments);
	}

	@Override
	public Collection getAllWorkordersForMaintainSalesNotes(SelectionCriteria conditions) throws ServerArchipelException {
		return pdWorkOrder.getWorkOrdersForMaintainSalesNotes(conditions);
	}

	@Override
	public ArrayList getAllYearsWeeksForSQType(int sqType) throws ServerArchipelException {
		return pdStatusQuoHeader.getAllYearsWeeksForSQType(sqType);
	}

	@Override
	public Flag getAutomaticFlag(int number) throws ServerArchipelException {
		return Main.getBean(GenericScanProcedures.class).getAutomaticFlag(number);
	}

	@Override
	public ArrayList getAvailableEmblemPlacementImage(long emblemTemplateID, long emblemTemplateLineID) throws ServerArchipelException {
		// the placement pictures (image type 2) that no other line of the emblem template uses
		return loadByIDs(Image.class, "select IMAGE_ID from IMAGE where IMAGETYPE = 2 and IMAGE_ID not in (select PLACEMENTIMAGE_ID from EMBLEMTEMPLATELINE"
				+ " where EMBLEMTEMPLATE_ID = ? and EMBLEMTEMPLATELINE_ID <> ? and PLACEMENTIMAGE_ID is not null) order by CODE", emblemTemplateID,
				emblemTemplateLineID);
	}

	@Override
	public Collection getBOExecutionWOLCollectionForExternalSupplier(SelectionCriteria conditions) throws ServerArchipelException {
		return pdBackOrderExecutionWOL.getBOExecutionWOLCollectionForExternalSupplier(conditions);
	}

	@Override
	public Collection getBOExecutionWOLCollectionForInternalSupplier(SelectionCriteria conditions) throws ServerArchipelException {
		return pdBackOrderExecutionWOL.getBOExecutionWOLCollectionForInternalSupplier(conditions);
	}

	@Override
	public Collection getBOExecutionWOLECollectionForExternalSupplier(SelectionCriteria conditions) throws ServerArchipelException {
		return pdBackOrderExecutionWOLE.getBOExecutionWOLECollectionForExternalSupplier(conditions);
	}

	@Override
	public Collection getBOExecutionWOLECollectionForInternalSupplier(SelectionCriteria conditions) throws ServerArchipelException {
		return pdBackOrderExecutionWOLE.getBOExecutionWOLECollectionForInternalSupplier(conditions);
	}

	@Override
	public int getBackOrderExecutionProcessingLevelForWO(long woID) throws ServerArchipelException {
		BackOrderProcessing backOrders = Main.getBean(BackOrderProcessing.class);
		int level = 0;
		// Every line of the order is checked, one call per line.
		for (Long wolID : queryIDs("select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?", woID)) {
			int wolLevel = backOrders.getBackOrderExecutionProcessingLevelForWorkOrderLine(wolID.longValue());
			// Keeps the lowest non-zero level over the lines: levels 0, 3, 2 give 2; all 0 gives
			// 0.
			if (wolLevel != 0 && (level == 0 || wolLevel < level))
				level = wolLevel;
		}
		return level;
	}

	@Override
	public int getBackOrderExecutionProcessingLevelForWorkOrderLineEmbl(WorkOrderLineEmblem line) throws ServerArchipelException {
		return Main.getBean(BackOrderProcessing.class).getBackOrderExecutionProcessingLevelForWorkOrderLineEmbl(line.getID());
	}

	@Override
	public long getBackOrderQtyForWOL(long lineID) throws ServerArchipelException {
		return pdWorkOrderLine.getBackOrderQtyForWOL(lineID);
	}

	@Override
	public long getBackOrderQtyForWOLE(long emblemID) throws ServerArchipelException {
		return pdWorkOrderLineEmblem.getBackOrderQtyForWOLE(emblemID);
	}

	@Override
	public Collection getBoxesInGarmentBatch(long garmentBatchID) throws ServerArchipelException {
		// The boxes of the batch in box number order, each loaded in full.
		return loadByIDs(GarmentBatchSort.class, "select GARMENTBATCHSORT_ID from GARMENTBATCHSORT where GARMENTBATCH_ID = ? order by BOXNUMBER", garmentBatchID);
	}

	@Override
	public ArrayList<WearerInvoiceCategory> getCollectionForCombo(long customerId, long productID) throws ServerArchipelException {
		// the customer's wearer invoice categories, each marked when it is linked to the product
		ArrayList<WearerInvoiceCategory> result = new ArrayList<WearerInvoiceCategory>();
		// One row per category of the customer; the subquery counts its links to the product.
		for (Object[] r : SqlHelper.rows("select C.WEARERINVOICECATEGORY_ID, C.CODE, C.DESCRIPTION, (select count(*) from WEARERINVOICECATEGORYPRODUCT P"
				+ " where P.WEARERINVOICECATEGORY_ID = C.WEARERINVOICECATEGORY_ID and P.PRODUCT_ID = ?) from WEARERINVOICECATEGORY C where C.CUSTOMER_ID = ?"
				+ " order by C.CODE", productID, customerId)) {
			WearerInvoiceCategory c = new WearerInvoiceCategory();
			c.setID(((Number) r[0]).longValue());
			c.setCode((String) r[1]);
			c.setDescription((String) r[2]);
			c.setCustomer(new Customer(customerId));
			// Marked as linked when the subquery counted at least one link.
			c.setExistsInWICP(((Number) r[3]).longValue() > 0);
			result.add(c);
		}
		return result;
	}

	@Override
	public ProductListPerCustomer getConvertedPLPCForWIReplacement(WearerInventory wi) throws ServerArchipelException {
		// the line is phased out: the customer's product list line of the product, size and finishing
		// method of the line it is phased into; null when it is not phased out or that is not on the list
		long id = SqlHelper.queryLong(0, "select min(PLPC.PRODUCTLISTPERCUSTOMER_ID) from PHASEOUTWEARERINVENTORY PO, WEARERINVENTORY WI, WEAREREMPLOYMENT WE,"
				+ " WEARER W, PRODUCTLISTPERCUSTOMER PLPC where PO.PHASEOUTWEARERINVENTORY_ID = ? and WI.WEARERINVENTORY_ID = PO.PHASEINWEARERINVENTORY_ID"
				+ " and WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID and W.WEARER_ID = WE.WEARER_ID and PLPC.CUSTOMER_ID = W.CUSTOMER_ID"
				+ " and PLPC.PRODUCT_ID = WI.PRODUCT_ID and PLPC.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID and NVL(PLPC.FINISHINGMETHOD_ID, -1) = NVL(WI.FINISHINGMETHOD_ID, -1)",
				wi.getID());
		// No matching line gives 0, so null is returned rather than an empty object.
		return id <= 0 ? null : genericLoadInfo(id, ProductListPerCustomer.class);
	}

	@Override
	public CustomerGarmentDispenser getCustomerGarmentDispenserNoErrorMessage(long customerID) throws ServerArchipelException {
		CustomerGarmentDispenser cgd = new CustomerGarmentDispenser();
		// The record is keyed by the customer's ID, which becomes its own ID.
		cgd.setID(customerID);
		try {
			PersistenceDelegate.getPersistenceDelegateByPO(CustomerGarmentDispenser.class).load(cgd, false);
		} catch (NoDataFoundException ex) {
			// A missing record returns null instead of passing on NoDataFoundException;
			// loadWithInsertCustomerGarmentDispenser relies on this to know when to create one.
			return null;
		}
		return cgd;
	}

	@Override
	public EmblemTemplate getDefaultEmblemTemplate(long customerID, long prodID, long id) throws ServerArchipelException {
		return (EmblemTemplate) pdWearerInventory.getDefaultEmblemTemplate(customerID, prodID, id);
	}

	@Override
	public long getDefaultNewWearerNumber(long customerID) throws ServerArchipelException {
		return garmentService.getDefaultNewWearerNumber(customerID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList getDialogsForNewReasonCode(long reasonCodeID) throws ServerArchipelException {
		return Main.getBean(IPDReasonCodeDialogs.class).getDialogsForNewReasonCode(reasonCodeID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWearer(Wearer wearer, boolean quit, long webUserID, boolean releaseLocker) throws ServerArchipelException {
		garmentService.updateWearer(wearer, quit, false, webUserID, releaseLocker);
	}

	@Override
	public OrderPriority getDefaultPriority(OrderPriority.OrderType orderType, boolean flag) throws ServerArchipelException {
		return pdOrderPriority.getDefaultPriority(orderType, flag);
	}

	@Override
	public ArrayList<DeliveredQtyPerInventory> getDeliveredQuantitiesPerInventoryPerCustomer(long customerID, long id) throws ServerArchipelException {
		return Main.getBean(IPDDeliveredQtyPerInventory.class).getDeliveredQuantitiesPerInventoryPerCustomer(customerID, toDate(id));
	}

	@Override
	public WearerEmployment getDetailWearerEmployment(long wearerEmploymentID) throws ServerArchipelException {
		WearerEmployment we = genericLoad(wearerEmploymentID, WearerEmployment.class);
		// The employment must have a wearer, otherwise getWearer() is null and this throws; the
		// wearer is replaced by its info load.
		we.setWearer(genericLoadInfo(we.getWearer().getID(), Wearer.class));
		return we;
	}

	@Override
	public Collection getDetailsAllLockers(SelectionCriteria conditions) throws ServerArchipelException {
		return genericGetAll(conditions, Locker.class);
	}

	@Override
	public Collection getDetailsSalesHistory(SelectionCriteria conditions) throws ServerArchipelException {
		return Main.getBean(IPDGarmentSalesHistory.class).getDetailsSalesHistory(conditions);
	}

	@Override
	public ArrayList getDetailsWearerEmploymentsForSearchField(SelectionCriteria sc) throws ServerArchipelException {
		return withWearers(genericGetAll(sc, WearerEmployment.class));
	}

	/** flag false: the work orders that the approval's tabs list */
	@Override
	public Collection getDetailsWorkOrders(SelectionCriteria sc, boolean flag, int tabNr) throws ServerArchipelException {
		// flag true loads the work orders by the criteria; tabNr is not used in choosing either
		// branch.
		return flag ? genericGetAll(sc, WorkOrder.class) : pdWorkOrder.getWorkOrdersForApproval(sc);
	}

	@Override
	public EmblemTemplate getEmblemTemplateFromWearerFunctionOrPLPC(long customerID, long productID, long wearerFunctionID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		return pdWearerInventory.getEmblemTemplateFromWearerFunctionOrPLPC(customerID, productID, wearerFunctionID, sizeDefinitionID, finishingMethodID);
	}

	@Override
	public PersistentObject getEmblemTemplateLine(long id) throws ServerArchipelException {
		return genericLoad(id, EmblemTemplateLine.class);
	}

	@Override
	public PersistentObject getExtStockTransType(long id) throws ServerArchipelException {
		return genericLoad(id, ExtStockTransType.class);
	}

	@Override
	public FinishingMethod getFinishingMethodFromWI(long wempID, long productID) throws ServerArchipelException {
		return pdWearerInventory.getFinishingMethodFromWI(wempID, productID);
	}

	@Override
	public ProductListPerCustomer getFirstActiveProductListPerCustomer(long custID, long productID, int number, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		return pdProductListPerCustomer.getFirstActiveProductListPerCustomer(custID, productID, number, sizeDefinitionID, finishingMethodID,
				new Date(System.currentTimeMillis()));
	}

	@Override
	public long getFirstFreeWearerNumber(long customer2ID) throws ServerArchipelException {
		return pdWearer.getFirstFreeWearerNumber(customer2ID);
	}

	@Override
	public WearerEmployment getFirstWearerEmploymentForWearer(long wearerID) throws ServerArchipelException {
		// Lowest sequence number first; queryLong takes the first row, and null is returned when
		// the wearer has no employment.
		long weID = queryLong("select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ? order by SEQUENCENUMBER", wearerID);
		return weID > 0 ? genericLoad(weID, WearerEmployment.class) : null;
	}

	@Override
	public String getFreeTextRepairFlag(long id) throws ServerArchipelException {
		return pdUniqueItemFlag.getFreeTextRepairFlag(id);
	}

	@Override
	public ArrayList getInfoAboutReplacementWO(long woID) throws ServerArchipelException {
		return pdWorkOrder.getInfoAboutReplacementWO(woID);
	}

	@Override
	public int getInformationForBundleSortScan(long id, long id2, long id3, long id4) throws ServerArchipelException {
		// the bundle quantity of the product and size: the customer's own bundle size (customer below 1:
		// none), else the plant's packing amount of the size, else that of the product's size, else the
		// product's
		long plantID = getSession().getCurrentBusinessUnit().getPlant().getID();
		// id is the product, id2 the size, id3 the finishing method (below 1: any) and id4 the
		// customer, as the bindings show; CUSTOMBUNDLESIZE is cast to int for max.
		long q = id4 > 0 ? SqlHelper.queryLong(0, "select max(cast(CUSTOMBUNDLESIZE as int)) from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ?"
				+ " and SIZEDEFINITION_ID = ? and (? < 1 or FINISHINGMETHOD_ID = ?)", id4, id, id2, id3, id3) : 0;
		if (q <= 0)
			q = SqlHelper.queryLong(0, "select max(PACKINGAMOUNT) from PLANTPRODUCTSIZESETTINGS where PLANT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?", plantID,
					id, id2);
		if (q <= 0)
			q = SqlHelper.queryLong(0, "select max(PACKINGAMOUNT) from PRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?", id, id2);
		if (q <= 0)
			q = SqlHelper.queryLong(0, "select PACKINGAMOUNT from PRODUCT where PRODUCT_ID = ?", id);
		// Example: no customer value, plant amount 0, product size amount 6 gives 6; when every
		// level gives 0 the result is 0.
		return (int) q;
	}

	@Override
	public ArrayList<WorkOrder> getInvalidWoForRecalculation(ArrayList<WorkOrder> woList) throws ServerArchipelException {
		return garmentService.getInvalidWoForRecalculation(woList);
	}

	@Override
	public LabelLayout getLabelLayoutForPoolItems() throws ServerArchipelException {
		// Layouts for pool use sorted by DEFAULTLAYOUT descending, then code; the first row wins,
		// and none gives null.
		long id = queryLong("select LABELLAYOUT_ID from LABELLAYOUT where USEDFORPOOL = 'Y' order by DEFAULTLAYOUT desc, CODE");
		return id > 0 ? genericLoad(id, LabelLayout.class) : null;
	}

	@Override
	public LabelLayout getLabelLayoutForReceiveOnStock(long exceptedID) throws ServerArchipelException {
		return pdLabelLayout.getLabelLayoutForReceiveOnStock((int) exceptedID);
	}

	@Override
	public LabelLayout getLabelLayoutForUsedForPool(long exceptedID) throws ServerArchipelException {
		long id = queryLong("select LABELLAYOUT_ID from LABELLAYOUT where USEDFORPOOL = 'Y' and LABELLAYOUT_ID <> ? order by CODE", exceptedID);
		return id > 0 ? genericLoad(id, LabelLayout.class) : null;
	}

	@Override
	public ArrayList getLinesBeforeCancelWorkOrder(String workOrderIDs) throws ServerArchipelException {
		return pdWorkOrder.getLinesBeforeCancelWorkOrder(workOrderIDs);
	}

	@Override
	public ArrayList<WorkOrderLine> getLinesForPushNU(long persistentObjectID, long sthIDNU) throws ServerArchipelException {
		return pdWorkOrderLine.getLinesForPushNU(persistentObjectID, sthIDNU);
	}

	@Override
	public ArrayList<StockTransferLine> getLinesForPushREC(long id, SelectionCriteria sc) throws ServerArchipelException {
		return pdStockTransferLine.getLinesForPushREC(id, sc);
	}

	@Override
	public Locker getLocker(String bankStr, String lockerStr, long customerID, long deliveryPointID) throws ServerArchipelException {
		return (Locker) pdLocker.getLocker(bankStr, lockerStr, customerID, deliveryPointID);
	}

	@Override
	public WearerEmployment getMaxWearerEmployment(long customerID) throws ServerArchipelException {
		// The employment with the highest wearer number, and within it the highest sequence
		// number; null when the customer has none.
		long weID = queryLong("select WE.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT WE, WEARER W where W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ? order by W.WEARERNUMBER desc, WE.SEQUENCENUMBER desc", customerID);
		return weID > 0 ? genericLoad(weID, WearerEmployment.class) : null;
	}

	@Override
	public long getMaxWearerNumber(long customer2ID) throws ServerArchipelException {
		return pdWearer.getMaxWearerNumber(customer2ID);
	}

	@Override
	public WearerEmployment getMinWearerEmployment(long customerID) throws ServerArchipelException {
		// The mirror of getMaxWearerEmployment: lowest wearer number, then lowest sequence number.
		long weID = queryLong("select WE.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT WE, WEARER W where W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ? order by W.WEARERNUMBER, WE.SEQUENCENUMBER", customerID);
		return weID > 0 ? genericLoad(weID, WearerEmployment.class) : null;
	}

	@Override
	public int getNrOfReturnedItems(long wiID) throws ServerArchipelException {
		return pdUniqueItemNonPool.getNrOfReturnedItems(wiID);
	}

	@Override
	public int getNumberOfLinesOnShipmentList(long id) throws ServerArchipelException {
		return pdShipmentList.getNumberOfLinesOnShipmentList(id);
	}

	@Override
	public int getNumberOfLinesOnShipmentListOR(long id) throws ServerArchipelException {
		// Counted directly in the table instead of through a delegate.
		return (int) queryLong("select count(*) from SHIPMENTLISTLINEOR where SHIPMENTLISTOR_ID = ?", id);
	}

	@Override
	public int getNumberOfScans(long garmentBatchID, int number) throws ServerArchipelException {
		// Counts the batch's scans of one scan type.
		return (int) queryLong("select count(*) from GARMENTBATCHSCAN where GARMENTBATCH_ID = ? and SCANTYPE = ?", garmentBatchID, number);
	}

	@Override
	public int getNumberOfSubstitutesForWearerInventory(long wiID) throws ServerArchipelException {
		return pdWearerInventory.getNumberOfSubstitutesForWearerInventory(wiID);
	}

	@Override
	public int getNumberWearerBudgetTransRecords(long weID) throws ServerArchipelException {
		return pdWearerBudgetTransaction.getNumberWearerBudgetTransRecords(weID);
	}

	@Override
	public ArrayList<ProductConversion> getOldPhaseOutProductForStandardInventorys(long customerID, ArrayList stdInv) throws ServerArchipelException {
		return pdProductConversion.getOldPhaseOutProductForStandardInventorys(customerID, stdInv);
	}

	@Override
	public int getOnlyRentOrSalesItemForDepartment(ArrayList wearerEmpIDs) throws ServerArchipelException {
		return pdWearerEmployment.getOnlyRentOrSalesItemForDepartment(wearerEmpIDs);
	}

	@Override
	public OrderPriority getOrderPriorityForOrders(OrderPriority.OrderType orderType, long[] objectIds) throws ServerArchipelException {
		// The table name is chosen from the enum, so only these three names reach the SQL text.
		String table = orderType == OrderPriority.OrderType.PURCHASEORDER ? "PURCHASEORDERHEADER"
				: orderType == OrderPriority.OrderType.PACKINGNOTE ? "PACKINGNOTE" : "WORKORDER";
		// -1 marks that no order has been read yet.
		long priorityID = -1;
		for (long id : objectIds) {
			long orderPriorityID = queryLong("select ORDERPRIORITY_ID from " + table + " where " + table + "_ID = ?", id);
			// Returns null as soon as two orders differ in priority; an order without a priority
			// reads as 0.
			if (priorityID != -1 && priorityID != orderPriorityID)
				return null;
			priorityID = orderPriorityID;
		}
		// When all orders share one priority it is loaded; an empty ID array, or orders that all
		// read 0, give null.
		return priorityID > 0 ? genericLoad(priorityID, OrderPriority.class) : null;
	}

	@Override
	public long getOrderedQty(long productId, long sizeDefinitionId, long srOrBuId, int qgPriority, long uiId) throws ServerArchipelException {
		// as by reservation, in the stock room or the stock rooms that the business unit manages
		return orderedQty(productId, sizeDefinitionId, "(SDI.STOCKROOM_ID = ? or SDI.STOCKROOM_ID in (select STOCKROOM_ID from STOCKROOM where MANAGEDBYBU_ID = ?))",
				qgPriority, uiId, srOrBuId, srOrBuId);
	}

	@Override
	public long getOrderedQtyByReservation(long productId, long sizeDefinitionId, long stockroomId, int qualityGradePriority, long uniqueItemId) throws ServerArchipelException {
		return orderedQty(productId, sizeDefinitionId, "SDI.STOCKROOM_ID = ?", qualityGradePriority, uniqueItemId, stockroomId);
	}

	/**
	 * The quantity ordered (unique and non-unique) on the stock reservations of the product and size for the grades of the priority, in
	 * the stock rooms of the condition, for the customer that the item is related to (or for no customer).
	 */
	private long orderedQty(long productId, long sizeDefinitionId, String stockRooms, int qgPriority, long uiId, Object... stockRoomValues) throws ServerArchipelException {
		// Values are laid out to match the placeholders: product, size, the stock room values,
		// then grade priority and unique item; getOrderedQty passes srOrBuId twice, giving six
		// values.
		Object[] values = new Object[stockRoomValues.length + 4];
		values[0] = productId;
		values[1] = sizeDefinitionId;
		System.arraycopy(stockRoomValues, 0, values, 2, stockRoomValues.length);
		values[values.length - 2] = qgPriority;
		values[values.length - 1] = uiId;
		// An item without a related customer, or an unknown item ID, matches stock definitions
		// without a customer, through NVL(..., -1) on both sides.
		return SqlHelper.queryLong(0, "select sum(NVL(SRG.QTYUNIQUEORDERED, 0) + NVL(SRG.QTYNONUNIQUEORDERED, 0)) from STOCKRESERVATIONPERGRADE SRG,"
				+ " STOCKDEFINITIONPERITEM SDI, QUALITYGRADE QG where SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and SDI.PRODUCT_ID = ?"
				+ " and SDI.SIZEDEFINITION_ID = ? and " + stockRooms + " and QG.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID and QG.PRIORITY = ?"
				+ " and NVL(SDI.CUSTOMER_ID, -1) = NVL((select RELATEDCUSTOMER_ID from UNIQUEITEM where UNIQUEITEM_ID = ?), -1)", values);
	}

	@Override
	public HashMap getOrderedQtyForWearerInventory(ArrayList wearerInventories) throws ServerArchipelException {
		return pdWearerInventory.getOrderedQtyForWearerInventory(wearerInventories);
	}

	@Override
	public ArrayList getOutstandingWO(long wearerEmploymentID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		return pdWorkOrder.existsNotCompletedWorkOrders(wearerEmploymentID, productID, sizeDefinitionID, finishingMethodID);
	}

	@Override
	public long getParentWOID(long id) throws ServerArchipelException {
		return pdWorkOrderLine.getParentWOID(id);
	}

	@Override
	public ArrayList getPickListsForWorkOrder(long woID) throws ServerArchipelException {
		return loadByIDs(PickList.class, "select distinct PL.PICKLIST_ID from PICKLIST PL, PICKLISTLINE PLL, PICKLISTLINEORIGIN PLO, WORKORDERLINE WOL "
				+ "where PLL.PICKLIST_ID = PL.PICKLIST_ID and PLO.PICKLISTLINE_ID = PLL.PICKLISTLINE_ID and PLO.BASELINETABLE = 'WORKORDERLINE' "
				+ "and PLO.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID and WOL.WORKORDER_ID = ?", woID);
	}

	@Override
	public ArrayList getPickListsForWorkOrders(ArrayList woList) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		for (Object o : woList) {
			// Entries may be WorkOrder objects or numeric IDs; anything else throws
			// ClassCastException.
			long woID = o instanceof WorkOrder ? ((WorkOrder) o).getID() : ((Number) o).longValue();
			// contains drops pick lists shared by several orders, relying on PickList's equals,
			// and keeps the first-seen order.
			for (Object pl : getPickListsForWorkOrder(woID))
				if (!result.contains(pl))
					result.add(pl);
		}
		return result;
	}

	@Override
	public OrderPriority getPriorityForPurchaseOrderCategory(int purchaseCategory) throws ServerArchipelException {
		return pdOrderPriority.getDefaultPriorityForPurchaseOrderCategory(purchaseCategory);
	}

	@Override
	public ProductConversion getProductConversionForMoveWearer(long customerID, long productID, int checkDate, boolean checkSource) throws ServerArchipelException {
		return pdProductConversion.getProductConversionForMoveWearer(customerID, productID, checkDate, checkSource);
	}

	@Override
	public PersistentObject getPurchaseOrderLine(long id) throws ServerArchipelException {
		return genericLoad(id, PurchaseOrderLine.class);
	}

	@Override
	public Collection getPurchaseWorkOrderLines(long polID, boolean flag, boolean flag2, int number, SelectionCriteria sc) throws ServerArchipelException {
		return pdWorkOrderLine.getPurchaseWorkOrderLines(polID, flag, flag2, number, sc);
	}

	@Override
	public Collection getPurchaseWorkOrderLines(long purchaseOrderHeaderID, long workOrderID) throws ServerArchipelException {
		return pdWorkOrderLine.getPurchaseWorkOrderLines(purchaseOrderHeaderID, workOrderID);
	}

	@Override
	public QualityGrade getQualityGradeForHighPriority(boolean isNewItem, boolean isDefectItem) throws ServerArchipelException {
		return pdQualityGrade.getQualityGradeForHighPriority(isNewItem, isDefectItem);
	}

	@Override
	public QualityGrade getQualityGradeForPriority(int priority) throws ServerArchipelException {
		return garmentService.getQualityGradeForPriority(priority);
	}

	@Override
	public long getQuantityFilledForWO(List woIDs) throws ServerArchipelException {
		long filled = 0;
		// One query per entry; each entry is bound as given, and an order without filled lines
		// adds 0.
		for (Object id : woIDs)
			filled += queryLong("select nvl(sum(QUANTITYFILLED), 0) from WORKORDERLINE where WORKORDER_ID = ?", id);
		return filled;
	}

	@Override
	public Collection getScansInGarmentBatch(long garmentBatchID) throws ServerArchipelException {
		return Main.getBean(IPDGarmentBatchScan.class).getScansInGarmentBatch(garmentBatchID);
	}

	@Override
	public ArrayList getShipmentListLinesWithWOExtraInfo(long shipmentListID, int transportUnitNumber) throws ServerArchipelException {
		return pdShipmentListLine.getShipmentListLinesWithWOExtraInfo(shipmentListID, transportUnitNumber);
	}

	@Override
	public ArrayList getShipmentListsDynamic(SelectionCriteria conditions) throws ServerArchipelException {
		return genericDynamicGetAll(conditions, ShipmentList.class);
	}

	@Override
	public ArrayList getShipmentListsORDynamic(SelectionCriteria conditions) throws ServerArchipelException {
		return genericDynamicGetAll(conditions, ShipmentListOR.class);
	}

	@Override
	public Collection getShortWearerEmploymentsForCustomer(long custID, boolean onlyActive, SelectionCriteria conditions) throws ServerArchipelException {
		return getWearerEmployments(custID, onlyActive, conditions);
	}

	@Override
	public Collection getShortWearerInventoryForCustomer(long customerID, boolean onlyActive, SelectionCriteria sc, boolean flag, boolean onlyCirculation, boolean showPrice) throws ServerArchipelException {
		return pdWearerInventory.getShortWearerInventoryForCustomer(customerID, onlyActive, sc, flag, onlyCirculation, showPrice);
	}

	@Override
	public SizeDefinition getSizeFromWI(long wempID, long productID) throws ServerArchipelException {
		return pdWearerInventory.getSizeFromWI(wempID, productID);
	}

	@Override
	public SortBatchContents getSortBatchContentsForOutscan(long id, int number) throws ServerArchipelException {
		return pdSortBatchContents.getSortBatchContentsForOutscan(id, number);
	}

	@Override
	public SortBatchContents getSortBatchContentsForOutscan(long id, int number, long customerID, long wearerConsNumber) throws ServerArchipelException {
		return pdSortBatchContents.getSortBatchContentsForOutscan(id, number, customerID, wearerConsNumber);
	}

	@Override
	public SoundConfiguration getSoundConfigurationForEvent(String eventCode, String text2) throws ServerArchipelException {
		// The delegate picks the configuration for the event code and text; null passes through
		// unchanged.
		SoundConfiguration config = pdSoundConfiguration.getSoundConfigurationForEvent(eventCode, text2);
		// the client plays the sound itself
		if (config != null && config.getSound() != null)
			config.setSound(genericLoad(config.getSound().getID(), Sound.class));
		// When a sound is linked it has been replaced by a full load before returning.
		return config;
	}

	@Override
	public String getStartDateForUniqueItemAutomaticFlag(int number, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Joins the item's flags with the automatic flags by FLAG_ID and filters on the
			// automatic flag number.
			stmt = Transaction.getConnection().prepareStatement("select UIF.STARTDATE from UNIQUEITEMFLAG UIF, AUTOMATICFLAG AF "
					+ "where AF.FLAG_ID = UIF.FLAG_ID and AF.AUTOMATICFLAG_ID = ? and UIF.UNIQUEITEM_ID = ?");
			stmt.setInt(1, number);
			stmt.setLong(2, id);
			rs = stmt.executeQuery();
			// The date is returned as java.sql.Date.toString text in yyyy-mm-dd form; null when
			// the item has no such flag or its start date is empty.
			if (rs.next() && rs.getDate(1) != null)
				return rs.getDate(1).toString();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public long getStdInventoryForReport(long id) throws ServerArchipelException {
		return pdStandardInventory.getStdInventoryForReport(toDate(id));
	}

	@Override
	public float getSumWithoutQualityGrade(long objectID) throws ServerArchipelException {
		return pdQualityGrade.getSumWithoutQualityGrade(objectID);
	}

	@Override
	public Collection getSupplierProductsAndPreffered(SelectionCriteria conditions, StockRoom stockRoom, Customer customer, Product product, SizeDefinition sizeDefinition) throws ServerArchipelException {
		// the supplier products of the product in the size that the stock room buys from suppliers of the
		// chosen type (the conditions' "filterOnSupplierType"); the supplier that the stock room's
		// definition of the item (the customer's, else the general one) prefers comes first
		SelectionCriteria sc = conditions == null ? new SelectionCriteria() : conditions;
		String[] fields = { "selectForStockRoomID", "selectForProductID", "selectForSizeDefinitionID" };
		// The three filters default to the stock room, product and size given; stockRoom, product
		// and sizeDefinition must not be null.
		long[] ids = { stockRoom.getID(), product.getID(), sizeDefinition.getID() };
		// A filter is added only when the caller has not set it; when conditions is given, they
		// are added to that same object, not a copy.
		for (int i = 0; i < fields.length; i++)
			if (sc.getConditionForField(fields[i]) == null)
				sc.addCondition(fields[i], 1, Long.valueOf(ids[i]), 9);
		ArrayList found = pdSupplierProduct.getCollectionForSupplierType(sc);
		ArrayList result = new ArrayList();
		// A null result from the delegate gives an empty list.
		if (found == null)
			return result;
		// nulls last puts the customer's own item definition before the general one; no customer
		// binds 0, so only the general definition matches.
		long preferredID = SqlHelper.queryLong(0, "select DEFAULTSUPPLIER_ID from STOCKDEFINITIONPERITEM where STOCKROOM_ID = ? and PRODUCT_ID = ?"
				+ " and SIZEDEFINITION_ID = ? and DEFAULTSUPPLIER_ID is not null and (CUSTOMER_ID = ? or CUSTOMER_ID is null) order by CUSTOMER_ID nulls last",
				stockRoom.getID(), product.getID(), sizeDefinition.getID(), customer == null ? 0 : customer.getID());
		for (Object o : found) {
			SupplierProduct sp = (SupplierProduct) o;
			// the grid shows the supplier's currency by its code and the preferred supplier with prio 1
			if (sp.getSupplier() != null && sp.getSupplier().getCurrency() != null)
				sp.getSupplier().getCurrency().setCode((String) SqlHelper.value("select CODE from CURRENCY where CURRENCY_ID = ?", sp.getSupplier().getCurrency().getID()));
			if (preferredID > 0 && sp.getSupplier() != null && sp.getSupplier().getID() == preferredID) {
				sp.setPrio(1);
				// The preferred supplier's product goes to the front with prio 1; if it has
				// several products here, the last one processed ends up first.
				result.add(0, sp);
			} else
				result.add(sp);
		}
		return result;
	}

	@Override
	public int getSupplierType(int supplierNumber) throws ServerArchipelException {
		// The supplier number is turned into an ID first; an unknown number gives 0, which the
		// delegate then receives.
		return (int) pdSupplier.getSupplierType(queryLong("select SUPPLIER_ID from SUPPLIER where SUPPLIERNUMBER = ?", supplierNumber));
	}

	@Override
	public long getWearerByNumber(long customer2ID, long wearerNr) throws ServerArchipelException {
		return pdWearer.getWearerByNumber(customer2ID, wearerNr);
	}

	@Override
	public PersistentObject getWearerByWearerEmploymentID(long wearerEmploymentID) throws ServerArchipelException {
		return pdWearer.getWearerByWearerEmploymentID(wearerEmploymentID);
	}

	@Override
	public WearerEmployment getWearerEmployment(long weID) throws ServerArchipelException {
		return genericLoad(weID, WearerEmployment.class);
	}

	@Override
	public Collection getWearerEmployments(long customerID, boolean onlyActive, SelectionCriteria sc) throws ServerArchipelException {
		// The active filter tests the wearer's inactive date against the database clock, not the
		// employment's.
		ArrayList<WearerEmployment> list = loadByIDs(WearerEmployment.class, "select WE.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT WE, WEARER W where W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ? "
				+ (onlyActive ? "and (W.DATEINACTIVE is null or W.DATEINACTIVE > SYSDATE) " : "") + "order by W.WEARERNUMBER, WE.SEQUENCENUMBER", customerID);
		// the table's row shows the wearer's number and names and the department of the employment's distribution point
		for (WearerEmployment we : list) {
			// Each employment is reloaded without its inventory lines and its wearer replaced by
			// an info load, two further round trips per row.
			pdWearerEmployment.loadWithoutWearerInventories(we);
			we.setWearer(genericLoadInfo(we.getWearer().getID(), Wearer.class));
		}
		return list;
	}

	@Override
	public PersistentObject getWearerFunctionForDisplay(long id) throws ServerArchipelException {
		return genericLoad(id, WearerFunction.class);
	}

	@Override
	public WearerFunction getWearerFunctionInventoryAndPrice(long wearerFunctionID) throws ServerArchipelException {
		return genericLoad(wearerFunctionID, WearerFunction.class);
	}

	@Override
	public PersistentObject getWearerInfo(long wearerID) throws ServerArchipelException {
		return genericLoadInfo(wearerID, Wearer.class);
	}

	@Override
	public ArrayList getWearerInventoriesForIssueBagContents(long id) throws ServerArchipelException {
		return pdWearerInventory.getWearerInventoriesForIssueBagContents(id);
	}

	@Override
	public WearerInventory getWearerInventory(long wiID) throws ServerArchipelException {
		return genericLoad(wiID, WearerInventory.class);
	}

	@Override
	public WearerInventory getWearerInventory(long wempID, long productID, long sizeID) throws ServerArchipelException {
		return pdWearerInventory.getWearerInventory(wempID, productID, sizeID);
	}

	@Override
	public WearerInventory getWearerInventoryAndEmployment(long oID) throws ServerArchipelException {
		return pdWearerInventory.getWearerInventoryAndEmployment(oID);
	}

	@Override
	public ArrayList<QualityGrade> getWearerInventoryInfoForDefaultGrade(long wiID) throws ServerArchipelException {
		return pdWearerInventory.getWearerInventoryInfoForDefaultGrade(wiID);
	}

	@Override
	public PersistentObject getWorkOrder(long woID) throws ServerArchipelException {
		return genericLoad(woID, WorkOrder.class);
	}

	@Override
	public WorkOrder getWorkOrderForDismounting(long woID) throws ServerArchipelException {
		return genericLoad(woID, WorkOrder.class);
	}

	@Override
	public PersistentObject getWorkOrderForIssue(long poID) throws ServerArchipelException {
		return genericLoad(poID, WorkOrder.class);
	}

	@Override
	public WorkOrder getWorkOrderForIssue(long workOrderID, long id) throws ServerArchipelException {
		// Forwards with poLinked false, purchase order -1 (any) and receive option 0, per line.
		return getWorkOrderForIssue(workOrderID, false, id, -1, 0);
	}

	/**
	 * The work order with the lines to issue: of the purchase order line (linked to it, or not linked yet and of its
	 * product and size), or of the purchase order; -1: any. Receive option 1 is per work order, 0 per line.
	 */
	@Override
	public WorkOrder getWorkOrderForIssue(long woID, boolean poLinked, long purchaseOrderLineID, long poID, int selectedValue) throws ServerArchipelException {
		WorkOrder wo = genericLoad(woID, WorkOrder.class);
		// The lines of the full load are replaced by those the delegate selects for issue.
		wo.setAllWorkOrderLines(pdWorkOrderLine.loadAllForIssue(woID, purchaseOrderLineID, poID, poLinked, selectedValue));
		return wo;
	}

	@Override
	public WorkOrderLine getWorkOrderLine(long id) throws ServerArchipelException {
		return genericLoad(id, WorkOrderLine.class);
	}

	@Override
	public ArrayList getWorkOrderLineModifications(long workOrderLineID) throws ServerArchipelException {
		return pdWorkOrderLine.loadAllModifications(workOrderLineID);
	}

	@Override
	public List<WorkOrderLine> getWorkOrderLinesAmounts(long wearerEmploymentID) throws ServerArchipelException {
		return pdWorkOrder.getAmountsCollection(wearerEmploymentID);
	}

	@Override
	public Status getWorkOrderStatus(long woID) throws ServerArchipelException {
		// Only the order's info is loaded, then its status is returned.
		return genericLoadInfo(woID, WorkOrder.class).getStatus();
	}

	@Override
	public ArrayList getWorkOrdersForSearchFieldSelection(Object value, SelectionCriteria sc, ArrayList possibleStatusCodes, ArrayList arrayList, int filterForGarments) throws ServerArchipelException {
		return pdWorkOrder.getWorkOrdersForSearchField(value, sc, possibleStatusCodes, arrayList, filterForGarments);
	}

	@Override
	public boolean hasCustomerNotConnectedWearers(long cgdID) throws ServerArchipelException {
		return pdGarmentDispenser.hasCustomerNotConnectedWearers(cgdID);
	}

	@Override
	public boolean hasPlantCompanyConnected(long id) throws ServerArchipelException {
		return pdPurchaseOrderHeader.hasPlantCompanyConnected(id);
	}

	@Override
	public boolean hasPreferedSupplier(PurchaseRequest purchaseRequest) throws ServerArchipelException {
		// A request without a supplier gives false; otherwise the request's product and size must
		// be set.
		return purchaseRequest.getSupplier() != null && Main.getBean(PurchaseRequestGenerator.class).getSupplierProduct(purchaseRequest.getSupplier().getID(),
				purchaseRequest.getProduct().getID(), purchaseRequest.getSizeDefinition().getID(), true) != null;
	}

	@Override
	public boolean hasWearerInventorySubstitutes(long wiID) throws ServerArchipelException {
		return pdWearerInventory.hasWearerInventorySubstitutes(wiID);
	}

	@Override
	public boolean hasWorkOrderQtyFilled(long woID) throws ServerArchipelException {
		// True when any line has a filled quantity above 0; NULL counts as 0.
		return queryLong("select count(*) from WORKORDERLINE where WORKORDER_ID = ? and nvl(QUANTITYFILLED, 0) > 0", woID) > 0;
	}

	@Override
	public boolean hasWorkOrderQytReturned(long woID) throws ServerArchipelException {
		// True when any line has a returned quantity above 0.
		return queryLong("select count(*) from WORKORDERLINE where WORKORDER_ID = ? and nvl(QUANTITYRETURNED, 0) > 0", woID) > 0;
	}

	@Override
	public boolean hasWorkOrderSubstitutes(long woID) throws ServerArchipelException {
		// True when any line has a substitute quantity above 0.
		return queryLong("select count(*) from WORKORDERLINE where WORKORDER_ID = ? and nvl(QUANTITYSUBSTITUTE, 0) > 0", woID) > 0;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void initialUpload(CallbackObject callbackObject, long customerID, String minGDCode, String maxGDCode, long id, long id2, boolean selected, boolean selected2, boolean selected3, int number, boolean selected4, boolean selected5) throws ServerArchipelException {
		// the first upload of a customer's wearers, garments (issued in the days, none: all) and fixed info to
		// the garment dispensers of the code range, in the layout of the interface: 1 LCT, 2 KNG-R,
		// 3 and 4 UNIMAT, 5 ABS standard; the mutations that stand count as sent when asked (selected4)
		GarmentDispenserInterface gdi = Main.getBean(GarmentDispenserInterface.class);
		// Both day numbers become dates; 0 or less gives null, which the exports receive as no
		// limit.
		Date from = toDate(id);
		Date to = toDate(id2);
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(callbackObject);
		// Interface numbers 2 to 4 and 5 or above go to their own exports, which take the
		// selection flags themselves; 1 or below uses the separate wearer and garment exports.
		if (number >= 2 && number <= 4) {
			gdi.exportKRData(callbackObject, customerID, minGDCode, maxGDCode, from, to, selected, selected2, selected3, selected5, number);
		} else if (number >= 5) {
			gdi.exportInitialABSStandardOrWKNCData(callbackObject, customerID, minGDCode, maxGDCode, from, to, selected, selected2, selected3, selected5);
		} else {
			if (selected)
				gdi.exportWearers(proxyPL, customerID, minGDCode, maxGDCode);
			if (selected2)
				gdi.exportGarments(proxyPL, customerID, minGDCode, maxGDCode, from, to);
		}
		// Runs after whichever branch ran, whenever selected4 is set.
		if (selected4)
			gdi.exportFlagAsSend(proxyPL, customerID, minGDCode, maxGDCode);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void insertLockers(ArrayList lockers) throws ServerArchipelException {
		// Each element must be a Locker; they are created one by one in list order.
		for (Object o : lockers)
			genericCreate((Locker) o);
	}

	@Override
	public boolean isBOEWOLELinkedToPurchaseOrder(long id) throws ServerArchipelException {
		return pdBackOrderExecutionWOLE.isBOEWOLELinkedToPurchaseOrder(id);
	}

	@Override
	public boolean isBOEWOLELinkedToPurchaseRequisition(long id) throws ServerArchipelException {
		return pdBackOrderExecutionWOLE.isBOEWOLELinkedToPurchaseRequisition(id);
	}

	@Override
	public boolean isBOEWOLLinkedToPurchaseOrder(long id) throws ServerArchipelException {
		return pdBackOrderExecutionWOL.isBOEWOLLinkedToPurchaseOrder(id);
	}

	@Override
	public boolean isBOEWOLLinkedToPurchaseRequisition(long id) throws ServerArchipelException {
		return pdBackOrderExecutionWOL.isBOEWOLLinkedToPurchaseRequisition(id);
	}

	@Override
	public boolean isBOWOLELinkedToPurchaseRequisition(long backOrderWOLEID) throws ServerArchipelException {
		return pdBackOrderWOLE.isBOWOLELinkedToPurchaseRequisition(backOrderWOLEID);
	}

	@Override
	public boolean isBOWOLLinkedToPurchaseRequisition(long backOrderWOLID) throws ServerArchipelException {
		return pdBackOrderWOL.isBOWOLLinkedToPurchaseRequisition(backOrderWOLID);
	}

	@Override
	public ArrayList getReservationsPerWorkOrderLine(long workOrderLineID, boolean billToCustomerRelated, long customerID,
			boolean storeNonUniquePerLocation, long productID, long sizeID) throws ServerArchipelException {
		return pdWorkOrderLine.getReservationsPerWorkOrderLine(workOrderLineID, billToCustomerRelated, customerID,
				storeNonUniquePerLocation, productID, sizeID);
	}

	@Override
	public ArrayList getPurchaseOrderLinesForWorkOrder(long workOrderID) throws ServerArchipelException {
		return pdPurchaseOrderHeader.getWorkOrderCollection(workOrderID);
	}

	@Override
	public BackOrderWOL getBackOrderWOL(long lineID) throws ServerArchipelException {
		return pdBackOrderWOL.getBackOrderWOL(lineID);
	}

	@Override
	public BackOrderWOLE getBackOrderWOLE(long emblemID) throws ServerArchipelException {
		return pdBackOrderWOLE.getBackOrderWOLE(emblemID);
	}

	/** Stores the back order and its executions by their flags: 'I' new, 'U' changed, 'D' removed. */
	@Override
	@AbsTransactional(doCommit = true)
	public void storeBackOrderWOL(BackOrderWOL backOrderWOL) throws ServerArchipelException {
		// The back order itself is stored first, then its executions.
		pdBackOrderWOL.store(backOrderWOL);
		// Without an execution list only the back order is stored.
		if (backOrderWOL.getBackOrderExecutionList() == null)
			return;
		for (BackOrderExecutionWOL boe : backOrderWOL.getBackOrderExecutionList()) {
			// Each execution is pointed at its back order before it is written; one whose flag is
			// none of 'I', 'U' or 'D' is left untouched.
			boe.setBackOrderWOL(backOrderWOL);
			if (boe.getDbFlag() == 'I')
				pdBackOrderExecutionWOL.create(boe);
			else if (boe.getDbFlag() == 'U')
				pdBackOrderExecutionWOL.store(boe);
			else if (boe.getDbFlag() == 'D')
				pdBackOrderExecutionWOL.remove(boe.getID());
		}
	}

	/** As storeBackOrderWOL, for the back order of a work order line emblem. */
	@Override
	@AbsTransactional(doCommit = true)
	public void storeBackOrderWOLE(BackOrderWOLE backOrderWOLE) throws ServerArchipelException {
		pdBackOrderWOLE.store(backOrderWOLE);
		if (backOrderWOLE.getBackOrderExecutionWOLEList() == null)
			return;
		for (BackOrderExecutionWOLE boe : backOrderWOLE.getBackOrderExecutionWOLEList()) {
			// Same pattern as for the line back order: the parent link is set first, then the
			// execution is created, stored or removed by its flag.
			boe.setBackOrderWOLE(backOrderWOLE);
			if (boe.getDbFlag() == 'I')
				pdBackOrderExecutionWOLE.create(boe);
			else if (boe.getDbFlag() == 'U')
				pdBackOrderExecutionWOLE.store(boe);
			else if (boe.getDbFlag() == 'D')
				pdBackOrderExecutionWOLE.remove(boe.getID());
		}
	}

	@Override
	public boolean isPoolGarmentsTabVisible(long customerID) throws ServerArchipelException {
		// Visible when the customer has either a general or a related pool dispenser; the second
		// check only runs when the first is false.
		return pdCustomerGarmentDispenser.isGeneralPoolCustomerGarmentDispenser(customerID)
				|| pdCustomerGarmentDispenser.isRelatedPoolCustomerGarmentDispenser(customerID);
	}

	@Override
	public boolean isProductDefinedForSize(int supplierNumber, Product product, SizeDefinition sizeDefinition) throws ServerArchipelException {
		return pdSupplierProduct.isProductDefinedForSize(supplierNumber, product, sizeDefinition);
	}

	@Override
	public boolean isSizeUsedByWearerInventory(long sdID) throws ServerArchipelException {
		return pdWearerInventory.isSizeUsedByWearerInventory(sdID);
	}

	@Override
	public boolean isStockroomRegisterPickingFlag(long id, String flagColumn) throws ServerArchipelException {
		return pdWorkOrder.isStockroomRegisterPickingFlag(id, flagColumn);
	}

	@Override
	public boolean isUniquePriority(long objId, int priority) throws ServerArchipelException {
		// Unique when no other location type uses the priority; the type's own ID is excluded so
		// it does not count against itself.
		return queryLong("select count(*) from LOCATIONTYPE where PRIORITY = ? and LOCATIONTYPE_ID <> ?", priority, objId) == 0;
	}

	@Override
	public boolean isUsedByWS(long mobileDeviceID) throws ServerArchipelException {
		return pdMobileDevice.isUsedByWS(mobileDeviceID);
	}

	@Override
	public boolean isWorkOrderCompletelyPicked(long woID) throws ServerArchipelException {
		// Complete when no line has picked plus cancelled below ordered, e.g. ordered 4, picked 3,
		// cancelled 1 counts as done; an order without lines is complete.
		return queryLong("select count(*) from WORKORDERLINE where WORKORDER_ID = ? and nvl(QUANTITYPICKED, 0) + nvl(QUANTITYCANCELLED, 0) < nvl(QUANTITYORDERED, 0)", woID) == 0;
	}

	@Override
	public boolean isWorkOrderOnPicklist(long woID) throws ServerArchipelException {
		// Built on getPickListsForWorkOrder, so it loads the pick lists only to test whether any
		// exists.
		return !getPickListsForWorkOrder(woID).isEmpty();
	}

	@Override
	public BusinessUnit loadPlantAddresInfo(Object selectedShipToBUOR) throws ServerArchipelException {
		// The argument must be a BusinessUnit; it is loaded again in full by its ID.
		return genericLoad(((BusinessUnit) selectedShipToBUOR).getID(), BusinessUnit.class);
	}

	@Override
	public Collection loadRelatedWorkOrders(long objectID, long customerID) throws ServerArchipelException {
		return pdWorkOrder.loadRelatedWorkOrders(objectID, customerID);
	}

	@Override
	public ShipmentList loadShipmentListForClose(long shipmentListId) throws ServerArchipelException {
		return pdShipmentList.loadShipmentListForClose(shipmentListId);
	}

	@Override
	public ShipmentListOR loadShipmentListORForClose(long shipmentListORId) throws ServerArchipelException {
		return genericLoad(shipmentListORId, ShipmentListOR.class);
	}

	@Override
	public WearerInventory loadWearerInventoryDataForGridDisplay(WearerInventory wi) throws ServerArchipelException {
		// The object passed is filled by the delegate and returned as the same object.
		pdWearerInventory.load(wi);
		return wi;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PersistentObject loadWithInsertCustomerGarmentDispenser(long id) throws ServerArchipelException {
		CustomerGarmentDispenser cgd = getCustomerGarmentDispenserNoErrorMessage(id);
		// When no record exists, an empty one keyed by the customer's ID is created, so callers
		// always get a record.
		if (cgd == null) {
			cgd = new CustomerGarmentDispenser();
			cgd.setID(id);
			genericCreate(cgd);
		}
		return cgd;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public UniqueItemNonPool makeUniqueCustomerOwnedItem(long customerID, long wearerEmploymentID, long productID, long sizeDefID, long fmID, String text, boolean fromOutscanSortBatch, long id, boolean noAction, boolean onlyOutScan, BusinessUnit processingBU, long id2) throws ServerArchipelException, ScanException {
		// a garment that the customer owns gets an ID code (the scanned one, else a new one) and becomes
		// an item on the wearer's line of the product (in the size and finishing method when given):
		// owned by the customer, in circulation at the wearer, of the processing business unit, scanned
		// in on the date and, with onlyOutScan, out at once; null when the code is taken already or
		// the wearer has no such line
		String code = text == null ? "" : text.trim();
		// Blank or null text gets a newly generated code; a scanned code is used as is.
		if (code.isEmpty())
			code = Main.getBean(obvatia.bl.scan.ScanService.class).generateIdCode(1);
		else if (SqlHelper.queryLong(0, "select count(*) from UNIQUEITEM where PRIMARYID = ?", code) > 0)
			return null;
		// One time value serves all active-date tests of this call.
		Date today = new Date(System.currentTimeMillis());
		// The first active line of the employment and product by ID; a size or finishing method of
		// 0 or less matches any.
		Object[] line = SqlHelper.row("select WEARERINVENTORY_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ?"
				+ " and PRODUCT_ID = ? and (? <= 0 or SIZEDEFINITION_ID = ?) and (? <= 0 or FINISHINGMETHOD_ID = ?) and DATEACTIVE <= ? and (DATEINACTIVE is null"
				+ " or DATEINACTIVE > ?) order by WEARERINVENTORY_ID", wearerEmploymentID, productID, sizeDefID, sizeDefID, fmID, fmID, today, today);
		// No active line: null, with nothing written.
		if (line == null)
			return null;
		long lineID = ((Number) line[0]).longValue();
		UniqueItemNonPool ui = new UniqueItemNonPool();
		ui.setPrimaryID(code);
		ui.setProduct(new Product(productID));
		ui.setSizeDefinition(line[1] == null ? null : new SizeDefinition(((Number) line[1]).longValue()));
		ui.setFinishingMethod(line[2] == null ? null : new FinishingMethod(((Number) line[2]).longValue()));
		ui.setCustomerOwned(true);
		ui.setRelatedCustomer(new Customer(customerID));
		ui.setPoolItem(2);
		ui.setBusinessUnit(processingBU);
		ui.setStatus(new Status(obvatia.dal.scan.PDUniqueItem.getStatusInCirculationID(getSession())));
		ui.setWearerEmployment(new WearerEmployment(wearerEmploymentID));
		ui.setWearerInventory(new WearerInventory(lineID));
		// Unlike the day numbers elsewhere, id is used as milliseconds for the date; 0 or less
		// leaves the inscan date unset.
		if (id > 0)
			ui.setLastInScanDate(new Date(id));
		if (onlyOutScan)
			ui.setLastOutScanDate(new java.sql.Timestamp(System.currentTimeMillis()));
		// The item row is created first, because its ID keys the UNIQUEITEMNONPOOL row.
		long uiID = Main.getBean(obvatia.dal.scan.IPDUniqueItem.class).create(ui);
		// The garment sequence number is one more than the highest on the line, so the first item
		// gets 1; it is computed inside the insert.
		SqlHelper.execute("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, GARMENTSEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, (select NVL(max(GARMENTSEQUENCENUMBER), 0) + 1 from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ?), ?, SYSDATE)", uiID,
				wearerEmploymentID, lineID, lineID, getSession().getSysUserProfile().getID());
		// The line's circulating inventory grows by one; NULL counts as 0.
		SqlHelper.execute("update WEARERINVENTORY set CIRCINVENTORY = NVL(CIRCINVENTORY, 0) + 1 where WEARERINVENTORY_ID = ?", lineID);
		return ui;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void moveWearer(long wearerID, long objectID, long customer2ID, long wearerNr, String customerEmployeeNumber, long newWearerID, DistributionPoint distribPoint, WearerFunction function, long lockerCupboardID, long lockerExternalID, GarmentDispenser garmentDispenser, long deliveryPointID, long reasonCodeID, long flagID, ArrayList wearerInventoryDontMatchFm, int selectedOption, ArrayList pcSpecWearerInventories) throws ServerArchipelException {
		// the wearer goes to the other customer: to the wearer chosen there (newWearerID), else to a new
		// wearer of that customer with the number and the customer's employee number, named as the
		// wearer; there it gets an employment with the distribution point, function, locker (the
		// cupboard's and the external one), garment dispenser or delivery point and flag chosen
		Date today = new Date(System.currentTimeMillis());
		// Loaded only for its names and contact data, which a new destination wearer copies.
		Wearer source = genericLoadInfo(wearerID, Wearer.class);
		// newWearerID of 0 or less creates the destination wearer.
		long destID = newWearerID;
		if (destID <= 0) {
			Wearer dest = new Wearer();
			dest.setCustomer(new Customer(customer2ID));
			dest.setWearerNumber(wearerNr);
			dest.setCustomerEmployeeNumber(customerEmployeeNumber);
			dest.setFullName(source.getFullName());
			dest.setFirstName(source.getFirstName());
			// The search name falls back to the full name, then to an empty string.
			dest.setSearchName(source.getSearchName() != null ? source.getSearchName() : source.getFullName() != null ? source.getFullName() : "");
			dest.setEmblemName(source.getEmblemName());
			dest.setSex(source.getSex());
			dest.setEmailAddress(source.getEmailAddress());
			dest.setDateActive(today);
			destID = genericCreate(dest);
		}
		WearerEmployment we = new WearerEmployment();
		we.setWearer(genericLoadInfo(destID, Wearer.class));
		// The next sequence number of the destination wearer; with no employments max + 1 is NULL
		// and the default 1 applies.
		we.setSequenceNumber((short) SqlHelper.queryLong(1, "select max(SEQUENCENUMBER) + 1 from WEAREREMPLOYMENT where WEARER_ID = ?", destID));
		we.setDistributionPoint(distribPoint);
		we.setWearerFunction(function);
		we.setLocker(lockerCupboardID > 0 ? new Locker(lockerCupboardID) : null);
		we.setExternalLocker(lockerExternalID > 0 ? new Locker(lockerExternalID) : null);
		we.setGarmentDispenser(garmentDispenser);
		we.setDeliveryPoint(deliveryPointID > 0 ? new obvatia.bl.customer.DeliveryPoint(deliveryPointID) : null);
		if (flagID > 0) {
			we.setFlag(new Flag(flagID));
			we.setFlagStartDate(today);
		}
		// The new employment must exist before the lines can move onto it.
		long weID = genericCreate(we);
		// the lines go with their garments, but those of products the new customer lacks end today;
		// the phase-in lines of the new customer's product conversions are added
		ArrayList<Long> notMoved = new ArrayList<Long>();
		if (wearerInventoryDontMatchFm != null)
			for (Object o : wearerInventoryDontMatchFm)
				notMoved.add(Long.valueOf(((PersistentObject) o).getID()));
		// Only the old employment's lines still active today are moved or ended.
		for (Long lineID : SqlHelper.longs("select WEARERINVENTORY_ID from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? and (DATEINACTIVE is null"
				+ " or DATEINACTIVE > ?)", objectID, today)) {
			// Lines listed in wearerInventoryDontMatchFm end today instead of moving; contains
			// matches their IDs as Long values.
			if (notMoved.contains(lineID))
				SqlHelper.execute("update WEARERINVENTORY set DATEINACTIVE = ? where WEARERINVENTORY_ID = ?", today, lineID);
			else
				moveWearerInventory(lineID.longValue(), weID);
		}
		if (pcSpecWearerInventories != null)
			for (Object o : pcSpecWearerInventories) {
				WearerInventory wi = (WearerInventory) o;
				wi.setWearerEmployment(new WearerEmployment(weID));
				// Extra lines from pcSpecWearerInventories are created on the new employment.
				pdWearerInventory.create(wi);
			}
		// the open work orders of the old employment go with the wearer (option 1) or are cancelled
		// (option 2; option 3 has the client generate new ones)
		for (Long woID : SqlHelper.longs("select WO.WORKORDER_ID from WORKORDER WO, STATUS S, WEAREREMPLOYMENT_LINK WEL where WEL.WEAREREMPLOYMENT_ID = ?"
				+ " and WO.WEAREREMPLOYMENT_LINK_ID = WEL.WEAREREMPLOYMENT_LINK_ID and S.STATUS_ID = WO.STATUS_ID and S.CODE < '30'", objectID)) {
			// Option 1 relinks each open order to the newest link row of the new employment and to
			// the new customer's link, keeping the old customer link when the new customer has
			// none.
			if (selectedOption == 1)
				SqlHelper.execute("update WORKORDER set WEAREREMPLOYMENT_LINK_ID = (select max(WEAREREMPLOYMENT_LINK_ID) from WEAREREMPLOYMENT_LINK"
						+ " where WEAREREMPLOYMENT_ID = ?), CUSTOMER_LINK_ID = NVL((select max(CUSTOMER_LINK_ID) from CUSTOMER_LINK where CUSTOMER_ID = ?),"
						+ " CUSTOMER_LINK_ID) where WORKORDER_ID = ?", weID, customer2ID, woID);
			else if (selectedOption == 2) {
				pdWorkOrder.updateWorkOrderStatusToCancel(woID.longValue());
				// A reason code is written only for cancelled orders, and only when one was given.
				if (reasonCodeID > 0)
					SqlHelper.execute("update WORKORDER set REASONCODE_ID = ? where WORKORDER_ID = ?", reasonCodeID, woID);
			}
		}
		// the wearer has left the old customer: inactive from today, the old employment's lockers free
		if (destID != wearerID)
			SqlHelper.execute("update WEARER set DATEINACTIVE = ? where WEARER_ID = ?", today, wearerID);
		// The old employment gives up both lockers in every case; the wearer itself is set
		// inactive only when it is not the destination.
		SqlHelper.execute("update WEAREREMPLOYMENT set LOCKER_ID = null, EXTERNALLOCKER_ID = null where WEAREREMPLOYMENT_ID = ?", objectID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public int putWOLReservationsInBackOrder(WorkOrderLine wol) throws ServerArchipelException {
		// 0: no requisition or purchase order is linked, 1: a requisition, 2: an approved, 3: a not approved purchase order
		int level = Main.getBean(BackOrderProcessing.class).getBackOrderExecutionProcessingLevelForWorkOrderLine(wol.getID());
		// Only a line with level 0 is put in back order; the level is returned either way so the
		// client can tell why nothing happened.
		if (level == 0)
			garmentService.putWOLReservationsInBackOrder(wol);
		return level;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public int putWOLEmblemReservationsInBackOrder(WorkOrderLineEmblem wole) throws ServerArchipelException {
		// 0: no requisition or purchase order is linked, 1: a requisition, 2: an approved, 3: a not approved purchase order
		int level = Main.getBean(BackOrderProcessing.class).getBackOrderExecutionProcessingLevelForWorkOrderLineEmbl(wole.getID());
		if (level == 0)
			garmentService.putWOLEmblemReservationsInBackOrder(wole);
		return level;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void reExportPurchaseOrders(CallbackObject callbackObject, int batchnr, long id) throws ServerArchipelException {
		// the purchase orders of the export batch of the day are exported again
		ArrayList<Object> orders = new ArrayList<Object>();
		// id is the export day number; the orders come in purchase order number order and are
		// loaded as info only.
		for (Long poID : SqlHelper.longs("select PURCHASEORDERHEADER_ID from PURCHASEORDERHEADER where EXPORTBATCHNUMBER = ? and EXPORTDATE = ?"
				+ " order by PURCHASEORDERNUMBER", batchnr, toDate(id)))
			orders.add(genericLoadInfo(poID, PurchaseOrderHeader.class));
		// Reuses exportPurchaseOrders, so the re-export gets the same progress handling.
		exportPurchaseOrders(callbackObject, orders);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void recalculateReservations(CallbackObject pl, ArrayList workOrders, boolean directIssue, String dialogCode) throws ServerArchipelException {
		garmentService.recalculateReservations(pl, workOrders, directIssue, dialogCode);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void receiveShipmentORWithoutScan(long shipmentListORId) throws ServerArchipelException {
		Main.getBean(ShipmentProcedures.class).receiveShipmentORWithoutScan(shipmentListORId);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList replacementRenewal(CallbackObject callbackObject, long customerID, ArrayList selections, boolean test, String customerReference, long id, long id2, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated, int activateFlag, String remark, boolean flag, String text, long stockroomID, boolean flag2, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID) throws ServerArchipelException {
		// Circulation-difference method 0 is fixed for this overload; both longs are day numbers.
		return replacement(0).replaceSelections(callbackObject, customerID, selections, test, customerReference, toDate(id), toDate(id2), reasonCode,
				deliverFrom, customerOwned, customerRelated, activateFlag, remark, flag, text, stockroomID, flag2, isExpressOrder, priorityID,
				workOrderReferenceNumberID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList replacementRenewal(CallbackObject callbackObject, long customerID, ArrayList<ReplacementRenewal> selections, boolean test, String customerReference, long id, long id2, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated, int activateFlag, String remark, boolean flag, String text, long stockroomID, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID, Object value) throws ServerArchipelException {
		// Runs the transaction variant with the true flag and -1 fixed for this entry point.
		return replacement(0).replaceSelectionsOnTrans(callbackObject, true, customerID, selections, test, customerReference, toDate(id), toDate(id2),
				reasonCode, deliverFrom, customerOwned, customerRelated, activateFlag, remark, flag, text, stockroomID, -1L, isExpressOrder, priorityID,
				workOrderReferenceNumberID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList replacementRenewal(CallbackObject callbackObject, long customerID, ArrayList selections, boolean test, String customerReference, long id, long id2, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated, int activateFlag, String remark, String text, long stockroomID, boolean isExpressOrder, int difCircMethod, long priorityID, long workOrderReferenceNumberID, boolean allowPhasedDelivery, long id3) throws ServerArchipelException {
		// Uses the caller's difCircMethod; id3 is a third day number passed with the phased
		// delivery flag.
		return replacement(difCircMethod).replaceSelections(callbackObject, customerID, selections, test, customerReference, toDate(id),
				toDate(id2), reasonCode, deliverFrom, customerOwned, customerRelated, activateFlag, remark, false, text, stockroomID, isExpressOrder,
				priorityID, workOrderReferenceNumberID, toDate(id3), allowPhasedDelivery);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList replacementRenewalWithPhasedDelivery(CallbackObject callbackObject, long customerID, ArrayList selections, boolean test, String customerReference, long id, long id2, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated, int activateFlag, String remark, boolean flag, String text, long stockroomID, boolean isExpressOrder, boolean allowPhasedDelivery, long priority, long workOrderReferenceNumberID, BusinessUnit bu, ReasonCode reasonCodeFreeOfCharge) throws ServerArchipelException {
		// Circulation-difference method 0, with the free-of-charge reason code and business unit
		// passed on and null as the last argument.
		return replacement(0).replaceSelectionsWithPhasedDelivery(callbackObject, customerID, selections, test, customerReference, toDate(id),
				toDate(id2), reasonCode, deliverFrom, customerOwned, customerRelated, activateFlag, remark, flag, text, stockroomID, isExpressOrder,
				allowPhasedDelivery, priority, workOrderReferenceNumberID, bu, reasonCodeFreeOfCharge, null);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void resetGDTransactions(ArrayList gdTransactions) throws ServerArchipelException {
		pdGDTransaction.resetGDTransactions(gdTransactions);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void saveCustomerBudgets(ArrayList dataArray) throws ServerArchipelException {
		// Creates or updates each element, which must be a PersistentObject; a null list does
		// nothing.
		storeAll(dataArray);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void sendCustomsFile(CallbackObject pl, boolean reuseIfAlreadyCreated, long shipmentListId, String emailAddresses) throws ServerArchipelException {
		Main.getBean(ShipmentProcedures.class).sendCustomsFile(pl, reuseIfAlreadyCreated, shipmentListId, emailAddresses);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void sendEmailWearerCredentials(ArrayList<Wearer> wearers) throws ServerArchipelException {
		// mails each wearer the login (e-mail address) and password of the web shop, after the plant's
		// e-mail setting of wearer credentials (document type 16), and marks the mail as sent (e-mail
		// status 2)
		Plant plant = getSession().getCurrentBusinessUnit().getPlant();
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", 1, Long.valueOf(plant.getID()), 9);
		sc.addCondition("documentType", 1, Long.valueOf(16), 9);
		ArrayList settings = Main.getBean(IPDEmailSetting.class).getCollection(sc);
		if (settings == null || settings.isEmpty())
			throw new ServerArchipelException("No e-mail setting of document type 16 (wearer web login credentials)");
		// The first matching setting is used when there are several.
		EmailSetting setting = (EmailSetting) settings.get(0);
		MailSender mailSender = SendReportsByEmail.createMailSender(plant);
		for (Wearer wearer : wearers) {
			try {
				// The setting's body, if any, is followed by a line break, then the login and the
				// password, each on its own line.
				mailSender.sendEmail(wearer.getEmailAddress(), setting.getFromAccount(), setting.getSubject(), (setting.getBody() == null ? "" : setting.getBody() + "\n")
						+ wearer.getEmailAddress() + "\n" + wearer.getPassword());
			} catch (Exception e) {
				// The first failure throws, so the wearers after it are not mailed.
				throw new ServerArchipelException("E-mail to " + wearer.getEmailAddress() + " failed", e.getMessage());
			}
			// The status is set only after the wearer's mail was sent.
			SqlHelper.execute("update WEARER set EMAILSTATUS = 2 where WEARER_ID = ?", wearer.getID());
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void sendPurchaseOrdersByFile(CallbackObject pl, ArrayList<PurchaseOrderHeader> purchaseorders, boolean isResend, String exportPath) throws ServerArchipelException {
		garmentService.sendPurchaseOrdersByFile(pl, purchaseorders, isResend, exportPath);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void sendPurchaseOrdersByMail(CallbackObject callbackObject, ArrayList<PurchaseOrderHeader> ordersByMail, boolean resend, String pdfExportPath) throws ServerArchipelException {
		// each order goes to its supplier (else to the address of the plant's e-mail setting of purchase orders,
		// document type 3) with the PDF that the report server exported under the path, in the folder of the
		// supplier's number; the orders sent are then exported
		Plant plant = getSession().getCurrentBusinessUnit().getPlant();
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", 1, Long.valueOf(plant.getID()), 9);
		sc.addCondition("documentType", 1, Long.valueOf(3), 9);
		ArrayList settings = Main.getBean(IPDEmailSetting.class).getCollection(sc);
		if (settings == null || settings.isEmpty())
			throw new ServerArchipelException("No e-mail setting of document type 3 (purchase order)");
		EmailSetting setting = (EmailSetting) settings.get(0);
		MailSender mailSender = SendReportsByEmail.createMailSender(plant);
		ProxyCallbackProgressListener progress = new ProxyCallbackProgressListener(callbackObject);
		ArrayList<PurchaseOrderHeader> sent = new ArrayList<PurchaseOrderHeader>();
		for (PurchaseOrderHeader po : ordersByMail) {
			Supplier supplier = genericLoad(po.getSupplier().getID(), Supplier.class);
			// The supplier's address when it is not blank, otherwise the setting's To address.
			String to = supplier.getEMail() != null && supplier.getEMail().trim().length() > 0 ? supplier.getEMail() : setting.getToAccount();
			// The PDF is expected at pdfExportPath/supplier number/PurchaseOrder_order number.pdf,
			// e.g. .../1200/PurchaseOrder_4711.pdf.
			java.io.File pdf = new java.io.File(new java.io.File(pdfExportPath, String.valueOf(supplier.getSupplierNumber())), "PurchaseOrder_"
					+ po.getPurchaseOrderNumber() + ".pdf");
			try {
				mailSender.sendEmail(EmailInvoicesProcess.getEmailAddresses(to), EmailInvoicesProcess.getEmailAddresses(setting.getToCC()),
						EmailInvoicesProcess.getEmailAddresses(setting.getToBCC()), setting.getFromAccount(), setting.getSubject(), setting.getBody(),
						new String[] { pdf.getPath() });
				sent.add(po);
			} catch (Exception e) {
				// A failed order is reported to the client and logged, and the loop goes on; it
				// stays out of the sent list.
				progress.setErrorMessage(po.getPurchaseOrderNumber() + ": " + e.getMessage());
				ExceptionHandlerServer.handleWithLogOnly(e, pdf.getPath());
			}
		}
		// Only the orders sent get their header status updated.
		garmentService.updatePurchaseOrdersHeaderStatus(callbackObject, sent, resend);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void setLockerToFree(long lockerID) throws ServerArchipelException {
		// Sets only the LOCKERSTATUS column to 1; the employment that holds the locker is not
		// changed here.
		pdLocker.updateColumn("LOCKER", "LOCKERSTATUS", lockerID, Integer.valueOf(1));
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void splitWorkOrder(WorkOrder parentWO, String text, long id) throws ServerArchipelException {
		// what the sales note still has to deliver moves to a new sales note, new, with the needed date
		// and remark; the note keeps what it delivered and cancelled and is completed
		WorkOrder parent = new WorkOrder(parentWO.getID());
		// The parent is loaded afresh with its lines instead of using the client's copy.
		pdWorkOrder.load(parent);
		WorkOrder child = (WorkOrder) parent.makeCopy();
		// ID and number are cleared so the copy is created as a new order.
		child.setID(0);
		child.setWorkOrderNumber(0);
		child.setStatus(new Status(AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale())));
		// id 0 keeps the parent's needed date; otherwise the day number is converted, and a
		// negative one gives null.
		child.setNeededDate(id == 0 ? parent.getNeededDate() : toDate(id));
		child.setRemark(text);
		child.setCompletionDate(null);
		child.setWorkOrderPicked(false);
		child.setPickListPrinted(false);
		ArrayList<WorkOrderLine> childLines = new ArrayList<WorkOrderLine>();
		ArrayList<WorkOrderLine> parentLines = new ArrayList<WorkOrderLine>();
		for (WorkOrderLine line : parent.getAllWorkOrderLines()) {
			// Open quantity: ordered 10, filled 6, cancelled 1 gives 3 moved to the new order, and
			// the parent's line keeps ordered 7.
			int open = line.getQuantityOrdered() - line.getQuantityFilled() - line.getQuantityCancelled();
			if (open <= 0)
				continue;
			WorkOrderLine copy = (WorkOrderLine) line.makeCopy();
			copy.setID(0);
			copy.setWorkOrder(null);
			copy.setQuantityOrdered(open);
			copy.setQuantityFilled(0);
			copy.setQuantityCancelled(0);
			copy.setDbFlag('I');
			childLines.add(copy);
			line.setQuantityOrdered(line.getQuantityFilled() + line.getQuantityCancelled());
			line.setDbFlag('U');
			parentLines.add(line);
		}
		if (childLines.isEmpty())
			throw new ServerArchipelException("Work order " + parent.getWorkOrderNumber() + " has nothing left to deliver");
		child.setAllWorkOrderLines(childLines);
		// The new order first, then the parent's reduced lines, then the parent is completed.
		pdWorkOrder.create(child);
		pdWorkOrderLine.storeAll(parent.getID(), parentLines);
		pdWorkOrder.updateWorkOrderStatusToCompleted(parent.getID());
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void storeAllGarmentDispenserMessages(ArrayList gdmListForUpdate) throws ServerArchipelException {
		// Creates or updates each message; a null list does nothing.
		storeAll(gdmListForUpdate);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void storePurchaseOrdersLines(ArrayList<PurchaseOrderLine> purchaseOrderLines) throws ServerArchipelException {
		// Each line is updated in place; none is created here.
		for (PurchaseOrderLine line : purchaseOrderLines)
			genericUpdate(line);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public POUpdateInfo swapOrderPriorirtyRows(long plpdp1ID, long plpdp2ID) throws ServerArchipelException {
		OrderPriority first = genericLoad(plpdp1ID, OrderPriority.class);
		OrderPriority second = genericLoad(plpdp2ID, OrderPriority.class);
		// The two sequence numbers are swapped through a temporary, then both rows are written.
		short sequence = first.getSequenceNumber();
		first.setSequenceNumber(second.getSequenceNumber());
		second.setSequenceNumber(sequence);
		genericUpdate(first);
		genericUpdate(second);
		// Returns update info for the first row only.
		return pdOrderPriority.getPOUpdateInfo(plpdp1ID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateAllPurchaseRequests(ArrayList changedPurchaseRequests) throws ServerArchipelException {
		storeAll(changedPurchaseRequests);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateAllSortingDefinitions(ArrayList sortingDefList) throws ServerArchipelException {
		// each as its flag says: inserted, changed or deleted
		Main.getBean(IPDSortingDefinition.class).storeAllSortingDefinitions(sortingDefList);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void storePlantFlagOptions(long flagID, long plantID, ArrayList<PlantFlagOptions> options) throws ServerArchipelException {
		Main.getBean(IPDPlantFlagOptions.class).storePlantFlagOptions(flagID, plantID, options);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateDeliveredQuantitiesPerInventory(ArrayList<DeliveredQtyPerInventory> lines, long id) throws ServerArchipelException {
		Main.getBean(IPDDeliveredQtyPerInventory.class).updateDeliveredQuantitiesPerInventory(lines, toDate(id));
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateEDIPurchasingOrderHeaderAndLines(ArrayList<PurchaseOrderHeader> ordersByEDI, boolean isResend) throws ServerArchipelException {
		garmentService.updateEDIPurchasingOrderHeaderAndLines(ordersByEDI, isResend);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) throws ServerArchipelException {
		genericUpdate(emblemTemplateLine);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateExtStockTransType(ExtStockTransType extStockTransType) throws ServerArchipelException {
		genericUpdate(extStockTransType);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateGarmentSalesHistory(GarmentSalesHistory obj) throws ServerArchipelException {
		Main.getBean(IPDGarmentSalesHistory.class).store(obj);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateIssueAtWorkstation(WorkOrder lastWorkOrder, boolean release) throws ServerArchipelException {
		pdWorkOrder.updateIssueAtWorkstation(lastWorkOrder, release);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateMountingOrderStatusToCancel(long workOrderID, boolean flag, boolean flag2, boolean flag3, long id) throws ServerArchipelException {
		garmentService.updateWorkOrderStatusToCancel(workOrderID, flag, flag2, flag3, id);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateMountingOrderStatusToNotApproved(long workOrderID, long woDeliverFrom, long id) throws ServerArchipelException {
		// Reservations are released before the status goes back to code 05.
		garmentService.decreaseStockReservationPerGradeForWorkOrder(workOrderID);
		pdWorkOrder.updateStatus("WORKORDER", workOrderID, AppServer.getInstance().getStatusID("WO", "05", getSession().getLocale()));
		// the new expected mounting date is the order's needed date (none: unchanged)
		if (id > 0)
			pdWorkOrder.updateColumn("WORKORDER", "NEEDEDDATE", workOrderID, toDate(id));
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateOrderPriority(OrderPriority.OrderType orderType, long[] objectIds, long newOpID, boolean updateWorkOrderStatusToPriority) throws ServerArchipelException {
		// The table name is chosen from the enum, so only these three names reach the SQL text.
		String table = orderType == OrderPriority.OrderType.PURCHASEORDER ? "PURCHASEORDERHEADER"
				: orderType == OrderPriority.OrderType.PACKINGNOTE ? "PACKINGNOTE" : "WORKORDER";
		// Every ID gets the new priority, whatever its status.
		for (long id : objectIds)
			pdOrderPriority.updateColumn(table, "ORDERPRIORITY_ID", id, Long.valueOf(newOpID));
		// the work orders in progress (20) go to in progress with priority (25)
		if (updateWorkOrderStatusToPriority && orderType == OrderPriority.OrderType.WORKORDER) {
			long inProgress = AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale());
			long withPriority = AppServer.getInstance().getStatusID("WO", "25", getSession().getLocale());
			// The status test in the WHERE clause moves only orders now in status 20; others keep
			// theirs.
			for (long id : objectIds)
				SqlHelper.execute("update WORKORDER set STATUS_ID = ? where WORKORDER_ID = ? and STATUS_ID = ?", withPriority, id, inProgress);
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updatePickListPrinted(long woID, boolean flag, boolean flag2) throws ServerArchipelException {
		// flag: the emblem pick list (else the garment pick list); flag2: printed
		pdWorkOrder.updateColumn("WORKORDER", flag ? "EMBLEMPICKLISTPRINTED" : "PICKLISTPRINTED", woID, flag2 ? "Y" : "N");
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updatePurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) throws ServerArchipelException {
		genericUpdate(purchaseOrderLine);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updatePurchaseOrdersHeaderStatus(CallbackObject pl, ArrayList<PurchaseOrderHeader> ordersToUpdateStatus, boolean isResend) throws ServerArchipelException {
		garmentService.updatePurchaseOrdersHeaderStatus(pl, ordersToUpdateStatus, isResend);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateStandarInventoryPrices(CallbackObject callbackObject, long customerID, long wearerFunctionID, long id, long id2, ArrayList arrayList) throws ServerArchipelException {
		garmentService.updateStandardInventoryPrices(new ProxyCallbackProgressListener(callbackObject), customerID, wearerFunctionID, id, id2, arrayList);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateStandardInventoryAndWearerInventories(StandardInventory si, int prevMaxInventory) throws ServerArchipelException {
		// The standard inventory is written first, then its wearers' lines.
		genericUpdate(si);
		// the active lines of the function's wearers for the product still at the previous maximum take the new one
		Date today = new Date(System.currentTimeMillis());
		// Only lines still at prevMaxInventory take the new value si.getPutInUse(), so a maximum
		// that was changed for one wearer is kept.
		SqlHelper.execute("update WEARERINVENTORY set MAXINVENTORY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCT_ID = ? and MAXINVENTORY = ?"
				+ " and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?) and WEAREREMPLOYMENT_ID in (select WEAREREMPLOYMENT_ID"
				+ " from WEAREREMPLOYMENT where WEARERFUNCTION_ID = ?)", si.getPutInUse(), getSession().getSysUserProfile().getID(),
				new java.sql.Timestamp(System.currentTimeMillis()), si.getProduct().getID(), prevMaxInventory, today, today, si.getWearerFunction().getID());
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWIMaxInventory(long wiID, int maxInventory) throws ServerArchipelException {
		pdWearerInventory.updateWIMaxInventory(wiID, maxInventory);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWearerFunctionPrices(CallbackObject callbackObject, long customerID, long wearerFunctionID, ArrayList arrayList) throws ServerArchipelException {
		garmentService.updateWearerFunctionPrices(new ProxyCallbackProgressListener(callbackObject), customerID, wearerFunctionID, arrayList);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWearerInventory(WearerInventory wi) throws ServerArchipelException {
		genericUpdate(wi);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWearerInventoryTemporaryRentStop(ArrayList ids, long id, long id2) throws ServerArchipelException {
		pdWearerInventory.updateWearerInventoryTemporaryRentStop(ids, toDate(id), toDate(id2));
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWorkOrderLine(WorkOrderLine workOrderLine) throws ServerArchipelException {
		genericUpdate(workOrderLine);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWorkOrderLineDefaultSupplier(Long workOrderLineID, long supplierID) throws ServerArchipelException {
		pdWorkOrderLine.updateColumn("WORKORDERLINE", "DEFAULTSUPPLIER_ID", workOrderLineID.longValue(), Long.valueOf(supplierID));
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWorkOrderLineEmblem(WorkOrderLineEmblem workOrderLineEmblem) throws ServerArchipelException {
		genericUpdate(workOrderLineEmblem);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWorkOrderPrinted(WorkOrder wo) throws ServerArchipelException {
		genericUpdate(wo);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWorkOrderRemark(long woID, String remark) throws ServerArchipelException {
		pdWorkOrder.updateColumn("WORKORDER", "REMARK", woID, remark);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWorkOrderStatusToCancel(long workOrderID, boolean directIssue) throws ServerArchipelException {
		garmentService.updateWorkOrderStatusToCancel(workOrderID, directIssue);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWorkOrderStatusToCompleted(long woID) throws ServerArchipelException {
		pdWorkOrder.updateWorkOrderStatusToCompleted(woID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWorkOrdersPickingPool(ArrayList woList, int added) throws ServerArchipelException {
		for (Object o : woList) {
			// Entries may be WorkOrder objects, updated as passed, or IDs, loaded first.
			WorkOrder wo = o instanceof WorkOrder ? (WorkOrder) o : genericLoad(((Number) o).longValue(), WorkOrder.class);
			wo.setAddedToItemPickingPool(added);
			genericUpdate(wo);
		}
	}

	@Override
	public boolean wearerInventoryUsesMBYO(long customerID, WearerInventory wearerInventory) throws ServerArchipelException {
		return pdWearerInventory.wearerInventoryUsesMBYO(customerID, wearerInventory);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void moveWearerInventory(long wearerInventoryID, long toWearerEmploymentID) throws ServerArchipelException {
		// the line goes to the other employment with the items that it holds
		pdWearerInventory.updateColumn("WEARERINVENTORY", "WEAREREMPLOYMENT_ID", wearerInventoryID, Long.valueOf(toWearerEmploymentID));
		// The items' employment follows the line, so both tables name the same employment.
		SqlHelper.execute("update UNIQUEITEMNONPOOL set WEAREREMPLOYMENT_ID = ? where WEARERINVENTORY_ID = ?", toWearerEmploymentID, wearerInventoryID);
	}

	@Override
	public List<DTOWorkOrderLineApproval> getWorkOrderLinesForApproval(SelectionCriteria sc, boolean loadAvailableQty) throws ServerArchipelException {
		// Returns the approval lines, with the available quantity loaded only when asked.
		return garmentService.getCollectionForApproval(sc, loadAvailableQty);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void approveWorkOrderLines(CallbackObject callbackObject, ArrayList<DTOWorkOrderLineApproval> workOrderLines, long deliverFrom, ReasonCode reasonCode) throws ServerArchipelException {
		// The client's callback is wrapped as a progress listener for the approval run.
		Main.getBean(obvatia.dal.garment.WorkOrderLineApprovalProcessing.class).approveWorkOrderLines(new ProxyCallbackProgressListener(callbackObject),
				workOrderLines, deliverFrom, reasonCode);
	}

	@Override
	public List<PurchaseRequisition> getAllPurchaseRequisitions(SelectionCriteria sc) throws ServerArchipelException {
		// Returns the delegate's requisitions for the criteria.
		return pdPurchaseRequisition.getAllPurchaseRequisitions(sc);
	}
}
