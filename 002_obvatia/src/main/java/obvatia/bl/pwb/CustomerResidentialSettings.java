/*
 * Stores a customer's settings for handling residential clients: which clients and products are
 * accepted, invoicing and labelling options, the label layout and printer, and the sorting method.
 * Most settings are int fields rather than booleans, so they can hold more than two states;
 * nothing here bounds them, and each is 0 until set. The values are stored and returned as they
 * are, without derivation or checks.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.garment.LabelLayout;

public class CustomerResidentialSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean acceptAllProducts;
	private int acceptOtherClients;
	private boolean allowClientInvoiceEmailing;
	private int allowInactiveClients;
	private int allowPoolClients;
	private int allowRepair;
	private int allowUnknownClients;
	private int cappedClientInvoice;
	private int clientFilterAssignProduct;
	private int customerClients;
	/**
	 * Typed as Object, so the compiler does not check what is stored here, and callers must cast
	 * the result of getEndUserPriceList to use it as a specific type.
	 */
	private Object endUserPriceList;
	private int firstTimeFreeOfChargeLabels;
	private int inactiveClientsServiceDays;
	private int inscanBulkAllowed;
	private int invoiceSpecialScans;
	private LabelLayout labelLayout;
	private LabelPrinter labelPrinter;
	private LTXSortingMethod ltxSortingMethod;
	private int oneTimeCharge;
	private int outRegistration;
	private int outScanSort;
	private boolean outscanBulk;
	private boolean presortCustomer;
	private int printPriceOnDelNote;
	private boolean printQtyReceived;
	private boolean printStickerAtPackingStation;
	private int rentForClients;
	private int returnItems;
	private int webPortalLabels;

	public CustomerResidentialSettings() {
	}

	public CustomerResidentialSettings(long id) {
		super(id);
	}

	public boolean isAcceptAllProducts() {
		return acceptAllProducts;
	}

	public int getAcceptOtherClients() {
		return acceptOtherClients;
	}

	public boolean isAllowClientInvoiceEmailing() {
		return allowClientInvoiceEmailing;
	}

	public int getAllowInactiveClients() {
		return allowInactiveClients;
	}

	public int getAllowPoolClients() {
		return allowPoolClients;
	}

	public int getAllowRepair() {
		return allowRepair;
	}

	public int getAllowUnknownClients() {
		return allowUnknownClients;
	}

	public int getCappedClientInvoice() {
		return cappedClientInvoice;
	}

	public int getClientFilterAssignProduct() {
		return clientFilterAssignProduct;
	}

	public int getCustomerClients() {
		return customerClients;
	}

	public void setCustomerClients(int customerClients) {
		this.customerClients = customerClients;
	}

	public Object getEndUserPriceList() {
		return endUserPriceList;
	}

	public int getFirstTimeFreeOfChargeLabels() {
		return firstTimeFreeOfChargeLabels;
	}

	public int getInactiveClientsServiceDays() {
		return inactiveClientsServiceDays;
	}

	public int getInscanBulkAllowed() {
		return inscanBulkAllowed;
	}

	public int getInvoiceSpecialScans() {
		return invoiceSpecialScans;
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public LabelPrinter getLabelPrinter() {
		return labelPrinter;
	}

	public LTXSortingMethod getLtxSortingMethod() {
		return ltxSortingMethod;
	}

	public int getOneTimeCharge() {
		return oneTimeCharge;
	}

	public int getOutRegistration() {
		return outRegistration;
	}

	public int getOutScanSort() {
		return outScanSort;
	}

	public boolean isOutscanBulk() {
		return outscanBulk;
	}

	public boolean isPresortCustomer() {
		return presortCustomer;
	}

	public int getPrintPriceOnDelNote() {
		return printPriceOnDelNote;
	}

	public boolean isPrintQtyReceived() {
		return printQtyReceived;
	}

	public void setPrintStickerAtPackingStation(boolean printStickerAtPackingStation) {
		this.printStickerAtPackingStation = printStickerAtPackingStation;
	}

	public int getRentForClients() {
		return rentForClients;
	}

	public void setRentForClients(int rentForClients) {
		this.rentForClients = rentForClients;
	}

	public int getReturnItems() {
		return returnItems;
	}

	public int getWebPortalLabels() {
		return webPortalLabels;
	}

	/** whether residential clients are connected to the customer */
	private boolean clientsConnected;

	/**
	 * Named with "are" rather than "is", so JavaBeans introspection does not report it as the read
	 * method of a clientsConnected property; tools that bind by bean properties find only the
	 * setter.
	 */
	public boolean areClientsConnected() {
		return clientsConnected;
	}

	public void setClientsConnected(boolean clientsConnected) {
		this.clientsConnected = clientsConnected;
	}
}
