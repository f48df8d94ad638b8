package obvatia.bl.applicationaccess;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;

/**
 * The log of a process run. Where it goes is the plant's system setting LOGDESTINATION: 0 only the
 * process log in the database, 1 only a log file, 2 both; a value below 0 (the setting cannot be
 * read) writes the log file only. The database lines go to a part of the process log job given
 * (see LogProcessJob); without a job (ID -1) nothing is written to the database.
 * <p>
 * The log file is FOLDER/NAME[_MASK][SUFFIX].log, where the folder defaults to the server's log
 * folder. Lines added without a priority get the default priority of the log.
 */
public class ScheduledProcessLogFile implements IScheduledProcessLogFile {

	/** LOGDESTINATION: the process log in the database only */
	public static final int LOG_TO_DATABASE = 0;
	/** LOGDESTINATION: a log file only */
	public static final int LOG_TO_FILE = 1;
	/** LOGDESTINATION: a log file and the process log in the database */
	public static final int LOG_TO_FILE_AND_DATABASE = 2;

	private static final String NEW_LINE = "\r\n";
	private static final int PRICE_COLUMN_WIDTH = 20;

	private final String logFileName;
	private final int defaultPriority;
	private final boolean toFile;
	private Writer writer;
	private long absLogProcessJobID = -1;
	private long absLogProcessJobPartID = -1;
	/** the text of the line being built by addMessageLine, written out at the next new line */
	private final StringBuilder pendingDbLine = new StringBuilder();

	/**
	 * @param logFileName the name of the log file (without folder and extension)
	 * @param logMask added to the name after '_' when not null (for example the time of the run)
	 * @param suffix added to the name when not null (for example "_Ok")
	 * @param defaultPriority the priority of the lines added without one
	 * @param absLogProcessJobID the process log job of the database lines, or -1
	 * @param settingLogDestination the value of LOGDESTINATION
	 * @param folder the folder of the log file, or null for the server's log folder
	 * @param subFileName the name of the part of the process log job, or null for the log file name
	 */
	public ScheduledProcessLogFile(String logFileName, String logMask, String suffix, int defaultPriority,
			long absLogProcessJobID, int settingLogDestination, String folder, String subFileName)
			throws ServerArchipelException {
		this.defaultPriority = defaultPriority;
		this.toFile = settingLogDestination != LOG_TO_DATABASE;
		String name = logFileName + (logMask != null && !logMask.isEmpty() ? "_" + logMask : "")
				+ (suffix != null ? suffix : "");
		String dir = folder != null ? folder : ABSFolders.getInstance().getLogFolder();
		this.logFileName = (dir == null || dir.isEmpty() ? "" : dir + File.separator) + name + ".log";
		if (toFile) {
			try {
				File file = new File(this.logFileName);
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();
				writer = new FileWriter(file, true);
			} catch (IOException e) {
				throw new ServerArchipelException("Cannot open the log file " + this.logFileName + ": " + e.getMessage(), "");
			}
		}
		if (absLogProcessJobID > 0
				&& (settingLogDestination == LOG_TO_DATABASE || settingLogDestination == LOG_TO_FILE_AND_DATABASE)) {
			this.absLogProcessJobID = absLogProcessJobID;
			boolean created = false;
			try {
				AbsLogProcessJobPart part = new AbsLogProcessJobPart();
				part.setAbsLogProcessJob(new AbsLogProcessJob(absLogProcessJobID));
				part.setProcessName(subFileName != null ? subFileName : logFileName);
				absLogProcessJobPartID = Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(part).getID();
				created = true;
			} finally {
				if (!created)
					closeWriterQuietly();
			}
		}
	}

	public ScheduledProcessLogFile(String logFileName, String logMask, String suffix, int defaultPriority,
			long absLogProcessJobID, int settingLogDestination, String folder) throws ServerArchipelException {
		this(logFileName, logMask, suffix, defaultPriority, absLogProcessJobID, settingLogDestination, folder, null);
	}

	public ScheduledProcessLogFile(String logFileName, String logMask, String suffix, int defaultPriority,
			long absLogProcessJobID, int settingLogDestination) throws ServerArchipelException {
		this(logFileName, logMask, suffix, defaultPriority, absLogProcessJobID, settingLogDestination, null, null);
	}

	/** a log without a process log job in the database */
	public ScheduledProcessLogFile(String logFileName, String logMask, String suffix, int defaultPriority,
			int settingLogDestination) throws ServerArchipelException {
		this(logFileName, logMask, suffix, defaultPriority, -1, settingLogDestination, null, null);
	}

	public ScheduledProcessLogFile(String logFileName, String logMask, long absLogProcessJobID,
			int settingLogDestination, String folder) throws ServerArchipelException {
		this(logFileName, logMask, null, 0, absLogProcessJobID, settingLogDestination, folder, null);
	}

	public ScheduledProcessLogFile(String logFileName, String logMask, long absLogProcessJobID,
			int settingLogDestination) throws ServerArchipelException {
		this(logFileName, logMask, null, 0, absLogProcessJobID, settingLogDestination, null, null);
	}

	/**
	 * The log of a run of the plant process: named after its process and last run, in the process
	 * log job of the plant process, where the plant's LOGDESTINATION says.
	 */
	public ScheduledProcessLogFile(PlantProcess plantProcess, String suffix) throws ServerArchipelException {
		this(plantProcess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantProcess.getLastRun()),
				suffix, 0, plantProcess.getAbsLogProcessJob() != null ? plantProcess.getAbsLogProcessJob().getID() : -1,
				getSettingLogDestination(plantProcess.getPlant()), null, null);
	}

	/** @return the plant's system setting LOGDESTINATION, or -1 when it cannot be read */
	public static int getSettingLogDestination(Plant plant) {
		try {
			return AppServer.getInstance().getIntSettingValue(plant, "LOGDESTINATION");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting system setting LOGDESTINATION");
			return -1;
		}
	}

	/** @return the path of the log file */
	public String getLogFileName() {
		return logFileName;
	}

	/** @return the part of the process log job that receives the lines, or -1 */
	public long getAbsLogProcessJobPartID() {
		return absLogProcessJobPartID;
	}

	public void addMessageLine(String msg) throws ServerArchipelException {
		addMessageLine(msg, defaultPriority, false);
	}

	public void addMessageLine(String msg, int priority) throws ServerArchipelException {
		addMessageLine(msg, priority, false);
	}

	/**
	 * Adds the message to the log; with addNewLine the line ends after it. In the database a line
	 * is stored when it ends (or when the log ends), with the priority of its last part.
	 */
	public void addMessageLine(String msg, int priority, boolean addNewLine) throws ServerArchipelException {
		String text = msg == null ? "" : msg;
		writeToFile(addNewLine ? text + NEW_LINE : text);
		if (absLogProcessJobPartID > 0) {
			pendingDbLine.append(text);
			if (addNewLine)
				flushDbLine(priority);
		}
	}

	@Override
	public void addMessageLinePlusNewLine(String msg) throws ServerArchipelException {
		addMessageLine(msg, defaultPriority, true);
	}

	public void addMessageLinePlusNewLine(String msg, int priority) throws ServerArchipelException {
		addMessageLine(msg, priority, true);
	}

	/** adds the message and a new line to the log file only */
	public void addMessageLineOnlyInASCIIfile(String msg) throws ServerArchipelException {
		writeToFile((msg == null ? "" : msg) + NEW_LINE);
	}

	/** adds a line of a price report: the texts in columns */
	public void addLinePrice(String col1, String col2, String col3, String col4) throws ServerArchipelException {
		addMessageLinePlusNewLine(columns(col1, col2, col3, col4));
	}

	/** adds a line of a price report: the texts in columns, then the price and a message */
	public void addLinePrice(String col1, String col2, String col3, String col4, double price, String message)
			throws ServerArchipelException {
		addMessageLinePlusNewLine(columns(col1, col2, col3, col4, formatPrice(price), message));
	}

	/** adds a line of a price report: the texts in columns, then the price and a message */
	public void addLinePrice(String col1, String col2, String col3, String col4, String col5, String col6,
			String col7, double price, String message) throws ServerArchipelException {
		addMessageLinePlusNewLine(columns(col1, col2, col3, col4, col5, col6, col7, formatPrice(price), message));
	}

	/** adds a line of a price report: the texts in columns, then the old and the new price */
	public void addLinePrice(String col1, String col2, String col3, String col4, double price, double newPrice)
			throws ServerArchipelException {
		addMessageLinePlusNewLine(columns(col1, col2, col3, col4, formatPrice(price), formatPrice(newPrice)));
	}

	/** adds a line of a price report: the texts in columns, then the old and the new price */
	public void addLinePrice(String col1, String col2, String col3, String col4, String col5, String col6,
			String col7, double price, double newPrice) throws ServerArchipelException {
		addMessageLinePlusNewLine(columns(col1, col2, col3, col4, col5, col6, col7, formatPrice(price), formatPrice(newPrice)));
	}

	/** closes the log (a line not ended yet is stored in the database first) */
	@Override
	public void end() throws ServerArchipelException {
		end(false);
	}

	/**
	 * Closes the log; with endJob the end of the process log job is stored as well.
	 */
	public void end(boolean endJob) throws ServerArchipelException {
		boolean flushed = false;
		try {
			if (absLogProcessJobPartID > 0 && pendingDbLine.length() > 0)
				flushDbLine(defaultPriority);
			flushed = true;
		} finally {
			if (!flushed)
				closeWriterQuietly();
		}
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				throw new ServerArchipelException("Cannot close the log file " + logFileName + ": " + e.getMessage(), "");
			} finally {
				writer = null;
			}
		}
		if (endJob && absLogProcessJobID > 0)
			Main.getBean(LogProcessJob.class).updateAbsLogProcessJobForEndTimestamp(absLogProcessJobID);
	}

	private void writeToFile(String text) throws ServerArchipelException {
		if (writer == null)
			return;
		try {
			writer.write(text);
			writer.flush();
		} catch (IOException e) {
			throw new ServerArchipelException("Cannot write the log file " + logFileName + ": " + e.getMessage(), "");
		}
	}

	private void closeWriterQuietly() {
		if (writer == null)
			return;
		try {
			writer.close();
		} catch (IOException e) {
			// the exception already under way is the one reported
		} finally {
			writer = null;
		}
	}

	private void flushDbLine(int priority) throws ServerArchipelException {
		String line = pendingDbLine.toString();
		pendingDbLine.setLength(0);
		Main.getBean(LogProcessJob.class).writeAbsProcessLogLineToDB(absLogProcessJobPartID, line, priority);
	}

	private static String columns(String... texts) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < texts.length; i++) {
			String text = texts[i] == null ? "" : texts[i];
			line.append(text);
			if (i < texts.length - 1) {
				for (int k = text.length(); k < PRICE_COLUMN_WIDTH; k++)
					line.append(' ');
				line.append(' ');
			}
		}
		return line.toString();
	}

	private static String formatPrice(double price) {
		return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(price);
	}

	@Override
	public String toString() {
		return logFileName;
	}
}
