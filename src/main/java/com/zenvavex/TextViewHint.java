/*
 * A TextView subclass with only the inflation constructor, so layouts can name it as its own tag.
 */
package com.zenvavex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewHint extends TextView {
    public TextViewHint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
