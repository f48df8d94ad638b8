/*
 * Shows a read-only table of nine columns, one ARTransaction per row: date, type, reference,
 * payment type, amount, applied amount, remark, system user and timestamp. The header texts and
 * the payment type names come from the CashApplication_Res bundle. getColumnCount, getColumnName,
 * getColumnClass and getValueAt each switch on the same column indexes, so they must change
 * together. The footer shows a label under the first column and sums of the two money columns.
 */
package obvatia.models.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

public class AppliedPaymentsCashFormTableModel extends ABSPOTableModel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplication_Res");
	
	 public Object getValueAt(int row, int col)
	    {
			ARTransaction at = (ARTransaction)getObjectAt(row);
	        switch (col)
	        {
	            case 0:
	                return at.getArtransactionDate();
	            case 1:
                    try
                    {
                        // When the type has no description in the current language, the chain
                        // throws NullPointerException and the type code is shown instead.
                        return at.getARTransactionType().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                    }
                    catch(NullPointerException e)
                    {
                        return at.getARTransactionType().getCode();
                    }
	            case 2:
	                return at.getRemitIdentification();
	            case 3:
	            	// Turns the numeric payment type into a translated name; for example 2 gives
	            	// the Credit_Card text. Code 8 and any other value not listed show an empty
	            	// string.
	            	switch(at.getPaymenttype())
	            	{
	            	
	            		case 0: return res.getString("Cash");
	            	
	        			case 1: return res.getString("Check");	
	            	
	        			case 2: return res.getString("Credit_Card");	
	            	
	        			case 3: return res.getString("EFT");	
	            	
	        			case 4: return res.getString("EDI");		
	            	
	        			case 5: return res.getString("AcceptGiro");		
	            	
	        			case 6: return res.getString("Automatic_Collection");	
	        	
	        			case 7: return res.getString("PayByCustomer");
	        		
	        			case 9: return res.getString("NotApplicable");
	        			
	        			default: return "";
	        			
	        		}
	            case 4:
	                return at.getAmount();
	            case 5:
	                return at.getTotalAppliedAmount();
	            case 6:
	            	return at.getRemark();
	            case 7:
	            	// The user name is fetched through the app server proxy each time this cell is
	            	// read.
	            	return ProxyAppServer.getInstance().getSysUserName(at.getSystemUserID());
	            case 8:
	                return at.getTimestamp();
	        }
	        return null;
	    }

	    public void setValueAt(Object value, int row, int col)
	    {
	    	ARTransaction artransaction = (ARTransaction)getObjectAt(row);
	    }
	    /**
	     * No cell can be edited, so the table stays read-only.
	     */
	    public boolean isCellEditable(int row, int col)
	    {
	    	return false;
	    }

	    public int getColumnCount()
	    {
	        // Must match the nine columns handled by getValueAt, getColumnName and getColumnClass.
	        return 9;
	    }

	    public String getColumnName(int col)
	    {
	        switch (col)
	        {
	        	case 0:
	                return res.getString("Date1");
	        	case 1:
	                return res.getString("Transaction_Type1");
	        	case 2:
	                return res.getString("Reference_");
	        	case 3:
	                return res.getString("Payment_Type1");
	        	case 4: 
	                return res.getString("Amount"); 
	        	case 5: 
	                return res.getString("Applied1"); 
	        	case 6: 
	                return res.getString("Remark1");
	        	case 7:
	                return res.getString("System_User");
	        	case 8: 
	                return res.getString("Timestamp"); 
	        }
	        return "";
	    }

	    public Class getColumnClass(int col)
	    {
	        switch (col)
	        {
	        	case 0: 
	        		return Date.class;
	        	case 1: 
	        		return String.class;
	        	case 2:
	                return String.class;
	        	case 3: 
	        		return String.class;
	        	case 4: 
	                // Columns 4 and 5 are declared Double, and getColumnFooterValue relies on this
	                // when it casts their values.
	                return Double.class;
	        	case 5: 
	                return Double.class;
	        	case 6: 
	        		return String.class;
	        	case 7: 
	                return String.class;
	        	case 8: 
	        		return Timestamp.class;
	        }
	        return String.class;
	    }
	    
	    public String getColumnProperty(int col)
	    {
	    	return null;
	    }

	    public Object getColumnFooterValue(int columnIndex)
	    {
	        if(columnIndex == 0)
	        {
	            return res.getString("Totals");
	        }
	        else
	        {
	            // Only columns 4 and 5, the amount and applied amount, get a total. For example,
	            // rows with amounts 10.5 and 4.5 give 15.0.
	            if(columnIndex > 3 && columnIndex < 6)
	            {
	                double s = 0;
	                double crtVal = 0;
	                for(int i = 0; i < getRowCount(); i++)
	                {
	                    // The cell is read through getValueAt, so the sum uses the same values the
	                    // table shows.
	                    crtVal = ((Double)getValueAt(i, columnIndex)).doubleValue();
	                    s += crtVal;
	                }

	                return s;
	            }
	            else
	            {
	                return "";
	            }
	        }
	    }
	
}
