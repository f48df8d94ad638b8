/*
 * Serves a Swing table of stock reservation rows, one per size and grade, showing size, location,
 * priority, grade, ownership, stock on hand and the quantity to issue. The constructor reads two
 * server settings once, and isColumnSuposeToShow uses them to decide whether the alternative size,
 * standard length and area columns appear. getValueAt works out each cell from the row object. It
 * derives an available quantity to colour the issue cell. The issue cell (column 10) is the only
 * editable one, and setValueAt writes it back to the row object before asking the table to repaint
 * that row.
 */
package obvatia.models.garment;

import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSColoredInteger;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;

public class StockReservationPerGradeNUTableModel extends ABSPOTableModel {
    /**
     * Static, so every instance shares one bundle for column titles and for the error text used in
     * the constructor.
     */
    static ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");

	private long toIssue;
	private long total;
	
	/**
	 * Drives columns 11 and 12. It stays false when the setting lookup throws, because the
	 * assignment never completes.
	 */
	boolean settingAllowAlternativeSizes = false;
    /**
     * Drives column 13, which is shown only when this equals 1. It is forced to 0 if the lookup
     * fails.
     */
    int useStockRoomLocationArea;
	
	/**
	 * Each setting is read in its own try block, so a failure reading the first does not stop the
	 * second from loading. The first failure is reported through the normal handler, the second is
	 * only logged.
	 */
	public StockReservationPerGradeNUTableModel() {
        try {
        	settingAllowAlternativeSizes = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWALTERNATIVESIZES");
        }
        catch(Exception e){
            ExceptionHandler.handle(e);
        }
        
        try {
            useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
        }
        catch(Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
            useStockRoomLocationArea = 0;
        }
	}
	
	public void setToIssue(long toIssue) {
		this.toIssue = toIssue;
	}
	
	public void setTotal(long total) {
		this.total = total;
	}
	
	/**
	 * Columns 2 to 4 and 13 read the row's first location. When it is null they fall back to an
	 * empty string, or to null for the location type.
	 */
	public Object getValueAt(int row, int col) {
		StockReservationPerGrade srg = (StockReservationPerGrade) getObjectAt(row);
		long available = 0;
		if(!srg.isClearReservedAndAvailableCols()) {
		    // Available is stock minus reserved, never below
		    // zero; for example 10 in stock and 12 reserved gives 0, not -2. It stays 0
		    // when the row asks to clear its reserved and available columns.
		    available = Math.max(0,srg.getQtyNonUnique() - srg.getQtyNonUniqueReserved());
		}
		
		switch(col) {
		case 0 : return srg.getStockDefinitionPerItem().getSizeDefinition().isUnfinishedLength();
		case 1 : return srg.getStockDefinitionPerItem().getSizeDefinition().getCode();
        case 2 : return (srg.getFirstLocation() != null)? srg.getFirstLocation().getRowCode() : "";
		case 3 : return (srg.getFirstLocation() != null)? srg.getFirstLocation().getLocationCode() : "";
		case 4 :
			String loctype = null;
			if (srg.getFirstLocation() != null)
			{
        		Language lang = ABSSettings.getCurrentLanguage();
        		if(srg.getFirstLocation().getLocationType().getDescription(lang) != null)
        		{
        			loctype =srg.getFirstLocation().getLocationType().getDescription(lang).getDescription();
        		}
			}
        	return loctype;
		// Priorities of 1000 or more show as an empty cell. For example 999 is displayed and 1000
		// is blank.
		case 5 : return (srg.getPriority() >= 1000)? null : srg.getPriority();
		case 6 :
			String desc = null;
			if(srg.getQualityGrade() != null) {
        		Language lang = ABSSettings.getCurrentLanguage();
        		if(srg.getQualityGrade().getDescription(lang) != null) {
        			desc = srg.getQualityGrade().getDescription(lang).getDescription();
        		}
			}
        	return desc;
		// True when the stock definition has any customer attached, as opposed to column 8, which
		// reports the customer-owned flag.
		case 7 : return srg.getStockDefinitionPerItem().getCustomer() != null;
		case 8 : return srg.getStockDefinitionPerItem().isCustomerOwned();
		case 9 : return srg.getQtyNonUnique();
		// Example: stock 10 and reserved 7 give available 3. Ordering 11 is red, 5 is yellow and 2
		// is green. Red is tested first, so an amount over stock is never shown as yellow.
		case 10 :
			// red: more than in stock, yellow: more than available, green: otherwise
			if(srg.getQtyNonUniqueOrdered() > srg.getQtyNonUnique())
        		return new ABSColoredInteger(srg.getQtyNonUniqueOrdered(),ABSStyleProperties.NEW_RED_COLOR);
			else if(srg.getQtyNonUniqueOrdered() > available)
        		return new ABSColoredInteger(srg.getQtyNonUniqueOrdered(),ABSStyleProperties.NEW_YELLOW_COLOR);
        	else
        		return new ABSColoredInteger(srg.getQtyNonUniqueOrdered(),ABSStyleProperties.NEW_GREEN_COLOR);
        case 11 : return srg.hasAlternativeSize();
        case 12 : return srg.isStandardLength();
        case 13 :
                  return (srg.getFirstLocation() != null)? srg.getFirstLocation().getAreaCode() : "";
		default: return null;
		}
	}

	/**
	 * Only column 10 is written. Null resets the ordered quantity to 0, and both the coloured
	 * wrapper returned by getValueAt and a plain Integer are unwrapped. The row update event makes
	 * the table fetch the row again, so the cell colour is recomputed against the new amount.
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		//update the order, set the corresponding property
		//grab the object on the row in the table
		StockReservationPerGrade srg = (StockReservationPerGrade)getObjectAt(row);
     
			switch(col) {
				case 10 :
					if (value == null){
						srg.setQtyNonUniqueOrdered(0);
					}
					else if(value instanceof ABSColoredInteger){
						srg.setQtyNonUniqueOrdered(((ABSColoredInteger)value).getValue());
					} else if(value instanceof Integer){
						srg.setQtyNonUniqueOrdered((Integer)value);
					}
					break;
			}
		super.fireTableRowsUpdated(row, row);
		isAnythingEdited = true;
	}

	/**
	 * Column 10 is the only editable column, matching the only column setValueAt handles.
	 */
	public boolean isCellEditable(int row, int col) {
		switch (col) {
			case 10 :
			    return true;
		}
		
		return false;
	}
			
	/**
	 * Must stay in step with the 0 to 13 cases in getValueAt, getColumnName and getColumnClass.
	 */
	public int getColumnCount() { 
		return 14;
	}
	
	public String getColumnName(int col) {
		switch(col) {
            case 0: return res.getString("UnfinishedSize");
            case 1: return res.getString("lblSizeDefinition_Text");
            case 2: return res.getString("lblRow");
            case 3: return res.getString("lblLocation");
            case 4: return res.getString("lblLocationType");
            case 5: return res.getString("lblPriority");
            case 6: return res.getString("titleGrade");
            case 7: return res.getString("lblRelated");
            case 8: return res.getString("lblOwned");
            case 9: return res.getString("lblQty_on_stock");
            case 10: return res.getString("lblIssue");
            case 11: return res.getString("AlternativeSize");
            case 12: return res.getString("StandardLength");
            case 13: return res.getString("lblArea");
			default: return "";
		}
	}

	/**
	 * Column 10 reports the coloured wrapper class so the table can match the value object that
	 * getValueAt returns for it.
	 */
	public Class getColumnClass(int col) {
		switch(col) {
		case 0 : return Boolean.class;
		case 1 : return String.class;
		case 2 : return String.class;
		case 3 : return String.class;
		case 4 : return String.class;
		case 5 : return Integer.class;
		case 6 : return String.class;
		case 7 : return Boolean.class;
		case 8 : return Boolean.class;
		case 9 : return Long.class;
        case 10 : return ABSColoredInteger.class;
        case 11 : return Boolean.class;
        case 12 : return Boolean.class;
        case 13 : return String.class;
		default : return String.class;
		}
	}
 
	/**
	 * Every column, including those reached through default, maps to no property name.
	 */
	public String getColumnProperty(int col) {
		switch(col) {
		case 0 : return null;
		case 1 : return null;
		case 2 : return null;
		case 3 : return null;
		case 4 : return null;
		case 5 : return null;
		case 6 : return null;
		case 7 :
		case 8 : return null;
		case 9 : return null;
		case 10 : return null;
        case 11 : return null;
        case 12 : return null;
		default : return null;
		}
	}
	
	/**
	 * Columns 11 and 12 follow the alternative sizes setting, column 13 appears only when the area
	 * setting is 1, and every other column is shown.
	 */
	public boolean isColumnSuposeToShow(int columnIndex)
	{
	    if(columnIndex == 11 || columnIndex == 12) { //Alternative Size column, Standard Length column
	        if(settingAllowAlternativeSizes)
	            return true;
	        else
	            return false;
	    }
        
	    if(columnIndex == 13) //Area column
            return useStockRoomLocationArea == 1;
	    
	    return true;
	}
}
