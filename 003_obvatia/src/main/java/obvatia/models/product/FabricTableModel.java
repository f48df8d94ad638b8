/*
 * Extends the shared code and description table model with a fifth column: index 4 shows the
 * fabric's emblem flag as a Boolean, while indexes 0 to 3 keep the parent's names, classes and
 * values.
 */
package obvatia.models.product;

import obvatia.bl.product.Fabric;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Class definition FabricTableModel
 */
public class FabricTableModel extends POCodeMLDescriptionTableModel {
	private ABSResourceBundle res=ABSResourceBundle.getBundle("Fabric_Res");

    @Override
    public int getColumnCount(){
        return 5;
    }
    @Override
    public String getColumnName (int col ) {
        switch (col){
            case (4): return res.getString("lblEmblem");
            default: return super.getColumnName(col);
        }
    }
    @Override
    public Class getColumnClass (int col ) {
        switch (col){
            case (4): return Boolean.class;
        }
        return super.getColumnClass(col);
    }
    
    @Override
    public Object getValueAt(int row, int col) {
    	// A null row returns null for every column before anything is delegated to the parent.
    	Fabric fabric = (Fabric) getObjectAt(row);
    	if (fabric == null)
    		return null;
    	switch (col) {
    		case 4: return fabric.isUsedForEmblem();
            default: return super.getValueAt(row, col);
        }
    }
}
