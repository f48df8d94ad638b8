package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSMoveAllButton;
import obvatia.swing.button.JABSMoveOneButton;
import obvatia.swing.button.JABSRemoveAllButton;
import obvatia.swing.button.JABSRemoveOneButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.swing.table.IABSTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumnModel;

/**
 * Dialog for choosing items: the available items on the left, the chosen ones on the right, and
 * buttons to move one or all items between them. Save hands the chosen items over
 * ({@link #saveSelectedItems()}) and closes. Subclasses say where the items come from; they build
 * the dialog with {@link #initialSettings()} and open it with {@link #actionOpen()}.
 */
public abstract class JABSAvailableOptionsDialog extends JDialog {

	protected int accessLevel;
	protected JPanel headerPanel;
	/** the items that may be chosen, as loaded when the dialog opens */
	protected ArrayList initialCollectionAvailable = new ArrayList();
	/** the chosen items */
	protected IABSTableModel model1;
	/** the items still available */
	protected IABSTableModel model;
	protected JABSTable table1;
	protected JABSTable table;

	private final JLabel lblTitleForm = new JLabel();
	private final JLabel lblAvailable = new JLabel();
	private final JLabel lblSelected = new JLabel();
	protected JABSButton btnMoveOne = new JABSMoveOneButton();
	protected JABSButton btnMoveAll = new JABSMoveAllButton();
	protected JABSButton btnRemoveOne = new JABSRemoveOneButton();
	protected JABSButton btnRemoveAll = new JABSRemoveAllButton();
	protected JABSButton btnSave = new JABSSaveAndExitButton();
	protected JABSButton btnClose = new JABSCancelButton();
	private boolean somethingChanged;
	/** how rows of the item tables may be selected (a ListSelectionModel mode) */
	protected int selectionMode = ListSelectionModel.SINGLE_SELECTION;

	public JABSAvailableOptionsDialog(Window parent, int accessLevel, ModalityType modality, String title) {
		super(parent, title, modality);
		this.accessLevel = accessLevel;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionClose();
			}
		});
	}

	/** @return a new model of the items: one holds the chosen items, one the available ones */
	protected abstract IABSTableModel initTableModel();

	/** @return the columns of the item tables, null for all the model's columns */
	protected TableColumnModel initTableColumnModel() {
		return null;
	}

	/** @return every item that may be chosen */
	public abstract ArrayList getInitialCollectionAvailable();

	/** @return the items chosen now */
	public abstract ArrayList getCollectionSelected();

	/** takes the chosen items over when the user saves */
	public void setCollectionSelected(ArrayList collectionSelected) {
	}

	/** @return the object the chosen item stands for in the caller's table */
	public abstract PersistentObject selectedObject2TableObject(PersistentObject po);

	/** shows the header fields (what the items are chosen for) */
	public abstract void fillHeaderPanelControls();

	/** makes the header panel shown above the item tables */
	protected void createHeaderPanel() {
		headerPanel = new JPanel();
	}

	/**
	 * @return the available items: the initial ones that are not chosen
	 */
	public ArrayList getCollectionAvailable() {
		ArrayList available = new ArrayList(initialCollectionAvailable);
		ArrayList selected = getCollectionSelected();
		if (selected != null) {
			available.removeAll(selected);
		}
		return available;
	}

	/** hook: whether the item may be chosen */
	protected boolean isOkToSelect(PersistentObject po) {
		return true;
	}

	/** hook: whether the chosen item may be given back */
	protected boolean actionsBeforeDeselect(PersistentObject po) {
		return true;
	}

	public void setTitleForm(String title) {
		setTitle(title);
		lblTitleForm.setText(title);
	}

	public void setTitleAvailable(String title) {
		lblAvailable.setText(title);
	}

	public void setTitleSelected(String title) {
		lblSelected.setText(title);
	}

	public void setSomethingChanged(boolean somethingChanged) {
		this.somethingChanged = somethingChanged;
		btnSave.setEnabled(accessLevel == 0 && somethingChanged);
	}

	public boolean isSomethingChanged() {
		return somethingChanged;
	}

	/**
	 * Builds the dialog: header, the two item tables and the buttons.
	 */
	public void initialSettings() {
		getContentPane().removeAll();
		model1 = initTableModel();
		model = initTableModel();
		TableColumnModel tcm1 = initTableColumnModel();
		TableColumnModel tcm = initTableColumnModel();
		table1 = new JABSTable(model1, tcm1);
		table = new JABSTable(model, tcm);
		table1.setAutoCreateColumnsFromModel(tcm1 == null);
		table.setAutoCreateColumnsFromModel(tcm == null);
		table1.setSelectionMode(selectionMode);
		table.setSelectionMode(selectionMode);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					moveSelected(table, model, model1, true);
				}
			}
		});
		table1.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					moveSelected(table1, model1, model, false);
				}
			}
		});
		btnMoveOne.addActionListener(e -> moveSelected(table, model, model1, true));
		btnMoveAll.addActionListener(e -> moveAll(model, model1, true));
		btnRemoveOne.addActionListener(e -> moveSelected(table1, model1, model, false));
		btnRemoveAll.addActionListener(e -> moveAll(model1, model, false));
		btnSave.addActionListener(e -> actionSave());
		btnClose.addActionListener(e -> actionClose());

		createHeaderPanel();
		getContentPane().setLayout(new BorderLayout(5, 5));
		JPanel north = new JPanel(new BorderLayout());
		north.add(lblTitleForm, BorderLayout.NORTH);
		if (headerPanel != null) {
			north.add(headerPanel, BorderLayout.CENTER);
		}
		getContentPane().add(north, BorderLayout.NORTH);

		JPanel arrows = new JPanel();
		arrows.setLayout(new BoxLayout(arrows, BoxLayout.Y_AXIS));
		arrows.add(btnMoveOne);
		arrows.add(btnMoveAll);
		arrows.add(btnRemoveOne);
		arrows.add(btnRemoveAll);
		JPanel left = new JPanel(new BorderLayout());
		left.add(lblAvailable, BorderLayout.NORTH);
		left.add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel right = new JPanel(new BorderLayout());
		right.add(lblSelected, BorderLayout.NORTH);
		right.add(new JScrollPane(table1), BorderLayout.CENTER);
		JPanel center = new JPanel(new BorderLayout(5, 5));
		center.add(left, BorderLayout.WEST);
		center.add(arrows, BorderLayout.CENTER);
		center.add(right, BorderLayout.EAST);
		left.setPreferredSize(new Dimension(350, 300));
		right.setPreferredSize(new Dimension(350, 300));
		getContentPane().add(center, BorderLayout.CENTER);

		JPanel south = new JPanel(new GridLayout(1, 2, 5, 5));
		south.add(btnSave);
		south.add(btnClose);
		JPanel southWrap = new JPanel();
		southWrap.add(south);
		getContentPane().add(southWrap, BorderLayout.SOUTH);

		boolean write = accessLevel == 0;
		btnMoveOne.setEnabled(write);
		btnMoveAll.setEnabled(write);
		btnRemoveOne.setEnabled(write);
		btnRemoveAll.setEnabled(write);
		btnSave.setEnabled(false);
		pack();
	}

	private void moveSelected(JABSTable table, IABSTableModel from, IABSTableModel to, boolean select) {
		if (accessLevel != 0) {
			return;
		}
		int[] rows = table.getSelectedRows();
		ArrayList moved = new ArrayList();
		for (int viewRow : rows) {
			moved.add(from.getObjectAt(table.convertViewRowToModelRow(viewRow)));
		}
		move(moved, from, to, select);
	}

	private void moveAll(IABSTableModel from, IABSTableModel to, boolean select) {
		if (accessLevel != 0) {
			return;
		}
		move(new ArrayList(from.getDataArray()), from, to, select);
	}

	private void move(ArrayList items, IABSTableModel from, IABSTableModel to, boolean select) {
		ArrayList fromData = new ArrayList(from.getDataArray());
		ArrayList toData = new ArrayList(to.getDataArray());
		boolean moved = false;
		for (Object item : items) {
			PersistentObject po = (PersistentObject) item;
			if (select ? isOkToSelect(po) : actionsBeforeDeselect(po)) {
				fromData.remove(item);
				toData.add(item);
				moved = true;
			}
		}
		if (moved) {
			from.setDataArray(fromData);
			to.setDataArray(toData);
			setSomethingChanged(true);
		}
	}

	/**
	 * Loads the items and shows the dialog.
	 *
	 * @return whether the dialog was shown
	 */
	public boolean actionOpen() {
		initialCollectionAvailable = getInitialCollectionAvailable();
		if (initialCollectionAvailable == null) {
			initialCollectionAvailable = new ArrayList();
		}
		ArrayList selected = getCollectionSelected();
		model1.setDataArray(selected == null ? new ArrayList() : new ArrayList(selected));
		model.setDataArray(getCollectionAvailable());
		fillHeaderPanelControls();
		setSomethingChanged(false);
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return true;
	}

	/**
	 * Hands the chosen items to {@link #setCollectionSelected(ArrayList)}.
	 *
	 * @return whether they were taken over
	 */
	protected boolean saveSelectedItems() {
		setCollectionSelected(new ArrayList(model1.getDataArray()));
		return true;
	}

	/**
	 * Takes the chosen items over and closes the dialog.
	 *
	 * @return whether the dialog closed
	 */
	public boolean actionSave() {
		if (!saveSelectedItems()) {
			return false;
		}
		setSomethingChanged(false);
		setVisible(false);
		return true;
	}

	/**
	 * Closes the dialog without taking the changes over.
	 *
	 * @return whether the dialog closed
	 */
	public boolean actionClose() {
		setVisible(false);
		return true;
	}
}
