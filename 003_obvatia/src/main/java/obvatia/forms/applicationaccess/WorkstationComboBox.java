package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.models.applicationaccess.WorkstationComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * The class WorkstationComboBox extends the {@link JABSComboBox Workstation
 * combo box}.
 * 
 */
public class WorkstationComboBox extends JABSComboBox
{

	/** the data model for the workstation combo box */
	private WorkstationComboModel sdTableModel;

	/** variables used for optimization */
	private long previuousPlant_id;
	/**
	 * Last device config id loaded by refreshForSorTexxDeviceConfig; kept with previuousPlant_id
	 * so an unchanged pair can skip the server call.
	 */
	private long previousSorTexxDeviceConfigId;
	
	/**
	 * The constructor of the WorkstationComboBox class takes the combo box
	 * functionality from its parent JABSComboBox.
	 * 
	 * @param sdTableModel
	 *            the data model must be sent as parameter
	 */
	private WorkstationComboBox(WorkstationComboModel sdTableModel)
	{
		super(sdTableModel);

		// Both cache keys start at -1 so the first refresh always loads, since no real id matches
		// the sentinel.
		this.previuousPlant_id = -1;
		this.previousSorTexxDeviceConfigId = -1;
		
		this.sdTableModel = sdTableModel;
	}

	/**
	 * Create a new Workstation combo box.
	 * 
	 * @return a combo box for the Workstation table
	 */
	public static WorkstationComboBox createComboBox()
	{
		WorkstationComboModel sdTableModel = new WorkstationComboModel();
		return new WorkstationComboBox(sdTableModel);
	}

	/**
	 * refresh the combobox according to whether the current business unit is to
	 * be used in the selection criteria or not.
	 * 
	 * @param currentBusinessUnit
	 *            if false, the filter on the current business unit will not be
	 *            added in the selection criteria.
	 */
	public void refresh(boolean currentBusinessUnit)
	{
		// -1 is the no business unit sentinel checked in refreshForMobileDeviceBU.
		this.refreshForMobileDeviceBU(currentBusinessUnit, -1);
	}
	
	/**
	 * Refresh the combo box with the workstations of the current plant,
	 * optionally restricted to the given business unit.
	 * 
	 * @param currentBusinessUnit
	 * @param mobileDeviceBU_ID
	 *            the business unit id, or -1 for no business unit filter
	 * 
	 */
	public void refreshForMobileDeviceBU(boolean currentBusinessUnit, long mobileDeviceBU_ID)
	{
		resetOptimisationCache();
		ArrayList<Workstation> data = null;
		SelectionCriteria sc = null;

		// With currentBusinessUnit false the criteria stay null, so the server call gets no filter
		// at all.
		if (currentBusinessUnit)
		{
			sc = new SelectionCriteria();
			sc.addCondition("plant", 1,
					Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);

			// -1 means no business unit filter; any other value, including 0, adds a business unit
			// condition.
			if (mobileDeviceBU_ID != -1)
				sc.addCondition("businessunit", 1, Long.valueOf(mobileDeviceBU_ID), 9);
		}

		try
		{
			data = ProxyAppServer.getInstance().getConfigurationMgr().getAllWorkstations(sc);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			return;
		}
		finally
		{
			// Runs on every exit path, so after a failed load the model is set to null data and
			// the combo is emptied rather than left with stale entries.
			sdTableModel.setDataArray(data);
		}
	}

	/**
	 * Refresh the workstation combo box regarding the selected business unit
	 * in machines form combo box
	 *
	 * @param businessUnitID
	 * 
	 */
	public void refreshForConnectedToBU(long businessUnitID)
	{
		resetOptimisationCache();
		ArrayList<Workstation> data = null;
		SelectionCriteria sc = null;

		// Ids of zero or less mean no filter, so every workstation is loaded.
		if (businessUnitID > 0)
		{
			sc = new SelectionCriteria();
			sc.addCondition("businessunit", 1,
                    Long.valueOf(businessUnitID),
                    9);
		}

		try
		{
			data = ProxyAppServer.getInstance().getConfigurationMgr().getAllWorkstations(sc);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			return;
		}
		finally
		{
			sdTableModel.setDataArray(data);
		}
	}

	/**
	 * Refresh the workstation combo box regarding the selected plant
	 * in machines form combo box
	 *
	 * @param plantID
	 * 
	 */
	public void refreshForConnectedToPlant(long plantID)
	{
		resetOptimisationCache();
		ArrayList<Workstation> data = null;
		SelectionCriteria sc = null;

		if (plantID > 0)
		{
			sc = new SelectionCriteria();
			sc.addCondition("plant", 1, Long.valueOf(plantID), 9);
		}

		try
		{
			data = ProxyAppServer.getInstance().getConfigurationMgr().getAllWorkstations(sc);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			return;
		}
		finally
		{
			sdTableModel.setDataArray(data);
		}
	}
	
	/**
	 * Refresh the combo box with the workstations of the given business unit,
	 * leaving out the excluded items.
	 *
	 * @param businessUnitID
	 * @param excludedItems
	 * 
	 */
	public void refreshForConnectedToBUOptimized(long businessUnitID, ArrayList excludedItems)
	{
		resetOptimisationCache();
		ArrayList<Workstation> data = null;
		SelectionCriteria sc = null;

		if (businessUnitID > 0)
		{
			sc = new SelectionCriteria();
			sc.addCondition("businessunit", 1,
                    Long.valueOf(businessUnitID),
                    9);
		}

		// A null or empty exclusion list adds no condition; the criteria object is created here
		// only when no business unit filter made one.
		if (excludedItems != null && excludedItems.size() > 0)
		{
			if (sc == null)
				sc = new SelectionCriteria();
			sc.addCondition("excludedItems", 1, excludedItems, 9);
		}

		try
		{
			data = ProxyAppServer.getInstance().getConfigurationMgr().getAllWorkstationsForComboBox(sc);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			return;
		}
		finally
		{
			sdTableModel.setDataArray(data);
		}
	}

	/**
	 * 
	 * Refresh the combo box with the workstations of the current plant,
	 * loaded without their details
	 * @param plantID
	 */
	public void refreshWithoutDetails(long plantID)
	{
		// performance optimization
		if (this.optimiseCombo)
		{
			// Skips the reload only for a positive plant id equal to the last one loaded by this
			// method; an id of zero or less always reloads.
			if (plantID > 0 && previuousPlant_id == plantID && previousSorTexxDeviceConfigId == -1) { return; }
			previuousPlant_id = plantID;
			previousSorTexxDeviceConfigId = -1;
		}

		ArrayList<Workstation> data = null;
		SelectionCriteria sc = null;

		// The plantID value only decides whether to filter; the condition itself uses the plant of
		// the current business unit.
		if (plantID > 0)
		{
			sc = new SelectionCriteria();
			sc.addCondition("plant", 1,
					Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
		}

		try
		{
			data = ProxyAppServer.getInstance().getConfigurationMgr().getAllWorkstationsForComboBox(sc);
		}
		catch (Exception ex)
		{
			resetOptimisationCache();
			ExceptionHandler.handle(ex);
			return;
		}
		finally
		{
			sdTableModel.setDataArray(data);
		}
	}
	
	/* GET workstations that are NOT connected to a specific sorTexx device config
	 * 
	 */
	public void refreshForSorTexxDeviceConfig(long plantID, long sorTexxDeviceConfigId)
	{
		// performance optimization
		if (this.optimiseCombo)
		{
			// Unlike refreshWithoutDetails, a repeated non-positive plant id is also skipped here
			// when the config id is unchanged.
			if (previuousPlant_id == plantID && previousSorTexxDeviceConfigId == sorTexxDeviceConfigId) { return; }
			
			previuousPlant_id = plantID;
			previousSorTexxDeviceConfigId = sorTexxDeviceConfigId;
		}

		List<Workstation> data = null;
		try
		{
			// With a plant id of zero or less no call is made, data stays null and the finally
			// block empties the model.
			if (plantID > 0)
				data = ProxyAppServer.getInstance().getApplicationAccessMgr().getWorkstationsNotConnectedToSorTexxDeviceConfig(sorTexxDeviceConfigId, plantID);
		}
		catch (Exception ex)
		{
			resetOptimisationCache();
			ExceptionHandler.handle(ex);
			return;
		}
		finally
		{
			// The cast assumes the manager returns an ArrayList; another List type would fail here
			// with a ClassCastException.
			sdTableModel.setDataArray((ArrayList<Workstation>) data);
		}
	}

	/**
	 * Refresh the combo box with the workstations matching the given criteria
	 * 
	 * @param sc
	 */
	public void refreshForCGP(SelectionCriteria sc)
	{
		resetOptimisationCache();
		ArrayList<Workstation> data = null;

		try
		{
			// The caller's criteria go to the server as given; null means no filter.
			data = ProxyAppServer.getInstance().getConfigurationMgr().getAllWorkstationsForComboBox(sc);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			return;
		}
		finally
		{
			sdTableModel.setDataArray(data);
		}
	}

	/**
	 * @return the data model for the workstation combo box
	 */
	public WorkstationComboModel getSdTableModel()
	{
		return sdTableModel;
	}

	private void resetOptimisationCache()
	{
		previuousPlant_id = -1;
		previousSorTexxDeviceConfigId = -1;
	}
}
