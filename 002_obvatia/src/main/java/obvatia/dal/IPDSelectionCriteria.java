package obvatia.dal;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCondition;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of the selection criteria that users saved for the search grids (the former way of
 * saving grid searches, converted into grid views).
 */
public interface IPDSelectionCriteria extends IPersistenceDelegate<PersistentObject> {

	/** @return the saved selection criteria of the grid that are not converted yet */
	ArrayList<SelectionCriteria> getSelectionCriteriasForGrid(String gridName) throws ServerArchipelException;

	/** @return the conditions of the saved selection criteria */
	ArrayList<SelectionCondition> getSelectionConditionsForSelectionCriteriaByID(long selectionCriteriaID) throws ServerArchipelException;

	/** marks the saved selection criteria as converted into a grid view */
	void convertSelectionCriteria(long selectionCriteriaID) throws ServerArchipelException;

	/** removes the saved selection criteria of the system user */
	void removeRecordsForSystemUser(long systemUserID) throws ServerArchipelException;
}
