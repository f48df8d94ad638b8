/*
 * Maps emblem fonts to EMBLEMFONT rows through PDSimpleTable, binding and reading DESCRIPTION and
 * then ACTIVE, stored as "Y" or "N", from the given index.
 */
package obvatia.dal.product;

import obvatia.bl.product.EmblemFont;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the fonts of emblem texts (table EMBLEMFONT): description and active flag, listed by
 * description.
 */
@Repository
public class PDEmblemFont extends PDSimpleTable<EmblemFont> implements IPDEmblemFont {

	public PDEmblemFont() {
		super("EMBLEMFONT", "DESCRIPTION", "DESCRIPTION", "ACTIVE");
	}

	@Override
	protected EmblemFont newObject() {
		return new EmblemFont();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, EmblemFont o) throws SQLException {
		// No superclass values are bound first: the two values start at idx itself, and the next
		// free index is returned.
		stmt.setString(idx++, o.getDescription());
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, EmblemFont o) throws SQLException {
		o.setDescription(rs.getString(idx++));
		// Any value other than "Y", NULL included, reads as inactive.
		o.setActive("Y".equals(rs.getString(idx++)));
		return idx;
	}
}
