/*
 * Provides a selection dialog for the wearer functions of one contract brand, built on the same
 * selected and available scheme as the emblem-template dialog. Before a wearer function is
 * selected, isOkToSelect loads it from the server and walks its default inventories. Each emblem
 * template used must be among the brand's live templates. Each product must be among the brand's
 * live products, or else exist as a brandless contract product on the server. The first inventory
 * that fails shows an error and refuses the selection.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractBrand;
import obvatia.bl.contract.ContractEmbTempBrand;
import obvatia.bl.contract.ContractProductBrand;
import obvatia.bl.contract.ContractStdInventory;
import obvatia.bl.contract.ContractWearerFuncBrand;
import obvatia.bl.contract.ContractWearerFunction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AvailableContractWearerFuncForBrand extends JABSAvailableOptions{

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractBrand_Res");
	private long brandID;
	private long contractID;
	/**
	 * The brand's lists, held by reference; the template and product lists are read only by
	 * isOkToSelect.
	 */
	private ArrayList<ContractWearerFuncBrand> selected;
	private ArrayList<ContractEmbTempBrand> contractEmblemTemplates;
	private ArrayList<ContractProductBrand> contractProducts;
	
	public AvailableContractWearerFuncForBrand(
			int accessLevel, JABSTablePanel tablePanel, ContractBrand contractBrand) {
		
		super(accessLevel,tablePanel);
		setTitleForm(res.getString("titleContractWearerFunctions"));
		setSize(new Dimension(700,300));
		this.brandID = contractBrand.getID();
		this.contractID = contractBrand.getContractID();
		// These fields are set before initialSettings and refreshArrowToolbar run, since the
		// collection methods read them.
		selected = contractBrand.getContractWearerFunctions();
		contractEmblemTemplates = contractBrand.getContractEmblemTemplates();
		contractProducts = contractBrand.getContractProducts();
		initialSettings();
		refreshArrowToolbar();
	}
        
	@Override
	protected IABSTableModel initTableModel() {
		return new CopyContractWearerFuncTableModel();
	}
        
	@Override
	protected TableColumnModel initTableColumnModel(){
		
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model column 0 at width 125, then model column 1 at width 75.
		tcm.addColumn(new TableColumn(0, 125));
		tcm.addColumn(new TableColumn(1, 75));
		return tcm;
	}
	
	/**
	 * didnt need to implement
	 */
	@Override
	public void fillHeaderPanelControls() {
	}

	@Override
	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		return po;
	}

	@Override
	public ArrayList getCollectionSelected() {
		// A null brand list is passed on as null; otherwise entries flagged 'D' are left out.
		if(selected!=null)
			return new ArrayList(selected.stream().
					filter(cp -> cp.getDbFlag() != 'D').
					map(cp -> (ContractWearerFuncBrand) cp.makeCopy()).
					collect(Collectors.toList()));
					
		else
			return selected;
		
	}


	/**
	 * adds to the available list also the contractWearerFunctionsBrands which are marked as deleted 
	 */
	@Override
	public ArrayList getInitialCollectionAvailable() {
		
		ArrayList<ContractWearerFuncBrand>  availableList = null;
		
		try {
			availableList = ProxyAppServer.getInstance().getContractMgr().
					getAvailableContractWearerFunctionsForBrand(contractID, brandID);
			// Flagged entries are appended so they appear on the available side instead of the
			// selected side.
			if(availableList !=null && selected!=null)
				availableList.addAll(selected.stream().
						filter(cp -> cp.getDbFlag() == 'D').
						map(cp -> (ContractWearerFuncBrand) cp.makeCopy()).
						collect(Collectors.toList()));
			
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
		return availableList;
	}


	/**
	 * create default empty panel
	 */
	@Override
	protected void createHeaderPanel() {
		headerPanel = new JPanel();
	}
	
	@Override
	protected boolean isOkToSelect(PersistentObject obj) {
		// Only the wearer function's ID is taken from the brand entry; the full record with its
		// default inventories is loaded below.
		ContractWearerFunction cwf = ((ContractWearerFuncBrand) obj).getContractWearerFunction();
		
		try {
			
			cwf = (ContractWearerFunction) ProxyAppServer.getInstance().getContractMgr()
					.genericLoad(cwf.getID(),ContractWearerFunction.class);
			
			for(ContractStdInventory csi : cwf.getDefaultInventories()) {
				
				// Skipped when the inventory has no template or the brand's template list is null;
				// an empty non-null list fails any inventory that has a template.
				if(csi.getContractEmbTemp() != null && contractEmblemTemplates != null) {
					boolean foundContractEmblemTemplate = contractEmblemTemplates.stream().
							filter(cetb -> cetb.getDbFlag() != 'D').
							anyMatch(cetb -> cetb.getID() == csi.getContractEmbTemp().getID());
					
					if(!foundContractEmblemTemplate) {
						JOptionPane.showMessageDialog(this,
								MessageFormat.format(res.getString("msgNoEmblemTemplateFound"), cwf.getCode()), 
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
				// The whole product check is skipped when the brand's product list is null.
				if (contractProducts != null) {
					// Example: inventory product 10 with finishing method 3 passes against brand
					// product 10 with method 3 but not with method 5; an inventory without a
					// method accepts product 10 with any method or none.
					boolean foundContractProduct = contractProducts.stream().filter(cpb -> cpb.getDbFlag() != 'D')
							.anyMatch(cpb -> cpb.getProduct().getID() == csi.getProduct().getID() 
								&& (csi.getFinishingMethod() == null || (cpb.getFinishingMethod() != null && cpb.getFinishingMethod().getID() == csi.getFinishingMethod().getID())));
					
					if (!foundContractProduct) { // fall back to the brandless contract products
						// -1 is sent when the inventory has no finishing method.
						long finishingMethodID = csi.getFinishingMethod() == null ? -1 : csi.getFinishingMethod().getID();
						foundContractProduct = ProxyAppServer.getInstance().getContractMgr().isContractProductBrandless(
								cwf.getContractID(), csi.getProduct().getID(), finishingMethodID);
					}
					
					if(!foundContractProduct) {
						JOptionPane.showMessageDialog(this,
								MessageFormat.format(res.getString("msgNoContractProductFound"), cwf.getCode()), 
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
			// True when every inventory passes, including when there are none.
			return true;
			
		} catch (ServerArchipelException e) {
			// A server error refuses the selection after the error is handled.
			ExceptionHandler.handle(e);
			return false;
		}
	}
}
