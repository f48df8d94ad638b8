/*
 * Edits one route stop. The constructor installs an empty RouteStop, and jbInit calls initialize
 * to build the labelled fields, then lays them out in one two-column grid. mapObjectToScreen and
 * mapScreenToObject copy the seven values between that object and the fields. load, store and
 * create go through the delivery manager of the application-server proxy, and create writes the
 * returned key back into the current object. initialize must have run before either mapping
 * method, because both use the fields it creates.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.RouteStop;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Editor of a route stop: its number on the route, the service and travel minutes, the container number, the instructions for the route list and the period it is active.
 */
public class JRouteStop extends JABSPresentationObject {

	/**
	 * Bundle read once in initialize; every label text on this screen comes from it.
	 */
	private ABSResourceBundle res;
	private JABSSpinField spStopNumber;
	private JLabel lblStopNumber;
	private JABSSpinField spServiceMinutes;
	private JLabel lblServiceMinutes;
	private JABSSpinField spTravelMinutes;
	private JLabel lblTravelMinutes;
	private JABSStringTextField txtContainerNumber;
	private JLabel lblContainerNumber;
	private JABSStringTextField txtRoutListInstructions;
	private JLabel lblRoutListInstructions;
	private JABSDateField dfActiveDate;
	private JLabel lblActiveDate;
	private JABSDateField dfInactiveDate;
	private JLabel lblInactiveDate;

	/**
	 * create sends whatever object is current, so a stop that was never loaded is created from
	 * this fresh RouteStop.
	 */
	public JRouteStop() {
		setCurrentObject(new RouteStop());
	}

	/**
	 * The casts assume po is a RouteStop: the three integers go to spin fields, the two texts to
	 * string fields and the two dates to date fields.
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		RouteStop o = (RouteStop) po;
		spStopNumber.setIntValue(o.getStopNumber());
		spServiceMinutes.setIntValue(o.getServiceMinutes());
		spTravelMinutes.setIntValue(o.getTravelMinutes());
		txtContainerNumber.setText(o.getContainerNumber());
		txtRoutListInstructions.setText(o.getRoutListInstructions());
		dfActiveDate.setDate(o.getActiveDate());
		dfInactiveDate.setDate(o.getInactiveDate());
	}

	/**
	 * Reverse of mapObjectToScreen, filling the same seven properties; the dates are read with
	 * getSQLDate, the java.sql form the setters take.
	 */
	protected void mapScreenToObject(PersistentObject po) {
		RouteStop o = (RouteStop) po;
		o.setStopNumber(spStopNumber.getIntValue());
		o.setServiceMinutes(spServiceMinutes.getIntValue());
		o.setTravelMinutes(spTravelMinutes.getIntValue());
		o.setContainerNumber(txtContainerNumber.getText());
		o.setRoutListInstructions(txtRoutListInstructions.getText());
		o.setActiveDate(dfActiveDate.getSQLDate());
		o.setInactiveDate(dfInactiveDate.getSQLDate());
	}

	/**
	 * Fetches the stop with key oID from the delivery manager, with RouteStop.class naming the
	 * type to load.
	 */
	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(oID, RouteStop.class);
	}

	/**
	 * Updates the stored stop from the current object as it stands, so screen values reach the
	 * server only if mapScreenToObject has filled that object first.
	 */
	public void store() throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(getCurrentObject());
	}

	/**
	 * The server returns the key of the new row, and it is set on the current object so that the
	 * object and the created row share that key.
	 */
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(po));
	}

	public void remove() throws Exception {
	}

	/**
	 * Each field is created with its label and tied to it through setLabelFor; the three spinners
	 * and both dates get the short width, the two text fields the long one.
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("Route_Res");
		lblStopNumber = new JLabel(res.getString("lblStopNumber"));
		spStopNumber = new JABSSpinField();
		spStopNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblStopNumber.setLabelFor(spStopNumber);
		lblServiceMinutes = new JLabel(res.getString("lblServiceMinutes"));
		spServiceMinutes = new JABSSpinField();
		spServiceMinutes.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblServiceMinutes.setLabelFor(spServiceMinutes);
		lblTravelMinutes = new JLabel(res.getString("lblTravelMinutes"));
		spTravelMinutes = new JABSSpinField();
		spTravelMinutes.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblTravelMinutes.setLabelFor(spTravelMinutes);
		lblContainerNumber = new JLabel(res.getString("lblContainerNumber"));
		txtContainerNumber = new JABSStringTextField();
		txtContainerNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblContainerNumber.setLabelFor(txtContainerNumber);
		lblRoutListInstructions = new JLabel(res.getString("lblRouteListInstructions"));
		txtRoutListInstructions = new JABSStringTextField();
		txtRoutListInstructions.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblRoutListInstructions.setLabelFor(txtRoutListInstructions);
		lblActiveDate = new JLabel(res.getString("DateActive"));
		dfActiveDate = new JABSDateField();
		dfActiveDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblActiveDate.setLabelFor(dfActiveDate);
		lblInactiveDate = new JLabel(res.getString("DateInactive"));
		dfInactiveDate = new JABSDateField();
		dfInactiveDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblInactiveDate.setLabelFor(dfInactiveDate);
	}

	/**
	 * initialize must come first because the grid only places components it created; each label
	 * goes in column 1 and its field in column 2, rows 1 to 7.
	 */
	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblStopNumber, 1, 1);
		panel.addComponent(spStopNumber, 1, 2);
		panel.addComponent(lblServiceMinutes, 2, 1);
		panel.addComponent(spServiceMinutes, 2, 2);
		panel.addComponent(lblTravelMinutes, 3, 1);
		panel.addComponent(spTravelMinutes, 3, 2);
		panel.addComponent(lblContainerNumber, 4, 1);
		panel.addComponent(txtContainerNumber, 4, 2);
		panel.addComponent(lblRoutListInstructions, 5, 1);
		panel.addComponent(txtRoutListInstructions, 5, 2);
		panel.addComponent(lblActiveDate, 6, 1);
		panel.addComponent(dfActiveDate, 6, 2);
		panel.addComponent(lblInactiveDate, 7, 1);
		panel.addComponent(dfInactiveDate, 7, 2);
		setLayout(new BorderLayout());
		// In WEST the grid keeps its preferred width at the left instead of being stretched across
		// the whole panel.
		add(panel, BorderLayout.WEST);
	}
}
