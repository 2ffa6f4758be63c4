/*
 * Stores one circle entry, an id and a name, as a Realm object that can also be written to and
 * read from a Parcel. DataBean rebuilds its question_circles list through CREATOR, so
 * writeToParcel and the Parcel constructor must keep the same field order: id first, then name.
 */
package com.app.posterity.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class QuestionCirclesBean extends RealmObject implements Parcelable {


    private int family_circle_id;
    private String circle_name;

    /**
     * Realm needs this public no-argument constructor to create instances.
     */
    public QuestionCirclesBean() {
    }

    protected QuestionCirclesBean(Parcel in) {
        family_circle_id = in.readInt();
        circle_name = in.readString();
    }

    public static final Creator<QuestionCirclesBean> CREATOR = new Creator<QuestionCirclesBean>() {
        @Override
        public QuestionCirclesBean createFromParcel(Parcel in) {
            return new QuestionCirclesBean(in);
        }

        @Override
        public QuestionCirclesBean[] newArray(int size) {
            return new QuestionCirclesBean[size];
        }
    };

    public int getFamily_circle_id() {
        return family_circle_id;
    }

    public void setFamily_circle_id(int family_circle_id) {
        this.family_circle_id = family_circle_id;
    }

    public String getCircle_name() {
        return circle_name;
    }

    public void setCircle_name(String circle_name) {
        this.circle_name = circle_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(family_circle_id);
        dest.writeString(circle_name);
    }
}
