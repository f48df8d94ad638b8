package obvatia.dal.customer;

import obvatia.bl.customer.CPLTransition;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the transitions of the customer product lists (table CPLTRANSITION): the standard delivery line
 * renewed and the new line that follows it, with the user and the time, as PDStandardDeliveryLine records them under
 * the module ROUTEOPTTCS; listed in the order written.
 */
@Repository
public class PDCPLTransition extends PDSimpleTable<CPLTransition> implements IPDCPLTransition {

	public PDCPLTransition() {
		super("CPLTRANSITION", "CPLTRANSITION_ID", "OLDSTANDARDDELIVERYLINE_ID", "NEWSTANDARDDELIVERYLINE_ID");
	}

	@Override
	protected CPLTransition newObject() {
		return new CPLTransition();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, CPLTransition o) throws SQLException {
		stmt.setLong(idx++, o.getOldStandardDeliveryLine().getID());
		stmt.setLong(idx++, o.getNewStandardDeliveryLine().getID());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, CPLTransition o) throws SQLException {
		o.setOldStandardDeliveryLine(new StandardDeliveryLine(rs.getLong(idx++)));
		o.setNewStandardDeliveryLine(new StandardDeliveryLine(rs.getLong(idx++)));
		return idx;
	}
}
