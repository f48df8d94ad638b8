package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Straight even return (deliver what was picked up) of a route control: reads its deliveries and
 * pick-ups (DeliveryOrPickUp rows) and writes the delivered and returned quantities back. The work
 * on the tables is done by IPDStraightEvenReturn.
 * Prototype scope: the actual business unit is state of one run.
 */
@Service
@Scope("prototype")
public class StraightEvenReturnProcessing extends GenericService {

	private IPDStraightEvenReturn pdStraightEvenReturn;

	/** The business unit that processes the new straight even return rows of this run. */
	private BusinessUnit actualBusinessUnit;

	public void setActualBusinessUnit(BusinessUnit actualBusinessUnit) {
		this.actualBusinessUnit = actualBusinessUnit;
	}

	public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl, long stop_id, long distributionPoint_id)
			throws ServerArchipelException {
		return prepare(pdStraightEvenReturn.getAllDeliveriesAndPickUps(routeControl, stop_id, distributionPoint_id),
				routeControl, null);
	}

	public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl, long stop_id, long distributionPoint_id,
			boolean allowReasonCodeOnStop) throws ServerArchipelException {
		return prepare(pdStraightEvenReturn.getAllDeliveriesAndPickUps(routeControl, stop_id, distributionPoint_id,
				allowReasonCodeOnStop), routeControl, null);
	}

	/**
	 * The deliveries and pick-ups of the route control (stop_id -1: all stops), each tagged with the
	 * route control; new rows get the business unit that processes them (processBU, else the actual
	 * one). fromRouteAssistant (true from the route assistant imports) and routeAssistantFlag have
	 * no rule that is known; they change nothing here.
	 */
	public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl, long stop_id, long distributionPoint_id,
			boolean allowReasonCodeOnStop, boolean fromRouteAssistant, boolean checkOnPLPCEndDate, BusinessUnit processBU,
			boolean routeAssistantFlag) throws ServerArchipelException {
		return prepare(pdStraightEvenReturn.getAllDeliveriesAndPickUps(routeControl, stop_id, distributionPoint_id,
				allowReasonCodeOnStop, checkOnPLPCEndDate), routeControl, processBU);
	}

	private ArrayList prepare(ArrayList lines, RouteControl routeControl, BusinessUnit processBU) {
		if (lines == null) {
			return new ArrayList();
		}
		BusinessUnit bu = processBU != null ? processBU : actualBusinessUnit;
		for (Object o : lines) {
			DeliveryOrPickUp deliveryOrPickUp = (DeliveryOrPickUp) o;
			deliveryOrPickUp.setRouteControl(routeControl);
			if (bu != null && deliveryOrPickUp.getID() == -1L) {
				deliveryOrPickUp.setProcessBusinessUnit(bu);
			}
		}
		return lines;
	}

	/**
	 * Writes the delivered quantities (packing note lines) and returned quantities (straight even
	 * return rows, created where new) of the rows flagged 'U' or 'I'. The delegate empties the list
	 * it gets, so it gets a copy: the callers go on with their list (processDeliveriesAndPickUps).
	 * The two flags of the route assistant have no known rule and change nothing here.
	 */
	public void updateAllDeliveriesAndPickUps(RouteControl routeControl, ArrayList allDeliveriesAndPickUps,
			boolean fromRouteAssistant, boolean routeAssistantFlag) throws ServerArchipelException {
		if (allDeliveriesAndPickUps == null || allDeliveriesAndPickUps.isEmpty()) {
			return;
		}
		pdStraightEvenReturn.updateAllDeliveriesAndPickUps(routeControl, new ArrayList(allDeliveriesAndPickUps));
	}

	/**
	 * Processes the deliveries and pick-ups of the route control, as edited (DeliveryService hands
	 * its rows in here only, without an update first): the quantities of the rows flagged 'U' or 'I'
	 * are written, and the packing note lines get their delivered totals. Writing rows already
	 * written by updateAllDeliveriesAndPickUps again is harmless: new rows that exist are updated.
	 */
	public void processDeliveriesAndPickUps(RouteControl routeControl, ArrayList allDeliveriesAndPickUps,
			boolean fromRouteAssistant) throws ServerArchipelException {
		updateAllDeliveriesAndPickUps(routeControl, allDeliveriesAndPickUps, fromRouteAssistant, false);
	}

	/**
	 * The lines of allDeliveriesAndPickUps that belong to the route control. Lines without a route
	 * control are handed out once, with the first route control (firstCycle).
	 * hasModuleROUTEASSISTANTPDS has no known rule and changes nothing here.
	 */
	public static ArrayList getLinesForRouteControl(ArrayList allDeliveriesAndPickUps, long routeControlID,
			boolean firstCycle, boolean hasModuleROUTEASSISTANTPDS) {
		ArrayList lines = new ArrayList();
		if (allDeliveriesAndPickUps == null) {
			return lines;
		}
		Iterator it = allDeliveriesAndPickUps.iterator();
		while (it.hasNext()) {
			DeliveryOrPickUp deliveryOrPickUp = (DeliveryOrPickUp) it.next();
			RouteControl rc = deliveryOrPickUp.getRouteControl();
			if ((rc == null && firstCycle) || (rc != null && rc.getID() == routeControlID)) {
				lines.add(deliveryOrPickUp);
			}
		}
		return lines;
	}
}
