/*
 * Presents imported contract purchase-order records as a 25-column table whose cells cannot be
 * edited. getValueAt, getColumnName and getColumnClass each switch on the same column indexes 0 to
 * 24, so any column change must be made in all three and in getColumnCount. getColumnProperty maps
 * only columns 0 to 16 to property names and returns null for the rest. Column 0 turns the numeric
 * status into a resource text. Column 16 formats the price using the decimals of the customer's
 * currency, which it looks up through the application server each time the cell is read. The inner
 * LineTypeTabModel supplies the two line-type options, 0 and 1, with their texts.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Imp_ContractPO;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.NumberFormat;

public class Imp_ContractPOTableModel extends ABSPOTableModel{

	/**
	 * Supplies column headings and status texts; the inner LineTypeTabModel reads and may reassign
	 * this same field.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("Imp_ContractPO_Res");
	
	public Object getValueAt(int row, int col) {
		Imp_ContractPO imp_contractpo = (Imp_ContractPO) getObjectAt(row);
		// A row with no object shows every column as empty instead of failing on the cast result.
		if (imp_contractpo == null) {
			return null;
		}
// Fallback price precision, used only by column 16 when the customer's currency cannot be read.
int noDecimals = 4;
		switch(col) {
		case 0:
			// Status 0 shows the new text, 1 the imported text and -1 the intermediate text; any
			// other value, such as 2 or -5, shows the error text.
			if (imp_contractpo.getStatus() == 0){
				return res.getString("txtNew");
			}
			else	if (imp_contractpo.getStatus() == 1){
				return res.getString("txtImported");
			}
			else	if (imp_contractpo.getStatus() == -1){ 
				return res.getString("txtIntermediateRecordProcessed");
			}
			else
				return res.getString("txtError");
		case 1:
			return imp_contractpo.getMessage();

		case 2: 
			return imp_contractpo.getProcessingTimestmap();
			
		case 3: 
			return imp_contractpo.getPoNumber();
			
		case 4: 
			return imp_contractpo.getContractCode();
			
		case 5: 
			return imp_contractpo.getCustomerNumber();
			
		case 6: 
			return imp_contractpo.getBusinessUnitCode();
			
		case 7: 
			return imp_contractpo.getStartDate();
			
		case 8: 
			return imp_contractpo.getExpirationDate();
			
		case 9: 
			return imp_contractpo.getValue();
			
		case 10: 
			return imp_contractpo.getWarnLevel();
			
		case 11: 
			return imp_contractpo.getCloseAction();
			
		case 12: 
			return imp_contractpo.getMaxPercentage();
			
		case 13: 
			return imp_contractpo.getProductCode();
			
		case 14: 
			return imp_contractpo.getSizeCode();
			
		case 15: 
			return imp_contractpo.getFinishingMethodCode();
		
		case 16: 
		{
			try{
				// Loads the customer by number on every read of this cell, so each price cell
				// drawn costs one server call.
				Customer cust = 
				ProxyAppServer.getInstance().getCustomerMgr().loadCustForSearchField(imp_contractpo.getCustomerNumber(), false);
				noDecimals = cust.getCurrency().getDecimals();
			}
			catch (Exception e) {} //do nothing, just use default nbr of decimals
			
			NumberFormat numberFormat; 
			numberFormat = NumberFormat.getInstance();
			// Setting both the minimum and maximum pads or rounds to exactly that many digits:
			// with 2 decimals a price of 12.5 becomes "12.50", and with the fallback of 4 it
			// becomes "12.5000", using the default locale's separators.
			numberFormat.setMaximumFractionDigits(noDecimals);
			numberFormat.setMinimumFractionDigits(noDecimals);
			
			return numberFormat.format(imp_contractpo.getPrice());
			
		}
			
		case 17:
		// Resolves the stored user ID to a display name through the server on each read.
		return ProxyAppServer.getInstance().getSysUserName(imp_contractpo.getSystemUserID())
		;
		case 18:
		return imp_contractpo.getTimestamp()
		;
		case 19:
		return imp_contractpo.getCustomerLegacyCode()
		;
			case 20:
		return imp_contractpo.isManualPO()
		;
			case 21:
		return imp_contractpo.getLineType()
		;
			case 22:
		return imp_contractpo.getLineNumber()
		;
			case 23:
		// A wearer number of -999 is shown as an empty cell; for example, 42 is boxed as Integer
		// 42 and -999 returns null.
		return (imp_contractpo.getWearerNumber() != -999) ?  Integer.valueOf(imp_contractpo.getWearerNumber()): null
		;
			case 24:
		return imp_contractpo.getQuantity()
		
		;
		default:
		return null;
	}

	}

	/**
	 * Ignores the value; isCellEditable returns false for every cell, so the table never calls
	 * this with user input.
	 */
	public void setValueAt(Object value, int row, int col) {
		Imp_ContractPO imp_contractpo = (Imp_ContractPO) getObjectAt(row);
	}
	
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public int getColumnCount() 
	{
		// Must stay equal to the number of cases handled in getValueAt, getColumnName and
		// getColumnClass.
		return 25;
	}
	
	public String getColumnName(int col) 
	{
	switch (col) 
	{
	case 0:
		return res.getString("colStatus");
	case 1:
		return res.getString("colMessage");
	case 2: 
		return res.getString("colProcessingTimestamp");
	case 3: 
		return res.getString("colPONumber");
	case 4: 
		return res.getString("colContractCode");
	case 5: 
		return res.getString("colCustomerNumber");
	case 6: 
		return res.getString("colBusinessUnitCode");
	case 7: 
		return res.getString("colStartDate");
	case 8: 
		return res.getString("colExpirationDate");
	case 9: 
		return res.getString("colValue");
	case 10: 
		return res.getString("valWarningLevel");
	case 11: 
		return res.getString("colCloseAction");
	case 12: 
		return res.getString("colMaxPerc");
	case 13: 
		return res.getString("colProductCode");
	case 14: 
		return res.getString("colSizeCode");
	case 15: 
		return res.getString("colFMCode");
	case 16: 
		return res.getString("colPrice");
	case 17:
		return res.getString("colSystemUser");
	case 18:
		return res.getString("colTimestamp");
	case 19:
		return res.getString("colCustomerLegacyCode");
	case 20:
		return res.getString("cbManualPO");
	case 21:
		return res.getString("colLineType");
	case 22:
		return res.getString("colLineNumber");
	case 23:
		return res.getString("colWearerNumber");
	case 24:
		return res.getString("colQuantity");
	
	default:
		// Columns outside 0 to 24 get an empty heading rather than null.
		return "";
	}
	}


	/**
	 * Column 16 is declared String because getValueAt returns the already formatted price, and
	 * column 17 because it returns a user name, not the ID.
	 */
	public Class getColumnClass(int col) 
	{
	
	switch(col) {
	case 0: 
		return String.class;   //status description
			
	case 1: 
		return String.class;   //getMessage
		
	case 2: 
		return Timestamp.class;   //getProcessingTimestmap
		
	case 3: 
		return String.class;   //getPoNumber
		
	case 4: 
		return String.class;   //getContract_code
		
	case 5: 
		return Long.class;		//getCustomer_number
		
	case 6: 
		return String.class;		//getBusinessUnit_code
		
	case 7: 
		return Date.class;		//getStart_date	
		
	case 8: 
		return Date.class;		//getExpiration_date
		
	case 9: 
		return Integer.class;		//getValue
		
	case 10: 
		return Double.class;		//getWarn_level
	case 11: 
		return Integer.class;		//getClose_action
		
	case 12: 
		return Double.class;		//getMax_percentage
		
	case 13: 
		return String.class;		//getProduct_code
		
	case 14: 
		return String.class;		//getSize_code
		
	case 15: 
		return String.class;		//getFinishing_method_code
	case 16: 
		return String.class; 		//formatted price
	case 17:
		return String.class;		//systemuserid
	case 18:
		return Timestamp.class;    //Timestamp
	case 19:
		return String.class;	  //legacycode
	case 20:
		return Boolean.class;	  //isManualPO
	case 21:
		return Integer.class;    //getLineType
	case 22:
		return Integer.class;    //getLineNumber
	case 23:
		return Integer.class;    //getWearerNumber
	case 24:
		return Integer.class;    //getQuantity
	
		
	default:
		return String.class;
	
	}
	}
	
	/**
	 * Returns the property name used for column 16 and below; columns 17 to 24 fall to the default
	 * and give null.
	 */
	public String getColumnProperty(int col){
		switch(col) {
		case 0: return "status"; 
		case 1: return "message"; 
		case 2: return "processingtimestmap";
		case 3: return "ponumber"; 
		case 4: return "contractcode"; 
		case 5: return "customernumber";
		case 6: return "businessunitcode"; 
		case 7: return "startdate"; 
		case 8: return "expirationdate"; 
		case 9: return "value"; 
		case 10: return "warnlevel"; 
		case 11: return "closeaction"; 
		case 12: return "maxpercentage"; 
		case 13: return "productcode";
		case 14: return "sizecode";
		case 15: return "finishingmethodcode";
		case 16: return "price";

		default: return null;

		}
		
	}
	
	/**
	 * Being an inner class, it needs an enclosing model instance and shares that instance's res
	 * field. The parallel arrays pair each option value with its text: 0 with the blank PO text
	 * and 1 with the product-related PO text.
	 */
	public class LineTypeTabModel extends ABSRBBtnGroupModel {
	  
	    public LineTypeTabModel() {
	      // Reloads the bundle into the outer field only if it is null, so the outer model and
	      // this helper keep using the same bundle.
	      if (res == null) {
				res = ABSResourceBundle.getBundle(
						"Imp_ContractPO_Res");
			}
	      int noOfOptions = 2;
	      optionValues = new int[noOfOptions];
	      optionText = new String[noOfOptions];
	      int i = 0;
	      optionValues[i] = 0;
	      optionText[i++] =  res.getString("txtBlankPO");
	      optionValues[i] = 1;
	      optionText[i] =  res.getString("txtProductRelatedPO");
	    }
	}
}
