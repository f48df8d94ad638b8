/*
 * Adds to the generic SterilizationRun delegate charge-number checks and lookups, single-field
 * updates keyed by run ID (status, cool-down time, employees, rejection reason, charge number),
 * and lookups of a run by sterilizer code, cart, sterilizer address and port, batch, or charge
 * number with business unit. Status is passed as long to updatePackForSterilizationRun and
 * updateStatusSRForRejection, but as int to updateStatus and read back as int by getSRStatus.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.ors.UniqueORPackSterile;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of SterilizationRun objects, implemented by PDSterilizationRun.
 */
public interface IPDSterilizationRun extends IPersistenceDelegate<SterilizationRun> {

	public boolean isChargeNumberUnique(String chargeNumber) throws ServerArchipelException;

	public void updateSterilizationRunForRecallPacks(SterilizationRun sr) throws ServerArchipelException;

	/**
	 * Works on one UniqueORPackSterile, taking a long status and a charge number string alongside
	 * it.
	 */
	public void updatePackForSterilizationRun(UniqueORPackSterile uorps, long status, String chargeNumber)
			throws ServerArchipelException;

	public void updateStatusSRForRejection(long srID, long status) throws ServerArchipelException;

	public void updateSterilizationRunReprintRecallReport(long sterilizationRunID) throws ServerArchipelException;

	public void updateStatus(long sterilizationRunID, int status) throws ServerArchipelException;

	public void updateCoolDownTime(long sterilizationRunID, int coolDownTime) throws ServerArchipelException;

	/**
	 * Sets reason code and employee together in one call.
	 */
	public void updateRejectionStatusReasonCodeAndEmployee(long sterilizationRunID, long reasonCodeID, long empID)
			throws ServerArchipelException;

	public void updateApprovalEmp(long sterilizationRunID, long approvalEmpID) throws ServerArchipelException;

	public void updateSterilizationEmp(long sterilizationRunID, long sterilizationEmpID) throws ServerArchipelException;

	public SterilizationRun findSterilizationRunCleanRoomChargeForSterilizer(String sterilizerCode)
			throws ServerArchipelException;

	public SterilizationRun getSterilizationRunForDock(long cartID) throws ServerArchipelException;

	public int getSRStatus(long srID) throws ServerArchipelException;

	/**
	 * Identifies the sterilizer by an IP address string and a long port, together with the cart
	 * ID.
	 */
	public SterilizationRun getSterilizationRunForSterilizerScan(String ipAddress, long port, long cartID)
			throws ServerArchipelException;

	public String getChargeNumberForUniqueItem(long uniqueItemID) throws ServerArchipelException;

	public void updateChargeNumber(long sterilizationRunID, String chargeNumber) throws ServerArchipelException;

	/**
	 * Returns the count as an int for one run ID.
	 */
	public int getNumberOfCarts(long sterRunID) throws ServerArchipelException;

	public SterilizationRun findSterilizationRunForCleanroomBatch(long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * Takes the business unit ID together with the charge number.
	 */
	public SterilizationRun findSterilizationRunForChargeNumberAndBU(long businessUnitID, String chargeNumber)
			throws ServerArchipelException;
}
