/*
 * Stores and loads PRODUCTCONVERSIONLINE rows for PDPOChild. create and store both go through
 * createOrStore, which binds the insert or update statement passed in and afterwards copies the
 * user and timestamp it wrote onto the line. Readers build and bind a statement and pass it to
 * readList, which maps each row with readDataIntoObject and closes only the result set, so each
 * caller closes its own statement. Unlike the child classes above, the update also rebinds
 * PRODUCTCONVERSION_ID from parentID. getDBColumnByProperty maps selection-criteria properties to
 * qualified columns.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the lines of a product conversion (table PRODUCTCONVERSIONLINE, parent PRODUCTCONVERSION): each line converts the
 * product list per customer SOURCEPLPC_ID into DESTINATIONPLPC_ID.
 */
@Repository
public class PDProductConversionLine extends PDPOChild<ProductConversionLine> implements IPDProductConversionLine {

	public PDProductConversionLine() {
		// The column lists in the insert and update fix the binding order that createOrStore
		// follows.
		super("insert into PRODUCTCONVERSIONLINE (PRODUCTCONVERSIONLINE_ID, PRODUCTCONVERSION_ID, SOURCEPLPC_ID, DESTINATIONPLPC_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")",
				"update PRODUCTCONVERSIONLINE set PRODUCTCONVERSION_ID = ?, SOURCEPLPC_ID = ?, DESTINATIONPLPC_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTCONVERSIONLINE_ID = ? ",
				"delete from PRODUCTCONVERSIONLINE where PRODUCTCONVERSIONLINE_ID = ? ");
		TABLENAME = "PRODUCTCONVERSIONLINE";
		TABLE_FIELDS = "PRODUCTCONVERSIONLINE_ID,PRODUCTCONVERSION_ID,SOURCEPLPC_ID,DESTINATIONPLPC_ID,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from PRODUCTCONVERSIONLINE where PRODUCTCONVERSIONLINE_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTCONVERSIONLINE where PRODUCTCONVERSIONLINE_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ProductConversionLine line, int idx) throws SQLException {
		// The read order matches TABLE_FIELDS; a NULL foreign key becomes a null reference via
		// wasNull right after its getLong.
		line.setID(rs.getLong(idx++));
		long productConversionID = rs.getLong(idx++);
		line.setProductConversion(rs.wasNull() ? null : new ProductConversion(productConversionID));
		long sourcePLPCID = rs.getLong(idx++);
		line.setSourcePLPC(rs.wasNull() ? null : new ProductListPerCustomer(sourcePLPCID));
		long destinationPLPCID = rs.getLong(idx++);
		line.setDestinationPLPC(rs.wasNull() ? null : new ProductListPerCustomer(destinationPLPCID));
		line.setSystemUserID(rs.getLong(idx++));
		line.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductConversionLine line) throws Exception {
		ResultSet rs = null;
		try {
			// The caller supplies the statement and keeps ownership of it; only the result set is
			// closed here, and a missing row raises NO_DATA_FOUND.
			stmt.setLong(1, line.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, line, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<ProductConversionLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			// Without criteria every row is selected; the qualified order-by column matches the
			// names getDBColumnByProperty returns.
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from PRODUCTCONVERSIONLINE "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by PRODUCTCONVERSIONLINE.PRODUCTCONVERSIONLINE_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// On a handled failure this returns null rather than an empty list.
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Runs the already bound statement and maps every row into a new line; the caller owns and
	 * closes stmt.
	 */
	private ArrayList<ProductConversionLine> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<ProductConversionLine> list = new ArrayList<ProductConversionLine>();
			while (rs.next()) {
				ProductConversionLine line = new ProductConversionLine();
				readDataIntoObject(rs, line, 1);
				list.add(line);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, long parentID, ProductConversionLine line, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = line.getID();
		// Insert: 1 ID, 2 conversion, 3 source, 4 destination, 5 user, 6 timestamp. Update: the
		// same values from 1 conversion to 5 timestamp, then the existing ID at 6.
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "PRODUCTCONVERSIONLINE");
			line.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, parentID);
		if (line.getSourcePLPC() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, line.getSourcePLPC().getID());
		if (line.getDestinationPLPC() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, line.getDestinationPLPC().getID());
		stmt.setLong(index++, sysUserID);
		// One Timestamp object is bound and later set on the line, so the object and the row hold
		// the same value.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// Only the update checks the count; a zero-row update means the ID no longer exists.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// The line gets the user and timestamp only after the statement succeeds, since any
		// failure above throws first.
		line.setSystemUserID(sysUserID);
		line.setTimestamp(timestamp);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ProductConversionLine line, long sysUserID) throws Exception {
		return createOrStore(stmt, parentID, line, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ProductConversionLine line, long sysUserID) throws Exception {
		createOrStore(stmt, parentID, line, sysUserID, false);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		ProductConversionLine line = (ProductConversionLine) po;
		// A line without a conversion yields -1.
		return line.getProductConversion() == null ? -1 : line.getProductConversion().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// The error text is just the ID.
		return String.valueOf(po.getID());
	}

	/** @return the lines of the product conversion, ordered by PRODUCTCONVERSIONLINE.PRODUCTCONVERSIONLINE_ID */
	@Override
	public ArrayList<ProductConversionLine> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from PRODUCTCONVERSIONLINE where PRODUCTCONVERSION_ID = ? order by PRODUCTCONVERSIONLINE.PRODUCTCONVERSIONLINE_ID");
			stmt.setLong(1, parentID);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// On a handled failure this returns null rather than an empty list.
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Unknown properties raise IllegalArgumentException instead of producing a column name.
		if (property.equals("ID"))
			return "PRODUCTCONVERSIONLINE.PRODUCTCONVERSIONLINE_ID";
		if (property.equals("productConversion"))
			return "PRODUCTCONVERSIONLINE.PRODUCTCONVERSION_ID";
		if (property.equals("sourcePLPC"))
			return "PRODUCTCONVERSIONLINE.SOURCEPLPC_ID";
		if (property.equals("destinationPLPC"))
			return "PRODUCTCONVERSIONLINE.DESTINATIONPLPC_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/** @return the line of the product conversion that converts the product list per customer, null if none */
	@Override
	public ProductConversionLine getProductLineToConvertTo(long sourcePLPCID, long productConversionID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// There is no order by, so with several lines for the same source in one conversion,
			// the database decides which comes first.
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS
					+ " from PRODUCTCONVERSIONLINE where SOURCEPLPC_ID = ? and PRODUCTCONVERSION_ID = ?");
			stmt.setLong(1, sourcePLPCID);
			stmt.setLong(2, productConversionID);
			ArrayList<ProductConversionLine> lines = readList(stmt);
			return lines.isEmpty() ? null : lines.get(0);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
