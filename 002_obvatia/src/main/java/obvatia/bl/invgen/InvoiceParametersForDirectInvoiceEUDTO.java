package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;

/**
 * Invoice Parameters For Direct Invoice EUDTO of the invgen domain, as its callers use it.
 */
public class InvoiceParametersForDirectInvoiceEUDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private CallbackObject callbackobject;
	private long debtorID;
	private ArrayList deliveryNotes;
	private String dialogcode;
	private boolean forSalesOrder;
	private BusinessUnit invoiceBU;
	private java.sql.Date invoiceDate;
	private boolean oneInvoiceForAll;
	private String processingFileName;

	public InvoiceParametersForDirectInvoiceEUDTO() {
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

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate == null ? null : new java.sql.Date(invoiceDate.getTime());
	}

	public void setOneInvoiceForAll(boolean oneInvoiceForAll) {
		this.oneInvoiceForAll = oneInvoiceForAll;
	}

	public void setProcessingFileName(String processingFileName) {
		this.processingFileName = processingFileName;
	}
}
