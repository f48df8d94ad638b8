/*
 * Swing panel for choosing a product, one of its sizes, a finishing method and a quantity for a
 * given customer and date. A three-option radio group picks the product source: a billing query
 * for the customer and date (value 0), a billing query on the customer's wash price table (value
 * 1), or a free product search field (value 2). Changing the option reloads the product table
 * through checkBtnGroup. Selecting a product row runs productTableChanged, which fills the size
 * table through populateSizeTable and refreshes the finishing-method combo box. Customer and date
 * are shared state, set in the constructor and replaced by setCustomerAndDate, and the product
 * lists for options 0 and 1 are cached per customer and date.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSCodeMLDescriptionTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JSelectProductSizeFinishingMethodPanel extends ABSGridBagPanel {

    ABSResourceBundle res;

    /**
     * The module flag must be computed before jbInit, because jbInit reads it to decide which
     * filters the search field gets. If the server query throws, the flag stays false and the
     * panel is still built. The product table is not loaded here; that first happens when
     * setCustomerAndDate runs or the radio option changes.
     */
    public JSelectProductSizeFinishingMethodPanel(Customer customer, Date date) {
        this.customer = customer;
        this.date = date;
        try {
            // True only when the current plant has the "INTERNALCALC" module and the database
            // setting for overall unique garment IDs is on.
            hasInternalCalcAndOverallUniqueID =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC") && ProxyAppServer.getInstance().getAppServerMgr().isDatabaseSettingsOverAllUniqueGarmentID();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public JComponent getFocusedComponent() {
        return srfProduct;
    }

    public Product getSelectedProduct() {
        return (Product) productTable.getSelectedObject();
    }

    /**
     * Passing true hides the third radio button and the search field, which leaves only the two
     * customer-based sources visible.
     */
    public void setSelectionBasedOnProductTableNotEnabled(boolean selectionBasedOnProductTableNotVisible) {
        btnGroupSelectProduct.getRBButton(2).setVisible(!selectionBasedOnProductTableNotVisible);
        srfProduct.setVisible(!selectionBasedOnProductTableNotVisible);
    }

    /**
     * Returns null when the table is empty, has no selected row, or the model row holds null. The
     * view row is converted to a model row so the right object is read even if view order differs
     * from model order.
     */
    public SizeDefinition getSelectedSizeDefinition() {
        int rows = sizeTable.getTableModel().getRowCount();
        if (rows <= 0) {
            return null;
        }
        int selected = sizeTable.getTable().getSelectedRow();
        if (selected < 0) {
            return null;
        }
        Object obj = sizeTable.getTableModel().getObjectAt(sizeTable.getTable().convertViewRowToModelRow(selected));
        if (obj == null) {
            return null;
        }
        return (SizeDefinition) obj;
    }

    public FinishingMethod getSelectedFinishingMethod() {
        if (cmbFinishingMethod.getSelectedItem() == null) {
            return null;
        }
        return (FinishingMethod) cmbFinishingMethod.getSelectedItem();
    }

    public int getSelectedQuantity() {
        return sfQuantity.getIntValue();
    }

    /**
     * True for option 0; callers use it to tell the first product source from the other two.
     */
    public boolean isSelectedProductFromPLPC() {
        return (btnGroupSelectProduct.getSelectedValue() == 0);
    }

    JLabel lblSelectProductBy;
    public ABSRBBtnGroup btnGroupSelectProduct;
    public JABSProductSearchField srfProduct;
    JABSFaddingLabel lblSelectProduct;
    public SimpleCodeDescriptionTable productTable;
    JABSFaddingLabel lblSelectSize;
    public SimpleCodeDescriptionTable sizeTable;
    JLabel lblFinishingMethod;
    public FinishingMethodComboBox cmbFinishingMethod;
    JLabel lblQuantity;
    public JABSSpinField sfQuantity;

    /**
     * The bundle is loaded here only if not already set, and it must be ready before any label
     * text is read.
     */
    private void jbInit() throws Exception {
        if (res == null) {
            res = ABSResourceBundle.getBundle("SoilCountEntryPerConsPoint_Res");
        }

        lblSelectProductBy = new JLabel(res.getString("lblSelectProductBy_Text"));
        btnGroupSelectProduct = new SelectProductFromRBBtnGroup().createABSRBBtnGroup();
        // The initial value is set before the listener is attached, so building the panel does not
        // trigger a product load.
        btnGroupSelectProduct.setSelectedValue(0);
        btnGroupSelectProduct.addPropertyChangeListener(new MyRBChangeListener());

        srfProduct = new JABSProductSearchField();
        srfProduct.setFilterForBusinessUnit(true);
        srfProduct.setFilterForActive(true);
        srfProduct.setAllowedTypesOfMerchandize(1, 2);
        srfProduct.setType('B');
        // The internal-processing and customer filters are applied only when the module flag is
        // on; a null customer skips the customer filter.
        if (hasInternalCalcAndOverallUniqueID) {
            srfProduct.setFilterInternalProcessingCurrentBU(true);
            if (customer != null) {
                srfProduct.setFilterForCustomer(customer.getID());
            }
        }
        srfProduct.setPreferredSize(MEDIUM_2_FIELD);
        // Picking a product in the search field routes through productSelected, which turns that
        // single result into the product table's only row.
        srfProduct.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                productSelected();
            }
        });
        lblSelectProduct = new JABSFaddingLabel();
        lblSelectProduct.setText(res.getString("lblSelectProduct"));

        // Overriding refreshOtherComponents makes every selection change in the product table
        // reload sizes and finishing methods.
        productTable = new SimpleCodeDescriptionTable() {

            protected void refreshOtherComponents() {
                productTableChanged();
            }
        };
        productTable.setPreferredSize(new Dimension(100, 250));


        lblSelectSize = new JABSFaddingLabel();
        lblSelectSize.setText(res.getString("lblSelectSize"));
        sizeTable = new SimpleCodeDescriptionTable() {

            protected void refreshOtherComponents() {
                sizeTableChanged();
            }
        };
        sizeTable.setPreferredSize(new Dimension(100, 150));


        lblFinishingMethod = new JLabel();
        lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));

        cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFinishingMethod.setNotNull(true);
        cmbFinishingMethod.setPreferredSize(MEDIUM_FIELD);
        lblFinishingMethod.setLabelFor(cmbFinishingMethod);

        lblQuantity = new JLabel();
        lblQuantity.setText(res.getString("lblQuantity_Text"));

        sfQuantity = new JABSSpinField();
        // Quantity is limited to 0..99999 and may not be empty.
        sfQuantity.setMinMaxValues(0, 99999);
        sfQuantity.setNotNull(true);
        sfQuantity.setLabel(res.getString("lblQuantity_Text"));

        int idx = 1;
        addComponent(lblSelectProductBy, idx, 1, 1, 1);
        addComponent(btnGroupSelectProduct.getRBButton(0), idx, 2, 1, 1);
        idx++;
        addComponent(btnGroupSelectProduct.getRBButton(1), idx, 2, 1, 1);
        idx++;
        addComponent(btnGroupSelectProduct.getRBButton(2), idx, 2, 1, 1);
        addFilledComponent(srfProduct, idx, 3, 4, 1, 2);
        idx++;
        addFilledComponent(lblSelectProduct, idx, 1, 3, 1, 2);
        addFilledComponent(lblSelectSize, idx, 4, 3, 1, 2);
        idx++;
        int sizeTableHeight = 7;
        // The product table gets sizeTableHeight + 2 where the size table gets sizeTableHeight,
        // and idx then advances by sizeTableHeight only. The finishing-method and quantity rows in
        // columns 4 and 5 therefore sit beside the bottom of the product table.
        addFilledComponent(productTable, idx, 1, 3, sizeTableHeight + 2, 1);
        addFilledComponent(sizeTable, idx, 4, 3, sizeTableHeight, 1);
        idx += sizeTableHeight;
        addComponent(lblFinishingMethod, idx, 4, 1, 1);
        addFilledComponent(cmbFinishingMethod, idx, 5, 2, 1, 2);
        idx++;
        addComponent(lblQuantity, idx, 4, 1, 1);
        addComponent(sfQuantity, idx, 5, 1, 1);
        idx++;

    }

    /**
     * Selecting row 0 may already fire productTableChanged through the selection listener. The
     * explicit call at the end still matters when the search is empty, because it clears the size
     * table and the combo box.
     */
    private void productSelected() {
        productTable.clearTable();
        if (srfProduct.getSelectedProduct() != null) {
            ArrayList products = new ArrayList();
            products.add(srfProduct.getSelectedProduct());
            productTable.populate(products);
            productTable.requestFocus();
            productTable.setSelectedModelIndex(0);
        }
        productTableChanged();
    }

    /**
     * Sizes and finishing methods load only when a product, a customer and a date are all present;
     * otherwise both are emptied. Option 0 refreshes finishing methods with customer, product and
     * date, while options 1 and 2 use the product ID alone.
     */
    private void productTableChanged() {
        Product p = (Product) productTable.getSelectedObject();
        if (p != null && customer != null && date != null) {
            populateSizeTable(customer.getID(), date, p.getID());
            if (btnGroupSelectProduct.getSelectedValue() == 0) {
                cmbFinishingMethod.refresh(customer.getID(), p.getID(), true, date);
            } else {
                cmbFinishingMethod.refresh(p.getID());
            }
        } else {
            sizeTable.clearTable();
            cmbFinishingMethod.removeAllItems();
            cmbFinishingMethod.clearField();
        }
    }

    private void sizeTableChanged() {
    }

    public boolean isEverythingSelected() {
        return true;
    }

    /**
     * The option is reset to 0 and checkBtnGroup is called directly, because the listener fires
     * only when the value actually changes. If the option was not 0, the listener also runs
     * checkBtnGroup, and the second call is served from the cache. A null customer leaves the
     * earlier customer filter on the search field.
     */
    public void setCustomerAndDate(Customer newCust, Date newDate) {
        customer = newCust;
        date = newDate;
        btnGroupSelectProduct.setSelectedValue(0);
        checkBtnGroup();
        if (hasInternalCalcAndOverallUniqueID) {
            if (customer != null) {
                srfProduct.setFilterForCustomer(customer.getID());
            }
        }

    }
    // Cached product lists per selection mode (0: PLPC, 1: price table), keyed by customer and date
    private long[] prevCustID = new long[2];
    /**
     * A null date entry forces a fetch even when the customer ID matches the initial 0 in
     * prevCustID.
     */
    private Date[] prevDate = new Date[2];
    private ArrayList prevProducts1 = null;
    private ArrayList prevProducts2 = null;

    /**
     * With no customer or no date, products stays null and the table is populated with null.
     * Option 2 also leaves products null and enables the search field, so the table starts empty
     * until a search is made. For example, customer 42 on date D with option 0 fetches and caches
     * the list. Switching to option 1 fetches the second list, and returning to option 0 reuses
     * prevProducts1 without a server call.
     */
    private void checkBtnGroup() {
        ArrayList products = null;
        try {
            if (customer != null && date != null) {
                switch (btnGroupSelectProduct.getSelectedValue()) {
                    case 0: {
                        srfProduct.clearField();
                        srfProduct.setEnabled(false);
                        // Dates are compared with equals, so the same day held in a different Date
                        // object still hits the cache.
                        if (prevCustID[0] != customer.getID() || prevDate[0] == null || !prevDate[0].equals(date)) {

                            products =
                                    ProxyAppServer.getInstance().getBillingMgr().getProductsForSoilCount(customer.getID(), ABSUtil.fromDateToLong(date));
                            prevCustID[0] = customer.getID();
                            prevDate[0] = date;
                            prevProducts1 = products;
                        } else {
                            products = prevProducts1;
                        }
                        break;
                    }

                    case 1: {
                        srfProduct.clearField();
                        srfProduct.setEnabled(false);
                        if (prevCustID[1] != customer.getID() || prevDate[1] == null || !prevDate[1].equals(date)) {
                            products = ProxyAppServer.getInstance().getBillingMgr().getProductsForSoilCountFromWashPriceTable(customer.getID(), ABSUtil.fromDateToLong(date));
                            prevCustID[1] = customer.getID();
                            prevDate[1] = date;
                            prevProducts2 = products;
                        } else {
                            products = prevProducts2;
                        }
                        break;
                    }

                    case 2: {
                        srfProduct.clearField();
                        srfProduct.setEnabled(true);
                        break;
                    }

                }
            }
        } catch (Exception ex) {
            // After a failed fetch products is still null here and the cache entries for that
            // option are not updated, so the next call retries the fetch.
            ExceptionHandler.handle(ex);
        }
        // The table is repopulated and productTableChanged is called on every path, so sizes and
        // finishing methods always follow the new and possibly empty product list.
        productTable.populate(products);
        productTableChanged();
    }

    /**
     * Options 0 and 1 query sizes for the customer, date and product, while option 2 asks for the
     * product's size definitions and ignores customer and date. If the query throws, sizes stays
     * null and the table is populated with null.
     */
    private void populateSizeTable(long customerID, Date date, long selectedProductID) {
        ArrayList sizes = null;
        try {
            switch (btnGroupSelectProduct.getSelectedValue()) {
                case 0: {
                    sizes =
                            ProxyAppServer.getInstance().getBillingMgr().getSizesForSoilCount(customerID, ABSUtil.fromDateToLong(date), selectedProductID);
                    break;
                }

                case 1: {
                    sizes =
                            ProxyAppServer.getInstance().getBillingMgr().getSizesForSoilCountFromWashPriceTable(customerID, ABSUtil.fromDateToLong(date), selectedProductID);
                    break;
                }

                case 2: {
                    sizes =
                            ProxyAppServer.getInstance().getProductMgr().getAllSizeDefinitionsForProductWithoutStar(selectedProductID);
                    break;
                }

            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        sizeTable.populate(sizes);
        // A single size is selected automatically so the user need not click it.
        if (sizeTable.getTableModel().getRowCount() == 1) {
            sizeTable.setSelectedModelIndex(0);
        }
        sizeTableChanged();
    }

    private Customer customer;
    private Date date;
    private boolean selectionBasedOnProductTableEnabled;
    private boolean hasInternalCalcAndOverallUniqueID = false;

    /**
     * Each option value equals its index (0, 1, 2), and these are the values the switch statements
     * in checkBtnGroup and populateSizeTable test.
     */
    private class SelectProductFromRBBtnGroup extends ABSRBBtnGroupModel {

        SelectProductFromRBBtnGroup() {
            if (res == null) {
                res = ABSResourceBundle.getBundle("SoilCountEntryPerConsPoint_Res");
            }
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionText[0] = res.getString("rbSelectProductFromPlpc");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbSelectProductFromCustomerPriceTable");
            optionValues[2] = 2;
            optionText[2] = res.getString("rbSelectProductFromProductTable");
        }
    }

    /**
     * Events from sources other than the button group are ignored, and checkBtnGroup runs only
     * when the value differs from the last one seen. Starting at -1 ensures the first event always
     * runs it, even for value 0.
     */
    private class MyRBChangeListener implements PropertyChangeListener {

        private int prevSelectedValue = -1;

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == btnGroupSelectProduct) {
                if (btnGroupSelectProduct.getSelectedValue() != prevSelectedValue) {
                    checkBtnGroup();
                    prevSelectedValue = btnGroupSelectProduct.getSelectedValue();
                }
            }
        }
    }


    /**
     * Two-column code and description table with sorting and the counter label turned off. It
     * listens to its own selection model so that each selection event calls
     * refreshOtherComponents, which the product and size instances override with their own hooks.
     */
    private class SimpleCodeDescriptionTable extends JABSTablePanel implements ListSelectionListener {

        public SimpleCodeDescriptionTable() {
            super(false, 0, false, false, false, false);
            super.table.setSortingAllowed(false);
            super.table.getSelectionModel().addListSelectionListener(this);
            super.lblCounter = null;
        }


        protected IABSTableModel initTableModel() {
            return new ABSCodeMLDescriptionTableModel();
        }

        /**
         * valueChanged
         *
         * @param e ListSelectionEvent
         */
        public void valueChanged(ListSelectionEvent e) {
            // No check of getValueIsAdjusting is made, so a single mouse selection can call the
            // hook more than once.
            refreshOtherComponents();
        }

        protected void refreshOtherComponents() {
            System.out.println("refreshOtherComponents");
        }

        protected TableColumnModel initTableColumnModel() {
            TableColumnModel tcm = new DefaultTableColumnModel();
            // Model columns 0 and 1 get widths 70 and 150.
            tcm.addColumn(new TableColumn(0, 70));
            tcm.addColumn(new TableColumn(1, 150));
            return tcm;
        }

        public void clearTable() {
            super.clearTable();
        }

        /**
         * Data is replaced wholesale by the given list; the panel fills the table only through
         * this method and never through getCollection.
         */
        public void populate(ArrayList data) {
            tableModel.setDataArray(data);
        }

        public Collection getCollection(SelectionCriteria conditions) throws Exception {
            return null;
        }

        protected DataEntryFormIC createDataEntryDialog() throws Exception {
            return null;
        }

        public void deleteRecord(long id) throws Exception {

        }
    }
}
