/*
 * Presents bag-tag records as a 31-column table, where each row holds a DTOBagTag and getValueAt,
 * getColumnName and getColumnClass map the same column index to a value, a localized header and a
 * type. The constructor asks the app server once whether the current plant has the EXTRABAGS
 * module, and that flag alone decides whether column 30 is shown. Rows passed to updateObject as
 * BagTag objects are converted to DTOBagTag first, so those rows have the type that getValueAt
 * casts to. Only columns 29 and 30 expose property names through getColumnProperty.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.DTOBagTag;
import obvatia.forms.delivery.JBagTagStatusControl;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;

public class BagTagStatusControlTableModel extends ABSPOTableModel {

    /**
     * Supplies the header text for getColumnName, looked up by label key.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("BagTagStatusControl_Res");
    /**
     * Stays false when the module lookup fails, which hides column 30.
     */
    private boolean hasExtraBags = false;

    public BagTagStatusControlTableModel() {
        try {
            // The module check uses the plant code of the business unit current at construction
            // time and is never run again for this model.
            hasExtraBags = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTRABAGS");
        } catch (Exception ex) {
            // A failed lookup is only reported; the model is still built, with the extra-bag
            // column hidden.
            ExceptionHandler.handle(ex);
        }
    }

    @Override
    public int getColumnCount() {
        // This count must match the cases in getValueAt, getColumnName and getColumnClass, so
        // adding a column means extending all three switches and this number.
        return 31;
    }

    @Override
    public boolean isColumnSuposeToShow(int col) {
        // Column 30 is the only conditional column; every other index is reported as visible.
        if (col == 30) {
            return hasExtraBags;
        }
        return true;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Every row is expected to be a DTOBagTag; updateObject converts BagTag rows so that this
        // cast holds for them.
        DTOBagTag bagTag = (DTOBagTag) getObjectAt(rowIndex);
        switch (columnIndex) {
            case 0:
                return bagTag.getPrimaryID();
            case 1:
                return bagTag.getCustomerNumber();
            case 2:
                return bagTag.getCustomerName();
            case 3:
                return bagTag.getDepartmentNumber();
            case 4:
                return bagTag.getDistributionPointNr();
            case 5:
                return bagTag.getStatus();
            case 6:
                return bagTag.getStayDescription();
            case 7:
                return bagTag.getDeliveryDate();
            case 8:
                return bagTag.getPickUpDate();
            case 9:
                return bagTag.getWorkstationCode();
            case 10:
                return bagTag.getDepartmentDescription();
            case 11:
                return bagTag.getDistributionPointDesc();
            case 12:
                // Packing note numbers of zero or below show as an empty cell. For example, 0
                // gives null and 15 gives 15.
                return (bagTag.getPackingNoteNR() > 0 ? bagTag.getPackingNoteNR() : null);
            case 13:
                // Route and stop numbers use >= 0, so 0 is shown as a real value and only
                // negatives are blanked. For example, -1 gives null and 0 gives 0.
                return (bagTag.getRouteNumber() >= 0 ? bagTag.getRouteNumber() : null);
            case 14:
                return bagTag.getRouteDesc();
            case 15:
                return (bagTag.getStopNr() >= 0 ? bagTag.getStopNr() : null);
            case 16:
                return bagTag.isUnexpected();
            case 17:
                return bagTag.getUnloadedDate();
            case 18:
                return bagTag.getSortedDate();
            case 19:
                return (bagTag.getPickUpRouteNumber() >= 0 ? bagTag.getPickUpRouteNumber() : null);
            case 20:
                return bagTag.getPickUpRouteDesc();
            case 21:
                return (bagTag.getPickUpStopNr() >= 0 ? bagTag.getPickUpStopNr() : null);
            case 22:
                return (bagTag.getPnRouteNumber() >= 0 ? bagTag.getPnRouteNumber() : null);
            case 23:
                return bagTag.getPnRouteDesc();
            case 24:
                return (bagTag.getPnStopNr() >= 0 ? bagTag.getPnStopNr() : null);
            case 25:
                return bagTag.getPriority();
            case 26:
                return bagTag.getLastScanTimestamp();
            case 27:
                // The user name is fetched through the app server each time this cell is read, not
                // stored on the row.
                return ProxyAppServer.getInstance().getSysUserName(bagTag.getSystemUserID());
            case 28:
                return bagTag.getTimestamp();
            case 29:
                // The reprinted flag is true when the bag is not an extra bag and its primary ID
                // does not end in "00". For example, an ID ending "07" gives true and one ending
                // "00" gives false. The primary ID needs at least two characters for the substring
                // call.
                return !bagTag.isExtraBag() && !bagTag.getPrimaryID().substring(bagTag.getPrimaryID().length()-2).equals("00");
            case 30:
                return bagTag.isExtraBag();
            default:
                return null;
        }
    }

    @Override
    public String getColumnName(int col) {
        // Headers come from the resource bundle by key. Columns 13 to 15 show the plain route and
        // stop fields under return-route labels, 19 to 21 the pick-up fields, and 22 to 24 the
        // packing-note route fields under delivery labels.
        switch (col) {
            case 0:
                return res.getString("lblPrimaryID");
            case 1:
                return res.getString("lblCustNr");
            case 2:
                return res.getString("lblCustName");
            case 3:
                return res.getString("lblDepartment");
            case 4:
                return res.getString("lblConsPoint");
            case 5:
                return res.getString("lblStatus");
            case 6:
                return res.getString("lblStay");
            case 7:
                return res.getString("lblDeliveryDate");
            case 8:
                return res.getString("lblPickUpDate");
            case 9:
                return res.getString("lblWorkstation");
            case 10:
                return res.getString("lblDepartmentDesc");
            case 11:
                return res.getString("lblConsPointDesc");
            case 12:
                return res.getString("lblPackingNoteNumber");
            case 13:
                return res.getString("lblReturnRoute");
            case 14:
                return res.getString("lblReturnRouteDesc");
            case 15:
                return res.getString("lblReturnStop");
            case 16:
                return res.getString("lblUnexpected");
            case 17:
                return res.getString("lblUnloadedDate");
            case 18:
                return res.getString("lblSortedDate");
            case 19:
                return res.getString("lblPickUpRoute");
            case 20:
                return res.getString("lblPickUpRouteDesc");
            case 21:
                return res.getString("lblPickUpStop");
            case 22:
                return res.getString("lblDeliveryRoute");
            case 23:
                return res.getString("lblDeliveryRouteDesc");
            case 24:
                return res.getString("lblDeliveryStop");
            case 25:
                return res.getString("lblPriority");
            case 26:
                return res.getString("lblLastScannedTimestamp");
            case 27:
                return res.getString("lblUsername");
            case 28:
                return res.getString("lblTimestamp");
            case 29:
                return res.getString("lblReprinted");
            case 30:
                return res.getString("lblExtraBag");
            default:
                return null;
        }
    }

    @Override
    public Class getColumnClass(int col) {
        // The classes must fit the values from getValueAt. The number columns that can hold null
        // are Integer, so a blank cell still has the right column type. For column 5, JTable
        // chooses the renderer registered for StatusRBModel.
        switch (col) {
            case 0:
                return String.class;
            case 1:
                return Long.class;
            case 2:
                return String.class;
            case 3:
                return Long.class;
            case 4:
                return Long.class;
            case 5:
                return JBagTagStatusControl.StatusRBModel.class;
            case 6:
                return String.class;
            case 7:
                return Date.class;
            case 8:
                return Date.class;
            case 9:
                return String.class;
            case 10:
                return String.class;
            case 11:
                return String.class;
            case 12:
                return Integer.class;
            case 13:
                return Integer.class;
            case 14:
                return String.class;
            case 15:
                return Integer.class;
            case 16:
                return Boolean.class;
            case 17:
                return Date.class;
            case 18:
                return Date.class;
            case 19:
                return Integer.class;
            case 20:
                return String.class;
            case 21:
                return Integer.class;
            case 22:
                return Integer.class;
            case 23:
                return String.class;
            case 24:
                return Integer.class;
            case 25:
                return Integer.class;
            case 26:
                return Timestamp.class;
            case 27:
                return String.class;
            case 28:
                return Timestamp.class;
            case 29:
                return Boolean.class;
            case 30:
                return Boolean.class;
            default:
                // Unknown indexes fall back to String, while getValueAt and getColumnName return
                // null for them.
                return String.class;
        }
    }

    @Override
    public String getColumnProperty(int col) {
        // Only the two boolean flag columns have property names; every other column returns null.
        switch (col) {
            case 29:
                return "REPRINTED";
            case 30:
                return "EXTRABAG";
            default:
                return null;
        }
    }

    @Override
    public void updateObject(int row, Object obj, boolean fire) {
        // BagTag rows are turned into their DTO form before storage, because getValueAt reads
        // every row as a DTOBagTag.
        if (obj instanceof BagTag) {
            DTOBagTag bagTag = BagTag.toDTOObject((BagTag) obj);
            super.updateObject(row, bagTag, fire);
        } else {
            super.updateObject(row, obj, fire);
        }
    }

}
