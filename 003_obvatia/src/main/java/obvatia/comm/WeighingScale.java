/*
 * Stand-in for a weighing scale on a serial port: no serial port library is in the build and the
 * device can't be had here.
 */
package obvatia.comm;

/**
 * The weighing scale of the workstation. The client only opens it to see whether the workstation
 * has a scale (ABSSettings.openWeighingScale) and closes it again; it reads no weight from it.
 */
public class WeighingScale {

	private boolean open = true;

	public void close() {
		open = false;
	}

	@Override
	public String toString() {
		return "weighing scale (" + (open ? "open" : "closed") + ")";
	}
}
