/*
 * Table model for the price rows of general weighing categories. Each row shows the category code
 * and description, a soil or clean flag, the price, the start date, and audit and ratification
 * fields. The constructor asks the app server once whether the PRICERATIFICATION module exists for
 * the current plant, and that flag decides whether the three ratification columns are shown.
 * getColumnName loads the resource bundle into res, which getValueAtColumn and checkDuplicate then
 * read, so column names must be requested before those run. checkDuplicate and checkAllActive both
 * match rows on category code plus the soil flag.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This is the model representing the price list of a general weighing category
 */
public final class GeneralWeightPriceTableModel extends ABSPOActiveChildTableModel {

  /**
   * Assigned only by getColumnName. Until then it is null, and the soil or clean labels and the
   * duplicate message cannot be looked up.
   */
  ABSResourceBundle res;
  boolean onlyActive = false;
  boolean hasPriceRatification = false;

  public GeneralWeightPriceTableModel() {
    super();
    try {
      // On any failure the flag stays false, so the ratification columns stay hidden and the error
      // is only logged.
      hasPriceRatification = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "Cannot check module PRICERATIFICATION");
    }
  }

  @Override
  public int getColumnCount() {
    return 12;
  }

  @Override
  public boolean isColumnSuposeToShow(int columnIndex) {

    // Columns 9 to 11 hold the ratification date, user and timestamp, and they follow the module
    // flag; every other column is always shown.
    if (columnIndex == 9 || columnIndex == 10 || columnIndex == 11) {
      return hasPriceRatification;
    }
    else {
      return true;
    }
  }

  public String getColumnName(int col) {
    // The bundle is reloaded on every call and kept in res for the other methods.
    res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
    switch (col) {
      case 0:
        return res.getString("Code");
      case 1:
        return res.getString("Description");
      case 2:
        return res.getString("Soil_Clean");
      case 3:
        return res.getString("Price");
      case 4:
        return res.getString("Start_Date");
      case 5:
        return res.getString("System_user");
      case 6:
        return res.getString("Timestamp");
      case 7:
        return res.getString("colCreationUser");
      case 8:
        return res.getString("colCreationTimestamp");
      case 9:
        return res.getString("colRatificationDate");
      case 10:
        return res.getString("colRatificationUser");
      case 11:
        return res.getString("colRatificationTimestamp");
      default:
        return null;
    }
  }

  public Class getColumnClass(int col) {
    switch (col) {
      case 0:
        return String.class;
      case 1:
        return String.class;
      case 2:
        return String.class;
      case 3:
        return Double.class;
      case 4:
        return Date.class;
      case 5:
        return String.class;
      case 6:
        return Timestamp.class;
      case 7:
        return String.class;
      case 8:
        return Timestamp.class;
      case 9:
        return Date.class;
      case 10:
        return String.class;
      case 11:
        return Timestamp.class;
      default:
        return null;
    }
  }

  /**
   * Resolves each column from the row's GeneralWeightPrice. The user columns turn stored IDs into
   * names through the app server on every call.
   */
  protected Object getValueAtColumn(IPOChild poChild, int col) {

    GeneralWeightPrice gp = (GeneralWeightPrice) poChild;
    try {
      switch (col) {
        case 0:
          return gp.getWeighingCategory().getCode();
        case 1:
          return gp.getWeighingCategory().getDescription(ABSSettings.getCurrentLanguage()).
              getDescription();
        case 2:
          if (gp.isSoil()) {
            return res.getString("Soil");
          }
          else {
            return res.getString("Clean");
          }
        case 3:
          return gp.getPrice();
        case 4:
          return gp.getStartDate();
        case 5:
          return ProxyAppServer.getInstance().
                              getSysUserName(gp.getSystemUserID());
        case 6:
          return gp.getTimestamp();
        case 7:
          return ProxyAppServer.getInstance().
                              getSysUserName(gp.getCreationUserID());
        case 8:
          return gp.getCreationTimestamp();
        case 9:
          return gp.getRatificationStartDate();
        case 10:
          return ProxyAppServer.getInstance().getSysUserName(gp.getRatificationUserID());
        case 11:
          return gp.getRatificationTimestamp();
        default:
          return null;
      }
    }
    catch (NullPointerException e) {
      // A null anywhere along a chain gives an empty cell instead of an exception, for example a
      // row without a weighing category or a category without a description in the current
      // language.
      return null;
    }
  }

  // Returns false if a price of the same category and soil type starts after the given price
  // and is already active; otherwise marks the given price as the last active one
  public boolean checkAllActive(Object obj) {

    GeneralWeightPrice gp = (GeneralWeightPrice)obj;
    ArrayList data = getDataArray();
    // Today's date, used to tell whether a later-starting price has already taken effect.
    Date currentDate = new Date(System.currentTimeMillis());
    ArrayList toClear = new ArrayList();

    for (Iterator it = data.iterator(); it.hasNext(); ) {
      GeneralWeightPrice gwp = (GeneralWeightPrice) it.next();
      if (gwp.getWeighingCategory().getCode().equals(gp.getWeighingCategory().
          getCode())
          && gwp.isSoil() == gp.isSoil()
          ) {

        // Dates are compared as their yyyy-mm-dd strings, which sort in date order. A row blocks
        // gp only if it starts after gp and not after today, that is, it is a later price already
        // in force; a later row starting tomorrow does not block it.
        if ( gwp.getStartDate().toString().compareTo(gp.getStartDate().toString()) > 0
            && gwp.getStartDate().toString().compareTo(currentDate.toString()) <= 0) {
          return false;
        }
        else {
          // The flags move only once no later row has returned false; the given price itself can
          // be in the data array, so it is cleared and then set again.
          toClear.add(gwp);
        }
      }
    }
    for (Iterator it = toClear.iterator(); it.hasNext(); ) {
      ((GeneralWeightPrice) it.next()).setLastActiveDefinedPrice(false);
      // This is set inside the loop, so gp is flagged only when at least one row of the same
      // category and soil type was collected. With none, its flag is left untouched.
      gp.setLastActiveDefinedPrice(true);
    }
    return true;
  }

  /**
   * Rejects gp when any row in the data has the same category code, the same soil flag and a start
   * date that ABSUtil.compareSQLDates reports as equal. The message text is read from res.
   */
  public void checkDuplicate(Object obj) throws TableModelConstraintException {

    GeneralWeightPrice gp = (GeneralWeightPrice)obj;

    ArrayList data = getDataArray();
    for (Iterator it = data.iterator(); it.hasNext(); ) {
      GeneralWeightPrice gwp = (GeneralWeightPrice) it.next();

      if (gwp.getWeighingCategory().getCode().equals(gp.getWeighingCategory().
          getCode())
          &&
          gwp.isSoil() ==
          gp.isSoil()
          &&
          ABSUtil.compareSQLDates(gwp.getStartDate(), gp.getStartDate()) == 0) {
        throw new TableModelConstraintException(res.getString("msgDuplicatePrice"));
      }
    }
  }

  /**
   * Stamps the current system user and the current time as creator before handing the row to the
   * base model, so new rows get their creation columns filled; the visible rows are refreshed
   * afterwards.
   */
  public void addObject(Object obj) throws TableModelConstraintException {
    ((GenericPrice)obj).setCreationUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
    ((GenericPrice)obj).setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
    super.addObject(obj);
    updateVisibleRows();
  }

  /**
   * Visible rows are recomputed after removal so the visible set follows the changed data.
   */
  public void removeRow(int row) {
    super.removeRow(row);
    updateVisibleRows();
  }

  /**
   * Maps columns to property names. Columns 1, 2, 5 and 6, and any index beyond 11, have none and
   * return null.
   */
  public String getColumnProperty(int col) {

    switch (col) {
      case 0:
        return "Code";
      case 3:
        return "Price";
      case 4:
        return "Start_Date";
      case 7:
        return "creationuser_id";
      case 8:
        return  "creationtimestamp";
      case 9:
        return "ratificationstartdate";
      case 10:
        return "ratificationuser_id";
      case 11:
        return "ratificationtimestamp";
      default:
        return null;
    }
  }

}
