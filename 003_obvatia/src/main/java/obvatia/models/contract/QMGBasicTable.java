package obvatia.models.contract;

import obvatia.bl.contract.ContractProductQMGLimit;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Base table of the Quantity Management for Contract feature. It shows the
 * standard delivery lines of a contract product together with the maximum
 * quantity relevant for the Contract Quantity Management module:<br>
 * <ul>
 * <li>maximum circulation inventory
 * <li>maximum delivery quantity
 * <li>maximum billing quantity
 * </ul>
 * 
 * @see obvatia.bl.contract.ContractProductQMGLimit
 */
public abstract class QMGBasicTable extends JABSTablePanel implements ListSelectionListener { // NO_UCD

    protected ABSResourceBundle res = ABSResourceBundle.getBundle("ContractQM_Res");

    private JABSButton btnSetToMax;
    private SetToMaxAction action;
    
    /**
     * Constructor of the table. It configures the table and its selection
     * behaviour.
     */
    public QMGBasicTable(JABSPresentationObject parentDataEntryForm)
    {
        // Builds the table and registers this panel as its own selection listener, so the Set to
        // max button follows the selection.
        super(false, 96);
        setDelFromDatabase(false);
        
        setParentPresentationObject(parentDataEntryForm);
        setPreferredSize(new Dimension(600,500));
        
        // Several rows may be selected, but the button state depends only on whether at least one
        // row is selected.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        // Display order differs from model order: TOTAL (5) is shown before MAXIMUM (2).
        tcm.addColumn(new TableColumn(IQMGBasicColumns.CUSTOMER_NUMBER, 75));
        tcm.addColumn(new TableColumn(IQMGBasicColumns.CUSTOMER_NAME, 75));
        tcm.addColumn(new TableColumn(IQMGBasicColumns.TOTAL, 90));
        tcm.addColumn(new TableColumn(IQMGBasicColumns.MAXIMUM, 75));
        tcm.addColumn(new TableColumn(IQMGBasicColumns.DEP_NO, 75));
        tcm.addColumn(new TableColumn(IQMGBasicColumns.CP_NO, 90));

        return tcm;
    }
   
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {

        // Rows are not edited through a dialog.
        return null;

    }
    
    protected void refreshButtons() {
        // Needs a selected row and access level 0. This is called only after
        // getButtonsToolBarSpecial has created the button.
        btnSetToMax.setEnabled(table.getSelectedRow() >= 0 && getAccessLevel()==0);
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        refreshButtons();
    }    

    @Override
    public boolean actionDestroy(boolean poolJPO) {
        // Detaches the listener before pooling; either field may still be null if the toolbar was
        // never built.
        if(btnSetToMax != null && action != null) {
            btnSetToMax.removeActionListener(action);
        }
        return super.actionDestroy(poolJPO);
    }
    
    @Override
    public void deleteRecord(long id) throws Exception {
        
    }    

    /**
     * Creates the special toolbar button (Set to max).
     */
    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        // A guard, because this method may run during super construction before field initializers
        // have set res.
        if (res == null) {
            res = ABSResourceBundle.getBundle("ContractQM_Res");
        }

        btnSetToMax = new JABSButton(true);
        btnSetToMax.setText(res.getString("btnSetToMax_Text"));
        btnSetToMax.setToolTipText(res.getString("btnSetToMax_ToolTipText"));
        btnSetToMax.setTABTraverseable(false);
        btnSetToMax.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveStop.gif"));
        action = new SetToMaxAction(this);
        btnSetToMax.addActionListener(action);
        btnSetToMax.setEnabled(false);

        ArrayList listToolBar = new ArrayList();
        listToolBar.add(btnSetToMax);

        return listToolBar;
    }    
    
    private class SetToMaxAction extends AbstractAction {

        JABSTablePanel tablePanel;

        public SetToMaxAction(JABSTablePanel tablePanel) {
            this.tablePanel = tablePanel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
        }
    }
    
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // The parent object must be a ContractProductQMGLimit; otherwise the cast fails.
        ContractProductQMGLimit obj = (ContractProductQMGLimit) getParentObjectSimple();
        
        ArrayList<StandardDeliveryLine> data = null;

        try {
            // getTabNo picks the quantity type: 0 is delivery, 1 is circulating inventory and 2 is
            // billing.
            data = ProxyAppServer.getInstance().getContractMgr().
                    getAllStandardDeliveryLinesForContractProduct(obj.getContractProduct().getID(), getTabNo(), obj.getContractQM().getID());
            
            for(StandardDeliveryLine sdl: data) {
                // Every line gets the same maximum, taken from the parent limit.
                sdl.setMaximum(getMax(obj));
            }
            
        } catch (Exception ex) {
            // After an error, data stays null and the model receives null.
            ExceptionHandler.handle(ex);
        }
        
        getTableModel().setDataArray(data);
        return data;
    } 

    /**
     * Return the value for the max column depending on the parent component. 
     * @param obj The contract product limit giving the maximum value
     * @return Returns the maximum
     */
    abstract protected int getMax(ContractProductQMGLimit obj);

    /**
     * Return the tab no for the standard delivery query.
     * @return Returns the tab no
     */
    abstract protected int getTabNo();


}
