/*
 * Presents payment transactions as a read-only table of nineteen columns, one PaymentTransaction
 * per row from getObjectAt. getValueAt, getColumnName and getColumnClass key on the same indexes.
 * The status and message number columns return raw numbers and declare the nested option groups as
 * their classes, which pair each number with a label from the PaymentTransactions_Res bundle.
 * getColumnProperty names a property for six of the columns and returns null for the rest.
 */
package obvatia.models.billing;

import obvatia.bl.billing.PaymentTransaction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class PaymentTransactionsTableModel extends ABSPOTableModel
{
  /**
   * The bundle is static so the static nested option groups can read it; referring to it from
   * their constructors loads this class, which fills the field before it is used.
   */
  private static ABSResourceBundle res = ABSResourceBundle.getBundle("PaymentTransactions_Res");  
    public static class RBPaymentTransactionStatus extends ABSRBBtnGroupModel
    {
        public RBPaymentTransactionStatus()
        {
            super();
            // These are the status options: the value at each index of optionValues pairs with the
            // text at the same index of optionText, with values 0 to 4.
            optionValues = new int[5];
            optionText = new String[5];

            optionValues[0] = 0;
            optionText[0] = res.getString("rbStatusNew");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbStatusCorrected");
            optionValues[2] = 2;
            optionText[2] = res.getString("rbStatusError");
            optionValues[3] = 3;
            optionText[3] = res.getString("rbStatusAutomatically");
            optionValues[4] = 4;
            optionText[4] = res.getString("rbStatusManually");
        }
    }
    public static class RBPaymentTransactionMessage extends ABSRBBtnGroupModel
    {
        public RBPaymentTransactionMessage()
        {
            super();

            // These are the message number options, built the same way with values 0 to 4.
            optionValues = new int[5];
            optionText = new String[5];

            optionValues[0] = 0;
            optionText[0] = res.getString("rbMessageNumberOk");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbMessageNumberNotFound");
            optionValues[2] = 2;
            optionText[2] = res.getString("rbMessageNumberCust");
            optionValues[3] = 3;
            optionText[3] = res.getString("rbMessageNumberDetails");
            optionValues[4] = 4;
            optionText[4] = res.getString("rbMessageNumberSum");
        }
    }

  public Object getValueAt(int row, int col) {
      PaymentTransaction pt = (PaymentTransaction)getObjectAt(row);
      switch (col) {
          case 0: return pt.getBatchNumber();
          case 1: return pt.getPaymentDate();
          // Business unit, customer link and currency are checked for null, so a transaction
          // without one shows null cells rather than failing. Columns 2 and 13 depend on the
          // business unit, 3 and 4 on the customer link, and 11 and 12 on the currency.
          case 2: return pt.getBusinessUnit() == null ? null : pt.getBusinessUnit().getCode();
          // The customer number is boxed as a Long to match the Long class of column 3.
          case 3: return pt.getCustomerLink() == null ? null : Long.valueOf(pt.getCustomerLink().getCustomerNumber());
          case 4: return pt.getCustomerLink() == null ? null : pt.getCustomerLink().getName();
          case 5: return pt.getAmount();
          case 6: return pt.getStatus();
          case 7: return pt.getMessageNumber();
          case 8: return pt.getReference();
          case 9: return pt.getOrigin();
          case 10: return pt.getLockBoxNumber();
          case 11: return pt.getCurrency() == null ? null : pt.getCurrency().getCode();
          case 12: return pt.getCurrency() == null ? null : pt.getCurrency().getDescription();
          case 13: return pt.getBusinessUnit() == null ? null : pt.getBusinessUnit().getDescription();
          case 14: return pt.getImportTimestamp();
          case 15: return pt.getProcessingTimestamp();
          // Processing and system user ids are turned into names through the application server
          // proxy on every read.
          case 16: return ProxyAppServer.getInstance().getSysUserName(pt.getProcessingUserID());
          case 17: return pt.getTimestamp();
          case 18 : return ProxyAppServer.getInstance().getSysUserName(pt.getSystemUserID());

      }
    return null;
  }


  public void setValueAt(Object value, int row, int col) {
      
  }


  /**
   * No cell can be edited.
   */
  public boolean isCellEditable(int row, int col) {
    return false;
  }

  public int getColumnCount() {
    return 19;
  }

  public String getColumnName(int col) {
    switch (col) {
        case 0: return res.getString("colBatchNumber");
        case 1: return res.getString("lblPaymentDate");              
        case 2 : return res.getString("colBusinessUnit");
        case 3 : return res.getString("colCustomerNumber");
        case 4 : return res.getString("colName");
        case 5 : return res.getString("colAmount");
        case 6 : return res.getString("colStatus");
        case 7 : return res.getString("colMessage");
        case 8 : return res.getString("colReference");
        case 9 : return res.getString("lblOrigin");
        case 10 : return res.getString("colLockBoxNumber");
        case 11 : return res.getString("colCurrency_Code");
        case 12 : return res.getString("colCurrency_Description");
        case 13: return res.getString("colBusinessUnit_Description");
        case 14 : return res.getString("colImportTimestamp");
        case 15 : return res.getString("colProcessingTimestamp");
        case 16 : return res.getString("colProcessingUserName");
        case 17 : return res.getString("colTimestamp");
        case 18: return res.getString("colSystemUser");
    }
    // An index outside 0 to 18 gets an empty header.
    return "";
  }

  public Class getColumnClass(int col) {
      switch (col) {
          case 0:return Long.class;
          case 1:return java.sql.Date.class;
          case 2:return String.class;
          case 3:return Long.class;
          case 4:return String.class;
          case 5:return Double.class;
          // Columns 6 and 7 name the option group classes rather than a number type.
          case 6:return RBPaymentTransactionStatus.class;
          case 7:return RBPaymentTransactionMessage.class;
          case 8 : return String.class;
          case 9: return String.class;
          case 10: return Long.class;
          case 11 : return String.class;
          case 12 : return String.class;
          case 13 : return String.class;
          case 14: return java.sql.Timestamp.class;
          case 15: return java.sql.Timestamp.class;
          case 16: return String.class;
          case 17: return java.sql.Timestamp.class;
          case 18: return String.class;
      }
    return String.class;
  }

  public String getColumnProperty(int col) {
      // Only payment date, customer number, status, reference, import timestamp and processing
      // timestamp have a property name here; every other column returns null.
      switch (col) {
          case 1: return "paymentDate";
          case 3: return "customerNumber";
          case 6: return "status";
          case 8: return "reference";
          case 14: return "importTimestamp";
          case 15: return "processingTimestamp";
      }
    return null;
  }
}
