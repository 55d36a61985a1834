/*
 * A Button subclass with only the inflation constructor, so layouts can name it as its own tag.
 */
package com.zenvavex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TextButton extends Button {
    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
