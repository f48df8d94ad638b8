/*
 * Read-only Swing table model for Container rows. Each cell value comes from a ContainerRowHelper,
 * which receives the row's Container and the column index. This class supplies the 35 headers from
 * the Container_Res bundle, the value class of each column, and bean property names for columns 0
 * to 12. The constructor asks the application server once whether the current plant has the
 * EXCHANGECARTS module, and that answer decides only whether columns 33 and 34 are shown. The same
 * index is used in getColumnName, getColumnClass, getColumnProperty and the helper call, so a
 * column can only be added or moved by changing all of them together.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerRowHelper;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * <p>Container table model</p>
 *
 */
public class ContainerTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

    /**
     * The field is transient, so serialization skips it and a deserialized model holds null here,
     * because the field is only initialised when an instance is constructed.
     */
    private transient ABSResourceBundle res         = obvatia.util.ABSResourceBundle.getBundle("Container_Res");
    /**
     * The helper is built with the language current at construction, so a later language change is
     * not seen by an existing model.
     */
    private transient ContainerRowHelper  tableRowHelper = new ContainerRowHelper(ABSSettings.getCurrentLanguage());
    
    
    /**
     * This stays false when the module lookup throws, which hides the two exchange-cart columns.
     */
    private boolean hasExchangeCartsModule = false;

    public ContainerTableModel() {
    	try {
			// The lookup runs once per model instance. Switching plant afterwards does not refresh
			// it.
			this.hasExchangeCartsModule = ProxyAppServer.getInstance().hasModuleForCurrentPlant("EXCHANGECARTS");
		} catch (Exception e) {
			// The failure is only logged, so construction still succeeds with the module treated
			// as absent.
			ExceptionHandler.handleWithLogOnly(e, "Error reading module exchangecarts");
		}
    }

    public Object getValueAt(int row, int col) {
        // The cast assumes every row object in the model is a Container. Any other type raises a
        // ClassCastException while the table renders.
        Container container = (Container) getObjectAt(row);
        return tableRowHelper.getValueAtColumn(container, col);
    }

    /**
     * The body is empty, so any value passed in is discarded. This matches isCellEditable, which
     * returns false for every cell.
     */
    public void setValueAt(Object value, int row, int col) {
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public int getColumnCount() {
        // This must equal the highest case index plus one. Here that is 34 + 1 = 35.
        return 35;
    }

    public String getColumnName(int col) {

        // Each index maps to one key in the Container_Res bundle. Columns 33 and 34 always get a
        // header, even when isColumnSuposeToShow reports them hidden.
        switch (col) {

        case 0:
            return res.getString("lblIDCode");

        case 1:
            return res.getString("lblTareW");

        case 2:
            return res.getString("lblUsedByAnotherBU");

        case 3:
            return res.getString("lblStayChangeDate");

        case 4:
            return res.getString("lblLastInScanDate");

        case 5:
            return res.getString("lblOutScanDate");

        case 6:
            return res.getString("lblDesinfectionDate");

        case 7:
            return res.getString("lblLastNoteNumber");

        case 8:
            return res.getString("lblNumberOfDesinfections");

        case 9:
            return res.getString("lblNumberOfShipments");

        case 10:
            return res.getString("lblNumberOfDaysAtCustPrev");

        case 11:
            return res.getString("lblDateActive");

        case 12:
            return res.getString("lblDateInactive");

        case 13:
            return res.getString("lblSecondaryID");

        case 14:
            return res.getString("lblSystemUserID");

        case 15:
            return res.getString("lblTimestamp");

        case 16:
            return res.getString("lblType");

        case 17:
            return res.getString("lblOwnedBY");

        case 18:
            return res.getString("lblPrevCustomer");

        case 19:
            return res.getString("lblPrevCustomerNo");

        case 20:
            return res.getString("lblPrevBUCode");

        case 21:
            return res.getString("lblPrevBUDesc");

        case 22:
            return res.getString("lblCustomer");

        case 23:
            return res.getString("lblCustomerNo");

        case 24:
            return res.getString("lblBUCode");

        case 25:
            return res.getString("lblBUDesc");

        case 26:
            return res.getString("lblPrevStay");

        case 27:
            return res.getString("lblStay_Text");

        case 28:
            return res.getString("lblPrevDeptNo");

        case 29:
            return res.getString("lblPrevDept");

        case 30:
            return res.getString("lblDeptNo");

        case 31:
            return res.getString("lblDept");

        case 32:
            return res.getString("lblStayNr");
            
        case 33: return res.getString("lblExchangeCart");
        
        case 34: return res.getString("lblExchangeCartReplacement");

        // Indexes outside 0 to 34 get an empty header instead of an exception.
        default:
            return "";
        }
    }

    /**
     * The returned class should match what the row helper produces for the same index. For
     * example, column 1 is declared Double and columns 7 to 10 are declared Long.
     */
    public Class getColumnClass(int col) {

        switch (col) {

        case 0:
            return String.class; 

        case 1:
            return Double.class; 

        case 2:
            return Boolean.class; 

        case 3:
            // Columns 3 to 6 and 15 are declared as Timestamp, while columns 11 and 12 use
            // java.sql.Date.
            return java.sql.Timestamp.class; 

        case 4:
            return java.sql.Timestamp.class; 

        case 5:
            return java.sql.Timestamp.class; 

        case 6:
            return java.sql.Timestamp.class; 

        case 7:
            return Long.class; 

        case 8:
            return Long.class; 

        case 9:
            return Long.class; 

        case 10:
            return Long.class; 

        case 11:
            return java.sql.Date.class; 

        case 12:
            return java.sql.Date.class; 

        case 13:
            return String.class; 

        case 14:
            return String.class; 

        case 15:
            return java.sql.Timestamp.class; 

        case 16:
            return String.class; 

        case 17:
            return String.class; 

        case 18:
            return String.class; 

        case 19:
            return Long.class; 

        case 20:
            return String.class; 

        case 21:
            return String.class; 

        case 22:
            return String.class; 

        case 23:
            return Long.class; 

        case 24:
            return String.class; 

        case 25:
            return String.class; 

        case 26:
            return String.class; 

        case 27:
            return String.class; 

        case 28:
            return Long.class; 

        case 29:
            return String.class; 

        case 30:
            return Long.class; 

        case 31:
            return String.class; 

        case 32:
            return Long.class;
            
        case 33: return Boolean.class;
        
        case 34: return Boolean.class; 

        default:
            return String.class;
        }
    }

    /**
     * Only columns 0 to 12 have a property name. Every column from 13 upward, including
     * out-of-range indexes, yields null.
     */
    public String getColumnProperty(int col) {

        switch (col) {

        case 0:
            return "primaryID";

        case 1:
            return "tareWeight";

        case 2:
            return "usedByOtherBU";

        case 3:
            return "stayChangeDate";

        case 4:
            return "lastInScanDate";

        case 5:
            return "lastOutScanDate";

        case 6:
            return "lastDisinfectionDate";

        case 7:
            return "lastNoteNumber";

        case 8:
            return "numberOfDesinfections";

        case 9:
            return "numberOfShipments";

        case 10:
            return "numberOfDaysAtCustPrev";

        case 11:
            return "dateActive";

        case 12:
            return "dateInactive";

        default:
            return null;
        }
    }
    
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Columns 33 and 34 follow the module flag, and every other index is always reported as
        // shown. Without the module, 33 of the 35 columns remain.
        if (columnIndex == 33 || columnIndex == 34) {
            return this.hasExchangeCartsModule;
        }
        return true;
    }
}
