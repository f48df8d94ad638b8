/*
 * A Swing form for viewing and editing one ClientContactPerson of a ClientResident. initialize
 * builds the fields and jbInit lays them out in a grid. mapObjectToScreen and mapScreenToObject
 * copy values between the object and the fields, and validateObject checks the input. load, store
 * and create pass the object to the app server's PWB manager. The owning client and the parent
 * table panel should be set before mapping: the client supplies the header text and the
 * invoice-emailing permission, and the table supplies the next number and the current invoice
 * contact. The invoice-contact checkbox decides whether the address and send-by-email controls can
 * be edited.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.models.pwb.ClientContactPersonTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JClientContactPerson extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JLabel lblClient;
	private JABSRedisplayField txtClient;
	private JLabel lblNumber;
	private JABSNumberTextField txtNumber;
	private JLabel lblName;
	private JABSStringTextField txtName;
	private JLabel lblPhone;
	private JABSStringTextField txtPhone;
	private JLabel lblMobilePhone;
	private JABSStringTextField txtMobilePhone;
	private JLabel lblFax;
	private JABSStringTextField txtFax;
	private JLabel lblEmail;
	private JABSCheckBox cbSendClientInvoiceByEmail;
	private JLabel lblInvoiceContactPerson;
	private JABSCheckBox cbInvoiceContactPerson;
	private GenericAddressPanel addressPanel;
	private JLabel lblContactType;
	private JABSOptionsComboBox cmbContactType;
	/**
	 * Owning resident. Where mapObjectToScreen checks for null and finds it, the client header
	 * field and the send-by-email state are left untouched.
	 */
	private ClientResident client;
	/**
	 * Parent table; supplies the next contact number and the current invoice contact person.
	 */
	private ClientContactPersonTable tblContactPersons;
	/**
	 * Read once in initialize. The value 1 gives 30-character phone and fax fields; any other
	 * value, including the 0 used after a failed read, gives 15.
	 */
	private int phoneFaxLength;
	private transient GenericEmailAddressPanel emailAddressPanel;

	/**
	 * Starts with a fresh object so the form has a current object before anything is loaded.
	 */
	public JClientContactPerson() {
		setCurrentObject(new ClientContactPerson());
	}

	public void setClientResident(ClientResident client) {
		this.client = client;
	}

	public void setParentTablePanel(ClientContactPersonTable tblContactPersons) {
		this.tblContactPersons = tblContactPersons;
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ClientContactPerson clientcontactperson = (ClientContactPerson) po;
		// In mode 1 the object is linked to the owning client's ID.
		if(getMode() == 1) {
			clientcontactperson.setClientID(client.getID());
		}
		if(client != null) {
			txtClient.setText(String.valueOf(client.getClientNumber()),
					client.getName());
			// In modes 1 and 4 any number the object holds is replaced by the table's next number.
			if((getMode() == 1 || getMode() == 4) &&
					tblContactPersons != null) {
				clientcontactperson.setNumber(tblContactPersons.getNextNumber());
			}
		}
		txtNumber.setValue(clientcontactperson.getNumber());
		txtName.setText(clientcontactperson.getName());
		txtPhone.setText(clientcontactperson.getPhone());
		txtMobilePhone.setText(clientcontactperson.getMobilePhone());
		txtFax.setText(clientcontactperson.getFax());
		emailAddressPanel.setEmailAddress(clientcontactperson.getEmail());
		emailAddressPanel.enableBtnOpenEmailClient();
		cbInvoiceContactPerson.setSelected(
				clientcontactperson.isInvoiceContactPerson());
		cmbContactType.setSelectedOption(clientcontactperson.getContactType());
		if(client != null) {
			// Enabled only when a customer exists, its residential settings allow client invoice
			// emailing, and the invoice checkbox is ticked. This must run after the invoice
			// checkbox is set above, because it reads that checkbox.
			cbSendClientInvoiceByEmail.setEnabled(
					(client.getCustomer() != null &&
					client.getCustomer().getCustomerResidentialSettings().
					isAllowClientInvoiceEmailing()) &&
					cbInvoiceContactPerson.isSelected());
			// 1: invoice is sent by e-mail
			cbSendClientInvoiceByEmail.setSelected(clientcontactperson.getSendInvoiceBy() == 1);
		}
		// The panel always receives an Address; an empty one clears values left from an earlier
		// contact.
		if(clientcontactperson.getAddress() != null) {
			addressPanel.mapObjectToPanel(clientcontactperson.getAddress());
		} else {
			addressPanel.mapObjectToPanel(new Address());
		}
		// The address can be edited only for an invoice contact at access level 0.
		boolean enableInvoiceDetails =
			(clientcontactperson.isInvoiceContactPerson() &&
					getAccessLevel() == 0);
		addressPanel.setEnabled(enableInvoiceDetails);
	}

	protected void mapScreenToObject(PersistentObject po) {
		ClientContactPerson clientcontactperson = (ClientContactPerson) po;
		clientcontactperson.setNumber(txtNumber.getValue());
		clientcontactperson.setName(txtName.getText());
		clientcontactperson.setPhone(txtPhone.getText());
		clientcontactperson.setMobilePhone(txtMobilePhone.getText());
		clientcontactperson.setFax(txtFax.getText());
		clientcontactperson.setEmail(emailAddressPanel.getEmailAddress());
		// The send-invoice code is 1 when the checkbox is ticked and 0 otherwise.
		if (cbSendClientInvoiceByEmail.isSelected()) {
			clientcontactperson.setSendInvoiceBy(1);
		}else {
			clientcontactperson.setSendInvoiceBy(0);
		}
		clientcontactperson.setInvoiceContactPerson(
				cbInvoiceContactPerson.isSelected());
		clientcontactperson.setContactType(
				(byte)cmbContactType.getSelectedOption());
		// Only an invoice contact keeps an address. For any other contact it is set to null, so a
		// former invoice contact is stored without one.
		if(cbInvoiceContactPerson.isSelected()) {
			if(clientcontactperson.getAddress() == null) {
				clientcontactperson.setAddress(new Address());
			}
			addressPanel.mapPanelToObject(clientcontactperson.getAddress());
		}
		else {
			clientcontactperson.setAddress(null);
		}
	}

	protected boolean validateObject() {
		if(!super.validateObject()) {
			return false;
		}
		// The number must be positive; 0 or a negative value shows an error and stops validation.
		if(txtNumber.getValue() <= 0) {
			JOptionPane.showMessageDialog(this,
					res.getString("Contact_Person_Number"),
					res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(cbInvoiceContactPerson.isSelected()) {

			ClientContactPerson ccpi =
				tblContactPersons.getInvoiceContactPerson();

			// Contacts are compared by number. Example: contact 3 is the invoice contact and
			// contact 5 is being saved with the box ticked, so the user is asked to confirm.
			// Answering No fails validation. Answering Yes clears contact 3's flag, address and
			// send code in memory.
			if(ccpi != null && ccpi.getNumber() != txtNumber.getValue()) {
				if(JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(
						this, 
						res.getString("There_is_already_a") + 
						res.getString("Do_you_want_to_change"),
						res.getString("Error"), 
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
					return false;
				}
				ccpi.setInvoiceContactPerson(false);
				ccpi.setAddress(null);
				ccpi.setSendInvoiceBy(0);
			}
			// Required address fields are checked only at access level 0, the only level where the
			// address panel is editable.
			if(getAccessLevel() == 0) {
				boolean ret = addressPanel.checkNotNullFields();
				if(!ret) {
					return false;
				}
			}
		}
		if(!emailAddressPanel.validateEmailAddress(this)) {
			return false;
		}
		// Passes this form's changed state up to the parent form.
		getParentPresObj().setSomethingChanged(isSomethingChanged());
		return true;
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getPWBMgr().
			genericLoad(oID, ClientContactPerson.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().genericUpdate(
				getCurrentObject());
	}

	public void create() throws Exception {
		ClientContactPerson ccp = (ClientContactPerson)getCurrentObject();
		// The ID returned by genericCreate is stored on the object, so later store calls update
		// the same record.
		ccp.setID(ProxyAppServer.getInstance().getPWBMgr().
				genericCreate(ccp));
	}

	public void remove() {
	}

	protected void initialize() {

		res = ABSResourceBundle.getBundle("Client_Res");
		// A failed settings read is only logged; the value 0 then selects the short field lengths.
		try {
			phoneFaxLength = ProxyAppServer.getInstance().
				getIntegerSettingValue("PHONEFAXLENGTH");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			phoneFaxLength = 0;
		}
		lblClient = new JLabel();
		lblClient.setText(res.getString("lblClient_Text"));
		txtClient = new JABSRedisplayField();
		txtClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblNumber = new JLabel();
		lblNumber.setText(res.getString("lblNumber_Text"));
		txtNumber = new JABSNumberTextField();
		txtNumber.setNoOfChars(6);
		txtNumber.setNotNull(true);
		txtNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblNumber.setLabelFor(txtNumber);
		lblName = new JLabel();
		lblName.setText(res.getString("lblName_Text1"));
		txtName = new JABSStringTextField();
		txtName.setNotNull(true);
		txtName.setNoOfChars(40);
		txtName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblName.setLabelFor(txtName);
		lblPhone = new JLabel();
		lblPhone.setText(res.getString("lblPhone_Text"));
		txtPhone = new JABSStringTextField();
		// setting value 1 selects the longer phone/fax fields
		txtPhone.setNoOfChars(phoneFaxLength == 1
				? 30 : 15);
		txtPhone.setPreferredSize(phoneFaxLength == 1
				? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
		lblPhone.setLabelFor(txtPhone);
		lblMobilePhone = new JLabel();
		lblMobilePhone.setText(res.getString("lblMobilePhone_Text"));
		txtMobilePhone = new JABSStringTextField();
		txtMobilePhone.setNoOfChars(phoneFaxLength == 1
				? 30 : 15);
		txtMobilePhone.setPreferredSize(phoneFaxLength == 1
				? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
		lblMobilePhone.setLabelFor(txtMobilePhone);
		lblFax = new JLabel();
		lblFax.setText(res.getString("lblFax_Text"));
		txtFax = new JABSStringTextField();
		txtFax.setNoOfChars(phoneFaxLength == 1
				? 30 : 15);
		txtFax.setPreferredSize(phoneFaxLength == 1
				? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
		lblFax.setLabelFor(txtFax);
		lblEmail = new JLabel();
		lblEmail.setText(res.getString("lblEmail_Text1"));
		emailAddressPanel = new GenericEmailAddressPanel();
		lblEmail.setLabelFor(emailAddressPanel.getTxtEmailAddress());
		cbSendClientInvoiceByEmail = new JABSCheckBox();
		cbSendClientInvoiceByEmail.setText(res.getString("lblSendByEmail"));
		// The e-mail address becomes required only while send-by-email is ticked and the access
		// level is 0.
		cbSendClientInvoiceByEmail.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				emailAddressPanel.getTxtEmailAddress().setNotNull(cbSendClientInvoiceByEmail.isSelected() 
						&& getAccessLevel() == 0);
			}
		});
		lblInvoiceContactPerson = new JLabel();
		lblInvoiceContactPerson.setText(res.getString(
				"lblInvoiceContactPerson_Text"));
		cbInvoiceContactPerson = new JABSCheckBox();
		cbInvoiceContactPerson.setText(res.getString(
				"cbInvoiceContactPerson_Text"));
		// When the box is ticked at access level 0, the address is enabled and required.
		// Send-by-email is enabled if no client is set or the client's customer allows invoice
		// emailing.
		cbInvoiceContactPerson.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				boolean enableInvoiceDetails = (ie.getStateChange() ==
					ItemEvent.SELECTED && getAccessLevel() == 0);
				addressPanel.setEnabled(enableInvoiceDetails);
				addressPanel.setNotNull(enableInvoiceDetails);
				cbSendClientInvoiceByEmail.setEnabled(enableInvoiceDetails &&
						(client == null || (client.getCustomer() != null &&
						client.getCustomer().getCustomerResidentialSettings().
						isAllowClientInvoiceEmailing())));
				// On untick the address panel is cleared and send-by-email is unticked. Through
				// the listener above, that also makes the e-mail optional again.
				if(ie.getStateChange() == ItemEvent.DESELECTED) {
					addressPanel.mapObjectToPanel(new Address());
					cbSendClientInvoiceByEmail.setSelected(false);
				}
			}
		});

		lblContactType = new JLabel();
		lblContactType.setText(res.getString("lblContactType_Text"));
		cmbContactType = new ClientContactPersonTableModel.ContactTypeRBGroup().createComboBox();
		cmbContactType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblContactType.setLabelFor(cmbContactType);
		// The address panel is built for the country of the current business unit's plant. It is
		// not required until the invoice checkbox is ticked.
		addressPanel = new GenericAddressPanel(ABSSettings.
				getCurrentBusinessUnit().getPlant().getCountry());
		addressPanel.setNotNull(false);
	}

	protected void jbInit() {
		// Must run first, because the layout places components that initialize creates.
		initialize();
		ABSGridBagPanel gbPanel = new ABSGridBagPanel();
		// Rows count up from 1; column 1 holds labels and column 2 onward holds fields.
		int row = 1;
		gbPanel.addComponent(lblClient, row, 1);
		gbPanel.addFilledComponent(txtClient, row, 2, 3, 1, 2);
		row++;
		gbPanel.addComponent(lblNumber, row, 1);
		gbPanel.addComponent(txtNumber, row, 2, 3, 1);
		row++;
		gbPanel.addComponent(lblName, row, 1);
		gbPanel.addFilledComponent(txtName, row, 2, 3, 1, 2);
		row++;
		gbPanel.addComponent(lblPhone, row, 1);
		gbPanel.addComponent(txtPhone, row, 2, 3, 1);
		row++;
		gbPanel.addComponent(lblMobilePhone, row, 1);
		gbPanel.addComponent(txtMobilePhone, row, 2, 3, 1);
		row++;
		gbPanel.addComponent(lblFax, row, 1);
		gbPanel.addComponent(txtFax, row, 2, 3, 1);
		row++;
		gbPanel.addComponent(lblInvoiceContactPerson, row, 1);
		gbPanel.addComponent(cbInvoiceContactPerson, row, 2, 3, 1);
		row++;
		// The address panel fills rows starting at row and returns the next free row. The
		// send-by-email checkbox goes there in column 2, and row then moves past it.
		row = addressPanel.setComponentsOnPanel (gbPanel, row, 1, 4); 		gbPanel.addComponent(cbSendClientInvoiceByEmail, row++, 2);
		gbPanel.addComponent(lblEmail, row, 1);
		// The e-mail panel shares the row of its label, starting at column 2.
		emailAddressPanel.setComponentsOnPanel(gbPanel, row, 2, 3, 2);
		row++;
		gbPanel.addComponent(lblContactType, row, 1);
		gbPanel.addFilledComponent(cmbContactType, row, 2, 3, 1, 2);
		// Putting the grid at NORTH keeps the rows at the top when the form is taller than its
		// content.
		setLayout(new BorderLayout());
		add(gbPanel, BorderLayout.NORTH);
	}
}
