/*
 * Lets the user pick several product groups in a JABSAvailableOptions dialog, and keeps them in
 * one list that the field and its inner dialog class share. openDialog places the dialog and calls
 * actionOpen. Saving copies the dialog's selected rows into selectedProductGroups and closes the
 * dialog through the field, whose closeDialog rewrites the text from that list. Callers read the
 * result with getSelectedProductGroups and reset it with clearSelection.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.ProductGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSExternalField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * External field that opens a dialog for choosing several product groups. Its text summarises the
 * current selection.
 */
public class JProductGroupSelectionField extends JABSExternalField {

    /**
     * Field initializers run before the constructor body, so this bundle exists when the
     * constructor creates the dialog, whose constructor reads its three titles from it.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseRequisition_Res");
    /** refilled in place when the dialog saves its selection */
    private ArrayList selectedProductGroups = new ArrayList();

    public JProductGroupSelectionField() {
        super();
        setDialog(new AvailableProductGroups());
    }

    /**
     * Returns the live list, not a copy, so callers see every later save and clearSelection in it.
     */
    public ArrayList getSelectedProductGroups() {
        return selectedProductGroups;
    }

    /**
     * Text and list are cleared together, so the field never shows a selection it no longer holds.
     */
    public void clearSelection() {
        setText(null);
        selectedProductGroups.clear();
    }

    public void openDialog() {
        dialog.setLocationRelativeTo(this);
        actionBeforeSettingVisible();
        ((AvailableProductGroups) dialog).actionOpen(0, null);
    }

    public synchronized void closeDialog() {
        // The text is rebuilt after closing, so it matches whatever saveSelectedItems has just
        // stored in the list.
        super.closeDialog();
        refreshText();
    }

    /** one group shows "code | description", several the "multiple" text, none an empty text */
    public void refreshText() {
        if (selectedProductGroups.size() > 1)
            setText(res.getString("multipleProductGroups"));
        else if (selectedProductGroups.size() == 1) {
            ProductGroup pg = (ProductGroup) selectedProductGroups.get(0);
            setText(pg.getCode() + " | " + pg.getDescription());
        } else
            setText(null);
    }

    public class AvailableProductGroups extends JABSAvailableOptions {

        AvailableProductGroups() {
            super(0, null);
            setTitleForm(res.getString("titleSelectProductGroups"));
            setTitleAvailable(res.getString("titleAvailableProductGroups"));
            setTitleSelected(res.getString("titleSelectedProductGroups"));
        }

        public ArrayList getInitialCollectionAvailable() {
            try {
                SelectionCriteria sc = new SelectionCriteria();
                // The same two fixed conditions are sent on every open, so the available groups do
                // not depend on the current selection or business unit setting.
                sc.addCondition("combo", 1, " ", 9);
                sc.addCondition("buID", 1, -1L, 9);
                Collection c = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, ProductGroup.class);
                // A null result or any failure yields an empty list, so the dialog always receives
                // a list to show.
                return c == null ? new ArrayList() : new ArrayList(c);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
                return new ArrayList();
            }
        }

        public ArrayList getCollectionSelected() {
            // Gives the dialog the field's own list as its selected side.
            return selectedProductGroups;
        }

        protected IABSTableModel initTableModel() {
            return new DefaultAvailableTableModel() {
                // Column 0 shows the code and column 1 the description; any other column shows
                // nothing.
                public Object getValueAt(int row, int col) {
                    ProductGroup pg = (ProductGroup) getObjectAt(row);
                    switch (col) {
                    case 0:
                        return pg.getCode();
                    case 1:
                        return pg.getDescription();
                    }
                    return null;
                }
            };
        }

        /**
         * Adds no header controls.
         */
        public void fillHeaderPanelControls() {
        }

        protected boolean saveSelectedItems() {
            // On failed validation the method returns false and selectedProductGroups keeps its
            // previous contents.
            if (!validateSelectedValues())
                return false;
            setSomethingChanged(false);
            // The chosen rows are gathered into a separate list first and then replace the
            // contents of selectedProductGroups, which keeps the same list object that
            // getSelectedProductGroups and getCollectionSelected hand out.
            ArrayList chosen = new ArrayList();
            for (Iterator it = model1.getDataArray().iterator(); it.hasNext();)
                chosen.add(selectedObject2TableObject((PersistentObject) it.next()));
            selectedProductGroups.clear();
            selectedProductGroups.addAll(chosen);
            // Closing through the outer field, rather than the dialog alone, is what runs
            // refreshText.
            JProductGroupSelectionField.this.closeDialog();
            return true;
        }

        public PersistentObject selectedObject2TableObject(PersistentObject po) {
            // Table rows are the product groups themselves, so no conversion is made.
            return po;
        }
    }
}
