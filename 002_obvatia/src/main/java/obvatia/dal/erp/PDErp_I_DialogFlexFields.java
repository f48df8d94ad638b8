/*
 * Turns rows of the erp_i_dialogflexfields import table into DialogFlexFields objects for the
 * Customer dialog. The constructor fills the inherited SQL strings for insert, update, delete and
 * load by transfer_id, and getSqlStatement lists the pending transfer ids for one customer number.
 * getErpFlexFieldsForCustomer reads every status-0 row of a customer and checks each value against
 * its Characteristic, falling back to defaults and recording an error message.
 * getAbsObjectForErpObject reads one row by transfer_id and copies values without checks. Unknown
 * characteristic codes are written to Erp_i_Dialogflexfields_Log through the connection from
 * Transaction.getConnection, which all methods share.
 */
package obvatia.dal.erp;

import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.FlexObject;
import obvatia.bl.erp.Erp_I_DialogFlexFields;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDCharacteristicPredefValue;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository 
public final class PDErp_I_DialogFlexFields extends PDErp_I_General<Erp_I_DialogFlexFields> implements IPDErp_I_DialogFlexFields {	
	
	/**
	 * Resolves predefined value IDs and default values in getErpFlexFieldsForCustomer, so it must
	 * be non-null before a row with predefinedvalue "Y" is read there.
	 */
	private transient IPDCharacteristicPredefValue pdCharacteristicPredefValue;
	
	public PDErp_I_DialogFlexFields(){ 
  		// The column order here sets the parameter order for CREATE and the column order returned
  		// by LOAD.
  		TABLE_FIELDS = "transfer_id, transfer_status, dialogcode, characteristiccode, numbervalue, " + 
  		               " stringvalue, datevalue, entity_number1, entity_number2, entity_number3,"+
  				       " entity_code1, " + 
  		               " entity_code2, entity_code3, predefinedvalue";
		// The 14 passed to getParams matches the 14 columns in TABLE_FIELDS.
		CREATE = " INSERT INTO erp_i_dialogflexfields (" + TABLE_FIELDS + ") values ( " + getParams(14) + " )";
		// Unlike CREATE, transfer_id is bound last here, after the 13 SET columns, because it sits
		// in the WHERE clause.
		STORE = " UPDATE erp_i_dialogflexfields " + 
		        " SET " +				
        		" transfer_status = ?, dialogcode = ?, characteristiccode = ?, numbervalue = ?, " +
        		" 	stringvalue = ?, datevalue = ?, entity_number1 = ?, entity_number2 = ?, entity_number3 = ?, entity_code1 = ?, "+ 
        		" entity_code2 = ?, entity_code3 = ?, predefinedvalue = ? "+        		
        		" WHERE transfer_id = ? ";
        REMOVE = " DELETE FROM erp_i_dialogflexfields WHERE transfer_id = ? ";
        LOAD = " SELECT " + TABLE_FIELDS + " FROM erp_i_dialogflexfields WHERE transfer_id = ? ";               
  	}	

	@Override
	protected String getSqlStatement() {
		// Returns the transfer ids of status-0 rows for one customer number, bound to the single
		// placeholder, in ascending order. A row is kept only if a customer with that number has a
		// dialogflexfields entry whose characteristic has the row's characteristiccode.
		return " SELECT e.transfer_id" + 
         "\r\n  FROM erp_i_dialogflexfields e" + 
         "\r\n WHERE e.transfer_status = 0" + 
         "\r\n   AND e.entity_number1 = ?" +
         "    AND EXISTS" + 
         "\r\n (SELECT 1" + 
         "\r\n          FROM customer c, dialogflexfields d, characteristic ch" + 
         "\r\n         WHERE d.entity_id = c.customer_id" + 
         "\r\n           AND c.customernumber = e.entity_number1" + 
         "           AND d.characteristic_id = ch.characteristic_id" + 
         "           AND ch.code = e.characteristiccode) ORDER BY e.transfer_id ASC ";
	}

	/**
	 * Returns null for any object passed in.
	 */
	@Override
	public <U extends PersistentObject> String getInfo(U d) {
		return null;
	}

	@Override
	/** 
	 * Beschreibung:
	 * Lesen die Erp-Flex-Attribute fuer eine Dialogtransaktion
	 * 
	 * @param customerNumber
	 *            Kundennummer
	 * 
	 * @return ArrayList<DialogFlexFields>     
	 * @throws ServerArchipelException
	 */ 
	public ArrayList<DialogFlexFields> getErpFlexFieldsForCustomer(long customerNumber) throws ServerArchipelException {
		DialogFlexFields dialogFlexFields = null;
		ArrayList<DialogFlexFields> dffs = new ArrayList<DialogFlexFields>(); 
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String text = null;
		
		try {
			// The five columns after characteristiccode are read in this order further down, so a
			// change here must match the idx reads below.
			sqlStatement = "SELECT eff.characteristiccode, eff.transfer_id, eff.numbervalue, eff.stringvalue, eff.datevalue, eff.predefinedvalue " + 
					"        FROM erp_i_dialogflexfields eff " + 
					"        WHERE eff.entity_number1 = ? " + 
					"        and EFF.TRANSFER_STATUS = ? " +		
					"          and eff.dialogcode = 'Customer' ";
			
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, customerNumber);
			// Only rows with transfer_status 0 are read, the same status that getSqlStatement
			// filters on.
			stmt.setInt(idx++, 0);

			rs = stmt.executeQuery();

			boolean bPredefValue;
			
			while (rs.next()) {
				idx = 1;
				
				// The -1L ID is used because this object is built from import data and not loaded
				// from its own table.
				dialogFlexFields = new DialogFlexFields(-1L);

				long dialogID = HelperService
						.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "Customer");

				dialogFlexFields.setDialog(new Dialogs(dialogID));
				
				String characteristicCode = rs.getString(idx++);
				long erpObjectId = rs.getLong(idx++);				
				dialogFlexFields.setTransferId(erpObjectId);
				
                long charID = -1L;
				
				// ExhaustedResultSetException from the lookup leaves charID at -1, logs the code
				// with PROCESS_STATUS 0 and skips the row. Any other exception leaves the loop for
				// the outer catch.
				try {
					charID = HelperService.getIDByCode("CHARACTERISTIC", "CODE", 
							"characteristic_id", characteristicCode);
				} catch (ExhaustedResultSetException e) {
					text = new String("Attribute " + characteristicCode + " does not belong to the defined flex field groups for the Customer dialog");
					
					logErrorErpFlexFields(text, erpObjectId);
				}
				
				// Only rows whose characteristic resolved are added to the result, and the column
				// reads below continue at index 3 only in this branch.
				if (charID > 0) {
					dialogFlexFields.setCharacteristic(new Characteristic(charID));
					this.genericLoadInfo(dialogFlexFields.getCharacteristic());		
					
					FlexObject fo = new FlexObject();
					
					dialogFlexFields.setFlexObject(fo);
					
					dialogFlexFields.getFlexObject().
					                 setDatatype(dialogFlexFields.getCharacteristic().getDatatype());
					
					double numberValue = rs.getDouble(idx++);
					String stringValue = rs.getString(idx++);    				
					java.sql.Date dateValue = rs.getDate(idx++);    		
					// The predefinedvalue column is read as a flag where only "Y" counts as true.
					// A null column value counts as false.
					bPredefValue = "Y".equals(rs.getString(idx++));
					long characteristicPredefValueID = -1L;
					
					if (bPredefValue) {
					    // Both numberValue and stringValue are passed, so the lookup can match on
					    // whichever the characteristic uses. A negative result sets an error
					    // message and falls back to the characteristic's default value ID.
					    characteristicPredefValueID = pdCharacteristicPredefValue.getPredefinedValueForCharacteristicID(charID, 													
	    				                                                                                                numberValue, 
	    				                                                                                                stringValue);
					    if (characteristicPredefValueID < 0) {
							text = new String("Unknown predefined Characteristic Value: ") + stringValue + numberValue;
							dialogFlexFields.setErrMessage(text);  
							characteristicPredefValueID = pdCharacteristicPredefValue.getDefaultValueForCharacteristicID(charID).getID();
					    }	    								
					}
					
					// Datentyp: 1 = Zahl, 2 = Text, 3 = Datum, 5 = vordefinierter Wert
					if (dialogFlexFields.getFlexObject().getDatatype() == 1) {
						// Splits the plain decimal form into integer and fraction digits for the
						// length checks. For example, 123.45 gives "123" and "45": with length 2
						// the three integer digits fail, and with decimals 1 the two fraction
						// digits fail.
						BigDecimal doubleValue = BigDecimal.valueOf(numberValue);
				        String defNumberValue = doubleValue.toPlainString();
				        String [] result = defNumberValue.split("\\.");				    
					    // If any restriction fails, the characteristic's default number is stored
					    // and the error message is set. Min and max are checked only when not
					    // null, and the decimals check runs only when decimals is greater than 0.
					    if ((dialogFlexFields.getCharacteristic().getMaxValue() != null && 
						    numberValue > dialogFlexFields.getCharacteristic().getMaxValue()) ||
						    (dialogFlexFields.getCharacteristic().getMinValue() != null && 
						    numberValue < dialogFlexFields.getCharacteristic().getMinValue()) ||
						    result[0].length() > dialogFlexFields.getCharacteristic().getLength() ||
						    ((dialogFlexFields.getCharacteristic().getDecimals() > 0) && 
					    	result.length > 1 && result[1].length() > dialogFlexFields.getCharacteristic().getDecimals())) {
						      text = new String("Value not according restrictions: ") + numberValue;
						      dialogFlexFields.setErrMessage(text);
						      dialogFlexFields.getFlexObject().
						      setValue(dialogFlexFields.getCharacteristic().getDefNumberValue());
					    } else {
					    	dialogFlexFields.getFlexObject().setValue(numberValue);
					    }
				    } else if (dialogFlexFields.getFlexObject().getDatatype() == 2) {
				    	// A null string, or one longer than the characteristic length, is replaced
				    	// by the default string value.
				    	if (stringValue == null || 
					    	stringValue.length() > dialogFlexFields.getCharacteristic().getLength()) {		    		
				    	      text = new String("No valid String value: ") + stringValue;
				    	      dialogFlexFields.setErrMessage(text);	
				    	      dialogFlexFields.getFlexObject().
		      			      setValue(dialogFlexFields.getCharacteristic().getDefStringValue()); 
					    } else {
					    	dialogFlexFields.getFlexObject().setValue(stringValue);
					    }			    	
	    			} else if (dialogFlexFields.getFlexObject().getDatatype() == 3) {
	    				// A null date sets only the error message and leaves the FlexObject value
	    				// unset.
	    				if (dateValue == null) {
	    					text = new String("No valid Date value ");
		      			    dialogFlexFields.setErrMessage(text);
	    				} else {
	    					dialogFlexFields.getFlexObject().setValue(dateValue);
	    				}			    	
		    		} else if (dialogFlexFields.getFlexObject().getDatatype() == 5) {
		    		    // When predefinedvalue was not "Y", the ID is still -1 here, so the
		    		    // wrapper is stored but not loaded.
		    		    CharacteristicPredefValue cpv = new CharacteristicPredefValue(characteristicPredefValueID);
		    		    dialogFlexFields.getFlexObject().setValue(cpv);
		    		    
		    		    if (characteristicPredefValueID > 0) {
		    			    this.genericLoadInfo(cpv);
		    		
		    			    // For a mandatory characteristic, the error is raised when the
		    			    // predefined value has no number and a null or empty string.
		    			    if (dialogFlexFields.getCharacteristic().isMandatory() &&
		    				   (cpv.getNumberValue() == null &&
		     				    (cpv.getStringValue() == null || cpv.getStringValue().isEmpty()))) {
		    			    	  text = new String("Characteristic code ");
		    			    	  text += characteristicCode + " is mandatory and should be filled";
		    			    	  dialogFlexFields.setErrMessage(text);
		    			    }
		    			}			    		
		    		}    			
		    		// Entries with an error message are still added, so the caller can report them
		    		// per row.
		    		dffs.add(dialogFlexFields);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// An empty list is returned when the customer has no matching status-0 rows.
		return dffs;
	}

	@Override 
	public PersistentObject getAbsObjectForErpObject(long erpObjectId) throws ServerArchipelException {
		DialogFlexFields dialogFlexFields = null;		
		String sqlStatement = null;
		Connection con = Transaction.getConnection();		
		PreparedStatement stmt = null; 		
		ResultSet rs = null;
		long dialogID;
		long charID;
		double numberValue;
		String stringValue;
		java.sql.Date dateValue;
		String text = null;
		String characteristicCode;
		boolean bPredefValue;
		 		
		try {
			// The join with customer supplies customer_id as the entity ID. This query has no
			// transfer_status filter, so rows in any status can be read.
			sqlStatement = "SELECT c.customer_id, eff.characteristiccode, eff.numbervalue, eff.stringvalue, eff.datevalue, eff.predefinedvalue " + 
					       "        FROM erp_i_dialogflexfields eff, customer c " + 
					       "        WHERE eff.entity_number1 = c.customernumber " + 
					       "          and eff.dialogcode = 'Customer' "+
					       "          AND eff.transfer_id = ?";

			stmt = con.prepareStatement(sqlStatement);   			  					 				
			
			int idx = 1;				
			stmt.setLong(idx++, erpObjectId);   				
			
			rs = stmt.executeQuery();   				
			
			// Only the first row is used, and dialogFlexFields stays null when the transfer_id is
			// not found.
			if (rs.next()) {
				idx = 1;
				dialogFlexFields = new DialogFlexFields(-1L);
				dialogFlexFields.setEntityID(rs.getLong(idx++));
				dialogID = HelperService
						.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "Customer");

						dialogFlexFields.setDialog(new Dialogs(dialogID));
						
						characteristicCode = rs.getString(idx++);
						
						charID = -1L;
						
						// Any failure of the lookup logs "Unknown Characteristic Code" with
						// PROCESS_STATUS 1 and returns null. The result set and statement are
						// closed before the log statement reuses the stmt variable, and finally
						// then closes that log statement.
						try {
							charID = HelperService.getIDByCode("CHARACTERISTIC", "CODE", 
									"characteristic_id", characteristicCode);
						} catch (Exception e) {
							text = new String("Unknown Characteristic Code");
							sqlStatement = " INSERT INTO Erp_i_Dialogflexfields_Log (TRANSFER_ID, TRANSFER_STATUS, TEXT, PROCESS_STATUS) VALUES (?, 0, ?, 1) ";
							DbUtils.close(rs, stmt);
							stmt = con.prepareStatement(sqlStatement);
							idx = 1;
							stmt.setLong(idx++, erpObjectId);
							stmt.setString(idx++, text);
							stmt.execute();
							return null;							
						}
						
						if (charID > 0) {
							dialogFlexFields.setCharacteristic(new Characteristic(charID));
							this.genericLoadInfo(dialogFlexFields.getCharacteristic());
							
							FlexObject fo = new FlexObject();
							
							dialogFlexFields.setFlexObject(fo);
							
							dialogFlexFields.getFlexObject().
							                 setDatatype(dialogFlexFields.getCharacteristic().getDatatype());							
							
							numberValue = rs.getDouble(idx++);
					    	stringValue = rs.getString(idx++);    				
					    	dateValue = rs.getDate(idx++);    		
					    	bPredefValue = (rs.getString(idx++) == "Y");			    		 
					    		                                       
					    	dialogFlexFields.setTransferId(erpObjectId);

					    	// Datentyp: 1 = Zahl, 2 = Text, 3 = Datum
					    	if (dialogFlexFields.getFlexObject().getDatatype() == 1) {
								dialogFlexFields.getFlexObject().setValue(numberValue);								
					    	} else if (dialogFlexFields.getFlexObject().getDatatype() == 2) {
								dialogFlexFields.getFlexObject().setValue(stringValue);
					    	} else if (dialogFlexFields.getFlexObject().getDatatype() == 3) {
								dialogFlexFields.getFlexObject().setValue(dateValue);							
					    	} 								
						}	    				    			
					}						
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}	
		return dialogFlexFields;
	}
	
	/**
	 * Writes one log row with TRANSFER_STATUS 0 and PROCESS_STATUS 0. Any exception is caught and
	 * dropped, so a failed insert does not stop the caller's row loop.
	 */
	private void logErrorErpFlexFields(String errorText, long erpObjectId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();  		
		PreparedStatement stmt = null; 
		String sqlStatement = null;
		
		try {
			sqlStatement = " INSERT INTO Erp_i_Dialogflexfields_Log (TRANSFER_ID, TRANSFER_STATUS, TEXT, PROCESS_STATUS) VALUES (?, 0, ?, 0) ";
			DbUtils.close(stmt);
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, erpObjectId);
			stmt.setString(idx++, errorText);
			stmt.execute();
		} catch (Exception e) {
			return;
		} finally {
			DbUtils.close(stmt);
		}		
	}
}
