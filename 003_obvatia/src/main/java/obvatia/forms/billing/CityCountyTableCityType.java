package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;

/**
 * The city list of a state.
 */
public class CityCountyTableCityType extends CityCountyTable {

	public CityCountyTableCityType(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, CITY_TYPE);
	}
}
