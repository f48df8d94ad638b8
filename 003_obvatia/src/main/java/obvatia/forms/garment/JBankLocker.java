/*
 * Manages a customer's banks and lockers and its locker sort groups, driven entirely by the
 * customer search field. Choosing a customer reloads it with its garment dispenser and locker
 * management data, then hands it to both tables and enables the delivery points button. The dialog
 * opened by that button works on the same customer, and forceRefreshDeliveryPointComboBox lets the
 * locker table reread delivery points afterwards. The form has no persistent object of its own, so
 * both mapping methods are empty.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The banks and lockers of a customer, its locker sort groups, and the delivery points linked to
 * its lockers.
 */
public class JBankLocker extends obvatia.swing.JABSPresentationObject {
	transient ABSResourceBundle res;
	JABSCustomerSearchField srfCustomer;
	LockerTable lockerTable;
	LockerSortGroupTable lockerSortGroupTable;
	JABSButton btnDeliveryPoints;
	Customer customer;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Locker_Res");
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		srfCustomer.addActionListener(e -> actionCustomerSelected());
		btnDeliveryPoints = new JABSButton(true);
		btnDeliveryPoints.setText(res.getString("titleLinkedDeliveryPoints"));
		// The button stays disabled until actionCustomerSelected finds a customer.
		btnDeliveryPoints.setEnabled(false);
		btnDeliveryPoints.addActionListener(e -> actionDeliveryPoints());
		lockerTable = new LockerTable();
		lockerTable.setParentPresentationObject(this);
		lockerSortGroupTable = new LockerSortGroupTable();
		lockerSortGroupTable.setParentPresentationObject(this);

		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("lblCustomer_Text")), 1, 1);
		grid.addComponent(srfCustomer, 1, 2);
		grid.addComponent(btnDeliveryPoints, 1, 3);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(res.getString("titleBanks_Lockers"), lockerTable);
		tabs.addTab(res.getString("titleLockerSortGroup"), lockerSortGroupTable);
		JPanel north = new JPanel(new BorderLayout());
		north.add(grid, BorderLayout.WEST);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
	}

	private void actionCustomerSelected() {
		customer = srfCustomer.getSelectedCustomer();
		if (customer != null) {
			try {
				// The reload replaces the selected customer with the fuller one; if it throws, the
				// handler is called and customer keeps the value from the search field.
				customer = ProxyAppServer.getInstance().getCustomerMgr().loadCustomerGarmentDispenserAndLockerManagement(customer);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
		// A cleared search field gives null here: the button is disabled again and both tables get
		// null as their customer.
		btnDeliveryPoints.setEnabled(customer != null);
		lockerTable.setCustomer(customer);
		// Only the locker table gets this follow-up call, and only after its customer has been
		// set.
		lockerTable.actionAfterSelectingCustomer();
		lockerSortGroupTable.setCustomer(customer);
	}

	private void actionDeliveryPoints() {
		// The dialog receives the customer field, the reloaded customer when the reload succeeded.
		new LockerDeliveryPointsDialog(getParentFrame(), this, customer).setVisible(true);
	}

	/** Lockers can be added only for a chosen customer. */
	public boolean doEnableAddButton() {
		return customer != null;
	}

	/** The delivery points linked to the lockers changed: the locker table reads them again. */
	public void forceRefreshDeliveryPointComboBox() {
		lockerTable.forceRefreshDeliveryPointComboBox();
	}

	/**
	 * Nothing is mapped here; the tables read and store their own rows.
	 */
	protected void mapObjectToScreen(PersistentObject po) {
	}

	protected void mapScreenToObject(PersistentObject po) {
	}
}
