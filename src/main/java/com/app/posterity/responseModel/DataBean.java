/*
 * Holds one question record that Realm can store and that Android can pass between components as a
 * Parcel. Answer, circle and tagged-user data hang off it as nested objects. The parcel form is
 * built by writeToParcel and read back by the Parcel constructor, and both walk the fields in one
 * fixed order. The asked_from and asked_to objects are not carried in the parcel, so a copy
 * rebuilt from a Parcel has them null. Besides the server fields, it keeps local upload state in
 * isFailed, isUploading and Progress.
 */
package com.app.posterity.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

public class DataBean extends RealmObject implements Parcelable {


    private int question_id;
    private String question_type;
    private boolean is_uploaded;
    private String title;
    private boolean is_answered;
    private boolean is_liked;
    private int likes_count;
    private int comments_count;
    private int asked_from_id;
    private int asked_to_id;
    private String image_url;
    private String address;
    private double latitude;
    private double longitude;
    private String posted_date;
    private AnswerBean answer;
    private AskedFromBean asked_from;
    private AskedToBean asked_to;
    /**
     * The three lists are RealmLists so Realm can persist them with the parent. The Parcel
     * constructor always assigns new lists to them, so after unparceling these fields are
     * non-null.
     */
    private RealmList<String> tag_list;
    private RealmList<TaggedUsersBean> tagged_users;
    private RealmList<QuestionCirclesBean> question_circles;

    /**
     * Boxed rather than primitive so the value can be null, and written with writeValue so that a
     * null survives the parcel round trip. isFailed starts null and isUploading starts false.
     */
    private Boolean isFailed;
    private Boolean isUploading=false;
    /**
     * Upload progress, held as given; neither the setter nor the parcel code checks its range.
     */
    private int Progress;
    private boolean is_legacy;

    /**
     * Realm needs a public no-argument constructor to create instances; fields start at Java
     * defaults, except isUploading.
     */
    public DataBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no field
     * names, so moving, adding or removing a read here without the matching write shifts every
     * later value. Each boolean comes back from a single byte, where 1 gives true and 0 gives
     * false.
     */
    protected DataBean(Parcel in) {
        question_id = in.readInt();
        question_type = in.readString();
        title = in.readString();
        is_answered = in.readByte() != 0;
        is_uploaded = in.readByte() != 0;
        asked_from_id = in.readInt();
        asked_to_id = in.readInt();
        image_url = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        posted_date = in.readString();
        // Needs AnswerBean's class loader to create the nested object.
        answer=in.readParcelable(AnswerBean.class.getClassLoader());
        tagged_users = new RealmList<>();
        // readTypedList fills the new list using each element type's CREATOR, so TaggedUsersBean
        // and QuestionCirclesBean must also keep their own read and write orders in step.
        in.readTypedList(tagged_users, TaggedUsersBean.CREATOR);
        question_circles = new RealmList<>();
        in.readTypedList(question_circles, QuestionCirclesBean.CREATOR);
        is_liked = in.readByte() != 0;
        likes_count = in.readInt();
        comments_count = in.readInt();
        tag_list = new RealmList<>();
        in.readStringList(tag_list);
        // readValue returns Object, hence the casts; a null written by writeValue reads back as
        // null, so both flags may be null here.
        isFailed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isUploading = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Progress = in.readInt();
        is_legacy = in.readByte() != 0;

    }

    /**
     * Framework entry point for rebuilding a DataBean from a Parcel; newArray only allocates an
     * empty array of the given size.
     */
    public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
        @Override
        public DataBean createFromParcel(Parcel in) {
            return new DataBean(in);
        }

        @Override
        public DataBean[] newArray(int size) {
            return new DataBean[size];
        }
    };

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isIs_answered() {
        return is_answered;
    }

    public void setIs_answered(boolean answered) {
        this.is_answered = answered;
    }

    public boolean isIs_uploaded() {
        return is_uploaded;
    }

    public void setIs_uploaded(boolean isUploaded) {
        is_uploaded = isUploaded;
    }

    public int getAsked_from_id() {
        return asked_from_id;
    }

    public void setAsked_from_id(int asked_from_id) {
        this.asked_from_id = asked_from_id;
    }

    public int getAsked_to_id() {
        return asked_to_id;
    }

    public void setAsked_to_id(int asked_to_id) {
        this.asked_to_id = asked_to_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPosted_date() {
        return posted_date;
    }

    public void setPosted_date(String posted_date) {
        this.posted_date = posted_date;
    }

    public AnswerBean getAnswer() {
        return answer;
    }

    public void setAnswer(AnswerBean answer) {
        this.answer = answer;
    }

    public AskedFromBean getAsked_from() {
        return asked_from;
    }

    public void setAsked_from(AskedFromBean asked_from) {
        this.asked_from = asked_from;
    }

    public AskedToBean getAsked_to() {
        return asked_to;
    }

    public void setAsked_to(AskedToBean asked_to) {
        this.asked_to = asked_to;
    }

    public RealmList<String> getTag_list() {
        return tag_list;
    }

    public void setTag_list(RealmList<String> tag_list) {
        this.tag_list = tag_list;
    }

    public List<TaggedUsersBean> getTagged_users() {
        return tagged_users;
    }

    public void setTagged_users(RealmList<TaggedUsersBean> tagged_users) {
        this.tagged_users = tagged_users;
    }

    public RealmList<QuestionCirclesBean> getQuestion_circles() {
        return question_circles;
    }

    public void setQuestion_circles(RealmList<QuestionCirclesBean> question_circles) {
        this.question_circles = question_circles;
    }

    public boolean isIs_liked() {
        return is_liked;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    /**
     * Returns the boxed flag as stored, which can be null, and unboxing a null throws a
     * NullPointerException.
     */
    public Boolean getFailed() {
        return isFailed;
    }

    public void setFailed(Boolean failed) {
        isFailed = failed;
    }

    public Boolean getUploading() {
        return isUploading;
    }

    public void setUploading(Boolean uploading) {
        isUploading = uploading;
    }

    public int getProgress() {
        return Progress;
    }

    public void setProgress(int progress) {
        Progress = progress;
    }

    public boolean isIs_legacy() {
        return is_legacy;
    }

    public void setIs_legacy(boolean is_legacy) {
        this.is_legacy = is_legacy;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(question_id);
        dest.writeString(question_type);
        dest.writeString(title);
        dest.writeByte((byte) (is_answered ? 1 : 0));
        dest.writeByte((byte) (is_uploaded ? 1 : 0));
        dest.writeInt(asked_from_id);
        dest.writeInt(asked_to_id);
        dest.writeString(image_url);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(posted_date);
        // asked_from and asked_to are not Parcelable and are not sent.
        dest.writeParcelable(answer, flags);
        dest.writeTypedList(tagged_users);
        dest.writeTypedList(question_circles);
        dest.writeByte((byte) (is_liked ? 1 : 0));
        dest.writeInt(likes_count);
        dest.writeInt(comments_count);
        dest.writeStringList(tag_list);
        dest.writeValue(isFailed);
        dest.writeValue(isUploading);
        // Progress and is_legacy close the stream; a new field must be added at the same position
        // both here and in the Parcel constructor.
        dest.writeInt(Progress);
        dest.writeByte((byte) (is_legacy ? 1 : 0));

    }

}
