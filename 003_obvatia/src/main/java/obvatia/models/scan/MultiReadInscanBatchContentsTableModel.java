/*
 * Lists the product, size and quantity lines of a multi-read inscan batch as three read-only
 * columns and adds a footer whose quantity cell totals all lines. getColumnFooterValue drives the
 * footer and calls getNoOfApprovedItems, which walks the base class's data array on every request.
 */
package obvatia.models.scan;

import obvatia.bl.scan.MultiReadInscanBatchContents;
import obvatia.util.ABSResourceBundle;

import java.util.Iterator;

public class MultiReadInscanBatchContentsTableModel extends MultiReadBatchContentsTableModel{
    /**
     * Declares its own bundle field, using the same MultiReadScan_Res name as the outscan model.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
    
    public Object getValueAt(int row, int col) {
        MultiReadInscanBatchContents line = (MultiReadInscanBatchContents)getObjectAt(row);

        switch(col){
            case 0: return line.getProductDescription();
            case 1: return line.getSizeDescription();
            case 2: return line.getQuantity();
            default: return null;
        }
    }

    public void setValueAt(Object value, int row, int col) {
    	MultiReadInscanBatchContents line = (MultiReadInscanBatchContents)getObjectAt(row);
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    public int getColumnCount() {
        return 3;
    }

    public String getColumnName(int col) {

        switch (col) {
        case 0:
            return res.getString("colProductDescription");
        case 1:    
            return res.getString("colSizeDescription");
        case 2: 
            return res.getString("colQuantity");
        default: 
        	return "";
        }
    }

    public Class getColumnClass(int col) {
        switch(col){
            case 0: return String.class;
            case 1: return String.class;
            case 2: return Long.class;
            default: return String.class;
        }
    }

    public String getColumnProperty(int col) {
        return null;
    }
    
    
    /**
     * Adds getQuantity over every line, and an empty batch gives 0; each line must be a
     * MultiReadInscanBatchContents or the cast fails.
     */
    public long getNoOfApprovedItems(){
        Iterator i = getDataArray().iterator();
        long sum = 0;
        
        while(i.hasNext()){

            MultiReadInscanBatchContents line = (MultiReadInscanBatchContents)i.next();
            sum += line.getQuantity();

        }
        
        return sum;
    }
    
    /**
     * Label in column 0, blank in column 1, the total quantity in column 2 and null beyond; for
     * example lines of 3 and 5 show 8.
     */
    public Object getColumnFooterValue(int columnIndex){
        if(columnIndex == 0) return res.getString("Totals");
        else if(columnIndex == 1) return "";
        else if(columnIndex == 2) return getNoOfApprovedItems();
        else return null;
    }
}
