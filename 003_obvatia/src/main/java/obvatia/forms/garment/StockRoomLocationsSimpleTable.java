/*
 * Lists the StockRoomLocation records of the stock room chosen in a header combo, reloading the
 * table whenever that selection changes. Standalone, the combo offers the stock rooms managed by
 * the current business unit; built with a parent form, the combo is set to the given stock room
 * and disabled. The toolbar blocks adding without a stock room whose ID is positive, and ties Copy
 * Row to Modify.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StockRoomLocationsSimpleTable extends StockRoomLocationsTable {
    ABSResourceBundle res;
    JLabel lblStockRoom;
    StockRoomComboBox cmbStockRoom;
    public StockRoomLocationsSimpleTable(Frame f) {
        super(f);
    }

    public StockRoomLocationsSimpleTable(JABSPresentationObjectGeneric parentDataEntryForm, StockRoom stockroom) {
        // cmbStockRoom must already exist here, created by createHeaderPanel while the frame
        // constructor ran.
        this(parentDataEntryForm.getParentFrame());
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        // Reloads the combo with null criteria in place of the business-unit filter set in
        // createHeaderPanel, then selects the given stock room and locks the choice.
        cmbStockRoom.refresh(null);
        cmbStockRoom.setSelectedItem(stockroom);
        cmbStockRoom.setEnabled(false);
    }
    
    protected void setHeaderControlsEnabled(boolean enabled) {
        // Acts only when embedded in a parent presentation; standalone, the call changes nothing.
        if( getParentPresentationObject() != null )
            super.setEnabled(enabled);
    }

    public void populate() {
        StockRoom sr = null;
        if( cmbStockRoom.getSelectedItem() == null ) {
            tableModel.removeAllRows();
            return;
        }else
            sr = (StockRoom)cmbStockRoom.getSelectedItem();
        // The selected stock room becomes the parent object even when its ID is not positive,
        // while the table is emptied below.
        setParentObject(sr);

        // Example: a stock room with ID 0 leaves the table empty, while ID 42 loads locations
        // matching stockRoom 42.
        if( sr != null && sr.getID() > 0 ) {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("stockRoom", 1, Long.valueOf(sr.getID()), 9);
            populate(sc);
        }else{
            tableModel.removeAllRows();
        }
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // Fetched through the manager's generic query, with StockRoomLocation as the requested
        // class.
        return ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll( sc, StockRoomLocation.class);
    }

    protected void refreshToolbar() {
        super.refreshToolbar();
        StockRoom sr = (StockRoom)cmbStockRoom.getSelectedItem();
        // Overrides whatever the superclass enabled: a location cannot be added without a stock
        // room whose ID is positive.
        if( sr == null || sr.getID() <= 0 )
            btnAdd.setEnabled(false);
        // Copying a row is allowed exactly when modifying is.
        btnCopyRow.setEnabled(btnModify.isEnabled());
    }

    protected void createHeaderPanel() {
        res = ABSResourceBundle.getBundle("StockRoomLocation_Res");
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lblStockRoom = new JLabel();
        lblStockRoom.setText(res.getString("lblStockRoom_Text1"));
        cmbStockRoom = StockRoomComboBox.createComboBox();
        SelectionCriteria sc = new SelectionCriteria();
        // Limits the combo to stock rooms managed by the current business unit.
        sc.addCondition("managedByBU", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
        cmbStockRoom.refresh(sc);
        cmbStockRoom.setNotNull(true);
        cmbStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblStockRoom.setLabelFor(cmbStockRoom);
        // Registered after the initial refresh, so that first load does not trigger populate
        // through this listener.
        cmbStockRoom.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    populate();
		}
	    });
        headerPanel.add(lblStockRoom);
        headerPanel.add(cmbStockRoom);

    }
}
