/*
 * Table model for stock-room location search results. A SearchLocationTableRowHelper builds each
 * row, and getObjectAt turns a row back into a StockRoomLocation by position. The constructor
 * reads the integer setting USESTOCKROOMLOCATIONAREA once. The same value goes to the row helper
 * and decides both whether column 1 is shown and whether the area slot of a row is copied back.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.SearchLocationTableRowHelper;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.ITableRowHelper;

import java.util.ArrayList;

public class LocationTableModel extends ABSDefaultTableModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res");


    private SearchLocationTableRowHelper tableRowHelper;
    private int useStockRoomLocationArea;
    public LocationTableModel() {
        try {
            // If the setting cannot be read, the error is only logged and the area feature is
            // treated as off (0).
            useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
            useStockRoomLocationArea = 0;
        }
        // The first column holds the record ID, which getObjectAt and LocationTable both read from
        // position 0 of each row list.
        addColumn("Dummy",               "ID",                   Long.class, false, null);
        addColumn("C0",                  res.getString("Priority"),                   Integer.class, true, null);

        addColumn("C1",                  res.getString("titleArea"),                   String.class, true, null);

        addColumn("C2",                  res.getString("Row"),                   String.class, true, null);

        addColumn("C3",                  res.getString("Location"),                   String.class, true, null);

        addColumn("C4",                  res.getString("Product"),                   String.class, true, null);

        addColumn("C5",                  res.getString("TotalQuantity"),                   Integer.class, true, null);

        addColumn("C6",                  res.getString("Quantity"),                   Integer.class, true, null);

        tableRowHelper = new SearchLocationTableRowHelper(useStockRoomLocationArea);

    }

    public boolean isColumnSuposeToShow(int columnIndex) {
        // Only column 1 depends on the setting: it is shown when the value is exactly 1, so any
        // other value hides it.
        if (columnIndex == 1) {
            return useStockRoomLocationArea == 1;
        }
        return true;
    }

    protected ArrayList mapObjectToRow(Object obj) {
        return tableRowHelper.mapObjectToRow(obj);
    }

    public Object getObjectAt(int row){
    	// Rebuilds the object by reading twelve values in fixed order, more than the eight
    	// declared columns, so the helper's row lists must carry these extra trailing values in
    	// the same positions.
    	ArrayList arrayOnRow = (ArrayList)super.getObjectAt(row);
        if (arrayOnRow == null) return null;

        int i = 0;
        StockRoomLocation stockRoomLocation = new StockRoomLocation();
        stockRoomLocation.setID((Long)arrayOnRow.get(i++));
        stockRoomLocation.setPriority((Integer)arrayOnRow.get(i++));
        // The area slot is always present in the row and is skipped when the setting is not 1; for
        // example, with the setting at 0 the row code is still read from index 3.
        if (useStockRoomLocationArea == 1) {
            stockRoomLocation.setAreaCode((String)arrayOnRow.get(i++));
        } else i++;
        stockRoomLocation.setRowCode((String)arrayOnRow.get(i++));
        stockRoomLocation.setLocationCode((String)arrayOnRow.get(i++));
        stockRoomLocation.setProductCodeToDisplay((String)arrayOnRow.get(i++));
        stockRoomLocation.setNoOfItemsStocked((Long)arrayOnRow.get(i++));
        stockRoomLocation.setQuantity((Long)arrayOnRow.get(i++));
        stockRoomLocation.setVolume((Integer)arrayOnRow.get(i++));
        stockRoomLocation.setEmpty((Boolean)arrayOnRow.get(i++));
        stockRoomLocation.setEmptyVolumeAvailable((Long)arrayOnRow.get(i++));
        stockRoomLocation.setHowManyItemsWouldFit((Long)arrayOnRow.get(i++));

        return stockRoomLocation;
    }

    public ITableRowHelper getRowHelper() {
        return tableRowHelper;
    }
}
