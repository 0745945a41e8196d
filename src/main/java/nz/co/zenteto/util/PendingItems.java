/*
 * A lazily created, process-wide list of DataEntity items that callers add to, read, and clear.
 */
package nz.co.zenteto.util;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.data_and_sync.entity.DataEntity;

public class PendingItems {
    private List<DataEntity> items;

    private static PendingItems instance;

    /**
     * The constructor is public, so separate instances can exist alongside the shared one.
     */
    public PendingItems() {
        this.items = new ArrayList<>();
    }

    public static PendingItems getInstance() {
        if (instance == null) {
            instance = new PendingItems();
        }
        return instance;
    }

    public void add(DataEntity dataEntity) {
        items.add(dataEntity);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Returns the live list, so any change through it affects the stored items.
     */
    public List<DataEntity> getItems() {
        return items;
    }
}
