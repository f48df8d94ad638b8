/*
 * Feeds issue history rows into a nineteen-column table whose cell values come from a row helper
 * rather than from this class. The constructor picks the helper once, IssueHistoryTableRowHelper
 * by default or IssueHistoryDTOTableRowHelper when useVO is true, both built with the server proxy
 * and the current language, and getValueAt forwards each row object and column index to it.
 * Headers and column types are fixed here and must stay in step with the helper's column order. No
 * cell can be edited, and the wearer columns are hidden on tab 2.
 */
package obvatia.models.scan;

import obvatia.bl.scan.IssueHistoryDTOTableRowHelper;
import obvatia.bl.scan.IssueHistoryTableRowHelper;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

public class IssueHistoryTableModel extends ABSPOTableModel{    
    
    ABSResourceBundle res = ABSResourceBundle.getBundle("IssueHistory_Res");
    
    private IssueHistoryTableRowHelper tableRowHelper;
    /**
     * Read only by isColumnSuposeToShow; a value of 2 hides the wearer columns.
     */
    private int tabNumber = 0;
    
    public IssueHistoryTableModel() {
        // Defaults to the plain helper and tab 0, so all nineteen columns are shown.
        this(false,0);
    }
    
    public IssueHistoryTableModel(boolean useVO, int tabNumber) {
        this.tabNumber = tabNumber;
        // The language is read when the helper is built here, so a later language change needs a
        // new model.
        if (!useVO)
            tableRowHelper = new IssueHistoryTableRowHelper(ProxyAppServer.getInstance(), ABSSettings.getCurrentLanguage()); 
        else 
            tableRowHelper = new IssueHistoryDTOTableRowHelper(ProxyAppServer.getInstance(), ABSSettings.getCurrentLanguage());
    }
    
    public Object getValueAt(int row, int col) {
        // All value logic lives in the helper; this model only supplies the row object from the
        // base class and the column index.
        return tableRowHelper.getValueAtColumn(getObjectAt(row), col);
    }
    

        
    /**
     * Does nothing; with isCellEditable false for every cell, a JTable does not start edits that
     * would reach it.
     */
    public void setValueAt(Object value, int row, int col) {
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public int getColumnCount() {
        // Nineteen columns, indexes 0 to 18, matching the cases in getColumnName and
        // getColumnClass.
        return 19;
    }

    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return res.getString("colDate");
            case 1:    
                return res.getString("colCustomer_");
            case 2:
                return res.getString("colCustomer_Name");
            case 3: 
                return res.getString("colWearer_");
            case 4:   
                return res.getString("colWearer_Name");
            case 5:
                return res.getString("colID_Code");
            case 6:
                return res.getString("colProduct");
            case 7:
                return res.getString("colProduct_Description");
            case 8:
                return res.getString("colReason");
            case 9:
                return res.getString("colReason_Description");
            case 10:
                return res.getString("colQuantity");
            case 11:
                return res.getString("colStatus");
            case 12:
                return res.getString("colSystem_User_ID");                            
            case 13:
                return res.getString("colTimestamp");                            
            case 14:
                return res.getString("colInvoiced_Business");                            
            case 15:
                return res.getString("colInvoiced_Business1");                            
            case 16:
                return res.getString("colAmount");                                            
            case 17: 
                return res.getString("colCostCenterCode");
            case 18: 
                return res.getString("colCostCenterDesc");
            
        }
        // Any index outside 0 to 18 falls through to an empty header.
        return "";
    }

    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                // This Date is java.sql.Date, as imported.
                return Date.class;
            case 1:    
                return Long.class;
            case 2:
                return String.class;
            case 3: 
                return Long.class;
            case 4:   
                return String.class;
            case 5:
                return String.class;
            case 6:
                return String.class;
            case 7:
                return String.class;
            case 8:
                return String.class;
            case 9:
                return String.class;
            case 10:
                // Quantity is declared Integer here, while the multi-read models declare their
                // quantities as Long.
                return Integer.class;
            case 11:
                return String.class;
            case 12:
                return String.class;                            
            case 13:
                return Timestamp.class;
            case 14:
                return String.class;                     
            case 15:
                return String.class;                     
            case 16:
                // The amount in column 16 is the only Double column.
                return Double.class;                            
            case 17: 
                return String.class;
            case 18: 
                return String.class;
            

                            
        }
        return String.class;
    }

    /**
     * Property paths follow getColumnName; columns 3, 4, 9 and 12 and above return null.
     */
    public String getColumnProperty(int col) {
        // Cases are not in index order, since 3 and 4 come last, so check by value rather than
        // position when adding a path.
        switch (col) {
            case 0:
                return "inCircDate";
            case 1:    
                return "customer.customernumber";
            case 2:
                return "customer.name";
            case 5: 
                return "uniqueItem.primaryID";
            case 6:   
                return "product.code";
            case 7:
                return "product.description";
            case 8:
                return "reasonCode.code";
            case 9:
                return null;
            case 10:
                return "quantity";
            case 11:
                return "issueStatus";
            case 3:
                return null;
            case 4:
                return null;

        }
        return null;
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Columns 3 and 4 carry the wearer number and name; they are hidden only when tabNumber is
        // 2, so tabs 0 and 1 show them.
        if (columnIndex == 3 || columnIndex == 4)
            return (tabNumber != 2);
        else
            return true;
    }

}
