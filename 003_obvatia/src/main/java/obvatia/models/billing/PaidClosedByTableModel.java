/*
 * Builds the rows of a table listing cash applications, each row drawn from one CashApplication
 * and its credit AR transaction. The constructor declares nineteen columns with addColumn, and
 * mapObjectToRow returns a list whose entries must follow that same order, so adding or moving a
 * column means changing both. Most cells come from the credit transaction, while the applied
 * amount and the apply and unapply details come from the CashApplication itself.
 */
package obvatia.models.billing;

import obvatia.bl.billing.CashApplication;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

public class PaidClosedByTableModel  extends AppliedPaidTableModel
{
  /**
   * Headers come from the CustomerFinDetails_Res bundle, except column 0, which uses the fixed
   * text ID.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
    public PaidClosedByTableModel()
    {
      addColumn("Column_0", "ID", Long.class, false, null);
      addColumn("Column_1", res.getString("Date"), java.sql.Date.class, true, null);
      addColumn("Column_2", res.getString("Type"), String.class, true, null);
      addColumn("Column_3", res.getString("Reference_"), String.class, true, null);
      addColumn("Column_4", res.getString("Method"), String.class, true, null);
      addColumn("Column_5", res.getString("Amount"), Double.class, true, null);
      addColumn("Column_6", res.getString("Applied_to_this_Inv."), Double.class, true, null);
      addColumn("Column_7", res.getString("Customer_Number"), Long.class, true, null);
      addColumn("Column_8", res.getString("Customer_Name"), String.class, true, null);
      addColumn("Column_9", res.getString("System_user"), String.class, true, null);
      addColumn("Column_10", res.getString("Timestamp"), java.sql.Timestamp.class, true, null);
      addColumn("Column_11", res.getString("ApplyDate"), java.sql.Date.class, true, null);
      addColumn("Column_12", res.getString("ApplyTimeStamp"), java.sql.Timestamp.class, true, null);
      addColumn("Column_13", res.getString("Unapplied"), Boolean.class, true, null);
      addColumn("Column_14", res.getString("ApplySystem_user"), String.class, true, null);
      addColumn("Column_15", res.getString("UnApplyDate"), java.sql.Date.class, true, null);
      addColumn("Column_16", res.getString("UnApplySystem_user"), String.class, true, null);
      addColumn("Column_17", res.getString("UnApplyTimeStamp"), java.sql.Timestamp.class, true, null);
      addColumn("Column_18", res.getString("Origin"), String.class, true, null);
    }

    protected ArrayList mapObjectToRow(Object obj) {
        CashApplication ca = (CashApplication)obj;
        ArrayList row = new ArrayList();        
        row.add(Long.valueOf(ca.getCreditARTransaction().getID()));
        row.add(ca.getCreditARTransaction().getArtransactionDate());
        try {
            // When there is no description in the current language, the NullPointerException is
            // caught and the type code is used instead.
            row.add(ca.getCreditARTransaction().getARTransactionType().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        } catch(NullPointerException ne) {
            row.add(ca.getCreditARTransaction().getARTransactionType().getCode());
        }
        row.add(ca.getCreditARTransaction().getRemitIdentification());
        // For the method column, payment type 1 gives Charge and any other value gives COD, both
        // as fixed English text.
        if (ca.getCreditARTransaction().getPaymenttype() == 1) 
            row.add("Charge");        
        else
            row.add("COD");
        row.add(Double.valueOf(ca.getCreditARTransaction().getAmount()));
        // This is the amount of this application, unlike the credit's full amount in the column
        // before it.
        row.add(Double.valueOf(ca.getAmount()));
        row.add(Long.valueOf(ca.getCreditARTransaction().getBillToCustomerLinK().getCustomerNumber()));
        row.add(ca.getCreditARTransaction().getBillToCustomerLinK().getName());
        // The user ids for creation, apply and unapply are each resolved to a name through the
        // application server proxy.
        row.add(ProxyAppServer.getInstance().getSysUserName(ca.getCreditARTransaction().getSystemUserID()));
        row.add(ca.getCreditARTransaction().getTimestamp());
        row.add(ca.getApplyDate());
        row.add(ca.getApplyTimestamp());
        row.add(Boolean.valueOf(ca.isUnapplied_YN()));
        row.add(ProxyAppServer.getInstance().getSysUserName(ca.getApplySystemUserID()));
        row.add(ca.getUnapplyDate());
        row.add(ProxyAppServer.getInstance().getSysUserName(ca.getUnapplySystemUserID()));
        row.add(ca.getUnapplyTimestamp());
        // Origin codes 0 to 6 map to fixed labels; any other value adds no entry, so the row ends
        // one short of the nineteen columns.
        switch (ca.getOrigin())
                {
                    case 0: row.add("UNDEFINED"); break;
                    case 1: row.add("CASH APPLICATION"); break;
                    case 2: row.add("SETTLEMENT"); break;
                    case 3: row.add("CREDIT CARD INTERFACE"); break;
                    case 4: row.add("CONVERSION"); break;
                    case 5: row.add("IMPORT PAYMENTS"); break;
                    case 6: row.add("WEB PORTAL"); break;
                    
                }
        
        return row;
    }
}
