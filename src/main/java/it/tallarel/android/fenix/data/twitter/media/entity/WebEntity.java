/*
 * MediaEntity of type WEB that adds no fields, so its Parcel form is exactly what MediaEntity
 * writes.
 */
package it.tallarel.android.fenix.data.twitter.media.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plain web link that no media parser recognised.
 */
public class WebEntity extends MediaEntity {

    /**
     * Sets neither type nor URL here.
     */
    public WebEntity() {

    }

    public WebEntity(String url) {
        super(Type.WEB, url);
    }

    /**
     * Reads only what MediaEntity wrote, since this class writes nothing extra.
     */
    private WebEntity(Parcel in) {
        super(in);
    }

    public static Parcelable.Creator<WebEntity> CREATOR = new Parcelable.Creator<WebEntity>() {
        public WebEntity createFromParcel(Parcel source) {
            return new WebEntity(source);
        }

        public WebEntity[] newArray(int size) {
            return new WebEntity[size];
        }
    };
}
