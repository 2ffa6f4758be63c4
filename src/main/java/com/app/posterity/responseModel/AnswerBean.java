package com.app.posterity.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

/**
 * The recorded answer of a question or story: the narration media and its thumbnails. Stored in
 * Realm as part of DataBean and parceled with it.
 */
public class AnswerBean extends RealmObject implements Parcelable {


    private boolean contains_video;
    /**
     * Playable media, video or audio; empty while the server is still processing it.
     */
    private String s3_url;
    private String s3_url_thumb;
    private String question_image_thumb_url;
    private String user_profile_pic_thumb_url;

    public AnswerBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected AnswerBean(Parcel in) {
        contains_video = in.readByte() != 0;
        s3_url = in.readString();
        s3_url_thumb = in.readString();
        question_image_thumb_url = in.readString();
        user_profile_pic_thumb_url = in.readString();
    }

    public static final Creator<AnswerBean> CREATOR = new Creator<AnswerBean>() {
        @Override
        public AnswerBean createFromParcel(Parcel in) {
            return new AnswerBean(in);
        }

        @Override
        public AnswerBean[] newArray(int size) {
            return new AnswerBean[size];
        }
    };

    public boolean isContains_video() {
        return contains_video;
    }

    public String getS3_url() {
        return s3_url;
    }

    public String getS3_url_thumb() {
        return s3_url_thumb;
    }

    public void setS3_url_thumb(String s3_url_thumb) {
        this.s3_url_thumb = s3_url_thumb;
    }

    public String getQuestion_image_thumb_url() {
        return question_image_thumb_url;
    }

    public String getUser_profile_pic_thumb_url() {
        return user_profile_pic_thumb_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (contains_video ? 1 : 0));
        dest.writeString(s3_url);
        dest.writeString(s3_url_thumb);
        dest.writeString(question_image_thumb_url);
        dest.writeString(user_profile_pic_thumb_url);
    }
}
