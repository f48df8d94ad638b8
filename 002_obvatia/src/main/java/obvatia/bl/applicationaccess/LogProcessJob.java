package obvatia.bl.applicationaccess;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.plant.Plant;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDAbsLog;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobLine;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobPart;
import obvatia.dal.applicationaccess.IPDAbsLogStackTrace;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.exceptions.ServerArchipelException;

/**
 * Writes the process log in the database: a job for each run of a process or of a dialog's work,
 * a part for each log of the job (see ScheduledProcessLogFile) and the lines of the parts. Each
 * write is committed in a transaction of its own, so the log stays when the work itself is rolled
 * back.
 */
@Service
public class LogProcessJob extends GenericService {

	private IPDAbsLogProcessJob pdAbsLogProcessJob;
	private IPDAbsLogProcessJobPart pdAbsLogProcessJobPart;
	private IPDAbsLogProcessJobLine pdAbsLogProcessJobLine;
	private IPDDialogs pdDialogs;
	private IPDAbsLog pdAbsLog;
	private IPDAbsLogStackTrace pdAbsLogStackTrace;

	/**
	 * Creates the job of the context, started now, for the plant of the context (or of the
	 * session), its plant process, workstation and dialog.
	 *
	 * @return the stored job
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public AbsLogProcessJob createAbsLogProcessJobObject(ContextAbsLogProcessJobCreation context)
			throws ServerArchipelException {
		AbsLogProcessJob job = new AbsLogProcessJob();
		job.setStartTimestamp(new Timestamp(System.currentTimeMillis()));
		if (context.getPlantID() > 0)
			job.setPlant(new Plant(context.getPlantID()));
		else if (getSession() != null && getSession().getCurrentBusinessUnit() != null)
			job.setPlant(getSession().getCurrentBusinessUnit().getPlant());
		if (context.getPlantProcessID() > 0)
			job.setPlantProcess(new PlantProcess(context.getPlantProcessID()));
		if (context.getWorkstationID() > 0)
			job.setWorkstation(new Workstation(context.getWorkstationID()));
		if (context.getDialogCode() != null)
			job.setDialog(pdDialogs.getDialogForCode(context.getDialogCode()));
		job.setSystemUserID(getSession() != null ? getSession().getSysUserProfile().getID() : 0);
		job.setID(pdAbsLogProcessJob.create(job));
		return job;
	}

	/** @return the stored part (with its ID) */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public AbsLogProcessJobPart createAbsLogProcessJobPart(AbsLogProcessJobPart part) throws ServerArchipelException {
		part.setID(pdAbsLogProcessJobPart.create(part));
		return part;
	}

	/** stores a line of the part with the given ID */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void writeAbsProcessLogLineToDB(long absLogProcessJobPartID, String message, int priority)
			throws ServerArchipelException {
		AbsLogProcessJobLine line = new AbsLogProcessJobLine();
		line.setAbsLogProcessJobPart(new AbsLogProcessJobPart(absLogProcessJobPartID));
		line.setMessage(message);
		line.setPriority(priority);
		pdAbsLogProcessJobLine.create(line);
	}

	/** stores now as the end of the job */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updateAbsLogProcessJobForEndTimestamp(long absLogProcessJobID) throws ServerArchipelException {
		pdAbsLogProcessJob.updateAbsLogProcessJobForEndTimestamp(absLogProcessJobID);
	}

	/**
	 * Stores a message of the server log in ABSLOG, for the plant of the session when there is one,
	 * with the stack trace of the throwable when there is one.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void writeGeneralLogMessage(int priority, String message, Throwable thr) throws ServerArchipelException {
		AbsLog absLog = new AbsLog();
		absLog.setLogSource("SERVER");
		absLog.setPriority(priority);
		absLog.setMessage(message);
		if (getSession() != null && getSession().getCurrentBusinessUnit() != null)
			absLog.setPlant(getSession().getCurrentBusinessUnit().getPlant());
		absLog.setID(pdAbsLog.create(absLog));
		if (thr != null) {
			StringWriter trace = new StringWriter();
			thr.printStackTrace(new PrintWriter(trace));
			AbsLogStackTrace stackTrace = new AbsLogStackTrace();
			stackTrace.setAbsLog(absLog);
			stackTrace.setStackTrace(trace.toString());
			pdAbsLogStackTrace.create(stackTrace);
		}
	}
}
