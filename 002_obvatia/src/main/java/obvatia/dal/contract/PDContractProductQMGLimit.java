/*
 * Maps the rows of CONTRACTPRODUCTQMGLIMIT to ContractProductQMGLimit objects for the generic
 * child handling of PDPOChild. The constructor passes the insert, update and delete statements to
 * the base class and builds LOAD from FIELDS and JOINS. create and store bind the three maxima
 * through bindMaxima. loadInfo and loadAll bind the session language once for each of the three
 * description sub-selects before any ID, and readDataIntoObject then reads the columns in FIELDS
 * order. loadAll starts from the group and outer-joins the limits, so a contract product appears
 * whether or not a limit row exists.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductQMGLimit;
import obvatia.bl.contract.ContractQM;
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
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the limits of the contract products in a quantity management group of a contract: the rows of
 * CONTRACTPRODUCTQMGLIMIT hold the maximum delivery quantity, circulating inventory and billing quantity of a contract
 * product (CONTRACTPRODUCT) in a group (CONTRACTQMGROUP, the parent). A group lists every product of its contract,
 * those without limits with the ID -1 and maxima 0.
 */
@Repository
public class PDContractProductQMGLimit extends PDPOChild<ContractProductQMGLimit> implements IPDContractProductQMGLimit {

	/**
	 * the columns of the limit, its group and its contract product (with the codes and, in the language of the first three
	 * parameters, the descriptions of its product, size and finishing method) that are read into the object
	 */
	private static final String FIELDS = "L.CONTRACTPRODUCTQMGLIMIT_ID,G.CONTRACTQMGROUP_ID,CP.CONTRACTPRODUCT_ID,CP.CONTRACT_ID,CP.PRODUCT_ID,P.CODE,"
			+ getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") + ",CP.SIZEDEFINITION_ID,SD.CODE," + getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION")
			+ ",CP.FINISHINGMETHOD_ID,FM.CODE," + getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD")
			+ ",CP.STARTDATE,CP.ENDDATE,CP.RELEASED,L.MAXDELIVERYQUANTITY,L.MAXCIRCULATINGINVENTORY,L.MAXBILLINGQUANTITY";

	/** the product, size and finishing method of the contract product CP */
	private static final String JOINS = " join PRODUCT P on P.PRODUCT_ID = CP.PRODUCT_ID join SIZEDEFINITION SD"
			+ " on SD.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = CP.FINISHINGMETHOD_ID";

	/**
	 * The statements go to PDPOChild in insert, update, delete order; the six insert placeholders
	 * are filled by create as ID, group, contract product, then the three maxima.
	 */
	public PDContractProductQMGLimit() {
		super("insert into CONTRACTPRODUCTQMGLIMIT (CONTRACTPRODUCTQMGLIMIT_ID, CONTRACTQMGROUP_ID, CONTRACTPRODUCT_ID, MAXDELIVERYQUANTITY,"
				+ " MAXCIRCULATINGINVENTORY, MAXBILLINGQUANTITY) values (" + getParams(6) + ")",
				"update CONTRACTPRODUCTQMGLIMIT set MAXDELIVERYQUANTITY = ?, MAXCIRCULATINGINVENTORY = ?, MAXBILLINGQUANTITY = ? where CONTRACTPRODUCTQMGLIMIT_ID = ?",
				"delete from CONTRACTPRODUCTQMGLIMIT where CONTRACTPRODUCTQMGLIMIT_ID = ?");
		// LOAD reaches the contract product through the limit row. The three language placeholders
		// inside FIELDS come before the final ID placeholder, which is why loadInfo binds the
		// language at 1 to 3 and the ID at 4.
		LOAD = "select " + FIELDS + " from CONTRACTPRODUCTQMGLIMIT L join CONTRACTQMGROUP G on G.CONTRACTQMGROUP_ID = L.CONTRACTQMGROUP_ID"
				+ " join CONTRACTPRODUCT CP on CP.CONTRACTPRODUCT_ID = L.CONTRACTPRODUCT_ID" + JOINS + " where L.CONTRACTPRODUCTQMGLIMIT_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long groupID, ContractProductQMGLimit o, long sysUserID) throws Exception {
		// The next ID is taken on the transaction's connection before the insert. The group ID
		// supplied by the parent goes to placeholder 2 and the contract product's ID to 3.
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTPRODUCTQMGLIMIT");
		stmt.setLong(1, id);
		stmt.setLong(2, groupID);
		stmt.setLong(3, o.getContractProduct().getID());
		bindMaxima(stmt, 4, o);
		stmt.execute();
		// The new ID is set on the object only after execute has returned, so an insert that
		// throws leaves the object's ID as it was.
		o.setID(id);
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long groupID, ContractProductQMGLimit o, long sysUserID) throws Exception {
		// bindMaxima fills placeholders 1 to 3 and returns 4, the where placeholder for the
		// limit's ID.
		stmt.setLong(bindMaxima(stmt, 1, o), o.getID());
		// Zero updated rows means no limit row has this ID; this is reported as an SQLException
		// carrying NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/**
	 * Binds delivery, circulating inventory and billing in that order and returns the next free
	 * index, for example idx 4 binds 4, 5 and 6 and returns 7.
	 */
	private int bindMaxima(PreparedStatement stmt, int idx, ContractProductQMGLimit o) throws SQLException {
		stmt.setInt(idx++, o.getMaxDeliveryQuantity());
		stmt.setInt(idx++, o.getMaxCirculatingInventory());
		stmt.setInt(idx++, o.getMaxBillingQuantity());
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		ContractQM group = ((ContractProductQMGLimit) po).getContractQM();
		// A limit without a group yields 0 as its parent ID.
		return group == null ? 0 : group.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		ContractProductQMGLimit o = (ContractProductQMGLimit) po;
		// Falls back to the limit's ID when there is no product or the product has no code.
		return o.getProduct() == null || o.getProduct().getCode() == null ? String.valueOf(po.getID()) : o.getProduct().getCode();
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractProductQMGLimit o, int idx) throws SQLException {
		long id = rs.getLong(idx++);
		// wasNull must follow getLong directly, because getLong returns 0 for SQL NULL and only
		// wasNull tells a missing outer-joined row apart from a real ID.
		o.setID(rs.wasNull() ? -1 : id);
		// The group, contract product, contract, product, size and finishing method are built from
		// their IDs alone; only product, size and method also get their code and description from
		// FIELDS.
		ContractQM group = new ContractQM();
		group.setID(rs.getLong(idx++));
		o.setContractQM(group);
		o.setContractProduct(new ContractProduct(rs.getLong(idx++)));
		o.setContract(new Contract(rs.getLong(idx++)));
		o.setProduct(new Product(rs.getLong(idx++)));
		o.getProduct().setCode(rs.getString(idx++));
		o.getProduct().setDescription(rs.getString(idx++));
		o.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
		o.getSizeDefinition().setCode(rs.getString(idx++));
		o.getSizeDefinition().setDescription(rs.getString(idx++));
		o.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
		o.getFinishingMethod().setCode(rs.getString(idx++));
		o.getFinishingMethod().setDescription(rs.getString(idx++));
		o.setStartDate(rs.getDate(idx++));
		o.setEndDate(rs.getDate(idx++));
		// Released is true only for the exact string "Y"; NULL or any other value gives false.
		o.setReleased("Y".equals(rs.getString(idx++)));
		o.setMaxDeliveryQuantity(rs.getInt(idx++));
		o.setMaxCirculatingInventory(rs.getInt(idx++));
		o.setMaxBillingQuantity(rs.getInt(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductQMGLimit o) throws Exception {
		ResultSet rs = null;
		try {
			// One language ID, the current session's, is used for all three descriptions.
			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(1, languageID);
			stmt.setLong(2, languageID);
			stmt.setLong(3, languageID);
			stmt.setLong(4, o.getID());
			rs = stmt.executeQuery();
			// No row for the ID is reported as NO_DATA_FOUND before any column is read.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** the products of the group's contract, each with the group's limits of it */
	@Override
	public ArrayList<ContractProductQMGLimit> loadAll(long groupID) throws ServerArchipelException {
		// The parameter list follows the placeholders: three language IDs for the sub-selects in
		// FIELDS, then the group ID of the where clause. Rows are ordered by contract product ID.
		long languageID = getSession().getCurrentLanguage().getID();
		return selectCollection("select " + FIELDS + " from CONTRACTQMGROUP G join CONTRACTPRODUCT CP on CP.CONTRACT_ID = G.CONTRACT_ID"
				+ " left outer join CONTRACTPRODUCTQMGLIMIT L on L.CONTRACTQMGROUP_ID = G.CONTRACTQMGROUP_ID and L.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID"
				+ JOINS + " where G.CONTRACTQMGROUP_ID = ? order by CP.CONTRACTPRODUCT_ID", List.of(languageID, languageID, languageID, groupID), null,
				ContractProductQMGLimit::new);
	}
}
