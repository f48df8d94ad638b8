/*
 * Shows the ModificationsPerGroup child rows inside a modification group's data entry form. Rows
 * come from the parent form through populate rather than from the server, so getCollection returns
 * null and grid refresh does nothing. The dialog is a two-list picker: the available list holds
 * every modification from the product manager, and the selected list starts with the child rows
 * not flagged 'D'. On save, each chosen Modification is converted to a ModificationsPerGroup and
 * all child rows are replaced with the result.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Modification;
import obvatia.bl.product.ModificationGroup;
import obvatia.bl.product.ModificationsPerGroup;
import obvatia.forms.POSequenceTable;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.models.product.ModificationsPerGroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Description: Table gedeelte in de DataEntry van modificaties per groep<br>
 */

public class ModificationsPerGroupTable extends POSequenceTable {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ModificationGroup_Res");

    public ModificationsPerGroupTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, 101);
        setTitle(res.getString("titleModifications"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        // Rows removed in this table are not deleted from the database by the panel.
        setDelFromDatabase(false);
        setParentPresentationObject(parentDataEntryForm);

    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new AvailableModificationsPerGroups(getAccessLevel(), this);
    }

    /**
     * Empty, consistent with setDelFromDatabase(false) above.
     */
    public void deleteRecord(long id) throws Exception {
    }

    protected IABSTableModel initTableModel() {

        return new ModificationsPerGroupTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75)); // ID
        tcm.addColumn(new TableColumn(1, 300)); // Omschrijving
        tcm.addColumn(new TableColumn(2, 30)); // Status
        return tcm;
    }

    /**
     * Null because rows only arrive through populate(ArrayList).
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return null;

    }

    public void actionRefreshGrid() {
    }

    public void populate(ArrayList al) {
        // The cast requires initTableModel to return an ABSPOChildTableModel; otherwise it throws
        // ClassCastException.
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        poChildTM.populate(al);
    }

    public ArrayList getDataArray(){
        return tableModel.getDataArray();
    }


    /////////////////////////////////////////////////////////////////////////////////////////////
    private class AvailableModificationsPerGroups extends JABSAvailableOptions {
        /**
         * Assigned in createHeaderPanel rather than at declaration. If createHeaderPanel runs
         * during the superclass constructor, an initializer here would run afterwards and
         * overwrite it; the title calls in the constructor then read it.
         */
        ABSResourceBundle res;
        private JLabel lblModificationGroup;
        private JABSRedisplayField txtModificationGroup;

        public AvailableModificationsPerGroups(int accessLevel, JABSTablePanel tablePanel) {
            super(accessLevel, tablePanel);
            setTitleForm(res.getString("titleMaintain_Garment"));
            setTitleAvailable(res.getString("titleAvailable"));
            setTitleSelected(res.getString("titleSelected"));
        }

        protected IABSTableModel initTableModel() {
            return new POCodeMLDescriptionTableModel(true);
        }

        /**
         * On failure the error is printed and handled, and the initial empty list is returned,
         * because the assignment never took place.
         */
        public ArrayList getInitialCollectionAvailable() {
            ArrayList allData = new ArrayList();
            try {
                allData = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, Modification.class);
                return allData;
            } catch(Exception ex){
                ex.printStackTrace();
                ExceptionHandler.handle(ex);
                return allData;
            }
        }

        /**
         * Builds the selected list from the parent table's current rows, leaving out any row whose
         * db flag is 'D'.
         */
        public ArrayList getCollectionSelected() {

            ArrayList selectedArray = new ArrayList();

            ModificationsPerGroup stsd = null;
            for (Iterator it =parentTablePanel.getTableModel().getDataArray().iterator(); it.hasNext(); ) {
                stsd = (ModificationsPerGroup) it.next();
                if (stsd.getDbFlag() != 'D') selectedArray.add(stsd);
            }
            return selectedArray;
        }

        /**
         * The new row takes the modification's own ID, code, stock-with-standard-size flag and
         * descriptions, so the child row and its modification share an ID.
         */
        public PersistentObject selectedObject2TableObject(PersistentObject po) {
            Modification modification  = (Modification) po;
            ModificationsPerGroup modifPerGroup = new ModificationsPerGroup();
            modifPerGroup.setID(modification.getID());
            modifPerGroup.setCode(modification.getCode());
            modifPerGroup.setStockWithStandardSize(modification.isStockWithStandardSize());
            modifPerGroup.setAllDescriptions(modification.getAllDescriptions());
            return modifPerGroup;
        }

        /**
         * Shows the group's code and its description in the current language; an exception is only
         * printed, leaving the field as it was.
         */
        public void fillHeaderPanelControls() {
            ModificationGroup modificationGroup = (ModificationGroup) getParentObject();

            try {
                txtModificationGroup.setText(
                modificationGroup.getCode(), modificationGroup.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        protected void createHeaderPanel() {

            res = ABSResourceBundle.getBundle("ModificationGroup_Res");

            headerPanel = new ABSGridBagPanel();

            lblModificationGroup = new JLabel();
            lblModificationGroup.setText(res.getString("lblModificationGroup_Text"));
            txtModificationGroup = new JABSRedisplayField();
            txtModificationGroup.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
            lblModificationGroup.setLabelFor(txtModificationGroup);
            // This comes after the field is created, because it writes into txtModificationGroup.
            fillHeaderPanelControls();

            ((ABSGridBagPanel) headerPanel).addComponent(lblModificationGroup, 1, 1);
            ((ABSGridBagPanel) headerPanel).addComponent(txtModificationGroup, 1, 2);

        }

        /**
         * Converts every row of model1 with selectedObject2TableObject and returns true even when
         * repopulating fails.
         */
        protected boolean saveSelectedItems() {
            setSomethingChanged(false);
            ArrayList model2 = new ArrayList();
            PersistentObject po = null;
            Iterator it = model1.getDataArray().iterator();
            while (it.hasNext()) {
                po =   (PersistentObject) it.next();
                po = selectedObject2TableObject(po);
                model2.add(po);
            }

            try {
                // All parent rows are removed first, so the table ends up holding exactly the
                // converted list; earlier rows, including any flagged 'D', are dropped.
                parentTablePanel.getTableModel().removeAllRows();
                ((ModificationsPerGroupTableModel)parentTablePanel.getTableModel()).populate(model2);

            } catch (Exception ex) {
                ex.printStackTrace();
                ExceptionHandler.handle(ex);
            }
            return true;
        }

    }
}
