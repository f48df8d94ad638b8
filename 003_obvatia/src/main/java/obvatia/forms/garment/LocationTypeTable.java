/*
 * Master table of all location types, read and deleted by ID through the garment manager. A
 * LocationTypeDialog hosts a JLocationType form for entry and editing. The constructor loads the
 * rows immediately.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.LocationType;
import obvatia.models.garment.LocationTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LocationTypeTable extends JABSTablePanel {
  ABSResourceBundle res;

    public LocationTypeTable(Frame f) {
        super(true,98);
        populate();
    }


    public void setTitle(String title){
        // The bundle is loaded here, and both the panel title and its inner fading label take the
        // titleLocationType text from it.
        res = ABSResourceBundle.getBundle("LocationType_Res");
        super.setTitle(res.getString("titleLocationType"));
        setInnerFaddingLabelText(res.getString("titleLocationType"));
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
	    return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(conditions,LocationType.class);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id,LocationType.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new LocationTypeDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel() {
        return new LocationTypeTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
    	// Model columns 0 to 5 get view columns and model column 8 is added last, so model columns
    	// 6 and 7 have no view column.
    	TableColumnModel tcm = new DefaultTableColumnModel();
    	//Declaration of the column index and column size

    	tcm.addColumn(new TableColumn(0, 90));
        tcm.addColumn(new TableColumn(1, 220));
        for(int i=2;i<6;i++) 
        	 tcm.addColumn(new TableColumn(i, 60));
        tcm.addColumn(new TableColumn(8, 60));
    	return tcm;
    }


/**
 * Entry dialog bound to the panel's table model; its form title also comes from the
 * LocationType_Res bundle.
 */
private class LocationTypeDialog  extends JDataEntryDialog {
ABSResourceBundle res = ABSResourceBundle.getBundle("LocationType_Res");


    public LocationTypeDialog(int accessLevel,IABSTableModel myModel)throws Exception {
    	super(accessLevel, myModel,true);
     setTitleForm(res.getString("titleLocationType"));
    }

    protected JABSPresentationObject createPresentationObject() {
          return new JLocationType();
    }
  }

}
