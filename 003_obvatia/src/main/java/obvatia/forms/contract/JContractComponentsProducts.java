/*
 * Shows the products tab of a contract. A header row holds compliance labels for billing, pricing,
 * logistics and miscellaneous, plus budget protection and image care when licensed. The same row
 * has a link that opens the non-contract products in a separate window and a checkbox allowing
 * products outside the contract, with a ContractProductsTable below. Edits go to the parent
 * Contract rather than to the ContractProduct handled by the base class. mapObjectToScreen fills
 * the table and fetches each label's compliance data from the contract manager. store sends only
 * the allow-non-contract flag, and only under the route assistant license; the child window is
 * owned here and closed on destroy.
 */
package obvatia.forms.contract;

import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.IContractFields;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.MainFrame;
import obvatia.forms.garment.JABSCompliancyPlpcBudgetProtectionField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSLabel;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class JContractComponentsProducts extends JAbsPresentationObjectForCompliency<ContractProduct>
{
	private ABSResourceBundle res;
	private ContractProductsTable contractProductsTable;
	private JABSFaddingLabel flProductsCommonCompliancy;
	private JABSCompliancyLabel billingButton;
	private JABSCompliancyLabel pricingButton;
	private JABSCompliancyLabel logisticsButton;
	private JABSCompliancyLabel miscellaneousButton;
	private JABSCompliancyLabel budgetProtectionButton;
	private JABSCompliancyLabel imageCareButton;
	private JABSCheckBox cbAllowProductsNotInContract;
	private JABSLabel nonContractProductsButton;
	private NonContractProductsOnCustomerFrame nonContractProductsFrame;

	/**
	 * initialize and jbInit read these license flags to decide which optional labels exist, so the
	 * flags must hold their values before jbInit runs.
	 */
	@LicenseModuleAvailable(moduleCode = "ROUTEASSISTANTCONTRACT")
	private boolean hasRouteAssistantContract;

	@LicenseModuleAvailable(moduleCode = "BUDGETPROTECTION")
	private boolean hasBudgetProtection;

	@LicenseModuleAvailable(moduleCode = "IMAGECARE")
	private boolean hasImageCare;
	
	@LicenseModuleAvailable(moduleCode = "MERCHANDISEBUYOUTCHARGE")
	private boolean hasMERCHANDISEBUYOUTCHARGE;

	protected void jbInit()
	{
		if (res == null)
		{
			res = ABSResourceBundle.getBundle("ContractComponents_Res");
		}

		initialize();
		
		JPanel headerPanel = new JPanel(new BorderLayout());
		ABSGridBagPanel headerGridBagPanel = new ABSGridBagPanel();
		// The section title spans four columns on row 1. All compliance labels, the link and the
		// checkbox sit in one left-aligned flow panel on row 2.
		int line=1;
		headerGridBagPanel.addFilledComponent(flProductsCommonCompliancy, line++, 1, 4, 1, 2);
		JPanel panelCompliancyLabels = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelCompliancyLabels.add(billingButton);
		panelCompliancyLabels.add(pricingButton);
		panelCompliancyLabels.add(logisticsButton);
		panelCompliancyLabels.add(miscellaneousButton);
		// These are the same flags that addInsuranceButton tests, so a label is only added to the
		// panel when it was created.
		if (hasBudgetProtection){
			panelCompliancyLabels.add(budgetProtectionButton);
		}
		if (hasImageCare){
			panelCompliancyLabels.add(imageCareButton);
		}
		panelCompliancyLabels.add(nonContractProductsButton);
		panelCompliancyLabels.add(cbAllowProductsNotInContract);
		headerGridBagPanel.addComponent( panelCompliancyLabels, line++, 1);
		
		headerPanel.add(headerGridBagPanel, BorderLayout.WEST);

		this.setLayout(new BorderLayout());

		this.add(headerGridBagPanel, BorderLayout.NORTH);
		this.add(contractProductsTable, BorderLayout.CENTER);
	}

	private void initialize()
	{
		flProductsCommonCompliancy = new JABSFaddingLabel();
		flProductsCommonCompliancy.setText(res.getString("lblProductsCommonCompliancy"));
		
		billingButton = new JABSCompliancyLabel(res.getString("lblBilling"));
		billingButton.setName("billingButton");
		billingButton.setSize(new Dimension(100, 10));
		// Each fixed label opens a contract attribute editor bound to its field group and group
		// number, and the same resource text is used for both label and editor.
		JABSCompliancyContractAttributes srfBillingCompliancyAttributes = new JABSCompliancyContractAttributes(IContractFields.FIELDS.billingGroup.getName());
		srfBillingCompliancyAttributes.setContractAttributeGroupNumber(10);
		srfBillingCompliancyAttributes.setLabelText(res.getString("lblBilling"));
		billingButton.setCompliancyLabelFor(srfBillingCompliancyAttributes);
		
		pricingButton = new JABSCompliancyLabel(res.getString("lblPricing"));
		pricingButton.setName("pricingButton");
		pricingButton.setSize(new Dimension(100, 10));
		JABSCompliancyContractAttributes srfPricingCompliancyAttributes = new JABSCompliancyContractAttributes(IContractFields.FIELDS.pricingGroup.getName());
		srfPricingCompliancyAttributes.setContractAttributeGroupNumber(11);
		srfPricingCompliancyAttributes.setLabelText(res.getString("lblPricing"));
		pricingButton.setCompliancyLabelFor(srfPricingCompliancyAttributes);
		
		logisticsButton = new JABSCompliancyLabel(res.getString("lblLogistics"));
		logisticsButton.setName("logisticsButton");
		logisticsButton.setSize(new Dimension(100, 10));
		JABSCompliancyContractAttributes srfLogisticsCompliancyAttributes = new JABSCompliancyContractAttributes(IContractFields.FIELDS.logisticsGroup.getName());
		srfLogisticsCompliancyAttributes.setContractAttributeGroupNumber(12);
		srfLogisticsCompliancyAttributes.setLabelText(res.getString("lblLogistics"));
		logisticsButton.setCompliancyLabelFor(srfLogisticsCompliancyAttributes);
		
		miscellaneousButton = new JABSCompliancyLabel(res.getString("lblMiscellaneous"));
		miscellaneousButton.setName("miscellaneousButton");
		miscellaneousButton.setSize(new Dimension(100, 10));
		JABSCompliancyContractAttributes srfMiscellaneousCompliancyAttributes = new JABSCompliancyContractAttributes(IContractFields.FIELDS.miscellaneousGroup.getName());
		srfMiscellaneousCompliancyAttributes.setContractAttributeGroupNumber(13);
		srfMiscellaneousCompliancyAttributes.setLabelText(res.getString("lblMiscellaneous"));
		miscellaneousButton.setCompliancyLabelFor(srfMiscellaneousCompliancyAttributes);
		
		addInsuranceButton();
		
		// A clickable label rather than a button. It stays hidden until
		// refreshCommonProductsButtonsCompliancy shows it for contracts whose category is not 4.
		nonContractProductsButton = new JABSLabel();
		nonContractProductsButton.setText(res.getString("lblNonContractProducts"));
		nonContractProductsButton.setName("nonContractProductsButton");
		nonContractProductsButton.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/generalpricelist4.gif"));
		nonContractProductsButton.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				actionShowNonContractProductList();
			}
		});
		nonContractProductsButton.setEnabled(true);
		nonContractProductsButton.setVisible(false);
		
		cbAllowProductsNotInContract = new JABSCheckBox();
		cbAllowProductsNotInContract.setText(res.getString("cbAllowProductsNotInContract"));
		
		// The table takes its mode from getMode at creation time. mapObjectToScreen later gives it
		// the contract and refills it.
		contractProductsTable = new ContractProductsTable(this);
		contractProductsTable.setMode(getMode());
	}

	private void actionShowNonContractProductList()
	{
		// Only one non-contract window is kept: any previous one is destroyed before a new one
		// opens. With no parent contract, no new window is opened.
		if(nonContractProductsFrame != null)
		{
			nonContractProductsFrame.actionDestroy();
		}

		Contract contract = (Contract)getParentObject();
		if (contract != null)
		{
			nonContractProductsFrame = new NonContractProductsOnCustomerFrame(res.getString("titleNonContractProducts"), getParentFrame(), contract.getID());
			nonContractProductsFrame.setVisible(true);
		}
	}

	private void addInsuranceButton() {

		// Without the license, the label field stays null; every later use checks the same flag.
		// The budget protection editor also receives the merchandise buyout charge license flag.
		if (hasBudgetProtection){
			budgetProtectionButton = new JABSCompliancyLabel(res.getString("lblBudgetProtection"));
			budgetProtectionButton.setName("budgetProtectionButton");
			budgetProtectionButton.setSize(new Dimension(100, 10));
			
			JABSCompliancyPlpcBudgetProtectionField budgetProtectionField = new JABSCompliancyPlpcBudgetProtectionField(this, IContractFields.FIELDS.budgetProtectionGroup.getName(), hasMERCHANDISEBUYOUTCHARGE);
			budgetProtectionField.setLabelText(res.getString("lblBudgetProtection"));
			budgetProtectionButton.setCompliancyLabelFor(budgetProtectionField);
		}

		if (hasImageCare){
			imageCareButton = new JABSCompliancyLabel(res.getString("lblImageCare"));
			imageCareButton.setName("imageCareButton");
			imageCareButton.setSize(new Dimension(100, 10));
			JABSCompliancyImageCare imageCareField = new JABSCompliancyImageCare(IContractFields.FIELDS.imageCareGroup.getName());
			imageCareField.setLabelText(res.getString("lblImageCare"));
			imageCareButton.setCompliancyLabelFor(imageCareField);
		}
	}

	protected void mapObjectToScreen(ContractProduct po)
	{
		// Assumes the parent presentation object is a JContract and the parent object is a
		// non-null Contract. The delegate is taken first because
		// refreshCommonProductsButtonsCompliancy passes it to each compliance label.
		Contract contract = (Contract) getParentObject();
		delegate = ((JContract)getParentPresObj()).getCompliancyDelegate();
		// The checkbox is editable only in mode 2 with access level 0, and it is hidden for
		// category 4. For example, category 4 in mode 2 gives a hidden, disabled box, while
		// category 1 in mode 3 shows the contract's current value read-only.
		cbAllowProductsNotInContract.setEnabled(getMode()==2 && getAccessLevel() == 0  && contract.getCategory()!=4);
		cbAllowProductsNotInContract.setSelected(contract.isAllowNonContractProducts());
		if (contract.getCategory() == 4)
		{
			cbAllowProductsNotInContract.setVisible(false);
		}
		else
		{
			cbAllowProductsNotInContract.setVisible(true);
		}
		// The table receives the contract before populate, so the rows it loads belong to that
		// contract.
		contractProductsTable.setContract(contract);
		contractProductsTable.populate();
		refreshCommonProductsButtonsCompliancy(contract);
	}
	
	private void refreshCommonProductsButtonsCompliancy(Contract contract)
	{
		// Each label gets the delegate and then its compliance data from the server by contract
		// ID. A ServerArchipelException is only logged and ends the sequence, so any later labels
		// and the link's visibility keep their previous state.
		try 
		{
			billingButton.setDelegate(delegate);
			billingButton.refreshCompliancyForData(ProxyAppServer.getInstance().getContractMgr().getCustomerContractProductBillingCompliancy(contract.getID()));
			pricingButton.setDelegate(delegate);
			pricingButton.refreshCompliancyForData(ProxyAppServer.getInstance().getContractMgr().getCommonProductsPricingCompliancy(contract.getID()));
			logisticsButton.setDelegate(delegate);
			logisticsButton.refreshCompliancyForData(ProxyAppServer.getInstance().getContractMgr().getCustomerContractProductLogisticsCompliancy(contract.getID()));
			miscellaneousButton.setDelegate(delegate);
			miscellaneousButton.refreshCompliancyForData(ProxyAppServer.getInstance().getContractMgr().getCustomerContractProductMiscellaneousCompliancy(contract.getID()));
			if (hasBudgetProtection){
				budgetProtectionButton.setDelegate(delegate);
				budgetProtectionButton.refreshCompliancyForData(ProxyAppServer.getInstance().getContractMgr().getCustomerContractProductBudgetProtection(contract.getID()));
			}
			if(hasImageCare){
				imageCareButton.setDelegate(delegate);
				imageCareButton.refreshCompliancyForData(ProxyAppServer.getInstance().getContractMgr().getCustomerContractProductImageCare(contract.getID()));
			}
			nonContractProductsButton.setVisible(contract.getCategory() != 4);
		}
		catch(ServerArchipelException e)
		{
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}

	protected void mapScreenToObject(ContractProduct po)
	{
		((Contract)getParentObject()).setAllowNonContractProducts(cbAllowProductsNotInContract.isSelected());
	}

	public void store() throws Exception
	{
		getCurrentObject();
		// The flag is sent to the product manager only under the route assistant license; without
		// it, store sends nothing from this panel.
		if (hasRouteAssistantContract)
		{
			Contract contract = (Contract) getParentObject();
			ProxyAppServer.getInstance().getProductMgr().updateContractForComponentsProducts(contract.getID(), contract.isAllowNonContractProducts());
		}
	}

	/**
	 * Closes the child window before the base class cleanup, since it is a separate JFrame that
	 * would otherwise remain open.
	 */
	public void actionDestroy()
	{
		if(nonContractProductsFrame != null)
		{
			nonContractProductsFrame.actionDestroy();
		}
		super.actionDestroy();
	}

	/**
	 * A top-level window holding the non-contract products table for one contract ID. Closing it
	 * with the window button disposes it, while actionDestroy also destroys the table first.
	 */
	private static class NonContractProductsOnCustomerFrame extends JFrame
	{
		private NonContractProductsOnCustomerTable nonContractProductsTable;
		public NonContractProductsOnCustomerFrame(String title, Frame parentFrame, long contractID)
		{
			setTitle(title);
			setIconImage(MainFrame.getInstance().getIconImage());
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			JPanel contentPane = (JPanel)this.getContentPane();
			contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
			contentPane.setLayout(new BorderLayout());
			nonContractProductsTable = new NonContractProductsOnCustomerTable(contractID);
			contentPane.add(nonContractProductsTable);
			// pack lays out the content, then the fixed 700 by 550 size replaces the packed size
			// before the window is centred on the parent frame.
			pack();
			setSize(new Dimension(700, 550));
			setLocationRelativeTo(parentFrame);
		}

		public void actionDestroy()
		{
			nonContractProductsTable.actionDestroy();
			dispose();
		}
	}
}
