/*
 * Combo box of UHF reader brands, created empty by createEmptyComboBox and filled from the
 * application server by refresh with the given selection criteria.
 */
package obvatia.forms.uhf;

import obvatia.bl.uhf.UhfReaderBrand;
import obvatia.models.uhf.UhfReaderBrandComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class UhfReaderBrandComboBox extends JABSComboBox
{

    private UhfReaderBrandComboModel model;
    
    private UhfReaderBrandComboBox(UhfReaderBrandComboModel iabsComboBoxModel)
    {
        super(iabsComboBoxModel);
        model = iabsComboBoxModel;
    }

    public static UhfReaderBrandComboBox createEmptyComboBox()
    {
        UhfReaderBrandComboModel model = new UhfReaderBrandComboModel();
        return new UhfReaderBrandComboBox(model);
    }

    public void refresh(SelectionCriteria sc)
    {
        ArrayList lines = null;
        try
        {
            lines = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, UhfReaderBrand.class);
        } catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            return;
        } finally
        {
            // This runs on failure too, after the error handler; lines is then still null, so the
            // model is set to a null data array.
            model.setDataArray(lines);
        }
    }

}
