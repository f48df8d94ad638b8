/*
 * Edits one shipment type. The constructor installs an empty ShipmentType, and jbInit builds a
 * code field and two check boxes and lays them out. The mapping methods copy the code, the default
 * flag and the active flag between that object and the screen. load, store and create call the
 * delivery manager of the application-server proxy, and create puts the returned key on the
 * current object.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.ShipmentType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Editor of a shipment type: code, default flag and active flag.
 */
public class JShipmentType extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JABSStringTextField txtCode;
	private JLabel lblCode;
	private JABSCheckBox cbDefaultShipmentType;
	private JABSCheckBox cbActive;

	public JShipmentType() {
		setCurrentObject(new ShipmentType());
	}

	/**
	 * The cast assumes po is a ShipmentType; each flag sets its check box directly.
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		ShipmentType o = (ShipmentType) po;
		txtCode.setText(o.getCode());
		cbDefaultShipmentType.setSelected(o.isDefaultShipmentType());
		cbActive.setSelected(o.isActive());
	}

	protected void mapScreenToObject(PersistentObject po) {
		ShipmentType o = (ShipmentType) po;
		o.setCode(txtCode.getText());
		o.setDefaultShipmentType(cbDefaultShipmentType.isSelected());
		o.setActive(cbActive.isSelected());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(oID, ShipmentType.class);
	}

	/**
	 * Sends the current object unchanged, so the screen values must have been copied into it first
	 * by mapScreenToObject.
	 */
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
		res = ABSResourceBundle.getBundle("ShipmentType_Res");
		lblCode = new JLabel(res.getString("colCode"));
		txtCode = new JABSStringTextField();
		// The code is marked as required and set to upper case on this field.
		txtCode.setNotNull(true);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblCode.setLabelFor(txtCode);
		// The check boxes carry their own text, so unlike the code they need no separate JLabel.
		cbDefaultShipmentType = new JABSCheckBox();
		cbDefaultShipmentType.setText(res.getString("colDefaultShipmentType"));
		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("colActive"));
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblCode, 1, 1);
		panel.addComponent(txtCode, 1, 2);
		// Both check boxes sit in column 2 so that they line up under the code field.
		panel.addComponent(cbDefaultShipmentType, 2, 2);
		panel.addComponent(cbActive, 3, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.WEST);
	}
}
