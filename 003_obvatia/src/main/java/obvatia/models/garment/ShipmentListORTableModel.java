/*
 * Presents ShipmentListOR objects as nine table columns. getValueAt reads each cell from the
 * object at that row, while getColumnName and getColumnClass give the localized header and type
 * for the same indexes, so these three switches and getColumnCount must stay in step. The
 * receive-status column is typed as the nested option model, which pairs the three status numbers
 * with localized labels.
 */
package obvatia.models.garment;

import obvatia.bl.garment.ShipmentListOR;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

public class ShipmentListORTableModel extends ABSPOTableModel {

    /**
     * Created on the first getColumnName call and reused after that.
     */
    private ABSResourceBundle res;

    public ShipmentListORTableModel() {
        super();
    }

    @Override
    public Object getValueAt(int row, int col) {
        ShipmentListOR shipmentlistor = (ShipmentListOR) getObjectAt(row);

        switch (col) {
        case 0:
            return shipmentlistor.getShipmentListNumber();

        case 1:
            // Columns 1 and 3 both read the ship-to business unit, giving its description and its
            // code; a shipment without one shows null in both.
            return shipmentlistor.getShipToBusinessUnit() == null ? null :
                   shipmentlistor.getShipToBusinessUnit().getDescription();

        case 2:
            return shipmentlistor.getStatus() == null ? null :
                   shipmentlistor.getStatus().getDescription(ABSSettings.
                    getCurrentLanguage());

        case 3:
            return shipmentlistor.getShipToBusinessUnit() == null ? null :
                   shipmentlistor.getShipToBusinessUnit().getCode();

        case 4:
            return shipmentlistor.getCompletionDate();

        case 5:
            // The name lookup goes through the application server proxy on every read of this
            // cell.
            return ProxyAppServer.getInstance().getSysUserName(shipmentlistor.
                    getSystemUserID());

        case 6:
            return shipmentlistor.getTimestamp();

        case 7:
            // Returns the raw status number; getColumnClass reports RBBtnReceiveStatus for this
            // column, whose option values are 0, 1 and 2.
            return shipmentlistor.getReceiveStatus();

        case 8:
            return shipmentlistor.getCloseDate();

        // Any index outside 0 to 8 gives null here and an empty header in getColumnName.
        default:
            return null;
        }
    }

    @Override
    public int getColumnCount() {
        return 9;
    }

    @Override
    public String getColumnName(int col) {
        if (res == null) {
            res = ABSResourceBundle.getBundle(
                    "ShipmentListStatusControl_Res");
        }

        switch (col) {
        case 0:
            return res.getString("lblShipmentListNo");

        case 1:
            return res.getString("lblShipToBU");

        case 2:
            return res.getString("lblStatus");

        case 3:
            return res.getString("lblShipToBUCode");

        case 4:
            return res.getString("lblCompletionDate");

        case 5:
            return res.getString("lblSystemUser");

        case 6:
            return res.getString("lblTimestamp");

        case 7:
            return res.getString("lblReceiveStatus");

        case 8:
            return res.getString("lblCloseDate");

        default:
            return "";
        }
    }


    @Override
    public Class getColumnClass(int col) {
        switch (col) {
        case 0:
            return Long.class;
        case 4:
            return java.sql.Date.class;
        case 6:
            return java.sql.Timestamp.class;
        case 7:
            return RBBtnReceiveStatus.class;
        case 8:
            return java.sql.Date.class;
        default:
            return String.class;
        }
    }

    static public class RBBtnReceiveStatus extends ABSRBBtnGroupModel {

        private ABSResourceBundle res =
                ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");

        /**
         * The arrays run in parallel: optionText[i] is the label for optionValues[i], so value 1
         * pairs with the partly-received text.
         */
        public RBBtnReceiveStatus() {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 0;
            optionText[0] = res.getString("ReceiveStatusNotReceived");

            optionValues[1] = 1;
            optionText[1] = res.getString("ReceiveStatusPartlyReceived");

            optionValues[2] = 2;
            optionText[2] = res.getString("ReceiveStatusCompletelyReceived");
        }
    }
}
