/*
 * Holds a workflow as a persistent bean: a code, a display sequence, an active flag, its steps and
 * the user groups attached to it.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

import java.util.ArrayList;

public class Workflow extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private int displaySequence;
	/**
	 * Starts true, so a new Workflow is active until setActive(false); WebMenuDialog, WebMenuGroup
	 * and WorkflowStep instead start with active false.
	 */
	private boolean active = true;
	/**
	 * Both lists are held by reference and start null, so callers must check for null before
	 * iterating.
	 */
	private ArrayList<WorkflowStep> workflowSteps;
	private ArrayList<UserGroupPerWorkflow> userGroups;

	public Workflow() {
	}

	public Workflow(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/** the place of the workflow on the wizard toolbar */
	public int getDisplaySequence() {
		return displaySequence;
	}

	public void setDisplaySequence(int displaySequence) {
		this.displaySequence = displaySequence;
	}

	/** only active workflows are offered on the wizard toolbar */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList<WorkflowStep> getWorkflowSteps() {
		return workflowSteps;
	}

	public void setWorkflowSteps(ArrayList<WorkflowStep> workflowSteps) {
		// Stores the list only; the steps' own workflow references are not updated to point here.
		this.workflowSteps = workflowSteps;
	}

	/** the user groups that run the workflow */
	public ArrayList<UserGroupPerWorkflow> getUserGroups() {
		return userGroups;
	}

	public void setUserGroups(ArrayList<UserGroupPerWorkflow> userGroups) {
		this.userGroups = userGroups;
	}
}
