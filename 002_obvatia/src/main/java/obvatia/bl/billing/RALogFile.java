package obvatia.bl.billing;

import java.io.Serializable;

/**
 * RALog File of the billing domain, as its callers use it.
 */
public class RALogFile implements Serializable {

	private static final long serialVersionUID = 1L;


	public RALogFile() {
	}

	public void close() {
		// GENERATED: needs its rule
	}

	public void write(String text) {
		// GENERATED: needs its rule
	}

	public void write(String text, int number) {
		// GENERATED: needs its rule
	}
}
