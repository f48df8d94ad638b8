package obvatia.dal.pwb;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.BenchmarkCategory;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientResident;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDClient extends PersistenceDelegate<Client> implements IPDClient {

	/**
	 * Looks up the distribution point of a client together with its cost center and department,
	 * trying resident, private person and linked client rows in one query.
	 */
	@Override
	public DistributionPoint getDipAndCC(long clientID) throws ServerArchipelException {
		Connection     con = Transaction.getConnection();
		PreparedStatement stmt  = null;      
		ResultSet         rs    = null;      
		try {
			String sqlStatement = "select dr.distributionpoint_id, cc.costcenter_id, cc.code, dip.department_id " +
					"from clientresident cr, departmentroom dr, distributionpoint dip, costcenter cc " +
					"where cr.client_id = ? and " +
					"cr.departmentroom_id = dr.departmentroom_id " +
					"and dr.distributionpoint_id = dip.distributionpoint_id " +
					"and dip.costcenter_id = cc.costcenter_id " +
					"union " +
					" select cpp.distributionpoint_id, cc.costcenter_id, cc.code, dip.department_id "+
					"from clientprivateperson cpp, distributionpoint dip, costcenter cc " +
					"where cpp.client_id = ? and " +
					"cpp.distributionpoint_id = dip.distributionpoint_id " +
					"and dip.costcenter_id = cc.costcenter_id " +
					"union " +
					" SELECT dip.distributionpoint_id, cc.COSTCENTER_ID, cc.CODE, dip.department_id from client_link cr, departmentroom dr, distributionpoint dip, costcenter cc where cr.client_link_id = ? and cr.departmentroom_id = dr.departmentroom_id and dr.distributionpoint_id = dip.distributionpoint_id and dip.costcenter_id = cc.costcenter_id " +
					" union SELECT  dip.distributionpoint_id, cc.COSTCENTER_ID, cc.CODE, dip.department_id   from client_link    cpp,  distributionpoint dip,  costcenter        cc,   deliverypoint     dp\n" +
					" where cpp.client_link_id = ? \n" +
					"   and cpp.deliverypoint_link_id = dp.deliverypoint_id\n" +
					"   and dip.deliverypoint_id = dp.deliverypoint_id\n" +
					"   and dip.costcenter_id = cc.costcenter_id ";


			stmt = con.prepareStatement(sqlStatement);
			// All four placeholders take the same clientID, because each branch of the union
			// matches it against a different table: resident, private person, and two client_link
			// paths.
			stmt.setLong(1, clientID);
			stmt.setLong(2, clientID);
			stmt.setLong(3, clientID);
			stmt.setLong(4, clientID);
			
			rs = stmt.executeQuery();
			// The union can return more than one row; only the first row the database yields is
			// used, with no ordering applied.
			if(!rs.next())
			    return null;
			    
			DistributionPoint dip = new DistributionPoint(rs.getLong(1));
			dip.setCostCenter(new CostCenter(rs.getLong(2)));
			dip.getCostCenter().setCode(rs.getString(3));
			dip.setDepartment(new Department(rs.getLong(4)));
		    return dip;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	private IPDDistributionPoint pdDistributionPoint;
	private IPDDepartmentRoom pdDepartmentRoom;
	private IPDClientCategory pdClientCategory;
	/**
	 * Loads the clients of one customer whose invoice category has type 0, ordered by client
	 * number, with resident room and distribution point details filled in.
	 */
	@Override
	public ArrayList getClientsToInvoice(long customerID, long minClientNo, long maxClientNo,
			boolean cappedClientInvoice)
	throws ServerArchipelException {
		Connection     con = Transaction.getConnection();
		PreparedStatement stmt  = null;      
		ResultSet         rs    = null;      
		ArrayList         al = null;
		try {
			String sqlStatement =   
				"select C.CLIENT_ID, CR.CLIENT_ID, CPP.CLIENT_ID, C.CUSTOMER_ID, C.CLIENTNUMBER, C.LEGACYCODE"
				+", C.NAME, C.SEARCHNAME, C.FIRSTNAME, C.GENDER, C.EMAIL, C.PHONENUMBER, C.MOBILEPHONENUMBER"
				+", C.FLAG_ID, C.FLAGSTARTDATE, C.DATEACTIVE, C.DATEINACTIVE, C.REMARK, C.CLIENTTYPE"
				+", C.presortnumber, C.SHORTCOUNTCODE, C.PUBLICSERVICENUMBER, C.ALLOWONETIMECHARGE, C.ALLOWREPAIR, C.ONETIMECHARGED, C.budgetclient, C.ADMINNUMBER"
				+", CR.LABELNAME, CR.BIRTHDATE, CR.DECEASEDDATE, CR.DEPARTMENTROOM_ID, CR.CLIENTCATEGORY_ID, CR.SYSTEMUSER_ID, CR.TIMESTAMP"
				+ ",  CR.LAUNDRYSERVICESPARTICIPANT, CR.NUMBEROFLOCATIONS"
				+", CPP.DISTRIBUTIONPOINT_ID, CPP.DELIVERYPOINT_ID, CPP.SYSTEMUSER_ID, CPP.TIMESTAMP"
				+" from CLIENT C left outer join CLIENTRESIDENT CR on C.CLIENT_ID = CR.CLIENT_ID"
				+" left outer join CLIENTPRIVATEPERSON CPP on C.CLIENT_ID = CPP.CLIENT_ID"
				+", CLIENTBILLINGINFO CBI, CLIENTINVOICECATEGORY CIG "
                +"where C.CUSTOMER_ID = ? "
                +"AND CBI.CLIENT_ID = C.CLIENT_ID "
                +"AND CBI.CLIENTINVOICECATEGORY_ID = CIG.CLIENTINVOICECATEGORY_ID "
                +"AND CIG.CLIENTINVOICETYPE = 0 ";
			
			// The client number range is applied only when both bounds are zero or above; -1 in
			// either bound means no range, and then the placeholders below must be skipped too, so
			// both checks have to stay identical.
			if(minClientNo > -1 && maxClientNo > -1)
			{ sqlStatement += " AND C.CLIENTNUMBER >= ? and C.CLIENTNUMBER <= ? ";
			}
			sqlStatement += " ORDER BY C.CLIENTNUMBER ";
 			stmt = con.prepareStatement(sqlStatement);
 			int index = 1;
 			stmt.setLong(index++, customerID);
 			if(minClientNo > -1 && maxClientNo > -1)
 			{
 				stmt.setLong(index++, minClientNo);
 				stmt.setLong(index++, maxClientNo);
 			}
			rs = stmt.executeQuery();  
			// getFetchSize is a driver hint and can be 0; it only sizes the list and does not
			// limit the rows read.
			al = new ArrayList(rs.getFetchSize());
        
			while(rs.next()) {
				Client client = getClientFromRS(rs);
				if(client instanceof ClientResident)
				{
				    pdDepartmentRoom.loadInfo(((ClientResident)client).getDepartmentRoom());
				  pdDistributionPoint.loadInfo(((ClientResident)client).getDepartmentRoom().getDistributionPoint());
                  // Category usage options are loaded only for capped invoicing and only when the
                  // resident has a category.
                  if(cappedClientInvoice && ((ClientResident)client).getClientCategory() != null) {
                      genericLoad(((ClientResident)client).getClientCategory());
                      ((ClientResident)client).usedForOptionSelected = pdClientCategory.getAllUsedForOptionSelectedPerClientCategory(customerID, ((ClientResident)client).getClientCategory().getID(), false);
                  }

				}
				al.add(client);
			}	  
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// al is still null when the handler swallows an error before the list is created, so
		// callers can receive null as well as an empty list.
		return al;
	}
		

	@Override
	public Client getClientByNumber(long customerID, long clientNumber) throws ServerArchipelException {
		Connection     con = Transaction.getConnection();
		PreparedStatement stmt  = null;      
		ResultSet         rs    = null;      
		Client cl = null;
		try {
			String sqlStatement = " select c.client_id from client c where c.customer_id = ? and c.clientnumber = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, clientNumber);
			rs = stmt.executeQuery();  
			// Client numbers are looked up inside one customer; with no match the method returns
			// null.
			if(rs.next()) {
				long id = rs.getLong(1);
				cl = getClientByID(id);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return cl;
	}

	@Override
	public void updateForHL7DepartmentRoom(long clientID, long departmentRoomID) throws ServerArchipelException {
		Connection     con = Transaction.getConnection();
		PreparedStatement stmt  = null;      
		Timestamp         timestamp = new Timestamp(System.currentTimeMillis());

		try {
			String sqlStatement = "update CLIENTRESIDENT set " +
					"DEPARTMENTROOM_ID = ?, " +
					"    SYSTEMUSER_ID = ?, " +
					"     TIMESTAMP = ? " +
					"where CLIENT_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, departmentRoomID);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, timestamp);
			stmt.setLong(4, clientID);
			stmt.executeUpdate();        
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateForHL7DistributionPoint(long clientID, long distribPointID,
			long deliveryPointID) throws ServerArchipelException {
		Connection     con = Transaction.getConnection();
		PreparedStatement stmt  = null;      
		Timestamp         timestamp = new Timestamp(System.currentTimeMillis());

		try {
			String sqlStatement = "update CLIENTPRIVATEPERSON set " +
					"DISTRIBUTIONPOINT_ID = ?, DELIVERYPOINT_ID = ?, " +
					"    SYSTEMUSER_ID = ?, " +
					"     TIMESTAMP = ? " +
					"where CLIENT_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, distribPointID);
			// A delivery point id of zero or less is stored as NULL rather than as a number.
			if(deliveryPointID > 0)	stmt.setLong(2, deliveryPointID);
			else stmt.setNull(2, java.sql.Types.NUMERIC);
			stmt.setLong(3, getSysUserID());
			stmt.setTimestamp(4, timestamp);
			stmt.setLong(5, clientID);
			stmt.executeUpdate();        
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateForHL7ClientEndDate(long clientID, Date endDate, Date deceasedDate) throws ServerArchipelException {
		Connection     con = Transaction.getConnection();
		PreparedStatement stmt  = null;      
		Timestamp         timestamp = new Timestamp(System.currentTimeMillis());

		try {
			String sqlStatement = "update CLIENT set " +
					"DATEINACTIVE = ?, " +
					"    SYSTEMUSER_ID = ?, " +
					"     TIMESTAMP = ? " +
					"where CLIENT_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);

			stmt.setDate(1, endDate);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, timestamp);
			stmt.setLong(4, clientID);
			stmt.executeUpdate();        
			// The deceased date is written to the resident row only when given; a null
			// deceasedDate leaves the stored value unchanged, while a null endDate does clear
			// DATEINACTIVE.
			if(deceasedDate != null){
				// The first statement is closed before stmt is reassigned, since finally only
				// closes the last one.
				DbUtils.close(stmt);
				sqlStatement = "update CLIENTRESIDENT set " +
						"DECEASEDDATE = ?, " +
						"    SYSTEMUSER_ID = ?, " +
						"     TIMESTAMP = ? " +
						"where CLIENT_ID = ? ";
				
				stmt = con.prepareStatement(sqlStatement);

				stmt.setDate(1, deceasedDate);
				stmt.setLong(2, getSysUserID());
				stmt.setTimestamp(3, timestamp);
				stmt.setLong(4, clientID);
				stmt.executeUpdate(); 
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateForHL7EndDateAndRemark(long clientID, Date endDate, String remark) throws ServerArchipelException {
		Connection     con = Transaction.getConnection();
		PreparedStatement stmt  = null;      
		Timestamp         timestamp = new Timestamp(System.currentTimeMillis());

		try {
			String sqlStatement = "update CLIENT set " +
					"DATEINACTIVE = ?, REMARK = ?, " +
					"    SYSTEMUSER_ID = ?, " +
					"    TIMESTAMP = ? " +
					"where CLIENT_ID = ?";        

			stmt = con.prepareStatement(sqlStatement);

			stmt.setDate(1, endDate);
			stmt.setString(2, remark);
			stmt.setLong(3, getSysUserID());
			stmt.setTimestamp(4, timestamp);
			stmt.setLong(5, clientID);

			stmt.executeUpdate();        
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Returns the sorting key of a client for the given sorting type; types other than 1, 2, 4, 5
	 * and 7 return null without a query.
	 */
	@Override
	public String getClientSortingInfo(int sortingType, long clientID, boolean isPrivatePerson) 
	throws ServerArchipelException 
	{
		Connection     con = Transaction.getConnection();      
		PreparedStatement stmt  = null;      
		ResultSet         rs    = null;      
		String ret = null;
    
		try {
			String sqlStatement = "";
			switch (sortingType){
			// Types 1, 2 and 7 share one query but read different columns below: 1 and 7 take the
			// department number, 2 takes the room number.
			case 1:
			case 2:
			case 7:
				sqlStatement = "select dr.roomnumber, d.departmentnumber \n" +
						" from clientresident cr, departmentroom dr, department d \n" +
						" where cr.client_id = ? and \n" +
						"      cr.departmentroom_id = dr.departmentroom_id \n" +
						"       and dr.department_id = d.department_id ";
				break;
			case 4:
				// For type 4 the delivery point comes straight from the private person row, or for
				// residents through room and distribution point.
				if (isPrivatePerson){
					sqlStatement = "select dp.code \n" +
							" from clientprivateperson cp, deliverypoint dp \n" +
							" where cp.client_id = ? and \n" +
							"       cp.deliverypoint_id = dp.deliverypoint_id ";
				}
				else {
					sqlStatement = "select dp.code \n" +
							" from clientresident cr, departmentroom dr, distributionpoint dip, deliverypoint dp \n" +
							" where cr.client_id = ? and \n" +
							"       cr.departmentroom_id = dr.departmentroom_id \n" +
							"       and dr.distributionpoint_id = dip.distributionpoint_id \n" +
							"       and dip.deliverypoint_id = dp.deliverypoint_id ";
				}

				break;
			case 5:
				sqlStatement = "select st.code \n" +
						" from client c, customer cust, serviceteam st \n" +
						" where c.client_id = ? \n" +
						"       and c.customer_id = cust.customer_id \n" +
						"       and cust.serviceteam_id = st.serviceteam_id ";
				break;
			default: return null;
			}

			stmt = con.prepareStatement(sqlStatement);  
			stmt.setLong(1, clientID);

			String str1 = null;
			String str2 = null;
			long nr = 0;

			rs = stmt.executeQuery();
        
			if (rs.next()) {
				switch (sortingType){
				case 1:
				case 7:
					// The department number is turned into text by string concatenation; a NULL
					// column gives "0".
					ret = ""+rs.getLong(2);
					break;
				case 2:
				case 4:
				case 5:
					ret = rs.getString(1);
                
					break;
				default: ret = null;
				}
			}        
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ret;
	}
    
	/**
	 * Each element of clientsID must be a Long; any other element ends the loop in the catch, and
	 * the clients loaded so far are still returned.
	 */
	@Override
	public ArrayList getClientsByID(ArrayList clientsID) throws ServerArchipelException {
		ArrayList         al = new ArrayList();
		try { 
			Iterator itClient = clientsID.iterator();
 
			while(itClient.hasNext()) {
				long id = ((Long)itClient.next()).longValue();
				Client client = getClientByID(id);
				if(client instanceof ClientResident)
				{
                    pdDepartmentRoom.loadInfo(((ClientResident)client).getDepartmentRoom());
                   pdDistributionPoint.loadInfo(((ClientResident)client).getDepartmentRoom().getDistributionPoint());

				}
				al.add(client);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return al;
	}

	/**
	 * A client is expected to be either a private person or a resident, so at most one union
	 * branch matches; if both do, only the first row is used.
	 */
	@Override
	public DeliveryPoint getClientDeliveryPoint(long clientID) throws ServerArchipelException {
		Connection     con = Transaction.getConnection();
		PreparedStatement stmt  = null;      
		ResultSet         rs    = null;      
		DeliveryPoint dp = null;

        try {
            String sqlStatement = "select dp.deliverypoint_id, dp.code, dp.description \n"+
            "from client c, clientprivateperson cp, deliverypoint dp \n" +
            "where c.client_id = ? and " +
            "      c.client_id = cp.client_id \n" +
            "      and cp.deliverypoint_id = dp.deliverypoint_id \n" +
            "union \n" +
            "select dp.deliverypoint_id, dp.code, dp.description \n" +
            "from client c, clientresident cr, departmentroom dr, distributionpoint dip, deliverypoint dp \n" +
            "where c.client_id = ? and " +
            "      c.client_id = cr.client_id \n" +
            "      and cr.departmentroom_id = dr.departmentroom_id \n" +
            "      and dr.distributionpoint_id = dip.distributionpoint_id \n" +
            "      and dip.deliverypoint_id = dp.deliverypoint_id ";
            
            stmt = con.prepareStatement(sqlStatement); 
			stmt.setLong(1,clientID);
			stmt.setLong(2,clientID);

			rs = stmt.executeQuery();
			if(rs.next()) {
				dp = new DeliveryPoint(rs.getLong(1));
				dp.setCode(rs.getString(2));
				dp.setDescription(rs.getString(3));
			}       
        } catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
			DbUtils.close(rs, stmt);
		}
        return dp;
	}

/**
 * Picks the default cost center by the customer's customerclients setting: 0 loads it through the
 * resident's room, 1 through the private person's distribution point, each also checking
 * client_link rows.
 */
@Override
public CostCenter getDefaultCostCenter(long customerID, long clientID) throws ServerArchipelException   
{
    Connection     con = Transaction.getConnection();
    PreparedStatement stmt  = null;      
    ResultSet         rs    = null;      
    CostCenter cc =null;
    
    try { 
        int custClients =0;

        String sqlStatement = " select crs.customerclients, c.customer_id \n "+
                              " from customer c, customerresidentialsettings crs\n "+
                              "  where c.customer_id=crs.customer_id\n "+
                              "    and c.customer_id = ? \n "; 
        stmt = con.prepareStatement(sqlStatement);        
        stmt.setLong(1, customerID);        
        rs = stmt.executeQuery();
        // With no residential settings row for the customer, custClients stays 0 and the resident
        // cost center query is used.
        if(rs.next()) {
         custClients = rs.getInt(1);
        }
       // The first statement and result set are closed before either branch reassigns stmt and rs,
       // so the finally block only has to close the second pair.
       DbUtils.close(stmt);
		DbUtils.close(rs);

        //loading default CC for Residents
        if(custClients==0){
        sqlStatement = "SELECT cc.COSTCENTER_ID, cc.CODE, cc.DESCRIPTION, cc.INVOICEADDRESS_ID, cc.CONTACTPERSON_ID, cc.BENCHMARKCATEGORY_ID, "+
                       "cc.budgetRelevant,  cc.EXPORTEDI, cc.REQUISITIONNUMBER, " +
                       "cc.ACCOUNTINGSTRING, cc.EANNUMBER "+
                       "from clientresident cr, departmentroom dr, distributionpoint dip, costcenter cc "+
                       "where cr.client_id = ? and " +
                       "cr.departmentroom_id = dr.departmentroom_id "+
                       "and dr.distributionpoint_id = dip.distributionpoint_id " +
                       "and dip.costcenter_id = cc.costcenter_id "+
                       "           union all "+
                       "          SELECT cc.COSTCENTER_ID, cc.CODE, cc.DESCRIPTION, cc.INVOICEADDRESS_ID, cc.CONTACTPERSON_ID, cc.BENCHMARKCATEGORY_ID, cc.budgetRelevant,  cc.EXPORTEDI, cc.REQUISITIONNUMBER, cc.ACCOUNTINGSTRING, cc.EANNUMBER from client_link cr, departmentroom dr, distributionpoint dip, costcenter cc where cr.client_link_id = ? and cr.departmentroom_id = dr.departmentroom_id and dr.distributionpoint_id = dip.distributionpoint_id and dip.costcenter_id = cc.costcenter_id";              
           
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientID);
            stmt.setLong(2, clientID);
            
            rs = stmt.executeQuery();
                     }
        
        else if (custClients==1) {
            //loading default CC for Privat-Person
        sqlStatement = "SELECT cc.COSTCENTER_ID, cc.CODE, cc.DESCRIPTION, cc.INVOICEADDRESS_ID, cc.CONTACTPERSON_ID, cc.BENCHMARKCATEGORY_ID, cc.budgetRelevant,  cc.EXPORTEDI, cc.REQUISITIONNUMBER, cc.ACCOUNTINGSTRING, cc.EANNUMBER "+
                       "from clientprivateperson cpp, distributionpoint dip, costcenter cc "+
                       "where cpp.client_id = ? and " +
                       "cpp.distributionpoint_id = dip.distributionpoint_id " +
                       "and dip.costcenter_id = cc.costcenter_id "+
                       "union all "+
                            "SELECT cc.COSTCENTER_ID,  cc.CODE, cc.DESCRIPTION,  cc.INVOICEADDRESS_ID, cc.CONTACTPERSON_ID,  cc.BENCHMARKCATEGORY_ID,  cc.budgetRelevant,  cc.EXPORTEDI,  cc.REQUISITIONNUMBER,\n" +
                            "       cc.ACCOUNTINGSTRING, cc.EANNUMBER\n" +
                            "  from client_link       cpp,  distributionpoint dip,  costcenter        cc,   deliverypoint     dp\n" +
                            " where cpp.client_link_id = ?\n" +
                            "   and cpp.deliverypoint_link_id = dp.deliverypoint_id\n" +
                            "   and dip.deliverypoint_id = dp.deliverypoint_id\n" +
                            "   and dip.costcenter_id = cc.costcenter_id;";
        
         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1, clientID);
         stmt.setLong(2, clientID);
         
         rs = stmt.executeQuery();
        
        }
      // rs is only assigned a query when custClients is 0 or 1; for any other setting rs is still
      // the closed first result set, so reading it here lands in the catch and the method returns
      // null.
      if(rs.next()){
    	  cc = new CostCenter(rs.getLong(1));
    	  cc.setCode(rs.getString(2));
          cc.setDescription(rs.getString(3));
          // getLong returns 0 for a SQL NULL, so wasNull is checked right after each read to tell
          // a missing reference apart from id 0.
          long id4 = rs.getLong(4);
          if (rs.wasNull())
              cc.setInvoiceAddress(null);
          else
              cc.setInvoiceAddress(new Address(id4));
          
           long id5 = rs.getLong(5);
         if (rs.wasNull())
             cc.setContactPerson(null);
         else
             cc.setContactPerson(new ContactPerson(id5));
         
         long id6 = rs.getLong(6);
         if (rs.wasNull())
             cc.setBenchmarkCategory(null);
         else
             cc.setBenchmarkCategory(new BenchmarkCategory(id6));
         
         // budgetRelevant is read as a flag that is true only for the exact value "Y"; a null
         // column value throws here and the whole method returns null through the catch.
         cc.setBudgetRelevant(rs.getString(7).equals("Y"));
         cc.setExportEdi(rs.getInt(8));

         cc.setRequisitionNumber(rs.getString(9));
         cc.setAccountingString(rs.getString(10));
         cc.setEanNumber(rs.getString(11));
      }
    }catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      // On any error the result is null, even if a cost center had already been built.
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return (cc);
}	
}
