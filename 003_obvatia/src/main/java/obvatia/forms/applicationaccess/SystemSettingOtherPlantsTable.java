/*
 * Lists one named system setting across plants, with rows opening in a data entry dialog built on
 * JSystemSetting. refresh stores the chosen setting and repopulates the panel, and getCollection
 * then queries the configuration manager with that setting's plant ID and name. Because
 * getCollection and getHeaderForPrint both dereference currentSystemSetting, refresh must run
 * before either is used. Load errors go to ExceptionHandler and leave the collection null.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.models.applicationaccess.SystemSettingOtherPlantsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//=======system SETTING OTHER PLANTS TABLE=========
public final class SystemSettingOtherPlantsTable extends JABSTablePanel {

    /**
     * Loaded in the constructor; it supplies the panel title, the dialog title and the print
     * header label.
     */
    private transient ABSResourceBundle res;

    /**
     * Assigned only by refresh and stays null until then.
     */
    SystemSetting currentSystemSetting;

    public SystemSettingOtherPlantsTable(JABSPresentationObject parent) {

        super(true, 98);

        // Save parent
        setParentPresentationObject(parent);

        // Get resourse bundle
        res = ABSResourceBundle.getBundle("SystemSetting_Res");

        setTitle(res.getString("titleSystem_Settings"));

        setParentObject(null);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
    }

    @Override
    public Collection getCollection(SelectionCriteria sc) {
        try {
            ArrayList<SystemSetting> data;

            // Any exception here is passed to ExceptionHandler and the method then returns null
            // rather than rethrowing.
            data = ProxyAppServer.getInstance().getConfigurationMgr().getAllSystemSettings(
                currentSystemSetting.getPlant().getID(), null, currentSystemSetting.getName(), true);
            return data;

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        return null;

    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog shares this panel's table model and access level, so it edits the same rows
        // the grid shows.
        return new SystemSettingDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new SystemSettingOtherPlantsTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Four column widths of 100, 180, 80 and 120 pixels for model columns 0 to 3.
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 180));
        tcm.addColumn(new TableColumn(2, 80));
        tcm.addColumn(new TableColumn(3, 120));
        return tcm;
    }

    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList<ABSPrintGridHeaderRow> header = new ArrayList<ABSPrintGridHeaderRow>();
        // The printed grid carries a single header row naming the setting being compared.
        header.add(new ABSPrintGridHeaderRow(res.getString("SettingName"), currentSystemSetting.getName()));

        return header;
    }

    /**
     * Stores the setting first because populate leads to getCollection, which reads this field.
     */
    public void refresh(SystemSetting ss) {
        currentSystemSetting = ss;
        populate(null);
    }

    // ==== Inner Class - SystemSettingDialog =====
    private class SystemSettingDialog extends JDataEntryDialog {

        /**
         * Public constructor.
         *
         * @param accessLevel <code>int<code>
         * @param myModel <code>IABSTableModel<code>
         */
        public SystemSettingDialog(int accessLevel, IABSTableModel myModel) throws Exception {

            super(accessLevel, myModel, true);

            setTitleForm(res.getString("titleSystem_setting"));

        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JSystemSetting(false);
        }

        @Override
        protected void updatePresentationObject(int modelIndex) throws Exception {
            // Shows the row at the given model index in the JSystemSetting form.
            absPresentationObject.setCurrentObject((PersistentObject) tableModel.getObjectAt(modelIndex));
        }

        @Override
        public boolean actionOpen(int mode, JABSTablePanel tablePanel,
            JABSPresentationObjectGeneric parentPresentationObject) {
            // Database access is off while the superclass opens the form and JSystemSetting runs
            // its after-open steps, and it is turned back on before the result returns.
            dbAccessEnabled = false;
            boolean bOK = super.actionOpen(mode, tablePanel, parentPresentationObject);
            ((JSystemSetting) absPresentationObject).actionsAfterOpen();
            dbAccessEnabled = true;
            return bOK;
        }
    }
}
