/*
 * Collects a refund request for one or more credit card transactions and hands it to the
 * application server on a background thread. initAditionalObjects reads the gateway type and the
 * test-environment flag. initControls and initializeMainPanel then build and lay out controls
 * whose set depends on those two values, and the constructor picks the default refund action.
 * Choosing full or partial refund switches the amount and reference controls through a property
 * change listener. actionOk checks a partial amount, gathers transaction IDs, the remark and any
 * referenced AR transactions, and starts RefundThread, which shows a progress dialog and calls the
 * billing manager.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantCreditCardEBC;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class RefundCreditCardTransactionDialog
		extends ABSSelectionDialog {

	ABSResourceBundle res = ABSResourceBundle
			.getBundle("CreditCardTransaction_Res");

	private JLabel lblRemark;
	private JABSStringTextField txtRemark;
	private JLabel lblAction;
	private ABSRBBtnGroup rbActionRefund;
	private JCheckBox cbReference;
	private JLabel lblAmount;
	private JABSRealTextField txtAmount;

	/**
	 * Raw list expected to hold CreditCardTransaction objects. The first element supplies the
	 * limits for a partial refund, and a list of exactly one element enables the parent link for
	 * the reference selection.
	 */
	private ArrayList creditCardTransactions;
	private BusinessUnit bu;
	boolean hasCreditCardInterface;
	private JARTransactionSelectionField cmbArtransaction;
	//keeps reference to ArTransactions (as duplicate of cmbArtransaction selected items)
	private ArrayList<ARTransaction> refundARTransactions;
	
	private String dialogName;
	/**
	 * Read from the CREDITCARDGATEWAY setting, and 0 when that setting cannot be read. Value 0
	 * adds the AR transaction reference controls and uses the simple amount check; any other value
	 * uses the check against the unapplied balance.
	 */
	private int creditcardgatewayType;
	
	private JLabel lblWarning;
	/**
	 * True only for gateway type 1 when the plant's settings are in the test environment; it
	 * decides whether lblWarning is created and placed.
	 */
	private boolean eBizChargeTestEnvironment;

	public RefundCreditCardTransactionDialog() {
		super();
	}

	public RefundCreditCardTransactionDialog(Frame frame) {
		this(frame, null, null,"");
	}
	
	public RefundCreditCardTransactionDialog(String dialogName) {
		this(MainFrame.getInstance(), null, null,dialogName);
	}

	/**
	 * Reads rbActionRefund and creditcardgatewayType, so both must already be set by the time the
	 * super constructor returns. A null transaction list leaves full refund selected with the
	 * group disabled.
	 */
	public RefundCreditCardTransactionDialog(Frame frame, ArrayList creditCardTransactions, BusinessUnit bu, String dialogName) {
		super(frame, false, true, "");
		this.creditCardTransactions = creditCardTransactions;
		this.bu = bu;
		this.dialogName = dialogName;
		// Partial refund is forced when gateway type is 1 and the first transaction has status 6
		// (partly refunded); only the first element is checked, so the list must not be empty
		// when gateway type is 1.
		if (creditcardgatewayType == 1 &&
		        (creditCardTransactions != null && ((CreditCardTransaction) creditCardTransactions.get(0)).
		         getStatus() == 6)) {
		    rbActionRefund.setSelectedValue(2);
		    rbActionRefund.setEnabled(false);
		} else {
    		// Set defaults.
            rbActionRefund.setSelectedValue(1);
    
    		// Disable if no credit card transactions are specified.
    		if (creditCardTransactions != null && creditCardTransactions.size() != 0)
    			rbActionRefund.setEnabled(true);
    		else
    			rbActionRefund.setEnabled(false);
		}
	}

	@Override
	public boolean actionOk() {
		// Read before the action check, so a full refund also carries whatever the field holds,
		// which the listener normally clears.
		double refundAmount = txtAmount.getValue();

		// Partial refunds are checked against the first transaction only.
		if (rbActionRefund.getSelectedValue() == 2) {
			CreditCardTransaction cct = (CreditCardTransaction) creditCardTransactions
					.get(0);
			if (creditcardgatewayType == 0) {
				if (refundAmount < 0
						|| refundAmount > cct.getArtransaction().getAmount()) {
					JOptionPane.showMessageDialog(this, res
							.getString("msgWrongRefundAmt"),
							res.getString("msgError"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			else {
				// Example: an AR amount of 100 with 30 already applied gives a maximum of 70, so
				// 80 is rejected and the message shows 70.0. Zero is rejected on this path but
				// allowed on the type 0 path.
				double maxPossibleRefundAmount = cct.getArtransaction().getAmount()
	            - cct.getArtransaction().getTotalAppliedAmount() ;
				if (refundAmount <= 0 
						|| refundAmount > maxPossibleRefundAmount) {
					String message = res.getString("msgWrongRefundAmtEBiz");
					MessageFormat mf = new MessageFormat(message);
					JOptionPane.showMessageDialog(this, mf.format(
							new Object[] {String.valueOf(maxPossibleRefundAmount)}), res.getString("msgError"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}

		String remark = txtRemark.getText();
		ArrayList transactions = new ArrayList();
		// Only IDs are sent to the server; a null creditCardTransactions leaves the list empty,
		// since a full refund reaches this loop without the partial-refund checks.
		if (creditCardTransactions != null) {
			Iterator it = creditCardTransactions.iterator();
			CreditCardTransaction cct = null;
			while (it.hasNext()) {
				cct = (CreditCardTransaction) it.next();
				transactions.add(Long.valueOf(cct.getID()));
			}
		}
		// A ticked reference with a selection takes that selection, and an unticked or absent
		// checkbox clears it. A ticked box with no selection keeps the list captured when the
		// selection dialog closed.
		if(cbReference!=null && cbReference.isSelected()&&cmbArtransaction.getSelectedARTransactions()!=null){
			refundARTransactions = cmbArtransaction.getSelectedARTransactions();			
		} else if (cbReference == null || !cbReference.isSelected()) {
			refundARTransactions = null;
		}
		// The refund runs asynchronously, so true is returned before the server outcome is known,
		// and also when starting the thread fails.
		try {
			// The radio value 1 becomes fullRefund inside the thread.
			new RefundThread(transactions, rbActionRefund.getSelectedValue(),
					refundAmount, refundARTransactions, remark, bu).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		return true;
	}

	@Override
	public void initializeMainPanel() {
		initControls();

		mainPanel = new ABSGridBagPanel();

		// Rows: remark on 1, full refund on 2, partial refund with the optional reference controls
		// on 3, and amount on 4 in columns 3 and 4. The post-increment after the amount puts any
		// warning on row 5.
		int idx = 1;
		
		mainPanel.addComponent(lblRemark, idx, 1, 1, 1);
		mainPanel.addFilledComponent(txtRemark, idx, 2, 4, 1, 2);
		idx ++;

		// Action (full or partial refund)
		mainPanel.addComponent(lblAction, idx, 1, 1, 1);
		mainPanel.addComponent(rbActionRefund.getRBButton(1),
				idx, 2, 1, 1);
		idx++;
		mainPanel.addComponent(rbActionRefund.getRBButton(2),
				idx, 2, 1, 1);
		if(creditcardgatewayType == 0){
			mainPanel.addComponent(cbReference, idx, 3, 1, 1);
			mainPanel.addComponent(cmbArtransaction, idx, 4, 2, 1);
		}
		idx++;

		// Amount
		mainPanel.addComponent(lblAmount, idx, 3, 1, 1);
		mainPanel.addComponent(txtAmount, idx++, 4, 1, 1);
		
		if (eBizChargeTestEnvironment) {
            mainPanel.addComponent(lblWarning, idx, 1, 1, 1);
        }

	}

	/**
	 * Which controls exist depends on creditcardgatewayType and eBizChargeTestEnvironment, so
	 * initAditionalObjects must have set them first. cbReference and cmbArtransaction stay null
	 * for any gateway type other than 0.
	 */
	protected void initControls() {

		// Action - full or partial refund.
		lblAction = new JLabel();
		lblAction.setText(res.getString("lblAction_Text"));
		rbActionRefund = new ActionRefundRBBtnGroup().createABSRBBtnGroup();
		rbActionRefund
				.addPropertyChangeListener(new ActionRefundChangeListener());

		// Remark
		lblRemark = new JLabel();
		lblRemark.setText(res.getString("lblRemark_Text"));
		txtRemark = new JABSStringTextField(30);
		txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Amount
		lblAmount = new JLabel();
		lblAmount.setText(res.getString("lblAmount_Text"));
		txtAmount = new JABSRealTextField();
		// The amount is limited to seven characters with two decimals and no negatives.
		txtAmount.setNoOfChars(7);
		txtAmount.setFractionDigits(2);
		txtAmount.setPositive(true);
		txtAmount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		if (eBizChargeTestEnvironment) {
            lblWarning = new JLabel();
            lblWarning.setText("<html>" + res.getString("lblWarningTestEnvironment1")
                    + "<br>" + res.getString("lblWarningTestEnvironment2")
                    + "</html>");
            lblWarning.setIcon(ABSIconProvider.getInstance().getImageIcon(
                    "/obvatia/icons/Warning.gif"));
            lblWarning.setName("lblWarning");
        }
		
		if(creditcardgatewayType == 0){
			cmbArtransaction = new JARTransactionSelectionField(){
					@Override
					public synchronized void closeDialog() {
					    super.closeDialog();
					    RefundCreditCardTransactionDialog.this.refundARTransactions = getSelectedARTransactions();			
					    RefundCreditCardTransactionDialog.this.txtAmount.setValue(getAmountSum());				
					    RefundCreditCardTransactionDialog.this.txtAmount.setEnabled(!isIsMultiple());
				    };			
				};
			cmbArtransaction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			
			cbReference = new JABSCheckBox();
			cbReference.setText(res
					.getString("lblReference"));
			cbReference.addActionListener(ev -> actionReference());
		}	
	}
	
	@Override
	public void initAditionalObjects() {
		// Loaded here as well because this method may run before the field initializer assigns
		// res.
		if (res == null) {
			res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");
		}
		try {
			hasCreditCardInterface = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"CREDITCARDINTERFACE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		eBizChargeTestEnvironment = false;
	    try {
            creditcardgatewayType  = ProxyAppServer.getInstance().
            	getIntegerSettingValue("CREDITCARDGATEWAY");
        } catch (Exception ex) {
        	// Any failure reading the setting falls back to gateway type 0.
        	creditcardgatewayType = 0;
        }
        // Only type 1 loads the plant settings; a server error there leaves the test-environment
        // flag false.
        if (creditcardgatewayType == 1) {
            try {
                PlantCreditCardEBC plantCreditCardEBC = (PlantCreditCardEBC) ProxyAppServer.getInstance()
                        .getApplicationAccessMgr().genericLoad(
                                ABSSettings.getCurrentBusinessUnit().getPlant().getID(), PlantCreditCardEBC.class);
                eBizChargeTestEnvironment = plantCreditCardEBC.getEnvironment() == PlantCreditCardEBC.ENVIRONMENT_TEST;
            } catch (ServerArchipelException e) {
                ExceptionHandler.handle(e);
            }
        }
	}
	
	/**
	 * Option values 1 (full) and 2 (partial) are the values compared throughout the dialog.
	 */
	public class ActionRefundRBBtnGroup
			extends
				ABSRBBtnGroupModel {

		ActionRefundRBBtnGroup() {
			super();
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbRefund_Full");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbRefund_Part");
		}

	}

	private class ActionRefundChangeListener
			implements
				PropertyChangeListener {

		public ActionRefundChangeListener() {
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Choosing partial enables the amount and the reference checkbox. Choosing full
			// unticks and disables the reference, clears the AR selection, and clears and disables
			// the amount. The reference controls are touched only when they exist, which is for
			// gateway type 0.
			if (evt.getSource() == rbActionRefund) {
				if (rbActionRefund.getSelectedValue() == 2) {
					if(cbReference != null){
					    cbReference.setEnabled(true);
					}
					txtAmount.setEnabled(true);					
				} else if (rbActionRefund.getSelectedValue() == 1) {
					if (cbReference != null && cmbArtransaction != null) {
						cbReference.setEnabled(false);
						cbReference.setSelected(false);
						cmbArtransaction.setEnabled(false);
						cmbArtransaction.clearField();
					}
					txtAmount.clearField();
					txtAmount.setEnabled(false);
				}
			}
		}

	};

	@SuppressWarnings("unchecked")
	private class RefundThread extends Thread implements ABSProcessListener {

		ArrayList transactions;
		boolean fullRefund;
		double refundAmount;
		ArrayList<ARTransaction> refundARTrans;
		String remark;
		BusinessUnit bu;
		JGenerationProgress progressDlg;

		RefundThread(ArrayList transactions, int refundType,
				double refundAmount, ArrayList<ARTransaction> refundARTrans, String remark, BusinessUnit bu) throws RemoteException {
			super();
			// As a daemon, a pending refund thread does not keep the JVM running at exit.
			setDaemon(true);
			this.transactions = new ArrayList();
			this.transactions = transactions;
			this.fullRefund = (refundType == 1);
			this.refundAmount = refundAmount;
			this.refundARTrans = refundARTrans;
			this.remark = remark;
			this.bu = bu;

			// The progress dialog is shown and the callback thread started here, on the caller's
			// thread, before run begins. The callback object is keyed by this thread's hash code.
			progressDlg = new JGenerationProgress(res
					.getString("titleRefund_Transactions"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		@Override
        public void run() {
			try {
				// An empty ID list, as built from a null transaction list, skips the server call.
				if (transactions != null && transactions.size() > 0) {
					ProxyAppServer.getInstance().getBillingMgr()
							.refundTransactions(progressDlg.getCallbackObject(), transactions,
									bu.getID(), refundARTrans, fullRefund, refundAmount, remark, dialogName);
				}
			} catch (Exception ex) {
				// Failures are passed to handleWithLogOnly together with the settle failure text.
				ExceptionHandler
						.handleWithLogOnly(ex, res
								.getString("msgFailed_to_settle"));
			}
		}

		@Override
		public void processStarted() {

		}

		@Override
		public void processFinished() {
		}

	}
	
	/**
	 * Reached only through cbReference's listener, which exists only for gateway type 0, so
	 * cmbArtransaction is set here. The parent credit transaction is passed to the selection field
	 * only when exactly one credit card transaction is being refunded.
	 */
	private void actionReference() {
        if (cbReference.isSelected()) {			
			cmbArtransaction.setEnabled(true);
			
			if(   creditCardTransactions!=null 
			   && creditCardTransactions.size() == 1) {
				CreditCardTransaction cct = (CreditCardTransaction)creditCardTransactions.get(0);
				if ( cct!=null 
					 && cmbArtransaction != null) {
					cmbArtransaction.setParentCreditARTransaction(cct);				
				}
			}
			
		} else {
			// Unticking clears the selection, but refundARTransactions keeps any list already
			// captured from closeDialog until actionOk resets it.
			cmbArtransaction.clearField();
			cmbArtransaction.setEnabled(false);
		}
	}
}
