/*
 * Persists the links in CONTRACTPRODUCTBRAND between a contract brand, the parent, and its
 * contract products, as a child delegate of PDPOChild. Writes touch only the link: create inserts
 * the pair, remove deletes it, and store has nothing to change. Reads join CONTRACTPRODUCT,
 * aliased CP, and build each object from the contract product's columns in CP_FIELDS. After the
 * result set is closed, each product is passed to genericLoadInfo. The class also lists the
 * contract products a brand may still take, and checks whether a contract's product has any brand
 * link.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProductBrand;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the products of a contract brand: the rows of CONTRACTPRODUCTBRAND link a contract
 * brand (the parent) to contract products; the object is the contract product.
 */
@Repository
public class PDContractProductBrand extends PDPOChild<ContractProductBrand> implements IPDContractProductBrand {

	/** the columns of the contract product that are read into the object */
	private static final String CP_FIELDS = "CP.CONTRACTPRODUCT_ID,CP.CONTRACT_ID,CP.PRODUCT_ID,CP.FINISHINGMETHOD_ID,CP.SIZEDEFINITION_ID,CP.STARTDATE,CP.ENDDATE,CP.RELEASED";

	public PDContractProductBrand() {
		// The statements are, in order, insert, update and delete. The update sets
		// CONTRACTBRAND_ID to itself, and store below binds and runs nothing.
		super("insert into CONTRACTPRODUCTBRAND (CONTRACTPRODUCT_ID, CONTRACTBRAND_ID) values (?, ?)",
				"update CONTRACTPRODUCTBRAND set CONTRACTBRAND_ID = CONTRACTBRAND_ID where CONTRACTPRODUCT_ID = ?",
				"delete from CONTRACTPRODUCTBRAND where CONTRACTPRODUCT_ID = ? and CONTRACTBRAND_ID = ?");
		TABLENAME = "CONTRACTPRODUCTBRAND";
		// The columns carry the CP alias, so any statement that uses them must name
		// CONTRACTPRODUCT as CP.
		TABLE_FIELDS = CP_FIELDS;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractProductBrand o, long sysUserID) throws Exception {
		// The link has no ID of its own. It is keyed by the contract product's ID at 1 and the
		// brand ID at 2, and the contract product ID is returned.
		stmt.setLong(1, o.getID());
		stmt.setLong(2, parentID);
		stmt.execute();
		return o.getID();
	}

	/** a link has no columns of its own to change */
	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractProductBrand o, long sysUserID) throws Exception {
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, ContractProductBrand o) throws SQLException {
		stmt.setLong(1, o.getID());
		stmt.setLong(2, parentID);
		// Fewer than one deleted row means the pair is not linked, which is reported as
		// NO_DATA_FOUND in the vendor code.
		if (stmt.executeUpdate() < 1) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** the brand is known only to the caller, which stores the links through storeAll(brandID, ...) */
	@Override
	protected long getParentID(PersistentObject po) {
		return 0;
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		ContractProductBrand cpb = (ContractProductBrand) po;
		// Falls back to the ID when the product or its code is missing. Example: ID 17 without a
		// product gives '17'.
		return cpb.getProduct() == null || cpb.getProduct().getCode() == null ? String.valueOf(po.getID()) : cpb.getProduct().getCode();
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractProductBrand o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// Contract and product are always set: a NULL column reads as 0 and gives an object with
		// ID 0.
		o.setContract(new Contract(rs.getLong(idx++)));
		o.setProduct(new Product(rs.getLong(idx++)));
		long id = rs.getLong(idx++);
		// Finishing method and size definition stay null for a NULL column, checked with wasNull
		// right after getLong.
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		id = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		// getDate drops the time of day. From idx 1 the eight CP_FIELDS columns are read, and 9 is
		// returned.
		o.setStartDate(rs.getDate(idx++));
		o.setEndDate(rs.getDate(idx++));
		o.setReleased("Y".equals(rs.getString(idx++)));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractProductBrand o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag changes nothing: both forms read the same eight columns.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<ContractProductBrand> loadAll(long parentID) throws ServerArchipelException {
		// Same as getSelectedContractProductsForBrand, with the parent as the brand.
		return getSelectedContractProductsForBrand(parentID);
	}

	/** the rows of the statement, which selects CP_FIELDS, with their products */
	private ArrayList<ContractProductBrand> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProductBrand> result = new ArrayList<ContractProductBrand>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind in order from 1 through setObject.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProductBrand o = new ContractProductBrand();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Runs after the result set and statement are closed, with one genericLoadInfo call per
		// row, on a Product that holds only its ID.
		for (ContractProductBrand o : result) {
			genericLoadInfo(o.getProduct());
		}
		return result;
	}

	@Override
	public ArrayList<ContractProductBrand> getSelectedContractProductsForBrand(long brandID) throws ServerArchipelException {
		// Returns the contract products linked to the brand, sorted by contract product ID.
		return select("select " + CP_FIELDS + " from CONTRACTPRODUCT CP, CONTRACTPRODUCTBRAND CPB where CPB.CONTRACTBRAND_ID = ?"
				+ " and CP.CONTRACTPRODUCT_ID = CPB.CONTRACTPRODUCT_ID order by CP.CONTRACTPRODUCT_ID", brandID);
	}

	/** the products of the contract that are in no brand of the contract yet */
	@Override
	public ArrayList<ContractProductBrand> getAvailableContractProductsForBrand(long contractID, long brandID) throws ServerArchipelException {
		// Keeps the contract's products that have no link to brandID itself and no link to any
		// other brand that exists in CONTRACTBRAND. The other brands are not limited to this
		// contract. Parameters: the contract, then brandID twice.
		return select("select " + CP_FIELDS + " from CONTRACTPRODUCT CP where CP.CONTRACT_ID = ? and not exists (select 1 from CONTRACTPRODUCTBRAND CPB,"
				+ " CONTRACTBRAND CB where CPB.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID and CB.CONTRACTBRAND_ID = CPB.CONTRACTBRAND_ID"
				+ " and CB.CONTRACTBRAND_ID <> ?) and not exists (select 1 from CONTRACTPRODUCTBRAND CPB where CPB.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID"
				+ " and CPB.CONTRACTBRAND_ID = ?) order by CP.CONTRACTPRODUCT_ID", contractID, brandID, brandID);
	}

	/** whether the contract's product in the finishing method belongs to no brand */
	@Override
	public boolean isContractProductBrandless(long contractID, long productID, long finishingMethodID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from CONTRACTPRODUCT CP, CONTRACTPRODUCTBRAND CPB where CP.CONTRACT_ID = ?"
					+ " and CP.PRODUCT_ID = ? and NVL(CP.FINISHINGMETHOD_ID, 0) = ? and CPB.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID");
			stmt.setLong(1, contractID);
			stmt.setLong(2, productID);
			stmt.setLong(3, finishingMethodID);
			rs = stmt.executeQuery();
			// True when the count is 0, that is, when no matching contract product has a link row.
			return !rs.next() || rs.getLong(1) == 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// A failure that handle deals with without throwing returns false, as if the product
			// had a brand.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}}
