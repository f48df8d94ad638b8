/*
 * Lists the lines of the current compliancy template and lets the user add or edit them inside the
 * enclosing JCompliancyTemplate form. Rows are loaded from the customer manager by the ID of the
 * template set through setCompliancyTemplate, which must therefore be called before any populate.
 * Add mode (1) opens a JAddCompliancyTemplateLines dialog that hands its picks back through
 * saveSelectedItems; every other mode opens the inner modify dialog for the selected row.
 * Deleting, saving a line and replacing the rows do not write to the server here; they only report
 * a change to the enclosing template form.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.forms.customer.JAddCompliancyTemplateLines;
import obvatia.forms.customer.JCompliancyTemplate;
import obvatia.forms.customer.JModifyCompliancyTemplateLine;
import obvatia.models.customer.ContractAttributeTableModel;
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

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractAttributeTable extends JABSTablePanel {


    private ABSResourceBundle res = ABSResourceBundle.getBundle("CompliancyTemplate_Res");

    /**
     * Kept so that setCompliancyTemplate can pass a new template to an add dialog that is already
     * built.
     */
    private JAddCompliancyTemplateLines addDlg;
    private JModifyCompliancyTemplateLine modifyDlg;
    /**
     * Written by openDialog before the modify dialog is built, because that dialog's
     * createPresentationObject reads it from here and not from the dialog's own mode field, which
     * is assigned only after the dialog's super constructor returns.
     */
    private int pendingModifyMode;

    private CompliancyTemplate currentCompliancyTemplate;

    public ContractAttributeTable() {
        super(false, 103, false, false);
        setTitle(res.getString("titleContractAttributes"));
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Throws NullPointerException if no template has been set yet.
        return ProxyAppServer.getInstance().getCustomerMgr().getCompliancyTemplateLines(currentCompliancyTemplate.getID());
    }

    public void populate() {
        // The criteria are empty and getCollection ignores them anyway; this only triggers a
        // reload for the current template.
        SelectionCriteria sc = new SelectionCriteria();
        populate(sc);
    }

    public void deleteRecord(long id) throws Exception {
        // Nothing is removed on the server; marking the change lets the enclosing template form
        // handle the row as part of its own save.
        setSomethingChanged(true);
    }

    protected IABSTableModel initTableModel() {
        return new ContractAttributeTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 150));
        tcm.addColumn(new TableColumn(1, 250));
        tcm.addColumn(new TableColumn(2, 200));
        return tcm;
    }

    protected void openDialog(int mode) throws Exception {
        // The previous dialog is destroyed first, so only one add or modify dialog belongs to this
        // table at a time.
        if (dataEntryDialog != null)
            dataEntryDialog.actionDestroy();
        if (mode == 1) {
            addDlg = new JAddCompliancyTemplateLines(getAccessLevel(), this);
            if (currentCompliancyTemplate != null) {
                // an unsaved template is taken again from the parent form
                if (currentCompliancyTemplate.getID() < 0) {
                    // The template is replaced by the parent form's current object, which must be
                    // a CompliancyTemplate or the cast fails.
                    currentCompliancyTemplate = (CompliancyTemplate) getParentPresentationObject().getCurrentObject();
                }
                addDlg.setCompliancyTemplate(currentCompliancyTemplate);
            }

            dataEntryDialog = addDlg;
        } else {
            // Every mode other than 1 takes this path, so an edit or view needs a selected row for
            // refreshHeaderValues.
            pendingModifyMode = mode;
            ModifyCompliancyTemplateLineDialog modifyDlg =
                    new ModifyCompliancyTemplateLineDialog(mode, getAccessLevel(), getTableModel(), this);
            // These two calls rely on modifyDlg inside the dialog already being set by
            // createPresentationObject.
            modifyDlg.refreshHeaderValues();
            modifyDlg.setParentTable();
            dataEntryDialog = modifyDlg;
        }

        if (dataEntryDialog != null) {
            // Both branches leave a fresh dialog here, which gets the table's parent object and
            // access level before being opened in the requested mode.
            dataEntryDialog.setParentObject(getParentObject());
            dataEntryDialog.setAccessLevel(getAccessLevel());
            dataEntryDialog.actionOpen(mode, this, getParentPresentationObject());
        }

    }

    /**
     * Edits one template line taken from the selected row; a successful save flags the enclosing
     * template as changed.
     */
    private class ModifyCompliancyTemplateLineDialog extends JDataEntryDialog {
        ABSResourceBundle res = ABSResourceBundle.getBundle("CompliancyTemplate_Res");
        private int mode;

        private int accessLevel;

        JModifyCompliancyTemplateLine modifyDlg;
        ContractAttributeTable contractAttributeTable;


        public ModifyCompliancyTemplateLineDialog(int mode, int accessLevel, IABSTableModel myModel, ContractAttributeTable contractAttributeTable) throws Exception {
            super(accessLevel, myModel, true);
            this.contractAttributeTable = contractAttributeTable;

            this.mode = mode;
            this.accessLevel = accessLevel;

            // Database access is turned off for this dialog, so a save only changes local state
            // and the change flag set in actionSave.
            setDbAccessEnabled(false);

            setTitleForm(res.getString("titleCompliancyTemplate"));

        }

        public void refreshHeaderValues() {

            // The selected view row is converted to a model row so that, with the table sorted,
            // the object under the cursor is the one edited.
            CompliancyTemplateLine ctl = (CompliancyTemplateLine) getTableModel().
                    getObjectAt(contractAttributeTable.getTable().convertViewRowToModelRow(contractAttributeTable.getTable().getSelectedRow()));
            // The line is tied to the table's current template before the form receives it.
            ctl.setCompliancyTemplate(currentCompliancyTemplate);
            modifyDlg.setCompliancyTemplateLine(ctl);
        }

        protected void updatePresentationObject(int modelIndex) throws Exception {
            // The form is reloaded from the selected row and its template before the base update
            // runs, so it never keeps the previous line.
            refreshHeaderValues();
            super.updatePresentationObject(modelIndex);
        }

        public void setParentTable() {
            modifyDlg.setParentTable(contractAttributeTable);
        }

        protected JABSPresentationObject createPresentationObject() {
            modifyDlg = new JModifyCompliancyTemplateLine(pendingModifyMode, ContractAttributeTable.this.getAccessLevel());
            return modifyDlg;
        }

        public boolean actionSave() {
            if (super.actionSave()) {
                // Only a save that succeeds marks the enclosing template form as changed; a failed
                // one returns false and leaves the flag alone.
                ContractAttributeTable.this.setSomethingChanged(true);
                return true;
            }
            return false;
        }
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // Returns null because openDialog builds both dialog types itself.
        return null;
    }

    public boolean saveSelectedItems(ArrayList<CompliancyTemplateLine> ctlList) {
        // All current rows are replaced with the chosen lines, so lines left out of the list
        // disappear from the table; the method always reports success.
        tableModel.removeAllRows();
        tableModel.addObjects(ctlList);
        setSomethingChanged(true);
        return true;
    }

    /**
     * The panel's Swing parent must be a JCompliancyTemplate, otherwise the cast throws
     * ClassCastException.
     */
    public void setSomethingChanged(boolean changed) {
        ((JCompliancyTemplate) getParent()).setSomethingChanged(changed);
    }

    public void setCompliancyTemplate(CompliancyTemplate ct) {
        // The template is stored before populate, because getCollection reads its ID.
        this.currentCompliancyTemplate = ct;
        populate();
        if (addDlg != null)
            addDlg.setCompliancyTemplate(ct);
    }

}
