package obvatia.bl.billing;

import java.io.IOException;
import java.io.Serializable;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Currency;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The accept giro reference of an invoice to pay (ACCEPTGIROFORMAT not 0): the 16 digit payment
 * reference, a check digit followed by the invoice number in 15 digits. An accept giro is paid in
 * the plant's currency only. The persistence delegate is injected by
 * obvatia.spring.DependencyInjector.
 */
@Service
@Scope("prototype")
public class AcceptGiroReferenceProcedures implements Serializable {

	private static final long serialVersionUID = 1L;

	/** the weights of the digits of the reference, from the right */
	private static final int[] WEIGHTS = { 2, 4, 8, 5, 10, 9, 7, 3, 6, 1 };

	private transient IPDInvoiceHeader pdInvoiceHeader;

	public AcceptGiroReferenceProcedures() {
	}

	/**
	 * Sets and stores the reference of the invoice; an invoice in another currency than the
	 * plant's, or without an invoice number, gets none and is written to the log.
	 */
	public void fillAcceptGiroFields(ABSResourceBundle absResourceBundle, InvoiceHeader invoiceHeader, int number, ScheduledProcessLogFile scheduledProcessLogFile, Currency currency)
			throws ServerArchipelException, IOException {
		boolean otherCurrency = currency != null && invoiceHeader.getCurrency() != null && invoiceHeader.getCurrency().getID() != currency.getID();
		if (otherCurrency || invoiceHeader.getInvoiceNumber() <= 0) {
			if (scheduledProcessLogFile != null) {
				scheduledProcessLogFile.addMessageLine("No accept giro reference for invoice " + invoiceHeader.getInvoiceNumber()
						+ (otherCurrency ? ": not in the plant's currency" : ": no invoice number"));
			}
			return;
		}
		invoiceHeader.setAcceptGiroReference(getReference(invoiceHeader.getInvoiceNumber()));
		pdInvoiceHeader.updateAcceptGiroReference(invoiceHeader);
	}

	/** the check digit (weighted sum modulo 11) followed by the number in 15 digits */
	static String getReference(long invoiceNumber) {
		String digits = String.format("%015d", invoiceNumber % 1_000_000_000_000_000L);
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			sum += (digits.charAt(digits.length() - 1 - i) - '0') * WEIGHTS[i % WEIGHTS.length];
		}
		int check = 11 - sum % 11;
		return (check == 11 ? 0 : check == 10 ? 1 : check) + digits;
	}
}
