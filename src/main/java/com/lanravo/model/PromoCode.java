package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableMap;

/**
 * A claimed promo code, as the React side describes it ("code", "message"). Parcelable so it
 * can travel in a dialog's arguments.
 */
public class PromoCode implements Parcelable {
    private String code;
    private String message;

    private PromoCode() {
    }

    private PromoCode(Parcel in) {
        code = in.readString();
        message = in.readString();
    }

    /**
     * Reads the promo code from a React map; missing keys stay null.
     */
    public static PromoCode createFromReadableMap(ReadableMap map) {
        PromoCode promoCode = new PromoCode();
        promoCode.code = map.hasKey("code") ? map.getString("code") : null;
        promoCode.message = map.hasKey("message") ? map.getString("message") : null;
        return promoCode;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
    }

    public static final Creator<PromoCode> CREATOR = new Creator<PromoCode>() {
        @Override
        public PromoCode createFromParcel(Parcel in) {
            return new PromoCode(in);
        }

        @Override
        public PromoCode[] newArray(int size) {
            return new PromoCode[size];
        }
    };
}
