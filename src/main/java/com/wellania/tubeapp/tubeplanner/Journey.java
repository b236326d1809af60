/*
 * Holds the summary of one journey and lets it travel between Android components as a Parcelable.
 * writeToParcel flattens the six fields in a fixed order, and CREATOR rebuilds an instance through
 * the Parcel constructor, which reads them back in that same order.
 */
package com.wellania.tubeapp.tubeplanner;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

    public class Journey implements Parcelable {

        private String origin;
        private String destination;
        private int duration;
        private ArrayList<String> modes;
        private int changes;
        private String summary;

        public Journey(Parcel in) {
            super();
            readFromParcel(in);
        }

        public Journey(String origin, String destination, int duration, ArrayList<String> modes, int changes, String summary) {
            this.origin = origin;
            this.destination = destination;
            this.duration = duration;
            // Keeps the caller's list itself rather than a copy, so later changes to it show here.
            this.modes = modes;
            this.changes = changes;
            this.summary = summary;
        }

        /**
         * Must read in exactly the order writeToParcel writes: origin, destination, duration,
         * modes, changes, summary. Any mismatch would shift every later field.
         */
        public void readFromParcel(Parcel in) {

            origin = in.readString();
            destination = in.readString();
            duration = in.readInt();
            // A null class loader falls back to the default one, which is enough for a list of
            // Strings.
            modes = in.readArrayList(null);
            changes = in.readInt();
            summary = in.readString();
        }

        public int getDuration() {
            return duration;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getDestination() {
            return destination;
        }

        public String getSummary() {
            return summary;
        }
        public ArrayList<String> getModes() {
            return modes;
        }

        public String getOrigin() {
            return origin;
        }

        public int getChanges() {
            return changes;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(origin);
            dest.writeString(destination);
            dest.writeInt(duration);
            dest.writeList(modes);
            dest.writeInt(changes);
            dest.writeString(summary);

        }

        /**
         * Required by the Parcelable contract; the system uses it to rebuild single instances and
         * arrays from a Parcel.
         */
        public static final Parcelable.Creator<Journey> CREATOR = new Parcelable.Creator<Journey>() {
            @Override
            public Journey createFromParcel(Parcel in) {
                return new Journey(in);
            }

            @Override
            public Journey[] newArray(int size) {
                return new Journey[size];
            }
        };

    }
