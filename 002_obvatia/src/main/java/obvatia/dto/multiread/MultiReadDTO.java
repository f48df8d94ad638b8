/*
 * Serializable bundle of one multi-read scan batch and the ID codes read with it, plus container
 * and virtual-bundle flags, string parameters and an optional reader configuration key. The
 * constructor fixes the batch and codes, and everything else is set afterwards.
 */
package obvatia.dto.multiread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import obvatia.bl.scan.MultiReadScanBatch;

public class MultiReadDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private MultiReadScanBatch batch;
	private boolean container;
	private ArrayList<String> idcodes;
	private Map<String, String> params;
	private Long uhfReaderConfigurationID;
	private boolean virtualBundles;

	/**
	 * Copies the set into a new list in the set's iteration order, so later changes to the set do
	 * not reach this object. A null set throws NullPointerException.
	 */
	public MultiReadDTO(MultiReadScanBatch multiReadScanBatch, Set<String> set) {
		this.batch = multiReadScanBatch;
		this.idcodes = new ArrayList<String>(set);
	}

	public MultiReadScanBatch getBatch() {
		return batch;
	}

	public boolean isContainer() {
		return container;
	}

	public void setContainer(boolean container) {
		this.container = container;
	}

	/**
	 * Returns the internal list itself, so edits by the caller change this object's codes.
	 */
	public ArrayList<String> getIdcodes() {
		return idcodes;
	}

	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * Stores the map as given, not a copy; it is null until set.
	 */
	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	/** @return the UHF reader configuration of the reads, 0 for reads of no UHF reader */
	public long getUhfReaderConfigurationID() {
		return uhfReaderConfigurationID == null ? 0 : uhfReaderConfigurationID;
	}

	/**
	 * Accepts null; for example, setting null makes the getter return 0, while setting 7L makes it
	 * return 7.
	 */
	public void setUhfReaderConfigurationID(Long uhfReaderConfigurationID) {
		this.uhfReaderConfigurationID = uhfReaderConfigurationID;
	}

	public boolean isVirtualBundles() {
		return virtualBundles;
	}

	public void setVirtualBundles(boolean virtualBundles) {
		this.virtualBundles = virtualBundles;
	}
}
