/*
 * Converts target usage records between the entity, which holds related objects, and a flat form
 * that holds only their IDs plus the dates and target value. toTargetUsagePerBudgetUnit builds the
 * entity, turning each positive ID into a new object made from that ID and every other ID into
 * null. toTargetUsagePerBudgetUnitDTO goes the other way through idOf.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.BudgetUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * A target usage per budget unit as the web portal exchanges it: the related objects by their IDs
 * (-1 for none).
 */
public class TargetUsagePerBudgetUnitDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Has no -1 default, unlike the related IDs, so a fresh DTO carries ID 0.
	 */
	private long id;
	private long departmentID = -1;
	private long budgetUnitID = -1;
	private long productID = -1;
	private long sizeDefinitionID = -1;
	private long finishingMethodID = -1;
	private long webUserID = -1;
	/**
	 * Both dates are java.sql.Date. The entity's end date is a java.util.Date and is converted on
	 * the way out.
	 */
	private Date startDate;
	private Date endDate;
	private Double targetUsage;

	public TargetUsagePerBudgetUnitDTO() {
	}

	/**
	 * Throws NullPointerException when dto is null. The test is greater than zero, so both -1 and
	 * 0 give null: a department ID of 0 produces no Department, and converting back then yields
	 * -1, not 0.
	 */
	public static TargetUsagePerBudgetUnit toTargetUsagePerBudgetUnit(TargetUsagePerBudgetUnitDTO dto) {
		TargetUsagePerBudgetUnit tubu = new TargetUsagePerBudgetUnit();
		tubu.setID(dto.getID());
		tubu.setDepartment(dto.getDepartmentID() > 0 ? new Department(dto.getDepartmentID()) : null);
		tubu.setBudgetUnit(dto.getBudgetUnitID() > 0 ? new BudgetUnit(dto.getBudgetUnitID()) : null);
		tubu.setProduct(dto.getProductID() > 0 ? new Product(dto.getProductID()) : null);
		tubu.setSizeDefinition(dto.getSizeDefinitionID() > 0 ? new SizeDefinition(dto.getSizeDefinitionID()) : null);
		tubu.setFinishingMethod(dto.getFinishingMethodID() > 0 ? new FinishingMethod(dto.getFinishingMethodID()) : null);
		tubu.setWebUser(dto.getWebUserID() > 0 ? new WEBUser(dto.getWebUserID()) : null);
		// The entity setter copies this date into a new java.sql.Date.
		tubu.setStartDate(dto.getStartDate());
		tubu.setEndDate(dto.getEndDate());
		tubu.setTargetUsage(dto.getTargetUsage());
		return tubu;
	}

	public static TargetUsagePerBudgetUnitDTO toTargetUsagePerBudgetUnitDTO(TargetUsagePerBudgetUnit tubu) {
		TargetUsagePerBudgetUnitDTO dto = new TargetUsagePerBudgetUnitDTO();
		dto.setID(tubu.getID());
		dto.setDepartmentID(idOf(tubu.getDepartment()));
		dto.setBudgetUnitID(idOf(tubu.getBudgetUnit()));
		dto.setProductID(idOf(tubu.getProduct()));
		dto.setSizeDefinitionID(idOf(tubu.getSizeDefinition()));
		dto.setFinishingMethodID(idOf(tubu.getFinishingMethod()));
		dto.setWebUserID(idOf(tubu.getWebUser()));
		// The entity's start date is already a java.sql.Date and is passed on as is, so the DTO
		// and the entity share that object.
		dto.setStartDate(tubu.getStartDate());
		// Built as a new java.sql.Date from the same milliseconds, because the entity keeps a
		// java.util.Date.
		dto.setEndDate(tubu.getEndDate() == null ? null : new Date(tubu.getEndDate().getTime()));
		dto.setTargetUsage(tubu.getTargetUsage());
		return dto;
	}

	private static long idOf(PersistentObject po) {
		// Maps a missing object to -1, the same value the ID fields start with.
		return po == null ? -1 : po.getID();
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public long getBudgetUnitID() {
		return budgetUnitID;
	}

	public void setBudgetUnitID(long budgetUnitID) {
		this.budgetUnitID = budgetUnitID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public long getWebUserID() {
		return webUserID;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Double getTargetUsage() {
		return targetUsage;
	}

	public void setTargetUsage(Double targetUsage) {
		this.targetUsage = targetUsage;
	}
}
