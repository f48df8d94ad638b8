/*
 * Maps the day count of one SupplierDelDays to a spin field and saves it through the customer
 * manager's generic load, create, update and delete calls. On save, a row with no supplier is
 * linked to the parent object when that parent is a Supplier.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.product.Supplier;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Form of one lead time (number of delivery days) of a supplier, the parent object.
 */
public class JSupplierLeadTime extends JABSPresentationObject {

	protected JLabel lblDays;
	protected JABSSpinField spDays;

	public JSupplierLeadTime() {
		setCurrentObject(new SupplierDelDays());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		spDays.setIntValue(((SupplierDelDays) po).getDays());
	}

	protected void mapScreenToObject(PersistentObject po) {
		SupplierDelDays sdd = (SupplierDelDays) po;
		// The supplier is set only when it is missing, so an existing link is kept. A parent of
		// any other type leaves it null.
		if (sdd.getSupplier() == null && getParentObject() instanceof Supplier)
			sdd.setSupplier((Supplier) getParentObject());
		sdd.setDays(spDays.getIntValue());
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, SupplierDelDays.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// Stores the ID returned by the server on the object, so later store and remove calls
		// address the created row.
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), SupplierDelDays.class);
	}

	protected void jbInit() {
		lblDays = new JLabel(ABSResourceBundle.getBundle("Supplier_Res").getString("lblDays"));
		spDays = new JABSSpinField();
		// The lead time is limited to 0 through 999 days.
		spDays.setMinMaxValues(0, 999);
		spDays.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblDays, 1, 1);
		panel.addComponent(spDays, 1, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.WEST);
	}
}
