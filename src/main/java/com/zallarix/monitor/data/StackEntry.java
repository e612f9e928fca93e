package com.zallarix.monitor.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A timestamp and stack text that can be carried through a Parcel. There are no setters, so the
 * fields are only filled from a Parcel.
 */
public class StackEntry implements Parcelable {
    private long time;
    private String stack;

    /**
     * This leaves time at 0 and stack null.
     */
    public StackEntry() {}

    public long getTime() {
        return time;
    }

    public String getStack() {
        return stack;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order, long then String, must match the read order in the Parcel constructor.
        out.writeLong(time);
        out.writeString(stack);
    }

    public StackEntry(Parcel in) {
        this.time = in.readLong();
        this.stack = in.readString();
    }

    public static final Creator<StackEntry> CREATOR = new Creator<StackEntry>() {

        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public StackEntry createFromParcel(Parcel source) {
            return new StackEntry(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public StackEntry[] newArray(int size) {
            return new StackEntry[size];
        }
    };
}
