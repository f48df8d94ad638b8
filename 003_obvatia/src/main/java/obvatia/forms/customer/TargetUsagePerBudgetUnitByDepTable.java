/*
 * Shows and edits the target usage rows for one customer, budget unit and department, filtered by
 * a start date and a valid-at date, and saves them back through the customer manager on the
 * application server. populate(customer, budget unit) caches the filter, and getCollection fetches
 * the rows for the cached customer and budget unit plus the header's department and dates. Any
 * "text" property change on the table sets the somethingChanged flag, which enables Save and
 * Cancel and disables History. A successful save, a cancel, history and renew each clear the flag
 * and reload the grid. Saving first commits the open cell edit, then checks for overlapping
 * periods within the grid and against the server's rows before sending.
 */
package obvatia.forms.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.bl.garment.BudgetUnit;
import obvatia.models.customer.TargetUsagePerBudgetUnitByDepTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSDuplicateButton;
import obvatia.swing.button.JABSFindButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Listens to its own table: property changes drive the unsaved-changes flag, and row selection
 * events arrive through valueChanged.
 */
public class TargetUsagePerBudgetUnitByDepTable extends JABSTablePanel
												  implements PropertyChangeListener,ListSelectionListener {
	/**
	 * Loaded in createActionsAndButtons and read by createHeaderPanel and by every message, so
	 * that method must run before the header panel is built.
	 */
	transient ABSResourceBundle res;
	
	private JLabel lblDepartment;
	private DepartmentComboBox cmbDepartment;
	private JLabel lblValidAtDate;
	private JLabel lblStartDate;
	JABSDateField  dfValidAtDate;
	private JABSDateField  dfStartDate;

	/**
	 * Filter values of the last accepted reload; somethingWasChanged compares against these fields
	 * and skips the reload when nothing differs.
	 */
	private long lastDepartment;
	private Date lastStartDate;
	private Date lastValidAtDate;
	/**
	 * This is also the customer id that getCollection and actionSaveChanges send to the server, so
	 * somethingWasChanged must have stored it before a reload.
	 */
	private long lastCustomer;
	private long lastBudgetUnit;
	
	/**
	 * Budget unit of the current filter, -1 when none is given; getCollection returns an empty
	 * list while it is zero or below.
	 */
	private long selectedBudgetUnitID;
	private JABSButton btnCancel;
	private JABSButton btnSave;
	private JABSButton btnViewistory;
	private JABSButton btnRenew;

	/**
	 * Both dialogs are created on first use and then reused; actionDestroy disposes only the
	 * history dialog.
	 */
	private JTargetUsagePerBudgetUnitHistory historyDlg;
	private TargetUsageRenew renewDlg;
	
	/**
	 * Set by propertyChange on any "text" change and cleared after save, cancel, history and
	 * renew; enableSaveCancelButtons copies it onto Save and Cancel.
	 */
	private boolean somethingChanged;
	
	public TargetUsagePerBudgetUnitByDepTable(JABSPresentationObjectGeneric<TargetUsagePerBudgetUnit> parent, String title) {
		super(true, 112, false, true, true,false);

        setParentPresentationObject(parent);

		setTitle(title);
		setOneFaddingLabel();
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Needs btnSave and btnCancel to exist already, so createActionsAndButtons must have run
		// before this point; the grid starts with both buttons disabled.
		setSomethingChanged(false);
		enableSaveCancelButtons();		

		// Every property change on the table reaches propertyChange, not only cell edits; only
		// "text" changes mark the grid as edited.
		table.addPropertyChangeListener(this);
		getTable().getSelectionModel().addListSelectionListener(this);
	} 
	/////////////////////////////////////////////////////////////////////////////

	protected void createActionsAndButtons () {
		super.createActionsAndButtons();
		// The bundle is loaded here, before any button text or header label reads it.
		res = ABSResourceBundle.getBundle("TargetUsagePerBudgetUnit_Res");

		// Each button gets the same handler twice: through its click listener and through a
		// window-wide key binding keyed by the action's name. Here that key is F10, fired on key
		// release.
		AbstractAction saveAction = new AbstractAction("save") {			
			public void actionPerformed(ActionEvent e) { 
				actionSaveChanges();
			}
		};
		btnSave = new JABSSaveButton(true);
		btnSave.setTABTraverseable(false);
		btnSave.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true),saveAction.getValue("Name"));
		btnSave.getActionMap().put(saveAction.getValue("Name"),saveAction);
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSaveChanges();
			}
		});

		AbstractAction cancelAction = new AbstractAction("cancel") {			
			public void actionPerformed(ActionEvent e) { 
				actionCancelChanges();
			}
		};
		btnCancel= new JABSCancelButton(true);
		btnCancel.setTABTraverseable(false);
		// Escape, on key release, cancels from anywhere in the focused window.
		btnCancel.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),cancelAction.getValue("Name"));
		btnCancel.getActionMap().put(cancelAction.getValue("Name"),cancelAction);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCancelChanges();
			}
		});
		
		AbstractAction historyAction = new AbstractAction("history") {			
			public void actionPerformed(ActionEvent e) { 
				actionViewHistory();
			}
		};
		// History starts enabled and F2 triggers it; propertyChange disables it while edits are
		// unsaved, and save and cancel enable it again.
		btnViewistory= new JABSFindButton(true);
		btnViewistory.setText(res.getString("btnViewHistory"));
		btnViewistory.setTABTraverseable(false);
		btnViewistory.setEnabled(true);
		btnViewistory.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true),historyAction.getValue("Name"));
		btnViewistory.getActionMap().put(historyAction.getValue("Name"),historyAction);
		btnViewistory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionViewHistory();
			}
		});

		AbstractAction renewAction = new AbstractAction("renew") {			
			public void actionPerformed(ActionEvent e) { 
				actionRenew();
			}
		};
		// Renew starts disabled and F3 triggers it; getCollection enables it only when a loaded
		// row has a positive ID and the access level is 0.
		btnRenew= new JABSDuplicateButton(true);
		btnRenew.setText(res.getString("btnRenew"));
		btnRenew.setTABTraverseable(false);
		btnRenew.setEnabled(false);
		btnRenew.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, true),renewAction.getValue("Name"));
		btnRenew.getActionMap().put(renewAction.getValue("Name"),renewAction);
		btnRenew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionRenew();
			}
		});
	}
	/////////////////////////////////////////////////////////////////////////////

	public void enableSaveCancelButtons() {
		// Save and Cancel are always enabled together, exactly while somethingChanged is true.
		btnSave.setEnabled(isSomethingChanged());
		btnCancel.setEnabled(isSomethingChanged());
	}
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * set up the cell editors for usage and the two dates
	 */
	protected void configureTable() {
        // Standard JTable client property: with it false, an open cell edit is not ended when
        // focus leaves the table. That is why actionSaveChanges calls editingStopped before
        // reading the rows.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.FALSE);
        table.setNextRowOnEnter(false);   
		// Column 4 holds the usage value; columns 5 and 6 each get their own date editor instance.
		table.setCellEditor(4,RealCellEditor.createRealCellEditor(6,2,true,true));
        DateCellEditor dce1 = DateCellEditor.createDateCellEditor();
        DateCellEditor dce2 = DateCellEditor.createDateCellEditor();
        
        table.setCellEditor(5,dce1);
        table.setCellEditor(6,dce2);
	}
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * create the grid; an empty usage cell is cleared before editing
	 */
    protected void createJustGrid() {
    	// Anonymous table so that both editCellAt calls and mouse clicks on the usage column reset
    	// an empty editor before editing.
    	table = new JABSTable(tableModel, tableColumnModel) {
    		
    		public boolean editCellAt(int row, int column) {
    			fillNextCell(row,column);
    			return super.editCellAt(row,column);
    		}
    		// When the click hits a cell this only runs fillNextCell and returns without calling
    		// the superclass; clicks outside any cell do nothing.
    		public void adjustFocusAndSelection(MouseEvent e) {
    			Point p = e.getPoint();
    			int row = rowAtPoint(p);
    			int column = columnAtPoint(p);
				if((column!=-1)&&(row!=-1)) {
	    			fillNextCell(row,column);
	    			return;
				}
    		}
    		// Checks the model column, so the check still holds when view columns are reordered.
    		// If the row's object has no target usage yet, the RealCellEditor's text field is
    		// cleared so editing starts from an empty field.
    		private void fillNextCell(int row, int column) {
    			int columnModel = convertColumnIndexToModel(column);
    			if(columnModel == 4) {
    				requestFocus();    				
    				int viewRow = row;

    				if(viewRow >= 0) {
    					int modelRow = TargetUsagePerBudgetUnitByDepTable.this.table.convertViewRowToModelRow(viewRow);
    					TargetUsagePerBudgetUnit tubu = (TargetUsagePerBudgetUnit)TargetUsagePerBudgetUnitByDepTable.this.tableModel.getObjectAt(modelRow);
    					if(tubu!=null && tubu.getTargetUsage()==null) {
    						((RealCellEditor)TargetUsagePerBudgetUnitByDepTable.this.table.getCellEditor(modelRow,column)).getNumberTextField().
    																				clearField();

    					}
    				}
    			}
    		}
    	};
    }
	/////////////////////////////////////////////////////////////////////////////

	public void valueChanged(ListSelectionEvent e) {
		if(tableModel.getRowCount()==0)
			return;
		int row = table.getSelectedRow();
		int modelRow = table.convertViewRowToModelRow(row);
		if(modelRow==-1)
			return;
	}

	/**
	 * get Special-Buttons 
	 */
	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
        listToolBar.add(btnSave);
        listToolBar.add(btnCancel);
        listToolBar.add(btnViewistory);
        listToolBar.add(btnRenew);
        return listToolBar;
	}
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * no data entry dialog
	 * @return null
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Editing happens only in the grid, so no separate entry dialog is created.
		return null;
	}
	/////////////////////////////////////////////////////////////////////////////

	public void deleteRecord(long id) throws Exception {
	}
	/////////////////////////////////////////////////////////////////////////////

	protected IABSTableModel initTableModel() {
		return new TargetUsagePerBudgetUnitByDepTableModel();
	}
	/////////////////////////////////////////////////////////////////////////////

	protected TableColumnModel initTableColumnModel() {
        // Seven columns, each bound by model index to the table model; indexes 4 to 6 are the ones
        // configureTable gives editors.
        TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 150));
		tcm.addColumn(new TableColumn(1, 250));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 100));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 80));
		tcm.addColumn(new TableColumn(6, 80));
        return tcm;
	}
	/////////////////////////////////////////////////////////////////////////////

	public Collection getCollection(SelectionCriteria sc) {
		try {
			
			// Returns an empty list without calling the server when the budget unit, the
			// department or either header date is missing.
			Department selectedDep = (Department)cmbDepartment.getSelectedItem();
			if(selectedBudgetUnitID<=0 || selectedDep==null ||
				   selectedBudgetUnitID<=0 || dfStartDate.getSQLDate()==null ||dfValidAtDate.getSQLDate()==null)
				return new ArrayList();
			
			// Sends the cached customer, both header dates as long values, the department, the
			// budget unit and the current language; the four trailing -1L arguments are passed as
			// they stand.
			List<TargetUsagePerBudgetUnit> list = ProxyAppServer.getInstance().getCustomerMgr().getTargetUsagePerBudgetUnit(
								lastCustomer,
								ABSUtil.fromDateToLong(dfStartDate.getSQLDate()),
								ABSUtil.fromDateToLong(dfValidAtDate.getSQLDate()),
								selectedDep.getID(),
								selectedBudgetUnitID,
								ABSSettings.getCurrentLanguage().getID(),
								-1L,
								-1L,
								-1L,
								-1L);

			// Scans until the first row with a positive ID; Renew also requires access level 0.
			boolean shouldEnableBtnRenew = false;
			for(TargetUsagePerBudgetUnit tubu : list) {
				if(tubu.getID()>0) {
					shouldEnableBtnRenew = true;
					break;
				}
			}
			// no saved rows -> Renew stays disabled
			btnRenew.setEnabled(shouldEnableBtnRenew && getAccessLevel()==0);

			return list;
		} catch(Exception e) {
			// On any failure an error dialog is shown and the grid gets an empty list; if the
			// failure happens before the setEnabled call, Renew keeps its previous state.
			ExceptionHandler.handleWithDialog(e,e.getMessage());
			return new ArrayList();
		}
	}
	/////////////////////////////////////////////////////////////////////////////

	public void populate(Customer customer, BudgetUnit bu) {
		// The department combo is refreshed first, so somethingWasChanged compares against the
		// department the combo shows after the refresh.
		if(customer!=null) {
			cmbDepartment.refresh(customer.getID(),true);
		} else {
			cmbDepartment.refresh(-1L);
		}

		// Skips the reload when customer, budget unit, department and both dates all equal the
		// cached values. The call also stores the new values, so it must run before getCollection
		// reads lastCustomer.
		if(!somethingWasChanged(customer!=null ? customer.getID() : -1, bu!=null ? bu.getID() : -1)) {
			return;
		}
		
		selectedBudgetUnitID = bu!=null ? bu.getID() : -1;

		// The selected view row is remembered and selected again after the reload.
		int row = table.getSelectedRow();
		populate(getSelectionCriteriaFromDB());		
		table.setRowSelectionInterval(row, row);
	}
	/////////////////////////////////////////////////////////////////////////////

	public void refreshTable() {
		// Reloads without the change check, keeping the selected row index.
		int row = table.getSelectedRow();
		populate(getSelectionCriteriaFromDB());
		table.setRowSelectionInterval(row, row);
	}
	/////////////////////////////////////////////////////////////////////////////

	private boolean somethingWasChanged(long customerId, long buId) {
		// A null combo selection counts as department -1.
		long departmentId = cmbDepartment.getSelectedItem()!=null? ((Department)cmbDepartment.getSelectedItem()).getID() : -1;

		// Example: same customer and budget unit but the department changed from 7 to 9, so the
		// method returns true and stores 9; a second identical call then returns false.
		if(customerId==lastCustomer && 
		   buId==lastBudgetUnit &&
		   departmentId==lastDepartment &&
		   ABSUtil.compareSQLDates(lastStartDate, dfStartDate.getSQLDate())==0 && 
		   ABSUtil.compareSQLDates(lastValidAtDate, dfValidAtDate.getSQLDate())==0)
			return false;
		
		lastCustomer = customerId;
		lastBudgetUnit = buId;
		lastDepartment = departmentId;
		lastStartDate = dfStartDate.getSQLDate();
		lastValidAtDate = dfValidAtDate.getSQLDate();
		return true;
	}
	/////////////////////////////////////////////////////////////////////////////

	protected void createHeaderPanel() {
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ABSGridBagPanel headerPanelInner = new ABSGridBagPanel();
		lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment_Text"));
		cmbDepartment = DepartmentComboBox.createComboBox();
		cmbDepartment.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblDepartment.setLabelFor(cmbDepartment);
		
		lblValidAtDate = new JLabel(res.getString("lblValidAtDate"));
		dfValidAtDate = new JABSDateField();
		// Both date fields are marked not-null, yet getCollection still returns an empty list
		// while either one is empty.
		dfValidAtDate.setNotNull(true);

		lblStartDate = new JLabel(res.getString("lblStartDate"));
		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);

		headerPanelInner.addComponent(lblDepartment,1,1);
		headerPanelInner.addComponent(cmbDepartment,1,2);
		headerPanelInner.addComponent(lblStartDate,1,3);
		headerPanelInner.addComponent(dfStartDate,1,4);

		headerPanelInner.addComponent(lblValidAtDate,2,1);
		headerPanelInner.addComponent(dfValidAtDate,2,2);

		headerPanel.add(headerPanelInner);
	}
	/////////////////////////////////////////////////////////////////////////////

	private String getDesc(PersistentObjectDesc po) { 
 		// Returns null when there is no description in the current language; string concatenation
 		// then shows it as "null" in the messages.
 		DescriptionObject dobj = po.getDescription(ABSSettings.getCurrentLanguage());
 		return (dobj==null) ? null : dobj.getDescription(); 
	}
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * @return true: if validate was successful
	 * 		   false: validate failed - user was informed 
	 */
	public boolean validateOverlap(ArrayList<TargetUsagePerBudgetUnit> listAll1, 
								   ArrayList<TargetUsagePerBudgetUnit> listAll2) {
		// Stops at the first clashing pair, shows one error dialog for it and returns false.
		try {
			for (TargetUsagePerBudgetUnit tubu1 : listAll1) {
				
				// A pair clashes when the IDs differ, the department, product, size definition and
				// finishing method IDs all match, and the periods overlap, with time of day
				// stripped, per ABSUtil.doOverLapSQL. Example: rows running day 1 to 90 and day 60
				// to 180 for the same product clash. Pairs with equal IDs, including a row against
				// itself, are never compared.
				for (TargetUsagePerBudgetUnit tubu2 : listAll2) {
					// A row with no target usage is skipped as the first element of a pair, but
					// can still be the second element.
					if(tubu1.getTargetUsage()==null)
						continue;
					// do the periods overlap
					if((tubu1.getID()!=tubu2.getID() && 
						tubu1.getDepartment().getID()==tubu2.getDepartment().getID() &&
						tubu1.getProduct().getID()==tubu2.getProduct().getID() &&
						tubu1.getSizeDefinition().getID()==tubu2.getSizeDefinition().getID() &&
						tubu1.getFinishingMethod().getID()==tubu2.getFinishingMethod().getID() &&
						ABSUtil.doOverLapSQL(new Date(ABSUtil.getDateWithoutTime(tubu1.getStartDate().getTime())), 
											new Date(ABSUtil.getDateWithoutTime(tubu1.getEndDate().getTime())), 
											new Date(ABSUtil.getDateWithoutTime(tubu2.getStartDate().getTime())), 
											new Date(ABSUtil.getDateWithoutTime(tubu2.getEndDate().getTime()))))) {
						JOptionPane.showMessageDialog(getParent(),
													  res.getString("msgOverlapping")+"\n"+
													  getDesc(tubu1.getProduct())+" "+getDesc(tubu1.getSizeDefinition())+" "+getDesc(tubu1.getFinishingMethod())+"\n"+
													  res.getString("msgOverlapping2"),
													  res.getString("msgError"),
													  JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}					
			}
			return true;
		} catch(Exception e) {
			// Any exception shows the error dialog and counts as failed validation, which blocks
			// the save.
			ExceptionHandler.handleWithDialog(e,e.getMessage());
			return false;
		}
	}
	/////////////////////////////////////////////////////////////////////////////

	
	public void actionSaveChanges() {
		// Commits a still-open cell edit first, because losing focus does not end editing.
		table.editingStopped(null);
		if(getTableModel().getDataArray()==null || getTableModel().getDataArray().size()<=0) {
			return;
		}

		ArrayList<TargetUsagePerBudgetUnit> data = tableModel.getDataArray();
		if(data.size()==0) 
			return;
		
		try {
			// First checks the grid rows against each other, then against the server's rows for
			// the same customer, department, budget unit and start date.
			if(!validateOverlap(data,data)) {
				return;
			}
			
			// Passes null where getCollection passes the valid-at date; a missing department
			// selection throws here and lands in the catch below.
			ArrayList<TargetUsagePerBudgetUnit> dataFromDB  = (ArrayList<TargetUsagePerBudgetUnit>)ProxyAppServer.getInstance().getCustomerMgr().getTargetUsagePerBudgetUnit(
																												lastCustomer,
																												ABSUtil.fromDateToLong(dfStartDate.getSQLDate()),
																												ABSUtil.fromDateToLong(null),
																												((Department)cmbDepartment.getSelectedItem()).getID(),
																												selectedBudgetUnitID,
																												ABSSettings.getCurrentLanguage().getID(),
																												-1L,
																												-1L,
																												-1L,
																												-1L);
					
			if(!validateOverlap(data,dataFromDB)) {
				return;
			}
			
			boolean showOutsideFilterRangeWarning = false;
			// The end-before-start check, the outside-range warning and the clearing of the web
			// user all run only while a valid-at date is set.
			if(dfValidAtDate.getSQLDate()!=null) {
				for (TargetUsagePerBudgetUnit tubu : data) {
					// Any row that ends before it starts aborts the whole save, with an error
					// naming its product, size and finishing method; nothing has been sent yet.
					if(ABSUtil.compareSQLDates(tubu.getEndDate(), tubu.getStartDate())<0) {
						JOptionPane.showMessageDialog(getParent(),
													  res.getString("msgSelectedDateError")+"\n"+
													  getDesc(tubu.getProduct())+" "+getDesc(tubu.getSizeDefinition())+" "+getDesc(tubu.getFinishingMethod())+" ",
													  res.getString("msgError"),
													  JOptionPane.ERROR_MESSAGE);
						return;
					}
					// A row that does not cover the valid-at date is still saved. The user is
					// warned after the save because such rows will drop out of the reloaded grid.
					if(!(ABSUtil.compareSQLDates(tubu.getStartDate(), dfValidAtDate.getSQLDate())<=0 &&
					   ABSUtil.compareSQLDates(tubu.getEndDate(), dfValidAtDate.getSQLDate())>=0)) {
						// Example: valid-at date day 50 and a row running day 60 to 180; the row
						// starts after that date, so the flag is set.
						showOutsideFilterRangeWarning = true;
					}
					// The web user is cleared before sending.
					tubu.setWebUser(null);
				}
			}
			
			// do the update in the server
			ProxyAppServer.getInstance().getCustomerMgr().updateTargetUsagesPerBudgetUnit(data);

			if(showOutsideFilterRangeWarning) {
				JOptionPane.showMessageDialog(getParent(),
											  res.getString("msgRowsOutsideFilter1")+" "+dfValidAtDate.getSQLDate()+" "+res.getString("msgRowsOutsideFilter2"),
											  res.getString("msgWarning"),
											  JOptionPane.WARNING_MESSAGE);
			}
			
			// Reached only when the update did not throw; a failed update keeps the flag and the
			// edited rows.
			setSomethingChanged(false);
			enableSaveCancelButtons();		
			// The reload shows the rows as stored, and History is enabled again after
			// propertyChange disabled it.
			populate();
			btnViewistory.setEnabled(true);
		} catch(Exception e) {
			ExceptionHandler.handleWithDialog(e,e.getMessage());
		}
	}
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * handle cancel button
	 */
	protected void actionCancelChanges() {
		cancelEditing();
		
		// With no rows loaded this returns before the flag is cleared.
		if(getTableModel().getDataArray()==null || getTableModel().getDataArray().size()<=0) {
			return;
		}

		int row = getTable().getSelectedRow();
		setSomethingChanged(false);
		enableSaveCancelButtons();		
		// Edits are dropped by reloading the rows from the server, then the previous selection
		// index is restored.
		populate();
		getTable().setRowSelectionInterval(row, row);
		btnViewistory.setEnabled(true);
	}
	/////////////////////////////////////////////////////////////////////////////

	protected void actionViewHistory() {
		cancelEditing();
		
		if(getTableModel().getDataArray()==null || getTableModel().getDataArray().size()<=0) {
			return;
		}

		int viewRow = -1;
		try {
			if(historyDlg==null) {
				historyDlg = new JTargetUsagePerBudgetUnitHistory(this);
			}
			if(historyDlg!=null) {
				viewRow = getTable().getSelectedRow();
				// With no selection the dialog is skipped, but the flag reset and reload below
				// still run.
				int modelRow = (viewRow>=0 ? getTable().convertViewRowToModelRow(viewRow): -1);
				if(modelRow>=0) {
					TargetUsagePerBudgetUnit tubu = (TargetUsagePerBudgetUnit)getTableModel().getObjectAt(modelRow);

					historyDlg.populate(tubu);				
					historyDlg.setVisible(true);
				}
			}
			
		} catch(Exception e) {
			ExceptionHandler.handleWithDialog(e,e.getMessage());
		}
		
		// Runs whether or not the dialog was shown or failed, then selects the previous view row
		// again.
		setSomethingChanged(false);
		enableSaveCancelButtons();
		populate();
		getTable().setRowSelectionInterval(viewRow, viewRow);

	}
	/////////////////////////////////////////////////////////////////////////////

	protected void actionRenew() {
		cancelEditing();
		
		if(getTableModel().getDataArray()==null || getTableModel().getDataArray().size()<=0) {
			return;
		}

		try {
			if(renewDlg==null) {
				renewDlg = new TargetUsageRenew();
			}
			if(renewDlg!=null) {
				int viewRow = getTable().getSelectedRow();				
				int modelRow = (viewRow>=0 ? getTable().convertViewRowToModelRow(viewRow): -1);
				if(modelRow>=0) {
					// The panel is handed to the dialog each time before it is shown.
					renewDlg.setDateTable(this);
					renewDlg.setVisible(true);
				}
			}
			
		} catch(Exception e) {
			ExceptionHandler.handleWithDialog(e,e.getMessage());
		}
		
		// Afterwards the flag is cleared and the grid reloaded; unlike history, the selection is
		// not restored.
		setSomethingChanged(false);
		enableSaveCancelButtons();
		populate();
	}
	/////////////////////////////////////////////////////////////////////////////

	public boolean isSomethingChanged() {
		return somethingChanged;
	}
	/////////////////////////////////////////////////////////////////////////////

	public void setSomethingChanged(boolean somethingChanged) {
		this.somethingChanged = somethingChanged;
	}
	/////////////////////////////////////////////////////////////////////////////

	public void propertyChange(PropertyChangeEvent evt) {
		// Only "text" changes mark edits; any other property event still syncs Save and Cancel
		// with the flag.
		if(evt.getPropertyName().equals("text")) {
			setSomethingChanged(true);
			btnViewistory.setEnabled(false);
		}
		enableSaveCancelButtons();		
	}
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * override to dispose the history dialog
	 */
	public boolean actionDestroy(boolean poolJPO) {
		// Only the history dialog is disposed here; the rest is left to the superclass.
		if(historyDlg != null) {
			historyDlg.dispose();
			historyDlg = null;
		}
		return super.actionDestroy(poolJPO);
	}
	/////////////////////////////////////////////////////////////////////////////
	
	public ArrayList<ABSPrintGridHeaderRow> getHeaderForPrint() {
		ArrayList<ABSPrintGridHeaderRow> header = new ArrayList<ABSPrintGridHeaderRow>();
		// The valid-at row is always added, even when the date field is empty.
		Department dep = (Department) cmbDepartment.getSelectedItem();
		// The department row is only printed when a department is selected.
		if(dep != null)
			header.add(new ABSPrintGridHeaderRow(res.getString("lblDepartment_Text"), dep.getNumber(), dep.getDescription()));		
		header.add(new ABSPrintGridHeaderRow(res.getString("lblValidAtDate"), dfValidAtDate.getSQLDate()));
		
		return header;
	}
	/////////////////////////////////////////////////////////////////////////////
	
}
/////////////////////////////////////////////////////////////////////////////
