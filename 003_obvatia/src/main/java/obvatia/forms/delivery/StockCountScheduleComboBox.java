/*
 * Combo box of StockCountSchedule entries for one customer, built only through createComboBox so
 * the instance keeps a reference to its StockCountScheduleComboModel. Each refresh loads schedules
 * from the stock counting manager and replaces the model's data.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.StockCountSchedule;
import obvatia.models.delivery.StockCountScheduleComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class StockCountScheduleComboBox extends JABSComboBox 
{
    private StockCountScheduleComboModel model;
    private StockCountScheduleComboBox(StockCountScheduleComboModel model) 
    {
        super(model);
        this.model = model;
    }
	public static StockCountScheduleComboBox createComboBox() 
	{
        StockCountScheduleComboModel model = new StockCountScheduleComboModel();
        return new StockCountScheduleComboBox(model);
    }
    /**
     * Loads every schedule that matches the customer_id condition. On error the exception is
     * handled, and the finally block still gives the model null, clearing the list.
     */
    public void refresh(long customerID) 
    {
        ArrayList lines = null;
        try 
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition(
                "customer_id", 1, Long.valueOf(customerID), 9);          
            lines = ProxyAppServer.getInstance().getStockCountingMgr().genericGetAll(sc, StockCountSchedule.class);
        }
        catch(Exception ex) 
        {
            ExceptionHandler.handle(ex);
            return;
        }
        finally
        {
		
            model.setDataArray(lines);
        }
    }
    /**
     * Same as the three-argument form with replenishment type -1.
     */
    public void refresh(long customerID, long dayID)
    {
        refresh(customerID, dayID, -1);
    }        
    /**
     * Loads only the schedules for the given customer and day; StockCountEntryTable passes the
     * weekday of its date and type 0. On error the model is cleared through the finally block, as
     * in the one-argument form.
     */
    public void refresh(long customerID, long dayID, int replenishmentType) 
    {
        ArrayList lines = null;
        try 
        {
            SelectionCriteria sc = new SelectionCriteria();
            lines = ProxyAppServer.getInstance().getStockCountingMgr().
            getAllSchedulesForCustomerForDay(customerID, dayID, replenishmentType);
        }
        catch(Exception ex) 
        {
            ExceptionHandler.handle(ex);
            return;
        }
        finally
        {		
            model.setDataArray(lines);
        }
    }
}
