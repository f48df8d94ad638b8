/*
 * Holds one invoice header as a persistent business object: the parties (customer, bill-to,
 * pay-by, debtor), the addresses, the invoice period, payment terms, amounts, delivery route,
 * status, its invoice lines and several DTO views of linked objects. Most members are plain fields
 * with a getter, a setter or both, and the date setters copy a java.util.Date into a new
 * java.sql.Date. Two members carry logic. filterAllowableFor prunes a list of headers to those
 * whose status code matches a step from the nested enum. roundEUAmounts rounds the amount to pay
 * and records the difference in roundingAmount.
 */
package obvatia.bl.billing;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.billing.DTOInvoiceHeader;
import obvatia.dto.billing.DTORouteStop;
import obvatia.dto.customer.DTOCustomer;

/**
 * Object and list getters return the held reference itself, not a copy. A change a caller makes to
 * a returned list or Address therefore shows up in this header.
 */
public class InvoiceHeader extends PersistentObject implements IPOChild {

	/** the steps that take only some invoices; each names the invoice status (type IN) it takes */
	public enum ALLOWABLE_FOR {
		/** the revenue run goes on (export, ledger, statistics) with the finalized invoices only: status IN/2 */
		finalizeRevenueInvoices("2");

		/**
		 * filterAllowableFor compares this with Status.getCode() using equals, so it must match
		 * the code text exactly, case included. A new constant needs its own code string.
		 */
		private final String statusCode;

		/**
		 * Runs once per constant when the enum is initialized, fixing each constant's code for the
		 * life of the program.
		 */
		ALLOWABLE_FOR(String statusCode) {
			this.statusCode = statusCode;
		}
	}

	/**
	 * Removes from the list (which may be null) each invoice that the step does not take: the
	 * invoices whose status (of status type IN) has another code than the step's.
	 */
	public static void filterAllowableFor(ArrayList invoiceHeaders, ALLOWABLE_FOR step) {
		// A null list returns at once with nothing changed and no exception.
		if (invoiceHeaders == null)
			return;
		// removeIf edits the caller's list in place and keeps the order of what stays. An element
		// goes if it is not an InvoiceHeader (null elements too, since instanceof is false for
		// null), if its status is null, or if its code differs; a null code differs, because
		// equals is called on the step's code. With finalizeRevenueInvoices, headers with codes 2,
		// 1 and no status leave only the one with code 2. The step is dereferenced only for
		// elements that reach the last test, so a null step throws NullPointerException only then.
		invoiceHeaders.removeIf(o -> !(o instanceof InvoiceHeader) || ((InvoiceHeader) o).getStatus() == null
				|| !step.statusCode.equals(((InvoiceHeader) o).getStatus().getCode()));
	}

	/**
	 * Fixed at 1, so Java serialization treats streams written by any build of this class as
	 * compatible while the value stays unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String acceptGiroReference;
	private String activityReference;
	private Address address;
	private boolean addtoConsolidatedInv;
	private ReasonCode adjustmentReason;
	/**
	 * Raw list: element types are not checked here, so readers must cast each element themselves.
	 */
	private ArrayList allAppendixes;
	/**
	 * Has a getter but no setter in this class, so outside code can only read it; it starts null.
	 */
	private ArrayList<CostCenterHistInvData> allCostCenterHistInvData;
	private boolean alreadyPaid;
	/**
	 * Getter only, like several fields below; on a new object it is false.
	 */
	private boolean anyMissingPrice;
	private Customer billToCustomer;
	private double cashCollected;
	private String chainCode;
	private String checkNumber;
	private Cluster cluster;
	private ContactPerson contactPerson;
	private int containResidentialService;
	private Object contractCode;
	private Object contractEndDate;
	private Object contractStartDate;
	private boolean convertedFromLegacy;
	private CostCenter costCenter;
	private long creationSystemUserID;
	private Timestamp creationTimestamp;
	private double creditLimitAmount;
	private double creditLimitPerc;
	private int credited;
	/**
	 * Points at another header of this same class. The int credited field is set on its own and is
	 * not kept in step with this reference here.
	 */
	private InvoiceHeader creditedInvoiceHeader;
	private Currency currency;
	private Customer customer;
	private ArrayList customerActivitiesInvoiced;
	/**
	 * The dto fields up to dtoRouteStop have getters only and start null; dtoCluster, dtoDebtor
	 * and dtoRouteControl are typed as the business classes Cluster, Debtor and RouteControl, not
	 * as DTO types.
	 */
	private DTOCodeDesc dtoAdjustmentReason;
	private Cluster dtoCluster;
	private DTOInvoiceHeader dtoCreditedInvoiceHeader;
	private DTOCustomer dtoCustomer;
	private Debtor dtoDebtor;
	private DTOCodeDesc dtoInvBU;
	private RouteControl dtoRouteControl;
	private DTORouteStop dtoRouteStop;
	/**
	 * Starts as a blank character rather than the char default of zero, so a new object compares
	 * equal to a blank.
	 */
	private char dbFlag = ' ';
	private Debtor debtor;
	private Address deliveryAddress;
	private int discountdays2;
	private int documentType;
	private double dummyDouble;
	private String dummyPurchaseOrder;
	private ContactPerson ediContactPerson;
	private int ediMethod;
	private String emaiAddress;
	private int emailStatus;
	private java.sql.Date endDate;
	/**
	 * The start and end week, month and year fields are stored apart from startDate and endDate;
	 * no setter derives one from the other, so callers must keep them in step.
	 */
	private int endMonth;
	private int endWeek;
	private int endYear;
	private boolean exported;
	private java.sql.Date externalPrintDate;
	private String extraName1;
	private String extraName2;
	private int faxStatus;
	private long finalizationSystemUserID;
	private Object finalizationTimestamp;
	private String formLayoutCode;
	private long houseNumber;
	private String houseNumberExt;
	private String internalRemark;
	private BusinessUnit invoiceBusinessUnit;
	private String invoiceComments;
	/**
	 * Boxed, so it can be null when no count is set; unboxing a null into an int throws
	 * NullPointerException.
	 */
	private Integer invoiceCopies;
	private java.sql.Date invoiceDate;
	private InvoiceFrequency invoiceFrequency;
	private InvoiceHeaderClient invoiceHeaderClient;
	private InvoiceHeaderUS invoiceHeaderUS;
	private InvoiceJobSchedule invoiceJobSchedule;
	/**
	 * Starts as an empty list, so getInvoiceLines returns a list on a new object; setInvoiceLines
	 * can still replace it with null.
	 */
	private ArrayList<InvoiceLine> invoiceLines = new ArrayList<>();
	/**
	 * Kept apart from the PersistentObject id; nothing in this class ties the two numbers
	 * together.
	 */
	private long invoiceNumber;
	private int invoiceType;
	private InvoiceLineExcessAmount invoicelineExcess;
	private Object masterAccountNumber;
	private String masterAccountSearchName;
	private int netPaymentDays;
	/**
	 * The next-period dates and week numbers are separate fields set one by one; none is computed
	 * from another here.
	 */
	private java.sql.Date nextPeriodEndDate;
	private int nextPeriodEndWeek;
	private int nextPeriodNoWeeks;
	private java.sql.Date nextPeriodStartDate;
	private int nextPeriodStartWeek;
	private int noWeeksCovered;
	private boolean notLastFinalInvoice;
	private int originalCollectionType;
	private java.sql.Date originalInvoiceDate;
	/**
	 * Boxed, unlike the other amounts, so null is distinct from 0.0; callers that unbox it must
	 * check for null first.
	 */
	private Double paidAmount;
	/**
	 * A bare id rather than an object reference; it is 0 on a new object.
	 */
	private long parentInvoiceHeaderID;
	private Customer payByCustomer;
	/**
	 * The amount roundEUAmounts rounds in place. As a double it holds values such as 0.05 only
	 * approximately in binary.
	 */
	private double payThisAmount;
	private double paymentDiscount;
	private double paymentDiscount2;
	private int paymentDiscountDays;
	private String paymentTermsDescription;
	private java.sql.Date paymentTermsDueDate;
	/**
	 * A byte, so only -128 to 127 fit; a caller narrowing an int must keep the value in that range
	 * or it wraps.
	 */
	private byte paymentTermsType;
	private int paymentType;
	private double preBilledAmount;
	private java.sql.Date printDate;
	private Language printingLanguage;
	private String purchaseOrder;
	private int realCollectionType;
	/**
	 * Set either by roundEUAmounts, as the rounded amount minus the amount before rounding, or
	 * directly through setRoundingAmount.
	 */
	private double roundingAmount;
	private RouteControl routeControl;
	private RouteStop routeStop;
	private int sendInvoiceBy;
	private int settlementRejectReason;
	private boolean shouldGetInAdvanceLines;
	private int showOnWeb;
	private long showOnWebSystemUserId;
	private java.sql.Date showOnWebTimestamp;
	private boolean special;
	private int splitLevel;
	private String splitUpCode;
	private String splitUpDesc;
	private java.sql.Date startDate;
	private int startMonth;
	private int startWeek;
	private int startYear;
	private boolean statementGenerated;
	/**
	 * filterAllowableFor reads this through getCode; a null status drops the header from any
	 * filtered list.
	 */
	private Status status;
	private Stop stop;
	private double sumAmountsOrAdjustedAmounts;
	private Object sumInvoiceLineAmountWithoutPO;
	private double sumInvoiceLineAmounts;
	private Status taxExportStatus;
	private boolean taxable;
	private double totalAmountExclVAT;
	private double totalMinusAdjustment;
	private double totalPlusAdjustment;
	private double underUseAmount;
	private String zipCode;
	private String reference;

	/**
	 * All fields keep Java defaults except dbFlag, which is a blank, and invoiceLines, which is an
	 * empty list.
	 */
	public InvoiceHeader() {
	}

	/**
	 * Hands the id to PersistentObject; the field defaults are the same as for the no-argument
	 * constructor.
	 */
	public InvoiceHeader(long id) {
		super(id);
	}

	public InvoiceHeader(long id, boolean flag) {
		super(id);
	}

	public String getAcceptGiroReference() {
		return acceptGiroReference;
	}

	public void setAcceptGiroReference(String acceptGiroReference) {
		this.acceptGiroReference = acceptGiroReference;
	}

	public void setActivityReference(String activityReference) {
		this.activityReference = activityReference;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public boolean isAddtoConsolidatedInv() {
		return addtoConsolidatedInv;
	}

	public void setAddtoConsolidatedInv(boolean addtoConsolidatedInv) {
		this.addtoConsolidatedInv = addtoConsolidatedInv;
	}

	public ReasonCode getAdjustmentReason() {
		return adjustmentReason;
	}

	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	public ArrayList getAllAppendixes() {
		return allAppendixes;
	}

	public void setAllAppendixes(ArrayList allAppendixes) {
		this.allAppendixes = allAppendixes;
	}

	public ArrayList<CostCenterHistInvData> getAllCostCenterHistInvData() {
		return allCostCenterHistInvData;
	}

	public boolean isAlreadyPaid() {
		return alreadyPaid;
	}

	public void setAlreadyPaid(boolean alreadyPaid) {
		this.alreadyPaid = alreadyPaid;
	}

	public boolean isAnyMissingPrice() {
		return anyMissingPrice;
	}

	public Customer getBillToCustomer() {
		return billToCustomer;
	}

	public void setBillToCustomer(Customer billToCustomer) {
		this.billToCustomer = billToCustomer;
	}

	public double getCashCollected() {
		return cashCollected;
	}

	public void setCashCollected(double cashCollected) {
		this.cashCollected = cashCollected;
	}

	public String getChainCode() {
		return chainCode;
	}

	public String getCheckNumber() {
		return checkNumber;
	}

	public Cluster getCluster() {
		return cluster;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public int getContainResidentialService() {
		return containResidentialService;
	}

	public void setContainResidentialService(int containResidentialService) {
		this.containResidentialService = containResidentialService;
	}

	public void setContractCode(Object contractCode) {
		this.contractCode = contractCode;
	}

	public void setContractEndDate(Object contractEndDate) {
		this.contractEndDate = contractEndDate;
	}

	public void setContractStartDate(Object contractStartDate) {
		this.contractStartDate = contractStartDate;
	}

	public boolean isConvertedFromLegacy() {
		return convertedFromLegacy;
	}

	public void setConvertedFromLegacy(boolean convertedFromLegacy) {
		this.convertedFromLegacy = convertedFromLegacy;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public long getCreationSystemUserID() {
		return creationSystemUserID;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public double getCreditLimitAmount() {
		return creditLimitAmount;
	}

	public void setCreditLimitAmount(double creditLimitAmount) {
		this.creditLimitAmount = creditLimitAmount;
	}

	public double getCreditLimitPerc() {
		return creditLimitPerc;
	}

	public void setCreditLimitPerc(double creditLimitPerc) {
		this.creditLimitPerc = creditLimitPerc;
	}

	public int getCredited() {
		return credited;
	}

	public void setCredited(int credited) {
		this.credited = credited;
	}

	public InvoiceHeader getCreditedInvoiceHeader() {
		return creditedInvoiceHeader;
	}

	public void setCreditedInvoiceHeader(InvoiceHeader creditedInvoiceHeader) {
		this.creditedInvoiceHeader = creditedInvoiceHeader;
	}

	public InvoiceHeader getCreditedInvoiceHeader(boolean flag) {
		// the reference as it is held; the persistence delegate fills it when the object is loaded
		return creditedInvoiceHeader;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ArrayList getCustomerActivitiesInvoiced() {
		return customerActivitiesInvoiced;
	}

	public void setCustomerActivitiesInvoiced(ArrayList customerActivitiesInvoiced) {
		this.customerActivitiesInvoiced = customerActivitiesInvoiced;
	}

	public DTOCodeDesc getDTOAdjustmentReason() {
		return dtoAdjustmentReason;
	}

	public Cluster getDTOCluster() {
		return dtoCluster;
	}

	public DTOInvoiceHeader getDTOCreditedInvoiceHeader() {
		return dtoCreditedInvoiceHeader;
	}

	public DTOCustomer getDTOCustomer() {
		return dtoCustomer;
	}

	public Debtor getDTODebtor() {
		return dtoDebtor;
	}

	public DTOCodeDesc getDTOInvBU() {
		return dtoInvBU;
	}

	public RouteControl getDTORouteControl() {
		return dtoRouteControl;
	}

	public DTORouteStop getDTORouteStop() {
		return dtoRouteStop;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Debtor getDebtor() {
		return debtor;
	}

	public void setDebtor(Debtor debtor) {
		this.debtor = debtor;
	}

	public Address getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(Address deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public void setDiscountdays2(int discountdays2) {
		this.discountdays2 = discountdays2;
	}

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}

	public double getDummyDouble() {
		return dummyDouble;
	}

	public void setDummyDouble(double dummyDouble) {
		this.dummyDouble = dummyDouble;
	}

	public String getDummyPurchaseOrder() {
		return dummyPurchaseOrder;
	}

	public ContactPerson getEDIContactPerson() {
		return ediContactPerson;
	}

	public int getEDIMethod() {
		return ediMethod;
	}

	public String getEmaiAddress() {
		return emaiAddress;
	}

	public void setEmaiAddress(String emaiAddress) {
		this.emaiAddress = emaiAddress;
	}

	public int getEmailStatus() {
		return emailStatus;
	}

	public void setEmailStatus(int emailStatus) {
		this.emailStatus = emailStatus;
	}

	/**
	 * Returns the held java.sql.Date, which is mutable, so setTime on the result changes this
	 * header's end date.
	 */
	public java.sql.Date getEndDate() {
		return endDate;
	}

	/**
	 * Stores a new java.sql.Date built from the same millisecond value, time of day included, so
	 * later changes to the caller's Date do not reach this field; null clears it. The other
	 * setters that take a Date follow the same pattern.
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate == null ? null : new java.sql.Date(endDate.getTime());
	}

	public int getEndMonth() {
		return endMonth;
	}

	public void setEndMonth(int endMonth) {
		this.endMonth = endMonth;
	}

	public int getEndWeek() {
		return endWeek;
	}

	public void setEndWeek(int endWeek) {
		this.endWeek = endWeek;
	}

	public int getEndYear() {
		return endYear;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	public boolean isExported() {
		return exported;
	}

	public void setExported(boolean exported) {
		this.exported = exported;
	}

	public void setExternalPrintDate(Date externalPrintDate) {
		this.externalPrintDate = externalPrintDate == null ? null : new java.sql.Date(externalPrintDate.getTime());
	}

	public void setExtraName1(String extraName1) {
		this.extraName1 = extraName1;
	}

	public void setExtraName2(String extraName2) {
		this.extraName2 = extraName2;
	}

	public int getFaxStatus() {
		return faxStatus;
	}

	public void setFaxStatus(int faxStatus) {
		this.faxStatus = faxStatus;
	}

	public long getFinalizationSystemUserID() {
		return finalizationSystemUserID;
	}

	public Object getFinalizationTimestamp() {
		return finalizationTimestamp;
	}

	public String getFormLayoutCode() {
		return formLayoutCode;
	}

	public void setFormLayoutCode(String formLayoutCode) {
		this.formLayoutCode = formLayoutCode;
	}

	public long getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(long houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getHouseNumberExt() {
		return houseNumberExt;
	}

	public void setHouseNumberExt(String houseNumberExt) {
		this.houseNumberExt = houseNumberExt;
	}

	public String getInternalRemark() {
		return internalRemark;
	}

	public void setInternalRemark(String internalRemark) {
		this.internalRemark = internalRemark;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public String getInvoiceComments() {
		return invoiceComments;
	}

	public void setInvoiceComments(String invoiceComments) {
		this.invoiceComments = invoiceComments;
	}

	public Integer getInvoiceCopies() {
		return invoiceCopies;
	}

	public void setInvoiceCopies(Integer invoiceCopies) {
		this.invoiceCopies = invoiceCopies;
	}

	public java.sql.Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate == null ? null : new java.sql.Date(invoiceDate.getTime());
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public InvoiceHeaderClient getInvoiceHeaderClient() {
		return invoiceHeaderClient;
	}

	public void setInvoiceHeaderClient(InvoiceHeaderClient invoiceHeaderClient) {
		this.invoiceHeaderClient = invoiceHeaderClient;
	}

	public InvoiceHeaderUS getInvoiceHeaderUS() {
		return invoiceHeaderUS;
	}

	public void setInvoiceHeaderUS(InvoiceHeaderUS invoiceHeaderUS) {
		this.invoiceHeaderUS = invoiceHeaderUS;
	}

	public InvoiceJobSchedule getInvoiceJobSchedule() {
		return invoiceJobSchedule;
	}

	/**
	 * Returns the live list, so adding or removing through it changes this header's lines
	 * directly.
	 */
	public ArrayList<InvoiceLine> getInvoiceLines() {
		return invoiceLines;
	}

	/**
	 * The raw list is assigned to ArrayList<InvoiceLine> unchecked. Elements of another type are
	 * stored without error and fail with ClassCastException only when read as InvoiceLine. The
	 * list is kept, not copied, so the caller still shares it.
	 */
	public void setInvoiceLines(ArrayList invoiceLines) {
		this.invoiceLines = invoiceLines;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	public InvoiceLineExcessAmount getInvoicelineExcess() {
		return invoicelineExcess;
	}

	public void setInvoicelineExcess(InvoiceLineExcessAmount invoicelineExcess) {
		this.invoicelineExcess = invoicelineExcess;
	}

	public Object getMasterAccountNumber() {
		return masterAccountNumber;
	}

	public String getMasterAccountSearchName() {
		return masterAccountSearchName;
	}

	public int getNetPaymentDays() {
		return netPaymentDays;
	}

	public void setNetPaymentDays(int netPaymentDays) {
		this.netPaymentDays = netPaymentDays;
	}

	public java.sql.Date getNextPeriodEndDate() {
		return nextPeriodEndDate;
	}

	public void setNextPeriodEndDate(Date nextPeriodEndDate) {
		this.nextPeriodEndDate = nextPeriodEndDate == null ? null : new java.sql.Date(nextPeriodEndDate.getTime());
	}

	public int getNextPeriodEndWeek() {
		return nextPeriodEndWeek;
	}

	public void setNextPeriodEndWeek(int nextPeriodEndWeek) {
		this.nextPeriodEndWeek = nextPeriodEndWeek;
	}

	public int getNextPeriodNoWeeks() {
		return nextPeriodNoWeeks;
	}

	public void setNextPeriodNoWeeks(int nextPeriodNoWeeks) {
		this.nextPeriodNoWeeks = nextPeriodNoWeeks;
	}

	public java.sql.Date getNextPeriodStartDate() {
		return nextPeriodStartDate;
	}

	public void setNextPeriodStartDate(Date nextPeriodStartDate) {
		this.nextPeriodStartDate = nextPeriodStartDate == null ? null : new java.sql.Date(nextPeriodStartDate.getTime());
	}

	public int getNextPeriodStartWeek() {
		return nextPeriodStartWeek;
	}

	public void setNextPeriodStartWeek(int nextPeriodStartWeek) {
		this.nextPeriodStartWeek = nextPeriodStartWeek;
	}

	public int getNoWeeksCovered() {
		return noWeeksCovered;
	}

	public boolean isNotLastFinalInvoice() {
		return notLastFinalInvoice;
	}

	public void setNotLastFinalInvoice(boolean notLastFinalInvoice) {
		this.notLastFinalInvoice = notLastFinalInvoice;
	}

	public int getOriginalCollectionType() {
		return originalCollectionType;
	}

	public void setOriginalCollectionType(int originalCollectionType) {
		this.originalCollectionType = originalCollectionType;
	}

	public java.sql.Date getOriginalInvoiceDate() {
		return originalInvoiceDate;
	}

	/**
	 * May return null; see the field.
	 */
	public Double getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(Double paidAmount) {
		this.paidAmount = paidAmount;
	}

	public long getParentInvoiceHeaderID() {
		return parentInvoiceHeaderID;
	}

	public void setParentInvoiceHeaderID(long parentInvoiceHeaderID) {
		this.parentInvoiceHeaderID = parentInvoiceHeaderID;
	}

	public Customer getPayByCustomer() {
		return payByCustomer;
	}

	public void setPayByCustomer(Customer payByCustomer) {
		this.payByCustomer = payByCustomer;
	}

	public double getPayThisAmount() {
		return payThisAmount;
	}

	public void setPayThisAmount(double payThisAmount) {
		this.payThisAmount = payThisAmount;
	}

	public double getPaymentDiscount() {
		return paymentDiscount;
	}

	public void setPaymentDiscount(double paymentDiscount) {
		this.paymentDiscount = paymentDiscount;
	}

	public void setPaymentDiscount2(double paymentDiscount2) {
		this.paymentDiscount2 = paymentDiscount2;
	}

	public int getPaymentDiscountDays() {
		return paymentDiscountDays;
	}

	public void setPaymentDiscountDays(int paymentDiscountDays) {
		this.paymentDiscountDays = paymentDiscountDays;
	}

	public String getPaymentTermsDescription() {
		return paymentTermsDescription;
	}

	public void setPaymentTermsDescription(String paymentTermsDescription) {
		this.paymentTermsDescription = paymentTermsDescription;
	}

	public java.sql.Date getPaymentTermsDueDate() {
		return paymentTermsDueDate;
	}

	public void setPaymentTermsDueDate(Date paymentTermsDueDate) {
		this.paymentTermsDueDate = paymentTermsDueDate == null ? null : new java.sql.Date(paymentTermsDueDate.getTime());
	}

	public void setPaymentTermsType(byte paymentTermsType) {
		this.paymentTermsType = paymentTermsType;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public double getPreBilledAmount() {
		return preBilledAmount;
	}

	public void setPreBilledAmount(double preBilledAmount) {
		this.preBilledAmount = preBilledAmount;
	}

	public java.sql.Date getPrintDate() {
		return printDate;
	}

	public void setPrintDate(Date printDate) {
		this.printDate = printDate == null ? null : new java.sql.Date(printDate.getTime());
	}

	public void setPrintingLanguage(Language printingLanguage) {
		this.printingLanguage = printingLanguage;
	}

	public String getPurchaseOrder() {
		return purchaseOrder;
	}

	public void setPurchaseOrder(String purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}

	public int getRealCollectionType() {
		return realCollectionType;
	}

	public void setRealCollectionType(int realCollectionType) {
		this.realCollectionType = realCollectionType;
	}

	public double getRoundingAmount() {
		return roundingAmount;
	}

	public void setRoundingAmount(double roundingAmount) {
		this.roundingAmount = roundingAmount;
	}

	/**
	 * Rounds the amount to pay by the currency's rounding method (1 to 5 cents, 2 to whole units,
	 * 3 to the nearest multiple of 5); the difference is kept as the rounding amount.
	 */
	public void roundEUAmounts(int roundingMethod) {
		// Maps the method to a step: 1 gives 0.05, 2 gives 1 and 3 gives 5, while any other value
		// gives 0.
		double step = roundingMethod == 1 ? 0.05 : roundingMethod == 2 ? 1 : roundingMethod == 3 ? 5 : 0;
		// An unknown method leaves payThisAmount and roundingAmount unchanged, and the early
		// return keeps the division below from running with a zero step.
		if (step == 0) {
			return;
		}
		// Divides by the step, rounds to a whole count with Math.round, multiplies back, then
		// passes the result to ABSUtil.round with 2. Method 1 with 12.37: 12.37 / 0.05 is 247.4,
		// Math.round gives 247, and 247 * 0.05 is 12.35. Method 3 with 23: 4.6 rounds to 5, giving
		// 25. Math.round takes halves upward, so for a negative amount a half count moves toward
		// zero.
		double rounded = obvatia.util.ABSUtil.round(Math.round(payThisAmount / step) * step, 2);
		// Worked out before payThisAmount is overwritten; in the other order the difference would
		// always be zero. For 12.37 with method 1 it is 12.35 - 12.37, about -0.02, and for 23
		// with method 3 it is +2. Each call overwrites it, so a second call does not keep the
		// first call's difference.
		roundingAmount = obvatia.util.ABSUtil.round(rounded - payThisAmount, 2);
		// From here on the amount to pay is the rounded value, and another call rounds that value
		// again.
		payThisAmount = rounded;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public RouteControl getRouteControl(boolean flag) {
		// the reference as it is held; the persistence delegate fills it when the object is loaded
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public RouteStop getRouteStop(boolean flag) {
		// the reference as it is held; the persistence delegate fills it when the object is loaded
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public void setSendInvoiceBy(int sendInvoiceBy) {
		this.sendInvoiceBy = sendInvoiceBy;
	}

	public int getSettlementRejectReason() {
		return settlementRejectReason;
	}

	public void setSettlementRejectReason(int settlementRejectReason) {
		this.settlementRejectReason = settlementRejectReason;
	}

	public void setShouldGetInAdvanceLines(boolean shouldGetInAdvanceLines) {
		this.shouldGetInAdvanceLines = shouldGetInAdvanceLines;
	}

	public int getShowOnWeb() {
		return showOnWeb;
	}

	public void setShowOnWeb(int showOnWeb) {
		this.showOnWeb = showOnWeb;
	}

	public long getShowOnWebSystemUserId() {
		return showOnWebSystemUserId;
	}

	public void setShowOnWebSystemUserId(long showOnWebSystemUserId) {
		this.showOnWebSystemUserId = showOnWebSystemUserId;
	}

	public java.sql.Date getShowOnWebTimestamp() {
		return showOnWebTimestamp;
	}

	public void setShowOnWebTimestamp(Date showOnWebTimestamp) {
		this.showOnWebTimestamp = showOnWebTimestamp == null ? null : new java.sql.Date(showOnWebTimestamp.getTime());
	}

	public boolean isSpecial() {
		return special;
	}

	public void setSpecial(boolean special) {
		this.special = special;
	}

	public int getSplitLevel() {
		return splitLevel;
	}

	public void setSplitLevel(int splitLevel) {
		this.splitLevel = splitLevel;
	}

	public String getSplitUpCode() {
		return splitUpCode;
	}

	public void setSplitUpCode(String splitUpCode) {
		this.splitUpCode = splitUpCode;
	}

	public String getSplitUpDesc() {
		return splitUpDesc;
	}

	public void setSplitUpDesc(String splitUpDesc) {
		this.splitUpDesc = splitUpDesc;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public int getStartMonth() {
		return startMonth;
	}

	public void setStartMonth(int startMonth) {
		this.startMonth = startMonth;
	}

	public int getStartWeek() {
		return startWeek;
	}

	public void setStartWeek(int startWeek) {
		this.startWeek = startWeek;
	}

	public int getStartYear() {
		return startYear;
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}

	public boolean isStatementGenerated() {
		return statementGenerated;
	}

	public void setStatementGenerated(boolean statementGenerated) {
		this.statementGenerated = statementGenerated;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	/**
	 * Getter only; it is not computed from invoiceLines in this class.
	 */
	public double getSumAmountsOrAdjustedAmounts() {
		return sumAmountsOrAdjustedAmounts;
	}

	public Object getSumInvoiceLineAmountWithoutPO() {
		return sumInvoiceLineAmountWithoutPO;
	}

	/**
	 * A stored value only: it is not summed from invoiceLines here, so it can differ from the
	 * lines until a caller sets it again.
	 */
	public double getSumInvoiceLineAmounts() {
		return sumInvoiceLineAmounts;
	}

	public void setSumInvoiceLineAmounts(double sumInvoiceLineAmounts) {
		this.sumInvoiceLineAmounts = sumInvoiceLineAmounts;
	}

	public Status getTaxExportStatus() {
		return taxExportStatus;
	}

	public boolean isTaxable() {
		return taxable;
	}

	/**
	 * Stored as given; nothing here derives it from the lines, the VAT or the adjustment totals.
	 */
	public double getTotalAmountExclVAT() {
		return totalAmountExclVAT;
	}

	public void setTotalAmountExclVAT(double totalAmountExclVAT) {
		this.totalAmountExclVAT = totalAmountExclVAT;
	}

	public double getTotalMinusAdjustment() {
		return totalMinusAdjustment;
	}

	public void setTotalMinusAdjustment(double totalMinusAdjustment) {
		this.totalMinusAdjustment = totalMinusAdjustment;
	}

	public double getTotalPlusAdjustment() {
		return totalPlusAdjustment;
	}

	public void setTotalPlusAdjustment(double totalPlusAdjustment) {
		this.totalPlusAdjustment = totalPlusAdjustment;
	}

	public double getUnderUseAmount() {
		return underUseAmount;
	}

	public void setUnderUseAmount(double underUseAmount) {
		this.underUseAmount = underUseAmount;
	}

	/**
	 * Getter only, although the house number fields next to it in the address data have setters.
	 */
	public String getZipCode() {
		return zipCode;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
}
