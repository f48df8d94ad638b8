/*
 * Shows stock reservations per grade in a grid filled from a list that the caller passes to
 * populate(ArrayList), since getCollection returns null and no server query is made. The columns
 * depend on two server settings: model column 13 is inserted after the first two when
 * USESTOCKROOMLOCATIONAREA is 1, and model columns 11 and 12 are appended when
 * ALLOWALTERNATIVESIZES is true. Column 10 gets a colour integer renderer.
 */
package obvatia.forms.garment;

import obvatia.models.garment.StockReservationPerGradeNUTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSColourIntegerCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StockReservationPerGradeNUTable extends JABSTablePanel {
    private boolean settingAllowAlternativeSizes;
    ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
    int useStockRoomLocationArea;

    public StockReservationPerGradeNUTable() {
        super(false,
                2048);
        setTitle(res.getString("titleActualStock"));
    }

    protected DataEntryFormIC createDataEntryDialog() {
        return null;
    }

    protected IABSTableModel initTableModel() {
        return new StockReservationPerGradeNUTableModel();
    }

    /**
     * The two settings fail differently: an alternative-sizes error goes to
     * ExceptionHandler.handle and leaves false, while a location-area error is only logged and
     * gives 0. With both on there are 14 columns (0,1,13,2–10,11,12); with both off, 11.
     */
    protected TableColumnModel initTableColumnModel() {
        settingAllowAlternativeSizes = false;

        try {
            settingAllowAlternativeSizes = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWALTERNATIVESIZES");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        try {
            useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
            useStockRoomLocationArea = 0;
        }

        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 60));
        tcm.addColumn(new TableColumn(1, 60));

        if (useStockRoomLocationArea == 1) {
            tcm.addColumn(new TableColumn(13, 80));
        }
        tcm.addColumn(new TableColumn(2, 60));
        tcm.addColumn(new TableColumn(3, 60));
        tcm.addColumn(new TableColumn(4, 60));
        tcm.addColumn(new TableColumn(5, 60));
        tcm.addColumn(new TableColumn(6, 60));
        tcm.addColumn(new TableColumn(7, 60));
        tcm.addColumn(new TableColumn(8, 50));
        tcm.addColumn(new TableColumn(9, 50));
        tcm.addColumn(new TableColumn(10, 50));

        if (settingAllowAlternativeSizes) {
            tcm.addColumn(new TableColumn(11, 80));
            tcm.addColumn(new TableColumn(12, 80));
        }
        return tcm;
    }

    /**
     * Loads the given list straight into the model, bypassing the selection-criteria path.
     */
    public void populate(ArrayList data) {
        tableModel.populate(data);
    }

    public Collection getCollection(SelectionCriteria sc) {
        return null;
    }

    public void deleteRecord(long spID) {
    }

    protected void configureTable() {
        table.setCellRenderer(10, new ABSColourIntegerCellRenderer());
    }
}
