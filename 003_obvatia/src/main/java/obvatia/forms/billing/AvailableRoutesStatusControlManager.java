/*
 * Builds a RouteControl record for a route picked from the available list: reloads the route,
 * copies its driver, truck, packing, dock and plant defaults, and sets both driving dates from the
 * date field.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSDateField;
import obvatia.util.ExceptionHandler;

public class AvailableRoutesStatusControlManager {
private AvailableRoutesStatusControlManager() {
	super();
}
public static PersistentObject selectedObject2TableObject(ProxyAppServer appServer, PersistentObject po,JABSDateField dfDrivingDate){
	
	Route route = (Route)po;
	try {
		// If the reload fails, the error goes to the handler and the route passed in is used
		// unchanged.
		route = (Route)appServer.getDeliveryMgr().genericLoad(route.getID(),Route.class);
	} catch (Exception e){
		ExceptionHandler.handle(e);
	}
	RouteControl rc = new RouteControl();
	rc.fillDefaultValues();
	rc.setRoute(route);
	rc.setDrivingDate(dfDrivingDate.getSQLDate());
	rc.setOriginalDrivingDate(dfDrivingDate.getSQLDate());
	rc.setDriver(route.getDriver());
	rc.setTruck(route.getTruck());
	rc.setPackingDay(route.getPackingDay());
	rc.setPackingDeadline(route.getPackingDeadLine());
	rc.setLoadingDock(route.getLoadingDock());
	rc.setPlant(route.getPlant());
	return rc;
	}
}
