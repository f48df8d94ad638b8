/*
 * Table panel for temporary delivery stops whose rows live only in its table model: getCollection
 * returns null, deleteRecord does nothing, and deletion from the database is switched off. Add and
 * modify go through an inner dialog showing JTemporaryStopDates, which receives the two flags held
 * on this panel. Callers must set those flags before the dialog is created, because they are read
 * only at that moment.
 */
package obvatia.forms.customer;

import obvatia.models.customer.TemporaryDeliveryStopTableModel;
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

public class TemporaryDeliveryStopTable extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");
    /**
     * Passed to the entry form's setVisiblePickupWeek when a dialog is created; it is false until
     * the setter is called.
     */
    protected boolean isStraightExenExchange;
    /**
     * Passed to the entry form's setTempStopRentFor when a dialog is created; it is false until
     * the setter is called.
     */
    protected boolean hasBillingMethod3or1or2;
    
    /**
     * constructor.
     */
    public TemporaryDeliveryStopTable(Frame f) {
        super(true, 103);
        this.setTitle(res.getString("TemporaryDeliveryStops"));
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
        // The flags are read here, so changing them later affects only dialogs created afterwards.
        return new TemporaryDeliveryStopDialog(getAccessLevel(), tableModel,getStraightEvenExchange(),getHasBillingMethod3or1or2());
    }

    @Override
    protected IABSTableModel initTableModel() {  
        return new TemporaryDeliveryStopTableModel();
    }

    /**
     * Method to configure table columns.
     *
     * @return The already configured column model.
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(6, 75));
        tcm.addColumn(new TableColumn(7, 75));
        tcm.addColumn(new TableColumn(8, 75));
        tcm.addColumn(new TableColumn(9, 75));
        // Eleven columns in all: the first ten are 75 wide and the last is 150.
        tcm.addColumn(new TableColumn(10, 150));
        return tcm;
    }
    
    public void setStraightEvenExchange(boolean b){
        isStraightExenExchange = b;        
    }
    
    public boolean getStraightEvenExchange(){
        return isStraightExenExchange;
    }
    
    public void setHasBillingMethod3or1or2(boolean b){
        this.hasBillingMethod3or1or2 = b;
    }
    
    public boolean getHasBillingMethod3or1or2(){
        return this.hasBillingMethod3or1or2;
    }

    
    /**
     * Non-static so the dialog can use the enclosing panel's res bundle for its title.
     */
    protected class TemporaryDeliveryStopDialog extends JDataEntryDialog {
    
        public TemporaryDeliveryStopDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, false);
            this.setTitleForm(res.getString("TemporaryDeliveryStops"));
        }
        
        /**
         * Delegates to the two-argument constructor for the setup and title, then pushes both
         * flags into the presentation object when one exists; the cast holds because
         * createPresentationObject returns a JTemporaryStopDates.
         */
        public TemporaryDeliveryStopDialog(int accessLevel, IABSTableModel myModel, 
                        boolean straightExenExchange,
                        boolean hasBillingMethod3or1or2) throws Exception {
            this(accessLevel, myModel);
            if (absPresentationObject != null){
                ((JTemporaryStopDates)absPresentationObject).setVisiblePickupWeek(straightExenExchange);
                ((JTemporaryStopDates)absPresentationObject).setTempStopRentFor(hasBillingMethod3or1or2);
            }
        }

        @Override
        public JABSPresentationObject createPresentationObject() {
            // The form is built on the same table model the dialog was given.
            return new JTemporaryStopDates(getTableModel());
        }
    }
}
