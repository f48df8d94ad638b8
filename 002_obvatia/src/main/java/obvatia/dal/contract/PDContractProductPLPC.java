/*
 * Links contract products to entries of a customer's product list (PRODUCTLISTPERCUSTOMER) through
 * CONTRACTPRODUCTPLPC rows, keyed by CONTRACTPRODUCT_ID. The constructor's SQL goes through the
 * PersistenceDelegate base class into create, store and loadInfo, and readDataIntoObject turns
 * each row into an object holding a product list entry reference. The query methods find, for a
 * contract or a customer, the product list entries that are not yet covered: the contract's
 * customers' entries without a matching contract product, entries no contract product links to,
 * and a single matching unlinked entry. Those queries use the current time as the cut-off for
 * entries that are still active.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductPLPC;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOContractProductPLPC;
import obvatia.dto.contract.DTOProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractProductPLPC (CONTRACTPRODUCTPLPC).
 */
@Repository
public class PDContractProductPLPC extends PersistenceDelegate<ContractProductPLPC> implements IPDContractProductPLPC {

	/** a row links a contract product (the object's ID) to an entry of a customer's product list */
	private static final String FIELDS = "CONTRACTPRODUCT_ID,PRODUCTLISTPERCUSTOMER_ID";

	public PDContractProductPLPC() {
		// The ID comes first in CREATE, so create binds it at index 1 and the entry at 2. STORE
		// puts the ID last, and store binds it there.
		CREATE = "insert into CONTRACTPRODUCTPLPC (" + FIELDS + ") values (" + getParams(2) + ")";
		// Parameter 1 is the entry and parameter 2 is the ID, so store binds the values from index
		// 1 and the ID at the index bindValues returns (2).
		STORE = "update CONTRACTPRODUCTPLPC set PRODUCTLISTPERCUSTOMER_ID = ? where CONTRACTPRODUCT_ID = ?";
		REMOVE = "delete from CONTRACTPRODUCTPLPC where CONTRACTPRODUCT_ID = ?";
		TABLENAME = "CONTRACTPRODUCTPLPC";
		TABLENAME_ID = "CONTRACTPRODUCT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTPRODUCTPLPC where CONTRACTPRODUCT_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ContractProductPLPC o, long sysUserID) throws Exception {
		stmt.setLong(1, o.getID());
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContractProductPLPC o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the product list entry at idx; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractProductPLPC o, long sysUserID) throws SQLException {
		// Only a missing entry is bound as NULL. An entry object is bound with its ID as it is,
		// even when that ID is 0.
		if (o.getPlpc() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPlpc().getID());
		}
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductPLPC o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ContractProductPLPC o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for NULL, so wasNull decides between no entry and an entry object that
		// holds only the ID.
		long plpcID = rs.getLong(idx++);
		o.setPlpc(rs.wasNull() ? null : new ProductListPerCustomer(plpcID));
		return idx;
	}

	@Override
	public ArrayList<ContractProductPLPC> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProductPLPC> result = new ArrayList<ContractProductPLPC>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTPRODUCTPLPC"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PRODUCTLISTPERCUSTOMER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The 0 passed to the constructor is replaced by the ID that readDataIntoObject
				// reads from column 1.
				ContractProductPLPC o = new ContractProductPLPC(0);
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ContractProductPLPC> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProductPLPC> result = new ArrayList<ContractProductPLPC>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProductPLPC o = new ContractProductPLPC(0);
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

	/**
	 * The three language markers fill the description subqueries. Without a description in the
	 * session's language they return NULL. NVL(…, 0) lets an entry without a finishing method
	 * match a contract product without one (0 = 0). Entries count as active while DATEINACTIVE is
	 * NULL or later than now.
	 */
	@Override
	public List<DTOContractProductPLPC> getNonContractProducts(long contractID) throws ServerArchipelException {
		// the active product list entries of the contract's customers whose product, size and finishing
		// method are not a product of the contract
		List<DTOContractProductPLPC> result = new ArrayList<DTOContractProductPLPC>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PLPC.PRODUCTLISTPERCUSTOMER_ID,"
					+ " (select P.CODE from PRODUCT P where P.PRODUCT_ID = PLPC.PRODUCT_ID),"
					+ " (select PD.DESCRIPTION from PRODUCT_DESC PD where PD.PRODUCT_ID = PLPC.PRODUCT_ID and PD.LANGUAGE_ID = ?),"
					+ " (select SD.CODE from SIZEDEFINITION SD where SD.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID),"
					+ " (select SDD.DESCRIPTION from SIZEDEFINITION_DESC SDD where SDD.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID and SDD.LANGUAGE_ID = ?),"
					+ " (select FM.CODE from FINISHINGMETHOD FM where FM.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID),"
					+ " (select FMD.DESCRIPTION from FINISHINGMETHOD_DESC FMD where FMD.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID and FMD.LANGUAGE_ID = ?),"
					+ " C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME"
					+ " from CONTRACTCUSTOMER CC, PRODUCTLISTPERCUSTOMER PLPC, CUSTOMER C"
					+ " where CC.CONTRACT_ID = ? and PLPC.CUSTOMER_ID = CC.CUSTOMER_LINK_ID and C.CUSTOMER_ID = PLPC.CUSTOMER_ID"
					+ " and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > ?) and not exists"
					+ " (select 1 from CONTRACTPRODUCT CP where CP.CONTRACT_ID = CC.CONTRACT_ID and CP.PRODUCT_ID = PLPC.PRODUCT_ID"
					+ " and CP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID and NVL(CP.FINISHINGMETHOD_ID, 0) = NVL(PLPC.FINISHINGMETHOD_ID, 0))"
					+ " order by C.CUSTOMERNUMBER, PLPC.PRODUCTLISTPERCUSTOMER_ID");
			// The descriptions follow the current session's language. The same ID fills parameters
			// 1 to 3.
			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(1, languageID);
			stmt.setLong(2, languageID);
			stmt.setLong(3, languageID);
			stmt.setLong(4, contractID);
			// The cut-off is the moment of the call, to the millisecond.
			stmt.setTimestamp(5, new java.sql.Timestamp(System.currentTimeMillis()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOContractProductPLPC dto = new DTOContractProductPLPC();
				dto.setProductListPerCustomerID(rs.getLong(1));
				dto.setProductCode(rs.getString(2));
				dto.setProductDescription(rs.getString(3));
				dto.setSizeCode(rs.getString(4));
				dto.setSizeDescription(rs.getString(5));
				dto.setFinishingMethodCode(rs.getString(6));
				dto.setFinishingMethodDescription(rs.getString(7));
				dto.setCustomerID(rs.getLong(8));
				// getLong gives 0 when CUSTOMERNUMBER is NULL.
				dto.setCustomerNumber(rs.getLong(9));
				dto.setCustomerName(rs.getString(10));
				result.add(dto);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Entries linked to any contract product are left out, not only those of one contract. Because
	 * the query returns NVL(FINISHINGMETHOD_ID, 0), a finishing method ID of 0 in the DTO means
	 * the entry has none.
	 */
	@Override
	public ArrayList<DTOProductListPerCustomer> getNotLinkedPLPCToContract(long customerID) throws ServerArchipelException {
		// the customer's product list entries, not ended, that no contract product is linked to
		ArrayList<DTOProductListPerCustomer> result = new ArrayList<DTOProductListPerCustomer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, NVL(FINISHINGMETHOD_ID, 0)"
					+ " from PRODUCTLISTPERCUSTOMER PLPC where CUSTOMER_ID = ? and (DATEINACTIVE is null or DATEINACTIVE > ?) and not exists"
					+ " (select 1 from CONTRACTPRODUCTPLPC CPP where CPP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID) order by PRODUCTLISTPERCUSTOMER_ID");
			stmt.setLong(1, customerID);
			// Bound as a java.sql.Date, so entries are kept while DATEINACTIVE is NULL or later
			// than the date built from the current time.
			stmt.setDate(2, new java.sql.Date(System.currentTimeMillis()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOProductListPerCustomer dto = new DTOProductListPerCustomer();
				dto.setID(rs.getLong(1));
				dto.setProductID(rs.getLong(2));
				dto.setSizeDefinitionID(rs.getLong(3));
				dto.setFinishingMethodID(rs.getLong(4));
				result.add(dto);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The customer, product and size definition of plpc must be set, because their IDs are read
	 * directly. A missing finishing method is matched as 0 against the NVL in the query. Unlike
	 * the other queries, SQL failures are not passed to the handler and reach the caller.
	 */
	@Override
	public long getPLPCIDIfNotLinkedToContract(ProductListPerCustomer plpc) throws ServerArchipelException, java.sql.SQLException {
		// the customer's entry for the same product, size and finishing method, when no contract product is linked to it; else 0
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PLPC.PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ?"
					+ " and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? and NVL(PLPC.FINISHINGMETHOD_ID, 0) = ? and not exists"
					+ " (select 1 from CONTRACTPRODUCTPLPC CPP where CPP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID)"
					+ " order by PLPC.DATEACTIVE desc, PLPC.PRODUCTLISTPERCUSTOMER_ID desc");
			stmt.setLong(1, plpc.getCustomer().getID());
			stmt.setLong(2, plpc.getProduct().getID());
			stmt.setLong(3, plpc.getSizeDefinition().getID());
			// A null finishing method is bound as 0, which matches the NVL(…, 0) in the where
			// clause.
			stmt.setLong(4, plpc.getFinishingMethod() == null ? 0 : plpc.getFinishingMethod().getID());
			rs = stmt.executeQuery();
			// Only the first row counts: the entry with the latest DATEACTIVE, and the highest ID
			// when those are equal. 0 means there is no unlinked match.
			return rs.next() ? rs.getLong(1) : 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
