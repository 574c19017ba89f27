package com.norbera.common;

import android.content.Context;

/**
 * Listener registered with UserProfile.Register. Every call comes on the main thread.
 */
public interface UserProfileHandler
{
	/**
	 * errCode is the HTTP status of a non-200 answer, else -1.
	 */
	void UserProfileSyncFailure(int errCode, String errMsg);
	void UserProfileSyncSuccess();
	void UserProfileUpdate(Context context, UserProfileItem item);
}
