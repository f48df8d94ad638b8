/*
 * Lets the user reverse one accounts-receivable payment by choosing a reversal transaction type,
 * optionally charging an NSF fee and adding a remark. initializeMainPanel loads the NSF fee
 * setting and the credit card module flag, fills the type combo box and lays out the fields.
 * checkTransactionType keeps the OK button enabled only while a type is selected and a payment is
 * set. On OK, actionOk refuses the reversal while a linked credit card transaction has a blocking
 * status, and otherwise asks the billing manager on the app server to reverse the payment.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.exceptions.ReversePaymentException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReversePaymentDialog extends ABSSelectionDialog {
    ABSResourceBundle res;
    private JLabel lblReverseTransactionType;
    private ARTransactionTypeComboBox cmbReverseTransactionType;   
    private JABSCheckBox cbChargeNsfFee;    
    private JLabel lblRemark;
    private JABSStringTextField txtRemark;    
    private ARTransaction paymentToReverse;
    private ARTransactionType nsfFeeTransactionType;
    /**
     * Fee amount from the NSFFEE float setting; it stays 0 when the setting is missing or cannot
     * be read, which keeps the NSF fee checkbox disabled.
     */
    private float nsfFeeSysSetting;
    /**
     * true if the CREDITCARDINTERFACE module is active for the current plant
     */
    boolean hasCreditCardInterface;

    /**
     * Opens the dialog with the main frame as owner and no payment, so checkTransactionType always
     * leaves OK disabled.
     */
    public ReversePaymentDialog () {
        this(MainFrame.getInstance(), null);
    }

    public ReversePaymentDialog (Frame frame, ARTransaction paymentToReverse) {        
    	super(frame, false, true, "");
		
		this.paymentToReverse = paymentToReverse;
		// The combo box is non-null here only if the superclass constructor already built the main
		// panel. With exactly one matching type, that type is preselected and the OK state is
		// checked again, because any earlier check ran before paymentToReverse was assigned.
		if (cmbReverseTransactionType != null && cmbReverseTransactionType.getModel() != null && cmbReverseTransactionType.getModel().getSize() == 1) {
		    cmbReverseTransactionType.setSelectedIndex(0);
		    checkTransactionType();
		}
    }
  
    /**
     * Enables OK only when a transaction type is selected and a payment is set. It runs from the
     * constructor, from panel setup and on every combo box item change.
     */
    private void checkTransactionType(){
		ARTransactionType att = (ARTransactionType)cmbReverseTransactionType.getSelectedItem();
		if (att != null && paymentToReverse != null) {
		    btnOk.setEnabled(true);
		}
		else {
		    btnOk.setEnabled(false);
		    if (paymentToReverse == null) {
                return;
            }
		}
	}
    
    @Override
	public boolean actionOk () {
        //check if valid transaction type is selected
		if (cmbReverseTransactionType.getSelectedItem() == null) {
		    JOptionPane.showMessageDialog(this, res.getString("msgReverseTransactionType"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		    return false;
		}
		
		// refuse the reversal while a credit card transaction of this payment is in progress or authorized
        if (hasCreditCardInterface) {
            CreditCardTransaction cct = null;
            try {
                // A lookup failure is reported and leaves cct null, which lets the reversal go
                // ahead.
                cct = (CreditCardTransaction) ProxyAppServer.getInstance().getBillingMgr().findCreditCardTransaction(paymentToReverse.getID());
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            if (cct != null) {
                // Status 1 shows the in-progress message, and status 2 or 6 shows the authorized
                // message; any other status continues to the reversal.
                if (cct.getStatus() == 1) {
                    JOptionPane.showMessageDialog(ReversePaymentDialog.this, res.getString("msgReverseTransactionWithCCTinProgress"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                } else if (cct.getStatus() == 2 || cct.getStatus() == 6) {
                    JOptionPane.showMessageDialog(ReversePaymentDialog.this, res.getString("msgReverseTransactionWithCCTAuthorized"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
		
        ARTransactionType att = (ARTransactionType)cmbReverseTransactionType.getSelectedItem();
        try {
            // Passes the payment ID, the selected type's ID, whether the NSF fee checkbox is
            // ticked and the raw remark text.
            ProxyAppServer.getInstance().getBillingMgr().reversePayment(
                                                                        paymentToReverse.getID(),
                                                                        att.getID(), 
                                                                        cbChargeNsfFee.isSelected(),txtRemark.getText());
        } catch (ReversePaymentException re) {
        	// Exception type 1 is shown as an information message about an existing NSF fee; other
        	// types are dropped without a message.
        	switch (re.getExceptionType()) {
        	case 1:
        		JOptionPane.showMessageDialog(this, res.getString("msgNSFFeeExists"), res.getString("msgMessage"), JOptionPane.INFORMATION_MESSAGE);
        		break;

			default:
				break;
			}
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        } 
        
        // Returns true after any outcome of the server call, including the exceptions handled
        // above; only the two checks earlier return false.
        return true;
    }

    
    @Override
	public void initializeMainPanel () {

        // The bundle is loaded first because every label and message below, including the one for
        // a failed setting lookup, reads from res.
        res = ABSResourceBundle.getBundle("ReversePaymentDialog_Res");
        try {
            Float f = ProxyAppServer.getInstance().getFloatSettingValue("NSFFEE");
            if (f != null) {
            	nsfFeeSysSetting = f.floatValue();
            } else {
            	nsfFeeSysSetting = 0;
            }
        } catch (Exception e) {
        	ExceptionHandler.handleWithLogOnly(e, res.getString("msgErrSysSetting") + " " + "NSFFEE");
        }
        
        try {
            // The module is looked up for the plant of the current business unit. If the lookup
            // throws, the flag keeps its default false and actionOk skips the credit card check.
            hasCreditCardInterface = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CREDITCARDINTERFACE");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        
        lblReverseTransactionType = new JLabel();
        lblReverseTransactionType.setText(res.getString("lblReverseTransactionType_Text"));
        
        SelectionCriteria sc = new SelectionCriteria();
        // Limits the combo box to transaction types that match DebitCredit "D" and USAGE 4.
        sc.addCondition("DebitCredit", 1, "D", 9);
        sc.addCondition("USAGE", 1, Integer.valueOf(4), 9);
       
        cmbReverseTransactionType = ARTransactionTypeComboBox.createComboBox();
        cmbReverseTransactionType.refresh(sc);
        cmbReverseTransactionType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbReverseTransactionType.addItemListener(new ItemListener(){
                                                      @Override
                                                      public void itemStateChanged(ItemEvent e) {
                                                          checkTransactionType();
                                                      }});
        
        cbChargeNsfFee = new JABSCheckBox();
        cbChargeNsfFee.setText(res.getString("cbChargeNsfFee_Text"));
        
        lblRemark = new JLabel();
        lblRemark.setText(res.getString("lblRemark_Text"));
        
        txtRemark = new JABSStringTextField(30);
        txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // With several types, the selection is cleared so the user must pick one; with exactly
        // one, it stays for the constructor to select.
        if (cmbReverseTransactionType.getModel().getSize() > 1) {
            cmbReverseTransactionType.clearField();
        }
        
        // Sets the initial OK state, which is disabled whenever the payment is not yet assigned.
        checkTransactionType();

        //the NSF fee can only be charged if its transaction type exists and the fee setting is positive
        try {
			nsfFeeTransactionType = ProxyAppServer.getInstance().getBillingMgr().getARTransactionTypeForUsage(5, null, -1L);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

        // Example: with NSFFEE 12.5 and a fee type found, the box is enabled and ticked. With
        // NSFFEE 0, or with no type found, it is unticked and disabled, so actionOk sends false.
        if (nsfFeeTransactionType != null && nsfFeeSysSetting > 0) {
        	cbChargeNsfFee.setEnabled(true);
        	cbChargeNsfFee.setSelected(true);
        	
        } else {
        	cbChargeNsfFee.setSelected(false);
        	cbChargeNsfFee.setEnabled(false);
        }
        	
        // Three rows: labels go in column 1 and fields in column 2, with the checkbox alone in
        // column 2 of row 2.
        mainPanel = new ABSGridBagPanel();
        //first field line
        int idx = 1;
        mainPanel.addComponent(lblReverseTransactionType, idx, 1, 1, 1);
        mainPanel.addFilledComponent(cmbReverseTransactionType, idx, 2, 1, 1, GridBagConstraints.HORIZONTAL);        
        idx++;
        mainPanel.addComponent(cbChargeNsfFee, idx, 2, 1, 1);
        idx++;
        mainPanel.addComponent(lblRemark, idx, 1, 1, 1);
        mainPanel.addFilledComponent(txtRemark, idx, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        idx++;
    }
}
