/*
 * Adds a toolbar listing, a maximum display sequence and a wizard-menu lookup to the generic
 * persistence delegate for Workflow.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Workflow;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of Workflow objects.
 */
public interface IPDWorkflow extends IPersistenceDelegate<Workflow> {

	/**
	 * Filters by both a business unit ID and a user group ID.
	 */
	public ArrayList<Workflow> getAllWorkflowsForToolbar(long businessUnitID, long userGroupID) throws ServerArchipelException;

	/**
	 * Takes no argument and returns the maximum as an int.
	 */
	public int getMaxDisplaySequenceForWorkflow() throws ServerArchipelException;

	/**
	 * Loads one Workflow by ID for the wizard menu.
	 */
	public Workflow getWorkflowForWizardMenu(long workflowID) throws ServerArchipelException;
}
