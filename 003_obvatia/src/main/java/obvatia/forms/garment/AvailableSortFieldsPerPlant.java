/*
 * Ties the sort-field choice of a sorting definition to a plant, both when setOwner stamps the
 * definition and when the header's owner field is filled. The plant is looked up again on each
 * call. It is the parent grid's parent object when that is a Plant, and otherwise the plant of the
 * current business unit.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.SortingDefinition;
import obvatia.bl.plant.Plant;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;

/**
 * Choice of the sort fields of a plant's sorting definition: the plant of the grid's form, else the
 * current plant.
 */
public class AvailableSortFieldsPerPlant extends AvailableSortFieldsGeneric {

	public AvailableSortFieldsPerPlant(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
		super(accessLevel, tablePanel, dbAccessEnabled);
	}

	protected void setOwner(SortingDefinition sortingDefinition) {
		sortingDefinition.setPlant(getPlant());
	}

	private Plant getPlant() {
		return parentTablePanel.getParentObject() instanceof Plant ? (Plant) parentTablePanel.getParentObject()
				: ABSSettings.getCurrentBusinessUnit().getPlant();
	}

	protected String getOwnerLabel() {
		return ABSResourceBundle.getBundle("SortingDefinition_Res").getString("lblPlant");
	}

	public void fillHeaderPanelControls() {
		Plant plant = getPlant();
		// There is no null check here, so getPlant must yield a plant whenever the header is
		// filled.
		txtOwner.setText(plant.getCode(), plant.getName());
	}
}
