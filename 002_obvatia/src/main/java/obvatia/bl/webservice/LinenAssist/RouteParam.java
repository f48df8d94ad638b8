/*
 * Mutable bean for a route: ID, code, description and a departments list, each with a plain getter
 * and setter.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

public class RouteParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList departments;
	private String routeCode;
	private String routeDescription;
	private long routeID;

	public RouteParam() {
	}

	/**
	 * Returns the stored list itself; editing it changes this route, and it is null until
	 * setDepartments is called.
	 */
	public ArrayList getDepartments() {
		return departments;
	}

	public void setDepartments(ArrayList departments) {
		this.departments = departments;
	}

	public String getRouteCode() {
		return routeCode;
	}

	public void setRouteCode(String routeCode) {
		this.routeCode = routeCode;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public long getRouteID() {
		return routeID;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
	}
}
