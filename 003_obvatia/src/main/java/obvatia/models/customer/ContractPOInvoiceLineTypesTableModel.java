/*
 * Shows InvoiceLineType objects in four columns: code, description in the current language, user
 * name and timestamp, with titles from Contract_Res. Unlike the other models here, it supplies
 * values through getValueAtColumn, which receives the row as an IPOChild. It defines no
 * getColumnProperty of its own.
 */
package obvatia.models.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * The invoice line types linked to a contract purchase order, in the layout of the code tables:
 * code, description, user and timestamp.
 */
public class ContractPOInvoiceLineTypesTableModel extends ABSPOChildTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

    public int getColumnCount() {
        return 4;
    }

    public String getColumnName(int column) {
        switch (column) {
            case 0: return res.getString("colCode");
            case 1: return res.getString("colDescription");
            case 2: return res.getString("colSystemUser");
            case 3: return res.getString("colTimestamp");
            // Unknown column indexes get a null title here rather than an empty string.
            default: return null;
        }
    }

    public Class getColumnClass(int column) {
        // Index 3 is the timestamp; every other index is String.
        return column == 3 ? Timestamp.class : String.class;
    }

    protected Object getValueAtColumn(IPOChild poChild, int column) {
        // The cast is unchecked, so every row passed here must be an InvoiceLineType.
        InvoiceLineType ilt = (InvoiceLineType) poChild;
        switch (column) {
            case 0: return ilt.getCode();
            case 1:
                // Picks the description for the current language from ABSSettings; when none
                // exists for it, the cell shows an empty string rather than null.
                DescriptionObject desc = ilt.getDescription(ABSSettings.getCurrentLanguage());
                return desc != null ? desc.getDescription() : "";
            // The user name is looked up from the stored ID through ProxyAppServer on each read.
            case 2: return ProxyAppServer.getInstance().getSysUserName(ilt.getSystemUserID());
            case 3: return ilt.getTimestamp();
            default: return null;
        }
    }
}
