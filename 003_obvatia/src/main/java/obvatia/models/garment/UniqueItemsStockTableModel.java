package obvatia.models.garment;

import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * The unique items on stock of one stock definition, in the columns the server gives them: grade,
 * row, location, primary id, last on stock, first issue, three modifications, weeks in circulation,
 * weeks in stock (last period and all periods), washes, repairs, rewashes, user, timestamp and
 * location area.
 */
public class UniqueItemsStockTableModel extends ABSDefaultTableModel {

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");

	public UniqueItemsStockTableModel() {
		addColumn(null, res.getString("Grade"), String.class, true, null);
		addColumn(null, res.getString("colRow"), String.class, true, null);
		addColumn(null, res.getString("colLocation"), String.class, true, null);
		addColumn(null, res.getString("colPrimaryID"), String.class, true, null);
		addColumn(null, res.getString("colLastOnStockDate"), Date.class, true, null);
		addColumn(null, res.getString("colFirstIssueDate"), Date.class, true, null);
		for (int i = 1; i <= 3; i++) {
			addColumn(null, res.getString("colModification") + " " + i, String.class, true, null);
		}
		addColumn(null, res.getString("colWeeksInCirculation"), Long.class, true, null);
		addColumn(null, res.getString("colWeeksInStock"), Integer.class, true, null);
		addColumn(null, res.getString("colWeeksInStockTotal"), Integer.class, true, null);
		addColumn(null, res.getString("colWashes"), Integer.class, true, null);
		addColumn(null, res.getString("colRepairs"), Integer.class, true, null);
		addColumn(null, res.getString("colRewashes"), Integer.class, true, null);
		addColumn(null, res.getString("colSystemUser"), String.class, true, null);
		addColumn(null, res.getString("colTimestamp"), Timestamp.class, true, null);
		addColumn(null, res.getString("colLocationArea"), String.class, true, null);
	}

	/** The server gives each item as its row already. */
	protected ArrayList mapObjectToRow(Object obj) {
		return (ArrayList) obj;
	}
}
