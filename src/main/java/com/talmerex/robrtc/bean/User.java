package com.talmerex.robrtc.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The robot API's user, as its login answers it (LoginResponse.user); kept in MMKV under
 * KEY_USER_INFO for the greeting.
 */
public class User implements Parcelable {
    public String name;

    public User() {
    }

    protected User(Parcel in) {
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
