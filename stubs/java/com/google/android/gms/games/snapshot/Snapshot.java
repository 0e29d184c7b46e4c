// Stand-in for Play Games' snapshot (a saved game): its metadata and contents. See SnapshotsClient.
package com.google.android.gms.games.snapshot;

/**
 * A concrete class here, whereas Play Games' Snapshot is an interface.
 */
public class Snapshot {

    private final SnapshotMetadata mMetadata;
    private final SnapshotContents mContents;

    public Snapshot(SnapshotMetadata metadata, SnapshotContents contents) {
        mMetadata = metadata;
        mContents = contents;
    }

    public SnapshotMetadata getMetadata() {
        return mMetadata;
    }

    public SnapshotContents getSnapshotContents() {
        return mContents;
    }
}
