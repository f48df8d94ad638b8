/*
 * Persists UniqueResidentialItem rows. The constructor stores insert, update, delete, single-row
 * and lock statements: createOrStore binds in their column order and loadInfo reads in it. The
 * after-create, after-store and before-remove hooks keep a UNIQUERESIDENTIALITEM_LINK row, keyed
 * by the item's own ID, in step with the item. Around this CRUD core sit read queries: searches by
 * primary or secondary ID code, criteria lists for desktop and web, per-client garment, product
 * and finishing-method lists, invoice lookups, scan and delivery-note history, and per-batch
 * special-scan and missing-item reports. Every statement it prepares uses the connection from
 * Transaction.getConnection(); methods close their own statements and result sets but never that
 * connection. In many methods a failure goes to ExceptionHandlerServer.handle, and if the handler
 * returns, the method answers with a fallback such as null, -1, 0, an empty string or a partly
 * filled list.
 */
package obvatia.dal.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.DTOURIMissingItem;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.pwb.URIScanInfo;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.pwb.DTOCustomerSpecialScansOnBatch;
import obvatia.dto.pwb.DTOUniqueResidentialItemWeb;
import obvatia.dto.si.SIUniqueResidentialItemDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean that overrides the generic PersistenceDelegate members (create, store,
 * loadInfo, loadDetails and the actionsAfter/Before hooks) so that the shared persistence flow
 * works on UNIQUERESIDENTIALITEM rows.
 */
@Repository
public final class PDUniqueResidentialItem extends PersistenceDelegate<UniqueResidentialItem>
		implements IPDUniqueResidentialItem
{

	/**
	 * Client delegate, used only by loadDetails to replace the item's bare Client reference with a
	 * fully loaded client.
	 */
	private IPDClient pdClient;
	/**
	 * Flag delegate; loadDetails loads all flags of the item through it.
	 */
	private IPDUniqueResidentialItemFlag pdUniqueResidentialItemFlag;
	/**
	 * Scan delegate; loadDetails takes the item's last residential scan date from it and stores it
	 * as the last change timestamp.
	 */
	private IPDResidentialItemScan pdResidentialItemScan;
	/**
	 * Reserve-box delegate; getAllResidentialSpecialScansForBatch asks it whether a client already
	 * has a reserve box for the batch, in which case that client needs no extra box.
	 */
	private IPDReserveBoxesInBatch pdReserveBoxesInBatch;

	/**
	 * Fills the inherited statement texts once per instance. create, store and loadInfo bind and
	 * read columns in exactly the order these texts list, so a column added to one text must be
	 * added to the others and to createOrStore and loadInfo at the same position.
	 */
	public PDUniqueResidentialItem()
	{
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Returns one UniqueResidentialItemProduct per row of getSQLSelectAll filtered by the
	 * criteria, even for items without a product row; in that case product, size and finishing
	 * method stay null. The client becomes a ClientResident when a CLIENTRESIDENT row exists for
	 * it, otherwise a plain Client.
	 */
	@Override
	public ArrayList<UniqueResidentialItem> getCollection(SelectionCriteria sc)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueResidentialItem> al = null;
		try
		{
			// The select-all text already ends inside a WHERE clause, so every extra condition
			// below is appended with AND.
			String sqlStatement = this.getSQLSelectAll();
			// check if list loads only unassigned and in circulation items
			if (sc.getConditionForField("unassigned_and_incirculation") != null)
			{
				// Status codes are compared as the literal strings '20' and '10'. The marker
				// condition is then removed from the criteria object itself, so the caller's
				// instance is changed, and getSQLWhere and doBindVariables never see it as a
				// normal column condition.
				sqlStatement = sqlStatement
						+ " AND (STATUS.CODE = '"
						+ "20"
						+ "' OR STATUS.CODE = '"
						+ "10"
						+ "')";
				sc.removeCondition(sc.getConditionForField("unassigned_and_incirculation"));
			}
			// getSQLWhere turns the remaining criteria into SQL with placeholders; null means
			// there are no conditions, and then nothing is appended and nothing is bound.
			String sqlWhere = this.getSQLWhere(sc);

			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			// Sorting by customer number, client number, product, size and finishing code, then
			// primary ID keeps the items of one client together in the returned list.
			sqlStatement = sqlStatement
					.concat(" order by c.customernumber, b.clientnumber, p.code, s.code, g.code, a.primaryid");
			stmt = con.prepareStatement(sqlStatement);
			// Binding happens only when a WHERE fragment exists. The select-all text carries no
			// placeholders of its own because the stay description subselect receives the language
			// ID as literal text.
			if (sqlWhere != null)
				this.doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size only sets the initial capacity of the list; the list grows as rows
			// are added.
			al = new ArrayList<UniqueResidentialItem>(rs.getFetchSize());
			while (rs.next())
			{
				// Column positions follow getSQLSelectAll: 1 ID, 2 business unit, 3 primary ID, 4
				// sequence, 5 client, 6 resident client, 7 to 25 the item's own fields, 26 status
				// code, 27 to 29 customer ID, customer number and client number, 30 stay
				// description, 31 product row key, 32 to 34 product, size and finishing codes, 35
				// department room.
				int index = 1;
				long id = rs.getLong(1);
				index++;
				UniqueResidentialItemProduct uniqueresidentialitem = new UniqueResidentialItemProduct(id);
				// getLong returns 0 for SQL NULL, so wasNull right after each read decides between
				// a null reference and a new object that carries only the ID. The same pattern
				// repeats for status, last status, stay and last stay.
				long businessUnitID = rs.getLong(index++);
				if (rs.wasNull())
				{
					uniqueresidentialitem.setBusinessunit(null);
				}
				else
				{
					uniqueresidentialitem.setBusinessunit(new BusinessUnit(businessUnitID));
				}
				uniqueresidentialitem.setPrimaryid(rs.getString(index++));
				uniqueresidentialitem.setSequenceNumber(rs.getInt(index++));
				// When the item has no client, column 6 is skipped so the index stays aligned.
				// Otherwise column 6, the CLIENTRESIDENT key, decides the client class: present
				// gives ClientResident, NULL gives a plain Client.
				long clientID = rs.getLong(index++);
				if (rs.wasNull())
				{
					uniqueresidentialitem.setClient((Client) null);
					index++; // skip the resident client column
				}
				else
				{
					// The value is read only so that wasNull can report whether the CLIENTRESIDENT
					// outer join found a row.
					rs.getLong(index++);
					if (rs.wasNull())
						uniqueresidentialitem.setClient(new Client(clientID));
					else
					{
						uniqueresidentialitem.setClient(new ClientResident(clientID));
					}
				}
				uniqueresidentialitem.setPrintDate(rs.getDate(index++));
				long statusID = rs.getLong(index++);
				if (rs.wasNull())
				{
					uniqueresidentialitem.setStatus(null);
				}
				else
				{
					uniqueresidentialitem.setStatus(new Status(statusID));
				}
				uniqueresidentialitem.setStatusChangeDate(rs.getTimestamp(index++));
				long lastStatusID = rs.getLong(index++);
				if (rs.wasNull())
				{
					uniqueresidentialitem.setLastStatus((Status) null);
				}
				else
				{
					uniqueresidentialitem.setLastStatus(new Status(lastStatusID));
				}
				long stayID = rs.getLong(index++);
				if (rs.wasNull())
				{
					uniqueresidentialitem.setStay(null);
				}
				else
				{
					uniqueresidentialitem.setStay(new Stay(stayID));
				}
				uniqueresidentialitem.setLastStayDate(rs.getTimestamp(index++));
				long lastStayID = rs.getLong(index++);
				if (rs.wasNull())
				{
					uniqueresidentialitem.setLastStay(null);
				}
				else
				{
					uniqueresidentialitem.setLastStay(new Stay(lastStayID));
				}
				uniqueresidentialitem.setLastInScanDate(rs.getTimestamp(index++));
				uniqueresidentialitem.setLastOutScanDate(rs.getTimestamp(index++));
				uniqueresidentialitem.setLastRewashDate(rs.getDate(index++));
				uniqueresidentialitem.setLastRepairDate(rs.getDate(index++));
				uniqueresidentialitem.setNumberOfWashes(rs.getInt(index++));
				uniqueresidentialitem.setNumberOfRepairs(rs.getInt(index++));
				uniqueresidentialitem.setNumberOfRewashes(rs.getInt(index++));
				uniqueresidentialitem.setLastChangeDate(rs.getDate(index++));
				uniqueresidentialitem.setRemark(rs.getString(index++));
				uniqueresidentialitem.setPrice(rs.getDouble(index++));
				uniqueresidentialitem.setSystemUserID(rs.getLong(index++));
				uniqueresidentialitem.setTimestamp(rs.getTimestamp(index++));
				// Columns of the joined tables
				uniqueresidentialitem.getStatus().setCode(rs.getString(index++));

				// Customer ID, customer number and client number come from the inner-joined CLIENT
				// and CUSTOMER tables, so they are set on the client object created above.
				uniqueresidentialitem.getClient().setCustomer(new Customer(rs.getLong(index++)));
				uniqueresidentialitem.getClient().getCustomer().setNumber(rs.getLong(index++));
				uniqueresidentialitem.getClient().setClientNumber(rs.getLong(index++));
				// The stay description is attached only when a stay exists, as type 'X' in the
				// session language. The index is advanced outside the if, so the next read is
				// column 31 either way.
				if (uniqueresidentialitem.getStay() != null)
					uniqueresidentialitem.getStay().addDescription(
							new DescriptionObject('X', getSession()
									.getCurrentLanguage(), rs.getString(index)));
				index++;

				// Column 31 is the UNIQUERESIDENTIALITEMPRODUCT key. When the outer join found no
				// product row, product, size and finishing method stay null and their three code
				// columns are skipped.
				rs.getLong(index++);
				if (rs.wasNull())
				{
					uniqueresidentialitem.setProduct(null);
					uniqueresidentialitem.setSizeDefinition(null);
					uniqueresidentialitem.setFinishingMethod(null);
					index++;
					index++;
					index++;
				}
				else
				{
					uniqueresidentialitem.setProduct(new Product());
					uniqueresidentialitem.getProduct().setCode(rs.getString(index++));
					uniqueresidentialitem.setSizeDefinition(new SizeDefinition());
					uniqueresidentialitem.getSizeDefinition().setCode(rs.getString(index++));
					uniqueresidentialitem.setFinishingMethod(new FinishingMethod());
					uniqueresidentialitem.getFinishingMethod().setCode(rs.getString(index++));
				}
				// For the select of departmentRoom
				long departmentRoomID = rs.getLong(index++);
				// Column 35 comes from CLIENTRESIDENT. It can only be non-null when that join
				// found a row, and in that case column 6 was non-null and the client was built as
				// a ClientResident, which is what the cast relies on.
				if (!rs.wasNull())
					((ClientResident) uniqueresidentialitem.getClient())
							.setDepartmentRoom(new DepartmentRoom(departmentRoomID));
				al.add(uniqueresidentialitem);
			}
		}
		catch (RuntimeException re)
		{
			// Runtime exceptions propagate unchanged. Checked ones go to the handler; if it
			// returns, the method returns the list built so far, or null when the failure came
			// before the list existed.
			throw re;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			// The result set is closed before its statement, and a failure while closing is also
			// passed to the handler.
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	/**
	 * Lists a client's items for the web application, with all descriptions in one language. Only
	 * items with a product row appear. With delayedProducts the list is further limited to items
	 * currently in one particular stay.
	 */
	@Override
	public ArrayList<DTOUniqueResidentialItemWeb> getGarmentsPerClient(long clientID,
			boolean delayedProducts, long languageID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOUniqueResidentialItemWeb> al = null;
		try
		{
			// The eight placeholders in this select list all take the language ID, for the
			// product, finishing method, stay, status, size, flag, color and washing process
			// descriptions in that order. Flags count only when useinwebapplication is 'Y' and
			// their start date has passed. Color and washing process use the item-specific value
			// from UNIQUERESIDENTIALITEMPRODUCT when it is set, otherwise the product default,
			// through coalesce.
			String sqlStatement = "select a.uniqueresidentialitem_id,\n"
				+ "       a.primaryid,\n"
				+ "       (select pd.description\n"
				+ "          from product_desc pd\n"
				+ "         where pd.language_id = ?\n"
				+ "           and pd.product_id = p.product_id) product,\n"
				+ "       (select fmd.description\n"
				+ "          from finishingmethod_desc fmd\n"
				+ "         where fmd.language_id = ?\n"
				+ "           and fmd.finishingmethod_id = g.finishingmethod_id),\n"
				+ "       (select count(fg.code)\n"
				+ "          from flag fg\n"
				+ "         where fg.flag_id in(select fg1.flag_id from uniqueresidentialitemflag fg1 where a.uniqueresidentialitem_id =fg1.uniqueresidentialitem_id\n"
				+ "                             and fg1.startdate <= sysdate)\n"
				+ "           and fg.useinwebapplication = 'Y'),\n"
				+ "       (select max(fg.code)\n"
				+ "          from flag fg\n"
				+ "         where fg.flag_id in(select fg1.flag_id from uniqueresidentialitemflag fg1 where a.uniqueresidentialitem_id =fg1.uniqueresidentialitem_id\n"
				+ "                             and fg1.startdate <= sysdate)\n"
				+ "           and fg.useinwebapplication = 'Y'),\n"
				+ "       (select sd.description\n"
				+ "          from stay_desc sd\n"
				+ "         where sd.language_id = ?\n"
				+ "           and sd.stay_id = a.stay_id),\n"
				+ "       a.lastinscandate,\n"
				+ "       a.lastoutscandate,\n"
				+ "       (select std.description\n"
				+ "          from status_desc std\n"
				+ "         where std.language_id = ?\n"
				+ "           and std.status_id = a.status_id),\n"
				+ "       p.code,\n"
				+ "       (select sdd.description\n"
				+ "          from sizedefinition_desc sdd\n"
				+ "         where sdd.language_id = ?\n"
				+ "           and sdd.sizedefinition_id = s.sizedefinition_id),\n"
				+ "       a.numberofwashes,\n"
				+ "       a.price,\n"
				+ "       a.remark,\n"
				+ "       (select fd.description\n"
				+ "          from flag_desc fd\n"
				+ "         where fd.language_id = ?\n"
				+ "           and fd.flag_id =\n"
				+ "               (select max(fg.flag_id)\n"
				+ "                  from flag fg\n"
				+ "                 where fg.flag_id in(select fg1.flag_id from uniqueresidentialitemflag fg1 where a.uniqueresidentialitem_id =fg1.uniqueresidentialitem_id\n"
				+ "                             and fg1.startdate <= sysdate)\n"
				+ "                   and fg.useinwebapplication = 'Y')),\n"
				+ "       (select cd.description\n"
				+ "          from color_desc cd\n"
				+ "         where cd.language_id = ?\n"
				+ "           and cd.color_id = coalesce(e.specificcolor_id, p.color_id)),\n"
				+ "       (select wpd.description\n"
				+ "          from washingprocess_desc wpd\n"
				+ "         where wpd.language_id = ?\n"
				+ "           and wpd.washingprocess_id = coalesce(e.specificwashingprocess_id, p.washingprocess_id) ),\n"
				+ "\t\t\t\t(select urip.assigndate   "
				+ "\t\t\t\tfrom uniqueresidentialitemproduct urip  "
				+ "\t\t\t\t\twhere urip.uniqueresidentialitem_id = a.uniqueresidentialitem_id) ";
			// Both FROM variants inner-join UNIQUERESIDENTIALITEMPRODUCT, so items without a
			// product row never appear. The client is placeholder 9, and the delayed variant adds
			// the stay as placeholder 10.
			if (!delayedProducts)
				sqlStatement += "  from uniqueresidentialitem a\n"
					+ "  inner join(uniqueresidentialitemproduct e\n"
					+ "  left outer join product p\n"
					+ "    on e.product_id = p.product_id\n"
					+ "  left outer join sizedefinition s\n"
					+ "    on e.sizedefinition_id = s.sizedefinition_id\n"
					+ "  left outer join finishingmethod g\n"
					+ "    on e.finishingmethod_id = g.finishingmethod_id) on a.uniqueresidentialitem_id = e.uniqueresidentialitem_id\n"
					+ "  left outer join status\n"
					+ "    on a.status_id = status.status_id\n"
					+ " where a.client_id = ?\n";
			else
				sqlStatement += "from uniqueresidentialitem a\n"
					+ "  left outer join status\n"
					+ "    on a.status_id = status.status_id\n"
					+ " inner join (uniqueresidentialitemproduct e\n"
					+ "  left outer join product p\n"
					+ "    on e.product_id = p.product_id\n"
					+ "  left outer join sizedefinition s\n"
					+ "    on e.sizedefinition_id = s.sizedefinition_id\n"
					+ "  left outer join finishingmethod g\n"
					+ "    on e.finishingmethod_id = g.finishingmethod_id) on a.uniqueresidentialitem_id = e.uniqueresidentialitem_id \n"
					+ " where a.uniqueresidentialitem_id = e.uniqueresidentialitem_id\n"
					+ "   and a.client_id = ?\n"
					+ "   and a.stay_id = ?\n";
			stmt = con.prepareStatement(sqlStatement);
			// A language ID of zero or less means the session's current language.
			if (languageID <= 0)
				languageID = this.getSession().getCurrentLanguage().getID();
			// Positions 1 to 8 are the eight language placeholders of the select list.
			for (int i = 1; i <= 8; i++)
				stmt.setLong(i, languageID);
			stmt.setLong(9, clientID);
			if (delayedProducts)
			{
				// The stay ID is looked up by STAYTYPE 5 and STAYNR 60 through HelperService. Only
				// the delayed variant has a tenth placeholder to receive it.
				long stay_id = HelperService.getIDByCode("STAY", "STAY_ID", "STAYTYPE",
						Integer.valueOf(5), "STAYNR", Integer.valueOf(60));
				stmt.setLong(10, stay_id);
			}
			rs = stmt.executeQuery();
			DTOUniqueResidentialItemWeb dto = null;
			al = new ArrayList<DTOUniqueResidentialItemWeb>(rs.getFetchSize());
			int index = -1;
			while (rs.next())
			{
				index = 1;
				dto = new DTOUniqueResidentialItemWeb(rs.getLong(index++));
				dto.setPrimaryID(rs.getString(index++));
				dto.setProductDesc(rs.getString(index++));
				dto.setFinishingMethodDesc(rs.getString(index++));
				// Column 5 counts the active web flags and column 6 holds the highest flag code.
				// For example, count 1 with code "A" shows "A", count 3 shows the localized
				// "Multiple", and count 0 shows no flag. The flag description in column 16 is
				// likewise kept only for exactly one flag, because with several flags it would
				// describe just the flag with the highest ID.
				int flagCount = rs.getInt(index++);
				String flagCode = rs.getString(index++);
				if (flagCount == 1)
					dto.setFlagCode(flagCode);
				else if (flagCount > 1)
					dto.setFlagCode(this.getResourceBundle().getString("Multiple"));
				else
					dto.setFlagCode(null);

				dto.setStayDesc(rs.getString(index++));
				dto.setLastInScanDate(rs.getTimestamp(index++));
				dto.setLastOutScanDate(rs.getTimestamp(index++));
				dto.setStatusDesc(rs.getString(index++));
				dto.setProductCode(rs.getString(index++));
				dto.setSizeDefinitionDesc(rs.getString(index++));
				dto.setNumberOfWashes(rs.getInt(index++));
				dto.setPrice(rs.getInt(index++));
				dto.setRemark(rs.getString(index++));
				String flagDesc = rs.getString(index++);
				if (flagCount == 1)
					dto.setFlagDesc(flagDesc);
				dto.setColorDesc(rs.getString(index++));
				dto.setWashingProcessDesc(rs.getString(index++));
				Date assignDate = rs.getDate(index++);

				dto.setAssignDate(assignDate);
				// Weeks in use are counted by ABSUtil from the assign date to today. The assign
				// date comes from the product row, which the inner join guarantees.
				dto.setWeeksInUse(ABSUtil.getNoWeeksInBetween(assignDate, new Date(System
						.currentTimeMillis())));
				al.add(dto);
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
		return al;
	}

	/** Goes to INVOICE to look for invoices for the Client */
	@Override
	public boolean clientHasInvoices(long clientID) throws ServerArchipelException
	{
		// Counts the client's invoices dated after the history cutoff that have the status with
		// code "2" and status type "IN". Returns true when at least one exists, and also when the
		// query yields no row or fails, so any uncertainty answers true.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The history length in weeks comes from the CLIENTINVOICESHISTORY setting; any failure
		// reading it falls back to 13 weeks.
		int clientInvoicesHistory = 13; // Weeks
		try
		{
			clientInvoicesHistory = AppServer.getIntSettingValue("CLIENTINVOICESHISTORY");
		}
		catch (Exception ex)
		{ // The setting is not defined in the database
			clientInvoicesHistory = 13;
		}
		try
		{
			String sqlStatement = " select count(*) \n"
				+ " from invoiceheader ih, invoiceheaderclient ihc\n"
				+ " where ih.invoiceheader_id = ihc.invoiceheader_id\n"
				+ " and ihc.client_link_id = ?\n" + " and ih.invoicedate > ? \n"
				+ " and ih.status_id = (select STATUS_ID from STATUS where CODE = ? and STATUSTYPE = ?)";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, clientID);
			// Go back clientInvoicesHistory weeks, starting with the first day of the current week
			Date invoiceDate = ABSUtil.getDatePlusDays(ABSUtil.getDateFirstDayOfWeek(new Date(
					System.currentTimeMillis())), -(clientInvoicesHistory * 7));
			// Example: with 13 weeks the cutoff is the first day of the current week minus 91
			// days, and invoicedate must be strictly later than that date.
			stmt.setDate(index++, invoiceDate);
			// The status is matched through a subselect on CODE and STATUSTYPE, bound as strings
			// here, whereas getClientInvoices first resolves the same pair to an ID.
			stmt.setString(index++, "2");
			stmt.setString(index++, "IN");
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getLong(1) > 0;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return true;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return true;
	}

	/** Gets invoices for the Client from the table invoiceheader */
	@Override
	public ArrayList getClientInvoices(long clientID) throws ServerArchipelException
	{
		// Loads the client's invoices in the same window as clientHasInvoices, with the same
		// status, highest invoice number first. Each row becomes one InvoiceHeader carrying its
		// own client part and contact name.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceHeader> al = null;
		int clientInvoicesHistory = 13; // Weeks
		try
		{
			clientInvoicesHistory = AppServer.getIntSettingValue("CLIENTINVOICESHISTORY");
		}
		catch (Exception ex)
		{ // The setting is not defined in the database
			clientInvoicesHistory = 13;
		}
		try
		{
			String sqlStatement = "select ih.invoiceheader_id,\n"
				+ "       ih.invoicenumber,\n"
				+ "       ih.invoicedate,\n"
				+ "       ih.paythisamount,\n"
				+ "       ih.totalamountexclvat,\n"
				+ "       ihc.paiddate,\n"
				+ "       ihc.clientinvoicetype,\n"
				+ "       ihc.sendinvoiceto,\n"
				+ "       ih.startdate,\n"
				+ "       ih.enddate,\n"
				+ "       ih.contactpersonname\n"
				+ "  from invoiceheader ih, invoiceheaderclient ihc\n"
				+ " where ih.invoiceheader_id = ihc.invoiceheader_id\n"
				+ " and ihc.client_link_id = ?\n" + " and ih.invoicedate > ? \n"
				+ " and ih.status_id = ? \n" + " order by ih.invoicenumber desc";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, clientID);
			// Go back clientInvoicesHistory weeks, starting with the first day of the current week
			Date invoiceDate = ABSUtil.getDatePlusDays(ABSUtil.getDateFirstDayOfWeek(new Date(
					System.currentTimeMillis())), -(clientInvoicesHistory * 7));
			stmt.setDate(2, invoiceDate);
			// The status ID is resolved by CODE 2 and STATUSTYPE "IN" through HelperService before
			// the query runs.
			long status_id = HelperService.getIDByCode("STATUS", "STATUS_ID", "CODE",
					Integer.valueOf("2"), "STATUSTYPE", new String("IN"));
			stmt.setLong(3, status_id);
			rs = stmt.executeQuery();
			InvoiceHeader ih = null;
			// Each header gets its own InvoiceHeaderClient with the paid date, type and send-to of
			// its own row.
			InvoiceHeaderClient ihc = null;
			al = new ArrayList<InvoiceHeader>(rs.getFetchSize());
			int index = -1;
			while (rs.next())
			{
				index = 1;
				// Column order: header ID, number, date, both amounts, then paid date, client
				// invoice type and send-to from INVOICEHEADERCLIENT, then period start, period end
				// and contact person name.
				ih = new InvoiceHeader(rs.getLong(index++));
				ih.setInvoiceNumber(rs.getLong(index++));
				ih.setInvoiceDate(rs.getDate(index++));
				ih.setPayThisAmount(rs.getDouble(index++));
				ih.setTotalAmountExclVAT(rs.getDouble(index++));
				ihc = new InvoiceHeaderClient();
				ih.setInvoiceHeaderClient(ihc);
				ihc.setPaidDate(rs.getDate(index++));
				ihc.setClientInvoiceType(rs.getInt(index++));
				ihc.setSendInvoiceTo(rs.getInt(index++));
				ih.setStartDate(rs.getDate(index++));
				ih.setEndDate(rs.getDate(index++));
				// Only the contact person's name is known here, so the ContactPerson object has no
				// ID.
				ih.setContactPerson(new ContactPerson());
				ih.getContactPerson().setName(rs.getString(index++));
				al.add(ih);
			}
		}
		catch (RuntimeException re)
		{
			throw re;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	/**
	 * Fills an existing item from the LOAD statement that the caller prepared. On a missing row it
	 * throws instead of returning, so the caller's handling decides what happens next.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, UniqueResidentialItem po) throws Exception
	{
		int index = 1;
		UniqueResidentialItem uniqueresidentialitem = po;
		ResultSet rs = null;
		try
		{
			// The LOAD text has a single placeholder, the item ID, so the object must already
			// carry its ID.
			stmt.setLong(1, uniqueresidentialitem.getID());
			rs = stmt.executeQuery();
			if (rs.next())
			{
				// Reading starts at column 2 because column 1 is the ID already on the object; the
				// remaining 23 columns follow getSQLSelectOneRecord.
				index = 2;
				long businessUnitID = rs.getLong(index++);
				if (rs.wasNull())
				{
					uniqueresidentialitem.setBusinessunit(null);
				}
				else
				{
					uniqueresidentialitem.setBusinessunit(new BusinessUnit(businessUnitID));
				}
				uniqueresidentialitem.setPrimaryid(rs.getString(index++));
				uniqueresidentialitem.setSequenceNumber(rs.getInt(index++));
				long clientID = rs.getLong(index++);
				if (rs.wasNull())
				{
					uniqueresidentialitem.setClient((Client) null);
				}
				else
				{
					// The single-record query has no CLIENTRESIDENT column, so here the client is
					// always a plain Client. loadDetails later replaces it with the fully loaded
					// client.
					uniqueresidentialitem.setClient(new Client(clientID));
				}
				uniqueresidentialitem.setPrintDate(rs.getDate(index++));
				long statusID = rs.getLong(index++);
				if (rs.wasNull())
				{
					uniqueresidentialitem.setStatus(null);
				}
				else
				{
					uniqueresidentialitem.setStatus(new Status(statusID));
				}
				uniqueresidentialitem.setStatusChangeDate(rs.getTimestamp(index++));
				long lastStatusID = rs.getLong(index++);
				if (rs.wasNull())
				{
					uniqueresidentialitem.setLastStatus((Status) null);
				}
				else
				{
					uniqueresidentialitem.setLastStatus(new Status(lastStatusID));
				}
				long stayID = rs.getLong(index++);
				if (rs.wasNull())
				{
					uniqueresidentialitem.setStay(null);
				}
				else
				{
					uniqueresidentialitem.setStay(new Stay(stayID));
				}
				uniqueresidentialitem.setLastStayDate(rs.getTimestamp(index++));
				long lastStayID = rs.getLong(index++);
				if (rs.wasNull())
				{
					uniqueresidentialitem.setLastStay(null);
				}
				else
				{
					uniqueresidentialitem.setLastStay(new Stay(lastStayID));
				}
				uniqueresidentialitem.setLastInScanDate(rs.getTimestamp(index++));
				uniqueresidentialitem.setLastOutScanDate(rs.getTimestamp(index++));
				uniqueresidentialitem.setLastRewashDate(rs.getDate(index++));
				uniqueresidentialitem.setLastRepairDate(rs.getDate(index++));
				uniqueresidentialitem.setNumberOfWashes(rs.getInt(index++));
				uniqueresidentialitem.setNumberOfRepairs(rs.getInt(index++));
				uniqueresidentialitem.setNumberOfRewashes(rs.getInt(index++));
				uniqueresidentialitem.setLastChangeDate(rs.getDate(index++));
				uniqueresidentialitem.setRemark(rs.getString(index++));
				uniqueresidentialitem.setPrice(rs.getDouble(index++));
				uniqueresidentialitem.setSystemUserID(rs.getLong(index++));
				uniqueresidentialitem.setTimestamp(rs.getTimestamp(index++));
			}
			else
			{
				// No row means no item with this ID. The SQLException carries
				// ExceptionHandlerServer.NO_DATA_FOUND as its error code, which separates this
				// case from other SQL errors.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		finally
		{
			// Only the result set is closed here; the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	/**
	 * Completes an item already filled by loadInfo: referenced objects, the full client, flags,
	 * last change time and secondary ID. Each step issues further queries.
	 */
	@Override
	public void loadDetails(UniqueResidentialItem po) throws ServerArchipelException
	{
		UniqueResidentialItem uniqueresidentialitem = po;
		// Status and stay are loaded without a null check, so the item must have both. Last status
		// and last stay are optional.
		this.genericLoadInfo(uniqueresidentialitem.getStatus());
		this.genericLoadInfo(uniqueresidentialitem.getStay());
		if (uniqueresidentialitem.getLastStatus() != null)
			this.genericLoadInfo(uniqueresidentialitem.getLastStatus());
		if (uniqueresidentialitem.getLastStay() != null)
			this.genericLoadInfo(uniqueresidentialitem.getLastStay());
		// The client reference is replaced by a client that pdClient loads by ID, so the item must
		// have a client here.
		uniqueresidentialitem.setClient(pdClient.getClientByID(uniqueresidentialitem.getClient()
				.getID()));
		// Load flags
		uniqueresidentialitem.setAllUniqueResidentialItemFlags(pdUniqueResidentialItemFlag
				.loadAll(uniqueresidentialitem.getID(), true));
		// Load last change timestamp
		uniqueresidentialitem.setLastChangeTimestamp(pdResidentialItemScan
				.getLastResidentialItemScanDate(uniqueresidentialitem.getID()));
		// Load secondary ID
		this.loadSecondaryIDInfo(uniqueresidentialitem);
	}

	/**
	 * Shared binder for the CREATE and STORE texts. Both list the same 23 data columns in the same
	 * order; only the position of the ID differs. On create, 1 is the ID and 2 to 24 are data. On
	 * store, 1 to 23 are data and 24 is the ID in the WHERE clause.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,
			boolean createOperation) throws Exception
	{
		long id = 0;
		int index = 1;
		UniqueResidentialItem uniqueresidentialitem = (UniqueResidentialItem) po;
		if (createOperation)
		{
			try
			{
				// On create the new key comes from getTableNextID for UNIQUERESIDENTIALITEM and is
				// written back to the object before binding, so the after-create hook and the
				// caller see the new ID. A failure to get it becomes an SQLException with the
				// localized "msgFail_to_get_nextID" text.
				id = getTableNextID("UNIQUERESIDENTIALITEM");
			}
			catch (Exception ex)
			{
				throw new SQLException(this.getResourceBundle().getString(
						"msgFail_to_get_nextID"));
			}
			uniqueresidentialitem.setID(id);
			stmt.setLong(1, uniqueresidentialitem.getID());
			index++;
		}
		// Each nullable reference is bound as SQL NULL of type NUMERIC when absent, else as its
		// ID. The index advances after the if/else, so both branches fill the same slot.
		if (uniqueresidentialitem.getBusinessunit() == null)
		{
			stmt.setNull(index, Types.NUMERIC);
		}
		else
		{
			stmt.setLong(index, uniqueresidentialitem.getBusinessunit().getID());
		}
		index++;
		stmt.setString(index++, uniqueresidentialitem.getPrimaryid());
		stmt.setInt(index++, uniqueresidentialitem.getSequenceNumber());
		if (uniqueresidentialitem.getClient() == null)
		{
			stmt.setNull(index, Types.NUMERIC);
		}
		else
		{
			stmt.setLong(index, uniqueresidentialitem.getClient().getID());
		}
		index++;
		stmt.setDate(index++, uniqueresidentialitem.getPrintDate());
		if (uniqueresidentialitem.getStatus() == null)
		{
			stmt.setNull(index, Types.NUMERIC);
		}
		else
		{
			stmt.setLong(index, uniqueresidentialitem.getStatus().getID());
		}
		index++;
		stmt.setTimestamp(index++, uniqueresidentialitem.getStatusChangeDate());
		if (uniqueresidentialitem.getLastStatus() == null)
		{
			stmt.setNull(index, Types.NUMERIC);
		}
		else
		{
			stmt.setLong(index, uniqueresidentialitem.getLastStatus().getID());
		}
		index++;
		if (uniqueresidentialitem.getStay() == null)
		{
			stmt.setNull(index, Types.NUMERIC);
		}
		else
		{
			stmt.setLong(index, uniqueresidentialitem.getStay().getID());
		}
		index++;
		stmt.setTimestamp(index++, uniqueresidentialitem.getLastStayDate());
		if (uniqueresidentialitem.getLastStay() == null)
		{
			stmt.setNull(index, Types.NUMERIC);
		}
		else
		{
			stmt.setLong(index, uniqueresidentialitem.getLastStay().getID());
		}
		index++;
		stmt.setTimestamp(index++, uniqueresidentialitem.getLastInScanDate());
		stmt.setTimestamp(index++, uniqueresidentialitem.getLastOutScanDate());
		stmt.setDate(index++, uniqueresidentialitem.getLastRewashDate());
		stmt.setDate(index++, uniqueresidentialitem.getLastRepairDate());
		stmt.setInt(index++, uniqueresidentialitem.getNumberOfWashes());
		stmt.setInt(index++, uniqueresidentialitem.getNumberOfRepairs());
		stmt.setInt(index++, uniqueresidentialitem.getNumberOfRewashes());
		stmt.setDate(index++, uniqueresidentialitem.getLastChangeDate());
		stmt.setString(index++, uniqueresidentialitem.getRemark());
		stmt.setDouble(index++, uniqueresidentialitem.getPrice());
		// The audit columns do not come from the object: the system user is the parameter and the
		// timestamp is the current time.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation)
			stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		// An update that changes no row means no item has that ID, which is signalled with
		// NO_DATA_FOUND. Create returns the new ID and store returns 0.
		if ((!createOperation) && (rows == 0))
		{
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	/**
	 * Returns the key that createOrStore generated and set on the object.
	 */
	@Override
	public long create(PreparedStatement stmt, UniqueResidentialItem po, long sysUserID) throws Exception
	{
		return this.createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * createOrStore returns 0 in this mode, and the value is discarded.
	 */
	@Override
	public void store(PreparedStatement stmt, UniqueResidentialItem po, long sysUserID) throws Exception
	{
		this.createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * After the item row exists, inserts the link row that shares its ID. If the object has a
	 * product, it then creates the UNIQUERESIDENTIALITEMPRODUCT row through genericCreate. The
	 * cast requires every item created through this delegate to be a UniqueResidentialItemProduct.
	 */
	@Override
	protected void actionsAfterCreatePO(UniqueResidentialItem obj) throws ServerArchipelException
	{
		UniqueResidentialItem uniqueresidentialitem = obj;
		this.createLink(uniqueresidentialitem);
		UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) obj;
		if (urip.getProduct() == null)
			return;
		this.genericCreate(urip);
	}

	/**
	 * After each store, refreshes the link row's system user and timestamp.
	 */
	@Override
	protected void actionsAfterStorePO(UniqueResidentialItem obj) throws ServerArchipelException
	{
		UniqueResidentialItem uniqueresidentialitem = obj;
		this.storeLink(uniqueresidentialitem);
	}

	/**
	 * Inserts the link row for a new item. Failures go to the handler and are not thrown directly
	 * by this method.
	 */
	public void createLink(UniqueResidentialItem uniqueresidentialitem)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			// The link row uses the item ID both as its own key and as its item reference, with no
			// ragged item. storeLink and actionsBeforeRemovePO rely on this and address the link
			// row through the item ID.
			String sqlStatement = "insert into UNIQUERESIDENTIALITEM_LINK( "
				+ "        UNIQUERESIDENTIALITEM_LINK_ID, "
				+ "        UNIQUERESIDENTIALITEM_ID, "
				+ "        RAGGEDRESIDENTIALITEM_ID, "
				+ "        SYSTEMUSER_ID, "
				+ "        TIMESTAMP ) "
				+ "    values ( ?, ?, null, ?, ? ) ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, uniqueresidentialitem.getID());
			stmt.setLong(2, uniqueresidentialitem.getID());
			stmt.setLong(3, this.getSysUserID());
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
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

	public void storeLink(UniqueResidentialItem uniqueresidentialitem)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			// Rewrites the item reference with the value it already holds, so the effective change
			// is the new system user and timestamp.
			String sqlStatement = "UPDATE uniqueresidentialitem_link SET "
				+ "uniqueresidentialitem_id = ?, "
				+ "systemuser_id = ?, " + "timestamp = ? "
				+ "WHERE uniqueresidentialitem_link_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, uniqueresidentialitem.getID());
			stmt.setLong(2, this.getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, uniqueresidentialitem.getID());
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
	 * Runs before an item row is deleted. It keeps the link row but clears its item reference,
	 * stamping the current user and time.
	 */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			// The link row is found by the item ID because createLink gave it that key.
			String sqlStatement = "update uniqueresidentialitem_link set uniqueresidentialitem_id = null, "
				+ "SYSTEMUSER_ID = ? , TIMESTAMP = ? "
				+ "where UNIQUERESIDENTIALITEM_LINK_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, this.getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, id);
			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				DbUtils.close(stmt);
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Reassigns an item to another client by a direct UPDATE, without loading or storing the
	 * object.
	 */
	@Override
	public void moveToClient(long clientID, long businessUnitID, UniqueResidentialItem uri,
			boolean isFromWeb) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			String sqlStatement = null;
			// The desktop variant changes client, business unit and system user; the web variant
			// changes only client and timestamp and keeps the business unit and system user. The
			// positions therefore differ: desktop binds 1 client, 2 unit, 3 user, 4 time, 5 ID;
			// web binds 1 client, 2 time, 3 ID.
			if (!isFromWeb)
				sqlStatement = "update UNIQUERESIDENTIALITEM set CLIENT_ID = ?, "
					+ "BUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ "where UNIQUERESIDENTIALITEM_ID = ?";
			else
				sqlStatement = "update UNIQUERESIDENTIALITEM  set CLIENT_ID = ? , TIMESTAMP = ? "
					+ "where UNIQUERESIDENTIALITEM_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, clientID);

			if (!isFromWeb)
			{
				stmt.setLong(idx++, businessUnitID);
				stmt.setLong(idx++, this.getSysUserID());
			}
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, uri.getID());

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
	 * Returns the client's items with primary ID, business unit and product references. An item
	 * with a product row becomes a UniqueResidentialItemProduct, any other a plain
	 * UniqueResidentialItem.
	 */
	@Override
	public ArrayList getAllForClient(long clientID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try
		{
			// Column 1 is the product row key from the outer join and column 2 is the item key.
			// The comma join on BUSINESSUNIT leaves out items without a business unit.
			String sqlStatement = " SELECT URIP.UNIQUERESIDENTIALITEM_ID, URI.UNIQUERESIDENTIALITEM_ID, \n"
				+ "       URI.PRIMARYID, BU.BUSINESSUNIT_ID, BU.CODE, \n"
				+ "       URIP.PRODUCT_ID, URIP.SIZEDEFINITION_ID, URIP.FINISHINGMETHOD_ID \n"
				+ "FROM UNIQUERESIDENTIALITEM URI LEFT OUTER JOIN UNIQUERESIDENTIALITEMPRODUCT URIP "
				+ "ON URI.UNIQUERESIDENTIALITEM_ID = URIP.UNIQUERESIDENTIALITEM_ID \n"
				+ "     , BUSINESSUNIT BU \nWHERE URI.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID \n"
				+ "      AND URI.CLIENT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, clientID);
			rs = stmt.executeQuery();
			al = new ArrayList<UniqueResidentialItem>(rs.getFetchSize());
			UniqueResidentialItem uri = null;
			while (rs.next())
			{
				int index = 1;
				// A missing product row, which reads as 0, is mapped to -1 so that the class
				// choice below picks the plain item.
				long uripid = rs.getLong(index++);
				if (rs.wasNull())
					uripid = -1;
				long id = rs.getLong(index++);
				uri = uripid > 0 ? new UniqueResidentialItemProduct(id) : new UniqueResidentialItem(
						id);
				uri.setPrimaryid(rs.getString(index++));
				uri.setBusinessunit(new BusinessUnit(rs.getLong(index++)));
				uri.getBusinessunit().setCode(rs.getString(index++));
				if (uri instanceof UniqueResidentialItemProduct)
				{
					((UniqueResidentialItemProduct) uri).setProduct(new Product(rs.getLong(index++)));
					if (rs.wasNull())
						((UniqueResidentialItemProduct) uri).setProduct(null);
					((UniqueResidentialItemProduct) uri).setSizeDefinition(new SizeDefinition(rs
							.getLong(index++)));
					if (rs.wasNull())
						((UniqueResidentialItemProduct) uri).setSizeDefinition(null);
					((UniqueResidentialItemProduct) uri).setFinishingMethod(new FinishingMethod(rs
							.getLong(index++)));
					if (rs.wasNull())
						((UniqueResidentialItemProduct) uri).setFinishingMethod(null);
				}
				else
				{
					// Plain items skip the three product columns.
					index++;
					index++;
					index++;
				}
				al.add(uri);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			// On error the caller gets null rather than a partial list.
			al = null;
		}
		finally
		{
			DbUtils.close(rs, stmt); // Close resultset and statement
		}
		return al;
	}

	/** Internal Method for retrieveAll ********************************* */
	private String getSQLSelectAll()
	{
		// The column order must match the reads in getCollection. CLIENTRESIDENT, the product
		// chain, STATUS and the flag table F are outer joins; CLIENT, CUSTOMER and DEPARTMENT are
		// inner joins. F lets criteria on flag_id or startDate filter rows, and distinct removes
		// the duplicates that several flags or departments would produce. The department test
		// keeps an item only when the department of the client's resident room, or of its private
		// person's distribution point, belongs to the item's customer.
		return "select distinct A.UNIQUERESIDENTIALITEM_ID,A.BUSINESSUNIT_ID,A.PRIMARYID,A.SEQUENCENUMBER,A.CLIENT_ID,CR.CLIENT_ID,A.PRINTDATE,A.STATUS_ID,A.STATUSCHANGEDATE,A.LASTSTATUS_ID,A.STAY_ID,A.LASTSTAYDATE,A.LASTSTAY_ID,A.LASTINSCANDATE,A.LASTOUTSCANDATE,A.LASTREWASHDATE,A.LASTREPAIRDATE,A.NUMBEROFWASHES,A.NUMBEROFREPAIRS,A.NUMBEROFREWASHES,A.LASTCHANGEDATE,A.REMARK,A.PRICE,A.SYSTEMUSER_ID,A.TIMESTAMP, STATUS.CODE, C.CUSTOMER_ID ,C.CUSTOMERNUMBER, B.CLIENTNUMBER,"
			+ getCFsDescriptionSubSelect("A.STAY_ID", "STAY",
					this.getSession().getCurrentLanguage().getID()
							+ "")
			+ ",E.UNIQUERESIDENTIALITEM_ID, P.CODE, S.CODE, G.CODE, CR.DEPARTMENTROOM_ID from UNIQUERESIDENTIALITEM A  left outer join CLIENTRESIDENT CR on A.CLIENT_ID = CR.CLIENT_ID  left outer join (UNIQUERESIDENTIALITEMPRODUCT E left outer join PRODUCT P on E.PRODUCT_ID = P.PRODUCT_ID  left outer join SIZEDEFINITION S on E.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID  left outer join FINISHINGMETHOD G on E.FINISHINGMETHOD_ID = G.FINISHINGMETHOD_ID)  on A.UNIQUERESIDENTIALITEM_ID = E.UNIQUERESIDENTIALITEM_ID  left outer join STATUS on A.STATUS_ID = STATUS.STATUS_ID  left outer join UNIQUERESIDENTIALITEMFLAG F on A.UNIQUERESIDENTIALITEM_ID = F.UNIQUERESIDENTIALITEM_ID,  CLIENT B, CUSTOMER C, DEPARTMENT D where A.CLIENT_ID = B.CLIENT_ID AND B.CUSTOMER_ID = C.CUSTOMER_ID AND C.CUSTOMER_ID = D.CUSTOMER_ID AND (D.DEPARTMENT_ID in (SELECT DR.DEPARTMENT_ID FROM CLIENTRESIDENT CR , DEPARTMENTROOM DR WHERE CR.CLIENT_ID = A.CLIENT_ID AND CR.DEPARTMENTROOM_ID = DR.DEPARTMENTROOM_ID) OR D.DEPARTMENT_ID in (SELECT DP.DEPARTMENT_ID FROM CLIENTPRIVATEPERSON CPP, DISTRIBUTIONPOINT DP WHERE CPP.CLIENT_ID = A.CLIENT_ID AND CPP.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID)) ";
	}

	/**
	 * Returns 24 columns with the ID first; loadInfo reads them from column 2 onward.
	 */
	private static String getSQLSelectOneRecord()
	{
		return "select UNIQUERESIDENTIALITEM_ID, BUSINESSUNIT_ID, PRIMARYID,  "
			+ "SEQUENCENUMBER, CLIENT_ID, PRINTDATE, STATUS_ID, STATUSCHANGEDATE,  "
			+ "LASTSTATUS_ID, STAY_ID, LASTSTAYDATE, LASTSTAY_ID, LASTINSCANDATE,  "
			+ "LASTOUTSCANDATE, LASTREWASHDATE, LASTREPAIRDATE, NUMBEROFWASHES,  "
			+ "NUMBEROFREPAIRS, NUMBEROFREWASHES, LASTCHANGEDATE, REMARK, PRICE,  "
			+ "SYSTEMUSER_ID, TIMESTAMP " + "from UNIQUERESIDENTIALITEM "
			+ "where UNIQUERESIDENTIALITEM_ID = ?";
	}

	/**
	 * 24 columns with getParams(24) placeholders; createOrStore binds them in this order.
	 */
	private static String getSQLInsert()
	{
		return "insert into UNIQUERESIDENTIALITEM ( UNIQUERESIDENTIALITEM_ID,  "
			+ "BUSINESSUNIT_ID, PRIMARYID, SEQUENCENUMBER, CLIENT_ID, PRINTDATE,  "
			+ "STATUS_ID, STATUSCHANGEDATE, LASTSTATUS_ID, STAY_ID, LASTSTAYDATE,  "
			+ "LASTSTAY_ID, LASTINSCANDATE, LASTOUTSCANDATE, LASTREWASHDATE, LASTREPAIRDATE,  "
			+ "NUMBEROFWASHES, NUMBEROFREPAIRS, NUMBEROFREWASHES, LASTCHANGEDATE,  "
			+ "REMARK, PRICE, SYSTEMUSER_ID, TIMESTAMP ) values ( "
			+ getParams(24) + " )";
	}

	/**
	 * 23 SET columns followed by the ID in the WHERE clause, matching the store order in
	 * createOrStore.
	 */
	private static String getSQLUpdate()
	{
		return "update UNIQUERESIDENTIALITEM set BUSINESSUNIT_ID = ?, PRIMARYID = ?, "
			+ "SEQUENCENUMBER = ?, CLIENT_ID = ?, PRINTDATE = ?, STATUS_ID = ?, "
			+ "STATUSCHANGEDATE = ?, LASTSTATUS_ID = ?, STAY_ID = ?, LASTSTAYDATE = ?, "
			+ "LASTSTAY_ID = ?, LASTINSCANDATE = ?, LASTOUTSCANDATE = ?, LASTREWASHDATE = ?, "
			+ "LASTREPAIRDATE = ?, NUMBEROFWASHES = ?, NUMBEROFREPAIRS = ?, "
			+ " NUMBEROFREWASHES = ?, LASTCHANGEDATE = ?, REMARK = ?, PRICE = ?, "
			+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? " + " where UNIQUERESIDENTIALITEM_ID = ? ";
	}

	/**
	 * Deletes only the item row; actionsBeforeRemovePO detaches the link row separately.
	 */
	private static String getSQLDelete()
	{
		return "delete from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = ? ";
	}

	/**
	 * Locks the item row for the rest of the transaction with FOR UPDATE and returns its last
	 * system user and timestamp.
	 */
	private static String getLockAndGetUpdateInfo()
	{
		return "select SYSTEMUSER_ID, TIMESTAMP from UNIQUERESIDENTIALITEM "
			+ "where UNIQUERESIDENTIALITEM_ID = ? for update ";
	}

	/**
	 * Checks against the session's business unit by default.
	 */
	@Override
	public long getUniqueResidentialItemID(String barcodeStr) throws ServerArchipelException
	{
		return this.getUniqueResidentialItemID(barcodeStr, true);
	}

	/**
	 * Searches both the primary and the secondary ID by default.
	 */
	@Override
	public long getUniqueResidentialItemID(String barcodeStr, boolean checkBusinessUnit)
			throws ServerArchipelException
	{
		return this
				.getUniqueResidentialItemID(barcodeStr, checkBusinessUnit, true, true);
	}

	/**
	 * Resolves a scanned code to an item ID. It tries the primary ID first and the secondary ID
	 * second, and returns -1 when neither matches or the search is switched off.
	 */
	@Override
	public long getUniqueResidentialItemID(String barcodeStr, boolean checkBusinessUnit,
			boolean checkForPrimaryID, boolean checkForSecondaryID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";
		boolean hasINTERNALCALC = false;
		try
		{
			// A failed module check counts as the module being absent.
			hasINTERNALCALC = AppServer.getInstance().hasModule("INTERNALCALC");
		}
		catch (Exception e)
		{
			hasINTERNALCALC = false;
		}
		try
		{
			if (checkForPrimaryID)
			{
				// With INTERNALCALC and the business-unit check, an item matches when its customer
				// has an activity for the product group of the item's product whose processing
				// unit or internal processing unit is the session unit. The item's own
				// BUSINESSUNIT_ID is not compared, and items without a product row cannot match.
				if (hasINTERNALCALC && checkBusinessUnit)
				{
					sqlStatement = "SELECT URI.UNIQUERESIDENTIALITEM_ID   FROM UNIQUERESIDENTIALITEM URI, CLIENT C"
						+ "  WHERE URI.PRIMARYID = ? "
						+ "   AND URI.CLIENT_ID = C.CLIENT_ID"
						+ "    AND EXISTS (SELECT CA.PROCESSBUSINESSUNIT_ID"
						+ "           FROM CUSTOMERACTIVITIES           CA,"
						+ "                PRODUCTGROUP                 PG,"
						+ "                PRODUCT                      P,"
						+ "                UNIQUERESIDENTIALITEMPRODUCT URIP"
						+ "          WHERE CA.CUSTOMER_ID = C.CUSTOMER_ID"
						+ "            AND CA.ACTIVITY_ID = PG.ACTIVITY_ID"
						+ "            AND PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID"
						+ "            AND P.PRODUCT_ID = URIP.PRODUCT_ID"
						+ "            AND URIP.UNIQUERESIDENTIALITEM_ID = URI.UNIQUERESIDENTIALITEM_ID"
						+ "            AND (CA.PROCESSBUSINESSUNIT_ID = ? OR"
						+ "                CA.INTERNALPROCESSINGBU_ID = ?)) ";
				}
				else
				{
					// Otherwise the match is on primary ID alone, optionally narrowed to the
					// item's own business unit.
					sqlStatement = "SELECT URI.UNIQUERESIDENTIALITEM_ID FROM UNIQUERESIDENTIALITEM URI WHERE URI.PRIMARYID = ? ";
					if (checkBusinessUnit)
						sqlStatement += " AND URI.BUSINESSUNIT_ID = ? ";
				}
				stmt = con.prepareStatement(sqlStatement);
				stmt.setString(1, barcodeStr);
				// Position 2 is the session business unit in both variants, and the INTERNALCALC
				// variant binds the same unit again at position 3 for its OR branch. Without the
				// business-unit check only position 1 exists, even with INTERNALCALC.
				if (checkBusinessUnit)
				{
					stmt.setLong(2, this.getSession().getCurrentBusinessUnit().getID());
					if (hasINTERNALCALC)
						stmt.setLong(3, this.getSession().getCurrentBusinessUnit().getID());
				}
				rs = stmt.executeQuery();
				// The first row wins; when several items match, database order decides which ID is
				// returned.
				if (rs.next())
					return rs.getLong(1);
				else
					// Close resultset and statement before the secondary search
					DbUtils.close(rs, stmt);
			}
			// -1 stands for not found.
			if (!checkForSecondaryID)
				return -1;
			// Search by secondaryID
			if (hasINTERNALCALC && checkBusinessUnit)
			{
				// The secondary search mirrors the primary one through SECONDARYIDRESIDENTIALITEM.
				// In the simple variant the business unit compared is the one stored on the
				// secondary ID row, not the item's.
				sqlStatement = "SELECT SRI.UNIQUERESIDENTIALITEM_ID   FROM SECONDARYIDRESIDENTIALITEM SRI, UNIQUERESIDENTIALITEM URI, CLIENT C"
					+ "  WHERE SRI.SECONDARYID = ? "
					+ "   AND SRI.UNIQUERESIDENTIALITEM_ID = URI.UNIQUERESIDENTIALITEM_ID "
					+ "   AND URI.CLIENT_ID = C.CLIENT_ID"
					+ "    AND EXISTS (SELECT CA.PROCESSBUSINESSUNIT_ID"
					+ "           FROM CUSTOMERACTIVITIES           CA,"
					+ "                PRODUCTGROUP                 PG,"
					+ "                PRODUCT                      P,"
					+ "                UNIQUERESIDENTIALITEMPRODUCT URIP"
					+ "          WHERE CA.CUSTOMER_ID = C.CUSTOMER_ID"
					+ "            AND CA.ACTIVITY_ID = PG.ACTIVITY_ID"
					+ "            AND PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID"
					+ "            AND P.PRODUCT_ID = URIP.PRODUCT_ID"
					+ "            AND URIP.UNIQUERESIDENTIALITEM_ID = URI.UNIQUERESIDENTIALITEM_ID"
					+ "            AND (CA.PROCESSBUSINESSUNIT_ID = ? OR"
					+ "                CA.INTERNALPROCESSINGBU_ID = ?))";
			}
			else
			{
				sqlStatement = "SELECT SRI.UNIQUERESIDENTIALITEM_ID FROM SECONDARYIDRESIDENTIALITEM SRI WHERE SRI.SECONDARYID = ? ";
				if (checkBusinessUnit)
					sqlStatement += " AND SRI.BUSINESSUNIT_ID = ? ";
			}
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, barcodeStr);
			if (checkBusinessUnit)
			{
				stmt.setLong(2, this.getSession().getCurrentBusinessUnit().getID());
				if (hasINTERNALCALC)
					stmt.setLong(3, this.getSession().getCurrentBusinessUnit().getID());
			}
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getLong(1);
			else
				return -1;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		// Reached only when the handler returns after an error.
		return -1;
	}

	/**
	 * Checks whether a barcode belongs to an item of the given customer before a product
	 * assignment during import.
	 */
	@Override
	public String checksForImportProdAssign(String barcodeStr, long custID)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PreparedStatement stmt2 = null;
		ResultSet rs2 = null;
		String sqlStatement = "";
		// msgResult starts empty, and empty is what is returned when an item exists but the
		// product lookup finds no row.
		String msgResult = "";
		try
		{
			// Search on primary id resid. item and secondary (customer based)
			sqlStatement = " SELECT UNIQUERESIDENTIALITEM_ID FROM UNIQUERESIDENTIALITEM U, "
				+ " CLIENT CL  "
				+ " WHERE U.PRIMARYID = ? AND  "
				+ " U.CLIENT_ID  = CL.CLIENT_ID "
				+ " AND  CL.CUSTOMER_ID  = ?  "
				+ " UNION   "
				+ " SELECT S.UNIQUERESIDENTIALITEM_ID FROM SECONDARYIDRESIDENTIALITEM S,  "
				+ " UNIQUERESIDENTIALITEM UR, "
				+ " CLIENT CL  "
				+ " WHERE S.SECONDARYID = ? AND  "
				+ " S.UNIQUERESIDENTIALITEM_ID = UR.UNIQUERESIDENTIALITEM_ID AND  "
				+ " UR.CLIENT_ID = CL.CLIENT_ID  "
				+ " AND CL.CUSTOMER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, barcodeStr);
			stmt.setLong(2, custID);
			stmt.setString(3, barcodeStr);
			stmt.setLong(4, custID);
			rs = stmt.executeQuery();
			// The product code is looked up by primary ID within this customer. An item found
			// only through its secondary ID, or one with no product row, gives an empty result
			// rather than "ERROR".
			if (rs.next()) // ID already exists for this customer: return the code of its assigned product
			{
				sqlStatement = " SELECT UI.UNIQUERESIDENTIALITEM_ID, P.CODE FROM UNIQUERESIDENTIALITEM UI,  UNIQUERESIDENTIALITEMPRODUCT UIP  , PRODUCT P, CLIENT CL  WHERE UI.UNIQUERESIDENTIALITEM_ID = "
					+ "UIP.UNIQUERESIDENTIALITEM_ID AND  UI.PRIMARYID = ? AND P.PRODUCT_ID = UIP.PRODUCT_ID "
					+ " AND UI.CLIENT_ID = CL.CLIENT_ID AND CL.CUSTOMER_ID = ? ";
				stmt2 = con.prepareStatement(sqlStatement);
				stmt2.setString(1, barcodeStr);
				stmt2.setLong(2, custID);
				rs2 = stmt2.executeQuery();
				if (rs2.next())
					msgResult = rs2.getString(2);
			}
			else
				msgResult = "ERROR";

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			msgResult = "ERROR";
		}
		finally
		{
			try
			{
				// The first statement pair goes through DbUtils, and the second is closed by hand
				// only when the product lookup ran.
				DbUtils.close(rs, stmt);
				if (rs2 != null)
					rs2.close();
				if (stmt2 != null)
					stmt2.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return msgResult;
	}

	/**
	 * Returns the distinct products assigned to any of the client's items, ordered by code, each
	 * with a description in the session language. Returns null on error.
	 */
	@Override
	public ArrayList getAllProductsPerClientForResidentialItems(long clientID)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";
		ArrayList all = new ArrayList();
		try
		{
			sqlStatement = "  select p.product_id,"
				+ "          p.code, "
				+ getCFsDescriptionSubSelect("p.product_id", "product")
				+ "    from product p"
				+ "    where p.product_id in"
				+ "          (select distinct urip.product_id"
				+ "             from uniqueresidentialitem        uri,"
				+ "                  uniqueresidentialitemproduct urip"
				+ "            where uri.client_id = ?"
				+ "              and urip.uniqueresidentialitem_id ="
				+ "                  uri.uniqueresidentialitem_id)" + "    order by p.code ";
			stmt = con.prepareStatement(sqlStatement);
			// Position 1 belongs to the description subselect that the two-argument
			// getCFsDescriptionSubSelect places in the select list, ahead of the client
			// placeholder.
			stmt.setLong(1, this.getSession().getCurrentLanguage().getID());
			stmt.setLong(2, clientID);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				Product p = new Product(rs.getLong(1));
				p.setCode(rs.getString(2));
				p.addDescription(new DescriptionObject('X', this
						.getSession().getCurrentLanguage(), rs.getString(3)));
				all.add(p);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			all = null;
		}
		finally
		{
			DbUtils.close(rs, stmt); // Close resultset and statement
		}
		return all;
	}

	/**
	 * Maps a criteria property name to its SQL expression. Aliases A, B, C, D, F, P, S and STATUS
	 * are those of getSQLSelectAll, and DPR is the room alias of getUniqueGarmentsForWeb.
	 * "product_code" and "code" both give the product code. The scan dates are wrapped in trunc so
	 * that a date criterion matches any time on that day. "description" yields a product
	 * description subselect with the session language inlined as text. Unknown names throw
	 * IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property)
	{
		if (property.equals("client"))
			return "A.CLIENT_ID";
		else if (property.equals("businessunit"))
			return "A.BUSINESSUNIT_ID";
		else if (property.equals("primaryid"))
			return "A.PRIMARYID";
		else if (property.equals("status"))
			return "A.STATUS_ID";
		else if (property.equals("ID"))
			return "a.uniqueresidentialitem_id";
		else if (property.equals("customernumber"))
			return "C.CUSTOMERNUMBER";
		else if (property.equals("customer"))
			return "C.CUSTOMER_ID";
		else if (property.equals("departmentnumber"))
			return "D.DEPARTMENTNUMBER";
		else if (property.equals("clientNumber"))
			return "B.CLIENTNUMBER";
		else if (property.equals("product_code") || property.equals("code"))
			return "P.CODE";
		else if (property.equals("size_code"))
			return "S.CODE";
		else if (property.equals("flag_id"))
			return "F.FLAG_ID";
		else if (property.equals("startDate"))
			return "F.STARTDATE";
		else if (property.equals("lastInScanDate"))
			return "trunc(A.lastinscandate)";
		else if (property.equals("lastOutScanDate"))
			return "trunc(A.lastoutscandate)";
		else if (property.equals("name"))
			return "C.NAME";
		else if (property.equals("clientResidentNumber"))
			return "C.CLIENTNUMBER";
		else if (property.equals("adminNumber"))
			return "C.ADMINNUMBER";
		else if (property.equals("searchName"))
			return "C.SEARCHNAME";
		else if (property.equals("departmentRoomNo"))
			return "DPR.ROOMNUMBER";
		else if (property.equals("description"))
			return PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT",
					String.valueOf(this.getSession().getCurrentLanguage().getID()));
		else if (property.equals("status_code"))
			return "STATUS.CODE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Returns the finishing methods allowed for a client's product and size, each fully loaded, or
	 * null on error.
	 */
	@Override
	public ArrayList getAllFinishingMethods(long product_ID, long sizeDefinition_ID, long client_ID)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";
		ArrayList allFromPLPC = new ArrayList();
		ArrayList allFromCFM = new ArrayList();
		try
		{
			// Today is used for both bounds: a price-list row counts when dateactive <= today <
			// dateinactive, and only rows with codeuniquely 'Y' count.
			java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
			sqlStatement = "SELECT DISTINCT plpc.finishingmethod_id "
				+ "FROM productlistpercustomer plpc, client cl "
				+ "WHERE cl.client_id = ? "
				+ "AND plpc.customer_id = cl.customer_id "
				+ "AND plpc.product_id = ? "
				+ "AND plpc.sizedefinition_id = ? "
				+ "AND plpc.dateactive <= ?  "
				+ "AND plpc.dateinactive > ?  " + "AND plpc.codeuniquely = 'Y'";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, client_ID);
			stmt.setLong(2, product_ID);
			stmt.setLong(3, sizeDefinition_ID);
			stmt.setDate(4, today);
			stmt.setDate(5, today);
			rs = stmt.executeQuery();

			while (rs.next())
			{
				FinishingMethod fm = new FinishingMethod(rs.getLong(1));
				allFromPLPC.add(fm);
			}
			// No entries for this size: fall back to the '*' size definition
			if (allFromPLPC.size() == 0)
			{
				// The fallback query differs only by matching the size definition with code '*'.
				// It has one placeholder fewer, so the two dates move to positions 3 and 4.
				sqlStatement = "SELECT DISTINCT plpc.finishingmethod_id "
					+ "FROM productlistpercustomer plpc, sizedefinition sd, client cl "
					+ "WHERE cl.client_id = ? "
					+ "AND plpc.customer_id = cl.customer_id "
					+ "AND plpc.product_id = ? "
					+ "AND plpc.sizedefinition_id = sd.sizedefinition_id "
					+ "AND sd.code = '*' "
					+ "AND plpc.dateactive <= ?  "
					+ "AND plpc.dateinactive > ?  "
					+ "AND plpc.codeuniquely = 'Y'";
				stmt.close();
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, client_ID);
				stmt.setLong(2, product_ID);
				stmt.setDate(3, today);
				stmt.setDate(4, today);
				rs = stmt.executeQuery();
			}
			// Without a fallback this loop reads nothing, because the exact-size result set is
			// already exhausted; after a fallback it collects the fallback rows.
			while (rs.next())
			{
				FinishingMethod fm = new FinishingMethod(rs.getLong(1));
				allFromPLPC.add(fm);
			}

			// The client's own finishing methods, when it has any, act as a filter on the
			// price-list result.
			sqlStatement = "SELECT DISTINCT cfm.finishingmethod_id "
				+ "FROM clientfinishingmethod cfm "
				+ "WHERE cfm.client_id = ?";
			stmt.close();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, client_ID);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				FinishingMethod fm = new FinishingMethod(rs.getLong(1));
				allFromCFM.add(fm);
			}
			ArrayList resultList = null;
			// Example: the price list gives {A, B, C} and the client list gives {B, D}, so the
			// result is {B}; with an empty client list the result is {A, B, C}. contains uses
			// FinishingMethod.equals, whose definition decides what counts as the same method.
			if (allFromCFM.isEmpty())
				resultList = allFromPLPC;
			else
			{
				resultList = new ArrayList();
				for (Iterator i = allFromPLPC.iterator(); i.hasNext();)
				{
					Object o = i.next();
					if (allFromCFM.contains(o))
						resultList.add(o);
				}
			}
			Iterator i;
			for (i = resultList.iterator(); i.hasNext();)
			{
				FinishingMethod fm = (FinishingMethod) i.next();
				// genericLoad fills in each method's full data before the list is returned.
				this.genericLoad(fm);
			}
			return resultList;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			// On error the handler is called and null is returned; finally still closes the last
			// statement.
			return null;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Loads additional secondary ID code
	 */
	@Override
	public void loadSecondaryIDInfo(UniqueResidentialItem uniqueItem) throws ServerArchipelException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// Only the first secondary ID row is used. With none, the item's secondary ID is left
			// unchanged.
			con = Transaction.getConnection();
			stmt = con
					.prepareStatement("SELECT SECONDARYID FROM SECONDARYIDRESIDENTIALITEM WHERE UNIQUERESIDENTIALITEM_ID = ?");
			stmt.setLong(1, uniqueItem.getID());
			rs = stmt.executeQuery();
			if (rs.next())
			{
				String secondaryID = rs.getString(1);
				uniqueItem.setSecondaryid(secondaryID);
			}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Method to update primary/secondary ID for uniqueResidentialItemInfo
	 * 
	 * @param id
	 *            -> id of uniqueResidentialItem
	 * @param newIDCode
	 *            -> new value for primary/secondary ID
	 * @param isPrimary
	 *            -> flag to specify which ID is to be updated
	 * @throws ServerArchipelException
	 */
	@Override
	public void changeUniqueItemIDCode(long id, String newIDCode, boolean isPrimary)
			throws ServerArchipelException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		try
		{
			con = Transaction.getConnection();
			String sqlStatement = "";
			// Both statements bind the same four parameters in the same order (new code, user,
			// time, item ID), so only the table differs. For a secondary ID this only updates an
			// existing row and never creates one; addSecondaryID does that.
			if (isPrimary)
				sqlStatement = "UPDATE UNIQUERESIDENTIALITEM SET PRIMARYID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  WHERE UNIQUERESIDENTIALITEM_ID = ? ";
			else
				sqlStatement = "UPDATE SECONDARYIDRESIDENTIALITEM SET SECONDARYID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  WHERE UNIQUERESIDENTIALITEM_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, newIDCode);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, id);
			stmt.execute();
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Method to add new secondaryID for existing uniqueResidentialItem
	 * 
	 * @param id
	 *            -> id of uniqueResidentialItem
	 * @param newIDCode
	 *            -> new value for secondary ID
	 * @throws ServerArchipelException
	 */
	@Override
	public void addSecondaryID(long id, String newIDCode) throws ServerArchipelException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		try
		{
			con = Transaction.getConnection();
			String sqlStatement = " insert into SECONDARYIDRESIDENTIALITEM "
				+ "(UNIQUERESIDENTIALITEM_ID, BUSINESSUNIT_ID, SECONDARYID, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values ( ?, ?, ?, ?, ?) ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			// The secondary ID is registered under the session's current business unit, which the
			// business-unit-checked secondary lookups in getUniqueResidentialItemID compare
			// against.
			stmt.setLong(2, this.getSession().getCurrentBusinessUnit().getID());
			stmt.setString(3, newIDCode);
			stmt.setLong(4, getSysUserID());
			stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
			stmt.execute();
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	/**
	 * obtains the current primaryID/secondaryID of a uniquearticle
	 * 
	 * @param id
	 *            -> id of uniquearticle
	 * @param primary
	 *            -> flag to mark if the primaryID/secondaryID is to be obtained
	 * @return value of PrimaryID or secondaryID for unique article identified by id
	 * @throws ServerArchipelException
	 */
	@Override
	public String getPrimaryOrSecondaryID(long id, boolean primary) throws ServerArchipelException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			con = Transaction.getConnection();
			String sqlStatement = "";
			// Returns null when no row exists or on error; with several secondary rows the first
			// one returned wins.
			if (primary)
				sqlStatement = "SELECT PRIMARYID FROM UNIQUERESIDENTIALITEM WHERE UNIQUERESIDENTIALITEM_ID = ? ";
			else
				sqlStatement = "SELECT SECONDARYID FROM SECONDARYIDRESIDENTIALITEM WHERE UNIQUERESIDENTIALITEM_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getString(1);
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Method to perform sequence.nextVal operation on the transaction connection
	 * 
	 * @param seqName
	 *            -> sequence name
	 * @return -> String version of next value for specified sequence, empty on error
	 * @throws Exception
	 */
	@Override
	public String getStringSequenceNextVal(String seqName) throws Exception
	{
		Connection conn = null;
		try
		{
			conn = Transaction.getConnection();
			// Uses the current transaction connection. On error the handler is called and "" is
			// returned instead of a number.
			return getStringSequenceNextVal(conn, seqName);
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		return "";
	}

	/**
	 * Method to perform next value operation but with given connection
	 * 
	 * @param conn
	 *            -> connection (should be opened while calling this method)
	 * @param seqName
	 *            -> sequence name
	 * @return -> String version of next value for specified sequence
	 * @throws SQLException
	 */
	public String getStringSequenceNextVal(Connection conn, String seqName) throws SQLException
	{
		// The base class's number becomes its decimal string through concatenation with "".
		return super.getSequenceNextVal(conn, seqName) + "";
	}

	/** Loads the last scan information of the unique residential item uid */
	@Override
	public ClientDeliveryNoteLineScan getProductionInformation(long uid)
			throws ServerArchipelException
	{
		// -1 as scan ID means the latest scan of the item.
		return getProductionInformation(uid, -1);
	}

	/**
	 * Loads scan information from ClientDeliveryNoteLineScan. If uid is greater than 0, then
	 * clientDeliveryNoteLineScan_ID is ignored and the latest scan of the item uid is loaded,
	 * else the scan with clientDeliveryNoteLineScan_ID is loaded
	 */
	@Override
	public ClientDeliveryNoteLineScan getProductionInformation(long uid,
			long clientDeliveryNoteLineScan_ID) throws ServerArchipelException
	{
		// With both IDs zero or less there is nothing to look up.
		if (clientDeliveryNoteLineScan_ID <= 0 && uid <= 0)
			return null;
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			con = Transaction.getConnection();
			// Columns: 1 scan ID, 2 item link, 3 and 4 in-scan and out-scan lines, 5 and 6 their
			// timestamps, 7 delayed flag, 8 and 9 the delivery notes of those lines, 10 primary
			// ID. A line joins to its note only when that note has a batch; otherwise column 8 or
			// 9 is NULL.
			String sqlStatement = "select s.clientdelnotelinescan_id,\n"
				+ "       s.uniqueresidentialitem_link_id,\n"
				+ "       s.inscanclientdelnoteline_id,\n"
				+ "       s.outscanclientdelnoteline_id,\n"
				+ "       s.inscantimestamp,\n"
				+ "       s.outscantimestamp,\n"
				+ "       s.delayed,\n"
				+ "       icl.clientdeliverinote_id,\n"
				+ "       ocl.clientdeliverinote_id,\n"
				+ "       u.primaryid\n"
				+ "  from uniqueresidentialitem u, clientdelnotelinescan s\n"
				+ "  left outer join (clientdeliverynoteline icl \n"
				+ "                        join (clientdeliverynote cdni join batch bi on cdni.batch_id = bi.batch_id) \n"
				+ "                        on icl.clientdeliverinote_id = cdni.clientdeliverynote_id) \n"
				+ "                   on icl.clientdeliverynoteline_id = s.inscanclientdelnoteline_id \n"
				+ "  left outer join (clientdeliverynoteline ocl \n"
				+ "                        join (clientdeliverynote cdno join batch bo on cdno.batch_id = bo.batch_id) \n"
				+ "                        on ocl.clientdeliverinote_id = cdno.clientdeliverynote_id) \n"
				+ "                   on ocl.clientdeliverynoteline_id = s.outscanclientdelnoteline_id \n"
				+ " where s.uniqueresidentialitem_link_id = u.uniqueresidentialitem_id\n"
				+ "   and s.clientdelnotelinescan_id = ";
			// Item mode takes the highest scan ID of the item as its latest scan; otherwise the
			// given scan ID is matched directly.
			if (uid > 0)
			{
				sqlStatement += "(select max(c.clientdelnotelinescan_id) from clientdelnotelinescan c where c.uniqueresidentialitem_link_id = ?)";
			}
			else
			{
				sqlStatement += " ? ";
			}
			stmt = con.prepareStatement(sqlStatement);
			if (uid > 0)
			{
				stmt.setLong(1, uid);
			}
			else
			{
				stmt.setLong(1, clientDeliveryNoteLineScan_ID);
			}
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			long id = rs.getLong(1);
			ClientDeliveryNoteLineScan ls = new ClientDeliveryNoteLineScan(id);
			// The item is built from the link ID, which the WHERE clause equates with the item ID.
			UniqueResidentialItem ui = new UniqueResidentialItem(rs.getLong(2));
			ui.setPrimaryid(rs.getString(10));
			ls.setUniqueResidentialItem(ui);
			id = rs.getLong(3);
			if (rs.wasNull())
			{
				ls.setInscanClientDeliveryNoteLine(null);
			}
			else
			{
				// The note ID in column 8 or 9 is read only when the matching line exists.
				ls.setInscanClientDeliveryNoteLine(new ClientDeliveryNoteLine(id));
				ls.getInscanClientDeliveryNoteLine().setClientDeliveryNote(
						new ClientDeliveryNote(rs.getLong(8)));
			}
			id = rs.getLong(4);
			if (rs.wasNull())
			{
				ls.setOutscanClientDeliveryNoteLine(null);
			}
			else
			{
				ls.setOutscanClientDeliveryNoteLine(new ClientDeliveryNoteLine(id));
				ls.getOutscanClientDeliveryNoteLine().setClientDeliveryNote(
						new ClientDeliveryNote(rs.getLong(9)));
			}
			// inScanTimestamp
			Timestamp ts = rs.getTimestamp(5);
			if (rs.wasNull())
				ls.setInscanTimestamp(null);
			else
				ls.setInscanTimestamp(ts);

			// outScanTimestamp
			Timestamp ts1 = rs.getTimestamp(6);
			if (rs.wasNull())
				ls.setOutscanTimestamp(null);
			else
				ls.setOutscanTimestamp(ts1);
			// Delayed is true only for exactly "Y"; NULL or any other value gives false.
			ls.setDelayed("Y".equals(rs.getString(7)));
			// Get more info on DeliveryNO tables
			sqlStatement = "select d.clientdeliverynotenumber, b.batch_id, b.year, b.week, b.batchnumber, d.closingdate, b.batchcode from clientdeliverynote d, batch b "
				+ "where d.clientdeliverynote_id = ? "
				+ "      and d.batch_id = b.batch_id ";
			// The same detail query runs once for the in-scan note and once for the out-scan note,
			// closing the previous statement and result set before each reuse of the variables.
			// When the note row is not found, that line is removed from the scan.
			if (ls.getInscanClientDeliveryNoteLine() != null)
			{
				DbUtils.close(stmt); // Close previous statement
				DbUtils.close(rs);
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, ls.getInscanClientDeliveryNoteLine().getClientDeliveryNote()
						.getID());
				rs = stmt.executeQuery();
				if (rs.next())
				{
					ls.getInscanClientDeliveryNoteLine().getClientDeliveryNote().setNoteNumber(
							rs.getLong(1));
					ls.getInscanClientDeliveryNoteLine().getClientDeliveryNote().setBatch(
							new Batch(rs.getLong(2)));
					ls.getInscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch()
							.setYear(rs.getInt(3));
					ls.getInscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch()
							.setWeek(rs.getInt(4));
					ls.getInscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch()
							.setBatchNumber(rs.getLong(5));
					ls.getInscanClientDeliveryNoteLine().getClientDeliveryNote().setClosingDate(
							rs.getTimestamp(6));
					ls.getInscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch()
							.setBatchCode(rs.getString(7));
				}
				else
				{
					ls.setInscanClientDeliveryNoteLine(null);
				}
			}
			// Same enrichment for the out-scan line, using the same query text.
			if (ls.getOutscanClientDeliveryNoteLine() != null)
			{
				DbUtils.close(stmt); // Close previous statement
				DbUtils.close(rs);
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, ls.getOutscanClientDeliveryNoteLine().getClientDeliveryNote()
						.getID());
				rs = stmt.executeQuery();
				if (rs.next())
				{
					ls.getOutscanClientDeliveryNoteLine().getClientDeliveryNote().setNoteNumber(
							rs.getLong(1));
					ls.getOutscanClientDeliveryNoteLine().getClientDeliveryNote().setBatch(
							new Batch(rs.getLong(2)));
					ls.getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch()
							.setYear(rs.getInt(3));
					ls.getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch()
							.setWeek(rs.getInt(4));
					ls.getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch()
							.setBatchNumber(rs.getLong(5));
					ls.getOutscanClientDeliveryNoteLine().getClientDeliveryNote().setClosingDate(
							rs.getTimestamp(6));
					ls.getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch()
							.setBatchCode(rs.getString(7));
				}
				else
				{
					ls.setOutscanClientDeliveryNoteLine(null);
				}
			}
			return ls;
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Newest delivery note on which the item was scanned in, or null when there is none.
	 */
	@Override
	public ClientDeliveryNote getLastInScanDeliveryNote(long uid) throws ServerArchipelException
	{
		return getLastScanDelNote(uid, true);
	}

	@Override
	public ClientDeliveryNote getLastOutScanDeliveryNote(long uid) throws ServerArchipelException
	{
		return getLastScanDelNote(uid, false);
	}

	private ClientDeliveryNote getLastScanDelNote(long uid, boolean in)
			throws ServerArchipelException
	{

		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			con = Transaction.getConnection();
			// The flag inserts "in" or "out" into the column name. Scans without a line of that
			// kind fall out through the inner join, and ordering by scan ID descending makes the
			// first row the latest scan.
			String sqlStatement = "select cdl.clientdeliverinote_id, cdn.deliverydate, cdn.clientdeliverynotenumber, cdn.closingdate, cdn.batch_id, b.year, b.week, b.batchnumber "
				+ "from clientdelnotelinescan cdns, clientdeliverynoteline cdl, clientdeliverynote cdn, batch b "
				+ "where cdns.uniqueresidentialitem_link_id = ? "
				+ "and cdns."
				+ (in ? "in" : "out")
				+ "scanclientdelnoteline_id = cdl.clientdeliverynoteline_id "
				+ "and cdl.clientdeliverinote_id = cdn.clientdeliverynote_id "
				+ "and cdn.batch_id = b.batch_id "
				+ "order by cdns.clientdelnotelinescan_id desc";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, uid);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null; // no scans yet
			int index = 1;
			// Column order: note ID, delivery date, note number, closing date, batch ID, year,
			// week, batch number.
			ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(index++));
			cdn.setDeliveryDate(rs.getDate(index++));
			cdn.setNoteNumber(rs.getLong(index++));
			cdn.setClosingDate(rs.getTimestamp(index++));
			cdn.setBatch(new Batch(rs.getLong(index++)));
			cdn.getBatch().setYear(rs.getInt(index++));
			cdn.getBatch().setWeek(rs.getInt(index++));
			cdn.getBatch().setBatchNumber(rs.getLong(index++));
			return cdn;
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return null;
	}

	@Override
	public String getBusinessUnit(long uriID) throws ServerArchipelException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			con = Transaction.getConnection();
			// Returns the business unit's description, not its code, and "" when the item is
			// missing or an error occurs.
			stmt = con.prepareStatement("select b.description from uniqueresidentialitem a , "
				+ "businessunit b where a.uniqueresidentialitem_id = ? and a.businessunit_id = b.businessunit_id");
			stmt.setLong(1, uriID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return "";
			return rs.getString(1);

		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return "";
	}

	/**
	 * -1 means no presort filter.
	 */
	@Override
	public int countItemsScannedInForBatch(long batchID) throws ServerArchipelException
	{
		return this.countItemsScannedInForBatch(batchID, -1);
	}

	@Override
	public int countItemsScannedInForBatch(long batchID, int presortNumber)
			throws ServerArchipelException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			con = Transaction.getConnection();
			// Counts join rows: items currently in the stay that AppServer.getStayID returns for
			// (5, 10), with an in-scan on a delivery note of the batch whose customer has
			// OUTREGISTRATION 0. An item scanned in several times on the batch counts once per
			// scan row. The presort condition is added only for numbers above zero.
			stmt = con
					.prepareStatement("select count(a.uniqueresidentialitem_id) from uniqueresidentialitem a ,"
						+ "clientdelnotelinescan b, clientdeliverynoteline c , clientdeliverynote d, CUSTOMERRESIDENTIALSETTINGS E "
						+ "where a.stay_id = ? and a.uniqueresidentialitem_id = b.uniqueresidentialitem_link_id "
						+ "and b.inscanclientdelnoteline_id = c.clientdeliverynoteline_id and c.clientdeliverinote_id = d.clientdeliverynote_id "
						+ "and d.batch_id = ? "
						+ (presortNumber > 0 ? "and d.presortnumber = ? " : "")
						+ "AND D.CUSTOMER_LINK_ID = E.CUSTOMER_ID AND E.OUTREGISTRATION = ? ");
			int idx = 1;
			// Positional order: stay, batch, optional presort number, then the OUTREGISTRATION
			// value 0.
			stmt.setLong(idx++, AppServer.getInstance().getStayID(5, 10,
					this.getSession().getLocale()));
			stmt.setLong(idx++, batchID);
			if (presortNumber > 0)
				stmt.setInt(idx++, presortNumber);
			stmt.setInt(idx++, 0);
			rs = stmt.executeQuery();
			if (!rs.next())
				return 0;
			return rs.getInt(1);
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/** Loads the visit address and the department info of the item's client for the outscan */
	@Override
	public void loadInfoForOUTSCAN(UniqueResidentialItem uri) throws Exception
	{
		// Sets the visit address of the item's customer and the room and department details of the
		// item. The query is chosen by the customer's residential settings and the client class,
		// so the client's customer and its residential settings must already be loaded.
		Customer customer = uri.getClient().getCustomer();
		Client client = uri.getClient();
		String strSQL = "";
		// Resident client: the department comes from the department room
		if (customer.getCustomerResidentialSettings().getCustomerClients() == 0 && client instanceof ClientResident)
			strSQL = "SELECT uri.uniqueresidentialitem_id, cl.client_Id, \n"
				+ "       a.street, a.zipcode, a.city,\n"
				+ "       droom.roomnumber,\n"
				+ "       dep.departmentnumber, dep.description,\n"
				+ "       uriprod.product_id, pg.productgroup_id, pg.code, pgdesc.description\n"
				+ "FROM uniqueresidentialitem uri\n"
				+ "LEFT JOIN CLIENT cl ON uri.client_id = cl.client_id\n"
				+ "LEFT JOIN client_link clink ON cl.client_id = clink.client_link_id\n"
				+ "LEFT JOIN customer_link custlink ON clink.customer_link_id = custlink.customer_link_id\n"
				+ "LEFT JOIN customer cust ON custlink.customer_id = cust.customer_id\n"
				+ "LEFT JOIN address a ON cust.visitaddress_id = a.address_id\n"
				+ "LEFT JOIN departmentroom droom ON clink.departmentroom_id = droom.departmentroom_id\n"
				+ "LEFT JOIN department dep ON droom.department_id = dep.department_id\n"
				+ "LEFT JOIN uniqueresidentialitemproduct uriprod ON uri.uniqueresidentialitem_id = uriprod.uniqueresidentialitem_id\n"
				+ "LEFT JOIN product p ON uriprod.product_id = p.product_id\n"
				+ "LEFT JOIN productgroup pg ON p.productgroup_id = pg.productgroup_id\n"
				+ "LEFT JOIN productgroup_desc pgdesc ON pg.productgroup_id = pgdesc.productgroup_id AND pgdesc.language_id = ?\n"
				+ "WHERE uri.uniqueresidentialitem_id = ?";
		// Private person client: the department comes from the distribution point
		if (customer.getCustomerResidentialSettings().getCustomerClients() == 1
				&& client instanceof ClientPrivatePerson)
		{
			// A private-person client has no room, so this query returns a single space as room
			// number. The department comes through the distribution point, and the customer
			// through the delivery point.
			strSQL = "SELECT uri.uniqueresidentialitem_id,\n"
				+ "       cl.client_Id,\n" + "       a.street,\n" + "       a.zipcode,\n"
				+ "       a.city,\n" + "       ' ' as roomnumber,\n"
				+ "       dep.departmentnumber,\n" + "       dep.description,\n"
				+ "       uriprod.product_id,\n" + "       pg.productgroup_id,\n" + "       pg.code,\n"
				+ "       pgdesc.description\n" + "  FROM uniqueresidentialitem uri\n"
				+ "  LEFT JOIN CLIENT cl ON uri.client_id = cl.client_id\n"
				+ "  LEFT JOIN clientprivateperson cpp ON cl.client_id = cpp.client_id\n"
				+ "  LEFT JOIN deliverypoint delp on delp.deliverypoint_id=cpp.deliverypoint_id\n"
				+ "  LEFT JOIN  distributionpoint dip on dip.distributionpoint_id=cpp.distributionpoint_id\n"
				+ "  LEFT JOIN customer cus ON cus.customer_id=delp.customer_id\n"
				+ "  LEFT JOIN  department dep on dep.customer_id=cus.customer_id and dip.department_id=dep.department_id\n"
				+ "  LEFT JOIN address a ON cus.visitaddress_id = a.address_id\n"
				+ "  LEFT JOIN uniqueresidentialitemproduct uriprod ON uri.uniqueresidentialitem_id = uriprod.uniqueresidentialitem_id\n"
				+ "  LEFT JOIN product p ON uriprod.product_id = p.product_id\n"
				+ "  LEFT JOIN productgroup pg ON p.productgroup_id = pg.productgroup_id\n"
				+ "  LEFT JOIN productgroup_desc pgdesc ON pg.productgroup_id = pgdesc.productgroup_id AND pgdesc.language_id = ?\n"
				+ "  WHERE uri.uniqueresidentialitem_id = ?";
		}
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(strSQL);
			// Both queries take the language first and the item ID second. The product group
			// columns 9 to 12 are selected but not read here.
			stmt.setLong(1, this.getSession().getCurrentLanguage().getID());
			stmt.setLong(2, uri.getID());
			rs = stmt.executeQuery();
			if (rs.next())
			{
				// When the customer is missing, the three address columns are skipped so that
				// room, department number and description keep positions 6 to 8.
				byte index = 3; // After the uri and client
				if (uri.getClient().getCustomer() != null)
				{
					uri.getClient().getCustomer().setVisitAddress(new Address());
					uri.getClient().getCustomer().getVisitAddress().setStreet(rs.getString(index++));
					uri.getClient().getCustomer().getVisitAddress().setZipCodeNotNull(
							rs.getString(index++));
					uri.getClient().getCustomer().getVisitAddress().setCity(rs.getString(index++));
				}
				else
					index += 3;
				uri.setDepRoomNumber(rs.getString(index++));
				uri.setDepNumber(rs.getInt(index++));
				uri.setDepDescription(rs.getString(index++));
			}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Counts the customer's items, optionally only those in certain stays chosen by mode; returns
	 * 0 on error.
	 */
	@Override
	public int existsURIForCustomerScreenOutscan(long customer_id, int mode)
			throws ServerArchipelException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "SELECT count(uri.uniqueresidentialitem_id) FROM uniqueresidentialitem uri, CLIENT client where uri.client_id = client.client_id and client.customer_id = ? ";
		long[] stays = null;
		try
		{
			// Mode 2 uses the stays that getStayID returns for (5, 70) and (5, 60); mode 1 uses
			// only (5, 70); any other mode adds no stay filter.
			if (mode == 2)
			{
				stays = new long[2];
				stays[0] = AppServer.getInstance().getStayID(5, 70, this.getSession().getLocale());
				stays[1] = AppServer.getInstance().getStayID(5, 60, this.getSession().getLocale());
			}
			else if (mode == 1)
			{
				stays = new long[1];
				stays[0] = AppServer.getInstance().getStayID(5, 70, this.getSession().getLocale());
			}
			if (stays != null)
			{
				// Builds the IN list as text: every ID but the last followed by a comma, then the
				// last ID and the closing bracket. Example: stays 101 and 102 give "and
				// uri.stay_id in (101,102) ". The values are longs returned by AppServer.
				sql += "and uri.stay_id in (";
				StringBuilder sbStays = new StringBuilder();
				for (int i = 0; i < stays.length - 1; i++)
					ABSUtil.concatenateStringsToStringBuilder(sbStays, new String[] {
							String.valueOf(stays[i]), "," });
				sql += sbStays.toString();
				sql += stays[stays.length - 1] + ") ";
			}
			con = Transaction.getConnection();
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, customer_id);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getInt(1);
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			try
			{
				DbUtils.close(rs, stmt);
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
		}
		return 0;
	}

	@Override
	public void loadBatchInfo(URIScanInfo uisi) throws ServerArchipelException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Picks the item's most recent open in-scan, one with an in-scan timestamp and no out-scan
		// timestamp. The ordering sits inside the inline view, so rownum = 1 takes the newest row
		// after sorting. From its delivery note line the query loads note number and sequence,
		// batch color and batch data, plus the bulk master batch when there is one. Without an
		// open in-scan, uisi is left unchanged.
		String sql = "SELECT cdn.clientDeliveryNoteNumber,\n"
			+ "       cdn.sequenceNumber,\n"
			+ "       c.screenColor,\n"
			+ "       b.batch_id,\n"
			+ "       b.batchcode,\n"
			+ "       b.batchNumber,\n"
			+ "       b.batchDate,\n"
			+ "       mb.batch_id,\n"
			+ "       mb.batchNumber\n"
			+ "  FROM ClientDeliveryNoteLine cdnl, ClientDeliveryNote cdn, Batch b\n"
			+ "  left outer join Batch mb\n"
			+ "    on b.bulkMasterbatch_id = mb.batch_id, BatchColor c\n"
			+ " WHERE cdn.batch_id = b.batch_id\n"
			+ "   AND b.batchcolor_id = c.batchColor_id\n"
			+ "   AND cdn.clientdeliverynote_id = cdnl.clientDeliveriNote_id\n"
			+ "   AND cdnl.clientDeliveryNoteLine_id =\n"
			+ "       (SELECT lines.id FROM \n"
			+ "       (SELECT cdnls.inscanclientdelnoteline_id id\n"
			+ "          FROM ClientDelNoteLineScan cdnls\n"
			+ "         WHERE cdnls.inscanTimestamp is not null\n"
			+ "           AND cdnls.outscanTimestamp is null\n"
			+ "           AND cdnls.uniqueresidentialitem_link_id = ?\n"
			+ "         ORDER BY cdnls.inscanTimestamp DESC) lines\n"
			+ "         where rownum = 1)";
		try
		{
			con = Transaction.getConnection();
			stmt = con.prepareStatement(sql);
			// uisi.getId() is the item ID, matched against the scan's link column.
			stmt.setLong(1, uisi.getId());
			rs = stmt.executeQuery();
			if (rs.next())
			{
				int idx = 1;
				uisi.setClientDelNoteNumber(rs.getLong(idx++));
				uisi.setClientDelNoteSeqNumber(rs.getInt(idx++));
				uisi.setBatchColorHexa(rs.getString(idx++));
				uisi.setBatchID(rs.getLong(idx++));
				uisi.setBatchCode(rs.getString(idx++));
				uisi.setBatchNumber(rs.getLong(idx++));
				uisi.setBatchDate(rs.getDate(idx++));
				// Both master batch fields become -1 when the batch has no bulk master.
				long id = rs.getLong(idx++);
				if (!rs.wasNull())
					uisi.setMasterBatchID(id);
				else
					uisi.setMasterBatchID(-1);
				id = rs.getLong(idx++);
				if (!rs.wasNull())
					uisi.setMasterBatchNumber(id);
				else
					uisi.setMasterBatchNumber(-1);
			}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			try
			{
				DbUtils.close(rs, stmt);
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	@Override
	public Client getClientInfoForUniqueResidentialItem(long uniqueResidentialItemId)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Client client = null;
		try
		{
			// Returns a Client with ID, number and name, or null when the item or its client is
			// missing.
			String sqlStatement = "SELECT c.client_id, c.clientnumber, c.name \n"
				+ "FROM uniqueresidentialitem uri, client c \n"
				+ "WHERE uri.uniqueresidentialitem_id = ? \n"
				+ "      AND uri.client_id = c.client_id";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, uniqueResidentialItemId);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				client = new Client(rs.getLong(1));
				client.setClientNumber(rs.getLong(2));
				client.setName(rs.getString(3));
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt); // Close resultset and statement
		}
		return client;
	}

	/**
	 * Checks a primary ID code for assignment on the web and answers with a code. The code is the
	 * item ID when the item is found, unassigned and belongs to the client, or to any client when
	 * clientID is -1. Otherwise: -1 not found, -2 two items share the code on the plant, -3
	 * another client, -4 already has a product row, -5 another customer.
	 */
	@Override
	public long existsUniqueResidentialItemForIDcode(String IDCODE, long webUserPlantID,
			long clientID, boolean seqOne, long customerID, UniqueIdConfiguration foundConfiguration)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long result = -1;
		// The plant is taken from the configuration's business unit when one with a positive ID is
		// set, else from webUserPlantID.
		boolean foundBUFromConfig = foundConfiguration.getBusinessUnit() != null
			&& foundConfiguration.getBusinessUnit().getID() > 0;
		try
		{
			// Search by primary ID and extract primary.
			String sqlStatement = "select uri.uniqueresidentialitem_id,uri.client_id,\n"
				+ "(select urip.uniqueresidentialitem_id from uniqueresidentialitemproduct urip\n"
				+ " where urip.uniqueresidentialitem_id = uri.uniqueresidentialitem_id)\n"
				+ ",(select c.customer_id from client c where c.client_id = uri.client_id)\n"
				+ "from uniqueresidentialitem uri,businessunit bu\n" + "where uri.primaryid = ?\n"
				+ (seqOne ? "and uri.sequencenumber = 1\n" : "")
				+ "and uri.businessunit_id = bu.businessunit_id\n";
			// Both branches leave exactly one placeholder after the code, filled below with either
			// the unit ID or the plant ID.
			if (foundBUFromConfig)
				sqlStatement += "and bu.plant_id = "
					+ "(select plant_id from businessunit where businessunit_id = ?)";
			else
				sqlStatement += "and bu.plant_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, IDCODE);
			if (foundBUFromConfig)
				stmt.setLong(2, foundConfiguration.getBusinessUnit().getID());
			else
				stmt.setLong(2, webUserPlantID);
			rs = stmt.executeQuery();
			int noOfItems = 0;
			long item_clientID;
			long uniqueProdID;
			long item_customerID;
			while (rs.next())
			{
				// The second row returns -2 at once, so at most one row's verdict is ever kept.
				if (++noOfItems == 2)
				{
					// TWO UNIQUE RESIDENTIAL ITEMS WITH SAME ID CODE ON THE SAME PLANT => ERROR
					return -2;
				}
				item_clientID = rs.getLong(2);
				// The product row key is read with getLong, so NULL reads as 0, which is exactly
				// what the unassigned test below compares against.
				uniqueProdID = rs.getLong(3);
				item_customerID = rs.getLong(4);
				// The customer is checked first: an item of another customer gives -5 whatever its
				// client.
				if (item_customerID != customerID)
				{
					// ITEM IS FOR ANOTHER CUSTOMER
					result = -5;
				}
				else if (item_clientID == clientID || clientID == -1)
				{
					if (uniqueProdID != 0)
					{
						// ITEM ALREADY ASSIGNED
						result = -4;
					}
					else
						result = rs.getLong(1);
				}
				else
				{
					// ITEM IS FOR ANOTHER CLIENT
					result = -3;
				}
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
	 * Same result codes as the primary variant, searched through SECONDARYIDRESIDENTIALITEM. The
	 * plant always comes from webUserPlantID through the business unit on the secondary row, and
	 * there is no sequence filter.
	 */
	@Override
	public long existsSecondaryUniqueResidentialItemForIDcode(String IDCODE, long webUserPlantID,
			long clientID, long customerID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long result = -1;
		try
		{
			// Search by secondary ID
			String sqlStatement = "select sri.uniqueresidentialitem_id,uri.client_id,\n"
				+ "(select urip.uniqueresidentialitem_id from uniqueresidentialitemproduct urip\n"
				+ "where urip.uniqueresidentialitem_id = sri.uniqueresidentialitem_id)\n"
				+ ",(select c.customer_id from client c where c.client_id = uri.client_id)\n"
				+ "from secondaryidresidentialitem sri ,businessunit bu,uniqueresidentialitem uri \n"
				+ "where sri.secondaryid = ?\n" + "and bu.businessunit_id = sri.businessunit_id\n"
				+ "and bu.plant_id = ?\n"
				+ "and sri.uniqueresidentialitem_id = uri.uniqueresidentialitem_id";
			// Parameters: the code at position 1 and the plant at position 2.
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, IDCODE);
			stmt.setLong(2, webUserPlantID);
			rs = stmt.executeQuery();
			int noOfItems = 0;
			long item_clientID;
			long item_customerID;
			while (rs.next())
			{
				if (++noOfItems == 2)
				{
					// TWO UNIQUE RESIDENTIAL ITEMS WITH SAME ID CODE ON THE SAME PLANT => ERROR
					return -2;
				}
				item_clientID = rs.getLong(2);
				item_customerID = rs.getLong(4);
				if (item_customerID != customerID)
					result = -5;
				else if (item_clientID == clientID || clientID == -1)
				{
					// Here wasNull, not a comparison with 0, decides whether the item already has
					// a product row.
					rs.getLong(3);
					if (!rs.wasNull())
					{
						// ITEM ALREADY ASSIGNED
						result = -4;
					}
					else
						result = rs.getLong(1);
				}
				else
				{
					// ITEM IS FOR ANOTHER CLIENT
					result = -3;
				}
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
	 * Web search over items. With countOnly it returns a list holding one Integer, the row count;
	 * otherwise it returns one DTOUniqueResidentialItemWeb per item, ordered by product
	 * description and primary ID.
	 */
	@Override
	public List getUniqueGarmentsForWeb(SelectionCriteria sc, List filters, boolean countOnly)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List al = null;
		long languageID = this.getSession().getCurrentLanguage().getID();
		try
		{
			boolean leftOuterJoin = false;
			// An ID condition turns the product join into a left outer join, so that a single item
			// can be found even without a product row. Other searches use the inner join and show
			// only items that have a product row.
			if (sc.getConditionForField("ID") != null)
				leftOuterJoin = true;
			// The full select has seven language placeholders: product, finishing method, stay,
			// size, flag, color and washing process descriptions. The count variant has none.
			String sqlStatement = countOnly ? "select count(1)\n "
				: "select a.uniqueresidentialitem_id,\n"
					+ "       a.primaryid,\n"
					+ "       (select pd.description\n"
					+ "          from product_desc pd\n"
					+ "         where pd.language_id = ?\n"
					+ "           and pd.product_id = p.product_id) product,\n"
					+ "       (select fmd.description\n"
					+ "          from finishingmethod_desc fmd\n"
					+ "         where fmd.language_id = ?\n"
					+ "           and fmd.finishingmethod_id = g.finishingmethod_id),\n"
					+ "       (select count(fg.code)\n"
					+ "          from flag fg\n"
					+ "         where fg.flag_id in(select fg1.flag_id from uniqueresidentialitemflag fg1 where a.uniqueresidentialitem_id =fg1.uniqueresidentialitem_id\n"
					+ "                             and fg1.startdate <= sysdate)\n"
					+ "           and fg.useinwebapplication = 'Y'),\n"
					+ "       (select max(fg.code)\n"
					+ "          from flag fg\n"
					+ "         where fg.flag_id in(select fg1.flag_id from uniqueresidentialitemflag fg1 where a.uniqueresidentialitem_id =fg1.uniqueresidentialitem_id\n"
					+ "                             and fg1.startdate <= sysdate)\n"
					+ "           and fg.useinwebapplication = 'Y'),\n"
					+ "       (select sd.description\n"
					+ "          from stay_desc sd\n"
					+ "         where sd.language_id = ?\n"
					+ "           and sd.stay_id = a.stay_id),\n"
					+ "       a.lastinscandate,\n"
					+ "       a.lastoutscandate,\n"
					+ "       p.code,\n"
					+ "       (select sdd.description\n"
					+ "          from sizedefinition_desc sdd\n"
					+ "         where sdd.language_id = ?\n"
					+ "           and sdd.sizedefinition_id = s.sizedefinition_id),\n"
					+ "       a.numberofwashes,\n"
					+ "       a.price,\n"
					+ "       (select fd.description\n"
					+ "          from flag_desc fd\n"
					+ "         where fd.language_id = ?\n"
					+ "           and fd.flag_id =\n"
					+ "               (select max(fg.flag_id)\n"
					+ "                  from flag fg\n"
					+ "                 where fg.flag_id in(select fg1.flag_id from uniqueresidentialitemflag fg1 where a.uniqueresidentialitem_id =fg1.uniqueresidentialitem_id\n"
					+ "                             and fg1.startdate <= sysdate)\n"
					+ "                   and fg.useinwebapplication = 'Y')),\n"
					+ "       (select cd.description\n"
					+ "          from color_desc cd\n"
					+ "         where cd.language_id = ?\n"
					+ "           and cd.color_id = coalesce(e.specificcolor_id, p.color_id)),\n"
					+ "       (select wpd.description\n"
					+ "          from washingprocess_desc wpd\n"
					+ "         where wpd.language_id = ?\n"
					+ "           and wpd.washingprocess_id =\n"
					+ "               coalesce(e.specificwashingprocess_id, p.washingprocess_id)),\n"
					+ "       c.name,\n"
					+ "       (select dp.roomnumber\n"
					+ "          from departmentroom dp\n"
					+ "         where dp.departmentroom_id = (select cr.departmentroom_id from clientresident cr where cr.client_id = a.client_id)),\n"
					+ "       a.numberofrewashes,\n"
					+ "       e.assigndate,\n"
					+ "       (select ris.clientdeliverynotenumber\n"
					+ "          from residentialitemscan ris\n"
					+ "         where ris.uniqueresidentialitem_link_id =\n"
					+ "               a.uniqueresidentialitem_id\n"
					+ "           and ris.residentialitemscan_id =\n"
					+ "               (select max(ris2.residentialitemscan_id)\n"
					+ "                  from residentialitemscan ris2\n"
					+ "                 where ris2.uniqueresidentialitem_link_id =\n"
					+ "                       a.uniqueresidentialitem_id)),\n"
					+ "       (select ris3.scantimestamp\n"
					+ "          from residentialitemscan ris3\n"
					+ "         where ris3.uniqueresidentialitem_link_id =\n"
					+ "               a.uniqueresidentialitem_id\n"
					+ "           and ris3.residentialitemscan_id =\n"
					+ "               (select max(ris4.residentialitemscan_id)\n"
					+ "                  from residentialitemscan ris4\n"
					+ "                 where ris4.uniqueresidentialitem_link_id =\n"
					+ "                       a.uniqueresidentialitem_id)),\n"
					+ "         a.stay_id,\n"
					+ "         C.CLIENTNUMBER,\n"
					+ "\t\t\t\t\tC.client_id,\n"
					+ "         a.remark\n";
			// The client columns come from an outer join over CLIENT combined with inner joins of
			// CLIENTRESIDENT and DEPARTMENTROOM. Name, number, client ID and room are therefore
			// NULL for clients without a resident room.
			sqlStatement += "  from uniqueresidentialitem a\n" + (leftOuterJoin ? "left outer join"
				: "inner join")
				+ "(uniqueresidentialitemproduct e\n"
				+ "  left outer join product p on e.product_id = p.product_id\n"
				+ "  left outer join sizedefinition s on e.sizedefinition_id =\n"
				+ "                                      s.sizedefinition_id\n"
				+ "  left outer join finishingmethod g on e.finishingmethod_id =\n"
				+ "                                       g.finishingmethod_id) on a.uniqueresidentialitem_id = e.uniqueresidentialitem_id\n"
				+ "  left outer join ( client c  \n"
				+ "                     inner join  (clientresident clr inner join departmentroom dpr on dpr.departmentroom_id = clr.departmentroom_id )\n"
				+ "                             on clr.client_id= c.client_id\n"
				+ "                     )on a.client_id = c.client_id\n" + "  where 1=1 \n";
			// filters is expected as [Integer type, String list]. Only type 1, a stay ID list, is
			// applied; any other shape is ignored.
			if (filters != null && filters.size() == 2)
			{
				int type = ((Integer) filters.get(0)).intValue();
				String values = (String) filters.get(1);
				if (type == 1)
				{
					// only digits and separators of the stay ID list may reach the SQL text
					String stayIDs = values == null ? null : values.replaceAll("[^0-9,]", "");
					// Example: "12, 15" becomes "12,15" and gives "AND a.stay_id in (12,15)".
					sqlStatement = sqlStatement.concat(" AND a.stay_id in (" + stayIDs + ")\n");
				}
			}
			String sqlWhere = this.getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			// "product" is the alias of the product description column in the select list.
			sqlStatement = sqlStatement + (countOnly ? "" : " order by product, a.primaryid");
			stmt = con.prepareStatement(sqlStatement);
			// Criteria placeholders follow the language ones, so they start at 8 for a full list
			// and at 1 for a count.
			int startIndex = 1;
			if (!countOnly)
			{
				stmt.setLong(startIndex++, languageID);
				stmt.setLong(startIndex++, languageID);
				stmt.setLong(startIndex++, languageID);
				stmt.setLong(startIndex++, languageID);
				stmt.setLong(startIndex++, languageID);
				stmt.setLong(startIndex++, languageID);
				stmt.setLong(startIndex++, languageID);
			}
			if (sqlWhere != null)
				this.doBindVariables(startIndex, stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<DTOUniqueResidentialItemWeb>(rs.getFetchSize());
			int index = 1;
			while (rs.next())
			{
				// A count has exactly one row; its value is stored and the loop ends.
				if (countOnly)
				{
					int count = rs.getInt(1);
					al.add(Integer.valueOf(count));
					break;
				}
				index = 1;
				DTOUniqueResidentialItemWeb dto = new DTOUniqueResidentialItemWeb(rs
						.getLong(index++));
				dto.setPrimaryID(rs.getString(index++));
				dto.setProductDesc(rs.getString(index++));
				dto.setFinishingMethodDesc(rs.getString(index++));
				int flagCount = rs.getInt(index++);
				String flagCode = rs.getString(index++);
				if (flagCount == 1)
					dto.setFlagCode(flagCode);
				else if (flagCount > 1)
					dto.setFlagCode(this.getResourceBundle().getString("Multiple"));
				else
					dto.setFlagCode(null);
				dto.setStayDesc(rs.getString(index++));
				dto.setLastInScanDate(rs.getTimestamp(index++));
				dto.setLastOutScanDate(rs.getTimestamp(index++));
				dto.setProductCode(rs.getString(index++));
				dto.setSizeDefinitionDesc(rs.getString(index++));
				dto.setNumberOfWashes(rs.getInt(index++));
				dto.setPrice(rs.getInt(index++));
				String flagDesc = rs.getString(index++);
				if (flagCount == 1)
					dto.setFlagDesc(flagDesc);
				dto.setColorDesc(rs.getString(index++));
				dto.setWashingProcessDesc(rs.getString(index++));
				dto.setClientName(rs.getString(index++));
				dto.setRoomNumber(rs.getString(index++));
				dto.setNumberOfRewashes(rs.getInt(index++));
				dto.setAssignDate(rs.getDate(index++));
				dto.setLastClientDelNoteNumber(rs.getLong(index++));
				dto.setScanDate(rs.getTimestamp(index++));
				dto.setStayID(rs.getLong(index++));
				dto.setClientNumber(rs.getLong(index++));
				dto.setClientID(rs.getLong(index++));
				dto.setRemark(rs.getString(index++));
				// Integer division drops the part week: if getDaysBetween gives 20 days, weeks in
				// use is 2.
				dto.setWeeksInUse(ABSUtil.getDaysBetween(new Date(System.currentTimeMillis()), dto
						.getAssignDate())
					/ 7);
				al.add(dto);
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
		return al;
	}

	/**
	 * Looks up a primary ID code within one customer and plant, returning the item's client,
	 * product row, customer link and stay, or null when nothing is found.
	 */
	@Override
	public DTOUniqueResidentialItemWeb existsUniqueResidentialItemForIDcode(String IDCODE, long customerID,
			boolean seqOne, long webUserPlantID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTOUniqueResidentialItemWeb item = null;
		try
		{
			// Search by primary ID and extract primary.
			String sqlStatement = "select URI.UNIQUERESIDENTIALITEM_ID, URI.CLIENT_ID, "
					+ "\t\t(select URIP.UNIQUERESIDENTIALITEM_ID from UNIQUERESIDENTIALITEMPRODUCT "
					+ "URIP where URIP.UNIQUERESIDENTIALITEM_ID = URI.UNIQUERESIDENTIALITEM_ID), "
					+ "\t\tCL.CUSTOMER_LINK_ID, URI.STAY_ID from UNIQUERESIDENTIALITEM URI, CLIENT_LINK CL, CUSTOMER_LINK C, BUSINESSUNIT BU where URI.PRIMARYID = ? "
					+ (seqOne ? "and URI.SEQUENCENUMBER = 1 " : "")
					+ "\tand URI.CLIENT_ID = CL.CLIENT_ID "
					+ "\tand CL.CUSTOMER_LINK_ID = C.CUSTOMER_LINK_ID  and URI.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID "
					+ "\tand C.CUSTOMER_ID = ?" + "  and BU.PLANT_ID = ?";
			// Parameters: code, customer and plant. The customer is matched through CLIENT_LINK
			// and CUSTOMER_LINK, the plant through the item's business unit.
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, IDCODE);
			stmt.setLong(2, customerID);
			stmt.setLong(3, webUserPlantID);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				// A second row marks the result by setting its ID to Long.MIN_VALUE and stops. The
				// other fields keep the first row's values, so callers must test the ID for this
				// marker before using the item.
				if (item != null)
				{
					// TWO UNIQUE RESIDENTIAL ITEMS WITH SAME ID CODE => ERROR
					item.setID(Long.MIN_VALUE);
					break;
				}
				item = new DTOUniqueResidentialItemWeb(rs.getLong(1));
				long clientID = rs.getLong(2);
				// -1 stands for no product row.
				long uniqueProdID = rs.getLong(3);
				if (rs.wasNull())
					uniqueProdID = -1;
				item.setClientID(clientID);
				item.setUriProductID(uniqueProdID);
				item.setCustomerID(rs.getLong(4));
				item.setStayID(rs.getLong(5));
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
		return item;
	}

	/**
	 * Same lookup as the customer variant without the customer filter. The customer link ID comes
	 * from a CLIENT_LINK subselect for the item's client, and the same duplicate marker and -1
	 * convention apply.
	 */
	@Override
	public DTOUniqueResidentialItemWeb existsUniqueResidentialItemForIDcodeAndPlant(String IDCODE,
			long webUserPlantID, boolean seqOne) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTOUniqueResidentialItemWeb item = null;
		try
		{
			// seqOne limits the search to sequence number 1; the plant is matched through the
			// item's business unit.
			String sqlStatement = "select uri.uniqueresidentialitem_id,uri.client_id,\n"
				+ "(select urip.uniqueresidentialitem_id from uniqueresidentialitemproduct urip\n"
				+ " where urip.uniqueresidentialitem_id = uri.uniqueresidentialitem_id),\n"
				+ "(select cl.customer_link_id from client_link cl where cl.client_link_id= uri.client_id),\n"
				+ "uri.stay_id\n" + "from uniqueresidentialitem uri,businessunit bu\n"
				+ "where uri.primaryid = ?\n"
				+ (seqOne ? "and uri.sequencenumber = 1\n" : "")
				+ "and uri.businessunit_id = bu.businessunit_id\n" + "and bu.plant_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, IDCODE);
			stmt.setLong(2, webUserPlantID);
			rs = stmt.executeQuery();
			long item_clientID;
			long uniqueProdID;
			while (rs.next())
			{
				if (item != null)
				{
					// TWO UNIQUE RESIDENTIAL ITEMS WITH SAME ID CODE ON THE SAME PLANT => ERROR
					item.setID(Long.MIN_VALUE);
					break;
				}
				item = new DTOUniqueResidentialItemWeb(rs.getLong(1));
				item_clientID = rs.getLong(2);
				uniqueProdID = rs.getLong(3);
				if (rs.wasNull())
					uniqueProdID = -1;
				item.setClientID(item_clientID);
				item.setUriProductID(uniqueProdID);
				item.setCustomerID(rs.getLong(4));
				item.setStayID(rs.getLong(5));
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
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return item;
	}

	/**
	 * Secondary-ID variant of the customer and plant lookup; returns null on error.
	 */
	@Override
	public DTOUniqueResidentialItemWeb existsSecondaryUniqueResidentialItemForIDcode(String IDCODE,
			long customerID, long webUserPlantID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTOUniqueResidentialItemWeb item = null;
		try
		{
			// Search by secondary ID
			String sqlStatement = "select SRI.UNIQUERESIDENTIALITEM_ID, URI.CLIENT_ID, "
					+ "(select URIP.UNIQUERESIDENTIALITEM_ID "
					+ "FROM UNIQUERESIDENTIALITEMPRODUCT URIP "
					+ "where URIP.UNIQUERESIDENTIALITEM_ID = SRI.UNIQUERESIDENTIALITEM_ID), "
					+ "CL.CUSTOMER_LINK_ID, "
					+ "SRI.STAY_ID from SECONDARYIDRESIDENTIALITEM SRI, UNIQUERESIDENTIALITEM URI, CLIENT_LINK CL, CUSTOMER_LINK C, BUSINESSUNIT BU where SRI.SECONDARYID = ? and URI.CLIENT_ID = CL.CLIENT_ID and CL.CUSTOMER_LINK_ID = C.CUSTOMER_LINK_ID and "
					+ "URI.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and C.CUSTOMER_ID = ? and BU.PLANT_ID = ? and SRI.UNIQUERESIDENTIALITEM_ID = URI.UNIQUERESIDENTIALITEM_ID";
			// The layout is the same as the primary variant, but the stay comes from the secondary
			// row, SRI.STAY_ID. The plant is compared with the item's business unit.
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, IDCODE);
			stmt.setLong(2, customerID);
			stmt.setLong(3, webUserPlantID);
			rs = stmt.executeQuery();
			long clientID;
			long uniqueProdID;
			while (rs.next())
			{
				if (item != null)
				{
					// TWO UNIQUE RESIDENTIAL ITEMS WITH SAME ID CODE ON THE SAME PLANT => ERROR
					item.setID(Long.MIN_VALUE);
					break;
				}
				item = new DTOUniqueResidentialItemWeb(rs.getLong(1));
				clientID = rs.getLong(2);
				uniqueProdID = rs.getLong(3);
				if (rs.wasNull())
					uniqueProdID = -1;
				item.setClientID(clientID);
				item.setUriProductID(uniqueProdID);
				item.setCustomerID(rs.getLong(4));
				item.setStayID(rs.getLong(5));
			}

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
		return item;
	}

	/**
	 * Secondary-ID lookup limited only by plant; returns null on error.
	 */
	@Override
	public DTOUniqueResidentialItemWeb existsSecondaryUniqueResidentialItemForIDcodeAndPlant(
			String IDCODE, long webUserPlantID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTOUniqueResidentialItemWeb item = null;
		try
		{
			// Search by secondary ID
			String sqlStatement = "select sri.uniqueresidentialitem_id,uri.client_id,\n"
				+ "(select urip.uniqueresidentialitem_id from uniqueresidentialitemproduct urip\n"
				+ "where urip.uniqueresidentialitem_id = sri.uniqueresidentialitem_id),\n"
				+ "(select cl.customer_link_id from client_link cl where cl.client_link_id= sri.client_id),\n"
				+ "sri.stay_id\n" + "from secondaryidresidentialitem sri ,businessunit bu,uniqueresidentialitem uri \n"
				+ "where sri.secondaryid = ?\n" + "and bu.businessunit_id = sri.businessunit_id\n"
				+ "and bu.plant_id = ?\n"
				+ "and sri.uniqueresidentialitem_id = uri.uniqueresidentialitem_id";
			// The plant is matched through the business unit of the secondary row. The customer
			// link comes from the secondary row's client column and the stay from SRI.STAY_ID,
			// while the client ID column is the item's.
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, IDCODE);
			stmt.setLong(2, webUserPlantID);
			rs = stmt.executeQuery();
			long item_clientID;
			long uniqueProdID;
			while (rs.next())
			{
				if (item != null)
				{
					// TWO UNIQUE RESIDENTIAL ITEMS WITH SAME ID CODE ON THE SAME PLANT => ERROR
					item.setID(Long.MIN_VALUE);
					break;
				}
				item = new DTOUniqueResidentialItemWeb(rs.getLong(1));
				item_clientID = rs.getLong(2);
				uniqueProdID = rs.getLong(3);
				if (rs.wasNull())
					uniqueProdID = -1;
				item.setClientID(item_clientID);
				item.setUriProductID(uniqueProdID);
				item.setCustomerID(rs.getLong(4));
				item.setStayID(rs.getLong(5));
			}

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return item;
	}

	/**
	 * Loads one item for the web detail view, or returns null when the item is missing or an error
	 * occurs.
	 */
	@Override
	public DTOUniqueResidentialItemWeb loadUniqueResidentialItemForWeb(long itemID, long languageID)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTOUniqueResidentialItemWeb item = null;
		// Only -1 stands for the session language; any other value is used as given.
		if (languageID == -1)
			languageID = this.getSession().getCurrentLanguage().getID();
		try
		{
			// Six language placeholders (product, finishing method, stay, flag, color, washing
			// process) come before the item ID at position 7. The outer joins keep items without a
			// product row.
			String sqlStatement = "select (select CL.NAME\r\n"
				+ "          from CLIENT_LINK CL\r\n"
				+ "         where URI.CLIENT_ID = CL.CLIENT_LINK_ID) clientname,\r\n"
				+ "       (select CL.CLIENTNUMBER\r\n"
				+ "          from CLIENT_LINK CL\r\n"
				+ "         where URI.CLIENT_ID = CL.CLIENT_LINK_ID) clientnumber,\r\n"
				+ "       (select PD.DESCRIPTION\r\n"
				+ "          from PRODUCT_DESC PD\r\n"
				+ "         where PD.PRODUCT_ID = URIP.PRODUCT_ID\r\n"
				+ "           and PD.LANGUAGE_ID = ?),\r\n"
				+ "       P.CODE,\r\n"
				+ "       (select FMD.DESCRIPTION\r\n"
				+ "          from FINISHINGMETHOD_DESC FMD\r\n"
				+ "         where FMD.FINISHINGMETHOD_ID = URIP.FINISHINGMETHOD_ID\r\n"
				+ "           and FMD.LANGUAGE_ID = ?),\r\n"
				+ "       (select COUNT(FG.CODE)\r\n"
				+ "          from FLAG FG\r\n"
				+ "         where FG.FLAG_ID in (select FG1.FLAG_ID\r\n"
				+ "                                from UNIQUERESIDENTIALITEMFLAG FG1\r\n"
				+ "                               where URI.UNIQUERESIDENTIALITEM_ID =\r\n"
				+ "                                     FG1.UNIQUERESIDENTIALITEM_ID\r\n"
				+ "                                 and FG1.STARTDATE <= SYSDATE)\r\n"
				+ "           and FG.USEINWEBAPPLICATION = 'Y'),\r\n"
				+ "       (select max(FG.CODE)\r\n"
				+ "          from FLAG FG\r\n"
				+ "         where FG.FLAG_ID in (select FG1.FLAG_ID\r\n"
				+ "                                from UNIQUERESIDENTIALITEMFLAG fg1\r\n"
				+ "                               where URI.UNIQUERESIDENTIALITEM_ID =\r\n"
				+ "                                     FG1.UNIQUERESIDENTIALITEM_ID\r\n"
				+ "                                 and FG1.STARTDATE <= sysdate)\r\n"
				+ "           and FG.USEINWEBAPPLICATION = 'Y'),\r\n"
				+ "       (select SD.DESCRIPTION\r\n"
				+ "          from STAY_DESC SD\r\n"
				+ "         where SD.LANGUAGE_ID = ?\r\n"
				+ "           and SD.STAY_ID = URI.STAY_ID),\r\n"
				+ "       URI.LASTINSCANDATE,\r\n"
				+ "       URI.LASTOUTSCANDATE,\r\n"
				+ "       URI.NUMBEROFWASHES,\r\n"
				+ "       URI.PRICE,\r\n"
				+ "       (select FD.DESCRIPTION\r\n"
				+ "          from FLAG_DESC FD\r\n"
				+ "         where FD.LANGUAGE_ID = ?\r\n"
				+ "           and FD.FLAG_ID =\r\n"
				+ "               (select max(FG.FLAG_ID)\r\n"
				+ "                  from FLAG FG\r\n"
				+ "                 where FG.FLAG_ID in\r\n"
				+ "                       (select FG1.FLAG_ID\r\n"
				+ "                          from UNIQUERESIDENTIALITEMFLAG FG1\r\n"
				+ "                         where URI.UNIQUERESIDENTIALITEM_ID =\r\n"
				+ "                               FG1.UNIQUERESIDENTIALITEM_ID\r\n"
				+ "                           and FG1.STARTDATE <= sysdate)\r\n"
				+ "                   and FG.USEINWEBAPPLICATION = 'Y')),\r\n"
				+ "       (select CD.DESCRIPTION\r\n"
				+ "          from COLOR_DESC CD\r\n"
				+ "         where CD.LANGUAGE_ID = ?\r\n"
				+ "           and CD.COLOR_ID = coalesce(URIP.SPECIFICCOLOR_ID, P.COLOR_ID)),\r\n"
				+ "       (select WPD.DESCRIPTION\r\n"
				+ "          from WASHINGPROCESS_DESC WPD\r\n"
				+ "         where WPD.LANGUAGE_ID = ?\r\n"
				+ "           and WPD.WASHINGPROCESS_ID =\r\n"
				+ "               coalesce(URIP.SPECIFICWASHINGPROCESS_ID, P.WASHINGPROCESS_ID)),\r\n"
				+ "       URI.NUMBEROFREWASHES,\r\n"
				+ "       URIP.ASSIGNDATE,\r\n"
				+ "       (select RIS.CLIENTDELIVERYNOTENUMBER\r\n"
				+ "          from RESIDENTIALITEMSCAN RIS\r\n"
				+ "         where RIS.UNIQUERESIDENTIALITEM_LINK_ID =\r\n"
				+ "               URI.UNIQUERESIDENTIALITEM_ID\r\n"
				+ "           and RIS.RESIDENTIALITEMSCAN_ID =\r\n"
				+ "               (select max(RIS2.RESIDENTIALITEMSCAN_ID)\r\n"
				+ "                  from RESIDENTIALITEMSCAN RIS2\r\n"
				+ "                 where RIS2.UNIQUERESIDENTIALITEM_LINK_ID =\r\n"
				+ "                       URI.UNIQUERESIDENTIALITEM_ID)),\r\n"
				+ "       (select RIS3.SCANTIMESTAMP\r\n"
				+ "          from RESIDENTIALITEMSCAN RIS3\r\n"
				+ "         where RIS3.UNIQUERESIDENTIALITEM_LINK_ID =\r\n"
				+ "               URI.UNIQUERESIDENTIALITEM_ID\r\n"
				+ "           and RIS3.RESIDENTIALITEMSCAN_ID =\r\n"
				+ "               (select max(RIS4.RESIDENTIALITEMSCAN_ID)\r\n"
				+ "                  from RESIDENTIALITEMSCAN RIS4\r\n"
				+ "                 where RIS4.UNIQUERESIDENTIALITEM_LINK_ID =\r\n"
				+ "                       URI.UNIQUERESIDENTIALITEM_ID)),\r\n"
				+ "       URI.STAY_ID,\r\n"
				+ "       URI.REMARK,\r\n"
				+ "       URI.CLIENT_ID,\r\n"
				+ "       URI.PRIMARYID\r\n"
				+ "  from UNIQUERESIDENTIALITEM URI\r\n"
				+ "  left outer join UNIQUERESIDENTIALITEMPRODUCT URIP\r\n"
				+ "    on URI.UNIQUERESIDENTIALITEM_ID = URIP.UNIQUERESIDENTIALITEM_ID\r\n"
				+ "  left outer join PRODUCT P\r\n"
				+ "    on URIP.PRODUCT_ID = P.PRODUCT_ID\r\n"
				+ " where URI.UNIQUERESIDENTIALITEM_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, languageID);
			stmt.setLong(2, languageID);
			stmt.setLong(3, languageID);
			stmt.setLong(4, languageID);
			stmt.setLong(5, languageID);
			stmt.setLong(6, languageID);
			stmt.setLong(7, itemID);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				item = new DTOUniqueResidentialItemWeb(itemID);
				int index = 1;
				item.setClientName(rs.getString(index++));
				item.setClientNumber(rs.getLong(index++));
				item.setProductDesc(rs.getString(index++));
				item.setProductCode(rs.getString(index++));
				item.setFinishingMethodDesc(rs.getString(index++));
				int flagCount = rs.getInt(index++);
				String flagCode = rs.getString(index++);
				if (flagCount == 1)
					item.setFlagCode(flagCode);
				else if (flagCount > 1)
					item.setFlagCode(this.getResourceBundle().getString("Multiple"));
				else
					item.setFlagCode(null);
				item.setStayDesc(rs.getString(index++));
				item.setLastInScanDate(rs.getTimestamp(index++));
				item.setLastOutScanDate(rs.getTimestamp(index++));
				item.setNumberOfWashes(rs.getInt(index++));
				item.setPrice(rs.getInt(index++));
				String flagDesc = rs.getString(index++);
				if (flagCount == 1)
					item.setFlagDesc(flagDesc);
				item.setColorDesc(rs.getString(index++));
				item.setWashingProcessDesc(rs.getString(index++));
				item.setNumberOfRewashes(rs.getInt(index++));
				item.setAssignDate(rs.getDate(index++));
				item.setLastClientDelNoteNumber(rs.getLong(index++));
				item.setScanDate(rs.getTimestamp(index++));
				item.setStayID(rs.getLong(index++));
				item.setRemark(rs.getString(index++));
				// Weeks in use come from the assign date set just above, using integer division by
				// 7. Client ID and primary ID are the last two columns, so they are read after it.
				item.setWeeksInUse(ABSUtil.getDaysBetween(new Date(System.currentTimeMillis()), item
						.getAssignDate())
					/ 7);
				item.setClientID(rs.getLong(index++));
				item.setPrimaryID(rs.getString(index++));
			}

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
		return item;

	}

	/**
	 * Finds items for the web user's customers by a full primary ID or by its last four or five
	 * characters. Only items whose client has a resident room, department and product row appear.
	 */
	@Override
	public List<SIUniqueResidentialItemDTO> retrieveUniqueResItemsForSIApp(long webUserID,
			String lastChars) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<SIUniqueResidentialItemDTO> uniqResItems = new ArrayList<SIUniqueResidentialItemDTO>();
		SIUniqueResidentialItemDTO unqResItem = null;
		try
		{
			// Lengths 4 and 5 compare the end of the primary ID; any other length means an exact
			// match. The Oracle index hint differs per case and does not change the result.
			String sqlIndex = "";
			if (lastChars.length() == 4)
			{
				sqlIndex = " /*+ index(uri XIE2UNIQUERESIDENTIALITEM) */ ";
			}
			else if (lastChars.length() == 5)
			{
				sqlIndex = " /*+ index(uri XIE3UNIQUERESIDENTIALITEM) */ ";
			}
			else
			{
				sqlIndex = " /*+ index(uri XIE1UNIQUERESIDENTIALITEM) */ ";
			}
			// The product description is in the web user's own language. A customer is included
			// only when a WEBUSERCUSTOMER row links it to that web user.
			String sqlStatement = "select "
				+ sqlIndex
				+ " uri.uniqueresidentialitem_id,"
				+ "        uri.primaryid,\n"
				+ "       c.name,\n"
				+ "       dep.description,\n"
				+ "       dr.roomnumber,\n"
				+ "       cl.name,\n"
				+ "       cl.gender,\n"
				+ "       (select pd.description\n"
				+ "          from product_desc pd\n"
				+ "         where pd.product_id = uip.product_id\n"
				+ "           and pd.language_id = wu.language_id)\n"
				+ "\n"
				+ "  from UniqueResidentialItem        uri,\n"
				+ "       Client                       cl,\n"
				+ "       ClientResident               cr,\n"
				+ "       DepartmentRoom               dr,\n"
				+ "       Department                   dep,\n"
				+ "       Customer                     c,\n"
				+ "       UniqueResidentialItemProduct uip,\n"
				+ "       Product                      p,\n"
				+ "       WebUser                      wu,\n"
				+ "       WebUserCustomer              wc"
				+ "  where "
				+ (lastChars.length() != 4 && lastChars.length() != 5 ? " uri.primaryid = ? "
						: " substr(uri.primaryid, -?) = ? ")
				+ "   and cl.client_id = uri.client_id\n"
				+ "   and cr.client_id = uri.client_id\n"
				+ "   and dr.departmentroom_id = cr.departmentroom_id\n"
				+ "   and dep.department_id = dr.department_id\n"
				+ "   and c.customer_id = dep.customer_id\n"
				+ "   and uip.uniqueresidentialitem_id = uri.uniqueresidentialitem_id\n"
				+ "   and p.product_id = uip.product_id\n"
				+ "   and wu.webuser_id = ?\n"
				+ "   and wc.webuser_id = wu.webuser_id\n"
				+ "   and wc.customer_id = dep.customer_id\n";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Example: "1234" binds 4 and "1234", so substr(primaryid, -4) must equal "1234" and
			// "AB1234" matches. A six-character code is bound once for an exact match.
			if (lastChars.length() != 4 && lastChars.length() != 5)
				stmt.setString(index++, lastChars);
			else
			{
				stmt.setInt(index++, lastChars.length());
				stmt.setString(index++, lastChars);
			}
			stmt.setLong(index++, webUserID);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				unqResItem = new SIUniqueResidentialItemDTO();
				unqResItem.setId(rs.getLong(1));
				unqResItem.setIdCode(rs.getString(2));
				unqResItem.setCustomerName(rs.getString(3));
				unqResItem.setDepartmentDescription(rs.getString(4));
				unqResItem.setRoomNumber(rs.getString(5));
				unqResItem.setClientName(rs.getString(6));
				// The gender is read as an int and stored as its string; NULL gives "0".
				unqResItem.setGender(String.valueOf(rs.getInt(7)));
				unqResItem.setProductDescription(rs.getString(8));
				uniqResItems.add(unqResItem);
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
		return uniqResItems;
	}

	/**
	 * Per customer, summarizes items in special-scan stays for the batch and works out how many
	 * extra boxes the batch needs, one for each such client that has neither a note on the batch
	 * nor a reserve box.
	 */
	@Override
	public List<DTOCustomerSpecialScansOnBatch> getAllResidentialSpecialScansForBatch(long batchID,
			boolean outscan) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCustomerSpecialScansOnBatch> list = new ArrayList<DTOCustomerSpecialScansOnBatch>();
		// SHOWSPECIALSCANSAFTER is used in hours and SPECIALSCANSEXPIRATION in days. If either
		// setting fails to load, both fall back to 0 after the handler is called.
		int showSpecialScansAfter = 0;
		int specialScansExpiration = 0;
		try
		{
			showSpecialScansAfter = AppServer
					.getIntSettingValue("SHOWSPECIALSCANSAFTER");
			specialScansExpiration = AppServer
					.getIntSettingValue("SPECIALSCANSEXPIRATION");
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
			showSpecialScansAfter = 0;
			specialScansExpiration = 0;
		}
		try
		{
			// Items must be in a SPECIALSCANS stay other than the stay with STAYNR 25 and STAYTYPE
			// 5, and must belong to a customer with a delivery note on the batch. Clients with a
			// reserve box in another batch are left out. Each LISTAGG list is sorted, and the
			// REGEXP_REPLACE then collapses runs of equal IDs, so "3,3,5" becomes "3,5". Column 6
			// lists the clients on the batch's notes and column 7 lists the clients owning the
			// special-scan items.
			String sqlStatement = " select CDN.CUSTOMER_LINK_ID,\r\n"
				+ "       C.CUSTOMERNUMBER,\r\n"
				+ "       C.NAME,\r\n"
				+ "       count(distinct URI.PRIMARYID),\r\n"
				+ "       count(distinct CDN.CLIENT_LINK_ID),\r\n"
				+ "       REGEXP_REPLACE(LISTAGG(CDN.CLIENT_LINK_ID, ',') WITHIN\r\n"
				+ "                      group(order by CDN.CLIENT_LINK_ID),\r\n"
				+ "                      '([^,]+)(,\\1)*(,|$)',\r\n"
				+ "                      '\\1\\3'),\r\n"
				+ "       REGEXP_REPLACE(LISTAGG(CL.CLIENT_ID, ',') WITHIN\r\n"
				+ "                      group(order by CL.CLIENT_ID),\r\n"
				+ "                      '([^,]+)(,\\1)*(,|$)',\r\n"
				+ "                      '\\1\\3')\r\n"
				+ "  from UNIQUERESIDENTIALITEM URI,\r\n"
				+ "       SPECIALSCANS          SS,\r\n"
				+ "       CLIENTDELIVERYNOTE    CDN,\r\n"
				+ "       CUSTOMER              C,\r\n"
				+ "       CLIENT                CL\r\n"
				+ " where URI.STAY_ID = SS.STAY_ID\r\n"
				+ "   and URI.CLIENT_ID = CL.CLIENT_ID\r\n"
				+ "   and ss.stay_id != (select s.stay_id from stay s where s.staynr = 25"
				+ "  and s.staytype = 5"
				+ ")"
				+ "    and CL.CUSTOMER_ID = C.CUSTOMER_ID\r\n"
				+ "   and C.CUSTOMER_ID = CDN.CUSTOMER_LINK_ID\r\n"
				+ "   and not exists (select 1 from RESERVEBOXESINBATCH RB where RB.CLIENT_ID = CL.CLIENT_ID and RB.BATCH_ID <> CDN.BATCH_ID)\r\n"
				+ "   and CDN.BATCH_ID = ?\r\n"
				+ "   and URI.TIMESTAMP < sysdate - NUMTODSINTERVAL(?, 'hour')\r\n"
				+ "   and GETDATEONLY(URI.TIMESTAMP) > sysdate - (?)\r\n"
				+ " group by CDN.CUSTOMER_LINK_ID, C.CUSTOMERNUMBER, C.NAME ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, batchID);
			// Example: with 2 and 14, an item qualifies when its timestamp is more than two hours
			// old and its date lies within the last 14 days.
			stmt.setInt(index++, showSpecialScansAfter);
			stmt.setInt(index++, specialScansExpiration);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				index = 1;
				DTOCustomerSpecialScansOnBatch dto = new DTOCustomerSpecialScansOnBatch(rs
						.getLong(index++));
				dto.setCustomerNumber(rs.getLong(index++));
				dto.setCustomerName(rs.getString(index++));
				dto.setTotalCustomerSpecialScans(rs.getInt(index++));
				dto.setNumberOfCDNs(rs.getInt(index++));

				List<Long> clientsInBatch = new ArrayList<Long>();
				List<Long> clientsSpecialScans = new ArrayList<Long>();

				// split with limit -1 keeps every part. Both lists are produced by LISTAGG over
				// joined rows, so each holds at least one ID.
				String clientsInBatchSTR = rs.getString(index++);
				String clientsSpecialsScansStr = rs.getString(index++);
				String[] clientsInBatchIDs = clientsInBatchSTR.split(",", -1);
				for (String clientID : clientsInBatchIDs)
				{
					clientsInBatch.add(Long.parseLong(clientID));
				}
				String[] clientsSpecialScansIDs = clientsSpecialsScansStr.split(",", -1);
				long id = 0;
				// Example: batch clients [3, 5] and special-scan clients [3, 8, 9], where client 9
				// has a reserve box. Then clientsSpecialScans is [8] and neededBoxes grows by 1.
				for (String clientID : clientsSpecialScansIDs)
				{
					id = Long.parseLong(clientID);
					if (clientsInBatch.contains(id)
						|| this.pdReserveBoxesInBatch.existsReserveBoxeForClient(id, batchID,
								outscan))
						continue;
					clientsSpecialScans.add(id);
					dto.setNeededBoxes(dto.getNeededBoxes() + 1);
				}
				dto.setClientsInBatch(clientsInBatch);
				dto.setClientsSpecialScans(clientsSpecialScans);
				list.add(dto);
			}
		}
		catch (Exception sqle)
		{
			ExceptionHandlerServer.handle(sqle);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * Answers whether getAllResidentialSpecialScansForBatch would find anything, using the same
	 * filters and settings without grouping.
	 */
	@Override
	public boolean existsResidentialSpecialScansForBatch(long batchID)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		int showSpecialScansAfter = 0;
		int specialScansExpiration = 0;
		try
		{
			showSpecialScansAfter = AppServer
					.getIntSettingValue("SHOWSPECIALSCANSAFTER");
			specialScansExpiration = AppServer
					.getIntSettingValue("SPECIALSCANSEXPIRATION");
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
			showSpecialScansAfter = 0;
			specialScansExpiration = 0;
		}
		try
		{
			// Same conditions as the grouped query; only the count is used.
			String sqlStatement = " select count(1)\r\n"
				+ "  from UNIQUERESIDENTIALITEM URI,\r\n"
				+ "       SPECIALSCANS          SS,\r\n"
				+ "       CLIENTDELIVERYNOTE    CDN,\r\n"
				+ "       CUSTOMER              C,\r\n"
				+ "       CLIENT                CL\r\n"
				+ " where URI.STAY_ID = SS.STAY_ID\r\n"
				+ "   and URI.CLIENT_ID = CL.CLIENT_ID\r\n"
				+ "   and CL.CUSTOMER_ID = C.CUSTOMER_ID\r\n"
				+ "   and ss.stay_id != (select s.stay_id from stay s where s.staynr = 25"
				+ "  and s.staytype = 5"
				+ ")"
				+ "    and C.CUSTOMER_ID = CDN.CUSTOMER_LINK_ID\r\n"
				+ "   and not exists (select 1 from RESERVEBOXESINBATCH RB where RB.CLIENT_ID = CL.CLIENT_ID and RB.BATCH_ID <> CDN.BATCH_ID)\r\n"
				+ "   and CDN.BATCH_ID = ?\r\n"
				+ "   and URI.TIMESTAMP < sysdate - NUMTODSINTERVAL(?, 'hour')\r\n"
				+ "   and GETDATEONLY(URI.TIMESTAMP) > sysdate - (?)\r\n";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, batchID);
			stmt.setInt(index++, showSpecialScansAfter);
			stmt.setInt(index++, specialScansExpiration);
			rs = stmt.executeQuery();
			// An aggregate count always returns one row, so next() is not tested.
			rs.next();
			result = rs.getInt(1) > 0;
		}
		catch (Exception sqle)
		{
			ExceptionHandlerServer.handle(sqle);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Lists items scanned in on the given delivery notes that have no out-scan yet. Items with a
	 * rewash or repair scan on the current note number are left out. Each item carries product and
	 * finishing method descriptions, last stay date, main flag and the workstation of the last
	 * scan.
	 */
	@Override
	public ArrayList<DTOURIMissingItem> getMissingItems(long languageID,
			ArrayList<Long> cdnIDs, long currentNoteNr) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOURIMissingItem> result = new ArrayList<DTOURIMissingItem>();
		try
		{
			// Binding order: three language IDs (flag, product, finishing method), then one
			// placeholder per delivery note ID from prepareConditionsForSqlInSplitted, then the
			// current note number and the two transaction types. Product and finishing method fall
			// back to the product code or NULL when no description exists. The location is the
			// workstation of the scan whose timestamp equals the last stay date in the item's
			// business unit.
			String sqlStatement = "select URI.PRIMARYID,\n"
				+ "       NVL(PD.DESCRIPTION, P.CODE) PRODDESCRIPTION,\n"
				+ "       FMD.DESCRIPTION FINMDESCRIPTION,\n"
				+ "       URI.LASTSTAYDATE,\n"
				+ "       (select FD.DESCRIPTION\n"
				+ "          from FLAG_DESC FD\n"
				+ "         where FD.FLAG_ID =\n"
				+ "               F_GetMainUniqueResidentialFlag(URI.UNIQUERESIDENTIALITEM_ID)\n"
				+ "           and FD.LANGUAGE_ID = ?) FLAG,\n"
				+ "       (select W.DESCRIPTION\n"
				+ "          from RESIDENTIALITEMSCAN RS\n"
				+ "          join WORKSTATION W\n"
				+ "            on W.CODE = RS.SCANSTATION\n"
				+ "         where RS.UNIQUERESIDENTIALITEM_LINK_ID =\n"
				+ "               URI.UNIQUERESIDENTIALITEM_ID\n"
				+ "           and RS.SCANTIMESTAMP = URI.LASTSTAYDATE\n"
				+ "           and RS.BUSINESSUNIT_ID = URI.BUSINESSUNIT_ID) LOCATION\n"
				+ "  from CLIENTDELIVERYNOTE CDN\n"
				+ "  join CLIENTDELIVERYNOTELINE CDL\n"
				+ "    on CDL.CLIENTDELIVERINOTE_ID = CDN.CLIENTDELIVERYNOTE_ID\n"
				+ "  join CLIENTDELNOTELINESCAN CDS\n"
				+ "    on CDS.INSCANCLIENTDELNOTELINE_ID = CDL.CLIENTDELIVERYNOTELINE_ID\n"
				+ "   and CDS.OUTSCANCLIENTDELNOTELINE_ID is null\n"
				+ "  join PRODUCT P\n"
				+ "    on P.PRODUCT_ID = CDL.PRODUCT_LINK_ID\n"
				+ "  left outer join PRODUCT_DESC PD\n"
				+ "    on PD.PRODUCT_ID = CDL.PRODUCT_LINK_ID\n"
				+ "   and PD.LANGUAGE_ID = ?\n"
				+ "  join FINISHINGMETHOD FM\n"
				+ "    on FM.FINISHINGMETHOD_ID = CDL.FINISHINGMETHOD_ID\n"
				+ "  left outer join FINISHINGMETHOD_DESC FMD\n"
				+ "    on FMD.FINISHINGMETHOD_ID = CDL.FINISHINGMETHOD_ID\n"
				+ "   and FMD.LANGUAGE_ID = ?\n"
				+ "  join UNIQUERESIDENTIALITEM URI\n"
				+ "    on URI.UNIQUERESIDENTIALITEM_ID = CDS.UNIQUERESIDENTIALITEM_LINK_ID\n"
				+ " where "
				+ ABSUtil.prepareConditionsForSqlInSplitted("CDN.CLIENTDELIVERYNOTE_ID",
						cdnIDs.size())
				+ "\n"
				+ "   and CDS.OUTSCANCLIENTDELNOTELINE_ID is null\n"
				+ "   and not exists (select 1\n"
				+ "          from RESIDENTIALITEMSCAN RIS\n"
				+ "         where RIS.UNIQUERESIDENTIALITEM_LINK_ID =\n"
				+ "               URI.UNIQUERESIDENTIALITEM_ID\n"
				+ "           and RIS.CLIENTDELIVERYNOTENUMBER = ?\n"
				+ "           and (RIS.TRANSACTIONTYPE_ID = ? --REWASH\n"
				+ "               or RIS.TRANSACTIONTYPE_ID = ?)) -- REPAIR\n"
				+ " order by FM.CODE desc, P.CODE asc, URI.PRIMARYID asc";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);

			// The loop body is empty; the update clause binds each delivery note ID in list order
			// after the three language IDs.
			for (Iterator itVar = cdnIDs.iterator(); itVar.hasNext(); stmt.setLong(index++,
					((Long) itVar.next()).longValue()))
				;
			stmt.setLong(index++, currentNoteNr);
			// rewash and repair transaction types
			stmt.setLong(index++, 4L);
			stmt.setLong(index++, 3L);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				int idx = 1;
				DTOURIMissingItem uri = new DTOURIMissingItem();
				uri.setIdCode(rs.getString(idx++));
				uri.setProduct(rs.getString(idx++));
				uri.setFinishingMethod(rs.getString(idx++));
				uri.setLastScanTimestamp(rs.getTimestamp(idx++));
				uri.setFlag(rs.getString(idx++));
				uri.setLastPosition(rs.getString(idx++));
				result.add(uri);
			}
		}
		catch (Exception sqle)
		{
			ExceptionHandlerServer.handle(sqle);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return result;
	}

}
