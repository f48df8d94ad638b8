package obvatia.bl.garment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;

/**
 * Exports the open lines of one purchase order to the Kardex Shuttle interface, in the stock
 * handling export directory (EXPDIRSTOCKHANDLING) and the export charset (EXPORTCHARSET), as
 * ExportPOKardexShuttle does for received lines. The record is not defined elsewhere: one
 * ";"-separated line per product and size (order number, product code, size code, description,
 * open quantity), appended to SHUTTLE_ORDER.EXP.
 */
@Service
@Scope("prototype")
public class ExportKardexShuttle implements MethodObject {

	private static final String CRLF = "\r\n";
	private static final String SEMICOLON = ";";

	private Session session = AppServer.getCurrentSession();

	private IPDPurchaseOrderLine pdPurchaseOrderLine;

	/**
	 * Writes the order's open lines; a missing export directory is an error, an order without open
	 * shuttle lines writes nothing.
	 */
	public void exportPurchaseOrder(PurchaseOrderHeader po) throws ServerArchipelException {
		Plant plant = session.getCurrentBusinessUnit().getPlant();
		String dirPath = AppServer.getInstance().getStringSettingValue(plant, "EXPDIRSTOCKHANDLING");
		if (dirPath == null || dirPath.trim().equals("")) {
			throw new ServerArchipelException("EXPDIRSTOCKHANDLING");
		}
		int chset = 0;
		try {
			chset = AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "EXPORTCHARSET");
		}
		Charset charset = Charset.forName(ABSUtil.getCharsetForSystemSetting(chset));

		ArrayList lines = pdPurchaseOrderLine.getPurchaseOrderLinesForExportKardexShuttle(po.getID());
		if (lines.isEmpty()) {
			return;
		}
		HelperTools.makeFolder(dirPath);
		File file = new File(dirPath, "SHUTTLE_ORDER.EXP");
		try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file, true), charset)) {
			for (Object o : lines) {
				PurchaseOrderLine pol = (PurchaseOrderLine) o;
				osw.write(po.getPurchaseOrderNumber() + SEMICOLON + pol.getProduct().getCode() + SEMICOLON
						+ pol.getSizeDefinition().getCode() + SEMICOLON
						+ pol.getProduct().getDescription(session.getCurrentLanguage()).getDescription() + SEMICOLON
						+ pol.getQuantityOrdered() + CRLF);
			}
		} catch (IOException e) {
			throw new ServerArchipelException(e.getMessage());
		}
	}
}
