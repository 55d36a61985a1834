/*
 * Shows a title-less chalkboard dialog that lists the two current tasks from Game's static task
 * strings. Each call to show plays a chalk sound, refills both task texts and clears any
 * strikethrough, and the back button plays a tap and dismisses the dialog.
 */
package com.zenvavex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class Blackboard extends Dialog
{
	// Interface
	
	protected Blackboard (Context context)
	{
		super (context);
		
		// The window feature must be requested before content is set, and the constructor runs
		// before onCreate calls setContentView.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		
		setContentView (R.layout.blackboard);
		
		findViewById (R.id.back).setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)	
			{
				Game.soundManager.play (R.raw.tap);
				
				dismiss();
			}
		});
	}
	
	@Override
	public void show()
	{
		super.show();
		
		Game.soundManager.play (R.raw.chalk);
		
		// Show tasks
		
		((TextViewChalk)findViewById (R.id.task1)).setText (Game.task1String);
		((TextViewChalk)findViewById (R.id.task2)).setText (Game.task2String);
			
		TextViewChalk task1View = (TextViewChalk)findViewById (R.id.task1);
		TextViewChalk task2View = (TextViewChalk)findViewById (R.id.task2);
		
		// ANDing with the inverted flag clears only the strikethrough bit and keeps the other
		// paint flags, so both tasks always reappear unstruck.
		task1View.setPaintFlags (task1View.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		task2View.setPaintFlags (task2View.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	}
}
