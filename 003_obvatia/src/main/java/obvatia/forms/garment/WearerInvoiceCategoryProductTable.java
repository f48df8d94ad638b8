/*
 * Lists the products attached to one wearer invoice category, and lets the user pick them from the
 * customer's products in an available/selected dialog. Rows arrive through populate(ArrayList)
 * rather than getCollection. Both deleting a row and deselecting a product first ask the parent
 * JWearerInvoiceCategory form through validateProductDelete, using the product id. The picking
 * dialog turns each chosen Product into a new WearerInvoiceCategoryProduct linked to the parent
 * category.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.bl.garment.WearerInvoiceCategoryProduct;
import obvatia.bl.product.Product;
import obvatia.models.garment.WearerInvoiceCategoryProductTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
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

public class WearerInvoiceCategoryProductTable extends JABSTablePanel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("WearerInvoiceCategory_Res");

    public WearerInvoiceCategoryProductTable(java.awt.Frame f) {

        super(true, 101);
        setTitle(res.getString("WearerInvoiceCategoryProducts"));
        setDelFromDatabase(Boolean.FALSE);
        populate();
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return null;
    }

    /**
     * This replaces the rows with the given list and selects the first one. An empty list leaves
     * nothing selected, since setRowSelectionInterval(0, 0) on an empty JTable throws
     * IllegalArgumentException.
     */
    public void populate(ArrayList data) {

        getTableModel().setDataArray(data);
        if (tableModel.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }
    }

    @Override
    protected boolean actionsBeforeDelete(Object obj) throws Exception {

        // The parent form may veto the delete for this product id. The superclass check runs, and
        // decides the result, only when the parent form allows it.
        WearerInvoiceCategoryProduct wicp = (WearerInvoiceCategoryProduct) obj;
        // The parent presentation object must be a JWearerInvoiceCategory, or this cast throws.
        if (!((JWearerInvoiceCategory) getParentPresentationObject()).validateProductDelete(wicp.getProduct().getID())) {
            return false;
        } else {
            return super.actionsBeforeDelete(obj);
        }
    }

    @Override
    public void deleteRecord(long oid) throws Exception {
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog receives this panel as its parent table, which it reads for the selected
        // products and adds the chosen rows to.
        WearerInvoiceCategoryProductDialog dialog = new WearerInvoiceCategoryProductDialog(getAccessLevel(), this);
        // The parent presentation object is passed on so the dialog's deselect check can reach the
        // same form.
        dialog.setParentPresentationObject(getParentPresentationObject());
        return dialog;
    }

    /**
     * Returns an instance of the tablemodel to be set in this tablepanel at the beggining.
     * @return an instance of the table model to be set in this tablepanel at the beggining.
     * @see IABSTableModel
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new WearerInvoiceCategoryProductTableModel();
    }

    /**
     * Returns the table column model with the descriptors of the columns to be formated and used in the table.
     * @return the table column model with the descriptors of the columns to be formated and used in the table.
     */
    protected TableColumnModel initTableColumnModel() {

        TableColumnModel tcm = new DefaultTableColumnModel();

        // Column 0 is 90 wide and column 1 is 292.
        tcm.addColumn(new TableColumn(0, 90));
        tcm.addColumn(new TableColumn(1, 292));

        return tcm;

    }

    private class WearerInvoiceCategoryProductDialog extends JABSAvailableOptions {

        private JLabel lblCustomer;
        private JABSRedisplayField txtCustomer;
        private JLabel lblWearerInvoiceCategory;
        private JABSRedisplayField txtWearerInvoiceCategory;

        public WearerInvoiceCategoryProductDialog(int level, JABSTablePanel jtp) throws Exception {
            super(level, jtp);

            setTitleForm(res.getString("WearerInvoiceCategoryProduct"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return null;
        }

        /**
         * This builds the selected side from the products of the rows already in the table. For
         * example, two category-product rows give a list of their two Products.
         */
        public ArrayList getCollectionSelected() {
            ArrayList selectedArray = new ArrayList();
            parentTablePanel.getTableModel().getDataArray();
            Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
            while (it.hasNext()) {
                WearerInvoiceCategoryProduct wicProduct = (WearerInvoiceCategoryProduct) it.next();
                selectedArray.add(wicProduct.getProduct());
            }
            return selectedArray;
        }

        public ArrayList getInitialCollectionAvailable() {
            try {
                ArrayList typeOfMerchandise = new ArrayList();
                // The product query is limited to the merchandise types in this list, which holds
                // the single value 2.
                typeOfMerchandise.add(Integer.valueOf(2));
                // Products are fetched for the current business unit and for the customer of the
                // parent category, which must be a WearerInvoiceCategory.
                return ProxyAppServer.getInstance().getProductMgr().getAllProductsPerCustomer(ABSSettings.getCurrentBusinessUnit().getID(),
                        ((WearerInvoiceCategory) getParentObject()).getCustomer().getID(),
                        false, false, typeOfMerchandise);
            } catch (Exception ex) {
                // On failure the error is reported, and an empty list is returned so the dialog
                // opens with nothing available.
                ExceptionHandler.handle(ex);
                return new ArrayList();
            }

        }

        /**
         * Each product picked becomes a new row object tied to the parent category; no database id
         * is set here.
         */
        public PersistentObject selectedObject2TableObject(PersistentObject po) {
            WearerInvoiceCategoryProduct wicProduct = new WearerInvoiceCategoryProduct();
            wicProduct.setWearerInvoiceCategory((WearerInvoiceCategory) getParentObject());
            wicProduct.setProduct((Product) po);
            return wicProduct;
        }

        /**
         * @postcondition: fields of the HeaderPanel are filled with the values from the selected object
         */
        public void fillHeaderPanelControls() {

            // The parent object must be a WearerInvoiceCategory with a customer, or the lines
            // below fail.
            WearerInvoiceCategory parentObject = (WearerInvoiceCategory) getParentObject();

            // The customer number is shown as text, with the customer name beside it.
            txtCustomer.setText(String.valueOf(parentObject.getCustomer().getNumber()), parentObject.getCustomer().getName());
            txtWearerInvoiceCategory.setText(parentObject.getCode(), parentObject.getDescription());

        }

        /**
         * adds the components to the form
         */
        protected void createHeaderPanel() {
            // The header is created as an ABSGridBagPanel, so the casts below match it.
            headerPanel = new ABSGridBagPanel();

            lblCustomer = new JLabel();
            lblCustomer.setText(res.getString("lblCustomer"));
            txtCustomer = new JABSRedisplayField();
            txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblCustomer.setLabelFor(txtCustomer);

            lblWearerInvoiceCategory = new JLabel();
            lblWearerInvoiceCategory.setText(res.getString("lblWearerInvoiceCategory"));
            txtWearerInvoiceCategory = new JABSRedisplayField();
            txtWearerInvoiceCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblWearerInvoiceCategory.setLabelFor(txtWearerInvoiceCategory);

            ((ABSGridBagPanel) headerPanel).addComponent(lblCustomer, 1, 1);
            ((ABSGridBagPanel) headerPanel).addComponent(txtCustomer, 1, 2);

            ((ABSGridBagPanel) headerPanel).addComponent(lblWearerInvoiceCategory, 2, 1);
            ((ABSGridBagPanel) headerPanel).addComponent(txtWearerInvoiceCategory, 2, 2);

            // The two fields are filled from the parent category as soon as they exist.
            fillHeaderPanelControls();

        }

        /**
         * actions at the moment when a product is going to be deselected
         * @param po is the product to be deselected
         * @return false if the action must be stopped
         */
        protected boolean actionsBeforeDeselect(PersistentObject po) {
            // This applies the same rule as deleting a row. Returning false keeps the product on
            // the selected side.
            Product product = (Product) po;
            if (!((JWearerInvoiceCategory) getParentPresentationObject()).validateProductDelete(product.getID())) {
                return false;
            }
            return true;
        }
    }
}
