package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * A filter of the UHF tags (UHFTAGFILTER): the scan prefix of the tags it accepts, and whether
 * those tags are the tags of containers.
 */
public class UHFTagFilter extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean containerTag;
	private String scanPrefixFilter;

	public UHFTagFilter() {
	}

	public UHFTagFilter(long id) {
		super(id);
	}

	public boolean isContainerTag() {
		return containerTag;
	}

	public void setContainerTag(boolean containerTag) {
		this.containerTag = containerTag;
	}

	public String getScanPrefixFilter() {
		return scanPrefixFilter;
	}

	public void setScanPrefixFilter(String scanPrefixFilter) {
		this.scanPrefixFilter = scanPrefixFilter;
	}
}
