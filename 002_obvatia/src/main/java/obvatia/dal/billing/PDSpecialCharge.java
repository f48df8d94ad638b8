package obvatia.dal.billing;

import javax.annotation.PostConstruct;
import obvatia.dal.DescriptionObjectPDHelper;
import org.springframework.beans.factory.annotation.Autowired;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCountry;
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
 * Delegate of SpecialCharge (SPECIALCHARGE).
 */
@Repository
public class PDSpecialCharge extends PersistenceDelegate<SpecialCharge> implements IPDSpecialCharge {

	private static final String FIELDS = "SPECIALCHARGE_ID,FREQUENCY,FIXEDAMOUNT,CODE,MINIMUMAMOUNT,MAXIMUMAMOUNT,TURNOVERGROUP_ID,MININVOICEAMOUNT,MAXINVOICEAMOUNT,OLDAMOUNT,NEWAMOUNT,OLDPERCENTAGE,NEWPERCENTAGE,STARTDATE,INCLUDEININVOICEMINIMUM,AUTOADDTONEWCUSTOMER";

	private final DescriptionObjectPDHelper pdDescr;
	private IPDTaxGroup pdTaxGroup;
	private IPDCountry pdCountry;
	private IPDInvoiceLineType pdInvoiceLineType;

	@Autowired
	public PDSpecialCharge(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		CREATE = "insert into SPECIALCHARGE (" + FIELDS + ") values (" + getParams(16) + ")";
		STORE = "update SPECIALCHARGE set FREQUENCY = ?, FIXEDAMOUNT = ?, CODE = ?, MINIMUMAMOUNT = ?, MAXIMUMAMOUNT = ?, TURNOVERGROUP_ID = ?, MININVOICEAMOUNT = ?, MAXINVOICEAMOUNT = ?, OLDAMOUNT = ?, NEWAMOUNT = ?, OLDPERCENTAGE = ?, NEWPERCENTAGE = ?, STARTDATE = ?, INCLUDEININVOICEMINIMUM = ?, AUTOADDTONEWCUSTOMER = ? where SPECIALCHARGE_ID = ?";
		REMOVE = "delete from SPECIALCHARGE where SPECIALCHARGE_ID = ?";
		TABLENAME = "SPECIALCHARGE";
		// after their table, as the queries that join SPECIALCHARGE with tables that have SPECIALCHARGE_ID too select them
		TABLE_FIELDS = "SPECIALCHARGE." + FIELDS.replace(",", ", SPECIALCHARGE.");
		LOAD = "select " + TABLE_FIELDS + " from SPECIALCHARGE where SPECIALCHARGE_ID = ?";
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("SPECIALCHARGE_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, SpecialCharge o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "SPECIALCHARGE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SpecialCharge o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SpecialCharge o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getFrequency());
		stmt.setString(idx++, o.isFixedAmount() ? "Y" : "N");
		stmt.setString(idx++, o.getCode());
		// a minimum or maximum that is not asked for is not stored (null)
		setDouble(stmt, idx++, o.isHasMinim(), o.getMinimumAmount());
		setDouble(stmt, idx++, o.isHasMaxim(), o.getMaximumAmount());
		if (o.getTurnoverGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getTurnoverGroup().getID());
		}
		stmt.setDouble(idx++, o.getMinInvoiceAmount());
		stmt.setDouble(idx++, o.getMaxInvoiceAmount());
		stmt.setDouble(idx++, o.getOldAmount());
		stmt.setDouble(idx++, o.getNewAmount());
		stmt.setDouble(idx++, o.getOldPercentage());
		stmt.setDouble(idx++, o.getNewPercentage());
		stmt.setDate(idx++, o.getStartDate());
		stmt.setString(idx++, o.isIncludeInInvoiceMinimum() ? "Y" : "N");
		stmt.setString(idx++, o.isAutoAddToNewCustomer() ? "Y" : "N");
		return idx;
	}

	private static void setDouble(PreparedStatement stmt, int idx, boolean isSet, double value) throws SQLException {
		if (isSet) {
			stmt.setDouble(idx, value);
		} else {
			stmt.setNull(idx, Types.NUMERIC);
		}
	}

	/** the charge's tax group in its country (SPECIALCHARGETAX, which the invoicing reads) and its invoice line types */
	@Override
	protected void actionsAfterCreatePO(SpecialCharge o) throws ServerArchipelException {
		actionsAfterStorePO(o);
	}

	@Override
	protected void actionsAfterStorePO(SpecialCharge o) throws ServerArchipelException {
		if (o.getTaxGroup() != null) {
			long countryID = o.getTaxGroup().getCountry().getID();
			SqlHelper.execute("delete from SPECIALCHARGETAX where SPECIALCHARGE_ID = ? and COUNTRY_ID = ?", o.getID(), countryID);
			SqlHelper.execute("insert into SPECIALCHARGETAX (SPECIALCHARGE_ID, COUNTRY_ID, TAXGROUP_ID) values (?, ?, ?)", o.getID(), countryID,
					o.getTaxGroup().getID());
		}
		// the line types are the form's list of them (rows of the line types' IDs): those not deleted
		if (o.getInvoiceLineTypes() != null) {
			SqlHelper.execute("delete from INVOICELINETYPECHARGE where SPECIALCHARGE_ID = ?", o.getID());
			for (Object lineType : o.getInvoiceLineTypes()) {
				if (((IPOChild) lineType).getDbFlag() != 'D') {
					SqlHelper.execute("insert into INVOICELINETYPECHARGE (SPECIALCHARGE_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)",
							o.getID(), ((PersistentObject) lineType).getID(), getSysUserID(), new Timestamp(System.currentTimeMillis()));
				}
			}
		}
	}

	/** the tax group of the taxable country and the invoice line types */
	@Override
	public void loadDetails(SpecialCharge o) throws ServerArchipelException {
		Country country = pdCountry.getTaxableCountry();
		o.setTaxGroup(country == null ? null : pdTaxGroup.getRelatedTaxGroup(5, o.getID(), country.getID()));
		o.setInvoiceLineTypes(pdInvoiceLineType.loadRelatedChildren("select SPECIALCHARGE_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP"
				+ " from INVOICELINETYPECHARGE where SPECIALCHARGE_ID = ?", o.getID(), "obvatia.bl.billing.InvoiceLineType"));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SpecialCharge o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 2);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS after SPECIALCHARGE_ID (which the caller reads) from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, SpecialCharge o, int idx) throws SQLException {
		o.setFrequency(rs.getInt(idx++));
		o.setFixedAmount("Y".equals(rs.getString(idx++)));
		o.setCode(rs.getString(idx++));
		// a minimum or maximum is asked for where one is stored
		o.setMinimumAmount(rs.getDouble(idx++));
		o.setHasMinim(!rs.wasNull());
		o.setMaximumAmount(rs.getDouble(idx++));
		o.setHasMaxim(!rs.wasNull());
		long turnoverGroupID = rs.getLong(idx++);
		o.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
		o.setMinInvoiceAmount(rs.getDouble(idx++));
		o.setMaxInvoiceAmount(rs.getDouble(idx++));
		o.setOldAmount(rs.getDouble(idx++));
		o.setNewAmount(rs.getDouble(idx++));
		o.setOldPercentage(rs.getDouble(idx++));
		o.setNewPercentage(rs.getDouble(idx++));
		o.setStartDate(rs.getDate(idx++));
		o.setIncludeInInvoiceMinimum("Y".equals(rs.getString(idx++)));
		o.setAutoAddToNewCustomer("Y".equals(rs.getString(idx++)));
		return idx;
	}

	@Override
	public ArrayList<SpecialCharge> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SpecialCharge> result = new ArrayList<SpecialCharge>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from SPECIALCHARGE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SPECIALCHARGE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SpecialCharge o = new SpecialCharge(rs.getLong(1));
				readDataIntoObject(rs, o, 2);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				// the list shows the tax group, which a customer's charge takes when it is added
				loadDetails(o);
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
		// the charges that a percentage or a frequency of 5 (per delivered piece) allows
		if (property.equals("allowPercentageOrFrequency_5"))
			return "(case when SPECIALCHARGE.FIXEDAMOUNT = 'N' or SPECIALCHARGE.FREQUENCY = 5 then 'Y' else 'N' end)";
		return property;
	}

	/** the objects of the rows of the statement, which selects TABLE_FIELDS, with the parameters */
	private ArrayList<SpecialCharge> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SpecialCharge> result = new ArrayList<SpecialCharge>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SpecialCharge o = new SpecialCharge(rs.getLong(1));
				readDataIntoObject(rs, o, 2);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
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
	public ArrayList getAllPGFMSpecialCharges(long productGroupID, long finMethodID) throws ServerArchipelException {
		// the charges of the product group and those of the finishing method
		return select("select " + TABLE_FIELDS + " from SPECIALCHARGE where SPECIALCHARGE.SPECIALCHARGE_ID in (select SPECIALCHARGE_ID from PRODUCTGROUPCHARGE where PRODUCTGROUP_ID = ?)"
				+ " or SPECIALCHARGE.SPECIALCHARGE_ID in (select SPECIALCHARGE_ID from FINISHINGMETHODCHARGE where FINISHINGMETHOD_ID = ?) order by CODE", productGroupID,
				finMethodID);
	}

	@Override
	public long getNoOfCustGDefTaxChangedForSpecialCharge(long specialChargeID, long newTaxID) throws ServerArchipelException {
		// the customers that charge the special charge, still or later, with a tax group of their own other than the new one (as for
		// weighing categories and products)
		return SqlHelper.queryLong(0, "select count(distinct CUSTOMER_ID) from CUSTOMERSPECIALCHARGE where SPECIALCHARGE_ID = ? and TAXGROUP_ID is not null"
				+ " and TAXGROUP_ID <> ? and (DATEINACTIVE is null or DATEINACTIVE >= trunc(SYSDATE))", specialChargeID, newTaxID);
	}

	@Override
	public ArrayList getAllSpecialChargesForClientInvoiceCategory() throws ServerArchipelException {
		// every charge, by code, with its frequency, by which the client invoice category's form keeps those it may charge
		return select("select " + TABLE_FIELDS + " from SPECIALCHARGE order by CODE");
	}

	@Override
	public ArrayList<SpecialCharge> getAllSpecialChargesForSpecialChargeControl(long customerID) throws ServerArchipelException {
		// under special charge control a customer gets only the charges that have a price of its own
		return select("select " + TABLE_FIELDS + " from SPECIALCHARGE where SPECIALCHARGE_ID in (select SPECIALCHARGE_ID from CUSTOMERSPECIALCHARGEPRICE"
				+ " where CUSTOMER_ID = ?) order by CODE", customerID);
	}
}
