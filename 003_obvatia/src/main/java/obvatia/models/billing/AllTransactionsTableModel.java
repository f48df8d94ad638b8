/*
 * Lists AR transactions in a 26-column table. populate copies the given collection into the data
 * array. isColumnSuposeToShow hides columns 23 and 24 unless isUNI reports the UNI database, which
 * is determined once through the application server and cached.
 */
package obvatia.models.billing;

import obvatia.bl.customer.CustomerCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 *  Table model for AR transactions
 *
 */
public class AllTransactionsTableModel
		extends ABSDefaultTableModel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");

	// True when connected to the UNI database; enables extra columns
	private boolean isUNI;

	/**
	 * Set after the first UNI check, so the database code is fetched at most once even if that
	 * check fails.
	 */
	private boolean settingRead;

	/**
	 *  Build table structure and text
	 */
	public AllTransactionsTableModel()
	{

		// Column order defines the cell positions; indexes 23 and 24 are the ones that
		// isColumnSuposeToShow ties to isUNI.
		addColumn("Customer_0", "ID", Long.class, false, null);
		addColumn("Customer_1", res.getString("Date"), Date.class, true, "ArtransactionDate");
		addColumn("Customer_2", res.getString("Debit_Credit"), String.class, true, "DebitCredit");
		addColumn("Customer_3", res.getString("Type"), String.class, true, null);
		addColumn("Customer_4", res.getString("Reference_"), String.class, true, "RemitIdentification");
        addColumn("Customer_5", res.getString("Inv_Statement_"), Long.class, true, "InvoiceNumber");
		addColumn("Customer_6", res.getString("Amount"), Double.class, true, "Amount");
        addColumn("Customer_7", res.getString("TotalAppliedAmount"), Double.class, true, "TotalAppliedAmount");
		addColumn("Customer_8", res.getString("Note"), String.class, true, "Remark");
		addColumn("Customer_9", res.getString("Del_To_Customer"), Long.class, true, "deltocustomer_number");
		addColumn("Customer_10", res.getString("Del_To_Customer_Name"), String.class, true, "deltocustomer_name");
		addColumn("Customer_11", res.getString("Currency"), String.class, true, "currency_code");
        addColumn("Customer_12", res.getString("Route"), String.class, true, "route_number");
        addColumn("Customer_13", res.getString("Paymenttype"), Integer.class, true, "Paymenttype");
        addColumn("Customer_14", res.getString("System_user"), String.class, true, null);
        addColumn("Customer_15", res.getString("Timestamp"), Timestamp.class, true, null);
		addColumn("Customer_16", res.getString("DueDate"), Date.class, true, "dueDate");
		addColumn("Customer_17", res.getString("DaysPastDue"), Integer.class, true, "DaysPastDue");
        addColumn("Customer_18", res.getString("colBillToCustNumber"), Long.class, true, "billtocustomer_number");
        addColumn("Customer_19", res.getString("colBillToCustName"), String.class, true, "billtocustomer_name");
        addColumn("Customer_20", res.getString("colPlantCode"), String.class, true, "plantCode");
        addColumn("Customer_21", res.getString("colPlantName"), String.class, true, "plantName");
        addColumn("Customer_22", res.getString("colOriginalArTransDate"), Date.class, true, null);
        addColumn("Customer_23", res.getString("colOriginalTransTypeDesc"), String.class, true, null);
        addColumn("Customer_24", res.getString("colBalanceForward"), Double.class, true, null);
        addColumn("Customer_25", res.getString("colMonthTotal"), Double.class, true, null);
	}

	/**
	 *  Shows the UNI-only columns only on the UNI database
	 *
	 *@param  column  column index
	 *@return         whether the column is shown
	 */
	@SuppressWarnings("unchecked")
	@Override
    public boolean isColumnSuposeToShow(int column)
	{
	    // Both columns depend on the lazily read UNI flag; the first call here may trigger the
	    // server lookup.
	    if (column == 23 || column == 24)
	    {
	        return isUNI();
	    }

		return true;
	}

	/**
	 *  Populate data
	 *
	 *@param  art  Data
	 */
	@Override
	public void populate(Collection art)
	{
		// A null collection yields an empty data array rather than keeping the previous rows.
		if (art == null)
		{
			super.setDataArray(new ArrayList());
			return;
		}
		// Copies into a fresh list sized to the collection, so later changes to the caller's
		// collection do not alter this list; the element order follows the collection's iterator.
		Iterator it = art.iterator();
		ArrayList allRows = new ArrayList(art.size());
		while (it.hasNext())
		{
			allRows.add(it.next());
		}
		// The objects themselves are stored as row data; this method maps nothing to cells.
		super.setDataArray(allRows);
	}

	public boolean isUNI()
	{
	    if (!settingRead)
	    {
	        try
            {
                // Compares the server's database code with the UNI customer code, ignoring case.
                isUNI = CustomerCode.UNI.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());    
            }
            catch (Exception ex)
            {
                // On failure the exception is only logged, and isUNI keeps its current value,
                // which is false on the first call.
                ExceptionHandler.handleWithLogOnly(ex, "");
            }
	        // Set whether or not the lookup succeeded, so the lookup is never repeated for this
	        // model.
	        settingRead = true;
	    }
	    
	    return isUNI;
	}
}
