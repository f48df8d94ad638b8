/*
 * Declares persistence for CharacteristicsTemplate objects: a criteria-driven collection load,
 * template line queries, deletion of a flex field group, and lookups by code and dialog ID or by
 * dialog code.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of CharacteristicsTemplate objects, implemented by PDCharacteristicsTemplate.
 */
public interface IPDCharacteristicsTemplate extends IPersistenceDelegate<CharacteristicsTemplate> {

	public ArrayList<CharacteristicsTemplate> getCollection(SelectionCriteria sc, boolean loadCharacteristics)
			throws ServerArchipelException;

	/**
	 * Overloaded by a variant that adds onlyForFlexFields; IPDCharacteristicsTemplateLine declares
	 * the same pair of signatures.
	 */
	public ArrayList<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(long characteristicTemplateID, boolean onlyActive)
			throws ServerArchipelException;

	public ArrayList<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(long characteristicTemplateID, boolean onlyActive, boolean onlyForFlexFields)
			throws ServerArchipelException;

	public void deleteFlexFieldGroup(long id) throws ServerArchipelException;

	public CharacteristicsTemplate getCharacteristicsTemplateForCodeAndDialog(String code, long dialogID)
			throws ServerArchipelException;

	/**
	 * Declared without public, which changes nothing because interface methods are public anyway.
	 */
	ArrayList<CharacteristicsTemplate> getAllFlexFieldsPerDialog(String dialogCode) throws ServerArchipelException;
}
