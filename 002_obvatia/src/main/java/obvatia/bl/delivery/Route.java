/*
 * Holds the settings of one delivery route as a plain data object: its codes and number, the
 * plant, depot and district plant it belongs to, the driver and manager, the truck, days and
 * times, and a set of print and put-up-report options. Stops are kept in two lists, one for all
 * route stops and one for inactive stops, which are filled and read only through their accessors.
 * Nothing is computed or validated, so each getter returns the field as last set, and an object
 * field that was never set stays null.
 */
package obvatia.bl.delivery;

import java.sql.Time;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;

public class Route extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Raw list; the getter returns this very list, so a caller that changes it changes the route's
	 * list too.
	 */
	private ArrayList allInactiveStops;
	/**
	 * Like the inactive list, it is untyped, handed out by reference and null until
	 * setAllRouteStops is called.
	 */
	private ArrayList allRouteStops;
	/**
	 * Plain int values with no range check; each is zero until set.
	 */
	private int bundleTagsFlatw;
	private int bundleTagsGarm;
	private String codeOnLabel;
	private String color;
	private boolean commisionPayableDriver;
	private DeliveryScheme deliveryScheme;
	private Depot depot;
	private String description;
	private DistrictPlant districtPlant;
	private Employee driver;
	/**
	 * The driving day and the packing day are separate Day references and may point to different
	 * days or to the same one.
	 */
	private Day drivingDay;
	private String dummy;
	/**
	 * These are java.sql.Time values, and this class never compares start time, end time and
	 * packing deadline, so an end before the start is stored as given.
	 */
	private Time endTime;
	private String loadingDock;
	private Day packingDay;
	private Time packingDeadLine;
	private Plant plant;
	private boolean printDismountingOrders;
	private boolean printMoutingOrders;
	/**
	 * An int rather than a flag like the neighbouring print options, and its values are not
	 * interpreted here.
	 */
	private int printOrderForm;
	private boolean printPickListRSC;
	private boolean printSalesNotes;
	private boolean printSoilTicket;
	private boolean printTransportLabels;
	/**
	 * The per-depot and per-route options are booleans, but the per-customer and per-route-stop
	 * options are ints, so they can hold more than two settings; this class gives those values no
	 * meaning.
	 */
	private int putUpReportPerCustomer;
	private boolean putUpReportPerDepot;
	private boolean putUpReportPerRoute;
	private int putUpReportPerRouteStop;
	private String routeCode;
	private Employee routeManager;
	/**
	 * A numeric route number held apart from the text route code; this class does not keep the two
	 * in step.
	 */
	private int routeNumber;
	private SortBatchDefinition sortBatchDefinition;
	private boolean spareRoute;
	private boolean splitPerPackingDept;
	private Time startTime;
	private String textColor;
	private Truck truck;

	/**
	 * Calls the superclass no-argument constructor implicitly and leaves every field at its Java
	 * default.
	 */
	public Route() {
	}

	/**
	 * Sets only the id through the superclass; every other field keeps its Java default of false,
	 * zero or null.
	 */
	public Route(long id) {
		super(id);
	}

	/**
	 * Takes a boxed id and maps null to -1 before calling the superclass, so a null key gives a
	 * route with id -1 instead of an exception; for example, Long.valueOf(7) gives id 7 and null
	 * gives id -1.
	 */
	public Route(Long id) {
		super(id == null ? -1 : id.longValue());
	}

	public Route(long id, boolean flag) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList getAllInactiveStops() {
		return allInactiveStops;
	}

	/**
	 * Returns the held reference, which is null when no list has been set.
	 */
	public ArrayList getAllRouteStops() {
		return allRouteStops;
	}

	public void setAllRouteStops(ArrayList allRouteStops) {
		this.allRouteStops = allRouteStops;
	}

	public int getBundleTagsFlatw() {
		return bundleTagsFlatw;
	}

	public void setBundleTagsFlatw(int bundleTagsFlatw) {
		this.bundleTagsFlatw = bundleTagsFlatw;
	}

	public int getBundleTagsGarm() {
		return bundleTagsGarm;
	}

	public void setBundleTagsGarm(int bundleTagsGarm) {
		this.bundleTagsGarm = bundleTagsGarm;
	}

	public String getCodeOnLabel() {
		return codeOnLabel;
	}

	public void setCodeOnLabel(String codeOnLabel) {
		this.codeOnLabel = codeOnLabel;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public boolean isCommisionPayableDriver() {
		return commisionPayableDriver;
	}

	public void setCommisionPayableDriver(boolean commisionPayableDriver) {
		this.commisionPayableDriver = commisionPayableDriver;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public Depot getDepot() {
		return depot;
	}

	public void setDepot(Depot depot) {
		this.depot = depot;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DistrictPlant getDistrictPlant() {
		return districtPlant;
	}

	public void setDistrictPlant(DistrictPlant districtPlant) {
		this.districtPlant = districtPlant;
	}

	public Employee getDriver() {
		return driver;
	}

	public void setDriver(Employee driver) {
		this.driver = driver;
	}

	public Day getDrivingDay() {
		return drivingDay;
	}

	public void setDrivingDay(Day drivingDay) {
		this.drivingDay = drivingDay;
	}

	public String getDummy() {
		return dummy;
	}

	public void setDummy(String dummy) {
		this.dummy = dummy;
	}

	/**
	 * java.sql.Time is a mutable java.util.Date subclass, and this returns the stored object
	 * itself, so changing it changes the route's end time.
	 */
	public Time getEndTime() {
		return endTime;
	}

	public String getLoadingDock() {
		return loadingDock;
	}

	public void setLoadingDock(String loadingDock) {
		this.loadingDock = loadingDock;
	}

	public Day getPackingDay() {
		return packingDay;
	}

	public void setPackingDay(Day packingDay) {
		this.packingDay = packingDay;
	}

	public Time getPackingDeadLine() {
		return packingDeadLine;
	}

	public void setPackingDeadLine(Time packingDeadLine) {
		this.packingDeadLine = packingDeadLine;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public boolean isPrintDismountingOrders() {
		return printDismountingOrders;
	}

	public void setPrintDismountingOrders(boolean printDismountingOrders) {
		this.printDismountingOrders = printDismountingOrders;
	}

	public boolean isPrintMoutingOrders() {
		return printMoutingOrders;
	}

	public void setPrintMoutingOrders(boolean printMoutingOrders) {
		this.printMoutingOrders = printMoutingOrders;
	}

	public int getPrintOrderForm() {
		return printOrderForm;
	}

	public void setPrintOrderForm(int printOrderForm) {
		this.printOrderForm = printOrderForm;
	}

	public boolean isPrintPickListRSC() {
		return printPickListRSC;
	}

	public void setPrintPickListRSC(boolean printPickListRSC) {
		this.printPickListRSC = printPickListRSC;
	}

	public boolean isPrintSalesNotes() {
		return printSalesNotes;
	}

	public void setPrintSalesNotes(boolean printSalesNotes) {
		this.printSalesNotes = printSalesNotes;
	}

	public boolean isPrintSoilTicket() {
		return printSoilTicket;
	}

	public void setPrintSoilTicket(boolean printSoilTicket) {
		this.printSoilTicket = printSoilTicket;
	}

	public boolean isPrintTransportLabels() {
		return printTransportLabels;
	}

	public void setPrintTransportLabels(boolean printTransportLabels) {
		this.printTransportLabels = printTransportLabels;
	}

	public int getPutUpReportPerCustomer() {
		return putUpReportPerCustomer;
	}

	public void setPutUpReportPerCustomer(int putUpReportPerCustomer) {
		this.putUpReportPerCustomer = putUpReportPerCustomer;
	}

	public boolean isPutUpReportPerDepot() {
		return putUpReportPerDepot;
	}

	public void setPutUpReportPerDepot(boolean putUpReportPerDepot) {
		this.putUpReportPerDepot = putUpReportPerDepot;
	}

	public boolean isPutUpReportPerRoute() {
		return putUpReportPerRoute;
	}

	public void setPutUpReportPerRoute(boolean putUpReportPerRoute) {
		this.putUpReportPerRoute = putUpReportPerRoute;
	}

	public int getPutUpReportPerRouteStop() {
		return putUpReportPerRouteStop;
	}

	public void setPutUpReportPerRouteStop(int putUpReportPerRouteStop) {
		this.putUpReportPerRouteStop = putUpReportPerRouteStop;
	}

	public String getRouteCode() {
		return routeCode;
	}

	public Employee getRouteManager() {
		return routeManager;
	}

	public void setRouteManager(Employee routeManager) {
		this.routeManager = routeManager;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public SortBatchDefinition getSortBatchDefinition() {
		return sortBatchDefinition;
	}

	public void setSortBatchDefinition(SortBatchDefinition sortBatchDefinition) {
		this.sortBatchDefinition = sortBatchDefinition;
	}

	public boolean isSpareRoute() {
		return spareRoute;
	}

	public void setSpareRoute(boolean spareRoute) {
		this.spareRoute = spareRoute;
	}

	public boolean isSplitPerPackingDept() {
		return splitPerPackingDept;
	}

	public void setSplitPerPackingDept(boolean splitPerPackingDept) {
		this.splitPerPackingDept = splitPerPackingDept;
	}

	public Time getStartTime() {
		return startTime;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public Truck getTruck() {
		return truck;
	}

	public void setTruck(Truck truck) {
		this.truck = truck;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	/**
	 * Stored as given, with no trim or null check.
	 */
	public void setRouteCode(String routeCode) {
		this.routeCode = routeCode;
	}

	/**
	 * Keeps the caller's list itself, so later changes the caller makes to it show through
	 * getAllInactiveStops.
	 */
	public void setAllInactiveStops(ArrayList allInactiveStops) {
		this.allInactiveStops = allInactiveStops;
	}
}
