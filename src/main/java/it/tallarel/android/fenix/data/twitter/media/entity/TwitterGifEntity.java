/*
 * Media entity for a Twitter animated GIF. It is typed as an image whose URL is a thumbnail,
 * tagged with the TWITTER_GIF subtype, and also carries the URL of the playable video. Its parcel
 * format is the base fields followed by the video URL.
 */
package it.tallarel.android.fenix.data.twitter.media.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TwitterGifEntity extends MediaEntity {

    private String mVideoUrl;

    public TwitterGifEntity() {

    }

    public TwitterGifEntity(String thumbnailUrl, String displayUrl, String videoUrl) {
        super(Type.IMAGE, thumbnailUrl, displayUrl);
        mVideoUrl = videoUrl;
        // The subtype is set after super, replacing the null subtype that the base constructor
        // leaves.
        setSubType(SubType.TWITTER_GIF);
    }


    public String getVideoUrl() {
        return mVideoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mVideoUrl);
    }

    /**
     * super(in) must run first so it reads the base fields before the trailing video URL.
     */
    private TwitterGifEntity(Parcel in) {
        super(in);
        this.mVideoUrl = in.readString();
    }

    public static Parcelable.Creator<TwitterGifEntity> CREATOR = new Parcelable.Creator<TwitterGifEntity>() {
        public TwitterGifEntity createFromParcel(Parcel source) {
            return new TwitterGifEntity(source);
        }

        public TwitterGifEntity[] newArray(int size) {
            return new TwitterGifEntity[size];
        }
    };
}
