/*
 * Provides a selection dialog for the emblem templates of one contract brand. The constructor
 * takes the brand's ID, contract ID, template list and wearer-function list before calling
 * initialSettings and refreshArrowToolbar. The selected side gets makeCopy results of the brand's
 * templates not flagged 'D'. The available side gets the server's list plus makeCopy results of
 * the flagged ones. Before a template is deselected, each live wearer function is loaded from the
 * server and the user must confirm if one of its default inventories uses that template.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractBrand;
import obvatia.bl.contract.ContractEmbTempBrand;
import obvatia.bl.contract.ContractStdInventory;
import obvatia.bl.contract.ContractWearerFuncBrand;
import obvatia.bl.contract.ContractWearerFunction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.customer.ContractEmbTempBrandTableModel;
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

public class AvailableContractEmblemTemplatesForBrand extends JABSAvailableOptions {

	/**
	 * Transient keeps the bundle out of serialization of the dialog.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractBrand_Res");
	private long brandID;
	private long contractID;
	/**
	 * The brand's own template list, held by reference; the two collection methods read it but
	 * hand out makeCopy results.
	 */
	private ArrayList<ContractEmbTempBrand> selected;
	/**
	 * Read only by actionsBeforeDeselect.
	 */
	private ArrayList<ContractWearerFuncBrand> contractWearerFunctionsBrand;

	
	public AvailableContractEmblemTemplatesForBrand(
			int accessLevel, JABSTablePanel tablePanel, ContractBrand contractBrand) {
		
		super(accessLevel,tablePanel);
		setTitleForm(res.getString("titleContractEmblemTemplates"));
		setSize(new Dimension(700,300));
		// These fields are read by the collection methods and the deselect check, so they are set
		// before initialSettings and refreshArrowToolbar run.
		this.brandID = contractBrand.getID();
		this.contractID = contractBrand.getContractID();
		selected = contractBrand.getContractEmblemTemplates();
		contractWearerFunctionsBrand = contractBrand.getContractWearerFunctions();
		initialSettings();
		refreshArrowToolbar();
	}
        
	@Override
	protected IABSTableModel initTableModel() {
		return new ContractEmbTempBrandTableModel();
	}
        
	@Override
	protected TableColumnModel initTableColumnModel(){
		// Model column 0 is shown at width 100 and model column 1 at width 200.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 200));
		return tcm;
	}
	/**
	 * didnt need to implement
	 */
	@Override
	public void fillHeaderPanelControls() {}

	@Override
	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		return po;
	}

	@Override
	public ArrayList getCollectionSelected() {
		// A null brand list is passed on as null; otherwise entries flagged 'D' are left out.
		if(selected!=null)
			return new ArrayList(selected.stream().
					filter(cet -> cet.getDbFlag() != 'D').
					map(cet -> (ContractEmbTempBrand) cet.makeCopy()).
					collect(Collectors.toList()));
		else
			return selected;
	}

	/**
	 * adds to the available list also the contractEmbTempBrands which are marked as deleted 
	 */
	@Override
	public ArrayList getInitialCollectionAvailable() {
		// Stays null if the server call throws, so the handled error leads to a null return.
		ArrayList<ContractEmbTempBrand> availableList = null;
		try {
			availableList = ProxyAppServer.getInstance().getContractMgr()
					.getAvailableContractEmblemTemplatesForBrand(contractID, brandID);
			
			// Example: with template A live and B flagged 'D', the selected side shows A while the
			// available side shows the server's templates plus B.
			if(availableList!=null && selected!=null) {
				availableList.addAll(selected.stream().
						filter(cet -> cet.getDbFlag() == 'D').
						map(cet -> (ContractEmbTempBrand) cet.makeCopy()).
						collect(Collectors.toList()));
			}	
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
	protected boolean actionsBeforeDeselect(PersistentObject po) {
		
		// Returning false keeps the template selected.
		ContractEmbTempBrand contractEmbTempBrand = (ContractEmbTempBrand) po;
		
		if (contractWearerFunctionsBrand != null) {
			
			ContractWearerFunction cwf = null;
			for (ContractWearerFuncBrand cwfb : contractWearerFunctionsBrand) {
				
				// Wearer functions flagged 'D' are skipped and never loaded.
				if (cwfb.getDbFlag() != 'D') {
					try {
						// One server load per live brand wearer function, using the brand entry's
						// ID, to reach its default inventories.
						cwf = (ContractWearerFunction) ProxyAppServer.getInstance().getContractMgr()
								.genericLoad(cwfb.getID(),ContractWearerFunction.class);
						
						ArrayList<ContractStdInventory> contractStandardInventories = cwf.getDefaultInventories();
						 
						for (ContractStdInventory csi : contractStandardInventories) {
							// Inventories without a template are skipped, and a match is by ID
							// only. Each matching inventory asks again, so two matches mean two
							// dialogs.
							if (csi.getContractEmbTemp() != null && csi.getContractEmbTemp().getID() == contractEmbTempBrand.getID()) {
								int shouldContinueDeselect = JOptionPane.showConfirmDialog(this, MessageFormat.format(
										res.getString("msgFoundWearerFuncWithCurrentCET"), contractEmbTempBrand.getCode()),
										res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);

								// Any answer but Yes, closing the dialog included, stops the
								// deselect at once.
								if(shouldContinueDeselect != JOptionPane.YES_OPTION)
									return false;
							} 
						}
					} catch (ServerArchipelException e) {
						// A server error cancels the deselect after the error is handled.
						ExceptionHandler.handle(e);
						return false;
					}	
				}
			}
		}
		// Reached when there are no wearer functions or every match was confirmed.
		return true;
	}
}
