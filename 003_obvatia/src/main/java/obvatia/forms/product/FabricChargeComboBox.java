/*
 * Combo box listing the fabric charges for one fabric in one stockroom, reloaded from the product
 * manager on each refresh.
 */
package obvatia.forms.product;

import obvatia.bl.product.FabricCharge;
import obvatia.models.product.FabricChargeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class FabricChargeComboBox extends JABSComboBox {

    private FabricChargeComboModel model;

    /**
     * Private, so instances come from createComboBox, which pairs the box with its own model kept
     * for refresh.
     */
    private FabricChargeComboBox(FabricChargeComboModel model) {
        super(model);
        this.model = model;
    }

    public static FabricChargeComboBox createComboBox() {
        FabricChargeComboModel model = new FabricChargeComboModel();
        return new FabricChargeComboBox(model);
    }

    /**
     * Queries with FABRIC, STOCKROOM and a SHOW_NOT_CONSUMED value of 0 as conditions. The finally
     * block always pushes the result to the model, so after a failure, reported through
     * ExceptionHandler, the model receives null in place of the previous rows.
     */
    public void refresh(long fabricID, long stockroomID) {
        ArrayList<FabricCharge> lines = null;
        try {
            SelectionCriteria conditions = new SelectionCriteria();
            conditions.addCondition("FABRIC", 1, fabricID, 9);
            conditions.addCondition("STOCKROOM", 1, stockroomID, 9);
            conditions.addCondition("SHOW_NOT_CONSUMED", 1, (short) 0, 9);
            lines = ProxyAppServer.getInstance().getProductMgr().genericGetAll(conditions, FabricCharge.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            model.setDataArray(lines);
        }
    }
}
