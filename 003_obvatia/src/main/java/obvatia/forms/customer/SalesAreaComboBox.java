/*
 * Builds sales area combo boxes from the application server's customer manager. The standard
 * factory loads every sales area. The thinner one passes criteria asking to load only the current
 * description and to skip employee info. The empty one starts with no data and is filled later
 * through setModelData. Load failures are handed to ExceptionHandler, and the combo is still
 * built, with a null list.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.SalesArea;
import obvatia.models.customer.SalesAreaComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class SalesAreaComboBox extends JABSComboBox
{

    
    private SalesAreaComboModel model;

    /**
     * Private, so instances come only from the factories; the model reference is kept so
     * setModelData can replace its data.
     */
    private SalesAreaComboBox(SalesAreaComboModel model)
    {
        super(model);
        this.model = model;

    }

    public static SalesAreaComboBox createComboBox()
    {
        ArrayList salesAreas = null;
        try
        {
            salesAreas = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null,
                    (SalesArea.class));

        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }

        SalesAreaComboModel salesAreaTM = new SalesAreaComboModel(salesAreas);
        return new SalesAreaComboBox(salesAreaTM);
    }
    
    public static SalesAreaComboBox createThinnerComboBox()
    {
        ArrayList salesAreas = null;
        try
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("loadOnlyCurrentDescription", 1, Boolean.valueOf(true),  9);
            sc.addCondition("doNotLoadEmployeeInfo", 1,  Boolean.valueOf(true), 9);

            salesAreas = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, (SalesArea.class));

        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }

        SalesAreaComboModel salesAreaTM = new SalesAreaComboModel(salesAreas);
        return new SalesAreaComboBox(salesAreaTM);
    }

    public static SalesAreaComboBox createEmptyComboBox()
    {
        SalesAreaComboModel salesAreaTM = new SalesAreaComboModel(null);
        return new SalesAreaComboBox(salesAreaTM);
    }

    
    public void setModelData(ArrayList data)
    {
        this.model.setDataArray(data);
    }
    
}
