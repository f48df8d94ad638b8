/*
 * Builds a fourteen-column table model of invoice line types. init reads two system settings into
 * the flags useTurnoverGroup and taxDefinitionUS, then declares the columns. mapObjectToRow turns
 * one InvoiceLineType into a row whose values follow the same order as the addColumn calls. The
 * two flags, together with hasEdiFakt, decide both which columns isColumnSuposeToShow reports as
 * visible and whether some row cells are filled or left null. Both constructors run init first, so
 * the flags and columns exist before any data is mapped.
 */
package obvatia.models.billing;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;

public class InvoiceLineTypeTableModel extends ABSDefaultTableModel {

	/**
	 * Instance field initializers run before the constructor body, so init can already read labels
	 * from this bundle.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceLineType_Res");
	
	private static final String USETURNOVERGROUP = "USETURNOVERGROUP";
	private static final String TAXDEFINITION = "TAXDEFINITION";
	
	public boolean useTurnoverGroup;
	/**
	 * True only when the TAXDEFINITION setting equals "US". If the setting comes back null, equals
	 * throws, the catch below handles it, and the flag stays false.
	 */
	public boolean taxDefinitionUS;
	
	public InvoiceLineTypeTableModel(){
		init();
	}

  /**
   * init runs before setDataArray, so the flags and columns that row mapping relies on are set
   * before the list is handed over.
   */
  public InvoiceLineTypeTableModel(ArrayList objectList) {
    init();
    setDataArray(objectList);
  }
  
  private void init(){
	  // The default is set before the read, so a failed read leaves the flag false.
	  useTurnoverGroup = false;
	  try {
		  useTurnoverGroup = ProxyAppServer.getInstance().getBooleanSettingValue(USETURNOVERGROUP);
	  } catch (Exception ex) {
	     ex.printStackTrace();
	     ExceptionHandler.handle(ex,  res.getString("Error_getting") + USETURNOVERGROUP + res.getString("systemsetting_")
	    		 ); 
	  }
	  
	  taxDefinitionUS = false;
		try {
			taxDefinitionUS = ProxyAppServer.getInstance().getStringSettingValue(TAXDEFINITION).equals("US");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex,
					res.getString("Error_getting") + " " + TAXDEFINITION + " "	+ res.getString("systemsetting_")); 
		 }
    // The position of each addColumn call must match the position of the matching row.add in
    // mapObjectToRow. Only the ID column uses a fixed, non-localized header.
    addColumn("Column_0", "ID", Long.class, false, null);
    addColumn("Column_1", res.getString("Type"), Integer.class, true, "type");
    addColumn("Column_2", res.getString("Description"),
              String.class, true, null);
    addColumn("Column_3", res.getString("Include_In_Minimum"),
              Boolean.class, true, "includeInMinimumCalc");
    addColumn("Column_4", res.getString("Factory_Description"), String.class, true, "factoryDescription");
    addColumn("Column_5", res.getString("Tax_Group_Code"), String.class, true, null);
    addColumn("Column_6", res.getString("Tax_Group_Description"), String.class, true, null);
    addColumn("Column_7", res.getString("Turnover_Group_Code"), String.class, true, null);
    addColumn("Column_8", res.getString("Turnover_Group1"), String.class, true, null);
    addColumn("Column_9", res.getString("Tax_Type"), String.class, true, null);
    addColumn("Column_10", res.getString("Timestamp"), Timestamp.class, true, null);
    addColumn("Column_11", res.getString("System_User"), String.class, true, null);
    addColumn("Column_12", res.getString("lblEAN_Text"), Long.class, true, null);
    addColumn("Column_13", res.getString("lblSuppressPrinting"), String.class, true, null);
  }
  
  /**
   * Indexes 6 and 7 follow useTurnoverGroup, index 8 follows taxDefinitionUS, and index 11 follows
   * hasEdiFakt. Every other index is always shown.
   */
  public boolean isColumnSuposeToShow(int columnIndex) {
	  if(columnIndex == 6 || columnIndex == 7){
		 return useTurnoverGroup; 
	  } else if(columnIndex == 8){	 
		  return taxDefinitionUS; 
	  } else if(columnIndex == 11) {
		  return hasEdiFakt();
	  }
	   else
		  return true;
  }
  
  /**
   * Asks the server whether the current business unit's plant has the "EDIFAKT" module. Any
   * exception, including a null anywhere in that chain, counts as false. It is also called once
   * per mapped row.
   */
  public boolean hasEdiFakt(){
	try {
		return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().
				getPlant().getCode(),"EDIFAKT");
	} catch (Exception ex) {
		return false;
	}
}

  protected ArrayList mapObjectToRow(Object obj) {
    InvoiceLineType invoicelinetype = (InvoiceLineType) obj;
    // An initial capacity of 14 matches the number of declared columns.
    final ArrayList row = new ArrayList(14);
    row.add(Long.valueOf(invoicelinetype.getID()));
    row.add(Integer.valueOf(invoicelinetype.getType()));
    row.add(invoicelinetype.getDescription(ABSSettings.
                                           getCurrentLanguage()));
    row.add(Boolean.valueOf(invoicelinetype.isIncludeInMinimumCalc()));
    row.add(invoicelinetype.getFactoryDescription());
    
    // Without a tax group, two empty strings keep the later values at their indexes.
    if(invoicelinetype.getTaxGroup() != null) {
    	row.add(invoicelinetype.getTaxGroup().getCode());
    	row.add(invoicelinetype.getTaxGroup().getDescription());
    } else {
    	row.add(""); //$NON-NLS-1$
    	row.add(""); //$NON-NLS-1$
    }
    
    // When turnover groups are off, two nulls fill both slots so the later cells do not shift.
    if(useTurnoverGroup) {
	    row.add(invoicelinetype.getTurnoverGroup() == null ? "" : invoicelinetype.getTurnoverGroup().getCode()); //$NON-NLS-1$
	    if(invoicelinetype.getTurnoverGroup() == null)
	    	row.add(""); //$NON-NLS-1$
	    else
	    	row.add(invoicelinetype.getTurnoverGroup().getDescription(ABSSettings.
						getCurrentLanguage()));
    } else {
    	row.add(null);
    	row.add(null);
    }
    
    if(taxDefinitionUS){
	    // Maps the tax type code to a label, for example 2 gives the "Rent" text. Codes other than
	    // 0 to 3 give an empty string.
	    switch (invoicelinetype.getTaxType()) {
			case 0:
				row.add(res.getString("Not_applicable"));
		    	break;
			case 1:
				row.add(res.getString("Sales"));
		    	break;
			case 2:
				row.add(res.getString("Rent"));
		    	break;
			case 3:
				row.add(res.getString("Miscellaneous"));
		    	break;
			default:
				row.add(""); //$NON-NLS-1$
				break;
	    }
    } else {
	    row.add(null );
	}
    
    row.add(invoicelinetype.getTimestamp());
	// Each row makes its own server call to turn the system user ID into a name.
	row.add(ProxyAppServer.getInstance().getSysUserName(invoicelinetype.getSystemUserID()));    
	
	if(hasEdiFakt()){
		// An EAN of 0 is treated as absent and gives null. Other values are formatted by
		// getFixLengthLong with length 5.
		if(invoicelinetype.getEANNumber() != 0) {
			row.add(ABSUtil.getFixLengthLong(invoicelinetype.getEANNumber(), 5, true));
		} else {
			row.add(null);
		}
	} else   
		row.add(null);
	 
	// Maps codes 0, 1 and 2 to their labels. Any other value gives an empty string.
	switch (invoicelinetype.getSuppressPrinting()) {
	    case 0:
	    	row.add(res.getString("AlwaysWithAmountZero"));
	    	break;
	    case 1:
			row.add(res.getString("OnlyQuantityZero"));
			break;
	    case 2:
			row.add(res.getString("Never"));
			break;
		default:
			row.add(""); //$NON-NLS-1$
			break;
	}
	return row;
  }
}
