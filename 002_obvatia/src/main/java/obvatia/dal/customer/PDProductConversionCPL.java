/*
 * Reads and writes PRODUCTCONVERSIONCPL rows, the per-distribution-point lines of a product
 * conversion (PRODUCTCONVERSION_ID is the parent). It also answers queries that follow each line
 * through PHASEOUTCPL to its phase-in line. Writes use the PDPOChild statements set in the
 * constructor, filled by create and store via bindValues, and every reader of whole rows maps them
 * with readDataIntoObject in FIELDS order. The product list per distribution point is written only
 * on insert, so an update keeps it. PHASE_IN_PLDPS serves as a subquery for the two exists checks
 * and runs alone in getAllPhaseInPLDPsForProductConversion.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionCPL;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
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

import org.springframework.stereotype.Repository;

/**
 * Delegate of ProductConversionCPL (PRODUCTCONVERSIONCPL).
 */
@Repository
public class PDProductConversionCPL extends PDPOChild<ProductConversionCPL> implements IPDProductConversionCPL {

	/**
	 * The column order fixes the insert parameter order and the read order of readDataIntoObject;
	 * keep them in step.
	 */
	private static final String FIELDS = "PRODUCTCONVERSIONCPL_ID,PRODUCTCONVERSION_ID,REMARK,NEWRENTALQUANTITY,PRODUCTLISTPERDISTRIBPOINT_ID,SYSTEMUSER_ID,TIMESTAMP";

	/** the phase-in lines (at the distribution points) of the lines of the conversion; its parameter is the conversion */
	private static final String PHASE_IN_PLDPS = "select PO.PHASEINPLDP_ID from PHASEOUTCPL PO, PRODUCTCONVERSIONCPL CPL"
			+ " where CPL.PRODUCTCONVERSION_ID = ? and PO.PHASEOUTPLDP_ID = CPL.PRODUCTLISTPERDISTRIBPOINT_ID";

	public PDProductConversionCPL() {
		// The update sets only REMARK, NEWRENTALQUANTITY, SYSTEMUSER_ID and TIMESTAMP by ID,
		// leaving PRODUCTCONVERSION_ID and PRODUCTLISTPERDISTRIBPOINT_ID as inserted.
		super("insert into PRODUCTCONVERSIONCPL (" + FIELDS + ") values (" + getParams(7) + ")",
				"update PRODUCTCONVERSIONCPL set REMARK = ?, NEWRENTALQUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTCONVERSIONCPL_ID = ?",
				"delete from PRODUCTCONVERSIONCPL where PRODUCTCONVERSIONCPL_ID = ?");
		TABLENAME = "PRODUCTCONVERSIONCPL";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PRODUCTCONVERSIONCPL where PRODUCTCONVERSIONCPL_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTCONVERSIONCPL where PRODUCTCONVERSIONCPL_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ProductConversionCPL o, long sysUserID) throws Exception {
		// Insert parameters: 1 ID, 2 conversion, then bindValues with create true fills 3 remark,
		// 4 rental quantity, 5 product list per distribution point, 6 user, 7 timestamp.
		long id = getTableNextID(Transaction.getConnection(), "PRODUCTCONVERSIONCPL");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID, true);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ProductConversionCPL o, long sysUserID) throws Exception {
		// With create false, bindValues skips the product list column and binds 1 remark, 2
		// quantity, 3 user, 4 timestamp, returning 5, where the ID goes.
		int idx = bindValues(stmt, 1, o, sysUserID, false);
		stmt.setLong(idx, o.getID());
		// A zero-row update means the ID no longer exists and is reported with
		// ExceptionHandlerServer.NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ProductConversionCPL o, long sysUserID, boolean create) throws SQLException {
		stmt.setString(idx++, o.getRemark());
		stmt.setInt(idx++, o.getNewRentalQuantity());
		// The flag must match the statement; passing true with the update statement would shift
		// the user, timestamp and ID one position too far.
		if (create) {
			// A missing product list per distribution point is inserted as NULL and read back as
			// null.
			if (o.getProductListPerDistributionPoint() == null) {
				stmt.setNull(idx++, Types.NUMERIC);
			} else {
				stmt.setLong(idx++, o.getProductListPerDistributionPoint().getID());
			}
		}
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the time of binding and is not copied back onto the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductConversionCPL o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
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
	public int readDataIntoObject(ResultSet rs, ProductConversionCPL o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long productConversionID = rs.getLong(idx++);
		// Each wasNull has to come right after its getLong, since it reports on the column read
		// last.
		o.setProductConversion(rs.wasNull() ? null : new ProductConversion(productConversionID));
		o.setRemark(rs.getString(idx++));
		o.setNewRentalQuantity(rs.getInt(idx++));
		long pldpID = rs.getLong(idx++);
		o.setProductListPerDistributionPoint(rs.wasNull() ? null : new ProductListPerDistributionPoint(pldpID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Precondition: the line has a product conversion, which is dereferenced here.
		return ((ProductConversionCPL) po).getProductConversion().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ProductConversionCPL " + po.getID();
	}

	@Override
	public ArrayList<ProductConversionCPL> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from PRODUCTCONVERSIONCPL where PRODUCTCONVERSION_ID = ? order by PRODUCTCONVERSIONCPL_ID", parentID);
	}

	@Override
	public ArrayList<ProductConversionCPL> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductConversionCPL> result = new ArrayList<ProductConversionCPL>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// When getSQLWhere returns null, every row of the table is selected and nothing is
			// bound.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PRODUCTCONVERSIONCPL"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PRODUCTCONVERSIONCPL_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductConversionCPL o = new ProductConversionCPL();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ProductConversionCPL> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductConversionCPL> result = new ArrayList<ProductConversionCPL>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductConversionCPL o = new ProductConversionCPL();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public boolean existsRQAForPhaseInProducts(long productConversionId) throws ServerArchipelException {
		// The single ? sits inside the PHASE_IN_PLDPS subquery and takes the conversion ID; the
		// result is true if any rental quantity adjustment points at one of the conversion's
		// phase-in lines.
		return exists("select 1 from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID in (" + PHASE_IN_PLDPS + ")", productConversionId);
	}

	@Override
	public boolean existsSDLAmountForPhaseInProducts(long productConversionId) throws ServerArchipelException {
		// Same check as the one above, but against standard delivery lines.
		return exists("select 1 from STANDARDDELIVERYLINE where PRODUCTLISTPERDISTRIBPOINT_ID in (" + PHASE_IN_PLDPS + ")", productConversionId);
	}

	@Override
	public ArrayList<Long> getAllPhaseInPLDPsForProductConversion(long productConversionId) throws ServerArchipelException {
		ArrayList<Long> result = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One ID is returned per matching PHASEOUTCPL row; the query has no distinct, so a
			// phase-in line reached from several lines appears more than once.
			stmt = Transaction.getConnection().prepareStatement(PHASE_IN_PLDPS);
			stmt.setLong(1, productConversionId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getLong(1));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public long getPhaseOutConversionProduct(long productID, long sizeDefinitionID, long finishingMethodID, long distributionPointID, Date deliveryDate) throws ServerArchipelException {
		// the source product of the latest conversion started by the date whose phase-in line at the distribution point is the product, size and finishing method
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Parameters follow the ? order: product, size, finishing method, distribution point,
			// then the delivery date compared with STARTDATE. Example: with starts on day 10 and
			// day 20, delivery on day 25 yields the day-20 conversion's source product and
			// delivery on day 15 the day-10 one.
			stmt = Transaction.getConnection().prepareStatement("select PC.SOURCEPRODUCT_ID from PRODUCTCONVERSION PC, PRODUCTCONVERSIONCPL CPL, PHASEOUTCPL PO, PRODUCTLISTPERDISTRIBPOINT PIN"
					+ " where CPL.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID and PO.PHASEOUTPLDP_ID = CPL.PRODUCTLISTPERDISTRIBPOINT_ID"
					+ " and PIN.PRODUCTLISTPERDISTRIBPOINT_ID = PO.PHASEINPLDP_ID and PIN.PRODUCT_ID = ? and PIN.SIZEDEFINITION_ID = ?"
					+ " and PIN.FINISHINGMETHOD_ID = ? and PIN.DISTRIBUTIONPOINT_ID = ? and PC.STARTDATE <= ? order by PC.STARTDATE desc");
			stmt.setLong(1, productID);
			stmt.setLong(2, sizeDefinitionID);
			stmt.setLong(3, finishingMethodID);
			stmt.setLong(4, distributionPointID);
			stmt.setDate(5, deliveryDate);
			rs = stmt.executeQuery();
			// -1 means that no conversion matches.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// -1 is also returned when handle returns after a failure, so the caller sees it the
			// same way as no match.
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList<ProductConversionCPL> loadAllForPCCPLGrid(ProductConversion productConversion) throws ServerArchipelException {
		// Gives the same rows as loadAll for the conversion's ID; the conversion must not be null.
		return loadAll(productConversion.getID());
	}

	@Override
	public ProductConversionCPL getUnique(long productConversionID, long productListPerDistributionPointID) throws ServerArchipelException {
		// There is no order by, so if several rows share the pair, the database decides which
		// comes first.
		ArrayList<ProductConversionCPL> result = select("select " + FIELDS + " from PRODUCTCONVERSIONCPL where PRODUCTCONVERSION_ID = ? and PRODUCTLISTPERDISTRIBPOINT_ID = ?",
				productConversionID, productListPerDistributionPointID);
		return result.isEmpty() ? null : result.get(0);
	}

	/** @return whether the statement, with the one ID parameter, returns a row */
	private boolean exists(String sqlStatement, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			// Only the existence of a first row matters; the select 1 rows carry no data.
			return rs.next();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// false is also the answer when handle returns after a failure.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
