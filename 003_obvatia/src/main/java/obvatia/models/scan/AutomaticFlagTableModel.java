/*
 * Shows AutomaticFlag objects as an eight-column table linking an event to a flag, with audit data
 * and three boolean permissions. The table never edits cells directly. updateObject is the write
 * path: it first saves the flag through the scan manager on the application server. Only when that
 * save succeeds does it let the base model replace the row, so a failed save leaves the displayed
 * row unchanged.
 */
package obvatia.models.scan;

import obvatia.bl.scan.AutomaticFlag;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

public class AutomaticFlagTableModel extends ABSPOTableModel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("AutomaticFlags_Res");

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // The cast assumes every row is an AutomaticFlag.
        AutomaticFlag automaticFlag = (AutomaticFlag) getObjectAt(rowIndex);
        switch (columnIndex)
        {
        case 0:
            return automaticFlag.getEvent();
        case 1:
            // A flag may be absent; columns 1 and 2 then show empty cells instead of throwing.
            return automaticFlag.getFlag() == null ? null : automaticFlag.getFlag().getCode();
        case 2:
            // The flag description is chosen by the language currently set in ABSSettings.
            return automaticFlag.getFlag() == null ? null : automaticFlag.getFlag().getDescription(ABSSettings.getCurrentLanguage());
        case 3:
            // Resolves the system user ID to a name through the application server on each read.
            return ProxyAppServer.getInstance().getSysUserName(automaticFlag.getSystemUserID());
        case 4:
            return automaticFlag.getTimestamp();
        case 5:
            return automaticFlag.isSelectable();
        case 6:
            return automaticFlag.isDeletable();
        case 7:
            return automaticFlag.isTransferable();
        }
        return null;
    }

    public void setValueAt(Object value, int row, int col)
    {
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    public int getColumnCount()
    {
        // Must match the eight cases in getValueAt, getColumnName and getColumnClass.
        return 8;
    }

    public String getColumnName(int columnIndex)

    {
        switch (columnIndex)
        {
        case 0:
            return res.getString("colEvent");
        case 1:
            return res.getString("colFlag_Code");
        case 2:
            return res.getString("colFlag_Description");
        case 3:
            return res.getString("colSystemUser");
        case 4:
            return res.getString("colTimestamp");
        case 5:
            return res.getString("colSelectable");
        case 6:
            return res.getString("colDeletable");
        case 7:
            return res.getString("colTransferable");
        }
        return "";
    }

    public Class getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
        case 0:
        case 1:
        case 2:
        case 3:
            return String.class;
        case 4:
            return Timestamp.class;
        case 5:
        case 6:
        case 7:
            return Boolean.class;
        }
        return String.class;
    }

    /**
     * Only the event column and the nested path "flag.code" have property names; every other
     * column, including the boolean ones, returns null.
     */
    public String getColumnProperty(int index)
    {
        switch (index)
        {
        case 0:
            return "event";
        case 1:
            return "flag.code";
        case 2:
            return null;
        case 3:
            return null;
        case 4:
            return null;
        }
        return null;
    }
    
     // need for object to be saved in db
    public void updateObject(int rowIndex, Object obj)
    {
        AutomaticFlag af = (AutomaticFlag)obj;
        try
        {
            // The server update runs before the local model changes, so the table reflects only
            // what was saved.
            ProxyAppServer.getInstance().getScanMgr().updateAutomaticFlag(af);
        }
        catch(Exception exc)
        {
            ExceptionHandler.handle(exc);
            // Returning here skips super.updateObject, so a failed save leaves the row as it was
            // after the error is reported.
            return;
        }
        super.updateObject(rowIndex, obj);
    }    
}
