/*
 * Data entry panel for banks and lockers whose form is a JBankLocker. createPresentationObject
 * builds that form, links it back to this panel and wires its customer field before returning it,
 * so the field is ready when the base panel uses the form. Enter in the customer field is routed
 * to actionEnterPressed, which does nothing.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LockerForm extends JDataEntryPanel {
   private ABSResourceBundle res = ABSResourceBundle.getBundle("Locker_Res");
   private JBankLocker banckLockerPresentation;
   
   public LockerForm(Frame f){
      this(0, f);
   }
   
   public LockerForm(int accessType, Frame f)
   {
            super(accessType, f, "", 0, false);
            setTitle(res.getString("titleBanks_Lockers"));
   }  
   
   protected void actionEnterPressed() {
      //Enter pressed: do nothing!
   } 
   
   /**
    * Must run after banckLockerPresentation is assigned, since it dereferences its srfCustomer
    * field.
    */
   protected void prepareSrfCustomer(){
      banckLockerPresentation.srfCustomer.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            actionEnterPressed();
         }
      });  
      banckLockerPresentation.srfCustomer.setCalledFromMainFrame(true);      
   }
   
   protected JABSPresentationObject createPresentationObject(){
      banckLockerPresentation = new JBankLocker();
      banckLockerPresentation.setParentPresentationObject(this);
      prepareSrfCustomer();
      return banckLockerPresentation;
   }    
   
   /**
    * Selects the customer field's default value when both the form and the field exist.
    */
   public void firstKeyFieldGetFocus()
   {
      if ( (banckLockerPresentation!=null) && (banckLockerPresentation.srfCustomer!=null) )
         banckLockerPresentation.srfCustomer.selectDefaultValue();
   }
   
   public void enableKeyFields(){
   
   }
   
   public void firstModifiableFieldGetFocus(){
   
   }
   
   public void actionModify() {
      super.actionModify();
   }
   
   public void actionCancel() {
      super.actionCancel();
   }
   
   public boolean actionSave() {
      return super.actionSave();
   }
   
    public void actionAfterLoad()
      {
         super.actionAfterLoad();
      }

 }
