package obvatia.bl.plant;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Delivery note, invoice and work order numbers are drawn under the lock of the business unit's
 * sequence: a second process waits until the first has released it.
 */
class PlantServiceTest {

	@Test
	void aLockedSequenceWaitsUntilItIsReleased() throws Exception {
		BusinessUnit bu = new BusinessUnit(1);
		PlantService.lockBUSequence(bu, "SEQ_DELIVERYNOTE");
		CountDownLatch locked = new CountDownLatch(1);
		Thread other = new Thread(() -> {
			PlantService.lockBUSequence(new BusinessUnit(1), "SEQ_DELIVERYNOTE");
			locked.countDown();
			PlantService.unlockBUSequence(new BusinessUnit(1), "SEQ_DELIVERYNOTE");
		});
		other.start();
		try {
			assertFalse(locked.await(200, TimeUnit.MILLISECONDS));
			// another sequence of the same business unit is not held up
			PlantService.lockBUSequence(bu, "SEQ_INVOICE");
			PlantService.unlockBUSequence(bu, "SEQ_INVOICE");
		} finally {
			PlantService.unlockBUSequence(bu, "SEQ_DELIVERYNOTE");
		}
		assertTrue(locked.await(2, TimeUnit.SECONDS));
		other.join();
	}
}
