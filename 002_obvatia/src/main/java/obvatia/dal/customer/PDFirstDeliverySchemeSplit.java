/*
 * Saves and reads the delivery splits of one scheme, each row holding the scheme's ID, a sequence
 * number and a percentage. PDSimpleTable does the generic row work and calls bindValues and
 * readValues for the value columns. storeAll syncs the stored rows with the scheme's in-memory
 * split list: it removes the rows missing from the list, then updates or inserts each split in
 * list order.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.bl.customer.FirstDeliverySchemeSplit;
import obvatia.dal.PDSimpleTable;
import obvatia.dal.SqlHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the delivery splits of a first delivery scheme (table FIRSTDELIVERYSCHEMESPLIT): the
 * percentage of the first delivery that each delivery in the sequence takes. The splits are saved with
 * their scheme; the lists select by FIRSTDELIVERYSCHEME.
 */
@Repository
public class PDFirstDeliverySchemeSplit extends PDSimpleTable<FirstDeliverySchemeSplit> implements IPDFirstDeliverySchemeSplit {

	public PDFirstDeliverySchemeSplit() {
		// The last three names are the value columns in the order bindValues and readValues handle
		// them, so a column added here must be added to both methods at the same position.
		super("FIRSTDELIVERYSCHEMESPLIT", "SEQUENCENUMBER", "FIRSTDELIVERYSCHEME_ID", "SEQUENCENUMBER", "PERCENTAGE");
	}

	@Override
	protected FirstDeliverySchemeSplit newObject() {
		return new FirstDeliverySchemeSplit();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, FirstDeliverySchemeSplit o) throws SQLException {
		stmt.setLong(idx++, o.getFirstDeliveryScheme().getID());
		stmt.setInt(idx++, o.getSequenceNumber());
		stmt.setInt(idx++, o.getPercentage());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, FirstDeliverySchemeSplit o) throws SQLException {
		// Only the scheme's ID is read, so the split gets a bare scheme object carrying that ID,
		// not a loaded scheme.
		o.setFirstDeliveryScheme(new FirstDeliveryScheme(rs.getLong(idx++)));
		o.setSequenceNumber(rs.getShort(idx++));
		o.setPercentage(rs.getInt(idx++));
		return idx;
	}

	@Override
	public ArrayList<FirstDeliverySchemeSplit> loadAll(long firstDeliverySchemeID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("FIRSTDELIVERYSCHEME", 1, firstDeliverySchemeID, 9);
		return getCollection(sc);
	}

	@Override
	public void storeAll(FirstDeliveryScheme scheme) throws ServerArchipelException {
		// A null list stores and removes nothing. An empty list keeps no IDs, so every stored
		// split of the scheme is removed.
		if (scheme.getAllDeliverySplits() == null)
			return;
		ArrayList<Long> kept = new ArrayList<Long>();
		for (FirstDeliverySchemeSplit split : scheme.getAllDeliverySplits())
			kept.add(split.getID());
		// Each stored row of the scheme whose ID is not in the list is deleted before any split is
		// written. New splits, with ID 0 or less, match no stored row.
		for (Long id : SqlHelper.longs("select FIRSTDELIVERYSCHEMESPLIT_ID from FIRSTDELIVERYSCHEMESPLIT where FIRSTDELIVERYSCHEME_ID = ?", scheme.getID()))
			if (!kept.contains(id))
				remove(id);
		// Every split gets the same bare parent holding only the scheme's ID, which is the value
		// bindValues writes to FIRSTDELIVERYSCHEME_ID.
		FirstDeliveryScheme parent = new FirstDeliveryScheme(scheme.getID());
		for (FirstDeliverySchemeSplit split : scheme.getAllDeliverySplits()) {
			split.setFirstDeliveryScheme(parent);
			// A positive ID means the row exists and is updated; otherwise a row is created for
			// the split.
			if (split.getID() > 0)
				storeInfo(split);
			else
				create(split);
		}
	}
}
