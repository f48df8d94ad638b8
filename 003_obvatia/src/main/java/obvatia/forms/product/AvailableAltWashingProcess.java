/*
 * Lets the user choose alternative washing processes for a parent washing process in a two-list
 * picker. All washing processes are fetched through a generic query with empty criteria, and the
 * parent itself is removed from that list. The selected list comes from the
 * WashingProcessAlternative rows of the parent table. Saving wraps each picked process in a new
 * WashingProcessAlternative linked to the parent, then clears and repopulates the parent table.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.product.WashingProcessAlternative;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import javax.swing.JLabel;

public class AvailableAltWashingProcess extends JABSAvailableOptions{
	/**
	 * createHeaderPanel loads the same bundle, so res holds it whether that method or this
	 * initializer runs first.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle( "WashingProcess_Res" );
	private JLabel lblCode;
	private JABSRedisplayField txtCode;
	
	public AvailableAltWashingProcess(int accessLevel, JABSTablePanel tablePanel) {
		super(accessLevel, tablePanel);
		setTitleForm(res.getString("titleAlternative_Wash_Processes"));
		setTitleAvailable(res.getString("titleAvailable_Wash_Processes"));
		setTitleSelected(res.getString("titleSelected_Wash_Processes"));
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new DefaultAvailableTableModel(){
			@Override
			public Object getValueAt(int row, int col) {
		        WashingProcess wp=(WashingProcess) getObjectAt(row);
		        switch (col) {
		        case 0:
		            return wp.getCode();
		        case 1:
		        	// Empty string when the process has no description in the current language.
		        	return (wp.getDescription(ABSSettings.getCurrentLanguage())!=null ? wp.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "");
		        default:
		            return null;  
		        }
		    }
		};
	}

	@Override
	public void fillHeaderPanelControls() {
		WashingProcess wp=(WashingProcess) getParentObject();
		if(wp!=null) {
			// Shows the parent's code and description; with no parent the field is cleared.
			txtCode.setText(wp.getCode(),(wp.getDescription(ABSSettings.getCurrentLanguage())!=null ? wp.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : ""));
		}
		else
			txtCode.setText("");
		
	}

	@Override
	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		WashingProcess wp=(WashingProcess) po;		
		WashingProcessAlternative wpa = new WashingProcessAlternative();
		wpa.setWashingProcess((WashingProcess)getParentObject());
		wpa.setAlternativeWashingProcess(wp);
		return wpa;
	}

	@Override
	public ArrayList<WashingProcess> getCollectionSelected() {
		ArrayList<WashingProcess> selectedArray=new ArrayList<WashingProcess>();
		ArrayList<WashingProcessAlternative> wpaList = parentTablePanel.getTableModel().getDataArray();
		// Rows with DB flag 'D' are skipped; each remaining row yields its alternative process.
		wpaList.stream().filter(x -> x.getDbFlag()!='D').forEach(wpa -> selectedArray.add(wpa.getAlternativeWashingProcess()));
		return selectedArray;
	}

	@Override
	public ArrayList<WashingProcess> getInitialCollectionAvailable() {
		ArrayList<WashingProcess> allData =new ArrayList<WashingProcess>();
		try{
			allData =ProxyAppServer.getInstance().getProductMgr().genericGetAll(new SelectionCriteria(),WashingProcess.class);
			// Removes the parent by equality so it is not offered as an alternative to itself; if
			// the query fails, an empty list is returned.
			allData.remove((WashingProcess)getParentObject());
		}catch (Exception ex){
			ExceptionHandler.handle(ex);	
		}
		return allData;
	}
	
	protected void createHeaderPanel() {
		res = ABSResourceBundle.getBundle( "WashingProcess_Res" );
		headerPanel = new ABSGridBagPanel();
		lblCode=new JLabel();
		lblCode.setText(res.getString("lblCode"));
		txtCode = new JABSRedisplayField();
		txtCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCode.setLabelFor(txtCode);
		fillHeaderPanelControls();
		((ABSGridBagPanel) headerPanel).addComponent(lblCode, 1, 1);
		((ABSGridBagPanel) headerPanel).addComponent(txtCode, 1, 2);
	}

	@Override
	protected boolean saveSelectedItems() {
		setSomethingChanged(false);
		// model1 holds the processes currently in the selected list.
		ArrayList<WashingProcess> m1 = model1.getDataArray();
		ArrayList<WashingProcessAlternative> model2 = new ArrayList<WashingProcessAlternative>();
		m1.forEach(x ->{
			PersistentObject tablePo=selectedObject2TableObject(x);
			model2.add((WashingProcessAlternative) tablePo);
		});
		// Parent rows are cleared before the cast and populate, so the parent table model must be
		// an AlternativeWashingProgramModel; otherwise it is left empty after the error is
		// handled, and true is returned either way.
		try {
			// remove all rows in the table model
			parentTablePanel.getTableModel().removeAllRows();
			((AlternativeProgramTable.AlternativeWashingProgramModel)parentTablePanel.getTableModel()).populate(model2);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return true;
	}
}
