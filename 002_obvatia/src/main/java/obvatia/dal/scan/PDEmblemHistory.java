package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.product.EmblemProduct;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.garment.SQLinesToInvoice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of EmblemHistory.
 */
@Repository
public class PDEmblemHistory extends PersistenceDelegate<EmblemHistory> implements IPDEmblemHistory {

	@Override
	public Collection<?> getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date startDate, Date endDate, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		// the customer's emblems issued till the end date that no invoice holds yet (on the business unit, when given)
		long buID = businessUnit == null ? -1 : businessUnit.getID();
		ArrayList<Object> params = new ArrayList<Object>(java.util.Arrays.asList(customer.getID(), buID, buID, endDate));
		String sql = "select EMBLEMHISTORY_ID, BUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, EMBLEMPRODUCT_ID, EMBLEMTEMPLATELINE_ID, "
				+ "EMBLEMTYPE, ISSUEDATE, QUANTITY, EMBLEMCHARGE, AMOUNT, STATUS from EMBLEMHISTORY where CUSTOMER_ID = ? and INVOICEHEADER_ID is null "
				+ "and (? = -1 or INVOICEDBUSINESSUNIT_ID = ?) and trunc(ISSUEDATE) <= ?"
				+ SQLinesToInvoice.activityFilter("PRODUCT_ID", custActivities, params) + " order by ISSUEDATE, EMBLEMHISTORY_ID";
		return SQLinesToInvoice.query(sql, rs -> {
			EmblemHistory eh = new EmblemHistory();
			eh.setID(rs.getLong(1));
			eh.setCustomer(customer);
			eh.setBusinessUnit(new BusinessUnit(rs.getLong(2)));
			long id = rs.getLong(3);
			eh.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
			eh.setProduct(new Product(rs.getLong(4)));
			eh.setSizeDefinition(new SizeDefinition(rs.getLong(5)));
			id = rs.getLong(6);
			eh.setEmblemProduct(rs.wasNull() ? null : new EmblemProduct(id));
			id = rs.getLong(7);
			eh.setEmblemTemplateLine(rs.wasNull() ? null : new EmblemTemplateLine(id));
			eh.setEmblemType(rs.getInt(8));
			eh.setIssueDate(rs.getDate(9));
			eh.setQuantity(rs.getLong(10));
			eh.setEmblemCharge(rs.getDouble(11));
			eh.setAmount(rs.getDouble(12));
			eh.setStatus(rs.getInt(13));
			return eh;
		}, params);
	}

	@Override
	public void setLinesToInvoiced(ArrayList<EmblemHistory> emblemHistories, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		for (EmblemHistory eh : emblemHistories)
			updateColumn("EMBLEMHISTORY", "INVOICEHEADER_ID", eh.getID(), Long.valueOf(invoiceHeader.getID()));
	}

	@Override
	public void setLinesToInvoicedForSalesOrder(ArrayList gshForSalesOrderLineEmblemsInvoiced, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<?> getLinesToInvoice(BusinessUnit currentBusinessUnit, Customer customer, Date invoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void store(EmblemHistory embHistory) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}


	@Override
	public long create(PreparedStatement stmt, EmblemHistory obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDEmblemHistory reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, EmblemHistory obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDEmblemHistory reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmblemHistory obj) throws Exception {
		throw new UnsupportedOperationException("PDEmblemHistory reads and writes with its own queries");
	}
}
