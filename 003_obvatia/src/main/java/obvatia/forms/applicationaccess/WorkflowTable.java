package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Workflow;
import obvatia.models.applicationaccess.WorkflowTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSMenuBar;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Top-level list of workflows; the table fills itself as soon as it is built.
 */
public class WorkflowTable extends JABSTablePanel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("Workflow_Res");

    /**
     * Create a new instance of WorkflowTable.
     * @param parent The parent frame of the panel
     */
    public WorkflowTable(Frame parent) {
        super(true, 111, false, false);
        this.setTitle(res.getString("titleWorkFlow"));
        // Populated in the constructor, so the data is loaded when the panel is created.
        this.populate();
    }

    /**
     * Create a PO dialog form where user can manualy
     * insert data.
     * @return the workflow dialog
     * @throws Exception when DataEntryForm instance cannot be generated
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new WorkflowDialog(getAccessLevel(), tableModel);
    }

    /**
     * Implement abstract method. creates new table model object.
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new WorkflowTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 200));
        tcm.addColumn(new TableColumn(1, 200));
        // Model column 2 is skipped: only columns 0, 1, 3, 4 and 5 are shown.
        tcm.addColumn(new TableColumn(3, 70));
        tcm.addColumn(new TableColumn(4, 70));
        tcm.addColumn(new TableColumn(5, 70));
        return tcm;
    }

    /**
     * Implement abstract method in order to use it from super class to perform
     * deletion with specified id.
     * @param id id of record to be deleted.
     * @throws Exception
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, Workflow.class);
        // After every delete, the wizard toolbar of the current business unit is reloaded, so it
        // is rebuilt without the removed workflow.
        JABSMenuBar.getInstance().reloadWizardToolbar(ABSSettings.getCurrentBusinessUnit());
    }

    /**
     * Load all data ...
     */
    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // The criteria are passed on unchanged; no plant filter is added here.
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, Workflow.class);
    }
}
