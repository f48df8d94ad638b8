/*
 * Shows the lines of a weighing ticket as a 20-column table, with getValueAtColumn mapping one
 * line object to the cells of its row. The constructor reads the default weight decimals, the
 * weight unit and the soil delivery note module once. getValueAtColumn uses the first two for
 * weight rounding and the unit column, and isColumnSuposeToShow uses the module flag to hide the
 * delivery note columns. Headers come from a bundle loaded on the first call to getColumnName.
 */
package obvatia.models.delivery;

import obvatia.bl.IPOChild;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;

public class WeighingTicketLinesTableModel extends ABSPOChildTableModel {

  /**
   * Transient and loaded lazily in getColumnName, so a deserialized model reloads it there on the
   * next header request.
   */
  private transient ABSResourceBundle res;

  /**
   * Fallback decimals for weights, used when a line carries no positive decimal count of its own;
   * set to 1 if the setting cannot be read.
   */
  private int ssNoOfDecimals;
  /**
   * Shown unchanged in column 7 for every row; stays null if the setting read fails.
   */
  private String ssWeightUnit;
  /**
   * Controls columns 18 and 19; false when the module lookup fails.
   */
  private boolean hasSoilDeliveryNote;

  public WeighingTicketLinesTableModel() {
    readSystemSettingsAndModules();
  }

  private void readSystemSettingsAndModules() {
    // Each value has its own try block, so one failed read does not stop the others.
    try {
      ssNoOfDecimals = ProxyAppServer.getInstance().getIntegerSettingValue(
          "WEIGHTDECIMALSMANUALINPUT");
    } catch (Exception e) {
      ssNoOfDecimals = 1; // default 1
      ExceptionHandler.handleWithLogOnly(e, e.getMessage());
    }

    try {
      ssWeightUnit = ProxyAppServer.getInstance().getStringSettingValue("WEIGHTUNIT");
    } catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, e.getMessage());
    }

    try {
      hasSoilDeliveryNote
          = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SOILTODELIVERYNOTE");
    } catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, e.getMessage());
    }
  }

  public int getColumnCount() {
    return 20;
  }

  protected Object getValueAtColumn(IPOChild poChild, int col) {
    WeighingTicketLine wtl = (WeighingTicketLine) poChild;
    // A positive per-line count takes priority over the setting. Example: line decimals 0 and
    // setting 1 round a gross weight with 1 place, while line decimals 3 use 3.
    int weightDecimals = wtl.getWeightDecimals();

    switch (col) {
      case 0:
        // A missing container, container type, distribution point or packing note gives an empty
        // string for text columns and null for the number and date columns 14, 18 and 19.
        return wtl.getContainer() != null ? wtl.getContainer().getPrimaryID() : "";

      case 1:
        return wtl.getContainerType() != null
            ? wtl.getContainerType().getDescription(ABSSettings.getCurrentLanguage()) : "";

      case 2:
        return wtl.getWeighingCategory().getCode();

      case 3:
        return wtl.getWeighingCategory().getDescription(ABSSettings.getCurrentLanguage());

      case 4:
        return ABSUtil.round(wtl.getGrossWeight(), weightDecimals > 0 ? weightDecimals : ssNoOfDecimals);

      case 5:
        return ABSUtil.round(wtl.getTareWeight(), weightDecimals > 0 ? weightDecimals : ssNoOfDecimals);

      case 6:
        // Net weight is gross minus tare taken before rounding, then rounded with the same
        // decimals as the two inputs.
        return ABSUtil.round(
            wtl.getGrossWeight() - wtl.getTareWeight(), weightDecimals > 0 ? weightDecimals : ssNoOfDecimals);

      case 7:
        return ssWeightUnit;

      case 8:
        return wtl.getWeighingTimestamp();

      case 9:
        // The creation user comes from the parent ticket, while column 11 names the user stored on
        // the line itself.
        return ProxyAppServer.getInstance().getSysUserName(wtl.getWeighingTicket().
            getCreationSystemUserID());

      case 10:
        return wtl.getTimestamp();

      case 11:
        return ProxyAppServer.getInstance().getSysUserName(wtl.getSystemUserID());

      case 12:
        return wtl.getDepartment().getNumber();

      case 13:
        return wtl.getDepartment().getDescription();

      case 14:
        return wtl.getDistributionPoint() != null
            ? wtl.getDistributionPoint().getDistributionPointNumber() : null;

      case 15:
        return wtl.getDistributionPoint() != null ? wtl.getDistributionPoint().
            getDescription() : "";

      case 16:
        return wtl.getDistributionPoint() != null ? wtl.getDistributionPoint().
            getDeliveryPoint().getCode() : "";

      case 17:
        return wtl.getDistributionPoint() != null ? wtl.getDistributionPoint().
            getDeliveryPoint().getDescription() : "";

      case 18:
        return wtl.getPackingNote() != null ? wtl.getPackingNote().getNoteNumber() : null;

      case 19:
        return wtl.getPackingNote() != null ? wtl.getPackingNote().getDeliveryDate() : null;

      default:
        return null;
    }
  }

  public String getColumnName(int col) {
    if (res == null) {
      res = ABSResourceBundle.getBundle("MaintainWeighingTickets_Res");
    }

    switch (col) {
      case 0:
        return res.getString("colWeighedContainer");

      case 1:
        return res.getString("colContainerType");

      case 2:
        return res.getString("colWeighingCategoryCode");

      case 3:
        return res.getString("colWeighingCategoryDesc");

      case 4:
        return res.getString("colGrossWeight");

      case 5:
        return res.getString("colTaraWeight");

      case 6:
        return res.getString("colNetWeight");

      case 7:
        return res.getString("colRegistrationUnit");

      case 8:
        return res.getString("colCreationTimestamp");

      case 9:
        return res.getString("colCreationSystemUser");

      case 10:
        return res.getString("colTimestamp");

      case 11:
        return res.getString("colSystemUser");

      case 12:
        return res.getString("colDepartmentNo");

      case 13:
        return res.getString("colDepartmentDesc");

      case 14:
        return res.getString("colDistribPointNo");

      case 15:
        return res.getString("colDistribPointDesc");

      case 16:
        return res.getString("colDeliveryPointCode");

      case 17:
        return res.getString("colDeliveryPointDesc");

      case 18:
        return res.getString("colDelNoteNumber");

      case 19:
        return res.getString("colDelNoteDeliveryDate");

      default:
        return "";
    }
  }

  /**
   * Weights in 4 to 6 are Double, the department, distribution point and note numbers are Long,
   * and 8 and 10 are timestamps; unlisted indexes default to String.
   */
  public Class getColumnClass(int col) {
    switch (col) {
      case 4:
        return Double.class;

      case 5:
        return Double.class;

      case 6:
        return Double.class;

      case 8:
        return java.sql.Timestamp.class;

      case 10:
        return java.sql.Timestamp.class;

      case 12:
        return Long.class;

      case 14:
        return Long.class;

      case 16:
        return String.class;

      case 18:
        return Long.class;

      case 19:
        return Date.class;

      default:
        return String.class;
    }
  }

  @Override
  public boolean isColumnSuposeToShow(int columnIndex) {
    // The packing note number and delivery date columns appear only with the soil delivery note
    // module.
    if (columnIndex == 18 || columnIndex == 19) {
      return hasSoilDeliveryNote;
    }
    return true;
  }
}
