/*
 * Edits one sorting device message. mapObjectToScreen copies the message's type, action, sequence,
 * command and active flag into the fields, and mapScreenToObject copies them back. create links
 * the message to the parent object before asking the application server for an ID. load and store
 * use the same server manager's generic calls. jbInit builds the fields that both mapping methods
 * rely on.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.LTXSortingDeviceMessage;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Screen for one message of a sorting device. Its dialog saves a message of a stored device itself,
 * for the device that the grid hands on; the messages of a new device are saved with it.
 */
public class JSortingDeviceMessage extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle i18n;
	private JABSSpinField spMessageType;
	private JABSSpinField spAction;
	private JABSSpinField spSequence;
	private JABSStringTextField txtCommand;
	private JABSCheckBox cbActive;

	public JSortingDeviceMessage() {
		super();
		// A fresh message is the current object, so a new entry starts empty until a stored one is
		// loaded.
		setCurrentObject(new LTXSortingDeviceMessage());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		LTXSortingDeviceMessage message = (LTXSortingDeviceMessage) po;
		spMessageType.setValue(message.getMessageType());
		spAction.setValue(message.getAction());
		spSequence.setValue(message.getSequence());
		txtCommand.setText(message.getCommand());
		cbActive.setSelected(message.isActive());
	}

	protected void mapScreenToObject(PersistentObject po) {
		LTXSortingDeviceMessage message = (LTXSortingDeviceMessage) po;
		// The spin values are cast to Integer, so each spin field must hold an Integer here.
		message.setMessageType((Integer) spMessageType.getValue());
		message.setAction((Integer) spAction.getValue());
		message.setSequence((Integer) spSequence.getValue());
		message.setCommand(txtCommand.getText());
		message.setActive(cbActive.isSelected());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getPWBMgr().genericLoad(oID, LTXSortingDeviceMessage.class);
	}

	public void create() throws Exception {
		LTXSortingDeviceMessage message = (LTXSortingDeviceMessage) getCurrentObject();
		// The parent object must be set before create, since its ID becomes the message's device
		// ID; with no parent object this line throws a NullPointerException.
		message.setSortingDeviceID(getParentObject().getID());
		// The ID the server returns is written back onto the message.
		message.setID(ProxyAppServer.getInstance().getPWBMgr().genericCreate(message));
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().genericUpdate(getCurrentObject());
	}

	public void remove() {
		((LTXSortingDeviceMessage) getObject()).setDbFlag('D');
	}

	protected void jbInit() {
		i18n = ABSResourceBundle.getBundle("SortingDevice_Res");
		spMessageType = new JABSSpinField();
		// Message type takes 0 to 99; action and sequence below take 0 to 999.
		spMessageType.setMinMaxValues(0, 99);
		spAction = new JABSSpinField();
		spAction.setMinMaxValues(0, 999);
		spSequence = new JABSSpinField();
		spSequence.setMinMaxValues(0, 999);
		txtCommand = new JABSStringTextField();
		txtCommand.setNotNull(true);
		txtCommand.setNoOfChars(80);
		txtCommand.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbActive = new JABSCheckBox(i18n.getString("colActive"));

		ABSGridBagPanel panel = new ABSGridBagPanel();
		// The row count only advances on each field, so a label and its field share a row: type,
		// action, sequence and command fill rows 1 to 4, and the checkbox, which carries its own
		// text, sits alone on row 5 in the field column.
		int line = 1;
		panel.addComponent(new JLabel(i18n.getString("colMessageType")), line, 1);
		panel.addComponent(spMessageType, line++, 2);
		panel.addComponent(new JLabel(i18n.getString("colAction")), line, 1);
		panel.addComponent(spAction, line++, 2);
		panel.addComponent(new JLabel(i18n.getString("colSequence")), line, 1);
		panel.addComponent(spSequence, line++, 2);
		panel.addComponent(new JLabel(i18n.getString("colCommand")), line, 1);
		panel.addComponent(txtCommand, line++, 2);
		panel.addComponent(cbActive, line, 2);
		add(panel, BorderLayout.CENTER);
	}
}
