/*
 * Shows a catalogue's products in two text columns, the product code and its description in the
 * current language, with headers from Catalogue_Res.
 */
package obvatia.models.product;

import obvatia.bl.product.Product;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the products of a catalogue: code and description.
 */
public class ProductsFromCatalogueTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Catalogue_Res");

    @Override
    public int getColumnCount() {
        // The count must match the cases handled in getColumnName and getValueAt.
        return 2;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("colProductCode");
        case 1:
            return res.getString("colProductDescription");
        default:
            return "";
        }
    }

    @Override
    public Class getColumnClass(int col) {
        // Both columns, and any other index, report String.
        switch (col) {
        case 0:
            return String.class;
        case 1:
            return String.class;
        default:
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Null rows and rows that are not products give null in every column.
        if (!(getObjectAt(row) instanceof Product)) {
            return null;
        }
        Product o = (Product) getObjectAt(row);
        switch (col) {
        case 0:
            return o.getCode();
        case 1:
            // A product without a description in the current language shows null; otherwise the
            // text of that description is returned.
            return o.getDescription(ABSSettings.getCurrentLanguage()) == null ? null : o.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        default:
            return null;
        }
    }
}
