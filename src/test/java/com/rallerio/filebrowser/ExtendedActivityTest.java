package com.rallerio.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ExtendedActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Intent launch;

    @Before
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(ExtendedActivity.class, launch).setup();
    }

    @Test
    public void launcherStartsExtendedActivity() {
        assertEquals(ExtendedActivity.class.getName(), launch.getComponent().getClassName());
        ExtendedActivity activity = Robolectric.buildActivity(ExtendedActivity.class, launch).setup().get();
        assertSame(activity, ExtendedActivity.instance);
    }

    @Test
    public void titleAndArtistComeFromTheTag() throws Exception {
        String tagged = mp3("tagged", "Song", "Band", null);
        assertEquals("Song", ExtendedActivity.getTitle(tagged));
        assertEquals("Band", ExtendedActivity.getArtist(tagged));
        assertNull(ExtendedActivity.getArtist(mp3("untagged", "Song", null, null)));
    }

    @Test
    public void artworkIsWrittenAsPngOnlyWhenEmbedded() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        File written = new File(ExtendedActivity.extracArtwork(mp3("art", "Song", "Band", png.toByteArray())));
        assertEquals(ExtendedActivity.instance.getExternalFilesDir(null), written.getParentFile());
        BufferedImage image = ImageIO.read(written);
        assertEquals(7, image.getWidth());
        assertEquals(5, image.getHeight());

        String none = ExtendedActivity.extracArtwork(mp3("none", "Song", "Band", null));
        assertTrue(none.endsWith(".png"));
        assertFalse(new File(none).exists());
    }

    @Test(expected = IllegalArgumentException.class)
    public void titleOfMissingFileThrows() {
        ExtendedActivity.getTitle(new File(folder.getRoot(), "missing.mp3").getPath());
    }

    /** Writes a few silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz) and tags them. */
    private String mp3(String name, String title, String artist, byte[] picture) throws Exception {
        File file = folder.newFile(name + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 20; i++) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                out.write(frame);
            }
        }
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        if (artist != null) {
            tag.setField(FieldKey.ARTIST, artist);
        }
        if (picture != null) {
            Artwork artwork = ArtworkFactory.getNew();
            artwork.setBinaryData(picture);
            artwork.setMimeType("image/png");
            tag.setField(artwork);
        }
        audio.commit();
        return file.getPath();
    }
}
