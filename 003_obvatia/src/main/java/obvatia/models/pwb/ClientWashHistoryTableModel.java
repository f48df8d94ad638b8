/*
 * Shows a client's delivery notes as an 18-column read-only table with one ClientDeliveryNote per
 * row. The columns cover batch, dates, route, weight, scan starts, invoice numbers and linked
 * notes. The constructor checks once whether the current plant has the RESIDENTDELNOTE module.
 * That flag both blanks the packing note value in getValueAt and hides column 16 in
 * isColumnSuposeToShow.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;

public class ClientWashHistoryTableModel extends ABSPOTableModel {
    /**
     * Column headers come from the Client_Res bundle.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

    /**
     * Stays false when the module lookup throws, which hides column 16 and blanks its values.
     */
    private boolean hasRESIDENTDELNOTE;

    /**
     * Creates a new instance of ClientWashHistoryTableModel
     */
    public ClientWashHistoryTableModel() {
        try {
            hasRESIDENTDELNOTE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RESIDENTDELNOTE");

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

    }

    @Override
    public Object getValueAt(int row, int col) {
        ClientDeliveryNote cdn = (ClientDeliveryNote) getObjectAt(row);

        switch (col) {
            case 0:
                return cdn.getNoteNumber();
            case 1:
                // Columns 1 to 3 read from the note's batch.
                return cdn.getBatch().getYear();
            case 2:
                return cdn.getBatch().getWeek();
            case 3:
                return cdn.getBatch().getBatchNumber();
            case 4:
                return cdn.getCreationDate();
            case 5:
                return cdn.getClosingDate();
            case 6:
                return cdn.getDeliveryDate();
            case 7:
                return cdn.getRoomNumber();
            case 8:
                // A note without a route yields null instead of a route number.
                return (cdn.getRoute() == null) ? null : cdn.getRoute().getRouteNumber();
            case 9:
                return cdn.getStopNumber();
            case 10:
                return cdn.getOrigin();
            case 11:
                // Net weight is gross minus tare, rounded to six decimals. For example, gross 12.5
                // and tare 2.25 give 10.25.
                return ABSUtil.round(cdn.getGrossWeight() - cdn.getTareWeight(), 6);
            case 12:
                return cdn.getStartInscan();
            case 13:
                return cdn.getStartOutscan();
            case 14:
                return cdn.getSequenceNumber();
            case 15:
                return cdn.getInvoiceNumbers();
            case 16:
                // The value needs both the module and a linked packing note; otherwise it is null.
                return hasRESIDENTDELNOTE && cdn.getPackingNote() != null ? cdn.getPackingNote().getNoteNumber() : null;
            case 17:
                // Returns the number of the linked correction note, or null when none is linked.
                return (cdn.getCorrectionClientDelNote() != null) ? cdn.getCorrectionClientDelNote().getNoteNumber() : null;
            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // No cell is editable.
        return false;
    }

    @Override
    public int getColumnCount() {
        // A fixed count; getValueAt, getColumnName and getColumnClass each cover indexes 0 to 17.
        return 18;
    }

    @Override
    public String getColumnName(int col) {

        switch (col) {
            case 0:
                return res.getString("Note_Number");
            case 1:
                return res.getString("Year");
            case 2:
                return res.getString("Week");
            case 3:
                return res.getString("Batch_Number");
            case 4:
                return res.getString("Creation_Date");
            case 5:
                return res.getString("Date_Completed");
            case 6:
                return res.getString("Delivery_Date");
            case 7:
                return res.getString("Room_Number");
            case 8:
                return res.getString("Route_Number");
            case 9:
                return res.getString("Stop_Number");
            case 10:
                return res.getString("Origin");
            case 11:
                return res.getString("Weight");
            case 12:
                return res.getString("Start_Inscan");
            case 13:
                return res.getString("Start_Outscan");
            case 14:
                return res.getString("Sequence_Number");
            case 15:
                return res.getString("Invoice_Number");
            case 16:
                return res.getString("Residential_Note_Number");
            case 17:
                return res.getString("Correction_For_Note");
        }
        // Indexes outside 0 to 17 get an empty header.
        return "";
    }

    @Override
    public Class getColumnClass(int col) {

        switch (col) {
            case 0:
                return Long.class;
            case 1:
                return Integer.class;
            case 2:
                return Integer.class;
            case 3:
                return Long.class;
            case 4:
                return Timestamp.class;
            case 5:
                return Timestamp.class;
            case 6:
                return Date.class;
            case 7:
                return String.class;
            case 8:
                return Integer.class;
            case 9:
                return Integer.class;
            case 10:
                // The origin column uses the radio-button group model from
                // ClientDeliveryNotesTableModel as its column class.
                return ClientDeliveryNotesTableModel.CDNOriginRBBtnGroupModel.class;
            case 11:
                return Double.class;
            case 12:
                return Timestamp.class;
            case 13:
                return Timestamp.class;
            case 14:
                return Integer.class;
            case 15:
                return String.class;
            case 16:
                return Long.class;
            case 17:
                return Long.class;
        }
        // Any other index is typed as String.
        return String.class;
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Only column 16 is conditional; every other column is reported as shown without
        // consulting the superclass.
        if (columnIndex == 16) {
            return hasRESIDENTDELNOTE;
        }
        return true;
    }
}
