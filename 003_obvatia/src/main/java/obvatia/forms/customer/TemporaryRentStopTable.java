/*
 * Table panel for temporary rent stops that are kept only in its table model: getCollection
 * returns null, deleteRecord does nothing, and deletion from the database is switched off. Add and
 * modify open an inner dialog whose form is JTemporaryRentStopDates, built on that same table
 * model.
 */
package obvatia.forms.customer;

import obvatia.models.customer.TemporaryRentStopTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TemporaryRentStopTable extends JABSTablePanel {
    /**
     * Holds both titles: the panel uses titleTemporaryRentStops and the dialog uses
     * titleTemporaryRentStop.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("TemporaryRentStop_Res");
    
    /**
     * constructor.
     */
    public TemporaryRentStopTable(Frame f) {
        super(true, 103);
        this.setTitle(res.getString("titleTemporaryRentStops"));
        // Database deletion is switched off, in line with the empty deleteRecord below.
        this.setDelFromDatabase(false);
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions)throws Exception{
       // Returning null means no rows are fetched from the server for this panel.
       return null;
    }
    
    @Override
    public void deleteRecord(long id) throws Exception{
    }

    /**
     * Answer a newly created data entry dialog, which is capable of doing add
     * and modify operations for this table's underlying object.
     *
     * @return A newly created JDataEntryDialog.
     * @throws Exception in case something went wrong while creating the
     *         PresentationObject instance.
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new TemporaryRentStopDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {  
        return new TemporaryRentStopTableModel();
    }

    /**
     * Method to configure table columns.
     *
     * @return The already configured column model.
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        // Eight columns, model indexes 0 to 7, each 75 wide.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(6, 75));
        tcm.addColumn(new TableColumn(7, 75));
        return tcm;
    }

    
    /**
     * Non-static so the dialog can read the enclosing panel's res for its title.
     */
    protected class TemporaryRentStopDialog extends JDataEntryDialog {
    
        public TemporaryRentStopDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, false);
            this.setTitleForm(res.getString("titleTemporaryRentStop"));
        }

        @Override
        public JABSPresentationObject createPresentationObject() {
            // The form receives the dialog's table model, which is the panel's tableModel passed
            // in by createDataEntryDialog.
            return new JTemporaryRentStopDates(getTableModel());
        }
    }
}
