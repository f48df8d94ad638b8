package obvatia.dal.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDOutOfServiceProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.OutOfServiceException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Reserves product/size/grade quantities on a stock room for work order lines and their emblems,
 * and releases them again.
 * <p>
 * A line reservation is a WORKORDERLINERESERVATION row (stock type 1 non-unique, 2 unique) on a
 * STOCKRESERVATIONPERGRADE row, whose reserved counter for that stock type is raised by the same
 * quantity. The open quantity (ordered minus cancelled) is taken first from the grades of the
 * stock room that still have free stock; what stock cannot cover stays reserved on the requested
 * grade, where it shows as a shortage. Emblems reserve non-unique stock of the emblem product in
 * WORKORDERLINEEMBLEMRESERVATION.
 * <p>
 * {@link #initialize(Plant)} must be called before any other method.
 */
@Service
@Scope("prototype")
public class ReserveProductSizeGradeOnStock implements MethodObject {

	private static final Logger logger = Logger.getLogger(ReserveProductSizeGradeOnStock.class);

	/** Stock types of WORKORDERLINERESERVATION, as PDWorkOrderLine reads them. */
	public static final int STOCKTYPE_NONUNIQUE = 1;
	public static final int STOCKTYPE_UNIQUE = 2;

	private Session session = AppServer.getCurrentSession();

	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDWorkOrder pdWorkOrder;
	private IPDQualityGrade pdQualityGrade;
	private IPDStockRoom pdStockRoom;
	private IPDOutOfServiceProduct pdOutOfServiceProduct;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDProductConversion pdProductConversion;

	private Plant plant;
	private boolean hasPSPOOS;
	private boolean useStockRoomPriority;

	/**
	 * Remembers the plant whose settings apply and reads them once.
	 */
	public void initialize(Plant plant) {
		this.plant = plant;
		try {
			hasPSPOOS = AppServer.getInstance().hasModule("PSPOOS");
			useStockRoomPriority = AppServer.getInstance().getBooleanSettingValue(plant, "USESTOCKROOMPRIORITY");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	}

	// ---------------------------------------------------------------- work order lines

	/**
	 * Reserves the open quantity of the line, refusing out-of-service stock.
	 */
	public void makeWorkOrderLineReservation(WorkOrderLine wol, WorkOrder wo) throws ServerArchipelException {
		makeWorkOrderLineReservation(wol, wo, true, false);
	}

	/**
	 * Reserves the open quantity (ordered minus cancelled) of the line on the stock room that
	 * serves the work order. As StockRoomService.deleteWorkOrderLine releases them, reservations
	 * exist only for orders delivered from stock (deliverFrom 2) that are past status 05, and only
	 * for products that record passive stock.
	 *
	 * @param checkOutOfService throw an OutOfServiceException when the requested grade is out of
	 *            service and the stock room forbids reserving it
	 * @param forceRecalculation first release the reservations the line already holds, so the
	 *            line ends with exactly its open quantity reserved
	 */
	public void makeWorkOrderLineReservation(WorkOrderLine wol, WorkOrder wo, boolean checkOutOfService,
			boolean forceRecalculation) throws ServerArchipelException {
		if (wo == null || wol == null || wol.getProduct() == null || wol.getSizeDefinition() == null || wol.getID() <= 0) {
			return;
		}
		if (wo.getDeliverFrom() != 2L || !isRecordPassiveStock(wol.getProduct().getID())) {
			return;
		}
		if (wo.getStatus() != null
				&& wo.getStatus().getID() == AppServer.getInstance().getStatusID("WO", "05", session.getLocale())) {
			return;
		}
		if (forceRecalculation) {
			pdWorkOrderLine.removeWorkOrderlineReservationsForWOL(wol.getID());
		}
		int quantity = wol.getQuantityOrdered() - wol.getQuantityCancelled();
		if (quantity <= 0) {
			return;
		}
		StockRoom stockRoom = getReservationStockRoom(wo, wol);
		if (stockRoom == null) {
			throw new ServerArchipelException("No stock room serves work order " + wo.getWorkOrderNumber());
		}
		long customerID = getCustomerRelatedID(wo, wol);
		boolean customerOwned = wo.isCustomerOwned();
		QualityGrade grade = getRequestedGrade(wol);
		StockReservationPerGrade requested = getSRGForReservation(stockRoom.getID(), wol.getProduct().getID(),
				wol.getSizeDefinition().getID(), customerOwned, customerID, grade.getID());
		if (checkOutOfService) {
			checkOutOfService(requested.getID(), stockRoom.getID(), wol.getProduct());
		}
		int stockType = wol.isCodeUniquely() ? STOCKTYPE_UNIQUE : STOCKTYPE_NONUNIQUE;

		// Free stock first, in the order of getFreeStockPerGrade.
		ArrayList<long[]> free = getFreeStockPerGrade(stockRoom.getID(), wol.getProduct().getID(),
				wol.getSizeDefinition().getID(), customerOwned, customerID, grade.getPriority(), stockType);
		for (long[] srgFree : free) {
			if (quantity <= 0) {
				break;
			}
			int take = (int) Math.min(quantity, srgFree[1]);
			addWorkOrderLineReservation(wol.getID(), srgFree[0], stockType, take);
			quantity -= take;
		}
		// The rest is a shortage on the requested grade.
		if (quantity > 0) {
			addWorkOrderLineReservation(wol.getID(), requested.getID(), stockType, quantity);
		}
	}

	/**
	 * Brings the reservations of a stored line in line with its open quantity after the line's
	 * quantities were changed (prevWol holds the line as it was before the change).
	 */
	public void updateWorkOrderLineReservation(WorkOrderLine prevWol, WorkOrderLine wol, WorkOrder wo)
			throws ServerArchipelException {
		WorkOrderLine stored = new WorkOrderLine(wol.getID());
		pdWorkOrderLine.loadInfo(stored);
		if (stored.getProduct() == null) {
			stored.setProduct(prevWol.getProduct());
		}
		if (stored.getSizeDefinition() == null) {
			stored.setSizeDefinition(prevWol.getSizeDefinition());
		}
		if (stored.getRequestedGrade() == null) {
			stored.setRequestedGrade(prevWol.getRequestedGrade());
		}
		if (stored.getProduct() == null || !isRecordPassiveStock(stored.getProduct().getID())) {
			return;
		}
		int open = stored.getQuantityOrdered() - stored.getQuantityFilled() - stored.getQuantityCancelled();
		int reserved = pdWorkOrderLineReservation.getQuantityReservedPerWOL(wol.getID());
		int difference = Math.max(open, 0) - reserved;
		if (difference > 0) {
			// Only the missing part is reserved: the line is handed on with just that quantity open.
			// The stored work order decides, not the caller's copy, whose status may come from
			// elsewhere.
			WorkOrder storedWo = new WorkOrder(wo.getID());
			pdWorkOrder.loadInfo(storedWo);
			stored.setQuantityOrdered(difference);
			stored.setQuantityCancelled(0);
			makeWorkOrderLineReservation(stored, storedWo);
		} else if (difference < 0) {
			decreaseQuantityReserved(wol.getID(), -difference);
		}
	}

	/**
	 * Releases up to quantity of the line's reservations, the last made first. Returns the part
	 * of quantity that no reservation covered.
	 */
	public int decreaseQuantityReserved(long workOrderLineID, int quantity) throws ServerArchipelException {
		ArrayList<WorkOrderLineReservation> reservations = getWorkOrderLineReservations(workOrderLineID);
		for (int i = reservations.size() - 1; i >= 0 && quantity > 0; i--) {
			WorkOrderLineReservation wolr = reservations.get(i);
			int take = (int) Math.min(quantity, wolr.getQuantity());
			if (take <= 0) {
				continue;
			}
			if (take == wolr.getQuantity()) {
				pdWorkOrderLineReservation.removeWorkOrderLineReservation(workOrderLineID, wolr.getStocktype(),
						wolr.getStockReservationPerGrade().getID(), wolr.getSequenceNumber());
			} else {
				wolr.setQuantity(wolr.getQuantity() - take);
				pdWorkOrderLineReservation.store(wolr);
			}
			changeQuantityReserved(wolr.getStockReservationPerGrade().getID(), wolr.getStocktype(), -take);
			quantity -= take;
		}
		return quantity;
	}

	/**
	 * Returns the reservations of the line in the order they were made, each with its stock
	 * reservation per grade (ID, grade and stock room).
	 */
	public ArrayList<WorkOrderLineReservation> getWorkOrderLineReservations(long workOrderLineID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkOrderLineReservation> result = new ArrayList<WorkOrderLineReservation>();
		try {
			stmt = con.prepareStatement("SELECT WOLR.STOCKRESERVATIONPERGRADE_ID, WOLR.STOCKTYPE, WOLR.QUANTITY, "
					+ "WOLR.SEQUENCENUMBER, WOLR.SYSTEMUSER_ID, WOLR.TIMESTAMP, SRG.QUALITYGRADE_ID, SDI.STOCKROOM_ID "
					+ "FROM WORKORDERLINERESERVATION WOLR, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI "
					+ "WHERE WOLR.WORKORDERLINE_ID = ? "
					+ "AND WOLR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID "
					+ "AND SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
					+ "ORDER BY WOLR.SEQUENCENUMBER, WOLR.STOCKTYPE ");
			stmt.setLong(1, workOrderLineID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrderLineReservation wolr = new WorkOrderLineReservation();
				wolr.setWorkOrderLineID(workOrderLineID);
				StockReservationPerGrade srg = new StockReservationPerGrade(rs.getLong(1));
				wolr.setStockReservationPerGrade(srg);
				wolr.setStocktype(rs.getInt(2));
				wolr.setQuantity(rs.getLong(3));
				wolr.setSequenceNumber(rs.getLong(4));
				wolr.setSystemUserID(rs.getLong(5));
				wolr.setTimestamp(rs.getTimestamp(6));
				srg.setQualityGrade(new QualityGrade(rs.getLong(7)));
				srg.setStockDefinitionPerItem(new StockDefinitionPerItem());
				srg.getStockDefinitionPerItem().setStockRoom(new StockRoom(rs.getLong(8)));
				result.add(wolr);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	// ---------------------------------------------------------------- emblems

	/**
	 * Reserves the open quantity (requested minus issued) of the emblem on the emblem stock room,
	 * replacing any reservation the emblem already holds.
	 */
	public void makeWorkOrderLineEmblemReservation(WorkOrderLineEmblem wole) throws ServerArchipelException {
		deleteWorkOrderLineEmblemReservation(wole.getID());
		Product product = getProductForEmblemProcessing(wole);
		SizeDefinition size = getSizeForEmblemProcessing(wole);
		if (product == null || size == null || !isRecordPassiveStock(product.getID())) {
			return;
		}
		int quantity = wole.getQtyRequested() - wole.getQtyIssued();
		if (quantity <= 0) {
			return;
		}
		long[] emblemLine = getEmblemWorkOrder(wole.getID());
		WorkOrder wo = new WorkOrder(emblemLine[1]);
		if (emblemLine[2] > 0) {
			wo.setProcessingStockRoom(new StockRoom(emblemLine[2]));
		}
		StockRoom stockRoom = getPurchaseStockroomForEmblemProcessing(getStockroomsForEmblemProcessing(wo));
		if (stockRoom == null) {
			throw new ServerArchipelException("No stock room serves emblems for work order line emblem " + wole.getID());
		}
		QualityGrade grade = getQualityGradeForEmblemProcessing();
		StockReservationPerGrade srg = getSRGForReservation(stockRoom.getID(), product.getID(), size.getID(), false, -1L,
				grade.getID());
		checkOutOfService(srg.getID(), stockRoom.getID(), product);

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("INSERT INTO WORKORDERLINEEMBLEMRESERVATION "
					+ "(QUANTITY, WORKORDERLINEEMBLEM_ID, STOCKRESERVATIONPERGRADE_ID, WORKORDERLINE_ID) VALUES (?, ?, ?, ?)");
			stmt.setInt(1, quantity);
			stmt.setLong(2, wole.getID());
			stmt.setLong(3, srg.getID());
			stmt.setLong(4, emblemLine[0]);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		changeQuantityReserved(srg.getID(), STOCKTYPE_NONUNIQUE, quantity);
	}

	/**
	 * Makes the emblem's reservation match its stored requested and issued quantities again.
	 */
	public void syncronizeEmblemReservations(WorkOrderLineEmblem wole) throws ServerArchipelException {
		int[] quantities = getEmblemQuantities(wole.getID());
		if (quantities == null) {
			deleteWorkOrderLineEmblemReservation(wole.getID());
			return;
		}
		wole.setQtyRequested(quantities[0]);
		wole.setQtyIssued(quantities[1]);
		makeWorkOrderLineEmblemReservation(wole);
	}

	/**
	 * Releases everything the emblem has reserved.
	 */
	public void deleteWorkOrderLineEmblemReservation(long workOrderLineEmblemID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<long[]> reserved = new ArrayList<long[]>();
		try {
			stmt = con.prepareStatement("SELECT STOCKRESERVATIONPERGRADE_ID, SUM(QUANTITY) FROM WORKORDERLINEEMBLEMRESERVATION "
					+ "WHERE WORKORDERLINEEMBLEM_ID = ? GROUP BY STOCKRESERVATIONPERGRADE_ID");
			stmt.setLong(1, workOrderLineEmblemID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				reserved.add(new long[] { rs.getLong(1), rs.getLong(2) });
			}
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = con.prepareStatement("DELETE FROM WORKORDERLINEEMBLEMRESERVATION WHERE WORKORDERLINEEMBLEM_ID = ?");
			stmt.setLong(1, workOrderLineEmblemID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (long[] srgQty : reserved) {
			changeQuantityReserved(srgQty[0], STOCKTYPE_NONUNIQUE, -srgQty[1]);
		}
	}

	/**
	 * Releases the reservation of emblems that are issued now: qtyIssued of them, but never more
	 * than the qtyToIssue that was still open.
	 */
	public void decreaseWorkOrderLineEmblemReservation(long workOrderLineEmblemID, int qtyToIssue, long qtyIssued)
			throws ServerArchipelException {
		long release = Math.min(qtyToIssue, qtyIssued);
		if (release <= 0) {
			return;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<long[]> rows = new ArrayList<long[]>();
		try {
			stmt = con.prepareStatement("SELECT STOCKRESERVATIONPERGRADE_ID, QUANTITY FROM WORKORDERLINEEMBLEMRESERVATION "
					+ "WHERE WORKORDERLINEEMBLEM_ID = ? AND QUANTITY > 0");
			stmt.setLong(1, workOrderLineEmblemID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				rows.add(new long[] { rs.getLong(1), rs.getLong(2) });
			}
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = null;
			for (long[] row : rows) {
				if (release <= 0) {
					break;
				}
				long take = Math.min(release, row[1]);
				int idx = 1;
				if (take == row[1]) {
					stmt = con.prepareStatement("DELETE FROM WORKORDERLINEEMBLEMRESERVATION "
							+ "WHERE WORKORDERLINEEMBLEM_ID = ? AND STOCKRESERVATIONPERGRADE_ID = ?");
				} else {
					stmt = con.prepareStatement("UPDATE WORKORDERLINEEMBLEMRESERVATION SET QUANTITY = QUANTITY - ? "
							+ "WHERE WORKORDERLINEEMBLEM_ID = ? AND STOCKRESERVATIONPERGRADE_ID = ?");
					stmt.setLong(idx++, take);
				}
				stmt.setLong(idx++, workOrderLineEmblemID);
				stmt.setLong(idx++, row[0]);
				stmt.executeUpdate();
				DbUtils.close(stmt);
				stmt = null;
				changeQuantityReserved(row[0], STOCKTYPE_NONUNIQUE, -take);
				release -= take;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The stock rooms that may supply the emblems of the work order: its processing stock room,
	 * else the emblem stock rooms serving the session's business unit.
	 */
	public ArrayList<StockRoom> getStockroomsForEmblemProcessing(WorkOrder wo) throws ServerArchipelException {
		ArrayList<StockRoom> stockrooms = new ArrayList<StockRoom>();
		if (wo != null && wo.getProcessingStockRoom() != null && wo.getProcessingStockRoom().getID() > 0) {
			stockrooms.add(wo.getProcessingStockRoom());
			return stockrooms;
		}
		ArrayList<StockRoom> serving = pdStockRoom.getAllStockRoomsServicedByBUForCombo(session.getCurrentBusinessUnit(), true, false);
		if (serving != null) {
			stockrooms.addAll(serving);
		}
		return stockrooms;
	}

	/**
	 * The first of the given stock rooms, or null when there is none.
	 */
	public StockRoom getPurchaseStockroomForEmblemProcessing(ArrayList stockrooms) {
		return stockrooms == null || stockrooms.isEmpty() ? null : (StockRoom) stockrooms.get(0);
	}

	/**
	 * The emblem's product, read from the emblem row when the object does not carry it.
	 */
	public Product getProductForEmblemProcessing(WorkOrderLineEmblem wole) throws ServerArchipelException {
		if (wole.getProduct() != null && wole.getProduct().getID() > 0) {
			return wole.getProduct();
		}
		long[] ids = getEmblemProductAndSize(wole.getID());
		return ids[0] > 0 ? new Product(ids[0]) : null;
	}

	/**
	 * The emblem's size, read from the emblem row when the object does not carry it.
	 */
	public SizeDefinition getSizeForEmblemProcessing(WorkOrderLineEmblem wole) throws ServerArchipelException {
		if (wole.getSizeDefinition() != null && wole.getSizeDefinition().getID() > 0) {
			return wole.getSizeDefinition();
		}
		long[] ids = getEmblemProductAndSize(wole.getID());
		return ids[1] > 0 ? new SizeDefinition(ids[1]) : null;
	}

	/**
	 * Emblems are reserved as new stock: the new, non-defect grade of highest priority.
	 */
	public QualityGrade getQualityGradeForEmblemProcessing() throws ServerArchipelException {
		QualityGrade grade = pdQualityGrade.getQualityGradeForHighPriority(true, false, true);
		if (grade == null) {
			throw new ServerArchipelException("No quality grade for new items");
		}
		return grade;
	}

	// ---------------------------------------------------------------- stock rooms and stock records

	/**
	 * The stock rooms that may supply the line: the work order's processing stock room, else the
	 * stock rooms serving the work order's business unit.
	 */
	public ArrayList<StockRoom> getStockroomsForReservations(WorkOrder wo, WorkOrderLine wol) throws ServerArchipelException {
		ArrayList<StockRoom> stockrooms = new ArrayList<StockRoom>();
		if (wo.getProcessingStockRoom() != null && wo.getProcessingStockRoom().getID() > 0) {
			stockrooms.add(wo.getProcessingStockRoom());
			return stockrooms;
		}
		ArrayList<StockRoom> serving = pdStockRoom.getAllStockRoomsServicedByBUForCombo(
				wo.getBusinessUnit() != null ? wo.getBusinessUnit() : session.getCurrentBusinessUnit(), false, false);
		if (serving != null) {
			stockrooms.addAll(serving);
		}
		return stockrooms;
	}

	/**
	 * Chooses the stock room that reserves (and, when short, purchases) for the line. With stock
	 * room priority the business unit's highest priority stock room wins; otherwise the
	 * processing stock room when it is among the candidates, else the first candidate.
	 *
	 * @param emblems only stock rooms that service emblems qualify
	 */
	public StockRoom getPurchaseStockroomForReservation(ArrayList<StockRoom> stockrooms, boolean emblems,
			long processingStockRoomID, boolean useStockRoomPriority, long businessUnitID) throws ServerArchipelException {
		if (useStockRoomPriority && businessUnitID > 0) {
			StockRoom first = pdStockRoom.getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
			if (first != null && (!emblems || first.isServiceEmblem())) {
				return first;
			}
		}
		StockRoom chosen = null;
		if (stockrooms != null) {
			for (StockRoom sr : stockrooms) {
				if (emblems && !sr.isServiceEmblem()) {
					continue;
				}
				if (sr.getID() == processingStockRoomID) {
					return sr;
				}
				if (chosen == null) {
					chosen = sr;
				}
			}
		}
		if (chosen == null && processingStockRoomID > 0) {
			chosen = new StockRoom(processingStockRoomID);
		}
		if (chosen == null) {
			throw new ServerArchipelException("No stock room for the reservation");
		}
		return chosen;
	}

	/**
	 * The stock definition of the product and size in the stock room, created when missing.
	 */
	public StockDefinitionPerItem getSDIForReservation(long stockRoomID, long productID, long sizeDefinitionID,
			boolean customerOwned, long customerID) throws ServerArchipelException {
		StockDefinitionPerItem sdi = (StockDefinitionPerItem) pdStockDefinitionPerItem.getStockDefinitionPerItem(stockRoomID,
				productID, sizeDefinitionID, customerOwned, customerID);
		if (sdi == null) {
			sdi = new StockDefinitionPerItem();
			sdi.setStockRoom(new StockRoom(stockRoomID));
			sdi.setProduct(new Product(productID));
			sdi.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
			sdi.setCustomer(customerID > 0 ? new Customer(customerID) : null);
			sdi.setCustomerOwned(customerOwned);
			sdi.setMinQtyNew(0);
			sdi.setMaxQtyNew(99999);
			sdi.setMinQtyUsed(0);
			sdi.setMaxQtyUsed(99999);
			sdi.setDefaultSupplier(null);
			sdi.setID(pdStockDefinitionPerItem.create(sdi));
			logger.debug("Stock definition " + sdi.getID() + " created for stock room " + stockRoomID);
		}
		return sdi;
	}

	/**
	 * The stock reservation of the product, size and grade in the stock room, created (with every
	 * quantity 0) when missing.
	 */
	public StockReservationPerGrade getSRGForReservation(long stockRoomID, long productID, long sizeDefinitionID,
			boolean customerOwned, long customerID, long qualityGradeID) throws ServerArchipelException {
		StockDefinitionPerItem sdi = getSDIForReservation(stockRoomID, productID, sizeDefinitionID, customerOwned, customerID);
		StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade
				.getStockReservationPerGrade(sdi.getID(), qualityGradeID);
		if (srg == null) {
			srg = new StockReservationPerGrade();
			srg.setStockDefinitionPerItem(sdi);
			srg.setQualityGrade(new QualityGrade(qualityGradeID));
			srg.setQtyUniqueReserved(0L);
			srg.setQtyNonUniqueReserved(0L);
			srg.setQtyUniqueWithModifReserved(0L);
			srg.setQtyNonUnique(0L);
			srg.setQtyUniqueOrdered(0L);
			srg.setQtyNonUniqueOrdered(0L);
			srg.setQtyUniqueOrderedDirectIssue(0L);
			srg.setQtyNonUniqueOrderedDirectIssue(0L);
			srg.setID(pdStockReservationPerGrade.create(srg));
		}
		return srg;
	}

	/**
	 * The phase-in conversion (destination product and size) that applies to the work order
	 * line, or null: by size mapping for a wearer's order, by distribution point otherwise.
	 */
	public ProductConversionSize getProductConversionSize(WorkOrder wo, long workOrderLineID, long productID)
			throws ServerArchipelException {
		if (wo == null || workOrderLineID <= 0 || productID <= 0) {
			return null;
		}
		if (wo.getWearerEmployment() != null) {
			return pdProductConversion.getProductConversionForGarment(workOrderLineID);
		}
		return pdProductConversion.getProductConversionForLinen(workOrderLineID);
	}

	// ---------------------------------------------------------------- helpers

	private StockRoom getReservationStockRoom(WorkOrder wo, WorkOrderLine wol) throws ServerArchipelException {
		// Origins 8 and 9 never use stock room priority.
		boolean usePriority = useStockRoomPriority && wo.getOrigin() != 8 && wo.getOrigin() != 9;
		long buID = wo.getBusinessUnit() != null ? wo.getBusinessUnit().getID() : session.getCurrentBusinessUnit().getID();
		return getPurchaseStockroomForReservation(getStockroomsForReservations(wo, wol), false,
				wo.getProcessingStockRoom() != null ? wo.getProcessingStockRoom().getID() : -1L, usePriority, buID);
	}

	/** The customer whose own stock the line may use, or -1 for laundry stock only. */
	private long getCustomerRelatedID(WorkOrder wo, WorkOrderLine wol) throws ServerArchipelException {
		if (wo.getCustomer() == null) {
			return -1L;
		}
		if (wo.isCustomerOwned()) {
			return wo.getCustomer().getID();
		}
		if (wol.getFinishingMethod() != null && pdProductListPerCustomer.getPLPCCustomerRelated(wo.getCustomer().getID(),
				wol.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getFinishingMethod().getID())) {
			return wo.getCustomer().getID();
		}
		return -1L;
	}

	private QualityGrade getRequestedGrade(WorkOrderLine wol) throws ServerArchipelException {
		QualityGrade grade = wol.getRequestedGrade();
		if (grade == null || grade.getID() <= 0) {
			return getQualityGradeForEmblemProcessing();
		}
		if (grade.getPriority() == 0) {
			QualityGrade loaded = new QualityGrade(grade.getID());
			pdQualityGrade.loadInfo(loaded);
			return loaded;
		}
		return grade;
	}

	/**
	 * Free stock per grade of the product and size in the stock room, for grades at least as good
	 * as the requested priority (QG.PRIORITY &lt;= priority): customer stock before laundry stock,
	 * then the lowest acceptable grade first, so better grades stay free. Each entry is
	 * {stock reservation per grade ID, free quantity}; only positive quantities are returned.
	 */
	private ArrayList<long[]> getFreeStockPerGrade(long stockRoomID, long productID, long sizeDefinitionID,
			boolean customerOwned, long customerID, int priority, int stockType) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<long[]> result = new ArrayList<long[]>();
		String free = stockType == STOCKTYPE_UNIQUE
				? "(SELECT NVL(SUM(SQ.QTYUNIQUE), 0) FROM STOCKQUANTITY SQ WHERE SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID) - NVL(SRG.QTYUNIQUERESERVED, 0)"
				: "NVL(SRG.QTYNONUNIQUE, 0) - NVL(SRG.QTYNONUNIQUERESERVED, 0)";
		try {
			stmt = con.prepareStatement("SELECT SRG.STOCKRESERVATIONPERGRADE_ID, " + free + " FREEQTY "
					+ "FROM STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, QUALITYGRADE QG "
					+ "WHERE SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
					+ "AND SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID "
					+ "AND SDI.STOCKROOM_ID = ? AND SDI.PRODUCT_ID = ? AND SDI.SIZEDEFINITION_ID = ? "
					+ "AND QG.PRIORITY <= ? "
					+ "AND (NVL(SDI.CUSTOMER_ID, 0) = 0 OR (SDI.CUSTOMER_ID = ? AND SDI.CUSTOMEROWNED = ?)) "
					+ "ORDER BY NVL(SDI.CUSTOMER_ID, 0) DESC, QG.PRIORITY DESC, SRG.STOCKRESERVATIONPERGRADE_ID");
			int idx = 1;
			stmt.setLong(idx++, stockRoomID);
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeDefinitionID);
			stmt.setInt(idx++, priority);
			stmt.setLong(idx++, customerID);
			stmt.setString(idx++, customerOwned ? "Y" : "N");
			rs = stmt.executeQuery();
			while (rs.next()) {
				long qty = rs.getLong(2);
				if (qty > 0) {
					result.add(new long[] { rs.getLong(1), qty });
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** Writes one reservation row with the next sequence number and raises the grade's counter. */
	private void addWorkOrderLineReservation(long workOrderLineID, long srgID, int stockType, int quantity)
			throws ServerArchipelException {
		WorkOrderLineReservation wolr = new WorkOrderLineReservation();
		wolr.setWorkOrderLineID(workOrderLineID);
		wolr.setStockReservationPerGrade(new StockReservationPerGrade(srgID));
		wolr.setStocktype(stockType);
		wolr.setQuantity(quantity);
		wolr.setSequenceNumber(pdWorkOrderLineReservation.getLastFreeSequence(workOrderLineID));
		pdWorkOrderLineReservation.create(wolr);
		changeQuantityReserved(srgID, stockType, quantity);
	}

	/**
	 * Adds delta to the reserved counter of the stock type (1 non-unique, 2 unique, else unique
	 * with modifications, as PDWorkOrderLine releases them); the counter never drops below 0.
	 */
	private void changeQuantityReserved(long srgID, int stockType, long delta) throws ServerArchipelException {
		if (delta == 0) {
			return;
		}
		String column = stockType == STOCKTYPE_NONUNIQUE ? "QTYNONUNIQUERESERVED"
				: stockType == STOCKTYPE_UNIQUE ? "QTYUNIQUERESERVED" : "QTYUNIQUEWIITHMODIFRESERVED";
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("UPDATE STOCKRESERVATIONPERGRADE SET " + column + " = GREATEST(NVL(" + column
					+ ", 0) + ?, 0), SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE STOCKRESERVATIONPERGRADE_ID = ?");
			stmt.setLong(1, delta);
			stmt.setLong(2, session.getSysUserProfile().getID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, srgID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * With the PSPOOS module, refuses a grade that is out of service when the stock room
	 * restricts reserving out-of-service items (restriction 2).
	 */
	private void checkOutOfService(long srgID, long stockRoomID, Product product) throws ServerArchipelException {
		if (!hasPSPOOS || !pdOutOfServiceProduct.isOutOfServiceSRG(srgID)) {
			return;
		}
		if (pdStockRoom.getStockroomOOSRestrictionForOOSAction(stockRoomID, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM) == 2) {
			throw new OutOfServiceException("Product " + (product.getCode() != null ? product.getCode() : String.valueOf(product.getID()))
					+ " is out of service");
		}
	}

	private boolean isRecordPassiveStock(long productID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("SELECT RECORDPASSIVESTOCK FROM PRODUCT WHERE PRODUCT_ID = ?");
			stmt.setLong(1, productID);
			rs = stmt.executeQuery();
			return rs.next() && "Y".equals(rs.getString(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** {work order line ID, work order ID, processing stock room ID} of an emblem. */
	private long[] getEmblemWorkOrder(long workOrderLineEmblemID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long[] result = new long[] { 0L, 0L, 0L };
		try {
			stmt = con.prepareStatement("SELECT WOL.WORKORDERLINE_ID, WO.WORKORDER_ID, WO.PROCESSINGSTOCKROOM_ID "
					+ "FROM WORKORDERLINEEMBLEM WOLE, WORKORDERLINE WOL, WORKORDER WO "
					+ "WHERE WOLE.WORKORDERLINEEMBLEM_ID = ? AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID "
					+ "AND WOL.WORKORDER_ID = WO.WORKORDER_ID");
			stmt.setLong(1, workOrderLineEmblemID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				result[0] = rs.getLong(1);
				result[1] = rs.getLong(2);
				result[2] = rs.getLong(3);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** {product ID, size ID} of an emblem row, 0 when missing. */
	private long[] getEmblemProductAndSize(long workOrderLineEmblemID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long[] result = new long[] { 0L, 0L };
		try {
			stmt = con.prepareStatement("SELECT PRODUCT_ID, SIZEDEFINITION_ID FROM WORKORDERLINEEMBLEM WHERE WORKORDERLINEEMBLEM_ID = ?");
			stmt.setLong(1, workOrderLineEmblemID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				result[0] = rs.getLong(1);
				result[1] = rs.getLong(2);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** {requested, issued} of a stored emblem, or null when it no longer exists. */
	private int[] getEmblemQuantities(long workOrderLineEmblemID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("SELECT QTYREQUESTED, QTYISSUED FROM WORKORDERLINEEMBLEM WHERE WORKORDERLINEEMBLEM_ID = ?");
			stmt.setLong(1, workOrderLineEmblemID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return new int[] { rs.getInt(1), rs.getInt(2) };
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
