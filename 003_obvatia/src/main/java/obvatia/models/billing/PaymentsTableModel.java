/*
 * Shows accounts-receivable transactions, such as payments, as read-only rows in a ten-column
 * table. getValueAt, getColumnName and getColumnClass all use the same column order, so a change
 * to one column index has to be made in all three. A single resource bundle supplies the headings,
 * the payment-type labels and the footer label. The footer totals the amount and open-amount
 * columns by reading every row back through getValueAt.
 */
package obvatia.models.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;

public class PaymentsTableModel extends ABSPOTableModel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
	
	public Object getValueAt(int row, int col)
	{
		ARTransaction at = (ARTransaction)getObjectAt(row);
		switch(col)
		{
			case 0:
				return at.getArtransactionDate();
			case 1:
				return at.getRemitIdentification();
			case 2:
				// Payment-type codes 0 to 9 map to localized labels, and any other code shows as
				// an empty string.
				switch(at.getPaymenttype())
				{
					case 0:
						return res.getString("Cash");
					case 1:
						return res.getString("Check");
					case 2:
						return res.getString("Credit_card");
					case 3:
						return res.getString("EFT");
					case 4:
						return res.getString("EDI");
					case 5:
						return res.getString("AcceptGiro");
					case 6:
						return res.getString("Automatic_Collection");
					case 7:
						return res.getString("PayByCustomer");
					case 8:
						return res.getString("Credit_Card_Portal");
					case 9:
						return res.getString("NotApplicable");
					default: return "";
				}
			case 3:
				// The date-posted column is taken from the row's timestamp, so it changes whenever
				// the timestamp does.
				return ABSUtil.fromTimestampToDate(at.getTimestamp());
			case 4:
				return ProxyAppServer.getInstance().getSysUserName(at.getSystemUserID());
			case 5:
				return at.getAmount();
			case 6: 
				// Open amount is the amount minus what has been applied, so a payment of 100 with
				// 40 applied shows 60.
				return at.getAmount()- at.getTotalAppliedAmount();
			case 7:
				return at.getRemark();
			case 8:
				return at.getTimestamp();
			case 9:
				// When the transaction type has no description in the current language, the
				// chained call throws NullPointerException and the type's code is shown instead.
				try
				{
					return at.getARTransactionType().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
				}
				catch(NullPointerException npe)
				{
					return at.getARTransactionType().getCode();
				}
		}
		// Column indexes outside 0 to 9 give null.
		return null;
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	public int getColumnCount()
	{
		return 10;
	}

	public String getColumnName(int col)
	{
		// Reloads the bundle if the field has been cleared, because headings can be requested
		// before any value is shown.
		if(res == null) 
			res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
		switch(col)
		{
			case 0:
				return res.getString("Date");
			case 1:
				return res.getString("Reference_");
			case 2:
				return res.getString("Type");
			case 3:
				return res.getString("Date_Posted");
			case 4:
				return res.getString("Posted_By");
			case 5:
				return res.getString("Amount");
			case 6:
				return res.getString("Open_Amount");
			case 7:
				return res.getString("Note");
			case 8:
				return res.getString("Timestamp");
			case 9:
				return res.getString("Transaction_Type");
		}
		return "";
	}

	public Class getColumnClass(int col)
	{
		switch(col)
		{
			case 0:
				return Date.class;
			case 1:
				return String.class;
			case 2:
				return String.class;
			case 3:
				return Date.class;
			case 4:
				return String.class;
			case 5: 
				return Double.class;
			case 6: 
				return Double.class;
			case 7:
				return String.class;
			case 8:
				return Timestamp.class;
			case 9:
				return String.class;
		}
		return String.class;
	}

	public String getColumnProperty(int col)
	{
		return null;
	}

	public Object getColumnFooterValue(int columnIndex)
	{
		// The totals label goes under the first column, and only columns 5 and 6 are summed; all
		// other columns get an empty footer.
		if(columnIndex == 0) 
			return res.getString("Totals");
		else if( (columnIndex == 5) || (columnIndex == 6) )
		{
			// Sums the value of every row, so rows with amount/open values of 100/60 and 50/50
			// give totals of 150 and 110, and an empty table gives 0. Each cell must unbox as a
			// Double for the cast to work.
			double s = 0;
			int i = 0;
			int r = getRowCount();
			while (i<r)
			{
				s += ((Double) getValueAt(i++, columnIndex)).doubleValue();
			}
			return s;
		}
		else
			return "";
	}
}
