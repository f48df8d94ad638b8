/*
 * Holds one line of a client delivery note: the product with its size and finishing method,
 * counted and scanned quantities in and out, prices, cost center, invoicing links and a few flags.
 * It refers back to its ClientDeliveryNote and, as an IPOChild, carries a dbFlag char. All members
 * are plain accessors, so no quantity or price is checked or derived here.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class ClientDeliveryNoteLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Back reference to the owning note. ClientDeliveryNote.addClientDeliveryNoteLine does not set
	 * it, so it stays null until setClientDeliveryNote is called.
	 */
	private ClientDeliveryNote clientDeliveryNote;
	private CostCenter costCenter;
	/**
	 * Starts as a blank space rather than the zero char that Java gives an unset char field.
	 */
	private char dbFlag = ' ';
	private FinishingMethod finishingMethod;
	/**
	 * Its own BusinessUnit reference, separate from the invoiceBU held on the note; neither class
	 * copies one into the other.
	 */
	private BusinessUnit invoiceBusinessUnit;
	private InvoiceLine invoiceLine;
	private boolean noDepartmentBudget;
	private int origin;
	/**
	 * price and priceOnDelNote are boxed Doubles and may be null, and unboxing a null one to
	 * double throws NullPointerException. The two are independent, so setting one leaves the other
	 * unchanged.
	 */
	private Double price;
	private Double priceOnDelNote;
	private Product product;
	/**
	 * Four separate counters. No method compares counted with scanned or in with out, and any int,
	 * negative ones included, is stored as given.
	 */
	private int qtyCountedIn;
	private int qtyCountedOut;
	private int qtyScannedIn;
	private int qtyScannedOut;
	/**
	 * An int code held on the line itself; neither this class nor ClientBillingInfo copies its
	 * selfPayment value into the other.
	 */
	private int selfPayment;
	private SizeDefinition sizeDefinition;

	/**
	 * All fields start null or zero, except dbFlag, which starts as a blank space.
	 */
	public ClientDeliveryNoteLine() {
	}

	public ClientDeliveryNoteLine(long id) {
		super(id);
	}

	public ClientDeliveryNote getClientDeliveryNote() {
		return clientDeliveryNote;
	}

	public void setClientDeliveryNote(ClientDeliveryNote clientDeliveryNote) {
		this.clientDeliveryNote = clientDeliveryNote;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public boolean isNoDepartmentBudget() {
		return noDepartmentBudget;
	}

	public void setNoDepartmentBudget(boolean noDepartmentBudget) {
		this.noDepartmentBudget = noDepartmentBudget;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getPriceOnDelNote() {
		return priceOnDelNote;
	}

	public void setPriceOnDelNote(Double priceOnDelNote) {
		this.priceOnDelNote = priceOnDelNote;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQtyCountedIn() {
		return qtyCountedIn;
	}

	public void setQtyCountedIn(int qtyCountedIn) {
		this.qtyCountedIn = qtyCountedIn;
	}

	public int getQtyCountedOut() {
		return qtyCountedOut;
	}

	public void setQtyCountedOut(int qtyCountedOut) {
		this.qtyCountedOut = qtyCountedOut;
	}

	public int getQtyScannedIn() {
		return qtyScannedIn;
	}

	public void setQtyScannedIn(int qtyScannedIn) {
		this.qtyScannedIn = qtyScannedIn;
	}

	public int getQtyScannedOut() {
		return qtyScannedOut;
	}

	public void setQtyScannedOut(int qtyScannedOut) {
		this.qtyScannedOut = qtyScannedOut;
	}

	public int getSelfPayment() {
		return selfPayment;
	}

	public void setSelfPayment(int selfPayment) {
		this.selfPayment = selfPayment;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
