/*
 * Two-column model listing Sterilizer objects by code and description. A row equal to the base
 * model's nullValue gives null in both columns.
 */
package obvatia.models.ors;

import obvatia.bl.ors.Sterilizer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class SterilizerComboModel extends ABSPOTableModel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("Sterilizer_Res");
	
    public SterilizerComboModel()
    {
	super();	
    }	

    @Override
    public int getColumnCount() 
    {
        return 2;
    }

    @Override
    public Class getColumnClass(int col) 
    {
        switch (col) 
        {
            case 0: return Long.class;
            case 1: return String.class;

        }
        // Unknown column indexes have no class and return null.
        return null;
    }

    @Override
    public String getColumnName(int col) 
    {
        switch (col) 
        {
            case 0: return res.getString("lblCode");
            case 1: return res.getString("lblDescription");
        }

        return null;
    }

    @Override
    public Object getValueAt(int row, int col) 
    {
        // The placeholder row compared against nullValue shows empty cells instead of being cast
        // to Sterilizer.
        if (getObjectAt(row).equals(nullValue)) return null;

        switch (col) 
        {
            // The code cell is returned as a new String built from getCode, although
            // getColumnClass declares Long for this column.
            case 0: return new String(((Sterilizer)getObjectAt(row)).getCode());
            case 1: return ((Sterilizer)getObjectAt(row)).getDescription(); 
        }
        return null;
    }
}
