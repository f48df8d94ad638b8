/*
 * Shows the customers attached to a QM contract element in a table that allows multiple selection,
 * and adds a Move button to the toolbar that opens a MoveQMDialog for the parent ContractQM. The
 * constructor registers the panel as its own selection listener, so each selection change calls
 * refreshButtons. The button and its action are created in getButtonsToolBarSpecial. actionDestroy
 * disposes any open move dialog and detaches the action before the superclass tears down the rest.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractChildGeneric;
import obvatia.bl.contract.ContractCustomerQM;
import obvatia.bl.contract.ContractQM;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ContractCustomerQMTable
        extends ContractCustomerGenericTable<AvailableContractCustomersForQM, ContractCustomerQM>
        implements ListSelectionListener
{
    private JABSButton btnMove;
    private MoveQMAction action;
    /**
     * Holds the move dialog currently open; each Move click replaces it, so at most one exists at
     * a time.
     */
    MoveQMDialog dialogMoveQM;

    @Override
    public boolean actionDestroy(boolean poolJPO){
        if( dialogMoveQM != null ) dialogMoveQM.dispose();
        if(btnMove != null && action != null)
        {
            // Detaches the listener only when the toolbar was actually built, since both fields
            // stay null until getButtonsToolBarSpecial runs.
            btnMove.removeActionListener(action);
        }
        return super.actionDestroy(poolJPO);
    }

    public ContractCustomerQMTable(JABSPresentationObjectGeneric parentPresentationObject) {
        super(parentPresentationObject);

        res = ABSResourceBundle.getBundle("ContractQM_Res");
        setTitle(res.getString("titleQM"));
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        table.getSelectionModel().addListSelectionListener(this);
    }

    protected void refreshButtons() {
        // Move is enabled only while some row is selected (selected row not negative) and the
        // access level is exactly 0; any other level keeps it disabled.
        btnMove.setEnabled(table.getSelectedRow()>=0 && getAccessLevel() == 0);
    }

    @Override
    protected ArrayList getButtonsToolBarSpecial()
    {
        // The constructor assigns res only after super returns, so the bundle is loaded here if
        // this method is reached first.
        if (res == null) { res = ABSResourceBundle.getBundle("ContractQM_Res"); }

        btnMove = new JABSButton(true);
        btnMove.setText(res.getString("btnMove_Text"));
        btnMove.setToolTipText(res.getString("btnMove_ToolTipText"));
        btnMove.setTABTraverseable(false);
        btnMove.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveStop.gif"));
        action = new MoveQMAction(this);
        btnMove.addActionListener(action);
        // Starts disabled until a selection event enables it through refreshButtons.
        btnMove.setEnabled(false);

        ArrayList listToolBar = super.getButtonsToolBarSpecial();
        // Move is appended after the superclass's special buttons.
        listToolBar.add(btnMove);

        return listToolBar;
    }

    @Override
    protected <U extends ContractChildGeneric<?,?>> AvailableContractCustomersForQM buildAvailableDialog(U po)
    {
        // po must be a ContractQM, otherwise the cast throws ClassCastException; its existing
        // contract customers are passed to the dialog.
        return new AvailableContractCustomersForQM(getAccessLevel(), this, po.getID(),
                po.getContractID(), ((ContractQM) po).getContractCustomers());
    }


    public class MoveQMAction extends AbstractAction
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ContractQM_Res");
        JABSTablePanel tablePanel;

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Any previous dialog is disposed before a new one is built, so repeated clicks do
                // not leave stray windows.
                if( dialogMoveQM != null )
                {
                    dialogMoveQM.dispose();
                    dialogMoveQM = null;
                }

                // The owning table panel is handed to the dialog, and the parent object must be a
                // ContractQM.
                dialogMoveQM = new MoveQMDialog(getParentFrame(), tablePanel, (ContractQM)getParentObject());
            }
            catch (Exception ex)
            {
                // Any failure while building the dialog is reported in an error dialog titled with
                // the bundle's Error text.
                ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
            }
        }

        public MoveQMAction(JABSTablePanel tablePanel)
        {
            this.tablePanel = tablePanel;
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        refreshButtons();
    }


}
