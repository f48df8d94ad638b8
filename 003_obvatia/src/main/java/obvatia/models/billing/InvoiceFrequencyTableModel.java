/*
 * Shows invoice frequency records in an eight-column table and adds a derived price frequency for
 * each row. The constructor first checks whether the current plant has the INVOICEPERACTIVITY
 * module, then declares the columns, and mapObjectToRow must add its values in that same column
 * order. The price frequency cell holds one of the values 0, 10, 40 or 110 offered by the nested
 * RBPriceFrequencyNumber option group.
 */
package obvatia.models.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;

public class InvoiceFrequencyTableModel extends ABSDefaultTableModel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceFrequency_Res");

	// true if the plant has the INVOICEPERACTIVITY module
	boolean hasInvoicePerActivity = false;

	public InvoiceFrequencyTableModel()
	{
		try
		{
			// A failed module lookup is only logged and leaves the flag false, so the model is
			// still built.
			hasInvoicePerActivity = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"INVOICEPERACTIVITY");
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module INVOICEPERACTIVITY");
			hasInvoicePerActivity = false;
		}

		addColumn("Column_0", "ID", Long.class, false, null);
		addColumn("Column_1", res.getString("Code"), Long.class, true, "invoiceFrequencyNumber");
		addColumn("Column_2", res.getString("Factory_Description"), String.class, true, "factoryDescription");
		addColumn("Column_3", res.getString("Description1"), String.class, true, null);
		addColumn("Column_4", res.getString("Default"), Boolean.class, true, null);
		addColumn("Column_5", res.getString("System_user"), String.class, true, null);
		addColumn("Column_6", res.getString("Timestamp"), Timestamp.class, true, null);
		addColumn("Column_7", res.getString("PriceFrequency"), RBPriceFrequencyNumber.class, true, null);

	}

	@Override
	public boolean isColumnSuposeToShow(int iColumn)
	{
		// Column index 6 is shown only when the module check returned true; every other index is
		// always shown.
		if (iColumn == 6)
			return hasInvoicePerActivity;

		return true;
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj)
	{
		InvoiceFrequency inv = (InvoiceFrequency)obj;
		ArrayList row = new ArrayList();

		row.add(Long.valueOf(inv.getID()));
		row.add(Long.valueOf(inv.getInvoiceFrequencyNumber()));
		row.add(inv.getFactoryDescription());
		try
		{
			// If any step of the description lookup for the current language throws
			// NullPointerException, an empty string fills the cell so the row still holds eight
			// values.
			row.add(inv.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		}
		catch (NullPointerException e)
		{
			row.add("");
		}
		row.add(inv.isDefault());
		row.add(ProxyAppServer.getInstance().getSysUserName(inv.getSystemUserID()));
		row.add(inv.getTimestamp());

		// Set the price frequency
		if (inv.isWeekly() && inv.getInvoiceFrequencyNumber() != 40)
		{
			// Branches are tested in order, so a weekly frequency numbered 40 skips this branch
			// and, unless it is also monthly, reaches the 40 branch. For example, number 40 with
			// price frequency 10 yields 10, and with price frequency 40 yields 40.
			row.add(Integer.valueOf(10));
		}
		else if (inv.isMonthly())
		{
			row.add(Integer.valueOf(110));
		}
		else if (inv.getInvoiceFrequencyNumber() == 40)
		{
			// If invoice frequency is 4 Weekly then price frequency could be 4 Weekly or
			// Weekly
			if (inv.getPriceFrequencyNumber() == 40)
				row.add(Integer.valueOf(40));
			else
				row.add(Integer.valueOf(10));
		}
		else
		{
			// A frequency that is neither weekly, monthly nor numbered 40 gets 0, the
			// not-applicable option.
			row.add(Integer.valueOf(0));
		}

		return row;
	}

	// ****************************************************************
	// Classes
	// ****************************************************************
	public static class RBPriceFrequencyNumber extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceFrequency_Res");

		public RBPriceFrequencyNumber()
		{
			// Values and labels are paired by index, and the four values are the same ones
			// mapObjectToRow writes into the price frequency cell.
			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = 0;
			optionText[0] = res.getString("NotApplicable");

			optionValues[1] = 10;
			optionText[1] = res.getString("Weekly");

			optionValues[2] = 40;
			optionText[2] = res.getString("4Weekly");

			optionValues[3] = 110;
			optionText[3] = res.getString("Monthly");
		}
	}
}
