/*
 * Edits one ResidentialRent record of a customer. jbInit builds a product search field, size and
 * finishing-method combos, and start and end date fields in a five-row grid. mapObjectToScreen
 * copies the record into those fields and mapScreenToObject copies them back. The customer is set
 * only when the parent object is a Customer. create, load, store and remove each make one call to
 * the contract manager obtained from ProxyAppServer.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Form of one residential rent of a customer: product, size, finishing method and the period.
 */
public class JProductListPerCustomerRensidentialRent extends JABSPresentationObject {
	/**
	 * These fields are created in jbInit; both mapping methods and getFocusedComponent need jbInit
	 * to have run first.
	 */
	private JABSProductSearchField srfProduct;
	private SizeDefinitionComboBox cmbSizeDefinition;
	private FinishingMethodComboBox cmbFinishingMethod;
	private JABSDateField dfStartDate;
	private JABSDateField dfEndDate;

	public JProductListPerCustomerRensidentialRent() {
		// A new form starts on a fresh ResidentialRent, which create later sends to the contract
		// manager.
		setCurrentObject(new ResidentialRent());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// genericCreate returns the new ID, which is written back onto the object. store and
		// remove address the record through getCurrentObject().getID(), so they reach the created
		// row.
		po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, ResidentialRent.class);
	}

	public void remove() throws Exception {
		// Deletes by the current object's ID together with the ResidentialRent class.
		ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), ResidentialRent.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}

	protected void mapScreenToObject(PersistentObject po) {
		ResidentialRent rr = (ResidentialRent) po;
		// Opened under any other parent, the record keeps whatever customer it already has.
		if (getParentObject() instanceof Customer) {
			rr.setCustomer((Customer) getParentObject());
		}
		rr.setProduct(srfProduct.getSelectedProduct());
		rr.setSizedefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
		rr.setFinishingMethod((FinishingMethod) cmbFinishingMethod.getSelectedItem());
		rr.setStartDate(dfStartDate.getSQLDate());
		rr.setEndDate(dfEndDate.getSQLDate());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ResidentialRent rr = (ResidentialRent) po;
		srfProduct.setPersistentObject(rr.getProduct());
		cmbSizeDefinition.setSelectedItem(rr.getSizedefinition());
		cmbFinishingMethod.setSelectedItem(rr.getFinishingMethod());
		dfStartDate.setDate(rr.getStartDate());
		dfEndDate.setDate(rr.getEndDate());
	}

	/**
	 * The mode is ignored, so focus always goes to the product field.
	 */
	public JComponent getFocusedComponent(int mode) {
		return srfProduct;
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		srfProduct = new JABSProductSearchField();
		srfProduct.setNotNull(true);
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox(true);
		cmbSizeDefinition.setNotNull(true);
		cmbFinishingMethod = FinishingMethodComboBox.createComboBox(true);
		cmbFinishingMethod.setNotNull(true);
		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);
		dfEndDate = new JABSDateField();
		dfEndDate.setEndDateField();
		// Row r of the grid holds its label in column 1 and its field in column 2, for rows 1 to
		// 5.
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblProduct_Text")), 1, 1);
		panel.addComponent(srfProduct, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblSizeDefinition_Text")), 2, 1);
		panel.addComponent(cmbSizeDefinition, 2, 2);
		panel.addComponent(new JLabel(res.getString("lblFinishingMethod_Text")), 3, 1);
		panel.addComponent(cmbFinishingMethod, 3, 2);
		panel.addComponent(new JLabel(res.getString("lblStartDate_Text")), 4, 1);
		panel.addComponent(dfStartDate, 4, 2);
		panel.addComponent(new JLabel(res.getString("lblEndDate_Text")), 5, 1);
		panel.addComponent(dfEndDate, 5, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
	}
}
