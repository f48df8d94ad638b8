package obvatia.forms.garment;

import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.models.garment.StockRoomReservationsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Read-only list of the stock a work order line (or one of its emblems) may be reserved on: per
 * stock room, size and grade, the unique and the non-unique quantity on stock and reserved.
 */
public class StockRoomReservationsTable extends JABSTablePanel
{
	public StockRoomReservationsTable()
	{
		super(false, 0);
	}

	protected IABSTableModel initTableModel()
	{
		return new StockRoomReservationsTableModel();
	}

	public void deleteRecord(long id) throws Exception
	{
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		return null;
	}

	public void populate(WorkOrder wo, WorkOrderLine line)
	{
		fill(wo, line.getID(), line.getProduct() == null ? -1 : line.getProduct().getID(),
				line.getSizeDefinition() == null ? -1 : line.getSizeDefinition().getID());
	}

	public void populateForEmblems(WorkOrder wo, WorkOrderLineEmblem emblem)
	{
		fill(wo, emblem.getWorkOrderLine() == null ? -1 : emblem.getWorkOrderLine().getID(),
				emblem.getProduct() == null ? -1 : emblem.getProduct().getID(),
				emblem.getSizeDefinition() == null ? -1 : emblem.getSizeDefinition().getID());
	}

	/**
	 * Each server record (stock room, grade, qty unique, qty non-unique, reserved unique (stock
	 * types other than 1), reserved non-unique (stock type 1), size, made to length, customer owned,
	 * customer related, alternative size, standard length, product code, stock type) gives a
	 * unique and a non-unique row where it holds stock or reservations.
	 */
	private void fill(WorkOrder wo, long lineID, long productID, long sizeID)
	{
		ArrayList rows = new ArrayList();
		try
		{
			ArrayList records = ProxyAppServer.getInstance().getGarmentMgr().getReservationsPerWorkOrderLine(lineID,
					wo.isBillToCustomerRelated(), wo.getCustomer() == null ? -1 : wo.getCustomer().getID(), false, productID, sizeID);
			for (Object o : records)
			{
				ArrayList r = (ArrayList) o;
				for (boolean unique : new boolean[] { true, false })
				{
					Long qty = (Long) r.get(unique ? 2 : 3);
					Long reserved = (Long) r.get(unique ? 4 : 5);
					if (qty.longValue() == 0 && reserved.longValue() == 0)
						continue;
					ArrayList row = new ArrayList();
					row.add(r.get(0));
					row.add(Boolean.valueOf(unique));
					row.add(r.get(6));
					row.add(r.get(1));
					row.add(qty);
					row.add(reserved);
					row.addAll(r.subList(7, 13));
					rows.add(row);
				}
			}
		} catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		((StockRoomReservationsTableModel) tableModel).setDataArray(rows);
	}
}
