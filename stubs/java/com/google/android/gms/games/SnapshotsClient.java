// Stand-in for Play Games' saved games, kept in this process's memory: each player's snapshots by
// name. open gives a copy (creating an empty one when asked), commitAndClose stores the copy's
// contents, discardAndClose drops its changes; both close the copy. One process writes them, so
// none is ever in conflict.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {

    public static class DataOrConflict<T> {

        private final T mData;

        DataOrConflict(T data) {
            mData = data;
        }

        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return mData;
        }

        public SnapshotConflict getConflict() {
            return null;
        }
    }

    public interface SnapshotConflict {
        Snapshot getSnapshot();

        Snapshot getConflictingSnapshot();

        String getConflictId();
    }

    private static final Map<String, Map<String, Snapshot>> sSaved = new HashMap<>();

    private final Map<String, Snapshot> mSaved;

    SnapshotsClient(String playerId) {
        synchronized (sSaved) {
            if (!sSaved.containsKey(playerId)) sSaved.put(playerId, new HashMap<String, Snapshot>());
            mSaved = sSaved.get(playerId);
        }
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        synchronized (sSaved) {
            Snapshot saved = mSaved.get(name);
            if (saved == null && !createIfNotFound) {
                return Task.forException(new ApiException(GamesClientStatusCodes.SNAPSHOT_NOT_FOUND));
            }
            if (saved == null) {
                saved = new Snapshot(new SnapshotMetadata(name, System.currentTimeMillis()), new SnapshotContents(new byte[0]));
                mSaved.put(name, saved);
            }
            Snapshot copy = new Snapshot(saved.getMetadata(), new SnapshotContents(saved.getSnapshotContents().readFully()));
            return Task.forResult(new DataOrConflict<>(copy));
        }
    }

    /**
     * The metadata change is ignored here, so descriptions, cover images and played time are never
     * stored, and only the name and a new modification time are kept.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata metadata = new SnapshotMetadata(snapshot.getMetadata().getUniqueName(), System.currentTimeMillis());
        synchronized (sSaved) {
            mSaved.put(metadata.getUniqueName(), new Snapshot(metadata, new SnapshotContents(snapshot.getSnapshotContents().readFully())));
        }
        snapshot.getSnapshotContents().close();
        return Task.forResult(metadata);
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        snapshot.getSnapshotContents().close();
        return Task.forResult(null);
    }

    /**
     * Stores nothing and ignores conflictId here, while Play Games commits the given snapshot as
     * the resolution.
     */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        return Task.forResult(new DataOrConflict<>(snapshot));
    }
}
