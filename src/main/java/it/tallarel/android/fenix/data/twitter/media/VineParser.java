package it.tallarel.android.fenix.data.twitter.media;

import android.net.Uri;

import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;

import java.util.List;

public class VineParser implements MediaParser.Parser {

    @Override
    public MediaEntity parseUrl(Uri url) {
        MediaEntity entity = null;

        if (url != null) {
            String host = url.getHost();
            List<String> path = url.getPathSegments();

            boolean ok = "vine.co".equals(host);
            // The && chain means path.get(0) below runs only after the list is known to be
            // non-empty.
            ok = ok && path != null && !path.isEmpty();
            ok = ok && "v".equals(path.get(0));

            if (ok) {
                String vineUrl = "vine://" + url.getLastPathSegment();
                entity = new MediaEntity(MediaEntity.Type.IMAGE, vineUrl, vineUrl);
                entity.setSubType(MediaEntity.SubType.VINE);
            }
        }

        return entity;
    }

}
