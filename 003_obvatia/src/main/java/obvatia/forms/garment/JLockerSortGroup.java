/*
 * Edits one locker sort group of a customer through the garment manager. The customer comes from
 * the constructor or setCustomer and is written onto the group as its customer ID when the screen
 * is mapped back. Unlike JLocker, create and store send the current object as it stands and do not
 * call mapScreenToObject themselves. No remove is defined in this class.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.LockerSortGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * A locker sort group of a customer: its number, description and whether it is active.
 */
public class JLockerSortGroup extends JABSPresentationObject {
	/**
	 * May be null; then mapScreenToObject leaves the group's customer ID untouched.
	 */
	Customer customer;
	JABSNumberTextField txtNumber;
	JABSStringTextField txtDescription;
	JABSCheckBox cbActive;

	public JLockerSortGroup(Customer customer) {
		this.customer = customer;
		// The form starts on an empty group, which create inserts and then keeps as current with
		// its new ID.
		setCurrentObject(new LockerSortGroup());
	}

	/** The customer whose sort groups the table shows. */
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Locker_Res");
		txtNumber = new JABSNumberTextField();
		// Only positive values are accepted as the group number.
		txtNumber.setPositive(true);
		txtDescription = new JABSStringTextField();
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("colActive"));
		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("colLockerSortGroupNumber")), 1, 1);
		grid.addComponent(txtNumber, 1, 2);
		grid.addComponent(new JLabel(res.getString("colDescription")), 2, 1);
		grid.addComponent(txtDescription, 2, 2);
		grid.addComponent(cbActive, 3, 2);
		setLayout(new BorderLayout());
		add(grid, BorderLayout.NORTH);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		LockerSortGroup lsg = (LockerSortGroup) po;
		txtNumber.setValue(lsg.getLockerSortGroupNumber());
		txtDescription.setText(lsg.getDescription());
		cbActive.setSelected(lsg.isActive());
	}

	protected void mapScreenToObject(PersistentObject po) {
		LockerSortGroup lsg = (LockerSortGroup) po;
		// The field's value is narrowed to int for the group number.
		lsg.setLockerSortGroupNumber((int) txtNumber.getValue());
		lsg.setDescription(txtDescription.getText());
		lsg.setActive(cbActive.isSelected());
		// Without a customer the group keeps the customer ID it already had, for example the one
		// it was loaded with.
		if (customer != null)
			lsg.setCustomerID(customer.getID());
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, LockerSortGroup.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID returned by the server is set on the same object, so it stays current and a later
		// store updates it.
		po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
	}
}
