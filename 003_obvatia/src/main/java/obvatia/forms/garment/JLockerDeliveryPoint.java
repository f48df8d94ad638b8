package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.forms.customer.DeliveryPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Links a delivery point of another customer (the sub customer) to one of the delivery points of the
 * main customer, so its wearers can use the main customer's lockers there.
 */
public class JLockerDeliveryPoint extends JABSPresentationObject {
	transient ABSResourceBundle res;
	Customer customer;
	JABSRedisplayField txtCustomer;
	DeliveryPointComboBox cmbMainDeliveryPoint, cmbSubDeliveryPoint;
	JABSCustomerSearchField srfSubCustomer;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Locker_Res");
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbMainDeliveryPoint = DeliveryPointComboBox.createComboBox();
		srfSubCustomer = new JABSCustomerSearchField();
		// the sub customer's delivery points follow the chosen sub customer
		srfSubCustomer.addActionListener(e -> {
			Customer sub = srfSubCustomer.getSelectedCustomer();
			cmbSubDeliveryPoint.refresh(sub == null ? -1 : sub.getID());
		});
		cmbSubDeliveryPoint = DeliveryPointComboBox.createComboBox();
		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("lblCustomer_Text")), 1, 1);
		grid.addComponent(txtCustomer, 1, 2);
		grid.addComponent(new JLabel(res.getString("lblMainDeliveryPoint_Text")), 2, 1);
		grid.addComponent(cmbMainDeliveryPoint, 2, 2);
		grid.addComponent(new JLabel(res.getString("colSubCustomer")), 3, 1);
		grid.addComponent(srfSubCustomer, 3, 2);
		grid.addComponent(new JLabel(res.getString("colSubCustDeliveryPoint")), 4, 1);
		grid.addComponent(cmbSubDeliveryPoint, 4, 2);
		setLayout(new BorderLayout());
		add(grid, BorderLayout.NORTH);
	}

	/** The main customer, whose delivery points can be chosen as the main delivery point. */
	public void setCustomer(Customer customer) {
		this.customer = customer;
		if (customer != null)
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		cmbMainDeliveryPoint.refresh(customer == null ? -1 : customer.getID());
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, DeliveryPoint.class);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		DeliveryPoint dp = (DeliveryPoint) po;
		srfSubCustomer.setPersistentObject(dp == null ? null : dp.getCustomer());
		cmbSubDeliveryPoint.refresh(dp == null || dp.getCustomer() == null ? -1 : dp.getCustomer().getID());
		cmbSubDeliveryPoint.setSelectedItem(dp == null || dp.getID() <= 0 ? null : dp);
		cmbMainDeliveryPoint.setSelectedItem(dp == null ? null : dp.getMainCustomerDeliveryPoint());
	}

	protected void mapScreenToObject(PersistentObject po) {
		((DeliveryPoint) po).setMainCustomerDeliveryPoint((DeliveryPoint) cmbMainDeliveryPoint.getSelectedItem());
	}

	/** Links the chosen sub customer's delivery point to the chosen main delivery point. */
	public void create() throws Exception {
		DeliveryPoint dp = ProxyAppServer.getInstance().getCustomerMgr()
				.genericLoad(((DeliveryPoint) cmbSubDeliveryPoint.getSelectedItem()).getID(), DeliveryPoint.class);
		mapScreenToObject(dp);
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(dp);
		setCurrentObject(dp);
	}

	/** When another sub delivery point is chosen, the link moves from the old one to it. */
	public void store() throws Exception {
		DeliveryPoint old = (DeliveryPoint) getCurrentObject();
		DeliveryPoint chosen = (DeliveryPoint) cmbSubDeliveryPoint.getSelectedItem();
		if (chosen != null && chosen.getID() != old.getID()) {
			remove();
			create();
			return;
		}
		mapScreenToObject(old);
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(old);
	}

	/** Unlinks the delivery point; the delivery point itself stays. */
	public void remove() throws Exception {
		DeliveryPoint dp = (DeliveryPoint) getCurrentObject();
		dp.setMainCustomerDeliveryPoint(null);
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(dp);
	}
}
