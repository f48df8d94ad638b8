/*
 * A form for choosing a year and a customer, which then shows patient days per month for that pair
 * in a table. When the server's database code matches the ANG customer code, it also adds a tab
 * with an adjusted-days table. Changing the year or customer pushes the new values into both
 * tables, but only the visible table is repopulated, and only if its canChange returns true.
 * Switching tabs calls canChange and actionCancel on the table being left and runs a one-time
 * population of the table being entered. That population then locks the year and customer fields.
 * The base form's persistence overrides are empty.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JPatientDaysPerMonth extends JABSPresentationObject {
	
	ABSResourceBundle res;
	protected JLabel lblYear;
	public JABSSpinField sfYear;
	protected JLabel lblCustomer;
	public JABSCustomerSearchField srfCustomer;
	protected JTabbedPane mainPanel;
	protected PatientDaysPerMonthsTable patientDaysTable;
	protected PatientDaysPerMonthsTable adjPatientTable;
	/**
	 * These flags make each focus-gained population run at most once, since no code shown sets
	 * them back to false.
	 */
	protected boolean populatePatientTable = false;
	protected boolean populateAdjPatientTable = false;
	/**
	 * Starts at 0, so the first year change event with any real year counts as a new year and
	 * triggers a populate.
	 */
	private int lastYear;
	private int year;
	/**
	 * Chooses between the tabbed two-table layout and the single-table layout, and decides which
	 * table a year or customer change repopulates.
	 */
	private boolean ang;

	public JPatientDaysPerMonth() {
		// This empty Customer later becomes the parent object handed to the adjusted table.
		Customer cust = new Customer();
		setCurrentObject(cust);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
	}

	@Override
	public PersistentObject load(long oID) {
		return null;
	}

	@Override
	public void store() {
	}

	@Override
	public void create() {
	}

	@Override
	public void remove() {
	}

	@Override
	public boolean isSomethingChanged() {
		return false;
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("PatientDaysPerMonth_Res");
		ang = false;
		try {
			// If the lookup throws, ang stays false and the form uses the single-table layout.
			ang = CustomerCode.ANG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		ABSGridBagPanel gbPanel = new ABSGridBagPanel();
		lblYear = new JLabel(); lblYear.setText(res.getString("lblYear_Text"));
		sfYear = new JABSSpinField(); sfYear.setMinMaxValues(1950, 2099); sfYear.setIntValue(ABSUtil.getYearNumber(Calendar.getInstance().getTime()) );
		sfYear.addChangeListener(new MyValueChangeListener());
		// Records the spinner's starting year before any change event arrives, so year is non-zero
		// after initialize.
		year = sfYear.getIntValue();
		lblYear.setLabelFor(sfYear);
		lblCustomer = new JLabel(); lblCustomer.setText(res.getString("lblCustomer_Text"));
		srfCustomer = new JABSCustomerSearchField(); srfCustomer.setFilterForActive(true); srfCustomer.setFilterForDefaultBU(true); srfCustomer.setNotNull(true); srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		srfCustomer.addActionListener(new MyActionListener());
		lblCustomer.setLabelFor(srfCustomer);
		gbPanel.addComponent(lblYear, 1, 1);
		gbPanel.addComponent(sfYear, 1, 2, 1, 1);
		gbPanel.addComponent(lblCustomer, 2, 1, 1, 1);
		gbPanel.addComponent(srfCustomer, 2, 2, 1, 1);
		JPanel patientPanel = new JPanel(); patientPanel.setLayout(new BorderLayout());
		patientDaysTable = new PatientDaysPerMonthsNormalTable(this, false, res.getString("titlePatientDays"));
		// Only the normal table gets its year here; the adjusted table receives its year from the
		// change listener or from adjPatientTableFocusGained.
		patientDaysTable.setYear((Integer) sfYear.getValue());
		patientPanel.add(patientDaysTable, BorderLayout.CENTER);
		JPanel adjPatientPanel = new JPanel(); adjPatientPanel.setLayout(new BorderLayout());
		adjPatientTable = new PatientDaysPerMonthsAdjTable(this, true, res.getString("titleAdjustDays"));
		adjPatientPanel.add(adjPatientTable, BorderLayout.CENTER);
		if (ang) {
			mainPanel = new JTabbedPane();
			mainPanel.addTab(res.getString("Patient_Days"), patientPanel);
			mainPanel.addTab(res.getString("Adjusted_Patient_Days"), adjPatientPanel);
			mainPanel.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// Index 0 is the Patient_Days tab and index 1 is the adjusted tab, following
					// the order of the addTab calls above.
					if (mainPanel.getSelectedIndex() == 0) {
						adjPatientTable.canChange();
						adjPatientTable.actionCancel();
						patientDaysTable.requestFocus();
						patientTableFocusGained();
						patientDaysTable.displayCounter();
					} else {
						patientDaysTable.canChange();
						patientDaysTable.actionCancel();
						adjPatientTableFocusGained();
						adjPatientTable.requestFocus();
						adjPatientTable.displayCounter();
					}
				}
			});
		}
		JPanel northPanel2 = new JPanel(new BorderLayout());
		northPanel2.add(gbPanel, BorderLayout.WEST);
		panel.add(northPanel2, BorderLayout.NORTH);
		if (ang) {
			panel.add(mainPanel, BorderLayout.CENTER);
		} else {
			panel.add(patientPanel, BorderLayout.CENTER);
		}
		JTextField txtDummy = new JTextField();
		txtDummy.setPreferredSize(new Dimension(0,0));
		add(txtDummy, BorderLayout.SOUTH);
		setLayout(new BorderLayout()); add(panel, BorderLayout.CENTER);
		// Sets the current year again now that the listener and tables exist; if this fires a
		// change event, lastYear is still 0, so the visible table is populated.
		sfYear.setIntValue(ABSUtil.getYearNumber(Calendar.getInstance().getTime()) );
	}
	
	public void setFormTitle(String title) {
		if (getParentDataEntryForm() != null) getParentDataEntryForm().setTitle(title);
	}
	
	/**
	 * When a customer is chosen, both tables get that customer, but only the table on screen is
	 * populated.
	 */
	public class MyActionListener extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			patientDaysTable.setCustomer(srfCustomer.getSelectedCustomer());
			adjPatientTable.setCustomer(srfCustomer.getSelectedCustomer());
			if (ang) {
				if (mainPanel.getSelectedIndex() == 0) {
					if (patientDaysTable.canChange()) patientDaysTable.populate();
				} else {
					if (adjPatientTable.canChange()) adjPatientTable.populate();
				}
			} else {
				if (patientDaysTable.canChange()) patientDaysTable.populate();
			}
		}
	}
	
	public class MyValueChangeListener implements ChangeListener {
		
		public void stateChanged(ChangeEvent e) {
			// A null event is ignored rather than dereferenced.
			if (e == null) return;
			if (e.getSource() == sfYear) {
				JABSSpinField spinField = (JABSSpinField) e.getSource();
				if (year == 0) sfYear.setIntValue(ABSUtil.getYearNumber(Calendar.getInstance().getTime()));
				year = spinField.getIntValue();
				patientDaysTable.setYear(year);
				adjPatientTable.setYear(year);
				// Both tables always receive the year, but a repopulate happens only on a real
				// change. For example, going from 2024 to 2025 sets lastYear to 2025 and
				// populates, while a second event still at 2025 does not.
				if (year != lastYear) {
					lastYear = year;
					if (ang) {
						if (mainPanel.getSelectedIndex() == 0) {
							if (patientDaysTable.canChange()) patientDaysTable.populate();
						} else {
							if (adjPatientTable.canChange()) adjPatientTable.populate();
						}
					} else {
						if (patientDaysTable.canChange()) patientDaysTable.populate();
					}
				}
			}
		}
		
	}

	@Override
	protected void jbInit() {
		initialize();
	}
	
	protected void patientTableFocusGained() {
		if (!populatePatientTable) {
			populatePatientTable = true;
			// The flag is already true at this point, so if no customer is selected yet, later
			// focus gains will not retry.
			if (srfCustomer.getSelectedCustomer() == null) return;
			// Uses the customer from the search field rather than the form's current object, which
			// the constructor set to an empty Customer.
			patientDaysTable.setCustomer(srfCustomer.getSelectedCustomer());
			patientDaysTable.setYear((Integer) sfYear.getValue());
			// Populates only while the customer field is still enabled. After either focus method
			// has disabled it, the other tab's first visit sets customer and year but skips
			// populate.
			if (srfCustomer.isEnabled()) {
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				patientDaysTable.populate();
			}
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			sfYear.setEnabled(false);
			srfCustomer.setEnabled(false);
		}
	}
	
	protected void adjPatientTableFocusGained() {
		if (!populateAdjPatientTable) {
			populateAdjPatientTable = true;
			if (srfCustomer.getSelectedCustomer() == null) return;
			adjPatientTable.setCustomer(srfCustomer.getSelectedCustomer());
			// The parent is the form's current object, which is the empty Customer set in the
			// constructor.
			adjPatientTable.setParentObject(getCurrentObject());
			adjPatientTable.setYear((Integer) sfYear.getValue());
			if (srfCustomer.isEnabled()) {
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				adjPatientTable.populate();
			}
			sfYear.setEnabled(false);
			srfCustomer.setEnabled(false);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Locks the customer field and, in the tabbed layout, brings the Patient_Days tab to the
	 * front. This fires the tab change listener only when the index actually changes.
	 */
	protected void actionSetCustomer() {
		srfCustomer.setEnabled(false);
		if (ang) {
			if (mainPanel.getSelectedIndex() != 0) mainPanel.setSelectedIndex(0);
		}
	}

	@Override
	protected boolean validateObject() {
		// Clears the changed flag and accepts the form unconditionally.
		setSomethingChanged(false);
		return true;
	}
	
	@Override
	public void actionDestroy() {
		// The tables are null until initialize has run; each one is destroyed with poolJPO before
		// the base form's own teardown.
		if (patientDaysTable != null) patientDaysTable.actionDestroy(poolJPO);
		if (adjPatientTable != null) adjPatientTable.actionDestroy(poolJPO);
		super.actionDestroy();
	}
	
}
