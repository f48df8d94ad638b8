/*
 * Runs a bulk change of the salesperson on customers, filtered by ZIP code, either as a test run
 * or as a committed change. The user picks a ZIP match mode (1 exact, 2 starting with), a replace
 * mode (1 all salespersons, 2 only the current one), an optional current salesperson and a new
 * salesperson. Every field and mode change calls enableButton, which turns Test run and Change on
 * only when the inputs are complete. Either button goes through startChangeSalesPersonProcedure,
 * which disables both buttons, copies the field values into a MyThread and starts it; the thread
 * calls updateSalesPerson on the server and re-enables the buttons from processFinished.
 */
package obvatia.forms.customer;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSTextField;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ChangeSalesPersonForm extends ABSSelectionDialog{
    
    ABSResourceBundle res;
    JLabel lblForCustomersZIP;
    ABSRBBtnGroup btnZIPType;
    JABSTextField txtZIP;
    JLabel lblReplace;
    ABSRBBtnGroup btnSalesType;
    JLabel lblCurrentSalesPerson;
    JABSEmployeeSearchField srfCurrentSalesPerson;
    JLabel lblNewSalesPerson;
    JABSEmployeeSearchField srfNewSalesPerson;
    JABSOKButton btnTest;
    boolean showWarningAtChangeSales;
    
    
    /**
     * res is assigned only in initializeMainPanel, so that method must have run before the title
     * lookup. When the KEEPSALESPERSON setting is false the dialog is disposed, but execution
     * still goes on to read SHOWWARNINGATCHANGESALES. If either lookup throws, the exception is
     * reported and showWarningAtChangeSales keeps the value false.
     */
    public ChangeSalesPersonForm(Frame frame) throws Exception{
        super(frame);
        
        this.setTitle(res.getString("ChangeSalesPerson"));
        
        try{
            boolean settingKeepSalesPerson = false;
            settingKeepSalesPerson = ProxyAppServer.getInstance().getBooleanSettingValue("KEEPSALESPERSON");
            if(!settingKeepSalesPerson){
                JOptionPane.showMessageDialog(this, res.getString("msgNotKeepSalesPerson"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                dispose();
            }
            showWarningAtChangeSales = false;
            showWarningAtChangeSales = ProxyAppServer.getInstance().getBooleanSettingValue("SHOWWARNINGATCHANGESALES");
            
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Loads the bundle first, because the two radio-group models and every label read res while
     * they are built.
     */
    public void initializeMainPanel() {
        res = ABSResourceBundle.getBundle("ChangeSalesPerson_Res");
        
        lblForCustomersZIP = new JLabel();
        lblForCustomersZIP.setText(res.getString("lblForCustomersZIP_Text"));
        
        // Built after res is loaded, since the TypeRBBtnGroupZIP constructor reads its option
        // texts from res.
        btnZIPType = new TypeRBBtnGroupZIP().createABSRBBtnGroup();
        // Checks the ZIP when focus leaves the field. An empty field is left alone, and a partial
        // or unknown ZIP is cleared. The buttons are refreshed after every check.
        txtZIP = new JABSTextField(){  
            protected void processFocusEvent(FocusEvent e) {
                super.processFocusEvent(e);
                if(e.getID()==FocusEvent.FOCUS_LOST){
                    if(!this.isNotNull()) return;
                    if(!this.isFilled()){
                        this.setText(null);
                        enableButton();
                    }else
                        if(verifyZIPCode()){
                            enableButton();
                        }else{
                            this.setText(null);
                            enableButton();
                        } 
                }
            }
        };
        txtZIP.setNotNull(true);
        txtZIP.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
                
        lblReplace = new JLabel();
        lblReplace.setText(res.getString("lblReplace_Text"));
        
        btnSalesType = new TypeRBBtnGroupSales().createABSRBBtnGroup();
        btnSalesType.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Mode 1 targets every salesperson, so the current-salesperson filter is cleared
                // and locked. When showWarningAtChangeSales is set, the confirmation comes before
                // this.
                if(btnSalesType.getSelectedValue()==1){
                    if(showWarningAtChangeSales){
                        int op = JOptionPane.showConfirmDialog(btnSalesType,
                                res.getString("Are_you_sure_you_want"), res.getString("Question"), 
                                JOptionPane.YES_NO_OPTION);
                        // Only an explicit Yes keeps "all salespersons"; No or closing the dialog
                        // reverts to "only current".
                        if(op != JOptionPane.YES_OPTION)
                            btnSalesType.setSelectedValue(2);
                        else{
                            srfCurrentSalesPerson.setPersistentObject(null);
                            srfCurrentSalesPerson.setEnabled(false);
                        }                            
                    }else{
                        srfCurrentSalesPerson.setPersistentObject(null);
                        srfCurrentSalesPerson.setEnabled(false);
                    }
                }else{
                    // Mode 2 needs a current salesperson, so the field is unlocked again. Its
                    // previous selection was already cleared by mode 1.
                    srfCurrentSalesPerson.setEnabled(true);
                }
                // Re-evaluated after every mode change, because mode 2 with an empty current
                // salesperson must disable both buttons.
                enableButton();
            }
        });
        
        lblCurrentSalesPerson = new JLabel();
        lblCurrentSalesPerson.setText(res.getString("lblCurrentSalesPerson_Text"));
        
        // Both search fields are limited to the current plant, so old and new salespersons come
        // from the same plant list.
        srfCurrentSalesPerson = new JABSEmployeeSearchField("ProductListPerCustomer");
        srfCurrentSalesPerson.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCurrentSalesPerson.setFilterForCurrentPlantOnly(true);
        srfCurrentSalesPerson.setFilterForActivePlantAndDialog(true);
        srfCurrentSalesPerson.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {              
                // When only the current salesperson is replaced, old and new must differ. On a
                // match the error is shown and both buttons are disabled.
                if(btnSalesType.getSelectedValue() == 2 && srfCurrentSalesPerson.getPersistentObject() != null &&
                        srfNewSalesPerson.getPersistentObject() != null && srfCurrentSalesPerson.getPersistentObject().getID() == srfNewSalesPerson.getPersistentObject().getID()){
                    JOptionPane.showMessageDialog(srfCurrentSalesPerson, res.getString("msgTheSameSalesPerson"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    // enableButton is skipped here, so both buttons stay off until a later field
                    // or mode event recalculates them.
                    btnOk.setEnabled(false);
                    btnTest.setEnabled(false);
                    return;
                }                
                enableButton();
            }
        });
        
        lblNewSalesPerson = new JLabel();
        lblNewSalesPerson.setText(res.getString("lblNewSalesPerson_Text"));
        
        srfNewSalesPerson = new JABSEmployeeSearchField("ProductListPerCustomer");
        srfNewSalesPerson.setPreferredSize(ABSGridBagPanel.LONG_FIELD);   
        srfNewSalesPerson.setFilterForCurrentPlantOnly(true);
        srfNewSalesPerson.setFilterForActivePlantAndDialog(true);
        srfNewSalesPerson.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) { 
                // Same check as in the current-salesperson listener, so the error appears
                // whichever of the two fields is set last.
                if(btnSalesType.getSelectedValue() == 2 && srfCurrentSalesPerson.getPersistentObject() != null &&
                        srfNewSalesPerson.getPersistentObject() != null && srfCurrentSalesPerson.getPersistentObject().getID() == srfNewSalesPerson.getPersistentObject().getID()){
                    JOptionPane.showMessageDialog(srfNewSalesPerson, res.getString("msgTheSameSalesPerson"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    btnOk.setEnabled(false);
                    btnTest.setEnabled(false);
                    return;
                }
                enableButton();              
            }
        });
        
        // Test run uses the same procedure as Change, but with canCommit false.
        btnTest = new JABSOKButton();
        btnTest.setText(res.getString("btnTestRun_Text"));
        btnTest.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/TestRun.gif"));
        btnTest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if(actionTestRun()){
                    MainFrame.getInstance().markButtonSelected(false);
                    dispose();
                }
            }
        });
        
        // btnOk, btnCancel and southPanel belong to the base dialog. The panel is rebuilt so the
        // buttons appear in the order Test run, Change, Cancel.
        btnOk.setText(res.getString("btnChange_Text"));               
        southPanel.removeAll();
        southPanel.add(btnTest);
        southPanel.add(btnOk);
        southPanel.add(btnCancel);
        
        // Both buttons start off. Only enableButton or processFinished turn them on.
        btnTest.setEnabled(false);
        btnOk.setEnabled(false);
        
        mainPanel = new ABSGridBagPanel();
        
        mainPanel.addComponent(lblForCustomersZIP,1,1);
        mainPanel.addComponent(btnZIPType.getRBButton(1),1,2);
        mainPanel.addComponent(txtZIP,1,3);
        mainPanel.addComponent(btnZIPType.getRBButton(2),2,2);
        
        mainPanel.addComponent(lblReplace,4,1);
        mainPanel.addComponent(btnSalesType.getRBButton(1),4,2);
        mainPanel.addComponent(btnSalesType.getRBButton(2),5,2);
        
        mainPanel.addComponent(lblCurrentSalesPerson,6,1);
        mainPanel.addComponent(srfCurrentSalesPerson,6,2,2,1);
        
        mainPanel.addComponent(lblNewSalesPerson,7,1);
        mainPanel.addComponent(srfNewSalesPerson,7,2,2,1);
        
        // Default choice is exact ZIP match and only the current salesperson.
        btnZIPType.setSelectedValue(1);
        btnSalesType.setSelectedValue(2);
    }
    
    /**
     * Values 1 and 2 are the ones read by verifyZIPCode and passed to the server as selectZIPCode.
     * Only value 1 triggers the ZIP existence check.
     */
    private class TypeRBBtnGroupZIP  extends ABSRBBtnGroupModel{      
        TypeRBBtnGroupZIP(){
            optionValues = new int[2];
            optionText = new String[2];             
            
            optionValues[0] = 1;
            optionText[0] = res.getString("lblExactlyMatches_Text");
            
            optionValues[1] = 2;
            optionText[1] = res.getString("lblStartingWith_Text");
        }
    }
    
    /**
     * Value 1 locks the current-salesperson field and value 2 requires it. Both enableButton and
     * the listeners compare against these numbers.
     */
    private class TypeRBBtnGroupSales  extends ABSRBBtnGroupModel{      
        TypeRBBtnGroupSales(){
            optionValues = new int[2];
            optionText = new String[2];             
            
            optionValues[0] = 1;
            optionText[0] = res.getString("lblAllSalesPersons_Text");
            
            optionValues[1] = 2;
            optionText[1] = res.getString("lblOnlyCurrentSalesPerson_Text");
        }
    }

    /**
     * Anything but Yes leaves the form unchanged. After Yes the committing run is started in the
     * background, and its progress is shown through the JGenerationProgress created by MyThread.
     */
    public boolean actionOk() {
        // Only Yes goes ahead; No or a closed dialog keeps the dialog as it is.
        if(JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("msgAre_you_sure_to_do"),res.getString("msgQuestion"),JOptionPane.YES_NO_OPTION)){
            return false;
        }
        if(!startChangeSalesPersonProcedure(true))
            return false;
        return false;
    }

    public void actionCancel() {
        super.actionCancel();
    }
    
    /**
     * Holds a snapshot of the form values, so edits made while the run is in progress don't change
     * it. As the listener registered on its own progress object, it re-enables both buttons in
     * processFinished.
     */
    private class MyThread extends Thread implements ABSProcessListener
    {
        int selectZIPCode;
        String zipCode;
        int selectReplace;
        long currentSalesPersonID;
        long newSalesPersonID;
        boolean canCommit = false;
        JGenerationProgress progress;
        String currentPerson;
        String newPerson;

        MyThread(int selectZIPCode, String zipCode,int selectReplace, long currentSalesPersonID, String currentPerson, long newSalesPersonID, String newPerson, boolean canCommit) 
                throws RemoteException
        {
            
            // Daemon, so a run still in progress doesn't keep the JVM alive on exit.
            this.setDaemon(true);
            
            this.selectZIPCode = selectZIPCode;
            this.zipCode = zipCode;
            this.selectReplace = selectReplace;
            this.currentSalesPersonID = currentSalesPersonID;
            this.newSalesPersonID = newSalesPersonID;
            this.currentPerson = currentPerson;
            this.newPerson = newPerson;
            this.canCommit = canCommit;
            
            progress = new JGenerationProgress(res.getString("ChangeSalesPerson"));
            progress.addABSProcessListener(this);
            // The callback object is keyed by this thread's hash code. run passes the same object
            // to the server through progress.getCallbackObject().
            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
            progress.setCallbackObject(callbackObj);
            // The callback thread is started in the constructor, before run, so it is already
            // listening when the server call begins.
            CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
            callbackThread.start();
        }

        public void processFinished() {            
            btnOk.setEnabled(true);
            btnTest.setEnabled(true);
        }
        
        public void processStarted() {
            ;
        }
        public void run()
        {
            try{
                // canCommit false makes this the test run. currentSalesPersonID and
                // newSalesPersonID are -1 when no salesperson was picked.
                ProxyAppServer.getInstance().getCustomerMgr().updateSalesPerson(progress.getCallbackObject(), selectZIPCode, zipCode, selectReplace, currentSalesPersonID, currentPerson, newSalesPersonID, newPerson, canCommit, "ChangeSalesPerson");
            }
            catch(Exception ex)
            {                
                ExceptionHandler.handle(ex);                
            }   
        }
    
    }

    public boolean actionTestRun() {
        startChangeSalesPersonProcedure(false);           
        return false;
    }
    
    /**
     * Both buttons are disabled first, so a second click can't start a second run. The method
     * returns true once the thread is started. If building MyThread fails, for example with a
     * RemoteException, the error is reported and the buttons are recalculated with enableButton.
     */
    private boolean startChangeSalesPersonProcedure(boolean canCommit){
        btnOk.setEnabled(false);
        btnTest.setEnabled(false);
        try{
            int selectZIPCode = btnZIPType.getSelectedValue();
            String zipCode = txtZIP.getText();
            int selectReplace = btnSalesType.getSelectedValue();
            // -1 marks "no salesperson picked", which is the normal case in mode 1 because that
            // mode clears the current field.
            long currentSalesPersonID = -1; 
            if(srfCurrentSalesPerson.getPersistentObject() != null)
                currentSalesPersonID =  srfCurrentSalesPerson.getPersistentObject().getID();
            long newSalesPersonID = -1;
            if(srfNewSalesPerson.getPersistentObject() != null)
                newSalesPersonID =  srfNewSalesPerson.getPersistentObject().getID(); 
            // The displayed names are passed as well as the IDs.
            String currentPerson = srfCurrentSalesPerson.getText();
            String newPerson = srfNewSalesPerson.getText();
            new MyThread(selectZIPCode, zipCode, selectReplace, currentSalesPersonID, currentPerson, newSalesPersonID, newPerson, canCommit).start(); 
            return true;
        }catch(Exception e){
            ExceptionHandler.handle(e);
            enableButton();
        }  
        return false;
    } 
    
    /**
     * Only exact-match mode with non-blank text asks the server. For example, mode 2 with "10"
     * returns true without a lookup, and so does blank text in any mode.
     */
    public boolean verifyZIPCode(){
        if(btnZIPType.getSelectedValue() ==1 && txtZIP.getText()!=null && !"".equals(txtZIP.getText().trim())){
            SelectionCriteria sc = new SelectionCriteria();
            // The trimmed text is looked up, while the error message below shows the text exactly
            // as typed.
            sc.addCondition("zipCode",1,txtZIP.getText().trim(), 9);
            boolean result = false;
            try{
                // A lookup failure is reported and the ZIP is then accepted without this check.
                result = ProxyAppServer.getInstance().getCustomerMgr().zipCodeExists(sc);
            }catch(Exception e){
                ExceptionHandler.handle(e);
                return true;
                
            } 
            if(!result){
                JOptionPane.showMessageDialog(this, res.getString("msgZipCode")+" <"+txtZIP.getText()+"> "+res.getString("msgIsNotDefined"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Enabled only when the ZIP is non-blank, a new salesperson is chosen and, in mode 2, a
     * current salesperson is chosen too. For example, mode 1 with ZIP "1000", a new salesperson
     * and an empty current field enables both buttons, while the same input in mode 2 disables
     * them.
     */
    private void enableButton(){
        if(txtZIP.getText() !=null && !"".equals(txtZIP.getText().trim()) && srfNewSalesPerson.getPersistentObject() != null){
            if((btnSalesType.getSelectedValue() == 2 && srfCurrentSalesPerson.getPersistentObject() != null) || btnSalesType.getSelectedValue() == 1) {
                btnOk.setEnabled(true);
                btnTest.setEnabled(true);
            }else {
                btnOk.setEnabled(false);
                btnTest.setEnabled(false);
            }
        }else{
            btnOk.setEnabled(false);
            btnTest.setEnabled(false);
        }
    }
}
