// Stand-in for Google Play services' Result: the type of what SnapshotCoordinator.waitForClosed gives.
package com.google.android.gms.common.api;

/**
 * Declares no getStatus here, unlike the real Result interface.
 */
public interface Result {
}
