package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInterface;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerInterface.
 */
@Repository
public class PDCustomerInterface extends PersistenceDelegate<CustomerInterface> implements IPDCustomerInterface {

	@Override
	public long create(PreparedStatement stmt, CustomerInterface o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("the rows of the CRM interface are only read by the CRM and updated by updatePlantForCustomer");
	}

	@Override
	public void store(PreparedStatement stmt, CustomerInterface o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("the rows of the CRM interface are only read by the CRM and updated by updatePlantForCustomer");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerInterface o) throws Exception {
		throw new UnsupportedOperationException("the rows of the CRM interface are only read by the CRM and updated by updatePlantForCustomer");
	}

	@Override
	public ArrayList<CustomerInterface> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("the rows of the CRM interface are only read by the CRM and updated by updatePlantForCustomer");
	}

	@Override
	public void updatePlantForCustomer(String plantCode, long customerNumber) throws ServerArchipelException {
		// the customer's rows for the CRM get the plant of the customer's new default business unit
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update CUSTOMERINTERFACE set PLANTNUMBER = ? where ABSDELTOCUSTNR = ?");
			stmt.setString(1, plantCode);
			stmt.setString(2, String.valueOf(customerNumber));
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
