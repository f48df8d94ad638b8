/*
 * Shows Intrastat objects in two columns: the Intrastat number, typed as Long, and the
 * description.
 */
package obvatia.models.product;

import obvatia.bl.product.Intrastat;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Class description for IntrastatTableModel
 */
public class IntrastatTableModel extends ABSPOTableModel {
	
	ABSResourceBundle res=ABSResourceBundle.getBundle("Intrastat_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col){
	        case (0): return res.getString("lblNr");
            case (1): return res.getString("lblDescription");
			default: return null;	
		}
    }
	@Override
    public Class getColumnClass(int col ) {
		switch (col){
	        case (0): return Long.class;			
            case (1): return String.class;
        }
		// Any index other than 0 or 1 gets a null class.
		return null;
    }

	@Override
	public Object getValueAt(int row, int col) {
		// A row equal to the inherited nullValue placeholder gives null in every column; otherwise
		// the row object is fetched again and cast for each case.
		if (this.getObjectAt(row).equals(nullValue))
    		return null;
		switch (col){	
			case (0): return ((Intrastat)this.getObjectAt(row)).getIntrastatNumber();
			case (1): return ((Intrastat)this.getObjectAt(row)).getDescription();
	    default: return null;	
		}
	}
}
