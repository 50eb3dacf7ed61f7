/*
 * Sets the edit field's typeface once, at construction, by loading a TTF file from assets. The
 * style name comes from entry 0 of CustomTextFont and is kept in a public field. It selects one of
 * five files, and a null or unmatched name ends at Regular. Nothing reapplies the font later, so
 * changing fontstyle after construction has no visible effect.
 */
package calsatra.calls.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import calsatra.calls.R;

/**
 * Edit field using Poppins from assets. The attribute constructors pick the weight, and the
 * code-only constructor always uses Regular.
 */
public class MuliFontEditText extends AppCompatEditText {
    /**
     * Stores the attribute value as written. It is null for the code-only constructor or when the
     * layout sets no style.
     */
    @Nullable
    public String fontstyle;
        public MuliFontEditText(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(attrs);
        }

        public MuliFontEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(attrs);
        }

        public MuliFontEditText(Context context) {
            super(context);
            init();
        }

        /**
         * Loads a fresh Typeface from assets on every call; no instance is shared between fields.
         */
        public void init() {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf");
            setTypeface(tf, Typeface.NORMAL);
        }
    public void init(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextFont);

        // getString returns null when the attribute is missing, which sends control to the else
        // branch below.
        fontstyle = array.getString(0);
        if (fontstyle != null) {
            // Matching is exact and case-sensitive: "Medium" loads Poppins-Medium, while "medium"
            // or any misspelling takes the default branch.
            switch (fontstyle) {
                case "Bold":
                    Typeface bold = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Bold.ttf");
                    // Only the Bold branch requests Typeface.BOLD; the rest request NORMAL.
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
                case "Regular":
                    light = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf");
                    setTypeface(light, Typeface.NORMAL);
                    break;
                case "Medium":
                    light = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Medium.ttf");
                    setTypeface(light, Typeface.NORMAL);
                    break;

                // Loads the same file as the Regular case, so an unknown name and "Regular" render
                // identically.
                default:
                    light = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf");
                    setTypeface(light, Typeface.NORMAL);
                    break;
            }

        } else {
            Typeface light = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-Regular.ttf");
            setTypeface(light, Typeface.NORMAL);
        }
        // Recycling comes after getString, since reading a recycled TypedArray is not allowed.
        array.recycle();


    }
    }
