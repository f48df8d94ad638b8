/*
 * A combo box of general user instructions loaded from the application server through
 * genericGetAll, either filtered by selection criteria or all of them. The two refresh methods
 * differ on failure: the filtered one keeps the old rows, and the unfiltered one clears them.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.models.applicationaccess.GeneralUserInstructionComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class GeneralUserInstructionComboBox extends JABSComboBox
{

    /**
     * Field initializers run after the super(...) call, so getModel already returns the model
     * passed in the constructor.
     */
    private GeneralUserInstructionComboModel cmbModel = (GeneralUserInstructionComboModel) getModel();

    public GeneralUserInstructionComboBox()
    {
        super(new GeneralUserInstructionComboModel());
    }

    public void refresh(SelectionCriteria sc)
    {
        try
        {
            // If the load fails, the error is reported and the previous rows stay in the list.
            ArrayList dataArray = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, GeneralUserInstruction.class);
            cmbModel.setDataArray(dataArray);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
    }

    public void refresh()
    {
        // loads all general user instructions; the list is cleared on failure
        try
        {
            cmbModel.setDataArray(ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null, GeneralUserInstruction.class));
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            cmbModel.removeAllRows();
        }
    }
}
