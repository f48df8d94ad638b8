/*
 * Carries route data for a unique item in scans and counts. It holds customer id, name and number,
 * delivery point, department and distribution point, and the route's id, number, description and
 * date. It also records whether an active stop exists in Rsc, and a message. It extends
 * PersistentObject and adds getters for only some of these fields.
 */
package obvatia.dto.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class DTOUniqueItemInfoForScansAndCounts extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long customerId;
	private String customerName;
	private long customerNumber;
	private long deliveryPointId;
	/**
	 * Typed Object, unlike the long ids, so these two can be null to show no value, while an unset
	 * deliveryPointId reads 0.
	 */
	private Object departmentId;
	private Object distributionPointId;
	private boolean existsActiveStopInRsc;
	private String message;
	/**
	 * Date reference kept as given, so changes the caller later makes to it show here.
	 */
	private Date routeDate;
	private String routeDescription;
	private long routeId;
	private int routeNumber;

	public DTOUniqueItemInfoForScansAndCounts() {
	}

	public long getCustomerId() {
		return customerId;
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

	public long getDeliveryPointId() {
		return deliveryPointId;
	}

	public void setDeliveryPointId(long deliveryPointId) {
		this.deliveryPointId = deliveryPointId;
	}

	public void setDepartmentId(Object departmentId) {
		this.departmentId = departmentId;
	}

	public void setDistributionPointId(Object distributionPointId) {
		this.distributionPointId = distributionPointId;
	}

	public void setExistsActiveStopInRsc(boolean existsActiveStopInRsc) {
		this.existsActiveStopInRsc = existsActiveStopInRsc;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getRouteDate() {
		return routeDate;
	}

	public void setRouteDate(Date routeDate) {
		this.routeDate = routeDate;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public long getRouteId() {
		return routeId;
	}

	public void setRouteId(long routeId) {
		this.routeId = routeId;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}
}
