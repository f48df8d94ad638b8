/*
 * Lists WeighingTicket objects in a read-only 19-column table, driven by index switches for value,
 * header, type, visibility and property. The constructor reads two module flags once: the soil
 * delivery note module shows column 15, and the internal calculation module hides the route number
 * in column 5. The resource bundle is only assigned in getColumnName, and getValueAt uses it for
 * columns 3 and 9, so those cells need getColumnName to have run first.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.WeighingTicket;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

public class WeighingTicketsTableModel extends ABSPOTableModel {

  /**
   * Transient and assigned on the first getColumnName call; also read by getTicketTypeDesc and the
   * origin column.
   */
  private transient ABSResourceBundle res;

  private boolean hasSoilDeliveryNote;
  private boolean hasInternalCalc;

  public WeighingTicketsTableModel() {
    readModules();
  }

  /**
   * Each lookup has its own try block; a failed one leaves its flag false, which hides column 15
   * or leaves column 5 shown.
   */
  private void readModules() {
    try {
      hasSoilDeliveryNote
          = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SOILTODELIVERYNOTE");
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
    }
    try {
      hasInternalCalc
          = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
    }
  }

  public int getColumnCount() {
    return 19;
  }

  public Object getValueAt(int row, int col) {
    WeighingTicket wt = (WeighingTicket) getObjectAt(row);

    switch (col) {
      case 0:
        return wt.getTicketNumber();

      case 1:
        return wt.getWeighingDate();

      case 2:
        return wt.getDeliveryDate();

      case 3:
        // Soil tickets show the soil label and all others show the clean label.
        return getTicketTypeDesc(wt.isSoilTicket());

      case 4:
        // The status text is looked up in the current language each time the cell is read.
        return wt.getStatus().getDescription(ABSSettings.getCurrentLanguage()).
            getDescription();

      case 5:
        // The route number comes from the last route the ticket was in, and is null when there is
        // none.
        return wt.getLastInRoute() != null ? wt.getLastInRoute().getRouteNumber() : null;

      case 6:
        return wt.getCreationTimestamp();

      case 7:
        return ProxyAppServer.getInstance().getSysUserName(wt.getCreationSystemUserID());

      case 8:
        return wt.getEmployee() != null ? wt.getEmployee().getName() : null;

      case 9:
        return getOriginDesc(res, wt.getOrigin());

      case 10:
        return wt.getCustomer().getNumber();

      case 11:
        return wt.getCustomer().getLegalName();

      case 12:
        return wt.getTimestamp();

      case 13:
        return ProxyAppServer.getInstance().getSysUserName(wt.getSystemUserID());

      case 14:
        // Autoboxed to Boolean, matching getColumnClass for column 14.
        return wt.isTransfer();

      case 15:
        return wt.getDeliveryNoteNumber();

      case 16:
        // Example: a corrected note number of 0 shows as an empty string, and 42 shows as 42.
        return wt.getCorrectedNoteNumber() > 0 ? wt.getCorrectedNoteNumber() : "";

      case 17:
        // A missing consignment note or creation workstation gives an empty string.
        return wt.getConsignmentNote() != null ? wt.getConsignmentNote().getNoteNumber() : "";

      case 18:
        return wt.getCreationWorkstation() != null ? wt.getCreationWorkstation().
            getDescription() : "";

      default:
        return null;
    }
  }

  private String getTicketTypeDesc(boolean soilTicket) {
    return soilTicket ? res.getString("ticketTypeSoil") : res.getString("ticketTypeClean");
  }

  /**
   * Static and takes the bundle as an argument, so it works without a model instance. Origin codes
   * 1 to 3 map to the standard, correction and clean return labels; any other code gives an empty
   * string.
   */
  public static String getOriginDesc(ABSResourceBundle res, int origin) {
    switch (origin) {

      case 1:
        return res.getString("originStandard");

      case 2:
        return res.getString("originCorrection");

      case 3:
        return res.getString("originCleanReturn");

      default:
        return "";
    }
  }

  public String getColumnName(int col) {
    if (res == null) {
      res = ABSResourceBundle.getBundle("MaintainWeighingTickets_Res");
    }

    switch (col) {
      case 0:
        return res.getString("colWeighingTicketNumber");

      case 1:
        return res.getString("colWeighingDate");

      case 2:
        return res.getString("colPlannedDeliveryDate");

      case 3:
        return res.getString("colTicketType");

      case 4:
        return res.getString("colWeighingStatus");

      case 5:
        return res.getString("colRouteNr");

      case 6:
        return res.getString("colCreationTimestamp");

      case 7:
        return res.getString("colCreationSystemUser");

      case 8:
        return res.getString("colEmployee");

      case 9:
        return res.getString("colOrigin");

      case 10:
        return res.getString("colCustomerNumber");

      case 11:
        return res.getString("colCustomerName");

      case 12:
        return res.getString("colTimestamp");

      case 13:
        return res.getString("colSystemUser");

      case 14:
        return res.getString("colTransferTicket");

      case 15:
        return res.getString("colDeliveryNoteNo");

      case 16:
        return res.getString("colCorrectedNoteNo");

      case 17:
        return res.getString("colConsignmentNoteNo");

      case 18:
        return res.getString("colCreationWorkstation");

      default:
        return "";
    }
  }

  /**
   * Number columns 0, 10, 16 and 17 are Long, the route number is Integer, 1, 2, 6 and 12 are
   * dates or timestamps and the transfer flag is Boolean; the rest default to String.
   */
  public Class getColumnClass(int col) {
    switch (col) {
      case 0:
        return Long.class;

      case 1:
        return java.sql.Date.class;

      case 2:
        return java.sql.Date.class;

      case 5:
        return Integer.class;

      case 6:
        return java.sql.Timestamp.class;

      case 10:
        return Long.class;

      case 12:
        return java.sql.Timestamp.class;

      case 14:
        return Boolean.class;

      case 16:
        return Long.class;

      case 17:
        return Long.class;

      default:
        return String.class;
    }
  }

  @Override
  public boolean isColumnSuposeToShow(int columnIndex) {
    // Example: with internal calculation on and no soil module, columns 5 and 15 are hidden and
    // the other 17 are shown.
    if (columnIndex == 15) {
      return hasSoilDeliveryNote;

    } else if (columnIndex == 5) {
      return !hasInternalCalc;

    } else {
      return true;
    }
  }

  @Override
  public String getColumnProperty(int columnIndex) {

    // Property names mix camel case and upper case forms and are returned exactly as given;
    // columns 12 and 13 and any index above 18 give null.
    switch (columnIndex) {
      case 0:
        return "ticketNumber";

      case 1:
        return "weighingDate";

      case 2:
        return "DELIVERYDATE";

      case 3:
        return "soilTicket";

      case 4:
        return "status";

      case 5:
        return "ROUTENUMBER";

      case 6:
        return "CREATIONTIMESTAMP";

      case 7:
        return "CREATIONUSER";

      case 8:
        return "employee";

      case 9:
        return "origin";

      case 10:
        return "customer";

      case 11:
        return "CUSTOMERNAME";

      case 14:
        return "TRANSFERTICKET";

      case 15:
        return "DELIVERYNOTE";

      case 16:
        return "CORRECTEDNOTE";

      case 17:
        return "consignmentNote";

      case 18:
        return "CREATIONWORKSTATION";

      default:
        return null;

    }
  }
}
