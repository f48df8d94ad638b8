/*
 * Edits, in a grid, the volume discount prices of the supplier product shown on the parent screen.
 * populate reads the parent's current SupplierProduct and hands its price list to the child table
 * model; addAction appends a row dated today and flagged 'I'; each cell edit goes through
 * VolumeDiscountModel.setValueAt, which writes into the price object and flags it 'U' unless it is
 * still new. The table does not delete from the database, so the flags carry every change, and
 * validateRows lets the caller refuse rows without a positive quantity and price.
 */
package obvatia.forms.product;

import obvatia.bl.IPOChild;
import obvatia.bl.product.SupplierProdVolumeDiscountPrice;
import obvatia.bl.product.SupplierProduct;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Volume discount prices of a supplier product, edited in the grid: from an order quantity on, a
 * price applies from its start date. The rows are saved with the supplier product.
 */
public class SupplierProductVolumeDiscountTable extends JABSTablePanel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductsPerSupplier_Res");

    public SupplierProductVolumeDiscountTable(JABSPresentationObject parentDataEntryForm) {
        super(false, CONFIG_ADD | CONFIG_DELETE);
        res = ABSResourceBundle.getBundle("ProductsPerSupplier_Res");
        setTitle(res.getString("titleVolumeDiscount"));
        // The access level is copied from the parent, so editing follows the parent screen's
        // rights.
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        // Deleted rows are not removed from the database by this table.
        setDelFromDatabase(false);
        setDisplayCounterInStatusBar(false);
    }

    /** Shows the volume discount prices of the supplier product on the parent screen. */
    public void populate() {
        // With no current supplier product the model's populate gets null.
        SupplierProduct sp = (SupplierProduct) getParentPresentationObject().getCurrentObject();
        ((ABSPOChildTableModel) tableModel).populate(sp == null ? null : sp.getAllVolumeDiscountPrices());
    }

    /** A new row starts today; its quantity and price are typed in the grid. */
    protected void addAction() {
        SupplierProdVolumeDiscountPrice price = new SupplierProdVolumeDiscountPrice();
        // A java.sql.Date of the current moment; the user can change it in column 2.
        price.setStartDate(new java.sql.Date(System.currentTimeMillis()));
        // 'I' marks a new row; setValueAt keeps that flag, so editing a new row does not turn it
        // into 'U'.
        price.setDbFlag('I');
        try {
            // If the model refuses the row, the error is reported and no row is added.
            tableModel.addObject(price);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /**
     * Every row needs a quantity and a price above 0.
     *
     * @return false, after a message, when a row lacks one
     */
    public boolean validateRows() {
        // Stops at the first row whose quantity or price is 0 or less: quantity 10 with price 0
        // shows the message and returns false. An empty grid returns true.
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            SupplierProdVolumeDiscountPrice price = (SupplierProdVolumeDiscountPrice) ((ABSPOChildTableModel) tableModel).getObjectAt(row);
            if (price.getQuantity() <= 0 || price.getPrice() <= 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgPriceNull"), res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    protected IABSTableModel initTableModel() {
        return new VolumeDiscountModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 80));
        tcm.addColumn(new TableColumn(2, 100));
        return tcm;
    }

    /** rows: quantity, price, start date; all three editable */
    private static class VolumeDiscountModel extends ABSPOChildTableModel {
        /**
         * The class is static and cannot reach the outer res, so it loads its own bundle.
         */
        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductsPerSupplier_Res");

        public int getColumnCount() {
            return 3;
        }

        public String getColumnName(int col) {
            switch (col) {
            case 0:
                return res.getString("lblMinQtyOrd");
            case 1:
                return res.getString("lblPurchasePrice");
            default:
                return res.getString("colStartDate");
            }
        }

        public Class getColumnClass(int col) {
            // Column 2 is declared as Date and the other two as Double, so the grid edits and
            // renders each by that type.
            return col == 2 ? Date.class : Double.class;
        }

        public boolean isCellEditable(int row, int col) {
            return true;
        }

        protected Object getValueAtColumn(IPOChild poChild, int col) {
            SupplierProdVolumeDiscountPrice price = (SupplierProdVolumeDiscountPrice) poChild;
            switch (col) {
            case 0:
                return price.getQuantity();
            case 1:
                return price.getPrice();
            default:
                return price.getStartDate();
            }
        }

        public void setValueAt(Object value, int row, int col) {
            SupplierProdVolumeDiscountPrice price = (SupplierProdVolumeDiscountPrice) getObjectAt(row);
            // A null row object or a null value leaves the row as it was, with no flag change.
            if (price == null || value == null) {
                return;
            }
            switch (col) {
            case 0:
                // Any Number is accepted and stored as a double.
                price.setQuantity(((Number) value).doubleValue());
                break;
            case 1:
                price.setPrice(((Number) value).doubleValue());
                break;
            default:
                // The edited java.util.Date is converted to a java.sql.Date with the same
                // milliseconds.
                price.setStartDate(new java.sql.Date(((Date) value).getTime()));
            }
            // New rows stay 'I'; any other flag becomes 'U' after an edit, even when the value
            // typed is the same.
            if (price.getDbFlag() != 'I') {
                price.setDbFlag('U');
            }
            // Only the edited row is redrawn.
            fireTableRowsUpdated(row, row);
        }
    }
}
