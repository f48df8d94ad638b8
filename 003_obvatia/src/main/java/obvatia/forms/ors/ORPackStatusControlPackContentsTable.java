/*
 * Lists the contents of one pack in a read-only table and can open a detail view of a single
 * unique item. getCollection filters every server query by the stored pack ID. The nested model
 * maps each content DTO to 21 columns and hides sequence columns according to a server setting. A
 * renderer tints cells with the row's finishing-method colour. Selecting a row with an ID code
 * enables the details button, which either reports that the item is itself a pack or opens a
 * non-modal UniqueItemDialog. At most one such dialog is kept, and destroying the panel disposes
 * it.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueItem;
import obvatia.dto.ors.DTOORPackStatusControlPackContents;
import obvatia.forms.MainFrame;
import obvatia.forms.scan.UniqueItemForm;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ScanEvent;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSExitButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ORPackStatusControlPackContentsTable extends JABSTablePanel implements ListSelectionListener {
	ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
	/**
	 * Pack whose contents are listed; getCollection adds it as a filter condition on every load,
	 * and setPackID changes it for later loads.
	 */
	private long packID;
	private JABSButton btnViewDetails;
	/**
	 * The one detail dialog currently kept; the details button disposes and replaces it, and
	 * actionDestroy disposes it.
	 */
	private UniqueItemDialog uniqueItemDlg;

	public ORPackStatusControlPackContentsTable(JABSPresentationObject parentDataEntryForm, String title, long packID) {
		super(false, 96);
		setParentPresentationObject(parentDataEntryForm);
		setTitle(title);
		this.packID = packID;
		// Selection changes drive valueChanged, which toggles the details button.
		table.getSelectionModel().addListSelectionListener(this);
	}
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// The button is enabled only for a selected row whose ID code is non-null and not empty;
		// no selection, a null code or an empty code disables it. btnViewDetails must already
		// exist, so the toolbar has to be built before the first selection event.
		if (getSelectedObject() != null &&
				((DTOORPackStatusControlPackContents) getSelectedObject()).getIDCode() != null &&
				!((DTOORPackStatusControlPackContents) getSelectedObject()).getIDCode().equalsIgnoreCase("")) {
			btnViewDetails.setEnabled(true);
		} else {
			btnViewDetails.setEnabled(false);
		}
	}
	@Override
	protected void configureTable() {
		// Model columns 11 and 12 get the colour renderer, so those cells show the
		// finishing-method colour of their row.
		table.setCellRenderer(11, new MyColorCellRenderer());
		table.setCellRenderer(12, new MyColorCellRenderer());
	}
	@Override
	protected IABSTableModel initTableModel() {
		return new ORPackStatusControlPackContentsTableModel();
	}
	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		ArrayList al = null;
		// Add parent entry as first condition
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		// always set the parent filter first
		sc.addCondition("packContentsID", 1, packID, 9);
		try {
			// If the server call throws, the exception goes to ExceptionHandler and null is
			// returned instead of a collection.
			al = ProxyAppServer.getInstance().getOrsMgr().getORPackContents(sc);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return al;
	}
	@Override
	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList listToolBar = new ArrayList();
		// The field can still be null if this runs before this class's field initializers have
		// run, for instance when a superclass constructor calls it, so the bundle is loaded here
		// too.
		if (res == null) {
			res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
		}
		btnViewDetails = new JABSButton(true);
		btnViewDetails.setText(res.getString("btnViewDetails"));
		btnViewDetails.setToolTipText(res.getString("btnViewDetails"));
		btnViewDetails.setTABTraverseable(false);
		// The button starts disabled until valueChanged sees a row with an ID code.
		btnViewDetails.setEnabled(false);
		btnViewDetails.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
		btnViewDetails.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Reads the selected row directly, relying on the button being enabled only
					// while such a row is selected.
					long uniqueItemID = ((DTOORPackStatusControlPackContents) getSelectedObject()).getUpucUniqueItemID();
					UniqueItem ui = (UniqueItem) ProxyAppServer.getInstance().getScanMgr().getUniqueItem(uniqueItemID);
					// The product is reloaded by its ID and attached to the item, so the pack type
					// checked below comes from the loaded product record.
					Product p = (Product) ProxyAppServer.getInstance().getProductMgr().genericLoad(ui.getProduct().getID(), Product.class);
					ui.setProduct(p);
					// pack types 1 and 2 are packs themselves
					if (ui.getProduct().getPackType() == 1 || ui.getProduct().getPackType() == 2) {
						JOptionPane.showMessageDialog(ORPackStatusControlPackContentsTable.this, res.getString("msgItemIsPack"), res.getString("msgInfo"), JOptionPane.INFORMATION_MESSAGE);
					} else {
						// Disposing the previous dialog first keeps only one detail dialog open;
						// its dispose also destroys the embedded form.
						if (uniqueItemDlg != null) {
							uniqueItemDlg.dispose();
						}
						uniqueItemDlg = new UniqueItemDialog(ui.getPrimaryID());
						uniqueItemDlg.setVisible(true);
					}
				} catch (Exception ex) {
					// Any failure while loading the item or building the dialog goes to
					// ExceptionHandler instead of propagating out of the Swing event.
					ExceptionHandler.handle(ex);
				}
			}
		});
		listToolBar.add(btnViewDetails);
		return listToolBar;
	}
	@Override
	protected TableColumnModel initTableColumnModel() {
		// Builds view columns for model indices 0 to 8, each 100 pixels wide; the TableColumn
		// constructor takes the model index and then the width.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 100));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 100));
		tcm.addColumn(new TableColumn(6, 100));
		tcm.addColumn(new TableColumn(7, 100));
		tcm.addColumn(new TableColumn(8, 100));
		return tcm;
	}
	@Override
	protected DataEntryFormIC createDataEntryDialog() {
		// Returning null leaves the rows without an edit dialog.
		return null; // no dialog attached
	}
	@Override
	public void deleteRecord(long id) {
		// No delete for this Form!
	}

	public class ORPackStatusControlPackContentsTableModel extends ABSPOTableModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");

		/**
		 * Holds the PACKCONTENTSEQUENCE server setting, which decides which sequence columns
		 * isColumnSuposeToShow allows.
		 */
		int ssPackContentSequence;

		public ORPackStatusControlPackContentsTableModel() {
			try {
				// If reading the setting fails, the field keeps Java's default 0, which shows
				// column 0 and hides columns 19 and 20.
				ssPackContentSequence = ProxyAppServer.getInstance().getIntegerSettingValue("PACKCONTENTSEQUENCE");
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}

		}

		@Override
		public int getColumnCount() {
			// Must match getColumnClass, getColumnName and getValueAt, whose cases cover indices 0
			// to 20.
			return 21;
		}

		@Override
		public Class getColumnClass(int col) {
			// Columns 0 and 5 are Long, 15 and 16 are SQL dates, 18 is a timestamp, and 19 and 20
			// are Integer; every other index, including any outside 0 to 20, is String.
			switch (col) {
				case 0:
					return Long.class;
				case 1:
					return String.class;
				case 2:
					return String.class;
				case 3:
					return String.class;
				case 4:
					return String.class;
				case 5:
					return Long.class;
				case 6:
					return String.class;
				case 7:
					return String.class;
				case 8:
					return String.class;
				case 9:
					return String.class;
				case 10:
					return String.class;
				case 11:
					return String.class;
				case 12:
					return String.class;
				case 13:
					return String.class;
				case 14:
					return String.class;
				case 15:
					return java.sql.Date.class;
				case 16:
					return java.sql.Date.class;
				case 17:
					return String.class;
				case 18:
					return java.sql.Timestamp.class;
				case 19:
					return Integer.class;
				case 20:
					return Integer.class;
				default:
					return String.class;
			}
		}

		@Override
		public String getColumnName(int col) {
			switch (col) {
				case 0:
					return res.getString("lblSequenceNumber");
				case 1:
					return res.getString("lblProductCode");
				case 2:
					return res.getString("lblProductDesc");
				case 3:
					return res.getString("lblSizeCode");
				case 4:
					return res.getString("lblIDCode");
				case 5:
					return res.getString("lblQuantityNonUnique");
				case 6:
					return res.getString("lblLotNumber");
				case 7:
					return res.getString("lblStatusCode");
				case 8:
					return res.getString("lblStayCode");
				case 9:
					return res.getString("lblSizeDesc");
				case 10:
					return res.getString("lblRemark");
				case 11:
					return res.getString("lblFinishingMethodCode");
				case 12:
					return res.getString("lblFinishingMethodDesc");
				case 13:
					return res.getString("lblStatusDesc");
				case 14:
					return res.getString("lblStayDesc");
				case 15:
					return res.getString("lblLastScanDate");
				case 16:
					return res.getString("lblReturnDate");
				case 17:
					return res.getString("lblSystemUser");
				case 18:
					return res.getString("lblTimestamp");
				case 19:
					return res.getString("lblRowNumber");
				case 20:
					return res.getString("lblPositionNumber");
				default:
					return null;
			}
		}

		@Override
		public Object getValueAt(int row, int col) {
			DTOORPackStatusControlPackContents dto;
			dto = ((DTOORPackStatusControlPackContents) getObjectAt(row));
			// A row without a DTO yields null in every column.
			if (dto == null) {
				return null;
			}
			switch (col) {
				case 0:
					return dto.getSequenceNumber();
				case 1:
					return dto.getProductCode();
				case 2:
					return dto.getProductDesc();
				case 3:
					return dto.getSizeCode();
				case 4:
					return dto.getIDCode();
				case 5:
					return dto.getQuantityNonUnique();
				case 6:
					return dto.getLotNumber();
				case 7:
					return dto.getStatusCode();
				case 8:
					return dto.getStayCode();
				case 9:
					return dto.getSizeDesc();
				case 10:
					return dto.getRemark();
				case 11:
					return dto.getFinishingMethodCode();
				case 12:
					return dto.getFinishingMethodDesc();
				case 13:
					return dto.getStatusDesc();
				case 14:
					return dto.getStayDesc();
				case 15:
					return dto.getLastScanDate();
				case 16:
					return dto.getReturnDate();
				case 17:
					return dto.getSystemUser();
				case 18:
					return dto.getTimestamp();
				case 19:
					return dto.getRowNumber();
				case 20:
					return dto.getPositionNumber();
				default:
					return null;
			}
		}

		@Override
		public String getColumnProperty(int nrCol) {
			// Maps a column to a DTO property name; columns 2, 9, 12 to 14 and 17 to 20 have none
			// and get null.
			switch (nrCol) {
				case 0:
					return "sequenceNumber";
				case 1:
					return "productCode";
				case 3:
					return "sizeCode";
				case 4:
					return "IDCode";
				case 5:
					return "qtyNonUnique";
				case 6:
					return "lotNumber";
				case 7:
					return "statusCode";
				case 8:
					return "stayCode";
				case 10:
					return "remark";
				case 11:
					return "finishingMethodCode";
				case 15:
					return "lastScanDate";
				case 16:
					return "returnDate";
			}
			return null;
		}

		@Override
		public boolean isColumnSuposeToShow(int columnIndex) {
			// Setting 0 shows the sequence number column and hides row and position; setting 1
			// does the reverse; any other value hides all three. Every other column is always
			// shown.
			if (columnIndex == 0) {
				return ssPackContentSequence == 0;
			} else if (columnIndex == 19 || columnIndex == 20) {
				return ssPackContentSequence == 1;
			} else {
				return true;
			}
		}
	}

	private class MyColorCellRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			// The view row is converted to a model row, so the colour follows the right DTO even
			// when the view order differs from the model order.
			DTOORPackStatusControlPackContents dto = (DTOORPackStatusControlPackContents) getTableModel().getObjectAt(((JABSTable) table).convertViewRowToModelRow(row));
			if (dto != null && dto.getFinishingMethodColor() != null) {
				// A row without a colour falls back to the table's own background.
				setBackground(ABSUtil.getColorFromHexaValue(dto.getFinishingMethodColor()));
			} else {
				setBackground(null);
			}
			// The background is set before this call because DefaultTableCellRenderer stores it as
			// the unselected background and applies it here; selected cells still take the table's
			// selection colour.
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			return comp;
		}
	}

	private class UniqueItemDialog extends JDialog {
		private UniqueItemForm form;

		public UniqueItemDialog(String primaryID) {
			// The dialog is non-modal and owned by the panel's parent frame, so the table stays
			// usable while it is open.
			super(getParentFrame(), "", false);
			getContentPane().setLayout(new BorderLayout());
			// Closing the window calls the overridden dispose, which destroys the form first.
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			form = new UniqueItemForm(MainFrame.getInstance()) {
				protected JABSExitButton btnExit;

				// Whatever mode the form enters, the dialog stays view-only: save and cancel are
				// hidden and only the exit button is offered.
				public void setMode(int dialogMode) {
					super.setMode(dialogMode);
					btnSave.setVisible(false);
					btnCancel.setVisible(false);
					btnExit.setVisible(true);
					btnExit.setEnabled(true);
				}

				protected void initToolBar() {
					super.initToolBar();
					AbstractAction exitAction = new AbstractAction("exit") {
						public void actionPerformed(ActionEvent e) {
							UniqueItemDialog.this.dispose();
						}
					};
					btnExit = new JABSExitButton(true);
					btnExit.setTABTraverseable(false);
					// Escape, on key release anywhere in the focused dialog window, runs the exit
					// action, which disposes the dialog just as the button does.
					btnExit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "exit");
					btnExit.getActionMap().put(exitAction.getValue(Action.NAME), exitAction);
					btnExit.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							UniqueItemDialog.this.dispose();
						}
					});
					toolBar.addButton(btnExit);
				}

				// Item lookups by ID code go to getUniqueItemORPackContents instead of the form's
				// own lookup, and any exception is rethrown to the caller.
				protected PersistentObject getUniqueItem(String idCode) throws Exception {
					try {
						return ProxyAppServer.getInstance().getScanMgr().getUniqueItemORPackContents(idCode);
					} catch(Exception e) {
						throw e;
					}
				}
			};
			// Access level 1 and the OR pack details flag are set before the simulated scan, so
			// the form loads the item with those settings in place.
			form.setAccessLevel(1);
			form.setCalledFromORPackDetails(true);
			// Feeds the item's primary ID to the form as if it had been scanned, which is how the
			// form gets its content.
			form.actionScanPerformed(new ScanEvent(primaryID, true, null));
			getContentPane().add(form, BorderLayout.CENTER);
			form.setVisible(true);
			pack();
			// The fixed 750 by 550 size replaces whatever size pack computed.
			setSize(new Dimension(750, 550));
			setLocationRelativeTo(getParentFrame());
		}

		/**
		 * Destroys the embedded form before releasing the window, whether dispose is reached
		 * through the exit action, the window close, the details button or the panel's
		 * actionDestroy.
		 */
		public void dispose() {
			if (form != null) {
				form.actionDestroy();
			}
			super.dispose();
		}
	}

	public void setPackID(long packID) {
		// Takes effect on the next getCollection; rows already shown are not reloaded here.
		this.packID = packID;
	}
	@Override
	public boolean actionDestroy(boolean poolJPO) {
		// Closes any open detail dialog together with the panel.
		if (uniqueItemDlg != null) {
			uniqueItemDlg.dispose();
		}
		return super.actionDestroy(poolJPO);
	}
}
