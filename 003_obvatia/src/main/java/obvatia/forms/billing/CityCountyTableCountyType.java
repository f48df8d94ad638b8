package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;

/**
 * The county list of a state.
 */
public class CityCountyTableCountyType extends CityCountyTable {

	public CityCountyTableCountyType(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, COUNTY_TYPE);
	}
}
