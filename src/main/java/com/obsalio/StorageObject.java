package com.obsalio;

import java.util.List;

/**
 * An object the persistence adapter stores as one row; -1 means not stored yet.
 */
public abstract class StorageObject {
    private transient long storageId = -1;

    public long getStorageId() {
        return storageId;
    }

    public void setStorageId(long storageId) {
        this.storageId = storageId;
    }

    /**
     * Rows this object replaces; they are deleted when it is stored.
     */
    public List<Long> getContainedIds() {
        return null;
    }
}
