package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.swing.JDataEntryDialog;

import java.sql.Date;

import javax.swing.JPanel;

/**
 * Quick inventory of a stock location: the unique items on the location are scanned as in the
 * stock correction of unique items; after the inventory of the location is closed the form shows
 * the location's items again.
 */
public class JStockInventoryQuickScan extends JStockCorrectionUnique {
	public JStockInventoryQuickScan() {
		super();
	}

	public JStockInventoryQuickScan(JDataEntryDialog parentDef) {
		super(parentDef);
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
