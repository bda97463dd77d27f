/*
 * Media entity for a YouTube video. It holds the video id and the original link, while its base
 * URL points at the video's thumbnail image. Its parcel format appends the id and the link after
 * the base fields.
 */
package it.tallarel.android.fenix.data.twitter.media.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class YouTubeEntity extends MediaEntity {

    private String mVideoId;
    private String mVideoUrl;

    public YouTubeEntity() {

    }

    public YouTubeEntity(String videoId, Uri originalUrl) {
        super(Type.YOUTUBE_VIDEO, String.format("http://img.youtube.com/vi/%s/hqdefault.jpg", videoId));
        mVideoId = videoId;
        // originalUrl must be non-null, since toString is called on it.
        mVideoUrl = originalUrl.toString();
    }


    public String getVideoId() {
        return mVideoId;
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
        // The order is base fields first, then id, then link; the Parcel constructor reads them
        // back in that same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.mVideoId);
        dest.writeString(this.mVideoUrl);
    }

    private YouTubeEntity(Parcel in) {
        super(in);
        this.mVideoId = in.readString();
        this.mVideoUrl = in.readString();
    }

    public static Parcelable.Creator<YouTubeEntity> CREATOR = new Parcelable.Creator<YouTubeEntity>() {
        public YouTubeEntity createFromParcel(Parcel source) {
            return new YouTubeEntity(source);
        }

        public YouTubeEntity[] newArray(int size) {
            return new YouTubeEntity[size];
        }
    };
}
