/*
 * A timer task that runs one ImportShuttleProcess import per tick, skipping ticks that come less
 * than TIMEOUT milliseconds after the last run began. The wrapped process is built once in the
 * constructor and reused on every run.
 */
package obvatia.forms.scan;

import obvatia.bl.plant.BusinessUnit;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.io.FileWriter;
import java.util.TimerTask;

public class ImportStockroomHandlingProcess extends TimerTask {

    private static final long TIMEOUT = 1000;
	private long lastUseTimeMillis = 0;
	
	private ImportShuttleProcess process;

	public ImportStockroomHandlingProcess(BusinessUnit businessUnit, FileWriter logProcessing, JGenerationProgress progressDlg, String importFolder) throws Exception{
		process = new ImportShuttleProcess(businessUnit, logProcessing, progressDlg, importFolder);
	}
	
	public void run() {
		// lastUseTimeMillis starts at 0, so the first run always imports; after that, a tick 800
		// ms after the last start returns at once.
		long inactiveTimeMillis = System.currentTimeMillis() - lastUseTimeMillis; 
		if (inactiveTimeMillis < TIMEOUT)
			return;
		// Adding the gap sets lastUseTimeMillis to the current time.
		lastUseTimeMillis += inactiveTimeMillis;
		try {
			if (process != null)
				process.doImport();
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error running import process!");
		}
	}
	
	public void stopTimer() { 
		cancel();
	}
}
