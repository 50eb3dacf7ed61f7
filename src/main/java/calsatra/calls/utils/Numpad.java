/*
 * Builds a telephone keypad from the numpad_dial layout and turns each key press into a DTMF send
 * plus an appended character. The attribute constructor binds the twelve Digit fields, gives each
 * a listener that calls forwardKeyInput, and stores the dial field in the static
 * HDSupport.edtdailNumberCP. keyInput later reads that static field, so the attribute constructor
 * must run before any key is pressed. A recursive child search lets the tone flag and the address
 * widget reach every nested Digit or AddressAware view.
 */
package calsatra.calls.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import calsatra.calls.R;
import calsatra.calls.tinkerLibs.hdLibManager;
import calsatra.calls.tinkerSupport.HDSupport;

import java.util.ArrayList;
import java.util.Collection;

public class Numpad extends LinearLayout implements AddressAware {
	/**
	 * The tone flag handed to every Digit in onFinishInflate. Changing it later only takes effect
	 * if onFinishInflate runs again.
	 */
	public boolean mPlayDtmf;

	// Collects all descendant views of the given type, walking nested groups
	@NonNull
	private final <T> Collection<T> retrieveChildren(@NonNull ViewGroup parent, @NonNull Class<T> structure) {
		Collection<T> mCollection = new ArrayList<>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View view = parent.getChildAt(i);
			// A group is searched but never added itself, even when it matches the type, so only
			// non-group views are collected.
			if (view instanceof ViewGroup) {
				mCollection.addAll(retrieveChildren((ViewGroup) view, structure));
			} else if (structure.isInstance(view)) {
				mCollection.add(structure.cast(view));
			}
		}
		return mCollection;
	}
	/**
	 * Writes to the default shared preferences, and commit blocks until the write finishes.
	 */
	public static void saveInPreference(String key,String value,Context context) {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefs.putString(key,value);
		prefs.commit();
	}
	@Nullable
	public String getFromPreference(String key) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// A missing key yields the empty string, not null.
		return prefs.getString(key,"");
	}

	@Override
	public final void onFinishInflate() {
		// Pushes the current mPlayDtmf to every Digit found at any depth of the inflated layout.
		for (Digit mDigit : retrieveChildren(this, Digit.class)) {
			mDigit.setPlayDtmf(mPlayDtmf);
		}
		super.onFinishInflate();
	}

	/**
	 * This path neither binds the digit fields nor attaches click listeners, so they stay null
	 * here.
	 */
	public Numpad(Context context, boolean play_tones) {
		super(context);
		mPlayDtmf = play_tones;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.numpad_dial, this);

		setLongClickable(true);

		// Called by hand because inflating into this view does not trigger the callback. This step
		// is what gives the digits the tone flag.
		onFinishInflate();
	}

	@Override
	public void setAddressWidget(AddressText mAddressText) {
		// Only descendants are searched, so this Numpad is not passed to itself.
		Collection<AddressAware> listeners = retrieveChildren(this, AddressAware.class);
		for (AddressAware aware : listeners) {
			aware.setAddressWidget(mAddressText);
		}
	}

	/**
	 * Only stores the flag; Digits already configured keep their old setting.
	 */
	public void setPlayDtmf(boolean play_tones) {
		mPlayDtmf = play_tones;
	}


	public Digit digit1;
	public Digit digit2;
	public Digit digit3;
	public Digit digit4;
	public Digit digit5;
	public Digit digit6;
	public Digit digit7;
	public Digit digit8;
	public Digit digit9;
	public Digit digit0;
	public Digit digitStar;
	public Digit digitHash;

	public Numpad(@NonNull Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray tc = context.obtainStyledAttributes(attrs, R.styleable.Numpad);
		// The flag is true only when play_dtmf equals 1. The default is 1, so an absent attribute
		// gives true and 0 gives false.
		this.mPlayDtmf = 1 == tc.getInt(R.styleable.Numpad_play_dtmf, 1);

		tc.recycle();

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.numpad_dial, this);

		digit1    = findViewById(R.id.Digit1);
		digit2 = findViewById(R.id.Digit2);
		digit3  = findViewById(R.id.Digit3);
		digit4 = findViewById(R.id.Digit4);
		digit5  = findViewById(R.id.Digit5);
		digit6  = findViewById(R.id.Digit6);
		digit7 = findViewById(R.id.Digit7);
		digit8 = findViewById(R.id.Digit8);
		digit9 = findViewById(R.id.Digit9);
		// The zero key is looked up by the Digit00 id.
		digit0 = findViewById(R.id.Digit00);
		digitStar = findViewById(R.id.DigitStar);
		digitHash = findViewById(R.id.DigitHash);

		// A shared static field: the last Numpad built this way decides which field keyInput
		// writes to.
		HDSupport.edtdailNumberCP = findViewById(R.id.edtdailNumber);


		// Each listener below forwards one fixed character, for example '1' here and '#' for
		// digitHash.
		digit1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Numpad.forwardKeyInput(Numpad.this, '1');
			}
		});
		digit2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Numpad.forwardKeyInput(Numpad.this, '2');
			}
		});
		digit3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Numpad.forwardKeyInput(Numpad.this, '3');
			}
		});
		digit4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Numpad.forwardKeyInput(Numpad.this, '4');
			}
		});
		digit5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Numpad.forwardKeyInput(Numpad.this, '5');
			}
		});
		digit6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Numpad.forwardKeyInput(Numpad.this, '6');
			}
		});
		digit7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Numpad.forwardKeyInput(Numpad.this, '7');
			}
		});
		digit8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Numpad.forwardKeyInput(Numpad.this, '8');
			}
		});
		digit9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Numpad.forwardKeyInput(Numpad.this, '9');
			}
		});
		digit0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Numpad.forwardKeyInput(Numpad.this, '0');
			}
		});
		digitStar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Numpad.forwardKeyInput(Numpad.this, '*');
			}
		});
		digitHash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Numpad.forwardKeyInput(Numpad.this, '#');
			}
		});

		setClickable(true);

		setLongClickable(true);
	}

	public static void forwardKeyInput(Numpad mNumpad, Character mChar) {
		mNumpad.keyInput(mChar);
	}
	private void keyInput(Character mChar) {
		try {
			String newKey = mChar.toString();
			// The tone is sent before the text changes, and regardless of mPlayDtmf. If this call
			// throws NullPointerException, the catch below skips the text update.
			hdLibManager.getLcIfManagerNotDestroyedOrNull().sendDtmf(mChar);
			// Concatenation turns the current text into a String. For example, "12" plus '3' gives
			// "123", which then replaces the whole field.
			String curText = HDSupport.edtdailNumberCP.getText() + newKey;
			HDSupport.edtdailNumberCP.setText(curText);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

}
