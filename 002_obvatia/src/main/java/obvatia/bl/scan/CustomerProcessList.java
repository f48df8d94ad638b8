/*
 * Links a SortingColor to a Workstation as a persistent object; both references are stored and
 * returned unchanged, null until set.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.product.SortingColor;

public class CustomerProcessList extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The field and its accessors keep the lower-case spelling getSortingcolor and
	 * setSortingcolor.
	 */
	private SortingColor sortingcolor;
	private Workstation workstation;

	public CustomerProcessList() {
	}

	public SortingColor getSortingcolor() {
		return sortingcolor;
	}

	public void setSortingcolor(SortingColor sortingcolor) {
		this.sortingcolor = sortingcolor;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public Workstation getWorkstation() {
		return workstation;
	}
}
