/*
 * Holds route data for a price update: a description, the current route number, three old route
 * numbers and a value called routeNumberString. The old route numbers are kept apart as plain,
 * automatic-update and signal-only. Every numeric field is a primitive long that defaults to 0, so
 * 0 cannot be told apart from "not set". Values are written and read through plain setters and
 * getters, with no checks or conversions between them.
 */
package obvatia.dto.billing;

import java.io.Serializable;

public class DTOPriceUpdate implements Serializable {

	private static final long serialVersionUID = 1L;

	private String routeDescription;
	private long routeNumber;
	private long routeNumberOld;
	private long routeNumberOldAutomaticUpdate;
	private long routeNumberOldSignalOnly;
	/**
	 * Declared as Object rather than String, so callers must cast what getRouteNumberString
	 * returns.
	 */
	private Object routeNumberString;

	public DTOPriceUpdate() {
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public long getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(long routeNumber) {
		this.routeNumber = routeNumber;
	}

	public void setRouteNumberOld(long routeNumberOld) {
		this.routeNumberOld = routeNumberOld;
	}

	public long getRouteNumberOldAutomaticUpdate() {
		return routeNumberOldAutomaticUpdate;
	}

	public void setRouteNumberOldAutomaticUpdate(long routeNumberOldAutomaticUpdate) {
		this.routeNumberOldAutomaticUpdate = routeNumberOldAutomaticUpdate;
	}

	public long getRouteNumberOldSignalOnly() {
		return routeNumberOldSignalOnly;
	}

	public void setRouteNumberOldSignalOnly(long routeNumberOldSignalOnly) {
		this.routeNumberOldSignalOnly = routeNumberOldSignalOnly;
	}

	public Object getRouteNumberString() {
		return routeNumberString;
	}

	public void setRouteNumberString(Object routeNumberString) {
		this.routeNumberString = routeNumberString;
	}
}
