/*
 * Persistent record of one sterilization run: the Sterilizer and TreatmentType used, charge and
 * cart codes, program and cool-down times, an expiration date, and the employees, reason codes and
 * dates for approval, confirmation, recall and rejection. Date setters accept any java.util.Date
 * and store a new java.sql.Timestamp or java.sql.Date built from its millisecond value, so the
 * stored object is separate from the caller's, and null clears the field. Getters hand back the
 * stored object itself. sterilizationTimestamp is the one time field kept as the given
 * java.util.Date without conversion.
 */
package obvatia.bl.ors;

import obvatia.bl.garment.ReasonCode;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.TreatmentType;

public class SterilizationRun extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw ArrayList, so element types are not checked; the setter stores the caller's list
	 * reference, so later changes to that list show through here.
	 */
	private ArrayList allOrLabelsPerWorkstation;
	/**
	 * Also a raw list stored by reference, like the one above.
	 */
	private ArrayList allUniqueItems;
	private Employee approvalEmployee;
	private BusinessUnit businessUnit;
	private String cartCode;
	private String chargeNumber;
	/**
	 * A byte, so the range is -128 to 127; this class defines no meaning for the values.
	 */
	private byte chargeType;
	private Employee confirmationEmployee;
	/**
	 * Stored as java.sql.Timestamp so the full millisecond value of the input survives, and
	 * getters return this Timestamp rather than the caller's Date.
	 */
	private java.sql.Timestamp coolDownEndTime;
	private java.sql.Timestamp coolDownStartTime;
	private Employee employee;
	/**
	 * The java.sql.Date here wraps the same millisecond value as the input; the setter does not
	 * clear the time of day.
	 */
	private java.sql.Date expirationDate;
	/**
	 * Plain double with no range check; defaults to 0.0.
	 */
	private double f0Cycle;
	private java.sql.Timestamp programEndTime;
	private java.sql.Timestamp programStartTime;
	private Employee recallEmployee;
	private ReasonCode recallReasonCode;
	/**
	 * Defaults to false; nothing in this class sets it except its setter.
	 */
	private boolean recallReportPrinted;
	/**
	 * Despite its name this is stored as java.sql.Date, not Timestamp, though the setter still
	 * keeps the full millisecond value.
	 */
	private java.sql.Date recallTimestamp;
	private Employee rejectEmployee;
	private ReasonCode rejectReasonCode;
	/**
	 * Stored as java.sql.Date like the recall date, through the same null-aware conversion.
	 */
	private java.sql.Date rejectTimestamp;
	/**
	 * Plain int defaulting to 0; this class defines no allowed values or transitions between them.
	 */
	private int status;
	/**
	 * Unlike the other time fields, this keeps the caller's java.util.Date object itself, so
	 * changes made to that object after the call are visible here.
	 */
	private Date sterilizationTimestamp;
	private Sterilizer sterilizer;
	private TreatmentType treatmentType;

	public SterilizationRun() {
	}

	public SterilizationRun(long id) {
		super(id);
	}

	public void setAllOrLabelsPerWorkstation(ArrayList allOrLabelsPerWorkstation) {
		this.allOrLabelsPerWorkstation = allOrLabelsPerWorkstation;
	}

	public void setAllUniqueItems(ArrayList allUniqueItems) {
		this.allUniqueItems = allUniqueItems;
	}

	public Employee getApprovalEmployee() {
		return approvalEmployee;
	}

	public void setApprovalEmployee(Employee approvalEmployee) {
		this.approvalEmployee = approvalEmployee;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getCartCode() {
		return cartCode;
	}

	public void setCartCode(String cartCode) {
		this.cartCode = cartCode;
	}

	public String getChargeNumber() {
		return chargeNumber;
	}

	public void setChargeNumber(String chargeNumber) {
		this.chargeNumber = chargeNumber;
	}

	public byte getChargeType() {
		return chargeType;
	}

	public void setChargeType(byte chargeType) {
		this.chargeType = chargeType;
	}

	public Employee getConfirmationEmployee() {
		return confirmationEmployee;
	}

	public void setConfirmationEmployee(Employee confirmationEmployee) {
		this.confirmationEmployee = confirmationEmployee;
	}

	public java.sql.Timestamp getCoolDownEndTime() {
		return coolDownEndTime;
	}

	public void setCoolDownEndTime(java.util.Date coolDownEndTime) {
		// Example: a Date holding 1000 ms becomes a Timestamp of 1000 ms. Passing null stores null
		// instead of throwing, because getTime is reached only for a non-null input.
		this.coolDownEndTime = coolDownEndTime == null ? null : new java.sql.Timestamp(coolDownEndTime.getTime());
	}

	public java.sql.Timestamp getCoolDownStartTime() {
		return coolDownStartTime;
	}

	public void setCoolDownStartTime(java.util.Date coolDownStartTime) {
		this.coolDownStartTime = coolDownStartTime == null ? null : new java.sql.Timestamp(coolDownStartTime.getTime());
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public java.sql.Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(java.util.Date expirationDate) {
		// Converts through getTime into a new java.sql.Date, keeping the milliseconds; null input
		// clears the field.
		this.expirationDate = expirationDate == null ? null : new java.sql.Date(expirationDate.getTime());
	}

	public double getF0Cycle() {
		return f0Cycle;
	}

	public void setF0Cycle(double f0Cycle) {
		this.f0Cycle = f0Cycle;
	}

	public java.sql.Timestamp getProgramEndTime() {
		return programEndTime;
	}

	public void setProgramEndTime(java.util.Date programEndTime) {
		this.programEndTime = programEndTime == null ? null : new java.sql.Timestamp(programEndTime.getTime());
	}

	public java.sql.Timestamp getProgramStartTime() {
		return programStartTime;
	}

	public void setProgramStartTime(java.util.Date programStartTime) {
		this.programStartTime = programStartTime == null ? null : new java.sql.Timestamp(programStartTime.getTime());
	}

	public Employee getRecallEmployee() {
		return recallEmployee;
	}

	public void setRecallEmployee(Employee recallEmployee) {
		this.recallEmployee = recallEmployee;
	}

	public ReasonCode getRecallReasonCode() {
		return recallReasonCode;
	}

	public void setRecallReasonCode(ReasonCode recallReasonCode) {
		this.recallReasonCode = recallReasonCode;
	}

	public boolean isRecallReportPrinted() {
		return recallReportPrinted;
	}

	public void setRecallReportPrinted(boolean recallReportPrinted) {
		this.recallReportPrinted = recallReportPrinted;
	}

	public java.sql.Date getRecallTimestamp() {
		return recallTimestamp;
	}

	public void setRecallTimestamp(java.util.Date recallTimestamp) {
		// Same conversion as the other date setters, so the stored value is a new object rather
		// than the argument.
		this.recallTimestamp = recallTimestamp == null ? null : new java.sql.Date(recallTimestamp.getTime());
	}

	public Employee getRejectEmployee() {
		return rejectEmployee;
	}

	public void setRejectEmployee(Employee rejectEmployee) {
		this.rejectEmployee = rejectEmployee;
	}

	public ReasonCode getRejectReasonCode() {
		return rejectReasonCode;
	}

	public void setRejectReasonCode(ReasonCode rejectReasonCode) {
		this.rejectReasonCode = rejectReasonCode;
	}

	public java.sql.Date getRejectTimestamp() {
		return rejectTimestamp;
	}

	public void setRejectTimestamp(java.util.Date rejectTimestamp) {
		this.rejectTimestamp = rejectTimestamp == null ? null : new java.sql.Date(rejectTimestamp.getTime());
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getSterilizationTimestamp() {
		return sterilizationTimestamp;
	}

	public void setSterilizationTimestamp(Date sterilizationTimestamp) {
		this.sterilizationTimestamp = sterilizationTimestamp;
	}

	public Sterilizer getSterilizer() {
		return sterilizer;
	}

	public void setSterilizer(Sterilizer sterilizer) {
		this.sterilizer = sterilizer;
	}

	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}
}
