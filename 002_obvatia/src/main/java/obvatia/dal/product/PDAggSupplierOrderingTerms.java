/*
 * Stores aggregate supplier ordering terms in AGGSUPPLIERORDERINGTERMS and reads them back for
 * purchase requisitions. Writes go through the PDPOChild base with the statements handed to its
 * constructor; create and store bind the columns through bindValues in the order of FIELDS.
 * readDataIntoObject reads them back in that order and turns NULL parent or delivery day columns
 * into null references. loadAll, getCollection and select all build their objects through
 * readDataIntoObject. The three ForPurchaseRequisition methods share termsForPurchaseRequisition,
 * which sums purchase requisitions per ordering term of one level and maps each grouped row to a
 * DTOSupplierOrderingTerm.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.DTOSupplierOrderingTerm;
import obvatia.bl.product.SupplierModel;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of AggSupplierOrderingTerms (AGGSUPPLIERORDERINGTERMS). The terms belong to a supplier
 * model, an aggregate supplier product or one of its sizes (by their order terms level); each term
 * holds its own parent, so the parent ID handed to storeAll is not used (it is -1 after a create).
 */
@Repository
public class PDAggSupplierOrderingTerms extends PDPOChild<AggSupplierOrderingTerms> implements IPDAggSupplierOrderingTerms {

	/**
	 * Twelve columns: create binds the ID and bindValues the other eleven in this order, and
	 * readDataIntoObject reads all twelve in this order.
	 */
	private static final String FIELDS = "SUPPLIERORDERINGTERMS_ID,SUPPLIERMODEL_ID,AGGSUPPLIERPRODUCT_ID,AGGSUPPLIERPRODUCTSIZE_ID,"
			+ "ORDERTERMSLEVEL,STARTDATE,SUPPLIERDELDAY_ID,MINORDERQUANTITY,PACKAGEQUANTITY,TRANSPORTCHARGEPERCENTAGE,SYSTEMUSER_ID,TIMESTAMP";

	public PDAggSupplierOrderingTerms() {
		// The update lists the same eleven columns as bindValues and puts the ID last, at index
		// 12.
		super("insert into AGGSUPPLIERORDERINGTERMS (" + FIELDS + ") values (" + getParams(12) + ")",
				"update AGGSUPPLIERORDERINGTERMS set SUPPLIERMODEL_ID = ?, AGGSUPPLIERPRODUCT_ID = ?, AGGSUPPLIERPRODUCTSIZE_ID = ?, "
						+ "ORDERTERMSLEVEL = ?, STARTDATE = ?, SUPPLIERDELDAY_ID = ?, MINORDERQUANTITY = ?, PACKAGEQUANTITY = ?, "
						+ "TRANSPORTCHARGEPERCENTAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SUPPLIERORDERINGTERMS_ID = ?",
				"delete from AGGSUPPLIERORDERINGTERMS where SUPPLIERORDERINGTERMS_ID = ?");
		TABLENAME = "AGGSUPPLIERORDERINGTERMS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from AGGSUPPLIERORDERINGTERMS where SUPPLIERORDERINGTERMS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from AGGSUPPLIERORDERINGTERMS where SUPPLIERORDERINGTERMS_ID = ? for update";
	}

	/** the terms of the aggregate supplier product parentID (those of its sizes are not included) */
	@Override
	public ArrayList<AggSupplierOrderingTerms> loadAll(long parentID) throws ServerArchipelException {
		// Only the AGGSUPPLIERPRODUCT_ID column is compared, with parentID bound as a Long by
		// select; results come earliest start date first.
		return select("select " + FIELDS + " from AGGSUPPLIERORDERINGTERMS where AGGSUPPLIERPRODUCT_ID = ? order by STARTDATE", parentID);
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, AggSupplierOrderingTerms o, long sysUserID) throws Exception {
		// parentID is not used; the parents bound are those the term holds.
		long id = getTableNextID(Transaction.getConnection(), "AGGSUPPLIERORDERINGTERMS");
		o.setID(id);
		stmt.setLong(1, id);
		// Values start at index 2 after the ID and end with the timestamp at index 12.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, AggSupplierOrderingTerms o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no term with this ID, reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** the term holds its parent itself */
	@Override
	protected long getParentID(PersistentObject po) {
		return -1;
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// Example: ID 42 gives "AggSupplierOrderingTerms 42"; a null object gives the name with a
		// trailing space.
		return "AggSupplierOrderingTerms " + (po == null ? "" : po.getID());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, AggSupplierOrderingTerms o, long sysUserID) throws SQLException {
		// A missing parent is written as NULL through setID, so a term may hold any of the three
		// parents or none.
		setID(stmt, idx++, o.getSupplierModel());
		setID(stmt, idx++, o.getAggSupplierProduct());
		setID(stmt, idx++, o.getAggSupplierProductSize());
		stmt.setInt(idx++, o.getOrderTermsLevel());
		// The start date is converted to a java.sql.Date from its milliseconds; a null date is
		// bound as SQL NULL.
		stmt.setDate(idx++, o.getStartDate() == null ? null : new java.sql.Date(o.getStartDate().getTime()));
		// A delivery day without a stored ID (0 or less) is written as NULL, and
		// readDataIntoObject then reads it back as no delivery day.
		setID(stmt, idx++, o.getDeliveryDay() == null || o.getDeliveryDay().getID() <= 0 ? null : o.getDeliveryDay());
		stmt.setInt(idx++, o.getMinOrderQuantity());
		stmt.setInt(idx++, o.getPackageQuantity());
		stmt.setInt(idx++, o.getTransportChargePercentage());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server's current time, not a value taken from the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po == null) {
			// NUMERIC is the SQL type given for the null ID columns.
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, po.getID());
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AggSupplierOrderingTerms o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, AggSupplierOrderingTerms o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for NULL, so wasNull decides whether a parent exists; a present parent
		// is built from its ID alone, without its other fields.
		long id = rs.getLong(idx++);
		o.setSupplierModel(rs.wasNull() ? null : new SupplierModel(id));
		id = rs.getLong(idx++);
		o.setAggSupplierProduct(rs.wasNull() ? null : new AggSupplierProduct(id));
		id = rs.getLong(idx++);
		o.setAggSupplierProductSize(rs.wasNull() ? null : new AggSupplierProductSize(id));
		o.setOrderTermsLevel(rs.getInt(idx++));
		o.setStartDate(rs.getDate(idx++));
		id = rs.getLong(idx++);
		o.setDeliveryDay(rs.wasNull() ? null : new SupplierDelDays(id));
		o.setMinOrderQuantity(rs.getInt(idx++));
		o.setPackageQuantity(rs.getInt(idx++));
		o.setTransportChargePercentage(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<AggSupplierOrderingTerms> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AggSupplierOrderingTerms> result = new ArrayList<AggSupplierOrderingTerms>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from AGGSUPPLIERORDERINGTERMS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by STARTDATE");
			// Variables are bound only when there is a where clause to hold them.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The 0 ID is overwritten by readDataIntoObject from the first column.
				AggSupplierOrderingTerms o = new AggSupplierOrderingTerms(0);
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

	/** the parents' names of the selection criteria (SUPPLIERMODEL, AGGSUPPLIERPRODUCT, AGGSUPPLIERPRODUCTSIZE) name their ID columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// Example: SUPPLIERMODEL gives SUPPLIERMODEL_ID; the comparison is case-sensitive and any
		// other name is returned as given.
		if (property.equals("SUPPLIERMODEL") || property.equals("AGGSUPPLIERPRODUCT") || property.equals("AGGSUPPLIERPRODUCTSIZE")) {
			return property + "_ID";
		}
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<AggSupplierOrderingTerms> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AggSupplierOrderingTerms> result = new ArrayList<AggSupplierOrderingTerms>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind in order from index 1 with setObject, so their count must match
				// the placeholders.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AggSupplierOrderingTerms o = new AggSupplierOrderingTerms(0);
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
	public ArrayList<DTOSupplierOrderingTerm> getSupplierModelOrderingTermsForPurchaseRequisition(long stockroomID, long supplierID) throws ServerArchipelException {
		// Level 1: the owner columns are the supplier model's ID, code and description.
		return termsForPurchaseRequisition(1, "SM.SUPPLIERMODEL_ID, SM.CODE, SM.DESCRIPTION", "join SUPPLIERMODEL SM on SM.SUPPLIERMODEL_ID = OT.SUPPLIERMODEL_ID",
				stockroomID, supplierID);
	}

	@Override
	public ArrayList<DTOSupplierOrderingTerm> getSupplierProductOrderingTermsForPurchaseRequisition(long stockroomID, long supplierID) throws ServerArchipelException {
		// Level 2: the owner columns are the aggregate supplier product's ID, code and
		// description.
		return termsForPurchaseRequisition(2, "ASP.AGGSUPPLIERPRODUCT_ID, ASP.CODE, ASP.DESCRIPTION",
				"join AGGSUPPLIERPRODUCT ASP on ASP.AGGSUPPLIERPRODUCT_ID = OT.AGGSUPPLIERPRODUCT_ID", stockroomID, supplierID);
	}

	@Override
	public ArrayList<DTOSupplierOrderingTerm> getSupplierProductSizeOrderingTermsForPurchaseRequisition(long stockroomID, long supplierID) throws ServerArchipelException {
		// Level 3 selects six owner columns: the size's ID, its size code, the product code and
		// size code joined by a space as description, then the product's ID, code and description.
		return termsForPurchaseRequisition(3, "ASPS.AGGSUPPLIERPRODUCTSIZE_ID, SD.CODE, ASP.CODE || ' ' || SD.CODE, ASP.AGGSUPPLIERPRODUCT_ID, ASP.CODE, "
				+ "ASP.DESCRIPTION", "join AGGSUPPLIERPRODUCTSIZE ASPS on ASPS.AGGSUPPLIERPRODUCTSIZE_ID = OT.AGGSUPPLIERPRODUCTSIZE_ID join AGGSUPPLIERPRODUCT "
				+ "ASP on ASP.AGGSUPPLIERPRODUCT_ID = ASPS.AGGSUPPLIERPRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = ASPS.SIZEDEFINITION_ID",
				stockroomID, supplierID);
	}

	/**
	 * The purchase requisitions of the stockroom for the supplier, aggregated per ordering term of the level (1 supplier
	 * model, 2 supplier product, 3 its size), price terms level, recalculation mark and delivery term: the quantity to
	 * order, the term's minimum and package quantities and delivery days, with the ID, code and description of the
	 * term's owner (the columns `owner` selects over the join `join`; of a size also its product's).
	 */
	private ArrayList<DTOSupplierOrderingTerm> termsForPurchaseRequisition(int level, String owner, String join, long stockroomID, long supplierID)
			throws ServerArchipelException {
		ArrayList<DTOSupplierOrderingTerm> result = new ArrayList<DTOSupplierOrderingTerm>();
		// Columns 1 to 11 are fixed and the owner's ID and code follow at 12 and 13, so "order by
		// 13, 1" sorts by owner code, then term ID; for a size that is the size definition code.
		// Grouping also by price terms level, recalculation mark and supplier delivery days lets
		// one ordering term give several rows when its requisitions differ in these. stockroomID,
		// supplierID and level fill the three placeholders in that order.
		for (Object[] r : SqlHelper.rows("select OT.SUPPLIERORDERINGTERMS_ID, S.NAME, NVL(sum(PR.QTYTOORDER), 0), OT.MINORDERQUANTITY, OT.PACKAGEQUANTITY, "
				+ "SDD.DELIVERYDAYS, ASPT.PRICETERMSLEVEL, PR.RECALCNEEDED, PR.SUPPLIERDELIVERYDAYS, max(PR.PREWASHBYSUPPLIER), max(PR.CODEUNIQUELYBYSUPPLIER), "
				+ owner + " from PURCHASEREQUISITION PR join AGGSUPPLIERORDERINGTERMS OT on OT.SUPPLIERORDERINGTERMS_ID = PR.SUPPLIERORDERINGTERMS_ID " + join
				+ " left join SUPPLIER S on S.SUPPLIER_ID = PR.SUPPLIER_ID left join SUPPLIERDELDAY SDD on SDD.SUPPLIERDELDAY_ID = OT.SUPPLIERDELDAY_ID "
				+ "left join AGGSUPPLIERPRICETERMS ASPT on ASPT.SUPPLIERPRICETERMS_ID = PR.SUPPLIERPRICETERMS_ID where PR.STOCKROOM_ID = ? and "
				+ "PR.SUPPLIER_ID = ? and OT.ORDERTERMSLEVEL = ? group by OT.SUPPLIERORDERINGTERMS_ID, S.NAME, OT.MINORDERQUANTITY, OT.PACKAGEQUANTITY, "
				+ "SDD.DELIVERYDAYS, ASPT.PRICETERMSLEVEL, PR.RECALCNEEDED, PR.SUPPLIERDELIVERYDAYS, " + owner + " order by 13, 1", stockroomID, supplierID,
				level)) {
			DTOSupplierOrderingTerm dto = new DTOSupplierOrderingTerm();
			dto.setAggSupplierOrderingTermsID(((Number) r[0]).longValue());
			dto.setStockRoomID(stockroomID);
			dto.setSupplierID(supplierID);
			dto.setSupplierName((String) r[1]);
			// NVL turns a sum of only NULL quantities into 0, so this value needs no null check.
			dto.setQtyOrdered(((Number) r[2]).intValue());
			// The nullable columns, several of them from left joins, default to 0 when NULL.
			dto.setMinOrderQuantity(r[3] == null ? 0 : ((Number) r[3]).intValue());
			dto.setPackageQuantity(r[4] == null ? 0 : ((Number) r[4]).intValue());
			dto.setDeliveryDays(r[5] == null ? 0 : ((Number) r[5]).intValue());
			dto.setAggSupplierPriceTermLevel(r[6] == null ? 0 : ((Number) r[6]).intValue());
			dto.setRecalcNeeded(r[7] == null ? 0 : ((Number) r[7]).intValue());
			dto.setDeliveryTerm(r[8] == null ? 0 : ((Number) r[8]).intValue());
			// The changed delivery days start equal to the delivery term.
			dto.setChangedDeliveryDays(dto.getDeliveryTerm());
			dto.setPreWash(r[9] == null ? 0 : ((Number) r[9]).intValue());
			// With Y and N values the group's maximum is Y as soon as one requisition has Y; Y or
			// 1 gives 1, anything else 0.
			dto.setCodeUniquely("Y".equals(r[10]) || "1".equals(r[10]) ? 1 : 0);
			// r[11] to r[13] are the owner's ID, code and description.
			long ownerID = ((Number) r[11]).longValue();
			if (level == 1) {
				dto.setSupplierModelID(ownerID);
				dto.setSupplierModelCode((String) r[12]);
				dto.setSupplierModelDescription((String) r[13]);
			} else if (level == 2) {
				dto.setSupplierProductID(ownerID);
				dto.setSupplierProductCode((String) r[12]);
				dto.setSupplierProductDescription((String) r[13]);
			} else {
				// Any level other than 1 or 2 is read as a size, with its product in r[14] to
				// r[16].
				dto.setSupplierProductSizeID(ownerID);
				dto.setSupplierProductSizeCode((String) r[12]);
				dto.setSupplierProductSizeDescription((String) r[13]);
				dto.setSupplierProductID(((Number) r[14]).longValue());
				dto.setSupplierProductCode((String) r[15]);
				dto.setSupplierProductDescription((String) r[16]);
			}
			result.add(dto);
		}
		return result;
	}

	@Override
	public int getTransportChargePercentage(long supplierOrderingTermsID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select TRANSPORTCHARGEPERCENTAGE from AGGSUPPLIERORDERINGTERMS where SUPPLIERORDERINGTERMS_ID = ?");
			stmt.setLong(1, supplierOrderingTermsID);
			rs = stmt.executeQuery();
			// No row gives 0, as does a NULL percentage, since getInt returns 0 for NULL.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when handle returns after an exception.
		return 0;
	}
}
