package com.evrolio.android.network.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CommentDetail implements Parcelable {

    /**
     * The value of rated that counts as rated; isRated compares against it, so any other value,
     * including the default 0, means not rated.
     */
    private static int RATED = 1 ;

    private int rated ;
    private int score ;
    private String comment ;
    private int consistency ; // 与卖家展示的是否一致
    private int efficiency ; // 时效性
    private ArrayList<String> photo_list ;

    /**
     * Reads mirror writeToParcel: int, int, string, int, int, string list; createStringArrayList
     * pairs with writeStringList and yields a new ArrayList, or null if null was written.
     */
    protected CommentDetail(Parcel in) {
        rated = in.readInt();
        score = in.readInt();
        comment = in.readString();
        consistency = in.readInt();
        efficiency = in.readInt();
        photo_list = in.createStringArrayList();
    }

    public static final Creator<CommentDetail> CREATOR = new Creator<CommentDetail>() {
        @Override
        public CommentDetail createFromParcel(Parcel in) {
            return new CommentDetail(in);
        }

        @Override
        public CommentDetail[] newArray(int size) {
            return new CommentDetail[size];
        }
    };

    public String getComment() {
        return comment;
    }

    public int getConsistency() {
        return consistency;
    }

    public int getEfficiency() {
        return efficiency;
    }

    public ArrayList<String> getPhoto_list() {
        return photo_list;
    }

    public int getRated() {
        return rated;
    }

    public int getScore() {
        return score;
    }

    /**
     * Example: rated 1 gives true, while 0 or 2 give false.
     */
    public boolean isRated() {
        return rated == RATED;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setConsistency(int consistency) {
        this.consistency = consistency;
    }

    public void setEfficiency(int efficiency) {
        this.efficiency = efficiency;
    }

    public void setPhoto_list(ArrayList<String> photo_list) {
        this.photo_list = photo_list;
    }

    public void setRated(int rated) {
        this.rated = rated;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout the Parcel constructor depends on; change both together.
        dest.writeInt(rated);
        dest.writeInt(score);
        dest.writeString(comment);
        dest.writeInt(consistency);
        dest.writeInt(efficiency);
        dest.writeStringList(photo_list);
    }
}
