/*
 * Combo box listing all product sort groups, each row offering code and description. The private
 * constructor forces use of createComboBox, which fetches the groups from the garment manager and
 * wraps them in the nested model before building the box.
 */
package obvatia.forms.product;

import obvatia.bl.garment.ProductSortGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class ProductSortGroupComboBox extends JABSComboBox {
    private ProductSortGroupComboModel model;

    private ProductSortGroupComboBox(ProductSortGroupComboModel model) {
        super(model);
        this.model = model;
    }

    public static ProductSortGroupComboBox createComboBox() {
        ArrayList data = null;
        try {
            // On a failed fetch the error is reported and the model is built with null data.
            data = ProxyAppServer.getInstance().getGarmentMgr().getAllProductSortGroup(null);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        ProductSortGroupComboModel modelTM = new ProductSortGroupComboModel(data);
        return new ProductSortGroupComboBox(modelTM);
    }

    private static final class ProductSortGroupComboModel extends ABSCodeDescriptionTableModel {
        public ProductSortGroupComboModel(ArrayList data) {
            super(data);
        }

        /**
         * Column 0 is the group code, column 1 its description, and any other column yields null.
         */
        public Object getValueAt(int row, int col) {
            switch (col) {
                case 0:
                    return ((ProductSortGroup) getObjectAt(row)).getCode();
                case 1:
                    return ((ProductSortGroup) getObjectAt(row)).getDescription();
                default:
                    return null;
            }
        }
    }
}
