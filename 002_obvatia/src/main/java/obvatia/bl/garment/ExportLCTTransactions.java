package obvatia.bl.garment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDWearer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Exports the LCT transactions of one packing note: the items delivered to the "BAG" wearers
 * that the LCT import created. The file layout is not defined elsewhere: one ";"-separated line
 * per item (note number, delivery date, transaction number, primary ID, product code) in
 * "LCT&lt;note number&gt;.txt" of the folder of setting EXPDIRLCT. The exported items then leave
 * the wearer inventories of those wearers.
 */
@Service
@Scope("prototype")
public class ExportLCTTransactions implements MethodObject {

	private static final String CRLF = "\r\n";
	private static final String SEMICOLON = ";";

	private IPDWearer pdWearer;

	private long packingNoteIDToExport;
	private ProxyCallbackProgressListener proxyPL;

	public void setPackingNoteIDToExport(long packingNoteIDToExport) {
		this.packingNoteIDToExport = packingNoteIDToExport;
	}

	public void setProxyPL(ProxyCallbackProgressListener proxyPL) {
		this.proxyPL = proxyPL;
	}

	/**
	 * Writes the file of the packing note set before; a note without items for "BAG" wearers
	 * writes nothing.
	 */
	@SuppressWarnings("rawtypes")
	public void export() throws ServerArchipelException {
		ArrayList rows = pdWearer.getCollectionExportLCTTransaction(packingNoteIDToExport);
		if (rows.isEmpty()) {
			return;
		}
		String dirPath = AppServer.getInstance().getStringSettingValue(
				AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(), "EXPDIRLCT");
		if (dirPath == null || dirPath.trim().equals("")) {
			throw new ServerArchipelException("EXPDIRLCT");
		}
		HelperTools.makeFolder(dirPath);
		// The delegate appends the list of unique item IDs after the item rows.
		ArrayList uniqueItemIDs = (ArrayList) rows.remove(rows.size() - 1);
		ArrayList first = (ArrayList) rows.get(0);
		File file = new File(dirPath, "LCT" + first.get(0) + ".txt");
		try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			for (Object o : rows) {
				ArrayList row = (ArrayList) o;
				osw.write(row.get(0) + SEMICOLON + row.get(1) + SEMICOLON + nvl(row.get(2)) + SEMICOLON
						+ nvl(row.get(3)) + SEMICOLON + nvl(row.get(4)) + CRLF);
			}
		} catch (IOException e) {
			throw new ServerArchipelException(e.getMessage());
		}
		pdWearer.updateDeleteWearerAndInventoriesLCTTransaction(uniqueItemIDs);
		if (proxyPL != null) {
			proxyPL.setMessage(file.getAbsolutePath());
		}
	}

	private static String nvl(Object o) {
		return o == null ? "" : o.toString().trim();
	}
}
