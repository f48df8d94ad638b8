/*
 * Shows the menu dialogs of a web user as an eight-column child table, one WebUserDialog per row,
 * and greys out rows whose menu dialog is inactive. Menu group and dialog names prefer the web
 * user's own language and fall back to other descriptions when that one is missing or empty. Any
 * exception while reading a cell leaves that cell null.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.applicationaccess.WebUserDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSColoredRowTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.Color;
import java.sql.Timestamp;

public class WebUserMenuTableModel extends ABSPOChildTableModel implements IABSColoredRowTableModel
{
    /**
     * Loaded lazily on the first getColumnName call.
     */
    ABSResourceBundle res;

    public int getColumnCount()
    {
        return 8;
    }

    public String getColumnName(int col)
    {
        if (res == null) res = ABSResourceBundle.getBundle("WebUser_Res");
        switch (col)
        {
            case 0: return res.getString("MenuGroup");
            case 1: return res.getString("Dialog");
            case 2: return res.getString("FactoryDescription");
            case 3: return res.getString("DialogCode");
            case 4: return res.getString("DialogFactoryDescription");
            case 5: return res.getString("Active");
            case 6: return res.getString("SystemUser");
            case 7: return res.getString("Timestamp");
        }
        // Unknown columns get a null header; getColumnClass does the same for their class.
        return null;
    }

    public Class getColumnClass(int col)
    {
        switch (col)
        {
            case 0: return String.class;
            case 1: return String.class;
            case 2: return String.class;
            case 3: return String.class;
            case 4: return String.class;
            case 5: return Boolean.class;
            case 6: return String.class;
            case 7: return Timestamp.class;
        }
        return null;
    }

    protected Object getValueAtColumn(IPOChild poChild, int col)
    {
        WebUserDialog wud = (WebUserDialog) poChild;
        try
        {
            switch (col)
            {
                // Falls back in order: the group description in the web user's language if
                // non-empty, then the group's factory description if non-empty, then the
                // description in the language of the user's plant.
                case 0:
                {
                    if (wud.getWebMenuDialog().getWebMenuGroup().getDescription(wud.getWebUser().getLanguage()) != null &&
                        wud.getWebMenuDialog().getWebMenuGroup().getDescription(wud.getWebUser().getLanguage()).getDescription() != null &&
                        !wud.getWebMenuDialog().getWebMenuGroup().getDescription(wud.getWebUser().getLanguage()).getDescription().equals(""))
                    {
                        return wud.getWebMenuDialog().getWebMenuGroup().getDescription(wud.getWebUser().getLanguage()).getDescription();
                    }
                    else if (wud.getWebMenuDialog().getWebMenuGroup().getFactoryDescription() != null &&
                             !wud.getWebMenuDialog().getWebMenuGroup().getFactoryDescription().equals(""))
                    {
                        return wud.getWebMenuDialog().getWebMenuGroup().getFactoryDescription();
                    }
                    else
                    {
                        return wud.getWebMenuDialog().getWebMenuGroup().getDescription(wud.getWebUser().getPlant().getLanguage()).getDescription();
                    }
                }
                case 1:
                {
                    // Uses the dialog's own description when the web menu dialog has no non-empty
                    // description in the user's language.
                    if (wud.getWebMenuDialog().getDescription(wud.getWebUser().getLanguage()) != null &&
                        wud.getWebMenuDialog().getDescription(wud.getWebUser().getLanguage()).getDescription() != null &&
                        !wud.getWebMenuDialog().getDescription(wud.getWebUser().getLanguage()).getDescription().equals(""))
                    {
                        return wud.getWebMenuDialog().getDescription(wud.getWebUser().getLanguage()).getDescription();
                    }
                    else
                    {
                        return wud.getWebMenuDialog().getDialog().getDescription();
                    }
                }
                case 2: return wud.getWebMenuDialog().getWebMenuGroup().getFactoryDescription();
                case 3: return wud.getWebMenuDialog().getDialog().getCode();
                case 4: return wud.getWebMenuDialog().getDialog().getDescription2();
                // The same active flag decides the row color in getForegroundColorForRow.
                case 5: return wud.getWebMenuDialog().isActive();
                case 6: return ProxyAppServer.getInstance().getSysUserName(wud.getWebMenuDialog().getSystemUserID());
                case 7: return wud.getWebMenuDialog().getTimestamp();
            }
        } catch (Exception ex)
        { }
        // Every exception from the getter chains, including a null description in the last
        // fallback of column 0, is caught and the cell shows null.
        return null;
    }

    public Color getForegroundColorForRow(int modelRow)
    {
        // Negative rows and missing row objects get no explicit color (null).
        if (modelRow < 0) return null;
        Object obj = getObjectAt(modelRow);
        if (obj == null) return null;
        WebUserDialog wud = (WebUserDialog) obj;
        //Check if the dialog is indeed active
        if (wud.getWebMenuDialog().isActive()) return Color.BLACK;
        else                            return Color.GRAY;
    }
}
