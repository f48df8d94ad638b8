/*
 * Maps RepairHistory objects to REPAIRHISTORY rows and back, and serves the repair tables and
 * invoicing. The constructor sets the SQL texts that create, store and loadInfo fill. bindValues
 * and readDataIntoObject follow the single column order of FIELDS, and every select reuses
 * readDataIntoObject before reading any joined columns that follow. dynamicGetCollection builds
 * one joined select, paged or not, for the repair tables and for getLinesToInvoice;
 * setLinesToInvoiced later stamps the returned lines with their invoice header. The smaller
 * finders go through select, which binds either a selection criteria or plain values by position.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.RepairHistory;
import obvatia.bl.scan.RepairType;
import obvatia.bl.scan.UniqueItem;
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the repair histories (REPAIRHISTORY): the repairs and variable services done on a
 * unique item (its link ID) on a date, with their quantity and price, until they are invoiced.
 */
@Repository
public class PDRepairHistory extends PersistenceDelegate<RepairHistory> implements IPDRepairHistory {

	/**
	 * This is the one column order for the insert, the update, the loads, bindValues and
	 * readDataIntoObject. INVOICEHEADER_ID is not among these columns, so create and store leave
	 * it as it is; in this class only setLinesToInvoiced writes it.
	 */
	private static final String FIELDS = "REPAIRHISTORY_ID,UNIQUEITEM_LINK_ID,REPAIRTYPE_ID,REPAIRDATE,BUSINESSUNIT_ID,INVOICEDBUSINESSUNIT_ID,CUSTOMER_ID,"
			+ "CUSTOMEROWNED,DISTRIBUTIONPOINT_ID,WEAREREMPLOYMENT_ID,PRODUCT_ID,PRIMARYID,QUANTITY,MINUTES,PRICEPERMINUTE,UNITPRICE,AMOUNT,STATUS,"
			+ "SYSTEMUSER_ID,TIMESTAMP";

	public PDRepairHistory() {
		// getParams(20) gives one mark per column of FIELDS: create binds the ID at mark 1 and
		// bindValues binds the other 19 columns at marks 2 to 20.
		CREATE = "insert into REPAIRHISTORY (" + FIELDS + ") values (" + getParams(20) + ")";
		// The same 19 columns without the ID, which comes last in the where clause, so store can
		// bind it at the index that bindValues returns.
		STORE = "update REPAIRHISTORY set UNIQUEITEM_LINK_ID = ?, REPAIRTYPE_ID = ?, REPAIRDATE = ?, BUSINESSUNIT_ID = ?, INVOICEDBUSINESSUNIT_ID = ?, "
				+ "CUSTOMER_ID = ?, CUSTOMEROWNED = ?, DISTRIBUTIONPOINT_ID = ?, WEAREREMPLOYMENT_ID = ?, PRODUCT_ID = ?, PRIMARYID = ?, QUANTITY = ?, "
				+ "MINUTES = ?, PRICEPERMINUTE = ?, UNITPRICE = ?, AMOUNT = ?, STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where REPAIRHISTORY_ID = ?";
		REMOVE = "delete from REPAIRHISTORY where REPAIRHISTORY_ID = ?";
		TABLENAME = "REPAIRHISTORY";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from REPAIRHISTORY where REPAIRHISTORY_ID = ?";
		// The for update clause locks the row until the transaction ends, while its user and
		// timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from REPAIRHISTORY where REPAIRHISTORY_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, RepairHistory o, long sysUserID) throws Exception {
		// The new key is set on the object as well as bound at mark 1, so the caller's object
		// carries the ID of its row.
		long id = getTableNextID(Transaction.getConnection(), "REPAIRHISTORY");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, RepairHistory o, long sysUserID) throws Exception {
		// Starting at 1, bindValues fills marks 1 to 19 and returns 20, which is the
		// REPAIRHISTORY_ID mark of the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means no row has this ID; that is reported as an SQLException with
		// NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/**
	 * An absent reference is bound as a numeric SQL NULL, so optional links stay empty in the
	 * table.
	 */
	private static void setID(PreparedStatement stmt, int idx, obvatia.bl.PersistentObject po) throws SQLException {
		if (po == null)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, po.getID());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, RepairHistory o, long sysUserID) throws SQLException {
		setID(stmt, idx++, o.getUniqueItem());
		setID(stmt, idx++, o.getRepairType());
		// The date is turned into a java.sql.Date by its milliseconds; a null date binds SQL NULL.
		stmt.setDate(idx++, o.getRepairDate() == null ? null : new Date(o.getRepairDate().getTime()));
		setID(stmt, idx++, o.getBusinessUnit());
		setID(stmt, idx++, o.getInvoicedBusinessUnit());
		setID(stmt, idx++, o.getCustomer());
		// Ownership is stored as Y or N; readDataIntoObject reads it back by comparing with "Y".
		stmt.setString(idx++, o.isCustomerOwned() ? "Y" : "N");
		setID(stmt, idx++, o.getDistributionPoint());
		setID(stmt, idx++, o.getWearerEmployment());
		setID(stmt, idx++, o.getProduct());
		stmt.setString(idx++, o.getPrimaryID());
		stmt.setInt(idx++, o.getQuantity());
		stmt.setInt(idx++, o.getMinutes());
		stmt.setDouble(idx++, o.getPricePerMinute());
		stmt.setDouble(idx++, o.getUnitPrice());
		stmt.setDouble(idx++, o.getAmount());
		stmt.setInt(idx++, o.getStatus());
		stmt.setLong(idx++, sysUserID);
		// Each create and store stamps the row with the given user and the current server time,
		// whatever the object holds in these fields.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RepairHistory o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID without a row raises NO_DATA_FOUND instead of leaving o unchanged.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, RepairHistory o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for SQL NULL, so wasNull, checked right after each read, separates an
		// absent reference from ID 0. A related object gets only its ID here.
		long id = rs.getLong(idx++);
		o.setUniqueItem(rs.wasNull() ? null : new UniqueItem(id));
		id = rs.getLong(idx++);
		o.setRepairType(rs.wasNull() ? null : new RepairType(id));
		o.setRepairDate(rs.getDate(idx++));
		id = rs.getLong(idx++);
		o.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(idx++);
		o.setInvoicedBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(id));
		// Any value but "Y", null included, reads as not customer owned.
		o.setCustomerOwned("Y".equals(rs.getString(idx++)));
		id = rs.getLong(idx++);
		o.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		id = rs.getLong(idx++);
		o.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
		id = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(id));
		o.setPrimaryID(rs.getString(idx++));
		o.setQuantity(rs.getInt(idx++));
		o.setMinutes(rs.getInt(idx++));
		o.setPricePerMinute(rs.getDouble(idx++));
		o.setUnitPrice(rs.getDouble(idx++));
		o.setAmount(rs.getDouble(idx++));
		o.setStatus(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Starting at 1, this returns 21, the first column after FIELDS; dynamicGetCollection
		// reads its extra columns from there.
		return idx;
	}

	@Override
	public ArrayList<RepairHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// Without conditions there is no where clause. Ordering by ID after the date keeps rows of
		// the same date in a fixed order.
		return select("select " + FIELDS + " from REPAIRHISTORY" + (sqlWhere != null ? " where " + sqlWhere : "") + " order by REPAIRDATE, REPAIRHISTORY_ID",
				sc);
	}

	/**
	 * The repairs of the repair tables (RepairTablePanel, RepairHistoryTablePanel, RepairHistoryTable, the garment charges)
	 * with the code and description of their repair type, customer, wearer, product, invoicing business unit, distribution
	 * point and its cost center. The conditions regularRepair, serviceCharge and modificationCharge keep the repairs whose
	 * type is of one of their categories; the others name the properties of getDBColumnByProperty. With a row range, a
	 * count select (begin row 0) gives the number of rows, else the rows of the range; by date.
	 */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		return dynamicGetCollection(sc, "", new ArrayList<Object>());
	}

	/** as dynamicGetCollection(sc), with a further condition on the tables of the select and its values */
	private ArrayList dynamicGetCollection(SelectionCriteria sc, String condition, List<Object> conditionValues) throws ServerArchipelException {
		// The category conditions are taken out of sc before getSQLWhere, so they are not turned
		// into column conditions. Their values go into the RT.CATEGORY in list instead; with two
		// of them set, the text reads "RT.CATEGORY in (?, ?) and 1 = 1".
		ArrayList<Object> categories = new ArrayList<Object>();
		for (String category : new String[] { "regularRepair", "serviceCharge", "modificationCharge" }) {
			SelectionCriteria.ConditionObject co = sc.getAndRemoveCondition(category);
			if (co != null)
				categories.add(co.value);
		}
		String sqlWhere = getSQLWhere(sc);
		// The fixed 1 = 1 lets the extra condition and sqlWhere each be appended as a text
		// starting with " and", whether or not the category filter stands before it.
		String fromWhere = " from REPAIRHISTORY left outer join REPAIRTYPE RT on RT.REPAIRTYPE_ID = REPAIRHISTORY.REPAIRTYPE_ID"
				+ " left outer join CUSTOMER C on C.CUSTOMER_ID = REPAIRHISTORY.CUSTOMER_ID"
				+ " left outer join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = REPAIRHISTORY.WEAREREMPLOYMENT_ID"
				+ " left outer join WEARER W on W.WEARER_ID = WE.WEARER_ID left outer join PRODUCT P on P.PRODUCT_ID = REPAIRHISTORY.PRODUCT_ID"
				+ " left outer join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = REPAIRHISTORY.INVOICEDBUSINESSUNIT_ID"
				+ " left outer join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = REPAIRHISTORY.DISTRIBUTIONPOINT_ID"
				+ " left outer join COSTCENTER CC on CC.COSTCENTER_ID = DP.COSTCENTER_ID where "
				+ (categories.isEmpty() ? "" : "RT.CATEGORY in (" + getParams(categories.size()) + ") and ")
				+ "1 = 1" + condition + (sqlWhere != null ? " and " + sqlWhere : "");
		// Every FIELDS column is prefixed with REPAIRHISTORY. (the first one by the literal),
		// because the joined tables share column names such as CUSTOMER_ID.
		String statement = "select REPAIRHISTORY." + FIELDS.replace(",", ",REPAIRHISTORY.") + ", RT.CODE RTCODE"
				+ ", (select DESCRIPTION from REPAIRTYPE_DESC D where D.REPAIRTYPE_ID = RT.REPAIRTYPE_ID and D.LANGUAGE_ID = ?) RTDESCRIPTION"
				+ ", RT.CATEGORY, C.CUSTOMERNUMBER, C.NAME, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME, P.CODE PCODE"
				+ ", (select DESCRIPTION from PRODUCT_DESC D where D.PRODUCT_ID = P.PRODUCT_ID and D.LANGUAGE_ID = ?) PDESCRIPTION"
				+ ", BU.CODE BUCODE, BU.DESCRIPTION BUDESCRIPTION, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION DPDESCRIPTION, CC.COSTCENTER_ID, CC.CODE CCCODE"
				+ ", CC.DESCRIPTION CCDESCRIPTION" + fromWhere + " order by REPAIRHISTORY.REPAIRDATE, REPAIRHISTORY.REPAIRHISTORY_ID";
		// without a row range all rows
		boolean paged = sc.getBeginRow() >= 0;
		// A begin row of 0 or more hands the from and where part and the key column to the helper,
		// which builds the ranged or count select.
		String sqlStatement = paged ? persistenceDelegateHelper.prepareDynamicSql(sc, fromWhere, null, "REPAIRHISTORY.REPAIRHISTORY_ID", this, statement)
				: statement;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			int index = 1;
			// the marks of the select list (none in a count select), the categories, then the conditions
			if (!paged || !isCountSelect(sc)) {
				// Both marks feed the two description subselects of the select list, for repair
				// type and product, in the session's current language.
				stmt.setLong(index++, getSession().getCurrentLanguage().getID());
				stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			}
			for (Object category : categories)
				stmt.setObject(index++, category);
			for (Object value : conditionValues)
				stmt.setObject(index++, value);
			// The criteria's own marks follow the categories and the extra condition values, so
			// binding starts at index rather than at 1.
			if (sqlWhere != null)
				doBindVariables(index, stmt, sc);
			// The row range marks are bound after all the where marks.
			if (paged)
				doBindRowLoadVariables(stmt, sc);
			rs = stmt.executeQuery();
			// A count select returns a list that holds one Long, or an empty list if the query
			// gives no row.
			if (paged && isCountSelect(sc)) {
				if (rs.next())
					result.add(Long.valueOf(rs.getLong(1)));
				return result;
			}
			while (rs.next()) {
				RepairHistory o = new RepairHistory();
				// The extra columns follow the 20 of FIELDS: repair type code, description and
				// category at 21 to 23, customer 24 to 25, wearer ID 26, wearer number and name 27
				// to 28, product 29 to 30, business unit 31 to 32, distribution point 33 to 34,
				// and cost center ID, code and description 35 to 37.
				int idx = readDataIntoObject(rs, o, 1);
				// The joins are outer joins, so the joined columns are null when the reference is
				// missing; each block is guarded by the object's own reference.
				if (o.getRepairType() != null) {
					o.getRepairType().setCode(rs.getString(idx));
					o.getRepairType().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx + 1)));
					o.getRepairType().setCategory(rs.getInt(idx + 2));
				}
				// idx advances whether or not the block ran, which keeps the fixed offsets for the
				// later columns.
				idx += 3;
				if (o.getCustomer() != null) {
					o.getCustomer().setNumber(rs.getLong(idx));
					o.getCustomer().setName(rs.getString(idx + 1));
				}
				idx += 2;
				long wearerID = rs.getLong(idx++);
				// W.WEARER_ID is null when there is no employment or no wearer; wasNull is checked
				// right after reading it.
				if (!rs.wasNull() && o.getWearerEmployment() != null) {
					o.getWearerEmployment().setWearer(new Wearer(wearerID));
					o.getWearerEmployment().getWearer().setWearerNumber(rs.getLong(idx));
					o.getWearerEmployment().getWearer().setFullName(rs.getString(idx + 1));
				}
				idx += 2;
				if (o.getProduct() != null) {
					o.getProduct().setCode(rs.getString(idx));
					o.getProduct().setDescription(rs.getString(idx + 1));
				}
				idx += 2;
				if (o.getInvoicedBusinessUnit() != null) {
					o.getInvoicedBusinessUnit().setCode(rs.getString(idx));
					o.getInvoicedBusinessUnit().setDescription(rs.getString(idx + 1));
				}
				idx += 2;
				if (o.getDistributionPoint() != null) {
					o.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx));
					o.getDistributionPoint().setDescription(rs.getString(idx + 1));
					long costCenterID = rs.getLong(idx + 2);
					// The cost center is optional on the distribution point, so its null ID leaves
					// the point without a cost center.
					if (!rs.wasNull()) {
						o.getDistributionPoint().setCostCenter(new CostCenter(costCenterID));
						o.getDistributionPoint().getCostCenter().setCode(rs.getString(idx + 3));
						o.getDistributionPoint().getCostCenter().setDescription(rs.getString(idx + 4));
					}
				}
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the properties of the repair tables' conditions: the item, the invoice and its number, else the columns of FIELDS */
	@Override
	public String getDBColumnByProperty(String property) {
		// INVOICEHEADER_ID is not in FIELDS, so these properties are mapped here. The invoice
		// number is resolved with a subselect that correlates on the history row.
		if ("uniqueItem".equals(property))
			return "REPAIRHISTORY.UNIQUEITEM_LINK_ID";
		if ("invoiceHeaderID".equals(property))
			return "REPAIRHISTORY.INVOICEHEADER_ID";
		if ("invoiceNumber".equals(property))
			return "(select IH.INVOICENUMBER from INVOICEHEADER IH where IH.INVOICEHEADER_ID = REPAIRHISTORY.INVOICEHEADER_ID)";
		String column = super.getDBColumnByProperty(property);
		// A known column is qualified with REPAIRHISTORY so it is unambiguous in the joined
		// select. An unknown property is returned as it is and ends up as raw SQL in the
		// condition.
		return column == null ? property : "REPAIRHISTORY." + column;
	}

	/** the histories of the statement, which selects FIELDS; the parameters are a selection criteria or plain values */
	private ArrayList<RepairHistory> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RepairHistory> result = new ArrayList<RepairHistory>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// A single SelectionCriteria binds its own conditions, and only when it yields a where
			// clause. Any other parameters bind in order from mark 1; for example,
			// getRepairsForUniqueItem's unit, item and date go to marks 1, 2 and 3.
			if (parameters.length == 1 && parameters[0] instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) parameters[0]) != null)
					doBindVariables(stmt, (SelectionCriteria) parameters[0]);
			} else {
				for (int i = 0; i < parameters.length; i++)
					stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				RepairHistory o = new RepairHistory();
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
	public Collection<?> getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date startDate, Date endDate, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		// the customer's repairs from the start date (when given) till the end date that no invoice holds yet (on the business unit, when
		// given), with the category, code and description of their type and the cost center of their distribution point that the invoice reads
		long buID = businessUnit == null ? -1 : businessUnit.getID();
		// With no business unit, buID is -1 and is bound to both marks of "(? = -1 or ...)", which
		// turns the unit filter off. The values follow the order of the marks: customer, unit
		// twice, end date, then the start date if given.
		ArrayList<Object> parameters = new ArrayList<Object>(java.util.Arrays.asList(customer.getID(), buID, buID, endDate));
		if (startDate != null)
			parameters.add(startDate);
		// trunc compares repair dates by day, so every repair on the end date is included,
		// whatever its time.
		String condition = " and REPAIRHISTORY.CUSTOMER_ID = ? and REPAIRHISTORY.INVOICEHEADER_ID is null "
				+ "and (? = -1 or REPAIRHISTORY.INVOICEDBUSINESSUNIT_ID = ?) and trunc(REPAIRHISTORY.REPAIRDATE) <= ?"
				+ (startDate == null ? "" : " and trunc(REPAIRHISTORY.REPAIRDATE) >= ?") + obvatia.dal.garment.SQLinesToInvoice.activityFilter("REPAIRHISTORY.PRODUCT_ID", custActivities, parameters);
		// An empty criteria with no category conditions puts only this condition after 1 = 1.
		return dynamicGetCollection(new SelectionCriteria(), condition, parameters);
	}

	@Override
	public void setLinesToInvoiced(ArrayList repairLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// the lines get the invoice
		if (repairLines == null || repairLines.isEmpty())
			return;
		PreparedStatement stmt = null;
		try {
			// The statement is prepared once and rebound for each line. Once a line holds an
			// invoice header, the "INVOICEHEADER_ID is null" test of getLinesToInvoice leaves it
			// out.
			stmt = Transaction.getConnection().prepareStatement("update REPAIRHISTORY set INVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ "where REPAIRHISTORY_ID = ?");
			for (Object line : repairLines) {
				stmt.setLong(1, invoiceHeader.getID());
				stmt.setLong(2, getSysUserID());
				stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				// Each element of repairLines must be a RepairHistory with a stored ID.
				stmt.setLong(4, ((RepairHistory) line).getID());
				stmt.executeUpdate();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public List<?> getLinesToInvoice(BusinessUnit currentBusinessUnit, Customer customer, Date invoiceDate) throws ServerArchipelException {
		// This is the same selection with no start date and null activities, copied into a list to
		// fit the List return type.
		return new ArrayList<Object>(getLinesToInvoice(currentBusinessUnit, customer, null, invoiceDate, null));
	}

	@Override
	public RepairHistory getRepairHistoryForOutOfCirculation(OutOfCirculationHistory outOfCirculationHistory, long repairTypeID, boolean byUniqueItem, boolean isCustomerOwned) throws ServerArchipelException {
		// the repair of the variable service not invoiced yet for the same item (by unique item), else for the same
		// customer, wearer employment and product on the same day, with the same ownership
		OutOfCirculationHistory och = outOfCirculationHistory;
		// Only histories of this repair type and ownership that are still uninvoiced can match.
		StringBuilder sql = new StringBuilder("select " + FIELDS + " from REPAIRHISTORY where REPAIRTYPE_ID = ? and CUSTOMEROWNED = ? and INVOICEHEADER_ID is null");
		ArrayList<Object> parameters = new ArrayList<Object>(java.util.Arrays.asList(repairTypeID, isCustomerOwned ? "Y" : "N"));
		if (byUniqueItem) {
			sql.append(" and UNIQUEITEM_LINK_ID = ?");
			parameters.add(och.getUniqueItem().getID());
		} else {
			// nvl maps a missing employment to -1, matching the -1 bound when the history has
			// none. trunc(sysdate) limits the match to repairs of today by the database clock.
			sql.append(" and CUSTOMER_ID = ? and PRODUCT_ID = ? and nvl(WEAREREMPLOYMENT_ID, -1) = ? and trunc(REPAIRDATE) = trunc(sysdate)");
			parameters.add(och.getCustomer() == null ? -1 : och.getCustomer().getID());
			parameters.add(och.getProduct() == null ? -1 : och.getProduct().getID());
			parameters.add(och.getWearerEmployment() == null ? -1 : och.getWearerEmployment().getID());
		}
		ArrayList result = select(sql + " order by REPAIRHISTORY_ID", parameters.toArray());
		// When several match, the lowest ID wins; when none match, the result is null.
		return result == null || result.isEmpty() ? null : (RepairHistory) result.get(0);
	}

	@Override
	public ArrayList getAllRepairHistoriesForTsServiceRegistration(long customerId, long distributionPointId, Date date, long uniqueItemId) throws ServerArchipelException {
		// the histories of the customer (and distribution point and item, when given) on the date
		StringBuilder sql = new StringBuilder("select " + FIELDS + " from REPAIRHISTORY where CUSTOMER_ID = ? and REPAIRDATE = ?");
		ArrayList<Object> parameters = new ArrayList<Object>();
		parameters.add(customerId);
		parameters.add(date);
		// An ID of 0 or less means not given and adds no filter.
		if (distributionPointId > 0) {
			sql.append(" and DISTRIBUTIONPOINT_ID = ?");
			parameters.add(distributionPointId);
		}
		if (uniqueItemId > 0) {
			sql.append(" and UNIQUEITEM_LINK_ID = ?");
			parameters.add(uniqueItemId);
		}
		return select(sql.append(" order by REPAIRHISTORY_ID").toString(), parameters.toArray());
	}

	@Override
	public ArrayList getRepairsForUniqueItem(long businessUnitID, long uniqueItemID, Date repairDate) throws ServerArchipelException {
		// REPAIRDATE is compared for equality with the bound date, time part included.
		return select("select " + FIELDS + " from REPAIRHISTORY where BUSINESSUNIT_ID = ? and UNIQUEITEM_LINK_ID = ? and REPAIRDATE = ? order by REPAIRHISTORY_ID",
				businessUnitID, uniqueItemID, repairDate);
	}

	@Override
	public ArrayList getAllVarServHistoryForUniqueItem(long uID) throws ServerArchipelException {
		// The newest repair dates come first; rows of the same date are ordered by ID.
		return select("select " + FIELDS + " from REPAIRHISTORY where UNIQUEITEM_LINK_ID = ? order by REPAIRDATE desc, REPAIRHISTORY_ID", uID);
	}

	@Override
	public long existsRepairHistoryForUniqueItemAndDate(long currentUniqueItemID, long repairTypeID) throws ServerArchipelException {
		// the history of the repair type on the item today, -1 if there is none
		ArrayList<RepairHistory> result = select("select " + FIELDS + " from REPAIRHISTORY where UNIQUEITEM_LINK_ID = ? and REPAIRTYPE_ID = ? "
				+ "and REPAIRDATE = trunc(sysdate) order by REPAIRHISTORY_ID", currentUniqueItemID, repairTypeID);
		// REPAIRDATE must equal today's date at midnight, by the database clock. When several rows
		// match, the lowest ID is returned.
		return result.isEmpty() ? -1 : result.get(0).getID();
	}
}
