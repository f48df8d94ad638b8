/*
 * Picker dialog for attaching treatment types to a sterilizer as sterilizer processes. Available
 * entries are active treatment types with treatmenttypetype 1, fetched through the product
 * manager. The selected list holds the parent table's SterilizerProcess rows whose DB flag is not
 * 'D'. Choosing a type copies its fields into a new SterilizerProcess with the same ID and links
 * it to the sterilizer the parent presentation object currently shows. The header displays that
 * sterilizer's code and description.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.ors.Sterilizer;
import obvatia.bl.ors.SterilizerProcess;
import obvatia.bl.product.TreatmentType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AvailableSterilizerProcesses extends JABSAvailableOptions {
	
	 /**
	  * getColumnName reloads this bundle if it is found null.
	  */
	 ABSResourceBundle res=ABSResourceBundle.getBundle("Sterilizer_Res");

    private JLabel lblSterilizer;
    private JABSRedisplayField txtSterilizer;
    
   
    public AvailableSterilizerProcesses(int accessLevel, JABSTablePanel tablePanel) {
       super(accessLevel, tablePanel);
       setTitleForm(res.getString("titleSterilizerProcesses"));
       setTitleAvailable(res.getString("lblAvailableProcesses"));
	   setTitleSelected(res.getString("lblSterilizerProcesses"));
       setSize(new Dimension(650,400));
      
       
       
    }


	@Override
	public ArrayList getInitialCollectionAvailable() {
		ArrayList allData = new ArrayList();
		SelectionCriteria sc = new SelectionCriteria();
		
		// Filters on treatmenttypetype equal to 1 and active equal to "Y".
		sc.addCondition("treatmenttypetype", 1, Long.valueOf(1L), 9);
		sc.addCondition("active", 1, "Y", 9);
    	try {
    		allData = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, TreatmentType.class);
		} catch (Exception ex) {
			// A failed fetch only prints the stack trace and returns the empty list; no dialog is
			// shown.
			ex.printStackTrace();
			
		}
		return allData;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new myTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// Four columns (code, description, temperature, time) with widths 60, 90, 70 and 60.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 60));
		tcm.addColumn(new TableColumn(1, 90));
		tcm.addColumn(new TableColumn(2, 70));
		tcm.addColumn(new TableColumn(3, 60));
		return tcm;
	}

	@Override
	public ArrayList getCollectionSelected() {
		

        
	    // Unlike the available list, which holds TreatmentTypes, this returns the
	    // SterilizerProcess rows themselves.
	    ArrayList selectedArray = new ArrayList();
	    Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
	    while (it.hasNext()) {
	    	SterilizerProcess sp =   (SterilizerProcess) it.next();
	        if (sp.getDbFlag() != 'D')
	        	selectedArray.add(sp);
	    }
	    
	    
	    return selectedArray;
	}


	@Override
	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		

		
		// Uses whichever sterilizer is current at the moment of selection; this may be null, a
		// case fillHeaderPanelControls also handles.
		Sterilizer s=(Sterilizer) parentPresentationObject.getCurrentObject();
		TreatmentType tt = (TreatmentType) po;
		
		// The process reuses the treatment type's ID and copies its code, colour, flags, template,
		// descriptions, cooldown time, type and sort code.
		SterilizerProcess sp=new SterilizerProcess(tt.getID());
		sp.setCode(tt.getCode());
		sp.setColor(tt.getColor());
		sp.setActive(tt.isActive());
		sp.setRegisterByDefault(tt.isRegisterByDefault());
		sp.setCharacteristicsTemplate(tt.getCharacteristicsTemplate());
		sp.setAllDescriptions(tt.getAllDescriptions());
		sp.setCooldowntime(tt.getCooldowntime());
		sp.setTreatmenttypetype(tt.getTreatmenttypetype());
		sp.setSortcode(tt.getSortcode());
		sp.setSterilizer(s);
		
		return sp;
	  
	}

	@Override
	public void fillHeaderPanelControls() {
        Sterilizer s=(Sterilizer) parentPresentationObject.getCurrentObject();
        // Shows the code and description, or clears the field when no sterilizer is current.
        if (s != null) {
            txtSterilizer.setText(s.getCode(), s.getDescription());
        }
        else {
            txtSterilizer.setText("");
        }
	
	}

	@Override
	protected void createHeaderPanel() {
		headerPanel = new ABSGridBagPanel();
		// Initialize lblSterilizer
		lblSterilizer = new JLabel();
		lblSterilizer.setText(res.getString("titleSterilizer"));
		// Initialize txtSterilizer
		txtSterilizer = new JABSRedisplayField();
		txtSterilizer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblSterilizer.setLabelFor(txtSterilizer);
		// Must come after txtSterilizer is created, since fillHeaderPanelControls writes into it.
		fillHeaderPanelControls();
		((ABSGridBagPanel) headerPanel).addComponent(lblSterilizer, 1, 1);
		((ABSGridBagPanel) headerPanel).addComponent(txtSterilizer, 1, 2);
		
	}

	
	 private class myTableModel extends ABSPOTableModel  {

	        @Override
	        public int getColumnCount() {
	            return 4;
	        }

	        @Override
	        public String getColumnName(int col) {
	        	 if (res == null) {
	                 res = ABSResourceBundle.getBundle("Sterilizer_Res");
	             }
	             switch (col) {
	                 case 0:
	                     return res.getString("lblCode");
	                 case 1:
	                     return res.getString("lblDescription");
	                 case 2:
	                     return res.getString("lblTemperature");
	                 case 3:
	                     return res.getString("lblSterTime");
	                
	             }
	             return null;
	        }

	        @Override
	        public Class getColumnClass(int col) {
	            switch (col) {
	                case 0:
	                    return String.class;
	                case 1:
	                    return String.class;
	                case 2:
	                    // The declared classes must match what the getters return: temperature as
	                    // Double, time as Integer.
	                    return Double.class;
	                case 3:
	                    return Integer.class;
	                
	            }
	            return null;
	        }

	        @Override
	        public Object getValueAt(int row, int col) {
	          // A row equal to nullValue gives null in every column.
	          if (getObjectAt(row).equals(nullValue)) {
	                return null;
	            }
	            TreatmentType tt = (TreatmentType) getObjectAt(row);
	            switch (col) {
	                case 0:
	                    return tt.getCode();
	                case 1:
	                	// Uses the description in the current language, or an empty string when
	                	// the type has none in that language.
	                	return (tt.getDescription(ABSSettings.getCurrentLanguage()) != null) ? tt.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "";
	                case 2:
	                    return tt.getSterilizationtemperature();
	                case 3:
	                    return tt.getSterilizationtime();
	                
	            }
	            return null;
	        }
	    }
}
