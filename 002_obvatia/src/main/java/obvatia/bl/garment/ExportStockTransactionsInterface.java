package obvatia.bl.garment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Exports the stock transactions of a period to the ledger (process 47 and the manual export):
 * for each business unit of the plant that manages stock rooms, one file
 * STOCKTRANS_&lt;bu code&gt;_&lt;yyyyMMdd&gt;.csv in the folder of setting EXPDIRAXAPTA with the
 * purchase order receipts, the other stock transactions and the cost price changes of the end
 * date, as the stock transaction delegate writes them. The ledger accounts come from the settings
 * named after the delegate's parameters (EXPEXACTPRICEDIF, EXPEXACTPO, EXPEXACTSTOCKCORRECTION,
 * EXPEXACTRECEIVE, EXPEXACTSALES, EXPEXACTISSUE, EXPEXACTRETURNTOSTOCK, EXPEXACTMOVESTOCK,
 * EXPEXACTRAGFROMSTOCK, EXPEXACTPRICECHANGE).
 */
@Service
@Scope("prototype")
public class ExportStockTransactionsInterface implements MethodObject {

	private IPDStockTransaction pdStockTransaction;

	/**
	 * Exports the transactions from startDate to endDate.
	 *
	 * @param plantProcess the scheduled run, or null for a manual export of the session's plant
	 * @param manual true when started by a user
	 * @param proxyPL progress of a manual export, or null
	 * @return the number of lines exported
	 */
	@SuppressWarnings("rawtypes")
	public long exportStockTransactions(PlantProcess plantProcess, boolean manual, Date startDate, Date endDate,
			ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		Plant plant = plantProcess != null ? plantProcess.getPlant()
				: AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
		ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res",
				AppServer.getCurrentSession().getLocale());
		ScheduledProcessLogFile log = plantProcess != null ? new ScheduledProcessLogFile(plantProcess, null) : null;
		long exported = 0;
		try {
			String dirPath = AppServer.getInstance().getStringSettingValue(plant, "EXPDIRAXAPTA");
			if (dirPath == null || dirPath.trim().equals("")) {
				message("EXPDIRAXAPTA", log, proxyPL);
				return 0;
			}
			HelperTools.makeFolder(dirPath);
			long accPriceDif = account(plant, "EXPEXACTPRICEDIF");
			long accPO = account(plant, "EXPEXACTPO");
			long accStockCorrection = account(plant, "EXPEXACTSTOCKCORRECTION");
			long accReceive = account(plant, "EXPEXACTRECEIVE");
			long accSales = account(plant, "EXPEXACTSALES");
			long accIssue = account(plant, "EXPEXACTISSUE");
			long accReturnToStock = account(plant, "EXPEXACTRETURNTOSTOCK");
			long accMoveStock = account(plant, "EXPEXACTMOVESTOCK");
			long accRagFromStock = account(plant, "EXPEXACTRAGFROMSTOCK");
			String accPriceChange = String.valueOf(account(plant, "EXPEXACTPRICECHANGE"));

			ArrayList bus = pdStockTransaction.getBusinessUnitsForExport(plant);
			String day = new SimpleDateFormat("yyyyMMdd").format(endDate);
			for (Object o : bus) {
				BusinessUnit bu = (BusinessUnit) o;
				File file = new File(dirPath, "STOCKTRANS_" + bu.getCode() + "_" + day + ".csv");
				long lines = 0;
				try (BufferedWriter buf = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
					lines += pdStockTransaction.exportPOTransaction(plant, startDate, endDate, res, buf, log,
							file.getPath(), manual, proxyPL, accPriceDif, accPO, bu.getID());
					lines += pdStockTransaction.exportOtherTransaction(plant, startDate, endDate, res, buf, log,
							file.getPath(), manual, proxyPL, accStockCorrection, accReceive, accSales, accIssue,
							accReturnToStock, accMoveStock, accRagFromStock, bu.getID());
					lines += pdStockTransaction.exportPriceChangeTransaction(endDate, res, buf, log, file.getPath(),
							plant, accPriceChange, bu.getID());
				} catch (IOException e) {
					message(file.getPath() + " " + e.getMessage(), log, proxyPL);
				}
				if (lines == 0) {
					file.delete();
				}
				message(bu.getCode() + ": " + lines, log, proxyPL);
				exported += lines;
			}
		} finally {
			if (log != null) {
				log.end();
			}
		}
		return exported;
	}

	private long account(Plant plant, String settingName) {
		try {
			String value = AppServer.getInstance().getStringSettingValue(plant, settingName);
			return value == null || value.trim().equals("") ? 0 : Long.parseLong(value.trim());
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, settingName);
			return 0;
		}
	}

	private void message(String msg, ScheduledProcessLogFile log, ProxyCallbackProgressListener proxyPL)
			throws ServerArchipelException {
		if (log != null) {
			log.addMessageLinePlusNewLine(msg);
		}
		if (proxyPL != null) {
			proxyPL.setMessage(msg);
		}
	}
}
