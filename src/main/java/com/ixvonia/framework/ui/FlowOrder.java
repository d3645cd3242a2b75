/*
 * Empty Parcelable: nothing is written or read, so sending one passes only its type, and the
 * no-arg and Parcel constructors build identical objects.
 */
package com.ixvonia.framework.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class FlowOrder implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes and reads stay in step only while both this method and the Parcel constructor stay
     * empty or change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public FlowOrder() {
    }

    protected FlowOrder(Parcel in) {
    }

    /**
     * The field must be public static and named CREATOR for the platform to unparcel this type.
     */
    public static final Creator<FlowOrder> CREATOR = new Creator<FlowOrder>() {
        @Override
        public FlowOrder createFromParcel(Parcel source) {
            return new FlowOrder(source);
        }

        @Override
        public FlowOrder[] newArray(int size) {
            return new FlowOrder[size];
        }
    };
}
