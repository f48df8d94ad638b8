/*
 * Gathers, for one customer, the contract settings it is checked against: billing, statement,
 * charge and pricing options; references to billing comments, frequencies, payment terms, budget
 * protection and label layout; and the contract start and end dates. Two maps created with each
 * instance hold per-field results. fieldCompliancy maps a field name to whether it complies, and
 * fieldValues maps a field name to the customer's value. Callers fill both maps through the live
 * references the getters return, then read values back by name, while notCompliantAttributs
 * carries a string set by callers.
 */
package obvatia.dto.contract;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.garment.LabelLayout;

public class DTOCustomerContractCompliancy implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Flags in this block are plain booleans that read false until their setter is called, since
	 * neither constructor assigns them.
	 */
	private boolean allowAutomaticSales;
	private boolean attachInvoiceCopies;
	/**
	 * Kept as a double exactly as passed; the setter applies no scaling.
	 */
	private double autoSoilPercentage;
	private boolean billingGroup;
	private boolean budgetProtectionGroup;
	private boolean chargeLossCharge;
	private boolean chargeLossForPoolItems;
	/**
	 * Numeric settings such as this one hold an int that reads 0 until set; the meaning of each
	 * value is decided by the code that sets and reads it.
	 */
	private int chargeLossForUniquePoolDays;
	private int chargeRepairs;
	private int chargeRepairsCOG;
	private boolean chargeResidualValue;
	private CustomerBillingComment commentOnInvoice;
	private CustomerBillingComment commentOnStatement;
	private boolean customGarmentCharge;
	private boolean customerBillingInfo;
	private CustomerBudgetProtection customerBudgetProtection;
	/**
	 * Holds the list passed to its setter as the same object, so later edits to that list show
	 * here; null until set.
	 */
	private ArrayList<CustomerPrepCharge> customerPrepChargePrices;
	private int customerRelated;
	private boolean emblemTemplateGroup;
	private Date endDateCustomerContract;
	/**
	 * Created once per instance and never reassigned, so it is never null; getFieldCompliancy
	 * returns this map itself, and entries a caller puts there land in this object.
	 */
	private Map<String, Boolean> fieldCompliancy = new HashMap<>();
	/**
	 * Also created with the instance and shared through getFieldValues; a key may map to null, and
	 * getFieldValue and existsValueForAttribute treat that the same as a missing key.
	 */
	private Map<String, Object> fieldValues = new HashMap<>();
	private int financialChargeDays;
	private int garmentRentSpecification;
	/**
	 * Identifier given by the id constructor or setID; it is 0 when neither sets it.
	 */
	private long id;
	private boolean imageCareProtectionGroup;
	private boolean internetOrdering;
	private boolean invoiceCustomerBillingComment;
	/**
	 * Invoice and statement frequency share the InvoiceFrequency type but are kept in separate
	 * fields, each set by its own setter.
	 */
	private InvoiceFrequency invoiceFrequency;
	private boolean logisticsgGroup;
	private boolean merchandiseBuyoutCharge;
	private double minimumInvoiceAmount;
	private boolean miscellaneousGroup;
	private String name;
	private LabelLayout nameLabelLayout;
	private String notCompliantAttributs;
	private long number;
	private PaymentTerms paymentTerms;
	private boolean plpcBudgetProtectionField;
	private boolean plpcImageCareField;
	private int poRequired;
	private boolean pricingGroup;
	private int putFinanceChargeOn;
	/**
	 * Boxed so it can hold null, which the Integer overload of setSendStatement allows; the int
	 * overload always stores a non-null value.
	 */
	private Integer sendStatement;
	private boolean sendStatementByEmail;
	private boolean sendStatementByFax;
	private boolean soilCount;
	private boolean specialSizeCharge;
	private boolean splitInvoicesPerActivity;
	private Date startDateCustomerContract;
	private boolean statementCustomerBillingComment;
	private InvoiceFrequency statementFrequency;
	private boolean statementPerCustomer;
	private long systemUserID;
	private Timestamp timestamp;
	private boolean useProdSizeSurchargePricing;
	private int variableServices;

	/**
	 * Leaves id at 0 and all other fields at their defaults, except the two maps, which the field
	 * initializers create.
	 */
	public DTOCustomerContractCompliancy() {
	}

	/**
	 * Sets only the id; everything else starts as it does with the no-argument constructor.
	 */
	public DTOCustomerContractCompliancy(long id) {
		this.id = id;
	}

	public void setAllowAutomaticSales(boolean allowAutomaticSales) {
		this.allowAutomaticSales = allowAutomaticSales;
	}

	public void setAttachInvoiceCopies(boolean attachInvoiceCopies) {
		this.attachInvoiceCopies = attachInvoiceCopies;
	}

	public void setAutoSoilPercentage(double autoSoilPercentage) {
		this.autoSoilPercentage = autoSoilPercentage;
	}

	public void setBillingGroup(boolean billingGroup) {
		this.billingGroup = billingGroup;
	}

	public void setBudgetProtectionGroup(boolean budgetProtectionGroup) {
		this.budgetProtectionGroup = budgetProtectionGroup;
	}

	public void setChargeLossCharge(boolean chargeLossCharge) {
		this.chargeLossCharge = chargeLossCharge;
	}

	public void setChargeLossForPoolItems(boolean chargeLossForPoolItems) {
		this.chargeLossForPoolItems = chargeLossForPoolItems;
	}

	public void setChargeLossForUniquePoolDays(int chargeLossForUniquePoolDays) {
		this.chargeLossForUniquePoolDays = chargeLossForUniquePoolDays;
	}

	public void setChargeRepairs(int chargeRepairs) {
		this.chargeRepairs = chargeRepairs;
	}

	public void setChargeRepairsCOG(int chargeRepairsCOG) {
		this.chargeRepairsCOG = chargeRepairsCOG;
	}

	public void setChargeResidualValue(boolean chargeResidualValue) {
		this.chargeResidualValue = chargeResidualValue;
	}

	public void setCommentOnInvoice(CustomerBillingComment commentOnInvoice) {
		this.commentOnInvoice = commentOnInvoice;
	}

	public void setCommentOnStatement(CustomerBillingComment commentOnStatement) {
		this.commentOnStatement = commentOnStatement;
	}

	public void setCustomGarmentCharge(boolean customGarmentCharge) {
		this.customGarmentCharge = customGarmentCharge;
	}

	public void setCustomerBillingInfo(boolean customerBillingInfo) {
		this.customerBillingInfo = customerBillingInfo;
	}

	public void setCustomerBudgetProtection(CustomerBudgetProtection customerBudgetProtection) {
		this.customerBudgetProtection = customerBudgetProtection;
	}

	public void setCustomerPrepChargePrices(ArrayList<CustomerPrepCharge> customerPrepChargePrices) {
		this.customerPrepChargePrices = customerPrepChargePrices;
	}

	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}

	public void setEmblemTemplateGroup(boolean emblemTemplateGroup) {
		this.emblemTemplateGroup = emblemTemplateGroup;
	}

	public Date getEndDateCustomerContract() {
		return endDateCustomerContract;
	}

	/**
	 * Stores a new java.sql.Date with the same milliseconds as the argument, or null for null; for
	 * example, a java.util.Date at noon keeps the noon time in its millisecond value, even though
	 * java.sql.Date prints only the date.
	 */
	public void setEndDateCustomerContract(java.util.Date endDateCustomerContract) {
		this.endDateCustomerContract = endDateCustomerContract == null ? null : new Date(endDateCustomerContract.getTime());
	}

	/**
	 * Returns the live map, so callers record a field's result with put on the returned reference;
	 * nothing here copies it.
	 */
	public Map<String, Boolean> getFieldCompliancy() {
		return fieldCompliancy;
	}

	/**
	 * @return the customer's value of the contract field with the given name, from the field
	 *         values keyed by field name, or null when none is held
	 */
	public Object getFieldValue(String fieldName) {
		return fieldValues.get(fieldName);
	}

	/**
	 * Returns the same map getFieldValue reads, so values put through this reference are what
	 * later lookups by name find.
	 */
	public Map<String, Object> getFieldValues() {
		return fieldValues;
	}

	/** @return whether the customer holds a value for the contract field with the given name */
	public boolean existsValueForAttribute(String fieldName) {
		// A name mapped to null reads as no value, the same as a name never put: after put("x",
		// null), this returns false for "x".
		return fieldValues.get(fieldName) != null;
	}

	public void setFinancialChargeDays(int financialChargeDays) {
		this.financialChargeDays = financialChargeDays;
	}

	public void setGarmentRentSpecification(int garmentRentSpecification) {
		this.garmentRentSpecification = garmentRentSpecification;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public void setImageCareProtectionGroup(boolean imageCareProtectionGroup) {
		this.imageCareProtectionGroup = imageCareProtectionGroup;
	}

	public void setInternetOrdering(boolean internetOrdering) {
		this.internetOrdering = internetOrdering;
	}

	public void setInvoiceCustomerBillingComment(boolean invoiceCustomerBillingComment) {
		this.invoiceCustomerBillingComment = invoiceCustomerBillingComment;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public void setLogisticsgGroup(boolean logisticsgGroup) {
		this.logisticsgGroup = logisticsgGroup;
	}

	public void setMerchandiseBuyoutCharge(boolean merchandiseBuyoutCharge) {
		this.merchandiseBuyoutCharge = merchandiseBuyoutCharge;
	}

	public void setMinimumInvoiceAmount(double minimumInvoiceAmount) {
		this.minimumInvoiceAmount = minimumInvoiceAmount;
	}

	public void setMiscellaneousGroup(boolean miscellaneousGroup) {
		this.miscellaneousGroup = miscellaneousGroup;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameLabelLayout(LabelLayout nameLabelLayout) {
		this.nameLabelLayout = nameLabelLayout;
	}

	public String getNotCompliantAttributs() {
		return notCompliantAttributs;
	}

	/**
	 * Kept as one string exactly as the caller built it; the class does not derive it from
	 * fieldCompliancy.
	 */
	public void setNotCompliantAttributs(String notCompliantAttributs) {
		this.notCompliantAttributs = notCompliantAttributs;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public void setPlpcBudgetProtectionField(boolean plpcBudgetProtectionField) {
		this.plpcBudgetProtectionField = plpcBudgetProtectionField;
	}

	public void setPlpcImageCareField(boolean plpcImageCareField) {
		this.plpcImageCareField = plpcImageCareField;
	}

	public void setPoRequired(int poRequired) {
		this.poRequired = poRequired;
	}

	public void setPricingGroup(boolean pricingGroup) {
		this.pricingGroup = pricingGroup;
	}

	public void setPutFinanceChargeOn(int putFinanceChargeOn) {
		this.putFinanceChargeOn = putFinanceChargeOn;
	}

	/**
	 * Autoboxes the int into the Integer field; a literal null argument cannot match this overload
	 * and goes to the Integer one.
	 */
	public void setSendStatement(int sendStatement) {
		this.sendStatement = sendStatement;
	}

	/**
	 * Stores the reference as given, including null.
	 */
	public void setSendStatement(Integer sendStatement) {
		this.sendStatement = sendStatement;
	}

	public void setSendStatementByEmail(boolean sendStatementByEmail) {
		this.sendStatementByEmail = sendStatementByEmail;
	}

	public void setSendStatementByFax(boolean sendStatementByFax) {
		this.sendStatementByFax = sendStatementByFax;
	}

	public void setSoilCount(boolean soilCount) {
		this.soilCount = soilCount;
	}

	public void setSpecialSizeCharge(boolean specialSizeCharge) {
		this.specialSizeCharge = specialSizeCharge;
	}

	public void setSplitInvoicesPerActivity(boolean splitInvoicesPerActivity) {
		this.splitInvoicesPerActivity = splitInvoicesPerActivity;
	}

	public Date getStartDateCustomerContract() {
		return startDateCustomerContract;
	}

	/**
	 * Uses the same conversion as setEndDateCustomerContract: a new java.sql.Date from the
	 * argument's milliseconds, with null kept as null.
	 */
	public void setStartDateCustomerContract(java.util.Date startDateCustomerContract) {
		this.startDateCustomerContract = startDateCustomerContract == null ? null : new Date(startDateCustomerContract.getTime());
	}

	public void setStatementCustomerBillingComment(boolean statementCustomerBillingComment) {
		this.statementCustomerBillingComment = statementCustomerBillingComment;
	}

	public void setStatementFrequency(InvoiceFrequency statementFrequency) {
		this.statementFrequency = statementFrequency;
	}

	public void setStatementPerCustomer(boolean statementPerCustomer) {
		this.statementPerCustomer = statementPerCustomer;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public void setUseProdSizeSurchargePricing(boolean useProdSizeSurchargePricing) {
		this.useProdSizeSurchargePricing = useProdSizeSurchargePricing;
	}

	public void setVariableServices(int variableServices) {
		this.variableServices = variableServices;
	}
}
