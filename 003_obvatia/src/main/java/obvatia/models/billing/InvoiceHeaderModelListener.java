package obvatia.models.billing;

/**
 * Told by an invoice header table model when its invoices have changed.
 */
public interface InvoiceHeaderModelListener {

	void invoiceTableModelChanged();
}
