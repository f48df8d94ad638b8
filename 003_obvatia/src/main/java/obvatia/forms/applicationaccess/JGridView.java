/*
 * Provides the editing panel for a saved grid view: its description, which table columns are shown
 * and in what order, whether all rows load at once, and its row filters. initialize builds the
 * form as tabs; mapObjectToScreen fills the column check list through configureCheckList and links
 * each filter to a table model column before handing the filters to the filter table.
 * mapScreenToObject reads the list back into numbered view columns. setActualTableModel relies on
 * viewFilterTable, which initTable creates during initialize, and it must run before
 * mapObjectToScreen, which reads the model. validateObject requires at least one checked column
 * and a description that no other view in the parent dialog's model uses for the same language.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Grid;
import obvatia.bl.applicationaccess.GridColumn;
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.ViewColumn;
import obvatia.bl.applicationaccess.ViewFilter;
import obvatia.bl.customer.Language;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.IGridSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSCheckList;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSGridSettingsCommon;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>
 * Title: JGridView class
 * </p>
 * 
 * <p>
 * Description: Class which is one part of the Application Configuration
 * component. This class represents the Dialog used to specify the view to a
 * grid, the columns to be showed and the filters which limit the result to the
 * server.
 * </p>
 */
public abstract class JGridView extends JPOCodeMLDescription {

	/**
	 * Both bundles are loaded here and again in initialize; being transient, they are not written
	 * out with the panel.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SelectionCriteria_Res"); //NOI18N
	private transient ABSResourceBundle resShowColumns = ABSResourceBundle.getBundle("ShowColumns_Res"); //NOI18N
	/**
	 * Set through setParentInformation and applied only to views created in ADD_MODE.
	 */
	private boolean shared;
	
	/**
	 * Supplies the column properties, names and DB names used to match grid column names to model
	 * indexes.
	 */
	private transient IABSTableModel actualTableModel;
	
	private JTabbedPane tabbedPanel; 
	
	private JABSCheckBox cbLoadAllRows;
	private JABSFaddingLabel lblLoadingBehaviour;
	
	private JABSCheckList columnList;
	/**
	 * Cached from getActualTablePanel while mapping; a search dialog here puts the filter table
	 * into read-only mode.
	 */
	private transient IGridSettings tablePanel;
	private JButton btnSelectAll;
	private JButton btnDeselectAll;
	private JButton btnUp;
	private JButton btnDown;
	private JScrollPane scrollPane;
	
	/**
	 * Compared with getMode() to choose how the object is prepared and how the column list is
	 * filled.
	 */
	public static final int ADD_MODE = 1;
	public final static int DUPLICATE_MODE = 2;
	public static final int MODIFY_MODE = 3;
	
	/**
	 * Created by initTable and shown in the rows tab; it holds the view's filters.
	 */
	private ViewFilterTable viewFilterTable;
	
	protected transient JABSGridSettingsCommon gridSettingsCommon;
	
	/**
	 * Constructor for the JGridView class Create a new GridView to be showed in
	 * screen
	 */
	public JGridView() {
		// Gives the panel a blank view, so a current object exists before any mapping.
		setCurrentObject(new GridView());
	}
	/**
	 * Method which set the parent information
	 * 
	 * @param shared true if the grid view is shared
	 */
	public void setParentInformation(boolean shared){ this.shared = shared; }
	
	/**
	 * Method which set the readable table model in screen
	 * 
	 * @param actualTableModel the model of the controlled table
	 */
	public void setActualTableModel(IABSTableModel actualTableModel){
		this.actualTableModel = actualTableModel;
		// The filter table needs the same model to resolve filter columns.
		viewFilterTable.setActualTableModel(actualTableModel);
	}
	protected void mapObjectToScreen(PersistentObject po) {
		GridView gridView = (GridView) po;		
		super.mapObjectToScreen(gridView);
		
		// A new view is bound to the parent grid and takes the sharing flag; a personal view also
		// gets the logged-in user profile as owner.
		if (getMode() == ADD_MODE){
			gridView.setGrid((Grid)getParentObject());
			gridView.setShared(shared);
			if(!gridView.isShared())
				gridView.setOwnerUser(ProxyAppServer.getInstance().getSysUserProfile());
		}
		// mode 4: duplicate of an existing view
		if(getMode() == 4)	gridView.setID(-1);
				
		txtDescription.setNoOfChars(30);
		Grid parent = (Grid) getParentObject(); 
		// fromView is true, so the checked rows come from the view's own columns in their stored
		// order.
		configureCheckList(gridView, parent, columnList, getCurrentTable(), actualTableModel, getActualTablePanel(), true, getMode());
		
		cbLoadAllRows.setSelected(gridView.isAutoLoadAllRows());
		
		ArrayList<ViewFilter> filters = gridView.getViewFilters();
		
		// For each filter, the first model column whose property matches the filter's grid column
		// name is chosen; a blank property falls back to the column name. For example, with an
		// empty property and the column name "Amount" at index 3, a filter on grid column "Amount"
		// gets index 3 and name "Amount" written onto its grid column.
		if (filters != null){
			int nrCol = actualTableModel.getColumnCount();
			for (ViewFilter vf : filters)
				for (int i = 0; i < nrCol; i++){
					String colProperty = null;
					colProperty = actualTableModel.getColumnProperty(i);
					if(colProperty==null || "".equalsIgnoreCase(colProperty.trim())) colProperty = actualTableModel.getColumnName(i);
					if (vf.getGridColumn().getName().equals(colProperty)){
						vf.getGridColumn().setTableModelColumnIndex(i);
						vf.getGridColumn().setTableModelColumnName(actualTableModel.getColumnName(i));
						vf.getGridColumn().setTableModelColumnProperty(colProperty);
						break;
					}
				}			
			}
		
		
		// Filters are populated first, so the access restrictions below apply to the filled table.
		viewFilterTable.populate(filters);
		tablePanel = getActualTablePanel();
		if(tablePanel instanceof JABSSearchDialog){
			// read-only access, visualization mode
			viewFilterTable.setAccessLevel(1);
			viewFilterTable.setMode(3);
		}
		//do not load details of an empty grid view
		if(gridView.getID() == -1) return;
		
		// A fresh copy of the view and its grid is read from the server so that the grid's default
		// view is known; a failure goes to the exception handler and the unreloaded object is
		// kept.
		try{
			gridView = (GridView)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(gridView.getID(), GridView.class);
			gridView.setGrid((Grid) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(gridView.getGrid().getID(), Grid.class));
		}catch(Exception e){
			ExceptionHandler.handle(e);
		}
		// The reloaded copy serves only this check; filters of the grid's default view cannot be
		// edited, nor can any filters inside a search dialog.
		if(gridView.getID() == gridView.getGrid().getDefaultGridView().getID() || tablePanel instanceof JABSSearchDialog){
			viewFilterTable.setAccessLevel(1);
			viewFilterTable.setMode(3);
		}
	}
	/**
	 * Return the ArrayList of view columns (used what accept button or save button is called)
	 * @param columnList
	 * @param gridView
	 * @return 
	 */
	public static ArrayList<ViewColumn> getViewColumnsFromColumnList(JABSCheckList columnList, GridView gridView) {
		// Walks the list in display order and keeps only checked rows; seqNr rises only for kept
		// rows. For example, A checked with a view column, B unchecked, C checked with only a grid
		// column gives A sequence 1 and a new ViewColumn for C with sequence 2. Checked rows with
		// neither link are dropped.
		ArrayList<ViewColumn> viewColumns = new ArrayList<ViewColumn>();
		short seqNr = 1;
		for (int i = 0; i < columnList.getRowCount(); i++){
			Column col = (Column) columnList.getObjectAt(i);
			if (columnList.isObjectChecked(i)){
				if(((Column) columnList.getObjectAt(i)).getViewColumn() != null){//column already has a view column
					col.getViewColumn().setDbFlag('I');
					col.getViewColumn().setSequenceNumber(seqNr++);
					viewColumns.add(col.getViewColumn());
				}
				else if (((Column) columnList.getObjectAt(i)).getGridColumn() != null){//a new view column is created for the grid column
					TableColumn tc = ((Column) columnList.getObjectAt(i)).getTableColumn();
					ViewColumn vc = new ViewColumn();
					// Uses the table column's current width, or 100 when there is no table column
					// or its width is zero or less.
					vc.setColumnWidth(tc != null ? (tc.getWidth() > 0 ? tc.getWidth() : 100) : 100);
					vc.setDbFlag('I');
					vc.setGridColumn(col.getGridColumn());
					vc.setGridView(gridView);
					vc.setSequenceNumber(seqNr++);
					viewColumns.add(vc);
				}
			}
		}
		return viewColumns;
	}
	
	/**
	 * The view's columns are replaced as a whole, and filters are taken as they stand in the
	 * filter table model.
	 */
	protected void mapScreenToObject(PersistentObject po) {
		super.mapScreenToObject(po);
		GridView gridView = (GridView) po;
		ArrayList<ViewColumn> viewColumns = getViewColumnsFromColumnList(columnList, gridView);
		gridView.setViewColumns(viewColumns);
		gridView.setAutoLoadAllRows(cbLoadAllRows.isSelected());
		gridView.setViewFilters(viewFilterTable.getTableModel().getDataArray());
	}
	protected boolean isFetchOnePage(){
		// With no settings panel, one-page fetching is assumed, so the loading-behaviour controls
		// appear.
		return getActualTablePanel() != null ? getActualTablePanel().isFetchOnePage() : true;
	}
	/**
	 * Builds a name field on top and tabs for columns, rows and, with several languages, foreign
	 * descriptions.
	 */
	protected void initialize(){		
		super.initialize();
		
		res = ABSResourceBundle.getBundle("SelectionCriteria_Res"); // NOI18N
		resShowColumns = ABSResourceBundle.getBundle("ShowColumns_Res"); // NOI18N

		setLayout(new BorderLayout());
		
		lblDescription.setText(res.getString("lblName")); // NOI18N
		
		tabbedPanel = new JTabbedPane();
		
		columnList = new JABSCheckList();
		columnList.getModel().addTableModelListener(new
			TableModelListener() {
				public void tableChanged(
						TableModelEvent e) {
					// Only UPDATE events mark the form changed; the inserts and deletes made while
					// configureCheckList rebuilds the list do not.
					if(e.getType()==TableModelEvent.UPDATE){
					  setSomethingChanged(true);
				  }
				}
			});
		btnSelectAll = new JButton();
		btnDeselectAll = new JButton();
		btnUp = new JButton();
		btnDown = new JButton();
		
		// Must run before initSelCriteriaPanel, which places viewFilterTable.
		initTable();
		
		// Keeps the up and down buttons in step with the selected row.
		columnList.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						valueChangedAction(e);
					}
				});

		JPanel panelShowColumns = initShowColumnsPanel();
		JPanel panelSelCriteria = initSelCriteriaPanel();
		
		cbLoadAllRows = new JABSCheckBox(res.getString("cbLoadAllRows")); //NOI18N		
		lblLoadingBehaviour = new JABSFaddingLabel();
		lblLoadingBehaviour.setText(res.getString("lblLoadingBehaviour")); //NOI18N
		
		ABSGridBagPanel panelSelCriteria2 = null;
		// Each component is placed on the next free grid row; the filter panel takes ten rows.
		int row=1;
		
		if(panelSelCriteria2 == null)
			panelSelCriteria2 = new ABSGridBagPanel();
			
		if(isFetchOnePage()){
			panelSelCriteria2.addFilledComponent(lblLoadingBehaviour, row++, 1, 10, 1, 2);
			panelSelCriteria2.addComponent(cbLoadAllRows, row++, 1, 10, 1);
		}
		// 0x10: the grid configuration allows restricting the rows
		if((getActualTablePanel().getCurrentConfig() & 0x10) != 0){
			panelSelCriteria2.addFilledComponent(panelSelCriteria, row, 1, 10, 10, 1);
			row+=10;
		}
		
		tabbedPanel.add(res.getString("titleColumns"), panelShowColumns);
		// The rows tab is added only when it received the loading controls, the filter panel, or
		// both.
		if(panelSelCriteria2 != null && (((getActualTablePanel().getCurrentConfig() &
				0x10)) != 0 || isFetchOnePage())){
			JPanel panel2 = new JPanel(new BorderLayout());
			panel2.add(panelSelCriteria2,BorderLayout.NORTH);
			tabbedPanel.add(res.getString("titleRows"),panel2);
		}
				
		// A foreign descriptions tab is only useful when more than one language is configured.
		if(ABSSettings.getAllConfiguredLanguages() != null && ABSSettings.getAllConfiguredLanguages().size() > 1)
			tabbedPanel.addTab(res.getString("titleForeignDescriptions"), descriptionsGrid);
		
		ABSGridBagPanel panelNorth = new ABSGridBagPanel();
		panelNorth.addComponent(lblDescription, 1, 1);
		panelNorth.addFilledComponent(txtDescription, 1, 2, 2);
		JPanel p = new JPanel(new BorderLayout());
		p.add(panelNorth, BorderLayout.WEST);
		
		this.add(p, BorderLayout.NORTH);		
		this.add(tabbedPanel, BorderLayout.CENTER);
		
		this.setSize(new Dimension(440, 460));
	}
	@Override
	protected void jbInit(){				
		initialize();
	}

	/**
	 * Puts the column list in a scroll pane at the centre, with small spacer labels above and to
	 * the right, and the buttons stacked in a vertical box on the east side.
	 */
	private JPanel initShowColumnsPanel() {
		JPanel panelShowColumns = new JPanel(new BorderLayout());

		scrollPane = new JScrollPane(columnList);
		scrollPane.setPreferredSize(new Dimension(260, 200));
		// Matches the viewport to the list so the area below the last row has the same background.
		scrollPane.getViewport().setBackground(columnList.getBackground());

		// Using BoxLayout to display columnList and the buttons for
		// selectAll/deselectAll

		btnSelectAll.setMaximumSize(new Dimension(160, 27));
		// Minimum, preferred and maximum are equal so the box layout keeps every button 160 by 27.
		btnSelectAll.setMinimumSize(new Dimension(160, 27));
		btnSelectAll.setPreferredSize(new Dimension(160, 27));
		btnSelectAll.setToolTipText(""); //NOI18N
		btnSelectAll.setHorizontalAlignment(SwingConstants.LEFT);
		btnSelectAll.setMnemonic('0');
		btnSelectAll.setText(resShowColumns.getString("btnSelectAll_Text")); //NOI18N
		btnSelectAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
		btnSelectAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSelectAll_actionPerformed(e);
			}
		});

		btnDeselectAll.setText(resShowColumns.getString("btnDeselectAll_Text")); //NOI18N
		btnDeselectAll.setMaximumSize(new Dimension(160, 27));
		btnDeselectAll.setMinimumSize(new Dimension(160, 27));
		btnDeselectAll.setPreferredSize(new Dimension(160, 27));
		btnDeselectAll.setHorizontalAlignment(SwingConstants.LEFT);
		btnDeselectAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));
		btnDeselectAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDeselectAll_actionPerformed(e);
			}
		});

		// Both move buttons start disabled; valueChangedAction enables them once a row is
		// selected.
		btnUp.setEnabled(false);
		btnUp.setPreferredSize(new Dimension(160, 27));
		btnUp.setHorizontalAlignment(SwingConstants.LEFT);
		btnUp.setMinimumSize(new Dimension(160, 27));
		btnUp.setMaximumSize(new Dimension(160, 27));
		btnUp.setText(resShowColumns.getString("btnUp_Text"));//$NON-NLS-1$
		btnUp.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveUp.gif"));
		btnUp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnUp_actionPerformed(e);
			}
		});

		btnDown.setEnabled(false);
		btnDown.setPreferredSize(new Dimension(160, 27));
		btnDown.setHorizontalAlignment(SwingConstants.LEFT);
		btnDown.setMinimumSize(new Dimension(160, 27));
		btnDown.setMaximumSize(new Dimension(160, 27));
		btnDown.setText(resShowColumns.getString("btnDown_Text"));//$NON-NLS-1$  
		btnDown.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveDown.gif"));
		btnDown.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDown_actionPerformed(e);
			}
		});

		JABSFaddingLabel titleLabel = new JABSFaddingLabel(
				resShowColumns.getString("title_Show_columns"), UIManager.getFont("FaddingLabel.font"));
		panelShowColumns.add(titleLabel, BorderLayout.NORTH);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JLabel label1 = new JLabel();
		JLabel label2 = new JLabel();

		label1.setPreferredSize(new Dimension(10, 10));
		label2.setPreferredSize(new Dimension(10, 10));
		panel.add(label1, BorderLayout.NORTH);
		panel.add(scrollPane, BorderLayout.CENTER);
		panel.add(label2, BorderLayout.EAST);

		panelShowColumns.add(panel, BorderLayout.CENTER);

		Box toolBox = Box.createVerticalBox(); // Panel for buttons
		// select/deselect/up/down

		Component glue = Box.createGlue(); // Elastic space between "deselect all" and "move up"
		Component strutAfterSelectAll = Box.createVerticalStrut(7); // Spare space
		// between "select all" and "deselect all"
		Component strutAfterDeselectAll = Box.createVerticalStrut(7); // Spare space
		// between "move up" and "move down"
		Component strutTop = Box.createVerticalStrut(10); // Top margin of panel

		// Order is top margin, select all, 7 pixel gap, deselect all, glue, move up, 7 pixel gap,
		// move down; the glue pushes the move buttons to the bottom.
		toolBox.add(strutTop, null);
		toolBox.add(btnSelectAll, null);
		toolBox.add(strutAfterSelectAll, null);
		toolBox.add(btnDeselectAll, null);
		toolBox.add(glue, null);
		toolBox.add(btnUp, null);
		toolBox.add(strutAfterDeselectAll, null);
		toolBox.add(btnDown, null);

		panelShowColumns.add(toolBox, BorderLayout.EAST);

		return panelShowColumns;
	}

	/**
	 * Build the panel holding the view filter table.
	 */
	private JPanel initSelCriteriaPanel() {
		// An empty panel sits at the north, and the filter table fills the centre.
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setLayout(new BorderLayout());

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		contentPane.add(centerPanel, BorderLayout.NORTH);

		JPanel southPanel = new JPanel();
		southPanel.setLayout(new BorderLayout());

		southPanel.add(viewFilterTable, BorderLayout.CENTER);

		contentPane.add(southPanel, BorderLayout.CENTER);
		return contentPane;
	}

	/**
	 * This method builds the table row data for a filter (id, column name,
	 * operator text and value).
	 * 
	 * @param filter The filter to be described
	 */
	public void addFilterToGridViewTable(ViewFilter filter) {
		ArrayList<Object> row = new ArrayList<Object>();

		int op = filter.getOperator();
		String strOperator = "";
		switch (op) {
		case 1:
			strOperator = res.getString("item_equal_to");
			break;
		case 2:
			strOperator = res.getString("item_not_equal_to");
			break;
		case 3:
			strOperator = res.getString("item_greater_than");
			break;
		case 4:
			strOperator = res.getString("item_greater_or_equal_to");
			break;
		case 5:
			strOperator = res.getString("item_lower_or_equal_to");
			break;
		case 6:
			strOperator = res.getString("item_lower_than");
			break;
		case 7:
			strOperator = res.getString("item_like");
			break;
		case 8:
			strOperator = res.getString("item_begin_with");
			break;
		case 11:
			strOperator = res.getString("item_begin_with_case");
			break;
		case 13:
			strOperator = res.getString("is_empty");
			break;
		}

		row.add(Long.valueOf(filter.getID()));
		row.add(filter.getGridColumn().getName());
		row.add(strOperator);
		row.add(filter.getValue());

	}

	protected void initTable() {
		// Column widths are 180, 140 and 100; the filter table is created with this panel as its
		// owner.
		TableColumnModel tableColumnModel = new DefaultTableColumnModel();

		tableColumnModel.addColumn(new TableColumn(0, 180));
		tableColumnModel.addColumn(new TableColumn(1, 140));
		tableColumnModel.addColumn(new TableColumn(2, 100));

		viewFilterTable = new ViewFilterTable(this);
	}

	/**
	 * Per column, first compares the column property, or the DB name when the property is blank,
	 * then the DB name alone. For example, property "amount" and DB name "AMT" match either
	 * "amount" or "AMT". Returns the first matching index, or -1.
	 */
	public static int findColumnModelIndex(String columnName, IABSTableModel actualTableModel) {
		for (int i = 0; i < actualTableModel.getColumnCount(); i++) {
			String iterName = actualTableModel.getColumnProperty(i);
			if(iterName==null || "".equalsIgnoreCase(iterName.trim())) iterName = actualTableModel.getDBColumnName(i);
			if (iterName.equals(columnName))
				return i;
			iterName = actualTableModel.getDBColumnName(i);
			if(iterName != null && !"".equalsIgnoreCase(iterName.trim())&&iterName.equals(columnName))
				return i;
		}
		return -1;
	}

	/**
	 * This function search a TableColumn in a dataTable
	 * 
	 * @return searched TableColumn found
	 * @param dataModelColumns
	 *            data model columns of a dataTable
	 * @param modelIndex
	 *            model index of the searched column
	 */
	private static TableColumn findDataModelColumn(
			TableColumn[] dataModelColumns, int modelIndex) {
		// Linear search by model index; returns null when the index is -1 or absent.
		for (TableColumn dataModelColumn : dataModelColumns) {
			if (dataModelColumn.getModelIndex() == modelIndex) {
				return dataModelColumn;
			}
		}
		return null;
	}

	/**
	 * Compares by equals, so each listed entry needs a table column.
	 */
	private static boolean isTableColumnInColumnList(JABSCheckList columnList, TableColumn tc) {
		for (int i = 0; i < columnList.getRowCount(); i++) {
			if (((Column) columnList.getObjectAt(i)).getTableColumn().equals(tc))
				return true;
		}
		return false;
	}

	/**
	 * This method find the column in the table gived by actualTableModel index
	 * 
	 * @param columnModelIndex - column model index of searched column
	 * @param parent - grid parent object
	 * @return GridColumn corespond to the column found (null if nothing was found) 
	 */
	public static GridColumn findColumn(int columnModelIndex, Grid parent, IABSTableModel actualTableModel){
		// Returns null when there is no parent or it has no grid columns.
		if(parent == null || parent.getGridColumns()==null) return null;
		String colProperty = null;
		colProperty = actualTableModel.getColumnProperty(columnModelIndex);
		// The name to match is the column property, or the DB column name when the property is
		// blank.
		if(colProperty==null || "".equalsIgnoreCase(colProperty.trim())) colProperty = actualTableModel.getDBColumnName(columnModelIndex);
		for (GridColumn gc : parent.getGridColumns())
			if (gc.getName().equals(colProperty)){
				// The matched grid column belongs to the parent, so this writes the model position
				// onto the parent's own object.
				gc.setTableModelColumnIndex(columnModelIndex);
				gc.setTableModelColumnName(actualTableModel.getColumnName(columnModelIndex));
				gc.setTableModelColumnProperty(colProperty);
				return gc;
			}

		return null;
	}

	/**
	 * This method configure the column list for a grid view
	 * 
	 * @param gridView - grid view to be configured
	 * @param parent - grid object parent
	 * @param columnList - the list into which the configuration is make (current list)
	 * @param table - the controlled table
	 * @param actualTableModel - the model of the controlled table
	 * @param fromView - true if the visible columns are taken from the grid view's columns, false if taken from the table's column model
	 */
	public static void configureCheckList(GridView gridView, Grid parent, JABSCheckList columnList, JABSTable table, IABSTableModel actualTableModel,
			IGridSettings tablePanel, boolean fromView, int mode){
		
		// Rebuilds the list in four steps: checked visible columns, hidden candidates, default
		// columns in ADD_MODE, then the sorted candidates unchecked.
		TableColumn[] dataModelColumns = table.getDataModelColumns();
		TableColumnModel tableColumnModel = table.getColumnModel();
		while (columnList.getRowCount() > 0) columnList.removeItem(0);
			
		ArrayList<Integer> visibleColumnIndexes = new ArrayList<Integer>();

		// From the view, entries follow the view's stored order and columns not found in the table
		// are skipped. Otherwise, every column in the table's current column model is listed
		// checked, with its view column when one matches.
		if(fromView){
			if(gridView.getViewColumns()!=null){
				for (ViewColumn vc : gridView.getViewColumns()) {
					int modelIndex = findColumnModelIndex(vc.getGridColumn().getName(),actualTableModel);
					TableColumn tc = findDataModelColumn(dataModelColumns,	modelIndex);
					if (tc != null) {
						columnList.addItem(true, new Column(tc, vc, null));
						visibleColumnIndexes.add(modelIndex);
					}
				}
			}
		}
		else{			
			int foundModelIndex = -1;			
			tableColumnModel = table.getColumnModel();
			for(int i=0;i<tableColumnModel.getColumnCount();i++){
				TableColumn tc = tableColumnModel.getColumn(i);
				ViewColumn vv=null;
				foundModelIndex = -1;
				if(gridView.getViewColumns()!=null){					
					for (ViewColumn vc : gridView.getViewColumns()) {
						int modelIndex = findColumnModelIndex(vc.getGridColumn().getName(),actualTableModel);
						if(modelIndex == tc.getModelIndex()){
							vv = vc;
							foundModelIndex = modelIndex;
							break;
						}
					}
				}
				columnList.addItem(true, new Column(tc, vv, null));
				if(foundModelIndex!=-1)visibleColumnIndexes.add(foundModelIndex);
			}
		}		
		
		ArrayList<Column> notVisibleColumns = new ArrayList<Column>();
		ArrayList<Integer> notVisibleColumnIndexes = new ArrayList<Integer>();
		boolean isNotVisibleColumn = false;
		for (int i = 0; i < dataModelColumns.length; i++) {
			// Skips data model columns whose index is beyond the model's current column count.
			if(dataModelColumns[i].getModelIndex()<table.getModel().getColumnCount()){
				TableColumn tc = dataModelColumns[i];
				if (tc.getModelIndex() >= 0 && 
				    !visibleColumnIndexes.contains(tc.getModelIndex())){
					if(tablePanel!=null)
						isNotVisibleColumn = tablePanel.isColumnSuposeToShow(tc.getModelIndex());
					else
						isNotVisibleColumn = actualTableModel.isColumnSuposeToShow(tc.getModelIndex());
					// A candidate must be reported as one to show, must not repeat a model index,
					// and when not building from the view must not already be in the list.
					if(isNotVisibleColumn && !notVisibleColumnIndexes.contains(tc.getModelIndex()) &&
							(fromView || !isTableColumnInColumnList(columnList, tc)))
					{
						//find corespond entity column in parent
						notVisibleColumns.add(new Column(tc, null, findColumn(tc.getModelIndex(), parent, actualTableModel)));
						notVisibleColumnIndexes.add(tc.getModelIndex());
					}
				}
			}
		}
		
		if (mode == ADD_MODE){//add first all that have show true in default model
			int modelIndex = -1;
			// ADD_MODE needs a non-null tablePanel, since its default column model is read here
			// without a check.
			TableColumnModel tcDefault = tablePanel.getDefaultTableColumnModel();
			for(int i=0; i<tcDefault.getColumnCount();i++){
				TableColumn tc = tcDefault.getColumn(i);				 
				modelIndex = tc.getModelIndex();				
				isNotVisibleColumn = tablePanel.isColumnSuposeToShow(modelIndex);				
				if(isNotVisibleColumn){
					table.convertColumnIndexToView(modelIndex);
					
					// Looks up the data model column by array position taken from the model index,
					// and gives it the width from the default model.
					TableColumn columnFromTable = dataModelColumns[modelIndex];
					columnFromTable.setWidth(tc.getWidth());
					columnList.addItem(true, new Column(columnFromTable, null, findColumn(modelIndex, parent, actualTableModel)));
				}		
			}
		}		
		// Column.compareTo orders by header text, so unchecked candidates appear alphabetically
		// after the checked rows.
		Collections.sort(notVisibleColumns);
		Iterator notVisibleColumnsIterator = notVisibleColumns.iterator();
		boolean found = false;
		while(notVisibleColumnsIterator.hasNext()){
			found = false;
			Column column = (Column) notVisibleColumnsIterator.next();
			if (mode == ADD_MODE){//skip columns already added from the default model
								
				for(int i=0; i<columnList.getRowCount();i++){
					Column listed = (Column) columnList.getObjectAt(i);
					// When either side lacks a grid column, the two table columns must be the same
					// object; otherwise the grid column IDs must be equal.
					if (column.getGridColumn() == null || listed.getGridColumn() == null
							? column.getTableColumn() == listed.getTableColumn()
							: column.getGridColumn().getID() == listed.getGridColumn().getID()){
						found = true;
						break;
					}
				}				
			}
			if (!found)
				columnList.addItem(false, column);
		}
		// Selecting the first row fires the selection listener, which sets the move buttons.
		columnList.setRowSelectionInterval(0, 0);
		columnList.setColumnSelectionInterval(1, 1);
	}
	/**
	 * The table whose columns are listed; subclasses supply it.
	 */
	public abstract JABSTable getCurrentTable();
	/**
	 * Must be non-null during initialize, which reads its current configuration.
	 */
	public abstract IGridSettings getActualTablePanel();
	void btnDeselectAll_actionPerformed(ActionEvent e) {
		// Stops any cell edit first so it cannot overwrite the bulk change; the form is then
		// marked changed directly.
		cancelEditing();

		for (int i = 0; i < columnList.getRowCount(); i++)
			columnList.checkObject(false, i);

		setSomethingChanged(true);
	}

	void btnSelectAll_actionPerformed(ActionEvent e) {
		// Same as deselect all, but checks every row.
		cancelEditing();

		for (int i = 0; i < columnList.getRowCount(); i++)
            columnList.checkObject(true, i);

		setSomethingChanged(true);
	}

	void btnUp_actionPerformed(ActionEvent e) {
		cancelEditing();

		int selectedRow = columnList.getSelectedRow();
		// Relies on valueChangedAction disabling this button at row 0.
		columnList.moveItem(selectedRow, selectedRow - 1);
		columnList.setSelectedItem(--selectedRow);
		
		setSomethingChanged(true);
		
		// Rows past 14 move the view to (row - 13) * 16 pixels; for row 20 that is 112. Lower rows
		// scroll to the top.
		if (selectedRow > 14){
			scrollPane.getViewport().setViewPosition(new Point(0, (selectedRow - 13) * 16));
		}
		else{
			scrollPane.getViewport().setViewPosition(new Point(0, 0));
		}
	}

	void btnDown_actionPerformed(ActionEvent e) {
		cancelEditing();

		int selectedRow = columnList.getSelectedRow();
		// Relies on valueChangedAction disabling this button at the last row.
		columnList.moveItem(selectedRow, selectedRow + 1);
		columnList.setSelectedItem(++selectedRow);
		
		setSomethingChanged(true);
		
		if (selectedRow > 14){
			scrollPane.getViewport().setViewPosition(new Point(0, (selectedRow - 13) * 16));
		}
		else{
			scrollPane.getViewport().setViewPosition(new Point(0, 0));
		}
	}
	
	protected void disposeDlg(){
		cancelEditing();
	}

	void btnCancel_actionPerformed(ActionEvent e) {
		cancelEditing();
		disposeDlg();
	}

	public void cancelEditing() {
		// If editCellAt on the editing cell returns false the edit is left alone; otherwise
		// editingCanceled throws away the edited value.
		if (columnList.isEditing()) {
			if (!columnList.editCellAt(columnList.getEditingRow(), columnList.getEditingColumn()))
				return;
			
			columnList.editingCanceled(null);
		}
	}

	public void valueChangedAction(ListSelectionEvent e) {
		// noOfRows is the last row index; with one row or none the buttons keep their state.
		int noOfRows = columnList.getRowCount() - 1;

		if (noOfRows <= 0)
			return;

		if (e.getValueIsAdjusting())
			return;

		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		if (!lsm.isSelectionEmpty()) {
			int selectedRow = lsm.getMinSelectionIndex();
			
			// With five rows, row 0 enables only down, row 4 only up, and rows 1 to 3 both.
			if (selectedRow == 0 ) {
				btnUp.setEnabled(false);
				btnDown.setEnabled(true);
			} else if (selectedRow == noOfRows) {
				btnUp.setEnabled(true);
				btnDown.setEnabled(false);
			} else {
				btnUp.setEnabled(true);
				btnDown.setEnabled(true);
			}
		}
	}

	/**
	 * A list entry linking a table column to an optional view column and grid column; its header
	 * text is what the list shows and what sorting uses.
	 */
	public static class Column implements Comparable{
		private TableColumn tableColumn;
		private ViewColumn viewColumn;
		private GridColumn gridColumn;

		public Column(TableColumn tableColumn, ViewColumn vc, GridColumn gridColumn) {
			this.tableColumn = tableColumn;
			viewColumn = vc;
			this.gridColumn = gridColumn;
		}

		@Override
		public String toString() {
			return tableColumn.getHeaderValue() == null ? "" : tableColumn.getHeaderValue().toString();
		}
		
		public int compareTo(Object o) {
			// Compares text with any object's toString, so sorting stays alphabetical by header.
			return toString().compareTo(o.toString());
		}

		public TableColumn getTableColumn() {
			return tableColumn;
		}
		public ViewColumn getViewColumn(){
			return viewColumn;
		}
		public GridColumn getGridColumn(){
			return gridColumn;
		}
		/**
		 * Replaces both links at once; either may be null.
		 */
		public void setColumns(ViewColumn viewColumn, GridColumn gridColumn){
			this.viewColumn = viewColumn;
			this.gridColumn = gridColumn;
		}
	}

	protected boolean validateObject(){
		if(!super.validateObject()) return false;
		
		// Ends any edit so the checked count reflects committed values.
		cancelEditing();

		if (columnList.getCheckedRowCount() == 0){
			JOptionPane.showMessageDialog(this,
					resShowColumns.getString("msg_There_is_no_selected"), //NOI18N
					resShowColumns.getString("msg_Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The parent form must be a JDataEntryDialog; its model lists the views checked for
		// clashes.
		IABSTableModel tableModel = ((JDataEntryDialog)getParentDataEntryForm()).getTableModel();
		GridView gridView = (GridView)getCurrentObject();
		for (Iterator<GridView> it = tableModel.getDataArray().iterator();it.hasNext();) {
			GridView gv = it.next();
			for(Iterator<DescriptionObject> itDesc = gv.getAllDescriptions().iterator();itDesc.hasNext();){
				Language lang = itDesc.next().getLanguage();
				// A clash needs both views to have a description in that language with equal text
				// and a different ID, or mode 4. For example, editing view 7 as "Open orders" when
				// view 9 uses the same text is rejected, while view 7 itself is skipped unless
				// duplicating.
				if(gridView.getDescription(lang) != null && gv.getDescription(lang) != null)
				if(gridView.getDescription(lang).toString().equals(gv.getDescription(lang).toString()) &&
					(gv.getID() != gridView.getID() || getMode() == 4)){
					String GridType = gv.isShared() ? res.getString("lblShared"): res.getString("lblPersonal"); //NOI18N
					JOptionPane.showMessageDialog(this, res.getString("msgDuplicate1")+" "+GridType+res.getString("msgDuplicate2")+" " + lang.getDescription()+". "+res.getString("msgPleaseChange"),
							res.getString("lblDuplicateGV"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		return true;
	}
}
