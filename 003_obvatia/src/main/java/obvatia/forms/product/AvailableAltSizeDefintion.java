/*
 * Lets the user choose alternative size definitions for a parent size definition in a two-list
 * picker. The available list is loaded from the product manager using the parent's ID. The
 * selected list is rebuilt from the AlternativeSizeDefinition rows of the parent table panel. On
 * save, each picked SizeDefinition is wrapped in a new AlternativeSizeDefinition linked to the
 * parent, and the parent table is cleared and repopulated with these wrappers. The header shows
 * the parent's code and its description in the current language.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AlternativeSizeDefinition;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

public class AvailableAltSizeDefintion extends JABSAvailableOptions{
	ABSResourceBundle res;
	private JLabel lblSize;
	private JABSRedisplayField txtSize;
	public AvailableAltSizeDefintion(int accessLevel, JABSTablePanel tablePanel) {
		super(accessLevel, tablePanel);
		// res is assigned only in createHeaderPanel, so these lookups rely on that method having
		// run before this point.
		setTitleForm(res.getString("titleAlternative_Size_definitions"));
		setTitleAvailable(res.getString("titleAvailable_Sizes") + " " + res.getString("lblSizes"));
		setTitleSelected(res.getString("titleSelected_Sizes") + " " + res.getString("lblSizes"));
	}
	@Override
	public ArrayList getInitialCollectionAvailable() {
		ArrayList allData=new ArrayList();
		try{
			// On any failure the error is handled and the empty list created above is returned, so
			// the picker opens with nothing available.
			allData=ProxyAppServer.getInstance().getProductMgr().getAllFinishedSizeDefinitions(((SizeDefinition)getParentObject()).getID(),false);
		}catch (Exception ex){
			ExceptionHandler.handle(ex);	
		}
		return allData;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new DefaultAvailableTableModel(){
			@Override
			public Object getValueAt(int row, int col) {
		        SizeDefinition size=(SizeDefinition) getObjectAt(row);
		        switch (col) {
		        case 0:
		            return size.getCode();
		        case 1:
		        	// Falls back to an empty string when the size has no description in the
		        	// current language.
		        	return (size.getDescription(ABSSettings.getCurrentLanguage())!=null ? size.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "");
		        default:
		            return null;  
		        }
		    }
		};
	}

	@Override
	public ArrayList getCollectionSelected() {
		ArrayList selectedArray=new ArrayList();
		Iterator it=parentTablePanel.getTableModel().getDataArray().iterator();
		AlternativeSizeDefinition alts;
		while (it.hasNext()){	
			alts=(AlternativeSizeDefinition) it.next();
			// Rows flagged 'D' are left out, so they are not shown as already selected; each kept
			// row contributes its alternative size, not the wrapper row itself.
			if((alts.getDbFlag()!='D'))
			selectedArray.add(alts.getAlternativesizedefinition());
		}
		return selectedArray;
	}

	@Override
	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		SizeDefinition size=(SizeDefinition) po;
		AlternativeSizeDefinition alts=new AlternativeSizeDefinition();
		alts.setSizedefinition((SizeDefinition) getParentObject());
		alts.setAlternativesizedefinition(size);
		return alts;
	}

	@Override
	public void fillHeaderPanelControls() {
		SizeDefinition size=(SizeDefinition) getParentObject();
		if(size!=null) {
			// Code and description are passed separately; with no parent object the field is
			// cleared instead.
			txtSize.setText(size.getCode(),(size.getDescription(ABSSettings.getCurrentLanguage())!=null ? size.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : ""));
		}
		else
			txtSize.setText("");
		
	}

	protected void createHeaderPanel() {
		res = ABSResourceBundle.getBundle("SizeType_Res");
		headerPanel = new ABSGridBagPanel();
		lblSize=new JLabel();
		lblSize.setText(res.getString("titleSize_definitions"));
		txtSize=new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblSize.setLabelFor(txtSize);
		fillHeaderPanelControls();
		((ABSGridBagPanel) headerPanel).addComponent(lblSize, 1, 1);
		((ABSGridBagPanel) headerPanel).addComponent(txtSize, 1, 2);
		
	}

	/**
	 * Returns true on every path, whatever the parent's mode, so deselection is never blocked.
	 */
	@Override
	protected boolean actionsBeforeDeselect(PersistentObject po) {
		if(getParentPresentationObject().getMode()!=2){
			return true;
		}
		SizeDefinition s = (SizeDefinition)po;
		return true;
	}

	@Override
	protected boolean saveSelectedItems() {	
		setSomethingChanged(false);
		/*
		 * creation of AlternativeSize objects 
		 * */

		ArrayList model2=new ArrayList();
		// model1 holds the selected SizeDefinitions; each becomes a fresh
		// AlternativeSizeDefinition, so existing rows are replaced rather than matched.
		Iterator it=model1.getDataArray().iterator();
		while(it.hasNext()){
			PersistentObject tablePo=selectedObject2TableObject((PersistentObject)it.next());
			model2.add(tablePo);
		}
		
		// Rows are removed before populate, so if populate fails the table stays empty; the method
		// still returns true after the error is handled.
		try {
			/* remove all rows in the table model */
			parentTablePanel.getTableModel().removeAllRows();
			((AlternativeSizeDefinitionTable.AlternativeSizeDefinitionModel)parentTablePanel.getTableModel()).populate(model2);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return true;
	}
	
	

}
