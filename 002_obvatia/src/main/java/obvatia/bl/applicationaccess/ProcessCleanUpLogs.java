/*
 * A prototype-scoped Spring service: initialize must supply the PlantProcess before run, because
 * run reads the plant and its log job from it. run brackets its work with start and end calls on a
 * progress listener tied to that log job. It computes a cutoff date from the plant setting, hands
 * it to the log-job data layer and logs how many entries the layer reports as deleted.
 */
package obvatia.bl.applicationaccess;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Scheduled clean-up of the process logs of a plant: the process log jobs older than the number
 * of days of setting CLEANUPLOGSDAYS (30 when it is not set) are deleted.
 */
@Service
@Scope("prototype")
public class ProcessCleanUpLogs {

	public static final String LOG_NAME = "CleanUpLogs";
	private static final int DEFAULT_DAYS = 30;

	private IPDAbsLogProcessJob pdAbsLogProcessJob;

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(null,
				plantProcess.getAbsLogProcessJob(), LOG_NAME, true);
		proxyPL.startProcess();
		try {
			int days = 0;
			try {
				days = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "CLEANUPLOGSDAYS");
			} catch (Exception e) {
				// A missing or unreadable setting is only logged and leaves days at 0, which the
				// next check replaces with the 30-day default.
				ExceptionHandlerServer.handleWithLogOnly(e, "CLEANUPLOGSDAYS");
			}
			if (days <= 0) {
				days = DEFAULT_DAYS;
			}
			// days is negated so that the cutoff lies that many days before today.
			java.sql.Date cutOff = new java.sql.Date(ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()), -days).getTime());
			int deleted = pdAbsLogProcessJob.deleteAbsProcessLog(cutOff, plantProcess);
			proxyPL.setMessage("Process logs before " + cutOff + " deleted: " + deleted);
		} finally {
			// Runs even when the delete throws, so endProcess follows every startProcess.
			proxyPL.endProcess();
		}
	}
}
