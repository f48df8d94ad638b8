/*
 * Persists contract emblem templates in CONTRACTEMBTEMP and assembles them with their emblems and
 * prices. Writes bind the seven value columns through bindValues: create puts a newly drawn ID in
 * front of them, and store puts the ID after them. Every read maps the eight FIELDS columns
 * through readDataIntoObject. The three-argument getCollection filters by the selection,
 * optionally narrows the result by a contract customer's brands, then calls loadLines and
 * loadPrices per template. loadPrices prices only the emblems already on a template, so lines must
 * be loaded first for them to get prices.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractEmbTemp;
import obvatia.bl.contract.ContractEmbTempLine;
import obvatia.bl.contract.ContractEmbTempLinePrice;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.dal.SqlHelper;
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
 * Delegate of ContractEmbTemp (CONTRACTEMBTEMP).
 */
@Repository
public class PDContractEmbTemp extends PersistenceDelegate<ContractEmbTemp> implements IPDContractEmbTemp {

	/**
	 * These three delegates serve loadLines and loadPrices: the template's emblems, the template's
	 * prices and each emblem's prices.
	 */
	private IPDContractEmbTempLine pdContractEmbTempLine;

	private IPDContractEmbTempPrice pdContractEmbTempPrice;

	private IPDContractEmbTempLinePrice pdContractEmbTempLinePrice;

	/**
	 * The insert, every select and readDataIntoObject share this column order, with the ID first
	 * and CONTRACT_ID last.
	 */
	private static final String FIELDS = "CONTRACTEMBTEMP_ID,CODE,DESCRIPTION,PRINTNAMELABEL,ACTIVE,RENTEMBLEM,EMBROIDERY,CONTRACT_ID";

	public PDContractEmbTemp() {
		CREATE = "insert into CONTRACTEMBTEMP (" + FIELDS + ") values (" + getParams(8) + ")";
		// The update lists the same seven value columns in bindValues order with the ID last, so
		// store can reuse bindValues and then bind position 8.
		STORE = "update CONTRACTEMBTEMP set CODE = ?, DESCRIPTION = ?, PRINTNAMELABEL = ?, ACTIVE = ?, RENTEMBLEM = ?, EMBROIDERY = ?, CONTRACT_ID = ? where CONTRACTEMBTEMP_ID = ?";
		REMOVE = "delete from CONTRACTEMBTEMP where CONTRACTEMBTEMP_ID = ?";
		TABLENAME = "CONTRACTEMBTEMP";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTEMBTEMP where CONTRACTEMBTEMP_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ContractEmbTemp o, long sysUserID) throws Exception {
		// The new ID is set on the object before binding, so the caller sees the key that was
		// inserted.
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTEMBTEMP");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The ID sits at 1, and bindValues fills positions 2 to 8, which completes the
		// eight-column insert.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ContractEmbTemp o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		// At this point idx is 8: seven values bound from position 1.
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractEmbTemp o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		// Flags are stored as Y or N; readDataIntoObject treats anything but "Y", including null,
		// as false.
		stmt.setString(idx++, o.isPrintNameLabel() ? "Y" : "N");
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setString(idx++, o.isRentEmblem() ? "Y" : "N");
		stmt.setString(idx++, o.isEmbroidery() ? "Y" : "N");
		stmt.setLong(idx++, o.getContractID());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractEmbTemp o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row raises NO_DATA_FOUND. Only the result set is closed here, because the
			// statement belongs to the caller.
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
	public int readDataIntoObject(ResultSet rs, ContractEmbTemp o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setPrintNameLabel("Y".equals(rs.getString(idx++)));
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setRentEmblem("Y".equals(rs.getString(idx++)));
		o.setEmbroidery("Y".equals(rs.getString(idx++)));
		// getLong yields 0 for a null CONTRACT_ID.
		o.setContractID(rs.getLong(idx++));
		return idx;
	}

	@Override
	public ArrayList<ContractEmbTemp> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractEmbTemp> result = new ArrayList<ContractEmbTemp>();
		try {
			// A null where clause means there are no conditions, so the query has no where clause
			// and binds nothing.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTEMBTEMP"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTEMBTEMP_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractEmbTemp o = new ContractEmbTemp();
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ContractEmbTemp> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractEmbTemp> result = new ArrayList<ContractEmbTemp>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractEmbTemp o = new ContractEmbTemp();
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
	public void createContractEmbTempCust(long contractEmbTempID, long emblemTemplateID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// This adds one link row and returns nothing. A failure goes to the handler, and the
			// statement is always closed.
			stmt = Transaction.getConnection().prepareStatement("insert into CONTRACTEMBTEMPCUST (CONTRACTEMBTEMP_ID, EMBLEMTEMPLATE_ID) values (?, ?)");
			stmt.setLong(1, contractEmbTempID);
			stmt.setLong(2, emblemTemplateID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList<ContractEmbTemp> getAvailableContractEmblemTemplates(long contractID) throws ServerArchipelException {
		// NVL counts a null ACTIVE as active, so only templates explicitly marked N are left out.
		return select("select " + FIELDS + " from CONTRACTEMBTEMP where CONTRACT_ID = ? and NVL(ACTIVE, 'Y') = 'Y' order by CODE", contractID);
	}

	/** the emblems of the template */
	@Override
	public void loadLines(ContractEmbTemp cet) throws ServerArchipelException {
		// The loaded lines replace any emblems the template held before and are copied into a new
		// list.
		cet.setAllEmblems(new ArrayList<EmblemTemplateLine>(pdContractEmbTempLine.loadAll(cet.getID())));
	}

	/** the prices of the template (type 8) and, of its emblems as loaded, their prices (type 7) */
	@Override
	public void loadPrices(ContractEmbTemp cet) throws ServerArchipelException {
		cet.setAllPrices(8, pdContractEmbTempPrice.loadAll(cet.getID()));
		// If no lines were loaded, only the template's own prices are set.
		if (cet.getAllEmblems() != null) {
			for (EmblemTemplateLine line : cet.getAllEmblems()) {
				ArrayList<ContractEmbTempLinePrice> prices = pdContractEmbTempLinePrice.loadAll(line.getID());
				for (ContractEmbTempLinePrice price : prices) {
					// Each line price points back to its line. The cast relies on the emblems
					// being ContractEmbTempLine objects, as loadLines supplies them.
					price.setContractEmbTempLine((ContractEmbTempLine) line);
				}
				line.setAllPrices(7, prices);
			}
		}
	}

	/**
	 * The templates of the selection; FILTERFORCONTRACTCUSTOMERBRAND (a contract customer) keeps those in no brand and
	 * those in a brand of the contract customer. With their emblems and prices as asked.
	 */
	@Override
	public ArrayList<ContractEmbTemp> getCollection(SelectionCriteria sc, boolean loadLines, boolean loadPrices) throws ServerArchipelException {
		// The copy keeps the caller's criteria unchanged when the brand condition is taken out.
		SelectionCriteria criteria = sc.makeCopy();
		// The brand condition is removed before getCollection builds its SQL, so it never reaches
		// the where clause and is applied in memory instead.
		SelectionCriteria.ConditionObject brand = criteria.getAndRemoveCondition("FILTERFORCONTRACTCUSTOMERBRAND");
		ArrayList<ContractEmbTemp> result = getCollection(criteria);
		if (brand != null) {
			// The allowed IDs are computed over all templates: those linked to no brand, plus
			// those linked to a brand of the given contract customer.
			ArrayList<Long> allowed = SqlHelper.longs("select CET.CONTRACTEMBTEMP_ID from CONTRACTEMBTEMP CET where not exists (select 1 from "
					+ "CONTRACTEMBTEMPBRAND B where B.CONTRACTEMBTEMP_ID = CET.CONTRACTEMBTEMP_ID) or exists (select 1 from CONTRACTEMBTEMPBRAND B, "
					+ "CONTRACTCUSTOMERBRAND CCB where B.CONTRACTEMBTEMP_ID = CET.CONTRACTEMBTEMP_ID and CCB.CONTRACTBRAND_ID = B.CONTRACTBRAND_ID "
					+ "and CCB.CONTRACTCUSTOMER_ID = ?)", brand.value);
			// For example, if templates 1, 2 and 3 were selected and only 2 belongs to a brand of
			// another customer, 1 and 3 remain.
			result.removeIf(cet -> !allowed.contains(cet.getID()));
		}
		// Each kept template runs its own line and price queries.
		for (ContractEmbTemp cet : result) {
			if (loadLines) {
				loadLines(cet);
			}
			if (loadPrices) {
				loadPrices(cet);
			}
		}
		return result;
	}
}
