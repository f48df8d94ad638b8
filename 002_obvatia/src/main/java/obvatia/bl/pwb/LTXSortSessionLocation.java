/*
 * One place of a sorting station used within a sort session, named by its row and position codes,
 * with a sort string and a count of items placed there.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class LTXSortSessionLocation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int itemsInLocation;
	private LTXSortSession ltxSortSession;
	private String positionCode;
	private String rowCode;
	/**
	 * The service fills it with the client's legacy code.
	 */
	private String sortString;

	/**
	 * The service passes -1, then replaces it with the ID returned by create so that the location
	 * contents can reference the location.
	 */
	public LTXSortSessionLocation(long id) {
		super(id);
	}

	public int getItemsInLocation() {
		return itemsInLocation;
	}

	public void setItemsInLocation(int itemsInLocation) {
		this.itemsInLocation = itemsInLocation;
	}

	public LTXSortSession getLtxSortSession() {
		return ltxSortSession;
	}

	public void setLtxSortSession(LTXSortSession ltxSortSession) {
		this.ltxSortSession = ltxSortSession;
	}

	public String getPositionCode() {
		return positionCode;
	}

	public void setPositionCode(String positionCode) {
		this.positionCode = positionCode;
	}

	public String getRowCode() {
		return rowCode;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public String getSortString() {
		return sortString;
	}

	public void setSortString(String sortString) {
		this.sortString = sortString;
	}
}
