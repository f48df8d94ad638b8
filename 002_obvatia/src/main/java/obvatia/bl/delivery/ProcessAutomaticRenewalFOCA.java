package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDFreeOfChargeAdjustment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Scheduled process 143: automatic renewal of the free-of-charge adjustments (FOCA). A contract
 * row (adjustment type 1 or 4) marked "renew on expiration date" whose expiration date has come
 * gets a follow-up contract row of the same type and quantity from that date, for a period of the
 * same length, with its closing row (type 3) made as when a contract row is entered in the dialog
 * (IPDFreeOfChargeAdjustment.actionsAfterCreateFromDialog). A contract already followed by a
 * contract row on its expiration date is not renewed again.
 */
@Service
@Scope("prototype")
public class ProcessAutomaticRenewalFOCA implements MethodObject {

	private static final String SQL_TO_RENEW = "SELECT F.FREEOFCHARGEADJUSTMENT_ID, F.PRODUCTLISTPERDISTRIBPOINT_ID, F.QUANTITY, "
			+ "F.ADJUSTMENTDATE, F.EXPIRATIONDATE, F.ADJUSTMENTTYPE "
			+ "FROM FREEOFCHARGEADJUSTMENT F "
			+ "JOIN PRODUCTLISTPERDISTRIBPOINT PLPD ON PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = F.PRODUCTLISTPERDISTRIBPOINT_ID "
			+ "JOIN DISTRIBUTIONPOINT DP ON DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID "
			+ "JOIN DEPARTMENT D ON D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
			+ "JOIN CUSTOMER C ON C.CUSTOMER_ID = D.CUSTOMER_ID "
			+ "JOIN BUSINESSUNIT BU ON BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID "
			+ "WHERE BU.PLANT_ID = ? AND F.ADJUSTMENTTYPE IN (1, 4) AND F.RENEWONEXPIRATIONDATE = 1 "
			+ "AND F.EXPIRATIONDATE IS NOT NULL AND F.EXPIRATIONDATE > F.ADJUSTMENTDATE AND F.EXPIRATIONDATE <= ? "
			+ "AND NOT EXISTS (SELECT 1 FROM FREEOFCHARGEADJUSTMENT N WHERE N.PRODUCTLISTPERDISTRIBPOINT_ID = F.PRODUCTLISTPERDISTRIBPOINT_ID "
			+ "AND N.ADJUSTMENTTYPE IN (1, 4) AND N.ADJUSTMENTDATE = F.EXPIRATIONDATE) "
			+ "ORDER BY F.EXPIRATIONDATE";

	private IPDFreeOfChargeAdjustment pdFreeOfChargeAdjustment;

	/**
	 * Renews the contracts of the plant of the plant process that expired up to today. Contracts
	 * that expired more than one period ago are renewed one period per run.
	 *
	 * @param overuseContractRenewal the plant's setting OVERUSECONTRACTRENEWAL; the caller runs the
	 *            renewal only when it is not 0, no other meaning of its value is known
	 */
	public void renewContract(PlantProcess plantProcess, int overuseContractRenewal) throws ServerArchipelException {
		Date today = Date.valueOf(LocalDate.now());
		ArrayList<FreeOfChargeAdjustment> toRenew = new ArrayList<FreeOfChargeAdjustment>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(SQL_TO_RENEW);
			stmt.setLong(1, plantProcess.getPlant().getID());
			stmt.setDate(2, today);
			rs = stmt.executeQuery();
			while (rs.next()) {
				FreeOfChargeAdjustment foca = new FreeOfChargeAdjustment(rs.getLong(1));
				foca.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(rs.getLong(2)));
				foca.setQuantity(rs.getInt(3));
				foca.setAdjustmentDate(rs.getDate(4));
				foca.setExpirationDate(rs.getDate(5));
				foca.setAdjustmentType(rs.getInt(6));
				toRenew.add(foca);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "_Ok");
		int renewed = 0;
		for (FreeOfChargeAdjustment old : toRenew) {
			FreeOfChargeAdjustment renewal = renewal(old);
			pdFreeOfChargeAdjustment.create(renewal);
			pdFreeOfChargeAdjustment.actionsAfterCreateFromDialog(renewal);
			Transaction.commit();
			log.addMessageLine("Free of charge adjustment " + old.getID() + " renewed from " + renewal.getAdjustmentDate()
					+ " to " + renewal.getExpirationDate() + ", quantity " + renewal.getQuantity());
			renewed++;
		}
		log.addMessageLine("Free of charge adjustments renewed: " + renewed);
		log.end();
	}

	/** The follow-up of a contract row: same type, quantity and period length, from its expiration date. */
	static FreeOfChargeAdjustment renewal(FreeOfChargeAdjustment old) {
		LocalDate from = old.getExpirationDate().toLocalDate();
		long days = ChronoUnit.DAYS.between(old.getAdjustmentDate().toLocalDate(), from);
		FreeOfChargeAdjustment renewal = new FreeOfChargeAdjustment();
		renewal.setProductListPerDistributionPoint(old.getProductListPerDistributionPoint());
		renewal.setAdjustmentType(old.getAdjustmentType());
		renewal.setQuantity(old.getQuantity());
		renewal.setAdjustmentDate(Date.valueOf(from));
		renewal.setExpirationDate(Date.valueOf(from.plusDays(days)));
		renewal.setRenewOnExpirationDate(1);
		renewal.setRemark("Automatic renewal of " + old.getID());
		return renewal;
	}
}
