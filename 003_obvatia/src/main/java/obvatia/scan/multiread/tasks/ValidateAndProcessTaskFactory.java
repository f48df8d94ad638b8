/*
 * Chooses the task subclass for a screen number. Screens 5, 6, 7, 8, 14 and 19 get their own
 * variants, and every other screen, including 10 and 20, gets the standard task. The operation
 * type is passed through unchanged; the base constructor may downgrade it.
 */
package obvatia.scan.multiread.tasks;

import obvatia.comm.MultiReadScanEvent;

import java.util.Set;

public class ValidateAndProcessTaskFactory {

	public static ValidateAndProcessTask getTask(int screen, TaskOperationType operationType,
			Set<MultiReadScanEvent> events) {
		switch (screen) {
		case 5:
			return new ValidateAndProcessStackCheckMultiRead(screen, operationType, events);
		case 6:
			return new ValidateAndProcessTaskDirectIssuePoolGarments(screen, operationType, events);
		case 7:
			return new ValidateAndProcessTaskReceiveItemsFromPurchaseOrder(screen, operationType, events);
		case 8:
			return new ValidateAndProcessTaskIssuePoolItemsFromStock(screen, operationType, events);
		case 14:
			return new ValidateAndProcessTaskIssueStockDelivery(screen, operationType, events);
		case 19:
			return new ValidateAndProcessTaskReceiveItemsInStock(screen, operationType, events);
		// The default branch handles any unlisted screen number, so this method never returns
		// null.
		default: {
			return new ValidateAndProcessStandardMultiRead(screen, operationType, events);
		}
		}
	}
}
