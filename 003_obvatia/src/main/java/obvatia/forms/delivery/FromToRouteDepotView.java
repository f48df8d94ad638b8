package obvatia.forms.delivery;

import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Depot;
import obvatia.forms.plant.DepotComboBox;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.StringAsNumber;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The from-to selection of depots and routes of a delivery date: the route lists follow the date
 * (the routes driven that day), and a selection is valid when neither "to" comes before its
 * "from".
 */
public class FromToRouteDepotView {

	private final Component parent;
	private final JABSDateField dfDeliveryDate;
	private final DepotComboBox cmbFromDepot;
	private final DepotComboBox cmbToDepot;
	private final RouteComboBox cmbFromRoute;
	private final RouteComboBox cmbToRoute;
	private final ABSResourceBundle res = ABSResourceBundle.getBundle("GeneratePackingNote_Res");

	public FromToRouteDepotView(Component parent, JABSDateField dfDeliveryDate, DepotComboBox cmbFromDepot, DepotComboBox cmbToDepot,
			RouteComboBox cmbFromRoute, RouteComboBox cmbToRoute) {
		this.parent = parent;
		this.dfDeliveryDate = dfDeliveryDate;
		this.cmbFromDepot = cmbFromDepot;
		this.cmbToDepot = cmbToDepot;
		this.cmbFromRoute = cmbFromRoute;
		this.cmbToRoute = cmbToRoute;
		dfDeliveryDate.addDateChangeListener(e -> refreshRoutes());
	}

	/** The routes with a route control on the delivery date. */
	private void refreshRoutes() {
		if (dfDeliveryDate.getSQLDate() != null) {
			cmbFromRoute.refreshForRouteControls(dfDeliveryDate.getSQLDate());
			cmbToRoute.refreshForRouteControls(dfDeliveryDate.getSQLDate());
		}
	}

	public void setSelectionEnabled(boolean enabled) {
		cmbFromDepot.setEnabled(enabled);
		cmbToDepot.setEnabled(enabled);
		cmbFromRoute.setEnabled(enabled);
		cmbToRoute.setEnabled(enabled);
	}

	/** Refuses a "to" depot or route before its "from", with a message on the field. */
	public boolean validateSelection() {
		Depot fromDepot = (Depot) cmbFromDepot.getSelectedItem();
		Depot toDepot = (Depot) cmbToDepot.getSelectedItem();
		if (fromDepot != null && toDepot != null && StringAsNumber.compareStringsAsNumbers(fromDepot.getCode(), toDepot.getCode()) == 1) {
			return refuse(cmbToDepot, "msgTo_depot");
		}
		Route fromRoute = (Route) cmbFromRoute.getSelectedItem();
		Route toRoute = (Route) cmbToRoute.getSelectedItem();
		if (fromRoute != null && toRoute != null && fromRoute.getRouteNumber() > toRoute.getRouteNumber()) {
			return refuse(cmbToRoute, "msgTo_route");
		}
		return true;
	}

	private boolean refuse(Component field, String key) {
		field.requestFocus();
		JOptionPane.showMessageDialog(parent, res.getString(key), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		return false;
	}
}
