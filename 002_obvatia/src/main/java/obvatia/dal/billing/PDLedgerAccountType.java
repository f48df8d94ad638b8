/*
 * Maps ledger account types onto their table through the generic code-and-multilingual-description
 * delegate, which this class extends by two columns: a factory description and an active flag. The
 * superclass binds and reads its own columns first, and the two overrides then continue at the
 * index it returns.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.LedgerAccountType;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDCodeMLDescription;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of LedgerAccountType (LEDGERACCOUNTTYPE, its descriptions in LEDGERACCOUNTTYPE_DESC).
 */
@Repository
public class PDLedgerAccountType extends PDCodeMLDescription<LedgerAccountType> implements IPDLedgerAccountType {

	@Autowired
	public PDLedgerAccountType(DescriptionObjectPDHelper pdDescriptionObject) {
		// The two trailing column names are the ones bindValues and readValues handle after the
		// superclass columns, in this order.
		super("LEDGERACCOUNTTYPE", pdDescriptionObject, "FACTORYDESCRIPTION", "ACTIVE");
	}

	@Override
	protected LedgerAccountType newObject() {
		return new LedgerAccountType();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, LedgerAccountType o) throws SQLException {
		idx = super.bindValues(stmt, idx, o);
		stmt.setString(idx++, o.getFactoryDescription());
		// The active flag is written as Y or N, and readValues counts only Y as active.
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, LedgerAccountType o) throws SQLException {
		idx = super.readValues(rs, idx, o);
		o.setFactoryDescription(rs.getString(idx++));
		o.setActive("Y".equals(rs.getString(idx++)));
		return idx;
	}
}
