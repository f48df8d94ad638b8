package obvatia.forms.plant;

import obvatia.bl.plant.Plant;
import obvatia.models.plant.EmployeeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.HelperTools;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Combo box of employees; it starts empty and is filled by one of the refresh variants.
 */
public class EmployeeComboBox extends JABSComboBox
{
	private EmployeeComboModel employeeCmbModel;
	private long prevPlant = 0;

	/**
	 * Private constructor. The model instance has to be passed to the
	 * obvatia.swing.JABSComboBox constructor, so instances are built through
	 * the static createComboBox(), which puts together a model instance and
	 * passes it here.
	 *
	 * @param aModel an instance of obvatia.models.plant.EmployeeComboModel
	 */
	private EmployeeComboBox( EmployeeComboModel aModel )
	{
		// Constructor of superclass (model)
		super( aModel );

		// Reference to model in order to work with it directly
		employeeCmbModel = aModel;
	}

	/**
	 * Static way to create an instance in order to get the model as parameter.
	 */
	public static EmployeeComboBox createComboBox()
	{
		EmployeeComboModel employeeCmbModel = new EmployeeComboModel();

		return (new EmployeeComboBox(employeeCmbModel));
	}

	/**
	 * This method allow to refresh the list of the employees of a plant, depending on
	 * the plant passed as parameter.
	 *
	 * @param plant Object of type obvatia.bl.plant.Plant
	 */
	public void refresh(Plant plant)
	{
		// A null plant empties the list and clears prevPlant, so a later refresh with
		// any plant reloads the list.
		if (plant == null)
		{
			// Set no datasource!
			employeeCmbModel.setDataArray(null);
			prevPlant = 0;

			// Done, return
			return;
		}
		else if (plant.getID() == prevPlant)
		{
			// Nothing has to be done, just return
			return;
		}

		// Store plant ID
		prevPlant = plant.getID();

		// Get database data
		try
		{
			ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getAllEmployeesForPlant(plant.getID());
			employeeCmbModel.setDataArray(dataArray);
		}
		catch (Exception ex)
		{
			prevPlant = 0;
			ExceptionHandler.handle(ex);
		}
	}

	public void refresh(Plant plant, boolean onlyActiveEmployees)
	{
		prevPlant = 0;
		try
		{
			// With a null plant sc stays null, so the query runs with no plant filter.
			SelectionCriteria sc = null;
			if (plant != null)
			{
				sc = new SelectionCriteria();
				sc.addCondition("plant_id", 1, new Long(
						plant.getID()),
						9);

				if (onlyActiveEmployees)
				{
					// Both date conditions use today's date, keeping employees whose active and
					// inactive dates bracket today.
					Calendar c = Calendar.getInstance();
					Date today = HelperTools.util2SQLDate(c.getTime());

					sc.addCondition("dateactive", 5, today, 9);
					sc.addCondition("dateinactive", 4, today, 9);
				}
			}
			ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getAllEmployeesForPlant(sc);
			employeeCmbModel.setDataArray(dataArray);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
	}

	public void refresh(Plant aPlant, boolean justCollectionResponsible, boolean justDrivers)
	{
		prevPlant = 0;
		try
		{
			// A null plant leaves sc null, so no plant filter is applied before the role flags.
			SelectionCriteria sc = null;
			if (aPlant != null)
			{
				sc = new SelectionCriteria();
				sc.addCondition("plant_id", 1, new Long(
						aPlant.getID()),
						9);
			}
			ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getAllEmployees(sc,justCollectionResponsible,justDrivers);
			employeeCmbModel.setDataArray(dataArray);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
	}

	public void refreshDrivers(Plant aPlant)
	{
		// Includes web service transfer drivers by default.
		refreshDrivers(aPlant, true);
	}

	public void refreshDrivers(Plant aPlant, boolean includeWebServiceTransfer)
	{
		prevPlant = 0;
		try
		{
			// Throws NullPointerException on a null plant; the exception is passed to
			// ExceptionHandler.
			ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getRCDrivers(aPlant.getID(), includeWebServiceTransfer);
			employeeCmbModel.setDataArray(dataArray);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
	}

	/**
	 *
	 * @param plant                a filter
	 * @param sterilizerEmployees  a filter
	 * @param recallEmployees      a filter
	 */
	public void refreshEmployeesForPlant(Plant plant, boolean sterilizerEmployees, boolean recallEmployees)
	{
		prevPlant = 0;
		try
		{
			SelectionCriteria sc = null;
			if (plant != null)
			{
				sc = new SelectionCriteria();
				sc.addCondition("plant_id", 1, new Long(
						plant.getID()),
						9);

				// Each flag set to true narrows the result; false adds no filter, so it includes
				// employees of both kinds.
				if (sterilizerEmployees)
					sc.addCondition("sterilizerEmployees",1,Boolean.TRUE,9);
				if (recallEmployees)
					sc.addCondition("recallEmployees",1,Boolean.TRUE,9);
			}
			ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getAllEmployeesForPlant(sc);
			employeeCmbModel.setDataArray(dataArray);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
	}
}
