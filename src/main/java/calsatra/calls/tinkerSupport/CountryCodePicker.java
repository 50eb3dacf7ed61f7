/*
 * Spinner whose items come from a string-array resource of comma-separated entries, each shown as
 * the name followed by the dialing code. The raw entries stay in the same order as the adapter's
 * items. The selected position therefore indexes straight back into them, and the getters split
 * the chosen entry into its parts.
 */
package calsatra.calls.tinkerSupport;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import calsatra.calls.R;

/**
 * Country chooser; each entry of R.array.countries is "ISO code,dialing code,name".
 */
public class CountryCodePicker extends AppCompatSpinner {

    public String[] countries;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        countries = getResources().getStringArray(R.array.countries);
        ArrayList<String> names = new ArrayList<>();
        for (String country : countries) {
            String[] parts = country.split(",");
            // An entry "IN,91,India" shows as "India (+91)"; an entry with fewer than three parts
            // throws here.
            names.add(parts[2] + " (+" + parts[1] + ")");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    public String[] getSelectedCountry() {
        // With nothing selected the position is -1, which falls back to the first entry.
        return countries[Math.max(getSelectedItemPosition(), 0)].split(",");
    }

    public String getSelectedCountryCode() {
        return getSelectedCountry()[1];
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + getSelectedCountryCode();
    }

    public String getSelectedCountryNameCode() {
        return getSelectedCountry()[0];
    }

    public String getSelectedCountryName() {
        return getSelectedCountry()[2];
    }
}
