/*
 * Base table model for contract prices, with one GenericPrice per row showing start date, price,
 * audit users and timestamps, ratification fields and a size billing group description. The
 * constructor loads two pieces of state shared by the editing methods: whether the
 * PRICERATIFICATION module exists for the current plant, and the current user's profile.
 * isRatificationUser combines them for setValueAt and isCellEditable. A ratification user who
 * changes a value pushes the start date to ABSUtil.getABSMaxDate and gets a ratification start
 * date, and can edit only rows starting today or later. Every setValueAt call marks the row as
 * updated unless it is newly inserted.
 */
package obvatia.models.customer;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;

public class GenericContractPriceTableModel extends ABSPOTableModel {


  protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("Prices_Res");
  protected boolean hasPriceRatification;
  protected SysUserProfile currentUser;

  /**
   * The type argument is ignored; both constructors set up the same state.
   */
  public GenericContractPriceTableModel(int type) {
    this();
  }

  public GenericContractPriceTableModel() {

    try {
      hasPriceRatification = ProxyAppServer.getInstance().
                             hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                       "PRICERATIFICATION");
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "");
      // Any failure leaves ratification off, so every user gets the plain editing rules.
      hasPriceRatification = false;
    }

    try {
        currentUser = (SysUserProfile) ProxyAppServer.getInstance().
            getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(),
                                                  SysUserProfile.class);
    }
    catch (Exception e) {
        // If loading fails, currentUser stays null and counts as no ratification user.
        ExceptionHandler.handle(e);
    }

  }

  /**
   * It checks if
   * the price ratification module is enabled and
   * the current user has ratification permissions
   */
  protected boolean isRatificationUser() {

    // An authorization of 0 counts as no ratification rights. isCellEditable tells the non-zero
    // values apart.
    return hasPriceRatification && currentUser != null && (currentUser.getRatificationAuthorization() != 0);
  }

  /**
   * Column 9 shows the size billing group description, and indexes beyond 9 give null.
   */
  public Object getValueAt(int row, int col){

    GenericPrice genericprice = (GenericPrice)getObjectAt(row);
    switch(col) {
      case 0:
        return genericprice.getStartDate();
      case 1:
        return genericprice.getPrice();
      case 2:
        return ProxyAppServer.getInstance().getSysUserName(genericprice.getSystemUserID());
      case 3:
        return genericprice.getTimestamp();
      case 4:
        return ProxyAppServer.getInstance().getSysUserName(genericprice.getCreationUserID());
      case 5:
        return genericprice.getCreationTimestamp();
      case 6:
        return genericprice.getRatificationStartDate();
      case 7:
        return ProxyAppServer.getInstance().getSysUserName(genericprice.getRatificationUserID());
      case 8:
        return genericprice.getRatificationTimestamp();
      case 9:
        return getValueForSizeBillingGroup(genericprice);
    }
    return null;
  }

  /**
   * Only rent, sales and replacement prices carry a size billing group. For any other price type,
   * or when the group is null, the cell is empty.
   */
  protected String getValueForSizeBillingGroup(GenericPrice genericprice) {

    if (genericprice instanceof CustomerRentPrice) {
      if (((CustomerRentPrice) genericprice).getSizeBillingGroup() != null) {
        return ( ( CustomerRentPrice) genericprice).getSizeBillingGroup().
            getDescription();
      }
    }
    else if (genericprice instanceof CustomerSalesPrice) {
      if (((CustomerSalesPrice) genericprice).getSizeBillingGroup() != null){
        return ((CustomerSalesPrice) genericprice).getSizeBillingGroup().
        getDescription();
      }
    }
    else if (genericprice instanceof CustomerReplacementPrice) {
      if (((CustomerReplacementPrice) genericprice).getSizeBillingGroup() !=
          null) {
        return ( (CustomerReplacementPrice) genericprice).getSizeBillingGroup().
            getDescription();
      }
    }
    return null;
  }

  /*
    Update ratification related fields
   */
  public void setValueAt(Object val, int row, int col) {
    GenericPrice genericprice = (GenericPrice) getObjectAt(row);
    switch (col) {
      case 0:
        setGenericPriceStartDate(val, genericprice);
        break;
      case 1:
        // A cleared cell leaves the price as it is.
        if (val == null) {
          break;
        }
        // For a ratification user, a real price change (for example 10.0 to 12.0) moves the start
        // date to the ABS maximum date and fills a missing ratification start date with today.
        // Re-entering the same price leaves both dates alone.
        if (isRatificationUser() && genericprice.getPrice() != ( (Double) val).doubleValue()) {
          setRatificationData(genericprice);
        }
        genericprice.setPrice( (Double) val);
        break;
      case 6:
        // For a ratification user, clearing the ratification date or entering one that differs
        // from the stored one also moves the start date to the maximum date.
        if (isRatificationUser() && ( (val != null &&
              ABSUtil.compareSQLDates(genericprice.getRatificationStartDate(),
                                      new java.sql.Date( ( (java.util.Date) val).getTime())) != 0) ||
            val == null)) {
          genericprice.setStartDate(ABSUtil.getABSMaxDate());
        }

        // A cleared ratification date becomes today rather than null.
        if (val == null) {
          genericprice.setRatificationStartDate(new java.sql.Date(System.currentTimeMillis()));
        }
        else {
          genericprice.setRatificationStartDate(new java.sql.Date( ( (java.util.Date) val).getTime()));
        }
        break;
    }
    // Rows flagged 'I' keep that flag so they are still inserted. This and the edit flag run for
    // every column, including indexes the switch does not handle.
    if (genericprice.getDbFlag() != 'I') {
      genericprice.setDbFlag('U');
    }
    isAnythingEdited = true;
  }

  /*
   sets generic price start date value
   */
  private void setGenericPriceStartDate(Object val, GenericPrice genericprice) {
    if (val == null) {
      genericprice.setStartDate(new java.sql.Date(System.currentTimeMillis()));
    }
    else {
      genericprice.setStartDate(new java.sql.Date( ( (java.util.Date) val).getTime()));
    }
  }

  /**
   * sets default values for generic price ratification data
   */
  private void setRatificationData(GenericPrice genericprice) {
    // Only a missing ratification start date is filled with today, so an earlier ratification date
    // is kept.
    genericprice.setStartDate(ABSUtil.getABSMaxDate());
    if (genericprice.getRatificationStartDate() == null) {
      genericprice.setRatificationStartDate(new java.sql.Date(System.currentTimeMillis()));
    }
  }

  /**
   * checks if specific table cells could  be edited according to user role on ratification process
   */
  public boolean isCellEditable(int row, int col) {

    if (isRatificationUser()) {
      // isRatificationUser guarantees currentUser is non-null here.
      GenericPrice gp = (GenericPrice) getObjectAt(row);
      Date today = new Date(System.currentTimeMillis());

      switch (currentUser.getRatificationAuthorization()) {
        case 1:
        case 3:
          // Authorizations 1 and 3 may edit only the price and the ratification date, and only on
          // rows whose start date is today or later; this includes rows already moved to the
          // maximum date. Authorization 2 may edit nothing, and any other non-zero value falls
          // through to the default rule below.
          return (col == 1 || col == 6) ? ABSUtil.compareSQLDates(gp.getStartDate(),
                                                                     today) >= 0 : false;
        case 2:
          return false;
        default:
          break;
      }
    }
    // Users without ratification rights edit only the start date and the price.
    return (col == 0 || col == 1);
  }

  public int getColumnCount() {
    return 10;
  }

  public String getColumnName(int col) {

    switch (col) {
      case 0:
        return res.getString("Start_Date1");
      case 1:
        return res.getString("Price");
      case 2:
        return res.getString("System_User1");
      case 3:
        return res.getString("Timestamp1");
      case 4:
        return res.getString("colCreationUser");
      case 5:
        return res.getString("colCreationTimestamp");
      case 6:
        return res.getString("colRatificationDate");
      case 7:
        return res.getString("colRatificationUser");
      case 8:
        return res.getString("colRatificationTimestamp");
      case 9:
        return res.getString("colSizeGroup");
    }
    // Unknown columns get an empty header rather than null.
    return "";
  }

  public Class<?> getColumnClass(int col) {

    switch (col) {
      case 2:
        return String.class;
      case 0:
        return Date.class;
      case 3:
        return Timestamp.class;
      case 1:
        return Double.class;
      case 4:
        return String.class;
      case 5:
        return Timestamp.class;
      case 6:
        return Date.class;
      case 7:
        return String.class;
      case 8:
        return Timestamp.class;
      case 9:
        return String.class;
    }
    // Unknown columns default to String.
    return String.class;
  }

  public String getColumnProperty(int col) {

    switch (col) {
      case 0:
        return "Start_Date";
      case 1:
        return "Price";
      case 4:
        return "creationuser_id";
      case 5:
          return "creationtimestamp";
        case 6:
            return "ratificationstartdate";
        case 7:
            return "ratificationuser_id";
        case 8:
            return "ratificationtimestamp";
    }
    // Columns 2, 3 and 9, and unknown indexes, have no property name.
    return null;
  }
}
