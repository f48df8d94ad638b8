/*
 * Supplies a Swing table of AR transactions from which the user picks the ones to apply cash to,
 * with each row being the ARTransaction returned by getObjectAt. getValueAt, getColumnName,
 * getColumnClass and isCellEditable all key on the same twenty column indexes, so a column moved
 * in one of them has to be moved in all of them and in getColumnCount. Column 0 carries the row's
 * selection flag. The apply amount, discount and open difference only show values once a row is
 * selected, and only then do the apply amount, discount, remark and write-off columns accept
 * edits.
 */
package obvatia.models.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;

/**
 * this is the model for selecting the AR transactions to apply cash to
 */
public class OpenChargesTableModel extends ABSPOTableModel {

  /**
   * The column headers and the charge or COD labels are read from the CashApplication_Res bundle.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplication_Res");

  /**
   * default constructor
   */
  public OpenChargesTableModel() {
    super();
  }

  public Object getValueAt(int row, int col) {

    // The row object is cast without a check, so every row handed to this model must be an
    // ARTransaction.
    ARTransaction at = (ARTransaction)getObjectAt(row);
    switch (col) {
        case 0:
            return at.isSelected();
        case 1:
            // When the transaction type has no description for the current language, the lookup
            // throws a NullPointerException; it is caught so the type code is shown instead.
            try {
                return at.getARTransactionType().getDescription(ABSSettings.getCurrentLanguage()).
                        getDescription();
            }
            catch (NullPointerException n) {
                return at.getARTransactionType().getCode();
            }
        case 2:
            return at.getInvoiceNumber();
        case 3:
            return at.getArtransactionDate();
        case 4:
            if (at.getDelToCustomerLink() != null) {
                return at.getDelToCustomerLink().getCustomerNumber();
            }
            else
                return null;
        case 5:
            // For terms, payment type 1 shows the Charge1 text, and every other value, including
            // 0, shows the COD1 text.
            if (at.getPaymenttype() == 1)
                 return res.getString("Charge1");
            else
                return res.getString("COD1");
        case 6:
            return ABSUtil.round(at.getAmount(),
                                 at.getCurrency().getInvoiceAmountDecimals());
        case 7:
            if (at.isSelected())
                return at.getAppliedAmount();
            else
                return null;
        case 8:
            if (at.isSelected())
                return at.getDiscount();
            else
                return null;
        case 9:
            {
                if (at.isSelected()) {                    
                    // This is the open difference left after this application: the rounded invoice
                    // amount minus what was applied before, this row's apply amount and its
                    // discount, rounded again to the currency's invoice decimals. For example,
                    // 100.00 - 30.00 - 50.00 - 5.00 gives 15.00.
                    return ABSUtil.round(ABSUtil.round(at.getAmount(), at.getCurrency().getInvoiceAmountDecimals()) - at.getTotalAppliedAmount() - at.getAppliedAmount() -
                            at.getDiscount(), at.getCurrency().getInvoiceAmountDecimals());
                }
                else
                   return null;
            }
        case 10:
            if (at.getRoute() != null)
            return at.getRoute().getRouteNumber();
            else
            return null;
        case 11:
            if (at.getBillToCustomerLinK() != null)
                return at.getBillToCustomerLinK().getCustomerNumber();
            else
            return null;
        case 12:
            if (at.getBillToCustomerLinK() != null)
                 return at.getBillToCustomerLinK().getName();
            else
                return null;
        case 13:
            if (at.getDelToCustomerLink() != null)
                 return at.getDelToCustomerLink().getName();
            else
                return null;
        case 14:
            // The plant code and name need both the processing business unit and its plant to be
            // present, otherwise the cell is null.
            if (at.getProcessBusinessUnit() != null && at.getProcessBusinessUnit().getPlant() !=
                null)
                return at.getProcessBusinessUnit().getPlant().getCode();
            else
                return null;
        case 15:
            if (at.getProcessBusinessUnit() != null && at.getProcessBusinessUnit().getPlant() !=
                null)
                return at.getProcessBusinessUnit().getPlant().getName();
            else
                return null;
        case 16:
            return at.getRemark();
            case 17:
                // The write-off column returns an empty string, not null, when there is no
                // write-off or no description for it in the current language.
                return (at != null) && (at.getWriteOff() != null) &&
                       (at.getWriteOff().getDescription(ABSSettings.getCurrentLanguage()) !=
                        null) ? at.getWriteOff().getDescription(ABSSettings.
                        getCurrentLanguage()).getDescription() : "";

            case 18:return new Double(ABSUtil.round(at.getTotalAppliedAmount(), at.getCurrency().getInvoiceAmountDecimals()));
            case 19:{
                // Amount open uses the unrounded amount minus the total already applied, and does
                // not take off the pending apply amount and discount that column 9 subtracts. For
                // example, 100.00 with 30.00 applied shows 70.00.
                double diff = at.getAmount();
                diff -= at.getTotalAppliedAmount();
                return new Double(ABSUtil.round(diff, at.getCurrency().getInvoiceAmountDecimals()));
                 }
  }
return null;
}


    public void setValueAt(Object value, int row, int col) {        
    }


  /**
   * Column 0 is always editable so any row can be selected. Every other column is locked on an
   * unselected row, and on a selected row only columns 7, 8, 16 and 17 open, so a selected row's
   * column 9 stays read-only.
   */
  public boolean isCellEditable(int row, int col) {
      ARTransaction at =  (ARTransaction)getObjectAt(row);
      if (col == 0) return true;
      if (!at.isSelected()) return false;
      if (col != 7 && col != 8 && col != 16 && col != 17) return false;       
      return true;
  }

  public int getColumnCount() {
      return 20;
  }

  public String getColumnName(int col) {
      switch (col) {
          case 0:return res.getString("Select");
          case 1:return res.getString("Trans_Type");
          case 2:return res.getString("Inv_Statement_");
          case 3:return res.getString("Date");
          case 4:return res.getString("Del_To_Customer_Number");
          case 5:return res.getString("Terms");
          case 6:return res.getString("Invoice_Amount");
          case 7:return res.getString("Apply_Amount");
          case 8:return res.getString("Discount");
          case 9:return res.getString("Open_Diff_");
          case 10:return res.getString("Route_Number");
          case 11:return res.getString("Bill_To_Customer_Number");
          case 12:return res.getString("Bill_To_Customer_Name");
          case 13:return res.getString("Del_To_Customer_Name");
          case 14:return res.getString("Plant_Code");
          case 15:return res.getString("Plant_Name");
          case 16:return res.getString("Remark");
          case 17:return res.getString("Writeoff");
          case 18:return res.getString("TotalAppliedAmount");
          case 19:return res.getString("Amount_Open");
      }
    // An index outside 0 to 19 gets an empty header.
    return "";
  }

  public Class getColumnClass(int col) {
      switch (col) {
        // Column 0 is Boolean so a JTable shows the selection flag as a check box.
        case 0: return Boolean.class;
        case 1: return String.class;
        case 2: return Long.class;
        case 3: return Date.class;
        case 4: return Long.class;
        case 5: return String.class;
        case 6: return Double.class;
        case 7: return Double.class;
        case 8: return Double.class;
        case 9: return Double.class;
        case 10: return Integer.class;
        case 11: return Long.class;
        case 12: return String.class;
        case 13: return String.class;
        case 14: return String.class;
        case 15: return String.class;
        case 16: return String.class;
        case 17: return String.class;
        case 18: return Double.class;
        case 19: return Double.class;

      }
      return String.class;
    }

    public String getColumnProperty(int col) {
        return null;
    }
}
