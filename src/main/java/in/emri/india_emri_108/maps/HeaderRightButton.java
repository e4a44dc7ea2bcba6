/*
 * A Button that applies 11dp of left and right padding every time its text is set, multiplying by
 * display density to get pixels (22 px at density 2.0, truncated to an int). Top and bottom
 * padding are reset to 0 each time.
 */
package in.emri.india_emri_108.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HeaderRightButton extends Button {
	
	public HeaderRightButton(Context context)
	{
		super(context);		
	}
	
	public HeaderRightButton(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	public HeaderRightButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context,attrs,defStyle);
	}

	@Override
	public void setText(CharSequence text,BufferType type)
	{
		super.setText(text, type);
		
		int value = (int) (11 * getResources().getDisplayMetrics().density);
		
		setPadding(value, 0, value, 0);
	}
	
	
}
