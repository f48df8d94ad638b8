package obvatia.models.billing;

import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * The ledger accounts of one product and stock type, one row per ledger account type as the server
 * lists them: the IDs of the row, its ledger account type and ledger account, the type's code, the
 * account's code and description, then the user and time of the last change.
 */
public class LedgerAccountsTableModel extends ABSDefaultTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LedgerAccntPerProduct_Res");

	public LedgerAccountsTableModel() {
		addColumn("ID", "ID", Long.class, false, null);
		addColumn("LEDGERACCOUNTTYPE_ID", "LEDGERACCOUNTTYPE_ID", Long.class, false, null);
		addColumn("LEDGERACCOUNT_ID", "LEDGERACCOUNT_ID", Long.class, false, null);
		addColumn("LEDGERACCOUNTTYPE_CODE", res.getString("colLedgerAccountType"), String.class, true, null);
		addColumn("LEDGERACCOUNT_CODE", res.getString("colLedgerAccount"), String.class, true, null);
		addColumn("LEDGERACCOUNT_DESCRIPTION", res.getString("lblDescription_Text"), String.class, true, null);
		addColumn("SYSTEMUSER", res.getString("colSystemUser"), String.class, false, null);
		addColumn("LASTCHANGE", res.getString("colTimestamp"), Timestamp.class, false, null);
		addColumn("SYSTEMUSER_ID", "SYSTEMUSER_ID", Long.class, false, null);
		addColumn("TIMESTAMP", "TIMESTAMP", Timestamp.class, false, null);
	}

	/** The server hands the rows over as lists already. */
	protected ArrayList mapObjectToRow(Object obj) {
		return (ArrayList) obj;
	}
}
