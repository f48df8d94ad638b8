/*
 * Edits one GarmentDispenser of the customer held by the parent object, a
 * CustomerGarmentDispenser. The customer is not chosen on this screen: getCustomer reads it from
 * the parent each time the screen and object are mapped. mapObjectToScreen refreshes the delivery
 * point list for that customer before selecting the dispenser's point. create builds a dispenser
 * from the screen and makes it current with its new ID; store maps the screen into the current
 * dispenser and updates it; remove deletes it by ID.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.forms.customer.DeliveryPointComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * One garment dispenser of the customer whose dispenser settings are open, at one of its delivery
 * points.
 */
public class JCustomerGarmentDispenser extends JABSPresentationObject {
	transient ABSResourceBundle res;
	JABSRedisplayField txtCustomer;
	JABSStringTextField txtCode, txtDescription, txtSortAddress1, txtSortAddress2;
	JABSNumberTextField txtDispenserNumber, txtInterfaceType;
	DeliveryPointComboBox cmbDeliveryPoint;
	JABSCheckBox cbUseSecondaryID, cbUsedForPool;

	public JCustomerGarmentDispenser() {
		super();
		// A new dispenser is current from the start, so the screen has an object to map before
		// anything is loaded.
		setCurrentObject(new GarmentDispenser());
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("GarmentDispenser_Res");
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtCode = new JABSStringTextField();
		// The code is the one mandatory field, and its accessible name reuses the code column
		// label.
		txtCode.setNotNull(true);
		txtCode.getAccessibleContext().setAccessibleName(res.getString("colCode"));
		txtDescription = new JABSStringTextField();
		txtDispenserNumber = new JABSNumberTextField();
		txtInterfaceType = new JABSNumberTextField();
		cmbDeliveryPoint = DeliveryPointComboBox.createComboBox();
		txtSortAddress1 = new JABSStringTextField();
		txtSortAddress2 = new JABSStringTextField();
		cbUseSecondaryID = new JABSCheckBox(res.getString("cbUseSecondaryID"));
		cbUsedForPool = new JABSCheckBox(res.getString("cbUsedForPool"));
		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("lblCustomer_Text")), 1, 1);
		grid.addComponent(txtCustomer, 1, 2);
		grid.addComponent(new JLabel(res.getString("colCode")), 2, 1);
		grid.addComponent(txtCode, 2, 2);
		grid.addComponent(new JLabel(res.getString("colDescription")), 3, 1);
		grid.addComponent(txtDescription, 3, 2);
		grid.addComponent(new JLabel(res.getString("lblDispenserNumber")), 4, 1);
		grid.addComponent(txtDispenserNumber, 4, 2);
		grid.addComponent(new JLabel(res.getString("lblInterface_Text")), 5, 1);
		grid.addComponent(txtInterfaceType, 5, 2);
		grid.addComponent(new JLabel(res.getString("colDeliveryPointCode")), 6, 1);
		grid.addComponent(cmbDeliveryPoint, 6, 2);
		grid.addComponent(new JLabel(res.getString("lblSortAddress1")), 7, 1);
		grid.addComponent(txtSortAddress1, 7, 2);
		grid.addComponent(new JLabel(res.getString("lblSortAddress2")), 8, 1);
		grid.addComponent(txtSortAddress2, 8, 2);
		grid.addComponent(cbUseSecondaryID, 9, 2);
		grid.addComponent(cbUsedForPool, 10, 2);
		setLayout(new BorderLayout());
		add(grid, BorderLayout.NORTH);
	}

	/** The customer of the dispenser settings the table belongs to, null when there is none. */
	private Customer getCustomer() {
		// With no parent object there is no customer, and null is returned.
		CustomerGarmentDispenser cgd = (CustomerGarmentDispenser) getParentObject();
		return cgd == null ? null : cgd.getCustomer();
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, GarmentDispenser.class);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		GarmentDispenser gd = (GarmentDispenser) po;
		Customer customer = getCustomer();
		// Without a customer the customer field is not cleared; it keeps whatever it showed
		// before.
		if (customer != null)
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		// The list is refreshed first so it holds this customer's delivery points when the
		// dispenser's point is selected below; -1 is passed when there is no customer.
		cmbDeliveryPoint.refresh(customer == null ? -1 : customer.getID());
		txtCode.setText(gd.getCode());
		txtDescription.setText(gd.getDescription());
		txtDispenserNumber.setValue(gd.getDispenserNumber());
		txtInterfaceType.setValue(gd.getInterfaceType());
		cmbDeliveryPoint.setSelectedItem(gd.getDeliveryPoint());
		txtSortAddress1.setText(gd.getSortAddress1());
		txtSortAddress2.setText(gd.getSortAddress2());
		cbUseSecondaryID.setSelected(gd.isUseSecondaryID());
		cbUsedForPool.setSelected(gd.isUsedForPool());
	}

	protected void mapScreenToObject(PersistentObject po) {
		GarmentDispenser gd = (GarmentDispenser) po;
		// The customer is always taken from the parent, so a dispenser mapped without a parent
		// gets null.
		gd.setCustomer(getCustomer());
		gd.setCode(txtCode.getText());
		gd.setDescription(txtDescription.getText());
		// The cast to int drops any fraction from the number fields.
		gd.setDispenserNumber((int) txtDispenserNumber.getValue());
		gd.setInterfaceType((int) txtInterfaceType.getValue());
		gd.setDeliveryPoint((DeliveryPoint) cmbDeliveryPoint.getSelectedItem());
		gd.setSortAddress1(txtSortAddress1.getText());
		gd.setSortAddress2(txtSortAddress2.getText());
		gd.setUseSecondaryID(cbUseSecondaryID.isSelected());
		gd.setUsedForPool(cbUsedForPool.isSelected());
	}

	public void create() throws Exception {
		GarmentDispenser gd = new GarmentDispenser();
		mapScreenToObject(gd);
		// genericCreate returns the new ID; setting it before the dispenser becomes current lets a
		// later store or remove address the created row.
		gd.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(gd));
		setCurrentObject(gd);
	}

	public void store() throws Exception {
		// The screen is mapped into the current dispenser before the update, so unsaved edits are
		// included.
		mapScreenToObject(getCurrentObject());
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
	}

	public void remove() throws Exception {
		// Only the ID of the current dispenser is sent, nothing from the screen.
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(getCurrentObject().getID(), GarmentDispenser.class);
	}
}
