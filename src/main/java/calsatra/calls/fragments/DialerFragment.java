/*
 * Runs a phone dialer keypad: each digit key plays a DTMF tone and inserts its character into a
 * shared number field at the caret, backspace deletes one character, and a long press on backspace
 * clears the field. The caret is tracked in two places that keypadInput and the backspace handlers
 * both read and update: HDSupport.offset, set by touching the field, and a "pos" string in the
 * default shared preferences. The call key does one of five things, chosen in turn: it accepts a
 * pending incoming call, runs a domain update, places an outgoing call through hdLibManager,
 * redeems a *123*...# voucher, or recalls the most recent logged number. Views are looked up in
 * onCreateView and published as HDSupport statics for other code, and onDestroyView frees the tone
 * generator created there.
 */
package calsatra.calls.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import calsatra.calls.R;
import calsatra.calls.Service.DomainUpdate;
import calsatra.calls.adapters.items.RecentCallLogModel;
import calsatra.calls.tinkerLibs.hdLibManager;
import calsatra.calls.tinkerLibs.hdLibPreferences;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.FragmentTypeInterface;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.ui.launcher.LauncherActivity;
import calsatra.calls.ui.recharge.RedeemMethod;
import calsatra.calls.utils.popupView.PopupPaste;
import calsatra.calls.utils.popupView.PopupQuick;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.mediastream.Log;

public class DialerFragment extends Fragment implements FragmentTypeInterface {
	/**
	 * Set to the newest fragment each time onCreateView runs, and returned by instance().
	 */
	public static DialerFragment instance;
	/**
	 * Holds the number field's raw text, unstripped, just before an outgoing call is placed from
	 * the call key.
	 */
	public static String callingnumberfromDialerFragment = "";
	/**
	 * Written by resetLayout and read back in onResume, so the transfer state outlives this
	 * fragment's views.
	 */
	public static boolean isCallTransferOngoing;
	public LinearLayout digitOneLayout,
			digitTwoLayout, digitThreeLayout, digitFourLayout, digitFiveLayout,
			digitSixLayout, digitSevenLayout, digitEightLayout, digitNineLayout, digitStarLayout,
			digitZeroLayout, digitHashLayout, callButtonLayout;

	public OnClickListener addContactListener, cancelListener, transferListener;
	public CustomPreferences customPreferences;
	public hdLibPreferences hdPreferences;
	/**
	 * A new generator is created in every onCreateView and released in onDestroyView.
	 */
	private ToneGenerator toneGen;

	/**
	 * Hides the soft keyboard that belongs to whichever window the token comes from; onCreateView
	 * passes the contact search field's token.
	 */
	public static void closeKeyboard(Context c, IBinder windowToken) {
		Log.e("TAG ", "KeyBoard hiding");
		InputMethodManager mgr = (InputMethodManager) c
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * Lets the anonymous key listeners reach the private keypadInput.
	 */
	public static void sendKeypadInput(DialerFragment d, String keypad) {
		d.keypadInput(keypad);
	}
	public boolean mVisible;
	public boolean shouldEmptyAddressField = true;

	/**
	 * Clears shouldEmptyAddressField before filling the shared number field; onResume sets the
	 * flag back to true.
	 */
	public void displayTextInAddressBar(String number) {
		shouldEmptyAddressField = false;
		HDSupport.edt_dailNumber.setText(number);
	}

	public void enableDisableAddContact() {

	}

	@Override
	public void fragmentBecameVisible(final ImageView backButton, final TextView tv_top) {

	}

	public static DialerFragment instance() {
		return instance;
	}

	/**
	 * Inserts one character at the caret by splitting the field text into a left part and a right
	 * part and rejoining them around the new character, then moves the caret past it and stores
	 * the new "pos".
	 */
	private void keypadInput(String number) {
		try {
			Boolean flag = false;
			String keypart1, keypart2;
			// An unset caret ("0") is first seeded from the field's selection start, so the first
			// key press after a clear starts from where the caret really is.
			if (getFromPreference("pos").equalsIgnoreCase("0")) {
				saveInPreference("pos", "" + HDSupport.edt_dailNumber.getSelectionStart(), getActivity());
			}
			HDSupport.img_dailerBackSpace.setVisibility(View.VISIBLE);
			String str = HDSupport.edt_dailNumber.getText().toString();
			if (HDSupport.offset > 0) {//if number is entered at some location on the number
				// Example: with field "12345", a touch that set offset to 3 and "pos" equal to 5,
				// the length matches "pos", so the split is "123" and "45". Pressing 9 gives
				// "123945", the caret moves to 4, offset becomes 4 and "pos" becomes 6.
				if (HDSupport.edt_dailNumber.getText().toString().length() == HDSupport.offset) {
					keypart1 = str.substring(0, HDSupport.offset);
					keypart2 = str.substring(HDSupport.offset, Integer.parseInt(this.getFromPreference("pos")));
					saveInPreference("pos", "" + HDSupport.edt_dailNumber.getText().toString().length(), getActivity());
				} else if (HDSupport.edt_dailNumber.getText().toString().length() == Integer.parseInt(this.getFromPreference("pos"))) {
					saveInPreference("pos", "" + HDSupport.edt_dailNumber.getText().toString().length(), getActivity());
					keypart1 = str.substring(0, HDSupport.offset);
					keypart2 = str.substring(HDSupport.offset, Integer.parseInt(this.getFromPreference("pos")));
				} else {
					saveInPreference("pos", "" + HDSupport.edt_dailNumber.getText().toString().length(), getActivity());
					// When the length matches neither offset nor "pos", the split falls one
					// character earlier, at offset - 1, and the right part runs up to the new
					// "pos".
					keypart1 = str.substring(0, HDSupport.offset - 1);
					keypart2 = str.substring(HDSupport.offset - 1, Integer.parseInt(this.getFromPreference("pos")));
				}
			} else {
				// Caret at the very start: the character is prepended, and offset becomes 1 so
				// that the next key lands after it by way of the offset branch.
				if (HDSupport.edt_dailNumber.getSelectionStart() == 0) {
					keypart1 = "";
					keypart2 = str.substring(0, Integer.parseInt(this.getFromPreference("pos")));
					HDSupport.offset = 1;
					flag = true;
				} else {
					// No touch offset: the split is at the stored "pos", e.g. "12" with "pos" 2
					// plus key 3 gives "123" and "pos" 3.
					keypart1 = str.substring(0, Integer.parseInt(this.getFromPreference("pos")));
					keypart2 = str.substring(Integer.parseInt(this.getFromPreference("pos")));
				}
			}
			// "pos" is advanced by one after the split to count the character just inserted.
			int pos = Integer.parseInt(this.getFromPreference("pos"));
			pos++;
			saveInPreference("pos", "" + pos, getActivity());
			HDSupport.edt_dailNumber.setText(keypart1 + number + keypart2);//combining both the parts
			// Caret goes to 1 after a prepend, to offset + 1 after an insert at a touched spot
			// (offset then advances with it), or else to the new "pos".
			if (flag) {
				HDSupport.edt_dailNumber.setSelection(HDSupport.offset);
			} else if (HDSupport.offset > 0) {
				HDSupport.edt_dailNumber.setSelection(HDSupport.offset + 1);
				HDSupport.offset += 1;
			} else {
				HDSupport.edt_dailNumber.setSelection(pos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores the value as a string in the default shared preferences; commit blocks until it is
	 * written, and this runs on every key press.
	 */
	public static void saveInPreference(String prefName, String value,Context mContext) {
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(prefName, value);
		editor.commit();

	}

	/**
	 * Returns "0", the unset caret, when the key has never been saved.
	 */
	public String getFromPreference(String prefName) {
		return PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString(prefName, "0");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Publishes this fragment through the static instance before any listener can call back
		// into it.
		instance = this;
		View layoutDailer = inflater.inflate(R.layout.fragment_dialer, container,
				false);
		customPreferences=new CustomPreferences(getActivity());
		hdPreferences=hdLibPreferences.instance();

		// Marks the dialer layout as shown; the soft keyboard is kept hidden because the on-screen
		// keypad replaces it.
		HDSupport.layoutDailer = true;

		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// When the contacts layout is flagged, the keyboard opened by its search field is closed.
		if (HDSupport.layoutContact) {
			closeKeyboard(getActivity(), HDSupport.edt_searchContact.getWindowToken());
		}

		digitOneLayout = (LinearLayout) layoutDailer
				.findViewById(R.id.layout_digitOne);

		digitTwoLayout = (LinearLayout) layoutDailer
				.findViewById(R.id.layout_digitTwo);

		digitThreeLayout = (LinearLayout) layoutDailer
				.findViewById(R.id.layout_digitThree);

		digitFourLayout = (LinearLayout) layoutDailer
				.findViewById(R.id.layout_digitFour);

		digitFiveLayout = (LinearLayout) layoutDailer
				.findViewById(R.id.layout_digitFive);

		digitSixLayout = (LinearLayout) layoutDailer
				.findViewById(R.id.layout_digitSix);

		digitSevenLayout = (LinearLayout) layoutDailer
				.findViewById(R.id.layout_digitSeven);

		digitEightLayout = (LinearLayout) layoutDailer
				.findViewById(R.id.layout_digitEight);

		digitNineLayout = (LinearLayout) layoutDailer
				.findViewById(R.id.layout_digitNine);

		digitStarLayout = (LinearLayout) layoutDailer
				.findViewById(R.id.layout_digitStar);

		digitZeroLayout = (LinearLayout) layoutDailer
				.findViewById(R.id.layout_digitZero);

		digitHashLayout = (LinearLayout) layoutDailer
				.findViewById(R.id.layout_digitHash);

		// The backspace view and the number field are stored as HDSupport statics, so other code
		// shares the same widgets and caret state.
		HDSupport.img_dailerBackSpace = (LinearLayout) layoutDailer
				.findViewById(R.id.img_dailerBackSpace);

		callButtonLayout = (LinearLayout) layoutDailer
				.findViewById(R.id.img_call_button);

		HDSupport.edt_dailNumber = (EditText) layoutDailer
				.findViewById(R.id.edt_dailNumber);

		/* *** DTMF Tone Generator ***/
		AudioManager manager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE); 
		int volume_level = manager.getStreamVolume(AudioManager.STREAM_RING);
		// Tone volume is the ring stream level multiplied by 14, played on the music stream.
		toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, volume_level*14);

		digitOneLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				try{
					// Stopping first cuts off a tone still playing from a quick earlier press
					// before the 100 ms tone for this key starts.
					toneGen.stopTone();
					toneGen.startTone(ToneGenerator.TONE_DTMF_1, 100);	
				}
				catch(NullPointerException e){}
				DialerFragment.sendKeypadInput(DialerFragment.this, "1");//calling static method 

			}
		});

		digitTwoLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try{
					toneGen.stopTone();
					toneGen.startTone(ToneGenerator.TONE_DTMF_2, 100);						
				}
				catch(NullPointerException e){}
				DialerFragment.sendKeypadInput(DialerFragment.this, "2");

			}
		});

		digitThreeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try{
					toneGen.stopTone();
					toneGen.startTone(ToneGenerator.TONE_DTMF_3, 100);	
				}
				catch(NullPointerException e){}
				DialerFragment.sendKeypadInput(DialerFragment.this, "3");

			}
		});

		digitFourLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try{
					toneGen.stopTone();
					toneGen.startTone(ToneGenerator.TONE_DTMF_4, 100);	
				}
				catch(NullPointerException e){}
				DialerFragment.sendKeypadInput(DialerFragment.this, "4");

			}
		});

		digitFiveLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try{
					toneGen.stopTone();
					toneGen.startTone(ToneGenerator.TONE_DTMF_5, 100);	
				}
				catch(NullPointerException e){}
				DialerFragment.sendKeypadInput(DialerFragment.this, "5");

			}
		});

		digitSixLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try{
					toneGen.stopTone();
					toneGen.startTone(ToneGenerator.TONE_DTMF_6, 100);	
				}
				catch(NullPointerException e){}
				DialerFragment.sendKeypadInput(DialerFragment.this, "6");

			}
		});

		digitSevenLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try{
					toneGen.stopTone();
					toneGen.startTone(ToneGenerator.TONE_DTMF_7, 100);	
				}
				catch(NullPointerException e){}
				DialerFragment.sendKeypadInput(DialerFragment.this, "7");

			}
		});

		digitEightLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try{
					toneGen.stopTone();
					toneGen.startTone(ToneGenerator.TONE_DTMF_8, 100);	
				}
				catch(NullPointerException e){}
				DialerFragment.sendKeypadInput(DialerFragment.this, "8");

			}
		});

		digitNineLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try{
					toneGen.stopTone();
					toneGen.startTone(ToneGenerator.TONE_DTMF_9, 100);	
				}
				catch(NullPointerException e){}
				DialerFragment.sendKeypadInput(DialerFragment.this, "9");

			}
		});

		digitZeroLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try{
					toneGen.stopTone();
					toneGen.startTone(ToneGenerator.TONE_DTMF_0, 100);	
				}
				catch(NullPointerException e){}
				DialerFragment.sendKeypadInput(DialerFragment.this, "0");

			}
		});

		// Long-pressing 0 inserts "+"; returning true consumes the press, so no "0" is added as
		// well.
		digitZeroLayout.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				DialerFragment.sendKeypadInput(DialerFragment.this, "+");
				return true;
			}

		});

		// Star and hash insert their character without playing a tone.
		digitStarLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
				DialerFragment.sendKeypadInput(DialerFragment.this, "*");

			}
		});		

		digitHashLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DialerFragment.sendKeypadInput(DialerFragment.this, "#");

			}
		});

		// The caret stays hidden until the field is first touched.
		HDSupport.edt_dailNumber.setCursorVisible(false);

		OnTouchListener otl = new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				HDSupport.edt_dailNumber.setCursorVisible(true);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					EditText edtView = (EditText) v;
					Layout layout = edtView.getLayout();
					float x = event.getX() + HDSupport.edt_dailNumber.getScrollX();
					// Maps the touch x, shifted by the field's horizontal scroll, to the nearest
					// character offset on the first line; keypadInput later splits the text at
					// this offset.
					HDSupport.offset = layout.getOffsetForHorizontal(0, x);
					Log.e("Tag ", "offset " + HDSupport.offset);
					if (HDSupport.offset > 0)
						HDSupport.edt_dailNumber.requestFocus();
					// A touch past the end of the text puts the caret at that offset; any other
					// touch puts it one character earlier, never below 0.
					if (x > layout.getLineMax(0))
						HDSupport.edt_dailNumber.setSelection(HDSupport.offset);
					else
						HDSupport.edt_dailNumber.setSelection(Math.max(HDSupport.offset - 1, 0));
				}
				// Returning false leaves the touch unconsumed, so the EditText still handles focus
				// and long press itself.
				return false;
			}
		};
		HDSupport.edt_dailNumber.setOnTouchListener(otl);

		// paste action item
		final PopupQuick acPaste = new PopupQuick(1, "PASTE");

		// A popup with a single action, id 1 labelled PASTE, is shown when the number field is
		// long-pressed.
		final PopupPaste mQuickAction = new PopupPaste(getActivity(), LinearLayout.VERTICAL);
		mQuickAction.addActionItem(acPaste);
		mQuickAction.setOnActionItemClickListener(new PopupPaste.OnActionItemClickListener() {

			@Override
			public void onItemClick(PopupPaste source, int pos, int actionId) {
				if (actionId == 1) {
					ClipboardManager clip = (ClipboardManager) getActivity()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					try {
						// With an empty clipboard getPrimaryClip returns null, and the outer catch
						// absorbs the failure.
						ClipData data = clip.getPrimaryClip();
						ClipData.Item ita = data.getItemAt(0);
						if (ita.getText() != null) {
							try {
								// Clipboard text goes in at the selection start without changing
								// "pos" or HDSupport.offset.
								HDSupport.edt_dailNumber.getText().insert(
										HDSupport.edt_dailNumber.getSelectionStart(),
										ita.getText());
								if (HDSupport.edt_dailNumber.getText().length() > 0
										&& HDSupport.img_dailerBackSpace.getVisibility() == View.GONE)
									HDSupport.img_dailerBackSpace.setVisibility(View.VISIBLE);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		HDSupport.edt_dailNumber.setLongClickable(true);
		HDSupport.edt_dailNumber
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(@NonNull View anchor) {

						// Returning true consumes the long press, so the field shows this popup
						// instead of its own selection handling.
						mQuickAction.show(anchor);

						return true;

					}

				});

		// end copy paste
		HDSupport.img_dailerBackSpace.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Clearing resets "pos" to the unset value "0". Returning false leaves the event
				// unconsumed, so a click may follow, and on an empty field that click only repeats
				// this reset.
				saveInPreference("pos", "0", getActivity());
				HDSupport.edt_dailNumber.setText("");
				HDSupport.img_dailerBackSpace.setVisibility(View.GONE);
				return false;
			}
		});

		HDSupport.img_dailerBackSpace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (HDSupport.edt_dailNumber.getText().length() > 0) {
					// Each deletion moves the touch offset back by one so that later insertions
					// stay aligned.
					HDSupport.offset -= 1;
					int start = 0;
					// The caret comes from the selection when it is past 0, and otherwise from the
					// stored "pos"; a start of -1 falls back to the last character.
					if (HDSupport.edt_dailNumber.getSelectionStart() > 0) {
						start = HDSupport.edt_dailNumber.getSelectionStart();
					} else
						start = Integer.parseInt(getFromPreference("pos"));
					if (start == -1) {
						start = HDSupport.edt_dailNumber.getEditableText().length() - 1;
					}

					if (start > 0) {
						// Deletes the character just before the caret, e.g. "123" with the caret
						// at 2 becomes "13" and "pos" becomes 2.
						HDSupport.edt_dailNumber.getEditableText().delete(start - 1, start);
						saveInPreference("pos", ""
								+ HDSupport.edt_dailNumber.getText().toString().length(), getActivity());
					}

				}
					// Once the field is empty, "pos" and offset go back to 0 and backspace is
					// hidden, whether the field was already empty or the last character was just
					// deleted.
					if (HDSupport.edt_dailNumber.getText().length() <= 0) {
						saveInPreference("pos", "0", getActivity());
						HDSupport.edt_dailNumber.setText("");
						HDSupport.img_dailerBackSpace.setVisibility(View.GONE);
						HDSupport.offset = 0;
					}
				}

			});

	callButtonLayout.setOnClickListener(new OnClickListener()

		{
			@Override
			public void onClick(final View v) {
				// Set before any branch runs, including those that place no call.
				HDSupport.callfromDialerFragment = true;
			
				try {
				
					
				
					// When a pending incoming call is accepted, no other branch runs and the field
					// is left as it is.
					if (hdLibManager.getInstance().acceptCallIfIncomingPending()) {
			
					} else {
					
						// *999# triggers a domain update
			
						if (HDSupport.edt_dailNumber.getText().toString()
									.equalsIgnoreCase("*999#")
									|| HDSupport.edt_dailNumber.getText().toString()
									.equals("*999#")) {
							new DomainUpdate(getActivity(),
									customPreferences,hdPreferences)
									.Update();

						} else {
				
				
							// Text with no "*" and no "#" is dialled as a plain number.
							if ((HDSupport.edt_dailNumber.getText().length() > 0)
									&& !HDSupport.edt_dailNumber.getText().toString()
											.contains("*")
									&& !HDSupport.edt_dailNumber.getText().toString()
											.contains("#")) {
						
					

								DialerFragment.callingnumberfromDialerFragment = HDSupport.edt_dailNumber
										.getText().toString();

								// The first argument keeps only digits and "+", e.g. "+1 (555)
								// 010" becomes "+1555010"; the second is the text as typed.
								hdLibManager
										.getInstance()
										.newOutgoingCall(
												HDSupport.edt_dailNumber
														.getText()
														.toString()
														.trim()
														.replaceAll(
																"[^0-9+]",
																""),
												HDSupport.edt_dailNumber.getText()
														.toString());

							

							} else if ((HDSupport.edt_dailNumber.getText()
									.toString().trim().startsWith("*123*" ) && (HDSupport.edt_dailNumber
									.getText().toString().trim().endsWith("#")))
									) {

								// The redeem endpoint is HDSupport.https joined to the API domain
								// held in CustomPreferences.
								String api_url = HDSupport.https + customPreferences.getAPIDomain();
								String accesscode = HDSupport.edt_dailNumber.getText().toString().trim();

								String accesscodefinal ="0";

								// Only codes longer than 8 characters are redeemed. The first 5
								// characters and the last one are stripped, e.g. "*123*4567#"
								// gives "4567"; shorter codes do nothing.
								if(accesscode.length() > 8){
									accesscodefinal = accesscode.substring(5,(accesscode.length()-1));
									new RedeemMethod(
											getActivity(),
											api_url,
											customPreferences.getUserName(),
											accesscodefinal,customPreferences,false).redeemVoucherDialer();

								}


							} else {

								// Reached for an empty field or for any other text holding "*" or
								// "#". The field is refilled with the newest call log number, or
								// cleared when the log is empty.
								if (LauncherActivity.mCallLogData.size() == 0) {
									HDSupport.edt_dailNumber.setText("");
								} else {
									RecentCallLogModel callLog = LauncherActivity.mCallLogData
											.get(0);
									HDSupport.edt_dailNumber.setText(callLog
											.getCall_phoneNumber());
									HDSupport.img_dailerBackSpace.setVisibility(View.VISIBLE);
									// The touch offset moves to the end so that the next key
									// appends through the offset branch of keypadInput.
									HDSupport.offset = HDSupport.edt_dailNumber.getText().length();
								}
							}
						}
					}

				} catch (LinphoneCoreException e) {
					
					// If placing the call throws, the call is terminated and a toast shows the
					// text that failed.
					hdLibManager.getInstance().terminateCall();
			
					showInvalidDestinationToast();

				}

			}
		});

		return layoutDailer;

}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Frees the generator made in onCreateView; a new one is built if the view is created
		// again.
		toneGen.release();
	}

	@Override
	public void onResume() {
	
	
		super.onResume();

	
		// Backspace visibility follows the field, which other code can change while this fragment
		// is paused.
		if (HDSupport.edt_dailNumber.getText().length() <= 0) {
			HDSupport.img_dailerBackSpace.setVisibility(View.GONE);
		} else {
			HDSupport.img_dailerBackSpace.setVisibility(View.VISIBLE);
		}
		if (!shouldEmptyAddressField) {
			shouldEmptyAddressField = true;
		}

		// Reapplies the stored transfer state on each resume.
		resetLayout(isCallTransferOngoing);

	}


	public void resetLayout(boolean isTransfer) {
		try {
			isCallTransferOngoing = isTransfer;
			// Returns early when there is no core, so the calls below cannot run on a destroyed
			// manager.
			LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
			if (lc == null)
				return;
			if (lc.getCallsNb() > 0) {
				if (isCallTransferOngoing) {
				}
			} else {
				// With no active calls, enableDisableAddContact is called.
				enableDisableAddContact();
			}
		} catch (NullPointerException e) {

			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();

		
		}
	}

	public void showInvalidDestinationToast() {
		// Puts the current field text into the wrong-destination message format before showing it
		// briefly.
		Toast.makeText(
				getActivity(),
				String.format(getResources().getString(
						R.string.warning_wrong_destination_address),
						HDSupport.edt_dailNumber.getText().toString()),
				Toast.LENGTH_SHORT).show();
	}
}
