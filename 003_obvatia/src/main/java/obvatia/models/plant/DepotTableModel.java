package obvatia.models.plant;

import obvatia.bl.customer.Address;
import obvatia.bl.plant.Depot;
import obvatia.swing.table.ABSPOChildCodeDescriptionTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * <p> Title: DepotTableModel</p>
 *
 * <p> Description:
 * TableModel to use to display Depot descrbitions in a table<p>
 *
 * @see ABSPOChildCodeDescriptionTableModel
 */
 
public class DepotTableModel extends ABSPOChildCodeDescriptionTableModel {
    /**
      * Indicates the ABSResourceBundle to load translateable Strings from
      */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");
    /**
     * Creates a depot table model.
     */
    public DepotTableModel() {
        // The superclass constructor runs before this class's field initializers, so res is set
        // only after super() returns; setRecordName must stay after it.
        super();
        setRecordName(res.getString("Depot"));
    }
    /**
     * Returns the columncount of this table.
     */
    public int getColumnCount() {
        // Columns 0 to 3 come from the superclass; columns 4 to 8 are the depot address and
        // contact fields added here, so 9 must match the highest case plus one.
        return 9;
    }
    /**
     * Returns the column name of the header.
     * @param col is column number.
     */
    public String getColumnName(int col){
        switch (col) {
            case 4:  return res.getString("Zipcode");
            case 5:  return res.getString("City");
            case 6:  return res.getString("County");
            case 7:  return res.getString("Phone");
            case 8:  return res.getString("Fax");
            default: return super.getColumnName(col);
        }
    }
    /**
     * Determines the classtype for column.
     * @return This method returns the Class type for column.
     * @param col
     */
    public Class getColumnClass(int col){
        switch(col){
            case 4:   return String.class;
            case 5:   return String.class;
            case 6:   return String.class;
            case 7:   return String.class;
            case 8:   return String.class;
            default:  return super.getColumnClass(col);
        }
    }
    /**
     * Returns the value at row, col.
     */
    public Object getValueAt(int row, int col) {
        // A row with no depot yields null for every column instead of failing on the address
        // lookup.
        Depot depot = (Depot)getObjectAt(row);
        if (depot == null) {
            return null;
        }
        // A depot without an address still shows phone and fax; only columns 4 to 6 become null.
        Address address = depot.getAddress();
        switch (col) {
            case 4:  return (address == null) ? null : address.getZipCode();
            case 5:  return (address == null) ? null : address.getCity();
            case 6:  return (address == null) ? null : address.getCounty();
            case 7:  return depot.getPhoneNo();
            case 8:  return depot.getFaxNo();
            // Columns below 4 are handled by the superclass, which also reads the depot for this
            // row.
            default: return super.getValueAt(row, col);
        }
    }
}
