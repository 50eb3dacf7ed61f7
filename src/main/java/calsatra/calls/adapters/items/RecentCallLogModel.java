/*
 * Mutable model for one recent-call row. It holds the contact name, number, duration, day and
 * sort-date strings, a status, a count, country details, a show-date string and a thumbnail URL.
 * Identity is the phone number alone: equals and hashCode both treat it case-insensitively, so
 * sets and maps of these rows keep one row per number.
 */
package calsatra.calls.adapters.items;

import android.support.annotation.Nullable;

public class RecentCallLogModel {

  public int call_id;
  /**
   * These string fields start non-null, so their getters return a value before any setter runs.
   * strImageUrl and showDate, declared further down, start null instead.
   */
  public String call_name = "";
  public String call_phoneNumber = "";
  public String call_duration = "";
  public String call_dayValue = "";
  public String dateToSort = "";
  public int call_status = 0;
  public int call_count;
  public boolean blDate;
  public String countryCode="";
  public String countryName="";
  public String countryTZ="";
  public String countryNameCode="";

  public String getThumb() {
    return strImageUrl;
  }

  public String strImageUrl;

  public void setShowDate(String showDate) {
    this.showDate = showDate;
  }

  public String getShowDate() {
    return this.showDate;
  }

  public String showDate;

  /**
   * Only call_phoneNumber is compared, ignoring case; name, id, count and every other field play
   * no part. Two rows for the same number with different call_id values are equal, so adding both
   * to a HashSet keeps just the first. Throws NullPointerException if this row's number was set to
   * null, while a null number on the other row gives false.
   */
  @Override
  public boolean equals(@Nullable Object comparePhoneNumber) {
    boolean isEqual;
    if (comparePhoneNumber != null && comparePhoneNumber instanceof RecentCallLogModel) {
      RecentCallLogModel compareData = (RecentCallLogModel) comparePhoneNumber;
      isEqual = call_phoneNumber.equalsIgnoreCase(compareData.call_phoneNumber);
    } else {
      isEqual = false;
    }

    return isEqual;
  }

  /**
   * Lowercases the number before hashing so that any two numbers equal under equalsIgnoreCase get
   * the same hash, keeping hashCode consistent with equals.
   */
  @Override
  public int hashCode() {
    return call_phoneNumber.toLowerCase().hashCode();
  }

  public String getCallDaylog() {
    return call_dayValue;
  }

  public int getCallStatus() {
    return call_status;
  }

  public String getCall_Name() {
    return call_name;
  }

  public String getCall_duration() {
    return call_duration;
  }

  public int getCall_id() {
    return call_id;
  }

  public String getCall_phoneNumber() {
    return call_phoneNumber;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public String getCountryName() {
    return countryName;
  }

  public String getCountryNameCode() {
    return countryNameCode;
  }

  public String getCountryTZ() {
    return countryTZ;
  }

  public String getDateToSort() {
    return dateToSort;
  }

  public int getTotalCall_count() {
    return call_count;
  }

  public boolean isBlDate() {
    return blDate;
  }

  public void setBlDate(boolean blDate) {
    this.blDate = blDate;
  }

  public void setCallDaylog(String strDay) {
    call_dayValue = strDay;
  }

  public void setCallDuration(String strDuration) {
    call_duration = strDuration;
  }

  public void setCallId(int callId) {
    call_id = callId;
  }

  public void setCallName(String callName) {
    call_name = callName;
  }

  public void setCallPhoneNumber(String phoneNumber) {
    call_phoneNumber = phoneNumber;
  }

  public void setCallStatus(int callFirstStatus) {
    call_status = callFirstStatus;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public void setCountryName(String countryName) {
    this.countryName = countryName;
  }

  public void setCountryNameCode(String countryNameCode) {
    this.countryNameCode = countryNameCode;
  }

  public void setCountryTZ(String countryTZ) {
    this.countryTZ = countryTZ;
  }

  public void setDateToSort(String stringDate) {
    dateToSort = stringDate;
  }

  public void setThumb(String strUrl){
    strImageUrl = strUrl;
  }

  public void setTotalCallCount(int intCount) {
    call_count = intCount;
  }
}
