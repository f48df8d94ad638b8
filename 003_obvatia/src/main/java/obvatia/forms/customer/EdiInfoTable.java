package obvatia.forms.customer;

import obvatia.bl.customer.EDIInfo;
import obvatia.models.customer.EdiInfoTableModel;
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
 * Table panel listing EDIInfo records fetched from the server through getCollection.
 */
public class EdiInfoTable extends JABSTablePanel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("EDIInfo_Res");

    public EdiInfoTable(Frame f) {
        super(true, 127);
        this.setTitle(res.getString("titleEDIInfo"));
        // The rows are loaded at construction, so the table is filled as soon as the panel exists.
        populate();
    }

    /**
     * Get all EDIInfos
     * @param conditions filter condition
     * @return collection of persistent objects corresponding to conditions
     * @throws Exception from business layer
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // The conditions are passed through unchanged. Elsewhere a null filter is used to fetch
        // every record.
        return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(conditions, EDIInfo.class);
    }

    /**
     * Delete single EDIInfo object
     * @param id long
     * @throws Exception from business layer
     */
    public void deleteRecord(long id) throws Exception {
        // Deletion is by id only, through the customer manager.
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, EDIInfo.class);
    }

    /**
     * Initialize dialog
     * @throws Exception from super's dialog
     * @return DataEntryFormIC
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new EDIInfoDialog(getAccessLevel(), tableModel);
    }

    /**
     * Initialize table model
     * @return IABSTableModel
     */
    protected IABSTableModel initTableModel() {
        return new EdiInfoTableModel();
    }

    /**
     * Initialize table column model
     * @return TableColumnModel
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        // Six columns show model columns 0 to 5 in order, each 75 pixels wide.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));

        return tcm;
    }

    /**
     * Main dialog making EDIInfo profile
     */
    private class EDIInfoDialog extends JDataEntryDialog {

        /**
         * Creates new dialog
         * @param accessLevel int
         * @param myModel IABSTableModel
         * @throws Exception from super constructor
         */
        public EDIInfoDialog(int accessLevel, IABSTableModel myModel)
                throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(EdiInfoTable.this.res.getString("titleEDIInfo"));
        }

        /**
         * Create presentation object for EDIInfo
         * @return JABSPresentationObject
         */
        protected JABSPresentationObject createPresentationObject() {
            // Each dialog builds its own JEDIInfo form.
            return new JEDIInfo();
        }
    }
}
