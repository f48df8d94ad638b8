/*
 * Combo box of ExpirationCode records loaded through the ORS manager's genericGetAll. The private
 * constructor makes createComboBox the way to build one, and that method loads the data once.
 * Either refresh method replaces the model's rows, and on failure it reports the error and empties
 * the model so that no stale entries remain.
 */
package obvatia.forms.ors;

import obvatia.bl.ors.ExpirationCode;
import obvatia.models.ors.ExpirationCodeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

public class ExpirationCodeComboBox extends JABSComboBox {
    private ExpirationCodeComboModel model;

    /**
     * The model is kept in a field so that refresh can replace its rows later.
     */
    private ExpirationCodeComboBox(ExpirationCodeComboModel model) {
        super(model);
        this.model = model;
    }
    
    public static ExpirationCodeComboBox createComboBox() {
        ExpirationCodeComboModel ccTableModel = new ExpirationCodeComboModel();
        ExpirationCodeComboBox cmb = new ExpirationCodeComboBox(ccTableModel);
        cmb.refresh();
        
        return cmb;
    }

    
    public void refresh() {
        try {
            model.setDataArray(ProxyAppServer.getInstance().getOrsMgr().
                    genericGetAll(null, ExpirationCode.class));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }
    
    /**
     * Same as refresh(), but the criteria restrict which codes are loaded.
     */
    public void refresh(SelectionCriteria sc) {
        try {
            model.setDataArray(ProxyAppServer.getInstance().getOrsMgr().
                    genericGetAll(sc, ExpirationCode.class));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }
}
