package obvatia.bl.garment;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject{

    private IPDCustomer pdCustomer;    
  
    private IPDWearerEmployment pdWearerEmployment;
       
    private IPDWearer pdWearer;       
     
    private IPDWearerInventory pdWearerInventory; 
         
        ABSResourceBundle res;

        private int interfaceType;
        
     private ArrayList recordsUnimat = null;   
  
    /**
     *Gets the wearers & inventories using garment dispensers and saves them into a text file
     * 
     * @param proxyPL The process monitor where all messages are displayed.
     * @param log The log file where all messages are saved .
     * @param file the text file where the data will be saved
     * @param customerID The ID of the customer
     * @param minGDCode the lower limit of the garmnet dispensers to consider
     * @param maxGDCode the upper limit of the garment dispensers to consider
     * @param cgd the object used for exporting here, it holds other customer parameters that are needed for exporting
     * @throws IOException if there is an error saving the wearers or inventories to the buffer
     * @throws ServerArchipelException 
     */
   public void exportWearersKR(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log, BufferedWriter file
            ,long customerID, String minGDCode, String maxGDCode,CustomerGarmentDispenser cgd, int gdInterface) throws IOException,ServerArchipelException{
        
        WearerEmployment we;
        WearerInventory wi;
   
          String prdCode="";
           String sizeCode="", hlpStr;
         Customer customer =pdCustomer.getCustomerMinimalInfo(customerID);
         
         proxyPL.setMessage(res.getString(" proxyPL_Message97"));
         log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message97"));
         
         ArrayList employments = pdWearerEmployment.getEmploymentsWithGarmentDispenser(customerID,minGDCode,maxGDCode);
         
         // A null or empty result ends the export without writing anything to the file.
         if (employments ==null || employments.size()==0){
            proxyPL.setMessage("\t" + res.getString(" proxyPL_Message98"));
            log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message98"));
            return; 
         }

         // The progress bar is sized to the number of employments; it advances once per wearer,
         // not once per inventory line.
         proxyPL.setNoOfUnitsBar(employments.size());
         
         Iterator it = employments.iterator();

         Calendar cal2;
              while (it.hasNext()){
                    we =(WearerEmployment)it.next();
                
                  proxyPL.setMessage("\t" + res.getString(" proxyPL_Message71")+" "+we.getWearer().getWearerNumber());
                  log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message71")+" "+we.getWearer().getWearerNumber());
                  hlpStr ="";
                  // Interface types 3 and 4 write nothing to the file for this wearer; they only
                  // collect a record in recordsUnimat. All other types write a fixed-width "400"
                  // wearer line here and "600" inventory lines below.
                  if(interfaceType !=3 && interfaceType !=4)
                    {
                         file.write("400");
                          // The customer employee number replaces the wearer number only for
                          // interface type 2, and only when cgd is present and its wearer-ID flag
                          // is 1. In every other case the numeric wearer number is used.
                          boolean useAdminNumber = interfaceType == 2 && cgd != null && cgd.getUseWearerIDField() == 1 ;
                          hlpStr = useAdminNumber  ? we.getWearer().getCustomerEmployeeNumber() : String.valueOf(we.getWearer().getWearerNumber());
                          file.write(ABSUtil.rightPad(hlpStr,12,' '));
                          // A null card number is replaced with an empty string on the employment
                          // object itself, so the field is still padded to its full 24 characters.
                          if (we.getCardNumber()==null){
                              we.setCardNumber("");
                          }
                          file.write(ABSUtil.rightPad(we.getCardNumber(),24,' '));
                          file.write(ABSUtil.rightPad(we.getWearer().getSearchName(),40,' '));
                           if (we.getWearer().getFirstName()==null){
                              we.getWearer().setFirstName("");
                          }
                          // First names longer than 20 characters are cut to 20 so the column
                          // widths of the record stay fixed. The truncation is reported on the
                          // monitor and in the log.
                          if (we.getWearer().getFirstName().length()>20){
                               file.write(we.getWearer().getFirstName().substring(0,20));
                                proxyPL.setMessage("\t\t"+res.getString("proxyPL_Message711") );
                                    log.addMessageLinePlusNewLine( "\t\t"+res.getString("proxyPL_Message711"));
                          } else{
                              file.write(ABSUtil.rightPad(we.getWearer().getFirstName(),20,' '));
                          }
                          hlpStr=String.valueOf(customer.getNumber()).trim();
                          // The customer number is cut to its first 12 characters when longer,
                          // keeping the 12-character column. For example, "12345678901234" is
                          // written as "123456789012".
                          if(hlpStr.length()>12){
                              file.write(ABSUtil.rightPad(hlpStr.substring(0,12),12,' '));
                              proxyPL.setMessage("\t\t"+res.getString( " proxyPL_Message120")+" "+res.getString("proxyPL_Message712") );
                                log.addMessageLinePlusNewLine("\t\t"+res.getString( " proxyPL_Message120")+" "+res.getString("proxyPL_Message712"));
                          } else{
                              file.write(ABSUtil.rightPad(hlpStr,12,' '));
                          }
                          // Unlike the Unimat branch, this line dereferences the distribution
                          // point and its department without a null check.
                          hlpStr=String.valueOf(we.getDistributionPoint().getDepartment().getNumber()).trim();
                          if (hlpStr.length()>12){
                              file.write(ABSUtil.rightPad(hlpStr.substring(0,12),12,' '));
                               proxyPL.setMessage("\t\t"+res.getString(" proxyPL_Message99") +" " +res.getString("proxyPL_Message712"));
                                    log.addMessageLinePlusNewLine( "\t\t"+res.getString(" proxyPL_Message99") +" "+res.getString("proxyPL_Message712"));
                          } else{
                              file.write(ABSUtil.rightPad(hlpStr,12,' '));
                          }

                          // cgd is dereferenced here without a null check, although the
                          // useAdminNumber test above allows for a null cgd. An enhanced dispenser
                          // exports the distribution point number in this column; otherwise the
                          // cost centre code is used.
                          if (cgd.isEnhanced()){
                              hlpStr = String.valueOf(we.getDistributionPoint().getDistributionPointNumber());
                          }else {
                               hlpStr = we.getDistributionPoint().getCostCenter().getCode();
                          }

                          file.write(ABSUtil.rightPad(hlpStr,12,' '));

                          // Both dates are written as yyyyMMdd. Calendar months are zero-based, so
                          // 1 is added, and month and day are filled to two characters; for
                          // example, 5 March 2021 becomes "20210305".
                          cal2= Calendar.getInstance();
                          cal2.setTime(we.getWearer().getDateActive());
                          file.write(cal2.get(Calendar.YEAR)+ABSUtil.fill2chars(String.valueOf(1+cal2.get(Calendar.MONTH)))+ABSUtil.fill2chars(String.valueOf(cal2.get(Calendar.DAY_OF_MONTH))));
                          cal2.setTime(we.getWearer().getDateInactive());
                          file.write(cal2.get(Calendar.YEAR)+ABSUtil.fill2chars(String.valueOf(1+cal2.get(Calendar.MONTH)))+ABSUtil.fill2chars(String.valueOf(cal2.get(Calendar.DAY_OF_MONTH))));
                          hlpStr= String.valueOf(we.getGarmentDispenser().getDispenserNumber()).trim();
                          // The dispenser number column is two characters wide. A longer number
                          // keeps only its first two digits, so 123 becomes "12", and a warning is
                          // logged.
                          if(hlpStr.length()>2){
                              hlpStr=hlpStr.substring(0,2);
                               proxyPL.setMessage("\t"+res.getString("proxyPL_Message702") +" "+res.getString( " proxyPL_Message86"));
                                log.addMessageLinePlusNewLine("\t"+res.getString("proxyPL_Message702") +" "+res.getString( " proxyPL_Message86"));
                          }
                          file.write(ABSUtil.rightPad(hlpStr,2,' '));
                          // The dispense credit is cut to two characters in the same way. 150
                          // would be written as "15".
                          hlpStr= String.valueOf(we.getDispenseCredit()).trim();
                          if(hlpStr.length()>2){
                              hlpStr=hlpStr.substring(0,2);
                               proxyPL.setMessage("\t"+res.getString( "proxyPL_Message713") +" " +res.getString( " proxyPL_Message86"));
                                log.addMessageLinePlusNewLine("\t"+res.getString( "proxyPL_Message713") +" "+res.getString( " proxyPL_Message86"));
                          }
                          file.write(ABSUtil.rightPad(hlpStr,2,' '));
                         // A wearer with no function gets six blanks, so the next field still
                         // starts at the right offset.
                         if(we.getWearerFunction()==null){
                             file.write(ABSUtil.rightPad(" ",6,' '));
                         } else {
                             file.write(ABSUtil.rightPad(we.getWearerFunction().getCode(),6,' '));
                         }


                         // Each record ends with CRLF, whatever platform the server runs on.
                         file.write("\r\n");
                    }else{
                        // If the sum of dispense credits cannot be determined, the error is
                        // handled and logged, and the wearer is still exported with a maximum of
                        // 0.
                        long maxGarmNr = 0;
                        try{
                            maxGarmNr = pdWearer.getSumDispensCredit(we.getWearer().getID());
                        }catch (Exception ex){
                            ExceptionHandlerServer.handle(ex);
                            log.addMessageLinePlusNewLine("\t" + res.getString("msgErrorWhenDetMaxNrOfGarm")+ " " +  we.getWearer().getFullName());
                        }
                        String garmCode =  we.getGarmentDispenser() == null ? "" : we.getGarmentDispenser().getCode();
                        // Only wearers with a numeric garment dispenser code are added to the
                        // Unimat records. A missing dispenser gives an empty code, which is then
                        // checked with containsJustDigits.
                        if (! ABSUtil.containsJustDigits(garmCode)) {
                            log.addMessageLinePlusNewLine("\t" + res.getString("GarmentDisp_NotNumeric1")+  " " + garmCode + " " +res.getString("GarmentDisp_NotNumeric2"));
                        }else{
                            long deptNumber = 0;
                            // The list is created lazily and is never cleared here, so records
                            // from earlier calls on this prototype instance remain in it.
                            if (recordsUnimat == null){
                                recordsUnimat = new ArrayList();
                            }
                            // Department number 0 is used when the distribution point or its
                            // department is missing.
                            if (we.getDistributionPoint() != null && we.getDistributionPoint().getDepartment() != null ){
                                deptNumber = we.getDistributionPoint().getDepartment().getNumber();
                            }
                            // The function column uses the export GD code when it is non-empty,
                            // otherwise the function code, and is empty when there is no function.
                            hlpStr = this.getAddWearer(we.getWearer().getWearerNumber(),we.getWearer().getFullName(),we.getWearer()
                                    , deptNumber, garmCode, customer
                                    ,we.getWearerFunction() == null ? "" :
                                    (we.getWearerFunction().getExportGDCode()!= null  && !we.getWearerFunction().getExportGDCode().isEmpty() ? we.getWearerFunction().getExportGDCode() : we.getWearerFunction().getCode() ) ,
                                String.valueOf(we.getWearer().getSex()),  log,  maxGarmNr,-1L, "", gdInterface);
                            recordsUnimat.add(hlpStr); 
                        }
                    } 
                 if(interfaceType !=3 && interfaceType !=4)
                    {
                  //get & save wearer inventories
                         ArrayList winv =  pdWearerInventory.getWInvForInitialUpload(we.getID());


                             // A wearer with no inventory still has its "400" line; the empty
                             // inventory is only reported.
                             if (winv ==null || winv.size() ==0){
                                 proxyPL.setMessage("\t\t" + res.getString("proxyPL_Message714"));
                                 log.addMessageLinePlusNewLine("\t\t" + res.getString("proxyPL_Message714"));
                             }else{

                                 Iterator it1 = winv.iterator();
                                 
                                 while (it1.hasNext()){
                                      wi =(WearerInventory)it1.next();
                                     
                                       // The legacy product code is preferred, but a null or empty
                                       // one falls back to the product code. The null test in the
                                       // inner branch can never be true there.
                                       if(wi.getProduct().getLegacyProductCode()==null){
                                           prdCode=wi.getProduct().getCode();                                  
                                       } else {
                                           if(wi.getProduct().getLegacyProductCode()==null || wi.getProduct().getLegacyProductCode().equals("")){
                                               prdCode=wi.getProduct().getCode();
                                           } else{
                                               prdCode=wi.getProduct().getLegacyProductCode();
                                           }
                                       }
                                       // Only a null legacy size code falls back to the size code.
                                       // An empty legacy size code is written as is, unlike the
                                       // product code.
                                       if(wi.getSizeDefinition().getLegacySizeCode()==null ){
                                           sizeCode=wi.getSizeDefinition().getCode();
                                       } else {
                                           sizeCode=wi.getSizeDefinition().getLegacySizeCode();
                                       }
                                     
                                     proxyPL.setMessage("\t\t" +res.getString("proxyPL_Message715")+" "+prdCode+" "+sizeCode);
                                     log.addMessageLinePlusNewLine("\t\t" +res.getString("proxyPL_Message715")+" "+prdCode+" "+sizeCode);

                                     file.write("600");
                                     // The same wearer-identifier rule as the "400" line is
                                     // applied here, so inventory lines match their wearer line.
                                     boolean useAdminNumber = interfaceType == 2 && cgd != null && cgd.getUseWearerIDField() == 1 ;
                                     hlpStr = useAdminNumber  ? we.getWearer().getCustomerEmployeeNumber() : String.valueOf(we.getWearer().getWearerNumber());
                                     file.write(ABSUtil.rightPad(hlpStr,12,' '));

                                     file.write(ABSUtil.rightPad(prdCode,12,' '));

                                     file.write(ABSUtil.rightPad(sizeCode,12,' '));

                                     hlpStr= String.valueOf(wi.getDispenseCredit()).trim();
                                     if(hlpStr.length()>2){
                                         hlpStr=hlpStr.substring(0,2);
                                          proxyPL.setMessage("\t\t"+res.getString( "proxyPL_Message713") +" " +res.getString( " proxyPL_Message86"));
                                           log.addMessageLinePlusNewLine("\t\t\t\t"+res.getString( "proxyPL_Message713") +" "+res.getString( " proxyPL_Message86"));
                                     }
                                     file.write(ABSUtil.rightPad(hlpStr,2,' '));

                                     // Changes per week are cut to two characters and then
                                     // left-padded with zeros, so 5 is written as "05". The
                                     // dispense credit above is right-padded with spaces instead.
                                     hlpStr= String.valueOf(wi.getChangesPerWeek()).trim();
                                     if(hlpStr.length()>2){
                                         hlpStr=hlpStr.substring(0,2);
                                          proxyPL.setMessage("\t\t\t\t"+res.getString( "proxyPL_Message716") +" "+res.getString( " proxyPL_Message86"));
                                           log.addMessageLinePlusNewLine("\t\t\t\t"+res.getString( "proxyPL_Message716") +" "+res.getString( " proxyPL_Message86"));
                                     }
                                     file.write(ABSUtil.LeftPad(hlpStr,2,'0'));
                                     
                                    // The personalised garment flag is written as a single
                                    // character, "1" for personalised and "0" otherwise.
                                    hlpStr="0";
                                    if(wi.isPersonalizedGarment()){
                                        hlpStr="1";
                                    } 
                                    file.write(hlpStr);
                                    
                                    
                                     file.write("\r\n");
                                 }
                             }
                    }
                   // The bar advances once per employment, matching the unit count set from
                   // employments.size(), whichever branch was taken.
                   proxyPL.incrementBar() ;
              }   
     
       
    }    
    
}
