/*
 * Table model that shows contract products in five columns: localized product description, size
 * code, finishing method code, start date and product code. Header texts come from the
 * ContractCustomerAdd_Res bundle.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractProduct;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class CopyContractProductsTableModel extends ABSPOTableModel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        // Must match the cases in getValueAt and getColumnName; a larger count would show null
        // cells and headers.
        return 5;
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int row, int col) {
        // Rows must be ContractProduct instances; anything else throws ClassCastException.
        ContractProduct cp = (ContractProduct) getObjectAt(row);
        switch (col) {
            case 0:
                // Uses the product's description in the current language when one exists,
                // otherwise the product's plain description.
                return cp.getProduct().getDescription(ABSSettings.getCurrentLanguage()) != null ? cp.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : cp.getProduct().getDescription();
            case 1:
                return cp.getSizeDefinition().getCode();
            case 2:
                return cp.getFinishingMethod().getCode();
            case 3:
                return cp.getStartDate();
            case 4:
                return cp.getProduct().getCode();
            default:
                return null;
        }

    }

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int col) {
        // Header order matches the value order in getValueAt.
        switch (col) {
            case 0:
                return res.getString("colProductDesc");
            case 1:
                return res.getString("colSize");
            case 2:
                return res.getString("colFM");
            case 3:
                return res.getString("colStartDate");
            case 4:
                return res.getString("colProduct");
            default:
                return null;
        }
    }
}
