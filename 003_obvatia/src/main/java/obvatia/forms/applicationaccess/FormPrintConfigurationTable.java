/*
 * A table panel of the form print configurations belonging to the parent Workstation. Rows are
 * read from the workstation, and each populate hands the model's data array back to it, so the
 * workstation's list follows what the table holds. Deleting a row removes it on the server at once
 * through genericDelete. Adding or editing opens JFormPrintConfigurationDialog on the same table
 * model. After a save, that dialog warns the user when the parent JWorkstation is serviced by a
 * local print server.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.models.applicationaccess.FormPrintConfigurationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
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

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * JTablePanel for FormPrintConfiguration class
 */
public class FormPrintConfigurationTable extends JABSTablePanel {

    /**
     * Package-private; the inner dialog reaches it through FormPrintConfigurationTable.this.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");

    /**
     * Replaced each time the dialog creates its presentation object, so it refers to the most
     * recently opened entry.
     */
    JFormPrintConfiguration currentFormPrintConfiguration;

    /**
     * Creates a new FormPrintConfigurationTable object.
     *
     * @param parentDataEntryForm JABSPresentationObject
     */
    public FormPrintConfigurationTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 111);
        setTitle(res.getString("titleDirectly_Print"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        // The delete goes straight to the application server by ID, not through the parent
        // workstation.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, FormPrintConfiguration.class);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new FormPrintConfigurationTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 120)); // Form code
        tcm.addColumn(new TableColumn(1, 100)); // Form Doc Type
        tcm.addColumn(new TableColumn(2, 80));  // Printer Id
        tcm.addColumn(new TableColumn(3, 120)); // Printer Code
        tcm.addColumn(new TableColumn(4, 70));  // Delivery Method

        return tcm;
    }

    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // Returns null because rows come from the parent workstation in populate, not from a
        // selection query.
        return null;
    }

    @Override
    public void actionRefreshGrid() {
        // Stops without reloading when actionsBeforeRefresh refuses; otherwise the grid is
        // refilled from the workstation rather than the server.
        if(!actionsBeforeRefresh()) {
            return;
        }
        populate();
        actionsAfterRefresh();
    }

    @Override
    public void populate() {
        // The parent object must be a Workstation, or this cast throws ClassCastException.
        Workstation ws = (Workstation)getParentObject();

        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
        poChildTM.populate(ws.getFormPrintConfigurations());

        // Gives the model's array back to the workstation, so later table edits appear in the
        // workstation's list.
        ws.setFormPrintConfigurations(poChildTM.getDataArray());
    }

    public void populate(ArrayList data_) {
        Workstation ws = (Workstation)getParentObject();

        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
        poChildTM.populate(data_);

        ws.setFormPrintConfigurations(poChildTM.getDataArray());
    }

    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        Workstation ws = (Workstation)getParentObject();
        // The printed grid starts with one header row holding the workstation label, code and
        // description.
        header.add(new ABSPrintGridHeaderRow(res.getString("lblWorkstation_"), ws.getCode(), ws.getDescription()));

        return header;
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog shares this panel's table model, so a saved entry lands in the same rows the
        // grid shows.
        return new JFormPrintConfigurationDialog(getAccessLevel(), tableModel);
    }

    class JFormPrintConfigurationDialog extends JDataEntryDialog {
        public JFormPrintConfigurationDialog(int accessLevel, final IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(FormPrintConfigurationTable.this.res.getString("titlePrint_Settings"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            currentFormPrintConfiguration = new JFormPrintConfiguration();
            return currentFormPrintConfiguration;
        }

        @Override
        public void actionAfterSave() {
            // The warning appears only when the parent is a JWorkstation whose local print server
            // checkbox is selected. The save has already happened by then.
            if(FormPrintConfigurationTable.this.getParentPresentationObject() != null
                    && FormPrintConfigurationTable.this.getParentPresentationObject() instanceof JWorkstation
                    && ((JWorkstation)FormPrintConfigurationTable.this.getParentPresentationObject()).cbServicedByLocalPrintServer.isSelected()) {

                JOptionPane.showMessageDialog(this,
                        FormPrintConfigurationTable.this.res.getString("msgWarningReloadLocalPrintServerSettings"),
                        FormPrintConfigurationTable.this.res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
            }
        }
    }
}
