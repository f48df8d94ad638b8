/*
 * Maps emblem prices to and from rows of GENERALEMBLEMPRICE, where each row belongs to a general
 * price list through GENERALPRICELIST_ID. The constructor gives PDPOChild the insert, update and
 * delete statements and sets the load and lock queries. create and store then fill those
 * statements through bindValues. Every read goes through readDataIntoObject from column 1, whether
 * loadInfo for one row or loadAll, getCollection and select for many. The price list, product and
 * size come back as objects made from their ID alone.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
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
 * Delegate of GeneralEmblemPrice (GENERALEMBLEMPRICE).
 */
@Repository
public class PDGeneralEmblemPrice extends PDPOChild<GeneralEmblemPrice> implements IPDGeneralEmblemPrice {

	/**
	 * The insert, every select here and readDataIntoObject share this order, and after the ID and
	 * the parent it is also the order bindValues binds in. A new column has to go into all of them
	 * at the same place.
	 */
	private static final String FIELDS = "GENERALEMBLEMPRICE_ID,GENERALPRICELIST_ID,STARTDATE,PRICE,PRODUCT_ID,SIZEDEFINITION_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDGeneralEmblemPrice() {
		// The insert needs one value per FIELDS column, eight in all. The update sets everything
		// but the ID and the parent column, so store never moves a price to another list, and its
		// ID placeholder comes last.
		super("insert into GENERALEMBLEMPRICE (" + FIELDS + ") values (" + getParams(8) + ")",
				"update GENERALEMBLEMPRICE set STARTDATE = ?, PRICE = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALEMBLEMPRICE_ID = ?",
				"delete from GENERALEMBLEMPRICE where GENERALEMBLEMPRICE_ID = ?");
		TABLENAME = "GENERALEMBLEMPRICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from GENERALEMBLEMPRICE where GENERALEMBLEMPRICE_ID = ?";
		// Reads the last user and timestamp of one row and locks it with for update until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GENERALEMBLEMPRICE where GENERALEMBLEMPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, GeneralEmblemPrice o, long sysUserID) throws Exception {
		// The object gets its new ID before the insert runs. The ID goes to placeholder 1 and the
		// parent to 2, then bindValues fills 3 to 8 in FIELDS order: start date 3, price 4,
		// product 5, size 6, user 7, timestamp 8.
		long id = getTableNextID(Transaction.getConnection(), "GENERALEMBLEMPRICE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, GeneralEmblemPrice o, long sysUserID) throws Exception {
		// Starting at 1, bindValues fills the six SET columns and returns 7, the placeholder of
		// the WHERE ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means no row has this ID. That is raised as an SQLException with
		// NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, GeneralEmblemPrice o, long sysUserID) throws SQLException {
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setDouble(idx++, o.getPrice());
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		if (o.getSizeDefinition() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeDefinition().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// TIMESTAMP takes the time of binding, not the object's timestamp, so each create and
		// store stamps the row anew.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralEmblemPrice o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, GeneralEmblemPrice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong gives 0 for SQL null, so wasNull, checked right after each read, decides whether
		// a reference object is made at all. Price and the user ID have no such check and read a
		// null as 0.
		long generalPriceListID = rs.getLong(idx++);
		o.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setPrice(rs.getDouble(idx++));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The object must carry its price list, whose ID is the value of the parent column.
		return ((GeneralEmblemPrice) po).getGeneralPriceList().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "GeneralEmblemPrice " + po.getID();
	}

	@Override
	public ArrayList<GeneralEmblemPrice> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from GENERALEMBLEMPRICE where GENERALPRICELIST_ID = ? order by GENERALEMBLEMPRICE_ID", parentID);
	}

	@Override
	public ArrayList<GeneralEmblemPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralEmblemPrice> result = new ArrayList<GeneralEmblemPrice>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without criteria no WHERE is added; with them, the placeholders bind from position
			// 1. The rows come in ID order across all price lists.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from GENERALEMBLEMPRICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by GENERALEMBLEMPRICE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralEmblemPrice o = new GeneralEmblemPrice();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// When handle returns rather than throws, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<GeneralEmblemPrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralEmblemPrice> result = new ArrayList<GeneralEmblemPrice>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// JDBC positions start at 1, hence i + 1. The long parent ID of loadAll arrives
				// here boxed and is bound by setObject.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralEmblemPrice o = new GeneralEmblemPrice();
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
	public ArrayList loadAll(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralEmblemPrice> result = new ArrayList<GeneralEmblemPrice>();
		try {
			// This query limits the rows to one price list, joins the criteria with and, and sorts
			// by start date, newest first, rather than by ID.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from GENERALEMBLEMPRICE where GENERALPRICELIST_ID = ?"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by STARTDATE desc");
			// The price list ID is placeholder 1, so the criteria bind from 2.
			stmt.setLong(1, generalPriceListID);
			if (sqlWhere != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralEmblemPrice o = new GeneralEmblemPrice();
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
}
