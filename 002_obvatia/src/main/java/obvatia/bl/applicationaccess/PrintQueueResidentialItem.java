/*
 * Holds one print-queue entry as a plain persistent value object: every field is written and read
 * only through its own accessor, with no logic in between. An entry ties a residential item to its
 * client and delivery note, product data, pricing and billing links, and the label layout and
 * label printer it names. The PersistentObject base holds the entry's identity, which the id
 * constructor fills. No method validates or derives anything, so callers must keep related fields
 * consistent, such as a delivery note and its separate ID.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.scan.UniqueItem;

/**
 * As a PersistentObject subclass, the entry's identity lives in the base class, not in any field
 * declared here.
 */
public class PrintQueueResidentialItem extends PersistentObject implements IPrintQueue {

	/**
	 * An explicit serialization version keeps serialized instances readable after compatible
	 * changes such as added fields, so change it only on an incompatible change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive, so an unset amount reads as 0.0, unlike price and patchPrice, which stay null
	 * until set.
	 */
	private double amount;
	private BusinessUnit businessUnit;
	private boolean chargeable;
	private Client client;
	private ClientDeliveryNote clientDeliveryNote;
	/**
	 * Held apart from clientDeliveryNote, and neither setter updates the other, so set both when
	 * they must agree.
	 */
	private long clientDeliveryNoteID;
	private CostCenter costCenter;
	private Timestamp creationDate;
	private PersistentObject customer;
	private FinishingMethod finishingMethod;
	private long garmentSequenceNumber;
	private InvoiceLine invoiceLine;
	private long invoiceNumber;
	private BusinessUnit invoicedBusinessUnit;
	private Date issueDate;
	private LabelLayout labelLayout;
	private LabelPrinter labelPrinter;
	private int labelType;
	/**
	 * Boxed so that null can mean no patch price given. getPatchPrice returns that null as is, and
	 * unboxing it into a double throws NullPointerException.
	 */
	private Double patchPrice;
	private int patching;
	private boolean preprinted;
	/**
	 * Boxed like patchPrice: null until a setter runs, and getPrice hands the null back to the
	 * caller.
	 */
	private Double price;
	private int printQueueType;
	private boolean processed;
	private Product product;
	private int quantity;
	private ReasonCode reasonCode;
	private SizeDefinition sizeDefinition;
	private String stationNumber;
	private int status;
	private SterilizationRun sterilizationRun;
	private StringBuffer stringBufferToPrint;
	private UniqueItem uniqueItem;
	private UniqueResidentialItem uniqueResidentialItem;
	private WearerEmployment wearerEmployment;

	/**
	 * Leaves every field here at its Java default: false, 0, 0.0 or null.
	 */
	public PrintQueueResidentialItem() {
	}

	/**
	 * Passes the id to PersistentObject, and every field declared here keeps its default.
	 */
	public PrintQueueResidentialItem(long id) {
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

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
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

	public ClientDeliveryNote getClientDeliveryNote() {
		return clientDeliveryNote;
	}

	public void setClientDeliveryNote(ClientDeliveryNote clientDeliveryNote) {
		this.clientDeliveryNote = clientDeliveryNote;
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

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public void setCustomer(PersistentObject customer) {
		this.customer = customer;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setGarmentSequenceNumber(long garmentSequenceNumber) {
		this.garmentSequenceNumber = garmentSequenceNumber;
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

	public void setInvoicedBusinessUnit(BusinessUnit invoicedBusinessUnit) {
		this.invoicedBusinessUnit = invoicedBusinessUnit;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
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

	public Double getPatchPrice() {
		return patchPrice;
	}

	/**
	 * Primitive overload: the value is autoboxed, so this one never stores null. A literal null
	 * argument picks the Double overload below.
	 */
	public void setPatchPrice(double patchPrice) {
		this.patchPrice = patchPrice;
	}

	/**
	 * Accepts null, which resets the patch price to not given.
	 */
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

	/**
	 * Autoboxes like the primitive setPatchPrice, so it always stores a non-null price.
	 */
	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Passing null here resets the price to not given.
	 */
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

	public void setProduct(Product product) {
		this.product = product;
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

	public void setReasonCode(boolean reasonCode) {
		// no field of this type
	}

	/**
	 * A literal null argument binds to this overload, because null cannot convert to boolean.
	 */
	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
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

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}

	/**
	 * Stores the reference, not a copy, so text the caller appends to the buffer afterwards also
	 * shows in this entry.
	 */
	public void setStringBufferToPrint(StringBuffer stringBufferToPrint) {
		this.stringBufferToPrint = stringBufferToPrint;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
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
