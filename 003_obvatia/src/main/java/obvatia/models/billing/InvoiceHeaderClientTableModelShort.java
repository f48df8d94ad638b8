/*
 * Displays invoice headers for client invoices and delegates every cell value to an
 * InvoiceHeaderTableRowHelper built with the same settlement and underuse flags as the superclass.
 * The client-invoice flag is fixed to true for both the superclass and the helper, and the
 * paid-amount visibility setting is kept in step between them. A block of seven columns is hidden,
 * and its position depends on whether settlement is active.
 */
package obvatia.models.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderTableRowHelper;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;

public class InvoiceHeaderClientTableModelShort extends InvoiceHeaderTableModel
{
	// ********************************************************************************************
	protected InvoiceHeaderTableRowHelper tableRowHelper;
	protected boolean separateHouseNr; // true if separating house no. is applicable

	// ********************************************************************************************
	public InvoiceHeaderClientTableModelShort(boolean isSettlementActive, boolean isEDITPAIDAMOUNT, boolean isUnderuseWeekly)
	{
		// Without an explicit status, the model uses status "1".
		this(isSettlementActive, isEDITPAIDAMOUNT, isUnderuseWeekly, "1");
	}

	public InvoiceHeaderClientTableModelShort(boolean isSettlementActive, boolean isEDITPAIDAMOUNT, boolean isUnderuseWeekly, String status)
	{
		super(isSettlementActive, true, isEDITPAIDAMOUNT, isUnderuseWeekly, status);

		tableRowHelper = new InvoiceHeaderTableRowHelper(ProxyAppServer.getInstance(), ABSSettings.getCurrentLanguage(), isSettlementActive, ABSSettings
				.getCurrentBusinessUnit().getPlant(), true, isUnderuseWeekly);
	}

	// ********************************************************************************************
	@Override
	public void setShowPAIDAMOUNT(boolean show)
	{
		super.setShowPAIDAMOUNT(show);
		// The helper keeps its own paid-amount setting, so the value is passed to it as well as to
		// the superclass.
		tableRowHelper.setShowPAIDAMOUNT(show);
	}

	// ********************************************************************************************
	@Override
	public boolean isColumnSuposeToShow(int iColumn)
	{
		if (isSettlementActive)
		{
			// With settlement active, indices 66 to 72 are hidden, for example column 70. Without
			// settlement the same seven columns sit nine positions lower, at 57 to 63. The
			// superclass decides every index not hidden here.
			if (iColumn >= 66 && iColumn < 73)
				return false;
		}
		else
		{
			if (iColumn >= 57 && iColumn < 64)
				return false;
		}
		return super.isColumnSuposeToShow(iColumn);
	}

	// ********************************************************************************************
	@Override
	public Object getValueAt(int iRow, int iCol)
	{
		InvoiceHeader invoiceheader = (InvoiceHeader)getObjectAt(iRow);
		Object ob = tableRowHelper.getValueAtColumn(invoiceheader, iCol);

		return ob;
	}
}
