/*
 * An external field that shows a customer's locker main customer setting as text and edits it in a
 * modal dialog. The dialog has a three-option radio group and a customer search field, which is
 * enabled only for option 3. setValue loads a value and an optional customer, and a property
 * listener keeps selectedValue in step with the radio group. initialValue holds the value as it
 * was loaded. OK validates the choice, updates the displayed text, marks the parent presentation
 * as changed and closes. The cancel button first resets the controls from the parent's Customer.
 * The server is asked whether lockers are linked to a sub-customer, and while they are, option 3
 * cannot be left.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.forms.MainFrame;
import obvatia.models.customer.CustomerDetailsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class LockerMainCustomerField extends JABSExternalField{
    
    /**
     * The source of the Customer being edited, and the presentation that is flagged as changed
     * when OK succeeds.
     */
    private JABSPresentationObject parentPresentation;
    private ABSRBBtnGroup btnGroupLockerMainAccount;
    /**
     * A static field, reassigned by every constructor, so all instances share one bundle.
     */
    static ABSResourceBundle res;
    private JABSCustomerSearchField srfMainCustomer;
    private JPanel panel;
    private JABSSaveAndExitButton btnOk;
    private JABSCancelButton btnCancel;
    /**
     * The option that was loaded by setValue or by the cancel reset. It is compared with
     * selectedValue to detect that the user has left option 3.
     */
    private int initialValue;
    /**
     * The option currently chosen in the radio group, kept up to date by
     * LockerMainCustomerChangeListener.
     */
    private int selectedValue;
    
    public LockerMainCustomerField(JABSPresentationObject presentationObject) {
        super();
        this.parentPresentation = presentationObject;
        
        res = ABSResourceBundle.getBundle("Customer_Res"); 
        
        btnGroupLockerMainAccount = new CustomerDetailsTableModel.LockerMainCustomerRBBtnGroup().createABSRBBtnGroup();
        // Without this listener, selectedValue and the enabled state of the search field would not
        // follow radio clicks.
        btnGroupLockerMainAccount.addPropertyChangeListener(new LockerMainCustomerChangeListener());
        
        srfMainCustomer = new JABSCustomerSearchField();
        srfMainCustomer.setFilterForLockerMainCustomer(true);
        srfMainCustomer.setRememberLastCustomer(false);
        srfMainCustomer.setChangeBackgroundColorOnInactive(true);
        srfMainCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfMainCustomer.setChangeBackgroundColorOnInactive(true);
        
         btnOk = new JABSSaveAndExitButton(true);
        AbstractAction saveAction = new AbstractAction("save") {
            public void actionPerformed(ActionEvent e) {
                actionOk();
            }
        };
        // Releasing Enter anywhere in the focused window runs actionOk, the same as clicking OK.
        btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "save");
        btnOk.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                actionOk();
            }
        });

        btnCancel = new JABSCancelButton(true);
        AbstractAction cancelAction = new AbstractAction("cancel") {
            public void actionPerformed(ActionEvent e) {
                actionClose();
            }
        };
        // The cancel button is skipped by Tab traversal.
        btnCancel.setTABTraverseable(false);
        // Releasing Escape only closes the dialog. Unlike the button listener below, it does not
        // first reset the controls from the customer.
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
        btnCancel.addActionListener(new ActionListener() { 
           public void actionPerformed(ActionEvent ae) { 
               // Unconfirmed radio and search choices are discarded by reloading them from the
               // parent's Customer before the dialog closes.
               mapObjectToScreenInLockerMainCustomerField();
               actionClose(); 
           } 
        });
        
        ArrayList listToolBar = new ArrayList();
        listToolBar.add(btnOk);
        listToolBar.add(btnCancel);
        JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);
        
        panel = new JPanel(new BorderLayout());
        panel.add(toolBar, BorderLayout.NORTH);
        
        ABSGridBagPanel centerPanel = new ABSGridBagPanel();
        centerPanel.addComponent(btnGroupLockerMainAccount.getRBButton(1), 1, 1, 2, 1);
        centerPanel.addComponent(btnGroupLockerMainAccount.getRBButton(2), 2, 1, 2, 1);
        centerPanel.addComponent(btnGroupLockerMainAccount.getRBButton(3), 8, 1, 2, 1);
        centerPanel.addComponent(srfMainCustomer, 8, 3, 2, 1);
        
        panel.add(centerPanel, BorderLayout.CENTER);
    }
    
     public void openDialog() {
        // The dialog is built once, on the first open, and reused afterwards. It is centred on the
        // main frame.
        if (dialog == null) {
            dialog = new JDialog(parentPresentation.getParentFrame());
            ((JDialog) dialog).setModal(true);
            ((JDialog) dialog).getContentPane().setLayout(new BorderLayout());
            ((JDialog) dialog).getContentPane().add(panel, BorderLayout.CENTER);
            ((JDialog) dialog).pack();
            ((JDialog) dialog).setLocation(MainFrame.getCenterPoint(dialog, MainFrame.getInstance()));
            ((JDialog) dialog).setTitle(res.getString("titleLockerMain"));
        }
        
        super.openDialog();
    }
     
    public void actionOk(){
        // When validation fails, the method returns early and the dialog stays open.
        if(!validateSelection())
            return;
        
        actionLockerMainCustomerSelected();
        
        // Flags the parent presentation as changed so that the new choice counts as an edit.
        parentPresentation.setSomethingChanged(true);
        actionClose();
    }

   
    public void actionClose(){
        super.closeDialog();
    }
    
    public boolean validateSelection(){
        // With option 3 chosen, the search field is asked to select its entered item first, so the
        // null check below sees that selection.
        if(selectedValue == 3)
            srfMainCustomer.selectEnteredItem();
        
        // Moving away from option 3 is refused while lockers are linked to a sub-customer of this
        // customer. A server error also refuses the change, after the exception is handled.
        if(initialValue == 3 && initialValue != selectedValue){
            Customer c = (Customer) parentPresentation.getObject();
            try{
                boolean areLinkedLockers = ProxyAppServer.getInstance().getCustomerMgr().areLockersLinkedToSubCustomer(c.getID());
                if(areLinkedLockers){
                    JOptionPane.showMessageDialog(this, res.getString("errorDisconectMainCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            } catch(Exception e){
                ExceptionHandler.handle(e);
                return false;
            }
        }
        
        // Option 3 needs an actual customer. Without one, a warning is shown and the dialog stays
        // open.
        if(selectedValue == 3 &&  srfMainCustomer.getSelectedCustomer() == null) {
            JOptionPane.showMessageDialog(this, res.getString("error.missingMainCustomer"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
    
    /**
     * The displayed text is chosen in this order: the search field's text if it holds a customer,
     * otherwise the label for option 2, otherwise the label for option 1. Option 3 without a
     * customer leaves the text unchanged.
     */
    private void actionLockerMainCustomerSelected(){
        if(srfMainCustomer.getPersistentObject() != null)
            setText(srfMainCustomer.getText());
        else if(btnGroupLockerMainAccount.getSelectedValue() == 2)
            setText(res.getString("rbLockerMainCust"));
        else if(btnGroupLockerMainAccount.getSelectedValue() == 1)
            setText(res.getString("rbLockerNotApplicable"));
    }
    
    public void setText(String text){
        super.setText(text);
        // Uses the inactive colour when the search field reports an inactive background and this
        // field is enabled. Otherwise it uses a lighter shade of the look-and-feel
        // ScrollBar.foreground colour.
        if(srfMainCustomer.isShowInactiveBackgroungColor() && this.isEnabled())
            setBackground(ABSSettings.COLOR_INACTIVE);
        else
            setBackground(ABSSettings.getLighterColor(UIManager.getColor("ScrollBar.foreground")));
    }
    
    
    /**
     * Resets both the tracked values and the controls from the parent's Customer. The search field
     * is enabled only when the stored type is 3.
     */
    private void mapObjectToScreenInLockerMainCustomerField(){
        Customer c = (Customer) parentPresentation.getObject();
        
        btnGroupLockerMainAccount.setSelectedValue(c.getMainCustomerType());
        srfMainCustomer.setPersistentObject(c.getSortCustomer());
        
        initialValue = c.getMainCustomerType();
        selectedValue = c.getMainCustomerType();
        
        if(selectedValue == 3)
            srfMainCustomer.setEnabled(true);
        else 
            srfMainCustomer.setEnabled(false);
    }
    
    
    /**
     * The value is tracked live by the listener, so it reflects the radio choice even before OK is
     * pressed.
     */
    public int getValue(){
        return selectedValue;
    }
    
    
    public void setValue(int value){
        // Loads a value with no customer, which clears the search field.
        setValue(value, null);
    }

    /**
     * Returns selected "Another Customer" instance of Customer
     *
     *  @return Customer or null
     */
    public Customer getMainLockerCustomer() {
        // Any customer left in the search field is ignored unless option 3 is chosen.
        if( selectedValue != 3)
            return null;
        
        return (Customer) srfMainCustomer.getPersistentObject();
    }
    
    /**
     * Sets initialValue and selectedValue together, so a value set here counts as unchanged. For
     * example, setValue(3, c) on a customer with linked lockers disables both the search field and
     * option 3, which leaves the user unable to change the selection. If the server check fails,
     * areLinkedLockers stays false and option 3 stays enabled. The displayed text is refreshed at
     * the end.
     */
    public void setValue(int value, Customer selectedCust){
        initialValue = value;
        selectedValue = value;
        btnGroupLockerMainAccount.setSelectedValue(value);
        srfMainCustomer.setPersistentObject(selectedCust);
        
        if(selectedValue == 3){
            boolean areLinkedLockers = false;
            try{
                Customer c = (Customer) parentPresentation.getObject();
                areLinkedLockers = ProxyAppServer.getInstance().getCustomerMgr().areLockersLinkedToSubCustomer(c.getID());
            } catch(Exception e){
                ExceptionHandler.handle(e);
            }
            if(areLinkedLockers){
                srfMainCustomer.setEnabled(false);
                btnGroupLockerMainAccount.setOptionEnabled(3, false);
            }
            else
                btnGroupLockerMainAccount.setOptionEnabled(3, true);
        }
        else
            btnGroupLockerMainAccount.setOptionEnabled(3, true);
        
        actionLockerMainCustomerSelected();
    }
    
    /**
     * A positive ID adds a Customer_id condition to the search field's criteria. Zero or a
     * negative ID sets the criteria to null.
     */
    public void setParentCustomerId(long customerId) {
        SelectionCriteria sc = null;
        if(customerId > 0) {
            sc = new SelectionCriteria();
            sc.addCondition("Customer_id", 2, Long.valueOf(customerId), 9);
        }
        srfMainCustomer.setAdditionalSelectionCriteria(sc);
    }
    
    /**
     * Events from other sources, and values other than 1 to 3, are ignored. Options 1 and 2 clear
     * and disable the search field. Option 3 enables it without clearing it, so a customer chosen
     * earlier is kept.
     */
    private class LockerMainCustomerChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == btnGroupLockerMainAccount) {
                switch (btnGroupLockerMainAccount.getSelectedValue()) {
                    case 1:
                        srfMainCustomer.setPersistentObject(null);
                        srfMainCustomer.setEnabled(false);
                        selectedValue = 1;
                        break;
                    case 2:
                        srfMainCustomer.setPersistentObject(null);
                        srfMainCustomer.setEnabled(false);
                        selectedValue = 2;
                        break;
                    case 3:
                        srfMainCustomer.setEnabled(true);
                        selectedValue = 3;
                        break;
                }
            }
        }
    }
    
}
