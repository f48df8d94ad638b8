/*
 * Rebuilds the DELIVERYAVERAGE rows of one plant from DELIVERYHISTORY, using one delete and one
 * insert-select. processFillDeliveryAverage is the only working entry point: the generic delegate
 * operations throw UnsupportedOperationException.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import obvatia.dal.SqlHelper;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of DeliveryAverage.
 */
@Repository
public class PDDeliveryAverage extends PersistenceDelegate<PersistentObject> implements IPDDeliveryAverage {


	@Override
	public void processFillDeliveryAverage(PlantProcess plantprocess) throws ServerArchipelException {
		// the averages of the plant are filled again: per distribution point and article the rounded-up average of its latest
		// deliveries (as many as the averages of delivery variations take) processed by a business unit of the plant
		long plantID = plantprocess.getPlant().getID();
		// One clock reading supplies both CALCULATIONDATE (as a date) and TIMESTAMP, so every row
		// of a run shares them.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The old rows go first, so the insert replaces the plant's averages instead of adding a
		// second set.
		SqlHelper.execute("delete from DELIVERYAVERAGE where PLANT_ID = ?", plantID);
		// The six placeholders take, in order: the plant ID, the date, the user and the time for
		// the inserted columns, the plant ID again for the business unit filter, and the limit on
		// RN. For example, a group whose four latest deliveries are 3, 4, 4 and 6 gets ceil(4.25)
		// = 5 with count 4. A group with only two deliveries is averaged over those two, with
		// count 2. Equal delivery dates are ordered by TIMESTAMP.
		SqlHelper.execute("insert into DELIVERYAVERAGE (PLANT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, AVERAGEAMOUNT,"
				+ " NUMBEROFDELIVERIES, CALCULATIONDATE, SYSTEMUSER_ID, TIMESTAMP) select ?, DP_ID, P_ID, S_ID, F_ID, ceil(avg(AMOUNT)), count(*), ?, ?, ?"
				+ " from (select DH.DISTRIBUTIONPOINT_LINK_ID DP_ID, DH.PRODUCT_LINK_ID P_ID, DH.SIZEDEFINITION_LINK_ID S_ID, DH.FINISHINGMETHOD_ID F_ID,"
				+ " DH.AMOUNTDELIVERED AMOUNT, row_number() over (partition by DH.DISTRIBUTIONPOINT_LINK_ID, DH.PRODUCT_LINK_ID, DH.SIZEDEFINITION_LINK_ID,"
				+ " DH.FINISHINGMETHOD_ID order by DH.DELIVERYDATE desc, DH.TIMESTAMP desc) RN from DELIVERYHISTORY DH, BUSINESSUNIT BU"
				+ " where BU.BUSINESSUNIT_ID = DH.PROCESSBUSINESSUNIT_ID and BU.PLANT_ID = ?) LATEST where RN <= ? group by DP_ID, P_ID, S_ID, F_ID",
				plantID, new java.sql.Date(now.getTime()), plantprocess.getSystemUserID(), now, plantID, AVERAGE_DELIVERIES);
	}

	/** the number of latest deliveries that an average takes */
	private static final int AVERAGE_DELIVERIES = 4;

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// None of the generic row operations apply to this table, so each of them throws.
		throw new UnsupportedOperationException("PDDeliveryAverage reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDDeliveryAverage reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDDeliveryAverage reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryAverage reads and writes with its own queries");
	}
}
