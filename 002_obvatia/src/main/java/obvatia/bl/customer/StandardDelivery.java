/*
 * Persistent standard delivery that owns a list of StandardDeliveryLine objects and keeps the
 * settings shared by them: correction and recalculation flags, day counts, a sequence number, and
 * links to the distribution point, plant department, transport article and weighing category.
 * Lines should be added through addStandardDeliveryLine, which sets each line's back reference
 * before appending it. The getter hands out the live list, so a line added there directly keeps
 * whatever delivery it had. Apart from that method and the date setter, each member only reads or
 * writes one field.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.WeighingCategory;

public class StandardDelivery extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Untyped history list that stays null until set, unlike the line list, which starts empty.
	 */
	private ArrayList allStandardDeliveryHistories;
	private ArrayList<StandardDeliveryLine> standardDeliveryLines = new ArrayList<StandardDeliveryLine>();
	/**
	 * Held as an int, not a boolean, and stored and returned unchanged with no check on its value.
	 */
	private int allowRecalcPlannedData;
	private boolean cleanReturn;
	private int combinedTransportationNr;
	private int consumptionDays;
	private boolean correctOverDeliveries;
	private boolean correctShortages;
	private boolean deliverSterile;
	private DistributionPoint distributionPoint;
	private boolean generatingZeroLines;
	private Date lastPackingDate;
	private int linenReduction;
	private int maxDaysBeforeToGenPackN;
	/**
	 * A byte, so only values from -128 to 127 fit; an int argument needs a cast, and casting 200
	 * would store -56.
	 */
	private byte numberOfTransportArticles;
	private PlantDepartment plantDepartment;
	/**
	 * These two recalculation flags are kept apart from the flags of the same names on each
	 * StandardDeliveryLine; nothing here copies one to the other.
	 */
	private boolean recalculateMinStockQty;
	private boolean recalculateStdDeliveryQty;
	/**
	 * Also a byte, so it is limited to -128 to 127.
	 */
	private byte sequenceNumber;
	private TransportArticle transportArticle;
	private String truckLoadPosition;
	private WeighingCategory weighingCategory;

	public StandardDelivery() {
	}

	public StandardDelivery(long id) {
		super(id);
	}

	public ArrayList getAllStandardDeliveryHistories() {
		return allStandardDeliveryHistories;
	}

	public void setAllStandardDeliveryHistories(ArrayList allStandardDeliveryHistories) {
		this.allStandardDeliveryHistories = allStandardDeliveryHistories;
	}

	public int getAllowRecalcPlannedData() {
		return allowRecalcPlannedData;
	}

	public void setAllowRecalcPlannedData(int allowRecalcPlannedData) {
		this.allowRecalcPlannedData = allowRecalcPlannedData;
	}

	public boolean isCleanReturn() {
		return cleanReturn;
	}

	public void setCleanReturn(boolean cleanReturn) {
		this.cleanReturn = cleanReturn;
	}

	public int getCombinedTransportationNr() {
		return combinedTransportationNr;
	}

	public void setCombinedTransportationNr(int combinedTransportationNr) {
		this.combinedTransportationNr = combinedTransportationNr;
	}

	public int getConsumptionDays() {
		return consumptionDays;
	}

	public void setConsumptionDays(int consumptionDays) {
		this.consumptionDays = consumptionDays;
	}

	public boolean isCorrectOverDeliveries() {
		return correctOverDeliveries;
	}

	public void setCorrectOverDeliveries(boolean correctOverDeliveries) {
		this.correctOverDeliveries = correctOverDeliveries;
	}

	public boolean isCorrectShortages() {
		return correctShortages;
	}

	public void setCorrectShortages(boolean correctShortages) {
		this.correctShortages = correctShortages;
	}

	public boolean isDeliverSterile() {
		return deliverSterile;
	}

	public void setDeliverSterile(boolean deliverSterile) {
		this.deliverSterile = deliverSterile;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public boolean isGeneratingZeroLines() {
		return generatingZeroLines;
	}

	public void setGeneratingZeroLines(boolean generatingZeroLines) {
		this.generatingZeroLines = generatingZeroLines;
	}

	public Date getLastPackingDate() {
		return lastPackingDate;
	}

	/**
	 * Takes any java.util.Date and stores a new java.sql.Date with the same milliseconds, so later
	 * changes to the caller's object do not reach this field; null clears it. The getter returns
	 * the stored object itself.
	 */
	public void setLastPackingDate(java.util.Date lastPackingDate) {
		this.lastPackingDate = lastPackingDate == null ? null : new Date(lastPackingDate.getTime());
	}

	public int getLinenReduction() {
		return linenReduction;
	}

	public void setLinenReduction(int linenReduction) {
		this.linenReduction = linenReduction;
	}

	public int getMaxDaysBeforeToGenPackN() {
		return maxDaysBeforeToGenPackN;
	}

	public void setMaxDaysBeforeToGenPackN(int maxDaysBeforeToGenPackN) {
		this.maxDaysBeforeToGenPackN = maxDaysBeforeToGenPackN;
	}

	public byte getNumberOfTransportArticles() {
		return numberOfTransportArticles;
	}

	public void setNumberOfTransportArticles(byte numberOfTransportArticles) {
		this.numberOfTransportArticles = numberOfTransportArticles;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public boolean isRecalculateMinStockQty() {
		return recalculateMinStockQty;
	}

	public void setRecalculateMinStockQty(boolean recalculateMinStockQty) {
		this.recalculateMinStockQty = recalculateMinStockQty;
	}

	public boolean isRecalculateStdDeliveryQty() {
		return recalculateStdDeliveryQty;
	}

	public void setRecalculateStdDeliveryQty(boolean recalculateStdDeliveryQty) {
		this.recalculateStdDeliveryQty = recalculateStdDeliveryQty;
	}

	public byte getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(byte sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}

	public String getTruckLoadPosition() {
		return truckLoadPosition;
	}

	public void setTruckLoadPosition(String truckLoadPosition) {
		this.truckLoadPosition = truckLoadPosition;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	/**
	 * Returns the live list, which starts empty and is never replaced, so it is never null; adding
	 * to it directly skips the back reference that addStandardDeliveryLine sets.
	 */
	public ArrayList<StandardDeliveryLine> getAllStandardDeliveryLines() {
		return standardDeliveryLines;
	}

	/**
	 * There is no duplicate check, so adding the same line twice lists it twice. A null line fails
	 * at the back reference call before the list changes, and a line taken from another delivery
	 * also stays in that delivery's list.
	 */
	public void addStandardDeliveryLine(StandardDeliveryLine standardDeliveryLine) {
		// the line belongs to this standard delivery from now on
		standardDeliveryLine.setStandardDelivery(this);
		standardDeliveryLines.add(standardDeliveryLine);
	}
}
