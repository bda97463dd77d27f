/*
 * Model of one media item found in a tweet: a type, an optional subtype, a content URL and an
 * optional display URL. Jackson reads and writes it with an "entityType" name property to choose
 * among the web, YouTube and Twitter GIF subclasses. The Parcel methods carry it between Android
 * components. Subclasses extend the parcel format by calling the base writer and reader first and
 * then appending their own fields.
 */
package it.tallarel.android.fenix.data.twitter.media.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "entityType")
@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = WebEntity.class),
        @JsonSubTypes.Type(value = YouTubeEntity.class),
        @JsonSubTypes.Type(value = TwitterGifEntity.class)
})
public class MediaEntity implements Parcelable {

    public enum Type {
        IMAGE,
        YOUTUBE_VIDEO,
        WEB,
        PLAY_STORE;

        /**
         * Lets Jackson build the constant from its exact name; valueOf throws
         * IllegalArgumentException on an unknown or differently cased name.
         */
        @JsonCreator
        public static Type forValue(String value) {
            return valueOf(value);
        }
    }

    public enum SubType {
        INSTAGRAM,
        VINE,
        TWITTER_GIF;

        @JsonCreator
        public static SubType forValue(String value) {
            return valueOf(value);
        }
    }

    protected Type mType;
    protected SubType mSubType;
    protected String mUrl;
    protected String mDisplayUrl;

    public MediaEntity(Type type, String url) {
        this(type, url, null);
    }

    public MediaEntity(Type type, String url, String displayUrl) {
        mType = type;
        mUrl = url;
        mDisplayUrl = displayUrl;
    }

    // Leaves every field null; Jackson needs a no-argument constructor so it can create the object
    // and then fill it.
    public MediaEntity() {

    }

    public Type getType() {
        return mType;
    }

    public SubType getSubType() {
        return mSubType;
    }

    public void setSubType(SubType subType) {
        mSubType = subType;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDisplayUrl() {
        return mDisplayUrl;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly: type ordinal, URL, display
        // URL, subtype ordinal. Because ordinals follow enum declaration order, reordering
        // constants changes how existing parcels read back.
        dest.writeInt(this.mType.ordinal());
        dest.writeString(this.mUrl);
        dest.writeString(this.mDisplayUrl);
        // -1 marks a missing subtype, since ordinals start at 0.
        dest.writeInt(mSubType == null ? -1 : this.mSubType.ordinal());
    }

    protected MediaEntity(Parcel in) {
        this.mType = Type.values()[in.readInt()];
        this.mUrl = in.readString();
        this.mDisplayUrl = in.readString();
        int tmpMSubType = in.readInt();
        // A negative value restores null, mirroring the -1 written above.
        this.mSubType = tmpMSubType < 0 ? null : SubType.values()[tmpMSubType];
    }

    // This creator rebuilds base-class parcels only; each subclass has its own creator so that its
    // extra fields are read.
    public static Parcelable.Creator<MediaEntity> CREATOR = new Parcelable.Creator<MediaEntity>() {
        public MediaEntity createFromParcel(Parcel source) {
            return new MediaEntity(source);
        }

        public MediaEntity[] newArray(int size) {
            return new MediaEntity[size];
        }
    };
}
