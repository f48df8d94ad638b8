/*
 * Supplies a read-only table model over RepairHistory rows with 26 columns, all cell values coming
 * from a row helper created in the constructor with the server proxy and current language. Headers
 * come from the RepairHistory_Res bundle, and getColumnCount, the two switches and the helper's
 * numbering must stay in step. The hasVariableServices flag and the tab number decide which
 * columns isColumnSuposeToShow exposes.
 */
package obvatia.models.scan;

import obvatia.bl.scan.RepairHistory;
import obvatia.bl.scan.RepairHistoryTableRowHelper;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Implementation of tableModel for display of products that will be repaired
 */
public class RepairHistoryTableModel extends ABSPOTableModel {
    
    ABSResourceBundle res = ABSResourceBundle.getBundle("RepairHistory_Res");
    private RepairHistoryTableRowHelper tableRowHelper;
    private int tabNumber;
    private boolean hasVariableServices;
    
    /** Creates a new instance of RepairHistoryTableModel */
    public RepairHistoryTableModel()
    {
        // Defaults: with variable services off, columns 21 to 25 are hidden, and tab 0 keeps
        // columns 3 and 4 shown.
        this(false, 0);
    }
    
    public RepairHistoryTableModel(boolean hasVariableServices, int tabNumber)
    {
        this.tabNumber = tabNumber;
        this.hasVariableServices = hasVariableServices;
        tableRowHelper = new RepairHistoryTableRowHelper(ProxyAppServer.getInstance(), ABSSettings.getCurrentLanguage());
    }
    
    
    public Object getValueAt(int row, int col)
    {
        // The cast requires each stored row to be a RepairHistory; any other type throws
        // ClassCastException when the cell is read.
        RepairHistory repairhistory = (RepairHistory) getObjectAt(row);
        return tableRowHelper.getValueAtColumn(repairhistory, col);
    }
    
    /**
     * The empty body discards any value, which agrees with isCellEditable returning false for
     * every cell.
     */
    public void setValueAt(Object value, int row,int col)
    {
    }
    
    public boolean isCellEditable(int row, int col)
    {
        return false;
    }
    
    public int getColumnCount()
    {
        return 26;
    }
    
    public String getColumnName(int col)
    {
        switch(col)
        {
            case 0: return res.getString("colDate");
            case 1: return res.getString("colCustomer_");
            case 2: return res.getString("colCustomer_Name");
            case 3: return res.getString("colWearer_");
            case 4: return res.getString("colWearer_Name");
            case 5: return res.getString("colID_Code");
            case 6: return res.getString("colProduct");
            case 7: return res.getString("colProduct_Description");
            case 8: return res.getString("colRepair_Type");
            case 9: return res.getString("colRepair_Type1");
            case 10: return res.getString("colStatus");
            case 11: return res.getString("colSystem_User_ID");
            case 12: return res.getString("colTimestamp");
            case 13: return res.getString("colInvoiced_Business");
            case 14: return res.getString("colInvoiced_Business1");
            case 15: return res.getString("colAmount");
            case 16: return res.getString("colMinutes");
            case 17: return res.getString("colPricePerMinute");
            case 18: return res.getString("colUnitPrice");
            case 19: return res.getString("colCostCenterCode");
            case 20: return res.getString("colCostCenterDesc");
            case 21: return res.getString("colCategory");
            case 22: return res.getString("colDistribPointNumber");
            case 23: return res.getString("colDistribPointDesc");
            case 24: return res.getString("colQuantity");
            case 25: return res.getString("colCustomerOwned");          
        }
        
        return "";
    }
    
    public Class getColumnClass(int col)
    {
        switch(col)
        {
            // Column 0 is typed Timestamp here, whereas the out-of-circulation models type their
            // date column as java.sql.Date.
            case 0: return Timestamp.class;
            case 1: return Long.class;
            case 2: return String.class;
            case 3: return Long.class;
            case 4: return String.class;
            case 5: return String.class;
            case 6: return String.class;
            case 7: return String.class;
            case 8: return String.class;
            case 9: return String.class;
            case 10: return String.class;
            case 11: return String.class;
            case 12: return Timestamp.class;
            case 13: return String.class;
            case 14: return String.class;
            case 15: return Double.class;
            case 16: return Integer.class;
            case 17: return Double.class;
            case 18: return Double.class;
            case 19: return String.class;
            case 20: return String.class;
            case 21: return String.class;
            case 22: return Long.class;
            case 23: return String.class;
            case 24: return Integer.class;
            case 25: return Boolean.class;
        }
        
        return String.class;
    }
    
    public String getColumnProperty(int col)
    {
        // Only column 0 maps to a property, repairDate. Column 1, listed explicitly, and every
        // other index return null.
        switch(col)
        {
            case 0: return "repairDate";
            case 1: return null;
        }
        
        return null;
    }
    
    @Override
    public boolean isColumnSuposeToShow(int columnIndex) 
    {
        // On tab 2 both wearer columns, 3 and 4, are hidden, which is stricter than the
        // out-of-circulation models that hide only column 3.
        if(columnIndex==3 || columnIndex==4)
        {
            return !(tabNumber==2); //Wearer columns hidden on tab 2
        }
        else if(columnIndex>20)
        {
            // Indices 21 to 25 (category, distribution point number and description, quantity,
            // customer owned) need hasVariableServices. Indices 3 and 4 never reach this branch.
            return hasVariableServices;
        }
        return true;
    }
    
}
