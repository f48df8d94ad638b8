/*
 * Shows database scripts in seven columns: code, description, active flag, user name, timestamp,
 * usage and the execution-history flag, reading each cell straight from the DatabaseScript at that
 * row. The usage column is typed as UsageRBGroup, whose options depend on which plant modules are
 * present. createUsageModel returns a fresh instance of that group.
 */
package obvatia.models.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

public class DatabaseScriptsTableModel extends ABSPOTableModel {

    ABSResourceBundle res =
        ABSResourceBundle.getBundle("DatabaseScripts_Res");

    public DatabaseScriptsTableModel() {
    }

    public int getColumnCount() {
        return 7;
    }

    public String getColumnName(int col) {
        // Reloads the bundle if the field is null before any header is read.
        if (res == null)
            res =
                ABSResourceBundle.getBundle("DatabaseScripts_Res");
        switch (col) {
            case 0:
                return res.getString("DatabaseScript_Code");
            case 1:
                return res.getString("DatabaseScript_Description");
            case 2:
                return res.getString("DatabaseScript_Active");
            case 3:
                return res.getString("System_User");
            case 4:
                return res.getString("Timestamp");
            case 5:
                return res.getString("DatabaseScript_Usage");
            case 6:
                return res.getString("DatabaseScript_ExecutionHistory");
        }
        return null;
    }

    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return Boolean.class;
            case 3:
                return String.class;
            case 4:
                return Timestamp.class;
            case 5:
                return UsageRBGroup.class;
            case 6:
                return Boolean.class;
        }
        return null;
    }

    public Object getValueAt(int row, int col) {
        // Placeholder rows equal to nullValue give null in every column, before the cast to
        // DatabaseScript.
        if (getObjectAt(row).equals(nullValue))
            return null;
        DatabaseScript obj = (DatabaseScript) getObjectAt(row);
        switch (col) {
            case 0:
                return obj.getCode();
            case 1:
                return obj.getDescription();
            case 2:
                return obj.isActive();
            case 3:
                // The user ID is resolved to a name through the app server on each call.
                return ProxyAppServer.getInstance()
                                     .getSysUserName(obj.getSystemUserID());
            case 4:
                return obj.getTimestamp();
            case 5:
                return obj.getUsage();
            case 6:
                return obj.isExecutionHistory();
            default:
                return null;
        }
    }

    public static ABSRBBtnGroupModel createUsageModel() {
        return new UsageRBGroup();
    }

    public static class UsageRBGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res =
            ABSResourceBundle.getBundle("DatabaseScripts_Res");

        public UsageRBGroup() {
            // Each module flag starts false and stays false when its check throws. The exception
            // is only logged, so the group then simply lacks that module's options.
            boolean hasINVOICESCRIPT = false;
            try {
                hasINVOICESCRIPT =
                        ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                               "INVOICESCRIPT");
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, "");
            }
            boolean hasINTEGRATIONTOOLKIT = false;
            try {
                hasINTEGRATIONTOOLKIT =
                        ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                               "INTEGRATIONTOOLKIT");
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, "");
            }
            // The arrays are sized from the flags: three slots for the integration toolkit and one
            // for invoice scripts. With both modules the values are 0, 1, 2 and 4; with only
            // invoice scripts there is a single option of value 4; with neither module both arrays
            // are empty.
            int noOptions = (hasINTEGRATIONTOOLKIT ? 3 : 0) + (hasINVOICESCRIPT ? 1 : 0);
            optionValues = new int[noOptions];
            optionText = new String[noOptions];
            // index advances only when a label is written, so each value shares a slot with its
            // text and the invoice-script option lands right after the toolkit options.
            int index = 0;
            if (hasINTEGRATIONTOOLKIT) {
                optionValues[index] = 0;
                optionText[index++] = res.getString("cmb_Usage_Text_0");
                optionValues[index] = 1;
                optionText[index++] = res.getString("cmb_Usage_Text_1");
                optionValues[index] = 2;
                optionText[index++] = res.getString("cmb_Usage_Text_2");
            }
            if (hasINVOICESCRIPT) {
                optionValues[index] = 4;
                optionText[index++] = res.getString("cmb_Usage_Invoice");
            }
        }
    }
}
