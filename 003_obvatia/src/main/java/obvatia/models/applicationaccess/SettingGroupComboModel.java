/*
 * One-column model that lists setting groups by name, with the header taken from the
 * SystemSetting_Res bundle. A row equal to the inherited nullValue sentinel shows as null, and any
 * column other than 0 yields null.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.SettingGroup;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

public class SettingGroupComboModel extends ABSPOTableModel {
    
    private ABSResourceBundle res = ABSResourceBundle.getBundle("SystemSetting_Res");
    
    public SettingGroupComboModel(){
    }
    
    
    /** Creates a new instance of SettingGroupComboModel */
    public SettingGroupComboModel(ArrayList objectList) {
        super(objectList);
    }

    
    public int getColumnCount() {
        return 1;
    }
    
    public String getColumnName(int col) {
        switch (col) {
            case 0: return res.getString("Name");
            default: return null;
        }
    }
    
    public Object getValueAt(int row, int col) {
        // The sentinel check comes before the cast, because the sentinel is not a SettingGroup.
        if (getObjectAt(row).equals(nullValue)){
            return null;
        } else {
            switch (col) {
                case 0: return ((SettingGroup)getObjectAt(row)).getGroupName();
                default: return null;
            }
        }
    }
    
}
