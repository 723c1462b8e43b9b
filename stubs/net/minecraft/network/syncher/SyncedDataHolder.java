// Stand-in for Minecraft 1.21.1 (net.minecraft.network.syncher.SyncedDataHolder): what owns synced data and
// hears about changes to it.
package net.minecraft.network.syncher;

import java.util.List;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);

    void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values);
}
