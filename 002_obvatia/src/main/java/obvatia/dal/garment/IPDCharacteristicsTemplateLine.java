/*
 * Declares child persistence for CharacteristicsTemplateLine rows: bulk add and remove under a
 * template ID, and loading all lines for a parent. It also covers filtered active line queries,
 * the highest sequence number of a template, and deletion of every template line of a
 * characteristic.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CharacteristicsTemplateLine objects, implemented by PDCharacteristicsTemplateLine.
 */
public interface IPDCharacteristicsTemplateLine extends IPDPOChild<CharacteristicsTemplateLine> {

	/**
	 * Both bulk methods take a raw ArrayList, so the element type is not checked at compile time.
	 */
	public void removeAllCharacteristicsTemplateLines(long characteristicsTemplateID, ArrayList characteristicsTemplateLines)
			throws ServerArchipelException;

	public void addAllCharacteristicsTemplateLines(long characteristicsTemplateID, ArrayList characteristicsTemplateLines)
			throws ServerArchipelException;

	public ArrayList loadAllCharacteristicsTemplateLines(long parentID) throws ServerArchipelException;

	public ArrayList<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(long characteristicTemplateID, boolean onlyActive)
			throws ServerArchipelException;

	public ArrayList<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(long characteristicTemplateID, boolean onlyActive, boolean onlyForFlexFields)
			throws ServerArchipelException;

	/**
	 * Returns a short, so a sequence number above 32767 cannot be represented.
	 */
	public short getMaxSequenceNumberForCharacteristicTemplateID(long characteristicTemplateID)
			throws ServerArchipelException;

	public void deleteAllTempLinesForCharacteristicID(long characteristicID) throws ServerArchipelException;
}
