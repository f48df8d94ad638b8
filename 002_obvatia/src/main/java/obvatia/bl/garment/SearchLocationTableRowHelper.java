package obvatia.bl.garment;

import java.io.Serializable;
import java.util.ArrayList;

import obvatia.util.ITableRowHelper;

/**
 * Maps a stock room location to a row of the location table: ID, priority, area (null when stock
 * room location areas are not used), row, location, product, items stocked, quantity, volume,
 * empty, empty volume available and how many items would fit (the order LocationTableModel reads
 * them back in).
 */
public class SearchLocationTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;

	/** the setting USESTOCKROOMLOCATIONAREA: 1 when locations have an area */
	private final int useStockRoomLocationArea;

	public SearchLocationTableRowHelper(int useStockRoomLocationArea) {
		this.useStockRoomLocationArea = useStockRoomLocationArea;
	}

	@Override
	public ArrayList mapObjectToRow(Object object) {
		StockRoomLocation location = (StockRoomLocation) object;
		ArrayList<Object> row = new ArrayList<Object>();
		row.add(location.getID());
		row.add(location.getPriority());
		row.add(useStockRoomLocationArea == 1 ? location.getAreaCode() : null);
		row.add(location.getRowCode());
		row.add(location.getLocationCode());
		row.add(location.getProductCodeToDisplay());
		row.add(location.getNoOfItemsStocked());
		row.add(location.getQuantity());
		row.add(location.getVolume());
		row.add(location.isEmpty());
		row.add(location.getEmptyVolumeAvailable());
		row.add(location.getHowManyItemsWouldFit());
		return row;
	}
}
