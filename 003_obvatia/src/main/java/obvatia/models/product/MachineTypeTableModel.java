/*
 * Each row is read as a MachineType and split into five cells, with headers from the
 * MachineType_Res bundle; the third header uses the checkbox key cbAllowOnCleanRoomBatches.
 * getColumnClass marks column 2 as Boolean and column 4 as Timestamp so the table can pick
 * matching renderers. Every other index, out-of-range ones included, falls back to String.
 */
package obvatia.models.product;

import obvatia.bl.product.MachineType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of MachineType rows: code, description, allowed on clean room batches, system user,
 * timestamp.
 */
public class MachineTypeTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MachineType_Res");

    @Override
    public int getColumnCount() {
        return 5;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("colCode");
        case 1:
            return res.getString("colDescription");
        case 2:
            return res.getString("cbAllowOnCleanRoomBatches");
        case 3:
            return res.getString("colSystemUser");
        case 4:
            return res.getString("colTimestamp");
        default:
            return "";
        }
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
        case 2:
            return Boolean.class;
        case 4:
            return Timestamp.class;
        default:
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // A row that is not a MachineType, or is null, gives null for all columns.
        if (!(getObjectAt(row) instanceof MachineType)) {
            return null;
        }
        MachineType type = (MachineType) getObjectAt(row);
        switch (col) {
        case 0:
            return type.getCode();
        case 1:
            // The description for the current language is fetched twice, once to test for null and
            // once to read its text. A type with no entry for that language shows an empty cell.
            return type.getDescription(ABSSettings.getCurrentLanguage()) == null ? null
                    : type.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        case 2:
            return type.isAllowOnCleanRoomBatches();
        case 3:
            // The user name is looked up through the ProxyAppServer singleton on every read of
            // this cell.
            return ProxyAppServer.getInstance().getSysUserName(type.getSystemUserID());
        case 4:
            return type.getTimestamp();
        default:
            return null;
        }
    }
}
