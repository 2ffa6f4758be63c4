package com.app.posterity.activity.add_a_story;

/**
 * The story being put together in AddAStoryActivity. The activity fills the fields it is given in
 * its extras; StoryMediaFragment and StoryDetailFragment add the chosen narration (video or audio)
 * and photo, and StoryDetailFragment hands everything to the upload service.
 */
public class AddAStoryModel {
    private String title = "";
    private String audioPath = "";
    private String photoPath = "";
    private String videoPath = "";
    /**
     * Photo already on the server that the story answers (a story request's photo), shown when
     * no local photo is chosen and from is "1".
     */
    private String imageUrl = "";
    /**
     * "1" when the story answers a story request, otherwise "0".
     */
    private String from = "0";
    private String documentary_id = "";
    private String storyRequestId = "";
    private String family_circle_id = "";
    /**
     * 1 creates a new story.
     */
    private int create = 1;
    /**
     * True when the narration is a video (videoPath), false when it is audio (audioPath).
     */
    private boolean video;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getDocumentary_id() {
        return documentary_id;
    }

    public void setDocumentary_id(String documentary_id) {
        this.documentary_id = documentary_id;
    }

    public String getStoryRequestId() {
        return storyRequestId;
    }

    public void setStoryRequestId(String storyRequestId) {
        this.storyRequestId = storyRequestId;
    }

    public String getFamily_circle_id() {
        return family_circle_id;
    }

    public void setFamily_circle_id(String family_circle_id) {
        this.family_circle_id = family_circle_id;
    }

    public int getCreate() {
        return create;
    }

    public void setCreate(int create) {
        this.create = create;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
