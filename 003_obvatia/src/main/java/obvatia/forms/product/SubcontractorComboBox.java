/*
 * Combo box of subcontractors backed by a SubcontractorComboModel. It starts empty via
 * createEmptyComboBox, and its data is filled either by refresh, which loads the current plant's
 * subcontractors from the product manager, or directly through setModelData.
 */
package obvatia.forms.product;

import obvatia.bl.product.Subcontractor;
import obvatia.models.product.SubcontractorComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SubcontractorComboBox extends JABSComboBox {

    private SubcontractorComboModel cmbModel;

    private SubcontractorComboBox(SubcontractorComboModel cmbModel) {
        super(cmbModel);
        this.cmbModel = cmbModel;
    }
    
    public void refresh() {
        try {
            List<Subcontractor> dataArrayList = ProxyAppServer.getInstance().getProductMgr()
                .getAllSubcontractorsForCurrentPlant();
            
            // The returned List is copied into an ArrayList, the list type the model's
            // setDataArray is given here.
            cmbModel.setDataArray(dataArrayList.stream().collect(Collectors.toCollection(ArrayList::new)));
        } catch (Exception ex) {
            // Unlike clearing on failure, the model keeps whatever data it held before.
            ExceptionHandler.handle(ex);
        }
    }

    public static SubcontractorComboBox createEmptyComboBox() {
        SubcontractorComboModel cmbModel = new SubcontractorComboModel();
        SubcontractorComboBox cmb = new SubcontractorComboBox(cmbModel);
        return cmb;
    }

    public void setModelData(ArrayList<Subcontractor> data) {
        cmbModel.setDataArray(data);
    }
}
