/*
 * Hosts a tree panel of contract-product dialogs for one ContractProduct and runs its load, save
 * and close flow. jbInit builds the panel. mapObjectToScreen either reloads an existing product
 * from the server or switches to add mode for a new one, then hands the product, tied to the
 * contract given through setContract, to the panel. Saving, change tracking and the close prompt
 * are delegated to the tree panel. The addMode flag set during mapping is read by the inner
 * renderer to lock the tree, and billing validation also reads the contract field.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductValidationException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.forms.IABSTreeDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.AbsTreeDialogListBuilder;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JAbsTreeDialogPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Presentation component whose only screen content is the contract-product tree panel; both
 * IABSTreeDialog lookups here return null for any input.
 */
public class JContractProduct extends JABSPresentationObjectGeneric<ContractProduct> implements IABSTreeDialog {

	/**
	 * Message bundle, loaded lazily in jbInit and read by the save, close and billing prompts.
	 */
	private ABSResourceBundle res; 
	private AbsTreePanelComponentForContractProduct treePanelComponent;
	private Contract contract;
	/**
	 * True while the shown product is new (ID not above zero); set in mapObjectToScreen and read
	 * by the renderer on every paint.
	 */
	private boolean addMode = false;
	
	public JContractProduct() {
		setCurrentObject(new ContractProduct());
	}
	
	@Override
	protected void jbInit() {
		// Loaded only once, so repeated jbInit calls reuse the same bundle.
		if (res == null) {
			res = ABSResourceBundle.getBundle("ContractComponents_Res");
		}
		initialize();
		// The panel gets the mode at build time; mapObjectToScreen sets it again because the mode
		// may change before each mapping.
		treePanelComponent = new AbsTreePanelComponentForContractProduct(this, AbsTreeDialogListBuilder.TreeDialogType.CONTRACT_PRODUCT);
		treePanelComponent.setTreeCellRenderer(new CompilancyTreeRenderer());
		treePanelComponent.setMode(getMode());
		setLayout(new BorderLayout());
		add(treePanelComponent, BorderLayout.CENTER);
	}

	private void initialize() {
	}
	
	@Override
	public DefaultMutableTreeNode findNodeOfDialog(int dialogID) {
		return null;
	}
	
	@Override
	public List<JAbsTreeDialogPresentationObject<? extends PersistentObject>> getAllChildsNode(
			DefaultMutableTreeNode aNode,
			List<JAbsTreeDialogPresentationObject<? extends PersistentObject>> list) {
		return null;
	}

	@Override
	protected void mapObjectToScreen(ContractProduct cp) {

		if(cp == null) {
			return;
		}
		
		// Mode and ID are pushed before any reload, so the panel receives the ID of the passed
		// object rather than the reloaded one.
		treePanelComponent.setMode(getMode());
		treePanelComponent.setContractProductID(cp.getID());
		// Positive IDs are existing products and are reloaded from the server so the panel shows
		// stored state; if the load fails, the error is handled and the passed object is kept.
		if (cp.getID() > 0) {
			try {
				cp = (ContractProduct)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(cp.getID(), cp.getClass());
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			addMode = false;
		} else {
			// A zero or negative ID means a new product: the tree opens dialog 20, the same key
			// actionSave reads from the add-mode entity map, and addMode disables the tree.
			treePanelComponent.setDefaultOpenDialog(20);
			addMode = true;
		}
		// The contract comes from setContract, not from the loaded product, so a reload cannot
		// replace it.
		cp.setContract(contract);		
		treePanelComponent.setParentObject(cp);		
	}

	@Override
	protected void mapScreenToObject(ContractProduct cp) {

		if(cp == null) {
			return;
		}

	}

	@Override
	public boolean actionsBeforeClosing() {
		// With no changes, closing goes ahead without a prompt.
		boolean ret = true;
		if (isSomethingChanged()) {
			int option = JOptionPane.showConfirmDialog(this, res.getString("msgSave"),
					res.getString("msgWarning"), JOptionPane.YES_NO_CANCEL_OPTION);
			// YES makes the close depend on the save result; NO clears child change flags so the
			// edits are dropped and closing proceeds; CANCEL, or dismissing the dialog
			// (CLOSED_OPTION), blocks the close.
			if (option == JOptionPane.YES_OPTION) {
				ret = actionSave();
			} else if (option == JOptionPane.NO_OPTION) {
				setSomethingChangedForChilds(false);
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}
	
	@Override
	public boolean isSomethingChanged() {
		return treePanelComponent.isSomethingChanged();
	}
	
	protected boolean actionSave() {
		// add mode
		if (getMode() == 1) {
			// In add mode the saved entity is the one the tree panel built under key 20, so
			// currentObject is replaced before saving.
			Map<Integer, PersistentObject> dialogPOs = treePanelComponent.getEntitiesForAddMode();
			ContractProduct po = (ContractProduct) dialogPOs.get(20);
			currentObject = po;
		}
		boolean ret = false;

		try {
			// Change flags are cleared only on a successful save; a false result keeps them, so a
			// later close still prompts.
			if(treePanelComponent.actionSaveAndValidate()){
				ret = true;
				treePanelComponent.setSomethingChangedForChilds(false);
			}
		} catch (ContractProductValidationException e) {
			JOptionPane.showMessageDialog(this, res.getString("msgValidationSave")
					.concat("\n - ").concat(e.getMessage()),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			ret = false;
		} catch (UniqueConstrainedException e) {
			// A unique-constraint failure whose database message names XAK1CONTRACTPRODUCT gets
			// the dedicated duplicate-product text; any other shows its own message.
			if(e.getOriginalMessage() != null && e.getOriginalMessage().contains("XAK1CONTRACTPRODUCT")){
				ExceptionHandler.handleWithDialog(e, res.getString("msgUniqueProduct1"), getParentFrame());
			} else {
				ExceptionHandler.handleWithDialog(e, e.getMessage(), getParentFrame());
			}
			ret = false;
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, e.getMessage(), getParentFrame());
			ret = false;
		}
		return ret;
	}
	
	private void setSomethingChangedForChilds(boolean somethingChanged) {
		treePanelComponent.setSomethingChangedForChilds(somethingChanged);
	}
	
	/**
	 * Draws tree rows without icons or selection highlight, marking the selected row only with a
	 * bold 11pt font.
	 */
	private final class CompilancyTreeRenderer extends DefaultTreeCellRenderer {
		
	    @Override
	    public Component getTreeCellRendererComponent(JTree tree, Object value,
	                                                  boolean selected, boolean expanded,
	                                                  boolean isLeaf, int row, boolean focused) {
	    	Component c = super.getTreeCellRendererComponent(tree, value, selected, expanded, isLeaf, row, focused);
	    	setIcon(null);
	    	setBackgroundSelectionColor(Color.WHITE);
	    	setTextSelectionColor(Color.black);
	    	setBorderSelectionColor(Color.white);
		    
	    	if(selected) {
		    	setFont(new Font("Arial", Font.BOLD, 11));
		    }
		    else {
		    	setFont(new Font("Arial", Font.PLAIN, 11));
		    }

	    	// Runs on every cell render: in add mode the tree is disabled, so the user cannot switch
	    	// to other dialogs before saving.
	    	tree.setEnabled(!addMode);

	        ((JComponent)c).updateUI();
	        return c;
	    }

	}
	
	@Override
	protected boolean validateObject() {
		// The billing check only warns, so the object always counts as valid.
		validateContractProductBilling();
		
		return true;
	}
	
	public void validateContractProductBilling() {
		ContractProduct cp = getCurrentObject();
		
		// Runs only for contract category 4 in mode 2; a failed server lookup leaves
		// billingDefined false, so the warning also shows in that case.
		if ((contract.getCategory() == 4) && (getMode() == 2)){
			boolean billingDefined = false;
			try {
                billingDefined = ProxyAppServer.getInstance().getCustomerMgr().existsBillingForContractProduct(cp.getID());
            } catch(ServerArchipelException e) {
                ExceptionHandler.handle(e);
            }

			if(!billingDefined) {
				JOptionPane.showMessageDialog(this,	res.getString("msgNoContractProductBillingDefined"), res.getString("msgError"),	JOptionPane.WARNING_MESSAGE);
			}
		}
	}
	
	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}
	
	public AbsTreePanelComponentForContractProduct getTreePanelComponent() {
		return treePanelComponent;
	}
	
	@Override
	public void actionDestroy() {
		// treePanelComponent is null until jbInit runs, hence the check.
		if(treePanelComponent != null) {
			treePanelComponent.actionDestroy();
		}
		super.actionDestroy();
	}
}
