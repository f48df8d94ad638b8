package obvatia.dto.scan;

import java.io.Serializable;

/**
 * The garments scanned out and counted on the packing notes of a route on its driving date (or of
 * a route, or a customer, or a customer on a route's date, as the selection groups them).
 */
public class DTOScansAndCountsPerRouteDate implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	private long routeNumber;
	private String routeDescription;
	private java.util.Date drivingDate;
	private long customerNumber;
	private String customerName;
	private int quantityScanned;
	private int quantityCounted;

	public DTOScansAndCountsPerRouteDate() {
	}

	/** @return the route on its driving date, 0 when not grouped by it */
	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	/** @return the number of the route, 0 when not grouped by route */
	public long getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(long routeNumber) {
		this.routeNumber = routeNumber;
	}

	/** @return the description of the route */
	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	/** @return the driving date, null when not grouped by it */
	public java.util.Date getDrivingDate() {
		return drivingDate;
	}

	public void setDrivingDate(java.util.Date drivingDate) {
		this.drivingDate = drivingDate;
	}

	/** @return the number of the customer, 0 when not grouped by customer */
	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	/** @return the name of the customer */
	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	/** @return the garments scanned out on the packing notes */
	public int getQuantityScanned() {
		return quantityScanned;
	}

	public void setQuantityScanned(int quantityScanned) {
		this.quantityScanned = quantityScanned;
	}

	/** @return the quantity delivered (counted) on the packing note lines */
	public int getQuantityCounted() {
		return quantityCounted;
	}

	public void setQuantityCounted(int quantityCounted) {
		this.quantityCounted = quantityCounted;
	}
}
