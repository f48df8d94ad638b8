/*
 * Shows the OrLabelsPerWorkstation records of one SterilizationRun in a table, loaded from the ORS
 * manager by run ID, and edits them through a nested dialog. populateTable stores the run and its
 * ID. populate then builds the criteria, and the inherited populate(sc) calls getCollection, which
 * also stores the fetched list on the run. The run's status decides which toolbar buttons are
 * enabled and the access level the dialog opens with. Closing the dialog reloads the table. The
 * reprint dialog is kept in a field so it can be torn down when it is reopened or when this panel
 * is destroyed.
 */
package obvatia.forms.ors;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.bl.ors.SterilizationRun;
import obvatia.forms.MainFrame;
import obvatia.forms.erp.IErpDataEntryDialog;
import obvatia.models.ors.CleanRoomProductsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSEditableTablePanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CleanRoomProductsTable extends JABSTablePanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res");
	/**
	 * Stays 0 until populateTable runs, and populate loads nothing while it is 0 or less.
	 */
	long sterilizationRunID;
	private JABSButton btnReprintCleanroomLabels;
	private JABSButton btnScanItems;
	private ReprintCleanroomLabelsDialog reprintDialog;
	private SterilizationRun sterilizationRun;
	/**
	 * Handed to the reprint dialog, and cast to JCleanRoomLabels by actionScanItems, so it must be
	 * of that type when the scan button is pressed.
	 */
	JABSPresentationObject parent;

	public CleanRoomProductsTable(JABSPresentationObject parent) {
		super(true, 127);
		setTitle(res.getString("titleCleanRoomProductsPerCharge"));
		this.parent=parent;
	}

	public void populate() {
		SelectionCriteria sc = new SelectionCriteria();
		if (sterilizationRunID > 0) {
			// The only condition, which restricts rows to this run's ID.
			sc.addCondition("sterilizationrun", 1, sterilizationRunID, 9);
			populate(sc);
		}
	}

	/**
	 * Left empty, because populate always rebuilds the criteria from the stored run ID instead of
	 * reusing earlier ones.
	 */
	public void populateLastSelectionCriteria() {}
	public void populateTable(SterilizationRun sr) {
		// Must run before any load, since getCollection writes the result into sterilizationRun
		// and would fail on a null run.
		this.sterilizationRun=sr;
		this.sterilizationRunID=sr.getID();
		populate();
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (conditions != null) {
			ArrayList list = null;
			list = ProxyAppServer.getInstance().getOrsMgr().genericGetAll(conditions, OrLabelsPerWorkstation.class);
			// The fetched list is also stored on the run, so the run's cached labels follow each
			// reload of the table.
			sterilizationRun.setAllOrLabelsPerWorkstation(list);
			return list;
		}
		// Without criteria nothing is fetched and null is returned.
		return null;
	}

	public void deleteRecord(long id) throws Exception {
		PersistentObject obj = null;
		
		// The selected view row is converted to a model index because the view's row order can
		// differ from the model's.
		obj = (PersistentObject) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		if (obj != null) {
			ProxyAppServer.getInstance().getOrsMgr().removeOrLAbelsPerWorkstation(obj);
		}
	}	
	
	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList<JABSButton> listToolBar = new ArrayList();
		
		// Loads the bundle again when the field is still null at the time the toolbar is built.
		if (res == null) {
			res = ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res");
		}
		
		btnReprintCleanroomLabels=new JABSButton(true);
		btnReprintCleanroomLabels.setText(res.getString("btnReprintCleanroomLabels"));
		btnReprintCleanroomLabels.setABSText();
		btnReprintCleanroomLabels.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionReprintCleanroomLabels();
			}
		});
		listToolBar.add(btnReprintCleanroomLabels);
		
		btnScanItems=new JABSButton(true);
		btnScanItems.setText(res.getString("btnScanItems"));
		btnScanItems.setABSText();
		btnScanItems.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				actionScanItems();
			}
		});
		listToolBar.add(btnScanItems);

		return listToolBar;
	}
	
	protected void refreshToolbar() {
		// Reprint is enabled only once the status is 4 or more, and the other buttons only at
		// status 0; with no run loaded, all of them stay disabled.
		btnReprintCleanroomLabels.setEnabled(sterilizationRun!=null &&  sterilizationRun.getStatus() >= 4);
		btnScanItems.setEnabled(sterilizationRun!=null &&  sterilizationRun.getStatus() == 0);
		btnAdd.setEnabled(sterilizationRun!=null &&  sterilizationRun.getStatus() == 0);
		btnModify.setEnabled(sterilizationRun!=null &&  sterilizationRun.getStatus() == 0);
		btnDuplicate.setEnabled(sterilizationRun!=null &&  sterilizationRun.getStatus() == 0);
		btnDelete.setEnabled(sterilizationRun!=null &&  sterilizationRun.getStatus() == 0);
	}
	
	public int getAccessLevel() {
		// Level 0 only for a loaded run at status 0; no run or any other status gives 1, and the
		// dialog is created with that value.
		return (sterilizationRun!=null && sterilizationRun.getStatus() == 0) ? 0 : 1; 
	}
	
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new ProductDialog(getAccessLevel(),tableModel,sterilizationRunID);
    }

	protected IABSTableModel initTableModel() {
		return new CleanRoomProductsTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// Five columns, bound to model indexes 0 to 4, each with its starting width.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 60));
		return tcm;
	}
	
	/**
	 * Edit dialog for one row, showing a JProductsCleanRoom bound to the run ID; actionOpen is
	 * overridden so records load through JProductsCleanRoom.load, and closing reloads the outer
	 * table.
	 */
	private class ProductDialog extends JDataEntryDialog {

		/**
		 * A copy of the run ID taken at construction, so a dialog keeps the value it was created
		 * with.
		 */
		long sterilizationRunID;

		public ProductDialog(int accessLevel, IABSTableModel myModel, long sterilizationRunID) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(CleanRoomProductsTable.this.res.getString("titleCleanRoomProductsPerCharge"));
			this.sterilizationRunID = sterilizationRunID;
		}

		protected JABSPresentationObject createPresentationObject() {
			JProductsCleanRoom presentation = new JProductsCleanRoom(sterilizationRunID);
			return presentation;
		}

		protected void updatePresentationObject(int modelIndex) throws Exception {


			// Without a parent presentation object the parent counts as being in modify mode; with
			// one, only modes 2 and 3 count.
			boolean parentInModifyMode = true;
			if (tablePanel.getParentPresentationObjectGeneric() != null) {
				parentInModifyMode = tablePanel.getParentPresentationObjectGeneric().getMode() == 2
						|| tablePanel.getParentPresentationObjectGeneric().getMode() == 3;
			}
			if (parentInModifyMode && dbAccessEnabled) {

				PersistentObject poGrid = (PersistentObject) tableModel.getObjectAt(iterator.getCurrentIndex());
				// Reloads the row through the presentation object, then writes the fresh object
				// back into the grid so the table and the form show the same data.
				PersistentObject po = ((JProductsCleanRoom) absPresentationObject).load(poGrid);


				absPresentationObject.setCurrentObject(po);
				tableModel.updateObject(modelIndex, po);

			} else {
				// Otherwise the grid row is mapped to an object without database access.
				absPresentationObject.setCurrentObject(tablePanel.mapToPersistentObject(tableModel.getObjectAt(modelIndex)));
			}
		}

		public boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
			// When the dialog is already showing and the current record may not be left, the
			// current row is selected again and nothing is reopened.
			if (isVisible() && !canChangeRecord()) {
				int selViewRow = table.convertModelRowToViewRow(iterator.getCurrentIndex());
				table.setRowSelectionInterval(selViewRow, selViewRow);

				return true; // use only current row
			}

			// Without modify rights, mode 2 is turned into mode 3 and the presentation is set to
			// access level 1.
			if (CleanRoomProductsTable.this.accessController != null && !CleanRoomProductsTable.this.accessController.allowModify()) {
				if (mode == 2) {
					mode = 3;
					absPresentationObject.setAccessLevel(1);
				}
			}

			this.tablePanel = tablePanel;
			// Marks the panel's dialog as open; the error path below calls dialogClosed to undo
			// this.
			tablePanel.dialogOpened();

			table = tablePanel.getTable();
			tableModel = tablePanel.getTableModel();

			setState(0);
			
			if (parentPresentationObject != null) {
				setParentObject(parentPresentationObject.getCurrentObject());
			}

			try {
				setMode(mode);
				absPresentationObject.setMode(mode);

				// The iterator must be taken from the table before any getCurrentIndex call below.
				iterator = table.getModelIndexIterator();

				// load data info
				PersistentObject po = null;

				boolean dbExists = true;

				// For modes other than 1 and 6, a grid row that is an IPOChild with db flag 'I'
				// counts as not stored, which sends the default branch to the in-memory path.
				if (mode != 1 && mode != 6) {
					Object objectAt = tableModel.getObjectAt(iterator.getCurrentIndex());
					if (objectAt instanceof IPOChild) {
						IPOChild child = (IPOChild) objectAt;
						dbExists = (child.getDbFlag() != 'I');
					}
				}

				switch (mode) {
					case 1: {
						((JProductsCleanRoom) absPresentationObject).setSterilizationRunID(sterilizationRunID);
						po = (PersistentObject) absPresentationObject.getCurrentObject().getClass().newInstance();
						po.fillDefaultValues();
						if (this instanceof IErpDataEntryDialog) {
							PersistentObject gridObject = (PersistentObject) tableModel.getObjectAt(iterator.getCurrentIndex());
							PersistentObject po2 = ((IErpDataEntryDialog) this).fromGridObjectToPresentationObject(gridObject);
							if (po2 != null)
								po = po2;
						}
						break;
					}
					case 4:
						if (dbAccessEnabled && dbExists) {
							po = (PersistentObject) tableModel.getObjectAt(iterator.getCurrentIndex());

						} else {
							po = (PersistentObject) tableModel.getObjectAt(iterator.getCurrentIndex());
						}
						if(po!=null)
							po = po.makeCopy();
						break;
					case 6:
						po = (PersistentObject) absPresentationObject.getCurrentObject().getClass().newInstance();
						po.fillDefaultValues();

						break;
					default:
						if (dbAccessEnabled && dbExists) {
							PersistentObject poGrid = (PersistentObject) tableModel.getObjectAt(iterator.getCurrentIndex());
							po = ((JProductsCleanRoom) absPresentationObject).load(poGrid);

							if (tablePanel.isEditable()) // EDIT

							{
								if (tablePanel instanceof JABSEditableTablePanel) {
									JABSEditableTablePanel editTablePanel = (JABSEditableTablePanel) tablePanel;

									editTablePanel.mapRowToObject(iterator.getCurrentIndex(), po);
								} else {

									poGrid = (PersistentObject) tableModel.getObjectAt(iterator.getCurrentIndex());
									// Example: if the grid holds a timestamp of 10:00 and the
									// loaded record has 10:05, the user is told who changed it and
									// when, and the grid row is replaced; otherwise the grid
									// object is kept.
									if (po.getTimestamp().compareTo(poGrid.getTimestamp()) > 0) {
										JOptionPane.showMessageDialog(this, CleanRoomProductsTable.this.res.getString("msgRecord_changed_by") + " "
												+ ProxyAppServer.getInstance().getSysUserName(po.getSystemUserID()) + " " + CleanRoomProductsTable.this.res.getString("msgAt")
												+ " " + po.getTimestamp() + ". " + CleanRoomProductsTable.this.res.getString("msgRecord_will_be_refreshed"));
										tableModel.updateObject(iterator.getCurrentIndex(), po);
									} else {
										po = poGrid;
									}
								}
							}
						} else {
							// For rows not in the database, the object is mapped onto the screen
							// and read back into a copy, so the form holds its own instance that
							// reflects the screen.
							po = tablePanel.mapToPersistentObject(tableModel.getObjectAt(iterator.getCurrentIndex()));
							((JProductsCleanRoom) absPresentationObject).mapObjectToScreen(po);

							PersistentObject po1 = po.makeCopy();
							((JProductsCleanRoom) absPresentationObject).mapScreenToObject(po1);
							po = po1;
						}
						break;

				}

				absPresentationObject.setCurrentObject(po);


				updateNavigationButtons();
				setVisible(true);
				restoreFocus();
				// The change flag is cleared after the form is filled and shown, so loading the
				// record does not count as an edit.
				absPresentationObject.setSomethingChanged(false);

				if (this instanceof IErpDataEntryDialog) {
					absPresentationObject.setSomethingChanged(true);
				}

				absPresentationObject.prepareLazyLoading();
				absPresentationObject.updateLazyLoadableComponents();

				return true;
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, CleanRoomProductsTable.this.res.getString("msgError"));
				// On any failure the error is shown, the panel is told the dialog closed, and
				// false is returned.
				tablePanel.dialogClosed();
				return false;
			} finally {
				try {
					// Runs on every exit path; errors here are only logged, so they cannot replace
					// the result.
					MainFrame.getInstance().updateClientMemoryUsageInformation();
				} catch (Exception e) {
					ExceptionHandler.handleWithLogOnly(e, e.getMessage());
				}
			}
		}
		
		public synchronized boolean actionClose() {
			boolean ret=super.actionClose();
			// Reloads the outer table by run ID after closing, so saved or removed rows appear at
			// once.
			CleanRoomProductsTable.this.populate();
			return ret;
		}
	}

	private void actionReprintCleanroomLabels() {
		
		// Any earlier reprint dialog is closed and destroyed before a new one is built, so at most
		// one is held.
		if(reprintDialog!=null)
			reprintDialog.actionClose();
		if(this.reprintDialog!=null) {
			this.reprintDialog.actionDestroy();
			this.reprintDialog=null;
		}
		reprintDialog=new ReprintCleanroomLabelsDialog(0,this, this.sterilizationRun, parent);
		reprintDialog.setVisible(true);
	}
	
	public boolean actionDestroy(boolean poolJPO) {
		// The owned reprint dialog is destroyed before the superclass tears down the panel.
		if(reprintDialog!=null) {
			reprintDialog.actionDestroy();
			reprintDialog=null;
		}
		return super.actionDestroy(poolJPO);
	}

	private void actionScanItems() {
		
		// Throws ClassCastException if parent is not a JCleanRoomLabels; toggles that form's scan
		// panel.
		JCleanRoomLabels obj = (JCleanRoomLabels) parent;
		
		obj.enableDisableScanPanel();
	}
}
