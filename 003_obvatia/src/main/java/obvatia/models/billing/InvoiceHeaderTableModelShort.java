/*
 * Displays invoice headers by delegating each cell to an InvoiceHeaderTableRowHelper that is
 * created with the same settlement, client-invoice and underuse flags passed to the superclass.
 * The paid-amount visibility setting is forwarded to both.
 */
package obvatia.models.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderTableRowHelper;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;

public class InvoiceHeaderTableModelShort extends InvoiceHeaderTableModel
{
	// ********************************************************************************************
	protected InvoiceHeaderTableRowHelper tableRowHelper;
	protected boolean separateHouseNr; // true if separating house no. is applicable

	// ********************************************************************************************
	public InvoiceHeaderTableModelShort(boolean isSettlementActive, boolean forPWBClientInvoice, boolean isEDITPAIDAMOUNT, boolean isUnderuseWeekly)
	{
		super(isSettlementActive, forPWBClientInvoice, isEDITPAIDAMOUNT, isUnderuseWeekly);

		tableRowHelper = new InvoiceHeaderTableRowHelper(ProxyAppServer.getInstance(), ABSSettings.getCurrentLanguage(), isSettlementActive, ABSSettings
				.getCurrentBusinessUnit().getPlant(), forPWBClientInvoice, isUnderuseWeekly);
	}

	// ********************************************************************************************
	@Override
	public void setShowPAIDAMOUNT(boolean show)
	{
		super.setShowPAIDAMOUNT(show);
		// The helper holds its own paid-amount flag, so it is updated alongside the superclass.
		tableRowHelper.setShowPAIDAMOUNT(show);
	}

	// ********************************************************************************************
	@Override
	public Object getValueAt(int iRow, int iCol)
	{
		InvoiceHeader invoiceheader = (InvoiceHeader)getObjectAt(iRow);
		// Column indices are passed to the helper unchanged, so the helper's column order has to
		// line up with the columns the superclass declares.
		return tableRowHelper.getValueAtColumn(invoiceheader, iCol);
	}
}
