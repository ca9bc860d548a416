/*
 * Media entry of a numeric type and a file path that Android can carry in a Parcel, for example
 * inside an Intent or Bundle.
 */
package com.drabetro.cloud.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class BrokeMediaIndex implements Parcelable {
    private int type;
    private String path;

    public BrokeMediaIndex(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written int first, then string; createFromParcel reads them in that same
        // order, so both must change together.
        dest.writeInt(type);
        dest.writeString(path);
    }

    public static final Creator<BrokeMediaIndex> CREATOR = new Creator<BrokeMediaIndex>() {
        @Override
        public BrokeMediaIndex createFromParcel(Parcel source) {
            return new BrokeMediaIndex(source.readInt(), source.readString());
        }

        @Override
        public BrokeMediaIndex[] newArray(int size) {
            return new BrokeMediaIndex[size];
        }
    };
}
