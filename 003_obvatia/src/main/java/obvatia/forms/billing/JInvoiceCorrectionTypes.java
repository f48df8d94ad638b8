/*
 * Form for editing invoice correction types. It builds on JPOCodeMLDescription, whose code and
 * description fields and multilingual descriptions grid it places alongside its own fields. It
 * adds a factory description, a debit or credit radio pair, a sequence number from 1 to 99 and an
 * active check box. All persistence goes through the billing manager from ProxyAppServer. When a
 * record is shown in mode 2, the code, factory description, sequence number and debit or credit
 * choice are disabled, while the description and active flag stay editable.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceCorrectionType;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public final class JInvoiceCorrectionTypes extends JPOCodeMLDescription {

	/**
	 * jbInit reloads this bundle when it is still null. That happens if jbInit runs during the
	 * superclass constructor, before this field initializer runs.
	 */
	ABSResourceBundle res =		ABSResourceBundle.getBundle("InvoiceCorrectionTypes_Res");

	private JABSCheckBox cbActive;
	private JLabel lblFactoryDescription;
	private JABSStringTextField txtFactoryDescription;
	private JLabel lblSequenceNumber;
	private JABSSpinField sfSequenceNumber;
	ABSRBBtnGroup rbDebitCredit;

	/**
	 * Default constructor
	 */
	public JInvoiceCorrectionTypes() {
		super();			
		setCurrentObject(new InvoiceCorrectionType());
		// Limits the inherited description to 40 characters.
		setDescriptionLength(40);
	}
	
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();	
		// The server-assigned ID is written back onto the current object.
		po.setID((ProxyAppServer.getInstance().getBillingMgr().genericCreate(po)));
	}

	public PersistentObject load(long id) throws Exception {
		// Loads through a type-specific billing manager call rather than the generic load used for
		// create, store and delete.
		return ProxyAppServer.getInstance().
		getBillingMgr().getInvoiceCorrectionType(id);
}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().
		getBillingMgr().genericDelete(getCurrentObject().getID(), InvoiceCorrectionType.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());	
	}

	protected void mapScreenToObject(PersistentObject po) {
		// Beyond the superclass fields, the fields that mapObjectToScreen shows are copied back; in mode 2 the
		// factory description, debit or credit and sequence number are disabled and keep the stored values.
		super.mapScreenToObject(po);
		InvoiceCorrectionType invCorrType = (InvoiceCorrectionType)(po);
		invCorrType.setFactoryDescription(txtFactoryDescription.getText());
		// Value 0 means debit, so any other selection (value 1) stores credit; this matches
		// mapObjectToScreen.
		invCorrType.setDebit(rbDebitCredit.getSelectedValue() == 0);
		invCorrType.setSequenceNumber(sfSequenceNumber.getIntValue());
		invCorrType.setActive(cbActive.isSelected());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		super.mapObjectToScreen(po);
		InvoiceCorrectionType invCorrType = (InvoiceCorrectionType)(po);
		txtFactoryDescription.setText(invCorrType.getFactoryDescription());
		// Debit is shown as option value 0 and credit as 1, the values defined by
		// DebitCreditRBBtnGroup.
		if (invCorrType.isDebit()){
			rbDebitCredit.setSelectedValue(0);  //código 0 é Débito
		}else{
			rbDebitCredit.setSelectedValue(1); //código 1 é Crédito
		}
		sfSequenceNumber.setIntValue(invCorrType.getSequenceNumber());
		cbActive.setSelected(invCorrType.isActive());
		if(getMode()==2){
			txtCode.setEnabled(false);
			txtFactoryDescription.setEnabled(false);
			sfSequenceNumber.setEnabled(false);
			rbDebitCredit.setEnabled(false);
		}

	}

	protected void jbInit() {
		if (res == null){
			res = ABSResourceBundle.getBundle("InvoiceCorrectionTypes_Res");
		}
		
		initialize();

		lblFactoryDescription = new JLabel();
		lblFactoryDescription.setText(res.getString("lblFactoryDescription_Text"));

		txtFactoryDescription = new JABSStringTextField();
		txtFactoryDescription.setNotNull(true);
		txtFactoryDescription.setPreferredSize(
				ABSGridBagPanel.LONG_FIELD);
		lblFactoryDescription.setLabelFor(
				txtFactoryDescription);

		lblSequenceNumber = new JLabel();
		lblSequenceNumber.setText(res.getString("lblSequenceNumber_Text"));
			
		sfSequenceNumber = new JABSSpinField();
		sfSequenceNumber.setNotNull(true);
		sfSequenceNumber.setSpinStep(1);
		// Sequence number is required and steps by 1 within 1 to 99.
		sfSequenceNumber.setMinMaxValues(1, 99);
		
		// Created only after res is known to be non-null, because the group's constructor reads
		// res for its labels.
		rbDebitCredit =  new DebitCreditRBBtnGroup().createABSRBBtnGroup();

		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("lblActive_Text"));

		ABSGridBagPanel gridBagPanel =
			new ABSGridBagPanel();

		// Rows: code 1, factory description 2 spanning two columns, description 3 likewise, debit
		// 4, credit 5, sequence number and active 6.
		gridBagPanel.addComponent(
				lblCode, 1, 1);
		gridBagPanel.addComponent(
				txtCode, 1, 2);
		gridBagPanel.addComponent(
				lblFactoryDescription, 2, 1);
		gridBagPanel.addComponent(
				txtFactoryDescription, 2, 2, 2, 1);
		gridBagPanel.addComponent(
				lblDescription, 3, 1);
		gridBagPanel.addComponent(
				txtDescription, 3, 2, 2, 1);
		gridBagPanel.addComponent(
				rbDebitCredit.getRBButton(0), 4, 2);
		gridBagPanel.addComponent(
				rbDebitCredit.getRBButton(1), 5, 2);
		gridBagPanel.addComponent(
				lblSequenceNumber, 6, 1);
		gridBagPanel.addComponent(
				sfSequenceNumber, 6, 2);
		gridBagPanel.addComponent(
				cbActive, 6, 3);
	
		// The multilingual descriptions grid goes in row 7 only when more than one language is
		// configured.
		if(ABSSettings.getAllConfiguredLanguages().size() > 1)
			gridBagPanel.addFilledComponent(
						descriptionsGrid, 7, 1, 3, 7, 1);

		setLayout(new BorderLayout());

		this.add(gridBagPanel, BorderLayout.CENTER);

	}
	/**
	 * Two options whose values equal their indexes, 0 for debit and 1 for credit, with labels
	 * taken from the enclosing form's res.
	 */
	private class DebitCreditRBBtnGroup extends ABSRBBtnGroupModel {
		DebitCreditRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			//0-Débito
			optionValues[0] = 0;
			optionText[0] = res.getString("lblDebit");
			//1-Crédito
			optionValues[1] = 1;
			optionText[1] = res.getString("lblCredit");
		}
	}	
}
