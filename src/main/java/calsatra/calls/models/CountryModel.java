/*
 * Holds one country's code as an int and its rate as a double, with plain getters and setters;
 * unset fields read 0 and 0.0.
 */
package calsatra.calls.models;

/**
 * Model to store the Country details
 */
public class CountryModel {
    public int countryCode;
    public double countryRate;


    public int getCountryCode() {
        return countryCode;
    }

    public double getCountryRate() {
        return countryRate;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryRate(double countryRate) {
        this.countryRate = countryRate;
    }
}
