/*
 * Keeps sales journal groups through the shared code-and-multilingual-description delegate, naming
 * the table SALESJOURNALGROUP and one extra column, ACTIVE. The two overrides add ACTIVE as Y or N
 * right after the parent's values, at the index the parent returns.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SalesJournalGroup;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDCodeMLDescription;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of SalesJournalGroup (SALESJOURNALGROUP, its descriptions in SALESJOURNALGROUP_DESC).
 */
@Repository
public class PDSalesJournalGroup extends PDCodeMLDescription<SalesJournalGroup> implements IPDSalesJournalGroup {

	@Autowired
	public PDSalesJournalGroup(DescriptionObjectPDHelper pdDescriptionObject) {
		// Names the base table, the shared description helper and the one extra column this class
		// binds and reads.
		super("SALESJOURNALGROUP", pdDescriptionObject, "ACTIVE");
	}

	@Override
	protected SalesJournalGroup newObject() {
		return new SalesJournalGroup();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, SalesJournalGroup o) throws SQLException {
		idx = super.bindValues(stmt, idx, o);
		// Active is written as "Y" or "N" after the parent's values.
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, SalesJournalGroup o) throws SQLException {
		idx = super.readValues(rs, idx, o);
		// Read at the same position it was bound; anything but "Y" is false.
		o.setActive("Y".equals(rs.getString(idx++)));
		return idx;
	}
}
