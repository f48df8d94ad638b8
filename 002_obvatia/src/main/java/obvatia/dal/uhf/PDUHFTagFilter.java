package obvatia.dal.uhf;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * The filters of the UHF tags: which tags (by their scan prefix) the readers accept, and which of
 * them are the tags of containers.
 */
@Repository
public class PDUHFTagFilter implements IPDUHFTagFilter {

	/** @return whether a filter for the tags of containers is defined */
	@Override
	public boolean existsUHFTagForContainers() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from UHFTAGFILTER where containertag = 'Y'");
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
