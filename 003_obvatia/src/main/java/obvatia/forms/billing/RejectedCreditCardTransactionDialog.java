/*
 * Lets the user choose what happens to a rejected credit card transaction: leave it open, reverse
 * the payment (optionally cancelling the statement), or keep the payment as unapplied credit. The
 * constructor body relies on the components from initializeMainPanel existing once super returns,
 * and initializeMainPanel relies on res, which paintSouthPanel loads. actionOk checks the chosen
 * action and then starts a daemon RejectThread. That thread asks the billing manager on the
 * application server to cancel the transaction while a progress dialog follows server callbacks.
 * When the process finishes, the owning table panel's grid is refreshed.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class RejectedCreditCardTransactionDialog extends ABSSelectionDialog{
    ABSResourceBundle res;
    private JLabel lblErrorMessage;
    private JABSRedisplayField txtErrorMessage ;
    private JLabel lblRemark;
    private JABSStringTextField txtRemark;
    private JLabel lblAction;
    private ABSRBBtnGroup rbActionPayment;
    private CreditCardTransaction parentCreditCardTrans;
    private JABSTablePanel tablePanel;
    private JABSCheckBox cbCancelStatement;
    private boolean hasCreditCardInterface;
    private int creditCardGateWay;
    
    
    /**
     * Uses the main frame with no table panel and no transaction, so the error text is null and
     * the statement checkbox stays hidden.
     */
    public RejectedCreditCardTransactionDialog() {
        this(MainFrame.getInstance(), null, null);
    }
    
    public RejectedCreditCardTransactionDialog(Frame frame, JABSTablePanel tablePanel, CreditCardTransaction parentCreditCardTrans) {
        super(frame, false, true, "");
        this.tablePanel = tablePanel;
        this.parentCreditCardTrans = parentCreditCardTrans;
        // Option 0, leave open, is the default choice.
        rbActionPayment.getRBButton(0).setSelected(true);
        txtErrorMessage.setText(parentCreditCardTrans != null? parentCreditCardTrans.getRespCodeMessage():null);
        // The checkbox is shown only when visible() holds for this transaction and the settings
        // read in initializeMainPanel.
        cbCancelStatement.setVisible(visible());
    }
    
    protected void paintSouthPanel() {
        // The bundle is loaded here because initializeMainPanel and ActionPaymentRBBtnGroup read
        // res, so this method must run before them.
        res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");
        southPanel = new javax.swing.JPanel();
        btnOk.setText(res.getString("btnProceed"));
        southPanel.add(btnOk);
    } // paintSouthPanel
   
    /**
     * Action method that executes when ok button is pressed
     */
    public boolean actionOk(){
        // Stays null for actions 0 and 2, and is passed to the thread as null in those cases.
        ARTransactionType arTransType = null;
        // Reversing the payment needs an AR transaction type to book the reversal
        if(rbActionPayment.getSelectedValue() == 1){
            try{
                // Asks for the AR transaction type for usage 1, in its refund or payment variant
                // by isRefund(); an exception is reported and leaves the type null, which the next
                // check turns into an error message.
                arTransType = ProxyAppServer.getInstance().getBillingMgr().getARTransactionTypeForUsage(1, isRefund());
            } catch(Exception e){
               ExceptionHandler.handle(e);
            }            
            if(arTransType == null){
                String msgError = isRefund() ? res.getString("msgNoArTransTypeDefined_ForRefundTrans") : res.getString("msgNoArTransTypeDefined_ForPaymentTrans");
                JOptionPane.showMessageDialog(this, msgError, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            
            // A reversal is refused when the AR transaction is already applied; returning false
            // here starts no thread.
            if(parentCreditCardTrans.getArtransaction().isAppliedArtransaction()){
                String msgError = isRefund() ? res.getString("msgRefundPartlyPaid") : res.getString("msgPaymentPartlyPaid");
                JOptionPane.showMessageDialog(this, msgError, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
        } 
        // The selected value is 0, 1 or 2, matching the option values in ActionPaymentRBBtnGroup.
        int action = rbActionPayment.getSelectedValue();
        // An empty remark is sent as null rather than as an empty string.
        String remarkText = txtRemark.getText().isEmpty() ? null : txtRemark.getText();
        boolean cancelStatement = cbCancelStatement.isSelected();
        try{
            // Building the thread can throw RemoteException; that is reported, yet actionOk still
            // returns true.
            new RejectThread(parentCreditCardTrans, arTransType, remarkText, action, cancelStatement).start();
        } catch(Exception e){
           ExceptionHandler.handle(e);
        }
        return true;
    }
    
   /**
    * Runs the server call off the calling thread and, as process listener of its progress dialog,
    * refreshes the grid when the process ends.
    */
   private class RejectThread extends Thread implements ABSProcessListener{

        CreditCardTransaction parentCreditCardTrans;
        ARTransactionType arTransType;
        String remarkText;
        int action;
        JGenerationProgress progressDlg;
        private boolean cancelStatement;
        
        RejectThread(CreditCardTransaction parentCreditCardTrans, ARTransactionType arTransType, String remarkText, int action, boolean cancelStatement) throws RemoteException{
            super();
            // As a daemon it does not keep the JVM running if the application exits mid-call.
            setDaemon(true);
            this.parentCreditCardTrans = parentCreditCardTrans;
            this.arTransType = arTransType;
            this.remarkText = remarkText;
            this.action = action;
            this.cancelStatement = cancelStatement;
            
            // The progress dialog is shown and registered before the thread starts, so
            // processFinished can reach this object.
            progressDlg = new JGenerationProgress(res.getString("titleCancelCreditCardTransaction"), false, true, true);
            progressDlg.setSize(600,300);
            progressDlg.setVisible(true);
            progressDlg.setAlwaysOnTop(true);
            progressDlg.addABSProcessListener(this);

            // The callback object is keyed by this thread's hash code as a string; CallbackThread
            // feeds its messages to the progress dialog.
            CallbackObject callbackObj = new CallbackObject("" + hashCode());            
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();            
        }
        
        public void run(){
            try{
                ProxyAppServer.getInstance().getBillingMgr().cancelCreditCardTransaction(
                        progressDlg.getCallbackObject(), parentCreditCardTrans, arTransType, remarkText, action, cancelStatement, 
                        ABSSettings.getCurrentBusinessUnit().getID(), "CreditCardTransaction");
            } catch(Exception ex) {
                // On failure the progress dialog is closed first, so the error dialog is not
                // hidden behind an always-on-top window.
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_settle"));
            } 
        }
        
        public void processFinished(){   
            // Reloads the table so the changed transaction state appears.
            tablePanel.actionRefreshGrid();            
        }

        public void processStarted() {
        }
   }      
    
    public void initializeMainPanel() {
        try {
            // If the module check throws, hasCreditCardInterface keeps its default false.
            hasCreditCardInterface = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CREDITCARDINTERFACE");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }        
        
        try {
            // A missing or non-Integer setting throws on the cast or unboxing; the catch then sets
            // 0, which makes isUsaEPayGateway false.
            creditCardGateWay = (Integer)ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "CREDITCARDGATEWAY");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            creditCardGateWay = 0;
        }        
        
        lblAction = new JLabel();
        lblAction.setText(res.getString("lblAction_Text"));        
        
        rbActionPayment = new ActionPaymentRBBtnGroup().createABSRBBtnGroup();
        rbActionPayment.addPropertyChangeListener(new ActionPaymentChangeListener());
        
        // Index 0, 1 and 2 match option values 0, 1 and 2, so getRBButton(value) finds the button
        // for a value.
        rbActionPayment.getRBButton(0).setName("leaveOpen");
        rbActionPayment.getRBButton(1).setName("reversePayment");
        rbActionPayment.getRBButton(2).setName("leavePaymentAsUnappliedCredit");
            
        lblErrorMessage = new JLabel();
        lblErrorMessage.setText(res.getString("lblErrorMessage"));        
        txtErrorMessage = new JABSRedisplayField();
        txtErrorMessage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtErrorMessage.setName("txtErrorMessage");
        lblErrorMessage.setLabelFor(txtErrorMessage);  
        
        lblRemark = new JLabel();
        lblRemark.setText(res.getString("lblRemark_Text"));        
        txtRemark = new JABSStringTextField(30);
        txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtRemark.setName("txtRemark");
        lblRemark.setLabelFor(txtRemark);  
        
        cbCancelStatement = new JABSCheckBox();
        cbCancelStatement.setText(res.getString("cbCancelStatement_Text"));
        
        mainPanel = new ABSGridBagPanel();
        // idx is the grid row: each label shares a row with its field, and idx++ advances after
        // the field, giving rows 1 error, 2 remark, 3 action plus leave open, 4 reverse plus
        // checkbox, 5 unapplied credit.
        int idx = 1;
        mainPanel.addComponent(lblErrorMessage,idx,1,1,1);
        mainPanel.addFilledComponent(txtErrorMessage, idx++, 2, 1, 1,2);
        mainPanel.addComponent(lblRemark,idx,1,1,1);
        mainPanel.addFilledComponent(txtRemark, idx++, 2, 1, 1,2);
        
        mainPanel.addComponent(lblAction,idx,1,1,1);
        mainPanel.addFilledComponent(rbActionPayment.getRBButton(0), idx++, 2, 1, 1,2);
        // The checkbox sits beside the reverse button because it only applies to a reversal.
        JPanel p = new JPanel(new BorderLayout());
        p.add(rbActionPayment.getRBButton(1), BorderLayout.WEST);
        p.add(cbCancelStatement, BorderLayout.CENTER);
        mainPanel.addFilledComponent(p, idx++, 2, 1, 1,2);
        mainPanel.addFilledComponent(rbActionPayment.getRBButton(2), idx++, 2, 1, 1,2);
    }      
    
    private boolean visible(){
        // All three must hold: gateway 1 with the interface module, not a refund, and an invoice
        // of document type 2.
        return isUsaEPayGateway() && !isRefund() && isStatement();
    }
    
    private boolean isStatement(){
        // Any missing link, either no transaction or no invoice header, counts as not a statement.
        return parentCreditCardTrans != null && parentCreditCardTrans.getInvoiceHeader() != null && parentCreditCardTrans.getInvoiceHeader().getDocumentType() == 2;
    }
    
    private boolean isRefund(){
        // Origin 2 is treated as a refund; a null transaction is not a refund.
        return parentCreditCardTrans != null && parentCreditCardTrans.getOrigin() == 2;
    }
    
    private boolean isUsaEPayGateway(){
        // Requires both the CREDITCARDINTERFACE module and gateway setting 1; a failed setting
        // read gives 0 and so false.
        return hasCreditCardInterface && creditCardGateWay == 1;
    }
    
    public class ActionPaymentRBBtnGroup extends ABSRBBtnGroupModel{
        /**
         * The three option values equal their indexes, which keeps getSelectedValue and
         * getRBButton(index) in step.
         */
        ActionPaymentRBBtnGroup(){
                optionValues = new int[3];
                optionText = new String[3];
                optionValues[0] = 0;
                optionText[0] = res.getString("rbLeaveOpen");
                optionValues[1] = 1;
                optionText[1] = res.getString("rbReverse_Payment");
                optionValues[2] = 2;
                optionText[2] = res.getString("rbLeave_Payment_As_UnappliedCredit");           
        }
    }
    
    /**
     * This is a change listener that listens to rbActionPayment.
     */
    private class ActionPaymentChangeListener implements PropertyChangeListener{
        public void propertyChange(PropertyChangeEvent evt){
            if( evt.getSource() == rbActionPayment){
                // The listener is added before cbCancelStatement is created, so events fired
                // during setup must be ignored.
                if(cbCancelStatement == null)
                    return;
                // Leaving option 1 clears and disables the checkbox, so cancelStatement is always
                // false for actions 0 and 2.
                if(rbActionPayment.getRBButton(1).isSelected()){
                    cbCancelStatement.setEnabled(true);
                } else{
                    cbCancelStatement.setSelected(false);
                    cbCancelStatement.setEnabled(false);
                }
            }
        }
    }    
    
}
