/*
 * A named step of a process job that links back to its AbsLogProcessJob and holds that step's
 * lines.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class AbsLogProcessJobPart extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private AbsLogProcessJob absLogProcessJob;
	/**
	 * A raw ArrayList, so no element type is checked; it is null until set, and the getter hands
	 * out the same list, so a caller's changes alter this part.
	 */
	private ArrayList allAbsLogProcessJobLines;
	private String processName;

	public AbsLogProcessJobPart() {
	}

	public AbsLogProcessJobPart(long id) {
		super(id);
	}

	public AbsLogProcessJob getAbsLogProcessJob() {
		return absLogProcessJob;
	}

	public void setAbsLogProcessJob(AbsLogProcessJob absLogProcessJob) {
		this.absLogProcessJob = absLogProcessJob;
	}

	public ArrayList getAllAbsLogProcessJobLines() {
		return allAbsLogProcessJobLines;
	}

	public void setAllAbsLogProcessJobLines(ArrayList allAbsLogProcessJobLines) {
		this.allAbsLogProcessJobLines = allAbsLogProcessJobLines;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}
}
