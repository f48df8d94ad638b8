package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerSpecialChargeTogDef;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerSpecialChargeTogDef;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The special charges of a customer (CUSTOMERSPECIALCHARGE), the children of the customer. A customer special charge is the
 * special charge (SPECIALCHARGE) with the customer's own business unit and period; its ID is the special charge's.
 */
@Repository
public class PDCustomerSpecialCharge extends PDPOChild<CustomerSpecialCharge> implements IPDCustomerSpecialCharge {

	private static final String COLUMNS = "C.CUSTOMER_ID, C.BUSINESSUNIT_ID, C.DATEACTIVE, C.DATEINACTIVE, C.TAXGROUP_ID, T.CODE, T.DESCRIPTION";

	private IPDSpecialCharge pdSpecialCharge;
	private IPDCustomerSpecialChargeTogDef pdCustomerSpecialChargeTogDef;

	public PDCustomerSpecialCharge() {
		super("insert into CUSTOMERSPECIALCHARGE (CUSTOMER_ID, SPECIALCHARGE_ID, BUSINESSUNIT_ID, DATEACTIVE, DATEINACTIVE, TAXGROUP_ID, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?)",
				"update CUSTOMERSPECIALCHARGE set BUSINESSUNIT_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?, TAXGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
						+ " where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ?",
				"delete from CUSTOMERSPECIALCHARGE where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ?");
		TABLENAME = "CUSTOMERSPECIALCHARGE";
		REMOVE_ALL = "delete from CUSTOMERSPECIALCHARGE where CUSTOMER_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerSpecialCharge o, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		bindValues(stmt, 3, o, sysUserID);
		stmt.executeUpdate();
		return o.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerSpecialCharge o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx++, parentID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the business unit, the period, the customer's tax group, the user and the time from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerSpecialCharge o, long sysUserID) throws SQLException {
		if (o.getBusinessUnit() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getBusinessUnit().getID());
		stmt.setDate(idx++, o.getDateActive());
		stmt.setDate(idx++, o.getDateInactive());
		if (o.getTaxGroup() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getTaxGroup().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** the customer's turnover groups of the charge (JCustomerSpecialChargeTax), by their flags */
	@Override
	protected void actionsAfterStore(CustomerSpecialCharge o) throws ServerArchipelException {
		if (o.getAllTurnoverGroups() == null)
			return;
		for (Object def : o.getAllTurnoverGroups())
			((CustomerSpecialChargeTogDef) def).setCustomer(o.getCustomer());
		pdCustomerSpecialChargeTogDef.storeAll(o.getID(), o.getAllTurnoverGroups());
	}

	@Override
	protected void actionsAfterCreate(CustomerSpecialCharge o) throws ServerArchipelException {
		actionsAfterStore(o);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, CustomerSpecialCharge o) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((CustomerSpecialCharge) po).getCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "CustomerSpecialCharge " + (po == null ? "" : ((CustomerSpecialCharge) po).getCode());
	}

	/** the customer's special charges, with the columns of their special charge, by code */
	@Override
	public ArrayList<CustomerSpecialCharge> loadAll(long parentID) throws ServerArchipelException {
		return query("where C.CUSTOMER_ID = ? order by S.CODE", parentID);
	}

	/**
	 * the special charge columns (its ID, then the columns that its delegate reads) then COLUMNS of the rows that the condition selects,
	 * with the special charge's details (its invoice line types, which the invoicing reads) and the customer's own tax group
	 */
	private ArrayList<CustomerSpecialCharge> query(String where, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerSpecialCharge> result = new ArrayList<CustomerSpecialCharge>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + pdSpecialCharge.getTableFields().replace("SPECIALCHARGE.", "S.") + ", " + COLUMNS
					+ " from CUSTOMERSPECIALCHARGE C join SPECIALCHARGE S on S.SPECIALCHARGE_ID = C.SPECIALCHARGE_ID left join TAXGROUP T on T.TAXGROUP_ID = C.TAXGROUP_ID "
					+ where);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerSpecialCharge o = new CustomerSpecialCharge();
				o.setID(rs.getLong(1));
				int idx = pdSpecialCharge.readDataIntoObject(rs, o, 2);
				o.setCustomer(new Customer(rs.getLong(idx++)));
				long buID = rs.getLong(idx++);
				o.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(buID));
				o.setDateActive(rs.getDate(idx++));
				o.setDateInactive(rs.getDate(idx++));
				long taxGroupID = rs.getLong(idx++);
				TaxGroup taxGroup = rs.wasNull() ? null : new TaxGroup(taxGroupID);
				if (taxGroup != null) {
					taxGroup.setCode(rs.getString(idx++));
					taxGroup.setDescription(rs.getString(idx++));
				}
				pdSpecialCharge.loadDetails(o);
				o.setSpecialChargeTaxGroup(taxGroup);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** withTurnoverGroups: the charges come with the customer's turnover groups (the customer's tax list) */
	@Override
	public ArrayList loadAll(long customerID, boolean withTurnoverGroups) throws ServerArchipelException {
		ArrayList<CustomerSpecialCharge> charges = loadAll(customerID);
		if (withTurnoverGroups)
			for (CustomerSpecialCharge charge : charges)
				charge.setAllTurnoverGroups(pdCustomerSpecialChargeTogDef.loadAll(customerID, charge.getID()));
		return charges;
	}

	@Override
	public ArrayList loadAll(long customerID, boolean flag, boolean onlyPerWeight) throws ServerArchipelException {
		// per weight: the special charges of a weighing category
		if (!onlyPerWeight)
			return loadAll(customerID);
		return query("where C.CUSTOMER_ID = ? and exists (select 1 from WEIGHINGCATEGORYCHARGE W where W.SPECIALCHARGE_ID = C.SPECIALCHARGE_ID) order by S.CODE",
				customerID);
	}

	/** the customer's special charges that the invoicing applies, with their special charge's columns */
	@Override
	public ArrayList loadAll(long customerID, boolean flag, boolean flag2, boolean flag3) throws ServerArchipelException {
		return loadAll(customerID);
	}

	@Override
	public ArrayList loadAll(long customerID, boolean flag, boolean flag2, boolean flag3, boolean flag4) throws ServerArchipelException {
		return loadAll(customerID);
	}

	@Override
	public void removeRecordsAndConnectedCharges(long customer_id, long specialcharge_id) throws ServerArchipelException {
		// the customer's prices, turnover groups and cost centres of the special charge, then the customer special charge
		SqlHelper.execute("delete from CUSTOMERSPECIALCHARGEPRICE where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ?", customer_id, specialcharge_id);
		SqlHelper.execute("delete from CUSTOMERSPECIALCHARGETOGDEF where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ?", customer_id, specialcharge_id);
		SqlHelper.execute("delete from COSTCENTERSPECIALCHARGE where CUSTOMERSPECIALCHARGE_ID = ? and COSTCENTER_ID in"
				+ " (select COSTCENTER_ID from COSTCENTER where CUSTOMER_ID = ?)", specialcharge_id, customer_id);
		SqlHelper.execute("delete from CUSTOMERSPECIALCHARGE where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ?", customer_id, specialcharge_id);
	}

	@Override
	public boolean hasSpecialInvoiceLineType(long customerID, long specialChargeID) throws ServerArchipelException {
		// the special charge is charged on an invoice line type of its own (INVOICELINETYPECHARGE); with a customer (above 0) only one of the customer's
		return SqlHelper.queryLong(0, "select count(*) from INVOICELINETYPECHARGE I where I.SPECIALCHARGE_ID = ?"
				+ (customerID > 0 ? " and exists (select 1 from CUSTOMERSPECIALCHARGE C where C.CUSTOMER_ID = " + customerID
						+ " and C.SPECIALCHARGE_ID = I.SPECIALCHARGE_ID)" : ""), specialChargeID) > 0;
	}

	/** the customer's special charge (its customer and its special charge's ID set), as loadCustomerSpecialCharge reads it */
	@Override
	public void load(CustomerSpecialCharge csc) throws ServerArchipelException {
		loadCustomerSpecialCharge(csc, false);
	}

	/** loads the customer special charge (its special charge's ID and its customer), with its turnover groups when withTurnoverGroups */
	@Override
	public void loadCustomerSpecialCharge(CustomerSpecialCharge csc, boolean withTurnoverGroups) throws ServerArchipelException {
		ArrayList<CustomerSpecialCharge> list = query("where C.CUSTOMER_ID = ? and C.SPECIALCHARGE_ID = ?", csc.getCustomer().getID(), csc.getID());
		if (list.isEmpty())
			return;
		CustomerSpecialCharge o = list.get(0);
		pdSpecialCharge.load(csc);
		csc.setBusinessUnit(o.getBusinessUnit());
		csc.setDateActive(o.getDateActive());
		csc.setDateInactive(o.getDateInactive());
		csc.setTaxGroup(o.getTaxGroup());
		if (withTurnoverGroups)
			csc.setAllTurnoverGroups(pdCustomerSpecialChargeTogDef.loadAll(csc.getCustomer().getID(), csc.getID()));
	}

	@Override
	public CustomerSpecialCharge getCustomerSpecialChargeMinMaxSpecificOrDefault(long customerID, String invoiceLineCode) throws ServerArchipelException {
		// the customer's own special charge of the code, else the special charge itself (its default amounts); null when there is none
		ArrayList<CustomerSpecialCharge> own = query("where C.CUSTOMER_ID = ? and S.CODE = ?", customerID, invoiceLineCode);
		if (!own.isEmpty())
			return own.get(0);
		long specialChargeID = SqlHelper.queryLong(-1, "select min(SPECIALCHARGE_ID) from SPECIALCHARGE where CODE = ?", invoiceLineCode);
		if (specialChargeID <= 0)
			return null;
		CustomerSpecialCharge dflt = new CustomerSpecialCharge();
		dflt.setID(specialChargeID);
		pdSpecialCharge.load(dflt);
		return dflt;
	}
}
