/*
 * Plain holder for one contact phone entry. It carries a name, a number, an id, a checked flag and
 * an image Uri, reachable both as public fields and through getters and setters. checkedBox has a
 * setter but no getter, so reads go through the field.
 */
package calsatra.calls.ContactDetailsSupport;

import android.net.Uri;

/**
 * One phone row of the device's contacts.
 */
public class ContactDetails {

    public String name, phone, id;
    public boolean checkedBox;
    public Uri contactImageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCheckedBox(boolean checkedBox) {
        this.checkedBox = checkedBox;
    }

    public Uri getContactImageUrl() {
        return contactImageUrl;
    }

    public void setContactImageUrl(Uri contactImageUrl) {
        this.contactImageUrl = contactImageUrl;
    }
}
