package obvatia.forms.billing;

import obvatia.models.plant.EmployeeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.sql.Date;

/**
 * Employees of the current plant to filter the route check-in by, as route manager or as district
 * manager (setting ROUTECHECKINFILTER 1 or 2); empty when that setting names neither.
 */
public class RouteOrDistrictManagerComboBox extends JABSComboBox
{
    private EmployeeComboModel model;

    private RouteOrDistrictManagerComboBox(EmployeeComboModel model)
    {
        super(model);
        this.model = model;
    }

    public static RouteOrDistrictManagerComboBox createComboBox()
    {
        return new RouteOrDistrictManagerComboBox(new EmployeeComboModel());
    }

    public void refresh(int routeCheckInFilter, Date drivingDate)
    {
        if ((routeCheckInFilter != 1 && routeCheckInFilter != 2) || drivingDate == null)
        {
            model.setDataArray(null);
            return;
        }
        try
        {
            model.setDataArray(ProxyAppServer.getInstance().getPlantMgr()
                    .getAllEmployeesForPlant(ABSSettings.getCurrentBusinessUnit().getPlant().getID()));
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }
}
