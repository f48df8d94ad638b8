/*
 * Holds one route control's values as a plain bean: its stops, safety remarks, voucher amount,
 * start and end time, start and end mileage and route date. Each setter stores the given reference
 * or number as it is, with no copy and no check, and each getter hands back that same value.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;

public class RouteControlXML implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw list of stops that stays null until setAllStops is called; the caller and this object
	 * share the one list instance.
	 */
	private ArrayList allStops;
	private String safetyRemarks;
	private long id;
	private double voucherAmount;
	private Time startTime;
	private Time endTime;
	/**
	 * The mileages are doubles that stay 0.0 until set, so an unset reading cannot be told apart
	 * from a zero reading.
	 */
	private double startMileage;
	private double endMileage;
	private Date dateRoute;

	public RouteControlXML() {
	}

	public ArrayList getAllStops() {
		return allStops;
	}

	public void setAllStops(ArrayList allStops) {
		this.allStops = allStops;
	}

	public void setSafetyRemarks(String safetyRemarks) {
		this.safetyRemarks = safetyRemarks;
	}

	public void setID(long id) {
		this.id = id;
	}

	public void setVoucherAmount(double voucherAmount) {
		this.voucherAmount = voucherAmount;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}

	public void setStartMileage(double startMileage) {
		this.startMileage = startMileage;
	}

	public void setEndMileage(double endMileage) {
		this.endMileage = endMileage;
	}

	public void setDateRoute(Date dateRoute) {
		this.dateRoute = dateRoute;
	}

	public long getID() {
		return id;
	}

	public String getSafetyRemarks() {
		return safetyRemarks;
	}

	public double getVoucherAmount() {
		return voucherAmount;
	}

	public Time getStartTime() {
		return startTime;
	}

	public double getStartMileage() {
		return startMileage;
	}

	public double getEndMileage() {
		return endMileage;
	}

	public Date getDateRoute() {
		return dateRoute;
	}
}
