/*
 * Checks ExtendedActivity's static helpers under Robolectric: that the launcher intent opens it,
 * which storage paths it reports, and the title, artist and artwork it reads from MP3 files. Each
 * test gets a freshly launched activity from launch(). The MP3 files are built by mp3() in a
 * temporary folder and tagged with jaudiotagger. After every test, ShadowMediaMetadataRetriever's
 * held counter must be back to zero, so every retriever given a data source must also be released.
 */
package com.rallerio.filebrowser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.rallerio.stubs.ShadowMediaMetadataRetriever;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ExtendedActivityTest {

    /**
     * Gives each test a fresh directory that is deleted afterwards; both the MP3 files and the
     * fake storage volumes live there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ExtendedActivity activity;

    @Before
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Launching through the package's launch intent makes every test depend on the manifest
        // naming ExtendedActivity as launcher; setup() drives the activity through create, start
        // and resume.
        activity = Robolectric.buildActivity(ExtendedActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
    }

    @After
    public void retrieversAreReleased() {
        // The shadow counts a retriever as held before it reads the file, so a setDataSource that
        // throws still needs a release to bring this back to zero.
        assertEquals(0, ShadowMediaMetadataRetriever.held);
    }

    @Test
    public void launcherStartsExtendedActivity() {
        assertEquals(ExtendedActivity.class.getName(), activity.getIntent().getComponent().getClassName());
        assertSame(activity, ExtendedActivity.instance);
    }

    @Test
    public void storagePathsAreVolumesElseListablePrimaryStorage() throws Exception {
        File primary = folder.newFolder("primary");
        ShadowEnvironment.setExternalStorageDirectory(primary.toPath());
        assertArrayEquals(new String[]{primary.getPath()}, ExtendedActivity.getStoragePaths());
        // A primary directory that does not exist must give an empty array, not null and not the
        // path itself.
        ShadowEnvironment.setExternalStorageDirectory(new File(primary, "gone").toPath());
        assertArrayEquals(new String[0], ExtendedActivity.getStoragePaths());

        File sd = folder.newFolder("sd"), usb = folder.newFolder("usb");
        for (File volume : new File[]{sd, usb}) {
            // Each volume is registered as mounted for the current user; its directory doubles as
            // its id and description.
            shadowOf(activity.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                    volume.getName(), volume, volume.getName(), Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        }
        // Once volumes exist, only their directories are expected, in the order they were added.
        assertArrayEquals(new String[]{sd.getPath(), usb.getPath()}, ExtendedActivity.getStoragePaths());
    }

    @Test
    public void titleAndArtistComeFromTheTag() throws Exception {
        String tagged = mp3("tagged", "Band", null);
        assertEquals("Song", ExtendedActivity.getTitle(tagged));
        assertEquals("Band", ExtendedActivity.getArtist(tagged));
        // mp3() always sets a title, so the untagged file still has a tag but no artist; the
        // shadow turns the empty field into null, and getArtist must pass that null on.
        assertNull(ExtendedActivity.getArtist(mp3("untagged", null, null)));
    }

    @Test
    public void artworkIsWrittenAsPngOnlyWhenEmbedded() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 7 by 5 size makes the image recognisable: reading back a width of 7 shows the
        // written file holds the embedded bytes.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        File written = new File(ExtendedActivity.extracArtwork(mp3("art", "Band", png.toByteArray())));
        assertEquals(activity.getExternalFilesDir(null), written.getParentFile());
        assertEquals(7, ImageIO.read(written).getWidth());
        // Without embedded art a path is still returned, but no file may exist there.
        assertFalse(new File(ExtendedActivity.extracArtwork(mp3("none", "Band", null))).exists());
    }

    @Test(expected = IllegalArgumentException.class)
    public void titleOfMissingFileThrows() {
        // jaudiotagger cannot read the missing file, and the shadow's setDataSource turns that
        // failure into IllegalArgumentException, which getTitle must let through.
        ExtendedActivity.getTitle(new File(folder.getRoot(), "missing.mp3").getPath());
    }

    /** A few silent MPEG-1 Layer III frames, tagged. */
    private String mp3(String name, String artist, byte[] picture) throws Exception {
        File file = folder.newFile(name + ".mp3");
        // 20 frames of 417 bytes make an 8340-byte body; the loop steps by the same 417, so each
        // frame's three header bytes sit right where the previous frame ends and the rest stays
        // zero.
        byte[] frames = new byte[417 * 20];
        for (int i = 0; i < frames.length; i += 417) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = (byte) 0x90;
        }
        Files.write(file.toPath(), frames);
        AudioFile audio = AudioFileIO.read(file);
        // The raw frames carry no tag yet, so one is created here; nothing reaches the file until
        // commit().
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, "Song");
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
