/*
 * Loads the sorting definitions of one plant into the generic grid, filtered by a "plant"
 * condition, and uses the per-plant field dialog for additions. The constructor and populate()
 * take the plant of the current business unit, while the refresh action uses the parent object
 * cast to Plant.
 */
package obvatia.forms.garment;

import obvatia.bl.plant.Plant;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.SelectionCriteria;

/**
 * This is part of a master detail-screen for showing a sorting definition for the current plant.
 * This is the detail-presentation.
 */
public class SortingDefinitionPerPlantTable extends SortingDefinitionGenericTable {

	public SortingDefinitionPerPlantTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
		populate();
	}
	
	public void populate() {
		Plant plant = ABSSettings.getCurrentBusinessUnit().getPlant();
		populate(plant);
	}
	
	public void populate(Plant plant) {
		// Without a plant nothing is queried and the grid keeps its rows.
		if(plant == null) return;
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plant", 1, Long.valueOf(plant.getID()), 9);
		populate(sc);
	}

	public void actionRefreshGrid() {
		if (!actionsBeforeRefresh()) return;
		// Unlike the customer table, every refresh reloads, with no check for an unchanged owner.
		populate((Plant) getParentObject());
		actionsAfterRefresh();
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AvailableSortFieldsPerPlant(getAccessLevel(), this, false);
	}
	
	
}
