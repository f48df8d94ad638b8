/*
 * Lists remittance transactions for cash application as read-only rows in an eleven-column table.
 * Each row reads its bill-to customer's number and name, the reference, date, amount, applied
 * amount, remark, last apply date, payment type, posting user and timestamp. Headings and
 * payment-type labels come from the cash-application bundle, and the same column order must be
 * kept in getValueAt, getColumnName and getColumnClass.
 */
package obvatia.models.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.NumberFormat;

public class RemittancesTableModel extends ABSPOTableModel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplication_Res");

	public Object getValueAt(int row, int col)
	{
		ARTransaction at = (ARTransaction)getObjectAt(row);
		int decimals = at.getCurrency().getInvoiceAmountDecimals();
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(decimals);
		numberFormat.setMinimumFractionDigits(decimals);
		
		switch(col)
		{
			case 0:
				// The customer number and name are read through the transaction's bill-to customer
				// link, so a row needs that link to be set.
				return at.getBillToCustomerLinK().getCustomerNumber();
			case 1:
				return at.getBillToCustomerLinK().getName();
			case 2:
				return at.getRemitIdentification();
			case 3:
				return at.getArtransactionDate();
			case 4:
				return at.getAmount();
			case 5: 
				// This column shows the total applied amount itself, not the amount minus what was
				// applied.
				return at.getTotalAppliedAmount();
			case 6:
				return at.getRemark();
			case 7:
				return at.getLastApplyDate();
			case 8:
				// Payment-type codes 0 to 9 map to localized labels, and any other code shows as
				// an empty string.
				switch(at.getPaymenttype())
				{
					case 0:
						return res.getString("Cash");
					case 1:
						return res.getString("Check");
					case 2:
						return res.getString("Credit_Card");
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
			case 9:
				return ProxyAppServer.getInstance().getSysUserName(at.getSystemUserID());
			case 10:
				return at.getTimestamp();
		}
		// Column indexes outside 0 to 10 give null.
		return null;
	}

	public void setValueAt(Object value, int row, int col)
	{
		ARTransaction artransaction = (ARTransaction)getObjectAt(row);
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	public int getColumnCount()
	{
		return 11;
	}

	public String getColumnName(int col)
	{
		switch(col)
		{
			case 0:
				return res.getString("Customer_");
			case 1:
				return res.getString("Name");
			case 2:
				return res.getString("Reference_1");
			case 3:
				return res.getString("Date1");
			case 4:
				return res.getString("Amount1");
			case 5:
				return res.getString("TotalAppliedAmount");
			case 6:
				return res.getString("Remark1");
			case 7:
				return res.getString("LastApply_Date");
			case 8:
				return res.getString("Payment_type");
			case 9:
				return res.getString("System_user");
			case 10:
				return res.getString("Timestamp1");	
		}
		// Column indexes outside 0 to 10 get an empty heading.
		return "";
	}

	public Class getColumnClass(int col)
	{
		switch(col)
		{
			case 0:
				// The customer number is reported as Long, which lets the table sort it as a
				// number.
				return Long.class;
			case 1:
				return String.class;
			case 2:
				return String.class;
			case 3:
				return Date.class;
			case 4:
				return Double.class;
			case 5: 
				return Double.class;
			case 6:
				return String.class;
			case 7:
				return Date.class;
			case 8:
				return String.class;
			case 9:
				return String.class;
			case 10:
				return Timestamp.class;
		}
		return String.class;
	}

	public String getColumnProperty(int col)
	{
		return null;
	}
}
