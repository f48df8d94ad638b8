/*
 * Reuses the invoice header table model with the missing-price column switched off, through three
 * constructors that chain down to a single superclass call.
 */
package obvatia.models.billing;

/**
 * InvoiceHeaderWithoutMissingPricesTableModel.
 * 
 * Hold all Invoice Headers columns except the missing price columns
 * 
 */
public class InvoiceHeaderWithoutMissingPricesTableModel extends InvoiceHeaderTableModel
{
	// ********************************************************************************************
	public InvoiceHeaderWithoutMissingPricesTableModel(boolean isSettlementActive, boolean forPWBClientInvoice, boolean isEDITPAIDAMOUNT,
			boolean isUNDERUSEPerWeek)
	{
		// Without an explicit status, the invoice status defaults to "1".
		this(isSettlementActive, forPWBClientInvoice, isEDITPAIDAMOUNT, isUNDERUSEPerWeek, "1");
	}

	public InvoiceHeaderWithoutMissingPricesTableModel(boolean isSettlementActive, boolean forPWBClientInvoice, boolean isEDITPAIDAMOUNT,
			boolean isUNDERUSEPerWeek, String invoiceStatus)
	{
		this(isSettlementActive, forPWBClientInvoice, isEDITPAIDAMOUNT, isUNDERUSEPerWeek, invoiceStatus, false);

		returnMissingPriceColumn = false;
	}

	public InvoiceHeaderWithoutMissingPricesTableModel(boolean isSettlementActive, boolean forPWBClientInvoice, boolean isEDITPAIDAMOUNT,
			boolean isUNDERUSEPerWeek, String invoiceStatus, boolean isShowInvoicesOnWeb)
	{
		super(isSettlementActive, forPWBClientInvoice, isEDITPAIDAMOUNT, isUNDERUSEPerWeek, invoiceStatus);

		// This is set after the superclass constructor has run, so it replaces whatever value the
		// superclass left in returnMissingPriceColumn.
		returnMissingPriceColumn = false;
	}
}
