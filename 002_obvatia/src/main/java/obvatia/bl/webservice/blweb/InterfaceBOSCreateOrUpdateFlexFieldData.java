/*
 * Handles a web service request that creates or updates the value of one flex field (a
 * characteristic) for one entity shown in a dialog. processFlexField checks the transaction type,
 * casts the payload and calls processRequest, committing on success and rolling back on any
 * exception. processRequest validates the dialog, resolves the entity ID from its code and
 * requires the characteristic to be attached to the dialog and active. It then either creates a
 * new DialogFlexFields record or stores the existing one with the new value. Values are parsed and
 * checked against the characteristic's datatype and limits, and each rejection raises an
 * ABSWebServiceException whose FFD code becomes the error of the response.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.FlexObject;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.ProcessCreateOrUpdateFlexField;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.createorupdateflexfielddatarequest.CreateOrUpdateFlexFieldDataRequest;

import java.math.BigDecimal;
import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSCreateOrUpdateFlexFieldData extends InterfaceBOSGenericFlexField {

  @AbsTransactional(doCommit = true)
  public String processFlexField(Session session, Object objType, ABSServiceHeader header) throws ServerArchipelException, ABSWebServiceException {
    initializeWebServiceForUsage(hasFLEXFIELDS, "FLEXFIELDS");
    logger.debug(objType);
    String response = "";
    String returnCode = "OK";
    String errorCode = null;
    String errorMessageDetailed = null;
    try {
      if (this.isCreateOrUpdateModeOnly(header)) {

        // The payload must be a CreateOrUpdateFlexFieldDataRequest; any other type throws
        // ClassCastException, which the generic catch reports as "Error".
        CreateOrUpdateFlexFieldDataRequest flexFieldDataRequest = (CreateOrUpdateFlexFieldDataRequest) objType;
        processRequest(flexFieldDataRequest);
        Transaction.commit();
      } else {
        throw new ABSWebServiceException("ABS006", "Transaction " + header.getTransactionType() + " not allowed!");
      }
    } catch (ABSWebServiceException wex) {
      Transaction.rollback();
      errorCode = wex.getMessage();
      errorMessageDetailed = wex.getAditionalErrorMessage();
      returnCode = "ERROR";
    } catch (Exception ex) {
      Transaction.rollback();
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error! " + ex.getMessage());
      errorCode = "Error";
      errorMessageDetailed = "Error in processing: " + ex.getMessage();
      returnCode = "ERROR";
    } finally {
      // When web service logging is on and no response text exists, the XML from
      // ProcessCreateOrUpdateFlexField.convertToXML(null) becomes the response that is logged and
      // returned; a conversion failure is only logged.
      if (this.createWebServiceLog && (response == null || response.equals(""))) {
        {
          try {
            response = ProcessCreateOrUpdateFlexField.convertToXML(null);
          } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
          }
        }
      }
      try {
        setWebServiceLogAndMessageResponse(header, errorCode, errorMessageDetailed, returnCode, response);
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
    return response;
  }

  public void processRequest(CreateOrUpdateFlexFieldDataRequest flexFieldRequest) throws Exception {
    // The dialog is validated first because the entity lookup, the characteristic check and the
    // record lookup all depend on it; finding no record for dialog, characteristic and entity
    // leads to a create, otherwise to an update.
    Dialogs dialog = validateDialog(flexFieldRequest.getDialog());
    long entityID = validateEntity(dialog, flexFieldRequest.getEntityCode());
    Characteristic characteristic = validateCharacteristicOfDialog(flexFieldRequest, dialog);
    DialogFlexFields existingDialogFlexField = retrieveDialogFlexField(dialog.getID(), characteristic.getID(), entityID);

    if (existingDialogFlexField == null) {
      createNewDialogFlexField(characteristic, dialog, entityID, flexFieldRequest.getValue());
    } else {
      updateValueOfDialogFlexField(existingDialogFlexField, characteristic, flexFieldRequest.getValue());
    }

  }

  /**
   * Returns only an active characteristic of the dialog: FFD001 when none is found, FFD002 when it
   * is inactive.
   */
  private Characteristic validateCharacteristicOfDialog(CreateOrUpdateFlexFieldDataRequest flexFieldRequest, Dialogs dialog) throws ABSWebServiceException {
    Characteristic characteristic = super.validateCharacteristicOfDialog(flexFieldRequest.getFlexFieldsCode(), dialog);
    if (characteristic != null) {
      if (characteristic.isActive()) {
        return characteristic;
      } else {
        throw new ABSWebServiceException("FFD002");
      }
    } else {
      throw new ABSWebServiceException("FFD001");
    }
  }

  /**
   * Maps the dialog code to a table and its code column. Customer codes are customer numbers, so "
   * 42 " is trimmed to 42L, while "A42" fails with FFD004. For any other dialog code the table and
   * column names stay null and are passed to the lookup as they are.
   */
  protected long validateEntity(Dialogs dialog, String entityCode) throws ABSWebServiceException {
    long entityID;
    String tableName = null;
    String fieldName = null;
    Object entityCodeValue = entityCode;
    switch (dialog.getCode()) {
      case "Customer": {
        tableName = "Customer";
        fieldName = "customernumber";
        try {
          entityCodeValue = Long.valueOf(entityCode.trim());
        } catch (NumberFormatException nfe) {
          throw new ABSWebServiceException("FFD004");
        }
        break;
      }
      case "Product": {
        tableName = "Product";
        fieldName = "code";
        break;
      }
      case "ProductGroup": {
        tableName = "ProductGroup";
        fieldName = "code";
        break;
      }
      case "BusinessUnit": {
        tableName = "BusinessUnit";
        fieldName = "code";
        break;
      }
    }

    try {
      // The ID column is the table name plus "_ID", e.g. Product gives Product_ID looked up by
      // code; any exception here is logged and reported as FFD003.
      entityID = (long) HelperService.getIDByCode(tableName, fieldName, tableName + "_ID", entityCodeValue);
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
      throw new ABSWebServiceException("FFD003");
    }
    return entityID;
  }

  /**
   * A null result makes processRequest create a new record; an ABSWebServiceException from the
   * load is rethrown unchanged.
   */
  protected DialogFlexFields retrieveDialogFlexField(long dialogID, long characteristicID, long entityID) throws ABSWebServiceException {
    DialogFlexFields foundDialogFlexField = null;
    try {
      foundDialogFlexField = pdDialogFlexFields.loadDialogFlexField(entityID, dialogID, characteristicID);
    } catch (Exception ex) {
      // A non-web-service exception is reported as ABS999; with levelLog NEVER_LOG (2) it is not logged.
      if (!(ex instanceof ABSWebServiceException)) {
        if (levelLog != 2)
          ExceptionHandlerServer.handleWithLogOnly(ex, "");
        throw new ABSWebServiceException("ABS999");
      } else {
        if (ex instanceof ABSWebServiceException) {
          throw (ABSWebServiceException) ex;
        }
      }
    }
    return foundDialogFlexField;
  }

  private void createNewDialogFlexField(Characteristic characteristic, Dialogs dialog, long entityID, String value) throws ABSWebServiceException, ServerArchipelException {
    DialogFlexFields newDialogFlexField = new DialogFlexFields();
    newDialogFlexField.setCharacteristic(characteristic);
    newDialogFlexField.setDialog(dialog);
    newDialogFlexField.setEntityID(entityID);
    FlexObject flexObject = validateAndRetrieveDialogFlexFieldValue(value, characteristic);
    newDialogFlexField.setFlexObject(flexObject);
    pdDialogFlexFields.create(newDialogFlexField);
  }

  private void updateValueOfDialogFlexField(DialogFlexFields existingDialogFlexField, Characteristic characteristic, String value) throws ABSWebServiceException, ServerArchipelException {
    FlexObject flexObject = validateAndRetrieveDialogFlexFieldValue(value, characteristic);
    existingDialogFlexField.setFlexObject(flexObject);
    pdDialogFlexFields.store(existingDialogFlexField);
  }

  /**
   * Any datatype other than these four yields null, which the callers set as the record's flex
   * object.
   */
  private FlexObject validateAndRetrieveDialogFlexFieldValue(String value, Characteristic characteristic) throws ABSWebServiceException {
    // datatypes: 1 number, 2 string, 3 date, 5 predefined value
    switch (characteristic.getDatatype()) {
      case 1:
        return validateDataTypeNumberAndRestrictions(value, characteristic);
      case 2:
        return validateDataTypeStringAndRestrictions(value, characteristic);
      case 3:
        return validateDataTypeDateAndRestrictions(value, characteristic);
      case 5:
        return validateDataTypePredefinedValueAndRestrictions(value, characteristic);
      default:
        return null;
    }

  }

  private FlexObject createFlexObject(Characteristic characteristic, Object value) {
    FlexObject flexObject = new FlexObject();
    flexObject.setDatatype(characteristic.getDatatype());
    flexObject.setValue(value);
    return flexObject;
  }

  /**
   * The value is trimmed and parsed as a double; unparsable text gives FFD004. The integer part is
   * then limited to getLength characters, the fraction to getDecimals digits, and min and max are
   * checked when set.
   */
  private FlexObject validateDataTypeNumberAndRestrictions(String value, Characteristic characteristic) throws ABSWebServiceException {
    double valueDouble = 0;
    try {
      valueDouble = Double.parseDouble(value.trim());
    } catch (NumberFormatException nfe) {
      throw new ABSWebServiceException("FFD004");
    }
    BigDecimal doubleValue = BigDecimal.valueOf(valueDouble);
    // BigDecimal.valueOf uses the double's string form, so "5" becomes "5.0" and splits into "5"
    // and "0"; for "-12.5" the integer part "-12" counts the sign, giving length 3.
    String defNumberValue = doubleValue.toPlainString();
    // we have to make a difference between length and decimals...
    String result[] = defNumberValue.split("\\.");

    // With length 3 and 2 decimals, "123.45" passes but "1234.5" fails with FFD005; the decimals
    // check applies only when getDecimals is above 0, so with 0 decimals any fraction length is
    // accepted.
    if ((characteristic.getMaxValue() != null && valueDouble > characteristic.getMaxValue()) ||
            (characteristic.getMinValue() != null && valueDouble < characteristic.getMinValue()) ||
            result[0].length() > characteristic.getLength() || (characteristic.getDecimals() > 0 && result.length > 1 && result[1].length() > characteristic.getDecimals())) {
      throw new ABSWebServiceException("FFD005");
    }
    return createFlexObject(characteristic, valueDouble);
  }

  private FlexObject validateDataTypeStringAndRestrictions(String stringValue, Characteristic characteristic) throws ABSWebServiceException {
    // A null value or one longer than getLength gives FFD005; an empty string passes whenever
    // getLength is 0 or more.
    if (stringValue != null && stringValue.length() <= characteristic.getLength()) {
      return createFlexObject(characteristic, stringValue);
    } else {
      throw new ABSWebServiceException("FFD005");
    }
  }

  private FlexObject validateDataTypeDateAndRestrictions(String dateValue, Characteristic characteristic) throws ABSWebServiceException {
    // The text must parse with the pattern yyyy-MM-dd; a null result from ABSUtil.getDate is
    // reported as FFD004, and the stored value is a java.sql.Date.
    Date date = ABSUtil.getDate(dateValue, "yyyy-MM-dd");
    if (date != null) {
      FlexObject flexObject = createFlexObject(characteristic, date);
      return flexObject;
    } else {
      throw new ABSWebServiceException("FFD004");
    }
  }

  private FlexObject validateDataTypePredefinedValueAndRestrictions(String value, Characteristic characteristic) throws ABSWebServiceException {
    // A characteristic with no predefined values rejects every value with FFD005.
    if (characteristic.getCharacteristicsPredefValues() != null && !characteristic.getCharacteristicsPredefValues().isEmpty()) {
      FlexObject flexObject = null;
      // Matching uses an exact, case-sensitive equals on each predefined string value; if several
      // match, the last one wins, and the stored value is the CharacteristicPredefValue object
      // itself rather than the text.
      for (CharacteristicPredefValue predefValue : characteristic.getCharacteristicsPredefValues()) {
        if (predefValue.getStringValue().equals(value)) {
          flexObject = createFlexObject(characteristic, predefValue);
        }
      }

      if (flexObject == null) {
        throw new ABSWebServiceException("FFD005");
      }
      return flexObject;
    } else {
      throw new ABSWebServiceException("FFD005");
    }
  }

}
