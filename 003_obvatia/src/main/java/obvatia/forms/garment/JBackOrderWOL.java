/*
 * The constructor fetches the back order of the line shown on the given screen from the garment
 * manager. When none is found, or the lookup fails, it uses a new, empty one. Mapping to the
 * screen shows the quantities, gives the back order to both supplier tables and populates each
 * with its ID. Mapping back joins the rows of both tables into the back order's one execution
 * list, and store sends the whole back order to the garment manager. The tables used by both
 * mappings are built in jbInit.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.BackOrderWOL;
import obvatia.bl.garment.WorkOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The back order of one work order line: its quantity and the executions that fill it, ordered
 * from external suppliers or shipped by internal ones. The executions are stored with the back
 * order.
 */
public class JBackOrderWOL extends JABSPresentationObject
{
	private ABSResourceBundle res;
	private JABSRedisplayField txtBackOrderQty;
	private JABSRedisplayField txtQtyFilled;
	private BackOrderWOLExternalSupplierTable externalTable;
	private BackOrderWOLInternalSupplierTable internalTable;
	private final WorkOrder wo;

	/**
	 * @param frame the parent frame
	 * @param lineScreen the screen of the work order line whose back order is shown
	 * @param wo the work order of the line
	 */
	public JBackOrderWOL(Frame frame, JABSPresentationObject lineScreen, WorkOrder wo)
	{
		super();
		setParentFrame(frame);
		this.wo = wo;
		BackOrderWOL bo = null;
		try
		{
			// The back order is looked up by the ID of the object on the line screen; a failed
			// lookup is reported and leaves bo null.
			bo = ProxyAppServer.getInstance().getGarmentMgr().getBackOrderWOL(lineScreen.getObject().getID());
		} catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		// Falling back to a new object means mapObjectToScreen and store never get null.
		setCurrentObject(bo == null ? new BackOrderWOL() : bo);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po)
	{
		BackOrderWOL bo = (BackOrderWOL) po;
		txtBackOrderQty.setText(String.valueOf(bo.getQuantity()));
		txtQtyFilled.setText(String.valueOf(bo.getQuantityFilled()));
		// Both tables get the same back order before they are populated.
		externalTable.backOrderWOL = bo;
		internalTable.backOrderWOL = bo;
		SelectionCriteria sc = new SelectionCriteria();
		// Each table gets its own criteria holding the same condition; which rows a tab then shows
		// depends on its table class.
		sc.addEqualCondition("backorderwol_id", Long.valueOf(bo.getID()));
		externalTable.populate(sc);
		SelectionCriteria sc2 = new SelectionCriteria();
		sc2.addEqualCondition("backorderwol_id", Long.valueOf(bo.getID()));
		internalTable.populate(sc2);
	}

	@Override
	protected void mapScreenToObject(PersistentObject po)
	{
		BackOrderWOL bo = (BackOrderWOL) po;
		// The list is rebuilt from both tables on every call, external rows first, then internal
		// ones, and set on the back order as a whole.
		ArrayList all = new ArrayList(externalTable.getTableModel().getDataArray());
		all.addAll(internalTable.getTableModel().getDataArray());
		bo.setBackOrderExecutionList(all);
	}

	@Override
	public boolean validateObject()
	{
		return super.validateObject();
	}

	@Override
	public PersistentObject load(long id)
	{
		// The id is ignored: the back order fetched in the constructor is returned.
		return getObject();
	}

	@Override
	public void store() throws Exception
	{
		// The executions are part of the back order, so this single call stores them too.
		ProxyAppServer.getInstance().getGarmentMgr().storeBackOrderWOL((BackOrderWOL) getCurrentObject());
	}

	@Override
	protected void jbInit()
	{
		res = ABSResourceBundle.getBundle("WorkOrder_Res");
		txtBackOrderQty = new JABSRedisplayField();
		txtBackOrderQty.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtQtyFilled = new JABSRedisplayField();
		txtQtyFilled.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// Both tables are built with null and get this screen as their parent.
		externalTable = new BackOrderWOLExternalSupplierTable(null);
		externalTable.setParentPresentationObject(this);
		internalTable = new BackOrderWOLInternalSupplierTable(null);
		internalTable.setParentPresentationObject(this);

		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblBackOrderQty")), 1, 1);
		panel.addComponent(txtBackOrderQty, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblFilled")), 1, 3);
		panel.addComponent(txtQtyFilled, 1, 4);
		JPanel north = new JPanel(new BorderLayout());
		north.add(panel, BorderLayout.WEST);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(res.getString("titleExternalSupplier"), externalTable);
		tabs.addTab(res.getString("titleInternalSupplier"), internalTable);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
	}
}
