/*
 * Stores two integers, id and lastSelectedId, as a Realm object that can also be sent as a Parcel.
 * The Parcel constructor reads both in the order writeToParcel writes them, id before
 * lastSelectedId. Swapping the order on only one side would exchange the two values.
 */
package com.app.posterity.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class QuestionIdeaBean extends RealmObject implements Parcelable {


    private int id;
    private int lastSelectedId;

    /**
     * Realm requires this public no-argument constructor; both fields start at 0.
     */
    public QuestionIdeaBean() {
    }

    protected QuestionIdeaBean(Parcel in) {
        id = in.readInt();
        lastSelectedId = in.readInt();
    }

    public static final Creator<QuestionIdeaBean> CREATOR = new Creator<QuestionIdeaBean>() {
        @Override
        public QuestionIdeaBean createFromParcel(Parcel in) {
            return new QuestionIdeaBean(in);
        }

        @Override
        public QuestionIdeaBean[] newArray(int size) {
            return new QuestionIdeaBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLastSelectedId() {
        return lastSelectedId;
    }

    public void setLastSelectedId(int lastSelectedId) {
        this.lastSelectedId = lastSelectedId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(lastSelectedId);
    }
}
