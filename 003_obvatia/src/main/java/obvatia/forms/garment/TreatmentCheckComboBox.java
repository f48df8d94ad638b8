/*
 * A combo box that lists TreatmentCheckScheme records, and keeps its model in a field so the data
 * can be swapped after construction. createComboBox loads the records through the product manager,
 * filtered on active_YN being true. If the load fails, the exception goes to ExceptionHandler and
 * the box is still returned with the unfilled model. createEmptyComboBox skips the load, and
 * setModelData fills it later.
 */
package obvatia.forms.garment;

import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.models.garment.TreatmentCheckComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class TreatmentCheckComboBox extends JABSComboBox
{
    private TreatmentCheckComboModel cmbModel;

    /**
     * Private, so instances come only from the two factory methods, which always pair the box with
     * the model stored in cmbModel.
     */
    private TreatmentCheckComboBox(TreatmentCheckComboModel cmbModel)
    {
        super(cmbModel);
        this.cmbModel = cmbModel;
    }

    public static TreatmentCheckComboBox createComboBox()
    {
        TreatmentCheckComboModel cmbModel = new TreatmentCheckComboModel();
        try
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("active_YN", 1, Boolean.TRUE,
                    9);
            ArrayList dataArray = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,
                    TreatmentCheckScheme.class);
            // This runs only when the server call succeeds; otherwise the model keeps no data and
            // the combo shows nothing.
            cmbModel.setDataArray(dataArray);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        return new TreatmentCheckComboBox(cmbModel);
    }

    public static TreatmentCheckComboBox createEmptyComboBox()
    {
        TreatmentCheckComboModel cmbModel = new TreatmentCheckComboModel();
        return new TreatmentCheckComboBox(cmbModel);
    }

    public void setModelData(ArrayList data)
    {
        // Replaces the model's data for boxes made by either factory.
        cmbModel.setDataArray(data);
    }
}
