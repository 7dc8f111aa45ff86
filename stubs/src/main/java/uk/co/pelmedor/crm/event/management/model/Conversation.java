// Stand-in for the maker's model Conversation (uk.co.pelmedor.crm.event.management.model).
package uk.co.pelmedor.crm.event.management.model;

import java.time.ZonedDateTime;

public class Conversation {

    private ZonedDateTime createdAt;
    private String createdBy;
    private String id;
    private String message;
    private boolean deleted;
    private String customerId;

    public ZonedDateTime getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(ZonedDateTime createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCustomerId() {
        return customerId;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Conversation other && id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
