/*
 * Presentation object for one customer's participation in a contract. It shows the contract, its
 * owner and the customer as read-only fields, and has editable start, install and end dates. An
 * optional brand row and tabs for PO numbers and price lists sit below. Creating, loading and
 * updating go through the customer manager, and remove makes no server call. jbInit calls
 * initialize to build the widgets before laying them out. Two license-module flags decide whether
 * the brand row and the PO tab exist. validateObject adds a check that the end date is not before
 * the start date.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.forms.customer.PONumbersTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class JContractCustomer extends JABSPresentationObject {

	private ABSResourceBundle res;

	private JLabel lblContract;
	private JABSRedisplayField txtContract;
	private JLabel lblContractOwner;
	private JABSRedisplayField txtContractOwner;
	private JLabel lblContractCustomer;
	private JABSRedisplayField txtContractCustomer;
	private JABSFaddingLabel flContractCustomer;
	private JLabel lblStartDate;
	private JABSDateField dfStartDate;
	private JLabel lblEndDate;
	private JABSDateField dfEndDate;

	private JLabel lblBrand;
	private JABSRedisplayField txtBrand;
	
	private JLabel lblInstallDate;
	private JABSDateField dfInstallDate;
	
	private JTabbedPane tabbedPane;
	
	private PONumbersTable poNumbersTable;
	private PriceListsPerContractTable priceListsPerContractTable;
	
	/**
	 * Both are filled in mapObjectToScreen and hold the last displayed link and its contract.
	 */
	ContractCustomer cc = null;
	Contract contract = null;
	
	/**
	 * Marked with the CONTRACTPO license module. When true, jbInit adds the PO numbers tab.
	 */
	@LicenseModuleAvailable(moduleCode = "CONTRACTPO")
	private boolean hasContractPO;

	/**
	 * Guards creating, laying out and filling lblBrand and txtBrand. When false those fields stay
	 * null, so each use must sit behind the same check.
	 */
	@LicenseModuleAvailable(moduleCode = "CONTRACTMANAGEMENTBRAND")
	private boolean hasContractManagementBrand;
	
	public JContractCustomer() {
		this(null);
	}

	public JContractCustomer(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
		setCurrentObject(new ContractCustomer());
	}

	@Override
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// genericCreate returns the new ID, which is written back into the current object so later
		// stores refer to the created row.
		po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
	}

	@Override
	public PersistentObject load(long id) throws Exception {
		PersistentObject po;
		// The loaded object is returned as is, and displaying it is left to mapObjectToScreen.
		po = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, ContractCustomer.class);
		return po;
	}

	@Override
	public void remove() throws Exception {
	}

	@Override
	public void store() throws Exception{
		ProxyAppServer.getInstance().getCustomerMgr().updateContractCustomer((ContractCustomer)getCurrentObject());
	}
	/*
	 * Start, install and end date are set to what's in the fields
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po) {
		final ContractCustomer contractCustomer = (ContractCustomer)po;
		// Only the three dates are copied back. The install date may be null because its field
		// allows empty input.
		contractCustomer.setStartDateCustomerContract(dfStartDate.getSQLDate());
		contractCustomer.setInstallDate(dfInstallDate.getSQLDate());
		contractCustomer.setEndDateCustomerContract(dfEndDate.getSQLDate());
	}

	/*
	 * When loading JContractCustomer, check if startdate is before or after "today"
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		
		// Only persisted objects with an ID above zero are shown. A new object with ID 0 leaves
		// every field untouched.
		if (po != null && po.getID() >0) {
			cc = (ContractCustomer)po;
			contract = cc.getContract();
			
			txtContract.setText(contract.getCode(), contract.getDescription());
			
			// The owner shown is chosen in order: the master agreement's code and description,
			// then the owner text, then the contract customer's number and name. If all three are
			// null the field keeps its earlier text.
			if (contract.getMasterAgreement() != null) {
				txtContractOwner.setText(contract.getMasterAgreement().getCode(),contract.getMasterAgreement().getDescription());
			}else if (contract.getOwner() != null){
				txtContractOwner.setText(contract.getOwner());
			}else if (contract.getCustomer() != null) {
				txtContractOwner.setText(contract.getCustomer().getNumber()+"",contract.getCustomer().getName());
			}
			
			// Concatenating with an empty string turns the customer number into text for the
			// redisplay field.
			txtContractCustomer.setText(cc.getCustomer().getNumber()+"",cc.getCustomer().getName());
			
			// The start date is editable only when comparing the stored start date with the
			// current time gives a positive result. A zero or negative result makes it read-only.
			dfStartDate.setEditable((ABSUtil.compareSQLDates(cc.getStartDateCustomerContract(), new Date(System.currentTimeMillis())) > 0));
			dfStartDate.setDate(cc.getStartDateCustomerContract());
			
			// The install date is editable only when the parent presentation object's mode is 2.
			dfInstallDate.setEditable(getParentPresObj().getMode() == 2);
			dfInstallDate.setDate(cc.getInstallDate());
			
            // End date editability follows the same start-date comparison, not the end date
            // itself.
            dfEndDate.setEditable((ABSUtil.compareSQLDates(cc.getStartDateCustomerContract(), new Date(System.currentTimeMillis())) > 0));
            dfEndDate.setDate(cc.getEndDateCustomerContract());
            
    		if (hasContractManagementBrand) {
    			// An empty brand code clears the field so that a previous record's brand does not
    			// stay visible.
    			if (!ABSUtil.isEmpty(cc.getBrandCode())) {
    				txtBrand.setText(cc.getBrandCode(), cc.getBrandDescription());
    			} else {
    				txtBrand.clearField();
    			}
    		}
        
            // Each table gets the link before populate so it loads rows for this customer in this
            // contract.
            poNumbersTable.setContractCustomer(cc);
            poNumbersTable.populate();
            
            priceListsPerContractTable.setContractCustomer(cc); 
            priceListsPerContractTable.populate();
            
			
		}
	}

	protected void initialize() {
		// The bundle is loaded first because every label below reads its text from it.
		res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");

		lblContract = new JLabel();
		lblContract.setText(res.getString("lblContract"));
		txtContract = new JABSRedisplayField();
		txtContract.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblContract.setLabelFor(txtContract);
		
		lblContractOwner = new JLabel();
		lblContractOwner.setText(res.getString("lblContractOwner"));
		txtContractOwner = new JABSRedisplayField();
		txtContractOwner.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblContractOwner.setLabelFor(txtContractOwner);
		
		lblContractCustomer = new JLabel();
		lblContractCustomer.setText(res.getString("lblContractCustomer"));
		txtContractCustomer = new JABSRedisplayField();
		txtContractCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblContractCustomer.setLabelFor(txtContractCustomer);
		
		flContractCustomer = new JABSFaddingLabel(res.getString("flContractCustomer"), UIManager.getFont("FaddingLabel.font"));
		
		lblStartDate = new JLabel();
		lblStartDate.setText(res.getString("lblStartDate"));
		dfStartDate = new JABSDateField();
		// Start and end dates are required, and the install date may stay empty.
		dfStartDate.setNotNull(true);
		lblStartDate.setLabelFor(dfStartDate);

		lblInstallDate = new JLabel();
		lblInstallDate.setText(res.getString("lblInstallDate"));
		dfInstallDate = new JABSDateField();
		dfInstallDate.setNotNull(false);
		lblInstallDate.setLabelFor(dfInstallDate);
		
		lblEndDate = new JLabel();
		lblEndDate.setText(res.getString("lblEndDate"));
		dfEndDate = new JABSDateField();
		dfEndDate.setNotNull(true);
		lblEndDate.setLabelFor(dfEndDate);
		
		if (hasContractManagementBrand) {
			lblBrand = new JLabel(res.getString("lblBrand"));
			txtBrand = new JABSRedisplayField();
			txtBrand.setName("txtBrand");			
			txtBrand.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			lblBrand.setLabelFor(txtBrand);
		}
        
		// Both tables are always created, even when the PO tab is not added, because
		// mapObjectToScreen populates them unconditionally.
		poNumbersTable = new PONumbersTable(this);
		
        priceListsPerContractTable = new PriceListsPerContractTable(this);

	}

	@Override
	protected void jbInit() {
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// Row counter: labels sit in column 1 and values span columns 2 to 6, and the counter
		// advances after each value.
		int index = 1;
		gridBagPanel.addComponent(lblContract, index, 1);
		gridBagPanel.addComponent(txtContract, index++, 2, 5, 1);
		
		gridBagPanel.addComponent(lblContractOwner, index, 1);
		gridBagPanel.addComponent(txtContractOwner, index++, 2, 5, 1);
		
		gridBagPanel.addComponent(lblContractCustomer, index, 1);
		gridBagPanel.addComponent(txtContractCustomer, index++, 2, 5, 1);

		// The title spans all 6 columns. The next row holds three label and field pairs for start,
		// install and end dates in columns 1 to 6.
		gridBagPanel.addFilledComponent(flContractCustomer,index++, 1, 6, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblStartDate, index, 1, 1, 1);
		gridBagPanel.addComponent(dfStartDate, index, 2, 1, 1);
		gridBagPanel.addComponent(lblInstallDate, index, 3, 1, 1);
		gridBagPanel.addComponent(dfInstallDate, index, 4, 1, 1);
		gridBagPanel.addComponent(lblEndDate, index, 5, 1, 1);
		gridBagPanel.addComponent(dfEndDate, index++, 6, 1, 1);
		
		if (hasContractManagementBrand) {
			gridBagPanel.addComponent(lblBrand, index, 1);
			gridBagPanel.addComponent(txtBrand, index++, 2, 4, 1);
		}

		tabbedPane = new JTabbedPane();
		
		if (hasContractPO) {
			tabbedPane.addTab(res.getString("tabPONumbers"), poNumbersTable);
		}
		
		// The price list tab is always present, while the PO tab depends on the license flag.
		tabbedPane.addTab(res.getString("tabPriceListsPerContract"), priceListsPerContractTable);
		
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
	}
	
	@Override
    protected boolean validateObject() {
        // The inherited checks run first, and the date rule is only checked when they pass.
        boolean ok = super.validateObject();

        if (ok) {
            /*
             * 1) end date must be after start date
             */
	        if (ABSUtil.compareSQLDates(dfEndDate.getDate(), dfStartDate.getDate()) < 0) {
	            JOptionPane.showMessageDialog(this, res.getString("msgEndDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	            ok = false;
	        }                   
        }

        return ok;
    }
	
}
