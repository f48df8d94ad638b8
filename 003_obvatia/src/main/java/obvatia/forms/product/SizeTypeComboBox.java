/*
 * Combo box of size types whose contents are reloaded by usage type. It is created through
 * createComboBox, and refresh replaces the model's rows with the size types the product manager
 * returns for the chosen usage.
 */
package obvatia.forms.product;

import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class SizeTypeComboBox extends JABSComboBox {

    POCodeMLDescriptionTableModel model;
    
    SizeTypeComboBox(POCodeMLDescriptionTableModel model) {
        super(model);
        this.model = model;
    }
    
    public static SizeTypeComboBox createComboBox() {
        POCodeMLDescriptionTableModel myModel = new POCodeMLDescriptionTableModel(true);
        SizeTypeComboBox cmb = new SizeTypeComboBox(myModel);
        return cmb;
    }
    
    /**
     * For example, refresh(1) loads usage 1, while refresh(0) or refresh(3) both load usage 2.
     */
    public void refresh(int usageType) {
        SelectionCriteria sc = new SelectionCriteria();
        
        // usage type 1 selects size types of usage 1, anything else those of usage 2
        if (usageType == 1) {
            sc.addCondition("usagetype", 1, 
                    Integer.valueOf(1), 9);
            
        } else {
            sc.addCondition("usagetype", 1, 
                    Integer.valueOf(2), 9);
            
        }
        
        try {
            model.setDataArray((ArrayList)
                    ProxyAppServer.getInstance().getProductMgr().getAllSizeTypes(sc));
        } catch (Exception ex) {
            // After the error is reported the rows are cleared, so the box never keeps entries
            // from an earlier usage type.
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }
}
