/*
 * Maps catalogues between Catalogue objects and rows, adding a catalogue type reference and a
 * start and end date to the columns PDCodeMLDescription handles. Writes bind the superclass values
 * first and then these three in the order the constructor names them. Reads take them back in that
 * same order and return the next free index.
 */
package obvatia.dal.product;

import obvatia.bl.product.Catalogue;
import obvatia.bl.product.CatalogueType;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDCodeMLDescription;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence of the product catalogues (table CATALOGUE): code, catalogue type, start and end date,
 * descriptions per language in CATALOGUE_DESC. The products of a catalogue stand in PRODUCTCATALOGUE.
 */
@Repository
public class PDCatalogue extends PDCodeMLDescription<Catalogue> implements IPDCatalogue {

	/**
	 * The extra column names CATALOGUETYPE_ID, STARTDATE and ENDDATE must stay in the order that
	 * bindValues and readValues use them.
	 */
	@Autowired
	public PDCatalogue(DescriptionObjectPDHelper pdDescriptionObject) {
		super("CATALOGUE", pdDescriptionObject, "CATALOGUETYPE_ID", "STARTDATE", "ENDDATE");
	}

	@Override
	protected Catalogue newObject() {
		return new Catalogue();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, Catalogue o) throws SQLException {
		idx = super.bindValues(stmt, idx, o);
		// A missing catalogue type is written as SQL NULL rather than an ID.
		if (o.getCatalogueType() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getCatalogueType().getID());
		// Each date is converted to java.sql.Date from its millisecond time; a null date binds
		// NULL.
		stmt.setDate(idx++, o.getStartDate() == null ? null : new Date(o.getStartDate().getTime()));
		stmt.setDate(idx++, o.getEndDate() == null ? null : new Date(o.getEndDate().getTime()));
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, Catalogue o) throws SQLException {
		idx = super.readValues(rs, idx, o);
		// The wasNull check is needed because getLong returns 0 for NULL, so a NULL type reads
		// back as null rather than as a CatalogueType with ID 0; a type that is read carries only
		// its ID.
		long typeID = rs.getLong(idx++);
		o.setCatalogueType(rs.wasNull() ? null : new CatalogueType(typeID));
		o.setStartDate(rs.getDate(idx++));
		o.setEndDate(rs.getDate(idx++));
		return idx;
	}
}
