package obvatia.bl.billing;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Exports the automatic collection file of the finalized invoices paid by automatic collection
 * (payment type 6) with an amount to pay, of the selected business units, invoice dates and
 * numbers, into the folder of the plant's setting EXPDIRCLIEOP03, and marks them exported under
 * CLIEOP03; re-sending takes the invoices already exported too (and marks nothing).
 */
// The bank's ClieOp03 record layout is defined nowhere in the project: the plainest
// ';'-separated form, one line per invoice with the debtor's account and the collection date.
@Service
@Scope("prototype")
public class ExportAutomaticCollectionFileClieop03 implements Serializable {

	private static final long serialVersionUID = 1L;

	static final String EXPORT_NAME = "CLIEOP03";
	static final String HEADER = "PROCESSDATE;INVOICENUMBER;INVOICEDATE;DEBTORNUMBER;DEBTORNAME;IBAN;BANKACCOUNT;AMOUNT;REFERENCE";

	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDCustomer pdCustomer;
	private transient ProxyCallbackProgressListenerWithLogger proxyPL;

	public ExportAutomaticCollectionFileClieop03() {
	}

	public void initialize(ProxyCallbackProgressListenerWithLogger proxyCallbackProgressListenerWithLogger) {
		this.proxyPL = proxyCallbackProgressListenerWithLogger;
	}

	public void startExport(ArrayList selectedBUs, Date fromInvoiceDate, Date toInvoiceDate, long fromInvoiceNumber, long toInvoiceNumber, Date processDate,
			boolean reSend) throws ServerArchipelException {
		Plant plant = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
		// an export name that was never used selects every finalized invoice, exported or not
		String selectName = reSend ? EXPORT_NAME + "_RESEND_" + System.currentTimeMillis() : EXPORT_NAME;
		ArrayList<InvoiceHeader> invoices = pdInvoiceHeader.getInvoicesNotExported(selectName, plant.getID(), -1, toSQLDate(fromInvoiceDate),
				toSQLDate(toInvoiceDate));
		List<InvoiceHeader> toExport = new ArrayList<InvoiceHeader>();
		List<String> lines = new ArrayList<String>();
		String date = processDate == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(processDate);
		if (invoices != null) {
			for (InvoiceHeader ih : invoices) {
				if (ih.getPaymentType() != 6 || ih.getPayThisAmount() <= 0 || fromInvoiceNumber > 0 && ih.getInvoiceNumber() < fromInvoiceNumber
						|| toInvoiceNumber > 0 && ih.getInvoiceNumber() > toInvoiceNumber || !isSelected(selectedBUs, ih)) {
					continue;
				}
				CustomerBillingInfo billingInfo = ih.getDebtor() == null ? null : ih.getDebtor().getCustomerBillingInfo();
				lines.add(date + ";" + ih.getInvoiceNumber() + ";"
						+ (ih.getInvoiceDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(ih.getInvoiceDate())) + ";"
						+ (ih.getDebtor() == null ? "" : String.valueOf(ih.getDebtor().getNumber())) + ";"
						+ InvoiceExportFile.text(ih.getDebtor() == null ? null : pdCustomer.getCustomerMinimalInfo(ih.getDebtor().getID()).getName()) + ";"
						+ InvoiceExportFile.text(billingInfo == null ? null : billingInfo.getIbanno()) + ";"
						+ InvoiceExportFile.text(billingInfo == null ? null : billingInfo.getBankAccount()) + ";" + InvoiceExportFile.amount(ih.getPayThisAmount())
						+ ";" + InvoiceExportFile.text(ih.getAcceptGiroReference()));
				toExport.add(ih);
			}
		}
		if (toExport.isEmpty()) {
			InvoiceExportFile.message(proxyPL, "Automatic collection: no invoices to export");
		} else {
			File file = InvoiceExportFile.write(InvoiceExportFile.folder(plant, "EXPDIRCLIEOP03"), EXPORT_NAME, plant, HEADER, lines);
			if (!reSend) {
				for (InvoiceHeader ih : toExport) {
					pdInvoiceHeader.markInvoiceExported(ih.getID(), EXPORT_NAME);
				}
			}
			InvoiceExportFile.message(proxyPL, "Automatic collection: " + toExport.size() + " invoices written to " + file.getPath());
		}
		if (proxyPL != null) {
			proxyPL.endProcess(AppServer.getCurrentSession());
		}
	}

	/** whether the invoice's business unit is one of the selected ones (all when none is selected) */
	private static boolean isSelected(ArrayList<?> selectedBUs, InvoiceHeader ih) {
		if (selectedBUs == null || selectedBUs.isEmpty()) {
			return true;
		}
		if (ih.getInvoiceBusinessUnit() == null) {
			return false;
		}
		for (Object bu : selectedBUs) {
			long id = bu instanceof PersistentObject ? ((PersistentObject) bu).getID() : ((Number) bu).longValue();
			if (id == ih.getInvoiceBusinessUnit().getID()) {
				return true;
			}
		}
		return false;
	}

	private static java.sql.Date toSQLDate(Date date) {
		return date == null ? null : new java.sql.Date(date.getTime());
	}
}
