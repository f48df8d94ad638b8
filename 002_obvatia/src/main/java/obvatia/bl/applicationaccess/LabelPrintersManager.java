package obvatia.bl.applicationaccess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Builds the line that a label print engine prints for a record of the label print queue, and
 * prints it on the application server: the line goes as a print file into the label printer's
 * print directory, where the print engine of the printer picks it up. One line a queue record,
 * its fields separated by ';', the number of labels among them.
 */
@Service
@Scope("prototype")
public class LabelPrintersManager {

	private static final Logger logger = Logger.getLogger(LabelPrintersManager.class);
	private static final String SEPARATOR = ";";
	private static final String LINE_END = "\r\n";

	private IPDPrintQueue pdPrintQueue;
	private IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;

	/**
	 * The line of an item label: layout, label type, quantity, customer, wearer, product, size,
	 * finishing method, the item's primary id, issue date, station and queue id.
	 */
	public StringBuffer getLineToPrintLabel(PrintQueue printQueue, LabelPrinter labelPrinter) {
		StringBuffer line = new StringBuffer();
		appendLayout(line, printQueue.getLabelLayout());
		append(line, printQueue.getLabelType());
		append(line, printQueue.getQuantity());
		appendCustomer(line, printQueue.getCustomer());
		WearerEmployment we = printQueue.getWearerEmployment();
		append(line, we != null && we.getWearer() != null ? we.getWearer().getFullName() : null);
		appendProduct(line, printQueue.getProduct());
		SizeDefinition size = printQueue.getSizeDefinition();
		append(line, size != null ? size.getCode() : null);
		FinishingMethod fm = printQueue.getFinishingMethod();
		append(line, fm != null ? fm.getCode() : null);
		UniqueItem ui = printQueue.getUniqueItem();
		append(line, ui != null ? ui.getPrimaryID() : null);
		append(line, printQueue.getIssueDate() != null ? new SimpleDateFormat("yyyy-MM-dd").format(printQueue.getIssueDate()) : null);
		append(line, printQueue.getStationNumber());
		line.append(printQueue.getID()).append(LINE_END);
		return line;
	}

	/**
	 * The line of a pack or OR label (label types 6, 7, 9 and 10): layout, label type, quantity,
	 * customer, product, the pack's primary id, sterilization run, station and queue id.
	 */
	public StringBuffer getLineToPrintLabelORS(PrintQueue printQueue, LabelPrinter labelPrinter) {
		StringBuffer line = new StringBuffer();
		appendLayout(line, printQueue.getLabelLayout());
		append(line, printQueue.getLabelType());
		append(line, printQueue.getQuantity());
		appendCustomer(line, printQueue.getCustomer());
		appendProduct(line, printQueue.getProduct());
		UniqueItem ui = printQueue.getUniqueItem();
		append(line, ui != null ? ui.getPrimaryID() : null);
		append(line, printQueue.getSterilizationRun() != null ? String.valueOf(printQueue.getSterilizationRun().getID()) : null);
		append(line, printQueue.getStationNumber());
		line.append(printQueue.getID()).append(LINE_END);
		return line;
	}

	/**
	 * The line of a residential item label: layout, label type, quantity, client, product, the
	 * residential item, station and queue id.
	 */
	public StringBuffer getLineToPrintLabel(PrintQueueResidentialItem printQueue, LabelPrinter labelPrinter) {
		StringBuffer line = new StringBuffer();
		appendLayout(line, printQueue.getLabelLayout());
		append(line, printQueue.getLabelType());
		append(line, printQueue.getQuantity());
		Client client = printQueue.getClient();
		append(line, client != null ? String.valueOf(client.getClientNumber()) : null);
		append(line, client != null ? client.getName() : null);
		appendProduct(line, printQueue.getProduct());
		append(line, printQueue.getUniqueResidentialItem() != null ? String.valueOf(printQueue.getUniqueResidentialItem().getID()) : null);
		append(line, printQueue.getStationNumber());
		line.append(printQueue.getID()).append(LINE_END);
		return line;
	}

	/**
	 * Writes the label line of the queue record as a print file into the printer's print
	 * directory and marks the record processed; commits when asked to.
	 */
	public void printLabelOnServer(IPrintQueue printQueue, LabelPrinter labelPrinter, boolean commitTransaction)
			throws ServerArchipelException {
		try {
			StringBuffer line;
			String prefix;
			if (printQueue instanceof PrintQueue) {
				PrintQueue pq = (PrintQueue) printQueue;
				int type = pq.getLabelType();
				line = (type == 6 || type == 7 || type == 9 || type == 10) ? getLineToPrintLabelORS(pq, labelPrinter)
						: getLineToPrintLabel(pq, labelPrinter);
				prefix = "PQ";
			} else {
				line = getLineToPrintLabel((PrintQueueResidentialItem) printQueue, labelPrinter);
				prefix = "PQRI";
			}
			writePrintFile(labelPrinter, prefix + ((PersistentObject) printQueue).getID(), line);
			actionsAfterPrintLabelDirectly(printQueue, true);
			if (commitTransaction) {
				Transaction.commit();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/** A record printed well is marked processed; one that failed stays in the queue. */
	public void actionsAfterPrintLabelDirectly(IPrintQueue printQueue, boolean printedOK) throws ServerArchipelException {
		if (!printedOK) {
			logger.warn("Label of print queue " + ((PersistentObject) printQueue).getID() + " was not printed");
			return;
		}
		if (printQueue instanceof PrintQueue) {
			pdPrintQueue.setPrintQueueToProcessed(((PrintQueue) printQueue).getID());
			((PrintQueue) printQueue).setProcessed(true);
		} else {
			pdPrintQueueResidentialItem.setPrintQueueToProcessed(((PrintQueueResidentialItem) printQueue).getID());
		}
	}

	private void writePrintFile(LabelPrinter labelPrinter, String name, StringBuffer line) throws Exception {
		String dir = labelPrinter.getPrintDirectory();
		if (dir == null || dir.trim().length() == 0) {
			throw new ServerArchipelException("No print directory for label printer " + labelPrinter.getCode());
		}
		File folder = new File(dir.trim());
		folder.mkdirs();
		File tmp = new File(folder, name + ".tmp");
		try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), Charset.defaultCharset())) {
			w.write(line.toString());
		}
		// the print engine sees the file only once it is complete
		File target = new File(folder, name + ".txt");
		if (!tmp.renameTo(target)) {
			throw new ServerArchipelException("Cannot write print file " + target);
		}
	}

	private static void appendLayout(StringBuffer line, LabelLayout layout) {
		append(line, layout != null ? layout.getCode() : null);
	}

	private static void appendCustomer(StringBuffer line, PersistentObject customer) {
		if (customer instanceof Customer) {
			append(line, String.valueOf(((Customer) customer).getNumber()));
			append(line, ((Customer) customer).getName());
		} else {
			append(line, null);
			append(line, null);
		}
	}

	private static void appendProduct(StringBuffer line, Product product) {
		append(line, product != null ? product.getCode() : null);
		append(line, product != null ? product.getDescription() : null);
	}

	private static void append(StringBuffer line, Object value) {
		if (value != null) {
			line.append(String.valueOf(value).replace(SEPARATOR, " "));
		}
		line.append(SEPARATOR);
	}
}
