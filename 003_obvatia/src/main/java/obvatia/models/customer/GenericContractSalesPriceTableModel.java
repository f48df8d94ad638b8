/*
 * Sales price table model that adds a volume column at index 9 and moves the size billing group to
 * index 10. The volume column is shown only when the TRADE module exists for the current plant;
 * this is checked after the parent constructor has loaded the ratification state. Volume edits
 * follow the same ratification rule as price edits. Every non-null edit is passed to the parent
 * setValueAt, which also marks the row as updated.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GenericPrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSUtil;

import java.sql.Date;

/**
 * Model to manage sales prices
 */
public class GenericContractSalesPriceTableModel extends GenericContractPriceTableModel {

  private boolean hasTrade;

  public GenericContractSalesPriceTableModel() {
    initialize();
  }

  private void initialize() {

    try {
      hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
    }
    catch (Exception ex) {
      // Any failure hides the volume column.
      hasTrade = false;
    }
  }

  public String getColumnName(int col) {

    if (col == 9) {
      return res.getString("Volume");
    }
    else if (col == 10) {
      return  res.getString("colSizeGroup");
    }
    return super.getColumnName(col);
  }

  public Class<?> getColumnClass(int col) {
    if (col == 9) {
      return Integer.class;
    }
    else if (col == 10) {
      return String.class;
    }
    return super.getColumnClass(col);
  }

  public Object getValueAt(int row, int col){

    GenericPrice genericprice = (GenericPrice)getObjectAt(row);
    if (col == 9) {
      return genericprice.getVolume();
    }
    else if (col == 10) {
      return getValueForSizeBillingGroup(genericprice);
    }


    return super.getValueAt(row, col);
  }

  public void setValueAt(Object val, int row, int col){

    GenericPrice gp = (GenericPrice) getObjectAt(row);
    if (gp != null) {
      // A null value is ignored for every column. Clearing a start date or ratification date here
      // therefore changes nothing, whereas the parent would set today.
      if (val != null) {
        if (col == 9) {
          if (isRatificationUser() && gp.getVolume() != ((Integer) val).intValue()) {
            gp.setStartDate(ABSUtil.getABSMaxDate());
            if (gp.getRatificationStartDate() == null) {
              gp.setRatificationStartDate(new java.sql.Date(System.currentTimeMillis()));
            }
          }
          gp.setVolume( (Integer) val);
        }
        // For column 9 the parent only flags the row as updated and edited.
        super.setValueAt(val, row, col);
      }
    }
  }

  /*
 * checks if specific table cells could  be edited according to user role on ratification process
 */
  public boolean isCellEditable(int row, int col) {

    GenericPrice gp = (GenericPrice) getObjectAt(row);
    if (isRatificationUser()) {
      Date today = new Date(System.currentTimeMillis());
      // Authorizations 1 and 3 may edit the price, the ratification date and the volume on rows
      // starting today or later. Authorization 2 edits nothing, and other values fall to the
      // default rule.
      switch (currentUser.getRatificationAuthorization()) {
        case 1:
        case 3:
          return   (col == 1 || col == 6 || col == 9) ? ABSUtil.compareSQLDates(gp.getStartDate(),
                                                                     today) >= 0 : false;
        case 2:
          return false;
        default:
          break;
      }
    }
    // Users without ratification rights edit the start date, the price and the volume.
    return (col == 0 || col == 1 || col == 9);
    }

  public boolean isColumnSuposeToShow(int columnIndex) {

    if (columnIndex == 9) {
      return hasTrade;
    }
    else {
      return true;
    }
  }

  public int getColumnCount() {
    return 11;
  }

}
