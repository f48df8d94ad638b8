package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

import java.util.ArrayList;

/**
 * Workflow of the applicationaccess domain, as its callers use it.
 */
public class Workflow extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private ArrayList<WorkflowStep> workflowSteps;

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

	public ArrayList<WorkflowStep> getWorkflowSteps() {
		return workflowSteps;
	}

	public void setWorkflowSteps(ArrayList<WorkflowStep> workflowSteps) {
		this.workflowSteps = workflowSteps;
	}
}
