/*
 * Maps rows of the PACKINGNOTECONTAINER table to PackingNoteContainer objects and back, and keeps
 * scanned Container records in step when a line's container changes or a line is removed. Reads
 * use two SELECT column lists whose order must match the positional reads in
 * getPackingNoteContainersFromRs and load. createOrStore binds the same fields for both the insert
 * and the update statement handed to the superclass. actionsBeforeStore saves the line's stored
 * container in the session variable "prevContainer", and actionsAfterStore compares it with the
 * new one to move the container to the outscan stay and record a ContainerScan;
 * actionsBeforeRemovePO reverses those container changes. The other methods are separate queries
 * and bulk updates keyed by packing note, container, stop or note number, each run on the
 * connection from Transaction.getConnection().
 */
package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerScan;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.delivery.WeightBasedDelHistory;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.WeightOverride;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.pa.PANumberOfContainersDTO;
import obvatia.dto.ra.TransportItemDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import oracle.jdbc.OracleTypes;
import org.springframework.stereotype.Repository;

@Repository
public final class PDPackingNoteContainer extends PDPOChild<PackingNoteContainer> implements IPDPackingNoteContainer
{
	/**
	 * Per-parent select used by loadAll; it lacks WEIGHINGTICKETLINE_ID, so lists built from it
	 * carry no weighing ticket line.
	 */
	private final String loadAll = getSQLSelectAll();
	
	/**
	 * Single-row select used by load; it reads one more column than loadAll,
	 * WEIGHINGTICKETLINE_ID, as its 27th.
	 */
	private static final String LOAD = PDPackingNoteContainer.getSQLSelectOneRecord();
	
	/**
	 * Asks AppServer for the stay ID identified by the arguments 2 and 20 in the session locale; a
	 * failure is only logged and yields 0. actionsAfterStore moves containers into this stay, and
	 * actionsBeforeRemovePO compares a container's stay against it.
	 */
	private long getStayOutscanID()
	{
		long stayID = 0;
		try
		{
			// outscan id = 20 en SortCode 2
			stayID = AppServer.getInstance().getStayID(2, 20, getSession().getLocale());
		}
		catch (Exception e)
		{
			 ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		return stayID;
	}
	
	/**
	 * Always returns 540, the transaction type that actionsAfterStore passes to Container.makeScan
	 * for the outscan.
	 */
	private long getTransactionTypeID()
	{
		long transactionTypeID = 0;   
		try
		{
			 transactionTypeID = 540L;
		}
		catch (Exception e)
		{
			 ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		return transactionTypeID;
	}
	
	/**
	 * Reads an int column and turns SQL NULL into -999, because getInt alone returns 0 for NULL
	 * and a real 0 could not be told apart; createOrStore maps -999 back to NULL. Example: NULL
	 * reads as -999 and is written back as NULL, while a stored 0 stays 0.
	 */
	private static int getSpecialValue(ResultSet rs, int index) throws SQLException
	{
		int value = rs.getInt(index);
		return rs.wasNull() ? -999 : value;
	}
	
	/**
	 * Returns transaction type 0 for the cancelling scan made in actionsBeforeRemovePO; the
	 * starting value -1 is overwritten on every call.
	 */
	private long getTransactionTypeCancelled()
	{
		long transT = -1L;   
		try
		{
		     transT = 0L;
		}
		catch (Exception e)
		{
			 ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		return transT;
	}
	
	/**
	 * Turns each row of a result in getSQLSelectAllPNC column order (26 columns) into a new
	 * PackingNoteContainer and returns them in row order, or an empty list when there are no rows.
	 * Foreign keys become ID-only objects, or null when the column is SQL NULL. With loadExtraInfo
	 * set, genericLoadInfo is called on the container type, the weighing category with its
	 * registration unit, and the container before the remaining columns are read.
	 */
	public ArrayList getPackingNoteContainersFromRs(ResultSet rs, boolean loadExtraInfo)
	                                     throws SQLException, ServerArchipelException
	{
		ArrayList al = new ArrayList<PackingNoteContainer>();
		while (rs.next())
		{
			long id = rs.getLong(1);
			// Column 1 is the ID read above, so reading continues from column 2; index must
			// advance once per column in select-list order or every later field shifts.
			int index = 1;
			index++;
			PackingNoteContainer packingNoteContainer = new PackingNoteContainer(id);
			packingNoteContainer.setPackingNoteID(rs.getLong(index++));
			packingNoteContainer.setSequenceNumber(rs.getShort(index++));
			long containerTypeID = rs.getLong(index++);
			// wasNull reports on the most recent getter, so it must directly follow the getLong it
			// checks; getLong itself gives 0 for NULL.
			if (rs.wasNull())
			{
				packingNoteContainer.setContainerType(null);
			}
			else
			{
				packingNoteContainer.setContainerType(new ContainerType(containerTypeID));
			}
			long containerID = rs.getLong(index++);
			if (rs.wasNull())
			{
				packingNoteContainer.setContainer(null);
			}
			else
			{
				packingNoteContainer.setContainer(new Container(containerID));
			}
			long weighingCategoryID = rs.getLong(index++);
			if (rs.wasNull())
			{
				packingNoteContainer.setWeighingCategory(null);
			}
			else
			{
				packingNoteContainer.setWeighingCategory(new WeighingCategory(weighingCategoryID));
			}
			packingNoteContainer.setTareWeight(rs.getDouble(index++));
			packingNoteContainer.setGrossWeight(rs.getDouble(index++));
			packingNoteContainer.setSoilPortion(rs.getDouble(index++));
			packingNoteContainer.setWeightDecimals(rs.getInt(index++));
			packingNoteContainer.setWeighingSequencenr(rs.getString(index++));
			packingNoteContainer.setWeighingTimestamp(rs.getTimestamp(index++));
			packingNoteContainer.setSystemUserID(rs.getLong(index++));
			packingNoteContainer.setTimestamp(rs.getTimestamp(index++));
			packingNoteContainer.setPrice(rs.getDouble(index++));
			packingNoteContainer.setAmount(rs.getDouble(index++));
			packingNoteContainer.setTaxGroupCode(rs.getString(index++));
			long invoiceHeaderID = rs.getLong(index++);
			if (rs.wasNull())
			{
				packingNoteContainer.setInvoiceHeader(null);
			}
			else
			{
				packingNoteContainer.setInvoiceHeader(new InvoiceHeader(invoiceHeaderID));
			}
			if (loadExtraInfo)
			{
				if (packingNoteContainer.getContainerType() != null)
				{
					genericLoadInfo(packingNoteContainer.getContainerType());
				}
				if (packingNoteContainer.getWeighingCategory() != null)
				{
					genericLoadInfo(packingNoteContainer.getWeighingCategory());
					// The registration unit is only checked after genericLoadInfo has run on the
					// weighing category, hence the nested test.
					if (packingNoteContainer.getWeighingCategory().getRegistrationUnit() != null)
					{
						genericLoadInfo(packingNoteContainer.getWeighingCategory().getRegistrationUnit());
					}
				}
				if (packingNoteContainer.getContainer() != null)
				{
					genericLoadInfo(packingNoteContainer.getContainer());
				}
			}
			// A null special value is read as -999, the value that means no special value.
			packingNoteContainer.setSpecialQuantity(getSpecialValue(rs, index++));
			packingNoteContainer.setSpecialLength(getSpecialValue(rs, index++));
			packingNoteContainer.setSpecialWidth(getSpecialValue(rs, index++));

			// weight override
			long weightOverride = rs.getLong(index++);
			if (!rs.wasNull())
				packingNoteContainer.setWeightOverride(new WeightOverride(  weightOverride ));
			else 
				packingNoteContainer.setWeightOverride(null);

			// weight based delivery
			packingNoteContainer.setBagLabelIDCode(rs.getString(index++));
			packingNoteContainer.setDeliveryScanTimestamp(rs.getTimestamp(index++));
			long weightBasedDelHistoryID = rs.getLong(index++);
			if (!rs.wasNull())
				packingNoteContainer.setWeightBasedDelHistory(new WeightBasedDelHistory( weightBasedDelHistoryID ));
			else 
				packingNoteContainer.setWeightBasedDelHistory(null);          
			// The flag is stored as text; "Y" becomes true and any other value false, matching the
			// "Y"/"N" written by createOrStore.
			packingNoteContainer.setReferenceWeighing(rs.getString(index++).equals("Y"));
			al.add(packingNoteContainer);
		}
		return al;
	}
	
	/**
	 * Selects every line of one packing note, the parent, and maps them with extra info loaded. A
	 * failure goes to ExceptionHandlerServer.handle; if that returns, the result is null because
	 * al is assigned only after mapping completes. The result set is closed before the statement.
	 */
	public ArrayList loadAll(long parentID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList al = null;
		try
		{
			stmtLoadAll = con.prepareStatement(loadAll);
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			al = getPackingNoteContainersFromRs(rs, true);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				DbUtils.close(rs);
				if (stmtLoadAll != null)
				{
					stmtLoadAll.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}
	
	/**
	 * Fills the given object in place from the row with its ID; when no row matches, the object
	 * keeps its fields unchanged. Unlike getPackingNoteContainersFromRs it also reads the weighing
	 * ticket line and always calls genericLoadInfo on the container type, weighing category,
	 * registration unit and container it finds.
	 */
	public void load(PackingNoteContainer po) throws ServerArchipelException
	{
		int index = 1;
		PackingNoteContainer packingNoteContainer = po;
		Connection con = Transaction.getConnection();
		getSysUserID();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, packingNoteContainer.getID());
			index++;
			rs = stmt.executeQuery();
			if (rs.next())
			{
				// Reading restarts at column 2 because column 1 is the ID the object already has.
				index = 2;
				packingNoteContainer.setPackingNoteID(rs.getLong(index++));
				packingNoteContainer.setSequenceNumber(rs.getShort(index++));
				long containerTypeID = rs.getLong(index++);
				if (rs.wasNull())
				{
					packingNoteContainer.setContainerType(null);
				}
				else
				{
					packingNoteContainer.setContainerType(new ContainerType(containerTypeID));
				}
				long containerID = rs.getLong(index++);
				if (rs.wasNull())
				{
					packingNoteContainer.setContainer(null);
				}
				else
				{
					packingNoteContainer.setContainer(new Container(containerID));
				}

				long weighingCategoryID = rs.getLong(index++);
				if (rs.wasNull())
				{
					packingNoteContainer.setWeighingCategory(null);
				}
				else
				{
					packingNoteContainer.setWeighingCategory(new WeighingCategory(weighingCategoryID));
				}
				packingNoteContainer.setTareWeight(rs.getDouble(index++));
				packingNoteContainer.setGrossWeight(rs.getDouble(index++));
				packingNoteContainer.setSoilPortion(rs.getDouble(index++));
				packingNoteContainer.setWeightDecimals(rs.getInt(index++));
				packingNoteContainer.setWeighingSequencenr(rs.getString(index++));
				packingNoteContainer.setWeighingTimestamp(rs.getTimestamp(index++));
				packingNoteContainer.setSystemUserID(rs.getLong(index++));
				packingNoteContainer.setTimestamp(rs.getTimestamp(index++));
				packingNoteContainer.setPrice(rs.getDouble(index++));
				packingNoteContainer.setAmount(rs.getDouble(index++));
				packingNoteContainer.setTaxGroupCode(rs.getString(index++));
				long invoiceHeaderID = rs.getLong(index++);
				if (rs.wasNull())
				{
					packingNoteContainer.setInvoiceHeader(null);
				}
				else
				{
					packingNoteContainer.setInvoiceHeader(new InvoiceHeader(invoiceHeaderID));
				}

				// Same NULL-to-minus-999 mapping as in the list reader, so both read paths produce
				// the same values.
				packingNoteContainer.setSpecialQuantity(getSpecialValue(rs, index++));
				packingNoteContainer.setSpecialLength(getSpecialValue(rs, index++));
				packingNoteContainer.setSpecialWidth(getSpecialValue(rs, index++));

				// weight override
				long weightOverride = rs.getLong(index++);
				if (!rs.wasNull())
					packingNoteContainer.setWeightOverride(new WeightOverride(  weightOverride ));
				else 
					packingNoteContainer.setWeightOverride(null);

				// weight based delivery
				packingNoteContainer.setBagLabelIDCode(rs.getString(index++));
				packingNoteContainer.setDeliveryScanTimestamp(rs.getTimestamp(index++));
				long weightBasedDelHistoryID = rs.getLong(index++);
				if (!rs.wasNull())
					packingNoteContainer.setWeightBasedDelHistory(new WeightBasedDelHistory( weightBasedDelHistoryID ));
				else 
					packingNoteContainer.setWeightBasedDelHistory(null);          
				packingNoteContainer.setReferenceWeighing(rs.getString(index++).equals("Y"));
				
				// Column 27, which only the single-row select provides; SQL NULL leaves the line
				// without a weighing ticket line.
				long weighingTicketLineId = rs.getLong(index++);
				packingNoteContainer.setWeighingTicketLine(rs.wasNull()? null : new WeighingTicketLine(weighingTicketLineId));
				if (packingNoteContainer.getContainerType() != null)
				{
					genericLoadInfo(packingNoteContainer.getContainerType());
				}
				if (packingNoteContainer.getWeighingCategory() != null)
				{
					genericLoadInfo(packingNoteContainer.getWeighingCategory());
					if (packingNoteContainer.getWeighingCategory().getRegistrationUnit() != null)
					{
						genericLoadInfo(packingNoteContainer.getWeighingCategory().getRegistrationUnit());
					}
				}
				if (packingNoteContainer.getContainer() != null)
				{
					genericLoadInfo(packingNoteContainer.getContainer());
				}
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				// The statement is closed first here and the result set after; loadAll uses the
				// opposite order.
				DbUtils.close(stmt);
				if (rs != null)
				{
					rs.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation)
	                   throws SQLException
	{
		long id = 0;
		PackingNoteContainer packingNoteContainer = (PackingNoteContainer) po;
		int index = 1;
		if (createOperation)
		{
			try
			{
				id = getTableNextID( Transaction.getConnection(), "PACKINGNOTECONTAINER");
			}
			catch (Exception ex)
			{
				// Any failure to get the ID surfaces as an SQLException with a localized message,
				// so callers only handle SQLException; the original exception is not attached.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			packingNoteContainer.setID(id);
			stmt.setLong(1, packingNoteContainer.getID());
			index++;
		}
		packingNoteContainer.setPackingNoteID(parentID);
		stmt.setLong(index++, parentID);
		stmt.setShort(index++, packingNoteContainer.getSequenceNumber());
		// Each optional reference is bound as a NUMBER null when absent; index advances after the
		// if/else so both branches use the same position.
		if (packingNoteContainer.getContainerType() == null)
		{
			stmt.setNull(index, OracleTypes.NUMBER);
		}
		else
		{
			stmt.setLong(index, packingNoteContainer.getContainerType().getID());
		}
		index++;
		if (packingNoteContainer.getContainer() == null)
		{
			stmt.setNull(index, OracleTypes.NUMBER);
		}
		else
		{
			stmt.setLong(index, packingNoteContainer.getContainer().getID());
		}
		index++;
		if (packingNoteContainer.getWeighingCategory() == null)
		{
			stmt.setNull(index, OracleTypes.NUMBER);
		}
		else
		{
			stmt.setLong(index, packingNoteContainer.getWeighingCategory().getID());
		}
		index++;
		stmt.setDouble(index++, packingNoteContainer.getTareWeight());
		stmt.setDouble(index++, packingNoteContainer.getGrossWeight());
		stmt.setDouble(index++, packingNoteContainer.getSoilPortion());
		stmt.setInt(index++, packingNoteContainer.getWeightDecimals());
		stmt.setString(index++, packingNoteContainer.getWeighingSequencenr());
		stmt.setTimestamp(index++, packingNoteContainer.getWeighingTimestamp());
		// The user and the timestamp come from the argument and the clock, not from the object, so
		// each write records who wrote it and when.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setDouble(index++, packingNoteContainer.getPrice());
		stmt.setDouble(index++, packingNoteContainer.getAmount());
		stmt.setString(index++, packingNoteContainer.getTaxGroupCode());
		if (packingNoteContainer.getInvoiceHeader() == null)
		{
			stmt.setNull(index, OracleTypes.NUMBER);
		}
		else
		{
			stmt.setLong(index, packingNoteContainer.getInvoiceHeader().getID());
		}
		index++;	
		// -999 means no special value
		if (packingNoteContainer.getSpecialQuantity() == -999)
		   stmt.setNull(index++, OracleTypes.NUMBER);
		else
		   stmt.setLong(index++, packingNoteContainer.getSpecialQuantity());

		// Length and width follow the same rule; any other value, including 0 or a negative number
		// other than -999, is stored as given.
		if (packingNoteContainer.getSpecialLength() == -999)
		   stmt.setNull(index++, OracleTypes.NUMBER);
		else
		   stmt.setLong(index++, packingNoteContainer.getSpecialLength());

		if (packingNoteContainer.getSpecialWidth() == -999)
		   stmt.setNull(index++, OracleTypes.NUMBER);
		else
		   stmt.setLong(index++, packingNoteContainer.getSpecialWidth());
		
		// Weight override, weight-based delivery history and weighing ticket line are each stored
		// by ID, or as NUMBER null when missing.
		if (packingNoteContainer.getWeightOverride() != null)
				stmt.setLong(index++, packingNoteContainer.getWeightOverride().getID());
		else
				stmt.setNull(index++, OracleTypes.NUMBER);
		
		
		stmt.setString(index++, packingNoteContainer.getBagLabelIDCode());
		stmt.setTimestamp(index++, packingNoteContainer.getDeliveryScanTimestamp());
		if ( packingNoteContainer.getWeightBasedDelHistory() == null )
		  stmt.setNull(index++, OracleTypes.NUMBER);			  
		else
		   stmt.setLong( index++, packingNoteContainer.getWeightBasedDelHistory().getID());
		// The boolean is stored as "Y" or "N", the pair the readers turn back into true and false.
		stmt.setString(index++, packingNoteContainer.isReferenceWeighing()? "Y" : "N");
		if ( packingNoteContainer.getWeighingTicketLine() == null )
		  stmt.setNull(index++, OracleTypes.NUMBER);			  
		else
		   stmt.setLong( index++, packingNoteContainer.getWeighingTicketLine().getID());
		
		// Only the update statement has the trailing WHERE parameter, the row ID.
		if (!createOperation)
		{
			stmt.setLong(index++, po.getID());
		}
		stmt.execute();
		return id;
	}
	
	/**
	 * Insert path; the row ID is generated inside createOrStore and returned.
	 */
	public long create(PreparedStatement stmt, long parentID, PackingNoteContainer po, long sysUserID)
	            throws SQLException
	{
		return createOrStore(stmt, parentID, po, sysUserID, true); // true => is create
	}
	
	/**
	 * Clearing "prevContainer" makes actionsAfterStore treat any container on the new line as
	 * newly entered, since a null previous container with a non-null current one counts as a
	 * change.
	 */
	public void actionsAfterCreate(PackingNoteContainer po) throws ServerArchipelException
	{
		setSessionVariable("prevContainer", null);
		actionsAfterStore(po);
	}
	
	/**
	 * Before a line is deleted, this undoes the container changes actionsAfterStore made, but only
	 * while the line's container is in the outscan stay. It creates a scan with the cancelled
	 * transaction type, swaps stay and previous stay, restores the distribution point from the
	 * last distribution point, sets the last note number to -1, lowers the shipment count by one
	 * and stores the container.
	 */
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException
	{
		PackingNoteContainer packingNoteContainer = new PackingNoteContainer(id);
		
		// load current record, load container
		load(packingNoteContainer);

		// check if there was a container scan
		if (packingNoteContainer.getContainer() != null && packingNoteContainer.getContainer().getStay() != null && 
				packingNoteContainer.getContainer().getStay().getID() ==  getStayOutscanID() )
		{
			Container container = packingNoteContainer.getContainer();
			ContainerScan cs = container.makeScan(getSession().toUserSession(), getTransactionTypeCancelled());
			genericCreate(cs);
			// reset Stay
			Stay prevStay = container.getPrevStay();
			container.setPrevStay(container.getStay());
			container.setStay(prevStay);
			container.setStayChangeDate(new Timestamp(System.currentTimeMillis()));
			// The last distribution point saved at outscan becomes current again; without one the
			// container ends up with no distribution point.
			if (container.getLastDistributionPoint() != null)
			   container.setDistributionPoint(new DistributionPoint(
				container.getLastDistributionPoint().getID()));
			else
			   container.setDistributionPoint(null);
			
			container.setLastNoteNumber(-1);
			container.setNumberOfShipments(container.getNumberOfShipments() - 1);
			
			// update payload container
			genericStore(container);
		}
	} 
	
	/**
	 * Runs before the update and reads the stored row, so the session variable holds the container
	 * as it was before this store; if it ran afterwards it would read the new container and no
	 * change would be found.
	 */
	protected void actionsBeforeStore(PackingNoteContainer po) throws ServerArchipelException
	{
		PackingNoteContainer packingNoteContainer = po;
		setSessionVariable("prevContainer", getPrevContainer( packingNoteContainer.getID()) );
	}
	
	/**
	 * Handles the outscan for a container newly entered on this line. A change counts when there
	 * was no previous container and now there is one, or when both exist with different IDs;
	 * clearing the container is not a change. The change is dropped when another line of the same
	 * packing note already holds this container, and nothing is done unless
	 * isCreateContainerScanAfterStore is true.
	 */
	public void actionsAfterStore(PackingNoteContainer po) throws ServerArchipelException
	{
		PackingNoteContainer packingNoteContainer = (PackingNoteContainer) po;
		Container prevContainer = (Container) getSessionVariable("prevContainer", null);
		
		// check if a new container has been entered
		boolean changeContainer =  ((prevContainer == null && packingNoteContainer.getContainer() != null) ||
		              (prevContainer != null && packingNoteContainer.getContainer() != null &&
		               prevContainer.getID() != packingNoteContainer.getContainer().getID()));
		// container has been entered
		if ( changeContainer )
			  changeContainer = !isContainerAlreadyScanned(packingNoteContainer.getPackingNoteID(), packingNoteContainer.getID(), 
			       								packingNoteContainer.getContainer().getID());
		// check if a container scan has to be created
		if (changeContainer  && packingNoteContainer.isCreateContainerScanAfterStore())
		{
			Container container = packingNoteContainer.getContainer();
			// The line's container is run through genericLoadInfo before its fields are shifted
			// and stored, so the values copied below come from the database record.
			genericLoadInfo(container);
			// set Stay
			container.setPrevStay(container.getStay());
			container.setStay(new Stay(getStayOutscanID()));
			container.setStayChangeDate(new Timestamp(System.currentTimeMillis()));
			container.setLastOutScanDate(new Timestamp(System.currentTimeMillis()));
			// The business unit before this outscan is kept as last business unit and then
			// replaced below.
			container.setLastBusinessUnit(container.getBusinessUnit());
			// determine bu
			BusinessUnit bu = null;
			// Business unit choice: the session's current unit when its ID is above 0, else the
			// packing note's processing business unit when above 0, else null. Example: session
			// unit ID 0 and processing unit 7 gives unit 7.
			if ( getSession().getCurrentBusinessUnit().getID() > 0)
				bu = getSession().getCurrentBusinessUnit();
			else
			{
				// try to get the bu from the packingnote
				long processingBUID = ABSUtil.toLong( selectOneColumnGeneric("select PN.PROCESSBUSINESSUNIT_ID from PACKINGNOTE PN where PN.PACKINGNOTE_ID = " + 
						packingNoteContainer.getPackingNoteID() ),  0);
				if ( processingBUID > 0)
					bu = new BusinessUnit( processingBUID );
			}
			
			container.setBusinessUnit(bu);
			// Copies the current distribution point into last distribution point before
			// fillPackingNoteInfoContainer replaces it with the note's point, so the earlier point
			// stays available for actionsBeforeRemovePO.
			if (container.getDistributionPoint() != null)
			    container.setLastDistributionPoint(new DistributionPointLink (container.getDistributionPoint().getID()));
			else
				container.setLastDistributionPoint( null );
			container.setNumberOfShipments(container.getNumberOfShipments() + 1);
			// Also sets the container's last note number, which
			// getPackingNoteForPackingAssistantContainer later matches against the note number.
			fillPackingNoteInfoContainer(packingNoteContainer.getPackingNoteID(), container);
			// update payload container
			genericStore(container);
			// The scan is made after the container is stored and carries the note's distribution
			// point and the business unit chosen above.
			ContainerScan cs = container.makeScan(getSession().toUserSession(), getTransactionTypeID());
			cs.setDistributionPoint(container.getDistributionPoint());
			cs.setBusinessUnit(bu);
			genericCreate(cs);
		}
	}
	
	/**
	 * Update path; the 0 that createOrStore returns for a store is dropped.
	 */
	public void store(PreparedStatement stmt, long parentID, PackingNoteContainer po, long sysUserID)
	           throws SQLException
	{
		createOrStore(stmt, parentID, po, sysUserID, false); // false => is not create
	}
	
	/**
	 * The parent of a line is its packing note; onlyCreate passes this value to create as the
	 * parent ID.
	 */
	public long getParentID(PersistentObject po)
	{
		PackingNoteContainer packingNoteContainer = (PackingNoteContainer) po;
		return packingNoteContainer.getPackingNoteID();
	}
	
	/**
	 * Uses the object's toString as the text for error messages about this line.
	 */
	public String getErrorMessage(PersistentObject po)
	{
		PackingNoteContainer packingNoteContainer = (PackingNoteContainer) po;
		return packingNoteContainer.toString();
	}
	
	/**
	 * Hands the insert, update and delete statements to the superclass and sets the lock
	 * statement, which selects SYSTEMUSER_ID and TIMESTAMP with FOR UPDATE and so row-locks the
	 * line within the current transaction.
	 */
	public PDPackingNoteContainer()
	{
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	/**
	 * Column order here is the one getPackingNoteContainersFromRs reads by position; adding or
	 * moving a column means changing both.
	 */
	public static String getSQLSelectAllPNC()
	{
		return "select PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, SEQUENCENUMBER, CONTAINERTYPE_ID, CONTAINER_ID, WEIGHINGCATEGORY_ID, " + 
		"TAREWEIGHT, GROSSWEIGHT, SOILPORTION, WEIGHTDECIMALS, WEIGHINGSEQUENCENR, WEIGHINGTIMESTAMP, SYSTEMUSER_ID, " + 
		"TIMESTAMP, PRICE, AMOUNT, TAXGROUPCODE, INVOICEHEADER_ID, SPECIALQUANTITY, SPECIALLENGTH, SPECIALWIDTH, " + "WEIGHTOVERRRIDE_ID, " + 
		"BAGLABELIDCODE, DELIVERYSCANTIMESTAMP, WEIGHTBASEDDELHISTORY_ID, REFERENCEWEIGHING from PACKINGNOTECONTAINER where PACKINGNOTE_ID = ? ";
	}
	
	private static String getSQLSelectAll()
	{
		return PDPackingNoteContainer.getSQLSelectAllPNC();
	}
	
	/**
	 * Same columns as getSQLSelectAllPNC plus WEIGHINGTICKETLINE_ID last, keyed by the line ID
	 * instead of the packing note ID.
	 */
	private static String getSQLSelectOneRecord()
	{	
		return "select PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, SEQUENCENUMBER, CONTAINERTYPE_ID, CONTAINER_ID, WEIGHINGCATEGORY_ID, " + 
		"TAREWEIGHT, GROSSWEIGHT, SOILPORTION, WEIGHTDECIMALS, WEIGHINGSEQUENCENR, WEIGHINGTIMESTAMP, SYSTEMUSER_ID, " + 
		"TIMESTAMP, PRICE, AMOUNT, TAXGROUPCODE, INVOICEHEADER_ID, SPECIALQUANTITY, SPECIALLENGTH, SPECIALWIDTH," + " WEIGHTOVERRRIDE_ID, "
		+ "BAGLABELIDCODE, DELIVERYSCANTIMESTAMP, WEIGHTBASEDDELHISTORY_ID, REFERENCEWEIGHING, WEIGHINGTICKETLINE_ID "+
				" from PACKINGNOTECONTAINER where PACKINGNOTECONTAINER_ID = ?";
	}
	
	/**
	 * The 27 listed columns must match the 27 passed to getParams and the bind order of
	 * createOrStore's create path.
	 */
	private static String getSQLInsert()
	{
		return "insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, SEQUENCENUMBER, CONTAINERTYPE_ID, CONTAINER_ID, " + 
		"WEIGHINGCATEGORY_ID, TAREWEIGHT, GROSSWEIGHT, SOILPORTION, WEIGHTDECIMALS, WEIGHINGSEQUENCENR, WEIGHINGTIMESTAMP, " + 
		"SYSTEMUSER_ID, TIMESTAMP, PRICE, AMOUNT, TAXGROUPCODE, INVOICEHEADER_ID ," + "SPECIALQUANTITY, SPECIALLENGTH, SPECIALWIDTH"
		+ ",WEIGHTOVERRRIDE_ID, " + "BAGLABELIDCODE, DELIVERYSCANTIMESTAMP, WEIGHTBASEDDELHISTORY_ID, REFERENCEWEIGHING, WEIGHINGTICKETLINE_ID" +
		" ) values ( " + getParams(27) + " )";
	}
	
	/**
	 * Twenty-six SET parameters followed by the ID in the WHERE clause, matching createOrStore's
	 * store path.
	 */
	private static String getSQLUpdate()
	{
		return "update PACKINGNOTECONTAINER set PACKINGNOTE_ID = ?, SEQUENCENUMBER = ?, CONTAINERTYPE_ID = ?, CONTAINER_ID = ?, WEIGHINGCATEGORY_ID = ?, " + 
		"TAREWEIGHT = ?, GROSSWEIGHT = ?, SOILPORTION = ?, WEIGHTDECIMALS = ?, WEIGHINGSEQUENCENR = ?, WEIGHINGTIMESTAMP = ?, " + 
		"SYSTEMUSER_ID = ?, TIMESTAMP = ?, PRICE = ?, AMOUNT = ?, TAXGROUPCODE = ?, INVOICEHEADER_ID = ?" + 
		", SPECIALQUANTITY = ?, SPECIALLENGTH = ?, SPECIALWIDTH = ?, WEIGHTOVERRRIDE_ID = ?, " + "BAGLABELIDCODE = ?, DELIVERYSCANTIMESTAMP = ?, "
		+ "WEIGHTBASEDDELHISTORY_ID = ?, REFERENCEWEIGHING = ?, WEIGHINGTICKETLINE_ID = ? " +
		" where PACKINGNOTECONTAINER_ID = ? ";
	}
	
	private static String getSQLDelete()
	{
		return "delete from PACKINGNOTECONTAINER where PACKINGNOTECONTAINER_ID = ? ";
	}
	
	private static String getLockAndGetUpdateInfo()
	{
		return "select SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTECONTAINER where PACKINGNOTECONTAINER_ID = ? for update ";
	}

	/**
	 * fills the last note number and the distribution point of the container
	 * from the packingnote
	 * @param  pnID
	 * 		  id of the packingnote
	 * @param  container
	 * 		  the container to fill
	 */
	public void fillPackingNoteInfoContainer(long pnID, Container container)    throws ServerArchipelException
	{
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  
	  try
	  {
		String sqlStatement = "select notenumber,distributionpoint_id from packingnote where packingnote_id = ? ";
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, pnID);

		rs = stmt.executeQuery();
		// When no packing note matches, the container is left unchanged; a NULL distribution point
		// reads as 0 and still yields a DistributionPoint with ID 0.
		if (rs.next())
		{
			container.setLastNoteNumber(rs.getLong(1));
			container.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
		}
	  }
	  catch (Exception e)
	  {
		ExceptionHandlerServer.handle(e);
	  }
	  finally
	  {
		DbUtils.close(rs, stmt);
	  }
	}
	
	/**
	 * returns the container currently stored on the packingnotecontainer
	 * @param  pncID
	 * 		  id of the packingnotecontainer for which the container was entered      
	 * @return Container
	 * 		  the previous container 
	 */
	
	public Container getPrevContainer(long pncID) throws ServerArchipelException
	{
		// Returns null when the line does not exist yet, when its container is NULL, or after a
		// failure passed to the handler.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement = "select container_id from packingnotecontainer where packingnotecontainer_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, pncID);

			rs = stmt.executeQuery();
			if (!rs.next()) return null;
			
			long id = rs.getLong(1);
			if ( rs.wasNull() ) return null;	
			return  new Container (id);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * returns true is container is already scanned on delivery note 
	 *  
	 * @param  packingnoteID
	 * 		  id of the packingnote for which the container was entered      
	 * @param  lineID
	 *        the id of the line
	 * @param  containerID
	 * 		  the id of the container which should have been scanned
	 */
	
	public boolean isContainerAlreadyScanned(long packingnoteID,long lineID,long containerID)   throws ServerArchipelException
	{
	 Connection con = Transaction.getConnection();
	 PreparedStatement stmt = null;
	 ResultSet rs = null;
	 try
	 {
		// Counts the other lines of the note holding this container; the line being stored is
		// excluded by its ID so it cannot match itself. A failure gives false.
		String sqlStatement = "select count(*) from packingnotecontainer where packingnote_id = ? and packingnotecontainer_id  <> ? " +
		                                   "and container_id = ? ";
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, packingnoteID);
		stmt.setLong(2, lineID);
		stmt.setLong(3, containerID);

		rs = stmt.executeQuery();
		if (!rs.next()) return false;
		return rs.getInt(1) > 0;
	 }
	 catch (Exception e)
	 {
		ExceptionHandlerServer.handle(e);
		return false;
	 }
	 finally
	 {
	   DbUtils.close(rs, stmt);
	 }
	}
	

	 /**
	   * gets number of containers connected to the packingnote 
	   *
	   * @param  packingnoteID
	   * 		  identifier of the packingnote      
	   * 
	   * @return int
	   *        number of containers
	   */
	 public int getNumberOfContainersPerDeliveryNote(long packingnoteID)   throws ServerArchipelException
	 {
	    Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// count(*) counts every line of the note, including lines with no container.
			String sqlStatement = "select count(*) from packingnotecontainer p " +
			                      "where p.packingnote_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);

			rs = stmt.executeQuery();
			if (!rs.next()) return 0;
			return rs.getInt(1);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return 0;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}  
	 
	 /**
	   * sets the container reference to null by given packingnoteid and containerid
	   *
	   * @param  packingnoteID
	   * 		  identifier of the packingnote      
	   * @param  containerID
	   *        identifier of the container
	   */
	 public void disconnectContainerFromDN(long packingnoteID, long containerID) throws ServerArchipelException
	 {
		 PreparedStatement stmt = null;
		 Connection con = Transaction.getConnection();
		 try
		 {
			 // Clears the container on every line of the note that holds it, not just one, and
			 // keeps the lines themselves.
			 String sqlStatement = "update packingnotecontainer p set p.container_id=null where p.packingnote_id = ? and p.container_id= ? ";
		     stmt = con.prepareStatement(sqlStatement);
		     stmt.setLong(1, packingnoteID);
		     stmt.setLong(2, containerID);
		     stmt.executeUpdate();
		 }
		 catch (Exception e)
		 {
		   ExceptionHandlerServer.handle(e);
		 }
		 finally
		 {
		   DbUtils.close(stmt);
		 }	
	 }
	
	 /**
	   * returns the container lines of the delivery note for ascii printing
	   *
	   * @param  packingnoteID
	   * 		  identifier of the packingnote      
	   * @param  custLanguageID
	   * 		  language of the descriptions
	   *
	   * @return Arraylist,...
	   *   	list of packingnotecontainers
	   */
	  public ArrayList getDeliveryNoteContainersForAsciiPrinting(long packingnoteID, long custLanguageID)   throws ServerArchipelException
	  { 
	   Connection con = Transaction.getConnection();
	   PreparedStatement stmt = null;
	   ResultSet rs = null;
	   ArrayList result = new ArrayList();
	   long id;
	   try
	   {
		   // Left outer joins keep lines with no container, weighing category or container type;
		   // each description subquery yields null when no text exists in the requested language.
		   // The language ID is concatenated into the SQL text while the packing note ID is bound.
		   String sqlStatement = "select pnc.packingnotecontainer_id, pnc.sequencenumber, "+
									   "pnc.tareweight, pnc.grossweight, pnc.soilportion, pnc.weightdecimals, "+
									   "pnc.weighingsequencenr, pnc.weighingtimestamp, "+
									   "pnc.weighingcategory_id, wg.code wg_code, "+
									   "(select wgd.description from weighingcategory_desc wgd "+
									     "where wgd.weighingcategory_id = pnc.weighingcategory_id and "+
										       "wgd.language_id = "+ custLanguageID + ") wg_desc, "+
									   "pnc.containertype_id, ct.code ct_code, "+
									   "(select ctd.description from containertype_desc ctd "+
									    "where ctd.containertype_id = pnc.containertype_id and "+
										      "ctd.language_id = "+ custLanguageID + ") ct_desc, "+
									   "pnc.container_id, c.primaryid "+
									 "from packingnotecontainer pnc left outer join container c on c.container_id = pnc.container_id "+
									                              "left outer join weighingcategory wg on pnc.weighingcategory_id = wg.weighingcategory_id "+
									                              "left outer join containertype ct on ct.containertype_id = pnc.containertype_id "+
									 "where pnc.packingnote_id = ? "+
									 "order by pnc.sequencenumber";
		   
		   stmt = con.prepareStatement(sqlStatement);
		   stmt.setLong(1, packingnoteID);
		   
		   rs = stmt.executeQuery();
		   while (rs.next())
		   {
			PackingNoteContainer pnc = new PackingNoteContainer(rs.getLong(1));
			pnc.setSequenceNumber(rs.getShort(2));
			pnc.setTareWeight(rs.getDouble(3));
			pnc.setGrossWeight(rs.getDouble(4));
			pnc.setSoilPortion(rs.getDouble(5));
			pnc.setWeightDecimals(rs.getInt(6));
			pnc.setWeighingSequencenr(rs.getString(7));
			pnc.setWeighingTimestamp(rs.getTimestamp(8));
			
			// Each optional block is keyed on its ID column, so code and description are only read
			// when that ID is not NULL.
			id = rs.getLong(9);
			if (!rs.wasNull())
			{
				pnc.setWeighingCategory(new WeighingCategory(id));
				pnc.getWeighingCategory().setCode(rs.getString(10));
				pnc.getWeighingCategory().addDescription(
				    new DescriptionObject('X', new Language(custLanguageID), rs.getString(11)));
			}
			
			id = rs.getLong(12);
			if (!rs.wasNull())
			{
				pnc.setContainerType(new ContainerType(id));
				pnc.getContainerType().setCode(rs.getString(13));
				pnc.getContainerType().addDescription(
				   new DescriptionObject('X', new Language(custLanguageID), rs.getString(14)));
			}
			
			id = rs.getLong(15);
			if (!rs.wasNull())
			{
				pnc.setContainer(new Container(id));
				pnc.getContainer().setPrimaryID(rs.getString(16));
			}			
			result.add(pnc);
		 }
	  }
	  catch (Exception e)
	  {
   	    ExceptionHandlerServer.handle(e);
	  }
	  finally
	  {
	    DbUtils.close(rs, stmt);
	  }
	  return result;
	 }
	  
	  /** 
	   * Returns next available sequence number of the container lines 
	   * of an existing delivery note
	   * @param  pnID
	   * 		  id of the packingnote 
	   *
	   * @return short,....
	   *  	sequence number
	   */
	  public short getNextAvailableSequenceNrForPackingNote( long pnID) throws ServerArchipelException
	  {
		  short seqNr = -1;
		  // The next number is the highest existing one plus 1, or 1 for a note with no lines
		  // through nvl; example: existing 1, 2 and 5 give 6.
		  String sqlString =
			 " SELECT nvl (MAX(PNC.SEQUENCENUMBER) , 0) + 1" +
			 " FROM PACKINGNOTECONTAINER PNC" +
			 " WHERE 0 = 0 ";
		  
	      SelectionCriteria sc = new SelectionCriteria();
		  sc.addCondition( "PNC.PACKINGNOTE_ID", 1, pnID, 9);
		  
		  // A value that cannot be converted gives -1; the result is narrowed to short.
		  seqNr = (short) ABSUtil.toInt(selectOneColumnGeneric( Transaction.getConnection(), sqlString, sc),  -1);
		  return seqNr; 
	  }
	  
      /**
	   *  search the packingnote for which an packingnotecontainer exists 
	   * with the parameter container code
	   * 
	   *@param code   	
	   *     code of the container		
	   *@return PackingNote
	   *     the packingnote with the customer name, or null if none is found
	   */  
	  public PackingNote getPackingNoteForPackingAssistantContainer(String code) throws ServerArchipelException
	  {
		  Connection con = Transaction.getConnection();
		  PreparedStatement stmt = null;
		  ResultSet rs = null;
		  String sqlStatement = null;
		  // Status IDs are looked up by the codes "10" and "20" under "PN" in the session locale
		  // before the query runs.
		  long statusPackingNoteNew = AppServer.getInstance().getStatusID("PN", "10", getSession().getLocale());
		  long statusPackingNoteInProgress = AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale());
		  try
		  {
			  // The alias C is given to CUSTOMER and CO to CONTAINER.
			  sqlStatement = 
					  " SELECT PN.PACKINGNOTE_ID, " +
					  "        PN.NOTENUMBER, " +
					  "        C.NAME, " +
					  "        C.SUPPRESSPRINTDELNOTE " +
					  "   FROM PACKINGNOTE PN, " +
					  "        PLANTDEPARTMENT   PD, " +
					  "        DISTRIBUTIONPOINT DP, " +
					  "        DEPARTMENT        DEP, " +
					  "        CUSTOMER          C, " +
					  "        PACKINGNOTECONTAINER PNC, " +
					  "        CONTAINER CO " +
					  " WHERE PN.PLANTDEPARTMENT_ID = PD.PLANTDEPARTMENT_ID " +
			          "   AND PN.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID " +
			          "   AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID " +
			          "   AND DEP.CUSTOMER_ID = C.CUSTOMER_ID " +
			          " AND CO.CONTAINER_ID = PNC.CONTAINER_ID " +
			          "       AND PN.PACKINGNOTE_ID = PNC.PACKINGNOTE_ID " +
			          "       AND CO.PRIMARYID = ? " +
			          "        AND PN.NOTENUMBER = CO.LASTNOTENUMBER " +
			          "       AND PN.STATUS_ID  IN ( ?, ? ) " +
			          " "
					  ;
			  // The note must hold a line with the container whose primary ID equals the given
			  // code, and its note number must equal that container's last note number, set
			  // through fillPackingNoteInfoContainer; only the first matching row is used.
			  stmt = con.prepareStatement(sqlStatement);
			  stmt.setString(1, code);
			  stmt.setLong(2, statusPackingNoteNew);
			  stmt.setLong(3, statusPackingNoteInProgress);
			  rs = stmt.executeQuery();
			  if (!rs.next()) return null;
			  int idx = 1;
			  PackingNote pn = new PackingNote(rs.getLong(idx++));
			  pn.setNoteNumber(rs.getLong(idx++));
			  // The distribution point, department and customer are placeholders with ID -1 that
			  // only carry the customer name and the suppress-print flag, where "Y" gives true and
			  // anything else, NULL included, gives false.
			  pn.setDistributionPoint(new DistributionPoint(-1));
			  pn.getDistributionPoint().setDepartment(new Department(-1));
			  pn.getDistributionPoint().getDepartment().setCustomer(new Customer(-1));			 
			  pn.getDistributionPoint().getDepartment().getCustomer().setName(rs.getString(idx++));
			  pn.getDistributionPoint().getDepartment().getCustomer().setSuppressPrintDelNote("Y".equals(rs.getString(idx++)));
			  return pn;
		  }
		  catch (Exception e)
		  {
		 	  ExceptionHandlerServer.handle(e);
		  }
		  finally
		  {
			DbUtils.close(rs, stmt);
		  }
		  return null;
	  }


	/**
	 * Inserts one line without the before and after hooks, so no container scan is made here. A
	 * duplicate-index or primary-key error becomes a UniqueConstrainedException carrying the SQL
	 * error code as text; any other failure goes to the handler, and if that returns, -1 is
	 * returned.
	 */
	@Override
	public long onlyCreate(PackingNoteContainer po) throws ServerArchipelException 
	{
	Connection con = Transaction.getConnection();
	long sysUserID = getSysUserID();
	PreparedStatement stmt = null;
	try
	{
		stmt = con.prepareStatement(CREATE);
		long id = create(stmt, getParentID(po), po, sysUserID);
		// create returns the generated ID, which createOrStore has already set on the object.
		po.setID(id);
		return po.getID();
	}
	catch (Exception ex)
	{
		if (ex instanceof SQLException && (((SQLException) ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX
				|| ((SQLException) ex).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)) 
		{
			throw new UniqueConstrainedException( Integer.toString(((SQLException) ex).getErrorCode()), ex.getMessage());
		}
		// other exceptions go to the generic handler
		ExceptionHandlerServer.handle(ex);
		return -1;
	}
	finally
	{
		DbUtils.close(stmt);
	}
	
	}


	/**
	 * checks if the container is on a processed packingnote with a delivery date from today on
	 */  
	  public boolean existsProcessedPackingNoteContainer(long containerID)	  throws ServerArchipelException
	  {
		  Connection con = Transaction.getConnection();
		  PreparedStatement stmt = null;
		  ResultSet rs = null;
		  String sqlStatement = null;
		  // The processed status ID comes from code "30"; today's date from the clock is the lower
		  // bound for the delivery date.
		  long statusProcessed = AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale());
		  Date currentDate = new java.sql.Date(System.currentTimeMillis());
		  try
		  {
			  sqlStatement = " SELECT 1 " +
			  				 	"FROM PACKINGNOTECONTAINER PNC, PACKINGNOTE PN " +
			  				 	" WHERE PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID " +
			  				 	"   AND PNC.CONTAINER_ID = ? " +
			  				 	"   AND PN.DELIVERYDATE >= ? " +
			  				 	"   AND PN.STATUS_ID = ? "
					  ;
			  stmt = con.prepareStatement(sqlStatement);
			  stmt.setLong(1, containerID);
			  stmt.setDate(2, currentDate);
			  stmt.setLong(3, statusProcessed);
			  rs = stmt.executeQuery();
			  // Any single matching row gives true; a failure gives false.
			  if (!rs.next()) return false;
			  						   
			  return true;
		  }
		  catch (Exception e)
		  {
		 	  ExceptionHandlerServer.handle(e);
		 	  return false;
		  }
		  finally
		  {
			DbUtils.close(rs, stmt);
		  }
	  }
	  
	  /**
	   * Lists the packing notes holding this container that have a delivery date from today on and
	   * one of the two statuses looked up by codes "10" and "20". There is no DISTINCT, so a note
	   * with the container on two lines appears twice. Only ID and note number are filled, and the
	   * list is empty on no match or failure.
	   */
	  public ArrayList<PackingNote> getScannedPackingNoteForContainer(long containerID)	  throws ServerArchipelException
	  {
		  Connection con = Transaction.getConnection();
		  PreparedStatement stmt = null;
		  ResultSet rs = null;
		  String sqlStatement = null;
		  ArrayList<PackingNote> result = new ArrayList<PackingNote>();
		  long statusNew = AppServer.getInstance().getStatusID("PN", "10", getSession().getLocale());
		  long statusInProgress = AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale());
		  Date currentDate = new java.sql.Date(System.currentTimeMillis());
		  try
		  {
			  sqlStatement = " SELECT PN.PACKINGNOTE_ID, PN.NOTENUMBER"
			  		 + " FROM PACKINGNOTECONTAINER PNC, PACKINGNOTE PN "
			  		 + " WHERE PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID "
			  		 + "   AND PNC.CONTAINER_ID = ? "
			  		 + "   AND PN.DELIVERYDATE >= ? "
			  		 + "   AND PN.STATUS_ID IN (?, ?) "
					  ;
			  stmt = con.prepareStatement(sqlStatement);
			  stmt.setLong(1, containerID);
			  stmt.setDate(2, currentDate);
			  stmt.setLong(3, statusNew);
			  stmt.setLong(4, statusInProgress);
			  rs = stmt.executeQuery();
			  while (rs.next())
			  {
				  int idx = 1;
				  PackingNote pn = new PackingNote(rs.getLong(idx++));
				  pn.setNoteNumber(rs.getLong(idx++));
				  result.add(pn);
			  }
			  
		  }
		  catch (Exception e)
		  {
		 	  ExceptionHandlerServer.handle(e);
		  }
		  finally
		  {
			DbUtils.close(rs, stmt);
		  }
		  return result;
	  }

	  /** 
	   * Returns the PackingNoteContainers of the delivery notes of 
	   * a delivery stop
	   * @param  stopID
	   * 		  id of the delivery stop 
	   * @return ArrayList<TransportItemDTO>
	   *  		the transport items (document item lines)
	   */
	  public ArrayList<TransportItemDTO> getPackingNoteContainersForStop(long stopID) throws ServerArchipelException
	  {
		  Connection con = Transaction.getConnection();
		  PreparedStatement stmt = null;
		  ResultSet rs = null;
		  String sqlStatement = null;
		  ArrayList<TransportItemDTO> result = new ArrayList<TransportItemDTO>();
		  try
		  {
			  // The ID code is the container's primary ID, or the line's bag label code when the
			  // line has no container or the primary ID is NULL; the stop join limits rows to
			  // notes of the given stop.
			  sqlStatement = "select packingnotecontainer_ID,\n"
						   + "       PNC.containertype_id,\n"
						   + "       NVL(C.PRIMARYID, PNC.baglabelIDCode)\n"
						   + "  from packingnotecontainer PNC\n" 
						   + "  left outer join container C\n"
						   + "    on c.container_id = pnc.container_id, packingnote P, stop S \n" 
						   + "    where p.packingnote_id = pnc.packingnote_id \n"
						   + "    and p.stop_id = s.stop_id\n"
						   + "    and p.stop_id = ? "
					  ;
			  stmt = con.prepareStatement(sqlStatement);
			  stmt.setLong(1, stopID);
			  rs = stmt.executeQuery();
			  while (rs.next())
			  {
				  int idx = 1;
				  TransportItemDTO trItem = new TransportItemDTO();
				  trItem.setID(rs.getLong(idx++));
				  // A NULL container type reads as 0.
				  trItem.setContainerTypeID(rs.getLong(idx++));
				  trItem.setIdCode(rs.getString(idx++));
				  result.add(trItem);
			  }
			  
		  }
		  catch (Exception e)
		  {
		 	  ExceptionHandlerServer.handle(e);
		  }
		  finally
		  {
			DbUtils.close(rs, stmt);
		  }
		  return result;
	  }

	  
	  
	 /** 
	  * checks if a specific Container is in the packingNoteContainer for the given packingNote
	  * 
	  * @param pnID the packingNote ID
	  * @param containerID the container  ID
	  * @return true if such a packingNoteContainer exists
	 */
	public boolean existsPackingNoteContainerForPN(long pnID, long containerID) throws ServerArchipelException 
	{
		Connection con = Transaction.getConnection();
		  PreparedStatement stmt = null;
		  ResultSet rs = null;
		  String sqlStatement = null;
		  try
		  {
			  // Any matching row gives true; a failure gives false.
			  sqlStatement = " SELECT PNC.PACKINGNOTECONTAINER_ID"
			  		 + " FROM PACKINGNOTECONTAINER PNC, PACKINGNOTE PN "
			  		 + " WHERE PNC.PACKINGNOTE_ID = ? "
			  		 + "   AND PNC.CONTAINER_ID = ? "
					  ;
			  stmt = con.prepareStatement(sqlStatement);
			  stmt.setLong(1, pnID);
			  stmt.setLong(2, containerID);
			  rs = stmt.executeQuery();
			  if (!rs.next()) return false;
			  
			  return true;
			  
		  }
		  catch (Exception e)
		  {
		 	  ExceptionHandlerServer.handle(e);
		 	  return false;
		  }
		  finally
		  {
			DbUtils.close(rs, stmt);
		  }

	}

	/** 
	  * gets the number of packingnotecontainers on a packingnote with baglabelIDCode
	  * 
	  * @param  packingNoteID
	  * 		the id of the packing note      
	  */
	 public int getNrOfBaglabelsColiForPackingNote(long packingNoteID)   throws ServerArchipelException
	 {
	   Connection con = Transaction.getConnection();
	   PreparedStatement stmt = null;
	   ResultSet rs = null;
	   try
	   {
		   // Lines without a bag label code are not counted.
		   String sqlStatement = "select count(*) from packingnotecontainer pnc\n" +
		   						 	"where pnc.packingnote_id = ? \n" +
		   						 	"and pnc.baglabelidcode is not null ";
		   stmt = con.prepareStatement(sqlStatement);
		   stmt.setLong(1, packingNoteID);

		   rs = stmt.executeQuery();
		   if (!rs.next()) return 0;	
		   return  rs.getInt(1);
	   }
	   catch (Exception e)
	   {
		   ExceptionHandlerServer.handle(e);
		   return 0;
	   }
	   finally
	   {
		   DbUtils.close(rs, stmt);
	   }
	 }	 
	 
	/**
	  * gets the first packingNoteContainer found for a packingNote
	  * @param pnID the packingNote ID
	  * @return the packingNoteContainer, or null if there is none
	  */
	public PackingNoteContainer getPackingNoteContainerFromPN(long pnID) throws ServerArchipelException 
	{
		Connection con = Transaction.getConnection();
		  PreparedStatement stmt = null;
		  ResultSet rs = null;
		  String sqlStatement = null;
		  try
		  {
			  // There is no ORDER BY, so the query does not fix which line comes first.
			  sqlStatement = " SELECT PNC.PACKINGNOTECONTAINER_ID"
			  		 + " FROM PACKINGNOTECONTAINER PNC "
			  		 + " WHERE PNC.PACKINGNOTE_ID = ? "
					  ;
			  stmt = con.prepareStatement(sqlStatement);
			  stmt.setLong(1, pnID);
			  rs = stmt.executeQuery();
			  if (!rs.next()) return null;
			  
			  // Only the ID is set; the remaining fields must be read separately, for example
			  // through load.
			  return new PackingNoteContainer(rs.getLong(1));
			  
		  }
		  catch (Exception e)
		  {
		 	  ExceptionHandlerServer.handle(e);
		 	  return null;
		  }
		  finally
		  {
			DbUtils.close(rs, stmt);
		  }
	}

	/**
	  * insert the replaced containers for the packingnoteCOntainers of the replaced basket
	  * into the open packingnotes
	  *  
	 */
	 public void updatePackingNoteContainerForReplacement (long replacedContainerID, long newContainerID, long exchangeCartID)  throws ServerArchipelException
	 {
		 PreparedStatement stmt = null;
		 Connection conn = Transaction.getConnection();
		 try
		 {
			 // On each in-progress packing note linked to the exchange cart and holding the
			 // replaced container, only the lines that held the replaced container get the new
			 // container, user and time.
			 String sqlStatement = " update PACKINGNOTECONTAINER PNCO "			
							 + " set PNCO.CONTAINER_ID = ?, "
			 				 + " PNCO.SYSTEMUSER_ID = ?, "
							 + " PNCO.TIMESTAMP = ? "
							 + " where PNCO.PACKINGNOTE_ID in (select PN.PACKINGNOTE_ID "
							 + " from PACKINGNOTE             PN, "
							 + "      PACKINGNOTECONTAINER    PNC, "
							 + "      PACKINGNOTEEXCHANGECART PNEC "
							 + " where PN.PACKINGNOTE_ID = PNC.PACKINGNOTE_ID "
							 + " and PN.PACKINGNOTE_ID = PNEC.PACKINGNOTE_ID "
							 + " and PN.STATUS_ID = ? "
							 + " and PNC.CONTAINER_ID = ? "
							 + " and PNEC.EXCHANGECART_ID = ?)"
							 + " and PNCO.CONTAINER_ID = ?" ;
			 // The in-progress status ID is looked up by code "20" under "PN".
			 long statusInProgress = AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale());
			 
		     stmt = conn.prepareStatement(sqlStatement);
		     stmt.setLong(1, newContainerID);
		     stmt.setLong(2, getSysUserID());
		     stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));		     
		     stmt.setLong(4, statusInProgress);
		     // The replaced container ID is bound twice: at 5 inside the subquery to find the
		     // notes, and at 7 in the outer WHERE to pick the lines.
		     stmt.setLong(5, replacedContainerID);
		     stmt.setLong(6, exchangeCartID);
		     stmt.setLong(7, replacedContainerID);
		     
		     stmt.executeUpdate();
		 }
		 catch (Exception ex)
		 {
		       ExceptionHandlerServer.handle(ex);
		 }
		 finally // After database operations, must close stmt when it used PreparedStatement
		 {
		       DbUtils.close(stmt);
		 }
	 }
	 
	 /** get the number of containers for packingnote.  
	 * @param pnID the note number of the packingnote
	 * @return PANumberOfContainersDTO
	 */
	public obvatia.dto.pa.PANumberOfContainersDTO getNumberOfContainersForPackingNote(String pnID) throws ServerArchipelException
	{
		 // pnID holds a note number as text and is parsed with Long.parseLong; a non-numeric value
		 // throws inside the try and goes to the handler, leaving the DTO as constructed. The
		 // count covers the lines of every packing note with that number.
		 Connection con = Transaction.getConnection();
		  PreparedStatement stmt = null;
		  ResultSet rs = null;
		  String sqlStatement = null;
		  PANumberOfContainersDTO numberOfContainersDTO = new PANumberOfContainersDTO();

		  try
		  {
			  sqlStatement = "select count(1)"  
							+ " from packingnotecontainer pnc, packingnote pn " 
							+ " where pn.notenumber = ? "
							+ "   and pnc.packingnote_id = pn.packingnote_id ";
			  stmt = con.prepareStatement(sqlStatement);
			  stmt.setLong(1,  Long.parseLong(pnID));
			  rs = stmt.executeQuery();
			  if (rs.next()){
				  numberOfContainersDTO.setNumberOfContainers(rs.getInt(1));
			  }
		  }
		  catch (Exception e)
		  {
		 	  ExceptionHandlerServer.handle(e);
		  }
		  finally
		  {
			DbUtils.close(rs, stmt);
		  }
		return numberOfContainersDTO;
	}

	/**
	 * Deletes container content rows on cancellation: a row is removed when its unique item has a
	 * scan of transaction type 2 on the given note number and business unit, and it belongs to a
	 * line of a packing note with that number and the same processing business unit. The container
	 * lines themselves stay.
	 */
	@Override
	public void deletePNContainerForCancelPackingNote(long pnNoteNumber, long businessUnitID) throws ServerArchipelException 
	{
		
		Connection con = null;
	    PreparedStatement stmt = null;
	    try
	    {
	    	 con = Transaction.getConnection();
	    	 String sqlStatement = "delete from packingnotecontainercontent pncc\r\n" + 
	    	 		" where exists (select 1\r\n" + 
	    	 		"          from scan s where s.deliverynotenumber = ?\r\n" + 
	    	 		"           and s.businessunit_id = ?\r\n" + 
	    	 		"           and s.uniqueitem_link_id = pncc.uniqueitem_link_id\r\n" + 
	    	 		"           and s.transactiontype_id = ?) " +
	    	 		"and pncc.packingnotecontainer_id in (select pnc.packingnotecontainer_id from packingnotecontainer pnc, packingnote pn\r\n" + 
	    	 		"          where pnc.packingnote_id = pn.packingnote_id and pn.notenumber = ? and pn.processbusinessunit_id = ?)";
			 
			 stmt = con.prepareStatement(sqlStatement);
			 int idx = 1;
			 stmt.setLong(idx++, pnNoteNumber);
			 stmt.setLong(idx++, businessUnitID);
			 // Transaction type 2 selects which scans count; the note number and business unit are
			 // bound both for the scan and for the packing note of the container lines.
			 stmt.setLong(idx++, 2L);
			 stmt.setLong(idx++, pnNoteNumber);
			 stmt.setLong(idx++, businessUnitID);
			 stmt.executeUpdate();
	    }
	    catch (Exception ex)
	    {
	          ExceptionHandlerServer.handle(ex);
	    }
	    finally // After database operations, must close stmt when it used PreparedStatement
	    {
	          DbUtils.close(stmt);
	    }
		
	}
	
	/**
	 * Deletes the content rows of this note's lines whose unique item has a delivery scan on this
	 * packing note with no wearer employment link; rows for items with such a link stay.
	 */
	@Override
	public void deletePNContainerDSForCancelPackingNote(long packingNoteID) throws ServerArchipelException 
	{
		
		Connection con = null;
	    PreparedStatement stmt = null;
	    try
	    {
	    	 con = Transaction.getConnection();
	    	 String sqlStatement = "delete from packingnotecontainercontent pncc where exists (select 1\r\n" + 
			 		"          from deliveryscan ds where ds.uniqueitem_link_id = pncc.uniqueitem_link_id\r\n" + 
			 		"           and ds.packingnote_id = ? and ds.weareremployment_link_id is null)\r\n" + 
			 		"   and pncc.packingnotecontainer_id in (select pnc.packingnotecontainer_id from packingnotecontainer pnc where pnc.packingnote_id = ?)";
	    	 		
	 
			 stmt = con.prepareStatement(sqlStatement);
			 int idx = 1;
			 stmt.setLong(idx++, packingNoteID);
			 // The same packing note id is bound both for the delivery scan and for the container
			 // lines of the packing note.
			 stmt.setLong(idx++, packingNoteID);
			 stmt.executeUpdate();
	    }
	    catch (Exception ex)
	    {
	          ExceptionHandlerServer.handle(ex);
	    }
	    finally // After database operations, must close stmt when it used PreparedStatement
	    {
	          DbUtils.close(stmt);
	    }
		
	}
}
