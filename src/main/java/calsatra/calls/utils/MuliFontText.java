/*
 * Picks a Poppins weight for a compat text view from its layout attributes and loads the matching
 * file from assets. The style name is read once, in the attribute constructors, and is also kept
 * in fontstyle. Null or unrecognised names fall back to Regular, and so does the constructor
 * without attributes.
 */
package calsatra.calls.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import calsatra.calls.R;

public class MuliFontText extends AppCompatTextView {
    /**
     * Holds the raw attribute string. It is null when no style is set or when the view is built in
     * code.
     */
    @Nullable
    public String fontstyle;
        public MuliFontText(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(attrs);
        }

        public MuliFontText(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(attrs);
        }

        public MuliFontText(Context context) {
            super(context);
            init();
        }

        /**
         * Used by the Context-only constructor, which never reads attributes.
         */
        public void init() {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf");
            setTypeface(tf, Typeface.NORMAL);
        }
    public void init(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextFont);

        // Reads entry 0 of CustomTextFont as a string.
        fontstyle = array.getString(0);
        if (fontstyle != null) {
     // Comparison is case-sensitive: "Light" loads Poppins-Light, while "light" falls to the
     // default Regular file.
     switch (fontstyle) {
          case "Bold":
        Typeface bold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Bold.ttf");
        // Bold is the only case that passes Typeface.BOLD as the style.
        setTypeface(bold, Typeface.BOLD);
        break;

          case "Light":
        Typeface light = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Light.ttf");
        setTypeface(light, Typeface.NORMAL);
        break;
               case "ExtraLight":
        light = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-ExtraLight.ttf");
        setTypeface(light, Typeface.NORMAL);
        break;

             case "Medium":
        light = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Medium.ttf");
        setTypeface(light, Typeface.NORMAL);
        break;
                    case "Regular":
        light = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf");
        setTypeface(light, Typeface.NORMAL);
        break;

                     // Gives the same result as the Regular case above.
                     default:
        light = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf");
        setTypeface(light, Typeface.NORMAL);
        break;
}

        }else
        {
            Typeface light = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf");
            setTypeface(light, Typeface.NORMAL);
        }
        // Runs on both paths, after the string has been read.
        array.recycle();


    }
    }
