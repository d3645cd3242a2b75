/*
 * Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so an instance round-trips through a Parcel as an empty value.
 */
package com.ixvonia.framework.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class ExceptionValue implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field added later must be written here in the same order the Parcel constructor reads it,
     * or every later value in the parcel is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public ExceptionValue() {
    }

    protected ExceptionValue(Parcel in) {
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances; newArray supplies
     * typed arrays when several are unparcelled.
     */
    public static final Creator<ExceptionValue> CREATOR = new Creator<ExceptionValue>() {
        @Override
        public ExceptionValue createFromParcel(Parcel source) {
            return new ExceptionValue(source);
        }

        @Override
        public ExceptionValue[] newArray(int size) {
            return new ExceptionValue[size];
        }
    };
}
