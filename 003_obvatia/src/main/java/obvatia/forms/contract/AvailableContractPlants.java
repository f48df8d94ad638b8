/*
 * Provides a selection dialog that links plants to a contract. The available side lists plants
 * fetched from the plant manager. The selected side is the parent table panel's rows not flagged
 * 'D'. Each plant the user picks is turned into a new active PlantsPerRSContract tied to the
 * parent Contract. The inner table model shows each plant's code and name.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.PlantsPerRSContract;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class AvailableContractPlants extends JABSAvailableOptions{
	

	/**
	 * Supplies the form and list titles.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");

	public AvailableContractPlants(int accessLevel, JABSTablePanel tablePanel) {
		super(accessLevel, tablePanel);
		setTitleForm(res.getString("titleSelectPlants"));
		setTitleAvailable(res.getString("titleAvailable_Plants"));
		setTitleSelected(res.getString("titleSelected_Plants"));
		// Sorting is switched off on the dialog's table.
		table.setSortingAllowed(false);
	}

	@Override
	public ArrayList<Plant> getInitialCollectionAvailable() {
		ArrayList<Plant> allData = new ArrayList<Plant>();
		try {
			// Queries with a newly built SelectionCriteria and no further settings.
			allData = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(
					new SelectionCriteria(), Plant.class);
		} catch (Exception ex) {
			// On failure the error is shown to the user and an empty list is returned, so the
			// dialog still opens.
			ExceptionHandler.handleWithDialog(ex,ex.getMessage());
		}
		return allData;
	}

	@Override
	public ArrayList<PlantsPerRSContract> getCollectionSelected() {
		ArrayList<PlantsPerRSContract> selectedArray = new ArrayList<PlantsPerRSContract>();
		// Reads straight from the parent panel's model and returns the same row objects, not
		// copies.
		ArrayList<PlantsPerRSContract> array = parentTablePanel.getTableModel().getDataArray();
		for (PlantsPerRSContract plantPerContract : array) {
			// Rows flagged 'D' are left out of the selected side.
			if (plantPerContract.getDbFlag() != 'D')
				selectedArray.add(plantPerContract);
		}
		return selectedArray;
	}

	@Override
	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		Plant plant = (Plant) po;
		// The parent object must be a Contract, or the cast throws.
		Contract contract = (Contract) this.getParentObject();
		// The link takes the plant's ID, code and name, and is marked active.
		PlantsPerRSContract plantPerContract = new PlantsPerRSContract(plant.getID());
		plantPerContract.setContract(contract);
		plantPerContract.setCode(plant.getCode());
		plantPerContract.setName(plant.getName());
		plantPerContract.setActive(true);
		return plantPerContract;
	}
	/*
	 * The header Panel has to be empty here
	 */

	@Override
	public void fillHeaderPanelControls() {
	}

	@Override
	protected void createHeaderPanel() {
		headerPanel  = new ABSGridBagPanel();
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MyDefaultAvailableTableModel();
	}

	protected class MyDefaultAvailableTableModel extends DefaultAvailableTableModel{
		
		protected MyDefaultAvailableTableModel(){
			super();
		}

		@Override
		public Object getValueAt(int row, int col){
			// Each row holds a Plant; column 0 gives its code, column 1 its name, and any other
			// column gives null.
			Plant plant = (Plant)getObjectAt(row);
			switch(col){
			case 0:
				return plant.getCode();
			case 1:
				return plant.getName();
			}
			return null;
		}
	}
}
