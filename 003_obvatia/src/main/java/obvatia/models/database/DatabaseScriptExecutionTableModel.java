/*
 * Shows the execution history of database scripts in four columns: the user name looked up from
 * the app server, the timestamp, the result and the reference. ResultRBBtnGroupModel holds the two
 * result options, pairing value 0 with the successful label and value 1 with the error label.
 */
package obvatia.models.database;

import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class DatabaseScriptExecutionTableModel extends ABSPOTableModel {

    ABSResourceBundle res =
        ABSResourceBundle.getBundle("DatabaseScripts_Res");

    public DatabaseScriptExecutionTableModel() {
    }

    public int getColumnCount() {
        return 4;
    }

    public String getColumnName(int col) {
        // Reloads the bundle if the field is null before any header is read.
        if (res == null)
            res =
                ABSResourceBundle.getBundle("DatabaseScripts_Res");
        switch (col) {
            case 0:
                return res.getString("System_User");
            case 1:
                return res.getString("Timestamp");
            case 2:
                return res.getString("DatabaseScriptExecution_Result");
            case 3:
                return res.getString("lblReference");
        }
        return null;
    }

    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return String.class;
            case 1:
                return Timestamp.class;
            case 2:
                return ResultRBBtnGroupModel.class;
            case 3:
                return String.class;
        }
        return null;
    }

    public Object getValueAt(int row, int col) {
        // The nullValue placeholder row yields null in every column, before any cast to
        // DatabaseScriptExecution.
        if (getObjectAt(row).equals(nullValue))
            return null;
        DatabaseScriptExecution obj =
            (DatabaseScriptExecution) getObjectAt(row);
        switch (col) {
            case 0:
                // The user ID is resolved to a name through the app server on every call.
                return ProxyAppServer.getInstance()
                                     .getSysUserName(obj.getSystemUserID());
            case 1:
                return obj.getTimestamp();
            case 2:
                return obj.getResult();
            case 3:
                return obj.getReference();
            default:
                return null;
        }
    }

    public static class ResultRBBtnGroupModel extends ABSRBBtnGroupModel {
        ABSResourceBundle res =
            ABSResourceBundle.getBundle("DatabaseScripts_Res");

        public ResultRBBtnGroupModel() {
            // optionValues and optionText are parallel arrays: the text at an index labels the
            // value at that same index.
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 0;
            optionText[0] = res.getString("rbResult_Successful");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbResult_Error");
        }
    }
}
