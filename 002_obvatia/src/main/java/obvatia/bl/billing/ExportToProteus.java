package obvatia.bl.billing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Cluster;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Exports to Proteus (the plant's EXPORTPROTEUS module) into the folder of the plant's setting
 * EXPDIRPROTEUS: the finalized invoices of a customer range and cluster up to an invoice date,
 * booked in the year and (four week) period given, marked exported under PROTEUS; and the
 * products and weighing categories of code ranges: all, only those not in the last export, or
 * those and the ones changed since the last export (select 1, 2, 3).
 */
// Proteus' import layout is defined nowhere in the project: the plainest ';'-separated form, the
// invoices as InvoiceExportFile's lines after the booking year and period, the products and
// weighing categories as type (P or W), code, description and active.
@Service
@Scope("prototype")
public class ExportToProteus implements Serializable {

	private static final long serialVersionUID = 1L;

	static final String EXPORT_NAME = "PROTEUS";
	static final String PRODUCTS_EXPORT = "PROTEUS_PRODUCTS";

	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDProduct pdProduct;
	private transient IPDWeighingCategory pdWeighingCategory;

	public ExportToProteus() {
	}

	public void exportInvoices(CallbackObject callbackObject, Cluster cluster, long minCustomerNr, long maxCustomerNr, int year, int period, Date invoiceDate,
			boolean onlyNotExported) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = callbackObject == null ? null : new ProxyCallbackProgressListener(callbackObject);
		try {
			if (proxyPL != null) {
				proxyPL.startProcess();
			}
			Plant plant = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
			ArrayList<InvoiceHeader> notExported = pdInvoiceHeader.getInvoicesNotExported(EXPORT_NAME, plant.getID(), -1, null, invoiceDate);
			// an export name that was never used selects every finalized invoice
			ArrayList<InvoiceHeader> invoices = onlyNotExported ? notExported
					: pdInvoiceHeader.getInvoicesNotExported(EXPORT_NAME + "_ALL_" + System.currentTimeMillis(), plant.getID(), -1, null, invoiceDate);
			Set<Long> toMark = new HashSet<Long>();
			for (InvoiceHeader ih : notExported) {
				toMark.add(Long.valueOf(ih.getID()));
			}
			List<String> lines = new ArrayList<String>();
			List<InvoiceHeader> exported = new ArrayList<InvoiceHeader>();
			for (InvoiceHeader ih : invoices) {
				long customerNr = ih.getCustomer() == null ? 0 : ih.getCustomer().getNumber();
				if (minCustomerNr > 0 && customerNr < minCustomerNr || maxCustomerNr > 0 && customerNr > maxCustomerNr
						|| cluster != null && (ih.getCluster() == null || ih.getCluster().getID() != cluster.getID())) {
					continue;
				}
				lines.add(year + ";" + period + ";" + InvoiceExportFile.line(ih));
				exported.add(ih);
			}
			if (lines.isEmpty()) {
				InvoiceExportFile.message(proxyPL, "Export of invoices to Proteus: no invoices to export");
				return;
			}
			File file = InvoiceExportFile.write(InvoiceExportFile.folder(plant, "EXPDIRPROTEUS"), EXPORT_NAME, plant, "YEAR;PERIOD;" + InvoiceExportFile.HEADER,
					lines);
			// an invoice is marked once, on its first export
			for (InvoiceHeader ih : exported) {
				if (toMark.contains(Long.valueOf(ih.getID()))) {
					pdInvoiceHeader.markInvoiceExported(ih.getID(), EXPORT_NAME);
				}
			}
			InvoiceExportFile.message(proxyPL, "Export of invoices to Proteus: " + lines.size() + " invoices written to " + file.getPath());
		} finally {
			if (proxyPL != null) {
				proxyPL.endProcess(AppServer.getCurrentSession());
			}
		}
	}

	public void exportProductsAndWeighingCat(ProxyCallbackProgressListener proxyCallbackProgressListener, boolean expProducts, boolean expWeighingCat,
			String minProduct, String maxProduct, String minWeighingCat, String maxWeighingCat, int select, boolean activeOnly)
			throws ServerArchipelException {
		Plant plant = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
		File folder = InvoiceExportFile.folder(plant, "EXPDIRPROTEUS");
		// the last export: its codes and its time
		File last = null;
		File[] files = folder.listFiles((dir, name) -> name.startsWith(PRODUCTS_EXPORT + "_"));
		if (files != null) {
			for (File f : files) {
				if (last == null || f.lastModified() > last.lastModified()) {
					last = f;
				}
			}
		}
		Set<String> exportedCodes = readCodes(last);
		long lastExport = last == null ? 0 : last.lastModified();
		List<String> lines = new ArrayList<String>();
		if (expProducts) {
			for (Object o : pdProduct.getCollection(new SelectionCriteria())) {
				Product p = (Product) o;
				if (accept("P", p.getCode(), p.isActive(), p.getTimestamp(), minProduct, maxProduct, select, activeOnly, exportedCodes, lastExport)) {
					lines.add("P;" + InvoiceExportFile.text(p.getCode()) + ";" + InvoiceExportFile.text(p.getDescription()) + ";" + (p.isActive() ? "Y" : "N"));
				}
			}
		}
		if (expWeighingCat) {
			for (Object o : pdWeighingCategory.getCollection(new SelectionCriteria())) {
				WeighingCategory wc = (WeighingCategory) o;
				if (accept("W", wc.getCode(), wc.isActive(), wc.getTimestamp(), minWeighingCat, maxWeighingCat, select, activeOnly, exportedCodes, lastExport)) {
					DescriptionObject dObj = wc.getDescription(AppServer.getCurrentSession().getCurrentLanguage());
					lines.add("W;" + InvoiceExportFile.text(wc.getCode()) + ";" + InvoiceExportFile.text(dObj == null ? null : dObj.getDescription()) + ";"
							+ (wc.isActive() ? "Y" : "N"));
				}
			}
		}
		if (lines.isEmpty()) {
			InvoiceExportFile.message(proxyCallbackProgressListener, "Export to Proteus: no products or weighing categories to export");
			return;
		}
		File file = InvoiceExportFile.write(folder, PRODUCTS_EXPORT, plant, "TYPE;CODE;DESCRIPTION;ACTIVE", lines);
		InvoiceExportFile.message(proxyCallbackProgressListener, "Export to Proteus: " + lines.size() + " lines written to " + file.getPath());
	}

	/** in the code range (open ends when empty), active when asked, and new (select 2) or new or changed (3) */
	private static boolean accept(String type, String code, boolean active, java.sql.Timestamp timestamp, String min, String max, int select,
			boolean activeOnly, Set<String> exportedCodes, long lastExport) {
		if (code == null || activeOnly && !active || min != null && !min.trim().isEmpty() && code.compareTo(min) < 0
				|| max != null && !max.trim().isEmpty() && code.compareTo(max) > 0) {
			return false;
		}
		boolean isNew = !exportedCodes.contains(type + ";" + code);
		boolean changed = timestamp != null && timestamp.getTime() > lastExport;
		return select == 2 ? isNew : select == 3 ? isNew || changed : true;
	}

	/** the type and code of each line of the export file (none without a file) */
	private static Set<String> readCodes(File file) throws ServerArchipelException {
		Set<String> codes = new HashSet<String>();
		if (file == null) {
			return codes;
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			r.readLine();
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				String[] fields = line.split(";", -1);
				if (fields.length > 1) {
					codes.add(fields[0] + ";" + fields[1]);
				}
			}
		} catch (IOException e) {
			throw new ServerArchipelException("Cannot read the export file " + file.getPath() + ": " + e.getMessage(), "");
		}
		return codes;
	}
}
