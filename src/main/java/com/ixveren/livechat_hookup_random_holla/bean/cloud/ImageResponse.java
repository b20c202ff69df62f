/*
 * Makes a photo slot passable both as a Parcelable and as a Serializable. writeToParcel writes
 * picture and then position, and the Parcel constructor reads them back in that same order. A new
 * field has to be written and read at the same place in both methods, or every later value shifts.
 * describeContents gives 0 because the object holds no file descriptors.
 */
package com.ixveren.livechat_hookup_random_holla.bean.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** A profile photo on the edit screens: its URL and its 1-based slot. */
public class ImageResponse implements Parcelable, Serializable {
    public String picture;
    public int position;

    public ImageResponse() {
    }

    protected ImageResponse(Parcel in) {
        picture = in.readString();
        position = in.readInt();
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picture);
        dest.writeInt(position);
    }

    public static final Creator<ImageResponse> CREATOR = new Creator<ImageResponse>() {
        @Override
        public ImageResponse createFromParcel(Parcel in) {
            return new ImageResponse(in);
        }

        @Override
        public ImageResponse[] newArray(int size) {
            return new ImageResponse[size];
        }
    };
}
