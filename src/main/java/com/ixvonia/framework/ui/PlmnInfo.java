/*
 * Parcelable holding no state; serialisation writes zero bytes, and unparcelling calls the empty
 * Parcel constructor, giving an object equal in content to new PlmnInfo().
 */
package com.ixvonia.framework.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class PlmnInfo implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields added to this class need matching writes here and reads, in the same order, in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public PlmnInfo() {
    }

    protected PlmnInfo(Parcel in) {
    }

    /**
     * Looked up by name when a PlmnInfo is read back from a Parcel; returns fresh instances.
     */
    public static final Creator<PlmnInfo> CREATOR = new Creator<PlmnInfo>() {
        @Override
        public PlmnInfo createFromParcel(Parcel source) {
            return new PlmnInfo(source);
        }

        @Override
        public PlmnInfo[] newArray(int size) {
            return new PlmnInfo[size];
        }
    };
}
