package obvatia.dal.delivery;

import obvatia.bl.customer.ProductConversionCPL;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.WebOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryVariations extends PersistenceDelegate<DeliveryVariations> implements IPDDeliveryVariations {

	/**
	 * Toevoegen van de process business unit van de pakbon als verhuurbedrijf op
	 * de plaa bij de klant indien deze nog niet bestaat. Deze toevoeging gebeurt
	 * enkel indien er bij de klant, voor de activiteit van het product, minstens
	 * 2 business units zijn toegekend.
	 * 
	 * @param plpc
	 *            De productoplaag die eventueel aangepast moet worden
	 * @param packingNoteProcessingBuID
	 *            De process business unit identifier op basis waarvan het verhuur
	 *            bedrijf moet gezocht worden
	 * @exception ServerArchipelException
	 *                Een exception bij het aanpassen van de productoplaag
	 */
	@Override
	public void updateRentBusinessUnitFromPLPC(ProductListPerCustomer plpc, long packingNoteProcessingBuID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int numberOfProcessBU = 0;
		int i = 1;
		try {
			// A rent business unit that is already set is never overwritten.
			if (plpc.getRentBusinessUnit() != null) {
				return;
			}
			// Counts the process business units that the customer has for the activity of the
			// product's product group. If the subquery finds no product, the count is 0 and
			// nothing is updated.
			sqlStatement = " select count(ca.processbusinessunit_id) from customeractivities ca where ca.customer_id = ? "
					+ " and ca.activity_id = (select pg.activity_id "
					+ "from product pro, productgroup pg where pro.product_id = ? and pro.productgroup_id = pg.productgroup_id) ";
			i = 1;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(i++, plpc.getCustomer().getID());
			stmt.setLong(i++, plpc.getProduct().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				numberOfProcessBU = rs.getInt(1);
			}
			// The first result set and statement are closed here because the same variables are
			// reused for the update; the finally block then only closes the update statement.
			if (rs != null) {
				rs.close();
			}
			DbUtils.close(stmt);
			// Only when at least 2 process business units exist is the choice ambiguous enough to
			// fix the rent unit to the packing note's unit; with 0 or 1 the row is left unchanged.
			if (numberOfProcessBU > 1 && plpc.getRentBusinessUnit() == null) {
				sqlStatement = " update productlistpercustomer plpc \n set plpc.rentbusinessunit_id = ? \n"
						+ " where plpc.productlistpercustomer_id = ? ";
				i = 1;
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(i++, packingNoteProcessingBuID);
				stmt.setLong(i++, plpc.getID());
				// Only the database row is changed; the rent business unit on the plpc object in
				// memory stays null.
				stmt.executeUpdate();
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Haal de pakbon met de laagste identifier op zoals gezocht bij de
	 * configuratie van de deliveryvariations. Indien er geen pakbon kan gevonden
	 * worden wordt 0 geretourneerd.
	 * 
	 * @param distributionPointID
	 *            identifier van de afleverdplaats
	 * @param buID
	 *            identifier van de businessunit van de pakbon
	 * @param internalBUID
	 *            identifier van de verwerkende bedrijf van de pakbon
	 * @param deliveryDate
	 *            leverdatum zoals gezocht
	 * @exception ServerArchipelException
	 *                Een exception bij het zoekproces van de pakbonnen
	 * @return Een identifier van de opgezochte pakbon
	 */
	@Override
	public long getPNForAddToExisting(long distributionPointID, long buID, long internalBUID, Date deliveryDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int i = 1;
		long packingNoteID = 0;
		try {
			// With the INTERNALCALC module, the packing note must also match the internal
			// processing unit. The extra parameter comes first, so the bind order below depends on
			// this flag.
			boolean hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
			sqlStatement = " select pn.packingnote_id, pn.notenumber, pn.plantdepartment_id\n"
					+ "  from packingnote pn, ordeliverbusinessunit orbu\n"
					+ " where pn.processbusinessunit_id = orbu.delivertobusinessunit_id\n"
					+ (hasInternalCalc ? "   and pn.internalprocessingbu_id = orbu.orbusinessunit_id"
							+ " and pn.internalprocessingbu_id= ? \n"
							: "")
					+ "   and pn.processbusinessunit_id = ?\n" + "   and pn.distributionpoint_id = ?\n"
					+ "   and pn.deliverydate = ?\n" + "   and pn.status_id = ?\n"
					+ "   and pn.plantdepartment_id = nvl(orbu.orplantdepartment_id, pn.plantdepartment_id)"
					+ " order by pn.packingnote_id asc";
			i = 1;
			stmt = con.prepareStatement(sqlStatement);
			if (hasInternalCalc) {
				stmt.setLong(i++, internalBUID);
			}
			stmt.setLong(i++, buID);
			stmt.setLong(i++, distributionPointID);
			stmt.setDate(i++, deliveryDate);
			// Only packing notes with status "10" of type "PN" qualify.
			stmt.setLong(i++, AppServer.getInstance().getStatusID("PN", "10", getSession().getLocale()));
			rs = stmt.executeQuery();
			// When nothing matches, 0 is returned, which means no packing note was found.
			if (rs.next()) {
				packingNoteID = rs.getLong(1);
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return packingNoteID;
	}

	/**
	 * Update van de verwerkte deliveryvariations (zijnde deze gegeneerd door de
	 * pakbonnen) naar de nieuwe leverdatum. Indien dit niet kan gebeuren omdat er
	 * gelijkaardige deliveryvariations bestaan, dan worden de nieuwe
	 * deliveryvariations aangapast aan de bestsaande en wordt de oude verwijderd.
	 * 
	 * @param stopID
	 *            De identifier van de stop die verplaatst wordt
	 * @param deliveryDate
	 *            De nieuwe leverdatum
	 * @exception ServerArchipelException
	 */
	@Override
	public void updateProcessedDeliveryVariationsForMoveStop(long stopID, Date deliveryDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int idx = 1;
		try {
			sqlStatement = " update deliveryvariations dv\n" + "    set dv.deliverydate = ?,\n"
					+ "\t       dv.systemuser_id = ?,\n" + "\t       dv.timestamp = ? \n"
					+ "  where dv.processed = ?\n" + "    and dv.packingnote_id in (select pn.packingnote_id\n"
					+ "\t\t\t\t\t\t\t                   from packingnote pn\n"
					+ "\t\t\t\t\t\t\t                  where pn.stop_id = ?) ";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setDate(idx++, deliveryDate);
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			// Only processed rows ("Y") that belong to packing notes on the moved stop are
			// re-dated.
			stmt.setString(idx++, "Y");
			stmt.setLong(idx++, stopID);
			stmt.executeUpdate();
		}
		catch (SQLException sqle) {
			// Only a duplicate or primary-key violation triggers the row-by-row fallback; any
			// other SQL error goes to the handler, and none of the rows are moved.
			if ((sqle.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX)
					|| (sqle.getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)) {
				try {
					DbUtils.close(stmt);
					// The select repeats the update's filter, but the bulk update failed as a
					// whole, so every row still has its old date and is retried one at a time with
					// merging.
					sqlStatement = " select dv.deliveryvariations_id\n" + "   from deliveryvariations dv\n"
							+ "  where dv.processed = ?\n" + "    and dv.packingnote_id in (select pn.packingnote_id\n"
							+ "                                from packingnote pn\n"
							+ "                               where pn.stop_id = ?) ";
					stmt = con.prepareStatement(sqlStatement);
					idx = 1;
					stmt.setString(idx++, "Y");
					stmt.setLong(idx++, stopID);
					rs = stmt.executeQuery();
					// Called while the statement is still open; the result set is closed in the
					// finally block only after all rows are handled.
					updateDeliveryDateWithAddAmount(rs, deliveryDate);
				}
				catch (Exception ex) {
					ExceptionHandlerServer.handle(ex);
				}
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Update van de NIET verwerkte deliveryvariations naar de nieuwe leverdatum.
	 * Indien dit niet kan gebeuren omdat er gelijkaardige deliveryvariations
	 * bestaan, dan worden de nieuwe deliveryvariations aangapast aan de bestaande
	 * en wordt de oude verwijderd.
	 * 
	 * @param stopID
	 *            De identifier van de stop die verplaatst wordt
	 * @param newDeliveryDate
	 *            De nieuwe leverdatum
	 * @param oldDeliveryDate
	 *            De oude leverdatum
	 * @exception ServerArchipelException
	 */
	@Override
	public void updateNotProcessedDeliveryVariationsForMoveStop(long stopID, Date newDeliveryDate, Date oldDeliveryDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int idx = 1;
		try {
			// Limited to unprocessed rows on the old delivery date for distribution points reached
			// by the stop. These are the points of the delivery point, or, when the stop has no
			// delivery point, all points of the customer's departments.
			sqlStatement = " update deliveryvariations dv\n" + "    set dv.deliverydate = ?,\n"
					+ "        dv.systemuser_id = ?,\n" + "        dv.timestamp = ? \n" + "  where dv.processed = ?\n"
					+ "    and dv.origin <> ?\n" + "    and dv.deliverydate = ?\n"
					+ "    and dv.distributionpoint_id in\n" + "       (select dp.distributionpoint_id\n"
					+ "          from distributionpoint dp, department d, stop s\n" + "         where s.stop_id = ?\n"
					+ "           and d.department_id = dp.department_id\n"
					+ "           and ((s.deliverypoint_id is null and s.customer_link_id = d.customer_id) \n"
					+ "                or\n" + "                (s.deliverypoint_id = dp.deliverypoint_id))) ";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setDate(idx++, newDeliveryDate);
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setString(idx++, "N");
			// Rows with origin 3 are excluded from the move; the fallback select must exclude the
			// same origin.
			stmt.setInt(idx++, 3);
			stmt.setDate(idx++, oldDeliveryDate);
			stmt.setLong(idx++, stopID);
			stmt.executeUpdate();
		}
		catch (SQLException sqle) {
			if ((sqle.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX)
					|| (sqle.getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)) {
				try {
					DbUtils.close(stmt);
					// This must use exactly the same filter and parameters as the bulk update
					// above, including the old delivery date, or the fallback would touch a
					// different set of rows.
					sqlStatement = " select dv.deliveryvariations_id\n" + "   from deliveryvariations dv\n"
							+ "  where dv.processed = ?\n" + "    and dv.origin <> ?\n"
							+ "    and dv.deliverydate = ?\n" + "    and dv.distributionpoint_id in\n"
							+ "       (select dp.distributionpoint_id\n"
							+ "          from distributionpoint dp, department d, stop s\n"
							+ "         where s.stop_id = ?\n"
							+ "           and d.department_id = dp.department_id\n"
							+ "           and ((s.deliverypoint_id is null and s.customer_link_id = d.customer_id) \n"
							+ "                or\n" + "                (s.deliverypoint_id = dp.deliverypoint_id))) ";
					stmt = con.prepareStatement(sqlStatement);
					idx = 1;
					stmt.setString(idx++, "N");
					stmt.setInt(idx++, 3);
					stmt.setDate(idx++, oldDeliveryDate);
					stmt.setLong(idx++, stopID);
					rs = stmt.executeQuery();
					updateDeliveryDateWithAddAmount(rs, newDeliveryDate);
				}
				catch (Exception ex) {
					ExceptionHandlerServer.handle(ex);
				}
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Update van een kolom van de deliveryvariations. Indien dit niet kan omdat er
	 * gelijkaardige deliveryvariations bestaan, dan worden de deliveryvariations
	 * aangapast aan de gelijkaardige en wordt de oude verwijderd.
	 * 
	 * @param rs
	 *            de resultset met de id's van de op te zoeken deliveryvariations
	 * @param deliveryDate
	 *            De nieuwe leverdatum
	 * @exception ServerArchipelException
	 */
	private void updateDeliveryDateWithAddAmount(ResultSet rs, Date deliveryDate) throws ServerArchipelException {
		if (rs == null) {
			return;
		}
		try {
			while (rs.next()) {
				long id = rs.getLong(1);
				try {
					updateColumn("deliveryvariations", "deliverydate", id, deliveryDate);
					// dus wel unieke update
				}
				catch (UniqueConstrainedException ex) {
					// dus niet unieke update
					DeliveryVariations var = new DeliveryVariations(id);
					loadInfo(var);
					// The lookup key is the loaded row with only the changed column swapped in, so
					// the match is the row that blocked the update; nullable links are passed as
					// -1 and the row's own ID is passed along with them.
					DeliveryVariations duplicateDV = getDeliveryVariationsByUniqueIndex(var.getDistributionPoint().getID(),
							var.getProduct().getID(), var.getSizeDefinition().getID(), var.getFinishingMethod().getID(),
							var.getPackingNote() != null ? var.getPackingNote().getID() : -1, var.isProcessed(),
							deliveryDate, var.getOrigin(), var.getCauseNote() == null ? -1 : var.getCauseNote().getID(),var.isUpdateRentQty(),var.getSoilCountSubType(),
							var.getReference(),var.getWebOrderLine() != null ? var.getWebOrderLine().getID() : -1,var.getID(),
							var.getReasonCode() != null ? var.getReasonCode().getID() : -1, var.getAdjustmentReason() != null ? var.getAdjustmentReason().getID() : -1);
					// When no matching row is found, the failed row keeps its old delivery date
					// and is left as is; the loop then moves on to the next ID.
					if (duplicateDV != null) {
						// Merging keeps the total quantity: a blocked row of 5 and an existing row
						// of 3 become a single row of 8 on the existing key, and the blocked row
						// is deleted.
						duplicateDV.setAmount(duplicateDV.getAmount() + var.getAmount());
						store((DeliveryVariations) duplicateDV);
						remove(var.getID());
					}
				}
			}
		}
		catch (java.sql.SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Update van een veld "processed" van de deliveryvariations. Indien dit niet
	 * kan omdat er gelijkaardige deliveryvariations bestaan, dan worden de
	 * deliveryvariations aangapast aan de gelijkaardige en wordt de oude
	 * verwijderd.
	 * 
	 * @param rs
	 *            de resultset met de id's van de op te zoeken deliveryvariations
	 * @param processed
	 *            De nieuwe waarde voor het veld "processed"
	 * @exception ServerArchipelException
	 */
	private void updateProcessedWithAddAmount(ResultSet rs, String processed) throws ServerArchipelException {
		if (rs == null) {
			return;
		}
		try {
			while (rs.next()) {
				long id = rs.getLong(1);
				try {
					updateColumn("deliveryvariations", "processed", id, processed);
				}
				catch (UniqueConstrainedException ex) {
					DeliveryVariations var = new DeliveryVariations(id);
					loadInfo(var);
					// Same merge as for the delivery date, but the key uses the new processed flag
					// ("Y" gives true, anything else false) and the row's current delivery date.
					DeliveryVariations duplicateDV = getDeliveryVariationsByUniqueIndex(var.getDistributionPoint().getID(),
							var.getProduct().getID(), var.getSizeDefinition().getID(), var.getFinishingMethod().getID(),
							var.getPackingNote() != null ? var.getPackingNote().getID() : -1,
							"Y".equals(processed) ? true : false, var.getDeliveryDate(), var.getOrigin(),
							var.getCauseNote() == null ? -1 : var.getCauseNote().getID(),var.isUpdateRentQty(),var.getSoilCountSubType(),
							var.getReference(),var.getWebOrderLine() != null ? var.getWebOrderLine().getID() : -1, 
									var.getID(),	
									var.getReasonCode() != null ? var.getReasonCode().getID() : -1 , var.getAdjustmentReason() != null ? var.getAdjustmentReason().getID() : -1);
					if (duplicateDV != null) {
						duplicateDV.setAmount(duplicateDV.getAmount() + var.getAmount());
						store((DeliveryVariations) duplicateDV);
						remove(var.getID());
					}
				}
			}
		}
		catch (java.sql.SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Bepaal of er effectief NEGATIEVE variaties bestaan verbonden aan de pakbon.
	 * 
	 * @param pnID
	 *            identifier van de pakbon
	 * @return Is er een negatieve delivery variation verbonden aan de pakbon
	 * @exception ServerArchipelException
	 */
	@Override
	public boolean isNegativeDeliveryVariationLinkedToPN(long pnID) throws ServerArchipelException {
		boolean result = false;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Matches only strictly negative amounts; a zero amount does not count.
		String sqlStatement = "select 1 from Deliveryvariations dv where dv.packingnote_id =  ? and dv.amount < ?";
		int i = 1;
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(i++, pnID);
			stmt.setLong(i++, 0);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// dus er is wel een link maar het detail hiervan is niet belangrijk
				result = true;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Finds the unprocessed delivery variation with origin 6 for the given distribution point,
	 * product, size, finishing method and delivery date. Returns null when there is none or when
	 * an error has been handled; only the first row is loaded.
	 */
	@Override
	public DeliveryVariations getDeliveryVariationsForIssuePool(long dipID, long productID, long sizeID,
			long finishingID, Date deliveryDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int idx = 1;
		DeliveryVariations dv = null;

		try {

			sqlStatement = " select dv.deliveryvariations_id, dv.processed  \n" + "  from deliveryvariations dv \n"
					+ "  where dv.distributionpoint_id = ? \n" + "       and dv.product_id = ? \n"
					+ "       and dv.sizedefinition_id = ? \n" + "       and dv.finishingmethod_id = ? \n"
					+ "       and dv.deliverydate = ? \n" + "       and dv.origin = ? \n"
					+ "       and dv.processed = ? ";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, dipID);
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeID);
			stmt.setLong(idx++, finishingID);
			stmt.setDate(idx++, deliveryDate);
			stmt.setInt(idx++, 6);// Origin
			stmt.setString(idx++, "N");// Processed
			rs = stmt.executeQuery();

			if (rs.next()) {
				dv = new DeliveryVariations(rs.getLong(1));
				loadInfo((DeliveryVariations) dv);
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return dv;
	}

	/**
	 * Haal alle NIET verwerkte deliveryvariations op van een bepaalde
	 * afleverplaats, product, maat en afwerkingswijze met een leverdatum vanaf de
	 * opgegeven leverdatum. Enkel variaties die de huurhoeveelheid niet aanpassen
	 * of een positieve hoeveelheid hebben worden opgehaald.
	 * 
	 * @param distributionPointID
	 *            De identifier van de afleverplaats
	 * @param productID
	 *            De identifier van het product
	 * @param sizeDefinitionID
	 *            De identifier van de maat
	 * @param finishingMethodID
	 *            De identifier van de afwerkingswijze
	 * @param deliveryDate
	 *            leverdatum
	 * @return de lijst met de deliveryvariations die niet verwerkt zijn
	 * @exception ServerArchipelException
	 */
	@Override
	public ArrayList<DeliveryVariations> getNotProcessedDeliveryVariationsForConversion(long distributionPointID,
			long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		ArrayList<DeliveryVariations> result = new ArrayList<DeliveryVariations>();
		int idx = 1;
		try {
			sqlStatement = " select dv.deliveryvariations_id, dv.origin, dv.deliverydate, dv.amount, dv.reference,"
					+ " dv.updaterentqty, dv.adjustmentreason_id, dv.reasoncode_id, dv.addtoexistingpn,\n \t\t\t"
					+ " dv.productconversioncpl_id, dv.causenote_id, dv.chargestartdate, dv.enddate, dv.fixedamount, dv.weborderline_id \n   from deliveryvariations dv\n"
					+ "  where dv.processed = ?\n" + "    and (dv.updaterentqty <> ? or dv.amount > ?)\n"
					+ "    and dv.deliverydate >= ?\n" + "    and dv.distributionpoint_id = ?\n"
					+ "     and dv.product_id = ?\n" + "    and dv.sizedefinition_id = ?\n"
					+ "    and dv.finishingmethod_id = ?\n";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setString(idx++, "N");
			stmt.setString(idx++, "Y");
			stmt.setInt(idx++, 0);
			stmt.setDate(idx++, deliveryDate);
			stmt.setLong(idx++, distributionPointID);
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeDefinitionID);
			stmt.setLong(idx++, finishingMethodID);
			rs = stmt.executeQuery();
			// The column reads below follow the select list in order; adding or moving a column
			// means changing both together.
			while (rs.next()) {
				idx = 1;
				DeliveryVariations dv = new DeliveryVariations(rs.getLong(idx++));
				dv.setOrigin(rs.getInt(idx++));
				dv.setDeliveryDate(rs.getDate(idx++));
				dv.setAmount(rs.getInt(idx++));
				dv.setReference(rs.getString(idx++));
				dv.setUpdateRentQty("Y".equals(rs.getString(idx++)));
				// getLong gives 0 for NULL, so wasNull is what tells a missing link apart from a
				// real one; a link object is set only for non-null columns.
				long id = rs.getLong(idx++);
				if (!rs.wasNull()) {
					// dus wel een adjustmentreason
					dv.setAdjustmentReason(new ReasonCode(id));
				}
				id = rs.getLong(idx++);
				if (!rs.wasNull()) {
					// dus wel een reasoncode
					dv.setReasonCode(new ReasonCode(id));
				}
				dv.setAddToExistingPN("Y".equals(rs.getString(idx++)));
				id = rs.getLong(idx++);
				if (!rs.wasNull()) {
					// dus dit is een conversie
					dv.setProductConversionCPL(new ProductConversionCPL(id));
				}
				id = rs.getLong(idx++);
				if (!rs.wasNull()) {
					// dus wel een causenote
					dv.setCauseNote(new PackingNote(id));
				}
				dv.setChargeStartDate(rs.getDate(idx++));
				dv.setEndDate(rs.getDate(idx++));
				dv.setFixedAmount("Y".equals(rs.getString(idx++)));
				id = rs.getLong(idx++);
				if (!rs.wasNull()) {
					// dus wel een webordwerline
					dv.setWebOrderLine(new WebOrderLine(id));
				}
				result.add(dv);
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void deleteDeliveryVariations(long cleanroomBatchID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		int i = 1;
		try {
			// Deletes every delivery variation of the cleanroom batch; when nothing matches, the
			// call does nothing.
			sqlStatement = " DELETE FROM DELIVERYVARIATIONS DV " + " where DV.CLEANROOMBATCH_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(i++, cleanroomBatchID);
			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}

	}
}
