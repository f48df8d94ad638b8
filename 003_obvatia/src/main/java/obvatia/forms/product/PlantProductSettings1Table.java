/*
 * Shows and edits the per-plant settings of every product in one product group, with the plant and
 * product group taken from the plant and product group combos of the parent JPlantProductSettings
 * form. populate() reads those combos and calls populate(Plant, ProductGroup), which first settles
 * pending edits through canChangeRecord and then loads the rows from the product manager through
 * ProxyAppServer. Each cell write goes through the anonymous table model in initTableModel, which
 * flags the row 'U' and raises somethingChanged, and that flag enables Save and Cancel. actionSave
 * collects the flagged rows, checks them, sends them in one call and reloads. Two toolbar buttons
 * open dialogs seeded with a captured selected row, and actionDestroy disposes both dialogs.
 */
package obvatia.forms.product;

import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.ProductGroup;
import obvatia.models.product.PlantProductSettingsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.ABSValidator;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Holds the plant and product group last loaded into the grid in plant and productGroup, which can
 * differ from what the parent combos show while the save prompt in canChangeRecord is open.
 */
public class PlantProductSettings1Table extends JABSTablePanel
{
    /**
     * Package-visible and not final, because getButtonsToolBarSpecial reloads it when it is still
     * null.
     */
    ABSResourceBundle           res = ABSResourceBundle.getBundle("PlantProductSettings_Res");
    private JABSButton          btnCancel;
    private JABSButton          btnSave;
    private JABSButton          btnCopyPerProductGroup;
    private JABSButton          btnMaxLoadPerTransportArticle;
    /**
     * True from the first cell write until a save, a "No" at the save prompt or an explicit reset;
     * it drives the Save and Cancel buttons and decides whether canChangeRecord asks the user
     * anything.
     */
    private boolean             somethingChanged;
    private JABSPresentationObject  parentDataEntryForm;
    protected JCheckBox         cbOnlyShowActive;
    
    /**
     * Last loaded selection; both are null while the grid is empty, and canChangeRecord writes
     * them back into the combos when the user cancels a switch.
     */
    private Plant               plant;
    private ProductGroup        productGroup;

    private JABSComboBox        putUpTypeComboBox;
    private JABSComboBox        packingProductTypeComboBox;
    private JABSComboBox        specificStockroomComboBox;
    private JABSComboBox        treatmentCheckComboBox;
    private JABSComboBox        washComboBox;
    /**
     * Last seen value of the ADDPRODUCTPERPLANT integer setting, compared and recorded in
     * populate().
     */
    private int                 addProductPerPlantSetting;
    /**
     * Last seen state of cbOnlyShowActive; actionSave inverts it so that the comparison in
     * populate() sees a difference and records the checkbox state again.
     */
    private boolean             showActive;
    private PlantProductSettingsTableModel plantProductsModel;
    private final ImageIcon selIcon = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/ApplyHot.gif");
    private PlantSpecificProductGroupSettingsForm dlgPlantProductGroup;
    private MaxLoadQuantityPerTransportArticleDialog dlgMaxLoadQtyTranspArticle;
    /**
     * Row captured before actionCancel reloads the grid, so openPlantSpecificProductGroupDialog
     * still gets the row the user had selected.
     */
    PlantProductSettings selectedRow;

    /** Creates a new instance of PlantProductSettings1Table
     * @param parentDataEntryForm 
     */
    public PlantProductSettings1Table(JABSPresentationObject parentDataEntryForm)
    {
        super(true, 112);
        setTitle(res.getString("titleProductTable"));
        this.parentDataEntryForm = parentDataEntryForm;
            
        // The dialogs opened from this panel take their frame and owner from this parent
        // presentation object.
        setParentPresentationObject(parentDataEntryForm);

        // First time - nothing has been changed and btnSave will be disabled.
        setSomethingChanged(false);
    }

    @Override
    protected void createAddToolPanel()
    {
        // Adds the "only active" checkbox; its listener reloads on every toggle, and showActive
        // starts false to match the unchecked box.
        addToolPanel = new JPanel();
        cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_active"));
        cbOnlyShowActive.addItemListener(new ShowActiveListener());
        showActive = false;
        
        addToolPanel.add(cbOnlyShowActive);
    }

    public void actionPerformed(ActionEvent e)
    {
        // Any action routed to this method reloads the grid from the current combo selection.
        populate();
    }
    
    @Override
    public void cancelEditing()
    {          
        // With standard JTable behaviour, editCellAt on the cell being edited first stops the
        // running edit, which writes its value through setValueAt; if the editor refuses the value
        // the method returns early and the editor stays open, otherwise editingCanceled removes
        // the editor that was just restarted.
        if (table.isEditing())
        {
            if (!table.editCellAt(table.getEditingRow(), table.getEditingColumn()))
                return;
            
            table.editingCanceled(null);
        }
    }
    
    @Override
    public void actionRefreshGrid() {
    
    }
        
    @Override
    protected ArrayList getButtonsToolBarSpecial()
    {
        ArrayList listToolBar = new ArrayList();
        // When this method runs during the superclass constructor, Java has not yet run this
        // class's field initializers, so res can still be null and is loaded here.
        if (res == null)
            res = ABSResourceBundle.getBundle("PlantProductSettings_Res");

        btnSave  = new JABSSaveButton(true);
        btnSave.setToolTipText(res.getString("Save"));
        btnSave.setFocusPainted(false);
        btnSave.setTABTraverseable(false);            
        btnSave.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionSave();
            }
        });

        AbstractAction saveAction = new AbstractAction("save")
        {
            public void actionPerformed(ActionEvent e)
            {
                actionSave();
            }
        };

        // Ensure that this same KeyStroke is activated when e.g. a table is in focus
        btnSave.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        // The action is stored under its Name value "save", the same key the input map above uses,
        // so releasing F10 anywhere in the window runs actionSave.
        btnSave.getActionMap().put(saveAction.getValue("Name"), saveAction);                
        listToolBar.add(btnSave);
        
        btnCancel  = new JABSCancelButton(true);
        btnCancel.setToolTipText(res.getString("Cancel"));
        btnCancel.setFocusPainted(false);
        btnCancel.setTABTraverseable(false);            
        btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionCancel();
            }
        });

        AbstractAction cancelAction = new AbstractAction("cancel")
        {
            public void actionPerformed(ActionEvent e)
            {
                actionCancel();
            }
        };

        // Ensure that this same KeyStroke is activated when e.g. a table is in focus
        btnCancel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        // Same binding for the cancel action: releasing Escape anywhere in the window runs
        // actionCancel.
        btnCancel.getActionMap().put(cancelAction.getValue("Name"), cancelAction);                
        listToolBar.add(btnCancel);

        btnCopyPerProductGroup = new JABSButton(true);
        btnCopyPerProductGroup.setText(res.getString("btnCopyPerProductGroup"));
        btnCopyPerProductGroup.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/AddWizard.gif"));
        btnCopyPerProductGroup.addActionListener(new ActionListener()
                                                 {
            public void actionPerformed(ActionEvent e)
                                                     {
                // Order matters: actionCancel reloads the grid (asking first to save pending
                // edits), which can change the selection, so the row is captured before that
                // reload and the dialog opens afterwards.
                setSelectedRow();
                actionCancel();
                openPlantSpecificProductGroupDialog();
            }
        });
        btnCopyPerProductGroup.setVisible(true);
        listToolBar.add(btnCopyPerProductGroup);
        
        // SV PRODUCTTRANSPORTARTICLES
        int svProductTransportArticles                  = 0;
        boolean hasLoadOptimizer                        = false;
        // has loadoptimizer module?
        try
        {
            // If either lookup throws, the failure is only logged and the defaults false and 0
            // keep the max-load button out of the toolbar.
            hasLoadOptimizer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LOADOPTIMIZER");
            svProductTransportArticles = ProxyAppServer.getInstance().getIntegerSettingValue("PRODUCTTRANSPORTARTICLES");
        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        
        // btnMaxLoadPerTransportArticle
        if (hasLoadOptimizer && svProductTransportArticles == 1)
        {
            // Created only when the plant has the LOADOPTIMIZER module and
            // PRODUCTTRANSPORTARTICLES equals 1; for any other value the field stays null.
            btnMaxLoadPerTransportArticle = new JABSButton(true);
            btnMaxLoadPerTransportArticle.setText(res.getString("btnMaxLoadPerTransportArticle"));
            btnMaxLoadPerTransportArticle.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/assemblepack.gif"));
            btnMaxLoadPerTransportArticle.addActionListener(new ActionListener()
                                                     {
                public void actionPerformed(ActionEvent e)
                                                         {
                    setSelectedRow();
                    openMaxLoadPerTransportArticleDialog();
                }
            });
            btnMaxLoadPerTransportArticle.setVisible(true);
            listToolBar.add(btnMaxLoadPerTransportArticle);
        }
        
        return listToolBar;
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex)
    {
        // Column visibility is decided entirely by the table model.
        return ((PlantProductSettingsTableModel)getTableModel()).isColumnSuposeToShow(columnIndex);
    }

    public void openPlantSpecificProductGroupDialog()
    {
        // Only one copy of this dialog is kept; any earlier one is disposed before the new one is
        // built.
        if (dlgPlantProductGroup != null)
            dlgPlantProductGroup.dispose();
        
        // Uses the row captured by setSelectedRow when there is one and falls back to the current
        // selection only when the field is null.
        if (selectedRow == null)
            selectedRow = (PlantProductSettings)getSelectedObject();
        
        // Plant and product group come from the parent combos, not from the plant and productGroup
        // fields, and the parent must be a JPlantProductSettings for these casts to work.
        dlgPlantProductGroup = new PlantSpecificProductGroupSettingsForm(getParentPresentationObject().getParentFrame(), 
                                                                         getParentPresentationObject(),
                                                                         (Plant)((JPlantProductSettings)getParentPresentationObject()).cmbPlant.getSelectedItem(), 
                                                                         (ProductGroup)((JPlantProductSettings)getParentPresentationObject()).cmbProductGroup.getSelectedItem(),
                                                                         selectedRow,
                                                                         plantProductsModel.isIsLoadOptimizerActive());
    }

    public void openMaxLoadPerTransportArticleDialog()
    {
        // Any earlier dialog is disposed first, even when the method then returns because no row
        // is selected.
        if (dlgMaxLoadQtyTranspArticle != null)
            dlgMaxLoadQtyTranspArticle.dispose();
        
        // Always re-reads the selection here, so a row captured for the other dialog is
        // overwritten.
        selectedRow = (PlantProductSettings)getSelectedObject();
        
        if (selectedRow == null)
            return;
        
        dlgMaxLoadQtyTranspArticle = new MaxLoadQuantityPerTransportArticleDialog(getParentPresentationObject().getParentFrame(), getParentPresentationObject(), selectedRow);
        // populate
        ArrayList data  = null;
        // The transport articles are looked up by the IDs of the selected row's plant and product.
        long productID  = selectedRow.getProduct().getID();
        long plantID    = selectedRow.getPlant().getID();
        
        // On failure the error is shown through ExceptionHandler and data stays null, and that
        // null is still passed to the dialog's populate.
        try { data      = ProxyAppServer.getInstance().getProductMgr().getTransportArticlesPerPlantProduct(plantID, productID); }
        catch (Exception e) { ExceptionHandler.handle(e); }
        
        dlgMaxLoadQtyTranspArticle.populate(data);
        dlgMaxLoadQtyTranspArticle.setVisible(true);
	dlgMaxLoadQtyTranspArticle.requestFocus();        
    }
    
    public Collection getCollection(SelectionCriteria conditions) throws Exception
    {
        // Returns null; this panel loads its rows in populate(Plant, ProductGroup) rather than
        // through selection criteria.
        return null;
    }

    @Override
    protected IABSTableModel initTableModel()
    {
        // Every write, whatever its value, marks the row with db flag 'U' so actionSave will send
        // it, and raises somethingChanged so Save and Cancel become enabled.
        plantProductsModel = new PlantProductSettingsTableModel()
                {
            @Override
                    public void setValueAt(final Object value, final int row, final int col)
                    {

                        // Request focus on the table while it is still editing
                        if (getTable().isEditing()){
                            getTable().requestFocus();
                        }
                        super.setValueAt(value, row, col);
                        PlantProductSettings pps = (PlantProductSettings)getObjectAt(row);
                        // getObjectAt can give null for the row, and then only the change flag is
                        // raised.
                        if (pps != null)
                        {
                            pps.setDbFlag('U');
                        }
                        setSomethingChanged(true);
                    }
        };
        
        return plantProductsModel;
    }

    @Override
    protected TableColumnModel initTableColumnModel()
    {
        // TableColumn takes the model index and a width, so the grid starts with model columns 0,
        // 1, 7, 8 and possibly 11; view indexes then differ from model indexes, which is why
        // populate converts column 6 and configureTable looks columns up by model index.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 78));
        tcm.addColumn(new TableColumn(1, 125));
        tcm.addColumn(new TableColumn(7, 75));
        tcm.addColumn(new TableColumn(8, 75));
        // Add a TableColumn only in case there are really enough columns in the model
        if (getTableModel().getColumnCount() >= 11)
        {
            // Column 11 is added only when the model reports at least 11 columns.
            tcm.addColumn(new TableColumn(11, 75));
        }
        
        return tcm;
    }

    public void deleteRecord(long id) throws Exception
    {
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // No data entry dialog
        return null;
    }

    public boolean isSomethingChanged()
    {
        return somethingChanged;
    }

    public void setSomethingChanged(boolean somethingChanged)
    {
        this.somethingChanged = somethingChanged;
        // Save and Cancel are always enabled and disabled together, following the flag.
        btnSave.setEnabled(somethingChanged);
        btnCancel.setEnabled(somethingChanged);              

        // Set appropriate text to the toolbar if and only if the value has now been changed.
        if (somethingChanged && ABSSettings.isShowToolbarText()) 
        {
            btnSave.setABSText();
        }
    }
        
    @Override
    public void populate()
    {
        Plant plant_t           = null;
        ProductGroup pg_t       = null;
        // Without a parent form both values stay null, and populate(Plant, ProductGroup) then just
        // clears the grid.
        if (parentDataEntryForm != null)
        {
            plant_t        = (Plant)((JPlantProductSettings)parentDataEntryForm).cmbPlant.getSelectedItem();
            pg_t           = (ProductGroup)((JPlantProductSettings)parentDataEntryForm).cmbProductGroup.getSelectedItem();
        }
        
        // Check whether the selection, the ADDPRODUCTPERPLANT setting or the active filter has changed.
        int addProductPerPlantSetting_t = 0;
        try
        {
            // If reading the setting throws, it is only logged and 0 is used as its value.
            addProductPerPlantSetting_t = ProxyAppServer.getInstance().getIntegerSettingValue("ADDPRODUCTPERPLANT");
        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        // This block only records the current setting and checkbox state; the reload below runs
        // whether or not anything differs, for example after actionSave has inverted showActive,
        // which makes the last test true.
        if (plant == null ||
            productGroup == null ||
            (!plant.equals(plant_t)) ||
            (!productGroup.equals(pg_t)) ||
            (addProductPerPlantSetting_t != addProductPerPlantSetting) ||
            (showActive != cbOnlyShowActive.isSelected()))
        {
            addProductPerPlantSetting = addProductPerPlantSetting_t;
            showActive = cbOnlyShowActive.isSelected();
        }

        // The reload itself, including the save prompt in canChangeRecord, happens in the
        // two-argument overload.
        populate(plant_t, pg_t);
    }
    
    protected boolean canChangeRecord()
    {
        return canChangeRecord(false);
    }

    /**
     * Gives true when the caller may replace the grid's rows; with no pending edits there is no
     * prompt at all.
     */
    protected boolean canChangeRecord(boolean setPgAndPlant)
    {
        if (isSomethingChanged())
        {
            int option = JOptionPane.showConfirmDialog(this, res.getString("msgYouMadeSomeChanges"), res.getString("msgConfirmation"), JOptionPane.YES_NO_CANCEL_OPTION);
            // Cancel and closing the dialog both keep the current rows and edits.
            if ((JOptionPane.CANCEL_OPTION == option) || (JOptionPane.CLOSED_OPTION == option)) 
            {
                // Select again the previous pg & plant (which may be different of what's selected at the plant and pg combos).
                if (setPgAndPlant && (parentDataEntryForm != null))
                {
                    ((JPlantProductSettings)parentDataEntryForm).cmbProductGroup.setSelectedItem(productGroup);   
                    ((JPlantProductSettings)parentDataEntryForm).cmbPlant.setSelectedItem(plant);   
                }
                return false;
            }
            else if (JOptionPane.NO_OPTION == option){
                // Clearing the flag lets the reload that follows drop the edited rows without
                // asking again.
                setSomethingChanged(false);
                return true;
            }
            else if (JOptionPane.YES_OPTION == option){
                // actionSave reloads through populate(), where somethingChanged is already false
                // so no second prompt appears; the caller then loads again, and a failed save
                // returns false so the caller keeps the current rows.
                return actionSave(); 
            }
        }
        return true;
    }
    
    public void populate(Plant pl, ProductGroup pg)
    {
        // The true argument restores the combos when the user cancels, so the combos stay in line
        // with the rows shown.
        if (!canChangeRecord(true))
            return;
        
        // Rows are loaded into the underlying ABSPOTableModel, not into the view-level sorter.
        ABSPOTableModel poTM = (ABSPOTableModel)tableModel;

        // If no pg or plant has been set, then just clear the table
        if (pl == null || pg == null)
        {
            // Both fields are stored even when null, so the next populate() still sees the empty
            // selection.
            plant = pl;
            productGroup = pg;
            poTM.populate(null);
            return;
        }
        plant = pl;
        productGroup = pg;

        long plantID        = pl.getID();
        long productGroupID = pg.getID();
        try
        {
            // Starts from criteria read by the base panel when it supplies any, otherwise from
            // empty criteria.
            SelectionCriteria sc = getSelectionCriteriaFromDB();
            if (sc == null)
                sc = new SelectionCriteria();
            
            // Rows are limited to the chosen product group, and to active settings only while the
            // checkbox is ticked.
            sc.addCondition("product.productGroup", 1, productGroupID, 9);
            if (cbOnlyShowActive.isSelected())
                sc.addCondition("productsettings_active", 1, "Y", 9);

            // Sales and emblem products are asked for as well.
            sc.addCondition("includeSales", 1, true, 9);
            sc.addCondition("includeEmblems", 1, true, 9);
            
            // The list is fetched per plant ID, with the criteria narrowing it.
            ArrayList data = ProxyAppServer.getInstance().getProductMgr().getAllProductsForPlant(plantID, sc);
            
            poTM.populate(data);
            // An empty result leaves the grid empty with no selection.
            if (poTM.getRowCount() == 0)
                return;
            
            // Set initial selection for easy entry
            table.setRowSelectionInterval(0, 0);
            // Puts the cursor on model column 6 of the first row; if that column is not in the
            // view, convertColumnIndexToView gives -1 and neither a column selection nor a focus
            // request is made.
            int viewCol = table.convertColumnIndexToView(6);
            if (viewCol != -1)
            {
                table.setColumnSelectionInterval(viewCol, viewCol);
                table.requestFocus();
            }
        }
        catch (Exception e)
        {
            // A failed fetch is shown to the user; plant and productGroup already hold the new
            // selection by then.
            ExceptionHandler.handle(e);
        }
    }
    
    @Override
    protected void configureTable() {
        // table.setCellEditor is called with a model column index here; this editor is also reused
        // for column 23 at the end of this method.
        NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(6, true);
        table.setCellEditor(8, nce);
        table.setNextRowOnEnter(false);
        table.setRequestFocusEnabled(true);

        // fulfillmentGroup must be only 1, 3 or 4
        NumberCellEditor nce3 = NumberCellEditor.createNumberCellEditor(1, true);
        nce3.setValidator(new ABSValidator() {
            public boolean validateObject(Object obj)  
            {
                // An empty value is accepted as is.
                if (obj != null)
                {
                    table.convertViewRowToModelRow(table.getEditingRow());

                    // Only 1, 3 and 4 pass; for example 2 shows the error message and returns
                    // false, so the edit is refused and the value is not written.
                    int val = (Integer)obj;
                    boolean accept = ((val == 1) || (val == 3) || (val == 4));
                    if (!accept)
                    {
                        JOptionPane.showMessageDialog(getRootPane(), res.getString("msgFulfillmentGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        table.setCompFocusWhenEditStop(table);
                        return false;
                    }
                }
                return true;
            }
        });

        // getDataModelColumn gives null when the column is absent, so each editor below is only
        // set when its column exists.
        TableColumn tc11 = table.getDataModelColumn(18);
        if (tc11 != null) 
        {
            NumberCellEditor nce2 = NumberCellEditor.createNumberCellEditor(4, true);

            // With the load optimizer active, column 18 takes a free number editor; otherwise it
            // gets the 1, 3 or 4 check.
            if (((PlantProductSettingsTableModel)getTableModel()).isIsLoadOptimizerActive())
            {
                tc11.setCellEditor(nce2);
            }
            else
            {
                // only 1, 3 and 4 valid
                tc11.setCellEditor(nce3); 
            }
        }

        TableColumn tc = table.getDataModelColumn(20);
        if (tc != null) 
            tc.setCellEditor(nce3); 

        // The combo boxes are created once and kept in fields, so calling configureTable again
        // reuses them.
        if (putUpTypeComboBox == null)
            putUpTypeComboBox = PlantProductSettingsTableModel.createPutUpTypeComboBox();
        
        MyComboBoxCellEditor editor;
        TableColumn puUpTc = table.getDataModelColumn(9);
        if (puUpTc != null)
        {
            puUpTc.setMinWidth(150);
            editor = new MyComboBoxCellEditor(putUpTypeComboBox);
            puUpTc.setCellEditor(editor);
            puUpTc.setCellRenderer(PlantProductSettingsTableModel.createPutUpTypeRenderer());
        }

        if (packingProductTypeComboBox == null)
            packingProductTypeComboBox = PlantProductSettingsTableModel.createPackingProductTypeComboBox();
        
        TableColumn pptTc = table.getDataModelColumn(25);
        if (pptTc != null)
        {
            pptTc.setMinWidth(150);
            editor = new MyComboBoxCellEditor(packingProductTypeComboBox);
            pptTc.setCellEditor(editor);
            pptTc.setCellRenderer(PlantProductSettingsTableModel.createPackingProductTypeRenderer());
        }

        // packing group
        NumberCellEditor nce_pg = NumberCellEditor.createNumberCellEditor(6, true);
        table.setCellEditor(24, nce_pg);

        if (treatmentCheckComboBox == null)
            treatmentCheckComboBox = PlantProductSettingsTableModel.createTreatmentCheckComboBox();
        TableColumn treatmentCheckColumn = table.getDataModelColumn(10);
        if (treatmentCheckColumn != null)
        {
            treatmentCheckColumn.setMinWidth(150);
            MyComboBoxCellEditor editor2 = new MyComboBoxCellEditor(treatmentCheckComboBox);
            treatmentCheckColumn.setCellEditor(editor2);
            treatmentCheckColumn.setCellRenderer(PlantProductSettingsTableModel.createTreatmentCheckRenderer());
        }
        
        if (specificStockroomComboBox == null)
            specificStockroomComboBox = ((PlantProductSettingsTableModel)getTableModel()).createSpecificStockroomComboBox();
        TableColumn specificStockroomColumn = table.getDataModelColumn(13);
        if (specificStockroomColumn != null)
        {
            specificStockroomColumn.setMinWidth(150);
            // The list of specific stockrooms depends on each row's plant and product merchandise
            // type, so it is rebuilt each time a cell is opened.
            MyComboBoxCellEditor editor2 = new MyComboBoxCellEditor(specificStockroomComboBox)
            {
                public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
                {
                    ABSTableSorter model = (ABSTableSorter)((JABSTable)table).getModel();
                    PlantProductSettingsTableModel tableModel = (PlantProductSettingsTableModel)model.getModel();
                    // The sorter passes a view row, which is converted to a model row before the
                    // model is read.
                    row = ((JABSTable)table).convertViewRowToModelRow(row);
                    int typeOfMerchandise = ((PlantProductSettings)tableModel.getObjectAt(row)).getProduct().getTypeOfMerchandise();
                    // The combo may not contain the default stockroom, so keep it at hand.
                    StockRoom defaultStockroom = ((PlantProductSettings)tableModel.getObjectAt(row)).getDefaultStockroom();
                    Plant plant = ((PlantProductSettings)tableModel.getObjectAt(row)).getPlant();
                    
                    ((IABSTableModel)((JABSComboBox)editorComponent).getModel()).setDataArray(tableModel.getSpecificStockroomList(plant, typeOfMerchandise));
                    ((JABSComboBox)editorComponent).setSelectedItem(value);
                    
                    // When the cell's value is not in the rebuilt list but the row has a default
                    // stockroom, that default is appended and the value is selected again; if the
                    // value is that default stockroom, it is found now, otherwise the selection
                    // stays empty.
                    if (((JABSComboBox)editorComponent).getSelectedItem() == null && defaultStockroom != null){
                            try {
                                ArrayList comboList = ((IABSTableModel)((JABSComboBox)editorComponent).getModel()).getDataArray();
                                comboList.add(defaultStockroom);
                                ((IABSTableModel)((JABSComboBox)editorComponent).getModel()).setDataArray(comboList);
                            }catch (Exception ex){
                                ExceptionHandler.handle(ex);
                            }
                            ((JABSComboBox)editorComponent).setSelectedItem(value);
                    }
                    
                    return editorComponent;
                }
            };
            specificStockroomColumn.setCellEditor(editor2);
            specificStockroomColumn.setCellRenderer(PlantProductSettingsTableModel.createSpecificStockroomRenderer());
        }
        
        if (washComboBox == null)
            washComboBox = PlantProductSettingsTableModel.createWashProcessComboBox();
        TableColumn washColumn = table.getDataModelColumn(16);
        if (washColumn != null)
        {
            washColumn.setMinWidth(240);
            MyComboBoxCellEditor washEditor = new MyComboBoxCellEditor(washComboBox);
            washColumn.setCellEditor(washEditor);
            washColumn.setCellRenderer(PlantProductSettingsTableModel.createWashProcessRenderer());
        }
        
        // for boolean columns we want to set the ABS boolean cellEditor
        BooleanCellEditor bce = BooleanCellEditor.createBooleanCellEditor();
        // One boolean editor instance serves columns 15, 14 and 21.
        table.setCellEditor(15, bce);
        table.setCellEditor(14, bce);
        table.setCellEditor(21, bce);

        // Column 23 shares the number editor already set for column 8.
        TableColumn pps_minApproval = table.getDataModelColumn(23);
        if (pps_minApproval != null) 
            pps_minApproval.setCellEditor(nce);
    }
    
    protected boolean actionSave()
    {
        try
        {
            // Ends any open edit first so that the value still in the editor reaches the model
            // before the rows are scanned.
            cancelEditing();
            StringBuffer notActiveCodes = new StringBuffer("");
            StringBuffer noPackingGroupCodes = new StringBuffer("");
            ArrayList lines = new ArrayList();

            // Only rows flagged 'U' by setValueAt are checked and collected for saving.
            for (int i = 0; i < tableModel.getRowCount(); i++)
            {
                PlantProductSettings pps = (PlantProductSettings)tableModel.getObjectAt(i);
                if (pps.getDbFlag() == 'U')
                {
                    // Existing settings (ID not -1) that are changed and now inactive are listed
                    // by product code for a confirmation.
                    if (pps.isChangedForUpdate() && (!pps.isActive() && pps.getID() != -1))
                    {
                        if (notActiveCodes.length() > 0)
                            notActiveCodes.append(",");
                        notActiveCodes.append(pps.getProduct().getCode());
                    }
                    // A row with a max cart quantity above zero needs a packing group above zero;
                    // for example quantity 5 with packing group 0 or null puts that product's code
                    // on the error list.
                    if ((pps.getMaxCartQty() != null) && pps.getMaxCartQty() > 0)
                    {
                        pps.getProduct();
                        if ((pps.getPackingGroup() == null) || (pps.getPackingGroup() <= 0))
                        {
                            if (noPackingGroupCodes.length() > 0)
                                noPackingGroupCodes.append(",");
                            noPackingGroupCodes.append(pps.getProduct().getCode());
                        }
                    }
                    // An ID of -1 marks a setting not yet stored.
                    if (pps.getID() == -1)
                    {
                        // New product setting -> active by default.
                        pps.setActive(true);
                    }
                    lines.add(pps);
                }
            }

            // Stays -1 when no inactive code is listed, so the save below then gets false for the
            // second argument.
            int option = -1;
            if (notActiveCodes.length() > 0)
            {
                String message = res.getString("productInactiveMessage1") + " " + notActiveCodes.toString() + " " + res.getString("productInactiveMessage2") + " " + plant.getCode() + " " + res.getString("productInactiveMessage3");
                // The answer is not a veto: both Yes and No continue, and only Yes makes the
                // second argument of the save call true.
                option = JOptionPane.showConfirmDialog(this, message, res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION);
            }

            // This check runs after the inactive question, so the user may answer it and still get
            // the error; on error nothing is sent and the edits stay in place.
            if (noPackingGroupCodes.length() > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCartQtyNotZero2"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Nothing is sent when no row was flagged.
            if (lines != null && lines.size() != 0)
                ProxyAppServer.getInstance().getProductMgr().saveOrUpdatePlantProductSettings(lines, (JOptionPane.YES_OPTION == option));

            // Change 'somethingChangedFlag' after saving the data so that we can avoid asking the question 'do you want to save your changes?' when changing the PG ot plant
            setSomethingChanged(false);
                             
            // Force a repopulation here.
            showActive = !showActive;
            // Inverting showActive just before this reload makes populate() see a change and
            // record the checkbox state again.
            populate();
        }                                                                                                                                                                                                      
        catch (Exception e)
        {
            // On failure the user sees a dialog, false is returned and somethingChanged keeps its
            // value.
            ExceptionHandler.handleWithDialog(e, res.getString("msgCannotSave"));
            return false;
        }
        
        return true;
    }
    
    protected void actionCancel()
    {
        // Ends any open edit and reloads; with pending edits the reload first asks, through
        // canChangeRecord, whether to save them.
        cancelEditing();
        populate();
    }
    
    protected void setSelectedRow()
    {
        // Stores the current selection, which may be null, for the dialogs to use.
        selectedRow = (PlantProductSettings)getSelectedObject();
    }
    
    /**
     * The product group dialog and the max load dialog are disposed here.
     */
    @Override
    public boolean actionDestroy(boolean poolJPO)
    {
        // Both dialogs are disposed before the base panel's teardown runs.
        if (dlgPlantProductGroup != null)
            dlgPlantProductGroup.dispose();
        if (dlgMaxLoadQtyTranspArticle != null)
            dlgMaxLoadQtyTranspArticle.dispose();
        
        return super.actionDestroy(poolJPO);
    }

    @Override
    public ArrayList getHeaderForPrint()
    {
        // Uses the parent combos rather than the loaded plant and productGroup, so the printed
        // header shows what the combos show.
        Plant plant = null;
        ProductGroup pg = null;
        if (parentDataEntryForm != null)
        {
            plant        = (Plant)((JPlantProductSettings)parentDataEntryForm).cmbPlant.getSelectedItem();
            pg           = (ProductGroup)((JPlantProductSettings)parentDataEntryForm).cmbProductGroup.getSelectedItem();
        }

        // Descriptions are taken in the current language, and a missing plant, group or
        // description prints as an empty string.
        Language lng = ABSSettings.getCurrentLanguage();
        String strPlant1 = "";
        String strPlant2 = "";
        if (plant != null)
        {
            strPlant1 = plant.getCode();
            strPlant2 = (plant.getDescription(lng) != null) ? plant.getDescription(lng).getDescription() : "";
        }

        String strPG1 = "";
        String strPG2 = "";
        if (pg != null)
        {
            strPG1 = pg.getCode();
            strPG2 = (pg.getDescription(lng) != null) ? pg.getDescription(lng).getDescription() : "";
        }
        // One header row for the plant and one for the product group, each holding code and
        // description.
        ArrayList header = new ArrayList();
        header.add(new ABSPrintGridHeaderRow(res.getString("lblPlant_Text"),        strPlant1, strPlant2));
        header.add(new ABSPrintGridHeaderRow(res.getString("lblProductGroup_Text"), strPG1, strPG2));

        return header;
    }

    @Override
	public void clearTable()
    {
		// Also forget the current plant and product group
		super.clearTable();
        // With both fields null, the next populate() records the setting and checkbox state again.
        plant = null;
        productGroup = null;
    }

    private class ShowActiveListener implements ItemListener
    {
        
        /**
         * Fires on both ticking and unticking, and each change reloads through populate(), asking
         * first when there are pending edits.
         */
        public void itemStateChanged(ItemEvent ie)
        {
            populate();
        }
    }
}
