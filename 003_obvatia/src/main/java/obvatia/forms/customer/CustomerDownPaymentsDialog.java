/*
 * Dialog that shows a customer's down payments in a CustomerDownPaymentsTable and hands the edited
 * list back to the parent customer form. The constructor builds the layout, sets the table's
 * access level from the parent form and, in modes 1 and 4, replaces the table contents with the
 * list passed in, then packs, centres and shows itself. On activation the access level is
 * re-synced with the parent; on closing and on closed the table's data array is written back
 * through setCustomerDownPayments and focus returns to the customer name field.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CustomerDownPaymentsDialog extends ABSSimpleDialog {
    
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private Customer customer;

    private CustomerDownPaymentsTable downPaymentsTable;
    private JABSPresentationObject parentDataEntryForm;
    /**
     * Passed in by the parent form; replaced by the table's data array when the window closes.
     */
    private ArrayList downPayments;
    
    /**
     * With no parent form the access-level setup is skipped, and with no customer the customer
     * field is blank.
     */
    public CustomerDownPaymentsDialog() {
        this(MainFrame.getInstance(), null, null, null );
    }
    
    public CustomerDownPaymentsDialog(Frame frame, JABSPresentationObject parentDataEntryForm, ArrayList downPayments, Customer customer) {
        super(frame);
        
        this.parentDataEntryForm = parentDataEntryForm;
        this.downPayments = downPayments;
        this.customer = customer;
        
        try {
            jbInit();
            
            if(parentDataEntryForm!=null) {
                // Mode 3 makes the table read-only (access level 1); otherwise it follows the
                // parent form, and in modes 1 and 4 the passed list replaces the rows populate
                // loaded in jbInit.
                if(parentDataEntryForm.getMode() == 3) 
                    downPaymentsTable.setAccessLevel(1);
                else {
                    downPaymentsTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
                    if(parentDataEntryForm.getMode() == 1 || parentDataEntryForm.getMode() == 4)
                        downPaymentsTable.getTableModel().setDataArray(downPayments);
                }
            }
        } catch (Exception e) {
            // Initialization errors are printed, and the dialog is not shown.
            e.printStackTrace();
            return;
        }
        // The dialog is shown inside the constructor, so every field must be set before this
        // point.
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
        setTitleDialog(res.getString("titleCustomerDownPayments"));
        
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblCustomer.setLabelFor(txtCustomer);
        // Shows number and name for a given customer, or an empty field when none is given.
        if(customer!=null)
            txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
        else
            txtCustomer.setText("");

        // The table is filled here; the constructor may then overwrite its rows with the passed
        // list.
        downPaymentsTable = new CustomerDownPaymentsTable(parentDataEntryForm);
        downPaymentsTable.populate();
        downPaymentsTable.setPreferredSize(new Dimension(600, 400));
        
        ABSGridBagPanel northPanel = new ABSGridBagPanel();
        northPanel.addComponent(lblCustomer, 1, 1);                
        northPanel.addComponent(txtCustomer, 1, 2);                

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(northPanel,BorderLayout.WEST);

        JPanel panel2 = new JPanel(new BorderLayout());
        panel2.add(panel,BorderLayout.NORTH);
        panel2.add(downPaymentsTable, BorderLayout.CENTER);

        getContentPane().add(panel2, BorderLayout.CENTER);
        
    }
    
    /**
     * A false result from the table's actionDestroy is returned at once and its data entry dialog
     * is not closed; otherwise that dialog is closed and true is returned.
     */
    public boolean actionsBeforeClosing() {
        if(!downPaymentsTable.actionDestroy()) 
            return false;
        
        downPaymentsTable.actionCloseDataEntryDialog();
        return true;
    }

    public void actionDestroy() {
        // The dialog is torn down before the table.
        super.actionDestroy();
        downPaymentsTable.actionDestroy();
    }
    
    
    protected void processWindowEvent(WindowEvent e) {
        //If window is activated.
        if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
            //adjust the access level of the down payments table to the parent form
            if(parentDataEntryForm!=null && parentDataEntryForm.getMode()!=3) {
                downPaymentsTable.setAccessLevel(parentDataEntryForm.getAccessLevel());

                // Focus and first-row selection happen only when activation comes from no window
                // or the main frame; otherwise the current selection is left as it is.
                if (e.getOppositeWindow() == null || e.getOppositeWindow() instanceof MainFrame) {
                    downPaymentsTable.getTable().requestFocus();
                    if(downPaymentsTable.getTable().getRowCount()>0)
                        downPaymentsTable.getTable().setRowSelectionInterval(0, 0);
                }
            } else {
                downPaymentsTable.setAccessLevel(1);
            }
        }
        //If window is closing.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // The table's rows become the dialog's list and go to the parent, which must be a
            // JCustomer or the cast throws.
            downPayments = downPaymentsTable.getTableModel().getDataArray();
            
            if(parentDataEntryForm!=null) {
              ((JCustomer)parentDataEntryForm).setCustomerDownPayments(downPayments);
              ((JCustomer)parentDataEntryForm).restoreFocusOnCustomerName();
            }
        }

        //If window is closed.
        if (e.getID() == WindowEvent.WINDOW_CLOSED) {
            // Repeated on WINDOW_CLOSED so the list also reaches the parent when the dialog is
            // disposed without a closing event.
            downPayments = downPaymentsTable.getTableModel().getDataArray();
                
            if(parentDataEntryForm!=null) {
              ((JCustomer)parentDataEntryForm).setCustomerDownPayments(downPayments);
              ((JCustomer)parentDataEntryForm).restoreFocusOnCustomerName();
            }
        }
        //call the default processWindowEvent.
        super.processWindowEvent(e);
    }
}
