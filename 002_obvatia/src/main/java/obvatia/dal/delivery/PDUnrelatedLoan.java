/*
 * Reads and writes rows of the UNRELATEDLOAN table and turns them into UnrelatedLoan objects,
 * running every statement on the connection of the current Transaction. The constructor fills the
 * inherited CREATE, STORE, LOAD and REMOVE statements, whose placeholders createOrStore binds and
 * loadInfo reads back in the same column order; the other methods build their own SQL. Several
 * queries count a loan as outstanding when its delivered quantity exceeds returned plus corrected
 * returned plus billed-for-loss quantity, and processUnrelatedLoan lowers that balance by
 * spreading a quantity over such loans, oldest first. Most methods pass caught exceptions to
 * ExceptionHandlerServer, while loadInfo and createOrStore let them propagate; each statement
 * prepared here and each result set opened here is closed in a finally block.
 */
package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * PD for unrelatedloan objects
 * @see UnrelatedLoan
 */
@Repository
public final class PDUnrelatedLoan extends PersistenceDelegate<UnrelatedLoan> implements IPDUnrelatedLoan {

	/**
	 * Fills the SQL strings the PersistenceDelegate base class runs; the placeholder order of each
	 * string must stay in step with createOrStore and loadInfo below.
	 */
	public PDUnrelatedLoan() {
		// Fifteen placeholders: the new ID first, then the fourteen data columns ending with the
		// timestamp, which is exactly the order createOrStore binds when creating.
		CREATE = "insert into UNRELATEDLOAN "
				+ "(unrelatedloan_id, customer_id, product_id, sizedefinition_id, startdate, referencenumber "
				+ "	, deliveredqty, expectedreturndate, returndate, returnedqty, billedforlossqty, correctedreturnedqty "
				+ "	, packingnoteline_id, systemuser_id, timestamp) "
				+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// The same fourteen data columns as CREATE, with the ID moved to the fifteenth placeholder
		// in the where clause, so createOrStore binds it last when storing.
		STORE = "update UNRELATEDLOAN set customer_id = ?, product_id = ?, sizedefinition_id = ?, startdate = ?, "
				+ " \treferencenumber = ?, deliveredqty = ?, expectedreturndate = ?, returndate = ?, returnedqty = ?, billedforlossqty = ?, "
				+ " \tcorrectedreturnedqty = ?, packingnoteline_id = ?, systemuser_id = ?, timestamp = ?  "
				+ " where unrelatedloan_id = ?";
		// The ID is selected as column 1 although the caller already knows it, which is why
		// loadInfo starts reading at column 2.
		LOAD = "select unrelatedloan_id, customer_id, product_id, sizedefinition_id, startdate, referencenumber "
				+ "	, deliveredqty, expectedreturndate, returndate, returnedqty, billedforlossqty, correctedreturnedqty "
				+ "	, packingnoteline_id, systemuser_id, timestamp "
				+ "from UNRELATEDLOAN "
				+ "where unrelatedloan_id = ? ";
		REMOVE = "delete from UNRELATEDLOAN where unrelatedloan_id = ?";
	}

	/**
	 * Returns every loan matching the selection criteria, fully mapped, with customer, product and
	 * size as ID-only objects.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "SELECT unrelatedloan_id, customer_id, product_id, sizedefinition_id, startdate, referencenumber, "
					+ "       deliveredqty, expectedreturndate, returndate, returnedqty, billedforlossqty, "
					+ "       correctedreturnedqty, packingnoteline_id, systemuser_id, timestamp "
					+ "FROM UNRELATEDLOAN "
					+ "WHERE 0=0 ";
			// WHERE 0=0 above lets any criteria clause be appended with a plain AND, and when
			// getSQLWhere gives null the query returns the whole table.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement += " AND " + sqlWhere;
			}
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a where clause was added, since the bare statement has
			// no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size is only a starting capacity; the list grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
	        // create the UnrelatedLoan objects and populate them
			while (rs.next()) {
				long id = rs.getLong(1);
				// Column 1 was read into id above, so the index is moved to 2 before the data
				// columns.
				int index = 1;
				index++;
	            UnrelatedLoan unrelatedloan = new UnrelatedLoan(id);

				long customerID = rs.getLong(index++);
				// getLong returns 0 for SQL NULL, so wasNull decides between a null reference and
				// an object carrying ID 0.
				if (rs.wasNull()) {
					unrelatedloan.setCustomer(null);
				} else {
					unrelatedloan.setCustomer(new Customer(customerID));
				}
				long productID = rs.getLong(index++);
				if (rs.wasNull()) {
					unrelatedloan.setProduct(null);
				} else {
					unrelatedloan.setProduct(new Product(productID));
				}
				long sizeID = rs.getLong(index++);
				if (rs.wasNull()) {
					unrelatedloan.setSizeDefinition(null);
				} else {
					unrelatedloan.setSizeDefinition(new SizeDefinition(sizeID));
				}
				unrelatedloan.setStartDate(rs.getDate(index++));
				unrelatedloan.setReferenceNumber(rs.getString(index++));
				unrelatedloan.setDeliveredQty(rs.getInt(index++));
				unrelatedloan.setExpectedReturnDate(rs.getDate(index++));
				unrelatedloan.setReturnDate(rs.getDate(index++));
				unrelatedloan.setReturnedQty(rs.getInt(index++));
				unrelatedloan.setBilledForLossQty(rs.getInt(index++));
				unrelatedloan.setCorrectedReturnedQty(rs.getInt(index++));
				// The packing note line ID is kept as a nullable value, so a NULL column gives
				// null rather than 0.
				long packingNoteLineID = rs.getLong(index++);
				if (!rs.wasNull()) {
					unrelatedloan.setPackingNoteLineID(packingNoteLineID);
				} else {
					unrelatedloan.setPackingNoteLineID(null);
				}
				// The system user column is read without a null check, so a NULL there becomes 0.
				unrelatedloan.setSystemUserID(rs.getLong(index++));
				unrelatedloan.setTimestamp(rs.getTimestamp(index++));
				al.add(unrelatedloan);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}


	/**
	 * Lists the loans of one customer with product code and description, size code and packing
	 * note number filled in, optionally limited to outstanding loans, loans starting on or after
	 * fromDate, and one exact reference.
	 */
	@Override
	public ArrayList getCollection(long customerID, boolean outstandingOnly, Date fromDate, String reference) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		// One Customer instance is created and shared by every loan in the result.
		Customer customer = new Customer(customerID);
		try {
			// The placeholder bound first, to the session language, lies inside the description
			// subselect; the inner joins to PRODUCT and SIZEDEFINITION leave out loans without a
			// product or size, while the packing note tables are outer joined so loans without a
			// line still appear.
			String sqlStatement = "select U.UNRELATEDLOAN_ID, U.PRODUCT_ID, P.CODE, "
					+ getCFsDescriptionSubSelect("U.PRODUCT_ID", "PRODUCT")
					+ ", U.SIZEDEFINITION_ID, S.CODE, U.STARTDATE, U.REFERENCENUMBER, U.DELIVEREDQTY, U.EXPECTEDRETURNDATE, U.RETURNDATE, "
					+ "U.RETURNEDQTY, U.BILLEDFORLOSSQTY, U.CORRECTEDRETURNEDQTY, U.PACKINGNOTELINE_ID, PN.NOTENUMBER, U.SYSTEMUSER_ID, U.TIMESTAMP "
					+ "from UNRELATEDLOAN U      left outer join PACKINGNOTELINE PNL on U.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID "
					+ "     left outer join PACKINGNOTE PN on PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID,     "
					+ "PRODUCT P, SIZEDEFINITION S "
					+ "where U.CUSTOMER_ID = ? "
					+ "and U.PRODUCT_ID = P.PRODUCT_ID "
					+ "and U.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID ";
			// Outstanding means some delivered quantity is still neither returned, corrected nor
			// billed as lost; for example delivered 10, returned 6, corrected 1, billed 2 leaves 1
			// and qualifies.
			if (outstandingOnly) {
				sqlStatement += " and U.DELIVEREDQTY > (U.RETURNEDQTY + U.CORRECTEDRETURNEDQTY + U.BILLEDFORLOSSQTY) ";
			}
			if (fromDate != null) {
				sqlStatement += " and U.STARTDATE >= ? ";
			}
			if (reference != null) {
				sqlStatement += " and U.REFERENCENUMBER = ? ";
			}
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, customerID);
			// The optional filters are bound in the order they were appended, starting after the
			// language and customer placeholders; with only a reference it lands at 3, with both
			// at 3 and 4.
			int index = 3;
			if (fromDate != null) {
				stmt.setDate(index, fromDate);
				index++;
			}
			if (reference != null) {
				stmt.setString(index, reference);
				index++;
			}
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
	        // create the UnrelatedLoan objects and populate them
			while (rs.next()) {
				// Columns are read in select order: ID, product ID, code and description, size ID
				// and code, then the loan columns with the note number placed after the packing
				// note line ID.
				index = 1;
	            UnrelatedLoan unrelatedloan = new UnrelatedLoan(rs.getLong(index++));
	            unrelatedloan.setCustomer(customer);
	            unrelatedloan.setProduct(new Product(rs.getLong(index++)));
	            unrelatedloan.getProduct().setCode(rs.getString(index++));
	            // The description from the subselect is attached to the product for the session's
	            // current language.
	            unrelatedloan.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
	            unrelatedloan.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
	            unrelatedloan.getSizeDefinition().setCode(rs.getString(index++));
	            unrelatedloan.setStartDate(rs.getDate(index++));
	            unrelatedloan.setReferenceNumber(rs.getString(index++));
				unrelatedloan.setDeliveredQty(rs.getInt(index++));
				unrelatedloan.setExpectedReturnDate(rs.getDate(index++));
				unrelatedloan.setReturnDate(rs.getDate(index++));
				unrelatedloan.setReturnedQty(rs.getInt(index++));
				unrelatedloan.setBilledForLossQty(rs.getInt(index++));
				unrelatedloan.setCorrectedReturnedQty(rs.getInt(index++));
				// NOTENUMBER comes from the outer join, so it has a value only when the loan is
				// linked to a packing note line.
				long packingNoteLineID = rs.getLong(index++);
				if (!rs.wasNull()) {
					unrelatedloan.setPackingNoteLineID(packingNoteLineID);
					unrelatedloan.setNoteNumber(rs.getLong(index++));
				} else {
					unrelatedloan.setPackingNoteLineID(null);
					// Without a line the NOTENUMBER column is skipped so the later columns keep
					// their positions, and -1 marks the missing note number.
					index++;
					unrelatedloan.setNoteNumber(-1L);
				}
				unrelatedloan.setSystemUserID(rs.getLong(index++));
				unrelatedloan.setTimestamp(rs.getTimestamp(index++));
				al.add(unrelatedloan);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}


	/**
	 * Sums the outstanding quantities of a customer's loans started on or before toDate into one
	 * loan object per product and size; with calledFromCleanroomBatch it also fills washing
	 * process, parent product and item weight.
	 */
	@Override
	public ArrayList getCollectionForSoilTicket(long customerID, Date toDate, boolean calledFromCleanroomBatch) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// The aggregated sum is the outstanding balance; the cleanroom columns, and with them
			// a language placeholder inside the description subselect, appear in the select list
			// only when calledFromCleanroomBatch is true.
			String sqlStatement = "select U.PRODUCT_ID, U.SIZEDEFINITION_ID, P.CODE, P.PRODUCTGROUP_ID, PG.CODE, "
					+ "sum(U.DELIVEREDQTY - (U.RETURNEDQTY + U.CORRECTEDRETURNEDQTY + U.BILLEDFORLOSSQTY)) "
					+ (calledFromCleanroomBatch ? ""
							+ ", P.WASHINGPROCESS_ID, "
							+ "  P.PARENTPRODUCT_ID, (select PARENT_PROD.CODE from PRODUCT PARENT_PROD where PARENT_PROD.PRODUCT_ID = P.PARENTPRODUCT_ID), " 
							+ getCFsDescriptionSubSelect("P.PARENTPRODUCT_ID", "PRODUCT")
							+ ", "
							+ " (select PS.THEORETICALWEIGHT "
							+ "    from PRODUCTSIZE PS "
							+ "   where PS.PRODUCT_ID = U.PRODUCT_ID "
							+ "     and PS.SIZEDEFINITION_ID = U.SIZEDEFINITION_ID), "
							+ " P.THEORETICALWEIGHT " 
							: "")
					+ "from UNRELATEDLOAN U, PRODUCT P, PRODUCTGROUP PG "
					+ "where U.CUSTOMER_ID = ? "
					+ "and U.STARTDATE <= ? "
					+ "and U.DELIVEREDQTY > U.RETURNEDQTY + U.CORRECTEDRETURNEDQTY + U.BILLEDFORLOSSQTY "
					+ "and U.PRODUCT_ID = P.PRODUCT_ID "
					+ "and P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID "
					+ "group by U.PRODUCT_ID, U.SIZEDEFINITION_ID, P.CODE, P.PRODUCTGROUP_ID, PG.CODE, "
					+ "P.WASHINGPROCESS_ID, "
					+ "P.PARENTPRODUCT_ID, P.THEORETICALWEIGHT ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The language placeholder sits in the select list, ahead of the where clause, so it
			// must be bound before customer and date; otherwise customer and date take positions 1
			// and 2.
			if (calledFromCleanroomBatch) {
				stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			}
			stmt.setLong(index++, customerID);
			stmt.setDate(index++, toDate);
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
	        // create the UnrelatedLoan objects and populate them
			while (rs.next()) {
				index = 1;
	            // These objects stand for aggregated rows, not single table rows, so they are
	            // built without an ID.
	            UnrelatedLoan unrelatedloan = new UnrelatedLoan();
	            unrelatedloan.setProduct(new Product(rs.getLong(index++)));
				unrelatedloan.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				unrelatedloan.getProduct().setCode(rs.getString(index++));
				unrelatedloan.getProduct().setProductGroup(new ProductGroup(rs.getLong(index++)));
				unrelatedloan.getProduct().getProductGroup().setCode(rs.getString(index++));
				// The summed outstanding quantity is carried in deliveredQty; two loans of the
				// same product and size with balances 3 and 4 yield one object with 7.
				unrelatedloan.setDeliveredQty(rs.getInt(index++));
				if (calledFromCleanroomBatch) {
					unrelatedloan.getProduct().setWashingProcess(new WashingProcess(rs.getLong(index++)));
					unrelatedloan.getProduct().setParentProduct(new Product(rs.getLong(index++)));
					unrelatedloan.getProduct().getParentProduct().setCode(rs.getString(index++));
					unrelatedloan.getProduct().getParentProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
					// getDouble gives 0 for NULL, so when no product size row matches or its
					// weight is NULL or 0 the product's own weight is used; size weight 0.35 gives
					// 0.35, a missing one with product weight 0.4 gives 0.4.
					double productSizeWeight = rs.getDouble(index++);
					double productWeight = rs.getDouble(index++);
					double itemWeight = 0d;
					if (productSizeWeight != 0d) {
						itemWeight = productSizeWeight;
					} else {
						itemWeight = productWeight;
					}
					unrelatedloan.getProduct().setTheoreticalWeight(itemWeight);
				}
				al.add(unrelatedloan);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}


	/**
	 * Sums outstanding quantities of a customer's loans expected back on or before toDate, one
	 * object per product, size and start date, with the sum carried in deliveredQty.
	 */
	@Override
	public ArrayList getCollectionForLossCharges(long customerID, Date toDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// Grouping also by start date keeps separate totals per start date, so loans of one
			// product and size from two delivery days give two objects.
			String sqlStatement = "select U.PRODUCT_ID, U.SIZEDEFINITION_ID, U.STARTDATE, "
					+ "sum(U.DELIVEREDQTY - (U.RETURNEDQTY + U.CORRECTEDRETURNEDQTY + U.BILLEDFORLOSSQTY)) "
					+ "from UNRELATEDLOAN U "
					+ "where U.CUSTOMER_ID = ? "
					+ "and U.EXPECTEDRETURNDATE <= ? "
					+ "and U.DELIVEREDQTY > U.RETURNEDQTY + U.CORRECTEDRETURNEDQTY + U.BILLEDFORLOSSQTY "
					+ "group by U.PRODUCT_ID, U.SIZEDEFINITION_ID, U.STARTDATE ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setDate(2, toDate);
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
	        // create the UnrelatedLoan objects and populate them
			while (rs.next()) {
				int index = 1;
	            UnrelatedLoan unrelatedloan = new UnrelatedLoan();
	            unrelatedloan.setProduct(new Product(rs.getLong(index++)));
				unrelatedloan.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				unrelatedloan.setStartDate(rs.getDate(index++));
				unrelatedloan.setDeliveredQty(rs.getInt(index++));
				al.add(unrelatedloan);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}


	/**
	 * Fills an existing loan from the row with its ID, binding that ID to the statement's only
	 * placeholder, as in LOAD.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, UnrelatedLoan po) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
	        UnrelatedLoan unrelatedloan = po;
			stmt.setLong(1, unrelatedloan.getID());
			index++;
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Column 1 holds the ID already on the object, so reading starts at column 2.
				index = 2;
				long customerID = rs.getLong(index++);
				if (rs.wasNull()) {
					unrelatedloan.setCustomer(null);
				} else {
					unrelatedloan.setCustomer(new Customer(customerID));
				}
				long productID = rs.getLong(index++);
				if (rs.wasNull()) {
					unrelatedloan.setProduct(null);
				} else {
					unrelatedloan.setProduct(new Product(productID));
				}
				long sizeID = rs.getLong(index++);
				if (rs.wasNull()) {
					unrelatedloan.setSizeDefinition(null);
				} else {
					unrelatedloan.setSizeDefinition(new SizeDefinition(sizeID));
				}
				unrelatedloan.setStartDate(rs.getDate(index++));
				unrelatedloan.setReferenceNumber(rs.getString(index++));
				unrelatedloan.setDeliveredQty(rs.getInt(index++));
				unrelatedloan.setExpectedReturnDate(rs.getDate(index++));
				unrelatedloan.setReturnDate(rs.getDate(index++));
				unrelatedloan.setReturnedQty(rs.getInt(index++));
				unrelatedloan.setBilledForLossQty(rs.getInt(index++));
				unrelatedloan.setCorrectedReturnedQty(rs.getInt(index++));
				long packingNoteLineID = rs.getLong(index++);
				if (!rs.wasNull()) {
					unrelatedloan.setPackingNoteLineID(packingNoteLineID);
				} else {
					unrelatedloan.setPackingNoteLineID(null);
				}
				unrelatedloan.setSystemUserID(rs.getLong(index++));
				unrelatedloan.setTimestamp(rs.getTimestamp(index++));
			} else {
				// With no matching row an SQLException is thrown carrying NO_DATA_FOUND as its
				// vendor code and empty reason and state.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			// Only the result set is closed here; the statement comes from the caller.
			DbUtils.close(rs);
		}
	}

	/**
	 * Binds the loan to CREATE when createOperation is true and to STORE otherwise, then executes;
	 * returns the new ID when creating and 0 when storing.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0l;

		int index = 1;
		UnrelatedLoan unrelatedloan = (UnrelatedLoan) po;
		if (createOperation) {
			// The new ID comes from getTableNextID and is set on the object before the insert
			// runs, so the object already carries it if the insert fails.
			id = getTableNextID(Transaction.getConnection(), "UNRELATEDLOAN");
			stmt.setLong(index++, id);
			po.setID(id);
		}
		// Missing customer, product or size references are bound as NUMERIC nulls instead of IDs.
		if (unrelatedloan.getCustomer() == null) {
			stmt.setNull(index, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index, unrelatedloan.getCustomer().getID());
		}
		// The index moves on outside both branches so the next column keeps its position whether a
		// null or an ID was bound.
		index++;
		if (unrelatedloan.getProduct() == null) {
			stmt.setNull(index, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index, unrelatedloan.getProduct().getID());
		}
		index++;
		if (unrelatedloan.getSizeDefinition() == null) {
			stmt.setNull(index, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index, unrelatedloan.getSizeDefinition().getID());
		}
		index++;
		stmt.setDate(index++, unrelatedloan.getStartDate());
		stmt.setString(index++, unrelatedloan.getReferenceNumber());
		stmt.setInt(index++, unrelatedloan.getDeliveredQty());
		stmt.setDate(index++, unrelatedloan.getExpectedReturnDate());
		stmt.setDate(index++, unrelatedloan.getReturnDate());
		stmt.setInt(index++, unrelatedloan.getReturnedQty());
		stmt.setInt(index++, unrelatedloan.getBilledForLossQty());
		stmt.setInt(index++, unrelatedloan.getCorrectedReturnedQty());
		if (unrelatedloan.getPackingNoteLineID() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, unrelatedloan.getPackingNoteLineID());
		}
		stmt.setLong(index++, sysUserID);
		// The timestamp written is the current time, not the one held on the object, and the
		// object's timestamp is left unchanged.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			// Only STORE has the ID in its where clause, as the last placeholder.
			stmt.setLong(index++, po.getID());
		}
		int rows = stmt.executeUpdate();
		// An update touching no row means the ID does not exist and is reported as NO_DATA_FOUND;
		// the insert's row count is not checked.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, UnrelatedLoan po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, UnrelatedLoan po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}


	/**
	 * Returns the first loan linked to the given packing note line, or null if none is; the
	 * references are read without null checks, so a NULL column yields an object with ID 0.
	 */
	@Override
	public PersistentObject getUnrelatedLoanForPackingNoteLine(long packingNoteLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		UnrelatedLoan ul = null;
		try {
			String sqlStatement = "select u.unrelatedloan_id, u.customer_id, u.product_id, u.sizedefinition_id, u.startdate, u.referencenumber, "
					+ "u.deliveredqty, u.expectedreturndate, u.returndate, u.returnedqty, u.billedforlossqty, u.correctedreturnedqty, "
					+ "u.packingnoteline_id, u.systemuser_id, u.timestamp "
					+ "from unrelatedloan u "
					+ "where u.packingnoteline_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingNoteLineID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				ul = new UnrelatedLoan(rs.getLong(1));
				ul.setCustomer(new Customer(rs.getLong(2)));
				ul.setProduct(new Product(rs.getLong(3)));
				ul.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
				ul.setStartDate(rs.getDate(5));
				ul.setReferenceNumber(rs.getString(6));
				ul.setDeliveredQty(rs.getInt(7));
				ul.setExpectedReturnDate(rs.getDate(8));
				ul.setReturnDate(rs.getDate(9));
				ul.setReturnedQty(rs.getInt(10));
				ul.setBilledForLossQty(rs.getInt(11));
				ul.setCorrectedReturnedQty(rs.getInt(12));
				ul.setPackingNoteLineID(rs.getLong(13));
				ul.setSystemUserID(rs.getLong(14));
				ul.setTimestamp(rs.getTimestamp(15));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// After the exception is handled the method gives null, the same as when no row
			// matches.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ul;
	}

	/**
	 * Same as the overload below with no return date, so the returndate column is left unchanged.
	 */
	@Override
	public double processUnrelatedLoan(long customerID, long productID, long sizeID, double qty, String referenceNumber, String toBeUpdatedQtyColumn, boolean checkReferenceNumber) throws ServerArchipelException {
		return processUnrelatedLoan(customerID, productID, sizeID, qty, referenceNumber, toBeUpdatedQtyColumn, checkReferenceNumber, null);
	}
	
	/**
	 * Adds qty to the named quantity column of matching outstanding loans, oldest start date
	 * first, giving each at most its outstanding balance, and returns what could not be placed;
	 * for example qty 10 over balances 4 and 8 adds 4 and then 6 and returns 0.
	 */
	@Override
	public double processUnrelatedLoan(long customerID, long productID, long sizeID, double qty, String referenceNumber, String toBeUpdatedQtyColumn, boolean checkReferenceNumber, Date returnDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmtUpd = null;
		ResultSet rs = null;
		// restQty holds the part still to place and is the return value, so with no matching loans
		// the whole qty comes back.
		double restQty = qty;
		int rows = 0;
		try {
			// The named column is raised by the placed amount, and returndate is set only when a
			// return date was given, which changes the placeholder positions used in the loop.
			stmtUpd = con.prepareStatement("update unrelatedloan set "
					+ toBeUpdatedQtyColumn + " = " + toBeUpdatedQtyColumn + " + ?, "
					+ (returnDate != null ? "returndate = ?, " : "")
					+ "systemuser_id = ?, timestamp = ? "
					+ "where unrelatedloan_id = ?");
			// outstanding loans of invoiced packing note lines, oldest first
			stmt = con.prepareStatement("select a.unrelatedloan_id, a.deliveredqty - a.returnedqty - a.correctedreturnedqty - a.billedforlossqty "
					+ "	from unrelatedloan a, packingnoteline b, packingnote c, invoiceheader d "
					+ "	where        a.customer_id = ? and "
					+ "				a.product_id = ? and "
					+ "				a.sizedefinition_id = ? and "
					+ "				a.packingnoteline_id = b.packingnoteline_id and "
					+ "				b.packingnote_id = c.packingnote_id and "
					+ "				b.invoiceheader_id = d.invoiceheader_id and "
					+ "				d.status_id = ? and "
					+ "				a.deliveredqty - a.returnedqty - a.correctedreturnedqty - a.billedforlossqty  > 0 "
					+ (checkReferenceNumber ? " and " + (referenceNumber != null ? "a.referencenumber = ?" : "nvl(a.referencenumber, ' ') = ' '") : "")
					+ "	order by a.startdate");
			// Only loans reached through a packing note line whose invoice header has the status
			// ID fetched below are considered, so loans without a line never take quantity here.
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			// The status ID is looked up through AppServer for the session locale.
			stmt.setLong(4, AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale()));
			// When the reference is checked but null, the query matches loans whose reference is
			// NULL or a single space through nvl and has no fifth placeholder, so nothing is
			// bound.
			if (checkReferenceNumber && referenceNumber != null) {
				stmt.setString(5, referenceNumber);
			}
			rs = stmt.executeQuery();
			// The update's placeholders are rebound from position 1 for each loan.
			int index = 0;
			// spread the quantity over the outstanding loans
			while (rs.next() && restQty > 0) {
				long unrelatedLoanID = rs.getLong(1);
				double diffQty = rs.getDouble(2);
				// The amount for one loan is capped at what is left; with 3 left and a balance of
				// 5, only 3 is added.
				if (restQty < diffQty) {
					diffQty = restQty;
				}
				index = 1;
				stmtUpd.setDouble(index++, diffQty);
				if (returnDate != null) {
					stmtUpd.setDate(index++, returnDate);
				}
				stmtUpd.setLong(index++, getSysUserID());
				stmtUpd.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmtUpd.setLong(index++, unrelatedLoanID);
				stmtUpd.executeUpdate();
				// The loop stops when the quantity is used up or no loans remain.
				restQty -= diffQty;
			}
			// The recursive call passes the same return date and does not check the reference, so the
			// rest goes to any matching loan regardless of reference.
			if (checkReferenceNumber && restQty > 0) {
				// first the loans with this reference, then those without one
				restQty = processUnrelatedLoan(customerID, productID, sizeID, restQty, null, toBeUpdatedQtyColumn, false, returnDate);
			}
		} catch (Exception e) {
			// On an exception the quantity still unplaced at that point is returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
			DbUtils.close(stmtUpd);
		}
		return restQty;
	}

	/**
	 * Moves every loan of the customer with the old start date and old reference to the new start
	 * date, expected return date and reference.
	 */
	@Override
	public void moveUnrelatedLoans(Date returnDateLoan, Date deliveryDate, String referenceNumber, Date oldDeliveryDate, String oldReferenceNumber, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// The old date and reference are compared with plain equality, so a NULL old reference
			// matches no row, since SQL equality with NULL is never true.
			stmt = con.prepareStatement("UPDATE UNRELATEDLOAN SET STARTDATE = ?, EXPECTEDRETURNDATE = ?, REFERENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CUSTOMER_ID = ? AND STARTDATE = ? AND REFERENCENUMBER = ? ");
			stmt.setDate(1,  deliveryDate);
			stmt.setDate(2,  returnDateLoan);
			stmt.setString(3, referenceNumber);
			stmt.setLong(4, getSysUserID());
			stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(6, customerID);
			stmt.setDate(7,  oldDeliveryDate);
			stmt.setString(8, oldReferenceNumber);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Deletes every loan of the customer with exactly this start date and reference; as with the
	 * move, a null reference matches no row.
	 */
	@Override
	public void deleteUnrelatedLoans(Date deliveryDate, String referenceNumber, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("DELETE UNRELATEDLOAN where STARTDATE = ? and REFERENCENUMBER = ? and CUSTOMER_ID = ?");
			stmt.setDate(1,  deliveryDate);
			stmt.setString(2, referenceNumber);
			stmt.setLong(3, customerID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}


	/**
	 * Reports whether the customer has at least one outstanding loan.
	 */
	@Override
	public boolean existsOutstandingUnrelatedLoans(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select count(*) from UNRELATEDLOAN U where U.CUSTOMER_ID = ? and U.DELIVEREDQTY > U.RETURNEDQTY + U.CORRECTEDRETURNEDQTY + U.BILLEDFORLOSSQTY ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// count(*) returns one row even when nothing matches, so this branch is reached only
			// if the driver returns no row at all.
			if (!rs.next()) {
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
			}
			// Any nonzero count means at least one outstanding loan.
			return rs.getInt(1) != 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Verifies if a unrelatedLoan exists for a given customer, product, size, start date and reference.
	 * If the reference is null it is not checked.
	 * @param customerID customer id filter
	 * @param productID product id filter
	 * @param sizeIdD size filter
	 * @param date start date filter
	 * @param referenceNum reference filter
	 * @return true if a unrelatedLoan exists false otherwise
	 */
	@Override
	public boolean existUnrelatedLoan(long customerID, long productID, long sizeIdD, Date date, String referenceNum) {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the existence of a row matters, so a constant is selected and the first row
			// ends the check.
			String sqlStatement = "select 1\n"
					+ "from unrelatedloan ur\n"
					+ "where ur.customer_id = ? \n"
					+ "and ur.product_id = ? \n"
					+ "and ur.sizedefinition_id = ? \n"
					+ "and ur.startdate = ? \n"
					+ (referenceNum != null ? "and ur.referencenumber = ? \n" : " ");
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeIdD);
			stmt.setDate(4, date);
			if(referenceNum != null){
				stmt.setString(5, referenceNum);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			}
			
		} catch (Exception e) {
			// Errors are logged only, so a failed query also gives false, the same answer as no
			// matching loan.
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			return false;
		} finally {
			// A failure while closing is logged and does not change the value already being
			// returned.
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			}
		}
        return false;
	}


}
