/*
 * Combo box of UHF antenna models, created empty by createEmptyComboBox and filled from the
 * application server by refresh with the given selection criteria.
 */
package obvatia.forms.uhf;

import obvatia.bl.uhf.UhfAntennaModel;
import obvatia.models.uhf.UhfAntennaModelComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class UhfAntennaModelComboBox extends JABSComboBox
{

    private UhfAntennaModelComboModel model;
    
    private UhfAntennaModelComboBox(UhfAntennaModelComboModel iabsComboBoxModel)
    {
        super(iabsComboBoxModel);
        model = iabsComboBoxModel;
    }

    public static UhfAntennaModelComboBox createEmptyComboBox()
    {
        UhfAntennaModelComboModel model = new UhfAntennaModelComboModel();
        return new UhfAntennaModelComboBox(model);
    }

    public void refresh(SelectionCriteria sc)
    {
        ArrayList lines = null;
        try
        {
            lines = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, UhfAntennaModel.class);
        } catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            return;
        } finally
        {
            // The finally block runs even after the catch returns, so a failed fetch leaves the
            // model with a null data array rather than its previous items.
            model.setDataArray(lines);
        }
    }

}
