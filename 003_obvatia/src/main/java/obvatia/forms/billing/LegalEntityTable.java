/*
 * Table panel for legal entities. It loads every legal entity matching the selection criteria
 * through the billing manager, deletes one by its ID through the generic delete, and edits through
 * a nested dialog built on JLegalEntity. The constructor sets the title and fills the table right
 * away.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.LegalEntity;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class is used for viewing, adding, editing, deleting and searching legal entities.
 */
public class LegalEntityTable extends JABSTablePanel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("LegalEntity_Res");


    /**
     * Constructor.
     * @param parent Frame
     */
    public LegalEntityTable(Frame parent) {
        super(true, 119);
        setTitle(res.getString("titleLegalEntities"));
        // Rows are loaded during construction, so the table is filled as soon as the panel exists.
        populate();
    }


    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new LegalEntityDialog(getAccessLevel(), this.tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new LegalEntityTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        // These are model indexes, so the view shows model columns 0, 1, 2 and 13; model columns 3
        // through 12 are not displayed.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(2, 150));
        tcm.addColumn(new TableColumn(13, 75));

        return tcm;
    }


    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        return ProxyAppServer.getInstance().getBillingMgr().getAllLegalEntities(sc);
    }

    /**
     * Deletes currently selected record from database.
     * @param id long
     * @throws Exception
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        // The row's ID and the LegalEntity class together select the record that the generic
        // delete removes.
        ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, LegalEntity.class);
    }

    /**
     * The dialog is built on the panel's own table model, so saved changes appear in this table.
     */
    public class LegalEntityDialog extends JDataEntryDialog {
        public LegalEntityDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(LegalEntityTable.this.res.getString("titleLegalEntity"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JLegalEntity();
        }

    }
}
