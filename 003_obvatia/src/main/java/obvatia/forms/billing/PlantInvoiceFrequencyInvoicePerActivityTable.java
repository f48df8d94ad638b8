/*
 * Plant invoice frequency table whose model is built with an invoice-per-activity flag set from
 * whether the current plant has the INVOICEPERACTIVITY module. The one-argument constructor passes
 * type 1 and config 103.
 */
package obvatia.forms.billing;

import obvatia.models.billing.PlantInvoiceFrequencyTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;

public class PlantInvoiceFrequencyInvoicePerActivityTable extends PlantInvoiceFrequencyTable
{
    public PlantInvoiceFrequencyInvoicePerActivityTable(JABSPresentationObject parentDataEntryForm)
    {
        this(parentDataEntryForm, 1, 103);
    }
    
    public PlantInvoiceFrequencyInvoicePerActivityTable(JABSPresentationObject parentDataEntryForm,
        int type, int config)
    {
        super(parentDataEntryForm, type, config);
    }    
    
    protected IABSTableModel initTableModel()
    {
        try
        {
            hasInvoicePerActivity = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), 
                "INVOICEPERACTIVITY");
        }
        catch (Exception e)
        {
            // Any failure of the module lookup is treated as the plant lacking the module, so the
            // model is still built.
            hasInvoicePerActivity = false;
        }
        return new PlantInvoiceFrequencyTableModel(hasInvoicePerActivity);
    }    
}
