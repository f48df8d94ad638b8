package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

/**
 * Workflow of the applicationaccess domain, as its callers use it.
 */
public class Workflow extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private Object workflowSteps;

	public Workflow() {
	}

	public String getCode() {
		return code;
	}

	public Object getWorkflowSteps() {
		return workflowSteps;
	}
}
