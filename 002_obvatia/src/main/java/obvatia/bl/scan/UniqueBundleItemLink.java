/*
 * Persistent record linking one UniqueItem to one UniqueBundle, together with the date of the
 * bundle scan; both constructors leave all three values null until the setters run, and the ID
 * comes either from the id constructor or from PersistentObject's default.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class UniqueBundleItemLink extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date bundleScanDate;
	private UniqueBundle uniqueBundle;
	private UniqueItem uniqueItem;

	public UniqueBundleItemLink() {
	}

	public UniqueBundleItemLink(long id) {
		super(id);
	}

	public Date getBundleScanDate() {
		return bundleScanDate;
	}

	public void setBundleScanDate(Date bundleScanDate) {
		this.bundleScanDate = bundleScanDate;
	}

	public void setUniqueBundle(UniqueBundle uniqueBundle) {
		this.uniqueBundle = uniqueBundle;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public UniqueBundle getUniqueBundle() {
		return uniqueBundle;
	}
}
