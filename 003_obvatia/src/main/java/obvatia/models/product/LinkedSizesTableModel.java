/*
 * Shows DTOLinkedLaundrySizesToSupplierSize rows in two columns: the supplier size code, and the
 * codes of its linked sizes joined into one comma-separated text.
 */
package obvatia.models.product;

import obvatia.bl.product.ProdSizeAggSupplProdSize;
import obvatia.forms.product.DTOLinkedLaundrySizesToSupplierSize;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the linked sizes grid: the supplier product size and the laundry product sizes
 * linked to it (links flagged for deletion left out).
 */
public class LinkedSizesTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int col) {
        // Any index other than 0 gets the lblSize header, matching getValueAt, which treats every
        // column except 0 as the linked-sizes column.
        return col == 0 ? res.getString("lblSupplierProductSize") : res.getString("lblSize");
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Null rows and objects of other types give an empty cell.
        if (!(getObjectAt(row) instanceof DTOLinkedLaundrySizesToSupplierSize)) {
            return null;
        }
        DTOLinkedLaundrySizesToSupplierSize dto = (DTOLinkedLaundrySizesToSupplierSize) getObjectAt(row);
        if (col == 0) {
            // Null when the row has no supplier product size or that size has no size object.
            return dto.getSuppProductSize() == null || dto.getSuppProductSize().getSize() == null ? null
                    : dto.getSuppProductSize().getSize().getCode();
        }
        StringBuilder sizes = new StringBuilder();
        // getProdSizes must not return null, or this loop throws NullPointerException.
        for (ProdSizeAggSupplProdSize link : dto.getProdSizes()) {
            // Skips links flagged 'D' and links without a size; for example, codes S (unflagged),
            // M (flagged 'D') and L (unflagged) give "S, L".
            if (link.getDbFlag() == 'D' || link.getSize() == null) {
                continue;
            }
            // The separator goes only before the second and later codes, so the text never starts
            // with a comma.
            if (sizes.length() > 0) {
                sizes.append(", ");
            }
            sizes.append(link.getSize().getCode());
        }
        // An empty string when the list is empty or every link was skipped.
        return sizes.toString();
    }
}
