/*
 * Reads a size definition as a link: its code from SIZEDEFINITION and its descriptions from
 * SIZEDEFINITION_DESC through the description helper. loadInfo is the only path that works;
 * create, store and getCollection throw UnsupportedOperationException.
 */
package obvatia.dal.product;

import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of SizeDefinitionLink: a size definition (SIZEDEFINITION) as the rows that link to it
 * (the SIZEDEFINITION_LINK_ID columns) read it, its code and its descriptions. It only reads.
 */
@Repository
public class PDSizeDefinitionLink extends PersistenceDelegate<SizeDefinitionLink> implements IPDSizeDefinitionLink {

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDSizeDefinitionLink(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		// Only LOAD is set, and it selects two columns: the ID and CODE.
		LOAD = "select SIZEDEFINITION_ID, CODE from SIZEDEFINITION where SIZEDEFINITION_ID = ?";
	}

	/**
	 * Spring calls this after injection, so pdDescr is set when it is given its description table.
	 */
	@PostConstruct
	public void initialize() {
		pdDescr.initialize("SIZEDEFINITION_DESC");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SizeDefinitionLink o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 2 is CODE. The size definition gets the link's own ID but none of its data,
			// and the descriptions are loaded by the same ID.
			o.setCode(rs.getString(2));
			o.setSizeDefinition(new SizeDefinition(o.getID()));
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, SizeDefinitionLink o, long sysUserID) throws Exception {
		// A caller reaching create, store or getCollection gets UnsupportedOperationException, so
		// nothing is written or listed through this class.
		throw new UnsupportedOperationException("a size definition link is only read");
	}

	@Override
	public void store(PreparedStatement stmt, SizeDefinitionLink o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("a size definition link is only read");
	}

	@Override
	public ArrayList<SizeDefinitionLink> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("a size definition link is only read");
	}
}
