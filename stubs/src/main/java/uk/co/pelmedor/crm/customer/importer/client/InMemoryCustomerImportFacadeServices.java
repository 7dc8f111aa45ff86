// Stand-in customer spreadsheet import service: the imports of the seed file ("customerImports") and uploaded CSVs, each
// with its rows; the steps of the import wizard move an import on and fill in its rows, taking the
// names of contracts, brokers and mandates from the stored records of the product, broker and payment services.
package uk.co.pelmedor.crm.customer.importer.client;

import okhttp3.MultipartBody;
import okio.Buffer;
import retrofit2.Call;
import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.address.hub.service.client.AddressHubServices;
import uk.co.pelmedor.crm.address.hub.service.client.InMemoryAddressHubServices;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.common.connection.PelmedorManagementService;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.common.connection.SeedData;
import uk.co.pelmedor.crm.customer.importer.model.ImportDetail;
import uk.co.pelmedor.crm.customer.importer.model.ImportState;
import uk.co.pelmedor.crm.customer.importer.model.ImportStatus;
import uk.co.pelmedor.crm.customer.importer.model.ImportSummary;
import uk.co.pelmedor.crm.customer.importer.model.RowDetail;
import uk.co.pelmedor.crm.customer.importer.model.UpdateBrokerRequest;
import uk.co.pelmedor.crm.customer.importer.model.UpdateContractRequest;
import uk.co.pelmedor.crm.customer.importer.model.UpdatePaymentMandatesRequest;
import uk.co.pelmedor.crm.customer.importer.model.UpdateStartDateRequest;

import uk.co.pelmedor.crm.payment.management.service.client.PaymentServices;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.product.management.client.ProductManagementServices;
import uk.co.pelmedor.crm.sales.management.client.BrokerAgentService;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgent;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Keeps imports in a list loaded from the seed data and finds one by comparing the text of its
 * UUID with the id given, answering not found when none matches. An upload reads the whole part
 * into a buffer and takes the file name from the Content-Disposition header. It drops the first
 * line and blank lines, and splits each other line at its first comma into MPAN and address, with
 * a random row id. Stage transitions only set the state, so any stage can follow any other. A row
 * update rebuilds each row whose id is listed as a new RowDetail with one group of fields
 * replaced, and the reply counts the ids asked for, not the rows matched. Contract, mandate and
 * broker names come from synchronous calls to other services, falling back to the id on a null
 * record, a null name or any exception.
 */
public class InMemoryCustomerImportFacadeServices implements CustomerImportFacadeServices {

    private static class CustomerImport {
        UUID importId;
        String customerId;
        String fileName;
        OffsetDateTime createDateTime;
        ImportState state;
        List<RowDetail> rows;

        ImportSummary summary() {
            return new ImportSummary(importId, customerId, fileName, createDateTime, state);
        }
    }

    private final List<CustomerImport> imports = SeedData.list("customerImports", CustomerImport.class);

    @Override
    public Call<List<ImportSummary>> listImportersForCustomer(String customerId) {
        return Answers.ok(imports.stream().filter(i -> Objects.equals(i.customerId, customerId)).map(CustomerImport::summary).toList());
    }

    @Override
    public Call<ImportStatus> getStatus(String importId) {
        return find(importId).map(i -> Answers.ok(new ImportStatus(i.state, i.rows.size()))).orElseGet(Answers::notFound);
    }

    @Override
    public Call<ImportSummary> getCurrentState(String importId) {
        return find(importId).map(i -> Answers.ok(i.summary())).orElseGet(Answers::notFound);
    }

    @Override
    public Call<ImportDetail> getDetail(String importId) {
        return find(importId).map(i -> Answers.ok(new ImportDetail(List.copyOf(i.rows)))).orElseGet(Answers::notFound);
    }

    @Override
    public Call<ImportSummary> cancelImporter(String importId) {
        return find(importId).map(i -> {
            i.state = ImportState.CANCELLED;
            return Answers.ok(i.summary());
        }).orElseGet(Answers::notFound);
    }

    /** Stores a new import of the uploaded CSV: a header line, then one row per line as "mpan,address". */
    @Override
    public Call<ImportSummary> uploadFile(String customerId, MultipartBody.Part file) {
        Buffer buffer = new Buffer();
        try {
            file.body().writeTo(buffer);
        } catch (IOException e) {
            return Answers.error(400, "Unreadable file");
        }
        CustomerImport i = new CustomerImport();
        i.importId = UUID.randomUUID();
        i.customerId = customerId;
        String disposition = file.headers() == null ? null : file.headers().get("Content-Disposition");
        i.fileName = disposition == null ? "spreadsheet" : disposition.replaceAll(".*filename=\"([^\"]*)\".*", "$1");
        i.createDateTime = OffsetDateTime.now();
        i.state = ImportState.FILE_UPLOADED;
        i.rows = buffer.readUtf8().lines().skip(1).filter(l -> !l.isBlank()).map(l -> l.split(",", 2))
                .map(c -> new RowDetail(UUID.randomUUID(), c[0].strip(), c.length > 1 ? c[1].strip() : null,
                        null, null, null, null, null, null, null, null)).toList();
        imports.add(i);
        return Answers.ok(i.summary());
    }

    @Override
    public Call<String> transitionToContractStage(String importId) {
        return transition(importId, ImportState.CONFIRM_CONTRACTS_STAGE);
    }

    @Override
    public Call<String> transitionToMandateStage(String importId) {
        return transition(importId, ImportState.CONFIRM_MANDATES_STAGE);
    }

    @Override
    public Call<String> transitionToDateStage(String importId) {
        return transition(importId, ImportState.CONFIRM_DATES_STAGE);
    }

    @Override
    public Call<String> transitionToBrokerStage(String importId) {
        return transition(importId, ImportState.CONFIRM_BROKERS_STAGE);
    }

    @Override
    public Call<String> transitionToKvaStage(String importId) {
        return transition(importId, ImportState.CONFIRM_KVAS_STAGE);
    }

    @Override
    public Call<String> updateContract(UpdateContractRequest request) {
        String name = name(() -> ProductManagementServices.productContractsService().getProductContract(request.productContractId()),
                ProductContractDefinition::getName, request.productContractId());
        return updateRows(request.importId(), request.rowIds(), r -> new RowDetail(r.customerImportId(), r.mpan(), r.address(),
                request.productContractId(), name, r.mandateId(), r.mandateName(), r.brokerId(), r.brokerName(), r.contractStartDate(), r.kva()));
    }

    @Override
    public Call<String> updateMandate(UpdatePaymentMandatesRequest request) {
        String customerId = find(request.importId().toString()).map(i -> i.customerId).orElse(null);
        String name = name(() -> PelmedorManagementService.inMemory(PaymentServices.class).getPaymentMandatesByCustomerId(customerId),
                mandates -> Stream.of(mandates.getDirectDebitMandates(), mandates.getCreditCardMandates(), mandates.getPaypalMandates(), mandates.getBitcoinMandates())
                        .filter(Objects::nonNull).flatMap(List::stream).filter(m -> Objects.equals(m.getMandateId(), request.mandateId()))
                        .map(PaymentMandate::getMandateName).findFirst().orElse(null), request.mandateId());
        return updateRows(request.importId(), request.rowIds(), r -> new RowDetail(r.customerImportId(), r.mpan(), r.address(),
                r.contractId(), r.contractName(), request.mandateId(), name, r.brokerId(), r.brokerName(), r.contractStartDate(), r.kva()));
    }

    @Override
    public Call<String> updateBroker(UpdateBrokerRequest request) {
        String name = name(() -> PelmedorManagementService.inMemory(BrokerAgentService.class).getAgent(request.brokerId()), BrokerAgent::getName, request.brokerId());
        return updateRows(request.importId(), request.rowIds(), r -> new RowDetail(r.customerImportId(), r.mpan(), r.address(),
                r.contractId(), r.contractName(), r.mandateId(), r.mandateName(), request.brokerId(), name, r.contractStartDate(), r.kva()));
    }

    @Override
    public Call<String> updateStartDate(UpdateStartDateRequest request) {
        return updateRows(request.importId(), request.rowIds(), r -> new RowDetail(r.customerImportId(), r.mpan(), r.address(),
                r.contractId(), r.contractName(), r.mandateId(), r.mandateName(), r.brokerId(), r.brokerName(), request.startDate(), r.kva()));
    }

    @Override
    public Call<String> updateRowMpan(String importId, UUID rowId, String mpan) {
        return updateRows(UUID.fromString(importId), List.of(rowId), r -> new RowDetail(r.customerImportId(), mpan, r.address(),
                r.contractId(), r.contractName(), r.mandateId(), r.mandateName(), r.brokerId(), r.brokerName(), r.contractStartDate(), r.kva()));
    }

    /** The row takes the address line of the address as the address lookup stores it (an address entered by hand gets its line there). */
    @Override
    public Call<String> updateRowAddress(String importId, UUID rowId, SummarizedAddress address) {
        InMemoryAddressHubServices addresses = (InMemoryAddressHubServices) PelmedorManagementService.inMemory(AddressHubServices.class);
        String line = addresses.find(addresses.store(address)).getFlatAddressLine();
        return updateRows(UUID.fromString(importId), List.of(rowId), r -> new RowDetail(r.customerImportId(), r.mpan(), line,
                r.contractId(), r.contractName(), r.mandateId(), r.mandateName(), r.brokerId(), r.brokerName(), r.contractStartDate(), r.kva()));
    }

    private Optional<CustomerImport> find(String importId) {
        return imports.stream().filter(i -> i.importId.toString().equals(importId)).findFirst();
    }

    private Call<String> transition(String importId, ImportState state) {
        return find(importId).map(i -> {
            i.state = state;
            return Answers.ok("Import " + importId + " moved to " + state);
        }).orElseGet(Answers::notFound);
    }

    private Call<String> updateRows(UUID importId, List<UUID> rowIds, Function<RowDetail, RowDetail> change) {
        return find(importId.toString()).map(i -> {
            i.rows = i.rows.stream().map(r -> rowIds.contains(r.customerImportId()) ? change.apply(r) : r).toList();
            return Answers.ok(rowIds.size() + " row(s) updated");
        }).orElseGet(Answers::notFound);
    }

    /** The name of the stored record that the service answers with; the key itself if there is none. */
    private static <T> String name(Callable<Call<T>> lookup, Function<T, String> name, String key) {
        try {
            T record = lookup.call().execute().body();
            String value = record == null ? null : name.apply(record);
            return value == null ? key : value;
        } catch (Exception e) {
            return key;
        }
    }
}
