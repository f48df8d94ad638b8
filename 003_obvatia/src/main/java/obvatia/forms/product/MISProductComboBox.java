package obvatia.forms.product;

import obvatia.bl.product.MISProduct;
import obvatia.models.product.MISProductComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Offers every MISProduct in a combo box. The private constructor means instances are built only
 * through createComboBox, which loads the products from the product manager with no selection
 * criteria.
 */
public class MISProductComboBox extends JABSComboBox {

    private MISProductComboModel model;

    private MISProductComboBox(MISProductComboModel model) {
        super(model);
        this.model = model;
    }

    /**
     * Factory method to create the combo box
     *
     * @return the created MISProductComboBox
     */
    public static MISProductComboBox createComboBox() {
        ArrayList data = null;
        try {
            data = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, MISProduct.class);
        } catch (Exception ex) {
            // If loading fails, the error goes to ExceptionHandler and the model is built with
            // null data.
            ExceptionHandler.handle(ex);
        }
        MISProductComboModel modelTM = new MISProductComboModel(data);
        return new MISProductComboBox(modelTM);
    }
}
