/*
 * Maps legal entities to the LEGALENTITY table, one row of 26 columns each, and keeps FIELDS,
 * CREATE, STORE, bind and readDataIntoObject in the same column order. create and store both go
 * through bind, which writes every column after the ID plus the user and the current time.
 * actionsBeforeCreatePO and actionsBeforeStorePO save the two addresses so that the entity row can
 * name their IDs. Loaded entities hold only the IDs of their references, and loadDetails fills in
 * the two addresses. List reads append selection criteria to a fixed statement and map property
 * names to qualified columns.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.BankInstitution;
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.garment.Image;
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
 * The LegalEntity rows of the LEGALENTITY table.
 */
@Repository
public class PDLegalEntity extends PersistenceDelegate<LegalEntity> implements IPDLegalEntity {
	/**
	 * The ID comes first, then the data columns, then the user and the time. bind and
	 * readDataIntoObject walk this order, so a column added here must be added at the same place
	 * in both, in STORE, and in the count passed to getParams.
	 */
	private static final String FIELDS = "legalentity_id, active, address_id, bankinstitution_id, bankinstitution2_id, cocnumber, code, country_id, csdeliverynoteimage_id, csdirectinvoiceimage_id, csinvoiceimage_id, extraname1, extraname2, fax, legalname, name, phone, sendinvoicetoaddress_id, sendinvoicetocountry_id, sendinvoicetoextraname1, sendinvoicetoextraname2, sendinvoicetoname, vatnumber, website, systemuser_id, timestamp";

	public PDLegalEntity() {
		TABLENAME = "LEGALENTITY";
		TABLENAME_ID = "LEGALENTITY_ID";
		TABLE_FIELDS = FIELDS;
		// There are 26 placeholders, one per column of FIELDS: the ID at 1, then the 25 that bind
		// fills.
		CREATE = "insert into LEGALENTITY (" + FIELDS + ") values (" + getParams(26) + ")";
		// The ID is the last placeholder, 26, so store binds from 1 and sets the ID at the index
		// bind returns.
		STORE = "update LEGALENTITY set active = ?, address_id = ?, bankinstitution_id = ?, bankinstitution2_id = ?, cocnumber = ?, code = ?, country_id = ?, csdeliverynoteimage_id = ?, csdirectinvoiceimage_id = ?, csinvoiceimage_id = ?, extraname1 = ?, extraname2 = ?, fax = ?, legalname = ?, name = ?, phone = ?, sendinvoicetoaddress_id = ?, sendinvoicetocountry_id = ?, sendinvoicetoextraname1 = ?, sendinvoicetoextraname2 = ?, sendinvoicetoname = ?, vatnumber = ?, website = ?, systemuser_id = ?, timestamp = ? where legalentity_id = ?";
		LOAD = "select " + FIELDS + " from LEGALENTITY where legalentity_id = ?";
		REMOVE = "delete from LEGALENTITY where legalentity_id = ?";
		// Reads the last user and time of change while the for update clause locks the row until
		// the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from LEGALENTITY where legalentity_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, LegalEntity obj, long sysUserID) throws SQLException {
		// The active flag is stored as Y or N; readDataIntoObject counts only Y as active, so any
		// other value reads back as inactive.
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		// Each missing reference is written as NULL and still takes its one position, so the
		// columns after it keep their places.
		if (obj.getAddress() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getAddress().getID());
		if (obj.getBankInstitution() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getBankInstitution().getID());
		if (obj.getBankInstitution2() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getBankInstitution2().getID());
		stmt.setString(idx++, obj.getCocNumber());
		stmt.setString(idx++, obj.getCode());
		if (obj.getCountry() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCountry().getID());
		if (obj.getCsDeliveryNoteImage() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCsDeliveryNoteImage().getID());
		if (obj.getCsDirectInvoiceImage() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCsDirectInvoiceImage().getID());
		if (obj.getCsInvoiceImage() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCsInvoiceImage().getID());
		stmt.setString(idx++, obj.getExtraName1());
		stmt.setString(idx++, obj.getExtraName2());
		stmt.setString(idx++, obj.getFax());
		stmt.setString(idx++, obj.getLegalName());
		stmt.setString(idx++, obj.getName());
		stmt.setString(idx++, obj.getPhone());
		if (obj.getSendInvoiceToAddress() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getSendInvoiceToAddress().getID());
		if (obj.getSendInvoiceToCountry() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getSendInvoiceToCountry().getID());
		stmt.setString(idx++, obj.getSendInvoiceToExtraName1());
		stmt.setString(idx++, obj.getSendInvoiceToExtraName2());
		stmt.setString(idx++, obj.getSendInvoiceToName());
		stmt.setString(idx++, obj.getVatNumber());
		stmt.setString(idx++, obj.getWebSite());
		stmt.setLong(idx++, sysUserID);
		// The time of binding, not the object's timestamp, is written; together with the user it
		// records the last change.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// Called from 1, this returns 26, the ID slot of STORE; called from 2, as create does, the
		// last column bound is 26.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, LegalEntity obj, int idx) throws SQLException {
		// Reads the columns in FIELDS order from idx. Each reference comes back as a new object
		// holding only its ID, or as null when wasNull shows the column empty, since getLong gives
		// 0 for NULL.
		obj.setID(rs.getLong(idx++));
		obj.setActive("Y".equals(rs.getString(idx++)));
		long addressID = rs.getLong(idx++);
		obj.setAddress(rs.wasNull() ? null : new Address(addressID));
		long bankInstitutionID = rs.getLong(idx++);
		obj.setBankInstitution(rs.wasNull() ? null : new BankInstitution(bankInstitutionID));
		long bankInstitution2ID = rs.getLong(idx++);
		obj.setBankInstitution2(rs.wasNull() ? null : new BankInstitution(bankInstitution2ID));
		obj.setCocNumber(rs.getString(idx++));
		obj.setCode(rs.getString(idx++));
		long countryID = rs.getLong(idx++);
		obj.setCountry(rs.wasNull() ? null : new Country(countryID));
		long csDeliveryNoteImageID = rs.getLong(idx++);
		obj.setCsDeliveryNoteImage(rs.wasNull() ? null : new Image(csDeliveryNoteImageID));
		long csDirectInvoiceImageID = rs.getLong(idx++);
		obj.setCsDirectInvoiceImage(rs.wasNull() ? null : new Image(csDirectInvoiceImageID));
		long csInvoiceImageID = rs.getLong(idx++);
		obj.setCsInvoiceImage(rs.wasNull() ? null : new Image(csInvoiceImageID));
		obj.setExtraName1(rs.getString(idx++));
		obj.setExtraName2(rs.getString(idx++));
		obj.setFax(rs.getString(idx++));
		obj.setLegalName(rs.getString(idx++));
		obj.setName(rs.getString(idx++));
		obj.setPhone(rs.getString(idx++));
		long sendInvoiceToAddressID = rs.getLong(idx++);
		obj.setSendInvoiceToAddress(rs.wasNull() ? null : new Address(sendInvoiceToAddressID));
		long sendInvoiceToCountryID = rs.getLong(idx++);
		obj.setSendInvoiceToCountry(rs.wasNull() ? null : new Country(sendInvoiceToCountryID));
		obj.setSendInvoiceToExtraName1(rs.getString(idx++));
		obj.setSendInvoiceToExtraName2(rs.getString(idx++));
		obj.setSendInvoiceToName(rs.getString(idx++));
		obj.setVatNumber(rs.getString(idx++));
		obj.setWebSite(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the company's address and the send-invoice-to address are stored first, so that the entity names them: a new one (no ID yet) is created, a stored one stored */
	@Override
	protected void actionsBeforeCreatePO(LegalEntity obj) throws ServerArchipelException {
		genericCreateOrStoreInfo(obj.getAddress());
		genericCreateOrStoreInfo(obj.getSendInvoiceToAddress());
	}

	@Override
	protected void actionsBeforeStorePO(LegalEntity obj) throws ServerArchipelException {
		// Storing runs the same address step as creating, so both paths save the addresses before
		// the entity row.
		actionsBeforeCreatePO(obj);
	}

	/** the two addresses, which the form shows */
	@Override
	public void loadDetails(LegalEntity obj) throws ServerArchipelException {
		// Missing addresses are skipped. The other references (bank institutions, countries and
		// images) stay objects that hold only their IDs.
		if (obj.getAddress() != null)
			genericLoadInfo(obj.getAddress());
		if (obj.getSendInvoiceToAddress() != null)
			genericLoadInfo(obj.getSendInvoiceToAddress());
	}

	@Override
	public long create(PreparedStatement stmt, LegalEntity obj, long sysUserID) throws Exception {
		// The ID is taken before the insert and set on the object, so the caller has it when
		// create returns.
		long id = getTableNextID(Transaction.getConnection(), "LEGALENTITY");
		obj.setID(id);
		stmt.setLong(1, id);
		// The ID is at placeholder 1, so bind starts at 2.
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LegalEntity obj, long sysUserID) throws Exception {
		// bind fills placeholders 1 to 25 and returns 26, where the ID goes.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the entity is gone, and this is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LegalEntity obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// A row is required; none raises NO_DATA_FOUND, and only the first row is read.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<LegalEntity> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The constant condition lets select append criteria with "and", whether or not there are
		// any.
		return select("select " + FIELDS + " from LEGALENTITY where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<LegalEntity> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// No criteria object, or no where-part, leaves the statement as given, with nothing to
			// bind.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by legalentity_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<LegalEntity> result = new ArrayList<LegalEntity>();
			// Each row becomes a new LegalEntity read from column 1, and an empty result gives an
			// empty list.
			while (rs.next()) {
				LegalEntity obj = new LegalEntity();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// If the handler returns rather than throws, null is returned instead of a list.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps each listed property to its qualified column; any other name is passed on
		// unchanged.
		if (property.equals("id"))
			return "LEGALENTITY.LEGALENTITY_ID";
		if (property.equals("active"))
			return "LEGALENTITY.ACTIVE";
		if (property.equals("address"))
			return "LEGALENTITY.ADDRESS_ID";
		if (property.equals("bankInstitution"))
			return "LEGALENTITY.BANKINSTITUTION_ID";
		if (property.equals("bankInstitution2"))
			return "LEGALENTITY.BANKINSTITUTION2_ID";
		if (property.equals("cocNumber"))
			return "LEGALENTITY.COCNUMBER";
		if (property.equals("code"))
			return "LEGALENTITY.CODE";
		if (property.equals("country"))
			return "LEGALENTITY.COUNTRY_ID";
		if (property.equals("csDeliveryNoteImage"))
			return "LEGALENTITY.CSDELIVERYNOTEIMAGE_ID";
		if (property.equals("csDirectInvoiceImage"))
			return "LEGALENTITY.CSDIRECTINVOICEIMAGE_ID";
		if (property.equals("csInvoiceImage"))
			return "LEGALENTITY.CSINVOICEIMAGE_ID";
		if (property.equals("extraName1"))
			return "LEGALENTITY.EXTRANAME1";
		if (property.equals("extraName2"))
			return "LEGALENTITY.EXTRANAME2";
		if (property.equals("fax"))
			return "LEGALENTITY.FAX";
		if (property.equals("legalName"))
			return "LEGALENTITY.LEGALNAME";
		if (property.equals("name"))
			return "LEGALENTITY.NAME";
		if (property.equals("phone"))
			return "LEGALENTITY.PHONE";
		if (property.equals("sendInvoiceToAddress"))
			return "LEGALENTITY.SENDINVOICETOADDRESS_ID";
		if (property.equals("sendInvoiceToCountry"))
			return "LEGALENTITY.SENDINVOICETOCOUNTRY_ID";
		if (property.equals("sendInvoiceToExtraName1"))
			return "LEGALENTITY.SENDINVOICETOEXTRANAME1";
		if (property.equals("sendInvoiceToExtraName2"))
			return "LEGALENTITY.SENDINVOICETOEXTRANAME2";
		if (property.equals("sendInvoiceToName"))
			return "LEGALENTITY.SENDINVOICETONAME";
		if (property.equals("vatNumber"))
			return "LEGALENTITY.VATNUMBER";
		if (property.equals("webSite"))
			return "LEGALENTITY.WEBSITE";
		return property;
	}

	/** @return the legal entities that match the criteria, for the grid */
	@Override
	public ArrayList<LegalEntity> getCollectionForGrid(SelectionCriteria sc) throws ServerArchipelException {
		// The grid uses the same columns, criteria and order as getCollection.
		return getCollection(sc);
	}

	/** @return whether any legal entity is defined */
	@Override
	public boolean existsLegalEntity() throws ServerArchipelException {
		// A null result counts as no legal entity. Otherwise the count is read as a Number, so any
		// numeric type the driver returns works.
		Object count = selectOneColumnGeneric("select count(*) from LEGALENTITY");
		return count != null && ((Number) count).longValue() > 0;
	}
}
