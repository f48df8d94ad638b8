/*
 * Declares persistence for Flag objects: a web availability check, lookups by flag code and by
 * automatic flag ID, a FlagDTO list, and flag lists filtered per dialog or by selection criteria.
 */
package obvatia.dal.garment;

import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import obvatia.dto.ra.FlagDTO;

import obvatia.bl.garment.Flag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of Flag objects, implemented by PDFlag.
 */
public interface IPDFlag extends IPersistenceDelegate<Flag> {

	public boolean areFlagsForWebAvailable() throws ServerArchipelException;

	public long getFlagForFlagGarments(String flagCode) throws ServerArchipelException;

	public Flag getFlagForAutomaticFlagID(long autoFlagID) throws ServerArchipelException;

	ArrayList<FlagDTO> getAllFlagsForRA() throws ServerArchipelException;

	/**
	 * dialogCode is a raw ArrayList despite its singular name, and the result elements are Flag
	 * objects.
	 */
	ArrayList<Flag> getAllSelectableFlagsForDialog(short flagType, ArrayList dialogCode, boolean selectable,
			boolean getAllDialogsWhereSelectable) throws ServerArchipelException;

	ArrayList getAllNoAutomaticFlags(SelectionCriteria sc, long flagID) throws ServerArchipelException;
}
