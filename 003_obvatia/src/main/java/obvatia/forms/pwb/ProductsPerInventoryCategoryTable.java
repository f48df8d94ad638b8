/*
 * Lists the products that belong to the inventory category set as this panel's parent object, and
 * lets the user add products through a selection dialog or copy them from another category. A grid
 * refresh asks the parent `InventoryCategory` for all its products and pushes that list into the
 * child table model. A toolbar copy button opens at most one copy form at a time: the `copyForm`
 * field marks it as open, `dialogClosed` clears the field, and `actionDestroy` disposes the form
 * if the panel goes away first. The copy button's enabled state follows the mode of the parent
 * presentation object.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.bl.pwb.InventoryCategoryProduct;
import obvatia.models.pwb.ProductsPerInventoryCategoryTableModel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.IndexValidator;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProductsPerInventoryCategoryTable extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");

    public ProductsPerInventoryCategoryTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 101, true, true);

        setTitle(res.getString("titleProductsPerInventoryCategory"));
        setDisplayCounterInStatusBar(false);
        // With no parent form, the panel keeps the access level it had before.
        if (parentDataEntryForm != null) {
          setAccessLevel(parentDataEntryForm.getAccessLevel());
        }
        setDelFromDatabase(false);
        setParentPresentationObject(parentDataEntryForm);
        // Several separate ranges of rows can be selected at once.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    }

    /**
     * The add dialog gets this table as its owner and the same access level as the panel.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new AvailableProductsPerInventoryCategory(getAccessLevel(), this, false);
    }

    public void deleteRecord(long id) throws Exception {
    }

        protected IABSTableModel initTableModel() {
                return new ProductsPerInventoryCategoryTableModel();
        }

        /**
         * Two columns on model indexes 0 and 1, with preferred widths 75 and 150.
         */
        protected TableColumnModel initTableColumnModel() {
                TableColumnModel tcm = new DefaultTableColumnModel();
                tcm.addColumn(new TableColumn(0, 75));
                tcm.addColumn(new TableColumn(1, 150));

                return tcm;
        }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
       return null;
    }

    public void setParentObject(PersistentObject po) {
      super.setParentObject(po);
    }

    /**
     * A false result from `actionsBeforeRefresh` stops the refresh. With no parent object, the
     * grid keeps its rows, but `actionsAfterRefresh` still runs.
     */
    public void actionRefreshGrid() {
      if (!actionsBeforeRefresh()) {
        return;
      }
      if (getParentObject() != null) {
         populate(((InventoryCategory) getParentObject()).getAllProducts());
      }
      actionsAfterRefresh();
    }


    /**
     * The model built by `initTableModel` must be an `ABSPOChildTableModel`, or this cast throws
     * `ClassCastException`.
     */
    public void populate(ArrayList data) {
        ((ABSPOChildTableModel) tableModel).populate(data);
    }


  /**
   * Builds two print header rows: the customer's number and name, then the category code and
   * description. A parent object, and a customer on it, must be set first; a null here throws
   * `NullPointerException`.
   */
  public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        InventoryCategory ic = (InventoryCategory)getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text"), ""+ic.getCustomer().getNumber(), ic.getCustomer().getName()));
        header.add(new ABSPrintGridHeaderRow(res.getString("lblInventoryCategory_Text"), ic.getCategoryCode(),ic.getDescription()));
        return header;
    }

    protected void configureTable() {
    }

    /**
     * The add and delete buttons may not have been created yet, so each one is null-checked.
     */
    public void setEnabledButton(boolean enabled) {
        if (btnAdd != null) {
            btnAdd.setEnabled(enabled);
        }
        if (btnDelete != null) {
            btnDelete.setEnabled(enabled);
        }
    }

    /**
     * Accepts every index; the row lookup only casts the row object to `InventoryCategoryProduct`.
     */
    private class MyIndexValidator implements IndexValidator {
        public boolean validate(int index) {
            InventoryCategoryProduct icp = (InventoryCategoryProduct) getTableModel().getObjectAt(index);
            return true;
        }
    }

    private JABSButton btnCopy;
    /**
     * Reloads the bundle and returns a one-button list; clicking the copy button calls
     * `actionCopyProducts`.
     */
    protected ArrayList getButtonsToolBarSpecial() {
        res = ABSResourceBundle.getBundle("ClientCategories_Res");
        ArrayList listToolBar = new ArrayList();
        btnCopy = new JABSButton(true);
        btnCopy.setText(res.getString("btnCopy"));
        btnCopy.setToolTipText(res.getString("btnCopy"));
        btnCopy.setTABTraverseable(false);
        btnCopy.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/AddWizard.gif"));
        btnCopy.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                actionCopyProducts();
            }
        });
        listToolBar.add(btnCopy);
        return listToolBar;
    }

    private CopyProductsFromInventoryCategoryForm copyForm;
    /**
     * A non-null `copyForm` means a copy form is already open, so further clicks do nothing until
     * `dialogClosed` clears the field. Without a parent category, no form opens. `dialogOpened`
     * runs before the form is shown.
     */
    private void actionCopyProducts() {
        if (copyForm != null){
            return;
        }
        if (getParentObject() != null){
            copyForm = new CopyProductsFromInventoryCategoryForm(getParentFrame(), (InventoryCategory)getParentObject(), this);
            dialogOpened();
            copyForm.setVisible(true);
        }
    }

    protected void refreshToolbar(){
        super.refreshToolbar();
        if (btnCopy == null){
            return;
        }
        // Enabled only when a parent presentation object exists and its mode is not 1.
        // `super.refreshToolbar` may run before the button exists, hence the null guard above.
        btnCopy.setEnabled(getParentPresentationObject() != null && getParentPresentationObject().getMode() != 1);
    }

    public void dialogClosed() {
        super.dialogClosed();
        // Clearing the field lets the next copy click open a new form.
        copyForm = null;
    }

    /**
     * Disposes a copy form that is still open, so it does not outlive the panel.
     */
    public boolean actionDestroy(boolean poolJPO){
        if (copyForm != null){
            copyForm.dispose();
        }
        return super.actionDestroy(poolJPO);
    }
}
