/*
 * Shows one Stop read-only in eight redisplay rows. The customer and consumption point are set
 * from outside, and the route, driving date, departure time, reason, proof of visit and driver
 * come from the stop. mapObjectToScreen writes an empty string wherever the chain of objects
 * behind a value holds a null. mapScreenToObject, create, store and remove do nothing, so load,
 * through the billing manager, is the only server call. jbInit creates the fields through addRow,
 * so it must run before any setter writes into them.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Read-only details of one visit (a stop of a route at the customer's consumption point): route,
 * driving date, departure time, cancel reason, proof of delivery and driver.
 */
public class JVisitDetails extends JABSPresentationObject {
	private JABSRedisplayField txtCustomer;
	private JABSRedisplayField txtConsumptionPoint;
	private JABSRedisplayField txtRoute;
	private JABSRedisplayField txtDrivingDate;
	private JABSRedisplayField txtDepartureTime;
	private JABSRedisplayField txtReason;
	private JABSRedisplayField txtProofOfDelivery;
	private JABSRedisplayField txtDriver;

	public JVisitDetails() {
		setCurrentObject(new Stop());
	}

	/** shows the customer and consumption point whose visits are listed */
	public void setDistributionPointAndStandardDelivery(StandardDelivery sd, Customer cust) {
		// The customer is shown as number and name; for example, number 1234 and name North give
		// "1234 North". A null customer clears the field.
		txtCustomer.setText(cust == null ? "" : cust.getNumber() + " " + cust.getName());
		// Blank when either the delivery or its distribution point is null; otherwise shows the
		// point's number and description.
		txtConsumptionPoint.setText(sd == null || sd.getDistributionPoint() == null ? ""
				: sd.getDistributionPoint().getDistributionPointNumber() + " " + sd.getDistributionPoint().getDescription());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		Stop stop = (Stop) po;
		// The route text needs both the route control and its route; if either is missing, the
		// field is blank.
		boolean hasRoute = stop.getRouteControl() != null && stop.getRouteControl().getRoute() != null;
		txtRoute.setText(hasRoute ? stop.getRouteControl().getRoute().getRouteNumber() + " "
				+ stop.getRouteControl().getRoute().getDescription() : "");
		txtDrivingDate.setText(stop.getRouteControl() == null || stop.getRouteControl().getDrivingDate() == null ? ""
				: stop.getRouteControl().getDrivingDate().toString());
		txtDepartureTime.setText(stop.getDepartureTime() == null ? "" : stop.getDepartureTime().toString());
		// Uses the description in the current language; blank when the stop has no reason code or
		// no description in that language.
		txtReason.setText(stop.getReasonCode() == null || stop.getReasonCode().getDescription(ABSSettings.getCurrentLanguage()) == null ? ""
				: stop.getReasonCode().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		// Shows the visit date-time followed by the barcode; blank when there is no history or no
		// visit time.
		txtProofOfDelivery.setText(stop.getProofOfVisitHistory() == null || stop.getProofOfVisitHistory().getVisitDateTime() == null ? ""
				: stop.getProofOfVisitHistory().getVisitDateTime() + " " + stop.getProofOfVisitHistory().getBarcode());
		// Shows the driver as employee number, " - " and name, taken from the route control.
		txtDriver.setText(stop.getRouteControl() == null || stop.getRouteControl().getDriver() == null ? ""
				: stop.getRouteControl().getDriver().getEmployeeNumber() + " - " + stop.getRouteControl().getDriver().getName());
	}

	protected void mapScreenToObject(PersistentObject po) {
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, Stop.class);
	}

	public void create() {
	}

	public void store() {
	}

	public void remove() {
	}

	/**
	 * Places a label in column 1 and a new long redisplay field in column 2 of the given row, and
	 * returns the field so jbInit can keep it.
	 */
	private JABSRedisplayField addRow(ABSGridBagPanel panel, int row, String label) {
		JABSRedisplayField field = new JABSRedisplayField();
		field.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		panel.addComponent(new JLabel(label), row, 1);
		panel.addComponent(field, row, 2);
		return field;
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");
		ABSGridBagPanel panel = new ABSGridBagPanel();
		txtCustomer = addRow(panel, 1, res.getString("Customer"));
		txtConsumptionPoint = addRow(panel, 2, res.getString("Consumption_Point3"));
		txtRoute = addRow(panel, 3, res.getString("lblRouteNumber"));
		txtDrivingDate = addRow(panel, 4, res.getString("lblDrivingDate1"));
		txtDepartureTime = addRow(panel, 5, res.getString("lblDepartureTime"));
		txtReason = addRow(panel, 6, res.getString("lblCancelReason"));
		txtProofOfDelivery = addRow(panel, 7, res.getString("lblProofOfDelivery"));
		txtDriver = addRow(panel, 8, res.getString("lblDriver"));
		setLayout(new BorderLayout());
		// NORTH keeps the rows at the top at their preferred height.
		add(panel, BorderLayout.NORTH);
	}
}
