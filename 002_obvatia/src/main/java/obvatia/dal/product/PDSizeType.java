/*
 * Reads and writes size types with their code, usage type, descriptions and the ordered list of
 * size definitions in SIZESPERSIZETYPE. create and store write the row, then the descriptions,
 * then replace the size list. loadInfo reads them back in the same order, loading each size
 * through the IPDSizeDefinition bean. getCollection and select return bare size types, without
 * descriptions or sizes.
 */
package obvatia.dal.product;

import javax.annotation.PostConstruct;
import obvatia.dal.DescriptionObjectPDHelper;
import org.springframework.beans.factory.annotation.Autowired;
import obvatia.bl.product.SizeType;
import obvatia.bl.product.SizeTypeSizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.bl.Main;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SizeType (SIZETYPE).
 */
@Repository
public class PDSizeType extends PersistenceDelegate<SizeType> implements IPDSizeType {

	/**
	 * Three columns, with no user or timestamp. create binds the ID at 1 and bindValues fills 2 to
	 * 3; store binds 1 to 2 and puts the ID at 3.
	 */
	private static final String FIELDS = "SIZETYPE_ID,CODE,USAGETYPE";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDSizeType(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		// getParams(3) matches the three FIELDS columns.
		CREATE = "insert into SIZETYPE (" + FIELDS + ") values (" + getParams(3) + ")";
		STORE = "update SIZETYPE set CODE = ?, USAGETYPE = ? where SIZETYPE_ID = ?";
		REMOVE = "delete from SIZETYPE where SIZETYPE_ID = ?";
		TABLENAME = "SIZETYPE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SIZETYPE where SIZETYPE_ID = ?";
	}

	/**
	 * Spring calls this after injection, so pdDescr is set when it is given its description table.
	 */
	@PostConstruct
	public void initialize() {
		pdDescr.initialize("SIZETYPE_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, SizeType o, long sysUserID) throws Exception {
		// The new ID is set on the object first, because the descriptions and the size rows
		// written after the insert use it.
		long id = getTableNextID(Transaction.getConnection(), "SIZETYPE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		storeSizeDefinitions(o);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SizeType o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// If no row was updated, neither the descriptions nor the sizes are written.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
		storeSizeDefinitions(o);
	}

	/** Stores the sizes of the type (SIZESPERSIZETYPE) where it holds them, numbered in their sequence. */
	private void storeSizeDefinitions(SizeType o) throws ServerArchipelException {
		// A null list leaves SIZESPERSIZETYPE untouched. A non-null empty list deletes every row
		// of the type.
		if (o.getSizeDefinitions() == null) {
			return;
		}
		ArrayList<SizeTypeSizeDefinition> sizes = new ArrayList<SizeTypeSizeDefinition>();
		for (Object size : o.getSizeDefinitions()) {
			// Sizes flagged 'D' are left out. Every element is cast, so the list must hold
			// SizeTypeSizeDefinition objects.
			if (((SizeTypeSizeDefinition) size).getDbFlag() != 'D') {
				sizes.add((SizeTypeSizeDefinition) size);
			}
		}
		// List.sort is stable, so sizes with equal sequence numbers keep their list order.
		sizes.sort((a, b) -> Short.compare(a.getSequenceNumber(), b.getSequenceNumber()));
		// Deleting first and then reinserting renumbers the sizes from 1. For example, sequences
		// 5, 2 (flagged D) and 9 are written as 1 and 2.
		SqlHelper.execute("delete from SIZESPERSIZETYPE where SIZETYPE_ID = ?", o.getID());
		for (int i = 0; i < sizes.size(); i++) {
			SqlHelper.execute("insert into SIZESPERSIZETYPE (SIZETYPE_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (?, ?, ?)", o.getID(),
					sizes.get(i).getID(), i + 1);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SizeType o, long sysUserID) throws SQLException {
		// sysUserID is not written, because FIELDS has no user or timestamp column.
		stmt.setString(idx++, o.getCode());
		stmt.setInt(idx++, o.getUsageType());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SizeType o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
			// Each linked size is loaded with its own loadInfo call on the bean fetched from Main.
			IPDSizeDefinition pdSizeDefinition = Main.getBean(IPDSizeDefinition.class);
			ArrayList<SizeTypeSizeDefinition> sizes = new ArrayList<SizeTypeSizeDefinition>();
			for (Object[] row : SqlHelper.rows("select SIZEDEFINITION_ID, SEQUENCENUMBER from SIZESPERSIZETYPE where SIZETYPE_ID = ?"
					+ " order by SEQUENCENUMBER, SIZEDEFINITION_ID", o.getID())) {
				SizeTypeSizeDefinition size = new SizeTypeSizeDefinition();
				size.setID(((Number) row[0]).longValue());
				pdSizeDefinition.loadInfo(size);
				// The stored SEQUENCENUMBER only orders the query; each object gets its position
				// instead. Stored numbers 3, 7, 7 become 1, 2, 3, with the tie broken by size
				// definition ID.
				size.setSequenceNumber((short) (sizes.size() + 1));
				sizes.add(size);
			}
			o.setSizeDefinitions(sizes);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, SizeType o, int idx) throws SQLException {
		// Starting at idx 1, this reads columns 1 to 3 and returns 4.
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setUsageType(rs.getInt(idx++));
		return idx;
	}

	@Override
	public ArrayList<SizeType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SizeType> result = new ArrayList<SizeType>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The list is ordered by ID and leaves descriptions and sizes unloaded.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SIZETYPE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SIZETYPE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SizeType o = new SizeType(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Every property is taken as a column name as it is.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<SizeType> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SizeType> result = new ArrayList<SizeType>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound with setObject in order, starting at 1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SizeType o = new SizeType(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public String getSizeTypeCodeForProduct(long productID) throws ServerArchipelException {
		// the code of the product's size type, or null
		return (String) SqlHelper.value("select ST.CODE from PRODUCT P join SIZETYPE ST on ST.SIZETYPE_ID = P.SIZETYPE_ID where P.PRODUCT_ID = ?", productID);
	}

	@Override
	public ArrayList loadAllSizeDefinitions(long sizeTypeID, boolean flag, long value) throws ServerArchipelException {
		// the size definitions of the size type (SIZESPERSIZETYPE) in their sequence, loaded; the callers pass no other flag and value than false and -1
		IPDSizeDefinition pdSizeDefinition = Main.getBean(IPDSizeDefinition.class);
		// flag and value are not read. Each ID gets its own loadInfo, in stored sequence order.
		ArrayList<SizeDefinition> sizes = new ArrayList<SizeDefinition>();
		for (Long id : SqlHelper.longs("select SIZEDEFINITION_ID from SIZESPERSIZETYPE where SIZETYPE_ID = ? order by SEQUENCENUMBER, SIZEDEFINITION_ID",
				sizeTypeID)) {
			SizeDefinition size = new SizeDefinition(id.longValue());
			pdSizeDefinition.loadInfo(size);
			sizes.add(size);
		}
		return sizes;
	}

	/** the column of a size type property in the product queries, null for a property without one */
	public static String getDBColumnByPropertyName(String property) {
		// "code" maps to "SIZETYPE.CODE" and any other name gives null. A null property throws
		// NullPointerException.
		return property.equals("code") ? "SIZETYPE.CODE" : null;
	}
}
