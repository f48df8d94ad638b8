/*
 * Shows the sizes of one product as a child table and opens the dialogs that add sizes and manage
 * suppliers per size. initTableModel reads module flags and settings from ProxyAppServer, and
 * those fields then decide which columns, cell editors and active-only checkbox appear, so it must
 * have run before createAddToolPanel, initTableColumnModel, configureTable and the constructor's
 * listener setup. Rows come from the parent Product's getAllProductSizes on refresh, not from
 * getCollection. The size-definition and supplier dialogs are created lazily, kept in fields and
 * destroyed in actionDestroy.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.forms.POSequenceTable;
import obvatia.models.product.ProductSizeDefinitionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.swing.table.RealCellEditor;
import obvatia.swing.table.StringCellEditor;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.IndexValidator;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProductSizeTable extends POSequenceTable {
    /**
     * Assigned only in getButtonsToolBarSpecial; every other use of it here, the constructor's
     * title included, depends on that call having happened first.
     */
    private transient ABSResourceBundle res;
    private boolean hasStockRoomModuleDef;
    private JABSButton btnSuppliers;
    private JABSCheckBox cbOnlyShowActive;
    /**
     * Created on first use and reused; actionDestroy releases it and sets it back to null, as it
     * does for dataEntryDialogSC.
     */
    private DataEntryFormIC dataEntryDialogSupplier = null;
    protected DataEntryFormIC dataEntryDialogSC = null;

    /**
     * Each flag below is filled by initTableModel; on a failed lookup the first five stay false,
     * while hasAdvancedPurchasing, ssAllowDeactivateSize and hasChargeSpecialSizeModule are not
     * reset and keep whatever value they had.
     */
    private boolean hasAMTSort;
    private boolean hasBDE;
    private boolean isLST;
    private boolean hasCentralStock;
    private boolean ssALLOWALTERNATIVESIZES;
    private boolean hasAdvancedPurchasing;
    private boolean ssAllowDeactivateSize;
    private boolean hasChargeSpecialSizeModule;



    public ProductSizeTable(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, 103);
        setTitle(res.getString("titleAvailable_Sizes1"));
        addListenerToCbOnlyShowActive();
        setAccessLevel(parentDataEntryForm.getAccessLevel());       
        // Deletion is not sent to the database from here, and deleteRecord below has no body.
        setDelFromDatabase(false);
        setDisplayCounterInStatusBar(false);
    }

    private void addListenerToCbOnlyShowActive() {
        // cbOnlyShowActive exists only when createAddToolPanel built it under this same flag, so
        // the check keeps the listener off a null box.
        if (ssAllowDeactivateSize) {
            cbOnlyShowActive.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    ((ProductSizeDefinitionTableModel) tableModel).setShowOnlyActive(cbOnlyShowActive.isSelected());
                }
            });
        }
    }


    /**
     * Add opens the picker of available size definitions instead of the per-size edit dialog from
     * createDataEntryDialog.
     */
    protected void addAction() {
        defineDlgAddRemoveFinishingMethods();
    }


    protected void defineDlgAddRemoveFinishingMethods() {
        Product product = (Product) getParentObject();
        // With the CHARGESPECIALSIZE module a product without a product group cannot get sizes;
        // the user is warned and no dialog opens.
        if (hasChargeSpecialSizeModule && product.getProductGroup() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgProductGroup"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // The dialog is built once and reused; only its parent product is set anew before each
            // open.
            if (dataEntryDialogSC == null)
                dataEntryDialogSC = createDataEntryDialogSC();
            dataEntryDialogSC.setParentObject(product);
            dataEntryDialogSC.actionOpen(2, this);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }


    /**
     * Edit dialog for a single size row, bound to this table's model.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new ModificationSizePerProductDialog(getAccessLevel(), getTableModel());
    }


    protected DataEntryFormIC createDataEntryDialogSC() throws Exception {
        return new AvailableProductSizeDefinitions(getAccessLevel(), this);
    }


    public void deleteRecord(long recordID) throws Exception {
    }


    protected IABSTableModel initTableModel() {
        // Each lookup has its own try so one failing server call does not skip the later ones.
        hasAMTSort = false;
        try {
            hasAMTSort = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "AMTSORT");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        hasBDE = false;
        try {
            hasBDE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BDE");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }


        isLST = false;
        try {
            // LST mode holds when the server's database code equals CustomerCode.LST's code,
            // ignoring case.
            isLST = CustomerCode.LST.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }


        hasCentralStock = false;
        try {
            hasCentralStock = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
        } catch (Exception e) {
            // Failures for CENTRALSTOCK, ALLOWALTERNATIVESIZES and CHARGESPECIALSIZE go to
            // handleWithLogOnly; the other lookups report through handle.
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        ssALLOWALTERNATIVESIZES = false;
        try {
            ssALLOWALTERNATIVESIZES = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWALTERNATIVESIZES");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }


        try {
            hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        try {
            ssAllowDeactivateSize = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWDEACTIVATESIZE");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        try {
            hasChargeSpecialSizeModule= ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE");
        } catch (Exception e) {
           ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        // hasAdvancedPurchasing and hasChargeSpecialSizeModule are not passed to the model; they
        // are read only by defineSuppliers and defineDlgAddRemoveFinishingMethods.
        return new ProductSizeDefinitionTableModel(hasAMTSort, hasBDE, isLST, hasCentralStock, ssALLOWALTERNATIVESIZES, ssAllowDeactivateSize);
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model columns 0 to 6 are always shown, in this order and with these widths.
        tcm.addColumn(new TableColumn(0, 75));//sizeCode
        tcm.addColumn(new TableColumn(1, 150));//code and description

        tcm.addColumn(new TableColumn(2, 80));//npGROUP
        tcm.addColumn(new TableColumn(3, 60));//nPWeight
        tcm.addColumn(new TableColumn(4, 90));//litersYarnPerArt
        tcm.addColumn(new TableColumn(5, 60));//lsWeightCoeff
        tcm.addColumn(new TableColumn(6, 80));//PackType

        // Columns 14 and 15 depend on the modules: AMTSORT and BDE together give nine columns,
        // AMTSORT alone adds 14 at width 60, BDE alone adds 14 at width 110, and neither leaves
        // seven columns.
        if (hasAMTSort && hasBDE) {
            tcm.addColumn(new TableColumn(14, 60));
            tcm.addColumn(new TableColumn(15, 60));
        } else if (hasAMTSort) {
            tcm.addColumn(new TableColumn(14, 60));
        } else if (hasBDE) {
            tcm.addColumn(new TableColumn(14, 110));
        }
        return tcm;
    }


    protected void createAddToolPanel() {
        addToolPanel = new JPanel();
        if (ssAllowDeactivateSize) {
            cbOnlyShowActive = new JABSCheckBox(res.getString("cbOnly_show_active"));
            // The box starts selected, so the first populate lists only active sizes.
            cbOnlyShowActive.setSelected(true);
            addToolPanel.add(cbOnlyShowActive);
        }
    }


    /**
     * Not used to load rows; actionRefreshGrid fills the grid from the parent product.
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return null;
    }


    /**
     * The model also needs the product, so po must be a Product or the cast fails.
     */
    public void setParentObject(PersistentObject po) {
        super.setParentObject(po);
        ((ProductSizeDefinitionTableModel) tableModel).setParentProduct((Product) po);
    }


    public void actionRefreshGrid() {
        // A false from actionsBeforeRefresh aborts the refresh; with no parent the grid is not
        // repopulated, but actionsAfterRefresh still runs.
        if (!actionsBeforeRefresh()) return;
        if (getParentObjectSimple() != null) {
            populate(((Product) getParentObject()).getAllProductSizes());
        }
        actionsAfterRefresh();
    }

    public void populate(ArrayList data) {
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        // The checkbox state is pushed into the model before populate so the new rows are filtered
        // by it.
        if (ssAllowDeactivateSize) {
            ((ProductSizeDefinitionTableModel) tableModel).setShowOnlyActive(cbOnlyShowActive.isSelected());
        }
        poChildTM.populate(data);
    }


    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        Product p = (Product) getParentObject();
        // The print header is a single row holding the product label, the product code and its
        // description in the current language.
        header.add(new ABSPrintGridHeaderRow(res.getString("Product"), p.getCode(), p.getDescription(ABSSettings.getCurrentLanguage())));
        return header;
    }


    protected void configureTable() {
        /*
        0  code
        1  descr

        2  nPGroup
        3  nPWeight
        4  litersYarnPerArticle
        5  lsWeightCoeff
        6  packType
        */
        table.setCellEditor(4, NumberCellEditor.createNumberCellEditor(3, true));
        // Column 5 is edited with RealCellEditor and shown with AmountCellRenderer, both given 4.
        table.setCellEditor(5, RealCellEditor.createRealCellEditor(10, 4, true));
        table.setCellRenderer(5, new AmountCellRenderer(4));

        table.setCellEditor(10, StringCellEditor.createStringCellEditor(12));

        // Editors for 14 and 15 follow AMTSORT and LST: both give a string editor on 14 and a real
        // editor with renderer on 15, AMTSORT alone gives only the string editor on 14, LST alone
        // puts the real editor on 14, and neither adds any.
        if (hasAMTSort && isLST) {
            table.setCellEditor(14, StringCellEditor.createStringCellEditor(6));
            table.setCellEditor(15, RealCellEditor.createRealCellEditor(8, 3, true));
            table.setCellRenderer(15, new AmountCellRenderer(3));
        } else if (hasAMTSort && !isLST) {
            table.setCellEditor(14, StringCellEditor.createStringCellEditor(6));
        } else if (!hasAMTSort && isLST) {
            table.setCellEditor(14, RealCellEditor.createRealCellEditor(8, 3, true));
            table.setCellRenderer(14, new AmountCellRenderer(3));
        }
        // MyIndexValidator decides which row indexes the table accepts, keeping the "*" size out
        // for merchandise types other than 2 and 5.
        table.setIndexValidator(new MyIndexValidator());
    }

    /**
     * Checks the MAG module for the current plant's code; an error is shown in a dialog and
     * counted as not installed, which hides the Suppliers button.
     */
    protected static boolean hasStockRoomModule() {
        try {
            boolean hasStock = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MAG");
            return hasStock;
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, "Cannot determine if stockroom module is installed");
            return false;
        }
    }

    /**
     * The Suppliers button is re-evaluated after every toolbar refresh and, below, after every
     * selection change.
     */
    protected void refreshToolbar() {
        super.refreshToolbar();
        enableSupplierButton();
    }

    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        enableSupplierButton();
    }


    protected void enableSupplierButton() {
        // btnSuppliers is null when the MAG module is missing, so there is nothing to update.
        if (btnSuppliers == null) return;
        if (tableModel.getRowCount() == 0) {
            btnSuppliers.setEnabled(false);
            return;
        }
        int row = table.getSelectedRow();
        int modelRow = table.convertViewRowToModelRow(row);
        // With no selection getSelectedRow gives -1; a model row of -1 disables the button.
        if (modelRow == -1) {
            btnSuppliers.setEnabled(false);
            return;
        }

        Product p = (Product) getParentObject();
        ProductSize productSize = (ProductSize) getTableModel().getObjectAt(modelRow);
        // Enabled unless the size code is "*" or the merchandise type is 5; e.g. code "*" disables
        // it, code "M" on type 3 enables it.
        if (p == null || productSize == null) btnSuppliers.setEnabled(false);
        else btnSuppliers.setEnabled("*".equals(productSize.getCode())
                || p.getTypeOfMerchandise() == 5
                ? false : true);
    }

    protected ArrayList getButtonsToolBarSpecial() {
        res = ABSResourceBundle.getBundle("Product_Res");
        hasStockRoomModuleDef = hasStockRoomModule();
        // Without the MAG module null is returned, so not even the inherited special buttons are
        // added.
        if (!hasStockRoomModuleDef) return null;
        btnSuppliers = new JABSButton(true);
        btnSuppliers.setText(res.getString("btnSuppliers"));
        btnSuppliers.setABSText();
        btnSuppliers.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/supplier.gif"));
        btnSuppliers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                defineSuppliers();
            }
        });
        // The inherited buttons come first and Suppliers is appended last.
        ArrayList tb = super.getButtonsToolBarSpecial();
        tb.add(btnSuppliers);
        return tb;
    }

    protected void defineSuppliers() {
        // This local bundle hides the field res, so the warning texts here come from
        // JABSTablePanel_Res.
        ABSResourceBundle res = ABSResourceBundle.getBundle("JABSTablePanel_Res");
        Product product = (Product) getParentObject();
        int viewRow = table.getSelectedRow();
        int row = table.convertViewRowToModelRow(viewRow);
        // Nothing opens without a selected row; the user gets a warning.
        if (row == -1) {
            JOptionPane.showMessageDialog(getParentPresentationObject(), res.getString("msgThere_is_no_row"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Without ADVANCEDPURCHASING one reused supplier dialog edits the whole product in the
        // parent form's mode; with it a new SupplierPerProductSizesDialog is made each time for
        // the selected size.
        if (!hasAdvancedPurchasing) {
            try {
                if (dataEntryDialogSupplier == null)
                    dataEntryDialogSupplier = createDataEntryDialogSupplier();
                dataEntryDialogSupplier.setParentObject(product);
                dataEntryDialogSupplier.setAccessLevel(getAccessLevel());
                dataEntryDialogSupplier.actionOpen(getParentPresentationObject().getMode(), this);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        } else {
            try {
                // The previous dialog is closed if visible and destroyed before being replaced, so
                // only one supplier dialog is alive at a time.
                if (dataEntryDialogSupplier != null) {
                    if (((java.awt.Window) dataEntryDialogSupplier).isVisible())
                        dataEntryDialogSupplier.actionClose();
                    dataEntryDialogSupplier.actionDestroy();
                }
                dataEntryDialogSupplier = new SupplierPerProductSizesDialog(1, getTableModel());
                ProductSize productSize = (ProductSize) tableModel.getObjectAt(row);
                // The size gets its product set before it becomes the dialog's parent object.
                productSize.setProduct(product);
                dataEntryDialogSupplier.setParentObject(productSize);
                dataEntryDialogSupplier.actionOpen(3, this);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
    }

    /**
     * Supplier dialog used only when ADVANCEDPURCHASING is absent.
     */
    protected DataEntryFormIC createDataEntryDialogSupplier() throws Exception {
        return new ProductSizeSupplierDialog(getAccessLevel(), getTableModel());
    }

    /**
     * Both child dialogs are destroyed and nulled before the table itself, so a later use creates
     * fresh ones.
     */
    public boolean actionDestroy(boolean poolJPO) {
        if (dataEntryDialogSupplier != null) {                    //dialog with suppliers
            dataEntryDialogSupplier.actionDestroy();
            dataEntryDialogSupplier = null;
        }
        if (dataEntryDialogSC != null) {//dialog with size definitions
            dataEntryDialogSC.actionDestroy();
            dataEntryDialogSC = null;
        }
        return super.actionDestroy(poolJPO);
    }

    public void sortingChanged(ChangeEvent ce) {
        super.sortingChanged(ce);
        if (dataEntryDialogSupplier == null) return;
        // After a re-sort the supplier dialog gets the table's new model index iterator, so it
        // follows the table's new row order.
        dataEntryDialogSupplier.updateIterator(table.getModelIndexIterator());
    }

    public boolean actionCloseDataEntryDialog() {
        // Fails when the base dialog refuses to close; otherwise the result is the supplier
        // dialog's close, or true when none exists.
        if (!super.actionCloseDataEntryDialog()) return false;
        if (dataEntryDialogSupplier == null) return true;
        return dataEntryDialogSupplier.actionClose();
    }

    private class MyIndexValidator implements IndexValidator {
        /**
         * index is a model row; the check reads both the parent product and that row's size.
         */
        public boolean validate(int index) {
            Product product = (Product) getParentObject();
            ProductSize productSize = (ProductSize) getTableModel().getObjectAt(index);
            // the "*" size row is only valid for merchandise types 2 and 5
            if (product.getTypeOfMerchandise() == 2
                    || product.getTypeOfMerchandise() == 5) return true;
            return !("*".equals(productSize.getCode()));
        }
    }
}
