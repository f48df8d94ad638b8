package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled export (process 98) and import (process 99) of the credit card transactions of the
 * session's business unit through the Orbital gateway. The gateway is an outside payment service
 * that has no connection here: the export hands the new transactions over (status 1, exported for
 * authorization) and the import, which would read the gateway's answers, declines every
 * transaction handed over (status 3, authorization rejected) with a message that says why.
 */
@Scope("prototype")
@Service
public class ProcessCreditCardTransactionOrbital implements Serializable, MethodObject {

	private static final long serialVersionUID = 1L;

	/** the message stored with a transaction that no gateway answered */
	static final String MSG_NO_GATEWAY = "Declined: the Orbital gateway is not connected";

	private transient Session session = AppServer.getCurrentSession();
	private transient IPDCreditCardTransaction pdCreditCardTransaction;

	public ProcessCreditCardTransactionOrbital() {
	}

	/** hands the new (or earlier rejected) transactions of the business unit over for authorization */
	public void exportTransactions(PlantProcess plantProcess) throws ServerArchipelException {
		ABSResourceBundle res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");
		BusinessUnit bu = session.getCurrentBusinessUnit();
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "_Export");
		try {
			ArrayList transactions = pdCreditCardTransaction.getCollectionOfNewCCTForBU(bu.getID());
			Timestamp now = new Timestamp(System.currentTimeMillis());
			for (Object o : transactions) {
				CreditCardTransaction cct = (CreditCardTransaction) o;
				pdCreditCardTransaction.loadInfo(cct);
				cct.setLastExportTimestamp(now);
				cct.setStatus(1);
				pdCreditCardTransaction.store(cct);
				log.addMessageLinePlusNewLine(cct.getID() + " " + cct.getAmount() + " " + res.getString("descStatus_EXPORTED_FOR_AUTHORIZATION"));
			}
			log.addMessageLinePlusNewLine(transactions.size() + " " + res.getString("descStatus_EXPORTED_FOR_AUTHORIZATION"));
		} finally {
			log.end();
		}
	}

	/** takes in the gateway's answers: without a gateway every transaction handed over is declined */
	public void importTransactions(PlantProcess plantProcess) throws ServerArchipelException {
		ABSResourceBundle res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");
		BusinessUnit bu = session.getCurrentBusinessUnit();
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "_Import");
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("buID", 1, Long.valueOf(bu.getID()), 9);
			sc.addCondition("inProgress", 1, "", 9);
			ArrayList transactions = pdCreditCardTransaction.getCollection(sc);
			for (Object o : transactions) {
				CreditCardTransaction cct = (CreditCardTransaction) o;
				pdCreditCardTransaction.updateCreditCardTransactionStatus(cct.getID(), 3, null, MSG_NO_GATEWAY);
				log.addMessageLinePlusNewLine(cct.getID() + " " + cct.getAmount() + " " + res.getString("descStatus_AUTHORIZATION_REJECTED")
						+ ": " + MSG_NO_GATEWAY, 3);
			}
		} finally {
			log.end();
		}
	}
}
