/*
 * Holds a customer's weekly delivery scheme on top of DeliveryScheme: the days and routes it
 * covers, an active flag and a one-character flag. addDay and addRoutes gather days and routes and
 * create their lists when missing.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Collection;
import obvatia.bl.IPOChild;

public class CustomerDeliverySchemePerWeek extends DeliveryScheme implements IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Starts as an empty list. setAllDays may replace it with null, which addDay handles.
	 */
	private ArrayList allDays = new ArrayList();
	private ArrayList allRoutes;
	/**
	 * Readable only through isCustomerDeliverySchemeActive and separate from active.
	 */
	private boolean customerDeliverySchemeActive;
	private char dbFlag = ' ';

	public CustomerDeliverySchemePerWeek() {
	}

	public CustomerDeliverySchemePerWeek(long id) {
		super(id);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList getAllDays() {
		return allDays;
	}

	public void setAllDays(ArrayList allDays) {
		this.allDays = allDays;
	}

	public ArrayList getAllRoutes() {
		return allRoutes;
	}

	public void setAllRoutes(ArrayList allRoutes) {
		this.allRoutes = allRoutes;
	}

	public boolean isCustomerDeliverySchemeActive() {
		return customerDeliverySchemeActive;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void addDay(Day day) {
		// Recreates the list when setAllDays left it null, so adding never throws. Duplicate days
		// are kept.
		if (allDays == null)
			allDays = new ArrayList();
		allDays.add(day);
	}

	/** adds the routes (route stops) to the routes of the scheme */
	public void addRoutes(Collection routes) {
		// A null collection adds nothing and leaves allRoutes as it was, even if null.
		if (routes == null)
			return;
		if (allRoutes == null)
			allRoutes = new ArrayList();
		allRoutes.addAll(routes);
	}
}
