// Stand-in for the maker's product management client uk.co.pelmedor.crm.product.management.client.ProductContractsService: product contract definitions, their conditions and legal templates.
package uk.co.pelmedor.crm.product.management.client;

import java.util.List;
import retrofit2.Call;
import uk.co.pelmedor.crm.contract.management.model.ElectricityTariffPCDInfo;
import uk.co.pelmedor.crm.contract.management.model.PCDInfo;
import uk.co.pelmedor.crm.contract.management.model.PCDSearchRequest;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.product.management.contract.model.ContractCondition;
import uk.co.pelmedor.crm.product.management.contract.model.LegalTemplateDefinition;
import uk.co.pelmedor.crm.product.management.model.PCDSearchResultItem;
import uk.co.pelmedor.crm.product.management.model.PCDStatusSummaries;
import uk.co.pelmedor.crm.product.management.model.ProductContractStatus;

public interface ProductContractsService {

    Call<ProductContractDefinition> createProductContract(ProductContractDefinition definition);

    Call<ProductContractDefinition> getProductContract(String id);

    Call<ProductContractDefinition> updateProductContract(ProductContractDefinition definition);

    Call<Void> deleteProductContract(String id);

    Call<List<ProductContractDefinition>> getAllProductContractDefinitions();

    Call<List<ProductContractDefinition>> getProductContractsByProductId(String productId);

    Call<List<ProductContractDefinition>> getProductContractsByProductType(String productType);

    Call<List<PCDSearchResultItem>> getPCDsByStatus(List<ProductContractStatus> statuses);

    Call<PCDStatusSummaries> getPCDStatusSummaries();

    Call<List<PCDInfo>> getPCDsBySearchRequest(PCDSearchRequest request);

    Call<List<ElectricityTariffPCDInfo>> getElectricityTariffPCDsBySearchRequest(String customerId);

    Call<List<ContractCondition>> getAllContractConditions();

    Call<List<LegalTemplateDefinition>> getAllLegalTemplateDefinitions();
}
