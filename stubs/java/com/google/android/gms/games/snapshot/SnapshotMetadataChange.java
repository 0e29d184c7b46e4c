// Stand-in for Play Games' snapshot metadata change: the description given with a save.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {

    private final String mDescription;

    private SnapshotMetadataChange(String description) {
        mDescription = description;
    }

    /**
     * Takes only a description, whereas Play Games' builder also sets played time and a cover
     * image.
     */
    public static final class Builder {

        private String mDescription;

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(mDescription);
        }
    }
}
