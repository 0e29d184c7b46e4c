// Replacement for the SnapshotCoordinator of Google's sample code, which no registry serves: it keeps
// which snapshot names are open and hands open, commitAndClose and discardAndClose on to the
// SnapshotsClient; waitForClosed finishes when the name is (or once it is) closed.
package com.google.example.games.catt2;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnapshotCoordinator {

    private static final SnapshotCoordinator sInstance = new SnapshotCoordinator();

    // Each open name with the tasks waiting for it to close.
    private final Map<String, List<Task<Result>>> mOpen = new HashMap<>();

    public static SnapshotCoordinator getInstance() {
        return sInstance;
    }

    public synchronized Task<Result> waitForClosed(String name) {
        Task<Result> task = new Task<>();
        if (mOpen.containsKey(name)) {
            mOpen.get(name).add(task);
        } else {
            task.setResult(null);
        }
        return task;
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, final String name, boolean createIfNotFound) {
        synchronized (this) {
            if (mOpen.containsKey(name)) {
                return Task.forException(new IllegalStateException(name + " is already open"));
            }
            mOpen.put(name, new ArrayList<Task<Result>>());
        }
        return client.open(name, createIfNotFound).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                if (!task.isSuccessful()) closed(name);
            }
        });
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        Task<SnapshotMetadata> task = client.commitAndClose(snapshot, change);
        // Unlike the sample, which fails unless the name is open and not closing and frees it only
        // once the commit completes, this frees the name and wakes its waiters at once.
        closed(snapshot.getMetadata().getUniqueName());
        return task;
    }

    public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        Task<Void> task = client.discardAndClose(snapshot);
        // The name is freed at once here too, not when the discard completes.
        closed(snapshot.getMetadata().getUniqueName());
        return task;
    }

    private void closed(String name) {
        List<Task<Result>> waiting;
        synchronized (this) {
            waiting = mOpen.remove(name);
        }
        if (waiting != null) {
            for (Task<Result> task : waiting) task.setResult(null);
        }
    }
}
