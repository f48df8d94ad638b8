/*
 * Shows stock room reservations as rows of stockroom, unique flag, size, grade, stock and reserved
 * quantities, several flags and product code. Callers supply each row already built as a list,
 * which mapObjectToRow passes through untouched. Each list must therefore hold twelve values in
 * the column order declared in the constructor. The alternative size and standard length columns
 * appear only when the server's alternative sizes setting is on.
 */
package obvatia.models.garment;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class StockRoomReservationsTableModel extends ABSDefaultTableModel {
    private static final long serialVersionUID = 1L;

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
    
    /**
     * Set to false first, so it stays false if the server lookup below throws.
     */
    private boolean settingAllowAlternativeSizes;

    public StockRoomReservationsTableModel() {
      
        // Index positions here define the expected order of values in each row list handed to the
        // model.
        addColumn("COLUMN_0", res.getString("lblStockroom"), String.class,true, null);
        addColumn("COLUMN_1", res.getString("lblUnique"), Boolean.class,true, null);
        addColumn("COLUMN_2", res.getString("lblSize"), String.class,true, null);
        addColumn("COLUMN_3", res.getString("lblGrade"), String.class,true, null);
        addColumn("COLUMN_4", res.getString("lblQuantity_in_Stock"), Long.class,true, null);
        addColumn("COLUMN_5", res.getString("lblReserved"), Long.class,true, null);
        addColumn("COLUMN_6", res.getString("lblUnfinishedLength"), Boolean.class,true, null);
        addColumn("COLUMN_7", res.getString("lblCustomerOwned"), Boolean.class,true, null);
        addColumn("COLUMN_8", res.getString("lblCustomerRelated"), Boolean.class,true, null);
        addColumn("COLUMN_9", res.getString("lblAlternativeSize"), Boolean.class,true, null);
        addColumn("COLUMN_10", res.getString("StandardLength"), Boolean.class,true, null);
        addColumn("COLUMN_11", res.getString("colProductCode"), String.class,true, null);
        
        settingAllowAlternativeSizes = false;
        try {
        	settingAllowAlternativeSizes = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWALTERNATIVESIZES");
        }
        catch(Exception e){
            ExceptionHandler.handle(e);
        }
    } 
    
    /**
     * Columns 9 and 10 both follow the alternative sizes setting. Other columns use the superclass
     * rule.
     */
    public boolean isColumnSuposeToShow(int columnIndex)
	{
	    if(columnIndex == 9) //Alternative Size column
	        return settingAllowAlternativeSizes;
	    else if(columnIndex == 10) //Standard Length column
	        return settingAllowAlternativeSizes;
	    
	    return super.isColumnSuposeToShow(columnIndex);
    }
    
    /**
     * The object must already be an ArrayList. Anything else fails the cast with a
     * ClassCastException.
     */
    protected ArrayList mapObjectToRow(Object obj) {
       
        return (ArrayList)obj;
    }
}
