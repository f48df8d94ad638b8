/*
 * Holds the settings of one client invoice category for a customer and business unit: code,
 * description, active and default markers, payment terms, minimum amount and weight, and the lists
 * of its products and special charges. Every field is a plain stored value with a getter and
 * setter, and nothing is validated or derived, so any rule among these values has to be kept by
 * the callers.
 */
package obvatia.bl.pwb;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.plant.BusinessUnit;

public class ClientInvoiceCategory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Both lists are raw ArrayLists, so the compiler checks nothing about their elements; they are
	 * null until set, and the getters return the stored list itself, so a caller adding to or
	 * removing from it changes this category's list.
	 */
	private ArrayList allClientInvoiceCategoryProducts;
	private ArrayList allClientInvoiceCategorySpecialCharges;
	private BusinessUnit businessUnit;
	/**
	 * These int settings default to 0 until set, and nothing here limits them to a range.
	 */
	private int clientInvoiceType;
	private String code;
	/**
	 * A whole-number percentage; it is 0 when never set, and nothing bounds it to 0 through 100.
	 */
	private int creditSqueezePerc;
	private Customer customer;
	private boolean defaultCategory;
	private String description;
	private int invoiceLabels;
	private int invoiceTo;
	/**
	 * An int, so it holds whole weights only, while the minimum weight below is a double.
	 */
	private int invoiceWeight;
	private boolean markClientPaidProducts;
	private double minInvoiceAmount;
	private double minimumInvoiceWeight;
	private PaymentTerms paymentTerms;

	/**
	 * Leaves the id at the PersistentObject default, while the other constructor passes the given
	 * id on.
	 */
	public ClientInvoiceCategory() {
	}

	public ClientInvoiceCategory(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList getAllClientInvoiceCategoryProducts() {
		return allClientInvoiceCategoryProducts;
	}

	public void setAllClientInvoiceCategoryProducts(ArrayList allClientInvoiceCategoryProducts) {
		this.allClientInvoiceCategoryProducts = allClientInvoiceCategoryProducts;
	}

	public ArrayList getAllClientInvoiceCategorySpecialCharges() {
		return allClientInvoiceCategorySpecialCharges;
	}

	public void setAllClientInvoiceCategorySpecialCharges(ArrayList allClientInvoiceCategorySpecialCharges) {
		this.allClientInvoiceCategorySpecialCharges = allClientInvoiceCategorySpecialCharges;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getClientInvoiceType() {
		return clientInvoiceType;
	}

	public void setClientInvoiceType(int clientInvoiceType) {
		this.clientInvoiceType = clientInvoiceType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getCreditSqueezePerc() {
		return creditSqueezePerc;
	}

	public void setCreditSqueezePerc(int creditSqueezePerc) {
		this.creditSqueezePerc = creditSqueezePerc;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isDefaultCategory() {
		return defaultCategory;
	}

	public void setDefaultCategory(boolean defaultCategory) {
		this.defaultCategory = defaultCategory;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getInvoiceLabels() {
		return invoiceLabels;
	}

	public void setInvoiceLabels(int invoiceLabels) {
		this.invoiceLabels = invoiceLabels;
	}

	public int getInvoiceTo() {
		return invoiceTo;
	}

	public void setInvoiceTo(int invoiceTo) {
		this.invoiceTo = invoiceTo;
	}

	public int getInvoiceWeight() {
		return invoiceWeight;
	}

	public void setInvoiceWeight(int invoiceWeight) {
		this.invoiceWeight = invoiceWeight;
	}

	public boolean isMarkClientPaidProducts() {
		return markClientPaidProducts;
	}

	public void setMarkClientPaidProducts(boolean markClientPaidProducts) {
		this.markClientPaidProducts = markClientPaidProducts;
	}

	public double getMinInvoiceAmount() {
		return minInvoiceAmount;
	}

	public void setMinInvoiceAmount(double minInvoiceAmount) {
		this.minInvoiceAmount = minInvoiceAmount;
	}

	public double getMinimumInvoiceWeight() {
		return minimumInvoiceWeight;
	}

	public void setMinimumInvoiceWeight(double minimumInvoiceWeight) {
		this.minimumInvoiceWeight = minimumInvoiceWeight;
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}
}
