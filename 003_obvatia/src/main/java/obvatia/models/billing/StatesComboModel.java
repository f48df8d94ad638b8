/*
 * Exposes states as code and name columns for a picker: column 0 is the code, column 1 the name,
 * and any other column gives null. Each row is cast to States.
 */
package obvatia.models.billing;

import obvatia.bl.billing.States;
import obvatia.swing.table.ABSCodeDescriptionTableModel;

import java.util.ArrayList;

public final class StatesComboModel extends ABSCodeDescriptionTableModel
{

    public StatesComboModel(ArrayList states)
    {
        super(states);
    }
    
    public Object getValueAt(int row, int col)
    {
        switch (col)
        {
            case 0:
                return ((States)getObjectAt(row)).getCode();
            case 1:
                return ((States)getObjectAt(row)).getName();
            default:
                return null;
        }
    }
}
