/*
 * Data-entry form for one customer cost specification: code, description and an active flag.
 * Creating, loading, updating and deleting all go through the customer manager's generic calls.
 * The two map methods copy the same three fields in each direction, and the owning customer is
 * taken from the parent object on create only.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCostSpecification;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Form of one cost specification of a customer: code, description and whether it is active. The
 * table's rows are lists whose first element is the ID, so the object is loaded by that ID.
 */
public class JCostSpecPerCustomer extends JABSPresentationObject {
	private JABSStringTextField txtCode;
	private JABSStringTextField txtDescription;
	private JABSCheckBox cbActive;

	public JCostSpecPerCustomer() {
		// The form starts on a new object, so create has something to fill.
		setCurrentObject(new CustomerCostSpecification(-1));
	}

	public void create() throws Exception {
		CustomerCostSpecification ccs = (CustomerCostSpecification) getCurrentObject();
		// The customer ID is set only when the parent is a Customer; otherwise the object keeps
		// whatever ID it already had.
		if (getParentObject() instanceof Customer) {
			ccs.setCustomerID(getParentObject().getID());
		}
		// The ID assigned on the server is written back into the form's object.
		ccs.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(ccs));
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, CustomerCostSpecification.class);
	}

	public void remove() throws Exception {
		// Deletion works by the ID of the object now shown, not by a passed-in ID.
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), CustomerCostSpecification.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
	}

	/**
	 * The text fields and the check box are copied as they are, with no checks of their own; the
	 * not-null rule on the code belongs to its field.
	 */
	protected void mapScreenToObject(PersistentObject po) {
		CustomerCostSpecification ccs = (CustomerCostSpecification) po;
		ccs.setCode(txtCode.getText());
		ccs.setDescription(txtDescription.getText());
		ccs.setActive(cbActive.isSelected());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		CustomerCostSpecification ccs = (CustomerCostSpecification) po;
		txtCode.setText(ccs.getCode());
		txtDescription.setText(ccs.getDescription());
		cbActive.setSelected(ccs.isActive());
	}

	public JComponent getFocusedComponent(int mode) {
		// In mode 2 the focus goes to the description; in every other mode it goes to the code.
		return mode == 2 ? txtDescription : txtCode;
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("CostSpecPerCustomer_Res");
		txtCode = new JABSStringTextField();
		// The code is required and limited to 10 characters; the description allows 40 and may be
		// empty.
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(10);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtDescription = new JABSStringTextField();
		txtDescription.setNoOfChars(40);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("lblActive_Text"));
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Each label sits at position 1 and its field at position 2 of the same first index; the
		// check box has no label and is placed at 3, 2.
		panel.addComponent(new JLabel(res.getString("lblCode_Text")), 1, 1);
		panel.addComponent(txtCode, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblDescription_Text")), 2, 1);
		panel.addComponent(txtDescription, 2, 2);
		panel.addComponent(cbActive, 3, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
	}
}
