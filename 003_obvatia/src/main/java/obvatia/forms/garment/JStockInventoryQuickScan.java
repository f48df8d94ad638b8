package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dto.DTONumber;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.Date;

import javax.swing.JPanel;

/**
 * Quick inventory of a stock location: the unique items on the location are scanned as in the
 * stock correction of unique items; after the inventory of the location is closed the form shows
 * the location's items again.
 */
public class JStockInventoryQuickScan extends JStockCorrectionUnique {
	/** all products on the location counted now, beside the items scanned */
	ProductsInLocationStockInventoryQuickScanTable productsTable;

	public JStockInventoryQuickScan() {
		super();
		addProductsTable();
	}

	public JStockInventoryQuickScan(JDataEntryDialog parentDef) {
		super(parentDef);
		addProductsTable();
	}

	private void addProductsTable() {
		productsTable = new ProductsInLocationStockInventoryQuickScanTable(this);
		productsTable.setPreferredSize(new Dimension(450, 200));
		add(productsTable, BorderLayout.EAST);
	}

	/** The items of the location chosen are read, and all products on the location with its volume. */
	@Override
	public void actionLoad(boolean resetCounter) {
		super.actionLoad(resetCounter);
		if (productsTable == null || stockRoomLocation == null || stockRoomLocation.getID() <= 0)
			return;
		try {
			StockRoomLocation srl = ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(stockRoomLocation.getID(),
					StockRoomLocation.class);
			DTONumber used = ProxyAppServer.getInstance().getStockRoomMgr().getUsedVolumeUniqueNonUnique(srl.getID());
			productsTable.populate(srl, used.getID(), used.getNumber());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * The form's object is the stock room chosen in the combo (an empty one before any is chosen): the combo
	 * shows it already and the form loads its locations. A stock quantity is shown as in the stock correction.
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		if (po instanceof StockQuantity)
			super.mapObjectToScreen(po);
	}

	/** The panel of the scanning devices of the ID code field. */
	public JPanel getCOMDevicesPanel() {
		return txtPrimaryID.getCOMDevicesPanel();
	}

	/** The location whose items are counted now, null before one is chosen. */
	public StockRoomLocation getStockRoomLocationCrt() {
		return stockRoomLocation;
	}

	/**
	 * The inventory of the location was closed on the given date, leaving the given system stock:
	 * the items on the location are read again and the scan count starts over.
	 */
	public void refreshAfterCloseInventory(Date closedDate, long systemStock) {
		actionLoad(true);
	}
}
