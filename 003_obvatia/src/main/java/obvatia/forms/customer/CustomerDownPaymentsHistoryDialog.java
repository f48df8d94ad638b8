/*
 * Read-only dialog that lists a customer's down payment history in a
 * CustomerDownPaymentsHistoryTable. The constructor builds the layout, then hands the customer and
 * access level to the table and refreshes its grid before packing, centring and showing itself;
 * errors in that setup are shown in an error dialog and the dialog still opens. On activation the
 * table's access level follows the parent form when one is present and not in mode 3, and is 1
 * otherwise.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;

public class CustomerDownPaymentsHistoryDialog extends ABSSimpleDialog {
    
    private CustomerDownPaymentsHistoryTable downPaymentsHistoryTable;
    private JABSPresentationObject parentDataEntryForm;
    private Customer customer;

    
    /**
     * Opens with no customer and access level 0; the table then shows an empty list, since it only
     * queries for a customer with a positive ID.
     */
    public CustomerDownPaymentsHistoryDialog(Frame frame) {
        this(frame, null, 0);
    }
    
    public CustomerDownPaymentsHistoryDialog(Frame frame, Customer customer, int accessLevel) {
        super(frame);
        
        this.customer = customer;        
        try {
            jbInit();
            
            // Customer and access level are set only after jbInit has created the table, so the
            // refresh loads rows with both in place.
            downPaymentsHistoryTable.setParentObject(customer);
            downPaymentsHistoryTable.setAccessLevel(accessLevel);
            downPaymentsHistoryTable.actionRefreshGrid();
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, e.getMessage());
        }
        pack();
        centerDialog();
        setVisible(true);
    }

    /**
     * Component initialization
     */
    public void jbInit() throws Exception {
        super.jbInit();
        
        ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerDownPayment_Res");
        setTitleDialog(res.getString("titleCustomerDownPaymentsHistory"));
        
        // The table builds its own header with the customer field and the show-from date.
        downPaymentsHistoryTable = new CustomerDownPaymentsHistoryTable();
        downPaymentsHistoryTable.setPreferredSize(new Dimension(725, 400));
        
        JPanel panel2 = new JPanel(new BorderLayout());
        panel2.add(downPaymentsHistoryTable, BorderLayout.CENTER);

        getContentPane().add(panel2, BorderLayout.CENTER);
        
    }
    
    public boolean actionsBeforeClosing() {
        // Closes the table's data entry dialog and never blocks closing.
        downPaymentsHistoryTable.actionCloseDataEntryDialog();
        return true;
    }

    protected void processWindowEvent(WindowEvent e) {
        //If window is activated.
        if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
            //adjust the access level of the history table to the parent form
            if(parentDataEntryForm!=null && parentDataEntryForm.getMode()!=3) {
                downPaymentsHistoryTable.setAccessLevel(parentDataEntryForm.getAccessLevel());

                // Focus and first-row selection happen only when activation comes from no window
                // or the main frame.
                if (e.getOppositeWindow() == null || e.getOppositeWindow() instanceof MainFrame) {
                    downPaymentsHistoryTable.getTable().requestFocus();
                    if(downPaymentsHistoryTable.getTable().getRowCount()>0)
                        downPaymentsHistoryTable.getTable().setRowSelectionInterval(0, 0);
                }
            } else {
                downPaymentsHistoryTable.setAccessLevel(1);
            }
        }
        //call the default processWindowEvent.
        super.processWindowEvent(e);
    }
}
