/*
 * Writes UniqueItemReturnRent rows to UNIQUEITEMRETURNRENT with one hand-written insert. The
 * generic statement hooks of PersistenceDelegate are all refused, so this delegate creates rows
 * but cannot load, update or list them.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.scan.UniqueItemReturnRent;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of UniqueItemReturnRent.
 */
@Repository
public class PDUniqueItemReturnRent extends PersistenceDelegate<PersistentObject> implements IPDUniqueItemReturnRent {

	@Override
	public void create(UniqueItemReturnRent uniqueItemReturnRent) throws ServerArchipelException {
		UniqueItemReturnRent o = uniqueItemReturnRent;
		// The ID comes from the sequence inside the statement, so it is never bound and is not set
		// back on the object. Each of the six links binds its ID, or SQL null when the link is
		// absent. Five plain fields follow, and getSysUserID() and the current time fill the last
		// two, giving 13 values for the 13 placeholders after NEXTVAL.
		obvatia.dal.SqlHelper.execute("insert into UNIQUEITEMRETURNRENT (UNIQUEITEMRETURNRENT_ID, UNIQUEITEM_LINK_ID, CUSTOMER_LINK_ID, WEAREREMPLOYMENT_LINK_ID, "
				+ "PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RETURNRENTTYPE, RENTYEAR, RENTWEEK, OUTOFCIRCDATE, ENDDATERETURNRENT, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (SEQ_UNIQUEITEMRETURNRENT.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", o.getUniqueItemLink() == null ? null : o.getUniqueItemLink().getID(), o.getCustomerLink() == null ? null : o.getCustomerLink().getID(), o.getWearerEmploymentLink() == null ? null : o.getWearerEmploymentLink().getID(), o.getProduct() == null ? null : o.getProduct().getID(), o.getSizeDefinition() == null ? null : o.getSizeDefinition().getID(), o.getFinishingMethod() == null ? null : o.getFinishingMethod().getID(),
				o.getReturnRentType(), o.getRentYear(), o.getRentWeek(), o.getOutofcircDate(), o.getEndDateReturnRent(), getSysUserID(),
				new java.sql.Timestamp(System.currentTimeMillis()));
	}

	/**
	 * A caller on the generic prepared-statement path gets UnsupportedOperationException here and
	 * in the three overrides below; only the create above writes anything.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemReturnRent reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemReturnRent reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemReturnRent reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemReturnRent reads and writes with its own queries");
	}
}
