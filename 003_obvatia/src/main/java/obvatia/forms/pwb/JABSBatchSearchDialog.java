/*
 * Search dialog for batches, filtered by status check boxes and by one of three date modes picked
 * in a radio group: year and week, a single date, or a from date. initialiseInputControls builds
 * the controls and wires the listeners. paint_searchDialog lays them out and defaults to the
 * current year and week. setVisible applies presets read from the JABSBatchSearchField before
 * showing. createSelectionCriteria passes the ticked statuses to the search field as codes 0 to 4
 * and adds the date condition for the chosen mode, while btnFind_actionPerformed refuses to search
 * while no status is ticked.
 */
package obvatia.forms.pwb;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JABSBatchSearchDialog extends JABSExclusiveSearchDialog {
    /**
     * Static because the static nested DateRBBtnGroup reads it to build its option texts.
     */
    private static ABSResourceBundle res = ABSResourceBundle.getBundle("Batch_Res");
    private ABSRBBtnGroup btnGroupDate;
    private JABSSpinField spYear;
    private JABSSpinField spWeek;
    private JABSDateField dfDate;
    private JABSDateField dfFromDate;
    private JLabel lblStatus;
    private JABSCheckBox cbNew;
    private JABSCheckBox cbScannedIn_CountedIn;
    private JABSCheckBox cbScannedInBulk;
    private JABSCheckBox cbSorted;
    private JABSCheckBox cbClosed;

    /**
     * Radio group model with three options whose values are 1, 2 and 3, matching getRBButton(1..3)
     * and the cases in createSelectionCriteria.
     */
    private static class DateRBBtnGroup extends ABSRBBtnGroupModel {

        DateRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];

            // In optionValues[i++] = i the index is taken before the increment and the value after
            // it, so the first pass stores 1 at index 0 and the array ends as {1, 2, 3}.
            int i = 0;
            while (i < optionValues.length) optionValues[i++] = i;
            // The texts use 0-based indices, which is why the listener calls getAccessibbleText(v
            // - 1).
            optionText[0]=res.getString("rbYear_Week_srf_txt");
            optionText[1]=res.getString("rbDate_srf_txt");
            optionText[2]=res.getString("rbFromDate_srf_txt");
        }
    }

    /**
     * @return Returns the year.
     */
    public int getYear() { return spYear.getIntValue(); }
    /**
     * Accepts years 1950 to 2099 and weeks from 1 up to ABSUtil.getWeeksInYear(year); the year is
     * checked first, and either failure throws IllegalArgumentException with a bundle message.
     */
    public void setYearWeek(int year, int week)
    {
        if(1950<=year && year <=2099) {
            if(1<=week && ABSUtil.getWeeksInYear(year)>=week) {
                // The year is set before the week so the spYear listener has already set the week
                // range for that year.
                spYear.setIntValue(year);
                spWeek.setIntValue(week);
                // Selecting option 1 fires the group listener, which enables the spinners; all
                // three radio buttons are then locked so the mode stays year and week.
                btnGroupDate.setSelectedValue(1);
                btnGroupDate.getRBButton(1).setEnabled(false);
                btnGroupDate.getRBButton(2).setEnabled(false);
                btnGroupDate.getRBButton(3).setEnabled(false);
        	}
            else { throw new IllegalArgumentException(res.getString("week_range_exc_msg"));}
        }
        else { throw new IllegalArgumentException(res.getString("year_range_exc_msg"));}
    }

    /**
     * Only unlocks the radio buttons; the spinner values set by setYearWeek are left as they are.
     */
    public void clearYearWeek(){
        btnGroupDate.getRBButton(1).setEnabled(true);
        btnGroupDate.getRBButton(2).setEnabled(true);
        btnGroupDate.getRBButton(3).setEnabled(true);
    }

    /**
     * @return Returns the week.
     */
    public int getWeek() { return spWeek.getIntValue(); }

    public JABSBatchSearchDialog(JABSSearchField searchField) {
    	this(searchField,null);
    }

    public JABSBatchSearchDialog(JABSSearchField searchField,JFrame jFrame) {
        super(searchField, jFrame);
    }

    /**
     * Creates the date selection and status input controls.
     */
    public void initialiseInputControls()
    {
    // Calls initialiseInputControls2 on the superclass, not initialiseInputControls.
    super.initialiseInputControls2();
    btnGroupDate= (new DateRBBtnGroup()).createABSRBBtnGroup();
        spYear=new JABSSpinField();
        // The same 1950 to 2099 range that setYearWeek enforces.
        spYear.setMinMaxValues(1950,2099);
        spYear.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        // Each year change resets the week limit to that year's week count; the listener reads
        // spWeek only when it fires, so the year must not change before spWeek is created below.
        spYear.addChangeListener(new ChangeListener () {
            public void stateChanged(ChangeEvent event) {
                spWeek.setMinMaxValues
                        (1,ABSUtil.getWeeksInYear(spYear.getIntValue()));
            }
        });
        spWeek=new JABSSpinField();
        spWeek.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        dfDate=new JABSDateField();
        dfFromDate=new JABSDateField();
        lblStatus=new JLabel(res.getString("lblStatus_srf_txt"));
        cbNew=new JABSCheckBox(res.getString("cbNew_txt"));
        cbScannedIn_CountedIn=new JABSCheckBox
        (res.getString("cbScannedIn_CountedIn_txt"));
        cbScannedInBulk=new JABSCheckBox(res.getString("cbScannedInBulk_txt"));
        cbSorted=new JABSCheckBox(res.getString("cbSorted_txt"));
        cbClosed=new JABSCheckBox(res.getString("cbClosed_txt"));
        // Registered last because the listener touches btnGroupDate and every date control, which
        // must already exist.
        addListeners();
    }

    public void paint_searchDialog()
    {
        // Each radio button shares its first grid coordinate with its own inputs: 1 with year and
        // week, 2 with the date, 3 with the from date.
        myPanel.addComponent(btnGroupDate.getRBButton(1),1,1);
        myPanel.addComponent(btnGroupDate.getRBButton(2),2,1);
        myPanel.addComponent(btnGroupDate.getRBButton(3),3,1);
        myPanel.addComponent(spYear,1,2);
        myPanel.addComponent(dfDate,2,2,2,1);
        myPanel.addComponent(dfFromDate,3,2,2,1);
        myPanel.addComponent(spWeek,1,3);
        myPanel.addComponent(lblStatus,1,4);
        myPanel.addComponent(cbNew,1,5);
        myPanel.addComponent(cbScannedIn_CountedIn,2,5);
        myPanel.addComponent(cbScannedInBulk,3,5);
        myPanel.addComponent(cbSorted,4,5);
        myPanel.addComponent(cbClosed,5,5);
        myPanel.addComponent(find_stop_Panel,4,6,1,2,GridBagConstraints.EAST
        ,GridBagConstraints.BOTH);
        // Defaults to the current year and week, year first so the week range already fits;
        // selecting option 1 then enables the spinners through the group listener.
        Date date=new Date();
        spYear.setIntValue(ABSUtil.getYearNumber(date));
        spWeek.setIntValue(ABSUtil.getWeekNumber(date));
        btnGroupDate.setSelectedValue(1);
    }

    private void addListeners() {
        btnGroupDate.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                Object source = event.getSource();
                String propertyName = event.getPropertyName();
                event.getOldValue();
                Object newValue = event.getNewValue();
                // Reacts only to selectedValue changes on this group; v is 1, 2 or 3.
                if (btnGroupDate == source && "selectedValue".equals(propertyName)) {
                	int v=((Integer)newValue).intValue();
                    // Enables exactly the inputs of the chosen mode and disables the others.
                    spYear.setEnabled(1==v);
                    spWeek.setEnabled(1==v);
                    dfDate.setEnabled(2==v);
                    dfFromDate.setEnabled(3==v);
                    // Retitles the search field, the fading label and the dialog with the chosen
                    // option's text.
                    searchField.setTitle
                    	(res.getString("titleFind_BAtch")+" "+res.getString("on")+" "+
                    		btnGroupDate.getAccessibbleText(v-1));
                    lblFadding.setText(searchField.getTitle());
                    setTitle(searchField.getTitle());
                }
            }
        });
    }


    protected void btnFind_actionPerformed(){
        // At least one status must be ticked; otherwise an error dialog (message type 0) is shown
        // and no search starts.
        if (!cbNew.isSelected() && !cbScannedIn_CountedIn.isSelected() &&
                !cbScannedInBulk.isSelected() && !cbSorted.isSelected() && !cbClosed.isSelected() ){
            JOptionPane.showMessageDialog(this, res.getString("msgNoStat"), res.getString("Error1"), 0);
            return;
        }
        super.btnFind_actionPerformed();
    }


    public SelectionCriteria createSelectionCriteria() {
        ArrayList possibleStatuses = new ArrayList();

        // Status codes follow the box order, New 0 through Closed 4; for example, with New and
        // Sorted ticked the list is [0, 3].
        if (cbNew.isSelected()){
            possibleStatuses.add(Integer.valueOf(0));
        }
        if (cbScannedIn_CountedIn.isSelected()){
            possibleStatuses.add(Integer.valueOf(1));
        }
        if (cbScannedInBulk.isSelected()){
            possibleStatuses.add(Integer.valueOf(2));
        }
        if (cbSorted.isSelected()){
            possibleStatuses.add(Integer.valueOf(3));
        }
        if (cbClosed.isSelected()){
            possibleStatuses.add(Integer.valueOf(4));
        }
        ((JABSBatchSearchField)searchField).setAllowedStatuses(possibleStatuses);

        // The statuses are handed to the search field before the criteria are built from its
        // filters.
        SelectionCriteria sc = searchField.createSelectionCriteriaFromFilters();
//      date condition depends on the selected date option
        switch(btnGroupDate.getSelectedValue()) {
            // Option 1 adds year and week conditions with operator code 1. Option 2 compares
            // batchDate with code 1 and option 3 with code 4, all with trailing code 9. Any other
            // value adds no date condition.
            case 1: sc.addCondition("year",1,new Integer(spYear.getIntValue()),
                    9);
                sc.addCondition("week",1,new Integer(spWeek.getIntValue()),
                        9);
                break;
            case 2: sc.addCondition("batchDate",1,dfDate.getSQLDate(),
                    9);
                break;
            case 3: sc.addCondition("batchDate",4,dfFromDate.getSQLDate(),
                    9);
                break;
        }
        return sc;
    }

   protected int getItemLengthToDisplay() { return 120; }

   public void initialiseOutputControls() {
        // The size is set before the superclass builds the output controls.
        jScrollPane1.setPreferredSize(new Dimension(600, 200));
        super.initialiseOutputControls();
        // The stop button does not take focus when clicked.
        btnStop.setRequestFocusEnabled(false);
    }


    public void setVisible(boolean visible) {
        // Hiding skips all the preset handling below.
        if (!visible) {
            super.setVisible(false);
            return;
        }
        JABSBatchSearchField csf=(JABSBatchSearchField)this.searchField;
        // A year of -1 from the search field means no preset; any other year locks the dialog to
        // that year and week.
        int year  = csf.getYear();
        int week  = csf.getWeek();
        if(-1 != year) {
            spYear.setIntValue(year);
            spWeek.setIntValue(week);
            btnGroupDate.setSelectedValue(1);
            spYear.setEnabled(false);
            spWeek.setEnabled(false);
            // All radio buttons are disabled so the preset mode cannot be changed.
            btnGroupDate.getRBButton(1).setEnabled(false);
            btnGroupDate.getRBButton(2).setEnabled(false);
            btnGroupDate.getRBButton(3).setEnabled(false);
        }
        else {
            btnGroupDate.getRBButton(1).setEnabled(true);
            btnGroupDate.getRBButton(2).setEnabled(true);
            btnGroupDate.getRBButton(3).setEnabled(true);

        }
        // Each showing resets the status boxes so that all are ticked except Closed.
        cbNew.setSelected(true);
        cbScannedIn_CountedIn.setSelected(true);
        cbScannedInBulk.setSelected(true);
        cbSorted.setSelected(true);
        cbClosed.setSelected(false);
        // These lines run last and decide the final enabled state: when getSelectionOnYearWeek is
        // false, the spinners are enabled again even after a preset year locked them above.
        btnGroupDate.setEnabled(!csf.getSelectionOnYearWeek());
        spYear.setEnabled(!csf.getSelectionOnYearWeek());
        spWeek.setEnabled(!csf.getSelectionOnYearWeek());
        // When getNotSelectionOnNewStatus is true, the New box is disabled and stays ticked from
        // above.
        cbNew.setEnabled(!csf.getNotSelectionOnNewStatus());
        // Only reached when the dialog is to be shown.
        super.setVisible(true);
    }

    public void actionPerformed(ActionEvent e) { }

    protected void updateSortCriterias() {}

    protected void configureTable() {
        // Adds a single sort criterion on column index 2.
        tblSearchResults.addSortCriteria(2,true,false);
    }

    /**
     * Returns the results unchanged.
     */
    public ArrayList enlargeCollectionToFitModel(ArrayList dataArray){
        return dataArray;
    }
}
