package obvatia.dal.pwb;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * The images (photos) taken of the unique residential items.
 */
@Repository
public class PDUniqueResidItemImage implements IPDUniqueResidItemImage {

	@Override
	public int getNumberOfImages(long uniqueResidentialItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from UNIQUERESIDITEMIMAGE where uniqueresidentialitem_id = ?");
			stmt.setLong(1, uniqueResidentialItemID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
