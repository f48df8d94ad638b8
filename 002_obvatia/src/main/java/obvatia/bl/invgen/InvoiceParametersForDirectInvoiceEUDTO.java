/*
 * Extends the global invoice parameters with the inputs of a direct invoice run: the debtor, the
 * delivery notes, the business unit, a flag for one invoice for all notes and a flag for sales
 * orders, plus a callback object, dialog code and processing file name.
 */
package obvatia.bl.invgen;

import java.util.ArrayList;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;

public class InvoiceParametersForDirectInvoiceEUDTO extends InvoiceParametersForGlobalUseDTO {

	private static final long serialVersionUID = 1L;

	private CallbackObject callbackobject;
	private long debtorID;
	/**
	 * Untyped list, so the code that writes it and the code that reads it must agree on what its
	 * elements are.
	 */
	private ArrayList deliveryNotes;
	private String dialogcode;
	private boolean forSalesOrder;
	private BusinessUnit invoiceBU;
	private boolean oneInvoiceForAll;
	private String processingFileName;

	public InvoiceParametersForDirectInvoiceEUDTO() {
	}

	/**
	 * Overrides the parent's getter, so code that reads the parameters through the parent type
	 * gets this class's own field, which only the setter below fills.
	 */
	@Override
	public CallbackObject getCallbackobject() {
		return callbackobject;
	}

	public long getDebtorID() {
		return debtorID;
	}

	public ArrayList getDeliveryNotes() {
		return deliveryNotes;
	}

	@Override
	public String getDialogcode() {
		return dialogcode;
	}

	public boolean isForSalesOrder() {
		return forSalesOrder;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public boolean isOneInvoiceForAll() {
		return oneInvoiceForAll;
	}

	@Override
	public String getProcessingFileName() {
		return processingFileName;
	}

	public void setCallbackobject(CallbackObject callbackobject) {
		this.callbackobject = callbackobject;
	}

	public void setDebtorID(long debtorID) {
		this.debtorID = debtorID;
	}

	public void setDeliveryNotes(ArrayList deliveryNotes) {
		this.deliveryNotes = deliveryNotes;
	}

	public void setDialogcode(String dialogcode) {
		this.dialogcode = dialogcode;
	}

	public void setForSalesOrder(boolean forSalesOrder) {
		this.forSalesOrder = forSalesOrder;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public void setOneInvoiceForAll(boolean oneInvoiceForAll) {
		this.oneInvoiceForAll = oneInvoiceForAll;
	}

	public void setProcessingFileName(String processingFileName) {
		this.processingFileName = processingFileName;
	}
}
