package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Scheduled processes 141 and 142: the chipping rate (percentage of the items that carry a chip)
 * of the exchange cart cycles whose clean return is done and that have no rate yet. No formula is
 * given anywhere; both are read from the cycle's own figures:
 * <ul>
 * <li>standard (141, formula 1): of the items returned, the share read by their chip, real scanned
 * in / (real scanned in + counted in);</li>
 * <li>deviating, on the stock (142, formula 2): of the cart's stock, the share read by their chip
 * going out, real scanned out / par.</li>
 * </ul>
 * A cycle without items to divide by keeps no rate.
 */
@Service
@Scope("prototype")
public class ProcessChippingRate implements MethodObject {

	public static final int FORMULA_STANDARD = 1;
	public static final int FORMULA_STOCK = 2;

	private static final String SQL_CYCLES = "SELECT ECC.EXCHANGECARTCYCLE_ID, ECC.REALSCANNEDIN, ECC.COUNTEDIN, ECC.REALSCANNEDOUT, ECC.PAR "
			+ "FROM EXCHANGECARTCYCLE ECC "
			+ "JOIN EXCHANGECART EC ON EC.EXCHANGECART_ID = ECC.EXCHANGECART_ID "
			+ "JOIN DISTRIBUTIONPOINT DP ON DP.DISTRIBUTIONPOINT_ID = EC.DISTRIBUTIONPOINT_ID "
			+ "JOIN DEPARTMENT D ON D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
			+ "JOIN CUSTOMER C ON C.CUSTOMER_ID = D.CUSTOMER_ID "
			+ "JOIN BUSINESSUNIT BU ON BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID "
			+ "WHERE BU.PLANT_ID = ? AND ECC.CLEANRETURNDATE IS NOT NULL AND (ECC.CHIPPINGRATE IS NULL OR ECC.CHIPPINGRATE = 0)";

	private static final String SQL_UPDATE = "UPDATE EXCHANGECARTCYCLE SET CHIPPINGRATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
			+ "WHERE EXCHANGECARTCYCLE_ID = ?";

	private Session session = AppServer.getCurrentSession();

	public void calculateChippingPercentage(PlantProcess plantProcess, int formula) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement update = null;
		ResultSet rs = null;
		int updated = 0;
		try {
			stmt = con.prepareStatement(SQL_CYCLES);
			update = con.prepareStatement(SQL_UPDATE);
			stmt.setLong(1, plantProcess.getPlant().getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				int rate = chippingRate(formula, rs.getInt(2), rs.getInt(3), rs.getInt(4), rs.getInt(5));
				if (rate < 0) {
					continue;
				}
				update.setInt(1, rate);
				update.setLong(2, session != null && session.getSysUserProfile() != null ? session.getSysUserProfile().getID() : -1);
				update.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				update.setLong(4, rs.getLong(1));
				update.executeUpdate();
				updated++;
			}
			Transaction.commit();
		} catch (Exception e) {
			Transaction.rollback();
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
			DbUtils.close(update);
		}
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "_Ok");
		log.addMessageLine("Chipping rates calculated (" + (formula == FORMULA_STOCK ? "stock" : "standard") + " formula): " + updated);
		log.end();
	}

	/** The rate in whole percents (0-100), -1 when there is nothing to divide by. */
	static int chippingRate(int formula, int realScannedIn, int countedIn, int realScannedOut, int par) {
		int chipped = formula == FORMULA_STOCK ? realScannedOut : realScannedIn;
		int total = formula == FORMULA_STOCK ? par : realScannedIn + countedIn;
		if (total <= 0) {
			return -1;
		}
		return Math.min(100, Math.round(chipped * 100f / total));
	}
}
