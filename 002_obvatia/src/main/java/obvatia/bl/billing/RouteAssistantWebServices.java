package obvatia.bl.billing;

import obvatia.bl.customer.Language;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The export of the route assistant's files (configuration, adjustment reasons, routes with their
 * stops, calls and business hours) that the client writes for the handheld. Call initialize
 * first. The zipped form (handhelds from version 12.00 on) carries the tags between the ST and ED
 * markers.
 */
@Service
@Scope("prototype")
@SuppressWarnings({ "rawtypes", "unchecked" })
public class RouteAssistantWebServices extends RouteAssistantEUWS {

	/** The configuration of the plant, zipped. */
	public StringBuffer exportConfigZipXML(Plant plant, Employee employee, RouteControl routeControl) throws ServerArchipelException {
		try {
			writeInLog("export configuration for plant " + plant.getCode()
					+ (employee != null ? " and driver " + employee.getEmployeeNumber() : ""));
			return new StringBuffer(toZipText(getConfigXML(plant)));
		} finally {
			closeLog();
		}
	}

	/** The adjustment reasons with their descriptions in the plant's language, zipped. */
	public StringBuffer exportAdjReasonsZipXML(Language plantLanguage) throws ServerArchipelException {
		try {
			if (plantLanguage != null) {
				plant.setLanguage(plantLanguage);
			}
			return new StringBuffer(toZipText(getAdjReasonXML(plant)));
		} finally {
			closeLog();
		}
	}

	/** The files of the route control (name, content, name, content ...) in the plain form. */
	public ArrayList exportRouteControlXML(CallbackObject pl, RouteControl routeControl, boolean createFileYN, Plant plant,
			Language currentLanguage) throws ServerArchipelException {
		try {
			return exportRouteControl(routeControl, createFileYN, plant, false);
		} finally {
			closeLog();
		}
	}

	/** The files of the route control (name, content, name, content ...) in the zipped form. */
	public ArrayList exportRouteControlZipXML(CallbackObject pl, RouteControl routeControl, boolean createFileYN, Plant plant,
			Language currentLanguage, RALogFile raLog) throws ServerArchipelException {
		if (raLog != null) {
			useLog(raLog);
		}
		try {
			return exportRouteControl(routeControl, createFileYN, plant, true);
		} finally {
			closeLog();
		}
	}

	/**
	 * Builds the route file (the route control and its stops), the calls of the stops and the
	 * business hours of their delivery points; the files are returned only when createFileYN is
	 * set.
	 */
	private ArrayList exportRouteControl(RouteControl routeControl, boolean createFileYN, Plant plant, boolean zip) throws ServerArchipelException {
		ArrayList files = new ArrayList();
		callsXML = new ArrayList();
		bussHrsList = new ArrayList();
		pdRouteControl.loadInfo(routeControl);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("routeControl", 1, Long.valueOf(routeControl.getID()), 9);
		ArrayList stops = pdStop.getCollection(sc);
		writeInLog("export route control " + routeControl.getID() + " with " + (stops == null ? 0 : stops.size()) + " stops");

		StringBuilder route = new StringBuilder(headerXML);
		route.append("<ExportData>").append(getRouteControlXML(routeControl, stops)).append("<Stops>");
		if (stops != null) {
			Iterator it = stops.iterator();
			while (it.hasNext()) {
				route.append(getStopRouteIDXML(routeControl, (Stop) it.next(), plant));
			}
		}
		route.append("</Stops></ExportData>");
		fillBussHrs(stops);
		String calls;
		try {
			calls = getCallXML(callsXML);
		} catch (Exception e) {
			writeInLog("Error when build the calls of route control " + routeControl.getID(), 3, e);
			calls = headerXML + "<ImportData></ImportData>";
		}
		String bussHrs = headerXML + getBussHrsXML();

		if (createFileYN) {
			files.add("Route_" + routeControl.getID() + ".xml");
			files.add(zip ? toZipText(route.toString()) : route.toString());
			files.add("Calls_" + routeControl.getID() + ".xml");
			files.add(zip ? toZipText(calls) : calls);
			files.add("BussHrs_" + routeControl.getID() + ".xml");
			files.add(zip ? toZipText(bussHrs) : bussHrs);
		}
		return files;
	}

	/** The XML with its tag brackets as the ST and ED markers. */
	private String toZipText(String xml) {
		return xml.replace("<", ST).replace(">", ED);
	}
}
