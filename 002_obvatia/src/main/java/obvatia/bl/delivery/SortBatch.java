/*
 * Holds one sort batch as a plain data object: its date, number and plant, the definition it
 * belongs to, a status, garment and wearer counts, a percentage, and the closing, export and
 * outscan times. Several fields repeat those of SortBatchDefinition (number, bypass flag, colour,
 * day, description, plant, shared buffer rail), but nothing here copies them from the definition.
 * No count or percentage is derived; each value is set from outside and stored as given.
 */
package obvatia.bl.delivery;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.plant.Plant;

public class SortBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A date-only SQL type, while the closing, export and outscan times are Timestamps that also
	 * carry the time of day.
	 */
	private java.sql.Date batchDate;
	/**
	 * A long here, while SortBatchDefinition keeps its batch number as an int, so carrying a value
	 * from a batch back to a definition needs a narrowing cast.
	 */
	private long batchNumber;
	private boolean byPasssorting;
	private Timestamp closingTime;
	private String color;
	private Day day;
	private String description;
	private Timestamp exportTime;
	private Date maxLastScanDateTime;
	private String multipleCustomer;
	private int noOfDistinctWearers;
	/**
	 * The garment counts are independent longs, and this class does not check that the inscan and
	 * no-inscan counts add up to the total.
	 */
	private long numberOfGarments;
	private long numberOfGarmentsInscan;
	private long numberOfGarmentsNoInscan;
	private long numberOfGarmentsTotal;
	private Timestamp outscanTime;
	/**
	 * A double with no range check, so any value, including one above 100 or below zero, is stored
	 * as given.
	 */
	private double percentage;
	private Plant plant;
	private boolean sharedBufferRail;
	/**
	 * Held by reference, so changes to the definition object show through this getter, while the
	 * batch's own colour, day and similar fields stay as they were set.
	 */
	private SortBatchDefinition sortBatchDefinition;
	/**
	 * Plain int status; its values are not interpreted here, and it is zero until set.
	 */
	private int status;

	public SortBatch() {
	}

	public SortBatch(long id) {
		super(id);
	}

	public java.sql.Date getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(java.sql.Date batchDate) {
		this.batchDate = batchDate;
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}

	public boolean isByPasssorting() {
		return byPasssorting;
	}

	public void setByPasssorting(boolean byPasssorting) {
		this.byPasssorting = byPasssorting;
	}

	public Timestamp getClosingTime() {
		return closingTime;
	}

	public void setClosingTime(Timestamp closingTime) {
		this.closingTime = closingTime;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Timestamp getExportTime() {
		return exportTime;
	}

	public void setExportTime(Timestamp exportTime) {
		this.exportTime = exportTime;
	}

	public void setMaxLastScanDateTime(Date maxLastScanDateTime) {
		this.maxLastScanDateTime = maxLastScanDateTime;
	}

	public void setMultipleCustomer(String multipleCustomer) {
		this.multipleCustomer = multipleCustomer;
	}

	public int getNoOfDistinctWearers() {
		return noOfDistinctWearers;
	}

	public void setNoOfDistinctWearers(int noOfDistinctWearers) {
		this.noOfDistinctWearers = noOfDistinctWearers;
	}

	public long getNumberOfGarments() {
		return numberOfGarments;
	}

	public void setNumberOfGarments(long numberOfGarments) {
		this.numberOfGarments = numberOfGarments;
	}

	public long getNumberOfGarmentsInscan() {
		return numberOfGarmentsInscan;
	}

	public void setNumberOfGarmentsInscan(long numberOfGarmentsInscan) {
		this.numberOfGarmentsInscan = numberOfGarmentsInscan;
	}

	public long getNumberOfGarmentsNoInscan() {
		return numberOfGarmentsNoInscan;
	}

	public void setNumberOfGarmentsNoInscan(long numberOfGarmentsNoInscan) {
		this.numberOfGarmentsNoInscan = numberOfGarmentsNoInscan;
	}

	public long getNumberOfGarmentsTotal() {
		return numberOfGarmentsTotal;
	}

	public void setNumberOfGarmentsTotal(long numberOfGarmentsTotal) {
		this.numberOfGarmentsTotal = numberOfGarmentsTotal;
	}

	public Timestamp getOutscanTime() {
		return outscanTime;
	}

	public void setOutscanTime(Timestamp outscanTime) {
		this.outscanTime = outscanTime;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public boolean isSharedBufferRail() {
		return sharedBufferRail;
	}

	public void setSharedBufferRail(boolean sharedBufferRail) {
		this.sharedBufferRail = sharedBufferRail;
	}

	public SortBatchDefinition getSortBatchDefinition() {
		return sortBatchDefinition;
	}

	public void setSortBatchDefinition(SortBatchDefinition sortBatchDefinition) {
		this.sortBatchDefinition = sortBatchDefinition;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
