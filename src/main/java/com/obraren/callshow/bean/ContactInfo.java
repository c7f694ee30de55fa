/*
 * Contact holding an id, a name and a phone number, made Parcelable so it can travel in Intents or
 * Bundles. writeToParcel and the Parcel constructor must use the same field order, because a
 * Parcel is read back by position.
 */
package com.obraren.callshow.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的联系人
 */
public class ContactInfo implements Parcelable {

    private String contactId;
    private String name;
    private String phoneNumber;

    public ContactInfo(String contactId, String name, String phoneNumber) {
        this.contactId = contactId;
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    protected ContactInfo(Parcel in) {
        contactId = in.readString();
        name = in.readString();
        phoneNumber = in.readString();
    }

    /**
     * The platform looks up the CREATOR field by name to rebuild instances; newArray serves array
     * unmarshalling.
     */
    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    public String getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, then name, then phone, matching the Parcel constructor; changing only
        // one side would swap the fields.
        dest.writeString(contactId);
        dest.writeString(name);
        dest.writeString(phoneNumber);
    }
}
