package obvatia.bl.webservices.ra;

import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dto.ra.InvoiceDTO;
import obvatia.dto.ra.InvoiceLineDTO;
import obvatia.dto.ra.SafetyDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {

	/**
	 * Builds the safety checks due on the route's driving date for the route's truck and plant.
	 * Returns null, not an empty list, when the lookup gives null or no check is due. Any
	 * exception is logged and whatever was collected so far is returned.
	 */
	private List<SafetyDTO> exportSafetyChecksPerRoute(RouteControl rc) {
		List<SafetyDTO> safetyDTOList = null;
		SafetyDTO safetyDTO = null;
		
		try {

			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("code", 1, rc.getTruck().getCode(), 9);
			sc.addCondition("plant", 1, Long.valueOf(rc.getPlant().getID()), 9);

			ArrayList checks = pdSafetyCheckPerTruck.getCollection(sc);

			if (checks == null) {
				return null;
			}
			for (Iterator it = checks.iterator(); it.hasNext(); ) {
				SafetyCheckPerTruck sct = (SafetyCheckPerTruck)it.next();

				boolean addCheck = false;

				// a last check date equal to the max date means the check was never done
				if (ABSUtil.compareSQLDates(sct.getLastCheckDate(), ABSUtil.getABSMaxDate()) == 0) {
					addCheck = true;
				} else {
					Date date = sct.getLastCheckDate();

					// Frequency 0 adds 1 day, 1 adds 7 and 2 adds 30. Any other value leaves the
					// date unchanged, so the check is due on any driving date on or after the last
					// check date.
					switch (sct.getSafetyCheck().getFrequency()) {
					case 0:
						date = ABSUtil.getDatePlusDays(date, 1);
						break;
					case 1:
						date = ABSUtil.getDatePlusDays(date, 7);
						break;
					case 2:
						date = ABSUtil.getDatePlusDays(date, 30);
					}
					// Due when the driving date is on or after the next due date. For example, a
					// last check on the 3rd with frequency 1 is due from the 10th.
					if (ABSUtil.compareSQLDates(rc.getDrivingDate(), date) >= 0) {
						addCheck = true;
					}
				}
				if (addCheck) {
					safetyDTO = new SafetyDTO();
					safetyDTO.setSafetycode(sct.getSafetyCheck().getCode());
					safetyDTO.setDescription(sct.getSafetyCheck().getDescription());
					// New checks always start as not ok and needing no maintenance; the mobile
					// side fills these in.
					safetyDTO.setOk(Boolean.valueOf(false).booleanValue());
					safetyDTO.setMaintenance(Boolean.valueOf(false).booleanValue());

					if (safetyDTOList == null) {
						safetyDTOList = new ArrayList();
					}
					safetyDTOList.add(safetyDTO);
				}
			}
		} catch (Exception ex) {
			writeError("Error while exporting safetychecks!  " + ex.getMessage(), ex);
		}

		return safetyDTOList;
	}
	
	 /**
	  * Maps every line of the invoice to a DTO. Returns null when the line lookup fails or finds
	  * nothing. invoiceSpecialCharges sets the order of the special charge code slots, and only
	  * its first five entries are used.
	  */
	 private ArrayList<InvoiceLineDTO> exportAllInvoiceLinesPerInvoice(InvoiceDTO invoiceDTO, ArrayList invoiceSpecialCharges) {
	    ArrayList<InvoiceLineDTO> invoiceLineDTOList = null;
	    SelectionCriteria sc1 = new SelectionCriteria();
	    sc1.addCondition("invoiceHeader", 1, Long.valueOf(invoiceDTO.getOriginal_id()), 9);
	    ArrayList<InvoiceLine> invoiceLines = null;
	   
	    try {
	      writeMessage("Start getCollection invoice lines for invoice# " + invoiceDTO.getInvoiceNumber(), 6);
	      
	      // If this call throws, the error is only logged, invoiceLines stays null and the method
	      // returns null.
	      invoiceLines = this.pdInvoiceLine.getCollection(sc1, false, false, false, false, false, true);
	      
	      writeMessage("End getCollection invoice lines for invoice# " + invoiceDTO.getInvoiceNumber(), 6);
	    } catch (ServerArchipelException ex) {
	      writeError(ex.getMessage(), ex);
	    }
	    
	    Language plantLanguage = this.plant.getLanguage();

	    
	    InvoiceLineDTO invoiceLineDTO = null;
	    InvoiceLine invoiceLine = null;
	    InvoiceLineProduct invoiceLineProduct = null;
	    InvoiceLineVarious invoiceLineVarious = null;

	    if ((invoiceLines != null) && (invoiceLines.size() > 0)) {
	      for (Iterator<InvoiceLine> it = invoiceLines.iterator(); it.hasNext(); ) {
	        invoiceLine = (InvoiceLine)it.next();

	        invoiceLineDTO = new InvoiceLineDTO();

	        // Only these casts set the subtype variables, so they must be reset to null at the end
	        // of each pass.
	        if ((invoiceLine instanceof InvoiceLineProduct)) {
	          invoiceLineProduct = (InvoiceLineProduct)invoiceLine;
	        }
	        if ((invoiceLine instanceof InvoiceLineVarious)) {
	          invoiceLineVarious = (InvoiceLineVarious)invoiceLine;
	        }

	        ArrayList lineSpecialCharges = null;
	        try {
	          lineSpecialCharges = this.pdInvoiceLine.getSpecChargeCodes(invoiceLine.getID());
	        } catch (ServerArchipelException ex) {
	          writeError(ex.getMessage(), ex);
	        }
	        
	        invoiceLineDTO.setOriginal_id(invoiceLine.getID());
	        invoiceLineDTO.setLineType(invoiceLine.getInvoiceLineType().getType());
	        
	        setLineTypeDescription(plantLanguage, invoiceLineDTO, invoiceLine);
	        invoiceLineDTO.setCode(invoiceLine.getCode());
	        invoiceLineDTO.setLineNumber(invoiceLine.getLineNumber());
	        // Product lines of type 1 with subtype 1 or 2 show the product's short description
	        // followed by the wearer's name. If the short description is null the description is
	        // empty, and the wearer's name is dropped as well.
	        if ((invoiceLineProduct != null) && (invoiceLineProduct.getProduct() != null) &&
	          (invoiceLineProduct.getWearerEmployment() != null) && 
	          (invoiceLineProduct.getWearerEmployment().getWearer() != null) && 
	          (invoiceLine.getInvoiceLineType().getID() == 1L) && 
	          ((invoiceLineProduct.getInvoiceLineSubType() == 1L) || (invoiceLineProduct.getInvoiceLineSubType() == 2L))) {
	          String productDescription = null;

	          productDescription = invoiceLineProduct.getProduct().getShortDescription();

	          invoiceLineDTO.setDescription(productDescription == null ? "" : 
	          	productDescription + " " + invoiceLineProduct.getWearerEmployment().getWearer().getFullName());
	        } else {
	          invoiceLineDTO.setDescription(invoiceLine.getDescription());
	        }
	        if (invoiceLineProduct != null) {
	          
	          invoiceLineDTO.setSizeCode(invoiceLineProduct.getSizeDefinition() == null ? "" : invoiceLineProduct.getSizeDefinition().getCode());
	          
	          invoiceLineDTO.setFinMethodCode(invoiceLineProduct.getFinishingMethod() == null ? "" : invoiceLineProduct.getFinishingMethod().getCode());
	          
	          if (invoiceLineProduct.getWearerEmployment() != null) {
	            invoiceLineDTO.setWearerNumber(invoiceLineProduct.getWearerEmployment().getWearer().getWearerNumber());
	            invoiceLineDTO.setWearerName(invoiceLineProduct.getWearerEmployment().getWearer().getFullName());
	            // The locker is shown as "bank-locker" only when both parts are present. A bank
	            // alone is shown as is, and a locker number without a bank gives an empty string.
	            String bankLocker = "";
	            if (invoiceLineProduct.getWearerEmployment().getLocker() != null) {
	              bankLocker = invoiceLineProduct.getWearerEmployment().getLocker().getBank();
	              if (bankLocker == null) {
	                bankLocker = "";
	              }
	              if ((!"".equals(bankLocker)) && 
	                (invoiceLineProduct.getWearerEmployment().getLocker().getLocker() != null)) {
	                bankLocker = bankLocker + "-";
	                bankLocker = bankLocker + invoiceLineProduct.getWearerEmployment().getLocker().getLocker();
	              }
	            }
	            invoiceLineDTO.setWearerLocker(bankLocker);
	          } else {
	            
	            invoiceLineDTO.setWearerName("");
	            invoiceLineDTO.setWearerLocker("");
	          }
	        } else {
	          invoiceLineDTO.setSizeCode("");
	          invoiceLineDTO.setFinMethodCode("");
	          invoiceLineDTO.setWearerName("");
	          invoiceLineDTO.setWearerLocker("");
	        }
	        invoiceLineDTO.setTaxType(invoiceLine.getTaxType());

	        long billingmethod = 0L;
	        if (invoiceLineProduct != null) {
	          invoiceLineDTO.setBillingMethod(invoiceLineProduct.getBillingMethod());
	          billingmethod = invoiceLineProduct.getBillingMethod();
	        } else {
	          invoiceLineDTO.setBillingMethod(0);
	        }
	        if ((invoiceLineProduct != null) && (invoiceLineProduct.getDeliverySchemeCode() != null)) {
	          invoiceLineDTO.setFrequencyCode(invoiceLineProduct.getDeliverySchemeCode());
	        } else {
	          invoiceLineDTO.setFrequencyCode("");
	        }
	        if (invoiceLineProduct != null) {
	          // Line types 3 and 4 copy the raw quantities, so a -999 marker passes through
	          // unchanged. Other types turn -999 into 0.
	          if ((invoiceLine.getInvoiceLineType().getID() != 4L) && 
	            (invoiceLine.getInvoiceLineType().getID() != 3L)) {
	          
	            // -999 marks a quantity that has not been entered
	            if (invoiceLineProduct.getDeliveredQty() == -999.0D) {
	              invoiceLineDTO.setDelQty(0);
	            }
	            else if ((invoiceLine.getInvoiceLineType().getID() != 7L) && 
	              (invoiceLine.getInvoiceLineType().getID() != 8L))
	              invoiceLineDTO.setDelQty((int)invoiceLineProduct.getDeliveredQty());
	            else {
	              invoiceLineDTO.setDelQty(0);
	            }
	            if (invoiceLineProduct.getInventoryQty() == -999.0D) {
	              invoiceLineDTO.setInvQty(0);
	            } else {
	              invoiceLineDTO.setInvQty((int)invoiceLineProduct.getInventoryQty());
	            }
	          } else {
	            invoiceLineDTO.setDelQty((int)invoiceLineProduct.getDeliveredQty());
	            invoiceLineDTO.setInvQty((int)invoiceLineProduct.getInventoryQty());
	          }
	        } else {
	          invoiceLineDTO.setDelQty(0);
	          invoiceLineDTO.setInvQty(0);
	        }
	        
	        invoiceLineDTO.setPrebilledQty((int)invoiceLine.getBilledQty());
	        invoiceLineDTO.setAdjQty((int)invoiceLine.getAdjustmentBilledQty());
	        if (invoiceLineProduct != null) {
	          invoiceLineDTO.setAdjDelQty((int)invoiceLineProduct.getAdjustmentDeliveredQty());
	        } else {
	          invoiceLineDTO.setAdjDelQty(0);
	        }
	        // Net unit price after discount. For example, a price of 20 with a 15% discount gives
	        // 20 * 85 / 100 = 17.
	        double netPrice = invoiceLine.getPrice() * (100.0D - invoiceLine.getDiscountPercentage()) / 100.0D;
	        invoiceLineDTO.setPrebilledAmt(invoiceLine.getAmount());
	        // When an adjustment reason is set, only the difference is sent. For example, an
	        // adjustment amount of 120 on an amount of 100 gives 20.
	        invoiceLineDTO.setAdjAmt(invoiceLine.getAdjustmentReason() != null ? invoiceLine.getAdjustmentAmount() - invoiceLine.getAmount() : invoiceLine.getAdjustmentAmount());
	        invoiceLineDTO.setPrice(netPrice);
	        if (invoiceLineVarious != null) {
	          invoiceLineDTO.setPercentage(invoiceLineVarious.getPercentage());
	          invoiceLineDTO.setOverAmt(invoiceLineVarious.getOverAmount());
	          invoiceLineDTO.setTransactionDate(ABSUtil.fromDateToLong(invoiceLineVarious.getTransactionDate()));
	        } else {
	          invoiceLineDTO.setPercentage(0.0D);
	          invoiceLineDTO.setOverAmt(0.0D);
	          invoiceLineDTO.setTransactionDate(0L);
	        }
	        
	        // -1 means the line has no adjustment reason.
	        invoiceLineDTO.setAdjReason_id(invoiceLine.getAdjustmentReason() == null ? -1L : invoiceLine.getAdjustmentReason().getID());
	        
	        invoiceLineDTO.setExtend(invoiceLine.isExtend());
	        invoiceLineDTO.setSubjectToMin(invoiceLine.isSubjectToMinimum());
	        // Only type 16 lines look up the customer's special charge min/max. If the lookup
	        // fails or finds nothing, the fixed-amount flag is left unset.
	        if (invoiceLine.getInvoiceLineType().getID() == 16L) {
	          CustomerSpecialCharge csc = null;
	          try {
	            csc = this.pdCustomerSpecialCharge.getCustomerSpecialChargeMinMaxSpecificOrDefault(invoiceDTO.getCustomerID(), invoiceLine.getCode());
	          } catch (Exception ex) {
	            
	            writeError(ex.getMessage(), ex);
	          }
	          if ((csc != null) && (!csc.isFixedAmount())) {
	            // A value of -999 means no limit.
	            invoiceLineDTO.setMinAmount(!csc.isHasMinim() && csc.getMinimumAmount() == -999.0D ? -999.0D : csc.getMinimumAmount());
	            invoiceLineDTO.setMaxAmount(!csc.isHasMaxim() && csc.getMaximumAmount() == -999.0D ? -999.0D : csc.getMaximumAmount());
	            invoiceLineDTO.setIsFixedAmountSpecialCharge(false);
	          } else if ((csc != null) && (csc.isFixedAmount())) {
	            invoiceLineDTO.setIsFixedAmountSpecialCharge(true);
	          }
	        } else {
	          invoiceLineDTO.setIsFixedAmountSpecialCharge(false);
	        }
	        // The array is recreated on every pass, sized to the full invoice-level list. Slot n
	        // holds the invoice's n-th code when this line carries it, and otherwise holds an
	        // empty string. Indexes from 5 upward are skipped.
	        for (int i = 0; i < invoiceSpecialCharges.size(); i++) {
	          int size = invoiceSpecialCharges.size();
	          invoiceLineDTO.setSpecialChargeCodes(new String[size]);
	          
	          switch (i) {
	          case 0:
	            if ((lineSpecialCharges != null) && (lineSpecialCharges.contains(invoiceSpecialCharges.get(i))))
	              invoiceLineDTO.setSpecialChargeCode1(invoiceSpecialCharges.get(i).toString());
	            else {
	              invoiceLineDTO.setSpecialChargeCode1("");
	            }
	            break;
	          case 1:
	            if ((lineSpecialCharges != null) && (lineSpecialCharges.contains(invoiceSpecialCharges.get(i))))
	              invoiceLineDTO.setSpecialChargeCode2(invoiceSpecialCharges.get(i).toString());
	            else {
	              invoiceLineDTO.setSpecialChargeCode2("");
	            }
	            break;
	          case 2:
	            if ((lineSpecialCharges != null) && (lineSpecialCharges.contains(invoiceSpecialCharges.get(i))))
	              invoiceLineDTO.setSpecialChargeCode3(invoiceSpecialCharges.get(i).toString());
	            else {
	              invoiceLineDTO.setSpecialChargeCode3("");
	            }
	            break;
	          case 3:
	            if ((lineSpecialCharges != null) && (lineSpecialCharges.contains(invoiceSpecialCharges.get(i))))
	              invoiceLineDTO.setSpecialChargeCode4(invoiceSpecialCharges.get(i).toString());
	            else {
	              invoiceLineDTO.setSpecialChargeCode4("");
	            }
	            break;
	          case 4:
	            if ((lineSpecialCharges != null) && (lineSpecialCharges.contains(invoiceSpecialCharges.get(i))))
	              invoiceLineDTO.setSpecialChargeCode5(invoiceSpecialCharges.get(i).toString());
	            else
	              invoiceLineDTO.setSpecialChargeCode5("");
	          }
	        }
	        
	        double minQty = 0.0D;
	        int minFreq = 0;
	        double minPerc = 0.0D;
	        // Minimums apply only to type 1 lines with billing method 2. When the minimum
	        // percentage is 0, the fixed minimum quantity is used. Otherwise the minimum is that
	        // percentage of the inventory, rounded to whole units; for example, 25% of 40 gives
	        // 10.
	        if ((invoiceLine.getInvoiceLineType().getID() == 1L) && (billingmethod == 2L) && (invoiceLineProduct != null)) {
	          if (invoiceLineProduct.getMinPercentage() == 0.0D)
	            minQty = invoiceLineProduct.getMinQuantity();
	          else {
	            minQty = ABSUtil.round(invoiceLineProduct.getMinPercentage() * invoiceLineProduct.getInventoryQty() / 100.0D, 0);
	          }
	          minPerc = invoiceLineProduct.getMinPercentage();
	          try
	          {
	            if (invoiceLineProduct.getProductListPerCustomer() != null)
	            {
	              minFreq = invoiceLineProduct.getProductListPerCustomer().getMinFrequency();
	            }
	          } catch (Exception ex) {
	            writeError(ex.getMessage(), ex);
	          }
	        }
	        invoiceLineDTO.setMinQty(minQty);
	        invoiceLineDTO.setMinFreq(minFreq);
	        invoiceLineDTO.setMinPerc(minPerc);
	        
	        int ser = 0;
	        long qtyToPick = 0L;
	        // Straight even exchange applies only to type 1 and 2 product lines that have a
	        // product, size, finishing method and customer product list entry. This uses the
	        // product list entry as loaded, before the lookup further down fills it in.
	        if (((invoiceLine.getInvoiceLineType().getID() == 1L) || 
	          (invoiceLine.getInvoiceLineType().getID() == 2L)) && 
	          (invoiceLineProduct != null) && (invoiceLineProduct.getProduct() != null) && 
	          (invoiceLineProduct.getSizeDefinition() != null) && 
	          (invoiceLineProduct.getFinishingMethod() != null) && 
	          (invoiceLineProduct.getProductListPerCustomer() != null)) {
	          // ser takes the soil count method unless that method is 3 or the entry is not
	          // straight even exchange. A non-zero ser triggers the quantity-to-pick lookup.
	          if ((invoiceLineProduct.getProductListPerCustomer().getSoilCountMethod() != 3) && 
	            (invoiceLineProduct.getProductListPerCustomer().isStraightEvenExchange()))
	            
	            ser = invoiceLineProduct.getProductListPerCustomer().getSoilCountMethod();
	          if (ser != 0)
	            try {
	              writeMessage("Start pdStraightEvenReturn.getQtyToPick", 6);
	              qtyToPick = this.pdStraightEvenReturn.getQtyToPick(invoiceDTO.getCustomerID(), invoiceDTO.getStop().getOriginalID(), invoiceLineProduct.getProduct().getID(), invoiceLineProduct.getSizeDefinition().getID(), invoiceLineProduct.getFinishingMethod().getID(), ABSUtil.fromLongToDate(invoiceDTO.getInvoiceDate()));
	              writeMessage("End pdStraightEvenReturn.getQtyToPick", 6);
	            }
	            catch (Exception ex) {
	              writeError(ex.getMessage(), ex);
	            }
	        }
	        invoiceLineDTO.setSer(ser);
	        invoiceLineDTO.setQtyToPick(qtyToPick);
	        // With ser 0 or 1 nothing is picked up, although qtyToPick is still sent.
	        if ((ser == 1) || (ser == 0))
	          invoiceLineDTO.setPickUpQty(0.0D);
	        else {
	          invoiceLineDTO.setPickUpQty(qtyToPick);
	        }
	        // The state tax rule is looked up only when the line has a tax group and the invoice
	        // has a positive country and state ID. If the lookup throws, the flag keeps the DTO's
	        // default.
	        if ((invoiceLine.getTaxGroup() != null) && (invoiceDTO.getCountryID() > 0L) && (invoiceDTO.getStateID() > 0L)) {
	          try {
	            invoiceLineDTO.setSuppressStateTax("Y".equals(this.pdTaxGroup.getSuppressStateTaxForInvoiceLineTaxGroup(invoiceDTO.getCountryID(), invoiceLine.getTaxGroup().getCode(), invoiceDTO.getStateID())));
	          }
	          catch (Exception ex) {
	            writeError(ex.getMessage(), ex);
	          }
	        }
	        else {
	          invoiceLineDTO.setSuppressStateTax(false);
	        }
	        if ((invoiceLineProduct != null) && (invoiceLineProduct.getProduct() != null)) {
	          // A missing customer product list entry is fetched by invoice date, customer,
	          // product, size and finishing method, using -1 for a missing size or finishing
	          // method. The result is stored on both setters of the line.
	          if (invoiceLineProduct.getProductListPerCustomer() == null)
	            
	            try {
	              ProductListPerCustomer plpc = this.pdProductListPerCustomer.getProductListPerCustomer(invoiceLineProduct.getInvoiceHeader().getInvoiceDate(), invoiceLineProduct.getInvoiceHeader().getCustomer().getID(), invoiceLineProduct.getProduct().getID(), invoiceLineProduct.getSizeDefinition() != null ? invoiceLineProduct.getSizeDefinition().getID() : -1L, invoiceLineProduct.getFinishingMethod() != null ? invoiceLineProduct.getFinishingMethod().getID() : -1L);

	              invoiceLineProduct.setProductListPerCustomer(plpc);
	              invoiceLineProduct.setPLPC(plpc);
	            }
	            catch (Exception ex) {
	              writeError(ex.getMessage(), ex);
	            }
	          if (invoiceLineProduct.getProductListPerCustomer() != null) {
	            invoiceLineDTO.setSrcMethod(invoiceLineProduct.getProductListPerCustomer().getSrcMethod());
	            // Method 1 uses the soil count percentage, 2 the inventory percentage and 4 the
	            // billed quantity percentage. Any other method sends 0.
	            switch (invoiceLineProduct.getProductListPerCustomer().getSrcMethod()) {
	            case 1:
	              invoiceLineDTO.setSrcPercentage(invoiceLineProduct.getProductListPerCustomer().getSrcPercentageSoilCount());
	              
	              break;
	            case 2:
	              invoiceLineDTO.setSrcPercentage(invoiceLineProduct.getProductListPerCustomer().getSrcPercentageInventory());
	              
	              break;
	            case 4:
	              invoiceLineDTO.setSrcPercentage((invoiceLineProduct.getProductListPerCustomer().getSrcPercentageBilledQty()));
	              
	              break;
	            default:
	              invoiceLineDTO.setSrcPercentage(0.0D);
	            }
	          }
	          else {
	            invoiceLineDTO.setSrcMethod(0);
	            invoiceLineDTO.setSrcPercentage(0.0D);
	          }
	        }
	        else {
	          invoiceLineDTO.setSrcMethod(0);
	          invoiceLineDTO.setSrcPercentage(0.0D);
	        }
	        fillInvoiceLineDTOLossInfo(invoiceLineDTO, invoiceLine);
	        if (invoiceLineDTOList == null) {
	          invoiceLineDTOList = new ArrayList();
	        }
	        invoiceLineDTOList.add(invoiceLineDTO);
	        // Reset here so that a following line of another subtype does not reuse this line's
	        // product or various data.
	        invoiceLineProduct = null;
	        invoiceLineVarious = null;
	      }
	    }
	    return invoiceLineDTOList;
	  }
	}
