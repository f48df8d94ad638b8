/*
 * Maps catalogue types to rows, adding an ACTIVE column stored as "Y" or "N" after the columns
 * that PDCodeMLDescription binds and reads.
 */
package obvatia.dal.product;

import obvatia.bl.product.CatalogueType;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDCodeMLDescription;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence of the types of product catalogues (table CATALOGUETYPE): code, active flag, descriptions
 * per language in CATALOGUETYPE_DESC.
 */
@Repository
public class PDCatalogueType extends PDCodeMLDescription<CatalogueType> implements IPDCatalogueType {

	@Autowired
	public PDCatalogueType(DescriptionObjectPDHelper pdDescriptionObject) {
		super("CATALOGUETYPE", pdDescriptionObject, "ACTIVE");
	}

	@Override
	protected CatalogueType newObject() {
		return new CatalogueType();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, CatalogueType o) throws SQLException {
		idx = super.bindValues(stmt, idx, o);
		// True is stored as "Y" and false as "N".
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, CatalogueType o) throws SQLException {
		idx = super.readValues(rs, idx, o);
		// Any stored value other than "Y", NULL included, reads as inactive, so the next write
		// stores it as "N".
		o.setActive("Y".equals(rs.getString(idx++)));
		return idx;
	}
}
