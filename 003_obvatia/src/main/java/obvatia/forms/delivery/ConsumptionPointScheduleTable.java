/*
 * Shows the StockCountScheduleDist rows of a stock count schedule as a child sequence table. Rows
 * are not fetched here: getCollection returns null and actionRefreshGrid does nothing. Data
 * arrives only through populate(ArrayList), which hands the list to the child table model. The
 * data entry dialog is an AvailableStockCountScheduleConsumptionPoints window sized 1000 by 500.
 * Printing adds a customer row and a code row taken from the parent schedule.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.forms.POSequenceTable;
import obvatia.models.delivery.ConsumptionPointScheduleTableModel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ConsumptionPointScheduleTable extends POSequenceTable {
    private ABSResourceBundle res;
    private AvailableStockCountScheduleConsumptionPoints dialog;
    public boolean saveSomethingChanged = false;

    public ConsumptionPointScheduleTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, 69);
        res = ABSResourceBundle.getBundle("StockCountSchedule_Res");
        setTitle(res.getString("titleConsumptionPoints"));
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // Receives this table and its access level; each call builds a new dialog and overwrites
        // the stored field.
        dialog = new AvailableStockCountScheduleConsumptionPoints(this.getAccessLevel(), this);
        dialog.setSize(1000, 500);
        return dialog;
    }

    public void deleteRecord(long id) throws Exception {
    }

    protected IABSTableModel initTableModel() {
        return new ConsumptionPointScheduleTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 350));
        tcm.addColumn(new TableColumn(2, 70));
        tcm.addColumn(new TableColumn(3, 250));
        return tcm;
    }

    public Collection<StockCountScheduleDist> getCollection(SelectionCriteria conditions) throws Exception {
        return null;
    }

    public void actionRefreshGrid() {

    }

    public void populate(ArrayList<StockCountScheduleDist> data) {
        // The cast assumes the model made by initTableModel is an ABSPOChildTableModel.
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        poChildTM.populate(data);
    }

    /**
     * This is a collection of the rows that should be handled as headers when printing the table contents.
     *
     * @return ArrayList
     */
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // getParentObject must be a StockCountSchedule with a customer. The first header row holds
        // the label, the customer number as Long and the name. The second holds the code label,
        // the schedule code and an empty third cell.
        StockCountSchedule scs = (StockCountSchedule) getParentObject();

        header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text1"), Long.valueOf(scs.getCustomer().getNumber()),
                scs.getCustomer().getName()));
        header.add(new ABSPrintGridHeaderRow(res.getString("Code"), scs.getCode(), ""));

        return header;
    }

}
