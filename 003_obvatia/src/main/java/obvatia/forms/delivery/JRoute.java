package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Route;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Editor of a route: its number, description and active flag.
 */
public class JRoute extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JABSSpinField spRouteNumber;
	private JLabel lblRouteNumber;
	private JABSStringTextField txtDescription;
	private JLabel lblDescription;
	private JABSCheckBox cbActive;

	public JRoute() {
		setCurrentObject(new Route());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		Route o = (Route) po;
		spRouteNumber.setIntValue(o.getRouteNumber());
		txtDescription.setText(o.getDescription());
		cbActive.setSelected(o.isActive());
	}

	protected void mapScreenToObject(PersistentObject po) {
		Route o = (Route) po;
		// a route belongs to the plant of the current business unit, as the route table lists them
		o.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
		o.setRouteNumber(spRouteNumber.getIntValue());
		o.setDescription(txtDescription.getText());
		o.setActive(cbActive.isSelected());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(oID, Route.class);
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
		res = ABSResourceBundle.getBundle("Route_Res");
		lblRouteNumber = new JLabel(res.getString("Number"));
		spRouteNumber = new JABSSpinField();
		spRouteNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblRouteNumber.setLabelFor(spRouteNumber);
		lblDescription = new JLabel(res.getString("Route_Description"));
		txtDescription = new JABSStringTextField();
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDescription.setLabelFor(txtDescription);
		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("Active"));
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblRouteNumber, 1, 1);
		panel.addComponent(spRouteNumber, 1, 2);
		panel.addComponent(lblDescription, 2, 1);
		panel.addComponent(txtDescription, 2, 2);
		panel.addComponent(cbActive, 3, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.WEST);
	}
}
