package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractProductBgProtection;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.forms.customer.BudgetProtectionControls;
import obvatia.forms.customer.JBudgetProtectionPriceField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ICompliancyField;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.text.NumberFormat;

/**
 * Budget protection controls for one product on a contract; they enable and fill protection
 * checkboxes and price fields from the contract's general protection settings.
 */
public class BudgetProtectionContractControls extends BudgetProtectionControls implements ICompliancyField {

    private JABSCompliancyLabel label;
    private String name;
    private String componentName;
    private ProductListPerCustomer plpc;
    private ContractProductBgProtection productBudgetProtection;
    private ContractComponentBgProtection contractBudgetProtection;
    private Contract contract;
    private int allowReturnToStock;
    private String labelText;

    public BudgetProtectionContractControls(String name, String componentName) {
        this.name = name;
        this.componentName = componentName;
    }

    @Override
	protected void setMMPercentage() {
		// se apasa checkbox-ul material maintenance protection
		if (!cbMaterialMaintenanceProtection.isSelected()) {
			// Unchecking material maintenance also clears the specific flag and sets the
			// percentage to 0, so the price computed below becomes 0.
			cbSpecific.setSelected(false);
			txtMaintenancePercentage.setValue(0.0);
		
		} else if (!cbSpecific.isSelected() && cbMaterialMaintenanceProtection.isSelected() && contractBudgetProtection != null) {
			// procentajul este cel setat in configurare contract
			txtMaintenancePercentage
					.setValue(contractBudgetProtection.getMaterialMaintenancePercentage());
		} else {
			// setam procentul care a fost deja salvat in BD pentru produsul dat
			txtMaintenancePercentage.setValue((productBudgetProtection != null)
					? productBudgetProtection.getMmpSpecificPercentage() : 0.0);
		}

		// The price is always recomputed after the percentage changes.
		actionMaterialMaintenance();
	}
    
    @Override
	protected void actionMaterialMaintenance() {
		double crtPrice = 0.0;
		// With a percentage of 0 or less the price stays 0 and no rent price is looked up.
		if (txtMaintenancePercentage.getValue() > 0) {
			// determinam pretul curent
			GenericPrice genericPrice = getRentPrice(plpc);
			
			// With no rent price found, the base is 0. For example, a rent price of 20.00 at 15%
			// gives 3.00.
			crtPrice = (genericPrice != null) ? genericPrice.getPrice() : 0;
			
			// pretul curent este egal cu valoare determinata anterior
			// inmultita cu procentajul curent
			crtPrice = crtPrice * txtMaintenancePercentage.getValue() / 100.0;
		} // if

		mmpPriceField.setValue(crtPrice);
		// The maintenance price is always derived from the percentage, so it is never edited by
		// hand.
		mmpPriceField.setEnabled(false);
	}
    
    @Override
    protected void setBudgetPrice(JBudgetProtectionPriceField genericPriceField, int priceComponent) {
        GenericPrice gp = null;

        try {
			// Without a contract or product line, gp stays null and the field is given a null
			// price.
			if (contract != null && plpc != null) {
			    // Prices are looked up as of the current date, converted to the long form the
			    // server expects.
			    gp = ProxyAppServer.getInstance().getContractMgr()
			            .findContractGeneralBudgetProtectionPrice(contract.getID(), plpc,
			                    priceComponent, ABSUtil.fromDateToLong(
			                            new Date(System.currentTimeMillis())));
			}
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("INSURANCE"));
			// On failure the field keeps its previous price instead of being cleared.
			return;
		}
        genericPriceField.setContractBgGenericPrice(gp);
    }

    public void setContractForPriceFields() {
        gmpPriceField.setContract(contract);
        gspPriceField.setContract(contract);
        glpPriceField.setContract(contract);
        grpPriceField.setContract(contract);
        // The merchandise buyout field exists only when hasMERCHANDISEBUYOUTCHARGE is set, so
        // every access to it is guarded.
        if (hasMERCHANDISEBUYOUTCHARGE) {
            mbyopPriceField.setContract(contract);
        }
    }

    public void setPriceFieldsForContract(Currency currency, ProductListPerCustomer plpc) {
        try {
            if (currency != null) {
                setupPriceField(gspPriceField, currency, plpc);
                setupPriceField(gmpPriceField, currency, plpc);
                setupPriceField(glpPriceField, currency, plpc);
                setupPriceField(grpPriceField, currency, plpc);
				if (hasMERCHANDISEBUYOUTCHARGE) {
					setupPriceField(mbyopPriceField, currency, plpc);
				} // if
            }
            // setPriceFields runs even when currency is null; only the per-field setup is skipped.
            setPriceFields(currency);
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
    }

    private void setupPriceField(JBudgetProtectionPriceField priceField, Currency currency, ProductListPerCustomer plpc)
            throws Exception {
        if (currency != null) {
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(currency.getDecimals());
            nf.setMinimumFractionDigits(currency.getDecimals());
            priceField.setNumberFormat(nf);
        }

        // Each price field gets access level 0 and specific priority 1, with the product line as
        // its parent.
        priceField.setAccessLevel(0);
        priceField.setParentPO(plpc);
        priceField.setSpecificPriority(1);
    }

    /**
     * Incarca preturile de protectie pentru componentele bifate in protectia
     * produsului din contract.
     */
    public void setPrices(ContractProductBgProtection contractProductBgProtection) {
        if (contractProductBgProtection == null) {
            return;
        }

        // 1. GarmentSetup price
        if (contractProductBgProtection.isGarmentSetup()) {
            // Price component codes: maintenance 1, setup 2, loss 3, repair 4, merchandise buyout
            // 5. They must match the server's codes.
            setBudgetPrice(gspPriceField, 2);
        }

        // 2. GarmentMaintenance price
        if (contractProductBgProtection.isGarmentMaintenance()) {
            setBudgetPrice(gmpPriceField, 1);
        }

        // 3. GarmentLoss price
        if (contractProductBgProtection.isGarmentLoss()) {
            setBudgetPrice(glpPriceField, 3);
        }

        // 4. GarmentRepair price
        if (contractProductBgProtection.isGarmentRepair()) {
            setBudgetPrice(grpPriceField, 4);
        }

		// 5. Merchandise buyout
		if (hasMERCHANDISEBUYOUTCHARGE) {
			// numai daca e bifat si procentajul este pozitiv
			if (cbMerchandiseBuyoutProtection.isSelected()
					&& contractProductBgProtection.getMBYOPercentage() > 0) {
				setBudgetPrice(mbyopPriceField, 5);
			}
		} // if
    }

    /**
     * pregatim checkbox-ul pentru material maintenance.
     * material maintenance se permite doar daca s-a solicitat in configurarea
     * generala de protectie, si in plus produsul este tip mat, si avea
     * proprietatea material maintenance protection true, ambele valori sunt
     * luate din curent produs.
     */
    protected void setCbMaterialMaintenanceProtection() {
		ContractProductBgProtection contractProductBg = getProductBudgetProtection();

		// Material maintenance is allowed only for products with merchandise type 1 and the
		// product-level protection flag, when the contract percentage is positive.
		boolean cbMMPEnabled = 
            canEnable() && contractBudgetProtection != null
            && contractBudgetProtection.getMaterialMaintenancePercentage() > 0
            && plpc.getProduct() != null 
            && plpc.getProduct().getTypeOfMerchandise() == 1
            && plpc.getProduct().getMaterialMaintenanceProtection() == 1;

        cbMaterialMaintenanceProtection.setEnabled(cbMMPEnabled);
        cbMaterialMaintenanceProtection.setSelected(
            (contractProductBg != null) && (contractProductBg.getMmpSpecificPercentage() > 0));
        
        cbSpecific.setEnabled(cbMMPEnabled);
        // Specific means the product's own percentage is set and differs from the contract's. With
        // no contract protection, a positive product percentage counts as specific.
        cbSpecific.setSelected((contractProductBg != null) 
            && (contractProductBg.getMmpSpecificPercentage() > 0)
            && (contractBudgetProtection == null
                || (contractProductBg.getMmpSpecificPercentage()) != (contractBudgetProtection.getMaterialMaintenancePercentage())));
        
        txtMaintenancePercentage.setEnabled(canEnable() && cbSpecific.isSelected());
        txtMaintenancePercentage.setValue(
            (contractProductBg != null)
                ? contractProductBg.getMmpSpecificPercentage() : 0.0);
    }

    /**
     * @return the productBudgetProtection
     */
    public ContractProductBgProtection getProductBudgetProtection() {
        return productBudgetProtection;
    }

    /**
     * @param productBudgetProtection the productBudgetProtection to set
     */
    public void setProductBudgetProtection(ContractProductBgProtection productBudgetProtection) {
        this.productBudgetProtection = productBudgetProtection;
    }

    /**
     * @param contractBudgetProtection the contractBudgetProtection to set
     */
    public void setContractBudgetProtection(ContractComponentBgProtection contractBudgetProtection) {
        this.contractBudgetProtection = contractBudgetProtection;
    }

    /**
     * @param plpc the plpc to set
     */
    public void setPLPC(ProductListPerCustomer plpc) {
        this.plpc = plpc;
    }

    /**
     * @param contract the contract to set
     */
    public void setContract(Contract contract) {
        this.contract = contract;
    }

    /**
     * @return the labelText
     */
    public String getLabelText() {
        return labelText;
    }

    /**
     * @param labelText the labelText to set
     */
    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    @Override
    public String getComponentName() {
        return componentName;
    }

    @Override
    public void setCompliancyLabel(JABSCompliancyLabel label) {
        this.label = label;
    }

    @Override
    public boolean isCompliant(Object value) {
        return (value != null) ? (Boolean) value : false;
    }

    @Override
    public void actionDestroy() {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the label
     */
    public JABSCompliancyLabel getLabel() {
        return label;
    }

    /**
     * @param label
     * the label to set
     */
    public void setLabel(JABSCompliancyLabel label) {
        this.label = label;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

	// handler action pentru checkbox-ul MerchandiseBuyoutProtection
    @Override
	protected void actionCbMerchandiseBuyoutProtection() {
		// trebuie sa setam si sa facem disabled percentage
		if (!cbMerchandiseBuyoutProtection.isSelected()) {
			txtMBYOPPercentage.setEnabled(false);
			txtMBYOPPercentage.setValue(0.0);
		} else {
			// The percentage stays read-only in both branches. When checked, it takes the
			// contract's global value, or 0 when there is no contract protection.
			txtMBYOPPercentage.setEnabled(false);
			// daca am setat checkbox pe true, consideram
			// pct. global setat in contract
			if (contractBudgetProtection != null) {
				txtMBYOPPercentage.setValue(contractBudgetProtection.getMBYOPercentage());
			} else {
				txtMBYOPPercentage.setValue(0.0);
			}
		}
		actionTxtMBYOPPercentage();
	}

	// handler action pentru textfield MerchandiseBuyoutProtection percentage
    @Override
	protected void actionTxtMBYOPPercentage() {
		// daca procentajul este pozitiv se incarca pretul,
		// altfel pretul nu se aplica
		if (txtMBYOPPercentage.getValue() > 0) {
			setBudgetPrice(mbyopPriceField, 5);
			mbyopPriceField.setEnabled(canEnable() && cbMerchandiseBuyoutProtection.isSelected());
		} else {
			// A percentage that is not positive marks the price not applicable instead of loading
			// it.
			mbyopPriceField.setNotApplicable();
		}
	}
    
    public void setCbForGarmentProtection() {
        // A garment box is checked only when the product asks for that protection and a price was
        // actually found for it.
        cbGarmentSetupProtection
            .setSelected(
                (productBudgetProtection != null) 
                && (productBudgetProtection.isGarmentSetup())
                && gspPriceField.getGenericPrice() != null);
            
        cbGarmentLossProtection
            .setSelected(
                (productBudgetProtection != null) 
                && (productBudgetProtection.isGarmentLoss())
                && glpPriceField.getGenericPrice() != null);
        
        cbGarmentRepairProtection
            .setSelected(
                (productBudgetProtection != null)
                && (productBudgetProtection.isGarmentRepair())
                && grpPriceField.getGenericPrice() != null);
            
        cbGarmentMaintenanceProtection
            .setSelected(
                (productBudgetProtection != null)
                && (productBudgetProtection.isGarmentMaintenance())
                && gmpPriceField.getGenericPrice() != null);
    }
    
	protected void setCbForMerchandiseBuyoutProtection() {
		if (hasMERCHANDISEBUYOUTCHARGE) {
			cbMerchandiseBuyoutProtection.setSelected(
                (productBudgetProtection != null)
				&& (productBudgetProtection.getMBYOPercentage() > 0.0));
				
			txtMBYOPPercentage.setEnabled(false);
			txtMBYOPPercentage.setValue(
                (productBudgetProtection != null)
					? productBudgetProtection.getMBYOPercentage() : 0.0);
		} // if
	}
    
    //procedura care activeaza checkboxurile care vin din contract
    protected void enableProtection(){
        //se face cu precizia ca vom accepta protectie garment setup doar
        //daca contractBudgetProtection a fost setata
        //si produsul nu este null si este tip garment
        boolean isGarment =
            ( (plpc.getProduct() != null) 
                && plpc.getProduct().getTypeOfMerchandise() == 2);
        
        // Garment boxes need merchandise type 2 and contract protection; canEnable false
        // short-circuits, so contractBudgetProtection is not dereferenced when it is null.
        boolean canEnable = 
            canEnable() && isGarment
            && (contractBudgetProtection != null);

        cbGarmentSetupProtection.setEnabled(
            canEnable
                && (contractBudgetProtection.isGarmentSetup())
            );

        //se face cu precizia ca vom accepta protectie garment loss doar daca are selectat bugdet protection si nu e la nivel de newstock
        cbGarmentLossProtection.setEnabled(
            canEnable
                && (contractBudgetProtection.isGarmentLoss())
                && (allowReturnToStock != 4)
            );
        cbGarmentRepairProtection.setEnabled(
            canEnable
                && (contractBudgetProtection.isGarmentRepair())
            );

      //se face cu precizia ca vom accepta protectie garment maintenace doar daca are selectat budget protection
        cbGarmentMaintenanceProtection.setEnabled(
            canEnable
                && (contractBudgetProtection.isGarmentMaintenance())
					&& (allowReturnToStock != 4)
                
            );
		if (hasMERCHANDISEBUYOUTCHARGE) {
            enableCbMerchandiseBuyoutProtection();
		} // if
    }
    
    /**
     * @param allowReturnToStock the allowReturnToStock to set
     */
    public void setAllowReturnToStock(int allowReturnToStock) {
        this.allowReturnToStock = allowReturnToStock;
    }
    
    /**
     * @return the allowReturnToStock
     */
    public int getAllowReturnToStock() {
        return allowReturnToStock;
    }
    
    /**
     * Merchandise buyout is offered only on garments with allowReturnToStock 4, and only when
     * neither loss nor maintenance is checked, since these exclude each other.
     */
    protected void enableCbMerchandiseBuyoutProtection() {
        boolean isGarment =
            ( (plpc.getProduct() != null) 
                && (plpc.getProduct().getTypeOfMerchandise() == 2));

        /*
         * cand pe contractul de inchirieri nu se permite returnarea la stoc
         * (pe newstock) garment loss si garment maintenance sunt intotdeauna
         * false. Din aceasta cauza, este important ca merchandise buyout
         * protection sa fie validat singur in aceasta situatie.
         */
        cbMerchandiseBuyoutProtection.setEnabled(
            canEnable() && (contractBudgetProtection != null)
            && (contractBudgetProtection.getMBYOPercentage() > 0) 
            && (!cbGarmentLossProtection.isSelected())
            && (!cbGarmentMaintenanceProtection.isSelected())
                && isGarment
                && (allowReturnToStock == 4)
            );
    }

    /**
	 * Metoda trebuie chemata cand se reseteaza valoarea pentru
	 * allowReturnToStock
	 * 
	 */
    public void refreshComponentsForAllowReturnToStock() {
        // Order matters: buyout is re-evaluated first using the current loss and maintenance
        // state. enableProtection then disables loss and maintenance when allowReturnToStock is 4,
        // and anything disabled is unchecked and its handler run, so the prices follow.
        enableCbMerchandiseBuyoutProtection();
        if (!cbMerchandiseBuyoutProtection.isEnabled()) {
            cbMerchandiseBuyoutProtection.setSelected(false);
            actionCbMerchandiseBuyoutProtection();
        }
        
        enableProtection();
        if (!cbGarmentLossProtection.isEnabled()) {
            cbGarmentLossProtection.setSelected(false);
            actionGarmentLoss();
        }
        
        if (!cbGarmentMaintenanceProtection.isEnabled()) {
            cbGarmentMaintenanceProtection.setSelected(false);
            actionGarmentMaintenance();
        }
    }
}
