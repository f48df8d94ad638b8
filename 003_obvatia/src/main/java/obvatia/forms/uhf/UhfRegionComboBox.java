/*
 * Combo box of UHF regions, created empty by createEmptyComboBox and filled from the application
 * server by refresh with the given selection criteria.
 */
package obvatia.forms.uhf;

import obvatia.bl.uhf.UhfRegion;
import obvatia.models.uhf.UhfRegionComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class UhfRegionComboBox extends JABSComboBox
{

    private UhfRegionComboModel model;
    
    private UhfRegionComboBox(UhfRegionComboModel iabsComboBoxModel)
    {
        super(iabsComboBoxModel);
        model = iabsComboBoxModel;
    }

    public static UhfRegionComboBox createEmptyComboBox()
    {
        UhfRegionComboModel model = new UhfRegionComboModel();
        return new UhfRegionComboBox(model);
    }

    public void refresh(SelectionCriteria sc)
    {
        ArrayList lines = null;
        try
        {
            lines = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, UhfRegion.class);
        } catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            return;
        } finally
        {
            // Also runs after a failure has been handled, setting the model's data array to null,
            // since lines was never assigned.
            model.setDataArray(lines);
        }
    }

}
