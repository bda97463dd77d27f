/*
 * Pairs a media entity with the tweet it came from so both can travel together in one Parcel. Each
 * field is written with writeParcelable, which records the concrete class name. As a result, a
 * subclass entity such as a YouTube entity comes back as that same subclass.
 */
package it.tallarel.android.fenix.data.twitter.media.entity;

import android.os.Parcel;
import android.os.Parcelable;

import it.tallarel.android.fenix.data.twitter.Tweet;

public class MediaEntityWrapper implements Parcelable {

	public MediaEntity mediaEntity;
	public Tweet sourceTweet;

	public MediaEntityWrapper(MediaEntity mediaEntity, Tweet sourceTweet) {
		this.mediaEntity = mediaEntity;
		this.sourceTweet = sourceTweet;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.mediaEntity, 0);
		dest.writeParcelable(this.sourceTweet, 0);
	}

	protected MediaEntityWrapper(Parcel in) {
		// Reads must follow the write order: entity first, then tweet. This class's class loader
		// is used to find the classes named in the parcel.
		this.mediaEntity = in.readParcelable(getClass().getClassLoader());
		this.sourceTweet = in.readParcelable(getClass().getClassLoader());
	}

	public static Parcelable.Creator<MediaEntityWrapper> CREATOR = new Parcelable.Creator<MediaEntityWrapper>() {
		public MediaEntityWrapper createFromParcel(Parcel source) {
			return new MediaEntityWrapper(source);
		}

		public MediaEntityWrapper[] newArray(int size) {
			return new MediaEntityWrapper[size];
		}
	};
}
