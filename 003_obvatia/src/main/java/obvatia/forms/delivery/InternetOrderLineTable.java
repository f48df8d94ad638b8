/*
 * Shows the lines of an internet order in a grid and prints them under a header built from the
 * order. setInternetOrder must be called before printing, because getHeaderForPrint reads the
 * order's distribution point, its department and that department's customer. The rows come from an
 * InternetOrderLineTableModel. The column model picks which of that model's columns are visible
 * and how wide they are. The data-entry dialog is a JDataEntryDialog bound to the same table
 * model.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.InternetOrder;
import obvatia.models.delivery.InternetOrderLineTableModel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The false and 96 passed to the superclass constructor, and the resource bundle below, set up
 * this panel before the title and report title are read.
 */
public class InternetOrderLineTable extends JABSTablePanel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("InternetOrder_Res");
    private InternetOrder internetOrder;

    public InternetOrderLineTable() {
        super(false, 96);
        setTitle(res.getString("Products"));
        setReportTitle(res.getString("Stock_Count_Entry"));
        table.setSortingAllowed(false);
        table.setSortingAllowed(true);
    }

    /**
     * Only stores the order; nothing is reloaded here, so it just sets what the next print header
     * reads.
     */
    public void setInternetOrder(InternetOrder internetOrder) {
        this.internetOrder = internetOrder;
    }

    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // Throws NullPointerException if setInternetOrder was not called or was given null.
        DistributionPoint dip = internetOrder.getDistributionPoint();
        header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text1"), Long.valueOf(dip.getDepartment().getCustomer().getNumber()), dip.getDepartment().getCustomer().getName()));
        header.add(new ABSPrintGridHeaderRow(res.getString("lblDepartment_Text"), Long.valueOf(dip.getDepartment().getNumber()), dip.getDepartment().getDescription()));
        header.add(new ABSPrintGridHeaderRow(res.getString("lblDistributionPoint_Text"), Long.valueOf(dip.getDistributionPointNumber()), dip.getDescription()));
        // The date row has no number, only the order date in the application's default date
        // format.
        header.add(new ABSPrintGridHeaderRow(res.getString("lblDate_Text1"), ABSUtil.getDefaultDateFormat().format(internetOrder.getDate())));
        return header;
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return null;
    }

    public void deleteRecord(long id) throws Exception {
    }    
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog is given this panel's access level and the same tableModel instance, so it
        // works on the rows shown in the grid.
        return new InternetOrderLineDialog(this.getAccessLevel(), tableModel);
    }

    private class InternetOrderLineDialog extends JDataEntryDialog {

        public InternetOrderLineDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, false);
            setTitleForm("InternetOrderLine");
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return null;
        }
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new InternetOrderLineTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Model indices 3 and 5 are never added, so those model columns are not shown. The grid
        // has 10 visible columns, mostly 75 pixels wide.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 130));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(4, 94));
        tcm.addColumn(new TableColumn(6, 75));
        tcm.addColumn(new TableColumn(7, 75));
        tcm.addColumn(new TableColumn(8, 75));
        tcm.addColumn(new TableColumn(9, 75));
        tcm.addColumn(new TableColumn(10, 75));
        tcm.addColumn(new TableColumn(11, 75));
        return tcm;
    }
    
    @Override
    protected void configureTable() {
        // One editor instance is shared by columns 9 and 10.
        NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(4);
        table.setCellEditor(9, nce);
        table.setCellEditor(10, nce);
    }
}
