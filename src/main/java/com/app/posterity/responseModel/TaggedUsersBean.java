/*
 * Stores one tagged user as a Realm object that can also travel in a Parcel: an id plus first
 * name, last name, profile picture URL and gender. DataBean rebuilds its tagged_users list by
 * handing CREATOR to readTypedList. Each element is then read by the Parcel constructor in the
 * order writeToParcel wrote it.
 */
package com.app.posterity.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class TaggedUsersBean extends RealmObject implements Parcelable {

    private int id;
    private String first_name;
    private String last_name;
    private String profile_pic_url;
    private String gender;

    /**
     * Public no-argument constructor needed by Realm.
     */
    public TaggedUsersBean() {
    }

    /**
     * Four strings follow the id in a fixed order. Because they share a type, swapping two reads
     * would not fail; it would instead put the wrong value in a field, for example the last name
     * into first_name.
     */
    protected TaggedUsersBean(Parcel in) {
        id = in.readInt();
        first_name = in.readString();
        last_name = in.readString();
        profile_pic_url = in.readString();
        gender = in.readString();
    }

    public static final Creator<TaggedUsersBean> CREATOR = new Creator<TaggedUsersBean>() {
        @Override
        public TaggedUsersBean createFromParcel(Parcel in) {
            return new TaggedUsersBean(in);
        }

        @Override
        public TaggedUsersBean[] newArray(int size) {
            return new TaggedUsersBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(profile_pic_url);
        dest.writeString(gender);
    }
}
