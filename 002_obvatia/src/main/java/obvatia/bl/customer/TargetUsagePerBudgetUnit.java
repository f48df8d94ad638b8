/*
 * Records a target usage figure for a budget unit, optionally narrowed by department, product,
 * size definition, finishing method and web user, over a start and end date.
 * TargetUsagePerBudgetUnitDTO converts to and from this class and carries the related objects as
 * IDs.
 */
package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.BudgetUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class TargetUsagePerBudgetUnit extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BudgetUnit budgetUnit;
	private Department department;
	private Date endDate;
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * Kept as java.sql.Date while endDate stays a java.util.Date. The setter converts, so the two
	 * dates have different types.
	 */
	private java.sql.Date startDate;
	/**
	 * A boxed Double, so a missing target can be told apart from a target of zero.
	 */
	private Double targetUsage;
	private WEBUser webUser;

	public TargetUsagePerBudgetUnit() {
	}

	public BudgetUnit getBudgetUnit() {
		return budgetUnit;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		// Copies the instant into a new java.sql.Date, so later changes to the caller's Date do
		// not reach this object; null clears the field.
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public Double getTargetUsage() {
		return targetUsage;
	}

	public void setTargetUsage(Double targetUsage) {
		this.targetUsage = targetUsage;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public void setBudgetUnit(BudgetUnit budgetUnit) {
		this.budgetUnit = budgetUnit;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
