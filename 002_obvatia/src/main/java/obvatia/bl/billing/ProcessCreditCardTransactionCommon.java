package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Process Credit Card Transaction Common of the billing domain, as its callers use it.
 */
public class ProcessCreditCardTransactionCommon implements Serializable, MethodObject {

	private static final long serialVersionUID = 1L;


	public ProcessCreditCardTransactionCommon() {
	}

	public BusinessUnit getBUDetails(long id) {
		return null; // GENERATED: needs its rule
	}

	public String getCCTStatusDescription(int number) {
		return null; // GENERATED: needs its rule
	}

	public long getRemitStatus(String text) {
		return 0; // GENERATED: needs its rule
	}

	public void addToLog(ScheduledProcessLogFile scheduledProcessLogFile, ProxyCallbackProgressListener proxyCallbackProgressListener, String text, int number) {
		// GENERATED: needs its rule
	}

	public void applyCashForInvoice(ScheduledProcessLogFile scheduledProcessLogFile, ProxyCallbackProgressListener proxyCallbackProgressListener, CreditCardTransaction creditCardTransaction, double amount, double amount2) {
		// GENERATED: needs its rule
	}

	public void applyCashForStatement(CreditCardTransaction creditCardTransaction, double amount, double amount2) {
		// GENERATED: needs its rule
	}

	public HashMap buildTransactionsHashMap(ArrayList<CreditCardTransaction> arrayList) {
		return null; // GENERATED: needs its rule
	}

	public String createLineInLogFile(Customer customer, CreditCardTransaction creditCardTransaction) {
		return null; // GENERATED: needs its rule
	}

	public ScheduledProcessLogFile createLogFile(String text, Date date, BusinessUnit businessUnit, Plant plant, PlantProcess plantProcess, String text2) {
		return null; // GENERATED: needs its rule
	}

	public void loadInfoCreditCardTransaction(BusinessUnit businessUnit, CreditCardTransaction creditCardTransaction) {
		// GENERATED: needs its rule
	}

	public void updateCreditCardTransaction(CreditCardTransaction creditCardTransaction, int number) {
		// GENERATED: needs its rule
	}
}
