// Stand-in for the maker's BrokerServices client (uk.co.pelmedor.crm.broker.management.service.client).
package uk.co.pelmedor.crm.broker.management.service.client;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import uk.co.pelmedor.crm.broker.management.model.Broker;
import uk.co.pelmedor.crm.broker.management.model.BrokerFile;
import uk.co.pelmedor.crm.broker.management.model.BrokerInstance;

public interface BrokerServices {

    Call<List<Broker>> getSupportedBrokers();

    Call<List<BrokerInstance>> getAllBrokerInstances();

    Call<List<BrokerFile>> getAllBrokerFiles();

    Call<BrokerInstance> getBrokerInstance(String id);

    Call<BrokerInstance> createBrokerInstance(BrokerInstance instance);

    Call<BrokerInstance> updateBrokerInstance(BrokerInstance instance);

    Call<ResponseBody> getRawBrokerFile(String brokerInstanceId, String brokerFileId);

    Call<String> internalBrokerUpload(MultipartBody.Part file);
}
