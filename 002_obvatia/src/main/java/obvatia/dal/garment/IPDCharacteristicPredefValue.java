/*
 * Declares child persistence for CharacteristicPredefValue rows. It resolves a predefined value ID
 * from a characteristic ID plus a number and a string value, and fetches the default value object
 * for a characteristic.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CharacteristicPredefValue objects, implemented by PDCharacteristicPredefValue.
 */
public interface IPDCharacteristicPredefValue extends IPDPOChild<CharacteristicPredefValue> {

	public long getPredefinedValueForCharacteristicID(long characteristicID, double numberValue, String stringValue)
			throws ServerArchipelException;

	public CharacteristicPredefValue getDefaultValueForCharacteristicID(long characteristicID)
			throws ServerArchipelException;
}
