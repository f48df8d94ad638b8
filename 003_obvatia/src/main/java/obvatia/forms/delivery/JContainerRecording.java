package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.forms.customer.ContactPersonComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * The container settings of one customer: the number of containers the customer owns, whether
 * container completeness is checked, and whether the container usage report is e-mailed and to
 * which contact person. Storing only takes the values over; the customer form saves them.
 */
public class JContainerRecording extends JABSPresentationObject {

	private transient ABSResourceBundle res;
	private JABSNumberTextField txtOwnedContainer;
	private JABSCheckBox cbCompletnessCheck;
	private JABSCheckBox cbUsageReportToEmail;
	private ContactPersonComboBox cmbContactPerson;

	public JContainerRecording(Customer customer) {
		super();
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("Customer_Res");
		txtOwnedContainer = new JABSNumberTextField();
		cbCompletnessCheck = new JABSCheckBox(res.getString("cbCompletnessContainer"));
		cbUsageReportToEmail = new JABSCheckBox(res.getString("cbUsageReportToEmail"));
		cmbContactPerson = ContactPersonComboBox.createComboBox();
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblOwnedContainer_Text")), 1, 1);
		panel.addComponent(txtOwnedContainer, 1, 2);
		panel.addComponent(cbCompletnessCheck, 2, 2);
		panel.addComponent(cbUsageReportToEmail, 3, 2);
		panel.addComponent(new JLabel(res.getString("lblContactPerson")), 4, 1);
		panel.addComponent(cmbContactPerson, 4, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		Customer c = (Customer) po;
		txtOwnedContainer.setValue(c.getOwnedContainer());
		cbCompletnessCheck.setSelected(c.isCompletnessCheckContainer());
		cbUsageReportToEmail.setSelected(c.iscNTUsageReportToEmail());
		// the contact persons of the customer shown (its dialog makes this form before it is given the customer)
		cmbContactPerson.refresh(c.getID());
		if (c.getcNTUsageReportContactPerson() == null)
			cmbContactPerson.setSelectedNullItem();
		else
			cmbContactPerson.setSelectedItemByID(c.getcNTUsageReportContactPerson().getID());
	}

	protected void mapScreenToObject(PersistentObject po) {
		Customer c = (Customer) po;
		c.setOwnedContainer((int) txtOwnedContainer.getValue());
		c.setCompletnessCheckContainer(cbCompletnessCheck.isSelected());
		c.setcNTUsageReportToEmail(cbUsageReportToEmail.isSelected());
		c.setcNTUsageReportContactPerson((ContactPerson) cmbContactPerson.getSelectedItem());
	}

	public void store() throws Exception {
		mapScreenToObject(getCurrentObject());
	}
}
