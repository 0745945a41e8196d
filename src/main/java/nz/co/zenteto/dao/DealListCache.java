/*
 * Passes adds, reads, clears and removals of DataEntity items to the instance returned by
 * PendingItems.getInstance, so every caller shares that one list; only add needs an instance.
 */
package nz.co.zenteto.dao;

import java.util.List;

import nz.co.zenteto.data_and_sync.entity.DataEntity;
import nz.co.zenteto.util.PendingItems;

public class DealListCache {

    public void add(DataEntity entity) {
        PendingItems.getInstance().add(entity);
    }

    public static List<DataEntity> getAll() {
        return PendingItems.getInstance().getItems();
    }

    public static void clear() {
        PendingItems.getInstance().clear();
    }

    public static void remove(DataEntity item){
        PendingItems.getInstance().getItems().remove(item);
    }

}
