/*
 * Mutable bean for a route with an ID, routeC, routeD and a depts list, each with a plain getter
 * and setter.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

public class RouteW implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList depts;
	private String routeC;
	private String routeD;
	private long routeID;

	public RouteW() {
	}

	/**
	 * Sets routeID, routeC and routeD from the matching arguments; depts stays null until setDepts
	 * runs.
	 */
	public RouteW(long routeID, String routeC, String routeD, int number) {
		this.routeID = routeID;
		this.routeC = routeC;
		this.routeD = routeD;
	}

	/**
	 * Returns the list reference itself, not a copy, so a caller's edits change this route.
	 */
	public ArrayList getDepts() {
		return depts;
	}

	public void setDepts(ArrayList depts) {
		this.depts = depts;
	}

	public String getRouteC() {
		return routeC;
	}

	public void setRouteC(String routeC) {
		this.routeC = routeC;
	}

	public String getRouteD() {
		return routeD;
	}

	public void setRouteD(String routeD) {
		this.routeD = routeD;
	}

	public long getRouteID() {
		return routeID;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
	}
}
