/*
 * A push button that opens a SelectLocationDlg for choosing stock-room locations and forwards most
 * of its public calls straight to that dialog. The constructor builds the dialog once, with
 * criteria limiting stock rooms to the current business unit and an override that shows the extra
 * receive column only when receiveItems is false. Clicking runs actionsBeforeOpenDlg, passes
 * oosRestriction and shows the dialog. The PropertyChangeListener given to the button is handed to
 * the dialog. setParentFrame and reinitializeSelectLocationDialog dispose the current dialog and
 * build a new one.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.swing.ABSSettings;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class RowLocationButton extends JABSButton {

	/**
	 * Supplies the button text and the message shown when building the dialog fails.
	 */
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res");

	SelectLocationDlg selectLocationDlg;
	PropertyChangeListener propertyChangeListener;
	Frame parentFrame;
	private final boolean receiveItems;
	/**
	 * Sent to the dialog on every open; it stays -1 until setOosRestriction changes it.
	 */
	private int oosRestriction = -1;

	public RowLocationButton(final PropertyChangeListener propertyChangeListener, final Frame parentFrame) {
		this(propertyChangeListener, parentFrame, true);
	}

	public RowLocationButton(final PropertyChangeListener propertyChangeListener, final Frame parentFrame, boolean receiveItems) {
		super(true);
		this.receiveItems = receiveItems;
		setRequestFocusEnabled(true);
		setFocusable(true);
		setFocusPainted(true);
		setTABTraverseable(true);
		setText(this.res.getString("btnRowLocation"));
		setABSText();
		setPreferredSize(new Dimension(30, 30));
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				openSelectionDialog();
			}
		});
		this.propertyChangeListener = propertyChangeListener;
		this.parentFrame = parentFrame;

		// An exception here is reported with the msgDialog text and leaves selectLocationDlg null,
		// in which case openSelectionDialog does nothing.
		try {
			destroySelectLocationDlg();
			// The anonymous subclass reads the button's receiveItems, so the extra column appears
			// only for buttons built with receiveItems false. setReceiveItems later changes the
			// dialog, not this override.
			selectLocationDlg = new SelectLocationDlg(propertyChangeListener, parentFrame, getSelectionCriteriaForStockRoomCombo()) {
				@Override
				protected boolean addExtraColumnForReceive() {
					return !RowLocationButton.this.receiveItems;
				}
			};
		} catch (final Exception e) {
			ExceptionHandler.handle(e, this.res.getString("msgDialog"));
		}
	}

	/**
	 * Adds one condition matching managedByBU to the ID of ABSSettings' current business unit; a
	 * new object is built on each call.
	 */
	public SelectionCriteria getSelectionCriteriaForStockRoomCombo() {
		final SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("managedByBU", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
		return sc;
	}

	/**
	 * actionsBeforeOpenDlg runs first so subclasses can update the dialog before oosRestriction is
	 * passed and the dialog is shown.
	 */
	protected void openSelectionDialog() {
		actionsBeforeOpenDlg();
		if (selectLocationDlg != null) {
			selectLocationDlg.setOosRestriction(getOosRestriction());
			selectLocationDlg.setVisible(true);
		}
	}

	protected void actionsBeforeOpenDlg() {
	}

	@Override
	public void actionDestroy() {
		destroySelectLocationDlg();
		super.actionDestroy();
	}

	/**
	 * Clears setOpenComportsOnCurrentForm, then disposes the dialog. It is called before each
	 * replacement and from actionDestroy so the old dialog is disposed, not left behind. It does
	 * nothing when no dialog exists.
	 */
	private void destroySelectLocationDlg() {
		if (selectLocationDlg != null) {
			selectLocationDlg.setOpenComportsOnCurrentForm(false);
			selectLocationDlg.dispose();
		}
	}

	/**
	 * 
	 * @param selectionMode
	 *        -> a constant from
	 *        among values:ListSelectionModel.SINGLE_SELECTION,ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
	 */
	public void setTableSelectionMode(final int selectionMode) {
		selectLocationDlg.setTableSelectionMode(selectionMode);
	}

	/**
	 * @param firePropertyName
	 *        -> propertyName fired to the listener when dialog
	 *        closes
	 */
	public void setFirePropertyName(final String firePropertyName) {
		selectLocationDlg.setFirePropertyName(firePropertyName);
	}

	/**
	 * The button is enabled only when a stock room, product and size definition are all set.
	 * Customer, quality grade and quantity go to the dialog but do not affect enabling.
	 */
	public void setFields(final ArrayList stockrooms, final StockRoom stockRoom, final Product product, final SizeDefinition sizeDefinition,
			final Customer customerRelated, final boolean customerOwned, final QualityGrade qualityGrade, final int qtyRequired) {

		selectLocationDlg.setFields(stockrooms, stockRoom, product, sizeDefinition, customerRelated, customerOwned, qualityGrade, qtyRequired);
		setEnabled((stockRoom != null) && (product != null) && (sizeDefinition != null));
	}

	public void setFields(final StockRoom stockRoom, final Product product, final SizeDefinition sizeDefinition, final Customer customerRelated,
			final boolean customerOwned, final QualityGrade qualityGrade, final int qtyRequired) {

		selectLocationDlg.setFields(stockRoom, product, sizeDefinition, customerRelated, customerOwned, qualityGrade, qtyRequired);
		setEnabled((stockRoom != null) && (product != null) && (sizeDefinition != null));
	}

	/**
	 * Without a stock room, enabling depends instead on product, size definition and quality grade
	 * all being non-null.
	 */
	public void setFields(final Product product, final SizeDefinition sizeDefinition, final Customer customerRelated, final boolean customerOwned,
			final QualityGrade qualityGrade, final int qtyRequired) {

		selectLocationDlg.setFields(product, sizeDefinition, customerRelated, customerOwned, qualityGrade, qtyRequired);
		setEnabled((product != null) && (sizeDefinition != null) && (qualityGrade != null));
	}

	public ArrayList<StockRoomLocation> getDefaultLocations() {
		return getDefaultLocations(true);
	}

	public ArrayList<StockRoomLocation> getDefaultLocations(boolean includeQtyAndActualItemsOnStock) {
		return selectLocationDlg.getDefaultLocations(includeQtyAndActualItemsOnStock);
	}

	public ArrayList<StockRoomLocation> getSelectedLocations() {
		return selectLocationDlg.getSelectedLocations();
	}

	public StockRoom getStockRoom() {
		return selectLocationDlg.getStockRoom();
	}

	public void selectLocation(final StockRoomLocation srl) {
		selectLocationDlg.selectLocation(srl);
	}

	/**
	 * The field still refers to the disposed dialog afterwards, so later delegating calls reach
	 * that disposed window.
	 */
	public void disposeDialog() {
		selectLocationDlg.setOpenComportsOnCurrentForm(false);
		selectLocationDlg.dispose();
	}

	public void setInnitialSelectedLocations(final ArrayList selectedLocations) {
		selectLocationDlg.setInnitialSelectedLocations(selectedLocations);
	}

	public void setQuantityRequired(final int qtyRequired) {
		selectLocationDlg.setQuantityRequired(qtyRequired);
	}

	public int getQuantityRequired() {
		return selectLocationDlg.getQuantityRequired();
	}

	public boolean areLocationsStillValid(final ArrayList crtSelectedLocations) {
		return selectLocationDlg.areLocationsStillValid(crtSelectedLocations);
	}

	public void setParentFrame(final Frame frame) {
		// Nothing happens for a null frame, when no parent frame was ever set, or when the frame
		// is unchanged.
		if ((frame == null) || (parentFrame == null)) {
			return;
		}
		if (frame.equals(parentFrame)) {
			return;
		}
		parentFrame = frame;
		try {
			destroySelectLocationDlg();
			// The dialog is rebuilt from the listener and frame only, without the business-unit
			// criteria or the receive-column override used by the constructor.
			selectLocationDlg = new SelectLocationDlg(propertyChangeListener, frame);
		} catch (final Exception e) {
			ExceptionHandler.handle(e, this.res.getString("msgDialog"));
		}
	}

	public void setReceiveItems(boolean receiveItems) {
		selectLocationDlg.setReceiveItems(receiveItems);
	}

	/**
	 * Reinitializes the select location dialog
	 */
	public void reinitializeSelectLocationDialog() {
		try {
			destroySelectLocationDlg();
			// Rebuilds with the current listener, parent frame and business-unit criteria, but
			// without the constructor's addExtraColumnForReceive override. Values set earlier
			// through setFields or setFirePropertyName belonged to the old dialog instance and are
			// not on the new one.
			selectLocationDlg = new SelectLocationDlg(propertyChangeListener, parentFrame, getSelectionCriteriaForStockRoomCombo());
		} catch (final Exception e) {
			ExceptionHandler.handle(e, this.res.getString("msgDialog"));
		}
	}

	/**
	 *
	 * @return the oosRestriction
	 */
	public int getOosRestriction() {
		return oosRestriction;
	}

	/**
	 *
	 * @param oosRestriction the oosRestriction to set
	 */
	public void setOosRestriction(int oosRestriction) {
		this.oosRestriction = oosRestriction;
	}

}
