/*
 * A combo box over a RowLocationComboModel that lists StockRoomLocation objects fetched through
 * the stock room manager's genericGetAll. Instances come only from the createComboBox factories,
 * since the constructor is private. Rows come from refresh or setModelData.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoomLocation;
import obvatia.models.garment.RowLocationComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class RowLocationComboBox extends JABSComboBox {

    private RowLocationComboModel model;

    private RowLocationComboBox(final RowLocationComboModel model) {
        super(model);
        this.model = model;
    }

    public static RowLocationComboBox createComboBox() {
        return createComboBox(true);
    }

    public static RowLocationComboBox createComboBox(final boolean populate) {
        final RowLocationComboModel ccTableModel = new RowLocationComboModel();
        final RowLocationComboBox cmb = new RowLocationComboBox(ccTableModel);
        return cmb;
    }

    /**
     *
     * @param stockRoomID
     * @param areaCode
     * @param locationType
     */
    public void refresh(long stockRoomID, String areaCode, int locationType) {
        // Passing 'X' means no picking filter is added.
        refresh(stockRoomID, areaCode, locationType, 'X');
    }

    /**
     *
     * @param stockRoomID
     * @param areaCode
     * @param locationType
     * @param pickingLocation 'Y' - picking location, 'N' - reserve location,
     * 'X' - no picking restriction;
     */
    public void refresh(long stockRoomID, String areaCode, int locationType, char pickingLocation) {
        // Filters are added only when given: a non-empty area code, a location type above 0, and a
        // pickingLocation other than 'X', where 'Y' becomes true and any other character becomes
        // false. Example: refresh(5, "", 0, 'N') filters on stockRoom 5 and packinglocation false
        // only.
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("stockRoom", 1, Long.valueOf(stockRoomID), 9);
            if (areaCode != null && !areaCode.isEmpty()) {
                sc.addCondition("sl.areacode", 1, areaCode, 9);
            }
            if (locationType > 0) {
                sc.addCondition("A.LOCATIONTYPE_ID", 1, Integer.valueOf(locationType), 9);
            }
            if (pickingLocation != 'X') {
                sc.addCondition("packinglocation", 1, Boolean.valueOf(pickingLocation == 'Y'), 9);
            }
            ArrayList data = ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(sc, StockRoomLocation.class);
            model.setDataArray(data);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            // On failure the model is emptied, so rows from an earlier refresh are not left
            // showing.
            model.removeAllRows();
        }
    }

    /**
     * Sets the data for the combo box.
     *
     * @param data Elements that will be added to the list of the combobox.
     */
    public void setModelData(ArrayList data) {
        this.model.setDataArray(data);
    }
}
