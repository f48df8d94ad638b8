/*
 * Maps rows of BANKINSTITUTION to BankInstitution objects and back, keeping each bank's address as
 * a separate persistent object. Before a bank row is created or stored, its address is created or
 * stored through the generic helpers. loadDetails loads the address after a bank is read, and
 * select calls it for every row it returns. bind and readDataIntoObject both follow the column
 * order of FIELDS, which the insert, update and load statements share.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.BankInstitution;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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
 * The BankInstitution rows of the BANKINSTITUTION table.
 */
@Repository
public class PDBankInstitution extends PersistenceDelegate<BankInstitution> implements IPDBankInstitution {
	/**
	 * Column order shared by the statements and by readDataIntoObject, which reads by position.
	 */
	private static final String FIELDS = "bankinstitution_id, address_id, country_id, defaultlaundrybank, description, elevenproof, ibanno, idcode, internalidcode, laundrybank, laundrybankaccount, systemuser_id, timestamp";

	public PDBankInstitution() {
		TABLENAME = "BANKINSTITUTION";
		TABLENAME_ID = "BANKINSTITUTION_ID";
		TABLE_FIELDS = FIELDS;
		// Thirteen placeholders: the ID at 1 and the twelve columns that bind fills from 2. The
		// update puts the ID last, at 13.
		CREATE = "insert into BANKINSTITUTION (" + FIELDS + ") values (" + getParams(13) + ")";
		STORE = "update BANKINSTITUTION set address_id = ?, country_id = ?, defaultlaundrybank = ?, description = ?, elevenproof = ?, ibanno = ?, idcode = ?, internalidcode = ?, laundrybank = ?, laundrybankaccount = ?, systemuser_id = ?, timestamp = ? where bankinstitution_id = ?";
		LOAD = "select " + FIELDS + " from BANKINSTITUTION where bankinstitution_id = ?";
		REMOVE = "delete from BANKINSTITUTION where bankinstitution_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from BANKINSTITUTION where bankinstitution_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, BankInstitution obj, long sysUserID) throws SQLException {
		// A bank without an address or a country gets NULL in that column.
		if (obj.getAddress() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getAddress().getID());
		if (obj.getCountry() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCountry().getID());
		// Flags are stored as "Y" or "N"; readDataIntoObject treats only "Y" as true, so NULL
		// reads as false.
		stmt.setString(idx++, obj.isDefaultLaundryBank() ? "Y" : "N");
		stmt.setString(idx++, obj.getDescription());
		stmt.setString(idx++, obj.isElevenProof() ? "Y" : "N");
		stmt.setString(idx++, obj.getIbanno());
		stmt.setString(idx++, obj.getIdCode());
		stmt.setString(idx++, obj.getInternalIdCode());
		stmt.setString(idx++, obj.isLaundryBank() ? "Y" : "N");
		stmt.setString(idx++, obj.getLaundryBankAccount());
		stmt.setLong(idx++, sysUserID);
		// Started at 2 by create, bind ends at 13 and returns 14; started at 1 by store, it ends
		// at 12 and returns 13, where store binds the ID.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, BankInstitution obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// getLong gives 0 for NULL, so wasNull decides between no address and an address reference
		// by ID; the country is handled the same way.
		long addressID = rs.getLong(idx++);
		obj.setAddress(rs.wasNull() ? null : new Address(addressID));
		long countryID = rs.getLong(idx++);
		obj.setCountry(rs.wasNull() ? null : new Country(countryID));
		obj.setDefaultLaundryBank("Y".equals(rs.getString(idx++)));
		obj.setDescription(rs.getString(idx++));
		obj.setElevenProof("Y".equals(rs.getString(idx++)));
		obj.setIbanno(rs.getString(idx++));
		obj.setIdCode(rs.getString(idx++));
		obj.setInternalIdCode(rs.getString(idx++));
		obj.setLaundryBank("Y".equals(rs.getString(idx++)));
		obj.setLaundryBankAccount(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the bank's address is stored first, so that the bank names it: a new one (no ID yet) is created, a stored one stored */
	@Override
	protected void actionsBeforeCreatePO(BankInstitution obj) throws ServerArchipelException {
		// Runs before the insert, so the address has its ID by the time bind writes address_id.
		genericCreateOrStoreInfo(obj.getAddress());
	}

	@Override
	protected void actionsBeforeStorePO(BankInstitution obj) throws ServerArchipelException {
		genericCreateOrStoreInfo(obj.getAddress());
	}

	/** the bank's address, which its form and its grid show */
	@Override
	public void loadDetails(BankInstitution obj) throws ServerArchipelException {
		// Without an address there is nothing to load.
		if (obj.getAddress() != null)
			genericLoadInfo(obj.getAddress());
	}

	@Override
	public long create(PreparedStatement stmt, BankInstitution obj, long sysUserID) throws Exception {
		// The new ID is set on the object as well as returned.
		long id = getTableNextID(Transaction.getConnection(), "BANKINSTITUTION");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, BankInstitution obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means no row has this ID, reported as an SQLException with NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BankInstitution obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Only the bank row is read here; its address is loaded by loadDetails, which this
			// method does not call.
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<BankInstitution> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The always-true "0 = 0" lets select append the criteria with " and " whether or not
		// there are any.
		return select("select " + FIELDS + " from BANKINSTITUTION where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<BankInstitution> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by bankinstitution_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<BankInstitution> result = new ArrayList<BankInstitution>();
			while (rs.next()) {
				BankInstitution obj = new BankInstitution();
				readDataIntoObject(rs, obj, 1);
				// Each row loads its address too, so a collection of n banks with addresses makes
				// n further loads.
				loadDetails(obj);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If handle returns, the caller gets null instead of a list;
			// getDefaultLaundryBankInstitution turns that into a null bank.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "BANKINSTITUTION.BANKINSTITUTION_ID";
		if (property.equals("address"))
			return "BANKINSTITUTION.ADDRESS_ID";
		if (property.equals("country"))
			return "BANKINSTITUTION.COUNTRY_ID";
		if (property.equals("defaultLaundryBank"))
			return "BANKINSTITUTION.DEFAULTLAUNDRYBANK";
		if (property.equals("description"))
			return "BANKINSTITUTION.DESCRIPTION";
		if (property.equals("elevenProof"))
			return "BANKINSTITUTION.ELEVENPROOF";
		if (property.equals("ibanno"))
			return "BANKINSTITUTION.IBANNO";
		if (property.equals("idCode"))
			return "BANKINSTITUTION.IDCODE";
		if (property.equals("internalIdCode"))
			return "BANKINSTITUTION.INTERNALIDCODE";
		if (property.equals("laundryBank"))
			return "BANKINSTITUTION.LAUNDRYBANK";
		if (property.equals("laundryBankAccount"))
			return "BANKINSTITUTION.LAUNDRYBANKACCOUNT";
		return property;
	}

	/** @return the laundry's own bank that is marked as its default, or null */
	@Override
	public BankInstitution getDefaultLaundryBankInstitution() throws ServerArchipelException {
		// Both flags must be 'Y'. If several banks qualify, the one with the lowest ID is
		// returned; if none does, null is returned.
		ArrayList<BankInstitution> banks = select("select " + FIELDS + " from BANKINSTITUTION where laundrybank = 'Y' and defaultlaundrybank = 'Y'", null);
		return banks == null || banks.isEmpty() ? null : banks.get(0);
	}
}
