/*
 * Supplies a read-only, 33-column table model for restocking rows. Each cell value comes from the
 * row object returned by the inherited getObjectAt, passed with the column index to a row helper
 * that the constructor builds once from the app-server proxy and the current language. Headers
 * come from the OutOfCirculation_Res bundle and column classes are fixed per index, so
 * getColumnCount, the two switches and the helper's column numbering must stay in step. The tab
 * number given at construction only decides whether column 3 is shown.
 */
package obvatia.models.scan;

import obvatia.bl.scan.OutOfCircRestockingDTOTableRowHelper;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.IPOTableRowHelper;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Implementation of tableModel for display of products that will go back in circulation
 */
public class OutOfCircRestockingTableModel extends ABSPOTableModel {
    
    /**
     * Every header key in getColumnName is read from this bundle, which has the same bundle name
     * the out-of-circulation history model uses.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("OutOfCirculation_Res");
    private IPOTableRowHelper tableRowHelper;    
    public boolean isSomethingChanged = false;
    /**
     * Stored once by the constructor and read only by isColumnSuposeToShow, where the value 2
     * hides column 3.
     */
    private int tabNumber;
        
    /** Creates a new instance of OutOfCircRestockingTableModel */
    public OutOfCircRestockingTableModel(int tabNumber) {
        this.tabNumber = tabNumber;
        // The language is read once here and handed to the helper, which answers every getValueAt
        // call for this model.
        tableRowHelper = new OutOfCircRestockingDTOTableRowHelper(ProxyAppServer.getInstance(), ABSSettings.getCurrentLanguage());              
    }
    
    
    /**
     * The helper maps the model column index to a value, so its numbering must match the headers
     * and classes below; for col 10 it should return an Integer to agree with getColumnClass.
     */
    public Object getValueAt(int row, int col) {
        Object outofcirculationhistory = getObjectAt(row);
        
        return tableRowHelper.getValueAtColumn(outofcirculationhistory, col);
    }
    /**
     * Every cell is read-only whatever the row or column, so the table never writes values back
     * into the row objects.
     */
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    /**
     * Fixed at 33, matching cases 0 to 32 in getColumnName and getColumnClass; adding a column
     * means extending all three as well as the row helper.
     */
    public int getColumnCount() {
        return 33;
    }
    
    /**
     * Maps each index to a bundle key; an index outside 0 to 32 falls through to an empty header
     * rather than throwing.
     */
    public String getColumnName(int col) {
        switch(col) {
            case 0: return res.getString("colDate");
            case 1: return res.getString("colCustomer_");
            case 2: return res.getString("colCustomer_Name");
            case 3: return res.getString("colWearer_");
            case 4: return res.getString("colWearer_Name");
            case 5: return res.getString("colID_Code");
            case 6: return res.getString("colProduct");
            case 7: return res.getString("colProduct_Description");
            case 8: return res.getString("colReason");
            case 9: return res.getString("colReason_Description");
            case 10: return res.getString("colQuantity");
            case 11: return res.getString("colInCircDate");
            // Columns 12 to 14 carry the year, week and day headers and are typed Integer in
            // getColumnClass.
            case 12: 
                return res.getString("colOutOfCircYear");
            case 13: 
                return res.getString("colOutOfCircWeek");
            case 14: 
                return res.getString("colOutOfCircDay");
            case 15: return res.getString("colStatus");
            case 16: return res.getString("colSystem_User_ID");
            case 17: return res.getString("colTimestamp");
            case 18: return res.getString("colPrice");
            case 19: return res.getString("colInvoiced_Business");
            case 20: return res.getString("colInvoiced_Business1");
            case 21: return res.getString("colAmount");
            case 22:  return res.getString("colCurrency");
            case 23: return res.getString("colCustomerOwned");
            case 24: return res.getString("colCustomerRelated");
            case 25: return res.getString("colSize");
            case 26: return res.getString("colSizeDescr");
            case 27: return res.getString("colQuality");
            case 28: return res.getString("colWorkstation");
            case 29: return res.getString("colStockroom");
            case 30: return res.getString("colInvoicenr");
            case 31: return res.getString("colCostCenterCode");
            case 32: return res.getString("colCostCenterDesc");
        }
        
        return "";
    }
    
    /**
     * JTable uses these classes to pick renderers and sorting. The date columns use java.sql.Date,
     * column 17 uses Timestamp, and any index without a case gets String from the final return.
     */
    public Class getColumnClass(int col) {
        switch(col) {
            case 0: return Date.class;
            case 1: return Long.class;
            case 2: return String.class;
            case 3: return Long.class;
            case 4: return String.class;
            case 5: return String.class;
            case 6: return String.class;
            case 7: return String.class;
            case 8: return String.class;
            case 9: return String.class;
            case 10: return Integer.class;
            case 11: return Date.class;
            case 12: return Integer.class;
            case 13: return Integer.class;
            case 14: return Integer.class;
            case 17: return Timestamp.class;
            case 18: return Double.class;
            case 21: return Double.class;
            case 23: return Boolean.class;
            case 24: return Boolean.class;
            case 30: return Long.class;
            // These grouped indices return String, the same result the fallback after the switch
            // gives.
            case 15:
            case 16:
            case 19:
            case 20:
            case 22:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 31:
            case 32:
                return String.class;
        }
        return String.class;
    }
    
    /**
     * No column here is given a property name; every index returns null.
     */
    public String getColumnProperty(int col) {
        return null;
    }
    
    /**
     * Only column 3, the wearer-number header, depends on the tab: it is hidden when the model was
     * built with tabNumber 2. Column 4, the wearer name, stays visible.
     */
    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        if(columnIndex==3)
            return !(tabNumber==2);
        return true;
    }
}
