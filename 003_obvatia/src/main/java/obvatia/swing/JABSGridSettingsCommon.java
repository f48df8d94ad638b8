/*
 * Builds the column and view settings content shared by grid settings dialogs: a tabbed pane with
 * a checkable column list, a personal views tab and a shared views tab, plus an OK/Cancel panel
 * that the owning window places through getTabbedPanel and getSouthPanel. The constructor takes
 * the live table, its model and the current grid view from the IGridSettings owner, then builds
 * everything in jbInit, which also reloads the view's grid from the application server. On OK, the
 * checked rows are applied to the table's column model in list order and new view columns are
 * added to the current view. If the update box is ticked, the view is saved to the server, and the
 * owning dialog is then disposed and the owner notified. Cancel, Escape and window closing only
 * dispose.
 */
package obvatia.swing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.applicationaccess.Grid;
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.ViewColumn;
import obvatia.bl.applicationaccess.ViewMiscFilter;
import obvatia.bl.customer.Language;
import obvatia.forms.applicationaccess.GridViewTable;
import obvatia.forms.applicationaccess.JGridView;
import obvatia.forms.applicationaccess.PersonalGridViewTable;
import obvatia.forms.applicationaccess.SharedGridViewTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSGridSettingsCommon implements ListSelectionListener {
	private transient ABSResourceBundle resShowColumns = ABSResourceBundle.getBundle("ShowColumns_Res");
	private transient ABSResourceBundle resSelCriteria = ABSResourceBundle.getBundle("SelectionCriteria_Res");
	/**
	 * Model of the live table being configured; used to map table columns to grid columns when
	 * view columns are created or looked up.
	 */
	private transient IABSTableModel actualTableModel;
	/**
	 * Grid view currently applied to the table; OK edits its view columns and
	 * storeDefaultColumnModel persists it.
	 */
	private GridView gv;
	private JABSTable table;
	private IGridSettings parentObject;
	private GridViewTable myViewsTable;
	private GridViewTable sharedViewsTable;
	private JTabbedPane tabbedPanel;
	private JPanel jPanel1;
	private JABSFaddingLabel lblLoadingBehaviour;

	//ShowColumnsPanel elements
	private JLabel lblCurrentView = new JLabel();
	private JABSRedisplayField txtCurrentView = new JABSRedisplayField();
	private JABSCheckList columnList = new JABSCheckList();
	private JABSButton btnCancel = new JABSCancelButton();
	private JABSButton btnOk = new JABSOKButton(); 
	private JButton btnSelectAll = new JButton();
	private JButton btnDeselectAll = new JButton();
	private JButton btnUp = new JButton();
	private JButton btnDown = new JButton();
	private JCheckBox cbUpdateCurrentGridView = new JCheckBox();
	private JLabel lblNote = new JLabel();
	private JLabel lblWarnSharedView = new JLabel();	
	private Hashtable	headerInfo;
	private Font font;
	private JScrollPane scrollPane;
	private String className;
	/**
	 * Owning window; it parents the message dialogs, and disposeDlg closes it by checking which
	 * dialog type it is.
	 */
	private Window parent;

	/**
	 * Fields are taken from the owner before jbInit runs, because jbInit hands the table, owner
	 * and model to both view tables. An exception from jbInit is only printed, so the object may
	 * be left partly built. The selection listener is attached afterwards, so Up/Down enabling
	 * starts only once the panel exists.
	 */
	public JABSGridSettingsCommon(IGridSettings parentObject, String className, Window parent, GridView currentGridView){
		this.parent = parent;
		this.parentObject = parentObject;
		table = parentObject.getTable();
		actualTableModel = parentObject.getTableModel();
		gv=currentGridView;
		this.className = className;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}  
		columnList.getSelectionModel().addListSelectionListener(this);
	}

	public JTabbedPane getTabbedPanel() {
		return tabbedPanel;
	}
	public JPanel getSouthPanel() {
		return jPanel1;
	}
	
	/**
	 * noOfRows is really the last row index: with 5 rows it is 4, so selecting row 0 disables Up,
	 * row 4 disables Down, and rows 1 to 3 enable both. With one row or none, the method returns
	 * early. Adjusting events and empty selections leave the buttons unchanged.
	 */
	public void valueChanged(ListSelectionEvent e) {
		int noOfRows = columnList.getRowCount() - 1;

		if (noOfRows <= 0)
			return;
		
		if (e.getValueIsAdjusting()) {
			return;
		}

		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		if (!lsm.isSelectionEmpty()) {
			int selectedRow = lsm.getMinSelectionIndex();

			if (selectedRow == 0) {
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
	 * Lays out the Columns tab: a title and current-view field on top, the scrolled check list in
	 * the centre, and a vertical box on the right. That box holds select/deselect, glue, up/down,
	 * the update check box and the two notes. jbInit later sets the visibility of the last three.
	 */
	private JPanel initShowColumnsPanel() {
		JPanel panelShowColumns = new JPanel(new BorderLayout());

		lblCurrentView.setText(resShowColumns.getString("lblCurrentView"));
		txtCurrentView.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		scrollPane = new JScrollPane(columnList);
		scrollPane.setPreferredSize(new Dimension(260, 200));
		scrollPane.getViewport().setBackground(columnList.getBackground());

		btnOk.setMaximumSize(new Dimension(73, 27));
		btnOk.setMinimumSize(new Dimension(73, 27));
		btnOk.setPreferredSize(new Dimension(101, 27));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnOk_actionPerformed(e);
			}
		});

		btnCancel.setMinimumSize(new Dimension(110, 27));
		btnCancel.setPreferredSize(new Dimension(110, 27));
		btnCancel.setMaximumSize(new Dimension(110, 27));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCancel_actionPerformed(e);
			}
		});

		AbstractAction cancelAction = new AbstractAction("cancel") {
			public void actionPerformed(ActionEvent e) {
				btnCancel_actionPerformed(e);
			}
		};

		// Binds Escape, on key release, in the whole focused window to the same cancel handling as
		// the Cancel button.
		btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
		btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);

		btnSelectAll.setMaximumSize(new Dimension(160, 27));
		btnSelectAll.setMinimumSize(new Dimension(160, 27));
		btnSelectAll.setPreferredSize(new Dimension(160, 27));
		btnSelectAll.setToolTipText("");
		btnSelectAll.setHorizontalAlignment(SwingConstants.LEFT);
		btnSelectAll.setMnemonic('0');
		btnSelectAll.setText(resShowColumns.getString("btnSelectAll_Text"));
		btnSelectAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
		btnSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSelectAll_actionPerformed(e);
			}
		});
		btnDeselectAll.setText(resShowColumns.getString("btnDeselectAll_Text"));
		btnDeselectAll.setMaximumSize(new Dimension(160, 27));
		btnDeselectAll.setMinimumSize(new Dimension(160, 27));
		btnDeselectAll.setPreferredSize(new Dimension(160, 27));
		btnDeselectAll.setHorizontalAlignment(SwingConstants.LEFT);
		btnDeselectAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));
		btnDeselectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDeselectAll_actionPerformed(e);
			}
		});		
		btnUp.setEnabled(false);
		btnUp.setPreferredSize(new Dimension(160, 27));
		btnUp.setHorizontalAlignment(SwingConstants.LEFT);
		btnUp.setMinimumSize(new Dimension(160, 27));
		btnUp.setMaximumSize(new Dimension(160, 27));
		btnUp.setText(resShowColumns.getString("btnUp_Text"));
		btnUp.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveUp.gif"));
		btnUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnUp_actionPerformed(e);
			}
		});
		btnDown.setEnabled(false);
		btnDown.setPreferredSize(new Dimension(160, 27));
		btnDown.setHorizontalAlignment(SwingConstants.LEFT);
		btnDown.setMinimumSize(new Dimension(160, 27));
		btnDown.setMaximumSize(new Dimension(160, 27));
		btnDown.setText(resShowColumns.getString("btnDown_Text"));
		btnDown.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveDown.gif"));
		btnDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDown_actionPerformed(e);
			}
		});
		
		// HTML text lets the check box caption wrap onto two lines inside the narrow tool box.
		cbUpdateCurrentGridView.setText("<html>" + resShowColumns.getString("cbUpdateCurrentGridView1_Text") + "<br>" +
										resShowColumns.getString("cbUpdateCurrentGridView2_Text") + "</html>");
		font=lblNote.getFont();
		lblNote.setText(resShowColumns.getString("lblNote"));
		lblNote.setFont(new Font(font.getFontName(),Font.BOLD,font.getSize()+1));
		lblWarnSharedView.setText(resShowColumns.getString("lblWarnSharedView"));
		lblWarnSharedView.setFont(new Font(font.getFontName(),Font.BOLD,font.getSize()+1));
		
		JABSFaddingLabel titleLabel = new JABSFaddingLabel(
			resShowColumns.getString("title_ColumnsCurrentView"),
			UIManager.getFont("FaddingLabel.font")
			);

		ABSGridBagPanel absPnl = new ABSGridBagPanel();
		absPnl.addFilledComponent(titleLabel, 1, 1, 10, 1, GridBagConstraints.HORIZONTAL);
		absPnl.addComponent(lblCurrentView, 2, 1);
		absPnl.addFilledComponent(txtCurrentView, 2, 2, 9, 1, GridBagConstraints.HORIZONTAL);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JLabel label1 = new JLabel();
		JLabel label2 = new JLabel();
		label1.setPreferredSize(new Dimension(10, 10));
		label2.setPreferredSize(new Dimension(10, 10));
		panel.add(scrollPane, BorderLayout.CENTER);
		panel.add(label2, BorderLayout.EAST);
		panelShowColumns.add(panel, BorderLayout.CENTER);
		Box toolBox = Box.createVerticalBox();
		Component component1 = Box.createGlue();
		Component component2 = Box.createVerticalStrut(7);
		Component component3 = Box.createVerticalStrut(7);
		Component component4 = Box.createVerticalStrut(10);

		toolBox.add(component4, null);
		toolBox.add(btnSelectAll,null);
		toolBox.add(component2,null);
		toolBox.add(btnDeselectAll,null);
		toolBox.add(component1,null);
		toolBox.add(btnUp,null);
		toolBox.add(component3,null);
		toolBox.add(btnDown,null);
		toolBox.add(cbUpdateCurrentGridView,null);
		toolBox.add(lblNote,null);
		toolBox.add(lblWarnSharedView,null);
		panelShowColumns.add(toolBox, BorderLayout.EAST);
		absPnl.addFilledComponent(panelShowColumns, 3, 1, 10, 10, GridBagConstraints.BOTH);

		return absPnl;
	}

	public void setAutoLoadRows(boolean b) {
	}
	
	/** This method checks for duplicate gridviews
	 * 
	 * @param shared
	 * @param gridView
	 * @return true if gridView Name is duplicate.
	 */
	public boolean existsGridView(boolean shared, GridView gridView) {
		// The gridView argument counts as a duplicate when, for any language that a listed view
		// has a description in, both views have a non-null description with equal text but
		// different IDs. The first match shows an error naming the language and whether the
		// clashing view is shared or personal, then returns true.
		GridViewTable gvt = shared?myViewsTable:sharedViewsTable;
		Iterator<GridView> it = gvt.getTableModel().getDataArray().iterator();
		while(it.hasNext()){
			GridView gv = it.next();
			Iterator itDesc = gv.getAllDescriptions().iterator();
			while(itDesc.hasNext()){
				Language lang = ((DescriptionObject)itDesc.next()).getLanguage();
				if(gridView.getDescription(lang) != null && gv.getDescription(lang) != null && 
					gridView.getDescription(lang).toString().equals(gv.getDescription(lang).toString()) && gv.getID() != gridView.getID()){
					String GridType = gv.isShared()?resSelCriteria.getString("lblShared"):resSelCriteria.getString("lblPersonal");
					JOptionPane.showMessageDialog(null, resSelCriteria.getString("msgDuplicate1")+	" " +
						GridType + 	resSelCriteria.getString("msgDuplicate2") + " " + lang.getDescription() +
						". " + resSelCriteria.getString("msgPleaseChange"), resSelCriteria.getString("lblDuplicateGV"),JOptionPane.ERROR_MESSAGE);
					return true;
				}
			}
		}				
		return false;
	}

	/** This method populates the shared or the personal gridview table.
	 * 
	 * @param shared
	 */
	public void populateGridView(boolean shared){
		if (shared)	{
			sharedViewsTable.populate();
		}
		else {
			myViewsTable.populate();
		}
	}
	
	/**
	 * Tab order is Columns, My Views, Shared Views. Both view tables receive the same table, owner
	 * and model so they can apply a chosen view to the live table.
	 */
	private void jbInit() throws Exception {
		tabbedPanel = new JTabbedPane();
		
		JPanel panelShowColumns = initShowColumnsPanel();
		
		myViewsTable = new PersonalGridViewTable(this, className);
		myViewsTable.setActualTable(table);
		myViewsTable.setActualTablePanel(parentObject);
		myViewsTable.setActualTableModel(actualTableModel);
		myViewsTable.setTitle(resSelCriteria.getString("titleMyViews"));
		sharedViewsTable = new SharedGridViewTable(this, className);
		sharedViewsTable.setActualTable(table);
		sharedViewsTable.setActualTablePanel(parentObject);
		sharedViewsTable.setActualTableModel(actualTableModel);
		sharedViewsTable.setTitle(resSelCriteria.getString("titleSharedViews"));
		
		lblLoadingBehaviour = new JABSFaddingLabel();
		lblLoadingBehaviour.setText(resSelCriteria.getString("lblLoadingBehaviour"));

		ABSGridBagPanel panelSelCriteria2 = new ABSGridBagPanel();
		panelSelCriteria2.addFilledComponent(myViewsTable, 1, 1, 10, 10, GridBagConstraints.BOTH);

		tabbedPanel.add(resSelCriteria.getString("titleColumns"), panelShowColumns);

		if (panelSelCriteria2 != null)
			tabbedPanel.add(resSelCriteria.getString("titleMyViews"), panelSelCriteria2);
		
		ABSGridBagPanel panelSelCriteria3 = new ABSGridBagPanel();
		panelSelCriteria3.addFilledComponent(sharedViewsTable, 1, 1, 10, 10, GridBagConstraints.BOTH);

		if (panelSelCriteria3 != null) {
			tabbedPanel.add(resSelCriteria.getString("titleSharedViews"), panelSelCriteria3);
		}


		jPanel1 = new JPanel();
		jPanel1.add(btnOk, null);
		jPanel1.add(btnCancel, null);
		
		// The view's grid is replaced with a fresh copy loaded by ID from the server; a failure
		// goes to ExceptionHandler and the existing grid object is kept.
		try {
			gv.setGrid((Grid)ProxyAppServer.getInstance().getApplicationAccessMgr().
					genericLoad(gv.getGrid().getID(), Grid.class));
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		String gridViewDesc="-";
		if (gv!=null) {		
			gridViewDesc=gv.getUserFriendlyDescription(ABSSettings.getCurrentLanguage());
		}	
		txtCurrentView.setText(gridViewDesc);
		// The update check box shows for a personal view, or for a shared view only when the
		// current user is sysadmin. The two bold notes show only in that shared-and-sysadmin case.
		cbUpdateCurrentGridView.setVisible(
			(!gv.isShared() || (myViewsTable.currentUser.isSysadmin())));
		if(gv.isShared()) {
			lblCurrentView.setText(resShowColumns.getString("lblCurrShareView"));
		} else {
			lblCurrentView.setText(resShowColumns.getString("lblCurrPersView"));
		}
		lblNote.setVisible(gv.isShared()&&(myViewsTable.currentUser.isSysadmin()));
		lblWarnSharedView.setVisible(gv.isShared()&&(myViewsTable.currentUser.isSysadmin()));
	}

	/**
	 * If a cell is being edited, editCellAt is called on that same cell. When it returns false the
	 * method stops; otherwise the edit is cancelled so its value is dropped. Every button handler
	 * calls this first so that list contents are stable before they are read or moved.
	 */
	public void cancelEditing() {
		if (columnList.isEditing()) 	{
			if (!columnList.editCellAt(columnList.getEditingRow(), columnList.getEditingColumn())) {
				return;
			}
			columnList.editingCanceled(null);
		}
	}

	void btnDeselectAll_actionPerformed(ActionEvent e) {
		cancelEditing();
		for (int i=0;i<columnList.getRowCount();i++) {
			columnList.checkObject(false,i);
		}
	}

	void btnSelectAll_actionPerformed(ActionEvent e) {
		cancelEditing();
		for (int i=0;i<columnList.getRowCount();i++) {
			columnList.checkObject(true,i);
		}
	}

	/**
	 * Moves the selected row one place up and keeps it selected. Then the viewport is scrolled so
	 * the row stays in view: for a new index above 8 the view's y offset is (index - 8) * 16, so
	 * index 12 gives 64, and otherwise it goes back to the top.
	 */
	public void btnUp_actionPerformed(ActionEvent e) {
		cancelEditing();

		int selectedRow = columnList.getSelectedRow();
		columnList.moveItem(selectedRow, selectedRow - 1);
		selectedRow--;
		columnList.setSelectedItem(selectedRow);
		if (selectedRow > 8)
			scrollPane.getViewport().setViewPosition(new Point(0, (selectedRow - 8) * 16));
		else
			scrollPane.getViewport().setViewPosition(new Point(0, 0));
	}

	/**
	 * Same as moving up, but in the other direction. For a new index above 9 the offset is (index
	 * - 8) * 16, so index 11 gives 48; for lower indexes the view scrolls back to the top.
	 */
	void btnDown_actionPerformed(ActionEvent e) {
		cancelEditing();

		int selectedRow = columnList.getSelectedRow();
		columnList.moveItem(selectedRow, selectedRow + 1);
		selectedRow++;
		columnList.setSelectedItem(selectedRow);
		if (selectedRow > 9)
			scrollPane.getViewport().setViewPosition(new Point(0, (selectedRow - 8) * 16));
		else
			scrollPane.getViewport().setViewPosition(new Point(0, 0));
	}

	/**
	 * At least one column must stay checked, otherwise an error is shown and nothing changes.
	 */
	void btnOk_actionPerformed(ActionEvent e) {
		cancelEditing();

		if (columnList.getCheckedRowCount() == 0) {
			JOptionPane.showMessageDialog(parent,
							resShowColumns.getString("msg_There_is_no_selected"),
							resShowColumns.getString("msg_Error"),
							JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Confirm for grid changes when user is sysadmin and shared grid is to be changed
		if (cbUpdateCurrentGridView.isSelected() && gv.isShared()) {
			String msg = resShowColumns.getString("msgYouChangeView")
						+ " " + gv.getUserFriendlyDescription(
								ABSSettings.getCurrentLanguage())
						+ " " + resShowColumns.getString("lblView")
						+ "\n" + resShowColumns.getString("msgAllUsersSee")
						+ "\n" + resShowColumns.getString("msgUSure");
			// 1 is JOptionPane.NO_OPTION, so answering No aborts the whole OK action and the
			// dialog stays open.
			if (1 == JOptionPane.showConfirmDialog(
							parent, msg,
							resShowColumns.getString("titleConfirmChanges"), 
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE))
				return;
		}

		// remove removals, add additions
		int offset = 0;
		TableColumnModel tableColumnModel = table.getColumnModel();
		TableColumn[] dataModelColumns = table.getDataModelColumns();

		// Rows beyond the dataModelColumns array, or whose column points past the model's column
		// count, are skipped, so they are neither moved nor removed.
		for (int i = 0; i < columnList.getRowCount(); i++) {
			TableColumn tc = ((JGridView.Column)columnList.
				getObjectAt(i)).getTableColumn();
			if (dataModelColumns.length <= i) 
				continue;
			else if (tc.getModelIndex() >= table.getModel().getColumnCount())
				continue;
			
			if (columnList.isObjectChecked(i)) {
				int fromIndex = -1;
				// A view index of -1 means the column is not in the table yet, so it is added at
				// the end and then moved into place. Both moves are bounds-checked against the
				// current column count.
				if (table.convertColumnIndexToView(tc.getModelIndex()) == -1) {
					tableColumnModel.addColumn(tc);
					fromIndex = table.convertColumnIndexToView(tc.getModelIndex());
					if (fromIndex >= 0 && fromIndex < table.getColumnCount()
								&& i - offset >= 0 && i - offset < table.getColumnCount()) {
						tableColumnModel.moveColumn(fromIndex, i - offset);
					}
					// reuse an existing view column for this grid column if there is one
					ViewColumn vc1 = null;
					for (ViewColumn viewColumn : gv.getViewColumns()) {
						if (viewColumn.getGridColumn() != null) {
							if (viewColumn.getGridColumn().getName()
										.equals(((JABSTable.ABSHeaderValue) (tc.getHeaderValue())).getColumnName())) {
								vc1 = viewColumn;
								break;
							}
						}
						
					}
					
					// If no view column matches, a new one is created and flagged 'I'. It gets the
					// table column's width, or 100 when that width is 0 or less, and the next
					// sequence number: a view with 4 columns gives 5.
					if (vc1 == null) {
						vc1 = new ViewColumn();
						vc1.setColumnWidth(tc.getWidth() > 0 ? tc.getWidth() : 100);
						vc1.setDbFlag('I');
						vc1.setGridColumn(
							JGridView.findColumn(
								tc.getModelIndex(), gv.getGrid(), 
								actualTableModel));
						vc1.setGridView(gv);
						vc1.setSequenceNumber((short) (gv.getViewColumns().size() + 1));
						gv.addViewColumn(vc1);
					}
						
					((JGridView.Column)columnList.getObjectAt(i)).setColumns(vc1, null);

				} else {
					fromIndex = table.convertColumnIndexToView(tc.getModelIndex());
					if (fromIndex >= 0	&& fromIndex < table.getColumnCount() 
								&& i - offset >= 0 && i - offset < table.getColumnCount()) {
						tableColumnModel.moveColumn(fromIndex, i - offset);
					}
				}
			} else {
				// Only columns now in the view are removed. The row's entry is then pointed at the
				// grid column instead of a view column, and offset still grows for every unchecked
				// row.
				if (table.convertColumnIndexToView(tc.getModelIndex()) != -1) {
					tableColumnModel.removeColumn(tc);
					((JGridView.Column)columnList.getObjectAt(i)).
						setColumns(
							null, 
							JGridView.findColumn(
								tc.getModelIndex(), gv.getGrid(), 
								actualTableModel));
				}
				offset++;
			}
			// Swaps this row's column into array slot i, so the array follows list order without
			// losing entries.
			for (int j = i; j < dataModelColumns.length; j++) {
				if (dataModelColumns[j] == tc) {
					dataModelColumns[j] = dataModelColumns[i];
					dataModelColumns[i] = tc;
					break;
				}
			}
		}

		// The view is saved only after all table changes, so storeDefaultColumnModel reads the
		// final widths and sort states. The dialog is disposed before the owner's follow-up
		// actions run.
		if (cbUpdateCurrentGridView.isSelected()) {
			storeDefaultColumnModel();
		}
		disposeDlg();
		
		parentObject.actionsAfterShowColumns();
	}
	
	/** Disposes the owning dialog and releases the grid view tables.
	 */
	protected void disposeDlg() {
		// Only these two dialog types are closed here. For any other parent, only the view tables
		// are released.
		if(parent instanceof JABSGridSettingsNew) 
			((JABSGridSettingsNew)parent).disposeDlg();
		if(parent instanceof JABSCustomizeTableDialogForSearch) 
			((JABSCustomizeTableDialogForSearch)parent).disposeDlg();
		actionDestroy();
	}
	
	/**
	 * Releases both grid view tables; disposeDlg calls it on OK, Cancel and window closing.
	 */
	public void actionDestroy() {
		myViewsTable.actionDestroy();
		sharedViewsTable.actionDestroy();
	}

	void btnCancel_actionPerformed(ActionEvent e) {
		cancelEditing();
		disposeDlg();
	}

	void this_windowClosing(WindowEvent e) {
		disposeDlg();
	}

	/**
	 * Refills the column check list from the grid view, its grid and the live table, so the list
	 * reflects the table as it is when the window is activated.
	 */
	void this_windowActivated(WindowEvent e) {
		JGridView.configureCheckList(
			gv, gv.getGrid(),
			columnList, table, actualTableModel, 
			parentObject, false, -1);
	}

	/**
	 * Finds the table column that shows the grid column of the given view column.
	 */
	private TableColumn findTableColumn(TableColumnModel tableColumnModel, 
					IABSTableModel actualTableModel, ViewColumn vc) {
		int modelColumnIndex = JGridView.
			findColumnModelIndex(vc.getGridColumn().getName(),	actualTableModel);
		for (Enumeration<TableColumn> eee = tableColumnModel.getColumns();
					eee.hasMoreElements();) {
			TableColumn tc = eee.nextElement();
			if (tc.getModelIndex() == modelColumnIndex) {
				return tc;
			}
		}
		return null;
	}
	
	/**
	 * Save modifications of the current grid view to DB
	 */
	protected void storeDefaultColumnModel() {
		if (parentObject == null)
			return;
		try {
			ArrayList<ViewColumn> viewColumns =	
				JGridView.getViewColumnsFromColumnList(columnList, gv);

			TableColumnModel tableColumnModel = table.getColumnModel();
			JABSTable.ABSHeaderValue hv = null;
			TableColumn tc = null;
			short sortingIndex = 1;
			for (ViewColumn vc : viewColumns) {
				tc = findTableColumn(tableColumnModel, actualTableModel, vc);
				hv = (tc == null ? null : 
							(JABSTable.ABSHeaderValue)tc.getHeaderValue());
				vc.setColumnWidth(tc == null ? 100 : tc.getWidth());
								
				if (hv != null) {
					if (hv.getSortIndex()	> -1) {
						vc.setSortingPriority(hv.getSortIndex()	+ 1);
					} else	{
						vc.setSortingPriority(0);
					}
					vc.setSortingOrder(hv.isAscending() ? 1 :	2);
				}
				else {
					vc.setSortingOrder(0);
				}
				vc.setSequenceNumber(sortingIndex++);
			}

			gv.setViewColumns(viewColumns);

			// The view's misc filters are replaced with one 'I'-flagged entry per additional
			// header info key, holding the value's string form. With no header info, the list
			// stays empty.
			ArrayList<ViewMiscFilter> viewMiscFilter = new ArrayList<>();
			headerInfo = parentObject.getABSGridInfo().getAddHeaderInfo();
			if(headerInfo != null) {
				Set<String> compNames = headerInfo.keySet();
				for(String cn : compNames) {
					ViewMiscFilter vmf = new ViewMiscFilter();
					vmf.setDbFlag('I');
					vmf.setComponentName(cn);
					vmf.setGridView(gv);
					vmf.setValue(String.valueOf(headerInfo.get(cn)));
					viewMiscFilter.add(vmf);
				}
			}
			gv.setViewMiscFilter(viewMiscFilter);
			
			ProxyAppServer.getInstance().getApplicationAccessMgr()
				.genericUpdate(gv);
			// After the update, the user ID and timestamp recorded on the server are copied back
			// onto the view object, so the in-memory view matches the stored row. Any failure in
			// saving is passed to ExceptionHandler.
			POUpdateInfo po =
				ProxyAppServer.getInstance().getConfigurationMgr().
					getPOUpdateInfo("GRIDVIEW", gv.getID());
			gv.setSystemUserID(po.getSystemUserID());
			gv.setTimestamp(po.getTimestamp());

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
}
