package obvatia.bl.customer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Process 54 (module EXPORTTOCOBRA): exports the active customers of the plant, with their visit
 * address, to the address program Cobra, as one file COBRA_&lt;plant code&gt;_&lt;yyyyMMddHHmmss&gt;.txt in
 * the folder of the plant's setting EXPDIRCOBRA.
 */
// Cobra's import format is defined nowhere in the project: plainest form, a header line and one ';'-separated line per customer.
@Service
@Scope("prototype")
public class ExportToCobra implements MethodObject {

	static final String HEADER = "CUSTOMERNUMBER;NAME;STREET;HOUSENR;HOUSENREXT;ZIPCODE;CITY;COUNTRY;PHONE;FAX;EMAIL";

	private IPDCustomer pdCustomer;

	/** Writes the export file of the plant's active customers. */
	@SuppressWarnings("unchecked")
	public void createExportFile(Plant plant) throws ServerArchipelException {
		String dir = AppServer.getInstance().getStringSettingValue(plant, "EXPDIRCOBRA");
		if (dir == null || dir.trim().isEmpty()) {
			throw new ServerArchipelException("System setting EXPDIRCOBRA (export folder of Cobra) is not set", "");
		}
		ArrayList<Customer> customers = pdCustomer.getCustomersForExportToIndaut(plant.getID());
		File file = new File(dir.trim(), "COBRA_" + plant.getCode() + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".txt");
		try (BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
			w.write(HEADER);
			w.newLine();
			if (customers != null) {
				for (Customer c : customers) {
					w.write(line(c));
					w.newLine();
				}
			}
		} catch (IOException e) {
			throw new ServerArchipelException("Cannot write the Cobra export file " + file.getPath() + ": " + e.getMessage(), "");
		}
		ExceptionHandlerServer.addToLog("Export to Cobra: " + (customers == null ? 0 : customers.size()) + " customers written to " + file.getPath());
	}

	/** The line of one customer, in the order of HEADER. */
	static String line(Customer c) {
		Address a = c.getVisitAddress() != null ? c.getVisitAddress() : new Address();
		return c.getNumber() + ";" + field(c.getName()) + ";" + field(a.getStreet()) + ";" + (a.getHouseNr() > 0 ? String.valueOf(a.getHouseNr()) : "")
				+ ";" + field(a.getHouseNrExt()) + ";" + field(a.getZipCode()) + ";" + field(a.getCity()) + ";"
				+ field(c.getCountry() != null ? c.getCountry().getCode() : null) + ";" + field(c.getPhoneNo()) + ";" + field(c.getFaxNo()) + ";"
				+ field(c.getEMail());
	}

	/** A value without the separator and line breaks; null becomes empty. */
	private static String field(String value) {
		return value == null ? "" : value.replace(';', ',').replace('\r', ' ').replace('\n', ' ').trim();
	}
}
