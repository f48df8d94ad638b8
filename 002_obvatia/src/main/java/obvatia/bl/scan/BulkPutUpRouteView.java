/*
 * Summarises a route's bulk put-up state for display: the depot, driving date, packing deadline,
 * route number, colour and descriptions, status and priority, together with counts of items
 * requested, delivered and substituted. It has only a no-argument constructor and takes no ID at
 * construction. The fill percentage is available two ways: as a stored field that is read back
 * unchanged, or computed from the delivered and requested counts.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class BulkPutUpRouteView extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean bulkPutUpCompleted;
	private long delivered;
	private String depotCode;
	private String depotDescription;
	private Date drivingDate;
	/**
	 * Boolean object, so it can be null as well as true or false, and a caller that unboxes a null
	 * value gets a NullPointerException.
	 */
	private Boolean existsActiveStock;
	private int fillPercentage;
	private Date packingDeadline;
	private int priority;
	private long requested;
	private String routeColor;
	private long routeControlID;
	private String routeDayDescription;
	private String routeDescription;
	/**
	 * Long object, so it can be null when no route number is set.
	 */
	private Long routeNumber;
	private int status;
	private long substitute;

	public BulkPutUpRouteView() {
	}

	public boolean isBulkPutUpCompleted() {
		return bulkPutUpCompleted;
	}

	public long getDelivered() {
		return delivered;
	}

	public void setDelivered(long delivered) {
		this.delivered = delivered;
	}

	public String getDepotCode() {
		return depotCode;
	}

	public void setDepotCode(String depotCode) {
		this.depotCode = depotCode;
	}

	public String getDepotDescription() {
		return depotDescription;
	}

	public Date getDrivingDate() {
		return drivingDate;
	}

	public void setDrivingDate(Date drivingDate) {
		this.drivingDate = drivingDate;
	}

	public Boolean isExistsActiveStock() {
		return existsActiveStock;
	}

	public void setExistsActiveStock(Boolean existsActiveStock) {
		this.existsActiveStock = existsActiveStock;
	}

	public int getFillPercentage() {
		return fillPercentage;
	}

	/**
	 * Does not use its boolean argument or the stored fillPercentage. It returns delivered times
	 * 100 divided by requested, truncated by integer division, or 0 when requested is zero or
	 * negative, which avoids dividing by zero. For example, 7 delivered of 9 requested gives 700 /
	 * 9 = 77, and 12 delivered of 10 requested gives 120, since nothing caps the result at 100.
	 */
	public int getFillPercentage(boolean multiReadScannerAttached) {
		return requested <= 0 ? 0 : (int) (delivered * 100 / requested);
	}

	public Date getPackingDeadline() {
		return packingDeadline;
	}

	public void setPackingDeadline(Date packingDeadline) {
		this.packingDeadline = packingDeadline;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public long getRequested() {
		return requested;
	}

	public void setRequested(long requested) {
		this.requested = requested;
	}

	public String getRouteColor() {
		return routeColor;
	}

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public String getRouteDayDescription() {
		return routeDayDescription;
	}

	public void setRouteDayDescription(String routeDayDescription) {
		this.routeDayDescription = routeDayDescription;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public Long getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(Long routeNumber) {
		this.routeNumber = routeNumber;
	}

	public int getStatus() {
		return status;
	}

	public long getSubstitute() {
		return substitute;
	}

	public void setBulkPutUpCompleted(boolean bulkPutUpCompleted) {
		this.bulkPutUpCompleted = bulkPutUpCompleted;
	}

	public void setDepotDescription(String depotDescription) {
		this.depotDescription = depotDescription;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSubstitute(long substitute) {
		this.substitute = substitute;
	}
}
