/*
 * Callbacks for a speaker image click and for the update or failure of a URL.
 */
package com.norbera.common;

public interface DefinesSpeakerViewHandler
{
	void OnDefinesSpeakerImageClick();
	void OnDefinesSpeakerViewUpdate(String url);
	void OnDefinesSpeakerViewUpdateFailed(String url);
}
