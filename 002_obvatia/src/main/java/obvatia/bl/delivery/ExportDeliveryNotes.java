/*
 * Collects the IDs of packing notes delivered today at the plant for flagged customers, then hands
 * them as one batch to ExportDeliveryNoteToCSV, which writes the files and counts them. initialize
 * must run before exportDeliveryNote, because the first step dereferences the plant. No query runs
 * without the EXPORTDELNOTEINFO module, and no exporter is created when the query finds no notes.
 */
package obvatia.bl.delivery;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Scheduled process 68: exports the delivery notes of the plant that are delivered today, for the
 * customers with EXPORTDELNOTESTOCSV, through ExportDeliveryNoteToCSV (the export that the delivery
 * note generation runs per note under the module EXPORTDELNOTEINFO).
 */
@Service
@Scope("prototype")
public class ExportDeliveryNotes implements MethodObject {

	private static final Logger logger = Logger.getLogger(ExportDeliveryNotes.class);

	/**
	 * Finds the plant through the note's processing business unit. The window is half-open [from,
	 * to), so a note stamped exactly at the next midnight belongs to the next day.
	 */
	private static final String SQL_NOTES = "SELECT PN.PACKINGNOTE_ID FROM PACKINGNOTE PN "
			+ "JOIN BUSINESSUNIT BU ON BU.BUSINESSUNIT_ID = PN.PROCESSBUSINESSUNIT_ID "
			+ "JOIN DISTRIBUTIONPOINT DP ON DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID "
			+ "JOIN DEPARTMENT D ON D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
			+ "JOIN CUSTOMER C ON C.CUSTOMER_ID = D.CUSTOMER_ID "
			+ "WHERE BU.PLANT_ID = ? AND C.EXPORTDELNOTESTOCSV = 'Y' AND PN.DELIVERYDATE >= ? AND PN.DELIVERYDATE < ? "
			+ "ORDER BY PN.NOTENUMBER";

	private Plant plant;

	public void initialize(Plant pl) {
		this.plant = pl;
	}

	public void exportDeliveryNote() throws ServerArchipelException {
		if (!AppServer.getInstance().hasModule(plant.getCode(), "EXPORTDELNOTEINFO")) {
			logger.info("Module EXPORTDELNOTEINFO is not active for plant " + plant.getCode() + ": no delivery notes exported");
			return;
		}
		ArrayList<Long> ids = new ArrayList<Long>();
		// Truncates the current time to local midnight, so a run at 14:30 gives from =
		// 00:00:00.000 of that day and to = 00:00 of the next day, month end included.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		Timestamp from = new Timestamp(day.getTimeInMillis());
		day.add(Calendar.DAY_OF_MONTH, 1);
		Timestamp to = new Timestamp(day.getTimeInMillis());
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(SQL_NOTES);
			stmt.setLong(1, plant.getID());
			stmt.setTimestamp(2, from);
			stmt.setTimestamp(3, to);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(Long.valueOf(rs.getLong(1)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		if (ids.isEmpty()) {
			return;
		}
		ExportDeliveryNoteToCSV exporter = Main.getBean(ExportDeliveryNoteToCSV.class);
		// With a null listener, per-note messages reach only the log. The folder and charset
		// settings are read for this plant.
		exporter.initialize(plant, null);
		exporter.setPackingNoteIDs(ids);
		exporter.startExport();
		// startExport catches per-note failures itself, so this line still runs. For example, five
		// IDs with one failing note log "4 of 5", and a missing folder logs "0 of 5".
		logger.info(exporter.getExported() + " of " + ids.size() + " delivery notes exported for plant " + plant.getCode());
	}
}
