// Stand-in for Play Games' snapshot contents: the bytes of one open copy, unusable once the snapshot
// is committed or discarded. See SnapshotsClient.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {

    private byte[] mBytes;
    private boolean mClosed;

    public SnapshotContents(byte[] bytes) {
        mBytes = bytes.clone();
    }

    /**
     * Declares no IOException here, unlike Play Games, whose readFully can throw one.
     */
    public synchronized byte[] readFully() {
        if (mClosed) throw new IllegalStateException("the snapshot is closed");
        return mBytes.clone();
    }

    public synchronized boolean writeBytes(byte[] bytes) {
        if (mClosed) throw new IllegalStateException("the snapshot is closed");
        mBytes = bytes.clone();
        return true;
    }

    public synchronized void close() {
        mClosed = true;
    }
}
