/*
 * Edits rental quantity adjustments for a product list per distribution point in a data entry
 * dialog. The constructor checks two plant modules: WASHROOM enlarges the dialog and
 * RELATEDLOANBILLING sets hasRelatedLoanBilling. Without that flag the four navigation actions and
 * canChangeRecord fall back to JDataEntryDialog. With it, navigation skips records whose ID is -1,
 * and a record may be changed in any mode except 1. setVisible enables database access only when
 * the parent presentation object holds a record with an ID other than -1.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Cursor;

/**
 * <p>Title: RentalQuantityAdjustmentDialog</p>
 * <p>Description: RentalQuantityAdjustmentDialo to show and if neccesary adjust
 * the quantity 	of products on loan of a distrubutionpoint </p>
 *
 */
public class RentalQuantityAdjustmentDialog extends JDataEntryDialog {
	/**
	 * Must be set before actionOpen runs in mode 2, which reads its parent object.
	 */
	public JABSTablePanel myTablePanel;
	ABSResourceBundle res = ABSResourceBundle.getBundle(
		"ProductListPerCustomer_Res");
	/**
	 * Stays false when the module lookup fails, so the dialog then uses the standard navigation.
	 */
	boolean hasRelatedLoanBilling = false;

	/**
	 * Constructor
	 * @param accessLevel int
	 * @param myModel IABSTableModel
	 * @throws Exception
	 */
	public RentalQuantityAdjustmentDialog(int accessLevel,
										  IABSTableModel myModel) throws
		Exception {
		super(accessLevel, myModel, true);
		try {
			if (ProxyAppServer.getInstance().hasModule(ABSSettings.
				getCurrentBusinessUnit().getPlant().getCode(),
				"WASHROOM")) {
				// The size is set only when the WASHROOM module exists for the current plant; a
				// failed lookup keeps the default size and only reports the error.
				this.setSize(500, 600);
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		setTitleForm(res.getString("titleRental_Quantity"));

		try {
			hasRelatedLoanBilling = ProxyAppServer.getInstance().hasModule(ABSSettings.
				getCurrentBusinessUnit().getPlant().getCode(),
				"RELATEDLOANBILLING");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			hasRelatedLoanBilling = false;
		}
	}
/**
 * Create presentation object 
 * @return JABSPresentationObject
 */
	protected JABSPresentationObject createPresentationObject() {
		return new JRentalQuantityAdjustment(this);
	}

	/**
	 * db access is only enabled when the parent object is an existing record
	 * 
	 * @param visible boolean
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		RentalQuantityAdjustmentTable rqat = (RentalQuantityAdjustmentTable)
			getTablePanel();
		JRentalQuantityAdjustments jrqa = null;
		if (rqat != null) {
			jrqa = (JRentalQuantityAdjustments) rqat.getParentPresentationObject();
		}
		// A missing table panel, a missing parent presentation object, no current parent record or
		// an unsaved one with ID -1 each disable database access.
		if (jrqa == null || jrqa.getCurrentObject() == null ||
			jrqa.getCurrentObject().getID() == -1) {
			setDbAccessEnabled(false);
		} else {
			setDbAccessEnabled(true);
		}
	}
/**
 * action to open the dialog with the current object 
 *  
 * @param mode int
 * @param tablePanel JABSTablePanel
 * @param parentPresentationObject JABSPresentationObjectGeneric
 * @return boolean
 */
	public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel,
		JABSPresentationObjectGeneric parentPresentationObject) {
		boolean result = super.actionOpen(mode, tablePanel, parentPresentationObject);

		// In mode 2 the new adjustment is linked to the ProductListPerDistributionPoint that is
		// the parent object of myTablePanel, after the base open has prepared the presentation
		// object.
		if (mode == 2) {
			ProductListPerDistributionPoint plpd =
				(ProductListPerDistributionPoint) myTablePanel.
				getParentObjectSimple();
			( (RentalQuantityAdjustment) getPresentationObject().getObject()).
				setProductListPerDistributionPoint(plpd);
		}

		return result;
	}
	/**
	 * overrule standard go to the first row 
	 */
	public synchronized boolean actionFirst() {
		if (!hasRelatedLoanBilling){
			return super.actionFirst();
		}else{
			// The outer try only holds the finally, which resets the wait cursor and updates the
			// memory information on every exit, including the early return of false.
			try {
				try {
					actionRecordUnblock();
					getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Runs only when the record can be changed and the iterator has a previous
					// entry; otherwise nothing moves and true is returned.
					if (canChangeRecord() && iterator.hasPrevious()){
						RentalQuantityAdjustment rqa =
							(RentalQuantityAdjustment)tableModel.getObjectAt(iterator.getFirstIndex());

						// A record with ID -1 at the first index is passed over by calling
						// actionNext; when no record follows, the call returns false.
						if (rqa.getID() == -1L) {
							if (!iterator.hasNext()){
								return false;
							}
							actionNext();
						}
						updateNavigationButtons();
						absPresentationObject.setSomethingChanged(false);
						updatePresentationObject(iterator.getCurrentIndex());
					}
					return true;
				} catch (TableModelConstraintException tce) {
				} catch (Exception e) {
					ExceptionHandler.handleWithDialog(e, e.getMessage());
					return false;
				}
				// A TableModelConstraintException is swallowed and ends here, returning true
				// without a dialog.
				return true;
			}finally {
				getRootPane().setCursor(Cursor.getDefaultCursor());
				MainFrame.getInstance().updateClientMemoryUsageInformation();
			}
		}
	}
	/**
	 * overrule standard button go to the next row 
	 */
	public synchronized boolean actionNext() {
		if (!hasRelatedLoanBilling){
			return super.actionNext();
		}else{
			try {
				try {
					actionRecordUnblock();
					getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					if (canChangeRecord() && iterator.hasNext()) {
						RentalQuantityAdjustment rqa =
							(RentalQuantityAdjustment)tableModel.getObjectAt(iterator.getNextIndex());

						// An unsaved next record with ID -1 is passed over by calling actionNext
						// again; Java monitors are reentrant, so this synchronized call does not
						// block itself. When no further record exists it returns false instead.
						if (rqa.getID() == -1L) {
							if (!iterator.hasNext()){
								return false;
							}
							actionNext();
						}
						updateNavigationButtons();
						absPresentationObject.setSomethingChanged(false);
						updatePresentationObject(iterator.getCurrentIndex());
					}
					return true;
				} catch (TableModelConstraintException tce) {
				} catch (Exception e) {
					e.printStackTrace();
					ExceptionHandler.handleWithDialog(e, e.getMessage());
					return false;
				}
				return true;
			} finally {
				getRootPane().setCursor(Cursor.getDefaultCursor());
				MainFrame.getInstance().updateClientMemoryUsageInformation();
			}
		}
	}
	/**
	 * overrule standard go to the previous row 
	 */
	public synchronized boolean actionPrevious(){
		if (!hasRelatedLoanBilling){
			return super.actionPrevious();
		}else{
			try {
				try {
					actionRecordUnblock();
					getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					if (canChangeRecord() && iterator.hasPrevious()){
						RentalQuantityAdjustment rqa =
							(RentalQuantityAdjustment)tableModel.getObjectAt(iterator.getPreviousIndex());
						// Skips backwards in the same way: an ID -1 record at the previous index
						// leads to another actionPrevious, or to false when nothing precedes it.
						if (rqa.getID() == -1L) {
							if (!iterator.hasPrevious()){
								return false;
							}
							actionPrevious();
						}
						updateNavigationButtons();
						absPresentationObject.setSomethingChanged(false);
						updatePresentationObject(iterator.getCurrentIndex());
					}
					return true;
				} catch (TableModelConstraintException tce) {
				} catch (Exception e) {
					ExceptionHandler.handleWithDialog(e, e.getMessage());
					return false;
				}
				return true;
			}finally {
				getRootPane().setCursor(Cursor.getDefaultCursor());
				MainFrame.getInstance().updateClientMemoryUsageInformation();
			}
		}
	}
	/**
	 * overrule standard go to the last row
	 */
	public synchronized boolean actionLast() {
		if (!hasRelatedLoanBilling){
				return super.actionLast();
		}else{
			try {
				try {
					actionRecordUnblock();
					getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Unlike actionFirst, the guard here is hasNext, so nothing happens when no
					// next entry exists.
					if (canChangeRecord() && iterator.hasNext()){
						RentalQuantityAdjustment rqa =
							(RentalQuantityAdjustment)tableModel.getObjectAt(iterator.getLastIndex());

						// When the record at the last index has ID -1 it is passed over by
						// stepping back with actionPrevious, or the call returns false if nothing
						// precedes it.
						if (rqa.getID() == -1L) {
							if (!iterator.hasPrevious()){
								return false;
							}
							actionPrevious();
						}
						updateNavigationButtons();
						absPresentationObject.setSomethingChanged(false);
						updatePresentationObject(iterator.getCurrentIndex());
					}
					return true;
				} catch (TableModelConstraintException tce) {
				} catch (Exception e) {
					ExceptionHandler.handleWithDialog(e, e.getMessage());
					return false;
				}
				return true;
			}finally {
				getRootPane().setCursor(Cursor.getDefaultCursor());
				MainFrame.getInstance().updateClientMemoryUsageInformation();
			}
		}
	}

	/**
	 * overrule standard dialog components - with related loan billing the record
	 * may always be changed unless the dialog is in mode 1
	 * 
	 * @return boolean
	 */
	protected boolean canChangeRecord(){
		// With related loan billing every mode except 1 allows a change, overriding the base
		// check; in mode 1, or without the module, the base rule applies.
		if (hasRelatedLoanBilling && getMode() != 1){
			return true;
		} else {
			return super.canChangeRecord();
		}
	}

}
