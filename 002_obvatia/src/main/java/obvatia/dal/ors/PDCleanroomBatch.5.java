package obvatia.dal.ors;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTODouble;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
final public class PDCleanroomBatch extends PersistenceDelegate<CleanroomBatch> implements IPDCleanroomBatch
{
	/**
	 * Returns the cleanroom batches matching the selection criteria, with
	 * quantity, weight, route, delivery date and customer container loaded.
	 * 
	 * @param sc SelectionCriteria selection criteria
	 * @return list of DTOCleanroomBatch
	 * @throws ServerArchipelException
	 */
	@Override
	public List<DTOCleanroomBatch> getCollectionForCleanroomBatchPacking( final SelectionCriteria sc )
			throws ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCleanroomBatch> dtoCleanroomBatchList = null;
		try
		{
			String sqlStatement = getSQLSelectAllForDTOCleanroomBatch();
			final String sqlWhere = getSQLWhere( sc );
			if ( sqlWhere != null )
				sqlStatement = sqlStatement.concat( " AND " + sqlWhere );
			stmt = con.prepareStatement( sqlStatement );
			int i = 1;
			final long languageID = getSession().getCurrentLanguage().getID();
			// Two language binds are needed, one each for the washing process and rejection reason
			// descriptions in the select list, and both come before any criteria variables.
			stmt.setLong( i++ , languageID );
			stmt.setLong( i++ , languageID );
			// Criteria variables start at index 3, after the two language binds.
			if ( sqlWhere != null )
				doBindVariables( i , stmt , sc );
			rs = stmt.executeQuery();
			// The fetch size is only used as the initial list capacity. It does not limit the rows
			// read.
			dtoCleanroomBatchList = new ArrayList<DTOCleanroomBatch>( rs.getFetchSize() );
			while ( rs.next() )
			{
				int index = 1;
				final DTOCleanroomBatch cleanroomBatchDTO = new DTOCleanroomBatch( rs.getLong( index++ ) );
				cleanroomBatchDTO.setBatchNumber( rs.getLong( index++ ) );
				cleanroomBatchDTO.setCreationDate( rs.getTimestamp( index++ ) );
				cleanroomBatchDTO.setCreationUserName( rs.getString( index++ ) );
				cleanroomBatchDTO.setPlantDepartmentCode( rs.getString( index++ ) );
				cleanroomBatchDTO.setPlantDepartmentDescription( rs.getString( index++ ) );
				cleanroomBatchDTO.setBatchStatus( rs.getInt( index++ ) );

				// The ID is stored even when the column is SQL NULL, and then it holds 0.
				// Compartment info is only loaded for a non-null value.
				final long id = rs.getLong( index++ );
				cleanroomBatchDTO.setMachineCompartmentID( id );
				if ( !rs.wasNull() )
					loadMachineCompartmentInfo( con , cleanroomBatchDTO , id );

				cleanroomBatchDTO.setClosedUser( rs.getString( index++ ) );
				cleanroomBatchDTO.setClosedDate( rs.getTimestamp( index++ ) );
				cleanroomBatchDTO.setWashingUser( rs.getString( index++ ) );
				cleanroomBatchDTO.setWashingDate( rs.getTimestamp( index++ ) );
				cleanroomBatchDTO.setDryingUser( rs.getString( index++ ) );
				cleanroomBatchDTO.setDryingDate( rs.getTimestamp( index++ ) );
				cleanroomBatchDTO.setFoldingUser( rs.getString( index++ ) );
				cleanroomBatchDTO.setFoldingDate( rs.getTimestamp( index++ ) );
				cleanroomBatchDTO.setOutOfCleanroomUser( rs.getString( index++ ) );
				cleanroomBatchDTO.setOutOfCleanroomDate( rs.getTimestamp( index++ ) );
				cleanroomBatchDTO.setCompletionUser( rs.getString( index++ ) );
				cleanroomBatchDTO.setCompletionDate( rs.getTimestamp( index++ ) );
				cleanroomBatchDTO.setRejectedEmployee( rs.getString( index++ ) );
				cleanroomBatchDTO.setRejectedDate( rs.getTimestamp( index++ ) );

				cleanroomBatchDTO.setInternalBatchCardID( rs.getLong( index++ ) );
				cleanroomBatchDTO.setBatchCardPrintedDate( rs.getTimestamp( index++ ) );
				cleanroomBatchDTO.setRemark( rs.getString( index++ ) );
				cleanroomBatchDTO.setWashingProcessDescription( rs.getString( index++ ) );
				cleanroomBatchDTO.setWashingProcessID( rs.getLong( index++ ) );
				cleanroomBatchDTO.setBatchCardEmployeeName( rs.getString( index++ ) );
				cleanroomBatchDTO.setBatchCardEmployeeID( rs.getLong( index++ ) );
				cleanroomBatchDTO.setRejectedReasonDescription( rs.getString( index++ ) );
				cleanroomBatchDTO.setClonedBatchNumber( rs.getLong( index++ ) );
				cleanroomBatchDTO.setWashingProcessDuration( rs.getInt( index++ ) );
				// Only the exact string "Y" marks a repair batch. NULL or any other value gives
				// false.
				cleanroomBatchDTO.setRepairBatch( "Y".equals( rs.getString( index++ ) ) );
				cleanroomBatchDTO.setCancelledEmployee( rs.getString( index++ ) );
				cleanroomBatchDTO.setCancelledDate( rs.getTimestamp( index++ ) );
				final long readyForDeliveryStatusID = AppServer
						.getInstance().getStatusID( "PN" ,
								"30" , getSession().getLocale() );
				cleanroomBatchDTO.setLastUpdatedWorkstationDesc( rs.getString( index++ ) );
				cleanroomBatchDTO.setSystemUserID( rs.getLong( index++ ) );
				cleanroomBatchDTO.setTimestamp( rs.getTimestamp( index++ ) );

				// Two earliest required sterilization dates are read, one from batch content and
				// one from count content via the batch customers. The earlier of the two becomes
				// the batch's minimum sterilization date.
				final Date minContentDate = rs.getDate( index++ );
				final Date minCountContentDate = rs.getDate( index++ );
				final Date minSterilizationDate = ABSUtil.getMinDateAcceptNull( minContentDate , minCountContentDate );
				cleanroomBatchDTO.setMinSterilizationDate( minSterilizationDate );

				// load quantity for batch and weight
				final DTODouble quantityAndWeightForBatch = getPiecesAndWeight( cleanroomBatchDTO.getID() , false );
				cleanroomBatchDTO.setBatchQuantity( quantityAndWeightForBatch.getNumber() );
				cleanroomBatchDTO.setBatchWeight( quantityAndWeightForBatch.getNumber2() );

				/* load route */
				loadRoute( con , cleanroomBatchDTO );

				/* load delivery date of batch */
				loadDeliveryDate( con , cleanroomBatchDTO );

				/* load customer container for batch */
				loadCustomerContainerNumber( con , cleanroomBatchDTO );

				dtoCleanroomBatchList.add( cleanroomBatchDTO );
			}
		}
		catch ( final SQLException e )
		{
			// On SQLException the handler is called and the list built so far is returned. That
			// list may be partial, or null if the failure came before the query ran.
			ExceptionHandlerServer.handle( e );
			return dtoCleanroomBatchList;
		}
		finally
		{
			DbUtils.close( rs , stmt );
		}
		return dtoCleanroomBatchList;
	}
	/**
	 * Builds the select statement for a full DTOCleanroomBatch. The two
	 * placeholders in the select list take the language ID.
	 * 
	 * @return String
	 */
	private static String getSQLSelectAllForDTOCleanroomBatch()
	{
		// Column order here must match the read order in getCollectionForCleanroomBatchPacking
		// exactly. The two description sub-selects each carry one placeholder for the language ID.
		// "where 0 = 0" lets callers append conditions with " AND ".
		String sqlStatement =
				" SELECT CB.CLEANROOMBATCH_ID, "
						+ "CB.CLEANROOMBATCHNUMBER, "
						+ "CB.CREATIONDATE, "
						+ "(SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CB.CREATIONUSER_ID), "
						+ " (SELECT PD.CODE FROM PLANTDEPARTMENT PD WHERE PD.PLANTDEPARTMENT_ID = CB.PLANTDEPARTMENT_ID), "
						+ "(SELECT PD.DESCRIPTION FROM PLANTDEPARTMENT PD WHERE PD.PLANTDEPARTMENT_ID = CB.PLANTDEPARTMENT_ID), "
						+ "CB.BATCHSTATUS, "
						+ "CB.MACHINECOMPARTMENT_ID, "
						+ " (SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CB.CLOSINGUSER_ID), "
						+ " CB.CLOSINGDATE, "
						+ " (SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CB.WASHEDUSER_ID), "
						+ " CB.WASHEDDATE, "
						+ " (SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CB.DRIEDUSER_ID), "
						+ " CB.DRIEDDATE, "
						+ " (SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CB.FOLDEDUSER_ID), "
						+ " CB.FOLDEDDATE, "
						+ " (SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CB.OUTOFCLEANROOMUSER_ID), "
						+ " CB.OUTOFCLEANROOMDATE, "
						+ " (SELECT SU.USERNAME FROM SYSTEMUSER SU WHERE SU.SYSTEMUSER_ID = CB.COMPLETIONUSER_ID), "
						+ " CB.COMPLETIONDATE, "
						+ " (SELECT E.NAME FROM EMPLOYEE E WHERE E.EMPLOYEE_ID = CB.REJECTEDEMPLOYEE_ID), "
						+ " CB.REJECTEDDATE, "
						+ " CB.INTERNALCART_ID, "
						+ " CB.BATCHCARDPRINTEDDATE, "
						+ " CB.REMARK, "
						+ getCFsDescriptionSubSelect( "CB.WASHINGPROCESS_ID" , "WASHINGPROCESS" , String.valueOf( "?" ) )
						+ ", CB.WASHINGPROCESS_ID, "
						+ " (SELECT E.NAME FROM EMPLOYEE E WHERE E.EMPLOYEE_ID = CB.BATCHCARDPRINTEDEMPLOYEE_ID), "
						+ " CB.BATCHCARDPRINTEDEMPLOYEE_ID, "
						+ getCFsDescriptionSubSelect( "CB.REJECTIONREASONCODE_ID" , "REASONCODE" , String.valueOf( "?" ) )
						+ ", "
						+ "(SELECT CB1.CLEANROOMBATCHNUMBER FROM CLEANROOMBATCH CB1 WHERE CB1.CLEANROOMBATCH_ID = CB.CLONEDFROMBATCH_ID), "
						+ " (SELECT WP.DURATION FROM WASHINGPROCESS WP WHERE WP.WASHINGPROCESS_ID = CB.WASHINGPROCESS_ID), "
						+ " CB.REPAIRBATCH, "
						+ " (SELECT E.NAME FROM EMPLOYEE E WHERE E.EMPLOYEE_ID = CB.CANCELLEDEMPLOYEE_ID), "
						+ " CB.CANCELLEDDATE, "

						+ " (SELECT WS.DESCRIPTION FROM WORKSTATION WS WHERE WS.WORKSTATION_ID = CB.LASTUPDATEDWORKSTATION_ID), "
						+ " CB.SYSTEMUSER_ID, "
						+ " CB.TIMESTAMP, "
						+ " (SELECT MIN(CBC.REQUIREDSTERILIZATIONDATE) "
						+ "    \tFROM CLEANROOMBATCHCONTENT CBC "
						+ "  WHERE CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID), "
						+ " (SELECT MIN(CBCC.REQUIREDSTERILIZATIONDATE) "
						+ "\t\t\tFROM CLEANROOMBATCHCOUNTCONTENT CBCC, CLEANROOMBATCHCUSTOMER CBCUST "
						+ "  WHERE CBCC.CLEANROOMBATCHCUSTOMER_ID = CBCUST.CLEANROOMBATCHCUSTOMER_ID "
						+ "    AND CBCUST.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID) "
						+ " FROM CLEANROOMBATCH CB where 0 = 0 ";

		return sqlStatement;
	}
	/**
	 * Returns a collection of DTOCleanroomBatch classes according to the
	 * selection criteria parameter.
	 * 
	 * @param sc SelectionCriteria selection criteria
	 * @return collection of DTOCleanroomBatch. Can be empty collection if no
	 *         DTOCleanroomBatch match the selection criteria.
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<DTOCleanroomBatch> getCollectionForSearchField( SelectionCriteria sc ) throws ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOCleanroomBatch> collection = null;
		try
		{
			// The select list has one placeholder, the language ID for the washing process
			// description, which is bound first. "where 0 = 0" lets every filter be appended with
			// a leading "and".
			String sqlStatement =
					"select CB.CLEANROOMBATCH_ID,\n" + "       CB.CLEANROOMBATCHNUMBER,\n" + "       CB.CREATIONDATE,\n"
							+ "       (select SU.USERNAME from SYSTEMUSER SU where SU.SYSTEMUSER_ID = CB.CREATIONUSER_ID),\n"
							+ "       (select PD.CODE\n" + "          from PLANTDEPARTMENT PD\n"
							+ "         where PD.PLANTDEPARTMENT_ID = CB.PLANTDEPARTMENT_ID),\n"
							+ "       CB.BATCHSTATUS,\n" + "       CB.REPAIRBATCH,\n" + "       CB.MACHINECOMPARTMENT_ID,\n"
							+ "       (select SU.USERNAME from SYSTEMUSER SU where SU.SYSTEMUSER_ID = CB.CLOSINGUSER_ID),\n"
							+ "       CB.CLOSINGDATE,\n" + "       (select WP.DURATION\n"
							+ "          from WASHINGPROCESS WP\n"
							+ "         where WP.WASHINGPROCESS_ID = CB.WASHINGPROCESS_ID),\n" +
							getCFsDescriptionSubSelect( "CB.WASHINGPROCESS_ID" , "WASHINGPROCESS" , String.valueOf( "?" ) )
									+ " , (select c.cartnumber from cart c where c.cart_id = cb.internalcart_id) " +
									"  from CLEANROOMBATCH CB\n"
							+ "\twhere 0 = 0\n";

			// Special conditions are removed from the criteria so that getSQLWhere does not render
			// them a second time. Each one is bound by hand below.
			SelectionCriteria.ConditionObject cond = sc.getAndRemoveCondition( "CREATIONDATE" );
			Date creationDate = null;
			if ( cond != null )
			{
				creationDate = ( Date ) cond.value;
				sqlStatement +=
						" and TRUNC(CREATIONDATE) "
								+ getRelationalOperator( cond.relOperator )
								+ " TRUNC(?) ";
			}

			cond = sc.getAndRemoveCondition( "DELIVERYDATE" );
			Date deliveryDate = null;
			// The default operator 1 is only used when no delivery date condition is present, and
			// then no delivery date filter is added.
			int relationalOperatorForDeliveryDate = 1;
			if ( cond != null )
			{
				deliveryDate = ( Date ) cond.value;
				relationalOperatorForDeliveryDate = cond.relOperator;
			}

			cond = sc.getAndRemoveCondition( "CUSTOMER" );
			// -1 means no filter. Only positive IDs add a join or condition below.
			long customerID = -1;
			if ( cond != null )
			{
				customerID = ( ( Long ) cond.value ).longValue();
			}

			cond = sc.getAndRemoveCondition( "DISTRIBUTIONPOINT" );
			long distributionPointID = -1;
			if ( cond != null )
			{
				distributionPointID = ( ( Long ) cond.value ).longValue();
			}

			cond = sc.getAndRemoveCondition( "consumptionPointProofOfVisit" );
			String proofOfVisit = null;
			if ( cond != null )
			{
				proofOfVisit = String.valueOf( cond.value );
				sqlStatement +=
						" and exists\n (select 1\n"
								+ "          from CLEANROOMBATCHCUSTOMER CBC, DISTRIBUTIONPOINT DP\n"
								+ "         where CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID\n"
								+ "           and CBC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\n"
								+ "           and DP.Proofofvisitbarcode = ?) ";
			}

			// The customer, delivery date and distribution point filters share a single exists
			// subquery. They must then match the same CLEANROOMBATCHCUSTOMER row, not just any
			// rows of the batch.
			if ( deliveryDate != null
					|| customerID > 0
					|| distributionPointID > 0 )
			{
				sqlStatement +=
						" and exists "
								+ "       (select 1 "
								+ "          from CLEANROOMBATCHCUSTOMER CBC "
								+ ( customerID > 0 ?
										"          join DISTRIBUTIONPOINT_LINK DP "
												+ "            on CBC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_LINK_ID "
												+ "          join DEPARTMENT_LINK D "
												+ "            on DP.DEPARTMENT_LINK_ID = D.DEPARTMENT_LINK_ID  "
												+ "\t\t\t\t\tand D.CUSTOMER_LINK_ID = ? " :
										"" )
								+ "         where CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID "
								+ ( deliveryDate != null ?
										" and CBC.DELIVERYDATE " + getRelationalOperator( relationalOperatorForDeliveryDate )
												+ " ? "
										: "" )
								+ ( distributionPointID > 0 ? " and CBC.DISTRIBUTIONPOINT_LINK_ID = ? " : "" )
								+ "\t\t\t\t) ";
			}

			final String sqlWhere = getSQLWhere( sc );
			if ( sqlWhere != null )
				sqlStatement += " and " + sqlWhere;
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			stmt.setLong( index++ , getSession().getCurrentLanguage().getID() );

			if ( creationDate != null )
				stmt.setDate( index++ , creationDate );

			// bound in the order the placeholders appear in the statement
			if ( proofOfVisit != null )
				stmt.setString( index++ , proofOfVisit );

			if ( customerID > 0 )
				stmt.setLong( index++ , customerID );

			if ( deliveryDate != null )
				stmt.setDate( index++ , deliveryDate );

			if ( distributionPointID > 0 )
				stmt.setLong( index++ , distributionPointID );

			if ( sqlWhere != null )
				doBindVariables( index , stmt , sc );

			rs = stmt.executeQuery();
			collection = new ArrayList<DTOCleanroomBatch>();
			while ( rs.next() )
			{
				index = 1;
				final DTOCleanroomBatch dto = new DTOCleanroomBatch( rs.getLong( index++ ) );
				dto.setBatchNumber( rs.getLong( index++ ) );
				dto.setCreationDate( rs.getTimestamp( index++ ) );
				dto.setCreationUserName( rs.getString( index++ ) );
				dto.setPlantDepartmentCode( rs.getString( index++ ) );
				dto.setBatchStatus( rs.getInt( index++ ) );
				dto.setRepairBatch( "Y".equals( rs.getString( index++ ) ) );

				// getLong returns 0 for SQL NULL, so wasNull decides whether machine compartment
				// info is loaded.
				final long id = rs.getLong( index++ );
				if ( !rs.wasNull() )
					loadMachineCompartmentInfo( con , dto , id );

				final String closingUserName = rs.getString( index++ );
				if ( !rs.wasNull() )
					dto.setClosedUser( closingUserName );

				final Timestamp closingDate = rs.getTimestamp( index++ );
				if ( !rs.wasNull() )
					dto.setClosedDate( closingDate );

				// The washing process description column follows the duration column. It is read
				// only when the duration is not null. Otherwise the index is still advanced so
				// that the cart number is read from the right column.
				final int washingProcessDuration = rs.getInt( index++ );
				if ( !rs.wasNull() )
				{
					dto.setWashingProcessDuration( washingProcessDuration );
					dto.setWashingProcessDescription( rs.getString( index++ ) );
				}
				else
					index++;

				// The internal cart's number, not its ID, is stored as the batch card number, and
				// only when it is not null.
				final long internalCart = rs.getLong( index++ );
				if ( !rs.wasNull() )
					dto.setInternalBatchCardNumber( internalCart );

				/* load route */
				loadRoute( con , dto );

				/* load delivery date of batch */
				loadDeliveryDate( con , dto );

				/* load customer container for batch */
				loadCustomerContainerNumber( con , dto );

				collection.add( dto );
			}

			// When an exact-match search on the batch number returns nothing, the batch's current
			// status is looked up. If no equality condition on "status" matches it, a
			// WarningException naming that status is thrown instead of returning an empty list.
			if ( ABSUtil.isEmpty( collection ) )
			{
				final SelectionCriteria.ConditionObject conditionForCleanroomBatchNumber =
						sc.getConditionForField( "cleanroombatchnumber" );
				// Only relational operator 1 counts here, and the value is cast to String, so the
				// batch number condition must carry a String.
				if ( conditionForCleanroomBatchNumber != null
						&& conditionForCleanroomBatchNumber.relOperator == 1 )
				{
					final String cleanroomBatchNumber = ( String ) conditionForCleanroomBatchNumber.value;
					sqlStatement = "select CB.BATCHSTATUS from CLEANROOMBATCH CB where CB.CLEANROOMBATCHNUMBER = ?";
					// The first result set and statement are closed before the lookup query reuses
					// the same variables, so the finally block only has to close the second pair.
					DbUtils.close( rs , stmt );
					stmt = con.prepareStatement( sqlStatement );
					stmt.setString( 1 , cleanroomBatchNumber );
					rs = stmt.executeQuery();

					// An unknown batch number produces no row, and the empty collection is
					// returned without a warning.
					if ( rs.next() )
					{
						final int status = rs.getInt( 1 );
						boolean found = false;
						final List<SelectionCriteria.ConditionObject> conditionsForStatus = sc.getConditionsForField( "status" );
						for ( final SelectionCriteria.ConditionObject co : conditionsForStatus )
						{
							// Status condition values must be Integer and use operator 1 to count
							// as a match.
							if ( status == ( ( Integer ) co.value ).intValue() && co.relOperator == 1 )
							{
								found = true;
								break;
							}
						}
						if ( !found )
							throw new WarningException( getResourceBundle( "CleanroomBatch_Res" )
									.getString( "srfMsgStatusIs" ) + " " + CleanroomBatch.getStatusDescription( status ) ,
									"" );
					}
				}
			}
		}
		catch ( final SQLException e )
		{
			// The collection returned here may be null or partial, depending on where the
			// SQLException occurred.
			ExceptionHandlerServer.handle( e );
			return collection;
		}
		finally
		{
			DbUtils.close( rs , stmt );
		}
		return collection;
	}

}
