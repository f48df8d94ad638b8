/*
 * Shows one route control loaded from the billing manager and lets the user change its driver,
 * packing day, packing deadline, loading dock and start and end mileage. jbInit first builds the
 * fields through initialize and then lays them out as label and field rows. mapObjectToScreen
 * fills every field from a RouteControl, while mapScreenToObject copies back only the editable
 * ones, so the route and driving date are never written. load fetches a RouteControl by ID and
 * store sends the current object to updateRouteControl; create and remove do nothing, so this form
 * only edits existing records.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Day;
import obvatia.bl.plant.Employee;
import obvatia.forms.customer.DayComboBox;
import obvatia.forms.plant.EmployeeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTimeField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Details of one route control of the route status control: route and driving date shown, driver,
 * packing day and deadline, loading dock and mileage editable.
 */
public class JRouteStatusControl extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JABSRedisplayField txtRoute;
	private JABSRedisplayField txtDrivingDate;
	private EmployeeComboBox cmbDriver;
	private DayComboBox cmbPackingDay;
	private JABSTimeField tfPackingDeadline;
	private JABSStringTextField txtLoadingDock;
	private JABSRealTextField txtStartMileage;
	private JABSRealTextField txtEndMileage;

	public JRouteStatusControl() {
		// Starts with an empty RouteControl so the form has a current object of the right type
		// before any load; the casts in both map methods rely on that type.
		setCurrentObject(new RouteControl());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		RouteControl rc = (RouteControl) po;
		// A control without a route shows a blank field instead of the route number and its
		// description.
		if (rc.getRoute() != null)
			txtRoute.setText(String.valueOf(rc.getRoute().getRouteNumber()), rc.getRoute().getDescription());
		else
			txtRoute.setText("");
		// A missing driving date shows as an empty string; otherwise the date's toString form is
		// displayed.
		txtDrivingDate.setText(rc.getDrivingDate() != null ? rc.getDrivingDate().toString() : "");
		cmbDriver.setSelectedItem(rc.getDriver());
		cmbPackingDay.setSelectedItem(rc.getPackingDay());
		tfPackingDeadline.setTime(rc.getPackingDeadline());
		txtLoadingDock.setText(rc.getLoadingDock());
		txtStartMileage.setValue(rc.getStartMileage());
		txtEndMileage.setValue(rc.getEndMileage());
	}

	protected void mapScreenToObject(PersistentObject po) {
		RouteControl rc = (RouteControl) po;
		// Only the six editable values are copied back; the route and driving date shown above
		// stay as they were loaded.
		rc.setDriver((Employee) cmbDriver.getSelectedItem());
		rc.setPackingDay((Day) cmbPackingDay.getSelectedItem());
		rc.setPackingDeadline(tfPackingDeadline.getTime());
		rc.setLoadingDock(txtLoadingDock.getText());
		rc.setStartMileage(txtStartMileage.getValue());
		rc.setEndMileage(txtEndMileage.getValue());
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, RouteControl.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().updateRouteControl((RouteControl) getCurrentObject());
	}

	/**
	 * Empty, like remove: route controls are only updated from this form, through store.
	 */
	public void create() throws Exception {
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
		txtRoute = new JABSRedisplayField();
		txtDrivingDate = new JABSRedisplayField();
		cmbDriver = EmployeeComboBox.createComboBox();
		// The driver list is filled from the drivers of the plant of the current business unit, so
		// its choices depend on the unit the user works in.
		cmbDriver.refreshDrivers(ABSSettings.getCurrentBusinessUnit().getPlant());
		cmbDriver.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbPackingDay = DayComboBox.createComboBox();
		tfPackingDeadline = new JABSTimeField();
		txtLoadingDock = new JABSStringTextField();
		txtLoadingDock.setNoOfChars(30);
		txtStartMileage = new JABSRealTextField();
		txtStartMileage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtEndMileage = new JABSRealTextField();
		txtEndMileage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
	}

	protected void jbInit() {
		// initialize must run first, because it creates res and every field that the rows below
		// add to the panel.
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblRoute_Text")), 1, 1);
		panel.addComponent(txtRoute, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblDrivingDate_Text")), 2, 1);
		panel.addComponent(txtDrivingDate, 2, 2);
		panel.addComponent(new JLabel(res.getString("lblDriver_Text")), 3, 1);
		panel.addComponent(cmbDriver, 3, 2);
		panel.addComponent(new JLabel(res.getString("lblPackingDay_Text")), 4, 1);
		panel.addComponent(cmbPackingDay, 4, 2);
		panel.addComponent(new JLabel(res.getString("lblPackingDeadline_Text")), 5, 1);
		panel.addComponent(tfPackingDeadline, 5, 2);
		panel.addComponent(new JLabel(res.getString("lblLoadingDock_Text")), 6, 1);
		panel.addComponent(txtLoadingDock, 6, 2);
		panel.addComponent(new JLabel(res.getString("lblStartMileage_Text")), 7, 1);
		panel.addComponent(txtStartMileage, 7, 2);
		panel.addComponent(new JLabel(res.getString("lblEndMileage_Text")), 8, 1);
		panel.addComponent(txtEndMileage, 8, 2);
		setLayout(new BorderLayout());
		// In the west area of a BorderLayout the panel keeps its preferred width instead of
		// stretching across the form.
		add(panel, BorderLayout.WEST);
	}
}
