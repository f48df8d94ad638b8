/*
 * Inserts one COSTCENTERHISTINVDATA row per call, binding thirteen values in column order through
 * SqlHelper.execute. Referenced objects are reduced to their IDs by id, which yields null for a
 * missing reference. The generic persistence hooks throw UnsupportedOperationException.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.billing.CostCenterHistInvData;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CostCenterHistInvData.
 */
@Repository
public class PDCostCenterHistInvData extends PersistenceDelegate<PersistentObject> implements IPDCostCenterHistInvData {


	@Override
	public void create(CostCenterHistInvData costCenterHistInvData) throws ServerArchipelException {
		CostCenterHistInvData d = costCenterHistInvData;
		// The invoice header is dereferenced directly and must be present; the other five
		// references may be null.
		SqlHelper.execute("insert into COSTCENTERHISTINVDATA (INVOICEHEADER_ID, COSTCENTER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID,"
				+ " FINISHINGMETHOD_ID, ORIGIN, CC_ACTUALQUANTITY, CC_ACTUALSAMPLEQTY, CC_ACTUALPRICE, CC_ACTUALDISCOUNT, CC_RENTSTOP, CC_CALCPRICE)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", d.getInvoiceHeader().getID(), id(d.getCostCenter()), id(d.getDistributionPoint()),
				id(d.getProduct()), id(d.getSizedefinition()), id(d.getFinishingMethod()), d.getOrigin(), d.getCc_actualquantity(), d.getCc_actualsampleqty(),
				d.getCc_actualprice(), d.getCc_actualdiscount(), d.getCc_rentstop(), d.getCc_calcprice());
	}

	/**
	 * A boxed Long lets a missing reference go on as null instead of 0.
	 */
	private static Long id(PersistentObject po) {
		return po == null ? null : po.getID();
	}

	/**
	 * The generic path is not supported; only create(CostCenterHistInvData) writes rows.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCostCenterHistInvData reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCostCenterHistInvData reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCostCenterHistInvData reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCostCenterHistInvData reads and writes with its own queries");
	}
}
