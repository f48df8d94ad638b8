/*
 * Edits a PaymentTransaction's reference, amount and payment date, with a detail table of its
 * lines below. mapObjectToScreen fills the three fields and then repopulates the detail table.
 * mapScreenToObject writes back only the three fields, so this form's mapping never changes the
 * lines. load, store and create use the billing manager's generic calls for PaymentTransaction.
 * jbInit calls initialize first because it creates the fields and the table that the layout then
 * places.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.PaymentTransaction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Editor of an imported payment transaction: reference, amount and payment date, to correct it before it is processed,
 * with its lines (the invoices it pays).
 */
public class JPaymentTransaction extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JABSStringTextField txtReference;
	private JLabel lblReference;
	private JABSRealTextField txtAmount;
	private JLabel lblAmount;
	private JABSDateField dfPaymentDate;
	private JLabel lblPaymentDate;
	private PaymentTransactionDetailTable detailTable;

	public JPaymentTransaction() {
		// An empty transaction is the current object until one is loaded, so the mapping casts
		// have an object to work on.
		setCurrentObject(new PaymentTransaction());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		PaymentTransaction o = (PaymentTransaction) po;
		txtReference.setText(o.getReference());
		txtAmount.setValue(o.getAmount());
		dfPaymentDate.setDate(o.getPaymentDate());
		// The table is repopulated on every mapping so it matches the transaction now shown; it
		// was given this form when it was created.
		detailTable.populate();
	}

	protected void mapScreenToObject(PersistentObject po) {
		PaymentTransaction o = (PaymentTransaction) po;
		o.setReference(txtReference.getText());
		o.setAmount(txtAmount.getValue());
		// getSQLDate turns the field's date into the SQL date type the entity stores.
		o.setPaymentDate(dfPaymentDate.getSQLDate());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad(oID, PaymentTransaction.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The id the server returns for the new row is put on the object, so later store calls
		// send an object that carries it.
		po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("PaymentTransactions_Res");
		lblReference = new JLabel(res.getString("colReference"));
		txtReference = new JABSStringTextField();
		txtReference.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblReference.setLabelFor(txtReference);
		lblAmount = new JLabel(res.getString("colAmount"));
		txtAmount = new JABSRealTextField();
		txtAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblAmount.setLabelFor(txtAmount);
		lblPaymentDate = new JLabel(res.getString("colPaymentDate"));
		dfPaymentDate = new JABSDateField();
		dfPaymentDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblPaymentDate.setLabelFor(dfPaymentDate);
		// Created with this form as its owner. jbInit places it in the centre, so it takes all the
		// space under the three fields.
		detailTable = new PaymentTransactionDetailTable(this);
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblReference, 1, 1);
		panel.addComponent(txtReference, 1, 2);
		panel.addComponent(lblAmount, 2, 1);
		panel.addComponent(txtAmount, 2, 2);
		panel.addComponent(lblPaymentDate, 3, 1);
		panel.addComponent(dfPaymentDate, 3, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(detailTable, BorderLayout.CENTER);
	}
}
