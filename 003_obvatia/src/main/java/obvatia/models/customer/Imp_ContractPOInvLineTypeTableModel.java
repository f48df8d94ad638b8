/*
 * Read-only table over imported contract PO invoice-line-type records. It shows status, message,
 * processing timestamp, PO number, invoice line type description, system user name and timestamp.
 * getValueAt maps status 0 to the "txtNew" text, 1 to "txtImported" and any other value to
 * "txtError". The user column asks the app server for the user's name on each cell read.
 * getColumnProperty gives property keys for the first five columns only.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Imp_ContractPOInvLineType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class Imp_ContractPOInvLineTypeTableModel extends ABSPOTableModel{
    ABSResourceBundle res = ABSResourceBundle.getBundle("Imp_ContractPOInvLineType_Res");
    
    public Object getValueAt(int row, int col)
    {
        Imp_ContractPOInvLineType imp_contractpoinvlinetype = (Imp_ContractPOInvLineType) getObjectAt(row);
        switch (col)
        {
            case 0:
                // Any status other than 0 or 1 is shown with the error text.
                if (imp_contractpoinvlinetype.getStatus() == 0)
                    return res.getString("txtNew");
                else if (imp_contractpoinvlinetype.getStatus() == 1)
                    return res.getString("txtImported");
                else
                    return res.getString("txtError");
            case 1:
                return imp_contractpoinvlinetype.getMessage();
            case 2:
                // Yields the timestamp, or null when none is set.
                return imp_contractpoinvlinetype.getProcessingTimestmap() != null ? imp_contractpoinvlinetype.getProcessingTimestmap() : null;
            case 3:
                return imp_contractpoinvlinetype.getPoNumber();
            case 4:
                // A record without an invoice line type shows an empty string. Otherwise it shows
                // the description in the current language.
                return (imp_contractpoinvlinetype.getInvLineType() != null 
                        ? imp_contractpoinvlinetype.getInvLineType().getDescription(ABSSettings.getCurrentLanguage()) : "");
            case 5:
                // A server call happens each time this cell is read.
                return ProxyAppServer.getInstance().getSysUserName(imp_contractpoinvlinetype.getSystemUserID());
            case 6:
                return imp_contractpoinvlinetype.getTimestamp();
        }
        return null;
    }
    
    /**
     * Writes nothing back, and isCellEditable returns false, so cells never take edits.
     */
    public void setValueAt(Object value, int row, int col)
    {
        Imp_ContractPOInvLineType imp_contractpoinvlinetype = (Imp_ContractPOInvLineType) getObjectAt(row);
    }
    
    public boolean isCellEditable(int row, int col) 
    {
        return false;        
    }
    
    public int getColumnCount() 
    {
        return 7; 
    }
    
    public String getColumnName (int col)
    {
        switch(col)
        {
            case 0:
                return res.getString("colStatus");
            case 1:
                return res.getString("colMessage");
            case 2:
                return res.getString("colProcessingTimestamp");
            case 3:
                return res.getString("colPONumber");
            case 4:
                return res.getString("colInvoiceLineType");
            case 5:
                return res.getString("colSystemUser");
            case 6:
                return res.getString("colTimestamp");
        }
        // Out-of-range columns get an empty heading.
        return "";
    }
    
    public Class getColumnClass (int col)
    {
        switch(col)
        {
            // getValueAt returns a status text string for this column.
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return Timestamp.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            case 5:
                return String.class;
            case 6:
                return Timestamp.class;
        }
        // Out-of-range columns default to String.
        return String.class;
    }

    public String getColumnProperty(int col)
    {
        switch(col)
        {
            case 0:
                return "STATUS";
            case 1:
                return "MESSAGE";
            case 2:
                return "PROCESSINGTIMESTMAP";
            case 3:
                return "PONUMBER";
            case 4:
                return "INVOICELINETYPENUMBER";
            // Columns 5 and 6, and any other index, have no property key.
            default:
                return null;
        }
    }
}
