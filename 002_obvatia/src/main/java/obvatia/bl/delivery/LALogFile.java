package obvatia.bl.delivery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

import obvatia.util.ABSFolders;

/**
 * The log of one Linen Assistant (PDA) export or import run: a text file in the log folder's
 * "LinenAssistant" folder, named after the run, plant, device and start time. A log that cannot
 * be written only reports to the server log; the run goes on.
 */
public class LALogFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(LALogFile.class);

	private transient OutputStreamWriter out;
	private ArrayList orderList;

	/** Opens the log "prefix_plant_device_time.log" and writes the first line. */
	public LALogFile(String plantCode, String pdaCode, String prefix, String firstLine) {
		try {
			File file = new File(folder(), prefix + plantCode + "_" + pdaCode + "_" + stamp() + ".log");
			out = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8);
		} catch (IOException e) {
			LOGGER.error("Cannot open the Linen Assistant log", e);
		}
		write(firstLine);
	}

	public void setOrderList(ArrayList orderList) {
		this.orderList = orderList;
	}

	/** Writes the line with the time it was written. */
	public void write(String text) {
		if (out == null) {
			return;
		}
		try {
			out.write(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + text + "\r\n");
			out.flush();
		} catch (IOException e) {
			LOGGER.error("Cannot write the Linen Assistant log", e);
		}
	}

	/** Writes the line followed by the exception's stack trace. */
	public void write(Exception exception, String text) {
		StringWriter trace = new StringWriter();
		exception.printStackTrace(new PrintWriter(trace));
		write(text + "\r\n" + trace);
	}

	public void closeFile() {
		if (out == null) {
			return;
		}
		try {
			out.close();
		} catch (IOException e) {
			LOGGER.error("Cannot close the Linen Assistant log", e);
		}
		out = null;
	}

	/** Keeps the XML that a device uploaded in a file "Upload_plant_device_time.xml" of the log folder. */
	public static void saveXMLIntoFiles(String plantCode, String pdaCode, String xml) {
		File file = new File(folder(), "Upload_" + plantCode + "_" + pdaCode + "_" + stamp() + ".xml");
		try (OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8)) {
			w.write(xml);
		} catch (IOException e) {
			LOGGER.error("Cannot save the Linen Assistant upload " + file, e);
		}
	}

	private static File folder() {
		File dir = new File(ABSFolders.getInstance().getLogFolder(), "LinenAssistant");
		dir.mkdirs();
		return dir;
	}

	private static String stamp() {
		return new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
	}
}
