package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Exports delivery notes (packing notes) of the customers with EXPORTDELNOTESTOCSV to CSV files,
 * one file per note, in the folder of the setting EXPDIRDELNOTES. No file layout is given
 * anywhere: each line is one packing note line, ';'-separated: note number; delivery date;
 * customer number; department number; distribution point number; product code; size code;
 * finishing method code; delivered quantity.
 */
@Service
@Scope("prototype")
public class ExportDeliveryNoteToCSV implements MethodObject {

	private static final Logger logger = Logger.getLogger(ExportDeliveryNoteToCSV.class);
	private static final String SEPARATOR = ";";
	private static final String CRLF = "\r\n";
	public static final String FOLDER_SETTING = "EXPDIRDELNOTES";

	private static final String SQL_LINES = "SELECT PN.NOTENUMBER, PN.DELIVERYDATE, C.CUSTOMERNUMBER, D.DEPARTMENTNUMBER, "
			+ "DP.DISTRIBUTIONPOINTNUMBER, P.CODE, SD.CODE, FM.CODE, PNL.DELIVEREDAMOUNT "
			+ "FROM PACKINGNOTE PN "
			+ "JOIN PACKINGNOTELINE PNL ON PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID "
			+ "JOIN DISTRIBUTIONPOINT DP ON DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID "
			+ "JOIN DEPARTMENT D ON D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
			+ "JOIN CUSTOMER C ON C.CUSTOMER_ID = D.CUSTOMER_ID "
			+ "JOIN PRODUCT P ON P.PRODUCT_ID = PNL.PRODUCT_ID "
			+ "LEFT JOIN SIZEDEFINITION SD ON SD.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID "
			+ "LEFT JOIN FINISHINGMETHOD FM ON FM.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID "
			+ "WHERE PN.PACKINGNOTE_ID = ? ORDER BY PNL.PACKINGSEQUENCE, PNL.PACKINGNOTELINE_ID";

	private final Session session = AppServer.getCurrentSession();
	private Plant plant;
	private ProxyCallbackProgressListener progress;
	private ArrayList packingNoteIDs;
	private String folder;
	private Charset charset;
	private int exported;

	/**
	 * @param pl the plant whose settings apply; null: the plant of the session's business unit
	 * @param progress receives a message per exported note, may be null
	 */
	public void initialize(Plant pl, ProxyCallbackProgressListener progress) throws ServerArchipelException {
		this.plant = pl != null ? pl : session.getCurrentBusinessUnit().getPlant();
		this.progress = progress;
		try {
			this.folder = AppServer.getInstance().getStringSettingValue(plant, FOLDER_SETTING);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting " + FOLDER_SETTING);
		}
		int charsetSetting = 0;
		try {
			charsetSetting = AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
		}
		this.charset = Charset.forName(ABSUtil.getCharsetForSystemSetting(charsetSetting));
	}

	/** The IDs (Long) of the packing notes that startExport writes. */
	public void setPackingNoteIDs(ArrayList packingNoteIDs) {
		this.packingNoteIDs = packingNoteIDs;
	}

	/** The number of files written by this instance so far. */
	public int getExported() {
		return exported;
	}

	/**
	 * Writes one file per packing note. A note that fails, or an export folder that is not set or
	 * does not exist, is reported; it does not stop the caller (the delivery note generation).
	 */
	public void startExport() {
		if (packingNoteIDs == null || packingNoteIDs.isEmpty()) {
			return;
		}
		try {
			if (folder == null || folder.trim().isEmpty()) {
				throw new ServerArchipelException("System setting " + FOLDER_SETTING + " is empty", "");
			}
			ABSUtil.checkFolderExists(folder);
		} catch (Exception e) {
			if (progress != null) {
				progress.setErrorMessage("Delivery notes not exported: " + e.getMessage());
			}
			ExceptionHandlerServer.handleWithLogOnly(e, "Delivery notes not exported to " + folder);
			return;
		}
		for (Object id : packingNoteIDs) {
			if (id == null) {
				continue;
			}
			try {
				exportPackingNote(((Number) id).longValue());
			} catch (Exception e) {
				if (progress != null) {
					progress.setErrorMessage("Error exporting delivery note " + id + ": " + e.getMessage());
				}
				ExceptionHandlerServer.handleWithLogOnly(e, "Error exporting delivery note " + id);
			}
		}
	}

	private void exportPackingNote(long packingNoteID) throws Exception {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		StringBuilder content = new StringBuilder();
		long noteNumber = -1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(SQL_LINES);
			stmt.setLong(1, packingNoteID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				noteNumber = rs.getLong(1);
				java.sql.Timestamp deliveryDate = rs.getTimestamp(2);
				content.append(noteNumber).append(SEPARATOR)
						.append(deliveryDate == null ? "" : dateFormat.format(deliveryDate)).append(SEPARATOR)
						.append(rs.getLong(3)).append(SEPARATOR)
						.append(rs.getLong(4)).append(SEPARATOR)
						.append(rs.getLong(5)).append(SEPARATOR)
						.append(text(rs.getString(6))).append(SEPARATOR)
						.append(text(rs.getString(7))).append(SEPARATOR)
						.append(text(rs.getString(8))).append(SEPARATOR)
						.append(rs.getInt(9)).append(CRLF);
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		if (noteNumber == -1) {
			// a note without lines gives no file
			return;
		}
		File file = new File(folder, "DN_" + noteNumber + ".csv");
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), charset)) {
			writer.write(content.toString());
		}
		exported++;
		logger.debug("Delivery note " + noteNumber + " exported to " + file.getPath());
		if (progress != null) {
			progress.setMessage("Delivery note " + noteNumber + " exported to " + file.getPath());
		}
	}

	private static String text(String value) {
		return value == null ? "" : value.replace(SEPARATOR, ",");
	}
}
