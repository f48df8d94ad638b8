/*
 * Shows continuously scanned inscan items with their scan time, ID code and info text, and offers
 * helpers over the whole row list. The approved count is read from the first row rather than
 * summed, and getIDsFromTable gathers every ID code in row order. The header bundle res is not
 * declared here and is inherited from the parent class.
 */
package obvatia.models.scan;

import obvatia.bl.scan.MultiReadInscanContinuousBatchContents;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class MultiReadInscanContinuousBatchContentsTableModel extends MultiReadBatchContentsTableModel {

	@Override
	public Object getValueAt(int row, int col) {
        MultiReadInscanContinuousBatchContents line = (MultiReadInscanContinuousBatchContents)getObjectAt(row);
        
        // A null row gives null for every column instead of throwing.
        if (line == null) return null;

        switch(col){
            case 0: return line.getScanTimestamp();
            case 1: return line.getIDCode();
            case 2: return line.getInfo();
            // Index 3 holds the exception ID and lies beyond the three columns reported by
            // getColumnCount, so only a direct call with col 3 reaches it.
            case 3: return line.getMultiReadEceptionID();
            default: return null;
        }
	}

    public int getColumnCount() {
        return 3;
    }
 
    public String getColumnName(int col) {

        switch (col) {
        case 0:
            return res.getString("colTimestamp");
        case 1:    
            return res.getString("colIDCode");
        case 2: 
            return res.getString("colInfo");
        case 3: 
            return "notDisplayed";
        default: 
        	return "";
        }
    }    

    public Class getColumnClass(int col) {
        switch(col){
            case 0: return Timestamp.class;
            case 1: return String.class;
            case 2: return String.class;
            default: return String.class;
        }
    }
    
    public String getColumnProperty(int col) {
        return null;
    }
    
    /**
     * Takes getApprovedItems from the first row alone, so rows carrying 4 and then 7 give 4, and
     * an empty table gives 0.
     */
    public long getNoOfApprovedItems(){
        long approved=0L;
    	Iterator i = getDataArray().iterator();
        
        if(i.hasNext()){

            MultiReadInscanContinuousBatchContents item = (MultiReadInscanContinuousBatchContents)i.next();
            return item.getApprovedItems();
        }
        
        return approved;
    }
    
    @SuppressWarnings("unchecked")
	public Collection getIDsFromTable(){
    	// Builds a new Vector of every row's ID code in table order, keeping duplicates; an empty
    	// table gives an empty collection.
    	Collection ids = new Vector();
    	Iterator i = getDataArray().iterator();
    	while(i.hasNext()){
    		MultiReadInscanContinuousBatchContents item = (MultiReadInscanContinuousBatchContents)i.next();
    		ids.add(item.getIDCode());
    	}
    	return ids;
    }
}
