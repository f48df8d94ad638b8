/*
 * Holds one distribution point of a department. It covers number, description, cost centre, the
 * delivery point it uses, label and transport-label settings, and remarks for delivery notes,
 * packing notes and transport labels with optional end dates. The delivery and packing note
 * remarks also have dated getters that return the remark only while the given day is not past its
 * end date, comparing whole days. End date setters store java.sql.Date copies. It can check
 * whether a list already holds it with the same delivery point, and can make a
 * DistributionPointLink of itself.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.IPOActive;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.IFlexFieldsAwarePO;

public class DistributionPoint extends PersistentObject implements IPOChild, IPOActive, IFlexFieldsAwarePO {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private ArrayList<DialogFlexFields> allDialogFlexFields;
	private int combinedTransportationNr;
	private CostCenter costCenter;
	private boolean counted;
	/**
	 * Starts as a blank, not the zero character.
	 */
	private char dbFlag = ' ';
	/**
	 * End dates are java.sql.Date fields, but their setters accept any java.util.Date.
	 */
	private Date deliverRemarkEndDate;
	private DeliveryPoint deliveryPoint;
	private Department department;
	/**
	 * Both a full department and a department link are kept, each set on its own; setting one does
	 * not fill the other.
	 */
	private DepartmentLink departmentLink;
	private String description;
	/**
	 * Read through getDistribPointBgProtection but written through
	 * setDistributionPointBgProtection, so the two names do not form one bean property.
	 */
	private DistribPointBgProtection distribPointBgProtection;
	private long distributionPointNumber;
	private String driverInstruction;
	private String externalRemarkForTranspLabel;
	private String internalRemarkForTranspLabel;
	private String labelColor;
	private String legacyDistributionPointNumber;
	private int noOfTransportLabels;
	private Date packRemarkEndDate;
	private String proofOfVisitBarcode;
	private String remarkOnDeliveryNote;
	private String remarkOnPackingNote;
	private long standardDeliveryID;
	private Date transLabExternalRemarkEndDate;
	private Date transLabInternalRemarkEndDate;

	public DistributionPoint() {
	}

	public DistributionPoint(long id) {
		super(id);
	}

	/**
	 * A null Long gives the ID -1 instead of failing on unboxing.
	 */
	public DistributionPoint(Long id) {
		super(id == null ? -1 : id.longValue());
	}

	/** @param id the ID as a number; anything else gives no ID (-1) */
	public DistributionPoint(Object id) {
		// An Integer 42 gives ID 42, while a String "42" gives -1, since only Number instances are
		// read. A Long argument picks the Long constructor, not this one.
		super(id instanceof Number ? ((Number) id).longValue() : -1);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList<DialogFlexFields> getAllDialogFlexFields() {
		return allDialogFlexFields;
	}

	public void setCombinedTransportationNr(int combinedTransportationNr) {
		this.combinedTransportationNr = combinedTransportationNr;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public void setCounted(boolean counted) {
		this.counted = counted;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Date getDeliverRemarkEndDate() {
		return deliverRemarkEndDate;
	}

	public void setDeliverRemarkEndDate(java.util.Date deliverRemarkEndDate) {
		// Stores a new java.sql.Date with the same millisecond value, so later changes to the
		// caller's date object do not reach this field; null clears the end date.
		this.deliverRemarkEndDate = deliverRemarkEndDate == null ? null : new java.sql.Date(deliverRemarkEndDate.getTime());
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public DepartmentLink getDepartmentLink() {
		return departmentLink;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DistribPointBgProtection getDistribPointBgProtection() {
		return distribPointBgProtection;
	}

	public void setDistributionPointBgProtection(DistribPointBgProtection distributionPointBgProtection) {
		this.distribPointBgProtection = distributionPointBgProtection;
	}

	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(long distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}

	public String getDriverInstruction() {
		return driverInstruction;
	}

	public void setDriverInstruction(String driverInstruction) {
		this.driverInstruction = driverInstruction;
	}

	public String getExternalRemarkForTranspLabel() {
		return externalRemarkForTranspLabel;
	}

	public void setExternalRemarkForTranspLabel(String externalRemarkForTranspLabel) {
		this.externalRemarkForTranspLabel = externalRemarkForTranspLabel;
	}

	public String getInternalRemarkForTranspLabel() {
		return internalRemarkForTranspLabel;
	}

	public void setInternalRemarkForTranspLabel(String internalRemarkForTranspLabel) {
		this.internalRemarkForTranspLabel = internalRemarkForTranspLabel;
	}

	public String getLabelColor() {
		return labelColor;
	}

	public void setLabelColor(String labelColor) {
		this.labelColor = labelColor;
	}

	public String getLegacyDistributionPointNumber() {
		return legacyDistributionPointNumber;
	}

	public void setLegacyDistributionPointNumber(String legacyDistributionPointNumber) {
		this.legacyDistributionPointNumber = legacyDistributionPointNumber;
	}

	public int getNoOfTransportLabels() {
		return noOfTransportLabels;
	}

	public void setNoOfTransportLabels(int noOfTransportLabels) {
		this.noOfTransportLabels = noOfTransportLabels;
	}

	public Date getPackRemarkEndDate() {
		return packRemarkEndDate;
	}

	public void setPackRemarkEndDate(java.util.Date packRemarkEndDate) {
		// Same conversion as the delivery remark end date; a null end date lets
		// getRemarkOnPackingNote return the remark for any day.
		this.packRemarkEndDate = packRemarkEndDate == null ? null : new java.sql.Date(packRemarkEndDate.getTime());
	}

	public String getProofOfVisitBarcode() {
		return proofOfVisitBarcode;
	}

	public void setProofOfVisitBarcode(String proofOfVisitBarcode) {
		this.proofOfVisitBarcode = proofOfVisitBarcode;
	}

	public String getRemarkOnDeliveryNote() {
		return remarkOnDeliveryNote;
	}

	/**
	 * Returns the plain remark or null. For example, with an end date on day D, any time on day D
	 * still gives the remark and any time on the next day gives null. A null date also gives the
	 * remark.
	 */
	public String getRemarkOnDeliveryNote(java.util.Date date) {
		// the remark holds up to and including its end date; without an end date it always holds
		return remarkValidOn(date, deliverRemarkEndDate) ? remarkOnDeliveryNote : null;
	}

	public void setRemarkOnDeliveryNote(String remarkOnDeliveryNote) {
		this.remarkOnDeliveryNote = remarkOnDeliveryNote;
	}

	public String getRemarkOnPackingNote() {
		return remarkOnPackingNote;
	}

	public String getRemarkOnPackingNote(java.util.Date date) {
		// Works like the dated delivery note remark but checks against the packing remark end
		// date.
		return remarkValidOn(date, packRemarkEndDate) ? remarkOnPackingNote : null;
	}

	private static boolean remarkValidOn(java.util.Date date, java.util.Date endDate) {
		// Either date missing counts as valid, so callers without a reference day still get the
		// remark.
		if (endDate == null || date == null)
			return true;
		// Both sides are cut to midnight first so the time of day plays no part: a check at 18:00
		// on the end day still passes.
		return !truncate(date).after(truncate(endDate));
	}

	private static java.util.Date truncate(java.util.Date date) {
		// Uses the default time zone of the running JVM, so the day boundary follows that zone.
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
		cal.set(java.util.Calendar.MINUTE, 0);
		cal.set(java.util.Calendar.SECOND, 0);
		cal.set(java.util.Calendar.MILLISECOND, 0);
		// Returns a new Date; the argument itself is left unchanged.
		return cal.getTime();
	}

	public void setRemarkOnPackingNote(String remarkOnPackingNote) {
		this.remarkOnPackingNote = remarkOnPackingNote;
	}

	public long getStandardDeliveryID() {
		return standardDeliveryID;
	}

	public void setStandardDeliveryID(long standardDeliveryID) {
		this.standardDeliveryID = standardDeliveryID;
	}

	public Date getTransLabExternalRemarkEndDate() {
		return transLabExternalRemarkEndDate;
	}

	public void setTransLabExternalRemarkEndDate(java.util.Date transLabExternalRemarkEndDate) {
		// Converted to java.sql.Date like the other end dates.
		this.transLabExternalRemarkEndDate = transLabExternalRemarkEndDate == null ? null : new java.sql.Date(transLabExternalRemarkEndDate.getTime());
	}

	public Date getTransLabInternalRemarkEndDate() {
		return transLabInternalRemarkEndDate;
	}

	public void setTransLabInternalRemarkEndDate(java.util.Date transLabInternalRemarkEndDate) {
		this.transLabInternalRemarkEndDate = transLabInternalRemarkEndDate == null ? null : new java.sql.Date(transLabInternalRemarkEndDate.getTime());
	}

	public boolean compareDistributionPointAndDeliveryPoint(ArrayList<DistributionPoint> distributionPoints) {
		// true when the list already holds this distribution point with the same delivery point
		if (distributionPoints == null)
			return false;
		for (DistributionPoint dp : distributionPoints) {
			// A match needs the same ID and the same delivery point. The same point with another
			// delivery point, or with one side's delivery point null and the other's set, does not
			// count.
			if (dp.getID() == getID() && sameDeliveryPoint(dp.getDeliveryPoint(), deliveryPoint))
				return true;
		}
		return false;
	}

	private static boolean sameDeliveryPoint(DeliveryPoint a, DeliveryPoint b) {
		// Two nulls count as the same and one null against a set point does not; otherwise only
		// the IDs are compared.
		if (a == null || b == null)
			return a == b;
		return a.getID() == b.getID();
	}

	public DistributionPointLink makeDistributionPointLink() {
		// Builds a new link from this point on every call.
		return new DistributionPointLink(this);
	}

	public void setAllDialogFlexFields(ArrayList<DialogFlexFields> allDialogFlexFields) {
		this.allDialogFlexFields = allDialogFlexFields;
	}
}
