/*
 * Lists ledger accounts per turnover group as a child table inside a parent form, loading rows
 * from the billing manager with the caller's selection criteria. Edits made in the nested dialog
 * stay in the table model, deleteRecord is empty so it never reaches the database, and each
 * successful save marks the parent presentation object as changed. Before a refresh, the panel
 * asks for confirmation if any row is flagged as inserted, so the user can keep those rows by
 * declining.
 */
package obvatia.forms.billing;

import obvatia.bl.IPOChild;
import obvatia.models.billing.LedgerAcctsPerTurnovergroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Description: Ledger Accounts per Turnover groups table panel. </p>
 *
 */
public class LedgerAcctsPerTurnovergroupTable extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("LedgerAccount_Res");

    public LedgerAcctsPerTurnovergroupTable(JABSPresentationObject parentDataEntryForm) {
        // The single-argument form passes the fixed configuration value 103 on to the full
        // constructor.
        this(parentDataEntryForm, 103);

    }

    /**
     * Constructor.
     */
    public LedgerAcctsPerTurnovergroupTable(JABSPresentationObject parentDataEntryForm, int config) {
        super(false, config);
        setTitle(res.getString("titleLedger_Accounts"));
        setDisplayCounterInStatusBar(false);
        // Access level and parent come from the embedding form, and the dialog later reaches that
        // parent through tablePanel.
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(false);
        setParentPresentationObject(parentDataEntryForm);
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return ProxyAppServer.getInstance().getBillingMgr().
            getAllLedgerAccountsPerTournoverGroups(conditions);
    }

    /**
     * Nothing is deleted from the database here.
     * @param id long
     */
    @Override
    public void deleteRecord(long id) throws Exception {
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new LedgerAcctsPerTurnovergroupDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new LedgerAcctsPerTurnovergroupTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        // Display order differs from model order: model column 1 is shown first at 106 pixels,
        // then column 2 at 225, and model column 0 comes last at 107.
        tcm.addColumn(new TableColumn(1, 106));
        tcm.addColumn(new TableColumn(2, 225));
        tcm.addColumn(new TableColumn(0, 107));

        return tcm;
    }

    private class LedgerAcctsPerTurnovergroupDialog extends JDataEntryDialog {

        public LedgerAcctsPerTurnovergroupDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel,false);
            setTitleForm(LedgerAcctsPerTurnovergroupTable.this.res.getString("titleLedger_Accounts_per"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JLedgerAcctsPerTurnovergroup();
        }

        @Override
        public boolean saveCurrentRecord() {
            // The parent is marked as changed only when the base save reports success.
            boolean bRet = super.saveCurrentRecord();
            if (bRet) {
                tablePanel.getParentPresentationObject().setSomethingChanged(true);
            }

            return bRet;
        }

    }

    @Override
    public boolean actionsBeforeRefresh() {

        // The base class checks run first, and a false result cancels the refresh without any
        // prompt.
        boolean ret = super.actionsBeforeRefresh();
        if (!ret) {
            return false;
        }
        // At most one prompt appears, at the first row with db flag 'I'; for example, rows flagged
        // 'U', 'I', 'I' ask once at the second row. Yes lets the refresh go ahead, and No cancels
        // it. A null data array or no inserted rows lets the refresh go ahead silently.
        ArrayList lines = tableModel.getDataArray();
        if (lines != null) {
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                IPOChild poChild = (IPOChild) it.next();
                if (poChild.getDbFlag() == 'I') {
                    int op = JOptionPane.showConfirmDialog(this, res.getString("msgNewRows"),
                            res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
                    if (op == JOptionPane.YES_OPTION) {
                        return true;
                    } else {
                        return false;
                    }
                }

            }
        }

        return true;
    }

}
