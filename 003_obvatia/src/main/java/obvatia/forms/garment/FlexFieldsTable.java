/*
 * Grid of flex fields (CharacteristicsTemplateLine rows) filtered by a group code and a Dialogs
 * record, both supplied by setFlexFieldGroupCodeAndDialog. getCollection localises each line's
 * description to the current language. The edit dialog is kept in a field, so a later change of
 * dialog reaches its presentation object.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.forms.POSequenceTable;
import obvatia.models.garment.FlexFieldsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FlexFieldsTable extends POSequenceTable
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("FlexField_Res");
    /**
     * Group code filter, passed unchanged into the CODE condition.
     */
    private String flexFieldGroupCode;
    private Dialogs dialog;
    /**
     * Set by createDataEntryDialog; stays null until the first dialog is created.
     */
    private FlexFieldsDialog flexFieldsDialog;

    public FlexFieldsTable(JABSPresentationObject parent){
        super(parent, 127);
        setTitle(res.getString("flexFieldsTitle"));
        setParentPresentationObject(parent);
        setAccessLevel(parent.getAccessLevel());
    }

    @Override
    public void populate()
    {
        // Passing null makes getCollection build fresh criteria.
        populate(null);
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        if(sc == null){
            sc = new SelectionCriteria();
        }
        // With no dialog set, -1 is used as the dialog ID.
        sc.addCondition("DIALOG_ID", 1,
                Long.valueOf(dialog != null ? dialog.getID() : -1L), 9);
        sc.addCondition("CODE", 1,
                flexFieldGroupCode, 9);

        ArrayList<CharacteristicsTemplateLine> ctls =
                ProxyAppServer.getInstance().getGarmentMgr().getAllFlexFields(sc);
        // Each description is replaced by the current-language text, or by an empty string when
        // that language has none.
        for(CharacteristicsTemplateLine ctl : ctls) {
            ctl.setDescription(
                    ctl.getDescription(ABSSettings.getCurrentLanguage()) == null
                    ? "" : ctl.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        }

        return ctls;
    }

    /**
     * Does nothing, so no delete reaches the server from this table.
     */
    public void deleteRecord(long nID) throws Exception {
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // Kept so that setFlexFieldGroupCodeAndDialog can forward later dialog changes.
        flexFieldsDialog = new FlexFieldsDialog(getAccessLevel(), tableModel);
        return flexFieldsDialog;
    }

    protected IABSTableModel initTableModel() {
        return new FlexFieldsTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 250));
        tcm.addColumn(new TableColumn(2, 150));
        tcm.addColumn(new TableColumn(3, 50));
        return tcm;
    }

    @Override
    public void actionRefreshGrid()
    {
        // If actionsBeforeRefresh returns false, the refresh stops before any fetch.
        if (! actionsBeforeRefresh())
            return;

        populate();

        actionsAfterRefresh();
    }

    class FlexFieldsDialog extends JDataEntryDialog{
        public FlexFieldsDialog(int accessType, IABSTableModel myModel) throws Exception {
            super(accessType, myModel, false);
            setTitleForm(FlexFieldsTable.this.res.getString("flexFieldTitle"));
            // Fixed preferred size of 800 by 800, applied by pack.
            setPreferredSize(new Dimension(800,800));
            pack();
        }

        protected JABSPresentationObject createPresentationObject() {
            JFlexField jFlexField= new JFlexField();
            jFlexField.setDialog(FlexFieldsTable.this.dialog);
            return jFlexField;
        }
        public void setDialog(Dialogs dialog) {
            // Forwarded only once the presentation object exists; before that,
            // createPresentationObject picks up the table's current dialog.
            if (absPresentationObject != null) {
                ((JFlexField)absPresentationObject).setDialog(dialog);
            }
        }
    }
    
    /**
     * Sets both filters used by getCollection, and should be called before populating.
     */
    public void setFlexFieldGroupCodeAndDialog(String flexFieldGroupCode, Dialogs dialog) {
        this.flexFieldGroupCode = flexFieldGroupCode;
        this.dialog = dialog;
        if (flexFieldsDialog != null) {
            flexFieldsDialog.setDialog(dialog);
        }
    }
    
    public void setAddButtonVisible(boolean visibility) {
        btnAdd.setVisible(visibility);
    }
}
