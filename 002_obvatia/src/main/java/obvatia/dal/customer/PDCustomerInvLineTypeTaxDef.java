package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInvLineTypeTaxDef;
import obvatia.exceptions.ServerArchipelException;
import java.sql.PreparedStatement;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.DbUtils;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerInvLineTypeTaxDef.
 */
@Repository
public class PDCustomerInvLineTypeTaxDef implements IPDCustomerInvLineTypeTaxDef {


	@Override
	public void create(CustomerInvLineTypeTaxDef tax) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void removeCustomerInvLineTypeTaxDef(long customerID, long invLineTypeID) throws ServerArchipelException {
		execute("delete from CUSTOMERINVLINETYPETAXDEF where CUSTOMER_ID = ? and INVOICELINETYPE_ID = ?", customerID, invLineTypeID);
	}

	/** runs the statement with the parameters */
	private void execute(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
