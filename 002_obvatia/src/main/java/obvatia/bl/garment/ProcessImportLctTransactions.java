package obvatia.bl.garment;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Date;
import java.util.Arrays;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDWearer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Scheduled import of the LCT transactions (process 96): every file in the folder of setting
 * IMPDIRLCT creates or updates a "BAG" wearer of the LCT customer (search name KLM, as in the
 * LCT export of the packing notes) per line, with an employment for the product. The layout is
 * not defined elsewhere: ";"-separated lines of wearer number, product code, transaction number
 * and delivery date (yyyy-mm-dd). Each file is committed on its own and moved to the folder
 * "Done", or rolled back and moved to "Error", as the PDS import does.
 */
@Service
@Scope("prototype")
public class ProcessImportLctTransactions implements MethodObject {

	public static final String LOG_NAME = "ImportLctTransactions";

	/** Search name of the customer the LCT transactions belong to. */
	private static final String LCT_CUSTOMER = "KLM";

	private IPDWearer pdWearer;

	public void run(PlantProcess plantProcess) throws ServerArchipelException {
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(null,
				plantProcess.getAbsLogProcessJob(), LOG_NAME, true);
		proxyPL.startProcess();
		try {
			String dirPath = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "IMPDIRLCT");
			if (dirPath == null || dirPath.trim().equals("") || !new File(dirPath).isDirectory()) {
				proxyPL.setErrorMessage("IMPDIRLCT");
				return;
			}
			long customerID = HelperService.getIDByCode("CUSTOMER", "SEARCHNAME", "CUSTOMER_ID", LCT_CUSTOMER);
			File dir = new File(dirPath);
			File[] files = dir.listFiles(File::isFile);
			Arrays.sort(files);
			for (File file : files) {
				proxyPL.setMessage(file.getName());
				boolean ok = importFile(file, customerID, proxyPL);
				if (ok) {
					Transaction.commit();
				} else {
					Transaction.rollback();
				}
				File target = new File(dir, ok ? "Done" : "Error");
				target.mkdirs();
				File dest = new File(target, file.getName());
				dest.delete();
				file.renameTo(dest);
			}
		} finally {
			proxyPL.endProcess();
		}
	}

	/**
	 * Imports the lines of one file; false when a line fails, so the whole file is rolled back.
	 */
	private boolean importFile(File file, long customerID, ProxyCallbackProgressListenerWithLogger proxyPL) {
		int lineNo = 0;
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			String line;
			while ((line = reader.readLine()) != null) {
				lineNo++;
				if (line.trim().isEmpty()) {
					continue;
				}
				String[] f = line.split(";", -1);
				long wearerNumber = Long.parseLong(f[0].trim());
				boolean plpcFound = pdWearer.createOrStoreWearerForLtcTransaction(customerID, wearerNumber,
						f[1].trim(), f[2].trim(), Date.valueOf(f[3].trim()));
				if (!plpcFound) {
					proxyPL.setWarningMessage(file.getName() + " " + lineNo + ": " + f[1].trim());
				}
			}
			return true;
		} catch (Exception e) {
			proxyPL.setErrorMessage(file.getName() + " " + lineNo + ": " + e.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			return false;
		}
	}
}
