/*
 * An old-to-new conversion is laid out as 18 cells in fixed blocks. Columns 0 to 5 hold the old
 * product, size and finishing method, each as code then description; 6 to 11 hold the same three
 * for the new side. Columns 12 to 15 hold the product groups reached through each product, and 16
 * to 17 the user name and timestamp. getValueAt reads every cell straight from the row object and
 * guards each step of a chain with null checks.
 */
package obvatia.models.product;

import obvatia.bl.product.OldItemToNewItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of OldItemToNewItem rows: code and description of the old and new product, size and finishing method, the product groups of both products, system user, timestamp.
 */
public class OldItemToNewItemTableModel extends ABSPOTableModel {

    /**
     * Transient, so serialization skips it; it is looked up from ConvertProduct_Res when the model
     * is built.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ConvertProduct_Res");

    @Override
    public int getColumnCount() {
        // This count must be one more than the highest case in getColumnName, getColumnClass and
        // getValueAt. Adding a column means extending all three switches.
        return 18;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("colOldProductCode");
        case 1:
            return res.getString("colOldProductDescription");
        case 2:
            return res.getString("colOldSizeCode");
        case 3:
            return res.getString("colOldSizeDescription");
        case 4:
            return res.getString("colOldFinishingMethodCode");
        case 5:
            return res.getString("colOldFinishingMethodDescription");
        case 6:
            return res.getString("colNewProductCode");
        case 7:
            return res.getString("colNewProductDescription");
        case 8:
            return res.getString("colNewSizeCode");
        case 9:
            return res.getString("colNewSizeDescription");
        case 10:
            return res.getString("colNewFinishingMethodCode");
        case 11:
            return res.getString("colNewFinishingMethodDescription");
        case 12:
            return res.getString("colOldProductGroup");
        case 13:
            return res.getString("colOldProductGroupDescription");
        case 14:
            return res.getString("colNewProductGroup");
        case 15:
            return res.getString("colNewProductGroupDescription");
        case 16:
            return res.getString("colSystemUser");
        case 17:
            return res.getString("colTimestamp");
        default:
            return "";
        }
    }

    /**
     * Every column is String except 17, the timestamp; out-of-range indexes also report String.
     */
    @Override
    public Class getColumnClass(int col) {
        switch (col) {
        case 0:
            return String.class;
        case 1:
            return String.class;
        case 2:
            return String.class;
        case 3:
            return String.class;
        case 4:
            return String.class;
        case 5:
            return String.class;
        case 6:
            return String.class;
        case 7:
            return String.class;
        case 8:
            return String.class;
        case 9:
            return String.class;
        case 10:
            return String.class;
        case 11:
            return String.class;
        case 12:
            return String.class;
        case 13:
            return String.class;
        case 14:
            return String.class;
        case 15:
            return String.class;
        case 16:
            return String.class;
        case 17:
            return java.sql.Timestamp.class;
        default:
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        // A null row or one of another type gives null in all 18 columns.
        if (!(getObjectAt(row) instanceof OldItemToNewItem)) {
            return null;
        }
        OldItemToNewItem o = (OldItemToNewItem) getObjectAt(row);
        switch (col) {
        case 0:
            // Each code cell returns null when its object is missing. An item with no old product
            // therefore leaves columns 0, 1, 12 and 13 empty.
            return o.getOldProduct() == null ? null : o.getOldProduct().getCode();
        case 1:
            // Description cells short-circuit: the || stops at the first null, first the product,
            // then its current-language description. Only when both exist is getDescription called
            // a second time to read the text.
            return o.getOldProduct() == null || o.getOldProduct().getDescription(ABSSettings.getCurrentLanguage()) == null ? null : o.getOldProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        case 2:
            return o.getOldSize() == null ? null : o.getOldSize().getCode();
        case 3:
            // Same guard for the old size: no size, or no description in the current language,
            // gives null.
            return o.getOldSize() == null || o.getOldSize().getDescription(ABSSettings.getCurrentLanguage()) == null ? null : o.getOldSize().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        case 4:
            return o.getOldFinishingMethod() == null ? null : o.getOldFinishingMethod().getCode();
        case 5:
            return o.getOldFinishingMethod() == null || o.getOldFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()) == null ? null : o.getOldFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        case 6:
            // Columns 6 to 11 repeat the pattern of 0 to 5 on the new side, so a row with only old
            // values filled leaves this half empty.
            return o.getNewProduct() == null ? null : o.getNewProduct().getCode();
        case 7:
            return o.getNewProduct() == null || o.getNewProduct().getDescription(ABSSettings.getCurrentLanguage()) == null ? null : o.getNewProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        case 8:
            return o.getNewSize() == null ? null : o.getNewSize().getCode();
        case 9:
            return o.getNewSize() == null || o.getNewSize().getDescription(ABSSettings.getCurrentLanguage()) == null ? null : o.getNewSize().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        case 10:
            return o.getNewFinishingMethod() == null ? null : o.getNewFinishingMethod().getCode();
        case 11:
            return o.getNewFinishingMethod() == null || o.getNewFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()) == null ? null : o.getNewFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        case 12:
            // Product group cells reach the group through the product, so they need both the
            // product and its group to be non-null. They do not depend on the row's size or
            // finishing method.
            return o.getOldProduct() == null || o.getOldProduct().getProductGroup() == null ? null : o.getOldProduct().getProductGroup().getCode();
        case 13:
            // Three-step guard: product, then group, then the group's description in the current
            // language. Any null in the chain gives an empty cell.
            return o.getOldProduct() == null || o.getOldProduct().getProductGroup() == null || o.getOldProduct().getProductGroup().getDescription(ABSSettings.getCurrentLanguage()) == null ? null : o.getOldProduct().getProductGroup().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        case 14:
            return o.getNewProduct() == null || o.getNewProduct().getProductGroup() == null ? null : o.getNewProduct().getProductGroup().getCode();
        case 15:
            // Mirror of column 13 for the new product's group.
            return o.getNewProduct() == null || o.getNewProduct().getProductGroup() == null || o.getNewProduct().getProductGroup().getDescription(ABSSettings.getCurrentLanguage()) == null ? null : o.getNewProduct().getProductGroup().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        case 16:
            // The user name is resolved from the stored system user ID through the ProxyAppServer
            // singleton on every read of this cell.
            return ProxyAppServer.getInstance().getSysUserName(o.getSystemUserID());
        case 17:
            return o.getTimestamp();
        default:
            return null;
        }
    }
}
