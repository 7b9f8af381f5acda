/*
 * Carries a trophy's name and picture URL as a Parcelable. writeToParcel writes name then
 * pictureUrl, and the private Parcel constructor reads them back in that same order, so the two
 * must change together.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A trophy the user earned: its name and picture.
 */
public class Trophy implements Parcelable {
    private String name;
    private String pictureUrl;

    /**
     * The only constructor, so instances come only from CREATOR reading a Parcel.
     */
    private Trophy(Parcel in) {
        name = in.readString();
        pictureUrl = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(pictureUrl);
    }

    public static final Creator<Trophy> CREATOR = new Creator<Trophy>() {
        @Override
        public Trophy createFromParcel(Parcel in) {
            return new Trophy(in);
        }

        @Override
        public Trophy[] newArray(int size) {
            return new Trophy[size];
        }
    };
}
