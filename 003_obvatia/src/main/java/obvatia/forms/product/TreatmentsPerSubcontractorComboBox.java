/*
 * Combo box of the treatments linked to one subcontractor. The factory builds it empty, and it is
 * filled either from the server by refresh or directly through setModelData. Both paths replace
 * the model's data array.
 */
package obvatia.forms.product;

import obvatia.bl.product.TreatmentsPerSubcontractor;
import obvatia.models.product.TreatmentsPerSubcontractorComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TreatmentsPerSubcontractorComboBox extends JABSComboBox {
    private TreatmentsPerSubcontractorComboModel cmbModel;

    private TreatmentsPerSubcontractorComboBox(TreatmentsPerSubcontractorComboModel cmbModel) {
        super(cmbModel);
        this.cmbModel = cmbModel;
    }
    
    public static TreatmentsPerSubcontractorComboBox createEmptyComboBox() {
         TreatmentsPerSubcontractorComboModel model = new TreatmentsPerSubcontractorComboModel();
         return new TreatmentsPerSubcontractorComboBox(model);
     }

    public void refresh(long subcontractorID) {
        ArrayList<TreatmentsPerSubcontractor> lines = null;

        try {
            List<TreatmentsPerSubcontractor> allTreatments = ProxyAppServer.getInstance().getProductMgr().getAllTreatmentsTypePerSubcontractor(subcontractorID);
            // The server list is copied into an ArrayList for the model. Any failure reaches
            // ExceptionHandler before setDataArray runs, so the previous items remain.
            lines = allTreatments.stream().collect(Collectors.toCollection(ArrayList::new));
            cmbModel.setDataArray(lines);
        } catch(Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    public void setModelData(ArrayList<TreatmentsPerSubcontractor> data){
        cmbModel.setDataArray(data);
    }
}
