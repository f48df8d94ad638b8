package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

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
public class PDCustomerInvLineTypeTaxDef extends PersistenceDelegate<PersistentObject> implements IPDCustomerInvLineTypeTaxDef {


	@Override
	public void create(CustomerInvLineTypeTaxDef tax) throws ServerArchipelException {
		execute("insert into CUSTOMERINVLINETYPETAXDEF (CUSTOMER_ID, INVOICELINETYPE_ID, TAXGROUP_ID) values (?, ?, ?)", tax.getCustomer().getID(),
				tax.getInvoiceLineType().getID(), tax.getTaxGroup().getID());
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

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerInvLineTypeTaxDef reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerInvLineTypeTaxDef reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCustomerInvLineTypeTaxDef reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerInvLineTypeTaxDef reads and writes with its own queries");
	}
}
