/*
 * Persists washing processes in WASHINGPROCESS, with their per-language descriptions through a
 * DescriptionObjectPDHelper bound to WASHINGPROCESS_DESC and their sort address through
 * PDSortAddressWashProcess. create and store write the main row first, then the descriptions and
 * sort address keyed by the process ID. loadInfo reads all three back, while getCollection reads
 * rows and descriptions only. Selection-criteria property names map to columns through
 * PROPERTY_COLUMNS, and getWashingProcesForOutscan resolves the process for a customer's product
 * and size, falling back from the customer's product list to the product.
 */
package obvatia.dal.product;

import obvatia.bl.product.WashingProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.garment.PDSortAddressWashProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the washing processes (WASHINGPROCESS), with their descriptions per language in
 * WASHINGPROCESS_DESC and their sort address in the current plant (SORTADDRESSPERWASHPROCESS). A
 * product has a washing process, which the customer's product list can override.
 */
@Repository
public class PDWashingProcess extends PersistenceDelegate<WashingProcess> implements IPDWashingProcess {

	/**
	 * Column order shared by CREATE, LOAD and readDataIntoObject; changing it shifts every
	 * positional bind and read.
	 */
	private static final String FIELDS = "WASHINGPROCESS_ID,CODE,COLOR,DURATION,BATCHCARDPIECES,TYPE,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Pairs of selection-criteria property and column, used by both the instance and the static
	 * column lookups.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "code", "CODE" }, { "color", "COLOR" }, { "duration", "DURATION" }, { "batchCardPieces", "BATCHCARDPIECES" }, { "type", "TYPE" } };

	private final DescriptionObjectPDHelper pdDescr;

	/**
	 * Stores and reads the sort address of a process by the process ID.
	 */
	private PDSortAddressWashProcess<WashingProcess> pdSortAddressWashProcess;

	@Autowired
	public PDWashingProcess(DescriptionObjectPDHelper pdDescriptionObject) {
		// Eight placeholders, one per column of FIELDS, with the ID first.
		CREATE = "insert into WASHINGPROCESS (" + FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update WASHINGPROCESS set CODE = ?, COLOR = ?, DURATION = ?, BATCHCARDPIECES = ?, TYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WASHINGPROCESS_ID = ?";
		REMOVE = "delete from WASHINGPROCESS where WASHINGPROCESS_ID = ?";
		this.pdDescr = pdDescriptionObject;
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WASHINGPROCESS where WASHINGPROCESS_ID = ?";
		// Reads the last user and timestamp of a process and locks its row.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WASHINGPROCESS where WASHINGPROCESS_ID = ? for update";
	}

	/**
	 * Points the description helper at WASHINGPROCESS_DESC once the bean is built, before any
	 * description is stored or loaded.
	 */
	@PostConstruct
	public void initialize() {
		pdDescr.initialize("WASHINGPROCESS_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, WashingProcess o, long sysUserID) throws Exception {
		// The ID is taken and set on the object before the insert, so the descriptions and sort
		// address below can be keyed by it.
		long id = getTableNextID(Transaction.getConnection(), "WASHINGPROCESS");
		o.setID(id);
		int idx = 1;
		stmt.setLong(idx++, id);
		// Binds positions 2 to 8 after the ID at 1.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// Descriptions and sort address are written only after the main insert succeeded; an
		// exception in the insert leaves them untouched.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		pdSortAddressWashProcess.storeSortAddress(id, o.getSortAddress());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WashingProcess o, long sysUserID) throws Exception {
		// Binds positions 1 to 7 to the SET columns; the returned index 8 is the WHERE ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// If no row was updated, the exception is thrown before the descriptions and sort address
		// are touched.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
		pdSortAddressWashProcess.storeSortAddress(o.getID(), o.getSortAddress());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WashingProcess o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getColor());
		stmt.setInt(idx++, o.getDuration());
		stmt.setInt(idx++, o.getBatchCardPieces());
		// The type is stored as a single byte, read back with getByte.
		stmt.setByte(idx++, o.getType());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WashingProcess o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Besides the row, the descriptions and the sort address are loaded, so a process from
			// loadInfo carries more than one from getCollection.
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
			o.setSortAddress(pdSortAddressWashProcess.getSortAddress(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, WashingProcess o, int idx) throws SQLException {
		// Reads eight columns, so a call with idx 1 returns 9.
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setColor(rs.getString(idx++));
		o.setDuration(rs.getInt(idx++));
		o.setBatchCardPieces(rs.getInt(idx++));
		o.setType(rs.getByte(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WashingProcess o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag makes no difference for this type.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<WashingProcess> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// Ordered by code; the criteria go to select, which binds them only when they produce a
		// where clause.
		return select("select " + FIELDS + " from WASHINGPROCESS" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by CODE", sc);
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// Names not in PROPERTY_COLUMNS fall through unchanged and are used as column names.
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		return property;
	}

	/** the qualified column of a property, for the queries of other delegates that join WASHINGPROCESS */
	public static String getDBColumnByPropertyName(String property) {
		// For example, "duration" gives WASHINGPROCESS.DURATION, so the column stays unambiguous
		// in a join.
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return "WASHINGPROCESS." + pc[1];
			}
		}
		// The description is a subselect in the current session's language, so the result depends
		// on the calling session.
		if ("description".equals(property)) {
			return getCFsDescriptionSubSelect("WASHINGPROCESS.WASHINGPROCESS_ID", "WASHINGPROCESS",
					String.valueOf(AppServer.getCurrentSession().getCurrentLanguage().getID()));
		}
		// Unlike the instance lookup, any other property is rejected here.
		throw new IllegalArgumentException("Wrong column property " + property);
	}

	private ArrayList<WashingProcess> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WashingProcess> al = new ArrayList<WashingProcess>();
		try {
			stmt = con.prepareStatement(sql);
			// arg is either criteria, a Long bound at position 1, or null for a statement without
			// parameters.
			if (arg instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID from column 1 is read again by readDataIntoObject; each row gets its
				// descriptions but not its sort address.
				WashingProcess o = new WashingProcess(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				al.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * @return the washing process of an item of the customer at outscan: the one of the customer's
	 *         active product list line for the product and size, else the product's own; null when
	 *         neither has one
	 */
	@Override
	public WashingProcess getWashingProcesForOutscan(long customerID, long productID, long sizeDefinitionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long washingProcessID = -1;
		try {
			// The outer join keeps the product row when the customer has no line active now for
			// this size, and nvl then falls back to the product's process. Ascending order puts
			// lines with a process of their own before those without (Oracle sorts nulls last),
			// and only the first row is read.
			stmt = con.prepareStatement("select nvl(PLPC.WASHINGPROCESS_ID, P.WASHINGPROCESS_ID) from PRODUCT P "
					+ "left outer join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCT_ID = P.PRODUCT_ID and PLPC.CUSTOMER_ID = ? "
					+ "and PLPC.SIZEDEFINITION_ID = ? and PLPC.DATEACTIVE <= SYSDATE and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > SYSDATE) "
					+ "where P.PRODUCT_ID = ? order by PLPC.WASHINGPROCESS_ID");
			stmt.setLong(1, customerID);
			stmt.setLong(2, sizeDefinitionID);
			stmt.setLong(3, productID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Example: an active customer line with process 7 and a product with process 3
				// gives 7; without such a line, 3; with neither, the value is null and becomes -1.
				washingProcessID = rs.getLong(1);
				if (rs.wasNull()) {
					washingProcessID = -1;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// -1 also remains when the product does not exist, or when the query failed and the
		// handler returned normally.
		if (washingProcessID < 0) {
			return null;
		}
		WashingProcess wp = new WashingProcess(washingProcessID);
		loadInfo(wp);
		return wp;
	}
}
