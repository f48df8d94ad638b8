package obvatia.scan.multiread.listeners;

import obvatia.scan.multiread.events.MultiReadValidationEvent;

/**
 * Told when the validation of a batch of scans starts and when its result is known.
 */
public interface MultiReadValidationListener {

	public void multiReadBatchValidationStarted();

	public void multiReadBatchValidationFinished(MultiReadValidationEvent event);
}
