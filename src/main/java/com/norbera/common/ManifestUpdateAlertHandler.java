/*
 * Callback interface for objects notified when a manifest update alert fires.
 */
package com.norbera.common;

public interface ManifestUpdateAlertHandler {
	public void ManifestUpdateAlert();
}
