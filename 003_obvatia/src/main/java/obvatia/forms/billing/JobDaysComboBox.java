/*
 * Builds the job-day choices for a combo box and maps a job-day code back to its label, with all
 * labels taken from the InvoiceJob_Res bundle. refresh rebuilds the list from a frequency ID and
 * hands it to the model stored at construction. getDescription works statically from the same
 * shared bundle. Both methods therefore give identical labels for codes 0 to 12 and 100 to 106.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.JobDay;
import obvatia.models.billing.JobDaysComboModel;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

public class JobDaysComboBox extends JABSComboBox
{
	private JobDaysComboModel cmbTableModel;
    
    /**
     * Private, so instances come only from createComboBox, which pairs the box with a new model
     * that refresh later fills.
     */
    private JobDaysComboBox(JobDaysComboModel cmbTableModel)
    {
    	super(cmbTableModel);    
    	this.cmbTableModel = cmbTableModel;
    }

    public static JobDaysComboBox createComboBox()
    {
        JobDaysComboModel cmbTableModel = new JobDaysComboModel();
        return new JobDaysComboBox(cmbTableModel);   
    }
    
    //Refresh the jobDaysComboBox
    public void refresh(int frequencyID)
    {
        ArrayList al = null;
        if (al==null)
            al = new ArrayList();
        // Code 0 is the first entry for every frequency, so a frequency of 0 leaves a list with
        // that single choice.
        al.add(new JobDay(0, res.getString("jobDays0")));     
        
        if (frequencyID==0)
        {
            ;
        }
        else if (frequencyID<100)
        {
            // Any frequency from 1 to 99, and any negative one, adds codes 1 to 12 after code 0,
            // giving 13 entries; e.g. frequency 5 yields 0, 1, ..., 12.
            al.add(new JobDay(1, res.getString("jobDays1")));
            al.add(new JobDay(2, res.getString("jobDays2")));
            al.add(new JobDay(3, res.getString("jobDays3")));
            al.add(new JobDay(4, res.getString("jobDays4")));
            al.add(new JobDay(5, res.getString("jobDays5")));
            al.add(new JobDay(6, res.getString("jobDays6")));
            al.add(new JobDay(7, res.getString("jobDays7")));
            al.add(new JobDay(8, res.getString("jobDays8")));
            al.add(new JobDay(9, res.getString("jobDays9")));
            al.add(new JobDay(10, res.getString("jobDays10")));
            al.add(new JobDay(11, res.getString("jobDays11")));
            al.add(new JobDay(12, res.getString("jobDays12")));                
        }
        else
        {
            // Frequencies of 100 or more add codes 100 to 106, so the list holds 8 entries.
            al.add(new JobDay(100, res.getString("jobDays100")));
            al.add(new JobDay(101, res.getString("jobDays101")));
            al.add(new JobDay(102, res.getString("jobDays102")));
            al.add(new JobDay(103, res.getString("jobDays103")));
            al.add(new JobDay(104, res.getString("jobDays104")));
            al.add(new JobDay(105, res.getString("jobDays105")));
            al.add(new JobDay(106, res.getString("jobDays106")));                
        }
        // Each call hands the model a new list, so nothing from the previous refresh is kept.
        cmbTableModel.setDataArray(al);        
    }

    /**
     * Static, so it is loaded once for the class and shared by refresh and getDescription.
     */
    private static ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceJob_Res");
    
    /**
     * Maps a stored job-day code to its localized label through the same keys refresh uses, so a
     * code chosen in the box and its description agree.
     */
    public static String getDescription(int jobDay)
    {
        switch(jobDay)
        {
            case 0:
                return res.getString("jobDays0");
            case 1:
                return res.getString("jobDays1");
            case 2:
                return res.getString("jobDays2");
            case 3:
                return res.getString("jobDays3");
            case 4:
                return res.getString("jobDays4");
            case 5:
                return res.getString("jobDays5");
            case 6:
                return res.getString("jobDays6");
            case 7:
                return res.getString("jobDays7");
            case 8:
                return res.getString("jobDays8");
            case 9:
                return res.getString("jobDays9");
            case 10:
                return res.getString("jobDays10");
            case 11:
                return res.getString("jobDays11");
            case 12:
                return res.getString("jobDays12");
            case 100:
                return res.getString("jobDays100");
            case 101:
                return res.getString("jobDays101");
            case 102:
                return res.getString("jobDays102");
            case 103:
                return res.getString("jobDays103");
            case 104:
                return res.getString("jobDays104");
            case 105:
                return res.getString("jobDays105");
            case 106:
                return res.getString("jobDays106");
        
        }
        // Any code outside 0–12 and 100–106, e.g. 13 or 99, falls through the switch and yields an
        // empty string instead of an exception.
        return "";
    }

}
