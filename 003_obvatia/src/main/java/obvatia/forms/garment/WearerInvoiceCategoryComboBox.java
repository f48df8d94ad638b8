/*
 * A combo box of the wearer invoice categories for one customer and product, filled from the
 * garment manager by refresh. The instance built by createComboBox highlights only categories
 * whose existsInWICP is false. When optimiseCombo is on, refresh skips the server call if the same
 * positive customer and product are asked for again.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.models.garment.WearerInvoiceCategoryComboBoxModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class WearerInvoiceCategoryComboBox extends JABSComboBox {

    WearerInvoiceCategoryComboBoxModel model = null;
    long prevProductID = -1;
    long prevCustomerID = -1;

    private WearerInvoiceCategoryComboBox(WearerInvoiceCategoryComboBoxModel model) {
        super(model);
        this.model = model;
    }

    public static WearerInvoiceCategoryComboBox createComboBox() {
        WearerInvoiceCategoryComboBoxModel model = new WearerInvoiceCategoryComboBoxModel();
        WearerInvoiceCategoryComboBox combo = new WearerInvoiceCategoryComboBox(model) {

            // This override replaces the class default, which highlights every entry.
            protected boolean shouldAppearHightlighted(Object obj) {
                if ((obj != null) && (obj instanceof WearerInvoiceCategory)) {
                    if (((WearerInvoiceCategory) obj).existsInWICP()) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        };
        return combo;

    }

    protected boolean shouldAppearHightlighted(Object obj) {
        return true;

    }

    public void refresh(long customerId, long productID) {
        try {
            if (optimiseCombo) {
                // Example: refresh(5, 7) called twice loads only once, but refresh(0, 7) reloads
                // every time because the customer id must be positive.
                if (customerId > 0 && prevCustomerID == customerId && prevProductID == productID) {
                    return;
                }
                prevCustomerID = customerId;
                prevProductID = productID;
            }
            ArrayList<WearerInvoiceCategory> list = ProxyAppServer.getInstance().getGarmentMgr().getCollectionForCombo(customerId, productID);
            model.setDataArray(list);
        } catch (Exception ex) {
            // Resetting the remembered customer makes the next refresh fetch again, even with the
            // same arguments.
            prevCustomerID = -1;
            ExceptionHandler.handle(ex);
        }
    }
}
