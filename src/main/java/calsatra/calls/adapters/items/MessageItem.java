/*
 * Plain mutable record for one message row: title, subtitle, date-time text, month text, type, id,
 * an int named intfirst and an image URL. All are public fields that are also reachable through
 * getters and setters. Nothing here validates or derives a value, so callers supply every field
 * through the constructor.
 */
package calsatra.calls.adapters.items;

public class MessageItem {
  public String strDateTime;
  public int intId;
  public int intType;
  public String strSubTitle;
  public String strTitle;
  public String strMonth;
  public int intfirst;
  public String strImageUrl;

  /**
   * Arguments map by position, and their order differs from the field order: month comes before
   * the three ints and strImageUrl is last. Because type, id and first are all ints, swapping two
   * of them still compiles and silently stores the wrong values.
   */
  public MessageItem(String title, String subTitle, String dateTime, String month,int type, int id,int first,
      String strImageUrl) {
    this.strTitle = title;
    this.strSubTitle = subTitle;
    this.strDateTime = dateTime;
    this.intType = type;
    this.intId = id;
    this.intfirst = first;
    this.strImageUrl = strImageUrl;
    this.strMonth = month;
  }

  public String getDateTime() {
    return this.strDateTime;
  }

  public int getId() {
    return this.intId;
  }

  public int getIntfirst() {
    return this.intfirst;
  }

  public String getStrImageUrl() {
    return this.strImageUrl;
  }

  public String getStrMonth() {
    return this.strMonth;
  }

  public String getSubTitle() {
    return this.strSubTitle;
  }

  public String getTitle() {
    return this.strTitle;
  }

  public int getType() {
    return this.intType;
  }

  public void setDateTime(String dateTime) {
    this.strDateTime = dateTime;
  }

  public void setIntId(int id) {
    this.intId = id;
  }

  public void setIntfirst(int intFirst) {
    this.intfirst = intFirst;
  }

  public void setStrImageUrl(String imageUrl) {
    this.strImageUrl = imageUrl;
  }

  public void setStrMonth(String month) {
    this.strMonth = month;
  }

  public void setSubTitle(String subTitle) {
    this.strSubTitle = subTitle;
  }

  public void setTitle(String title) {
    this.strTitle = title;
  }

  public void setType(int type) {
    this.intType = type;
  }
}
