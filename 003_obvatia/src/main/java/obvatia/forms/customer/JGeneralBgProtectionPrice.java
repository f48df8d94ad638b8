/*
 * Edits one budget protection price of a general price list and saves it through the contract
 * manager. The chosen product decides which sizes the size combo offers: the combo is refilled
 * from the product's ID and model flag both when an object is shown and when a product is picked
 * in the search field. mapScreenToObject links the price to the parent object, which it casts to
 * GeneralPriceList, and copies the product, size, price component, price and start date.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Edit form of one budget protection price of a general price list: product, size, price
 * component, price and start date.
 */
public class JGeneralBgProtectionPrice extends JABSPresentationObject {
	private JABSProductSearchField srfProduct;
	private SizeDefinitionComboBox cmbSizeDefinition;
	private JABSSpinField spPriceComponent;
	private JABSRealTextField txtPrice;
	private JABSDateField dfStartDate;

	public JGeneralBgProtectionPrice() {
		// The form starts on a new, empty price until a record is loaded.
		setCurrentObject(new GeneralBgProtectionPrice());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		GeneralBgProtectionPrice gp = (GeneralBgProtectionPrice) po;
		srfProduct.setPersistentObject(gp.getProduct());
		// Without a product the size combo is not refilled and keeps its earlier entries.
		if (gp.getProduct() != null) {
			cmbSizeDefinition.refresh(gp.getProduct().getID(), gp.getProduct().isModel());
		}
		// The size is selected after the refresh so it is looked up among the product's sizes.
		cmbSizeDefinition.setSelectedItem(gp.getSizeDefinition());
		spPriceComponent.setIntValue(gp.getPriceComponent());
		txtPrice.setValue(gp.getPrice());
		dfStartDate.setDate(gp.getStartDate());
	}

	protected void mapScreenToObject(PersistentObject po) {
		GeneralBgProtectionPrice gp = (GeneralBgProtectionPrice) po;
		// The link to the price list is set from the parent object on every save.
		gp.setGeneralPriceList((GeneralPriceList) getParentObject());
		gp.setProduct((Product) srfProduct.getPersistentObject());
		gp.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
		gp.setPriceComponent(spPriceComponent.getIntValue());
		gp.setPrice(txtPrice.getValue());
		gp.setStartDate(dfStartDate.getSQLDate());
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, GeneralBgProtectionPrice.class);
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The server's new ID is stored on the object for later store and remove calls.
		po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), GeneralBgProtectionPrice.class);
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
		srfProduct = new JABSProductSearchField();
		srfProduct.setType('B');
		srfProduct.setNotNull(true);
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbSizeDefinition.setNotNull(true);
		// Only a selectedItem change with a product refills the sizes; clearing the product leaves
		// the size list as it was.
		srfProduct.addPropertyChangeListener(evt -> {
			Product prod = (Product) srfProduct.getPersistentObject();
			if ("selectedItem".equals(evt.getPropertyName()) && prod != null) {
				cmbSizeDefinition.refresh(prod.getID(), prod.isModel());
			}
		});
		// The price component is the only field here not marked mandatory.
		spPriceComponent = new JABSSpinField();
		txtPrice = new JABSRealTextField();
		txtPrice.setNotNull(true);
		txtPrice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblProduct_Text")), 1, 1);
		panel.addComponent(srfProduct, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblSizeDefinition_Text")), 2, 1);
		panel.addComponent(cmbSizeDefinition, 2, 2);
		panel.addComponent(new JLabel(res.getString("PriceComponent")), 3, 1);
		panel.addComponent(spPriceComponent, 3, 2);
		panel.addComponent(new JLabel(res.getString("lblPrice_Text")), 4, 1);
		panel.addComponent(txtPrice, 4, 2);
		panel.addComponent(new JLabel(res.getString("lblStartDate_Text")), 5, 1);
		panel.addComponent(dfStartDate, 5, 2);
		setLayout(new BorderLayout());
		// Each label sits in column 1 and its field in column 2 of rows 1 to 5; WEST keeps the
		// panel at its preferred width.
		add(panel, BorderLayout.WEST);
	}
}
