/*
 * Lists multi-read outscan batch lines with delivery date, route, customer, department, wearer and
 * quantity, plus a totals footer. The constructor reads the SCANBYROUTE setting once, and
 * isColumnSuposeToShow then uses it to show or hide the route column, while the three ID columns
 * are always hidden and carry the notDisplayed header. getNoOfApprovedItems sums the quantity of
 * every line for the footer.
 */
package obvatia.models.scan;

import obvatia.bl.scan.MultiReadOutscanBatchContentsLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.util.Iterator;

public class MultiReadOutscanBatchContentsTableModel extends MultiReadBatchContentsTableModel{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
    /**
     * Stays false when the setting lookup fails, which hides the route column.
     */
    private boolean isScanByRoute;
    
    public MultiReadOutscanBatchContentsTableModel() {
		try {
			ProxyAppServer con = ProxyAppServer.getInstance();
			// Read once per model instance, so a changed setting only takes effect in a new model.
			isScanByRoute = con.getBooleanSettingValue("SCANBYROUTE");
		} catch (Exception e) {
			// The error is reported and swallowed, so construction still succeeds.
			ExceptionHandler.handle(e);
		}
    }
    
    public Object getValueAt(int row, int col) {
        MultiReadOutscanBatchContentsLine line = (MultiReadOutscanBatchContentsLine)getObjectAt(row);

        switch(col){
            case 0: return line.getDeliveryDate();
            case 1: return line.getRouteID();
            // Route number and description joined by one space; for example 12 and North give "12
            // North".
            case 2: return line.getRouteNumber()+" "+line.getRouteDescription();
            case 3: return line.getCustomerID();
            case 4: return line.getCustomerName();
            case 5: return line.getDepartmentID();
            case 6: return line.getDepartmentDescription();
            case 7: return line.getWearerName();
            case 8: return line.getQuantity();
            default: return null;
        }
    }

    /**
     * Does nothing, so edits to any cell are dropped.
     */
    public void setValueAt(Object value, int row, int col) {

    }

    public int getColumnCount() {
        return 9;
    }
    
    public String getColumnName(int col) {

        switch (col) {
        case 0: return res.getString("colDate");
        // ID columns use the notDisplayed header and are hidden by isColumnSuposeToShow, while
        // their values stay readable by index.
        case 1: return "notDisplayed";
        case 2: return res.getString("colRoute");
        case 3: return "notDisplayed";
        case 4: return res.getString("colCustomer");
        case 5: return "notDisplayed";
        case 6: return res.getString("colDepartment");
        case 7: return res.getString("colWearer");
        case 8: return res.getString("colQTY");
        default: return "";
        }
    }

    public Class getColumnClass(int col) {
        switch(col){
            case 0: return Date.class;
            case 1: return Long.class;
            case 2: return String.class;
            case 3: return Long.class;
            case 4: return String.class;
            case 5: return Long.class;
            case 6: return String.class;
            case 7: return String.class;
            case 8: return Long.class;
            default: return String.class;
        }
    }

	@Override
	public boolean isColumnSuposeToShow(int columnIndex) {
		// With SCANBYROUTE false, only date, customer, department, wearer and quantity are shown.
		if(columnIndex == 1 || columnIndex == 3 || columnIndex == 5)
			return false;
		else if (columnIndex == 2)
			return isScanByRoute;
		else
			return true;
	}

    public String getColumnProperty(int col) {
        return null;
    }
    
    public long getNoOfApprovedItems(){
        Iterator i = getDataArray().iterator();
        long sum = 0;
        
        while(i.hasNext()){

            MultiReadOutscanBatchContentsLine line = (MultiReadOutscanBatchContentsLine)i.next();
            
            sum += line.getQuantity();
        }
        
        return sum;
    }
    
    /**
     * Blank footer for columns 1 to 7, the quantity total under column 8 and null beyond.
     */
    public Object getColumnFooterValue(int columnIndex){
        if(columnIndex == 0) return res.getString("Totals");
        else if(columnIndex > 0 && columnIndex < 8) return "";
        else if(columnIndex == 8) return getNoOfApprovedItems();
        else return null;
    }
}
