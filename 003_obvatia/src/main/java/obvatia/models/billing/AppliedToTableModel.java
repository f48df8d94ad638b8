/*
 * Shows the cash applications made against debit transactions as rows of 17 columns. The
 * constructor declares the columns and mapObjectToRow fills each row in the same order, so the two
 * must change together. The unapplied flag sits at index 13 and the ID at index 0, which are the
 * positions AppliedPaidTableModel reads when it filters rows or marks them inactive. Unapplied
 * rows can therefore be hidden or shown as inactive through the parent class.
 */
package obvatia.models.billing;

import obvatia.bl.billing.CashApplication;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class AppliedToTableModel extends AppliedPaidTableModel
{
   ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
   
   public AppliedToTableModel()
   {
	   // The ID column is declared with false while every other column uses true.
	   addColumn("Column_0", "ID", Long.class, false, null);  
       addColumn("Column_1", res.getString("Date"), Date.class, true, null);
       addColumn("Column_2", res.getString("Trans_Type"), String.class, true, null);
       addColumn("Column_3", res.getString("Invoice#/Statement#"), String.class, true, null);
       addColumn("Column_4", res.getString("Total_Amount"), Double.class, true, null);
       addColumn("Column_5", res.getString("Applied_Amount"), Double.class, true, null);
       addColumn("Column_6", res.getString("System_user"), String.class, true, null);
       addColumn("Column_7", res.getString("Timestamp"), Timestamp.class, true, null);
       addColumn("Column_8", res.getString("ApplyDate"), Date.class, true, null);
       addColumn("Column_9",res.getString("ApplyAmount"), Double.class, true, null);
       addColumn("Column_10", res.getString("ApplyTimeStamp"), Timestamp.class, true, null);
       addColumn("Column_11", res.getString("ApplySystem_user"), String.class, true, null);
       addColumn("Column_12", res.getString("UnApplyDate"), Date.class, true, null);
       // Index 13 must stay the unapplied Boolean, because AppliedPaidTableModel reads get(13)
       // from each row.
       addColumn("Column_13", res.getString("Unapplied"), Boolean.class, true, null);
       addColumn("Column_14", res.getString("UnApplySystem_user"), String.class, true, null);
       addColumn("Column_15", res.getString("UnApplyTimeStamp"), Timestamp.class, true, null);
       addColumn("Column_16", res.getString("Origin"), String.class, true, null);
   }

   protected ArrayList mapObjectToRow(Object obj)
   {
       CashApplication ca = (CashApplication)obj;
       ArrayList row = new ArrayList();
       // Column 0 holds the debit transaction's ID, which AppliedPaidTableModel casts to Long at
       // index 0.
       row.add(ca.getDebitARTransaction().getID());
       row.add(ca.getDebitARTransaction().getArtransactionDate());
       
       try
       {
           // When the type has no description in the current language, the NullPointerException
           // falls back to the type code.
           row.add(ca.getDebitARTransaction().getARTransactionType().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
       }       
       catch(NullPointerException e)
       {
           row.add(ca.getDebitARTransaction().getARTransactionType().getCode());
       }
       row.add(ca.getDebitARTransaction().getInvoiceNumber());
  
       row.add(ca.getDebitARTransaction().getAmount());
       // The application amount fills both the Applied_Amount column here and the ApplyAmount
       // column further down.
       row.add(ca.getAmount());
       row.add(ProxyAppServer.getInstance().getSysUserName(ca.getDebitARTransaction().getSystemUserID()));
       row.add(ca.getDebitARTransaction().getTimestamp());
       row.add(ca.getApplyDate());
       row.add(ca.getAmount());
       row.add(ca.getApplyTimestamp());
       row.add(ProxyAppServer.getInstance().getSysUserName(ca.getApplySystemUserID()));
       row.add(ca.getUnapplyDate());
       row.add(ca.isUnapplied_YN());
       row.add(ProxyAppServer.getInstance().getSysUserName(ca.getUnapplySystemUserID()));
       row.add(ca.getUnapplyTimestamp());
       // Turns origin codes 0 to 6 into fixed English labels; for any other code no origin entry
       // is added to the row.
       switch(ca.getOrigin())
       {
          case 0 : row.add("UNDEFINED"); break;
          case 1 : row.add("CASH APPLICATION"); break;
          case 2:  row.add("SETTLEMENT"); break;
          case 3:  row.add("CREDIT CARD INTERFACE"); break;
          case 4:  row.add("CONVERSION"); break;
          case 5:  row.add("IMPORT PAYMENTS"); break;
          case 6:  row.add("WEB PORTAL"); break;
       }
       return row;
       
       
   }
}
