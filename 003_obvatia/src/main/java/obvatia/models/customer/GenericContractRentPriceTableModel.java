/*
 * Table model for rent prices that adds columns after the inherited ones: changes per week or
 * frequency, invoice frequency, coefficient, calculated price and size billing group. The
 * SETPRICEPERCHANGE setting, read once in the constructor, works with rentType to decide whether
 * column 9 holds plain integers or text that may be "*". setRentType fires a structure change
 * because column 9's header and class depend on rentType. setValueAt handles columns 9 to 11,
 * applies the ratification rule to changed values, and then always passes the edit on to the
 * inherited setValueAt. The ratification checks use the inherited res, currentUser,
 * hasPriceRatification and isRatificationUser.
 */
package obvatia.models.customer;

import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.forms.customer.RentPriceComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;

public class GenericContractRentPriceTableModel extends GenericPriceTableModel {

  /**
   * Selects column 9's header and class: 2 gives changes per week, and any other value gives
   * frequency.
   */
  private int rentType = 1;
  private boolean setPricePerChange;

  private static final String SIZE_STAR = "*";
  private static final String EMPTY_STRING = "";

  public GenericContractRentPriceTableModel() {
    super(2);
    try {
      // If reading fails the flag stays false, and column 9 shows plain integers for every rent
      // type.
      setPricePerChange = ProxyAppServer.getInstance().getBooleanSettingValue("SETPRICEPERCHANGE");
    }
    catch (Exception e) {
        ExceptionHandler.handle(e);
    }
  }

  public Object getValueAt(int row, int col) {

    GenericRentPrice genericRentPrice = (GenericRentPrice)getObjectAt(row);
    Double coeff = genericRentPrice.getCoefficient();

    // fall back to the customer's contract coefficient when none is set on the price
    if (coeff == 0. && genericRentPrice instanceof CustomerRentPrice) {
      // The customer's coefficient is only shown and used for the calculated price; it is not
      // written to the price.
      CustomerRentPrice crp = (CustomerRentPrice)genericRentPrice;
      coeff = crp.getProductListPerCustomer().getCustomer().getContractCoefficient();
    }

    if (col == 9) {
      // Rent type 4, or the setting turned off, gives the raw integer. Rent type 2 with the
      // setting on gives text, with -1 shown as "*". Any other type with the setting on falls
      // through to the inherited getValueAt.
      if (genericRentPrice.getTypeOfRent() == 4 || !setPricePerChange) {
        return genericRentPrice.getChangesPerWeek();
      }
      else if (genericRentPrice.getTypeOfRent() == 2) {
        if (genericRentPrice.getChangesPerWeek() == -1) {
          return SIZE_STAR;
        }
        else {
          return Integer.toString(genericRentPrice.getChangesPerWeek());
        }
      }
    }
    if (col == 10) {
      return genericRentPrice.getInvoiceFrequencyNumber();
    }
    if (col == 11) {
      return coeff;
    }

    if (col == 12) {
      // The calculated price is coefficient times price, for example 1.5 and 20.0 give 30.0,
      // passed through ABSUtil.getDouble with '.' and 3.
      return ABSUtil.getDouble(coeff * genericRentPrice.getPrice(), '.', 3);
    }
    // With no size group the column falls through to the inherited value.
    if (col == 13 && genericRentPrice.getSizeBillingGroup() != null) {
      return genericRentPrice.getSizeBillingGroup().getDescription();
    }
    return super.getValueAt(row, col);
  }

  public void setValueAt(Object val, int row, int col) {

    GenericRentPrice genericprice = (GenericRentPrice)getObjectAt(row);

    boolean valueChanged = false;
    // Column 9 input maps to changes per week as follows: null or empty text gives 0, "*" gives
    // -1, and digits give their number ("3" gives 3). Text that is not a number makes
    // Integer.parseInt throw NumberFormatException.
    if (col == 9) {
      if (val == null) {
        valueChanged = setChangesPerWeekData(genericprice, valueChanged, 0);
      }
      else if (val instanceof Integer) {
        valueChanged = setChangesPerWeekData(genericprice, valueChanged,
                                             ( (Integer) val).intValue());
      }
      else if (SIZE_STAR.equals( (String) val)) {
        valueChanged = setChangesPerWeekData(genericprice, valueChanged, -1);
      }
      else if (! EMPTY_STRING .equals( (String) val)) {
        valueChanged = setChangesPerWeekData(genericprice, valueChanged,
                                             Integer.parseInt( (String) val));
      }
      else {
        valueChanged = setChangesPerWeekData(genericprice, valueChanged, 0);
      }
      if (isRatificationUser() && valueChanged) {
        setRatificationData(genericprice);
      }
    }

    if (col == 10) {
      if (val instanceof RentPriceComboBox.RentPriceSelection) {
        // A combo selection is unwrapped to its code, and that code, not the selection, reaches
        // the inherited setValueAt.
        val =   ((RentPriceComboBox.RentPriceSelection)val).getCode();
      }
      // A null or 0 value leaves the invoice frequency unchanged.
      if (val != null && ((Integer) val).intValue() != 0) {
        if (isRatificationUser() &&
            genericprice.getInvoiceFrequencyNumber() != ( (Integer) val).intValue()) {
          setRatificationData(genericprice);
        }
        genericprice.setInvoiceFrequencyNumber( (Integer) val);
      }
    }
    if (col == 11) {
      if (val != null) {
        genericprice.setCoefficient( (Double) val);
      }
    }
    isAnythingEdited = true;

    // Called for every column, including 9 to 11, which were already handled here.
    super.setValueAt(val, row, col);
  }

/**
 * method returns true if updated value has changed
 */
  private boolean setChangesPerWeekData(GenericRentPrice genericprice, boolean valueChanged,
                                        int changesPerWeekValue) {
    // valueChanged comes back true if it was passed in true or the stored value differs. Callers
    // pass false, so the result reports only this difference.
    if (genericprice.getChangesPerWeek() != changesPerWeekValue) {
      valueChanged = true;
    }
    genericprice.setChangesPerWeek(changesPerWeekValue);
    return valueChanged;
  }

  private void setRatificationData(GenericRentPrice genericprice) {
    // Same rule as for price edits: the start date goes to the maximum date, and the ratification
    // start date is set to today only when missing.
    genericprice.setStartDate(ABSUtil.getABSMaxDate());
    if (genericprice.getRatificationStartDate() == null) {
      genericprice.setRatificationStartDate(new java.sql.Date(System.currentTimeMillis()));
    }
  }

  public boolean isCellEditable(int row, int col) {

    GenericPrice gp = (GenericPrice)getObjectAt(row);

    // Authorizations 1 and 3 may edit the price, the ratification date, column 9 and the invoice
    // frequency on rows starting today or later, but never the coefficient. Authorization 2 edits
    // nothing, and other values use the default list.
    if (hasPriceRatification && currentUser != null && (currentUser.getRatificationAuthorization() != 0)) {
      Date today = new Date(System.currentTimeMillis());

      switch (currentUser.getRatificationAuthorization()) {
        case 1:
        case 3:
          return ((col == 1 || col == 6 || col == 9 || col == 10) ?
                  (ABSUtil.compareSQLDates(gp.getStartDate(), today) >= 0) : false);
        case 2:
          return false;
        default:
          break;
      }
    }
    return (col == 0 || col == 1 || col == 9 || col == 10 || col == 11);
  }

  public int getColumnCount() {
    return 14;
  }

  public void setRentType(int rentType) {
    this.rentType = rentType;
    fireTableStructureChanged();
  }

  public String getColumnName(int col) {

    switch (col) {
      case 9:
        return  isRentChangesPerWeekOrFrequency();
      case 10:
        return res.getString("Invoice_Frequency");
      case 11:
        return res.getString("colCoefficient");
      case 12:
        return res.getString("colCalculatedPrice");
      case 13:
        return res.getString("colSizeGroup");
      default:
        return super.getColumnName(col);
    }
  }

  private String isRentChangesPerWeekOrFrequency() {
    return rentType == 2 ? res.getString("Changes_per_wk") : res.getString("Frequency");
  }

  public Class<?> getColumnClass(int col) {
    switch (col) {
      case 9:
        // Matches getValueAt, which returns text only for rent type 2 with the setting on.
        // getValueAt checks each row's own rent type, while this checks the model's rentType.
        return rentType == 2 && setPricePerChange
            ? NumberOrStar.class : Integer.class;
      case 10:
        return RBPriceFrequencyNumber.class;
      case 11:
      case 12:
        return Double.class;
      case 13: return String.class;
      default:
        return super.getColumnClass(col);
    }
  }

  public int getRentType() {
    return rentType;
  }

  /**
   * Has no members; it serves as the column class for column 9.
   */
  public  class NumberOrStar {
  }

  /**
   * Offers three invoice frequency choices, pairing codes 10, 40 and 110 with the Weekly, 4Weekly
   * and Monthly labels from InvoiceFrequency_Res.
   */
  public static class RBPriceFrequencyNumber extends ABSRBBtnGroupModel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceFrequency_Res");

    public RBPriceFrequencyNumber() {
      optionValues = new int[3];
      optionText = new String[3];

      optionValues[0] = 10;
      optionText[0] = res.getString("Weekly");
      optionValues[1] = 40;
      optionText[1] = res.getString("4Weekly");
      optionValues[2] = 110;
      optionText[2] = res.getString("Monthly");
    }
  }

  public static ABSRBBtnGroupModel createRBPriceFrequencyNumber() {
    // Returns a new instance on every call.
    return new RBPriceFrequencyNumber();
    }
}
