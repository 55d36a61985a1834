/*
 * A TextView subclass with only the inflation constructor, so layouts can name it as its own tag.
 */
package com.zenvavex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewScript extends TextView {
    public TextViewScript(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
