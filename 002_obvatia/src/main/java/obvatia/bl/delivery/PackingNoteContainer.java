/*
 * Describes one container delivered on a packing note, as a persistent child object. It carries
 * the container and its type, weighing data (gross and tare weight, decimals, category, ticket
 * line, timestamps and an override), pricing and tax group, and special size figures. It only
 * holds values: no method computes a net weight, an amount or a price. The owning note is
 * referenced by packingNoteID alone, not by an object.
 */
package obvatia.bl.delivery;

import java.sql.Timestamp;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.WeightOverride;

public class PackingNoteContainer extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * amount and price are independent doubles. Nothing here multiplies a price into an amount.
	 */
	private double amount;
	private String bagLabelIDCode;
	private Container container;
	private ContainerType containerType;
	private boolean createContainerScanAfterStore;
	/**
	 * Starts as a space rather than the char default of zero, so an object whose flag was never
	 * set reads ' ' from getDbFlag.
	 */
	private char dbFlag = ' ';
	/**
	 * java.sql.Timestamp keeps both date and time of day, with fractional seconds, unlike a plain
	 * day field.
	 */
	private Timestamp deliveryScanTimestamp;
	/**
	 * Gross and tare weights are stored separately, so any net weight has to be derived by the
	 * caller. For example, 12.5 gross minus 2.0 tare gives 10.5.
	 */
	private double grossWeight;
	private InvoiceHeader invoiceHeader;
	/**
	 * Only the owning packing note's identifier is held, so no PackingNote object is reachable
	 * from here. It reads 0 until set.
	 */
	private long packingNoteID;
	private double price;
	private boolean referenceWeighing;
	/**
	 * A short, so values must stay within -32768 to 32767.
	 */
	private short sequenceNumber;
	private double soilPortion;
	/**
	 * Special length, width and quantity are ints that default to 0 and are not checked against
	 * each other or against the container type.
	 */
	private int specialLength;
	private int specialQuantity;
	private int specialWidth;
	private double tareWeight;
	private String taxGroupCode;
	private WeighingCategory weighingCategory;
	private String weighingSequencenr;
	private WeighingTicketLine weighingTicketLine;
	private Timestamp weighingTimestamp;
	private WeightBasedDelHistory weightBasedDelHistory;
	/**
	 * The number of decimals for the weights, stored as an int with no range check. The double
	 * weights themselves are not rounded here.
	 */
	private int weightDecimals;
	private WeightOverride weightOverride;

	public PackingNoteContainer() {
	}

	public PackingNoteContainer(long id) {
		// Constructor for an object whose persistent identifier is already known, handed to
		// PersistentObject.
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getBagLabelIDCode() {
		return bagLabelIDCode;
	}

	public void setBagLabelIDCode(String bagLabelIDCode) {
		this.bagLabelIDCode = bagLabelIDCode;
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}

	public boolean isCreateContainerScanAfterStore() {
		return createContainerScanAfterStore;
	}

	public void setCreateContainerScanAfterStore(boolean createContainerScanAfterStore) {
		this.createContainerScanAfterStore = createContainerScanAfterStore;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		// Stores any character as given. Nothing here restricts the values.
		this.dbFlag = dbFlag;
	}

	public Timestamp getDeliveryScanTimestamp() {
		return deliveryScanTimestamp;
	}

	public void setDeliveryScanTimestamp(Timestamp deliveryScanTimestamp) {
		this.deliveryScanTimestamp = deliveryScanTimestamp;
	}

	public double getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public boolean isReferenceWeighing() {
		return referenceWeighing;
	}

	public void setReferenceWeighing(boolean referenceWeighing) {
		this.referenceWeighing = referenceWeighing;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public double getSoilPortion() {
		return soilPortion;
	}

	public void setSoilPortion(double soilPortion) {
		this.soilPortion = soilPortion;
	}

	public int getSpecialLength() {
		return specialLength;
	}

	public void setSpecialLength(int specialLength) {
		this.specialLength = specialLength;
	}

	public int getSpecialQuantity() {
		return specialQuantity;
	}

	public void setSpecialQuantity(int specialQuantity) {
		this.specialQuantity = specialQuantity;
	}

	public int getSpecialWidth() {
		return specialWidth;
	}

	public void setSpecialWidth(int specialWidth) {
		this.specialWidth = specialWidth;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public String getTaxGroupCode() {
		return taxGroupCode;
	}

	public void setTaxGroupCode(String taxGroupCode) {
		this.taxGroupCode = taxGroupCode;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public String getWeighingSequencenr() {
		return weighingSequencenr;
	}

	public void setWeighingSequencenr(String weighingSequencenr) {
		this.weighingSequencenr = weighingSequencenr;
	}

	public WeighingTicketLine getWeighingTicketLine() {
		return weighingTicketLine;
	}

	public void setWeighingTicketLine(WeighingTicketLine weighingTicketLine) {
		this.weighingTicketLine = weighingTicketLine;
	}

	public Timestamp getWeighingTimestamp() {
		return weighingTimestamp;
	}

	public void setWeighingTimestamp(Timestamp weighingTimestamp) {
		this.weighingTimestamp = weighingTimestamp;
	}

	public WeightBasedDelHistory getWeightBasedDelHistory() {
		return weightBasedDelHistory;
	}

	public void setWeightBasedDelHistory(WeightBasedDelHistory weightBasedDelHistory) {
		this.weightBasedDelHistory = weightBasedDelHistory;
	}

	public int getWeightDecimals() {
		return weightDecimals;
	}

	public void setWeightDecimals(int weightDecimals) {
		this.weightDecimals = weightDecimals;
	}

	public WeightOverride getWeightOverride() {
		return weightOverride;
	}

	public void setWeightOverride(WeightOverride weightOverride) {
		this.weightOverride = weightOverride;
	}
}
