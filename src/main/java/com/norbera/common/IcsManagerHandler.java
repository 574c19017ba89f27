package com.norbera.common;

/**
 * Told on the main thread when a RemoteScheduleManager run has ended.
 */
public interface IcsManagerHandler
{
	/**
	 * The handler is called both on success and on failure; bSuccess says which.
	 */
	void IcsManagerUpdated(boolean bSuccess);
}
