/*
 * Combo box of UHF reader models, created empty by createEmptyComboBox, filled from the
 * application server by refresh and emptied by removeAllItemsInCombo.
 */
package obvatia.forms.uhf;

import obvatia.bl.uhf.UhfReaderModel;
import obvatia.models.uhf.UhfReaderModelComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * combobox, which holds current\loaded UhfBrandRederModels
 */
public class UhfReaderModelComboBox extends JABSComboBox {

    /**
     * Model of this combobox
     */
    private UhfReaderModelComboModel model;

    /**
     * Constructor
     * @param iabsComboBoxModel 
     */
    private UhfReaderModelComboBox(UhfReaderModelComboModel iabsComboBoxModel) {
        super(iabsComboBoxModel);
        model = iabsComboBoxModel;
    }
    
    public static UhfReaderModelComboBox createEmptyComboBox() {
        UhfReaderModelComboModel model = new UhfReaderModelComboModel();
        return new UhfReaderModelComboBox(model);
    }

    /**
     * Gets fresh data from the application server
     * @param sc
     */
    public void refresh(SelectionCriteria sc) {
        ArrayList lines = null;

        try {
            lines = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, UhfReaderModel.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            // Runs even after the catch returns; on failure lines is null, so the combo is emptied
            // the same way removeAllItemsInCombo does it.
            model.setDataArray(lines);
        }
    }
    
    public void removeAllItemsInCombo() {
    	// Setting a null data array is how this combo is emptied, matching the state a failed
    	// refresh leaves.
    	model.setDataArray(null);
    }

}
