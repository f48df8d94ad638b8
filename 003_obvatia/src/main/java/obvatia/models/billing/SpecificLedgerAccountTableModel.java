/*
 * Builds rows for a turnover group table whose declared columns are ID, code, description and
 * ledger account summary. mapObjectToRow turns each TurnoverGroup into a row list and calls
 * getLedgerAccount to condense the group's ledger account entries into one text value.
 */
package obvatia.models.billing;

import obvatia.bl.billing.LedgerAcctsPerTurnovergroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Iterator;

public class SpecificLedgerAccountTableModel extends ABSDefaultTableModel {
  ABSResourceBundle res = ABSResourceBundle.getBundle("SpecificLedgerAccountLink_Res");

  public SpecificLedgerAccountTableModel() {
    // The ID column is declared with the flag false while the three text columns use true.
    addColumn("Column_0","ID",Long.class,false,null);
    addColumn("Column_1",res.getString("Code"),String.class,true,null);
    addColumn("Column_2",res.getString("Description"),String.class,true,null);
    addColumn("Column_3",res.getString("LedgerAccounts"),String.class,true,null);
  }

  
  /**
   * Row order must match the declared columns; the ledger summary follows the description, and the
   * entries after it also carry the journal group, active flag, user and timestamp.
   */
  protected ArrayList mapObjectToRow(Object obj) {
    TurnoverGroup tg = (TurnoverGroup)obj;
    ArrayList row = new ArrayList();
    row.add(new Long(tg.getID()));
    row.add(tg.getCode());
    
    // A missing description in the current language adds an empty string, so the row keeps its
    // positions.
    try {
      row.add(tg.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
    } catch (NullPointerException e) {
      row.add("");
    }

    row.add(tg.getSalesJournalGroup().getCode());

    try {
      row.add(tg.getSalesJournalGroup().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
    } catch (NullPointerException e) {
      row.add("");
    }

    row.add(tg.isActive());
    row.add(ProxyAppServer.getInstance().getSysUserName(tg.getSystemUserID()));
    row.add(tg.getTimestamp());

    // Inserting at index 3 shifts the sales journal group code and the later entries one place
    // right, so the ledger summary lines up with Column_3. The row becomes ID, code, description,
    // ledger summary, journal code, journal description, active, user, timestamp.
    row.add(3, getLedgerAccount(tg));

    return row;
  }

  /**
   * Skips entries flagged 'D'. None left gives NotDefined, one gives its account number and
   * description, and a second returns Multiple immediately.
   */
  private String getLedgerAccount(TurnoverGroup tg) {
    
    String retValue = "<"+res.getString("NotDefined")+">";
    LedgerAcctsPerTurnovergroup lapt = null;
    Iterator it = tg.getLedgerAccounts().iterator();
    while(it.hasNext()) {
      LedgerAcctsPerTurnovergroup la = (LedgerAcctsPerTurnovergroup) it.next();
      
      if (la.getDbFlag() != 'D') {
        if (lapt != null) {
          return "<"+res.getString("Multiple")+">"; 
        } else {
          lapt = la;
        }
      }
    }
    
    if (lapt != null) {
      return lapt.getAccountNumber()+" "+lapt.getDescription();
    } else {
      return "<"+res.getString("NotDefined")+">";
    }
  }
}
