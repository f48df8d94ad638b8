/*
 * Serializable holder for the data captured when a delivery is scanned and signed: barcode, GPS
 * length, width and time as strings, person identification, scan timestamp, scanned flag,
 * signature and the stop it belongs to. Only the timestamp setter converts its input; every other
 * accessor stores or returns the field as it is.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.Date;

public class DeliverySignature implements Serializable {

	private static final long serialVersionUID = 1L;

	private String barcode;
	private String gpsLength;
	private String gpsTime;
	private String gpsWidth;
	private String personIdentification;
	private java.sql.Date scanTimestamp;
	private boolean scannedYN;
	/**
	 * Typed as Object, so any value is kept as handed over; serializing this class succeeds only
	 * when the stored signature, like the stop, is itself serializable.
	 */
	private Object signature;
	private Stop stop;

	public DeliverySignature() {
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getGpsLength() {
		return gpsLength;
	}

	public void setGpsLength(String gpsLength) {
		this.gpsLength = gpsLength;
	}

	public void setGpsTime(String gpsTime) {
		this.gpsTime = gpsTime;
	}

	public String getGpsWidth() {
		return gpsWidth;
	}

	public void setGpsWidth(String gpsWidth) {
		this.gpsWidth = gpsWidth;
	}

	public void setPersonIdentification(String personIdentification) {
		this.personIdentification = personIdentification;
	}

	public void setScanTimestamp(Date scanTimestamp) {
		// Copies the millisecond value into a new java.sql.Date, so later changes to the caller's
		// Date do not reach this field; null clears it.
		this.scanTimestamp = scanTimestamp == null ? null : new java.sql.Date(scanTimestamp.getTime());
	}

	public void setScannedYN(boolean scannedYN) {
		this.scannedYN = scannedYN;
	}

	public void setSignature(Object signature) {
		this.signature = signature;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public String getBarcode() {
		return barcode;
	}

	public String getGpsTime() {
		return gpsTime;
	}

	public String getPersonIdentification() {
		return personIdentification;
	}

	public java.sql.Date getScanTimestamp() {
		return scanTimestamp;
	}

	public boolean isScannedYN() {
		return scannedYN;
	}

	public Object getSignature() {
		return signature;
	}

	public Stop getStop() {
		return stop;
	}
}
