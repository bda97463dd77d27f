/*
 * Bean for a draft tweet that crosses Parcels: the fields are written after BaseItem's id and read
 * back in exactly the same order by the private Parcel constructor.
 */
package it.tallarel.android.fenix.data.twitter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * An unsent tweet as kept in "drafts"; attachments are file paths and may be null.
 */
public class Draft extends BaseItem {

    private String mText;
    /**
     * May be null; the Parcel round trip keeps null distinct from an empty list.
     */
    private List<String> mAttachments;
    private long mInReplyToStatusId;
    private String mInReplyToStatusText;
    private String mInReplyToStatusScreenName;

    /**
     * Leaves every field unset: text and reply fields null, attachments null and the reply id 0.
     */
    public Draft() {
    }

    public String getText() {
        return mText;
    }
    public void setText(String text) {
        mText = text;
    }

    public List<String> getAttachments() {
        return mAttachments;
    }
    public void setAttachments(List<String> attachments) {
        mAttachments = attachments;
    }

    public long getInReplyToStatusId() {
        return mInReplyToStatusId;
    }
    public void setInReplyToStatusId(long id) {
        mInReplyToStatusId = id;
    }

    public String getInReplyToStatusText() {
        return mInReplyToStatusText;
    }
    public void setInReplyToStatusText(String text) {
        mInReplyToStatusText = text;
    }

    public String getInReplyToStatusScreenName() {
        return mInReplyToStatusScreenName;
    }
    public void setInReplyToStatusScreenName(String screenName) {
        mInReplyToStatusScreenName = screenName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mText);
        // writeStringList on a null list writes a -1 length, which createStringArrayList reads
        // back as null.
        dest.writeStringList(mAttachments);
        dest.writeLong(mInReplyToStatusId);
        dest.writeString(mInReplyToStatusText);
        dest.writeString(mInReplyToStatusScreenName);
    }

    private Draft(Parcel in) {
        super(in);
        mText = in.readString();
        // Must stay in the same position as writeStringList in writeToParcel; any change of order
        // shifts every later read.
        mAttachments = in.createStringArrayList();
        mInReplyToStatusId = in.readLong();
        mInReplyToStatusText = in.readString();
        mInReplyToStatusScreenName = in.readString();
    }

    /**
     * Used by Parcel to rebuild drafts; it only calls the private Parcel constructor.
     */
    public static Parcelable.Creator<Draft> CREATOR
            = new Parcelable.Creator<Draft>() {
        @Override
        public Draft createFromParcel(Parcel in) {
            return new Draft(in);
        }
        @Override
        public Draft[] newArray(int size) {
            return new Draft[size];
        }
    };

}
