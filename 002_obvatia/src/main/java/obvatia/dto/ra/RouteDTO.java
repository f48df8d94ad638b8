/*
 * Describes one route run for a driving date: route, truck and route-man identity; expense amounts
 * such as food, fuel, lodging, parking, repair and tolls; billing totals; stop counts; and start
 * mileage. It also nests lists of stops, safety checks and delivery dates. An original route ID
 * and an original driving date are kept beside the current values. Dates are stored as longs and
 * amounts as doubles, each reading 0 until set.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.List;

public class RouteDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long drivingDate;
	private double food;
	private double fuel;
	private double lodging;
	/**
	 * Only the original route ID has a getter; originalDrivingDate can be set but is not read back
	 * in this class.
	 */
	private long originalDrivingDate;
	private long originalRouteID;
	private double parking;
	/**
	 * Money values are primitive doubles, so they cannot be null and they follow binary rounding;
	 * for example, 0.1 plus 0.2 gives 0.30000000000000004.
	 */
	private double payThisAmount;
	private double preBillAmount;
	private double repair;
	private String routeCode;
	private String routeDescription;
	private String routeManName;
	private long routeManNumber;
	/**
	 * Typed as Object, unlike routeCode, so callers of getRouteNumber must cast the result to
	 * whatever type was stored.
	 */
	private Object routeNumber;
	private List<SafetyDTO> safetyList;
	/**
	 * The three stop counters are independent ints, each stored as given; no relation to
	 * totalStops is enforced here.
	 */
	private int settledStops;
	private List<StopDTO> stopList;
	private double tolls;
	private double totalAdjustments;
	private double totalCollectionsCharge;
	private int totalStops;
	private double totalUndelivered;
	private String truckCode;
	private String truckDescription;
	private int undeliveredStops;
	private double voucherAmount;
	/**
	 * Holds DeliveryDateDTO entries and, like safetyList and stopList, stays null until its setter
	 * runs.
	 */
	private List<DeliveryDateDTO> wearerAccountabilityList;
	private double startMileage;

	public RouteDTO() {
	}

	public long getDrivingDate() {
		return drivingDate;
	}

	public void setDrivingDate(long drivingDate) {
		this.drivingDate = drivingDate;
	}

	public void setFood(double food) {
		this.food = food;
	}

	public void setFuel(double fuel) {
		this.fuel = fuel;
	}

	public void setLodging(double lodging) {
		this.lodging = lodging;
	}

	public void setOriginalDrivingDate(long originalDrivingDate) {
		this.originalDrivingDate = originalDrivingDate;
	}

	public long getOriginalRouteID() {
		return originalRouteID;
	}

	public void setOriginalRouteID(long originalRouteID) {
		this.originalRouteID = originalRouteID;
	}

	public void setParking(double parking) {
		this.parking = parking;
	}

	public void setPayThisAmount(double payThisAmount) {
		this.payThisAmount = payThisAmount;
	}

	public void setPreBillAmount(double preBillAmount) {
		this.preBillAmount = preBillAmount;
	}

	public void setRepair(double repair) {
		this.repair = repair;
	}

	public String getRouteCode() {
		return routeCode;
	}

	public void setRouteCode(String routeCode) {
		this.routeCode = routeCode;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public void setRouteManName(String routeManName) {
		this.routeManName = routeManName;
	}

	public void setRouteManNumber(long routeManNumber) {
		this.routeManNumber = routeManNumber;
	}

	public Object getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(Object routeNumber) {
		this.routeNumber = routeNumber;
	}

	public void setSafetyList(List<SafetyDTO> safetyList) {
		this.safetyList = safetyList;
	}

	public void setSettledStops(int settledStops) {
		this.settledStops = settledStops;
	}

	public void setStopList(List<StopDTO> stopList) {
		this.stopList = stopList;
	}

	public void setTolls(double tolls) {
		this.tolls = tolls;
	}

	public void setTotalAdjustments(double totalAdjustments) {
		this.totalAdjustments = totalAdjustments;
	}

	public void setTotalCollectionsCharge(double totalCollectionsCharge) {
		this.totalCollectionsCharge = totalCollectionsCharge;
	}

	public void setTotalStops(int totalStops) {
		this.totalStops = totalStops;
	}

	public void setTotalUndelivered(double totalUndelivered) {
		this.totalUndelivered = totalUndelivered;
	}

	public void setTruckCode(String truckCode) {
		this.truckCode = truckCode;
	}

	public void setTruckDescription(String truckDescription) {
		this.truckDescription = truckDescription;
	}

	public void setUndeliveredStops(int undeliveredStops) {
		this.undeliveredStops = undeliveredStops;
	}

	public void setVoucherAmount(double voucherAmount) {
		this.voucherAmount = voucherAmount;
	}

	public void setWearerAccountabilityList(List<DeliveryDateDTO> wearerAccountabilityList) {
		this.wearerAccountabilityList = wearerAccountabilityList;
	}

	public void setStartMileage(double startMileage) {
		this.startMileage = startMileage;
	}

	/**
	 * Returns the stored list itself, or null if setStopList was never called.
	 */
	public List<StopDTO> getStopList() {
		return stopList;
	}
}
