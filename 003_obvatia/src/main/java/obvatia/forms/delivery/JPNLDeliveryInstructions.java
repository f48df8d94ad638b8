/*
 * Edits one PackingNoteLineDetails: its item number, quantity and instruction text. The two
 * mapping methods copy these three values between the object and the controls. load, store and
 * create call the delivery manager's generic methods, and create writes the returned ID onto the
 * current object.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.PackingNoteLineDetails;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Editor of the delivery instructions of a packing note line: the item number, the quantity and the instructions.
 */
public class JPNLDeliveryInstructions extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JABSSpinField spItemNumber;
	private JLabel lblItemNumber;
	private JABSSpinField spQuantity;
	private JLabel lblQuantity;
	private JABSStringTextField txtInstructions;
	private JLabel lblInstructions;

	public JPNLDeliveryInstructions() {
		// Starting on an empty PackingNoteLineDetails matches the cast in both mapping methods.
		setCurrentObject(new PackingNoteLineDetails());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		PackingNoteLineDetails o = (PackingNoteLineDetails) po;
		spItemNumber.setIntValue(o.getItemNumber());
		spQuantity.setIntValue(o.getQuantity());
		// A null value stays null for the text field; any other value is shown through
		// String.valueOf.
		txtInstructions.setText(o.getInstructions() == null ? null : String.valueOf(o.getInstructions()));
	}

	protected void mapScreenToObject(PersistentObject po) {
		PackingNoteLineDetails o = (PackingNoteLineDetails) po;
		// Both numbers are read from spin fields as ints.
		o.setItemNumber(spItemNumber.getIntValue());
		o.setQuantity(spQuantity.getIntValue());
		// The text goes back exactly as typed, with no trimming or case change.
		o.setInstructions(txtInstructions.getText());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(oID, PackingNoteLineDetails.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(po));
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("PackingNoteLineDetails_Res");
		lblItemNumber = new JLabel(res.getString("colItemNumber"));
		spItemNumber = new JABSSpinField();
		spItemNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblItemNumber.setLabelFor(spItemNumber);
		lblQuantity = new JLabel(res.getString("colQuantity"));
		spQuantity = new JABSSpinField();
		spQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblQuantity.setLabelFor(spQuantity);
		lblInstructions = new JLabel(res.getString("colInstructions"));
		txtInstructions = new JABSStringTextField();
		// The instructions get a long field, while the two numbers use short ones.
		txtInstructions.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblInstructions.setLabelFor(txtInstructions);
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblItemNumber, 1, 1);
		panel.addComponent(spItemNumber, 1, 2);
		panel.addComponent(lblQuantity, 2, 1);
		panel.addComponent(spQuantity, 2, 2);
		panel.addComponent(lblInstructions, 3, 1);
		panel.addComponent(txtInstructions, 3, 2);
		setLayout(new BorderLayout());
		// WEST keeps the small grid at its preferred width on the left.
		add(panel, BorderLayout.WEST);
	}
}
