/*
 * Maintains AR transaction types in a grid, with a dialog for adding and editing. Rows are read
 * and deleted through the billing manager's generic calls. The panel listens to its own row
 * selection, so each selection change recomputes whether Delete is enabled. Once the superclass
 * save succeeds, the dialog's save reloads from the server each row flagged at index 11 and swaps
 * it into the model without firing events.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARTransactionType;
import obvatia.models.billing.ARTransactionTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ARTransactionTypeTable extends JABSTablePanel implements ListSelectionListener{
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ARTransactionType_Res");

    public ARTransactionTypeTable(Frame f)
    {
        super(true, 111);
        setTitle(res.getString("Account_Receivable1"));
        // Selection changes reach refreshButtons through valueChanged.
        table.getSelectionModel().addListSelectionListener(this);
        populate();
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {        
        return new ARTransactionTypeDialog(getAccessLevel(), tableModel);
    }

    @Override
    public void deleteRecord(long id) throws Exception
    {
        ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, ARTransactionType.class);
    }

    @Override
    protected IABSTableModel initTableModel()
    {
        return new ARTransactionTypeTableModel();
    }
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception
    {
        return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(conditions, ARTransactionType.class);
    }

    @Override
    protected TableColumnModel initTableColumnModel()
    {
        // Five columns with widths 100, 60, 90, 150 and 80; refreshButtons reads row values beyond
        // these, such as index 5.
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 60));
        tcm.addColumn(new TableColumn(2, 90));        
        tcm.addColumn(new TableColumn(3, 150));
        tcm.addColumn(new TableColumn(4, 80));

        return tcm;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {       
        refreshButtons();
    }

    public void refreshButtons() {

        // No selection, an unmapped row or a short row all return early, leaving Delete in
        // whatever state it already had.
        int selected = table.getSelectedRow();
        if (selected < 0) {
            return;
        }

        // The selected index is in view order, so it is mapped to a model index before row data is
        // fetched.
        int sel= table.convertViewRowToModelRow(selected);   
        
        if(sel < 0){
            return;
        }
                
        ArrayList art = (ArrayList) tableModel.getObjectAt(sel);        
        
        if (art == null || art.size() < 6) {
            return;
        }
                       

        // Access level 0 is treated as full access; any other level keeps Delete disabled.
        boolean fullAccess = (getAccessLevel() == 0);
        // column 5 tells whether the type already has transactions
        boolean allowDelete = (art.get(5)!=null && !(Boolean)art.get(5));
        boolean gridFilled = (tableModel.getRowCount()!=0);
        
        // For example, at level 0 with a row whose index 5 holds false, Delete is enabled; true or
        // null there disables it, as does an empty grid.
        btnDelete.setEnabled(fullAccess && gridFilled && allowDelete);
        
    }
    
    
    private class ARTransactionTypeDialog extends JDataEntryDialog {

         IABSTableModel myModel;
        public ARTransactionTypeDialog( int mode, IABSTableModel myModel) throws Exception {
            super(mode, myModel,true);
            this.myModel = myModel;
            setTitleForm(res.getString("Account_Receivable"));            
        }

        @Override
        protected  JABSPresentationObject createPresentationObject(){
            return new JARTransactionType();
        }

         
        @Override
        public  boolean actionSave() {

            boolean b = super.actionSave();

            // reload rows flagged as NSF fee so the model reflects the saved state
            if(b && myModel != null && myModel.getDataArray() != null) {
                // Each row with at least twelve values and true at index 11 is reloaded by the id
                // at index 0; ids of 0 or less are skipped.
                int size = myModel.getRowCount();
                int nsfFeeCol = 11;
                long idToUpdate = -1;                
                for(int row = 0;row < size;row++) {
                    ArrayList att= (ArrayList) myModel.getObjectAt(row);
                    if(att !=null && att.size() > nsfFeeCol) {
                        Boolean colVal = (Boolean) att.get(nsfFeeCol);
                        if(colVal != null && colVal) {

                            // Index 0 must hold a Long, as the cast requires.
                            idToUpdate = (Long) att.get(0);

                            if(idToUpdate > 0) {
                                ARTransactionType att2 = null;
                                try {
                                    att2 = (ARTransactionType) ProxyAppServer.getInstance().getBillingMgr().genericLoad(idToUpdate, ARTransactionType.class);
                                    if(att2 != null) {
                                        // The loaded object replaces the row in place, and no
                                        // table event is fired for it.
                                        myModel.updateObjectWithoutFire(row, att2);
                                    }
                                } catch (Exception ex) {
                                    // A failed reload is only logged, the loop moves on to the
                                    // next row, and the save result is still returned.
                                    ExceptionHandler.handleWithLogOnly(ex,"");
                                }
                            }
                        }
                    }
                }

            }
            return b;
         }
    }
}
