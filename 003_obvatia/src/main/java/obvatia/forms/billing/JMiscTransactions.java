/*
 * Edits one miscellaneous AR transaction, debit or credit, for the customer given as parent
 * object, and can attach a credit card transaction to it. initialize builds the widgets and reads
 * whether the credit card module is present; jbInit then lays them out, so both must run before
 * any mapping. mapObjectToScreen fills the form, reloads the customer with billing info and finds
 * any linked credit card transaction; the two radio groups' listeners refresh the type list and
 * the credit card choice. mapScreenToObject writes the form back, using the shared customer, cct
 * and hasCreditCardInterface fields; load, store and create go through the billing manager of
 * ProxyAppServer.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Screen for entering miscellaneous debit and credit AR transactions of a customer.
 * A debit has an invoice number, a credit has a remittance identification reference.
 * With the credit card interface, a credit card transaction can be generated for the entry.
 */
public class JMiscTransactions extends JABSPresentationObject{
	
	/**
	 * Bundle "CashApplication_Res" supplies every label, option and message text on this screen.
	 */
	ABSResourceBundle res;
	JLabel lblCustomer;
	JLabel lblDate;
	JLabel lblTransactionType;
	JLabel lblReference;
	JLabel lblAmount;
	JLabel lblRemark;

	JABSRedisplayField txtCustomer;
	JABSDateField dfDate;
	ABSRBBtnGroup rbDebitCredit;
	ARTransactionTypeComboBox cmbTransactionType;
	JABSStringTextField txtRemit;
	JABSStringTextField txtRemark;
	JABSNumberTextField txtInvoiceNumber;
	JABSRealTextField txtAmount;
	ABSGridBagPanel gridBagPanel;

	/**
	 * Set from the parent object, then replaced in mapObjectToScreen by a copy loaded with billing
	 * info; changeCreditCardSelections and actionUseCreditCard read its profile number.
	 */
	Customer customer;

	//credit card fields
	JABSFaddingLabel titleCreditCard;
	JLabel lblCreditCard;
	JLabel lblUseCreditCard;
	ABSRBBtnGroup rbUseCreditCard;
	/**
	 * Set once in initialize; while false the credit card widgets stay null, and every path that
	 * touches them first checks this flag, or checks cct, which then stays null.
	 */
	boolean hasCreditCardInterface;
	JLabel lblCCTStatus;
	JLabel lblCCTProfileNumber;
	JLabel lblCCTRespDateTime;
	JLabel lblCCTAuthorizationCode;
	JABSRedisplayField txtCCTStatus;
	JABSRedisplayField txtCCTProfileNumber;
	JABSRedisplayField txtCCTRespDateTime;
	JABSRedisplayField txtCCTAuthorizationCode;
	/**
	 * Invoice amount decimals of the customer's currency; for a currency with 3 decimals the
	 * amount field shows 3 fraction digits instead of the default 2.
	 */
	int decimals;
	/**
	 * Null without the interface; with it, after mapObjectToScreen this holds either the
	 * transaction found for the AR transaction or a new empty one.
	 */
	CreditCardTransaction cct;

	/**
	 * Formats the response time as day-month-year with dashes.
	 */
	protected SimpleDateFormat dateFormatTxt = new SimpleDateFormat("dd-MM-yyyy");
	
	public JMiscTransactions() {
		super();
		setCurrentObject(new ARTransaction());
		cct=null;
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		ARTransaction at;
		at=(ARTransaction)po;

		customer = (Customer)getParentObject();
		if (customer!=null) {
			txtCustomer.setText(""+customer.getNumber(), customer.getName());
			decimals = customer.getCurrency().getInvoiceAmountDecimals();
			txtAmount.setFractionDigits(decimals);
			try {
				// Reload adds billing info, needed for the profile number; if it throws, the
				// handler is called and customer stays the parent version.
				customer = ProxyAppServer.getInstance().getCustomerMgr().getCustomerWithCBI(customer.getID(), true);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
		dfDate.setDate(at.getArtransactionDate()); 
		// An empty debit/credit code leaves the radio group as it is; "C" selects 2 (credit), any
		// other code selects 1 (debit).
		if (!at.getDebitCredit().equals(""))
			rbDebitCredit.setSelectedValue(at.getDebitCredit().equals("C")?2:1);
		cmbTransactionType.setSelectedItem(at.getARTransactionType());
		txtRemit.setText(at.getRemitIdentification());
		txtInvoiceNumber.setValue(at.getInvoiceNumber());
		txtAmount.setValue(at.getAmount());
		txtRemark.setText(at.getRemark());
		// In mode 1 the form always starts as a debit, whatever the object holds.
		if(getMode()==1)
			rbDebitCredit.setSelectedValue(1);
		// Re-enabled on every mapping because an earlier record with a credit card transaction may
		// have disabled them.
		cmbTransactionType.setEnabled(true);
		rbDebitCredit.setEnabled(true);
		txtRemit.setEnabled(true);
		txtAmount.setEnabled(true);

		// Cleared so a transaction found for the previous record does not carry over.
		cct = null;
		if(hasCreditCardInterface){
			if(getMode() == 2) {
				//find cct associated with at
				try {
					// Looked up by the AR transaction ID; if the call throws, cct stays null and
					// the form stays editable.
					cct = (CreditCardTransaction)ProxyAppServer.getInstance().getBillingMgr().findCreditCardTransaction(at.getID());
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				if(cct != null){
					rbDebitCredit.setEnabled(false);//Changing not possible
					// Status 4 is shown as canceled by getCCTStatusDescription; only then do type
					// and amount stay editable, every other status locks them.
					if(cct.getStatus()!=4){//4 - canceled
						cmbTransactionType.setEnabled(false);
						txtAmount.setEnabled(false);
					}
					txtRemit.setEnabled(false);
					txtCCTStatus.setText(getCCTStatusDescription(cct.getStatus()));
					txtCCTProfileNumber.setText(cct.getProfileNumber());
					if(cct.getRespDateTime() != null)
						txtCCTRespDateTime.setText(dateFormatTxt.format(cct.getRespDateTime()));
					txtCCTAuthorizationCode.setText(cct.getAuthorizationCode());
				}
			} else if (getMode() == 1){
				txtCCTStatus.clearField();
				txtCCTProfileNumber.clearField();
				txtCCTRespDateTime.clearField();
				txtCCTAuthorizationCode.clearField();	
			}
			changeCreditCardSelections();
			// Called before the placeholder is created, so changeCreditCardSelections may see a
			// null cct here; the new object lets mapScreenToObject fill it later.
			if(cct == null) cct = new CreditCardTransaction();
		}
	}
	
	/**
	 * Sets radio value 1 (generate) or 2 (manual) and whether the user may change it; the first
	 * matching branch wins. Example: in mode 1 with debit selected and cct null, the first three
	 * tests fail and the group is disabled on manual.
	 */
	private void changeCreditCardSelections(){
		if(hasCreditCardInterface){
			
			//No credit card payment if the customer's billing info has no profile
			if(customer != null && customer.getCustomerBillingInfo() != null && customer.getCustomerBillingInfo().getProfileNumber() == null){
				rbUseCreditCard.setEnabled(false);
				rbUseCreditCard.setSelectedValue(2);
			} else if(cct !=null && cct.getID() > -1) {//credit card payment is already selected and cannot be changed
				rbUseCreditCard.setEnabled(false);
				rbUseCreditCard.setSelectedValue(1);
			} else if(getMode()!=1 && cct != null && cct.getID() != -1 || rbDebitCredit.getSelectedValue() != 1) {
				rbUseCreditCard.setEnabled(true);
				rbUseCreditCard.setSelectedValue(2);
			} else {
				rbUseCreditCard.setEnabled(false);
				rbUseCreditCard.setSelectedValue(2);
			}
		}
		
	}
	
	@Override
	protected void mapScreenToObject(PersistentObject po) {
		// A null object is left alone; otherwise a parent customer is required, as its ID and
		// currency are read without a null check.
		ARTransaction at = (ARTransaction)po;
		if (at==null) 
			return;
		customer  = (Customer)getParentObject();
		at.setBillToCustomerLinK(new CustomerLink(customer.getID()));
		at.setBusinessUnit(ABSSettings.getCurrentBusinessUnit());
		at.setCurrency(customer.getCurrency());
		at.setArtransactionDate(dfDate.getSQLDate());
		at.setDebitCredit(rbDebitCredit.getSelectedValue()==1?"D":"C");
		at.setARTransactionType((ARTransactionType)cmbTransactionType.getSelectedItem());
		// Only one reference is kept: a credit stores the remittance text and invoice number 0, a
		// debit stores the invoice number and an empty remittance, matching the field
		// actionDebitCredit shows.
		if (rbDebitCredit.getSelectedValue()==2) {
			at.setRemitIdentification(txtRemit.getText());
			at.setInvoiceNumber(0);
		}
		else {
			at.setRemitIdentification("");
			at.setInvoiceNumber(txtInvoiceNumber.getValue());
		}
		at.setAmount(txtAmount.getValue());
		at.setRemark(txtRemark.getText());
		// Payment type 9 and the open flag are set on every save, whatever was loaded.
		at.setPaymenttype(9);
		at.setIsOpen_YN(true);

		//Credit Card Transaction exist and credit card payment is selected?
		if(cct != null && hasCreditCardInterface && rbUseCreditCard.getSelectedValue() == 1){
			// An ID of 0 or less counts as not stored yet, so creation data is filled once:
			// today's date, the AR transaction's business unit and merchant ID, a link back, the
			// customer's profile number or null without billing info, no export time and retry
			// trace 0.
			if(cct.getID() <= 0){//Credit Card Transaction is to add. So set additional parameters
				cct.setCreationDate(new java.sql.Date(System.currentTimeMillis()));
				cct.setBusinessUnit(at.getBusinessUnit());
				cct.setArtransaction(at);
				cct.setProfileNumber(customer.getCustomerBillingInfo() != null ? customer.getCustomerBillingInfo().getProfileNumber(): null);
				cct.setMerchantID(at.getBusinessUnit().getMerchantId());
				cct.setLastExportTimestamp(null);
				cct.setRetryTrace(0);
			}
			// Origin is 2 for a credit and 3 for a debit, set on new and stored transactions
			// alike.
			cct.setOrigin(rbDebitCredit.getSelectedValue()==2?2:3);
			at.setCreditCardTransaction(cct);
		}
		// A stored transaction (ID above 0) with generate chosen is flagged 'D' and attached
		// again.
		if(hasCreditCardInterface && rbUseCreditCard.getSelectedValue() == 1 && cct != null && cct.getID() > 0){
			cct.setDBFlag('D');
			at.setCreditCardTransaction(cct);
		}
	}

	@Override
	public PersistentObject load(long id) throws Exception {
		PersistentObject po=null;
		// Generic load by ID, typed to ARTransaction.
		po=ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, ARTransaction.class);
		return po;
	}
	

	@Override
	public void store() throws Exception {
		// Sends the current object, filled by mapScreenToObject, to the update call.
		ProxyAppServer.getInstance().getBillingMgr().updateARTransaction(getCurrentObject());
	}


	@Override
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		ARTransaction at = (ARTransaction)po;
		// Origin 5 marks entries created here; the returned ID is set on the object so later store
		// calls update that record.
		at.setOrigin(5);
		po.setID(ProxyAppServer.getInstance().getBillingMgr().addARTransaction(at));
	}

	@Override
	public void remove() {
	}
	
	/**
	 * Builds every widget; the credit card part is skipped entirely when the module check fails.
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("CashApplication_Res");
		lblCustomer=new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer=new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDate=new JLabel();
		lblDate.setText(res.getString("lblDate_Text1"));
		dfDate=new JABSDateField();
		dfDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		dfDate.setNotNull(true);	
		lblDate.setLabelFor(dfDate);
		rbDebitCredit=new DebitCreditRBBtnGroup().createABSRBBtnGroup();
		// Each change of debit/credit reloads the type list and the credit card choice through
		// actionDebitCredit.
		rbDebitCredit.addPropertyChangeListener( new DebitCreditChangeListener());
		lblTransactionType=new JLabel();
		lblTransactionType.setText(res.getString("lblTransactionType_Text"));
		cmbTransactionType=ARTransactionTypeComboBox.createComboBox();
		cmbTransactionType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
 		cmbTransactionType.setNotNull(true);
		SelectionCriteria sc=new SelectionCriteria();
		// At start only types whose Predefined value is "N" are listed; actionDebitCredit later
		// adds a DebitCredit condition.
		sc.addCondition("Predefined", 1,"N", 9);		
		cmbTransactionType.refresh(sc);
		lblTransactionType.setLabelFor(cmbTransactionType);
		lblReference=new JLabel();
		lblReference.setText(res.getString("lblReference_Text1"));
		txtRemit=new JABSStringTextField();
		txtRemit.setNoOfChars(12);
		txtRemit.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtInvoiceNumber=new JABSNumberTextField();
		txtInvoiceNumber.setNoOfChars(12);
		txtInvoiceNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// The label points at the remittance field even though the invoice field shares its row.
		lblReference.setLabelFor(txtRemit);
		lblAmount=new JLabel();
		lblAmount.setText(res.getString("lblAmount_Text1"));
		txtAmount=new JABSRealTextField();
		txtAmount.setNoOfChars(15);
		txtAmount.setFractionDigits(2);
		txtAmount.setNotNull(true);
		txtAmount.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblAmount.setLabelFor(txtAmount);
		lblRemark=new JLabel();
		lblRemark.setText(res.getString("lblRemark_Text1"));
		txtRemark=new JABSStringTextField();
		txtRemark.setNoOfChars(30);
		txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblRemark.setLabelFor(txtRemark);
		
		//credit card
		try {
			// Module is checked by the current plant's code; if the call throws, the flag stays
			// false and the method returns early.
			hasCreditCardInterface = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CREDITCARDINTERFACE");
		} catch (Exception e) {	ExceptionHandler.handle(e); }
		if(!hasCreditCardInterface)
			return;
		titleCreditCard = new JABSFaddingLabel();
		titleCreditCard.setText(res.getString("titleCreditCard_Text"));
		lblCreditCard = new JLabel();
		lblCreditCard.setText(res.getString("titleCreditCard_Text"));
		lblUseCreditCard = new JLabel();
		lblUseCreditCard.setText(res.getString("lblUseCreditCard_Text1"));
		rbUseCreditCard=new UseCreditCardRBBtnGroup().createABSRBBtnGroup();
		rbUseCreditCard.addPropertyChangeListener( new UseCreditCardChangeListener());
		lblCCTStatus = new JLabel();
		lblCCTStatus.setText(res.getString("lblCCTStatus_Text"));
		lblCCTProfileNumber = new JLabel();
		lblCCTProfileNumber.setText(res.getString("lblCCTProfileNumber_Text"));
		lblCCTRespDateTime = new JLabel();
		lblCCTRespDateTime.setText(res.getString("lblCCTRespDateTime_Text"));
		lblCCTAuthorizationCode = new JLabel();
		lblCCTAuthorizationCode.setText(res.getString("lblCCTAuthorizationCode_Text"));
		txtCCTStatus = new JABSRedisplayField();
		txtCCTStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		txtCCTProfileNumber = new JABSRedisplayField();
		txtCCTProfileNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		txtCCTRespDateTime = new JABSRedisplayField();
		txtCCTRespDateTime.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		txtCCTAuthorizationCode = new JABSRedisplayField();
		txtCCTAuthorizationCode.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

	}

	@Override
	protected void jbInit() {
		// Must run first, since the layout below reads hasCreditCardInterface and the widgets it
		// creates.
		initialize();

		gridBagPanel=new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCustomer,1,1);
		gridBagPanel.addComponent(txtCustomer,1,2,4,1);
		gridBagPanel.addComponent(lblDate,2,1);
		gridBagPanel.addComponent(dfDate,2,2,2,1);
		gridBagPanel.addComponent(rbDebitCredit.getRBButton(1),3,2,2,1);
		gridBagPanel.addComponent(rbDebitCredit.getRBButton(2),3,4,2,1);
		gridBagPanel.addComponent(lblTransactionType,4,1);
		gridBagPanel.addComponent(cmbTransactionType,4,2,4,1);
		gridBagPanel.addComponent(lblReference,5,1);
		// Invoice and remittance fields take the same cell; actionDebitCredit hides one of them.
		gridBagPanel.addComponent(txtInvoiceNumber,5,2,2,1);
		gridBagPanel.addComponent(txtRemit,5,2,2,1);
		gridBagPanel.addComponent(txtRemit,5,2,2,1);
		gridBagPanel.addComponent(lblAmount,6,1);
		gridBagPanel.addComponent(txtAmount,6,2,2,1);
		gridBagPanel.addComponent(lblRemark,7,1);
		gridBagPanel.addComponent(txtRemark,7,2,4,1);
		// Rows 8 to 14 hold the credit card section and exist only with the module.
		if(hasCreditCardInterface){
			gridBagPanel.addFilledComponent(titleCreditCard, 8, 1, 6, 1, GridBagConstraints.HORIZONTAL);
			gridBagPanel.addComponent(lblUseCreditCard, 9, 1);
			gridBagPanel.addComponent(rbUseCreditCard.getRBButton(1),9,2,4,1);
			gridBagPanel.addComponent(rbUseCreditCard.getRBButton(2),10,2,4,1);
			gridBagPanel.addComponent(lblCCTStatus, 11, 1, 1, 1);
			gridBagPanel.addComponent(txtCCTStatus, 11, 2, 4, 1);
			gridBagPanel.addComponent(lblCCTProfileNumber, 12, 1, 1, 1);
			gridBagPanel.addComponent(txtCCTProfileNumber, 12, 2, 4, 1);
			gridBagPanel.addComponent(lblCCTRespDateTime, 13, 1, 1, 1);
			gridBagPanel.addComponent(txtCCTRespDateTime, 13, 2, 4, 1);
			gridBagPanel.addComponent(lblCCTAuthorizationCode, 14, 1, 1, 1);
			gridBagPanel.addComponent(txtCCTAuthorizationCode, 14, 2, 4, 1);
		}
		this.setLayout(new BorderLayout());
		JPanel panel= new JPanel(new BorderLayout());
		panel.add(gridBagPanel,BorderLayout.CENTER);
		this.add(panel,BorderLayout.CENTER);
	}

	//code for radiobuttons
	private class DebitCreditRBBtnGroup extends ABSRBBtnGroupModel {

		/**
		 * Values 1 (debit) and 2 (credit) are the ones tested throughout the class.
		 */
		DebitCreditRBBtnGroup(){
			optionValues=new int[2];
			optionText=new String[2];
			optionValues[0] =  1;
			optionText[0]=res.getString("Debit_Transaction");
			optionValues[1] =  2;
			optionText[1]=res.getString("Credit_Transaction");
		}
	}

	private class DebitCreditChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == rbDebitCredit)
				actionDebitCredit(); //reload combobox
		}
	}
	/**
	 * Rebuilds the type filter from "Predefined" = "N" plus the chosen debit or credit code, then
	 * tries to reselect the type chosen before. Both fields are made visible first, so a value
	 * other than 1 or 2 leaves both shown.
	 */
	protected void actionDebitCredit() {
		SelectionCriteria sc=new SelectionCriteria();
		sc.addCondition("Predefined", 1,"N", 9);		
		Object prevObject=cmbTransactionType.getSelectedItem();
		txtRemit.setVisible(true);
		txtInvoiceNumber.setVisible(true);
		switch(rbDebitCredit.getSelectedValue()) {
			case 1: //debit
				sc.addCondition("DebitCredit", 1,"D", 9);
				cmbTransactionType.refresh(sc);
				txtRemit.setVisible(false);
				txtInvoiceNumber.setVisible(true);
				// Called on each switch, so the credit card choice follows debit or credit.
				changeCreditCardSelections();
				break;
			case 2: //credit
				sc.addCondition("DebitCredit", 1,"C", 9);
				cmbTransactionType.refresh(sc);
				txtInvoiceNumber.setVisible(false);
				txtRemit.setVisible(true);
				changeCreditCardSelections();
				break;
		}
		cmbTransactionType.setSelectedItem(prevObject);
	}

	@Override
	protected boolean validateObject() {
		if ( ( (ARTransaction) getCurrentObject()).getARBalance() != null) { 
			JOptionPane.showMessageDialog(this, res.getString("Transaction_cannot_be3"));
			return false;
		} 
		if (( (ARTransaction) getCurrentObject()).getGlexport() != null) {
			JOptionPane.showMessageDialog(this, res.getString("Transaction_already_exported"));
			return false;
		}
		return super.validateObject();
	}
	
	//code for radiobuttons
	public class UseCreditCardRBBtnGroup extends ABSRBBtnGroupModel {
 
		/**
		 * Value 1 generates a credit card transaction, value 2 means manual; mapScreenToObject
		 * acts only on 1.
		 */
		UseCreditCardRBBtnGroup(){
			optionValues=new int[2];
			optionText=new String[2];
			optionValues[0] =  1;
			optionText[0]=res.getString("txtGenerateCreditCardTransaction");
			optionValues[1] =  2;
			optionText[1]=res.getString("txtManual");
		}
	}

	private class UseCreditCardChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == rbUseCreditCard)
				actionUseCreditCard();
		}
	}
	
    /**
     * Maps status codes 0 to 6 to resource texts; any other code gives an empty string.
     */
    private String getCCTStatusDescription(int status){
		switch(status){
 			case 0:
				return res.getString("descStatus_NEW");
 			case 1:
 				return res.getString("descStatus_EXPORTED_FOR_AUTHORIZATION");
 			case 2:
 				return res.getString("descStatus_AUTHORIZED");
 			case 3:
 				return res.getString("descStatus_AUTHORIZATION_REJECTED");
 			case 4:
 				return res.getString("descStatus_CANCELED");
 			case 5:
 				return res.getString("descStatus_REFUNDED");
 			case 6:
 				return res.getString("descStatus_PARTLY_REFUNDED");
		}
 		return ""; 
	}
    
    /**
     * Reaction on the user's choice in the use-credit-card radio buttons */
    private void actionUseCreditCard() {
    	// Shows the customer's profile number only when generate is chosen and a profile exists;
    	// otherwise the field is blanked.
    	if(rbUseCreditCard.getSelectedValue() == 1
    			&& customer != null && customer.getCustomerBillingInfo() != null && customer.getCustomerBillingInfo().getProfileNumber() != null){
    		txtCCTProfileNumber.setText( customer.getCustomerBillingInfo().getProfileNumber());
    	} else {
    		txtCCTProfileNumber.setText("");
    	}
    }
	
}
