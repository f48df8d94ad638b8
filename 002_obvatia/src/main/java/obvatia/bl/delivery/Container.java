/*
 * Persistent reusable container with primary and secondary identification codes, its type and
 * active and inactive dates. It records the business unit and distribution point it is linked to,
 * its owners, its current and previous stay, its tare weight and running counters of shipments,
 * disinfections and days at the customer. Besides plain accessors, makeScan turns the container's
 * current state plus a user session into an unsaved ContainerScan. DeliveryMgr changes its codes,
 * inactivates it and stores it through its container delegate.
 */
package obvatia.bl.delivery;

import obvatia.bl.scan.TransactionType;
import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.UserSession;

public class Container extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * businessUnit, lastBusinessUnit and ownerBusinessUnit are three independent references;
	 * nothing here keeps them in step, and usedByOtherBU is stored, not derived from them.
	 */
	private BusinessUnit businessUnit;
	private ContainerType containerType;
	/**
	 * Both dates are java.sql.Date; DeliveryMgr.inactivateContainer sets dateInactive to the
	 * current server date and stores the container.
	 */
	private java.sql.Date dateActive;
	private java.sql.Date dateInactive;
	private DistributionPoint distributionPoint;
	/**
	 * exchangeCart and exchangeCartReplacement are plain stored flags; their getters sit at the
	 * end of the class.
	 */
	private boolean exchangeCart;
	private boolean exchangeCartReplacement;
	private BusinessUnit lastBusinessUnit;
	/**
	 * The last disinfection, in-scan, out-scan and stay change times are Timestamps, each null
	 * until set.
	 */
	private Timestamp lastDisinfectionDate;
	/**
	 * Typed as a DistributionPointLink, unlike distributionPoint, which is a full
	 * DistributionPoint.
	 */
	private DistributionPointLink lastDistributionPoint;
	private Timestamp lastInScanDate;
	private long lastNoteNumber;
	private Timestamp lastOutScanDate;
	/**
	 * The three counters are long values that change only through their setters; nothing in this
	 * class increments them.
	 */
	private long numberOfDaysAtCustPrev;
	private long numberOfDesinfections;
	private long numberOfShipments;
	private BusinessUnit ownerBusinessUnit;
	/**
	 * A non-null ownerCustomer is what marks a scan made by makeScan as customer-owned.
	 */
	private Customer ownerCustomer;
	private int packingStatus;
	private Stay prevStay;
	/**
	 * primaryID and secondaryID are the codes that changeContainerIDCode and
	 * addContainerSecondaryID in DeliveryMgr replace before they store the container.
	 */
	private String primaryID;
	private String secondaryID;
	/**
	 * ContainerScan copies both stay and prevStay, so each scan records the pair as it stood when
	 * the scan was made.
	 */
	private Stay stay;
	private Timestamp stayChangeDate;
	/**
	 * Tare weight as a double, copied into each scan; ContainerType keeps a separate
	 * defaultTareWeight that nothing here applies.
	 */
	private double tareWeight;
	private boolean usedByOtherBU;

	/**
	 * All references start null, counters 0 and flags false.
	 */
	public Container() {
	}

	/**
	 * Hands the record identifier to PersistentObject; the other fields keep their defaults.
	 */
	public Container(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(java.sql.Date dateActive) {
		this.dateActive = dateActive;
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(java.sql.Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setExchangeCart(boolean exchangeCart) {
		this.exchangeCart = exchangeCart;
	}

	public void setExchangeCartReplacement(boolean exchangeCartReplacement) {
		this.exchangeCartReplacement = exchangeCartReplacement;
	}

	public BusinessUnit getLastBusinessUnit() {
		return lastBusinessUnit;
	}

	public void setLastBusinessUnit(BusinessUnit lastBusinessUnit) {
		this.lastBusinessUnit = lastBusinessUnit;
	}

	public Timestamp getLastDisinfectionDate() {
		return lastDisinfectionDate;
	}

	public void setLastDisinfectionDate(Timestamp lastDisinfectionDate) {
		this.lastDisinfectionDate = lastDisinfectionDate;
	}

	public DistributionPointLink getLastDistributionPoint() {
		return lastDistributionPoint;
	}

	public void setLastDistributionPoint(DistributionPointLink lastDistributionPoint) {
		this.lastDistributionPoint = lastDistributionPoint;
	}

	public Timestamp getLastInScanDate() {
		return lastInScanDate;
	}

	public void setLastInScanDate(Timestamp lastInScanDate) {
		this.lastInScanDate = lastInScanDate;
	}

	public long getLastNoteNumber() {
		return lastNoteNumber;
	}

	public void setLastNoteNumber(long lastNoteNumber) {
		this.lastNoteNumber = lastNoteNumber;
	}

	public Timestamp getLastOutScanDate() {
		return lastOutScanDate;
	}

	public void setLastOutScanDate(Timestamp lastOutScanDate) {
		this.lastOutScanDate = lastOutScanDate;
	}

	public long getNumberOfDaysAtCustPrev() {
		return numberOfDaysAtCustPrev;
	}

	public void setNumberOfDaysAtCustPrev(long numberOfDaysAtCustPrev) {
		this.numberOfDaysAtCustPrev = numberOfDaysAtCustPrev;
	}

	public long getNumberOfDesinfections() {
		return numberOfDesinfections;
	}

	public void setNumberOfDesinfections(long numberOfDesinfections) {
		this.numberOfDesinfections = numberOfDesinfections;
	}

	public long getNumberOfShipments() {
		return numberOfShipments;
	}

	public void setNumberOfShipments(long numberOfShipments) {
		this.numberOfShipments = numberOfShipments;
	}

	public BusinessUnit getOwnerBusinessUnit() {
		return ownerBusinessUnit;
	}

	public void setOwnerBusinessUnit(BusinessUnit ownerBusinessUnit) {
		this.ownerBusinessUnit = ownerBusinessUnit;
	}

	public Customer getOwnerCustomer() {
		return ownerCustomer;
	}

	public void setOwnerCustomer(Customer ownerCustomer) {
		this.ownerCustomer = ownerCustomer;
	}

	public int getPackingStatus() {
		return packingStatus;
	}

	public void setPackingStatus(int packingStatus) {
		this.packingStatus = packingStatus;
	}

	public Stay getPrevStay() {
		return prevStay;
	}

	public void setPrevStay(Stay prevStay) {
		this.prevStay = prevStay;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public Timestamp getStayChangeDate() {
		return stayChangeDate;
	}

	public void setStayChangeDate(Timestamp stayChangeDate) {
		this.stayChangeDate = stayChangeDate;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public boolean isUsedByOtherBU() {
		return usedByOtherBU;
	}

	public void setUsedByOtherBU(boolean usedByOtherBU) {
		this.usedByOtherBU = usedByOtherBU;
	}

	/**
	 * The scan takes the session's business unit and, when the session has a workstation, its code
	 * as scan station, null otherwise; the transaction type is a new TransactionType built from
	 * the ID alone. Nothing is stored here. Example: a session without workstation and type ID 5
	 * gives scanStation null and a TransactionType with ID 5.
	 */
	public ContainerScan makeScan(UserSession userSession, long transactionTypeID) {
		return new ContainerScan(this, userSession.getBusinessUnit(),
				userSession.getWorkstation() != null ? userSession.getWorkstation().getCode() : null, new TransactionType(transactionTypeID));
	}

	public boolean isExchangeCart() {
		return exchangeCart;
	}

	public boolean isExchangeCartReplacement() {
		return exchangeCartReplacement;
	}
}
