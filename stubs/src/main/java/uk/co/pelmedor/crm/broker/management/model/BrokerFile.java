// Stand-in for the maker's BrokerFile model (uk.co.pelmedor.crm.broker.management.model).
package uk.co.pelmedor.crm.broker.management.model;

import java.time.ZonedDateTime;

public class BrokerFile extends BrokerFileLite {
    private String id;
    private String brokerInstanceId;
    private String fileName;
    private FileType fileType;
    private ZonedDateTime brokerFileDate;

    public String getId() {
        return id;
    }

    public String getBrokerInstanceId() {
        return brokerInstanceId;
    }

    public String getFileName() {
        return fileName;
    }

    public FileType getFileType() {
        return fileType;
    }

    public ZonedDateTime getBrokerFileDate() {
        return brokerFileDate;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof BrokerFile other && id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
