/*
 * Persists a client's billing settings in CLIENTBILLINGINFO, one row keyed by the client's own ID.
 * The constructor fills the inherited SQL strings. bind writes the sixteen columns after the key
 * and readDataIntoObject reads all seventeen, both in FIELDS order, so they must stay in step with
 * FIELDS and STORE. Links to the invoice category, the two bank institutions and the insurance
 * company are stored as nullable IDs. They come back as objects built from that ID alone.
 */
package obvatia.dal.pwb;

import obvatia.bl.billing.BankInstitution;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientInvoiceCategory;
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
 * The billing information of a client (residential or private person); its ID is the ID of the client.
 */
@Repository
public class PDClientBillingInfo extends PersistenceDelegate<ClientBillingInfo> implements IPDClientBillingInfo {
	/**
	 * Order matters: bind and readDataIntoObject walk these columns by position, and getParams(17)
	 * must match their count.
	 */
	private static final String FIELDS = "client_id,clientinvoicecategory_id,selfpayment,paymenttype,bankaccount,ibannumber,bankinstitution_id,laundrybankinstitution_id,debtornumber,insurancecompany_id,insurancepolicynumber,invoiceappendexcessamounts,labelsfreeofcharge,sendinvoiceby,sendinvoiceto,systemuser_id,timestamp";

	public PDClientBillingInfo() {
		TABLENAME = "CLIENTBILLINGINFO";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into CLIENTBILLINGINFO (" + FIELDS + ") values (" + getParams(17) + ")";
		// The columns of FIELDS without the key, with client_id last, bound at the index bind
		// returns, 17.
		STORE = "update CLIENTBILLINGINFO set clientinvoicecategory_id = ?, selfpayment = ?, paymenttype = ?, bankaccount = ?, ibannumber = ?, bankinstitution_id = ?, laundrybankinstitution_id = ?, debtornumber = ?, insurancecompany_id = ?, insurancepolicynumber = ?, invoiceappendexcessamounts = ?, labelsfreeofcharge = ?, sendinvoiceby = ?, sendinvoiceto = ?, systemuser_id = ?, timestamp = ? where client_id = ?";
		LOAD = "select " + FIELDS + " from CLIENTBILLINGINFO where client_id = ?";
		REMOVE = "delete from CLIENTBILLINGINFO where client_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from CLIENTBILLINGINFO where client_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, ClientBillingInfo obj, long sysUserID) throws SQLException {
		// A missing link is written as SQL NULL rather than an ID; readDataIntoObject turns that
		// NULL back into null through wasNull.
		if (obj.getInvoiceCategory() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getInvoiceCategory().getID());
		stmt.setInt(idx++, obj.getSelfPayment());
		stmt.setInt(idx++, obj.getPaymentType());
		stmt.setString(idx++, obj.getBankAccount());
		stmt.setString(idx++, obj.getIbanNumber());
		if (obj.getBankInstitution() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getBankInstitution().getID());
		if (obj.getLaundryBankInstitution() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getLaundryBankInstitution().getID());
		// Unlike the linked objects, the debtor number has no NULL case here and is always bound
		// as a number.
		stmt.setLong(idx++, obj.getDebtorNr());
		if (obj.getInsuranceCompany() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getInsuranceCompany().getID());
		stmt.setString(idx++, obj.getInsurancePolicyNumber());
		stmt.setByte(idx++, obj.getInvoiceAppendExcessAmounts());
		stmt.setInt(idx++, obj.getLabelsFreeOfCharge());
		stmt.setInt(idx++, obj.getSendInvoiceBy());
		stmt.setByte(idx++, obj.getSendInvoiceTo());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server clock at bind time, not a value from obj.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ClientBillingInfo obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long clientinvoicecategoryID = rs.getLong(idx++);
		// getLong returns 0 for NULL, so wasNull must be checked straight after each read to tell
		// a missing link from ID 0.
		obj.setInvoiceCategory(rs.wasNull() ? null : new ClientInvoiceCategory(clientinvoicecategoryID));
		obj.setSelfPayment(rs.getInt(idx++));
		obj.setPaymentType(rs.getInt(idx++));
		obj.setBankAccount(rs.getString(idx++));
		obj.setIbanNumber(rs.getString(idx++));
		long bankinstitutionID = rs.getLong(idx++);
		obj.setBankInstitution(rs.wasNull() ? null : new BankInstitution(bankinstitutionID));
		long laundrybankinstitutionID = rs.getLong(idx++);
		obj.setLaundryBankInstitution(rs.wasNull() ? null : new BankInstitution(laundrybankinstitutionID));
		// A NULL debtor number reads as 0.
		obj.setDebtorNr(rs.getLong(idx++));
		long insurancecompanyID = rs.getLong(idx++);
		// The insurance company comes back as a Customer built from the stored ID alone.
		obj.setInsuranceCompany(rs.wasNull() ? null : new Customer(insurancecompanyID));
		obj.setInsurancePolicyNumber(rs.getString(idx++));
		obj.setInvoiceAppendExcessAmounts(rs.getByte(idx++));
		obj.setLabelsFreeOfCharge(rs.getInt(idx++));
		obj.setSendInvoiceBy(rs.getInt(idx++));
		obj.setSendInvoiceTo(rs.getByte(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, ClientBillingInfo obj, long sysUserID) throws Exception {
		// No sequence is used: the key is the client's ID, so obj must carry it before create is
		// called.
		long id = obj.getID();
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ClientBillingInfo obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means the client has no billing row; this is raised with NO_DATA_FOUND
		// as its vendor code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientBillingInfo obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// An unknown client ID raises the same NO_DATA_FOUND error as store.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<ClientBillingInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// where 0 = 0 lets criteria be appended with and; rows come ordered by client ID.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CLIENTBILLINGINFO where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by client_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<ClientBillingInfo> result = new ArrayList<ClientBillingInfo>();
			while (rs.next()) {
				ClientBillingInfo obj = new ClientBillingInfo();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns, the caller gets null instead of a list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only id and invoiceCategory are mapped; any other property is used unchanged as the
		// column name, so it must already match one.
		if (property.equals("id"))
			return "CLIENT_ID";
		if (property.equals("invoiceCategory"))
			return "CLIENTINVOICECATEGORY_ID";
		return property;
	}
}
