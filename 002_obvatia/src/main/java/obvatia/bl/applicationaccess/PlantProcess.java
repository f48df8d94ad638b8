package obvatia.bl.applicationaccess;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import obvatia.bl.PersistentObject;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.plant.Plant;
import obvatia.loadbalancer.IPlantProcess;

/**
 * A process (a job of the server, see Process) scheduled for one plant: how often it runs
 * (frequency), at which time of day, on which application server or cluster, with the scripts
 * run before and after it, and the state of its last run (status: 0 new, 1 in progress, 2 run
 * successfully, 3 failed, 5 post-script failed, 6 stopped).
 * <p>
 * Frequencies below FREQUENCY_DAILY repeat at a fixed interval and take no start time (1 every
 * minute, 2 every 5 minutes, 3 every 10 minutes, 4 every 15 minutes, 5 every 30 minutes, 6 every
 * hour, 7 every 2 hours, 8 every 4 hours, 9 every 6 hours, 10 every 12 hours); FREQUENCY_DAILY and
 * FREQUENCY_WEEKLY run at the start time of the day.
 */
public class PlantProcess extends PersistentObject implements IPlantProcess {

	private static final long serialVersionUID = 1L;

	/** runs once a day at the start time */
	public static final int FREQUENCY_DAILY = 20;
	/** runs once a week at the start time, on the week day of its scheduled date */
	public static final int FREQUENCY_WEEKLY = 21;

	private static final long MINUTE = 60000L;
	private static final long DAY = 24 * 60 * MINUTE;
	/** the interval of the frequencies below FREQUENCY_DAILY, in minutes, by frequency */
	private static final int[] INTERVAL_MINUTES = { 0, 1, 5, 10, 15, 30, 60, 120, 240, 360, 720 };

	private AbsLogProcessJob absLogProcessJob;
	private boolean active;
	private AppServerCluster appServerCluster;
	private ApplicationServer applicationServer;
	private int frequency;
	private Timestamp lastRun;
	private Plant plant;
	private DatabaseScript postScript;
	private DatabaseScript preScript;
	private Process process;
	private ApplicationServer processedByAppSrv;
	private Timestamp scheduledDateTime;
	private DatabaseScript scheduledScript;
	private Time startTime;
	private int status;

	public PlantProcess() {
	}

	public PlantProcess(long id) {
		super(id);
	}

	public AbsLogProcessJob getAbsLogProcessJob() {
		return absLogProcessJob;
	}

	public void setAbsLogProcessJob(AbsLogProcessJob absLogProcessJob) {
		this.absLogProcessJob = absLogProcessJob;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public AppServerCluster getAppServerCluster() {
		return appServerCluster;
	}

	public void setAppServerCluster(AppServerCluster appServerCluster) {
		this.appServerCluster = appServerCluster;
	}

	public ApplicationServer getApplicationServer() {
		return applicationServer;
	}

	public void setApplicationServer(ApplicationServer applicationServer) {
		this.applicationServer = applicationServer;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public Timestamp getLastRun() {
		return lastRun;
	}

	public void setLastRun(Timestamp lastRun) {
		this.lastRun = lastRun;
	}

	/** @return the time between two runs, in milliseconds */
	public long getMillisecondsScheduledProcessFrequency() {
		if (frequency == FREQUENCY_WEEKLY)
			return 7 * DAY;
		if (frequency >= FREQUENCY_DAILY || frequency < 1 || frequency >= INTERVAL_MINUTES.length)
			return DAY;
		return INTERVAL_MINUTES[frequency] * MINUTE;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public DatabaseScript getPostScript() {
		return postScript;
	}

	public void setPostScript(DatabaseScript postScript) {
		this.postScript = postScript;
	}

	public DatabaseScript getPreScript() {
		return preScript;
	}

	public void setPreScript(DatabaseScript preScript) {
		this.preScript = preScript;
	}

	public Process getProcess() {
		return process;
	}

	public void setProcess(Process process) {
		this.process = process;
	}

	public ApplicationServer getProcessedByAppSrv() {
		return processedByAppSrv;
	}

	public void setProcessedByAppSrv(ApplicationServer processedByAppSrv) {
		this.processedByAppSrv = processedByAppSrv;
	}

	public Timestamp getScheduledDateTime() {
		return scheduledDateTime;
	}

	public void setScheduledDateTime(Timestamp scheduledDateTime) {
		this.scheduledDateTime = scheduledDateTime;
	}

	public DatabaseScript getScheduledScript() {
		return scheduledScript;
	}

	public void setScheduledScript(DatabaseScript scheduledScript) {
		this.scheduledScript = scheduledScript;
	}

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** @return the next run after now */
	public Timestamp computeScheduledDateTime() {
		return computeScheduledDateTime(Calendar.getInstance());
	}

	/**
	 * @return the next run after the given moment: one interval later for an interval frequency,
	 *         else the next start time of the day (a process without a start time starts at
	 *         midnight), for a weekly process on the week day of its current scheduled date
	 */
	public Timestamp computeScheduledDateTime(Calendar now) {
		if (frequency < FREQUENCY_DAILY)
			return new Timestamp(now.getTimeInMillis() + getMillisecondsScheduledProcessFrequency());
		Calendar next = (Calendar) now.clone();
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(startTime != null ? startTime.getTime() : 0);
		next.set(Calendar.HOUR_OF_DAY, startTime != null ? start.get(Calendar.HOUR_OF_DAY) : 0);
		next.set(Calendar.MINUTE, startTime != null ? start.get(Calendar.MINUTE) : 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (!next.after(now))
			next.add(Calendar.DAY_OF_MONTH, 1);
		if (frequency == FREQUENCY_WEEKLY && scheduledDateTime != null) {
			Calendar scheduled = Calendar.getInstance();
			scheduled.setTimeInMillis(scheduledDateTime.getTime());
			while (next.get(Calendar.DAY_OF_WEEK) != scheduled.get(Calendar.DAY_OF_WEEK))
				next.add(Calendar.DAY_OF_MONTH, 1);
		}
		return new Timestamp(next.getTimeInMillis());
	}

	/** @return a short description: the ID, the process and the plant */
	public String smallInfo() {
		return "[" + getID() + " " + (process != null ? process.getDescription() : "") + " "
				+ (plant != null ? plant.getCode() : "") + "]";
	}

	@Override
	public String toString() {
		return smallInfo() + " status " + status + ", frequency " + frequency + ", start time " + startTime
				+ ", scheduled " + scheduledDateTime + ", last run " + lastRun;
	}
}
