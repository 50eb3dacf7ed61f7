/*
 * Loads a Poppins typeface from the app's assets and applies it to a compat button when the button
 * is built. The two XML constructors read a style name from the CustomTextFont attributes and map
 * it to one of five font files. The code-only constructor always loads Regular, and so does any
 * style name that is absent or unknown.
 */
package calsatra.calls.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import calsatra.calls.R;

public class MuliFontButton extends AppCompatButton {
    /**
     * Holds the raw style name from the layout. It stays null when the button is built from code
     * or when the attribute is unset.
     */
    @Nullable
    public String fontstyle;
        public MuliFontButton(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(attrs);
        }

        public MuliFontButton(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(attrs);
        }

        public MuliFontButton(Context context) {
            super(context);
            init();
        }

        /**
         * Only the attribute-less constructor calls this, so no style name is read and fontstyle
         * stays null.
         */
        public void init() {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf");
            setTypeface(tf, Typeface.NORMAL);
        }
    public void init(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextFont);

        // Index 0 is the first entry of the CustomTextFont styleable.
        fontstyle = array.getString(0);
        if (fontstyle != null) {
            // A String switch matches with equals, so case matters: "bold" misses every case and
            // falls to the default Regular file.
            switch (fontstyle) {
                case "Bold":
                    Typeface bold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Bold.ttf");
                    // Only this branch passes Typeface.BOLD; every other branch passes NORMAL.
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

                default:
                    light = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf");
                    setTypeface(light, Typeface.NORMAL);
                    break;
            }

        } else {
            Typeface light = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf");
            setTypeface(light, Typeface.NORMAL);
        }
        // The array is recycled only after the value has been read, and both the null and non-null
        // paths reach this line.
        array.recycle();


    }
    }
