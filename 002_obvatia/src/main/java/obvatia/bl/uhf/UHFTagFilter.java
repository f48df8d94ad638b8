package obvatia.bl.uhf;

import java.io.Serializable;

/**
 * UHFTag Filter of the uhf domain, as its callers use it.
 */
public class UHFTagFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean containerTag;
	private Object scanPrefixFilter;

	public UHFTagFilter() {
	}

	public boolean isContainerTag() {
		return containerTag;
	}

	public Object getScanPrefixFilter() {
		return scanPrefixFilter;
	}
}
