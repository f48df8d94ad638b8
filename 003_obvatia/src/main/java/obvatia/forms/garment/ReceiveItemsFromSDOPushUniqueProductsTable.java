/*
 * Displays unique items, one row per item, in a table panel backed by
 * ReceiveItemsFromSDOPushUniqueProductsTableModel. The column model is built from the
 * USESTOCKROOMLOCATIONAREA server setting, which decides whether the area column appears. The
 * panel offers no data entry, loading or delete logic of its own, and refreshToolbar ties the
 * delete button to whether the grid holds any rows.
 */
package obvatia.forms.garment;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ReceiveItemsFromSDOPushUniqueProductsTable extends JABSTablePanel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("ReceiveItemsFromSDOPush_Res");
    /**
     * Read from the server in initTableColumnModel; the value 1 shows the area column.
     */
    private int useStockRoomLocationArea;

    public ReceiveItemsFromSDOPushUniqueProductsTable() {
        super(true, 100);
        setTitle(res.getString("titleProducts"));
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    } // end createDataEntryDialog

    protected IABSTableModel initTableModel() {
        return (new ReceiveItemsFromSDOPushUniqueProductsTableModel());
    } // end initTableModel



    protected TableColumnModel initTableColumnModel() {
        try {
            // Any failure while reading the setting falls back to 0, which hides the area column.
            useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue ("USESTOCKROOMLOCATIONAREA");
        } catch (Exception ex) {
            useStockRoomLocationArea = 0;
        }

        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 75));   // IDCODe
        tcm.addColumn(new TableColumn(1, 120));   // PRO.CODe
        tcm.addColumn(new TableColumn(2, 75));   // PRO.DESC
        tcm.addColumn(new TableColumn(3, 75));   // SizeCODe
        tcm.addColumn(new TableColumn(4, 75));   // Grade
        tcm.addColumn(new TableColumn(5, 75));   // WO
        tcm.addColumn(new TableColumn(6, 75));   // BU
        
        // When shown, model column 13 sits between BU and Row, so the view order becomes 0 to 6,
        // 13, 7, 8; model columns 9 to 12 are never added.
        if (useStockRoomLocationArea == 1)
            tcm.addColumn(new TableColumn(13, 75));  // AREA
        
        tcm.addColumn(new TableColumn(7, 75));   // Row
        tcm.addColumn(new TableColumn(8, 75));   // Location
        
        return tcm;
    } // end initTableColumnModel



    public Collection getCollection(SelectionCriteria sc) throws Exception {
        return null;
    } // end getCollection



    public void deleteRecord(long id) {
    }



    /**
     * Answers false to the base class's check before a refresh.
     */
    public boolean actionsBeforeRefresh() {
        return false;
    } // end actionsBeforeRefresh



    /**
     * super runs first so that this rule decides the delete button's final state; a null or empty
     * data array leaves it disabled.
     */
    protected void refreshToolbar() {
        super.refreshToolbar();
        // check to see if inserted anything in grid. If so, enable delete btn
        btnDelete.setEnabled((getTableModel().getDataArray() != null) && (getTableModel().getDataArray().size() > 0));
    } // end refreshToolbar



} // end class ReceiveItemsFromSDOPushUniqueProductsTable
