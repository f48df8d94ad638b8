/*
 * Lists turnover groups in a table whose columns are declared once in the constructor.
 * mapObjectToRow builds each row in the same order, with one list entry per column. The EU flag
 * passed in decides whether the tax group columns are filled and whether isColumnSuposeToShow
 * reports them as visible. Each row ends with a ledger account summary that getLedgerAccount
 * builds from the group's accounts not flagged 'D'.
 */
package obvatia.models.billing;

import obvatia.bl.billing.LedgerAcctsPerTurnovergroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public class TurnoverGroupTableModel extends ABSDefaultTableModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("TurnoverGroup_Res");
    boolean bIsEU;

    /** Creates a new instance of TurnoverGroupTableModel */
    public TurnoverGroupTableModel(final boolean p_bIsEU) {
        bIsEU = p_bIsEU;

        // Eleven columns, Column_0 to Column_10; mapObjectToRow must add its values in exactly
        // this order because a row is a positional list.
        addColumn("Column_0", "ID", Long.class, false, null);
        addColumn("Column_1", res.getString("Code"), String.class, true, null);
        addColumn("Column_2", res.getString("Description"), String.class, true, null);
        addColumn("Column_3", res.getString("Sales_journal_code"), String.class, true, null);
        addColumn("Column_4", res.getString("Sales_journal"), String.class, true, null);
        addColumn("Column_5", res.getString("Active"), Boolean.class, true, null);
        addColumn("Column_6", res.getString("System_user"), String.class, true, null);
        addColumn("Column_7", res.getString("Timestamp"), Timestamp.class, true, null);
        addColumn("Column_8", res.getString("taxGroupCode"), String.class, true, null);
        addColumn("Column_9", res.getString("taxGroupDescr"), String.class, true, null);
        addColumn("Column_10", res.getString("LedgerAccounts"), String.class, true, null);
    }
    
    public boolean isColumnSuposeToShow(int columnIndex) {
        // The ID column is hidden, so the tax group columns 8 and 9 show at 7 and 8; hidden unless EU.
        if (columnIndex == 7 || columnIndex == 8) {
            return bIsEU;
        }

        return true;
    }

    protected ArrayList mapObjectToRow(Object obj) {
        TurnoverGroup tg = (TurnoverGroup) obj;
        ArrayList row = new ArrayList();
        // The ID goes in as a Long to match the class declared for Column_0.
        row.add(Long.valueOf(tg.getID()));
        row.add(tg.getCode());
        try {
            // A missing description for the current language throws NullPointerException, and the
            // cell is left empty instead.
            row.add(tg.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        }
        catch(NullPointerException npe) {
            row.add("");
        }
        row.add(tg.getSalesJournalGroup().getCode());
        try {
            row.add(tg.getSalesJournalGroup().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        } catch(NullPointerException npe) {
            row.add("");
        }
        row.add(Boolean.valueOf(tg.isActive()));
        row.add(ProxyAppServer.getInstance().getSysUserName(tg.getSystemUserID()));
        row.add(tg.getTimestamp());
        // Without EU the tax group columns stay empty, so the ledger account stays at index 10.
        if (bIsEU) {
            try
            {
                row.add(tg.getTaxGroup().getCode());
            }
            catch (NullPointerException ex)
            {
                row.add("");
            }
            try
            {
                row.add(tg.getTaxGroup().getDescription());
            }
            catch (NullPointerException npe)
            {
                row.add("");
            }
        } else {
            row.add("");
            row.add("");
        }
        row.add(getLedgerAccount(tg));

        return row;
    }

    private String getLedgerAccount(TurnoverGroup tg) {
        // Text returned when no account remains after skipping those flagged 'D'.
        String retValue = "<"+res.getString("NotDefined")+">";
        LedgerAcctsPerTurnovergroup lapt = null;
        // Accounts flagged 'D' are skipped, and the second remaining one ends the scan with the
        // Multiple marker. For example, flags 'D' and 'U' show the 'U' account, while 'U' and 'I'
        // show Multiple.
        for (Iterator it = tg.getLedgerAccounts().iterator(); it.hasNext(); ) {
            LedgerAcctsPerTurnovergroup la = (LedgerAcctsPerTurnovergroup) it.next();
            if (la.getDbFlag()!='D') {
                if (lapt != null) {
                    retValue = "<"+res.getString("Multiple")+">";
                    return retValue;
                }
                lapt = la;
            }
        }

        if (lapt!=null) {
            // Account number and description joined by one space.
            retValue = lapt.getAccountNumber()+" "+lapt.getDescription();
        }
        return retValue;
    }
}
