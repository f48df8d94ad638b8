/*
 * Reads the staging rows of imported contract orders in EDI_I_CONTRACTPO, where one order number
 * groups several line rows. getContractPOsAwaitingImport builds one header per order with
 * aggregates and the matched customer, getContractPOLinessAwaitingImport returns the lines of one
 * order, and deleteEDI_I_ContractPO removes all rows of an order. All of it goes through SqlHelper
 * with its own SQL. The generic PersistenceDelegate hooks are not used and throw
 * UnsupportedOperationException.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.contract.EDI_I_ContractPO;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.dto.contract.DTOEDI_I_ContractPOLine;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of EDI_I_ContractPO.
 */
@Repository
public class PDEDI_I_ContractPO extends PersistenceDelegate<PersistentObject> implements IPDEDI_I_ContractPO {


	/** the customer with the FedStrip number as store number, as SQL over the EDI row E */
	private static final String FEDSTRIP_CUSTOMER = "(select min(X.CUSTOMER_ID) from CUSTOMEREXTRAINFO X where X.STORENUMBER = E.FEDSTRIPNUMBER)";

	/**
	 * Method comment: the order number is the only key, so every line row of that order is removed
	 * at once.
	 */
	@Override
	public void deleteEDI_I_ContractPO(String uspsOrderNumber) throws ServerArchipelException {
		// all lines of the order, which the import refused
		SqlHelper.execute("delete from EDI_I_CONTRACTPO where USPSORDERNUMBER = ?", uspsOrderNumber);
	}

	@Override
	public ArrayList<DTOEDI_I_ContractPOLine> getContractPOLinessAwaitingImport(String uspsOrderNumber) throws ServerArchipelException {
		ArrayList<DTOEDI_I_ContractPOLine> result = new ArrayList<DTOEDI_I_ContractPOLine>();
		// The left join keeps lines whose product is missing or unknown, with null product code
		// and description. The lines come in order-line order, with the row ID as a tiebreak.
		for (Object[] r : SqlHelper.rows("select E.USPSPRODUCTCODE, P.CODE, P.SHORTDESCRIPTION, E.SERVICETYPE, E.QUANTITY, E.PRICE, E.LINEERROR "
				+ "from EDI_I_CONTRACTPO E left join PRODUCT P on P.PRODUCT_ID = E.PRODUCT_ID where E.USPSORDERNUMBER = ? "
				+ "order by E.USPSORDERLINE, E.EDI_I_CONTRACTPO_ID", uspsOrderNumber)) {
			DTOEDI_I_ContractPOLine line = new DTOEDI_I_ContractPOLine();
			line.setUspsProductCode((String) r[0]);
			line.setAbssoluteProductCode((String) r[1]);
			line.setAbssoluteProductDesc(r[2]);
			// A null service type or error stays null, and a null quantity or price becomes 0.
			line.setServiceType(r[3] == null ? null : ((Number) r[3]).intValue());
			line.setQuantity(r[4] == null ? 0 : ((Number) r[4]).intValue());
			line.setPrice(r[5] == null ? 0 : ((Number) r[5]).doubleValue());
			line.setError(r[6] == null ? null : ((Number) r[6]).intValue());
			result.add(line);
		}
		return result;
	}

	@Override
	public ArrayList<DTOEDI_I_ContractPOHeader> getContractPOsAwaitingImport() throws ServerArchipelException {
		// an order each, with the customer of its FedStrip number and that customer's business unit, its number of lines
		// and its value
		ArrayList<DTOEDI_I_ContractPOHeader> result = new ArrayList<DTOEDI_I_ContractPOHeader>();
		// The customer is found through FEDSTRIP_CUSTOMER, which needs the alias E; min takes the
		// lowest customer ID when store numbers repeat. VAL treats null quantities or prices as 0,
		// so lines (2, 5.0) and (3, null) give 10.0. PROCESSED is the highest line value with null
		// counted as 0. The left joins keep orders with no matching customer or business unit,
		// with null name and code columns.
		for (Object[] r : SqlHelper.rows("select O.USPSORDERNUMBER, O.FEDSTRIPNUMBER, O.IMPORTCUSTOMERNAME, C.CUSTOMERNUMBER, C.NAME, BU.CODE, "
				+ "BU.DESCRIPTION, O.LINES, O.VAL, O.STARTDATE, O.PROCESSED, O.ERROR, O.ID from (select E.USPSORDERNUMBER, "
				+ "max(E.FEDSTRIPNUMBER) FEDSTRIPNUMBER, max(E.IMPORTCUSTOMERNAME) IMPORTCUSTOMERNAME, max(" + FEDSTRIP_CUSTOMER + ") CUSTOMER_ID, "
				+ "count(*) LINES, sum(NVL(E.QUANTITY, 0) * NVL(E.PRICE, 0)) VAL, min(E.STARTDATE) STARTDATE, max(NVL(E.PROCESSED, 0)) PROCESSED, "
				+ "max(E.ERROR) ERROR, min(E.EDI_I_CONTRACTPO_ID) ID from EDI_I_CONTRACTPO E group by E.USPSORDERNUMBER) O "
				+ "left join CUSTOMER C on C.CUSTOMER_ID = O.CUSTOMER_ID left join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID "
				+ "order by O.USPSORDERNUMBER")) {
			DTOEDI_I_ContractPOHeader h = new DTOEDI_I_ContractPOHeader();
			h.setUspsOrderNumber((String) r[0]);
			h.setFedstripNumber(r[1]);
			h.setImportCustomerName((String) r[2]);
			// There is no customer number when no customer has the FedStrip number as its store
			// number.
			h.setAbssoluteCustomerNumber(r[3] == null ? null : ((Number) r[3]).longValue());
			h.setAbssoluteCustomerName((String) r[4]);
			h.setBusinessUnitCode((String) r[5]);
			h.setBusinessUnitName((String) r[6]);
			// LINES, VAL and PROCESSED are unboxed without a null check because count, the
			// NVL-based sum and max(NVL(...)) cannot be null for a group of at least one row.
			h.setProductsCount(((Number) r[7]).intValue());
			h.setValue(((Number) r[8]).doubleValue());
			h.setStartDate((java.util.Date) r[9]);
			h.setProcessed(((Number) r[10]).intValue());
			h.setError(r[11] == null ? null : ((Number) r[11]).intValue());
			h.setID(((Number) r[12]).longValue());
			result.add(h);
		}
		return result;
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// Like the other generic hooks below, this always throws.
		throw new UnsupportedOperationException("PDEDI_I_ContractPO reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDEDI_I_ContractPO reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDEDI_I_ContractPO reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDEDI_I_ContractPO reads and writes with its own queries");
	}
}
