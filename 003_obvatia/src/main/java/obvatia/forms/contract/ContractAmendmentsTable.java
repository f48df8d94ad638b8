/*
 * Shows the amendments of a contract in a child table of the contract form, with its access level
 * and title taken from that form and the duplicate button hidden. The rows are not fetched by the
 * panel itself: the parent hands over a list through populate, which fills the table model and
 * keeps the same list for getCollection to return. Deleting a row goes to the contract manager on
 * the server only once the parent form has left new mode. Adding or editing opens
 * ContractAmendmentsDialog, which shows a JContractAmendments form over the table's own model.
 */
package obvatia.forms.contract;

import obvatia.models.customer.ContractAmendmentsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractAmendmentsTable extends JABSTablePanel implements ListSelectionListener {
    public ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
    /**
     * Holds the list last passed to populate; it stays null until populate runs, so getCollection
     * returns null before then.
     */
    private ArrayList data;

    public ContractAmendmentsTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 111);
        setTitle(res.getString("ContractAmendments"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
        setDisplayCounterInStatusBar(false);
        table.getSelectionModel().addListSelectionListener(this);
        this.btnDuplicate.setVisible(false);

    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {

        // The dialog gets this panel's table model, so edits made in it act on the same rows the
        // table shows.
        ContractAmendmentsDialog cad = new ContractAmendmentsDialog(getAccessLevel(), tableModel);
        return cad;
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Each column is built from its model index and a preferred width in pixels, so column 1
        // gets 320 and column 6 gets 200.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 320));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(6, 200));
        return tcm;
    }

    protected IABSTableModel initTableModel() {
        return new ContractAmendmentsTableModel();
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // The selection criteria are ignored; a refresh shows the cached list again rather than
        // querying the server.
        return data;
    }

    public void deleteRecord(long id) throws Exception {
        // a parent still in new mode (1) has nothing stored yet
        if (getParentPresentationObject() == null ||
                getParentPresentationObject().getMode() != 1) {
            ProxyAppServer.getInstance().getContractMgr().deleteContractAmendment(id);
        }
    }

    public void populate(ArrayList data) {
        // The cast needs the model from initTableModel to be an ABSPOChildTableModel, otherwise it
        // throws ClassCastException.
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        // The reference is stored before the model is filled, so getCollection returns the same
        // rows the model holds.
        this.data = data;
        poChildTM.populate(data);
    }

    public void valueChanged(ListSelectionEvent e) {
    }

    /**
     * A modal edit dialog whose only specific parts are its title from Contract_Res and the
     * JContractAmendments form it creates.
     */
    public static class ContractAmendmentsDialog extends JDataEntryDialog {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
        private JContractAmendments jca;

        public ContractAmendmentsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(this.res.getString("ContractAmendments"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JContractAmendments();
        }
    }

}
