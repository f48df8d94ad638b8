/*
 * Grid of flex field groups (CharacteristicsTemplate rows) belonging to one Dialogs record, set
 * through setDialog. Rows are fetched by that dialog's ID, and deletion uses a dedicated manager
 * call. While the edit dialog is visible, the parent JFlexFieldDefinition is told to disable its
 * dialog control.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.models.garment.FlexFieldGroupsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FlexFieldGroupsTable extends JABSTablePanel
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("FlexField_Res");
    /**
     * Filter for the rows; while it is null, getCollection returns null.
     */
    private Dialogs dialog;
    public FlexFieldGroupsTable(JABSPresentationObject parent){
        super(true, 127);
        setTitle(res.getString("FlexFieldGroupsTitle"));
        setParentPresentationObject(parent);
        setAccessLevel(parent.getAccessLevel());
    }
    
    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        if(sc == null){
            sc = new SelectionCriteria();
        }
        // Without a dialog nothing is queried and null is returned.
        if (getDialog() != null) {
            // The condition stays on the caller's criteria object after the call.
            sc.addCondition("DIALOG_ID", 1,
                    Long.valueOf(getDialog().getID()), 9);
            try
            {
                return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, CharacteristicsTemplate.class);
            } catch (Exception ex) {
                // Fetch errors are handed to ExceptionHandler here and do not propagate; the
                // method then returns null.
                ExceptionHandler.handle(ex);
            }
        }
        return null;
    }

    public void deleteRecord(long nID) throws Exception {
        // Deletion goes through deleteFlexFieldGroup rather than the generic delete used for other
        // types.
        ProxyAppServer.getInstance().getGarmentMgr().deleteFlexFieldGroup(nID);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new FlexFieldGroupsDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel() {
        return new FlexFieldGroupsTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 350));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 50));
        return tcm;
    }

    class FlexFieldGroupsDialog extends JDataEntryDialog{
        public FlexFieldGroupsDialog(int accessType, IABSTableModel myModel) throws Exception {
            super(accessType, myModel, true);
            setTitleForm(FlexFieldGroupsTable.this.res.getString("FlexFieldGroupTitle"));
        }

        protected JABSPresentationObject createPresentationObject() {
            JFlexFieldGroup jFlexFieldGroup= new JFlexFieldGroup();
            return jFlexFieldGroup;
        }

        /**
         * Disables the parent's dialog control while this dialog is shown and enables it again
         * when it is hidden; the parent must be a JFlexFieldDefinition, or the cast throws
         * ClassCastException.
         */
        public void setVisible(boolean visibility) {
            super.setVisible(visibility);
            ((JFlexFieldDefinition)FlexFieldGroupsTable.this.getParentPresentationObject()).setDialogEnabled(!visibility);
        }
    }    

    public Dialogs getDialog() {
        return dialog;
    }

    public void setDialog(Dialogs dialog) {
        this.dialog = dialog;
    }

}
