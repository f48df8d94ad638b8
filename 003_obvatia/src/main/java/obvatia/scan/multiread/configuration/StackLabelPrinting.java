package obvatia.scan.multiread.configuration;

import obvatia.swing.ABSSettings;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Prints the label of a checked stack on the workstation's printer: the label is written as a
 * print file into the user's print jobs folder and handed to the STACKLABEL print script of the
 * client's bin folder, as the client prints its other local labels.
 */
public class StackLabelPrinting {

	private static final String JOB_TYPE = "STACKLABEL";

	private StackLabelPrinting() {
	}

	/**
	 * A failure is reported, not thrown, so the stack check goes on without the label.
	 */
	public static void printLabel(String stackLabel) {
		try {
			File folder = new File(ABSFolders.getInstance().getUserPrintJobsFolder());
			Files.createDirectories(folder.toPath());
			String fileName = JOB_TYPE + "_" + stackLabel + ".TXT";
			Files.write(new File(folder, fileName).toPath(), (stackLabel + System.lineSeparator()).getBytes(Charset.defaultCharset()));
			ABSUtil.printLocalAsciiFile(ExceptionHandler.getErrorLog(), ABSFolders.getInstance().getBinFolder(), folder.getPath(),
					ABSSettings.getWorkstationSettings().getCode(), JOB_TYPE, fileName,
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode());
		} catch (IOException e) {
			ExceptionHandler.handle(e);
		}
	}
}
