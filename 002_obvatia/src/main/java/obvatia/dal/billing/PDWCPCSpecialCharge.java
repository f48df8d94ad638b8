/*
 * Finds a customer's special charges of a weighing category and loads each one through the
 * injected special-charge delegate; its create, store, loadInfo and getCollection overrides only
 * throw.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.dal.SqlHelper;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of WCPCSpecialCharge.
 */
@Repository
public class PDWCPCSpecialCharge extends PersistenceDelegate<PersistentObject> implements IPDWCPCSpecialCharge {


	@Override
	public ArrayList loadSpecialChargesPerCsutomerWeghingCategory(long weighingCategoryID, long customerID) throws ServerArchipelException {
		// the customer's own charges (frequency 10, which the general charges of the weighing category leave out) of the weighing category
		// that the customer has, active now
		ArrayList result = new ArrayList();
		// A customer row counts when each of its dates is NULL or brackets trunc(SYSDATE), ends
		// included. A row inactive from today still qualifies, while one active from tomorrow does
		// not. distinct keeps one ID when the customer has several rows for a charge.
		for (long id : SqlHelper.longs("select distinct W.SPECIALCHARGE_ID from WEIGHINGCATEGORYCHARGE W, SPECIALCHARGE SC, CUSTOMERSPECIALCHARGE C"
				+ " where W.WEIGHINGCATEGORY_ID = ? and SC.SPECIALCHARGE_ID = W.SPECIALCHARGE_ID and SC.FREQUENCY = 10 and C.SPECIALCHARGE_ID = W.SPECIALCHARGE_ID"
				+ " and C.CUSTOMER_ID = ? and (C.DATEACTIVE is null or C.DATEACTIVE <= trunc(SYSDATE)) and (C.DATEINACTIVE is null or C.DATEINACTIVE >= trunc(SYSDATE))"
				+ " order by W.SPECIALCHARGE_ID", weighingCategoryID, customerID)) {
			SpecialCharge specialCharge = new SpecialCharge(id);
			// Each ID is loaded in full by pdSpecialCharge, in ascending ID order.
			pdSpecialCharge.load(specialCharge);
			result.add(specialCharge);
		}
		return result;
	}

	/**
	 * Field-injected by Spring, so it is null in an instance built with new.
	 */
	@Autowired
	private IPDSpecialCharge pdSpecialCharge;

	/**
	 * All four generic entry points throw, so the base class's load and store paths can't serve
	 * this delegate.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWCPCSpecialCharge reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWCPCSpecialCharge reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDWCPCSpecialCharge reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWCPCSpecialCharge reads and writes with its own queries");
	}
}
