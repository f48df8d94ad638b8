/*
 * Holds one print queue entry and the data its label needs: the item, wearer, product, size,
 * customer, cost centre, invoice and printer details gathered by callers, plus status and
 * processed flags. Several setters take a general PersistentObject and turn DTO forms into domain
 * objects (BusinessUnit.of, a new Product or SizeDefinition from the ID, UniqueItem.of), so rows
 * read as DTOs and rows built from full objects end up with the same field types. A static helper
 * maps the object to print and the code-or-name choice to a numeric label type.
 */
package obvatia.bl.applicationaccess;

import obvatia.dto.DTONumber;
import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;

public class PrintQueue extends PersistentObject implements IPrintQueue {

	private static final long serialVersionUID = 1L;

	/** the label of a layout: the item's code label or the wearer's name label */
	public static final int LABEL_CODE = 1;
	/**
	 * LABEL_NAME is the only value getLabelTypePrintQueue tests; any other value, LABEL_CODE
	 * included, is treated as a code label.
	 */
	public static final int LABEL_NAME = 2;

	/**
	 * Primitive fields such as amount, quantity, status and the IDs start at 0 or false, so 0
	 * cannot be told apart from never set; only price and patchPrice, as Double, can hold null.
	 */
	private double amount;
	private BusinessUnit businessUnit;
	private boolean chargeable;
	private Client client;
	private long clientDeliveryNoteID;
	/**
	 * The cost centre object and the separate code and description strings are set independently,
	 * and no setter keeps them in step.
	 */
	private CostCenter costCenter;
	private String costCenterCode;
	private String costCenterDesc;
	private Timestamp creationDate;
	private PersistentObject customer;
	private FinishingMethod finishingMethod;
	private long garmentSequenceNumber;
	private long invoiceHeaderID;
	private InvoiceLine invoiceLine;
	private long invoiceNumber;
	private BusinessUnit invoicedBusinessUnit;
	private java.sql.Date issueDate;
	private LabelLayout labelLayout;
	private LabelPrinter labelPrinter;
	private int labelType;
	/**
	 * Because this is a Double, getPatchPrice and getPrice may return null, and unboxing that into
	 * a double throws NullPointerException.
	 */
	private Double patchPrice;
	private int patching;
	private boolean preprinted;
	private Double price;
	private int printQueueType;
	private boolean processed;
	private Product product;
	private int quantity;
	private ReasonCode reasonCode;
	private double residualValue;
	private SizeDefinition sizeDefinition;
	private String stationNumber;
	private int status;
	private SterilizationRun sterilizationRun;
	private StringBuffer stringBufferToPrint;
	private double toBeChargePercentage;
	private UniqueItem uniqueItem;
	private UniqueResidentialItem uniqueResidentialItem;
	private WearerEmployment wearerEmployment;

	public PrintQueue() {
	}

	public PrintQueue(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	/** the business unit, or a DTOCodeDesc read as its ID, code and description */
	public void setBusinessUnit(PersistentObject businessUnit) {
		this.businessUnit = BusinessUnit.of(businessUnit);
	}

	public boolean isChargeable() {
		return chargeable;
	}

	public void setChargeable(boolean chargeable) {
		this.chargeable = chargeable;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public long getClientDeliveryNoteID() {
		return clientDeliveryNoteID;
	}

	public void setClientDeliveryNoteID(long clientDeliveryNoteID) {
		this.clientDeliveryNoteID = clientDeliveryNoteID;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public String getCostCenterCode() {
		return costCenterCode;
	}

	public void setCostCenterCode(String costCenterCode) {
		this.costCenterCode = costCenterCode;
	}

	public String getCostCenterDesc() {
		return costCenterDesc;
	}

	public void setCostCenterDesc(String costCenterDesc) {
		this.costCenterDesc = costCenterDesc;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public PersistentObject getCustomer() {
		return customer;
	}

	public void setCustomer(PersistentObject customer) {
		this.customer = customer;
	}

	/**
	 * Java picks the overload by the argument's static type, so a variable declared as Customer
	 * reaches this method and leaves the customer field unchanged, while any other
	 * PersistentObject goes to the setter above.
	 */
	public void setCustomer(Customer customer) {
		// no field of this type
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public long getGarmentSequenceNumber() {
		return garmentSequenceNumber;
	}

	public void setGarmentSequenceNumber(long garmentSequenceNumber) {
		this.garmentSequenceNumber = garmentSequenceNumber;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public BusinessUnit getInvoicedBusinessUnit() {
		return invoicedBusinessUnit;
	}

	/** the invoiced business unit, or a DTOCodeDesc read as its ID, code and description */
	public void setInvoicedBusinessUnit(PersistentObject invoicedBusinessUnit) {
		this.invoicedBusinessUnit = BusinessUnit.of(invoicedBusinessUnit);
	}

	public java.sql.Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		// Turns any java.util.Date into a java.sql.Date with the same milliseconds, so the time of
		// day stays inside the value (a Date at 14:30 keeps 14:30 in getTime); null stays null.
		this.issueDate = issueDate == null ? null : new java.sql.Date(issueDate.getTime());
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}

	public LabelPrinter getLabelPrinter() {
		return labelPrinter;
	}

	public void setLabelPrinter(LabelPrinter labelPrinter) {
		this.labelPrinter = labelPrinter;
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	/**
	 * @return the label type of the print queue record of the object (see
	 *         ApplicationAccessService.createPrinterQueueRecord): 1 a unique item, 2 a wearer
	 *         employment or, on a name label (LABEL_NAME), an item of a wearer, 3 a work order
	 *         line, 4 a non-unique item, 9 a pool item, 10 the OR labels of a workstation; 0 for
	 *         any other object
	 */
	public static int getLabelTypePrintQueue(PersistentObject po, int labelTypeCodeOrName) {
		// Only the UniqueItemNonPool and NonUniqueItem cases below read this flag.
		boolean nameLabel = labelTypeCodeOrName == LABEL_NAME;
		// The instanceof tests run in this order and the first match wins, so an object that is
		// both a UniqueItemPool and a UniqueItem gets 9, not 1; moving the UniqueItem test up
		// would change such results.
		if (po instanceof WearerEmployment)
			return 2;
		if (po instanceof WorkOrderLine)
			return 3;
		if (po instanceof OrLabelsPerWorkstation)
			return 10;
		if (po instanceof UniqueItemPool)
			return 9;
		// For example, a UniqueItemNonPool gives 2 with LABEL_NAME and 1 with LABEL_CODE.
		if (po instanceof UniqueItemNonPool)
			return nameLabel ? 2 : 1;
		if (po instanceof UniqueItem)
			return 1;
		// A NonUniqueItem gives 4 for a code label and 2 for a name label.
		if (po instanceof NonUniqueItem)
			return nameLabel ? 2 : 4;
		// A null argument also ends here, since instanceof is false for null, and so gets 0.
		return 0;
	}

	public Double getPatchPrice() {
		return patchPrice;
	}

	public void setPatchPrice(double patchPrice) {
		// The double overload boxes the value, so afterwards getPatchPrice is not null; a literal
		// null can only bind to the Double overload below, which is the way to clear the field.
		this.patchPrice = patchPrice;
	}

	public void setPatchPrice(Double patchPrice) {
		this.patchPrice = patchPrice;
	}

	public int getPatching() {
		return patching;
	}

	public void setPatching(int patching) {
		this.patching = patching;
	}

	public boolean isPreprinted() {
		return preprinted;
	}

	public void setPreprinted(boolean preprinted) {
		this.preprinted = preprinted;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		// The same overload rule holds for price: a double always stores a value, and a Double may
		// store null.
		this.price = price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setPrintQueueType(int printQueueType) {
		this.printQueueType = printQueueType;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public Product getProduct() {
		return product;
	}

	/** the product, or a DTONumber read as its ID only */
	public void setProduct(PersistentObject product) {
		// A DTONumber becomes a new Product holding only its ID; any other argument is cast, so a
		// different PersistentObject type throws ClassCastException, and null stays null because
		// casting null is allowed.
		this.product = product instanceof DTONumber ? new Product(product.getID()) : (Product) product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public double getResidualValue() {
		return residualValue;
	}

	public void setResidualValue(double residualValue) {
		this.residualValue = residualValue;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	/** the size, or a DTONumber read as its ID only */
	public void setSizeDefinition(PersistentObject sizeDefinition) {
		// Same rule as setProduct: a DTONumber gives a SizeDefinition with only its ID, and
		// anything else must be a SizeDefinition or null.
		this.sizeDefinition = sizeDefinition instanceof DTONumber ? new SizeDefinition(sizeDefinition.getID()) : (SizeDefinition) sizeDefinition;
	}

	public String getStationNumber() {
		return stationNumber;
	}

	public void setStationNumber(String stationNumber) {
		this.stationNumber = stationNumber;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public SterilizationRun getSterilizationRun() {
		return sterilizationRun;
	}

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}

	/** @return the label line that the client prints, null when the server printed the label */
	public StringBuffer getStringBufferToPrint() {
		return stringBufferToPrint;
	}

	public void setStringBufferToPrint(StringBuffer stringBufferToPrint) {
		this.stringBufferToPrint = stringBufferToPrint;
	}

	public double getToBeChargePercentage() {
		return toBeChargePercentage;
	}

	public void setToBeChargePercentage(double toBeChargePercentage) {
		this.toBeChargePercentage = toBeChargePercentage;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	/** the item, or a DTONumber read as its ID and primary ID (the DTO name) */
	public void setUniqueItem(PersistentObject uniqueItem) {
		// A DTONumber goes whole to UniqueItem.of; other arguments are cast to UniqueItem, which
		// throws ClassCastException for other types and keeps null as null.
		this.uniqueItem = uniqueItem instanceof DTONumber ? UniqueItem.of((DTONumber) uniqueItem) : (UniqueItem) uniqueItem;
	}

	public UniqueResidentialItem getUniqueResidentialItem() {
		return uniqueResidentialItem;
	}

	public void setUniqueResidentialItem(UniqueResidentialItem uniqueResidentialItem) {
		this.uniqueResidentialItem = uniqueResidentialItem;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}
}
