/*
 * Holds the state of one route control: the route, truck, driver and plant it uses, and its
 * driving, export and return dates. It also holds bag, stop and transaction counters, status
 * codes, printed flags, expenses, and cash and charge totals. No method computes one field from
 * another, so every count or total holds whatever a caller last stored. The date and timestamp
 * setters take any java.util.Date and store a new java.sql object built from its milliseconds,
 * while the Time, Day, entity and list setters keep the reference they are given. Each route can
 * be held both as entities and as DTOs, and setDTORoute builds the route DTO from loose values.
 */
package obvatia.bl.billing;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Truck;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.DTONumber;
import obvatia.dto.delivery.DTORoute;
import obvatia.dto.plant.DTOEmployee;

public class RouteControl extends PersistentObject {

	/**
	 * Fixed at 1 so Java serialization accepts streams written by any build that keeps this value;
	 * changing it makes earlier serialized forms fail to read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Entity references such as this one are stored and returned as the same object, with no copy
	 * and no null check.
	 */
	private ARBalance arBalance;
	private boolean activeStockCompleted;
	private boolean bulkPutUpRouteCompleted;
	private Workstation collectWorkstation;
	/** the customers of the route control that a generation of delivery notes takes, none for the customers it is given */
	private ArrayList<obvatia.bl.customer.CustomerLink> customerIDList = new ArrayList<obvatia.bl.customer.CustomerLink>();
	/**
	 * The DTO forms of driver, plant, route and truck are separate fields from the driver, plant,
	 * route and truck entities. Setting one side leaves the other unchanged, so code that reads
	 * both must set both.
	 */
	private DTOEmployee dtoDriver;
	private DTONumber dtoPlant;
	private DTORoute dtoRoute;
	private DTOCodeDesc dtoTruck;
	private boolean deliveryNotesPrinted;
	/**
	 * dnNotAssigned and dnNotAssignedInteger are independent fields; setting one does not update
	 * the other.
	 */
	private boolean dnNotAssigned;
	private int dnNotAssignedInteger;
	private Employee driver;
	/**
	 * drivingDate and originalDrivingDate are separate fields, and neither setter touches the
	 * other, so moving the driving date keeps the original only if the caller leaves it alone.
	 */
	private java.sql.Date drivingDate;
	private int emailStatusCNTUsageRPT;
	/**
	 * Mileage is kept as two doubles with no range or order check, so an end below the start is
	 * stored as given.
	 */
	private double endMileage;
	/**
	 * Each expense starts at 0.0 and holds exactly what its setter received; no total of the
	 * expenses is kept here.
	 */
	private double expensefood;
	private double expensefuel;
	private double expenselodging;
	private double expenseparking;
	private double expenserepair;
	private double expensetolls;
	private java.sql.Date exportDate;
	private boolean hasOnlyPickStops;
	/**
	 * Each int status field starts at 0 until set, and this class does not check the values
	 * against any list of codes.
	 */
	private int invoicesGenStatus;
	private String loadingDock;
	/**
	 * The lock timestamp and lock workstation id are set separately; clearing one does not clear
	 * the other.
	 */
	private Timestamp lockTimestamp;
	private long lockWorkstationID;
	private double lossAndRuinAmnt;
	private int modifyQuantityPending;
	private int newProductsPending;
	/**
	 * The bag counters are independent ints. For example, raising noOfBagsSorted leaves
	 * noOfBagsToSort and noOfBagsNotProcessed as they were.
	 */
	private int noOfBagsGenerated;
	private int noOfBagsNotProcessed;
	private int noOfBagsProcessed;
	private int noOfBagsReceived;
	private int noOfBagsSorted;
	private int noOfBagsToBeReturned;
	private int noOfBagsToBeReturnedSorted;
	private int noOfBagsToBeReturnedToSort;
	private int noOfBagsToSort;
	private int noOfConnectedUsers;
	/**
	 * These transaction counts, like the qty and pending counts further down, have setters but no
	 * getters in this class.
	 */
	private int noOfInvoiceLineAdjTransactions;
	private int noOfOrderTransactions;
	private int noOfRejectedTransactions;
	private int noOfTotalTransactions;
	private int noOfTransactionsForApproval;
	private int noOfUndeliveredStops;
	private int numberOfStops;
	private int optimizingStatus;
	private java.sql.Date originalDrivingDate;
	private double overageAmount;
	private Day packingDay;
	private Time packingDeadline;
	private int packingNoteGeneration;
	private int packingstatus;
	/**
	 * An int, so a fractional share such as 12.5 cannot be stored and must be rounded by the
	 * caller first.
	 */
	private int percentage;
	private Plant plant;
	private int pocketPCStatus;
	private int qtyCompleted;
	private int qtyInProgress;
	private int qtyNew;
	private int quitProductsPending;
	private int raandroidversion;
	private boolean reliefDriver;
	private java.sql.Date returnDate;
	private int returnStatus;
	private Time returnTime;
	private Route route;
	private boolean routeListPrinted;
	private boolean routeSettlementPrinted;
	private String safetyRemarks;
	private int scrutinyStatus;
	private int settlementstatus;
	private boolean soilTicketPrinted;
	private int soilcountstatus;
	private int sortingStatus;
	private int sortingStatusBag;
	private double startMileage;
	private Time startTime;
	private int stopChangesPending;
	private int stopsInProgress;
	private int straightEvenReturnStatus;
	/**
	 * The sumInvoices totals have getters but no setters in this class, so they read 0.0 unless a
	 * value reaches them by other means.
	 */
	private double sumInvoicesCODPayThisAmnt;
	private double sumInvoicesChargePayThisAmnt;
	private double sumInvoicesTotalCODDelayed;
	private double sumInvoicesTotalCODMinusAdj;
	private double sumInvoicesTotalCODPlusAdj;
	private double sumInvoicesTotalCODUndelivered;
	private double sumInvoicesTotalChargeCollections;
	private double sumInvoicesTotalChargeMinusAdj;
	private double sumInvoicesTotalChargePlusAdj;
	private double sumInvoicesTotalChargeUndelivered;
	private int tempStopsPending;
	private double totalCashCollected;
	private double totalChargeCollections;
	private double totalChargeMinusAdj;
	private double totalChargePayThisAmnt;
	private double totalChargePlusAdj;
	private double totalChargePreBilled;
	private double totalChargeUndelivered;
	private double totalCodDelayed;
	private double totalCodMinusAdj;
	private double totalCodPayThisAmnt;
	private double totalCodPlusAdj;
	private double totalCodPreBilled;
	private double totalCodUndelivered;
	/**
	 * totalPending is a stored value, not a sum of the other pending counters; changing
	 * tempStopsPending or newProductsPending leaves it unchanged.
	 */
	private int totalPending;
	private Truck truck;
	private boolean truckReloadCalculated;
	private String truckcode;
	private int unloadingStatus;
	private double voucherAmount;
	/**
	 * Starts as null, unlike customerIDList, which starts as an empty list.
	 */
	private ArrayList<RouteAssistantTransaction> routeAssistantTransaction;

	/**
	 * Leaves every field at its Java default (false, 0, 0.0 or null), except customerIDList, which
	 * is a new empty list.
	 */
	public RouteControl() {
	}

	/**
	 * Hands the id to the PersistentObject constructor; every field of this class keeps its
	 * default, as in the no-argument constructor.
	 */
	public RouteControl(long id) {
		super(id);
	}

	public RouteControl(long lockWorkstationID, boolean flag, boolean flag2, int number, int number2, int number3, int number4, java.sql.Date date, java.sql.Date date2, double amount, double amount2, double amount3, double amount4, double amount5, double amount6, double amount7, double amount8, double amount9, double amount10, double amount11, double amount12, double amount13, double amount14, double amount15, Time time, java.sql.Date date3, Time time2, String text, Time time3, boolean flag3, int number5, String text2, int number6, double amount16, double amount17, int number7, boolean flag4, boolean flag5, boolean flag6, String text3, int number8, long id2, Timestamp timestamp, boolean flag7, int number9, int number10) {
		this.lockWorkstationID = lockWorkstationID;
	}

	public ARBalance getARBalance() {
		return arBalance;
	}

	public void setARBalance(ARBalance arBalance) {
		this.arBalance = arBalance;
	}

	public boolean isActiveStockCompleted() {
		return activeStockCompleted;
	}

	public void setActiveStockCompleted(boolean activeStockCompleted) {
		this.activeStockCompleted = activeStockCompleted;
	}

	public boolean isBulkPutUpRouteCompleted() {
		return bulkPutUpRouteCompleted;
	}

	public void setBulkPutUpRouteCompleted(boolean bulkPutUpRouteCompleted) {
		this.bulkPutUpRouteCompleted = bulkPutUpRouteCompleted;
	}

	public Workstation getCollectWorkstation() {
		return collectWorkstation;
	}

	public void setCollectWorkstation(Workstation collectWorkstation) {
		this.collectWorkstation = collectWorkstation;
	}

	/**
	 * Returns the live list, not a copy, so adding or removing customer links through the result
	 * changes this route control. It is empty on a new object and null only after
	 * setCustomerIDList(null).
	 */
	public ArrayList<obvatia.bl.customer.CustomerLink> getCustomerIDList() {
		return customerIDList;
	}

	/**
	 * Keeps the caller's list itself, so later changes the caller makes to that list show here.
	 * Passing null replaces the default empty list.
	 */
	public void setCustomerIDList(ArrayList<obvatia.bl.customer.CustomerLink> customerIDList) {
		this.customerIDList = customerIDList;
	}

	public DTOEmployee getDTODriver() {
		return dtoDriver;
	}

	public void setDTODriver(DTOEmployee dtoDriver) {
		this.dtoDriver = dtoDriver;
	}

	public DTONumber getDTOPlant() {
		return dtoPlant;
	}

	public void setDTOPlant(DTONumber dtoPlant) {
		this.dtoPlant = dtoPlant;
	}

	public DTORoute getDTORoute() {
		return dtoRoute;
	}

	/**
	 * Builds a new DTORoute from the id and number on every call and replaces any earlier one. The
	 * deliveryScheme argument is cast to DeliveryScheme: null passes the cast, but any other type
	 * throws ClassCastException before the DTO is fully set, while dtoRoute already holds the new
	 * DTO.
	 */
	public void setDTORoute(long routeID, int routeNumber, String description, boolean spareRoute, int printOrderForm, Object deliveryScheme) {
		dtoRoute = new DTORoute(routeID, routeNumber);
		dtoRoute.setDescription(description);
		dtoRoute.setSpareRoute(spareRoute);
		dtoRoute.setPrintOrderForm(printOrderForm);
		dtoRoute.setDeliveryScheme((obvatia.bl.customer.DeliveryScheme) deliveryScheme);
	}

	public DTOCodeDesc getDTOTruck() {
		return dtoTruck;
	}

	public void setDTOTruck(DTOCodeDesc dtoTruck) {
		this.dtoTruck = dtoTruck;
	}

	public boolean isDeliveryNotesPrinted() {
		return deliveryNotesPrinted;
	}

	public void setDeliveryNotesPrinted(boolean deliveryNotesPrinted) {
		this.deliveryNotesPrinted = deliveryNotesPrinted;
	}

	public void setDnNotAssigned(boolean dnNotAssigned) {
		this.dnNotAssigned = dnNotAssigned;
	}

	public int getDnNotAssignedInteger() {
		return dnNotAssignedInteger;
	}

	public void setDnNotAssignedInteger(int dnNotAssignedInteger) {
		this.dnNotAssignedInteger = dnNotAssignedInteger;
	}

	public Employee getDriver() {
		return driver;
	}

	public void setDriver(Employee driver) {
		this.driver = driver;
	}

	/**
	 * Returns the stored java.sql.Date itself, so calling setTime on the result changes this route
	 * control's driving date.
	 */
	public java.sql.Date getDrivingDate() {
		return drivingDate;
	}

	/**
	 * Copies the milliseconds into a new java.sql.Date. For example, a value whose getTime() is
	 * 5000 is stored as a java.sql.Date holding 5000, and later changes to the argument do not
	 * reach it; null clears the field.
	 */
	public void setDrivingDate(Date drivingDate) {
		this.drivingDate = drivingDate == null ? null : new java.sql.Date(drivingDate.getTime());
	}

	public int getEmailStatusCNTUsageRPT() {
		return emailStatusCNTUsageRPT;
	}

	public void setEmailStatusCNTUsageRPT(int emailStatusCNTUsageRPT) {
		this.emailStatusCNTUsageRPT = emailStatusCNTUsageRPT;
	}

	public double getEndMileage() {
		return endMileage;
	}

	public void setEndMileage(double endMileage) {
		this.endMileage = endMileage;
	}

	public double getExpensefood() {
		return expensefood;
	}

	public void setExpensefood(double expensefood) {
		this.expensefood = expensefood;
	}

	public double getExpensefuel() {
		return expensefuel;
	}

	public void setExpensefuel(double expensefuel) {
		this.expensefuel = expensefuel;
	}

	public double getExpenselodging() {
		return expenselodging;
	}

	public void setExpenselodging(double expenselodging) {
		this.expenselodging = expenselodging;
	}

	public double getExpenseparking() {
		return expenseparking;
	}

	public void setExpenseparking(double expenseparking) {
		this.expenseparking = expenseparking;
	}

	public double getExpenserepair() {
		return expenserepair;
	}

	public void setExpenserepair(double expenserepair) {
		this.expenserepair = expenserepair;
	}

	public double getExpensetolls() {
		return expensetolls;
	}

	public void setExpensetolls(double expensetolls) {
		this.expensetolls = expensetolls;
	}

	public java.sql.Date getExportDate() {
		return exportDate;
	}

	/**
	 * Follows the same copy rule as setDrivingDate: a new java.sql.Date from the argument's
	 * milliseconds, or null for null.
	 */
	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate == null ? null : new java.sql.Date(exportDate.getTime());
	}

	public void setHasOnlyPickStops(boolean hasOnlyPickStops) {
		this.hasOnlyPickStops = hasOnlyPickStops;
	}

	public int getInvoicesGenStatus() {
		return invoicesGenStatus;
	}

	public void setInvoicesGenStatus(int invoicesGenStatus) {
		this.invoicesGenStatus = invoicesGenStatus;
	}

	public String getLoadingDock() {
		return loadingDock;
	}

	public void setLoadingDock(String loadingDock) {
		this.loadingDock = loadingDock;
	}

	public Timestamp getLockTimestamp() {
		return lockTimestamp;
	}

	/**
	 * Builds a new Timestamp from the milliseconds. For example, 1234 ms becomes a Timestamp of 1
	 * second with 234,000,000 nanoseconds. If a Timestamp is passed, getTime gives whole
	 * milliseconds, so any sub-millisecond nanoseconds are dropped; null clears the field.
	 */
	public void setLockTimestamp(Date lockTimestamp) {
		this.lockTimestamp = lockTimestamp == null ? null : new Timestamp(lockTimestamp.getTime());
	}

	public long getLockWorkstationID() {
		return lockWorkstationID;
	}

	/**
	 * This value can also be given through the long constructor, the only argument that
	 * constructor stores.
	 */
	public void setLockWorkstationID(long lockWorkstationID) {
		this.lockWorkstationID = lockWorkstationID;
	}

	/** the loss and ruin lines of the route's invoices */
	public double getLossAndRuinAmnt() {
		return lossAndRuinAmnt;
	}

	public void setLossAndRuinAmnt(double lossAndRuinAmnt) {
		this.lossAndRuinAmnt = lossAndRuinAmnt;
	}

	public void setModifyQuantityPending(int modifyQuantityPending) {
		this.modifyQuantityPending = modifyQuantityPending;
	}

	public int getNewProductsPending() {
		return newProductsPending;
	}

	public void setNewProductsPending(int newProductsPending) {
		this.newProductsPending = newProductsPending;
	}

	public int getNoOfBagsGenerated() {
		return noOfBagsGenerated;
	}

	public void setNoOfBagsGenerated(int noOfBagsGenerated) {
		this.noOfBagsGenerated = noOfBagsGenerated;
	}

	public int getNoOfBagsNotProcessed() {
		return noOfBagsNotProcessed;
	}

	public void setNoOfBagsNotProcessed(int noOfBagsNotProcessed) {
		this.noOfBagsNotProcessed = noOfBagsNotProcessed;
	}

	public int getNoOfBagsProcessed() {
		return noOfBagsProcessed;
	}

	public void setNoOfBagsProcessed(int noOfBagsProcessed) {
		this.noOfBagsProcessed = noOfBagsProcessed;
	}

	public int getNoOfBagsReceived() {
		return noOfBagsReceived;
	}

	public void setNoOfBagsReceived(int noOfBagsReceived) {
		this.noOfBagsReceived = noOfBagsReceived;
	}

	public int getNoOfBagsSorted() {
		return noOfBagsSorted;
	}

	public void setNoOfBagsSorted(int noOfBagsSorted) {
		this.noOfBagsSorted = noOfBagsSorted;
	}

	public int getNoOfBagsToBeReturned() {
		return noOfBagsToBeReturned;
	}

	public void setNoOfBagsToBeReturned(int noOfBagsToBeReturned) {
		this.noOfBagsToBeReturned = noOfBagsToBeReturned;
	}

	public int getNoOfBagsToBeReturnedSorted() {
		return noOfBagsToBeReturnedSorted;
	}

	public void setNoOfBagsToBeReturnedSorted(int noOfBagsToBeReturnedSorted) {
		this.noOfBagsToBeReturnedSorted = noOfBagsToBeReturnedSorted;
	}

	public int getNoOfBagsToBeReturnedToSort() {
		return noOfBagsToBeReturnedToSort;
	}

	public void setNoOfBagsToBeReturnedToSort(int noOfBagsToBeReturnedToSort) {
		this.noOfBagsToBeReturnedToSort = noOfBagsToBeReturnedToSort;
	}

	public int getNoOfBagsToSort() {
		return noOfBagsToSort;
	}

	public void setNoOfBagsToSort(int noOfBagsToSort) {
		this.noOfBagsToSort = noOfBagsToSort;
	}

	public int getNoOfConnectedUsers() {
		return noOfConnectedUsers;
	}

	public void setNoOfConnectedUsers(int noOfConnectedUsers) {
		this.noOfConnectedUsers = noOfConnectedUsers;
	}

	public void setNoOfInvoiceLineAdjTransactions(int noOfInvoiceLineAdjTransactions) {
		this.noOfInvoiceLineAdjTransactions = noOfInvoiceLineAdjTransactions;
	}

	public void setNoOfOrderTransactions(int noOfOrderTransactions) {
		this.noOfOrderTransactions = noOfOrderTransactions;
	}

	public void setNoOfRejectedTransactions(int noOfRejectedTransactions) {
		this.noOfRejectedTransactions = noOfRejectedTransactions;
	}

	public void setNoOfTotalTransactions(int noOfTotalTransactions) {
		this.noOfTotalTransactions = noOfTotalTransactions;
	}

	public void setNoOfTransactionsForApproval(int noOfTransactionsForApproval) {
		this.noOfTransactionsForApproval = noOfTransactionsForApproval;
	}

	public void setNoOfUndeliveredStops(int noOfUndeliveredStops) {
		this.noOfUndeliveredStops = noOfUndeliveredStops;
	}

	public int getNumberOfStops() {
		return numberOfStops;
	}

	public void setNumberOfStops(int numberOfStops) {
		this.numberOfStops = numberOfStops;
	}

	/**
	 * The name has no is or get prefix, so tools that pair accessors by JavaBeans naming do not
	 * match it with setHasOnlyPickStops.
	 */
	public boolean hasOnlyPickStops() {
		return hasOnlyPickStops;
	}

	public int getOptimizingStatus() {
		return optimizingStatus;
	}

	public void setOptimizingStatus(int optimizingStatus) {
		this.optimizingStatus = optimizingStatus;
	}

	public java.sql.Date getOriginalDrivingDate() {
		return originalDrivingDate;
	}

	/**
	 * Follows the same copy rule as setDrivingDate and does not change drivingDate.
	 */
	public void setOriginalDrivingDate(Date originalDrivingDate) {
		this.originalDrivingDate = originalDrivingDate == null ? null : new java.sql.Date(originalDrivingDate.getTime());
	}

	public double getOverageAmount() {
		return overageAmount;
	}

	public void setOverageAmount(double overageAmount) {
		this.overageAmount = overageAmount;
	}

	public Day getPackingDay() {
		return packingDay;
	}

	public void setPackingDay(Day packingDay) {
		this.packingDay = packingDay;
	}

	public Time getPackingDeadline() {
		return packingDeadline;
	}

	/**
	 * The Time object is kept by reference, not copied, unlike the Date setters above.
	 */
	public void setPackingDeadline(Time packingDeadline) {
		this.packingDeadline = packingDeadline;
	}

	public int getPackingNoteGeneration() {
		return packingNoteGeneration;
	}

	public void setPackingNoteGeneration(int packingNoteGeneration) {
		this.packingNoteGeneration = packingNoteGeneration;
	}

	public int getPackingstatus() {
		return packingstatus;
	}

	public void setPackingstatus(int packingstatus) {
		this.packingstatus = packingstatus;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getPocketPCStatus() {
		return pocketPCStatus;
	}

	public void setPocketPCStatus(int pocketPCStatus) {
		this.pocketPCStatus = pocketPCStatus;
	}

	public void setQtyCompleted(int qtyCompleted) {
		this.qtyCompleted = qtyCompleted;
	}

	public void setQtyInProgress(int qtyInProgress) {
		this.qtyInProgress = qtyInProgress;
	}

	public void setQtyNew(int qtyNew) {
		this.qtyNew = qtyNew;
	}

	public int getQuitProductsPending() {
		return quitProductsPending;
	}

	public void setQuitProductsPending(int quitProductsPending) {
		this.quitProductsPending = quitProductsPending;
	}

	public int getRaandroidversion() {
		return raandroidversion;
	}

	public void setRaandroidversion(int raandroidversion) {
		this.raandroidversion = raandroidversion;
	}

	public boolean isReliefDriver() {
		return reliefDriver;
	}

	public void setReliefDriver(boolean reliefDriver) {
		this.reliefDriver = reliefDriver;
	}

	public java.sql.Date getReturnDate() {
		return returnDate;
	}

	/**
	 * Copies into a new java.sql.Date, or stores null for null, like the other date setters.
	 */
	public void setReturnDate(Date returnDate) {
		this.returnDate = returnDate == null ? null : new java.sql.Date(returnDate.getTime());
	}

	public int getReturnStatus() {
		return returnStatus;
	}

	public void setReturnStatus(int returnStatus) {
		this.returnStatus = returnStatus;
	}

	public Time getReturnTime() {
		return returnTime;
	}

	/**
	 * The Time is kept by reference, so a caller that later changes it changes the return time
	 * held here.
	 */
	public void setReturnTime(Time returnTime) {
		this.returnTime = returnTime;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public boolean isRouteListPrinted() {
		return routeListPrinted;
	}

	public void setRouteListPrinted(boolean routeListPrinted) {
		this.routeListPrinted = routeListPrinted;
	}

	public boolean isRouteSettlementPrinted() {
		return routeSettlementPrinted;
	}

	public void setRouteSettlementPrinted(boolean routeSettlementPrinted) {
		this.routeSettlementPrinted = routeSettlementPrinted;
	}

	public String getSafetyRemarks() {
		return safetyRemarks;
	}

	public void setSafetyRemarks(String safetyRemarks) {
		this.safetyRemarks = safetyRemarks;
	}

	public int getScrutinyStatus() {
		return scrutinyStatus;
	}

	public void setScrutinyStatus(int scrutinyStatus) {
		this.scrutinyStatus = scrutinyStatus;
	}

	public int getSettlementstatus() {
		return settlementstatus;
	}

	public void setSettlementstatus(int settlementstatus) {
		this.settlementstatus = settlementstatus;
	}

	/**
	 * Each printed flag is separate; setting soilTicketPrinted leaves routeListPrinted,
	 * routeSettlementPrinted and deliveryNotesPrinted unchanged.
	 */
	public boolean isSoilTicketPrinted() {
		return soilTicketPrinted;
	}

	public void setSoilTicketPrinted(boolean soilTicketPrinted) {
		this.soilTicketPrinted = soilTicketPrinted;
	}

	public int getSoilcountstatus() {
		return soilcountstatus;
	}

	public void setSoilcountstatus(int soilcountstatus) {
		this.soilcountstatus = soilcountstatus;
	}

	public int getSortingStatus() {
		return sortingStatus;
	}

	public void setSortingStatus(int sortingStatus) {
		this.sortingStatus = sortingStatus;
	}

	public int getSortingStatusBag() {
		return sortingStatusBag;
	}

	public void setSortingStatusBag(int sortingStatusBag) {
		this.sortingStatusBag = sortingStatusBag;
	}

	public double getStartMileage() {
		return startMileage;
	}

	public void setStartMileage(double startMileage) {
		this.startMileage = startMileage;
	}

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public void setStopChangesPending(int stopChangesPending) {
		this.stopChangesPending = stopChangesPending;
	}

	public int getStopsInProgress() {
		return stopsInProgress;
	}

	public void setStopsInProgress(int stopsInProgress) {
		this.stopsInProgress = stopsInProgress;
	}

	public int getStraightEvenReturnStatus() {
		return straightEvenReturnStatus;
	}

	public void setStraightEvenReturnStatus(int straightEvenReturnStatus) {
		this.straightEvenReturnStatus = straightEvenReturnStatus;
	}

	public double getSumInvoicesCODPayThisAmnt() {
		return sumInvoicesCODPayThisAmnt;
	}

	public double getSumInvoicesChargePayThisAmnt() {
		return sumInvoicesChargePayThisAmnt;
	}

	public double getSumInvoicesTotalCODDelayed() {
		return sumInvoicesTotalCODDelayed;
	}

	public double getSumInvoicesTotalCODMinusAdj() {
		return sumInvoicesTotalCODMinusAdj;
	}

	public double getSumInvoicesTotalCODPlusAdj() {
		return sumInvoicesTotalCODPlusAdj;
	}

	public double getSumInvoicesTotalCODUndelivered() {
		return sumInvoicesTotalCODUndelivered;
	}

	public double getSumInvoicesTotalChargeCollections() {
		return sumInvoicesTotalChargeCollections;
	}

	public double getSumInvoicesTotalChargeMinusAdj() {
		return sumInvoicesTotalChargeMinusAdj;
	}

	public double getSumInvoicesTotalChargePlusAdj() {
		return sumInvoicesTotalChargePlusAdj;
	}

	public double getSumInvoicesTotalChargeUndelivered() {
		return sumInvoicesTotalChargeUndelivered;
	}

	public int getTempStopsPending() {
		return tempStopsPending;
	}

	public void setTempStopsPending(int tempStopsPending) {
		this.tempStopsPending = tempStopsPending;
	}

	/**
	 * The cash and charge totals hold what their setters received; none is recomputed from the
	 * sumInvoices values or from the other totals.
	 */
	public double getTotalCashCollected() {
		return totalCashCollected;
	}

	public void setTotalCashCollected(double totalCashCollected) {
		this.totalCashCollected = totalCashCollected;
	}

	public double getTotalChargeCollections() {
		return totalChargeCollections;
	}

	public void setTotalChargeCollections(double totalChargeCollections) {
		this.totalChargeCollections = totalChargeCollections;
	}

	public double getTotalChargeMinusAdj() {
		return totalChargeMinusAdj;
	}

	public void setTotalChargeMinusAdj(double totalChargeMinusAdj) {
		this.totalChargeMinusAdj = totalChargeMinusAdj;
	}

	public double getTotalChargePayThisAmnt() {
		return totalChargePayThisAmnt;
	}

	public void setTotalChargePayThisAmnt(double totalChargePayThisAmnt) {
		this.totalChargePayThisAmnt = totalChargePayThisAmnt;
	}

	public double getTotalChargePlusAdj() {
		return totalChargePlusAdj;
	}

	public void setTotalChargePlusAdj(double totalChargePlusAdj) {
		this.totalChargePlusAdj = totalChargePlusAdj;
	}

	public double getTotalChargePreBilled() {
		return totalChargePreBilled;
	}

	public void setTotalChargePreBilled(double totalChargePreBilled) {
		this.totalChargePreBilled = totalChargePreBilled;
	}

	public double getTotalChargeUndelivered() {
		return totalChargeUndelivered;
	}

	public void setTotalChargeUndelivered(double totalChargeUndelivered) {
		this.totalChargeUndelivered = totalChargeUndelivered;
	}

	public double getTotalCodDelayed() {
		return totalCodDelayed;
	}

	public void setTotalCodDelayed(double totalCodDelayed) {
		this.totalCodDelayed = totalCodDelayed;
	}

	public double getTotalCodMinusAdj() {
		return totalCodMinusAdj;
	}

	public void setTotalCodMinusAdj(double totalCodMinusAdj) {
		this.totalCodMinusAdj = totalCodMinusAdj;
	}

	public double getTotalCodPayThisAmnt() {
		return totalCodPayThisAmnt;
	}

	public void setTotalCodPayThisAmnt(double totalCodPayThisAmnt) {
		this.totalCodPayThisAmnt = totalCodPayThisAmnt;
	}

	public double getTotalCodPlusAdj() {
		return totalCodPlusAdj;
	}

	public void setTotalCodPlusAdj(double totalCodPlusAdj) {
		this.totalCodPlusAdj = totalCodPlusAdj;
	}

	public double getTotalCodPreBilled() {
		return totalCodPreBilled;
	}

	public void setTotalCodPreBilled(double totalCodPreBilled) {
		this.totalCodPreBilled = totalCodPreBilled;
	}

	public double getTotalCodUndelivered() {
		return totalCodUndelivered;
	}

	public void setTotalCodUndelivered(double totalCodUndelivered) {
		this.totalCodUndelivered = totalCodUndelivered;
	}

	public int getTotalPending() {
		return totalPending;
	}

	public void setTotalPending(int totalPending) {
		this.totalPending = totalPending;
	}

	public Truck getTruck() {
		return truck;
	}

	public void setTruck(Truck truck) {
		this.truck = truck;
	}

	public boolean isTruckReloadCalculated() {
		return truckReloadCalculated;
	}

	public void setTruckReloadCalculated(boolean truckReloadCalculated) {
		this.truckReloadCalculated = truckReloadCalculated;
	}

	/**
	 * truckcode is a plain string kept apart from the truck entity and the truck DTO; setting
	 * either of those does not fill it.
	 */
	public String getTruckcode() {
		return truckcode;
	}

	public void setTruckcode(String truckcode) {
		this.truckcode = truckcode;
	}

	public int getUnloadingStatus() {
		return unloadingStatus;
	}

	public void setUnloadingStatus(int unloadingStatus) {
		this.unloadingStatus = unloadingStatus;
	}

	public double getVoucherAmount() {
		return voucherAmount;
	}

	public void setVoucherAmount(double voucherAmount) {
		this.voucherAmount = voucherAmount;
	}

	/**
	 * Keeps the caller's list itself, with no copy; null is allowed and is also the starting
	 * value.
	 */
	public void setRouteAssistantTransaction(ArrayList<RouteAssistantTransaction> routeAssistantTransaction) {
		this.routeAssistantTransaction = routeAssistantTransaction;
	}
}
