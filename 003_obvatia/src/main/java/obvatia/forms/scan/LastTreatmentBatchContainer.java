package obvatia.forms.scan;

import obvatia.bl.ors.CleanroomBatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the treatment batch chosen last on this workstation, so every scan form works on the same
 * batch; the forms that listen are told when another batch is chosen.
 */
public final class LastTreatmentBatchContainer {

	/** Told when another treatment batch is chosen. */
	public interface SelectTreatmentBatchListener {
		void cleanroomBatchSelected(CleanroomBatch selectedCleanroomBatch);
	}

	private static final LastTreatmentBatchContainer INSTANCE = new LastTreatmentBatchContainer();

	private final List<SelectTreatmentBatchListener> listeners = new ArrayList<SelectTreatmentBatchListener>();
	private CleanroomBatch batch;

	private LastTreatmentBatchContainer() {
	}

	public static LastTreatmentBatchContainer getInstance() {
		return INSTANCE;
	}

	public synchronized CleanroomBatch getBatch() {
		return batch;
	}

	public synchronized boolean hasBatch() {
		return batch != null;
	}

	public void setBatch(CleanroomBatch batch) {
		List<SelectTreatmentBatchListener> toTell;
		synchronized (this) {
			this.batch = batch;
			toTell = new ArrayList<SelectTreatmentBatchListener>(listeners);
		}
		for (SelectTreatmentBatchListener listener : toTell) {
			listener.cleanroomBatchSelected(batch);
		}
	}

	public synchronized void addTreatmentBatchChangeListener(SelectTreatmentBatchListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeTreatmentBatchChangeListener(SelectTreatmentBatchListener listener) {
		listeners.remove(listener);
	}
}
