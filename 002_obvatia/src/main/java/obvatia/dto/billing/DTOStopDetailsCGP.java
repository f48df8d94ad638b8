/*
 * Describes one stop of a route, as listed by DTORouteInfoCGP. It holds the stop number, the
 * customer's ID, number, name and city, and the stop's pn values. Among these are the pn ID and
 * number, origin, total delivered amount and the workstation that belongs to it. Cgp counters
 * complete the row. Nearly every value is write-only through setters; only pnId can be read back.
 */
package obvatia.dto.billing;

import java.io.Serializable;

public class DTOStopDetailsCGP implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * cgpCount, cgpManco and cgpStatus are int values set independently; nothing here relates one
	 * to another.
	 */
	private int cgpCount;
	private int cgpManco;
	private int cgpStatus;
	private String city;
	private long customerId;
	private String customerName;
	private long customerNumber;
	/**
	 * The workstation is kept both as an ID and as a description, so it can be shown without a
	 * lookup.
	 */
	private String pnCgpWorkstationDescription;
	private long pnCgpWorkstationId;
	private long pnId;
	private long pnNumber;
	private int pnOrigin;
	private int pnTotalDeliveredAmount;
	private int stopNumber;

	public DTOStopDetailsCGP(long id) {
	}

	public void setCgpCount(int cgpCount) {
		this.cgpCount = cgpCount;
	}

	public void setCgpManco(int cgpManco) {
		this.cgpManco = cgpManco;
	}

	public void setCgpStatus(int cgpStatus) {
		this.cgpStatus = cgpStatus;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setPnCgpWorkstationDescription(String pnCgpWorkstationDescription) {
		this.pnCgpWorkstationDescription = pnCgpWorkstationDescription;
	}

	public void setPnCgpWorkstationId(long pnCgpWorkstationId) {
		this.pnCgpWorkstationId = pnCgpWorkstationId;
	}

	/**
	 * The only getter in the class, so pnId is the one value other code can read from a stop.
	 */
	public long getPnId() {
		return pnId;
	}

	public void setPnId(long pnId) {
		this.pnId = pnId;
	}

	public void setPnNumber(long pnNumber) {
		this.pnNumber = pnNumber;
	}

	public void setPnOrigin(int pnOrigin) {
		this.pnOrigin = pnOrigin;
	}

	public void setPnTotalDeliveredAmount(int pnTotalDeliveredAmount) {
		this.pnTotalDeliveredAmount = pnTotalDeliveredAmount;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}
}
