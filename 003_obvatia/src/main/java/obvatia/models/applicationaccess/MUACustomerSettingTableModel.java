/*
 * A read-only three-column table of name, value and description entries, all typed as String, with
 * headers from MUACustomerSetting_Res.
 */
package obvatia.models.applicationaccess;

import obvatia.forms.applicationaccess.MUACustomerSettingTable;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class MUACustomerSettingTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MUACustomerSetting_Res");

    public Object getValueAt(int row, int col) {
        // Each row is a MUACustomerSettingsValueAt object nested in the MUACustomerSettingTable
        // form, so that form supplies the row type this model reads.
        MUACustomerSettingTable.MUACustomerSettingsValueAt muaCustomerSettings = (MUACustomerSettingTable.MUACustomerSettingsValueAt) getObjectAt(row);
        switch (col) {
        case 0:
            return muaCustomerSettings.getName();
        case 1:
            return muaCustomerSettings.getValue();
        case 2:
            return muaCustomerSettings.getDescription();
        }
        return null;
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
            return res.getString("colName");
        case 1:
            return res.getString("colValue");
        case 2:
            return res.getString("colDescription");

        }
        return "";
    }

    /**
     * Every column is reported as String, whatever type the row getters return.
     */
    public Class getColumnClass(int col) {
        return String.class;
    }

    /**
     * No column has a property name.
     */
    public String getColumnProperty(int col) {
        return null;
    }

}
