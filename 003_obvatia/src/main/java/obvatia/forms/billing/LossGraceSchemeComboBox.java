/*
 * Combo box that lists loss grace schemes fetched from the scan manager, optionally filtered by
 * selection criteria.
 */
package obvatia.forms.billing;

import obvatia.bl.scan.LossGraceScheme;
import obvatia.models.billing.LossGraceSchemeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class LossGraceSchemeComboBox extends JABSComboBox {


    private LossGraceSchemeComboModel lossGraceSchemeComboModel;

    public LossGraceSchemeComboBox(LossGraceSchemeComboModel lossGraceSchemeComboModel) {
        super(lossGraceSchemeComboModel);
        this.lossGraceSchemeComboModel = lossGraceSchemeComboModel;
    }


    public static LossGraceSchemeComboBox createComboBox() {
        // The no-argument factory passes null criteria to the loading factory.
        return createComboBox(null);
    }

    public static LossGraceSchemeComboBox createComboBox(SelectionCriteria sc) {
        ArrayList<LossGraceScheme> data = new ArrayList<LossGraceScheme>();
        // If the fetch throws, the error goes to ExceptionHandler and data keeps the empty list it
        // started with, so the box is still created, just without entries.
        try {
            data = ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc, LossGraceScheme.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        return new LossGraceSchemeComboBox(new LossGraceSchemeComboModel(data));
    }

}
