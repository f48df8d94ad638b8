/*
 * Edits one delivery point of the customer that is the form's parent object: code, description,
 * sort address and active flag, plus a read-only line with the address the point is delivered at.
 * displayAddress picks the point's own delivery address and falls back on the parent customer's
 * visit address; mapObjectToScreen calls it after filling the fields. load, create, store and
 * remove go through the customer manager's generic methods, and create writes the returned ID back
 * onto the object.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Form of one delivery point of a customer (the parent object): code, description, sort address,
 * active, and the address it is delivered at (its own, else the customer's visit address).
 */
public class JDeliveryPoint extends JABSPresentationObject {

	private ABSResourceBundle res;
	protected JLabel lblCode, lblDescription, lblSortAddress, lblAddress, lblAddressText;
	protected JABSTextField txtCode, txtDescription, txtSortAddress;
	protected JABSCheckBox cbActive;

	public JDeliveryPoint() {
		setCurrentObject(new DeliveryPoint());
	}

	/** shows the delivery address of the point, or the visit address of the customer */
	public void displayAddress() {
		DeliveryPoint dp = (DeliveryPoint) getObject();
		Address a = dp == null ? null : dp.getDeliveryAddress();
		// The fallback needs the parent object to be a Customer; with any other parent, or none,
		// the line stays empty when the point has no address.
		if (a == null && getParentObject() instanceof Customer) a = ((Customer) getParentObject()).getVisitAddress();
		// Example: street Station Road 5, zip code 1234 and city Springfield give "Station Road 5,
		// 1234 Springfield".
		lblAddressText.setText(a == null ? "" : a.getStreet() + ", " + a.getZipCode() + " " + a.getCity());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		DeliveryPoint dp = (DeliveryPoint) po;
		txtCode.setText(dp.getCode());
		txtDescription.setText(dp.getDescription());
		txtSortAddress.setText(dp.getSortAddress());
		// An unsaved point (ID 0 or below) shows as active whatever its flag says, so new points
		// default to active.
		cbActive.setSelected(dp.getID() <= 0 || dp.isActive());
		displayAddress();
	}

	protected void mapScreenToObject(PersistentObject po) {
		DeliveryPoint dp = (DeliveryPoint) po;
		// A point without a customer gets the parent customer; one that already has a customer
		// keeps it.
		if (dp.getCustomer() == null && getParentObject() instanceof Customer) dp.setCustomer((Customer) getParentObject());
		dp.setCode(txtCode.getText());
		dp.setDescription(txtDescription.getText());
		dp.setSortAddress(txtSortAddress.getText());
		dp.setActive(cbActive.isSelected());
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, DeliveryPoint.class);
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
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), DeliveryPoint.class);
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("DeliveryPoint_Res");
		lblCode = new JLabel(res.getString("lblCode"));
		// Code and sort address are 10 columns wide and description 30; code and description are
		// required.
		txtCode = new JABSTextField(10);
		txtCode.setNotNull(true);
		lblDescription = new JLabel(res.getString("lblDescription"));
		txtDescription = new JABSTextField(30);
		txtDescription.setNotNull(true);
		lblSortAddress = new JLabel(res.getString("lblSortAddress"));
		txtSortAddress = new JABSTextField(10);
		cbActive = new JABSCheckBox(res.getString("cbActive"));
		lblAddress = new JLabel(res.getString("lblDeliveryAddress"));
		lblAddressText = new JLabel();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// An empty label fills column 1 of row 4 so the active check box lines up with the other
		// fields; labels and fields pair by index on row i + 1.
		JLabel[] labels = { lblCode, lblDescription, lblSortAddress, new JLabel(), lblAddress };
		java.awt.Component[] fields = { txtCode, txtDescription, txtSortAddress, cbActive, lblAddressText };
		for (int i = 0; i < labels.length; i++) {
			panel.addComponent(labels[i], i + 1, 1);
			panel.addComponent(fields[i], i + 1, 2);
		}
		setLayout(new BorderLayout());
		add(panel, BorderLayout.WEST);
	}
}
