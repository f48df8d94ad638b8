package obvatia.bl.billing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.util.ABSFolders;

import org.apache.log4j.Logger;

/**
 * The log of one exchange with a mobile device of the route assistant: a text file in the log
 * folder, under the program's folder, named after the plant, the device and the day, with one
 * line per message: time, priority and text.
 */
public class RALogFile {

	private static final Logger logger = Logger.getLogger(RALogFile.class);

	private final String header;
	private Writer writer;

	public RALogFile(Plant plant, String mobileDevice, Session session, String program, String process) {
		String plantCode = plant != null ? plant.getCode() : "";
		header = program + " - " + process + " - " + plantCode + " - " + mobileDevice
				+ (session != null ? " - session " + session.getObjectID() : "");
		File folder = new File(ABSFolders.getInstance().getLogFolder(), program);
		String day = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		try {
			folder.mkdirs();
			writer = new OutputStreamWriter(new FileOutputStream(new File(folder, plantCode + "_" + mobileDevice + "_" + day + ".log"), true),
					StandardCharsets.UTF_8);
			write(header, 1);
		} catch (IOException e) {
			logger.error("Cannot open the route assistant log of " + header, e);
		}
	}

	public void write(String text) {
		write(text, 1);
	}

	/** one line: time, priority (1 information, 3 error, 5 debug) and the text */
	public synchronized void write(String text, int priority) {
		if (writer == null) {
			logger.info(header + ": " + text);
			return;
		}
		try {
			writer.write(new SimpleDateFormat("HH:mm:ss").format(new java.util.Date()) + " [" + priority + "] " + text + System.lineSeparator());
			writer.flush();
		} catch (IOException e) {
			logger.error("Cannot write to the route assistant log of " + header, e);
		}
	}

	public synchronized void close() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				logger.error("Cannot close the route assistant log of " + header, e);
			}
			writer = null;
		}
	}
}
