package obvatia.forms.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.delivery.ReferenceWeighingDetails;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

/**
 * <p>Title: ReferenceWeighingDetailsTableModel</p>
 * <p>Description: Table model to show details for a particular Reference Weighing Per Customer
 * </p>
 */
public class ReferenceWeighingDetailsTableModel extends ABSPOChildTableModel {
    /**
     * Same resource bundle as ReferenceWeighingPerCustomerTable, so both screens share their
     * message and column keys.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ReferenceWeighingPerCustomer_Res");
    /**
     * This default of 2 decimals is kept whenever the server setting cannot be read.
     */
    private int noOfDecimalsWeight = 2;
    
    /**
     * Constructor. Retrieve the number of decimals for the theoretical weight.
     */
    public ReferenceWeighingDetailsTableModel() {
        // A failure here is reported, but construction goes on and rounding falls back to the
        // default precision.
        try {
            noOfDecimalsWeight = ProxyAppServer.getInstance().getIntegerSettingValue("WEIGHTDECIMALSMANUALINPUT");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex, res.getString("msgError_getting"));
    }
        
    }
    /**
     * Get details for specified record
     * @param poChild reference weighing details record
     * @param col column number
     * @return details
     */
    protected Object getValueAtColumn(IPOChild poChild, int col) {
        ReferenceWeighingDetails rwd = (ReferenceWeighingDetails) poChild;
        // Column indexes 0 to 9 must stay in step with getColumnName, getColumnClass and
        // getColumnCount, which returns 10.
        switch (col) {
        case 0:
            return rwd.getProductLink().getCode();
        case 1:
            return rwd.getProductLink().getDescription();
        case 2:
            return rwd.getSizeDefinitionLink().getCode();
        case 3:
            return rwd.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage());
        case 4:
            // Boxed as Integer to match Integer.class, which getColumnClass reports for column 4.
            return new Integer(rwd.getQuantity());
        case 5:
            return rwd.getSizeDefinitionLink().getDescription();
        case 6:
            return rwd.getFinishingMethod().getCode();
        case 7:
            // The user name is looked up on the application server every time this cell is read.
            return ProxyAppServer.getInstance().getSysUserName(rwd.getSystemUserID());
        case 8:
            return rwd.getTimestamp();
        case 9:
            // The theoretical weight is the piece weight times the quantity, rounded to the
            // configured decimals. For example, a piece weight of 0.25 and a quantity of 3 give
            // 0.75.
            return new Double(ABSUtil.round(rwd.getPieceWeight()*rwd.getQuantity(),this.noOfDecimalsWeight));
        // Indexes outside 0 to 9 yield null.
        default:return null;
        }
    }

    /**
     * Allow modifications in the quantity column
     * @param row row number
     * @param col column
     * @return true/false
     */
    public boolean isCellEditable(int row, int col) {
        // Only the quantity column accepts editing. setValueAt does nothing, so an edited value is
        // not stored by this model.
        if (col == 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * getColumnCount
     *
     * @return int
     */
    public int getColumnCount() {
        // This count must match the cases handled in getValueAtColumn and getColumnName.
        return 10;
    }

    /**
     * getColumnName
     *
     * @param col int
     * @return String
     */
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("colProductCode");
        case 1:
            return res.getString("colProductDesc");
        case 2:
            return res.getString("colSizeDefCode");
        case 3:
            return res.getString("colFmDesc");
        case 4:
            return res.getString("colQuantity");
        case 5:
            return res.getString("colSizeDefDesc");
        case 6:
            return res.getString("colFmCode");
        case 7:
            return res.getString("lblSystemUser");
        case 8:
            return res.getString("lblTimestamp");
        case 9:
            return res.getString("lblTheoreticalWeight_Text");
        // Unknown columns get an empty header.
        default:return "";
        }
    }

    /**
     * getColumnClass
     *
     * @param col int
     * @return Class
     */
    public Class getColumnClass(int col) {
        switch (col) {
        case 0:
            return String.class;
        case 1:
            return String.class;
        case 2:
            return String.class;
        case 3:
            return String.class;
        case 4:
            return Integer.class;
        case 5:
            return String.class;
        case 6:
            return String.class;
        case 7:
            return String.class;
        case 8:
            return Timestamp.class;
        case 9:
            return Double.class;
        // Columns not listed fall back to String.class.
        default:return String.class;
        }
    }

    /**
     * setValueAt
     *
     * @param value Object
     * @param row int
     * @param col int
     */
    public void setValueAt(Object value, int row, int col) {
        // nothing to do here
    }
}
