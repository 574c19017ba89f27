package com.norbera.common;

import android.content.Context;
import android.view.View;

/**
 * Definition of a piece of screen built in code; BuildView gives its Android view. A definition
 * without a view of its own builds nothing.
 */
public abstract class DefinesView
{
	/**
	 * Subclasses that show something override this; callers must handle a null result.
	 */
	public View BuildView(Context context)
	{
		return null;
	}
}
