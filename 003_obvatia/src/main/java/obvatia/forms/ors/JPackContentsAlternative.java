/*
 * Edits one alternative for an entry of a pack's contents: a substitute product and size for the
 * entry's standard product and size. The parent object is a PackContents. mapObjectToScreen shows
 * the parent's pack, product and size as read-only text and fills the alternative product search
 * field and size combo. mapScreenToObject copies those choices back and flags the record for
 * insert or update. load, create, store and remove hand the object to the application server's
 * product manager and only log exceptions. The size list is rebuilt whenever a product is shown or
 * picked, and the standard size is dropped when the chosen product equals the standard product, so
 * that pair is not offered as its own alternative.
 */
package obvatia.forms.ors;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.ors.PackContentsAlternative;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class JPackContentsAlternative extends JABSPresentationObject {
	private JLabel lblPack;
	private JABSRedisplayField txtPack;
	private JLabel lblProduct;
	private JABSRedisplayField txtProduct;
	private JLabel lblSizeDefinition;
	private JABSRedisplayField txtSizeDefinition;
	private JLabel lblAlternativeProduct;
	private JABSProductSearchField srfAlternativeProduct;
	private JLabel lblAlternativeSizeDefinition;
	private SizeDefinitionComboBox cmbAlternativeSizeDefinition;

	private ABSResourceBundle res;
	/**
	 * Read from the server setting in initialize; it chooses pack-type filter 1 or 2 for the
	 * product search field.
	 */
	private boolean allowPacksAsContents;
	/**
	 * IDs of the parent's standard product and size, set in mapObjectToScreen; they stay -1 until
	 * a parent is shown. They are compared with the chosen product's ID to decide whether the
	 * standard size must be removed.
	 */
	private long currentPackProductID = -1L, currentPackSizeID = -1L;
	/**
	 * Set in mapObjectToScreen and read by mapScreenToObject to choose the record's database flag.
	 */
	private boolean isInserting;

	/**
	 * Delegates to the three-argument constructor with fixed mode and access values and no
	 * data-entry form.
	 */
	public JPackContentsAlternative() {
		this(3, 1, null);
	}

	public JPackContentsAlternative(int mode, int accessLevel, DataEntryFormIC dataEntryFormIC) {
		super(mode, accessLevel, dataEntryFormIC);
		// Starts with an empty PackContentsAlternative so the form has a current object before
		// anything is loaded.
		setCurrentObject(new PackContentsAlternative());
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		PackContentsAlternative packContentsAlternative = (PackContentsAlternative) po;
		PackContents packContents = (PackContents) getParentObject();

		// An alternative without a product has not been saved yet, so the form treats it as an
		// insert.
		if (packContentsAlternative.getProduct() == null)
			isInserting = true;
		else
			isInserting = false;

		// Without a parent, only isInserting is updated; the text fields and stored IDs keep their
		// previous values.
		if (packContents == null)
			return;

		currentPackProductID = packContents.getProduct().getID();
		currentPackSizeID = packContents.getSizeDefinition().getID();

		// Descriptions are looked up in the current language; when none exists, the code is shown
		// with empty description text.
		DescriptionObject descObj = packContents.getPack().getDescription(ABSSettings.getCurrentLanguage());
		txtPack.setText(packContents.getPack().getCode(), (descObj == null ? "" : descObj.getDescription()));

		descObj = packContents.getProduct().getDescription(ABSSettings.getCurrentLanguage());
		txtProduct.setText(packContents.getProduct().getCode(), (descObj == null ? "" : descObj.getDescription()));

		descObj = packContents.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage());
		txtSizeDefinition.setText(packContents.getSizeDefinition().getCode(), (descObj == null ? "" : descObj.getDescription()));

		srfAlternativeProduct.setPersistentObject(packContentsAlternative.getProduct());

		// Filter 1 is used only when the pack has an OR pack record whose sterile value is 1; a
		// missing record or any other value selects filter 2.
		if (packContents.getPack().getProductORPack() != null && packContents.getPack().getProductORPack().getSterile() == 1)
			srfAlternativeProduct.setFilterForSterileOnORPacks(1);
		else
			srfAlternativeProduct.setFilterForSterileOnORPacks(2);
		
		// The size list is rebuilt for the selected product, or with 0 when none is selected.
		cmbAlternativeSizeDefinition.refreshWithoutStar(srfAlternativeProduct.getSelectedProduct() == null ? 0 : 
			srfAlternativeProduct.getSelectedProduct().getID());
		
		// Example: with standard product 10 and size 20, choosing product 10 removes size 20 from
		// the list, while choosing product 11 keeps every size.
		if (packContentsAlternative.getProduct() != null &&
			packContentsAlternative.getProduct().getID() == currentPackProductID)
			cmbAlternativeSizeDefinition.removeThisProdSize(currentPackProductID, currentPackSizeID);

		// The saved size is selected only after the list is rebuilt, so it is matched against the
		// current entries.
		cmbAlternativeSizeDefinition.setSelectedItem(packContentsAlternative.getSizeDefinition());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		PackContentsAlternative packContentsAlternative = (PackContentsAlternative) po;

		// The parent is re-attached on every save, so the record always points at the PackContents
		// being edited.
		packContentsAlternative.setPackContents((PackContents) getParentObject());
		packContentsAlternative.setProduct((Product) srfAlternativeProduct.getPersistentObject());
		packContentsAlternative.setSizeDefinition((SizeDefinition) cmbAlternativeSizeDefinition.getSelectedItem());
		// 'I' marks a new record and 'U' an existing one, following isInserting.
		packContentsAlternative.setDbFlag(isInserting ? 'I' : 'U');
	}

	@Override
	public PersistentObject load(long oID) {
		// The pack contents set from oID is replaced on the next line by the form's parent, which
		// is what the child load receives. Any exception is logged and null is returned.
		try {
			PackContentsAlternative pc = new PackContentsAlternative(oID); //Load current PackContentsAlternative
			pc.setPackContents(new PackContents(oID));
			pc.setPackContents((PackContents) getParentObject()); //Load related PackContents
			return ProxyAppServer.getInstance().getProductMgr().genericChildLoad(pc, PackContentsAlternative.class);
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			return null;
		}
	}

	@Override
	public void store() {
		try {
			// Exceptions are only logged and not rethrown, so the caller sees no failure; the same
			// applies to create and remove.
			ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}

	@Override
	public void create() {
		try {
			// The parent is attached before creating, and the ID returned by the server is written
			// back onto the current object.
			PersistentObject po = getCurrentObject();
			((PackContentsAlternative)po).setPackContents((PackContents)getParentObject());
			po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}

	@Override
	public void remove() {
		try {
			ProxyAppServer.getInstance().getProductMgr().genericChildDelete((PackContentsAlternative) getCurrentObject(), PackContentsAlternative.class);
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}

	
	/**
	 * The setting is read before the search field is built because it decides that field's
	 * pack-type filter.
	 */
	protected void initialize()
	{
		allowPacksAsContents = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWPACKSASCONTENTS");
		res = ABSResourceBundle.getBundle("Product_Res");
		  lblPack = new JLabel();
		  lblPack.setText(res.getString("Pack"));

		  txtPack = new JABSRedisplayField();
		  txtPack.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		  lblProduct = new JLabel();
		  lblProduct.setText(res.getString("lblStandardProduct"));

		  txtProduct = new JABSRedisplayField();
		  txtProduct.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		  lblSizeDefinition = new JLabel();
		  lblSizeDefinition.setText(res.getString("lblStandardSize"));

		  txtSizeDefinition = new JABSRedisplayField();
		  txtSizeDefinition.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		  lblAlternativeProduct = new JLabel();
		  lblAlternativeProduct.setText(res.getString("lblAlternativeProduct"));

		  srfAlternativeProduct = new JABSProductSearchField();
		  if (allowPacksAsContents)
			  srfAlternativeProduct.setFilterForPackType(1);
		  else
			  srfAlternativeProduct.setFilterForPackType(2);
		  srfAlternativeProduct.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		  // Both alternative inputs are marked not-null, so a product and a size are both
		  // required.
		  srfAlternativeProduct.setNotNull(true);
		  // Repeats the size-list rebuild from mapObjectToScreen each time the user picks a
		  // product, including removal of the standard size when the standard product is chosen
		  // again.
		  srfAlternativeProduct.addActionListener(new ActionListener() {
			  @Override
			  public void actionPerformed(ActionEvent e) {
				  cmbAlternativeSizeDefinition.refreshWithoutStar(srfAlternativeProduct.getSelectedProduct() == null ? 0 : 
					  srfAlternativeProduct.getSelectedProduct().getID());
				  if (srfAlternativeProduct.getSelectedProduct() != null && srfAlternativeProduct.getSelectedProduct().getID() == currentPackProductID)
					  cmbAlternativeSizeDefinition.removeThisProdSize(currentPackProductID, currentPackSizeID);
			  }
		  });
		  
		  lblAlternativeProduct.setLabelFor(srfAlternativeProduct);
		  
		  lblAlternativeSizeDefinition = new JLabel();
		  lblAlternativeSizeDefinition.setText(res.getString("lblAlternativeSize"));
		  cmbAlternativeSizeDefinition = SizeDefinitionComboBox.createComboBox();
		  cmbAlternativeSizeDefinition.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		  cmbAlternativeSizeDefinition.setNotNull(true);

		  lblAlternativeSizeDefinition.setLabelFor(cmbAlternativeSizeDefinition);
	}

	/**
	 * Builds five rows, each with a label in column 1 and a field in column 2 spanning three
	 * columns; idx advances once per row.
	 */
	@Override
	protected void jbInit()
	{
		this.initialize();
		
		int idx = 1;
		
		ABSGridBagPanel headerPanel = new ABSGridBagPanel();
		headerPanel.addComponent(lblPack, idx, 1);
		headerPanel.addFilledComponent(txtPack, idx++, 2, 3,1, 2);
		headerPanel.addComponent(lblProduct, idx, 1);
		headerPanel.addFilledComponent(txtProduct, idx++, 2, 3,1, 2);
		headerPanel.addComponent(lblSizeDefinition, idx, 1);
		headerPanel.addFilledComponent(txtSizeDefinition, idx++, 2, 3,1, 2);
		headerPanel.addComponent(lblAlternativeProduct, idx, 1);
		headerPanel.addFilledComponent(srfAlternativeProduct, idx++, 2, 3, 1, 2);
		headerPanel.addComponent(lblAlternativeSizeDefinition, idx, 1);
		headerPanel.addFilledComponent(cmbAlternativeSizeDefinition, idx++, 2, 3,1, 2);

		this.setLayout(new BorderLayout());
		this.add(headerPanel, BorderLayout.CENTER);
	}
}
