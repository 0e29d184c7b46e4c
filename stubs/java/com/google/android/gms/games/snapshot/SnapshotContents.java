// Stand-in for Play Games' snapshot contents: the bytes of one open copy. See SnapshotsClient.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {

    private byte[] mBytes;

    public SnapshotContents(byte[] bytes) {
        mBytes = bytes.clone();
    }

    public synchronized byte[] readFully() {
        return mBytes.clone();
    }

    public synchronized boolean writeBytes(byte[] bytes) {
        mBytes = bytes.clone();
        return true;
    }
}
