/*
 * Presents ActiveStockLocation objects as a read-only fourteen-column table. The column index
 * drives getValueAt, getColumnName, getColumnClass and getColumnProperty. Those switches must stay
 * aligned with each other and with getColumnCount, so adding or moving a column means changing all
 * five places. Most cells read a getter of the row object directly. The system-user column is
 * different: it turns the stored user ID into a name through the application server each time the
 * cell is read.
 */
package obvatia.models.scan;

import obvatia.bl.scan.ActiveStockLocation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

public class ActiveStockLocationTableModel extends ABSPOTableModel
{
    /**
     * Loaded once per model instance and used only for the localized column headers returned by
     * getColumnName.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ActiveStockLocation_Res");

    /**
     * Fetches the row object and casts it, so every row placed in this model must be an
     * ActiveStockLocation or a ClassCastException is thrown here.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        ActiveStockLocation activeStockLocation = (ActiveStockLocation)getObjectAt(rowIndex);
        switch(columnIndex)
        {
            case 0: return activeStockLocation.getSection();
            case 1: return activeStockLocation.getLocation();
            case 2: return activeStockLocation.getUniqueID();
            case 3: return activeStockLocation.getPriority();
            case 4: return activeStockLocation.isActive();
            case 5: return activeStockLocation.getMaximumLength();
            case 6: return activeStockLocation.getMaximumWidth();
            case 7: return activeStockLocation.isMultipleStorageAllowed();
            case 8: return activeStockLocation.isMultipleCustomersAllowed();
            case 9: return activeStockLocation.isMultipleProductSizeAllowed();
            case 10: return activeStockLocation.getDaysToDisplay();
            case 11: return activeStockLocation.getDelSchemesToDisplay();
            // Each read of this cell makes a call through the ProxyAppServer singleton to
            // translate the stored user ID into a user name, so repaints repeat the lookup.
            case 12: return ProxyAppServer.getInstance().getSysUserName(activeStockLocation.getSystemUserID());
            case 13: return activeStockLocation.getTimestamp();
        }
        // Indices outside 0 to 13 yield an empty cell rather than an exception.
        return null;
    }

    /**
     * Edits are discarded; together with isCellEditable returning false, the table never changes a
     * location.
     */
    public void setValueAt(Object value, int row, int col){}

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    public int getColumnCount()
    {
        // Must equal the number of cases handled by getValueAt, getColumnName and getColumnClass.
        return 14;
    }

    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0: return res.getString("lblSection");
            case 1: return res.getString("lblLocation");
            case 2: return res.getString("lblUniqueID");
            case 3: return res.getString("lblPriority");
            case 4: return res.getString("lblActive");
            case 5: return res.getString("lblMaximumLength");
            case 6: return res.getString("lblMaximumWidth");
            case 7: return res.getString("lblMultipleStorageAllowed");
            case 8: return res.getString("lblMultipleCustomersAllowed");
            case 9: return res.getString("lblMultipleProductSizeAllowed");
            // Columns 10 and 11 carry the days and delivery schemes to display, labelled with the
            // "all days" and "all delivery schemes" keys.
            case 10: return res.getString("lblAllDays");
            case 11: return res.getString("lblAllDelSchemes");
            case 12: return res.getString("lblSystemUserID");
            case 13: return res.getString("lblTimestamp");
        }
        return "";
    }

    /**
     * Columns 10 and 11 are declared as ArrayList because their getters return collections; any
     * index not listed falls back to String.
     */
    public Class getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
            case 1:
            case 2: return String.class;

            case 3: return Integer.class;

            case 4:
            case 7:
            case 8:
            case 9: return Boolean.class;

            case 5:
            case 6: return Double.class;

            case 10:
            case 11: return ArrayList.class;

            case 12: return String.class;
            case 13: return Timestamp.class;

        }
        return String.class;
    }

    /**
     * Only columns 0 to 9 map to a property name; columns 10 to 13 and any other index return
     * null.
     */
    public String getColumnProperty(int index)
    {
        switch(index)
        {
            case 0: return "section";
            case 1: return "location";
            case 2: return "uniqueID";
            case 3: return "priority";
            case 4: return "active";
            case 5: return "maximumLength";
            case 6: return "maximumWidth";
            case 7: return "multipleStorageAllowed";
            case 8: return "multipleCustomersAllowed";
            case 9: return "multipleProductSizeAllowed";
            case 12: return null;
            case 13: return null;
        }
        return null;
    }
}
