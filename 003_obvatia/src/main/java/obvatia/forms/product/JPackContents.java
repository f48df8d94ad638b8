/*
 * Edits one pack-contents entry, which is a product placed inside a parent pack product with its
 * quantity, size, finishing method and placement data. The constructor reads the ORS module flag
 * and the label-printing setting. jbInit builds the widgets through initialize, reads two more
 * settings and lays the form out. mapObjectToScreen fills the widgets from the PackContents and
 * its parent pack, and mapScreenToObject copies them back before create, store or remove hand the
 * object to the product manager. Listeners on the product search field and the size combo check
 * each selection against the parent pack and recompute the theoretical weight on the current
 * object.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JPackContents extends JABSPresentationObject {

	ABSResourceBundle res;
	private JLabel lblPack;
	private JABSRedisplayField txtPack;

	private JLabel lblProduct;
	private JABSProductSearchField srfProduct;

	private JLabel lblSize;
	private SizeDefinitionComboBox cmbSize;

	private JLabel lblFinishingMethod;
	private FinishingMethodComboBox cmbFinishingMethod;

	private JLabel lblQuantity;
	private JABSSpinField spQuantity;

	private JLabel lblLocation;
	private JABSStringTextField txtLocation;

	private JLabel lblRemark;
	private JABSStringTextField txtRemark;

	/**
	 * Holds the ID of the product whose sizes and finishing methods are loaded in the combos, or
	 * -1 when none are loaded, so a repeated selection of the same product does not reload them.
	 */
	private long previousProductID = -1;

	/**
	 * The parent pack product, taken from the parent object in initialize and again in each
	 * mapObjectToScreen; create, the listeners and the row and position defaults all read it.
	 */
	private Product pack;

	private JPanel crtPanel;

	/**
	 * Date from which the pack contents are active
	 */
	private JLabel lblDateActive;
	private JABSDateField dfDateActive;

	/**
	 * Date until which the pack contents are active
	 */
	private JLabel lblDateInactive;
	private JABSDateField dfDateInactive;

	private JLabel lblSequenceNumber;
	private JABSSpinField spSequenceNumber;
	
	private JLabel lblRowNumber;
	private JABSNumberTextField txtRowNumber;

	private JLabel lblPosition;
	private JABSNumberTextField txtPosition;
	
	private JABSCheckBox cbUniquelyCoded;

	/**
	 * Fixed when the form is built, not on each load, and used as the default active date and as
	 * the cut-off for read-only inactive entries.
	 */
	private java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

	private boolean isAllowPackAsContents;
	/**
	 * Setting read in jbInit: 0 shows a sequence number, 1 shows row and position, and any other
	 * value shows neither and saves all three as 0.
	 */
	private int packContentSequence;

	/**
	 * True only when the plant of the current business unit has the ORS module; any lookup failure
	 * leaves it false, which skips the sterile checks on product selection.
	 */
	private boolean hasORS = false;
	private JLabel lblAllow;
	private ABSRBBtnGroup rbAllow;

	/**
	 * The object last shown by mapObjectToScreen; the listeners write the theoretical weight into
	 * it and validateObject reads its dates.
	 */
	private PackContents currentObj;

	/**
	 * Guards the date listeners so that repeated mapObjectToScreen calls do not stack duplicate
	 * listeners on the same fields.
	 */
	private boolean dateListenersAdded = false;

	/**
	 * Read here and again on every mapObjectToScreen; 0 on any failure, and a nonzero value keeps
	 * the date fields editable.
	 */
	private int ssPackLabelPrinting;

	/**
	 * Starts with an empty PackContents so the form has an object before any parent data is
	 * mapped.
	 */
	public JPackContents() {

		this.setCurrentObject(new PackContents());

		crtPanel = this;

		try {
			this.hasORS = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ORS");
		}
		catch (Exception e) {
			this.hasORS = false;
		}
		
		try {
			this.ssPackLabelPrinting = ProxyAppServer.getInstance().getIntegerSettingValue("PACKLABELPRINTING");
		}
		catch (Exception e) {
			this.ssPackLabelPrinting = 0;
		}

	}

	@Override
	public void create() throws Exception {

		PackContents pc = (PackContents) this.getCurrentObject();

		// Nothing is saved and the ID is left unchanged while the parent pack has no positive ID;
		// otherwise the ID returned by the server is written back onto the object.
		if (pack.getID() > 0) {

			long id = ProxyAppServer.getInstance().getProductMgr().addPackContents(pc);

			pc.setID(id);

		}

	}

	@Override
	public PersistentObject load(long id) throws Exception {
		return null;
	}

	@Override
	public void remove() throws Exception {
		ProxyAppServer.getInstance().getProductMgr().deletePackContents(((PackContents) this.getCurrentObject()).getID());
	}

	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getProductMgr().updatePackContents((PackContents) this.getCurrentObject());
	}

	/**
	 * Copies the widgets into the given object and ties it to the current pack; which placement
	 * fields are kept depends on packContentSequence.
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po) {

		PackContents pc = (PackContents) po;
		pc.setPack(pack);

		pc.setProduct(srfProduct.getSelectedProduct());
		pc.setAmount(spQuantity.getIntValue());
		pc.setLocation(txtLocation.getText());
		pc.setRemark(txtRemark.getText());
		pc.setSizeDefinition((SizeDefinition) this.cmbSize.getSelectedItem());
		pc.setFinishingMethod((FinishingMethod) this.cmbFinishingMethod.getSelectedItem());
		if (packContentSequence == 0)
			pc.setPackSequence((short) spSequenceNumber.getIntValue());
		else
			pc.setPackSequence((short) 0);
		pc.setUniquelyCoded(cbUniquelyCoded.isSelected());
		pc.setDateActive(dfDateActive.getSQLDate());
		pc.setDateInactive(dfDateInactive.getSQLDate());
		pc.setAllowPackContents((byte) rbAllow.getSelectedValue());		
		if (packContentSequence == 1) 	
			pc.setRowNumber((txtRowNumber.getText()!=null && !"".equals(txtRowNumber.getText()))? Integer.parseInt(txtRowNumber.getText()): pc.getRowNumber());
		else			
			pc.setRowNumber(0);
		if (packContentSequence == 1)				
			pc.setPositionNumber((txtPosition.getText()!=null && !"".equals(txtPosition.getText()))? Integer.parseInt(txtPosition.getText()): pc.getPositionNumber()); 
		else
			pc.setPositionNumber(0);
		pc.setMTheoreticalWeight(pc.getMTheoreticalWeight());
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {

		// Refreshes pack from the parent object each time, so create and the listeners use the
		// pack that was shown last.
		this.pack = (Product) this.getParentObject();

		boolean visibleORS = false; // default not visible

		PackContents pc = (PackContents) po;
		currentObj = (PackContents) po;

		if (pack != null) {
			if (this.pack.getDescription(ABSSettings.getCurrentLanguage()) == null) {
				txtPack.setText(pack.getCode(), "");
			}
			else {
				txtPack.setText(pack.getCode(), this.pack.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
			}
			// Extra ORS fields (placement and dates) are shown only for a non-null pack whose pack
			// type is 2.
			visibleORS = pack.getPackType() == 2;
		}
		else
			txtPack.setText("");

		SelectionCriteria sc = new SelectionCriteria();
		// Adds a condition on the pack column with value "N" to the product search unless ORS
		// fields are shown and packs are allowed as contents.
		if (!visibleORS || ! isAllowPackAsContents) {
			sc.addCondition("pack", 1, "N", 9);
		}
		
		// check if settings PACKLABELPRINTING in table settings is set to 1
		// if so, then we need to set dates enabled!
		try {
			ssPackLabelPrinting = ProxyAppServer.getInstance().getIntegerSettingValue("PACKLABELPRINTING");
		}
		catch (Exception e) {
			ssPackLabelPrinting = 0;
		}

		// With label printing off, an ORS entry whose inactive date lies before currentDate
		// becomes access level 1; otherwise the parent form's access level is copied. With it on,
		// the access level is left unchanged here and the date fields are enabled and editable.
		if (ssPackLabelPrinting == 0) {
			if (visibleORS && pc.getDateInactive() != null && ABSUtil.compareSQLDates(pc.getDateInactive(), currentDate) < 0) {
				this.setAccessLevel(1);
			} 
			else if (this.getParentDataEntryForm() != null) {
				this.setAccessLevel(this.getParentDataEntryForm().getAccessLevel());
			} 
		}
		else {
			if (this.getParentDataEntryForm() != null) {
				dfDateActive.setEnabled(true);
				dfDateActive.setEditable(true);
				dfDateInactive.setEnabled(true);
				dfDateInactive.setEditable(true);
			}		
		}

		// default present is all products
		srfProduct.setAllowedTypesOfMerchandize(2, 3, 1);
		if (pack != null) {
			// Adds a condition on product_id with the pack's own ID to the product search
			// criteria.
			sc.addCondition("product_id", 2, Long.valueOf(pack.getID()), 9);
			if (pack.getTypeOfMerchandise() == 3) {
				srfProduct.setAllowedTypesOfMerchandize(3);
			}
		}
		srfProduct.setAdditionalSelectionCriteria(sc);

		srfProduct.setPersistentObject(pc.getProduct());
		spQuantity.setIntValue(Double.valueOf(pc.getAmount()).intValue());

		// Visibility follows the same setting that chose the layout in jbInit, and the placement
		// fields also need visibleORS.
		lblSequenceNumber.setVisible(visibleORS && (packContentSequence == 0));
		spSequenceNumber.setVisible(visibleORS && (packContentSequence == 0));
		lblRowNumber.setVisible(visibleORS && (packContentSequence == 1));
		txtRowNumber.setVisible(visibleORS && (packContentSequence == 1));
		lblPosition.setVisible(visibleORS && (packContentSequence == 1));
		txtPosition.setVisible(visibleORS && (packContentSequence == 1));
		
		// Row and position become required only while they are visible.
		if (txtRowNumber.isVisible()) 
			txtRowNumber.setNotNull(true);
		if (txtPosition.isVisible())
			txtPosition.setNotNull(true);
			
		// In mode 1 the row is proposed as the pack's highest row plus one and the position as the
		// pack's value for that row, so a pack whose highest row is 4 proposes row 5; this needs a
		// non-null pack. Other modes show the stored values and enable them unless the access
		// level is 1 or the mode is 3.
		if (this.getMode() == 1) {
			txtRowNumber.setValue(pack.getMaxDefRowNumber()+1);
			txtRowNumber.setEnabled(true);
			txtRowNumber.setEditable(true);
			txtPosition.setValue(pack.getMaxDefPositionNumber((int)txtRowNumber.getValue()));
			txtPosition.setEnabled(true);
			txtPosition.setEditable(true);
		}
		else {
			// enable only if the access level is not read-only and not in render mode
			txtRowNumber.setValue(pc.getRowNumber());
			txtRowNumber.setEnabled(this.getAccessLevel()!=1 && this.getMode()!=3);
			txtRowNumber.setEditable(true);
			txtPosition.setValue(pc.getPositionNumber());
			txtPosition.setEnabled(this.getAccessLevel()!=1 && this.getMode()!=3);
			txtPosition.setEditable(true);
		}       
		
		if (!spSequenceNumber.isVisible())
			spSequenceNumber.setNotNull(false);

		try {
			// Modes 1 and 4 propose the pack's highest sequence number plus one, and other modes
			// show the stored one; any exception, such as one from a null pack, goes to the
			// exception handler and the spinner keeps its value.
			if (this.getMode() == 1 || this.getMode() == 4) {
				spSequenceNumber.setIntValue(pack.getMaxDefSequenceNumber()+1);
			} 
			else {
				spSequenceNumber.setIntValue(pc.getPackSequence());
			}
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		txtLocation.setText(pc.getLocation());
		txtRemark.setText(pc.getRemark());

		// The combos are reloaded for the stored product before its size and finishing method are
		// selected, so the items exist to be selected; with no product both are emptied and
		// previousProductID is reset.
		if (pc.getProduct() != null) {
			cmbSize.refreshWithoutStar(pc.getProduct().getID());
			cmbFinishingMethod.refresh(pc.getProduct().getID());
			cmbSize.setSelectedItem(pc.getSizeDefinition());
			cmbFinishingMethod.setSelectedItem(pc.getFinishingMethod());
			previousProductID = pc.getProduct().getID();
		}
		else {

			cmbSize.removeAllItems();

			cmbFinishingMethod.removeAllItems();

			previousProductID = -1;

		}

		// In mode 1 the checkbox is left alone so the value set by the product listener stays.
		if (this.getMode() != 1) {
			// pc.getProduct() can be null
			if (pc.getProduct() != null) {
				cbUniquelyCoded.setSelected(pc.isUniquelyCoded());
			}
		}

		lblDateActive.setVisible(visibleORS);
		dfDateActive.setVisible(visibleORS);
		// Hidden date fields still get values, the current date and the ABS maximum date, and
		// these are saved by mapScreenToObject.
		if (dfDateActive.isVisible()) {
			dfDateActive.setDate((pc != null && pc.getDateActive() != null ? pc.getDateActive() : currentDate));
		}
		else {
			dfDateActive.setDate(currentDate);
		}
		lblDateInactive.setVisible(visibleORS);
		dfDateInactive.setVisible(visibleORS);
		if (dfDateInactive.isVisible()) {
			dfDateInactive.setDate((pc != null && pc.getDateInactive() != null ? pc.getDateInactive() : ABSUtil
					.getABSMaxDate()));
		}
		else {
			dfDateInactive.setDate(ABSUtil.getABSMaxDate());
		}
		
		// The listeners are added only on the first call. Any date change enables the parent's
		// save and exit buttons.
		if (!dateListenersAdded) {
		dfDateActive.addDateChangeListener(new DateChangeListener() {
			@Override
			public void dateChanged(DateChangeEvent e) {
				if (JPackContents.this.getParentDataEntryForm() != null){
					JPackContents.this.getParentDataEntryForm().enableSaveExitButtons(true);
				}
			}
		});	
		
		dfDateInactive.addDateChangeListener(new DateChangeListener() {
			@Override
			public void dateChanged(DateChangeEvent e) {
				if (JPackContents.this.getParentDataEntryForm() != null){
					JPackContents.this.getParentDataEntryForm().enableSaveExitButtons(true);
				}
			}
		});	
			dateListenersAdded = true;
		}
		
		// the checkbox is always disabled; the allow options are only enabled when uniquely coded
		cbUniquelyCoded.setEnabled(false);		
		// Options 2 and 3 additionally need a product of merchandise type 2, the same rule the
		// product listener applies on selection.
		rbAllow.setEnabled(cbUniquelyCoded.isSelected() && this.getMode()!=3);
		rbAllow.setSelectedValue(pc.getAllowPackContents());
		if (pc != null && pc.getProduct() != null) {
			rbAllow.getRBButton(2).setEnabled(cbUniquelyCoded.isSelected() && pc.getProduct().getTypeOfMerchandise() == 2 && this.getMode()!=3);
			rbAllow.getRBButton(3).setEnabled(cbUniquelyCoded.isSelected() && pc.getProduct().getTypeOfMerchandise() == 2 && this.getMode()!=3);
		}
	}

	/**
	 * Builds every widget and reads the resource bundle; jbInit calls it before laying them out,
	 * and the value limits set here bound what the user can enter.
	 */
	protected void initialize() {

		res = ABSResourceBundle.getBundle("Product_Res");

		this.pack = (Product) this.getParentObject();

		lblPack = new JLabel();
		lblPack.setText(res.getString("lblPack_Text"));

		txtPack = new JABSRedisplayField();
		txtPack.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblPack.setLabelFor(txtPack);

		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));

		srfProduct = new JABSProductSearchField();
		srfProduct.setFilterForActive(true);
		srfProduct.setType('B');
		srfProduct.setNotNull(true);
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfProduct.setFilterForBusinessUnit(false);
		srfProduct.setDisplayOneColumn(false);
		srfProduct.getAccessibleContext().setAccessibleName(res.getString("lblProduct_Text"));
		lblProduct.setLabelFor(srfProduct);

	
		srfProduct.addActionListener(new MyActionListener());

		this.previousProductID = -1;

		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize_Text"));

		cmbSize = SizeDefinitionComboBox.createComboBox();
		cmbSize.setNotNull(true);
		cmbSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbSize.addActionListener(new MySizeActionListener());
		lblSize.setLabelFor(cmbSize);

		lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));

		cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFinishingMethod.setNotNull(true);
		cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblFinishingMethod.setLabelFor(cmbFinishingMethod);

		lblQuantity = new JLabel();
		lblQuantity.setText(res.getString("lblQuantity_Text"));

		spQuantity = new JABSSpinField();
		spQuantity.setNotNull(true);
		// Quantity must lie between 1 and 99999.
		spQuantity.setMinMaxValues(1, 99999);
		spQuantity.getAccessibleContext().setAccessibleName(res.getString("lblQuantity_Text"));
		lblQuantity.setLabelFor(spQuantity);

		lblLocation = new JLabel();
		lblLocation.setText(res.getString("lblLocation_Text"));

		txtLocation = new JABSStringTextField();
		txtLocation.setNoOfChars(6);
		txtLocation.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblLocation.setLabelFor(txtLocation);

		lblRemark = new JLabel();
		lblRemark.setText(res.getString("lblRemark_Text"));

		txtRemark = new JABSStringTextField();
		txtRemark.setNoOfChars(80);
		txtRemark.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblRemark.setLabelFor(txtRemark);

		lblSequenceNumber = new JLabel();
		lblSequenceNumber.setText(res.getString("SequenceNumber"));

		spSequenceNumber = new JABSSpinField();
		spSequenceNumber.setMinMaxValues(1, 99999);
		spSequenceNumber.getAccessibleContext().setAccessibleName(res.getString("SequenceNumber"));
		lblSequenceNumber.setLabelFor(spSequenceNumber);

		lblRowNumber = new JLabel();
		lblRowNumber.setText(res.getString("lblRowNumber"));
		
		txtRowNumber = new JABSNumberTextField(2);
		lblRowNumber.setLabelFor(txtRowNumber);
		
		// Rows run from 1 to 30 and positions from 1 to 4.
		txtRowNumber.setMinValue(1L);
		txtRowNumber.setMaxValue(30L);
		// Pressing Enter in the row field proposes the pack's position value for the entered row;
		// row 0 or a missing pack leaves the position unchanged.
		txtRowNumber.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if ((int) txtRowNumber.getValue() > 0 && pack != null) {
					txtPosition.setValue(pack.getMaxDefPositionNumber((int) txtRowNumber.getValue()));
				}
			}
		});
		
		// On losing focus the position is recomputed the same way, and a value of 5 or more, which
		// is above the position maximum of 4, also shows a warning that all positions of the row
		// are filled.
		this.txtRowNumber.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				 if ((int) txtRowNumber.getValue() > 0 && pack != null) {
					 int posNumber = pack.getMaxDefPositionNumber((int) txtRowNumber.getValue());
					 if(posNumber >= 5) {
						 JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgAllPositionsFilled"), res.getString("msgWarning1"), JOptionPane.WARNING_MESSAGE);
					 }
					 txtPosition.setValue(posNumber);
				 }
			}
		});
		
		lblPosition = new JLabel();
		lblPosition.setText(res.getString("lblPositionNumber"));
		
		txtPosition = new JABSNumberTextField(2);
		txtPosition.setMinValue(1L);
		txtPosition.setMaxValue(4L);
		lblPosition.setLabelFor(txtPosition);
		
		cbUniquelyCoded = new JABSCheckBox(res.getString("UniquelyCoded"));
		
		lblDateActive = new JLabel();
		lblDateActive.setText(res.getString("DateActive"));
		dfDateActive = new JABSDateField();

		lblDateInactive = new JLabel();
		lblDateInactive.setText(res.getString("DateInactive"));
		dfDateInactive = new JABSDateField();

		lblAllow = new JLabel(res.getString("lblAllow"));
		// RBAllow reads res in its constructor, so it can only be built after the bundle is loaded
		// above.
		rbAllow = (new RBAllow()).createABSRBBtnGroup();

	}

	/**
	 * Builds the widgets first, because the settings and layout below need them, then arranges
	 * them in one grid panel placed on the west side.
	 */
	@Override
	protected void jbInit() {

		this.initialize();
		// Stays false when the setting cannot be read; the failure is reported through the
		// exception handler.
		this.isAllowPackAsContents = false; // not allowed by default
		try {
			this.isAllowPackAsContents = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWPACKSASCONTENTS");
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// get the setting to know if sequence nummer or row / position must be enabled
		packContentSequence = ProxyAppServer.getInstance().getIntegerSettingValue("PACKCONTENTSEQUENCE");

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblPack, 1, 1, 1, 1);
		gridBagPanel.addComponent(txtPack, 1, 2, 5, 1);

		gridBagPanel.addComponent(lblProduct, 2, 1, 1, 1);
		gridBagPanel.addComponent(srfProduct, 2, 2, 5, 1);

		gridBagPanel.addComponent(lblSize, 3, 1, 1, 1);
		gridBagPanel.addComponent(cmbSize, 3, 2, 5, 1);

		gridBagPanel.addComponent(lblFinishingMethod, 4, 1, 1, 1);
		gridBagPanel.addComponent(cmbFinishingMethod, 4, 2, 5, 1);

		gridBagPanel.addComponent(lblQuantity, 5, 1, 1, 1);

		// The quantity row holds either the sequence spinner or the row and position fields,
		// chosen once here by packContentSequence; later visibility changes in mapObjectToScreen
		// never add the other set.
		ABSGridBagPanel seqPanel = new ABSGridBagPanel();

		seqPanel.addComponent(spQuantity, 1, 1);
		if (packContentSequence == 0) {
			seqPanel.addComponent(lblSequenceNumber, 1, 2);
			seqPanel.addComponent(spSequenceNumber, 1, 3);
		}
		else {
			seqPanel.addComponent(lblRowNumber, 1, 2);
			seqPanel.addComponent(txtRowNumber, 1, 3);
			seqPanel.addComponent(lblPosition, 1, 4);
			seqPanel.addComponent(txtPosition, 1, 5);
		}

		gridBagPanel.addFilledComponent(seqPanel, 5, 2, 1, 1, 13);

		gridBagPanel.addComponent(lblLocation, 6, 1, 1, 1);
		gridBagPanel.addComponent(txtLocation, 6, 2, 1, 1);
		gridBagPanel.addComponent(lblRemark, 7, 1, 1, 1);
		gridBagPanel.addComponent(txtRemark, 7, 2, 5, 1);
		gridBagPanel.addComponent(cbUniquelyCoded, 8, 1, 1, 1);

		gridBagPanel.addComponent(lblAllow, 9, 1, 1, 1);
		gridBagPanel.addComponent(rbAllow.getRBButton(0), 9, 2, 1, 1);
		gridBagPanel.addComponent(rbAllow.getRBButton(1), 10, 2, 1, 1);
		gridBagPanel.addComponent(rbAllow.getRBButton(2), 11, 2, 1, 1);
		gridBagPanel.addComponent(rbAllow.getRBButton(3), 12, 2, 1, 1);

		gridBagPanel.addComponent(lblDateActive, 13, 1, 1, 1);
		gridBagPanel.addComponent(dfDateActive, 13, 2, 1, 1);
		gridBagPanel.addComponent(lblDateInactive, 14, 1, 1, 1);
		gridBagPanel.addComponent(dfDateInactive, 14, 2, 1, 1);

		this.setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.WEST);

	}

	@SuppressWarnings({ "unchecked", "unused" })
	@Override
	protected boolean validateObject() {

		if (!super.validateObject()) {
			return false;
		}

		FinishingMethod selectedFM = (FinishingMethod) this.cmbFinishingMethod.getSelectedItem();
		Product parentProduct = (Product) this.getParentObject();

		boolean giveMsgFM = false;
		// The warning is shown when the parent product has no finishing methods at all, or when
		// none of them equals the selected one.
		if (parentProduct.getAllProductFinishingMethods() != null
				&& parentProduct.getAllProductFinishingMethods().size() != 0) {

			Iterator it = parentProduct.getAllProductFinishingMethods().iterator();

			boolean foundFM = false;
			while (it.hasNext() && !foundFM) {

				ProductFinishingMethod pfm = (ProductFinishingMethod) it.next();

				if (pfm.equals(selectedFM)) {
					foundFM = true;
				}

			}

			giveMsgFM = !foundFM;

		}
		else {
			giveMsgFM = true;
		}

		// Only a warning; validation continues and can still succeed.
		if (giveMsgFM) {

			JOptionPane.showMessageDialog(this, res.getString("msgNoneFM"), res.getString("msgWarning1"),
					JOptionPane.WARNING_MESSAGE);

		}

		// An active date later than the inactive date compares above 0, which rejects the entry;
		// equal dates are accepted.
		if (ABSUtil.compareSQLDates(currentObj.getDateActive(), currentObj.getDateInactive()) > 0) {

			JOptionPane.showMessageDialog(this, res.getString("msgDateActiveInactiveValidation"), res.getString("msgWarning1"),
					JOptionPane.WARNING_MESSAGE);

			return false;

		}

		return true;

	}

	/**
	 * Handles a product chosen in the search field. Each failed rule shows a warning, clears the
	 * selection and returns before the combos, checkbox or weight change.
	 */
	private class MyActionListener extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {

			if (e.getSource() == srfProduct && srfProduct != null && srfProduct.getSelectedProduct() != null) {

				Product product = srfProduct.getSelectedProduct();

				// the selected product may not be a parent pack of this pack
				try {
					boolean isParentpack = ProxyAppServer.getInstance().getProductMgr()
							.isParentPack(pack.getID(), product.getID());
					if (isParentpack) {
						JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgPackINPack"), res
								.getString("msgWarning1"), JOptionPane.WARNING_MESSAGE);
						srfProduct.setPersistentObject(null);
						return;
					}
				}
				catch (Exception ex) {
					srfProduct.setPersistentObject(null);
					return;
				}

				// Rules apply only with the ORS module and are checked in order, so the first
				// match wins. A product with OR-contents value 0 is always rejected. In a pack
				// with sterile flag 1, a product with pack type 0 and value 1 is rejected by the
				// first branch, and any other product whose value is neither 2 nor 3 is rejected
				// by the last. With sterile flag 0, a pack-type-0 product with value 2 is
				// rejected.
				if (hasORS) {

					if (product.getOrPackContentsAllowed() == 0) {
						// Product is not OR allowed !
						JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgProductNotORAllowed"), res
								.getString("msgWarning1"), JOptionPane.WARNING_MESSAGE);
						srfProduct.setPersistentObject(null);
						return;
					} 
					// STERILE pack, NON STERILE contents
					else if (pack.getProductORPack() != null
							&& pack.getProductORPack().getSterile() == 1
							&& product.getPackType() == 0
							&& product.getOrPackContentsAllowed() == 1) {
						JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgProductContentForNONSterile"),
								res.getString("msgWarning1"), JOptionPane.WARNING_MESSAGE);
						srfProduct.setPersistentObject(null);
						return;
					} 
					// NON STERILE pack, STERILE contents
					else if (pack.getProductORPack() != null
							&& pack.getProductORPack().getSterile() == 0
							&& product.getPackType() == 0
							&& product.getOrPackContentsAllowed() == 2) {
						JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgProductContentForSterile"),
								res.getString("msgWarning1"), JOptionPane.WARNING_MESSAGE);
						srfProduct.setPersistentObject(null);
						return;
					} 
					// STERILE pack, NON STERILE contents
					else if (pack.getProductORPack() != null
							&& pack.getProductORPack().getSterile() == 1
							&& product.getOrPackContentsAllowed() != 2
							&& product.getOrPackContentsAllowed() != 3) {
						JOptionPane.showMessageDialog(getParentFrame(),
								res.getString("msgORSterileCannotContainNONSterile"), res.getString("msgWarning1"),
								JOptionPane.WARNING_MESSAGE);
						srfProduct.setPersistentObject(null);
						return;
					}

				}

				// Reloads sizes and finishing methods only when the product differs from the one
				// already loaded.
				if (previousProductID != product.getID()) {

					cmbSize.refreshWithoutStar(product.getID());
					cmbFinishingMethod.refresh(product.getID());

					previousProductID = product.getID();

				}

				// select first finishing method for this product
				if (cmbFinishingMethod.getModel().getSize() > 0) {
					cmbFinishingMethod.setSelectedIndex(0);
				}

				// The checkbox follows the product's unique-pool flag, and the allow options
				// follow it too, with options 2 and 3 also needing merchandise type 2.
				cbUniquelyCoded.setSelected(product.isUniquePoolItem());
				rbAllow.setEnabled(product.isUniquePoolItem());
				rbAllow.getRBButton(2).setEnabled(product.isUniquePoolItem() && product.getTypeOfMerchandise() == 2);
				rbAllow.getRBButton(3).setEnabled(product.isUniquePoolItem() && product.getTypeOfMerchandise() == 2);

				// The weight is recomputed only when the current object already has a size; it
				// becomes 0 when the server call fails.
				if (pack != null && currentObj != null && currentObj.getSizeDefinition() != null) {
					PackContents pc = (PackContents) currentObj;
					double mTheoreticalWeight = 0d;
					try {
						mTheoreticalWeight = ProxyAppServer.getInstance().getProductMgr().getMTheoreticalWeightForPack(product.getID(), product.getID(), pc.getSizeDefinition().getID(), ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
					}
					catch (Exception ex) {
						ExceptionHandler.handle(ex);
					}
					pc.setMTheoreticalWeight(mTheoreticalWeight);
				}

			}
		}
	}

	/**
	 * Recomputes the theoretical weight on the current object from the size now selected in the
	 * combo, whenever a product is selected and the pack and current object exist; a failed call
	 * stores 0.
	 */
	private class MySizeActionListener extends AbstractAction {

		public void actionPerformed(ActionEvent e) {

			if (srfProduct != null && srfProduct.getSelectedProduct() != null) {
				Product product = srfProduct.getSelectedProduct();
				if (pack != null && currentObj != null && cmbSize.getSelectedItem() != null) {
					PackContents pc = (PackContents) currentObj;
					double mTheoreticalWeight = 0d;
					try {
						mTheoreticalWeight = ProxyAppServer.getInstance().getProductMgr().getMTheoreticalWeightForPack(product.getID(), product.getID(), ((SizeDefinition) cmbSize.getSelectedItem()).getID(), ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
					}
					catch (Exception ex) {
						ExceptionHandler.handle(ex);
					}
					pc.setMTheoreticalWeight(mTheoreticalWeight);
				}
			}
		}
	}

	/**
	 * Sets the sequence spinner directly; mapScreenToObject keeps it only when packContentSequence
	 * is 0.
	 */
	public void setSeqNumber(int seqNo) {
		spSequenceNumber.setIntValue(seqNo);
	}

	/**
	 * used to select the type of pack or the product itself = Any pack,
	 * Container, Bag, Product itself
	 */
	@SuppressWarnings("serial")
	private class RBAllow extends ABSRBBtnGroupModel {

		/**
		 * Each option's value equals its array index; options 2 and 3 are the ones enabled only
		 * for products of merchandise type 2.
		 */
		public RBAllow() {
			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = 0; // OCA_ANY
			optionText[0] = res.getString("rb1AllowPC");
			optionValues[1] = 1; // OCA_CONTAINER
			optionText[1] = res.getString("rb2AllowPC");
			optionValues[2] = 2; // OCA_BAG
			optionText[2] = res.getString("rb3AllowPC");
			optionValues[3] = 3; // OCA_PRODUCTITSELF
			optionText[3] = res.getString("rb4AllowPC");
		}

	}

}
