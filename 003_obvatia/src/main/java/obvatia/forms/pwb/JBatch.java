/*
 * A Swing data-entry screen for a single batch record. mapObjectToScreen fills the header fields
 * and two tables from a Batch, and mapScreenToObject writes the editable fields back. load, store
 * and create delegate to the PWB manager on the app server. The year and week come from the parent
 * dialog's BatchTable and are kept in fields; they are used both for numbering new batches and for
 * deriving the batch date from the chosen day. An optional repeating timer re-reads the tables and
 * must be started explicitly and stopped in actionDestroy, while validateObject checks batch-code
 * characters and length whenever batch codes are in use.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.BatchColor;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.forms.customer.DayComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;

/**
 * This is the GUI screen for batch records<br/>
 * If the batch is linked to a master batch it will be displayed here, using the 'linked to batch' field.<br/>
 * There are 2 tables here: <br/>
 * -clientDeliveryNotesTable<br/>
 * -productsInBatchTable<br/>
 * If the batch is closed, the tables are displayed but readonly<br/>
 * Setting BATCHREFRESHRATE gives the refresh rate of the tables in minutes, everything will be re-read and updated accordingly
 */
public class JBatch extends JABSPresentationObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Loaded in initialize and later used by jbInit and validateObject for labels and messages, so
	 * it stays null until initialize has run.
	 */
	private transient ABSResourceBundle res;

	private JLabel lblYear;
	private JABSRedisplayField txtYear;

	private JABSRedisplayField txtWeek;

	private JLabel lblBatchNumber;
	private JABSNumberTextField txtBatchNumber;
	private JABSStringTextField txtBatchCode;

	private JLabel lblDay;
	private DayComboBox cmbDay;

	private JABSRedisplayDate txtBatchDate;

	private JLabel lblOrigin;
	private JABSRedisplayField txtOrigin;

	private JLabel lblStatus;
	private JABSRedisplayField txtStatus;

	private JABSCheckBox cbExtrahandling;

	private JLabel lblClosingDate;
	private JABSRedisplayDate dfClosingDate;

	private BatchColorComboBox cmbColor;

	private JABSCustomerSearchField txtCustomer;

	private JABSRedisplayField txtLinked2Batch;

	ClientDeliveryNotesTable clientDeliveryNotesTable;

	JLabel lblTotalWeight;
	JABSRealTextField txtTotalWeight;

	ProductsInBatchTable productsInBatchTable;

	/**
	 * Copied from the parent BatchTable on every mapObjectToScreen; mapScreenToObject writes these
	 * values, not the read-only year/week text, back to the batch, and they stay 0 when there is
	 * no parent form.
	 */
	int year, week;
	/**
	 * The sign chooses the layout in jbInit and the absolute value is the required code length;
	 * for example -3 places the code before the number, makes it required and expects 3
	 * characters.
	 */
	int settingBatchcodeUsage;
	/**
	 * Minutes between table refreshes; zero or less means no timer is created.
	 */
	int settingBatchRefreshRate;

	/**
	 * Null when refreshing is disabled or after actionDestroy, which is why startTimer and
	 * stopTimer check for null.
	 */
	javax.swing.Timer timer;
	/**
	 * Kept in a field so actionDestroy can remove exactly the listener instance that was
	 * registered with the timer.
	 */
	transient ActionListener timerActionListener;

	/**
	 * Uppercased once here; validateObject looks up each uppercased code character in this string.
	 */
	String settingBatchCodeAllowed;

	/**
	 * True when the current plant has the INTERNALCALC module; it selects the customer search
	 * filter and stays false if the lookup fails.
	 */
	private boolean hasINTERNALCALC;
	/**
	 * Only set and read through the accessors below; nothing in this screen changes it.
	 */
	private boolean delDateChanged;

	public JBatch() {
		super();
		// Starts with an empty Batch so currentObject is never null, since the timer listener
		// casts and uses it.
		setCurrentObject(new Batch());

		// When positive, a repeating timer is built with rate * 60000 ms, e.g. 5 minutes gives
		// 300000 ms; the timer is not started here, so startTimer must be called.
		settingBatchRefreshRate = ProxyAppServer.getInstance().getIntegerSettingValue("BATCHREFRESHRATE");

		timerActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads currentObject each time it fires, so a refresh always follows whichever
				// batch is currently displayed.
				populateTables((Batch) currentObject);
			}
		};

		// refresh rate is given in minutes
		if (settingBatchRefreshRate > 0)
			timer = new javax.swing.Timer(settingBatchRefreshRate * 60000, timerActionListener);

		settingBatchCodeAllowed = ProxyAppServer.getInstance().getStringSettingValue("BATCHCODEALLOWED")
				.toUpperCase();
	}

	public void startTimer() {
		if (timer != null)
			timer.start();
	}

	public void stopTimer() {
		if (timer != null)
			timer.stop();
	}

	/**
	 * Runs for each displayed record, and the mode, status and parent access level decide which
	 * fields are editable.
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		Batch batch = (Batch) po;

		// Year and week are re-read here so that a new batch is numbered and dated for the week
		// currently browsed in the parent table.
		if (getParentDataEntryForm() != null) {
			year = ((BatchTable) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel()).getYear();
			week = ((BatchTable) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel()).getWeek();
		}

		// Mode 1 is handled as a new record: the server supplies the next free number for the year
		// and week. If that call fails, the error is handled and the batch keeps its previous
		// number, while year, week, business unit and origin 1 (shown as the manual batch text)
		// are still set.
		if (getMode() == 1) {
			try {
				batch.setBatchNumber(ProxyAppServer.getInstance().getPWBMgr().getNextAvailableBatchNumber(year, week));
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			batch.setYear(year);
			batch.setWeek(week);
			batch.setBusinessUnit(ABSSettings.getCurrentBusinessUnit());
			batch.setOrigin(1);
		}

		txtYear.setText(batch.getYear() + "");
		txtWeek.setText(batch.getWeek() + "");
		txtBatchNumber.setValue(batch.getBatchNumber());
		txtBatchCode.setText(batch.getBatchCode());

		cmbDay.setSelectedItem(batch.getDay());
		txtBatchDate.setDate(batch.getBatchDate());

		// Status and origin codes are shown as text through the option tables of the nested group
		// classes, with a new group built on each call.
		txtOrigin.setText(new OriginRBBtnGroup().getOptionText(batch.getOrigin()));
		txtStatus.setText(new StatusRBBtnGroup().getOptionText(batch.getStatus()));

		// Extra handling shows the stored batch value. mapScreenToObject then writes the checkbox
		// back on every save.
		cbExtrahandling.setSelected(batch.isExtrahandling());
		dfClosingDate.setDate(batch.getClosingDate());

		cmbColor.setSelectedItem(batch.getBatchColor());

		if (batch.getCustomer() != null)
			txtCustomer.setPersistentObject(batch.getCustomer());
		else
			txtCustomer.setPersistentObject(null);

		// Shows the master batch's number, or blank when the batch is not linked.
		if (batch.getBulkMasterBatch() != null)
			txtLinked2Batch.setText(batch.getBulkMasterBatch().getBatchNumber() + "");
		else
			txtLinked2Batch.setText("");

		populateTables(batch);

		// if the batch is closed, table cannot be edited
		if (batch.getStatus() == 4) {
			// Status 4 is the Closed option of StatusRBBtnGroup; it forces access level 1 and
			// refreshes the delivery-note toolbar. Other statuses take the parent's level, and
			// with no parent the level is left as it was.
			setAccessLevel(1);
			clientDeliveryNotesTable.refreshToolbar();
		} else if (getParentDataEntryForm() != null)
			setAccessLevel(getParentDataEntryForm().getAccessLevel());

		// only new batch can get a customer
		if (batch.getStatus() == 0)
			txtCustomer.setEnabled(true);
		else
			txtCustomer.setEnabled(false);

		// These three are display-only and are disabled after the access level is applied, so no
		// access level makes them editable.
		txtOrigin.setEnabled(false);
		txtStatus.setEnabled(false);
		txtTotalWeight.setEnabled(false);
	}

	/**
	 * A positive ID means the batch is stored, and its delivery notes are selected by the batch
	 * condition; an unsaved batch just clears the rows. The products table is populated with the
	 * ID in both cases, including 0.
	 */
	protected void populateTables(Batch batch) {
		if (batch.getID() > 0) {
			SelectionCriteria sc = new SelectionCriteria();

			sc.addCondition("batch", 1, batch.getID(), 9);
			clientDeliveryNotesTable.populate(sc);
		} else {
			clientDeliveryNotesTable.getTableModel().removeAllRows();
		}

		productsInBatchTable.populate(batch.getID());
	}

	/**
	 * The day and the batch date are kept consistent: the date is recomputed from year, week and
	 * day exactly as the day combo listener does, so the stored date matches the one shown.
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po) {
		Batch batch = (Batch) po;

		batch.setYear(year);
		batch.setWeek(week);
		batch.setBatchNumber(txtBatchNumber.getValue());
		batch.setBatchCode(txtBatchCode.getText());
		batch.setDay((Day) cmbDay.getSelectedItem());
		// With no day selected, the day is set to null but the batch's existing date is left
		// unchanged.
		if (cmbDay.getSelectedItem() != null)
			batch.setBatchDate(ABSUtil.getDateFromYearWeekDay(year, week,
					ABSUtil.fromABSToJavaDayOfWeek((int) ((Day) cmbDay.getSelectedItem()).getID())));
		// The checkbox is written back on every save, even when the user did not touch it.
		batch.setExtrahandling(cbExtrahandling.isSelected());
		batch.setBatchColor((BatchColor) cmbColor.getSelectedItem());
		batch.setCustomer(txtCustomer.getSelectedCustomer());
	}

	@Override
	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getPWBMgr().getBatchExtraInfo(oID);
	}

	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().genericUpdate(getCurrentObject());
	}

	@Override
	public void create() throws Exception {
		// The server returns the new ID and it is stored on the current object, so later table
		// population sees ID > 0 and loads delivery notes.
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getPWBMgr().genericCreate(po));
	}

	@Override
	public void remove() {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("Batch_Res");

		// A failure is only logged, leaving hasINTERNALCALC false so the customer field falls back
		// to the processed-or-default-BU filter.
		try {
			hasINTERNALCALC = ProxyAppServer.getInstance()
					.hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "INTERNALCALC");
		}

		lblYear = new JLabel();
		lblYear.setText(res.getString("year_week"));

		txtYear = new JABSRedisplayField();
		txtYear.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblYear.setLabelFor(txtYear);

		txtWeek = new JABSRedisplayField();
		txtWeek.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		// Defaults to 0 (codes unused) when the setting cannot be read, which hides the code field
		// in jbInit and skips code validation.
		settingBatchcodeUsage = 0;
		try {
			settingBatchcodeUsage = ProxyAppServer.getInstance().getIntegerSettingValue("BATCHCODEUSAGE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		lblBatchNumber = new JLabel();
		lblBatchNumber.setText(res.getString("batchNumber_code"));
		txtBatchNumber = new JABSNumberTextField();
		txtBatchNumber.setNoOfChars(4);
		txtBatchNumber.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblBatchNumber.setLabelFor(txtBatchNumber);

		txtBatchCode = new JABSStringTextField();
		txtBatchCode.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		// Uses the absolute value because a negative setting only changes the layout, not the
		// length.
		txtBatchCode.setNoOfChars(Math.abs(settingBatchcodeUsage));
		txtBatchCode.setUppercase(true);
		// The code field has no label of its own and borrows the batch-number label text for
		// accessibility.
		txtBatchCode.getAccessibleContext().setAccessibleName(lblBatchNumber.getText());

		lblDay = new JLabel();
		lblDay.setText(res.getString("dayWeek_date"));

		cmbDay = DayComboBox.createComboBox();
		cmbDay.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbDay.setNotNull(true);
		lblDay.setLabelFor(cmbDay);
		// Changing the day immediately recomputes the shown date from the stored year and week,
		// and clears it when no day is selected.
		cmbDay.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (cmbDay.getSelectedItem() != null)
					txtBatchDate.setDate(ABSUtil.getDateFromYearWeekDay(year, week,
							ABSUtil.fromABSToJavaDayOfWeek((int) ((Day) cmbDay.getSelectedItem()).getID())));
				else
					txtBatchDate.setDate(null);

			}
		});

		txtBatchDate = new JABSRedisplayDate(4);
		txtBatchDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblOrigin = new JLabel();
		lblOrigin.setText(res.getString("origin"));

		txtOrigin = new JABSRedisplayField();
		txtOrigin.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblOrigin.setLabelFor(txtOrigin);

		lblStatus = new JLabel();
		lblStatus.setText(res.getString("status"));

		txtStatus = new JABSRedisplayField();
		txtStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblStatus.setLabelFor(txtStatus);

		cbExtrahandling = new JABSCheckBox();
		cbExtrahandling.setText(res.getString("specialChargeExtraHandling"));

		lblClosingDate = new JLabel();
		lblClosingDate.setText(res.getString("date_closed"));

		dfClosingDate = new JABSRedisplayDate(4);
		dfClosingDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblClosingDate.setLabelFor(dfClosingDate);

		cmbColor = BatchColorComboBox.createComboBox();
		cmbColor.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbColor.setNotNull(true);

		txtCustomer = new JABSCustomerSearchField();
		if (hasINTERNALCALC)
			txtCustomer.setFilterDefaultBUOrCustActivitiesProcessingBUOrInternalBU_ID(
					ABSSettings.getCurrentBusinessUnit().getID());
		else
			txtCustomer.setFilterForProcessedOrDefaultBU(true);
		txtCustomer.setFilterForPWB(true);
		txtCustomer.setPreferredSize(new Dimension(440, ABSGridBagPanel.LONG_2_FIELD.height));

		txtLinked2Batch = new JABSRedisplayField();
		txtLinked2Batch.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		// The subclass recalculates the total weight after every table model change, which covers
		// populate, timer refreshes and removeAllRows.
		clientDeliveryNotesTable = new ClientDeliveryNotesTable(this, true) {
			private static final long serialVersionUID = 1L;

			@Override
			public void tableChanged(TableModelEvent e) {
				super.tableChanged(e);
				// display total weight
				displayTotalWeight();
			}
		};
		clientDeliveryNotesTable.setPreferredSize(new Dimension(400, 200));

		lblTotalWeight = new JLabel();
		lblTotalWeight.setText(res.getString("lblTotalWeight_Text"));

		// Falls back to 2 decimals when the weight-decimals setting cannot be read.
		int noOfDecimals = 2;
		try {
			noOfDecimals = ProxyAppServer.getInstance().getIntegerSettingValue("WEIGHTDECIMALSMANUALINPUT");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex, res.getString("msgError_getting"));
		}

		txtTotalWeight = new JABSRealTextField();
		txtTotalWeight.setNoOfChars(9);
		txtTotalWeight.setFractionDigits(noOfDecimals);
		txtTotalWeight.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		productsInBatchTable = new ProductsInBatchTable();
		productsInBatchTable.setPreferredSize(new Dimension(400, 200));
	}

	@Override
	protected void jbInit() {
		// Components are created in initialize before they are placed, and the resource bundle
		// also becomes available there.
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		// Year and week
		gridBagPanel.addComponent(lblYear, 1, 1);
		gridBagPanel.addComponent(new JLabel(res.getString("color")), 3, 1);
		gridBagPanel.addComponent(txtYear, 1, 2);
		gridBagPanel.addComponent(txtWeek, 1, 3);

		// Batchnumber
		gridBagPanel.addComponent(lblBatchNumber, 2, 1);
		// Negative usage swaps the label and puts a required code before the number; zero shows
		// only the number; positive shows the number followed by a required code.
		if (settingBatchcodeUsage < 0) {
			lblBatchNumber.setText(res.getString("batchCode_Number"));
			gridBagPanel.addComponent(txtBatchCode, 2, 2);
			txtBatchCode.setNotNull(true);
			gridBagPanel.addComponent(txtBatchNumber, 2, 3);
		} else if (settingBatchcodeUsage == 0) {
			gridBagPanel.addComponent(txtBatchNumber, 2, 2);

		} else {
			txtBatchCode.setNotNull(true);

			gridBagPanel.addComponent(txtBatchNumber, 2, 2);
			gridBagPanel.addComponent(txtBatchCode, 2, 3);
		}

		// Color
		gridBagPanel.addComponent(cmbColor, 3, 2, 3, 1);

		// Customer
		gridBagPanel.addComponent(new JLabel(res.getString("customer")), 4, 1);
		gridBagPanel.addComponent(txtCustomer, 4, 2, 5, 1);

		// Day Date
		gridBagPanel.addComponent(lblDay, 1, 4);
		gridBagPanel.addComponent(cmbDay, 1, 5);
		gridBagPanel.addFilledComponent(txtBatchDate, 1, 6, 1, 1, 2);

		// Status and origin
		gridBagPanel.addComponent(lblStatus, 1, 7);
		gridBagPanel.addComponent(txtStatus, 1, 8);

		gridBagPanel.addComponent(lblOrigin, 2, 7);
		gridBagPanel.addComponent(txtOrigin, 2, 8);

		// Closing date
		gridBagPanel.addComponent(lblClosingDate, 3, 7);
		gridBagPanel.addFilledComponent(dfClosingDate, 3, 8, 1, 1, 2);

		// Linked to
		gridBagPanel.addComponent(new JLabel(res.getString("linked_to_batch")), 4, 7);
		gridBagPanel.addFilledComponent(txtLinked2Batch, 4, 8, 1, 1, 2);

		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(gridBagPanel, BorderLayout.WEST);

		JTabbedPane tabPanel = new JTabbedPane();
		tabPanel.addTab(res.getString("Client_Delivery_Notes"), clientDeliveryNotesTable);

		// Weight
		String weightUnit = "";
		try {
			weightUnit = ProxyAppServer.getInstance().getStringSettingValue("WEIGHTUNIT");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		JPanel weightPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		weightPanel.add(lblTotalWeight);
		weightPanel.add(txtTotalWeight);
		weightPanel.add(new JLabel(weightUnit));

		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.add(weightPanel, BorderLayout.NORTH);
		panel2.add(productsInBatchTable, BorderLayout.CENTER);
		tabPanel.addTab(res.getString("Products"), panel2);

		setLayout(new BorderLayout());
		add(northPanel, BorderLayout.NORTH);
		add(tabPanel, BorderLayout.CENTER);
	}

	public void setDelDateChanged(boolean delDateChanged) {
		this.delDateChanged = delDateChanged;
	}

	public boolean isDelDateChanged() {
		return delDateChanged;
	}

	/**
	 * The option values 0 to 4 equal their array indices; mapObjectToScreen relies on 0 as New and
	 * 4 as Closed.
	 */
	public static class StatusRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Batch_Res");

		public StatusRBBtnGroup() {
			optionValues = new int[5];
			optionText = new String[5];

			optionValues[0] = 0;
			optionText[0] = res.getString("New");

			optionValues[1] = 1;
			optionText[1] = res.getString("Scanned_counted_in");

			optionValues[2] = 2;
			optionText[2] = res.getString("Scanned_in_bulk");

			optionValues[3] = 3;
			optionText[3] = res.getString("Sort_started");

			optionValues[4] = 4;
			optionText[4] = res.getString("Closed");

		}
	}

	/**
	 * The option values run from 1 to 9 at indices 0 to 8, so each value is its index plus one,
	 * and 1 is the origin given to new batches.
	 */
	public static class OriginRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Batch_Res");

		public OriginRBBtnGroup() {
			optionValues = new int[9];
			optionText = new String[9];

			optionValues[0] = 1;
			optionText[0] = res.getString("Manual_batch");

			optionValues[1] = 2;
			optionText[1] = res.getString("Manual_soil_receiving");

			optionValues[2] = 3;
			optionText[2] = res.getString("Generated_at_soil");

			optionValues[3] = 4;
			optionText[3] = res.getString("Manual_created");

			optionValues[4] = 5;
			optionText[4] = res.getString("Conversion");

			optionValues[5] = 6;
			optionText[5] = res.getString("originGenerateLabel");

			optionValues[6] = 7;
			optionText[6] = res.getString("originorigin_sort_device_scan");

			optionValues[7] = 8;
			optionText[7] = res.getString("Correction_note");

			optionValues[8] = 9;
			optionText[8] = res.getString("Sorting_System");
		}
	}

	/**
	 * Sums net weight (gross minus tare) over all delivery-note rows; for example rows (100, 10)
	 * and (50, 5) give 135. Null or empty data shows 0.
	 */
	private void displayTotalWeight() {
		double weight = 0;

		ArrayList data = clientDeliveryNotesTable.getTableModel().getDataArray();
		if (data != null) {
			Iterator it = data.iterator();
			while (it.hasNext()) {
				ClientDeliveryNote cdn = (ClientDeliveryNote) it.next();

				weight = weight + cdn.getGrossWeight() - cdn.getTareWeight();
			}
		}

		txtTotalWeight.setValue(weight);
	}

	@Override
	public void actionDestroy() {
		if (timer != null) {
			timer.stop();
			timer.removeActionListener(timerActionListener);
		}
		timer = null;

		super.actionDestroy();
	}

	@Override
	protected boolean validateObject() {
		boolean ret = super.validateObject();

		if (!ret)
			return false;

		if (settingBatchcodeUsage != 0) {
			String code = txtBatchCode.getText();

			if (code != null && code.length() > 0)
				for (int i = 0; i < code.length(); i++) {
					if (settingBatchCodeAllowed.indexOf(code.toUpperCase().charAt(i)) < 0) {

						JOptionPane.showMessageDialog(this,
								res.getString("msgCharacter") + " " + code.charAt(i) + " " + res.getString("isNotAllowed"));
						return false;
					}
				}

			if (code != null && code.length() < txtBatchCode.getNoOfChars()) {
				JOptionPane.showMessageDialog(this, res.getString("CodeLength") + " " + txtBatchCode.getNoOfChars());
				return false;
			}
		}

		return true;
	}
}
