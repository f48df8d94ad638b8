/*
 * Presents InvoiceHeader rows as 13 columns covering client, invoice, excess amount, room, policy,
 * customer, business unit, system user and timestamp. At construction it checks once whether the
 * current business unit's plant has the EASYCARE module, and a failed check counts as no. That
 * flag only switches the header text of column 6. getValueAt, getColumnName and getColumnClass
 * must stay aligned index by index.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;

public class ClientRestAmountsTableModel extends ABSPOTableModel {
  ABSResourceBundle res = ABSResourceBundle.getBundle("ClientExcessAmounts_Res");
  boolean hasEasyCare;

  public ClientRestAmountsTableModel() {
    super();
    try {
      // This is one server call per model instance, and the result holds for the model's lifetime.
      hasEasyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      hasEasyCare = false;
    }
  }
  public Object getValueAt(int row, int col) {
    InvoiceHeader ih = (InvoiceHeader) this.getObjectAt(row);

    switch (col) {
      case 0:
        // Columns 0, 1 and 5 read the header's client with no null check.
        return ih.getInvoiceHeaderClient().getClient().getClientNumber();
      case 1:
        return ih.getInvoiceHeaderClient().getClient().getName();
      case 2:
        return ih.getInvoiceNumber();
      case 3:
        return ih.getInvoiceDate();
      case 4:
        return ih.getSumInvoiceLineAmounts();
      case 5:
        return ih.getInvoiceHeaderClient().getRoomNumber();
      case 6:
        // Returns no policy number when the header has no excess line.
        return ih.getInvoicelineExcess() != null ?
            ih.getInvoicelineExcess().getInsurancePolicyNumber() : null;
      case 7: //Customer number
        // Customer number and name, and the customer's default business unit code and description
        // in columns 9 and 10, are null when the header has no customer.
        if (ih.getCustomer() != null) {
          return ih.getCustomer().getNumber();
        }
        return null;
        case 8: //Customer name
        if (ih.getCustomer() != null) {
          return ih.getCustomer().getName();
        }
        return null;
        case 9: //BusinessUnit code
        if (ih.getCustomer() != null) {
          return ih.getCustomer().getDefaultBU().getCode();
        }
        return null;
        case 10: //BusinessUnit description
        if (ih.getCustomer() != null) {
          return ih.getCustomer().getDefaultBU().getDescription();
        }
        return null;
        case 11: //Sys user name
        // Each read of this cell asks the server for the user name. Columns 11 and 12 read the
        // excess line without the null check used for column 6.
        return
        ProxyAppServer.getInstance().getSysUserName(ih.getInvoicelineExcess().getSystemUserID());
        case 12: //Timestamp
        return ih.getInvoicelineExcess().getTimestamp();
      default:
        return null;
    }
  }

  /**
   * Must match the number of cases handled in getValueAt and getColumnName.
   */
  public int getColumnCount() {
    return 13;
  }

  public String getColumnName(int col) {
    switch (col) {
      case 0:
        return res.getString("colClientNumber");
      case 1:
        return res.getString("colClientName");
      case 2:
        return res.getString("colInvoiceNumber");
      case 3:
        return res.getString("colInvoiceDate");
      case 4:
        return res.getString("colClientExcessAmount");
      case 5:
        return res.getString("colRoomNumber");
      case 6:
        // Plants with EASYCARE show the EasyCare policy header; all others show the insurance
        // policy header.
        return hasEasyCare ? res.getString("colEasyCarePolicyNumber") : res.getString("colInsurancePolicyNumber");
      case 7:
        return res.getString("colCustomer_Number");
      case 8:
        return res.getString("colCustomer_Name");
      case 9:
        return res.getString("colBusinessUnit_Code");
      case 10:
        return res.getString("colBusinessUnit_Desc");
      case 11:
        return res.getString("colSysUserName");
      case 12:
        return res.getString("colTimestamp");
      default:
        return "";
    }
  }

  /**
   * Column 3 is declared as java.sql.Date and column 12 as Timestamp. Unknown indexes fall back to
   * String.
   */
  public Class getColumnClass(int col) {
    switch (col) {
      case 0:
        return Long.class;
      case 1:
        return String.class;
      case 2:
        return Long.class;
      case 3:
        return Date.class;
      case 4:
        return Double.class;
      case 5:
        return String.class;
      case 6:
        return String.class;
      case 7:
        return Long.class;
      case 8:
        return String.class;
      case 9:
        return String.class;
      case 10:
         return String.class;
      case 11:
        return String.class;
      case 12:
        return Timestamp.class;
      default:
        return String.class;
    }
  }
}
