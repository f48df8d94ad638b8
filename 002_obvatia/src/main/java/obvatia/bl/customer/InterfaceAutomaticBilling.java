package obvatia.bl.customer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Scheduled process 80 (module SAMPLE): automatic billing of samples. A rental quantity adjustment
 * of a sample item marked "auto bill on expiration date" (dialog JRentalQuantityAdjustment) whose
 * expiration date has come is billed from that date on: its quantity leaves the samples (a negative
 * sample adjustment) and enters the chargeable circulation (a positive adjustment that is no
 * sample), both on the expiration date, and the sample is marked as automatically processed so that
 * it is billed once.
 */
@Service
@Scope("prototype")
public class InterfaceAutomaticBilling implements MethodObject {

	private static final String SQL_EXPIRED_SAMPLES = "SELECT RQA.RENTALQTYADJUSTMENT_ID "
			+ "FROM RENTALQTYADJUSTMENT RQA "
			+ "JOIN PRODUCTLISTPERDISTRIBPOINT PLPD ON PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = RQA.PRODUCTLISTPERDISTRIBPOINT_ID "
			+ "JOIN DISTRIBUTIONPOINT DP ON DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID "
			+ "JOIN DEPARTMENT D ON D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
			+ "JOIN CUSTOMER C ON C.CUSTOMER_ID = D.CUSTOMER_ID "
			+ "JOIN BUSINESSUNIT BU ON BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID "
			+ "WHERE BU.PLANT_ID = ? AND RQA.SAMPLEITEM = 'Y' AND RQA.AUTOBILLONEXPIRATIONDATE = 'Y' "
			+ "AND NVL(RQA.AUTOPROCESSED, 'N') = 'N' AND RQA.EXPIRATIONDATE <= ? "
			+ "ORDER BY RQA.EXPIRATIONDATE, RQA.RENTALQTYADJUSTMENT_ID";

	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;

	/** Bills the samples of the plant that expired up to today. */
	public void runProcess(Plant plant) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<Long>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(SQL_EXPIRED_SAMPLES);
			stmt.setLong(1, plant.getID());
			stmt.setDate(2, Date.valueOf(LocalDate.now()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		ScheduledProcessLogFile log = new ScheduledProcessLogFile("AutomaticBilling",
				ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())), null, 0,
				ScheduledProcessLogFile.getSettingLogDestination(plant));
		try {
			for (Long id : ids) {
				RentalQuantityAdjustment sample = new RentalQuantityAdjustment(id);
				pdRentalQuantityAdjustment.load(sample);
				pdRentalQuantityAdjustment.create(billed(sample, true));
				pdRentalQuantityAdjustment.create(billed(sample, false));
				sample.setAutoProcessed(true);
				pdRentalQuantityAdjustment.store(sample);
				Transaction.commit();
				log.addMessageLine("Sample adjustment " + id + " billed from " + sample.getExpirationDate() + ", quantity "
						+ sample.getQuantity());
			}
			log.addMessageLine("Samples billed: " + ids.size());
		} finally {
			log.end();
		}
	}

	/**
	 * One adjustment of the billing of a sample on its expiration date: the negative one that ends
	 * the sample, or the positive chargeable one.
	 */
	static RentalQuantityAdjustment billed(RentalQuantityAdjustment sample, boolean endOfSample) {
		RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
		rqa.setProductListPerDistributionPoint(sample.getProductListPerDistributionPoint());
		rqa.setReasonCode(sample.getReasonCode());
		rqa.setOrigin(sample.getOrigin());
		rqa.setAdjustmentDate(sample.getExpirationDate());
		rqa.setQuantity(endOfSample ? -sample.getQuantity() : sample.getQuantity());
		rqa.setQuantityFirstDelivery(rqa.getQuantity());
		rqa.setSampleItem(endOfSample);
		rqa.setExpirationDate(ABSUtil.getABSMaxDate());
		rqa.setAutoBillOnExpirationDate(false);
		rqa.setAutoProcessed(endOfSample);
		rqa.setRemark("Automatic billing of sample " + sample.getID());
		return rqa;
	}
}
