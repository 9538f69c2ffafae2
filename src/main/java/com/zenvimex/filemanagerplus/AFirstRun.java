/*
 * Shows a one-screen intro on a translucent layout that finishes when its dismiss button is
 * pressed. Back-key presses are kept from the activity's default key-down handling.
 */
package com.zenvimex.filemanagerplus;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public class AFirstRun extends Activity
{
	private Button btnDismiss;
	
	private final View.OnClickListener btnIntroDismiss_OnClick = new View.OnClickListener()
	{
		public void onClick(final View view)
		{
			finish();
		}
	};
	
	@Override
    protected void onCreate(final Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
                                        
        this.setContentView(R.layout.translucentbackground);
        
        btnDismiss = (Button) this.findViewById(R.id.btnIntroDismiss);
        btnDismiss.setOnClickListener(btnIntroDismiss_OnClick);
    }
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// Back is reported as unhandled without calling Activity.onKeyDown, so the default
		// key-down handling never sees it. All other keys get the normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
}
