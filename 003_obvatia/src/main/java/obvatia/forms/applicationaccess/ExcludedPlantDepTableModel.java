/*
 * Supplies the grid of plant-department exclusions of a user instruction as six columns. The
 * column headers are read from the resource bundle by key. Each cell is read from the row's plant
 * department and plant, or from its system user or timestamp. A missing plant department, plant or
 * plant description gives a null cell instead of an exception.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.applicationaccess.GeneralUserInstructionExclPlantDep;
import obvatia.bl.plant.PlantDepartment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * The plant departments a user instruction is excluded for: plant code and description,
 * department code and description, system user, timestamp.
 *
 * @param <T> the kind of exclusion rows
 */
public class ExcludedPlantDepTableModel<T extends GeneralUserInstructionExclPlantDep> extends ABSPOChildTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralUserInstructions_Res");
    /**
     * The order of these keys fixes the column indexes that getColumnClass and getValueAtColumn
     * switch on, so inserting a key shifts every later column, including the timestamp at index 5.
     */
    private static final String[] KEYS = {"colPlantCode", "colPlantDescription", "colDepartmentCode",
            "colDepartmentDescription", "colSystemUser", "colTimestamp"};

    public int getColumnCount() {
        return KEYS.length;
    }

    public String getColumnName(int col) {
        return res.getString(KEYS[col]);
    }

    public Class getColumnClass(int col) {
        // Only index 5 is typed as a timestamp, which matches the default branch of
        // getValueAtColumn; every other column is treated as text.
        return col == 5 ? Timestamp.class : String.class;
    }

    protected Object getValueAtColumn(IPOChild poChild, int col) {
        GeneralUserInstructionExclPlantDep row = (GeneralUserInstructionExclPlantDep) poChild;
        PlantDepartment pd = row.getPlantDepartment();
        switch (col) {
        case 0:
            return pd == null || pd.getPlant() == null ? null : pd.getPlant().getCode();
        case 1:
            // The description for the current language is looked up twice, once for the null check
            // and once for the value, and each link from department to description is checked for
            // null first.
            return pd == null || pd.getPlant() == null || pd.getPlant().getDescription(ABSSettings.getCurrentLanguage()) == null ? null
                    : pd.getPlant().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        case 2:
            return pd == null ? null : pd.getCode();
        case 3:
            return pd == null ? null : pd.getDescription();
        case 4:
            // The user name is asked of the application server each time this cell is read, using
            // the ID stored on the row.
            return ProxyAppServer.getInstance().getSysUserName(row.getSystemUserID());
        default:
            // The default branch serves column 5 and any index not matched above.
            return row.getTimestamp();
        }
    }
}
