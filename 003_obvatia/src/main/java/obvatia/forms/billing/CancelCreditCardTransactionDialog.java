/*
 * Lets the user cancel a credit card transaction, either by reversing it (option value 1) or by
 * leaving it unapplied (option value 2), with a remark and, in one gateway case, a request to also
 * cancel the linked statement. initializeMainPanel loads the resources and plant settings and
 * builds the controls; the constructor then relabels the options for refunds and decides whether
 * the statement checkbox is shown. actionOk checks a reversal first, then hands the choice to a
 * daemon CancelThread, which opens a progress dialog and calls the billing manager's
 * cancelCreditCardTransaction. That thread refreshes the owning table panel when the progress
 * dialog reports the process has finished.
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

public class CancelCreditCardTransactionDialog extends ABSSelectionDialog{
	ABSResourceBundle res;
	private JLabel lblRemark;
	private JABSStringTextField txtRemark;
	private JLabel lblAction;
	private ABSRBBtnGroup rbActionPayment;
	private CreditCardTransaction parentCreditCardTrans;
	boolean hasCreditCardInterface;
	private JABSTablePanel tablePanel;
	private JABSCheckBox cbCancelStatement;
	private int creditCardGateWay;
	
	/**
	 * Uses the main frame with no table panel and no transaction, so isRefund and isStatement are
	 * false and the statement checkbox stays hidden.
	 */
	public CancelCreditCardTransactionDialog() {
		this(MainFrame.getInstance(), null , null);
	}
	
	public CancelCreditCardTransactionDialog(Frame frame, JABSTablePanel tablePanel, CreditCardTransaction parentCreditCardTrans) {
		super(frame, false, true, "");
		this.tablePanel = tablePanel;
		this.parentCreditCardTrans = parentCreditCardTrans;
		setSize(400, 200);
		// Both of these calls read parentCreditCardTrans, so they must come after its assignment
		// above rather than in initializeMainPanel.
		setRbActionPayment(parentCreditCardTrans);
		cbCancelStatement.setVisible(visible());
	}
	
	/**
	 * Replaces the two option texts only for a refund that has an AR transaction: a debit flag of
	 * "D" gets the debit wording and any other flag gets the credit wording. In every branch,
	 * option value 1 (reverse) is preselected.
	 */
	private void setRbActionPayment(CreditCardTransaction parentCreditCardTrans) {
		if (parentCreditCardTrans != null && isRefund() && parentCreditCardTrans.getArtransaction() != null) {
			 if (parentCreditCardTrans.getArtransaction().getDebitCredit().equals("D")){
				rbActionPayment.getRBButton(1).setText(res.getString("rbCancel_Refund_Debit_Transaction"));
				rbActionPayment.getRBButton(2).setText(res.getString("rbLeave_Refund_As_UnappliedDebit"));
		    }
		    else {
		    	rbActionPayment.getRBButton(1).setText(res.getString("rbReverse_Refund"));
			    rbActionPayment.getRBButton(2).setText(res.getString("rbLeave_Refund_As_UnappliedCredit"));
		    }
		}
		rbActionPayment.setSelectedValue(1);
	}
	
	@Override
	public boolean actionOk() {
		ARTransactionType arTransType = null;
		// Only a reversal needs an AR transaction type and an unapplied parent; choosing option 2
		// skips both checks and passes a null type to the thread.
		if (rbActionPayment.getSelectedValue() == 1) {
			try {
				// If the lookup throws, the exception is reported and arTransType stays null, so
				// the user also sees the missing-type error below.
				arTransType = ProxyAppServer.getInstance().getBillingMgr().getARTransactionTypeForUsage(1, isRefund());
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			if (arTransType == null) {
				String msgError = isRefund() ? res.getString("msgNoArTransTypeDefined_ForRefundTrans") : res.getString("msgNoArTransTypeDefined_ForPaymentTrans");
				JOptionPane.showMessageDialog(this, msgError, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// A parent AR transaction that has already been applied is not reversed here;
			// returning false keeps the dialog open.
			if (parentCreditCardTrans != null && parentCreditCardTrans.getArtransaction() != null
					&& parentCreditCardTrans.getArtransaction().isAppliedArtransaction()){
				String msgError = isRefund() ? res.getString("msgRefundPartlyPaid") : res.getString("msgPaymentPartlyPaid");
				JOptionPane.showMessageDialog(this, msgError, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// All control values are read on the calling thread before the background work starts, so
		// the thread gets plain values.
		int action = rbActionPayment.getSelectedValue();
		String remarkText = txtRemark.getText();
		boolean cancelStatement = cbCancelStatement.isSelected();
		try {
			new CancelThread(parentCreditCardTrans,arTransType, remarkText, action, cancelStatement).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// Returns true even when creating the thread failed, because that failure is only
		// reported.
		return true;
	}
	
	 /**
	  * Runs the server-side cancellation off the calling thread while a progress dialog shows its
	  * callbacks, and registers itself as that dialog's process listener so it learns when the
	  * work ends.
	  */
	 private class CancelThread extends Thread implements ABSProcessListener{
	    	CreditCardTransaction parentCreditCardTrans;
	    	ARTransactionType arTransType;
	    	String remarkText;
	    	int action;
	    	JGenerationProgress progressDlg;
	    	private boolean cancelStatement;

	         CancelThread(CreditCardTransaction parentCreditCardTrans,ARTransactionType arTransType, String remarkText, int action, boolean cancelStatement) throws RemoteException 
	          {
	    	      // A daemon thread, so a running cancellation does not keep the JVM alive on
	    	      // exit.
	    	      setDaemon(true);
	    	      this.parentCreditCardTrans = parentCreditCardTrans;
	    	      this.arTransType = arTransType;
	    	      this.remarkText = remarkText;
	    	      this.action = action;
	    	      this.cancelStatement = cancelStatement;
	    	      progressDlg = new JGenerationProgress(res.getString("titleCancelCreditCardTransaction"), false, true, true);
				  progressDlg.setSize(600, 400);
				  progressDlg.setVisible(true);
				  progressDlg.setAlwaysOnTop(true);
				  progressDlg.addABSProcessListener(this);
				  // The callback object is keyed by this thread's hash code and shared by the
				  // progress dialog, the CallbackThread and the server call in run, which reads it
				  // back from the dialog.
				  CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
			      progressDlg.setCallbackObject(callbackObj);
	    	      CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
	    	      callbackThread.start();
	        }
	        
	        public void run() {
	        	try {
	        		// Passes the current business unit ID and the literal "CreditCardTransaction"
	        		// along with the user's choices; on any failure the progress dialog is closed
	        		// before the error dialog appears.
	        		ProxyAppServer.getInstance().getBillingMgr().cancelCreditCardTransaction(progressDlg.getCallbackObject(), parentCreditCardTrans,arTransType, remarkText,action, cancelStatement, ABSSettings.getCurrentBusinessUnit().getID(),
	        				"CreditCardTransaction");
	        	}catch (Exception ex) {
	        		progressDlg.dispose();
					ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_settle"));
	        	}
	        }
	        
	        @Override
			public void processStarted() {
				
			}

			@Override
			public void processFinished() {
				// Refreshes the grid that opened the dialog once processing ends.
				tablePanel.actionRefreshGrid();
			}

	    }

	@Override
	public void initializeMainPanel() {
		// Must load first, because every later text, including those in the
		// ActionPaymentRBBtnGroup constructor, is read from res.
		res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");
		try {
			// If the module check throws, hasCreditCardInterface is not set here, which keeps
			// isUsaEPayGateway false unless it was set before.
			hasCreditCardInterface = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CREDITCARDINTERFACE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		try {
			// A missing setting makes the unboxing throw NullPointerException and a non-Integer
			// value throws ClassCastException; both are only logged, and the gateway falls back to
			// 0, which no gateway check matches.
			creditCardGateWay = (Integer) ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "CREDITCARDGATEWAY");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			creditCardGateWay = 0;
		}
		
		lblAction = new JLabel();
		lblAction.setText(res.getString("lblAction_Text"));
		rbActionPayment = new ActionPaymentRBBtnGroup().createABSRBBtnGroup();
		// Keeps the statement checkbox in step with the chosen option.
		rbActionPayment.addPropertyChangeListener(new ActionPaymentChangeListener());
		lblRemark = new JLabel();
		lblRemark.setText(res.getString("lblRemark_Text"));
		txtRemark = new JABSStringTextField(30);
		txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbCancelStatement = new JABSCheckBox();
		cbCancelStatement.setText(res.getString("cbCancelStatement_Text"));
		
		mainPanel = new ABSGridBagPanel();
		int idx = 1;
		mainPanel.addComponent(lblRemark, idx, 1, 1, 1);
		mainPanel.addFilledComponent(txtRemark, idx, 2, 1, 1, 2);
		idx++;
		mainPanel.addComponent(lblAction, idx, 1, 1, 1);
		// Option 1 and the statement checkbox share one row, so the checkbox sits beside the
		// reversal it belongs to; option 2 goes on the next row.
		JPanel p = new JPanel(new BorderLayout());
		p.add(rbActionPayment.getRBButton(1), BorderLayout.WEST);
		p.add(cbCancelStatement,BorderLayout.CENTER);
		mainPanel.addFilledComponent(p, idx, 2, 1, 1, 2);
		idx++;
		mainPanel.addFilledComponent(rbActionPayment.getRBButton(2), idx, 2, 1, 1, 2);
	}
	
	/**
	 * Example: with the interface module, gateway setting 1 and a payment (not a refund) whose
	 * invoice header has document type 2, the checkbox is shown; a refund or any other gateway
	 * hides it.
	 */
	private boolean visible() {
		return isUsaEPayGateway() && !isRefund() && isStatement();
	}
	
	private boolean isStatement(){
		// document type 2 is a statement
		return (parentCreditCardTrans != null
				&&  parentCreditCardTrans.getInvoiceHeader() != null
				&&  parentCreditCardTrans.getInvoiceHeader().getDocumentType()== 2);
	}
	
	private boolean isRefund() {
		// origin 2 is a refund
		return (parentCreditCardTrans != null && parentCreditCardTrans.getOrigin() == 2);
	}
	
	private boolean isUsaEPayGateway() {
		// gateway setting 1 is USAePay
		return (hasCreditCardInterface && creditCardGateWay == 1);
	}
	
	/**
	 * Option values 1 and 2 are the action codes that actionOk checks and sends to the server; the
	 * payment wording set here is replaced for refunds by setRbActionPayment.
	 */
	public class ActionPaymentRBBtnGroup extends ABSRBBtnGroupModel {
	    ActionPaymentRBBtnGroup() {
	        optionValues = new int[2];
	        optionText = new String[2];
	        optionValues[0] = 1;
	        optionText[0] = res.getString("rbReverse_Payment"); 
	        optionValues[1] = 2;
	        optionText[1] = res.getString("rbLeave_Payment_As_UnappliedCredit");
	    }
	}
	
	/**
	 * Enables the statement checkbox only while option 1 is selected; switching away also clears
	 * it, so cancelStatement is false whenever the payment is left unapplied.
	 */
	private class ActionPaymentChangeListener implements PropertyChangeListener {
		  public void propertyChange(PropertyChangeEvent evt) {
		    	if (evt.getSource() == rbActionPayment) {
		    		if(rbActionPayment.getRBButton(1).isSelected()) {
		    			cbCancelStatement.setEnabled(true);
		    		}else {
		    			cbCancelStatement.setSelected(false);
		    			cbCancelStatement.setEnabled(false);
		    		}
		    	}
		    }
		}


}
