/*
 * Presents plant departments in a combo box backed by a code/description table model. Several
 * refresh methods load the list from the app server's plant manager, and each one either replaces
 * the model's data or adds to it. The static factories can override setEnabled so that enabling
 * also depends on workstation settings or a delegate. Each refresh skips the server call when its
 * cache key matches the last load: plantID and customerID for refresh, refreshForPlant and the
 * per-customer refresh, and lastPlantID and lastCustID for the others. A lazily built "<All>"
 * placeholder can be appended, selected and detected.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.PlantDepartment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public class PlantDepartmentComboBox extends JABSComboBox {

	/**
	 * Code of the placeholder entry; isALLSelected recognises the placeholder by this code
	 * together with an ID of zero or less.
	 */
	private static final String ALL = "<All>";

	/**
	 * Guards the lazy creation of the shared placeholder in getDummyALLPlantDepartment.
	 */
	private final transient Object CMB_SYNC_LOCK = new Object();

	private ABSCodeDescriptionTableModel model;

	/**
	 * Plant last loaded by refresh or refreshForPlant, where -1 means none is cached; the
	 * per-customer refresh resets it so that the next plant refresh reloads.
	 */
	private long plantID = -1;

	/**
	 * Customer last loaded by refreshPlantDepartmentPercustomer; the plant refreshes reset it to
	 * -1 so that the next per-customer call reloads.
	 */
	private long customerID = -1;

	private boolean checkBU = false;

	private boolean showFromOtherPlants = false;
	private boolean showFromAllPlants = false;

	/**
	 * Keys passed to the inherited isOptimisedRefreshFor and setLastRefresh to tell a plant load
	 * from a customer load.
	 */
	private int REFRESH_PLANT = 1;

	private int REFRESH_CUST = 2;

	/**
	 * Cache keys for refreshPlantDepartmentsForPlant, refreshPlantDepartmentsForPlantID and the
	 * customer Def/Proc BU refreshes, kept apart from plantID and customerID.
	 */
	private long lastPlantID = -1;

	private long lastCustID = -1;

	/**
	 * Package-private, so code outside this package builds boxes through the static factories.
	 */
	PlantDepartmentComboBox(ABSCodeDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	@Override
	public boolean shouldAppearHightlighted(Object obj) {
		// Returns true only for a PlantDepartment that is absent from the model's data, such as a
		// value set on the box that the loaded list lacks; any other object gives false.
		if (obj != null && obj instanceof PlantDepartment) {
			return !((ABSCodeDescriptionTableModel) getModel())
					.getDataArray().contains(obj);
		}

		return false;
	}

	/**
	 * @return new plant department combo box
	 */
	public static PlantDepartmentComboBox createComboBox() {
		return new PlantDepartmentComboBox(new ABSCodeDescriptionTableModel());
	}

	/**
	 * Creates "Plant Departments" combo box that checks dependency between this
	 * and "workstation type" settings: enabled only when no plant department
	 * is set in the workstation settings.
	 * 
	 * @return PlantDepartmentComboBox
	 */
	public static PlantDepartmentComboBox createComboBoxWO_Dependent() {
		return new PlantDepartmentComboBox(new ABSCodeDescriptionTableModel()) {
			@Override
			public void setEnabled(boolean enabled) {
				// Without workstation settings, the call returns and leaves the enabled state as
				// it was.
				if (ABSSettings.getWorkstationSettings() == null) {
					return;
				}
				// Enables the box only when enabling is requested and the workstation has no plant
				// department of its own.
				super.setEnabled(enabled
						&& (ABSSettings.getWorkstationSettings()
								.getPlantDepartment() == null));
			}
		};
	}

	/**
	 * Creates combo box that presents list of plant departments.
	 * Enabled when workstation type has
	 * "Deliver Note All Plant Departments" setting = 1(Checked)
	 * 
	 * @return PlantDepartmentComboBox
	 */
	public static PlantDepartmentComboBox createComboBoxWO_PlantDepartment_Dependent() {
		return new PlantDepartmentComboBox(new ABSCodeDescriptionTableModel()) {
			@Override
			public void setEnabled(boolean enabled) {
				if (ABSSettings.getWorkstationSettings() == null) {
					return;
				}
				// Enables the box only when enabling is requested and the workstation's
				// all-plant-departments setting equals 1.
				super.setEnabled(enabled
						&& (ABSSettings.getWorkstationSettings()
								.getDelNoteAllPlantDepartments() == 1));
			}
		};
	}

	/**
	 * Creates "Plant Departments" combo box enabled only when the delegate
	 * allows it.
	 * 
	 * @return PlantDepartmentComboBox
	 */
	public static PlantDepartmentComboBox createComboBoxEnableDependent(
			final IAbsComponentEnable delegate) {
		return new PlantDepartmentComboBox(new ABSCodeDescriptionTableModel()) {
			@Override
			public void setEnabled(boolean enabled) {
				// The delegate can veto enabling, but a request to disable always passes through.
				super.setEnabled(enabled && delegate.shouldEnable());
			}
		};
	}

	/**
	 * Updates model with information from database
	 * 
	 * @param plantID tells which plant owns required Plant Departments
	 */
	public void refresh(long plantID) {
		refresh(plantID, false);
	}

	public void refresh(long plantID, boolean addAll) {
		refresh(plantID, addAll, false);
	}

	public void refresh(long plantID, boolean addAll, boolean checkBU) {
		refresh(plantID, addAll, checkBU, false);
	}

	public void refresh(long plantID, boolean addAll, boolean checkBU,
			boolean showFromOtherPlants) {
		refresh(plantID, addAll, checkBU, showFromOtherPlants, false);
	}

	/** return list depending on the parameters */
	public void refresh(long plantID, boolean addAll, boolean checkBU,
			boolean showFromOtherPlants, boolean showFromAllPlants) {

		// Skips the load when the plant, the BU check and both show flags match the last load;
		// addAll is not compared, so a call that differs only in addAll keeps the current list.
		if (this.plantID == plantID && this.checkBU == checkBU &&
				this.showFromOtherPlants == showFromOtherPlants &&
				this.showFromAllPlants == showFromAllPlants)
			return;

		this.plantID = plantID;
		// Clearing customerID makes a later per-customer refresh reload.
		this.customerID = -1;
		this.checkBU = checkBU;
		this.showFromOtherPlants = showFromOtherPlants;
		this.showFromAllPlants = showFromAllPlants;

		ArrayList plantDepartments = null;
		try {

			// With checkBU set, the plant and show flags are ignored. Otherwise the method loads
			// the other plants of plantID, this plant only, or every plant through
			// getAllFromOtherPlants(-1). For the first two cases, a plantID of 0 or less gives a
			// null list.
			if (!checkBU) {
				if (showFromOtherPlants) {
					plantDepartments = plantID > 0 ? ProxyAppServer
							.getInstance().getPlantMgr()
							.getAllFromOtherPlants(plantID) : null;
				} else if (!showFromAllPlants) {
					plantDepartments = plantID > 0 ? ProxyAppServer
							.getInstance().getPlantMgr()
							.getAllPlantDepartments(plantID) : null;
				} else {
					plantDepartments = ProxyAppServer.getInstance()
							.getPlantMgr().getAllFromOtherPlants(-1);
				}
			} else
				plantDepartments = ProxyAppServer.getInstance().getPlantMgr()
						.getPlantDepartmentsWithBUCheck();
			if (addAll) {
				// Asks for placeholder ID -2 when showing all plants and -1 otherwise. For
				// example, plantID 0 with addAll true and no flags yields a list holding only
				// "<All>".
				PlantDepartment plDept = getDummyALLPlantDepartment(
						!showFromAllPlants ? -1 : -2, true);
				if (plantDepartments == null)
					plantDepartments = new ArrayList();

				plantDepartments.add(plDept);
			}
		} catch (Exception ex) {
			// Resetting the key lets the next call with the same arguments retry instead of
			// returning early.
			this.plantID = -1;
			ExceptionHandler.handle(ex);
		} finally {
			// Runs on success and on failure, so after an error the model gets whatever list was
			// built, which is null if the load itself failed.
			model.setDataArray(plantDepartments);
		}
	}

	/**
	 * Updates model with information from database
	 * 
	 * @param plantID tells which plant owns required Plant Departments
	 */
	public void refreshForPlant(long plantID, boolean addAll) {

		// Only positive IDs are cached, so plantID 0 or less always rebuilds, giving an empty
		// model or "<All>" alone. Only the plant is compared, not the flags used by refresh.
		if (plantID > 0 && this.plantID == plantID)
			return;

		this.plantID = plantID;
		this.customerID = -1;
		ArrayList plantDepartments = null;
		try {

			plantDepartments = plantID > 0 ? ProxyAppServer.getInstance()
					.getPlantMgr().getAllPlantDepartments(plantID) : null;
			if (addAll) {
				PlantDepartment plDept = getDummyALLPlantDepartment();
				if (plantDepartments == null)
					plantDepartments = new ArrayList();

				plantDepartments.add(plDept);
			}
		} catch (Exception ex) {
			this.plantID = -1;
			ExceptionHandler.handle(ex);
		} finally {
			model.setDataArray(plantDepartments);
		}
	}

	private PlantDepartment dummyALLPlantDepartment;

	private PlantDepartment getDummyALLPlantDepartment() {
		return getDummyALLPlantDepartment(-1, false);
	}

	// Lazily creates the shared "<All>" placeholder entry
	private PlantDepartment getDummyALLPlantDepartment(long id,
			boolean addSysUserAndTimestamp) {

		// Double-checked creation under CMB_SYNC_LOCK. The ID, system user and timestamp come from
		// the first call only, and later arguments are ignored.
		if (dummyALLPlantDepartment == null) {
			synchronized (CMB_SYNC_LOCK) {
				if (dummyALLPlantDepartment == null) {
					dummyALLPlantDepartment = new PlantDepartment(id);

					dummyALLPlantDepartment.setCode(ALL);

					if (addSysUserAndTimestamp) {
						dummyALLPlantDepartment.setSystemUserID(1);
						dummyALLPlantDepartment.setTimestamp(new Timestamp(
								System.currentTimeMillis()));
					}
				}
			}
		}

		return dummyALLPlantDepartment;
	}

	/*
	 * update combo : list of plant departments per customer
	 */
	public void refreshPlantDepartmentPercustomer(long customerID) {

		if (this.customerID == customerID)
			return;

		this.customerID = customerID;

		// Clearing plantID makes the next plant refresh reload.
		plantID = -1;

		ArrayList plantDepartments = null;
		try {

			plantDepartments = ProxyAppServer
					.getInstance()
					.getPlantMgr()
					.getAllPlantDepartmentPerCustomer(customerID);
		} catch (Exception ex) {
			// Resetting the key lets the same customer be retried.
			this.customerID = -1;
			ExceptionHandler.handle(ex);
		} finally {
			model.setDataArray(plantDepartments);
		}

	}

	public void setModelData(ArrayList list) {
		model.setDataArray(list);
	}

	public ArrayList getModelData() {
		return model.getDataArray();
	}

	public void selectDefaultPlantDepartment() {

		// Leaves the selection unchanged when the list is empty or has no default entry; the first
		// default entry found wins.
		if (model.getDataArray() == null
				|| model.getDataArray().size() <= 0)
			return;

		PlantDepartment pd = null;
		for (Iterator i = model.getDataArray().iterator(); i.hasNext();) {
			pd = (PlantDepartment) i.next();
			if (pd.isDefault()) {
				setSelectedItem(pd);
				break;
			}
		}
	}

	/** select <All> item in combo */
	public void selectALLPlantDepartment() {
		// Selects the placeholder even if the list lacks it; if none exists yet, it is created
		// with ID -1.
		PlantDepartment pd = getDummyALLPlantDepartment();
		setSelectedItem(pd);
	}

	/** test if <All> item is currently selected */
	public boolean isALLSelected() {

		// Matches the placeholder by an ID of zero or less plus the "<All>" code, so both -1 and
		// -2 count.
		PlantDepartment pd = (PlantDepartment) getSelectedItem();
		if (pd == null)
			return false;
		else
			return ((pd.getID() <= 0) && ALL.equals(pd.getCode()));

	}

	// Fill up the combo with Default and Procurement Business Units Plant
	// Department
	public void refreshForCustomersDefOrProcBU(long customerID) {

		// Skips the load only when the inherited check passes for customer refreshes and the
		// customer matches.
		if (isOptimisedRefreshFor(REFRESH_CUST) && lastCustID == customerID)
			return;

		lastCustID = customerID;

		ArrayList dataArray = null;

		try {
			dataArray = ProxyAppServer
					.getInstance()
					.getPlantMgr()
					.getAllPlantDepForCustomersDefOrProcBU(customerID);
		} catch (Exception ex) {
			lastCustID = -1;
			ExceptionHandler.handle(ex);
		} finally {
			setModelData(dataArray);
		}

		// Reached after a failure too, because the catch block handles the exception.
		setLastRefresh(REFRESH_CUST);

	}

	/**
	 * updates combo data for passed id
	 * 
	 * @param plantID
	 */
	public void refreshPlantDepartmentsForPlant(long plantID) {

		// Skips the load only when the inherited check passes for plant refreshes and the plant
		// matches.
		if (isOptimisedRefreshFor(REFRESH_PLANT) && lastPlantID == plantID)
			return;

		lastPlantID = plantID;

		ArrayList allPlantDep = null;

		try {

			allPlantDep = ProxyAppServer
					.getInstance()
					.getPlantMgr()
					.getAllPlantDepartmentsForCombo(plantID);

		} catch (Exception ex) {
			lastPlantID = -1;
			ExceptionHandler.handle(ex);
		} finally {

			/*
			 * Reload data. Previous selection Will be kept.
			 */
			if (allPlantDep != null) {
				for (Iterator plD = allPlantDep.iterator(); plD.hasNext();) {
					Object pl = plD.next();
					// Adds only entries that getIndexOf cannot find, so existing items and the
					// selection stay and nothing is removed; a null result leaves the model
					// unchanged.
					if (model.getIndexOf(pl) == -1)
						model.addObject(pl);

				}
			}
		}

		setLastRefresh(REFRESH_PLANT);
	}

	/*
	 * Replaces combo data with the plant departments of the given plant.
	 */
	public void refreshPlantDepartmentsForPlantID(long plantID) {

		// Unlike refreshPlantDepartmentsForPlant, this ignores the inherited check and replaces
		// the whole list.
		if (lastPlantID == plantID)
			return;

		lastPlantID = plantID;

		ArrayList allPlantDep = null;

		try {

			allPlantDep = ProxyAppServer
					.getInstance()
					.getPlantMgr()
					.getAllPlantDepartmentsForCombo(plantID);

		} catch (Exception ex) {
			lastPlantID = -1;
			ExceptionHandler.handle(ex);
		} finally {

			setModelData(allPlantDep);
		}

		setLastRefresh(REFRESH_PLANT);
	}

	/**
	 * Fills combo with the customer's Default and Procurement Business Units
	 * plant departments, leaving out those of the given plant.
	 */
	public void refreshForCustomersDefOrProcBUAndExcludePlant(
			long customerID, long plantID) {

		ArrayList dataArray = null;
		ArrayList allPlantDep = null;
		ArrayList result = new ArrayList();
		// Clearing lastCustID makes the next refreshForCustomersDefOrProcBU call reload.
		lastCustID = -1;
		try {
			dataArray = ProxyAppServer
					.getInstance()
					.getPlantMgr()
					.getAllPlantDepForCustomersDefOrProcBU(customerID);
			allPlantDep = ProxyAppServer
					.getInstance()
					.getPlantMgr()
					.getAllPlantDepartmentsForCombo(plantID);

		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		} finally {
			// Without a plant list, the customer list is shown unfiltered. Otherwise entries the
			// plant list contains are dropped: customer A,B,C with plant B gives A,C. A null or
			// empty customer list leaves the model as it was.
			if (allPlantDep == null)
				setModelData(dataArray);
			else {
				if (dataArray != null && dataArray.size() > 0) {
					for (Iterator plD = dataArray.iterator(); plD.hasNext();) {
						Object pl = plD.next();
						if (!allPlantDep.contains(pl))
							result.add(pl);

					}
					setModelData(result);
				}
			}
		}
	}

	/**
	 * @return first default plant department in the combo, or null
	 */
	public PlantDepartment getDefaultPlantDep() {
		// Returns the first default entry in the same way selectDefaultPlantDepartment picks it,
		// without selecting it.
		ArrayList data = ((ABSPOTableModel) this.getModel()).getDataArray();
		PlantDepartment pd;
		if (data != null) {
			for (Iterator<PlantDepartment> it = data.iterator(); it.hasNext();) {
				pd = it.next();
				if (pd.isDefault()) {
					return pd;
				}
			}
		}

		return null;
	}

	/**
	 * @param plantID
	 */
	public void setPlantID(long plantID) {
		// Sets the cache key only, with no reload, so a later refresh with this ID and unchanged
		// flags returns early.
		this.plantID = plantID;
	}
}
