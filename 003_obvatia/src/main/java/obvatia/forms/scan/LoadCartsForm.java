/*
 * Scans packs onto a cart, reusing the pack-assembly scan form and overriding its hooks for this
 * task. An employee must be selected first; when the logged-in user's profile has an employee, it
 * is filled in and locked. A successful cart scan moves input from the cart field to the pack
 * field. Each pack is checked for an expired stock period, a treatment type that matches the cart,
 * the cart's volume limit and, when ssNextCartButtonAction is set, whether the cart is still
 * available. Only then is it recorded on the server with loadOnCart. packsLoadedValue and
 * currentVolumeValue are shared with the base form: they add up the loads and are reset when the
 * operator stops, starts a new cart or moves to the next cart.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.Stay;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.sql.Timestamp;

import javax.swing.JOptionPane;

public class LoadCartsForm extends AssemblePackScanForm{
	
	protected JABSRedisplayField packsLoaded;

	
	public LoadCartsForm(Frame f) throws Exception {
		super(f);
		
	}
	
	
	/**
	 * Replaces the base form's first employee field with one keyed "LoadCarts", and hides the
	 * second employee field and quick assemble, since loading needs one employee. Once an employee
	 * is chosen, focus jumps to the cart field.
	 */
	protected void initControls(){
		super.initControls();

		packsLoaded = new JABSRedisplayField();
		packsLoaded.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		srfEmployee1 = new JABSEmployeeSearchField("LoadCarts");
		srfEmployee1.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfEmployee1.setFilterForActivePlantAndDialog(true);
		srfEmployee1.setNotNull(true);
		srfEmployee1.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent event){
                if (srfEmployee1.getSelectedEmployee() != null)
                    IDCodeFieldCart.requestFocus();
            }
        });
		
		srfEmployee2.setVisible(false);
		
		btnQuickAssemble.setVisible(false);
		
		lblEmployee1.setText(res.getString("lblEmployee2"));
		// The unused second-employee label now shows the packs-loaded caption.
		lblEmployee2.setText(res.getString("txtPacksLoaded"));
		lblLastPack.setText(res.getString("titlePack"));
		btnNextCart.setEnabled(false);

		// If the profile fails to load, the error dialog is shown and currentUser stays null, so
		// the employee field stays editable for manual selection.
		SysUserProfile currentUser = null;
		try {
			currentUser = (SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr()
				.genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "");
		}
		if (currentUser!=null && currentUser.getEmployee()!=null) {
			srfEmployee1.setEnabled(false);
			srfEmployee1.setPersistentObject(currentUser.getEmployee());
		}
		
		// The pack field stays disabled until scanEndCart enables it after a good cart scan.
		IDCodeFieldPack.setEnabled(false);
	}
	
	protected void jbInit() {
		super.jbInit();
		underPreviousScan1Panel.addComponent(packsLoaded, 2, 2, 1, 1);
	}


	protected boolean scanStartPack(){
		if(srfEmployee1.getSelectedEmployee() == null){
			JOptionPane.showMessageDialog(parentFrame,
				     resORS.getString("msgSelectAnEmployee"),
				     resORS.getString("Error"),
				     JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return super.scanStartPack();
	}

	
	/**
	 * Refuses a cart scan until an employee is selected, and starts the packs count from zero for
	 * the new cart.
	 */
	protected boolean scanStartCart(){
		if(srfEmployee1.getSelectedEmployee() == null){
			JOptionPane.showMessageDialog(parentFrame,
				     resORS.getString("msgSelectAnEmployee"),
				     resORS.getString("Error"),
				     JOptionPane.ERROR_MESSAGE);
			srfEmployee1.requestFocus();
			return false;
		}
		packsLoadedValue = 0;
		return super.scanStartCart();
	}
	
	/**
	 * After a good cart scan, input switches from the cart field to the pack field. Next cart and
	 * quit are enabled at once only when the cart's status code is "20"; otherwise they wait for
	 * the first good pack in scanEndPack.
	 */
	protected void scanEndCart(){
		if(currentCart != null && scanOkCart){
			IDCodeFieldCart.setEnabled(false);
			IDCodeFieldPack.setEnabled(true);
			IDCodeFieldPack.requestFocus();
			if (currentCart.getStatus().getCode().equalsIgnoreCase("20")){
				btnNextCart.setEnabled(true);
				btnQuit.setEnabled(true);
			}
		}
	}
	
	protected void scanEndPack(){
		if(scanOkPack){
			btnNextCart.setEnabled(true);
			btnQuit.setEnabled(true);
		}
	}
	
	
	/**
	 * Type 1 is the cart scan and returns no item info. Type 2 is the pack scan and is looked up
	 * on the server with the fixed value 29. Any other type also returns null.
	 */
	protected UniqueItemScanInfo getScanInfo(String IDCode, int scanType)throws Exception{
		if(scanType == 1)
			return null;
		else if(scanType == 2)
			return ProxyAppServer.getInstance().getScanMgr().getUniqueItemInfoForScan(IDCode, 29);
		return null;
	}
		
	
	/**
	 * Starts the count from the packs already on the cart; for example, a cart holding 4 shows 4,
	 * and the next pack makes it 5.
	 */
	protected void mapCartSpecificInfo(){
		packsLoadedValue = currentCart.getPacksLoadedNo();
		packsLoaded.setText(packsLoadedValue+"");
	}
	
	
	/**
	 * With no scan info, there is nothing to check and the scan is accepted.
	 */
	protected boolean validateScanInfo(){
		if(uniqueItemScanInfo != null){
			// When compareSQLDates ranks the stock expiration date at or before today, the
			// operator must confirm; answering No rejects the pack.
			if(ABSUtil.compareSQLDates(uniqueItemScanInfo.getStockExpirationDate(), new Date(System.currentTimeMillis())) <= 0){
				if(JOptionPane.showConfirmDialog(parentFrame, 
												 resORS.getString("msgStockPeriodExpired"),
												 resORS.getString("Warning"),
												 JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					return false;
			}
			
			// A cart without a treatment type takes it from its first pack, so the mismatch check
			// below can only fail for later packs.
			if(currentCart.getTreatmentTypeID() <= 0){
				currentCart.setTreatmentTypeID(uniqueItemScanInfo.getTreatmentTypeID());
				currentCart.setTreatmentTypeDesc(uniqueItemScanInfo.getTreatmentTypeDescription());
			}
			// A pack is rejected only when both it and the cart have a treatment type and the two
			// differ.
			if(uniqueItemScanInfo.getTreatmentTypeID() > 0
			   && uniqueItemScanInfo.getTreatmentTypeID() != currentCart.getTreatmentTypeID()
			   && currentCart.getTreatmentTypeID() > 0){
				txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
				txtMessageArea.setText(resORS.getString("msgDifferentSterilizationProcess") + " " + currentCart.getTreatmentTypeDesc());
				return false;
			}
			double volumeUnits = uniqueItemScanInfo.getProductVolumeUnits();
			int cartMaxVol = currentCart.getCartType().getMaxVolume();
			// A limit of zero or less means no limit. Otherwise a pack is rejected when it would
			// push the load past the limit; for example, with a limit of 100, a load of 95 and a
			// pack of 10, the total is 105 and the pack is rejected.
			if(cartMaxVol > 0 && currentVolumeValue + volumeUnits > cartMaxVol){
				txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
			    txtMessageArea.setText(resORS.getString("msgMaximumLoad"));
				return false;
			}
			if(this.ssNextCartButtonAction){
				boolean isCartStillAvailable = true;
				// A server error is only logged and the cart counts as available, because the flag
				// starts as true.
				try {
					isCartStillAvailable = ProxyAppServer.getInstance().getOrsMgr().isCartStillAvailable(currentCart.getID());
				} catch (Exception e) {
					ExceptionHandler.handleWithLogOnly(e, e.getMessage());
				}
				if (!isCartStillAvailable) {
					JOptionPane.showMessageDialog(this,
				            resORS.getString("msgCartIsCompleted1") + " " + (currentCart.getCartUniqueID() != null ? currentCart.getCartUniqueID().getPrimaryID() : currentCart.getCartNumber())+ " " + resORS.getString("msgCartIsCompleted2"), 
				            resORS.getString("msgError"),
				            JOptionPane.ERROR_MESSAGE);
					// Once the cart is completed elsewhere, the form drops it and returns to cart
					// scanning.
					resetCartAndInitializeFormToDefaultStatus();
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Counters and fields change only after loadOnCart returns, so a server exception leaves the
	 * shown count and volume as they were.
	 */
	protected void processScan()throws Exception{
		Stay stay = new Stay();
		// The stay number 35 and type 3 are fixed values sent with every load.
		stay.setStayNr(35);
		stay.setStayType((short) 3);
		ProxyAppServer.getInstance().getOrsMgr().loadOnCart(currentCart.getID(), 
														    uniqueItemScanInfo.getId(), 
															srfEmployee1.getSelectedEmployee().getID(),
															-1L,
															new Timestamp(System.currentTimeMillis()),
															stay,
															0,
															uniqueItemScanInfo.getTreatmentTypeID(),
															-1L);

		packsLoadedValue++;
		packsLoaded.setText(packsLoadedValue+"");
		currentVolumeValue = currentVolumeValue + uniqueItemScanInfo.getProductVolumeUnits();
		currentVol.setText(currentVolumeValue + "");
	}

	protected void actionStop(){
		// Nothing is reset unless the operator confirms.
		int option = JOptionPane.showConfirmDialog(parentFrame, 
				                                   resORS.getString("msgAreYouSure"),
				                                   resORS.getString("Warning"),
				                                   JOptionPane.YES_NO_OPTION);
		if(option == JOptionPane.YES_OPTION){
			// Clears both counters and both groups of result fields, closes the comports for scan
			// type 2 and goes back to waiting for a cart.
			packsLoadedValue = 0;
			currentVolumeValue = 0.0;
			resetFields(1);
			resetFields(2);
			closeComports(2);
			IDCodeFieldPack.setEnabled(false);
			IDCodeFieldCart.setEnabled(true);
			IDCodeFieldCart.requestFocus();
			initializeFormToDefaultStatus();
		}
	}
	
	/**
	 * After the base form's next-cart handling, clears the previous cart's and pack's results and
	 * puts focus back on an empty cart field.
	 */
	protected void actionNextCart(){
		super.actionNextCart();
		resetFields(1);
		resetFields(2);
		IDCodeFieldPack.setEnabled(false);
		IDCodeFieldCart.setEnabled(true);
		IDCodePanelCart.setBackground(savColor);
		IDCodeFieldCart.setText("");
		IDCodeFieldCart.requestFocus();
		
	}
	
	
	/**
	 * Focus goes to the employee editor while no employee is selected. Otherwise it goes to the
	 * cart field when lastFocussedField is 0 or 1, and to the pack field when it is 2; any other
	 * value leaves focus unchanged.
	 */
	public void setFocusFields(){
		
		if(srfEmployee1.getSelectedEmployee() == null)
			this.srfEmployee1.getEditor().getEditorComponent().requestFocusInWindow();
		else if(lastFocussedField == 1 || lastFocussedField == 0)
			IDCodeFieldCart.requestFocus();
		else if(lastFocussedField == 2)
			IDCodeFieldPack.requestFocus();
	}

	/**
	 * Uses the same focus rule as setFocusFields each time the window is activated.
	 */
	public void windowActivated(WindowEvent e) {
		if(srfEmployee1.getSelectedEmployee() == null)
			this.srfEmployee1.getEditor().getEditorComponent().requestFocusInWindow();
		else if(lastFocussedField == 1 || lastFocussedField == 0)
			IDCodeFieldCart.requestFocus();
		else if(lastFocussedField == 2)
			IDCodeFieldPack.requestFocus();
    }

	/**
	 * Type 1 clears the cart results and type 2 clears the pack results; any other type clears
	 * nothing.
	 */
	private void resetFields(int scanType){
		if(scanType == 1){
			cartType.setText("");
			packsLoaded.setText("");
			maxVol.setText("");
			currentVol.setText("");
			titlePreviousScan1.setText(resORS.getString("titlePreviousScan_Text"));
		}
		else if(scanType == 2){
			lastPack.setText("");
			expirationDate.setText("");
			titlePreviousScan2.setText(resORS.getString("titlePreviousScan_Text"));
			// The sterilization field also gets its background back from the form, undoing any
			// colour set earlier.
			sterilizationProcess.setText(null);
			sterilizationProcess.setBackground(this.getBackground());
		}
	}
	
	
	protected boolean isItNecessary(){
		return false;
	}
	
	/**
	 * Follows the base reset with the cart-scan state: pack field off, cart field on and empty,
	 * and the cart panel back to savColor.
	 */
	protected void initializeFormToDefaultStatus(){
		super.initializeFormToDefaultStatus();
		IDCodeFieldPack.setEnabled(false);
		IDCodeFieldCart.setEnabled(true);
		IDCodePanelCart.setBackground(savColor);
		IDCodeFieldCart.setText("");
		IDCodeFieldCart.requestFocus();
	}
}
