/*
 * Lists the unique items for an active stock location and lets the user open an item's details or
 * clear its location. getCollection asks the scan manager for the items, adding a filter on the
 * parent form's location ID when the caller passed no conditions, and deleteRecord clears an
 * item's active location through the same manager. Opening a row always goes through the private
 * dialog in mode 3, which builds a JUniqueItem form and shares this panel's table model; print
 * headers come from the parent object.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.ActiveStockLocation;
import obvatia.models.scan.UniqueItemSmallTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel with small data
 */
public class UniqueItemTableSmallTable extends JABSTablePanel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("ActiveStockLocation_Res");
    JABSPresentationObject parentDataEntryForm;

    public UniqueItemTableSmallTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 102, true, true, false, false);
        setParentPresentationObject(parentDataEntryForm);
        setTitle(res.getString("titleActStock"));
        setParentPresentationObject(parentDataEntryForm);
        this.parentDataEntryForm = parentDataEntryForm;
        btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
        btnModify.setText(res.getString("btnDetails"));
        btnModify.setToolTipText(res.getString("btnDetails") + "(F2)");
        if (ABSSettings.isShowToolbarText())
            btnModify.setABSText();
    }


    public ArrayList getHeaderForPrint()
    {
        ArrayList header = new ArrayList();

        // Print headers are taken from the parent object as an ActiveStockLocation; with no parent
        // the list is returned empty, giving a print with no header rows.
        ActiveStockLocation activeStockLocation = (ActiveStockLocation)getParentObject();

        if (activeStockLocation != null)
        {
            header.add(new ABSPrintGridHeaderRow(res.getString("cmbBusinessUnit"),
                activeStockLocation.getBusinessUnit().getCode(), activeStockLocation.getBusinessUnit().getDescription()));
            header.add(new ABSPrintGridHeaderRow(res.getString("lblSection"), activeStockLocation.getSection()));
            header.add(new ABSPrintGridHeaderRow(res.getString("lblLocation"), activeStockLocation.getLocation()));

        }

        return header;
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception
    {
        // Items are fetched only when the parent form's mode is not 1 and this panel's mode is not
        // 4; in any other case null is returned instead of a collection.
        if (parentDataEntryForm.getMode() != 1 && getMode() != 4)
        {
            // Caller-supplied conditions are used as they are; only an empty set gets the location
            // filter, so criteria with one condition of their own are sent without it. The parent
            // form must be a JActiveStockLocation here, or the cast fails.
            if (conditions.getConditions().size() == 0) // if no additional criteria where added
            {
                conditions.addCondition("activeStockLocation", 1,
                    Long.valueOf(((JActiveStockLocation)parentDataEntryForm).activestocklocation.getID()),
                    9);
            }
            return ProxyAppServer.getInstance().getScanMgr().getUniqueItemsSmall(conditions);
        }

        return null;
    }
    public void deleteRecord(long id) throws Exception
    {
        // The row ID is passed to the scan manager to clear that item's active location.
        ProxyAppServer.getInstance().getScanMgr().clearUniqueItemActiveLocation(id);
    }
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // The dialog is built with this panel's table model, so it works on the same rows the
        // table shows.
        return new UniqueItemDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel()
    {
        return new UniqueItemSmallTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 100));
        return tcm;
    }

    /**
     * Overrides the default mode logic: the detail dialog is always opened in mode 3,
     * and a warning is shown instead when the detail button is disabled.
     */

    protected void openDialogFromExistingRow(int mode) throws Exception
    {
        mode = 3;
        if (dataEntryDialog == null)
        {
            dataEntryDialog = createDataEntryDialog();
        }

        int row = table.getSelectedRow();
        // The warning is shown only with a selected row in a non-empty table; with no selection
        // the call falls through to the superclass unchanged.
        if (row >= 0 && tableModel.getRowCount() > 0)
        {
            if (!btnModify.isEnabled())
            {
                JOptionPane.showMessageDialog(this, res.getString("msgNon_uniqueitems"),
                    res.getString("msgWarning"),
                    JOptionPane.WARNING_MESSAGE);
                return;
            }
        }

        super.openDialogFromExistingRow(mode);

    }

    /**
     * Details dialog opened from a selected row; its presentation object is a JUniqueItem built
     * with true and given a user instructions dialog.
     */
    private class UniqueItemDialog extends JDataEntryDialog
    {
        public UniqueItemDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleGarment"));
        }

        /**
         * Create the unique item form shown in this dialog
         * @return JUniqueItem
         */
        protected JABSPresentationObject createPresentationObject()
        {
            JUniqueItem jUniqueItem = new JUniqueItem(true);
            jUniqueItem.createUserInstructionsDlg(this, false);
            return jUniqueItem;
        }

        protected boolean isParentInModifyMode()
        {
            // Without a parent presentation object the parent counts as being in modify mode; with
            // one, only modes 2 and 3 count.
            boolean parentInModifyMode = true;

            if (tablePanel.getParentPresentationObject() != null)
            {
                parentInModifyMode = (tablePanel.getParentPresentationObject().getMode() == 2 ||
                    tablePanel.getParentPresentationObject().getMode() == 3);

            }
            return parentInModifyMode;
        }
    }
}
