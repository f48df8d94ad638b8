/*
 * Persistent record of one container scan. It holds who scanned (business unit, station,
 * transaction type), when (timestamp plus year, week and day of week) and a snapshot of the
 * container's codes, type, distribution point, stays, tare weight and whether a customer owns it.
 * Container.makeScan builds it through the package-private constructor, which stamps the current
 * time. The public no-argument constructor leaves every field empty.
 */
package obvatia.bl.delivery;

import java.util.Calendar;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.TransactionType;

public class ContainerScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private ContainerType containerType;
	/**
	 * customerOwned is fixed at construction from the container's owner customer and has no
	 * setter.
	 */
	private boolean customerOwned;
	/**
	 * dayNo, week and year come from the scan time through the default Calendar, so week numbering
	 * follows the JVM's default locale and time zone.
	 */
	private int dayNo;
	private DistributionPoint distributionPoint;
	private Stay prevStay;
	private String primaryID;
	private String scanStation;
	private Timestamp scanTimestamp;
	private String secondaryID;
	private Stay stay;
	private double tareWeight;
	private TransactionType transactionType;
	private int week;
	private int year;

	public ContainerScan() {
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public void setPrevStay(Stay prevStay) {
		this.prevStay = prevStay;
	}

	/** A scan of the container as it stands now, by the given business unit and station. */
	ContainerScan(Container container, BusinessUnit businessUnit, String scanStation, TransactionType transactionType) {
		// One timestamp feeds both scanTimestamp and the calendar fields, so they agree at
		// construction; a later setScanTimestamp does not recompute them.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		this.scanTimestamp = now;
		this.year = cal.get(Calendar.YEAR);
		this.week = cal.get(Calendar.WEEK_OF_YEAR);
		// DAY_OF_WEEK runs from Calendar.SUNDAY (1) to SATURDAY (7); a scan on a Monday stores 2.
		this.dayNo = cal.get(Calendar.DAY_OF_WEEK);
		this.businessUnit = businessUnit;
		this.scanStation = scanStation;
		this.transactionType = transactionType;
		// From here the container's current values are copied; setting new values on the container
		// later does not reach this scan, though referenced objects such as the stays are shared,
		// not copied.
		this.primaryID = container.getPrimaryID();
		this.secondaryID = container.getSecondaryID();
		this.containerType = container.getContainerType();
		this.distributionPoint = container.getDistributionPoint();
		this.stay = container.getStay();
		this.prevStay = container.getPrevStay();
		this.tareWeight = container.getTareWeight();
		this.customerOwned = container.getOwnerCustomer() != null;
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

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public int getDayNo() {
		return dayNo;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Stay getPrevStay() {
		return prevStay;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public String getScanStation() {
		return scanStation;
	}

	public Timestamp getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(Timestamp scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public String getSecondaryID() {
		return secondaryID;
	}

	public Stay getStay() {
		return stay;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public int getWeek() {
		return week;
	}

	public int getYear() {
		return year;
	}

}
