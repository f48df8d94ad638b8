/*
 * Lists every modification group from the product manager in a combo box. Instances are only built
 * through createComboBox, which supplies a fresh table model. refresh sets the model's data in a
 * finally block, so a failed fetch clears the box to null.
 */
package obvatia.forms.product;

import obvatia.bl.product.ModificationGroup;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class ModificationGroupComboBox extends JABSComboBox {
    private POCodeMLDescriptionTableModel model;

    private ModificationGroupComboBox(POCodeMLDescriptionTableModel model) {
        super(model);
        this.model = model;
    }

    public static ModificationGroupComboBox createComboBox() {
        POCodeMLDescriptionTableModel model = new POCodeMLDescriptionTableModel();
        return new ModificationGroupComboBox(model);
    }


    public void refresh() {
        ArrayList lines = null;
        try {
            lines = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, ModificationGroup.class);
        }
        catch(Exception ex) {
            ExceptionHandler.handle(ex);
        }
        finally {
            model.setDataArray(lines);
        }
    }
}
