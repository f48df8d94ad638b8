/*
 * Serves the stock room operations of IStockRoomMgr as a Spring service proxied by target class,
 * under the application's @AbsTransactional handling, with doCommit = true set on each method that
 * runs an insert, update or delete through the helpers here. Most calls pass straight to one of
 * the pd* data delegates, to stockRoomService, or to a process bean fetched with Main.getBean,
 * such as CheckInItemsFromPOProcessing, MoveStockProcess or PickListGenerator. The rest run SQL
 * directly through the private helpers queryIDs, queryLongOrNull, queryLong, queryString and
 * execute, which bind parameters by position on the connection from Transaction and hand any
 * exception to ExceptionHandlerServer. Session data inherited from GenericManager, the current
 * business unit and the user profile, feeds several queries. Locks are set and lifted by separate
 * calls: lockPickListForWorkStation with releasePickList, and lockStockRoomForPRGeneration with
 * releaseStockRoomForPRGeneration.
 */
package obvatia.bl.garment;

import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.billing.ExportPOKardexShuttle;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.bl.scan.ScanProcesses;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.garment.IPDBackOrderRequisitionWOL;
import obvatia.dal.garment.IPDBackOrderRequisitionWOLE;
import obvatia.dal.garment.IPDPickList;
import obvatia.dal.garment.IPDPickListLineLocation;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDPurchaseRequisition;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockRoomServicingBU;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockValueFifo;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.dal.garment.SelectPurchaseRequisitionAlternativeSupplierProcessing;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.DTOCodeDouble;
import obvatia.dto.DTONumber;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.dto.garment.DTOPurchaseOrderInformation;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager of the stock rooms: their locations, location types, suppliers and serviced business units,
 * stock quantities and reservations per grade, receipts into stock, stock moves, pick lists and the
 * stock values (FIFO and average purchase price). It hands each call on to the stock delegates, the
 * stock room service and the stock processes.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class StockRoomMgr extends GenericManager implements IStockRoomMgr {

	/**
	 * Data-access delegates for the stock tables; none is assigned in this class, so each one must
	 * be set before a method that reads or writes through it is called, or that call throws
	 * NullPointerException.
	 */
	private IPDBackOrderRequisitionWOL pdBackOrderRequisitionWOL;
	private IPDBackOrderRequisitionWOLE pdBackOrderRequisitionWOLE;
	private IPDNonBusinessDay pdNonBusinessDay;
	private IPDPickList pdPickList;
	private IPDPickListLineLocation pdPickListLineLocation;
	private IPDProduct pdProduct;
	private IPDSupplierProduct pdSupplierProduct;
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	private IPDPurchaseRequisition pdPurchaseRequisition;
	private IPDReceiveInStockHistory pdReceiveInStockHistory;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	private IPDStockQuantity pdStockQuantity;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDStockRoom pdStockRoom;
	private IPDStockRoomLocation pdStockRoomLocation;
	private IPDStockRoomServicingBU pdStockRoomServicingBU;
	private IPDStockTransaction pdStockTransaction;
	private IPDStockTransferHeader pdStockTransferHeader;
	private IPDStockValueFifo pdStockValueFifo;
	private IPDSupplier pdSupplier;
	private IPDUniqueItem pdUniqueItem;
	private IPDWearerInventory pdWearerInventory;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
	/**
	 * Holds the receipt, correction, purchase-price and pickable-quantity logic that several
	 * methods hand on to, and supplies the isStoreNonUniquePerLocation setting that getActualStock
	 * passes to its delegate.
	 */
	private StockRoomService stockRoomService;

	// ---------------------------------------------------------------- plain queries

	/** @return the IDs in the first column of the query, run with the given parameters */
	private ArrayList<Long> queryIDs(String sql, Object... params) throws ServerArchipelException {
		// Parameters are bound by position with setObject, params[0] to the first '?', so the Java
		// type of each argument decides how the driver sends it, and the count of params must
		// match the placeholders.
		ArrayList<Long> ids = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the result set and statement are closed in the finally block; the connection
			// comes from Transaction and is not closed here, so the statement runs on whatever
			// connection the current transaction holds.
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// getLong returns 0 for SQL NULL, so wasNull is checked to keep a NULL from
				// turning into an ID of 0; rows holding NULL are dropped, and the list can be
				// shorter than the number of rows.
				long id = rs.getLong(1);
				if (!rs.wasNull())
					ids.add(Long.valueOf(id));
			}
		} catch (Exception ex) {
			// If ExceptionHandlerServer.handle returns instead of throwing, the IDs read before
			// the failure are returned, possibly none.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ids;
	}

	/** @return the first value of the query, null when it selects no (non-null) value */
	private Long queryLongOrNull(String sql, Object... params) throws ServerArchipelException {
		// Reads every row through queryIDs and keeps the first non-null value: rows NULL, 7, 9
		// give 7, and no rows or only NULLs give null.
		ArrayList<Long> values = queryIDs(sql, params);
		return values.isEmpty() ? null : values.get(0);
	}

	/** @return the first value of the query, -1 when it selects none */
	private long queryLong(String sql, Object... params) throws ServerArchipelException {
		// -1 stands for both no row and a NULL value, so a stored -1 cannot be told apart from
		// them; the count(*) and nvl(sum(...)) queries below return exactly one row and so do not
		// reach this case.
		Long value = queryLongOrNull(sql, params);
		return value == null ? -1 : value.longValue();
	}

	/** @return the first string of the query, null when it selects none */
	private String queryString(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			rs = stmt.executeQuery();
			// Only the first row is read; no row, a NULL first column or a failure that the
			// handler lets pass all give null.
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** runs an update, insert or delete with the given parameters */
	private void execute(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			// The update count is ignored, so an update or delete that matches no row passes
			// silently; committing is left to the transaction of the calling method.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(null, stmt);
		}
	}

	/** @return a new log file of a move (see MoveStockProcess), one line per write */
	private static OutputStreamWriter openMoveLog() throws ServerArchipelException {
		try {
			// The anonymous writer appends CRLF after each write(String) and flushes at once, so
			// every logged line reaches the file even if the move fails partway; the other write
			// overloads add no line end. FileOutputStream opened without append truncates any file
			// already at getOutputFilePath, and the caller owns the writer and must close it.
			return new OutputStreamWriter(new FileOutputStream(MoveStockProcess.getOutputFilePath()), StandardCharsets.UTF_8) {
				@Override
				public void write(String text) throws IOException {
					super.write(text);
					super.write("\r\n");
					flush();
				}
			};
		} catch (IOException e) {
			throw new ServerArchipelException(e.getMessage());
		}
	}

	/** @return a new FIFO entry of today (transaction type 1) of the quantity, all of it still on stock */
	private static StockValueFifo newStockValueFifo(StockReservationPerGrade srpg, long quantity, double pieceValue, String remark,
			int origin) {
		// Quantity and qtyActualStock start equal because none of a new entry's pieces has been
		// used; the transaction date is the server's current time. The origin comes from the
		// caller: the revaluations in this class pass 4, and a split keeps the origin of the entry
		// it splits.
		StockValueFifo svf = new StockValueFifo();
		svf.setStockReservationPerGrade(srpg);
		svf.setQuantity(quantity);
		svf.setQtyActualStock(quantity);
		svf.setPieceValue(pieceValue);
		svf.setRemark(remark);
		svf.setTransactionDate(new java.util.Date(System.currentTimeMillis()));
		svf.setTransactionType(1);
		svf.setOrigin(origin);
		return svf;
	}

	/**
	 * These three helpers map absent values consistently: id gives -1 for a null object, idOrNull
	 * gives null so that an insert writes SQL NULL, and value unboxes a Long with -1 for null.
	 */
	private static long id(PersistentObject po) {
		return po == null ? -1 : po.getID();
	}

	private static Long idOrNull(PersistentObject po) {
		return po == null ? null : Long.valueOf(po.getID());
	}

	private static long value(Long id) {
		return id == null ? -1 : id.longValue();
	}

	@Override
	public boolean allPickListOrdersProcessed(ArrayList originList, ArrayList stockRoomList) throws ServerArchipelException {
		// The delegate returns a count for the given origins and stock rooms; only a count of zero
		// gives true.
		return pdPickList.getAllPickListOrdersProcessed(originList, stockRoomList) == 0;
	}

	@Override
	public boolean allPickListsProcessed(long objectID) throws ServerArchipelException {
		return pdPickList.getAllPickListsProcessed(objectID);
	}

	@Override
	public boolean allPickListsProcessed(long objectID, boolean forPDA) throws ServerArchipelException {
		return pdPickList.getAllPickListsProcessed(objectID, forPDA);
	}

	@Override
	public boolean areBUsServicingStockroom(long processingStockRoomID, List<Long> businessUnitIDs) throws ServerArchipelException {
		// Checks each business unit in turn with one servicing-BU load apiece and stops at the
		// first one not served; an empty list gives true, and a null entry throws
		// NullPointerException at longValue.
		for (Long buID : businessUnitIDs) {
			if (!existsStockRoomServicingBU(processingStockRoomID, buID.longValue()))
				return false;
		}
		return true;
	}

	@Override
	public boolean areLocationsStillValid(SelectionCriteria sc, ArrayList locationsID) throws ServerArchipelException {
		return pdStockRoomLocation.areLocationsStillValid(sc, locationsID);
	}

	@Override
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerService(long processingStockRoomId, long customerId, int number, long businessUnitId, long lminimumFutureDate, boolean flag, int number2, int number3, long departmentID, int number4) throws ServerArchipelException {
		// customer type 0: the delivery scheme of the customer counts (1 is for work orders of origin 8)
		return Main.getBean(ExpectedDeliveryDateHelper.class).calculateExpectedDeliveryDateForExtendedCustomerService(processingStockRoomId,
				customerId, number, businessUnitId, lminimumFutureDate, flag, number2, number3, departmentID, number4, 0);
	}

	@Override
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(long stockroomID, long customerID, long wearerID, long productID, long businessUnitID, long id, boolean flag, long departmentID, int prewash, int typeOfMerchandise) throws ServerArchipelException {
		return Main.getBean(ExpectedDeliveryDateHelper.class).calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(stockroomID,
				customerID, wearerID, productID, businessUnitID, id, flag, prewash, departmentID, typeOfMerchandise);
	}

	@Override
	public DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerService(long stockroomID, long customerId, long productID, long businessUnitId, long lminimumFutureDate, int prewash) throws ServerArchipelException {
		return Main.getBean(ExpectedDeliveryDateHelper.class).calculateInternalShippingDateForExtendedCustomerServiceForProduct(
				stockroomID, customerId, productID, businessUnitId, lminimumFutureDate, prewash);
	}

	@Override
	public int canDeleteStockRoomLocation(long stID) throws ServerArchipelException {
		return pdStockRoomLocation.canDeleteStockRoomLocation(stID);
	}

	@Override
	public boolean canDeleteStockRoomLocationType(long parentObjectID, long locationTypeID) throws ServerArchipelException {
		return pdStockRoom.canDeleteStockRoomLocationType(parentObjectID, locationTypeID);
	}

	@Override
	public boolean checkOutOfService(long stockRoomID, long productID, long sizeID, long gradeID, Object value, long id) throws ServerArchipelException {
		// value must be a Boolean or null; any other type throws ClassCastException at this cast.
		return pdStockReservationPerGrade.checkOutOfService(stockRoomID, productID, sizeID, gradeID, (Boolean) value, id);
	}

	@Override
	public long computeWorkOrderExpectedDeliveryDate(WorkOrder wo) throws ServerArchipelException {
		// A null date from the helper becomes 0; otherwise ABSUtil.fromDateToLong turns it into
		// the long form the interface returns.
		java.util.Date date = Main.getBean(ExpectedDeliveryDateHelper.class).computeWorkOrderExpectedDeliveryDate(wo);
		return date == null ? 0 : ABSUtil.fromDateToLong(date);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void correctCheckedInQuantities(StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom, int typeOfMerchandise, long id, List<DTOCheckinMonitorCorrections> linesForProcessing) throws ServerArchipelException {
		Main.getBean(CheckInItemsFromPOProcessing.class).correctCheckedInQuantities(stockroom, checkinLocationForStockRoom, typeOfMerchandise, id, linesForProcessing);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void correctStockQuantities(ArrayList changedStockQuantities) throws ServerArchipelException {
		// Each element is cast to StockQuantity and stored on its own; an element of another type
		// throws ClassCastException, and the ones stored before it remain in the transaction.
		for (Object sq : changedStockQuantities)
			pdStockQuantity.store((StockQuantity) sq);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void correctStockReservation(StockReservationPerGrade srpg, int qty, ReasonCode reasonCode, long stockRoomLocationID, boolean addToExistingQuantity, long correctionDate) throws ServerArchipelException {
		stockRoomService.correctStockReservation(srpg, qty, reasonCode, stockRoomLocationID, addToExistingQuantity, correctionDate);
	}

	/**
	 * Math.max maps any ID below zero to 0, so stockRoomID -1 becomes 0 and matches chains stored
	 * with a NULL stock room through NVL(STOCKROOM_ID, 0); a positive ID is used as given.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void deleteInternalSupplyChains(long stockRoomID, long stockDefinitionPerItemID, int gradeCategory) throws ServerArchipelException {
		// an ID of zero or less is none: the chains were stored without that reference (NULL)
		execute("delete from INTERNALSUPPLYCHAIN where NVL(STOCKROOM_ID, 0) = ? and NVL(STOCKDEFINITIONPERITEM_ID, 0) = ? and GRADECATEGORY = ?",
				Math.max(stockRoomID, 0L), Math.max(stockDefinitionPerItemID, 0L), gradeCategory);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteLocationTypeStockroom(long parentObjectID, long id) throws ServerArchipelException {
		pdStockRoom.removeLocationTypeStockroom(parentObjectID, id);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteStockQuantity(long stockReservationPerGradeID, long stockRoomLocationID) throws ServerArchipelException {
		// Removes every STOCKQUANTITY row of the reservation at that location; when no row
		// matches, nothing happens and no error is raised.
		execute("delete from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = ? and STOCKROOMLOCATION_ID = ?",
				stockReservationPerGradeID, stockRoomLocationID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void disconnectProductsFromLocation(long srlID) throws ServerArchipelException {
		pdStockRoomLocation.disconnectProductsFromLocation(srlID);
	}

	@Override
	public boolean existDefectItemsInStock(long objectID) throws ServerArchipelException {
		return pdStockRoom.existDefectItemsInStock(objectID);
	}

	@Override
	public boolean existTransForExportKardexShuttle(long poID) throws ServerArchipelException {
		return pdReceiveInStockHistory.existTransForExportKardexShuttle(poID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long exportPOToKardexShuttle(long purchaseOrderNumber) throws ServerArchipelException {
		try {
			return Main.getBean(ExportPOKardexShuttle.class).exportPurchaseOrders(purchaseOrderNumber);
		} catch (IOException e) {
			throw new ServerArchipelException(e.getMessage());
		}
	}

	@Override
	public boolean existsStockRoomServicingBU(long processingStockRoomID, long processBusinessUnitID) throws ServerArchipelException {
		// true when the delegate finds a servicing row for the stock room and business unit, false
		// when it returns null.
		return pdStockRoomServicingBU.loadSRBU(processingStockRoomID, processBusinessUnitID) != null;
	}

	@Override
	public boolean existsWorkOrderlineReservation(SelectionCriteria sc) throws ServerArchipelException {
		return pdWorkOrderLineReservation.existsWorkOrderlineReservation(sc);
	}

	@Override
	public Boolean existsWorkOrderlineReservationForAlternativeSize(long sizeDefinitionID, long productID, int stockType, long workOrderLineID) throws ServerArchipelException {
		return pdWorkOrderLineReservation.existsWorkOrderlineReservationForAlternativeSize(sizeDefinitionID, productID, stockType, workOrderLineID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void fillTable(boolean isNew, long stockRoomID) throws ServerArchipelException {
		pdStockRoom.fillTable(isNew, stockRoomID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void generatePurchaseRequisitions(CallbackObject callbackObject, SelectionCriteria sc) throws ServerArchipelException {
		// the open back-order executions of the stock room's work order lines (and of their emblems) that the
		// filters select become requisitions, filled from their supplier product size (ordering terms, quantity,
		// price) and linked to the executions they cover
		StockRoom stockRoom = genericLoad(((Long) sc.getConditionForField("stockRoom").value).longValue(), StockRoom.class);
		// The stock room above comes from the condition stockRoom of sc, whose value must be a
		// Long, or the call throws NullPointerException or ClassCastException; a stock room
		// without a legal entity passes -1 to both builders.
		long legalEntityID = id(stockRoom.getLegalEntity());
		ArrayList<PurchaseRequisition> requisitions = pdPurchaseRequisition.buildWOLPurchaseRequisitions(legalEntityID, sc);
		requisitions.addAll(pdPurchaseRequisition.buildWOLEmblemPurchaseRequisitions(legalEntityID, sc));
		SelectPurchaseRequisitionAlternativeSupplierProcessing supplierInfo = Main.getBean(SelectPurchaseRequisitionAlternativeSupplierProcessing.class);
		for (PurchaseRequisition pr : requisitions) {
			// Cancellation is checked before each requisition, so the requisitions created before
			// it stay in the transaction together with their link rows.
			if (callbackObject != null && callbackObject.isProcessCancelled())
				break;
			// The supplier ordering terms, quantity and price are filled only when the requisition
			// has an aggregated supplier product size; otherwise it is created as the builder made
			// it.
			if (pr.getAggSupplierProductSize() != null)
				supplierInfo.fillSuplierProductSizeInfo(pr);
			pdPurchaseRequisition.create(pr);
			// The link rows use pr.getID(), so they come after create, which stores the
			// requisition they point to.
			if (pr.getLinkedWOLIDs() != null)
				pdBackOrderRequisitionWOL.createBackOrderRequisitionWOLForPReqExecutionList(pr.getID(), pr.getLinkedWOLIDs());
			if (pr.getLinkedWOLEIDs() != null)
				pdBackOrderRequisitionWOLE.createBackOrderRequisitionWOLEForPReqExecutionList(pr.getID(), pr.getLinkedWOLEIDs());
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PickList generateUniqueOptimizedPickListFromPool(long businessUnitID, long id, String areaCode, int mobileDeviceID) throws ServerArchipelException {
		return pdPickList.generateUniqueOptimizedPickListFromPool(businessUnitID, id, areaCode, mobileDeviceID);
	}

	@Override
	public long getActualStock(long idSupplStockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean onlyNotUnique) throws ServerArchipelException {
		// The setting from stockRoomService is handed in, so the delegate counts non-unique stock
		// per location or not as that setting says.
		return pdStockRoom.getActualStock(idSupplStockRoomID, productID, sizeDefinitionID, qualityGradeID, stockRoomService.isStoreNonUniquePerLocation(), onlyNotUnique);
	}

	@Override
	public long getActualStockForReplace(UniqueItemNonPool uinp, ReasonCode reasonCode) throws ServerArchipelException {
		// the stock that can replace the item in the stock rooms serving the session's business unit: of its product and size
		// (as the screen hands them), in the grades up to the replacement's priority, with modifications when its line has them
		DTONumber priority = getPriorityForActualStock(uinp, reasonCode);
		// The grade priority travels in the DTO's ID and is narrowed to int here; a number above 0
		// from the DTO asks for stock with modifications.
		return pdStockRoom.getAvailableStock(id(uinp.getCustomer()), uinp.isCustomerOwned(), id(uinp.getProduct()), id(uinp.getSizeDefinition()),
				(int) priority.getID(), false, priority.getNumber() > 0, uinp.getRelatedCustomer() != null, -1);
	}

	@Override
	public long getActualStockPerStandardLocation(long locationID, long productID, boolean customerOwned, long customerID) throws ServerArchipelException {
		return pdStockRoom.getActualStockPerStandardLocation(locationID, productID, customerOwned, customerID);
	}

	@Override
	public ArrayList getActualStockValueFifo(long stockroomID, long productID, String minSize, String maxSize, int selectedValue, long customerID) throws ServerArchipelException {
		return pdStockValueFifo.getActualStockValue(stockroomID, productID, minSize, maxSize, selectedValue, customerID);
	}

	@Override
	public ArrayList getAllAreasForStockRoomLocation(SelectionCriteria sc) throws ServerArchipelException {
		return pdStockRoomLocation.getAllAreasForStockRoomLocation(sc);
	}

	@Override
	public ArrayList<StockRoomServicingBU> getAllBusinessUnits(long stockroomID) throws ServerArchipelException {
		return pdStockRoomServicingBU.loadAllBU(stockroomID);
	}

	@Override
	public ArrayList getAllConfirmPickedItems(long id) throws ServerArchipelException {
		return pdPickListLineLocation.getCollectionForConfirmPickedItems(id, false);
	}

	@Override
	public ArrayList getAllForPlantAndProduct(long plantID, long[] productIds) throws ServerArchipelException {
		// One query runs per product, in the order of productIds, with each product's rows ordered
		// by ID; the joins lead from the product's standard location to its stock room, the
		// business unit managing that room, and that unit's plant. An empty array gives an empty
		// list.
		ArrayList<Long> result = new ArrayList<Long>();
		for (long productID : productIds)
			result.addAll(queryIDs("select SLPP.STANDARDLOCATIONPERPRODUCT_ID from STANDARDLOCATIONPERPRODUCT SLPP, STOCKROOMLOCATION SRL, STOCKROOM S, BUSINESSUNIT B"
					+ " where SLPP.PRODUCT_ID = ? and SRL.STOCKROOMLOCATION_ID = SLPP.STOCKROOMLOCATION_ID and S.STOCKROOM_ID = SRL.STOCKROOM_ID"
					+ " and B.BUSINESSUNIT_ID = S.MANAGEDBYBU_ID and B.PLANT_ID = ? order by SLPP.STANDARDLOCATIONPERPRODUCT_ID", productID, plantID));
		return result;
	}

	@Override
	public ArrayList getAllLocationTypesPerStockroom(long stockroomID, boolean typeOverflowOrPick) throws ServerArchipelException {
		return pdStockRoom.getAllLocationTypesPerStockroom(stockroomID, typeOverflowOrPick);
	}

	@Override
	public ArrayList getAllLocationTypesStockroom(long parentObjectID) throws ServerArchipelException {
		return pdStockRoom.getAllLocationTypesStockroom(parentObjectID);
	}

	@Override
	public ArrayList getAllPickListsForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return pdPickList.getCollectionForCombo(sc);
	}

	@Override
	public ArrayList getAllSizesPerStockRoom(ArrayList stockDefinitionItems, boolean perGrade) throws ServerArchipelException {
		return pdStockRoom.getAllSizesPerStockRoom(stockDefinitionItems, perGrade);
	}

	@Override
	public ArrayList getAllProductsForMoveStockWithinStockroom(long stockRoomLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGradeType, boolean customerRelatedStock, boolean customerOwnedStock, long customerID) throws ServerArchipelException {
		return pdStockReservationPerGrade.getAllProductsForMoveStockWithinStockroom(stockRoomLocationID, minProductCode, maxProductCode, minSizeCode, maxSizeCode, stockGradeType, customerRelatedStock, customerOwnedStock, customerID);
	}

	@Override
	public Collection getAllProductsPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, boolean allProducts) throws ServerArchipelException {
		return pdStockRoom.getAllProductsPerStockRoom(stockroomID, laundryOwned, customerRelatedID, sc, allProducts);
	}

	@Override
	public Collection getAllProductsPerStockRoomLocation(long srlID, boolean selected) throws ServerArchipelException {
		return pdStockRoomLocation.getAllProductsPerStockRoomLocation(srlID, selected);
	}

	@Override
	public Collection getAllStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException {
		return pdStockRoom.getAllStockLabels(isNew, stockRoomID);
	}

	@Override
	public int getAllStockQuantityPerLocation(long oldLocationID) throws ServerArchipelException {
		// nvl turns missing quantities and a location without rows into 0, so the query yields one
		// row; the cast to int keeps only the low 32 bits of a sum above Integer.MAX_VALUE.
		return (int) queryLong("select nvl(sum(nvl(QTYUNIQUE, 0) + nvl(QTYNONUNIQUE, 0)), 0) from STOCKQUANTITY where STOCKROOMLOCATION_ID = ?",
				oldLocationID);
	}

	@Override
	public ArrayList getAllStockRoomLocationLocations(SelectionCriteria sc) throws ServerArchipelException {
		return pdStockRoomLocation.getAllStockRoomLocationLocations(sc);
	}

	@Override
	public ArrayList getAllStockRoomLocationRows(SelectionCriteria sc) throws ServerArchipelException {
		return pdStockRoomLocation.getAllStockRoomLocationRows(sc);
	}

	@Override
	public ArrayList getAllStockRoomLocationWithSPL(SelectionCriteria sc) throws ServerArchipelException {
		return pdStockRoomLocation.getAllStockRoomLocationWithSPL(sc);
	}

	@Override
	public ArrayList getAllStockRoomLocationsForMoveStockWithinStockRoom(long stockroomID, long locationTypeID, String area, boolean overflowLocations, long exceptingStockRoomLocationID, ArrayList productIDs, boolean stockCustomerRelated, boolean stockCustomerOwned, long relatedCustomerID, long selectedSizeID) throws ServerArchipelException {
		return pdStockRoomLocation.getAllStockRoomLocationsForMoveStockWithinStockRoom(stockroomID, locationTypeID, area, overflowLocations, exceptingStockRoomLocationID, productIDs, stockCustomerRelated, stockCustomerOwned, relatedCustomerID, selectedSizeID);
	}

	@Override
	public ArrayList getAllStockRoomsLinkedToPlant(Plant plant, int typeOfMerchandise) throws ServerArchipelException {
		return pdStockRoom.getAllStockRoomsLinkedToPlant(plant, typeOfMerchandise);
	}

	@Override
	public ArrayList getAllStockRoomsLinkedToPlantAndUserForCombo(String fromPlantCode, String toPlantCode, long userID) throws ServerArchipelException {
		return pdStockRoom.getAllStockRoomsLinkedToPlantAndUserForCombo(fromPlantCode, toPlantCode, userID);
	}

	@Override
	public ArrayList getAllStockRoomsManagedByBU(BusinessUnit bu) throws ServerArchipelException {
		return pdStockRoom.getAllStockRoomsManagedByBU(bu);
	}

	@Override
	public ArrayList getAllStockRoomsManagedByBUsOfUserGroup(long userGroupID) throws ServerArchipelException {
		ArrayList<StockRoom> result = new ArrayList<StockRoom>();
		// Selects the stock rooms managed by any business unit of the user group, by stock room
		// code; each is then loaded with genericLoadInfo, one load per row.
		for (Long id : queryIDs("select S.STOCKROOM_ID from STOCKROOM S where S.MANAGEDBYBU_ID in (select B.BUSINESSUNIT_ID from BUSINESSUNITSPERUSERGROUP B where B.USERGROUP_ID = ?) order by S.CODE",
				userGroupID))
			result.add(genericLoadInfo(id.longValue(), StockRoom.class));
		return result;
	}

	@Override
	public ArrayList<StockRoom> getAllStockRoomsServicedByBUForCombo(BusinessUnit bu, boolean serviceEmblems, boolean fromWorkOrder) throws ServerArchipelException {
		return pdStockRoom.getAllStockRoomsServicedByBUForCombo(bu, serviceEmblems, fromWorkOrder);
	}

	@Override
	public ArrayList getAllStockRoomsServicedByOrManagedByBU(long userID, BusinessUnit bu) throws ServerArchipelException {
		return pdStockRoom.getAllStockRoomsServicedByOrManagedByBU(userID, bu);
	}

	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupAndStockroomForCombo(long userID, long stockRoomID) throws ServerArchipelException {
		return pdStockRoom.getAllStockRoomsServicedByUserGroupAndStockroomForCombo(userID, stockRoomID);
	}

	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID) throws ServerArchipelException {
		return pdStockRoom.getAllStockRoomsServicedByUserGroupForCombo(userID);
	}

	@Override
	public ArrayList getAllStockRoomsTOM(int typeOfMerchandise, long plantID) throws ServerArchipelException {
		return pdStockRoom.getAllStockRoomsTOM(typeOfMerchandise, plantID);
	}

	@Override
	public Collection getAllStockValueAvgppDetails(long stockroomID, long productID, long sizeID, long customerID, long gradeID, boolean selected, long id, long id2, SelectionCriteria sc) throws ServerArchipelException {
		// the stock value entries of the product and size in the stock room (of the customer, else the general stock; also the
		// used up ones when selected), of the grade and from date id to id2 when given (0: open), each with the current
		// average purchase price of its grade: that of the pieces left, weighted by their quantity
		ArrayList<StockValueAvgpp> result = new ArrayList<StockValueAvgpp>();
		// The grade and date filters run in memory after the delegate query: a value of 0 or less
		// skips that test, and a date equal to id or id2 still passes, so id 100 and id2 200 keep
		// entries whose converted date lies from 100 to 200.
		for (Object o : pdStockValueFifo.getAllStockValueFifoDetails(stockroomID, productID, sizeID, customerID, selected, sc)) {
			StockValueFifo svf = (StockValueFifo) o;
			long date = ABSUtil.fromDateToLong(svf.getTransactionDate());
			// With gradeID above 0, each entry needs its reservation and quality grade loaded, or
			// this test throws NullPointerException.
			if ((gradeID > 0 && svf.getStockReservationPerGrade().getQualityGrade().getID() != gradeID) || (id > 0 && date < id) || (id2 > 0 && date > id2))
				continue;
			StockValueAvgpp sva = new StockValueAvgpp();
			sva.setDate(new Timestamp(date));
			sva.setOrigin(svf.getOrigin());
			// A purchase order or delivery note number missing on the entry is shown as 0.
			sva.setPurchaseOrderNumber(svf.getPurchaseOrderNumber() == null ? 0 : svf.getPurchaseOrderNumber());
			sva.setDeliveryNoteNumber(svf.getDeliveryNoteNumber() == null ? 0 : svf.getDeliveryNoteNumber());
			sva.setQuantity(svf.getQuantity());
			sva.setPieceValue(svf.getPieceValue());
			sva.setQtyActualStock(svf.getQtyActualStock());
			sva.setSystemUserID(svf.getSystemUserID());
			// The average is queried once per entry, even when several entries share a
			// reservation; an SQLException leaves the entry's average at its initial value, and
			// the entry is still added.
			try {
				sva.setAvgPieceValue(pdStockRoom.determineCurrentAveragePurchasePrice(svf.getStockReservationPerGrade().getID()));
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
			result.add(sva);
		}
		return result;
	}

	@Override
	public Collection getAllStockValueAvgppGeneral(long stockRoomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException {
		// the value per product of the stock left in the stock room, or (-1) in each stock room serving the session's business
		// unit: its quantity at the average purchase price of each grade, which is the sum of its pieces' values
		if (stockRoomID > 0)
			return pdStockValueFifo.getAllStockValueFifoGeneral(stockRoomID, customerID, purchaseNr, sc);
		// Any stock room ID of 0 or less reaches this branch: the rows of each stock room are
		// appended in the order the combo query returns the rooms, and a room whose query gives
		// null adds nothing.
		ArrayList result = new ArrayList();
		for (StockRoom sr : pdStockRoom.getAllStockRoomsServicedByBUForCombo(getSession().getCurrentBusinessUnit(), false, false)) {
			ArrayList rows = pdStockValueFifo.getAllStockValueFifoGeneral(sr.getID(), customerID, purchaseNr, sc);
			if (rows != null)
				result.addAll(rows);
		}
		return result;
	}

	@Override
	public Collection getAllStockValueFifoDetails(long stockroomID, long productID, long sizeID, long customerID, boolean selected, SelectionCriteria sc) throws ServerArchipelException {
		return pdStockValueFifo.getAllStockValueFifoDetails(stockroomID, productID, sizeID, customerID, selected, sc);
	}

	@Override
	public Collection getAllStockValueFifoGeneral(long stockRoomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException {
		return pdStockValueFifo.getAllStockValueFifoGeneral(stockRoomID, customerID, purchaseNr, sc);
	}

	@Override
	public ArrayList getAllStockroomOOSActions(long stockroomID) throws ServerArchipelException {
		return pdStockRoom.getAllStockroomOOSActions(stockroomID);
	}

	@Override
	public ArrayList getEmptyStockroomOOSActions(long stockroomID) throws ServerArchipelException {
		return pdStockRoom.getEmptyStockroomOOSActions(stockroomID);
	}

	@Override
	public ArrayList getAllOOSRestrictions(long oosActionID) throws ServerArchipelException {
		return pdStockRoom.getAllRestrictions(oosActionID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateStockroomOOSActions(ArrayList stockroomOOSActions, boolean addMode) throws ServerArchipelException {
		pdStockRoom.updateStockroomOOSActions(stockroomOOSActions, addMode);
	}

	@Override
	public ArrayList getAllStockroomsStockValueAvgpp(long objectID, long id, int selectedValue, boolean selected, boolean selected2, String minSize, String maxSize, String minGrade, String maxGrade) throws ServerArchipelException {
		// the quantity (a Long) and value (a Double) of the product's stock left in the stock rooms serving the session's
		// business unit, in the stock type (1 general, 2 the customer's, 3 all) and the size and grade ranges (all when selected)
		long qty = 0;
		// Both totals run over the open FIFO entries: qty adds each entry's qtyActualStock and
		// value adds that quantity times its piece value, so 3 pieces at 2.5 and 2 at 4.0 give 5
		// and 15.5. Only the lower bounds become null when a range is to cover all; the upper
		// bounds are passed as given.
		double value = 0;
		for (StockValueFifo svf : pdStockValueFifo.getOpenStockValues(getSession().getCurrentBusinessUnit().getID(), objectID, selectedValue, id,
				selected ? null : minSize, maxSize, selected2 ? null : minGrade, maxGrade)) {
			qty += svf.getQtyActualStock();
			value += svf.getQtyActualStock() * svf.getPieceValue();
		}
		// The list holds exactly two elements: the quantity at index 0 as a Long and the value at
		// index 1 as a Double.
		return new ArrayList<Object>(Arrays.asList(Long.valueOf(qty), Double.valueOf(value)));
	}

	@Override
	public ArrayList<StockRoomSupplier> getAllSuppliers(long stockRoomID) throws ServerArchipelException {
		return pdStockRoom.getAllSuppliers(stockRoomID);
	}

	@Override
	public ArrayList<StockLabels> getAutoPrintPerStockroom(long stockroomId, String dialogCode) throws ServerArchipelException {
		return pdStockRoom.getAutoPrintPerStockroom(stockroomId, dialogCode);
	}

	@Override
	public ArrayList getAvailableLocationTypesStockroom(long stockroomID) throws ServerArchipelException {
		return pdStockRoom.getAvailableLocationTypesStockroom(stockroomID);
	}

	@Override
	public ArrayList getAvailableLocations(SelectionCriteria sc, boolean selectJustNeeded) throws ServerArchipelException {
		return pdStockRoomLocation.getAvailableLocations(sc, selectJustNeeded);
	}

	@Override
	public long getAvailableNUQuantityForWO(long workOrderLineID) throws ServerArchipelException {
		return pdStockReservationPerGrade.getAvailableNUQuantityForWO(workOrderLineID);
	}

	@Override
	public ArrayList getAvailableStandardLocations(long srID, boolean customerOwned, long id, boolean selected) throws ServerArchipelException {
		return pdStockRoomLocation.getAvailableStandardLocations(srID, customerOwned, id, selected);
	}

	@Override
	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeID, int priority, boolean onlyNonUnique, boolean addModif, boolean selected, long stockRoomID, boolean flag) throws ServerArchipelException {
		// -999: no work order origin, as the delegate's shorter overload passes
		return pdStockRoom.getAvailableStock(customerID, customerOwned, productID, sizeID, priority, onlyNonUnique, addModif, selected,
				stockRoomID, -999, flag);
	}

	@Override
	public long getAvailableStock(long custID, boolean custRelated, long productID, long sizeDefinitionID, int priority, boolean flag, boolean addModif, long relatedCustomerID, boolean custRelated2, long processingStockRoomID, int number, boolean flag2) throws ServerArchipelException {
		long stock = pdStockRoom.getAvailableStock(custID, custRelated, productID, sizeDefinitionID, priority, flag, addModif, custRelated2,
				processingStockRoomID, number, flag2);
		// as for the quantity pickable for a line: the stock of the related customer (its debtor, master account,
		// common or other customer) counts too, without the general stock a second time
		if (custRelated2 && relatedCustomerID > 0 && relatedCustomerID != custID)
			stock += pdStockRoom.getAvailableStock(relatedCustomerID, custRelated, productID, sizeDefinitionID, priority, flag, addModif, true,
					processingStockRoomID, number, flag2)
					- pdStockRoom.getAvailableStock(relatedCustomerID, custRelated, productID, sizeDefinitionID, priority, flag, addModif, false,
							processingStockRoomID, number, flag2);
		// Example: 10 for the customer, and 7 and 4 for the related customer with the flag true
		// and false, give 10 + 7 − 4 = 13; when custRelated2 is false, the related customer is 0
		// or less, or it is the customer itself, only the first figure, 10, is returned.
		return stock;
	}

	@Override
	public int getAvailableUniqueStockQuantity(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long id, boolean flag, boolean flag2) throws ServerArchipelException {
		// the unique items on stock of the reservation: with modifications (flag) or without
		StockReservationPerGrade srpg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(stockRoomID,
				productID, sizeDefinitionID, customerOwned, id, qualityGradeID);
		// No reservation for that stock room, product, size, ownership, customer and grade means
		// no unique items, hence 0.
		if (srpg == null)
			return 0;
		// The column name is one of two fixed strings, never taken from input, and the sum runs
		// over every location of the reservation; nvl makes an empty sum 0.
		return (int) queryLong("select nvl(sum(" + (flag ? "QTYUNIQUEWITHMODIFICATIONS" : "QTYUNIQUE")
				+ "), 0) from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = ?", srpg.getID());
	}

	@Override
	public ArrayList<DTOCheckinMonitor> getCheckinMonitorLines(long srID, boolean showCompletedLines, long id) throws ServerArchipelException {
		return pdStockQuantity.getCheckinMonitorLines(srID, showCompletedLines, id);
	}

	@Override
	public ArrayList<DTOPurchaseOrderInformation> getPurchaseOrderInformations(long stockroomLocationID, long productID,
			long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException {
		return pdReceiveInStockHistory.getPurchaseOrderInformations(stockroomLocationID, productID, sizeDefinitionID, qualityGradeID);
	}

	@Override
	public ArrayList<DTOCheckinMonitorCorrections> getCheckinHistoryLines(long stockroomLocationID, long purchaseOrderLineID,
			long stockReservationPerGradeID, boolean checkLineNotComplete, boolean loadPreparedQuantity,
			int typeOfMerchandise) throws ServerArchipelException {
		return pdReceiveInStockHistory.getCheckinHistoryLines(stockroomLocationID, purchaseOrderLineID,
				stockReservationPerGradeID, checkLineNotComplete, loadPreparedQuantity, typeOfMerchandise);
	}

	@Override
	public ArrayList<DTOCheckinMonitorLinkedWOLines> getCheckinWOLines(long stockroomLocationID, long purchaseOrderLineID,
			long stockReservationPerGradeID, int typeOfMerchandise) throws ServerArchipelException {
		return pdReceiveInStockHistory.getCheckinWOLines(stockroomLocationID, purchaseOrderLineID, stockReservationPerGradeID,
				typeOfMerchandise);
	}

	@Override
	public ArrayList<DTOCheckinMonitorReplenishment> getCheckinPutAwayLines(long stockroomLocationID,
			long stockReservationPerGradeID) throws ServerArchipelException {
		return pdReceiveInStockHistory.getCheckinPutAwayLines(stockroomLocationID, stockReservationPerGradeID);
	}

	@Override
	public Collection getCollectionForCheckInItemsFromPO(long purchaseOrderHeaderID, boolean showIncomplete) throws ServerArchipelException {
		return pdPurchaseOrderLine.getCollectionForCheckInItemsFromPO(purchaseOrderHeaderID, showIncomplete);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void checkInItemsFromPO(long purchaseOrderHeaderID, java.util.Map<Long, Integer> quantities) throws ServerArchipelException {
		// the order is received in the stock room it ships to (as the order search of the check-in form filters),
		// at that stock room's standard check-in location, with the reason code of the receipts from external orders;
		// receipt number 0: not yet numbered (the export numbers the receipts)
		PurchaseOrderHeader poh = genericLoad(purchaseOrderHeaderID, PurchaseOrderHeader.class);
		// shipTo 1 takes the order's ship-to stock room and any other value its own stock room; a
		// missing room gives ID -1 to genericLoad.
		StockRoom stockroom = genericLoad(id(poh.getShipTo() == 1 ? poh.getShipToStockroom() : poh.getStockRoom()), StockRoom.class);
		// The standard check-in location of that room with the lowest ID is used; when the room
		// has none, the processing gets a null location.
		Long checkinLocationID = queryLongOrNull("select STOCKROOMLOCATION_ID from STOCKROOMLOCATION where STOCKROOM_ID = ? "
				+ "and STANDARDCHECKINLOCATION = 'Y' order by STOCKROOMLOCATION_ID", stockroom.getID());
		StockRoomLocation checkinLocation = checkinLocationID == null ? null : genericLoad(checkinLocationID, StockRoomLocation.class);
		// The reason code is found through the code held in the setting DEFAULTRCRECEIVEEXTPO.
		long reasonCodeID = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", AppServer.getStringSettingValue("DEFAULTRCRECEIVEEXTPO"));
		List<DTOPurchaseOrderLine> lines = new ArrayList<DTOPurchaseOrderLine>();
		for (DTOPurchaseOrderLine line : pdPurchaseOrderLine.getCollectionForCheckInItemsFromPO(purchaseOrderHeaderID, true)) {
			Integer quantity = quantities.get(line.getID());
			if (quantity != null) {
				line.setTotalQuantityCheckedIn(quantity.intValue());
				lines.add(line);
			}
		}
		Main.getBean(CheckInItemsFromPOProcessing.class).checkInItemsInStockFromPO(poh, stockroom, checkinLocation, lines, reasonCodeID,
				0, null);
	}

	@Override
	public Collection getCollectionForCheckInItemsFromInternalPO(long purchaseOrderHeaderID, boolean selected) throws ServerArchipelException {
		return pdPurchaseOrderLine.getCollectionForCheckInItemsFromInternalPO(purchaseOrderHeaderID, selected);
	}

	@Override
	public ArrayList<PickList> getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException {
		return pdPickList.getCollectionForSearchField(sc);
	}

	@Override
	public PickListLineOrigin getDefaultIssueQty(long plloId) throws ServerArchipelException {
		return genericLoad(plloId, PickListLineOrigin.class);
	}

	@Override
	public StockRoom getDefaultStockroomForPLPC(long customerID, String code, String code2, String finishingMethodCode, long reasonCodeID, boolean checkExistingPLPC) throws ServerArchipelException {
		// An unknown product or finishing method code gives -1, which goes on to the delegate
		// unchanged.
		long productID = queryLong("select PRODUCT_ID from PRODUCT where CODE = ?", code);
		long sizeID = pdSizeDefinition.getSizeDefinitionByCode(code2);
		long finishingMethodID = queryLong("select FINISHINGMETHOD_ID from FINISHINGMETHOD where CODE = ?", finishingMethodCode);
		return pdStockRoom.getDefaultStockroomForPLPC(customerID, productID, sizeID, finishingMethodID, reasonCodeID, checkExistingPLPC);
	}

	@Override
	public StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID, long rcGenID, boolean checkAlsoPLPC, long id) throws ServerArchipelException {
		return pdStockRoom.getDefaultStockroomForPLPC(customerID, productID, sizeID, finishingMethodID, rcGenID, checkAlsoPLPC, id);
	}

	@Override
	public StockRoom getDefaultStockroomForReturnEmblem(long productID, long sizeID) throws ServerArchipelException {
		return pdStockRoom.getDefaultStockroomForReturnEmblem(productID, sizeID, -1);
	}

	@Override
	public Collection getEmptyStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException {
		return pdStockRoom.getEmptyStockLabels(isNew, stockRoomID);
	}

	@Override
	public ArrayList getExternalSuppliersWithLinkedSupplierProducts(long stockroomID, long laundryProductID, long laundrySizeID) throws ServerArchipelException {
		// Copied into a new ArrayList, so the caller gets a list separate from the delegate's
		// collection.
		return new ArrayList(pdSupplier.getExternalSuppliersWithLinkedSupplierProducts(stockroomID, laundryProductID, laundrySizeID));
	}

	@Override
	public int getHighestPriorityReserved(long id) throws ServerArchipelException {
		return pdWorkOrderLine.getHighestPriorityReserved(id);
	}

	@Override
	public long getLastChangedDate(StockReservationPerGrade srpg) throws ServerArchipelException {
		// The latest count date of the reservation's quantities; 0 when it has no rows or all of
		// those dates are NULL.
		Long date = queryLongOrNull("select max(DATECOUNTED) from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = ?", srpg.getID());
		return date == null ? 0 : date.longValue();
	}

	@Override
	public PersistentObject getLocationTypeStockroom(long parentID, long id) throws ServerArchipelException {
		return pdStockRoom.getLocationTypeStockroom(parentID, id);
	}

	@Override
	public DTOBusinessUnit getManagedByBUForStockRoom(long stockRoomID) throws ServerArchipelException {
		return pdStockRoom.getManagedByBUForStockRoom(stockRoomID);
	}

	@Override
	public Collection getPOLineConfimationsCollectionForPO(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, POLineConfirmation.class);
	}

	@Override
	public PickList getPickListForPickingScan(long plID) throws ServerArchipelException {
		return pdPickList.getPickListForPickingScan(plID, true);
	}

	@Override
	public PickList getPickListForPickingScan(long plId, boolean idAsParamater) throws ServerArchipelException {
		return pdPickList.getPickListForPickingScan(plId, idAsParamater);
	}

	@Override
	public ArrayList getPickListInfoForAssignPDA(long pickList_id) throws ServerArchipelException {
		return pdPickList.getPickListInfoForAssignPDA(pickList_id);
	}

	@Override
	public ArrayList<PickList> getPickListsForMoveStops(long rcID) throws ServerArchipelException {
		return pdPickList.getPickListsForMoveStops(rcID);
	}

	@Override
	public String getPlantCodeForStockRoom(long stockRoomID) throws ServerArchipelException {
		// The plant is reached through the business unit that manages the stock room; null when
		// any link in that chain is missing.
		return queryString("select P.CODE from STOCKROOM S, BUSINESSUNIT B, PLANT P where S.STOCKROOM_ID = ? and B.BUSINESSUNIT_ID = S.MANAGEDBYBU_ID and P.PLANT_ID = B.PLANT_ID",
				stockRoomID);
	}

	@Override
	public DTONumber getPriorityForActualStock(UniqueItemNonPool uniqueItemNonPool, ReasonCode reasonCode) throws ServerArchipelException {
		// the replacement of the item: as ID the priority of its grade (the special grade of the wearer's inventory line, else
		// the customer's default grade for the reason; 1 without one), as number 1 when a modification of the line is not
		// stocked in the standard size, and as name the finishing method of the line (else of the item)
		WearerInventory wi = uniqueItemNonPool.getWearerInventory() == null ? null
				: genericLoadInfo(uniqueItemNonPool.getWearerInventory().getID(), WearerInventory.class);
		// The wearer inventory line is loaded only when the item has one, and its special grade
		// takes precedence over the default grade.
		QualityGrade grade = wi != null && wi.getSpecialGrade() != null ? wi.getSpecialGrade()
				: QualityGrade.determineDefaultGrade(uniqueItemNonPool.getCustomer(), reasonCode, null, wi);
		boolean addModif = false;
		// A single modification not stocked in the standard size sets the flag: modifications true
		// and false give 1, while all true, or none, give 0.
		for (Object m : wi == null ? new ArrayList() : pdWearerInventory.loadAllModifications(wi.getID()))
			addModif |= !((Modification) m).isStockWithStandardSize();
		// The grade is loaded again with genericLoadInfo to read its priority; the name is the
		// finishing method ID as text, "-1" when neither the line nor the item has one.
		return new DTONumber(grade == null ? 1 : genericLoadInfo(grade.getID(), QualityGrade.class).getPriority(), addModif ? 1 : 0,
				String.valueOf(id(wi != null && wi.getFinishingMethod() != null ? wi.getFinishingMethod() : uniqueItemNonPool.getFinishingMethod())));
	}

	@Override
	public ArrayList getProdPerStockRoomDefineSupp(long stockroomID, Object laundryOwned, Object customerRelatedID, Object value, long id, boolean allProducts) throws ServerArchipelException {
		// Only Boolean.TRUE counts as laundry owned; a null customer reference becomes -1, any
		// other value must be a Number, and value must be a SelectionCriteria.
		return pdStockRoom.getProdPerStockRoomDefineSupp(stockroomID, Boolean.TRUE.equals(laundryOwned),
				customerRelatedID == null ? -1 : ((Number) customerRelatedID).longValue(), (SelectionCriteria) value, id, allProducts);
	}

	@Override
	public ArrayList getSizesPerStockRoomDefineSupp(long stockroomID, long productID, boolean laundryOwned, long customerRelatedID) throws ServerArchipelException {
		return pdStockRoom.getSizesPerStockRoomDefineSupp(stockroomID, productID, laundryOwned, customerRelatedID);
	}

	@Override
	public String getProductDescriptionForProduct(long productID) throws ServerArchipelException {
		return pdProduct.getProductDescriptionForProduct(productID);
	}

	@Override
	public PersistentObject getProductPerStockRoom(long stockroomID, boolean laundryOwned, long customerID, long id) throws ServerArchipelException {
		return pdStockRoom.getProductPerStockRoom(stockroomID, laundryOwned, customerID, id);
	}

	@Override
	public Collection getProductsInStockForGrid(SelectionCriteria sc) throws ServerArchipelException {
		return pdStockReservationPerGrade.getProductsInStockForGrid(sc);
	}

	@Override
	public Collection getPurchaseOrderApprovalCollectionForPO(SelectionCriteria sc) throws ServerArchipelException {
		// the header comes as the condition PURCHASEORDERHEADER (-1 when the grid has none)
		SelectionCriteria.ConditionObject co = sc.getConditionForField("PURCHASEORDERHEADER");
		long purchaseOrderHeaderID = co == null ? -1 : ((Number) co.value).longValue();
		// The header delegate is fetched with Main.getBean on each call rather than kept in a
		// field; the condition's value must be a Number.
		return Main.getBean(obvatia.dal.garment.IPDPurchaseOrderHeader.class).getPurchaseOrderApprovals(purchaseOrderHeaderID);
	}

	@Override
	public Collection getPurchaseOrderLineDetails(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, PurchaseOrderLineDetail.class);
	}

	@Override
	public DTOCodeDouble getPurchasePrice(long productID, long sizeDefinitionID, long finishingMethodID, long stockRoomID, long customerID, long currencyID) throws ServerArchipelException {
		return stockRoomService.getPurchasePrice(productID, sizeDefinitionID, finishingMethodID, stockRoomID, customerID, currencyID);
	}

	@Override
	public long getQuantityPickableForWOL(long wolID, long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif, long debtorOrMasterAccountID, boolean isBillToCustomer, long prefferedStockroomID, int originWO, boolean woForWearers) throws ServerArchipelException {
		return stockRoomService.getQuantityPickableForWOL(wolID, customerID, customerOwned, productID, sizeDefinitionID, priority, onlyNonUnique, addModif, debtorOrMasterAccountID, isBillToCustomer, prefferedStockroomID, originWO, woForWearers);
	}

	@Override
	public Collection getReceptionHistory(SelectionCriteria sc) throws ServerArchipelException {
		return pdStockTransaction.getReceptionHistory(sc);
	}

	@Override
	public StockDefinitionPerItem getSDIFromStockRoomLocation(long fromSRLid) throws ServerArchipelException {
		return pdStockRoomLocation.getSDIFromStockRoomLocation(fromSRLid);
	}

	@Override
	public String getStandardLocationPerProductStockType(StandardLocationPerProduct stdLocPerProd) throws ServerArchipelException {
		return stockRoomService.getStandardLocationPerProductStockType(stdLocPerProd);
	}

	@Override
	public StockDefinitionPerItem getStockDefinitionPerItem(long stockroomID, long productID, long sizeDefinitionID, boolean customerOwned, long id, boolean loadDetails) throws ServerArchipelException {
		return (StockDefinitionPerItem) pdStockDefinitionPerItem.getStockDefinitionPerItem(stockroomID, productID, sizeDefinitionID, customerOwned, id, loadDetails);
	}

	@Override
	public Collection getStockQuantities(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		return pdStockQuantity.getCollectionForCorrection(selectionCriteria);
	}

	@Override
	public int getStockQuantityPerLocation(long stockRoomLocationID, long productID, long id, long qualityGradeID, boolean customerOwned, long customerID) throws ServerArchipelException {
		return pdStockQuantity.getStockQuantityPerLocation(stockRoomLocationID, productID, id, qualityGradeID, customerOwned, customerID);
	}

	@Override
	public StockReservationPerGrade getStockReservationPerGrade(long stockRoomID, long productID, long sizeDefinitionID, long customerID, boolean customerOwned, long qualityGradeID) throws ServerArchipelException {
		return (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(stockRoomID, productID, sizeDefinitionID,
				customerOwned, customerID, qualityGradeID);
	}

	@Override
	public StockRoom getStockRoomHighestPriorityForBU(long buID) throws ServerArchipelException {
		return stockRoomService.getStockRoomHighestPriorityForBU(buID);
	}

	@Override
	public StockRoom getStockRoomHighestPriorityForCustomerBU(long customerID) throws ServerArchipelException {
		// The customer's default business unit decides the stock room; a customer not found passes
		// -1 to the service.
		return stockRoomService.getStockRoomHighestPriorityForBU(queryLong("select DEFAULTBUSINESSUNIT_ID from CUSTOMER where CUSTOMER_ID = ?",
				customerID));
	}

	@Override
	public StockRoomLocation getStockRoomLocation(long id, String rowCode, String locationCode) throws ServerArchipelException {
		return pdStockRoomLocation.getStockRoomLocation(id, rowCode, locationCode);
	}

	@Override
	public long getStockRoomLocationID(long id, String rowCode, String locationCode) throws ServerArchipelException {
		return pdStockRoomLocation.getStockRoomLocationID(id, rowCode, locationCode);
	}

	@Override
	public ArrayList getStockRoomLocationTruck(long stockroomID, long truckID) throws ServerArchipelException {
		return pdStockRoomLocation.getStockRoomLocationTruck(stockroomID, truckID);
	}

	@Override
	public ArrayList getStockRoomSuppliersPerProduct(long stockRoomID, long productID) throws ServerArchipelException {
		return pdStockRoom.getStockRoomSuppliersPerProduct(stockRoomID, productID);
	}

	@Override
	public StockTransferHeader getStockTransferHeaderForWorkOrder(long woID) throws ServerArchipelException {
		// The header is found through the work order stored in STOCKDELIVERYWORKORDER_ID; no
		// match, an ID of 0 or less, gives null without a load.
		long id = HelperService.getIDByCode("STOCKTRANSFERHEADER", "STOCKDELIVERYWORKORDER_ID", "STOCKTRANSFERHEADER_ID", Long.valueOf(woID));
		return id > 0 ? pdStockTransferHeader.getStockTransferHeader(id) : null;
	}

	@Override
	public String getStockType(long stockRoomLocationID) throws ServerArchipelException {
		return pdStockRoom.getStockType(stockRoomLocationID);
	}

	@Override
	public StockValueFifo getStockValueFifo(long id) throws ServerArchipelException {
		return genericLoad(id, StockValueFifo.class);
	}

	@Override
	public ArrayList getStockroomNonBusinessDaysCollection(long stockroomID, int newValueYear) throws ServerArchipelException {
		ArrayList<NonBusinessDay> result = new ArrayList<NonBusinessDay>();
		// newValueYear is turned into text to match to_char(NONBUSINESSDAY, 'YYYY'), and the days
		// come ordered by date, each loaded with genericLoadInfo.
		for (Long id : queryIDs("select NONBUSINESSDAY_ID from NONBUSINESSDAY where STOCKROOM_ID = ? and to_char(NONBUSINESSDAY, 'YYYY') = ? order by NONBUSINESSDAY",
				stockroomID, String.valueOf(newValueYear)))
			result.add(genericLoadInfo(id.longValue(), NonBusinessDay.class));
		return result;
	}

	@Override
	public String getStockroomPassword(long stockRoomID) throws ServerArchipelException {
		return pdStockRoom.getStockroomPassword(stockRoomID);
	}

	@Override
	public long getSumOfQtyCounted(long srpgID) throws ServerArchipelException {
		// nvl gives 0 for a reservation without counted rows.
		return queryLong("select nvl(sum(QTYCOUNTED), 0) from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = ?", srpgID);
	}

	@Override
	public long getSumQtyNonUnique(long stockReservationPerGradeID) throws ServerArchipelException {
		return stockRoomService.getSumQtyNonUnique(stockReservationPerGradeID);
	}

	@Override
	public ArrayList getSupplierAndCustomerForStockRoom(long srID, int number) throws ServerArchipelException {
		return pdSupplier.getSupplierAndCustomerForStockRoom(srID, number);
	}

	@Override
	public StockRoomSupplier getSupplierForApparelCenter() throws ServerArchipelException {
		return pdSupplier.getSupplierForApparelCenter();
	}

	@Override
	public ArrayList<Supplier> getSupplierForCombo(long stockRoomID, boolean onlyActive) throws ServerArchipelException {
		return pdSupplier.getSupplierForCombo(stockRoomID, onlyActive);
	}

	/**
	 * the supplier products of the criteria; those of a supplier type and of the supplier number, product, size or
	 * stock room that the supplier search field names (filterOnSupplierType, selectFor...) as
	 * IPDSupplierProduct.getCollectionForSupplierType selects them
	 */
	@Override
	public ArrayList getSupplierProduct(SelectionCriteria sc) throws ServerArchipelException {
		// All six options lead to the same delegate call, so the loop only tests whether any of
		// them is present; a null sc, or one with none of them, falls back to genericGetAll.
		for (String option : new String[] { "filterOnSupplierType", "selectForSupplierNumber", "selectForProductID", "selectForSizeDefinitionID",
				"selectForStockRoomID", "selectForSupplierID" }) {
			if (sc != null && sc.getConditionForField(option) != null)
				return pdSupplierProduct.getCollectionForSupplierType(sc);
		}
		return genericGetAll(sc, SupplierProduct.class);
	}

	@Override
	public Collection getTruckStockLocations(long stockroomID) throws ServerArchipelException {
		// -1 as the truck asks the same delegate that getStockRoomLocationTruck uses, without
		// naming a truck.
		return pdStockRoomLocation.getStockRoomLocationTruck(stockroomID, -1);
	}

	@Override
	public ArrayList getUniqueItemsForCorrection(long productID, long sizeID, long id, Boolean customerOwned, long gradeID, long minLocationID, boolean selected, boolean excludeStockInventoryScan, boolean useDTO, long stockRoomID) throws ServerArchipelException {
		// the items on the location (which names the stock room), as pool items for the table and for the move alike
		return pdUniqueItem.getUniqueItemsForCorrection(productID, sizeID, id, customerOwned, gradeID, minLocationID, selected, excludeStockInventoryScan);
	}

	@Override
	public Collection getUniqueItemsPerStock(long stockdefinitionID) throws ServerArchipelException {
		return pdStockDefinitionPerItem.getUniqueItemsPerStock(stockdefinitionID);
	}

	@Override
	public long getUsedVolume(long srlID, boolean alsoNonUnique) throws ServerArchipelException {
		return pdStockRoomLocation.getUsedVolume(srlID, alsoNonUnique);
	}

	@Override
	public DTONumber getUsedVolumeUniqueNonUnique(long srlID) throws ServerArchipelException {
		return pdStockRoomLocation.getUsedVolume(srlID);
	}

	@Override
	public Status getWOStatusPerNoOrigin(long purchaseOrderNumber, int number, long supplyingStockroomID) throws ServerArchipelException {
		// the work order made for the order (its reference number is the order number) in the supplying stock
		// room: its status, with the work order number as legacy status code
		for (Long woID : queryIDs("select WORKORDER_ID from WORKORDER where REFERENCENUMBER = ? and ORIGIN = ? and PROCESSINGSTOCKROOM_ID = ? order by WORKORDER_ID desc",
				String.valueOf(purchaseOrderNumber), number, supplyingStockroomID)) {
			// Rows come newest work order ID first, and only the first is used, since the loop
			// returns at once; the order number was compared as text with REFERENCENUMBER, and
			// status and number are read here by two further queries.
			Status status = genericLoad(queryLong("select STATUS_ID from WORKORDER where WORKORDER_ID = ?", woID), Status.class);
			status.setLegacyStatusCode(String.valueOf(queryLong("select WORKORDERNUMBER from WORKORDER where WORKORDER_ID = ?", woID)));
			return status;
		}
		return null;
	}

	@Override
	public Collection getWorkOrderLinesForAdvancedPurchasingPO(long polID) throws ServerArchipelException {
		ArrayList<WorkOrderLine> result = new ArrayList<WorkOrderLine>();
		// IPOLINESDOLINE links the purchase order line to its work order lines; each line is
		// loaded with genericLoadInfo, ordered by ID, and a line without links gives an empty
		// list.
		for (Long id : queryIDs("select WORKORDERLINE_ID from IPOLINESDOLINE where PURCHASEORDERLINE_ID = ? order by WORKORDERLINE_ID", polID))
			result.add(genericLoadInfo(id.longValue(), WorkOrderLine.class));
		return result;
	}

	@Override
	public ArrayList getWorkOrderReservationsPerStock(long stockdefinitionID, SelectionCriteria sc) throws ServerArchipelException {
		return pdStockDefinitionPerItem.getWorkOrderReservationsPerStock(stockdefinitionID, sc);
	}

	@Override
	public boolean hasCheckInLocation(long stockRoomID, int shipTo) throws ServerArchipelException {
		return pdStockRoom.hasCheckInLocation(stockRoomID, shipTo);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public List<Long> insertStockDefinitionPerItems(List<StockDefinitionPerItem> stockdefinitions) throws ServerArchipelException {
		return stockRoomService.insertStockDefinitionPerItems(stockdefinitions);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long insertUpdateLocationType(PersistentObject currentObject, long parentObjectID, boolean insert, boolean stockStore) throws ServerArchipelException {
		return pdStockRoom.insertUpdateLocationType(currentObject, parentObjectID, insert, stockStore);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void inventoryWriteOffStockValue(long stockroomID, long productID, String minSize, String maxSize, int selectedValue, long customerID, double pieceValue, String remark) throws ServerArchipelException {
		// the remaining stock of the selection is valued anew: the open FIFO entries are closed and each
		// reservation gets one entry of its remaining quantity at the new piece value
		ArrayList remaining = pdStockValueFifo.getStockReservationsPerGradeQty(stockroomID, productID, minSize, maxSize, selectedValue,
				customerID);
		// Runs only after remaining has been read, because it closes the entries that the new ones
		// are built from; swapping the two calls would lose the remaining quantities.
		pdStockValueFifo.updateActualStockValue(stockroomID, productID, minSize, maxSize, selectedValue, customerID);
		for (Object o : remaining) {
			StockValueFifo old = (StockValueFifo) o;
			// A reservation with nothing left gets no new entry; the others get one each at origin
			// 4, with the given piece value and remark.
			if (old.getQtyActualStock() > 0)
				pdStockValueFifo.create(newStockValueFifo(old.getStockReservationPerGrade(), old.getQtyActualStock(), pieceValue, remark, 4));
		}
	}

	@Override
	public boolean isAutoPrintStockReceptionSticker(long stockRoomID, String dialogCode, int typeOfMerchandise, boolean newGarment) throws ServerArchipelException {
		return pdStockRoom.isAutoPrintStockReceptionSticker(stockRoomID, dialogCode, typeOfMerchandise, newGarment);
	}

	@Override
	public boolean isLotReceived(long businessUnitID, long crtproductID, long crtsizeID, String lotNumber) throws ServerArchipelException {
		return pdReceiveInStockHistory.isLotReceived(businessUnitID, crtproductID, crtsizeID, lotNumber);
	}

	@Override
	public boolean isPickListLineRelated(String text, long workOrderLineID) throws ServerArchipelException {
		// Counts the origin rows of the base table named by text with that link ID; any row gives
		// true.
		return queryLong("select count(*) from PICKLISTLINEORIGIN where BASELINETABLE = ? and BASELINETABLE_LINK_ID = ?", text,
				workOrderLineID) > 0;
	}

	@Override
	public ArrayList loadStockRoomForScreen(StockRoom stockRoom) throws ServerArchipelException {
		return pdStockRoom.loadStockRoomForScreen(stockRoom);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void lockPickListForWorkStation(long plID) throws ServerArchipelException {
		// Locking passes release false and releasePickList passes true to the same delegate call;
		// both ask for the timestamp to be updated.
		PickList pickList = genericLoad(plID, PickList.class);
		pdPickList.updateInProcessAtWorkstation(pickList, false, true);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void lockStockRoomForPRGeneration(long stockRoomID) throws ServerArchipelException {
		// The lock is the ID of the current user's profile written on the stock room; the matching
		// release goes through pdStockRoom.
		execute("update STOCKROOM set LOCKEDFORPURCHREQGENERATION_ID = ? where STOCKROOM_ID = ?",
				getSession().getSysUserProfile().getID(), stockRoomID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void moveStockProcess(CallbackObject callbackObject, long minStockroomID, long maxStockroomID, long minLocationID, long maxLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockType, int stockGrade, boolean bStockCustRelated, boolean bStockCustOwned, long stockCustomerNo, boolean bOverflowLocation, boolean bChangeStockCustRelated, boolean bChangeStockCustOwned, boolean bGeneralStock, long changeCustomerNo, long reasonCodeID, boolean testRun) throws ServerArchipelException {
		// the unique items on the location minLocationID of the selected customer stock move to the location
		// maxLocationID (transaction type 93, move stock); the product and size ranges and the stock grade are applied by the process
		if (stockType == 2)
			return;
		// Stock type 2 has already returned, before any query and without opening a log.
		// Customer-related or customer-owned stock selects the items of that customer with the
		// owned flag Y or N, a NULL flag counting as N; otherwise only items with no related
		// customer are selected.
		boolean customerStock = bStockCustRelated || bStockCustOwned;
		String customerWhere = customerStock ? "UI.RELATEDCUSTOMER_ID = ? and nvl(UI.CUSTOMEROWNED, 'N') = ?" : "UI.RELATEDCUSTOMER_ID is null";
		// The parameters follow the placeholders: the location first, then the customer and the Y
		// or N flag only when the customer filter is part of the SQL.
		Object[] params = customerStock ? new Object[] { minLocationID, stockCustomerNo, bStockCustOwned ? "Y" : "N" }
				: new Object[] { minLocationID };
		ArrayList<Long> ids = queryIDs("select UIFI.UNIQUEITEM_ID from UNIQUEITEMFIXEDINFO UIFI, UNIQUEITEM UI where UIFI.STOCKROOMLOCATION_ID = ?"
				+ " and UI.UNIQUEITEM_ID = UIFI.UNIQUEITEM_ID and " + customerWhere + " order by UIFI.UNIQUEITEM_ID", params);
		StockRoomLocation fromLocation = genericLoad(minLocationID, StockRoomLocation.class);
		// The log is opened before the process starts and closed in finally even when it fails; a
		// failing close is only logged as a warning and does not hide an earlier exception.
		OutputStreamWriter log = openMoveLog();
		try {
			// The IDs found above are handed over with the from-location and transaction type 93,
			// so the process moves exactly those items.
			Main.getBean(MoveStockProcess.class).processUniqueStock(
					callbackObject == null ? null : new ProxyCallbackProgressListener(callbackObject), minStockroomID, maxStockroomID,
					minLocationID, maxLocationID, minProductCode, maxProductCode, minSizeCode, maxSizeCode, stockType, stockGrade,
					bStockCustRelated, bStockCustOwned, stockCustomerNo, bOverflowLocation, bChangeStockCustRelated, bChangeStockCustOwned,
					bGeneralStock, changeCustomerNo, reasonCodeID, testRun, log, true, false, ids, fromLocation, false, null, false, false, 93L);
		} finally {
			try {
				log.close();
			} catch (IOException e) {
				logger.warn(e.getMessage());
			}
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void moveStockProcessCloseInventory(CallbackObject callbackObject, long id, boolean flag, String text, String text2, String text3, String text4, int number, int number2, boolean flag2, boolean flag3, long id2, long locationTypeInspectID, long id3, boolean flag4, boolean flag5, Object value, long id4, boolean flag6, ArrayList uniqueItemsToBeMovedIDs, Object value2, boolean flag7, boolean flag8) throws ServerArchipelException {
		// the given unique items go from the location id to the location id3 of the same stock room, with the
		// transaction type of the moves to the inspect location (65)
		StockRoomLocation fromLocation = genericLoad(id, StockRoomLocation.class);
		// The from-location must have a stock room, or this throws NullPointerException; that
		// room's ID becomes both the lower and the upper stock room bound.
		long stockRoomID = fromLocation.getStockRoom().getID();
		OutputStreamWriter log = openMoveLog();
		try {
			Main.getBean(MoveStockProcess.class).processUniqueStock(
					callbackObject == null ? null : new ProxyCallbackProgressListener(callbackObject), stockRoomID, stockRoomID, id, id3,
					text, text2, text3, text4, number2, number, flag2, flag3, id2, flag4, flag5, false, false, -1, id4, flag6, log, true, true,
					uniqueItemsToBeMovedIDs, fromLocation, flag7, value2, flag8, false, 65L);
		} finally {
			try {
				log.close();
			} catch (IOException e) {
				logger.warn(e.getMessage());
			}
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void prepareWOsBasedOnCheckedInQuantities(StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom, long selectedPurchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise, List<DTOCheckinMonitorLinkedWOLines> linesForProcessing) throws ServerArchipelException {
		Main.getBean(CheckInItemsFromPOProcessing.class).prepareWOsBasedOnCheckedInQuantities(stockroom, checkinLocationForStockRoom, selectedPurchaseOrderLineID, stockReservationPerGradeID, typeOfMerchandise, linesForProcessing);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void processCompletePicking(long pickListID, long pickListLineID, int number, boolean pickWithDiff) throws ServerArchipelException {
		PickListGenerator generator = Main.getBean(PickListGenerator.class);
		// the quantity typed for a line picked by quantity (non-unique stock, or any without a scan, as the form
		// offers it) is confirmed as picked (with differences, as the line is) at its location still open, then every
		// open line is confirmed as picked (the flag of the generator: not for active stock)
		boolean byQuantity = queryLong("select STOCKTYPE from PICKLISTLINE where PICKLISTLINE_ID = ?", pickListLineID) == 1
				|| AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "CONFIRMPICKNOSCAN") == 1;
		// The first line location still open, lowest ID first: QTYTOPICK 5 with QTYPICKED 2 is
		// open, 5 with 5 is not; none open gives -1.
		long locationID = queryLong("select PICKLISTLOCATION_ID from PICKLISTLINELOCATION where PICKLISTLINE_ID = ?"
				+ " and NVL(QTYTOPICK, 0) > NVL(QTYPICKED, 0) order by PICKLISTLOCATION_ID", pickListLineID);
		// The typed quantity is confirmed only for a line picked by quantity, with a number above
		// 0 and an open location found; processCompletePicking runs in every case afterwards.
		if (byQuantity && number > 0 && locationID > 0)
			generator.processConfirmPickingNonUniqueAll(pickWithDiff, number, pickListID, pickListLineID, locationID, true);
		generator.processCompletePicking(pickListID, pickListLineID, false);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void processConfirmPicking(boolean pickWithDiff, String text, Object value, long pickListID, long pickListLineID, long pickListLineLocationID) throws ServerArchipelException {
		// value must be a Number; its int value is passed on, so any fraction is dropped.
		Main.getBean(ScanProcesses.class).processConfirmPicking(pickWithDiff, text, ((Number) value).intValue(), pickListID, pickListLineID,
				pickListLineLocationID, false);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void processWOForPickList(ArrayList generatePickListForWO) throws ServerArchipelException {
		Main.getBean(PickListGenerator.class).processWOForPickList(generatePickListForWO);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void putAwayItemsBasedOnCheckedInQuantities(StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom, long stockReservationPerGradeID, int typeOfMerchandise, long id, List<DTOCheckinMonitorReplenishment> linesForProcessing) throws ServerArchipelException {
		Main.getBean(CheckInItemsFromPOProcessing.class).putAwayItemsBasedOnCheckedInQuantities(stockroom, checkinLocationForStockRoom, stockReservationPerGradeID, typeOfMerchandise, id, linesForProcessing);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList receiveIdCodesIntoStockPO(CallbackObject callbackObject, boolean forUnique, boolean flag, long id, long productID, long sizeID, long gradeID, long reasonCodeID, boolean customerOwned, long customerID, ArrayList stockRoomLocationIDs, ArrayList quantities, boolean temporaryID, LabelLayout labelLayout, long supplierID, boolean isRecordPassiveStock, long orderID, long orderLineID, boolean isUpdatingTransferStock, String lotNumber, ArrayList idCodesList) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		for (Object idCode : idCodesList) {
			// Cancellation is checked between codes, so the codes received before it keep their
			// stock; each code is received with -1 as unique item ID, and its results are appended
			// in code order.
			if (callbackObject != null && callbackObject.isProcessCancelled())
				break;
			result.addAll(stockRoomService.receiveItemIntoStockPO(forUnique, flag, (String) idCode, -1, id, productID, sizeID, gradeID,
					reasonCodeID, customerOwned, customerID, stockRoomLocationIDs, quantities, temporaryID, labelLayout, supplierID,
					isRecordPassiveStock, orderID, orderLineID, isUpdatingTransferStock, lotNumber, null));
		}
		return result;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public List<MultiReadDirectIssuePoolBatchContents> receiveIdCodesIntoStockPO(boolean flag, boolean flag2, Long id, Long id2, Long id3, long id4, long id5, Boolean flag3, long id6, ArrayList arrayList, ArrayList<Object> quantities, Boolean flag4, Object value, Long id7, Boolean flag5, Long id8, Long id9, Boolean flag6, Object value2, ArrayList<String> idCodeList, boolean validate, boolean process) throws ServerArchipelException {
		List<MultiReadDirectIssuePoolBatchContents> result = new ArrayList<MultiReadDirectIssuePoolBatchContents>();
		long buID = getSession().getCurrentBusinessUnit().getID();
		for (String idCode : idCodeList) {
			MultiReadDirectIssuePoolBatchContents cont = new MultiReadDirectIssuePoolBatchContents();
			// Every code gets one entry in the result, marked valid until a check fails; with
			// validate false no code is checked against existing items.
			cont.setIDCode(idCode);
			cont.setValidatedOK(true);
			result.add(cont);
			// A code already held by an item in the current business unit fails with the message
			// key msgIDCodeAlreadyExists and is not received.
			if (validate && pdUniqueItem.uniqueItemExists(idCode, buID, true)) {
				cont.setValidatedOK(false);
				cont.setErrorMessage("msgIDCodeAlreadyExists");
			}
			if (process && cont.isValidatedOK()) {
				// Null Long arguments become -1 and null Boolean ones false; the quantity 1 is set
				// only after the receipt call returns.
				stockRoomService.receiveItemIntoStockPO(true, flag, idCode, -1, value(id), value(id2), value(id3), id4, id5,
						Boolean.TRUE.equals(flag3), id6, arrayList, quantities, Boolean.TRUE.equals(flag4), (LabelLayout) value,
						value(id7), Boolean.TRUE.equals(flag5), value(id8), value(id9), Boolean.TRUE.equals(flag6), (String) value2, null);
				cont.setQuantity(1);
			}
		}
		return result;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList<PrintQueue> receiveItemIntoStock(boolean forUnique, boolean isGenerate, String idCode, int number, long id, long productID, long sizeDefinitionID, long id2, int number2, int number3, long id3, boolean selected, long customerID, ArrayList<Long> stockRoomLocationIDs, ArrayList<Integer> quantities, boolean flag, Object value, Object value2, Object value3, LabelLayout labelLayout, long sthIDNU, boolean flag2, Object value4, long id4, boolean flag3, Object value5) throws ServerArchipelException {
		// The Object arguments are cast to Modification, Supplier and String, so a value of
		// another type throws ClassCastException; the remaining arguments are fixed as -1, 0,
		// false or null.
		return stockRoomService.receiveItemIntoStock(forUnique, isGenerate, idCode, number, id, productID, sizeDefinitionID, id2, number2,
				number3, id3, selected, customerID, stockRoomLocationIDs, quantities, flag, (Modification) value, (Modification) value2,
				(Modification) value3, labelLayout, sthIDNU, flag2, (Supplier) value4, false, -1, -1, 0, -1, id4, flag3, (String) value5, -1,
				null, null, false, null);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, long reasonCodeID, boolean customerOwned, long customerID, ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID, LabelLayout labelLayout, long supplierID, boolean recordPasiveStock, long purchaseOrderID, long lineID, boolean isUpdatingTransferStock, String lotNumber, String supplierDelNoteNumber) throws ServerArchipelException {
		return stockRoomService.receiveItemIntoStockPO(forUnique, isGenerate, primaryID, uniqueItemID, stockRoomID, productID, sizeDefinitionID, qualityGradeID, reasonCodeID, customerOwned, customerID, stockRoomLocations, quantities, isTemporaryID, labelLayout, supplierID, recordPasiveStock, purchaseOrderID, lineID, isUpdatingTransferStock, lotNumber, supplierDelNoteNumber);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void receiveItemsFromPushOrder(ArrayList<UniqueItem> validated, long id) throws ServerArchipelException {
		// each item goes into the stock room on the location chosen for it, received by its code as general stock (its
		// grade, washes, price and supplier kept), and is accepted on the stock transfer of the push order that sent it
		for (UniqueItem ui : validated) {
			UniqueItemFixedInfo info = ui.getUniqueItemFixedInfo();
			// The transfer header is looked up per item from its stock delivery work order, and
			// the flag after sthID is true only when a header was found.
			StockTransferHeader sth = ui.getStockDeliveryWorkOrder() == null ? null : getStockTransferHeaderForWorkOrder(ui.getStockDeliveryWorkOrder().getID());
			long sthID = sth == null ? -1 : sth.getID();
			// Each item is received once, quantity 1 at the location in its fixed info, with the
			// item's own washes, grade, reason code, supplier, currency and purchase price.
			stockRoomService.receiveItemIntoStock(true, false, ui.getPrimaryID(), ui.getID(), id, id(ui.getProduct()), id(ui.getSizeDefinition()),
					id(info.getQualityGrade()), 0, ui.getWashesTotal(), id(info.getReasonCode()), ui.isCustomerOwned(), -1,
					new ArrayList<Long>(Arrays.asList(id(info.getStockRoomLocation()))), new ArrayList<Integer>(Arrays.asList(1)), info.isTemporaryID(),
					null, null, null, null, sthID, sthID > 0, info.getSupplier(), true, -1, id(info.getCurrency()), info.getPurchasePrice(), -1, -1,
					false, null, -1, null, null, false, null);
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void releasePickList(long lockedPickListID) throws ServerArchipelException {
		PickList pickList = genericLoad(lockedPickListID, PickList.class);
		// Same delegate call as lockPickListForWorkStation, with release true to lift the lock.
		pdPickList.updateInProcessAtWorkstation(pickList, true, true);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void releaseStockRoomForPRGeneration(long stockRoomID) throws ServerArchipelException {
		pdStockRoom.releaseStockRoomForPRGeneration(stockRoomID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void selectPurchaseRequisitionAlternativeSupplier(CallbackObject callbackObject, List<PurchaseRequisition> purchaseRequisitions, Supplier supplier) throws ServerArchipelException {
		Main.getBean(SelectPurchaseRequisitionAlternativeSupplierProcessing.class).selectPurchaseRequisitionAlternativeSupplier(callbackObject,
				purchaseRequisitions, supplier);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void splitStockValueFifo(StockValueFifo stockValueFifo, int intValue, double pieceValue, String remark) throws ServerArchipelException {
		// intValue pieces of the entry's remaining stock go into a new entry at the piece value given
		StockValueFifo old = genericLoad(stockValueFifo.getID(), StockValueFifo.class);
		// The entry is reloaded by ID, so other changes on the passed object are ignored; quantity
		// and remaining stock both drop by intValue, so an entry of 10 with 6 left, split by 4,
		// keeps 6 with 2 left, and the new entry holds 4 of 4 with the old origin.
		old.setQuantity(old.getQuantity() - intValue);
		old.setQtyActualStock(old.getQtyActualStock() - intValue);
		pdStockValueFifo.store(old);
		pdStockValueFifo.create(newStockValueFifo(old.getStockReservationPerGrade(), intValue, pieceValue, remark, old.getOrigin()));
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void storeAllNonBusinessDaysForStockroom(ArrayList updatedDays) throws ServerArchipelException {
		pdNonBusinessDay.storeAllNonBusinessDays(updatedDays);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void storeAllStandardLocationsPerProduct(ArrayList selected) throws ServerArchipelException {
		// Each element must be a StandardLocationPerProduct, and each is created or updated on its
		// own.
		for (Object slpp : selected)
			genericCreateOrUpdate((StandardLocationPerProduct) slpp);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void storeStockDefinitionItems(long id, ArrayList<Long> arrayList, Object sdiDummy) throws ServerArchipelException {
		stockRoomService.updateStockDefinitionItems(id, arrayList);
	}

	@Override
	public boolean supplierProductDefined(long supplierID, long productID) throws ServerArchipelException {
		return pdStockRoom.supplierProductDefined(supplierID, productID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateAvgPrices(CallbackObject callbackObject, long businessUnitID, boolean allSizes, boolean allGrades, String fromSizeCode, String toSizeCode, String fromGradeCode, String toGradeCode, String productCode, long productID, long currencyID, String actualValue, String actualQty, int stockType, String customer, long customerID, String oldPieceValue, double newPieceValue, long reasonCodeID, String remark, boolean canCommit) throws ServerArchipelException {
		// the stock left of the selection (as getAllStockroomsStockValueAvgpp shows it) gets the new average purchase price: its
		// value entries are closed and each grade of each stock room gets one of its remaining quantity at the new piece
		// value; a test run rolls back
		ProxyCallbackProgressListener progress = new ProxyCallbackProgressListener(callbackObject);
		// Progress is started before any change and ended in finally, so the caller sees the end
		// even after a failure.
		progress.startProcess();
		try {
			Map<Long, Long> remaining = new LinkedHashMap<Long, Long>();
			// Each open entry is set to 0 remaining, one row at a time, while its quantity is
			// added to its reservation's total; LinkedHashMap keeps the reservations in the order
			// first met. Example: entries of 3 and 2 on one reservation give one new entry of 5 at
			// newPieceValue.
			for (StockValueFifo svf : pdStockValueFifo.getOpenStockValues(businessUnitID, productID, stockType, customerID, allSizes ? null : fromSizeCode,
					toSizeCode, allGrades ? null : fromGradeCode, toGradeCode)) {
				pdStockValueFifo.updateColumn("STOCKVALUEFIFO", "QTYACTUALSTOCK", svf.getID(), Long.valueOf(0));
				remaining.merge(svf.getStockReservationPerGrade().getID(), svf.getQtyActualStock(), Long::sum);
			}
			for (Map.Entry<Long, Long> e : remaining.entrySet())
				pdStockValueFifo.create(newStockValueFifo(new StockReservationPerGrade(e.getKey()), e.getValue(), newPieceValue, remark, 4));
			// The message reads product code, number of reservations revalued and new piece value.
			progress.setMessage(productCode + ": " + remaining.size() + " x " + newPieceValue);
			// With canCommit false, every change of this run is rolled back, so the run leaves the
			// stock values as they were.
			if (!canCommit)
				Transaction.rollback();
		} finally {
			progress.endProcess();
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateInProcessAtWorkstation(PickList pickList, boolean release, boolean updateTimestamp) throws ServerArchipelException {
		pdPickList.updateInProcessAtWorkstation(pickList, release, updateTimestamp);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateInternalSupplyChains(ArrayList<InternalSupplyChain> result) throws ServerArchipelException {
		// the chains of a stock room (or item) and grade category are written anew, as the table shows them
		for (InternalSupplyChain isc : result)
			deleteInternalSupplyChains(id(isc.getStockroom()), id(isc.getStockDefinitionPerItem()), isc.getGradeCategory());
		// Inserts start only after every delete above has run, so two chains with the same stock
		// room, item and grade category in the list do not delete each other's new rows; a missing
		// stock room or item gave -1 to the delete, which maps it to 0 to match NULL.
		for (InternalSupplyChain isc : result) {
			// idOrNull writes SQL NULL for a missing stock room, supplier, product or item, the
			// form that the NVL(..., 0) of the delete matches later.
			execute("insert into INTERNALSUPPLYCHAIN (STOCKROOM_ID, SUPPLIER_ID, DEFINITIONLEVEL, STOCKROOMPRODUCT_ID, STOCKDEFINITIONPERITEM_ID, GRADECATEGORY) values (?, ?, ?, ?, ?, ?)",
					idOrNull(isc.getStockroom()), idOrNull(isc.getSupplier()), isc.getDefinitionLevel(), idOrNull(isc.getStockroomProduct()),
					idOrNull(isc.getStockDefinitionPerItem()), isc.getGradeCategory());
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updatePickListAfterAssignToPDA(long picklist_id, long mobiledevice_id) throws ServerArchipelException {
		pdPickList.updatePickListAfterAssignToPDA(picklist_id, mobiledevice_id);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateStockDifference(StockQuantity sq, int difference) throws ServerArchipelException {
		pdStockQuantity.updateStockDifference(sq, difference);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateStockLabels(ArrayList stockLabels) throws ServerArchipelException {
		pdStockRoom.updateStockLabels(stockLabels);
	}

	/**
	 * The non-unique stock of the product and size from which a work order line can be issued, in
	 * the order to take it: of the stock room (-1: the one with the highest priority for the current
	 * business unit), in the grade given or a grade of lower priority (-1: any grade), free stock and,
	 * for a customer, the customer's own stock and its related stock when the product is customer
	 * related; with the unfinished size of the size when the line has a reservation for it, and the
	 * alternative sizes when it has one for them.
	 */
	@Override
	public ArrayList getStockReservationsPerGradeNU(long productID, long sizeDefinitionID, long customerID,
			boolean customerRelated, long qualityGradeID, long stockRoomID, boolean existsWOLRForUnfSize,
			Boolean existsWOLRForAlternativeSize, long workOrderLineID, int woOrigin, boolean flag1, boolean flag2)
			throws ServerArchipelException {
		// A stock room ID of 0 or less falls back to the room with the highest priority for the
		// current business unit; when there is none, the result is an empty list.
		if (stockRoomID <= 0) {
			StockRoom stockRoom = pdStockRoom.getStockRoomWithHighestPriorityForBusinessUnit(getSession().getCurrentBusinessUnit().getID());
			if (stockRoom == null)
				return new ArrayList();
			stockRoomID = stockRoom.getID();
		}
		// No grade gives Integer.MAX_VALUE, so no grade priority is excluded; a grade ID that is
		// not found gives -1 as priority.
		int priorityGrade = qualityGradeID <= 0 ? Integer.MAX_VALUE
				: (int) queryLong("select PRIORITY from QUALITYGRADE where QUALITYGRADE_ID = ?", qualityGradeID);
		// The unfinished size is read only when the line reserves it; a NULL, or a value of 0 or
		// less, is passed to the delegate as -1.
		Long unfinishedSizeID = existsWOLRForUnfSize
				? queryLongOrNull("select UNFINISHEDSIZEDEFINITION_ID from SIZEDEFINITION where SIZEDEFINITION_ID = ?", sizeDefinitionID) : null;
		// A customer ID above 0 selects the customer's own stock, and its related stock only when
		// customerRelated is true as well.
		return pdStockReservationPerGrade.getMixedStockReservationsPerGrade(stockRoomID, productID, sizeDefinitionID, customerID > 0,
				customerID > 0 && customerRelated, customerID, priorityGrade, unfinishedSizeID == null || unfinishedSizeID <= 0 ? -1 : unfinishedSizeID,
				Boolean.TRUE.equals(existsWOLRForAlternativeSize), workOrderLineID);
	}
}
