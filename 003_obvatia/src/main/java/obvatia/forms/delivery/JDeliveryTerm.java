/*
 * Lets a user view and edit one DeliveryTerm: code, maximum net order value, currency and active
 * flag in a grid at the top, with its price table on a tab below. mapObjectToScreen copies the
 * term's fields into the controls and then repopulates the price table. mapScreenToObject copies
 * them back and hands the table model's rows to the term as its prices. load, store and create go
 * through the delivery manager's generic calls, and create puts the returned ID on the current
 * object. jbInit runs initialize first, so every control exists before it is placed.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.forms.customer.CurrencyComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Editor of a delivery term: code, maximum net order value, currency (the customers of the currency choose among its terms) and
 * active flag, and its prices per weight and start date.
 */
public class JDeliveryTerm extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JABSStringTextField txtCode;
	private JLabel lblCode;
	private JABSRealTextField txtMaxNetOrderValue;
	private JLabel lblMaxNetOrderValue;
	private JABSCheckBox cbActive;
	private JLabel lblCurrency;
	private CurrencyComboBox cmbCurrency;
	private DeliveryTermPriceTable pricesTable;

	public JDeliveryTerm() {
		// Starting on an empty DeliveryTerm gives the casts in the mapping methods an object of
		// the right type before anything is loaded.
		setCurrentObject(new DeliveryTerm());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		DeliveryTerm o = (DeliveryTerm) po;
		txtCode.setText(o.getCode());
		txtMaxNetOrderValue.setValue(o.getMaxNetOrderValue());
		cbActive.setSelected(o.isActive());
		cmbCurrency.setSelectedItem(o.getCurrency());
		// populate takes no argument; the table was given this form when it was built in
		// initialize.
		pricesTable.populate();
	}

	protected void mapScreenToObject(PersistentObject po) {
		DeliveryTerm o = (DeliveryTerm) po;
		o.setCode(txtCode.getText());
		o.setMaxNetOrderValue(txtMaxNetOrderValue.getValue());
		o.setActive(cbActive.isSelected());
		// A cast of null is legal, so with no currency selected the term's currency is set to
		// null.
		o.setCurrency((Currency) cmbCurrency.getSelectedItem());
		// Every row of the table model goes to the term as its price list, so rows added or
		// removed in the table reach the term here.
		o.setAllDeliveryTermPrices(pricesTable.getTableModel().getDataArray());
	}

	/** The prices are checked before the term is saved: a weight not below 0, a start date and a positive price each. */
	protected boolean validateObject() {
		// Short-circuit: the price rows are checked only when the base validation has passed.
		return super.validateObject() && pricesTable.validateRows();
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(oID, DeliveryTerm.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The server returns the new record's ID, and it is written onto the form's object.
		po.setID(ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(po));
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("DeliveryTerm_Res");
		lblCode = new JLabel(res.getString("colCode"));
		txtCode = new JABSStringTextField();
		// The code is required and is forced to upper case as it is typed.
		txtCode.setNotNull(true);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblCode.setLabelFor(txtCode);
		lblMaxNetOrderValue = new JLabel(res.getString("colMaxNetOrderValue"));
		txtMaxNetOrderValue = new JABSRealTextField();
		txtMaxNetOrderValue.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblMaxNetOrderValue.setLabelFor(txtMaxNetOrderValue);
		lblCurrency = new JLabel(res.getString("colCurrencyCode"));
		cmbCurrency = CurrencyComboBox.createComboBox();
		lblCurrency.setLabelFor(cmbCurrency);
		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("colActive"));
		// Built last and given this form as its parent presentation object.
		pricesTable = new DeliveryTermPriceTable(this);
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblCode, 1, 1);
		panel.addComponent(txtCode, 1, 2);
		panel.addComponent(lblMaxNetOrderValue, 2, 1);
		panel.addComponent(txtMaxNetOrderValue, 2, 2);
		panel.addComponent(lblCurrency, 3, 1);
		panel.addComponent(cmbCurrency, 3, 2);
		// The check box carries its own text, so it has no label in column 1.
		panel.addComponent(cbActive, 4, 2);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(res.getString("titleDeliveryTermPrices"), pricesTable);
		setLayout(new BorderLayout());
		// The fields go NORTH at their preferred height, and the price tabs in CENTER take the
		// remaining space.
		add(panel, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
	}
}
