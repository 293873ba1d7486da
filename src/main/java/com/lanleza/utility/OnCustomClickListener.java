/*
 * Drops a click that comes less than 1000 ms after the last handled one. The time is taken after
 * onCustomClick returns, so the window counts from the end of the handler.
 */
package com.lanleza.utility;

import android.os.SystemClock;
import android.view.View;

public abstract class OnCustomClickListener implements View.OnClickListener
{
	public long lastClickTime = 0;

	@Override
	public void onClick(View view)
	{
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
		{
			return;
		}

		onCustomClick(view);

		lastClickTime = SystemClock.elapsedRealtime();
	}

	public abstract void onCustomClick(View view);
}
