/*
 * Edits one TemporaryRentStop in a Swing panel that offers three independent ways to mark a stop
 * period: a year-and-week range, a week range without a year, and a calendar date range. Each
 * range is switched on by its own check box. itemStateChanged enables a group and fills it with
 * the current week or date, or blanks it to zero or null when unchecked; mapObjectToScreen reads
 * zero and null back as unchecked. mapScreenToObject copies the fields into the object and sets
 * its database flag from the check boxes. validateObject checks the entered ranges, then their
 * overlap with the other records of the optional table model, using dummy numbers from
 * getNextDummy to tell unsaved records apart.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.TemporaryRentStop;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class JTemporaryRentStopDates extends JABSPresentationObject implements ItemListener {

	private ABSResourceBundle res;
	/**
	 * First group: start year and week to end year and week; a start year of 0 means the group is
	 * off.
	 */
	private JABSCheckBox cbTemporaryStopFromYearWeek;
	private JABSSpinField spFromYear;
	private JABSSpinField spFromYearWeek;
	private JLabel lblTemporaryStopTo;
	private JABSSpinField spToYear;
	private JABSSpinField spToYearWeek;
	/**
	 * Second group: a week range without a year, which validateObject treats as wrapping past the
	 * year end when the start week is above the end week.
	 */
	private JABSCheckBox cbTemporaryStopFromWeek;
	private JABSSpinField spFromWeek;
	private JLabel lblYearlyTo;
	private JABSSpinField spToWeek;
	/**
	 * Third group: a date range; a null start date means the group is off.
	 */
	private JABSCheckBox cbTemporaryStopFromDate;
	private JABSDateField dfFromDate;
	private JLabel lblDateTo;
	private JABSDateField dfToDate;

	// Table Model
	private IABSTableModel tableModel;

	public JTemporaryRentStopDates() {
		// Without a table model, validateObject skips every overlap check and getNextDummy returns
		// 0.
		this(null);
	}

	public JTemporaryRentStopDates(IABSTableModel tableModel) {
		super();
		// Assigned before setCurrentObject, so getNextDummy can read it if the new object is
		// mapped to the screen during that call.
		this.tableModel = tableModel;
		this.setCurrentObject(new TemporaryRentStop());
		// The check boxes are created only in initialize, reached through jbInit, so they must
		// exist before this line; an initializer on these fields would run after super() and
		// replace a component built during it.
		cbTemporaryStopFromYearWeek.addItemListener(this);
		cbTemporaryStopFromWeek.addItemListener(this);
		cbTemporaryStopFromDate.addItemListener(this);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent ie) {
		Date cDate = new Date(); 
		// Each check box only toggles its own group, so the three branches are independent and at
		// most one matches a given event.
		if (ie.getSource() == cbTemporaryStopFromYearWeek) {
			spFromYear.setEnabled(cbTemporaryStopFromYearWeek.isSelected());
			spFromYearWeek.setEnabled(cbTemporaryStopFromYearWeek.isSelected());
			spToYear.setEnabled(cbTemporaryStopFromYearWeek.isSelected());
			spToYearWeek.setEnabled(cbTemporaryStopFromYearWeek.isSelected());
			if (!cbTemporaryStopFromYearWeek.isSelected()) {
				// The range collapses to 0..0 before the value is set to 0, so 0 lies inside the
				// allowed range; mapScreenToObject then stores these zeros as "no year-week stop".
				spFromYear.setMinMaxValues(0, 0);
				spFromYearWeek.setMinMaxValues(0, 0);
				spToYear.setMinMaxValues(0, 0);
				spToYearWeek.setMinMaxValues(0, 0);
				spFromYear.setIntValue(0);
				spFromYearWeek.setIntValue(0);
				spToYear.setIntValue(0);
				spToYearWeek.setIntValue(0);
			} else {
				// Restores the same limits initialize sets and pre-fills both ends with the
				// current week and the year that week is counted in, giving a one-week range the
				// user can widen.
				spFromYear.setMinMaxValues(1950, 2099);
				spFromYear.setIntValue(ABSUtil.getYearNumberOfWeek(cDate));
				spFromYearWeek.setMinMaxValues(1, 53);
				spFromYearWeek.setIntValue(ABSUtil.getWeekNumber(cDate));
				spToYear.setMinMaxValues(1950, 2099);
				spToYear.setIntValue(ABSUtil.getYearNumberOfWeek(cDate));
				spToYearWeek.setMinMaxValues(1, 53);
				spToYearWeek.setIntValue(ABSUtil.getWeekNumber(cDate));
			}
		}
		if (ie.getSource() == cbTemporaryStopFromWeek) {
			spFromWeek.setEnabled(cbTemporaryStopFromWeek.isSelected());
			spToWeek.setEnabled(cbTemporaryStopFromWeek.isSelected());
			if (cbTemporaryStopFromWeek.isSelected()) {
				spFromWeek.setMinMaxValues(1, 53);
				spToWeek.setMinMaxValues(1, 53);
				spFromWeek.setIntValue(ABSUtil.getWeekNumber(cDate));
				spToWeek.setIntValue(ABSUtil.getWeekNumber(cDate));
			} else {
				// Zeroing the weeks matters because validateObject compares week ranges only when
				// all four week values are nonzero.
				spFromWeek.setMinMaxValues(0, 0);
				spToWeek.setMinMaxValues(0, 0);
				spFromWeek.setIntValue(0);
				spToWeek.setIntValue(0);
			}
		}
		if (ie.getSource() == cbTemporaryStopFromDate) {
			dfFromDate.setEnabled(cbTemporaryStopFromDate.isSelected());
			dfToDate.setEnabled(cbTemporaryStopFromDate.isSelected());
			if (cbTemporaryStopFromDate.isSelected()) {
				dfFromDate.setDate(new java.sql.Date(System.currentTimeMillis()));
				dfToDate.setDate(new java.sql.Date(System.currentTimeMillis()));
			} else {
				// A null start date is what mapObjectToScreen reads as an unchecked date box.
				dfFromDate.setDate(null);
				dfToDate.setDate(null);
			}
		}
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		if (po == null)
			return;
		TemporaryRentStop tds = (TemporaryRentStop) po;
		// Each check box is derived from its stored values: a nonzero start year, a nonzero start
		// week, or a non-null start date.
		cbTemporaryStopFromYearWeek.setSelected(tds.getTemporaryStopStartYear() != 0);
		spFromYear.setIntValue(tds.getTemporaryStopStartYear());
		spFromYearWeek.setIntValue(tds.getTemporaryStopStartYearWeek());
		spToYear.setIntValue(tds.getTemporaryStopEndYear());
		spToYearWeek.setIntValue(tds.getTemporaryStopEndYearWeek());
		cbTemporaryStopFromWeek.setSelected(tds.getTemporaryStopStartWeek() != 0);
		spFromWeek.setIntValue(tds.getTemporaryStopStartWeek());
		spToWeek.setIntValue(tds.getTemporaryStopEndWeek());
		cbTemporaryStopFromDate.setSelected(tds.getStartDate() != null);
		dfFromDate.setDate(tds.getStartDate());
		dfToDate.setDate(tds.getEndDate());
		// The dummy is written to the current object, not to po; a dummy of 0 counts as
		// unassigned, so an object keeps any dummy it already has.
		if (this.getMode() == 1 && tds.getDummy() == 0)
			((TemporaryRentStop)this.getCurrentObject()).setDummy(this.getNextDummy());
		
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po) {
		if (po == null)
			return;
		TemporaryRentStop tds = (TemporaryRentStop) po;
		tds.setTemporaryStopStartYear(spFromYear.getIntValue());
		tds.setTemporaryStopStartYearWeek(spFromYearWeek.getIntValue());
		tds.setTemporaryStopEndYear(spToYear.getIntValue());
		tds.setTemporaryStopEndYearWeek(spToYearWeek.getIntValue());
		tds.setTemporaryStopStartWeek(spFromWeek.getIntValue());
		tds.setTemporaryStopEndWeek(spToWeek.getIntValue());
		// Flag choice, e.g. an object with ID 0 and only the week box checked gets 'I'; the same
		// object with every box cleared gets 'X'; a stored object with ID 5 gets 'U' or 'D' in
		// those cases.
		if (!cbTemporaryStopFromYearWeek.isSelected() && !cbTemporaryStopFromWeek.isSelected() && !cbTemporaryStopFromDate.isSelected()) {
			if (tds.getID() > 0)
				tds.setDbFlag('D');
			else
				tds.setDbFlag('X');
		} else {
			if (tds.getID() > 0)
				tds.setDbFlag('U');
			else
				tds.setDbFlag('I');
		}
		// The dates are copied whatever the flag, so a cleared date group stores whatever the date
		// fields return when empty.
		tds.setStartDate(dfFromDate.getSQLDate());
		tds.setEndDate(dfToDate.getSQLDate());
	}

	@Override
	public boolean validateObject() {
		if (!super.validateObject()) return false;
		// Runs even when the year-week box is off; then all four spinners hold 0 and the test
		// passes. Example: from week 50 to week 10 of the same year fails, while a start year
		// below the end year passes whatever the weeks are.
		if (spFromYear.getIntValue() > spToYear.getIntValue() || 
			spFromYear.getIntValue() == spToYear.getIntValue() && spFromYearWeek.getIntValue() > spToYearWeek.getIntValue()) {
			JOptionPane.showMessageDialog(this, res.getString("Temporary_Stop_Year"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
			
		}
			
		
		if (this.cbTemporaryStopFromDate.isSelected()) {
			// A date equal to ABSUtil.getABSMaxDate counts as not filled, the same as null.
			if (dfFromDate.getSQLDate() == null || ABSUtil.compareSQLDates(dfFromDate.getSQLDate(), ABSUtil.getABSMaxDate()) == 0) {
				JOptionPane.showMessageDialog(this, res.getString("mesFromDateNotFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (dfToDate.getSQLDate() == null || ABSUtil.compareSQLDates(dfToDate.getSQLDate(), ABSUtil.getABSMaxDate()) == 0) {
				JOptionPane.showMessageDialog(this, res.getString("mesToDateNotFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (ABSUtil.compareSQLDates(dfFromDate.getSQLDate(), dfToDate.getSQLDate()) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("mesFromToDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
		}
		// The overlap checks read the current object, not the spinners, so they see the entered
		// values only after mapScreenToObject has copied them there.
		TemporaryRentStop currentStop = (TemporaryRentStop) this.getCurrentObject();
		
		int c1 = currentStop.getTemporaryStopStartWeek();
		int c2 = currentStop.getTemporaryStopEndWeek();
		
		if (this.tableModel != null) {
			ArrayList allRecords = tableModel.getDataArray();
			if (allRecords != null && allRecords.size() > 0) {
				Iterator it = allRecords.iterator();
				while(it.hasNext()) {
					TemporaryRentStop stop = (TemporaryRentStop) it.next();					
					// In mode 2 the record being edited is skipped: a stored one is matched with
					// equals, an unsaved one (ID -1 on both sides) by its dummy number.
					if (this.getMode() == 2 && (currentStop.getID() > -1 && currentStop.equals(stop) || (currentStop.getID() == -1  && stop.getID() == -1 && currentStop.getDummy() == stop.getDummy()))) 
						// wenn ist es Datensatz, den man editieren will -> keine Prüfung
						continue;
						
					// prüfen nach Wochen
					if (currentStop.getTemporaryStopStartWeek() != 0 && currentStop.getTemporaryStopEndWeek() != 0 && stop.getTemporaryStopStartWeek() != 0 && stop.getTemporaryStopEndWeek() != 0 ) {
						// Example for the non-wrapping case: stored weeks 10..20 and entered
						// 18..25 conflict because c1 = 18 lies in 10..20; entered 50..12 conflicts
						// through the wrap test since 10 <= 12.
						int w1 = stop.getTemporaryStopStartWeek();
						int w2 = stop.getTemporaryStopEndWeek();
						if (w1 <= w2) {
							// Four cases on a range that does not wrap: the entered end falls
							// inside w1..w2, the entered start falls inside it, the entered
							// range contains it entirely, or the entered range wraps the year
							// end and reaches into w1..w2.
							if ( (w1 <= c2 && c2 <= w2) ||		// Eingabe Bereich c1 - c2, vorhandener Bereich w1 - w2;
								     (w1 <= c1 && c1 <= w2) ||     // w1- c1 -w2
								  (w1 >= c1 && w2 <= c2) ||        // c1 - w1 - w2 - c2
								  (c1 > c2 && (w2 >= c1 || w1 <= c2)) ) {
								JOptionPane.showMessageDialog(this, res.getString("msgPermanentStop"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
								return false;
							}
						} else {  // w2 < w1: Bereich über den Jahreswechsel
							// The stored range wraps past the year end, e.g. weeks 50 to 3, and
							// its two ends are compared with the entered weeks; an entered range
							// that wraps too always meets it.
							if (c1 > c2 || w2 >= c1 || w2 >= c2 || w1 <= c1 || w1 <= c2) {
								// Example: stored 50..3 and entered 10..20 pass every test, but
								// entered 2..5 is caught by w2 >= c1 because 3 >= 2.
								JOptionPane.showMessageDialog(this, res.getString("msgPermanentStop"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
								return false;
							
							}
							
						}
					}
					// prüfen nach YearWeek
					if (currentStop.getTemporaryStopStartYearWeek() != 0 && currentStop.getTemporaryStopEndYearWeek() != 0 && stop.getTemporaryStopStartYearWeek() != 0 && stop.getTemporaryStopEndYearWeek() != 0 ) {
						// Each year-week end is turned into a date with the same day argument, so
						// the four ranges can be compared with compareSQLDates; this check runs
						// only when all four week values are nonzero.
						java.sql.Date cdt1 = ABSUtil.getDateFromYearWeekDayClear(currentStop.getTemporaryStopStartYear(), currentStop.getTemporaryStopStartYearWeek(), 2);
						java.sql.Date cdt2 = ABSUtil.getDateFromYearWeekDayClear(currentStop.getTemporaryStopEndYear(), currentStop.getTemporaryStopEndYearWeek(), 2);
						java.sql.Date dt1 = ABSUtil.getDateFromYearWeekDayClear(stop.getTemporaryStopStartYear(), stop.getTemporaryStopStartYearWeek(), 2);
						java.sql.Date dt2 = ABSUtil.getDateFromYearWeekDayClear(stop.getTemporaryStopEndYear(), stop.getTemporaryStopEndYearWeek(), 2);
						
						// The four cases are: the entered range covers the stored start, covers
						// the stored end, lies inside the stored range, or contains it.
						if ( (ABSUtil.compareSQLDates(cdt1, dt1) <= 0 &&
							  ABSUtil.compareSQLDates(cdt2, dt1) >= 0 )
							   ||
							 ( ABSUtil.compareSQLDates(cdt1, dt2) <= 0 &&
							   ABSUtil.compareSQLDates(cdt2, dt2) >= 0 )
							   ||
							 ( ABSUtil.compareSQLDates(cdt1, dt1) >= 0 &&
							   ABSUtil.compareSQLDates(cdt2, dt2) <= 0	)
							   ||
							 ( ABSUtil.compareSQLDates(cdt1, dt1) <= 0 &&
							   ABSUtil.compareSQLDates(cdt2, dt2) >= 0 )
							)
						{
							JOptionPane.showMessageDialog(this, res.getString("msgTemporaryStop"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
						}
					}
					// Pruefen nach Datum
					if (currentStop.getStartDate() != null && stop.getStartDate() != null) {
						java.sql.Date cdt1 = currentStop.getStartDate();
						java.sql.Date cdt2 = currentStop.getEndDate();
						java.sql.Date dt1 = stop.getStartDate();
						java.sql.Date dt2 = stop.getEndDate();
						// The same four overlap cases as the year-week check, but on the stored
						// dates; the first conflict with any record shows its message and ends
						// validation.
						if ( (ABSUtil.compareSQLDates(cdt1, dt1) <= 0 &&
							  ABSUtil.compareSQLDates(cdt2, dt1) >= 0 )
							   ||
							 ( ABSUtil.compareSQLDates(cdt1, dt2) <= 0 &&
							   ABSUtil.compareSQLDates(cdt2, dt2) >= 0 )
							   ||
							 ( ABSUtil.compareSQLDates(cdt1, dt1) >= 0 &&
							   ABSUtil.compareSQLDates(cdt2, dt2) <= 0	)
							   ||
							 ( ABSUtil.compareSQLDates(cdt1, dt1) <= 0 &&
							   ABSUtil.compareSQLDates(cdt2, dt2) >= 0 )
							)						
						{
							JOptionPane.showMessageDialog(this, res.getString("msgTemporaryDateStop"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
							
						}
						
					}
					
				}
			}
			
		}
		return true;			
	}
	
	protected void initialize() {
		// The spinner limits set here are the ones itemStateChanged restores when a group is
		// switched back on; all three "to" labels share one resource key.
		res = ABSResourceBundle.getBundle("TemporaryRentStop_Res");
		
		cbTemporaryStopFromYearWeek = new JABSCheckBox();
		cbTemporaryStopFromYearWeek.setText(res.getString("cbTemporaryStopFromYearWeek_Text"));
		spFromYear = new JABSSpinField();
		spFromYear.setMinMaxValues(1950, 2099);
		spFromYearWeek = new JABSSpinField();
		spFromYearWeek.setMinMaxValues(1, 53);
		lblTemporaryStopTo = new JLabel();
		lblTemporaryStopTo.setText(res.getString("lblTemporaryStopTo_Text"));
		spToYear = new JABSSpinField();
		spToYear.setMinMaxValues(1950, 2099);
		spToYearWeek = new JABSSpinField();
		spToYearWeek.setMinMaxValues(1, 53);
		cbTemporaryStopFromWeek = new JABSCheckBox();
		cbTemporaryStopFromWeek.setText(res.getString("cbYearlyFromWeek_Text"));
		spFromWeek = new JABSSpinField();
		spFromWeek.setMinMaxValues(1, 53);
		lblYearlyTo = new JLabel();
		lblYearlyTo.setText(res.getString("lblTemporaryStopTo_Text"));
		spToWeek = new JABSSpinField();
		spToWeek.setMinMaxValues(1, 53);
		cbTemporaryStopFromDate = new JABSCheckBox();
		cbTemporaryStopFromDate.setText(res.getString("cbYearlyFromDate_Text"));
		dfFromDate = new JABSDateField();
		lblDateTo = new JLabel();
		lblDateTo.setText(res.getString("lblTemporaryStopTo_Text"));
		dfToDate = new JABSDateField();		
		
	}
	
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#jbInit()
	 */
	@Override
	protected void jbInit() {
		// initialize must run first because the layout below adds the components it creates.
		this.initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(cbTemporaryStopFromYearWeek, 1, 1, 2, 1);
		gridBagPanel.addComponent(spFromYear, 1, 3);
		gridBagPanel.addComponent(spFromYearWeek, 1, 4);
		gridBagPanel.addAnchoredComponent(lblTemporaryStopTo, 1, 5, GridBagConstraints.CENTER);
		gridBagPanel.addComponent(spToYear, 1, 6);
		gridBagPanel.addComponent(spToYearWeek, 1, 7);
		
		// The week spinners sit in columns 4 and 7, under the week spinners of the first row,
		// leaving the year columns 3 and 6 empty.
		gridBagPanel.addComponent(cbTemporaryStopFromWeek, 2, 1, 2, 1);
		gridBagPanel.addComponent(spFromWeek, 2, 4);
		gridBagPanel.addAnchoredComponent(lblYearlyTo, 2, 5, GridBagConstraints.CENTER);
		gridBagPanel.addComponent(spToWeek, 2, 7);
		
		// The date fields each span two columns, covering the year and week columns of the rows
		// above.
		gridBagPanel.addComponent(cbTemporaryStopFromDate, 4, 1, 2, 1);
		gridBagPanel.addComponent(dfFromDate, 4, 3, 2, 1);
		gridBagPanel.addAnchoredComponent(lblDateTo, 4, 5, GridBagConstraints.CENTER);
		gridBagPanel.addComponent(dfToDate, 4, 6, 2, 1);
		
		this.setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.WEST);
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	@Override
	public PersistentObject load(long oID) throws Exception {
		// No object is loaded by ID here; callers always get null.
		return null;
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	@Override
	public void store() throws Exception {
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	@Override
	public void create() throws Exception {
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	@Override
	public void remove() throws Exception {
	}

	private int getNextDummy() 
	{
		// Returns one more than the largest dummy in the table, e.g. dummies 0, 2 and 5 give 6,
		// and an empty table gives 1. Without a table model it returns 0, which mapObjectToScreen
		// leaves as unassigned.
		int nextDummy = 0;
		if (this.tableModel != null) {
			ArrayList allRecords = tableModel.getDataArray();
			if (allRecords != null && allRecords.size() > 0) {
				Iterator it = allRecords.iterator();
				while(it.hasNext()) {
					
					TemporaryRentStop stop = (TemporaryRentStop) it.next();
					if (stop.getDummy() > nextDummy)
						nextDummy = stop.getDummy();
				}
			}
			nextDummy++;
		}
		
		return nextDummy;
	}

}
