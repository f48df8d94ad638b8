/*
 * Fills a one-column combo box with the distinct, non-null product codes of one supplier's
 * products. refresh asks the product manager for that supplier's SupplierProduct records, skips
 * codes already in the new model, and installs the model in a finally block, so the box is
 * replaced even when the fetch fails and then shows no entries.
 */
package obvatia.forms.product;

import obvatia.bl.product.SupplierProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSOneColumnComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;

public class SupplierProductComboBox extends JABSOneColumnComboBox {

    public SupplierProductComboBox(DefaultComboBoxModel tableDefaultModel) {
        super(tableDefaultModel);
    }

    public SupplierProductComboBox() {
    }

    protected void refresh(long supplierID) {
        String supplProductCode;
        DefaultComboBoxModel cmbModel = new DefaultComboBoxModel();
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("supplier", 1, Long.valueOf(supplierID), 9);
            ArrayList supplProducts = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, SupplierProduct.class);

            int numberOfElements;
            if (supplProducts != null) {
                numberOfElements = supplProducts.size();
                // Both arrays are sized to the full product count, but only distinct codes are
                // stored. With codes A, B, A there are three slots, and the last one stays null.
                elements = new Object[numberOfElements];
                elementsText = new String[numberOfElements];
                Iterator it = supplProducts.iterator();
                int i = 0;
                while (it.hasNext()) {
                    supplProductCode = ((SupplierProduct) it.next()).getSupplierProductCode();
                    if (supplProductCode != null) {
                        // getIndexOf compares by equals across every code already added, so a code
                        // repeated on several products appears once.
                        if (cmbModel.getIndexOf(supplProductCode) == -1) {
                            elementsText[i] = supplProductCode;
                            cmbModel.addElement(elementsText[i]);
                            i++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        } finally {
            setModel(cmbModel);
        }

    }

}
