package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRouteInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * This form presents the route information of a customer
 * 
 * @see #mapObjectToScreen(PersistentObject)
 * @see #mapScreenToObject(PersistentObject)
 * @see Customer
 */
public class JCustomerRouteInfo extends JABSPresentationObject {
	JABSTextArea txtDescription;
	Customer customer;
	/**
	 * A copy kept from the last mapObjectToScreen so remove() can tell whether the loaded record had a
	 * description, whatever the screen maps into the current object since.
	 */
	CustomerRouteInfo initialInfo;

	/**
	 * Creates a new <code>JCustomerRouteInfo</code> instance.
	 *
	 */
	public JCustomerRouteInfo() {
		super();
	}
	/**
	 * Creates a new <code>JCustomerRouteInfo</code> instance.
	 *
	 * @param customer a <code>Customer</code> value
	 */
	public JCustomerRouteInfo(Customer customer) {
		super();
		this.customer = customer;
	}
	/**
	 * adjusts the relevant setData items in the CustomerRouteInfo to the screen
	 * 
	 * @param po
	 *            a <code>PersistentObject</code>
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		CustomerRouteInfo cri = (CustomerRouteInfo) po;
		initialInfo = (CustomerRouteInfo) cri.makeCopy();
		txtDescription.setText(cri.getRouteDescription());
	}
	/**
	 * adjusts the relevant setData items on the screen to the
	 * RouteInfo
	 * 
	 * @param po
	 *            a <code>PersistentObject</code>
	 */
	protected void mapScreenToObject(PersistentObject po) {
		CustomerRouteInfo cri = (CustomerRouteInfo) po;
		// The route info shares the customer's ID, so the customer given to the constructor is
		// required here; with the no-argument constructor this line throws.
		cri.setID(customer.getID());
		cri.setRouteDescription(txtDescription.getText());

	}
	/**
	 * Always returns null; the route info is never fetched by ID through this form.
	 */
	public PersistentObject load(long oID) {
		return null;
	}
	public void store() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(
			getCurrentObject());
	}
	public void create() throws Exception {
		PersistentObject po = (PersistentObject) getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(
			po));
	}
	/**
	 * deletes the route information unless it was loaded empty
	 */
	public void remove() throws Exception {
		// An empty loaded description means no stored record to delete; a null description throws
		// here.
		if (!initialInfo.getRouteDescription().equals("")) {
			ProxyAppServer.getInstance().getCustomerMgr().genericDelete(
				getCurrentObject().getID(),
				CustomerRouteInfo.class);
		}
	}
	/**
	 * initializes the variables and control elements
	 */
	protected void initialize() {
		txtDescription = new JABSTextArea();
		txtDescription.setPreferredSize(new Dimension(500, 150));
		// Caps the description at 200 characters.
		txtDescription.setNoOfChars(200);
	}
	/**
	 * fills the graphic surface with screen component elements at the right
	 * place
	 */
	protected void jbInit() {
		initialize();
		ABSGridBagPanel surface = new ABSGridBagPanel();
		surface.addComponent(txtDescription, 1, 1, 6, 3);
		this.setLayout(new BorderLayout());
		this.add(surface, BorderLayout.CENTER);
	}
}
