/*
 * Maps EMBLEMHISTORY rows to EmblemHistory objects. Create, store and load go through the generic
 * PersistenceDelegate path, driven by the SQL strings set in the constructor. bindValues is shared
 * by create and store, and readDataIntoObject by load and getCollection, so both must follow the
 * column order of FIELDS. For invoicing, getLinesToInvoice picks the emblem lines whose
 * INVOICEHEADER_ID is still null. setLinesToInvoiced and setLinesToInvoicedForSalesOrder then
 * write the invoice onto them, which removes them from later picks. getCollection also joins in
 * display names for the maintenance screen.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.product.EmblemProduct;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.garment.SQLinesToInvoice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of EmblemHistory.
 */
@Repository
public class PDEmblemHistory extends PersistenceDelegate<EmblemHistory> implements IPDEmblemHistory {

	/**
	 * There are 18 columns, with the ID first. bindValues binds the other 17, so an insert needs 1
	 * + 17 = 18 placeholders and an update 17 plus the ID in its where clause.
	 */
	private static final String FIELDS = "EMBLEMHISTORY_ID,CUSTOMER_ID,BUSINESSUNIT_ID,INVOICEDBUSINESSUNIT_ID,DISTRIBUTIONPOINT_ID,PRODUCT_ID,SIZEDEFINITION_ID,"
			+ "EMBLEMPRODUCT_ID,EMBLEMTEMPLATELINE_ID,EMBLEMTYPE,ISSUEDATE,QUANTITY,EMBLEMCHARGE,AMOUNT,STATUS,INVOICEHEADER_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDEmblemHistory() {
		// getParams(18) has to stay equal to the column count of FIELDS. Adding a column means
		// changing this count, bindValues and readDataIntoObject together.
		CREATE = "insert into EMBLEMHISTORY (" + FIELDS + ") values (" + getParams(18) + ")";
		STORE = "update EMBLEMHISTORY set CUSTOMER_ID = ?, BUSINESSUNIT_ID = ?, INVOICEDBUSINESSUNIT_ID = ?, DISTRIBUTIONPOINT_ID = ?, PRODUCT_ID = ?, "
				+ "SIZEDEFINITION_ID = ?, EMBLEMPRODUCT_ID = ?, EMBLEMTEMPLATELINE_ID = ?, EMBLEMTYPE = ?, ISSUEDATE = ?, QUANTITY = ?, EMBLEMCHARGE = ?, "
				+ "AMOUNT = ?, STATUS = ?, INVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMBLEMHISTORY_ID = ?";
		REMOVE = "delete from EMBLEMHISTORY where EMBLEMHISTORY_ID = ?";
		TABLENAME = "EMBLEMHISTORY";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from EMBLEMHISTORY where EMBLEMHISTORY_ID = ?";
		// Selects the last user and timestamp of the row with a row lock (for update), for the
		// superclass to use while storing.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMBLEMHISTORY where EMBLEMHISTORY_ID = ? for update";
	}

	/**
	 * A null reference is bound as SQL NULL, and otherwise the object's ID is bound.
	 */
	private static void setID(PreparedStatement stmt, int idx, obvatia.bl.PersistentObject po) throws java.sql.SQLException {
		if (po == null)
			stmt.setNull(idx, java.sql.Types.NUMERIC);
		else
			stmt.setLong(idx, po.getID());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, EmblemHistory o, long sysUserID) throws java.sql.SQLException {
		setID(stmt, idx++, o.getCustomer());
		setID(stmt, idx++, o.getBusinessUnit());
		setID(stmt, idx++, o.getInvoicedBusinessUnit());
		setID(stmt, idx++, o.getDistributionPoint());
		setID(stmt, idx++, o.getProduct());
		setID(stmt, idx++, o.getSizeDefinition());
		setID(stmt, idx++, o.getEmblemProduct());
		setID(stmt, idx++, o.getEmblemTemplateLine());
		stmt.setInt(idx++, o.getEmblemType());
		// A missing issue date is bound as null. Otherwise it is rebuilt as a java.sql.Date from
		// its milliseconds.
		stmt.setDate(idx++, o.getIssueDate() == null ? null : new Date(o.getIssueDate().getTime()));
		stmt.setLong(idx++, o.getQuantity());
		stmt.setDouble(idx++, o.getEmblemCharge());
		stmt.setDouble(idx++, o.getAmount());
		stmt.setInt(idx++, o.getStatus());
		// an emblem not invoiced yet (no invoice, or -999 at its issue) has none
		if (o.getInvoiceHeaderID() > 0)
			stmt.setLong(idx++, o.getInvoiceHeaderID());
		else
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the moment of writing and not a value kept on the object, so every
		// store overwrites TIMESTAMP with the current time.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(java.sql.ResultSet rs, EmblemHistory eh, int idx) throws java.sql.SQLException {
		eh.setID(rs.getLong(idx++));
		// getLong returns 0 for a NULL column, so wasNull right after it is what tells an empty
		// reference (null) apart from ID 0.
		long id = rs.getLong(idx++);
		eh.setCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(idx++);
		eh.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(idx++);
		eh.setInvoicedBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(idx++);
		eh.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		id = rs.getLong(idx++);
		eh.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(idx++);
		eh.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(idx++);
		eh.setEmblemProduct(rs.wasNull() ? null : new EmblemProduct(id));
		id = rs.getLong(idx++);
		eh.setEmblemTemplateLine(rs.wasNull() ? null : new EmblemTemplateLine(id));
		eh.setEmblemType(rs.getInt(idx++));
		eh.setIssueDate(rs.getDate(idx++));
		eh.setQuantity(rs.getLong(idx++));
		eh.setEmblemCharge(rs.getDouble(idx++));
		eh.setAmount(rs.getDouble(idx++));
		eh.setStatus(rs.getInt(idx++));
		// A NULL invoice reads as 0. bindValues binds only values above 0, so a later store writes
		// NULL back and the line stays open for invoicing.
		eh.setInvoiceHeaderID(rs.getInt(idx++));
		eh.setSystemUserID(rs.getLong(idx++));
		eh.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public Collection<?> getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date startDate, Date endDate, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		// the customer's emblems issued from the start date (when given) till the end date that no invoice holds yet (on the business unit, when given)
		long buID = businessUnit == null ? -1 : businessUnit.getID();
		// buID is bound twice for "(? = -1 or INVOICEDBUSINESSUNIT_ID = ?)". With no business
		// unit, -1 = -1 holds and the unit filter is off. With unit 7, 7 = -1 fails, so only rows
		// with INVOICEDBUSINESSUNIT_ID 7 match. The parameter order is customer, unit, unit, end
		// date, then the start date when given.
		ArrayList<Object> params = new ArrayList<Object>(java.util.Arrays.asList(customer.getID(), buID, buID, endDate));
		if (startDate != null)
			params.add(startDate);
		// trunc compares days only, so an emblem issued in the afternoon of the end date is still
		// included. activityFilter receives the params list after the date values, for whatever
		// values its own fragment binds.
		String sql = "select EMBLEMHISTORY_ID, BUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, EMBLEMPRODUCT_ID, EMBLEMTEMPLATELINE_ID, "
				+ "EMBLEMTYPE, ISSUEDATE, QUANTITY, EMBLEMCHARGE, AMOUNT, STATUS from EMBLEMHISTORY where CUSTOMER_ID = ? and INVOICEHEADER_ID is null "
				+ "and (? = -1 or INVOICEDBUSINESSUNIT_ID = ?) and trunc(ISSUEDATE) <= ?" + (startDate == null ? "" : " and trunc(ISSUEDATE) >= ?")
				+ SQLinesToInvoice.activityFilter("PRODUCT_ID", custActivities, params) + " order by ISSUEDATE, EMBLEMHISTORY_ID";
		// Every line gets the same customer object that was passed in. The distribution point,
		// emblem product and template line use wasNull, while the business unit, product and size
		// are built straight from getLong.
		return SQLinesToInvoice.query(sql, rs -> {
			EmblemHistory eh = new EmblemHistory();
			eh.setID(rs.getLong(1));
			eh.setCustomer(customer);
			eh.setBusinessUnit(new BusinessUnit(rs.getLong(2)));
			long id = rs.getLong(3);
			eh.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
			eh.setProduct(new Product(rs.getLong(4)));
			eh.setSizeDefinition(new SizeDefinition(rs.getLong(5)));
			id = rs.getLong(6);
			eh.setEmblemProduct(rs.wasNull() ? null : new EmblemProduct(id));
			id = rs.getLong(7);
			eh.setEmblemTemplateLine(rs.wasNull() ? null : new EmblemTemplateLine(id));
			eh.setEmblemType(rs.getInt(8));
			eh.setIssueDate(rs.getDate(9));
			eh.setQuantity(rs.getLong(10));
			eh.setEmblemCharge(rs.getDouble(11));
			eh.setAmount(rs.getDouble(12));
			eh.setStatus(rs.getInt(13));
			return eh;
		}, params);
	}

	@Override
	public void setLinesToInvoiced(ArrayList<EmblemHistory> emblemHistories, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Issues one updateColumn per emblem line, each setting its INVOICEHEADER_ID to the
		// invoice's ID.
		for (EmblemHistory eh : emblemHistories)
			updateColumn("EMBLEMHISTORY", "INVOICEHEADER_ID", eh.getID(), Long.valueOf(invoiceHeader.getID()));
	}

	@Override
	public void setLinesToInvoicedForSalesOrder(ArrayList gshForSalesOrderLineEmblemsInvoiced, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// the emblem lines of the invoice's customer not yet invoiced whose emblem template lines are those of the emblems
		// that the sales history lines (DTOGarmentSalesHistory) sold go on the invoice
		if (gshForSalesOrderLineEmblemsInvoiced == null || gshForSalesOrderLineEmblemsInvoiced.isEmpty())
			return;
		// The order of values matches the placeholders: the invoice, the user, the time and the
		// customer, followed by one value per sales history ID for the condition built for size()
		// IDs. Returning early on an empty list avoids an empty condition.
		ArrayList<Object> parameters = new ArrayList<Object>();
		parameters.add(invoiceHeader.getID());
		parameters.add(getSysUserID());
		parameters.add(new java.sql.Timestamp(System.currentTimeMillis()));
		parameters.add(invoiceHeader.getCustomer().getID());
		for (Object gsh : gshForSalesOrderLineEmblemsInvoiced)
			parameters.add(((obvatia.bl.PersistentObject) gsh).getID());
		obvatia.dal.SqlHelper.execute("update EMBLEMHISTORY set INVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEHEADER_ID is null "
				+ "and CUSTOMER_ID = ? and EMBLEMTEMPLATELINE_ID in (select WOLE.EMBLEMTEMPLATELINE_ID from GARMENTSALESHISTORY GSH join WORKORDERLINEEMBLEM WOLE "
				+ "on WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID where "
				+ obvatia.util.ABSUtil.prepareConditionsForSqlInSplitted("GSH.GARMENTSALESHISTORY_ID", gshForSalesOrderLineEmblemsInvoiced.size()) + ")",
				parameters.toArray());
	}

	@Override
	public List<?> getLinesToInvoice(BusinessUnit currentBusinessUnit, Customer customer, Date invoiceDate) throws ServerArchipelException {
		// Uses no start date and no activity list, so every open line up to the invoice date is
		// included.
		return new ArrayList<Object>(getLinesToInvoice(currentBusinessUnit, customer, null, invoiceDate, null));
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// the emblems of the selection, the latest issues first
		String sqlWhere = getSQLWhere(sc);
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		ArrayList<EmblemHistory> result = new ArrayList<EmblemHistory>();
		// The five subselects come after the 18 columns of FIELDS.
		try {
			// with the business unit's code, the customer's name, the distribution point's, product's and template line's that the model shows
			stmt = obvatia.dal.Transaction.getConnection().prepareStatement("select " + FIELDS + ", (select CODE from BUSINESSUNIT B where B.BUSINESSUNIT_ID = "
					+ "EMBLEMHISTORY.BUSINESSUNIT_ID), (select NAME from CUSTOMER C where C.CUSTOMER_ID = EMBLEMHISTORY.CUSTOMER_ID), (select DESCRIPTION from "
					+ "DISTRIBUTIONPOINT D where D.DISTRIBUTIONPOINT_ID = EMBLEMHISTORY.DISTRIBUTIONPOINT_ID), (select CODE from PRODUCT P where P.PRODUCT_ID = "
					+ "EMBLEMHISTORY.PRODUCT_ID), (select DESCRIPTION from EMBLEMTEMPLATELINE T where T.EMBLEMTEMPLATELINE_ID = EMBLEMHISTORY.EMBLEMTEMPLATELINE_ID) from EMBLEMHISTORY"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by ISSUEDATE desc, EMBLEMHISTORY_ID desc");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				EmblemHistory eh = new EmblemHistory();
				// readDataIntoObject returns 19, so the unit code is at 19, the customer name at
				// 20, the distribution point at 21, the product code at 22 and the template line
				// at 23.
				int idx = readDataIntoObject(rs, eh, 1);
				// A name is set only on a reference that the row holds. For a null reference, the
				// value of its subselect is not read.
				if (eh.getBusinessUnit() != null)
					eh.getBusinessUnit().setCode(rs.getString(idx));
				if (eh.getCustomer() != null)
					eh.getCustomer().setName(rs.getString(idx + 1));
				if (eh.getDistributionPoint() != null)
					eh.getDistributionPoint().setDescription(rs.getString(idx + 2));
				if (eh.getProduct() != null)
					eh.getProduct().setCode(rs.getString(idx + 3));
				if (eh.getEmblemTemplateLine() != null)
					eh.getEmblemTemplateLine().setDescription(rs.getString(idx + 4));
				result.add(eh);
			}
		} catch (Exception ex) {
			// If handle returns, the rows read before the failure are returned.
			obvatia.exceptions.ExceptionHandlerServer.handle(ex);
		} finally {
			obvatia.dal.DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * the names of JMaintainGarmentCharges: an emblem is issued as its item comes into circulation (inCircDate), its invoice
	 * (invoiceHeaderID) and the invoice's number; the other names are columns (see PersistenceDelegate)
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		// Each property is mapped to a column of EMBLEMHISTORY, or for the invoice number to a
		// subselect on INVOICEHEADER, so a selection on these properties can be turned into SQL.
		if (property.equals("inCircDate"))
			return "EMBLEMHISTORY.ISSUEDATE";
		if (property.equals("invoiceHeaderID"))
			return "EMBLEMHISTORY.INVOICEHEADER_ID";
		if (property.equals("invoiceNumber"))
			return "(select IH.INVOICENUMBER from INVOICEHEADER IH where IH.INVOICEHEADER_ID = EMBLEMHISTORY.INVOICEHEADER_ID)";
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A dynamic selection is served by the same query as getCollection, with its display names
		// and newest-first order.
		return getCollection(sc);
	}

	@Override
	public void store(EmblemHistory embHistory) throws ServerArchipelException {
		super.store(embHistory);
	}


	@Override
	public long create(PreparedStatement stmt, EmblemHistory obj, long sysUserID) throws Exception {
		// The new ID is set on the object before binding, so the caller holds it once the insert
		// runs.
		long id = getTableNextID(obvatia.dal.Transaction.getConnection(), "EMBLEMHISTORY");
		obj.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, EmblemHistory obj, long sysUserID) throws Exception {
		// bindValues returns 18, the index of the ID in the where clause of STORE.
		int idx = bindValues(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the ID does not exist, and this is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new java.sql.SQLException("", "", obvatia.exceptions.ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmblemHistory obj) throws Exception {
		java.sql.ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new java.sql.SQLException("", "", obvatia.exceptions.ExceptionHandlerServer.NO_DATA_FOUND);
			// The LOAD statement selects FIELDS in order, so reading starts at column 1.
			readDataIntoObject(rs, obj, 1);
		} finally {
			obvatia.dal.DbUtils.close(rs);
		}
	}
}
