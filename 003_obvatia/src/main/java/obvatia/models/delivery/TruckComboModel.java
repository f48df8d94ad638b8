/*
 * Two-column table model of Truck objects, showing code and description under localized headers.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.Truck;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class TruckComboModel extends ABSPOTableModel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("Truck_Res");
    
    public TruckComboModel()
    {
      super();
    }

    public int getColumnCount()
    {
        return 2;
    }

    public String getColumnName(int col)
    {
        switch (col)
        {
          case 0:
              return res.getString("lblCode");
            
          case 1:
              return res.getString("lblDescription");
        }
        // Indexes other than 0 and 1 have no name.
        return null;
    }
    public Object getValueAt(int row,int col)
    {
      // Rows whose object equals the inherited nullValue show null in every column instead of
      // being cast to Truck.
      if (getObjectAt(row).equals(nullValue))
        return null;
       
        switch (col) 
        {
            case 0:
              return ((Truck)getObjectAt(row)).getCode();

            case 1:
              return ((Truck)getObjectAt(row)).getDescription();
        }

        return null;
    }
}
