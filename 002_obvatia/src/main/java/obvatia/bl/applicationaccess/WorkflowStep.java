/*
 * Holds one step of a workflow: a back reference to its Workflow, an int step type, a sequence
 * number, an active flag and a db flag.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObjectDesc;

public class WorkflowStep extends PersistentObjectDesc implements IPOSequence {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private char dbFlag = ' ';
	/**
	 * An int code that starts at 0 and accepts any value.
	 */
	private int stepType;
	/**
	 * A short, so values past 32767 wrap when cast; (short) 40000 becomes -25536.
	 */
	private short sequenceNumber;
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

	/** the place of the step in its workflow */
	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	/**
	 * Sets only the back reference; the step is not added to the workflow's getWorkflowSteps list.
	 */
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}
}
