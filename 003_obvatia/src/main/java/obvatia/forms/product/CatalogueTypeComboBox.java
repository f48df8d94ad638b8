/*
 * Fills a combo with every catalogue type from the product manager, through a model kept in a
 * field so that refresh can replace its rows.
 */
package obvatia.forms.product;

import obvatia.bl.product.CatalogueType;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Combo of the catalogue types.
 */
public class CatalogueTypeComboBox extends JABSComboBox {

    private POCodeMLDescriptionTableModel model;

    /**
     * The constructor is private, so instances come only from createComboBox, which supplies a
     * fresh model for each combo.
     */
    private CatalogueTypeComboBox(POCodeMLDescriptionTableModel model) {
        super(model);
        this.model = model;
    }

    public static CatalogueTypeComboBox createComboBox() {
        return new CatalogueTypeComboBox(new POCodeMLDescriptionTableModel());
    }

    /** Loads all catalogue types; a failed load empties the combo. */
    public void refresh() {
        ArrayList lines = null;
        try {
            lines = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, CatalogueType.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(lines);
    }
}
