/*
 * Child table inside a size type form that lists the size definitions assigned to that type. Its
 * rows come from the parent SizeType's getSizeDefinitions rather than from the server, and nothing
 * is deleted from the database here. Adding opens AvailableSizeTypeSizeDefinitions, which offers
 * every SizeDefinition as available and treats the current non-deleted rows as selected. Saving
 * that dialog converts each selected definition into a SizeTypeSizeDefinition and rebuilds this
 * table's rows from them.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.bl.product.SizeTypeSizeDefinition;
import obvatia.forms.POSequenceTable;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.models.product.SizeTypeSizeDefinitionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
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

public class SizeTypeSizeDefinitionTable extends POSequenceTable {
    ABSResourceBundle res
            = ABSResourceBundle.getBundle("SizeType_Res");

    public SizeTypeSizeDefinitionTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, 101);
        setTitle(res.getString("lblSizes"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());

        // Rows removed here stay in memory only; persisting the change is left to the parent size
        // type when it is saved.
        setDelFromDatabase(false);

        setParentPresentationObject(parentDataEntryForm);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new AvailableSizeTypeSizeDefinitions(getAccessLevel(), this);
    }

    /**
     * Left empty because no database delete happens from this table.
     */
    @Override
    public void deleteRecord(long id) throws Exception {
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new SizeTypeSizeDefinitionTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 400));
        tcm.addColumn(new TableColumn(2, 30));
        return tcm;
    }

    /**
     * Rows never come from a query; actionRefreshGrid loads them from the parent object instead.
     */
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return null;
    }
    
    /**
     * The refresh is abandoned when actionsBeforeRefresh returns false; otherwise the table is
     * rebuilt from the parent SizeType's list before actionsAfterRefresh runs.
     */
    @Override
    public void actionRefreshGrid() {
        if (!actionsBeforeRefresh()) {
            return;
        }
        populate(((SizeType) getParentObject()).getSizeDefinitions());
        actionsAfterRefresh();
    }

    /**
     * Assumes the table model is an ABSPOChildTableModel, which the model from initTableModel has
     * to satisfy for this cast to succeed.
     */
    public void populate(ArrayList al) {
        ABSPOChildTableModel poChildTM;
        poChildTM = (ABSPOChildTableModel) tableModel;
        poChildTM.populate(al);
    }

    public java.util.ArrayList getDataArray() {
        return tableModel.getDataArray();
    }

    

    /**
     * Two-list chooser for picking which size definitions belong to the size type, with a
     * read-only header showing the size type's code, description and usage.
     */
    private class AvailableSizeTypeSizeDefinitions
            extends JABSAvailableOptions {

        ABSResourceBundle res;
        private JLabel lblSizeType;
        private JABSRedisplayField txtSizeType;
        private JLabel lblUsage;
        private ABSRBBtnGroup rbUsage;

        /**
         * The superclass constructor must already have built the header, since res is assigned
         * only in createHeaderPanel and is used right after super returns.
         */
        public AvailableSizeTypeSizeDefinitions(int accessLevel, JABSTablePanel tablePanel) {
            super(accessLevel, tablePanel);
            setTitleForm(res.getString("titleSelect_Unselect_Sizes"));
            setTitleAvailable(res.getString("titleAvailable_Sizes"));
            setTitleSelected(res.getString("titleSelected_Sizes"));
        }

        @Override
        protected IABSTableModel initTableModel() {
            return new POCodeMLDescriptionTableModel(true);
        }

        /**
         * Every size definition is offered with no filter; on a server error the error is reported
         * and an empty list is returned.
         */
        @Override
        public ArrayList getInitialCollectionAvailable() {
            ArrayList allData = new ArrayList();
            try {
                allData = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, SizeDefinition.class);
                return allData;
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
            return allData;
        }

        /**
         * Rows flagged 'D' are left out, so a definition removed earlier in this edit reappears on
         * the available side.
         */
        @Override
        public ArrayList getCollectionSelected() {
            ArrayList selectedArray = new ArrayList();
            Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
            while (it.hasNext()) {
                SizeTypeSizeDefinition stsd = (SizeTypeSizeDefinition) it.next();
                // skip entries marked as deleted
                if (stsd.getDbFlag() != 'D') {
                    selectedArray.add(stsd);
                }
            }
            return selectedArray;
        }

        /**
         * The new link row takes the definition's own ID, code, unfinished-length flag and
         * descriptions, so it stands for that definition.
         */
        @Override
        public PersistentObject selectedObject2TableObject(PersistentObject po) {
            SizeDefinition sd = (SizeDefinition) po;
            SizeTypeSizeDefinition stsd = new SizeTypeSizeDefinition();
            stsd.setID(sd.getID());
            stsd.setCode(sd.getCode());
            stsd.setUnfinishedLength(sd.isUnfinishedLength());
            stsd.setAllDescriptions(sd.getAllDescriptions());
            return stsd;
        }

        /**
         * A failure reading the code or description only prints the stack trace; the usage radio
         * buttons are still set afterwards.
         */
        @Override
        public void fillHeaderPanelControls() {
            SizeType sizeType = (SizeType) getParentObject();
            try {
                txtSizeType.setText(sizeType.getCode(),
                        sizeType.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
                        
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            rbUsage.setSelectedValue(sizeType.getUsageType());

        }

        /**
         * Loads the bundle here, since the header is built before the constructor body can use
         * res.
         */
        @Override
        protected void createHeaderPanel() {
            res = ABSResourceBundle.getBundle("SizeType_Res");

            headerPanel = new ABSGridBagPanel();

            lblSizeType = new JLabel();
            lblSizeType.setText(res.getString("lblSizeType_Text"));
            txtSizeType = new JABSRedisplayField();
            txtSizeType.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
            lblSizeType.setLabelFor(txtSizeType);

            lblUsage = new JLabel();
            lblUsage.setText(res.getString("lblUsageType"));
            rbUsage = (new UsageTypeRBBtnGroup()).createABSRBBtnGroup();
            // Disabled because the usage only describes the size type and cannot be changed from
            // this dialog.
            rbUsage.setEnabled(false);

            fillHeaderPanelControls();

            ((ABSGridBagPanel) headerPanel).addComponent(lblSizeType, 1, 1);
            ((ABSGridBagPanel) headerPanel).addComponent(txtSizeType, 1, 2);
            ((ABSGridBagPanel) headerPanel).addComponent(lblUsage, 2, 1);
            ((ABSGridBagPanel) headerPanel).addComponent(rbUsage.getRBButton(1), 2, 2, 2, 1);
            ((ABSGridBagPanel) headerPanel).addComponent(rbUsage.getRBButton(2), 2, 4, 2, 1);
        }

        /**
         * Every entry in model1 is converted with selectedObject2TableObject, then the parent
         * table is cleared and refilled with the converted rows. Existing rows are replaced, not
         * merged. The method returns true even if refilling the parent table throws.
         */
        @Override
        protected boolean saveSelectedItems() {
            setSomethingChanged(false);

            ArrayList model2 = new ArrayList();

            Iterator it = model1.getDataArray().iterator();
            while (it.hasNext()) {
                PersistentObject tablePo = selectedObject2TableObject((PersistentObject) it.next());
                model2.add(tablePo);
            }

            try {
                parentTablePanel.getTableModel().removeAllRows();
                ((SizeTypeSizeDefinitionTableModel) parentTablePanel.getTableModel()).populate(model2);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }

            return true;
        }

        /**
         * Offers two usage options, value 1 labelled laundry and value 2 labelled supplier.
         */
        private class UsageTypeRBBtnGroup
                extends ABSRBBtnGroupModel {

            UsageTypeRBBtnGroup() {
                optionValues = new int[2];
                optionText = new String[2];

                optionValues[0] = 1;
                optionText[0] = res.getString("lblUsageLaundry");
                optionValues[1] = 2;
                optionText[1] = res.getString("lblUsageSupplier");
            }
        }
    }
}
