/*
 * Shows the purchase-order-line records that belong to one EDI log message. The owner hands over
 * the message through setEdiMsg. getCollection then adds that message's transfer ID as a
 * TRANSFER_ID condition and loads matching EDI_I_CustPurchaseOrderLinePO rows from the application
 * server. No data entry dialog is created, and deleteRecord does nothing.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.EDILogMessage;
import obvatia.bl.applicationaccess.EDI_I_CustPurchaseOrderLinePO;
import obvatia.models.applicationaccess.EDIMessageChildTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EDIMessageChildTable extends JABSTablePanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");
	private EDILogMessage ediMsg;
	
	public EDIMessageChildTable(JABSPresentationObject parentPresentationObject) {
		super(true,0);
		setParentPresentationObject(parentPresentationObject);
		this.setTitle(res.getString("titleEDIMessageChildTable"));
		this.setPreferredSize(new Dimension(660,200));
	}
	
	@Override
	protected IABSTableModel initTableModel() {
	    return new EDIMessageChildTableModel();
	}
	
	@Override
	protected TableColumnModel initTableColumnModel() {
	    // Five columns map to model indices 0 to 4. Their widths add up to 100+80+80+80+320 = 660,
	    // the same as the preferred panel width set in the constructor.
	    TableColumnModel tcm = new DefaultTableColumnModel();
	    tcm.addColumn(new TableColumn(0, 100));
	    tcm.addColumn(new TableColumn(1, 80));
	    tcm.addColumn(new TableColumn(2, 80));
	    tcm.addColumn(new TableColumn(3, 80));
	    tcm.addColumn(new TableColumn(4, 320));
	    return tcm;
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog()  {
		return null;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// A null criteria object is replaced with an empty one so the transfer condition can
		// always be added. A non-null criteria object passed by the caller is changed in place.
		if (conditions == null)
			conditions = new SelectionCriteria();
		// Without a message there is no transfer ID to filter on, so null is returned and no
		// server call is made.
		if (ediMsg != null ) 
			conditions.addCondition("TRANSFER_ID",1,new Long(ediMsg.getTranferID()),9); 
		else
			return null;
		return ProxyAppServer.getInstance().getApplicationAccessMgr().
		genericGetAll(conditions, EDI_I_CustPurchaseOrderLinePO.class);
	}

	@Override
	public void deleteRecord(long id) {
	
	}

	public EDILogMessage getEdiMsg() {
		return ediMsg;
	}

	/**
	 * Only stores the message. It takes effect on the next getCollection call.
	 */
	public void setEdiMsg(EDILogMessage ediMsg) {
		this.ediMsg = ediMsg;
	}
	
}
