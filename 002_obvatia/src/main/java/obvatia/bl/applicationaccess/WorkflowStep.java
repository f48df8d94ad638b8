package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;

/**
 * Workflow Step of the applicationaccess domain, as its callers use it.
 */
public class WorkflowStep extends PersistentObjectDesc implements IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private char dbFlag = ' ';
	private int stepType;
	private Workflow workflow;

	public WorkflowStep() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getStepType() {
		return stepType;
	}

	public void setStepType(int stepType) {
		this.stepType = stepType;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}
}
