package obvatia.dal.garment;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductConversionSize;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.dto.product.DTOProductConversion;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class ReplacementRenewalProcedure implements MethodObject 
{
			
		private ResourceBundle res;
		private Session session = AppServer.getCurrentSession();
		private IPDWearerInventory pdWearerInventory;
		private IPDWearerInvPrice pdWearerInvPrice;
		private IPDProductListPerCustomer pdPLPC;
		private IPDUniqueItemFlag pdUniqueItemFlag;
		private IPDProduct pdProduct;
		private IPDSizeDefinition pdSizeDefinition;
		private IPDProductConversion pdProductConversion;
		private IPDProductConversionSize pdProductConversionSize;
		private IPDProductConversionLine pdProductConversionLine;
		private IPDPhaseOutWearerInventory pdPhaseOutWearerInventory;
		private IPDFinishingMethod pdFinishingMethod;
		private int difCircMethod = 0;
	
		private String composeErrorMessage(ProxyCallbackProgressListenerWithLogger proxyPL, String errorMessage, 
			                               ProcessLogFile logFile, String message) throws ServerArchipelException
		{
			if (proxyPL != null)
			{
				proxyPL.setErrorMessage(message);
			}	
			logFile.addLine(message);
			// The first error message is kept. Later messages are only logged and passed to the
			// listener.
			if (errorMessage == null)
			{
				errorMessage = message;
			}
			return errorMessage;
		}
		
		private String setUniqueItemFlagFreeText(ReasonCode reasonCode, ReasonCode reasonCodeFreeOfCharge,
													WorkOrder wo, UniqueItemNonPool uinp, UniqueItemFlag uif)
		{
			String descr = "";
			// The free-of-charge reason is used only for free extra garments and only when that
			// reason is present. Otherwise reasonCode must be non-null.
			if (uinp.isFreeExtraGarment() && reasonCodeFreeOfCharge != null)
			{
				if (reasonCodeFreeOfCharge.getDescription(session.getCurrentLanguage()) != null)
				{
					descr = reasonCodeFreeOfCharge.getDescription(session.getCurrentLanguage()).getDescription();
				}
				uif.setFreeText(res.getString("msg_repl_uif_FreeText")+wo.getWorkOrderNumber()+">,<"+
						reasonCodeFreeOfCharge.getCode()+" "+descr+"> "+
						ABSUtil.getABSDateFormatted(session.getLocale(), wo.getEntryDate()));
			}
			else
			{
				if (reasonCode.getDescription(session.getCurrentLanguage()) != null)
				{
					descr = reasonCode.getDescription(session.getCurrentLanguage()).getDescription();
				}
				uif.setFreeText(res.getString("msg_repl_uif_FreeText")+wo.getWorkOrderNumber()+">,<"+
								reasonCode.getCode()+" "+descr+"> "+
								ABSUtil.getABSDateFormatted(session.getLocale(), wo.getEntryDate()));
			}
			// Free text is capped at 80 characters. The work order number, reason code and date
			// are appended in that order, so the date is cut first when the text is too long.
			if (uif.getFreeText().length() > 80)
			{
				uif.setFreeText(uif.getFreeText().substring(0, 80)); // freetext is max 80 chars
			}
			// Returns the reason description, which is empty when the reason has no description in
			// the current language.
			return descr;
		}
		
		private UniqueItemFlag prepareUniqueItemFlag(Flag flag, UniqueItemNonPool uinp)
				throws ServerArchipelException
		{
			UniqueItemFlag uif = new UniqueItemFlag(flag.getID());
			uif.setFlagType(flag.getFlagType());
			// 'U' updates an existing flag row for this item and 'I' inserts a new one, so the
			// same flag is never inserted twice.
			if ( pdUniqueItemFlag.existsFlagForUniqueItem(flag.getID(), uinp.getID()))
			{
				uif.setDbFlag('U');
			}
			else
			{
				uif.setDbFlag('I');
			}
			return uif;
		}

	
		/**
		 * This method creates a new wearerinventory dto that is used to replace the original wearerinventory
		 * @param phaseOutWi, the wearerinventory that will be put mutation
		 * @param alternativeSizeID, a different size then the matching size
		 * @param alternativeEmblemTemplateID, a different emblemtemplatenID
		 * @return the phase-out dto, or null when no product conversion applies
		 * @throws ServerArchipelException
		 */
		private DTOPhaseOutWearerInventory buildPhaseOutWearerInventoryDTO(WearerInventory phaseOutWi, long alternativeSizeID, 
																		   long alternativeEmblemTemplateID) throws ServerArchipelException
		{

			long custID = phaseOutWi.getWearerEmployment().getWearer().getCustomer().getID();
			long prodID = phaseOutWi.getProduct().getID();
			long sizeID = phaseOutWi.getSizeDefinition().getID();
			long finMethID = phaseOutWi.getFinishingMethod().getID();
			DTOProductConversion dtoProdConv = null;
			ProductConversionSize pcSize = null;
			long destSizeID = -1;
			long destFmID = -1;
			EmblemTemplate destEmblemTemplate = null;
			DTOPhaseOutWearerInventory dtoPhaseOutWi = null;
			
			try
			{
				// lookup product conversion (dto)
				dtoProdConv = pdProductConversion.getProductConversionDTO(custID, prodID, true, -1);
				// With no active conversion for the product, null is returned and nothing is added
				// to the employment.
				if (dtoProdConv != null)
				{
					// lookup conversion size
					pcSize = pdProductConversionSize.getProductConversionSize (dtoProdConv.getID(), sizeID);
					
					// set destination size. If user provides size, use that one.
					// if no size provided by user, choose original mapping, otherwise the size is unknown
					if (alternativeSizeID != -1)
					{
						destSizeID = alternativeSizeID;
					}
					else
					{
						if (pcSize != null)
						{
							destSizeID = (pcSize.getDestinationSizeDefinition() != null) ? pcSize.getDestinationSizeDefinition().getID() : -1;
						}
						else
						{
							destSizeID = -1; //unknown
						}
					}
					
					// get source productlistpercustomer
					ProductListPerCustomer sourcePLPC = pdPLPC.getProductListPerCustomer(null, custID, prodID, sizeID, 
							                                                            finMethID, -1, false, true);

					// find a productconversionline containing the source plpc
					ProductConversionLine pcLine = pdProductConversionLine.getProductLineToConvertTo(sourcePLPC.getID(), -1);
					if (pcLine != null)
					{
						destFmID = (pcLine.getDestinationPLPC().getFinishingMethod() != null) ? 
								pcLine.getDestinationPLPC().getFinishingMethod().getID() : -1;	
					}
					
					// clone a phase-in wearer inventory
					WearerInventory phaseInWi = (WearerInventory) phaseOutWi.makeCopy();
					if (phaseInWi != null)
					{
						phaseInWi.setProduct(new Product(dtoProdConv.getProductID()));
						pdProduct.load(phaseInWi.getProduct());							
						phaseInWi.setSizeDefinition(new SizeDefinition(destSizeID));
						pdSizeDefinition.load(phaseInWi.getSizeDefinition());
						phaseInWi.setFinishingMethod(new FinishingMethod(destFmID));
						pdFinishingMethod.load(phaseInWi.getFinishingMethod());
						// The phase-in copy starts with zero quantities and takes the conversion
						// start date, so it holds no stock until it is filled.
						phaseInWi.setMaxInventory(0);
						phaseInWi.setMaxFreeOfCharge(0);
						phaseInWi.setCircInventory(0);
						phaseInWi.setFreeOfChargerQty(0);
						phaseInWi.setChangesPerWeek(0);						
						phaseInWi.setDateActive(dtoProdConv.getStartDate());		
						
						if (alternativeEmblemTemplateID != -1)
						{		
							destEmblemTemplate = new EmblemTemplate(alternativeEmblemTemplateID);
						}
						else
						{
							// An emblem template ID of 0 or less on the conversion means no
							// emblem.
							destEmblemTemplate = (dtoProdConv.getEmblemTemplateID() > 0) ? new EmblemTemplate(dtoProdConv.getEmblemTemplateID()) : null;
						}
						
						phaseInWi.setEmblemTemplate(destEmblemTemplate);
						
						dtoPhaseOutWi = new DTOPhaseOutWearerInventory();
						dtoPhaseOutWi.setPhaseOutWearerInventory(phaseOutWi);
						dtoPhaseOutWi.setPhaseInWearerInventory(phaseInWi);
						// The size mapping is kept only when the chosen destination size is the
						// mapped one; an alternative size given by the caller drops it, as does a
						// mapping with no destination size.
						dtoPhaseOutWi.setProductConversionSize(
								((pcSize != null && pcSize.getDestinationSizeDefinition() != null) && (pcSize.getDestinationSizeDefinition().getID() == destSizeID)) ?
								pcSize : null);
						// The DTO is also registered on the employment, so callers see it even
						// when they ignore the return value.
						phaseOutWi.getWearerEmployment().getWearerInventoriesForProductConversion().add(dtoPhaseOutWi);				
					}
				}
			}
			catch (Exception Ex)
			{
				ExceptionHandlerServer.handle(Ex, session.getSysUserProfile().getName());			
			}	
			return dtoPhaseOutWi;
		}

		
		private void linkByPhaseOutWearerInventory(long customerID, WearerInventory sourceWi, 
				WearerInventory destinationWi, boolean createPowi) throws Exception
		{
			PhaseOutWearerInventory storePowi = new PhaseOutWearerInventory(sourceWi.getID());
			storePowi.setPhaseInWearerInventory(destinationWi);
			
			// set productConversionSize if its destination size equals the source size
			ProductConversionSize newPcs = null;
			DTOProductConversion pc = pdProductConversion.getProductConversionDTO(customerID, sourceWi.getProduct().getID(), true, -1);
			if (pc != null)
			{
				ProductConversionSize pcs = pdProductConversionSize.getProductConversionSize(pc.getID(), sourceWi.getSizeDefinition().getID());	
				// The size mapping is attached only when it maps the source size onto itself, so a
				// conversion that changes the size stores no mapping here.
				newPcs = (pcs != null && pcs.getDestinationSizeDefinition() != null &&
								pcs.getDestinationSizeDefinition().getID() == sourceWi.getSizeDefinition().getID()) ?
								pcs : 
								null;	
			}
			storePowi.setProductConversionSize(newPcs);
			if ((destinationWi.getProduct() != null) &&
				(destinationWi.getProduct().getCode() != null))
			{
				sourceWi.setPhaseInProductCode(destinationWi.getProduct().getCode());
			}
			if ((destinationWi.getSizeDefinition() != null) &&
					(destinationWi.getSizeDefinition().getCode() != null))	
			{
				sourceWi.setPhaseInSizeCode(destinationWi.getSizeDefinition().getCode());			
			}
			// createPowi chooses between inserting a new phase-out link and storing an existing
			// one.
			if (createPowi)
			{
				pdPhaseOutWearerInventory.create(storePowi);
			}
			else
			{
				pdPhaseOutWearerInventory.store(storePowi);
			}
		}
		
		/**
		 * Based on the given replacementRenewal, the eventually destination product will be filled in
		 * @param replace
		 * @param customerID
		 * @return true if the destination was set from a committed product conversion
		 * @throws ServerArchipelException
		 */
		private boolean setDestinationProductAsConvertedProduct(ReplacementRenewal replace, long customerID) throws ServerArchipelException
		{
			long product_id = 0;
			long size_id = 0;
			long  finishing_id = -1;
			if ( (replace != null) && (replace.getProduct() != null) && 
				 (replace.getSize() != null || replace.getDestSize() != null) )
			{
				product_id = replace.getProduct().getID();
				// The current size wins over the destination size as the lookup key.
				size_id = (replace.getSize() != null) ? replace.getSize().getID() : replace.getDestSize().getID();
				finishing_id = (replace.getFinishingMethod() != null) ? replace.getFinishingMethod().getID() : -1;
				ProductListPerCustomer sourcePLPC = pdPLPC.getProductListPerCustomer(null, customerID, product_id, size_id, 
						                                                            finishing_id, -1, false, true);

				if (sourcePLPC == null )
				{
					return false;
				}
				ProductConversionLine conversionLine =  pdProductConversionLine.getProductLineToConvertTo(sourcePLPC.getID(), -1);
				if (conversionLine != null)
				{
					ProductConversion productConversion = conversionLine.getProductConversion();

					// Only a conversion with status 1 may drive the destination; any other status
					// leaves the replacement untouched and returns false.
					if (productConversion.getStatus() != 1)
					{
						return false;
					}
					
					pdPLPC.loadInfo(conversionLine.getDestinationPLPC());
				
					// only convert when the conversion starts on or before the replacement start date
					if (ABSUtil.compareSQLDates(productConversion.getStartDate(), replace.getStartDate()) <= 0)
					{
						replace.setDestProduct(productConversion.getDestinationProduct());
						// The converted size may depend on the wearer inventory, not only on the
						// source size.
						long sizeToConvertTo = pdProductConversionSize.getSizeToConvertTo(productConversion.getID(), size_id, replace.getWearerInventoryId());
						replace.setDestSize(new SizeDefinition(sizeToConvertTo));
						pdSizeDefinition.loadInfo(replace.getDestSize());					
						replace.setDestFinishingMethod(conversionLine.getDestinationPLPC().getFinishingMethod());
						pdFinishingMethod.loadInfo(replace.getDestFinishingMethod());
						replace.setDestStartDate(productConversion.getStartDate()); 
						return true;
					}
					else
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		
		/**
		 * This method create a new wearerinventory based e.g. on the sourceWearerinventory or replacement-parms 
		 * @param wi
		 * @param we
		 * @param replace
		 * @param replacedQty
		 * @return the new destination wearerinventory
		 * @throws ServerArchipelException
		 */
		private WearerInventory createDestinationWearerInventory(WearerInventory wi, WearerEmployment we,
							ReplacementRenewal replace, int replacedQty) throws ServerArchipelException
		{
			WearerInventory destWi = new WearerInventory();
			destWi.setWearerEmployment(we);
			destWi.setProduct((replace.getDestProduct() == null) ? wi.getProduct() : replace.getDestProduct());
			destWi.setSizeDefinition((replace.getDestSize() == null) ? wi.getSizeDefinition() : replace.getDestSize());
			destWi.setFinishingMethod((replace.getDestFinishingMethod() == null) ? wi.getFinishingMethod() : replace.getDestFinishingMethod());
			
			// The emblem, special grade and season follow the same three-way rule. A positive
			// destination ID is used, a destination with ID 0 or less clears the field, and a
			// missing destination keeps the source value.
			if (replace.getDestEmblemTemplate() != null && replace.getDestEmblemTemplate().getID() > 0)
			{
				destWi.setEmblemTemplate(replace.getDestEmblemTemplate());
			}
			else if (replace.getDestEmblemTemplate() != null && replace.getDestEmblemTemplate().getID() <= 0) 
			{
				destWi.setEmblemTemplate(null);
			}
			else
			{
				destWi.setEmblemTemplate(wi.getEmblemTemplate());
			}
			if (replace.getDestSpecialGrade() != null && replace.getDestSpecialGrade().getID() > 0)
			{
				destWi.setSpecialGrade(replace.getDestSpecialGrade());
			}
			else if (replace.getDestSpecialGrade() != null && replace.getDestSpecialGrade().getID() <= 0) 
			{
				destWi.setSpecialGrade(null);
			}
			else
			{
				destWi.setSpecialGrade(wi.getSpecialGrade());
			}
			destWi.setMaxFreeOfCharge(wi.getMaxFreeOfCharge());
			destWi.setChangesPerWeek((replace.getDestChangesPerWeek() > 0) ? replace.getDestChangesPerWeek() : wi.getChangesPerWeek());
			destWi.setCircInventory(0);
			destWi.setFreeOfChargerQty(0);
			// With difCircMethod 2 the new maximum equals the replaced quantity. Otherwise a
			// positive destination maximum wins over the source maximum, so 0 or less keeps the
			// source value.
			destWi.setMaxInventory(
					(difCircMethod == 2) ? replacedQty : 
						(replace.getDestMaxInventory() > 0 ? replace.getDestMaxInventory() : wi.getMaxInventory()));
			
			// Set dateFrom and dateUnTil. Within wearer borders
			Date startDate = (replace.getDestStartDate() == null) ? wi.getDateActive() : replace.getDestStartDate();
			// The start date is clamped to the wearer's active date. For example, a source that is
			// active before the wearer starts gets the wearer's start date.
			if (ABSUtil.compareSQLDates(startDate, we.getWearer().getDateActive()) < 0)
			{
				startDate = we.getWearer().getDateActive();
			}
			destWi.setDateActive(startDate);
			Date endDate = (replace.getDestEndDate() == null) ? wi.getDateInActive() : replace.getDestEndDate();
			// The end date is clamped in the same way to the wearer's inactive date, so the new
			// inventory never outlives the wearer.
			if (ABSUtil.compareSQLDates(endDate, we.getWearer().getDateInactive()) > 0)
			{
				endDate = we.getWearer().getDateInactive();
			}
			destWi.setDateInActive(endDate);
			destWi.setSwingSuitStatus(wi.getSwingSuitStatus());
			if (replace.getDestSeason() != null && replace.getDestSeason().getID() > 0)
			{
				destWi.setSeason(replace.getDestSeason());
			}
			else if (replace.getDestSeason() != null && replace.getDestSeason().getID() <= 0)
			{
				destWi.setSeason(null);
			}
			else
			{
				destWi.setSeason(wi.getSeason());
			}
			destWi.setReturnedQty(0);
			destWi.setQtyToBeReturnedDecreaseMax(0);
			destWi.setQtyToBeReturnedReplacement(0);
			
			destWi.setTemporaryRentStopStartDate(wi.getTemporaryRentStopStartDate());	
			destWi.setTemporaryRentStopEndDate(wi.getTemporaryRentStopEndDate());
			destWi.setRemark(wi.getRemark());
			// -999 means no dispense credit was given for the destination, so the source credit is
			// copied. Any other value, including 0 or a negative one, is used as given.
			if (replace.getDestDispenseCredit() != -999)
			{
				destWi.setDispenseCredit(replace.getDestDispenseCredit());
			}
			else
			{
				destWi.setDispenseCredit(wi.getDispenseCredit());
			}
			destWi.setPersonalizedGarment(wi.isPersonalizedGarment());			
			// Set modifications
			ArrayList modifications = new ArrayList();
			// There are three modification slots, stored with sequence numbers 1 to 3. An ID of -2
			// leaves the slot empty. -1 carries over the source modification for that slot, if the
			// source has one. Any other ID inserts that modification.
			for (int j=0; j<3;j++) 
			{
				if (replace.getDestModification(j).getID() != -2)
				{
					if (replace.getDestModification(j).getID() == -1)
					{ //- no strategy has been set for this modification
						WearerInventoryModification wim = getModification(wi.getID(), destWi.getProduct().getID(), (short)(j+1));
						if (wim != null) 
						{
							modifications.add(wim);
						}
					}
					else
					{
						WearerInventoryModification wim = new WearerInventoryModification(replace.getDestModification(j).getID());							
						wim.setSequenceNumber((short)(j+1));
						wim.setDbFlag('I');
						modifications.add(wim);
					}				
				}
			}
			destWi.setAllModifications(modifications);

			// set Prices
			if (replace.getDestPrice() == null && !replace.isNullPrice())
			{
				ArrayList prices = pdWearerInvPrice.loadAll(wi.getID());
				if (prices != null)
				{
					Iterator priceIterator = prices.iterator();			
					while (priceIterator.hasNext())
					{
						WearerInvPrice wip = (WearerInvPrice)priceIterator.next();							
						wip.setDbFlag('I');								
					}
				}
				destWi.setDefaultPrices(prices);
			}
			else if (replace.getAllPrices() != null)
			{
				ArrayList prices = new ArrayList();
				Iterator allPricesIterator = replace.getAllPrices().iterator();
				while (allPricesIterator.hasNext())
				{
					WearerInvPrice wip = (WearerInvPrice)allPricesIterator.next();						
					wip.setDbFlag('I');
					// Prices that are not yet bound to an inventory are attached to the new
					// destination. Prices that are already bound keep their owner.
					if (wip.getWearerInventory() == null)
					{
						wip.setWearerInventory(destWi);									
					}
					prices.add(wip);	
				}
				destWi.setDefaultPrices(prices);
			}
			return destWi;
		}
		
		/**
		 * Based on the replacementRenewal, get a correct destination inventory
		 * @param employmentID
		 * @param replace
		 * @return the matching destination inventory, or null if none is found
		 * @throws ServerArchipelException
		 */
		private WearerInventory getDestinationInventory (long employmentID, ReplacementRenewal replace) throws ServerArchipelException 
		{
			Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try
			{
				long statusInCirculationID = AppServer.getInstance().getStatusID("UI",
						"20",session.getLocale());
				// Both subqueries count items with the in-circulation status, status type "UI"
				// code "20". countCOG counts customer-owned items and countLease counts non-owned
				// items that have lease weeks. The status parameter is therefore bound twice.
				String sqlStatement = "select a.wearerinventory_id, " +
						       " (select count(ui.uniqueitem_id)" +
						         " from uniqueitem ui, uniqueitemnonpool uinp" +
						         " where uinp.wearerinventory_id = a.wearerinventory_id and" +
						               " ui.uniqueitem_id = uinp.uniqueitem_id and" +
						               " ui.customerowned = 'Y' and ui.status_id = ?) countCOG," +
						       " (select count(ui.uniqueitem_id)" +
						         " from uniqueitem ui, uniqueitemnonpool uinp" +
						         " where uinp.wearerinventory_id = a.wearerinventory_id and" +
						               " ui.uniqueitem_id = uinp.uniqueitem_id and" +
						               " ui.customerowned = 'N' and ui.leaseweeks is not null and ui.status_id = ?) countLease" +
						  " from wearerinventory a " +
						  " where a.weareremployment_id = ? and a.product_id = "+String.valueOf(replace.getDestProduct().getID());
				
			    // Without a destination size, any size of the product matches.
			    if (replace.getDestSize() != null)
			    {
			        sqlStatement = sqlStatement + " and a.sizedefinition_id = "+String.valueOf(replace.getDestSize().getID());				
			    }
				stmt = con.prepareStatement(sqlStatement);
			    stmt.setLong(1, statusInCirculationID);
			    stmt.setLong(2, statusInCirculationID);				
			    stmt.setLong(3, employmentID);
			    rs = stmt.executeQuery();
			    // The counts from the query are put on the loaded inventory after load, so they
			    // are not overwritten by it.
			    if (rs.next())
			    {
			    	long id = rs.getLong(1);
			    	WearerInventory wi = new WearerInventory(id);
			    	pdWearerInventory.load(wi);
			    	wi.setCircInvCOG(rs.getInt(2));
			    	wi.setCircInvLease(rs.getInt(3));
			    	return wi;
			    }
			    return null;
			} 
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
				return null;
			}
			finally
			{
				try
				{
					DbUtils.close(rs, stmt);
				}
				catch (Exception e)
				{
					ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());			
				}
			}
		}
}
