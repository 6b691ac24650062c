/*
 * Types the quit answer's data as the session's use time and money, both kept as strings. The data
 * is Parcelable so it can be carried in an Intent or Bundle. The parcel constructor reads the
 * fields in the same order that writeToParcel writes them, and CREATOR rebuilds instances from a
 * parcel.
 */
package com.lornelia.gamestream.core.io.sessionapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.lornelia.gamestream.core.io.im.BaseIMRes;

/**
 * The answer to quitting a session; its data (the session's use) goes on to the cloud app.
 */
public class QuitSessionAppRes extends BaseIMRes<QuitSessionAppRes.QuitSessionAppResponse> {

    public static class QuitSessionAppResponse implements Parcelable {
        private String useTime;
        private String useMoney;

        /**
         * Reads useTime and then useMoney. This order must match writeToParcel, or the two values
         * come back swapped.
         */
        protected QuitSessionAppResponse(Parcel in) {
            useTime = in.readString();
            useMoney = in.readString();
        }

        public String getUseTime() {
            return useTime;
        }

        public String getUseMoney() {
            return useMoney;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(useTime);
            dest.writeString(useMoney);
        }

        @Override
        public int describeContents() {
            // Returns 0 because the contents hold no file descriptors, only two strings.
            return 0;
        }

        /**
         * Android finds this static field by the name CREATOR when it unparcels the type. Renaming
         * or removing it breaks reading the data back from a parcel.
         */
        public static final Creator<QuitSessionAppResponse> CREATOR = new Creator<QuitSessionAppResponse>() {
            @Override
            public QuitSessionAppResponse createFromParcel(Parcel in) {
                return new QuitSessionAppResponse(in);
            }

            @Override
            public QuitSessionAppResponse[] newArray(int size) {
                return new QuitSessionAppResponse[size];
            }
        };
    }
}
