/*
 * Serializable holder for a stop: its lists of calls and invoices, its own ID and its customer's
 * ID, arrival and departure times, and travel and visit minutes. Unlike most types in this package
 * it does not extend PersistentObject, so the ID lives in its own field.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Time;
import java.util.ArrayList;

public class StopXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList allCalls;
	private ArrayList allInvoices;
	private long id;
	private long custID;
	/**
	 * Arrival and departure are java.sql.Time values, which hold times of day.
	 */
	private Time arrivalTime;
	private Time departureTime;
	private int travelMinutes;
	private int visitMinutes;

	public StopXML() {
	}

	public ArrayList getAllCalls() {
		return allCalls;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list are seen here.
	 */
	public void setAllCalls(ArrayList allCalls) {
		this.allCalls = allCalls;
	}

	public ArrayList getAllInvoices() {
		return allInvoices;
	}

	public void setAllInvoices(ArrayList allInvoices) {
		this.allInvoices = allInvoices;
	}

	public void setID(long id) {
		this.id = id;
	}

	public void setCustID(long custID) {
		this.custID = custID;
	}

	public void setArrivalTime(Time arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public void setDepartureTime(Time departureTime) {
		this.departureTime = departureTime;
	}

	public void setTravelMinutes(int travelMinutes) {
		this.travelMinutes = travelMinutes;
	}

	public void setVisitMinutes(int visitMinutes) {
		this.visitMinutes = visitMinutes;
	}

	public long getID() {
		return id;
	}

	public Time getArrivalTime() {
		return arrivalTime;
	}

	public Time getDepartureTime() {
		return departureTime;
	}

	public int getTravelMinutes() {
		return travelMinutes;
	}

	public int getVisitMinutes() {
		return visitMinutes;
	}
}
