/*
 * Extends ContractProductGroup with one product's terms in a contract: the Product, its finishing
 * method and size definition, a validity window from startDate to endDate, and flags about
 * release, use and customer coverage. It keeps both a Contract reference and a
 * DTOContractForContractProduct, set separately. Billing, additional billing and protection
 * settings live in three subclasses that each extend this class directly, so one object carries at
 * most one of those groups.
 */
package obvatia.bl.contract;

import java.sql.Date;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.contract.DTOContractForContractProduct;

public class ContractProduct extends ContractProductGroup {

	private static final long serialVersionUID = 1L;

	private boolean brandless;
	/**
	 * Kept apart from dtoContractForContractProduct; neither setter updates the other, so the two
	 * can describe different contracts if only one is changed.
	 */
	private Contract contract;
	private DTOContractForContractProduct dtoContractForContractProduct;
	private Date endDate;
	private boolean existsAvailableCustomers;
	private FinishingMethod finishingMethod;
	private boolean merchandiseBuyoutCharge;
	private boolean notDefinedForAllCustomers;
	private boolean notUsed;
	private Product product;
	private boolean released;
	private SizeDefinition sizeDefinition;
	private boolean soilCount;
	private Date startDate;

	public ContractProduct() {
	}

	/**
	 * Passes the id to ContractProductGroup; the fields declared here stay at their defaults,
	 * false for flags and null for references.
	 */
	public ContractProduct(long id) {
		super(id);
	}

	public boolean isBrandless() {
		return brandless;
	}

	public void setBrandless(boolean brandless) {
		this.brandless = brandless;
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public DTOContractForContractProduct getDtoContractForContractProduct() {
		return dtoContractForContractProduct;
	}

	public void setDtoContractForContractProduct(DTOContractForContractProduct dtoContractForContractProduct) {
		this.dtoContractForContractProduct = dtoContractForContractProduct;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.util.Date endDate) {
		// Stored as a new java.sql.Date with the same milliseconds; null clears the end date, and
		// a later change to the caller's Date is not seen here.
		this.endDate = endDate == null ? null : new Date(endDate.getTime());
	}

	public boolean isExistsAvailableCustomers() {
		return existsAvailableCustomers;
	}

	public void setExistsAvailableCustomers(boolean existsAvailableCustomers) {
		this.existsAvailableCustomers = existsAvailableCustomers;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public boolean isMerchandiseBuyoutCharge() {
		return merchandiseBuyoutCharge;
	}

	public boolean isNotDefinedForAllCustomers() {
		return notDefinedForAllCustomers;
	}

	public void setNotDefinedForAllCustomers(boolean notDefinedForAllCustomers) {
		this.notDefinedForAllCustomers = notDefinedForAllCustomers;
	}

	public boolean isNotUsed() {
		return notUsed;
	}

	public void setNotUsed(boolean notUsed) {
		this.notUsed = notUsed;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public boolean isReleased() {
		return released;
	}

	public void setReleased(boolean released) {
		this.released = released;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public boolean isSoilCount() {
		return soilCount;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
