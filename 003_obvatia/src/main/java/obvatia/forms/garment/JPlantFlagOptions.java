/*
 * Edits one flag's screen options for the current plant through a ScreensTable, which also holds
 * and saves the rows. mapObjectToScreen switches between a flag picker in mode 1 and a read-only
 * flag field otherwise. It then fills the table from the stored plant options, or from the picked
 * flag once flagChanged fires. create and store hand the work to the table, while remove sends an
 * empty option list for the flag and the current plant. jbInit calls initialize first, because the
 * layout places the widgets that initialize creates.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The options of one flag in the current plant's scan screens, which replace the flag's general options there. A new
 * entry picks a flag of the type chosen in the flag form that has no options in the plant yet.
 */
public class JPlantFlagOptions extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JLabel lblPlant;
	private JABSRedisplayField txtPlant;
	private JLabel lblFlag;
	private FlagComboBox cmbFlag;
	private JABSRedisplayField txtFlag;
	private ScreensTable screensTable;

	public JPlantFlagOptions() {
		super();
		// A blank Flag keeps the current object non-null before any load; in mode 1
		// getCurrentObject later swaps in the picked flag.
		setCurrentObject(new Flag());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		if (po == null) {
			return;
		}
		Flag flag = (Flag) po;
		// Mode 1 counts as a new entry here, in getCurrentObject and in getFocusedComponent; only
		// then is the combo shown and its selection used.
		boolean newEntry = getMode() == 1;
		cmbFlag.setVisible(newEntry);
		txtFlag.setVisible(!newEntry);
		// Cleared before either branch, so rows of a previously shown flag never remain while a
		// new entry has no flag picked yet.
		screensTable.clearTable();
		if (newEntry) {
			// The choice is limited to the flag type chosen in FlagTable and the current plant's
			// ID, then emptied so that no flag starts out picked.
			cmbFlag.refresh(FlagTable.getFlagType(), ABSSettings.getCurrentBusinessUnit().getPlant().getID());
			cmbFlag.clearField();
		} else {
			// When the flag has no description in the current language, null is passed as the
			// second text and only the code is shown.
			txtFlag.setText(flag.getCode(), flag.getDescription(ABSSettings.getCurrentLanguage()) == null ? null
					: flag.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
			populateScreens(flag, true);
		}
		screensTable.setEnabled(getMode() != 3 && getAccessLevel() == 0);
	}

	private void populateScreens(Flag flag, boolean stored) {
		try {
			// A failure while filling the table is passed to ExceptionHandler and does not reach
			// the caller, so the form stays open with whatever rows were loaded.
			screensTable.populate(flag, stored);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** a picked flag shows its general options as the starting values */
	private void flagChanged() {
		Flag flag = (Flag) cmbFlag.getSelectedItem();
		if (flag == null) {
			screensTable.clearTable();
		} else {
			populateScreens(flag, false);
			// Picking a flag marks the form changed even before any row is edited.
			setSomethingChanged(true);
		}
	}

	/**
	 * Left empty: the options live in screensTable, which create and store save directly, so
	 * nothing is copied onto the Flag.
	 */
	protected void mapScreenToObject(PersistentObject po) {
	}

	public PersistentObject getCurrentObject() {
		// Without this, create would save options for the blank Flag set in the constructor
		// instead of the flag picked in the combo.
		if (getMode() == 1 && cmbFlag.getSelectedItem() != null) {
			currentObject = (Flag) cmbFlag.getSelectedItem();
		}
		return super.getCurrentObject();
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, Flag.class);
	}

	public void create() throws Exception {
		screensTable.saveFlagOptions((Flag) getCurrentObject());
	}

	public void store() throws Exception {
		// Only the flag's ID is passed; the table saves its own rows.
		screensTable.actionSave(getCurrentObject().getID());
	}

	/** the flag keeps only its general options in the plant */
	public void remove() throws Exception {
		// The empty raw ArrayList is sent for this flag's ID and the current plant's ID.
		ProxyAppServer.getInstance().getGarmentMgr().storePlantFlagOptions(getCurrentObject().getID(),
				ABSSettings.getCurrentBusinessUnit().getPlant().getID(), new java.util.ArrayList());
	}

	public boolean isSomethingChanged() {
		// New rows in the table count as a change even when the superclass saw none.
		return super.isSomethingChanged() || screensTable.areNewRowsInTable();
	}

	public JComponent getFocusedComponent(int mode) {
		return mode == 1 ? (JComponent) cmbFlag : (JComponent) screensTable;
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("Flag_Res");

		lblPlant = new JLabel(res.getString("lblPlant_Text"));
		txtPlant = new JABSRedisplayField();
		txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtPlant.setText(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
				ABSSettings.getCurrentBusinessUnit().getPlant().getName());
		lblPlant.setLabelFor(txtPlant);

		lblFlag = new JLabel(res.getString("Flag"));
		cmbFlag = FlagComboBox.createComboBox();
		cmbFlag.setNotNull(true);
		cmbFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Every selection event reruns flagChanged, which refills or clears the table.
		cmbFlag.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				flagChanged();
			}
		});
		txtFlag = new JABSRedisplayField();
		txtFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// The label is bound to the combo, not to txtFlag, which shows the same flag outside mode
		// 1.
		lblFlag.setLabelFor(cmbFlag);

		screensTable = new ScreensTable(this, true);
	}

	protected void jbInit() {
		// Creates the widgets that the grid below places, so it has to run first.
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblPlant, 1, 1);
		gridBagPanel.addComponent(txtPlant, 1, 2);
		gridBagPanel.addComponent(lblFlag, 2, 1);
		gridBagPanel.addComponent(cmbFlag, 2, 2);
		// The combo and txtFlag sit in rows 2 and 3 of column 2, and mapObjectToScreen makes only
		// one of them visible at a time.
		gridBagPanel.addComponent(txtFlag, 3, 2);
		gridBagPanel.addFilledComponent(screensTable, 4, 1, 4, 7, 1);
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}
}
