/*
 * Lets a user move the selected products of one client to a client of another (or the same)
 * customer, optionally flagging the items and reprinting their labels. The constructor fills the
 * read-only source fields from the given client and products. The listeners chain the target
 * choices: picking a customer reloads its departments, and picking a department reloads that
 * department's clients. On OK, validateData checks the required fields and, depending on a server
 * setting, asks the server which products would be missing. actionOk then sends the move, prints
 * any returned labels and refreshes the table that opened the dialog.
 */
package obvatia.forms.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.Department;
import obvatia.bl.garment.Flag;
import obvatia.bl.product.Product;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.FlagComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDataEntryField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This class represents the dialog that handles move client items functionality.
 *
 */
public class MoveClientItemsDialog extends ABSSelectionDialog implements
	ActionListener, ItemListener {

	// the resources used by this class
	private ABSResourceBundle res;
	
	private static final String SPACE = " ";
	
	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	
	private JLabel lblClient;
	private JABSRedisplayField txtClient;
	
	private JLabel lblProduct;
	private JABSRedisplayField txtProduct;
	
	private JABSFaddingLabel titleMoveTo;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	
	private JLabel lblDepartment;
	private DepartmentComboBox cmbDepartment;
	
	private JLabel lblToClient;
	private ClientComboBox cmbToClient;
	
	private JLabel lblUniqueItems;
	private JABSCheckBox cbPutFlag;
	private FlagComboBox cmbFlag;
	private JLabel lblFlagRemark;
	private JABSTextField txtRemark;
	private JABSCheckBox cbReprintLabels;
	
	private Client client;
	/**
	 * Selected rows, read in the constructor as either CustomerProdSizeFM or
	 * UniqueResidentialItemProduct objects; the list is passed to both the server validation and
	 * the move call.
	 */
	private ArrayList products;
	/**
	 * Table that opened the dialog; after a move only an ItemsClientTable or a
	 * ProductInfoPerClientTable is refreshed, and any other type is left as it is.
	 */
	private JABSTablePanel parentTable;
	
	/**
	 * Server setting read once in the constructor. A value of 0 or less skips the missing-products
	 * check, 1 or 3 turns reported problems into a yes/no warning, and any other positive value
	 * blocks the move. If reading it fails the field keeps its default 0, so the check is skipped.
	 */
	private int ssMissingProductsClientMove;
	
	/**
	 * Default constructor.
	 */
	public MoveClientItemsDialog() {
		// With no client or products the source fields stay blank and the product field shows the
		// multiple-products text.
		this(MainFrame.getInstance(), null, null, null);
	}
	
	/**
	 * Constructor.
	 * @param f the frame that owns this dialog
	 * @param client the parent client
	 * @param products list of the selected products
	 * @param parentTable the parent table
	 */
	public MoveClientItemsDialog(Frame f, Client client, ArrayList products, JABSTablePanel parentTable) {
		// res and every component used below are assigned only in initializeMainPanel, so they
		// must already exist once super(f) returns.
		super(f);
		this.client = client;
		this.products = products;
		this.parentTable = parentTable;

		setTitle(res.getString("titleMoveClientItems"));
		
		try {
			// A failed read is reported but does not stop the dialog from opening.
			ssMissingProductsClientMove = ProxyAppServer.getInstance().getIntegerSettingValue("MISSINGPRODUCTSCLIENTMOVE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		srfToCustomer.addActionListener(this);
		cmbDepartment.addActionListener(this);
		cbPutFlag.addItemListener(this);
		
		cmbFlag.setEnabled(false);
		cmbFlag.refresh(4);
		
		// The target customer defaults to the source customer, and its departments are loaded at
		// once, so a department can be picked without choosing a customer first.
		if (client != null) {//parent client
			txtCustomer.setText(String.valueOf(client.getCustomer().getNumber()), client.getCustomer().getName());
			txtClient.setText(String.valueOf(client.getClientNumber()), client.getName());
			
			srfToCustomer.setPersistentObject(client.getCustomer());
			cmbDepartment.refresh(client.getCustomer().getID());
		}
		cmbDepartment.requestFocus();
		
		// A single row shows its product code and description. A null, empty or longer list falls
		// to the else branch and shows the multiple-products text.
		if (products != null && products.size() == 1) {//products
			Object prodObj = products.get(0);
			
			// For CustomerProdSizeFM rows the description falls back to the default language when
			// the current language has none; if both are missing the description is shown empty.
			if (prodObj instanceof CustomerProdSizeFM) {
				CustomerProdSizeFM prod = (CustomerProdSizeFM)prodObj;
			
				Product product = prod.getProduct();
				if (product != null) {
					DescriptionObject desc = product.getDescription(ABSSettings.getCurrentLanguage());
					if (desc == null) {
						desc = product.getDescription(ABSSettings.getDefaultLanguage());
					}
					txtProduct.setText(product.getCode(), desc != null ? desc.getDescription() : "");
				}
			} else if (prodObj instanceof UniqueResidentialItemProduct) {
				// Unique items use only the current language, with no default-language fallback.
				UniqueResidentialItemProduct prod = (UniqueResidentialItemProduct)prodObj;
				
				Product product = prod.getProduct();
				if (product != null) {
					DescriptionObject desc = product.getDescription(ABSSettings.getCurrentLanguage());
					txtProduct.setText(product.getCode(), desc != null ? desc.getDescription() : "");
				}
			}
		} else {//multiple
			txtProduct.setText(res.getString("productMultiple"));
		}
	}
	
	@Override
	public void initializeMainPanel() {
		res = ABSResourceBundle.getBundle("Client_Res");
		
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblClient = new JLabel();
		lblClient.setText(res.getString("lblClient_Text1"));
		txtClient = new JABSRedisplayField();
		txtClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProductForMoveItems"));
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		titleMoveTo = new JABSFaddingLabel();
		titleMoveTo.setText(res.getString("titleMoveTo_Text"));
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblCustomer_Text"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setFilterForPWB(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToCustomer.setLabelFor(srfToCustomer.getEditor().getEditorComponent());
		
		srfToCustomer.addActionListener(this);
		
		lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment_Text1"));
		cmbDepartment = DepartmentComboBox.createComboBox();
		cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDepartment.setLabelFor(cmbDepartment);
		
		lblToClient = new JLabel();
		lblToClient.setText(res.getString("lblClientText"));
		cmbToClient = ClientComboBox.createComboBox();
		cmbToClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToClient.setLabelFor(cmbToClient);
		
		lblUniqueItems = new JLabel();
		lblUniqueItems.setText(res.getString("lblUniqueItems_Text"));
		cbPutFlag = new JABSCheckBox(res.getString("Put_Flag"));
		
		cmbFlag = FlagComboBox.createComboBox();
		// isFilled builds its error message from the accessible name, so this text is what names
		// the flag field when it is left empty.
		cmbFlag.getAccessibleContext().setAccessibleName(res.getString(")_AccessibleName"));
		
		lblFlagRemark = new JLabel();
		lblFlagRemark.setText("  " + res.getString("lblFlagRemark"));
		txtRemark = new JABSStringTextField();
		// The remark is limited to 80 characters and can be edited only while the put-flag box is
		// ticked.
		txtRemark.setNoOfChars(80);
		txtRemark.setPreferredSize(ABSGridBagPanel.DIMENSION_520);
		txtRemark.setEnabled(false);

		cbReprintLabels = new JABSCheckBox(res.getString("lblReprintLabels"));
		
		// Rows 1 to 3 show the source, row 4 is the heading for the target, rows 5 to 7 hold the
		// target customer, department and client, and rows 8 to 10 the flag, remark and reprint
		// options.
		mainPanel = new ABSGridBagPanel();
		
		mainPanel.addComponent(lblCustomer, 1, 1);
		mainPanel.addComponent(txtCustomer, 1, 2, 2, 1);
		
		mainPanel.addComponent(lblClient, 2, 1);
		mainPanel.addComponent(txtClient, 2, 2, 2, 1);
		
		mainPanel.addComponent(lblProduct, 3, 1);
		mainPanel.addComponent(txtProduct, 3, 2, 2, 1);
		
		mainPanel.addFilledComponent(titleMoveTo, 4, 1, 3, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblToCustomer, 5, 1);
		mainPanel.addComponent(srfToCustomer, 5, 2, 2, 1);
		
		mainPanel.addComponent(lblDepartment, 6, 1);
		mainPanel.addComponent(cmbDepartment, 6, 2, 2, 1);
		
		mainPanel.addComponent(lblToClient, 7, 1);
		mainPanel.addComponent(cmbToClient, 7, 2, 2, 1);
		
		mainPanel.addComponent(lblUniqueItems, 8, 1);
		mainPanel.addComponent(cbPutFlag, 8, 2);
		mainPanel.addFilledComponent(cmbFlag, 8, 3);
		
		mainPanel.addComponent(lblFlagRemark, 9, 2);
		mainPanel.addFilledComponent(txtRemark, 9, 3);
		
		mainPanel.addComponent(cbReprintLabels, 10, 2);
	}
	
	/**
	 * Checks if the data entry field is filled if not shows an error.
	 * @param comp the field
	 * @return true if field is filled; else false
	 */
	private boolean isFilled(JComponent comp) {
		// comp must implement ABSDataEntryField; the cast fails for any other component.
		ABSDataEntryField def = (ABSDataEntryField)comp;
		if (!def.isFilled()) {
			// The message starts with the field's accessible name, so each checked field needs one
			// to be identified to the user.
			JOptionPane.showMessageDialog(this, comp.getAccessibleContext().getAccessibleName() + " " + res.getString("should_be_filled_"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Validates the data in the dialog.
	 * @return true if the data is valid; else false
	 */
	private boolean validateData() {
		// Fields are checked top to bottom and only the first empty one is reported. The flag is
		// required only when the put-flag box is ticked.
		if (!isFilled(srfToCustomer))
			return false;
		if (!isFilled(cmbDepartment))
			return false;
		if (!isFilled(cmbToClient))
			return false;
		if (cbPutFlag.isSelected() && !isFilled(cmbFlag))
			return false;
		
		// The server check runs only for a positive setting. It returns an empty string when
		// nothing is missing; otherwise the returned text is shown inside
		// MessagePanelForMissingProducts.
		if (ssMissingProductsClientMove > 0) {
			try {
				String result = ProxyAppServer.getInstance().getPWBMgr().
					validateClientItemsMove(client.getID(), products, 
							srfToCustomer.getSelectedCustomer().getID(),
							srfToCustomer.getSelectedCustomer().getNumber());
			
				if (ABSUtil.isEmpty(result))
					return true;
				
				MessageFormat mf = new MessageFormat(res.getString("msgClientItemsMoveProblems"));
				// The placeholders receive the source client number and the target customer
				// number; for example, moving client 17 to customer 204 formats the message with
				// "17" and "204".
				String mainMessage = mf.format(new String[] { String.valueOf(client.getClientNumber()), String.valueOf(srfToCustomer.getSelectedCustomer().getNumber()) });
				String headerText = getTitle() + SPACE + res.getString("msgBelongingTo") + SPACE + client.getClientNumber() + " | " + client.getName() + SPACE + res.getString("msgFromCustomer") + SPACE + client.getCustomer().getNumber() + " | " + client.getCustomer().getName();
				
				// For example, a setting of 3 shows the warning and lets the user continue with
				// Yes, while 2 shows an error and makes validation fail.
				if (ssMissingProductsClientMove == 1 || ssMissingProductsClientMove == 3) {
					ABSGridBagPanel panel = new MessagePanelForMissingProducts(mainMessage, res.getString("msgContinueItems"), headerText, result, "MoveClientItems"); //$NON-NLS-1$
					int userAnswer = JOptionPane.showConfirmDialog(this, panel, res.getString("msgWarning"), //$NON-NLS-1$
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE);
					if (userAnswer != JOptionPane.YES_OPTION) {
						return false;
					}
					
					return true;
				} else {
					ABSGridBagPanel panel = new MessagePanelForMissingProducts(mainMessage, null, headerText, result, "MoveClientItems");
					JOptionPane.showMessageDialog(this, panel, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
				return true;
			}
		}
		
		return true;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == srfToCustomer) {
			//depending on the residential settings the department combo box can
			//be with null ID (no departments at all) or with the customer ID
			long id = srfToCustomer.isFilled() ? srfToCustomer.getPersistentObject().getID() : -1;
			
			// A cleared customer search leaves id at -1 and skips the settings lookup, so the
			// departments are reloaded for -1.
			if (id != -1) {
				try {
					int custClients = ProxyAppServer.getInstance().getPWBMgr().getCustomerResidentialSettings(id).getCustomerClients();
					
					// A customer is accepted as a target only when its residential settings report
					// zero customer clients. Any other value clears the choice and empties the
					// department list.
					if (custClients != 0) {
						JOptionPane.showMessageDialog(this, res.getString("Customer_should_be1"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);//Customer should be Client!
						srfToCustomer.setPersistentObject(null);
						cmbDepartment.refresh(-1L);
						srfToCustomer.requestFocus();
						return;
					}
				} catch (Exception ex) {
					// On a failed lookup the choice is cleared and the method returns before the
					// departments are reloaded.
					ExceptionHandler.handleWithDialog(ex, res.getString("Residential_Settings1"));//"Cannot retrieve Residential Settings from database"
					srfToCustomer.setPersistentObject(null);
					cmbDepartment.refresh(-1L);
					srfToCustomer.requestFocus();
					return;
				}
			}
			
			cmbDepartment.refresh(id);
		} else if (e.getSource() == cmbDepartment) {
			// An empty department or customer is passed on as -1.
			long id = cmbDepartment.isFilled() ?
					((Department)cmbDepartment.getSelectedItem()).getID() : -1;
			long idToCustomer = srfToCustomer.isFilled() ? srfToCustomer.getPersistentObject().getID() : -1;
			
			// The source client is passed only when the target customer is the source client's own
			// customer; otherwise null is passed.
			cmbToClient.refreshForResidents(id, (idToCustomer==client.getCustomer().getID()) ? client : null);
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == cbPutFlag) {
			// Ticking or unticking always clears the chosen flag, so a flag picked earlier is not
			// kept when the box is turned off and on again.
			cmbFlag.setEnabled(cbPutFlag.isSelected());
			cmbFlag.setSelectedItem(null);

			txtRemark.setEnabled(cbPutFlag.isSelected());
		}
	}
	
	@Override
	public boolean actionOk() {
		if (!validateData())
			return false;
		
		// validateData has already required a target client and customer, and a flag when the box
		// is ticked, so the reads below find selected values.
		Client toClient = (Client)cmbToClient.getSelectedItem();
		Customer customer = srfToCustomer.getSelectedCustomer();
		
		Flag flag = null;
		if (cbPutFlag.isSelected()) {
			flag = (Flag)cmbFlag.getSelectedItem();
		}
		
		boolean reprintLabels = cbReprintLabels.isSelected();
		
		try {
			// Both customers need a default business unit for the move. When a customer object
			// lacks one, it is fetched from the server and stored on that object, so later moves
			// reuse it.
			if (client.getCustomer().getDefaultBU() == null) {
				Customer c = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(client.getCustomer().getID());
				client.getCustomer().setDefaultBU(c.getDefaultBU());
			}
			if (customer.getDefaultBU() == null) {
				Customer c = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
				customer.setDefaultBU(c.getDefaultBU());
			}
			
			// When no flag is chosen, -1 is sent as its ID. The returned list goes straight to
			// printLabelDirectly.
			ArrayList list = ProxyAppServer.getInstance().getPWBMgr().moveClientItemsAndReprintLabels(
					client.getID(), toClient.getID(), client.getCustomer().getDefaultBU().getID(),
					customer.getDefaultBU().getID(), (flag != null) ? flag.getID() : -1,
					txtRemark.getText(), products, reprintLabels);
			
			ProxyAppServer.getInstance().printLabelDirectly(list);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("cannotMoveClientItems"));
			return false;
		}
		
		// The success message is shown only when reprinting was asked for.
		if (reprintLabels) {
			JOptionPane.showMessageDialog(this, res.getString("succPrintLabel"));
		}
		
		if (parentTable instanceof ItemsClientTable) {
			ItemsClientTable table = (ItemsClientTable)parentTable;
			table.refreshGridFromParent();
		} else if (parentTable instanceof ProductInfoPerClientTable) {
			ProductInfoPerClientTable table = (ProductInfoPerClientTable)parentTable;
			table.populate();
		}
		
		return true;
	}
	
	/**
	 * Retrieves the Unique ID configurations that are primary.
	 * @param businessUnit the business unit ID
	 * @return the found Unique ID configurations or null in case of error
	 */
	private ArrayList getUniqueIdPrimaryConfigurations(long businessUnit) {
		// All three conditions go into one SelectionCriteria, which is passed to the configuration
		// manager in a single call.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("packageType", 1, Integer.valueOf(5), 9); //$NON-NLS-1$
		sc.addCondition("businessUnit", 1, Long.valueOf(businessUnit), 9); //$NON-NLS-1$
		sc.addCondition("primaryID", 1, Boolean.TRUE, 9); //$NON-NLS-1$ 
		
		try {
			return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrievePr")); //$NON-NLS-1$
		}
		
		return null;
	}
}
