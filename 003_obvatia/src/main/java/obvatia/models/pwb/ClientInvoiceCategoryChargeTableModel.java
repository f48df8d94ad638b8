/*
 * Read-only table model for invoice category charges, with nine columns per charge. Each row
 * arrives in getValueAtColumn as an IPOChild and is read as a ClientInvoiceCategoryCharge. Headers
 * come from the ClientCategories_Res bundle, and the system user ID is turned into a name through
 * ProxyAppServer.
 */
package obvatia.models.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.pwb.ClientInvoiceCategoryCharge;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

public class ClientInvoiceCategoryChargeTableModel extends ABSPOChildTableModel {
    
    ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");

    @Override
    protected Object getValueAtColumn(IPOChild poChild, int col) {
        // Children must be ClientInvoiceCategoryCharge instances; any other child type fails on
        // this cast.
        ClientInvoiceCategoryCharge clientInvoiceCategoryCharge = (ClientInvoiceCategoryCharge)poChild;
        switch (col) {
        case 0:
            return clientInvoiceCategoryCharge.getCode();
        case 1:
            // The description is looked up for the current UI language. If there is no description
            // in that language the cell is null, which avoids dereferencing a missing entry.
            return clientInvoiceCategoryCharge.getDescription(ABSSettings.getCurrentLanguage()) == null ? null : clientInvoiceCategoryCharge.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        case 2:
            return clientInvoiceCategoryCharge.isOverruled();
        case 3:
            return clientInvoiceCategoryCharge.getStartDate();
        case 4:
            return clientInvoiceCategoryCharge.getOldAmount();
        case 5:
            return clientInvoiceCategoryCharge.getNewAmount();
        case 6:
            return clientInvoiceCategoryCharge.getPriceondelnote();               
        case 7:
            return ProxyAppServer.getInstance().getSysUserName(clientInvoiceCategoryCharge.getSystemUserID()); 
        case 8:
            return clientInvoiceCategoryCharge.getTimestamp();
        default:
            return null;
        }
    }

    /**
     * Every write is ignored, consistent with isCellEditable returning false for all cells.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        // kan geen value toekennen
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public int getColumnCount() {
        return 9;
    }

    @Override
    public String getColumnName(int col) {
        // Reloads the bundle if the field is null, before any header key is read.
        if (res==null)
            res = ABSResourceBundle.getBundle("ClientCategories_Res");
                
        switch (col) {
        case 0:
            return res.getString("colSPCode");
        case 1:
            return res.getString("colSPDesc");
        case 2:
            return res.getString("colSPOverruled");
        case 3:
            return res.getString("colSPStartdate");
        case 4:
            return res.getString("colSPOldamount");
        case 5:
            return res.getString("colSPNewamount");                
        case 6:
            return res.getString("colSPPriceondelnote");
        case 7:
            return res.getString("lblSystem_User");
        case 8:
            return res.getString("lblTimestamp");
        default:
            return "";
        }
    }

    /**
     * Types must match getValueAtColumn: Boolean for the overruled flag, Date for the start date
     * and Double for the old, new and delivery note prices.
     */
    @Override
    public Class getColumnClass(int col) {
        switch (col) {
        case 0:
            return String.class;
        case 1:
            return String.class;
        case 2:
            return Boolean.class;
        case 3:
            return Date.class;
        case 4:
            return Double.class;
        case 5:
            return Double.class;                
        case 6:
            return Double.class;
        case 7:
            return String.class;                
        case 8:
            return Timestamp.class;                
        default:
            return String.class;
        }
    }

    /**
     * No column is bound to a property name; every index returns null.
     */
    @Override
    public String getColumnProperty(int col) {
        return null;
    }
}
