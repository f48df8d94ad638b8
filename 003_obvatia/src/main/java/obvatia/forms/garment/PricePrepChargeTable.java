/*
 * Sets up and shows the prep-charge variant of the price-table dialog on top of JABSPriceTable. It
 * supplies its own table model and a five-column layout, with a date editor on column 0, a numeric
 * editor and amount renderer on column 1, and a reason-code combo box with a matching renderer on
 * column 4. When shown, setVisible fills the rows through populate and sorts them once by reason
 * code and valid-from date. It then hands the visible state to the linked price field and clears
 * the change flag, so opening the dialog does not count as an edit.
 */
package obvatia.forms.garment;

import obvatia.models.garment.PricePrepChargeTableModel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.MyComboBoxCellEditor;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;

import java.awt.Component;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PricePrepChargeTable extends JABSPriceTable implements PropertyChangeListener
{
    public PricePrepChargeTable(JABSPresentationObjectGeneric parentDataEntryForm)
    {
        this(parentDataEntryForm, null);
    }


    public PricePrepChargeTable(JABSPresentationObjectGeneric parentDataEntryForm, JABSPriceField priceField)
    {
        super(parentDataEntryForm, priceField);
    }


    @Override
    protected void configureTable()
    {
        JABSDateField myDateEditorField = new JABSDateField();
        table.setCellEditor(0, new DateCellEditor(myDateEditorField));
        myRealTextEditor = RealCellEditor.createRealCellEditor(10, 5);
        table.setCellEditor(1, myRealTextEditor);
        acr = new AmountCellRenderer();
        table.setCellRenderer(1, acr);
        
        // Registers this object as a property-change listener on the inner table, which is why the
        // class implements PropertyChangeListener.
        table.addPropertyChangeListener(this);
        
        //add reason code combo box
        ReasonCodeComboBox editor = ReasonCodeComboBox.createComboBoxForGeneralPrepCharge(); 
        // Column 4 edits through a combo box restricted to general prep-charge reason codes, so
        // its cell values are ReasonCodeForCombo objects, which ReasonCodeRenderer relies on.
        table.setCellEditor(4, new MyComboBoxCellEditor(editor));
        table.setCompFocusWhenEditStop(table);
        table.setCellRenderer(4, new ReasonCodeRenderer());
    }


    /**
     * Shows a reason-code cell as code and description joined by " | "; for example, code R1 with
     * description Damaged renders as "R1 | Damaged". A null value is passed on as null, so the
     * cell shows empty. Any other non-null value type would fail the cast.
     */
    private class ReasonCodeRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int col)
        {
            ABSResourceBundle.getBundle("ReasonCode_Res");
            if (value != null)
                return super.getTableCellRendererComponent(table,
                        ((ReasonCodeComboBox.ReasonCodeForCombo)value).getCode() + " | " + ((ReasonCodeComboBox.ReasonCodeForCombo)value).getDescription(), isSelected, hasFocus, row,
                        col);
            return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, col);
        }
    }


    @Override
    protected IABSTableModel initTableModel()
    {
        return new PricePrepChargeTableModel();
    }
    
 
    @Override
    protected TableColumnModel initTableColumnModel()
    {
        // Model indices 0 to 4 must line up with the table model's columns and with the editor and
        // renderer indices used in configureTable; the second argument is each column's width.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));     //Valid From
        tcm.addColumn(new TableColumn(1, 100));     //Prep Charge
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 110));
        tcm.addColumn(new TableColumn(4, 200));     //Reason Code
        return tcm;
    }
    
        
    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        btnSaveAndExit.setEnabled(false);
        btnCancel.setVisible(false);
        btnExit.setVisible(true);
        // Rows are loaded before sorting, so the sort below applies to the freshly populated data.
        populate();
        
        // Sorting is switched on only for the single sort() call and switched off again right
        // after it, so the order is set once on opening.
        table.setSortingAllowed(true);
        //sort the prep charges based on reason code
        ((ABSTableSorter)table.getModel()).addSortingColumn(4, true, false);
        //sort the prep charges based on valid from
        ((ABSTableSorter)table.getModel()).addSortingColumn(0, false, true);
        table.sort();
        table.setSortingAllowed(false);
        if (priceField.getFrame() != null)
            priceField.getFrame().setVisible(visible);
        // The price field is disabled while the table is visible and enabled again when it is
        // hidden.
        priceField.setEnabled(!visible);
        // Reset after populate and sort so that loading the rows does not count as a user change.
        somethingChanged = false;
    }
}
