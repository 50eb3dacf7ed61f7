/*
 * Removes accounts held by hdLibPreferences and blanks stored card details. ClearAccount deletes
 * every account, clearDIDAccount deletes only the account at index 1, and ClearPreferenceForStripe
 * overwrites the card fields in the default SharedPreferences through saveInPreference.
 */
package calsatra.calls.Service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import calsatra.calls.tinkerLibs.hdLibManager;
import calsatra.calls.tinkerLibs.hdLibPreferences;

public class ClearAccount {

    public hdLibPreferences libPreferences;
    public Context context;

    public ClearAccount(Context context, hdLibPreferences libPreferences) {

        hdLibManager.getLcIfManagerNotDestroyedOrNull();
        this.libPreferences = hdLibPreferences.instance();
        this.context = context;
        this.libPreferences = libPreferences;
    }

    public void ClearAccount(){

        // The count is read once and index 0 is deleted that many times; with 3 accounts,
        // deleteAccount(0) runs three times. Each failure is swallowed, so the later attempts
        // still run.
        int count =libPreferences.getAccountCount();

        for(int i=0;i<count;i++){

            try {
                libPreferences.deleteAccount(0);

            }catch (Exception e){

            }
        }

    }

    /**
     * Writes one string to the default SharedPreferences; commit() saves synchronously before
     * returning.
     */
    public static void saveInPreference(String key, String values,Context context) {
        SharedPreferences.Editor editor;
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.putString(key, values);
        editor.commit();
    }

    public void ClearPreferenceForStripe(){
        // Each card field is overwritten with an empty string rather than removed, and the save
        // flag is set to the string "false".
        saveInPreference("CardNumber","",context);
        saveInPreference("CardYear","",context);
        saveInPreference("CardMonth","",context);
        saveInPreference("CardCVC","",context);
        saveInPreference("CardName","",context);
        saveInPreference("CardEmail","",context);
        saveInPreference("CardAddress","",context);
        saveInPreference("CardCity","",context);
        saveInPreference("CardZipCode","",context);
        saveInPreference("CardCountry","",context);
        saveInPreference("CardDetailsSaveInApp","false",context);
    }

    public boolean clearDIDAccount(String packageId) {

        libPreferences.getAccountCount();

        boolean isSuccessfullyCleared = true;

        try {
            // The method returns false only when deleteAccount throws.
            libPreferences.deleteAccount(1); /**
            * 1 - for DID                 */

        } catch (Exception e) {

            isSuccessfullyCleared = false;

        }
        return isSuccessfullyCleared;
    }
}
