/*
 * Shows the products of the plant and product group picked in the parent JPlantProductSettings
 * form as an editable grid, and saves the changed rows to the server in one batch. getCollection
 * reads both combo selections, rewrites the selection criteria and loads products through
 * ProxyAppServer, and FillPercentageTableModel supplies the rows. The somethingChanged flag
 * enables or disables the Save and Cancel buttons. Before data is reloaded or the panel is closed,
 * the user is asked to save, discard or stay. actionSave sends rows flagged 'U' or 'I', clears the
 * flag and reloads the grid.
 */
package obvatia.forms.product;

import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.ProductGroup;
import obvatia.models.product.FillPercentageTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FillPercentageTable extends JABSTablePanel
{



    /**
     * Field initializers run only after the superclass constructor returns, so code called from
     * that constructor can still see res as null; getButtonsToolBarSpecial guards against this.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("PlantProductSettings_Res");

    /**
     * The buttons have no initializer, so a value set during the superclass constructor is not
     * overwritten; setSomethingChanged dereferences both, so they must exist before the
     * constructor calls it.
     */
    private JABSButton btnCancel;
    private JABSButton btnSave;

    private boolean somethingChanged;
    private JABSPresentationObject parentDataEntryForm;

    public FillPercentageTable(JABSPresentationObject parentDataEntryForm) {
        super(true, 112);
        setTitle(res.getString("FillPercentage_Text"));

        this.parentDataEntryForm = parentDataEntryForm;
        setParentPresentationObject(parentDataEntryForm);
        // Starts with both buttons disabled, because nothing has been edited yet.
        setSomethingChanged(false);

    }


    /**
     * Any action event sent to this panel reloads the grid from the server.
     */
    public void actionPerformed(ActionEvent e) {
        populate();
    }


    public void cancelEditing() {
        if (table.isEditing()) {
            // editCellAt on the cell already being edited returns false if editing cannot go on;
            // in that case the pending edit is left as it is.
            if (!table.editCellAt(table.getEditingRow(), table.getEditingColumn()))
                return;
            // Throws away the value typed into the open cell, so an uncommitted cell edit is never
            // saved or counted as a change.
            table.editingCanceled(null);
        }
    }

    public void actionRefreshGrid() {
    }

    protected ArrayList getButtonsToolBarSpecial() {
        ArrayList listToolBar = new ArrayList();
        // Loads the bundle on demand when this runs before the field initializer.
        if (res == null)
            res = ABSResourceBundle.getBundle("PlantProductSettings_Res");

        btnSave = new JABSSaveButton(true);
        btnSave.setToolTipText(res.getString("Save"));
        btnSave.setFocusPainted(false);
        btnSave.setTABTraverseable(false);
        btnSave.addActionListener(new ActionListener() {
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

        // f10
        btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        btnSave.getActionMap().put(saveAction.getValue(AbstractAction.NAME), saveAction);

        listToolBar.add(btnSave);

        btnCancel = new JABSCancelButton(true);
        btnCancel.setToolTipText(res.getString("Cancel"));
        btnCancel.setFocusPainted(false);
        btnCancel.setTABTraverseable(false);
        btnCancel.addActionListener(new ActionListener() {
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

        // esc
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(AbstractAction.NAME), cancelAction);

        listToolBar.add(btnCancel);

        return listToolBar;
    }


    public Collection getCollection(SelectionCriteria conditions) throws Exception {

        // Prompts about unsaved edits first; if the user cancels, no reload happens and null is
        // returned.
        if (!canChangeRecord(true))
            return null;

        Plant pl = null;
        ProductGroup pg = null;

        if (parentDataEntryForm != null) {
            pl = (Plant) ((JPlantProductSettings) parentDataEntryForm).cmbPlant.getSelectedItem();
            pg = (ProductGroup) ((JPlantProductSettings) parentDataEntryForm).cmbProductGroup.getSelectedItem();

        }

        // Nothing is loaded until both a plant and a product group are selected.
        if (pl == null || pg == null)
            return null;

        long plantID = pl.getID();
        long productGroupID = pg.getID();

        try {

            if (conditions == null) {
                conditions = new SelectionCriteria();
            }

            // Any existing product-group condition is replaced, so only the group from the parent
            // form applies.
            SelectionCriteria.ConditionObject co = conditions.getConditionForField("product.productGroup");

            if (co != null)
                conditions.removeCondition(co);

            conditions.addCondition(
                    "product.productGroup",
                    1,
                    Long.valueOf(productGroupID),
                    9);

            // The includeGarments condition is added only when the caller has not set one, so a
            // value passed in is kept.
            co = conditions.getConditionForField("includeGarments");
            if (co == null) {
                conditions.addCondition("includeGarments",
                        1,
                        Boolean.valueOf(false),
                        9);
            }

            return ProxyAppServer.getInstance().getProductMgr().getAllProductsForPlant(plantID, conditions);


        }
        catch (Exception e) {
            // Failures are reported through ExceptionHandler, and the method then falls through to
            // return null.
            ExceptionHandler.handle(e);

        }


        return null;


    }

    protected IABSTableModel initTableModel() {
        return new FillPercentageTableModel(this);

    }

    protected TableColumnModel initTableColumnModel() {
        // Five columns, indexed 0 to 4, with fixed widths in pixels.
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 78));
        tcm.addColumn(new TableColumn(1, 125));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));

        return tcm;
    }

    public void deleteRecord(long id) throws Exception {
        return;
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }


    public boolean isSomethingChanged() {
        // Discards any open cell edit before the flag is read.
        cancelEditing();
        return somethingChanged;

    }

    public void setSomethingChanged(boolean somethingChanged) {
        this.somethingChanged = somethingChanged;

        btnSave.setEnabled(somethingChanged);
        btnCancel.setEnabled(somethingChanged);

        // Sets the Save button's text only when changes exist and toolbar text is turned on in the
        // settings.
        if (somethingChanged && ABSSettings.isShowToolbarText())
            btnSave.setABSText();
    }


    protected boolean canChangeRecord() {
        return canChangeRecord(false);
    }

    protected boolean canChangeRecord(boolean setPgAndPlant) {
        // Yes saves and returns whether the save succeeded, No drops the changes and allows the
        // action, and Cancel or closing the dialog blocks it.
        if (isSomethingChanged()) {
            int option = JOptionPane.showConfirmDialog(this, res.getString("msgYouMadeSomeChanges"), res.getString("msgConfirmation"), JOptionPane.YES_NO_CANCEL_OPTION);
            if (JOptionPane.CANCEL_OPTION == option || JOptionPane.CLOSED_OPTION == option) {
                if (setPgAndPlant && parentDataEntryForm != null) {
                }
                return false;
            } else if (JOptionPane.NO_OPTION == option) {
                setSomethingChanged(false);
                return true;
            } else if (JOptionPane.YES_OPTION == option)
                return actionSave();

        }

        return true;
    }


    protected void configureTable() {

        // Column 2 gets a numeric editor that accepts values up to 100.
        NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(3, true, null, Long.valueOf(100));

        table.setCellEditor(2, nce);
    }


    protected boolean actionSave() {
        PlantProductSettings pps;
        try {
            // An edit still open in a cell is cancelled, not committed, so it is not part of the
            // save.
            cancelEditing();


            ArrayList lines = new ArrayList();

            for (int i = 0; i < tableModel.getRowCount(); i++) {
                pps = (PlantProductSettings) tableModel.getObjectAt(i);
                // Only rows flagged 'U' or 'I' are sent; for example, with 5 rows of which 2 are
                // flagged 'U', the list holds those 2.
                if (pps.getDbFlag() == 'U' || pps.getDbFlag() == 'I') {
                    lines.add(pps);

                }

            }

            // The server is called only when at least one row changed, but the flag is still
            // cleared and the grid reloaded either way.
            if (lines != null && lines.size() != 0) {
                ProxyAppServer.getInstance().getProductMgr().saveAllPlantProductSettings(lines);

            }

            setSomethingChanged(false);
            populate();
            return true;
        }
        catch (Exception e) {
            // On failure an error dialog is shown, the flag stays set and false is returned, so
            // callers such as canChangeRecord block the action.
            ExceptionHandler.handleWithDialog(e, res.getString("msgCannotSave"));
        }
        return false;
    }

    protected void actionCancel() {
        cancelEditing();
        // Reloading from the server drops all local edits; populate goes through getCollection,
        // which first runs the save prompt.
        populate();
    }

    public boolean actionDestroy(boolean poolJPO) {

        // Uses the same three-way prompt as canChangeRecord; only the path with no unsaved changes
        // reaches super.actionDestroy.
        if (isSomethingChanged()) {
            int option = JOptionPane.showConfirmDialog(this, res.getString("msgYouMadeSomeChanges"), res.getString("msgConfirmation"), JOptionPane.YES_NO_CANCEL_OPTION);
            if (JOptionPane.CANCEL_OPTION == option || JOptionPane.CLOSED_OPTION == option) {
                return false;
            } else if (JOptionPane.NO_OPTION == option) {
                setSomethingChanged(false);
                return true;
            } else if (JOptionPane.YES_OPTION == option)
                return actionSave();

        }

        return super.actionDestroy(poolJPO);
    }


    /**
     * Builds two print header rows, for plant and product group, each holding the code and the
     * description in the current language, or empty strings when there is no selection or no
     * description.
     */
    public ArrayList getHeaderForPrint() {
        Plant plant = null;
        ProductGroup pg = null;

        if (parentDataEntryForm != null) {
            plant = (Plant) ((JPlantProductSettings) parentDataEntryForm).cmbPlant.getSelectedItem();
            pg = (ProductGroup) ((JPlantProductSettings) parentDataEntryForm).cmbProductGroup.getSelectedItem();
        }

        Language lng = ABSSettings.getCurrentLanguage();

        String strPlant1 = "";
        String strPlant2 = "";

        if (plant != null) {
            strPlant1 = plant.getCode();
            strPlant2 = plant.getDescription(lng) != null ? plant.getDescription(lng).getDescription() : "";

        }

        String strPG1 = "";
        String strPG2 = "";

        if (pg != null) {
            strPG1 = pg.getCode();
            strPG2 = pg.getDescription(lng) != null ? pg.getDescription(lng).getDescription() : "";

        }



        ArrayList header = new ArrayList();
        header.add(new ABSPrintGridHeaderRow(res.getString("lblPlant_Text"), strPlant1, strPlant2));
        header.add(new ABSPrintGridHeaderRow(res.getString("lblProductGroup_Text"), strPG1, strPG2));

        return header;
    }


    public void clearTable() {
        super.clearTable();

    }

}
