/*
 * Panel for patient days per month of one customer, built around a JPatientDaysPerMonth
 * presentation that createPresentationObject creates and wires to the customer field. Pressing
 * Enter in that field loads the chosen customer, empties both day tables and clears their populate
 * flags. With no customer selected, it starts a new customer instead. The year field defaults to
 * the current year.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

/**
 * Форма за изчисляване на отработените дни от пациенти по месеци.
 * 
 */
public class PatientDaysPerMonthForm extends JDataEntryPanel 
{
   ABSResourceBundle res  = ABSResourceBundle.getBundle("PatientDaysPerMonth_Res");

   
   /**
    * Set in createPresentationObject and read by the handlers below.
    */
   JPatientDaysPerMonth presentation;
   
   public static boolean fromMainFrame = true; 	// Дали е извикана от главното меню
   
   
   public PatientDaysPerMonthForm(Frame f) 
   {
      // Defaults to access type 0.
      this(0, f);
   }


   public PatientDaysPerMonthForm(int accessType, Frame f) 
   {
      super(accessType, f, "", false);
      setTitle(res.getString("titlePatientDaysPerMonth"));
      fillDefaultValues();
   }

   
   protected void actionEnterPressed()
   {
      // Acts only in mode 3; any other mode ignores the key.
      if (presentation.getMode() != 3)
         return;

      try 
	  {
         PersistentObject po = presentation.srfCustomer.getSelectedCustomer();
         if(po == null)
		 {
            presentation.setCurrentObject(new Customer()); // Не излизаме веднага от the SRF, а оставяме възможност на потребителя да дефинира нов клиент.
            presentation.fillDefaultValues();
            disableModifyingButtons();
            return;
         }
		 
         // A found customer becomes the current object. Both tables are then emptied and their
         // populate flags cleared, so neither keeps rows from the previous customer.
         presentation.setCurrentObject(po);
         actionAfterLoad();
		 
         presentation.patientDaysTable.clearTable();
         presentation.adjPatientTable.clearTable();
		 
         presentation.populatePatientTable = false;
         presentation.populateAdjPatientTable = false;
      }
	  catch (Exception e)
	  {
         // Lookup failures are reported with the customer-not-found text, and the defaults are
         // restored.
         ExceptionHandler.handle(e, res.getString("Customer_does_not"), true);
         presentation.fillDefaultValues();
      }
   }


   protected JABSPresentationObject createPresentationObject() 
   {
      presentation = new JPatientDaysPerMonth();
      presentation.setParentPresentationObject(this);
      
      // The customer field's action event is routed to actionEnterPressed.
      presentation.srfCustomer.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) 
	  {
         actionEnterPressed();
      }});

      return presentation;
   }


   public void fillDefaultValues() 
   {
      // Also runs from the constructor, where presentation may not exist yet, which is why the
      // null guards are needed.
      if (presentation == null)
         return;

      if (presentation.sfYear != null)
         presentation.sfYear.setIntValue(ABSUtil.getYearNumber(Calendar.getInstance().getTime()));
   }


   public void firstKeyFieldGetFocus() 
   {
      if (presentation == null)
         return;

      if (presentation.srfCustomer != null)
         presentation.srfCustomer.selectDefaultValue();
   }

   
   public void enableKeyFields() 
   {
      presentation.srfCustomer.setEnabled(true);
   }


   public void firstModifiableFieldGetFocus() 
   {
   }
   
   
   public void setSelectedCustomer(Customer cust)
   {
      // The field is set first so actionSetCustomer sees the new customer.
      presentation.srfCustomer.setPersistentObject(cust);
      presentation.actionSetCustomer();
   }
}
