/*
 * Lists products in a table panel, filters the server query by two checkboxes and by which plant
 * modules are active, and adds an export button when the LeanLift or Kardex shuttle module is
 * present. Setup is spread over overrides that depend on each other: the constructor uses res and
 * cbOnlyShowActive, which only getButtonsToolBarSpecial and createAddToolPanel assign, and
 * createAddToolPanel reads the multi-plant flag that getButtonsToolBarSpecial sets. Checkbox
 * clicks and actionsAfterShowColumns call populate, which starts from the stored selection
 * criteria. getCollection then adds the checkbox and module conditions before asking the product
 * manager for rows, and refreshToolbar applies customer and ERP rules to the add, delete and
 * duplicate buttons.
 */
package obvatia.forms.product;

import obvatia.bl.customer.CustomerCode;
import obvatia.models.product.ProductTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import obvatia.util.SelectionCriteria.ConditionObject;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table for products
 */
public class ProductTable extends JABSTablePanel {

    /**
     * For multi language
     */
    transient ABSResourceBundle res;

    /**
     * Checkbox for active flag
     */
    protected JCheckBox cbOnlyShowActive;
    /**
     * Checkbox for Only Show Current Plant
     */
    protected JCheckBox cbOnlyShowCurrentPlant;

    /**
     * Set in createAddToolPanel and true only when the server's database code matches the BNL
     * customer code; refreshToolbar then disables add, delete and duplicate. Like the other flags
     * here it has no initializer, which matters in Java because a field initializer runs after the
     * superclass constructor returns and would overwrite a value set by an override called during
     * it.
     */
    private boolean isCustomerBNL;

    /**
     * Has LEANLIFT Module
     */
    private boolean hasLEANLIFT;

    /**
     * Has KardexShuttle Module
     */
    private boolean hasKARDEXSHUTTLE;

    /**
     * Button to export products to leanlift
     */
    private JABSButton btnExportLeanLift;

    /**
     * MULTIPLANTSETTINGS module
     */
    private boolean hasModuleMULTIPLANTSETTING;

    /**
     * Central StockRoom module
     */
    private boolean hasCentralStock;

    /**
     * ERP PRODUCT INTEGRATION MODULE
     */
    private boolean hasErpProductInt;

    /**
     * ERPPRODUCTINTEGRATION setting; 1 hides the add button
     */
    private int productIntegration;
    /**
     * Constructor
     */
    public ProductTable(Frame f) {
        // From here on res, cbOnlyShowActive and, when the multi-plant module is present,
        // cbOnlyShowCurrentPlant must already be set, or the following lines fail with a
        // NullPointerException.
        super( true, 127, false, true, true, true );

        setTitle( res.getString("titleProducts") );

        cbOnlyShowActive.addActionListener(new MyActionListener());
        // The plant checkbox exists only when createAddToolPanel saw the multi-plant module, so it
        // is null-checked; both checkboxes share the same reload handler.
        if (cbOnlyShowCurrentPlant != null)
            cbOnlyShowCurrentPlant.addActionListener(new MyActionListener());

        hasCentralStock = false;
        try {
            // Checked only after the superclass constructor has finished, so hasCentralStock is
            // still false before this line; a failed lookup is only logged and leaves the flag
            // false.
            hasCentralStock = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
    }
    /**
     * Table actions after showing columns.
     */
    @Override
    public void actionsAfterShowColumns() {
        // Loads rows once the columns are shown, using the current state of the active-only
        // checkbox.
        populate(cbOnlyShowActive.isSelected());
    }
    /**
     * @see obvatia.swing.JABSTablePanel#getCollection(SelectionCriteria)
     */
    @Override
    public Collection<?> getCollection(SelectionCriteria conditions) throws Exception {
        //Extra selectionCriteria object for adding values (without setting value at selectioncriteria
        //visible at the GUI)
        SelectionCriteria extraSC;
        // Null input starts from empty criteria, so the filters added below are applied in every
        // case.
        if (conditions == null)
            extraSC = new SelectionCriteria();
        else
            extraSC = (SelectionCriteria)conditions.makeCopy();
        // Every query is restricted to model set to N, whatever criteria the caller passed.
        extraSC.addCondition("model", 1, "N", 9);
        if (cbOnlyShowActive.isSelected())
            extraSC.addCondition("active", 1, "Y", 9);

        // When the checkbox is absent or cleared, any selectOnlyForPlant condition carried in the
        // incoming criteria is removed rather than kept.
        if ((cbOnlyShowCurrentPlant != null) && (cbOnlyShowCurrentPlant.isSelected()))
            extraSC.addCondition("selectOnlyForPlant", 1, "Y", 9);
        else {
            //Checkbox not selected: drop any plant restriction
            ConditionObject co = extraSC.getConditionForField("selectOnlyForPlant");
            if (co != null)
                extraSC.removeCondition(co);
        }

        if (hasCentralStock) {
            // Added only when no condition for this field exists yet, because populate may already
            // have put the same condition into the criteria.
            ConditionObject co = extraSC.getConditionForField("forCentralStockRoom");
            if (co == null)
                extraSC.addCondition("forCentralStockRoom", 1, true, 9);
        }

        try {
            return ProxyAppServer.getInstance().getProductMgr().getAllDetailsProducts(extraSC);
        } catch (Exception ex) {
            // A server failure is reported through ExceptionHandler and null is returned, so
            // callers receive null rather than an exception.
            ExceptionHandler.handle(ex);
            return null;
        }
    }

    /**
     * Fill table data
     */
    protected void populate(boolean onlyShowActive) {
        SelectionCriteria sc = new SelectionCriteria();
        // Starts from empty criteria, or from the criteria that restoreLastSelectionCriteriaFromDB
        // leaves in selectionCriteriaFromDB, so the last stored selection is reapplied on each
        // reload.
        restoreLastSelectionCriteriaFromDB();
        if (selectionCriteriaFromDB != null) {
            sc = (SelectionCriteria) selectionCriteriaFromDB.makeCopy();
        }
        // Central stock filtering is added here as well as in getCollection, and getCollection
        // skips its own condition when this one is already present.
        if (hasCentralStock) {
            sc.addCondition("forCentralStockRoom", 1, true, 9);
        }
        populate(sc);
    }
    /**
     * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().deleteProduct(id);
    }
    /**
     * @see obvatia.swing.JABSTablePanel#createDataEntryDialog()
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // Each new dialog receives this panel's table model and its current access level.
        return new ProductDialog( getAccessLevel(), this.tableModel, true );
    }
    /**
     * @see obvatia.swing.JABSTablePanel#initTableModel
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new ProductTableModel();
    }
    /**
     * Create Add Tool Panel
     */
    @Override
    protected void createAddToolPanel() {
        // Rebuilds the tool panel from scratch. The plant checkbox is created only if
        // hasModuleMULTIPLANTSETTING is already true, which requires getButtonsToolBarSpecial to
        // have run first; otherwise the checkbox stays null.
        this.addToolPanel = new JPanel();

        cbOnlyShowActive = new JCheckBox(res.getString("cbOnly_show_active"));
        addToolPanel.add(cbOnlyShowActive);

        //cbOnlyShowCurrentPlant
        if (hasModuleMULTIPLANTSETTING) {
            cbOnlyShowCurrentPlant = new JCheckBox(res.getString("cbOnly_show_CurrentPlant"));
            addToolPanel.add(cbOnlyShowCurrentPlant);
            cbOnlyShowCurrentPlant.setEnabled(true);
        }

        isCustomerBNL = false;
        try {
            // Any failure while reaching the server leaves the BNL flag false, so the normal
            // toolbar rules apply.
            isCustomerBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        } catch (Exception e) {
            isCustomerBNL = false;
            //ignore - just for this customer
        }

        hasErpProductInt = false;
        try {
            hasErpProductInt = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ERPINTEGRATION");
        } catch (Exception e) {
            hasErpProductInt = false;
        }

        // -1 marks a setting that could not be read; refreshToolbar hides the add button only for
        // the value 1 when the ERP integration module is also present.
        productIntegration = -1;
        try {
            productIntegration = ProxyAppServer.getInstance().getIntegerSettingValue("ERPPRODUCTINTEGRATION");
        } catch (Exception e) {
            productIntegration = -1;
        }
    }
    /**
     * Get button: Leanlift or Kardexshuttle
     * @return buttons
     */
    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        // The resource bundle is loaded here rather than in the constructor, so every later
        // getString call in this class depends on this method having run.
        res = ABSResourceBundle.getBundle("Product_Res");
        ArrayList listToolBar = new ArrayList<>();
        hasLEANLIFT = false;
        try {
            // Each module lookup treats any exception as the module being absent.
            hasLEANLIFT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LEANLIFT");
        } catch (Exception e) {
            hasLEANLIFT = false;
        }

        hasKARDEXSHUTTLE = false;
        try {
            hasKARDEXSHUTTLE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KARDEXSHUTTLE");
        } catch (Exception e) {
            hasKARDEXSHUTTLE = false;
        }

        hasModuleMULTIPLANTSETTING = false;
        try {
            hasModuleMULTIPLANTSETTING = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MULTIPLANTSETTINGS");
        } catch (Exception e) {
            hasModuleMULTIPLANTSETTING = false;
        }

        // Without either module no button is created and null is returned, so btnExportLeanLift
        // stays null.
        if (!hasLEANLIFT && !hasKARDEXSHUTTLE)
            return null;

        btnExportLeanLift = new JABSButton(true);
        // The LeanLift label is used whenever that module is present, even alongside the Kardex
        // shuttle module.
        if (hasLEANLIFT) {
            btnExportLeanLift.setText(res.getString("btnExportLeanLift"));
            btnExportLeanLift.setToolTipText(res.getString("btnExportLeanLift"));
        } else {
            btnExportLeanLift.setText(res.getString("btnExportKardexshuttle"));
            btnExportLeanLift.setToolTipText(res.getString("btnExportKardexshuttle"));
        }

        btnExportLeanLift.setTABTraverseable(false);
        btnExportLeanLift.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Export.gif"));

        AbstractAction exportInvoicesAction = new AbstractAction("exportproducts") {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionExportLeanLift();
            }
        };

        // Ctrl+E also triggers the export; the final true makes the key stroke fire on key
        // release.
        linkActionToButton(exportInvoicesAction, btnExportLeanLift, KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK, true));
        listToolBar.add(btnExportLeanLift);
        return listToolBar;
    }

    /**
     * @see obvatia.swing.JABSTablePanel#initTableColumnModel()
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        // Shows model columns 0, 1, 3, 4, 5 and 6 with the given preferred widths, so model column
        // 2 is not displayed.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,75 ));
        tcm.addColumn(new TableColumn(1,300 ));
        tcm.addColumn(new TableColumn(3,150 ));
        tcm.addColumn(new TableColumn(4,62 ));
        tcm.addColumn(new TableColumn(5,48 ));
        tcm.addColumn(new TableColumn(6,52 ));
        return tcm;
    }

    /** Check if specific customer LST  */
    public boolean isLST() {
        try {
            // Asks the server on every call instead of caching the answer; any failure counts as
            // not LST.
            return CustomerCode.LST.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        }
        catch (Exception e) {
            return false;
           }
    }

    /**
     * @see obvatia.swing.JABSTablePanel#configureTable()
     */
    @Override
    protected void configureTable() {
        // Column 13 always gets an amount renderer; column 46 gets one only on the LST customer
        // database.
        table.setCellRenderer(13, new AmountCellRenderer(4));
        if (isLST())
           table.setCellRenderer(46, new AmountCellRenderer(3));
    }
    /**
     * Action listener for active checkbox
     */
    private class MyActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Both checkboxes share this handler, which reloads the table with the stored criteria
            // and the current checkbox states.
            populate(cbOnlyShowActive.isSelected());
        }
    }
    /**
     * Refresh tool panel
     */
    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();
        // Runs after super.refreshToolbar, so these restrictions are applied last on every
        // refresh. Example: on a BNL database with the ERP module and setting 1, add is disabled
        // and hidden, while delete and duplicate are only disabled.
        if (isCustomerBNL) {
            btnAdd.setEnabled(false);
            btnDelete.setEnabled(false);
            btnDuplicate.setEnabled(false);
        }
        if (hasErpProductInt && productIntegration == 1) {
            btnAdd.setEnabled(false);
            btnAdd.setVisible(false);
        }
    }
    //------------------------------------------------------------------------------
    //------------------Methodes for the leanlift export buttons--------------------
    //------------------------------------------------------------------------------
    /**
     * Button: Export products
     */
    protected void actionExportLeanLift() {
        try {
            // The finally block restores the default cursor whether the export succeeds or throws.
            setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
            // hasKARDEXSHUTTLE is passed to the product manager and also chooses between the
            // Kardex and LeanLift titles of the success dialog.
            ProxyAppServer.getInstance().getProductMgr().exportProductsToLeanLift(hasKARDEXSHUTTLE);
            JOptionPane.showMessageDialog(ProductTable.this, res.getString("msgExportedSuccesfulltToLL"),
                    hasKARDEXSHUTTLE ? res.getString("msgExportKardex") : res.getString("msgExportLL"), JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgNotExportedToLL"));
        } finally {
            setCursor(java.awt.Cursor.getDefaultCursor());
        }
    }

}
