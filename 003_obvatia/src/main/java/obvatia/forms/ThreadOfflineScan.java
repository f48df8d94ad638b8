/*
 * Imports offline scan files on a background thread. Each file is read as UTF-8 lines, the lines
 * go to the server's scan manager, and the file is then moved into an "old" folder beside it, with
 * a timestamp added to its name. The constructor shows the progress dialog and starts a callback
 * thread tied to it, so the object must be built before start() is called. run sets the bar to one
 * unit per file and advances it after each file is archived. Cancelling ends the run quietly; any
 * other exception closes the dialog, shows an error and skips the remaining files.
 */
package obvatia.forms;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ThreadOfflineScan extends Thread{

	public static final String SPACE = " ";
	
	private File[] file = null;
	private JGenerationProgress progressDlg = null;
	private ABSResourceBundle res = null;
	private SimpleDateFormat sdfTime;
	
	public ThreadOfflineScan(File[] file) throws RemoteException {
		super();
		this.file = file;

		res = ABSResourceBundle.getBundle("MainFrame_Res");
		// Suffix pattern with a leading underscore, inserted before the extension when a processed
		// file is archived.
		sdfTime = new SimpleDateFormat("_yyyyMMdd_HHmmss");
		progressDlg = new JGenerationProgress(res
				.getString("titleProcessOfflineScans"), false, true, true);
		progressDlg.setSize(600, 300);
		progressDlg.setVisible(true);
		// The callback object is keyed by this thread's hash code and shared with the dialog, so
		// the callback thread can pass the server's progress reports to the dialog.
		CallbackObject callbackObj = new CallbackObject(hashCode() + "");
		progressDlg.setCallbackObject(callbackObj);
		CallbackThread callbackThread = new CallbackThread(progressDlg,
				callbackObj);
		callbackThread.start();
	}

	/**
	 * Sends every line of one file to the server in a single call, together with the dialog's
	 * callback object for progress.
	 */
	public void processOffline(ArrayList allLines) throws Exception {
		ProxyAppServer.getInstance().getScanMgr().processOfflineScan(
				progressDlg.getCallbackObject(), allLines);
	}

	public void processOneFile(File offlineFile) throws Exception {
		ArrayList allLines = new ArrayList();
		progressDlg.setMessage("Importing file " + offlineFile.getName());
		FileReader fr = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(
					new InputStreamReader(new FileInputStream(offlineFile), StandardCharsets.UTF_8));
			// The whole file is held in memory so it can be sent as one batch.
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				allLines.add(line);
			}
			// An empty file sends nothing to the server, but run still archives it.
			if (allLines.size() > 0) {
				processOffline(allLines);
			}
		} finally {
			// Closing in finally releases the file handle even when reading or the server call
			// throws.
			if (br != null)
				br.close();
			if (fr != null)
				fr.close();
		}
	}

	public void run() {
		try {
			progressDlg.setMessage("Current date/time "
					+ ABSUtil.getDefaultDateFormat().format(new Date()));
			progressDlg.setMessage(SPACE);
			// One bar unit per file, matched by the single incrementBar per loop pass.
			progressDlg.setNoOfUnitsBar(file.length);
			progressDlg.startProcess();

			for (int i = 0; i < file.length; i++) {
				processOneFile(file[i]);

				// The archive folder sits in each file's own directory and is created on first
				// use.
				File dir = new File(file[i].getParentFile() + File.separator+"old");
				if(!dir.exists())
				{
					dir.mkdir();
				}
				String name = file[i].getName();
				int index =  name.lastIndexOf(".");
				// no extension: append the timestamp at the end
				if (index < 0) {
					index = name.length();
				}
				// Example: "scans.txt" gives index 5, so the new name is "scans" + the timestamp
				// suffix + ".txt".
				name = name.substring(0, index)+ sdfTime.format(new Date())+ name.substring(index);
				File newFile = new File(file[i].getParentFile() + File.separator+"old", name);
				System.out.println("newFile="+newFile);
				// A failed rename is retried as a move, which throws when the file cannot be
				// moved, so the run stops with an error dialog.
				if (!file[i].renameTo(newFile)) {
					System.out.println("not renamed");
					Files.move(file[i].toPath(), newFile.toPath());
				}
				// The bar advances only after the file has been sent and moved; an exception in
				// either step skips this line.
				progressDlg.incrementBar();
			}
		} catch (ProcessCancelledException e) {
			// do nothing
		} catch (Exception ex) {
			progressDlg.dispose();
			ExceptionHandler.handleWithDialog(ex, res
					.getString("msgCannot_process_offline"));
		}
	}

}
