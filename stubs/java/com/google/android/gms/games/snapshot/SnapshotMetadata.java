// Stand-in for Play Games' snapshot metadata: the name and when it was last saved. See SnapshotsClient.
package com.google.android.gms.games.snapshot;

/**
 * Holds only a name and a save time, while Play Games' metadata also has a description.
 */
public class SnapshotMetadata {

    private final String mUniqueName;
    private final long mLastModified;

    public SnapshotMetadata(String uniqueName, long lastModified) {
        mUniqueName = uniqueName;
        mLastModified = lastModified;
    }

    public String getUniqueName() {
        return mUniqueName;
    }

    public long getLastModifiedTimestamp() {
        return mLastModified;
    }
}
