/*
 * Maps WeighingCategoryPerCustomer objects to rows of WEIGHINGCATEGPERCUSTOMER. The constructor's
 * SQL texts and the create, store, loadInfo and readDataIntoObject hooks serve the
 * PersistenceDelegate base, and bindValues and readDataIntoObject share one column order taken
 * from FIELDS. After a store, the turnover groups go to the IPDCustomerWeighingCategTogDef
 * delegate, which also supplies them when details are loaded. getCollection builds its query from
 * SelectionCriteria plus two named filters. The other queries run through select and pick a
 * customer's rows by business unit, by the date or period in which they are active, or by EAN
 * number; several of them then fill in the weighing category, tax group and turnover groups.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerCostSpecification;
import obvatia.bl.customer.CustomerWeighingCategTogDef;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of WeighingCategoryPerCustomer (WEIGHINGCATEGPERCUSTOMER).
 */
@Repository
public class PDWeighingCategoryPerCustomer extends PersistenceDelegate<WeighingCategoryPerCustomer> implements IPDWeighingCategoryPerCustomer {

	/**
	 * All 21 columns, in the order every statement here selects or binds them: the ID, then the
	 * values in bindValues' order, then SYSTEMUSER_ID and TIMESTAMP. Adding a column means
	 * changing bindValues, readDataIntoObject, STORE and the 21 of getParams(21) together.
	 */
	private static final String FIELDS = "WEIGHINGCATEGPERCUSTOMER_ID,CUSTOMER_ID,CUSTOMERBUDGETDEFINITION_ID,CUSTOMERCOSTSPECIFICATION_ID,DATEACTIVE,DATEINACTIVE,DISCOUNT,EANNUMBER,INVOICEMETHOD,WEIGHTCLEAN,WEIGHTSOILED,BUDGETUSAGE,INVOICEGROUPINGCODE,REFERENCEWEIGHING,REFERENCEWEIGHINGSOIL,REMARK,SOILPERCENTAGE,TAXGROUP_ID,WEIGHINGCATEGORY_ID,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Holds the turnover group definitions keyed by this row's ID. actionsAfterStorePO writes them
	 * and loadWeighingCategoryPerCustomerDetails reads them.
	 */
	@Autowired
	private IPDCustomerWeighingCategTogDef pdCustomerWeighingCategTogDef;

	public PDWeighingCategoryPerCustomer() {
		CREATE = "insert into WEIGHINGCATEGPERCUSTOMER (" + FIELDS + ") values (" + getParams(21) + ")";
		STORE = "update WEIGHINGCATEGPERCUSTOMER set CUSTOMER_ID = ?, CUSTOMERBUDGETDEFINITION_ID = ?, CUSTOMERCOSTSPECIFICATION_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?, DISCOUNT = ?, EANNUMBER = ?, INVOICEMETHOD = ?, WEIGHTCLEAN = ?, WEIGHTSOILED = ?, BUDGETUSAGE = ?, INVOICEGROUPINGCODE = ?, REFERENCEWEIGHING = ?, REFERENCEWEIGHINGSOIL = ?, REMARK = ?, SOILPERCENTAGE = ?, TAXGROUP_ID = ?, WEIGHINGCATEGORY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEIGHINGCATEGPERCUSTOMER_ID = ?";
		REMOVE = "delete from WEIGHINGCATEGPERCUSTOMER where WEIGHINGCATEGPERCUSTOMER_ID = ?";
		TABLENAME = "WEIGHINGCATEGPERCUSTOMER";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEIGHINGCATEGPERCUSTOMER where WEIGHINGCATEGPERCUSTOMER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEIGHINGCATEGPERCUSTOMER where WEIGHINGCATEGPERCUSTOMER_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, WeighingCategoryPerCustomer o, long sysUserID) throws Exception {
		// The ID is taken before binding and set on the object, so the object carries its new ID
		// once create returns.
		long id = getTableNextID(Transaction.getConnection(), "WEIGHINGCATEGPERCUSTOMER");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues fills parameters 2 to 21, one for each column after the ID in FIELDS.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WeighingCategoryPerCustomer o, long sysUserID) throws Exception {
		// bindValues fills the 20 set columns as parameters 1 to 20 and returns 21, the position
		// of the where clause's ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// NO_DATA_FOUND is raised when no row has the ID.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WeighingCategoryPerCustomer o, long sysUserID) throws SQLException {
		// A missing reference is bound as SQL NULL of type NUMERIC. readDataIntoObject turns such
		// a NULL back into a null reference by checking wasNull.
		if (o.getCustomer() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomer().getID());
		}
		if (o.getCustomerBudgetDef() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomerBudgetDef().getID());
		}
		if (o.getCustomerCostSpecification() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomerCostSpecification().getID());
		}
		// Dates are bound as timestamps built from their milliseconds, so the time of day is kept.
		stmt.setTimestamp(idx++, o.getDateActive() == null ? null : new java.sql.Timestamp(o.getDateActive().getTime()));
		stmt.setTimestamp(idx++, o.getDateInactive() == null ? null : new java.sql.Timestamp(o.getDateInactive().getTime()));
		if (o.getDiscount() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setDouble(idx++, o.getDiscount());
		}
		// EAN number, invoice method, budget usage and soil percentage have no null case here. On
		// reading, JDBC's getLong, getInt and getDouble turn a NULL in these columns into 0.
		stmt.setLong(idx++, o.getEANNumber());
		stmt.setInt(idx++, o.getInvoiceMethod());
		// Flags are stored as 'Y' or 'N'. On reading, only "Y" gives true, so NULL or any other
		// text reads as false.
		stmt.setString(idx++, o.isWeightClean() ? "Y" : "N");
		stmt.setString(idx++, o.isWeightSoiled() ? "Y" : "N");
		stmt.setInt(idx++, o.getBudgetUsage());
		stmt.setString(idx++, o.getInvoiceGroupingCode());
		stmt.setString(idx++, o.isReferenceWeighing() ? "Y" : "N");
		stmt.setString(idx++, o.isReferenceWeighingSoil() ? "Y" : "N");
		stmt.setString(idx++, o.getRemark());
		stmt.setDouble(idx++, o.getSoilPercentage());
		if (o.getTaxGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getTaxGroup().getID());
		}
		if (o.getWeighingCategory() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWeighingCategory().getID());
		}
		// The acting user and the current time are the last two parameters, so every create and
		// store overwrites the change information.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** the turnover groups of the category (JCustomerWeighingCategTax), by their flags */
	@Override
	protected void actionsAfterStorePO(WeighingCategoryPerCustomer o) throws ServerArchipelException {
		// The whole turnover group list is handed to storeAll under this row's ID, after the row
		// itself has been stored.
		pdCustomerWeighingCategTogDef.storeAll(o.getID(), o.getAllTurnoverGroups());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WeighingCategoryPerCustomer o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed here; the statement is passed in and this method does
			// not close it.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, WeighingCategoryPerCustomer o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong gives 0 for NULL, so wasNull, checked right after, is what tells a missing
		// reference apart from ID 0. No other read may come between the two calls.
		long customerID = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long customerBudgetDefID = rs.getLong(idx++);
		o.setCustomerBudgetDef(rs.wasNull() ? null : new CustomerBudgetDefinition(customerBudgetDefID));
		long customerCostSpecificationID = rs.getLong(idx++);
		o.setCustomerCostSpecification(rs.wasNull() ? null : new CustomerCostSpecification(customerCostSpecificationID));
		o.setDateActive(rs.getTimestamp(idx++));
		o.setDateInactive(rs.getTimestamp(idx++));
		// Discount keeps a NULL as null, unlike soil percentage further down, which reads a NULL
		// as 0.
		double vDiscount = rs.getDouble(idx++);
		o.setDiscount(rs.wasNull() ? null : vDiscount);
		o.setEANNumber(rs.getLong(idx++));
		o.setInvoiceMethod(rs.getInt(idx++));
		o.setWeightClean("Y".equals(rs.getString(idx++)));
		o.setWeightSoiled("Y".equals(rs.getString(idx++)));
		o.setBudgetUsage(rs.getInt(idx++));
		o.setInvoiceGroupingCode(rs.getString(idx++));
		o.setReferenceWeighing("Y".equals(rs.getString(idx++)));
		o.setReferenceWeighingSoil("Y".equals(rs.getString(idx++)));
		o.setRemark(rs.getString(idx++));
		o.setSoilPercentage(rs.getDouble(idx++));
		long taxGroupID = rs.getLong(idx++);
		o.setTaxGroup(rs.wasNull() ? null : new TaxGroup(taxGroupID));
		long weighingCategoryID = rs.getLong(idx++);
		o.setWeighingCategory(rs.wasNull() ? null : new WeighingCategory(weighingCategoryID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<WeighingCategoryPerCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WeighingCategoryPerCustomer> result = new ArrayList<WeighingCategoryPerCustomer>();
		// "tax_definition" is the specific tax screen's flag, not a column: its rows come with what the screen shows
		SelectionCriteria.ConditionObject taxDefinition = sc == null ? null : sc.getConditionForField("tax_definition");
		// The condition is taken out of the criteria before getSQLWhere runs, so it never becomes
		// a column condition. It only decides which details are loaded at the end.
		if (taxDefinition != null)
			sc.removeCondition(taxDefinition);
		// the weighing category combo's options: a category weighed for reference (clean or soiled), a category whose
		// activity the customer has invoiced by the business unit (invoicedBU)
		String filters = "";
		// Only the presence of this condition counts and its value is ignored. Removing it keeps
		// it out of getSQLWhere.
		if (sc != null && sc.getAndRemoveCondition("referenceWeighingSoilOrClean") != null)
			filters += " and ((WEIGHTCLEAN = 'Y' and REFERENCEWEIGHING = 'Y') or (WEIGHTSOILED = 'Y' and REFERENCEWEIGHINGSOIL = 'Y'))";
		// The business unit's ID is this condition's value. It is bound as parameter 1 because
		// this filter comes before the criteria's own conditions in the SQL text.
		SelectionCriteria.ConditionObject invoicedBU = sc == null ? null : sc.getAndRemoveCondition("invoicedBU");
		if (invoicedBU != null)
			filters += " and exists (select 1 from WEIGHINGCATEGORY WC, CUSTOMERACTIVITIES CA where WC.WEIGHINGCATEGORY_ID = WEIGHINGCATEGPERCUSTOMER.WEIGHINGCATEGORY_ID"
					+ " and CA.CUSTOMER_ID = WEIGHINGCATEGPERCUSTOMER.CUSTOMER_ID and CA.ACTIVITY_ID = WC.ACTIVITY_ID and CA.INVOICEBUSINESSUNIT_ID = ?)";
		try {
			String sqlWhere = getSQLWhere(sc);
			// "where 1 = 1" lets each filter and the criteria's text start with " and " whether or
			// not anything comes before it.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEIGHINGCATEGPERCUSTOMER where 1 = 1" + filters
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by WEIGHINGCATEGPERCUSTOMER_ID");
			if (invoicedBU != null)
				stmt.setObject(1, invoicedBU.value);
			if (sqlWhere != null) {
				// The criteria's placeholders follow invoicedBU's in the SQL text, so their
				// binding starts at 2 when invoicedBU is present and at 1 otherwise.
				doBindVariables(invoicedBU != null ? 2 : 1, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WeighingCategoryPerCustomer o = new WeighingCategoryPerCustomer();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// each with its category's code and whether it is active, as the weighing category combo lists them
		for (WeighingCategoryPerCustomer o : result)
			if (taxDefinition != null)
				loadWeighingCategoryPerCustomerDetails(o, true);
			else if (o.getWeighingCategory() != null)
				genericLoadInfo(o.getWeighingCategory());
		return result;
	}

	/** the selection criteria name columns by their own names, but for these; a category with no inactive date stays active */
	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case, so "Date_Inactive" maps too. Any other property passes through
		// unchanged as the column name.
		switch (property.toLowerCase()) {
		case "weightsoil":
			return "WEIGHINGCATEGPERCUSTOMER.WEIGHTSOILED";
		case "date_active":
			return "WEIGHINGCATEGPERCUSTOMER.DATEACTIVE";
		case "date_inactive":
			// Example: the condition date_inactive > today treats a row with no inactive date as
			// 9999-12-31, so that row passes, while a row that went inactive yesterday does not.
			return "NVL(WEIGHINGCATEGPERCUSTOMER.DATEINACTIVE, DATE '9999-12-31')";
		default:
			return property;
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WeighingCategoryPerCustomer> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WeighingCategoryPerCustomer> result = new ArrayList<WeighingCategoryPerCustomer>();
		try {
			// The statement text is prepared as given; only the parameters are bound, with
			// setObject, at positions 1 to n in the order passed.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WeighingCategoryPerCustomer o = new WeighingCategoryPerCustomer();
				// Each row is read from index 1, so every statement passed here must select FIELDS
				// in their order.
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
	public ArrayList getCollectionByBU(long customer_id, long processBU_id) throws ServerArchipelException {
		// Only the process business unit is checked: the other units are -1, and both unit flags
		// and the date filter are off.
		return getCollectionByBU(customer_id, processBU_id, -1, -1, false, false, false);
	}

	@Override
	public ArrayList<WeighingCategoryPerCustomer> getCollectionByBU(long customer_id, long processBU_id, long invoiceBU_id) throws ServerArchipelException {
		// Checks the process and the invoice business unit, with no date filter.
		return getCollectionByBU(customer_id, processBU_id, invoiceBU_id, -1, false, false, true);
	}

	@Override
	public ArrayList getCollectionByBU(long customer_id, long processBU_id, boolean callFromWeighingTicketTS, boolean checkInvoiceBU) throws ServerArchipelException {
		// With the invoice unit at -1, the query's "? <= 0" test lets any invoice unit through,
		// whatever checkInvoiceBU is.
		return getCollectionByBU(customer_id, processBU_id, -1, -1, callFromWeighingTicketTS, false, checkInvoiceBU);
	}

	@Override
	public ArrayList getCollectionByBU(long customer_id, long processBU_id, long invoiceBU_id, boolean callFromWeighingTicketTS, boolean checkInvoiceBU) throws ServerArchipelException {
		// Same as the full form, with the internal processing unit left unchecked.
		return getCollectionByBU(customer_id, processBU_id, invoiceBU_id, -1, callFromWeighingTicketTS, false, checkInvoiceBU);
	}

	@Override
	public ArrayList getCollectionByBU(long customer_id, long processBU_id, long invoiceBU_id, long internalProcessingBU_ID, boolean callFromWeighingTicketTS, boolean checkInternalBU, boolean checkInvoiceBU) throws ServerArchipelException {
		// the customer's weighing categories whose activity the customer has at the process business unit (and at the invoice and
		// internal processing business units when they are to be checked); from the weighing ticket screen only the active ones
		Date today = new Date(System.currentTimeMillis());
		// The process unit is checked when its ID is above 0. The invoice and internal units are
		// checked only when their flag is 'Y' and their ID is above 0. The values must follow the
		// twelve placeholders in order, with each unit ID given twice. Example: processBU_id 5,
		// checkInvoiceBU true with invoiceBU_id 7, and checkInternalBU false keep the rows whose
		// activity the customer has at process unit 5 and invoice unit 7, with any internal unit.
		return select("select " + FIELDS + " from WEIGHINGCATEGPERCUSTOMER WCPC where WCPC.CUSTOMER_ID = ?"
				+ " and exists (select 1 from WEIGHINGCATEGORY WC, CUSTOMERACTIVITIES CA where WC.WEIGHINGCATEGORY_ID = WCPC.WEIGHINGCATEGORY_ID"
				+ " and CA.CUSTOMER_ID = WCPC.CUSTOMER_ID and CA.ACTIVITY_ID = WC.ACTIVITY_ID and (? <= 0 or CA.PROCESSBUSINESSUNIT_ID = ?)"
				+ " and (? = 'N' or ? <= 0 or CA.INVOICEBUSINESSUNIT_ID = ?) and (? = 'N' or ? <= 0 or CA.INTERNALPROCESSINGBU_ID = ?))"
				+ " and (? = 'N' or (WCPC.DATEACTIVE <= ? and (WCPC.DATEINACTIVE is null or WCPC.DATEINACTIVE > ?)))"
				+ " order by WCPC.DATEACTIVE", customer_id, processBU_id, processBU_id, checkInvoiceBU ? "Y" : "N", invoiceBU_id, invoiceBU_id,
				checkInternalBU ? "Y" : "N", internalProcessingBU_ID, internalProcessingBU_ID, callFromWeighingTicketTS ? "Y" : "N", today, today);
	}

	@Override
	public WeighingCategory getResidentialWeighingCategory(long customerID, Date date) throws ServerArchipelException {
		// the weighing category of the residential laundry among the customer's categories active on the date
		ArrayList<WeighingCategoryPerCustomer> wcpcs = select("select " + FIELDS + " from WEIGHINGCATEGPERCUSTOMER WCPC where WCPC.CUSTOMER_ID = ?"
				+ " and WCPC.DATEACTIVE <= ? and (WCPC.DATEINACTIVE is null or WCPC.DATEINACTIVE > ?) and exists (select 1 from WEIGHINGCATEGORY WC"
				+ " where WC.WEIGHINGCATEGORY_ID = WCPC.WEIGHINGCATEGORY_ID and WC.RESIDENTIALLAUNDRY = 'Y') order by WCPC.DATEACTIVE desc", customerID, date, date);
		// Rows are ordered by DATEACTIVE descending, so the row activated last wins when several
		// residential categories are active on the date. The result is null when there is no such
		// row or its category reference is empty.
		if (wcpcs.isEmpty() || wcpcs.get(0).getWeighingCategory() == null) {
			return null;
		}
		WeighingCategory category = wcpcs.get(0).getWeighingCategory();
		// The reference was built from the ID alone in readDataIntoObject; genericLoadInfo fills
		// it before it is returned.
		genericLoadInfo(category);
		return category;
	}

	@Override
	public List<?> getWCPCToInvoice(Customer customer, Date invoiceDate) throws ServerArchipelException {
		// the customer's weighing categories active on the invoice date, with their details
		ArrayList<WeighingCategoryPerCustomer> wcpcs = select("select " + FIELDS + " from WEIGHINGCATEGPERCUSTOMER where CUSTOMER_ID = ?"
				+ " and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?) order by DATEACTIVE", customer.getID(), invoiceDate, invoiceDate);
		// "Active on the invoice date" means started on or before it and not ended on or before
		// it, so a row inactive from that very date is left out.
		for (WeighingCategoryPerCustomer wcpc : wcpcs) {
			loadWeighingCategoryPerCustomerDetails(wcpc, false);
		}
		return wcpcs;
	}

	@Override
	public Collection<?> getWCPCToInvoice(Customer customer, Date startDate, Date endDate, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		// the customer's weighing categories active in the period, of the given activities when there are any, with their details
		ArrayList<WeighingCategoryPerCustomer> result = new ArrayList<WeighingCategoryPerCustomer>();
		// Keeps the rows that overlap the period: started by endDate and not ended by startDate.
		// Example: for a period from day 1 to day 31 of a month, a row ending on day 10 is kept,
		// but one ending on day 1 is not.
		ArrayList<WeighingCategoryPerCustomer> wcpcs = select("select " + FIELDS + " from WEIGHINGCATEGPERCUSTOMER where CUSTOMER_ID = ?"
				+ " and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?) order by DATEACTIVE", customer.getID(), endDate, startDate);
		for (WeighingCategoryPerCustomer wcpc : wcpcs) {
			// Details are loaded first, so the weighing category compared below is the loaded one
			// and not the bare reference from the row.
			loadWeighingCategoryPerCustomerDetails(wcpc, false);
			// Null or empty activities means no filtering. Otherwise a row is kept only if its
			// weighing category's activity matches one of the activities by ID. A row without a
			// category or an activity is dropped.
			if (custActivities != null && !custActivities.isEmpty()) {
				boolean ofActivity = false;
				for (CustomerActivities activity : custActivities) {
					ofActivity |= activity.getActivity() != null && wcpc.getWeighingCategory() != null && wcpc.getWeighingCategory().getActivity() != null
							&& activity.getActivity().getID() == wcpc.getWeighingCategory().getActivity().getID();
				}
				if (!ofActivity) {
					continue;
				}
			}
			result.add(wcpc);
		}
		return result;
	}

	@Override
	public WeighingCategoryPerCustomer getWeighingCategoryPerCustomer(long customerID, long weighingCategoryID, Date deliveryDate) throws ServerArchipelException {
		ArrayList<WeighingCategoryPerCustomer> wcpcs = select("select " + FIELDS + " from WEIGHINGCATEGPERCUSTOMER where CUSTOMER_ID = ? and WEIGHINGCATEGORY_ID = ?"
				+ " and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?) order by DATEACTIVE desc", customerID, weighingCategoryID, deliveryDate, deliveryDate);
		// Returns the row activated last among those active on the delivery date, or null when
		// there is none.
		return wcpcs.isEmpty() ? null : wcpcs.get(0);
	}

	@Override
	public boolean isEANNumberUnique(long customerID, long wcpcID, long eanNumber) throws ServerArchipelException {
		// The row's own ID is excluded, so a stored row does not clash with itself. The result is
		// true when no other row of the same customer has this EAN number; rows of other customers
		// may share it.
		return select("select " + FIELDS + " from WEIGHINGCATEGPERCUSTOMER where CUSTOMER_ID = ? and EANNUMBER = ? and WEIGHINGCATEGPERCUSTOMER_ID <> ?",
				customerID, eanNumber, wcpcID).isEmpty();
	}

	@Override
	public void loadWeighingCategoryPerCustomerDetails(WeighingCategoryPerCustomer wc, boolean taxDefinition) throws ServerArchipelException {
		// the weighing category and the turnover groups of the invoice lines; for the tax definition also the codes and
		// descriptions of the tax group and the turnover groups
		if (wc.getWeighingCategory() != null) {
			genericLoadInfo(wc.getWeighingCategory());
		}
		// The turnover groups are replaced with what is stored under this row's ID, also when
		// taxDefinition is false.
		wc.setAllTurnoverGroups(pdCustomerWeighingCategTogDef.loadAll(wc.getID()));
		if (taxDefinition) {
			if (wc.getTaxGroup() != null) {
				genericLoadInfo(wc.getTaxGroup());
			}
			// Each entry is cast to CustomerWeighingCategTogDef, and entries without a turnover
			// group are skipped.
			for (Object def : wc.getAllTurnoverGroups()) {
				if (((CustomerWeighingCategTogDef) def).getTurnoverGroup() != null) {
					genericLoadInfo(((CustomerWeighingCategTogDef) def).getTurnoverGroup());
				}
			}
		}
	}
}
