/*
 * Edits the name and address that a customer's invoice cover page is sent to, held in a
 * CustomerCoverPageInfo whose ID is the customer's ID. load fetches that record for the customer
 * ID, or starts a new one with DB flag 'I' when none is stored. mapObjectToScreen fills the name
 * field and the shared AddressPanel, and mapScreenToObject writes both back. create and store then
 * pass the current object to the customer manager's generic create or update.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCoverPageInfo;
import obvatia.exceptions.NoDataFoundException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

/**
 * The name and address a customer's invoice cover page goes to; the info is stored under the
 * customer's ID.
 */
public class JCustomerCoverPageAddress extends JABSPresentationObject {

	private ABSResourceBundle res;
	private Customer customer;

	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	private JLabel lblName;
	private JABSStringTextField txtName;
	private AddressPanel address;

	public JCustomerCoverPageAddress(Customer customer) {
		super();
		this.customer = customer;
		if (customer != null) {
			// The customer field only shows number, name and inactive state; it is set once here
			// and is never mapped to or from the info object.
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName(), customer.isDisplayInactive());
		}
	}

	@Override
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Customer_Res");

		lblCustomer = new JLabel(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblName = new JLabel(res.getString("lblName_Text"));
		txtName = new JABSStringTextField();
		// The name is required and holds at most 60 characters.
		txtName.setNoOfChars(60);
		txtName.setNotNull(true);
		txtName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblName.setLabelFor(txtName);

		address = new AddressPanel(ABSSettings.getCurrentBusinessUnit(), res.getString("lblStreet_Text"));

		ABSGridBagPanel grid = new ABSGridBagPanel();
		// line moves down one row after each full row, giving rows 1 to 5: customer, name, street,
		// street 2, then zip code and city sharing row 5.
		int line = 1;
		grid.addComponent(lblCustomer, line, 1);
		grid.addFilledComponent(txtCustomer, line++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		grid.addComponent(lblName, line, 1);
		grid.addFilledComponent(txtName, line++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		grid.addComponent(address.lblStreet, line, 1);
		grid.addFilledComponent(address.txtStreet, line++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		grid.addComponent(address.lblStreet2, line, 1);
		grid.addFilledComponent(address.txtStreet2, line++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		grid.addComponent(address.lblZipcode, line, 1);
		// Zip code takes column 2 and the city label column 3, so the city field starts at column
		// 4 and spans two columns, ending where the full-width fields (column 2, width 4) end.
		grid.addComponent(address.txtZipcode, line, 2, 1, 1);
		grid.addComponent(address.lblCity, line, 3);
		grid.addFilledComponent(address.txtCity, line++, 4, 2, 1, GridBagConstraints.HORIZONTAL);

		setLayout(new BorderLayout());
		add(grid, BorderLayout.NORTH);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		CustomerCoverPageInfo info = (CustomerCoverPageInfo) po;
		txtName.setText(info.getName());
		address.mapObjectToPanel(info.getAddress());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		CustomerCoverPageInfo info = (CustomerCoverPageInfo) po;
		if (customer != null) {
			// The info is keyed by the customer's ID, so the form's customer decides which record
			// create or store writes; without a customer the ID already on the info stays.
			info.setID(customer.getID());
		}
		info.setName(txtName.getText());
		// A new info from load may have no address yet; one is made so the panel has an object to
		// write street, zip code and city into.
		if (info.getAddress() == null) {
			info.setAddress(new Address());
		}
		address.mapPanelToObject(info.getAddress());
	}

	/** Open to the dialog around this form. */
	@Override
	public boolean validateObject() {
		return super.validateObject();
	}

	/** @return the customer's stored cover page info, or a new one (flag 'I') when it has none yet */
	@Override
	public PersistentObject load(long customerID) throws Exception {
		try {
			// A NoDataFoundException from this load is taken as "nothing stored yet" and handled
			// below instead of failing the form.
			return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(customerID, CustomerCoverPageInfo.class, false);
		} catch (NoDataFoundException e) {
			// A fresh info under the same customer ID, with its DB flag set to 'I', is returned so
			// the form opens empty for this customer.
			CustomerCoverPageInfo info = new CustomerCoverPageInfo(customerID);
			info.setDBFlag('I');
			return info;
		}
	}

	@Override
	public void create() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericCreate(getCurrentObject());
	}

	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
	}
}
