package obvatia.bl.plant;

import obvatia.bl.GenericService;
import obvatia.dal.AbsTransactional;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ServerArchipelException;

import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.stereotype.Service;

/**
 * Service: plants and business units
 */
@Service
public class PlantService extends GenericService {

	/** one lock per business unit and number sequence (SEQ_DELIVERYNOTE, SEQ_INVOICE, ...) */
	private static final ConcurrentHashMap<String, ReentrantLock> BU_SEQUENCE_LOCKS = new ConcurrentHashMap<String, ReentrantLock>();

	private IPDPlant pdPlant;

	private static ReentrantLock getBUSequenceLock(BusinessUnit bu, String sequenceName) {
		String key = (bu == null ? -1 : bu.getID()) + "." + sequenceName;
		return BU_SEQUENCE_LOCKS.computeIfAbsent(key, k -> new ReentrantLock());
	}

	/**
	 * Locks the number sequence of a business unit for the current thread, so that numbers drawn
	 * from it are given out in order; waits while another thread holds it. Each lock is released by
	 * unlockBUSequence in the same thread.
	 */
	public static void lockBUSequence(BusinessUnit bu, String sequenceName) {
		getBUSequenceLock(bu, sequenceName).lock();
	}

	/**
	 * Releases a lock taken by lockBUSequence; does nothing when the current thread holds none.
	 */
	public static void unlockBUSequence(BusinessUnit bu, String sequenceName) {
		ReentrantLock lock = getBUSequenceLock(bu, sequenceName);
		if (lock.isHeldByCurrentThread())
			lock.unlock();
	}

	/**
	 * Stores a plant with the difference in hours between its time zone and the server's at
	 * present (0 when the plant has no time zone).
	 */
	@AbsTransactional(doCommit = true)
	public void updatePlant(Plant plant) throws ServerArchipelException {
		int hrsDiff = 0;
		if (plant.getTimezone() != null && plant.getTimezone().trim().length() > 0) {
			long now = System.currentTimeMillis();
			int plantOffset = TimeZone.getTimeZone(plant.getTimezone().trim()).getOffset(now);
			int serverOffset = TimeZone.getDefault().getOffset(now);
			hrsDiff = (plantOffset - serverOffset) / 3600000;
		}
		plant.setTimezoneHrsDiff(hrsDiff);
		pdPlant.store(plant);
	}
}
