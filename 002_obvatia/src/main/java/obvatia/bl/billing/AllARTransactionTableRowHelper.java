package obvatia.bl.billing;

import obvatia.util.ITableRowHelper;
import java.util.ArrayList;
import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;

/**
 * The row of the customer's AR transactions table (AllTransactionsTableModel).
 */
public class AllARTransactionTableRowHelper implements Serializable, ITableRowHelper {

	private static final long serialVersionUID = 1L;

	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	/** Gives the names of the system users; not kept when the helper crosses to another side. */
	private final transient AppServer appServer;

	/** The language of the transaction type's description. */
	private final Language language;

	public AllARTransactionTableRowHelper(AppServer appServer, Language language) {
		this.appServer = appServer;
		this.language = language;
	}

	/**
	 * @return the row of an AR transaction: ID, date, debit/credit, type, reference, invoice
	 *         number, amount, applied amount, note, deliver-to customer number and name, currency,
	 *         route number, payment type, system user, timestamp, due date, days past due, bill-to
	 *         customer number and name, plant code and name, original transaction date and type,
	 *         balance forward and month total
	 */
	public ArrayList mapObjectToRow(Object object) {
		ARTransaction art = (ARTransaction) object;
		ArrayList row = new ArrayList(26);
		row.add(Long.valueOf(art.getID()));
		row.add(art.getArtransactionDate());
		row.add(art.getDebitCredit());
		DescriptionObject type = art.getARTransactionType() == null ? null : art.getARTransactionType().getDescription(language);
		row.add(type == null ? null : type.getDescription());
		row.add(art.getRemitIdentification());
		row.add(Long.valueOf(art.getInvoiceNumber()));
		row.add(Double.valueOf(art.getAmount()));
		row.add(Double.valueOf(art.getTotalAppliedAmount()));
		row.add(art.getRemark());
		CustomerLink delTo = art.getDelToCustomerLink();
		row.add(delTo == null ? null : Long.valueOf(delTo.getCustomerNumber()));
		row.add(delTo == null ? null : delTo.getName());
		row.add(art.getCurrency() == null ? null : art.getCurrency().getCode());
		row.add(art.getRoute() == null ? null : String.valueOf(art.getRoute().getRouteNumber()));
		row.add(Integer.valueOf(art.getPaymenttype()));
		row.add(appServer == null ? null : appServer.getSysUserName(art.getSystemUserID()));
		row.add(art.getTimestamp());
		Date dueDate = art.getInvoiceHeader() == null ? null : art.getInvoiceHeader().getPaymentTermsDueDate();
		row.add(dueDate);
		row.add(dueDate == null ? null : Integer.valueOf(daysPastDue(dueDate)));
		CustomerLink billTo = art.getBillToCustomerLinK();
		row.add(billTo == null ? null : Long.valueOf(billTo.getCustomerNumber()));
		row.add(billTo == null ? null : billTo.getName());
		boolean hasPlant = art.getProcessBusinessUnit() != null && art.getProcessBusinessUnit().getPlant() != null;
		row.add(hasPlant ? art.getProcessBusinessUnit().getPlant().getCode() : null);
		row.add(hasPlant ? art.getProcessBusinessUnit().getPlant().getName() : null);
		row.add(art.getOriginalArtransactionDate());
		row.add(art.getOriginalArtransTypeDesc());
		row.add(Double.valueOf(art.getBalanceForward()));
		row.add(art.getMonthTotal());
		return row;
	}

	/** @return the whole days from the due date to today, 0 while it is not yet due */
	private static int daysPastDue(Date dueDate) {
		long days = (System.currentTimeMillis() - dueDate.getTime()) / MILLIS_PER_DAY;
		return days > 0 ? (int) days : 0;
	}
}
