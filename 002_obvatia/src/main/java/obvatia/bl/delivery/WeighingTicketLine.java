/*
 * Holds one line of a weighing ticket: the container, department, distribution point and category
 * weighed, the gross and tare weights, the soil portion, when it was weighed, and a link back to
 * its ticket. The class only stores these values. It never derives a net weight or applies
 * weightDecimals, so any subtraction or rounding is left to callers. Only the ID constructor is
 * declared, so Java supplies no no-argument constructor, and every line is created with an ID.
 */
package obvatia.bl.delivery;

import java.sql.Timestamp;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.WeighingCategory;

public class WeighingTicketLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Container container;
	private ContainerType containerType;
	/**
	 * Starts as a blank space rather than the char zero value, so a new line reads ' ' until a
	 * caller sets another flag.
	 */
	private char dbFlag = ' ';
	private Department department;
	private DistributionPoint distributionPoint;
	/**
	 * Gross and tare are stored independently, and no relation between them is enforced: for
	 * example, gross 12.5 and tare 2.0 give a net of 10.5 only once a caller subtracts them.
	 */
	private double grossWeight;
	private boolean noDepartmentBudget;
	private PackingNote packingNote;
	/**
	 * Typed Object with only a getter, so it reads null on a new line and readers must cast it;
	 * weighingSequenceNr below is a separate String.
	 */
	private Object sequenceNumber;
	private double soilPortion;
	private double tareWeight;
	private WeighingCategory weighingCategory;
	private String weighingSequenceNr;
	private WeighingTicket weighingTicket;
	private Timestamp weighingTimestamp;
	private int weightDecimals;

	public WeighingTicketLine(long id) {
		super(id);
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public void setWeightDecimals(int weightDecimals) {
		this.weightDecimals = weightDecimals;
	}

	/**
	 * Sets only this side of the link; the ticket's line list and line ID list are not updated.
	 */
	public void setWeighingTicket(WeighingTicket weighingTicket) {
		this.weighingTicket = weighingTicket;
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Department getDepartment() {
		return department;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public double getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
	}

	public boolean isNoDepartmentBudget() {
		return noDepartmentBudget;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public Object getSequenceNumber() {
		return sequenceNumber;
	}

	public double getSoilPortion() {
		return soilPortion;
	}

	public void setSoilPortion(double soilPortion) {
		this.soilPortion = soilPortion;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public String getWeighingSequenceNr() {
		return weighingSequenceNr;
	}

	public WeighingTicket getWeighingTicket() {
		return weighingTicket;
	}

	public Timestamp getWeighingTimestamp() {
		return weighingTimestamp;
	}

	public void setWeighingTimestamp(Timestamp weighingTimestamp) {
		this.weighingTimestamp = weighingTimestamp;
	}

	public int getWeightDecimals() {
		return weightDecimals;
	}
}
