/*
 * Combo box listing active emblem fonts, which every instance fetches from the product manager as
 * it is built.
 */
package obvatia.forms.product;

import obvatia.bl.product.EmblemFont;
import obvatia.models.product.EmblemFontTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class EmblemFontComboBox extends JABSComboBox {

    private EmblemFontTableModel model;

    private EmblemFontComboBox(EmblemFontTableModel model) {
        super(model);
        this.model = model;
        // Calling refresh here means each box fetches at construction, with no separate refresh
        // step.
        refresh();
    }

    public static EmblemFontComboBox createComboBox() {
        // The anonymous model reports a single column.
        EmblemFontTableModel model = new EmblemFontTableModel() {

            public int getColumnCount() {
                return 1;
            }
        };
        return new EmblemFontComboBox(model);
    }

    public void refresh() {
        ArrayList lines = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("active", 1, "Y", 9);
            lines = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, EmblemFont.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            // Runs even after a failure: lines is then still null, and the model receives null.
            model.setDataArray(lines);
        }
    }
}
