/*
 * Combo box of active batch colors, loaded from the PWB manager through a generic query. The
 * factory pairs the box with its model and loads it at once, and refresh can reload it later. On
 * failure refresh reports the error and leaves the box empty.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.BatchColor;
import obvatia.models.pwb.BatchColorComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

public class BatchColorComboBox extends JABSComboBox {

    private BatchColorComboModel model;

    private BatchColorComboBox(BatchColorComboModel model) {
        super(model);
        this.model = model;
    }

    public static BatchColorComboBox createComboBox() {
        BatchColorComboModel ccTableModel = new BatchColorComboModel();
        BatchColorComboBox cmb = new BatchColorComboBox(ccTableModel);
        cmb.refresh();
        return cmb;
    } 

    public void refresh() {
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("active", 1, "Y", 9);
            model.setDataArray(ProxyAppServer.getInstance().getPWBMgr().genericGetAll(sc,BatchColor.class));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }
}
