/*
 * Builds a Swing screen for editing product settings per plant. A header with plant, product group
 * and product filters sits above a tabbed area. Header changes go through checkPlantSelection,
 * checkProductGroupSelection and checkProductSelection. Each compares the new value with the last
 * accepted one, held in plant, productGroup and product, and reloads only what changed. Switching
 * tabs reloads the visible tab through refreshPanel, and the stock-room tab shows the group's own
 * stock rooms beside plant-specific ones held in ppgs. jbInit must run initialize before
 * fillDefaults, because fillDefaults reads the components initialize creates.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProductGroupSettings;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.models.garment.StockRoomComboModel;
import obvatia.models.product.FillPercentageTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds no persistent object of its own: load returns null and store, create and remove do
 * nothing. Edits are kept in the tables and in the stock-room tab, which saves through the
 * server's product manager.
 */
public class JPlantProductSettings extends JABSPresentationObject {
    ABSResourceBundle res;
    private static String PERCENT = "%";
    
    protected JLabel lblPlant;
    protected PlantComboBox cmbPlant;
    protected JLabel lblProductGroup;
    protected ProductGroupComboBox cmbProductGroup;
    protected JLabel lblProduct;
    protected JABSProductSearchField srfProduct;
    private JABSButton btnCopyFromPlant;
    protected JTabbedPane mainPanel;
    private CopyPlantProductAndSizeSettingsForm dlgCopyPlantSettings;
    protected JABSFaddingLabel lblProductsTable;
    protected PlantProductSettings1Table productTable;

    protected JABSFaddingLabel lblProductSizesTable;
    protected PlantProductSizeSettingsTable productSizeTable;
    private JLabel lblPercentageForProductGroup;
    private JLabel lblPercent;
    private JABSNumberTextField txtPercentageForProductGroup;
    private JABSButton btnApply;
    private FillPercentageTable fillPercentageTable;
    
    private JABSButton btnCancel;
    private JABSButton btnSave;
    private JABSFaddingLabel lblProductGroupSpecificSettings;
    private JABSFaddingLabel lblProductGroupSettings;
    private JABSCheckBox cbRegularSize1;
    private StockRoomComboBox cmbRegularSize1;
    private JABSCheckBox cbFixedRegularSize1;
    private JABSCheckBox cbSpecialSize1;
    private StockRoomComboBox cmbSpecialSize1;
    private JABSCheckBox cbFixedSpecialSize1;
    private JABSCheckBox cbRegularSize2;
    private StockRoomComboBox cmbRegularSize2;
    private JABSCheckBox cbFixedRegularSize2;
    private JABSCheckBox cbSpecialSize2;
    private StockRoomComboBox cmbSpecialSize2;
    private JABSCheckBox cbFixedSpecialSize2;
    private JABSFaddingLabel lblSpecificProductGroupSettings;
    
    /**
     * True when at least one plant listed in the plant combo has the LOADOPTIMIZER module. Set
     * once in initialize and exposed through hasLoadOptimizer.
     */
    protected boolean isLoadOptimizerActive;
    /**
     * Last selection the check methods accepted. Each is compared by ID with the current header
     * value to spot a real change, with null counting as ID -1. openCopyDialog resets all three to
     * null, so the next check treats any selection as new.
     */
    private Plant plant;
    private ProductGroup productGroup;
    private Product product;

    
    /**
     * Module flags for the current business unit's plant, read once in initialize. They decide
     * whether the fill-percentage and stock-room tabs and their components exist at all. Code
     * touching those components either checks the flags or is reachable only from inside the tab.
     */
    private boolean hasFillPercentage;
    private boolean hasCentralStock;
    /**
     * Plant-specific stock-room settings for the selected plant and group. Replaced on each load
     * of the stock-room tab, filled from the right-hand controls on save, and read again by cancel
     * to restore those controls.
     */
    private PlantProductGroupSettings ppgs;
    
    /**
     * Tab positions follow the order in which initialize adds the tabs. PERCENTAGE_TAB and
     * STOCK_TAB are set only when their tab is added and otherwise stay 0, so comparisons against
     * them are guarded by hasFillPercentage or hasCentralStock. With both modules the stock tab is
     * 3; with central stock only it is 2.
     */
    private static final int PRODUCTS_TAB_INDEX = 0;
    private static final int PRODUCTSIZE_TAB_INDEX = 1;
    private int PERCENTAGE_TAB;
    private int STOCK_TAB;
    
    public JPlantProductSettings() {
        this.btnCopyFromPlant.setEnabled(this.cmbPlant != null && this.cmbPlant.getSelectedItem() != null);
    }

    /**
     * Disposes the copy dialog, if one was opened, before the superclass teardown runs.
     */
    @Override
    public void actionDestroy() {
        if (this.dlgCopyPlantSettings != null) {
            this.dlgCopyPlantSettings.dispose();
        }
        super.actionDestroy();
    }

    /**
     * Ignores the passed object and reloads whichever tab is selected.
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        this.refreshPanel();
    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
    }
    
    @Override
    public PersistentObject load(long oID) {
        return null;
    }

    @Override
    public void store() {
        //Nothing
    }

    @Override
    public void create() {
        //Nothing
    }

    @Override
    public void remove() {
        //Nothing
    }

    /**
     * Always reports no change. Pending edits are tracked by the tables' own changed flags and, on
     * the stock-room tab, by the enabled state of Save and Cancel.
     */
    @Override
    public boolean isSomethingChanged() {
        return false;
    }
    public boolean hasLoadOptimizer() {
        return this.isLoadOptimizerActive;
    }
    
    public Plant getPlant() {
        return this.plant;
    }

    public ProductGroup getProductGroup() {
        return this.productGroup;
    }

    public Product getProduct() {
        return this.product;
    }

    /**
     * Creates every component and reads the module flags; the check methods and refreshPanel
     * assume this has run.
     */
    protected void initialize() {
        try {
            // The module checks use the current business unit's plant, not the plant picked on
            // screen, so the set of tabs stays fixed for the life of the panel. If the server call
            // fails, both optional tabs are left out.
            hasFillPercentage = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FILLPERCENTAGE");
            hasCentralStock = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
        } catch (Exception e) {
            hasFillPercentage = false;
            hasCentralStock = false;
            ExceptionHandler.handle(e);
        }
        // Resource stuff
        res = ABSResourceBundle.getBundle("PlantProductSettings_Res");

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // northPanel groups the filter controls.
        JPanel northPanel = new JPanel();
        northPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        ABSGridBagPanel nPanel = new ABSGridBagPanel();
        this.lblPlant = new JLabel();
        this.lblPlant.setText(res.getString("lblPlant_Text"));
        nPanel.addComponent(this.lblPlant, 1, 1, 1, 1);

        // The combo lists the plants available to the system user. That list drives the
        // load-optimizer scan below, the copy button's visibility and the plant codes handed to
        // the size table.
        this.cmbPlant = PlantComboBox.createEmptyComboBox();
        this.cmbPlant.setNotNull(true);
        this.cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.cmbPlant.refreshForSystemUser(null);
        // Every plant combo action goes to checkPlantSelection, which decides whether anything
        // really changed.
        this.cmbPlant.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkPlantSelection();
            }
        });

        Plant p = null;
        isLoadOptimizerActive = false;

        // Scans the listed plants until one reports the LOADOPTIMIZER module; setting i to the
        // size ends the loop after the first hit. A null entry or a failed server call counts as
        // false and the scan goes on. With plants A (no module), B (module) and C, the loop stops
        // at B with the flag true.
        for (int i = 0; i < this.cmbPlant.getModel().getSize(); i++) {
            p = (Plant) this.cmbPlant.getModel().getElementAt(i);

            try {
                if (p != null) {
                    isLoadOptimizerActive = ProxyAppServer.getInstance().hasModule(p.getCode(), "LOADOPTIMIZER");
                } else {
                    isLoadOptimizerActive = false;
                }
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, "");
                isLoadOptimizerActive = false;
            }
            if (isLoadOptimizerActive) {
                i = this.cmbPlant.getModel().getSize();
            }
        }

        nPanel.addComponent(this.cmbPlant, 1, 2, 3, 1);

        this.lblProductGroup = new JLabel();
        this.lblProductGroup.setText(res.getString("lblProductGroup_Text"));
        nPanel.addComponent(this.lblProductGroup, 2, 1, 1, 1);

        this.cmbProductGroup = ProductGroupComboBox.createComboBox();
        this.cmbProductGroup.setNotNull(true);
        this.cmbProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.cmbProductGroup.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                checkProductGroupSelection();
            }
        });
        nPanel.addComponent(this.cmbProductGroup, 2, 2, 3, 1);

        this.btnCopyFromPlant = new JABSButton(false);
        this.btnCopyFromPlant.setText(res.getString("btnCopyFromPlant"));
        this.btnCopyFromPlant.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/AddWizard.gif"));
        this.btnCopyFromPlant.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openCopyDialog();
            }
        });
        // The button is shown only when the combo lists at least two plants. Its enabled state is
        // handled separately by the selection checks and setHeaderControlsEnabled.
        this.btnCopyFromPlant.setVisible(this.cmbPlant.getModel().getSize() > 1);

        nPanel.addAnchoredComponent(this.btnCopyFromPlant, 1, 5, 1, 2, GridBagConstraints.NORTHEAST);

        this.lblProductsTable = new JABSFaddingLabel();
        this.lblProductsTable.setText(res.getString("lblProductsTable_Text"));
        this.lblProductSizesTable = new JABSFaddingLabel();
        this.lblProductSizesTable.setText(res.getString("lblProductSizesTable_Text"));

        northPanel.add(nPanel);

        JPanel productPanel = new JPanel();
        productPanel.setLayout(new BorderLayout());
        // Both tables receive this panel, whose public getters expose the accepted plant, group
        // and product.
        this.productTable = new PlantProductSettings1Table(this);
        productPanel.add(this.productTable, BorderLayout.CENTER);

        JPanel productSizePanel = new JPanel();
        productSizePanel.setLayout(new BorderLayout());

        this.lblProduct = new JLabel();
        this.lblProduct.setText(res.getString("lblProduct_Text"));
        this.srfProduct = new JABSProductSearchField();
        this.srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.srfProduct.setAllowedTypesOfMerchandize(1, 2);
        this.srfProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkProductSelection();
            }
        });


        ABSGridBagPanel sPanel = new ABSGridBagPanel();

        sPanel.addComponent(this.lblProduct, 1, 1);
        sPanel.addComponent(this.srfProduct, 1, 2, 3, 1);

        JPanel ssPanel = new JPanel();
        ssPanel.setLayout(new BorderLayout());
        ssPanel.add(sPanel, BorderLayout.WEST);

        // Gives the size table the code of every plant in the combo, in list order. The list is
        // built afresh on each call, so it follows the combo's current contents.
        this.productSizeTable = new PlantProductSizeSettingsTable(this) {

            @Override
            protected ArrayList<String> getPlantCodes() {
                ArrayList<String> plantCodes = new ArrayList<String>();
                for (int i = 0; i < JPlantProductSettings.this.cmbPlant.getModel().getSize(); i++) {
                    plantCodes.add(((Plant) JPlantProductSettings.this.cmbPlant.getModel().getElementAt(i)).getCode());
                }
                return plantCodes;
            }
        };

        productSizePanel.add(ssPanel, BorderLayout.NORTH);
        productSizePanel.add(this.productSizeTable, BorderLayout.CENTER);

        // Tabs are added in a fixed order that the index constants rely on. Inserting a tab ahead
        // of the optional ones would shift PERCENTAGE_TAB and STOCK_TAB.
        this.mainPanel = new JTabbedPane();
        this.mainPanel.addTab(res.getString("titleProducts"), productPanel);
        this.mainPanel.addTab(res.getString("titleProductSizes"), productSizePanel);
        if (hasFillPercentage) {
            this.mainPanel.addTab(res.getString("FillPercentage_Text"), createFillPercentageTab());
            PERCENTAGE_TAB = 2;
        }
        if (hasCentralStock) {
            this.mainPanel.addTab(res.getString("titleProductGroupSpecificSettings"), createProductGroupSpecificSettingsTab());
            STOCK_TAB = hasFillPercentage ? 3 : 2; 
        }

        // A tab switch reloads the tab now shown, so a tab that was hidden while the filter
        // changed is brought up to date when it appears.
        this.mainPanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                refreshPanel();
            }
        });

        panel.add(northPanel, BorderLayout.NORTH);
        panel.add(this.mainPanel, BorderLayout.CENTER);

        this.setLayout(new BorderLayout());
        this.add(panel, BorderLayout.CENTER);
    }

    /**
     * Runs only when both tables agree their pending edits can be left. The dialog receives the
     * current plant before plant, group and product are cleared. Clearing them makes
     * refreshTables, run by dialogClosed, take all three from the header controls again.
     */
    protected void openCopyDialog() {
        if (productTable.canChangeRecord() && productSizeTable.canChangeRecord()) {
            this.productTable.clearTable();
            this.productSizeTable.clearTable();
            this.dialogOpened();
            dlgCopyPlantSettings = new CopyPlantProductAndSizeSettingsForm(getParentFrame(), this, this.plant);
            this.productGroup = null;
            this.plant = null;
            this.product = null;
        }
    }

    /**
     * The header stays disabled while the copy dialog is open, so the filter cannot change
     * underneath it.
     */
    public void dialogOpened() {
        this.setHeaderControlsEnabled(false);
    }

    /**
     * Re-enables the header and reloads both tables, whose data the copy may have changed.
     */
    public void dialogClosed() {
        this.setHeaderControlsEnabled(true);
        this.refreshTables();
    }

    /**
     * Repopulates both tables, then records the header selections as the accepted plant, group and
     * product without running the change checks.
     */
    public void refreshTables() {
        this.productTable.populate();
        this.productSizeTable.populate();
        this.productGroup = (ProductGroup) this.cmbProductGroup.getSelectedItem();
        this.plant = (Plant) this.cmbPlant.getSelectedItem();
        this.product = this.srfProduct.getSelectedProduct();
    }

    protected void setHeaderControlsEnabled(boolean enabled) {
        if (this.cmbPlant != null) {
            this.cmbPlant.setEnabled(enabled);
        }
        if (this.cmbProductGroup != null) {
            this.cmbProductGroup.setEnabled(enabled);
        }
        if (this.srfProduct != null) {
            this.srfProduct.setEnabled(enabled);
        }
        // The copy button also needs a selected plant. Unlike the other header controls it is not
        // null-checked, since it is created in initialize before any caller can reach this.
        this.btnCopyFromPlant.setEnabled(enabled && this.cmbPlant.getSelectedItem() != null);
    }

    /**
     * Reacts to a product group change. Both IDs default to -1, so "none selected" and a real
     * group compare as different. Only the visible tab reloads here; the other tabs catch up
     * through refreshPanel when selected.
     */
    private void checkProductGroupSelection() {
        long oldID = -1;
        long newID = -1;

        if (this.getProductGroup() != null) {
            oldID = this.getProductGroup().getID();
        }

        if (this.cmbProductGroup.getSelectedItem() != null) {
            newID = ((ProductGroup) this.cmbProductGroup.getSelectedItem()).getID();
        }


        if (oldID != newID) {
            this.productGroup = (ProductGroup) this.cmbProductGroup.getSelectedItem();
            int selected_tab = this.mainPanel.getSelectedIndex();

            // The product search is emptied and limited to the new group, with -1 passed when no
            // group is selected.
            this.srfProduct.setPersistentObject(null);
            this.srfProduct.setFilterForProductGroup(newID);

            if (selected_tab == PRODUCTS_TAB_INDEX) {
                this.productTable.populate();
            } else if (selected_tab == PRODUCTSIZE_TAB_INDEX) {
                this.productSizeTable.populate();
            } else if (hasFillPercentage && selected_tab == PERCENTAGE_TAB) {
                this.fillPercentageTable.populate();
            } else if (hasCentralStock && selected_tab == STOCK_TAB) {
                loadProductGroupSpecificSettingsTab();
            }
        }
    }

    /**
     * Reloads the size table only when the product ID changes, for example 12 to 15 or 12 to none
     * (-1); picking 12 again does nothing. The accepted product is updated either way.
     */
    private void checkProductSelection() {
        long oldID = -1;
        long newID = -1;

        if (this.getProduct() != null) {
            oldID = this.getProduct().getID();
        }

        if (this.srfProduct.getSelectedProduct() != null) {
            newID = this.srfProduct.getSelectedProduct().getID();
        }

        if (oldID != newID) {
            this.productSizeTable.populate();
        }
        this.product = this.srfProduct.getSelectedProduct();
    }

    /**
     * Handles a plant change in the header. fillDefaults also calls it as the first step after
     * initialize, when no plant is accepted yet.
     */
    public void checkPlantSelection() {
        this.btnCopyFromPlant.setEnabled(this.cmbPlant.getSelectedItem() != null);
        long oldID = -1;
        long newID = -1;

        // With no accepted plant, as at start or after the copy dialog opened, the stock-room
        // fields are disabled and cleared.
        if (this.getPlant() != null) {
            oldID = this.getPlant().getID();
        } else {
            disableProductGroupSpecificSettingsTabFields();
            deselectProductGroupSpecificSettingsTabFields();
        }

        if (this.cmbPlant.getSelectedItem() != null) {
            newID = ((Plant) this.cmbPlant.getSelectedItem()).getID();
        }


        // A plant change is refused when either table holds edits it cannot leave: the combo is
        // set back to the accepted plant and nothing else changes. Otherwise the group list is
        // reloaded for the new plant ID and the group cleared before both tables repopulate. This
        // way no group from the old plant stays selected.
        if (oldID != newID) {
            if (!this.productTable.canChangeRecord() || !this.productSizeTable.canChangeRecord()) {
                this.cmbPlant.setSelectedItem(this.getPlant());
                return;
            }

            this.cmbProductGroup.refreshForPlant(newID);
            this.cmbProductGroup.setSelectedItem(null);
            this.productGroup = null;

            this.productTable.populate();
            this.productSizeTable.populate();
        }
        // Recorded last, so the comparison above always sees the previously accepted plant; a
        // refused change returns before this.
        this.plant = (Plant) this.cmbPlant.getSelectedItem();
    }

    /**
     * The column count depends only on whether any listed plant has the load optimizer: 11 with
     * it, 9 without.
     */
    private int getColumnCountForPlant() {
        if (this.hasLoadOptimizer()) {
            return 11;
        } else {
            return 9;
        }
    }

    /**
     * The order matters: fillDefaults runs checkPlantSelection, which reads the combos and tables
     * that initialize creates.
     */
    protected void jbInit() {
        this.initialize();
        this.fillDefaults();
    }

    private void fillDefaults() {
        this.checkPlantSelection();
    }

    /**
     * Reloads the content of the currently selected tab and resets the
     * percentage input field.
     */
    private void refreshPanel() {
        int idx = this.mainPanel.getSelectedIndex();
        if (idx == PRODUCTS_TAB_INDEX) {
            this.productTable.populate();
            this.productTable.displayCounter();
        } else if (idx == PRODUCTSIZE_TAB_INDEX) {
            this.productSizeTable.populate();
            this.productSizeTable.displayCounter();
        } else if (hasFillPercentage && idx == PERCENTAGE_TAB) {
            this.fillPercentageTable.populate();
        } else if (hasCentralStock && idx == STOCK_TAB) {
            loadProductGroupSpecificSettingsTab();
      }
        // The percentage field is cleared on each refresh, so a value typed earlier does not carry
        // over to the reloaded rows. checkApplyButton then disables Apply because the field is
        // empty.
        if (hasFillPercentage && txtPercentageForProductGroup != null) {
            txtPercentageForProductGroup.setText("");
        }
        checkApplyButton();
    }
    
    /**
     * Writes the typed percentage into every row of the fill-percentage table and flags each row
     * for the database: 'U' when its ID is above 0, 'I' otherwise. For example, rows with IDs 42
     * and 0 become an update and an insert. Nothing is sent to the server here; the table is only
     * marked changed and its rows redrawn.
     */
    private void actionApplyPercentage() {
        Integer value = (int)txtPercentageForProductGroup.getValue();
        for (int i = 0; i < fillPercentageTable.getTableModel().getRowCount(); i++) {
            PlantProductSettings pps = (PlantProductSettings)fillPercentageTable.getTableModel().getObjectAt(i);
            pps.setFillPercentage(value);
            pps.setDbFlag(pps.getID() > 0 ? 'U' : 'I');
        }
        fillPercentageTable.setSomethingChanged(true);
        if (fillPercentageTable != null && fillPercentageTable.getTableModel() != null) {
            ((FillPercentageTableModel)fillPercentageTable.getTableModel()).fireTableRowsUpdated(0, fillPercentageTable.getTableModel().getRowCount());
        }
    }
    
    /**
     * Apply is enabled only while the percentage field holds text. Does nothing when the
     * fill-percentage tab was never built.
     */
    private void checkApplyButton() {
        if (btnApply != null && txtPercentageForProductGroup != null) {
            btnApply.setEnabled(txtPercentageForProductGroup.getText() != null && txtPercentageForProductGroup.getText().length() > 0);
        }
    }
    /**
     * Builds the fill-percentage tab: an input row above the fill-percentage table. Apply starts
     * disabled.
     */
    private JPanel createFillPercentageTab() {
        JPanel fillPercentagePanel = new JPanel();
        ABSGridBagPanel header = new ABSGridBagPanel();
        
        fillPercentagePanel.setLayout(new BorderLayout());
        fillPercentageTable = new FillPercentageTable(this);
        
        lblPercentageForProductGroup = new JLabel();
        lblPercentageForProductGroup.setText(res.getString("lblPercentageForProductGroup_Text"));
        txtPercentageForProductGroup = new JABSNumberTextField();
        txtPercentageForProductGroup.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // The field takes positive numbers of up to 4 characters, with a maximum of 100, and may
        // be left empty, which keeps Apply disabled.
        txtPercentageForProductGroup.setPositive(true);
        txtPercentageForProductGroup.setNoOfChars(4);
        txtPercentageForProductGroup.setNotNull(false);
        txtPercentageForProductGroup.setMaxValue(100);
        // Apply follows the field on each key release, so both typing and deleting update it.
        txtPercentageForProductGroup.addKeyListener(new KeyListener(){

            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                checkApplyButton();
            }
        });
        lblPercent = new JLabel();
        lblPercent.setText(PERCENT);
        
        btnApply = new JABSButton(false);
        btnApply.setText(res.getString("btnApplyToAllProducts"));
        btnApply.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
        btnApply.setToolTipText(res.getString("btnApplyToAllProducts"));
        btnApply.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionApplyPercentage();
            }
        });
        btnApply.setEnabled(false);
        
        int line = 1;
        header.addComponent(lblPercentageForProductGroup, line, 1);
        header.addComponent(txtPercentageForProductGroup, line, 2);
        header.addComponent(lblPercent, line, 3);
        header.addComponent(btnApply, line, 4);
        
        // add this to eat free horiz space
        header.addFilledComponent(new JLabel(""), line++, 5, 1, 1, 2);
        
        fillPercentagePanel.add(header, BorderLayout.NORTH);
        fillPercentagePanel.add(fillPercentageTable, BorderLayout.CENTER);
        
		return fillPercentagePanel;
    }
	
	/**
	 * Builds the stock-room tab. The left column, the controls ending in 1, shows the product
	 * group's own default stock rooms and is never written by Save. The right column, ending in 2,
	 * holds the plant-specific values that Save writes into ppgs.
	 */
	private JPanel createProductGroupSpecificSettingsTab() {
        JPanel productGroupSpecificSettings = new JPanel();
		productGroupSpecificSettings.setLayout(new BorderLayout());

        ABSGridBagPanel body = new ABSGridBagPanel();

        btnSave = new JABSSaveButton(false);
        btnSave.setFocusPainted(false);
        btnSave.setTABTraverseable(false);
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        });
        
        AbstractAction saveAction = new AbstractAction("save") {
					public void actionPerformed(ActionEvent e) {
                        actionSave();
					}
		};
        // F10 saves and Escape cancels, each on key release while the window has focus. They are
        // wired through the buttons' input and action maps under the names save and cancel.
        btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put
		(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        btnSave.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);
        

        // Save and Cancel start disabled; any edit in the right column enables both.
        btnSave.setEnabled(false);

        btnCancel = new JABSCancelButton(false);
        btnCancel.setFocusPainted(false);
        btnCancel.setTABTraverseable(false);
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        });

        AbstractAction cancelAction = new AbstractAction("cancel") {
					public void actionPerformed(ActionEvent e) {
                        actionCancel();
					}
		};
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put
		(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);


        btnCancel.setEnabled(false);

        lblProductGroupSpecificSettings = new JABSFaddingLabel();
        lblProductGroupSpecificSettings.setText(res.getString("titleProductGroupSpecificSettings"));
        
        lblProductGroupSettings = new JABSFaddingLabel();
        lblProductGroupSettings.setText(res.getString("titleProductGroupSettings"));
        
        this.cbRegularSize1 = new JABSCheckBox(res.getString("cbRegularSize"));
        this.cbRegularSize1.setEnabled(false);
  
        this.cmbRegularSize1 = StockRoomComboBox.createComboBox();
        this.cmbRegularSize1.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        this.cmbRegularSize1.setEnabled(false);
    
        this.cbFixedRegularSize1 = new JABSCheckBox(res.getString("cbFixed"));
        this.cbFixedRegularSize1.setEnabled(false);
       
        this.cbSpecialSize1 = new JABSCheckBox(res.getString("cbSpecialSize"));
        
        this.cmbSpecialSize1 = StockRoomComboBox.createComboBox();
        this.cmbSpecialSize1.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        
        this.cbFixedSpecialSize1 = new JABSCheckBox(res.getString("cbFixed"));
        
        // Shared by both right-hand Fixed checkboxes: toggling them only marks the tab as edited.
        ActionListener listener =  new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnSave.setEnabled(true);
                btnCancel.setEnabled(true);
            };
        };
        
        // Checking a size option enables its stock-room combo and makes it required. Unchecking
        // disables and empties the combo, and also clears and disables its Fixed box together with
        // the stock room.
        this.cbRegularSize2 = new JABSCheckBox(res.getString("cbRegularSize"));
        this.cbRegularSize2.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
                btnSave.setEnabled(true);
                btnCancel.setEnabled(true);
                cmbRegularSize2.setNotNull(cbRegularSize2.isSelected());
                if (cbRegularSize2.isSelected()) {
                    cmbRegularSize2.setEnabled(true);
                } else {
                    cmbRegularSize2.setEnabled(false);
                    cmbRegularSize2.setSelectedItem(null);
                    cbFixedRegularSize2.setSelected(false);
                    cbFixedRegularSize2.setEnabled(false);
                }
            };
      });
        
        // Lists the stock rooms of the current business unit. Changing the room always clears
        // Fixed, which stays enabled only while a room is selected.
        this.cmbRegularSize2 = StockRoomComboBox.createComboBox();
        this.cmbRegularSize2.refreshCurrentBU();
        this.cmbRegularSize2.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        this.cmbRegularSize2.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
                btnSave.setEnabled(true);
                 btnCancel.setEnabled(true);
                cbFixedRegularSize2.setSelected(false);
                if (cmbRegularSize2.getSelectedItem() != null) {
                    cbFixedRegularSize2.setEnabled(true);
                } else {
                    cbFixedRegularSize2.setEnabled(false);
                }
            };
      });
        
        this.cbFixedRegularSize2 = new JABSCheckBox(res.getString("cbFixed"));
        this.cbFixedRegularSize2.addActionListener(listener);
        
        // Special sizes follow the same rules as the regular-size controls above.
        this.cbSpecialSize2 = new JABSCheckBox(res.getString("cbSpecialSize"));
        this.cbSpecialSize2.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
                btnSave.setEnabled(true);
                btnCancel.setEnabled(true);
                cmbSpecialSize2.setNotNull(cbSpecialSize2.isSelected());
                if (cbSpecialSize2.isSelected()) {
                    cmbSpecialSize2.setEnabled(true);
                } else {
                    cmbSpecialSize2.setEnabled(false);
                    cmbSpecialSize2.setSelectedItem(null);
                    cbFixedSpecialSize2.setSelected(false);
                    cbFixedSpecialSize2.setEnabled(false);
                }
            };
      });
        
        this.cmbSpecialSize2 = StockRoomComboBox.createComboBox();
        this.cmbSpecialSize2.refreshCurrentBU();
        this.cmbSpecialSize2.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        this.cmbSpecialSize2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnSave.setEnabled(true);
                btnCancel.setEnabled(true);
                cbFixedSpecialSize2.setSelected(false);
                if (cmbSpecialSize2.getSelectedItem() != null) {
                    cbFixedSpecialSize2.setEnabled(true);
                } else {
                    cbFixedSpecialSize2.setEnabled(false);
                }
            };
        });
        
        this.cbFixedSpecialSize2 = new JABSCheckBox(res.getString("cbFixed"));
        this.cbFixedSpecialSize2.addActionListener(listener);
        
        this.lblSpecificProductGroupSettings = new JABSFaddingLabel();
        this.lblSpecificProductGroupSettings.setText(res.getString("titleSpecificProductGroupSettings"));
        
        // Grid rows: 1 holds the title across eight columns and 2 the buttons. Row 3 holds the two
        // column headings, over columns 1-4 and 5-8. Rows 4-7 alternate a checkbox row and a
        // combo-plus-Fixed row, for regular sizes and then special sizes.
        body.addFilledComponent(lblProductGroupSpecificSettings, 1, 1, 8, 1, GridBagConstraints.HORIZONTAL);
        body.addComponent(btnSave, 2, 1);
        body.addComponent(btnCancel, 2, 2);
        
        body.addFilledComponent(lblProductGroupSettings, 3, 1, 4 , 1, GridBagConstraints.HORIZONTAL);
        body.addFilledComponent(lblSpecificProductGroupSettings, 3, 5, 4 , 1, GridBagConstraints.HORIZONTAL);
        
        body.addComponent(cbRegularSize1, 4, 1, 2, 1);
        body.addComponent(cmbRegularSize1, 5, 1, 2, 1);
        body.addComponent(cbFixedRegularSize1, 5, 3);
        body.addComponent(cbSpecialSize1, 6, 1, 2, 1);
        body.addComponent(cmbSpecialSize1, 7, 1, 2, 1);
        body.addComponent(cbFixedSpecialSize1, 7, 3);
        
        body.addComponent(cbRegularSize2, 4, 5, 2, 1);
        body.addComponent(cmbRegularSize2, 5, 6, 2, 1);
        body.addComponent(cbFixedRegularSize2, 5, 7);
        body.addComponent(cbSpecialSize2, 6, 5, 2, 1);
        body.addComponent(cmbSpecialSize2, 7, 6, 2, 1);
        body.addComponent(cbFixedSpecialSize2, 7, 7);
        
		productGroupSpecificSettings.add(body, BorderLayout.NORTH);
		
        return productGroupSpecificSettings;
    }
    
    /**
     * Restores the right column from ppgs as last loaded, with no server call, and disables both
     * buttons until the next edit.
     */
    private void actionCancel() {
        loadSpecificProductGroupSettings();
        btnSave.setEnabled(false);
        btnCancel.setEnabled(false);
    }
    
    private void actionSave() {
        // A checked size option needs a stock room; otherwise an error is shown and nothing is
        // saved.
        if (cbRegularSize2.isSelected() && cmbRegularSize2.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this , res.getString("msgRegularSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (cbSpecialSize2.isSelected() && cmbSpecialSize2.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this , res.getString("msgSpecialSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // An existing ppgs from the last load is updated in place; plant and group are always
        // taken from the header combos.
        if (ppgs == null) {
            ppgs = new PlantProductGroupSettings();
        }

        ppgs.setPlant((Plant) this.cmbPlant.getSelectedItem());
        ppgs.setProductGroup((ProductGroup) this.cmbProductGroup.getSelectedItem());
        
        // An unchecked option clears both the stock room and its Fixed flag in the record.
        if (cbRegularSize2.isSelected() && cmbRegularSize2.getSelectedItem() != null) {
            ppgs.setDefaultStockRoom((StockRoom) cmbRegularSize2.getSelectedItem());
            ppgs.setFixedStockRoom(cbFixedRegularSize2.isSelected());
        } else {
            if (cbRegularSize2.isSelected()) {
                JOptionPane.showMessageDialog(this , res.getString("msgRegularSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return;
            } else {
                ppgs.setDefaultStockRoom(null);
                ppgs.setFixedStockRoom(false);
            }

        }
        
        if (cbSpecialSize2.isSelected() && cmbSpecialSize2.getSelectedItem() != null) {
            ppgs.setSpecialsDefaultStockRoom((StockRoom) cmbSpecialSize2.getSelectedItem());
            ppgs.setSpecialsFixedStockRoom(cbFixedSpecialSize2.isSelected());
        } else {
            if (cbSpecialSize2.isSelected()) {
                JOptionPane.showMessageDialog(this , res.getString("msgSpecialSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return;
            } else {
                ppgs.setSpecialsDefaultStockRoom(null);
                ppgs.setSpecialsFixedStockRoom(false);
            }
        }
        
        // A failed save is reported through ExceptionHandler, but the buttons are still disabled
        // and the tab reloaded. The screen then shows what the server returns for the plant and
        // group.
        try {
            ProxyAppServer.getInstance().getProductMgr().savePlantProductGroupSettings(ppgs);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        
        btnSave.setEnabled(false);
        btnCancel.setEnabled(false);

        loadProductGroupSpecificSettingsTab();
  }
	
    /**
     * Reloads the stock-room tab for the accepted product group. With no group, all its fields are
     * disabled and cleared.
     */
    private void loadProductGroupSpecificSettingsTab() {
        if (productGroup == null) {
            disableProductGroupSpecificSettingsTabFields();
            deselectProductGroupSpecificSettingsTabFields();
            return;
        }
        try {
            // The group's stock rooms are replaced by full objects loaded by ID before display. A
            // load failure is reported and display goes on with what the group already holds.
            if (productGroup.getDefaultStockroom() != null) {
                productGroup.setDefaultStockroom((StockRoom)ProxyAppServer.getInstance().getProductMgr().genericLoad(productGroup.getDefaultStockroom().getID(), StockRoom.class));
            }
            if (productGroup.getSpecialsDefaultStockroom() != null) {
                productGroup.setSpecialsDefaultStockroom((StockRoom)ProxyAppServer.getInstance().getProductMgr().genericLoad(productGroup.getSpecialsDefaultStockroom().getID(), StockRoom.class));                
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        
       
        cbRegularSize1.setSelected(productGroup.getDefaultStockroom() != null);
        // Each loaded room is added to the left combo's model so it can be selected. Unlike the
        // right-hand combos, that combo is not filled from the business unit's list.
        if (productGroup.getDefaultStockroom() != null) {
            ((StockRoomComboModel)cmbRegularSize1.getModel()).addObject(productGroup.getDefaultStockroom());
            cmbRegularSize1.setSelectedItem(productGroup.getDefaultStockroom());
        } else {
            cmbRegularSize1.setSelectedItem(null);
        }

        cbFixedRegularSize1.setSelected(productGroup.isFixedStockroom());

        cbSpecialSize1.setSelected(productGroup.getSpecialsDefaultStockroom() != null);
        if (productGroup.getSpecialsDefaultStockroom() != null) {
            ((StockRoomComboModel)cmbSpecialSize1.getModel()).addObject(productGroup.getSpecialsDefaultStockroom());
            cmbSpecialSize1.setSelectedItem(productGroup.getSpecialsDefaultStockroom());
        } else {
            cmbSpecialSize1.setSelectedItem(null);
        }
        
        cbFixedSpecialSize1.setSelected(productGroup.isSpecialsFixedStockroom());
        
        // The lookup key for the plant-specific record is built from the header combos. If the
        // lookup throws, ppgs keeps this key object, which has no stock rooms, so the right column
        // shows both options unchecked. A null result becomes an empty record with the same
        // effect.
        ppgs = new PlantProductGroupSettings();
        ppgs.setPlant((Plant)cmbPlant.getSelectedItem());
        ppgs.setProductGroup((ProductGroup)cmbProductGroup.getSelectedItem());
        
        // The right-hand checkboxes are enabled here; loadSpecificProductGroupSettings below sets
        // their checked state again from ppgs.
        cbRegularSize2.setEnabled(true);
        cbRegularSize2.setSelected(true);
        cbSpecialSize2.setEnabled(true);
        cbSpecialSize2.setSelected(true);
        
        try {
            ppgs = ProxyAppServer.getInstance().getProductMgr().getPlantProductGroupSettings(ppgs);
            
            if (ppgs == null) {
                ppgs = new PlantProductGroupSettings();
            }
            if (ppgs.getDefaultStockRoom() != null) {
                ppgs.setDefaultStockRoom((StockRoom)ProxyAppServer.getInstance().getProductMgr().genericLoad(ppgs.getDefaultStockRoom().getID(), StockRoom.class));
            }
            if (ppgs.getSpecialsDefaultStockRoom() != null) {
                ppgs.setSpecialsDefaultStockRoom((StockRoom)ProxyAppServer.getInstance().getProductMgr().genericLoad(ppgs.getSpecialsDefaultStockRoom().getID(), StockRoom.class));                
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        loadSpecificProductGroupSettings();
    }
    
    /**
     * Copies ppgs into the right column; ppgs is never null once
     * loadProductGroupSpecificSettingsTab has run. A combo is enabled only when a stock room is
     * stored. Its Fixed box is enabled, and takes the stored flag, only while the combo actually
     * holds a selection.
     */
    private void loadSpecificProductGroupSettings() {
        cbRegularSize2.setSelected(ppgs.getDefaultStockRoom() != null);
        if (ppgs.getDefaultStockRoom() != null) {
            cmbRegularSize2.setSelectedItem(ppgs.getDefaultStockRoom());
            cmbRegularSize2.setEnabled(true);
        } else {
            cmbRegularSize2.setSelectedItem(null);
            cmbRegularSize2.setEnabled(false);
        }
        if (cmbRegularSize2.getSelectedItem() != null) {
            cbFixedRegularSize2.setSelected(ppgs.isFixedStockRoom());
            cbFixedRegularSize2.setEnabled(true);
        } else {
            cbFixedRegularSize2.setSelected(false);
            cbFixedRegularSize2.setEnabled(false);
        }
        
        cbSpecialSize2.setSelected(ppgs.getSpecialsDefaultStockRoom() != null);
        if (ppgs.getSpecialsDefaultStockRoom() != null) {
            cmbSpecialSize2.setSelectedItem(ppgs.getSpecialsDefaultStockRoom());
            cmbSpecialSize2.setEnabled(true);
        } else {
            cmbSpecialSize2.setSelectedItem(null);
            cmbSpecialSize2.setEnabled(false);
        }
        if (cmbSpecialSize2.getSelectedItem() != null) {
            cbFixedSpecialSize2.setSelected(ppgs.isSpecialsFixedStockRoom());
            cbFixedSpecialSize2.setEnabled(true);
        } else {
            cbFixedSpecialSize2.setSelected(false);
            cbFixedSpecialSize2.setEnabled(false);
        }
    }
    
    /**
     * No-op without the central-stock module, because the tab's controls are then never created.
     */
    public void disableProductGroupSpecificSettingsTabFields() {
        if (!hasCentralStock) return;
        
        cbRegularSize1.setEnabled(false);
        cmbRegularSize1.setEnabled(false);
        cbFixedRegularSize1.setEnabled(false);
        cbSpecialSize1.setEnabled(false);
        cmbSpecialSize1.setEnabled(false);
        cbFixedSpecialSize1.setEnabled(false);
        cbRegularSize2.setEnabled(false);
        cmbRegularSize2.setEnabled(false);
        cbFixedRegularSize2.setEnabled(false);
        cbSpecialSize2.setEnabled(false);
        cmbSpecialSize2.setEnabled(false);
        cbFixedSpecialSize2.setEnabled(false);
    }
    
    /**
     * Same guard as above: without central stock there are no controls to clear.
     */
    public void deselectProductGroupSpecificSettingsTabFields() {
        if (!hasCentralStock) return;
        
        cbRegularSize1.setSelected(false);
        cmbRegularSize1.setSelectedItem(null);
        cbFixedRegularSize1.setSelected(false);
        cbSpecialSize1.setSelected(false);
        cmbSpecialSize1.setSelectedItem(null);
        cbFixedSpecialSize1.setSelected(false);
        cbRegularSize2.setSelected(false);
        cmbRegularSize2.setSelectedItem(null);
        cbFixedRegularSize2.setSelected(false);
        cbSpecialSize2.setSelected(false);
        cmbSpecialSize2.setSelectedItem(null);
        cbFixedSpecialSize2.setSelected(false);
    }
    
    /**
     * Marks the size table as edited and repaints its grid so changed values show at once.
     */
    public void changedProductSizeTable() {
        productSizeTable.setSomethingChanged(true);
        productSizeTable.getTable().repaint();
    }

    /**
     * Same for the product table: marks it edited and repaints its grid.
     */
    public void changedProductTable() {
        productTable.setSomethingChanged(true);
        productTable.getTable().repaint();
    }
}
