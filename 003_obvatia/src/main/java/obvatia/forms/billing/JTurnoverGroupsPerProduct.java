/*
 * Shows a product's code and description read-only and lets the user choose its turnover groups
 * for rent, wash, replacement and sales. initialize builds the four combos through the combo
 * helper, and jbInit lays them out under the product field. The map methods copy the four groups
 * between the combos and the Product. load and store go through the product manager; create and
 * remove do nothing, so only existing products are changed.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.product.Product;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * The turnover groups of a product for rent, wash, replacement and sales.
 */
public class JTurnoverGroupsPerProduct extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JABSRedisplayField txtProduct;
	private TurnoverGroupComboBox cmbRent;
	private TurnoverGroupComboBox cmbWash;
	private TurnoverGroupComboBox cmbReplacement;
	private TurnoverGroupComboBox cmbSales;

	public JTurnoverGroupsPerProduct() {
		// An empty Product makes the casts in the map methods valid before any load.
		setCurrentObject(new Product());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		Product product = (Product) po;
		// A product without a description in the current language shows its code next to an empty
		// description.
		txtProduct.setText(product.getCode(), product.getDescription(ABSSettings.getCurrentLanguage()) == null ? ""
				: product.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		cmbRent.setSelectedItem(product.getRentTurnoverGroup());
		cmbWash.setSelectedItem(product.getWashTurnoverGroup());
		cmbReplacement.setSelectedItem(product.getReplacementTurnoverGroup());
		cmbSales.setSelectedItem(product.getSalesTurnoverGroup());
	}

	protected void mapScreenToObject(PersistentObject po) {
		Product product = (Product) po;
		// Only the four turnover groups are written back; the code and description shown above are
		// never changed here.
		product.setRentTurnoverGroup((TurnoverGroup) cmbRent.getSelectedItem());
		product.setWashTurnoverGroup((TurnoverGroup) cmbWash.getSelectedItem());
		product.setReplacementTurnoverGroup((TurnoverGroup) cmbReplacement.getSelectedItem());
		product.setSalesTurnoverGroup((TurnoverGroup) cmbSales.getSelectedItem());
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, Product.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
	}

	public void create() {
	}

	public void remove() {
	}

	/**
	 * Gives each of the four combos the same creation and long width, so they line up in the grid.
	 */
	private static TurnoverGroupComboBox combo() {
		TurnoverGroupComboBox cmb = TurnoverGroupComboBox.createComboBox();
		cmb.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		return cmb;
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("TurnoverGroup_Res");
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbRent = combo();
		cmbWash = combo();
		cmbReplacement = combo();
		cmbSales = combo();
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("Products")), 1, 1);
		panel.addComponent(txtProduct, 1, 2);
		panel.addComponent(new JLabel(res.getString("Turnover_Group_Rent")), 2, 1);
		panel.addComponent(cmbRent, 2, 2);
		panel.addComponent(new JLabel(res.getString("Wash")), 3, 1);
		panel.addComponent(cmbWash, 3, 2);
		panel.addComponent(new JLabel(res.getString("Replacement")), 4, 1);
		panel.addComponent(cmbReplacement, 4, 2);
		panel.addComponent(new JLabel(res.getString("Sales")), 5, 1);
		panel.addComponent(cmbSales, 5, 2);
		setLayout(new BorderLayout());
		// In the center area of the BorderLayout the panel is stretched to the size of the form.
		add(panel, BorderLayout.CENTER);
	}
}
