package obvatia.bl.garment;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.PlantQualityGradeSettings;
import obvatia.util.ABSUtil;

public class QualityGrade extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean defaultValue;
	private boolean defectItem;
	private String instruction;
	private double internalValuePercentage;
	private int maxWashes;
	private int maxWeeksInUse;
	private int minWashes;
	private int minWeeksInUse;
	private boolean newGarment;
	private PlantQualityGradeSettings plantQualityGradeSettings;
	private int priority;
	private int stockValuationMethod;

	public QualityGrade() {
	}

	public QualityGrade(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isDefault() {
		return defaultValue;
	}

	public void setDefault(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isDefectItem() {
		return defectItem;
	}

	public void setDefectItem(boolean defectItem) {
		this.defectItem = defectItem;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public double getInternalValuePercentage() {
		return internalValuePercentage;
	}

	public void setInternalValuePercentage(double internalValuePercentage) {
		this.internalValuePercentage = internalValuePercentage;
	}

	public int getMaxWashes() {
		return maxWashes;
	}

	public void setMaxWashes(int maxWashes) {
		this.maxWashes = maxWashes;
	}

	public int getMaxWeeksInUse() {
		return maxWeeksInUse;
	}

	public void setMaxWeeksInUse(int maxWeeksInUse) {
		this.maxWeeksInUse = maxWeeksInUse;
	}

	public int getMinWashes() {
		return minWashes;
	}

	public void setMinWashes(int minWashes) {
		this.minWashes = minWashes;
	}

	public int getMinWeeksInUse() {
		return minWeeksInUse;
	}

	public void setMinWeeksInUse(int minWeeksInUse) {
		this.minWeeksInUse = minWeeksInUse;
	}

	public boolean isNewGarment() {
		return newGarment;
	}

	public void setNewGarment(boolean newGarment) {
		this.newGarment = newGarment;
	}

	public PlantQualityGradeSettings getPlantQualityGradeSettings() {
		return plantQualityGradeSettings;
	}

	public void setPlantQualityGradeSettings(PlantQualityGradeSettings plantQualityGradeSettings) {
		this.plantQualityGradeSettings = plantQualityGradeSettings;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getStockValuationMethod() {
		return stockValuationMethod;
	}

	public void setStockValuationMethod(int stockValuationMethod) {
		this.stockValuationMethod = stockValuationMethod;
	}

	/**
	 * The grade that a new work order line for a wearer's inventory asks for, from the customer's
	 * grades (loaded by the caller): the first issue grade for a first issue reason, then the
	 * first days grade strictly inside the customer's first days after activation (the same window
	 * as the sales order line), then the customer's own grade. Null when none of them is set.
	 */
	public static QualityGrade determineDefaultGrade(long productID, long sizeDefinitionID, Customer customer, WearerEmployment we,
			ReasonCode reasonCode) {
		if (customer == null) {
			return null;
		}
		if (reasonCode != null && reasonCode.isFirstIssue() && customer.getFirstIssueGrade() != null) {
			return customer.getFirstIssueGrade();
		}
		java.sql.Date startDate = customer.getDateActive();
		if (customer.getFirstDaysGrade() != null && startDate != null) {
			java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
			java.sql.Date endDate = ABSUtil.getDatePlusDays(startDate, customer.getDaysSpecialGrade());
			if (ABSUtil.compareSQLDates(startDate, today) < 0 && ABSUtil.compareSQLDates(today, endDate) < 0) {
				return customer.getFirstDaysGrade();
			}
		}
		return customer.getQualityGrade();
	}

	/**
	 * The default grade for a garment of a wearer's inventory line, by the same rule as above for the
	 * line's product, size and employment (the wearer's function does not change that rule).
	 */
	public static QualityGrade determineDefaultGrade(Customer customer, ReasonCode reasonCode, WearerFunction wearerFunction,
			WearerInventory wi) {
		return determineDefaultGrade(wi == null || wi.getProduct() == null ? 0 : wi.getProduct().getID(),
				wi == null || wi.getSizeDefinition() == null ? 0 : wi.getSizeDefinition().getID(), customer,
				wi == null ? null : wi.getWearerEmployment(), reasonCode);
	}
}
