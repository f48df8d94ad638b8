/*
 * Builds a three-tab accounts-receivable screen. The tabs hold transactions that are not
 * processed, processed and exported. Each tab has a date range with a load button, an optional
 * search filter, an optional invoice-frequency filter, an invoice-type radio group and one action
 * button. The action buttons process, export or reset the export flag. Every per-tab array is
 * indexed 0, 1, 2 in the same order as the tables built with those indices and as the tabs.
 * getExtendedSelectionCriteria turns a tab's filter widgets into a SelectionCriteria. jbInit must
 * run first: it calls initialize to create the widgets, lays them out, and ends with fillDefaults.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSLoadButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The ActionListener interface serves only the three load buttons, which register this object
 * directly. All other widgets use anonymous listeners that route to the private check and action
 * methods.
 */
public class JMaintainARInvoices extends JABSPresentationObject implements java.awt.event.ActionListener {

  // resource bundle
  ABSResourceBundle res;

  /**
   * Sizes every per-tab array. The event dispatchers below compare sources against indices 0 to 2
   * by hand, so changing this count means changing them as well.
   */
  private static final int NO_OF_TABLES = 3;

  /**
   * Each From/To pair pushes both of its dates into its table's setParams whenever either field
   * changes. checkDates validates the pair before a load.
   */
  protected JLabel lblShowFromNotProcessed;
  protected JABSDateField dfShowFromNotProcessed;
  protected JLabel lblShowToNotProcessed;
  protected JABSDateField dfShowToNotProcessed;

  protected JLabel lblShowFromProcessed;
  protected JABSDateField dfShowFromProcessed;
  protected JLabel lblShowToProcessed;
  protected JABSDateField dfShowToProcessed;

  protected JLabel lblShowFromExported;
  protected JABSDateField dfShowFromExported;
  protected JLabel lblShowToExported;
  protected JABSDateField dfShowToExported;

  /**
   * Per-tab search widgets. The checkbox enables the field, option and value trio, and a filter
   * counts only when all three are filled.
   */
  private JABSCheckBox cbSelect[];
  private JABSOptionsComboBox cmbSearchField[];
  private JABSOptionsComboBox cmbSearchOptionStr[];
  private JABSStringTextField txtSearchValue[];

  /**
   * Per-tab frequency filter. The checkbox enables the combo, and a filter exists only when an
   * item is selected.
   */
  private JABSCheckBox cbInvoiceFrequency[];
  private InvoiceFrequencyComboBox cmbInvoiceFrequency[];

  /**
   * Per-tab invoice-type group. Value 0 adds no condition, while any other value adds an
   * extendedInvoiceType condition.
   */
  private ABSRBBtnGroup rbInvoiceType[];

  /**
   * Index 0 processes invoices, index 1 exports them and index 2 resets the export flag. The
   * matching branch is in actionProcess(int).
   */
  private JABSButton btnProcess[];

  /**
   * Module flags fetched from the application server by isExternalInvoicePrint and isBDEModule.
   * The settingRead flags decide whether the server is queried.
   */
  private boolean hasExternalInvoicePrint;
  private boolean hasBDE;
  private boolean settingReadExt;
  private boolean settingReadBde;

  /**
   * Besides user clicks, each table's actionRefreshGrid calls doClick on its button. A refresh
   * therefore goes through actionPerformed with the same date check.
   */
  protected JABSLoadButton btnLoadNotProcessed;
  protected JABSLoadButton btnLoadProcessed;
  protected JABSLoadButton btnLoadExported;

  protected ARTransactionTable notProcessedTable;
  protected ARTransactionTable processedTable;
  protected ARTransactionTable exportedTable;

  /**
   * Read from the BOOKKEEPINGSYSTEM setting in jbInit. Value 4 keeps the export button usable and
   * changes the export prompt. Value 11 leaves the export button out of the layout.
   */
  private int bookKeepingSystem;

  protected JTabbedPane mainPanel;

  /**
   * Only sets an empty ARTransaction as the current object; the widgets are created later in
   * jbInit.
   */
  public JMaintainARInvoices() {
	setCurrentObject(new ARTransaction());
  }

  /**
   * Left empty because data moves through the three tables, not through the current object. The
   * other persistence methods below do nothing for the same reason.
   */
  protected void mapObjectToScreen(PersistentObject po) {
  }

  protected void mapScreenToObject(PersistentObject po) {
  }

  public PersistentObject load(long oID) {
	// ignore
	return null;
  }

  public void store() {
	//ignore
  }

  public void create() {
	//ignore
  }

  public void remove() {
	//ignore
  }

  /**
   * Always reports no unsaved changes.
   */
  public boolean isSomethingChanged() {
	return false;
  }

  /**
   * Maps the item event's source combo to its tab index and ignores unknown sources. It then
   * updates the digits-only rule before recomputing the button state, because the value field may
   * change mode.
   */
  private void checkSearchField(ItemEvent e) {
	int idx = -1;
	if (e.getSource() == cmbSearchField[0]) {
	  idx = 0;
	} else if (e.getSource() == cmbSearchField[1]) {
	  idx = 1;
	} else if (e.getSource() == cmbSearchField[2]) {
	  idx = 2;
	} else {
	  return;
	}
	checkSearchField(idx);
	checkSelections(idx);
  }

  private void checkSearchOption(ItemEvent e) {
	int idx = -1;
	if (e.getSource() == cmbSearchOptionStr[0]) {
	  idx = 0;
	} else if (e.getSource() == cmbSearchOptionStr[1]) {
	  idx = 1;
	} else if (e.getSource() == cmbSearchOptionStr[2]) {
	  idx = 2;
	} else {
	  return;
	}
	checkSelections(idx);
  }

  /**
   * Switches on the option value, not the list position, so optional entries that are absent do
   * not shift the cases. Values 0, 2, 4, 6, 8 and 12 are the number options of
   * SearchFieldComboModel, and they restrict input to digits. All others allow any text.
   */
  private void checkSearchField(int idx) {
	int selOption = cmbSearchField[idx].getSelectedOption();
	// numeric search fields allow only digits
	switch (selOption) {
	  case 0:
	  case 2:
	  case 4:
	  case 6:
	  case 8:
	  case 12:
		txtSearchValue[idx].setAllowOnlyDigits(true);
		txtSearchValue[idx].setText(txtSearchValue[idx].getText());
		break;
	  default:
		txtSearchValue[idx].setAllowOnlyDigits(false);
	}
  }

  /**
   * Works out which tab's checkbox fired and its new state. It applies the enabling and then
   * recomputes that tab's button.
   */
  private void checkSearchCheckbox(ItemEvent e) {
	boolean selected = false;
	int idx = 0;
	if (e.getSource() == cbSelect[0]) {
	  selected = cbSelect[0].isSelected();
	  idx = 0;
	} else if (e.getSource() == cbSelect[1]) {
	  selected = cbSelect[1].isSelected();
	  idx = 1;
	} else if (e.getSource() == cbSelect[2]) {
	  selected = cbSelect[2].isSelected();
	  idx = 2;
	} else {
	  return;
	}
	actionSelect(selected, idx);
	checkSelections(idx);
  }

  /**
   * Clearing on uncheck empties the trio on screen. getExtendedSelectionCriteria also ignores the
   * trio while the box is unchecked.
   */
  private void actionSelect(boolean selected, int idx) {
	if (selected == false) {
	  cmbSearchField[idx].clearField();
	  cmbSearchOptionStr[idx].clearField();
	  txtSearchValue[idx].clearField();
	}
	cmbSearchField[idx].setEnabled(selected);
	cmbSearchOptionStr[idx].setEnabled(selected);
	txtSearchValue[idx].setEnabled(selected);
	// On check, empty combos default to their first entries: the customer-number field (value 0)
	// and the first condition (value 11). Selecting the field combo fires an item event, so
	// checkSearchField then turns on digits-only.
	if (selected) {
	  if (cmbSearchField[idx].getSelectedIndex() < 0) {
		cmbSearchField[idx].setSelectedIndex(0);
	  }
	  if (cmbSearchOptionStr[idx].getSelectedIndex() < 0) {
		cmbSearchOptionStr[idx].setSelectedIndex(0);
	  }
	}
  }

  /**
   * Decides whether the tab's action button is enabled. hasSelection stays true unless a checked
   * filter is incomplete: a checked search needs all three parts filled, and a checked frequency
   * needs a selected item.
   */
  private void checkSelections(int idx) {
	boolean hasSelection = true;
	if (cbSelect[idx].isSelected()) {
	  if (hasSelection) {
		if (cmbSearchField[idx].isFilled()) {
		  hasSelection = true;
		} else {
		  hasSelection = false;
		}
	  }
	  if (hasSelection) {
		if (cmbSearchOptionStr[idx].isFilled()) {
		  hasSelection = true;
		} else {
		  hasSelection = false;
		}
	  }
	  if (hasSelection) {
		if (txtSearchValue[idx].isFilled()) {
		  hasSelection = true;
		} else {
		  hasSelection = false;
		}
	  }
	}
	// Only reached when the search part passed or was unchecked. A frequency box that is checked
	// with no item selected makes the selection incomplete.
	if (hasSelection && cbInvoiceFrequency[idx].isSelected()) {
	  hasSelection = (cmbInvoiceFrequency[idx].getSelectedItem() != null);
	}
	// Complete filter and an empty table: the button is enabled. Complete filter but rows present,
	// for example tab 0 with 5 rows: the button is disabled. Incomplete filter: the button is
	// disabled.
	if (hasSelection) {
	  int noOfRecs = 0;
	  switch (idx) {
		case 0:
		  noOfRecs = notProcessedTable.getTableModel().getRowCount();
		  break;
		case 1:
		  noOfRecs = processedTable.getTableModel().getRowCount();
		  break;
		case 2:
		  noOfRecs = exportedTable.getTableModel().getRowCount();
		  break;
	  }
	  if (noOfRecs > 0) {
		// Tab 1 under bookkeeping system 4 is the one case where the button stays enabled
		// regardless of rows or filters.
		btnProcess[idx].setEnabled(idx == 1 && bookKeepingSystem == 4);
	  } else {
		btnProcess[idx].setEnabled(true);
	  }
	} else {
	  btnProcess[idx].setEnabled(idx == 1 && bookKeepingSystem == 4);
	}
  }

  /**
   * Called only for "text" property changes, so every edit of a value field recomputes its tab's
   * button.
   */
  private void checkSearchValue(PropertyChangeEvent e) {
	int idx = 0;
	if (e.getSource() == txtSearchValue[0]) {
	  idx = 0;
	} else if (e.getSource() == txtSearchValue[1]) {
	  idx = 1;
	} else if (e.getSource() == txtSearchValue[2]) {
	  idx = 2;
	} else {
	  return;
	}
	checkSelections(idx);
  }

  /**
   * Uses the combo's action event, which fires on each selection, to recompute the button for that
   * tab.
   */
  private void actionInvoiceFrequency(ActionEvent e) {
	int idx = 0;
	if (e.getSource() == cmbInvoiceFrequency[0]) {
	  idx = 0;
	} else if (e.getSource() == cmbInvoiceFrequency[1]) {
	  idx = 1;
	} else if (e.getSource() == cmbInvoiceFrequency[2]) {
	  idx = 2;
	} else {
	  return;
	}
	checkSelections(idx);
  }

  /**
   * Finds the tab whose frequency checkbox changed. It applies the combo enabling before
   * recomputing the button, so the button sees the cleared or auto-selected item.
   */
  private void checkInvoiceFreq(ItemEvent e) {
	boolean selected = false;
	int idx = 0;
	if (e.getSource() == cbInvoiceFrequency[0]) {
	  selected = cbInvoiceFrequency[0].isSelected();
	  idx = 0;
	} else if (e.getSource() == cbInvoiceFrequency[1]) {
	  selected = cbInvoiceFrequency[1].isSelected();
	  idx = 1;
	} else if (e.getSource() == cbInvoiceFrequency[2]) {
	  selected = cbInvoiceFrequency[2].isSelected();
	  idx = 2;
	} else {
	  return;
	}
	checkInvoiceFreqSelection(selected, idx);
	checkSelections(idx);
  }

  /**
   * When enabled with exactly one frequency, that one is selected automatically. With more than
   * one, the combo stays empty until the user picks, so checkSelections treats the filter as
   * incomplete.
   */
  private void checkInvoiceFreqSelection(boolean selected, int idx) {
	if (selected == false) {
	  cmbInvoiceFrequency[idx].clearField();
	}
	cmbInvoiceFrequency[idx].setEnabled(selected);
	if (selected) {
	  if (cmbInvoiceFrequency[idx].getModel().getSize() == 1) {
		cmbInvoiceFrequency[idx].setSelectedIndex(0);
	  }
	}
  }

  /**
   * Maps the clicked action button to its tab index. An unknown source leaves idx at -1 and
   * nothing happens.
   */
  private void actionProcess(ActionEvent e) {
	int idx = -1;
	if (e.getSource() == btnProcess[0]) {
	  idx = 0;
	} else if (e.getSource() == btnProcess[1]) {
	  idx = 1;
	} else if (e.getSource() == btnProcess[2]) {
	  idx = 2;
	} else {
	  idx = -1;
	}
	if (idx < 0) {
	  return;
	}
	actionProcess(idx);
  }

  /**
   * True when any extra restriction is set: a non-zero invoice type, a chosen frequency, or a
   * checked search whose field and option are non-negative and whose value is non-empty.
   */
  private boolean isAdditionSelectionEntered(int idx) {
	boolean entered = false;
	entered = entered || (rbInvoiceType[idx].getSelectedValue() != 0);
	entered = entered || (cbInvoiceFrequency[idx].isSelected() && cmbInvoiceFrequency[idx].getSelectedItem() != null);
	entered = entered || (cbSelect[idx].isSelected() &&
	  (cmbSearchField[idx].getSelectedOption() >= 0) &&
	  (cmbSearchOptionStr[idx].getSelectedOption() >= 0) &&
	  (txtSearchValue[idx].getText() != null && !"".equals(txtSearchValue[idx].getText())));
	return entered;
  }

  /**
   * Asks for confirmation only when no extra restriction is entered. With a filter set, response
   * keeps its OK_OPTION default and the action runs at once.
   */
  private void actionProcess(int idx) {
	boolean additionEntered = isAdditionSelectionEntered(idx);
	String msg = "";
	int response = JOptionPane.OK_OPTION;
	switch (idx) {
	  case 0: // Process Invoices
		if (!additionEntered) {
		  msg = res.getString("msgAskProcessAll1");
		  // JOptionPane.YES_OPTION and OK_OPTION are both 0, so a Yes answer passes the OK_OPTION
		  // test below; No or closing the dialog cancels.
		  response = JOptionPane.showConfirmDialog(this, msg, res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION);
		}
		if (response == JOptionPane.OK_OPTION) {
		  notProcessedTable.actionProcessInvoices(notProcessedTable.updateSC(null));
		}
		break;
	  case 1: // Export Invoices
		if (!additionEntered) {
		  // Under bookkeeping system 4 the export prompt uses a different message from the
		  // export-all one.
		  if (bookKeepingSystem == 4) {
			msg = res.getString("msgAskExport");
		  } else {
			msg = res.getString("msgAskExportAll1");
		  }
		  response = JOptionPane.showConfirmDialog(this, msg, res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION);
		}
		if (response == JOptionPane.OK_OPTION) {
		  processedTable.actionExportInvoices(processedTable.updateSC(null));
		}
		break;
	  case 2: // Reset Export Flag
		if (!additionEntered) {
		  msg = res.getString("msgAskResetAll1");
		  response = JOptionPane.showConfirmDialog(this, msg, res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION);
		}
		if (response == JOptionPane.OK_OPTION) {
		  exportedTable.actionResetExportFlag(exportedTable.updateSC(null));
		}
		break;
	}
  }

  /**
   * Loads the bundle before any nested model is built, since their constructors read res. It then
   * creates one set of filter widgets and one action button per tab. Finally it creates the three
   * tables with the tab index passed to each constructor.
   */
  protected void initialize() {
	res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");

	Dimension dim = ABSGridBagPanel.MEDIUM_FIELD;

	cbSelect = new JABSCheckBox[NO_OF_TABLES];
	cmbSearchField = new JABSOptionsComboBox[NO_OF_TABLES];
	cmbSearchOptionStr = new JABSOptionsComboBox[NO_OF_TABLES];
	txtSearchValue = new JABSStringTextField[NO_OF_TABLES];

	cbInvoiceFrequency = new JABSCheckBox[NO_OF_TABLES];
	cmbInvoiceFrequency = new InvoiceFrequencyComboBox[NO_OF_TABLES];

	rbInvoiceType = new ABSRBBtnGroup[NO_OF_TABLES];

	btnProcess = new JABSButton[NO_OF_TABLES];

	for (int i = 0; i < NO_OF_TABLES; i++) {
	  cbSelect[i] = new JABSCheckBox();
	  cbSelect[i].setText(res.getString("cbSelect"));
	  cbSelect[i].addItemListener(new java.awt.event.ItemListener() {
		public void itemStateChanged(ItemEvent e) {
		  checkSearchCheckbox(e);
		}
	  });
	  // Each tab gets its own model instance. Building it calls isExternalInvoicePrint and
	  // isBDEModule, so the option list depends on which modules the current plant has.
	  cmbSearchField[i] = new SearchFieldComboModel().createComboBox();
	  cmbSearchField[i].setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
	  cmbSearchField[i].addItemListener(new java.awt.event.ItemListener() {
		public void itemStateChanged(ItemEvent e) {
		  checkSearchField(e);
		}
	  });
	  cmbSearchOptionStr[i] = new SearchOptionComboModel().createComboBox();
	  cmbSearchOptionStr[i].setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
	  cmbSearchOptionStr[i].addItemListener(new java.awt.event.ItemListener() {
		public void itemStateChanged(ItemEvent e) {
		  checkSearchOption(e);
		}
	  });
	  txtSearchValue[i] = new JABSStringTextField();
	  // Values are limited to 16 characters and forced to uppercase before reaching the search
	  // condition.
	  txtSearchValue[i].setNoOfChars(16);
	  txtSearchValue[i].setUppercase(true);
	  txtSearchValue[i].setPreferredSize(new Dimension(130, 19));
	  txtSearchValue[i].addPropertyChangeListener(new java.beans.PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
		  if (evt.getPropertyName().equals("text")) {
			checkSearchValue(evt);
		  }
		}
	  });

	  cbInvoiceFrequency[i] = new JABSCheckBox();
	  cbInvoiceFrequency[i].setText(res.getString("cbInvoiceFrequency"));
	  cbInvoiceFrequency[i].addItemListener(new java.awt.event.ItemListener() {
		public void itemStateChanged(ItemEvent e) {
		  checkInvoiceFreq(e);
		}
	  });

	  cmbInvoiceFrequency[i] = InvoiceFrequencyComboBox.createComboBox();
	  cmbInvoiceFrequency[i].setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	  // An action listener rather than an item listener, so the button state is also recomputed
	  // when the same frequency is chosen again.
	  cmbInvoiceFrequency[i].addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e) {
		  actionInvoiceFrequency(e);
		}
	  });

	  rbInvoiceType[i] = new SelectInvoicesBtnGroupModel().createABSRBBtnGroup();

	  // Text, tooltip and icon depend on the tab index and match the branches of
	  // actionProcess(int).
	  btnProcess[i] = new JABSButton(true);
	  switch (i) {
		case 0:
		  btnProcess[i].setText(res.getString("btnProcess"));
		  btnProcess[i].setToolTipText(res.getString("btnProcess"));
		  btnProcess[i].setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		  break;
		case 1:
		  btnProcess[i].setText(res.getString("btnExportInvoices_Text"));
		  btnProcess[i].setToolTipText(res.getString("btnExportInvoices_Text"));
		  btnProcess[i].setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Export.gif"));
		  break;
		case 2:
		  btnProcess[i].setText(res.getString("btnResetExportFlag_Text"));
		  btnProcess[i].setToolTipText(res.getString("btnResetExportFlag_Text"));
		  btnProcess[i].setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/CancelExport.gif"));
		  break;
	  }
	  // Excluded from tab-key focus traversal.
	  btnProcess[i].setTABTraverseable(false);
	  btnProcess[i].setABSText();
	  btnProcess[i].addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e) {
		  actionProcess(e);
		}
	  });
	}

	// *********************************************************************
	// *** Not processed invoices
	// *********************************************************************
	notProcessedTable = new ARTransactionTable(this, 0) {
	  // A refresh skips the reload when actionsBeforeRefresh returns false. Otherwise it clicks
	  // the tab's load button so the dates are checked and pushed exactly as on a manual load.
	  public void actionRefreshGrid() {
		if (!actionsBeforeRefresh()) {
		  return;
		}
		btnLoadNotProcessed.doClick();
		actionsAfterRefresh();
	  }
	};
	notProcessedTable.setTitle(res.getString("titleNotProcessed_Transactions"));

	lblShowFromNotProcessed = new JLabel();
	lblShowFromNotProcessed.setText(res.getString("lblShowFrom_Text1"));
	dfShowFromNotProcessed = new JABSDateField();
	dfShowFromNotProcessed.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
	  public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("selectedItem")) {
		  // The "selectedItem" property signals a new date. Both dates are read again, so a change
		  // to either end updates the table's range.
		  notProcessedTable.setParams(0, dfShowFromNotProcessed.getSQLDate(), dfShowToNotProcessed.getSQLDate());
		}
	  }
	});
	lblShowFromNotProcessed.setLabelFor(dfShowFromNotProcessed);
	lblShowToNotProcessed = new JLabel();
	lblShowToNotProcessed.setText(res.getString("lblShowTo_Text"));
	dfShowToNotProcessed = new JABSDateField();
	dfShowToNotProcessed.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
	  public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("selectedItem")) {
		  notProcessedTable.setParams(0, dfShowFromNotProcessed.getSQLDate(), dfShowToNotProcessed.getSQLDate());
		}
	  }
	});
	lblShowToNotProcessed.setLabelFor(dfShowToNotProcessed);

	btnLoadNotProcessed = new JABSLoadButton(true);
	btnLoadNotProcessed.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/LoadAll.gif"));
	btnLoadNotProcessed.setText(res.getString("btnLoadInvoices"));
	btnLoadNotProcessed.setToolTipText(res.getString("btnLoadInvoices"));
	btnLoadNotProcessed.setABSText();
	btnLoadNotProcessed.setPreferredSize(new Dimension(60, 20));
	// Routed to actionPerformed, which validates the date pair before populating.
	btnLoadNotProcessed.addActionListener(this);

	// *********************************************************************
	// *** Processed invoices
	// *********************************************************************
	processedTable = new ARTransactionTable(this, 1) {
	  public void actionRefreshGrid() {
		if (!actionsBeforeRefresh()) {
		  return;
		}
		btnLoadProcessed.doClick();
		actionsAfterRefresh();
	  }
	};
	processedTable.setTitle(res.getString("titleProcessed_Transactions"));

	lblShowFromProcessed = new JLabel();
	lblShowFromProcessed.setText(res.getString("lblShowFrom_Text1"));
	dfShowFromProcessed = new JABSDateField();
	dfShowFromProcessed.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
	  public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("selectedItem")) {
		  processedTable.setParams(1, dfShowFromProcessed.getSQLDate(), dfShowToProcessed.getSQLDate());
		}
	  }
	});
	lblShowFromProcessed.setLabelFor(dfShowFromProcessed);
	lblShowToProcessed = new JLabel();
	lblShowToProcessed.setText(res.getString("lblShowTo_Text"));
	dfShowToProcessed = new JABSDateField();
	dfShowToProcessed.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
	  public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("selectedItem")) {
		  processedTable.setParams(1, dfShowFromProcessed.getSQLDate(), dfShowToProcessed.getSQLDate());
		}
	  }
	});
	lblShowToProcessed.setLabelFor(dfShowToProcessed);
	btnLoadProcessed = new JABSLoadButton(true);
	btnLoadProcessed.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/LoadAll.gif"));
	btnLoadProcessed.setText(res.getString("btnLoadInvoices"));
	btnLoadProcessed.setToolTipText(res.getString("btnLoadInvoices"));
	btnLoadProcessed.setABSText();
	btnLoadProcessed.setPreferredSize(new Dimension(60, 20));
	btnLoadProcessed.addActionListener(this);

	// *********************************************************************
	// *** Exported invoices
	// *********************************************************************
	lblShowFromExported = new JLabel();
	lblShowFromExported.setText(res.getString("lblShowFrom_Text1"));
	dfShowFromExported = new JABSDateField();
	dfShowFromExported.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
	  public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("selectedItem")) {
		  // The exportedTable field is read when the listener fires; the table itself is only
		  // created at the end of initialize.
		  exportedTable.setParams(2, dfShowFromExported.getSQLDate(), dfShowToExported.getSQLDate());
		}
	  }
	});
	lblShowFromExported.setLabelFor(dfShowFromExported);
	lblShowToExported = new JLabel();
	lblShowToExported.setText(res.getString("lblShowTo_Text"));
	dfShowToExported = new JABSDateField();
	dfShowToExported.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
	  public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("selectedItem")) {
		  exportedTable.setParams(2, dfShowFromExported.getSQLDate(), dfShowToExported.getSQLDate());
		}
	  }
	});
	lblShowToExported.setLabelFor(dfShowToExported);
	btnLoadExported = new JABSLoadButton(true);
	btnLoadExported.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/LoadAll.gif"));
	btnLoadExported.setText(res.getString("btnLoadInvoices"));
	btnLoadExported.setToolTipText(res.getString("btnLoadInvoices"));
	btnLoadExported.setABSText();
	btnLoadExported.setPreferredSize(new Dimension(60, 20));
	btnLoadExported.addActionListener(this);

	// Built after its date fields and load button, which its actionRefreshGrid override uses.
	exportedTable = new ARTransactionTable(this, 2) {
	  public void actionRefreshGrid() {
		if (!actionsBeforeRefresh()) {
		  return;
		}
		btnLoadExported.doClick();
		actionsAfterRefresh();
	  }
	};
  }

  /**
   * Asks the application server whether the current business unit's plant has this module. An
   * exception is passed to ExceptionHandler and the flag keeps its previous value, which is false
   * the first time.
   */
  private boolean isExternalInvoicePrint() {
	if (!settingReadExt) {
	  try {
		hasExternalInvoicePrint = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTINVOICESTRALFORS");
	  } catch (Exception e) {
		ExceptionHandler.handle(e);
	  }
	}
	return hasExternalInvoicePrint;
  }

  /**
   * Same pattern as isExternalInvoicePrint, for the BDE module flag.
   */
  private boolean isBDEModule() {
	if (!settingReadBde) {
	  try {
		hasBDE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BDE");
	  } catch (Exception e) {
		ExceptionHandler.handle(e);
	  }
	}
	return hasBDE;
  }

  /**
   * Order matters. initialize must create the widgets before layout. bookKeepingSystem is read
   * before the processed tab decides on its export button and before fillDefaults fires listeners
   * that use it. fillDefaults runs last so every widget already exists.
   */
  protected void jbInit() {
	initialize();

	int idx = 1;
	JPanel exportedPanel = new JPanel(new BorderLayout());
	bookKeepingSystem = ProxyAppServer.getInstance().getIntegerSettingValue("BOOKKEEPINGSYSTEM");
	// Each tab's upper panel has four rows: the date range with the load button, then the search
	// trio, then the frequency filter with the action button, then the invoice-type radio buttons.
	ABSGridBagPanel upperExportedPanel = new ABSGridBagPanel();
	idx = 1;
	ABSGridBagPanel datePanel2 = new ABSGridBagPanel();
	datePanel2.addComponent(dfShowFromExported, idx, 1, 1, 1);
	datePanel2.addComponent(lblShowToExported, idx, 2, 1, 1);
	datePanel2.addComponent(dfShowToExported, idx, 3, 1, 1);

	upperExportedPanel.addComponent(lblShowFromExported, idx, 1, 1, 1);
	upperExportedPanel.addAnchoredComponent(datePanel2, idx, 2, 4, 1, GridBagConstraints.WEST);
	upperExportedPanel.addFilledComponent(btnLoadExported, idx, 6, 2, 2, 1);
	idx++;
	upperExportedPanel.addComponent(cbSelect[2], idx, 1, 1, 1);
	upperExportedPanel.addComponent(cmbSearchField[2], idx, 2, 1, 1);
	upperExportedPanel.addComponent(cmbSearchOptionStr[2], idx, 3, 2, 1);
	upperExportedPanel.addFilledComponent(txtSearchValue[2], idx, 5, 1, 1, 2);
	idx++;
	upperExportedPanel.addComponent(cbInvoiceFrequency[2], idx, 1, 1, 1);
	upperExportedPanel.addFilledComponent(cmbInvoiceFrequency[2], idx, 2, 4, 1, 2);
	upperExportedPanel.addFilledComponent(btnProcess[2], idx, 6, 2, 2, 1);
	idx++;
	ABSGridBagPanel rbPanel2 = new ABSGridBagPanel();
	rbPanel2.addComponent(rbInvoiceType[2].getRBButton(0), 1, 1, 1, 1);
	rbPanel2.addComponent(rbInvoiceType[2].getRBButton(1), 1, 2, 1, 1);
	rbPanel2.addComponent(rbInvoiceType[2].getRBButton(2), 1, 3, 1, 1);
	upperExportedPanel.addAnchoredComponent(rbPanel2, idx, 2, 4, 1, GridBagConstraints.WEST);
	idx++;

	exportedPanel.add(upperExportedPanel, BorderLayout.NORTH);
	exportedPanel.add(exportedTable, BorderLayout.CENTER);

	JPanel notProcessedPanel = new JPanel(new BorderLayout());
	ABSGridBagPanel upperNotProcessedPanel = new ABSGridBagPanel();
	idx = 1;
	ABSGridBagPanel datePanel = new ABSGridBagPanel();
	datePanel.addComponent(dfShowFromNotProcessed, idx, 1, 1, 1);
	datePanel.addComponent(lblShowToNotProcessed, idx, 2, 1, 1);
	datePanel.addComponent(dfShowToNotProcessed, idx, 3, 1, 1);
	upperNotProcessedPanel.addComponent(lblShowFromNotProcessed, idx, 1, 1, 1);
	upperNotProcessedPanel.addAnchoredComponent(datePanel, idx, 2, 4, 1, GridBagConstraints.WEST);
	upperNotProcessedPanel.addFilledComponent(btnLoadNotProcessed, idx, 6, 2, 2, 1);
	idx++;
	upperNotProcessedPanel.addComponent(cbSelect[0], idx, 1, 1, 1);
	upperNotProcessedPanel.addComponent(cmbSearchField[0], idx, 2, 1, 1);
	upperNotProcessedPanel.addComponent(cmbSearchOptionStr[0], idx, 3, 2, 1);
	upperNotProcessedPanel.addFilledComponent(txtSearchValue[0], idx, 5, 1, 1, 2);
	idx++;
	upperNotProcessedPanel.addComponent(cbInvoiceFrequency[0], idx, 1, 1, 1);
	upperNotProcessedPanel.addFilledComponent(cmbInvoiceFrequency[0], idx, 2, 4, 1, 2);
	upperNotProcessedPanel.addFilledComponent(btnProcess[0], idx, 6, 2, 2, 1);
	idx++;
	ABSGridBagPanel rbPanel = new ABSGridBagPanel();
	rbPanel.addComponent(rbInvoiceType[0].getRBButton(0), 1, 1, 1, 1);
	rbPanel.addComponent(rbInvoiceType[0].getRBButton(1), 1, 2, 1, 1);
	rbPanel.addComponent(rbInvoiceType[0].getRBButton(2), 1, 3, 1, 1);
	upperNotProcessedPanel.addAnchoredComponent(rbPanel, idx, 2, 4, 1, GridBagConstraints.WEST);
	idx++;

	notProcessedPanel.add(upperNotProcessedPanel, BorderLayout.NORTH);
	notProcessedPanel.add(notProcessedTable, BorderLayout.CENTER);

	JPanel processedPanel = new JPanel(new BorderLayout());
	ABSGridBagPanel upperProcessedPanel = new ABSGridBagPanel();
	idx = 1;
	ABSGridBagPanel datePanel1 = new ABSGridBagPanel();
	datePanel1.addComponent(dfShowFromProcessed, idx, 1, 1, 1);
	datePanel1.addComponent(lblShowToProcessed, idx, 2, 1, 1);
	datePanel1.addComponent(dfShowToProcessed, idx, 3, 1, 1);
	upperProcessedPanel.addComponent(lblShowFromProcessed, idx, 1, 1, 1);
	upperProcessedPanel.addAnchoredComponent(datePanel1, idx, 2, 4, 1, GridBagConstraints.WEST);
	upperProcessedPanel.addFilledComponent(btnLoadProcessed, idx, 6, 2, 2, 1);
	idx++;
	upperProcessedPanel.addComponent(cbSelect[1], idx, 1, 1, 1);
	upperProcessedPanel.addComponent(cmbSearchField[1], idx, 2, 1, 1);
	upperProcessedPanel.addComponent(cmbSearchOptionStr[1], idx, 3, 2, 1);
	upperProcessedPanel.addFilledComponent(txtSearchValue[1], idx, 5, 1, 1, 2);
	idx++;
	upperProcessedPanel.addComponent(cbInvoiceFrequency[1], idx, 1, 1, 1);
	upperProcessedPanel.addFilledComponent(cmbInvoiceFrequency[1], idx, 2, 4, 1, 2);
	// book keeping system 11 gets no export button
	if (bookKeepingSystem != 11) {
	  upperProcessedPanel.addFilledComponent(btnProcess[1], idx, 6, 2, 2, 1);
	}
	idx++;
	ABSGridBagPanel rbPanel1 = new ABSGridBagPanel();
	rbPanel1.addComponent(rbInvoiceType[1].getRBButton(0), 1, 1, 1, 1);
	rbPanel1.addComponent(rbInvoiceType[1].getRBButton(1), 1, 2, 1, 1);
	rbPanel1.addComponent(rbInvoiceType[1].getRBButton(2), 1, 3, 1, 1);
	upperProcessedPanel.addAnchoredComponent(rbPanel1, idx, 2, 4, 1, GridBagConstraints.WEST);
	idx++;

	processedPanel.add(upperProcessedPanel, BorderLayout.NORTH);
	processedPanel.add(processedTable, BorderLayout.CENTER);

	// Tabs are added in table-index order even though the exported panel was built first, so the
	// selected tab index equals the table index.
	mainPanel = new JTabbedPane();
	mainPanel.addTab(res.getString("titleNotProcessed"), notProcessedPanel);
	mainPanel.addTab(res.getString("titleProcessedToLA"), processedPanel);
	mainPanel.addTab(res.getString("titleExporttoBS"), exportedPanel);
	// On a tab switch, the newly shown table gets its counter displayed and its current date range
	// pushed in again.
	mainPanel.addChangeListener(new ChangeListener() {
	  public void stateChanged(ChangeEvent e) {
		int index = ((JTabbedPane) e.getSource()).getSelectedIndex();
		switch (index) {
		  case 0:
			notProcessedTable.displayCounter();
			notProcessedTable.setParams(0, dfShowFromNotProcessed.getSQLDate(), dfShowToNotProcessed.getSQLDate());
			break;
		  case 1:
			processedTable.displayCounter();
			processedTable.setParams(1, dfShowFromProcessed.getSQLDate(), dfShowToProcessed.getSQLDate());
			break;
		  case 2:
			exportedTable.displayCounter();
			exportedTable.setParams(2, dfShowFromExported.getSQLDate(), dfShowToExported.getSQLDate());
			break;
		}
	  }
	});

	this.setLayout(new BorderLayout());
	this.add(mainPanel, BorderLayout.CENTER);

	fillDefaults();
  }

  /**
   * Calls actionSelect and checkInvoiceFreqSelection directly because setSelected(false) on an
   * already unchecked box fires no item event. Without these calls the dependent widgets would
   * keep their default enabled state.
   */
  public void fillDefaults() {
	for (int i = 0; i < NO_OF_TABLES; i++) {
	  cbSelect[i].setSelected(false);
	  actionSelect(cbSelect[i].isSelected(), i);
	  cbInvoiceFrequency[i].setSelected(false);
	  checkInvoiceFreqSelection(cbInvoiceFrequency[i].isSelected(), i);
	  rbInvoiceType[i].setSelectedValue(0);
	}

	// set date fields to today
	fillDates();
  }

  /**
   * From and To both become today, so checkDates accepts the first load. Each field gets its own
   * java.sql.Date.
   */
  public void fillDates() {
	dfShowFromExported.setDate(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
	dfShowToExported.setDate(new java.sql.Date(Calendar.getInstance().getTime().getTime()));

	dfShowFromNotProcessed.setDate(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
	dfShowToNotProcessed.setDate(new java.sql.Date(Calendar.getInstance().getTime().getTime()));

	dfShowFromProcessed.setDate(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
	dfShowToProcessed.setDate(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
  }

  /**
   * Invoked when an action occurs.
   */
  public void actionPerformed(ActionEvent e) {

	// For each tab's load button, the dates are validated first. On success they go to setParams,
	// then the table repopulates from its current selection criteria. An invalid range only shows
	// the error dialog.
	if (e.getSource() == btnLoadNotProcessed) {
	  if (checkDates(dfShowFromNotProcessed, dfShowToNotProcessed)) {
		notProcessedTable.setParams(0, dfShowFromNotProcessed.getSQLDate(), dfShowToNotProcessed.getSQLDate());
		notProcessedTable.populate(notProcessedTable.getCurrentSelectionCriteria());
	  }
	}

	if (e.getSource() == btnLoadProcessed) {
	  if (checkDates(dfShowFromProcessed, dfShowToProcessed)) {
		processedTable.setParams(1, dfShowFromProcessed.getSQLDate(), dfShowToProcessed.getSQLDate());
		processedTable.populate(processedTable.getCurrentSelectionCriteria());
	  }
	}

	if (e.getSource() == btnLoadExported) {
	  if (checkDates(dfShowFromExported, dfShowToExported)) {
		exportedTable.setParams(2, dfShowFromExported.getSQLDate(), dfShowToExported.getSQLDate());
		exportedTable.populate(exportedTable.getCurrentSelectionCriteria());
	  }
	}
  }

  /**
   * Rejects a missing date on either side or a From later than To; equal dates are accepted. For
   * example, a From one day after To shows the error anchored on the From field and returns false.
   */
  public boolean checkDates(JABSDateField dfDateFrom, JABSDateField dfDateTo) {
	if ((dfDateFrom.getSQLDate() == null) || (dfDateTo.getSQLDate() == null) || dfDateFrom.getSQLDate().after(dfDateTo.getSQLDate())) {
	  JOptionPane.showMessageDialog(dfDateFrom, res.getString("msgTo_Date_should_be"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	  return false;
	}
	return true;
  }

  /**
   * Builds 9 fixed options, plus 2 pay-by options when the external print module is present and 2
   * common options when BDE is present. Values keep fixed numbers regardless of which entries
   * exist. For example, BDE without external print gives 11 entries with values 0, 1, 2, 3, 6, 7,
   * 8, 9, 10, 11, 12, which checkSearchField and getExtendedSelectionCriteria rely on.
   */
  public class SearchFieldComboModel extends ABSRBBtnGroupModel {
	public SearchFieldComboModel() {
	  super();
	  // Loads the bundle itself when res is still null, so the model can also be built before
	  // initialize has run.
	  if (res == null) {
		res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");
	  }

	  boolean ext = isExternalInvoicePrint();
	  boolean bde = isBDEModule();

	  int noOfOptions = 9;
	  if (ext) noOfOptions += 2;
	  if (bde) noOfOptions += 2;

	  optionValues = new int[noOfOptions];
	  optionText = new String[noOfOptions];

	  int idx = 0;

	  optionValues[idx] = 0;
	  optionText[idx] = res.getString("sfCustNumber");
	  idx++;
	  optionValues[idx] = 1;
	  optionText[idx] = res.getString("sfCustSearchName");
	  idx++;

	  optionValues[idx] = 2;
	  optionText[idx] = res.getString("sfBillToCustNumber");
	  idx++;
	  optionValues[idx] = 3;
	  optionText[idx] = res.getString("sfBillToCustSearchName");
	  idx++;

	  if (ext) {
		optionValues[idx] = 4;
		optionText[idx] = res.getString("sfPayByCustNumber");
		idx++;
		optionValues[idx] = 5;
		optionText[idx] = res.getString("sfPayByCustSearchName");
		idx++;
	  }

	  if (bde) {
		optionValues[idx] = 6;
		optionText[idx] = res.getString("sfCommonCustNumber");
		idx++;
		optionValues[idx] = 7;
		optionText[idx] = res.getString("sfCommonCustSearchName");
		idx++;
	  }

	  optionValues[idx] = 8;
	  optionText[idx] = res.getString("sfMasterAccCustNumber");
	  idx++;

	  optionValues[idx] = 9;
	  optionText[idx] = res.getString("sfCMasterAccustSearchName");
	  idx++;

	  optionValues[idx] = 10;
	  optionText[idx] = res.getString("sfCluster");
	  idx++;
	  optionValues[idx] = 11;
	  optionText[idx] = res.getString("sfChain");
	  idx++;
	  optionValues[idx] = 12;
	  optionText[idx] = res.getString("sfInvoiceNumber");
	  idx++;
	}
  }

  /**
   * The option values are passed unchanged as the condition argument of addCondition in
   * getExtendedSelectionCriteria. The first entry, value 11, is the default chosen by
   * actionSelect.
   */
  public class SearchOptionComboModel extends ABSRBBtnGroupModel {
	public SearchOptionComboModel() {
	  super();
	  if (res == null) {
		res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");
	  }
	  optionValues = new int[3];
	  optionText = new String[3];

	  optionValues[0] = 11;
	  optionText[0] = res.getString("lblBeginsWith");
	  optionValues[1] = 12;
	  optionText[1] = res.getString("lblContains");
	  optionValues[2] = 1;
	  optionText[2] = res.getString("lblEqualTo");
	}
  }

  /**
   * Value 0 is the default set by fillDefaults and adds no condition. Values 1 and 2 become an
   * extendedInvoiceType condition.
   */
  public class SelectInvoicesBtnGroupModel extends ABSRBBtnGroupModel {
	public SelectInvoicesBtnGroupModel() {
	  super();
	  if (res == null) {
		res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");
	  }
	  optionValues = new int[3];
	  optionText = new String[3];

	  optionValues[0] = 0;
	  optionText[0] = res.getString("rbSelectInvoicesAll");
	  optionValues[1] = 1;
	  optionText[1] = res.getString("rbSelectInvoicesInArrear");
	  optionValues[2] = 2;
	  optionText[2] = res.getString("rbSelectInvoicesInAdvance");
	}
  }

  /**
   * Re-enables the date fields and filter checkboxes. It then re-applies the dependent enabling so
   * an unchecked filter's widgets stay disabled.
   */
  public void enableKeyFields() {
	dfShowFromExported.setEnabled(true);
	dfShowToExported.setEnabled(true);

	dfShowFromProcessed.setEnabled(true);
	dfShowToProcessed.setEnabled(true);

	dfShowFromNotProcessed.setEnabled(true);
	dfShowToNotProcessed.setEnabled(true);

	for (int i = 0; i < NO_OF_TABLES; i++) {
	  cbSelect[i].setEnabled(true);
	  actionSelect(cbSelect[i].isSelected(), i);
	  cbInvoiceFrequency[i].setEnabled(true);
	  checkInvoiceFreqSelection(cbInvoiceFrequency[i].isSelected(), i);
	}
  }

  /**
   * After enabling through super, re-applies the per-checkbox rules, which would otherwise be
   * overridden. Disabling returns right after super.
   */
  public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
	if (!enabled) {
	  return;
	}
	for (int i = 0; i < NO_OF_TABLES; i++) {
	  actionSelect(cbSelect[i].isSelected(), i);
	  checkInvoiceFreqSelection(cbInvoiceFrequency[i].isSelected(), i);
	}
  }

  /**
   * Collects the tab's active filters into one SelectionCriteria. Example: tab 1 with search
   * checked, field 12, condition 1 and value "1234", no frequency and type 0 gives the single
   * condition ("InvoiceNumber", 1, "1234", 9).
   */
  public SelectionCriteria getExtendedSelectionCriteria(int idx) {
	SelectionCriteria sc = new SelectionCriteria();
	if (cbSelect[idx].isSelected()) {
	  int srcField = cmbSearchField[idx].getSelectedOption();
	  int srcCond = cmbSearchOptionStr[idx].getSelectedOption();
	  String srcVal = txtSearchValue[idx].getText();

	  // An incomplete search trio adds nothing, even when its checkbox is checked.
	  if ((srcField >= 0) && (srcCond >= 0) && (srcVal != null) && !"".equals(srcVal)) {
		String condString = null;
		switch (srcField) {
		  case 0:
			condString = "EXTENDED_DELTO_NUMBER";
			break;
		  case 1:
			condString = "EXTENDED_DELTO_SEARCHANAME";
			break;

		  case 2:
			condString = "EXTENDED_BILLTO_NUMBER";
			break;
		  case 3:
			condString = "EXTENDED_BILLTO_SEARCHANAME";
			break;

		  case 4:
			condString = "EXTENDED_PAYBY_NUMBER";
			break;
		  case 5:
			condString = "EXTENDED_PAYBY_SEARCHANAME";
			break;

		  case 6:
			condString = "EXTENDED_COMMON_NUMBER";
			break;
		  case 7:
			condString = "EXTENDED_COMMON_SEARCHANAME";
			break;

		  case 8:
			condString = "EXTENDED_MASTERACC_NUMBER";
			break;
		  case 9:
			condString = "EXTENDED_MASTERACC_SEARCHANAME";
			break;

		  case 10:
			condString = "cluster";
			break;
		  case 11:
			condString = "EXTENDED_CHAIN_CODE";
			break;
		  case 12:
			condString = "InvoiceNumber";
			break;
		}
		// This switch has only a default branch, so it always runs. A condition is added whenever
		// condString was set, which happens for every field value from 0 to 12.
		switch (srcField) {
		  default:
			if (condString != null) {
			  sc.addCondition(condString, srcCond, srcVal, 9);
			}
			break;
		}
	  }
	}
	if (cbInvoiceFrequency[idx].isSelected()) {
	  InvoiceFrequency ifq = (InvoiceFrequency) cmbInvoiceFrequency[idx].getSelectedItem();
	  if (ifq != null) {
		// Matches on the selected frequency's ID, boxed as a Long, with condition 1.
		sc.addCondition("EXTENDED_INVOICE_FREQUENCY", 1, Long.valueOf(ifq.getID()), 9);
	  }
	}
	int invoiceType = rbInvoiceType[idx].getSelectedValue();
	if (invoiceType != 0) {
	  sc.addCondition("extendedInvoiceType", 1, Integer.valueOf(invoiceType), 9);
	}
	// Returns null instead of an empty criteria when no filter applies, so callers must handle
	// null.
	if ((sc.getConditions() == null) || ((sc.getConditions() != null) && sc.getConditions().size() == 0)) {
	  sc = null;
	}
	return sc;
  }
}
