package obvatia.dal.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Scheduled clean-up of the wearers of a plant (process 86). The reference date lies CLEANUPWEEKS
 * weeks back (104 when it is not set):
 * <ul>
 * <li>an active wearer that has not changed since the reference date, and has no garment in
 * circulation, none free of charge and no inventory or employment change since then, becomes
 * inactive today;</li>
 * <li>a wearer inactive since the reference date or earlier is deleted when no employment is left
 * for it.</li>
 * </ul>
 */
@Service
@Scope("prototype")
public class ProcessCleanUpWearers implements MethodObject {

	public static final String LOG_NAME = "CleanUpWearers";

	private IPDWearer pdWearer;

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(null,
				plantProcess.getAbsLogProcessJob(), LOG_NAME, true);
		proxyPL.startProcess();
		try {
			int weeks = 0;
			try {
				weeks = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "CLEANUPWEEKS");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "CLEANUPWEEKS");
			}
			if (weeks <= 0) {
				weeks = 52 * 2;
			}
			Date today = new Date(System.currentTimeMillis());
			Date refDate = ABSUtil.getDatePlusDays(today, -7 * weeks);
			long plantID = plantProcess.getPlant().getID();

			ArrayList toInactivate = pdWearer.getAllWearersByDateAndPlantForInactivateOrDelete(refDate, plantID, false);
			for (Object wearerID : toInactivate) {
				setWearerInactive((Long) wearerID, today);
			}
			proxyPL.setMessage("Wearers made inactive: " + toInactivate.size());

			ArrayList toDelete = pdWearer.getAllWearersByDateAndPlantForInactivateOrDelete(refDate, plantID, true);
			for (Object wearerID : toDelete) {
				pdWearer.deleteWearersWithoutEmployments((Long) wearerID);
			}
			proxyPL.setMessage("Wearers inactive since " + refDate + " checked for deletion: " + toDelete.size());
		} finally {
			proxyPL.endProcess();
		}
	}

	private void setWearerInactive(long wearerID, Date inactiveDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("UPDATE WEARER SET DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE WEARER_ID = ?");
			stmt.setDate(1, inactiveDate);
			stmt.setLong(2, AppServer.getCurrentSession().getSysUserProfile().getID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, wearerID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
