package obvatia.forms.scan;

import java.awt.Frame;

/**
 * The batch received from the laundry, read in one go: its contents per product and size, as an
 * inscan batch shows them.
 */
@SuppressWarnings("serial")
public class MultiReadRFLBatchContentsTable extends MultiReadInscanBatchContentsTable {

	public MultiReadRFLBatchContentsTable(Frame f) {
		super(f);
	}
}
