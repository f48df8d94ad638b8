package obvatia.bl.scan;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ServerArchipelException;

/**
 * Finds and checks the unique items that the return to stock and rag screens scan: the item of
 * an id code with its customer and active flags, and for the return in batch also the receiving
 * stock room and the standard location of the item's product and size in it.
 */
@Service
@Scope("prototype")
public class ReturnToStockOrRagProcess extends GenericService {

	/** Return actions of DTOUniqueItemReturnToStock. */
	public static final int ACTION_RETURN_TO_STOCK = 1;
	public static final int ACTION_RAG = 2;

	/** The status code of an item in stock. */
	private static final String STATUS_IN_STOCK = "10";

	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemFlag pdUniqueItemFlag;
	private IPDCustomer pdCustomer;
	private IPDStockRoom pdStockRoom;
	private IPDStockRoomLocation pdStockRoomLocation;
	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	private IPDProduct pdProduct;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDSupplier pdSupplier;
	private IPDStatus pdStatus;
	private IPDStay pdStay;

	/**
	 * The item of the id code, loaded with its wearer's employment and inventory (a personal item), product,
	 * size, status, stay, fixed info (supplier: the product's), customer and active flags.
	 */
	public PersistentObject getUniqueItemForReturnToStock(String idCode) throws ServerArchipelException, ScanException {
		long itemID = pdUniqueItem.getUniqueItemIDCheckTemporary(idCode);
		if (itemID == -1) {
			throw new ScanException(getResourceBundle("Scan_Res").getString("ID_Code") + " " + idCode + " "
					+ getResourceBundle("Scan_Res").getString("msghas_not_been_found_"));
		}
		UniqueItem ui = pdUniqueItem.uniqueItemNonPoolExists(itemID) ? new UniqueItemNonPool(itemID) : new UniqueItemPool(itemID);
		if (ui instanceof UniqueItemNonPool) {
			// the wearer's employment and inventory of the personal item
			pdUniqueItemNonPool.loadInfo((UniqueItemNonPool) ui);
		}
		pdUniqueItem.load(ui);
		pdProduct.loadInfo(ui.getProduct());
		pdSizeDefinition.loadInfo(ui.getSizeDefinition());
		pdStatus.loadInfo(ui.getStatus());
		if (ui.getStay() != null) {
			pdStay.loadInfo(ui.getStay());
		}
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(itemID);
		pdUniqueItemFixedInfo.loadInfo(uif);
		uif.setSupplier(ui.getProduct().getSupplier());
		if (uif.getSupplier() != null) {
			pdSupplier.loadInfo(uif.getSupplier());
		}
		ui.setUniqueItemFixedInfo(uif);
		if (ui.getCustomer() != null && ui.getCustomer().getID() > 0) {
			pdCustomer.loadInfo(ui.getCustomer());
		}
		ui.setAllUniqueItemFlags(pdUniqueItemFlag.loadAll(itemID, true));
		return ui;
	}

	/**
	 * The item of the id code for the return (or rag) in batch into the stock room: with the stock
	 * room and the standard location of the item's product and size there.
	 */
	public DTOUniqueItemReturnToStock getUniqueItemForReturnToStockInBatch(long stockroomID, String idCode,
			boolean returnToStock) throws ServerArchipelException, ScanException {
		UniqueItem ui = (UniqueItem) getUniqueItemForReturnToStock(idCode);
		validateUIForReturnToStockOrRag(ui, returnToStock ? ACTION_RETURN_TO_STOCK : ACTION_RAG, returnToStock);
		DTOUniqueItemReturnToStock dto = new DTOUniqueItemReturnToStock();
		dto.setUniqueItem(ui);
		dto.setReturnAction(returnToStock ? ACTION_RETURN_TO_STOCK : ACTION_RAG);
		if (stockroomID > 0) {
			StockRoom stockRoom = new StockRoom(stockroomID);
			pdStockRoom.loadInfo(stockRoom);
			dto.setDefaultStockRoom(stockRoom);
			long relatedCustomerID = ui.getRelatedCustomer() != null ? ui.getRelatedCustomer().getID() : -1;
			dto.setStandardLocation(pdStockRoomLocation.getStandardStockRoomLocationForProduct(stockroomID,
					ui.getProduct().getID(), ui.getSizeDefinition().getID(), relatedCustomerID, ui.isCustomerOwned()));
		}
		return dto;
	}

	/** An item that is in stock already can not be returned to stock again. */
	public void validateUIForReturnToStockOrRag(UniqueItem uniqueItem, int action, boolean returnToStock)
			throws ServerArchipelException, ScanException {
		if (returnToStock && uniqueItem.getStatus() != null && uniqueItem.getStatus().getID() == AppServer.getInstance()
				.getStatusID("UI", STATUS_IN_STOCK, getSession() == null ? java.util.Locale.getDefault() : getSession().getLocale())) {
			throw new ScanException(getResourceBundle("ReturnToStock_Res").getString("msgItemNotAcceptedStatusIsStock"));
		}
	}
}
