/*
 * Carries one price ratification row as flat values. It holds the customer, product, size and
 * finishing method as codes and texts, price amounts, several int-coded types, and creation and
 * change audit fields. Two setters accept any java.util.Date and store a fresh java.sql subtype of
 * the same millisecond value, and a null input yields null. The ratify flag is a Boolean and so
 * has an unset state besides true and false.
 */
package obvatia.dto.customer;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

public class DTOPriceRatification implements Serializable {

	private static final long serialVersionUID = 1L;

	private int changesPerWeek;
	private Timestamp creationTimestamp;
	private String creationUser;
	private String currencyCode;
	private String customerName;
	/**
	 * Held as text, unlike the numeric customer numbers in the other customer DTOs.
	 */
	private String customerNumber;
	private String finishingMethodCode;
	private String finishingMethodDescription;
	private long id;
	private int invoiceFrequencyNumber;
	/**
	 * The minimum and maximum amounts are stored as given; the class does not check that the
	 * minimum stays below the maximum.
	 */
	private double maximumAmount;
	private double minimumAmount;
	private double percentage;
	private double price;
	/**
	 * The int-coded types here and below are stored and returned unchanged; the class attaches no
	 * meaning or range check to them.
	 */
	private int priceListType;
	private double pricePerMinute;
	private int priceType;
	private String productCode;
	private String productDescription;
	private Date ratificationStartDate;
	/**
	 * A Boolean, so null can stand for no choice made besides true and false.
	 */
	private Boolean ratify;
	private int selectableFor;
	private String sizeCode;
	private String sizeDescription;
	private boolean soil;
	private String systemUser;
	private Timestamp timestamp;
	private int typeOfRent;
	private int volumePrice;

	public DTOPriceRatification() {
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	/**
	 * Accepts any java.util.Date, including a Timestamp, and keeps a new Timestamp built from
	 * getTime(). For example, 1000 ms in gives a Timestamp of 1000 ms, and null stays null.
	 * Nanoseconds of a Timestamp input below the millisecond are not carried over.
	 */
	public void setCreationTimestamp(java.util.Date creationTimestamp) {
		// A new object, so later changes to the caller's Date do not reach this field.
		this.creationTimestamp = creationTimestamp == null ? null : new Timestamp(creationTimestamp.getTime());
	}

	public String getCreationUser() {
		return creationUser;
	}

	public void setCreationUser(String creationUser) {
		this.creationUser = creationUser;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public String getFinishingMethodDescription() {
		return finishingMethodDescription;
	}

	public void setFinishingMethodDescription(String finishingMethodDescription) {
		this.finishingMethodDescription = finishingMethodDescription;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public int getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public void setInvoiceFrequencyNumber(int invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
	}

	public double getMaximumAmount() {
		return maximumAmount;
	}

	public void setMaximumAmount(double maximumAmount) {
		this.maximumAmount = maximumAmount;
	}

	public double getMinimumAmount() {
		return minimumAmount;
	}

	public void setMinimumAmount(double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getPriceListType() {
		return priceListType;
	}

	public void setPriceListType(int priceListType) {
		this.priceListType = priceListType;
	}

	public double getPricePerMinute() {
		return pricePerMinute;
	}

	public void setPricePerMinute(double pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public Date getRatificationStartDate() {
		return ratificationStartDate;
	}

	/**
	 * Keeps a new java.sql.Date of the same millisecond value. This constructor does not clear the
	 * time of day, so getTime still carries any hours that the input had.
	 */
	public void setRatificationStartDate(java.util.Date ratificationStartDate) {
		this.ratificationStartDate = ratificationStartDate == null ? null : new Date(ratificationStartDate.getTime());
	}

	/**
	 * Returns null when nothing was set, so callers that unbox the result must check for null
	 * first.
	 */
	public Boolean isRatify() {
		return ratify;
	}

	public void setRatify(Boolean ratify) {
		this.ratify = ratify;
	}

	public int getSelectableFor() {
		return selectableFor;
	}

	public void setSelectableFor(int selectableFor) {
		this.selectableFor = selectableFor;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public boolean isSoil() {
		return soil;
	}

	public void setSoil(boolean soil) {
		this.soil = soil;
	}

	public String getSystemUser() {
		return systemUser;
	}

	public void setSystemUser(String systemUser) {
		this.systemUser = systemUser;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	/**
	 * Stored as given, not converted or copied, unlike the creation timestamp.
	 */
	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public int getTypeOfRent() {
		return typeOfRent;
	}

	public void setTypeOfRent(int typeOfRent) {
		this.typeOfRent = typeOfRent;
	}

	public int getVolumePrice() {
		return volumePrice;
	}

	public void setVolumePrice(int volumePrice) {
		this.volumePrice = volumePrice;
	}
}
