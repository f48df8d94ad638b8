/*
 * Maps Image objects to rows of the IMAGE table over the connection of the current Transaction.
 * The constructor fills the SQL strings that the base class works with. create and store fill
 * those statements through bindValues, and loadInfo, getCollection and select turn rows back into
 * objects through readDataIntoObject. Writing and reading both keep the column order of FIELDS, so
 * a column added there must also be added to bindValues, readDataIntoObject, the STORE text and
 * the parameter count of CREATE.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Image;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of Image (IMAGE).
 */
@Repository
public class PDImage extends PersistenceDelegate<Image> implements IPDImage {

	/**
	 * Column order shared by CREATE, LOAD, every select and readDataIntoObject: IMAGE_ID first and
	 * the audit columns last.
	 */
	private static final String FIELDS = "IMAGE_ID,IMAGETYPE,CODE,IMAGENAME,INTERNALIMAGESIZE,SYSTEMUSER_ID,TIMESTAMP";

	public PDImage() {
		// The count given to getParams must match the seven columns of FIELDS, since create binds
		// indexes 1 to 7.
		CREATE = "insert into IMAGE (" + FIELDS + ") values (" + getParams(7) + ")";
		// The key comes last here, so store binds it after the six values, at index 7.
		STORE = "update IMAGE set IMAGETYPE = ?, CODE = ?, IMAGENAME = ?, INTERNALIMAGESIZE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where IMAGE_ID = ?";
		REMOVE = "delete from IMAGE where IMAGE_ID = ?";
		TABLENAME = "IMAGE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from IMAGE where IMAGE_ID = ?";
		// Locks the row until the transaction ends and reads who wrote it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from IMAGE where IMAGE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, Image o, long sysUserID) throws Exception {
		// The new key is taken before any binding and set on the object, so the caller holds the
		// ID of the inserted row.
		long id = getTableNextID(Transaction.getConnection(), "IMAGE");
		o.setID(id);
		stmt.setLong(1, id);
		// Index 1 is the key, and the six other columns go to indexes 2 through 7.
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Image o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// If no row changed, the ID is not in the table, and the vendor code NO_DATA_FOUND reports
		// this as an SQLException.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, Image o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getImageType());
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getImageName());
		stmt.setInt(idx++, o.getInternalImageSize());
		stmt.setLong(idx++, sysUserID);
		// The stored timestamp is the clock at binding time, not the timestamp held by the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Image o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Only the first row of the result is read.
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, Image o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setImageType(rs.getInt(idx++));
		o.setCode(rs.getString(idx++));
		o.setImageName(rs.getString(idx++));
		o.setInternalImageSize(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<Image> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Image> result = new ArrayList<Image>();
		try {
			// A null where clause means there are no criteria, so all images are returned and no
			// variables are bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from IMAGE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by IMAGE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Image o = new Image();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// The result set and statement are closed in finally, on both the normal and the
			// exception path.
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<Image> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Image> result = new ArrayList<Image>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// JDBC parameters count from 1, hence i + 1, and they are bound in the order of the
			// placeholders.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Image o = new Image();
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
	public String getImageCodeForProduct(String productCode) throws ServerArchipelException {
		// the image registered under the product's code; "" when there is none
		ArrayList<Image> al = select("select " + FIELDS + " from IMAGE where CODE = ? order by IMAGE_ID", productCode);
		// Every matched row has CODE equal to productCode, so the result is that code itself. For
		// example, it is A12 when an image with code A12 exists, and "" when none exists or
		// productCode is null.
		return al.isEmpty() || al.get(0).getCode() == null ? "" : al.get(0).getCode();
	}
}
