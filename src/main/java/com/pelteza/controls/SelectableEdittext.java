/*
 * An EditText that reports each selection change to one optional listener after its own handling.
 */
package com.pelteza.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class SelectableEdittext extends EditText {
	private SelectableEdittext.OnSelectionChangeListener selectionListener;

	public SelectableEdittext(Context context) {
		super(context);
	}

	public SelectableEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectableEdittext(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	 public void setSelectionListener(SelectableEdittext.OnSelectionChangeListener paramOnSelectionChangeListener)
	  {
	    // There is a single listener slot: setting a new listener replaces the old one, and null
	    // stops callbacks.
	    this.selectionListener = paramOnSelectionChangeListener;
	  }

	  @Override
	  protected void onSelectionChanged(int paramInt1, int paramInt2)
	  {
	    // Base handling runs first, then the listener fires if one is set; the two ints are the
	    // selection start and end offsets, which are equal when there is only a cursor.
	    super.onSelectionChanged(paramInt1, paramInt2);
	    if (this.selectionListener != null)
	      this.selectionListener.onSelectionChanged(paramInt1, paramInt2);
	  }

	public abstract interface OnSelectionChangeListener
	{
	  public abstract void onSelectionChanged(int paramInt1, int paramInt2);
	}
}
