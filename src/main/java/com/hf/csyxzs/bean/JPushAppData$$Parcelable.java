/*
 * Wraps a JPushAppData so it can travel in an Android Parcel: a presence flag is written first,
 * then id, pushId and type. Parcel data carries no field names, so the writer and the reader must
 * keep exactly the same field order. CREATOR rebuilds the wrapper on the receiving side, and
 * getParcel hands back the wrapped object.
 */
package com.hf.csyxzs.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class JPushAppData$$Parcelable implements Parcelable, ParcelWrapper<JPushAppData> {

    private JPushAppData jPushAppData;

    public JPushAppData$$Parcelable(JPushAppData jPushAppData) {
        this.jPushAppData = jPushAppData;
    }

    public JPushAppData$$Parcelable(Parcel in) {
        // A leading -1 marks a null object. Any other flag means the three fields follow in write
        // order.
        JPushAppData value = (in.readInt() == -1) ? null : readJPushAppData(in);
        this.jPushAppData = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag 1 tells the reading constructor that field data follows, and -1 tells it the
        // wrapped value is null.
        if (jPushAppData == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeJPushAppData(jPushAppData, dest, flags);
        }
    }

    private JPushAppData readJPushAppData(Parcel parcel) {
        JPushAppData jPushAppData = new JPushAppData();
        jPushAppData.id = parcel.readInt();
        jPushAppData.pushId = parcel.readString();
        jPushAppData.type = parcel.readInt();
        return jPushAppData;
    }

    private void writeJPushAppData(JPushAppData jPushAppData, Parcel dest, int flags) {
        dest.writeInt(jPushAppData.id);
        dest.writeString(jPushAppData.pushId);
        dest.writeInt(jPushAppData.type);
    }

    /**
     * Android looks up this public static field named CREATOR to recreate wrapper instances from a
     * Parcel.
     */
    public static final Creator$$0 CREATOR = new Creator$$0();

    @Override
    public JPushAppData getParcel() {
        return jPushAppData;
    }

    public static final class Creator$$0 implements Parcelable.Creator<JPushAppData$$Parcelable> {

        @Override
        public JPushAppData$$Parcelable createFromParcel(Parcel in) {
            return new JPushAppData$$Parcelable(in);
        }

        @Override
        public JPushAppData$$Parcelable[] newArray(int size) {
            return new JPushAppData$$Parcelable[size];
        }
    }
}
