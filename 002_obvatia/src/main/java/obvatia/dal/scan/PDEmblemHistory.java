package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.EmblemHistory;
import obvatia.dal.PersistenceDelegate;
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
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void setLinesToInvoiced(ArrayList<EmblemHistory> emblemHistories, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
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
