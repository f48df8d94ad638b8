/*
 * Holds a saved view of a grid: its owner, whether it is shared, whether all rows load
 * automatically, and its view columns, view filters and ViewMiscFilter entries. The three add
 * methods create their list on first use and append without duplicate checks, keeping insertion
 * order. Descriptions per language come from PersistentObjectDesc. IApplicationAccessMgr declares
 * getViewColumnsForGridView, getViewFiltersForGridView and getViewMiscFiltersForGridView, which
 * take a view ID and return lists of the same element types.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Language;

public class GridView extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * This flag and shared both default to false until set.
	 */
	private boolean autoLoadAllRows;
	/** the code that its code/description form sets; GRIDVIEW keeps none, as a view is known by its description */
	private String code;
	private String description;
	/**
	 * Grid.setDefaultGridView does not set this back reference, so both sides are set separately.
	 */
	private Grid grid;
	private SysUserProfile ownerUser;
	private boolean shared;
	private ArrayList<ViewColumn> viewColumns;
	private ArrayList<ViewFilter> viewFilters;
	private ArrayList<ViewMiscFilter> viewMiscFilter;

	public GridView() {
	}

	public GridView(long id) {
		super(id);
	}

	public boolean isAutoLoadAllRows() {
		return autoLoadAllRows;
	}

	public void setAutoLoadAllRows(boolean autoLoadAllRows) {
		this.autoLoadAllRows = autoLoadAllRows;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public Grid getGrid() {
		return grid;
	}

	public void setGrid(Grid grid) {
		this.grid = grid;
	}

	public void setOwnerUser(SysUserProfile ownerUser) {
		this.ownerUser = ownerUser;
	}

	public SysUserProfile getOwnerUser() {
		return ownerUser;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public ArrayList<ViewColumn> getViewColumns() {
		return viewColumns;
	}

	public void setViewColumns(ArrayList<ViewColumn> viewColumns) {
		this.viewColumns = viewColumns;
	}

	public ArrayList<ViewFilter> getViewFilters() {
		return viewFilters;
	}

	public void setViewFilters(ArrayList<ViewFilter> viewFilters) {
		this.viewFilters = viewFilters;
	}

	public ArrayList<ViewMiscFilter> getViewMiscFilter() {
		return viewMiscFilter;
	}

	public void setViewMiscFilter(ArrayList<ViewMiscFilter> viewMiscFilter) {
		this.viewMiscFilter = viewMiscFilter;
	}

	public void addViewColumn(ViewColumn column) {
		if (viewColumns == null)
			viewColumns = new ArrayList<ViewColumn>();
		viewColumns.add(column);
	}

	public void addViewFilter(ViewFilter viewFilter) {
		if (viewFilters == null)
			viewFilters = new ArrayList<ViewFilter>();
		viewFilters.add(viewFilter);
	}

	public void addViewMiscFilter(ViewMiscFilter filter) {
		if (viewMiscFilter == null)
			viewMiscFilter = new ArrayList<ViewMiscFilter>();
		viewMiscFilter.add(filter);
	}

	/** @return the description in the given language, or else the description of the view */
	public String getUserFriendlyDescription(Language language) {
		// Falls back when the language lookup gives null or an entry whose text is null; the
		// fallback field may itself be null.
		DescriptionObject inLanguage = getDescription(language);
		return inLanguage != null && inLanguage.getDescription() != null ? inLanguage.getDescription() : description;
	}
}
