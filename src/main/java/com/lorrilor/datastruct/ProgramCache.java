/*
 * Bundles one Program with a list of ProgramPoint and a list of ProgramEffect so they can travel
 * together through an Android Parcel. The constructor keeps the list references it is given, and
 * the getters return those same lists.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProgramCache implements Parcelable {

    private List<ProgramEffect> effectList;
    private List<ProgramPoint> pointList;
    private Program program;

    public ProgramCache(List<ProgramEffect> effectList, List<ProgramPoint> pointList, Program program) {
        this.effectList = effectList;
        this.pointList = pointList;
        this.program = program;
    }

    /**
     * Reads the program first, then the points, then the effects, matching writeToParcel; the
     * program goes through readParcelable with Program's class loader, so a null program written
     * by writeParcelable comes back null.
     */
    protected ProgramCache(Parcel in) {
        program = in.readParcelable(Program.class.getClassLoader());
        pointList = in.createTypedArrayList(ProgramPoint.CREATOR);
        effectList = in.createTypedArrayList(ProgramEffect.CREATOR);
    }

    public static final Creator<ProgramCache> CREATOR = new Creator<ProgramCache>() {
        @Override
        public ProgramCache createFromParcel(Parcel in) {
            return new ProgramCache(in);
        }

        @Override
        public ProgramCache[] newArray(int size) {
            return new ProgramCache[size];
        }
    };

    public List<ProgramEffect> getEffectList() {
        return effectList;
    }

    public List<ProgramPoint> getPointList() {
        return pointList;
    }

    public Program getProgram() {
        return program;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(program, flags);
        dest.writeTypedList(pointList);
        dest.writeTypedList(effectList);
    }
}
