/*
 * Edits, for one product of a customer, a tax group for each invoicing kind and a turnover-group
 * table for each kind, laid out as five tabs. Index i means the same kind in the key array, the
 * combo array, the table array and the tax getters and setters, and the table at index i is built
 * with kind i + 1. The screen is filled from the definition and its parent customer, but only the
 * tax choices are copied back. store then sends the whole current definition to the billing
 * manager in one call. initialize, run through jbInit, creates every field that mapObjectToScreen
 * uses, so it must run first.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProductTaxTurnoverDef;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The specific tax groups and turnover groups of one product of a customer, one tab for each kind
 * of invoicing: 1 rent, 2 wash, 3 replacement, 4 sales, 5 wash COG.
 */
public class JCustomerProductTaxDef extends JABSPresentationObject {

	/**
	 * Each key serves as both the combo label and the tab title. The order must match the taxes
	 * array and the setters in mapScreenToObject; for example, index 3 is the sales tax.
	 */
	static final String[] TAX_KEYS = { "Rent_Tax", "Wash_Tax", "Replacement_Tax", "Sales_Tax", "WashCOG_Tax" };

	ABSResourceBundle res;
	JABSRedisplayField txtCustomer;
	JABSRedisplayField txtProduct;
	TaxGroupComboBox[] cmbTaxes;
	CustomerProductTurnoverTable[] tgTables;

	public JCustomerProductTaxDef() {
		setCurrentObject(new CustomerProductTaxTurnoverDef());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		CustomerProductTaxTurnoverDef def = (CustomerProductTaxTurnoverDef) po;
		Customer customer = (Customer) getParentObject();
		// Nothing is shown without a parent customer, because the combos are refreshed for the
		// customer's ID.
		if (customer == null) {
			return;
		}
		txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		// A product with no description in the current language shows an empty description beside
		// its code. A missing product shows both parts empty.
		txtProduct.setText(def.getProduct() == null ? "" : def.getProduct().getCode(), def.getProduct() == null
				|| def.getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null ? ""
						: def.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		TaxGroup[] taxes = { def.getRentTax(), def.getWashTax(), def.getReplacementTax(), def.getSalesTax(), def.getWashCOGTax() };
		for (int i = 0; i < 5; i++) {
			// Each combo is refreshed for this customer before the stored group is selected, so
			// the selection is made on the refreshed list.
			cmbTaxes[i].refreshForCustomer(customer.getID());
			cmbTaxes[i].setSelectedItem(taxes[i]);
			// The table of kind i + 1 reads its rows from the same definition.
			tgTables[i].populate(def);
		}
	}

	protected void mapScreenToObject(PersistentObject po) {
		CustomerProductTaxTurnoverDef def = (CustomerProductTaxTurnoverDef) po;
		def.setRentTax((TaxGroup) cmbTaxes[0].getSelectedItem());
		def.setWashTax((TaxGroup) cmbTaxes[1].getSelectedItem());
		def.setReplacementTax((TaxGroup) cmbTaxes[2].getSelectedItem());
		def.setSalesTax((TaxGroup) cmbTaxes[3].getSelectedItem());
		def.setWashCOGTax((TaxGroup) cmbTaxes[4].getSelectedItem());
	}

	/**
	 * Returns the first definition found for the parent customer and the product, or null when the
	 * manager returns null or an empty list.
	 */
	public PersistentObject load(long productID) throws Exception {
		ArrayList defs = ProxyAppServer.getInstance().getBillingMgr().getAllCustomerProductTaxTurnoverDefs(getParentObject().getID(), productID);
		return defs == null || defs.isEmpty() ? null : (PersistentObject) defs.get(0);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().storeCustomerProductTaxTurnoverDef(getCurrentObject());
	}

	public void create() {
	}

	public void remove() {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbTaxes = new TaxGroupComboBox[5];
		tgTables = new CustomerProductTurnoverTable[5];
		for (int i = 0; i < 5; i++) {
			cmbTaxes[i] = TaxGroupComboBox.createEmptyComboBox();
			cmbTaxes[i].setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			// Kinds run from 1 to 5, while the arrays run from 0 to 4.
			tgTables[i] = new CustomerProductTurnoverTable(this, i + 1);
		}
	}

	protected void jbInit() {
		// The fields and the resource bundle must exist before they are laid out below.
		initialize();
		ABSGridBagPanel north = new ABSGridBagPanel();
		north.addComponent(new JLabel(res.getString("lblCustomer_Text")), 1, 1);
		north.addComponent(txtCustomer, 1, 2);
		north.addComponent(new JLabel(res.getString("Product")), 2, 1);
		north.addComponent(txtProduct, 2, 2);
		JTabbedPane tabs = new JTabbedPane();
		for (int i = 0; i < 5; i++) {
			JPanel taxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			taxPanel.add(new JLabel(res.getString(TAX_KEYS[i])));
			taxPanel.add(cmbTaxes[i]);
			JPanel tab = new JPanel(new BorderLayout());
			tab.add(taxPanel, BorderLayout.NORTH);
			tab.add(tgTables[i], BorderLayout.CENTER);
			tabs.addTab(res.getString(TAX_KEYS[i]), tab);
		}
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
	}
}
