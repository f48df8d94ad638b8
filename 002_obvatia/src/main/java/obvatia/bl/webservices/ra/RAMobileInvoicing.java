package obvatia.bl.webservices.ra;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.dto.ra.TransactionDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The invoicing part of the route assistant's upload: statement transactions (750 to 752) and the
 * adjustments and settlements of invoices (700 to 705 and 310), stored as route transactions of
 * their route control for the settlement of the route.
 */
@Service
@Scope("prototype")
public class RAMobileInvoicing extends RouteAssistantMobileBasicWS {

	/**
	 * Stores the statement transactions.
	 *
	 * @return the invoices to e-mail: none, as no transaction names an invoice to send
	 */
	public List<InvoiceHeader> processAllStatementsTransactions(List<TransactionDTO> allStatementTransactions) {
		storeRouteTransactions(allStatementTransactions, "Statement");
		return new ArrayList<InvoiceHeader>();
	}

	/** Stores the adjustments and settlements, invoice by invoice, in the order they came. */
	public void processAllInvoicesAdjAndSettleTransactions(Map<Object, List<TransactionDTO>> allInvoiceAdjAndSettleTransHM) {
		if (allInvoiceAdjAndSettleTransHM == null || allInvoiceAdjAndSettleTransHM.isEmpty()) {
			writeMessage("No Invoice Adjustment and Settlement transactions found to import!");
			return;
		}
		for (Map.Entry<Object, List<TransactionDTO>> invoice : allInvoiceAdjAndSettleTransHM.entrySet()) {
			storeRouteTransactions(invoice.getValue(), "Adjustment and Settlement (invoice " + invoice.getKey() + ")");
		}
	}
}
