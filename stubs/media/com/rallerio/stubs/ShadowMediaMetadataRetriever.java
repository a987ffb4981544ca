/*
 * Reads title, artist and picture from the file's jaudiotagger tag; other metadata keys give null
 * here, unlike Android, which also decodes keys such as duration.
 */
package com.rallerio.stubs;

import android.media.MediaMetadataRetriever;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the device's media decoder behind MediaMetadataRetriever: a Robolectric shadow that
 * reads the file's tag with jaudiotagger, registered for every run in robolectric.properties.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {

    /** Retrievers given a source and not yet released. */
    public static int held;

    private Tag tag;

    @Implementation
    protected void release() {
        held--;
    }

    @Implementation
    protected void setDataSource(String path) {
        held++;
        try {
            tag = AudioFileIO.read(new File(path)).getTag();
        } catch (Exception e) {
            throw new IllegalArgumentException(path, e);
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        FieldKey key = keyCode == MediaMetadataRetriever.METADATA_KEY_TITLE ? FieldKey.TITLE
                : keyCode == MediaMetadataRetriever.METADATA_KEY_ARTIST ? FieldKey.ARTIST : null;
        String value = tag == null || key == null ? "" : tag.getFirst(key);
        return value.isEmpty() ? null : value;
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        Artwork artwork = tag == null ? null : tag.getFirstArtwork();
        return artwork == null ? null : artwork.getBinaryData();
    }
}
