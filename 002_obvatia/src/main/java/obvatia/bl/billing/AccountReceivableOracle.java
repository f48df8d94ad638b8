package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.billing.IPDGenericInvoiceHeaderForExport;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.HelperTools;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The interface with an Oracle accounts receivable system (processes 40 to 42): it exports the
 * customers and the invoices that are not yet exported to the financial system and imports the
 * late charges that the AR system computed, as finance charges of the customers.
 * The file layout is defined nowhere: plain ';'-separated text files, one record a line.
 */
@Scope("prototype")
@Service
public class AccountReceivableOracle implements Serializable, MethodObject {

	private static final long serialVersionUID = 1L;

	private static final String SEP = ";";

	private transient IPDCustomer pdCustomer;
	private transient IPDGenericInvoiceHeaderForExport pdInvoiceHeaderForExport;
	private transient IPDFinanceCharge pdFinanceCharge;

	private PlantProcess plantProcess;
	private Plant plant;

	public AccountReceivableOracle() {
	}

	/** keeps the plant process (and its plant) that the export or import runs for */
	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
		this.plant = plantProcess.getPlant();
	}

	/** writes number;legal name;street;city;zip code;country;date active of each customer not yet exported, and marks it exported */
	public void exportOracleAccountReceivableCustomerInfo() throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		ArrayList customers = pdCustomer.getAllCustomersForPosExport(today, plant.getLanguage());
		List<String> lines = new ArrayList<String>();
		List<Long> ids = new ArrayList<Long>();
		for (Object o : customers == null ? new ArrayList() : customers) {
			Customer c = (Customer) o;
			Address a = c.getMailAddress();
			lines.add(c.getNumber() + SEP + fmt(c.getLegalName()) + SEP + fmt(a == null ? null : a.getStreet()) + SEP
					+ fmt(a == null ? null : a.getCity()) + SEP + fmt(a == null ? null : a.getZipCode()) + SEP
					+ fmt(c.getCountry() == null ? null : c.getCountry().getCode()) + SEP + fmt(c.getDateActive()));
			ids.add(c.getID());
		}
		if (writeExport("arcus", lines)) {
			for (Long id : ids)
				pdCustomer.updateCustomerForPosExport(id);
			Transaction.commit();
		}
	}

	/** writes debtor number;invoice number;invoice date;amount to pay of each invoice not yet exported, and marks it exported */
	public void exportOracleAccountReceivableInvoiceInfo() throws ServerArchipelException {
		ArrayList invoices = pdInvoiceHeaderForExport.getInvoicesForPosExport();
		List<String> lines = new ArrayList<String>();
		List<Long> ids = new ArrayList<Long>();
		for (Object o : invoices == null ? new ArrayList() : invoices) {
			InvoiceHeader ih = (InvoiceHeader) o;
			lines.add((ih.getDebtor() == null ? "" : String.valueOf(ih.getDebtor().getNumber())) + SEP + ih.getInvoiceNumber() + SEP
					+ fmt(ih.getInvoiceDate()) + SEP + ih.getPayThisAmount());
			ids.add(ih.getID());
		}
		if (writeExport("arinv", lines)) {
			for (Long id : ids)
				pdInvoiceHeaderForExport.updateInvoiceForPosExport(id);
			Transaction.commit();
		}
	}

	/**
	 * Reads each file of the folder of setting FINIMPORTDIRECTORY (lines: customer number;late charge
	 * amount), stores each late charge as a finance charge of the customer dated today and renames the
	 * file to *.imported; a line that cannot be read or whose customer is unknown is logged and skipped.
	 */
	public void importOracleAccountReceivableLateCharge() throws ServerArchipelException {
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "_Import");
		try {
			String dirPath = AppServer.getInstance().getStringSettingValue(plant, "FINIMPORTDIRECTORY");
			File[] files = dirPath == null || dirPath.trim().isEmpty() ? null : new File(dirPath).listFiles();
			if (files == null) {
				log.addMessageLinePlusNewLine("No import folder (system setting FINIMPORTDIRECTORY): " + dirPath, 3);
				return;
			}
			Date today = new Date(System.currentTimeMillis());
			for (File file : files) {
				if (!file.isFile() || file.getName().endsWith(".imported"))
					continue;
				File importedFile = new File(file.getPath() + ".imported");
				if (!file.renameTo(importedFile)) {
					log.addMessageLinePlusNewLine(file.getName() + ": could not be renamed, not imported", 3);
					continue;
				}
				int imported = 0;
				for (String line : Files.readAllLines(importedFile.toPath(), StandardCharsets.UTF_8)) {
					if (line.trim().isEmpty())
						continue;
					String[] fields = line.split(SEP);
					try {
						Customer customer = pdCustomer.getCustomerInfoByNumber(Long.parseLong(fields[0].trim()));
						if (customer == null) {
							log.addMessageLinePlusNewLine(file.getName() + ": unknown customer: " + line, 3);
							continue;
						}
						pdFinanceCharge.createFinanceCharge(customer.getID(), Double.parseDouble(fields[1].trim()), today);
						imported++;
					} catch (RuntimeException e) {
						log.addMessageLinePlusNewLine(file.getName() + ": line not read: " + line, 3);
					}
				}
				Transaction.commit();
				log.addMessageLinePlusNewLine(file.getName() + ": " + imported + " late charges imported");
			}
		} catch (IOException e) {
			throw new ServerArchipelException("Error reading the late charges: " + e.getMessage());
		} finally {
			log.end();
		}
	}

	/**
	 * Writes the lines into a new file (prefix and timestamp) in the folder of setting
	 * FINEXPORTDIRECTORY, as the other financial exports do.
	 * @return false when there was nothing to write
	 */
	private boolean writeExport(String prefix, List<String> lines) throws ServerArchipelException {
		if (lines.isEmpty())
			return false;
		String dirPath = AppServer.getInstance().getStringSettingValue(plant, "FINEXPORTDIRECTORY");
		if (dirPath == null || dirPath.trim().isEmpty())
			throw new ServerArchipelException("No export folder (system setting FINEXPORTDIRECTORY)");
		HelperTools.makeFolder(dirPath);
		File file = new File(dirPath, prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + ".txt");
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			for (String line : lines)
				out.print(line + "\r\n");
		} catch (IOException e) {
			throw new ServerArchipelException("Error writing " + file + ": " + e.getMessage());
		}
		return true;
	}

	/** @return the value as text without separators or line breaks, "" for null */
	private static String fmt(Object value) {
		return value == null ? "" : value.toString().replace(SEP, ",").replace('\r', ' ').replace('\n', ' ');
	}
}
