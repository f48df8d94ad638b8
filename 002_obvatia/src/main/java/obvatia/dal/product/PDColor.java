/*
 * Loads and writes colors across four tables: the COLOR row, its descriptions through the helper
 * set up for COLOR_DESC, its repair address through pdSortAddressColor, and its business units in
 * BUSINESSUNITSPERCOLOR. create and store write the COLOR row first and write the dependent rows
 * only after that succeeds, all keyed by the ID on the object; loadInfo reads them back in the
 * same sequence. getCollection and select read only the COLOR columns and the descriptions, not
 * the repair address or the business units. Binding and reading both follow the column order of
 * FIELDS.
 */
package obvatia.dal.product;

import obvatia.bl.plant.BusinessUnitsPerColor;
import obvatia.bl.product.Color;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.garment.PDSortAddressColor;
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
 * Delegate of the colors (COLOR), with their descriptions per language in COLOR_DESC and their repair address in the
 * current plant (REPAIRADDRESSPERCOLOR).
 */
@Repository
public class PDColor extends PersistenceDelegate<Color> implements IPDColor {

	/**
	 * The 14 columns in statement order; CREATE, LOAD, bindValues and readDataIntoObject all rely
	 * on this order.
	 */
	private static final String FIELDS = "COLOR_ID,CODE,COUNTRY_ID,EMBROIDERYCOLOR,FORBACKGROUND,FORBORDER,FORTEXT,ONLYAVAILABLEFORBUS,PANTONECODE,RALCODE,USEFORRESIDENTIALSERVICES,USEDFOREMBLEM,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Pairs of property name and column, where several names are aliases for one column:
	 * "forBackground" and "emblembackground" both give FORBACKGROUND. The lookup stops at the
	 * first matching pair.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "code", "CODE" }, { "countryId", "COUNTRY_ID" }, { "embroideryColor", "EMBROIDERYCOLOR" }, { "forBackground", "FORBACKGROUND" }, { "forBorder", "FORBORDER" }, { "forText", "FORTEXT" }, { "onlyAvailableForBUs", "ONLYAVAILABLEFORBUS" }, { "pantoneCode", "PANTONECODE" }, { "ralCode", "RALCODE" }, { "useForResidentialServices", "USEFORRESIDENTIALSERVICES" }, { "usedForEmblem", "USEDFOREMBLEM" }, { "emblembackground", "FORBACKGROUND" }, { "emblemtext", "FORTEXT" }, { "emblemborder", "FORBORDER" }, { "usedforembroidery", "EMBROIDERYCOLOR" }, { "isForEmblem", "USEDFOREMBLEM" } };

	private final DescriptionObjectPDHelper pdDescr;

	private PDSortAddressColor<Color> pdSortAddressColor;

	@Autowired
	public PDColor(DescriptionObjectPDHelper pdDescriptionObject) {
		// The insert takes one value per FIELDS column: create binds COLOR_ID at mark 1 and
		// bindValues fills the other 13 at marks 2 to 14.
		CREATE = "insert into COLOR (" + FIELDS + ") values (" + getParams(14) + ")";
		// The 13 value columns come in bindValues order, so COLOR_ID falls on mark 14.
		STORE = "update COLOR set CODE = ?, COUNTRY_ID = ?, EMBROIDERYCOLOR = ?, FORBACKGROUND = ?, FORBORDER = ?, FORTEXT = ?, ONLYAVAILABLEFORBUS = ?, PANTONECODE = ?, RALCODE = ?, USEFORRESIDENTIALSERVICES = ?, USEDFOREMBLEM = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COLOR_ID = ?";
		REMOVE = "delete from COLOR where COLOR_ID = ?";
		this.pdDescr = pdDescriptionObject;
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from COLOR where COLOR_ID = ?";
		// FOR UPDATE locks the selected row in the current transaction until it commits or rolls
		// back.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COLOR where COLOR_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// The description helper has to know its table before descriptions are stored or loaded,
		// so it is set up once the bean has been constructed.
		pdDescr.initialize("COLOR_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, Color o, long sysUserID) throws Exception {
		// The new ID is set on the object before binding so that the description, repair address
		// and business unit rows written below use the same key.
		long id = getTableNextID(Transaction.getConnection(), "COLOR");
		o.setID(id);
		int idx = 1;
		stmt.setLong(idx++, id);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// These writes come after execute so the COLOR row already exists when rows keyed by its
		// ID are written.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		pdSortAddressColor.storeSortAddress(id, o.getRepairAddress());
		storeBusinessUnits(o, sysUserID);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Color o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// If no row was updated, the color ID is unknown; the SQLException carries NO_DATA_FOUND
		// as its vendor code, and no dependent rows are written.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
		pdSortAddressColor.storeSortAddress(o.getID(), o.getRepairAddress());
		storeBusinessUnits(o, sysUserID);
	}

	/** stores the business units that the color is kept for (BUSINESSUNITSPERCOLOR) as the color's form flags them, D removed */
	private static void storeBusinessUnits(Color o, long sysUserID) throws ServerArchipelException {
		// A null list leaves the stored business units untouched.
		if (o.getAllBusinesssUnitsPerColor() == null)
			return;
		for (Object line : o.getAllBusinesssUnitsPerColor()) {
			BusinessUnitsPerColor bupc = (BusinessUnitsPerColor) line;
			// Each listed unit is deleted first and reinserted with the current user and time
			// unless it is flagged 'D'. A unit listed twice therefore still ends up as one row,
			// and units missing from the list keep their rows.
			SqlHelper.execute("delete from BUSINESSUNITSPERCOLOR where COLOR_ID = ? and BUSINESSUNIT_ID = ?", o.getID(), bupc.getID());
			if (bupc.getDbFlag() != 'D')
				SqlHelper.execute("insert into BUSINESSUNITSPERCOLOR (COLOR_ID, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)", o.getID(),
						bupc.getID(), sysUserID, new Timestamp(System.currentTimeMillis()));
		}
	}

	/** @return the business units that the color is kept for, with their codes and descriptions, by code */
	private static ArrayList<BusinessUnitsPerColor> loadBusinessUnits(long colorID) throws ServerArchipelException {
		ArrayList<BusinessUnitsPerColor> result = new ArrayList<BusinessUnitsPerColor>();
		// Joins to BUSINESSUNIT for code and description; returns an empty list when the color has
		// no units.
		for (Object[] row : SqlHelper.rows("select BU.BUSINESSUNIT_ID, BU.CODE, BU.DESCRIPTION from BUSINESSUNITSPERCOLOR BPC, BUSINESSUNIT BU"
				+ " where BPC.COLOR_ID = ? and BU.BUSINESSUNIT_ID = BPC.BUSINESSUNIT_ID order by BU.CODE", colorID)) {
			BusinessUnitsPerColor bupc = new BusinessUnitsPerColor();
			bupc.setID(((Number) row[0]).longValue());
			bupc.setCode((String) row[1]);
			bupc.setDescription((String) row[2]);
			result.add(bupc);
		}
		return result;
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, Color o, long sysUserID) throws SQLException {
		// Fills 13 marks from idx on. From create (idx 2) that is marks 2 to 14; from store (idx
		// 1) it is marks 1 to 13, and the returned 14 is then used for COLOR_ID.
		stmt.setString(idx++, o.getCode());
		stmt.setLong(idx++, o.getCountryId());
		// Boolean flags are stored as "Y" or "N".
		stmt.setString(idx++, o.isEmbroideryColor() ? "Y" : "N");
		stmt.setString(idx++, o.isForBackground() ? "Y" : "N");
		stmt.setString(idx++, o.isForBorder() ? "Y" : "N");
		stmt.setString(idx++, o.isForText() ? "Y" : "N");
		stmt.setString(idx++, o.isOnlyAvailableForBUs() ? "Y" : "N");
		stmt.setString(idx++, o.getPantoneCode());
		stmt.setString(idx++, o.getRalCode());
		// Residential services is stored as a byte number, not as a Y/N flag.
		stmt.setByte(idx++, o.getUseForResidentialServices());
		stmt.setString(idx++, o.isUsedForEmblem() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// The stamp is the time of this write, not the timestamp held on the object.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Color o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// The LOAD statement selects one row by ID; with no row the color is reported as
			// NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
			o.setRepairAddress(pdSortAddressColor.getSortAddress(o.getID()));
			// The business units are loaded here but not in select, so only a color read by
			// loadInfo carries them.
			o.setAllBusinesssUnitsPerColor(loadBusinessUnits(o.getID()));
		} finally {
			// Only the result set is closed here; the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, Color o, int idx) throws SQLException {
		// Reads 14 columns: starting at 1 it returns 15.
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setCountryId(rs.getLong(idx++));
		// Any value other than "Y", NULL included, reads as false.
		o.setEmbroideryColor("Y".equals(rs.getString(idx++)));
		o.setForBackground("Y".equals(rs.getString(idx++)));
		o.setForBorder("Y".equals(rs.getString(idx++)));
		o.setForText("Y".equals(rs.getString(idx++)));
		o.setOnlyAvailableForBUs("Y".equals(rs.getString(idx++)));
		o.setPantoneCode(rs.getString(idx++));
		o.setRalCode(rs.getString(idx++));
		o.setUseForResidentialServices(rs.getByte(idx++));
		o.setUsedForEmblem("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Color o, int idx, boolean loadAll) throws SQLException {
		// loadAll is ignored; both overloads read the same columns.
		return readDataIntoObject(rs, o, idx);
	}

	/**
	 * the colors of the criteria; customer_id names a customer whose colors they are: those not kept for some
	 * business units (ONLYAVAILABLEFORBUS) and those kept for the customer's default business unit
	 */
	@Override
	public ArrayList<Color> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The customer_id condition is taken out of the criteria before getSQLWhere runs, so the
		// generic clause neither contains nor binds it; ofCustomer handles it instead.
		SelectionCriteria.ConditionObject customer = sc == null ? null : sc.getAndRemoveCondition("customer_id");
		String sqlWhere = getSQLWhere(sc);
		String ofCustomer = customer == null ? null : "(NVL(ONLYAVAILABLEFORBUS, 'N') <> 'Y' or exists (select 1 from BUSINESSUNITSPERCOLOR BPC, CUSTOMER C"
				+ " where BPC.COLOR_ID = COLOR.COLOR_ID and C.CUSTOMER_ID = ? and BPC.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID))";
		// For example, with criteria giving "CODE = ?" and customer 42, where becomes "CODE = ?
		// and (NVL(...) ... C.CUSTOMER_ID = ? ...)": the criteria bind mark 1 and select binds 42
		// at mark 2.
		String where = ofCustomer == null ? sqlWhere : sqlWhere == null ? ofCustomer : sqlWhere + " and " + ofCustomer;
		// With no conditions at all there is no where clause; rows always come ordered by CODE.
		return select("select " + FIELDS + " from COLOR" + (where == null ? "" : " where " + where) + " order by CODE", sc,
				customer == null ? null : customer.value);
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		// Names with no pair are returned unchanged as column names.
		return property;
	}

	/** binds the criteria or the ID of arg, then the value after them (the last mark) when there is one */
	private ArrayList<Color> select(String sql, Object arg, Object after) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Color> al = new ArrayList<Color>();
		try {
			stmt = con.prepareStatement(sql);
			if (arg instanceof SelectionCriteria) {
				// Criteria are bound from mark 1 only when they produced a clause, matching what
				// getCollection put into the SQL.
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
				// The extra value goes on the last mark. That mark is the customer's, because
				// ofCustomer is appended last and holds the only mark after the criteria.
				if (after != null)
					stmt.setObject(stmt.getParameterMetaData().getParameterCount(), after);
			} else if (arg != null) {
				// Any other non-null argument is taken as a Long ID for mark 1.
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Color o = new Color(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				// One description lookup runs for each color read.
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				al.add(o);
			}
		} catch (Exception e) {
			// Errors are passed to the handler; if it returns without throwing, the rows read so
			// far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
