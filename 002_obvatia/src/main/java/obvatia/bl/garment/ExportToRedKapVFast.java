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
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.HelperTools;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Exports purchase orders to the supplier's ordering file (Red Kap VFast). The layout is not
 * defined anywhere else: one ";"-separated text file per order, "PO&lt;number&gt;.txt" in the
 * export path, one line per supplier product and size code with the open quantity.
 */
@Service
@Scope("prototype")
public class ExportToRedKapVFast implements MethodObject {

	private static final String CRLF = "\r\n";
	private static final String SEMICOLON = ";";

	private IPDPurchaseOrderLine pdPurchaseOrderLine;

	/**
	 * Writes one file for each order that has lines for its supplier's file layout; orders without
	 * such lines write nothing.
	 */
	public void exportOrders(ProxyCallbackProgressListener proxyPL, ArrayList<PurchaseOrderHeader> purchaseorders,
			String exportPath) throws ServerArchipelException {
		HelperTools.makeFolder(exportPath);
		for (PurchaseOrderHeader po : purchaseorders) {
			if (proxyPL != null && proxyPL.isProcessCancelled()) {
				throw new ProcessCancelledException();
			}
			byte fileLayout = (byte) (po.getSupplier() != null ? po.getSupplier().getFileLayout() : 0);
			ArrayList<PurchaseOrderLine> lines = pdPurchaseOrderLine.getLinesForRedKapVFastExport(po.getID(), fileLayout);
			if (lines.isEmpty()) {
				continue;
			}
			File file = new File(exportPath, "PO" + po.getPurchaseOrderNumber() + ".txt");
			try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
				for (PurchaseOrderLine line : lines) {
					osw.write(line.getPurchaseOrderHeader().getPurchaseOrderNumber() + SEMICOLON
							+ nvl(line.getSupplierProductCode()) + SEMICOLON + nvl(line.getSupplierSizeCode())
							+ SEMICOLON + line.getQuantityOrdered() + CRLF);
				}
			} catch (IOException e) {
				throw new ServerArchipelException(e.getMessage());
			}
			if (proxyPL != null) {
				proxyPL.setMessage(file.getAbsolutePath());
			}
		}
	}

	private static String nvl(String s) {
		return s == null ? "" : s.trim();
	}
}
