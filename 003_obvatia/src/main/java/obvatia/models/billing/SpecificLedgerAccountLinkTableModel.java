/*
 * Shows turnover groups read-only with their code, localized description and a one-line summary of
 * their specific ledger account links. getValueAt casts each row to TurnoverGroup and passes
 * column 2 to getLedgerAccount, which reduces the group's link collection to one label. setValueAt
 * ignores input and isCellEditable always returns false.
 */
package obvatia.models.billing;

import obvatia.bl.billing.SpecificLedgerAccountLink;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Iterator;

public class SpecificLedgerAccountLinkTableModel extends ABSPOTableModel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("SpecificLedgerAccountLink_Res");

    public SpecificLedgerAccountLinkTableModel()
    {
        super();
    }

    public boolean isCellEditable(int row, int col)
    {
        return false;
    }

    public Object getValueAt(int row, int col)
    {
        TurnoverGroup turnoverGroup = (TurnoverGroup)getObjectAt(row);
        switch (col)
        {
            case 0:
                return turnoverGroup.getCode();
            case 1:
                // A missing description in the current language gives an empty cell rather than an
                // exception.
                if (turnoverGroup.getDescription(ABSSettings.getCurrentLanguage()) != null)
                    return turnoverGroup.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                return "";
            case 2:
                return getLedgerAccount(turnoverGroup);
            default:
                return null;
        }
    }

    public void setValueAt(Object value, int row, int col)
    {

    }

    public int getColumnCount()
    {
        return 3;
    }

    public String getColumnName(int col)
    {
        switch (col)
        {
            case 0:
                return res.getString("Code");
            case 1:
                return res.getString("Description");
            case 2:
                return res.getString("LedgerAccounts");
            default:
                return "";
        }
    }

    public Class getColumnClass(int col)
    {
        switch (col)
        {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
        }
        return String.class;
    }

    public String getColumnProperty(int col)
    {
        // No column maps to a property name.
        return null;
    }
    
    /**
     * Links flagged 'D' are skipped. With no remaining link the result is the NotDefined label,
     * and with exactly one it is the account number and description joined by a space. On finding
     * a second link it returns the Multiple label at once without scanning further. For example,
     * one 'D' link plus two other links gives Multiple, while one 'D' link plus one other gives
     * that account.
     */
    protected String getLedgerAccount(TurnoverGroup tg) {
      
      String retValue = "<"+res.getString("NotDefined")+">";
      SpecificLedgerAccountLink previousSpLA= null;
      Iterator it = tg.getLedgerAccounts().iterator();
      while(it.hasNext()) {
        SpecificLedgerAccountLink spLA = (SpecificLedgerAccountLink) it.next();
        
        if (spLA.getDbFlag() != 'D') {
          if (previousSpLA != null) {
            return "<"+res.getString("Multiple")+">"; 
          } else {
            previousSpLA = spLA;
          }
        }
      }
      
      if (previousSpLA != null) {
        return previousSpLA.getAccountNumber()+" "+previousSpLA.getDescription();
      } else {
        return "<"+res.getString("NotDefined")+">";
      }
    }
}
