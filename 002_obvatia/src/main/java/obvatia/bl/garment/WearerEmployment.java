/*
 * Models one employment of a wearer as a persistent child object. It holds budgets and prices, the
 * distribution and delivery points, lockers and garment dispensers it uses, embroidery lines, flag
 * data and the wearer's inventories. Most members only store and return their field. The two with
 * logic are setDTOWearer, which builds a new Wearer from a DTONumber, and setFlagStartDate, which
 * turns any java.util.Date into a new java.sql.Date. The wearer field and the DTO wearer are kept
 * apart, so setting one never changes the other. The list of inventories for product conversion
 * starts empty, while the other inventory list starts null.
 */
package obvatia.bl.garment;

import obvatia.dto.DTONumber;

import obvatia.dto.product.DTOPhaseOutWearerInventory;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;

public class WearerEmployment extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * actualBudget and reservedBudget are doubles, while WearerBudgetTransaction keeps its budget
	 * figures as ints, so moving a value there needs a cast that drops the fraction, for example
	 * 12.75 becomes 12.
	 */
	private double actualBudget;
	/**
	 * WearerEmpPrice has its own reference back to an employment, set separately, so storing a
	 * price here does not point that price at this employment.
	 */
	private WearerEmpPrice actualPrice;
	private Date annualBudgetDueDate;
	private double annualBudgetIncrease;
	private boolean attachUniqueItemFlags;
	private String cardNumber;
	private DistributionPoint dtoDeptPerDistributionPoint;
	private Wearer dtoWearer;
	/**
	 * Starts as a space character until setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	/**
	 * A raw list; nothing checks what it holds.
	 */
	private ArrayList defaultPrices;
	private DeliveryPoint deliveryPoint;
	private int dispenseCredit;
	private DistributionPoint distributionPoint;
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;
	private boolean existUniqueItemNonPool;
	private Locker externalLocker;
	private Flag flag;
	private java.sql.Date flagStartDate;
	private GarmentDispenser garmentDispenser;
	private Locker locker;
	private DeliveryPoint mainCustDeliveryPoint;
	private GarmentDispenser prevGarmentDispenser;
	private double reservedBudget;
	/**
	 * A short, so sequence numbers run from -32768 to 32767; Wearer keeps its minimum and maximum
	 * employment sequence as ints, so copying them here needs a cast.
	 */
	private short sequenceNumber;
	private Wearer wearer;
	private WearerFunction wearerFunction;
	/**
	 * Null until setWearerInventories is called, unlike the conversion list below, which starts
	 * empty.
	 */
	private ArrayList<WearerInventory> wearerInventories;
	/** the wearer inventories that a product conversion phases out when the employment is stored */
	private ArrayList<DTOPhaseOutWearerInventory> wearerInventoriesForProductConversion = new ArrayList<DTOPhaseOutWearerInventory>();

	public WearerEmployment() {
	}

	public WearerEmployment(long id) {
		super(id);
	}

	public double getActualBudget() {
		return actualBudget;
	}

	public void setActualBudget(double actualBudget) {
		this.actualBudget = actualBudget;
	}

	public WearerEmpPrice getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(WearerEmpPrice actualPrice) {
		this.actualPrice = actualPrice;
	}

	public Date getAnnualBudgetDueDate() {
		return annualBudgetDueDate;
	}

	public void setAnnualBudgetDueDate(Date annualBudgetDueDate) {
		this.annualBudgetDueDate = annualBudgetDueDate;
	}

	public double getAnnualBudgetIncrease() {
		return annualBudgetIncrease;
	}

	public void setAnnualBudgetIncrease(double annualBudgetIncrease) {
		this.annualBudgetIncrease = annualBudgetIncrease;
	}

	public boolean isAttachUniqueItemFlags() {
		return attachUniqueItemFlags;
	}

	public void setAttachUniqueItemFlags(boolean attachUniqueItemFlags) {
		this.attachUniqueItemFlags = attachUniqueItemFlags;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public DistributionPoint getDTODeptPerDistributionPoint() {
		return dtoDeptPerDistributionPoint;
	}

	public Wearer getDTOWearer() {
		return dtoWearer;
	}

	/** keeps the wearer's number and full name (the DTO's number and name) as a small wearer */
	public void setDTOWearer(DTONumber dto) {
		// Each call replaces the previous DTO wearer with a fresh object whose id comes from the
		// DTO. A null dto throws NullPointerException at the first call on it, before the field
		// changes.
		this.dtoWearer = new Wearer(dto.getID());
		this.dtoWearer.setWearerNumber(dto.getNumber());
		this.dtoWearer.setFullName(dto.getName());
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setDefaultPrices(ArrayList defaultPrices) {
		this.defaultPrices = defaultPrices;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public int getDispenseCredit() {
		return dispenseCredit;
	}

	public void setDispenseCredit(int dispenseCredit) {
		this.dispenseCredit = dispenseCredit;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public String getEmbroideryLetteringLine1() {
		return embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public String getEmbroideryLetteringLine2() {
		return embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public String getEmbroideryLetteringLine3() {
		return embroideryLetteringLine3;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}

	public void setExistUniqueItemNonPool(boolean existUniqueItemNonPool) {
		this.existUniqueItemNonPool = existUniqueItemNonPool;
	}

	public Locker getExternalLocker() {
		return externalLocker;
	}

	public void setExternalLocker(Locker externalLocker) {
		this.externalLocker = externalLocker;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public java.sql.Date getFlagStartDate() {
		return flagStartDate;
	}

	public void setFlagStartDate(java.util.Date flagStartDate) {
		// Null clears the field; any other date is kept as a new java.sql.Date with the same
		// millisecond value, so later changes to the argument are not seen here.
		this.flagStartDate = flagStartDate == null ? null : new java.sql.Date(flagStartDate.getTime());
	}

	public GarmentDispenser getGarmentDispenser() {
		return garmentDispenser;
	}

	public void setGarmentDispenser(GarmentDispenser garmentDispenser) {
		this.garmentDispenser = garmentDispenser;
	}

	public Locker getLocker() {
		return locker;
	}

	public void setLocker(Locker locker) {
		this.locker = locker;
	}

	public void setMainCustDeliveryPoint(DeliveryPoint mainCustDeliveryPoint) {
		this.mainCustDeliveryPoint = mainCustDeliveryPoint;
	}

	public GarmentDispenser getPrevGarmentDispenser() {
		return prevGarmentDispenser;
	}

	public void setPrevGarmentDispenser(GarmentDispenser prevGarmentDispenser) {
		this.prevGarmentDispenser = prevGarmentDispenser;
	}

	public double getReservedBudget() {
		return reservedBudget;
	}

	public void setReservedBudget(double reservedBudget) {
		this.reservedBudget = reservedBudget;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public Wearer getWearer() {
		return wearer;
	}

	/**
	 * Stores the wearer reference as given; the DTO wearer built by setDTOWearer is a different
	 * object and is left alone.
	 */
	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}

	/**
	 * Returns the list itself, so a caller that adds to it changes this employment directly.
	 */
	public ArrayList<WearerInventory> getWearerInventories() {
		return wearerInventories;
	}

	public void setWearerInventories(ArrayList<WearerInventory> wearerInventories) {
		this.wearerInventories = wearerInventories;
	}

	public ArrayList<DTOPhaseOutWearerInventory> getWearerInventoriesForProductConversion() {
		return wearerInventoriesForProductConversion;
	}

	/**
	 * Passing null replaces the initial empty list, after which the getter returns null.
	 */
	public void setWearerInventoriesForProductConversion(ArrayList<DTOPhaseOutWearerInventory> wearerInventoriesForProductConversion) {
		this.wearerInventoriesForProductConversion = wearerInventoriesForProductConversion;
	}
}
