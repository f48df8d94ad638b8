/*
 * Dialog wrapping a LockerDeliveryPointsTable for one customer; the constructor builds, packs,
 * centers and shows it. The parent form's mode and access level decide the table's access level,
 * both at construction and again on every window activation. Closing first asks the table to
 * release itself and then tells the parent, which must be a JBankLocker, to refresh its delivery
 * point combo box.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

public class LockerDeliveryPointsDialog extends ABSSimpleDialog
{
    private LockerDeliveryPointsTable lockerDeliveryPointsTable;
    private Customer customer;
    private JABSPresentationObject parentDataEntryForm;

    /**
     * Uses the main frame with no parent form and no customer, so the table starts empty and the
     * activation handler keeps access level 1.
     */
    public LockerDeliveryPointsDialog()
    {
        this(MainFrame.getInstance(), null, null);
    }    
    
    public LockerDeliveryPointsDialog(Frame frame, JABSPresentationObject parentDataEntryForm, Customer customer)
    {
        super(frame);
        this.parentDataEntryForm = parentDataEntryForm;
        this.customer = customer;
        try
        {
            jbInit();
            if (parentDataEntryForm != null)
            {
                // Mode 3 forces access level 1 on the table; any other mode copies the parent's
                // access level.
                if (parentDataEntryForm.getMode() == 3)
                {
                    lockerDeliveryPointsTable.setAccessLevel(1);
                }
                else
                {
                    lockerDeliveryPointsTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
                }
            }
                
        }
        catch (Exception e)
        {
            // Errors from jbInit are only printed, and the dialog is still packed and shown.
            e.printStackTrace();
        }
        pack();
        centerDialog();
        setVisible(true);
    }

    public void jbInit() throws Exception
    {
        super.jbInit();
        lockerDeliveryPointsTable = new LockerDeliveryPointsTable(parentDataEntryForm);
        lockerDeliveryPointsTable.setOneFaddingLabel();
        // The table gets the customer during setup, which triggers its first load through
        // setCustomer.
        lockerDeliveryPointsTable.setCustomer (customer);
        lockerDeliveryPointsTable.setPreferredSize(new Dimension(750, 400));
        setTitleDialog(lockerDeliveryPointsTable.getTitle());
        getContentPane().add(lockerDeliveryPointsTable, BorderLayout.CENTER);
    }

    public boolean actionsBeforeClosing()
    {
        // A false result from the table's actionDestroy returns false here and skips the parent
        // refresh.
        if (!lockerDeliveryPointsTable.actionDestroy())
            return false;
        if (parentDataEntryForm != null)
        {
            // Force the delivery point combo box to refresh itself
            ((JBankLocker)parentDataEntryForm).forceRefreshDeliveryPointComboBox();
        }
        return true;
    }
    
    protected void processWindowEvent(WindowEvent e)
    {
        if (e.getID() == WindowEvent.WINDOW_ACTIVATED)
        {
            // Re-applied on every activation, so a mode or access change made in the parent while
            // this dialog was inactive takes effect.
            if (parentDataEntryForm == null || parentDataEntryForm.getMode() == 3)
            {
                lockerDeliveryPointsTable.setAccessLevel(1);
                lockerDeliveryPointsTable.refreshToolbar();
            }
            else
            {
                lockerDeliveryPointsTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
                lockerDeliveryPointsTable.refreshToolbar();
                
                // Select the first row; the model may contain no rows, so check first
                if (e.getOppositeWindow() == null || e.getOppositeWindow() instanceof MainFrame)
                {
                    lockerDeliveryPointsTable.getTable().requestFocus();
                    if (lockerDeliveryPointsTable.getTable().getRowCount() > 0)
                    {
                        lockerDeliveryPointsTable.getTable().setRowSelectionInterval(0, 0);
                    }
                }  
            } 
        }
        super.processWindowEvent(e);
    }
}
