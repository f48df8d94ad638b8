/*
 * Edits one locker record through the garment manager on the application server. The locker's
 * customer and delivery point are not edited on the screen: they come in through setCustomer and
 * setDeliveryPoint, and mapScreenToObject copies them onto the locker, so they must be set before
 * create or store. create builds a fresh Locker from the screen, takes the ID that genericCreate
 * returns and makes that locker current, so a later store updates it. store maps the screen onto
 * the current object and updates it, and remove deletes by the current object's ID.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.Locker;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * One locker of a bank of a customer, at the delivery point chosen in the lockers table.
 */
public class JLocker extends JABSPresentationObject {
	transient ABSResourceBundle res;
	/**
	 * Only set through setCustomer; while it is null the customer field is not refreshed and
	 * mapScreenToObject writes null onto the locker.
	 */
	Customer customer;
	/**
	 * Only fills a locker that has no delivery point yet; a locker that already has one keeps it.
	 */
	DeliveryPoint deliveryPoint;
	JABSRedisplayField txtCustomer;
	JABSStringTextField txtBank, txtLocker, txtKeyCombination, txtSortAddress, txtRemark;

	public JLocker() {
		// the form starts on an empty locker, on which the add mode enters a new one
		setCurrentObject(new Locker());
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Locker_Res");
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtBank = new JABSStringTextField();
		// Bank and locker are the only mandatory fields; key combination, sort address and remark
		// may stay empty.
		txtBank.setNotNull(true);
		txtLocker = new JABSStringTextField();
		txtLocker.setNotNull(true);
		txtKeyCombination = new JABSStringTextField();
		txtSortAddress = new JABSStringTextField();
		txtRemark = new JABSStringTextField();
		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("Customer")), 1, 1);
		grid.addComponent(txtCustomer, 1, 2);
		// the labels name the mandatory fields in the warning when one is left empty
		JLabel lblBank = new JLabel(res.getString("Bank"));
		lblBank.setLabelFor(txtBank);
		grid.addComponent(lblBank, 2, 1);
		grid.addComponent(txtBank, 2, 2);
		JLabel lblLocker = new JLabel(res.getString("Locker"));
		lblLocker.setLabelFor(txtLocker);
		grid.addComponent(lblLocker, 3, 1);
		grid.addComponent(txtLocker, 3, 2);
		grid.addComponent(new JLabel(res.getString("lblKeyCombination")), 4, 1);
		grid.addComponent(txtKeyCombination, 4, 2);
		grid.addComponent(new JLabel(res.getString("lblSortaddress")), 5, 1);
		grid.addComponent(txtSortAddress, 5, 2);
		grid.addComponent(new JLabel(res.getString("Remark")), 6, 1);
		grid.addComponent(txtRemark, 6, 2);
		setLayout(new BorderLayout());
		add(grid, BorderLayout.NORTH);
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, Locker.class);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		Locker locker = (Locker) po;
		// The customer field shows the customer given by setCustomer, not the locker's own, and
		// keeps its old text when none is set.
		if (customer != null)
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		txtBank.setText(locker.getBank());
		txtLocker.setText(locker.getLocker());
		txtKeyCombination.setText(locker.getKeyCombination());
		txtSortAddress.setText(locker.getSortAddress());
		txtRemark.setText(locker.getRemark());
	}

	protected void mapScreenToObject(PersistentObject po) {
		Locker locker = (Locker) po;
		// The customer is always overwritten, also with null when setCustomer was never called.
		locker.setCustomer(customer);
		// An existing delivery point is not replaced by the one from setDeliveryPoint.
		if (locker.getDeliveryPoint() == null)
			locker.setDeliveryPoint(deliveryPoint);
		locker.setBank(txtBank.getText());
		locker.setLocker(txtLocker.getText());
		locker.setKeyCombination(txtKeyCombination.getText());
		locker.setSortAddress(txtSortAddress.getText());
		locker.setRemark(txtRemark.getText());
	}

	public void create() throws Exception {
		// A new Locker is filled rather than the current one, so the empty locker set in the
		// constructor or a loaded one is not reused for the insert.
		Locker locker = new Locker();
		mapScreenToObject(locker);
		locker.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(locker));
		setCurrentObject(locker);
	}

	public void store() throws Exception {
		// After create this is the locker just inserted, so its new ID is the one updated.
		mapScreenToObject(getCurrentObject());
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
	}

	public void remove() throws Exception {
		// Deletes by ID only; the current object stays set on the form.
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(getCurrentObject().getID(), Locker.class);
	}
}
