/*
 * Shows a read-only rental quantity or on-site inventory quantity for one product list entry of a
 * distribution point, and opens a rental quantity adjustments dialog to work on it. The type given
 * to the constructor decides which setter takes effect: type 1 accepts rental quantities and type
 * 2 accepts on-site inventory quantities. setProductListPerDistributionPoint loads the entry's
 * adjustments into the field and, once the dialog exists, into its panel, then shows the entry's
 * rental quantity. openDialog creates the dialog when it is first needed. It then uses the server
 * setting RENTBUSINESSUNIT and the entry's rent business unit to decide whether to warn the user
 * or which access level the dialog gets.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.models.customer.RentalQuantityAdjustmentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class JABSRentalQtyField extends JABSExternalField {

	protected JABSRentalQtyField rentalField;
	protected PersistentObject parentPO;
	protected JABSPresentationObject parentDataEntryForm;
	/**
	 * Adjustments of the current entry, taken from it in setProductListPerDistributionPoint and
	 * handed back to it when the dialog panel is refreshed.
	 */
	private ArrayList rentalQuantityAdjustments = null;
        private long rentalQuantity = 0;
	private long onSiteInventoryQuantity = 0;
        private ProductListPerDistributionPoint productListPerDistributionPoint = null;
	/**
	 * Decides which setter acts: 1 for rental quantity, 2 for on-site inventory quantity.
	 */
	private int type;
        private int qtyFirstDelivery;
        
        JABSNumberTextField txtFirstDelivery;
               
        public static final int TYPE_QTY_FIRST_DELIVERY = 3;
	/**
	 * Read only by the dialog constructor, so setReloadSC has an effect only when called before
	 * the first openDialog creates the dialog.
	 */
	private boolean reloadSC = true;
        
	public JABSRentalQtyField(JABSPresentationObject parentDataEntryForm, int type) {
		this(parentDataEntryForm, type, null);
	}
	
	public JABSRentalQtyField(JABSPresentationObject parentDataEntryForm, int type,
                                  JABSNumberTextField txtFirstDelivery) {
		super();	
		this.type = type;
		this.parentDataEntryForm = parentDataEntryForm;
                this.txtFirstDelivery = txtFirstDelivery;
		setEnabled(true);
		this.rentalField = this;
                setHorizontalAlignment(JTextField.RIGHT);        
	}
	
	public int getType(){
		return type;
	}
	
	/**
     * Displays companion dialog at a certain location.
     */
    public void openDialog() {
        // The stored entry is pushed again after creation so the new dialog's panel gets filled,
        // which setProductListPerDistributionPoint skips while no dialog exists.
        if (dialog == null) {
            setDialog(createDialog());
            setProductListPerDistributionPoint(productListPerDistributionPoint);
        }
       
        // Any exception while reading the setting is reported and treated as 0, which opens the
        // dialog without a business unit check.
        int ssRENTBUSINESSUNIT = 0;
        try{
            ssRENTBUSINESSUNIT = ProxyAppServer.getInstance()
                                            .getIntegerSettingValue("RENTBUSINESSUNIT");
        }catch(Exception e){
            ssRENTBUSINESSUNIT = 0;
            ExceptionHandler.handle(e);
        }
        
        if (ssRENTBUSINESSUNIT != 0){
            String buForRent = getCurrentBURentBusinessUnit();
            // The current business unit is formatted as "code | description" to compare with the
            // rent business unit text; any other value, the not-applicable text included, counts
            // as a mismatch.
            if (!buForRent.equals(ABSSettings.getCurrentBusinessUnit().getCode() + " | " +ABSSettings.getCurrentBusinessUnit().getDescription())){
                // With setting 1 the user is asked to confirm; only an explicit No keeps the
                // dialog closed, while closing the prompt still opens it.
                if (ssRENTBUSINESSUNIT == 1){
                    ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
                    int option = JOptionPane.showConfirmDialog(this,res.getString("msgRentTurnoverToAnotherBU"),res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if( option == JOptionPane.NO_OPTION)
                        return;
                     super.openDialog();
                     return;
                }else{
                    ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
                    // For other nonzero settings there is no prompt; the dialog opens with access
                    // level 1, or with access level 0 and a refreshed toolbar when no rent
                    // business unit applies.
                    if (!buForRent.equals(res.getString("rbCustomRsnNotApplicable"))){
                        // rent belongs to another business unit: open with access level 1
                        ((RentalQuantityAdjustmentsDialog)dialog).setAccessLevel(1);             
                        super.openDialog();
                        return;

                    }else{
                        // no rent business unit applies: open with access level 0
                        ((RentalQuantityAdjustmentsDialog)dialog).setAccessLevel(0);
                        ((RentalQuantityAdjustmentsDialog)dialog).refreshToolbar(0);
                        super.openDialog();
                        return;
                    }
                }
            }
        }
        super.openDialog();
    }
    
    /**
     * Looks up today's customer product list entry using the customer, product, size and finishing
     * method reached through the distribution point entry.
     */
    public String getCurrentBURentBusinessUnit(){
        String buForRent = "";
        try{
            ProductListPerCustomer plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(
                                               productListPerDistributionPoint.getDistributionPoint().getDepartment().getCustomer().getID(),
                                               productListPerDistributionPoint.getProduct().getID(),
                                               productListPerDistributionPoint.getSizeDefinition().getID(), 
                                               productListPerDistributionPoint.getFinishingMethod().getID(),
                                               ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
            // Billing method 4 or a size code of "*" gives the not-applicable text without asking
            // the product manager.
            if ((plpc.getBillingMethod() == 4) || ("*".equals(plpc.getSizeDefinition().getCode()))){
                ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
                buForRent = res.getString("rbCustomRsnNotApplicable");
            }else{
                buForRent = ProxyAppServer.getInstance().getProductMgr().getBusinessUnitRentForPLPC(
                                              productListPerDistributionPoint.getDistributionPoint().getDepartment().getCustomer().getID(), 
                                              productListPerDistributionPoint.getProduct().getID(),
                                              productListPerDistributionPoint.getSizeDefinition().getID(), 
                                              productListPerDistributionPoint.getFinishingMethod().getID());
            }
        }catch(Exception ex){
             // On any failure, for example when no entry was set, the error is only logged and the
             // empty string is returned.
             ExceptionHandler.handleWithLogOnly(ex,"Error");
        }
        return buForRent;
    }
	
	/**
	 * Sets the parent PersistentObject. Used to return the value of ParentXXX
	 * methods.
	 */
	public void setParentPO(PersistentObject parentPO){
		this.parentPO = parentPO;
	}
	
	/**
	 * Get the parent PersistentObject. Used to return the value of ParentXXX
	 * methods.
	 */
	public PersistentObject getParentPO(){
		// The form's current object takes precedence; the stored parentPO is used only when the
		// field has no parent form.
		if (parentDataEntryForm != null) {
			return parentDataEntryForm.getCurrentObject();
		}
		return parentPO;
	}
	
	/**
	* Gets rental Quantity.
	*/
    
	public long getRentalQuantity() {
		return rentalQuantity;
	}
	
	/**
	 * Sets rental Quantity.
	 * Document level.
	 */
	public void setRentalQuantity(long rentalQuantity) {
            // Fields not of type 1 ignore the call and keep their text.
            if (type != 1) {
                return;
            }
            long oldRQA = this.rentalQuantity;
            this.rentalQuantity = rentalQuantity;
            setText(String.valueOf(rentalQuantity));
            repaint();
            // Listeners on "text" receive the old and new quantity, for example 5 and then 8;
            // nothing is sent when the two are equal.
            firePropertyChange("text", oldRQA, rentalQuantity);
	}
	
	/**
	 * Get the current OnSiteInventoryQuantity.
	 */
	public long getOnSiteInventoryQuantity() {
		return onSiteInventoryQuantity;
	}
	
	/**
	 * Sets OnSiteInventoryQuantity.
	 * Document level.
	 */
	public void setOnSiteInventoryQuantity(int onSiteInventoryQuantity) {
		// Only type 2 fields store and show the value.
		if (type != 2) {
			return;
		}
		this.onSiteInventoryQuantity = onSiteInventoryQuantity;
		setText(String.valueOf(onSiteInventoryQuantity));
	}
        
        /**
         * This overload only changes the text. It does not check the type or update
         * onSiteInventoryQuantity, so getOnSiteInventoryQuantity keeps returning the old value.
         */
        public void setOnSiteInventoryQuantity(long qty) {
            setText(String.valueOf(qty));
        }
	
	/**
	 * Creates the companion dialog.
	 */
	public RentalQuantityAdjustmentsDialog createDialog() {
            // The dialog takes the parent form's access level and mode at creation; later mode
            // changes reach its panel through setProductListPerDistributionPoint.
            try {
                dialog = new RentalQuantityAdjustmentsDialog(
                    parentDataEntryForm.getAccessLevel(),
                    new RentalQuantityAdjustmentTableModel(),
                    this,
                    reloadSC);
                ((RentalQuantityAdjustmentsDialog)dialog).setMode(parentDataEntryForm.getMode());
                return (RentalQuantityAdjustmentsDialog)dialog;
            }
            catch (Exception e) {
                // Callers get null on failure; the error is only printed.
                e.printStackTrace();
                return null;
            }
	}   
	
	/**
     * Closes the companion dialog.
     */
    public void closeDialog() {
        // Cancels through the dialog's own action and does nothing when the dialog was never
        // created.
        if (dialog != null) {
			((RentalQuantityAdjustmentsDialog)dialog).actionCancel();
        }
    }
	
	/**
	 * Edits are ignored, and isEditable always returns false, so the text changes only through the
	 * setters.
	 */
	public void setEditable( boolean aFlag ){
      //NOTHING
	}
	
	public boolean isEditable(){
		return false;
    }
    
    /**
     *This method is used to center the frame on the screen
     * @param jFrame JFrame
     */
    public void centerDialog(JFrame jFrame) {
        // On a 1920x1080 screen an 800x600 frame is placed at (560, 240); a frame 2000 wide is
        // treated as 1920 wide, which gives x 0.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = jFrame.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        jFrame.setLocation((screenSize.width - frameSize.width)/2,
            (screenSize.height - frameSize.height)/2);
    }
    
    public ProductListPerDistributionPoint getProductListPerDistributionPoint(){
        return productListPerDistributionPoint;
    }
    
    public void setProductListPerDistributionPoint(ProductListPerDistributionPoint plpdp){
        productListPerDistributionPoint = plpdp;
        // A null entry is stored, but the adjustments list, the dialog and the shown quantity stay
        // unchanged.
        if (plpdp != null){
           rentalQuantityAdjustments = plpdp.getAllRentalQuantitiesAdjustment();
           if (dialog != null){   
               // The panel is refreshed only when both the dialog and its panel exist; it is
               // marked unchanged with save and exit disabled, so the freshly loaded entry starts
               // unmodified.
               if (((RentalQuantityAdjustmentsDialog)dialog).jRentalQuantityAdjustments != null){
                    ((RentalQuantityAdjustmentsDialog)dialog).jRentalQuantityAdjustments.setMode(parentDataEntryForm.getMode());
                    plpdp.setAllRentalQuantitiesAdjustment(rentalQuantityAdjustments);
                    ((RentalQuantityAdjustmentsDialog)dialog).jRentalQuantityAdjustments.setCurrentObject(productListPerDistributionPoint);        
                    ((RentalQuantityAdjustmentsDialog)dialog).jRentalQuantityAdjustments.setSomethingChanged(false);
                    ((RentalQuantityAdjustmentsDialog)dialog).enableSaveExitButtons(false);
                }
           }
           // Takes effect only for type 1 fields.
           setRentalQuantity(plpdp.getRentalQuantity());
        }
    }
    
    public ArrayList getAllRentalQuantityAdjustments(){
        return rentalQuantityAdjustments;
    }
        
    public void setReloadSC(boolean reload){
        reloadSC = reload;
    }
    
    public void setAllRentalQuantityAdjustments(ArrayList rentalQuantityAdjustments){
        this.rentalQuantityAdjustments = rentalQuantityAdjustments;
    }
    
    /**
     ** Sets the Qty of the First Delivery
     **/
    public void setQtyFirstDelivery(int qtyFirstDelivery){
        this.qtyFirstDelivery = qtyFirstDelivery;
        // The value is also written into the first delivery text field when one was given to the
        // constructor.
        if (txtFirstDelivery != null){
            txtFirstDelivery.setText(""+qtyFirstDelivery);
        }
    }
    /**
     ** Gets the Quantity of the First Delivery.
     **/ 
    public int getQtyFirstDelivery(){
        return qtyFirstDelivery;
    }
       
}
