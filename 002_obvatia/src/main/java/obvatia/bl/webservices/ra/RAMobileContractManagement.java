package obvatia.bl.webservices.ra;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dto.ra.CustomerProductDTO;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.RSContractProdChngDTO;
import obvatia.dto.ra.RSContractProdDTO;
import obvatia.dto.ra.RSContractProdDelFDTO;
import obvatia.dto.ra.RSContractProdInsPDTO;
import obvatia.dto.ra.RSContractsDTO;
import obvatia.dto.ra.RouteDTO;
import obvatia.dto.ra.TransactionDTO;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Contracts on the route assistant's handheld: the customers' products, the route service
 * contracts with their products, changes, delivery frequencies, insurance prices and sizes for the
 * download, and the contract transactions (500 to 599) of the upload, which are stored for the
 * contract processing of the route control (RouteContractTransactionProcessing).
 */
@Service
@Scope("prototype")
public class RAMobileContractManagement extends RouteAssistantMobileBasicWS {

	private IPDContractProduct pdContractProduct;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDProductSize pdProductSize;

	/** The products of the customers' product lists on the first route date (all plants' lists). */
	public List<CustomerProductDTO> getAllCustomerPlpcForRA(List<Long> customerIDList, Plant plant, Date minRouteDate) {
		try {
			return pdProductListPerCustomer.getAllCustomerPlpcForRA(customerIDList, minRouteDate);
		} catch (Exception ex) {
			writeError("Error getAllCustomerPlpcForRA from ABSSolute ! ", ex);
			return null;
		}
	}

	/**
	 * Puts the contracts of the customers that are valid on the first route date into the response,
	 * with the changes, delivery frequencies and insurance prices of their products, and the sizes
	 * and product sizes those products use.
	 */
	public void setContractsData(MobileDeviceDataDTO mobileDeviceData, List<Long> customerIDList, Date minRouteDate, long plantID,
			List<RouteDTO> routeList) {
		if (customerIDList == null || customerIDList.isEmpty()) {
			return;
		}
		try {
			boolean hasImageCare = AppServer.getInstance().hasModule(getPlant().getCode(), "IMAGECARE");
			List<RSContractsDTO> contracts = pdContract.getAllRSContractsForRA(customerIDList, minRouteDate, plantID);
			List<RSContractProdChngDTO> changes = new ArrayList<RSContractProdChngDTO>();
			List<RSContractProdDelFDTO> frequencies = new ArrayList<RSContractProdDelFDTO>();
			List<RSContractProdInsPDTO> insurances = new ArrayList<RSContractProdInsPDTO>();
			List<Long> productIDs = new ArrayList<Long>();
			List<Long> sizeDefinitionIDs = new ArrayList<Long>();
			for (RSContractsDTO contract : contracts) {
				if (contract.getRsContractProducList() == null)
					continue;
				for (RSContractProdDTO product : contract.getRsContractProducList()) {
					changes.addAll(pdContractProduct.getAllRSContractProdChngForRA(product.getContractProduct_id(), minRouteDate));
					frequencies.addAll(pdContractProduct.getAllRSContractProdDelForRA(product.getContractProduct_id(), minRouteDate));
					if (hasBudgetProtectionModule || hasImageCare) {
						insurances.addAll(pdContractProduct.getRSContractProdInsuranceForBudgetProtection(product, minRouteDate,
								hasBudgetProtectionModule, hasImageCare));
					}
					if (!productIDs.contains(product.getProduct_id()))
						productIDs.add(product.getProduct_id());
					if (!sizeDefinitionIDs.contains(product.getSizeDefinition_id()))
						sizeDefinitionIDs.add(product.getSizeDefinition_id());
				}
			}
			mobileDeviceData.setContractsList(contracts);
			mobileDeviceData.setContractProdChngList(changes);
			mobileDeviceData.setContractProdDelFList(frequencies);
			mobileDeviceData.setContractProdInsPList(insurances);
			mobileDeviceData.setSizeList(pdSizeDefinition.getAllSizesForRA(customerIDList, productIDs));
			mobileDeviceData.setProductSizeList(pdProductSize.getAllProductSizesForRA(customerIDList, productIDs, sizeDefinitionIDs));
		} catch (Exception ex) {
			writeError("Error setContractsData from ABSSolute ! ", ex);
		}
	}

	/** Stores the contract transactions of the handheld. */
	public void processAllContractTrans(List<TransactionDTO> allContractTransactions) {
		storeRouteTransactions(allContractTransactions, "Contract");
	}
}
