package obvatia.bl.garment;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.delivery.Status;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockTransferLine;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

/**
 * Receives items into stock: unique items one by one (item, scan, history and label through the
 * stock room service) and non-unique quantities per stock room location, each with its stock
 * transaction; for receipts of a purchase order also the order line, the ordered quantity of the
 * reservation and the order status; for transfer orders the stock transfer; and the stock value
 * (FIFO rows, or the average purchase price on the receipt transaction).
 */
@Service
@Scope("prototype")
public class ReceiveItemsInStockProcessing implements MethodObject {

	/** Origin of the FIFO rows of a purchase order receipt. */
	private static final int FIFO_ORIGIN_PURCHASE = 1;

	private Session session = AppServer.getCurrentSession();

	private StockRoomService stockRoomService;

	private IPDQualityGrade pdQualityGrade;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDReceiveInStockHistory pdReceiveInStockHistory;
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	private IPDStockTransferHeader pdStockTransferHeader;
	private IPDStockTransferLine pdStockTransferLine;
	private IPDStockRoom pdStockRoom;

	/**
	 * Receives one unique item (forUnique) or the quantities of a non-unique item on the given
	 * locations (Long IDs, -1 for none, with the Integer quantities at the same positions).
	 *
	 * @return the print queue entries of the labels of received unique items
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList<PrintQueue> receiveItemIntoStock(boolean forUnique, boolean isGenerate, String primaryID,
			long uniqueItemID, long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID,
			int ageInWeeks, int noOfWashes, long reasonCodeID, boolean customerOwned, long customerRelatedID,
			ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID, Modification modification1,
			Modification modification2, Modification modification3, LabelLayout labelLayout,
			long stockTransferHeaderID, boolean isUpdatingTransferStock, Supplier supplier,
			boolean recordPasiveStock, long poNumber, long currencyID, double purchasePrice, long transactionType,
			long purchaseOrderLineID, boolean isReceiveItemIntoStockPO, String lotNumber, long stockTransferLineID,
			ArrayList uiList, String supplierDelNoteNumber, boolean commitTransaction, long[] fabricCharges)
			throws ServerArchipelException {
		ArrayList<PrintQueue> printQueues = new ArrayList<PrintQueue>();
		QualityGrade qualityGrade = new QualityGrade(qualityGradeID);
		pdQualityGrade.loadInfo(qualityGrade);
		if (transactionType <= 0) {
			transactionType = stockRoomService.findTransactionType(false, qualityGrade);
		}
		int totalQuantity = forUnique ? 1 : sum(quantities);

		if (isUpdatingTransferStock) {
			boolean ok = Main.getBean(StockTransferHelper.class).updateTransferStock(totalQuantity, customerRelatedID,
					productID, sizeDefinitionID, qualityGradeID, stockTransferHeaderID, primaryID, forUnique, true,
					false, isGenerate, primaryID != null && primaryID.length() > 0);
			if (!ok) {
				handleFailureForStockTransfer(stockTransferHeaderID, qualityGrade, pdStockTransferLine
						.existRecordForUniqueItems(stockTransferHeaderID, productID, sizeDefinitionID, qualityGradeID));
			}
		}

		long stockDefPerItemID = stockRoomService.createOrGetStockDefinitionPerItem(stockRoomID, productID,
				sizeDefinitionID, customerRelatedID, customerOwned, true);
		long stockResPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(stockDefPerItemID,
				qualityGradeID, true);
		ReasonCode reasonCode = new ReasonCode(reasonCodeID);

		for (int i = 0; i < (forUnique ? 1 : quantities.size()); i++) {
			long locationID = stockRoomLocations != null && stockRoomLocations.size() > i
					? ((Number) stockRoomLocations.get(i)).longValue() : -1;
			int quantity = forUnique ? 1 : ((Number) quantities.get(i)).intValue();
			if (quantity == 0) {
				continue;
			}
			StockRoomLocation location = locationID > 0 ? new StockRoomLocation(locationID) : null;
			long uniqueItemLinkID = -1;
			if (forUnique) {
				Status status = new Status(AppServer.getInstance().getStatusID("UI", "10", session.getLocale()));
				Stay stay = new Stay(AppServer.getInstance().getStayID(1, 20, session.getLocale()));
				PrintQueue pq = stockRoomService.createOrStoreUniqueItem(primaryID, uniqueItemID, productID,
						sizeDefinitionID, qualityGradeID, ageInWeeks, noOfWashes, reasonCodeID, customerOwned,
						customerRelatedID, location, status, stay, supplier, currencyID, isTemporaryID, modification1,
						modification2, modification3, stockRoomID, labelLayout, poNumber, purchasePrice,
						transactionType, uiList, true, purchaseOrderLineID, supplierDelNoteNumber, fabricCharges);
				printQueues.add(pq);
				uniqueItemLinkID = pq.getUniqueItem().getID();
				if (recordPasiveStock && locationID > 0) {
					stockRoomService.createOrStoreStockQuantity(stockResPerGradeID, locationID, 1,
							modification1 == null && modification2 == null && modification3 == null);
				}
			} else {
				if (recordPasiveStock) {
					stockRoomService.createOrStoreStockQuantityNonUnique(stockResPerGradeID, locationID, quantity, true);
				}
				ReceiveInStockHistory history = new ReceiveInStockHistory(session.getCurrentBusinessUnit(),
						new StockRoom(stockRoomID), reasonCode,
						customerRelatedID > 0 ? new Customer(customerRelatedID) : null, new Product(productID),
						new SizeDefinition(sizeDefinitionID), qualityGrade, customerOwned, noOfWashes, 0, quantity,
						poNumber);
				history.setWorkstationCode(session.getWorkstationCode());
				history.setStockRoomLocation(location);
				history.setLotNumber(lotNumber);
				history.setSupplierDelNoteNumber(supplierDelNoteNumber);
				if (purchaseOrderLineID > 0) {
					history.setPurchaseOrderLine(new PurchaseOrderLine(purchaseOrderLineID));
				}
				pdReceiveInStockHistory.create(history);
			}
			long stockTransactionID = stockRoomService.createOrStoreStockTransaction(stockResPerGradeID,
					reasonCodeID, quantity, forUnique, transactionType, false, new Date(System.currentTimeMillis()),
					new java.sql.Timestamp(System.currentTimeMillis()), -1, locationID, 0, poNumber, null, 0, 0,
					uniqueItemLinkID, -1, null);
			if (purchaseOrderLineID > 0) {
				stockRoomService.createOrStorePurchaseOrderStockTransaction(stockTransactionID, purchaseOrderLineID,
						quantity, supplierDelNoteNumber);
			}
			if (!customerOwned) {
				processingForFIFOValuation(false, quantity, null, poNumber, purchasePrice, currencyID,
						stockDefPerItemID, new StockReservationPerGrade(stockResPerGradeID), qualityGrade,
						stockTransactionID);
			}
		}
		if (commitTransaction) {
			Transaction.commit();
		}
		return printQueues;
	}

	/**
	 * Receives against a purchase order line: the items go into stock as for a plain receipt, at
	 * the line's purchase price, then the line's received quantity, the ordered quantity of the
	 * reservation and the order status are brought up to date.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID,
			long uniqueItemID, long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID,
			long reasonCodeID, boolean customerOwned, long customerID, ArrayList stockRoomLocations,
			ArrayList quantities, boolean isTemporaryID, LabelLayout labelLayout, long supplierID,
			boolean recordPasiveStock, long purchaseOrderID, long lineID, boolean isUpdatingTransferStock,
			String lotNumber, String supplierDelNoteNumber, boolean commitTransaction)
			throws ServerArchipelException {
		PurchaseOrderHeader po = new PurchaseOrderHeader(purchaseOrderID);
		pdPurchaseOrderHeader.loadInfo(po);
		PurchaseOrderLine pol = new PurchaseOrderLine(lineID);
		pdPurchaseOrderLine.load(pol);
		int quantity = forUnique ? 1 : sum(quantities);

		long stockTransferHeaderID = isUpdatingTransferStock
				? pdStockTransferHeader.getStockTransferHeaderID(purchaseOrderID) : -1;
		ArrayList<PrintQueue> printQueues = receiveItemIntoStock(forUnique, isGenerate, primaryID, uniqueItemID,
				stockRoomID, productID, sizeDefinitionID, qualityGradeID, 0, 0, reasonCodeID, customerOwned,
				customerID, stockRoomLocations, quantities, isTemporaryID, pol.getModification1(),
				pol.getModification2(), pol.getModification3(), labelLayout, stockTransferHeaderID, isUpdatingTransferStock,
				supplierID > 0 ? new Supplier(supplierID) : po.getSupplier(), recordPasiveStock,
				po.getPurchaseOrderNumber(), po.getCurrency() != null ? po.getCurrency().getID() : -1,
				pol.getPurchasePrice(), -1, lineID, true, lotNumber, -1, null, supplierDelNoteNumber, false, null);

		pdPurchaseOrderLine.updateByAddingToColumn("PURCHASEORDERLINE", "PURCHASEORDERLINE_ID", lineID,
				"QUANTITYRECEIVED", quantity);
		long stockDefPerItemID = stockRoomService.createOrGetStockDefinitionPerItem(stockRoomID, productID,
				sizeDefinitionID, customerID, customerOwned, true);
		long gradeOrderedID = pol.getQualityGrade() != null && pol.getQualityGrade().getID() > 0
				? pol.getQualityGrade().getID() : qualityGradeID;
		long stockResPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(stockDefPerItemID,
				gradeOrderedID, true);
		StockReservationPerGrade srpg = new StockReservationPerGrade(stockResPerGradeID);
		pdStockReservationPerGrade.loadInfo(srpg);
		if (forUnique) {
			srpg.setQtyUniqueOrdered(Math.max(0, srpg.getQtyUniqueOrdered() - quantity));
		} else {
			srpg.setQtyNonUniqueOrdered(Math.max(0, srpg.getQtyNonUniqueOrdered() - quantity));
		}
		pdStockReservationPerGrade.store(srpg);

		updatePOForReceiveItemIntoStockPO(po, quantity);
		if (commitTransaction) {
			Transaction.commit();
		}
		return printQueues;
	}

	/**
	 * Sets the order's status after a receipt: code 30 while a line is still open, 40 once every
	 * line is completed; the first receiving date is set on the first receipt, the last one always.
	 *
	 * @param quantityReceived quantity of this receipt, already added to the lines by the caller
	 * @return true when the order is completed
	 */
	public boolean updatePOForReceiveItemIntoStockPO(PurchaseOrderHeader purchaseOrderHeader, int quantityReceived)
			throws ServerArchipelException {
		PurchaseOrderHeader po = new PurchaseOrderHeader(purchaseOrderHeader.getID());
		pdPurchaseOrderHeader.loadInfo(po);
		boolean existsLinesNotCompleted = pdPurchaseOrderLine.existsLinesNotCompleted(po.getID());
		Date today = new Date(System.currentTimeMillis());
		if (po.getFirstReceivingDate() == null
				|| ABSUtil.compareSQLDates(po.getFirstReceivingDate(), ABSUtil.getABSMaxDate()) >= 0) {
			po.setFirstReceivingDate(today);
		}
		po.setLastReceivingDate(today);
		po.setStatus(new Status(AppServer.getInstance().getStatusID("PO", existsLinesNotCompleted ? "30" : "40",
				session.getLocale())));
		if (po.getCreationBusinessUnit() != null && po.getCreationBusinessUnit().getID() <= 0) {
			po.setCreationBusinessUnit(null);
		}
		pdPurchaseOrderHeader.storeInfo(po);
		return !existsLinesNotCompleted;
	}

	/**
	 * Records the FIFO stock value of a receipt (or, for a negative quantity, consumes it) for new
	 * garments valued by FIFO (valuation method 1) when the FIFOVALUATION module is on; customer
	 * owned stock has no value. The piece value is the purchase price in the plant currency.
	 *
	 * @param workOrderNumber work order of the receipt, or null
	 */
	public void processingForFIFOValuation(boolean customerOwned, long quantity, Long workOrderNumber, long poNumber,
			double purchasePrice, long currencyID, long stockDefPerItemID, StockReservationPerGrade srpg,
			QualityGrade qualityGrade, long stockTransactionID) throws ServerArchipelException {
		if (customerOwned || quantity == 0 || !qualityGrade.isNewGarment()
				|| qualityGrade.getStockValuationMethod() != 1 || !stockRoomService.hasModuleFifoValuation()) {
			return;
		}
		if (quantity < 0) {
			stockRoomService.decreaseStockValueFifo(srpg, -quantity, FIFO_ORIGIN_PURCHASE, workOrderNumber,
					Long.valueOf(poNumber), null);
			return;
		}
		double pieceValue = currencyID > 0
				? stockRoomService.convertToPlantCurrency(purchasePrice, new Currency(currencyID))
				: purchasePrice;
		StockValueFifo svf = new StockValueFifo(srpg, 1, FIFO_ORIGIN_PURCHASE, pieceValue, quantity, quantity,
				poNumber, workOrderNumber, null);
		stockRoomService.createOrStoreStockValueFifo(svf);
		pdStockReservationPerGrade.updateColumn("STOCKTRANSACTION", "CALCULATIONPRICE", stockTransactionID,
				Double.valueOf(pieceValue));
	}

	/**
	 * Stops a receipt that does not fit the stock transfer: either the items were shipped uniquely
	 * coded and must be received one by one, or the transfer has nothing open for this grade.
	 */
	public void handleFailureForStockTransfer(long stockTransferHeaderID, QualityGrade qualityGrade,
			boolean existsRecordForUniqueItems) throws ServerArchipelException {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res", session.getLocale());
		if (existsRecordForUniqueItems) {
			throw new ServerArchipelException(res.getString("msgSelectedItem") + " " + stockTransferHeaderID);
		}
		throw new ServerArchipelException(res.getString("msgSelectedItem") + res.getString("msgSelectedGradeBelongsWO2")
				+ " " + qualityGrade.getCode());
	}

	/**
	 * Values a receipt at the average purchase price (valuation method 2): the receipt transaction
	 * gets as calculation price the purchase price of the order line in the plant currency plus the
	 * transport cost percentage; a receipt of a transfer takes the current average price of the
	 * supplying stock room instead. The average itself is computed by the database from these
	 * transactions.
	 */
	public void computeAVGPP(long productID, long sizeDefinitionID, long qualityGradeID, long customerID,
			long stockResPerGradeID, long reasonCodeID, long stockTransactionID, long quantity, boolean isReceipt,
			long stockTransferHeaderID, boolean isUpdatingTransferStock, PurchaseOrderLine poLine,
			PurchaseOrderHeader purchaseOrderHeader, Currency currency, StockRoom stockroom, int transportCostPerc,
			boolean isNewGarment) throws ServerArchipelException, SQLException {
		double price;
		StockRoom supplying = purchaseOrderHeader.getSupplyingStockroom();
		if (isUpdatingTransferStock && supplying != null && supplying.getID() > 0) {
			StockReservationPerGrade source = stockRoomService.getStockReservationPerGrade(supplying.getID(),
					productID, sizeDefinitionID, customerID, false, qualityGradeID);
			price = source == null ? 0 : pdStockRoom.determineCurrentAveragePurchasePrice(source.getID());
		} else {
			price = stockRoomService.convertToPlantCurrency(poLine.getPurchasePrice(), currency);
			price = price * (100 + transportCostPerc) / 100.0;
		}
		pdStockReservationPerGrade.updateColumn("STOCKTRANSACTION", "STOCKVALUATIONMETHOD", stockTransactionID,
				Integer.valueOf(2));
		pdStockReservationPerGrade.updateColumn("STOCKTRANSACTION", "CALCULATIONPRICE", stockTransactionID,
				Double.valueOf(price));
	}

	@SuppressWarnings("rawtypes")
	private static int sum(ArrayList quantities) {
		int total = 0;
		if (quantities != null) {
			for (Object q : quantities) {
				total += ((Number) q).intValue();
			}
		}
		return total;
	}
}
