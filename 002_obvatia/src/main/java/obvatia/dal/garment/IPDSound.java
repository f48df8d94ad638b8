/*
 * Declares data access for Sound records. It adds one lookup returning a raw list of flag sounds
 * for a dialog name.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Sound;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of Sound objects.
 */
public interface IPDSound extends IPersistenceDelegate<Sound> {

	ArrayList getAllFlagSoundsForDialog(String dialogName) throws ServerArchipelException;
}
