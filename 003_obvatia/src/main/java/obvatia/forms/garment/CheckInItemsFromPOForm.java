/*
 * Wraps a JCheckInItemsFromPO presentation in a data entry panel for checking in purchase order
 * items. The standard add, delete, modify and duplicate buttons are hidden and an exit button is
 * added. Cancelling, by that button or by Escape, asks the presentation to cancel. If it agrees,
 * the purchase order field is enabled again and any CheckInDialog passed in is hidden. A
 * three-button dialog warns about unconfirmed quantities.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSMultipleOptionsPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class CheckInItemsFromPOForm extends JDataEntryPanel {
    
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CheckInItemsFromPO_Res");
    protected JCheckInItemsFromPO presentation;
    protected JABSButton btnExit;
    protected PurchaseOrdersInProgressStatusControlTable.CheckInDialog checkInDialog;
    
    /**
     * Without a CheckInDialog, a successful cancel re-enables the purchase order field but closes
     * nothing.
     */
    public CheckInItemsFromPOForm(Frame f) {
        this(0, f, null);
    }
    

    public CheckInItemsFromPOForm(Frame f, PurchaseOrdersInProgressStatusControlTable.CheckInDialog checkInDialog) {
        this(0, f, checkInDialog);    
    }
    
    /**
     * Uses presentation right after super returns, so createPresentationObject must already have
     * set it. Both check-in tables allow editing only when accessType is 0, which is the value the
     * two shorter constructors pass.
     */
    public CheckInItemsFromPOForm(int accessType, Frame f, PurchaseOrdersInProgressStatusControlTable.CheckInDialog checkInDialog) {
        super(accessType, f, "", true);
        this.checkInDialog = checkInDialog;
        
        presentation.getCheckInItemsFromPOTable().getTable().setEditingAllowed(accessType == 0);
        presentation.getCheckInItemsFromInternalPOTable().getTable().setEditingAllowed(accessType == 0);
    }
    
    protected JABSPresentationObject createPresentationObject() {
        presentation = new JCheckInItemsFromPO();
        presentation.setParentPresentationObject(this);
        return presentation;
    }
    
    public void enableKeyFields() {
        presentation.enableKeyFields();
    }
    
    public void firstKeyFieldGetFocus() {
    }
    
    /**
     * Needs btnExit to have been created in getAdditionalButtons, since exit is disabled here
     * after the presentation's after-init actions run.
     */
    public void setFocusFields() {
        if(presentation != null) {
            presentation.actionsAfterInit();
            
            btnExit.setEnabled(false);
        
            if (titleLabel != null) {
                titleLabel.setText(res.getString("formTitle"));
            }
        }
    }
    
    public void firstModifiableFieldGetFocus(){
        
    }

    protected void jbInit() {
        super.jbInit();
        btnAdd.setVisible(false);
        btnDelete.setVisible(false);
        btnModify.setVisible(false);
        btnDuplicate.setVisible(false);
    }
    
    
    
    /**
     * Loads res when it is still null before any button text is read from it.
     */
    protected ArrayList getAdditionalButtons() {
        if (res == null) {
            res = ABSResourceBundle.getBundle("CheckInItemsFromPO_Res");
        }
        
        ArrayList listToolBar = new ArrayList();
        
        AbstractAction cancelAction = new AbstractAction ("cancel") {
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        };
        
        btnExit = new JABSCancelButton(true);
        btnExit.setTABTraverseable(false);
        // Escape anywhere in the focused window fires the 'cancel' action on key release (the true
        // argument), reaching the same actionCancel as a click.
        btnExit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnExit.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);

        btnExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        });
        btnExit.setText(res.getString("btnExit"));
        btnExit.setName("btnExit");
        listToolBar.add(btnExit);
        
        return listToolBar;
    }
    
    /**
     * When the presentation refuses to cancel, the field and dialog are left as they are.
     */
    public void actionCancel() {
        if (presentation.actionCancel()){
            presentation.srfPurchaseOrder.setEnabled(true);
            if (checkInDialog != null)
                checkInDialog.setVisible(false);
        }
    }

    protected void actionEnterPressed() {
    }
    
    /**
     * The options dialog gets its buttons in the order confirm check-in, cancel check-in, return
     * to check-in, and this method returns whatever showOptionsDialog reports.
     */
    protected int showMessageDialog() {
        JButton first = new JButton(res.getString("btnConfirmCheckIn"), ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        JButton second = new JButton(res.getString("btnCancelCheckIn"), ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
        JButton third = new JButton(res.getString("btnReturnToCheckIn"), ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/No.gif"));
        ArrayList<JButton> list = new ArrayList<JButton>(3);
        
        list.add(first);
        list.add(second);
        list.add(third);
        
        return new JABSMultipleOptionsPanel(getParentFrame(), this, res.getString("titleWarning"), res.getString("msgUnconfirmedQuantities"), null, list).showOptionsDialog();
    }
}
