/*
 * Shows and edits one UniqueBundle: jbInit builds the input fields and a two-tab pane,
 * mapObjectToScreen fills them from the bundle, mapScreenToObject writes customer, product, size,
 * finishing method and quantity back, and load and store go through the scan manager of
 * ProxyAppServer. The customerID field is shared state. It is taken from the bundle's customer or
 * from the search field, may be replaced by the ID from the customer manager's
 * getCustomerRelatedInfo, and then picks which refresh overload the size and finishing method
 * boxes use. The listeners form a chain: a customer choice refreshes products and then sizes and
 * finishing methods, and a size choice fetches a packing amount into the quantity. enableFields
 * decides what is editable from the status code, contents type, access level and the contents
 * table.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.scan.UniqueBundleItemLink;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** 
 * The screen used to edit or view the
 * attributes of UniqueBundle business objects.
 */
public class JUniqueIDBundle extends JABSPresentationObject
{
	//Resource bundle used to retrieve GUI text.
	ABSResourceBundle res;

	//GUI components
	JLabel lblUniqueID;
	JABSRedisplayField txtUniqueID;
	JLabel lblCreationDate;
	JABSRedisplayDate txtCreationDate;

	JLabel lblCustomer;
	JABSCheckBox cbSpecific;
	JABSCustomerSearchField srfCustomer;

	JABSFaddingLabel titleContents;
	JLabel lblProduct;
	ProductComboBox cmbProduct;
	JLabel lblSize;
	SizeDefinitionComboBox cmbSize;
	JLabel lblFinishingMethod;
	FinishingMethodComboBox cmbFinishingMethod;
	JLabel lblQuantity;
	JABSSpinField sfQuantity;

	JABSFaddingLabel titleUniqueBundleHistory;
	JLabel lblCurrentStatus;
	JABSRedisplayField txtCurrentStatus;
	JLabel lblCurrentStay;
	JABSRedisplayField txtCurrentStay;

	JABSFaddingLabel titleScannedOnDeliveryNote;
	JLabel lblDeliveryNote;
	JABSRedisplayField txtDeliveryNote;
	JLabel lblScanDate;
	JABSRedisplayDate txtScanDate;
	JLabel lblCustomer2;
	JABSRedisplayField txtCustomer;
	JLabel lblDepartment;
	JABSRedisplayField txtDepartment;
	JLabel lblConsumptionPoint;
	JABSRedisplayField txtConsumptionPoint;

	/**
	 * Lists the bundle's item links. enableFields scans its data array, so it must be populated
	 * before enableFields runs.
	 */
	UniqueBundleContentTable contentTable;

	/**
	 * Read once in the constructor from the UNIQUEBUNDLEFIXEDQUANTITY setting. When true,
	 * enableFields keeps the quantity spinner disabled. It stays false if the lookup throws.
	 */
	boolean settingFixedQuantity;

	/**
	 * 0 means no customer. Any value above 0 makes the size and finishing method boxes use their
	 * customer-aware refresh.
	 */
	long customerID;

	//Reference to the business object being edited or viewed
	protected UniqueBundle ub;

	/**
	 * Constructor.
	 * Creates screen without connecting it to a data entry form.
	 */
	public JUniqueIDBundle()
	{
		//Create the business object to be edited
		setCurrentObject(new UniqueBundle());
		// A failing setting lookup is passed to ExceptionHandler and the screen is still built.
		try
		{
			settingFixedQuantity = ProxyAppServer.getInstance().getBooleanSettingValue
					("UNIQUEBUNDLEFIXEDQUANTITY");
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Sends values from the business object (model) to the screen.
	 * @param po the UniqueBundle business object whose attribute values are to be copied.
	 */
	protected void mapObjectToScreen(PersistentObject po)
	{
		ub = (UniqueBundle)po;
		// A bundle without a product returns before any field is set, so the screen keeps what it
		// showed before. Every later line relies on getProduct() being non-null.
		if(ub.getProduct() == null) return;
		// Reset first, so a previous bundle's customer cannot influence this bundle's combo
		// refreshes.
		customerID = 0;
		if(ub.getCustomer() != null)
		{
			customerID = ub.getCustomer().getID();
			// When getCustomerRelated() is anything but 1, the customer's ID is replaced by the ID
			// returned from getCustomerRelatedInfo. If that call fails, the error is handled and
			// the customer's own ID is kept.
			if(ub.getCustomer().getCustomerRelated() != 1)
			{
				try
				{
					customerID = ProxyAppServer.getInstance().getCustomerMgr()
							.getCustomerRelatedInfo(customerID).getID();
				}
				catch(Exception e)
				{
					ExceptionHandler.handle(e);
				}
			}
		}
		txtUniqueID.setText(ub.getPrimaryID());
		txtCreationDate.setDate(ub.getCreationDate());
		cbSpecific.setSelected(ub.getCustomer() != null); //See if the object contains a specific customer
		//reference or applies to all customers.
		srfCustomer.setPersistentObject(ub.getCustomer());
		// Products are listed for the resolved customerID, which may differ from the bundle
		// customer's own ID, and the bundle's product is selected afterwards.
		cmbProduct.refreshBundleProducts(customerID);
		cmbProduct.setSelectedItem(ub.getProduct());

		//See if we can load real client specific product size definitions
		if(customerID > 0) cmbSize.refresh(customerID, ub.getProduct().getID());
		else cmbSize.refresh(ub.getProduct().getID());
		cmbSize.setSelectedItem(ub.getSizeDefinition());

		//See if we can load real client specific finishing methods
		if(customerID > 0) cmbFinishingMethod.refresh(customerID, ub.getProduct().getID());
		else cmbFinishingMethod.refresh(ub.getProduct().getID());
		cmbFinishingMethod.setSelectedItem(ub.getFinishingMethod());

		//Set quantity field min and max according to pack/no pack.
		if(ub.getProduct() != null && ub.getProduct().isPack())
			sfQuantity.setMinMaxValues(1, 999);
		else sfQuantity.setMinMaxValues(2, 999);
		// The range is set just before the value. Pack products allow 1 to 999 and all other
		// products 2 to 999, so a non-pack bundle cannot show a quantity of 1.
		sfQuantity.setIntValue(ub.getQuantity());
		// Uses the status description in the current language when one exists, otherwise the
		// factory description. getDescription is called once to test and once to read.
		txtCurrentStatus.setText(ub.getStatus().getDescription(obvatia.swing.ABSSettings
				.getCurrentLanguage()) !=
				null ? (ub.getStatus().getDescription(obvatia.swing.ABSSettings
				.getCurrentLanguage()).getDescription()) :
				ub.getStatus().getFactoryDescription());
		// Same language fallback as the status field, applied to the stay.
		txtCurrentStay.setText(ub.getStay().getDescription(obvatia.swing.ABSSettings
				.getCurrentLanguage()) !=
				null ? (ub.getStay().getDescription(obvatia.swing.ABSSettings.getCurrentLanguage())
				.getDescription()) : ub.getStay().getFactoryDescription());
		// Appending "" turns the numeric delivery note number into text.
		txtDeliveryNote.setText(ub.getDeliveryNoteNumber() + "");
		txtScanDate.setDate(ub.getOutscanDate());
		// Customer, department and consumption point all come from the distribution point's
		// department chain. Without a distribution point, all three fields are cleared.
		if(ub.getDistributionPoint() != null)
		{
			txtCustomer.setText(ub.getDistributionPoint().getDepartment().getCustomer().getNumber() +
					"",
					ub.getDistributionPoint().getDepartment().getCustomer().getName());
			txtDepartment.setText(ub.getDistributionPoint().getDepartment().getNumber() + "",
					ub.getDistributionPoint().getDepartment().getDescription());
			txtConsumptionPoint.setText(ub.getDistributionPoint().getDistributionPointNumber() + "",
					ub.getDistributionPoint().getDescription());
		}
		else
		{
			txtCustomer.setText("");
			txtDepartment.setText("");
			txtConsumptionPoint.setText("");
		}
		// The table is filled before enableFields, which reads its rows to decide whether the
		// specific box may be unchecked.
		contentTable.populate(ub.getID());
		// Fields can only be editable when the status code equals "10". The contents type is
		// passed on to decide the content inputs.
		enableFields(ub.getStatus().getCode().equals("10"), ub.getContentsType());
	}

	/**
	 * Sends values from the screen to the business object (model).
	 *
	 * @param po the UniqueBundle business object whose attributes are to be set.
	 */
	protected void mapScreenToObject(PersistentObject po)
	{
		// This local ub shadows the field, so the object passed in is written, not the one held by
		// the screen.
		UniqueBundle ub = (UniqueBundle)po;
		// actionSpecific clears the search field when the box is unchecked, so the customer is
		// written from that cleared field.
		ub.setCustomer(srfCustomer.getSelectedCustomer());
		ub.setProduct((Product)cmbProduct.getSelectedItem());
		ub.setSizeDefinition((SizeDefinition)cmbSize.getSelectedItem());
		ub.setFinishingMethod((FinishingMethod)cmbFinishingMethod.getSelectedItem());
		ub.setQuantity(sfQuantity.getIntValue());
	}

	/**
	 * Enables/disables fields based on the status of the business object and on
	 * the user's access level
	 * @param b boolean- true- if the business object is in status "10".
	 * @param contentType String - only "N" bundles allow editing product, size, finishing method and quantity
	 */

	protected void enableFields(boolean b, String contentType)
	{
		// Narrows the caller's flag: editing needs both the status condition and an access level
		// of 0.
		b = (b && getAccessLevel() == 0);
		cbSpecific.setEnabled(b);
		if(b)
		{
			//If there's already a related customer, do not allow setting it to null
			ArrayList content = contentTable.getTableModel().getDataArray();
			// Only when editable, the links are scanned until the first unique item with a related
			// customer. Such an item disables the specific box, so the customer cannot be removed.
			if(content != null)
			{
				Iterator it = content.iterator();
				boolean foundCustomer = false;
				while(it.hasNext() && !foundCustomer)
				{
					UniqueBundleItemLink ubil = (UniqueBundleItemLink)it.next();
					if(ubil.getUniqueItem().getRelatedCustomer() != null) foundCustomer = true;
				}
				if(foundCustomer) cbSpecific.setEnabled(false);
			}
		}
		// Runs after the box's enabled state is final, so the search field follows it.
		actionSpecific();
		// Product, size, finishing method and quantity need contents type "N", and quantity also
		// needs settingFixedQuantity false. Example: status "10", level 0, type "N", fixed
		// quantity true gives editable combos and a locked spinner.
		cmbProduct.setEnabled(b && contentType.equals("N"));
		cmbSize.setEnabled(b && contentType.equals("N"));
		cmbFinishingMethod.setEnabled(b && contentType.equals("N"));
		sfQuantity.setEnabled(b && contentType.equals("N") && !settingFixedQuantity);
		// An editable bundle passes the screen's own access level to the table. Otherwise the
		// table always gets 1.
		if(b)
		{
			contentTable.setAccessLevel(getAccessLevel());
		}
		else
		{
			contentTable.setAccessLevel(1);
		}
	}

	/**
	 * Loads the UniqueBundle with the given ID.
	 *
	 * @return the loaded UniqueBundle
	 * @throws Exception if the loading fails.
	 */
	public PersistentObject load(long oID) throws Exception
	{
		// Generic load with UniqueBundle.class as the type to build.
		return ProxyAppServer.getInstance().getScanMgr().genericLoad(oID, UniqueBundle.class);
	}

	/**
	 * Stores the current UniqueBundle.
	 * @throws Exception if the update fails.
	 */
	public void store() throws Exception
	{
		// Stores getCurrentObject(), which is not necessarily the ub field last shown.
		ProxyAppServer.getInstance().getScanMgr().genericUpdate(getCurrentObject());
	}

	/**
	 * Empty method.
	 * @throws Exception not thrown.
	 */
	public void create() throws Exception
	{
	}

	/**
	 * Empty method.
	 * @throws Exception not thrown.
	 */
	public void remove() throws Exception
	{
	}

	//Initializes all components.
	protected void jbInit()
	{
		// Loaded first because every label below reads its text from this bundle.
		res = ABSResourceBundle.getBundle("UniqueBundle_Res");
		lblUniqueID = new JLabel();
		lblUniqueID.setText(res.getString("lblUniqueID_Text"));
		txtUniqueID = new JABSRedisplayField();
		txtUniqueID.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblCreationDate = new JLabel();
		lblCreationDate.setText(res.getString("lblCreationDate_Text"));
		txtCreationDate = new JABSRedisplayDate(4);
		txtCreationDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		cbSpecific = new JABSCheckBox();
		cbSpecific.setText(res.getString("cbSpecific_Text"));
		// Toggling the box re-runs actionSpecific to enable, or clear and disable, the search
		// field.
		cbSpecific.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionSpecific();
			}
		});
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setFilterForBusinessUnit(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		SelectionCriteria sc = new SelectionCriteria();
		// Extra criteria on customerRelated are passed to the search field, alongside the business
		// unit filter set above.
		sc.addCondition("customerRelated", 2, Integer.valueOf(0), 9);
		srfCustomer.setAdditionalSelectionCriteria(sc);
		// Picking a customer starts the refresh chain in actionCustomerSelected.
		srfCustomer.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionCustomerSelected();
			}
		});

		titleContents = new JABSFaddingLabel();
		titleContents.setText(res.getString("titleContents_Text"));

		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));
		cmbProduct = ProductComboBox.createComboBox();
		cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Product selection changes refresh the size and finishing method lists through
		// actionProductSelected.
		cmbProduct.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionProductSelected();
			}
		});
		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize_Text"));
		cmbSize = SizeDefinitionComboBox.createComboBox();
		cmbSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Size selection changes replace the quantity with the packing amount through
		// actionSizeSelected. The finishing method box below gets no listener.
		cmbSize.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionSizeSelected();
			}
		});
		lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
		cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblQuantity = new JLabel();
		lblQuantity.setText(res.getString("lblQuantity_Text"));
		sfQuantity = new JABSSpinField();
		// Initial range. mapObjectToScreen raises the minimum to 2 for non-pack products.
		sfQuantity.setMinMaxValues(1, 999);
		titleUniqueBundleHistory = new JABSFaddingLabel();
		titleUniqueBundleHistory.setText(res.getString("titleUniqueBundleHistory_Text"));
		lblCurrentStatus = new JLabel();
		lblCurrentStatus.setText(res.getString("lblCurrentStatus_Text"));
		txtCurrentStatus = new JABSRedisplayField();
		txtCurrentStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblCurrentStay = new JLabel();
		lblCurrentStay.setText(res.getString("lblCurrentStay_Text"));
		txtCurrentStay = new JABSRedisplayField();
		txtCurrentStay.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		titleScannedOnDeliveryNote = new JABSFaddingLabel();
		titleScannedOnDeliveryNote.setText(res.getString("titleScannedOnDeliveryNote_Text"));
		lblDeliveryNote = new JLabel();
		lblDeliveryNote.setText(res.getString("lblDeliveryNote_Text"));
		txtDeliveryNote = new JABSRedisplayField();
		txtDeliveryNote.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblScanDate = new JLabel();
		lblScanDate.setText(res.getString("lblScanDate_Text"));
		txtScanDate = new JABSRedisplayDate(4);
		txtScanDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblCustomer2 = new JLabel();
		lblCustomer2.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment_Text"));
		txtDepartment = new JABSRedisplayField();
		txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblConsumptionPoint = new JLabel();
		lblConsumptionPoint.setText(res.getString("lblConsumptionPoint_Text"));
		txtConsumptionPoint = new JABSRedisplayField();
		txtConsumptionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// The table receives this screen as its owner.
		contentTable = new UniqueBundleContentTable(this);
		contentTable.setPreferredSize(new Dimension(400, 200));

		// The upper grid holds identity, customer and contents inputs. Placed WEST in a
		// BorderLayout panel, it keeps its preferred width.
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblUniqueID, 1, 1);
		gridBagPanel.addComponent(txtUniqueID, 1, 2, 2, 1);
		gridBagPanel.addComponent(lblCreationDate, 1, 4);
		gridBagPanel.addFilledComponent(txtCreationDate, 1, 5, 1, 1, GridBagConstraints.HORIZONTAL);

		gridBagPanel.addComponent(lblCustomer, 2, 1);
		gridBagPanel.addComponent(cbSpecific, 2, 2);
		gridBagPanel.addComponent(srfCustomer, 2, 3, 3, 1);
		gridBagPanel.addFilledComponent(titleContents, 3, 1, 5, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblProduct, 4, 1);
		gridBagPanel.addFilledComponent(cmbProduct, 4, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblSize, 5, 1);
		gridBagPanel.addFilledComponent(cmbSize, 5, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblFinishingMethod, 6, 1);
		gridBagPanel.addFilledComponent(cmbFinishingMethod, 6, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblQuantity, 7, 1);
		gridBagPanel.addComponent(sfQuantity, 7, 2, 4, 1);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(gridBagPanel, BorderLayout.WEST);
		// The second grid holds the read-only status, stay and delivery note fields for the
		// history tab.
		ABSGridBagPanel gridBagPanel2 = new ABSGridBagPanel();
		gridBagPanel2.addFilledComponent(titleUniqueBundleHistory, 1, 1, 4, 1,
				GridBagConstraints.HORIZONTAL);
		gridBagPanel2.addComponent(lblCurrentStatus, 2, 1);
		gridBagPanel2.addComponent(txtCurrentStatus, 2, 2);
		gridBagPanel2.addComponent(lblCurrentStay, 3, 1);
		gridBagPanel2.addComponent(txtCurrentStay, 3, 2);
		gridBagPanel2.addFilledComponent(titleScannedOnDeliveryNote, 4, 1, 4, 1,
				GridBagConstraints.HORIZONTAL);
		gridBagPanel2.addComponent(lblDeliveryNote, 5, 1);
		gridBagPanel2.addComponent(txtDeliveryNote, 5, 2);
		gridBagPanel2.addComponent(lblScanDate, 5, 3);
		gridBagPanel2.addComponent(txtScanDate, 5, 4);
		gridBagPanel2.addComponent(lblCustomer2, 6, 1);
		gridBagPanel2.addFilledComponent(txtCustomer, 6, 2, 3, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel2.addComponent(lblDepartment, 7, 1);
		gridBagPanel2.addFilledComponent(txtDepartment, 7, 2, 3, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel2.addComponent(lblConsumptionPoint, 8, 1);
		gridBagPanel2.addFilledComponent(txtConsumptionPoint, 8, 2, 3, 1, GridBagConstraints
				.HORIZONTAL);

		// Two tabs: history fields and the contents table. The history grid sits NORTH in panel2,
		// so it keeps its preferred height.
		JTabbedPane tabPane = new JTabbedPane();
		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.add(gridBagPanel2, BorderLayout.NORTH);

		tabPane.addTab(res.getString("Bundle_History"), panel2);
		tabPane.addTab(res.getString("Unique_Contents"), contentTable);

		// The inputs sit on top and the tab pane takes the remaining space.
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(tabPane, BorderLayout.CENTER);

	}

	/*
	 * Actions related methods - Enablings of fields based on user actions (buttons, etc)
	 */

	/**
	 *	In case the user checks or unchecks the specific customer box,
	 * this method activates or deactivates the customer search box accordingly.
	 */
	protected void actionSpecific()
	{
		// A selected box passes its own enabled state to the search field, so a disabled box also
		// keeps the search field disabled. An unselected box clears the search field and disables
		// it.
		if(cbSpecific.isSelected()) srfCustomer.setEnabled(cbSpecific.isEnabled());
		else
		{
			srfCustomer.setPersistentObject(null);
			srfCustomer.setEnabled(false);
		}
	}

	/**
	 * Refreshes the combo boxes of products, product sizes and finishing methods
	 * according to the customer selected in the search box.
	 */
	protected void actionCustomerSelected()
	{
		// Resolves the customer like mapObjectToScreen, except the related-info lookup runs for
		// every selected customer without the getCustomerRelated check. On failure the selected
		// customer's own ID is kept.
		customerID = 0;
		if(srfCustomer.getSelectedCustomer() != null)
		{
			customerID = srfCustomer.getSelectedCustomer().getID();
			try
			{
				customerID = ProxyAppServer.getInstance().getCustomerMgr().getCustomerRelatedInfo(
						customerID).getID();
			}
			catch(Exception e)
			{
				ExceptionHandler.handle(e);
			}
		}
		// The product chosen before the refresh is selected again afterwards.
		Object prevObj = cmbProduct.getSelectedItem();
		cmbProduct.refreshBundleProducts(customerID);
		cmbProduct.setSelectedItem(prevObj);
		// Called directly so sizes and finishing methods are refreshed for the new customerID.
		actionProductSelected();
	}

	/**
	 * Refreshes the combo boxes of product sizes and finishing methods
	 * when the user selects a product in the corresponding combo box.
	 */
	protected void actionProductSelected()
	{
		// Stays 0 with no product selected, and 0 is still passed to the refresh calls.
		long productID = 0;
		if(cmbProduct.getSelectedItem() != null) productID = ((Product)cmbProduct.getSelectedItem())
				.getID();
		// Each box's selection is saved before its refresh and set again afterwards.
		Object prevObj = cmbSize.getSelectedItem();
		if(customerID > 0) cmbSize.refresh(customerID, productID);
		else cmbSize.refresh(productID);
		cmbSize.setSelectedItem(prevObj);
		prevObj = cmbFinishingMethod.getSelectedItem();
		if(customerID > 0) cmbFinishingMethod.refresh(customerID, productID);
		else cmbFinishingMethod.refresh(productID);
		cmbFinishingMethod.setSelectedItem(prevObj);
	}

	/**
	 * If a product and a size are selected, sets the quantity
	 * to the packing amount of that product size.
	 */
	protected void actionSizeSelected()
	{
		long productID = 0;
		if(cmbProduct.getSelectedItem() != null) productID = ((Product)cmbProduct.getSelectedItem())
				.getID();
		long sizeID = 0;
		if(cmbSize.getSelectedItem() != null) sizeID = ((SizeDefinition)cmbSize.getSelectedItem())
				.getID();
		// Needs both a product and a size. If either ID is 0, the quantity is left alone.
		if(productID == 0 || sizeID == 0) return;
		try
		{
			// Reads PACKINGAMOUNT from the PRODUCTSIZE row matching both IDs through getIDByCode.
			long packingAmount = ProxyAppServer.getInstance().getHelperMgr().getIDByCode(
					"PRODUCTSIZE",
					"PACKINGAMOUNT",
					"PRODUCT_ID", Long.valueOf(productID),
					"SIZEDEFINITION_ID", Long.valueOf(sizeID));
			// Cast to int and written over any quantity already entered. If the lookup throws, the
			// error is handled and the quantity is unchanged.
			sfQuantity.setIntValue((int)packingAmount);
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}

}
