/*
 * Declares persistence for Characteristic objects: loading details into a PersistentObject, and
 * list queries for treatment scans and flex fields by SelectionCriteria, dialog ID or
 * characteristic template ID.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of Characteristic objects, implemented by PDCharacteristic.
 */
public interface IPDCharacteristic extends IPersistenceDelegate<Characteristic> {

	/**
	 * Returns void and takes the base PersistentObject type, so callers get no typed result from
	 * this call.
	 */
	public void loadCharacteristicDetails(PersistentObject po, boolean includeDummyPredefinedValues)
			throws ServerArchipelException;

	/**
	 * Both treatment-scan queries return a raw ArrayList, so callers must cast each element.
	 */
	public ArrayList getAllCharacteristicsForMaintainTreatmentScans() throws ServerArchipelException;

	/**
	 * The treatment type IDs arrive as one String, and onlyActive is a boxed Boolean, so it can be
	 * null.
	 */
	public ArrayList getAllTreatmentsAndCharacteristicsForTreatmentScan(String treatmentTypeIDs, Boolean onlyActive)
			throws ServerArchipelException;

	public ArrayList<CharacteristicsTemplateLine> getAllFlexFields(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList<Characteristic> getAllFlexFieldsForDialog(long dialogID) throws ServerArchipelException;

	public ArrayList<Characteristic> selectAllCharacteristicsFromCharacteristicTemplate(long characteristicTemplate_id)
			throws ServerArchipelException;
}
