/*
 * Shows check-in monitor lines for the stockroom picked in a header combo box and offers actions
 * on them. Picking a stockroom looks up that stockroom's standard check-in location, shows its
 * area, row and location codes, and reloads the grid. getCollection fetches the lines for that
 * stockroom and location, and a checkbox decides whether completed lines are included. The
 * correction, work-order preparation and put-away buttons open inner CheckinMonitorDialog
 * instances. These dialogs read the chosen stockroom and location back from this panel and
 * repopulate it after a confirm. A move-stock form acts on the selected line, and valueChanged
 * recomputes which buttons are enabled.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.MainFrame;
import obvatia.models.garment.CheckinMonitorTableModel;
import obvatia.models.garment.StockRoomComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Registers itself as the selection listener of its own table, so valueChanged runs on every row
 * selection change.
 */
public class CheckinMonitorTable extends JABSTablePanel implements ListSelectionListener {

	/**
	 * Transient, so it can be null. createHeaderPanel reloads it when it is null and
	 * getButtonsToolBarOthers always reloads it, so neither depends on this initializer having
	 * run.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CheckinMonitor_Res");
	
	private JLabel lblStockroom;
	private StockRoomComboBox cmbStockroom;
	private JLabel lblArea;
	private JLabel lblRow;
	private JLabel lblLocation;
	private JABSRedisplayField txtArea;
	private JABSRedisplayField txtRow;
	private JABSRedisplayField txtLocation;
	private JCheckBox cbHideCompletedLines;
	private JABSButton btnCorrect;
	private JABSButton btnPutAway;
	private JABSButton btnPrepareWO;
	private JABSButton btnMoveStock;
	/**
	 * Three of these dialogs are kept after their first open, while dialogMoveStock is disposed
	 * and rebuilt on every move-stock action.
	 */
	CheckinMonitorDialog correctionsDlg;
	CheckinMonitorDialog prepareWODlg;
	CheckinMonitorDialog putAwayDlg;
	MoveStockWithinStockroomForm dialogMoveStock;
	/**
	 * The standard check-in location of the selected stockroom, or null when none was found;
	 * getCollection sends its ID, or -1L when it is null.
	 */
	private StockRoomLocation stockroomLocation;

	public CheckinMonitorTable(Frame parent) {
		super(true, 96);	
		// valueChanged enables the action buttons only at access level 0, so at this level they
		// stay disabled.
		setAccessLevel(1);
		// fillStockroomCmb dereferences cmbStockroom, so the header panel must already be built
		// when the constructor reaches this call.
		setDefaults();
		table.getSelectionModel().addListSelectionListener(this);
	}
	
	private void setDefaults() {
		// Only stockrooms managed by the current business unit are offered.
		fillStockroomCmb();
	}

	protected void createHeaderPanel() {
		if (res == null)
			res = ABSResourceBundle.getBundle("CheckinMonitor_Res");
		
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		lblStockroom = new JLabel();
		lblStockroom.setText(res.getString("lblStockroom"));
		lblStockroom.setName("lblStockroom");
		cmbStockroom = new StockRoomComboBox(new StockRoomComboModel());
		cmbStockroom.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cmbStockroom.setName("cmbStockroom");
		// Each combo action reloads the check-in location and the grid through
		// actionStockroomSelected.
		cmbStockroom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionStockroomSelected();
			}
		});
		lblStockroom.setLabelFor(cmbStockroom);
			
		lblArea = new JLabel();
		lblArea.setText(res.getString("lblArea"));
		lblArea.setName("lblArea");
		txtArea = new JABSRedisplayField();
		txtArea.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblArea.setLabelFor(txtArea);
		
		lblRow = new JLabel();
		lblRow.setText(res.getString("lblRow"));
		lblRow.setName("lblRow");
		txtRow = new JABSRedisplayField();
		txtRow.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblRow.setLabelFor(txtRow);
		
		lblLocation = new JLabel();
		lblLocation.setText(res.getString("lblLocation"));
		lblLocation.setName("lblLocation");
		txtLocation = new JABSRedisplayField();
		txtLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblLocation.setLabelFor(txtLocation);
			
		ABSGridBagPanel mainPanel = new ABSGridBagPanel();
		// The post-increment puts the stockroom label and combo at 1 and then moves index to 2.
		// The area, row and location pairs therefore share 2, while their third arguments run from
		// 1 to 6.
		int index = 1;
		mainPanel.addComponent(lblStockroom, index, 1, 1, 1);
		mainPanel.addComponent(cmbStockroom, index++, 2, 1, 1);
		mainPanel.addComponent(lblArea, index, 1, 1, 1);
		mainPanel.addComponent(txtArea, index, 2, 1, 1);
		mainPanel.addComponent(lblRow, index, 3, 1, 1);
		mainPanel.addComponent(txtRow, index, 4, 1, 1);
		mainPanel.addComponent(lblLocation, index, 5, 1, 1);
		mainPanel.addComponent(txtLocation, index++, 6, 1, 1);
		
		headerPanel.add(mainPanel);
	}

	public void setTitle(String title) {
		super.setTitle(title);
		// The inner title label always takes the bundle text, whatever title is passed in.
		innerTitleLabel.setText(res.getString("titleCheckinMonitorOverview"));

		// Called with null to recompute button enablement without a selection event; valueChanged
		// never reads its argument.
		valueChanged(null);
	}

	private void fillStockroomCmb() {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("managedByBU", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);

		cmbStockroom.refresh(sc);
	}

	protected void actionStockroomSelected() {
		// With no stockroom selected, nothing is looked up and the grid is not refreshed.
		StockRoom sr = (StockRoom)cmbStockroom.getSelectedItem();
		if (sr != null) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("stockRoom", 1, Long.valueOf(sr.getID()), 9);
			// Only locations of the given type that are flagged as the standard check-in location
			// match.
			sc.addCondition("A.LOCATIONTYPE_ID", 1, Integer.valueOf(13), 9);
			sc.addCondition("STANDARDCHECKINLOCATION", 1, "Y", 9);
			try {
				ArrayList<StockRoomLocation> list = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, StockRoomLocation.class);
				if (list != null && !list.isEmpty()) {
					// Only the first matching standard check-in location is used; when none is
					// found, stockroomLocation and the three fields are cleared.
					StockRoomLocation srLoc = list.get(0);
					this.stockroomLocation = srLoc;
					txtArea.setText(srLoc.getAreaCode());
					txtRow.setText(srLoc.getRowCode());
					txtLocation.setText(srLoc.getLocationCode());
				} else {
					this.stockroomLocation = null;
					txtArea.setText("");
					txtRow.setText("");
					txtLocation.setText("");
				}

			} catch (ServerArchipelException ex) {
				ExceptionHandler.handle(ex);
			}
			// Runs after the location is set, because getCollection reads stockroomLocation to
			// filter the lines.
			actionRefresh();
		}
	}

	protected void createAddToolPanel() {
		addToolPanel = new JPanel();

		cbHideCompletedLines = new JCheckBox(res.getString("lblHideCompletedLines"));
		// Each toggle reloads the grid; getCollection passes the negated state as the
		// include-completed flag.
		cbHideCompletedLines.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				actionRefresh();
			}
		});
		addToolPanel.add(cbHideCompletedLines);
	}

	/**
	 * Builds four action buttons. They come first in the toolbar, ahead of whatever the superclass
	 * supplies.
	 */
	protected java.util.ArrayList getButtonsToolBarOthers() {
		res = ABSResourceBundle.getBundle("CheckinMonitor_Res");
		ArrayList<JABSButton> tbList = new ArrayList<JABSButton>();

		AbstractAction correctAction = new AbstractAction("correct")
		{
			public void actionPerformed(ActionEvent e)
			{
				CheckinMonitorTable.this.actionCorrect();
			}
		};
		this.btnCorrect = new JABSButton(true);
		btnCorrect.setTABTraverseable(false);
		// Input map 2 is JComponent.WHEN_IN_FOCUSED_WINDOW, and the stroke's true flag makes it
		// fire on key release. The key string must equal the action's Name so the action map
		// lookup finds correctAction.
		btnCorrect.getInputMap(2).put(
				KeyStroke.getKeyStroke(121, 0, true),
				"correct");
		btnCorrect.getActionMap().put(correctAction.getValue("Name"),
				correctAction);
		btnCorrect.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				CheckinMonitorTable.this.actionCorrect();
			}
		});
		// Starts disabled; valueChanged decides when it becomes usable, and the same holds for the
		// other three buttons.
		btnCorrect.setEnabled(false);

		btnCorrect.setText(res.getString("btnCorrect"));
		btnCorrect.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deliveryvariations.gif"));
		btnCorrect.setName("btnCorrect");

		AbstractAction prepareWOAction = new AbstractAction("prepareWO")
		{
			public void actionPerformed(ActionEvent e)
			{
				CheckinMonitorTable.this.actionPrepareWO();
			}
		};
		this.btnPrepareWO = new JABSButton(true);
		btnPrepareWO.setTABTraverseable(false);
		btnPrepareWO.getInputMap(2).put(
				KeyStroke.getKeyStroke(121, 0, true),
				"prepareWO");
		btnPrepareWO.getActionMap().put(prepareWOAction.getValue("Name"),
				prepareWOAction);
		btnPrepareWO.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				CheckinMonitorTable.this.actionPrepareWO();
			}
		});
		btnPrepareWO.setEnabled(false);

		btnPrepareWO.setText(res.getString("btnPrepareWO"));
		btnPrepareWO.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		btnPrepareWO.setName("btnPrepareWO");

		AbstractAction putAwayAction = new AbstractAction("putAway")
		{
			public void actionPerformed(ActionEvent e)
			{
				CheckinMonitorTable.this.actionPutAway();
			}
		};
		this.btnPutAway = new JABSButton(true);
		btnPutAway.setTABTraverseable(false);
		btnPutAway.getInputMap(2).put(
				KeyStroke.getKeyStroke(121, 0, true),
				"putAway");
		btnPutAway.getActionMap().put(putAwayAction.getValue("Name"),
				putAwayAction);
		btnPutAway.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				CheckinMonitorTable.this.actionPutAway();
			}
		});
		btnPutAway.setEnabled(false);

		btnPutAway.setText(res.getString("btnPutAway"));
		btnPutAway.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/putaway.gif"));
		btnPutAway.setName("btnPutAway");

		AbstractAction moveStockAction = new AbstractAction("moveStock")
		{
			public void actionPerformed(ActionEvent e)
			{
				CheckinMonitorTable.this.actionMoveStock();
			}
		};
		this.btnMoveStock = new JABSButton(true);
		btnMoveStock.setTABTraverseable(false);
		btnMoveStock.getInputMap(2).put(
				KeyStroke.getKeyStroke(121, 0, true),
				"moveStock");
		btnMoveStock.getActionMap().put(moveStockAction.getValue("Name"),
				moveStockAction);
		btnMoveStock.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				CheckinMonitorTable.this.actionMoveStock();
			}
		});
		btnMoveStock.setEnabled(false);

		btnMoveStock.setText(res.getString("btnMoveStock"));
		btnMoveStock.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveStop.gif"));
		btnMoveStock.setName("btnMoveStock");

		tbList.add(btnCorrect);
		tbList.add(btnPrepareWO);
		tbList.add(btnPutAway);
		tbList.add(btnMoveStock);

		// The superclass buttons are appended after the four check-in buttons.
		tbList.addAll(super.getButtonsToolBarOthers());

		return tbList;
	}

	/**
	 * Any earlier move form is disposed before a new one is built, so only one is kept.
	 */
	protected void actionMoveStock() {
		if (dialogMoveStock != null)
			dialogMoveStock.dispose();

		try {
			dialogMoveStock = new MoveStockWithinStockroomForm(getParentFrame(), this) {
				// After a move is carried out, the grid is refreshed to show the changed
				// quantities.
				public void actionMovePressed() {
					super.actionMovePressed();
					CheckinMonitorTable.this.actionRefresh();
				}
			};
			// The view row is converted to a model row so sorting in the table does not pick the
			// wrong line.
			DTOCheckinMonitor dto = (DTOCheckinMonitor)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));

			//find stockReservationPerGrade
			StockReservationPerGrade srg = ProxyAppServer.getInstance().getStockRoomMgr().getStockReservationPerGrade(
					((StockRoom)cmbStockroom.getObjectSelected()).getID(), 
					dto.getProduct().getID(), 
					dto.getSize().getID(), 
					-1L, 
					false, 
					dto.getGrade().getID());
			// The move starts from the stockroom's standard check-in location, which may be null.
			dialogMoveStock.setCallParameters(stockroomLocation, srg, false, true);
		} catch (Exception ex) {
			// Any failure, including in building the form or in the lookup, is reported in an
			// error dialog.
			ExceptionHandler.handleWithDialog(ex, ex.getMessage());
		}
	}

	protected void actionPutAway() {
		openCheckinMonitorDialog(CheckinMonitorDialog.DLG_PUTAWAY);
	}

	protected void actionPrepareWO() {
		openCheckinMonitorDialog(CheckinMonitorDialog.DLG_PREPAREWO);
	}

	protected void actionCorrect() {
		openCheckinMonitorDialog(CheckinMonitorDialog.DLG_CORRECTIONS);
	}

	/**
	 * The type chooses which cached dialog to open, and an unknown type does nothing.
	 */
	private void openCheckinMonitorDialog(int type) {
		switch (type) {
		case CheckinMonitorDialog.DLG_CORRECTIONS:
			// Each dialog is built once and reused on later opens; when construction fails the
			// field stays null and the next open tries again.
			if (correctionsDlg == null)
				correctionsDlg = instantiateCheckinMonitorDialog(
						new JCheckinMonitorCorrections(), 
						res.getString("titleCheckinMonitorCorrections"),
						res.getString("btnConfirmCorrections"));
			if (correctionsDlg != null)
				correctionsDlg.actionOpen(this);
			break;
		case CheckinMonitorDialog.DLG_PREPAREWO:
			if (prepareWODlg == null)
				prepareWODlg = instantiateCheckinMonitorDialog(
						new JCheckinMonitorPrepareWO(), 
						res.getString("titlePrepareWorkOrders"),
						res.getString("btnConfirmPreparation"));
			if (prepareWODlg != null)
				prepareWODlg.actionOpen(this);
			break;
		case CheckinMonitorDialog.DLG_PUTAWAY:
			// The extra row-location toolbar button is added only on first creation, inside the
			// null check, so reopening never adds it twice.
			if (putAwayDlg == null) {
				putAwayDlg = instantiateCheckinMonitorDialog(
						new JCheckinMonitorPutAway(),
						res.getString("titlePutAway"),
						res.getString("btnConfirmPutAway"));
				// getRowLocationBtn reads the putAwayDlg field, so it must run after the
				// assignment above.
				if (putAwayDlg != null)
					putAwayDlg.getToolBar().addButtonsToolBar(putAwayDlg.getRowLocationBtn());
			}
			if (putAwayDlg != null)
				putAwayDlg.actionOpen(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null when construction throws, after the error is shown; callers check for null
	 * before opening.
	 */
	private CheckinMonitorDialog instantiateCheckinMonitorDialog(final JCheckinMonitorAbstract jdialog, String title, String saveButtonText) {
		CheckinMonitorDialog dlg = null;
		try {
			// The anonymous subclass supplies the given presentation object, and the dialog shares
			// this panel's table model.
			dlg = new CheckinMonitorDialog(getAccessLevel(),tableModel) {
				protected JABSPresentationObjectGeneric createPresentationObject() {
					return jdialog;
				}
			};
			dlg.setTitleDlg(title);
			dlg.setbtnSaveText(saveButtonText);
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, e.getMessage());
		}
		return dlg;
	}

	/**
	 * The passed criteria are not used. Lines come from the selected stockroom, the checkbox and
	 * the check-in location ID (-1L when none), and an empty list is returned when no stockroom is
	 * selected.
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		StockRoom sr = (StockRoom)cmbStockroom.getSelectedItem();
		ArrayList<DTOCheckinMonitor> lines= new ArrayList<DTOCheckinMonitor>();
		if (sr != null)
			lines = ProxyAppServer.getInstance().getStockRoomMgr().getCheckinMonitorLines(sr.getID(), !cbHideCompletedLines.isSelected(), stockroomLocation != null ? stockroomLocation.getID() : -1L);
		return lines;
	}

	protected void refreshToolbar() {
		boolean fullAccess = getAccessLevel() == 0;
		boolean gridFilled = tableModel.getRowCount() != 0;
		//nothing yet
	}

	public void deleteRecord(long id) throws Exception { /*Nothing yet  */}


	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null; //nothing yet
	}

	protected IABSTableModel initTableModel() {
		return new CheckinMonitorTableModel();
	}

	/**
	 * Model column 3 gets no TableColumn, so the view shows seven columns: model 0, 1, 2, 4, 5, 6
	 * and 7.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 120));
		tcm.addColumn(new TableColumn(2, 120));
		tcm.addColumn(new TableColumn(4, 90));
		tcm.addColumn(new TableColumn(5, 85));
		tcm.addColumn(new TableColumn(6, 85));
		tcm.addColumn(new TableColumn(7, 85));

		return tcm;
	}

	/**
	 * Disposes the cached correction, preparation and put-away dialogs before the panel itself is destroyed.
	 */
	public boolean actionDestroy(boolean poolJPO) {
		if (this.correctionsDlg != null)
			correctionsDlg.actionDestroy();
		if (this.prepareWODlg != null)
			prepareWODlg.actionDestroy();
		if (this.putAwayDlg != null)
			putAwayDlg.actionDestroy();
		return super.actionDestroy(poolJPO);
	}

	/**
	 * A non-static inner class, so its dialogs read the stockroom and location live from the
	 * enclosing panel.
	 */
	public class CheckinMonitorDialog extends JDataEntryDialog {

		public static final int DLG_CORRECTIONS = 0;
		public static final int DLG_PREPAREWO = 1;
		public static final int DLG_PUTAWAY = 2;

		/**
		 * Set only through getRowLocationBtn, which only the put-away dialog calls; in the other
		 * dialogs it stays null.
		 */
		public RowLocationButton btnRowLocation; 

		public CheckinMonitorDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, false);
		}

		protected void setTitleDlg(String text) {
			setTitle(text);
			setTextLabel(text);
		}

		/**
		 * Returns null here; instantiateCheckinMonitorDialog overrides it to supply the actual
		 * presentation object.
		 */
		protected JABSPresentationObjectGeneric createPresentationObject() {
			return null;
		}

		public StockRoom getStockroom() {
			return (StockRoom)CheckinMonitorTable.this.cmbStockroom.getSelectedItem();
		}

		protected StockRoomLocation getStockroomLocation() {
			return CheckinMonitorTable.this.stockroomLocation;
		}

		/**
		 * The enclosing panel is repopulated only when the presentation object confirms; otherwise
		 * this returns false.
		 */
		public boolean saveCurrentRecord() {
			if ((absPresentationObject instanceof JCheckinMonitorAbstract) && ((JCheckinMonitorAbstract)absPresentationObject).actionConfirm()) {
				CheckinMonitorTable.this.populate();
				return true;
			}
			return false;
		}

		/**
		 * For check-in presentation objects the cancel goes to the object and the panel is told
		 * the dialog closed, instead of using the superclass cancel.
		 */
		public void actionCancel() {
			if (absPresentationObject instanceof JCheckinMonitorAbstract) {
				((JCheckinMonitorAbstract)this.absPresentationObject).actionCancel();
				this.tablePanel.dialogClosed();
			} else {
				super.actionCancel();
			}
		}

		/**
		 * The panel is told a dialog opened before any work is done. On failure it is told the
		 * dialog closed again and false is returned. The memory-usage update in finally runs in
		 * every case, and its own failure is only logged.
		 */
		public boolean actionOpen(JABSTablePanel tablePanel) {
			absPresentationObject.setAccessLevel(getAccessLevel());

			tablePanel.dialogOpened();
			this.table = tablePanel.getTable();
			this.tableModel = tablePanel.getTableModel();

			this.tablePanel = tablePanel;

			int state = 0;

			setState(state);
			try
			{
				// The row shown is the one the table's model-index iterator currently points at.
				this.iterator = this.table.getModelIndexIterator();
				PersistentObject poGrid = (PersistentObject)this.tableModel.getObjectAt(this.iterator.getCurrentIndex());

				this.absPresentationObject.setCurrentObject(poGrid);

				updateNavigationButtons();

				setVisible(true);

				restoreFocus();
				this.absPresentationObject.setSomethingChanged(false);
				this.absPresentationObject.prepareLazyLoading();
				this.absPresentationObject.updateLazyLoadableComponents();
				// The row-location button is disabled on every open.
				if (btnRowLocation != null)
					btnRowLocation.setEnabled(false);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleWithDialog(ex, CheckinMonitorTable.this.res.getString("msgError"));
				tablePanel.dialogClosed();
				return false;
			} finally {
				try
				{
					MainFrame.getInstance().updateClientMemoryUsageInformation();
				}
				catch (Exception ex)
				{
					ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
				}

			}
			return true;
		}

		/**
		 * Called from the enclosing class, which Java allows for a private member of an inner
		 * class. Each call creates a new button and replaces btnRowLocation.
		 */
		private ArrayList<JABSButton> getRowLocationBtn() {
			ArrayList<JABSButton> listToolBar = new ArrayList<>();

			btnRowLocation = new RowLocationButton(CheckinMonitorTable.this.putAwayDlg.getPresentationObjectGeneric(), 
					MainFrame.getInstance());
			listToolBar.add(btnRowLocation);

			return listToolBar;
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// The first three buttons need access level 0 and a non-empty grid. Move stock also needs
		// a selected line with nothing left to issue and nothing left to put away. For example, at
		// level 0 with 5 rows and a selected line with 0 to issue and 3 to put away, the first
		// three buttons are enabled and move stock is disabled.
		btnCorrect.setEnabled(getAccessLevel() == 0 && tableModel.getRowCount() != 0);
		btnPrepareWO.setEnabled(getAccessLevel() == 0 && tableModel.getRowCount() != 0);
		btnPutAway.setEnabled(getAccessLevel() == 0 && tableModel.getRowCount() != 0);
		btnMoveStock.setEnabled(getAccessLevel() == 0 && tableModel.getRowCount() != 0 && getSelectedObject() != null && ((DTOCheckinMonitor)getSelectedObject()).getQuantityToIssue() == 0 && ((DTOCheckinMonitor)getSelectedObject()).getQuantityToPutAway() == 0);
	}
}
