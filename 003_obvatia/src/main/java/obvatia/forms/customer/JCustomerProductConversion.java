/*
 * Edits one product conversion: the kind of product (the combo's three entries map to categories 1
 * to 3), the product phased out, the product phased in and the start date. The owning screen calls
 * setCustomerSelection so mapScreenToObject can attach the customer and its kind to an unsaved
 * conversion, and resetCachedVariables between records. checkAndEnableSaveAndExit gates editing by
 * status and access level, and validateObject rejects a category the constructor flags do not
 * allow. load, create, store and remove go through the customer manager's generic methods.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.product.Product;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Form of one product conversion of a customer (or of the customers of a debtor / master
 * account): the kind of product (garment, OR pack, linen, as the settings allow), the product
 * phased out and the product phased in, and the start date. Only a new conversion (status 0) can
 * be changed.
 */
public class JCustomerProductConversion extends JABSPresentationObject {

	/**
	 * Set once in the constructor; validateObject accepts only the categories whose flag is true.
	 */
	private final boolean allowGarment, allowOrPack, allowLinen;
	private ABSResourceBundle res;
	private Customer customer;
	/**
	 * Copied onto a conversion only while it is unsaved; see mapScreenToObject.
	 */
	private int customerSelection;
	protected JLabel lblProductCategory, lblSourceProduct, lblDestinationProduct, lblStartDate;
	protected JComboBox cmbProductCategory;
	protected JABSProductSearchField srfSourceProduct, srfDestinationProduct;
	protected JABSDateField dfStartDate;

	public JCustomerProductConversion(boolean allowGarment, boolean allowOrPack, boolean allowLinen) {
		super();
		this.allowGarment = allowGarment;
		this.allowOrPack = allowOrPack;
		this.allowLinen = allowLinen;
		// A blank conversion is current from the start, so the form has an object to map before
		// any record is loaded.
		setCurrentObject(new ProductConversion());
	}

	/** the customer and its kind (0 customer, 1 debtor, 2 master account) chosen in the table */
	public void setCustomerSelection(Customer customer, int customerSelection) {
		this.customer = customer;
		this.customerSelection = customerSelection;
	}

	/** forgets the products of the previous record before another one is opened */
	public void resetCachedVariables() {
		srfSourceProduct.setPersistentObject(null);
		srfDestinationProduct.setPersistentObject(null);
	}

	/** save and exit only for a conversion that is still new */
	public void checkAndEnableSaveAndExit() {
		ProductConversion pc = (ProductConversion) getObject();
		// No object counts as new. Example: status 0 with access level 0 enables the fields; any
		// other status disables them and keeps save and exit off even when something changed.
		boolean isNew = pc == null || pc.getStatus() == 0;
		setEnabled(isNew && getAccessLevel() == 0);
		if (getParentDataEntryForm() != null) getParentDataEntryForm().enableSaveExitButtons(isNew && isSomethingChanged());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ProductConversion pc = (ProductConversion) po;
		// The combo index is the category minus one: category 3 shows index 2, and a category of 0
		// or below is clamped to index 0 so setSelectedIndex never gets a negative index.
		cmbProductCategory.setSelectedIndex(Math.max(0, pc.getProductCategory() - 1));
		srfSourceProduct.setPersistentObject(pc.getSourceProduct());
		srfDestinationProduct.setPersistentObject(pc.getDestinationProduct());
		dfStartDate.setDate(pc.getStartDate());
	}

	protected void mapScreenToObject(PersistentObject po) {
		ProductConversion pc = (ProductConversion) po;
		// Customer and selection are set only on an unsaved conversion (ID 0 or below); a stored
		// one keeps the customer it was created for even if the table selection changed since.
		if (pc.getID() <= 0) {
			pc.setCustomer(customer);
			pc.setCustomerSelection(customerSelection);
		}
		// The reverse of the mapping in mapObjectToScreen: index 0, 1, 2 become categories 1, 2,
		// 3.
		pc.setProductCategory(cmbProductCategory.getSelectedIndex() + 1);
		pc.setSourceProduct((Product) srfSourceProduct.getPersistentObject());
		pc.setDestinationProduct((Product) srfDestinationProduct.getPersistentObject());
		pc.setStartDate(dfStartDate.getSQLDate());
	}

	protected boolean validateObject() {
		int category = cmbProductCategory.getSelectedIndex() + 1;
		// Example: with allowOrPack false, picking the second entry gives category 2, allowed is
		// false, an error dialog shows and the base checks are not run.
		boolean allowed = (category == 1 && allowGarment) || (category == 2 && allowOrPack) || (category == 3 && allowLinen);
		if (!allowed) {
			javax.swing.JOptionPane.showMessageDialog(this, res.getString("colProductCategory"), res.getString("Error"),
					javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return super.validateObject();
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, ProductConversion.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// genericCreate returns the new ID, which is set on the object so later store and remove
		// calls address the stored row.
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), ProductConversion.class);
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("CustomerProductConversion_Res");
		lblProductCategory = new JLabel(res.getString("colProductCategory"));
		cmbProductCategory = new JComboBox(new String[] { res.getString("rbGarment"), res.getString("rbOrPack"),
				res.getString("rbLinen") });
		lblSourceProduct = new JLabel(res.getString("lblSourceProduct"));
		srfSourceProduct = new JABSProductSearchField();
		srfSourceProduct.setNotNull(true);
		lblDestinationProduct = new JLabel(res.getString("lblPhaseInProduct"));
		srfDestinationProduct = new JABSProductSearchField();
		srfDestinationProduct.setNotNull(true);
		lblStartDate = new JLabel(res.getString("lblStartDate"));
		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Labels and fields pair by index, each pair on row i + 1 with the label in column 1 and
		// the field in column 2; both arrays must keep the same length and order.
		JLabel[] labels = { lblProductCategory, lblSourceProduct, lblDestinationProduct, lblStartDate };
		java.awt.Component[] fields = { cmbProductCategory, srfSourceProduct, srfDestinationProduct, dfStartDate };
		for (int i = 0; i < labels.length; i++) {
			panel.addComponent(labels[i], i + 1, 1);
			panel.addComponent(fields[i], i + 1, 2);
		}
		setLayout(new BorderLayout());
		add(panel, BorderLayout.WEST);
	}
}
