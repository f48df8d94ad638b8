package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.forms.MainFrame;
import obvatia.scan.JIDCodeField;
import obvatia.swing.ABSSettings;
import obvatia.swing.InstructionsScreenDialog;
import obvatia.swing.JABSMenuBar;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.UIManager;

/**
 * Redisplay field for a customer, with its user instructions screen.
 */
public class JABSRedisplayCustomer extends JABSRedisplayField{
  
    private Customer previousCustomer;
    private InstructionsScreenDialog dlg;   
    private JIDCodeField codeFieldForScan;
    private boolean fromTS;
    /**
     * Create new Redisplay Customer
     */ 
     public JABSRedisplayCustomer(String dialogName){
         this(MainFrame.getInstance(),dialogName);
     }   
    
     /**
     * Create new ABS Field
     */ 
    public JABSRedisplayCustomer(Frame parentFrame,String dialogName){
        this(parentFrame,dialogName,null);
    }   
    /**
     * Create new ABS Field
     */ 
    public JABSRedisplayCustomer(Frame parentFrame,String dialogName,JIDCodeField codeFieldForScan){      
        this(parentFrame,dialogName,codeFieldForScan,false);
        
    }
    /**
     * Creates a new ABS Field of Redisplay Customer.
     **/
    public JABSRedisplayCustomer(Frame parentFrame,String dialogName, JIDCodeField codeFieldForScan,boolean fromTS){
        // Runs the no-dialog constructor first, then stores the scan field and flag before
        // createDialog so the new dialog receives the scan field.
        this();
        this.codeFieldForScan = codeFieldForScan;     
        this.fromTS = fromTS;
        createDialog(parentFrame,true,dialogName);
        
    }
    /**
     * Creates a new ABS Field of Redisplay Customer without a dialog.
     **/
     public JABSRedisplayCustomer(){
                  
    }        
    /**
     * Creates NEW Dialog.
     **/
    public void createDialog(Frame parentFrame,boolean modal,String dialogName){
        try{
            if (parentFrame == null){
                parentFrame = MainFrame.getInstance();
            }
        }catch(NullPointerException npe){ExceptionHandler.handleWithLogOnly(npe,"Error");}
        if (dlg != null){
            dlg = null;
        }
        dlg = InstructionsScreenDialog.createInstructionsScreen(parentFrame,modal,dialogName);                
        // The dialog gets the scan field stored at this moment; a later setCodeFieldForScan only
        // changes this field's copy.
        dlg.setCodeFieldForScan(codeFieldForScan);
        
    }
    
    /**
     * Shows the Manual Info for the User like a modificated User Instructions.
    **/
    public void showManualInfo(Customer customer){
        // The scan field is locked while manual info is shown; nothing in this method enables it
        // again.
        if (codeFieldForScan != null){
            codeFieldForScan.setEditable(false);
            codeFieldForScan.setEnabled(false);
        }
            
        if (dlg != null){            
            // Only customers the dialog reports as user-info customers are shown; the manual
            // display flag is on only for the duration of the setCustomer call.
            if (dlg.isUserInfo(customer)){
                if (customer != null){
                    dlg.setManualDisplayInfo(true);
                    dlg.setCustomer(customer);
                    dlg.setManualDisplayInfo(false);
                }
            }
        }
    }
        
    public boolean isShowInstruction(){
        return(dlg != null);
    }    
    
    /**
     * Get previuos Customer
     */
    public Customer getPreviousCustomer(){
        return previousCustomer;
    }
    
    /**
     * Set the default Background Color when the Field is enabled
     */
    public void setDefaultColor(){
        setBackground(ABSSettings.getLighterColor(UIManager.getColor("ScrollBar.foreground")));
    }
    
    public void setCustomer(Customer customer){
        setCustomer(customer,null);        
    }
    public void setCustomer(Customer customer,boolean fromTS){
        setCustomer(customer,null,true,fromTS);        
    }
    
    public void setCustomer(Customer customer,ArrayList verifyList){
        setCustomer(customer,verifyList,true);
    }
    
    public void setCustomer(Customer customer, ArrayList verifyList,boolean popupInstructions){
        setCustomer(customer,verifyList,popupInstructions,false);
    }
    /**
     * Set customer if it is different than the current customer for this redisplay field.
    **/
    public void setCustomer(Customer customer,ArrayList verifyList,boolean popupInstructions,boolean fromTS){        
        // set the default Backgournd Color
        setDefaultColor();
        //Set the info for the current Concept.
        ABSSettings.setCurrentRedisplayField(this);        
        ABSSettings.setCurrentCustomer(customer);
         if(customer != null){
            setText(customer.getNumber()+"",customer.getName());
            if (dlg != null){
                // Instructions are pushed to the dialog only when the customer differs from the
                // previous one, so setting the same customer again does not reopen them.
                if (previousCustomer == null || !customer.equals(previousCustomer)){
                    // Customers already in verifyList get no instructions; a null list skips no
                    // one.
                    if (verifyList == null || !verifyList.contains(customer)){
                        dlg.setCustomer(customer,popupInstructions);
                        try{
                            // When fromTS is true the menu bar is never touched.
                            if (!fromTS){
                                JABSMenuBar.getInstance().enableUserInstruction(false);                            
                            }                            
                        }catch(NullPointerException e){ExceptionHandler.handleWithLogOnly(e,"Error");}
                    }
                }                
            }
            // This check runs even when the customer did not change, so the user-info highlight is
            // reapplied after setDefaultColor reset it at the top of the method.
            if (dlg != null){
                if (dlg.isUserInfo(customer)){
                    // User is a special user
                    setBackground(ABSSettings.COLOR_USERINFO);
                    try{
                         if (!fromTS){
                             JABSMenuBar.getInstance().enableUserInstruction(true);
                         }                            
                    }catch(NullPointerException e){ExceptionHandler.handleWithLogOnly(e,"Error");}
                    
                }
            }
        }else{
            setText("");
        }
        // Stored after the checks above so the next call compares against this customer; a null
        // customer also clears it.
        previousCustomer = customer;         
    } 
    
    /**
     * reset the previous Customer to be null
    **/
    public void resetPreviousCustomer(){
        previousCustomer = null;
    }
    
    
     /**
     * Clears the field text, formatting errors
     */
    public void clearField() {
        // clear field
        super.clearField();
        //Set default color
        setDefaultColor();
        // Also clears the global current customer, and previousCustomer so the next setCustomer
        // treats any customer as new and shows its instructions.
        ABSSettings.setCurrentCustomer(null);        
        previousCustomer = null;
    }  
    
    /**
     * Set the current customer without displaying it or its user instructions.
    **/
    public void setCustomerNoDisplayNoUserInstructions(Customer customer){
        //Set the info for the current Concept.
        ABSSettings.setCurrentRedisplayField(this);
        // Unlike setCustomer, this leaves the text, color, previousCustomer and the dialog
        // untouched.
        ABSSettings.setCurrentCustomer(customer);        
    }
    
    /**
     * Set the CodeFieldForScan, the field where key or scan barcode (Profile ID).
     */
    public void setCodeFieldForScan(JIDCodeField codeFieldForScan){
        this.codeFieldForScan = codeFieldForScan;
    }
    
     /**
     * Get the CodeFieldForScan, the field where key or scan barcode (Profile ID).
     */
    public JIDCodeField getCodeFieldForScan(){
        return codeFieldForScan;
    } 
     /**
    * Disposes the instructions dialog.
    */     
   public void actionDestroy(){
       if (dlg != null){
           dlg.dispose();
       }
       // With dlg null, isShowInstruction returns false and setCustomer and showManualInfo skip
       // all instruction handling.
       dlg = null;
   }
    
    /**
     * Method dispose the User Instruction Screen.
    */
    public void disposeInstructionsScreen(){
        actionDestroy();
    }
    
}
