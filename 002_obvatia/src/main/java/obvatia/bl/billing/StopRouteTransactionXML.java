/*
 * Carries the values of one stop-on-a-route transaction: arrival and departure times, start and
 * end mileage and times, delivery and pick quantities, GPS strings, notes, soil counts and scans,
 * status and reason code, and the route, stop and relief-driver numbers. Every field is private
 * and the class declares only getters and an empty constructor, so nothing in this class assigns a
 * field, and a fresh instance reports null, zero or false from each getter.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;

public class StopRouteTransactionXML extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed as Object, unlike the java.sql.Date start and end times, so a caller has to check or
	 * cast the runtime type before using it as a time.
	 */
	private Object arrivalTime;
	private String barcode;
	private String callNumber;
	private String category;
	private String consCode;
	/**
	 * Date-like values here and in drivingDate and endDate are kept as plain strings, and this
	 * class does no parsing or format check on them.
	 */
	private String date;
	private int delQty;
	private Object departureTime;
	private String dptCode;
	private String drivingDate;
	private String endDate;
	private double endMileage;
	private java.sql.Date endTime;
	private String followNotes;
	private String freqCode;
	/**
	 * The GPS values and gpsTime are strings too, so any numeric use needs the caller to parse
	 * them.
	 */
	private String gpsLength;
	private String gpsTime;
	private String gpsWidth;
	private String initials;
	private String lineID;
	private String newStopNr;
	private String notes;
	/**
	 * Raw list with no fixed element type, so readers cast each element; soilScans is raw the same
	 * way, while soilCounts is typed to SoilTicketLine.
	 */
	private ArrayList pnList;
	private String person;
	private String pickQty;
	private ReasonCode reasonCode;
	private long reliefDriverNumber;
	private long routeID;
	private String scanYN;
	private ArrayList<SoilTicketLine> soilCounts;
	private ArrayList soilScans;
	private double startMileage;
	private java.sql.Date startTime;
	private Status status;
	private long stopID;
	private String timeScan;
	private int travelMinutes;
	private int visitMinutes;
	private double voucherAmount;

	public StopRouteTransactionXML() {
	}

	public Object getArrivalTime() {
		return arrivalTime;
	}

	public String getBarcode() {
		return barcode;
	}

	public String getCallNumber() {
		return callNumber;
	}

	public String getCategory() {
		return category;
	}

	public String getConsCode() {
		return consCode;
	}

	public String getDate() {
		return date;
	}

	public int getDelQty() {
		return delQty;
	}

	public Object getDepartureTime() {
		return departureTime;
	}

	public String getDptCode() {
		return dptCode;
	}

	public String getDrivingDate() {
		return drivingDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public double getEndMileage() {
		return endMileage;
	}

	public java.sql.Date getEndTime() {
		return endTime;
	}

	public String getFollowNotes() {
		return followNotes;
	}

	public String getFreqCode() {
		return freqCode;
	}

	public String getGpsLength() {
		return gpsLength;
	}

	public String getGpsTime() {
		return gpsTime;
	}

	public String getGpsWidth() {
		return gpsWidth;
	}

	public String getInitials() {
		return initials;
	}

	public String getLineID() {
		return lineID;
	}

	public String getNewStopNr() {
		return newStopNr;
	}

	public String getNotes() {
		return notes;
	}

	/**
	 * Hands out the list itself rather than a copy, so a caller's changes to it show up in this
	 * object.
	 */
	public ArrayList getPNList() {
		return pnList;
	}

	public String getPerson() {
		return person;
	}

	public String getPickQty() {
		return pickQty;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public long getReliefDriverNumber() {
		return reliefDriverNumber;
	}

	public long getRouteID() {
		return routeID;
	}

	public String getScanYN() {
		return scanYN;
	}

	public ArrayList<SoilTicketLine> getSoilCounts() {
		return soilCounts;
	}

	public ArrayList getSoilScans() {
		return soilScans;
	}

	public double getStartMileage() {
		return startMileage;
	}

	public java.sql.Date getStartTime() {
		return startTime;
	}

	public Status getStatus() {
		return status;
	}

	public long getStopID() {
		return stopID;
	}

	public String getTimeScan() {
		return timeScan;
	}

	public int getTravelMinutes() {
		return travelMinutes;
	}

	public int getVisitMinutes() {
		return visitMinutes;
	}

	public double getVoucherAmount() {
		return voucherAmount;
	}
}
