/*
 * Shows one payment AR transaction (date, reference and amount, all read-only) above a table of
 * its applications, and lets the user unapply all of them or only the selected rows. Before each
 * server unapply call, checkWriteOffTransactions asks the billing manager for write-offs tied to
 * the debit transactions. For each write-off not already answered, it opens a modal
 * ChooseWriteOffTransactionForm so the user can pick a correcting transaction type. The answers go
 * to the server as a map from debit ID to a map of write-off to chosen type. The shared flag
 * hasUserCancelledWriteOff carries a cancel or a lookup failure back to the action methods, which
 * then skip the server call. Every button action ends by repopulating the table.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.customer.Currency;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Implements ABSProcessListener only so it can hand itself to the chooser dialog; both callbacks
 * at the end are empty.
 */
public class JCashApplicationUnapply extends   JABSPresentationObject 
                                       implements ABSProcessListener
{
	JABSFaddingLabel lblTitle;
	JLabel lblDate;
	JABSDateField txtDfDate;
	
	JLabel lblReference;
	JTextField txtReference;
	
	JLabel lblAmount;
	JABSRealTextField txtAmount;
	 
	
	UnapplyPaymentTable unapplyPaymentTable;
	
	ABSResourceBundle res;
	
	JABSButton btnUnapplyAll;
	JABSButton btnUnapplySelected;
	JABSButton btnCancel;

	/**
	 * Holds the most recently opened chooser; it is disposed before the next one is created.
	 */
	private ChooseWriteOffTransactionForm dlgChooseWriteOffTrans;
	/**
	 * Reset at the start of each unapply action, and set by a cancelled chooser or by a failed
	 * write-off lookup. It is also the guard of the outer loop in checkWriteOffTransactions, so
	 * once set, no further choosers open during that action.
	 */
	private boolean hasUserCancelledWriteOff = false;
	/**
	 * Constructor
	 */
	public JCashApplicationUnapply() {
		// getCurrentObject().getID() is the payment ID sent in every unapply call, so a current
		// ARTransaction exists from construction on.
		setCurrentObject( new ARTransaction( -1 ) ); 
	}

	/**
	 * Initialize the components
	 */
	protected void initialize() 
	{
		res = ABSResourceBundle.getBundle("CashApplicationUnapply_Res");
		 
		lblTitle = new JABSFaddingLabel();
		lblTitle.setText( res.getString("lblTitle"));
		
		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate"));
		txtDfDate = new JABSDateField();
		lblDate.setLabelFor(txtDfDate);
		txtDfDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblReference = new JLabel();
		lblReference.setText( res.getString("lblReference"));
		txtReference = new JTextField();
		lblReference.setLabelFor(txtReference);
		txtReference.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

		 
		lblAmount = new JLabel();
		lblAmount.setText(res.getString("lblAmount"));
		// set number of digits of amount according to the number of allowed decimals
		int plantDecimals = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency().getInvoiceAmountDecimals();
		// Field width grows with the plant currency's decimals, e.g. 2 decimals gives 12.
		// mapObjectToScreen later resets the fraction digits to the customer's currency.
		txtAmount = new JABSRealTextField(10 + plantDecimals );
		lblAmount.setLabelFor( txtAmount );
		txtAmount.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
		
		btnUnapplyAll = new JABSButton();
		btnUnapplyAll.setText(res.getString("UnapplyAll")); 
	    btnUnapplyAll.setPreferredSize(new Dimension(215, 45));
	    btnUnapplyAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Unapply errors are handled inside the action, so the table is repopulated
					// even after a failure or a cancel.
					action_UnapplyAll();
					unapplyPaymentTable.populate();
				}
			});
	    
		btnUnapplySelected = new JABSButton();
		btnUnapplySelected.setText(res.getString("UnapplySelected")); 
	    btnUnapplySelected.setPreferredSize(new Dimension(215, 45));
	    btnUnapplySelected.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					action_UnapplySelected();
					unapplyPaymentTable.populate();
				}
			});
		
	    btnCancel = new JABSButton();
		btnCancel.setText( res.getString("btnCancel") ); 
	    btnCancel.setPreferredSize(new Dimension(215, 45));
	    btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					action_Cancel();
				}
			});
	    
	 
		unapplyPaymentTable = new UnapplyPaymentTable(this);
		unapplyPaymentTable.setPreferredSize(new Dimension(500,300));
	}
	
	 /**
     * This method is called when table rows selection has changed
     */
    public void actionSelectionChanged() { 
    	// Unapply Selected is enabled only when at least one row is selected and none of the
    	// selected rows is a write-off. A row counts as a write-off when its original transaction
    	// ID differs from its own ID: ID 50 with original 50 passes, ID 51 with original 50
    	// disables the button.
    	int noOfSelectedRows = unapplyPaymentTable.getTable().getSelectedRowCount();
    	if (noOfSelectedRows >0) { 
    		// checking if the selected rows contain writeoff transactions
    		int[] selectedRows = unapplyPaymentTable.getTable().getSelectedRows(); 
    		boolean isWriteOffIncluded = false;
    		ARTransaction at;  
    		for (int i = 0; i< selectedRows.length; i++) { 
    			at =(ARTransaction) unapplyPaymentTable.getTableModel().getObjectAt(
    						unapplyPaymentTable.getTable().convertViewRowToModelRow(selectedRows[i]));
    			if (at.getOriginalArtransaction() != at.getID()) { 
    				isWriteOffIncluded = true;
    				break;
    			}
    		}
    		if (isWriteOffIncluded) { 
    			btnUnapplySelected.setEnabled(false);
    			return;
    		} else {
    			btnUnapplySelected.setEnabled(true);
    			return;
    		}
    	} else { 
    		btnUnapplySelected.setEnabled(false);
    	}
    }
	
	/**
	 * Layout the screen
	 */
	protected void jbInit() 
	{
		/* Initialize the objects */
		initialize();
		
		/* Compose Panel with object information */
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// Date and amount share grid row 1 (columns 1–2 and 20–21). The post-increment on the
		// amount line moves the reference to row 2.
		int i = 1;
		gridBagPanel.addComponent(lblDate, i, 1);
		gridBagPanel.addComponent(txtDfDate, i, 2, 2, 1);
		
		gridBagPanel.addComponent(lblAmount, i, 20, 1, 1);
		gridBagPanel.addComponent(txtAmount, i++, 21, 2, 1);
		
		gridBagPanel.addComponent(lblReference, i, 1, 1, 1);
		gridBagPanel.addComponent(txtReference, i, 2, 4, 1);
 

		
		JPanel panel  = new JPanel(new BorderLayout());

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnUnapplyAll);
		buttonPanel.add(btnUnapplySelected);
		buttonPanel.add(btnCancel);
		

		ABSGridBagPanel gridTotal  = new ABSGridBagPanel();
		gridTotal.addFilledComponent(lblTitle, 1, 1, 7, 1, GridBagConstraints.HORIZONTAL);
		gridTotal.addComponent( gridBagPanel, 2, 1);

		
		this.setLayout(new BorderLayout());		
		 
		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.add(gridTotal, BorderLayout.CENTER);
		 
		panel.add(panel2, BorderLayout.NORTH);
		panel.add(unapplyPaymentTable, BorderLayout.CENTER);


		this.add(panel,  BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);

	}


	protected void mapObjectToScreen( PersistentObject po ) 
	{
		 
		// The title is set only when the screen is hosted in a parent form, and the cast assumes
		// that form is a JDataEntryDialog.
		if ( getParentDataEntryForm() != null )
			((JDataEntryDialog)getParentDataEntryForm()).setTextLabel( res.getString("titleCashApplicationUnapply") );
		 
		ARTransaction arTrans = (ARTransaction)po;

		txtDfDate.setDate(arTrans.getArtransactionDate());
		
		txtReference.setText(arTrans.getRemitIdentification());
		
		// decimals stays 0 when there is no bill-to customer with a positive ID or the currency
		// lookup throws, so the amount is then rounded to whole units. A customer currency with 2
		// decimals shows it rounded to 2 places.
		int decimals = 0;
		try
		{
			if (arTrans.getBillToCustomerLinK() != null && arTrans.getBillToCustomerLinK().getID() > 0)
			{
				Currency currency = ProxyAppServer.getInstance().getCustomerMgr().getCustomerCurrency(arTrans.getBillToCustomerLinK().getID());
				decimals = currency.getInvoiceAmountDecimals(); 
			}
		}catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		txtAmount.setFractionDigits(decimals);
		txtAmount.setValue(ABSUtil.round(arTrans.getAmount(), decimals)) ;
		 
		// The header fields are display-only, and the white background keeps them from looking
		// disabled.
		txtReference.setEditable(false);
		txtAmount.setEditable(false);
		txtDfDate.setEnabled(false);
 
		txtReference.setBackground(Color.white);
		txtAmount.setBackground(Color.white);
		txtDfDate.setBackground(Color.white);
		
		 unapplyPaymentTable.populate();
    	
    	
    	// With no application rows (null or empty data) there is nothing to select, so Unapply
    	// Selected starts disabled.
    	if ( 	( unapplyPaymentTable.getTableModel().getDataArray() == null) ||
    			( unapplyPaymentTable.getTableModel().getDataArray().size() == 0) ) {
    		btnUnapplySelected.setEnabled(false);
    	} else { 
    		btnUnapplySelected.setEnabled(true);
    	}

	}


	/**
	 * Left empty because the screen never writes back into the transaction.
	 */
	protected void mapScreenToObject(PersistentObject po) 
	{
		 
	}



	@SuppressWarnings("unchecked")
	public PersistentObject load( long I_d ) throws Exception
	{
		// Loads the payment by ID as an ARTransaction through the billing manager.
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad( I_d, ARTransaction.class );
	}

	public void action_UnapplyAll() {
		hasUserCancelledWriteOff = false;
		// isPayment is true and the debit ID is -1, so the lookup covers every write-off of the
		// whole payment. A null result (no write-offs) is passed to the server as is.
		HashMap debitTransWithNeutralizingWriteOffs = checkWriteOffTransactions(true,-1);

		// The flag is reset at the top of this method and set by the chooser or a failed
		// write-off lookup. Either therefore aborts the whole unapply, and no server call is made.
		if (hasUserCancelledWriteOff) { 
			 
			return;
		}

		// now invoke the unapply 
		try {
			// Sends the payment ID and the chosen corrections. Exceptions are reported through
			// ExceptionHandler and not rethrown, so the caller still repopulates the table.
			ProxyAppServer.getInstance().getBillingMgr().unapplyPayment(getCurrentObject().getID(),
					debitTransWithNeutralizingWriteOffs);

		} catch(Exception e) {
			ExceptionHandler.handle(e);
		}
	}
	
	
	/**
	 *   Check if transactions have writeoffs, and let the user choose the correction to use
	 * @param isPayment
	 * @param debitARTransactionID to be unapplied  
	 * @return the chosen corrections per debit transaction, or null if there are no write offs
	 */
	
	private HashMap checkWriteOffTransactions(boolean isPayment, long debitARTransactionID) {
		
		// Stays null when the server returns null or an empty map, which the callers pass on
		// unchanged.
		HashMap debitTransWithWriteOffs = null;
 		HashMap debitTransWithNeutralizingWriteOffs = null;
 	 
		try {
			debitTransWithWriteOffs = 
				ProxyAppServer.getInstance().getBillingMgr().getWriteOffTransForUnappyPayment(getCurrentObject().getID(),
					isPayment, debitARTransactionID);
			// Caches the chosen type per write-off across all debit transactions, so a write-off
			// listed under two debits is asked about once and the same answer is reused.
			HashMap alreadyFoundWriteOffs = new HashMap();
			HashMap arOfWriteOffPairs = null;
			if ((debitTransWithWriteOffs != null) &&
				(debitTransWithWriteOffs.size() > 0)) {
				 
				debitTransWithNeutralizingWriteOffs = new HashMap(); 
				Iterator ithm = debitTransWithWriteOffs.keySet().iterator();
				ARTransaction writeOffTrans;
				 
				// The break on cancel leaves only the inner loop. This guard then stops the outer
				// loop before the next debit transaction.
				while (ithm.hasNext() && !hasUserCancelledWriteOff) {
					boolean found = false;
					Long arTrans_ID = (Long)ithm.next();
					ArrayList ar = 
						(ArrayList)debitTransWithWriteOffs.get(arTrans_ID);
					if ((ar != null) && (ar.size() > 0)) {
						arOfWriteOffPairs = new HashMap();
						Iterator it = ar.iterator();
						
						//  need to check if the write off has been found 
						while (it.hasNext()) { 
							writeOffTrans = (ARTransaction)it.next();
							if (!alreadyFoundWriteOffs.containsKey(writeOffTrans) ) { 
								ARTransactionType neutralizingARTrans = null;
								try {
									if (dlgChooseWriteOffTrans!= null) dlgChooseWriteOffTrans.dispose();
									dlgChooseWriteOffTrans = 
											new ChooseWriteOffTransactionForm(getParentFrame() ,
										writeOffTrans, this);
									// The dialog is modal and its constructor calls
									// setVisible(true), so this line runs only after the user has
									// closed it. That is why the cancel state can be read straight
									// away. Cancelling stops the questions for all remaining
									// write-offs.
									if (dlgChooseWriteOffTrans.hasUserCancelled()) {
										hasUserCancelledWriteOff = dlgChooseWriteOffTrans.hasUserCancelled();
										break;
									}
									neutralizingARTrans = dlgChooseWriteOffTrans.getSelectedArtrans();
								} catch( Exception e) {
									ExceptionHandler.handle(e);
								}
		
								// When the dialog threw or no type was stored, the write-off is
								// left out of that debit's pairs map. The debit is still added at
								// the end of the iteration.
								if (neutralizingARTrans != null) {  
									alreadyFoundWriteOffs.put(writeOffTrans, 
										neutralizingARTrans);
									arOfWriteOffPairs.put(writeOffTrans, 
										neutralizingARTrans);
								}
							} else { 
								// record has been already chosen
								arOfWriteOffPairs.put(writeOffTrans, 
									alreadyFoundWriteOffs.get(writeOffTrans));
							}
						}
						debitTransWithNeutralizingWriteOffs.put(arTrans_ID, arOfWriteOffPairs);
					}		//if ((ar != null) && (ar.size() > 0))
				}
			}
		} catch(Exception e) {
			// A failed lookup or dialog setup is treated like a cancel, so the caller makes no
			// unapply call.
			hasUserCancelledWriteOff = true;
			ExceptionHandler.handle(e);
		}
		return debitTransWithNeutralizingWriteOffs;
	}	//checkWriteOffTransactions



	/**
	 * When the selection count equals the total row count, this delegates to action_UnapplyAll.
	 * Otherwise each selected row gets its own write-off lookup (isPayment false, that row's ID)
	 * and its own server call, in selection order. The flag is not reset between rows, so a cancel
	 * ends the work for all later rows: with 3 of 5 rows selected and a cancel on the second, only
	 * the first is unapplied.
	 */
	public void action_UnapplySelected() {
		boolean allSelected = false;
		hasUserCancelledWriteOff = false;
		 
		int[] rows = unapplyPaymentTable.getTable().getSelectedRows();
		int n = rows.length;
		
		int nrRowsInTable = unapplyPaymentTable.getTableModel().getDataArray().size();
		
		//check if all rows are selected
		if (n == nrRowsInTable)  {
			allSelected = true;
			action_UnapplyAll();
		} else {
			HashMap debitTransWithNeutralizingWriteOffs = null;
			for(int i = 0; i<n; i++) {  
				int row = rows[i];

				// Skips negative indexes and an empty table before reading the row's object.
				if (row >= 0 && unapplyPaymentTable.getTable().getRowCount() > 0) {
	
					ARTransaction at = (ARTransaction)unapplyPaymentTable.getTableModel().getObjectAt(
							unapplyPaymentTable.getTable().convertViewRowToModelRow(row));
					debitTransWithNeutralizingWriteOffs = checkWriteOffTransactions(false, at.getID());

					// skipped when the user cancelled the chooser dialog box or the write-off lookup failed
					if (!hasUserCancelledWriteOff) { 
						try {

							// Sends the debit ID, the payment ID, that row's corrections and its
							// cash application ID. A failure is reported and the loop continues
							// with the next row.
							ProxyAppServer.getInstance().getBillingMgr().unapplySelectedPayment(at.getID(),
									getCurrentObject().getID(), debitTransWithNeutralizingWriteOffs,
									at.getCashApplicationID());
						} catch(Exception e) {
							ExceptionHandler.handle(e);
						}
					}

				}
			}	// for
		}	//if (n == nrRowsInTable)
	}		//unapplySelected
	 
	 

	
	// Cancel action
	public void action_Cancel()
	{
		// Closes through the parent form; nothing is sent to the server.
		getParentDataEntryForm().actionClose();
	}


    /**
     * Modal chooser for one write-off. It shows the write-off's type description and a combo of
     * correction types, and its constructor does not return until the user closes it. The outer
     * class reads the outcome through hasUserCancelled and getSelectedArtrans.
     */
    private class ChooseWriteOffTransactionForm extends ABSSelectionDialog {
		ABSResourceBundle res;
		private JLabel lblWriteOffTrans;
		private JABSRedisplayField txtWriteOffTrans;
		private JLabel lblCorrectionArtrans;
		WriteoffComboBox cmbCorrectionArtrans;
		@SuppressWarnings("unused")
		private ABSProcessListener processListener ;
		ARTransaction artrans;
		private JDialog thisDialog;
		private ARTransactionType selectedArtans = null;
		private boolean isCancelled;

		public ChooseWriteOffTransactionForm(
				Frame f,
				ARTransaction artrans,
				ABSProcessListener processListener) throws Exception {
			
			super(f, false, false,  "");
			// Modality makes setVisible(true) below block until the dialog closes.
			setModal(true);
			this.artrans = artrans;
			this.processListener = processListener;
			if (res == null) {
				res = ABSResourceBundle.getBundle("CashApplicationUnapply_Res");
			}
			setTitle(res.getString("lblWriteOffTransaction"));
    	 	// Uses txtWriteOffTrans and cmbCorrectionArtrans, so the components from
    	 	// initializeMainPanel must already exist at this point.
    	 	fillInformation();
    	 	// Reset before setVisible, because actionCancel sets the flag while the dialog is
    	 	// showing; resetting it afterwards would erase the cancel.
    	 	isCancelled = false;
    	 	thisDialog = this;
			pack();
			validate();
			setVisible(true);
		}

		public void fillInformation() { 
			txtWriteOffTrans.setText(
					String.valueOf( 
							artrans.getARTransactionType().getDescription(
									ABSSettings.getCurrentLanguage()
									)
						)
					); 
			// The combo is refreshed with false when the write-off's debit/credit code ends in
			// "C", and with true otherwise.
			cmbCorrectionArtrans.refresh(artrans.getDebitCredit().endsWith("C") ? false : true);
		}

		/**
		 * Initializes the main panel
		 */
		public void initializeMainPanel() throws Exception {
			res = ABSResourceBundle.getBundle("CashApplicationUnapply_Res");
			lblWriteOffTrans = new JLabel();
			lblWriteOffTrans.setText(res.getString("lblWriteOffTransaction"));
			txtWriteOffTrans = new JABSRedisplayField();
			txtWriteOffTrans.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			
			lblCorrectionArtrans = new JLabel();
			lblCorrectionArtrans.setText(res.getString("lblCorrectionArtrans_Text"));
			cmbCorrectionArtrans = new WriteoffComboBox(new WriteoffComboModel());
			cmbCorrectionArtrans.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	
			mainPanel = new ABSGridBagPanel(); 
			mainPanel.addComponent(lblWriteOffTrans, 1, 1 );
			mainPanel.addComponent(txtWriteOffTrans, 1, 2, 2, 1);
			
			mainPanel.addComponent(lblCorrectionArtrans, 2, 1 );
			mainPanel.addComponent(cmbCorrectionArtrans, 2, 2, 2, 1);
			 
		}

		/**
		 *  Verify user input  
		 */
		public boolean actionOk() { 
			// OK with no selection shows an error and returns false. selectedArtans is only set on
			// success, so it stays null otherwise.
			if (cmbCorrectionArtrans.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMustChooseArtrans"),
			    	    res.getString("msgError"), JOptionPane.ERROR_MESSAGE); 
				return false;
			}

			selectedArtans = (ARTransactionType)cmbCorrectionArtrans.getSelectedItem(); 		 
			return true;
		}

		
		public ARTransactionType getSelectedArtrans() {
			return selectedArtans;
		}
		
		public void actionCancel() {
			// Flags the cancel after the superclass handling so the outer loop can stop asking
			// once the constructor returns.
			super.actionCancel();
			isCancelled = true;
		}

		public boolean hasUserCancelled() {
			return isCancelled;
		}
    }

	/**
	 * Empty because nothing here reacts to process events.
	 */
	public void processFinished() {
		
	}
	public void processStarted() {
		
	}


}
