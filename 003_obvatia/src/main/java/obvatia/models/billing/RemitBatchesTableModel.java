/*
 * Shows remittance batches as read-only rows in a ten-column table. Columns cover the batch number
 * and date, the total and computed amounts, the status, the posting user, the timestamp, the route
 * and a payment-type label. Every label and heading comes from the cash-application bundle. The
 * footer sums the total and computed amounts through getValueAt, then rounds the sum to the
 * invoice decimals of the plant's default currency and formats it as text.
 */
package obvatia.models.billing;

import obvatia.bl.billing.RemitBatch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.NumberFormat;

public class RemitBatchesTableModel extends ABSPOTableModel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplication_Res");

	public Object getValueAt(int row, int col)
	{
		RemitBatch rb = (RemitBatch)getObjectAt(row);
		switch(col)
		{
			case 0:
				return rb.getBatchNumber();
			case 1:
				return rb.getBatchDate();
			case 2:
				return rb.getTotalAmount();
			case 3:
				try
				{
					// If the status has no description in the current language, the chained call
					// throws NullPointerException and the status code is shown instead.
					return rb.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
				}
				catch(NullPointerException npe)
				{
					return rb.getStatus().getCode();
				}
			case 4:
				return ProxyAppServer.getInstance().getSysUserName(rb.getSystemUserID());
			case 5:
				return rb.getTimestamp();
			case 6:
				// A batch with no route shows a single space in the route number and description
				// columns, so column 6 can hold a String even though its reported class is
				// Integer.
				return rb.getRoute() == null ? " " :  Integer.valueOf(rb.getRoute().getRouteNumber());
			case 7:
				return rb.getRoute() == null ? " " : rb.getRoute().getDescription();
			case 8:
				// Codes 0 to 9 get the same labels as a transaction's payment type, code 999 is
				// shown with the Empty label, and any other code shows as an empty string.
				switch(rb.getPaymentType())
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
						return res.getString("CreditCardPortal");
					case 9:	
						return res.getString("NotApplicable");
				   case 999:
						return res.getString("Empty");
						   
					default: return "";
					   
				}
			case 9:
				return rb.getComputedAmount();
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
		switch(col)
		{
			case 0:
				return res.getString("Batch_");
			case 1:
				return res.getString("Batch_Date");
			case 2:
				return res.getString("Total_Batch_Amount");
			case 3:
				return res.getString("Status");
			case 4:
				return res.getString("System_User1");
			case 5:
				return res.getString("Timestamp1");
			case 6:
				return res.getString("Route_Number");
			case 7:
				return res.getString("Route_Description");
			case 8:
				return res.getString("lblPaymentType");			
			case 9:
				return res.getString("Computed_Amount");			
		}
		return "";
	}

	public Class getColumnClass(int col)
	{
		switch(col)
		{
			case 0:
				return Long.class;
			case 1:
				return Date.class;
			case 2:
				return Double.class;
			case 3:
				return String.class;
			case 4:
				return String.class;
			case 5: 
				return Timestamp.class;
			case 6:
				return Integer.class;
			case 7:
				return String.class;
			case 8:
				return String.class;
			case 9:
				return Double.class;
			
		}
		return String.class;
	}

	public String getColumnProperty(int col)
	{
		return null;
	}
	
	public Object getColumnFooterValue(int columnIndex)
	{
		// Because && binds tighter than ||, the blank branch covers column 1 and columns 3 to 8.
		// Only columns 2 and 9 reach the summing branch.
		if(columnIndex == 0) 
			return res.getString("Totals");
		else if( (columnIndex == 1) || (columnIndex >= 3) && !(columnIndex==9))
			return "";
		else
		{
			 double s = 0;
			 double crtVal = 0.00;
			 
			 // Every row's cell must unbox as a Double, and an empty table sums to 0.
			 for(int i=0; i<getRowCount(); ++i) {
			 	crtVal = ((Double) getValueAt(i, columnIndex)).doubleValue();
			 	s += crtVal;
			 
			 }
			 // The decimals come from the current business unit's plant, not from each batch, so
			 // with 2 decimals a sum of 1234.5678 becomes 1234.57. It is then formatted in the
			 // default locale, for example as "1,234.57".
			 int decimals = 
			 	ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency().getInvoiceAmountDecimals();
			 Double roundedS = ABSUtil.round(s,decimals);
			 
			 NumberFormat numberFormat = NumberFormat.getInstance();
			 return "" + numberFormat.format(roundedS);
		}
	}
}
