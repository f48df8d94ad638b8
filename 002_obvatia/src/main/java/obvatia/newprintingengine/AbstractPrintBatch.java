package obvatia.newprintingengine;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reports printed together, from the start of the batch to its end, on the batch's printers.
 * The printing engine counts the batches in progress.
 */
public abstract class AbstractPrintBatch {

	private final Set<String> printers;

	protected AbstractPrintBatch(Collection<String> printers) {
		this.printers = new LinkedHashSet<String>(printers);
	}

	public Set<String> getPrinters() {
		return printers;
	}
}
