/*
 * Shows the per-plant settings of each product size as an editable grid inside a parent
 * JPlantProductSettings form. Rows are loaded from the server for the plant, product group and
 * optional product chosen on that form. Cell edits mark rows with the 'U' flag and set a shared
 * dirty flag. Save, Cancel, reload and close all go through a prompt that offers to save, discard
 * or keep the pending changes. When the load optimizer module and the transport-article setting
 * are both on, an extra button opens a per-row dialog of maximum loads per transport article.
 */
package obvatia.forms.product;

import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSizeSettings;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.models.product.PlantProductSizeSettingsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.BooleanCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.MyComboBoxCellEditor;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PlantProductSizeSettingsTable extends JABSTablePanel {
    /**
     * If the superclass constructor calls getButtonsToolBarSpecial, field initializers have not
     * run yet, so this bundle is null at that point; that method fetches it itself for this
     * reason.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("PlantProductSettings_Res");
    private JABSButton btnCancel;
    private JABSButton btnSave;
    private JABSButton btnMaxLoadPerTransportArticle;
    /**
     * Dirty flag for unsaved cell edits. Model edits set it; a successful save, a No answer to the
     * prompt and the constructor clear it.
     */
    private boolean somethingChanged;
    private JABSPresentationObject parentDataEntryForm;
    /**
     * Plant, product group and product of the rows last loaded. When the user cancels the discard
     * prompt, they are written back into the parent form's selectors.
     */
    private Plant plant;
    private ProductGroup productGroup;
    private Product product;
    private JABSComboBox specificStockroomComboBox;
    private final ImageIcon selIcon = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/ApplyHot.gif");
    private MaxLoadQuantityPerTransportArticleDialog dlgMaxLoadQtyTranspArticle;

    /**
     * Row whose transport-article loads are shown in the dialog.
     */
    PlantProductSizeSettings selectedRow;

    public PlantProductSizeSettingsTable(JABSPresentationObject parentDataEntryForm) {
        super(true, 112);
        setTitle(res.getString("titleProductSizeTable"));
        this.parentDataEntryForm = parentDataEntryForm;
        setParentPresentationObject(parentDataEntryForm);
        // setSomethingChanged uses btnSave and btnCancel, so the toolbar must already be built
        // when the constructor reaches this line.
        setSomethingChanged(false);
    }

    public void actionPerformed(ActionEvent e) {
        // Any action event reloads the grid from the parent form's current selection, going
        // through the unsaved-changes prompt.
        populate();
    }

    /**
     * Calling editCellAt on a table that is already editing first tries to stop the current edit,
     * which commits the typed value through the model's setValueAt. If the editor refuses, the
     * method returns and the editor stays open. Otherwise editingCanceled removes the editor.
     */
    @Override
    public void cancelEditing() {
        if (table.isEditing()) {
            if (!table.editCellAt(table.getEditingRow(), table.getEditingColumn())) {
                return;
            }
            table.editingCanceled(null);
        }
    }

    public void actionRefreshGrid() {
    }

    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        ArrayList listToolBar = new ArrayList();
        // Covers the case where this runs from the superclass constructor, before the field
        // initializer for res.
        if (res == null) {
            res = ABSResourceBundle.getBundle("PlantProductSettings_Res");
        }

        btnSave = new JABSSaveButton(true);
        btnSave.setToolTipText(res.getString("Save"));
        btnSave.setFocusPainted(false);
        btnSave.setTABTraverseable(false);
        btnSave.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    actionSave();
                }
            }
        );
        AbstractAction saveAction = new AbstractAction("save") {
            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        };
        // The third argument binds the key release, not the press. F10 and the button both run
        // actionSave through the action-map key "save".
        btnSave.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        btnSave.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);

        listToolBar.add(btnSave);

        btnCancel = new JABSCancelButton(true);
        btnCancel.setToolTipText(res.getString("Cancel"));
        btnCancel.setFocusPainted(false);
        btnCancel.setTABTraverseable(false);
        btnCancel.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    actionCancel();
                }
            }
        );
        AbstractAction cancelAction = new AbstractAction("cancel") {
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        };
        // Escape runs actionCancel, the same as the Cancel button.
        btnCancel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);

        listToolBar.add(btnCancel);

        int svProductTransportArticles = 0;
        boolean hasLoadOptimizer = false;

        // If either server call fails, both values keep their defaults (false and 0), so the extra
        // button is left out.
        try {
            hasLoadOptimizer = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                "LOADOPTIMIZER");
            svProductTransportArticles =
                ProxyAppServer.getInstance().
                    getIntegerSettingValue("PRODUCTTRANSPORTARTICLES");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        // The button is added only when the plant of the current business unit has the
        // LOADOPTIMIZER module and the PRODUCTTRANSPORTARTICLES setting equals exactly 1.
        if (hasLoadOptimizer && svProductTransportArticles == 1) {
            btnMaxLoadPerTransportArticle = new JABSButton(true);
            btnMaxLoadPerTransportArticle.setText(res.getString("btnMaxLoadPerTransportArticle"));
            btnMaxLoadPerTransportArticle.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/assemblepack.gif"));
            btnMaxLoadPerTransportArticle.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        openMaxLoadPerTransportArticleDialog();
                    }
                }
            );
            btnMaxLoadPerTransportArticle.setVisible(true);
            listToolBar.add(btnMaxLoadPerTransportArticle);
        }

        return listToolBar;
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return null;
    }

    /**
     * Whatever this returns is what the table model's load-optimizer check sends to the server.
     */
    protected ArrayList<String> getPlantCodes() {
        return null;
    }

    protected IABSTableModel initTableModel() {
        // Anonymous model that ties each cell edit to the row's save flag and to the panel's dirty
        // flag.
        return new PlantProductSizeSettingsTableModel() {
            @Override
            public void setValueAt(Object value, int row, int col) {
                if(PlantProductSizeSettingsTable.this.getTable().isEditing()) {
                    PlantProductSizeSettingsTable.this.getTable().requestFocus();
                }
                getValueAt(row, col);
                // Every edit marks the row 'U', even if the new value equals the old one.
                // actionSave sends only rows carrying this flag.
                super.setValueAt(value, row, col);
                PlantProductSizeSettings pps = (PlantProductSizeSettings)getObjectAt(row);
                if(pps != null) {
                    pps.setDbFlag('U');
                }
                PlantProductSizeSettingsTable.this.setSomethingChanged(true);
            }

            @Override
            protected boolean hasLoadOptimizerForAtLeastOnPlant() {
                // On a server failure the error is reported and the check answers false.
                try {
                    return ProxyAppServer.getInstance().hasModuleAtLeastOnePlant(PlantProductSizeSettingsTable.this.getPlantCodes(),
                        "LOADOPTIMIZER");
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
                return false;
            }
        };
    }

    /**
     * Each TableColumn is built from a model column index and a width. This model holds model
     * columns 0 and 1 at 78 and 125 pixels, and columns 7, 8 and 9 at 75 pixels each.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 78));
        tcm.addColumn(new TableColumn(1, 125));
        tcm.addColumn(new TableColumn(7, 75));
        tcm.addColumn(new TableColumn(8, 75));
        tcm.addColumn(new TableColumn(9, 75));

        return tcm;
    }

    public void deleteRecord(long id) throws Exception {
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    public boolean isSomethingChanged() {
        // Commits any open cell edit first, so a value still being typed counts as a change before
        // the flag is read.
        cancelEditing();
        return somethingChanged;
    }

    /**
     * Save and Cancel are enabled only while there are unsaved changes.
     */
    public void setSomethingChanged(boolean somethingChanged) {
        this.somethingChanged = somethingChanged;
        btnSave.setEnabled(somethingChanged);
        btnCancel.setEnabled(somethingChanged);

        if (somethingChanged && ABSSettings.isShowToolbarText()) {
            btnSave.setABSText();
        }
    }

    /**
     * The criteria argument is not used; the selection is read from the parent form, as in
     * populate().
     */
    public void populate(SelectionCriteria sc) {
        Plant plant = null;
        ProductGroup pg = null;
        Product p = null;
        if (parentDataEntryForm != null) {
            plant = (Plant) ( (JPlantProductSettings) parentDataEntryForm).cmbPlant.getSelectedItem();
            pg = (ProductGroup) ( (JPlantProductSettings) parentDataEntryForm).cmbProductGroup.getSelectedItem();
            p = ( (JPlantProductSettings) parentDataEntryForm).srfProduct.getSelectedProduct();
        }
        populate(plant, pg, p);
    }

    public void populate() {
        Plant plant = null;
        ProductGroup pg = null;
        Product p = null;
        if (parentDataEntryForm != null) {
            plant = (Plant) ( (JPlantProductSettings) parentDataEntryForm).cmbPlant.getSelectedItem();
            pg = (ProductGroup) ( (JPlantProductSettings) parentDataEntryForm).cmbProductGroup.getSelectedItem();
            p = ( (JPlantProductSettings) parentDataEntryForm).srfProduct.getSelectedProduct();
        }
        populate(plant, pg, p);
    }

    public boolean isColumnSuposeToShow(int columnIndex) {
        return ( (PlantProductSizeSettingsTableModel) getTableModel()).isColumnSuposeToShow(columnIndex);
    }

    protected boolean canChangeRecord() {
        return canChangeRecord(false);
    }

    /**
     * Gatekeeper for every reload. With no pending changes it answers true. Yes answers with the
     * result of actionSave. No clears the flag, and the reload that follows replaces the edited
     * rows. Cancel, or closing the dialog, answers false.
     */
    protected boolean canChangeRecord(boolean setPgAndPlant) {
        if (isSomethingChanged()) {
            int option = JOptionPane.showConfirmDialog(this, res.getString("msgYouMadeSomeChanges"),
                res.getString("msgConfirmation"), JOptionPane.YES_NO_CANCEL_OPTION);
            if (JOptionPane.CANCEL_OPTION == option || JOptionPane.CLOSED_OPTION == option) {
                // Only reloads started by populate pass true here. They put the stored selection
                // back on the parent form, so its selectors match the rows still shown.
                if (setPgAndPlant && parentDataEntryForm != null) {
                    ( (JPlantProductSettings) parentDataEntryForm).cmbProductGroup.setSelectedItem(productGroup);
                    ( (JPlantProductSettings) parentDataEntryForm).cmbPlant.setSelectedItem(plant);
                    ( (JPlantProductSettings) parentDataEntryForm).srfProduct.setPersistentObject(product);
                }
                return false;

            } else if (JOptionPane.NO_OPTION == option) {
                setSomethingChanged(false);
            } else if (JOptionPane.YES_OPTION == option) {
                return actionSave();
            }
        }
        return true;
    }

    public void populate(Plant pl, ProductGroup pg, Product p) {
        // A declined or failed save stops the reload, and the current rows stay in place.
        if (!canChangeRecord(true)) {
            return;
        }

        ABSPOTableModel poTM = (ABSPOTableModel) tableModel;
        // Without both a plant and a group the grid is emptied. The product field is left as it
        // was in this branch.
        if (pl == null || pg == null) {
            plant = pl;
            productGroup = pg;
            poTM.populate(null);
        } else {
            plant = pl;
            productGroup = pg;
            product = p;

            long plantID = pl.getID();
            long productGroupID = pg.getID();

            try {
                // Starts from the criteria stored in the database, or empty ones. Any stored
                // product-group condition is swapped for the selected group, and a product
                // condition is added only when a product is chosen. Example: plant P, group G and
                // no product give the stored conditions minus their old group condition, plus G's
                // ID.
                SelectionCriteria sc = this.getSelectionCriteriaFromDB();
                if (sc == null) {
                    sc = new SelectionCriteria();
                }

                // the product group condition is always replaced by the selected group
                SelectionCriteria.ConditionObject co =
                    sc.getConditionForField("product.productGroup");
                if (co != null) {
                    sc.removeCondition(co);
                }
                sc.addCondition("product.productGroup", 1,
                    Long.valueOf(productGroupID), 9);
                if (p != null) {
                    sc.addCondition("product", 1,
                        Long.valueOf(p.getID()), 9);
                }
                ArrayList data = null;

                data = ProxyAppServer.getInstance().
                    getProductMgr().getAllProductSizesForPlant(plantID, sc);
                poTM.populate(data);
                // After a non-empty load, the first row is selected. If model column 6 is in the
                // view, it is selected and focused too; convertColumnIndexToView returns -1 when
                // that column is not shown.
                if (poTM.getRowCount() != 0) {
                    table.setRowSelectionInterval(0, 0);
                    int viewCol = table.convertColumnIndexToView(6);
                    if (viewCol != -1) {
                        table.setColumnSelectionInterval(viewCol, viewCol);
                        table.requestFocus();
                    }
                }
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
    }

    /**
     * Sets the editors by model column index: numeric editors on columns 10 and 15, a stockroom
     * combo on 13 and a boolean editor on 14.
     */
    protected void configureTable() {
        NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(4,
            true);
        table.setCellEditor(10, nce);

        table.setNextRowOnEnter(false);
        table.setRequestFocusEnabled(true);

        // The combo is created once and shared by every edit of column 13. The editor below
        // refills its list each time a cell is opened.
        if (specificStockroomComboBox == null) {
            specificStockroomComboBox = ( (PlantProductSizeSettingsTableModel) getTableModel()).
                createSpecificStockroomComboBox();
        }

        TableColumn specificStockroomColumn = table.getDataModelColumn(13);
        // getDataModelColumn gives null when model column 13 is not in the table, and then no
        // editor or renderer is set for it.
        if (specificStockroomColumn != null) {
            specificStockroomColumn.setMinWidth(150);
            MyComboBoxCellEditor editor2 = new
                MyComboBoxCellEditor(specificStockroomComboBox) {
                // the stockroom choices depend on the row's plant and type of merchandise
                public Component getTableCellEditorComponent(JTable table, Object value,
                    boolean isSelected,
                    int row, int column) {
                    // The row index passed in is a view row; it is turned into the row of the
                    // underlying model behind the sorter.
                    row = ( (JABSTable) table).convertViewRowToModelRow(row);
                    // The table's model is a sorter that wraps the real model, so the row object
                    // is read from the wrapped model at the model row index.
                    ABSTableSorter model = (ABSTableSorter) ( (JABSTable) table).getModel();
                    PlantProductSizeSettingsTableModel tableModel = (
                        PlantProductSizeSettingsTableModel) model.getModel();
                    int typeOfMerchandise = ( (PlantProductSizeSettings) tableModel.getObjectAt(
                        row)).getProductSize().getProduct().getTypeOfMerchandise();
                    // The list offered depends on the row's plant and on the type of merchandise
                    // of the row's product.
                    Plant plant = ( (PlantProductSizeSettings) tableModel.getObjectAt(row)).getPlant();
                    ( (IABSTableModel) ( (JABSComboBox) editorComponent).getModel()).setDataArray(
                        tableModel.getSpecificStockroomList(plant, typeOfMerchandise));
                    ( (JABSComboBox) editorComponent).setSelectedItem(value);
                    return editorComponent;
                }
            };

            specificStockroomColumn.setCellEditor(editor2);

            specificStockroomColumn.setCellRenderer(PlantProductSizeSettingsTableModel.
                createSpecificStockroomRenderer());
        }

        BooleanCellEditor bce = BooleanCellEditor.createBooleanCellEditor();
        table.setCellEditor(14, bce);

        nce = NumberCellEditor.createNumberCellEditor(4,
            true);
        table.setCellEditor(15, nce);
    }

    /**
     * Commits any open edit, then scans every row. The packing-group check covers all rows, not
     * only changed ones, and makes one server call per row with a max cart quantity above zero. If
     * any such product has a packing group of zero or less, nothing is saved and false is
     * returned. Example: row A with max cart 5 and packing group 0, and row B with max cart 0: A's
     * code is recorded and the save stops.
     */
    protected boolean actionSave() {
        try {
            cancelEditing();
            StringBuffer noPackingGroupCodes = new StringBuffer("");
            ArrayList lines = new ArrayList();
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                PlantProductSizeSettings pps = (PlantProductSizeSettings) tableModel.getObjectAt(i);
                if (pps.getDbFlag() == 'U') {
                    lines.add(pps);
                }
                // a max cart quantity requires a packing group for the product
                if (pps.getMaxCartQty() > 0) {
                    Product prod = pps.getProductSize().getProduct();
                    int packingGrp = ProxyAppServer.getInstance().
                        getProductMgr().
                        getPlantProductPackingGroup(pps.getPlant().getID(), prod.getID());
                    if (packingGrp <= 0) {
                        if (noPackingGroupCodes.length() > 0) {
                            noPackingGroupCodes.append(",");
                        }
                        noPackingGroupCodes.append(prod.getCode());
                    }
                }
            }
            if (noPackingGroupCodes.length() > 0) {
                JOptionPane.showMessageDialog(this,
                    res.getString("msgMaxCartQtyNotZero2"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Only rows flagged 'U' are sent. With none flagged, the server is not called, but the
            // flag is still cleared and the grid reloaded.
            if (lines != null && lines.size() != 0) {
                ProxyAppServer.getInstance().
                    getProductMgr().saveAllPlantProductSizeSettings(lines);
            }
            // The flag is cleared before populate, so the reload's canChangeRecord check does not
            // prompt a second time.
            setSomethingChanged(false);
            populate();
        } catch (Exception ex) {
            // On failure the dirty flag stays set and the caller gets false, so a close or reload
            // waiting on this save does not go ahead.
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannotSave"));
            return false;
        }
        return true;
    }

    /**
     * Reloading goes through canChangeRecord. With pending edits, the user is asked whether to
     * save, discard or keep them, not dropped silently.
     */
    protected void actionCancel() {
        cancelEditing();
        populate();
    }

    /**
     * Same prompt as canChangeRecord. Only the path with no pending changes reaches
     * super.actionDestroy. No answers true, and Yes answers with the save result.
     */
    public boolean actionDestroy(boolean poolJPO) {
        if (isSomethingChanged()) {
            int option = JOptionPane.showConfirmDialog(this, res.getString("msgYouMadeSomeChanges"),
                res.getString("msgConfirmation"), JOptionPane.YES_NO_CANCEL_OPTION);
            if (JOptionPane.CANCEL_OPTION == option || JOptionPane.CLOSED_OPTION == option) {
                return false;

            } else if (JOptionPane.NO_OPTION == option) {
                return true;
            } else if (JOptionPane.YES_OPTION == option) {
                return actionSave();
            }
        }
        return super.actionDestroy(poolJPO);
    }

    /**
     * Builds the print header from the parent form's current selection: a plant row and a
     * product-group row always, and a product row only when one is chosen. A missing item or
     * description gives empty strings.
     */
    public ArrayList getHeaderForPrint() {
        Plant plant = null;
        ProductGroup pg = null;
        Product p = null;
        if (parentDataEntryForm != null) {
            plant = ( (Plant) ( (JPlantProductSettings) parentDataEntryForm).cmbPlant.
                     getSelectedItem());
            pg = (ProductGroup) ( (JPlantProductSettings) parentDataEntryForm).cmbProductGroup.
                         getSelectedItem();
            p = ( (JPlantProductSettings) parentDataEntryForm).srfProduct.getSelectedProduct();
        }

        // Descriptions are looked up in the session's current language, and a missing translation
        // gives an empty text.
        Language lng = ABSSettings.getCurrentLanguage();
        String strPlant1 = "", strPlant2 = "";
        if (plant != null) {
            strPlant1 = plant.getCode();
            strPlant2 =
                (plant.getDescription(lng) != null ? plant.getDescription(lng).getDescription() : "");
        }
        String strPG1 = "", strPG2 = "";
        if (pg != null) {
            strPG1 = pg.getCode();
            strPG2 =
                (pg.getDescription(lng) != null ? pg.getDescription(lng).getDescription() : "");
        }

        ArrayList header = new ArrayList();
        header.add(new ABSPrintGridHeaderRow(res.getString("lblPlant_Text"), strPlant1, strPlant2));
        header.
            add(new ABSPrintGridHeaderRow(res.getString("lblProductGroup_Text"), strPG1, strPG2));

        if (p != null) {
            String strP1 = "", strP2 = "";
            strP1 = p.getCode();
            strP2 =
            (p.getDescription(lng) != null ? p.getDescription(lng).getDescription() : "");
            header.add(new ABSPrintGridHeaderRow(res.getString("lblProduct_Text"), strP1, strP2));
        }

        return header;
    }

    /**
     * Forgets the stored selection as well, so a later cancelled prompt writes nulls back to the
     * parent form.
     */
    public void clearTable() {
        super.clearTable();
        plant = null;
        productGroup = null;
        product = null;
    }

    public void openMaxLoadPerTransportArticleDialog() {
        // Disposes any earlier dialog, so at most one is kept open from this panel.
        if(dlgMaxLoadQtyTranspArticle != null){
            dlgMaxLoadQtyTranspArticle.dispose();
        }
        selectedRow = (PlantProductSizeSettings) getSelectedObject();

        // With no selected row, nothing is opened.
        if (selectedRow != null) {
            dlgMaxLoadQtyTranspArticle =
                new MaxLoadQuantityPerTransportArticleDialog(getParentPresentationObject().
                    getParentFrame(), getParentPresentationObject(), selectedRow);

            ArrayList data = null;
            long productID = selectedRow.getProductSize().getProduct().getID();
            long plantID = (selectedRow.getPlant()).getID();
            long sizeID = (selectedRow.getProductSize().getID());

            try {

                data = ProxyAppServer.getInstance().getProductMgr().
                 getTransportArticlesPerPlantProductSize( plantID, productID, sizeID);

            } catch (Exception e) {
                // If the load fails, data stays null, and the dialog is still populated with it
                // and shown.
                ExceptionHandler.handle(e);
            }

            dlgMaxLoadQtyTranspArticle.populate(data);

            dlgMaxLoadQtyTranspArticle.setVisible(true);
            dlgMaxLoadQtyTranspArticle.requestFocus();
        }
    }

}
