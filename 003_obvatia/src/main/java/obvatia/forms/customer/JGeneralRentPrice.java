/*
 * Swing form that edits one general rent price of a general price list and stores it through the
 * contract manager of the application server proxy. Choosing a product reloads the size and
 * finishing method combos, and choosing a type of rent enables the changes per week field only for
 * rent codes 2 and 4, which mapScreenToObject also uses to store zero otherwise. store and create
 * skip the server when mustCallServer finds the parent list opened from a contract and not yet
 * stored, and then only mark that list as changed. Mode and access level decide which key fields
 * stay editable, and validateObject rejects a negative price.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.sql.Timestamp;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Edit form for one general rent price inside a general price list: product, size, finishing
 * method, type of rent, changes per week (rent types 2 and 4), price and start date. Built like
 * JGeneralWashPrice.
 */
public class JGeneralRentPrice extends JABSPresentationObject {
	ABSResourceBundle res;
	private JABSRedisplayField txtPriceList;
	protected JABSProductSearchField srfProduct;
	private SizeDefinitionComboBox cmbSizeDefinition;
	private FinishingMethodComboBox cmbFinishingMethod;
	private JABSOptionsComboBox cmbTypeOfRent;
	private JABSSpinField txtChangesPerWeek;
	private JABSRealTextField txtPrice;
	private JABSDateField dfStartDate;

	/** the types of rent a rent price is charged by, with the codes stored on the price */
	public static class RentTypeRBBtnGroup extends ABSRBBtnGroupModel {
		public RentTypeRBBtnGroup() {
			ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
			// optionValues and optionText are parallel arrays: the key at index i gives the text
			// for the code at index i, so both must keep the same order and length (nine entries,
			// with no code 9).
			optionValues = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 10 };
			String[] keys = { "Circulating_Inventory", "Changes_per_week", "Overuse", "Per_Frequency", "Underuse",
					"Lease", "Circulating_Inventory_Split", "Per_Invoice_Frequency", "Loan" };
			optionText = new String[keys.length];
			for (int i = 0; i < keys.length; i++) {
				optionText[i] = res.getString(keys[i]);
			}
		}
	}

	public JGeneralRentPrice() {
		// The form starts with an empty GeneralRentPrice as its current object.
		setCurrentObject(new GeneralRentPrice());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		GeneralRentPrice grp = (GeneralRentPrice) po;
		GeneralPriceList gpl = (GeneralPriceList) getParentObject();
		// Two decimals unless the parent list has a currency; a currency reporting 0 decimals
		// makes the price field show whole numbers. The price list text is set only in that same
		// case, so a list without a currency leaves that field as it was.
		int decimals = 2;
		if (gpl != null && gpl.getCurrency() != null) {
			decimals = gpl.getCurrency().getDecimals();
			txtPriceList.setText(gpl.getCode(), gpl.getDescription());
		}
		srfProduct.setPersistentObject(grp.getProduct());
		// Without a product the size and finishing combos are not reloaded, and the selections
		// below are made against whatever items they already hold.
		if (grp.getProduct() != null) {
			cmbSizeDefinition.refresh(grp.getProduct().getID(), grp.getProduct().isModel());
			cmbFinishingMethod.refresh(grp.getProduct().getID(), true, false);
		}
		cmbSizeDefinition.setSelectedItem(grp.getSizeDefinition());
		cmbFinishingMethod.setSelectedItem(grp.getFinishingMethod());
		cmbTypeOfRent.setSelectedOption(grp.getTypeOfRent());
		txtChangesPerWeek.setIntValue(grp.getChangesPerWeek());
		txtPrice.setFractionDigits(decimals);
		txtPrice.setValue(grp.getPrice());
		dfStartDate.setDate(grp.getStartDate());
		// In modes 1 and 6 the start date read from the price is replaced by the parent list's
		// default start date when the form sits under a JGenericPriceList.
		if ((getMode() == 1 || getMode() == 6) && getParentPresObj() instanceof JGenericPriceList) {
			dfStartDate.setDate(((JGenericPriceList) getParentPresObj()).getDefaultStartDate());
		}
		// Product, size, finishing method and type of rent are editable only outside mode 2 and
		// when the access level is not 1.
		boolean keyEditable = getMode() != 2 && getAccessLevel() != 1;
		srfProduct.setEnabled(keyEditable);
		cmbSizeDefinition.setEnabled(keyEditable);
		cmbFinishingMethod.setEnabled(keyEditable);
		cmbTypeOfRent.setEnabled(keyEditable);
		// Runs after the type of rent is selected, since the field's state depends on that
		// selection.
		enableChangesPerWeek();
	}

	protected void mapScreenToObject(PersistentObject po) {
		GeneralRentPrice grp = (GeneralRentPrice) po;
		grp.setGeneralPriceList((GeneralPriceList) getParentObject());
		grp.setProduct((Product) srfProduct.getPersistentObject());
		grp.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
		grp.setFinishingMethod((FinishingMethod) cmbFinishingMethod.getSelectedItem());
		grp.setTypeOfRent(cmbTypeOfRent.getSelectedOption());
		// For types other than 2 and 4 the field is disabled, and zero is stored instead of
		// whatever value it still shows.
		grp.setChangesPerWeek(isChangesPerWeekType() ? txtChangesPerWeek.getIntValue() : 0);
		grp.setPrice(txtPrice.getValue());
		grp.setStartDate(dfStartDate.getSQLDate());
	}

	private boolean isChangesPerWeekType() {
		int type = cmbTypeOfRent.getSelectedOption();
		return type == 2 || type == 4;
	}

	private void enableChangesPerWeek() {
		// Enabled only for types 2 and 4, and never at access level 1.
		txtChangesPerWeek.setEnabled(getAccessLevel() != 1 && isChangesPerWeekType());
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, GeneralRentPrice.class);
	}

	/** a list opened from a contract and not yet stored ('I') only marks its form as changed */
	private boolean mustCallServer() {
		// store and create both ask this first; while it returns false neither calls the contract
		// manager, and the list form's changed flag is raised instead.
		if (getParentPresObj() instanceof JGenericPriceList && ((JGenericPriceList) getParentPresObj()).isFromContract()
				&& getParentObject() != null && ((GeneralPriceList) getParentObject()).getDbFlag() == 'I') {
			((JGenericPriceList) getParentPresObj()).setSomethingChanged(true);
			return false;
		}
		return true;
	}

	public void store() throws Exception {
		if (mustCallServer()) {
			ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
		}
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		if (mustCallServer()) {
			// The ID comes from the server; the creation user and a client-side timestamp are then
			// set on the local object, which must be a GenericPrice for the casts to succeed.
			po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
			((GenericPrice) po).setCreationUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
			((GenericPrice) po).setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
		}
	}

	public void remove() {
	}

	/**
	 * Read once in jbInit to decide whether the product field offers only active products.
	 */
	protected boolean isAdditionalProductFilter() {
		return false;
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
		txtPriceList = new JABSRedisplayField();
		txtPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfProduct = new JABSProductSearchField();
		srfProduct.setType('B');
		srfProduct.setNotNull(true);
		srfProduct.getAccessibleContext().setAccessibleName(res.getString("lblProduct_Text"));
		srfProduct.setDisplayOneColumn(false);
		srfProduct.setFilterForBusinessUnit(false);
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfProduct.setFilterForActive(isAdditionalProductFilter());
		// Only selectedItem changes matter: clearing the product empties both combos, and choosing
		// one reloads them for its ID. The lambda reads the combo fields when an event fires, so
		// they must be assigned below before the first product selection.
		srfProduct.addPropertyChangeListener((PropertyChangeEvent evt) -> {
			if (!"selectedItem".equals(evt.getPropertyName())) {
				return;
			}
			Product prod = (Product) srfProduct.getPersistentObject();
			if (prod == null) {
				cmbSizeDefinition.removeAllItems();
				cmbFinishingMethod.removeAllItems();
			} else {
				cmbSizeDefinition.refresh(prod.getID(), prod.isModel());
				cmbFinishingMethod.refresh(prod.getID(), true, false);
			}
		});
		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbSizeDefinition.setNotNull(true);
		cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFinishingMethod.setNotNull(true);
		// Each change of type re-evaluates whether changes per week is editable.
		cmbTypeOfRent = new RentTypeRBBtnGroup().createComboBox();
		cmbTypeOfRent.addActionListener(e -> enableChangesPerWeek());
		txtChangesPerWeek = new JABSSpinField();
		txtPrice = new JABSRealTextField();
		txtPrice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtPrice.setNotNull(true);
		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);

		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Eight rows, labels in column 1 and fields in column 2.
		panel.addComponent(new JLabel(res.getString("lblPriceList_Text")), 1, 1);
		panel.addComponent(txtPriceList, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblProduct_Text")), 2, 1);
		panel.addComponent(srfProduct, 2, 2);
		panel.addComponent(new JLabel(res.getString("lblSizeDefinition_Text")), 3, 1);
		panel.addComponent(cmbSizeDefinition, 3, 2);
		panel.addComponent(new JLabel(res.getString("lblFinishingMethod_Text")), 4, 1);
		panel.addComponent(cmbFinishingMethod, 4, 2);
		panel.addComponent(new JLabel(res.getString("TypeOfRent")), 5, 1);
		panel.addComponent(cmbTypeOfRent, 5, 2);
		panel.addComponent(new JLabel(res.getString("Changes_per_week")), 6, 1);
		panel.addComponent(txtChangesPerWeek, 6, 2);
		panel.addComponent(new JLabel(res.getString("lblPrice_Text")), 7, 1);
		panel.addComponent(txtPrice, 7, 2);
		panel.addComponent(new JLabel(res.getString("lblStartDate_Text")), 8, 1);
		panel.addComponent(dfStartDate, 8, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.WEST);
	}

	protected boolean validateObject() {
		if (!super.validateObject()) {
			return false;
		}
		// Zero is accepted; only a value below zero, such as -0.01, shows the error and makes
		// validation fail.
		if (txtPrice.getValue() < 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgPriceShouldBe"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
