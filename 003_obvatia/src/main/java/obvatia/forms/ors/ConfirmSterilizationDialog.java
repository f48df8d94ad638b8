/*
 * Shows a modal Swing dialog for one sterilization run, where the user confirms the run, approves
 * it, completes it or rejects it. The constructor builds the form in initialize, fills the fields
 * and sets which buttons are enabled in fillValues, and then blocks while the dialog is open. Each
 * button handler checks that an employee (and, for the rejection buttons, a reason code) is
 * chosen. It then calls the server managers, sets the new status code on the shared
 * sterilizationRun object, and runs fillValues again so the buttons follow the new status. Module
 * flags and settings are read once in initialize and steer the later choices.
 */
package obvatia.forms.ors;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.plant.Employee;
import obvatia.forms.plant.JABSEmployeeSearchDialog;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.forms.scan.RegisterTreatmentScanDialog;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.models.ors.CompleteChargeConfirmDialog;
import obvatia.models.ors.SterilizeDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JScanButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ConfirmSterilizationDialog extends JDialog {    
    /**
     * Every label and message comes from this bundle. As a field initializer it runs before the
     * constructor body, so initialize can already use it.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res");
    /**
     * One margin shared by all the large buttons, so they keep the same size.
     */
    private static final Insets BTN_MARGIN = new Insets(20, 20, 20, 20);
    private ABSGridBagPanel mainPanel;
    private JButton btnCancel;
    private JScanButton btnSterilized;
    private JScanButton btnApproveCharge;
    private JScanButton btnChargeComplete;
    private JScanButton btnCancelPacks;
    private JScanButton btnUnloadCarts;
    private JScanButton btnResterilize;
    private JScanButton btnReject;
    private JABSFaddingLabel titleChargeDetails;
    private JABSFaddingLabel titleReleaseCharge;
    private JABSFaddingLabel titleConfirmation;
    private JABSFaddingLabel titleRejection;
    private JLabel lblCharge;
    private JLabel lblStatus;
    private JLabel lblChargeType;
    private JLabel lblSterilizer;
    private JLabel lblSterilizationProcess;
    private JLabel lblStartTimeCooldown;
    private JLabel lblEndTimeCooldown;
    private JLabel lblRejectReason;
    private JABSRedisplayField txtCharge;
    private JABSRedisplayField txtStatus;
    private JABSRedisplayField txtSterilizer;
    private JABSRedisplayField txtSterilizationProcess;
    private JABSRedisplayField txtStartTimeCoolDown;
    private JABSRedisplayField txtEndTimeCooldown;
    private ABSRBBtnGroup rbORCleanroom;
    private JABSComboBox cmbRejectReasonCode;
    /**
     * The same object the caller passed in. The action handlers change its status in place, so
     * after the dialog closes the caller's reference holds the last status set here.
     */
    private SterilizationRun sterilizationRun; 
    /**
     * Employee profile of the logged-in user. It may be null; fillValues uses it to prefill the
     * employee field.
     */
    private Employee systemEmployee;
    private JLabel lblEmployee;
    private JABSEmployeeSearchField srfEmployee;
    /**
     * Read once from the SECRETEMPLOYEENUMBER setting. When true, the chosen employee's number is
     * also stored as the saved secret value of the field's text editor.
     */
    private boolean allowSecretEmplyeeNumber;
    /**
     * Stays false if the module lookup in initialize throws.
     */
    private boolean hasTreatmentBatch;
    /**
     * Stays false if the module lookup in initialize throws; when true, approving needs a sterile
     * deposit location.
     */
    private boolean hasORSDeposit;
    
    /**
     * The order matters: initialize creates the components that fillValues writes into, and pack
     * sizes the window from them. setVisible(true) on a modal dialog blocks, so the constructor
     * only returns after the dialog has been disposed.
     */
    public ConfirmSterilizationDialog(SterilizationRun sterilizationRun) {        
        setTitle(res.getString("titleConfirmSterilization"));
        this.sterilizationRun = sterilizationRun;        
        initialize();
        fillValues();
        pack();
        this.setLocationRelativeTo(null);
        // Modality must be set before setVisible; otherwise showing the dialog would not block.
        this.setModal(true);
        this.setVisible(true); 
    }
    
    /**
     * Reads the module flags and settings, then lays out the form top to bottom on a grid panel:
     * the cancel button, the read-only run details, the employee field, the confirmation buttons,
     * the rejection buttons and the reason-code combo.
     */
    protected void initialize() {
        try{
            // A failure here is shown through ExceptionHandler.handle, and hasTreatmentBatch then
            // keeps its default of false.
            hasTreatmentBatch = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TREATMENTBATCH");                        
        } catch(Exception e) {
           ExceptionHandler.handle(e);
        }  
        try{
            hasORSDeposit = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ORSDEPOSIT");
        }catch(Exception ex){
            // Unlike the treatment batch lookup above, a failure here is only logged, and
            // hasORSDeposit stays false.
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        allowSecretEmplyeeNumber = ProxyAppServer.getInstance().getBooleanSettingValue("SECRETEMPLOYEENUMBER");
        
        systemEmployee = ProxyAppServer.getInstance().getSysUserProfile().getEmployee();
        this.setLayout(new BorderLayout());
        ImageIcon iconlogo = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/abslogo.png");
        setIconImage(iconlogo.getImage());
        mainPanel = new ABSGridBagPanel();
        this.add(mainPanel);
        // Row counter for the grid. Each section places its components at the current row and then
        // advances it, so the sections stack in code order.
        int row = 1;
        btnCancel = new JButton(res.getString("btnCancel"));
        btnCancel.setForeground(ABSStyleProperties.NEW_RED_COLOR);
        btnCancel.setMargin(BTN_MARGIN);
        btnCancel.setFont(ABSScanSettings.BUTTON_FONT);                
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {                
                ConfirmSterilizationDialog.this.dispose();
            }
        });           
        mainPanel.addComponent(btnCancel, row, 1);
        row++;
        // Charge Details -> group
        titleChargeDetails = new JABSFaddingLabel();
        titleChargeDetails.setText(res.getString("titleChargeDetails"));
        mainPanel.addFilledComponent(titleChargeDetails, row, 1, 4, 1, 2);
        row++;
        // lblCharge
        lblCharge = new JLabel(res.getString("lblCharge"));
        mainPanel.addComponent(lblCharge, row, 1);
        // txtCharge
        txtCharge = new JABSRedisplayField();
        txtCharge.setPreferredSize(ABSGridBagPanel.LONG_FIELD);        
        mainPanel.addComponent(txtCharge, row, 2, 2, 1);
        row++;
        // lblStatus
        lblStatus = new JLabel(res.getString("lblStatus"));
        mainPanel.addComponent(lblStatus, row, 1);
        // txtStatus
        txtStatus = new JABSRedisplayField();
        txtStatus.setPreferredSize(ABSGridBagPanel.LONG_FIELD);        
        mainPanel.addComponent(txtStatus, row, 2,  2, 1);
        row++;
        // lblChargeType
        lblChargeType = new JLabel(res.getString("lblChargeType")); 
        // The group holds two radio buttons. Index 0 carries value 0 and index 1 carries value 1,
        // and fillValues selects a button by using the run's charge type as the index.
        rbORCleanroom = new ChargeTypeBtnGroup().createABSRBBtnGroup();
        mainPanel.addComponent(lblChargeType, row, 1);
        // rbORCleanroom
        mainPanel.addComponent(rbORCleanroom.getRBButton(0), row, 2);
        mainPanel.addComponent(rbORCleanroom.getRBButton(1), row, 3);
        rbORCleanroom.getRBButton(0).setEnabled(false);
        rbORCleanroom.getRBButton(1).setEnabled(false);
        row++;
        // lblSterilizer
        lblSterilizer = new JLabel(res.getString("lblSterilizer"));
        mainPanel.addComponent(lblSterilizer, row, 1);
        // txtSterilizer
        txtSterilizer = new JABSRedisplayField();
        txtSterilizer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);        
        mainPanel.addFilledComponent(txtSterilizer, row, 2, 3, 1, 2);
        row++;
        // lblSterilizationProcess
        lblSterilizationProcess = new JLabel(res.getString("lblSterilizationProcess"));
        mainPanel.addComponent(lblSterilizationProcess, row, 1);
        // txtSterilizationProcess
        txtSterilizationProcess = new JABSRedisplayField();
        txtSterilizationProcess.setPreferredSize(ABSGridBagPanel.LONG_FIELD);        
        mainPanel.addFilledComponent(txtSterilizationProcess, row, 2, 3, 1, 2);
        row++;
        // lblStartTimeCooldown
        lblStartTimeCooldown = new JLabel(res.getString("lblStartTimeCooldown"));
        mainPanel.addComponent(lblStartTimeCooldown, row, 1);
        // txtStartTimeCooldown
        txtStartTimeCoolDown = new JABSRedisplayField();
        txtStartTimeCoolDown.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);       
        mainPanel.addComponent(txtStartTimeCoolDown, row, 2);
        // lblEndTimeCooldown
        lblEndTimeCooldown = new JLabel(res.getString("lblStartTimeCooldown"));
        mainPanel.addComponent(lblEndTimeCooldown, row, 3);
        // txtEndTimeCooldown
        txtEndTimeCooldown = new JABSRedisplayField();
        txtEndTimeCooldown.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);       
        mainPanel.addComponent(txtEndTimeCooldown, row, 4);
        row++;
        // Employee
        lblEmployee = new JLabel(res.getString("lblEmployee")); 
        // Starts with an empty list. Each time the field creates its search dialog it first
        // disables itself, then returns a JABSEmployeeSearchDialog tied to this field.
        srfEmployee = new JABSEmployeeSearchField(new ArrayList())  {                        	     
            @Override
            public JABSSearchDialog createDialog() {
                setEnabled(false);
                return new JABSEmployeeSearchDialog(this, null, null);
            }    
        };
        srfEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblEmployee.setLabelFor(this.srfEmployee);
        // The field is marked as required, set to offer only active employees of the current
        // plant, and allows an asterisk only when secret employee numbers are on.
        srfEmployee.setNotNull(true);
        srfEmployee.setFilterForCurrentPlantOnly(true);
        srfEmployee.setFilterForActiveOnly(true);
        if(allowSecretEmplyeeNumber){
            srfEmployee.setAllowAsterix(true);
        }else{
            srfEmployee.setAllowAsterix(false);
        }
        // When the field itself reports a new selectedItem and secret numbers are on, the chosen
        // employee's number is copied into the editor as its saved secret value. The cast expects
        // the field to hold an Employee when the event fires.
        srfEmployee.addPropertyChangeListener(new PropertyChangeListener() { 
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
             if(evt.getPropertyName().equalsIgnoreCase("selectedItem")){
                 if (evt.getSource() == srfEmployee){
                     if(allowSecretEmplyeeNumber){
                         ((JABSStringTextField)srfEmployee.getEditor().getEditorComponent()).setSavedSecretValue(String.valueOf(((Employee)srfEmployee.getPersistentObject()).getEmployeeNumber()));
                     }  
                 }
            }
        }});
        mainPanel.addComponent(lblEmployee, row, 1);
        // The post-increment places the employee field on the current row and then moves to the
        // next one, the same as a separate row++.
        mainPanel.addFilledComponent(srfEmployee, row++, 2, 3,1, 2);
        // Release Charge
        titleReleaseCharge = new JABSFaddingLabel();
        titleReleaseCharge.setText(res.getString("titleReleaseCharge"));
        mainPanel.addFilledComponent(titleReleaseCharge, row, 1, 4, 1, 2);
        row++;
        // Confirmation
        titleConfirmation = new JABSFaddingLabel();
        titleConfirmation.setText(res.getString("titleConfirmation"));
        mainPanel.addFilledComponent(titleConfirmation, row, 1, 4, 1, 2);
        row++;
        // The three confirmation buttons sit left-aligned in one FlowLayout panel, which takes a
        // single grid row.
        JPanel confirmationPanel = new JPanel(new java.awt.FlowLayout(FlowLayout.LEFT));
        // Sterilized
        btnSterilized = new JScanButton(KeyEvent.VK_F3, res.getString("btnSterilized"), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionSterilized();                
            }
        });
        btnSterilized.setForeground(ABSStyleProperties.NEW_GREEN_COLOR);
        btnSterilized.setMargin(BTN_MARGIN);
        btnSterilized.setFont(ABSScanSettings.BUTTON_FONT);
        // Removing the icon leaves only the colored text on the button.
        btnSterilized.setIcon(null);
        confirmationPanel.add(btnSterilized);
        // Approve Charge
        btnApproveCharge = new JScanButton(KeyEvent.VK_F6, res.getString("btnApproveCharge"), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionApproveCharge();                
            }
        });
        btnApproveCharge.setIcon(null);
        btnApproveCharge.setForeground(ABSStyleProperties.NEW_GREEN_COLOR);
        btnApproveCharge.setMargin(BTN_MARGIN);
        btnApproveCharge.setFont(ABSScanSettings.BUTTON_FONT);
        confirmationPanel.add(btnApproveCharge);
        // Charge Complete
        btnChargeComplete = new JScanButton(KeyEvent.VK_F10, res.getString("btnChargeComplete"), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionChargeComplete();                
            }
        });
        btnChargeComplete.setIcon(null);
        btnChargeComplete.setForeground(ABSStyleProperties.NEW_GREEN_COLOR);
        btnChargeComplete.setMargin(BTN_MARGIN);
        btnChargeComplete.setFont(ABSScanSettings.BUTTON_FONT);
        confirmationPanel.add(btnChargeComplete);
        mainPanel.addFilledComponent(confirmationPanel, row, 1, 4, 1, 2);
        row++;
        // Rejection
        titleRejection = new JABSFaddingLabel();
        titleRejection.setText(res.getString("titleRejection"));
        mainPanel.addFilledComponent(titleRejection, row, 1, 4, 1, 2);
        row++;
        JPanel rejectionPanel = new JPanel(new java.awt.FlowLayout(FlowLayout.LEFT));
        // Cancel Packs
        btnCancelPacks = new JScanButton(KeyEvent.VK_F9, res.getString("btnCancelPacks"), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionCancelPacks();                
            }
        });
        btnCancelPacks.setIcon(null);
        btnCancelPacks.setForeground(ABSStyleProperties.NEW_RED_COLOR);
        btnCancelPacks.setMargin(BTN_MARGIN);
        btnCancelPacks.setFont(ABSScanSettings.BUTTON_FONT);
        // Unload Carts
        btnUnloadCarts = new JScanButton(KeyEvent.VK_F8, res.getString("btnUnloadCarts"), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionUnloadCarts();                
            }
        });
        btnUnloadCarts.setIcon(null);
        btnUnloadCarts.setForeground(ABSStyleProperties.NEW_RED_COLOR);
        btnUnloadCarts.setMargin(BTN_MARGIN);
        btnUnloadCarts.setFont(ABSScanSettings.BUTTON_FONT);
        // Resterilize
        btnResterilize = new JScanButton(KeyEvent.VK_F7, res.getString("btnResterilize"), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionResterilize();                
            }
        });
        btnResterilize.setIcon(null);
        btnResterilize.setForeground(ABSStyleProperties.NEW_RED_COLOR);
        btnResterilize.setMargin(BTN_MARGIN);
        btnResterilize.setFont(ABSScanSettings.BUTTON_FONT);
        // Reject
        btnReject = new JScanButton(KeyEvent.VK_F2, res.getString("btnReject"), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionReject();                
            }
        });
        btnReject.setIcon(null);
        btnReject.setForeground(ABSStyleProperties.NEW_RED_COLOR);
        btnReject.setMargin(BTN_MARGIN);
        btnReject.setFont(ABSScanSettings.BUTTON_FONT);
        rejectionPanel.add(btnCancelPacks);
        rejectionPanel.add(btnUnloadCarts);
        rejectionPanel.add(btnResterilize);
        rejectionPanel.add(btnReject);
        mainPanel.addFilledComponent(rejectionPanel, row, 1, 4, 1, 2);
        row++;
        // RejectReasonCode
        lblRejectReason = new JLabel(res.getString("lblRejectReason"));
        mainPanel.addComponent(lblRejectReason, row, 1);
        // cmbRejectReasonCode        
        ArrayList list = null;        
        // Column 0 shows the reason code and column 1 its description in the current language. A
        // null row or any other column gives null.
        POCodeMLDescriptionTableModel myModel = new POCodeMLDescriptionTableModel(true) {
             @Override
            public Object getValueAt(int row, int col) {
                ReasonCode reasonCode = (ReasonCode)getObjectAt(row);
                if (reasonCode == null) return null;
                switch (col) {
                    case 0 :
                        return reasonCode.getCode(); 
                    case 1 : 
                        return reasonCode.getDescription(ABSSettings.getCurrentLanguage()); 
                    default : return null;
                }                
            }
        };
        myModel.setDataArray(list);
        cmbRejectReasonCode = new JABSComboBox(myModel);       
        cmbRejectReasonCode.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);        
        // Nothing is preselected. The rejection handlers therefore stop with errorSelectReasonCode
        // until the user picks a reason.
        cmbRejectReasonCode.setSelectedIndex(-1);
        try{
            SelectionCriteria sc = new SelectionCriteria();            
            // Only reason codes marked with orpackreason "Y" and with the dialog filter
            // "ORPackStatusControl" are fetched. The numeric arguments are passed to
            // SelectionCriteria as they are.
            sc.addCondition("orpackreason", 1, "Y" , 9);
            sc.addCondition("filterForDialog", 1, "ORPackStatusControl" , 9);
            list = ProxyAppServer.getInstance().getOrsMgr().genericGetAll(sc, ReasonCode.class);            
        }catch(Exception ex){
            ExceptionHandler.handle(ex);
        }
        ((IABSTableModel)cmbRejectReasonCode.getModel()).setDataArray(list);
        mainPanel.addFilledComponent(cmbRejectReasonCode, row, 2, 3, 1, 2);
    }  
    
    /**
     * Rewrites every display field from sterilizationRun, decides whether the employee field is
     * locked to the logged-in user, and recomputes which buttons are enabled. It runs from the
     * constructor and again after each action, so every change of status goes through here.
     */
    private void fillValues() {
        // Today's date as a java.sql.Date, for the active and inactive date checks of the employee
        // below.
        Date today = new java.sql.Date(System.currentTimeMillis());
        txtCharge.setText(sterilizationRun.getChargeNumber());       
        txtStatus.setText(getStringStatus(sterilizationRun.getStatus()));
        // The charge type is used directly as the button index, so it must be 0 or 1, because only
        // two buttons exist.
        rbORCleanroom.getRBButton(sterilizationRun.getChargeType()).setSelected(true);
        // Shows "code | description", for example a sterilizer with code S1 and description
        // Autoclave shows as "S1 | Autoclave". It shows an empty string when there is no
        // sterilizer.
        txtSterilizer.setText(sterilizationRun.getSterilizer() != null ? sterilizationRun.getSterilizer().getCode() + " | " + sterilizationRun.getSterilizer().getDescription() : "");
        String ttCode = sterilizationRun.getTreatmentType() != null ? sterilizationRun.getTreatmentType().getCode() + " | " : "";
        // The treatment type's description is looked up for the current language, and its text is
        // taken from that. Both parts fall back to empty strings when there is no treatment type.
        String ttDesc = sterilizationRun.getTreatmentType() != null ? sterilizationRun.getTreatmentType().getDescription(ABSSettings.getCurrentLanguage()).getDescription(): "";
        txtSterilizationProcess.setText(ttCode + ttDesc);        
        // Example: a cooldown that started at 14:05:09 on the 3rd of March shows as "yyyy.MM.dd,
        // 14:05:09", with the hour on the 24-hour clock.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd, HH:mm:ss");
        // A missing cooldown start or end time shows as an empty field.
        txtStartTimeCoolDown.setText(sterilizationRun.getCoolDownStartTime() != null ? ft.format(sterilizationRun.getCoolDownStartTime()): "");
        txtEndTimeCooldown.setText(sterilizationRun.getCoolDownEndTime() != null ? ft.format(sterilizationRun.getCoolDownEndTime()): "");
        // The logged-in employee is used only if it exists, its plant ID equals the current
        // business unit's plant ID, compareSQLDates(dateActive, today) is at most 0 and
        // compareSQLDates(dateInactive, today) is above 0. The field is then filled and locked;
        // otherwise the user must choose.
        if(systemEmployee!=null && 
                systemEmployee.getPlant().getID() == ABSSettings.getCurrentBusinessUnit().getPlant().getID() &&
                ABSUtil.compareSQLDates(systemEmployee.getDateActive(), today) <= 0 &&
                ABSUtil.compareSQLDates(systemEmployee.getDateInactive(), today) > 0){
            srfEmployee.setPersistentObject(systemEmployee);
            srfEmployee.setEnabled(false);
            if(allowSecretEmplyeeNumber){
                ((JABSStringTextField)srfEmployee.getEditor().getEditorComponent()).setSavedSecretValue(String.valueOf(systemEmployee.getEmployeeNumber()));
            }
        }
        else{
            srfEmployee.setEnabled(true);
        }
        // Set buttons
        int nrLinkedCart = 0;
        try{
            nrLinkedCart = ProxyAppServer.getInstance().getOrsMgr().getNumberOfCarts(sterilizationRun.getID());
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }        
        // status: 0 ready, 1 sterilized, 4 approved, 5 docked; charge type: 0 OR, 1 cleanroom
        btnSterilized.setEnabled(sterilizationRun.getStatus() == 0);                            
        // Example: a run at status 1 with no linked carts leaves Approve Charge disabled until a
        // cart count above 0 comes back.
        btnApproveCharge.setEnabled(sterilizationRun.getStatus() == 1 && nrLinkedCart > 0);              
        // && binds tighter than ||, so this reads as (charge type 0 and status 5) or (charge type
        // 1 and status 4). A charge of type 1 at status 5 is not enabled.
        btnChargeComplete.setEnabled(sterilizationRun.getChargeType() == 0 && sterilizationRun.getStatus() == 5 ||
                                      sterilizationRun.getChargeType() == 1 && sterilizationRun.getStatus() == 4);    
        btnCancelPacks.setEnabled(sterilizationRun.getStatus() == 1);      
        // Unload Carts also needs a cart code that is neither null nor empty.
        btnUnloadCarts.setEnabled(sterilizationRun.getStatus() == 1 && sterilizationRun.getCartCode() != null && !sterilizationRun.getCartCode().isEmpty());     
        btnResterilize.setEnabled(sterilizationRun.getStatus() == 1);       
        // At status 2, 3 or 6 none of the conditions here hold, so every action button is
        // disabled. After any rejection handler sets status 2, only Cancel is left.
        btnReject.setEnabled(sterilizationRun.getStatus() == 1 || 
                             sterilizationRun.getStatus() == 0);      
    }
 
    /**
     * Turns a status code into its localized text, for codes 0 to 6 in the order of the keys
     * below. Any other code gives null, which is then written into the status field.
     */
    private String getStringStatus(int status){
        switch(status){
            case 0:
              return res.getString("cbReadyForSterilization");
            case 1:
              return res.getString("cbSterilized");
            case 2:
              return res.getString("cbRejected");
            case 3:
              return res.getString("cbRecalled");
            case 4:
              return res.getString("cbApproved"); 
            case 5:
              return res.getString("cbDocked"); 
            case 6:
              return res.getString("cbCompleted");   
            default:
                return null;
        } 
    }
    
    /**
     * Radio button model for the charge type: option value 0 with the text rbORCharge and option
     * value 1 with rbCleanRoomCharge, both from the same bundle as the dialog.
     */
    private class ChargeTypeBtnGroup extends ABSRBBtnGroupModel {
        public ChargeTypeBtnGroup() {             
            ABSResourceBundle res = ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res");
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 0;
            optionText[0] = res.getString("rbORCharge");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbCleanRoomCharge");
        }
        
        @Override
        public ABSRBBtnGroup createABSRBBtnGroup() {
        // Returns null if no option values exist. The constructor above always sets two, so this
        // dialog always gets a group.
        if (optionValues == null) return null;
        int noOptions = optionValues.length;
        JABSRadioButton rbButtons[] = new JABSRadioButton[noOptions];        
            for(int i = 0; i < noOptions; i++) {
                // buttons stay read-only whatever enabled state is requested
                rbButtons[i] = new JABSRadioButton() {
                   @Override
                   public void setEnabled(boolean b){                
                       super.setEnabled(false);
                 }
               };
                rbButtons[i].setText(optionText[i]);
                rbButtons[i].setRadioGroup(true);
            }
            ABSRBBtnGroup parentGroup = new ABSRBBtnGroup(optionValues, rbButtons);
            rbButtons[0].setParentRadioGroup(parentGroup);
            return parentGroup;            
        }
    }
    
    /**
     * Requires a chosen employee. For a charge of type 1 with the treatment batch module, a
     * SterilizeDialog is shown first, and the run is only marked if it reports isOkPressed. The
     * run is marked by writing the charge number, status 1, the current timestamp and the
     * confirming employee ID. fillValues runs in every path that does not return early or throw,
     * including when the SterilizeDialog was not confirmed.
     */
    private void actionSterilized(){        
        try{
            Employee emp = (Employee)srfEmployee.getPersistentObject();
            if(emp == null){
                JOptionPane.showMessageDialog(null, res.getString("errorEmployeeShouldBeFilled"));
                return;
            }  
            SterilizeDialog dialog = null;            
            if(hasTreatmentBatch && sterilizationRun.getChargeType() == 1){
                dialog = new SterilizeDialog(sterilizationRun);
            }
            // Proceeds if the module is absent or the charge type is not 1; otherwise only after
            // OK in the SterilizeDialog. Example: hasTreatmentBatch true and charge type 0 means
            // no dialog is shown and the run is marked at once.
            if(!hasTreatmentBatch || sterilizationRun.getChargeType() != 1 || (dialog != null && dialog.isOkPressed)){
                ProxyAppServer.getInstance().getOrsMgr().updateChargeNumber(sterilizationRun.getID(), sterilizationRun.getChargeNumber());
                // Status, timestamp and employee are written as separate column updates. The local
                // status is only set after all of them return; an exception skips the rest and
                // goes to the handler.
                ProxyAppServer.getInstance().getHelperMgr().updateColumn("sterilizationrun", "status", sterilizationRun.getID(), Integer.valueOf(1));
                ProxyAppServer.getInstance().getHelperMgr().updateColumn("sterilizationrun", "STERILIZATIONTIMESTAMP", sterilizationRun.getID(), new Timestamp(System.currentTimeMillis()));
                if(emp != null){
                    ProxyAppServer.getInstance().getHelperMgr().updateColumn("sterilizationrun", "confirmationemployee_id", sterilizationRun.getID(), Long.valueOf(emp.getID()));
                }
                sterilizationRun.setStatus(1);
            }
            fillValues();            
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
    }
    
    
    /**
     * Requires a chosen employee. It fetches the default treatments for the run's treatment type
     * and, if there are any, shows the treatment scan dialog. It then approves the charge on the
     * server, sets status 4 and prints the labels the server returns. fillValues runs at the end
     * in every path except the early returns.
     */
    private void actionApproveCharge() {
        // Gives the treatment type ID as text, for example "42". With no treatment type it gives
        // the text "null", because String.valueOf of a null object returns that.
        String treatmentTypeIDs = String.valueOf(sterilizationRun.getTreatmentType() != null ? sterilizationRun.getTreatmentType().getID()+"" : null);
        boolean allowConfirm = true;
        ArrayList defaultTreatmentsList = null;
        Employee emp = (Employee)srfEmployee.getPersistentObject();
        if(emp == null){
            JOptionPane.showMessageDialog(null, res.getString("errorEmployeeShouldBeFilled"));
            return;
        }  
        // Get default Treatments
        try {
            // If this throws, the list is set to null, and the check below then leaves
            // allowConfirm true.
            defaultTreatmentsList = ProxyAppServer.getInstance().getGarmentMgr().getAllTreatmentsAndCharacteristicsForTreatmentScan(treatmentTypeIDs, true);
        } catch(Exception ex) {
            ExceptionHandler.handle(ex);
           defaultTreatmentsList = null; 
        }
        ArrayList registeredTreatments = null;
        // If default treatments found, show dialog for registered Scans
        if(defaultTreatmentsList != null) {
           if(defaultTreatmentsList.size() > 0){
                RegisterTreatmentScanDialog dialogRegisterTreatment = new 
                    RegisterTreatmentScanDialog(null, treatmentTypeIDs, Boolean.valueOf(true));
                dialogRegisterTreatment.setParameters(sterilizationRun.getChargeNumber()+"", null, null);
                registeredTreatments = dialogRegisterTreatment.getRegisteredTreatmentScans();
                if(dialogRegisterTreatment.getAction() == 1) {
                    allowConfirm = true;
                } else {
                    allowConfirm = false;
                }
            }else{
               allowConfirm = true;
            }
        }                   
        try{
            ArrayList<PrintQueue> labelsList = null;  
            if(allowConfirm){
                // a sterile deposit location must be defined before approving
                if (hasORSDeposit){
                    String depositLocationSterile = ABSSettings.getCurrentBusinessUnit().getDepositLocationSterile();
                    // Only an exact empty string stops the approval here; a null location passes
                    // this check.
                    if ("".equals(depositLocationSterile)){
                       JOptionPane.showMessageDialog(null,  res.getString("errorDefineDepositLocationSterile"));
                       return;
                    }
                }
                // Passes the run's treatment type ID and whether the charge type is 1, and gets
                // back the label print queue. The run must have a treatment type at this point, or
                // the call throws into the handler.
                labelsList = ProxyAppServer.getInstance().getOrsMgr().approveCharge(sterilizationRun.getID(), sterilizationRun.getChargeNumber(), sterilizationRun.getTreatmentType().getID(),
                                                                                    sterilizationRun.getChargeType() == 1, emp.getID());
                // The local status becomes 4 before printing, so a printing failure still leaves
                // the run shown as approved.
                sterilizationRun.setStatus(4);
                ProxyAppServer.getInstance().printLabelDirectly(labelsList);
            }
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
        fillValues();           
    }
    
    /**
     * Opens CompleteChargeConfirmDialog for the run, then sets the local status to 6, refreshes
     * the fields and closes this dialog. The local status is set whatever happened in that dialog.
     */
    private void actionChargeComplete(){
        new CompleteChargeConfirmDialog(sterilizationRun);        
        sterilizationRun.setStatus(6);
        fillValues();      
        this.dispose(); 
    }    
    
    /**
     * Checks the reason code before the employee, so with both missing only the reason-code
     * message appears. After rejectCancelPacks succeeds, status 2 disables every action button.
     */
    private void actionCancelPacks(){    
        try{
            ReasonCode rc = (ReasonCode)cmbRejectReasonCode.getSelectedItem();
            if(rc == null){
                JOptionPane.showMessageDialog(null, res.getString("errorSelectReasonCode"));
                return;
            }  
            Employee emp = (Employee)srfEmployee.getPersistentObject();
            if(emp == null){
                JOptionPane.showMessageDialog(null, res.getString("errorEmployeeShouldBeFilled"));
                return;
            }
            ProxyAppServer.getInstance().getOrsMgr().rejectCancelPacks(sterilizationRun.getID(), sterilizationRun.getChargeNumber(), rc.getID(), emp.getID());            
            sterilizationRun.setStatus(2);
            fillValues();
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
   }
    
    /**
     * Same checks and order as cancel packs, but the server call is rejectUnloadCarts. The button
     * is only enabled at status 1 with a cart code.
     */
    private void actionUnloadCarts(){
        try{
            ReasonCode rc = (ReasonCode)cmbRejectReasonCode.getSelectedItem();
            if(rc == null){
                JOptionPane.showMessageDialog(null, res.getString("errorSelectReasonCode"));
                return;
            }  
            Employee emp = (Employee)srfEmployee.getPersistentObject();
            if(emp == null){
                JOptionPane.showMessageDialog(null, res.getString("errorEmployeeShouldBeFilled"));
                return;
            }
            ProxyAppServer.getInstance().getOrsMgr().rejectUnloadCarts(sterilizationRun.getID(), sterilizationRun.getChargeNumber(), rc.getID(), emp.getID());            
            sterilizationRun.setStatus(2);
            fillValues();
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
    }
    
    /**
     * Same checks as the other rejection handlers, calling rejectSR. Reject is the only one also
     * enabled at status 0, so it can end a run that was never sterilized.
     */
    private void actionReject(){       
        try{
            ReasonCode rc = (ReasonCode)cmbRejectReasonCode.getSelectedItem();
            if(rc == null){
                JOptionPane.showMessageDialog(null, res.getString("errorSelectReasonCode"));
                return;
            } 
            Employee emp = (Employee)srfEmployee.getPersistentObject();
            if(emp == null){
                JOptionPane.showMessageDialog(null, res.getString("errorEmployeeShouldBeFilled"));
                return;
            }
            ProxyAppServer.getInstance().getOrsMgr().rejectSR(sterilizationRun.getID(), sterilizationRun.getChargeNumber(), rc.getID(), emp.getID());            
            sterilizationRun.setStatus(2);
            fillValues();
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
    }
    
    /**
     * Calls resterilizeSR after the same checks. The local status is set to 2, as in the rejection
     * handlers, so all action buttons disable afterwards.
     */
    private void actionResterilize(){        
        try{
            ReasonCode rc = (ReasonCode)cmbRejectReasonCode.getSelectedItem();
            if(rc == null){
                JOptionPane.showMessageDialog(null, res.getString("errorSelectReasonCode"));
                return;
            } 
            Employee emp = (Employee)srfEmployee.getPersistentObject();
            if(emp == null){
                JOptionPane.showMessageDialog(null, res.getString("errorEmployeeShouldBeFilled"));
                return;
            }
            ProxyAppServer.getInstance().getOrsMgr().resterilizeSR(sterilizationRun.getID(), sterilizationRun.getChargeNumber(), rc.getID(), emp.getID());            
            sterilizationRun.setStatus(2);
            fillValues();
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
    }    
}
